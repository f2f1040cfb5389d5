package unnamed;

/**
 * 按键状态
 * Flags: 1 up, 2 down, 4 left, 8 right, 16 grenade (1), 32 item (3), 4096 left soft key,
 * 8192 right soft key, 16384 fire.
 */
public final class Input
{
	/**
	 * Keys down now. ImageAssets ORs flags in on a press and masks them out on a release.
	 */
	public static int state;

	/**
	 * state as setState() last saw it.
	 */
	private static int seen;

	/**
	 * Keys that went down since the last update().
	 */
	private static int fresh;

	/**
	 * Keys that went down before this frame began.
	 */
	private static int pressed;

	/**
	 * Keys pressed in an earlier frame and still down.
	 */
	private static int held;

	public static final void setState(int newState)
	{
		// Only keys that went down since the last call are latched. A release and re-press between
		// frames still counts.
		fresh |= newState & ~seen;
		seen = newState;
		state = newState;
	}

	/**
	 * Once a frame: presses latched since the last frame become this frame's presses, so a key
	 * tapped between two frames still counts.
	 */
	public static final void update()
	{
		// Presses latched this frame are left out, so a key counts as pressed for one frame and as
		// held from the next.
		held = state & ~fresh;
		pressed = fresh;
		fresh = 0;
	}

	/**
	 * A flag set straight into state, without setState(), also counts as a press.
	 */
	public static final boolean isPressed(int mask)
	{
		return ((pressed | (state & ~seen)) & mask) != 0;
	}

	public static final boolean isHeld(int mask)
	{
		// ANDing with state lets a released key drop out at once, without waiting for update().
		return (held & state & mask) != 0;
	}

	public static final boolean anyKeyPressed()
	{
		return (pressed | (state & ~seen)) != 0;
	}

	/**
	 * Forgets every key, down or pressed: a key still held must be pressed again.
	 */
	public static final void clear()
	{
		state = 0;
		seen = 0;
		fresh = 0;
		pressed = 0;
		held = 0;
	}

	/**
	 * Drops this frame's presses; keys held down stay down.
	 */
	public static final void reset()
	{
		seen = state;
		// This stops keys already down from counting again through state & ~seen.
		fresh = 0;
		pressed = 0;
	}

	/**
	 * Maps a key code made positive to its flag: the arrows (-1 to -4), fire (-5) and the soft
	 * keys (-6, -7), and the keypad's 2, 4, 6, 8 and 5, and 1 (grenade) and 3 (item).
	 */
	public static final int toFlag(int keyCode)
	{
		switch (keyCode)
		{
			// Small numbers are arrow, fire and soft key codes made positive. Characters are
			// keypad digits.
			case 1:
			case '2':
				return 1;
			case 2:
			case '8':
				return 2;
			case 3:
			case '4':
				return 4;
			case 4:
			case '6':
				return 8;
			case 5:
			case '5':
				return 16384;
			case 6:
				return 4096;
			case 7:
				return 8192;
			case '1':
				return 16;
			case '3':
				return 32;
		}
		return 0;
	}
}
