package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageAssets;

/**
 * The MIDlet the phone starts: shows the one game canvas.
 */
public class CMIDlet extends MIDlet
{
	/**
	 * Set on the first startApp. Later calls find it set and keep the canvas already shown.
	 */
	public static CMIDlet instance;

	protected void startApp()
	{
		// startApp runs again after a pause; the canvas is made only once.
		if (instance != null)
		{
			return;
		}
		instance = this;
		// The canvas is an ImageAssets.
		Display.getDisplay(this).setCurrent(new ImageAssets());
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
