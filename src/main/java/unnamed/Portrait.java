package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画播放
 * Plays one action of an animation at a place: the dialog portrait on the screen, or the sprite
 * an actor draws at its own position. State bits: 1 playing, 2 a new frame began in the last
 * update, 4 the action has run to its end at least once (it then starts over).
 */
public final class Portrait
{
	/**
	 * 1 draws the frames mirrored (facing left).
	 */
	public int direction;

	private Animation animation;

	private int x;

	private int y;

	private int action;

	private int frame;

	private int tick;

	private int state = 1;

	public Portrait(Animation animation, int x, int y, int id)
	{
		this.animation = animation;
		this.x = x;
		this.y = y;
		this.action = id;
	}

	public final void update()
	{
		// Bit 2 lasts only until the next update.
		state &= ~2;
		// Field 6 of a frame is how many updates it shows; a value of 3 holds the frame for three
		// updates. A released portrait never advances.
		if (animation == null || ++tick < animation.actions[action][frame][6])
		{
			return;
		}
		tick = 0;
		state |= 2;
		if (++frame == animation.actions[action].length)
		{
			frame = 0;
			// Nothing here clears bit 4 once the action has wrapped, so it stays set through later
			// loops.
			state |= 4;
		}
	}

	public final void draw(Graphics g)
	{
		drawWithOwner(g, null);
	}

	/**
	 * With an owner the frame is drawn at the owner's map position, seen from the camera, and
	 * faces the owner's way; without one at the portrait's own screen position.
	 */
	public final void drawWithOwner(Graphics g, Actor owner)
	{
		if (animation == null)
		{
			return;
		}
		if (owner == null)
		{
			animation.drawFrame(g, action, frame, x, y, direction == 1);
		}
		else
		{
			// The owner's fixed-point position becomes pixels and then screen coordinates relative
			// to the camera.
			animation.drawFrame(g, action, frame, (owner.posX >> 8) - Camera.x, (owner.posY >> 8) - Camera.y, owner.direction == 1);
		}
	}

	public final boolean hasState(int state)
	{
		return (this.state & state) != 0;
	}

	public final void release()
	{
		animation = null;
		// State 0 also clears bit 1, so hasState(1) reports the portrait as no longer playing.
		state = 0;
	}
}
