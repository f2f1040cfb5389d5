package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 屏幕尺寸、字体与调色板
 */
public final class ScreenSize
{
	/**
	 * centerX and centerY are set on their own and do not follow width and height.
	 */
	public static int width = 208;

	public static int height = 208;

	public static int viewWidth = 208;

	public static int viewHeight = 208;

	public static int centerX = 104;

	public static int centerY = 104;

	public static Font primaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static Font tertiaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * The metrics below are taken once, from primaryFont, when the class loads. Replacing
	 * primaryFont later leaves them unchanged.
	 */
	public static int lineHeight = primaryFont.getHeight();

	/**
	 * Width of one full-width glyph, the unit the menus use to place their arrows.
	 */
	public static int charWidth = primaryFont.charWidth('\u4e2d');

	/**
	 * Distance from the baseline to the bottom of a line of the primary font.
	 */
	public static int baselineOffset = primaryFont.getHeight() - primaryFont.getBaselinePosition();

	/**
	 * Text colours by style index; index 0 is drawn white by the dialog code.
	 */
	public static int[] colors = { 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff, 0x808080 };

	/**
	 * Labels of the left and right soft keys.
	 */
	public static String[] softKeyLabels = { "确定", "返回" };
}
