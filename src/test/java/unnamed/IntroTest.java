/*
 * Boots the phone without waiting and follows the intro from splash state 0 into the logo
 * animation, state 2, and on to the main menu, screen 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest
{
	@Test
	public void splashThenLogoAnimationThenMainMenu()
	{
		Phone.boot();
		Phone.await("the intro", () -> ImageAssets.screenId == -2);
		assertEquals(0, SplashScreen.state);
		Phone.await("the logo animation", () -> SplashScreen.state == 2);
		assertTrue("the splash shows for 20 frames", SplashScreen.loopIndex >= 20);
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
	}
}
