/**
 * Player holds the ship's position, velocity, energy, lives, score and weapon power, and shares
 * state through GameCanvas statics (map, aniFrame, mapX, redraw). reset sets the game counters but
 * not the position, which spawn sets. update runs each tick to move the ship, apply tile hazards,
 * and play a stun fall ending in a respawn. fire adds Shot objects to an ObjectList according to
 * power, or beam shots charged by airTime.
 */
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
	public boolean firingBeam;
	public byte size;
	public int tilt;
	public int animFrame;
	
	public byte animTimer;
	public byte power;
	
	public int level;
	public byte fireTimer;
	public byte fireDelay;
	public int beamShots;
	
	public boolean invulnerable;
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
		// Tile coordinates become pixels at 16 per tile, raised 8: tile (3,4) gives (48,56).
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
		firingBeam = false;
		enabled = true;
		invulnerable = true;
		// update clears invulnerable only after counting ticksLeft down to zero.
		ticksLeft = 50;

		hitTimer = 0;
		
		fireTimer = 0;	
		GameCanvas.redraw = true;
	}

	
	public final void addScore( int p_points )
	{
		score += p_points;
	}
	

	public final void takeDamage( int p_amount )
	{	
		if ( invulnerable )
			return;
		
		// Not enough energy left to absorb the hit: lose a life
		if ( energy < p_amount )
		{
			// With energy 10 and a hit of 15, a life is lost and energy refills; stunTimer starts
			// the fall in update.
			energy = 100;
			invulnerable = true;
			stunTimer = 50;
			if ( !GameCanvas.cheatActive )
			{
				lives--;
			}
			if ( lives == 0 )
			{
				// 127 is the byte maximum, so the final fall runs longest.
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
		// The first advance only raises speed from 2 to 3; later ones raise power, and from power
		// 4 wrap to 0 with an extra level and life.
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
		// This is the reverse of advance: power drops first, then level, and only at level 1 does
		// speed fall back to 2.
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
		fireDelay = 0;
	}
	
	
	public final void raiseAirTime()
	{
		// Two per call from the -50 set by fireBeam gives 61 calls to reach the cap of 72.
		if ( airTime < 72 )	
			airTime += 2;
	}
	
	
	public final void fireBeam()
	{
		firingBeam = true;
		// A full charge of 72 gives 72 >> 3 = 9 beam shots.
		beamShots = ( airTime >> 3 );
		setPower( power );
		airTime = -50;
	}

	
	public final void fire( ObjectList p_objects )
	{
		if ( velX > 6 )
			return;
		
		// fireTimer cycles 5, 4, 3, 2, 1, so the %2 test passes on 4 and 2 and the %4 test only on
		// 4.
		if ( --fireTimer <= 0 )
		{
			fireTimer = 5;
		}

		if ( firingBeam )
		{
			if ( beamShots > 0 )
			{
				fireDelay = 1;
				beamShots--;
				
				// One beam shot per call; the call that finds none left fires nothing and ends the
				// beam.
				p_objects.add( new Shot( 0, (byte)2, pixelX + 8, pixelY, 14, 0, 4 ) );
				
				return;
			}
			else
			{
				fireDelay = 7;
				firingBeam = false;
				airTime = 0;
				return;
			}
		}
		
		fireDelay = 7;
		
		if ( power == 0 )
		{
		    p_objects.add( new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), 0, level ) );
		}
		
		// Power 0 and higher power choose different shot types, never both.
		if ( power > 0 )
		{
			p_objects.add( new Shot( 0, (byte)1, pixelX + 16, pixelY, ( size << 3 ), 0, level ) );
		}
		
		if ( power > 1 )
		{
			if ( fireTimer % 2 == 0 )
			{
				p_objects.add( new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), -4, level ) );
				p_objects.add(new Shot( 0, (byte)0, pixelX + 16, pixelY, ( size << 3 ), 4, level ) );
			}
		}
		
		if ( power > 2 )
		{
			if ( fireTimer % 4 == 0 )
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
			// While stunned, the ship falls with velX rising to 6 and velY to 8, and the rest of
			// update is skipped.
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
			
			invulnerable = true;

			if ( stunTimer == 0 )
			{
				// Respawns one tile left of mapX; ticksLeft 80 replaces the 50 set by spawn.
				spawn( GameCanvas.mapX - 1, 4 );
				powerDown();
				
				invulnerable = true;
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

			invulnerable = false;
		}
		
		// Tiles use the position after this tick's move; the +8 undoes spawn's -8, so pixelY 56
		// maps to row 4.
		tileX = ( pixelX + velX ) >> 4;
		tileY = ( ( pixelY + velY ) + 8 ) >> 4;
		
		if ( tileX > 252 )
		{
			if ( velX < 12 )
				velX += 2;

			invulnerable = true;
		}
		
		// Check the two map tiles under the player for hazards
		if ( tileX >= 0 && tileY >= 0 && tileX < 255 )
		{
			// The map is 256 tiles wide; tileX < 255 keeps tileX + 1 inside the row.
			int tile = GameCanvas.map[ ( tileX ) + ( ( tileY ) << 8 ) ];
			int nextTile = GameCanvas.map[ ( tileX + 1 ) + ( ( tileY ) << 8 ) ];
			
			// Tiles 33 to 36 cost 15 only during frames 10 to 19 of each 20-frame aniFrame cycle;
			// other nonzero tiles below 41 cost 6 each, so up to 12.
			if ( nextTile > 32 && nextTile < 37 )
			{
				if ( ( GameCanvas.aniFrame % 20 ) >= 10 )
					takeDamage( 15 );
			}
			else if ( tile > 32 && tile < 37 )
			{
				if ( ( GameCanvas.aniFrame % 20 ) >= 10 )
					takeDamage( 15 );
			}
			else
			{
				if ( tile != 0 && tile < 41 )
					takeDamage( 6 );
				
				if ( nextTile != 0 && nextTile < 41 )
					takeDamage( 6 );
			}
		}
		if ( animTimer > 0 )	
			animTimer--;
		else
		{
			// animFrame advances every fourth call, and tilt is velY + 2 clamped to 0..4.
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
		
		if ( fireDelay > 0 )
			fireDelay--;
		
		if ( pixelY > 128 )
			pixelY = 128;
		else if ( pixelY < 0 )
			pixelY = 0;

		raiseAirTime();
		
	}	
}
