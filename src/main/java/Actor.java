/**
 * Holds one game object: a position and speed in units of 1/128 pixel, plus a Player sprite from
 * BombCanvas.objectSheet. Screen coordinates are always derived as (pos - 1216) >> 7, and
 * containsPlayer, overlaps and draw all use that same rectangle. draw() moves the sprite to the
 * position and outlines the actor under the player point. spawnDebris() turns the actor into
 * Particle objects appended to BombCanvas.sparks and updates shared counters.
 */
public final class Actor {
	public Player sprite;
	public int posX;
	public int posY;
	public int speedX;
	public int speedY;

	public Actor(int kind) {
		sprite = new Player(BombCanvas.objectSheet, 0, 0, kind, true);
		// A random index shifted left by 7 puts the start on a whole-pixel boundary; index 20
		// gives 2560.
		posX = BombCanvas.randomBelow(BombCanvas.maxX >> 7) << 7;
		posY = BombCanvas.randomBelow(BombCanvas.maxY >> 7) << 7;
		// Results 0 to 4 map to -256, -128, 0, 128 or 256, so a speed is at most two whole pixels
		// in size.
		speedX = BombCanvas.randomBelow(5) * 128 - 256;
		speedY = BombCanvas.randomBelow(5) * 128 - 256;
	}

	public final boolean containsPlayer() {
		// Outside mode 0, and for an actor in state 4, the player point never counts as on the
		// actor.
		if (BombCanvas.mode != 0 || sprite.state == 4) {
			return false;
		}
		// Screen position is (pos - 1216) >> 7, e.g. posX 2560 gives (2560 - 1216) >> 7 = 10. It
		// must match draw() and overlaps().
		int tx = (posX - 1216) >> 7;
		int ty = (posY - 1216) >> 7;
		// Half-open box: a player at exactly tx + width is already outside.
		if (BombCanvas.playerX >= tx && BombCanvas.playerY >= ty
				&& BombCanvas.playerX < tx + sprite.width && BombCanvas.playerY < ty + sprite.height) {
			return true;
		}
		return false;
	}

	public final boolean overlaps(int x1, int y1, int x2, int y2) {
		int tx = (posX - 1216) >> 7;
		int ty = (posY - 1216) >> 7;
		// Strict comparisons, so boxes that only share an edge miss; with tx 10 and width 8, an x1
		// of 18 misses while 17 can hit.
		if (x1 < tx + sprite.width && x2 > tx && y2 > ty && y1 < ty + sprite.height) {
			return true;
		}
		return false;
	}

	public final void draw() {
		// The sprite position is recomputed every frame from the fixed-point position, so writes
		// to sprite.x/y elsewhere do not last.
		sprite.x = (posX - 1216) >> 7;
		sprite.y = (posY - 1216) >> 7;
		sprite.update();
		if (sprite.state != 0 && containsPlayer() && !BombCanvas.launched
				) {
			// red corner brackets around the selected actor
			int x1 = ((posX - 1216) >> 7) - 1;
			int y1 = ((posY - 1216) >> 7) - 1;
			BombCanvas.graphics.setColor(0xff0000);
			BombCanvas.graphics.drawLine(x1, y1, x1 + 3, y1);
			BombCanvas.graphics.drawLine(x1, y1, x1, y1 + 3);
			// The bracket box sits one pixel outside the sprite on every side, with two short arms
			// at each corner.
			int x2 = x1 + (sprite.width + 1);
			BombCanvas.graphics.drawLine(x2, y1, x2 - 3, y1);
			BombCanvas.graphics.drawLine(x2, y1, x2, y1 + 3);
			int y2 = y1 + (sprite.height + 1);
			BombCanvas.graphics.drawLine(x2, y2, x2 - 3, y2);
			BombCanvas.graphics.drawLine(x2, y2, x2, y2 - 3);
			int x3 = x2 - (sprite.width + 1);
			BombCanvas.graphics.drawLine(x3, y2, x3 + 3, y2);
			BombCanvas.graphics.drawLine(x3, y2, x3, y2 - 3);
		}
	}

	public final void spawnDebris() {
		int width = sprite.width;
		int height = sprite.height;
		int cx = sprite.x + width / 2;
		int cy = sprite.y + height / 2;
		int index = BombCanvas.sparkCount;
		Particle[] sparks = BombCanvas.sparks;
		// States 1 and 3 emit four straight pieces, each placed on the side it travels toward:
		// kind 11 ends at the centre and moves left, 10 starts there and moves right, 8 moves up,
		// 9 down.
		if (sprite.state == 1 || sprite.state == 3) {
			sparks[index] = new Particle(cx, cy, 11);
			sparks[index].x -= sparks[index].width;
			sparks[index].y -= sparks[index].height / 2;
			index++;
			sparks[index] = new Particle(cx, cy, 10);
			sparks[index].y -= sparks[index].height / 2;
			index++;
			sparks[index] = new Particle(cx, cy, 8);
			sparks[index].x -= sparks[index].width / 2;
			sparks[index].y -= sparks[index].height;
			index++;
			sparks[index] = new Particle(cx, cy, 9);
			sparks[index].x -= sparks[index].width / 2;
			index++;
			BombCanvas.collected++;
		}
		// States 2 and 3 add four centred kind-12 sparks whose frames 0 to 3 pick the four
		// diagonals; state 3 yields eight pieces but raises collected only once.
		if (sprite.state == 2 || sprite.state == 3) {
			sparks[index] = new Particle(cx, cy, 12);
			sparks[index].x -= sparks[index].width / 2;
			sparks[index].y -= sparks[index].height / 2;
			sparks[index].frame = 0;
			index++;
			sparks[index] = new Particle(cx, cy, 12);
			sparks[index].x -= sparks[index].width / 2;
			sparks[index].y -= sparks[index].height / 2;
			sparks[index].frame = 1;
			index++;
			sparks[index] = new Particle(cx, cy, 12);
			sparks[index].x -= sparks[index].width / 2;
			sparks[index].y -= sparks[index].height / 2;
			sparks[index].frame = 2;
			index++;
			sparks[index] = new Particle(cx, cy, 12);
			sparks[index].x -= sparks[index].width / 2;
			sparks[index].y -= sparks[index].height / 2;
			sparks[index].frame = 3;
			index++;
			if (sprite.state != 3) {
				BombCanvas.collected++;
			}
		}
		if (sprite.state == 4) {
			BombCanvas.bombHit = true;
		}
		// Up to eight slots are written from the old sparkCount on, so sparks needs that much room
		// beyond it.
		BombCanvas.sparkCount = index;
		sprite.play(0, false);
	}
}
