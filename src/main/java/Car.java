/*
 * Models the player's car: its speed, sideways position, damage, nitro and laps, and draws the car
 * and the race HUD. The constructor derives the car's stats from GameData.current car type and
 * upgrade levels, then loads its sprites and HUD images, so RaceCanvas.instance and
 * RoadScene.instance must already exist. Input methods such as accelerate, overdrive, coast,
 * slowDown, jumpTo and the glide methods change speed and position between frames. Each call to
 * updateAndDraw first rescales step values to the measured frame rate, then counts laps and
 * refills nitro, and checks for a wreck or finish through GameState statics. It then advances
 * distance, finishes any glide, and draws the car and HUD.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Car
{
    /**
     * Step added to distance each tick as currentSpeed / 100. matchFrameRate rebuilds it from
     * displaySpeed.
     */
    public int currentSpeed;
    /**
     * Frame-rate-scaled copy of topSpeed; acceleration and deceleration below are likewise the
     * scaled copies of speedGain and decay.
     */
    public int maxSpeed;
	public int acceleration;
	public int deceleration;
	public int position;
	private int hitTimer;
    public int brakeForce;
    /**
     * Speed at its 20 fps base, shown on the HUD divided by 4.
     */
    public int displaySpeed;
    public int topSpeed;
    public int speedGain;
    public int targetDistance;
    public int decay;
    private int limitFactor;
    public int leftLimit;
	public int rightLimit;
	public boolean glidingLeft = false;
	public boolean glidingRight = false;
	/**
	 * Position that glideLeft and glideRight move toward.
	 */
	public int targetPos;
	public int distance;
	public int totalDistance;
    /**
     * Lap count seen at the last refill; it starts at 0, so lap 0 never triggers one.
     */
    private int lastLapMark;
    private int lapCounter;
    /**
     * Stays 0 in the shown code; it only widens steer's divisor, which is maxSpeed * 60 at gear 0.
     */
    private short gear;
    public int yOffset;
    public int stripe;
    public static Image carImage;
    /**
     * Rows of sprite rectangles for drawClipped; [2] is the frame width and [3] its height. Index
     * 0 is the straight frame; 1 and 2 are used while position rises or falls.
     */
    private short[][] carFrames;

    public int damage;
    public int nitro;
    private int maxNitro;
    private boolean refillPending;
    private short frameIndex;
    public int curveCount;
    /**
     * Single timer shared by every hasTimerElapsed call: the 5 ms distance gate and both 2 s end
     * screens.
     */
    private long lastUpdateTime;
    /**
     * True from jumpTo until hitTimer has run out, so a second jump in that time adds no damage.
     */
    private boolean hit;
    private boolean finished;
    // hud images
    public Image menuImage;
    public Image kmhImage;
    public Image lapImage;
    public Image placeImage;
    public Image accelImage;
    public Image damageImage;
    public Image gaugeImage;
    public Image digitsImage;
    public Image digitsSmallImage;
    public Image gameOverImage;

    /**
     * deceleration and brakeForce are passed on to reset(). Building one car adds
     * 25 to GameState.loadingProgress: 5 here, 10 in reset, 5 after the car sheet and 5 at the end.
     */
    public Car(int deceleration, int brakeForce)
    {
        GameState.loadingProgress += 5;
        if (GameData.current.carType < 3)
         {
            // Only classes below 3 start scaledFps at 20, the base rate matchFrameRate scales from.
            RaceCanvas.instance.scaledFps = 20;
            // Class 1 at unlocked[0] 0 gives (120 + 30 + 40) * 4 = 760, shown as 190. Level 1
            // adds 60 instead of 80: (120 + 30 + 60) * 4 = 840.
            topSpeed = (120 + 30 * GameData.current.carType + 40 * (GameData.current.unlocked[0] + 1)) * 4;
            if (GameData.current.unlocked[0] + 1 == 2) {
                topSpeed = (120 + 30 * GameData.current.carType + 60) * 4;
            }
            // Integer halving: class 1 gives 6 and class 2 gives 7.
            speedGain = 6 + GameData.current.carType / 2;
            // Class 1 gives 310 at unlocked[1] 0 and 330 at level 1.
            targetDistance = 320 + GameData.current.carType * 10 - 20 * (1 - GameData.current.unlocked[1]);
        } else {
            // Class 3 and up ignore the carType term: unlocked[0] 0 gives 950.
            topSpeed = 900 + 50 * (GameData.current.unlocked[0] + 1);
            speedGain = 7 + GameData.current.carType / 2;
            targetDistance = 320 + GameData.current.carType * 10 - 20 * (1 - GameData.current.unlocked[1]);
        }
        // maxSpeed, acceleration and decay start equal to the base values, so the first
        // matchFrameRate restore changes nothing.
        this.reset(topSpeed, speedGain, targetDistance, deceleration, brakeForce);
        this.frameIndex = 0;
        this.yOffset = 0;
        this.gear = 0;
        this.curveCount = 0;
        this.hitTimer = 0;
        this.lapCounter = 0;
        this.damage = 0;
        this.limitFactor = 13;
        this.leftLimit = 3000;
        this.rightLimit = 4000;
        if(GameData.current.carType < 3){

            nitro = maxNitro = 200 * (GameData.current.unlocked[2] +1);
        }
        else{
            // From class 3 up, unlocked[2] 0 gives no nitro at all; below class 3, level 0 gives
            // 200.
            nitro = maxNitro = 200 * (GameData.current.unlocked[2] );
        }

        this.hit = false;
        this.finished = false;
        this.refillPending = false;
        // One try covers every load, so after a failure the images not yet loaded stay null. The
        // middle 5 points of progress are then skipped, but the final 5 are still added.
        try {
            // carImage is static, so each new Car replaces the sprite for all instances.
            carImage = Image.createImage("/images/data/image/cars/backview/car" + GameData.current.carType + ".png");
            carFrames = RoadScene.instance.loadTable("/images/data/image/cars/backview/car" + GameData.current.carType + ".bin");
            GameState.loadingProgress += 5;
            menuImage = Image.createImage("/images/data/image/interface/menu.png");
            kmhImage = Image.createImage("/images/data/image/interface/kmh.png");
            gaugeImage = Image.createImage("/images/data/image/interface/shkala.png");
            accelImage = Image.createImage("/images/data/image/interface/accel.png");
            damageImage = Image.createImage("/images/data/image/interface/yron.png");
            lapImage = Image.createImage("/images/data/image/interface/kryg.png");
            placeImage = Image.createImage("/images/data/image/interface/mesto.png");
            digitsImage = Image.createImage("/images/data/image/interface/cifri.png");
            digitsSmallImage = Image.createImage("/images/data/image/interface/cifri2.png");
            gameOverImage = Image.createImage("/images/data/image/interface/gameover.png");
        } 
        catch (Exception e) 
	    {
            e.printStackTrace();
        }
            
        GameState.loadingProgress += 5;
        System.gc();
    }
    public final void reset(int maxSpeed, int acceleration, int targetDistance, int deceleration, int brakeForce)
    {
        GameState.loadingProgress += 5;
        this.maxSpeed = maxSpeed;
        this.acceleration = acceleration;
        this.deceleration = deceleration;
        this.brakeForce = brakeForce;
        this.currentSpeed = 0;
        this.displaySpeed = 0;
        // Each race starts 1300 units to one side of centre.
        this.position = -1300;
        this.distance = 0;
        this.totalDistance = 0;
        // Keeps the unscaled coast step that matchFrameRate restores deceleration from.
        this.decay = deceleration;
        this.deceleration = deceleration;
        // Starts the shared timer, so the first 5 ms distance tick counts from here.
        this.lastUpdateTime = System.currentTimeMillis();
        GameState.loadingProgress += 5;
    }
    public final int getMaxSpeedKmh()
    {
        // Integer division: 760 gives 7.
        return this.maxSpeed / 100;
    }
    public final int getPositionMeters()
    {
        return this.position / 100;
    }
    /**
     * Damage is added only when not already hit: 10 + 2 * (displaySpeed / 100), e.g. 22 at
     * displaySpeed 600. Speed is then pinned at 200 for 20 frames.
     */
    public final void jumpTo(int meters)
    {
        // Inverse of getPositionMeters, so 13 becomes 1300.
        this.position = meters * 100;
        if (!this.hit)
        {
            this.damage += 10 + 2 * (this.displaySpeed / 100);
        }
        this.currentSpeed = 200;
        this.displaySpeed = 200;
        // updateAndDraw counts this down one per frame, blinking the car and holding speed at 200.
        this.hitTimer = 20;
        this.hit = true;
    }
    public final void accelerate()
    {
        // The step may overshoot by less than acceleration for one call; the next call clamps it.
        // With max 760 and step 6, 758 goes to 764 and then 760.
        if (this.currentSpeed < this.maxSpeed)
        {
            this.currentSpeed += this.acceleration;
        }
        else 
            this.currentSpeed = this.maxSpeed;

        if (this.displaySpeed < this.topSpeed)
        {
            this.displaySpeed += this.speedGain;
        }
        else 
            this.displaySpeed = this.topSpeed;

        this.frameIndex = 0;
        // Past the edge at GameState.roadWidth * limitFactor (13x), any speed above 10 is braked.
        if (Math.abs(this.position) >= GameState.roadWidth * this.limitFactor && this.currentSpeed > 10)
        {
            this.slowDown();
        }
    }
    public final void overdrive()
    {
        // Same as accelerate with both caps raised by 300, so a topSpeed of 760 allows 1060.
        if (this.currentSpeed < this.maxSpeed + 300)
        {
            this.currentSpeed += this.acceleration;
        }
        else 
            this.currentSpeed = this.maxSpeed + 300;

        if (this.displaySpeed < this.topSpeed + 300)
        {
            this.displaySpeed += this.speedGain;
        }
        else 
            this.displaySpeed = this.topSpeed + 300;

        this.frameIndex = 0;
        if (Math.abs(this.position) >= GameState.roadWidth * this.limitFactor && this.currentSpeed > 10)
        {
            this.slowDown();
        }
    }
    public final void coast()
    {
        // A speed below the step can go negative for one call; the next call zeroes both speeds.
        // For example, 3 with step 5 gives -2, then 0.
        if (this.currentSpeed > 0)
        {
            this.currentSpeed -= this.deceleration;
        }
        else
        {
            this.currentSpeed = 0;
            this.displaySpeed = 0;
        }

        if (this.displaySpeed > 0)
        {
            this.displaySpeed -= this.decay;
        }
        else
        {
            this.displaySpeed = 0;
        }

        this.frameIndex = 0;
    }
    public final void setSpeed(int speed)
    {
        // setSpeed(2) gives 200, the same speed jumpTo sets.
        this.currentSpeed = speed * 100;
        this.displaySpeed = speed * 100;
        this.frameIndex = 0;
    }
    public final void slowDown()
    {
        // Braking stops once speed is at or below 100, but one step can still land below it: 120
        // with brakeForce 50 gives 70.
        if (this.currentSpeed > 100)
        {
            this.currentSpeed -= this.brakeForce;
        }

        if (this.displaySpeed > 100)
        {
            this.displaySpeed -= this.brakeForce;
        }

        this.frameIndex = 0;
    }
    public final void glideLeft(int amount)
    {
        if (this.position < this.targetPos)
        {
            // Step grows with speed: displaySpeed 760 gives 500 * (1 + 1) = 1000 units per frame.
            this.position += 500 * (this.displaySpeed / 400 + 1);
            this.frameIndex = 1;
            // Overshoot is clamped to the target and the straight frame is shown. glidingLeft
            // stays set until the next call, which takes the else branch and clears it.
            if (this.position > this.targetPos)
            {
                this.position = this.targetPos;
                this.frameIndex = 0;
                return;
            }

            // Within 500 of the target, the straight frame is shown for the last step.
            if (this.position + 500 > this.targetPos)
            {
                this.frameIndex = 0;
            }
        }
        else
        {
            this.position = this.targetPos;
            this.glidingLeft = false;
        }
    }
    public final void glideRight(int amount)
    {
        if (this.position > this.targetPos)
        {
            // Mirror of glideLeft: at displaySpeed 400 each step is 1000 units.
            this.position -= 500 * (this.displaySpeed / 400 + 1);
            this.frameIndex = 2;
            if (this.position < this.targetPos)
            {
                this.position = this.targetPos;
                this.frameIndex = 0;
                return;
            }

            if (this.position - 500 < this.targetPos)
            {
                this.frameIndex = 0;
            }
        }
        else
        {
            this.position = this.targetPos;
            this.glidingRight = false;
        }
    }
    public final void steer(int direction) {
        // Any nonzero direction selects frame 1 and becomes 0 before the position update.
        if (direction != 0){
            direction = 0;
            frameIndex = 1;
        }
        // Inside the edge at speed 100 or more, position moves by the scaled term. Otherwise a car
        // past either edge is pinned to it and braked once.
        if (Math.abs(this.position) <= GameState.roadWidth * this.limitFactor && this.currentSpeed >= 100)
        {
            this.position += direction * this.currentSpeed * 100 / (this.maxSpeed * (60 + this.gear * 30));
        }
        else
        {
            if (this.position > GameState.roadWidth * this.limitFactor)
            {
                this.position = GameState.roadWidth * this.limitFactor;
                this.slowDown();
                return;
            }

            if (this.position < -GameState.roadWidth * this.limitFactor)
            {
                this.position = -GameState.roadWidth * this.limitFactor;
                this.slowDown();
            }
        }

    }
    public final void updateAndDraw(Graphics g)
    {
        // Runs first so the speeds used below are already scaled to the current rate.
        this.matchFrameRate();
        // Any change in totalDistance / lapLength counts as a new lap and adds nitro once.
        this.lapCounter = this.totalDistance / GameState.lapLength;
        // lastLapMark defaults to 0, so the first change comes when totalDistance reaches
        // lapLength.
        if (this.lapCounter - this.lastLapMark != 0)
        {
            this.refillPending = true;
            this.refillNitro();
            this.lastLapMark = this.lapCounter;
        }

        // The raceOver guard lets this fire only once. Resetting lastUpdateTime starts the 2 s
        // game-over display.
        if (this.damage > 200 && !GameState.raceOver)
        {
            this.damage = 200;
            GameState.raceOver = true;
            this.finished = true;
            this.currentSpeed = 0;
            this.displaySpeed = 0;
            this.lastUpdateTime = System.currentTimeMillis();
        } 
        else if (this.lapCounter == GameState.laps)
         {
            GameState.raceOver = true;
            // Rank 1 sets won; otherwise won keeps its value, and the car is braked every frame.
            if (GameState.rank == 1)
            {
                GameState.won = true;
                this.slowDown();
            } 
            else if (!GameState.won) 
            {
                GameState.won = false;
                this.slowDown();
            }

            // Uses the shared timer, last reset by the distance gate, so the menu returns about 2
            // s after the finish.
            if (this.hasTimerElapsed(2000L))
            {
                GameState.state = 0;
                GameState.raceEnded = true;
            }
        }

        if (!GameState.raceOver)
        {
            // While racing, distance grows only when over 5 ms have passed since the last tick; at
            // currentSpeed 760 each tick adds 7.
            if (this.hasTimerElapsed(5L))
            {
                this.totalDistance += this.currentSpeed / 100;
                this.distance += this.currentSpeed / 100;
            }
        } 
        else
         {
            this.totalDistance += this.currentSpeed / 100;
            this.distance += this.currentSpeed / 100;
        }
        if(glidingLeft)this.glideLeft(0);
        else if(glidingRight)this.glideRight(0);
        if (this.finished) 
        {
            this.currentSpeed = 0;
            this.displaySpeed = 0;
            if (!this.hasTimerElapsed(2000L))
            {
                // Blinks the car only on frames whose millisecond clock is divisible by 5; game
                // over is centred on the 132 x 176 screen.
                if(System.currentTimeMillis() % 5L == 0L) RoadScene.instance.drawClipped(g, carImage, 
                            carFrames[frameIndex],66 - carFrames[frameIndex][2] / 2 - position / 300, (176 - carFrames[frameIndex][3] - 10) + yOffset - hitTimer);    
                g.drawImage(gameOverImage, (132 - gameOverImage.getWidth()) / 2, (176 - gameOverImage.getHeight()) / 2, 0);                
            }
            else
            {
                // A wreck always ends as a loss once 2 s have passed.
                GameState.won = false;
                GameState.state = 0;
                GameState.raceEnded = true;
            }
        }
        if (!this.hit && !this.finished)
        {   
            // Centred at x 66 and shifted by position / 300, so position 3000 moves the car 10 px
            // left. Its bottom sits 10 px above the screen edge plus yOffset.
            RoadScene.instance.drawClipped(g, carImage, 
                        carFrames[frameIndex],66 - carFrames[frameIndex][2] / 2 - position / 300, (176 - carFrames[frameIndex][3] - 10) + yOffset);
        } 
        else if (this.hitTimer > 0) 
        {
            // While hitTimer counts down from 20, speed stays at 200 and the car is drawn on
            // even counts, raised by hitTimer pixels.
            --this.hitTimer;
            this.currentSpeed = 200;
            this.displaySpeed = 200;
            // blink the car while the hit timer runs
            if (this.hitTimer % 2 == 0)
            RoadScene.instance.drawClipped(g, carImage, 
                        carFrames[frameIndex],66 - carFrames[frameIndex][2] / 2 - position / 300, (176 - carFrames[frameIndex][3] - 10) + yOffset - hitTimer);
        }
        else 
        {
            // hit is cleared one frame after hitTimer reaches 0, re-arming damage in jumpTo.
            this.hitTimer = 0;
            this.hit = false;
        }
        this.drawHud(g);
    }
    private void refillNitro()
    {
        // Does nothing unless updateAndDraw flagged a lap change, so each lap refills once.
        if (this.refillPending)
        {
            // Each lap change adds 48 nitro, capped at maxNitro.
            this.nitro += 48;
            if (this.nitro > this.maxNitro)
            {
                this.nitro = this.maxNitro;
            }

            this.refillPending = false;
        }
    }
    private boolean hasTimerElapsed(long ms)
    {
        // Strictly greater than ms, and it resets the shared timer only when it returns true.
        if (System.currentTimeMillis() - this.lastUpdateTime > ms)
        {
            this.lastUpdateTime = System.currentTimeMillis();
            return true;
        }
        else
        {
            return false;
        }
    }
    private void drawHud(Graphics g)
    {
        // Anchored to a 132 x 176 screen; 174 leaves a 2 px bottom margin.
        g.drawImage(this.menuImage, 3, 174 - this.menuImage.getHeight(), 0);
        g.drawImage(this.kmhImage, 132 - this.kmhImage.getWidth() - 3, 174 - this.kmhImage.getHeight(), 0);
        // displaySpeed / 4: 760 shows 190. A negative value shows 0.
        if (this.displaySpeed >= 0)
        this.drawNumber( g, this.displaySpeed / 4, 132 - this.kmhImage.getWidth() - 3, 164 - this.kmhImage.getHeight(), this.digitsSmallImage, 10, true);
        else if (this.displaySpeed < 0)
        this.drawNumber( g, 0, 132 - this.kmhImage.getWidth() - 3, 164 - this.kmhImage.getHeight(), this.digitsSmallImage, 10, true);

        g.drawImage(this.gaugeImage, 3, 3, 0);
        g.drawImage(this.accelImage, 3, 3 + this.gaugeImage.getHeight() + 2, 0);
        g.setColor(128, 128, 128);
        // One 2 px bar every 3 px per 32 nitro (200 gives 6); damage below uses 16 per bar, so its
        // 200 cap gives 12.
        for (int w = 0; w < this.nitro / 32; w++)
            g.fillRect(6 + w * 3, 4, 2, this.gaugeImage.getHeight() - 2);
        g.drawImage(this.gaugeImage, 132 - this.gaugeImage.getWidth() - 3, 3, 0);
        g.drawImage(this.damageImage, 132 - this.damageImage.getWidth() - 3, 3 + this.gaugeImage.getHeight() + 2, 0);
        g.setColor(128, 128, 128);
        for (int w = 0; w < this.damage / 16; w++)
            g.fillRect(132 - this.gaugeImage.getWidth() + w * 3, 4, 2, this.gaugeImage.getHeight() - 2);
        g.drawImage(this.placeImage, 3, 3 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + this.digitsImage.getHeight() + 2 + 5 + 6, 0);
        // Rank and racer count use the narrow drawNumber, so only one digit each is shown.
        this.drawNumber(g, GameState.rank, 3, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12, false);
        this.drawSlash(g, "/", 11, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12);
        this.drawNumber(g, GameState.racers, 17, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12, false);
        g.drawImage(this.lapImage, 132 - this.lapImage.getWidth() - 3, 3 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + this.digitsImage.getHeight() + 2 + 5 + 6, 0);
        // With 3 laps, laps 0, 1 and 2 show 1, 2 and 3, and lap 3 still shows 3.
        if (lapCounter + 1 - GameState.laps <= 0) this.drawNumber(g, this.lapCounter + 1, 132 - this.lapImage.getWidth() - 6, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12, false);
        else this.drawNumber(g, this.lapCounter, 132 - this.lapImage.getWidth() - 6, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12, false);
        this.drawSlash(g, "/", 132 - this.lapImage.getWidth() - 6 + 5, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12);
        this.drawNumber(g, GameState.laps, 132 - this.lapImage.getWidth() - 6 + 12, 6 + this.gaugeImage.getHeight() + this.accelImage.getHeight() + 6, this.digitsImage, 12, false);
    }
    private void drawNumber(Graphics g, int number, int x, int y, Image digits, int count, boolean wide)
    {
        try 
        {
            // Cell width is the strip width divided by its cell count; the strip is shifted left
            // so digit d's cell sits under the clip window.
            int w = digits.getWidth() / count;
            if (wide) 
            {
                // Three cells overlap by 3 px. A zero hundreds digit is skipped, and the tens cell
                // is drawn when its digit is nonzero or number exceeds 10. So 5 shows one digit,
                // 105 shows 105 and 190 shows 190.
                for(int i = 0; i < 3; ++i) 
                {
                    g.setClip(x + i * (w - 3), y, w, digits.getHeight());
                    if(i == 0 && number / 100 != 0)
                        g.drawImage(digits, x + i * (w - 3) - number / 100 * w, y, 0);
                    else
                        if(i == 1 && (number % 100 / 10 != 0 || number > 10))
                            g.drawImage(digits, x + i * (w - 3) - number % 100 / 10 * w, y, 0);
                        else
                            if(i == 2)
                                g.drawImage(digits, x + i * (w - 3) - (number % 100) % 10 * w, y, 0);
                }
            }
            else
            {
                // Only one cell is shown, so only 0 to count - 1 map to a glyph.
                g.setClip(x, y, w, digits.getHeight());
                g.drawImage(digits, x  - number * w, y, 0);  
                
            } 
            // Restores the full-screen clip for later drawing.
            g.setClip(0, 0, 132, 176);
        }
        catch(Exception e) 
        {
        }
    }
    private void drawSlash(Graphics g, String sign, int x, int y, Image digits, int count)
    {
        try 
        {
            int w = digits.getWidth() / count;

            // Reference comparison; it matches the literal drawHud passes because equal string
            // literals share one interned object.
            if(sign == "/")
            {
                g.setClip(x, y, w, digits.getHeight());
                // The slash is cell 11 of the 12-cell digit strip.
                g.drawImage(digits, x - 11 * w, y, 0);    
            }
            g.setClip(0, 0, 132, 176);      
        } 
        catch(Exception e)
        {
        }
    }
    // Rescales speed values to the measured frame rate.
    public final void matchFrameRate()
    {
        // Step values are tuned for 20 fps and are scaled by 20 / fps when fps drifts more than 1
        // from scaledFps and lies in 1 to 20. Base values are restored first, so scaling never
        // compounds: at fps 10 a maxSpeed of 760 becomes 760 * 100 * 20 / 10 = 152000, rounded to
        // 1520.
        if(RaceCanvas.instance.scaledFps > RaceCanvas.instance.fps + 1 || RaceCanvas.instance.scaledFps < RaceCanvas.instance.fps - 1)
            if(RaceCanvas.instance.fps >= 1 && RaceCanvas.instance.fps <= 20)
	   	    {
              // Restores base values and sends each hazard entry scaleSpeed mode 1 before
              // rescaling; mode 2 follows once the new rate is stored.
              if(RaceCanvas.instance.scaledFps > 0)
              {  
                maxSpeed = topSpeed;
                acceleration = speedGain;
                deceleration = decay;
                currentSpeed = displaySpeed;
                for(int i = 0; i < RoadScene.instance.hazards.length; i++)
                    for(int j = 0; j < RoadScene.instance.hazards[i].count; j++)
                        RoadScene.instance.hazards[i].scaleSpeed(1, j);
              }
              // While scaledFps is still 0 the restore is skipped, so zero values fall back to
              // their base here.
              acceleration = acceleration == 0 ? speedGain : acceleration;
              maxSpeed = maxSpeed == 0 ? topSpeed : maxSpeed;
              deceleration = deceleration == 0 ? decay : deceleration;
              
              // Stored before dividing, so the divisor below is the new rate in 1 to 20 and never
              // zero.
              RaceCanvas.instance.scaledFps = RaceCanvas.instance.fps;

              maxSpeed = roundToMeters(maxSpeed * 100 * 20 / RaceCanvas.instance.scaledFps);
              // currentSpeed was rebuilt from displaySpeed above, so it scales from the 20 fps
              // value too.
              currentSpeed = roundToMeters(currentSpeed * 100 * 20 / RaceCanvas.instance.scaledFps);
              acceleration = roundToMeters(acceleration * 100 * 20 / RaceCanvas.instance.scaledFps);
              deceleration = roundToMeters(deceleration * 100 * 20 / RaceCanvas.instance.scaledFps);

              for(int i = 0; i < RoadScene.instance.hazards.length; i++)
                    for(int j = 0; j < RoadScene.instance.hazards[i].count; j++)
                        RoadScene.instance.hazards[i].scaleSpeed(2, j);


             }
           }
    public final int roundToMeters(int arg)
    {
        // Divides by 100 and rounds remainders of 51 or more up, so 50 rounds down: 152050 gives
        // 1520 and 152051 gives 1521. Negative inputs truncate toward zero.
        if ( arg % 100 > 50) 
		return (arg / 100 +1);
        else
		return (arg / 100);
    }
}
