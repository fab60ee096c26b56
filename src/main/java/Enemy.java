/**
 * One enemy of a rank, built from a ResID.enemyData record. As in Player2, speedX and speedY are
 * the position (feet), spriteId and sequence the sprite and row, and layer the health; lifeTicks
 * is the type. Actions: 0 stand, 1 walk, 14 and 41 die, 15 out of play, 31 enter (a soldier placed
 * by spawnEnemy), 76 fall (a drop placed by dropItems).
 */
public class Enemy extends Sprite {
	public static int killCount;
	public static int spawnCount;
	public static int phase;
	public static int phaseTimer;
	public static boolean canSpawn = true;
	public static int waveIndex;
	public static int shotTimer;
	public static int shotCount;
	public static int bossState;
	public static boolean bossActive;
	public static boolean stageClear;
	public static boolean bossDefeated;
	public static int bossX;
	public static int bossY;
	public static int attackTimer;
	public static int attackCount;
	public static int moveTimer;
	public static int moveDir;
	public static boolean alarmOn;
	/** Where type 19 plays its death (action 41). */
	public static int drawX;
	public static int drawY;
	/** Set when the stage is won: Player2 then walks out (actions 31 and 29). */
	public static boolean skipped;

	public GameScreen game;
	public Player2 player;
	public byte kind;
	public byte side;
	public boolean done;
	public boolean hurt;
	public boolean blocked;
	public boolean flipped;
	public short bodyOffset;
	public short hitReach;
	private int shotDelay;

	public Enemy(GameScreen game, Player2 player) {
		this.game = game;
		this.player = player;
	}

	/**
	 * data: [0] type, [1] x, [2] y, [3] health, [4] sprite, [5] side.
	 */
	public void setupFromData(short[] data) {
		lifeTicks = (byte) data[0];
		speedX = data[1];
		speedY = data[2];
		layer = maxHitPoints = data[3];
		spriteId = data[4];
		side = (byte) data[5];
		if (isBoss()) {
			bodyOffset = hitReach = 24;
		}
		visible = lifeTicks != 31 && lifeTicks != 32;
		// soldiers and drops wait out of play until spawnEnemy or dropItems takes them
		setAction(visible ? 0 : 15, 0);
		loadFrame();
	}

	public boolean isBoss() {
		return lifeTicks >= 17 && lifeTicks <= 21;
	}

	/**
	 * Steps the current row; true when it has just played its last frame.
	 */
	private boolean advanceFrame() {
		if (index >= ResID.animFrames[spriteId][sequence].length) {
			index = 0;
			return true;
		}
		animType = ResID.animFrames[spriteId][sequence][index++];
		return false;
	}

	private void loadFrame() {
		if (!visible) {
			return;
		}
		short[] frame = GameGraphics.getFrame(spriteId, sequence, animType);
		animTick = frame[1];
		width = frame[2];
		height = frame[3];
		hitBox[2] = flipped ? frame[0] : (short) -frame[4];
	}

	/** Takes the enemy out of play; soldiers and drops are free to be placed again. */
	private void remove() {
		setAction(15, 0);
		visible = false;
		done = false;
		layer = maxHitPoints;
	}

	public void interact(Player2 p) {
		if (stageClear) {
			stageClear = false;
			skipped = true;
		}
		switch (action) {
		case 15:
			return;
		case 14:
		case 41:
			if (advanceFrame()) {
				killCount++;
				game.game.coins++;
				if (isBoss()) {
					// the rank is won: the shots still flying go, and no enemy fires again
					bossDefeated = true;
					skipped = true;
					GameScreen.effects.removeAllElements();
				}
				remove();
			}
			return;
		case 31:
			// a soldier enters on the highest ground of its column in the view
			for (int y = TileMap.cameraY + 16; y < TileMap.cameraY + TileMap.viewHeight; y += 16) {
				if (!game.view.isWalkable(speedX, y) && game.view.isWalkable(speedX, y - 16)) {
					speedY = (short) (y / 16 * 16 + 4);
					spriteId = kind;
					visible = true;
					setAction(1, 1);
					loadFrame();
					return;
				}
			}
			remove();
			return;
		case 76:
			visible = true;
			speedY += 6;
			if (!game.view.isWalkable(speedX, speedY)) {
				GameScreen.addHazard(speedX, speedY / 16 * 16, (byte) 0, (byte) 3, (byte) 22, (byte) 0, (byte) 0);
				remove();
			} else if (speedY > game.view.mapDims[1] * 16) {
				remove();
			}
			advanceFrame();
			loadFrame();
			return;
		}
		boolean inView = speedX > TileMap.cameraX && speedX < TileMap.cameraX + TileMap.viewWidth && speedY > TileMap.cameraY
				&& speedY - height < TileMap.cameraY + TileMap.viewHeight;
		if (!inView && lifeTicks != 31) {
			return;
		}
		if (speedX < TileMap.cameraX - 100 || speedX > TileMap.cameraX + TileMap.viewWidth + 100 || speedY > TileMap.cameraY + TileMap.viewHeight + 100) {
			// a soldier left far behind frees its place
			remove();
			return;
		}
		flipped = speedX > p.speedX;
		if (game.view.isWalkable(speedX, speedY + 5)) {
			speedY += 6;
			if (speedY > TileMap.cameraY + TileMap.viewHeight + 40) {
				remove();
				return;
			}
		} else {
			speedY = (short) ((speedY + 5) / 16 * 16 + 4);
		}
		int dx = 0;
		if (isBoss()) {
			// a boss paces to and fro around its place
			if (++moveTimer >= 40) {
				moveTimer = 0;
				moveDir = moveDir == 1 ? -1 : 1;
			}
			dx = moveDir;
		} else if (!inView || side == 0 && Math.abs(speedX - p.speedX) > 60) {
			dx = flipped ? -2 : 2;
		}
		if (dx != 0 && !blocked && game.view.isClear(speedX + dx * 8, speedY - 8) && !game.view.isWalkable(speedX + dx * 8, speedY + 5)) {
			speedX += dx;
			if (action != 1) {
				setAction(1, 1);
			}
		} else if (action != 0) {
			setAction(0, 0);
		}
		blocked = false;
		advanceFrame();
		if (inView && !bossDefeated && ++shotDelay >= (isBoss() ? 25 : 40)) {
			shotDelay = 0;
			fire();
		}
		loadFrame();
	}

	/** Shoots at the player: one shot, or a spread of three from a boss. */
	private void fire() {
		int x = speedX + (flipped ? -12 : 12);
		int y = speedY - height * 2 / 3;
		if (isBoss()) {
			for (int i = -1; i <= 1; i++) {
				GameScreen.addEffect(x, y, 37, flipped, flipped ? -4 : 4, i, 4, 4, 1, 1, 0, GameScreen.effects, 1);
			}
		} else {
			GameScreen.addEffect(x, y, 37, flipped, 4, 0, 4, 4, 0, 0, 0, GameScreen.effects, 1);
		}
	}

	public void render() {
		if (visible) {
			GameGraphics.drawParts(spriteId, sequence, action == 41 ? drawX : speedX, action == 41 ? drawY : speedY, animType, flipped, ResID.spriteIds[3]);
		}
	}
}
