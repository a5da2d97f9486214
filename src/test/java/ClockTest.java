import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clock, bedtime at 22:00 and crop growth, run by the game loop. Crop
 * rows (GameData.crops) are {seed, hour, day, month planted, stage}; seed 8 grows to stage 2 at
 * 1 day, 3 at 3 days (item data columns 6, 7, 8). A watered plot ages; on an unwatered one the
 * planting time moves with the clock.
 */
public class ClockTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		Pak.write("clock.pak", "sleep.s", Pak.script(":ark200=1"));
		d = Device.start(Pak.DIR);
		d.waitState(1);
		d.set("GameCanvas", "scriptLines", new java.util.Vector<Object>()); // made on a new game (initGame)
		d.set("dialog", d.type("ResourceArchive").getConstructor(String.class).newInstance("/clock.pak"));
		d.itemData(8, 6, 1);
		d.itemData(8, 7, 2);
		d.itemData(8, 8, 3);
	}

	@Test
	public void anHourSetsCropStagesAndAgesOnlyWateredCrops() throws Exception {
		int[][] crops = crops(new int[] { 8, 20, 8, 6, 1 }, new int[] { 8, 20, 10, 6, 1 }, new int[] { 8, 23, 6, 6, 1 });
		watered(true, false, false);
		tick(7, 59, 20, 10, 6, 3, true, 21);
		assertArrayEquals(new int[] { 0, 21, 10, 6, 3 }, clock());
		assertArrayEquals(new int[] { 8, 20, 8, 6, 2 }, crops[0]); // 2 days: stage 2, watered: ages
		assertArrayEquals(new int[] { 8, 21, 10, 6, 1 }, crops[1]); // under a day: stage 1, follows the clock
		assertArrayEquals(new int[] { 8, 0, 7, 6, 3 }, crops[2]); // 3 days: stage 3; 23:00 moves to 0:00
	}

	@Test
	public void bedtimeWakesAtSixNextDayAndRunsTheSleepScript() throws Exception {
		int[][] crops = crops(new int[] { 8, 20, 28, 8, 1 }, new int[] { 8, 20, 28, 8, 1 });
		watered(true, false);
		// Day 30 ends month 8 whether a month has 29 days (the day counter) or 30 (crop ages, daysSince).
		tick(7, 59, 21, 30, 8, 6, true, 6);
		assertArrayEquals(new int[] { 0, 6, 1, 9, 0 }, clock());
		assertTrue("ending due from month 9", (Boolean) d.get("endingPending"));
		assertArrayEquals(new int[] { 8, 20, 28, 8, 2 }, crops[0]);
		assertArrayEquals(new int[] { 8, 5, 29, 8, 2 }, crops[1]); // moved by the 9 hours 21:00 to 6:00
		assertFalse("watering lasts one day", ((boolean[]) d.get("GameData", "plotWatered"))[0]);
		d.waitFor("sleep.s to run", () -> d.variable("ark200") == 1);
	}

	/** Sets the clock (tick, minute, hour, day, month, weekday), lets it run until the hour is `until`, stops it. */
	private static void tick(int tick, int minute, int hour, int day, int month, int weekday, boolean dayCycle, int until)
			throws Exception {
		d.holdLoop();
		String[] fields = { "clockTick", "minute", "hour", "day", "month", "weekday" };
		int[] values = { tick, minute, hour, day, month, weekday };
		for (int i = 0; i < fields.length; i++) {
			d.set(fields[i], (byte) values[i]);
		}
		d.set("dayCycleActive", dayCycle); // bedtime and the hourly crop rule
		d.set("onFarm", true); // crop growth (the farm map is loaded)
		d.set("clockRunning", true); // the clock runs
		d.releaseLoop();
		d.waitFor("hour " + until, () -> d.num("hour") == until);
		d.set("clockRunning", false);
	}

	private static int[] clock() throws Exception {
		return new int[] { d.num("minute"), d.num("hour"), d.num("day"), d.num("month"), d.num("weekday") };
	}

	private static int[][] crops(int[]... rows) throws Exception {
		int[][] crops = (int[][]) d.get("GameData", "crops");
		for (int i = 0; i < crops.length; i++) {
			crops[i] = i < rows.length ? rows[i] : new int[] { -1, 0, 0, 0, 1 };
		}
		return crops;
	}

	private static void watered(boolean... plots) throws Exception {
		boolean[] watered = (boolean[]) d.get("GameData", "plotWatered");
		for (int i = 0; i < watered.length; i++) {
			watered[i] = i < plots.length && plots[i];
		}
	}
}
