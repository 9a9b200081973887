public final class Player
{
	public int pixelX;
	public int pixelY;
	
	public int tileX;
	public int tileY;
	
	public byte velY;
	public byte velX;
	public int speed;
	
	public int airTime;
	public boolean dying;
	public byte size;
	public int tilt;
	public int animFrame;
	
	public byte animTimer;
	public byte power;
	
	public int level;
	public byte blinkTimer;
	public byte pose;
	public int deathBlinks;
	
	public boolean frozen;
	public byte ticksLeft;
	
	public int hitTimer;
	
	public byte energy;
	public int score;
	public byte lives;
	public byte stunTimer;
	
	public boolean enabled;
	
	
	public final void reset()
	{
		energy = 100;
		score = 0;
		lives = 3;
		speed = 2;
		setPower( 0 );
		level = 1;
	}

	
	public final void spawn( int p_x, int p_y )
	{
		pixelX = p_x << 4;
		pixelY = ( ( p_y << 4 ) - 8 );
		velY = 0;
		velX = 0;
		size = 1;
		tilt = 1;
		animTimer = 1;

		animFrame = 0;
		energy = 100;
		stunTimer = 0;
		airTime = 0;
		dying = false;
		enabled = true;
		frozen = true;
		ticksLeft = 50;

		hitTimer = 0;
		
		blinkTimer = 0;	
		GameCanvas.redraw = true;
	}

	
	public final void addScore( int p_points )
	{
		score += p_points;
	}
	

	public final void takeDamage( int p_amount )
	{	
		if ( frozen )
			return;
		
		// Not enough energy left to absorb the hit: lose a life
		if ( energy < p_amount )
		{
			energy = 100;
			frozen = true;
			stunTimer = 50;
			if ( !GameCanvas.cheatActive )
			{
				lives--;
			}
			if ( lives == 0 )
			{
				stunTimer = 127;
				
				GameCanvas.scoreText = new StringBuffer( Integer.toString( score ) );
			} 
		}
		
		// Else subtract the damage
		else
		{
			energy -= p_amount;
			hitTimer = 5;
		}
		
	}

	
	public final void advance()
	{
		if ( speed == 2 )
		{
			speed = 3;
		}
		else
		{
			if ( power < 4 )
			{
				setPower( power + 1 );
			}
			else
			{
				// Power wraps around into the next level and an extra life
				setPower( 0 );
				level++;
					
				lives++;
			}
		}
		GameCanvas.redraw = true;
	}

	
	public final void powerDown()
	{
		if ( power > 0 )
		{
			power--;
		}
		// There are no power-ups left so decrease the player level
		else
		{
			// If the player level is still greater than one..
			if ( level > 1 )
			{
				level--;
			}
			else
			{
				speed = 2;
			}
		}
		GameCanvas.redraw = true;
	}


	public final void setPower( int p_level )
	{
		power = (byte)p_level;
		pose = 0;
	}
	
	
	public final void raiseAirTime()
	{
		if ( airTime < 72 )	
			airTime += 2;
	}
	
	
	public final void die()
	{
		dying = true;
		deathBlinks = ( airTime >> 3 );
		setPower( power );
		airTime = -50;
	}

	
	public final void render( ObjectList p_objects )
	{
		if ( velX > 6 )
			return;
		
		if ( --blinkTimer <= 0 )
		{
			blinkTimer = 5;
		}

		if ( dying )
		{
			if ( deathBlinks > 0 )
			{
				pose = 1;
				deathBlinks--;
				
				p_objects.add( new Shot( 0, (byte)2, pixelX + 8, pixelY, 14, 0, 4 ) );
				
				return;
			}
			else
			{
				pose = 7;
				dying = false;
				airTime = 0;
				return;
			}
		}
		
		pose = 7;
		
		if ( power == 0 )
		{
		    p_objects.add( new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), 0, level ) );
		}
		
		if ( power > 0 )
		{
			p_objects.add( new Shot( 0, (byte)1, pixelX + 16, pixelY, ( size << 3 ), 0, level ) );
		}
		
		if ( power > 1 )
		{
			if ( blinkTimer % 2 == 0 )
			{
				p_objects.add( new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), -4, level ) );
				p_objects.add(new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), 4, level ) );
			}
		}
		
		if ( power > 2 )
		{
			if ( blinkTimer % 4 == 0 )
			{
				p_objects.add( new Shot( 0,(byte)4, pixelX + 4, pixelY, 0, -8, level ) );
				p_objects.add( new Shot( 0,(byte)5, pixelX + 4, pixelY, 0, 8, level ) );
			}
		}
		
	}
	
	
	public final void update()
	{
		if ( hitTimer > 0 )
			hitTimer--;
		
		if ( stunTimer > 0 )
		{
			pixelY += velY;
			
			if ( velX < 6 )
			{
				velX += 2;
			}

			if ( velY < 8 )
			{
				velY += 2;
			}
				
			stunTimer--;
			
			frozen = true;

			if ( stunTimer == 0 )
			{
				spawn( GameCanvas.mapX - 1, 4 );
				powerDown();
				
				frozen = true;
				ticksLeft = 80;
			}
			
			return;
		}
		
		if ( ticksLeft > 0 )
		{
			ticksLeft--;
		}
		else
		{

			frozen = false;
		}
		
		tileX = ( pixelX + velX ) >> 4;
		tileY = ( ( pixelY + velY ) + 8 ) >> 4;
		
		if ( tileX > 252 )
		{
			if ( velX < 12 )
				velX += 2;

			frozen = true;
		}
		
		// Check the two map tiles under the player for hazards
		if ( tileX >= 0 && tileY >= 0 && tileX < 255 )
		{
			int p_once = GameCanvas.map[ ( tileX ) + ( ( tileY ) << 8 ) ];
			int p_twice = GameCanvas.map[ ( tileX + 1 ) + ( ( tileY ) << 8 ) ];
			
			if ( p_twice > 32 && p_twice < 37 )
			{
				if ( ( GameCanvas.aniFrame % 20 ) >= 10 )
					takeDamage( 15 );
			}
			else if ( p_once > 32 && p_once < 37 )
			{
				if ( ( GameCanvas.aniFrame % 20 ) >= 10 )
					takeDamage( 15 );
			}
			else
			{
				if ( p_once != 0 && p_once < 41 )
					takeDamage( 6 );
				
				if ( p_twice != 0 && p_twice < 41 )
					takeDamage( 6 );
			}
		}
		if ( animTimer > 0 )	
			animTimer--;
		else
		{
			animTimer = 3;
			
			animFrame++;
			
			if ( animFrame == 4 )
				animFrame = 0;
			
			tilt = ( velY + 2 );
			
			if ( tilt < 0 )
				tilt = 0;
			
			if ( tilt > 4 )
				tilt = 4;
		}
		
		pixelX += velX;
		pixelY += velY;
		
		if ( pose > 0 )
			pose--;
		
		if ( pixelY > 128 )
			pixelY = 128;
		else if ( pixelY < 0 )
			pixelY = 0;

		raiseAirTime();
		
	}	
}
