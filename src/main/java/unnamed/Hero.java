package unnamed;

/**
 * 主角
 */
public final class Hero extends Actor
{
	public static int score;

	public static int[] itemCounts = new int[8];

	public short[] altStats = new short[8];

	public final void init()
	{
	}

	public final void placeAtStart()
	{
	}

	public final void setPosition(int x, int y)
	{
	}

	public final void setFacing(int f)
	{
	}

	public final int facingFrom(int z)
	{
		return z;
	}

	public final void setAnimation(int a, int b, boolean loop)
	{
	}

	public final void stopAction()
	{
	}

	public final void addFlags(int f)
	{
	}
}
