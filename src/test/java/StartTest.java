/*
 * Tests movement and shooting by calling the canvas key handlers as the host would. The first test
 * runs the game's own loop and waits in real time; the rest step frames with the loop stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start, move, jump, crouch, aim and shoot, through the keys the host delivers. */
public class StartTest {
	Player2 p;

	@Test
	public void startsOnRankZeroAndTheIntroLandsThePlayer() throws Exception {
		GameRun.liveNewGame();
		p = GameRun.player;
		// Wall time is used here, since the loop runs on its own thread.
		assertTrue(GameRun.waitFor(() -> Controller.ready && p.action == 0, 15000));
		Thread.sleep(300);
		assertEquals(0, GameRun.screen.gameRank);
		// the ship met its wall, and the player jumped out onto the ground beyond it
		assertEquals(0, p.spriteId);
		// y 244 is the ground of rank 0.
		assertEquals(244, p.speedY);
		assertFalse(GameRun.screen.view.isWalkable(p.speedX, p.speedY));
		assertTrue(p.speedX > 352);
		assertEquals(295, GameRun.screen.scrollX);
	}

	@Test
	public void rightMovesThePlayerAndTheCamera() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		int x = p.speedX;
		int camera = TileMap.cameraX;
		GameRun.press(-4);
		GameRun.frames(20);
		GameRun.release(-4);
		// Twenty frames of right must cover at least 60.
		assertTrue(p.speedX >= x + 60);
		assertTrue(TileMap.cameraX > camera);
	}

	@Test
	public void theWallStopsThePlayer() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		GameRun.press(-3);
		GameRun.frames(20);
		GameRun.release(-3);
		// the wall's right edge is x 351; the view would have allowed x 305
		assertTrue(p.speedX > 351 && p.speedX < 370);
	}

	@Test
	public void aJumpLeavesTheGroundAndLands() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		GameRun.press(-5);
		GameRun.release(-5);
		GameRun.frames(4);
		// Within four frames the jump is more than 30 up.
		assertTrue(p.speedY < 244 - 30);
		assertTrue(GameRun.until(() -> p.action == 0, 40));
		assertEquals(244, p.speedY);
	}

	@Test
	public void downCrouchesAndUpAims() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		// -2 crouches into action 24, and letting go stands the player again.
		GameRun.press(-2);
		GameRun.frames(1);
		assertEquals(24, p.action);
		GameRun.release(-2);
		GameRun.frames(1);
		assertEquals(0, p.action);
		GameRun.press(-1);
		GameRun.fireNow();
		GameRun.frames(1);
		int[] shot = (int[]) GameScreen.projectiles.lastElement();
		// Aiming up gives the shot a y speed of -17.
		assertEquals(-17, shot[5]);
		GameRun.release(-1);
	}

	@Test
	public void shotsFlyAndLeaveTheScreen() throws Exception {
		GameRun.rank(0);
		GameRun.fireNow();
		GameRun.frames(1);
		assertEquals(1, GameScreen.projectiles.size());
		int[] shot = (int[]) GameScreen.projectiles.firstElement();
		int x = shot[0];
		GameRun.holdFire();
		GameRun.frames(2);
		// Shots move 17 per frame, so two frames move 34.
		assertEquals(x + 2 * 17, shot[0]);
		GameRun.frames(10);
		assertEquals(0, GameScreen.projectiles.size());
	}

	@Test
	public void aFrameStillDrawsWhenAMirroredPieceIsNotLoaded() throws Exception {
		GameRun.rank(1);
		// An off-screen 176 by 208 image to draw into.
		Graphics g = Image.createImage(176, 208).getGraphics();
		GameRun.screen.render(g, true);
		for (int i = 0; i < GameGraphics.slotCount; i++) {
			if (GameGraphics.slotKind[i] == 6 && GameGraphics.slotMode[i] == 1) {
				// Unloads the pieces of the mirrored part slots (kind 6, mode 1) that this render
				// recorded.
				TileMap.tileImages[GameGraphics.slotType[i]] = null;
			}
		}
		GameGraphics.slotCount = 0;
		GameGraphics.slotIndex = 0;
		GameRun.game.paint(g);
		// paint must still reach its end, where slotCount returns to 0.
		assertEquals(0, GameGraphics.slotCount);
	}
}
