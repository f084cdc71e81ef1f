import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Starts the game's JAD once in this JVM in MicroEmulator without a window, and plays it with the
 * phone's keys. Surefire gives every test class a JVM of its own.
 */
public abstract class GameRun {
	/**
	 * Phone key codes, the characters '2', '8', '4', '6', '5' and '#'.
	 */
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, CANCEL = 35;

	interface Condition {
		boolean holds();
	}

	/**
	 * The emulator runs once per JVM; later calls only wait for the game thread.
	 */
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			Thread emulator = new Thread() {
				public void run() {
					Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/game.jad", "Main"});
				}
			};
			// A daemon thread, so the JVM can end once the tests are done.
			emulator.setDaemon(true);
			emulator.start();
		}
		waitFor("the game thread", new Condition() {
			public boolean holds() {
				return Main.game != null && BombCanvas.frameCount > 0;
			}
		});
	}

	static void waitFor(String what, Condition condition) {
		// Every wait fails after 20 seconds instead of hanging the build.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void frames(int count) {
		final int end = BombCanvas.frameCount + count;
		waitFor(count + " frames", new Condition() {
			public boolean holds() {
				// Screen -1 means the MIDlet has ended and no frame comes any more, so the wait
				// stops there too.
				return BombCanvas.frameCount >= end || BombCanvas.screen == -1;
			}
		});
	}

	/** Holds the key for the given number of frames. */
	static void hold(int key, int count) {
		Main.game.keyPressed(key);
		frames(count);
		Main.game.keyReleased(key);
		// Two more frames let the release be seen before the next key.
		frames(2);
	}

	static void press(int key) {
		hold(key, 2);
	}

	static void waitForMenu(final int state) {
		waitFor("menu state " + state, new Condition() {
			public boolean holds() {
				return BombCanvas.screen == 2 && BombCanvas.menuState == state;
			}
		});
	}

	/** Skips the splash screens, picks ENGLISH and gives the sound answer. */
	static void toMainMenu(boolean sound) {
		start();
		press(FIRE);
		waitForMenu(15);
		press(FIRE);
		waitForMenu(7);
		if (!sound) {
			press(DOWN);
		}
		press(FIRE);
		waitForMenu(1);
	}

	static String shown() {
		return BombCanvas.menuItems[BombCanvas.menuIndex];
	}

	static void waitForGame(final int state) {
		waitFor("game state " + state, new Condition() {
			public boolean holds() {
				return BombCanvas.screen == 4 && BombCanvas.gameState == state;
			}
		});
	}

	/** From the main menu to the first stage's goal over the balls. */
	static void newGame() {
		press(FIRE);
		waitForGame(5);
	}

	/** Puts the cursor on the ball's middle and presses 5. */
	static void setOff(Actor ball) {
		// Set under the game object's lock, as the tests do, so a frame never sees just one of the
		// two values.
		synchronized (Main.game) {
			// The inverse of place() plus 9 px: a ball placed at (40, 40) has posX 6336, giving
			// (6336 - 1216) >> 7 = 40 and the cursor at 49.
			BombCanvas.playerX = ((ball.posX - 1216) >> 7) + 9;
			BombCanvas.playerY = ((ball.posY - 1216) >> 7) + 9;
		}
		press(FIRE);
	}

	static void setOffAll() {
		for (int i = 0; i < BombCanvas.ballCount; i++) {
			// Burst balls have health 0 and are skipped.
			if (BombCanvas.balls[i].sprite.health != 0) {
				setOff(BombCanvas.balls[i]);
			}
		}
	}

	/** The wrapped text on the screen, as one line. */
	static String joined() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < BombCanvas.wrappedText.length; i++) {
			text.append(i == 0 ? "" : " ").append(BombCanvas.wrappedText[i]);
		}
		return text.toString();
	}

	/** From a stage's goal to the stage completed. */
	static void clearStage() {
		press(FIRE);
		waitForGame(1);
		setOffAll();
		waitForGame(4);
	}

	/** From the main menu through stage 1 to stage 2's goal over its two balls. */
	static void toStageTwo() {
		newGame();
		clearStage();
		press(FIRE);
		waitForGame(5);
	}

	/** Puts the ball at rest with its top left corner at (x, y) on the screen. */
	static void place(Actor ball, int x, int y) {
		// Positions are in 1/128 px, offset by 1216: x 40 gives 40 * 128 + 1216 = 6336.
		ball.posX = (x << 7) + 1216;
		ball.posY = (y << 7) + 1216;
		ball.speedX = 0;
		ball.speedY = 0;
	}
}
