/*
 * After the splash and ENGLISH, the sound question shows in menu state 7 with YES selected. YES
 * sets sound to 1 and opens the main menu on NEW GAME.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundQuestionTest extends GameRun {
	@Test
	public void yesTurnsTheSoundOnAndTheMainMenuFollows() {
		start();
		press(FIRE);
		waitForMenu(15);
		press(FIRE);
		waitForMenu(7);
		assertArrayEquals(new String[] {"TURN THE SOUND ON?", "#", "YES", "NO"}, BombCanvas.menuItems);
		assertEquals("YES", shown());
		press(FIRE);
		waitForMenu(1);
		assertEquals(1, BombCanvas.sound);
		assertEquals("NEW GAME", shown());
	}
}
