package unnamed;

/**
 * 镜头
 */
public final class Camera
{
	public static int x;

	public static int y;

	public static int targetX;

	public static int targetY;

	public static Actor target;

	public static boolean locked;

	public static short[] viewRect = new short[4];

	public static final void follow(boolean on)
	{
	}

	public static final void moveTo(int centerX, int centerY)
	{
	}
}
