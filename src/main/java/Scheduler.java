/**
 * Places a race's roadside items, traffic and rivals along a lap of totalLength, and lists the
 * traffic and rivals for the depth sort.
 */
public final class Scheduler
{
	private short level;

	private int totalLength;

	private short stage;

	private Item entries[];

	public Scheduler(short level, int totalLength, short stage)
	{
		this.level = level;
		this.totalLength = totalLength;
		this.stage = stage;
	}

	/**
	 * Roadside items repeat every 200 units, the items of a row spread evenly over that span. A
	 * row of one item stands once a lap, at the start line.
	 */
	public final void placeLanes(Board lanes[])
	{
		for (int i = 0; i < lanes.length; i++)
		{
			Board b = lanes[i];
			b.positionCount = b.count == 1 ? 1 : totalLength / 200;
			b.slotPositions = new int[b.count][b.positionCount];
			for (int j = 0; j < b.count; j++)
			{
				for (int k = 0; k < b.positionCount; k++)
				{
					b.slotPositions[j][k] = k * 200 + j * 200 / b.count;
				}
			}
		}
	}

	/**
	 * Levels 1 and 2 are two-way roads: the first three rows drive in lanes 1 and 2, the others
	 * come toward the car in lanes -2 and -1 at 300. Levels 3 and 4 are one-way with lanes 1 to
	 * 3, and their last row stands still. RoadScene sets the speeds of the rows that drive.
	 */
	public final void placeObstacles(ObstacleRow rows[])
	{
		for (int i = 0; i < rows.length; i++)
		{
			for (int j = 0; j < rows[i].count; j++)
			{
				int state = level > 2 ? 1 + (i + j) % 3 : (i < 3 ? 1 + i % 2 : i - 5);
				rows[i].setState(j, state);
				rows[i].positions[j] = lane(state);
				rows[i].setSpeed(j, state < 0 ? 300 : 0);
				rows[i].slotPositions[j][0] = (j * rows.length + i + 1) * totalLength / (rows[i].count * rows.length + 1);
			}
		}
	}

	/**
	 * The rivals start 30 apart ahead of the car, in lanes 1 and 2 by turns. Each keeps a share
	 * of the car's top speed that grows with its index, so hazards[2] is the fastest, and with the
	 * stage.
	 */
	public final void placeHazards(Track hazards[], Car car)
	{
		for (int i = 0; i < hazards.length; i++)
		{
			hazards[i].wrapLimit = totalLength;
			hazards[i].slotPositions[0][0] = hazards[i].totalDistance = 30 * (i + 1);
			hazards[i].setState(0, 1 + i % 2);
			hazards[i].positions[0] = lane(1 + i % 2);
			hazards[i].setSpeed(0, car.maxSpeed * (60 + 5 * i + 3 * stage) / 100);
		}
	}

	/**
	 * Lists the traffic, then the rivals, as RoadScene counted them.
	 */
	public final int fillEntries(ObstacleRow obstacles[], Track hazards[], Item items[])
	{
		Board rows[][] = { obstacles, hazards };
		int n = 0;
		for (int k = 0; k < rows.length; k++)
		{
			for (int i = 0; i < rows[k].length; i++)
			{
				for (int j = 0; j < rows[k][i].count; j++, n++)
				{
					items[n].kind = k + 1;
					items[n].row = i;
					items[n].slot = j;
					items[n].depth = rows[k][i].distanceAt(j, 0);
				}
			}
		}
		entries = items;
		return n;
	}

	public final int orderKey(int i)
	{
		return entries[i].depth;
	}

	/**
	 * The sideways place of a lane, where Track.applyAction settles a rival in it.
	 */
	private int lane(int state)
	{
		if (level > 2)
		{
			return state == 1 ? -16 : state == 2 ? 0 : 13;
		}
		return state == 1 ? -19 : state == 2 ? -5 : state == -2 ? 5 : 19;
	}
}
