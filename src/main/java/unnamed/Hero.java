package unnamed;

/**
 * 主角
 * Walks with the arrows, shoots with fire, throws a grenade with the 1 key (flag 16) and uses
 * the selected item with the 3 key (flag 32). Item 1 is a medical kit.
 */
public final class Hero extends Actor
{
	public static int score;

	public static int[] itemCounts = new int[8];

	public short[] altStats = new short[8];

	/**
	 * On each map: three grenades, and the map's shot record.
	 */
	public final void init()
	{
		// attributes[37] is the grenade count, set back to 3 on every map.
		attributes[37] = 3;
		for (int i = 0; i < Resources.actorCount; i++)
		{
			// The last class-6 record wins. With none, shotRecord keeps the previous map's value.
			if (Resources.classIds[ImageAssets.getActorType(i)] == 6)
			{
				shotRecord = i;
			}
		}
	}

	public final void placeAtStart()
	{
		setPosition(getProperty(8), getProperty(9));
		setFacing(getProperty(7));
		setAnimation(0, -1, true);
	}

	public final void setPosition(int x, int y)
	{
		place(x, y);
	}

	public final void setFacing(int f)
	{
		direction = f;
	}

	/**
	 * An event's facing (0 right, 1 left) as a direction.
	 */
	public final int facingFrom(int facing)
	{
		return facing == 1 ? 1 : 0;
	}

	/**
	 * Plays action a (0 stand, 1 walk); both loop, with no action to follow.
	 */
	public final void setAnimation(int a, int b, boolean loop)
	{
		setAction(a);
	}

	public final void stopAction()
	{
		speedX = 0;
		speedY = 0;
	}

	public final void addFlags(int f)
	{
		flags |= f;
	}

	private static boolean down(int mask)
	{
		return Input.isPressed(mask) || Input.isHeld(mask);
	}

	public final void think()
	{
		globalTimer++;
		if (timer > 0)
		{
			timer--;
		}
		// 768 is 3 px a frame. Left wins over right and up over down when both are down.
		speedX = down(4) ? -768 : down(8) ? 768 : 0;
		speedY = down(1) ? -768 : down(2) ? 768 : 0;
		if (speedX != 0)
		{
			// Moving only up or down keeps his facing.
			direction = speedX < 0 ? 1 : 0;
		}
		setAnimation(speedX != 0 || speedY != 0 ? 1 : 0, -1, true);
		if (Input.isPressed(16384))
		{
			shoot(0, 6 << 8);
		}
		if (Input.isPressed(16) && attributes[37] > 0)
		{
			attributes[37]--;
			shoot(1, 4 << 8);
		}
		// selectedItem 0 means none. Any item is used as a medical kit.
		if (Input.isPressed(32) && ImageAssets.selectedItem != 0)
		{
			useItem();
		}
	}

	/**
	 * A medical kit gives back half the HP; with the last one used nothing is selected.
	 */
	private void useItem()
	{
		// For example, with a maximum of 100, HP 30 becomes 80 and HP 70 becomes 100.
		attributes[1] = (short) Math.min(attributes[2], attributes[1] + attributes[2] / 2);
		if (--itemCounts[ImageAssets.selectedItem] == 0)
		{
			ImageAssets.selectedItem = 0;
			ImageAssets.selectedIcon = null;
		}
	}

	public final void updatePaused()
	{
		stopAction();
		setAnimation(0, -1, true);
	}

	/**
	 * After a hit he can't be hurt for a moment; dead, he is hurt no more.
	 */
	public final void hurt(int damage)
	{
		if (timer == 0 && attributes[1] > 0)
		{
			super.hurt(damage);
			// This overrides the 4 that super.hurt set, giving 12 frames of blinking in which he
			// can't be hurt.
			timer = 12;
		}
	}

	/**
	 * He dies into the death screen.
	 */
	public final void die()
	{
		ImageAssets.setScreen(23);
	}
}
