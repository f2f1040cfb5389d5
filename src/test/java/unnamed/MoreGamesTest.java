/*
 * Opens the more-games prompt from the third menu item and takes the left soft key, which must end
 * the MIDlet and make a platform request to the address the JAD gives.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import game.CMIDlet;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest
{
	@Test
	public void leftSoftKeyVisitsTheJadUrlAndEndsTheGame()
	{
		Vector messages = new Vector();
		// Emulator messages are collected so the request can be seen.
		Message.addListener((level, title, text, throwable) -> messages.addElement(title + " " + text));
		Phone.start();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the more-games prompt", () -> ImageAssets.screenId == 30);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
		Phone.await("the platform request", () -> !messages.isEmpty());
		assertTrue(messages.toString(), messages.elementAt(0).toString().endsWith("http://127.0.0.1/"));
	}
}
