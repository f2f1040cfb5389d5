/*
 * Drives the running game from outside, pressing and releasing keys on the phone's canvas and then
 * reading the game's static state (ImageAssets, Hero, ScriptEngine, ScreenEffects) to check what
 * happened. The phone starts once for the whole class, so every test begins by waiting for the
 * main menu, and leave brings it back there afterwards. Most tests open with PlayTest.newGame and
 * then move the hero with walkTo. Tests that trigger events use takeLine or playOn to answer the
 * dialog, choice and prompt screens until play resumes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero, foes, items and exits on the maps, played through the canvas's keys.
 */
public class ActorTest
{
	/**
	 * Key codes are the characters of the phone keys, passed to Phone.press.
	 */
	static final int GRENADE = '1';

	static final int ITEM = '3';

	/**
	 * Runs once, so game state carries over from one test to the next.
	 */
	@BeforeClass
	public static void startGame()
	{
		Phone.start();
	}

	@Before
	public void atMainMenu()
	{
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
	}

	/**
	 * Back to the main menu, from play by its keys, from elsewhere (a test that failed) at once.
	 */
	@After
	public void leave()
	{
		if (ImageAssets.screenId == 4)
		{
			PlayTest.toMainMenu();
		}
		else if (ImageAssets.screenId != 2)
		{
			// A failed test can leave any screen open, so its map is released and the menu is set
			// directly rather than reached by keys.
			ImageAssets.releaseMapResources(true);
			ImageAssets.setScreen(2);
		}
	}

	static void screen(int id)
	{
		Phone.await("screen " + id, () -> ImageAssets.screenId == id);
	}

	static void hold(int key, long ms)
	{
		Phone.canvas().keyPressed(key);
		Phone.sleep(ms);
		Phone.canvas().keyReleased(key);
		// The pause after release gives the game time to see the key go up before the next press.
		Phone.sleep(20);
	}

	static int x()
	{
		// Positions carry 8 fraction bits; shifting by 8 gives whole pixels.
		return ImageAssets.player.posX >> 8;
	}

	static int y()
	{
		return ImageAssets.player.posY >> 8;
	}

	/**
	 * Steps the hero toward x, y with short presses of the arrows, while play goes on.
	 */
	static void walkTo(int x, int y)
	{
		long end = System.currentTimeMillis() + 30000;
		// Ends when the hero is within 4 pixels on both axes, when play gives way to another
		// screen (an event or a map change), or after 30 seconds.
		while (ImageAssets.screenId == 4 && System.currentTimeMillis() < end && (Math.abs(x - x()) > 4 || Math.abs(y - y()) > 4))
		{
			// Closes the x gap first, then the y gap. For example, from x 24 toward x 300 this
			// presses RIGHT until the hero is within 4 pixels.
			hold(Math.abs(x - x()) > 4 ? x > x() ? Phone.RIGHT : Phone.LEFT : y > y() ? Phone.DOWN : Phone.UP, 60);
		}
	}

	/**
	 * Takes an event's line, prompt or choice with fire, when one is on show.
	 */
	static void takeLine()
	{
		// Screens 15 and 18 are the ones the event commands for a dialog line and a choice open.
		if (ImageAssets.screenId == 15 || ImageAssets.screenId == 18 || ImageAssets.screenId == 21)
		{
			Phone.press(Phone.FIRE);
		}
	}

	/**
	 * Takes an event's lines, prompts and choices with fire until play stays on for half a
	 * second.
	 */
	static void playOn()
	{
		for (int calm = 0; calm < 25; Phone.sleep(20))
		{
			// The count resets whenever play is off or a pause or freeze is still running. 25 calm
			// checks 20 ms apart make about half a second.
			calm = ImageAssets.screenId == 4 && ScriptEngine.pauseTimer <= 0 && ScriptEngine.freezeTimer <= 0 ? calm + 1 : 0;
			takeLine();
		}
	}

