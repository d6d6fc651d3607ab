import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas with the drawing helpers RaceCanvas and RoadScene share.
 */
public abstract class BaseCanvas extends Canvas
{
	public BaseCanvas()
	{
		setFullScreenMode(true);
	}

	public final void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3)
	{
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
}
