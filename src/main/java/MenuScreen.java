/**
 * The race loader. RaceCanvas starts it when the menu sets GameState.raceRequested; it shows the
 * loading bar while the race is built off the paint thread.
 */
public final class MenuScreen implements Runnable
{
	public final void start()
	{
		GameState.raceRequested = false;
		GameState.loadingProgress = 0;
		GameState.state = -1;
		new Thread(this).start();
	}

	public final void run()
	{
		GameState.startGame();
	}
}
