package unnamed;

/**
 * 调试输出
 */
public final class Debug
{
	public static boolean enabled = false;

	public static boolean traceInput = false;

	public static int activeActors;

	/**
	 * Reports a broken expectation and lets the caller go on.
	 */
	public static final void check(boolean cond, String msg)
	{
		if (!cond)
		{
			log("CHECK FAILED: " + msg);
		}
	}

	public static final void log(String msg)
	{
		System.out.println(msg);
	}

	public static final void countActivation()
	{
		// It counts even when logging is off.
		activeActors++;
		if (enabled)
		{
			log(" ++ _active_actors_count " + activeActors);
		}
	}
}
