/*
 * Walks rank 0 to its first pickup threshold with the enemies removed. It then checks the pickup's
 * entries as it floats, falls and is collected, and how the # and * keys step through owned slots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pickups float in at each threshold, fall when shot and give their slot; # and * switch slots. */
public class PickupTest {
	Player2 p;

	/** Walks right on rank 0 until its threshold (x 816) spawns the pickup. */
	void walkToThreshold() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		GameRun.screen.enemies = new Enemy[0];
		GameRun.press(-4);
		assertTrue(GameRun.until(() -> p.speedX > 816, 200));
		GameRun.release(-4);
		GameRun.frames(1);
	}

	@Test
	public void passingAThresholdSpawnsOnePickup() throws Exception {
		walkToThreshold();
		assertEquals(1, GameScreen.pickups.size());
		short[] pickup = (short[]) GameScreen.pickups.firstElement();
		assertEquals(ResID.spawnData[0][0][0], pickup[0]);
		// The pickup appears at cameraX + 176 - 5, with entry 4 at 0 until it is shot.
		assertEquals(TileMap.cameraX + 176 - 5, pickup[2]);
		assertEquals(0, pickup[4]);
		GameRun.frames(10);
		// spawnIndex moves on, so this threshold is passed.
		assertEquals(1, GameRun.screen.spawnIndex);
	}

	@Test
	public void aShotPickupFallsLandsAndGivesItsSlot() throws Exception {
		walkToThreshold();
		short[] pickup = (short[]) GameScreen.pickups.firstElement();
		// aim up and fire until a shot meets it as it floats over
		GameRun.press(-1);
		// Fires upward each frame, at most forty times, until a shot turns entry 4 to 1.
		for (int i = 0; i < 40 && pickup[4] == 0; i++) {
			GameRun.fireNow();
			GameRun.frames(1);
		}
		GameRun.release(-1);
		assertEquals(1, pickup[4]);
		// Entry 6 becomes 1 when the pickup lands, at y 232.
		assertTrue(GameRun.until(() -> pickup[6] == 1, 40));
		assertEquals(232, pickup[3]);
		GameRun.holdFire();
		GameRun.press(pickup[2] < p.speedX ? -3 : -4);
		assertTrue(GameRun.until(() -> GameScreen.pickups.isEmpty(), 40));
		GameRun.release(-3);
		GameRun.release(-4);
		assertEquals(2, p.slot);
		assertEquals(1, p.flags[2]);
		// Cleared so that the first projectile is the new slot's shot.
		GameScreen.projectiles.removeAllElements();
		GameRun.fireNow();
		GameRun.frames(1);
		int[] shot = (int[]) GameScreen.projectiles.firstElement();
		assertEquals(30, shot[2]);
		assertEquals(20, shot[11]);
	}

	@Test
	public void hashAndStarSwitchBetweenOwnedSlots() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		p.flags = new byte[] { 0, 1, 0, 1, 0 };
		p.slot = 1;
		GameRun.frames(1);
		// # steps forward through owned slots, wrapping past the last, and * steps back; slot 0 is
		// reached even though flags[0] is 0.
		GameRun.press(35);
		assertEquals(3, p.slot);
		assertTrue(p.switched);
		GameRun.press(35);
		assertEquals(0, p.slot);
		GameRun.press(42);
		assertEquals(3, p.slot);
		GameRun.press(42);
		assertEquals(1, p.slot);
		assertTrue(GameRun.screen.showMsgB);
	}
}
