package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色
 */
public class Actor
{
	public static short[] tempRect = new short[4];

	public static int globalTimer;

	public int id = -1;

	public int type;

	public int layer;

	public int flags;

	public int posX;

	public int posY;

	public int direction;

	public int action;

	public short[] attributes = new short[40];

	public int scriptIndex = -1;

	public int scriptMode;

	public int linkIndex = -1;

	public Portrait sprite;

	public boolean pausable;

	public boolean freezable;

	public boolean finished;

	public static final void setProperty(int record, short prop, int value)
	{
	}

	public final boolean hasFlags(int mask)
	{
		return (flags & mask) == mask;
	}

	public boolean bind(int slot, int n, boolean force)
	{
		return true;
	}

	public boolean release()
	{
		return true;
	}

	public void init()
	{
	}

	public void onReleased()
	{
	}

	public void update()
	{
	}

	public void think()
	{
	}

	public void applyMovement()
	{
	}

	public void draw(Graphics g)
	{
	}

	public void runScript()
	{
	}

	public void updatePaused()
	{
	}

	public void updateFrozen()
	{
	}

	public short getProperty(int prop)
	{
		return 0;
	}

	public void setActive(boolean active)
	{
	}

	public void setDirection(int d)
	{
	}

	public void setAction(int a)
	{
	}

	public byte[][] getSaveKeys()
	{
		return null;
	}

	public void setExpression(int n)
	{
	}

	public void focusCamera()
	{
	}
}
