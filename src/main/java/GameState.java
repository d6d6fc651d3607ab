import java.util.Random;

public final class GameState
{
	
	/**
	 * Index 0 is the menu tune. Races pick index 1 or 2.
	 */
	public static final String musicNames[] = 
	{ 
	  "ks", "pogonya", "masta"
	};
	
	public static short maxSpeed;
		
	public static short lives;
	
	public static short startLives;
	
	public static short score;
	
	public static short averageDelta;
	
	public static boolean paused;
	
	public static boolean inMenu;
	
	public static boolean soundOn;
	
	public static short difficulty;
	
	public static short mode; 
	
	public static int timerA;
	
	public static int timerB;
	
	public static int timerC;
	
	public static short phase;
	
	public static short state;
	
	public static boolean resumed;
	
	public static boolean flagR;
	
	public static boolean flagS;
	
	public static boolean playMusic;
	
	public static boolean flagU;
	
	public static int ticks;
	
	
	
	/**
	 * All fields are static, so creating an instance resets state shared by every class.
	 */
	public GameState()
	{
        GameState.ticks = 0;
		paused   = false;
		lives = 10;
		startLives = 5;
		maxSpeed = 400;
		inMenu   = false;
		soundOn  = false;
		state    = 0;
		mode     = 4;
		flagS    = false;
		flagR    = false;
		playMusic = false;
		flagU = false;
		inMenu = false;
		resumed = false;
	}
		
	public static final void startGame()
	{
        ticks+=5;
		// The menu loader is released and collected before the race screens are built.
		RaceCanvas.instance.resourceLoader = null;
		System.gc();
		RaceCanvas.instance.raceScreen   = new GameScreen();
		RaceCanvas.instance.screenRenderer = new PauseScreen();
		paused       	= false;
		inMenu       	= false;
		soundOn      	= false;
		resumed 	 	= false;
		flagS 		 	= false;
		flagR 		 	= false;
		RaceCanvas.instance.screenRenderer.start();
		System.gc();
		state = 1;
		Random r;
		(r = new Random()).setSeed(System.currentTimeMillis());
		// Math.abs(nextInt()) % 2 is always 0 or 1, even for Integer.MIN_VALUE, so the index is 1
		// or 2.
		RaceCanvas.instance.musicPlayer.play(new StringBuffer("/images/data/").append(musicNames[1 + Math.abs(r.nextInt()) % 2]).append(".mid").toString());
	}
		
		
	public static final void endGame()
	{
		// Race objects and shared statics are cleared before the menu loader is created.
		RaceCanvas.instance.raceScreen = null;
		RaceCanvas.instance.screenRenderer = null;
		Car.carImage = null;
		RoadScene.instance = null;
		System.gc();
		RaceCanvas.instance.resourceLoader = new MenuScreen2();  
		RaceCanvas.instance.resourceLoader.initialize();
		flagS = false;
		flagR = false;
		System.gc();
		System.gc();
		if(resumed)
		{
		if(GameData.playerIndex != -1)
		{
			// Below 12, pays prices[progress / 3][progress % 3], so 7 pays prices[2][1].
			// Index 12 only advances to 13, and higher values stay unchanged.
			RaceCanvas.instance.resourceLoader.screen = 38; if(GameData.current.progress < 12)
	        {
			GameData.current.money += RaceCanvas.instance.resourceLoader.prices[GameData.current.progress / 3][GameData.current.progress % 3];
			GameData.current.progress++;
		    }
	        else if(GameData.current.progress == 12)
	        GameData.current.progress++;
		}
		else
		RaceCanvas.instance.resourceLoader.screen = 27;
		}
		else
		if(GameData.playerIndex != -1)
		RaceCanvas.instance.resourceLoader.screen = 28;
		else
		RaceCanvas.instance.resourceLoader.screen = 27;
		state = 0;
		if(playMusic) RaceCanvas.instance.musicPlayer.play(new StringBuffer("/images/data/").append(musicNames[0]).append(".mid").toString());
		System.gc();
	}
		
	/**
	 * Needs lives <= s.length and s.length >= 2. Unwritten entries stay 0 but still count in the
	 * divisor. For example, s = {10, 14, 20} with lives 3 gives {8, 12}, and the average is 10.
	 */
	public static final void computeAverage(int s[])
	{
		int i =0;
		int j =0;
		int sum = 0;
		int k[] = new int[s.length - 1];
		for(i = 0; i < lives - 1; i++)
		k[i] = 2*(s[i+1] - s[i]);

		for(j = 0; j < k.length; j++)
		sum += k[j];
		averageDelta = (short)(sum / k.length);
	}
	
}
