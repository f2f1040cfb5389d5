package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless phone, inside the test's JVM, and presses its
 * keys as the phone's keypad does.
 */
final class Phone
{
	/**
	 * Key codes the emulated keypad sends: negative numbers for the arrows, fire and soft keys.
	 */
	static final int UP = -1;

	static final int DOWN = -2;

	static final int LEFT = -3;

	static final int RIGHT = -4;

	static final int FIRE = -5;

	static final int LEFT_SOFT = -6;

	static final int RIGHT_SOFT = -7;

	/**
	 * Starts the MIDlet with the project's JAD; the intro then runs by itself.
	 */
	static void boot()
	{
		// A 208 by 208 device on the system class loader, so the tests read the same static fields
		// the MIDlet runs on.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "208", "208", "--propertiesjad", "game.jad", "game.CMIDlet" });
	}

	/**
	 * Starts the MIDlet and waits for the main menu.
	 */
	static void start()
	{
		boot();
		await("the main menu", () -> ImageAssets.screenId == 2);
		// The intro's last frame sleeps a second after it opens the menu.
		sleep(1500);
	}

	/**
	 * Holds the key for a few frames, then lets it go. The canvas on show takes the key as the
	 * emulator's keypad hands it on; MicroEmulator's event queue would hold a headless press back
	 * until the next event arrives.
	 */
	static void press(int keyCode)
	{
		ImageAssets canvas = canvas();
		canvas.keyPressed(keyCode);
		// 200 ms down and 200 ms up span several frames, so per-frame polling sees both the press
		// and the release.
		sleep(200);
		canvas.keyReleased(keyCode);
		sleep(200);
	}

	static ImageAssets canvas()
	{
		return (ImageAssets) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	static void await(String what, BooleanSupplier condition)
	{
		// Fails after 30 seconds and polls every 20 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(ex);
		}
	}
}
