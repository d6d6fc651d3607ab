/*
 * Races are checked through the Phone helper, which starts them from the menus, and through direct
 * construction of RoadScene, Car and LevelData that skips the paint loop. All tests share static
 * state in GameData, GameState and RoadScene.instance, so each race overwrites the one before it.
 * race() builds a scene, frame() paints one frame so the scene and car update, and followTraffic()
 * repeats the rival's hit check at fixed gaps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Races as GameState.startGame builds them from the menus, and the rules of RoadScene, Track and
 * Car that a race rests on.
 */
public class RaceTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.mainMenu();
		// The best profile has won every race, so all four tracks are open.
		GameData.players[0] = new GameData();
		GameData.players[0].progress = 12;
		GameData.playerCount = 1;
	}

	@Test
	public void aQuickRaceOnEachTrackRunsFourLapsAndReturnsToTheMainMenu() throws Exception
	{
		// Track indices run 0 to 3, and the scene's level is one higher, so track 0 loads level 1.
		for (int track = 0; track < 4; track++)
		{
			Car car = Phone.quickRace(track);
			RoadScene road = RoadScene.instance;
			assertEquals(100, GameState.loadingProgress);
			assertEquals(track + 1, road.level);
			assertEquals(4, GameState.laps);
			assertEquals("rank of 4", 4, GameState.racers);
			// These distances are read before the sleep, so the asserts after it show that the
			// running loop moved each one.
			int rival = road.hazards[0].totalDistance;
			int traffic = road.obstacles[0].distanceAt(0, 0);
			Thread.sleep(1500);
			assertTrue("the rivals drive", road.hazards[0].totalDistance > rival);
			// Only a change is required here, not an increase.
			assertTrue("the traffic drives", road.obstacles[0].distanceAt(0, 0) != traffic);
			assertTrue("the car drives", car.totalDistance > 0);

			// Exactly four laps of distance; screen 27 passed to raceOver is the main menu, as
			// StartTest asserts.
			car.totalDistance = GameState.lapLength * 4;
			long finish = System.currentTimeMillis();
			Phone.raceOver(27);
			// The bound is 1900 ms rather than 2000, which leaves 100 ms of slack around the
			// two-second finish display.
			assertTrue("the finish shows 2 s", System.currentTimeMillis() - finish >= 1900);
		}
	}

	@Test
	public void damageOver200EndsTheRaceWithTheGameOverPicture() throws Exception
	{
		Car car = Phone.quickRace(0);
		// A value just past 200 is set; the asserts expect state 1 and damage clamped back to 200.
		car.damage = 201;
		Thread.sleep(1000);
		assertEquals("the game-over picture stays 2 s", 1, GameState.state);
		assertEquals(200, car.damage);
		Phone.raceOver(27);
		assertFalse(GameState.won);
	}

	/**
	 * Builds a race the way PauseScreen does, off the paint loop, which stays in the menu.
	 */
	static Car race(int progress)
	{
		// Both names now refer to one object, so the writes below also change GameData.defaults.
		GameData.current = GameData.defaults;
		GameData.current.progress = progress;
		GameData.current.carType = 0;
		GameData.current.unlocked = new int[] { 0, 0, 0 };
		GameData.playerIndex = -1;
		GameState.raceOver = false;
		new RoadScene();
		Car car = new Car(20, 5);
		LevelData data = new LevelData();
		data.load(RoadScene.instance.level);
		RoadScene.instance.init(data.segments, data.segmentCount, car);
		return car;
	}

	static void frame(Car car)
	{
		// Each frame draws into a fresh 132 by 176 off-screen image.
		Graphics g = Image.createImage(132, 176).getGraphics();
		RoadScene.instance.paint(g, car);
		car.updateAndDraw(g);
	}

	/**
	 * Thirty rival steps with the traffic item 50 ahead of the rival and the car 50 behind it.
	 */
	static void followTraffic(Car car, Track rival, ObstacleRow traffic)
	{
		for (int i = 0; i < 30; i++)
		{
			// The car and the traffic are repositioned from the rival's current distance on every
			// step, so the gaps stay at 50 however far the rival moves.
			car.distance = rival.distanceAt(0, 0) - 50;
			traffic.slotPositions[0][0] = rival.distanceAt(0, 0) + 50;
			rival.checkHits(car, RoadScene.instance.obstacles, 0);
		}
	}

	@Test
	public void rivalsLeaveTheLaneOfTrafficAheadOfThem() throws Exception
	{
		Car car = race(11);
		Track rival = RoadScene.instance.hazards[0];
		ObstacleRow traffic = RoadScene.instance.obstacles[0];
		rival.setState(0, 2);
		rival.positions[0] = 0;
		traffic.setState(0, 2);
		followTraffic(car, rival, traffic);
		assertEquals("one-way road: from lane 2 to lane 1", -16, rival.lateralAt(0));

		// Per the assertion messages, difficulty 1 turns the one-way road into a two-way road with
		// oncoming traffic.
		GameState.difficulty = 1;
		rival.setState(0, -2);
		rival.positions[0] = 5;
		traffic.setState(0, -2);
		followTraffic(car, rival, traffic);
		assertEquals("two-way road: oncoming traffic sends it back to lane 2", -5, rival.lateralAt(0));
	}

	@Test
	public void theRankCountsTheRivalsTheCarIsAhead() throws Exception
	{
		Car car = race(9);
		Track[] rivals = RoadScene.instance.hazards;
		// Rivals sit at 1000, 2000 and 3000. At 3500 the car leads all three, giving rank 1; at
		// 500 it leads none, giving rank 4.
		rivals[0].totalDistance = 1000;
		rivals[1].totalDistance = 2000;
		rivals[2].totalDistance = 3000;
		int[] ranks = new int[4];
		int[] distances = { 3500, 2500, 1500, 500 };
		for (int i = 0; i < 4; i++)
		{
			car.totalDistance = distances[i];
			frame(car);
			ranks[i] = GameState.rank;
		}
		assertEquals("1 2 3 4", "1 2 3 4", ranks[0] + " " + ranks[1] + " " + ranks[2] + " " + ranks[3]);
	}

	@Test
	public void trafficAheadHurtsAndSlowsTheCarAndOncomingTrafficThrowsIt() throws Exception
	{
		Car car = race(9);
		ObstacleRow ahead = RoadScene.instance.obstacles[0];
		ObstacleRow oncoming = RoadScene.instance.obstacles[3];
		car.setSpeed(6);
		// Traffic is placed 10 ahead at the car's lateral position; positions holds half of
		// getPositionMeters.
		ahead.slotPositions[0][0] = car.distance + 10;
		ahead.positions[0] = car.getPositionMeters() / 2;
		frame(car);
		assertEquals(2, car.damage);
		assertTrue("slowed to the traffic's speed", car.currentSpeed <= 200);

		// The first traffic item is moved away to 1000, so only the oncoming one can hit in this
		// frame.
		ahead.slotPositions[0][0] = 1000;
		car.position = 1000;
		car.displaySpeed = 500;
		oncoming.slotPositions[0][0] = car.distance + 15;
		oncoming.positions[0] = car.getPositionMeters() / 2;
		frame(car);
		assertEquals("thrown to the side", -1300, car.position);
		// The oncoming hit adds 10 + 2 * 5 = 20 to the earlier 2, for a total of 22.
		assertEquals(2 + 10 + 2 * 5, car.damage);
	}

	@Test
	public void eachLapTopsUpTheNitroAndTheLastOneFinishes() throws Exception
	{
		Car car = race(10);
		// Starting from zero nitro makes the lap top-up of 48 show exactly.
		car.nitro = 0;
		car.totalDistance = GameState.lapLength + 1;
		frame(car);
		assertEquals(48, car.nitro);
		assertFalse(GameState.raceOver);
		car.totalDistance = GameState.lapLength * GameState.laps;
		frame(car);
		assertTrue("the race is finishing", GameState.raceOver);
	}
}
