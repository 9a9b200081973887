/**
 * Holds one enemy, pickup or boss and advances it once per frame through update, which moves it,
 * animates it, handles contact with the player and then runs the behaviour for its kind. Positions
 * are in pixels. The tile under the centre, (pos+8)>>4, indexes GameCanvas.map as column+(row<<8)
 * over 10 rows. Ordinary kinds (below 11) lose health through takeDamage and turn into a coin or
 * kind 10 when killed. Bosses (11 to 14) sit in screen coordinates and follow the route arrays.
 * checkPlayerHit damages them, and frameEnd counts down their remaining phases. fire adds shots to
 * the shared GameCanvas.shots list, and kills add explosions to GameCanvas.explosions.
 */
public final class Monster
{
	//Boss routes as x,y tile pairs; an x of 98 pauses, an x of 99 means the right screen edge
	public static final int[] routeA = new int[] 
	{0, 1, 0, 4, 0, 1, 0, 4, 0, 2,98, 2, 0, 1, 1, 1,99, 1,98, 1, 0, 4, 0, 1, 0, 2,98, 2, 0, 4, 1, 4,99, 4,98, 1};
	/**
	 * Boss B route; update reads a pair as the boss arrives at its current target, and a zero in
	 * either coordinate keeps that axis of the current target.
	 */
	public static final int[] routeB = new int[] 
	{5, 4, 4, 3, 3, 2, 1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 5, 5, 6, 4, 6, 3, 5, 4};
	/**
	 * Boss C route, read in the same way as routeA.
	 */
	public static final int[] routeC = new int[] 
	{0, 0, 0, 4, 0, 0, 0, 4, 0, 2,98, 2, 0, 2, 5, 2, 5, 0, 0, 0, 3, 0,98, 0, 5, 0, 0, 4, 5, 4, 4, 3, 3, 2, 1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 5, 5, 6, 4, 6, 3, 5, 4};
	/**
	 * Boss D route; Boss D also fires each time it reads a new pair.
	 */
	public static final int[] routeD = new int[] 
	{0, 1, 0, 4, 0, 1, 0, 4, 3, 4,98, 4,99, 4, 0, 1, 2, 1,98, 1,99, 1};
	/**
	 * Pixel position; ordinary kinds start at their tile coordinates times 16.
	 */
	int posX;
	int posY;
	/**
	 * Tile the flyers and bosses steer towards.
	 */
	int targetX;
	int targetY;
	/**
	 * Step direction of the kind 1 waypoint scan: dirY moves through rows and dirX through
	 * columns.
	 */
	int dirX;
	int dirY;
	/**
	 * Ordinary kinds stay still until this counts down to zero; bosses count it down every frame
	 * as well.
	 */
	int delay;
	int velX;
	int velY;
	/**
	 * Vertical acceleration that flips sign at a speed of 2 for bobbing kinds; for coins it is the
	 * next bounce speed.
	 */
	int accelY;
	/**
	 * -1, 0 or 1 for the side the player is on, recomputed each update and used to aim shots.
	 */
	int facingX;
	int facingY;
	/**
	 * Selects behaviour; the constructor rewrites kinds 3 to 5 to 1, and later code may turn a
	 * monster into kind 9 or 10.
	 */
	byte kind;
	/**
	 * Updates left until the next animation step; reset to 3, so animation advances on every
	 * fourth update.
	 */
	byte hitCooldown;
	/**
	 * For ordinary kinds frame moves by frameStep between frameStart and frameEnd. Bosses reuse
	 * frameEnd as the phase count and frameStart and frame as the contact band's top offset and
	 * height.
	 */
	int frame;
	int frameStart;
	int frameEnd;
	int frameStep;
	int hitWindow;
	/**
	 * Frames a boss holds at its current waypoint.
	 */
	int pauseTimer;
	/**
	 * Even index of the next x,y pair in the boss's route.
	 */
	int pathIndex;
	boolean engaged=false;
	int health;
	boolean updated;
	/**
	 * Frames until the next shot; fire returns at once while this is non-zero.
	 */
	byte shootDelay;
  /**
   * x and y are tile coordinates for ordinary kinds, but the boss cases use x directly as a pixel
   * value.
   */
  public Monster(int x, int y, byte kind, int delay)
  {
    this.kind = kind;
    this.posX = x << 4;
    this.posY = y << 4;
    // The target starts at the spawn tile, so a flyer first performs a waypoint scan.
    this.targetX = this.posX>>4;
    this.targetY = this.posY>>4;
    this.dirX=-1;
    this.dirY=1;
    this.velX=-2;
    this.velY=0;
    this.hitCooldown=0;
    this.frameStep=1;
    this.hitWindow=0;
    this.pathIndex=0;
    this.pauseTimer=0;
    this.delay=delay;
    switch (kind)
    {
      case 0:
    	health = 1;
        frameStart=0;
  	  	// Odd delays start one frame further on, so neighbouring monsters animate out of step; for
  	  	// example, delay 5 starts kind 0 on frame 1.
  	  	frame=frameStart+delay%2;
  	  	frameEnd=2;
  	  	break;
      case 1:
    	health = 1;
    	frameStart=6;
  	  	frame=frameStart+delay%2;
  	  	frameEnd=8;
  	  	break;
      case 2:
    	health = 1;
    	frameStart=9;
  	  	frame=frameStart+delay%2;
  	  	frameEnd=11;
  	  	accelY=1;
  	  	break;
      case 3:
    	health = 1;
    	frameStart=12;
  	  	frame=frameStart+delay%2;
  	  	frameEnd=14;
  	  	// Keeps its own sprite frames but behaves as a kind 1 flyer.
  	  	this.kind = 1;
  	  	break;
      case 4:
    	health = 1;
    	frameStart=15;
  	  	frame=frameStart+delay%2;
  	  	frameEnd=17;
  	  	this.kind = 1;
  	  	break;
      case 5:
    	health = 1;
    	frameStart=18;
  	  	frame=frameStart+delay%2;
  	  	frameEnd=20;
  	  	this.kind = 1;
  	  	break;
      case 6:
    	health = 4;
    	frameStart=21;
  	  	frame=frameStart+(delay%2);
  	  	frameEnd=23;
  	  	velX=0;
  	  	// Starts ten tiles (160 px) below the spawn, then rises towards targetY once delay reaches
  	  	// zero.
  	  	posY += 10*16;
  	  	break;
      case 7:
    	health = 1;
  		frame=32;
  	  	hitWindow=0;
  	  	frameStep=0;
  	  	velX=0;
  	  	posY += 10*16;
  	  	break;
      // Health stays at its default of 0, and takeDamage ignores kinds above 7.
      case 8:
		frame=96;
	  	hitWindow=16;
	  	frameStep=0;
	  	velX=0;
	  	break;
      case 9: //DEVIL
    	turnIntoCoin();
	  	break;
      case 11: //BOSS A
    	health = 100;
    	// The boss starts 80 px right of x and steers to column x>>4. For example, x=320 gives
    	// posX=400, a centre column of 25 and a target column of 20.
    	posX=x+5*16;
		posY=y;
		targetY = posY>>4;
		targetX = x>>4;
		velX=0;
		velY=0;
		frameStart=0;
	  	// Contact band for phase 3 runs from posY to posY+69.
	  	frame=69;
	  	frameEnd=3;
	  	frameStep=0;
	  	hitWindow=0;	
      	break;
      case 12: //BOSS B
    	health = 100;
    	posX=x+5*16;
		targetY=4;
		// Boss B always begins on row 4, which is 64 px.
		posY=targetY<<4;
		targetX = x>>4;
		velX=0;
		velY=0;
		frameStart=0;
	  	frame=80;
	  	frameEnd=2;
	  	frameStep=0;
	  	hitWindow=0;	
      	break;
      case 13: //BOSS C
    	health = 250;
    	posX=x+5*16;
		posY=y;
		targetY = posY>>4;
		targetX = x>>4;
		velX=0;
		velY=0;
		frameStart=0;
	  	frame=80;
	  	frameEnd=3;
	  	frameStep=0;
	  	hitWindow=0;	
      	break;
      case 14: //BOSS D
    	health = 250;
    	posX=x+5*16;
		posY=y;
		targetY = posY>>4;
		targetX = x>>4;
		velX=0;
		velY=0;
		frameStart=0;
	  	frame=80;
	  	frameEnd=3;
	  	frameStep=0;
	  	hitWindow=0;	
      	break;
    }
    this.shootDelay=0;
  }
  /**
   * Converts this monster into a kind 9 coin. It animates between frames 96 and 104 in steps of 8
   * and does not move sideways. Its negative accelY makes the first bounce on solid ground go
   * upward at speed 4.
   */
  public final void turnIntoCoin()
  {
    kind=9;
  	frameStart=96;
  	frame=96;
  	// posX%1 is always 0, so this leaves frame at frameStart.
  	frame=frameStart+((posX%1)<<3);
  	hitWindow=32;
  	frameStep=8;
  	frameEnd=96+8;
  	velX=0;
  	accelY=-4;
  	posY+=4;
  }
  /**
   * Arguments are the spawn point. Each Shot gets owner 1, a type, x, y, horizontal speed,
   * vertical speed and power.
   */
  public final void fire(int x, int y)
  {
	if (shootDelay!=0) {return;}
		// Bosses live in screen space, so the map scroll (mapX tiles times 16) is added to place
		// their shots in world coordinates.
		if (kind>=11) {x+=GameCanvas.mapX<<4;}
	switch (kind)
	{
		case 2: //3 way forward
			// A spread of three bullets with vertical speeds -4, 0 and 4.
			GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-4,-4,25) );
			GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-4, 0,25) );
			GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-4, 4,25) );
			break;
		case 6: //single forward
			GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-4, 0,25) );
			break;
		case 11: //BOSS A
			// The weapons depend on the phase in frameEnd. Phase 3 fires top and lower guns, phase
			// 2 only the lower gun, and phase 1 two stacked shots; phase 0 fires nothing.
			if (frameEnd ==3) {GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-2<<2, 0,5) );}
			if (frameEnd >1) {GameCanvas.shots.add( new Shot(1, (byte)0,x,y+4*16,-2<<2, 0,5) );}
			if (frameEnd ==1) 
			{
				GameCanvas.shots.add( new Shot(1, (byte)0,x,y+10+16,-2<<2,0,10) );
				GameCanvas.shots.add( new Shot(1, (byte)0,x,y+10+16+12,-2<<2,0,10) );
			}
			break;
		case 12://BOSS B
			if (frameEnd==2)
			{
				// During a 75-frame hold, pauseTimer drops below 50 after 25 frames. From then on
				// the boss fires aimed shots instead of the three-bullet column.
				if (pauseTimer<50) {GameCanvas.shots.add( new Shot(1, (byte)3,x,y+16,-2<<2,facingY<<1,25) );}
				else
				{
					GameCanvas.shots.add( new Shot(1, (byte)0,x,y+3*16,-2<<2, 0,10) );
					GameCanvas.shots.add( new Shot(1, (byte)0,x,y+3*16+9,-2<<2, 0,10) );
					GameCanvas.shots.add( new Shot(1, (byte)0,x,y+3*16+16+1,-2<<2, 0,10) );
				}
			}
			else GameCanvas.shots.add( new Shot(1, (byte)0,x,y+2*16-1,-2<<2, 0,15) );
			break;
		case 13://BOSS C
			if (frameEnd ==3) {GameCanvas.shots.add( new Shot(1, (byte)0,x,y,-2<<2, 0,5) );}
			if (frameEnd >1) {GameCanvas.shots.add( new Shot(1, (byte)0,x,y+4*16+11,-2<<2, 0,5) );}
			if (frameEnd ==1) 
			{
				GameCanvas.shots.add( new Shot(1, (byte)0,x,y+10+19,-2<<2,0,10) );
				GameCanvas.shots.add( new Shot(1, (byte)0,x,y+10+36,-2<<2,0,10) );
			}
			break;
		case 14://BOSS D
			// Phase 2 fires only the lower shot.
			if (frameEnd ==3) {GameCanvas.shots.add( new Shot(1, (byte)3,x,y+15+16,-2<<2,0,25) );}
			if (frameEnd ==1) {GameCanvas.shots.add( new Shot(1, (byte)3,x,y+15+16,-2<<2,0,25) );}
			GameCanvas.shots.add( new Shot(1, (byte)3,x,y+10+34,-2<<2,0,25) );
			break;
		case 3:
		case 5:
		default: //aimed at the player
			// Horizontal speed is facingX times 4 and vertical speed facingY times 2, so the shot
			// heads roughly towards the player.
			GameCanvas.shots.add( new Shot(1, (byte)3,x,y,facingX<<2,facingY<<1,25) );
			break;
	}
  }
  /**
   * Only kinds 0 to 7 take damage. A hit that meets or exceeds health kills the monster: kind 7
   * becomes kind 10 and the rest become coins.
   */
  public final void takeDamage(int damage)
  {
	if (kind>7) {return;}
	if (health<=damage)
	{
		if (kind==7)
		{
			// Kind 10 loops frames 48, 64 and 80 in steps of 16, jumping back to 48 on reaching
			// 96; touching it calls player.advance.
			kind=10;
			health=1;
			frameStart=48;
			frame=48;
			frameEnd=96;
			hitWindow=0;
			frameStep=16;
			velX=0;
			velY=0;
		}
		else {turnIntoCoin();}
		// The explosion snaps to the tile grid; for example, posX 37 gives 32.
		GameCanvas.explosions.add( new Enemy(((posX>>4)<<4),((posY>>4)<<4),(byte)0) );
	}
	else {health -= damage;}
  }
  /**
   * Tests a 16x16 box at (x,y) against the boss's weak zone for its current phase and subtracts
   * damage on overlap. The phase ends only when health goes below zero, so 100 health with 25
   * damage takes five hits. The last phase jumps the ship and map forward and sets frameEnd to 0,
   * after which no zone matches.
   */
  public final void checkPlayerHit(int damage, int x, int y,int v)
  {
	switch (kind)
	{
		case 11: //Boss A
		if (x <= posX+4*16 && x+16 >= posX)
		{
			if (frameEnd==3)
			{
				if (y <= posY+5+16 && y+16 >= posY)
				{frameStep=0;hitWindow=21;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=22;frame=22+24;health=100;}}
			}
			else if(frameEnd==2)
			{
				if (y <= posY+4*16+3 && y+16 >= posY+16*2+14)
				{frameStep=16*2+14;hitWindow=21;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=22;frame=22+2;health=100;}}
			}
			else if(frameEnd==1)
			{
				if (y <= posY+16*2+14 && y+16 >= posY+16+6)
				{frameStep=16+6;hitWindow=24;health -=damage;if (health<0){GameCanvas.ship.pixelX +=4000;GameCanvas.mapX +=250;frameEnd=frameEnd-1;engaged=true;frameStart=0;frame=frameStart;}}
			}
		}
		break;
		case 12://Boss B
		if (x <= posX+4*16 && x+16 >= posX)
		{
			if (frameEnd==2)
			{
				if (y <= posY+5*16 && y+16 >= posY+16*2+15)
				{frameStep=16*2+15;hitWindow=21+6+6;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=0;frame=frameStart+(16*2+15);health=200;pauseTimer=0;}}
			}
			else if(frameEnd==1)
			{
				if (y <= posY+16*2+15 && y+16 >= posY)
				{frameStep=0;hitWindow=47;health -=damage;if (health<0){GameCanvas.ship.pixelX +=4000;GameCanvas.mapX +=250;frameEnd=frameEnd-1;engaged=true;delay=20;}}
			}
		}
		break;
		case 13:
		if (x <= posX+4*16 && x+16 >= posX)
		{
			if (frameEnd==3)
			{
				if (y <= posY+16+10+1 && y+16 >= posY)
				{frameStep=0;hitWindow=16+10+1;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=16+10+1;frame=53;health=264;pauseTimer=0;}}
			}
			else if(frameEnd==2)
			{
				if (y <= posY+5*16 && y+16 >= posY+16*3+6)
				{frameStep=16*3+5;hitWindow=16+10+1;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=16+10+1;frame=26;health=264;pauseTimer=0;}}
			}
			else if(frameEnd==1)
			{
				if (y <= posY+16*3+5 && y+16 >= posY+16+10+1)
				{frameStep=16+10+1;hitWindow=26;health -=damage;if (health<0){GameCanvas.ship.pixelX +=4000;GameCanvas.mapX +=250;frameEnd=frameEnd-1;engaged=true;delay=20;}}
			}
		}
		break;
		case 14:
		if (x <= posX+4*16 && x+16 >= posX)
		{
			if (frameEnd==3)
			{
				if (y <= posY+16 && y+16 >= posY)
				{frameStep=0;hitWindow=16;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=16;frame=16+16*3;health=264;pauseTimer=0;}}
			}
			else if(frameEnd==2)
			{
				if (y <= posY+5*16 && y+16 >= posY+16*3+8)
				{frameStep=16*3+8;hitWindow=24;health -=damage;if (health<0){delay=20;frameEnd=frameEnd-1;frameStart=16;frame=16+16*2-8;health=264;pauseTimer=0;}}
			}
			else if(frameEnd==1)
			{
				if (y <= posY+16*3+8 && y+16 >= posY+16)
				{frameStep=16;hitWindow=30+10;health -=damage;if (health<0){GameCanvas.ship.pixelX +=4000;GameCanvas.mapX +=250;frameEnd=frameEnd-1;engaged=true;delay=20;}}
			}
		}
		break;
		default:
		break;
	}
  }
  /**
   * Returns false when the monster touches the player or lies outside the columns near the view.
   * Otherwise it returns true, including when an exception is caught.
   */
  public final boolean update(int viewX, int viewY,Player player )
  {try{
	  // Ordinary monsters move only after their delay runs out; bosses always move.
	  if ((kind>=11)||(delay<=0))
	  {
		  	posX+=velX;
		  	posY+=velY;
	  }
	  else {delay--;}
	  	
		// Dead zones of 16 px horizontally, and from 16 above to 32 below vertically, give a
		// facing of 0.
		if (player.pixelX <posX-16) {facingX=-1;} else {if (player.pixelX >posX+16) {facingX=1;} else {facingX=0;}}
		if (player.pixelY <posY-16) {facingY=-1;} else {if (player.pixelY >posY+32) {facingY=1;} else {facingY=0;}}
		
		// Tile holding the sprite's centre.
		int u=(posX+8)>>4,v=(posY+8)>>4;
		
		if (kind<11)
		{
			//Monster touching the player
			if (player.pixelX <= posX+16 && player.pixelX+24 >= posX && player.pixelY <= posY+16 && player.pixelY+12 >= posY)
			{
				if(kind==10) {engaged=true; player.advance();}
				else 
				{
					if(kind==8) {engaged=true;player.energy=100;}
					else
					{
						if(kind==9) {engaged=true;player.addScore(5);if(player.energy<100) {player.energy+=2;}}
						else {player.takeDamage(25);}
					}
				}
				// Kills ordinary kinds; kinds 8 to 10 ignore it.
				takeDamage(100);
				return false;
			}
			//Monsters outside the visible columns are skipped
			if (u<(GameCanvas.mapX-2) || u>(GameCanvas.mapX+GameCanvas.columns)) {return false;}

		  	if (hitCooldown>0) {hitCooldown--;}
		  	else
		  	{
		  		hitCooldown=3;
		  		frame+=frameStep;
		  		// Frames bounce between the ends. Kind 0 steps 0,1,2,1,0, while kind 10 wraps back
		  		// to frameStart instead.
		  		if (frame==frameEnd || frame==frameStart) 
		  		{
		  			if (kind==10) {frame=frameStart;}
		  			else frameStep=-frameStep;
		  		}
		  	}
		  	
			// Keeps map indexes inside the 256-column by 10-row grid.
			if (u>=0)
			{
				if (v>=0)
					if (u<255)
						if (v<10)
					{
					switch (kind)
					{
						case 0:
							//Walk and shoot, turning at walls and edges
								if (shootDelay>0) {shootDelay--;}
								else {fire(posX,posY-8);shootDelay=16;}
								
								if(velX<0)
								{
									// Turns at a solid tile ahead (values 1 to 40) or an empty
									// tile below the next step, which is a ledge.
									int ahead = ((u-1)+(v<<8));
									if (GameCanvas.map[ahead]!=0 && GameCanvas.map[ahead]<41) {velX=-velX;}
									if (GameCanvas.map[((u-1)+((v+1)<<8))]==0) {velX=-velX;}
									// hitWindow becomes 3 after turning right, or 0 after turning
									// left.
									if (velX>0) { hitWindow=3; }
								}
								else if(velX>0)
								{
									int ahead = ((u+1)+(v<<8));
									if (GameCanvas.map[ahead]!=0 && GameCanvas.map[ahead]<41) {velX=-velX;}
									if (GameCanvas.map[((u+1)+((v+1)<<8))]==0) {velX=-velX;}
									if (velX<0) { hitWindow=0; }
								}
							break;
		case 1:
							//Fly towards the target tile
							if (targetX>u) {if (velX<(3)) velX+=2;}
							else if (targetX<u) {if (velX>-(3)) velX+=-2;}
							if (velX>0) {velX--;}
							else if (velX<0) {velX++;}
							if (targetY>v) {if (velY<(3)) velY+=2;}
							else if (targetY<v) {if (velY>-(3)) velY+=-2;}
							if (velY>0) {velY--;}
							else if (velY<0) {velY++;}
							//Once the target is reached, scan the map for the next waypoint tile
							boolean hit=true;
							if ( u==targetX && v==targetY ) {hit=false;}
							// Walks up and down the current column, bouncing at rows 0 and 9 and
							// moving one column by dirX per bounce, until it finds a waypoint tile
							// (41 to 44).
							while(!hit)
							{
									v+=dirY;
									if (v>9||v<0) {dirY=-dirY;v+=dirY;u+=dirX;}
									if ( GameCanvas.map[(u)+((v)<<8)] >40 && GameCanvas.map[(u)+((v)<<8)] <45 )
									{targetX=u;targetY=v;hit=true;}

									// Column 0 sends the flyer off to the left; scanning more than
									// 16 columns past the old target sends it to column 256.
									if (u==0) {targetX=-100;hit=true;}
									if (u>targetX+16) {targetX=256;hit=true;}
									
									// Each waypoint value also sets the scan direction: 44 and 42
									// set dirY to 1 and -1, and 43 and 41 set dirX to 1 and -1.
									if ( GameCanvas.map[(u)+((v)<<8)] ==44 ) {dirY=1;}
									if ( GameCanvas.map[(u)+((v)<<8)] ==43 ) {dirX=1;}
									if ( GameCanvas.map[(u)+((v)<<8)] ==42 ) {dirY=-1;}
									if ( GameCanvas.map[(u)+((v)<<8)] ==41 ) {dirX=-1;}
							}
						break;
		case 6:
							//Shoot when the player is to the left
								if (shootDelay>0) {shootDelay--;}
								else 
								{
									// Fires only when the player is to the left.
									if (facingX<0) {fire(posX-8,posY-4);shootDelay=14;}
								}
							break;
		case 8: 
							//Bob up and down
								velY+=accelY;
								if (accelY>0)
								{
									if (velY>=2) {accelY=-accelY;}
								}
							
								if (accelY<0)
								{
									if (velY<=-2) {accelY=-accelY;}
								}
								posY+=velY;
							break;
		case 9: 
							// On solid ground the coin takes its bounce speed, rests 8 px above
							// the tile top and weakens its next bounce. Successive speeds are -4,
							// -3, -2, -1 and 0. Below 150 px it is moved to x -255; otherwise
							// gravity raises velY to a maximum of 4.
							if (GameCanvas.map[u+(v<<8)]!=0 && GameCanvas.map[u+(v<<8)]<41) {velY=accelY;posY=(v<<4)-8;if(posY>150) {posX=-255;}if (accelY<0) {accelY++;}}
							else {if (velY<4) {velY++;}}
							break;
		case 2: //SCRAW
								// Speeds up leftwards to -4 once the delay has run out.
								if(delay==0) {if (velX>-4) {velX+=-1;}}
								velY+=accelY;
								if (accelY>0)
								{
									if (velY>=2) {accelY=-accelY;}
								}
							
								if (accelY<0)
								{
									if (velY<=-2) {accelY=-accelY;}
								}
								posY+=velY;
								// Fires one three-way volley on the update where delay has counted
								// down to 2.
								if (delay==2) {fire(posX-8,posY);}
							break;
						default:
							break;
					}
					}
			}
			
			// Kinds 6 and 7 rise from below towards targetY after their delay, with speeds capped
			// near 12.
			if(kind==7||kind==6)
			{
				if(delay==0)
				{
					if (targetY>v) {if (velY<(12)) velY+=2;}
					else if (targetY<v) {if (velY>-(12)) velY+=-2;}
					if (velY>0) {velY--;}
					else if (velY<0) {velY++;}
				}
			}
		}
		else {
				//Boss touching the player
				if ((player.pixelX-viewX <=posX+64 && player.pixelX-viewX+24 >= posX))
				{
					if (player.pixelY <= posY+frameStart+frame)
					{
						if ((player.pixelY >= posY+frameStart))
						{
							player.takeDamage(20);
						}
					}
				}
							
				frameStep=0;
				hitWindow=0;
				if (delay>0) {delay--;}
				// Same steering as kind 1, but speeds settle near 6.
				if (targetX>u) {if (velX<(6)) velX+=2;}
				else if (targetX<u) {if (velX>-(6)) velX+=-2;}
				if (velX>0) {velX--;}
				else if (velX<0) {velX++;}
				if (targetY>v) {if (velY<(6)) velY+=2;}
				else if (targetY<v) {if (velY>-(6)) velY+=-2;}
				if (velY>0) {velY--;}
				else if (velY<0) {velY++;}
				
				if ( u==targetX && v==targetY )
				{
					switch(kind)
					{
					case 11:
					case 13:
					case 14:
					// While holding, the boss fires on every fifth frame.
					if (pauseTimer>0)
			  		{
						pauseTimer--;
						if (shootDelay>0) {shootDelay--;}
						else {fire(posX,posY-8);shootDelay=4;}
						
			  		}
					else
					{
						switch (kind)
						{
							case 11://Boss A
							u = routeA[pathIndex];
							v = routeA[1+pathIndex];
							pathIndex+=2;
							// Wraps to the first pair after the last pair is read.
							if (pathIndex>routeA.length-1) {pathIndex=0;}
							break;
							case 13://Boss C
							u = routeC[pathIndex];
							v = routeC[1+pathIndex];
							pathIndex+=2;
							if (pathIndex>routeC.length-1) {pathIndex=0;}
							break;
							case 14://Boss D
							u = routeD[pathIndex];
							v = routeD[1+pathIndex];
							pathIndex+=2;
							if (pathIndex>routeD.length-1) {pathIndex=0;}
							fire(posX,posY-8);
							break;
						}
						// A pause keeps the current target and holds for 50 frames.
						if (u==98) {pauseTimer=50;shootDelay=0;}
						else
						{
							// Right screen edge minus the boss's 64 px width, in tiles; for
							// example, a width of 240 gives column 11.
							if (u==99) {targetX = (GameCanvas.screenWidth-64)>>4;}
							else if (u!=0) {targetX = u;}
							
							if (v!=0) {targetY = v;}
						}
					}
					break;
					case 12://Boss B
					// Boss B fires every fifth frame whenever it is at its target.
					if(shootDelay>0) {shootDelay--;}
					else {fire(posX,posY-8);shootDelay=4;}
			  		if (pauseTimer>0) {pauseTimer--;}
			  		else
			  		{
			  			// In phase 2 Boss B keeps restarting a 75-frame hold at its target; in
			  			// phase 1 it follows routeB with an extra shot at each waypoint.
			  			if (frameEnd==2) pauseTimer=75;
			  			else
			  			{
			  				
			  				fire(posX,posY-8);
			  				int nextX = routeB[pathIndex];
					  		int nextY = routeB[1+pathIndex];
							if (nextX!=0) {targetX = nextX;}
							
							if (nextY!=0) {targetY = nextY;}
					  		pathIndex+=2;
							if (pathIndex>routeB.length-1) {pathIndex=0;}
			  			}
			  		}
					break;
					}
				}
		}
		updated=true;
  }
  catch(Exception e){}
  	return true;
  }
}
