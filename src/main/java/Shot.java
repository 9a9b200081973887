/**
 * A projectile that belongs to an owner id. The constructor sizes it and picks its sprite frame by
 * type. move advances it each frame, marks it dead once it leaves the view or strikes a solid map
 * tile, and may change some struck tiles. hitTest checks overlap against a box for one owner and
 * marks the shot dead on a hit.
 */
public final class Shot
{
	public int velX;
	public int velY;
	public byte power;
	public int startX;
	public int x;
	public int y;
	public int spriteY;
	public int width;
	public int height;
	public byte shotType;
	public int ownerId;
	public int frame;
	public boolean dead = false;
	  public Shot(int owner, byte type, int x, int y, int direction, int velocity, int power)
	  {
	    this.shotType = type;
	    this.ownerId = owner;
	    this.power = (byte)power;
	    this.velX = direction;
	    this.velY = velocity;
	    this.spriteY = 0;
	    this.width = 16;
	    this.height = 16;
	    this.x = x;
	    this.y = y;
	    // The default frame is type times 16. Left-moving bullets use 48, and type 3 shots are 8x8
	    // with frame 0.
	    this.frame = this.shotType<<4;
	    switch (this.shotType)
	    {
	      case 0://Bullet
	    	  this.y+=4;
	    	  this.height = 7;
	    	  if (velX<0) {this.frame = 16*3;}
	    	  break;
	      case 3:
	    	  this.width = 8;
	          this.spriteY = 8-1;
	          this.height = 8;
	          this.y -= 4;
	          this.frame = 0;
	          break;
	    }
	    
	    this.startX = this.x;
	  }
	  /**
	   * Edges count as touching; a shot only hits boxes passed with its own owner id.
	   */
	  public final boolean hitTest(int x, int y, int w, int h,int owner)
	  {
	    if (this.ownerId!=owner) {return false;}
	    int right = this.x+this.width;
	    int bottom = this.y+this.height;
	    if (x <= right && x+w >= this.x)
	    {
	      if (y <= bottom && y+h >= this.y)
	      {this.dead = true;return true;}
	    }
	    return false;
	  }
	  public final void move(int deltaX, int deltaY, int screenWidth, int screenHeight, ObjectList shots)
	  {
	    if (this.startX < this.x)
	    switch (this.shotType)
	    {
	      case 2:
	        // A type 2 shot switches from frame 32 to 48 once it moves right of its start.
	        if (this.frame == 2<<4) {this.frame += 8*2;}
	        break;
	    }
	    this.x += this.velX;
	    this.y += this.velY;
	    int ux = this.x>>4,v=this.y>>4,vv = v;
	    
	    // Also checks the row below when the shot's offset within its tile exceeds its height. For
	    // example, y=30 with height 7 gives 14>7, so row 2 is checked as well as row 1.
	    if (((this.y%16)>this.height)&&(this.y<9*16)) vv+=1;
	    
	    // The shot dies 16 px left of the view, past the screen width, above -16 or below 160.
	    if (((this.x < (deltaX-16)) && (deltaX>=0))|| ((this.x-deltaX) > screenWidth) || ((this.y+deltaY) < (-16)) || ((this.y+deltaY) > (10*16)) ) {this.dead=true;return;}
	    if (ux<GameCanvas.mapX||((this.y+deltaY)<0)||(v>9))
	    {
	    	this.dead = true;
	    }
	    else
		{
			if (ux>=0)
				if (v>=0)
					if (ux<255)
					{
			        int tile = GameCanvas.map[ux+(v<<8)];
			        //fall back to the tile below when the shot overlaps it
			        if(tile==0) {v = vv;tile = GameCanvas.map[ux+(v<<8)];}
			        // Tiles 33 to 36 let shots through on the first 10 of every 20 animation
			        // frames.
			        if (tile>32 && tile< 37 && ((GameCanvas.aniFrame%20)<10)) {tile=0;}
			        if ( (tile>0) && (tile<41) )
			        {
			        	// Solid tiles stop the shot with an explosion. Tiles 27 to 29 become 25,
			        	// tiles 30 to 32 become 26, and tile 22 is cleared.
			        	if(tile>26 && tile<30)
			        	{GameCanvas.map[ux+(v<<8)]=26-1;
			        	}
			        	if(tile>29 && tile<33)
			        	{GameCanvas.map[ux+(v<<8)]=26;
			        	}
			        	if(tile==22) {GameCanvas.map[ux+(v<<8)]=0;}
			        	GameCanvas.explosions.add( new Enemy(this.x,this.y,(byte)0) );
			        	this.dead = true;
			        	return;
			        }
					}
			
		}
	  }
	}
