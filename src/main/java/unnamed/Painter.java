package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图与数学工具
 */
public final class Painter
{
	/**
	 * Images loaded so far by name, so a load whose result is dropped preloads the image.
	 */
	private static Hashtable cache = new Hashtable();

	/**
	 * Loads /bin/name.png once and keeps it; null when there is no such image.
	 */
	public static final Image loadImage(String name)
	{
		// A failed load is not cached, so each request for a missing name tries the file again and
		// logs again.
		Image image = (Image) cache.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage("/bin/" + name + ".png");
				cache.put(name, image);
			}
			catch (Exception ex)
			{
				Debug.log("no image " + name);
			}
		}
		return image;
	}

	/**
	 * Frees the images loaded before a map loads; the loading screen's own frames, first to last,
	 * are drawn by their callers and need nothing kept.
	 */
	public static final void prepareLoading(int first, int last)
	{
		// This drops only the cache's own references. An image still held by a caller stays in
		// memory.
		cache.clear();
		System.gc();
	}

	/**
	 * Draws s in the primary font; a non-negative outline draws four one-pixel copies behind it.
	 */
	public static final void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline)
	{
		g.setFont(ScreenSize.primaryFont);
		// Any negative outline means no outline; 0 gives a black one. The four copies are drawn
		// first so the text sits on top.
		if (outline >= 0)
		{
			g.setColor(outline);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * A message in the middle of the screen, with the soft key labels in the bottom corners; a
	 * null label is left out.
	 */
	public static final void drawPrompt(Graphics g, String msg, String left, String right, int color, int outline)
	{
		drawText(g, msg, ScreenSize.centerX, ScreenSize.centerY, Graphics.BASELINE | Graphics.HCENTER, color, outline);
		if (left != null)
		{
			drawText(g, left, 5, ScreenSize.height - 5, Graphics.BOTTOM | Graphics.LEFT, color, outline);
		}
		if (right != null)
		{
			drawText(g, right, ScreenSize.width - 5, ScreenSize.height - 5, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
		}
	}

	/**
	 * s centred in the box, clipped to it.
	 */
	public static final void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int color, int outline)
	{
		// The clip goes back to the full screen, not to whatever clip was set before.
		g.setClip(x, y, w, h);
		drawText(g, s, x + w / 2, y, Graphics.TOP | Graphics.HCENTER, color, outline);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	/**
	 * One line under the other on ImageAssets.screenGraphics.
	 */
	public static final void drawLines(String[] lines, int x, int y, int color, int outline, int anchor)
	{
		for (int i = 0; i < lines.length; i++)
		{
			drawText(ImageAssets.screenGraphics, lines[i], x, y + i * ScreenSize.lineHeight, anchor, color, outline);
		}
	}

	/**
	 * Breaks s into lines no wider than width, at any character or at '\n'. An empty string
	 * gives no lines.
	 */
	public static final String[] wrapText(String s, Font font, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\n')
			{
				// A '\n' always ends a line, even an empty one: "a\n\nb" gives "a", "", "b". A
				// trailing '\n' adds no empty last line.
				lines.addElement(s.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			// i > start keeps at least one character on each line, so a character wider than width
			// gets a line of its own instead of an empty line.
			if (lineWidth + w > width && i > start)
			{
				lines.addElement(s.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		if (start < s.length())
		{
			lines.addElement(s.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws the digits from a strip of ten equal glyph cells, left to right from the box's x and
	 * y; box is {0, x, y, width, height}.
	 */
	public static final void drawNumber(Graphics g, Image digitStrip, String digits, int[] box)
	{
		// Each cell is a tenth of the strip. On an 80-pixel strip, '3' is cut from x 24. A
		// non-digit draws nothing but still uses up its cell.
		int cell = digitStrip.getWidth() / 10;
		for (int i = 0; i < digits.length(); i++)
		{
			int d = digits.charAt(i) - '0';
			if (d >= 0 && d <= 9)
			{
				g.drawRegion(digitStrip, d * cell, 0, cell, box[4], 0, box[1] + i * cell, box[2], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Fills the rectangle with a colour whose top byte is its alpha, blended over what is there.
	 */
	public static final void fillPanel(Graphics g, int x, int y, int w, int h, int argb)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		// A new w * h pixel array is made on each call; a 100 by 50 panel takes 5000 ints. The
		// alpha flag lets the top byte blend.
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
		{
			pixels[i] = argb;
		}
		g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Covers a size by size square of the screen in black.
	 */
	public static final void drawScreen(Graphics g, int x, int y, int size)
	{
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0);
		g.fillRect(x, y, size, size);
	}

	/**
	 * Rectangles are {left, top, right, bottom}; touching edges count.
	 */
	public static final boolean intersects(short[] a, short[] b)
	{
		// {0, 0, 10, 10} and {10, 0, 20, 10} share only an edge, and they count as intersecting.
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * Direction of (dx, dy) in whole degrees, 0 to 359, y pointing down the screen.
	 */
	public static final int angle(int dx, int dy)
	{
		// This tries all 360 whole degrees and keeps the one whose direction gives the largest dot
		// product. (0, 0) gives 0, (1, 1) gives 45, and 90 points down the screen.
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 360; a++)
		{
			double rad = Math.toRadians(a);
			double dot = dx * Math.cos(rad) + dy * Math.sin(rad);
			if (dot > bestDot)
			{
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static final int cosMul(int v, int angle)
	{
		// Adding 0.5 and flooring rounds to the nearest whole number, with halves going up:
		// cosMul(10, 60) is 5.
		return (int) Math.floor(v * Math.cos(Math.toRadians(angle)) + 0.5);
	}

	public static final int sinMul(int v, int angle)
	{
		return (int) Math.floor(v * Math.sin(Math.toRadians(angle)) + 0.5);
	}

	public static final int distance(int dx, int dy)
	{
		// The squares are taken in double so large distances cannot overflow int. The result is
		// truncated: (3, 4) gives 5 and (1, 1) gives 1.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}
}
