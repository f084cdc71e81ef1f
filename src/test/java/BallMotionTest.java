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
			a.tileX = BombCanvas.maxX - 64;
			a.offsetX = 128;
			place(b, 0, 0);
			b.tileY = BombCanvas.minY + 64;
			b.offsetY = -128;
		}
		frames(2);
		assertEquals(-128, a.offsetX);
		assertTrue(a.tileX < BombCanvas.maxX);
		assertEquals(128, b.offsetY);
		assertTrue(b.tileY > BombCanvas.minY);

		// a meets b at 45 degrees on the next move
		synchronized (Main.game) {
			BombCanvas.windTimer = 0;
			place(a, 60, 100);
			a.tileX -= 128;
			a.offsetX = 128;
			place(b, 73, 113);
		}
		frames(2);
		assertEquals(64, a.offsetX);
		assertEquals(-64, a.offsetY);
		assertEquals(64, b.offsetX);
		assertEquals(64, b.offsetY);
	}
}
