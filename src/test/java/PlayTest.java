/*
 * Plays three stages. It checks the goal screen (game state 5) with the balls moving and play
 * (state 1) with a cursor that speeds up and stops at the screen edges. It sets balls off, fails
 * stage 2 into state 6 with a retry of that stage, and ends at the offer in menu state 12.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameRun {
	@Test
	public void threeStagesOfPlayThenTheOffer() {
		toMainMenu(true);
		newGame();
		assertEquals(0, BombCanvas.stage);
		assertEquals("STAGE 1: SET OFF EVERY BALL.", joined());
		Actor ball = BombCanvas.balls[0];
		int x;
		synchronized (Main.game) {
			ball.speedX = 128;
			x = ball.posX;
		}
		frames(2);
		assertTrue("the balls move under the goal", ball.posX != x);

		press(FIRE);
		waitForGame(1);
		x = BombCanvas.playerX;
		hold(RIGHT, 10);
		// Held for 10 frames, the cursor covers more than 20 px.
		assertTrue("faster while held", BombCanvas.playerX - x > 20);
		hold(RIGHT, 40);
		hold(DOWN, 40);
		// The cursor stops 13 px short of the right and bottom edges, and at 0 on the left and
		// top.
		assertEquals(BombCanvas.screenWidth - 13, BombCanvas.playerX);
		assertEquals(BombCanvas.screenHeight - 13, BombCanvas.playerY);
		hold(LEFT, 40);
		hold(UP, 40);
		assertEquals(0, BombCanvas.playerX);
		assertEquals(0, BombCanvas.playerY);

		setOff(ball);
		assertEquals(0, ball.sprite.health);
		assertEquals(4, BombCanvas.sparkCount);
		int[] kinds = new int[4];
		for (int i = 0; i < 4; i++) {
			kinds[i] = BombCanvas.sparks[i].kind;
		}
		// One ball gives four sparks, of kinds 11, 10, 8 and 9 in that order.
		assertArrayEquals(new int[] {11, 10, 8, 9}, kinds);
		assertEquals(1, BombCanvas.collected);
		waitForGame(4);

		// stage 2 fails when one ball is left
		press(FIRE);
		waitForGame(5);
		assertEquals(1, BombCanvas.stage);
		assertEquals("STAGE 2: SET OFF EVERY BALL.", joined());
		press(FIRE);
		waitForGame(1);
		synchronized (Main.game) {
			// These places keep the first ball's sparks off the second, as the failure state below
			// shows.
			place(BombCanvas.balls[0], 40, 40);
			place(BombCanvas.balls[1], 120, 60);
			BombCanvas.windTimer = 0;
		}
		setOff(BombCanvas.balls[0]);
		waitForGame(6);
		assertEquals(1, BombCanvas.collected);
		press(FIRE);
		waitForGame(5);
		assertEquals("the same stage anew", 1, BombCanvas.stage);
		// Health is 1 again, so the retry brings the balls back into play.
		assertEquals(1, BombCanvas.balls[0].sprite.health);
		clearStage();

		press(FIRE);
		waitForGame(5);
		assertEquals("STAGE 3: SET OFF EVERY BALL.", joined());
		clearStage();
		assertEquals(10, BombCanvas.collected);
		press(FIRE);
		waitForMenu(12);
		assertTrue(joined().startsWith(Strings.texts[29]));
	}
}
