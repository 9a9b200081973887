/*
 * Runs the whole game on one full-screen canvas. A worker thread calls repaint and serviceRepaints
 * about every 46 ms, and paint sends each frame either to paintGame during play or to updateScreen
 * for the splash, menu, help, chapter select, level start and hi-score entry. Key events only set
 * the held flags and fireLatch, which those paint methods read on the next frame. The static map,
 * object lists, images and scroll counters are shared by everything. loadImages must run before
 * any level, because it sizes the map, tiles and play area. Scores and progress go through a
 * HiScoreStore record that is read and written in one fixed field order.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main class for the game's custom FullCanvas implementation
public final class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * In play this is the vertical camera offset in pixels. On the menu it counts down from 400,
	 * and the title shows while it is above 150.
	 */
	static int scrollY; // also the selected character while entering a hi-score name
	/**
	 * On the menu it cycles 24 down to 0. drawHiScores hides the new entry while it is 15 or more,
	 * so that row blinks for 10 of every 25 frames.
	 */
	static int timer; // menu flash timer, also holds the current tile while the level is painted
	
	public static boolean highGraphics = false; // draws the tiled backdrop and filled tiles in game
	
	/**
	 * Progress through the two key sequences typed on the menu. Each one must reach 4 before pound
	 * takes effect.
	 */
	public static byte unlockCodeStep, livesCodeStep;
	/**
	 * Set when the second sequence reaches step 4 and pound is pressed.
	 */
	public static boolean cheatActive;
	
	/**
	 * Bounds and cursor of the main menu. In chapter select, menuSelection is the chapter, with 0
	 * meaning back.
	 */
	public static byte menuMin, menuSelection, menuMax;
	
	/**
	 * Edge latches, so a held key moves the cursor only once. Hi-score entry reuses them for left
	 * and right.
	 */
	static boolean upClicked = false, downClicked = false;
    
	static Startup startup;
    static Graphics graphics = null;
    
    /**
     * Five scores kept in descending order, with names at the same indexes.
     */
    public static int hiScores[];
    public static String hiScoreNames[];
    /**
     * Row of the newly entered score. checkHiScore sets it to 10 when the score does not qualify,
     * so no row matches and none blinks.
     */
    public static int hiScoreIndex;
    
    public static StringBuffer scoreText;
    
	private static Thread gameThread; // animation thread
    public static ResourceLoader loader;
    
	/**
	 * Created only when the platform does not double-buffer. paint then draws here and copies the
	 * result to the screen.
	 */
	public Image backBuffer;
	/**
	 * playHeight is capped at 144 and topOffset is 16 on screens taller than 160. hudY is the row
	 * of the status icons.
	 */
	public static int screenWidth, screenHeight, playHeight, topOffset, hudY;
	/**
	 * Requests a repaint of the parts that are not drawn every frame: chapter-select screen and
	 * lives icons.
	 */
	public static boolean redraw;
		
	// direction key statics
	public static boolean leftHeld = false, rightHeld = false, upHeld = false;
	public static boolean fireHeld = false, downHeld = false;
	/**
	 * fireLatch stays true from the moment a fire press is used until FIRE is released, so one
	 * press acts once.
	 */
	public static boolean running = false, fireLatch = false;
	
	// timer variables
	public static long frameStart, frameEnd, lastSecond; 
	/**
	 * Counts frames since the last one-second reset.
	 */
	public static int fps; 
	
	// global variables
	public static byte state;
	/**
	 * True while a level is in progress, so menu item 0 resumes the game instead of loading the
	 * last level.
	 */
	public static boolean paused;
	
	static Image shipSprite, bulletSprite, fontImage, explosion, iconsImage;
	
	/**
	 * The splash stays up until 2000 ms after this time.
	 */
	public static long startTime;
    
	/**
	 * scratchpad is a 128x80 image shared by the title, help, boss and stage loading. Whatever
	 * loads last owns it.
	 */
	static Image tiles[], sprites[], tileSprite, scratchpad;
	/**
	 * mapX is the map column at the left edge of the view. It starts negative so the level scrolls
	 * in from the right.
	 */
	public static int mapX, columns, rows, cloudWrap;	
    /**
     * scroll is the sub-tile pixel offset, kept in -16..0 during play, and backdropX is the slower
     * backdrop offset.
     */
    static int aniFrame, scroll, backdropX, backdropColumn;
    static byte aniTimer;
    
	/**
	 * 256 columns by 10 rows, indexed as column + (row << 8).
	 */
	public static int map[];
	/**
	 * subStage 4 is the boss round of a stage.
	 */
	static byte stage, subStage;
	static boolean skirmish;
	/**
	 * max* record the furthest progress unlocked and last* the level that LOAD GAME resumes.
	 */
	static int maxStage, maxSubStage, lastStage, lastSubStage;
	/**
	 * Forces STARTLEVEL to reload stage images even on sub-stages 2 and 3.
	 */
	static boolean clearTiles;
	
	public static Player ship;
	public static ObjectList shots, monsters, explosions;
	
	static Random rnd;
	
	public static int softLeftKey, softRightKey;
    
    final public static int LOADING = 0, MENU = 1, STARTLEVEL = 2, PLAYING = 3, HISCORE = 4, INFO = 5, 
    	LEVELSELECT = 7, THANKYOU = 8;
    
	/**
	 * Only records the start time and the initial state. Screen size, lists and resources wait for
	 * init.
	 */
	public GameCanvas() throws IOException
	{
		unlockCodeStep = 0;
		livesCodeStep = 0;
		state = LOADING;
		startTime = System.currentTimeMillis();
		rnd = new Random(startTime);
		graphics = null;
		gameThread = null;
	}
	
	// paints the running game or the current menu screen
	public final void paint(Graphics g)
	{	
		// graphics is static and every drawing helper uses it, so it must point at the right
		// target before any drawing this frame.
		graphics = (backBuffer == null) ? g : backBuffer.getGraphics();
				
		if (state == PLAYING) paintGame(); else updateScreen();
		
		if (backBuffer != null) g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * Must run once before the thread starts. It creates the ship, object lists and loader that
	 * later frames use.
	 */
	final synchronized void init()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
				
		ship = new Player();
		shots = new ObjectList();
		monsters = new ObjectList();
		explosions = new ObjectList();
		
		paused = false;
		// Items 0 to 5, where 5 falls to the QUIT label and action.
		menuMax = 5;
		
		loader = new ResourceLoader("/pal");
				
		if (!isDoubleBuffered())
		{
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backBuffer.getGraphics();
		}
		
		// Sets highGraphics and the progress fields before the menu first reads them.
		loadScores();
		
		startThread();
	}
	
	public final void startThread()
	{
		// Stops a second thread from being started while one is already registered.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			running = true;	
			gameThread.start();
		}
	} 
	
	public final void stopThread()
	{
		// setRedraw jumps from play to the menu, so losing focus acts as a pause. Clearing
		// gameThread ends the loop because run checks thread identity.
		setRedraw(); // when restarting the game, redraw the tile backgrounds
		running = false;
		gameThread = null;
	}
	
	public final void run()
	{		
		lastSecond = System.currentTimeMillis();
		
		// The identity test means an old thread exits even if startThread has already registered a
		// new one.
		while (running && gameThread == Thread.currentThread()) // main game loop (renders screen at <= 22 fps)
		{
			frameStart = System.currentTimeMillis();
			
			repaint();
			
            // Blocks until paint has finished, so the frame time measured below includes drawing.
            serviceRepaints();
			
			frameEnd = System.currentTimeMillis();
			
			if (frameEnd - lastSecond > 1000) // frames rendered per second
			{
				lastSecond = System.currentTimeMillis();
				fps = 0;
			}
			else fps++;
			
			int delay;
			// Aims at about 46 ms per frame. A 10 ms frame sleeps 36 ms (about 21 fps); a frame of
			// 44 ms or more still sleeps 2 ms to yield.
			if (frameEnd - frameStart < 44) delay = 46 - (int)(frameEnd - frameStart);
			else delay = 2;
					
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e) {}
		}
	}	
	
	public final void updateScreen()
	{
		int x;
		
		switch (state)
		{
			case LOADING:
				
				// Size is re-read because the splash can paint before init has stored it.
				screenWidth = getWidth();
				screenHeight = getHeight();
				
		        graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                
                try
                {
            		// Centres the logo by assuming it is 72 by 44 pixels.
            		graphics.drawImage(Image.createImage("/lg"), (screenWidth>>1) - 36, (screenHeight>>1) - 22, 0);
                }
                catch (IOException e) {}
                
				 // frameEnd is the time the previous frame finished, so the switch happens on the
				 // first frame after two seconds.
				 if (frameEnd - startTime > 2000)
				 {
					setSoftKeys();
					loadImages();
					startMenu();
				 }
				
				break;
			
			// main menu screen
			
			case MENU:
				
				x = screenWidth >> 1;
				
				clearScreen();
				
				// Title shows for values 151 to 400 (250 frames) and the hi-scores for 0 to 150
				// (151 frames).
				if (scrollY > 0) scrollY--;
				else scrollY = 400;
				
				if (timer > 0) timer--;
				else timer = 24;
				
				if (scrollY > 150)
				{
                    setClip(x-58, 0, 116, 58);
					graphics.drawImage(scratchpad, x-58, 0, Graphics.LEFT|Graphics.TOP);
                    setClip(0, 0, screenWidth, screenHeight);
				}
				else
				{
					setClip(0, 0, screenWidth, screenHeight);
					drawHiScores();
				}

				// Each 8-pixel clip shows one font glyph. Offset 32 selects glyph 4 and offset 40
				// selects glyph 5 of the top row.
				setClip(x-4, 69, 8, 8);
                graphics.drawImage(fontImage, x-36, 69, Graphics.LEFT|Graphics.TOP);
                setClip(x-4, 84, 8, 8);
                graphics.drawImage(fontImage, x-44, 84, Graphics.LEFT|Graphics.TOP);
                
				// Ground strip: rows 16 to 31 of tileSprite move at half speed, and the bottom 16
				// rows of scratchpad (rows 64 to 79) move at full speed.
				for (int i = columns+1; --i >= 0; )
				{
                    setClip((i<<4) + (scroll>>1), screenHeight-32, 32, 16);
					graphics.drawImage(tileSprite, (i<<4) - 16 + (scroll>>1), screenHeight-48, Graphics.LEFT|Graphics.TOP);
                    setClip((i<<4) + scroll, screenHeight-16, 16, 16);
					graphics.drawImage(scratchpad, (i<<4) + scroll, screenHeight-80, Graphics.LEFT|Graphics.TOP);
				}
				
				scroll--;
				
				// Keeps scroll within -32..0 so the strips tile without gaps.
				if (scroll < -32) scroll+=32;
				
				// Animates the decorative ship drawn at the bottom left.
				ship.update();	
				
				x = screenHeight-32; // bottom line histrionics
				
                setClip(8, x+3, 16, 8);
				graphics.drawImage(shipSprite, 8, (x+3) - (ship.animFrame<<3), Graphics.LEFT|Graphics.TOP);
                setClip(24, x, 26, 16);
				graphics.drawImage(shipSprite, 8, x - (ship.tilt<<4), Graphics.LEFT|Graphics.TOP);
				
				setClip(0, 0, screenWidth, screenHeight);
				
				graphics.setColor(198, 8, 0); // change menu bar color
				graphics.drawLine(0, 77, screenWidth, 77);
				graphics.drawLine(0, 85, screenWidth, 85);
				graphics.setColor(55, 6, 0);
				graphics.fillRect(0, 78, screenWidth, 7);
				
				switch (menuSelection)
				{
					case 0: if (paused) drawText("UNPAUSE", -1, 78); else drawText("LOAD GAME", -1, 78); break;
					case 1: drawText("NEW GAME", -1, 78); break;
					case 2: drawText("SKIRMISH", -1, 78); break;
					case 3: drawText("HELP", -1, 78); break;
					case 4: if (highGraphics) drawText("GRAPHICS: HIGH", -1, 78); else drawText("GRAPHICS: LOW", -1, 78); break;
					default: drawText("QUIT", -1, 78); break;
				}
				
				if (upHeld == true) // move up in menu
				{
					if (upClicked == false)
					{
						if (menuSelection > menuMin) menuSelection--;
						upClicked = true;
					}
				}
				else upClicked = false;
				
				if (downHeld == true) // move down in menu
				{
					if (downClicked == false)
					{
						if (menuSelection < menuMax) menuSelection++;
						downClicked = true;
					}
				}
				else downClicked = false;
				
				// Selection fires only on a fresh press. keyReleased clears fireLatch.
				if (fireHeld == true && fireLatch == false)
				{
					fireLatch = true;
					switch(menuSelection)
					{
						case 0: // continue / load
							
							if (paused)
							{
								// Startup's title load has replaced scratchpad, so resuming
								// redraws the HUD strip and border and, in a boss round, reloads
								// the boss image.
								System.gc(); // clear memory during load
								
								graphics.setColor(0);
								setClip(0, hudY, screenWidth, 16);
								graphics.fillRect(0, hudY, screenWidth, 16); // clear hud area
								
								paintBackdrop();
								redraw = true;
								
								if (subStage == 4) loadStageImages(); // restore boss backdrop
								
								state = PLAYING;
							}
							else // reload last played level
							{
								// clearTiles makes STARTLEVEL reload tiles even when the saved
								// sub-stage is 2 or 3.
								skirmish = false;
								stage = (byte)lastStage;
								subStage = (byte)lastSubStage;
								ship.reset();
								clearTiles = true;
								state = STARTLEVEL;
							}
							
							break;
						case 1: // start level
							
							skirmish = false;
							
							if (maxStage > 0)
							{
								// Chapter select opens on chapter 1, not on back.
								menuSelection = 1;
								state = LEVELSELECT;
								redraw = true;
							}
							else
							{
								stage = 1;
								subStage = 1;
								ship.reset();
								state = STARTLEVEL;
							}
							
							break;
						case 2: // skirmish
							skirmish = true;
							menuSelection = 1;
							state = LEVELSELECT;
							redraw = true;
							break;
						case 3: // help screen
						
							state = INFO;
							// The help screen takes its text images from scratchpad.
							loader.load("/info", scratchpad, 0, 0);
							
							break;
						case 4: // toggle high / low graphics
							
							if (highGraphics) highGraphics = false;
							else highGraphics = true;
							
							break;
						default: // quit game
							saveScores();
							startup.quit();
					}
				}
				
				break;
				
			case STARTLEVEL:
				
				// Stage images load only for sub-stages 1 and 4 or when forced. Sub-stages 2 and 3
				// reuse the tiles already cut for that stage.
				clearObjects();
				System.gc();
				
				if (subStage == 1 || subStage == 4 || clearTiles) loadStageImages();
				clearTiles = false;
				generateLevel();
				
				clearScreen();
				
				scroll = 0;
				backdropX = 0;
				aniTimer = 0;
				// Marks a game in progress so that leaving to the menu offers UNPAUSE.
				paused = true;
				
				paintBackdrop();
				paintLives();
				
				state = PLAYING;
								
				break;
				
			case HISCORE: // enter a name for the new hi-score
			{
				clearScreen();
				
				drawText("NEW HISCORE", -1, 3);
				drawText(scoreText.toString(), -1, 16);
				drawText(hiScoreNames[hiScoreIndex].toUpperCase(), -1, 32);
				
				graphics.setColor(35, 21, 213);
				setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(0, 44, screenWidth, 8);
				
				// draw the row of selectable characters around the cursor
				
				x = (screenWidth>>1) + 27;
				// scrollY selects the character: 27 is DELETE, 28 is ENTER, and 29 to 54 append
				// scrollY + 36, so 29 gives 'A' and 54 gives 'Z'.
				int letter = scrollY + 6;
				
				// Draws seven cells 10 pixels apart, right to left, from scrollY + 6 down to
				// scrollY - 1. The fourth cell lands inside the cursor box.
				for (int i = 7; --i >= 0; )
				{
					int glyph = letter;
					// Cell values 30 and 31 use glyphs 3 and 4. Values outside 30..57 leave their
					// cell blank.
					if (letter == 30) glyph = 3;
					if (letter == 31) glyph = 4;
					
					if (letter > 29 && letter < 58)
					{
						setClip(x, 44, 8, 8);
						graphics.drawImage(fontImage, x - ((glyph & 0xf) << 3), 44 - ((glyph >> 4) << 3), Graphics.LEFT|Graphics.TOP);
						setClip(0, 0, screenWidth, screenHeight);
					}
					
					x -= 10;
					letter--;
				}
				
				if (scrollY == 27) drawText("DELETE", -1, 54);
				if (scrollY == 28) drawText("ENTER", -1, 54);
				
				graphics.setColor(0xffffff);
				graphics.drawRect((screenWidth>>1) - 5, 42, 10, 10);
				
				if (leftHeld)
				{
					// Left and right move the cursor here, reusing the up and down latches for
					// edge detection.
					if (!upClicked && scrollY > 27) scrollY--;
					upClicked = true;
				}
				else upClicked = false;
				
				if (rightHeld)
				{
					if (!downClicked && scrollY < 54) scrollY++;
					downClicked = true;
				}
				else downClicked = false;
				
				if (fireHeld == true && fireLatch == false)
				{
					fireLatch = true;
					
					switch (scrollY)
					{
						case 27: // remove last character
							if (hiScoreNames[hiScoreIndex].length() > 0)
								hiScoreNames[hiScoreIndex] = hiScoreNames[hiScoreIndex].substring(0, hiScoreNames[hiScoreIndex].length() - 1);
							break;
						case 28: // accept name
							saveScores();
							startMenu();
							break;
						default: // append selected character
							// Names are capped at three characters.
							if (hiScoreNames[hiScoreIndex].length() < 3)
								hiScoreNames[hiScoreIndex] = hiScoreNames[hiScoreIndex] + (char)(scrollY + 36);
							break;
					}
				}
				
				break;
			}
				
			case INFO: // show info text
				
				setClip(0, 0, screenWidth, screenHeight);
				
				// Covers the screen with 32-pixel backdrop tiles, with extra rows and columns so
				// partial tiles at the edges are filled.
				for (int i = (screenWidth>>5) + 2; --i >= 0; ) // tile the backdrop
				{
					for (int j = (screenHeight>>5) + 4; --j >= 0; )
					{
						graphics.drawImage(tileSprite, i<<5, j<<5, Graphics.LEFT|Graphics.TOP);
					}
				}
				
				drawText("INSTRUCTIONS", -1, 1);				
				
				// aniFrame advances once every four frames and wraps after 100.
				if (aniTimer > 0) aniTimer--;
				else
				{
					aniTimer = 3;
					aniFrame++;
					if (aniFrame > 100) aniFrame = 0;
				}
                
				x = (screenWidth>>1) - 64;
                
                x+=30; // draw animated ship samples
                
                // setClipRect keeps these samples inside the play area.
                setClipRect(x, 16, 24, 16);
				graphics.drawImage(shipSprite, x-16, -16, Graphics.LEFT|Graphics.TOP);
                setClipRect(x-16, 19, 16, 8);
				graphics.drawImage(shipSprite, x-16, 19 - ((aniFrame%4)<<3), Graphics.LEFT|Graphics.TOP);
                
                x-=8; // draw bullet samples
                
                setClipRect(x, 52, 16, 16);
                graphics.drawImage(bulletSprite, x-32, 52, Graphics.LEFT|Graphics.TOP); 
                
                x+=16;
                
                setClipRect(x, 52, 16, 16);
                graphics.setColor(5, 176, 255);
				graphics.drawLine(x, 54, x+16, 54);
				graphics.drawLine(x, 65, x+16, 65);
				graphics.setColor(161, 255, 254);
				graphics.drawLine(x, 55, x+16, 55);
				graphics.drawLine(x, 64, x+16, 64);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(x, 56, 16, 9);
				
                setClipRect((x = (screenWidth>>1) - 32), 72, 16, 16);
				graphics.drawImage(shipSprite, x, 40, Graphics.LEFT|Graphics.TOP);
                
                setClipRect((x = (screenWidth>>1) + 20), 72, 16, 16);
				graphics.drawImage(shipSprite, x, 24 - ((aniFrame%4) << 4), Graphics.LEFT|Graphics.TOP);
				                
				x = screenWidth>>1;
				setClipRect(x - 20, 105, 8, 8);
				graphics.drawImage(shipSprite, x - 53, 9 - ((aniFrame%2)<<3), Graphics.LEFT|Graphics.TOP);
										
				// draw font characters to right of main heading
				
				x = (screenWidth>>1) + 16; 
                setClipRect(x+8, 16, 8, 8);
                graphics.drawImage(fontImage, x-40, 16, Graphics.LEFT|Graphics.TOP);
                setClipRect(x, 24, 8, 8);
                graphics.drawImage(fontImage, x-56, 24, Graphics.LEFT|Graphics.TOP);
                setClipRect(x+8, 24, 8, 8);
                graphics.drawImage(fontImage, x-72, 24, Graphics.LEFT|Graphics.TOP);
                setClipRect(x+16, 24, 8, 8);
                graphics.drawImage(fontImage, x-56, 24, Graphics.LEFT|Graphics.TOP);
                
                setClipRect(x+8, 50, 8, 8);
                graphics.drawImage(fontImage, x-56, 50, Graphics.LEFT|Graphics.TOP);
                
                // draw text parts of the info image
                
                graphics.setColor(0xffffff);
                
                setClipRect(0, 0, screenWidth, screenHeight);
                
				// The help text pieces are cut from the /info image that was loaded into
				// scratchpad.
				setClipRect((x = (screenWidth>>1) + 16), 32, 21, 5);
				graphics.drawImage(scratchpad, x - 25, 32, Graphics.LEFT|Graphics.TOP);
							
				setClipRect(x, 59, 25, 11);
				graphics.drawImage(scratchpad, x, 59, Graphics.LEFT|Graphics.TOP);
				
				setClipRect((x = (screenWidth>>1) + 8), 92, 40, 5);
				graphics.drawImage(scratchpad, x - 25, 86, Graphics.LEFT|Graphics.TOP);
				
				setClipRect((x = (screenWidth>>1) - 36), 92, 27, 5);
				graphics.drawImage(scratchpad, x - 46, 92, Graphics.LEFT|Graphics.TOP);
                
				setClipRect((x = screenWidth>>1), 80, 6, 5);
				graphics.drawImage(scratchpad, x - 73, 80, Graphics.LEFT|Graphics.TOP);
                
                setClipRect((x = screenWidth>>1), 105, 28, 5);
                graphics.drawImage(scratchpad, x - 65, 99, Graphics.LEFT|Graphics.TOP);
                
                setClipRect((x = (screenWidth>>1) - 46), 123, 93, 5);
                graphics.drawImage(scratchpad, x, 112, Graphics.LEFT|Graphics.TOP);
                
                
                if (fireHeld == true && fireLatch == false)
				{
					fireLatch = true;
					startMenu();
				}
				
				
				break;
			
				
			case LEVELSELECT: // level chooser
				// The screen is built only when something changes. Between changes the previous
				// frame stays on screen.
				if (redraw)
				{
                    setClip(0, 0, screenWidth, screenHeight);
                    
					clearScreen();
					
					x = screenWidth>>1;
                    setClip(x - 58, 0, 116, 58);
					graphics.drawImage(scratchpad, x - 58, 0, Graphics.LEFT|Graphics.TOP);
                    
					setClip(0, 0, screenWidth, screenHeight);
					drawText("CHAPTERSELECT", -1, 61);
					
					setClip(x-4, 74, 8, 8);
                    graphics.drawImage(fontImage, x-36, 74, Graphics.LEFT|Graphics.TOP);
					
                    setClip(x-4, 90, 8, 8);
					graphics.drawImage(fontImage, x-44, 90, Graphics.LEFT|Graphics.TOP);
					
					// Chapter icon: four 16x8 pieces taken from scratchpad at column menuSelection
					// * 16. Rows 36 and 28 alternate by piece parity.
					if (menuSelection != 0) // draw chapter select icon
                    {
                        int i = 4;
                        int tx = x - 32;
                        while (--i >= 0)
                        {
                            graphics.setClip(tx, 100, 16, 8);
                            graphics.drawImage(scratchpad, tx-(menuSelection<<4), 36 - ((i%2)<<3), Graphics.LEFT|Graphics.TOP);
                            tx+=16;
                        }
                    }
					else // label for the back option
					{
						graphics.setClip(x-11, 82, 50, 5);
	                    graphics.drawImage(fontImage, x-11-95, 50, Graphics.LEFT|Graphics.TOP);
					}
					
					// chapter labels
					
					if (menuSelection == 1)
					{
						graphics.setClip(x-25, 82, 50, 5);
	                    graphics.drawImage(fontImage, x-25, 50, Graphics.LEFT|Graphics.TOP);
					}
					
					if (menuSelection == 2)
					{
						graphics.setClip(x-22, 82, 45, 5);
		                graphics.drawImage(fontImage, x-22-50, 50, Graphics.LEFT|Graphics.TOP);
					}
					
					if (menuSelection == 3)
					{
						graphics.setClip(x-23, 82, 47, 5);
	                    graphics.drawImage(fontImage, x-23, 45, Graphics.LEFT|Graphics.TOP);
					}
					
					if (menuSelection == 4)
					{
						graphics.setClip(x-18, 82, 37, 5);
	                    graphics.drawImage(fontImage, x-18-48, 45, Graphics.LEFT|Graphics.TOP);
					}
					
					if (menuSelection == 5)
					{
						graphics.setClip(x-24, 82, 48, 5);
	                    graphics.drawImage(fontImage, x-24-80, 58, Graphics.LEFT|Graphics.TOP);
					}
					
					redraw = false;
				}
				
				// scroll through chapter choices
				
				if (downHeld == true) // scroll down in chapters
				{
					if (downClicked == false)
					{
						// Chapters go up to maxStage, so locked stages cannot be chosen.
						if (menuSelection < maxStage) menuSelection++;
						downClicked = true;
						redraw = true;
					}
				}
				else downClicked = false;
				
				if (upHeld == true) // scroll up in chapters
				{
					if (upClicked == false)
					{
						if (menuSelection > 0) menuSelection--;
						upClicked = true;
						redraw = true;
					}
				}
				else upClicked = false;
				
				if (fireHeld == true && fireLatch == false)
				{
					if (menuSelection == 0)
					{
						fireLatch = true;
						startMenu(); // back to previous menu
					}
					else
					{
						// A chosen chapter always starts at sub-stage 1 with a reset ship.
						stage = menuSelection;
						subStage = 1;
						ship.reset();
						state = STARTLEVEL;
						fireLatch = true;
					}
				}
				
				break;
				
				// Reached by releasing star during play; it goes straight back to the menu.
				case THANKYOU:
				
				startMenu();
				
				break;
		}
	}
	
	public final void paintGame()
	{
		// scroll player and level etc.
		
		scrollY = ship.pixelY - (screenHeight>>1) - 4;
		
		// The upper clamp comes first, so on screens taller than 144 the negative limit is raised
		// to 0 by the next line.
		if (scrollY > 160 - 16 - screenHeight) scrollY = 160 - 16 - screenHeight;
		if (scrollY < 0) scrollY = 0;
		
		// paint the background and parallax-type scrolling backdrop
		
        graphics.setClip(0, topOffset, screenWidth, playHeight);
		graphics.setColor(0);
        
		// In low graphics the view is cleared to black. In high graphics the 32-pixel backdrop
		// tiles are drawn at half the scroll speed.
		if (highGraphics == false) graphics.fillRect(0, topOffset, screenWidth, playHeight);
		else
		{
            int w = backdropColumn;
            int x = (screenWidth>>5) + 2;
            
            while (--x >= 0)
            {
                int y = (x<<5) + (backdropX>>1);
                            
                for (int i = 5; --i >= 0; )
                {
                    graphics.drawImage(tileSprite, y, topOffset+(i<<5), Graphics.LEFT|Graphics.TOP);
                }
                
                if (--w < 0) w+=cloudWrap;
            }
		}
					
		// paint the level using the current map position
		
		if (aniTimer > 0) aniTimer--;
		else
		{
			aniTimer = 3;
			aniFrame++;
			if (aniFrame > 100) aniFrame = 0;
		}
		
		// Columns are drawn from right to left, starting one tile right of the last visible column
		// and shifted by the fine scroll.
		int tx = scroll + (columns << 4);
        int x = 0, y = 0, dx = 0, tile = 0, ty;
		
		for (int c = columns; --c >= 0; )
        {
            tx-=16;
            x = mapX + c;
            
            // Columns outside the 256-column map are skipped, so while mapX is negative the left
            // part of the view stays empty.
            if (x >= 0 && x < 256)
            {
                // Rows are drawn from the bottom up. scrollY & 15 supplies the fine vertical
                // offset.
                ty = topOffset + (rows<<4) - (scrollY & 0xf);
                
                for (int r = rows; --r >= 0; )
                {
                    y = r + (scrollY>>4);
                    tile = x + (y<<8);
                    // timer is reused here to hold the tile code of this cell.
                    timer = map[tile];
                    
                    ty-=16;
                    if (timer != 0)
                    {	
                        // Codes 33 to 36 and 37 to 40 are two four-frame loops, advanced once
                        // every four frames. For example 36 wraps to 33 and 40 wraps to 37.
                        if (timer > 32 && timer < 41 && aniTimer == 3)
                        {
                            timer++;
                            if (timer == 37) timer = 33;
                            if (timer == 41) timer = 37;
                        }
                        else if (timer > 26 && timer < 30)
                        {
                            // Codes 27 to 29 are upward turrets that face the ship when it is more
                            // than 32 pixels to either side, and set the horizontal shot speed to
                            // match.
                            if (ship.pixelX < (x<<4)-32)
                            {
                                timer=27;
                                dx=-2;
                            }
                            else if (ship.pixelX > (x<<4)+32) 
                            {
                                timer=29;
                                dx=2;
                            }
                            else 
                            {
                                timer=28;
                                dx=0;
                            }
                
                            // add the bullets!
                            
                            if (aniFrame % 18 == 0 && aniTimer == 3) 
                                shots.add(new Shot(1, (byte)3, (x<<4), (y<<4)-8, dx, -2, 1));
                            
                        }
                        else if (timer > 29 && timer < 33)
                        {
                            // Codes 30 to 32 are the downward-facing turrets, which fire from 18
                            // pixels below the tile's top edge, moving down.
                            if (ship.pixelX < (x<<4)-32)
                            {
                                timer=30;
                                dx=-2;
                            }
                            else if (ship.pixelX > (x<<4)+32) 
                            {
                                timer=32;
                                dx=2;
                            }
                            else
                            {
                                timer=31;
                                dx=0;
                            }
                
                            // add the bullets!
                            if (aniFrame % 18 == 0 && aniTimer == 3) 
                                shots.add(new Shot(1, (byte)3, (x<<4), (y<<4)+18, dx, 2, 1));
                        }
                        
                        // Stores the new animation or facing frame back into the map before timer
                        // is changed for drawing.
                        map[tile] = timer;
                        
                        // Codes 33 to 36 are hidden while aniFrame % 20 is below 10, making them
                        // blink. The map keeps the real code.
                        if (timer > 32 && timer < 37 && aniFrame % 20 < 10) timer = 0;
                                                                                            
                        // spawn the monsters placed in the map
                        
                        if (timer > 40)
                        {
                            if (timer > 44) map[tile] = 0;
                            
                            if (timer == 45) monsters.add(new Monster(x, y, (byte)0, 0));
                            if (timer == 46) for (int i = 4; --i >= 0; ) monsters.add(new Monster(x, y, (byte)1, i<<3));
                            if (timer == 47) monsters.add(new Monster(x, y, (byte)7, 32));
                            if (timer == 51) monsters.add(new Monster(x, y, (byte)8, 0));                    
                            if (timer == 48) monsters.add(new Monster(x, y, (byte)2, 24));
                            if (timer == 49) for (int i = 4; --i >= 0; ) monsters.add(new Monster(x, y, (byte)3, i<<3));
                            if (timer == 50) for (int i = 4; --i >= 0; ) monsters.add(new Monster(x, y, (byte)4, i<<3));
                            if (timer == 53) monsters.add(new Monster(x, y, (byte)9, 0));
                            if (timer == 54) for (int i = 4; --i >= 0; ) monsters.add(new Monster(x, y, (byte)5, i<<3));
                            if (timer == 55) monsters.add(new Monster(x, y, (byte)6, 32));                    
                            
                            timer = 0;
                        }
                        
                        // Code 1 is drawn only in high graphics, as a black fill over the
                        // backdrop. In low graphics the view is already black.
                        if (timer == 1)
                        {
                            if (highGraphics) graphics.fillRect(tx, ty, 16, 16);
                        }
                        else
                        {
                            if (timer != 0)
                                graphics.drawImage(tiles[timer-1], tx, ty, Graphics.LEFT|Graphics.TOP); // paint map tile
                        }
                    }
                }
            }
		}
		
		// Ship's screen x: world pixel x minus the world x of the view's left edge, (mapX << 4) -
		// scroll.
		x = ship.pixelX - ((mapX<<4) - scroll);
        
		// Left thrust stops once the ship is within 4 pixels of the left edge.
		if (leftHeld == true && x > 4) 
        {
            if (ship.velX > -ship.speed) ship.velX--;
        }
		else if (rightHeld == true) 
        {
            if (ship.velX < ship.speed) ship.velX++;
        }
		else
		{
			if (ship.velX > 0) ship.velX--;
            if (ship.velX < 0) ship.velX++;
		}
        
        // The view scrolls at least one pixel per frame, so the ship drifts forward with it.
        ship.pixelX++;
        
		if (ship.fireDelay == 0) ship.fire(shots);
        
		// The beam needs a fresh press, no beam already firing and an airTime of at least 72.
		if (fireHeld == true && fireLatch == false && ship.firingBeam == false)
		{
			fireLatch = true;
			
			if (ship.airTime >= 72) ship.fireBeam();
		}
		
		// scroll the backdrop and level draw positions
		
		if (x > 100 && ship.velX > 0) 
        {
            scroll-=(ship.velX+1);
            backdropX-=(ship.velX+1);
        }
		else
        {
            scroll--;
            backdropX--;
        }
	    
		// The backdrop is drawn at half speed, so 64 steps of backdropX equal one 32-pixel tile.
		// backdropColumn then advances modulo cloudWrap.
		if (backdropX < -64) 
        {
            backdropX+=64;
            backdropColumn++;
            
            if (backdropColumn >= cloudWrap) backdropColumn-=cloudWrap;
        }
        
		// Every 16 pixels of scroll moves the map one column, keeping scroll within -16..0.
		if (scroll < -16) 
        {
            scroll+=16;
            mapX++;
        }
		
		if (upHeld == true) 
        {
            if (ship.velY > -ship.speed) ship.velY--;
        }
		else if (downHeld == true)
        {
            if (ship.velY < ship.speed) ship.velY++;
        }
		else
		{
			if (ship.velY > 0) ship.velY--;
			if (ship.velY < 0) ship.velY++;
		}
		
		// Exceptions from the object updates are printed, so the HUD is still drawn this frame.
		try
		{
			ship.update();
			drawMonsters();
			drawExplosions();
			drawShots();
			
			int px = ship.pixelX - ((mapX<<4) - scroll);
			int py = topOffset + ship.pixelY - scrollY;
			
			if (ship.stunTimer == 0) // player functioning
			{
				// At level start the ship slides in 3 pixels per frame until it reaches screen x
				// 24. After that enabled stays false.
				if (ship.enabled == true && px < 24) // player beams into position
				{
					ship.pixelX+=3;
				}
				else ship.enabled = false;
				
				// No thruster flame is drawn when moving left. Moving right shows a 16-pixel flame
				// and standing still an 8-pixel one.
				if (ship.velX < 0) {}
				else
				{
					if (ship.velX > 0) // back
					{
						x = px - 16;
						y = py + 3;
	                    setClipRect(x, y, 16, 8);
						graphics.drawImage(shipSprite, x, y - (ship.animFrame<<3), Graphics.LEFT|Graphics.TOP);
					}
					else if (ship.velX == 0) // middle
					{
						x = px - 8;
						y = py + 3;
	                    setClipRect(x, y, 8, 8);
						graphics.drawImage(shipSprite, x, y - (ship.animFrame<<3), Graphics.LEFT|Graphics.TOP);
					}
				}
			}
			else // player stunned or destroyed
			{				
				if (ship.lives > 0)
				{
					drawText("LIVES", -1, (screenHeight>>1)-8);
					
					for (int i = ship.lives; --i >= 0; )
					{
						setClip((screenWidth>>1) - (ship.lives<<2) + (i<<3), screenHeight>>1, 8, 8);
						graphics.drawImage(fontImage, (screenWidth>>1) - (ship.lives<<2) + (i<<3), screenHeight>>1, Graphics.LEFT|Graphics.TOP);
					}
				}
				
				if (ship.stunTimer % 5 == 0)
                    explosions.add(new Enemy(ship.pixelX + ((rnd.nextInt()<<1)>>>1) % 16, ship.pixelY + ((rnd.nextInt()<<1)>>>1) % 16, (byte)0));
			}
			
            setClipRect(px, py, 26, 16);
			// While ticksLeft is positive or hitTimer is odd, the frame at row 80 replaces the
			// tilt frame, which makes hits flash.
			if (ship.ticksLeft <= 0 && ship.hitTimer % 2 != 1)
				graphics.drawImage(shipSprite, px - 16, py - (ship.tilt<<4), Graphics.LEFT|Graphics.TOP);
			else graphics.drawImage(shipSprite, px - 16, py - 80, Graphics.LEFT|Graphics.TOP);
			
			// Column 252 is the last column that a boss round clears, so past it the end-of-level
			// text shows.
			if ((ship.pixelX >> 4) > 252) drawText("LEVEL COMPLETED", -1, (screenHeight>>1)-4);
			else if (mapX < -8)
			{
				if (skirmish == true) drawText("SKIRMISH", -1, (screenHeight>>1)-4);
				else drawText("STAGE " + stage + "." + subStage, -1, (screenHeight>>1)-4);
			}
			
			// Leaving the right edge finishes the level. Sub-stage 3 of stage 5 ends the game.
			// After a boss the next stage begins (4 wraps to 1) and all chapters unlock.
			if (px > screenWidth) // level completion logic
			{
				subStage++;
				
				if (subStage == 4 && stage == 5)
				{
					paused = false;
					startMenu();
					return; // the game ends at the menu after stage 5.3
				}
				else if (subStage > 4)
				{
					subStage = 1;
					stage++;
					if (stage > 4) stage = 1;
					
					maxStage = 5;
					maxSubStage = 4;
				}
				
				// Saves progress before STARTLEVEL builds the next level.
				saveScores();
				state = STARTLEVEL;
			}
			
			if (ship.lives == 0) // game over... write high-score menu
			{
				// The text rises as stunTimer counts down. checkHiScore changes state or returns
				// to the menu, so it runs once.
				drawText("GAME OVER", -1, (screenHeight>>1) - ship.stunTimer);
				
				drawText("SCORE", -1, playHeight-42);
				drawText(scoreText.toString(), -1, playHeight-32);
				
				if (ship.stunTimer < 2) checkHiScore();
				
			}
		}
		catch (Exception e) { System.out.println(e); }
		
		if (redraw) paintLives();
        
        setClip(0, 0, screenWidth, screenHeight);
		paintHud();
	}
	
	protected final void paintHud()
	{
        setClip(0, 0, screenWidth, screenHeight);
		
		// draw energy and flight time meters
		
		int x = ship.energy >> 2;
		int y;
        
		// With a top border the bars sit below the play area. The strip is cleared first because
		// that area is not repainted every frame.
		if (topOffset>0) 
        {
            if (hudY < screenHeight - 16)
                y = topOffset + 176;
            else
                y = topOffset + 160;
		
			graphics.setColor(0x00000);
			graphics.fillRect(2, y, screenWidth, 4);
        }
        else
            y = topOffset + 5;
		
		graphics.setColor(0xffffff);
		// Energy bar width is energy / 4, starting at x 6. The air-time bar starts at x 34.
		graphics.fillRect(6, y + 1, x, 2);
        
		if(ship.airTime>0) graphics.fillRect(34, y+1, ship.airTime, 2);
		
		graphics.setColor(0x05b0ff);
		graphics.drawRect(5, y, x+1, 3);
        
		if(ship.airTime>0) graphics.drawRect(33, y, ship.airTime+1, 3);
		
	}
	
	protected final void paintLives()
	{
		int x;
        // Icons are 5-pixel rows of iconsImage. Each clip picks the lit or dim row for one icon.
        setClip((x = (screenWidth>>1) - 58), hudY, 31, 5);
        
		// Speed 2 selects the row 5 pixels down in the image.
		if (ship.speed == 2)
			graphics.drawImage(iconsImage, x, hudY - 5, Graphics.LEFT|Graphics.TOP);
        else
			graphics.drawImage(iconsImage, x, hudY, Graphics.LEFT|Graphics.TOP);
        
        x+=31;
		
        setClip(x, hudY, 21, 5);
        
		// Power icons light in order. With power 2 the first two are lit and the last two dim.
		if (ship.power > 0) graphics.drawImage(iconsImage, x, hudY - 10, Graphics.LEFT|Graphics.TOP);
		else graphics.drawImage(iconsImage, x, hudY - 15, Graphics.LEFT|Graphics.TOP);
        
        x+=21;
        
        setClip(x, hudY, 28, 5);
		
        if (ship.power > 1) graphics.drawImage(iconsImage, x, hudY - 20, Graphics.LEFT|Graphics.TOP);
		else graphics.drawImage(iconsImage, x, hudY - 25, Graphics.LEFT|Graphics.TOP);
        
        x+=28;
		
        setClip(x, hudY, 23, 5);
        
		if (ship.power > 2) graphics.drawImage(iconsImage, x, hudY - 30, Graphics.LEFT|Graphics.TOP);
		else graphics.drawImage(iconsImage, x, hudY - 35, Graphics.LEFT|Graphics.TOP);
        
        x+=23;
		
        setClip(x, hudY, 12, 5);
		if (ship.power > 3) graphics.drawImage(iconsImage, x-20, hudY - 10, Graphics.LEFT|Graphics.TOP);
        else graphics.drawImage(iconsImage, x-20, hudY - 15, Graphics.LEFT|Graphics.TOP);
		
		// On shorter screens the icons overlap the play area, which is repainted every frame, so
		// redraw stays set and the icons are drawn again each frame.
		if (playHeight >= 144) redraw = false;
            
	}
	
	protected final void paintBackdrop()
	{
		// Only with a top border: a 16-pixel strip is drawn at the top, and another above hudY
		// when the HUD lies below the play area.
		if (topOffset > 0)
		{
			for (int i = (screenWidth>>5) + 1; --i >= 0; )
			{
                setClip(0, 0, screenWidth, 16);
				graphics.drawImage(iconsImage, i<<5, -40, Graphics.LEFT|Graphics.TOP);
                setClip(0, hudY - 16, screenWidth, 16);
                if (hudY > topOffset + playHeight)
                    graphics.drawImage(iconsImage, i<<5, hudY - 56, Graphics.LEFT|Graphics.TOP);
			}
		}		
	}
	
	public final void quitGame() // to quit to java menu
	{	
		clearObjects();
		System.gc();
		// Stops the loop without clearing gameThread.
		running = false;
	}
	
	//<b> Method: keyPressed()</b>
	//This method is called when a keyboard key has been pressed. The <i>keyCode</i> parameter returns the key that has been pressed.
	// @param keyCode - the key pressed. 
	@Override
	protected final void keyPressed(int keyCode)
	{
		// Input is ignored until the splash has finished and the images are loaded.
		if (state == LOADING) return;
		
		// Either soft key returns to the menu from any screen.
		if (softLeftKey != 0 && keyCode == softLeftKey) startMenu();
		if (softRightKey != 0 && keyCode == softRightKey) startMenu();
		
        if (state == MENU)
        {
            // Star starts both sequences. Pound completes a sequence only if it has reached step 4
            // and otherwise resets it. Other keys leave the steps unchanged.
            if (keyCode == Canvas.KEY_STAR)
            {
                if (unlockCodeStep == 0) unlockCodeStep++;
                if (livesCodeStep == 0) livesCodeStep++;
            }
            else if (keyCode == Canvas.KEY_POUND)
            {
                if (livesCodeStep < 4) livesCodeStep = 0; else cheatActive = true;
                if (unlockCodeStep < 4) unlockCodeStep = 0; else 
                {
                    // Completing the unlock sequence opens every chapter and saves that at once.
                    maxStage = 5;
                    maxSubStage = 4;
                    saveScores();
                }
            }
        }
        
		switch (getGameAction(keyCode))
		{
			case UP: upHeld=true; break;
			case LEFT: leftHeld=true; break;
			case RIGHT: rightHeld=true; break;
			case DOWN: downHeld=true; break;
			case FIRE: fireHeld=true; break;
		}
			
			// Step order: unlock is star, 4, 2, 3, pound. The second sequence is star, 9, 3, 2,
			// pound.
			if (keyCode == Canvas.KEY_NUM2)
			{
                if (state == MENU && unlockCodeStep == 2) unlockCodeStep++;
                if (state == MENU && livesCodeStep == 3) livesCodeStep++;
			}
			
			// Keys 1, 3, 7 and 9 act as diagonals by setting two held flags.
			if (keyCode == Canvas.KEY_NUM3)
			{
				rightHeld=true;
				upHeld=true;
                
                if (state == MENU && unlockCodeStep == 3) unlockCodeStep++;
                if (state == MENU && livesCodeStep == 2) livesCodeStep++;
			}
			
			if (keyCode == Canvas.KEY_NUM4)
			{
                if (state == MENU && unlockCodeStep == 1) unlockCodeStep++;
			}
			
			if (keyCode == Canvas.KEY_NUM1)
			{
				leftHeld=true;
				upHeld=true;
			}
				
			if (keyCode == Canvas.KEY_NUM7)
			{
				leftHeld=true;
				downHeld=true;
			}
			
			if (keyCode == Canvas.KEY_NUM9)
			{
				rightHeld=true;
				downHeld=true;
                
                if (state == MENU && livesCodeStep == 1) livesCodeStep++;
			}
        }
	
	//<b> Method: keyReleased()</b>
	//This method is called when a keyboard key has been released. The <i>keyCode</i> parameter returns the key that has been released. 
	//@param keyCode - the key released. 
	@Override
	protected final void keyReleased(int keyCode)
	{
		if (state == LOADING) return;
		
		// Releasing star during play goes to the menu through THANKYOU.
		if (keyCode == Canvas.KEY_STAR && state == PLAYING) state = THANKYOU;
		
		switch (getGameAction(keyCode))
		{
			case UP: upHeld = false; break;
			case LEFT: leftHeld = false; break;
			case RIGHT: rightHeld = false; break;
			case DOWN: downHeld = false; break;
			// Clearing fireLatch here is the only thing that re-arms fire.
			case FIRE: fireHeld = false; fireLatch = false; break;
		}
		
		// Diagonal keys clear both of the flags they set.
		if (keyCode == Canvas.KEY_NUM3)
		{
			rightHeld = false;
			upHeld = false;
		}
		
		if (keyCode == Canvas.KEY_NUM1)
		{
			leftHeld = false;
			upHeld = false;
		}
			
		if (keyCode == Canvas.KEY_NUM7)
		{
			leftHeld = false;
			downHeld = false;
		}
			
		if (keyCode == Canvas.KEY_NUM9)
		{
			rightHeld = false;
			downHeld = false;
		}
	}
	
	/**
	 * Losing visibility stops the thread and pauses to the menu.
	 */
	protected final void hideNotify()
	{
		stopThread();	
	}
	
	protected final void showNotify()
	{
		startThread();
	}

	public final void setRedraw()
	{
		redraw = true;
		if (state == PLAYING)
        {
            startMenu();
            // A fire key that is still held cannot select a menu item until it is released.
            if (fireHeld) fireLatch = true;
        }
	}
    
    public final static void drawShots()
	{
		// World x of the view's left edge, used to turn world coordinates into screen coordinates.
		int x = (mapX<<4) - scroll;
				
		Shot shot;
		
		// Iterates backwards so that removing index i does not skip any element.
		for (int i = shots.count; --i >= 0; ) // move shots and render...
		{
			if ((shot = (Shot)shots.get(i)) != null)
			{
				shot.move(x, scrollY, screenWidth, screenHeight, shots);
				
				if (shot.dead)
				{
					shots.remove(i);
					continue;
				}
               
				// The ship's hit box is 20 by 10 pixels, starting 2 pixels below pixelY.
				if (shot.hitTest(ship.pixelX, ship.pixelY + 2, 20, 10, 1)) ship.takeDamage(shot.power);
                
                int sx = shot.x - x; 
                int sy = topOffset + shot.y - scrollY;
                
                // Shot type 2 is drawn as a beam of coloured lines, except at frame 32.
                if (shot.shotType == 2 && shot.frame != 32)
                {
                    setClipRect(sx, sy, 16, 16);
                    graphics.setColor(5, 176, 255);
                    graphics.drawLine(sx, sy+2, sx+16, sy+2);
                    graphics.drawLine(sx, sy+13, sx+16, sy+13);
                    graphics.setColor(161, 255, 254);
                    graphics.drawLine(sx, sy+3, sx+16, sy+3);
                    graphics.drawLine(sx, sy+12, sx+16, sy+12);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(sx, sy+4, 16, 9);
                }
                else
                {
                    setClipRect(sx, sy, shot.width, shot.height);
                    graphics.drawImage(bulletSprite, sx - shot.frame, sy - shot.spriteY, Graphics.LEFT|Graphics.TOP);
                }
				
				// hitTest may have marked the shot dead after it was drawn, so it is removed here
				// too.
				if (shot.dead) shots.remove(i);
			}
		}
		
		shot = null;
	}
	
	public final static void drawMonsters()
	{		
		int x = (mapX<<4) - scroll;
				
		Monster monster;
		Shot shot;
				
		for (int i = monsters.count; --i >= 0; ) // update monsters and state list...
		{
			if ((monster = (Monster)monsters.get(i)) != null)
			{
				// Only monsters whose update returns true are tested against shots. Otherwise the
				// monster is marked as not drawn.
				if (monster.update(x, scrollY, ship) == true)
				{
					// Kinds 0 to 7 use a 16x16 box at world coordinates. Kinds 8 to 10 are not
					// tested here.
					if (monster.kind <= 7) // enemies
					{
						for (int j = shots.count; --j >= 0; ) // check player shots hit...
						{
							if ((shot = (Shot)shots.get(j)) != null)
							{
								if (shot.hitTest(monster.posX, monster.posY, 16, 16, 0))
                                    monster.takeDamage(shot.power);
							}
						}
					}
					else if (monster.kind >= 11) // boss
					{
						for (int j = shots.count; --j >= 0; ) // check player shots hit...
						{
							if ((shot = (Shot)shots.get(j)) != null)
							{
								// Bosses (kind 11 and up) keep posX as a screen x, so x is added
								// for the world test. The box is 64 wide and frame tall, starting
								// frameStart pixels down.
								if (shot.hitTest(monster.posX + x, monster.posY + monster.frameStart, 64,
                                        monster.frame, 0))
                                {
                                    monster.checkPlayerHit(shot.power, shot.x - x, shot.y, shot.height);
                                }
							}
						}					
					}
				}
				else monster.updated = false;
				
				// Engaged monsters are removed and award 25 points.
				if (monster.engaged) // remove monster and award points
				{
                    ship.addScore(25);
					monsters.remove(i);
					continue;
				}
				
				if (monster.updated) // paint monster to screen
				{
					int mx, my;
					
					if (monster.kind >= 11) // boss
					{
                        mx = monster.posX; 
                        my = topOffset + monster.posY - scrollY;
                        setClipRect(mx, my + monster.frameStart, 64, monster.frame);
                        
                        // The boss image in scratchpad is drawn from its left 64 columns. While
                        // hitWindow is set, a strip from the right half is drawn over it.
                        graphics.drawImage(scratchpad, mx, my, Graphics.LEFT|Graphics.TOP);
                        
                        if (monster.hitWindow != 0)
                        {
                            setClipRect(mx, my + monster.frameStep, 64, monster.hitWindow);
                            graphics.drawImage(scratchpad, mx-64, my, Graphics.LEFT|Graphics.TOP);
                        }
                        
                        // Adds boss explosions when delay % 5 equals 1, at random offsets up to 15
                        // across and 79 down.
                        if (monster.delay % 5 == 1)
                        explosions.add(new Enemy(monster.posX + x + ((rnd.nextInt()<<1)>>>1) % 16,
                        		monster.posY + ((rnd.nextInt()<<1)>>>1) % 80, (byte)0));
					}
					else // other monsters
					{
						mx = monster.posX - x; 
						my = topOffset + monster.posY - scrollY;

						// Kind 9 is 8x8. Kinds 7 and up come from shipSprite and lower kinds from
						// the stage sprites.
						if (monster.kind == 9) setClipRect(mx, my, 8, 8); else setClipRect(mx, my, 16, 16);
                        
						if (monster.kind >= 7) // ship type enemies
						{
							graphics.drawImage(shipSprite, mx - monster.hitWindow, my - monster.frame,
                                    Graphics.LEFT|Graphics.TOP);
						}
						else graphics.drawImage(sprites[monster.frame + monster.hitWindow], mx, my,
                                Graphics.LEFT|Graphics.TOP);
					}
				}
			}
		}
		
		monster = null;	
		shot = null;	

	}
    
	
	public final static void drawExplosions() // explosion particle handler
	{
		int x = (mapX<<4) - scroll;
				
		Enemy particle;
        
		for (int i = explosions.count; --i >= 0; )
		{
			if ((particle = (Enemy)explosions.get(i)) != null)
			{
				// tick returns false when the particle has finished, and the particle is then
				// removed.
				if (!particle.tick(x, -scrollY))
				{
					explosions.remove(i);
					continue;
				}
				
                int bx = particle.x - x; 
                int by = topOffset + particle.y - scrollY;
                setClipRect(bx, by, 16, 16);
				// Explosion frames sit 16 pixels apart across the sheet.
				graphics.drawImage(explosion, bx - (particle.frame<<4), by - particle.spriteY, Graphics.LEFT|Graphics.TOP);
			}
		}		
		
		particle = null;
	}
	
	public final static void clearObjects()
	{
		shots.clear();
		monsters.clear();
		explosions.clear();
	}
	
	public final static void drawText(String s, int x, int y) // draw system text
	{
		int l = s.length();
		
		if (x == -1) x = (screenWidth>>1) + (l-1 << 2) - 4; else x+=l << 3;
	
		char c;
		for (int i = l; --i >= 0; )
		{
			// Spaces and newlines only advance the pen.
			if ((c = s.charAt(i)) == '\n' || c == ' ') { x-=8; continue; }
			
			// Maps characters to font-sheet cells: '0' (48) becomes 16 and 'A' (65) becomes 32.
			// The cell is at column c & 15 and row c >> 4, with 8-pixel cells.
			c = (char)((c > 64) ? c - 33 : c - 32);
            
			graphics.setClip(x, y, 8, 8);
			graphics.drawImage(fontImage, x - ((c & 0xf) << 3), y - ((c >> 4)<<3), Graphics.LEFT|Graphics.TOP);
			
			x-=8;
		}		
	}
	
	public final static void loadStageImages()
	{
		int index = 0;
		
		System.gc();
		
		// A boss round only needs the boss image in scratchpad. Other rounds cut 16x16 tiles and
		// alien sprites from the stage sheets.
		if (subStage == 4) // load boss scene
		{
			loader.load("/boss" + stage, scratchpad, 0, 0);
		}
		else // load background scene
		{
			loader.load("/t" + stage, scratchpad, 0, 0);
						
			// The 128x80 scratchpad yields 40 tiles in row-major order, so index i is tile code i
			// + 1.
			for (int y = 0; y < scratchpad.getHeight()>>4; y++)
			{
				for (int x = 0; x < scratchpad.getWidth()>>4; x++)
				{
					tiles[index].getGraphics().drawImage(scratchpad, -(x << 4), -(y << 4), Graphics.LEFT|Graphics.TOP);
					index++;
				}
			}
			
			// load alien sprites
			
			loader.load("/a" + stage, scratchpad, 0, 0);
			
			index = 0;
			
			// Alien sheet: three rows of eight 16x16 sprites fill all 24 slots.
			for (int y = 0; y < 3; y++)
			{
				for (int x = 0; x < 8; x++)
				{
					sprites[index].getGraphics().drawImage(scratchpad, -(x << 4), -(y << 4), Graphics.LEFT|Graphics.TOP);
					index++;
				}
			}
		}
		
		// Each stage uses the 32-pixel cell of /p3 at column stage - 1 (stage 2 shifts by -32).
		// Stage 5 uses column 0.
		if (stage == 5) loader.load("/p3", tileSprite, 0, 0); // special backdrop for last stage
		else loader.load("/p3", tileSprite, -((stage-1)<<5), 0);
				
		System.gc();
	}
	
	
	public final static void generateLevel()
	{
		// A boss round clears the map, and the boss is placed 64 pixels from the right edge.
		if (subStage == 4) // boss level
		{
			monsters.add(new Monster(screenWidth-64, (screenHeight>>1) - (40 + topOffset),
                                    (byte)(10 + stage), 0)); // add boss
			
			// blank map level
			
			for (int y = 9; --y >= 0; )
			{
				for (int x = 252; --x >= 0; )
				{
					map[x + (y<<8)] = 0;
				}
			}
		}
		else // regular level
		{
            // Only the first eight entries of flow are read, as the segment order for sub-stage 3.
            int[] flow = new int[]{2, 4, 1, 3, 7, 0, 5, 6, 8};
            
			// Each of the eight slots receives one 32-column segment, filling all 256 columns.
			// Sub-stage 1 uses segments in order, 2 in reverse, 3 in flow order, and skirmish at
			// random.
			for (int i = 0; i < 8; i++) // stitch up single sections from 8 pre-built level segments
			{
				if (skirmish)
                {
                    loadMap((((rnd.nextInt()<<1)>>>1) % 8), i); // load random level in skirmish mode
                }
				else
				{
                    switch (subStage) // continue game stages
                    {
                        case 1: loadMap(i, i);
                            break;
                        case 2: loadMap(7-i, i);
                            break;
                        case 3: loadMap(flow[i], i);
                            break;
                    }
                }
			}
		}
		
		backdropColumn = 0;
		backdropX = 0;
		aniFrame = 0;
		// The ship and the view both start columns tiles left of the map, so the level scrolls in
		// from the right.
		ship.spawn(0-columns, 4);
        mapX = 0 - columns;
	}
	
	// copies 32 columns of map segment 'stage' into slot 'x' of the level map
	public final static void loadMap(int stage, int x)
	{
        int index = 0; 
        int f = 0;
        int row = 0;
        
        // The map file is read as rows of 256 bytes. The segment occupies file columns n to n +
        // 31, and slot x occupies map columns first to first + 31.
        int n = stage << 5;
        
        int first = x << 5;
        int spot = first;
		
		try 
		{
            // Reads the file for the current stage, not for the segment parameter, which shares
            // the field's name.
            InputStream stream = new String().getClass().getResourceAsStream("/m" + GameCanvas.stage + "1.map");
			
			while ((index = stream.read()) >= 0) 
			{
				// Example: segment 2 into slot 5 copies file columns 64..95 of each row into map
				// columns 160..191.
				if (f >= n && f < n + 32)
                {
                    map[spot + (row << 8)] = (byte)index;
                    spot++;										
				
                    // Returns spot to the slot's first column after 32 bytes, ready for the next
                    // row.
                    if (spot == first + 32) spot = first;
                }
				
				// Each 256 bytes ends a file row, which moves writing to the next map row.
				if (++f == 256) { f = 0; row++; }
			}

			stream.close();
			
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}
    
    public final static void clearScreen()
	{
        setClip(0, 0, screenWidth, screenHeight);
        
        graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}
    
    public final static void loadScores()
	{
		// Record layout: five pairs of score (int) and name (UTF), then maxStage, maxSubStage,
		// lastStage, lastSubStage as ints, then highGraphics.
		HiScoreStore store = new HiScoreStore("BMetalHS"); // try loading hi-score file
		
        hiScores = new int[5];
        hiScoreNames = new String[5];
        hiScoreIndex = 0;
        
		try
		{
			if (store.exists())
			{
				for (int i = 0; i < 5; i++)
				{
					hiScores[i] = store.input.readInt();
					// Names are kept in lower case and shown in upper case.
					hiScoreNames[i] = store.input.readUTF().toLowerCase();
				}
                
				maxStage = store.input.readInt();
				maxSubStage = store.input.readInt();
				lastStage = store.input.readInt();
				lastSubStage = store.input.readInt();
				highGraphics = store.input.readBoolean();
			}
			else // register save data
			{
				for (int i = 0; i < 5; i++)
				{
					hiScores[i] = 1000;
					hiScoreNames[i] = "pix"; // default names
					store.output.writeInt(1000);
					store.output.writeUTF("pix");
				}
				
				store.output.writeInt(1); // the progress set below: stage 1.1 reached and last played, high graphics
				store.output.writeInt(1);
				store.output.writeInt(1);
				store.output.writeInt(1);
				store.output.writeBoolean(true);
				
				store.save();
                
				maxStage = 1;
				maxSubStage = 1;
				lastStage = 1;
				lastSubStage = 1;
				highGraphics = true;
			}
		}
		catch (IOException e) {}
	}
	
	public final static void saveScores()
	{
		// Progress changes only outside skirmish. maxStage rises when the current stage reaches
		// it, and maxSubStage only grows.
		if (stage >= maxStage && !skirmish) // level progress
		{
			maxStage = stage;
			if (subStage > maxSubStage) maxSubStage = subStage;
		}
		
		if (!skirmish)
		{
			lastStage = stage;
			lastSubStage = subStage;
		}
		
		HiScoreStore store = new HiScoreStore("BMetalHS");
		
		try
		{
			// Writes the full record in the order loadScores reads it.
			for (int i = 0; i < 5; i++)
			{
				store.output.writeInt(hiScores[i]);
				store.output.writeUTF(hiScoreNames[i]);
			}
			
			store.output.writeInt(maxStage);
			store.output.writeInt(maxSubStage);
			store.output.writeInt(lastStage);
			store.output.writeInt(lastSubStage);
			
			store.output.writeBoolean(highGraphics);
			
			store.save();
		}
		catch (IOException e) { System.out.println(e); }
	}
	
	public final static void drawHiScores()
	{
		drawText("HI-SCORES:", -1, 3); // draw hi-score list
		String s;
        int i = 5;
        
		// Rows are drawn from the bottom up, 8 pixels apart, starting at y 12.
		while (--i >= 0)
		{
			if (i == hiScoreIndex && timer >= 15) continue; // flash new entry
			
			s = Integer.toString(hiScores[i]);
			
			// Zero-pads to seven digits: 1000 becomes "0001000...PIX".
			while (s.length() < 7)
			{
				s="0" + s;
			}
			
			s += "..." + hiScoreNames[i];
			
			drawText(s.toUpperCase(), -1, 12 + (i<<3)); // draw hi-scores to screen
		}
	}
		
	public final static void checkHiScore() // compares player's score with saved scores
	{
		hiScoreIndex = 10; // i.e. disqualify
		boolean aboveScore = false;
		paused = false;
		
		// Runs from the bottom, and the last match wins. That is the highest rank the score
		// reaches, and ties go above. With 5000, 4000, 3000, 2000, 1000 and score 3500, the index
		// is 2.
		for (int i = 4; i>= 0; --i)
		{
			if (ship.score >= hiScores[i])
			{
				aboveScore = true;
				hiScoreIndex = i;
			}
		}
		
		if (aboveScore) // player is in top 5... get name
		{
			// Moves entries from the index to 3 down one place. The old fifth entry is dropped.
			for (int k = 4; --k>=hiScoreIndex; )
			{	
				hiScores[k+1] = hiScores[k];
				hiScoreNames[k+1] = hiScoreNames[k];
			}
			
			hiScores[hiScoreIndex] = ship.score; // displace old score to lower score in list
			hiScoreNames[hiScoreIndex] = "";
			// Puts the entry cursor on 'A', since 29 + 36 is 65.
			scrollY = 29;
			scoreText = new StringBuffer(Integer.toString(hiScores[hiScoreIndex]));
			state = HISCORE;
		}
		else
		{
			saveScores();
			startMenu();
		}
	}
    
    public final static void setClipRect(int px, int py, int w, int h)
    {
        // Clips vertically to the play area. With topOffset 16 and playHeight 144, a 16-pixel
        // sprite at y 150 is cut to 10 rows.
        int height = topOffset + playHeight;

        // Anything starting below the play area gets a 1x1 clip at the origin.
        if (py >= height) { graphics.setClip(0, 0, 1, 1); return; } 
        
        int y;
        if (py < topOffset) y = topOffset; else y = py;
        if (py+h > height) h = height - py;
               
        graphics.setClip(px, y, w, h);
    }
    
    public final static void setClip(int px, int py, int w, int h)
    {
        graphics.setClip(px, py, w, h);        
    }
    
    public final static void loadImages()
	{
		tiles = new Image[42];			
		// 42 blank 16x16 tiles and 24 sprites are created once. loadStageImages redraws them for
		// each stage.
		for (int i = 42; --i >= 0; ) tiles[i] = Image.createImage(16, 16);
		
		sprites = new Image[24];
		for (int j = 24; --j >= 0; ) sprites[j] = Image.createImage(16, 16);
		
		tileSprite = Image.createImage(32, 32);
		
		shipSprite = loader.load("/ship");
		bulletSprite = loader.load("/bs");
		explosion = loader.load("/fx");
		fontImage = loader.load("/ft");
		iconsImage = loader.load("/status");
		
        loader.load("/p3", tileSprite, 0, 0);

		scratchpad = Image.createImage(128, 80); // sprite scratchpad
		
		// Ten map rows of 256 columns.
		map = new int[256*10];
		
		// Width 128 gives 10 columns and a cloudWrap of 5, with one spare column for partial
		// tiles.
		columns = (screenWidth + 16 >> 4) + 1;
		cloudWrap = (screenWidth>>5) + 1;
		
		playHeight = screenHeight;
		topOffset = 0;
			
		// Height 208 gives topOffset 16, playHeight 144, rows capped at 9, and hudY 160 moved to
		// 176.
		if (screenHeight > 160) topOffset = 16;
		if (playHeight > 144) playHeight = 144;
		
        rows = (playHeight + 16 >> 4) + 1;
		hudY = topOffset + playHeight;
        
		if (hudY < screenHeight - 16) hudY+=16;
        
		// Height 128 gives hudY 128, which is pulled up to 123 so the 5-pixel icons fit on screen.
		if (hudY >= screenHeight) hudY-=5; // using 5 pixel high icons
				
		if (rows > 9) rows = 9;
	}
    
	public final static void startMenu()
	{
		System.gc();
		
		// Loads the title over scratchpad. That is why resuming a boss round reloads the boss
		// image.
		try { loader.load("/tit", scratchpad, 0, 0); } catch (Exception e) {}
		
		scrollY = 300;
		timer = 12;
		scroll = 0;
				
		// LOAD GAME or UNPAUSE is offered only when play has gone beyond stage 1.1 or a game is in
		// progress.
		if (lastStage > 1 || lastSubStage > 1 || paused) menuMin = 0;
        else menuMin = 1;
        menuSelection = menuMin;
		
		state = MENU;
		System.gc();		
	}
    
    protected final void setSoftKeys()
    {
        // Fixed key codes for the two soft keys, checked by keyPressed.
        softLeftKey = -6;
        softRightKey = -7;
    }
    
}
