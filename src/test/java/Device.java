import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as a player would: MainMidlet in MicroEmulator's headless 320x240 device, its
 * classes loaded by MicroEmulator's MIDlet class loader from target/classes. Keys go in through
 * the canvas's keyPressed/keyReleased; the game's fields are read back by reflection.
 */
final class Device {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	final Object screen;
	final Class<?> game;

	private Device(Object screen) {
		this.screen = screen;
		this.game = screen.getClass();
	}

	/** Starts the MIDlet once per JVM (Surefire forks one JVM per test class). */
	static synchronized Device start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclasspath", "target/classes", "MainMidlet" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object screen = midlet.getClass().getField("canvas").get(null);
		return new Device(screen);
	}

	/** Runs MainMidlet.startApp again (a resume builds a fresh GameScreen) and returns it. */
	Device restart() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Method m = midlet.getClass().getMethod("startApp");
		m.invoke(midlet);
		return new Device(midlet.getClass().getField("canvas").get(null));
	}

	Class<?> type(String name) throws Exception {
		return Class.forName(name, true, game.getClassLoader());
	}

	Object get(String field) throws Exception {
		return field(game, field).get(screen);
	}

	Object get(String className, String field) throws Exception {
		return field(type(className), field).get(null);
	}

	void set(String field, Object value) throws Exception {
		field(game, field).set(screen, value);
	}

	void set(String className, String field, Object value) throws Exception {
		field(type(className), field).set(null, value);
	}

	int num(String field) throws Exception {
		return ((Number) get(field)).intValue();
	}

	int state() throws Exception {
		return num("gameState");
	}

	Object call(String method, Class<?>[] types, Object... args) throws Exception {
		Method m = game.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(screen, args);
	}

	/** One press and release of a key, as MicroEmulator delivers it. */
	void press(int keyCode) throws Exception {
		call("keyPressed", new Class<?>[] { int.class }, keyCode);
		call("keyReleased", new Class<?>[] { int.class }, keyCode);
		Thread.sleep(120);
	}

	/** Holds a key for the given time, then releases it. */
	void hold(int keyCode, long millis) throws Exception {
		call("keyPressed", new Class<?>[] { int.class }, keyCode);
		Thread.sleep(millis);
		call("keyReleased", new Class<?>[] { int.class }, keyCode);
	}

	/** Waits up to ten seconds for the game state. */
	void waitState(int state) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + ", expected " + state);
			}
			Thread.sleep(20);
		}
	}

	private static Field field(Class<?> c, String name) throws Exception {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the base class
			}
		}
		throw new NoSuchFieldException(name);
	}
}
