/**
 * action holds the current action id, spriteId and sequence select the frame table row, and speedX
 * and speedY are used as the position.
 */
public class Player2 extends Sprite {
	/**
	 * Static, so each constructor call overwrites it and every instance then shares the GameScreen
	 * passed last.
	 */
	public static GameScreen game;
	/**
	 * When speedY passes this value during action 5 or 18, update switches to action 14 and sets
	 * fell, except in ranks 2 and 3. Only start assigns it, so it keeps its previous value in
	 * cases start does not cover.
	 */
	public short floorY;
	/**
	 * Selects the firing branch in update (0, 2, 3 and 4 fire; 1 fires nothing) and the effect
	 * offsets in drawEffect. It also indexes flags. switchSlot moves it only to slots whose flag
	 * is 1, or to 0.
	 */
	public byte slot;
	/**
	 * One entry per slot, and a value of 1 marks a slot that switchSlot may move to. On respawn,
	 * advanceFrame clears the flag of the current non-zero slot before switching away from it.
	 */
	public byte[] flags = new byte[5];
	/**
	 * Gates the slot-cycling keys 35 and 42 in onKey.
	 */
	public boolean hasSwitch;
	public boolean switched;
	public boolean dead;
	/**
	 * Accumulates dx only on ticks where move finds a platform under the body.
	 */
	public short distance;
	/**
	 * While true, render only blinks the sprite and counts timer down. render clears it once timer
	 * reaches 0.
	 */
	public boolean dying;
	public int timer;
	public byte lives;
	/**
	 * Added after speedY is snapped down to a 16-pixel row. Example: speedY 100 with dy 9 gives
	 * (109 / 16) * 16 + 4 = 96 + 4 = 100.
	 */
	public byte groundOffset = 4;
	/**
	 * Static and never reset by start. Each rank's one-shot camera setup in update runs only while
	 * it is true.
	 */
	public static boolean firstTime = true;
	public boolean fell;
	/**
	 * Static sum of downward steps in actions 5 and 18. Once it reaches 220, move latches ready,
	 * and onLand then picks action 14 instead of 0. onLand and respawn reset it.
	 */
	public static int climb;
	public boolean ready;
	/**
	 * Position used for drawing. update zeroes both before its action switch and copies speedX and
	 * speedY back in most cases. Action 38, and actions the switch does not handle, leave them at
	 * 0.
	 */
	public short prevX;
	public short prevY;
	public short startOffset = -10;
	/**
	 * Any non-zero value makes the next advanceFrame reset the counters and switch to its target
	 * action without stepping a frame.
	 */
	public byte completed;
	/**
	 * Vertical step table. Rises read it with speedIndex++ and falls with speedIndex--. Both clamp
	 * to 0..6, so a rise from index 0 goes -12, -11, ... and stays at -4. A fall from index 7 goes
	 * 4, 6, 8, 9, 10, 11 and then stays at 12 once the index is 0 or below.
	 */
	public byte[] speeds = new byte[] { 12, 11, 10, 9, 8, 6, 4 };
	public byte speedIndex;
	/**
	 * Time of the last firing check. update fires again only after more than 200 ms.
	 */
	public long lastTick;
	/**
	 * The two extra projectiles of slot 3 fire at most once per 1000 ms. All slot 3 patterns share
	 * this timestamp.
	 */
	public long lastBurst;
	public static boolean hideSprites = false;
	/**
	 * Static, like weaponLevel and attackType. onKey sets these three, and onKeyReleased resets
	 * all of them to 0 on any key release. update reads them to pick the sequence and the
	 * projectile pattern.
	 */
	public static byte weaponType;
	public static byte weaponLevel;
	public static byte attackType;
	/**
	 * Static, so every instance shares it. Eight entries, each 0 or 1, set through press and
	 * release. onKey and onKeyReleased map key codes to indexes 0 to 7.
	 */
	public static byte[] keyState = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Frame counter for drawEffect. It wraps to 0 when it reaches the length of the chosen row.
	 */
	public byte drawIndex;

	/**
	 * The slot argument goes into lifeTicks, not into the slot field, which start sets to 0.
	 */
	public Player2(GameScreen game, int slot) {
		this.game = game;
		lifeTicks = (byte) slot;
		spriteId = 0;
	}

	/**
	 * Resets the per-life fields for character 0 or 1. The character picks the sprite set and the
	 * first action, and indexes pairs in Resources.startPoints and levelSizes. It does not touch
	 * the static fields such as firstTime, climb or the weapon state.
	 */
	public void start(int character) {
		layer = 3;
		lives = 1;
		onGround = false;
		visible = false;

		ready = false;
		fell = false;
		dying = false;

		speedIndex = 0;
		slot = 0;
		dead = false;

		switched = false;
		if (character == 0) {
			spriteId = 42;
			setAction(32, 0);
		} else {
			spriteId = 0;
			setAction(18, 0);
		}
		// The table holds tile coordinates in pairs at character * 2 and character * 2 + 1.
		// Multiplying by 16 gives pixels, so an entry of 5 becomes 80.
		speedX = (short) (Resources.startPoints[character * 2] * 16);
		speedY = (short) (Resources.startPoints[character * 2 + 1] * 16);
		// floorY is set only for ranks 0 and 4, or for character 1 in other ranks, where it sits
		// one tile higher. For character 0 in ranks 1 to 3 it keeps its earlier value.
		if (game.gameRank == 0 || game.gameRank == 4) {
			floorY = (short) ((Resources.levelSizes[(character * 2) + 1]) * 16);
		} else {
			if (character == 1) {
				floorY = (short) ((Resources.levelSizes[(character * 2) + 1] - 1) * 16);
			}
		}

	}

	/**
	 * Only acts when landing from action 18 or 5. If ready was latched by a long fall, it goes to
	 * action 14 instead of action 0. Either way climb restarts from 0.
	 */
	private void onLand() {
		if (action == 18 || action == 5) {
			if (ready) {
				ready = false;
				setAction(14, 20);
			} else {
				setAction(0, 10);
			}
			climb = 0;
		}
	}

