package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图绘制
 */
public final class MapRenderer
{
	public MapData map;

	public MapRenderer(MapData map)
	{
		this.map = map;
	}

	public static final void prepare()
	{
	}

	public static final void loadMap(int id)
	{
	}

	public final void scrollTo(int x, int y, boolean force)
	{
	}

	public final void draw(Graphics g, int x, int y)
	{
	}
}
