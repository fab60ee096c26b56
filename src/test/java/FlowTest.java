/*
 * Follows the player's health and lives and the Controller action through hits, deaths, rank
 * changes and pausing, with the loop stopped. Shots are laid on the player with
 * GameScreen.addEffect, and rank ends are reached by setting action 29 past a level end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Damage, death and game over; the walk from rank to rank; pause and resume. */
public class FlowTest {
	Player2 p;

	/** An enemy shot at the player's chest. */
	void shotAtPlayer() {
		// Speed 0 keeps the shot on the player's chest until it hits.
		GameScreen.addEffect(p.speedX, p.speedY - 20, 37, true, 0, 0, 4, 4, 0, 0, 0, GameScreen.effects, 1);
	}

	@Test
	public void aHitTakesOneHealthAndTheLastStartsTheDeath() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		shotAtPlayer();
		GameRun.frames(1);
		// One hit leaves health 2, action 13 and blinking, and uses up the shot.
		assertEquals(2, p.layer);
		assertEquals(13, p.action);
		assertTrue(p.dying);
		assertEquals(0, GameScreen.effects.size());
		// while blinking, hits do nothing
		shotAtPlayer();
		GameRun.frames(1);
		assertEquals(2, p.layer);
		assertTrue(GameRun.until(() -> !p.dying, 40));
		// With one health left, the next hit starts the death, action 14.
		p.layer = 1;
		shotAtPlayer();
		GameRun.frames(1);
		assertEquals(0, p.layer);
		assertEquals(14, p.action);
	}

	@Test
	public void aDeathWithLivesLeftRespawnsWithOneLess() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		assertEquals(2, p.lives);
		p.layer = 1;
		shotAtPlayer();
		// The death plays out, then the respawn, action 5, costs a life and restores health 3.
		assertTrue(GameRun.until(() -> p.action == 5, 80));
		assertEquals(1, p.lives);
		assertEquals(3, p.layer);
		assertTrue(p.dying);
		assertTrue(GameRun.until(() -> p.action == 0, 40));
		assertEquals(0, Controller.action);
	}

	@Test
	public void withNoLifeLeftTheGameIsOverAndAKeyStartsANewGame() throws Exception {
		GameRun.rank(2);
		p = GameRun.player;
		p.lives = 1;
		p.layer = 1;
		shotAtPlayer();
		assertTrue(GameRun.until(() -> Controller.action == 10, 80));
		// Game over came through onEvent(98), so the next level start is a new game.
		assertTrue(GameRun.game.loadPending);
		GameRun.frames(5);
		assertEquals(10, Controller.action);
		// In action 10 any key sets loadPending and clears ready, so the next frame's startLevel
		// begins rank 0.
		GameRun.press(-4);
		GameRun.frames(1);
		assertEquals(0, GameRun.screen.gameRank);
		assertEquals(2, p.lives);
		assertEquals(3, p.layer);
		assertEquals(0, Controller.action);
		assertEquals(32, p.action);
	}

	@Test
	public void advanceCarriesSlotsLivesAndHealthToTheNextRank() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		p.flags[3] = 1;
		p.slot = 3;
		p.lives = 1;
		p.layer = 2;
		// advance saves the state and raises state[7]. The next frame's startLevel then loads rank
		// 1 with the slots, lives and health carried over.
		GameRun.game.advance();
		GameRun.frames(1);
		assertEquals(1, GameRun.screen.gameRank);
		assertEquals(1, p.flags[3]);
		assertEquals(1, p.lives);
		assertEquals(2, p.layer);
		assertEquals(1, GameRun.game.state[7]);
	}

	@Test
	public void theWalkOutPastTheLevelEndStartsTheNextRankOrTheStageClear() throws Exception {
		GameRun.rank(1);
		p = GameRun.player;
		p.setAction(29, 23);
		// levelEnds is read at twice the rank, so index 2 belongs to rank 1.
		p.speedX = (short) (ResID.levelEnds[2] * 16 + 26);
		assertTrue(GameRun.until(() -> GameRun.screen.gameRank == 2, 5));
		p.setAction(29, 23);
		p.speedX = (short) (ResID.levelEnds[4] * 16 + 26);
		// With coins at coinGoal, the rank 2 exit shows stage clear. After CLEAR_FRAMES, tick
		// zeroes coins and calls advance, and rank 3 plays as action 9.
		GameRun.game.coins = GameRun.game.coinGoal;
		GameRun.frames(3);
		assertEquals(14, Controller.action);
		assertTrue(GameRun.until(() -> GameRun.screen.gameRank == 3, Controller.CLEAR_FRAMES + 5));
		assertEquals(0, GameRun.game.coins);
		assertEquals(9, Controller.action);
	}

	@Test
	public void rankThreeIsLeftToTheLeft() throws Exception {
		GameRun.rank(3);
		p = GameRun.player;
		p.setAction(29, 23);
		p.onGround = true;
		p.speedX = -10;
		GameRun.frames(3);
		assertEquals(4, GameRun.screen.gameRank);
	}

	@Test
	public void aPlatformOnRankThreeCarriesThePlayer() throws Exception {
		GameRun.rank(3);
		p = GameRun.player;
		GameRun.screen.enemies = new Enemy[0];
		Mover rising = GameRun.screen.platforms[0];
		GameRun.press(-4);
		assertTrue(GameRun.until(() -> p.speedX >= 620, 60));
		GameRun.release(-4);
		assertTrue(GameRun.until(() -> p.speedY < 560, 300));
		GameRun.frames(5);
		// The player's feet rest on the platform's top edge.
		assertEquals(rising.posY - rising.height / 2, p.speedY);
		assertTrue(Math.abs(p.speedX - rising.posX) <= 33);
	}

	@Test
	public void pastRankFourTheEndingShows() throws Exception {
		GameRun.rank(4);
		p = GameRun.player;
		p.setAction(29, 23);
		p.speedX = (short) (ResID.levelEnds[8] * 16 + 26);
		// With state[7] at 4, advance sets action 21, and the rank stays 4 until a key is pressed.
		GameRun.frames(3);
		assertEquals(21, Controller.action);
		GameRun.frames(10);
		assertEquals(4, GameRun.screen.gameRank);
		GameRun.press(-5);
		GameRun.frames(1);
		assertEquals(0, GameRun.screen.gameRank);
		assertEquals(0, Controller.action);
	}

	@Test
	public void pauseStopsTheWorldAndAKeyResumesIt() throws Exception {
		GameRun.rank(0);
		p = GameRun.player;
		GameRun.press(-6);
		GameRun.frames(1);
		assertEquals(11, Controller.action);
		// In action 11, a key only resumes play through setStateFlag and is not passed on, so the
		// player stays put.
		GameRun.press(-4);
		int x = p.speedX;
		GameRun.frames(10);
		assertEquals(x, p.speedX);
		GameRun.frames(1);
		assertEquals(0, Controller.action);
		GameRun.press(-4);
		GameRun.frames(5);
		assertEquals(x + 20, p.speedX);
		// the phone hiding the game pauses it too, and pausing the MIDlet keeps the same game
		GameRun.game.hideNotify();
		GameRun.frames(1);
		assertEquals(11, Controller.action);
		// When the canvas is shown again, showNotify finds loop null, since stopGame cleared it,
		// and starts a new loop. tick updates the game only in actions 0 and 9, so the game stays
		// paused.
		MIDletBridge.getMIDletAccess().pauseApp();
		int ticks = Controller.tickCount;
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(GameRun.game, GameMidlet.canvas);
		// shown again, the canvas runs its loop on the same game, still paused
		assertTrue(GameRun.waitFor(() -> Controller.tickCount > ticks + 2, 5000));
		assertEquals(11, Controller.action);
		assertEquals(x + 20, p.speedX);
	}
}
