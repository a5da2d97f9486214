import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ending choice: once an ending is due (month 9 reached at bedtime), the game
 * loop picks it from 7 o'clock on by money, the average of the six affection values and the
 * numbers of small and large animals, stores it in ark70 and runs /end.s.
 */
public class EndingTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		Pak.write("end.pak", "end.s", Pak.script(":ark201=ark70"));
		d = Device.start(Pak.DIR);
		d.waitState(1);
		d.set("GameCanvas", "scriptLines", new java.util.Vector<Object>()); // made on a new game (initGame)
		d.set("dialog", d.type("ResourceArchive").getConstructor(String.class).newInstance("/end.pak"));
		d.set("clockRunning", false); // the clock stands still
	}

	@Test
	public void picksTheEndingByMoneyAffectionAndAnimals() throws Exception {
		due(6, 10000, 100, 3, 3);
		Thread.sleep(300);
		assertTrue("not before 7 o'clock", (Boolean) d.get("endingPending"));
		assertEquals(1, ending(7, 10000, 100, 3, 3)); // rich, loved (average 86), 3 and 3 animals
		assertEquals(2, ending(7, 5000, 50, 1, 1));
		assertEquals(4, ending(7, 1000, 20, 0, 0)); // poor, alone, no animals
		assertEquals(3, ending(7, 3000, 50, 0, 0));
	}

	/** Affection: five villagers at `love`, the sixth at 16, so 100 gives an average of 86. */
	private static void due(int hour, int money, int love, int small, int large) throws Exception {
		d.holdLoop();
		d.set("hour", (byte) hour);
		d.set("money", money);
		d.set("affection", new int[] { love, love, love, love, love, 16 });
		d.set("chickenCount", small);
		d.set("cowCount", large);
		d.setVariable("ark201", 0);
		d.set("endingPending", true);
		d.releaseLoop();
	}

	private static int ending(int hour, int money, int love, int small, int large) throws Exception {
		due(hour, money, love, small, large);
		d.waitFor("the ending script", () -> d.variable("ark201") != 0);
		assertEquals(false, d.get("endingPending"));
		return d.variable("ark70");
	}
}
