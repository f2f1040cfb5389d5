package unnamed;

import java.io.DataInputStream;

/**
 * 动画加载
 * animation.bin: short bankCount, short animationCount; short mapCount and per map a short n
 * and the n animation ids it needs; UTF[bankCount] bank names (/bin/sp/NAME.png); then per
 * animation a short bank, a short actionCount, and per action a short frameCount and 7 shorts a
 * frame (see Animation).
 */
public final class AnimationLoader
{
	private static final String PATH = "/bin/animation.bin";

	/**
	 * The animation ids of each map, read from the file's head on first use.
	 */
	private static int[][] mapIds;

	public static final int[] idsForMap(int mapId)
	{
		// Read once, then kept for every later call.
		if (mapIds == null)
		{
			try
			{
				DataInputStream dis = Resources.open(PATH);
				// One int skips both leading shorts, bankCount and animationCount.
				dis.readInt();
				mapIds = readMapIds(dis);
				dis.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// mapId must be below the file's map count.
		return mapIds[mapId];
	}

	/**
	 * The ids of map mapId that the current map (ImageAssets.mapId) does not need.
	 */
	public static final int[] idsToRelease(int mapId)
	{
		int[] old = idsForMap(mapId);
		int[] keep = idsForMap(ImageAssets.mapId);
		int[] ids = new int[old.length];
		int n = 0;
		for (int i = 0; i < old.length; i++)
		{
			boolean kept = false;
			for (int j = 0; j < keep.length; j++)
			{
				// An id listed twice in old comes out twice. release skips the second one because
				// the entry is already null by then.
				kept |= keep[j] == old[i];
			}
			if (!kept)
			{
				ids[n++] = old[i];
			}
		}
		int[] result = new int[n];
		System.arraycopy(ids, 0, result, 0, n);
		return result;
	}

	private static int[][] readMapIds(DataInputStream dis) throws Exception
	{
		int[][] ids = new int[dis.readShort()][];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = new int[dis.readShort()];
			for (int j = 0; j < ids[i].length; j++)
			{
				ids[i][j] = dis.readShort();
			}
		}
		return ids;
	}

	/**
	 * Reads the listed animations that are not loaded yet, and makes the image banks they use;
	 * the images themselves load in preloadImages.
	 */
	public static final void load(String path, int[] ids, Animation[] animations, ImageBank[] imageBanks)
	{
		try
		{
			DataInputStream dis = Resources.open(path);
			dis.readShort();
			int count = dis.readShort();
			// The map table is read here only to step past it.
			readMapIds(dis);
			// The name count comes from the caller's array, not the skipped bankCount. imageBanks
			// must be as long as the file's bank list.
			String[] names = new String[imageBanks.length];
			for (int i = 0; i < names.length; i++)
			{
				names[i] = dis.readUTF();
			}
			for (int i = 0; i < count; i++)
			{
				int bank = dis.readShort();
				// Every animation is parsed, even unwanted ones, because its length is known only
				// by reading it.
				short[][][] actions = new short[dis.readShort()][][];
				for (int j = 0; j < actions.length; j++)
				{
					actions[j] = new short[dis.readShort()][7];
					for (int k = 0; k < actions[j].length; k++)
					{
						for (int m = 0; m < 7; m++)
						{
							actions[j][k][m] = dis.readShort();
						}
					}
				}
				// An animation already loaded is kept, and the data just read for it is thrown
				// away.
				if (animations[i] == null && contains(ids, i))
				{
					animations[i] = new Animation(bank, actions);
					if (imageBanks[bank] == null)
					{
						imageBanks[bank] = new ImageBank(names[bank]);
					}
				}
			}
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static boolean contains(int[] ids, int id)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == id)
			{
				return true;
			}
		}
		return false;
	}

	public static final void preloadImages(ImageBank[] imageBanks)
	{
		for (int i = 0; i < imageBanks.length; i++)
		{
			if (imageBanks[i] != null && imageBanks[i].image == null)
			{
				imageBanks[i].image = Painter.loadImage("sp/" + imageBanks[i].name);
			}
		}
	}

	/**
	 * Frees the listed animations, then every image bank no loaded animation still uses.
	 */
	public static final void release(int[] ids, Animation[] animations, ImageBank[] imageBanks)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (animations[ids[i]] != null)
			{
				animations[ids[i]].release();
				animations[ids[i]] = null;
			}
		}
		// A bank is freed only when no loaded animation uses it, so a bank a kept animation shares
		// stays.
		for (int i = 0; i < imageBanks.length; i++)
		{
			boolean used = false;
			for (int j = 0; j < animations.length; j++)
			{
				used |= animations[j] != null && animations[j].bank == i;
			}
			if (!used && imageBanks[i] != null)
			{
				imageBanks[i].release();
				imageBanks[i] = null;
			}
		}
	}
}
