import javax.microedition.lcdui.Image;

/**
 * A row of count sprites of one type. Each item stands at positionCount distances along the lap
 * and shows at the one currentIndex picks; relDistance is how far ahead of the car that is, and
 * row the road line (0 to 49 below the horizon) it maps to. positions is an item's sideways place.
 * The sprites are frames of sheet, read from the type's table, or for type 5 four images.
 */
public class Board
{
	public int count;

	public int positionCount;

	public int slotPositions[][];

	public int positions[];

	public int slots[];

	public Image sheet;

	public Image images[];

	public short frames[][];

	/**
	 * Near views of traffic and rivals, seen from behind, from the left and from the right.
	 */
	public short poses[][];

	private int indices[];

	private int relDistances[];

	private int rows[];

	public Board(int count, short type)
	{
		this.count = count;
		positionCount = 1;
		slotPositions = new int[count][1];
		positions = new int[count];
		indices = new int[count];
		relDistances = new int[count];
		rows = new int[count];
		String path = "/images/data/image/objects/" + type;
		try
		{
			if (type == 5)
			{
				images = new Image[4];
				for (int i = 0; i < images.length; i++)
				{
					images[i] = Image.createImage(path + "-" + i + ".png");
				}
			} else if (type != 31)
			{
				// Rivals are drawn from the player's car sheet.
				sheet = Image.createImage(path + ".png");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		frames = RoadScene.instance.loadTable(path + ".bin");
		if (type == 9 || type > 10)
		{
			// Traffic and rivals.
			poses = RoadScene.instance.loadTable(path + "-poses.bin");
		}
		if (type == 7)
		{
			// How far the lower part of each two-part frame sits from the upper one.
			RoadScene.instance.offsets = RoadScene.instance.loadTable(path + "-offsets.bin");
		}
	}

	public final int distanceAt(int i, int k)
	{
		return slotPositions[i][k];
	}

	public final int currentIndex(int i)
	{
		return indices[i];
	}

	public final void setIndex(int i, int k)
	{
		indices[i] = k;
	}

	public final int relDistance(int i)
	{
		return relDistances[i];
	}

	public final void setRelDistance(int i, int distance)
	{
		relDistances[i] = distance;
	}

	public final int row(int i)
	{
		return rows[i];
	}

	public final void setRow(int i, int row)
	{
		rows[i] = row;
	}

	public final int lateralAt(int i)
	{
		return positions[i];
	}
}
