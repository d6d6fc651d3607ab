/**
 * One traffic item or rival in the depth sort: kind 1 is obstacles[row], kind 2 hazards[row], and
 * slot is the item in that row.
 */
public final class Item
{
	public int order, depth, kind, row, slot;
}
