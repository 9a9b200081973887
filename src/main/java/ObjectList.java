/**
   Growable list of the game's objects (shots, monsters, explosions).<br>
  */
public final class ObjectList
{
	/**
	 * Number of stored items; they always occupy indices 0 to count-1.
	 */
	public int count;
	private Object items[] = new Object[16];
	
	
	public final void add( Object p_item )
	{
		if ( count == items.length )
		{
			// Doubles the capacity when full, so the first growth takes it from 16 to 32.
			Object grown[] = new Object[count << 1];
			System.arraycopy( items, 0, grown, 0, count );
			items = grown;
		}
		items[count++] = p_item;
	}
	
	
	public final Object get( int p_index )
	{
		return items[p_index];
	}
	
	
	public final void remove( int p_index )
	{
		// Shifts later items left one slot, keeping order; with count 5, removing index 1 moves
		// three items.
		System.arraycopy( items, p_index + 1, items, p_index, --count - p_index );
		// Clears the vacated last slot so the removed reference is not kept.
		items[count] = null;
	}
	
	
	public final void clear()
	{
		while ( count > 0 )
		{
			items[--count] = null;
		}
	}
}
