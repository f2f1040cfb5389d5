/*
 * Calls drawing and data helpers straight, several through reflection, and checks the pictures by
 * counting light pixels or reading a single pixel. The game is started once so that fonts, screen
 * sizes and the canvas exist; a few tests then drive the canvas or the screen id directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the splash, the flyer data, the fade, windows, soft keys, the high-score list, the
 * ending and the sound prompt.
 */
public class ScreenRulesTest
{
	@BeforeClass
	public static void startGame()
	{
		Phone.start();
	}

	/**
	 * Reads a static field by name, private or not.
	 */
	static Object get(Class type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Invokes a static method by name and exact parameter types, private or not.
	 */
	static Object call(Class type, String name, Class[] parameters, Object... arguments) throws Exception
	{
		Method method = type.getDeclaredMethod(name, parameters);
		method.setAccessible(true);
		return method.invoke(null, arguments);
	}

	/**
	 * Pixels in rows top to bottom - 1 lighter than mid grey.
	 */
	static int lightPixels(Image image, int top, int bottom)
	{
		// Only the low byte, the blue channel, is compared, across the full 208-pixel width.
		int[] pixels = new int[208 * (bottom - top)];
		image.getRGB(pixels, 0, 208, 0, top, 208, bottom - top);
		int count = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] & 0xff) > 0xa0)
			{
				count++;
			}
		}
		return count;
	}

	@Test
	public void theStarsAreCentredOnTheFirstSplash() throws Exception
	{
		int star = Image.createImage("/bin/sp/star.png").getWidth();
		int logo = Image.createImage("/bin/sp/logo2.png").getWidth();
		// Five stars each take 2 plus half their width, then come the logo and 2 more, and the
		// rest is halved; with a 10-wide star and a 100-wide logo, (208 - 35 - 100 - 2) >> 1 = 35.
		assertEquals((208 - 5 * (2 + star / 2) - logo - 2) >> 1, get(SplashScreen.class, "startX"));
	}

	@Test
	public void aFlyerRawRowWithNoCountIsEmpty() throws Exception
	{
		byte[] bytes = { 0, 2, 0, 0, 0, 1, 5, -6 };
		short[][] rows = (short[][]) call(FlyerData.class, "readRawData", new Class[] { DataInputStream.class }, new DataInputStream(new ByteArrayInputStream(bytes)));
		assertEquals(0, rows[0].length);
		// Each value is a signed byte, so the final -6 comes back as -6.
		assertEquals(-6, rows[1][1]);
	}

	@Test
	public void theFadeDarkensTheView()
	{
		Image image = Image.createImage(208, 208);
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 208, 208);
		ScreenEffects.fadeDirection = 1;
		ScreenEffects.fadeSpeed = 128;
		// Direction 1 at speed 128 must bring a white screen's centre below the light threshold.
		ScreenEffects.paintFade(g, 0, 0, 208, 208);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 100, 100, 1, 1);
		assertTrue(Integer.toHexString(pixel[0]), (pixel[0] & 0xff) < 0xa0);
	}

	private static void paintUntil(Graphics g, int row, int type)
	{
		// Paints the window at most 50 times, until its type reaches the wanted one.
		for (int i = 0; i < 50 && ScreenEffects.windows[row][0] != type; i++)
		{
			ScreenEffects.paintWindow(g, row);
		}
		assertEquals(type, ScreenEffects.windows[row][0]);
	}

	@Test
	public void aWindowOpensInARowWhereAnotherClosed()
	{
		ScreenEffects.clearWindows();
		Graphics g = Image.createImage(208, 208).getGraphics();
		int row = ScreenEffects.addWindow(10, 153, 188, 41, 6, ScreenEffects.tintColor, 3);
		paintUntil(g, row, 1);
		ScreenEffects.restoreWindow(row);
		paintUntil(g, row, 0);
		// Once restored and painted back to type 0, the row is free again, so the next window
		// takes it.
		assertEquals(row, ScreenEffects.addWindow(20, 87, 168, 34, 5, ScreenEffects.tintColor, 3));
		paintUntil(g, row, 1);
	}

	@Test
	public void aReleasedSoftKeyIsUp()
	{
		ImageAssets canvas = Phone.canvas();
		canvas.keyPressed(Phone.RIGHT_SOFT);
		canvas.keyReleased(Phone.RIGHT_SOFT);
		// Flag 8192 must be clear once the key goes up.
		assertEquals(0, Input.state & 8192);
	}

	@Test
	public void theHighScoreListShowsSixRows()
	{
		for (int i = 0; i < 6; i++)
		{
			ImageAssets.highScoreNames[i] = "AB";
			ImageAssets.highScores[i] = 600 - i * 100;
		}
		Image image = Image.createImage(208, 208);
		ImageAssets.drawHighScoreList(image.getGraphics());
		for (int i = 0; i < 6; i++)
		{
			// Rows start at 30 and step lineHeight + 10; with a 16-pixel line, row 2 starts at 82.
			int top = 30 + (ScreenSize.lineHeight + 10) * i;
			assertTrue("row " + i, lightPixels(image, top, top + ScreenSize.lineHeight) > 0);
		}
	}

	@Test
	public void theEndingShowsItsEpilogue() throws Exception
	{
		call(ImageAssets.class, "enterEndingScreen", new Class[0]);
		// At tick 100 the band below the first line, down to row 158, must hold light pixels.
		ImageAssets.screenTick = 100;
		Image image = Image.createImage(208, 208);
		call(ImageAssets.class, "drawEndingScreen", new Class[] { Graphics.class }, image.getGraphics());
		assertTrue(lightPixels(image, 54 + ScreenSize.lineHeight, 158) > 0);
	}

	@Test
	public void theSoundPromptStartsAndStopsTheMusic() throws Exception
	{
		ImageAssets.setScreen(21);
		Phone.press(Phone.UP);
		// UP then FIRE answers yes and must start the music; FIRE alone answers no and must stop
		// it.
		Phone.press(Phone.FIRE);
		Phone.await("the menu", () -> ImageAssets.screenId == 2);
		assertNotNull("yes plays", get(ImageAssets.class, "music"));
		ImageAssets.setScreen(21);
		Phone.press(Phone.FIRE);
		Phone.await("the menu", () -> ImageAssets.screenId == 2);
		assertNull("no stops", get(ImageAssets.class, "music"));
	}
}
