import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas: splash logo, the "enable sound" prompt, the title screen
// and then hands painting and input over to the menu or the race.
public final class RaceCanvas extends BaseCanvas implements Runnable
{
	/**
	 * Set by the constructor; Car reads scaledFps and fps through it, so only one RaceCanvas
	 * should exist at a time.
	 */
	public static RaceCanvas instance;

	public long               startTime;
	/**
	 * Chooses the pause between repaints in run(): 10 ms when true, 50 ms otherwise.
	 */
	public static boolean     fastMode = false;

	public Image logoImage;
	public Image digitsImage;
	public Image keyboardImage;

	// SCREEN_SPLASH -> logo for 3 seconds
	// SCREEN_SOUND  -> "enable sound?" prompt
	// SCREEN_LRC    -> lrc.png with a blinking key hint
	// SCREEN_BOOT   -> menu / game
	public int screenState;
	/**
	 * 0 = idle. Leaving SCREEN_LRC sets 2, drawFrame turns 2 into 1 after one menu frame, and
	 * run() then waits 500 ms, resets menu input and sets 0 again. The menu is updated only while
	 * this is 0.
	 */
	public int loadState;

	public MenuScreen2 menu;

	public MenuScreen raceLoader;

	public PauseScreen screenRenderer;

	public GameScreen   raceScreen;

	public boolean running;
	public boolean blinkOn;
	public boolean musicStarted;

	public int  scaledFps;
	/**
	 * Frames drawn in the last full second. With the 50 ms pause this stays at or below about 20,
	 * the rate Car.matchFrameRate treats as its base.
	 */
	public int  fps;
	public int  frameCounter;
	public long lastTickTime;
	public char[][] cyrillicAlphabet;
	/**
	 * Pixel width of each glyph in cyrillicAlphabet; both tables must keep the same 3 x 11 shape.
	 */
	public int[][]  letterWidths;
	// Debug overlay flag.
	public boolean showDebug;
	public MusicPlayer musicPlayer;

	// Reusable Graphics reference captured in paint() for use by helpers.
	private Graphics graphics;
	public int barY;

