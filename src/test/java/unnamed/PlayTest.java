/*
 * Plays the game through its menus on one shared start: new game, the pause menu, a hidden canvas,
 * the new-game prompt over a save, continue, and the save record. Every test begins on the main
 * menu and returns there through toMainMenu, because the next test's setup waits for screen 2. The
 * CS_GAME store carries over between tests, so tests that need none delete it first, and newGame
 * answers the prompt a save brings up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest
{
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

	private static void deleteSave()
	{
		try
		{
			// Deleting a store that does not exist throws, and that case is ignored.
			RecordStore.deleteRecordStore("CS_GAME");
		}
		catch (Exception ex)
		{
			// There was none.
		}
	}

	private static void screen(int id)
	{
		Phone.await("screen " + id, () -> ImageAssets.screenId == id);
	}

	/** 开始游戏, taking 是 when a save makes it ask. */
	static void newGame()
	{
		Phone.press(Phone.FIRE);
		if (ImageAssets.confirmingDialog)
		{
			Phone.press(Phone.UP);
			Phone.press(Phone.FIRE);
		}
		screen(3);
		screen(4);
		// Entering play clears the keys at the end of the frame.
		Phone.sleep(300);
	}

	/** The pause menu drops a key that lands while it clears the keys: press again. */
	private static void pressUntil(int key, BooleanSupplier done)
	{
		// At most five presses, then a wait that fails the test if the effect never shows.
		for (int i = 0; i < 5 && !done.getAsBoolean(); i++)
		{
			Phone.press(key);
		}
		Phone.await("the key's effect", done);
	}

	private static BooleanSupplier on(int id)
	{
		return () -> ImageAssets.screenId == id;
	}

	/** Pause menu, 返回主菜单, then yes on the 99 prompt. */
	static void toMainMenu()
	{
		pressUntil(Phone.RIGHT_SOFT, on(7));
		pressUntil(Phone.DOWN, () -> ImageAssets.menuSelection == 2);
		pressUntil(Phone.FIRE, on(99));
		pressUntil(Phone.FIRE, on(2));
	}

	@Test
	public void newGameLoadsMapZeroWithTheHeroInView()
	{
		deleteSave();
		newGame();
		assertEquals(0, ImageAssets.mapId);
		assertEquals(640, ImageAssets.mapRenderer.map.width);
		// The hero is the actor bound to record 0.
		assertSame(ImageAssets.player, ImageAssets.actors[ImageAssets.actorBinding[0]]);
		assertNotNull(ImageAssets.player.sprite);
		assertTrue("HP for the HUD bar", ImageAssets.player.attributes[2] > 0);
		// The hero's rect, copied into a fresh array, must overlap the camera's view.
		assertTrue(Painter.intersects(Camera.viewRect, ImageAssets.copyActorRect(0, new short[4])));
		toMainMenu();
	}

	@Test
	public void pauseMenuContinuesHelpsExitsAndReturnsReleasingTheMap()
	{
		newGame();
		// The path: continue back to play, open help from pause, take exit and its no back to
		// pause, then continue again before leaving for the menu.
		pressUntil(Phone.RIGHT_SOFT, on(7));
		pressUntil(Phone.FIRE, on(4));
		pressUntil(Phone.RIGHT_SOFT, on(7));
		pressUntil(Phone.DOWN, () -> ImageAssets.menuSelection == 1);
		pressUntil(Phone.FIRE, on(9));
		pressUntil(Phone.RIGHT_SOFT, on(7));
		pressUntil(Phone.UP, () -> ImageAssets.menuSelection == 3);
		pressUntil(Phone.FIRE, on(8));
		pressUntil(Phone.LEFT_SOFT, on(7));
		pressUntil(Phone.FIRE, on(4));
		toMainMenu();
		assertNull(Resources.actorData);
		assertNull(MapData.tileImages);
		assertNull(Resources.animations[0]);
	}

	@Test
	public void aHiddenCanvasShowsThePauseNoticeUntilTheRightSoftKey()
	{
		newGame();
		Phone.canvas().hideNotify();
		// While hidden the game stays paused and fire does not resume it; only the right soft key
		// does.
		Phone.press(Phone.FIRE);
		assertTrue(ImageAssets.paused);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(ImageAssets.paused);
		assertEquals(4, ImageAssets.screenId);
		toMainMenu();
	}

	@Test
	public void newGameOverASaveAsksYesStartsNoRebuildsTheMenu()
	{
		newGame();
		toMainMenu();
		Phone.press(Phone.FIRE);
		assertTrue(ImageAssets.confirmingDialog);
		// The prompt starts on 否, so fire declines and the menu stays.
		Phone.press(Phone.FIRE);
		assertFalse("否", ImageAssets.confirmingDialog);
		assertEquals(2, ImageAssets.screenId);
		// A nonzero map id shows that 是 starts from map 0 again.
		ImageAssets.mapId = 2;
		newGame();
		assertEquals("是", 0, ImageAssets.mapId);
		toMainMenu();
	}

	@Test
	public void continueResumesTheSavedMapOrSaysThereIsNoSave()
	{
		ImageAssets.mapId = 1;
		// Saving with map id 1 makes continue load map 1, which is 480 wide.
		SaveStore.save("CS_GAME", 1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(4);
		Phone.sleep(300);
		assertEquals(1, ImageAssets.mapId);
		assertEquals(480, ImageAssets.mapRenderer.map.width);
		toMainMenu();
		deleteSave();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// With no save, continue shows a message instead, and LEFT closes it.
		assertTrue(ImageAssets.showingMessage);
		Phone.press(Phone.LEFT);
		assertFalse(ImageAssets.showingMessage);
	}

	@Test
	public void eachWorldResetSavesTheMapAndSixScoresWhichLoadBack() throws Exception
	{
		deleteSave();
		ImageAssets.highScores[0] = 500;
		ImageAssets.highScoreNames[0] = "A";
		newGame();
		RecordStore rs = RecordStore.openRecordStore("CS_GAME", false);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		// Record 1 holds the map id as an int, then the first score as an int followed by its
		// name.
		assertEquals(0, dis.readInt());
		assertEquals(500, dis.readInt());
		assertEquals("A", dis.readUTF());
		ImageAssets.highScores[0] = 0;
		ImageAssets.mapId = 2;
		assertTrue(SaveStore.load("CS_GAME", 1));
		assertEquals(0, ImageAssets.mapId);
		assertEquals(500, ImageAssets.highScores[0]);
		rs = RecordStore.openRecordStore("CS_GAME", false);
		// Four bytes are too short for the record layout, so load must fail.
		rs.setRecord(1, new byte[] { 0, 0, 0, 1 }, 0, 4);
		rs.closeRecordStore();
		assertFalse("a short record", SaveStore.load("CS_GAME", 1));
		assertFalse("a store it has no layout for", SaveStore.save("CS_NONE", 1));
		// The save left this store behind, so it is removed before the next run.
		RecordStore.deleteRecordStore("CS_NONE");
		toMainMenu();
	}
}
