/*
 * Plays quick races through the emulator and checks how GameScreen turns held keys into steering,
 * nitro and braking, and how its pause menu stops, resumes or ends a race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race controls and the pause menu, with keys sent through the emulator in a quick race.
 */
public class ControlsTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.mainMenu();
	}

	@Test
	public void steeringStaysWithinTheBoundsNitroBurnsTheGaugeBrakingSlows() throws Exception
	{
		Car car = Phone.quickRace(0);
		Phone.hold(Phone.LEFT, true);
		// Holding LEFT makes leftLimit the target; it is expected to be 2700, and the car stays
		// there.
		Phone.waitFor("the left bound", () -> car.position == car.leftLimit, 2000);
		Thread.sleep(300);
		assertEquals(2700, car.position);
		Phone.hold(Phone.LEFT, false);
		Phone.hold(Phone.RIGHT, true);
		Thread.sleep(100);
		Phone.hold(Phone.RIGHT, false);
		// Releasing RIGHT makes the car's position its target, so the glide stops between 2700 and
		// -4000 and stays put.
		Thread.sleep(200);
		int stopped = car.position;
		assertTrue("letting go stops the glide", stopped < 2700 && stopped > -4000);
		Thread.sleep(300);
		assertEquals(stopped, car.position);
		Phone.hold(Phone.RIGHT, true);
		Phone.waitFor("the right bound", () -> car.position == -car.rightLimit, 2000);
		Phone.hold(Phone.RIGHT, false);

		car.nitro = 20;
		int speed = car.currentSpeed;
		Phone.hold(Phone.UP, true);
		// While UP is held, each frame burns one unit of nitro until it reaches 0, where it stays.
		Phone.waitFor("an empty gauge", () -> car.nitro == 0, 2000);
		assertTrue("nitro speeds the car up", car.currentSpeed - speed > 100);
		Thread.sleep(300);
		assertEquals(0, car.nitro);
		Phone.hold(Phone.UP, false);

		speed = car.currentSpeed;
		Phone.hold(Phone.DOWN, true);
		Thread.sleep(300);
		Phone.hold(Phone.DOWN, false);
		assertTrue("the brake slows the car", car.currentSpeed < speed);
		car.damage = 201;
		Phone.raceOver(27);
	}

	@Test
	public void pauseStopsTheRaceNoResumesItAndYesQuits() throws Exception
	{
		Car car = Phone.quickRace(1);
		// SELECT opens the pause menu only once the race has started, with нет lit.
		Phone.press(Phone.SELECT);
		assertTrue(GameState.inMenu);
		assertFalse("нет is lit", GameScreen.daSelected);
		int distance = car.totalDistance;
		int rival = RoadScene.instance.hazards[0].totalDistance;
		Thread.sleep(1000);
		assertEquals(distance, car.totalDistance);
		assertEquals(rival, RoadScene.instance.hazards[0].totalDistance);
		Phone.press(Phone.LEFT);
		assertTrue(GameScreen.daSelected);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertFalse(GameState.inMenu);
		assertEquals(1, GameState.state);
		// The pause ran from SELECT's press through the 1000 ms sleep and the LEFT, RIGHT and
		// SELECT presses, at least 1720 ms, so at least 1200 of it is counted as paused.
		assertTrue("the clock leaves the pause out", RoadScene.instance.pausedMillis >= 1200);
		Thread.sleep(300);
		assertTrue(RoadScene.instance.hazards[0].totalDistance > rival);

		// BACK pauses again; LEFT lights да and FIRE confirms it, ending the race as lost.
		Phone.press(Phone.BACK);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.raceOver(27);
		assertFalse(GameState.won);
	}
}
