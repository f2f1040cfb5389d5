package unnamed;

import java.io.DataInputStream;

/**
 * 游戏数据表
 * loadCommon: FlyerData.load(), and the bank and animation counts at the head of animation.bin
 * (see AnimationLoader).
 * table.bin (loadTables): short typeCount, short[typeCount] classIds; short choiceCount and per
 * choice a UTF text, a short signCount and the signs, a short optionCount and the UTF options;
 * then the section Record.load reads.
 * setting.bin (loadSettings): int flags, short portraitAnimation, short styleCount and per style
 * a short colour index and a short font (0 to 2).
 * map.bin (loadMap), sections 1 and 2 of the map (see MapData): short actorCount, per record a
 * short length and the shorts; short scriptCount, per script a short length (steps), short
 * actorCount and the actor records, short dataCount and the data.
 * Actor record shorts: 0 type, 1 layer, 2 flags, 3 action, 4 animation, 5 hp, 7 direction, 8 x,
 * 9 y (pixels), 10-13 rect left, top, right, bottom, 15 boss id or owner id; 6 and 14 are spare,
 * and from 16 on each type keeps its own (exits: target map, arrival x, y, facing).
 */
public final class Resources
{
	private static Resources instance;

	public static int actorCount;

	public static short[] actorData;

	public static int[] actorOffsets;

	public static short[] classIds;

	public static int flags;

	public static Animation[] animations = new Animation[0];

	public static int animationCount;

	public static ImageBank[] imageBanks = new ImageBank[0];

	public static short portraitAnimation;

	public static short[][] textStyles;

	public static String[] choiceTexts;

	public static short[][] choiceSigns;

	public static String[][] choiceOptions;

	public static int[] choiceResults;

	public static int scriptCount;

	public static int[] scriptLengths;

	public static int[] scriptActorCounts;

	public static short[][] scriptActors;

	public static short[][] scriptData;

	public static final Resources getInstance()
	{
		if (instance == null)
		{
			instance = new Resources();
		}
		return instance;
	}

	static DataInputStream open(String path)
	{
		// getResourceAsStream gives null for a missing file. The first read then throws, and the
		// loaders catch that.
		return new DataInputStream(Resources.class.getResourceAsStream(path));
	}

	static short[] readShorts(DataInputStream dis) throws Exception
	{
		// The count is a signed short, so a list holds at most 32767 entries. A larger count reads
		// as negative and the array creation throws.
		short[] data = new short[dis.readShort()];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = dis.readShort();
		}
		return data;
	}

	public final void loadCommon()
	{
		FlyerData.load();
		try
		{
			DataInputStream dis = open("/bin/animation.bin");
			// Only the two counts are read here. Both arrays are sized but their entries stay
			// null.
			imageBanks = new ImageBank[dis.readShort()];
			animationCount = dis.readShort();
			animations = new Animation[animationCount];
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void loadTables()
	{
		try
		{
			DataInputStream dis = open("/bin/table.bin");
			classIds = readShorts(dis);
			int count = dis.readShort();
			choiceTexts = new String[count];
			choiceSigns = new short[count][];
			choiceOptions = new String[count][];
			// Every choice result starts at 0, so command 3 with n = 0 matches a choice that was
			// never shown.
			choiceResults = new int[count];
			for (int i = 0; i < count; i++)
			{
				choiceTexts[i] = dis.readUTF();
				choiceSigns[i] = readShorts(dis);
				choiceOptions[i] = new String[dis.readShort()];
				for (int j = 0; j < choiceOptions[i].length; j++)
				{
					choiceOptions[i][j] = dis.readUTF();
				}
			}
			// Record.load reads on from this same stream, so it must come after the choices.
			Record.load(dis);
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void loadSettings()
	{
		try
		{
			DataInputStream dis = open("/bin/setting.bin");
			flags = dis.readInt();
			portraitAnimation = dis.readShort();
			// Each style is a pair: a colour index into ScreenSize.colors, then a font number.
			textStyles = new short[dis.readShort()][2];
			for (int i = 0; i < textStyles.length; i++)
			{
				textStyles[i][0] = dis.readShort();
				textStyles[i][1] = dis.readShort();
			}
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the map's actor records and scripts, and makes the per-map tables that go with the
	 * records (actor bindings, visibility masks) and the effect slots.
	 */
	public final void loadMap(int id)
	{
		try
		{
			DataInputStream dis = MapData.openSection("/bin/map.bin", id, 1);
			actorCount = dis.readShort();
			short[][] records = new short[actorCount][];
			// The first pass gets the total size and the second packs all records into one array.
			// Records of 20 and 18 shorts get offsets 0 and 20, and 38 shorts in all.
			int total = 0;
			for (int i = 0; i < actorCount; i++)
			{
				records[i] = readShorts(dis);
				total += records[i].length;
			}
			actorData = new short[total];
			actorOffsets = new int[actorCount];
			total = 0;
			for (int i = 0; i < actorCount; i++)
			{
				actorOffsets[i] = total;
				System.arraycopy(records[i], 0, actorData, total, records[i].length);
				total += records[i].length;
			}
			dis.readInt();
			scriptCount = dis.readShort();
			scriptLengths = new int[scriptCount];
			scriptActorCounts = new int[scriptCount];
			scriptActors = new short[scriptCount][];
			scriptData = new short[scriptCount][];
			for (int i = 0; i < scriptCount; i++)
			{
				// This is the script's step count, not the number of shorts in its data.
				scriptLengths[i] = dis.readShort();
				scriptActors[i] = readShorts(dis);
				scriptActorCounts[i] = scriptActors[i].length;
				scriptData[i] = readShorts(dis);
			}
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// These tables are made even when the read failed, sized by actorCount as far as it was
		// read.
		ImageAssets.actorBinding = new short[actorCount];
		ImageAssets.actorVisibility = new long[actorCount];
		// Each map load empties all 16 effect slots.
		EffectLayer.effects = new short[16][];
	}
}
