/**
 * The race loader. RaceCanvas starts it when the menu sets GameState.flagR; it shows the loading
 * bar while the race is built off the paint thread.
 */
public final class MenuScreen implements Runnable
{
	public final void start()
	{
		GameState.flagR = false;
		GameState.ticks = 0;
		GameState.state = -1;
		new Thread(this).start();
	}

	public final void run()
	{
		GameState.startGame();
	}
}
