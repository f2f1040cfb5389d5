/*
 * Checks the game's data readers against its packed resources: the startup tables, a hand-built
 * record, each map's tiles, actors and scripts, per-map animation loading and release, and the
 * flyer file's sections. One game start fills the static tables for every test, and several tests
 * load maps themselves, so the map left loaded by one test is the one the next test may find.
 * Actor fields are read from one flat short array by record offset.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameDataTest
{
	@BeforeClass
	public static void startGame()
	{
		Phone.start();
	}

	@Test
	public void startUpReadsTablesSettingsAndAnimationCounts()
	{
		assertEquals(200, Resources.classIds[5]);
		assertArrayEquals(new String[] { "是", "否" }, Resources.choiceOptions[0]);
		assertEquals(1, Resources.choiceResults.length);
		assertArrayEquals(new short[] { 4, 1 }, Resources.textStyles[2]);
		assertEquals(5, Resources.portraitAnimation);
		assertNotNull(Record.table[2]);
		assertNull(Record.table[3]);
		assertEquals(7, Resources.animations.length);
		assertEquals(7, Resources.imageBanks.length);
	}

	@Test
	public void recordReadsOnlyTheBlocksFlaggedPresent() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeByte(9);
		out.writeByte(0);
		for (int i = 0; i < 4; i++)
		{
			out.writeUTF("s");
		}
		out.write(new byte[] { 1, 0, 1, 2, 3, 0, 0, 1, 0, 4, 0, 5, 0 });
		// This short is a marker: after load the very next short read must be it, so load has to
		// consume exactly this record's bytes and no more.
		out.writeShort(0x1234);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Record.load(in);
		assertNotNull(Record.table[9]);
		assertEquals(0x1234, in.readShort());
	}

	/**
	 * A record's fields start at actorOffsets[record] in actorData, so field(2, 4) is
	 * actorData[actorOffsets[2] + 4].
	 */
	private static short field(int record, int offset)
	{
		return Resources.actorData[Resources.actorOffsets[record] + offset];
	}

	/**
	 * Field 0 of a record indexes classIds, so a record counts when the class id it points to
	 * equals classId.
	 */
	private static int countClass(int classId)
	{
		int n = 0;
		for (int i = 0; i < Resources.actorCount; i++)
		{
			n += Resources.classIds[field(i, 0)] == classId ? 1 : 0;
		}
		return n;
	}

	@Test
	public void eachMapReadsItsTilesActorsAndScripts()
	{
		int[] widths = { 640, 480, 416 };
		for (int id = 0; id < 3; id++)
		{
			MapData.getInstance().load(id, "/bin/map.bin");
			Resources.getInstance().loadMap(id);
			assertEquals(widths[id], MapData.getInstance().width);
			assertEquals("hero first", 1, Resources.classIds[field(0, 0)]);
			assertEquals(Resources.actorCount, ImageAssets.actorBinding.length);
			for (int i = 0; i < Resources.actorCount; i++)
			{
				int animation = field(i, 4);
				// Field 4 must be negative or one of the animation ids loaded for that map.
				assertTrue("map " + id + " loads animation " + animation, animation < 0 || Arrays.stream(AnimationLoader.idsForMap(id)).anyMatch(a -> a == animation));
			}
		}
		// The loop ends on map 2, so these counts are map 2's; maps 1 and 0 are reloaded below for
		// theirs.
		assertEquals(1, countClass(200));
		assertEquals(1, field(1, 15));
		assertEquals(3, countClass(52) + countClass(201));
		Resources.getInstance().loadMap(1);
		assertEquals(2, countClass(4));
		assertEquals(2, field(4, 16));
		Resources.getInstance().loadMap(0);
		assertEquals(2, countClass(2));
		assertEquals(1, countClass(5));
		assertEquals(3, countClass(21) + countClass(22));
		assertEquals(16, Resources.scriptLengths[0]);
		assertArrayEquals(new short[] { 4 }, Resources.scriptActors[0]);
		MapData.getInstance().load(0, "/bin/map.bin");
		Camera.moveTo(2000, 0);
		// Moving past the edge clamps the view: map 0 is 640 wide and the view 208, so its left
		// edge is 640 - 208 = 432.
		assertArrayEquals(new short[] { 432, 0, 640, 208 }, Camera.viewRect);
	}

	@Test
	public void animationsLoadPerMapAndTheNextMapFreesOnlyWhatItLacks()
	{
		AnimationLoader.load("/bin/animation.bin", AnimationLoader.idsForMap(0), Resources.animations, Resources.imageBanks);
		AnimationLoader.preloadImages(Resources.imageBanks);
		assertNotNull(Resources.imageBanks[1].image);
		assertNull("the boss is map 2's", Resources.animations[4]);
		ImageAssets.mapId = 2;
		// With map 2 next, only what map 0 loaded and map 2 lacks is freed: animation 1 and its
		// image bank go, and animation 0 stays.
		AnimationLoader.release(AnimationLoader.idsToRelease(0), Resources.animations, Resources.imageBanks);
		assertNull(Resources.animations[1]);
		assertNull(Resources.imageBanks[1]);
		assertNotNull(Resources.animations[0]);
		Portrait hit = new Portrait(Resources.animations[6], 0, 0, 0);
		for (int i = 0; i < 3; i++)
		{
			hit.update();
		}
		assertFalse(hit.hasState(4));
		hit.update();
		assertTrue("two frames of two ticks", hit.hasState(4));
	}

	/**
	 * Calls a private static FlyerData reader by name, so each section is read from where the
	 * previous one stopped.
	 */
	private static Object read(String reader, DataInputStream in) throws Exception
	{
		Method m = FlyerData.class.getDeclaredMethod(reader, DataInputStream.class);
		m.setAccessible(true);
		return m.invoke(null, in);
	}

	/**
	 * Through load()'s readers in its order: the test JVM finds no resource through String's
	 * class, as load() looks, where the emulator's MIDlet loader does.
	 */
	@Test
	public void flyerDataReadsItsSectionsInOrderAndTurnsNegativeAngles() throws Exception
	{
		DataInputStream in = new DataInputStream(GameDataTest.class.getResourceAsStream("/bin/flyer.bin"));
		assertEquals(16, ((short[][][]) read("readTiles", in))[0][1][0]);
		short[][][] objects = (short[][][]) read("readObjects", in);
		// Both angles come out in the 0 to 359 range.
		assertEquals(270, objects[0][0][4]);
		assertEquals(45, objects[0][1][4]);
		read("readPaths", in);
		assertArrayEquals(new short[] { 1, -3, 5, 127 }, ((short[][]) read("readRawData", in))[0]);
		assertArrayEquals(new short[] { 0, 1, 100 }, ((short[][][]) read("readEvents", in))[0][0]);
		// -1 shows the sections use up the file exactly.
		assertEquals(-1, in.read());
	}
}
