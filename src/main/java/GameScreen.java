import javax.microedition.lcdui.Canvas;

/**
 * The race controls. Keys set what is held, and update applies it to the car each race frame:
 * left and right glide the car sideways, up burns nitro, down brakes. A soft key opens the pause
 * menu once the countdown is over; there left and right light да or нет and select confirms.
 */
public final class GameScreen
{
	/**
	 * The pause menu lights да while this is set, нет otherwise.
	 */
	public static boolean daSelected;

	private boolean leftHeld, rightHeld, upHeld, downHeld;

	/**
	 * The game action pressed in the pause menu, 0 once update has used it.
	 */
	private int menuAction;

	private long menuOpened;

	public final void keyPressed(int keyCode)
	{
		if (GameState.inMenu)
		{
			menuAction = keyCode == -4 ? Canvas.FIRE : actionOf(keyCode);
		} else if ((keyCode == -1 || keyCode == -4) && GameState.raceStarted)
		{
			// Only a running race pauses, so the paused time comes off a running clock.
			daSelected = false;
			menuOpened = System.currentTimeMillis();
			GameState.inMenu = true;
		} else
		{
			hold(actionOf(keyCode), true);
		}
	}

	public final void keyReleased(int keyCode)
	{
		hold(actionOf(keyCode), false);
	}

	public final void update(Car car)
	{
		if (GameState.inMenu)
		{
			if (menuAction == Canvas.LEFT || menuAction == Canvas.RIGHT)
			{
				daSelected = menuAction == Canvas.LEFT;
			} else if (menuAction == Canvas.FIRE)
			{
				GameState.inMenu = false;
				if (daSelected)
				{
					// Leaves the race as a lost one.
					GameState.won = false;
					GameState.state = 0;
					GameState.raceEnded = true;
				} else
				{
					RoadScene.instance.pausedMillis += System.currentTimeMillis() - menuOpened;
				}
			}
			menuAction = 0;
			return;
		}
		// Letting go stops the glide where the car is.
		car.glidingLeft = leftHeld;
		car.glidingRight = rightHeld && !leftHeld;
		car.targetPos = leftHeld ? car.leftLimit : rightHeld ? -car.rightLimit : car.position;
		if (upHeld && car.nitro > 0)
		{
			car.overdrive();
			car.nitro--;
		}
		if (downHeld)
		{
			car.coast();
		}
	}

	/**
	 * Keys 2, 4, 6, 8 and 5 as MenuScreen2 reads them, the others through their game action.
	 */
	private int actionOf(int keyCode)
	{
		if (keyCode == -1 || keyCode == -4)
		{
			return 0;
		}
		switch (keyCode)
		{
		case 50: return Canvas.UP;
		case 52: return Canvas.LEFT;
		case 53: return Canvas.FIRE;
		case 54: return Canvas.RIGHT;
		case 56: return Canvas.DOWN;
		default: return RaceCanvas.instance.getGameAction(keyCode);
		}
	}

	private void hold(int action, boolean held)
	{
		if (action == Canvas.LEFT) leftHeld = held;
		else if (action == Canvas.RIGHT) rightHeld = held;
		else if (action == Canvas.UP) upHeld = held;
		else if (action == Canvas.DOWN) downHeld = held;
	}
}
