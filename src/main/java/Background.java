/*
 * Loads background pictures for one of four road types and draws them in two passes, far and near.
 * Each picture's bottom edge sits on screen row 126. For road type 4, the pictures and their
 * placement follow the car's curveCount. The far pass scrolls with the car's distance, so xOffset
 * is recomputed on every far call, while the near pass uses fixed positions. Road types 1 to 3
 * draw a single picture at a fixed x, with a height taken from MainClass.backgroundHeights.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background
{
	public  Image[] images;
	private int  xOffset;
	/**
	 * Selects the picture set. Values other than 1 to 4 leave images null, and both draw methods
	 * then draw nothing for that road.
	 */
	private int  roadType;
	
	public Background(int i)
	{
        // loadingProgress rises by 5 before the pictures load and by 5 after, so one construction
        // adds 10.
        GameState.loadingProgress+=5;	
	    roadType = i;
		xOffset = 10;
		try
		{
			if(roadType == 1)
			{
				images = new Image[1];
				images[0] = Image.createImage("/images/data/image/road4/back.png");
			} else if(roadType == 2)
			{
				images = new Image[1];
				images[0] = Image.createImage("/images/data/image/road2/back.png");
			} else if(roadType == 3)
			{
				images = new Image[1];
				images[0] = Image.createImage("/images/data/image/road3/back.png");
			} else
			if(roadType == 4)
			{
				// Road type 4 holds five pictures, and the draw methods index them 0 to 4 in this
				// order.
				images = new Image[5];
				images[0] = Image.createImage("/images/data/image/road1/mgy.png");
				images[1] = Image.createImage("/images/data/image/road1/les.png");
				images[2] = Image.createImage("/images/data/image/road1/gorod.png");
				images[3] = Image.createImage("/images/data/image/road1/gorodles.png");
				images[4] = Image.createImage("/images/data/image/road1/lesgorod.png");
			}
		}
		 catch(Exception ioexception) { }
		GameState.loadingProgress+=5;
	}
	
	public final void drawFarLayers(Graphics g, Car s)
	{
		// The loop body runs only once, with i at 0, so images[i] here is images[0].
		int i = 0;
		do
		{
			if(i >= 1) break;
			if(roadType == 4)
			{
				if(s.curveCount == 1)
				{
					// Scrolls one pixel per three distance units from the segment start. Starts
					// are 1800, 3400, 6000 and 7600 for curve counts 1, 2, 3 and 0. For example,
					// distance 2100 with one curve gives an offset of 110.
					xOffset = 10 + (s.distance - 1800) / 3;
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, and subtracting the height from
					// 126 puts the picture's bottom on row 126. This loop draws one images[2]
					// copy, one of its own widths left of images[3].
					for(int j = 0; j < 1; j++)
					g.drawImage(images[2], -190 + xOffset + (j - 1) * images[2].getWidth(), 126 - images[2].getHeight(), 20);

					g.drawImage(images[3], -190 + xOffset + 0 * images[3].getWidth(), 126 - images[3].getHeight(), 20);
					// Seven images[1] copies follow images[3] to the right, spaced by images[1]'s
					// width at offsets 1 to 7.
					for(int j1 = 2; j1 < 9; j1++) g.drawImage(images[1], -190 + xOffset + (j1 - 1) * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					g.drawImage(images[0], xOffset - 25, 126 - images[0].getHeight() + 5, 20);
					break;
                }
				if(s.curveCount == 2)
				{
					// The scroll is the same one pixel per three units, counted from 3400. For
					// example, distance 3700 gives 20 + 100 = 120.
					xOffset = 20 + (s.distance - 1800 - 600 - 1000) / 3;
					for(int k = 0; k < 4; k++) g.drawImage(images[1], xOffset + k * images[1].getWidth(), 126 - images[1].getHeight(), 20);
					for(int k1 = -3; k1 < 10; k1++) g.drawImage(images[2], -200 + xOffset + (k1 - 1) * images[2].getWidth(), 126 - images[2].getHeight() + 5, 20);

					break;
                }
				if(s.curveCount == 3)
				{
					xOffset = 20 + (s.distance - 1800 - 600 - 1000 - 600 - 2000) / 3;
					for(int l = -3; l < 10; l++) g.drawImage(images[2], -10 + xOffset + (l - 1) * images[2].getWidth(), 126 - images[2].getHeight() + 5, 20);

					for(int l1 = 0; l1 < 7; l1++) g.drawImage(images[1], -200 + xOffset + (l1 - 4) * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					break;
                }
				if(s.curveCount == 0)
				{
					// The base is -194, so at distance 7600 the pictures start far to the left. At
					// 7900, xOffset is -194 + 100 = -94.
					xOffset = -194 + (s.distance - 1800 - 600 - 1000 - 600 - 2000 - 600 - 1000) / 3;
					for(int i1 = -2; i1 < 2; i1++) g.drawImage(images[1], xOffset - images[1].getWidth() + i1 * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					for(int i2 = -2; i2 < 13; i2++) g.drawImage(images[1], 144 + xOffset + i2 * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					g.drawImage(images[0], xOffset - 25, 126 - images[0].getHeight() + 5, 20);
					break;
                }
			} else
			if(roadType != 2) if(roadType == 3) g.drawImage(images[i], -49, 126 - MainClass.backgroundHeights[roadType - 1], 0);
			i++;
		} while(true);
	}
	
	public final void drawNearLayers(Graphics g, Car s)
	{
		int i = 0;
		do
		{
			if(i >= 1) break;
			// Road type 4's near pictures sit at fixed x values and do not scroll with distance.
			if(roadType == 4)
			{
				if(s.curveCount == 0)
				{
					for(int j = 0; j < 2; j++) g.drawImage(images[1], 0 + j * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					g.drawImage(images[0], -15, 126 - images[0].getHeight() + 5, 20);
					break;
                }
				if(s.curveCount == 1)
				{
					for(int k = 0; k < 1; k++) g.drawImage(images[2], 20 + (k - 1) * images[2].getWidth(), 126 - images[2].getHeight(), 20);

					g.drawImage(images[3], 20 + 0 * images[3].getWidth(), 126 - images[3].getHeight(), 20);
					for(int l = 2; l < 8; l++) g.drawImage(images[1], 20 + (l - 1) * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					break;
                }
				if(s.curveCount == 2)
				{
					for(int i1 = -3; i1 < 9; i1++) g.drawImage(images[2], 20 + (i1 - 1) * images[2].getWidth(), 126 - images[2].getHeight() + 5, 20);

					break;
                }
				if(s.curveCount == 3)
				{
					for(int j1 = 1; j1 < 3; j1++) g.drawImage(images[2], 20 + 4 * images[1].getWidth() - 10 + (j1 - 1) * images[2].getWidth(), 126 - images[2].getHeight() + 5, 20);

					for(int k1 = 0; k1 < 4; k1++) g.drawImage(images[1], 20 + (k1 - 1) * images[1].getWidth(), 126 - images[1].getHeight(), 20);

					// The last two images[1] copies are pushed 5 and then 10 pixels below the
					// common bottom line.
					g.drawImage(images[1], 20 + 3 * images[1].getWidth(), 126 - images[1].getHeight() + 5, 20);
					g.drawImage(images[1], 20 + 4 * images[1].getWidth(), 126 - images[1].getHeight() + 10, 20);

					break;
                }
			} else
			if(roadType == 2) g.drawImage(images[i], 10, 126 - MainClass.backgroundHeights[roadType - 1], 0); else if(roadType == 3) g.drawImage(images[i], -29, 126 - MainClass.backgroundHeights[roadType - 1], 0); else if(roadType == 1) g.drawImage(images[i], 0, 126 - MainClass.backgroundHeights[roadType - 1], 0);
			i++;
		} while(true);
	}
	
}
