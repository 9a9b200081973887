public final class Enemy
{
	public int tileCol;
	public int tileRow;
	public byte moveTimer;
	public byte stepCount;
	public byte stepSize;
	public int pixelX;
	public int kind;
	
	
	
	public Enemy( int p_col, int p_row, byte p_kind )
	{
		tileCol = p_col;
		tileRow = p_row;
		kind = p_kind;
		
		pixelX = kind << 4;
		stepCount = 0;
		moveTimer = 3;
		stepSize = 1;
	}
	
	
	public final boolean tick( int scroll, int scrollEdge )
	{
		if ( --moveTimer == 0 )
		{
			moveTimer = 2;
			stepCount += stepSize;
			
			switch ( kind )
			{
				case 0:
					
					if ( stepCount > 5 )
					{
						return false;
					}
					
					break;
			}
		}
		
		return true;
	}
}
