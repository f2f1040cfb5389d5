package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动文字
 */
public final class ScrollText
{
	/**
	 * Draws text wrapped to the box, scrollY pixels below its top (negative scrolls up), clipped to
	 * the box, and returns the height of the whole text.
	 */
	public static final int draw(Graphics g, String text, int scrollY, int x, int y, int w, int h, int anchor)
	{
		// The text is wrapped again on every call; a '\n' in it always starts a new line.
		String[] lines = Painter.wrapText(text, ScreenSize.primaryFont, w);
		g.setClip(x, y, w, h);
		for (int i = 0; i < lines.length; i++)
		{
			// Lines are drawn in the colour already set on g, with no outline.
			Painter.drawText(g, lines[i], x, y + scrollY + i * ScreenSize.lineHeight, anchor, g.getColor(), -1);
		}
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		// Empty text returns 0.
		return lines.length * ScreenSize.lineHeight;
	}
}
