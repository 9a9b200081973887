package bmetal;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's Headless host and reaches into it as the phone does. */
final class Host
{
	/**
	 * STAR and POUND equal Canvas.KEY_STAR and KEY_POUND. Digits are sent as their characters, so
	 * '4' is code 52.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, STAR = 42, POUND = 35;
	/**
	 * Values of the game's state field. 0 is the loading screen.
	 */
	static final int MENU = 1, PLAYING = 3, HISCORE = 4, INFO = 5, LEVELSELECT = 7;

	private Host() {}

	/** Starts the MIDlet once in this JVM. */
	static synchronized void launch() throws Exception
	{
		// Only the first call in a JVM starts the host. Later tests reuse the running MIDlet, and
		// synchronized keeps two callers from starting two hosts.
		if (MIDletBridge.getCurrentMIDlet() == null)
		{
			// Headless.main does not return while the emulator runs, so it gets its own thread.
			// Daemon lets the test JVM exit.
			Thread thread = new Thread(() -> Headless.main(new String[] {"Startup"}));
			thread.setDaemon(true);
			thread.start();
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
		}
	}

	/** Starts the MIDlet if it is not running and waits for the main menu. */
	static void start() throws Exception
	{
		launch();
		// Waits out the loading screen, state 0.
		waitFor(() -> state() != 0, 10000);
	}

	/** Starts the MIDlet again in the same host, with the record store kept. */
	static void restart() throws Exception
	{
		// The Common instance is private, so it is reached by reflection to call initMIDlet.
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		((Common) instance.get(null)).initMIDlet(true);
		// Needs both a new MIDlet object and its loading screen over. The old MIDlet's state alone
		// could already pass.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && state() != 0, 10000);
	}

	/** Back to the main menu through the soft key, then the menu's first entry. */
	static void menu() throws Exception
	{
		tap(SOFT);
		waitFor(() -> state() == MENU, 5000);
	}

	static int selection()
	{
		return num(null, "menuSelection");
	}

	/** Moves the menu's selection down to an entry. */
	static void select(int entry) throws InterruptedException
	{
		while (selection() < entry)
		{
			int next = selection() + 1;
			assertTrue(hold(DOWN, () -> selection() == next));
		}
	}

	/** From the menu: NEW GAME (or SKIRMISH), chapter 1, until the ship is in play. */
	static void play(int entry) throws InterruptedException
	{
		select(entry);
		hold(FIRE, () -> state() == LEVELSELECT);
		hold(FIRE, () -> state() == PLAYING);
		// Waits for the start-of-life invulnerability to end, so the test's hits count at once.
		waitFor(() -> !(Boolean) get(ship(), "invulnerable"), 5000);
	}

	/** Puts the ship at a map column, a few columns into the screen. */
	static void shipAt(int column)
	{
		set(ship(), "pixelX", column << 4);
		set("mapX", column - 5);
	}

	/** Puts the ship past the map's last columns, where it flies off to end the level. */
	static void shipAtMapEnd()
	{
		// Column 253 gives pixelX 4048 and mapX 248, at the right edge of the 256-column map.
		shipAt(253);
	}

	static int[] map()
	{
		return (int[]) get("map");
	}

	/** One of the game's own objects, made by the MIDlet's class loader. */
	static Object make(String name, Object... arguments)
	{
		try
		{
			Class<?> type = game().getClassLoader().loadClass(name);
			// getConstructors returns them in no set order, so the arguments must fit a class with
			// a single public constructor.
			return type.getConstructors()[0].newInstance(arguments);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static Object call(Object target, String name, Object... arguments)
	{
		try
		{
			// A null target means a static method of GameCanvas. Only declared methods are
			// searched, and the first match on name and argument count wins.
			for (Method method : (target == null ? game() : target.getClass()).getDeclaredMethods())
			{
				if (method.getName().equals(name) && method.getParameterCount() == arguments.length)
				{
					method.setAccessible(true);
					return method.invoke(target, arguments);
				}
			}
			throw new NoSuchMethodException(name);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The objects held in one of the game's ObjectLists. */
	static List<Object> list(String name)
	{
		Object list = get(name);
		List<Object> items = new ArrayList<>();
		// Walks from count - 1 down to 0, so the items come back in reverse order with empty slots
		// left out.
		for (int i = num(list, "count"); --i >= 0; )
		{
			Object item = call(list, "get", i);
			if (item != null)
			{
				items.add(item);
			}
		}
		return items;
	}

	static Class<?> game()
	{
		try
		{
			// The game's classes come from the MIDlet's class loader. A GameCanvas loaded through
			// the test's loader would be another class with other statics.
			return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameCanvas");
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static int state()
	{
		// Read as Number because the field may be of any numeric type.
		return ((Number) get("state")).intValue();
	}

	static Object ship()
	{
		return get("ship");
	}

	static Object get(String name)
	{
		return get(null, name);
	}

	static void set(String name, Object value)
	{
		set(null, name, value);
	}

	static Object get(Object target, String name)
	{
		try
		{
			return field(target, name).get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static void set(Object target, String name, Object value)
	{
		try
		{
			// Field.set widens boxed values but never narrows them. An Integer will not go into a
			// byte field, hence the (byte) casts in the tests.
			field(target, name).set(target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static int num(Object target, String name)
	{
		return ((Number) get(target, name)).intValue();
	}

	private static Field field(Object target, String name) throws NoSuchFieldException
	{
		// Only fields declared by the class itself are found. A null target means a static field
		// of GameCanvas.
		Field field = (target == null ? game() : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The game's display, through which the host delivers keys. */
	private static DisplayAccess display()
	{
		// Looked up on every call, so keys reach the current MIDlet after a restart.
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	/** Presses and releases each key, holding it for a few frames. */
	static void tap(int... codes) throws InterruptedException
	{
		for (int code : codes)
		{
			// The reaction is never met, so each key is held the full 150 ms.
			hold(code, () -> false, 150);
		}
	}

	/** Holds a key until the game has reacted to it, then releases it. */
	static boolean hold(int code, BooleanSupplier reaction) throws InterruptedException
	{
		return hold(code, reaction, 3000);
	}

	private static boolean hold(int code, BooleanSupplier reaction, long millis) throws InterruptedException
	{
		DisplayAccess display = display();
		display.keyPressed(code);
		boolean reacted = waitFor(reaction, millis);
		// Released even when the reaction timed out. The caller gets false rather than a failure.
		display.keyReleased(code); // to the display that had the key, even once the MIDlet has ended
		// The pause lets the game see the release before the next press.
		Thread.sleep(150);
		return reacted;
	}

	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		// Checked before any sleep, so a condition already true returns at once even with millis
		// 0. After that it polls every 20 ms.
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}
}
