/*
 * MIDlet lifecycle entry that builds a GameCanvas, gives it a static back-reference to this
 * MIDlet, and shows and initializes it on the first startApp only; pausing requests a redraw, and
 * quitting ends the game before telling the platform.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
   MIDLet main class.<br>
  */
public class Startup extends MIDlet
{

    private Display display;
    
    public GameCanvas canvas;

    
    public Startup()
    {
	    try
	    {
			canvas = new GameCanvas();
			GameCanvas.startup = this;
		}
	    catch ( IOException e )
	    {
			System.out.println( e.getMessage() );
		}
    }

    public final void startApp()
    {
		if ( display == null ) // first start only: a resumed MIDlet keeps its game
		{
			display = Display.getDisplay( this );
			display.setCurrent( canvas );
			canvas.init();
		}

    }

    public final void destroyApp(boolean unconditional)
    {
		canvas.quitGame();
    }


    protected final void pauseApp() 
    {
	    canvas.setRedraw();
    }


    public final void quit()
    {
	    // The platform does not call destroyApp after notifyDestroyed, so it is called here.
	    destroyApp( true );
		notifyDestroyed();
    }
    
}
