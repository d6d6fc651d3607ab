import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-row state is kept in parallel arrays indexed by row and sized to the row count. positions is
 * assigned here but declared in Board.
 */
public final class Track extends Board 
{
	
	private int  values[];
	
	private int  delays[];
	
	private boolean  flags[];
	
	private int  directions[];
	
	public int   wrapLimit;
	
	private int  states[];
	
	private int  lastActions[];
	
	private int  size;
	
	public int   totalDistance;
	
	private int  levels[];
	
	
	/**
	 * Passes the row count and s to Board in the order (i, s). Every row starts with states and
	 * lastActions at 1, flags false and all other values 0.
	 */
	public Track(short s, int i)
	{
		super(i,s);
		size = i;
		values = new int[size];
		delays = new int[size];
		flags = new boolean[size];
		directions = new int[size];
		states = new int[size];
		lastActions = new int[size];
		positions = new int[size];
		levels = new int[size];
		int i1 = 0;
		do
		{
			if(i1 >= size) return;
			values[i1] = 0;
			delays[i1] = 0;
			positions[i1] = 0;
			directions[i1] = 0;
			flags[i1] = false;
			states[i1] = 1;
			lastActions[i1] = 1;
			i1++;
		} while(true);
	}
	
	/**
	 * values are held in hundredths and truncated to whole units, so 250 reads as 2.
	 */
	public final int getValue(int i)
	{
		return values[i] / 100;
	}
	
	/**
	 * The value is stored as given, so callers must pass hundredths.
	 */
	public final void setValue(int i, int delta)
	{
		values[i] = delta;
	}
	
	
	public final void setFlag(int i, boolean flag)
	{
		flags[i] = flag;
	}
	
	public final void setState(int i, int value)
	{
	states[i] = value;
	}
	
	public final void setLevel(int i, int v)
	{
		levels[i] = v;
	}
	
	// Advances the row and steers it around obstacles lying just ahead of it.
	public final void checkHits(Car obj, ObstacleRow[] arr, int n)
	{
		// The current slot and totalDistance both advance by the whole-unit value, truncated the
		// same way as getValue.
		slotPositions[n][currentIndex(n)]+=values[n] / 100;
		totalDistance+=values[n] / 100;
		if(slotPositions[n][currentIndex(n)] > wrapLimit) slotPositions[n][currentIndex(n)] = 0;
		// Steering happens only while the row is less than 200 ahead of obj and less than 10
		// behind it.
		if(slotPositions[n][currentIndex(n)] - obj.distance < 200 && slotPositions[n][currentIndex(n)] - obj.distance > -10)
		{
			for(int i2 = 0; i2 < arr.length; i2++)
			{
				for(int i1 = 0; i1 < arr[i2].count; i1++)
				{
					// Only obstacles strictly between 0 and 100 ahead of the row are considered.
					if(arr[i2].distanceAt(i1, arr[i2].currentIndex(i1)) - slotPositions[n][currentIndex(n)] < 100 && arr[i2].distanceAt(i1, arr[i2].currentIndex(i1)) - slotPositions[n][currentIndex(n)] > 0)
					{
						if(arr[i2].state(i1) == 3)
						{  
							if(states[n] == 3) applyAction(n, 2);
						} else
						if(arr[i2].state(i1) == 2)
						{
							// Difficulties 3 and 4 share one rule set and 1 and 2 share another.
							// Any other difficulty triggers no action here.
							if(GameState.difficulty == 4 || GameState.difficulty == 3)
							{
								if(lastActions[n] == 3)
								applyAction(n, 3); else
                                if(states[n] == 2)
                                applyAction(n, 1);
							} else
							if(GameState.difficulty == 2 || GameState.difficulty == 1)
							{
								if(lastActions[n] == -2)
								applyAction(n, -2); else
                                if(states[n] == 2) applyAction(n, 1);
							}
						} else
						if(arr[i2].state(i1) == 1)
						{
							if(GameState.difficulty == 4 || GameState.difficulty == 3)
							{
								if(states[n] == 1) applyAction(n, 2); else
                                if(states[n] == 2 && lastActions[n] == 1) applyAction(n, 3);
							} else
							if(GameState.difficulty == 2 || GameState.difficulty == 1)
							{
								if(states[n] == 1) applyAction(n, 2); else
                                if(states[n] == 2 && lastActions[n] == 1) applyAction(n, -2);
							}
						} else
						if(arr[i2].state(i1) == -1); else
						if(arr[i2].state(i1) == -2)
						{
							if(states[n] == -2) applyAction(n, 2);
						}
					}
				}
			}
        }
		else
		if(obj.distance - slotPositions[n][currentIndex(n)] >= 10)
		{
			if(Math.abs(obj.getPositionMeters() - positions[n]) < 10)
			{
				if(states[n] == 1) applyAction(n, 2); else
                if(states[n] == 2) applyAction(n, 1); else
                if(states[n] == 3) applyAction(n, 2);
			}
        }
	}
	
	
	
