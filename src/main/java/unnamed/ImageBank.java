package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 图片组
 * One image the animations cut their frames from, /bin/sp/NAME.png.
 */
public final class ImageBank
{
	String name;

	Image image;

	ImageBank(String name)
	{
		this.name = name;
	}

	public final void release()
	{
		// Animation.drawFrame draws nothing from a bank without an image.
		image = null;
	}
}
