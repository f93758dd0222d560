import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside the test JVM, started as the README's command starts it,
 * and drives it as a user does: keys and commands through the display, state read by reflection.
 */
public final class Game {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/**
	 * Starts the emulator (Headless keeps its record stores in memory) and waits for the title screen
	 * to be shown, which the display does after setCurrent returns.
	 */
	public static void start() throws Exception {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclasspath", "target/classes",
				"MainMidlet", "--propertiesjad", "BirthdaySeesaw.jad" });
		waitScreen(11);
		waitUntil("the canvas is not shown", () -> display().getCurrent() == view());
	}

	public static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static Object view() {
		return get(midlet(), "view");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then gives the timer a tick to run. */
	public static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(100);
	}

	/** Waits up to 20 s for the canvas to show screenId with input enabled. */
	public static void waitScreen(int screenId) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Object view = midlet() == null ? null : view();
			if (view != null && (Integer) get(view, "screenId") == screenId && (Boolean) get(view, "inputEnabled")) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("screen " + screenId + " not reached; at " + (view() == null ? null : get(view(), "screenId")));
	}

	/** Waits up to 20 s until the named field of target equals value. */
	public static void waitFor(Object target, String name, Object value) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!value.equals(get(target, name))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(name + " stayed " + get(target, name) + ", expected " + value);
			}
			Thread.sleep(20);
		}
	}

	/** Waits up to 20 s for a condition, polling, since the game changes on its timer's thread. */
	public static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(what);
			}
			Thread.sleep(10);
		}
	}

	/** Starts a story run (mode 3, level 1) or a timed run from the main menu and waits for play. */
	public static void play(boolean timed) throws InterruptedException {
		key(FIRE);
		if (timed) {
			key(DOWN);
		}
		key(FIRE);
		waitScreen(90);
		waitUntilPlaying();
	}

	/** Waits until the game logic runs (past the 50-tick level card and ready lines). */
	public static void waitUntilPlaying() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while ((Integer) get(view().getClass(), "frameCounter") <= 52) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("play did not start");
			}
			Thread.sleep(20);
		}
	}

	/** Calls the public method of that name on target. */
	public static Object call(Object target, String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : target.getClass().getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					return m.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a field, instance or static, of target's class (or of the class itself). */
	public static Object get(Object target, String name) {
		try {
			Field f = field(target, name);
			return f.get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			Field f = field(target, name);
			f.set(target instanceof Class ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}
}
