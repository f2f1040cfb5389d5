/*
 * Reads a table of records from a stream: a count, then for each record a key byte, a skipped
 * byte, four strings and four flagged optional blocks, all read only to advance the stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class Record
{
	public static Record[] table = new Record[127];

	public static final void load(DataInputStream dis) throws Exception
	{
		short len = dis.readShort();
		for (int i = 0; i < len; i++)
		{
			byte key = dis.readByte();
			dis.readByte();
			// Only the key is kept. Keys outside 0 to 126 throw, and a repeated key replaces the
			// earlier entry.
			table[key] = new Record();
			dis.readUTF();
			dis.readUTF();
			dis.readUTF();
			dis.readUTF();

			if (dis.readByte() == 1)
			{
				dis.readShort();
				dis.readByte();
				dis.readShort();
			}

			if (dis.readByte() == 1)
			{
				dis.readShort();
				dis.readByte();
				dis.readShort();
			}

			if (dis.readByte() == 1)
			{
				dis.readShort();
				dis.readShort();
			}

			if (dis.readByte() == 1)
			{
				dis.readShort();
				dis.readShort();
			}
		}
	}
}
