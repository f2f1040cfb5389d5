/*
 * Reaches play by pressing FIRE from the start. It then stores an empty state for every actor with
 * a negative binding, plus one later state of kind 1 keyed 3 << 12 | 2. Finally it restores the
 * map's states through the private restoreActorStates and checks that this later state still set
 * the tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StateRestoreTest
{
	@Test
	public void statesAfterAnUnboundActorAreStillRestored() throws Exception
	{
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.await("play", () -> ImageAssets.screenId == 4);
		int map = ImageAssets.mapId;
		// Actors out of view are not bound; their states come before and after the tile's.
		int unbound = 0;
		for (int id = 0; id < ImageAssets.actorBinding.length; id++)
		{
			if (ImageAssets.actorBinding[id] < 0)
			{
				ImageAssets.storeActorState(0, map, id, new short[16]);
				unbound++;
			}
		}
		// With no unbound actor, the test would not cover states that follow unbound ones.
		assertEquals(true, unbound > 0);
		// The key is 3 << 12 | 2 = 12290, and the test expects it to set the tile at row 2, column
		// 3 of layer 0 to 7.
		ImageAssets.storeActorState(1, map, 3 << 12 | 2, new short[] { 0, 7 });
		ScreenRulesTest.call(ImageAssets.class, "restoreActorStates", new Class[] { int.class }, map);
		MapData data = ImageAssets.mapRenderer.map;
		assertEquals(7, data.layers[0][2 * data.cols + 3]);
	}
}