	// Moves the row one step toward the lane position requested by the action.
	private void applyAction(int n, int i)
	{
		lastActions[n] = i;
		if(i == 1 && states[n] != 1)
		{
			if(GameState.difficulty == 4 || GameState.difficulty == 3)
			{
				// At exactly -15, neither branch runs and the previous direction is kept.
				if(positions[n] > -15) directions[n] = 1; else
                if(positions[n] < -15)
				{
					states[n] = 1;
					directions[n] = 0;
				}
			} else
			if(GameState.difficulty == 2 || GameState.difficulty == 1)
			{
				if(positions[n] > -18) directions[n] = 1; else
                if(positions[n] < -18)
				{
					states[n] = 1;
					directions[n] = 0;
				}
			}
		} else
		if(i == 2)
		{
			if(GameState.difficulty == 4 || GameState.difficulty == 3)
			{
				// Only position 0 settles into state 2. Positions 1 to 4 and -3 to -1 keep
				// whatever direction was already set.
				if(positions[n] > 4) directions[n] = 1; else
                if(positions[n] <= -4) directions[n] = -1; else
                if(positions[n] == 0)
				{
					directions[n] = 0;
					states[n] = 2;
				}
			} else
			if(GameState.difficulty == 2 || GameState.difficulty == 1)
			{
				if(positions[n] > 0) directions[n] = 1; else
                if(positions[n] <= -18) directions[n] = -1; else
                if(positions[n] == -5)
				{
					directions[n] = 0;
					states[n] = 2;
				}
			}
		} else
		if(i == 3)
		{
			if(positions[n] < 13) directions[n] = -1; else if(positions[n] == 13)
			{
				directions[n] = 0;
				states[n] = 3;
			}
		} else
		if(i == -2)
		{
			if(positions[n] >= 18) directions[n] = 1; else
            if(positions[n] < 5) directions[n] = -1; else
            if(positions[n] == 5)
			{
				directions[n] = 0;
				states[n] = -2;
			}
        }
		else
		if(i == -1)
		{
			if(positions[n] < 18) directions[n] = -1; else if(positions[n] > 18)
			{
				states[n] = -1;
				directions[n] = 0;
			}
        }
		// Direction 1 decreases the position and -1 increases it. Direction 0 leaves it in place.
		if(directions[n] == 1)
		{
			int pos[] = positions;
			int idx = n;
			pos[idx]--;
        } else
		if(directions[n] == -1)
		{
			int pos[] = positions;
			int idx = n;
			pos[idx]++;
        }
    }
	
