/*
 * Parses the flying game's map data from one bundled binary resource into static short tables.
 * load runs five readers in turn on one shared DataInputStream, and each reader consumes exactly
 * its own section, so the call order must match the byte layout of the file. Four sections share
 * one shape: a group count, then a record count for each group, then fixed-width records of
 * big-endian shorts. The section stored in paths instead holds rows of single signed bytes.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 飞机游戏地图数据
 */
public final class FlyerData {

	/**
	 * One array per group; each record is four shorts read in file order.
	 */
	public static short[][][] tiles;

	public static short[][][] objects;

	public static short[][][] events;

	public static short[][] paths;

	/**
	 * Call this before reading the tables. Any exception is printed and stops parsing, so tables
	 * assigned before the failure keep their new contents and the rest keep whatever they held
	 * before.
	 */
	public static final void load() {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(("").getClass().getResourceAsStream("/bin/flyer.bin"));

			tiles = readTiles(dis);
			objects = readObjects(dis);
			// This call advances the stream past a section of five-short records, so that
			// readRawData starts at the beginning of its own section.
			readPaths(dis);
			paths = readRawData(dis);
			events = readEvents(dis);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception ex) {
			}
		}
	}

	private static short[][][] readTiles(DataInputStream dis) throws Exception {
		// Counts are signed shorts. Zero gives an empty array, and a negative count throws
		// NegativeArraySizeException, which load catches.
		short[][][] data = new short[dis.readShort()][][];
		for (int i = 0; i < data.length; i++) {
			short[][] records = new short[dis.readShort()][];
			for (int j = 0; j < records.length; j++) {
				short[] attrs = new short[4];
				attrs[0] = dis.readShort();
				attrs[1] = dis.readShort();
				attrs[2] = dis.readShort();
				attrs[3] = dis.readShort();
				records[j] = attrs;
			}
			data[i] = records;
		}

		return data;
	}

	private static short[][][] readObjects(DataInputStream dis) throws Exception {
		short[][][] data = new short[dis.readShort()][][];
		for (int i = 0; i < data.length; i++) {
			short[][] records = new short[dis.readShort()][];
			for (int j = 0; j < records.length; j++) {
				short[] attrs = new short[14];
				attrs[0] = dis.readShort();
				attrs[1] = dis.readShort();
				attrs[2] = dis.readShort();
				attrs[3] = dis.readShort();
				attrs[4] = dis.readShort();
				// A negative value in slot 4 is shifted up by 360, so -90 is stored as 270;
				// non-negative values are kept as read.
				if (attrs[4] < 0)
					attrs[4] = (short)(360 + attrs[4]);
				attrs[5] = dis.readShort();
				attrs[6] = dis.readShort();
				attrs[7] = dis.readShort();
				attrs[8] = dis.readShort();
				attrs[9] = dis.readShort();
				attrs[10] = dis.readShort();
				attrs[11] = dis.readShort();
				attrs[12] = dis.readShort();
				attrs[13] = dis.readShort();
				records[j] = attrs;
			}
			data[i] = records;
		}

		return data;
	}

	private static short[][][] readPaths(DataInputStream dis) throws Exception {
		short[][][] data = new short[dis.readShort()][][];
		for (int i = 0; i < data.length; i++) {
			short[][] records = new short[dis.readShort()][];
			for (int j = 0; j < records.length; j++) {
				short[] attrs = new short[5];
				attrs[0] = dis.readShort();
				attrs[1] = dis.readShort();
				attrs[2] = dis.readShort();
				attrs[3] = dis.readShort();
				attrs[4] = dis.readShort();
				records[j] = attrs;
			}
			data[i] = records;
		}

		return data;
	}

	private static short[][] readRawData(DataInputStream dis) throws Exception {
		short[][] data = new short[dis.readShort()][];
		for (int i = 0; i < data.length; i++) {
			// The count is in pairs of bytes, so a count of 3 reads 6 signed bytes (-128 to 127)
			// widened to short. A count of 0 gives an empty row.
			short[] records = new short[dis.readShort() << 1];
			for (int j = 0; j < records.length; j++) {
				records[j] = dis.readByte();
			}
			data[i] = records;
		}

		return data;
	}

	private static short[][][] readEvents(DataInputStream dis) throws Exception {
		short[][][] data = new short[dis.readShort()][][];
		for (int i = 0; i < data.length; i++) {
			short[][] records = new short[dis.readShort()][];
			for (int j = 0; j < records.length; j++) {
				System.out.println("");
				short[] attrs = new short[3];
				attrs[0] = dis.readShort();
				attrs[1] = dis.readShort();
				attrs[2] = dis.readShort();
				records[j] = attrs;
			}
			data[i] = records;
		}

		return data;
	}
}