	// =========================================================================
	// CONSTRUCTOR
	// Prepares all fields. Does not start the thread - that happens in
	// start().
	// =========================================================================
	public RaceCanvas()
	{
		loadState    = 0;
		lastTickTime = 0L;
		scaledFps   = 0;
		fps          = 0;
		frameCounter = 0;
		showDebug    = false;
		musicPlayer  = new MusicPlayer();

		cyrillicAlphabet = new char[][] {
			{ 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й' },
			{ 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'ф' },
			{ 'х', 'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я' }
		};

		instance   = this;
		startTime = System.currentTimeMillis();

		letterWidths = new int[][] {
			{ 5, 5, 5, 5, 7, 5, 5, 7, 5, 6, 6 },
			{ 5, 6, 7, 5, 5, 5, 5, 5, 5, 5, 7 },
			{ 5, 6, 5, 7, 7, 6, 7, 5, 5, 7, 5 }
		};

		new GameState();

		menu = new MenuScreen2();
		menu.initialize();

		screenState = SCREEN_SPLASH;

		try {
			logoImage     = Image.createImage("/images/logo.png");
			digitsImage   = Image.createImage("/images/cifri.png");
			keyboardImage = Image.createImage("/images/data/image/klavisha.png");
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========================================================================
	// start() - launches the paint loop
	// =========================================================================
	public final void start()
	{
		// Each call starts another paint thread, so call this once.
		running      = true;
		musicStarted = false;
		blinkOn      = true;
		new Thread(this).start();
	}

	// =========================================================================
	// run() - paint driver.
	// =========================================================================
	public final void run()
	{
		while (running)
		{
			// Loading was requested: wait briefly, then reset the menu input.
			if (loadState == 1)
			{
				// This wait runs on the paint thread, so no repaint is requested for these 500 ms.
				try { Thread.sleep(500L); } catch (InterruptedException ex) { ex.printStackTrace(); }
				menu.resetInput();
				loadState = 0;
			}

			repaint();

			try {
				Thread.sleep(fastMode ? 10 : 50);
			} catch (Exception ex) {}
		}
	}

	// =========================================================================
	// paint() - entry point called from Display on every repaint event.
	// =========================================================================
	public final void paint(Graphics g)
	{
		graphics = g;
		drawFrame();
	}

	// =========================================================================
	// keyPressed(int key)
	// Routes input to the active screen. On the sound prompt the keys choose
	// whether music is enabled; on the title screen any key opens the menu.
	// =========================================================================
	public final void keyPressed(int key)
	{
		// The splash ignores keys. The sound prompt and SCREEN_LRC are handled below, and after
		// that keys go to the menu or the race by GameState.state.
		if (screenState != SCREEN_SPLASH && screenState != SCREEN_LRC && screenState != SCREEN_SOUND)
		{
			// GameState.state: 0 = menu, 1 = race
			if (GameState.state == 0)
			{
				menu.keyPressed(key);
				return;
			}

			if (GameState.state == 1)
			{
				raceScreen.keyPressed(key);
				return;
			}
		}
		else if (screenState == SCREEN_SOUND)
		{
			// Only -1 and -4 leave the prompt; both write the same value to both options
			// entries.
			if (key == -1)
			{
				GameState.playMusic = true;
				GameState.vibrationOn = true;
				musicPlayer.load("/images/data/" + GameState.musicNames[0] + ".mid");
				GameData.options[0] = 1;
				GameData.options[1] = 1;
				loadLrcScreen();
				return;
			}

			if (key == -4)
			{
				GameState.playMusic = false;
				GameData.options[0] = 0;
				GameData.options[1] = 0;
				loadLrcScreen();
				return;
			}
		}
		else if (screenState == SCREEN_LRC)
		{
			// Any key leaves SCREEN_LRC. Both images are dropped before gc because nothing draws
			// them once screenState is SCREEN_BOOT.
			screenState   = SCREEN_BOOT;
			keyboardImage = null;
			logoImage     = null;
			menu.resetInput();
			loadState = 2;
			System.gc();
		}
	}

	// =========================================================================
	// keyReleased(int key)
	// =========================================================================
	public final void keyReleased(int key)
	{
		// Unlike keyPressed this does not check screenState, and any exception from the screens is
		// swallowed.
		try {

				if (GameState.state == 0)
				{
					menu.keyReleased(key);
					return;
				}

				if (GameState.state == 1)
				{
					raceScreen.keyReleased(key);
					return;
				}

		} catch (Exception ex) {}
	}

	// =========================================================================
	// loadAlphabetImage()
	// Called after a 3-second delay on the splash. Loads alfavit.png and
	// transitions to the sound prompt.
	// =========================================================================
	private void loadAlphabetImage()
	{
		// The old image is released before gc, so the old and new images need not be held at once.
		logoImage = null;
		System.gc();

		try {
			logoImage = Image.createImage("/images/alfavit.png");
		} catch (Exception ex) {}

		screenState = SCREEN_SOUND;
	}

	// =========================================================================
	// loadLrcScreen()
	// Transitions to SCREEN_LRC where lrc.png and a blinking keyboard hint
	// are shown.
	// =========================================================================
	public final void loadLrcScreen()
	{
		// Both splash-era images are released before lrc.png is loaded, for the same memory
		// reason.
		logoImage   = null;
		digitsImage = null;
		System.gc();

		try {
			logoImage = Image.createImage("/images/lrc.png");
		} catch (Exception ex) {}

		screenState = SCREEN_LRC;
	}

	// =========================================================================
	// hasElapsed(long ms)
	// Returns true when ms milliseconds have passed since the last true
	// return. Updates startTime only when it fires.
	// =========================================================================
	public final boolean hasElapsed(long ms)
	{
		// startTime is shared by the 3 s splash delay and the 400 ms blink, so the splash delay
		// counts from construction.
		if (System.currentTimeMillis() - startTime > ms)
		{
			startTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	// =========================================================================
	// hasIntervalPassed(long ms)
	// Returns true when ms milliseconds have passed since the last true return.
	// Used by the 1-second FPS counter.
	// =========================================================================
	private boolean hasIntervalPassed(long ms)
	{
		// lastTickTime starts at 0, so the first call fires at once and sets fps to 0.
		if (System.currentTimeMillis() - lastTickTime >= ms)
		{
			lastTickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	// =========================================================================
	// drawCyrillicText(Graphics g, String text, int x, int y)
	// Draws Cyrillic text using the 11-per-row alphabet sprite sheet.
	// Glyph pitch is 7 px in the source image, 10 px tall per row.
	// =========================================================================
	private void drawCyrillicText(Graphics g, String text, int x, int y)
	{
		// Characters missing from the table draw nothing and take no space, except ' ', which
		// advances 3 px. For 'д' (row 0, col 4, width 7) the sheet is drawn at x+offset-28 and
		// clipped to 7 x 10, and offset then grows by 8.
		int offset = 0;

		for (int i = 0; i < text.length(); i++)
		{
			for (int row = 0; row < cyrillicAlphabet.length; row++)
			{
				for (int col = 0; col < cyrillicAlphabet[row].length; col++)
				{
					if (text.charAt(i) == cyrillicAlphabet[row][col])
					{
						g.setClip(x + offset, y, letterWidths[row][col], 10);
						g.drawImage(logoImage, offset + x - col * 7, y - row * 10, 0);
						offset += letterWidths[row][col] + 1;
					}
				}
			}

			if (text.charAt(i) == ' ')
				offset += 3;
		}

		// Restores the full 132 x 176 screen clip.
		g.setClip(0, 0, 132, 176);
	}

	// =========================================================================
	// drawFrame()
	// Renders the current screen depending on GameState.state and screenState.
	// =========================================================================
	private void drawFrame()
	{
		// Helpers leave narrower clips behind, so every frame starts from the full screen.
		graphics.setClip(0, 0, 132, 176);

		if (showDebug)
		{
			graphics.setColor(0xFF0000);
			graphics.fillRect(0, 0, 100, 100);
		}

		if (GameState.state == 0)
		{
			// ------------------------------------------------------------------
			// MENU MODE
			// ------------------------------------------------------------------

			if (screenState == SCREEN_SPLASH)
			{
				graphics.drawImage(logoImage, 0, 0, 0);

				if (hasElapsed(3000L) && screenState == SCREEN_SPLASH)
					loadAlphabetImage();
			}
			else if (screenState == SCREEN_SOUND)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 132, 176);
				drawCyrillicText(graphics, "включить", 44, 78);
				drawCyrillicText(graphics, "звук", 50, 88);
				// The 7 x 10 clip at (75, 88) with the sheet drawn at (40, 78) shows the
				// digitsImage cell at (35, 10).
				graphics.setClip(75, 88, 7, 10);
				graphics.drawImage(digitsImage, 40, 78, 0);
				graphics.setClip(0, 0, 132, 176);
				drawCyrillicText(graphics, "да", 2, 166);
				// Right-aligns "нет" with a 2 px margin: 132 - 5 - 5 - 5 - 2 (the gaps between
				// letters) - 2 = 113.
				drawCyrillicText(graphics, "нет",
						132 - letterWidths[1][3] - letterWidths[0][5] - letterWidths[1][8] - 2 - 2, 166);
			}
			else if (screenState == SCREEN_LRC)
			{
				// lrc.png with the key hint blinking near the bottom.
				if (logoImage != null)
					graphics.drawImage(logoImage, 0, 0, 0);

				if (hasElapsed(400L))
					blinkOn = !blinkOn;

				if (blinkOn)
					graphics.drawImage(keyboardImage,
							(132 - keyboardImage.getWidth()) / 2, 151, 0);

				try {
					// Music starts only once, on the first SCREEN_LRC frame after music was
					// enabled on the prompt.
					if (!musicStarted && GameState.playMusic)
					{
						musicPlayer.play();
						musicStarted = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else
			{
				if (GameState.raceEnded)
				{
					GameState.endGame();
					System.gc();
				}

				if (loadState == 0)
				{
					menu.update();
				}

				// The menu is painted only on frames where it reports a change.
				if (menu.dirty || menu.repaintNeeded)
				{
					menu.paint(graphics);
				}

				// This runs after the first menu paint, so run() resets input on its next pass.
				if (loadState == 2)
					loadState = 1;

				if (GameState.raceRequested)
				{
					raceLoader = new MenuScreen();
					raceLoader.start();
				}
			}

		}
		else if (GameState.state == 1)
		{
			screenRenderer.render(graphics, raceScreen);
		}
		else if (GameState.state == -1)
		{
			// Loading progress bar.
			graphics.setClip(24, barY, 83, 10);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(24, barY, 83, 10);
			graphics.setColor(128, 128, 128);
			int barOffset = 0;
			// Draws one 5 x 8 block for every 5 points of progress, at a 6 px pitch, cut to the 83 x 10 frame
			// by the clip.
			for (int i = 0; i < GameState.loadingProgress / 5; i++) {
				graphics.fillRect(24 + 3 + barOffset, barY + 1, 5, 8);
				barOffset += 6;
			}
			if (GameState.loadingProgress == 100 && raceLoader != null) {
				raceLoader = null;
				System.gc();
			}

			graphics.setClip(0, 0, 132, 176);
		}
		// FPS counter updated every second.
		if (hasIntervalPassed(1000L))
		{
			fps          = frameCounter;
			frameCounter = 0;
		}
		frameCounter++;
	}

	// =========================================================================
	// Constants
	// =========================================================================
	private static final int SCREEN_SOUND  = -1;
	/**
	 * These values are only compared for equality. The screens run SPLASH, SOUND, LRC, BOOT.
	 */
	private static final int SCREEN_SPLASH = 0;
	private static final int SCREEN_LRC    = 1;
	private static final int SCREEN_BOOT   = 2;
}
