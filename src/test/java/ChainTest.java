import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChainTest extends GameRun {
	@Test
	public void aSparkSetsOffALiveBallButNeverABurstOne() {
		toMainMenu(true);
		toStageTwo();
		press(FIRE);
		waitForGame(1);
		Actor first = BombCanvas.balls[0];
		Actor second = BombCanvas.balls[1];
		synchronized (Main.game) {
			// the second ball stands on the first one's diagonal, and its own sparks run back
			// across the first one's place
			place(first, 40, 40);
			place(second, 80, 80);
			BombCanvas.windTimer = 0;
		}
		setOff(first);
		assertEquals(12, BombCanvas.sparks[0].kind);
		waitFor("the chain", new Condition() {
			public boolean holds() {
				return BombCanvas.collected == 2;
			}
		});
		// Both balls have burst, so the chain ran from the first to the second.
		assertEquals(0, second.sprite.health);
		waitForGame(4);
		assertEquals(2, BombCanvas.collected);
		// Four sparks a ball; more would mean a burst ball was set off again.
		assertEquals(8, BombCanvas.sparkCount);
	}
}