	@Test
	public void theHeroWalksAndTheViewSpawnsAndReleasesRecords()
	{
		PlayTest.newGame();
		// Raising both attributes[1] and attributes[2] keeps the health warning and death away
		// during the walk.
		ImageAssets.player.attributes[1] = ImageAssets.player.attributes[2] = 30000;
		// An actorBinding of -1 means the record has no live actor.
		assertTrue("the person is in view", ImageAssets.actorBinding[4] >= 0);
		assertEquals(-1, ImageAssets.actorBinding[1]);
		Phone.canvas().keyPressed(Phone.LEFT);
		Phone.sleep(2500);
		assertEquals("facing left", 1, ImageAssets.player.direction);
		assertEquals("walking", 1, ImageAssets.player.action);
		Phone.canvas().keyReleased(Phone.LEFT);
		assertEquals("the wall stops him", 24, x());
		Phone.sleep(200);
		assertEquals("standing", 0, ImageAssets.player.action);
		walkTo(300, 248);
		assertEquals(0, ImageAssets.player.direction);
		assertTrue("the camera follows", Camera.x > 150);
		assertEquals("the person is out of view", -1, ImageAssets.actorBinding[4]);
		assertTrue("a soldier came into view", ImageAssets.actorBinding[1] >= 0 || ImageAssets.actorBinding[2] >= 0);
		walkTo(100, 248);
		assertTrue(ImageAssets.actorBinding[4] >= 0);
	}

	@Test
	public void shotsKillEnemiesForScoreAndTheTally()
	{
		PlayTest.newGame();
		ImageAssets.player.attributes[1] = ImageAssets.player.attributes[2] = 30000;
		int score = Hero.score;
		// Up to 60 rounds, until the score has risen by 200. The first 20 rounds walk to x 200,
		// the rest to x 350.
		for (int i = 0; Hero.score < score + 200 && i < 60; i++)
		{
			walkTo(i < 20 ? 200 : 350, 248);
			Actor foe = null;
			for (int a = ImageAssets.activeHead; a >= 0; a = ImageAssets.actorNext[a])
			{
				// Keeps the last enemy in the active list that has flag 8.
				foe = ImageAssets.actors[a] instanceof Enemy && ImageAssets.actors[a].hasFlags(8) ? ImageAssets.actors[a] : foe;
			}
			if (foe != null)
			{
				// A 20 ms press turns the hero toward the foe so the shot goes its way.
				hold(foe.posX < ImageAssets.player.posX ? Phone.LEFT : Phone.RIGHT, 20);
			}
			Phone.press(Phone.FIRE);
		}
		assertEquals(score + 200, Hero.score);
		assertEquals(2, ImageAssets.maxCombo);
	}

	@Test
	public void damageShowsTheWarningThenDeathAndTheSaveContinues()
	{
		PlayTest.newGame();
		walkTo(220, 248);
		// Waits until health is above zero but below a third of its maximum, with play still
		// running.
		Phone.await("the warning in play", () -> ImageAssets.screenId == 4 && ImageAssets.player.attributes[1] > 0 && ImageAssets.player.attributes[1] < ImageAssets.player.attributes[2] / 3);
		screen(23);
		// Waits for the countdown to reach zero so the prompt accepts the soft key.
		Phone.await("the prompt", () -> ImageAssets.countdown == 0);
		Phone.press(Phone.LEFT_SOFT);
		screen(4);
		assertEquals(100, ImageAssets.player.attributes[1]);
		assertEquals(0, ImageAssets.mapId);
		assertEquals(100, x());
	}

