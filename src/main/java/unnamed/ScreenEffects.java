/*
 * Runs the screen overlays drawn over the scene: a snow field, a wipe of black strips, a closing
 * or opening letterbox transition, a fade, a progress bar, a queue of world-space lines and up to
 * six animated window frames. Each overlay keeps its own static state and advances one step per
 * paint call, so its speed follows how often the paint methods run. paintEffects chooses overlays
 * by reading entries of activeEffects, while setScene, setWipeDirection and paintFade switch
 * numbered entries of effectFlags through setSlot. Camera supplies the world offset for snow,
 * lines and shake, and ScreenSize supplies the full-screen clip.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ScreenEffects
{
	/**
	 * The four particle arrays are allocated from this value when the class loads, and drawSnow
	 * loops up to it.
	 */
	public static int particleCount = 120;

	private static int[] particleX = new int[particleCount];

	private static int[] particleY = new int[particleCount];

	private static int[] particleDrift = new int[particleCount];

	private static byte[] particleSize = new byte[particleCount];

	private static int windDir;

	private static int windTimer;

	private static boolean particlesInit = false;

	public static boolean windEnabled = true;

	public static int windInterval = 20;

	/**
	 * The first call only scatters the particles and returns without drawing; later calls move,
	 * wrap and draw them relative to the view at (x, y). Because nextInt() % n lies between -(n-1)
	 * and n-1, drift and size take -1, 0 or 1, and starting positions can lie before x or y.
	 */
	private static void drawSnow(Graphics g, int x, int y, int width, int height)
	{
		Random rand = new Random();
		if (!particlesInit)
		{
			for (int i = 0; i < particleCount; i++)
			{
				particleX[i] = (rand.nextInt() % 100 * width / 100 + x);
				particleY[i] = (rand.nextInt() % 100 * height / 100 + y);
				particleDrift[i] = (rand.nextInt() % 2);
				particleSize[i] = (byte)(rand.nextInt() % 2);
			}
			particlesInit = true;
			return;
		}

		g.setColor(255, 255, 255);
		boolean gust = false;
		if (windEnabled)
		{
			// With wind on, windTimer starts at 0, so the first drawn frame is a gust. Each gust
			// reloads the timer to windInterval plus -7 to 7 (20 gives 13 to 27 frames) and picks
			// a wind direction of -1 or 1 by rerolling zeros.
			if (windTimer > 1)
			{
				windTimer--;
			}
			else
			{
				gust = true;
				windTimer = (windInterval + rand.nextInt() % 8);
				windDir = (rand.nextInt() % 2);
				while (windDir == 0)
				{
					windDir = (rand.nextInt() % 2);
				}
			}
		}

		for (int i = 0; i < particleCount; i++)
		{
			if (windEnabled)
			{
				particleX[i] += particleDrift[i];
				particleY[i] += 1;
				// Wraps each particle into the view: with x 0 and width 208, a particle at 208
				// becomes (208 + 208) % 208 = 0, and one at -1 becomes 207.
				particleX[i] = ((particleX[i] - x + width) % width + x);
				particleY[i] = ((particleY[i] - y + height) % height + y);
				if (gust)
				{
					// Only remainders -9 to -7 pass, so most particles take the shared wind
					// direction and the rest get a random nonzero drift.
					if (rand.nextInt() % 10 < -6)
					{
						particleDrift[i] = (rand.nextInt() % 2);
						while (particleDrift[i] == 0)
						{
							particleDrift[i] = (rand.nextInt() % 2);
						}
					}
					else
					{
						particleDrift[i] = windDir;
					}
				}
			}
			// Size -1 or 1 draws one pixel; size 0 draws a 2 by 2 outline.
			if (particleSize[i] != 0)
			{
				g.drawLine(particleX[i] - x, particleY[i] - y, particleX[i] - x, particleY[i] - y);
			}
			else
			{
				g.drawRect(particleX[i] - x, particleY[i] - y, 1, 1);
			}
		}
	}

	public static int transitionStep;

	public static int transitionState;

	public static int boxTop;

	public static int bottomInset;

	/**
	 * Each scene type sets the transition state and its starting step and turns slot 8 on. Type 3
	 * turns slot 8 off instead, and type 6 paints the screen graphics without touching the slot.
	 * Types 0 and 5 start from bars of 41 on top and 20 at the bottom, the sizes that state 4
	 * grows to; other values change nothing.
	 */
	public static final void setScene(int sceneType)
	{
		if (sceneType == 1)
		{
			transitionState = 1;
			transitionStep = 18;
			setSlot(1, 8);
		}
		else if (sceneType == 2)
		{
			transitionState = 2;
			transitionStep = 0;
			setSlot(1, 8);
		}
		else if (sceneType == 4)
		{
			boxTop = 0;
			bottomInset = 0;
			transitionState = 4;
			transitionStep = 0;
			setSlot(1, 8);
		}
		else if (sceneType == 5)
		{
			boxTop = 41;
			bottomInset = 20;
			transitionState = 5;
			transitionStep = 18;
			setSlot(1, 8);
		}
		else if (sceneType == 0)
		{
			transitionStep = 0;
			boxTop = 41;
			bottomInset = 20;
			transitionState = 0;
			setSlot(1, 8);
		}
		else if (sceneType == 3)
		{
			transitionState = 3;
			boxTop = 0;
			bottomInset = 0;
			transitionStep = 0;
			setSlot(0, 8);
		}
		else if (sceneType == 6)
		{
			Painter.drawScreen(ImageAssets.screenGraphics, 0, 0, ScreenSize.width);
			transitionState = 6;
		}
	}

	public static int shakeAmount;

	public static int shakeTimer;

	/**
	 * The current state advances one step first. States 1 and 5 count down from 18 and hand over
	 * to scene 3 below 0, states 2 and 4 count up and hand over to scenes 6 and 0 above 18, and
	 * state 0 holds the step at 0.
	 */
	public static final void paintTransition(Graphics g)
	{

		int step;
		int bottomHeight = 0;
		int topHeight;
		if (transitionState == 1)
		{
			transitionStep--;
			if (transitionStep < 0)
			{
				transitionStep = 0;
				setScene(3);
			}
		}
		else if (transitionState == 2)
		{
			transitionStep++;
			if (transitionStep > 18)
			{
				transitionStep = 18;
				setScene(6);
			}
		}
		else if (transitionState == 4)
		{
			transitionStep++;
			if (transitionStep > 18)
			{
				transitionStep = 18;
				setScene(0);
			}
		}
		else if (transitionState == 5)
		{
			transitionStep--;
			if (transitionStep < 0)
			{
				transitionStep = 0;
				setScene(3);
			}
		}
		else if (transitionState == 0)
		{
			transitionStep = 0;
		}

		// States 4 and 5 scale the bars from nothing up to 41 and 20 pixels; step 9 gives 20 and
		// 10. States outside 0, 1, 2, 4 and 5 draw no bars.
		if (transitionState != 2 && transitionState != 1 && transitionState != 0)
		{
			if (transitionState == 4 || transitionState == 5)
			{
				step = transitionStep;
				topHeight = 41 * step / 18;
				bottomHeight = 20 * step / 18;
			}
			else
			{
				step = 0;
				topHeight = 0;
			}
		}
		else
		{
			// States 0, 1 and 2 grow each bar from its inset toward the middle until, at step 18,
			// it reaches centerY + 1. If centerY were 104, boxTop 41 and step 9 would give 41 + 9
			// * 64 / 18 = 73.
			step = transitionStep > 18 ? 18 : transitionStep;
			topHeight = boxTop + step * (ScreenSize.centerY - boxTop + 1) / 18;
			bottomHeight = bottomInset + step * (ScreenSize.centerY - bottomInset + 1) / 18;
		}
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, topHeight);
		g.fillRect(0, ScreenSize.height - bottomHeight, ScreenSize.width, bottomHeight);
		// Two lines in two colours edge each bar until the step reaches 18.
		if (step != 18)
		{
			g.setColor(4276545);
			g.drawLine(0, topHeight, ScreenSize.width, topHeight);
			g.drawLine(0, ScreenSize.height - bottomHeight - 1, ScreenSize.width, ScreenSize.height - bottomHeight - 1);
			g.setColor(6974058);
			g.drawLine(0, topHeight + 1, ScreenSize.width, topHeight + 1);
			g.drawLine(0, ScreenSize.height - bottomHeight - 2, ScreenSize.width, ScreenSize.height - bottomHeight - 2);
		}
	}

	/**
	 * A zero argument keeps the previous value. time is divided by 70 to get ticks, so 700 gives
	 * 10.
	 */
	public static final void setShake(int amount, int time)
	{
		if (amount != 0)
		{
			shakeAmount = amount;
		}
		if (time != 0)
		{
			shakeTimer = time / 70;
		}
	}

	/**
	 * Shifts the camera by +shakeAmount on even ticks and by -shakeAmount on odd ones. From an
	 * even count the shifts cancel: 10 ticks end where they began.
	 */
	public static final void stepShake()
	{
		if (shakeTimer > 0)
		{
			if ((shakeTimer & 1) == 0)
			{
				Camera.x = (Camera.x + shakeAmount);
				Camera.y = (Camera.y + shakeAmount);
			}
			else
			{
				Camera.x = (Camera.x - shakeAmount);
				Camera.y = (Camera.y - shakeAmount);
			}
			shakeTimer--;
		}
	}

	/**
	 * Starts at -1 so that the first increment in paintWipe gives frame 0.
	 */
	private static int wipeFrame = -1;

	private static byte wipeDirection;

	/**
	 * Stores the direction and turns slot 2 on; the wipe area comes from startWipe.
	 */
	public static final void setWipeDirection(byte direction)
	{
		wipeDirection = direction;
		setSlot(1, 2);
	}

	private static int wipeX;

	private static int wipeY;

	private static int wipeWidth;

	private static int wipeHeight;

	private static int wipeCellSize;

	private static int wipeCellCount;

	private static boolean wipeHorizontal;

	/**
	 * One extra cell covers the remainder: width 100 with cell size 16 gives 100 / 16 + 1 = 7
	 * strips.
	 */
	public static final void startWipe(int x, int y, int width, int height, int cellSize, boolean horizontal)
	{
		wipeX = x;
		wipeY = y;
		wipeWidth = width;
		wipeHeight = height;
		wipeCellSize = cellSize;
		if (horizontal)
		{
			wipeCellCount = wipeWidth / wipeCellSize + 1;
		}
		else
		{
			wipeCellCount = wipeHeight / wipeCellSize + 1;
		}
		wipeHorizontal = horizontal;
	}

	private static boolean paintWipe(Graphics g)
	{
		wipeFrame++;
		// Frames run until twice the cell count; after that the effect clears slot 2 itself and
		// rewinds, so the next wipe starts again at frame 0.
		if (wipeFrame >= -wipeCellCount && wipeFrame < 2 * wipeCellCount)
		{
			g.setClip(wipeX, wipeY, wipeWidth, wipeHeight);
			g.setColor(0);
			// Direction 0 counts the strip width down from the cell size, and any other direction
			// counts it up from 0. Strip i is drawn i pixels narrower, so the strips appear
			// staggered; a width of zero or less draws nothing.
			int steps = wipeDirection == 0 ? wipeCellSize - wipeFrame : wipeFrame;
			int i;
			if (wipeHorizontal)
			{
				for (i = 0; i < wipeCellCount; i++)
				{
					// Strips start at the wipe's origin and the clip keeps them inside its area.
					g.fillRect(wipeX + i * wipeCellSize, wipeY, steps - i, wipeHeight);
				}
			}
			else
			{
				for (i = 0; i < wipeCellCount; i++)
				{
					g.fillRect(wipeX, wipeY + i * wipeCellSize, wipeWidth, steps - i);
				}
			}
			return true;
		}
		else
		{
			setSlot(0, 2);
			wipeDirection = -1;
			wipeFrame = -1;
			return false;
		}
	}

	public static int viewX;

	public static int viewY;

	public static int viewWidth = 208;

	public static int viewHeight = 208;

	public static final void setView(int x, int y, int width, int height)
	{
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * 1 fades toward opaque; any other value fades toward clear.
	 */
	public static byte fadeDirection;

	public static int fadeSpeed;

	private static int fadeAlpha;

	/**
	 * Alpha moves by fadeSpeed per call and stays within 0 to 255. Reaching 0 while fading out
	 * also resets the view to the full screen and turns slot 10 off, which ends the fade.
	 */
	public static final void paintFade(Graphics g, int x, int y, int width, int height)
	{
		if (fadeDirection == 1)
		{
			fadeAlpha += fadeSpeed;
			if (fadeAlpha >= 255)
			{
				fadeAlpha = 255;
			}
		}
		else
		{
			fadeAlpha -= fadeSpeed;
			if (fadeAlpha <= 0)
			{
				fadeAlpha = 0;
				setView(0, 0, ScreenSize.width, ScreenSize.height);
				setSlot(0, 10);
			}
		}
		g.setClip(x, y, width, height);
		// Black at fadeAlpha over the view.
		Painter.fillPanel(g, x, y, width, height, fadeAlpha << 24);
	}

	// five ints per line: color, x1, y1, x2, y2
	public static int[] lineBuffer = new int[50];

	public static int lineCount;

	/**
	 * Holds up to 10 lines; further calls are dropped until drawLines empties the buffer.
	 */
	public static final void addLine(int color, int x1, int y1, int x2, int y2)
	{
		if (lineCount < 10)
		{
			lineBuffer[lineCount * 5] = color;
			lineBuffer[lineCount * 5 + 1] = x1;
			lineBuffer[lineCount * 5 + 2] = y1;
			lineBuffer[lineCount * 5 + 3] = x2;
			lineBuffer[lineCount * 5 + 4] = y2;
			lineCount++;
		}
	}

	/**
	 * Draws the newest line first, turns world coordinates into screen coordinates by subtracting
	 * the camera, and leaves lineCount at 0.
	 */
	public static final void drawLines(Graphics g)
	{
		while (lineCount > 0)
		{
			lineCount--;
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			g.setColor(lineBuffer[lineCount * 5]);
			g.drawLine(lineBuffer[lineCount * 5 + 1] - Camera.x, lineBuffer[lineCount * 5 + 2] - Camera.y, lineBuffer[lineCount * 5 + 3] - Camera.x, lineBuffer[lineCount * 5 + 4] - Camera.y);
		}
	}

	/**
	 * paintEffects reads entries 2 to 14 of this array, so it must refer to an array of at least
	 * 15 entries before the first paint.
	 */
	public static int[] activeEffects;

	private static int[] effectFlags = new int[19];

	/**
	 * Slots outside 0 to 18 are ignored. The value comes first and the slot second.
	 */
	public static final void setSlot(int val, int slot)
	{
		if (slot >= 0 && slot < 19)
		{
			effectFlags[slot] = val;
			if (val > 0)
			{
				return;
			}
		}
	}

	/**
	 * Returns the array itself, so writes by the caller change the slots directly.
	 */
	public static final int[] getSlots()
	{
		return effectFlags;
	}

	public static final void clearSlots()
	{
		for (int i = 0; i < effectFlags.length; i++)
		{
			effectFlags[i] = 0;
		}
	}

	/**
	 * Indices 2, 8 and 10 are the slot numbers this class sets for the wipe, the transition and
	 * the fade.
	 */
	public static final void paintEffects(Graphics g)
	{
		if (activeEffects[2] > 0)
		{
			paintWipe(g);
		}
		if (activeEffects[5] > 0)
		{
			drawSnow(g, Camera.x, Camera.y, ScreenSize.width, ScreenSize.height);
		}
		if (activeEffects[8] > 0)
		{
			paintTransition(g);
		}
		if (activeEffects[10] > 0)
		{
			paintFade(g, viewX, viewY, viewWidth, viewHeight);
		}
		if (activeEffects[14] > 0)
		{
			paintBar(g);
		}
	}

	public static boolean active;

	public static final void setActive(boolean value)
	{
		if (active == value)
		{
			return;
		}
		active = value;
	}

	public static int reserveCount = 0;

	public static int tintColor = 1064807167;

	/**
	 * Sets how many animation steps a window advances per paint; only the last step is drawn.
	 */
	public static int repeatCount = 1;

	/**
	 * Takes the first free row, where type 0 marks it free, and returns its index, or -1 when all
	 * 6 rows are in use. Types 5 and 6 set both insets; the other row fields keep their earlier
	 * values.
	 */
	public static final int addWindow(int x, int y, int width, int height, int type, int image, int state)
	{
		int found = -1;
		for (int i = 0; i < 6; i++)
		{
			if (windows[i][0] == 0)
			{
				windows[i][0] = type;
				windows[i][1] = x;
				windows[i][2] = y;
				windows[i][3] = width;
				windows[i][4] = height;
				windows[i][5] = image;
				// Types 2, 5 and 6 start with their insets at the largest value, so the frame
				// opens out from the centre. For example, type 2 with width 100 gives 100 / 2 / 6
				// - 1 = 7 steps of 6 pixels. Type 4 stores its inset in pixels.
				if (windows[i][0] == 4)
				{
					windows[i][6] = width / 4 - 1;
					windows[i][7] = height / 4 - 1;
				}
				else if (windows[i][0] == 2)
				{
					windows[i][6] = width / 2 / 6 - 1;
					windows[i][7] = height / 2 / 6 - 1;
				}
				else if (windows[i][0] == 6)
				{
					windows[i][6] = 0;
					windows[i][7] = height / 2 / 4 - 1;
				}
				else if (windows[i][0] == 5)
				{
					windows[i][6] = width / 2 / 4 - 1;
					windows[i][7] = 0;
				}
				windows[i][8] = state;
				found = i;
				// Setting i to 6 stops the loop after the first free row.
				i = 6;
			}
		}
		return found;
	}

	public static int lastIndex = -1;

	public static int focusIndex = -1;

	public static boolean windowsDone = false;

	// each row: type, x, y, width, height, image, inset steps x, inset steps y, state, type before opening
	public static int[][] windows = new int[6][10];

	/**
	 * Shared by all rows. It counts paints of open windows and is reset by any row that is
	 * animating.
	 */
	private static int windowFrame;

	public static final void clearWindows()
	{
		if (windows == null)
		{
			return;
		}
		for (int i = 0; i < 6; i++)
		{
			windows[i][0] = 0;
		}
		windowsDone = false;
	}

	/**
	 * Frees the row at once, with no closing animation; negative slots are ignored.
	 */
	public static final void closeWindow(int slot)
	{
		if (windows == null || slot < 0)
		{
			return;
		}
		windows[slot][0] = 0;
	}

	/**
	 * Starts the closing animation that matches the stored type: 1 becomes 3 (both axes), 5
	 * becomes 7 (width only) and 6 becomes 8 (height only). Any other stored value leaves the row
	 * unchanged.
	 */
	public static final void restoreWindow(int slot)
	{
		if (windows == null)
		{
			return;
		}
		if (windows[slot][9] == 1)
		{
			windows[slot][0] = 3;
			return;
		}
		if (windows[slot][9] == 5)
		{
			windows[slot][0] = 7;
			return;
		}
		if (windows[slot][9] == 6)
		{
			windows[slot][0] = 8;
		}
	}

	public static final void paintWindows(Graphics g)
	{
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		if (windows == null)
		{
			return;
		}
		for (int i = 0; i < 6; i++)
		{
			paintWindow(g, i);
		}
	}

	public static final void paintWindow(Graphics g, int index)
	{
		if (index < 0)
		{
			Debug.check(false, "windowID 不正确");
			return;
		}
		switch (windows[index][0])
		{
			case 0:
				return;
			// Open window: drawn at full size; after more than three such paints windowsDone turns
			// true.
			case 1:
				drawFrame(g, windows[index][1], windows[index][2], windows[index][3], windows[index][4], windows[index][5], 0);
				windowFrame++;
				if (windowFrame > 3)
				{
					windowsDone = true;
					return;
				}
				break;

			// Closing: the insets count up in 4-pixel steps and the row is freed once they reach
			// their limit, 11 steps or 44 pixels a side for width 100.
			case 3:
			case 7:
			case 8:
				windowFrame = 0;
				windowsDone = false;

				for (int i = 0; i < repeatCount; i++)
				{
					int insetX;
					int insetY;
					int maxX;
					int maxY;
					if (windows[index][0] == 2)
					{
						insetX = windows[index][6] * 6;
						insetY = windows[index][7] * 6;
						maxX = windows[index][3] / 2 / 6 - 1;
						maxY = windows[index][4] / 2 / 6 - 1;
					}
					else
					{
						insetX = windows[index][6] * 4;
						insetY = windows[index][7] * 4;
						maxX = windows[index][3] / 2 / 4 - 1;
						maxY = windows[index][4] / 2 / 4 - 1;
					}

					if (i == repeatCount - 1)
					{
						drawFrame(g, windows[index][1] + insetX, windows[index][2] + insetY, windows[index][3] - 2 * insetX, windows[index][4] - 2 * insetY, windows[index][5], 0);
					}

					if (windows[index][0] == 3)
					{
						if (windows[index][6] < maxX)
						{
							windows[index][6]++;
						}
						if (windows[index][7] < maxY)
						{
							windows[index][7]++;
						}
					}
					else if (windows[index][0] == 7)
					{
						if (windows[index][6] < maxX)
						{
							windows[index][6]++;
						}
					}
					else if (windows[index][0] == 8)
					{
						if (windows[index][7] < maxY)
						{
							windows[index][7]++;
						}
					}

					if (windows[index][0] == 3)
					{
						if (windows[index][6] == maxX && windows[index][7] == maxY)
						{
							windows[index][0] = 0;
						}
					}
					else if (windows[index][0] == 7)
					{
						if (windows[index][6] == maxX)
						{
							windows[index][0] = 0;
						}
					}
					else if (windows[index][0] == 8)
					{
						if (windows[index][7] == maxY)
						{
							windows[index][0] = 0;
						}
					}
				}
				return;
			// Opening: the insets count down to 0. Then the type is saved in field 9 and the row
			// becomes an open window of type 1. Type 2 uses 6-pixel steps, and types 5 and 6 use
			// 4-pixel steps.
			case 2:
			case 5:
			case 6:
				windowFrame = 0;

				windowsDone = false;

				for (int i = 0; i < repeatCount; i++)
				{
					int insetX;
					int insetY;
					if (windows[index][0] == 2)
					{
						insetX = windows[index][6] * 6;
						insetY = windows[index][7] * 6;
					}
					else
					{
						insetX = windows[index][6] * 4;
						insetY = windows[index][7] * 4;
					}

					if (i == repeatCount - 1)
					{
						drawFrame(g, windows[index][1] + insetX, windows[index][2] + insetY, windows[index][3] - 2 * insetX, windows[index][4] - 2 * insetY, windows[index][5], 0);
					}

					if (windows[index][0] == 2)
					{
						if (windows[index][6] > 0)
						{
							windows[index][6]--;
						}
						if (windows[index][7] > 0)
						{
							windows[index][7]--;
						}
					}
					else if (windows[index][0] == 5)
					{
						if (windows[index][6] > 0)
						{
							windows[index][6]--;
						}
					}
					else if (windows[index][0] == 6)
					{
						if (windows[index][7] > 0)
						{
							windows[index][7]--;
						}
					}

					if (windows[index][6] == 0 && windows[index][7] == 0)
					{
						windows[index][9] = windows[index][0];
						windows[index][0] = 1;
					}
				}
				return;
			// Pulsing: state 0 grows the inset by 1 pixel per step up to a quarter of the size
			// minus 1, then state 1 shrinks it back to 0, repeating for as long as the row stays
			// at type 4. The type is passed on so that drawFrame skips the panel fill.
			case 4:
				windowFrame = 0;

				// repeatCount is shared, so once a type 4 row is painted, every row steps three
				// times per paint.
				repeatCount = 3;
				if (windows[index][8] == 0)
				{
					for (int i = 0; i < repeatCount; i++)
					{
						int insetX = windows[index][6];
						int insetY = windows[index][7];
						if (i == repeatCount - 1)
						{
							drawFrame(g, windows[index][1] + insetX, windows[index][2] + insetY, windows[index][3] - 2 * insetX, windows[index][4] - 2 * insetY, windows[index][5], windows[index][0]);
						}
						if (windows[index][6] < windows[index][3] / 4 - 1)
						{
							windows[index][6]++;
						}
						if (windows[index][7] < windows[index][4] / 4 - 1)
						{
							windows[index][7]++;
						}
						if (windows[index][6] == windows[index][3] / 4 - 1 && windows[index][7] == windows[index][4] / 4 - 1)
						{
							windows[index][8] = 1;
						}
					}
				}
				else
				{
					for (int i = 0; i < repeatCount; i++)
					{
						int insetX = windows[index][6];
						int insetY = windows[index][7];
						if (i == repeatCount - 1)
						{
							drawFrame(g, windows[index][1] + insetX, windows[index][2] + insetY, windows[index][3] - 2 * insetX, windows[index][4] - 2 * insetY, windows[index][5], windows[index][0]);
						}
						if (windows[index][6] > 0)
						{
							windows[index][6]--;
						}
						if (windows[index][7] > 0)
						{
							windows[index][7]--;
						}
						if (windows[index][6] == 0 && windows[index][7] == 0)
						{
							windows[index][8] = 0;
						}
					}
				}
				return;
		}
	}

	/**
	 * Type 4 draws only the four corner images; other types fill the panel first.
	 */
	public static final void drawFrame(Graphics g, int x, int y, int width, int height, int image, int type)
	{
		if (type != 4)
		{
			Painter.fillPanel(g, x, y, width, height, 1612352626);
		}
		if (ImageAssets.borderImages[0] != null)
		{
			// Each corner image is centred 2 pixels inside its corner; 20 is TOP|LEFT. If
			// borderImages[0] is present, corners 1 to 3 must also be loaded.
			int halfWidth = ImageAssets.borderImages[0].getWidth() >> 1;
			int halfHeight = ImageAssets.borderImages[0].getHeight() >> 1;
			g.drawImage(ImageAssets.borderImages[0], x - halfWidth + 2, y - halfHeight + 2, 20);
			g.drawImage(ImageAssets.borderImages[1], x - halfWidth + 2, y + height - halfHeight - 2, 20);
			g.drawImage(ImageAssets.borderImages[2], x + width - halfWidth - 2, y - halfHeight + 2, 20);
			g.drawImage(ImageAssets.borderImages[3], x + width - halfWidth - 2, y + height - halfHeight - 2, 20);
		}
	}

	public static boolean barVisible;

	public static int barHeight;

	public static int barFill;

	public static int barWidth;

	/**
	 * The bar sits at a fixed position. The outline is barWidth + 1 wide, and the fill starts one
	 * pixel inside and is barFill wide.
	 */
	public static final void paintBar(Graphics g)
	{
		if (barVisible)
		{
			g.setColor(16777215);
			g.drawRoundRect(40, 192, barWidth + 1, barHeight, 2, 2);
			g.setColor(16711680);
			g.fillRect(41, 193, barFill, barHeight - 1);
		}
	}

	public static int blinkCounter;

	/**
	 * Counts down to 0 and then stays there, returning true on odd values after the decrement: a
	 * start of 4 gives true, false, true, false, then false from then on.
	 */
	public static final boolean blinkTick()
	{
		if (blinkCounter > 0)
		{
			blinkCounter--;
		}
		if (blinkCounter % 2 == 1)
		{
			return true;
		}
		return false;
	}
}
