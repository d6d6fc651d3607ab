import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-row state is kept in parallel arrays indexed by row and sized to the row count. positions is
 * assigned here but declared in Board.
 */
public final class Track extends Board 
{
	
	private int  speeds[];
	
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
	 * Passes the row count and type to Board. Every row starts with states and
	 * lastActions at 1, flags false and all other values 0.
	 */
	public Track(short type, int count)
	{
		super(count, type);
		size = count;
		speeds = new int[size];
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
			speeds[i1] = 0;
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
	 * speeds are held in hundredths and truncated to whole units, so 250 reads as 2.
	 */
	public final int speedOf(int i)
	{
		return speeds[i] / 100;
	}
	
	/**
	 * The value is stored as given, so callers must pass hundredths.
	 */
	public final void setSpeed(int i, int speed)
	{
		speeds[i] = speed;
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
	public final void checkHits(Car car, ObstacleRow[] obstacles, int n)
	{
		// The current slot and totalDistance both advance by the whole-unit value, truncated the
		// same way as speedOf.
		slotPositions[n][currentIndex(n)]+=speeds[n] / 100;
		totalDistance+=speeds[n] / 100;
		if(slotPositions[n][currentIndex(n)] > wrapLimit) slotPositions[n][currentIndex(n)] = 0;
		// Steering happens only while the row is less than 200 ahead of car and less than 10
		// behind it.
		if(slotPositions[n][currentIndex(n)] - car.distance < 200 && slotPositions[n][currentIndex(n)] - car.distance > -10)
		{
			for(int i2 = 0; i2 < obstacles.length; i2++)
			{
				for(int i1 = 0; i1 < obstacles[i2].count; i1++)
				{
					// Only obstacles strictly between 0 and 100 ahead of the row are considered.
					if(obstacles[i2].distanceAt(i1, obstacles[i2].currentIndex(i1)) - slotPositions[n][currentIndex(n)] < 100 && obstacles[i2].distanceAt(i1, obstacles[i2].currentIndex(i1)) - slotPositions[n][currentIndex(n)] > 0)
					{
						if(obstacles[i2].state(i1) == 3)
						{  
							if(states[n] == 3) applyAction(n, 2);
						} else
						if(obstacles[i2].state(i1) == 2)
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
						if(obstacles[i2].state(i1) == 1)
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
						if(obstacles[i2].state(i1) == -1); else
						if(obstacles[i2].state(i1) == -2)
						{
							if(states[n] == -2) applyAction(n, 2);
						}
					}
				}
			}
        }
		else
		if(car.distance - slotPositions[n][currentIndex(n)] >= 10)
		{
			if(Math.abs(car.getPositionMeters() - positions[n]) < 10)
			{
				if(states[n] == 1) applyAction(n, 2); else
                if(states[n] == 2) applyAction(n, 1); else
                if(states[n] == 3) applyAction(n, 2);
			}
        }
	}
	
	
	
	// Moves the row one step toward the lane position requested by the action.
	private void applyAction(int n, int action)
	{
		lastActions[n] = action;
		if(action == 1 && states[n] != 1)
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
		if(action == 2)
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
		if(action == 3)
		{
			if(positions[n] < 13) directions[n] = -1; else if(positions[n] == 13)
			{
				directions[n] = 0;
				states[n] = 3;
			}
		} else
		if(action == -2)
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
		if(action == -1)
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
			positions[n]--;
        } else
		if(directions[n] == -1)
		{
			positions[n]++;
        }
    }
	
	public final void drawItem(Graphics g, Car car, int sideOffset, Item item, Image arrow)
	{
	
		// Drawn only for relative distances strictly between 20 and 190, and while the row is
		// within -10 to 200 of the car's total distance.
		if(relDistance(item.slot) < 190 && relDistance(item.slot) > 20 && totalDistance - car.totalDistance > -10 && totalDistance - car.totalDistance < 200)
		{
			int lateral = GameState.roadWidth / 10 - positions[item.slot];
			int line = row(item.slot);
			int shift = (10 * GameState.roadTopWidth + line * 2 * GameState.bandWidthStep) * 100 * lateral / (2 * GameState.roadWidth / 10) / 1000;
			int width = (10 * GameState.roadTopWidth + line * 2 * GameState.bandWidthStep) * 100 / 1000;
			int y;
			// The clip row is picked by relative distance / 40. For example, 100 gives 5 - 2,
			// which is row 3. y is clamped so the sprite never rises above 126 minus that row's height.
			if((y = 126 + row(item.slot) - frames[5 - relDistance(item.slot) / 40][3] - 10) < 126 - frames[5 - relDistance(item.slot) / 40][3]) y = 126 - frames[5 - relDistance(item.slot) / 40][3];
			RoadScene.instance.drawClipped(g, Car.carImage, frames[frames.length - 1 - relDistance(item.slot) / (200 / (frames.length - 1))], (50 - line) * (50 - line) * sideOffset * 15 / 25000 + 66 + line * car.getPositionMeters() / 40 - width / 2 + shift - frames[5 - relDistance(item.slot) / 40][2] / 2, y);
			g.drawImage(arrow, (50 - line) * (50 - line) * sideOffset * 15 / 25000 + 66 + line * car.getPositionMeters() / 40 - width / 2 + shift - 9, y - 15, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void updateItems(Car car, int range)
	{
		for(int i = 0; i < count; i++)
		{
			// Near the wrap point, slot positions are compared against the car's distance minus
			// wrapLimit.
			if(car.distance + 200 - wrapLimit > 0 && distanceAt(i, currentIndex(i)) - car.distance + 50 < 0)
			{
				int wrapped = car.distance - wrapLimit;
				setFlag(i, true);
				if(distanceAt(i, currentIndex(i)) - wrapped <= 0)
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
				if(distanceAt(i, currentIndex(i)) - wrapped - range <= 0)
				{
					setRelDistance(i, distanceAt(i, currentIndex(i)) - wrapped);
					// For example, relative distance 100 gives 8880 / 532, which is 16. 0 gives 90,
					// which is capped to 49.
					setRow(i, (11880 - relDistance(i) * 30) / ((33 + relDistance(i)) << 2));
					if(row(i) >= 50) setRow(i, 49);
				}
            }
			else
			if(distanceAt(i, currentIndex(i)) - car.distance + 100 > 0 && distanceAt(i, currentIndex(i)) - car.distance - 300 < 0)
			{
				setFlag(i, true);
				if(distanceAt(i, currentIndex(i)) - car.distance <= 0)
				{
					if(currentIndex(i) - positionCount + 1 < 0)
					{
						int next = currentIndex(i);
						next++;
						setIndex(i, next);
					} else setIndex(i, 0);
				} else
				if(distanceAt(i, currentIndex(i)) - car.distance - range <= 0)
				{
					setRelDistance(i, distanceAt(i, currentIndex(i)) - car.distance);
					setRow(i, (11880 - relDistance(i) * 30) / ((33 + relDistance(i)) << 2));
					if(row(i) >= 50) setRow(i, 49);
				}
            }
			else
			if(distanceAt(i, currentIndex(i)) - car.distance - 200 >= 0)
			{
				setFlag(i, false);
				if(currentIndex(i) - positionCount + 1 >= 0) setIndex(i, 0);
			}
        }
    }
	
	
	
	
	/**
	 * n == 1 scales by scaledFps / 20, any other n by 20 / scaledFps. The second branch needs a
	 * nonzero scaledFps. For example, 300 at scaledFps 30 becomes 450.
	 */
	public final void scaleSpeed(int n, int i)
	{
		if(n == 1) speeds[i] = roundUnits(speeds[i] * 100 * RaceCanvas.instance.scaledFps / 20); else speeds[i] = roundUnits(speeds[i] * 100 * 20 / RaceCanvas.instance.scaledFps);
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
