/*
 * Tests the event script commands by building an event from plain numbers, appending it to
 * ScriptEngine.events and starting it on map 0, then watching state in ImageAssets, ScriptEngine
 * and ScreenEffects. Class setup starts the game and calls the private switchMap through
 * ScreenRulesTest.call. Each test first waits for play and clears variable 1. Many events end by
 * setting variable 1, and ended waits for that value back in play. run, ended, opened and newGame
 * are also used by ScriptScreensTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each command of the event scripts, run by the real MIDlet on map 0, and the interpreter's
 * rules. Variable 1 is a global variable, 0 one cleared on each map load.
 */
public class ScriptTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.start();
		newGame();
	}

	/**
	 * Game mode 0 with map 0 gives the play state every test expects. ScriptScreensTest calls this
	 * whenever a test has left play.
	 */
	static void newGame() throws Exception
	{
		ImageAssets.gameMode = 0;
		ScreenRulesTest.call(ImageAssets.class, "switchMap", new Class[] { int.class }, 0);
		Phone.await("play", () -> ImageAssets.screenId == 4);
	}

	@Before
	public void playing()
	{
		// A previous test may still be loading or finishing an event, so this waits until play is
		// back first.
		Phone.await("play", () -> ImageAssets.screenId == 4);
		ScriptEngine.variables[1] = 0;
	}

	/**
	 * Adds an event of these commands to the map's events and starts it.
	 */
	static void run(int... commands)
	{
		// The existing events keep their indices, and the new one takes the last index, which is
		// the one passed to start.
		short[][] events = new short[ScriptEngine.events.length + 1][];
		System.arraycopy(ScriptEngine.events, 0, events, 0, events.length - 1);
		events[events.length - 1] = new short[commands.length];
		for (int i = 0; i < commands.length; i++)
		{
			// Each value is narrowed to short. Every value the tests pass, such as 400 or 30000,
			// fits without wrapping.
			events[events.length - 1][i] = (short) commands[i];
		}
		ScriptEngine.events = events;
		ScriptEngine.start(events.length - 1);
	}

	static void ended(int variable1)
	{
		// The screen check matters because an event can set variable 1 while its own screen is
		// still showing.
		Phone.await("the event's end", () -> ScriptEngine.variables[1] == variable1 && ImageAssets.screenId == 4);
	}

	/**
	 * Waits for the screen's windows to open: keys count only then.
	 */
	static void opened(int screen)
	{
		// Requiring windowsDone to be false first stops a previous screen's finished windows from
		// ending the second wait at once.
		Phone.await("screen " + screen, () -> ImageAssets.screenId == screen && !ScreenEffects.windowsDone);
		Phone.await("its windows", () -> ScreenEffects.windowsDone);
	}

	@Test
	public void aDialogShowsItsTextAndPortraitAndPagesOnFire()
	{
		// The test expects this event to open dialog screen 15 showing dialogTexts[1] with a
		// portrait bubble.
		run(1, 0, 4, 0, 0, 1, 0);
		opened(15);
		assertEquals(ScriptEngine.dialogTexts[1], ImageAssets.dialogText);
		assertNotNull(ImageAssets.dialogBubble);
		Phone.press(Phone.FIRE);
		// The first FIRE only turns the page, so the dialog stays on screen 15.
		assertEquals("the next page", 15, ImageAssets.screenId);
		for (int i = 0; i < 4 && ImageAssets.screenId == 15; i++)
		{
			Phone.press(Phone.FIRE);
		}
		Phone.await("play", () -> ImageAssets.screenId == 4);
	}

	@Test
	public void aRightHandDialogWithNoPortraitDraws() throws Exception
	{
		// This differs from the event above only in its fourth and fifth values, and the test
		// expects no portrait bubble.
		run(1, 0, 4, 1, -1, 1, 0);
		opened(15);
		assertNull(ImageAssets.dialogBubble);
		// The private drawDialog is drawn onto a 208 by 208 off-screen image, so a failure to draw
		// without a bubble would throw here.
		ScreenRulesTest.call(ImageAssets.class, "drawDialog", new Class[] { Graphics.class }, Image.createImage(208, 208).getGraphics());
		ActorTest.playOn();
	}

	@Test
	public void aChoiceBranchesOnTheOptionPicked()
	{
		// The test expects option 0 to end with variable 1 at 1 and option 1 with it at 2, with
		// the picked index kept in choiceResults[0].
		int[] code = { 2, 0, 3, 0, 1, 10, 8, 1, 1, 0, 8, 1, 2, 0 };
		for (int option = 0; option < 2; option++)
		{
			run(code);
			opened(18);
			if (option == 1)
			{
				// DOWN moves the choice to the second option before FIRE picks it.
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.FIRE);
			ended(option + 1);
			assertEquals(option, Resources.choiceResults[0]);
		}
	}

	@Test
	public void switchesAndVariablesAreSetTestedAndJumpedOn()
	{
		// The test expects this chain of sets, tests and jumps to leave variable 1 at 6 and switch
		// 0 at 1.
		run(10, 0, 1, 11, 0, 10, 8, 1, 9, 0, 8, 0, 5, 9, 0, 5, 21, 8, 1, 8, 0, 12, 26, 8, 1, 7, 8, 1, 6, 0);
		ended(6);
		assertEquals(1, ScriptEngine.switches[0]);
	}

	@Test
	public void anUnknownCommandEndsTheEvent()
	{
		// 99 is no command, so the event stops before the later 8 command. The 300 ms sleep gives
		// that command time to change variable 1 if it did run.
		run(99, 8, 1, 9, 0);
		Phone.await("play", () -> ImageAssets.screenId == 4);
		Phone.sleep(300);
		assertEquals(0, ScriptEngine.variables[1]);
	}

	@Test
	public void aPanMovesTheCameraThenTheEventGoesOn()
	{
		run(4, 400, 248, 8, 1, 3, 0);
		Phone.await("the pan", () -> ImageAssets.screenId == 17);
		Phone.await("the event", () -> ScriptEngine.variables[1] == 3);
		// Once the event resumes, the camera x is expected past 150.
		assertTrue("x " + Camera.x, Camera.x > 150);
		ended(3);
	}

	@Test
	public void aCutsceneRunsInItsOwnScreenWithTheLetterbox()
	{
		run(5, 0, 4, 0, 8, 1, 4, 0);
		// A scriptStep of 0 or more shows that the cutscene's script has begun.
		Phone.await("the cutscene", () -> ImageAssets.screenId == 19 && ImageAssets.scriptStep >= 0);
		assertEquals(1, ScreenEffects.getSlots()[8]);
		ended(4);
		// A scriptIndex of -1 means no cutscene script is active any more.
		assertEquals(-1, ImageAssets.scriptIndex);
	}

	@Test
	public void aCutsceneInPlayIsSkippedWithTheLeftSoftKey()
	{
		// Script 0 is made 30000 long so the cutscene cannot finish before the skip key. Its
		// length is put back at the end.
		int length = Resources.scriptLengths[0];
		Resources.scriptLengths[0] = 30000;
		run(5, 0, 4, 1);
		Phone.await("the cutscene in play", () -> ImageAssets.screenId == 4 && ImageAssets.scriptStep >= 0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the skip", () -> ImageAssets.scriptIndex == -1);
		Resources.scriptLengths[0] = length;
	}

	@Test
	public void aMapChangeLoadsTheMapAndClearsItsLocalVariables()
	{
		// Both variables are set so the test can show that the map load clears variable 0 and
		// keeps variable 1.
		ScriptEngine.variables[0] = 7;
		ScriptEngine.variables[1] = 7;
		run(6, 0, 100, 248, 0, 0);
		Phone.await("loading", () -> ImageAssets.screenId == 3);
		Phone.await("play", () -> ImageAssets.screenId == 4);
		assertEquals(0, ScriptEngine.variables[0]);
		assertEquals(7, ScriptEngine.variables[1]);
	}

	@Test
	public void aTileChangeIsKeptWhenTheMapIsEnteredAgain()
	{
		run(7, 0, 3, 2, 3, 6, 0, 100, 248, 0, 0);
		Phone.await("loading", () -> ImageAssets.screenId == 3);
		Phone.await("play", () -> ImageAssets.screenId == 4);
		MapData map = MapData.getInstance();
		// Layer 0 is stored row by row, so row 2, column 3 is at 2 * cols + 3.
		assertEquals(3, map.layers[0][2 * map.cols + 3]);
	}

	@Test
	public void aFreezeWaitsInPlayThenTheEventGoesOn()
	{
		run(13, 10, 8, 1, 5, 0);
		Phone.await("the freeze", () -> ImageAssets.screenId == 4 && ScriptEngine.freezeTimer > 0);
		ended(5);
		assertEquals(0, ScriptEngine.freezeTimer);
	}

	@Test
	public void aPauseWaitsInPlayThenTheEventGoesOn()
	{
		run(14, 10, 8, 1, 5, 0);
		Phone.await("the pause", () -> ImageAssets.screenId == 4 && ScriptEngine.pauseTimer > 0);
		ended(5);
		assertEquals(0, ScriptEngine.pauseTimer);
	}

	@Test
	public void sceneBarsCloseOpenGrowAndShrink()
	{
		// Types and the transitionState each should reach are paired by index: type 2 ends at 6, 1
		// at 3, 4 at 0, and 5 at 3.
		int[] types = { 2, 1, 4, 5 };
		int[] ends = { 6, 3, 0, 3 };
		for (int i = 0; i < 4; i++)
		{
			int end = ends[i];
			run(15, types[i], 0);
			Phone.await("scene " + types[i], () -> ScreenEffects.transitionState == end);
		}
	}

	@Test
	public void aShakeSwingsTheView()
	{
		run(16, 3, 700, 0);
		// The shake amount is expected to equal the event's first argument, 3.
		Phone.await("the shake", () -> ScreenEffects.shakeAmount == 3);
		Phone.await("the shake's end", () -> ScreenEffects.shakeTimer == 0);
	}

	@Test
	public void snowFadeWipeAndBarTurnTheirEffectOnAndOff()
	{
		// Each effect's slot index is in slots. The third "off" event runs only an 8 command, so
		// slot 2 is expected to clear by itself.
		int[][] on = { { 17, 1, 0 }, { 18, 1, 64, 0 }, { 19, 1, 16, 0 }, { 21, 50, 100, 6, 0 } };
		int[][] off = { { 17, 0, 0 }, { 18, 0, 64, 0 }, { 8, 1, 0, 0 }, { 21, 0, 0, 0, 0 } };
		int[] slots = { 5, 10, 2, 14 };
		for (int i = 0; i < 4; i++)
		{
			int slot = slots[i];
			run(on[i]);
			Phone.await("slot " + slot, () -> ScreenEffects.getSlots()[slot] == 1);
			run(off[i]);
			Phone.await("slot " + slot + " off", () -> ScreenEffects.getSlots()[slot] == 0);
		}
	}

	@Test
	public void aLineHoldsTheEventWhileItShows()
	{
		run(20, 1, 0, 0, 200, 200, 8, 8, 1, 6, 0);
		// busy stays true while the line shows, which holds back the event's later commands.
		Phone.await("the line", () -> ScriptEngine.busy);
		ended(6);
	}
}
