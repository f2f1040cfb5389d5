package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 首领
 */
public final class Boss extends Actor
{
	public int targetIndex;

	public int health;

	public final void reset()
	{
	}

	public final void load(int id)
	{
	}

	public final void start()
	{
	}

	public final void addMinion(int slot)
	{
	}

	public final void updateMinions()
	{
	}

	public final void draw(Graphics g)
	{
	}
}
