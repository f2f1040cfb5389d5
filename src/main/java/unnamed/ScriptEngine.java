package unnamed;

import java.io.DataInputStream;

/**
 * 事件脚本
 * /bin/event.bin: short variableCount, byte[variableCount] variable types (2 is cleared on each
 * map load), short switchCount, short entryCount and per entry a UTF title and a UTF text (the
 * attribute screen's scrolling text); then per map in id order an int byte length and the map's
 * events: short eventCount, per event a short count and the actor records that start it
 * (eventArgs), a short count and the commands (events); short dialogCount, per dialog a UTF text
 * (dialogTexts), a short count and the signs (dialogSigns: char index, kind, argument).
 * A command is its number and then its arguments; a target is a position in the event's shorts.
 *  0 end: play resumes (4)
 *  1 dialog type, actor, flag, portrait, text (15)
 *  2 choice slot (18)
 *  3 go to target if the choice in slot was option n: slot, n, target
 *  4 camera pan to map pixel x, y (17)
 *  5 cutscene script, actor record, mode (0 in screen 19, 1 in play, which ends the event)
 *  6 map change map, x, y, facing, flag (1: the new map's event 0 runs on arrival)
 *  7 tile layer, col, row, tile
 *  8 variable i = v; 9 go to target if variable i is v: i, v, target
 * 10 switch i = v; 11 go to target if switch i is on: i, target
 * 12 go to target
 * 13 freeze frames; 14 pause frames (both wait in play, 4, then come back)
 * 15 scene bars type; 16 shake amount, time; 17 snow on; 18 fade direction, speed;
 * 19 wipe direction, cell size; 20 line colour, x1, y1, x2, y2, frames; 21 bar fill, width, height
 * 22 screen id, entry (the attribute screen's entry)
 */
public final class ScriptEngine
{
	/**
	 * A command is holding the event screen (a line on show); leaving the screen drops it.
	 */
	public static boolean busy;

	public static int freezeTimer;

	public static int pauseTimer;

	/**
	 * The actor a wait (pan, freeze, pause) watches: the event goes on once the timer has run
	 * out and the actor is finished.
	 */
	public static Actor watchedActor;

	public static int[] variables = new int[0];

	public static byte[] variableTypes = new byte[0];

	public static int[] switches = new int[0];

	public static short[][] events;

	public static short[][] eventArgs;

	public static String[] dialogTexts;

	public static short[][] dialogSigns;

	public static String[] entries;

	/**
	 * -1 means no event is running; the next update then returns to play.
	 */
	private static int event = -1;

	private static int pc;

	private static int entry = -1;

	/**
	 * line holds a colour index (into ScreenSize.colors), x1, y1, x2, y2. hold is the number of
	 * frames left to show it.
	 */
	private static short[] line;

	private static int hold;

