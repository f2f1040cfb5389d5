package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 特效层
 */
public final class EffectLayer
{
	public static short[][] effects;

	public static final void clear()
	{
	}

	public static final void update()
	{
	}

	public final void drawBack(Graphics g)
	{
	}

	public final void drawFront(Graphics g)
	{
	}
}
