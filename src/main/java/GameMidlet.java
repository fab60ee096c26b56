/*
 * MIDlet entry point: creates one Controller canvas on first start and shows it, clears held keys
 * on pause and stops the game on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	public static Controller canvas = null; // 视图(view)

	public GameMidlet()
	{
		instance = this; // 获取MIDlet对象信息
	}
	public void startApp()
	{
		// A resume reuses the existing canvas instead of building a new one.
		if (GameMidlet.canvas == null)
		{
			GameMidlet.canvas = new Controller(this);
		}
		Display.getDisplay(this).setCurrent(GameMidlet.canvas);
	}
	public void pauseApp()
	{
		Player2.clearKeys();
	}
	public void destroyApp(boolean unconditional)
	{
		Controller.stopGame(false);
	}
	/**
	 * 结束游戏
	 */
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
