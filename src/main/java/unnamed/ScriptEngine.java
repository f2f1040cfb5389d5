package unnamed;

/**
 * 事件脚本
 */
public final class ScriptEngine
{
	public static boolean busy;

	public static int freezeTimer;

	public static int pauseTimer;

	public static Actor watchedActor;

	public static int[] variables = new int[0];

	public static byte[] variableTypes = new byte[0];

	public static int[] switches = new int[0];

	public static short[][] events;

	public static short[][] eventArgs;

	public static String[] dialogTexts;

	public static short[][] dialogSigns;

	public static String[] entries;

	public static final void init()
	{
	}

	public static final void loadMap(int id)
	{
	}

	public static final void update()
	{
	}

	public static final Actor findActor(int id)
	{
		return null;
	}

	public static final boolean tickFreeze()
	{
		return false;
	}

	public static final boolean tickPause()
	{
		return false;
	}

	public static final int selectedEntry()
	{
		return -1;
	}
}
