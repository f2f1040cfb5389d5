/*
 * Saves and restores game progress in MIDP record stores, using one store per name and a 1-based
 * record number inside it. save serialises into a byte buffer and writes it through writeRecord,
 * and load reads through readRecord and hands the bytes to deserialize. Only the CS_GAME name
 * carries content: the map id and six score-and-name pairs from ImageAssets, written and read in
 * the same order. The other three recognised names write an empty record and read nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档功能
 */
public final class SaveStore {

	static {
		// Runs when the class is first initialised. The SplashScreen constructor reads application
		// properties into SplashScreen's static fields and loads its images.
		new SplashScreen();
	}

	/**
	 * For a name outside the four recognised ones, data stays null, so writeRecord fails on
	 * data.length and save returns false.
	 */
	private static byte[] serialize(String dbName, int recNum, ByteArrayOutputStream baos, DataOutputStream dos) throws Exception {
		byte[] data = null;
		if (dbName.equals("CS_GAME")) {
			System.out.println("-------write DB_NAME_GAME--------");

			dos.writeInt(ImageAssets.mapId);
			for (int i = 0; i < 6; i++) {
				dos.writeInt(ImageAssets.highScores[i]);
				dos.writeUTF(ImageAssets.highScoreNames[i]);
			}

			data = baos.toByteArray();
		} else if (dbName.equals("CS_CONFIG")) {
			data = baos.toByteArray();
		} else if (dbName.equals("CS_CLEAR_GAME")) {
			data = baos.toByteArray();
		} else if (dbName.equals("CS_JOIN")) {
			data = baos.toByteArray();
		}

		return data;
	}

	/**
	 * A record shorter than the CS_GAME layout throws EOFException, which load turns into false;
	 * any ImageAssets fields read before that point are already changed.
	 */
	private static boolean deserialize(String dbName, int recNum, DataInputStream dis) throws Exception {
		if (dbName.equals("CS_GAME")) {
			System.out.println("-------read DB_NAME_GAME--------");

			ImageAssets.mapId = dis.readInt();
			for (int i = 0; i < 6; i++) {
				ImageAssets.highScores[i] = dis.readInt();
				ImageAssets.highScoreNames[i] = dis.readUTF();
			}

			System.out.println("-------read end--------");
		} else if (dbName.equals("CS_CONFIG")) {
		} else if (dbName.equals("CS_CLEAR_GAME")) {
		} else if (dbName.equals("CS_JOIN")) {
		}

		return true;
	}

	public static final boolean hasSaveData() {
		// 本地记录检测当前用度是否有存档记录
		RecordStore rs = null;
		try {
			// The store is opened without creating it, so this check never makes an empty store.
			rs = RecordStore.openRecordStore("CS_GAME", false);
		} catch (Exception ex) {}
		try {
			if (rs != null && rs.getNumRecords() > 0)
				return true;
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			close(rs);
		}
	}

	public static final boolean save(String dbName, int recNum) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] data = serialize(dbName, recNum, baos, dos);
			boolean written = writeRecord(dbName, recNum, data);
			baos.close();

			return written;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private static boolean writeRecord(String dbName, int recNum, byte[] data) {
		RecordStore rs = null;
		try {
			// open DB
			rs = RecordStore.openRecordStore(dbName, true);
			if (rs == null)
				return false;

			// check record(s)
			while (rs.getNumRecords() < recNum) {
				rs.addRecord(new byte[]{ 0 }, 0, 1);
			}

			rs.setRecord(recNum, data, 0, data.length);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// close DB
			close(rs);
		}
	}

	public static final boolean load(String dbName, int recNum) {
		try {
			byte[] data = readRecord(dbName, recNum);
			if (data == null)
				return false;

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));
			boolean success = deserialize(dbName, recNum, dis);
			dis.close();

			return success;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private static byte[] readRecord(String dbName, int recNum) {
		RecordStore rs = null;
		try {
			// open DB
			rs = RecordStore.openRecordStore(dbName, true);
			if (rs == null || rs.getNumRecords() < recNum)
				return null;

			return rs.getRecord(recNum);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// close DB
			close(rs);
		}
	}

	/**
	 * Errors are printed rather than thrown, so this can run in a finally block without replacing
	 * the caller's return value.
	 */
	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
