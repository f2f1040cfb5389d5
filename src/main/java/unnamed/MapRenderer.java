package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图绘制
 * The visible tiles are drawn into a view-sized buffer when the view moves or a redraw is forced,
 * and the buffer is copied to the screen each frame.
 */
public final class MapRenderer
{
	/**
	 * One buffer serves every renderer and is sized from the view when prepare runs, so prepare
	 * must come before the first scrollTo and again after the view size changes.
	 */
	private static Image buffer;

	public MapData map;

	/**
	 * Top-left of the map drawn in the buffer; -1 when the buffer holds nothing.
	 */
	private int bufferX = -1;

	private int bufferY = -1;

	public MapRenderer(MapData map)
	{
		this.map = map;
	}

	public static final void prepare()
	{
		buffer = Image.createImage(ScreenSize.viewWidth, ScreenSize.viewHeight);
	}

	/**
	 * Cuts the map's tileset into MapData.tileImages unless they are already loaded.
	 */
	public static final void loadMap(int id)
	{
		MapData map = MapData.getInstance();
		// The tile images are static and outlive a map, so later maps reuse them until
		// MapData.tileImages is set back to null.
		if (MapData.tileImages != null)
		{
			return;
		}
		Image tileset = Painter.loadImage(map.tileset);
		int size = map.tileSize;
		// Only whole tiles are cut. For example, a 96 by 40 sheet of 16-pixel tiles gives 6 by 2 =
		// 12 images, and the last 8 rows of pixels are left out.
		MapData.tileImages = new Image[tileset.getWidth() / size * (tileset.getHeight() / size)];
		for (int i = 0; i < MapData.tileImages.length; i++)
		{
			// Tiles are numbered left to right, then down. On a 96-pixel-wide sheet with 16-pixel
			// tiles, tile 7 starts at x = 112 % 96 = 16 and y = 112 / 96 * 16 = 16.
			int x = i * size % tileset.getWidth();
			int y = i * size / tileset.getWidth() * size;
			MapData.tileImages[i] = Image.createImage(tileset, x, y, size, size, 0);
		}
	}

	/**
	 * Redraws the buffer at the view's top-left x, y when it moved or force is set.
	 */
	public final void scrollTo(int x, int y, boolean force)
	{
		if (!force && x == bufferX && y == bufferY)
		{
			return;
		}
		bufferX = x;
		bufferY = y;
		Graphics g = buffer.getGraphics();
		// The black fill clears the previous view, so empty cells and cells past the map's edge
		// show black.
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.viewWidth, ScreenSize.viewHeight);
		int size = map.tileSize;
		// The column and row ranges are clamped to the map, so a view hanging over an edge reads
		// no cells outside it.
		int firstCol = Math.max(0, x / size);
		int firstRow = Math.max(0, y / size);
		// The view's last pixel sets the last tile. At x 10 with a 208-pixel view and 16-pixel
		// tiles, that is (10 + 207) / 16 = 13.
		int lastCol = Math.min(map.cols - 1, (x + ScreenSize.viewWidth - 1) / size);
		int lastRow = Math.min(map.rows - 1, (y + ScreenSize.viewHeight - 1) / size);
		for (int i = 0; i < map.layers.length; i++)
		{
			for (int row = firstRow; row <= lastRow; row++)
			{
				for (int col = firstCol; col <= lastCol; col++)
				{
					// Tile bytes are read unsigned (0 to 255). Tile 0 is empty and tile n draws
					// tileImages[n - 1]. Later layers cover earlier ones.
					int tile = map.layers[i][row * map.cols + col] & 0xFF;
					if (tile != 0)
					{
						g.drawImage(MapData.tileImages[tile - 1], col * size - x, row * size - y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	/**
	 * Copies the buffer for a view whose top-left is x, y; a view moved since the last scrollTo
	 * (a shake) shifts the copy.
	 */
	public final void draw(Graphics g, int x, int y)
	{
		// If the buffer was made at x 100 and a shaken view is at 103, the copy lands 3 pixels to
		// the left.
		g.drawImage(buffer, bufferX - x, bufferY - y, Graphics.TOP | Graphics.LEFT);
	}
}
