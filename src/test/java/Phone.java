import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside the test JVM, on the phone stand-in of stubs/, and presses
 * its keys. Surefire gives every test class a JVM of its own.
 */
final class Phone
{
	static final int BACK = -1, SELECT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;

	static RaceCanvas canvas;

	/**
	 * Starts the MIDlet as MicroEmulator runs it and waits for its canvas.
	 */
	static RaceCanvas start() throws Exception
	{
		Headless.main(new String[] { "--device", "phone/device.xml", "--appclassloader", "system", "MainClass" });
		waitFor("the canvas", () -> RaceCanvas.instance != null, 5000);
		return canvas = RaceCanvas.instance;
	}

	/**
	 * Starts the game and answers the sound prompt with no, then leaves the title for the menu.
	 */
	static MenuScreen2 mainMenu() throws Exception
	{
		start();
		waitFor("the sound prompt", () -> canvas.screenState == -1, 5000);
		press(SELECT);
		press(FIRE);
		waitFor("the main menu", () -> canvas.screenState == 2 && canvas.loadState == 0, 3000);
		return canvas.menu;
	}

	/**
	 * Presses and releases a key through the emulator's event queue, the thread that also paints,
	 * each long enough for the paint loop to act on it.
	 */
	static void press(int key) throws InterruptedException
	{
		hold(key, true);
		Thread.sleep(120);
		hold(key, false);
		Thread.sleep(120);
	}

	static void hold(int key, boolean down)
	{
		if (down)
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		} else
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
	}

	static void press(int key, int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++)
		{
			press(key);
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/**
	 * Puts up a fresh main menu, as the end of a race leaves one.
	 */
	static MenuScreen2 freshMenu()
	{
		MenuScreen2 menu = new MenuScreen2();
		menu.initialize();
		return canvas.menu = menu;
	}

	/**
	 * From a fresh main menu through quick race, car 0 and the given track to the race past its
	 * countdown.
	 */
	static Car quickRace(int track) throws InterruptedException
	{
		freshMenu();
		press(SELECT);
		press(SELECT);
		press(RIGHT, track);
		press(SELECT);
		return raceStarted();
	}

	/**
	 * Waits until a race runs past its countdown.
	 */
	static Car raceStarted() throws InterruptedException
	{
		waitFor("the race", () -> GameState.state == 1 && GameState.raceStarted, 8000);
		return canvas.screenRenderer.car;
	}

	/**
	 * Waits until a race has gone back to the given menu screen.
	 */
	static MenuScreen2 raceOver(int screen) throws InterruptedException
	{
		waitFor("screen " + screen + " after the race", () -> GameState.state == 0 && canvas.menu != null
				&& canvas.menu.screen == screen, 6000);
		return canvas.menu;
	}
}
