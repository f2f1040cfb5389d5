/*
 * Draws the start-up sequence and the exit dialogs, keeping all state in static fields. render
 * picks a drawer by state. drawSplash paints the game logo, a logo image and a five-slot star
 * rating, and after loopCount calls it hands over to the animation. drawFrame then paints one row
 * of the frames table per call until the table runs out. The constructor reads application
 * properties and loads the images, so it must run before either drawer. drawExitDialog and
 * handleKeyResult share inMoreGame to step through a two-stage exit dialog.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * 欢迎界面
 */
public final class SplashScreen {
	/**
	 * Holds one of the three screen constants below; render draws nothing while it is
	 * ANIMATION_SCREEN.
	 */
	public static int state = 0;

	/**
	 * 启动商店的URL
	 */
	public static String gameUrl;
	/**
	 * 启动商店的测省星级
	 */
	public static int starCount = 0;

	private static final byte SPLASH_SCREEN = 0;
	private static final byte ANIMATION_SCREEN = 1;
	private static final byte SCREEN_LOGO = 2;

	private static Image bgImage;

	private static Image[] logoImages;
	/**
	 * 游戏的logo
	 */
	private static Image gameLogoImage;
	/**
	 * 星图片
	 */
	private static Image starImage;

	private static Image logo51Image;
	private static Image logo52Image;

	/**
	 * 当前的帧
	 */
	public static int animStep = 0;

	/**
	 * Centre x of each of the three animation columns; loadImages replaces these with 40, 102 and
	 * 165.
	 */
	public static int[] columnX = { 35, 88, 140 };
	/**
	 * In frames, a value taken from offsets is a y offset added to 100, so offsets[0] centres an
	 * image at y 116.
	 */
	public static int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * In frames, a value taken from kinds picks what a type-5 column shows: kinds[0] shows
	 * logo51Image, kinds[1] shows logoImages[5], kinds[2] shows logo52Image, and kinds[3] shows
	 * nothing.
	 */
	public static int[] kinds = { 18, 15, -2, 0 };

	/**
	 * 帧间隔
	 */
	private static int duration = 40;

