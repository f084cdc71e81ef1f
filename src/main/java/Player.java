import javax.microedition.lcdui.Graphics;

/**
 * A sprite on a sheet: a ball of Actor, or the avatar of mode 1. state is the sheet frame it shows,
 * and health stays non-zero while it is in play.
 */
public final class Player {
	public static Graphics graphics;
	public PackedImageSet sheet;
	public int x;
	public int y;
	public int width;
	public int height;
	public int state;
	public int health;
	public boolean exploding;
	public boolean shooting;

	public Player(PackedImageSet sheet, int x, int y, int state, boolean b) {
		this.sheet = sheet;
		this.x = x;
		this.y = y;
		this.state = state;
		// The size comes from the starting frame only; play() and setPose() change the frame but
		// leave width and height as they were.
		width = sheet.images[state].getWidth();
		height = sheet.images[state].getHeight();
		health = 1;
	}

	public final void update() {
		// An armed sprite fires on the next frame.
		if (exploding) {
			exploding = false;
			shooting = true;
		}
		if (health != 0) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the top left corner.
			graphics.drawImage(sheet.images[state], x, y, 20);
		}
	}

	/**
	 * Frame 0 takes the sprite out of play: it is drawn no more and nothing sets it off again.
	 */
	public final void play(int frame, boolean b) {
		state = frame;
		if (frame == 0) {
			health = 0;
		}
	}

	public final void setPose(int frame, boolean b) {
		shooting = false;
		play(frame, b);
	}
}
