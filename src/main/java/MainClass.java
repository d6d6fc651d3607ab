import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start reads the saved profiles and options, then shows the one RaceCanvas
 * and starts its paint loop.
 */
public final class MainClass extends MIDlet
{
	public static MainClass midlet;

	/**
	 * Heights of the back.png backdrops of road types 1, 2 and 3 (road4, road2 and road3).
	 */
	public static final int backgroundHeights[] = { 50, 50, 50 };

	private RaceCanvas canvas;

	public MainClass()
	{
		midlet = this;
	}

	protected final void startApp()
	{
		if (canvas == null)
		{
			GameData.load();
			canvas = new RaceCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			canvas.running = false;
		}
	}
}
