/**
 * One track segment: its length, its direction ('|' straight, '<' left or '>' right curve) and how
 * sharp the curve is.
 */
public final class Player
{
	public int length;
	public char direction;
	public int curve;

	public Player(int length, char direction, int curve)
	{
		this.length = length;
		this.direction = direction;
		this.curve = curve;
	}

	public Player(Player p)
	{
		this(p.length, p.direction, p.curve);
	}
}
