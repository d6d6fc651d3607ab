/*
 * Owns the road scene and the player's car for one race, and draws either the race or a pause
 * overlay. start must run after construction so the scene receives its level segments and the car.
 * render then runs with the GameScreen whose update is applied to the car.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseScreen
{
    public  RoadScene game;
	public  Car   car;
	private Image menuImage;
	private Image  daImage;
    private Image  netImage;
		
	public PauseScreen()
	{
	 // Progress rises by 5 before the scene, before the car and before the pause pictures, 15 in
	 // all.
	 GameState.loadingProgress+=5;	
	 game = new RoadScene();
     GameState.loadingProgress+=5;
	 car = new Car(20, 5);
	 GameState.loadingProgress+=5;
	 try
		{
			menuImage = Image.createImage("/images/data/image/pause/menu.png");
			daImage = Image.createImage("/images/data/image/pause/da.png");
			netImage = Image.createImage("/images/data/image/pause/net.png");
		}
		catch(Exception exception) {  exception.printStackTrace(); }
	}
	
	
	public final void start()
	{
		LevelData levelData = new LevelData();
		levelData.load(game.level);
		game.init(levelData.segments, levelData.segmentCount, car);
		System.gc();
		GameState.state = 1;
	}
	
	
	public final void render(Graphics g, GameScreen controls)
	{
		if(!GameState.inMenu)
		{
		game.paint(g, car);
		// Controls and the slowDown then accelerate pair apply only once raceStarted is true.
		// Before that, the scene and car are still drawn.
		if(GameState.raceStarted)
		controls.update(car);
		car.updateAndDraw(g);
		if(GameState.raceStarted)
		{
		car.slowDown();
		car.accelerate();
		}
		}
		else
		{
			controls.update(car);
			// The overlay is centred on a 132 by 176 area. The marker is offset from the overlay's
			// corner: 31 right for da or 52 for net, and 28 down.
			g.drawImage(menuImage, (132 - menuImage.getWidth()) / 2, (176 - menuImage.getHeight()) / 2, 0);
			if(GameScreen.daSelected) g.drawImage(daImage, (132 - menuImage.getWidth()) / 2 + 31, (176 - menuImage.getHeight()) / 2 + 28, 0); 
			    else g.drawImage(netImage, (132 - menuImage.getWidth()) / 2 + 52, (176 - menuImage.getHeight()) / 2 + 28, 0);
			g.setClip(0, 0, 176, 220);
		}
	}
	
}
