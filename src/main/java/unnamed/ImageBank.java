package unnamed;

/**
 * 图片组
 */
public final class ImageBank
{
	public final void release()
	{
	}
}
