import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
   The saved data: one record in a MIDP record store.<br>
   <i>input</i> reads the record once exists() has found it; what is written to <i>output</i>
   becomes the record when save() is called.
  */
public final class HiScoreStore
{
	public DataInputStream input;
	public DataOutputStream output;
	
	private String name;
	private ByteArrayOutputStream buffer;
	
	
	public HiScoreStore( String p_name )
	{
		name = p_name;
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream( buffer );
	}
	
	
	public final boolean exists()
	{
		try
		{
			// Opening with false throws a RecordStoreException when no store has this name, so a
			// game never saved reports false.
			RecordStore store = RecordStore.openRecordStore( name, false );
			
			if ( store.getNumRecords() > 0 )
			{
				// The first record added to a store gets ID 1, and save() only ever writes that
				// one.
				input = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
			}
			store.closeRecordStore();
		}
		catch ( RecordStoreException e )
		{
			return false;
		}
		// False when the store exists but holds no record, since input is then left null.
		return input != null;
	}
	
	
	public final void save()
	{
		// The buffer is never reset, so this is everything written to output since construction.
		byte data[] = buffer.toByteArray();
		
		try
		{
			RecordStore store = RecordStore.openRecordStore( name, true );
			
			try
			{
				// An empty store gets its first record, which is ID 1. Later saves overwrite that
				// record.
				if ( store.getNumRecords() == 0 )
				{
					store.addRecord( data, 0, data.length );
				}
				else
				{
					store.setRecord( 1, data, 0, data.length );
				}
			}
			finally
			{
				// Closed in finally so a failed add or set still releases the store.
				store.closeRecordStore();
			}
		}
		catch ( RecordStoreException e )
		{
			System.out.println( e.getMessage() );
		}
	}
}
