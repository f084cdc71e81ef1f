/**
 * A short-lived piece of debris drawn from BombCanvas.objectSheet. update() draws it at its
 * current spot, then moves it two pixels by kind (straight for kinds 8 to 11, diagonal by frame
 * for kind 12), marks it dead once wholly off the clip area, and calls spawnDebris on each actor
 * with a nonzero state that it overlaps, so one blast can set off its neighbours.
 */
public final class Particle {
	public int x;
	public int y;
	public int width;
	public int height;
	public int kind;
	public int frame;
	public boolean dead;

	public Particle(int x, int y, int kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		dead = false;
		width = BombCanvas.objectSheet.images[kind].getWidth();
		height = BombCanvas.objectSheet.images[kind].getHeight();
	}

	public final void update() {
		BombCanvas.graphics.drawImage(BombCanvas.objectSheet.images[kind], x, y, 20);
		if (kind == 12) {
			// diagonal spark; frame selects the direction
			if (frame == 0) {
				x -= 2;
				y -= 2;
			} else {
				if (frame == 1) {
					x += 2;
					y -= 2;
				} else {
					if (frame == 2) {
						x -= 2;
						y += 2;
					} else {
						if (frame == 3) {
							x += 2;
							y += 2;
						}
					}
				}
			}
		} else {
			if (kind == 11) {
				x -= 2;
			} else {
				if (kind == 10) {
					x += 2;
				} else {
					if (kind == 8) {
						y -= 2;
					} else {
						if (kind == 9) {
							y += 2;
						}
					}
				}
			}
		}
		// Dead only when fully outside; with width 8, an x of -8 still lives while -9 does not.
		if (x < -width || y < -height || x > BombCanvas.clipRight || y > BombCanvas.clipBottom) {
			dead = true;
		}
		for (int i = 0; i < BombCanvas.ballCount; i++) {
			if (BombCanvas.balls[i].sprite.state != 0 && BombCanvas.balls[i].overlaps(x, y, x + width, y + height)) {
				BombCanvas.balls[i].spawnDebris();
			}
		}
	}
}
