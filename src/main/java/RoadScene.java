/*
 * Builds and runs one race scene on a 132 x 176 screen. The constructor picks the level, stage and
 * lap count from the saved progress and creates the roadside boards, obstacle rows and hazard
 * tracks for that level. init must run next: it loads the images and tile tables, copies the track
 * segments and lets a Scheduler place everything, including the car. Each paint call moves the
 * camera along the segments and moves the scenery, obstacles and hazards, unless the canvas is in
 * fast mode or a menu. It then draws sky, ground, road bands, scenery and depth-sorted sprites,
 * runs the countdown or the hit checks and timer, and finally applies collisions and sets
 * GameState.rank. sideOffset, derived from the current segment's curve, is the one value that
 * bends every drawn layer.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoadScene {

	/**
	 * Sum of all segment lengths, built in init and also stored as GameState.lapLength; updateLane
	 * and paintObjects compare car.distance with it to spot the last 200 or 190 units of a lap.
	 */
	private int totalLength;

	/**
	 * Number of segments copied by init; updateCamera wraps segmentIndex to 0 after segmentCount -
	 * 1.
	 */
	private int segmentCount;

	/**
	 * Copies of the track segments in driving order; updateCamera reads each one's length, its
	 * direction character ('<', '>' or '|') and its curve factor.
	 */
	private Player[] segments;

	/**
	 * Index into segments. updateCamera moves it to the next segment 200 units before boundary, so
	 * during that approach it already names the segment ahead, not the one under the car.
	 */
	private int segmentIndex;

	/**
	 * Horizontal bend in pixels, set by updateCamera. Road bands, scenery and sprites all add a
	 * share of it that is largest at the horizon and shrinks toward the bottom of the screen.
	 */
	private int sideOffset;

	/**
	 * Lap distance at which the current segment ends; it grows by each segment's length and drops
	 * back to segments[0].length when the lap wraps.
	 */
	private int boundary;

	/**
	 * Half the width of each road tile row, one per band; it is subtracted to centre a band on x =
	 * 66 and added to find the right road edge in paintSideLines and paintFlag.
	 */
	private int[] laneOffsets;

	private short[][] sidewalkLeft;

	/**
	 * Tile rectangles (x, y, width, height) from loadTable; only the width at index 2 is read, to
	 * place the lines and triangles at the right of the road.
	 */
	private short[][] sidewalkRight;

	/**
	 * Horizontal shifts for the lower part of two-part scenery; paintObjects reads offsets[k][0]
	 * for k from 0 to 5, so it must hold at least six rows before the first paint.
	 */
	public short[][] offsets;

	/**
	 * 200 alternating flags; paintRoad picks tile row b for a true flag and row bandCount + b for
	 * a false one, which makes the road stripes.
	 */
	private boolean[] blinkPattern;

	/**
	 * True from the frame updateCamera switches to the next segment until the car reaches
	 * boundary. It makes the switch and the boundary step each happen once.
	 */
	private boolean passed;

	/**
	 * True while the current segment is not straight. paintRoad sets it, and paintBackground uses
	 * it to pick far or near layers.
	 */
	private boolean turned;

	/**
	 * Draws the scenery layers over the ground; built for the current level.
	 */
	private Background renderer;

	private Image sky;

	private Image arrow;

	private Image arrows;

	private Image arrowsAlt;

	/**
	 * Roadside scenery boards, with number and layout fixed per level by the constructor;
	 * updateLane sets each item's relDistance and row, and paintObjects draws them.
	 */
	public Board[] lanes;

	/**
	 * Obstacle rows. The last row is treated differently: updateObstacles moves it with false, and
	 * updateState uses it for the push forward and for stopping other obstacles behind it.
	 */
	public ObstacleRow[] obstacles;

	/**
	 * Count of trailing obstacle rows kept out of the steered loop in updateObstacles: 0 on levels
	 * 1 and 2, 1 on levels 3 and 4. paintSprites also passes true for the last row when it is 1.
	 */
	public int fixedRows;

	/**
	 * Three tracks whose items damage the car on contact; their totalDistance values decide
	 * GameState.rank.
	 */
	public Track[] hazards;

	/**
	 * 1 to 4; chooses board layout, tiles, ground colours and which objects paintObjects draws.
	 */
	public short level;

	/**
	 * progress / 3, passed to the Scheduler and used for the lap count.
	 */
	private short stage;

	/**
	 * One draw entry per obstacle item and per hazard item, obstacles first and then hazards, each
	 * in row order; paintSprites draws them in the order sortEntries gives.
	 */
	private Item[] entries;

	private int entryCount;

	/**
	 * Timestamp shared by every isIntervalPassed caller: the countdown with its 4000 ms start, and
	 * the 150 ms arrow animation. Each check that succeeds restarts it.
	 */
	private long startTime;

	/**
	 * Sort keys for sortEntries, refilled from entry depths on every call.
	 */
	private int[] orderKeys;

	/**
	 * Lap distances after which level 4 shows the direction arrows for the next 500 units.
	 */
	private int[] checkpoints = { 1500, 3100, 5700, 7300 };

	/**
	 * Pixel shift of the moving arrow, cycling from 0 up to the arrow image width.
	 */
	private int arrowShift = 0;

	/**
	 * Set when the countdown ends; paintTimer measures from it.
	 */
	public long gameStartTime;

	public long elapsedTime;
	/**
	 * Milliseconds subtracted from the running timer; init leaves it at 0.
	 */
	public long pausedMillis;
	/**
	 * Countdown frames in display order: 3, 2, 1, then the start image.
	 */
	private Image[] countdownImages;
	/**
	 * Strip of 7-pixel digit glyphs; its second row, drawn at y = -10, holds the separator.
	 */
	private Image digitsImage;

	private Image roadImage;

	/**
	 * Road tile rectangles: rows 0 to bandCount - 1 for one stripe colour and bandCount to 2 *
	 * bandCount - 1 for the other.
	 */
	private short[][] roadTiles;

	/**
	 * Points at the most recently constructed scene.
	 */
	public static RoadScene instance;

	/**
	 * Derives the level from GameData.current.progress: index % 3 + 1 gives 1..3, and any index from
	 * 12 up is level 4; stage = index / 3. For index 10 this gives level 2, stage 3, 4 laps. For
	 * index 13 it gives level 4, stage 4, 5 laps.
	 */
	public RoadScene() {

		instance = this;
		// Each loading step adds 5 to loadingProgress: the constructor adds 10 for levels 1 to 4,
		// and init adds up to 35 more.
		GameState.loadingProgress += 5;
		this.level = (short) (GameData.current.progress % 3 + 1);
		if (GameData.current.progress >= 12) {
			this.level = 4;
		}

		this.stage = (short) (GameData.current.progress / 3);
		// Progress 0 to 8 gives stage + 2 laps, so progress 4 gives stage 1 and 3 laps; from
		// progress 9 on it is stage + 1.
		GameState.laps = (short) (this.stage + 2);
		if (GameData.current.progress >= 9) {
			GameState.laps = (short) (this.stage + 1);
		}

		// A selection of -1 overrides the laps set above with 4.
		if (GameData.playerIndex == -1) {
			GameState.laps = 4;
		}

		GameState.difficulty = this.level;
		GameState.profileTime = GameData.current.time;
		this.renderer = new Background(this.level);
		this.boundary = 0;
		this.totalLength = 0;
		this.segmentIndex = 0;
		this.sideOffset = 0;
		this.entryCount = 0;
		this.gameStartTime = 0L;
		this.pausedMillis = 0L;
		this.arrowsAlt = null;
		this.arrows = null;
		this.sky = null;
		this.roadImage = null;
		this.lanes = new Board[0];
		// Only the last two obstacle rows on levels 1 and 2 use it. Math.abs(nextInt() % 2) is 0
		// or 1, so row 3 gets 21 or 24 and row 4 gets 22 or 23.
		Random random = new Random(System.currentTimeMillis());
		if (this.level == 1) {
			this.lanes = new Board[4];
			this.lanes[0] = new Board(3, (short) 5);
			this.lanes[0].slots = new int[this.lanes[0].count];
			this.lanes[1] = new Board(3, (short) 10);
			this.lanes[1].slots = new int[this.lanes[1].count];
			this.lanes[2] = new Board(2, (short) 7);
			this.lanes[2].slots = new int[this.lanes[2].count];
			this.lanes[3] = new Board(1, (short) 8);
			this.lanes[3].slots = new int[this.lanes[3].count];

			// Clears every slot; assignSlots fills them from relDistance before each draw.
			for (int i = 0; i < this.lanes.length; ++i) {
				for (int j = 0; j < this.lanes[i].slots.length; ++j) {
					this.lanes[i].slots[j] = 0;
				}
			}

			this.obstacles = new ObstacleRow[5];
			this.obstacles[0] = new ObstacleRow(1, (short) 13);
			this.obstacles[1] = new ObstacleRow(1, (short) 11);
			this.obstacles[2] = new ObstacleRow(1, (short) 14);
			this.obstacles[3] = new ObstacleRow(1, (short) (21 + 3 * Math.abs(random.nextInt() % 2)));
			this.obstacles[4] = new ObstacleRow(1, (short) (22 + Math.abs(random.nextInt() % 2)));
			// No fixed row on this level, so updateObstacles steers every row, the last one
			// included.
			this.fixedRows = 0;
			this.hazards = new Track[3];
			this.hazards[0] = new Track((short) 31, 1);
			this.hazards[1] = new Track((short) 31, 1);
			this.hazards[2] = new Track((short) 31, 1);
			// racers is one more than the hazard count, the same 4 that updateState stores in
			// rank when the car is behind all three hazards.
			GameState.racers = this.hazards.length + 1;
			GameState.loadingProgress += 5;
		} else if (this.level == 2) {
			this.lanes = new Board[5];
			this.lanes[0] = new Board(3, (short) 5);
			this.lanes[0].slots = new int[this.lanes[0].count];
			this.lanes[1] = new Board(3, (short) 6);
			this.lanes[1].slots = new int[this.lanes[1].count];
			this.lanes[2] = new Board(3, (short) 2);
			this.lanes[2].slots = new int[this.lanes[2].count];
			this.lanes[3] = new Board(2, (short) 7);
			this.lanes[3].slots = new int[this.lanes[3].count];
			this.lanes[4] = new Board(1, (short) 8);
			this.lanes[4].slots = new int[this.lanes[4].count];

			for (int i = 0; i < this.lanes.length; ++i) {
				for (int j = 0; j < this.lanes[i].slots.length; ++j) {
					this.lanes[i].slots[j] = 0;
				}
			}

			this.obstacles = new ObstacleRow[5];
			this.obstacles[0] = new ObstacleRow(1, (short) 13);
			this.obstacles[1] = new ObstacleRow(1, (short) 11);
			this.obstacles[2] = new ObstacleRow(1, (short) 14);
			this.obstacles[3] = new ObstacleRow(1, (short) (21 + 3 * Math.abs(random.nextInt() % 2)));
			this.obstacles[4] = new ObstacleRow(1, (short) (22 + Math.abs(random.nextInt() % 2)));
			this.fixedRows = 0;
			this.hazards = new Track[3];
			this.hazards[0] = new Track((short) 31, 1);
			this.hazards[1] = new Track((short) 31, 1);
			this.hazards[2] = new Track((short) 31, 1);
			GameState.racers = this.hazards.length + 1;
			GameState.loadingProgress += 5;
		} else if (this.level == 3) {
			// Slot arrays have fixed sizes here. assignSlots writes at most index 2, 3 or 5 for
			// boards of 3, 4 or 6 items, and paintObjects reads slots[i] only for i below the
			// board's count.
			this.lanes = new Board[4];
			this.lanes[0] = new Board(2, (short) 7);
			this.lanes[0].slots = new int[4];
			this.lanes[1] = new Board(3, (short) 2);
			this.lanes[1].slots = new int[6];
			this.lanes[2] = new Board(3, (short) 10);
			this.lanes[2].slots = new int[14];
			this.lanes[3] = new Board(1, (short) 8);
			this.lanes[3].slots = new int[this.lanes[3].count];

			for (int i = 0; i < this.lanes.length; ++i) {
				for (int j = 0; j < this.lanes[i].slots.length; ++j) {
					this.lanes[i].slots[j] = 0;
				}
			}

			this.obstacles = new ObstacleRow[4];
			this.obstacles[0] = new ObstacleRow(1, (short) 13);
			this.obstacles[1] = new ObstacleRow(1, (short) 11);
			this.obstacles[2] = new ObstacleRow(1, (short) 14);
			// This last row is the one fixedRows = 1 keeps out of the steered loop, and
			// paintSprites draws it with its last argument true.
			this.obstacles[3] = new ObstacleRow(6, (short) 9);
			this.fixedRows = 1;
			this.hazards = new Track[3];

			for (int i = 0; i < this.hazards.length; ++i) {
				this.hazards[i] = new Track((short) 31, 1);
			}

			GameState.racers = this.hazards.length + 1;
			this.passed = false;
			GameState.loadingProgress += 5;
		} else if (this.level == 4) {
			this.lanes = new Board[4];
			this.lanes[0] = new Board(3, (short) 1);
			this.lanes[0].slots = new int[4];
			this.lanes[1] = new Board(4, (short) 2);
			this.lanes[1].slots = new int[6];
			this.lanes[2] = new Board(6, (short) 3);
			this.lanes[2].slots = new int[14];
			this.lanes[3] = new Board(1, (short) 8);
			this.lanes[3].slots = new int[this.lanes[3].count];

			for (int i = 0; i < this.lanes.length; ++i) {
				for (int j = 0; j < this.lanes[i].slots.length; ++j) {
					this.lanes[i].slots[j] = 0;
				}
			}

			this.obstacles = new ObstacleRow[4];
			this.obstacles[0] = new ObstacleRow(1, (short) 13);
			this.obstacles[1] = new ObstacleRow(1, (short) 11);
			this.obstacles[2] = new ObstacleRow(1, (short) 14);
			this.obstacles[3] = new ObstacleRow(6, (short) 9);
			this.fixedRows = 1;
			this.hazards = new Track[3];
			this.hazards[0] = new Track((short) 31, 1);
			this.hazards[1] = new Track((short) 31, 1);
			this.hazards[2] = new Track((short) 31, 1);
			GameState.racers = this.hazards.length + 1;
			this.passed = false;
			GameState.loadingProgress += 5;
		}
	}

	/**
	 * Must run after the constructor and before the first paint. The caller's array must hold at
	 * least count segments, and count must be at least 1, since segments[0] sets the first
	 * boundary. GameState.bandCount and bandHeight must already be set, because laneOffsets and
	 * the road tile lookups depend on them.
	 */
	public final void init(Player[] segments, int count, Car car) {
		GameState.loadingProgress += 5;
		this.segmentCount = count;
		// One entry per band; paintRoad, paintSideLines and paintFlag index it by i / bandHeight.
		this.laneOffsets = new int[GameState.bandCount];
		GameState.loadingProgress += 5;

		try {
			this.sky = Image.createImage("/images/data/image/common/nebo.png");
			this.arrow = Image.createImage("/images/data/image/strelka.png");
			this.arrows = Image.createImage("/images/data/image/strelki.png");
			this.arrowsAlt = Image.createImage("/images/data/image/strelki2.png");
			this.countdownImages = new Image[4];
			this.countdownImages[0] = Image.createImage("/images/data/image/interface/cifri/c3.png");
			this.countdownImages[1] = Image.createImage("/images/data/image/interface/cifri/c2.png");
			this.countdownImages[2] = Image.createImage("/images/data/image/interface/cifri/c1.png");
			this.countdownImages[3] = Image.createImage("/images/data/image/interface/cifri/start.png");
			this.digitsImage = Image.createImage("/images/cifri.png");
			// Levels 3 and 4 take the road1 tiles, levels 1 and 2 the road2 tiles; both tile files
			// are read by loadTable.
			if (this.level != 1 && this.level != 2) {
				this.roadImage = Image.createImage("/images/data/image/road1/3.png");
				this.roadTiles = this.loadTable("/images/data/image/road1/3.bin");
			} else {
				this.roadImage = Image.createImage("/images/data/image/road2/4.png");
				this.roadTiles = this.loadTable("/images/data/image/road2/4.bin");
			}

			if (this.level == 1) {
				this.sidewalkRight = this.loadTable("/images/data/image/common/trotuari/gazon1.bin");
				this.sidewalkLeft = this.loadTable("/images/data/image/common/trotuari/gazon2.bin");
			} else if (this.level == 2) {
				// Level 2 pads both sidewalk tables to 14 rows by repeating their thirteenth row,
				// so each source table needs at least 13 rows.
				this.sidewalkLeft = new short[14][4];
				this.sidewalkRight = new short[14][4];
				short[][] table = this.loadTable("/images/data/image/common/trotuari/trotuar.bin");

				int i;
				for (i = 0; i < 13; ++i) {
					this.sidewalkLeft[i] = table[i];
				}

				this.sidewalkLeft[13] = table[12];
				table = this.loadTable("/images/data/image/common/trotuari/trotuar3.bin");

				for (i = 0; i < 13; ++i) {
					this.sidewalkRight[i] = table[i];
				}

				this.sidewalkRight[13] = table[12];
			} else if (this.level == 3) {
				// Same 14-row padding as level 2, for the right side only.
				this.sidewalkRight = new short[14][4];
				short[][] table = this.loadTable("/images/data/image/common/trotuari/trotuar3.bin");

				for (int i = 0; i < 13; ++i) {
					this.sidewalkRight[i] = table[i];
				}

				this.sidewalkRight[13] = table[12];
				this.sidewalkLeft = this.loadTable("/images/data/image/common/trotuari/gazon2.bin");
			} else if (this.level == 4) {
				// Same 14-row padding for the left side; the right side uses its table as loaded.
				this.sidewalkLeft = new short[14][4];
				short[][] table = this.loadTable("/images/data/image/common/trotuari/trotuar.bin");

				int i;
				for (i = 0; i < 13; ++i) {
					this.sidewalkLeft[i] = table[i];
				}

				this.sidewalkLeft[13] = table[12];
				this.sidewalkRight = this.loadTable("/images/data/image/common/trotuari/trotuar2.bin");
				table = this.loadTable("/images/data/image/common/trotuari/trotuar2.bin");
				table = this.loadTable("/images/data/image/road1/smotrovaya.bin");
			}

			// Tile widths sit at index 2, so each lane offset is half a tile width, used to centre
			// that tile row on x = 66. roadTiles needs at least bandCount rows here and 2 * bandCount rows
			// for paintRoad's dark tiles.
			for (int i = 0; i < GameState.bandCount; ++i) {
				this.laneOffsets[i] = this.roadTiles[i][2] / 2;
			}

			GameState.loadingProgress += 5;
			// roadTopWidth takes the first tile row's width, and roadWidth the last row's width
			// plus 180; widths 40 and 120 give 40 and 300.
			GameState.roadTopWidth = (short) (2 * this.laneOffsets[0]);
			GameState.roadWidth = (short) (2 * this.laneOffsets[GameState.bandCount - 1] + 180);
			GameState.computeAverage(this.laneOffsets);
			GameState.difficulty = this.level;
		} catch (Exception e) {
		}

		// The scene keeps its own Player copies, built from the caller's segments, and sums their
		// lengths into totalLength.
		this.segments = new Player[this.segmentCount];
		GameState.loadingProgress += 5;

		for (int i = 0; i < this.segmentCount; ++i) {
			this.segments[i] = new Player(segments[i]);
			this.totalLength += this.segments[i].length;
		}

		// The first boundary is the end of segment 0, where the car starts.
		this.boundary = this.segments[0].length;
		GameState.loadingProgress += 5;
		GameState.lapLength = (short) this.totalLength;
		// The flags alternate true, false, true and so on, so even indexes give tile row b and odd
		// indexes give row bandCount + b in paintRoad.
		this.blinkPattern = new boolean[200];
		this.blinkPattern[0] = true;
		this.blinkPattern[1] = false;

		for (int i = 2; i < 200; ++i) {
			this.blinkPattern[i] = !this.blinkPattern[i - 1];
		}

		// The Scheduler gets the level, lap length and stage and lays out boards, obstacle rows
		// and hazards along the lap; placeHazards also receives the car.
		Scheduler scheduler = new Scheduler(this.level, this.totalLength, this.stage);
		scheduler.placeLanes(this.lanes);
		scheduler.placeObstacles(this.obstacles);
		scheduler.placeHazards(this.hazards, car);
		// Levels 3 and 4 start the car at 0. Levels 1 and 2 start it 1300 units back, with their
		// own side limits.
		if (this.level != 1 && this.level != 2) {
			car.position = 0;
			car.targetPos = car.position;
			car.leftLimit = 2500;
			car.rightLimit = 2000;
		} else {
			car.position = -1300;
			car.targetPos = car.position;
			car.leftLimit = 2700;
			car.rightLimit = 4000;
		}

		GameState.loadingProgress += 5;

		// Counts one entry per item in every obstacle row and hazard track, so entries matches the
		// order sortEntries numbers them in.
		int i;
		int j;
		for (i = 0; i < this.obstacles.length; ++i) {
			for (j = 0; j < this.obstacles[i].count; ++j) {
				++this.entryCount;
			}
		}

		for (i = 0; i < this.hazards.length; ++i) {
			for (j = 0; j < this.hazards[i].count; ++j) {
				++this.entryCount;
			}
		}

		this.entries = new Item[this.entryCount];

		for (i = 0; i < this.entries.length; ++i) {
			this.entries[i] = new Item();
		}

		// fillEntries returns the count used from here on. sortEntries fills orderKeys for
		// entries.length positions, so this count must not be below entries.length.
		this.entryCount = scheduler.fillEntries(this.obstacles, this.hazards, this.entries);
		this.orderKeys = new int[this.entryCount];

		for (i = 0; i < this.entryCount; ++i) {
			this.orderKeys[i] = scheduler.orderKey(i);
		}

		// Anchors the countdown: paint shows the digits in the first three seconds after this and
		// starts the race after four.
		this.startTime = System.currentTimeMillis();
		GameState.loadingProgress += 5;
		System.gc();
	}

	/**
	 * Runs one frame in a fixed order: logic updates, then background, road, scenery and sprites
	 * back to front, then obstacle animation, then hazard hits and the timer or the countdown, and
	 * finally collisions and rank. Because updateState runs after drawing, its effects appear in
	 * the next frame.
	 */
	public final void paint(Graphics graphics, Car car) {
		// In fast mode or a menu nothing moves, but the scene is still drawn from its current
		// state.
		if (!RaceCanvas.fastMode && !GameState.inMenu) {
			this.updateCamera(car);
			this.updateLane(car);
			this.updateObstacles(car);
			this.updateRivals(car);
		}

		this.paintBackground(graphics, car);
		this.paintRoad(graphics, car);
		this.paintObjects(graphics, car);
		this.paintSprites(graphics, car);

		int i;
		int j;
		// Every obstacle item advances, even before the race has started.
		for (i = 0; i < this.obstacles.length; ++i) {
			for (j = 0; j < this.obstacles[i].count; ++j) {
				this.obstacles[i].advance(j);
			}
		}

		if (GameState.raceStarted) {
			for (i = 0; i < this.hazards.length; ++i) {
				for (j = 0; j < this.hazards[i].count; ++j) {
					this.hazards[i].checkHits(car, this.obstacles, j);
				}
			}

			this.paintTimer(graphics);
		} else {
			// startTime is set at the end of init, so this fires about 4 s later and also restarts
			// startTime. From then on GameState.raceStarted is true, and the branch above runs the
			// hazards and the live timer from gameStartTime.
			if (this.isIntervalPassed(4000L)) {
				GameState.raceStarted = true;
				this.gameStartTime = System.currentTimeMillis();
				System.gc();
			} else if (System.currentTimeMillis() - this.startTime - 1000L < 0L) {
				graphics.drawImage(this.countdownImages[0],
						0 - this.countdownImages[0].getWidth()
								+ (132 + 2 * this.countdownImages[0].getWidth())
										* (int) (System.currentTimeMillis() -
												this.startTime)
										/ 1000,
						(176 - this.countdownImages[0].getWidth()) / 2,
						0);
			} else if (System.currentTimeMillis() - this.startTime - 2000L < 0L) {
				graphics.drawImage(this.countdownImages[1],
						0 - this.countdownImages[1].getWidth()
								+ (132 + 2 * this.countdownImages[1].getWidth())
										* (int) (System.currentTimeMillis() -
												this.startTime - 1000L)
										/ 1000,
						(176 - this.countdownImages[1].getWidth()) / 2,
						0);
			} else if (System.currentTimeMillis() - this.startTime - 3000L < 0L) {
				graphics.drawImage(this.countdownImages[2],
						0 - this.countdownImages[2].getWidth()
								+ (132 + 2 * this.countdownImages[2].getWidth())
										* (int) (System.currentTimeMillis() -
												this.startTime - 2000L)
										/ 1000,
						(176 - this.countdownImages[2].getWidth()) / 2,
						0);
			} else if (System.currentTimeMillis() - this.startTime - 3000L > 0L) {
				graphics.drawImage(this.countdownImages[3],
						(132 - this.countdownImages[3].getWidth()) / 2,
						(176 - this.countdownImages[3].getHeight()) / 2,
						0);
				RaceCanvas.instance.scaledFps = RaceCanvas.instance.fps;
			}

			// Before the start the timer always shows zeros.
			this.paintZeroTimer(graphics);
		}

		this.updateState(car);
	}

	/**
	 * Applies collisions after drawing. A hit needs the item 1 to 19 units ahead of car.distance
	 * and its lateral value within 7 of half car.getPositionMeters(): a car at 40 hits items with
	 * lateral values 13 to 27.
	 */
	private void updateState(Car car) {
		int i;
		int j;
		// This loop covers every row, the last one included; the last row only skips the speed
		// mapping.
		for (i = 0; i < this.obstacles.length; ++i) {
			for (j = 0; j < this.obstacles[i].count; ++j) {
				// States 1, 2 and 3 set speeds 250, 350 and 450; any other state keeps the current
				// speed.
				if (i != this.obstacles.length - 1) {
					if (this.obstacles[i].state(j) == 1) {
						this.obstacles[i].setSpeed(j, 250);
					} else if (this.obstacles[i].state(j) == 2) {
						this.obstacles[i].setSpeed(j, 350);
					} else if (this.obstacles[i].state(j) == 3) {
						this.obstacles[i].setSpeed(j, 450);
					}
				}

				// A pre-filter: it passes for items under 200 ahead and also for any item behind
				// the car; the exact hit test follows.
				if (this.obstacles[i].distanceAt(j, 0) - car.distance < 200) {
					if (this.obstacles[i].state(j) > 0) {
						if (this.obstacles[i].distanceAt(j, 0) - car.distance < 20
								&& car.getPositionMeters() / 2 - 8 < this.obstacles[i].lateralAt(j)
								&& car.getPositionMeters() / 2 + 8 > this.obstacles[i].lateralAt(j)
								&& this.obstacles[i].distanceAt(j, 0) - car.distance > 0) {
							// damage rises by 2 and the car's speed is set to one below the
							// obstacle's speed.
							car.damage += 2;
							car.setSpeed(this.obstacles[i].speedOf(j) - 1);
							if (GameState.vibrationOn) {
								RaceCanvas.instance.musicPlayer.play(500);
								System.gc();
							}
						}
					} else if (this.obstacles[i].state(j) < 0
							&& this.obstacles[i].distanceAt(j, 0) - car.distance < 20
							&& car.getPositionMeters() / 2 - 8 < this.obstacles[i].lateralAt(j)
							&& car.getPositionMeters() / 2 + 8 > this.obstacles[i].lateralAt(j)
							&& this.obstacles[i].distanceAt(j, 0) - car.distance > 0) {
						car.jumpTo(-13);
						if (GameState.vibrationOn) {
							RaceCanvas.instance.musicPlayer.play(1000);
							System.gc();
						}
					}
				}
			}
		}

		// Contact with a last-row item moves the car one unit forward in both distance counters
		// and calls jumpTo(0). The loop above may also have handled the same item by its state.
		for (i = 0; i < this.obstacles[this.obstacles.length - 1].count; ++i) {
			if (this.obstacles[this.obstacles.length - 1].distanceAt(i, 0) - car.distance < 20
					&& car.getPositionMeters() / 2 - 8 < this.obstacles[this.obstacles.length - 1].lateralAt(i)
					&& car.getPositionMeters() / 2 + 8 > this.obstacles[this.obstacles.length - 1].lateralAt(i)
					&& this.obstacles[this.obstacles.length - 1].distanceAt(i, 0) - car.distance > 0) {
				++car.distance;
				++car.totalDistance;
				car.jumpTo(0);
				if (GameState.vibrationOn) {
					RaceCanvas.instance.musicPlayer.play(1000);
					System.gc();
				}
			}

			// When a last-row item is under 200 ahead, any item of another row that is 1 to 19
			// units behind it and within 7 laterally gets speed 0. This runs after the speed
			// mapping, so the next frame's move sees 0.
			if (this.obstacles[this.obstacles.length - 1].distanceAt(i, 0) - car.distance < 200) {
				for (j = 0; j < this.obstacles.length - 1; ++j) {
					for (int m = 0; m < this.obstacles[j].count; ++m) {
						if (this.obstacles[this.obstacles.length - 1].distanceAt(i, 0)
								- this.obstacles[j].distanceAt(m, 0) < 20
								&& this.obstacles[j].lateralAt(m) - 8 < this.obstacles[this.obstacles.length - 1].lateralAt(i)
								&& this.obstacles[j].lateralAt(m)
										+ 8 > this.obstacles[this.obstacles.length - 1].lateralAt(i)
								&& this.obstacles[this.obstacles.length - 1].distanceAt(i, 0)
										- this.obstacles[j].distanceAt(m, 0) > 0) {
							this.obstacles[j].setSpeed(m, 0);
						}
					}
				}
			}
		}

		// Hazard items use the same contact rule as moving obstacles and do the same damage and
		// speed cut.
		for (i = 0; i < this.hazards.length; ++i) {
			for (j = 0; j < this.hazards[i].count; ++j) {
				if (this.hazards[i].distanceAt(j, 0) - car.distance < 20
						&& car.getPositionMeters() / 2 - 8 < this.hazards[i].lateralAt(j)
						&& car.getPositionMeters() / 2 + 8 > this.hazards[i].lateralAt(j)
						&& this.hazards[i].distanceAt(j, 0) - car.distance > 0) {
					car.damage += 2;
					car.setSpeed(this.hazards[i].speedOf(j) - 1);
					if (GameState.vibrationOn) {
						RaceCanvas.instance.musicPlayer.play(500);
						System.gc();
					}
				}
			}
		}

		// The first test that passes wins, starting from hazards[2]. With totals of 4000, 6000 and
		// 8000 for hazards 0 to 2 and the car at 5000, only the last test passes, giving rank 3.
		if (car.totalDistance > this.hazards[2].totalDistance) {
			GameState.rank = 1;
		} else if (car.totalDistance > this.hazards[1].totalDistance) {
			GameState.rank = 2;
		} else if (car.totalDistance > this.hazards[0].totalDistance) {
			GameState.rank = 3;
		} else {
			GameState.rank = 4;
		}

	}

	/**
	 * Draws the sky, then three ground bands from y = 126, 10, 15 and 25 or 50 pixels tall (the 50
	 * runs past the 176-pixel screen), and then the renderer's layers over the ground.
	 */
	private void paintBackground(Graphics graphics, Car car) {
		graphics.drawImage(this.sky, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Levels 1 and 2 split the ground at x = 66, with one colour trio on the left half and
		// another on the right.
		if (this.level == 1 || this.level == 2) {
			graphics.setColor(166, 155, 148);
			graphics.fillRect(0, 126, 66, 10);
			graphics.setColor(134, 122, 115);
			graphics.fillRect(0, 136, 66, 15);
			graphics.setColor(116, 102, 93);
			graphics.fillRect(0, 151, 66, 25);
			graphics.setColor(114, 165, 56);
			graphics.fillRect(66, 126, 66, 10);
			graphics.setColor(95, 139, 45);
			graphics.fillRect(66, 136, 66, 15);
			graphics.setColor(77, 111, 38);
			graphics.fillRect(66, 151, 66, 25);
		}

		if (this.level == 4) {
			if (car.curveCount != 3) {
				graphics.setColor(114, 165, 56);
				graphics.fillRect(0, 126, 132, 10);
				graphics.setColor(95, 139, 45);
				graphics.fillRect(0, 136, 132, 15);
				graphics.setColor(77, 111, 38);
				graphics.fillRect(0, 151, 132, 50);
			} else {
				// With curveCount 3, the level 4 ground splits at 66 + sideOffset. The grass bands
				// are 66 + s, 66 + 2s/3 and 66 + s/4 wide from top to bottom.
				graphics.setColor(188, 185, 180);
				// With sideOffset 30, the right part starts at 96 and the left bands end at 96, 86
				// and 73.
				graphics.fillRect(66 + this.sideOffset, 126, 66 - this.sideOffset, 10);
				graphics.setColor(120, 110, 106);
				graphics.fillRect(66 + this.sideOffset, 136, 66 - this.sideOffset, 15);
				graphics.setColor(92, 74, 69);
				graphics.fillRect(66 + this.sideOffset, 151, 66 - this.sideOffset, 50);
				graphics.setColor(114, 165, 56);
				graphics.fillRect(0, 126, 66 + this.sideOffset, 10);
				graphics.setColor(95, 139, 45);
				graphics.fillRect(0, 136, 66 + this.sideOffset * 2 / 3, 15);
				graphics.setColor(77, 111, 38);
				graphics.fillRect(0, 151, 66 + this.sideOffset / 4, 50);
			}
		} else if (this.level == 3) {
			graphics.setColor(114, 165, 56);
			graphics.fillRect(0, 126, 132, 10);
			graphics.setColor(95, 139, 45);
			graphics.fillRect(0, 136, 132, 15);
			graphics.setColor(77, 111, 38);
			graphics.fillRect(0, 151, 132, 50);
		}

		// turned is updated in paintRoad, which runs after this method, so the switch between far
		// and near layers shows one frame later.
		if (this.turned) {
			this.renderer.drawFarLayers(graphics, car);
		} else {
			this.renderer.drawNearLayers(graphics, car);
		}

	}

	/**
	 * segments holds the track in order, and boundary is where the current one ends. Within 200
	 * units of it, the index moves to the next segment (0 after the last) and passed is set. On
	 * reaching it, boundary grows by the new segment's length. When the index has wrapped to 0,
	 * car.distance restarts at 0 and boundary becomes the first segment's length.
	 */
	private void updateCamera(Car car) {
		// Branch order matters. The first two branches each fire for one frame per boundary, gated
		// by passed. The third covers the rest of the 200-unit approach, where passed is true and
		// the car is short of boundary. The last covers the body of a segment.
		if (car.distance + 200 - this.boundary >= 0 && !this.passed) {
			this.passed = true;
			// Advances while the index is below segmentCount - 1, otherwise wraps to 0.
			if (this.segmentIndex - this.segmentCount + 1 < 0) {
				this.segmentIndex += 1;
			} else {
				this.segmentIndex = 0;
			}
		} else if (car.distance - this.boundary >= 0 && this.passed) {
			this.passed = false;
			// On a wrap the next assignment replaces this sum. Resetting car.distance makes the
			// new lap count from 0; car.totalDistance is not touched here.
			this.boundary += this.segments[this.segmentIndex].length;
			if (this.segmentIndex == 0) {
				this.boundary = this.segments[this.segmentIndex].length;
				car.distance = 0;
			}
		} else if (car.distance + 200 - this.boundary >= 0) {
			// During the approach, segmentIndex already names the next segment, so previous is the
			// one under the car; before index 0 it is the last segment.
			int previous;
			if ((previous = this.segmentIndex) > 0) {
				--previous;
			} else {
				previous = this.segmentCount - 1;
			}

			// Entering a straight, the offset fades from the previous curve's 30 * curve to 0 at
			// boundary: with curve 2 and 100 units left, 100 * 30 * 2 / 200 = 30. A straight after
			// a straight leaves sideOffset unchanged.
			if (this.segments[this.segmentIndex].direction == '|') {
				if (this.segments[previous].direction == '>') {
					this.sideOffset = (this.boundary - car.distance) * 30 * this.segments[previous].curve / 200;
				} else if (this.segments[previous].direction == '<') {
					this.sideOffset = -((this.boundary - car.distance) * 30 * this.segments[previous].curve) / 200;
				}
			} else if (this.segments[this.segmentIndex].direction == '<') {
				this.sideOffset = -((200 - (this.boundary - car.distance)) * 45 * this.segments[this.segmentIndex].curve)
						/ 200;
			} else if (this.segments[this.segmentIndex].direction == '>') {
				this.sideOffset = (200 - (this.boundary - car.distance)) * 45 * this.segments[this.segmentIndex].curve / 200;
			}
		} else {
			// Inside a segment the offset holds at 30 * curve, negative for '<'. Bends also steer
			// the car; a straight keeps 30 * curve without steering.
			if (this.segments[this.segmentIndex].direction == '<') {
				this.sideOffset = -30 * this.segments[this.segmentIndex].curve;
				car.steer(this.sideOffset);
			}

			if (this.segments[this.segmentIndex].direction == '>') {
				this.sideOffset = 30 * this.segments[this.segmentIndex].curve;
				car.steer(this.sideOffset);
			}

			if (this.segments[this.segmentIndex].direction == '|') {
				this.sideOffset = 30 * this.segments[this.segmentIndex].curve;
			}
		}

	}

	/**
	 * For each item of each board, sets the current position index, the distance ahead of the car
	 * (relDistance) and the screen row below the horizon. Three windows are tested: the end of the
	 * lap, the normal range from 100 behind to 300 ahead, and far ahead at the last index, where
	 * the index restarts at 0.
	 */
	private void updateLane(Car car) {
		for (int i = 0; i < this.lanes.length; ++i) {
			for (int j = 0; j < this.lanes[i].count; ++j) {
				// Near the end of the lap, an item more than 50 behind is measured against the
				// next lap. wrapped = distance - totalLength is above -200, so with the car at
				// totalLength - 120, an item at 80 is 200 ahead.
				if (car.distance + 200 - this.totalLength > 0
						&& this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance + 50 < 0) {
					int wrapped = car.distance - this.totalLength;
					if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - wrapped <= 0) {
						// Reached or passed: step to the next position, or back to 0 after
						// positionCount - 1.
						if (this.lanes[i].currentIndex(j) - this.lanes[i].positionCount + 1 < 0) {
							int next = this.lanes[i].currentIndex(j);
							++next;
							this.lanes[i].setIndex(j, next);
						} else {
							this.lanes[i].setIndex(j, 0);
						}
					} else if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - wrapped - 200 <= 0) {
						this.lanes[i].setRelDistance(j, this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - wrapped);
						// 33 + d << 2 parses as (33 + d) << 2, so row = (11880 - 30d) / (4(33 +
						// d)). d = 50 gives 31, d = 100 gives 16 and d = 200 gives 6; small d goes
						// over 49 (d = 20 gives 53), hence the clamp.
						this.lanes[i].setRow(j, (11880 - 30 * this.lanes[i].relDistance(j)) / (33 + this.lanes[i].relDistance(j) << 2));
						if (this.lanes[i].row(j) >= 50) {
							this.lanes[i].setRow(j, 49);
						}
					}
				} else if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance + 100 > 0
						&& this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance - 300 < 0) {
					if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance <= 0) {
						if (this.lanes[i].currentIndex(j) - this.lanes[i].positionCount + 1 < 0) {
							int next = this.lanes[i].currentIndex(j);
							++next;
							this.lanes[i].setIndex(j, next);
						} else {
							this.lanes[i].setIndex(j, 0);
						}
					} else if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance - 200 <= 0) {
						this.lanes[i].setRelDistance(j, this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance);
						this.lanes[i].setRow(j, (11880 - 30 * this.lanes[i].relDistance(j)) / (33 + this.lanes[i].relDistance(j) << 2));
						if (this.lanes[i].row(j) >= 50) {
							this.lanes[i].setRow(j, 49);
						}
					}
				} else if (this.lanes[i].distanceAt(j, this.lanes[i].currentIndex(j)) - car.distance - 300 >= 0
						&& this.lanes[i].currentIndex(j) - this.lanes[i].positionCount + 1 >= 0) {
					this.lanes[i].setIndex(j, 0);
				}
			}
		}

	}

	/**
	 * Moves the hazard items through updateItems, then sets frames 4 and 5 from poses 0 to 5 based
	 * on where the car is relative to each item less than 200 ahead. frames belongs to the whole
	 * track, so when several items qualify, the last one checked decides.
	 */
	private void updateRivals(Car car) {
		for (int i = 0; i < this.hazards.length; ++i) {
			this.hazards[i].updateItems(car, 200);

			for (int j = 0; j < this.hazards[i].count; ++j) {
				if (this.hazards[i].distanceAt(j, this.hazards[i].currentIndex(j)) - car.distance - 200 < 0) {
					// A left bend (negative sideOffset) forces poses 2 and 3. Otherwise a car more
					// than 10 to the right of the item picks 2 and 3, more than 10 to the left
					// picks 4 and 5, and anything closer picks 1 and 0.
					if (this.sideOffset < 0) {
						this.hazards[i].frames[5] = this.hazards[i].poses[2];
						this.hazards[i].frames[4] = this.hazards[i].poses[3];
					} else if (car.getPositionMeters() / 2 - 10 > this.hazards[i].lateralAt(j)) {
						this.hazards[i].frames[5] = this.hazards[i].poses[2];
						this.hazards[i].frames[4] = this.hazards[i].poses[3];
					} else if (car.getPositionMeters() / 2 + 10 < this.hazards[i].lateralAt(j)) {
						this.hazards[i].frames[5] = this.hazards[i].poses[4];
						this.hazards[i].frames[4] = this.hazards[i].poses[5];
					} else {
						this.hazards[i].frames[5] = this.hazards[i].poses[1];
						this.hazards[i].frames[4] = this.hazards[i].poses[0];
					}
				}
			}
		}

	}

	/**
	 * Uses the same pose rule as updateRivals, but only for items with state > 0, and items are
	 * walked from last to first, so item 0 sets the pose last when it qualifies. Rows before the
	 * last fixedRows are moved with true and the last row with false; on levels 1 and 2, where
	 * fixedRows is 0, the last row gets both calls.
	 */
	private void updateObstacles(Car car) {
		for (int i = 0; i < this.obstacles.length - this.fixedRows; ++i) {
			this.obstacles[i].move(car, 200, true);

			for (int j = this.obstacles[i].count - 1; j >= 0; --j) {
				if (this.obstacles[i].distanceAt(j, this.obstacles[i].currentIndex(j)) - car.distance - 200 < 0
						&& this.obstacles[i].state(j) > 0) {
					if (this.sideOffset < 0) {
						this.obstacles[i].frames[5] = this.obstacles[i].poses[2];
						this.obstacles[i].frames[4] = this.obstacles[i].poses[3];
					} else if (car.getPositionMeters() / 2 - 10 > this.obstacles[i].lateralAt(j)) {
						this.obstacles[i].frames[5] = this.obstacles[i].poses[2];
						this.obstacles[i].frames[4] = this.obstacles[i].poses[3];
					} else if (car.getPositionMeters() / 2 + 10 < this.obstacles[i].lateralAt(j)) {
						this.obstacles[i].frames[5] = this.obstacles[i].poses[4];
						this.obstacles[i].frames[4] = this.obstacles[i].poses[5];
					} else {
						this.obstacles[i].frames[5] = this.obstacles[i].poses[1];
						this.obstacles[i].frames[4] = this.obstacles[i].poses[0];
					}
				}
			}
		}

		this.obstacles[this.obstacles.length - 1].move(car, 200, false);
	}

	/**
	 * Shows the time since gameStartTime, minus pausedMillis, as minutes, seconds and hundredths
	 * at x 46, 60 and 74. The separators come from the strip's second row, clipped at 56 and 70.
	 * 83456 ms shows 01, 23 and 45, and minutes wrap after an hour.
	 */
	private void paintTimer(Graphics graphics) {
		this.drawDigit(graphics, (System.currentTimeMillis() - this.gameStartTime - this.pausedMillis) % 3600000L / 60000L,
				46, 0, this.digitsImage, true);
		graphics.setClip(56, 3, 7, 10);
		graphics.drawImage(this.digitsImage, 56, -10, 0);
		this.drawDigit(graphics, (System.currentTimeMillis() - this.gameStartTime - this.pausedMillis) % 60000L / 1000L,
				60, 0, this.digitsImage, true);
		graphics.setClip(70, 3, 7, 10);
		graphics.drawImage(this.digitsImage, 70, -10, 0);
		this.drawDigit(graphics, (System.currentTimeMillis() - this.gameStartTime - this.pausedMillis) % 1000L / 10L,
				74, 0, this.digitsImage, true);
	}

	/**
	 * Same layout as paintTimer with every field 00.
	 */
	private void paintZeroTimer(Graphics graphics) {
		this.drawDigit(graphics, 0L, 46, 0, this.digitsImage, true);
		graphics.setClip(56, 3, 7, 10);
		graphics.drawImage(this.digitsImage, 56, -10, 0);
		this.drawDigit(graphics, 0L, 60, 0, this.digitsImage, true);
		graphics.setClip(70, 3, 7, 10);
		graphics.drawImage(this.digitsImage, 70, -10, 0);
		this.drawDigit(graphics, 0L, 74, 0, this.digitsImage, true);
	}

	/**
	 * Draws the 50 road lines below the horizon at y = 126 in bands of bandHeight lines. Band b
	 * uses tile row b when blinkPattern is true and row bandCount + b otherwise. bandHeight must be
	 * positive, and 49 / bandHeight must be below bandCount.
	 */
	private void paintRoad(Graphics graphics, Car car) {
		// With bandHeight 5, i runs 0, 5, ..., 45 and draws tile rows 0 to 9 at y = 126 + i.
		for (int i = 0; i < 50; i += GameState.bandHeight) {
			graphics.setColor(0);
			if (this.segments[this.segmentIndex].direction == '|') {
				// Entering a non-straight segment steps curveCount through 0..3 once per curve;
				// the level 4 ground in paintBackground changes when it is 3.
				if (this.turned) {
					this.turned = false;
				}
			} else if (!this.turned) {
				// Only the first band can change turned here; later bands find it already matching
				// the segment.
				int curves = car.curveCount;
				if (++curves == 4) {
					curves = 0;
				}
				car.curveCount = curves;
				this.turned = true;
			}

			// The index mixes totalDistance with a per-line term (50 - i) * 33 / (30 + i) and
			// steps every 20 units: i = 0 adds 55 and i = 45 adds 2, so each band flips colour at
			// a different distance.
			if (this.blinkPattern[(car.totalDistance + (50 - i) * 33 / (30 + i)) / 20 % 200]) {
				// x bends by (50 - i)^2 * sideOffset / 2500, the full offset at i = 0, and follows
				// the car by i * pos / 25. With sideOffset 30, pos 50 and i = 25, x = 7 + 66 + 50
				// - laneOffset.
				this.drawClipped(graphics, this.roadImage, this.roadTiles[i / GameState.bandHeight],
						(50 - i) * (50 - i) * this.sideOffset / 2500 + 66 + i * car.getPositionMeters() / 25
								- this.laneOffsets[i / GameState.bandHeight],
						126 + i);
				// car.stripe ends each frame holding the last band's colour choice.
				car.stripe = 1;
			} else {
				this.drawClipped(graphics, this.roadImage, this.roadTiles[GameState.bandCount + i / GameState.bandHeight],
						(50 - i) * (50 - i) * this.sideOffset / 2500 + 66 + i * car.getPositionMeters() / 25
								- this.laneOffsets[i / GameState.bandHeight],
						126 + i);
				car.stripe = 0;
			}
		}
	}

	/**
	 * Draws the roadside boards for the current level, back layers first. Each item is drawn only
	 * while its relDistance is 21 to 190; y comes from the row set by updateLane, and the frame is
	 * chosen by distance. The order of the loops decides which scenery covers which. Level 4 also
	 * shows arrows after checkpoints.
	 */
	private void paintObjects(Graphics graphics, Car car) {
		// Slots must be current before the boards that read relDistance and row through slots[i].
		this.assignSlots();
		if (this.level == 1) {
			for (int i = this.lanes[3].count - 1; i >= 0; --i) {
				// Besides the range check, distanceAt(0, i) must be 1 to 199 ahead, or the car
				// must be in the last 190 units of the lap with that distance under 200.
				if (this.lanes[3].relDistance(i) <= 190 && this.lanes[3].relDistance(i) > 20
						&& (this.lanes[3].distanceAt(0, i) - car.distance > 0
								&& this.lanes[3].distanceAt(0, i) - car.distance < 200
								|| car.distance > this.totalLength - 190
										&& this.lanes[3].distanceAt(0, i) - car.distance < 200)) {
					// 4 - relDistance / 50: 190 gives frame 1 and 21 gives frame 4; x is centred
					// on the frame's width.
					int frame = 4 - this.lanes[3].relDistance(i) / 50;
					this.drawClipped(graphics, this.lanes[3].sheet, this.lanes[3].frames[frame],
							(50 - i) * (50 - i) * this.sideOffset / 2500 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[frame][2] / 2,
							126 + this.lanes[3].row(i) - this.lanes[3].frames[frame][3] - 10);
				}
			}

			// images[3 - relDistance / 66]: 190 gives 1 and 21 gives 3. The image sits left of the
			// road and moves 2 pixels further left per row as it nears.
			for (int i = 0; i < this.lanes[0].count; ++i) {
				if (this.lanes[0].relDistance(i) <= 190 && this.lanes[0].relDistance(i) > 20) {
					graphics.drawImage(
							this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66],
							(50 - this.lanes[0].row(this.lanes[0].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[0].row(this.lanes[0].slots[i]) * car.getPositionMeters() / 60
									- this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66]
											.getWidth()
									- 20 * this.lanes[0].row(this.lanes[0].slots[i]) / 10 - 30,
							126 + this.lanes[0].row(this.lanes[0].slots[i])
									- this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66]
											.getHeight()
									- 5,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			// frames[5 - relDistance / 40]: 190 gives 1 and 21 gives 5, so the sheet needs at
			// least six frames.
			for (int i = this.lanes[1].count - 1; i >= 0; --i) {
				if (this.lanes[1].relDistance(i) <= 190 && this.lanes[1].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[1].sheet,
							this.lanes[1].frames[5 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 40],
							(50 - this.lanes[1].row(this.lanes[1].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[1].row(this.lanes[1].slots[i]) * car.getPositionMeters() / 60
									- this.lanes[1].frames[5 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 40][2]
									- 20 * this.lanes[1].row(this.lanes[1].slots[i]) / 10 - 20,
							126 + this.lanes[1].row(this.lanes[1].slots[i])
									- this.lanes[1].frames[5 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 40][3]
									- 5);
				}
			}

			// Two-part sprites: the lower frame is 5 - relDistance / 34 (190 gives 0, 21 gives 5),
			// and the upper frame, six entries later, is stacked on the lower one's height. y =
			// 126 + row - 10 is raised to 126 for rows under 10, and the lower part alone is moved
			// by -offsets[5 - lower][0].
			for (int i = this.lanes[2].count - 1; i >= 0; --i) {
				if (this.lanes[2].relDistance(i) <= 190 && this.lanes[2].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[2].row(i) - 10) < 126) {
						y = 126;
					}
					int lower = 5 - this.lanes[2].relDistance(i) / 34;
					this.drawClipped(graphics, this.lanes[2].sheet, this.lanes[2].frames[lower],
							(50 - this.lanes[2].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[2].row(i) * car.getPositionMeters() / 50
									- this.lanes[2].frames[lower][2] - 5 - 15 * this.lanes[2].row(i) / 10
									- this.offsets[5 - lower][0],
							y - this.lanes[2].frames[lower][3]);
					int upper = 5 - this.lanes[2].relDistance(i) / 34 + 6;
					this.drawClipped(graphics, this.lanes[2].sheet, this.lanes[2].frames[upper],
							(50 - this.lanes[2].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[2].row(i) * car.getPositionMeters() / 50
									- this.lanes[2].frames[upper][2] - 5 - 15 * this.lanes[2].row(i) / 10,
							y - this.lanes[2].frames[upper][3] - this.lanes[2].frames[upper - 6][3]);
				}
			}

			// Draws the same items again on the other side of the road, with + 10 + 23 * row / 10
			// in place of - 5 - 15 * row / 10.
			for (int i = this.lanes[2].count - 1; i >= 0; --i) {
				if (this.lanes[2].relDistance(i) <= 190 && this.lanes[2].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[2].row(i) - 10) < 126) {
						y = 126;
					}
					int lower = 5 - this.lanes[2].relDistance(i) / 34;
					this.drawClipped(graphics, this.lanes[2].sheet, this.lanes[2].frames[lower],
							(50 - this.lanes[2].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[2].row(i) * car.getPositionMeters() / 50
									- this.lanes[2].frames[lower][2] + 10 + 23 * this.lanes[2].row(i) / 10
									- this.offsets[5 - lower][0],
							y - this.lanes[2].frames[lower][3]);
					int upper = 5 - this.lanes[2].relDistance(i) / 34 + 6;
					this.drawClipped(graphics, this.lanes[2].sheet, this.lanes[2].frames[upper],
							(50 - this.lanes[2].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[2].row(i) * car.getPositionMeters() / 50
									- this.lanes[2].frames[upper][2] + 10 + 23 * this.lanes[2].row(i) / 10,
							y - this.lanes[2].frames[upper][3] - this.lanes[2].frames[upper - 6][3]);
				}
			}
		} else if (this.level == 2) {
			// Same visibility and frame rule as level 1's board 3, for board 4.
			for (int i = 0; i < this.lanes[4].count; ++i) {
				if (this.lanes[4].relDistance(i) <= 190 && this.lanes[4].relDistance(i) > 20
						&& (this.lanes[4].distanceAt(0, i) - car.distance > 0
								&& this.lanes[4].distanceAt(0, i) - car.distance < 200
								|| car.distance > this.totalLength - 190
										&& this.lanes[4].distanceAt(0, i) - car.distance < 200)) {
					this.drawClipped(graphics, this.lanes[4].sheet,
							this.lanes[4].frames[4 - this.lanes[4].relDistance(i) / 50],
							(50 - i) * (50 - i) * this.sideOffset / 2500 + 66
									+ this.lanes[4].row(i) * car.getPositionMeters() / 50
									- this.lanes[4].frames[4 - this.lanes[4].relDistance(i) / 50][2] / 2,
							126 + this.lanes[4].row(i) - this.lanes[4].frames[4 - this.lanes[4].relDistance(i) / 50][3]
									- 10);
				}
			}

			// frames[3 - relDistance / 51]: 190 gives 0 and 21 gives 3; placed right of the road.
			for (int i = 0; i < this.lanes[2].count; ++i) {
				if (this.lanes[2].relDistance(i) <= 190 && this.lanes[2].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[2].sheet,
							this.lanes[2].frames[3 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 51],
							(50 - this.lanes[2].row(this.lanes[2].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[2].row(this.lanes[2].slots[i]) * car.getPositionMeters() / 50
									+ 20 * this.lanes[2].row(this.lanes[2].slots[i]) / 10 + 30,
							126 + this.lanes[2].row(this.lanes[2].slots[i])
									- this.lanes[2].frames[3 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 51][3]
									+ 5);
				}
			}

			// Drawn between boards so the lines cover board 2 and lie under boards 0, 1 and 3.
			this.paintSideLines(graphics, car);

			for (int i = 0; i < this.lanes[0].count; ++i) {
				if (this.lanes[0].relDistance(i) <= 190 && this.lanes[0].relDistance(i) > 20) {
					graphics.drawImage(
							this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66],
							(50 - this.lanes[0].row(this.lanes[0].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[0].row(this.lanes[0].slots[i]) * car.getPositionMeters() / 60
									- this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66]
											.getWidth()
									- 20 * this.lanes[0].row(this.lanes[0].slots[i]) / 10 - 20,
							126 + this.lanes[0].row(this.lanes[0].slots[i])
									- this.lanes[0].images[3 - this.lanes[0].relDistance(this.lanes[0].slots[i]) / 66]
											.getHeight()
									- 5,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			// y drops by only row / 2 instead of row.
			for (int i = 0; i < this.lanes[1].count; ++i) {
				if (this.lanes[1].relDistance(i) <= 190 && this.lanes[1].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[1].sheet,
							this.lanes[1].frames[5 - this.lanes[1].relDistance(i) / 40],
							(50 - this.lanes[1].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[1].row(i) * car.getPositionMeters() / 50
									+ 20 * this.lanes[1].row(i) / 10 + 25,
							126 + this.lanes[1].row(i) / 2 - this.lanes[1].frames[5 - this.lanes[1].relDistance(i) / 40][3]
									- 3);
				}
			}

			// Drawn here so board 3's sprites cover the triangle.
			this.paintFlag(graphics, car);

			// Two-part sprites left of the road, with the same frame rule and y clamp as level 1's
			// board 2.
			for (int i = 0; i < this.lanes[3].count; ++i) {
				if (this.lanes[3].relDistance(i) <= 190 && this.lanes[3].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[3].row(i) - 10) < 126) {
						y = 126;
					}
					int lower = 5 - this.lanes[3].relDistance(i) / 34;
					this.drawClipped(graphics, this.lanes[3].sheet, this.lanes[3].frames[lower],
							(50 - this.lanes[3].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[lower][2] - 5 - 15 * this.lanes[3].row(i) / 10
									- this.offsets[5 - lower][0],
							y - this.lanes[3].frames[lower][3]);
					int upper = 5 - this.lanes[3].relDistance(i) / 34 + 6;
					this.drawClipped(graphics, this.lanes[3].sheet, this.lanes[3].frames[upper],
							(50 - this.lanes[3].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[upper][2] - 5 - 15 * this.lanes[3].row(i) / 10,
							y - this.lanes[3].frames[upper][3] - this.lanes[3].frames[upper - 6][3]);
				}
			}

			// The same items again on the right, with + 20 + 23 * row / 10.
			for (int i = 0; i < this.lanes[3].count; ++i) {
				if (this.lanes[3].relDistance(i) <= 190 && this.lanes[3].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[3].row(i) - 10) < 126) {
						y = 126;
					}
					int lower = 5 - this.lanes[3].relDistance(i) / 34;
					this.drawClipped(graphics, this.lanes[3].sheet, this.lanes[3].frames[lower],
							(50 - this.lanes[3].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[lower][2] + 20 + 23 * this.lanes[3].row(i) / 10
									- this.offsets[5 - lower][0],
							y - this.lanes[3].frames[lower][3]);
					int upper = 5 - this.lanes[3].relDistance(i) / 34 + 6;
					this.drawClipped(graphics, this.lanes[3].sheet, this.lanes[3].frames[upper],
							(50 - this.lanes[3].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[upper][2] + 20 + 23 * this.lanes[3].row(i) / 10,
							y - this.lanes[3].frames[upper][3] - this.lanes[3].frames[upper - 6][3]);
				}
			}
		} else if (this.level == 3) {
			// Same visibility and frame rule as level 1's board 3.
			for (int i = 0; i < this.lanes[3].count; ++i) {
				if (this.lanes[3].relDistance(i) <= 190 && this.lanes[3].relDistance(i) > 20
						&& (this.lanes[3].distanceAt(0, i) - car.distance > 0
								&& this.lanes[3].distanceAt(0, i) - car.distance < 200
								|| car.distance > this.totalLength - 190
										&& this.lanes[3].distanceAt(0, i) - car.distance < 200)) {
					this.drawClipped(graphics, this.lanes[3].sheet,
							this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50],
							(50 - i) * (50 - i) * this.sideOffset / 2500 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50][2] / 2,
							126 + this.lanes[3].row(i) - this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50][3]
									- 10);
				}
			}

			// frames[3 - relDistance / 51], placed right of the road at 15 + 4.5 pixels per row.
			for (int i = 0; i < this.lanes[1].count; ++i) {
				if (this.lanes[1].relDistance(i) <= 190 && this.lanes[1].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[1].sheet,
							this.lanes[1].frames[3 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 51],
							(50 - this.lanes[1].row(this.lanes[1].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[1].row(this.lanes[1].slots[i]) * car.getPositionMeters() / 60 + 15
									+ 45 * this.lanes[1].row(this.lanes[1].slots[i]) / 10,
							126 + this.lanes[1].row(this.lanes[1].slots[i])
									- this.lanes[1].frames[3 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 51][3]
									+ 5);
				}
			}

			// frames[5 - relDistance / 40], placed left of the road.
			for (int i = 0; i < this.lanes[2].count; ++i) {
				if (this.lanes[2].relDistance(i) <= 190 && this.lanes[2].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[2].sheet,
							this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40],
							(50 - this.lanes[2].row(this.lanes[2].slots[i])) * this.sideOffset / 50 + 66
									- this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40][2]
									+ this.lanes[2].row(this.lanes[2].slots[i]) * car.getPositionMeters() / 60
									- 20 * this.lanes[2].row(this.lanes[2].slots[i]) / 10 - 10,
							126 + this.lanes[2].row(this.lanes[2].slots[i])
									- this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40][3]
									- 3);
				}
			}

			// Two-part sprites on the right, following the car at pos / 40 instead of pos / 50.
			for (int i = 0; i < this.lanes[0].count; ++i) {
				if (this.lanes[0].relDistance(i) <= 190 && this.lanes[0].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[0].row(i) - 10) < 126) {
						y = 126;
					}
					int lower = 5 - this.lanes[0].relDistance(i) / 34;
					this.drawClipped(graphics, this.lanes[0].sheet, this.lanes[0].frames[lower],
							(50 - this.lanes[0].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[0].row(i) * car.getPositionMeters() / 40
									- this.lanes[0].frames[lower][2] + 10 + 17 * this.lanes[0].row(i) / 8
									- this.offsets[5 - lower][0],
							y - this.lanes[0].frames[lower][3]);
					int upper = 5 - this.lanes[0].relDistance(i) / 34 + 6;
					this.drawClipped(graphics, this.lanes[0].sheet, this.lanes[0].frames[upper],
							(50 - this.lanes[0].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[0].row(i) * car.getPositionMeters() / 40
									- this.lanes[0].frames[upper][2] + 10 + 17 * this.lanes[0].row(i) / 8,
							y - this.lanes[0].frames[upper][3] - this.lanes[0].frames[upper - 6][3]);
				}
			}
		} else if (this.level == 4) {
			// Same visibility and frame rule as level 1's board 3.
			for (int i = 0; i < this.lanes[3].count; ++i) {
				if (this.lanes[3].relDistance(i) <= 190 && this.lanes[3].relDistance(i) > 20
						&& (this.lanes[3].distanceAt(0, i) - car.distance > 0
								&& this.lanes[3].distanceAt(0, i) - car.distance < 200
								|| car.distance > this.totalLength - 190
										&& this.lanes[3].distanceAt(0, i) - car.distance < 200)) {
					this.drawClipped(graphics, this.lanes[3].sheet,
							this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50],
							(50 - i) * (50 - i) * this.sideOffset / 2500 + 66
									+ this.lanes[3].row(i) * car.getPositionMeters() / 50
									- this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50][2] / 2,
							126 + this.lanes[3].row(i) - this.lanes[3].frames[4 - this.lanes[3].relDistance(i) / 50][3]
									- 10);
				}
			}

			// frames[3 - relDistance / 51], on the right of the road.
			for (int i = 0; i < this.lanes[1].count; ++i) {
				if (this.lanes[1].relDistance(i) <= 190 && this.lanes[1].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[1].sheet,
							this.lanes[1].frames[3 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 51],
							(50 - this.lanes[1].row(this.lanes[1].slots[i])) * this.sideOffset / 50 + 66
									+ this.lanes[1].row(this.lanes[1].slots[i]) * car.getPositionMeters() / 50 + 15
									+ 23 * this.lanes[1].row(this.lanes[1].slots[i]) / 10,
							126 + this.lanes[1].row(this.lanes[1].slots[i])
									- this.lanes[1].frames[3 - this.lanes[1].relDistance(this.lanes[1].slots[i]) / 51][3]
									+ 5);
				}
			}

			// frames[5 - relDistance / 40], on the left of the road.
			for (int i = 0; i < this.lanes[2].count; ++i) {
				if (this.lanes[2].relDistance(i) <= 190 && this.lanes[2].relDistance(i) > 20) {
					this.drawClipped(graphics, this.lanes[2].sheet,
							this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40],
							(50 - this.lanes[2].row(this.lanes[2].slots[i])) * this.sideOffset / 50 + 66
									- this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40][2]
									+ this.lanes[2].row(this.lanes[2].slots[i]) * car.getPositionMeters() / 60
									- 20 * this.lanes[2].row(this.lanes[2].slots[i]) / 10 - 20,
							126 + this.lanes[2].row(this.lanes[2].slots[i])
									- this.lanes[2].frames[5 - this.lanes[2].relDistance(this.lanes[2].slots[i]) / 40][3]);
				}
			}

			for (int i = 0; i < this.lanes[0].count; ++i) {
				if (this.lanes[0].relDistance(i) <= 190 && this.lanes[0].relDistance(i) > 20) {
					int y;
					if ((y = 126 + this.lanes[0].row(i) - 10) < 126) {
						y = 126;
					}
					// Single-part sprite: frames[6 - relDistance / 34] gives 1 for 190 and 6 for
					// 21, so the sheet needs seven frames.
					this.drawClipped(graphics, this.lanes[0].sheet,
							this.lanes[0].frames[6 - this.lanes[0].relDistance(i) / 34],
							(50 - this.lanes[0].row(i)) * this.sideOffset / 50 + 66
									+ this.lanes[0].row(i) * car.getPositionMeters() / 50
									- this.lanes[0].frames[6 - this.lanes[0].relDistance(i) / 34][2]
									+ 10 + 23 * this.lanes[0].row(i) / 10,
							y - this.lanes[0].frames[6 - this.lanes[0].relDistance(i) / 34][3]);
				}
			}

			// Animated direction arrows shown just after each checkpoint
			for (int i = 0; i < this.checkpoints.length; ++i) {
				// From 1 to 499 units after a checkpoint: three arrowsAlt copies at fixed places
				// and one arrows image shifted left by arrowShift, all placed by the width of
				// arrows. With width 20, base = (132 - 20) / 2 + 40 - 20 = 76, and the copies sit
				// at 76, 66 and 57.
				if (car.distance - this.checkpoints[i] > 0 && car.distance - this.checkpoints[i] < 500) {
					graphics.drawImage(this.arrowsAlt,
							(132 - this.arrows.getWidth()) / 2 + 2 * this.arrows.getWidth() - 20,
							(176 - this.arrows.getHeight()) / 2, 0);
					graphics.drawImage(this.arrowsAlt,
							(132 - this.arrows.getWidth()) / 2 + 2 * this.arrows.getWidth()
									- this.arrows.getWidth() / 2 - 20,
							(176 - this.arrows.getHeight()) / 2, 0);
					graphics.drawImage(this.arrowsAlt,
							(132 - this.arrows.getWidth()) / 2 + 2 * this.arrows.getWidth()
									- this.arrows.getWidth() - 19,
							(176 - this.arrows.getHeight()) / 2, 0);
					graphics.drawImage(this.arrows,
							(132 - this.arrows.getWidth()) / 2 + 2 * this.arrows.getWidth() - this.arrowShift - 20,
							(176 - this.arrows.getHeight()) / 2, 0);
					// arrowShift grows by half the width every 150 ms and returns to 0 once past
					// the width: width 20 gives 0, 10, 20, 0. The check also restarts the shared
					// startTime.
					if (this.isIntervalPassed(150L)) {
						this.arrowShift += this.arrows.getWidth() / 2;
						if (this.arrowShift > this.arrows.getWidth()) {
							this.arrowShift = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws obstacle and hazard entries back to front: entries[i].order names the entry to draw at
	 * step i, kind 1 is an obstacle item at row and slot, and kind 2 is a hazard item. After
	 * drawing, each entry's depth becomes its item's current distance, which the next call's sort
	 * uses, so the order lags one frame.
	 */
	private void paintSprites(Graphics graphics, Car car) {
		this.sortEntries();

		for (int i = 0; i < this.entries.length; ++i) {
			int idx = this.entries[i].order;
			if (this.entries[idx].kind - 1 == 0) {
				// Items with state > 0 get false as the fifth argument, others true; the sixth is
				// true only for the last row when fixedRows is 1.
				if (this.obstacles[this.entries[idx].row].state(this.entries[idx].slot) > 0) {
					if (this.fixedRows == 1 && this.entries[idx].row == this.obstacles.length - 1) {
						this.obstacles[this.entries[idx].row].draw(graphics, car, this.sideOffset, this.entries[idx], false,
								true);
					} else {
						this.obstacles[this.entries[idx].row].draw(graphics, car, this.sideOffset, this.entries[idx], false,
								false);
					}
				} else if (this.fixedRows == 1 && this.entries[idx].row == this.obstacles.length - 1) {
					this.obstacles[this.entries[idx].row].draw(graphics, car, this.sideOffset, this.entries[idx], true, true);
				} else {
					this.obstacles[this.entries[idx].row].draw(graphics, car, this.sideOffset, this.entries[idx], true,
							false);
				}

				this.entries[idx].depth = this.obstacles[this.entries[idx].row]
						.distanceAt(this.entries[idx].slot, this.obstacles[this.entries[idx].row].currentIndex(this.entries[idx].slot));
			} else if (this.entries[idx].kind - 2 == 0) {
				this.hazards[this.entries[idx].row].drawItem(graphics, car, this.sideOffset, this.entries[idx], this.arrow);
				this.entries[idx].depth = this.hazards[this.entries[idx].row].distanceAt(this.entries[idx].slot,
						this.hazards[this.entries[idx].row].currentIndex(this.entries[idx].slot));
			}
		}

	}

	/**
	 * On level 2, draws a pair of vertical lines per screen line beside the right edge. x is
	 * interpolated between tile-row edges, and the lines are mirrored above the horizon; they stop
	 * at 50 - 7 * bandHeight. One triangle is then filled at that row. With bandHeight 5 the lines
	 * cover rows 0, 5 and 10, and the triangle uses row 15.
	 */
	private void paintSideLines(Graphics graphics, Car car) {

		if (this.level == 2) {
			for (int i = 0; i < 50 - GameState.bandHeight - 6 * GameState.bandHeight; i += GameState.bandHeight) {
				graphics.setColor(29, 54, 39);
				int next = i + GameState.bandHeight;

				int startX = (50 - i) * (50 - i) * this.sideOffset / 2500 + 66 + i * car.getPositionMeters() / 25
						+ this.laneOffsets[i / GameState.bandHeight]
						+ this.sidewalkRight[i / GameState.bandHeight][2] / 2 - 5;
				int endX = (50 - next) * (50 - next) * this.sideOffset / 2500 + 66 + next * car.getPositionMeters()
						/ 25 + this.laneOffsets[next / GameState.bandHeight]
						+ this.sidewalkRight[next / GameState.bandHeight][2] / 2;
				int startY = 126 + i;
				int endY = 126 + next;

				for (int step = 0; step < GameState.bandHeight; ++step) {
					// Linear interpolation between the band's start and end edges; endY - startY
					// equals bandHeight, so it must not be 0.
					int x = (126 + i + step - startY) * (endX - startX) / (endY - startY) + startX;
					graphics.drawLine(x - 4, 126 + i + step, x - 4, 126 - i - step - 10);
					graphics.drawLine(x - 2, 126 + i + step, x - 2, 126 - i - step - 10);
				}
			}
		}

		for (int i = 0; i < 50 - GameState.bandHeight; i += GameState.bandHeight) {
			if (i == 50 - 7 * GameState.bandHeight) {
				int next = i + GameState.bandHeight;

				int startX = (50 - i) * (50 - i) * this.sideOffset / 2500 + 66 + i * car.getPositionMeters() / 25
						+ this.laneOffsets[i / GameState.bandHeight] + this.sidewalkRight[i / GameState.bandHeight][2];
				int endX = (50 - next) * (50 - next) * this.sideOffset / 2500 + 66 + next * car.getPositionMeters()
						/ 25 + this.laneOffsets[next / GameState.bandHeight]
						+ this.sidewalkRight[next / GameState.bandHeight][2];
				int startY = 126 + i;
				int endY = 126 + next;
				int x = (126 + i - startY) * (endX - startX) / (endY - startY) + startX;
				graphics.setColor(189, 131, 56);
				RaceCanvas.instance.fillTriangle(graphics, -5 + 2500 * this.sideOffset / 2500 + 66 + 0 * car.getPositionMeters() / 25
						+ this.laneOffsets[0 / GameState.bandHeight] + this.sidewalkRight[0 / GameState.bandHeight][2] / 2,
						117, x, 81, x, 62);
			}
		}

	}

	private void paintFlag(Graphics graphics, Car car) {
		for (int i = 0; i < 50 - GameState.bandHeight; i += GameState.bandHeight) {
			if (i == 50 - 7 * GameState.bandHeight) {
				int next = i + GameState.bandHeight;

				int startX = (50 - i) * (50 - i) * this.sideOffset / 2500 + 66 + i * car.getPositionMeters() / 25
						+ this.laneOffsets[i / GameState.bandHeight] + this.sidewalkRight[i / GameState.bandHeight][2];
				int endX = (50 - next) * (50 - next) * this.sideOffset / 2500 + 66 + next * car.getPositionMeters()
						/ 25 + this.laneOffsets[next / GameState.bandHeight]
						+ this.sidewalkRight[next / GameState.bandHeight][2];
				int startY = 126 + i;
				int endY = 126 + next;
				int x = (126 + i - startY) * (endX - startX) / (endY - startY) + startX;
				graphics.setColor(90, 34, 29);
				RaceCanvas.instance.fillTriangle(graphics, -5 + 2500 * this.sideOffset / 2500 + 66 + 0 * car.getPositionMeters() / 25
						+ this.laneOffsets[0 / GameState.bandHeight] + this.sidewalkRight[0 / GameState.bandHeight][2] / 2,
						128, x, 126 + i, x, 126 + i + 39);
			}
		}

	}

	/**
	 * Resets order to 0..n-1, copies each entry's depth into orderKeys, then sorts the keys in
	 * descending order, swapping order along with them. Keys 5, 9, 7 end as 9, 7, 5 with order 1,
	 * 2, 0, so the farthest entry is drawn first. Equal keys are never swapped, and the sort takes
	 * n squared comparisons.
	 */
	private void sortEntries() {
		int index = 0;

		int i;
		int j;
		for (i = 0; i < this.obstacles.length; ++i) {
			for (j = 0; j < this.obstacles[i].count; ++j) {
				this.entries[index].order = index;
				++index;
			}
		}

		for (i = 0; i < this.hazards.length; ++i) {
			for (j = 0; j < this.hazards[i].count; ++j) {
				this.entries[index].order = index;
				++index;
			}
		}

		for (i = 0; i < this.entries.length; ++i) {
			this.orderKeys[i] = this.entries[i].depth;
		}

		for (i = 0; i < this.entries.length - 1; ++i) {
			for (j = i; j < this.entries.length; ++j) {
				if (this.orderKeys[i] < this.orderKeys[j]) {
					// index serves as the swap temporary from here on; its counting role ended
					// above.
					index = this.orderKeys[i];
					this.orderKeys[i] = this.orderKeys[j];
					this.orderKeys[j] = index;
					index = this.entries[i].order;
					this.entries[i].order = this.entries[j].order;
					this.entries[j].order = index;
				}
			}
		}

	}

	/**
	 * Maps each distance bin to the board item in it, for boards with 3, 4 or 6 items; boards with
	 * other counts are left alone. Bins run from far (slot 0) to near. A bin with no item keeps
	 * its old slot, and when two items share a bin the later one wins. Count 3 with relDistance
	 * 170, 60 and 100 gives slots 0, 2, 1.
	 */
	private void assignSlots() {
		for (int i = 0; i < this.lanes.length; ++i) {
			for (int j = 0; j < this.lanes[i].count; ++j) {
				if (this.lanes[i].count == 3) {
					if (this.lanes[i].relDistance(j) > 140 && this.lanes[i].relDistance(j) <= 200) {
						this.lanes[i].slots[0] = j;
					} else if (this.lanes[i].relDistance(j) > 80 && this.lanes[i].relDistance(j) <= 140) {
						this.lanes[i].slots[1] = j;
					} else if (this.lanes[i].relDistance(j) > 0 && this.lanes[i].relDistance(j) <= 80) {
						this.lanes[i].slots[2] = j;
					}
				}

				if (this.lanes[i].count == 4) {
					if (this.lanes[i].relDistance(j) > 150 && this.lanes[i].relDistance(j) <= 200) {
						this.lanes[i].slots[0] = j;
					} else if (this.lanes[i].relDistance(j) > 100 && this.lanes[i].relDistance(j) <= 150) {
						this.lanes[i].slots[1] = j;
					} else if (this.lanes[i].relDistance(j) > 50 && this.lanes[i].relDistance(j) <= 100) {
						this.lanes[i].slots[2] = j;
					} else if (this.lanes[i].relDistance(j) > 0 && this.lanes[i].relDistance(j) <= 50) {
						this.lanes[i].slots[3] = j;
					}
				} else if (this.lanes[i].count == 6) {
					if (this.lanes[i].relDistance(j) > 170 && this.lanes[i].relDistance(j) <= 200) {
						this.lanes[i].slots[0] = j;
					} else if (this.lanes[i].relDistance(j) > 140 && this.lanes[i].relDistance(j) <= 170) {
						this.lanes[i].slots[1] = j;
					} else if (this.lanes[i].relDistance(j) > 110 && this.lanes[i].relDistance(j) <= 140) {
						this.lanes[i].slots[2] = j;
					} else if (this.lanes[i].relDistance(j) > 80 && this.lanes[i].relDistance(j) <= 110) {
						this.lanes[i].slots[3] = j;
					} else if (this.lanes[i].relDistance(j) > 40 && this.lanes[i].relDistance(j) <= 80) {
						this.lanes[i].slots[4] = j;
					} else if (this.lanes[i].relDistance(j) > 0 && this.lanes[i].relDistance(j) <= 40) {
						this.lanes[i].slots[5] = j;
					}
				}
			}
		}

	}

	/**
	 * Returns true once more than interval ms have passed since startTime and restarts startTime
	 * at that moment; every caller shares that one timestamp.
	 */
	private boolean isIntervalPassed(long interval) {
		if (System.currentTimeMillis() - this.startTime - interval > 0L) {
			this.startTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Digit d shows by drawing the strip d * 7 pixels to the left inside a 7-pixel clip; in
	 * two-digit mode the tens sit at x and the units at x + 4, so 23 draws the strip at x - 14 and
	 * x + 4 - 21. The clip is reset to the full 132 x 176 screen afterwards.
	 */
	private void drawDigit(Graphics graphics, long value, int x, int y, Image img, boolean twoDigits) {
		try {
			if (twoDigits) {
				for (int digit = 0; digit < 2; ++digit) {
					graphics.setClip(x + digit * 4, y, 7, 10);
					if (digit == 0) {
						graphics.drawImage(img, (int) (x + digit * 4 - value / 10L * 7), y, 0);
					} else if (digit == 1) {
						graphics.drawImage(img, (int) (x + digit * 4 - value % 10L * 7), y, 0);
					}
				}
			} else {
				graphics.setClip(x, y, 7, img.getHeight());
				graphics.drawImage(img, (int) (x - value * 7), y, 0);
			}

			graphics.setClip(0, 0, 132, 176);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Rows of x, y, right, bottom as little-endian shorts; right/bottom are turned into width/height
	public final short[][] loadTable(String path) {
		short[][] rows = new short[0][0];
		InputStream resourceAsStream = MainClass.midlet.getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(resourceAsStream);
		try {
			byte lo = stream.readByte();
			byte hi;
			short count;
			// The row count is two little-endian bytes at the start. Each value is built as hi <<
			// 8 | lo with both bytes masked, then cast to short, so values above 32767 become
			// negative.
			rows = new short[
					count = (short) ((hi = stream.readByte()) << 8 & 0xff00 | lo & 0xff)][4];
			for (int i = 0; i < count; ++i) {
				rows[i] = new short[4];
				lo = stream.readByte();
				hi = stream.readByte();
				rows[i][0] = (short) (hi << 8 & 0xff00 | lo & 0xff);
				lo = stream.readByte();
				hi = stream.readByte();
				rows[i][1] = (short) (hi << 8 & 0xff00 | lo & 0xff);
				lo = stream.readByte();
				hi = stream.readByte();
				rows[i][2] = (short) (hi << 8 & 0xff00 | lo & 0xff);
				// Right minus x gives the width, so x 16 and right 80 give 64; the bottom becomes
				// the height the same way.
				rows[i][2] -= rows[i][0];
				lo = stream.readByte();
				hi = stream.readByte();
				rows[i][3] = (short) (hi << 8 & 0xff00 | lo & 0xff);
				rows[i][3] -= rows[i][1];
			}
			// A failed read skips to the catch and returns the table as built so far: empty before
			// the count is read, otherwise with the unread rows left as zeros.
			resourceAsStream.close();
		} catch (Exception e) {
		}

		return rows;
	}

	/**
	 * Draws the rectangle bounds of the sheet (x, y, width, height from loadTable) with its
	 * top-left at (x, y). clipRect intersects the current clip, so it relies on the full-screen
	 * clip that every path restores, and the full-screen clip is set again afterwards.
	 */
	public final void drawClipped(Graphics graphics, Image img, short[] bounds, int x, int y) {
		graphics.clipRect(x, y, bounds[2], bounds[3]);
		graphics.drawImage(img, x - bounds[0], y - bounds[1], 0);
		graphics.setClip(0, 0, 132, 176);
	}
}
