package unnamed;

/**
 * 镜头
 * x, y is the top-left of the view on the map, in pixels; targetX, targetY the point it centres
 * on. The view stays inside the map, and viewRect follows every move.
 */
public final class Camera
{
	public static int x;

	public static int y;

	public static int targetX;

	public static int targetY;

	public static Actor target;

	/**
	 * A locked camera stays where it is.
	 */
	public static boolean locked;

	/**
	 * {left, top, right, bottom} of the view, in pixels.
	 */
	public static short[] viewRect = new short[4];

	/**
	 * Moves toward the target: a quarter of the way each frame when smooth, else at once.
	 */
	public static final void follow(boolean smooth)
	{
		if (locked)
		{
			return;
		}
		// A map smaller than the view clamps to 0 and pins the view to the top-left.
		int toX = clamp(targetX - ScreenSize.viewWidth / 2, MapData.getInstance().width - ScreenSize.viewWidth);
		int toY = clamp(targetY - ScreenSize.viewHeight / 2, MapData.getInstance().height - ScreenSize.viewHeight);
		if (smooth)
		{
			x = approach(x, toX);
			y = approach(y, toY);
		}
		else
		{
			x = toX;
			y = toY;
		}
		updateRect();
	}

	/**
	 * Centres the view on centerX, centerY at once.
	 */
	public static final void moveTo(int centerX, int centerY)
	{
		targetX = centerX;
		targetY = centerY;
		x = clamp(centerX - ScreenSize.viewWidth / 2, MapData.getInstance().width - ScreenSize.viewWidth);
		y = clamp(centerY - ScreenSize.viewHeight / 2, MapData.getInstance().height - ScreenSize.viewHeight);
		updateRect();
	}

	/**
	 * A quarter of the way from from to to, and the last few pixels at once.
	 */
	private static int approach(int from, int to)
	{
		// Division truncates toward zero, so within 3 px the step is 0 and the view snaps. From 0
		// to 100 it goes 25, 43, 57 and so on.
		int step = (to - from) / 4;
		return step != 0 ? from + step : to;
	}

	private static int clamp(int v, int max)
	{
		return Math.max(0, Math.min(v, max));
	}

	private static void updateRect()
	{
		viewRect[0] = (short) x;
		viewRect[1] = (short) y;
		viewRect[2] = (short) (x + ScreenSize.viewWidth);
		viewRect[3] = (short) (y + ScreenSize.viewHeight);
	}
}
