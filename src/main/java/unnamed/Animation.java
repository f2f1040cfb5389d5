package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画
 * A set of actions, each a list of frames cut from one image bank. A frame is 7 shorts: x, y, w,
 * h of the cell in the bank image, dx, dy from the anchor point to the cell's top-left, and the
 * number of ticks it shows.
 */
public final class Animation
{
	int bank;

	short[][][] actions;

	Animation(int bank, short[][][] actions)
	{
		this.bank = bank;
		this.actions = actions;
	}

	/**
	 * Draws a frame with its anchor at x, y; mirror flips it about the anchor. Nothing shows
	 * while the bank's image is not loaded.
	 */
	final void drawFrame(Graphics g, int action, int frame, int x, int y, boolean mirror)
	{
		ImageBank bank = Resources.imageBanks[this.bank];
		if (bank == null || bank.image == null)
		{
			return;
		}
		short[] f = actions[action][frame];
		if (mirror)
		{
			// Transform 2 mirrors the cell. Its left edge goes to x - dx - w: with dx 4 and w 10
			// at x 100 it covers 86 to 96 instead of 104 to 114.
			g.drawRegion(bank.image, f[0], f[1], f[2], f[3], 2, x - f[4] - f[2], y + f[5], Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawRegion(bank.image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void release()
	{
		// Only the frames are dropped. AnimationLoader.release also takes it out of the animations
		// array.
		actions = null;
	}
}