	@Test
	public void aGrenadeCountsDownShakesAndBursts()
	{
		PlayTest.newGame();
		// attributes[37] holds the grenade count, and one press uses one.
		assertEquals(3, ImageAssets.player.attributes[37]);
		Phone.press(GRENADE);
		assertEquals(2, ImageAssets.player.attributes[37]);
		Phone.await("the shake", () -> ScreenEffects.shakeTimer > 0);
		boolean burst = false;
		for (int i = 0; i < EffectLayer.effects.length; i++)
		{
			// Any effect slot whose second short is 1 counts as the burst.
			burst |= EffectLayer.effects[i] != null && EffectLayer.effects[i][1] == 1;
		}
		assertTrue(burst);
	}

	@Test
	public void anItemIsPickedUpAndUsed()
	{
		PlayTest.newGame();
		int count = Hero.itemCounts[1];
		walkTo(250, 400);
		Phone.await("the pick-up", () -> ImageAssets.selectedItem == 1);
		assertEquals(count + 1, Hero.itemCounts[1]);
		assertNotNull(ImageAssets.selectedIcon);
		// Lowers health so the item's effect can be seen to raise it.
		ImageAssets.player.attributes[1] = 20;
		Phone.press(ITEM);
		assertTrue(ImageAssets.player.attributes[1] > 50);
		assertEquals(count, Hero.itemCounts[1]);
		assertEquals(0, ImageAssets.selectedItem);
	}

	@Test
	public void thePersonFacedStartsItsEventOnFire()
	{
		PlayTest.newGame();
		walkTo(120, 300);
		Phone.press(Phone.FIRE);
		screen(15);
		// The line comes from the person, actor record 4.
		assertEquals(4, ImageAssets.dialogActorId);
		playOn();
		assertEquals("the person showed the way", 1, ScriptEngine.switches[0]);
	}

	/**
	 * Fire beside the person during its event's camera pan starts nothing: the pan and the rest
	 * of the event run, and the exit's switch is set.
	 */
	@Test
	public void fireDuringTheEventsPanLeavesTheEventToRun()
	{
		PlayTest.newGame();
		walkTo(120, 300);
		Phone.press(Phone.FIRE);
		for (long end = System.currentTimeMillis() + 30000; ImageAssets.screenId != 17 && System.currentTimeMillis() < end; Phone.sleep(20))
		{
			takeLine();
		}
		screen(17);
		// Npc.think only starts an event in plain play, so this press during the pan must not open
		// a new one.
		Phone.press(Phone.FIRE);
		// Waiting for either screen lets the assertion show which one came up.
		Phone.await("play or a line", () -> ImageAssets.screenId == 4 || ImageAssets.screenId == 15);
		assertEquals("the event ran on to its end", 4, ImageAssets.screenId);
		assertEquals(1, ScriptEngine.switches[0]);
		assertEquals(0, ScriptEngine.pauseTimer);
	}

	/**
	 * The item (saved, flag 0x10) stays taken across the trip; the exit event is the person's to
	 * open (switch 0).
	 */
	@Test
	public void theExitLeadsToTheNextMapAndBackToWhatWasLeft()
	{
		PlayTest.newGame();
		ImageAssets.player.attributes[1] = ImageAssets.player.attributes[2] = 30000;
		walkTo(250, 400);
		Phone.await("the pick-up", () -> ImageAssets.selectedItem == 1);
		int count = Hero.itemCounts[1];
		// Sets the person's switch directly, instead of running its event, so the exit will open.
		ScriptEngine.switches[0] = 1;
		walkTo(616, 248);
		Phone.await("map 1", () -> ImageAssets.mapId == 1 && ImageAssets.screenId > 3);
		assertEquals(40, x());
		// Takes the lines of the event that runs when the hero arrives on map 1.
		playOn();
		walkTo(24, 248);
		Phone.await("map 0", () -> ImageAssets.mapId == 0 && ImageAssets.screenId == 4);
		assertEquals(600, x());
		Actor item = ImageAssets.actors[ImageAssets.actorBinding[5]];
		assertFalse("still taken", item.hasFlags(8));
		assertEquals(count, Hero.itemCounts[1]);
	}
}
