import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host, in this JVM, and drives the running game:
 * either its own loop, or frame by frame through Controller.step once the loop is stopped.
 */
public class GameRun {
	static Controller game;
	static GameScreen screen;
	static Player2 player;

	static Controller start() throws Exception {
		if (game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
			game = GameMidlet.canvas;
			screen = game.game;
			player = GameScreen.player;
		}
		return game;
	}

	/** Waits up to the given time, while the game's own loop runs, until the condition holds. */
	static boolean waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return condition.holds();
	}

	/** Stops the game's loop, so that the test steps the frames itself. */
	static void takeOver() throws Exception {
		start();
		waitFor(() -> Controller.ready, 10000);
		Controller.stopGame(true);
	}

	/** Starts a new game and lets the game's own loop run it. */
	static void liveNewGame() throws Exception {
		takeOver();
		game.loadPending = true;
		Controller.ready = false;
		game.showNotify();
	}

	/**
	 * Starts the given rank, with the new-game state, and steps past the rank 0 intro. Rank 0 is a
	 * new game.
	 */
	static void rank(int rank) throws Exception {
		takeOver();
		game.loadPending = rank == 0;
		screen.saveState(true);
		game.state[7] = (byte) rank;
		Controller.ready = false;
		frames(1);
		until(() -> player.action == 0, 100);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.step();
		}
	}

	/** Steps frames until the condition holds, at most max frames; true if it held. */
	static boolean until(Condition condition, int max) {
		for (int i = 0; i < max && !condition.holds(); i++) {
			game.step();
		}
		return condition.holds();
	}

	/** A key, as the host hands it to the shown canvas. */
	static void press(int key) {
		game.keyPressed(key);
	}

	static void release(int key) {
		game.keyReleased(key);
	}

	/** Lets the current slot fire on the next frame, as 200 ms passing would. */
	static void fireNow() {
		player.lastTick = 0;
	}

	/** Keeps the current slot from firing. */
	static void holdFire() {
		player.lastTick = Long.MAX_VALUE;
	}

	/** Puts the enemy in play at x, y, standing. */
	static Enemy place(Enemy e, int x, int y) {
		e.speedX = (short) x;
		e.speedY = (short) y;
		e.visible = true;
		e.setAction(0, 0);
		return e;
	}

	static Enemy enemyOfType(int type) {
		for (Enemy e : screen.enemies) {
			if (e.lifeTicks == type) {
				return e;
			}
		}
		return null;
	}

	interface Condition {
		boolean holds();
	}
}
