/*
 * Follows the start: the logo shows first (screen 1, title image 1 loaded), then the title
 * (splashIndex 2). Pressing 5 there skips to the clock screen (6) while fontSheet is still null.
 * The language list in menu state 15 follows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameRun {
	@Test
	public void splashScreensThenTheClockThenTheLanguageList() {
		start();
		waitFor("the logo", new Condition() {
			public boolean holds() {
				return BombCanvas.screen == 1;
			}
		});
		assertEquals(1, BombCanvas.splashIndex);
		assertNotNull(BombCanvas.titleImages[1]);
		waitFor("the title", new Condition() {
			public boolean holds() {
				return BombCanvas.splashIndex == 2;
			}
		});
		// The frame count at the title, so the skip can be timed.
		int titleShown = BombCanvas.frameCount;
		Main.game.keyPressed(FIRE);
		waitFor("the clock while the font loads", new Condition() {
			public boolean holds() {
				return BombCanvas.screen == 6 && BombCanvas.fontSheet == null;
			}
		});
		// The key stays down until the clock screen has been seen.
		Main.game.keyReleased(FIRE);
		waitForMenu(15);
		assertTrue("5 skips the title", BombCanvas.frameCount - titleShown < 40);
		// clockImage is null again once the language list shows.
		assertNull(BombCanvas.clockImage);
		assertArrayEquals(new String[] {"ENGLISH", "РУССКИЙ"}, BombCanvas.menuItems);
	}
}
