/*
 * Draws a rectangular region of an image at a screen position, turned or mirrored by one of eight
 * transform codes, using the Nokia DirectGraphics extension for every code except 0. Each case
 * clips to the destination rectangle and shifts the whole image so that the chosen region lands
 * under the clip. Afterwards the clip is reset to the full screen.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRotator
{
	/**
	 * Created by the first getInstance call and then shared by later calls.
	 */
	public static ImageRotator instance;

	public static final ImageRotator getInstance()
	{
		if (instance == null)
		{
			instance = new ImageRotator();
		}
		return instance;
	}

	private ImageRotator()
	{
	}

	public final void drawRotated(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform)
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Codes 1, 3, 6 and 7 turn the image a quarter turn, so their clips swap width and height.
		// For example, code 0 with source (16, 8) and destination (50, 60) draws the image at (34,
		// 52), which puts source pixel (16, 8) at (50, 60).
		switch (transform)
		{
			case 0:
				g.setClip(destX, destY, width, height);
				g.drawImage(image, destX - srcX, destY - srcY, anchor);
				break;
			case 1:
				g.setClip(destX, destY, height, width);
				dg.drawImage(image, destX - srcY, destY - (image.getWidth() - srcX - width), anchor, 90);
				break;
			case 2:
				g.setClip(destX, destY, width, height);
				dg.drawImage(image, destX - (image.getWidth() - srcX - width), destY - (image.getHeight() - srcY - height), anchor, 180);
				break;
			case 3:
				g.setClip(destX, destY, height, width);
				dg.drawImage(image, destX - (image.getHeight() - srcY - height), destY - srcX, anchor, 270);
				break;
			case 4:
				g.setClip(destX, destY, width, height);
				dg.drawImage(image, destX - (image.getWidth() - srcX - width), destY - srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 5:
				g.setClip(destX, destY, width, height);
				dg.drawImage(image, destX - srcX, destY - (image.getHeight() - srcY - height), anchor, DirectGraphics.FLIP_VERTICAL);
				break;
			case 6:
				g.setClip(destX, destY, height, width);
				dg.drawImage(image, destX - (image.getHeight() - srcY - height), destY - (image.getWidth() - srcX - width), anchor, DirectGraphics.FLIP_HORIZONTAL | 90);
				break;
			case 7:
				g.setClip(destX, destY, height, width);
				dg.drawImage(image, destX - srcY, destY - srcX, anchor, DirectGraphics.FLIP_HORIZONTAL | 270);
		}

		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}
}
