import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
   Builds images from the game's resources.<br>
   The palette file holds the colours of indices 1 and up as red, green and blue bytes; an image resource holds its
   width and height (two bytes each), then one palette index a pixel, index 0 being transparent.
  */
public final class ResourceLoader
{
	private int palette[];
	
	
	public ResourceLoader( String p_palette )
	{
		palette = new int[256];
		
		try
		{
			InputStream stream = getClass().getResourceAsStream( p_palette );
			int red;
			
			for ( int i = 1; i < 256 && ( red = stream.read() ) >= 0; i++ )
			{
				palette[i] = 0xff000000 | ( red << 16 ) | ( stream.read() << 8 ) | stream.read();
			}
			stream.close();
		}
		catch ( IOException e )
		{
			System.out.println( e );
		}
	}
	
	
	public final Image load( String p_name )
	{
		try
		{
			DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( p_name ) );
			int width = stream.readUnsignedShort();
			int height = stream.readUnsignedShort();
			int pixels[] = new int[width * height];
			
			for ( int i = 0; i < pixels.length; i++ )
			{
				pixels[i] = palette[stream.readUnsignedByte()];
			}
			stream.close();
			
			return Image.createRGBImage( pixels, width, height, true );
		}
		catch ( IOException e )
		{
			System.out.println( p_name + ": " + e );
			return null;
		}
	}
	
	
	public final void load( String p_name, Image p_target, int p_x, int p_y )
	{
		p_target.getGraphics().drawImage( load( p_name ), p_x, p_y, Graphics.LEFT|Graphics.TOP );
	}
}
