import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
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

	/**
	 * Like {@link #start()}, with one more directory on the MIDlet class path, for resources a
	 * test writes (they are found by the game's getResourceAsStream only through that loader).
	 */
	static synchronized Device start(String resourceDir) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclasspath", "target/classes",
				"--appclasspath", resourceDir, "MainMidlet" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return new Device(midlet.getClass().getField("canvas").get(null));
	}

	/**
	 * Holds the game loop between two frames: run() waits GameCanvas.frameMillis after each frame, so
	 * while it is huge no frame runs and a test can change or call things without the loop
	 * running in between.
	 */
	void holdLoop() throws Exception {
		set("GameCanvas", "frameMillis", Integer.MAX_VALUE);
		Thread.sleep(300);
	}

	/** Lets the game loop run again at its normal frame time. */
	void releaseLoop() throws Exception {
		set("GameCanvas", "frameMillis", 60);
	}

	/** Polls a condition every 20 ms for up to ten seconds; fails at once if the game loop died. */
	void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (!((Thread) get("thread")).isAlive()) {
				throw new AssertionError("the game loop thread has died (see its stack trace in the output), waiting for " + what);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Sets one entry of the item table drugs.arm: u16 count, then rows of 10 s16. */
	void itemData(int item, int column, int value) throws Exception {
		byte[] table = (byte[]) get("GameCanvas", "itemData");
		table[2 + item * 20 + column * 2] = (byte) (value >> 8);
		table[3 + item * 20 + column * 2] = (byte) value;
	}

	/** Value of a script variable (GameCanvas.keywords / keywordValues). */
	int variable(String name) throws Exception {
		return ((int[]) get("GameCanvas", "keywordValues"))[varIndex(name)];
	}

	void setVariable(String name, int value) throws Exception {
		((int[]) get("GameCanvas", "keywordValues"))[varIndex(name)] = value;
	}

	private int varIndex(String name) throws Exception {
		return java.util.Arrays.asList((String[]) get("GameCanvas", "keywords")).indexOf(name);
	}

	/** Starts the MIDlet, answers the sound question "no" and starts a new game on the farm. */
	static Device newGame() throws Exception {
		Device d = start();
		d.waitState(1);
		d.press(SOFT2);
		d.waitState(3);
		d.press(FIRE);
		d.waitFree();
		return d;
	}

	/** Waits for the map in free play: state 11 with the script finished (mode 5). */
	void waitFree() throws Exception {
		waitFor("the map in free play", () -> state() == 11 && ((Number) get("GameCanvas", "scriptState")).intValue() == 5);
	}

	/** Runs MainMidlet.startApp again, as the device does on a resume, and returns the screen it shows. */
	Device resume() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Method m = midlet.getClass().getMethod("startApp");
		m.invoke(midlet);
		return new Device(midlet.getClass().getField("canvas").get(null));
	}

	/** A new GameScreen, as the next start of the MIDlet builds it. */
	Device restart() throws Exception {
		return new Device(type("GameScreen").getConstructor().newInstance());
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

	/** A field of another game object (an Actor, a ListMenu...). */
	Object fieldOf(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	void setFieldOf(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	int num(String field) throws Exception {
		return ((Number) get(field)).intValue();
	}

	int state() throws Exception {
		return num("gameState");
	}

	/**
	 * Calls a method of the game (or its base class) through a method handle. Method.invoke
	 * fails from the 16th call of a method on: the JVM then generates an accessor class, and the
	 * MIDlet class loader defines that class's jdk.internal.reflect superclass itself
	 * (IllegalAccessError). Exceptions come out as thrown, not wrapped.
	 */
	Object invoke(String method, Class<?>[] types, Object... args) throws Exception {
		Method m = null;
		for (Class<?> k = game; m == null; k = k.getSuperclass()) {
			try {
				m = k.getDeclaredMethod(method, types);
			} catch (NoSuchMethodException e) {
				if (k.getSuperclass() == null) {
					throw e;
				}
			}
		}
		m.setAccessible(true);
		MethodHandle h = MethodHandles.lookup().unreflect(m);
		try {
			return (java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? h : h.bindTo(screen)).invokeWithArguments(args);
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/** The hero's tile, as the map HUD shows it: posX >> 4, posY >> 4. */
	int[] tile() throws Exception {
		Object hero = get("hero");
		return new int[] { ((Integer) fieldOf(hero, "posX")) >> 4, ((Integer) fieldOf(hero, "posY")) >> 4 };
	}

	/** Holds the arrow keys, one axis at a time, until the hero stands on the tile. */
	void walkTo(int x, int y) throws Exception {
		for (int axis = 0; axis < 2; axis++) {
			int target = axis == 0 ? x : y;
			long end = System.currentTimeMillis() + 8000;
			while (tile()[axis] != target) {
				int key = axis == 0 ? (tile()[0] < x ? RIGHT : LEFT) : (tile()[1] < y ? DOWN : UP);
				invoke("keyPressed", new Class<?>[] { int.class }, key);
				while (tile()[axis] != target && System.currentTimeMillis() < end) {
					Thread.sleep(5);
				}
				invoke("keyReleased", new Class<?>[] { int.class }, key);
				if (System.currentTimeMillis() >= end) {
					throw new AssertionError("hero stuck at " + tile()[0] + "," + tile()[1] + " on the way to " + x + "," + y);
				}
				Thread.sleep(150);
			}
		}
	}

	/** The text of the message box on screen (state 22/62). */
	String message() throws Exception {
		return String.join("", (String[]) get("helpTexts"));
	}

	/** In the buy grid (state 39): the quantity screen, UP count times, pay, close the note if one shows. */
	void buy(int count) throws Exception {
		press(FIRE);
		waitState(43);
		for (int i = 0; i < count; i++) {
			press(UP);
		}
		press(FIRE);
		if (state() == 22) {
			press(FIRE);
		}
		waitState(39);
	}

	/** Opens the pause menu (state 25) if needed and picks its row (1..6). */
	void pauseRow(int row) throws Exception {
		if (state() != 25) {
			press(SOFT1);
		}
		waitState(25);
		while (num("cursorStep") != row) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The strings one paint of the current screen draws. */
	String shown() throws Exception {
		StringBuilder text = new StringBuilder();
		java.awt.Graphics2D screen = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
		screen.setClip(0, 0, 320, 240);
		Graphics g = new org.microemu.device.j2se.J2SEDisplayGraphics(screen, null) {
			@Override
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('|');
			}
		};
		invoke("paint", new Class<?>[] { Graphics.class }, g);
		return text.toString();
	}

	/** One press and release of a key, as MicroEmulator delivers it. */
	void press(int keyCode) throws Exception {
		invoke("keyPressed", new Class<?>[] { int.class }, keyCode);
		invoke("keyReleased", new Class<?>[] { int.class }, keyCode);
		painted();
		Thread.sleep(120);
	}

	/**
	 * Asks for a paint and waits until it is done, as a player sees the screen before the next
	 * key: some screens take what a key works on from their last paint (the sell grid's held
	 * count, the buy grid's bag slot). Once the MIDlet has ended, no paint comes.
	 */
	void painted() throws Exception {
		if (get("MainMidlet", "instance") == null || !(Boolean) invoke("isShown", new Class<?>[0])) {
			return;
		}
		invoke("repaint", new Class<?>[0]);
		invoke("serviceRepaints", new Class<?>[0]);
	}

	/** Holds a key for the given time, then releases it. */
	void hold(int keyCode, long millis) throws Exception {
		invoke("keyPressed", new Class<?>[] { int.class }, keyCode);
		Thread.sleep(millis);
		invoke("keyReleased", new Class<?>[] { int.class }, keyCode);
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
		painted();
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