	/**
	 * 起始X
	 */
	private static int startX;
	/**
	 * 起始Y
	 */
	private static int startY;
	/**
	 * 星星间的间隔
	 */
	private static int starGap;
	private static int logoOffset;
	private static int logo5Offset;
	/**
	 * Each row is one animation frame: three (type, value) pairs, one per column, followed by
	 * numbers that drawFrame does not read. Type -1 leaves the column empty, and types 0 to 4 draw
	 * that logoImages entry with the value as a y offset; types 3 and 4 are always drawn at the
	 * left and right columns. Type 5 uses the value as a kind. The table has 34 rows, so the
	 * animation lasts 34 calls of drawFrame.
	 */
	public static int[][] frames = {
			/**
			 * 第一帧
			 */
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], duration },
			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], duration },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], duration, 2 },
			/**
			 * 第五帧
			 */
			{ -1, kinds[0], -1, kinds[0], -1, kinds[0], duration },
			{ -1, kinds[0], 5, kinds[0], -1, kinds[0], duration },
			{ -1, kinds[0], 5, kinds[1], -1, kinds[0], duration },
			{ -1, kinds[0], 5, kinds[2], -1, kinds[0], duration, },
			{ -1, kinds[0], 5, kinds[3], -1, kinds[0], duration },
			{ -1, kinds[0], 5, kinds[0], -1, kinds[0], duration },
			/**
			 * 第十一帧
			 */
			{ -1, kinds[0], 5, kinds[1], 5, kinds[0], duration, 1 },
			{ -1, kinds[0], 5, kinds[2], 5, kinds[1], duration },
			{ 5, kinds[0], 5, kinds[3], 5, kinds[2], duration },
			{ 5, kinds[1], 5, kinds[0], 5, kinds[3], duration },
			{ 5, kinds[2], 5, kinds[1], 5, kinds[0], duration },
			{ 5, kinds[3], 5, kinds[2], 5, kinds[1], duration },
			{ 5, kinds[0], 5, kinds[3], 5, kinds[2], duration },
			{ 5, kinds[1], 5, kinds[0], 5, kinds[3], duration },
			{ 5, kinds[2], 2, offsets[0], 5, kinds[0], duration },
			{ 5, kinds[3], 2, offsets[1], 5, kinds[1], duration },
			{ 5, kinds[0], 2, offsets[2], 5, kinds[2], duration },
			{ 5, kinds[1], 2, offsets[3], 5, kinds[3], duration },
			{ 5, kinds[2], 2, offsets[4], 5, kinds[0], duration },
			{ 5, kinds[3], 2, offsets[5], 5, kinds[1], duration },
			{ 3, offsets[0], 2, offsets[6], 5, kinds[2], duration },
			{ 3, offsets[1], 2, offsets[6], 5, kinds[3], duration },
			{ 3, offsets[2], 2, offsets[6], 5, kinds[0], duration },
			{ 3, offsets[3], 2, offsets[6], 5, kinds[1], duration },
			{ 3, offsets[4], 2, offsets[6], 5, kinds[2], duration },
			{ 3, offsets[5], 2, offsets[6], 5, kinds[3], duration },
			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], duration },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], duration },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], duration },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };
	/**
	 * 欢迎页面的动画效果的循环次数
	 */
	private static int loopCount = 20;
	/**
	 * 画面的当前循环次数
	 */
	public static int loopIndex = 0;
	/**
	 * 更多游戏界面
	 */
	public static Image moreGameImage = null;
	/**
	 * 是否进入【更多游戏界面】
	 */
	public static boolean inMoreGame = false;
	/**
	 * 计金费地址
	 */
	public static String activeUrl = "";
	/**
	 * 用于保存计时计金费用的RecordStore名称
	 */
	private static String recordName = "ACTIVE";

	/**
	 * Fills the static fields from application properties. A blank or missing midlet-url or
	 * active-url falls back to a built-in address, and midlet-star gives starCount.
	 */
	public SplashScreen() {
		gameUrl = CMIDlet.instance.getAppProperty("midlet-url");
		if (gameUrl == null || gameUrl.trim().length() == 0) {
			gameUrl = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
		}
		System.out.println("urlStr:" + gameUrl);
		try {
			// A missing or non-numeric property throws NumberFormatException here, which is
			// ignored, so starCount keeps its previous value.
			starCount = Integer.parseInt(CMIDlet.instance
					.getAppProperty("midlet-star"));
		} catch (Exception ex) {

		}
		// Zero, whether from the property or left over, becomes the default of three stars.
		// Negative values pass through, and drawSplash then shows no left halves.
		if (starCount == 0) {
			starCount = 3;
		}
		System.out.println("m_iStar:" + starCount);

		activeUrl = CMIDlet.instance.getAppProperty("active-url");
		if (activeUrl == null || activeUrl.trim().length() == 0) {
			activeUrl = "http://10.0.0.172:80/bizcontrol/OrderSingleGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_CP_SERVICE_ID&channelId=1000";
		}
		System.out.println("activeUrl:" + activeUrl);
		loadImages();
		loadFlag();
	}

	/**
	 * 加载游戏的标识
	 */
	private static void loadFlag() {
		RecordStore rs = null;
		try {
			// Opened without creating, so a missing store stays missing; any failure, including a
			// missing record 1, is ignored, and an opened store is closed all the same.
			rs = RecordStore.openRecordStore(recordName, false);
		} catch (Exception e) {
		}
		if (rs == null) {

			return;
		}
		try {
			byte[] data = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));
			dis.readBoolean();
			dis.close();
		} catch (Exception ex) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 绘画函数
	 */
	public static final void render(Graphics g) {
		switch (state) {
		case SCREEN_LOGO:
			/**
			 * 动画画面
			 */
			drawAnimated(g);
			break;
		case SPLASH_SCREEN:
			/**
			 * 欢迎画面
			 */
			drawSplash(g);
			break;
		case ANIMATION_SCREEN:
			break;
		}
	}

	/**
	 * 按键函数
	 */
	public static final void handleKey(int keyCode) {
		// keyCode is not examined; any key only clears Input and ImageAssets.lastKeyCode.
		Input.reset();
		ImageAssets.lastKeyCode = 0;

	}

	/**
	 * 加载图片
	 */
	public final void loadImages() {
		// An image that fails to load ends the whole try. Later images, the new columnX values,
		// startX and startY are then left unset, and the error is only printed.
		try {
			/**
			 * 申请内存空间
			 */
			logoImages = new Image[6];
			gameLogoImage = Image.createImage("/bin/sp/gamelogo.png");
			starImage = Image.createImage("/bin/sp/star.png");
			for (int i = 0; i < logoImages.length; i++) {
				logoImages[i] = Image.createImage("/bin/sp/logo" + i + ".png");
			}
			bgImage = Image.createImage("/bin/sp/bg.png");
			logo51Image = Image.createImage("/bin/sp/logo51.png");
			logo52Image = Image.createImage("/bin/sp/logo52.png");

			columnX[0] = 40;
			columnX[1] = 102;
			columnX[2] = 165;

			/**
			 * 星星间的间隔
			 */
			starGap = 2;
			// With a 20-pixel-wide star image and a 60-pixel logo, startX is (208 - 60 - 60 - 2)
			// >> 1 = 43.
			startX = (ScreenSize.width - 5 * (starGap + starImage.getWidth() / 2)
					- logoImages[2].getWidth() - starGap)
					>> 1;
			startY = ScreenSize.centerY;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the row at animStep, then advances animStep by one. The sleeps below block whichever
	 * thread calls render.
	 */
	private static void drawFrame(Graphics g) {
		g.drawImage(bgImage, ScreenSize.centerX, ScreenSize.centerY, Graphics.VCENTER
				| Graphics.HCENTER);
		for (int i = 0; i < columnX.length; i++) {
			try {
				/**
				 * 等待500毫秒之后再画
				 */
				if ((frames[animStep][i * 2] == 0 || frames[animStep][i * 2] == 1)
						&& frames[animStep][i * 2 + 1] == offsets[2]) {
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}
			if (frames[animStep][i * 2] != -1) {
				int x = columnX[i];
				// Types 3 and 4 ignore the column index. In a row such as {4, ..., 2, ..., 3,
				// ...}, column 0 draws logoImages[4] on the right and column 2 draws logoImages[3]
				// on the left.
				if (frames[animStep][i * 2] == 3) {
					x = columnX[0];
				} else if (frames[animStep][i * 2] == 4) {
					x = columnX[2];
				}
				/**
				 * 要画logo5
				 */
				if (frames[animStep][i * 2] == 5) {
					// logo51Image and logo52Image are top-anchored at fixed y 73 and 72 and nudged
					// one pixel left in columns 1 and 2. kinds[1] instead draws logoImages[5]
					// centred at y 100.
					int xShift[] = { 0, -1, -1 };
					if (frames[animStep][i * 2 + 1] == kinds[0]) {
						g.drawImage(logo51Image, x + xShift[i], 73 + logo5Offset,
								Graphics.TOP | Graphics.HCENTER);
					} else if (frames[animStep][i * 2 + 1] == kinds[1]) {
						g.drawImage(logoImages[frames[animStep][i * 2]], x,
								100 + logoOffset, Graphics.VCENTER | Graphics.HCENTER);
					} else if (frames[animStep][i * 2 + 1] == kinds[2]) {
						g.drawImage(logo52Image, x + xShift[i], 72 + logo5Offset,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					g.drawImage(logoImages[frames[animStep][i * 2]], x,
							frames[animStep][i * 2 + 1] + 100 + logoOffset,
							Graphics.VCENTER | Graphics.HCENTER);

				}
			}
		}
		animStep++;

		// Past the last row, releaseImages resets animStep to 0 and ImageAssets.setScreen(2) is
		// called. This thread then sleeps another second before returning.
		if (animStep >= frames.length) {
			releaseImages();
			ImageAssets.setScreen(2);
			try {
				/**
				 * 切换界面之后休眠1000毫秒
				 */
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Drops the splash images and leaves moreGameImage to releaseMoreGame. Do not call this again
	 * before the images are reloaded, because the loop reads logoImages.
	 */
	public static final void releaseImages() {
		/**
		 * 释放内存资源
		 */
		gameLogoImage = null;
		starImage = null;
		bgImage = null;
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		logo51Image = null;
		logo52Image = null;

		animStep = 0;
	}

	/**
	 * Clips to a window half the star image wide at (x, y) and draws the image shifted left by
	 * offsetX. An offsetX of 0 shows the left half, and half the width shows the right half. The
	 * clip is then reset to the full screen, not to the caller's clip.
	 */
	private static void drawStar(int x, int y, int offsetX, int offsetY,
			Graphics g) {
		g.setClip(x, y, starImage.getWidth() >> 1, starImage.getHeight());
		g.drawImage(starImage, x - offsetX, y - offsetY, Graphics.LEFT
				| Graphics.TOP);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

	}

	public static final void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		// Centres the game logo horizontally and vertically within the top half. With centerY 104
		// and a 40-pixel-high logo, its top is at (104 - 40) >> 1 = 32.
		g.drawImage(gameLogoImage, (ScreenSize.width - gameLogoImage.getWidth()) >> 1,
				(ScreenSize.centerY - gameLogoImage.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
		g.drawImage(logoImages[2], startX, startY,
				Graphics.LEFT | Graphics.TOP);

		// Five slots, each half a star image wide plus starGap. The first starCount slots show the
		// left half of the image and the rest show the right half. With startX 43, a 60-pixel
		// logo, gap 2 and a 20-pixel star image, the slots start at x 105, 117 and 129.
		for (int i = 0; i < 5; i++) {
			drawStar(
					startX + logoImages[2].getWidth() + starGap
							+ i * (starGap + (starImage.getWidth() >> 1)), startY
							+ ((logoImages[2].getHeight() - starImage
									.getHeight()) >> 1),
					(i < starCount ? 0 : (starImage.getWidth() >> 1)), 0, g);

		}
		loopIndex++;
		// loopIndex is not reset here, so every later call keeps state at SCREEN_LOGO.
		if (loopIndex >= loopCount) {
			/**
			 * 超过规定次数之后开始画下一个画面
			 */
			state = SCREEN_LOGO;
		}
	}

	public static final void drawAnimated(Graphics g) {
		/**
		 * 先画黑色背景
		 */
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		drawFrame(g);

	}

	/**
	 * Loads the image only once; a failed load leaves it null, and the next call tries again.
	 */
	public static final void loadMoreGame() {
		if (moreGameImage == null) {
			try {
				moreGameImage = Image.createImage("/bin/sp/moreGame.png");
			} catch (Exception ex) {
			}
		}

	}

	public static final void releaseMoreGame() {
		moreGameImage = null;
	}

	/**
	 * cX and cY are used as the full width and height: text is centred at half of each, and the
	 * soft labels sit 5 pixels in from the bottom corners. isCost takes priority over inMoreGame,
	 * and the plain confirmation is drawn when neither is set. Nothing is drawn while
	 * ImageAssets.running is false.
	 */
	public static final void drawExitDialog(Graphics g, int cX, int cY,
			boolean isCost) {
		/**
		 * 未运行则不需要画
		 */
		if (!ImageAssets.running) {
			return;
		}

		ImageAssets.fillScreen(g, 0);
		/**
		 * 白色文字
		 */
		String lines[] = new String[3];
		g.setColor(0xffffff);
		if (isCost) {
			g.drawImage(moreGameImage, cX / 2, cY / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			lines[0] = "你确定访问";
			lines[1] = "游戏频道";
			lines[2] = " 并退出游戏？";

			for (int i = 0; i < lines.length; i++) {
				// Each line is bottom-anchored one font height plus one pixel below the previous
				// line, starting at the vertical centre, so the first line ends at the centre.
				g.drawString(lines[i], cX / 2,
						cY / 2
								+ i
								* (g.getFont().getHeight() + 1),
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			// Drawn in the white set above, unlike the outlined labels, whose text is black with a
			// coloured outline.
			g.drawString("确定", 5, cY - 5,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", cX - 5, cY - 5,
					Graphics.RIGHT | Graphics.BOTTOM);
			return;
		}
		if (inMoreGame) {
			g.drawImage(moreGameImage, cX / 2, cY / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			lines[0] = "更多精彩游戏";
			lines[1] = "尽在游戏频道";
			lines[2] = "wap.games.example";
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], cX / 2,
						cY / 2
								+ i
								* (g.getFont().getHeight() + 1),
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			drawOutlinedText(g, "确认", 5, cY - 5, Graphics.LEFT
					| Graphics.BOTTOM, 0, 0xff0000);
			drawOutlinedText(g, "退出", cX - 5, cY - 5, Graphics.RIGHT
					| Graphics.BOTTOM, 0, 0x00ff00);
			return;
		}
		ImageAssets.fillScreen(g, 0);
		drawOutlinedText(g, "确认退出", cX / 2, cY / 2,
				Graphics.BOTTOM | Graphics.HCENTER, 0, 0xffffff);
		// Here the confirming label is on the right and the cancelling one on the left, the
		// reverse of the other two variants.
		drawOutlinedText(g, "是", cX - 5, cY - 5, Graphics.RIGHT
				| Graphics.BOTTOM, 0, 0xff0000);
		drawOutlinedText(g, "否", 5, cY - 5, Graphics.LEFT
				| Graphics.BOTTOM, 0, 0x00ff00);
	}

	/**
	 * 描边
	 * x:描边字符串x坐标
	 * y:描边字符串y坐标
	 * anchor:描边字符串锚点
	 * textColor: 字符的颜色
	 * outlineColor: 描边颜色
	 * @param g Graphics
	 * @param text String
	 * @param x int
	 * @param y int
	 * @param anchor int
	 * @param textColor int
	 * @param outlineColor int
	 */
	public static final void drawOutlinedText(Graphics g, String text,
			int x, int y, int anchor, int textColor, int outlineColor) {
		int previousColor = g.getColor();
		// Only the BASELINE | HCENTER anchor is shifted down by ScreenSize.baselineOffset; every
		// other anchor uses y as given.
		if (anchor == (Graphics.BASELINE | Graphics.HCENTER)) {
			y = y + ScreenSize.baselineOffset;
		}
		// Four copies offset by one pixel in outlineColor form the outline. The text in textColor is
		// drawn on top last, then the caller's colour is restored.
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
		g.setColor(previousColor);
	}

	/**
	 * 按键函数
	 */
	public static final void handleKeyResult(int result, boolean isCost) {
		/**
		 * 无效按键
		 */
		if (result == 0) {
			return;
		}
		int keyCode = Math.abs(result);

		Input.reset();
		ImageAssets.lastKeyCode = 0;
		// In the cost dialog, 6 stops the game and asks the platform to open gameUrl, and 7
		// returns to ImageAssets.prevScreenId.
		if (isCost) {
			if (keyCode == 6) {
				ImageAssets.running = false;
				try {
					CMIDlet.instance.platformRequest(gameUrl);
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (keyCode == 7) {
				ImageAssets.setScreen(ImageAssets.prevScreenId);
			}
		} else {
			// The plain dialog has two stages. In the first, 7 sets inMoreGame so that
			// drawExitDialog next shows the more-games variant, and 6 returns to the previous
			// screen. In the second, both 6 and 7 stop the game, and only 6 also opens gameUrl;
			// inMoreGame is not cleared here.
			if (!inMoreGame) {
				if (keyCode == 7) {
					inMoreGame = true;
				}
				if (keyCode == 6) {
					ImageAssets.setScreen(ImageAssets.prevScreenId);
				}
			} else {
				if (keyCode == 7) {
					ImageAssets.running = false;

				}

				if (keyCode == 6) {
					ImageAssets.running = false;
					try {
						CMIDlet.instance.platformRequest(gameUrl);
						Thread.sleep(500);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
