/**
 * The tracks of levels 1 to 4 as closed loops of segments, each a length, a direction ('|'
 * straight, '<' left, '>' right) and a curve strength.
 */
public final class LevelData
{
	private static final int LENGTHS[][] = {
		{ 1200, 500, 800, 400, 1000, 600, 700, 400 },
		{ 1000, 500, 900, 500, 1200, 400, 800, 500 },
		{ 1400, 600, 700, 400, 1000, 600, 900, 400 },
		// Level 4 follows Background's far layers and RoadScene's checkpoints.
		{ 1800, 600, 1000, 600, 2000, 600, 1000, 600 } };

	private static final String DIRECTIONS[] = { "|>|<|>|<", "|<|>|<|>", "|>|>|<|<", "|>|>|>|>" };

	private static final String CURVES[] = { "01010201", "01020101", "02010102", "01010101" };

	public Player segments[];

	public int segmentCount;

	public final void load(short level)
	{
		segmentCount = LENGTHS[level - 1].length;
		segments = new Player[segmentCount];
		for (int i = 0; i < segmentCount; i++)
		{
			segments[i] = new Player(LENGTHS[level - 1][i], DIRECTIONS[level - 1].charAt(i), CURVES[level - 1].charAt(i) - '0');
		}
	}
}
