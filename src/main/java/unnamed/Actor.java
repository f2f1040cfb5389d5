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

	/**
	 * Takes record n's place and looks (Resources.actorData); bit 31 of flags marks it bound.
	 */
	public boolean bind(int slot, int n, boolean force)
	{
		if (n >= 0)
		{
			int o = Resources.actorOffsets[n];
			id = n;
			type = Resources.actorData[o];
			layer = Resources.actorData[o + 1];
			flags = Resources.actorData[o + 2] | 0x80000000;
			action = Resources.actorData[o + 3];
			direction = Resources.actorData[o + 7];
			posX = Resources.actorData[o + 8] << 8;
			posY = Resources.actorData[o + 9] << 8;
			attributes[1] = Resources.actorData[o + 5];
			attributes[2] = Resources.actorData[o + 5];
			if (Resources.actorData[o + 4] >= 0)
			{
				sprite = new Portrait(Resources.animations[Resources.actorData[o + 4]], 0, 0, action);
			}
		}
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
		if (sprite != null)
		{
			sprite.drawWithOwner(g, this);
		}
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
		Camera.targetX = posX >> 8;
		Camera.targetY = posY >> 8;
	}
}
