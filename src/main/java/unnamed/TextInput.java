package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 姓名输入
 * Mode 0 shows the name: fire opens the letter picker and left erases the last letter. Mode 1 is
 * the picker: up and down choose a letter and fire adds it. The caller's right soft key returns
 * to mode 0.
 */
public final class TextInput
{
	/**
	 * 36 letters, so letter runs from 0 to 35.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final int MAX_LENGTH = 8;

	public String text = "";

	public int mode;

	private int letter;

	private int x;

	private int y;

	private int w;

	private int h;

	private int cursorColor;

	private int backColor;

	private int textColor;

	public final void setup(int x, int y, int w, int h, int cursorColor, int backColor, int textColor)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.cursorColor = cursorColor;
		this.backColor = backColor;
		this.textColor = textColor;
		text = "";
		mode = 0;
		letter = 0;
	}

	public final void update()
	{
		if (mode == 0)
		{
			// Fire switches to the picker; nothing in update switches back to mode 0.
			if (Input.isPressed(16384))
			{
				mode = 1;
			}
			else if (Input.isPressed(4) && text.length() > 0)
			{
				text = text.substring(0, text.length() - 1);
			}
		}
		else if (Input.isPressed(1))
		{
			// Adding length - 1 before % keeps the index non-negative: from 0, this step goes to
			// 35, the letter '9'.
			letter = (letter + LETTERS.length() - 1) % LETTERS.length();
		}
		else if (Input.isPressed(2))
		{
			letter = (letter + 1) % LETTERS.length();
		}
		else if (Input.isPressed(16384) && text.length() < MAX_LENGTH)
		{
			text += LETTERS.charAt(letter);
		}
	}

	public final void draw(Graphics g)
	{
		g.setColor(backColor);
		g.fillRect(x, y, w, h);
		g.setColor(textColor);
		// drawRect covers w + 1 by h + 1 pixels, so the border reaches one pixel past the fill on
		// the right and bottom.
		g.drawRect(x, y, w, h);
		Painter.drawText(g, text, x + 4, y + h / 2, Graphics.BASELINE | Graphics.LEFT, textColor, -1);
		if (mode == 1)
		{
			// The letter under choice is shown right after the name, as a preview in the cursor
			// colour.
			int cx = x + 4 + ScreenSize.primaryFont.stringWidth(text);
			Painter.drawText(g, String.valueOf(LETTERS.charAt(letter)), cx, y + h / 2, Graphics.BASELINE | Graphics.LEFT, cursorColor, -1);
		}
	}
}
