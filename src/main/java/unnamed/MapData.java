package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 地图数据
 * map.bin holds, for each map in id order, four sections, each an int byte length and then its
 * bytes: 0 tiles (read here), 1 actor records and 2 cutscene scripts (Resources.loadMap), 3
 * events (left to the script engine). The tiles section is short tileSize, short cols, short
 * rows, UTF tileset image name, byte layerCount, then per layer cols*rows unsigned bytes row by
 * row: 0 is no tile, n is cell n-1 of the tileset.
 */
public final class MapData
{
	private static MapData instance;

	/**
	 * The tileset cut into cells; shared by every map and kept until a full release.
	 */
	public static Image[] tileImages;

	public int width;

	public int height;

	int tileSize;

	int cols;

	int rows;

	String tileset;

	byte[][] layers;

	public static final MapData getInstance()
	{
		if (instance == null)
		{
			instance = new MapData();
		}
		return instance;
	}

	/**
	 * Opens path at the start of the given section of map id.
	 */
	static DataInputStream openSection(String path, int id, int section) throws Exception
	{
		DataInputStream dis = Resources.open(path);
		// Each section is skipped by its length. Section s of map id comes after id × 4 + s
		// sections: map 2, section 1 skips 9.
		for (int i = 0; i < id * 4 + section; i++)
		{
			dis.readFully(new byte[dis.readInt()]);
		}
		// This reads the wanted section's own length, leaving the stream at its first byte.
		dis.readInt();
		return dis;
	}

	public final void load(int id, String path)
	{
		try
		{
			DataInputStream dis = openSection(path, id, 0);
			tileSize = dis.readShort();
			cols = dis.readShort();
			rows = dis.readShort();
			tileset = dis.readUTF();
			// The layer count is a signed byte, so it can be at most 127.
			layers = new byte[dis.readByte()][cols * rows];
			for (int i = 0; i < layers.length; i++)
			{
				dis.readFully(layers[i]);
			}
			dis.close();
			// For example, 16 px tiles over 40 columns make a map 640 px wide.
			width = cols * tileSize;
			height = rows * tileSize;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void setTile(int layer, int col, int row, int tile)
	{
		// Tiles 128 to 255 are stored as negative bytes, and the format reads them back unsigned.
		layers[layer][row * cols + col] = (byte) tile;
	}

	/**
	 * Drops the tile layers; all also drops the shared tile images.
	 */
	public final void release(boolean all)
	{
		layers = null;
		if (all)
		{
			tileImages = null;
		}
	}
}
