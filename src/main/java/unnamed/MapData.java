package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 地图数据
 */
public final class MapData
{
	private static MapData instance;

	public static Image[] tileImages;

	public int width;

	public int height;

	public static final MapData getInstance()
	{
		if (instance == null)
		{
			instance = new MapData();
		}
		return instance;
	}

	public final void load(int id, String path)
	{
	}

	public final void setTile(int layer, int col, int row, int tile)
	{
	}

	public final void release(boolean all)
	{
	}
}
