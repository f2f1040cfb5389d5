/*
 * Stand-in for the Nokia UI extension's DirectGraphics, which no package registry serves. Only the
 * members the game calls are here: flips and quarter turns, done with MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;

	public static final int FLIP_VERTICAL = 16384;

	/**
	 * MIDP transforms indexed by [mirrored][clockwise quarter turns], where a transform means
	 * "mirror first, then turn clockwise", as MIDP defines its TRANS_ constants.
	 */
	private static final int[][] TRANSFORMS = { { 0, 5, 3, 6 }, { 2, 7, 1, 4 } };

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	/**
	 * Draws the image turned counter-clockwise by the degrees in the low bits of manipulation
	 * (0, 90, 180 or 270), then flipped by the flip bits.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int mirrored = 0;
		int turns = (4 - (manipulation & 0x1ff) / 90 % 4) % 4;
		// Flipping after a turn of k is the same as mirroring first and turning by -k; a vertical
		// flip is a horizontal one followed by a half turn.
		if ((manipulation & FLIP_HORIZONTAL) != 0)
		{
			mirrored ^= 1;
			turns = (4 - turns) % 4;
		}
		if ((manipulation & FLIP_VERTICAL) != 0)
		{
			mirrored ^= 1;
			turns = (6 - turns) % 4;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mirrored][turns], x, y, anchor);
	}
}
