/*
 * Holds race settings and flags as static fields shared by the screens, and switches between menu
 * and race. startGame builds the race screens, resets the race flags, loads the level and starts a
 * race tune. endGame drops the race objects, rebuilds the menu, pays any prize and picks the
 * result screen. state is set to 1 for a race and 0 for the menu.
 */
import java.util.Random;

public final class GameState
{
	
	public static final String musicNames[] = 
	{ 
	  "ks", "pogonya", "masta"
	};
	
	public static short roadWidth;
		
	public static short bandCount;
	
	public static short bandHeight;
	
	public static short roadTopWidth;
	
	public static short bandWidthStep;
	
	public static boolean raceStarted;
	
	public static boolean inMenu;
	
	public static boolean raceOver;
	
	public static short difficulty;
	
	public static short laps; 
	
	public static int racers;
	
	public static int rank;
	
	public static int profileTime;
	
	public static short lapLength;
	
	public static short state;
	
	public static boolean won;
	
	public static boolean raceRequested;
	
	public static boolean raceEnded;
	
	public static boolean playMusic;
	
	public static boolean vibrationOn;
	
	public static int loadingProgress;
	
	
	
	/**
	 * Resets the flags and road defaults. roadTopWidth, bandWidthStep, difficulty, racers, rank,
	 * profileTime and lapLength keep their previous values.
	 */
	public GameState()
	{
        GameState.loadingProgress = 0;
		raceStarted = false;
		bandCount = 10;
		bandHeight = 5;
		roadWidth = 400;
		inMenu   = false;
		raceOver = false;
		state    = 0;
		laps     = 4;
		raceEnded = false;
		raceRequested = false;
		playMusic = false;
		vibrationOn = false;
		inMenu = false;
		won = false;
	}
		
	public static final void startGame()
	{
        loadingProgress+=5;
		// The menu reference is cleared before System.gc() so its memory can be reclaimed before
		// the race screens are built.
		RaceCanvas.instance.menu = null;
		System.gc();
		RaceCanvas.instance.raceScreen   = new GameScreen();
		RaceCanvas.instance.screenRenderer = new PauseScreen();
		raceStarted = false;
		inMenu       	= false;
		raceOver = false;
		won = false;
		raceEnded = false;
		raceRequested = false;
		// start loads the level into the road scene and sets state to 1 itself.
		RaceCanvas.instance.screenRenderer.start();
		System.gc();
		state = 1;
		Random r = new Random(System.currentTimeMillis());
		// The index is 1 plus 0 or 1, so only musicNames[1] or musicNames[2] can play. For
		// example, nextInt 7 gives 1 + 7 % 2 = 2.
		RaceCanvas.instance.musicPlayer.play("/images/data/" + musicNames[1 + Math.abs(r.nextInt()) % 2] + ".mid");
	}
		
		
	public static final void endGame()
	{
		RaceCanvas.instance.raceScreen = null;
		RaceCanvas.instance.screenRenderer = null;
		Car.carImage = null;
		RoadScene.instance = null;
		System.gc();
		RaceCanvas.instance.menu = new MenuScreen2();  
		RaceCanvas.instance.menu.initialize();
		raceEnded = false;
		raceRequested = false;
		System.gc();
		System.gc();
		// Screen 38 follows a win with a player selected and 28 a loss with a player. Screen 27
		// follows any result when playerIndex is -1.
		if(won)
		{
		if(GameData.playerIndex != -1)
		{
			// Below 12, pays prizes[progress / 3][progress % 3], so 7 pays prizes[2][1].
			// Index 12 only advances to 13, and higher values stay unchanged.
			RaceCanvas.instance.menu.screen = 38; if(GameData.current.progress < 12)
	        {
			GameData.current.money += RaceCanvas.instance.menu.prizes[GameData.current.progress / 3][GameData.current.progress % 3];
			GameData.current.progress++;
		    }
	        else if(GameData.current.progress == 12)
	        GameData.current.progress++;
		}
		else
		RaceCanvas.instance.menu.screen = 27;
		}
		else
		if(GameData.playerIndex != -1)
		RaceCanvas.instance.menu.screen = 28;
		else
		RaceCanvas.instance.menu.screen = 27;
		state = 0;
		// The menu tune, musicNames[0], plays only when playMusic is set.
		if(playMusic) RaceCanvas.instance.musicPlayer.play("/images/data/" + musicNames[0] + ".mid");
		System.gc();
	}
		
	/**
	 * Needs bandCount <= s.length and s.length >= 2. Unwritten entries stay 0 but still count in the
	 * divisor. For example, s = {10, 14, 20} with bandCount 3 gives {8, 12}, and the average is 10.
	 */
	public static final void computeAverage(int s[])
	{
		int i =0;
		int j =0;
		int sum = 0;
		int k[] = new int[s.length - 1];
		for(i = 0; i < bandCount - 1; i++)
		k[i] = 2*(s[i+1] - s[i]);

		for(j = 0; j < k.length; j++)
		sum += k[j];
		bandWidthStep = (short)(sum / k.length);
	}
	
}
