package unnamed;

/**
 * 动画加载
 */
public final class AnimationLoader
{
	public static final int[] idsForMap(int mapId)
	{
		return new int[0];
	}

	public static final int[] idsToRelease(int mapId)
	{
		return new int[0];
	}

	public static final void load(String path, int[] ids, Animation[] animations, ImageBank[] imageBanks)
	{
	}

	public static final void preloadImages(ImageBank[] imageBanks)
	{
	}

	public static final void release(int[] ids, Animation[] animations, ImageBank[] imageBanks)
	{
	}
}
