/*
 * Checks Enemy.interact with the game's loop stopped by GameRun.rank and frames stepped by hand.
 * Enemies are placed beside the player with GameRun.place, and fireNow and holdFire fix when the
 * player fires, so each assertion follows a known number of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemies fight and die; soldiers enter, drops fall, bombs clear the screen, bosses end a rank. */
public class EnemyTest {
	Player2 p;

	@Test
	public void shotsWearAnEnemyDownAndKillIt() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		Enemy e = GameRun.place(GameRun.screen.enemies[0], p.speedX + 60, 244);
		int coins = GameRun.game.coins;
		GameRun.fireNow();
		GameRun.frames(1);
		GameRun.holdFire();
		// The first hit must bring health under 30 within ten frames, leaving exactly 20.
		assertTrue(GameRun.until(() -> e.layer < 30, 10));
		assertEquals(20, e.layer);
		// Fires every fifth frame, at most twenty times, until action 14. interact then plays the
		// death row, counts the kill, adds a coin and calls remove, which sets action 15 and hides
		// the enemy.
		for (int i = 0; i < 20 && e.action != 14; i++) {
			GameRun.fireNow();
			GameRun.frames(5);
		}
		assertEquals(14, e.action);
		assertTrue(GameRun.until(() -> !e.visible, 20));
		assertEquals(15, e.action);
		assertEquals(1, Enemy.killCount);
		assertEquals(coins + 1, GameRun.game.coins);
	}

	@Test
	public void anEnemyInViewFacesThePlayerAndShoots() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		GameRun.holdFire();
		Enemy e = GameRun.place(GameRun.screen.enemies[0], p.speedX + 80, 244);
		// A non-boss in view fires when shotDelay reaches 40, which falls inside these 60 frames.
		assertTrue(GameRun.until(() -> GameScreen.effects.size() > 0, 60));
		int[] shot = (int[]) GameScreen.effects.firstElement();
		assertTrue(e.flipped);
		assertEquals(37, shot[2]);
		assertEquals(-1, shot[3]);
		GameRun.frames(1);
		assertTrue(((int[]) GameScreen.effects.firstElement())[0] < shot[0] + 1);
	}

	@Test
	public void aSoldierEntersOnTheGroundInView() throws Exception {
		GameRun.rank(1);
		p = GameRun.player;
		GameRun.holdFire();
		GameRun.press(-4);
		assertTrue(GameRun.until(() -> p.speedX > 300, 100));
		GameRun.release(-4);
		Enemy soldier = GameRun.enemyOfType(31);
		// Case 31 of interact scans the soldier's column down from the camera top and sets it on
		// the first solid tile with open space above, which the asserts below check.
		assertTrue(GameRun.until(() -> soldier.visible && soldier.speedX > TileMap.cameraX && soldier.speedX < TileMap.cameraX + 176, 200));
		assertEquals(2, soldier.spriteId);
		assertFalse(GameRun.screen.view.isWalkable(soldier.speedX, soldier.speedY));
		assertTrue(GameRun.screen.view.isWalkable(soldier.speedX, soldier.speedY - 16));
		assertTrue(soldier.speedY > TileMap.cameraY && soldier.speedY < TileMap.cameraY + 188);
	}

	@Test
	public void aDropOnRankFourFallsAndBecomesAHazard() throws Exception {
		GameRun.rank(4);
		p = GameRun.player;
		GameRun.press(-4);
		assertTrue(GameRun.until(() -> p.speedX > 330, 100));
		GameRun.release(-4);
		Enemy drop = GameRun.enemyOfType(32);
		assertTrue(GameRun.until(() -> drop.action == 76 && drop.speedY < 100, 60));
		// one drop is taken at a time, each above a fire in the view
		for (Enemy e : GameRun.screen.enemies) {
			assertTrue(e.lifeTicks != 32 || !e.done || e.speedX > TileMap.cameraX);
		}
		int y = drop.speedY;
		GameRun.frames(2);
		// Case 76 adds 6 to y per frame, so two frames add 12.
		assertEquals(y + 12, drop.speedY);
		assertTrue(GameRun.until(() -> drop.speedY > 150, 20));
		int x = drop.speedX;
		// on the ground it leaves a burning hazard, and is free to fall again from the top
		assertTrue(GameRun.until(() -> drop.speedY < 40, 10));
		int[] hazard = hazardAt(x);
		assertEquals(3, hazard[3]);
		// interact rounds the landing y down to a multiple of 16, so 176 means the ground was met
		// with y from 176 to 191.
		assertEquals(176, hazard[1]);
	}

	static int[] hazardAt(int x) {
		for (Object o : GameScreen.hazards) {
			int[] hazard = (int[]) o;
			if (hazard[3] == 3 && Math.abs(hazard[0] - x) <= 5) {
				return hazard;
			}
		}
		return null;
	}

	@Test
	public void aBombKillsWhatIsOnScreenButNotTheBoss() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		assertEquals(3, GameRun.screen.bombCount);
		Enemy e = GameRun.place(GameRun.screen.enemies[0], p.speedX + 60, 244);
		Enemy boss = GameRun.place(GameRun.enemyOfType(17), p.speedX + 100, 244);
		Enemy away = GameRun.place(GameRun.screen.enemies[1], p.speedX + 400, 244);
		GameRun.press(48);
		GameRun.release(48);
		// The bomb acts during the key handling, with no frame stepped: the enemy has health 0 and
		// is dying, and one bomb is spent.
		assertEquals(14, e.action);
		assertEquals(0, e.layer);
		assertEquals(300, boss.layer);
		assertEquals(0, away.action);
		assertEquals(2, GameRun.screen.bombCount);
	}

	@Test
	public void theBossDeathSendsThePlayerOut() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		Enemy boss = GameRun.place(GameRun.enemyOfType(17), p.speedX + 60, 244);
		// Health 10 lets one volley finish the boss.
		boss.layer = 10;
		GameRun.fireNow();
		assertTrue(GameRun.until(() -> boss.action == 14, 10));
		GameScreen.addEffect(p.speedX + 100, p.speedY - 20, 37, true, 4, 0, 4, 4, 0, 0, 0, GameScreen.effects, 1);
		assertTrue(GameRun.until(() -> Enemy.bossDefeated, 20));
		assertTrue(Enemy.skipped);
		// The shot added while the boss died is cleared once bossDefeated is set.
		assertEquals(0, GameScreen.effects.size());
		assertTrue(GameRun.until(() -> p.action == 29, 20));
		int x = p.speedX;
		GameRun.frames(5);
		// The walk out moves 4 per frame, so five frames move 20.
		assertEquals(x + 20, p.speedX);
	}
}
