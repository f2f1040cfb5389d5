/*
 * Checks the key state machine directly: key codes become bit flags, a press shows for one update
 * and then becomes a hold, and a tap made and lifted between updates still registers. Each test
 * starts from cleared keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InputTest
{
	@Before
	public void noKeys()
	{
		Input.clear();
	}

	/** As ImageAssets.pressKey and releaseKey change the state. */
	private static void down(int flag)
	{
		Input.state |= flag;
		Input.setState(Input.state);
	}

	private static void up(int flag)
	{
		Input.state &= ~flag;
		Input.setState(Input.state);
	}

	@Test
	public void keyCodesMapToTheGameFlags()
	{
		int[] codes = { 1, 2, 3, 4, 5, 6, 7, '2', '8', '4', '6', '5', '0' };
		int[] flags = { 1, 2, 4, 8, 16384, 4096, 8192, 1, 2, 4, 8, 16384, 0 };
		for (int i = 0; i < codes.length; i++)
		{
			assertEquals("code " + codes[i], flags[i], Input.toFlag(codes[i]));
		}
	}

	@Test
	public void aPressCountsInTheNextFrameOnlyThenTheKeyIsHeld()
	{
		down(8);
		Input.update();
		// isPressed takes a mask: 10 holds flags 8 and 2, and the press of 8 alone matches.
		assertTrue(Input.isPressed(10));
		assertFalse(Input.isHeld(8));
		Input.update();
		assertFalse(Input.isPressed(8));
		assertTrue(Input.isHeld(8));
		up(8);
		assertFalse(Input.isHeld(8));
	}

	@Test
	public void aTapBetweenTwoFramesStillCounts()
	{
		down(4096);
		up(4096);
		Input.update();
		// 20480 is 16384 | 4096, so the tap of 4096 matches.
		assertTrue(Input.isPressed(20480));
		assertTrue(Input.anyKeyPressed());
	}

	@Test
	public void aFlagSetStraightIntoTheStateIsAPressUntilCleared()
	{
		Input.update();
		Input.state |= 0x4000;
		assertTrue(Input.isPressed(16384));
		Input.clear();
		assertFalse(Input.isPressed(16384));
		assertFalse(Input.anyKeyPressed());
	}
}
