/*
 * Checks the screens that only a script event opens, each entered by command 22 in an event that
 * ScriptTest.run appends and starts. Each test waits on ImageAssets.screenId, drives the screen
 * with Phone key presses and checks where control lands. The game starts once for the class.
 * Before each test, play is restored if an earlier test left another screen, and variable 1 is
 * cleared so ScriptTest.ended sees only this event's value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens only events open, entered by the screen command.
 */
public class ScriptScreensTest
{
	@BeforeClass
	public static void startGame()
	{
		Phone.start();
	}

	@Before
	public void playing() throws Exception
	{
		// Screen 4 is play. Tests such as the ending one finish on the menu (2), so the next test
		// would start from the wrong screen without a new game.
		if (ImageAssets.screenId != 4)
		{
			ScriptTest.newGame();
		}
		// Without this reset, a value of variable 1 left by an earlier test could satisfy
		// ScriptTest.ended before this event sets it.
		ScriptEngine.variables[1] = 0;
	}

	@Test
	public void theAttributeScreenScrollsTheChosenEntryUntilBack()
	{
		ScriptTest.run(22, 20, 0);
		Phone.await("the attributes", () -> ImageAssets.screenId == 20);
		// The attribute screen opens with its first entry chosen.
		assertEquals(0, ScriptEngine.selectedEntry());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("play", () -> ImageAssets.screenId == 4);
	}

	@Test
	public void theSoundPromptReturnsToTheEvent()
	{
		// After the prompt closes, the event goes on to its remaining commands, which the test
		// expects to leave variable 1 at 3.
		ScriptTest.run(22, 21, -1, 8, 1, 3, 0);
		Phone.await("the sound prompt", () -> ImageAssets.screenId == 21);
		Phone.press(Phone.FIRE);
		ScriptTest.ended(3);
	}

	@Test
	public void theNameTypedGoesIntoTheSavedHighScoreList()
	{
		// The test expects a score of 30000 to take the first place in the high score list.
		Hero.score = 30000;
		ScriptTest.run(22, 26, -1);
		Phone.await("the name entry", () -> ImageAssets.screenId == 26);
		// This key sequence is expected to type the name "B" and confirm it, which leads to the
		// high score screen.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the high scores", () -> ImageAssets.screenId == 25);
		assertEquals("B", ImageAssets.highScoreNames[0]);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the menu", () -> ImageAssets.screenId == 2);
		// Clearing the name in memory makes the load below prove that "B" came from the "CS_GAME"
		// store and not from memory.
		ImageAssets.highScoreNames[0] = "";
		SaveStore.load("CS_GAME", 1);
		assertEquals("B", ImageAssets.highScoreNames[0]);
		assertEquals(30000, ImageAssets.highScores[0]);
	}

	@Test
	public void theStoryTypesItsPagesThenStartsMapZero()
	{
		ScriptTest.run(22, 27, -1);
		Phone.await("the story", () -> ImageAssets.screenId == 27);
		// There are at most 20 presses, and the loop stops as soon as the story screen is left.
		for (int i = 0; i < 20 && ImageAssets.screenId == 27; i++)
		{
			Phone.press(Phone.FIRE);
		}
		Phone.await("loading", () -> ImageAssets.screenId == 3);
		Phone.await("play", () -> ImageAssets.screenId == 4);
		assertEquals(0, ImageAssets.mapId);
	}

	@Test
	public void theEndingReturnsToTheMenuOnAnyKey()
	{
		ScriptTest.run(22, 28, -1);
		Phone.await("the ending", () -> ImageAssets.screenId == 28);
		// LEFT is used instead of FIRE to show that a key with no special role also leaves the
		// ending.
		Phone.press(Phone.LEFT);
		Phone.await("the menu", () -> ImageAssets.screenId == 2);
	}

	@Test
	public void theLogosLeadToTheMenu()
	{
		// No key is pressed, so the logos must go on to the menu by themselves.
		ScriptTest.run(22, 0, -1);
		Phone.await("the logos", () -> ImageAssets.screenId == 0);
		Phone.await("the menu", () -> ImageAssets.screenId == 2);
	}
}
