package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画播放
 */
public final class Portrait
{
	public int direction;

	public Portrait(Animation animation, int x, int y, int id)
	{
	}

	public final void update()
	{
	}

	public final void draw(Graphics g)
	{
	}

	public final void drawWithOwner(Graphics g, Actor owner)
	{
	}

	public final boolean hasState(int state)
	{
		return false;
	}

	public final void release()
	{
	}
}