	public final void drawItem(Graphics g, Car s, int n, Item obj, Image img)
	{
	
		// Drawn only for levels strictly between 20 and 190, and while the row is within -10 to
		// 200 of the car's total distance.
		if(relDistance(obj.slot) < 190 && relDistance(obj.slot) > 20 && totalDistance - s.totalDistance > -10 && totalDistance - s.totalDistance < 200)
		{
			int i1 = GameState.roadWidth / 10 - positions[obj.slot];
			int i2 = row(obj.slot);
			int k1 = (10 * GameState.roadTopWidth + i2 * 2 * GameState.bandWidthStep) * 100 * i1 / (2 * GameState.roadWidth / 10) / 1000;
			int width = (10 * GameState.roadTopWidth + i2 * 2 * GameState.bandWidthStep) * 100 / 1000;
			int y;
			// The clip row is picked by level / 40. For example, level 100 gives 5 - 2, which is
			// row 3. y is clamped so the sprite never rises above 126 minus that row's height.
			if((y = 126 + row(obj.slot) - frames[5 - relDistance(obj.slot) / 40][3] - 10) < 126 - frames[5 - relDistance(obj.slot) / 40][3]) y = 126 - frames[5 - relDistance(obj.slot) / 40][3];
			RoadScene.instance.drawClipped(g, Car.carImage, frames[frames.length - 1 - relDistance(obj.slot) / (200 / (frames.length - 1))], (50 - i2) * (50 - i2) * n * 15 / 25000 + 66 + i2 * s.getPositionMeters() / 40 - width / 2 + k1 - frames[5 - relDistance(obj.slot) / 40][2] / 2, y);
			g.drawImage(img, (50 - i2) * (50 - i2) * n * 15 / 25000 + 66 + i2 * s.getPositionMeters() / 40 - width / 2 + k1 - 9, y - 15, 20);
		}
	}
	
	public final void updateItems(Car s, int n)
	{
		for(int i = 0; i < count; i++)
		{
			// Near the wrap point, slot positions are compared against the car's distance minus
			// wrapLimit.
			if(s.distance + 200 - wrapLimit > 0 && distanceAt(i, currentIndex(i)) - s.distance + 50 < 0)
			{
				int xmap = s.distance - wrapLimit;
				setFlag(i, true);
				if(distanceAt(i, currentIndex(i)) - xmap <= 0)
				{
					// Advances the slot while it is below positionCount - 1, otherwise wraps back to 0.
					if(currentIndex(i) - positionCount + 1 < 0)
					{
						int next = currentIndex(i);
						next++;
						setIndex(i, next);
					} else
					{
						setIndex(i, 0);
					}
				} else
				if(distanceAt(i, currentIndex(i)) - xmap - n <= 0)
				{
					setRelDistance(i, distanceAt(i, currentIndex(i)) - xmap);
					// For example, level 100 gives 8880 / 532, which is 16. Level 0 gives 90,
					// which is capped to 49.
					setRow(i, (11880 - relDistance(i) * 30) / ((33 + relDistance(i)) << 2));
					if(row(i) >= 50) setRow(i, 49);
				}
            }
			else
			if(distanceAt(i, currentIndex(i)) - s.distance + 100 > 0 && distanceAt(i, currentIndex(i)) - s.distance - 300 < 0)
			{
				setFlag(i, true);
				if(distanceAt(i, currentIndex(i)) - s.distance <= 0)
				{
					if(currentIndex(i) - positionCount + 1 < 0)
					{
						int next = currentIndex(i);
						next++;
						setIndex(i, next);
					} else setIndex(i, 0);
				} else
				if(distanceAt(i, currentIndex(i)) - s.distance - n <= 0)
				{
					setRelDistance(i, distanceAt(i, currentIndex(i)) - s.distance);
					setRow(i, (11880 - relDistance(i) * 30) / ((33 + relDistance(i)) << 2));
					if(row(i) >= 50) setRow(i, 49);
				}
            }
			else
			if(distanceAt(i, currentIndex(i)) - s.distance - 200 >= 0)
			{
				setFlag(i, false);
				if(currentIndex(i) - positionCount + 1 >= 0) setIndex(i, 0);
			}
        }
    }
	
	
	
	
	/**
	 * n == 1 scales by speedLevel / 20, any other n by 20 / speedLevel. The second branch needs a
	 * nonzero speedLevel. For example, 300 at speedLevel 30 becomes 450.
	 */
	public final void scaleValue(int n, int i)
	{
		if(n == 1) values[i] = roundUnits(values[i] * 100 * RaceCanvas.instance.speedLevel / 20); else values[i] = roundUnits(values[i] * 100 * 20 / RaceCanvas.instance.speedLevel);
	}
	
	// Converts hundredths to whole units, rounding a remainder above 50 up.
	private int roundUnits(int i)
	{
		// 150 gives 1 and 151 gives 2. Negative remainders never exceed 50, so negatives truncate
		// toward zero.
		if(i % 100 > 50) return i / 100 + 1;
		return i / 100;
	}
	
	
	
}
