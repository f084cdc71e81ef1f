/*
 * Starts with sound off and pauses stage 1 with CANCEL into game state 2. The pause freezes the
 * balls, SOUND flips the sound and its label, and CONTINUE resumes the same stage, balls and
 * cursor. MAIN MENU leads to menu state 12 with nothing collected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseTest extends GameRun {
	@Test
	public void pauseFreezesPlayFlipsTheSoundAndLeadsBackToTheMenu() {
		toMainMenu(false);
		assertEquals(0, BombCanvas.sound);
		newGame();
		press(FIRE);
		waitForGame(1);
		hold(RIGHT, 6);
		int x = BombCanvas.playerX;
		Actor ball = BombCanvas.balls[0];
		press(CANCEL);
		waitForGame(2);
		assertArrayEquals(new String[] {"PAUSE", "#", "CONTINUE", "SOUND: OFF", "MAIN MENU"}, BombCanvas.menuItems);
		assertEquals("CONTINUE", shown());
		int pos;
		synchronized (Main.game) {
			ball.speedX = 128;
			pos = ball.posX;
		}
		// Three frames pass while paused, and posX must not move even with a speed set.
		frames(3);
		assertEquals("the game stands still", pos, ball.posX);

		press(DOWN);
		press(FIRE);
		assertEquals(1, BombCanvas.sound);
		// The sound value changes on the press itself; the label is checked only after one more
		// frame.
		frames(1);
		assertEquals("SOUND: ON", shown());
		press(UP);
		press(FIRE);
		waitForGame(1);
		assertEquals(0, BombCanvas.stage);
		// The same Actor object, so continuing keeps the stage as it was rather than building it
		// anew.
		assertSame(ball, BombCanvas.balls[0]);
		assertEquals(x, BombCanvas.playerX);

		press(CANCEL);
		waitForGame(2);
		assertEquals("CONTINUE", shown());
		press(DOWN);
		press(DOWN);
		assertEquals("MAIN MENU", shown());
		press(FIRE);
		waitForMenu(12);
		assertEquals(0, BombCanvas.collected);
	}
}
