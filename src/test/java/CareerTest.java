/*
 * Drives the career through the emulator's keys and checks the results in GameData's statics:
 * profiles, buying and trading cars, race pay, upgrades, options and the saved record. The game
 * starts once per class, so a menu or race left by one test stays on RaceCanvas until
 * backToMainMenu puts up a fresh menu and empties the profile list. profile() seeds profiles
 * straight into that list, and the number of profiles changes which screen the same keys reach.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Profiles and the career, through the menus as RaceCanvas drives them.
 */
public class CareerTest
{
	/**
	 * Reassigned after each race because the end of a race leaves a new MenuScreen2 on the canvas.
	 */
	static MenuScreen2 menu;

	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.mainMenu();
	}

	@Before
	public void backToMainMenu()
	{
		menu = Phone.freshMenu();
		GameData.players = new GameData[5];
		GameData.playerCount = 0;
	}

	/**
	 * Appends at playerCount, so the order of calls is the order of the list that career() counts
	 * through with DOWN.
	 */
	static GameData profile(String name, int carType, int progress, int money)
	{
		GameData p = GameData.players[GameData.playerCount++] = new GameData();
		p.name = name;
		p.carType = carType;
		p.progress = progress;
		p.money = money;
		return p;
	}

	/**
	 * From the main menu through continue and the profile list to the career menu.
	 */
	static void career(GameData p) throws Exception
	{
		// Two DOWNs and SELECT reach screen 3, then one DOWN for each profile before p, found by
		// identity, so p must come from profile().
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		assertEquals(3, menu.screen);
		for (int i = 0; GameData.players[i] != p; i++)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
	}

	/**
	 * From the career menu through next race (47) into the race past its countdown.
	 */
	static Car nextRace() throws Exception
	{
		// The first SELECT reaches screen 47; the second starts the race only if the profile holds
		// the car of the race's block, else it stops on screen 48.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		return Phone.raceStarted();
	}

	@Test
	public void newCareerNamesAProfileAndBuysCarZero() throws Exception
	{
		// With no profiles, this entry leads to name entry 7; with five, the same keys reach 23.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(7, menu.screen);
		// FIRE types the lit letter and RIGHT lights the next one, giving "а" then "б".
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals("аб", menu.typedText);
		Phone.press(Phone.BACK);
		assertEquals("а", menu.typedText);
		// Six more letters after "а" would make seven, so the last one is dropped.
		Phone.press(Phone.FIRE, 6);
		assertEquals("names stop at 6 letters", "аббббб", menu.typedText);

		Phone.press(Phone.SELECT);
		assertEquals(43, menu.screen);
		assertEquals(1, GameData.playerCount);
		assertSame(GameData.players[0], GameData.current);
		assertEquals("the new profile is the one in play", 0, GameData.playerIndex);
		assertEquals("аббббб", GameData.current.name);
		assertEquals(-1, GameData.current.carType);
		assertArrayEquals(new int[] { -1, -1, -1 }, GameData.current.unlocked);

		// Screen 43 is expected to stay put for any car but 0, and buying car 0 takes all 8000 of
		// a new profile's money.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertEquals("only car 0 is for sale", 43, menu.screen);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		assertEquals(26, menu.screen);
		assertEquals(0, GameData.current.carType);
		assertEquals(0, GameData.current.money);
	}

	@Test
	public void withFiveProfilesNewCareerOverwritesThePickedSlot() throws Exception
	{
		for (int i = 0; i < 5; i++)
		{
			profile("и" + i, 0, i, 100);
		}
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(23, menu.screen);
		assertEquals("и2", menu.labels[10]);
		// Picks slot 2; the new profile replaces it with default money, slot 3 keeps its profile,
		// and the count stays 5.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		assertEquals(7, menu.screen);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SELECT);

		assertEquals(43, menu.screen);
		assertEquals(5, GameData.playerCount);
		assertEquals("а", GameData.players[2].name);
		assertEquals(8000, GameData.players[2].money);
		assertEquals("и3", GameData.players[3].name);
	}

	@Test
	public void continueLeadsToTheCareerMenuOrTheCarShop() throws Exception
	{
		// A profile with a car continues to 26, one with carType -1 to 43.
		GameData driver = profile("в", 1, 4, 500);
		GameData walker = profile("г", -1, 0, 8000);
		career(driver);
		assertEquals(26, menu.screen);
		assertSame(driver, GameData.current);
		assertEquals(0, GameData.playerIndex);

		Phone.press(Phone.BACK);
		assertEquals(27, menu.screen);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN, 3);
		// Three DOWNs over two profiles leave the cursor on row 1, the last, without wrapping.
		assertEquals("the list ends with the profiles", 1, menu.cursorRow[3]);
		Phone.press(Phone.SELECT);
		assertEquals(43, menu.screen);
		assertSame(walker, GameData.current);
	}

	@Test
	public void nextRaceNeedsTheCarOfItsBlockAndAWinPays() throws Exception
	{
		GameData p = profile("д", 0, 3, 100);
		career(p);
		Phone.press(Phone.SELECT);
		assertEquals(47, menu.screen);
		Phone.press(Phone.SELECT);
		assertEquals("screen 48 names car 1", 48, menu.screen);
		Phone.press(Phone.BACK);
		assertEquals(26, menu.screen);

		p.carType = 1;
		Car car = nextRace();
		assertEquals(1, p.races);
		assertEquals("level 1, stage 1", 1, RoadScene.instance.level);
		assertEquals(3, GameState.laps);
		// Putting the car at laps times lapLength finishes the race ahead of the rivals; the win
		// adds one to progress and pays 5000.
		car.totalDistance = GameState.lapLength * GameState.laps;

		menu = Phone.raceOver(38);
		assertEquals(4, p.progress);
		assertEquals(100 + 5000, p.money);
		Phone.press(Phone.SELECT);
		assertEquals(26, menu.screen);
	}

	@Test
	public void aLostRaceOffersRetryOrTheCareerMenu() throws Exception
	{
		GameData p = profile("е", 0, 0, 100);
		career(p);
		Car car = nextRace();
		for (int i = 0; i < 3; i++)
		{
			// Rivals 500 past the finish make the race lost: no progress and no pay.
			RoadScene.instance.hazards[i].totalDistance = GameState.lapLength * GameState.laps + 500;
		}
		car.totalDistance = GameState.lapLength * GameState.laps;

		menu = Phone.raceOver(28);
		assertEquals(0, p.progress);
		assertEquals(100, p.money);
		Phone.press(Phone.SELECT);
		// SELECT on the lost-race screen retries; a damage of 201 is expected to end that race as
		// lost as well.
		Phone.raceStarted().damage = 201;
		menu = Phone.raceOver(28);
		assertEquals("the retry counts as a race", 2, p.races);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(26, menu.screen);
	}

	@Test
	public void theLastWinAdvancesWithoutPayAndLeadsToTheMainMenu() throws Exception
	{
		// Fakes a won race through GameState's flags; from progress 12 the win adds 1 but pays
		// nothing.
		GameData.current = profile("ж", 3, 12, 100);
		GameData.playerIndex = 0;
		GameState.won = true;
		GameState.raceEnded = true;
		menu = Phone.raceOver(38);
		assertEquals(13, GameData.current.progress);
		assertEquals(100, GameData.current.money);
		Phone.press(Phone.SELECT);
		assertEquals(27, menu.screen);
	}

	@Test
	public void anUpgradeMustBeEarnedNotOwnedAndAffordable() throws Exception
	{
		GameData p = profile("з", 0, 2, 1600);
		career(p);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(45, menu.screen);
		Phone.press(Phone.SELECT);
		assertEquals(39, menu.screen);
		Phone.press(Phone.SELECT);
		assertEquals(40, menu.screen);
		Phone.press(Phone.SELECT);
		// 1600 less 1500 leaves 100, and category 0, level 0, is expected to be earned by progress
		// 2.
		assertEquals("level 0 of category 0 was won in race 2", 0, p.unlocked[0]);
		assertEquals(100, p.money);
		assertEquals(39, menu.screen);

		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertEquals(41, menu.screen);
		Phone.press(Phone.SELECT);
		// Level 0 of category 1 costs 1000, more than the 100 left, so nothing changes.
		assertEquals("1000 is more than the money", -1, p.unlocked[1]);

		p.money = 10000;
		Phone.press(Phone.BACK);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		// selectedIndex[40] keeps the level lit when screen 40 was left.
		assertEquals(1, menu.selectedIndex[40]);
		Phone.press(Phone.SELECT);
		assertEquals("level 1 was not won yet", 0, p.unlocked[0]);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		// An owned level costs nothing again, and SELECT stays on 40.
		assertEquals("level 0 is owned", 10000, p.money);
		assertEquals(40, menu.screen);
	}

	@Test
	public void aTradeTakesOnlyTheCarOfTheBlockAndItsPriceDifference() throws Exception
	{
		GameData p = profile("й", 0, 3, 999);
		career(p);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(44, menu.screen);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		// Car 1 costs 1000 more than car 0, one more than 999.
		assertEquals("car 1 costs 1000 more", 44, menu.screen);
		p.money = 1000;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		// With 1000, car 2 is still refused because only the block's car can be traded for.
		assertEquals("car 2 is not the block's car", 44, menu.screen);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		assertEquals(45, menu.screen);
		assertEquals(1, p.carType);
		assertEquals(0, p.money);

		Phone.press(Phone.BACK);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		assertEquals(46, menu.screen);
	}

	@Test
	public void optionsKeepTheirEditsOnSelectAndDropThemOnBack() throws Exception
	{
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.SELECT);
		assertEquals(4, menu.screen);
		// Music starts at 0 because the sound prompt was answered no.
		assertEquals(0, menu.toggleStates[0]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertEquals(27, menu.screen);
		// SELECT keeps the edits: music stays off and vibration on.
		assertArrayEquals(new int[] { 0, 1 }, GameData.options);
		assertTrue(GameState.vibrationOn);

		Phone.press(Phone.SELECT);
		Phone.press(Phone.UP);
		Phone.press(Phone.RIGHT);
		assertEquals(1, menu.toggleStates[0]);
		// BACK drops the music toggle that RIGHT just turned on.
		Phone.press(Phone.BACK);
		assertEquals(27, menu.screen);
		assertArrayEquals(new int[] { 0, 1 }, GameData.options);
		assertEquals(false, GameState.playMusic);
	}

	@Test
	public void saveThenLoadGivesTheSameProfilesAndOptions() throws Exception
	{
		GameData p = profile("к", 2, 7, 4321);
		p.unlocked = new int[] { 1, 0, -1 };
		p.races = 9;
		GameData.options = new int[] { 0, 1 };
		// Round-trips through the record store; load() builds new objects, so q is compared field
		// by field.
		GameData.save();
		GameData.players = new GameData[5];
		GameData.playerCount = 0;
		GameData.options = new int[] { 1, 1 };

		GameData.load();
		assertEquals(1, GameData.playerCount);
		GameData q = GameData.players[0];
		assertNotSame(p, q);
		assertEquals("к", q.name);
		assertEquals(2, q.carType);
		assertEquals(7, q.progress);
		assertEquals(4321, q.money);
		assertArrayEquals(p.unlocked, q.unlocked);
		assertEquals(9, q.races);
		assertArrayEquals(new int[] { 0, 1 }, GameData.options);
	}
}
