/*
 * Works the main menu from a single game start: help and about paging, the exit item reached by
 * wrapping up, and the more-games item and back, plus the text wrapper and the image rotator run
 * off-screen. Each test begins and ends on screen 2, so a test that leaves another screen up
 * stalls the next one's wait.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
	@BeforeClass
	public static void startGame()
	{
		Phone.start();
	}

	@Before
	public void atMainMenu()
	{
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
	}

	/**
	 * Each DOWN moves one item on from the first, then FIRE opens it; open(3, 9) picks the fourth
	 * item and waits for screen 9.
	 */
	private static void open(int downs, int screen)
	{
		for (int i = 0; i < downs; i++)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.await("screen " + screen, () -> ImageAssets.screenId == screen);
	}

	private static void pagesThenBack(String firstLine)
	{
		assertEquals(firstLine, ImageAssets.helpLines[0]);
		assertEquals(0, ImageAssets.pageIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(1, ImageAssets.pageIndex);
		for (int i = 0; i < 4; i++)
		{
			Phone.press(Phone.RIGHT);
		}
		// After five RIGHT presses the index must already be on the last page, so one more leaves
		// it unchanged and LEFT steps back one.
		int last = ImageAssets.pageIndex;
		Phone.press(Phone.RIGHT);
		assertEquals("paging stops at the last page", last, ImageAssets.pageIndex);
		Phone.press(Phone.LEFT);
		assertEquals(last - 1, ImageAssets.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
	}

	@Test
	public void helpPagesThroughItsText()
	{
		open(3, 9);
		pagesThenBack("操作说明");
	}

	@Test
	public void aboutPagesThroughItsText()
	{
		open(4, 10);
		pagesThenBack("关于本游戏");
	}

	@Test
	public void upFromTheFirstItemWrapsToExitWhoseNoReturns()
	{
		Phone.press(Phone.UP);
		// The left soft key opens the exit item and, on its prompt, answers no.
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the quit prompt", () -> ImageAssets.screenId == 8);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
		assertFalse(SplashScreen.inMoreGame);
	}

	@Test
	public void moreGamesRightSoftKeyReturns()
	{
		open(2, 30);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the main menu", () -> ImageAssets.screenId == 2);
		assertEquals("the game goes on", true, ImageAssets.running);
	}

	@Test
	public void wrapTextBreaksAtTheWidthAndAtNewlines()
	{
		int w = ScreenSize.primaryFont.charWidth('中');
		// Two glyphs fit a line two glyphs wide; the blank between two newlines stays as an empty
		// line; empty text gives no lines.
		assertArrayEquals(new String[] { "中中", "中" }, Painter.wrapText("中中中", ScreenSize.primaryFont, 2 * w));
		assertArrayEquals(new String[] { "中", "", "中" }, Painter.wrapText("中\n\n中", ScreenSize.primaryFont, 2 * w));
		assertArrayEquals("a glyph wider than the line still gets a line", new String[] { "中", "中" }, Painter.wrapText("中中", ScreenSize.primaryFont, 1));
		assertEquals(0, Painter.wrapText("", ScreenSize.primaryFont, 100).length);
	}

	@Test
	public void imageRotatorTurnsAndFlipsThroughTheNokiaReplacement()
	{
		int a = 0xffff0000, b = 0xff00ff00, c = 0xff0000ff, d = 0xffffffff;
		Image source = Image.createRGBImage(new int[] { a, b, c, d }, 2, 2, true);
		// Each transform's picture of [a b / c d], row by row.
		int[][] expected = { { a, b, c, d }, { b, d, a, c }, { d, c, b, a }, { c, a, d, b }, { b, a, d, c }, { c, d, a, b }, { d, b, c, a }, { a, c, b, d } };
		for (int t = 0; t < 8; t++)
		{
			Image target = Image.createImage(2, 2);
			// Transform t draws the 2x2 source at the target's top left, and the result is read
			// back row by row.
			ImageRotator.getInstance().drawRotated(target.getGraphics(), source, 0, 0, 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT, t);
			int[] pixels = new int[4];
			target.getRGB(pixels, 0, 2, 0, 0, 2, 2);
			for (int i = 0; i < 4; i++)
			{
				// Alpha is forced opaque so that only the colour channels are compared.
				pixels[i] |= 0xff000000;
			}
			assertArrayEquals("transform " + t, expected[t], pixels);
		}
	}
}
