/*
 * Checks ball motion in stage 2. Each setup runs inside a block synchronized on the game, so the
 * game thread cannot move the balls while they are placed. Two frames then run before the speeds
 * are read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallMotionTest extends GameRun {
	@Test
	public void ballsBounceOffTheWallsAndExchangeSpeedsWhenTheyMeet() {
		toMainMenu(true);
		toStageTwo();
		Actor a = BombCanvas.balls[0];
		Actor b = BombCanvas.balls[1];
		synchronized (Main.game) {
			BombCanvas.windTimer = 0;
			place(a, 0, 0);
			a.posX = BombCanvas.maxX - 64;
			a.speedX = 128;
			place(b, 0, 0);
			b.posY = BombCanvas.minY + 64;
			b.speedY = -128;
		}
		frames(2);
		// a starts 64 short of maxX moving 128 a frame, so it has turned back; b, 64 below minY
		// moving up, has turned down.
		assertEquals(-128, a.speedX);
		assertTrue(a.posX < BombCanvas.maxX);
		assertEquals(128, b.speedY);
		assertTrue(b.posY > BombCanvas.minY);

		// a meets b at 45 degrees on the next move
		synchronized (Main.game) {
			BombCanvas.windTimer = 0;
			place(a, 60, 100);
			a.posX -= 128;
			a.speedX = 128;
			place(b, 73, 113);
		}
		frames(2);
		// The 128 along x is shared out as 64 on each axis: a keeps +64 x and gets -64 y, while b
		// takes +64 on both.
		assertEquals(64, a.speedX);
		assertEquals(-64, a.speedY);
		assertEquals(64, b.speedX);
		assertEquals(64, b.speedY);
	}
}
