package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
   Stand-in for Nokia's UI API FullCanvas, which no package registry serves: a Canvas that
   takes the whole screen. It holds only what the game uses.<br>
  */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode( true );
	}
}
