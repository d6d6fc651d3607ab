/*
 * The start sequence and the main menu run as one session on the canvas from Phone.start.
 * Name-ascending order makes each test continue from the screen the previous one left, and the
 * MIDlet ends only in the last test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the main menu, in the order a player meets them; exiting ends the MIDlet, so it
 * comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@Test
	public void test1SplashPromptAndTitleLeadToTheMainMenu() throws Exception
	{
		RaceCanvas canvas = Phone.start();
		assertEquals(0, canvas.screenState);
		Phone.press(Phone.FIRE);
		// FIRE during the splash leaves screenState at 0.
		assertEquals("the splash ignores keys", 0, canvas.screenState);
		// waitFor polls the condition until it holds or 4000 ms pass.
		Phone.waitFor("the sound prompt after 3 s", () -> canvas.screenState == -1, 4000);

		// BACK answers the sound prompt; the asserts expect music, vibration and options[0] all on
		// afterwards.
		Phone.press(Phone.BACK);
		Phone.waitFor("the title", () -> canvas.screenState == 1, 5000);
		assertTrue(GameState.playMusic);
		assertTrue(GameState.vibrationOn);
		assertEquals(1, GameData.options[0]);
		Phone.waitFor("the title music", () -> canvas.musicStarted, 1000);

		Phone.press(Phone.DOWN);
		Phone.waitFor("the main menu", () -> canvas.loadState == 0, 2000);
		assertEquals(27, canvas.menu.screen);
		assertEquals(6, canvas.menu.children[27].length);
	}

	@Test
	public void test2MainMenuMovesAndStepsThroughTheHelpPages() throws Exception
	{
		MenuScreen2 menu = Phone.canvas.menu;
		// Two presses of DOWN reach row 2; nine more stop at row 5, the last of the six rows.
		Phone.press(Phone.DOWN, 2);
		assertEquals(2, menu.cursorRow[27]);
		Phone.press(Phone.UP);
		assertEquals(1, menu.cursorRow[27]);
		Phone.press(Phone.DOWN, 9);
		assertEquals("the cursor stops on the last row", 5, menu.cursorRow[27]);

		// Row 4 opens screen 49, and SELECT steps through help pages 50 to 54 and then back to 27.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(49, menu.screen);
		for (int page = 50; page <= 54; page++)
		{
			Phone.press(Phone.SELECT);
			assertEquals(page, menu.screen);
		}
		Phone.press(Phone.SELECT);
		assertEquals(27, menu.screen);
	}

	@Test
	public void test3ExitReturnsOnSelectAndEndsOnBack() throws Exception
	{
		MenuScreen2 menu = Phone.canvas.menu;
		// The cursor is still on row 4 from the previous test, so one DOWN reaches row 5, exit.
		Phone.press(Phone.DOWN);
		assertEquals(5, menu.cursorRow[27]);
		Phone.press(Phone.SELECT);
		assertEquals(6, menu.screen);
		Phone.press(Phone.SELECT);
		assertEquals(27, menu.screen);
		assertTrue(Phone.canvas.running);

		// SELECT reopens exit screen 6, and BACK there clears running.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.BACK);
		assertFalse("the paint loop stops", Phone.canvas.running);
	}
}