	/**
	 * Reads the variables, switches and entries at the head of event.bin.
	 */
	public static final void init()
	{
		try
		{
			DataInputStream dis = Resources.open("/bin/event.bin");
			variableTypes = new byte[dis.readShort()];
			dis.readFully(variableTypes);
			variables = new int[variableTypes.length];
			switches = new int[dis.readShort()];
			// Each entry has two strings, so entry k's title is at 2k and its text at 2k + 1.
			entries = new String[dis.readShort() * 2];
			for (int i = 0; i < entries.length; i++)
			{
				entries[i] = dis.readUTF();
			}
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the map's events and dialogs and readies event 0, which a map change that asks for
	 * it runs on arrival.
	 */
	public static final void loadMap(int id)
	{
		try
		{
			DataInputStream dis = Resources.open("/bin/event.bin");
			// The head is skipped by reading the same fields init reads, so the two must stay in
			// step with the file layout.
			dis.readFully(new byte[dis.readShort()]);
			dis.readShort();
			for (int i = dis.readShort() * 2; i > 0; i--)
			{
				dis.readUTF();
			}
			// Earlier maps are skipped by their byte lengths. The current map's own length is read
			// and dropped just after.
			for (int i = 0; i < id; i++)
			{
				dis.readFully(new byte[dis.readInt()]);
			}
			dis.readInt();
			events = new short[dis.readShort()][];
			eventArgs = new short[events.length][];
			for (int i = 0; i < events.length; i++)
			{
				eventArgs[i] = Resources.readShorts(dis);
				events[i] = Resources.readShorts(dis);
			}
			dialogTexts = new String[dis.readShort()];
			dialogSigns = new short[dialogTexts.length][];
			for (int i = 0; i < dialogTexts.length; i++)
			{
				dialogTexts[i] = dis.readUTF();
				dialogSigns[i] = Resources.readShorts(dis);
			}
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Event 0 is only readied here, even if the read failed. It runs only once something opens
		// screen 16.
		event = 0;
		pc = 0;
	}

	/**
	 * Starts event e of the current map and opens the event screen (16), which runs it; people
	 * and exits call this for the event whose eventArgs[e] holds their actor record.
	 */
	public static final void start(int e)
	{
		event = e;
		pc = 0;
		ImageAssets.setScreen(16);
	}

	/**
	 * Runs on the event screen: commands one after another until one opens another screen; with
	 * no event running, play resumes.
	 */
	public static final void update()
	{
		if (busy)
		{
			// The line is added again each frame while hold counts down. A hold of 1 shows it for
			// a single frame, then commands go on in that same frame.
			ScreenEffects.addLine(ScreenSize.colors[line[0]], line[1], line[2], line[3], line[4]);
			if (--hold > 0)
			{
				return;
			}
			busy = false;
		}
		// Commands that neither change the screen nor set busy (jumps, assignments, effects) all
		// run back to back in one frame.
		while (ImageAssets.screenId == 16 && !busy)
		{
			// pc at or past the end (after command 0, a play-mode cutscene or an unknown command)
			// ends the event and returns to play.
			if (event < 0 || pc >= events[event].length)
			{
				event = -1;
				ImageAssets.setScreen(4);
				return;
			}
			run(events[event]);
		}
	}

	private static void run(short[] code)
	{
		int op = code[pc];
		switch (op)
		{
			case 0:
				pc = code.length;
				return;
			case 1:
				ImageAssets.dialogType = code[pc + 1];
				ImageAssets.dialogActorId = code[pc + 2];
				ImageAssets.dialogFlag = code[pc + 3];
				ImageAssets.dialogPortraitId = code[pc + 4];
				ImageAssets.dialogIndex = code[pc + 5];
				pc += 6;
				ImageAssets.setScreen(15);
				return;
			case 2:
				ImageAssets.dialogSlot = (byte) code[pc + 1];
				pc += 2;
				ImageAssets.setScreen(18);
				return;
			case 3:
				// The target is an absolute position in the event's shorts, not an offset.
				pc = Resources.choiceResults[code[pc + 1]] == code[pc + 2] ? code[pc + 3] : pc + 4;
				return;
			case 4:
				// Map pixels are turned into the 8-fraction-bit form that actor positions use.
				ImageAssets.targetX = code[pc + 1] << 8;
				ImageAssets.targetY = code[pc + 2] << 8;
				pc += 3;
				ImageAssets.setScreen(17);
				// The pan's wait reuses pauseTimer, so tickPause counts it down like a pause.
				pauseTimer = ImageAssets.cameraSteps;
				watch();
				return;
			case 5:
				ImageAssets.scriptIndex = code[pc + 1];
				ImageAssets.scriptActorIndex = code[pc + 2];
				ImageAssets.scriptActor = ImageAssets.ensureActor(code[pc + 2]);
				// -1 places the cutscene before its first step.
				ImageAssets.scriptStep = -1;
				if (code[pc + 3] == 0)
				{
					pc += 4;
					ImageAssets.setScreen(19);
					return;
				}
				pc = code.length;
				return;
			case 6:
				pc += 6;
				ImageAssets.beginMapTransition(code[pc - 5], code[pc - 4], code[pc - 3], code[pc - 2], code[pc - 1] != 0);
				return;
			case 7:
				ImageAssets.mapRenderer.map.setTile(code[pc + 1], code[pc + 2], code[pc + 3], code[pc + 4]);
				// The key packs col above 12 bits: col 3, row 5 gives 12293. Rows must stay below
				// 4096 for keys to stay distinct.
				ImageAssets.storeActorState(1, ImageAssets.mapId, code[pc + 2] << 12 | code[pc + 3], new short[] { code[pc + 1], code[pc + 4] });
				// The redraw is forced because the camera has not moved and scrollTo would
				// otherwise keep the old buffer.
				ImageAssets.mapRenderer.scrollTo(Camera.x, Camera.y, true);
				pc += 5;
				return;
			case 8:
				variables[code[pc + 1]] = code[pc + 2];
				pc += 3;
				return;
			case 9:
				pc = variables[code[pc + 1]] == code[pc + 2] ? code[pc + 3] : pc + 4;
				return;
			case 10:
				switches[code[pc + 1]] = code[pc + 2];
				pc += 3;
				return;
			case 11:
				pc = switches[code[pc + 1]] != 0 ? code[pc + 2] : pc + 3;
				return;
			case 12:
				pc = code[pc + 1];
				return;
			case 13:
				freezeTimer = code[pc + 1];
				pc += 2;
				watch();
				ImageAssets.setScreen(4);
				return;
			case 14:
				pauseTimer = code[pc + 1];
				pc += 2;
				watch();
				ImageAssets.setScreen(4);
				return;
			case 15:
				ScreenEffects.setScene(code[pc + 1]);
				pc += 2;
				return;
			case 16:
				ScreenEffects.setShake(code[pc + 1], code[pc + 2]);
				pc += 3;
				return;
			case 17:
				ScreenEffects.setSlot(code[pc + 1], 5);
				pc += 2;
				return;
			case 18:
				ScreenEffects.fadeDirection = (byte) code[pc + 1];
				ScreenEffects.fadeSpeed = code[pc + 2];
				ScreenEffects.setSlot(1, 10);
				pc += 3;
				return;
			case 19:
				ScreenEffects.startWipe(0, 0, ScreenSize.width, ScreenSize.height, code[pc + 2], false);
				ScreenEffects.setWipeDirection((byte) code[pc + 1]);
				pc += 3;
				return;
			case 20:
				// The colour stays an index here and is looked up in ScreenSize.colors each frame
				// the line is added.
				line = new short[] { code[pc + 1], code[pc + 2], code[pc + 3], code[pc + 4], code[pc + 5] };
				hold = code[pc + 6];
				pc += 7;
				busy = true;
				return;
			case 21:
				ScreenEffects.barFill = code[pc + 1];
				ScreenEffects.barWidth = code[pc + 2];
				ScreenEffects.barHeight = code[pc + 3];
				ScreenEffects.barVisible = code[pc + 2] > 0;
				// A width of 0 or less hides the bar and sets slot 14 to 0.
				ScreenEffects.setSlot(code[pc + 2] > 0 ? 1 : 0, 14);
				pc += 4;
				return;
			case 22:
				// The screen id is read after pc has moved, as code[pc - 2], which is the old
				// code[pc + 1].
				entry = code[pc + 2];
				pc += 3;
				ImageAssets.setScreen(code[pc - 2]);
				return;
		}
		Debug.log("unknown command " + op);
		pc = code.length;
	}

	/**
	 * A wait watches the hero: he stands still for it (pausable, freezable) and is finished with
	 * nothing else to do.
	 */
	private static void watch()
	{
		// Every wait watches the hero, whichever actor the event concerns.
		watchedActor = ImageAssets.player;
		watchedActor.pausable = true;
		watchedActor.freezable = true;
		watchedActor.finished = true;
	}

	/**
	 * Actor record id's actor, or null when it is not live.
	 */
	public static final Actor findActor(int id)
	{
		// A binding of -1 marks a record with no live actor. An id past the table throws.
		if (id < 0 || ImageAssets.actorBinding[id] < 0)
		{
			return null;
		}
		return ImageAssets.actors[ImageAssets.actorBinding[id]];
	}

	/**
	 * One tick of the freeze; false once it has run out.
	 */
	public static final boolean tickFreeze()
	{
		// The decrement comes first, so a timer of 3 gives true, true, false. A timer already at 0
		// or below gives false at once.
		return --freezeTimer > 0;
	}

	/**
	 * One tick of the pause (and of a camera pan); false once it has run out.
	 */
	public static final boolean tickPause()
	{
		return --pauseTimer > 0;
	}

	/**
	 * The entry the attribute screen scrolls, as the screen command chose; -1 for none.
	 */
	public static final int selectedEntry()
	{
		return entry;
	}
}
