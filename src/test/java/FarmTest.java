import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Farming in one new game: the hand, watering, growth, harvest, planting
 * and weeding, in the order a player meets them. Seeds, the hoe 62 and the can 64 are bought
 * from the shop keeper by keys. The bag is inventorySlots (8 rows of {item, count}), the hand
 * heldItemId (item, -1 empty) and heldItemCount (count), the plots GameData.crops rows {seed,
 * hour, day, month planted, stage}: at each game hour the stage follows the crop's age in days
 * (item data columns 6-8), and a seed's crop is ripe at the stage in its column 9 (3).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {

	static Device d;
	static int[][] bag;
	static int[][] crops;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
		bag = (int[][]) d.get("inventorySlots");
		crops = (int[][]) d.get("GameData", "crops");
		d.walkTo(9, 5); // below the shop keeper's stall
		d.press(Device.FIRE); // talk box
		d.waitState(21);
		d.press(Device.FIRE); // menu 买东西 / 卖东西 / 商店 / 离开
		d.waitState(29);
		d.press(Device.FIRE); // 买东西: the buy grid
		d.waitState(39);
		buy(0, 3); // seeds 8
		buy(1, 2); // seeds 9
		buy(9, 1); // hoe 62
		buy(10, 1); // can 64
		d.press(Device.SOFT2);
		d.waitFree();
		assertArrayEquals(new int[][] { { 8, 3 }, { 9, 2 }, { 62, 1 }, { 64, 1 } }, java.util.Arrays.copyOf(bag, 4));
		assertEquals(1000 - 3 * 10 - 2 * 10 - 50 - 50, d.num("money"));
	}

	/** Pause row 1 opens the hand and bag (34); fire lifts a stack into the hand or swaps it. */
	@Test
	public void a_choosesTheHeldItem() throws Exception {
		d.press(Device.SOFT1);
		assertEquals(25, d.state());
		d.press(Device.FIRE); // row 1
		assertEquals(34, d.state());
		slot(7); // empty: the hand stays empty, no message
		assertEquals(-1, d.num("heldItemId"));
		assertEquals(34, d.state());
		slot(0); // seeds 8 x3 into the hand
		assertEquals(8, d.num("heldItemId"));
		assertEquals(3, d.num("heldItemCount"));
		assertArrayEquals(new int[] { -1, 0 }, bag[0]);
		slot(1); // swap: seeds 9 x2 in hand, seeds 8 x3 in the slot
		assertEquals(9, d.num("heldItemId"));
		assertEquals(2, d.num("heldItemCount"));
		assertArrayEquals(new int[] { 8, 3 }, bag[1]);
		toMap();
	}

	/** Holding the can, fire beside a plot waters it (that day). */
	@Test
	public void b_watersAPlot() throws Exception {
		plant(0); // the two seeds in hand go into plots 0 and 1
		plant(1);
		assertEquals("the last seed empties the hand", -1, d.num("heldItemId"));
		take(3); // the can
		stand(0);
		act();
		assertTrue(((boolean[]) d.get("GameData", "plotWatered"))[0]);
		assertFalse(((boolean[]) d.get("GameData", "plotWatered"))[1]);
		assertTrue("a watering frame (9-12)", frame() >= 9 && frame() <= 12);
	}

	/**
	 * The bed starts the day cycle (hour 22, bedtime at the next game hour: 'u' sets 21:59 so
	 * it comes in a game minute, not up to an hour). Through the night and every game hour an
	 * unwatered crop's planting time moves with the clock, so it does not age; a watered one ages
	 * and at the hour its stage follows its age. Bedtime ends the watering.
	 */
	@Test
	public void c_wateredCropsGrowOverTheHours() throws Exception {
		int[] planted = crops[0].clone();
		assertArrayEquals(planted, crops[1]);
		d.walkTo(18, 5); // below the bed
		d.press(Device.FIRE);
		d.waitFor("the bed's script", () -> (Boolean) d.get("dayCycleActive"));
		d.waitFree();
		sleep(2);
		assertArrayEquals("watered: ages through the night", planted, crops[0]);
		assertEquals("unwatered: its planting time moved on 9 hours", planted[1] + 9, crops[1][1]);
		assertFalse("watering lasts a day", ((boolean[]) d.get("GameData", "plotWatered"))[0]);
		stand(0);
		act(); // water plot 0 again
		nextHour();
		assertEquals("watered, a day old: stage 2", 2, crops[0][4]);
		assertEquals(planted[1], crops[0][1]);
		assertEquals(1, crops[1][4]);
		assertEquals(planted[1] + 10, crops[1][1]);
	}

	/**
	 * Empty-handed, fire beside a plot: an unripe crop says how long is left (item data
	 * column 9, 3 days, less its age); a ripe one (stage 3) gives 3 of its crop and the plot turns
	 * weedy.
	 */
	@Test
	public void d_harvestsRipeCrops() throws Exception {
		putAway(3); // the can back in its bag slot
		stand(0); // plot 0: planted at 6 on day 1, now 7:00 on day 2, watered both days
		int[] unripe = crops[0].clone();
		act();
		assertEquals(22, d.state());
		int age = d.num("hour") - unripe[1] + (d.num("day") - unripe[2]) * 24; // 25 hours
		assertEquals("植物还没成熟，距收获还剩" + (3 * 24 - age) + "小时，请耐心等待。", String.join("", (String[]) d.get("helpTexts")));
		assertArrayEquals(unripe, crops[0]);
		assertArrayEquals(new int[] { -1, 0 }, bag[0]);
		d.press(Device.FIRE); // closes the message
		d.waitFree();
		for (int day = 3; day <= 5; day++) {
			sleep(day); // each 'u' jump to 21:59 ages every crop by the hours it skips
		}
		assertEquals(3, crops[0][4]);
		act();
		assertArrayEquals(new int[] { -1, 0, 0, 0, 1 }, crops[0]);
		assertArrayEquals("item 9 - 8 = 1, 白菜", new int[] { 1, 3 }, bag[0]);
		assertTrue("a harvested plot is weedy", ((boolean[]) d.get("GameData", "plotWeedy"))[0]);
	}

	/** Holding seeds, fire beside an empty weed-free plot plants one. */
	@Test
	public void e_plantsSeeds() throws Exception {
		take(1); // seeds 8 x3
		stand(0); // weedy since the harvest
		act();
		assertEquals(22, d.state());
		assertEquals("还得先除掉田地上面的杂草。", String.join("", (String[]) d.get("helpTexts")));
		assertEquals(-1, crops[0][0]);
		assertEquals(3, d.num("heldItemCount"));
		d.press(Device.FIRE);
		d.waitFree();
		plant(2);
		plant(5);
		int[] clock = { d.num("hour"), d.num("day"), d.num("month") };
		assertArrayEquals(new int[] { 8, clock[0], clock[1], clock[2], 1 }, crops[5]);
		assertEquals(8, crops[2][0]);
		assertEquals(1, d.num("heldItemCount"));
	}

	/** Holding the hoe, fire beside an empty plot clears its weeds. */
	@Test
	public void f_weedsAPlot() throws Exception {
		take(2); // the hoe; the last seed goes back to the bag
		stand(0);
		act();
		assertFalse(((boolean[]) d.get("GameData", "plotWeedy"))[0]);
		assertTrue("a hoe frame (5-8)", frame() >= 5 && frame() <= 8);
	}

	/**
	 * Fire on the map. The loop acts on the fire flag in its next frame and a key release
	 * clears the flag, so the key is held for two frames, as a thumb does.
	 */
	private static void act() throws Exception {
		d.hold(Device.FIRE, 150);
	}

	/**
	 * 'u' (117) sets the clock to 21:59; once the bed has started the day cycle, 22:00 is bedtime
	 * and the hero wakes at 6:00 the next day. A day of play otherwise takes 8 minutes.
	 */
	private static void sleep(int day) throws Exception {
		d.press(117);
		d.waitFor("6:00 of day " + day, () -> d.num("day") == day && d.num("hour") == 6);
		d.waitState(22); // /sleep.s: 新的一天开始了。
		d.press(Device.FIRE);
		d.waitFree();
	}

	/** The hero's animation frame (1-4 walking; 5-8 hoe, 9-12 can, one per facing). */
	private static int frame() throws Exception {
		return ((Number) d.fieldOf(d.get("hero"), "frame")).intValue();
	}

	/** In the buy grid (39): moves to the item, fire (43), up n times, fire pays. */
	private static void buy(int index, int n) throws Exception {
		while (d.num("shopGridCursor") != index) {
			d.press(Device.RIGHT);
		}
		d.press(Device.FIRE);
		assertEquals(43, d.state());
		for (int i = 0; i < n; i++) {
			d.press(Device.UP);
		}
		d.press(Device.FIRE);
		assertEquals(39, d.state());
	}

	/** In the hand screen (34): moves the cursor to the bag slot and presses fire. */
	private static void slot(int slot) throws Exception {
		while (d.num("inventoryCursor") != slot) {
			d.press(Device.RIGHT);
		}
		d.press(Device.FIRE);
	}

	/** Pause menu row 1, fire on the bag slot (taking or swapping into the hand), back to the map. */
	private static void take(int slot) throws Exception {
		d.press(Device.SOFT1);
		d.press(Device.FIRE);
		assertEquals(34, d.state());
		slot(slot);
		toMap();
	}

	/** Puts what the hand holds into the (empty) bag slot. */
	private static void putAway(int slot) throws Exception {
		take(slot);
		assertEquals(-1, d.num("heldItemId"));
	}

	private static void toMap() throws Exception {
		d.press(Device.SOFT2);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	/** Walks to where fire reaches the plot: its left column, two tiles above its top row. */
	private static void stand(int plot) throws Exception {
		int[] p = ((int[][]) d.get("GameData", "plotPositions"))[plot];
		d.walkTo(p[0], p[1] - 2);
	}

	/** Holding seeds: stands by the plot and fires. */
	private static void plant(int plot) throws Exception {
		int seed = d.num("heldItemId");
		int count = d.num("heldItemCount");
		stand(plot);
		act();
		assertEquals(seed, crops[plot][0]);
		assertEquals(count - 1, d.num("heldItemCount"));
	}

	/**
	 * Lets the clock run to the next game hour. An hour is 480 frames, 29 s at the normal 60 ms a
	 * frame, so meanwhile a frame lasts 2 ms: the game runs as it does, only faster.
	 */
	private static void nextHour() throws Exception {
		int hour = d.num("hour");
		d.set("GameCanvas", "frameMillis", 2);
		try {
			d.waitFor("the next game hour", () -> d.num("hour") != hour && d.num("minute") > 0);
		} finally {
			d.releaseLoop();
		}
	}
}
