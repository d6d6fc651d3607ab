import javax.microedition.lcdui.Graphics;

/**
 * A row of traffic. Each item stands at one distance along the lap, in the lane its state names
 * (negative for oncoming traffic), and goes at a speed in hundredths per frame at 20 fps.
 */
public final class ObstacleRow extends Board
{
	private int states[];

	private int speeds[];

	private int bounce[];

	public ObstacleRow(int count, short type)
	{
		super(count, type);
		states = new int[count];
		speeds = new int[count];
		bounce = new int[count];
	}

	public final int state(int j)
	{
		return states[j];
	}

	public final void setState(int j, int state)
	{
		states[j] = state;
	}

	public final void setSpeed(int j, int speed)
	{
		speeds[j] = speed;
	}

	/**
	 * Whole units, truncated like Track.speedOf.
	 */
	public final int speedOf(int j)
	{
		return speeds[j] / 100;
	}

	/**
	 * Runs every painted frame, in the pause menu too: items rock by one line every other frame.
	 */
	public final void advance(int j)
	{
		bounce[j] = 1 - bounce[j];
	}

	/**
	 * With drive set, items go their speed along the road, oncoming ones toward the car, wrapping
	 * with the lap. Then each item gets its distance ahead of the car, and within range its
	 * road line.
	 */
	public final void move(Car car, int range, boolean drive)
	{
		for (int j = 0; j < count; j++)
		{
			if (drive)
			{
				slotPositions[j][0] = (slotPositions[j][0] + (states[j] > 0 ? 1 : -1) * speedOf(j) + GameState.lapLength) % GameState.lapLength;
			}
			setRelDistance(j, (slotPositions[j][0] - car.distance + GameState.lapLength) % GameState.lapLength);
			if (relDistance(j) > 0 && relDistance(j) <= range)
			{
				setRow(j, (11880 - relDistance(j) * 30) / ((33 + relDistance(j)) << 2));
				if (row(j) >= 50) setRow(j, 49);
			}
		}
	}

	/**
	 * Projects an item the way Track.drawItem does. Oncoming items show the front views that
	 * follow the six rear views in frames, and fixed ones do not rock.
	 */
	public final void draw(Graphics g, Car car, int sideOffset, Item item, boolean oncoming, boolean fixed)
	{
		int j = item.slot;
		if (relDistance(j) < 190 && relDistance(j) > 20)
		{
			short frame[] = frames[(oncoming ? 6 : 0) + 5 - relDistance(j) / 40];
			int width = (10 * GameState.roadTopWidth + row(j) * 2 * GameState.bandWidthStep) / 10;
			int y = 126 + row(j) - frame[3] - 10;
			if (y < 126 - frame[3]) y = 126 - frame[3];
			RoadScene.instance.drawClipped(g, sheet, frame, (50 - row(j)) * (50 - row(j)) * sideOffset * 15 / 25000 + 66
					+ row(j) * car.getPositionMeters() / 40 - 5 * width * positions[j] / GameState.roadWidth - frame[2] / 2,
					fixed ? y : y - bounce[j]);
		}
	}
}
