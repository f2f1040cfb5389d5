/*
 * Follows the exit item: on its prompt the right soft key opens the more-games page, and a second
 * right soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import game.CMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitAsksThenShowsMoreGamesThenEndsTheGame()
	{
		Phone.start();
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.await("the quit prompt", () -> ImageAssets.screenId == 8);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("yes shows the more-games page", SplashScreen.inMoreGame);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
	}
}