	/**
	 * Applies one step (dx, dy) under the rules of the current action. Platforms are checked
	 * before tiles, and speedX is then clamped to the camera window. loadFrame must run first
	 * because the probes read width, height and hitBox. Most cases call setAction when the ground
	 * changes.
	 */
	public void move(int dx, int dy) {
		loadFrame();
		switch (action) {
		case 0:
			// Holding key index 3 in action 0 switches to action 24 before any ground check.
			if (isPressed(3) == 1) {
				setAction(24, 11);
				break;
			}
			// On a platform, the position is replaced by game.platformTop and platformOffset, read
			// right after the check, and then shifted by dx. No tile probe runs.
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
			} else {
				// A solid tile at the next point counts as ground, so speedY snaps to that row. A
				// walkable point means nothing is underneath, so the player starts falling in
				// action 18.
				if (!game.view.isWalkable(
						speedX + dx, speedY + dy)) {
					speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
					onLand();
				}
				else {
					setAction(18, 16);
				}
			}
			break;
		case 1:
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
				onLand();
			} else {
				// Probes one pixel below the step. Solid there means landing. Open at both points
				// means falling. Open below but solid at the point itself applies dy unchanged.
				if (!game.view.isWalkable(
						speedX + dx, speedY + dy + 1)) {
					speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
					onLand();
				} else if (game.view.isWalkable(
						speedX + dx, speedY + dy)) {
					setAction(18, 16);
				} else {
					speedY = (short) (speedY + dy);
				}
			}
			// Two probes sit at the leading edge, at half height and 5 px below the top. onGround
			// picks the edge: hitBox[2] + dx when true, hitBox[2] + width + dx when false. hitBox[2] comes from
			// loadFrame, so that must run first, as it does at the top of this method.
			if (game.view.isClear(speedX + hitBox[2]
					+ ((onGround) ? dx : width + dx), speedY - height
					/ 2)
					&& game.view.isClear(speedX + hitBox[2]
							+ ((onGround) ? dx : width + dx),
							speedY - height + 5)) {
				speedX += dx;
			} else {
				// A blocked walk returns early and skips the camera clamp and the ready latch at
				// the end of move.
				return;
			}
			break;
		case 4:
			// Probes the head position, speedY + dy - height. When it leaves the swimmable area,
			// the rise ends in action 5, and move returns before dy is applied.
			if (!game.view.isSwimmable(speedX,
					speedY + dy - height)) {
				setAction(5, 17);
				return;
			} else {
				speedY += dy;
				if (game.view.isClear(speedX
						+ hitBox[2]
						+ ((onGround) ? dx : width + dx),
						speedY - height / 2)
						&& game.view.isClear(speedX
								+ hitBox[2]
								+ ((onGround) ? dx
										: (width + dx)),
								speedY
										- height + 5)) {
					speedX += dx;
				}
			}
			break;
		case 5:
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
				onLand();
				// Resetting speedIndex makes the next rise start at the first table entry, -12.
				speedIndex = 0;
			} else {
				if (!game.view.isWalkable(
						speedX + dx, speedY + dy)) {
					speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
					onLand();
					speedIndex = 0;
				} else {
					speedY += dy;
					// Only falling through open space adds to climb. Landing and platform contact
					// do not.
					climb += dy;
				}
			}
			if (game.view.isClear(speedX + hitBox[2]
					+ ((onGround) ? dx : width + dx), speedY - height
					/ 2)
					&& game.view.isClear(speedX + hitBox[2]
							+ ((onGround) ? dx : width + dx),
							speedY - height + 5)) {
				speedX += dx;
			}
			break;
		// Action 13 lands only on platforms. With no tile ground check, a walkable tile below does
		// not start a fall here.
		case 13:
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
				onLand();
			}
			if (game.view.isClear(speedX + hitBox[2]
					+ ((onGround) ? dx : width + dx), speedY - height
					/ 2)
					&& game.view.isClear(speedX + hitBox[2]
							+ ((onGround) ? dx : width + dx),
							speedY - height + 5)) {
				speedX += dx;
			}
			break;
		// Action 14 applies dy with no ground check. update passes -8 here, so the player rises
		// until it leaves the view.
		case 14:
			if (game.view.isClear(speedX + hitBox[2]
					+ ((onGround) ? dx : width + dx), speedY - height
					/ 2)
					&& game.view.isClear(speedX + hitBox[2]
							+ ((onGround) ? dx : width + dx),
							speedY - height + 5)) {
				speedX += dx;
			}
			speedY += dy;
			break;
		case 18:
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
				onLand();
			} else {
				if (!game.view.isWalkable(
						speedX + dx, speedY + 5)) {
					speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
					onLand();
				} else {
					speedY += dy;
					climb += dy;
				}
			}
			// This action probes half a width either side of speedX instead of using hitBox[2]. When
			// blocked, the position snaps to the tile column: speedX 75 becomes 64 with onGround,
			// or 72 without.
			if (game.view.isClear(
					speedX + ((onGround) ? -width / 2 : width / 2),
					speedY - 10)
					&& game.view.isClear(speedX
							+ ((onGround) ? -width / 2 : width / 2),
							speedY - height + 15)) {
				speedX += dx;
			} else {
				// snap to the tile edge when blocked
				speedX = (short) ((speedX / 16) * 16 + ((onGround) ? 0 : 8));
			}
			break;
		// Letting go of key index 3 ends the action-24 pose and returns to action 0 on the same
		// tick.
		case 24:
			if (isPressed(3) != 1) {
				setAction(0, 10);
			}
			// With key index 4 also held, scans down from two rows below in 16-pixel steps while
			// the probe stays above cameraY + 188. The first solid row drops the player 16 px into
			// action 18. Example: speedY 100 with cameraY 0 probes 135, 151, 167 and 183.
			if (isPressed(4) == 1) {
				for (byte i = 2; speedY + i * 16 + 3 <= game.view.cameraY
						+ 188; i++) {
					if (!game.view.isWalkable(
							speedX, speedY + i * 16 + 3)) {
						setAction(18, 16);
						speedY += 16;
						break;
					}
				}
			}
			if (game.checkPlatformCollision(speedX, speedY, width, height)) {
				speedY = game.platformTop;
				speedX = game.platformOffset;
				speedX += dx;
				distance += dx;
			} else if (game.view.isWalkable(
					speedX + dx, speedY + dy)) {
				setAction(18, 16);
			}
			break;
		// dy is applied before the probe 5 px below. Landing snaps to the row and moves to action
		// 27.
		case 26:
			speedY += dy;
			if (!game.view.isWalkable(
					speedX + dx, speedY + 5)) {
				speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
				setAction(27, 11);
			}
			break;
		case 28:
			speedY += dy;
			if (!game.view.isWalkable(
					speedX + dx, speedY + 5)) {
				speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
				setAction(31, 0);
			}
			break;
		// onGround is forced from the rank: true in rank 3 and false otherwise. update therefore
		// moves 4 px toward negative x in rank 3 and toward positive x elsewhere. The camera
		// clamps below skip this action.
		case 29:
			if (game.gameRank == 3) {
				onGround = true;
			} else {
				onGround = false;
			}
			speedX += dx;
			break;
		// Moves diagonally with no side probes. Solid ground 15 px below ends it in action 34's
		// predecessor, action 33.
		case 32:
			speedX += dx;
			speedY += dy;
			if (!game.view.isWalkable(speedX,
					speedY + 15)) {
				setAction(33, 1);
			}
			break;
		// Probes 30 px ahead at speedY. When that point is blocked, it switches to action 34 and
		// spawns three hazards around the front of the body.
		case 33:
			speedX += dx;
			if (!game.view.isClear(
					speedX + 30, speedY)) {
				setAction(34, 2);
				game.addHazard(speedX + 30,
						speedY + 5, (byte) 0, (byte) 2, (byte) 23,
						(byte) 0, (byte) 0);
				game.addHazard(speedX + 20,
						speedY - 5, (byte) 0, (byte) 2, (byte) 23,
						(byte) 1, (byte) 0);
				game.addHazard(speedX, speedY + 15,
						(byte) 0, (byte) 2, (byte) 23, (byte) 1, (byte) 0);
			}
			break;
		case 35:
			speedX += dx;
			speedY += dy;
			break;
		// Probes 7 px above the step. A solid tile there snaps speedY, adds 7, returns to action 0
		// and sets game.scrollX to 295.
		case 36:
			if (!game.view.isWalkable(
					speedX + dx, speedY + dy - 7)) {
				speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
				setAction(0, 10);
				speedY += 7;
				game.scrollX = 295;
				speedIndex = 0;
			} else {
				speedX += dx;
				speedY += dy;
			}
			break;
		case 37:
			if (game.view.isClear(speedX + hitBox[2]
					+ ((onGround) ? dx : width + dx), speedY - height
					/ 2)
					&& game.view.isClear(speedX + hitBox[2]
							+ ((onGround) ? dx : width + dx),
							speedY - height + 5)) {
				speedX += dx;
			}
			speedY += dy;
			// A landing only counts while the landing point is above cameraY + 188, so solid tiles
			// below the visible area do not stop the descent.
			if (!game.view.isWalkable(
					speedX + dx,
					speedY + dy)
					&& speedY + dy < game.view.cameraY + 188) {
				speedY = (short) (((speedY + dy) / 16) * 16 + groundOffset);
				setAction(30, 22);
			}
			break;
		}
		// When Controller.action is 9, speedX is held to at least width / 3, except in action 29.
		if (Controller.action == 9) {
			if (action != 29) {
				speedX = (short) Math.max((width / 3), speedX);
			}
		}
		// Keeps the player 10 px inside a 176-pixel-wide window, except in action 29. Example:
		// cameraX 100 allows 110 to 266, so 270 becomes 266.
		if (speedX >= game.view.cameraX + 176 - 10
				&& action != 29) {
			speedX = (short) (game.view.cameraX + 176 - 10);
		} else if (speedX <= game.view.cameraX + 10
				&& action != 29) {
			speedX = (short) (game.view.cameraX + 10);
		}
		// ready latches here and is cleared by onLand or by respawn.
		if (climb >= 220 && ready == false) {
			ready = true;
		}
	}

	/**
	 * Runs once per tick. It reloads the frame, checks for falling below the view, updates facing
	 * and level triggers, then dispatches on action, which calls move with a per-action step and
	 * advanceFrame. Firing comes last, throttled by lastTick. prevX and prevY end up as the
	 * position render draws.
	 */
	public void update() {
		loadFrame();
		// Checked before the general fall-out test, so a player in action 37 who drops below the
		// view becomes 38. The next test then excludes 38, so fell stays unchanged.
		if (speedY > game.view.cameraY + game.view.viewHeight
				&& action == 37) {
			setAction(38, 22);
		}
		if (speedY > game.view.cameraY + game.view.viewHeight
				&& action != 14 && action != 30 && action != 37 && action != 38) {
			setAction(14, 20);
			fell = true;
		}

		// Holding key 2 together with a direction turns the player in place in actions 0, 10, 1, 9
		// and 8. If both directions are held, key index 1 wins because it is applied last.
		if ((isPressed(0) == 1 || isPressed(1) == 1)
				&& isPressed(2) == 1) {
			if (action == 0 || action == 10 || action == 1
					|| action == 9 || action == 8) {
				if (isPressed(0) == 1) {
					onGround = true;
				}
				if (isPressed(1) == 1) {
					onGround = false;
				}
			}
		}
		// stageActive needs a rank other than 0, speedX strictly between this rank's two stage bounds,
		// and no pause.
		if (game.gameRank != 0
				&& speedX > (game.scrollZones[game.gameRank][0])
				&& speedX < (game.scrollZones[game.gameRank][1])
				&& game.paused == false) {
			game.stageActive = true;
		} else {
			game.stageActive = false;
		}
		// At most one threshold is passed per update, and spawnFlag is true only on the update
		// that passed it.
		if (game.fallFlagByte < game.extraSpawns[game.gameRank].length
				&& speedX > game.extraSpawns[game.gameRank][game.fallFlagByte]) {
			game.spawnFlag = true;
			game.fallFlagByte++;
		} else {
			game.spawnFlag = false;
		}
		// Camera setups per rank. Ranks 0 and 1 need speedY exactly 212 and fire once through
		// firstTime. Rank 3 and rank 4 do not use firstTime and repeat on every tick while their
		// condition holds. Rank 4 pins cameraX at 1824 and sets Controller.levelOver.
		if (game.gameRank == 0 && speedX > 1670 && speedY == 212
				&& game.view.cameraY == 104 && firstTime) {
			game.snapY = true;
			game.scrollX = 1600;
			firstTime = false;
		} else if (game.gameRank == 1 && speedX > 1815 && speedY == 212
				&& firstTime) {
			game.scrollX = 1750;
			game.snapY = true;
			game.view.marginX = 40;
			firstTime = false;
			game.view.smoothScroll = true;
		} else if (game.gameRank == 2 && firstTime) {
			// In rank 2, scrollX locks at 1056 once the camera reaches it, and at 1715 after
			// speedX passes 1800 at speedY 100. firstTime clears only when cameraX reaches 1790,
			// so both checks repeat until then.
			if (game.view.cameraX >= 1056) {
				game.scrollX = 1056;
				game.view.smoothScroll = true;
			}
			if (speedX > 1800 && speedY == 100) {
				game.scrollX = 1715;
				game.view.marginX = 30;
				if (game.view.cameraX >= 1715 + 75) {
					game.snapX = true;
					firstTime = false;
				}
			}
		} else if (game.gameRank == 3) {
			if (speedY == 148 && game.view.cameraX == 0) {
				game.snapY = true;
				game.snapX = true;
			}
		} else if (game.gameRank == 4) {
			if (game.view.cameraX >= 1824) {
				game.snapX = true;
				game.view.cameraX = 1824;
				Controller.levelOver = true;
			}

		}

		// Zeroed first, so any case that does not copy the position back leaves the draw position
		// at 0.
		prevY = 0;
		prevX = 0;
		switch (action) {
		case 0:
			// onKey only sets weaponType to 0 or 2, so the sequence is 10 or 12. drawEffect keys
			// its offsets on these sequences.
			sequence = 10 + weaponType;
			move(0, 0);
			// move may have switched to action 24 because key index 3 is held. In that case only
			// the frame advances, and the walk-start checks are skipped.
			if (action == 24) {
				advanceFrame(-1, 11);
				break;
			}
			if (isPressed(0) == 1) {
				onGround = true;
				setAction(1, 13);
			} else if (isPressed(1) == 1) {
				onGround = false;
				setAction(1, 13);
			} else {
				advanceFrame(-1, 10);
			}
			prevX = speedX;
			prevY = speedY;
			break;
		case 1:
			// weaponLevel 0, 1 or 2 gives sequences 13, 14 or 15, which drawEffect also handles.
			sequence = 13 + weaponLevel;
			move(((onGround) ? -4 : 4), 0);
			advanceFrame(-1, 13);
			prevX = speedX;
			prevY = speedY;
			break;
		case 4:
			sequence = 17;
			// Rises with the post-incremented table index, optionally stepping 5 px sideways.
			// advanceFrame(5, 17) moves to action 5 when the sequence ends.
			if (isPressed(0) == 1) {
				onGround = true;
				move(-5,
						(-speeds[Math.min(Math.max(0, speedIndex++),
								speeds.length - 1)]));
			} else if (isPressed(1) == 1) {
				onGround = false;
				move(5,
						(-speeds[Math.min(Math.max(0, speedIndex++),
								speeds.length - 1)]));
			} else {
				move(0,
						(-speeds[Math.min(Math.max(0, speedIndex++),
								speeds.length - 1)]));
			}
			advanceFrame(5, 17);
			prevX = speedX;
			prevY = speedY;
			break;
		case 5:
			sequence = 17;
			if (isPressed(0) == 1) {
				onGround = true;
				// Falls with the post-decremented index. Example: after a rise, advanceFrame sets
				// speedIndex to 7, so the first step is speeds[6] = 4, then 4, 6, 8 and so on.
				move(-5,
						speeds[Math.min(speeds.length - 1,
								Math.max(speedIndex--, 0))]);
			} else if (isPressed(1) == 1) {
				onGround = false;
				move(5,
						speeds[Math.min(speeds.length - 1,
								Math.max(speedIndex--, 0))]);
			} else {
				try {
					move(0,
							speeds[Math.min(speeds.length - 1,
									Math.max(speedIndex--, 0))]);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ttttttttttttt  " + speedIndex);
				}
			}
			advanceFrame(-1, 0);
			prevX = speedX;
			prevY = speedY;
			// Uses the speedY after move, so a fall past floorY switches to action 14 on the same
			// tick, except in ranks 2 and 3.
			if (speedY > floorY && game.gameRank != 2 && game.gameRank != 3) {
				setAction(14, 20);
				fell = true;
			}
			break;
		case 13:
			move(((onGround) ? 3 : -3), 0);
			prevX = speedX;
			prevY = speedY;
			advanceFrame(0, 10);
			break;
		case 14:
			// One life is taken when frameIndex is 1. frameIndex is incremented at the end of each
			// action-14 tick. At 0 lives, event 98 goes to game.game.
			if (frameIndex == 1) {
				lives--;
				if (lives == 0) {
					game.game.onEvent((byte) 98);
				}
			}
			sequence = 20;
			// Moves 8 px on the facing side and 8 px up each tick, with no collision checks
			// because move case 14 has none.
			move(((onGround) ? 8 : -8), -8);
			advanceFrame(37, 21);
			prevX = speedX;
			prevY = speedY;
			frameIndex++;
			break;
		case 18:
			sequence = 16;
			// animType is zeroed again after advanceFrame, so action 18 always draws entry 0 of
			// sequence 16 while index keeps stepping.
			animType = 0;
			if (isPressed(0) == 1) {
				onGround = true;
				// Falls 9 px per tick, with an optional 3 px sideways drift.
				move(-3, 9);
			} else if (isPressed(1) == 1) {
				onGround = false;
				move(3, 9);
			} else {
				move(0, 9);
			}
			frameIndex++;
			advanceFrame(-1, 0);
			animType = 0;
			prevX = speedX;
			prevY = speedY;
			if (speedY > floorY && game.gameRank != 2 && game.gameRank != 3) {
				setAction(14, 20);
				fell = true;
			}
			break;
		case 24:
			sequence = 11;
			move(0, 0);
			advanceFrame(-1, 11);
			prevX = speedX;
			prevY = speedY;
			break;
		case 26:
			sequence = 17;
			move(0, 9);
			advanceFrame(-1, 17);
			prevX = speedX;
			prevY = speedY;
			break;
		// No movement. With -1, the end of the sequence changes the action only if Enemy.skipped
		// diverts it to 31.
		case 27:
			advanceFrame(-1, 11);
			prevX = speedX;
			prevY = speedY;
			break;
		case 28:
			sequence = 17;
			move(0, 9);
			prevX = speedX;
			prevY = speedY;
			advanceFrame(-1, 0);
			break;
		case 29:
			move(((onGround) ? -4 : 4), 0);
			prevX = speedX;
			prevY = speedY;
			advanceFrame(-1, 0);
			break;
		case 30:
			advanceFrame(-1, 0);
			prevX = speedX;
			prevY = speedY;
			break;
		case 31:
			prevX = speedX;
			prevY = speedY;
			// Holds in place until the sequence ends, then goes to action 29 with id 23.
			advanceFrame(29, 23);
			break;
		case 32:
			prevX = speedX;
			prevY = speedY;
			move(6, 6);
			advanceFrame(-1, 0);
			break;
		case 33:
			prevX = speedX;
			prevY = speedY;
			move(7, 0);
			advanceFrame(-1, 0);
			// The camera shakes on every tick of action 33, not only on impact.
			game.shakeCamera();
			break;
		case 34:
			prevX = speedX;
			prevY = speedY;
			// When the sequence ends, advanceFrame swaps spriteId to 0 and raises speedY by 15
			// before entering action 35.
			advanceFrame(35, 17);
			break;
		case 35:
			prevX = speedX;
			prevY = speedY;
			// Rises 5 px right per tick through the rising table. At the end of the sequence
			// speedIndex is set to 7 and the action becomes 36.
			move(5,
					(-speeds[Math.min(Math.max(0, speedIndex++),
							speeds.length - 1)]));
			advanceFrame(36, 17);
			break;
		case 36:
			prevX = speedX;
			prevY = speedY;
			// Falls through the table until move finds ground 7 px above the step.
			move(5,
					speeds[Math.min(speeds.length - 1, Math.max(speedIndex--, 0))]);
			advanceFrame(-1, 0);
			break;
		case 37:
			move(((onGround) ? 5 : -5), 6);
			advanceFrame(-1, 0);
			prevX = speedX;
			prevY = speedY;
			break;
		case 38:
			// No movement, and the draw position stays 0. render draws nothing for action 38.
			advanceFrame(-1, 0);
			break;
		}
		// fire the current weapon at most every 200 ms
		if (System.currentTimeMillis() - lastTick > 200) {
			// Slot picks the effect type and depth: 0 gives 26 at depth 10, 2 gives 30 at 20, 3
			// gives 27 at 6, and 4 gives 33 at 12. Within a slot, actions 0 and 24 use weaponType,
			// action 1 uses weaponLevel, and actions 4 and 5 use attackType. Other actions and
			// slot 1 fire nothing.
			switch (slot) {
			case 0:
				int depth = 10;
				if (action == 0 || action == 24) {
					if (weaponType == 0) {
						// Spawns 10 px ahead on the facing side. The action-24 pose spawns 1 px
						// higher than action 0.
						game.addEffect(speedX + ((onGround) ? -10 : 10),
								speedY - height
										+ ((action == 24) ? 8 : 9),
								(byte) 26, onGround, 17, 0, (byte) 3,
								(byte) 3, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
					} else if (weaponType == 2) {
						game.addEffect(speedX + ((onGround) ? -5 : 4),
								speedY - height + 5, (byte) 26,
								onGround, 0, -17, (byte) 3, (byte) 3, (byte) 0,
								(byte) ((slot == 0) ? 0 : 3), (byte) 0,
								game.projectiles, depth);
					}
				} else if (action == 1) {
					if (weaponLevel == 0) {
						game.addEffect(speedX
								+ ((onGround) ? -12 : 12), speedY
								- height + 10, (byte) 26, onGround, 17, 0,
								(byte) 3, (byte) 3, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles, depth);
					} else if (weaponLevel == 1) {
						game.addEffect(speedX + ((onGround) ? -6 : 7),
								speedY - height + 2,
								(byte) 26, onGround,
								13, ((onGround) ? -7 : -8), (byte) 3, (byte) 3,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
					} else if (weaponLevel == 2) {
						game.addEffect(speedX, speedY
								- height + 15, (byte) 26, onGround,
								13, 9, (byte) 3, (byte) 3, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles, depth);
					}
				} else if (action == 4 || action == 5) {
					// Only attackType 0, 1 and 2 fire here. The values 3 and 4, set by keys 49,
					// 51, 55 and 57, match no branch in any slot.
					if (attackType == 0) {
						game.addEffect(speedX, speedY - height + 8,
								(byte) 26, onGround, 17, (byte) 0, (byte) 3,
								(byte) 3, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
					} else if (attackType == 1) {
						game.addEffect(speedX, speedY - height + 8,
								(byte) 26, onGround, (byte) 0, (byte) -17,
								(byte) 3, (byte) 3, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles, depth);
					} else if (attackType == 2) {
						game.addEffect(speedX, speedY - height + 8,
								(byte) 26, onGround, (byte) 0, (byte) 17,
								(byte) 3, (byte) 3, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles, depth);
					}
				}
				break;
			case 2:
				depth = 20;
				if (action == 0 || action == 24) {
					if (weaponType == 0) {
						game.addEffect(speedX + ((onGround) ? -10 : 10),
								speedY - height
										+ ((action == 24) ? 8 : 9),
								(byte) 30, onGround, 17, 0, (byte) 14,
								(byte) 3, (byte) 0, (byte) 3, (byte) 0,
								game.projectiles, depth);
					} else if (weaponType == 2) {
						game.addEffect(
								speedX + ((onGround) ? -5 : 4), speedY
										- height + 8, (byte) 30, onGround, 0,
								-17, (byte) 3, (byte) 14, (byte) 1, (byte) 3,
								(byte) 0, game.projectiles, depth);
					}
				} else if (action == 1) {
					if (weaponLevel == 0) {
						game.addEffect(speedX
								+ ((onGround) ? -12 : 12), speedY
								- height + 10, (byte) 30, onGround, 17, 0,
								(byte) 14, (byte) 3, (byte) 0, (byte) 3,
								(byte) 0, game.projectiles, depth);
					} else if (weaponLevel == 1) {
						game.addEffect(speedX
								+ ((onGround) ? -14 : 15), speedY
								- height - 6, (byte) 30, onGround, 12, -8,
								(byte) 10, (byte) 10, (byte) 3, (byte) 3,
								(byte) 0, game.projectiles, depth);
					} else if (weaponLevel == 2) {
						game.addEffect(speedX
								+ ((onGround) ? -10 : 10), speedY
								- height + 25, (byte) 30, onGround, 13, 9,
								(byte) 10, (byte) 10, (byte) 2, (byte) 3,
								(byte) 0, game.projectiles, depth);
					}
				} else if (action == 4 || action == 5) {
					if (attackType == 0) {
						game.addEffect(
								speedX + ((onGround) ? -5 : 4), speedY
										- height + 8, (byte) 30, onGround, 17,
								(byte) 0, (byte) 14, (byte) 3, (byte) 0,
								(byte) 3, (byte) 0, game.projectiles, depth);
					} else if (attackType == 1) {
						game.addEffect(speedX, speedY - height + 12,
								(byte) 30,
								onGround,
								(byte) 0, (byte) -17, (byte) 3, (byte) 14,
								(byte) 1, (byte) 3, (byte) 0, game.projectiles,
								depth);
					} else if (attackType == 2) {
						game.addEffect(speedX, speedY - height + 22,
								(byte) 30,
								onGround,
								(byte) 0, (byte) 17, (byte) 3, (byte) 14,
								(byte) 1, (byte) 3, (byte) 0, game.projectiles,
								depth);
					}
				}
				break;
			// Each slot 3 pattern fires three type-27 effects in a spread. The pattern adds two
			// more if lastBurst is at least 1000 ms old, so the spread widens at most once per
			// second.
			case 3:
				depth = 6;
				if (action == 0 || action == 24) {
					if (weaponType == 0) {
						// The action-0 pose spawns 1 px lower than the action-24 pose, matching
						// the 9 versus 8 offsets of the other slots.
						byte off = (byte) ((action == 0) ? 9 : 8);
						game.addEffect(speedX + ((onGround) ? -16 : 16),
								speedY - height + off - 3,
								(byte) 27, onGround, (byte) 17, (byte) -3,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect(speedX + ((onGround) ? -16 : 16),
								speedY - height + off,
								(byte) 27, onGround, (byte) 18, (byte) 0,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect(speedX + ((onGround) ? -16 : 16),
								speedY - height + off + 3,
								(byte) 27, onGround, (byte) 17, (byte) 3,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {
							game.addEffect(speedX + ((onGround) ? -14 : 14),
									speedY - height + off + 6,
									(byte) 27, onGround, (byte) 16, (byte) 6,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles,
									depth);
							game.addEffect(speedX + ((onGround) ? -14 : 14),
									speedY - height + off - 6,
									(byte) 27, onGround, (byte) 16,
									(byte) -6, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							lastBurst = System.currentTimeMillis();
						}
					} else if (weaponType == 2) {
						byte off = 2;
						// Three upward shots 3 px apart. The outer two get mirrored first
						// arguments, 3 and -3, swapped by facing.
						game.addEffect((speedX - 3)
								+ ((onGround) ? -5 : 5),
								speedY - height + off,
								(byte) 27, onGround, (onGround) ? 3 : -3,
								(byte) -17, (byte) 8, (byte) 8, (byte) 0,
								(byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX + ((onGround) ? -5 : 5),
								speedY - height + off,
								(byte) 27, onGround, (byte) 0, (byte) -18,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect((speedX + 3)
								+ ((onGround) ? -5 : 5),
								speedY - height + off,
								(byte) 27, onGround, (onGround) ? -3 : 3,
								(byte) -17, (byte) 8, (byte) 8, (byte) 0,
								(byte) 0, (byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {
							game.addEffect(
									(speedX + 6) + ((onGround) ? -5 : 5),
									speedY - height + off + 2,
									(byte) 27, onGround, (onGround) ? -6 : 6,
									(byte) -16, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							game.addEffect(
									(speedX - 6) + ((onGround) ? -5 : 5),
									speedY - height + off + 2,
									(byte) 27, onGround, (onGround) ? 6 : -6,
									(byte) -16, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							lastBurst = System.currentTimeMillis();
						}
					}
				} else if (action == 1) {
					if (weaponLevel == 0) {
						byte off = 11;
						game.addEffect(speedX
								+ ((onGround) ? -16 : 16), speedY
								- height + off - 3, (byte) 27, onGround,
								(byte) 17, (byte) -3, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX
								+ ((onGround) ? -16 : 16), speedY
								- height + off, (byte) 27, onGround,
								(byte) 18, (byte) 0, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX
								+ ((onGround) ? -16 : 16), speedY
								- height + off + 3, (byte) 27, onGround,
								(byte) 17, (byte) 3, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {

							game.addEffect(speedX
									+ ((onGround) ? -14 : 14),
									speedY - height + off + 6,
									(byte) 27, onGround, (byte) 16, (byte) 6,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles, depth);
							game.addEffect(speedX
									+ ((onGround) ? -14 : 14),
									speedY - height + off - 6,
									(byte) 27, onGround, (byte) 16, (byte) -6,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles, depth);
							lastBurst = System.currentTimeMillis();
						}
					} else if (weaponLevel == 1) {
						byte off = 0;
						// offX is the base forward distance. The extra shots use offX - 6 and offX
						// + 1, mirrored by facing.
						short offX = 12;
						game.addEffect(speedX
								+ ((onGround) ? -(offX - 2) : (offX - 2)),
								speedY - height + off, (byte) 27,
								onGround, (byte) 11, (byte) -11,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX + ((onGround) ? -offX : offX),
								speedY - height + off, (byte) 27,
								onGround, (byte) 14, (byte) -9,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX + ((onGround) ? -offX : offX),
								speedY - height + off, (byte) 27,
								onGround, (byte) 16, (byte) -6,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0,
								(byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {

							game.addEffect(
									speedX
											+ ((onGround) ? -(offX - 6) : (offX - 6)),
									speedY - height + off + 1,
									(byte) 27, onGround, (byte) 9, (byte) -12,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles,
									depth);
							game.addEffect(
									speedX
											+ ((onGround) ? -(offX + 1) : (offX + 1)),
									speedY - height
											+ (off + 2), (byte) 27, onGround,
									(byte) 17, (byte) -4, (byte) 8, (byte) 8,
									(byte) 0, (byte) 0, (byte) 0,
									game.projectiles, depth);

							lastBurst = System.currentTimeMillis();
						}
					} else if (weaponLevel == 2) {
						byte off = 23;
						short offX = 10;

						game.addEffect(speedX
								+ ((onGround) ? -offX : offX), speedY
								- height + off - 2, (byte) 27, onGround,
								(byte) 15, (byte) 7, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX
								+ ((onGround) ? -offX : offX), speedY
								- height + off, (byte) 27, onGround,
								(byte) 13, (byte) 9, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX
								+ ((onGround) ? -(offX - 2) : (offX - 2)),
								speedY - height + off + 1,
								(byte) 27, onGround,
								(byte) 11, (byte) 11, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {

							game.addEffect(
									speedX
											+ ((onGround) ? -(offX - 4) : (offX - 4)),
									speedY - height + off + 2,
									(byte) 27, onGround,
									(byte) 8, (byte) 13, (byte) 8, (byte) 8,
									(byte) 0, (byte) 0, (byte) 0,
									game.projectiles, depth);
							game.addEffect(
									speedX
											+ ((onGround) ? -(offX + 2) : (offX + 2)),
									speedY - height
											+ (off - 5), (byte) 27, onGround,
									(byte) 16, (byte) 5, (byte) 8, (byte) 8,
									(byte) 0, (byte) 0, (byte) 0,
									game.projectiles, depth);

							lastBurst = System.currentTimeMillis();
						}
					}
				} else if (action == 4 || action == 5) {
					if (attackType == 0) {
						byte off = 8;
						game.addEffect(speedX + ((onGround) ? -8 : 8),
								speedY - height + off - 3,
								(byte) 27, onGround, (byte) 17, (byte) -3,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect(speedX + ((onGround) ? -8 : 8),
								speedY - height + off,
								(byte) 27, onGround, (byte) 18, (byte) 0,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect(speedX + ((onGround) ? -8 : 8),
								speedY - height + off + 3,
								(byte) 27, onGround, (byte) 17, (byte) 3,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {
							game.addEffect(speedX + ((onGround) ? -6 : 6),
									speedY - height + off + 6,
									(byte) 27, onGround, (byte) 16, (byte) 6,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles,
									depth);
							game.addEffect(speedX + ((onGround) ? -6 : 6),
									speedY - height + off - 6,
									(byte) 27, onGround, (byte) 16,
									(byte) -6, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							lastBurst = System.currentTimeMillis();
						}
					} else if (attackType == 1) {
						byte off = 2;
						game.addEffect((speedX - 3), speedY - height
								+ off, (byte) 27, onGround, (onGround) ? 3
								: -3, (byte) -17, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX, speedY - height + off,
								(byte) 27, onGround, (byte) 0, (byte) -18,
								(byte) 8, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect((speedX + 3), speedY - height
								+ off, (byte) 27, onGround, (onGround) ? -3
								: 3, (byte) -17, (byte) 8, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {
							game.addEffect((speedX + 6),
									speedY - height + off + 2,
									(byte) 27, onGround, (onGround) ? -6 : 6,
									(byte) -16, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							game.addEffect((speedX - 6),
									speedY - height + off + 2,
									(byte) 27, onGround, (onGround) ? 6 : -6,
									(byte) -16, (byte) 8, (byte) 8, (byte) 0,
									(byte) 0, (byte) 0, game.projectiles,
									depth);
							lastBurst = System.currentTimeMillis();
						}
					} else if (attackType == 2) {
						byte off = 2;
						// attackType 2 spawns below the feet at speedY + 2 instead of relative to
						// the top of the body.
						game.addEffect((speedX - 3), speedY + off,
								(byte) 27, onGround, (onGround) ? 3 : -3,
								(byte) 17, (byte) 8, (byte) 8, (byte) 0,
								(byte) 0, (byte) 0, game.projectiles,
								depth);
						game.addEffect(speedX, speedY + off, (byte) 27,
								onGround, (byte) 0, (byte) 18, (byte) 8,
								(byte) 8, (byte) 0, (byte) 0, (byte) 0,
								game.projectiles, depth);
						game.addEffect((speedX + 3), speedY + off,
								(byte) 27, onGround, (onGround) ? -3 : 3,
								(byte) 17, (byte) 8, (byte) 8, (byte) 0,
								(byte) 0, (byte) 0, game.projectiles,
								depth);
						if (System.currentTimeMillis() - lastBurst >= 1000) {
							game.addEffect((speedX + 6),
									speedY + off - 2, (byte) 27,
									onGround, (onGround) ? -6 : 6, (byte) 16,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles,
									depth);
							game.addEffect((speedX - 6),
									speedY + off - 2, (byte) 27,
									onGround, (onGround) ? 6 : -6, (byte) 16,
									(byte) 8, (byte) 8, (byte) 0, (byte) 0,
									(byte) 0, game.projectiles,
									depth);
							lastBurst = System.currentTimeMillis();
						}
					}
				}
				break;
			// Slot 4 fires pairs of type-33 effects spaced about 10 px apart along the shot line,
			// with no burst timer.
			case 4:
				depth = 12;
				if (action == 0 || action == 24) {
					if (weaponType == 0) {
						byte off = 16;
						game.addEffect(speedX
								+ ((onGround) ? -15 : 15), speedY
								- height + off, (byte) 33, onGround, (byte) 10,
								(byte) 0, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
						game.addEffect(speedX
								+ ((onGround) ? -23 : 23), speedY
								- height + off, (byte) 33, onGround, (byte) 10,
								(byte) 0, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
					} else if (weaponType == 2) {
						byte off = 5;
						game.addEffect(
								speedX + ((onGround) ? -3 : 3), speedY
										- height + off, (byte) 33, onGround,
								(byte) 0, (byte) -10, (byte) 10, (byte) 15,
								(byte) 0, (byte) 2, (byte) 0, game.projectiles,
								depth);
						game.addEffect(
								speedX + ((onGround) ? -3 : 3), speedY
										- height + off - 10, (byte) 33,
								onGround, (byte) 0, (byte) -10, (byte) 10,
								(byte) 15, (byte) 0, (byte) 2, (byte) 0,
								game.projectiles, depth);

					}
				} else if (action == 1) {
					if (weaponLevel == 0) {
						short offX = 16;
						byte off = 16;
						game.addEffect(speedX
								+ ((onGround) ? -offX : offX), speedY
								- height + off, (byte) 33, onGround, (byte) 11,
								(byte) 0, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
						game.addEffect(speedX
								+ ((onGround) ? -(offX + 10) : (offX + 10)),
								speedY - height + off, (byte) 33,
								onGround, (byte) 11, (byte) 0, (byte) 10,
								(byte) 15, (byte) 0, (byte) 2, (byte) 0,
								game.projectiles, depth);
					} else if (weaponLevel == 1) {
						short offX = 7;
						byte off = 9;
						game.addEffect(speedX
								+ ((onGround) ? -offX : offX), speedY
								- height + off, (byte) 33, onGround, (byte) 11,
								(byte) -8, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
						game.addEffect(speedX
								+ ((onGround) ? -(offX + 10) : (offX + 10)),
								speedY - height + off - 10,
								(byte) 33, onGround, (byte) 11, (byte) -8,
								(byte) 10, (byte) 15, (byte) 0, (byte) 2,
								(byte) 0, game.projectiles, depth);

					} else if (weaponLevel == 2) {
						short offX = 11;
						byte off = 1;
						game.addEffect(speedX
								+ ((onGround) ? -offX : offX), speedY
								+ off, (byte) 33, onGround, (byte) 10,
								(byte) 8, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
						game.addEffect(speedX
								+ ((onGround) ? -(offX + 10) : (offX + 10)),
								speedY + off + 9,
								(byte) 33, onGround, (byte) 10, (byte) 9,
								(byte) 10, (byte) 15, (byte) 0, (byte) 2,
								(byte) 0, game.projectiles, depth);

					}
				} else if (action == 4 || action == 5) {
					if (attackType == 0) {
						byte off = 12;
						game.addEffect(speedX
								+ ((onGround) ? -10 : 10), speedY
								- height + off, (byte) 33, onGround, (byte) 10,
								(byte) 0, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
						game.addEffect(speedX
								+ ((onGround) ? -20 : 20), speedY
								- height + off, (byte) 33, onGround, (byte) 10,
								(byte) 0, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
					} else if (attackType == 1) {
						game.addEffect(speedX, speedY - height + 6,
								(byte) 33, onGround, (byte) 0, (byte) -10,
								(byte) 10, (byte) 15, (byte) 0, (byte) 2,
								(byte) 0, game.projectiles, depth);
						game.addEffect(speedX, speedY - height + 6
								- 10, (byte) 33, onGround, (byte) 0,
								(byte) -10, (byte) 10, (byte) 15, (byte) 0,
								(byte) 2, (byte) 0, game.projectiles, depth);
					} else if (attackType == 2) {
						game.addEffect(speedX, speedY + 18,
								(byte) 33, onGround, (byte) 0, (byte) 10,
								(byte) 10, (byte) 15, (byte) 0, (byte) 2,
								(byte) 0, game.projectiles, depth);
						game.addEffect(speedX, speedY + 18 - 10,
								(byte) 33, onGround, (byte) 0, (byte) 10,
								(byte) 10, (byte) 15, (byte) 0, (byte) 2,
								(byte) 0, game.projectiles, depth);
					}
				}
				break;
			}
			// Updated whatever was fired, so even slot 1 or a non-firing action restarts the 200
			// ms wait.
			lastTick = System.currentTimeMillis();
		}
	}

	/**
	 * Translates a key code into a key-state index plus pose and weapon changes. Each case accepts
	 * two codes. All input is ignored during actions 32 to 36, so keys pressed then are never
	 * recorded.
	 */
	public void onKey(int code) {
		if (action == 32 || action == 33 || action == 34 || action == 35
				|| action == 36) {
			return;
		}
		switch (code) {
		case -5:
		case 53:
			// Key index 4 starts a rise from actions 0 and 1, lifting the player 8 px right away.
			press(4);
			if (action == 0 || action == 1) {
				setAction(4, 17);
				speedY -= 8;
			}
			break;
		case -4:
		case 54:
			press(1);
			// Facing stays fixed in actions 24, 29, 28, 14, 37 and 30. The key state is still
			// recorded.
			if (action != 24 && action != 29 && action != 28 && action != 14
					&& action != 37 && action != 30) {
				onGround = false;
			}
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		case -3:
		case 52:
			press(0);
			if (action != 24 && action != 29 && action != 28 && action != 14
					&& action != 37 && action != 30) {
				onGround = true;
			}
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		case -2:
		case 56:
			// attackType becomes 2 whatever the action, but action 24 only starts from action 0.
			press(3);
			if (action == 0) {
				setAction(24, 11);
			}
			attackType = 2;
			break;
		case -1:
		case 50:
			// weaponType only changes in action 0. attackType becomes 1 in any allowed action.
			press(2);
			if (action == 0) {
				weaponType = 2;
			}
			attackType = 1;
			break;
		case 35:
			// The skip flag is true here, so manual switching also sets switched.
			if (hasSwitch) {
				switchSlot(true, true);
			}
			break;
		case 42:
			if (hasSwitch) {
				switchSlot(false, true);
			}
			break;
		case 48:
			press(7);
			break;
		case 49:
			// Besides recording the key, sets weaponLevel 1 and attackType 3, faces the player and
			// starts walking from action 0. Keys 55 and 57 do the same with level 2 and type 4,
			// but record no key index.
			press(5);
			weaponLevel = 1;
			attackType = 3;
			onGround = true;
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		case 51:
			press(6);
			weaponLevel = 1;
			attackType = 3;
			onGround = false;
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		case 55:
			weaponLevel = 2;
			attackType = 4;
			onGround = true;
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		case 57:
			weaponLevel = 2;
			attackType = 4;
			onGround = false;
			if (action == 0) {
				setAction(1, 13);
			}
			break;
		}
	}

	/**
	 * idx must be 0 to 7. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void press(int idx) {
		keyState[idx] = 1;
	}

	public void release(int idx) {
		keyState[idx] = 0;
	}

	/**
	 * Returns 1 while the key is held and 0 otherwise. Callers compare against 1.
	 */
	public short isPressed(int idx) {
		return (short) keyState[idx];
	}

	/**
	 * Static, so it clears input for every instance.
	 */
	public static void clearKeys() {
		for (int i = 0; i < keyState.length; i++) {
			keyState[i] = 0;
		}
	}

	/**
	 * Clears the key's index. Then, for any code, including ones with no key index, it resets all
	 * three weapon fields to 0 and drops action 1 back to action 0. Releasing one key while
	 * another is held therefore ends walking and the weapon pose.
	 */
	public void onKeyReleased(int code) {
		switch (code) {
		case -5:
		case 53:
			release(4);
			break;
		case -4:
		case 54:
			release(1);
			break;
		case -1:
		case 50:
			release(2);
			break;
		case -3:
		case 52:
			release(0);
			break;
		case -2:
		case 56:
			release(3);
			break;
		case 48:
			release(7);
			break;
		case 49:
			release(5);
			break;
		case 51:
			release(6);
			break;
		}
		weaponLevel = 0;
		attackType = weaponType = 0;
		switch (action) {
		case 1:
			setAction(0, 10);
			break;
		}
	}

	/**
	 * Copies the five-value frame record into the sprite fields. If the lookup throws, every field
	 * keeps its previous value.
	 */
	public void loadFrame() {
		try {
			short[] array = GameGraphics.getFrame(spriteId, sequence,
					animType);
			state = array[0];
			animTick = array[1];
			width = array[2];
			height = array[3];
			hitPoints = (short) -array[4];
			// Facing picks the source. With onGround true all three take state. Otherwise they
			// derive from the negated fifth value. Example: value 12 with width 20 gives hitPoints
			// -12 and hitBox -2, 8 and -12.
			hitBox[0] = (short) ((onGround) ? state : hitPoints + width / 2);
			hitBox[1] = (short) ((onGround) ? state : hitPoints + width);
			hitBox[2] = (onGround) ? state : hitPoints;
		} catch (Exception e) {
			System.out.println("11 " + spriteId + "  22  " + sequence + "  "
					+ animType);
		}
	}

	/**
	 * Draws the overlay part from sprite set 41 at the draw position, shifted by a per-sequence
	 * offset and mirrored opposite to the body. The part row comes from slot and sequence, and
	 * drawIndex steps through it.
	 */
	public void drawEffect() {
		int dx = 0;
		int dy = 0;
		int fx = 0;
		// Only sequences 10 to 15 set an offset. Any other sequence draws at the draw position
		// itself.
		switch (sequence) {
		case 10:
			dx = (onGround) ? -22 : 22;
			dy = (slot == 4) ? -20 : -23;
			break;
		case 11:
			dx = (onGround) ? -23 : 23;
			dy = (slot == 2) ? -4 : -3;
			break;
		case 12:
			dx = (onGround) ? -5 : 5;
			dy = -45;
			break;
		case 13:
			dx = (onGround) ? -22 : 22;
			dy = -23;
			break;
		case 14:
			dx = (onGround) ? ((slot == 2) ? -15 : -14)
					: ((slot == 2) ? 15 : 13);
			dy = -37;
			break;
		case 15:
			dx = (onGround) ? ((slot == 2) ? -13 : -12)
					: ((slot == 2) ? 13 : 12);
			dy = (onGround) ? ((slot == 2) ? -8 : -6)
					: ((slot == 2) ? -9 : -7);
			break;
		}

		// Slots 0 and 3 pick rows 0 to 3 by sequence, and slot 2 always uses row 8. Other slots
		// keep row 0.
		switch (slot) {
		case 0:
		case 3:
			if (sequence == 10 || sequence == 11 || sequence == 13) {
				fx = 0;
			} else if (sequence == 14) {
				fx = 1;
			} else if (sequence == 15) {
				fx = 2;
			} else if (sequence == 12) {
				fx = 3;
			}
			break;
		case 2:
			fx = 8;
			break;
		default:
			break;
		}

		// The wrap happens before drawing, so a shorter row after a slot or sequence change cannot
		// be indexed past its end.
		if (drawIndex >= Resources.frameTable[41][fx].length)
			drawIndex = 0;
		try {
			GameGraphics.drawParts(41, fx, prevX + dx,
					prevY + dy,
					drawIndex, !onGround,
					Resources.delays[5]);
		} catch (Exception e) {
			System.out.println(fx + "  wwww  " + drawIndex);
		}

		// While Controller.action is 11 the overlay holds its frame.
		if (Controller.action != 11)
			drawIndex++;
	}

	/**
	 * Draws the body at prevX and prevY. Actions 32 to 34 use sprite set 42, mirrored. Otherwise
	 * the normal sprite is drawn, plus the overlay for sequences 10 to 15. While dying, the sprite
	 * only appears on even timer values.
	 */
	public void render() {
		if (!dying) {
			if (action == 32 || action == 33 || action == 34) {
				GameGraphics
						.drawParts(42, sequence, prevX, prevY,
								animType, !onGround,
								Resources.delays[3] + 1);
			} else {
				// In rank 0, while cameraX is at most 345, an extra fixed part is drawn from set
				// 42 row 2 at 308, 244.
				if (game.view.cameraX <= 345 && game.gameRank == 0) {
					GameGraphics.drawParts(42, 2, (short) (344 - 28 - 8),
							(short) (388 - 32 - 112), (byte) 0, true,
							Resources.delays[3] + 1);
				}
				try {
					if (action != 38) {
						GameGraphics
								.drawParts(
										spriteId,
										sequence,
										prevX,
										prevY,
										animType,
										onGround,
										Resources.delays[3] + 1);
					}
				} catch (Exception e) {
					System.out.println("actionId  " + sequence
							+ "   frameIndex " + animType);
				}
				// Slot 4 never draws an overlay.
				if (sequence >= 10 && sequence <= 15 && slot != 4) {
					drawEffect();
				}
			}
		} else {
			if (timer > 0) {
				// blink while respawning
				if (timer % 2 == 0) {
					if (action == 32 || action == 33 || action == 34) {
						GameGraphics
								.drawParts(42, sequence, prevX, prevY,
										animType, !onGround,
										Resources.delays[3]
												+ 1);
					} else {
						GameGraphics.drawParts(spriteId, sequence, prevX, prevY,
								animType, onGround, Resources.delays[3]
										+ 1);
					}
					if (sequence >= 10 && sequence <= 15 && slot != 4) {
						drawEffect();
					}
				}
				if (Controller.action != 11) {
					timer--;
				}
			} else {
				// The render that clears dying draws nothing.
				dying = false;
			}
		}
	}

	/**
	 * Steps index through frameTable[spriteId][sequence] and writes the entry to animType. At the
	 * end of the sequence it handles death or respawn for actions 30 and 38, then per-action
	 * hooks, then the switch to actionId unless that is -1, then Enemy.skipped. It is called at
	 * the end of each action branch in update.
	 */
	public void advanceFrame(int actionId, int id) {
		// Only indexes strictly past the row are reset here. An index equal to the length is
		// handled as the end of the sequence below.
		if (index > Resources.frameTable[spriteId][sequence].length) {
			index = 0;
			animType = 0;
		}
		if (animType > Resources.frameTable[spriteId][sequence].length) {
			animType = 0;
		}
		// A pending completion skips frame stepping entirely and returns before index is
		// incremented.
		if (completed != 0) {
			completed = 0;
			index = 0;
			animType = 0;
			if (actionId != -1) {
				setAction(actionId, id);
			}
			return;
		}
		// At the end, index wraps to 0 and animType takes the first entry. index is then
		// incremented at the bottom, so the next call reads entry 1.
		if (index >= Resources.frameTable[spriteId][sequence].length) {
			index = 0;
			animType = Resources.frameTable[spriteId][sequence][index];
			if (action == 30 || action == 38) {
				// With lives at 0 or below, the sprite holds the last frame instead of respawning.
				// start() sets lives to 1, and each entry into action 14 takes one off.
				if (lives <= 0) {
					animType = (byte) (Resources.frameTable[spriteId][sequence].length - 1);
					visible = true;
					game.paused = false;
					Controller.frozen = false;
					Controller.action = 10;
				} else {
					// Respawning in a non-zero slot clears that slot's flag and moves forward to
					// the next flagged slot, or to 0. The switched flag stays unchanged.
					if (slot != 0) {
						flags[slot] = 0;
						switchSlot(true, false);
					}
					layer = 3;
					if (fell || action == 38) {
						// search above and to both sides for a free spot inside the view to respawn on
						search: for (int i = 0; i <= 10; i++) {
							for (int j = 0; j <= 12; j++) {
								if (!game.view.isWalkable( speedX +
										j * 16, speedY - i * 16)
										&& speedY - i * 16 < game.view.cameraY
												+ 188 && speedX + j * 16 > game.view.cameraX
										&& speedX + j * 16 < game.view.cameraX
												+ 176) {
									speedX = (short) (speedX + j * 16 + 6);
									speedY -= (i + 3) * 16;
									break search;
								}
								if (!game.view.isWalkable( speedX -
										j * 16, speedY - i * 16)
										&& speedY - i * 16 < game.view.cameraY
												+ 188 && speedX - j * 16 > game.view.cameraX
										&& speedX - j * 16 < game.view.cameraX
												+ 176) {
									speedX = (short) (speedX - j * 16 - 6);
									speedY -= (i + 3) * 16;
									break search;
								}
								// Rank 3 also accepts a platform. A 10-wide probe must overlap the
								// platform box narrowed by 30, sit above its posY - 6, and lie
								// inside the view.
								if (game.gameRank == 3) {
									for (int k = 0; k < game.platforms.length; k++) {
										if (GameGraphics.overlaps(speedX + j
												* 16, speedY - i * 16
												- (height / 2), 10, height,
												game.platforms[k].posX,
												game.platforms[k].posY
														- (game.platforms[k].height / 2),
												game.platforms[k].width - 30,
												game.platforms[k].height)
												&& speedY - i * 16
														- (height / 2) < game.platforms[k].posY - 6
												&& speedX + j * 16 > game.view.cameraX
												&& speedX + j * 16 < game.view.cameraX
														+ 176) {
											speedX += j * 16;
											speedY -= (i + 3) * 16;
											break search;
										} else if (GameGraphics.overlaps(speedX
												- j * 16, speedY - i * 16
												- (height / 2), 10, height,
												game.platforms[k].posX,
												game.platforms[k].posY
														- (game.platforms[k].height / 2),
												game.platforms[k].width - 30,
												game.platforms[k].height)
												&& speedY - i * 16
														- (height / 2) < game.platforms[k].posY - 6
												&& speedX - j * 16 > game.view.cameraX
												&& speedX - j * 16 < game.view.cameraX
														+ 176) {
											speedX -= j * 16;
											speedY -= (i + 3) * 16;
											break search;
										}
									}
								}
							}
						}
					} else {
						// A player who did not fall is lifted 60 px, but no higher than cameraY +
						// 10.
						speedY = (short) Math.max(game.view.cameraY + 10,
								speedY - 60);
					}
					// Nudges 5 px toward positive x when onGround is true, or toward negative x
					// otherwise, clamped 10 px inside the view.
					speedX = (short) ((onGround) ? Math.min(speedX + 5,
							game.view.cameraX + game.view.viewWidth - 10)
							: Math.max(speedX - 5, game.view.cameraX + 10));
					// These fields drive the blinking in render, restart the fall in action 5 from
					// the first table entry, and clear the long-fall latch.
					dying = true;
					timer = 20;
					setAction(5, 17);
					climb = 0;
					ready = false;
					speedIndex = 0;
				}
			}
			// Runs when the sequence of the current action ends, before the switch to actionId.
			// After a rise (action 4 or 35), speedIndex is set to 7 so the following fall starts
			// at the last table entry.
			if (action == 4 || action == 35) {
				speedIndex = (byte) speeds.length;
			} else if (action == 5) {
			} else if (action == 34) {
				// The end of action 34 swaps the sprite set back to 0 and raises the player 15 px
				// before action 35.
				spriteId = 0;
				speedY -= 15;
			} else if (action == 31) {
				if (game.gameRank == 3) {
					onGround = true;
				} else {
					onGround = false;
				}
			}
			if (actionId != -1) {
				setAction(actionId, id);
			}
			// A set Enemy.skipped diverts the next action. A rise or descent becomes 28 by setting
			// action directly, which keeps the frame counters. Other actions go to 31 with a
			// reset. In 37, 30 and 14 the flag stays set.
			if (Enemy.skipped) {
				if (action == 5 || action == 4) {
					if (action != 37 && action != 30 && action != 14) {
						action = 28;
						Enemy.skipped = false;
					}
				} else if (action != 37 && action != 30 && action != 14) {
					setAction(31, 0);
					Enemy.skipped = false;
				}

			}
		} else {
			// Mid-sequence: animType takes the current entry, and index then moves on.
			animType = Resources.frameTable[spriteId][sequence][index];
		}
		index++;
	}

	/**
	 * Moves slot to the nearest slot whose flag is 1, forward when dir is true. Going forward with
	 * no match sets slot 0. Going back with no match wraps to the highest flagged slot, and with
	 * no flags at all slot stays unchanged. Example: flags 0, 1, 0, 1, 0 from slot 1 goes to 3
	 * forward. From 0 going back it goes to 3.
	 */
	public void switchSlot(boolean dir, boolean skip) {
		byte pos = 1;
		if (skip) {
			switched = true;
		}
		if (dir) {
			while (slot + pos < flags.length) {
				if (flags[slot + pos] == 1) {
					slot += pos;
					game.showMsgA = true;
					return;
				}
				pos++;
			}
			slot = 0;
			game.showMsgA = true;
		} else {
			while (slot - pos >= 0) {
				if (flags[slot - pos] == 1) {
					slot -= pos;
					game.showMsgB = true;
					return;
				}
				pos++;
			}
			for (byte i = (byte) (flags.length - 1); i >= 0; i--) {
				if (flags[i] == 1) {
					slot = i;
					game.showMsgB = true;
					return;
				}
			}
		}
	}

}
