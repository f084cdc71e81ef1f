/*
 * HELP (menu state 3) shows text 1 and ABOUT (state 4) shows text 0, both wrapped to the screen.
 * DOWN and UP move scrollOffset one line a press. 5 returns to the main menu with the same item
 * selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest extends GameRun {
	@Test
	public void helpAndAboutAreWrappedScrolledAndLeftByFive() {
		toMainMenu(true);
		press(DOWN);
		press(FIRE);
		waitForMenu(3);
		assertWrapped(Strings.texts[1]);
		// A text of more than 9 lines gives the scroll keys room to move.
		assertTrue("help is longer than a screen", BombCanvas.wrappedText.length > 9);
		press(DOWN);
		press(DOWN);
		assertEquals(2, BombCanvas.scrollOffset);
		press(UP);
		assertEquals(1, BombCanvas.scrollOffset);
		press(FIRE);
		waitForMenu(1);
		assertEquals("HELP", shown());

		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForMenu(4);
		assertWrapped(Strings.texts[0]);
		press(FIRE);
		waitForMenu(1);
		assertEquals("ABOUT", shown());
	}

	/**
	 * Every line must fit the screen width less 32 px. The lines, joined with single spaces, must
	 * give back the text exactly, so wrapping drops only the spaces it breaks at.
	 */
	private static void assertWrapped(String text) {
		for (int i = 0; i < BombCanvas.wrappedText.length; i++) {
			String line = BombCanvas.wrappedText[i];
			// every glyph of the font, and the space, is 6 px wide
			assertTrue(line, line.length() * 6 <= BombCanvas.screenWidth - 32);
		}
		assertEquals(text, joined());
	}
}
