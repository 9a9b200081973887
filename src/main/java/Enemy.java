/**
 * Enemy holds a position and a kind, with its sprite row at kind times 16. tick advances the frame
 * every second call after an initial three; kind 0 returns false on the thirteenth call, when the
 * frame passes 5.
 */
public final class Enemy
{
	public int x;
	public int y;
	public byte frameTimer;
	public byte frame;
	public byte frameStep;
	public int spriteY;
	public int kind;
	
	
	
	public Enemy( int p_x, int p_y, byte p_kind )
	{
		x = p_x;
		y = p_y;
		kind = p_kind;
		
		spriteY = kind << 4;
		frame = 0;
		frameTimer = 3;
		frameStep = 1;
	}
	
	
	public final boolean tick( int scroll, int scrollEdge )
	{
		if ( --frameTimer == 0 )
		{
			frameTimer = 2;
			frame += frameStep;
			
			switch ( kind )
			{
				case 0:
					
					if ( frame > 5 )
					{
						return false;
					}
					
					break;
			}
		}
		
		return true;
	}
}
