package unnamed;

/**
 * 游戏数据表
 */
public final class Resources
{
	private static Resources instance;

	public static int actorCount;

	public static short[] actorData;

	public static int[] actorOffsets;

	public static short[] classIds;

	public static int flags;

	public static Animation[] animations = new Animation[0];

	public static int animationCount;

	public static ImageBank[] imageBanks = new ImageBank[0];

	public static short portraitAnimation;

	public static short[][] textStyles;

	public static String[] choiceTexts;

	public static short[][] choiceSigns;

	public static String[][] choiceOptions;

	public static int[] choiceResults;

	public static int scriptCount;

	public static int[] scriptLengths;

	public static int[] scriptActorCounts;

	public static short[][] scriptActors;

	public static short[][] scriptData;

	public static final Resources getInstance()
	{
		if (instance == null)
		{
			instance = new Resources();
		}
		return instance;
	}

	public final void loadCommon()
	{
	}

	public final void loadTables()
	{
	}

	public final void loadSettings()
	{
	}

	public final void loadMap(int id)
	{
	}
}
