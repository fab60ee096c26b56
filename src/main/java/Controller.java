import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and loop, built once by GameMidlet.startApp. action is the game state: 0
 * playing, 9 playing rank 3, 10 game over, 11 paused, 14 stage clear, 21 the ending. state keeps
 * what carries from one rank to the next, in the layout of GameScreen.saveState.
 */
public class Controller extends Canvas implements Runnable {
	public static final int FRAME_MILLIS = 60;
	/** Bombs that a new game starts with. */
	public static final byte NEW_GAME_BOMBS = 3;
	/** Frames the stage-clear screen stays up. */
	public static final int CLEAR_FRAMES = 40;

	public static int action;
	public static int screen;
	public static boolean ready;
	public static boolean levelOver;
	public static boolean frozen;
	public static boolean pauseFlag;
	public static boolean inputLocked;
	public static int tickCount;
	public static boolean musicOn;
	private static Thread loop;

	public GameScreen game;
	public byte[] state = new byte[9];
	public int coins;
	public int coinGoal = 30;
	/** A new game starts at the next level start. */
	public boolean loadPending = true;
	private int screenTicks;

	public Controller(GameMidlet midlet) {
		setFullScreenMode(true);
		game = new GameScreen(this);
	}

	protected void showNotify() {
		// the loop starts once GameMidlet.canvas is set, since loading repaints through it
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void hideNotify() {
		pauseFlag = true;
	}

	public void run() {
		GameGraphics.loadMapData("/res/parts.bin");
		TileMap.allocImages();
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			step();
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(rest, 5));
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: the next level start, or an update in play; then the frame is drawn. */
	void step() {
		if (!ready) {
			startLevel();
		} else {
			tick();
		}
		repaint();
		serviceRepaints();
	}

	private void startLevel() {
		game.clearAll();
		if (GameGraphics.partFramesB != null) {
			GameGraphics.releaseSprites(false);
		}
		if (loadPending) {
			game.bombCount = NEW_GAME_BOMBS;
		}
		game.startLevel();
		loadPending = false;
		setStateFlag(game.gameRank == 3);
		ready = true;
	}

	private void tick() {
		tickCount++;
		if (pauseFlag) {
			pauseFlag = false;
			if (action == 0 || action == 9) {
				action = 11;
			}
		}
		if (action == 0 || action == 9) {
			game.update();
		} else if (action == 14 && ++screenTicks >= CLEAR_FRAMES) {
			screenTicks = 0;
			coins = 0;
			advance();
		}
	}

	/** Saves the player's state and lets the loop start the next rank; past rank 4 the game is won. */
	public void advance() {
		game.saveState(false);
		if (state[7] >= 4) {
			action = 21;
			return;
		}
		state[7]++;
		inputLocked = true;
		ready = false;
	}

	public void resetTimers(boolean keepCoins) {
		tickCount = 0;
		if (!keepCoins) {
			coins = 0;
		}
	}

	public void setStateFlag(boolean rank3) {
		action = rank3 ? 9 : 0;
	}

	public void onEvent(byte event) {
		// 98: no life left, so the next level start is a new game
		if (event == 98) {
			loadPending = true;
		}
	}

	/** Ends the loop after its current frame; with wait, returns once that frame is done. */
	public static void stopGame(boolean wait) {
		Thread running = loop;
		loop = null;
		if (wait && running != null && running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -7) {
			GameMidlet.quit();
			return;
		}
		if (inputLocked || !ready) {
			return;
		}
		switch (action) {
		case 10:
		case 21:
			loadPending = true;
			ready = false;
			return;
		case 11:
			setStateFlag(game.gameRank == 3);
			return;
		case 14:
			return;
		}
		if (keyCode == -6) {
			pauseFlag = true;
		} else {
			game.onKey(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (!inputLocked && ready) {
			game.onKeyReleased(keyCode);
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (!ready) {
			return;
		}
		game.render(g, true);
		// the recorded slots are drawn lowest layer first, in recording order within a layer
		int[] order = GameGraphics.slotHistory;
		short[] layer = GameGraphics.slotLayer;
		for (int i = 1; i < GameGraphics.slotCount; i++) {
			int slot = order[i];
			int j = i - 1;
			for (; j >= 0 && layer[order[j]] > layer[slot]; j--) {
				order[j + 1] = order[j];
			}
			order[j + 1] = slot;
		}
		for (int i = 0; i < GameGraphics.slotCount; i++) {
			GameGraphics.drawSlot(g, order[i]);
		}
		GameGraphics.slotCount = 0;
		GameGraphics.slotIndex = 0;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getWidth(), getHeight());
		String text = action == 10 ? "GAME OVER" : action == 11 ? "PAUSED" : action == 14 ? "STAGE CLEAR  " + coins : action == 21 ? "THE END" : null;
		if (text != null) {
			GameGraphics.drawText(g, text, getWidth() / 2, 30, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		}
	}
}
