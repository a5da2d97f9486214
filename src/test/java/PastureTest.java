import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pasture played through in one new game: buy animals at the shop
 * keeper's stall, walk through the gates, fill the trough, sleep two nights, collect milk and
 * eggs, look at the pens and fish. Prices (drugs.arm column 3): chicken 100, cow 200, grass 5,
 * rod 80. The bag is inventorySlots (8 rows of {item, count}), the hand heldItemId x heldItemCount; the
 * pens are animalSlots rows {kind, hour, day, month bought}: chickens in rows 0-3, cows in rows 4-7;
 * chickenCount / cowCount count chickens and cows, troughGrass is the grass in the trough, eggsWaiting /
 * milkWaiting the eggs and milk waiting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PastureTest {

	static final int CHICKEN = 77, COW = 78, GRASS = 4, ROD = 67, EGGS = 27, MILK = 28;

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
	}

	@Test
	public void a_buyAnimalsFourOfAKindAtMost() throws Exception {
		openShop();
		buy(CHICKEN, 4);
		buy(COW, 2);
		assertEquals(1000 - 4 * 100 - 2 * 200, d.num("money"));
		assertEquals(4, d.num("chickenCount"));
		assertEquals(2, d.num("cowCount"));
		int[][] pens = (int[][]) d.get("animalSlots");
		int[] kinds = new int[pens.length];
		for (int i = 0; i < pens.length; i++) {
			kinds[i] = pens[i][0];
		}
		assertArrayEquals(new int[] { CHICKEN, CHICKEN, CHICKEN, CHICKEN, COW, COW, -1, -1 }, kinds);
		select(CHICKEN);
		d.press(Device.FIRE); // a fifth chicken: refused before the quantity screen
		assertEquals(22, d.state());
		assertEquals("该死的牧场那么小只能养四只！！！", d.message());
		d.press(Device.FIRE); // closes the message
		assertEquals(39, d.state());
		assertEquals(200, d.num("money"));
		assertEquals(4, d.num("chickenCount"));
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void b_gatesLeadToThePastureAndBack() throws Exception {
		// From here on a phone three times as fast: a frame every 20 ms, not 60. Walking, the clock
		// and the fishing wait all count frames, so the play is the same in a third of the time.
		// (The animals were bought in game hour 6, at the normal speed: the nights count from it.)
		d.set("GameCanvas", "frameMillis", 20);
		d.walkTo(25, 2); // below the farm gate (24..26, 1..2)
		assertTrue(gate().matches("(19 10 )+11")); // the road scene, then the pasture
		assertEquals("牧场", d.get("statusText"));
		assertArrayEquals(new int[] { 20, 4 }, d.tile());
		assertEquals("[小鸡, 小鸡, 小鸡, 小鸡, 小牛, 小牛]", animals().toString()); // bought today: young
		d.walkTo(20, 2); // below the pasture gate (19..21, 1..2)
		assertTrue(gate().matches("(19 10 )+11"));
		assertEquals("农田", d.get("statusText"));
		assertArrayEquals(new int[] { 12, 8 }, d.tile());
	}

	@Test
	public void c_troughTakesGrassFromTheBag() throws Exception {
		openShop();
		buy(GRASS, 9);
		buy(ROD, 1); // for fishing
		d.press(Device.SOFT2);
		d.waitFree();
		handSlot(0); // the grass into the hand: a bag slot holds 9 at most
		openShop();
		buy(GRASS, 9);
		assertEquals(200 - 2 * 9 * 5 - 80, d.num("money"));
		d.press(Device.SOFT2);
		d.waitFree();
		d.walkTo(25, 2);
		gate();
		d.walkTo(20, 11);
		face(Device.LEFT, 1); // the trough (16..18, 9..12) on the left
		act();
		assertEquals(69, d.state());
		d.press(Device.RIGHT); // all the grass in the bag
		d.press(Device.FIRE);
		assertEquals(9, d.num("troughGrass"));
		assertEquals(-1, slotOf(GRASS));
		d.press(Device.SOFT2);
		assertEquals(11, d.state());
		act(); // the grass in the hand does not count
		assertEquals(22, d.state());
		assertEquals("牧草剩余：9。  背包中无牧草。。。", d.message());
		assertEquals(9, d.num("troughGrass"));
		d.press(Device.FIRE);
		handSlot(0); // the hand's grass back into the bag
		act();
		d.press(Device.RIGHT);
		d.press(Device.UP); // no more than the 9 held
		assertEquals(9, d.num("grassToAdd"));
		d.press(Device.FIRE);
		d.press(Device.SOFT2);
		assertEquals(18, d.num("troughGrass"));
		assertEquals(-1, slotOf(GRASS));
	}

	@Test
	public void d_fedAnimalsGrowAndProduceAtBedtime() throws Exception {
		d.walkTo(20, 2);
		gate();
		d.walkTo(18, 5); // below the bed (17..19, 4..5)
		// Evening first: 'u' sets 21:59, so the bed's hour 22 starts near minute 0 and the next
		// bedtime is a game hour away, for 'u' below to bring.
		d.press(117);
		d.waitFor("22:00", () -> d.num("hour") == 22);
		d.press(Device.FIRE);
		d.waitFor("the bed's note", () -> d.state() == 22);
		d.press(Device.FIRE);
		d.waitFree();
		assertTrue("the day cycle runs", (Boolean) d.get("dayCycleActive"));
		sleep(2);
		assertEquals(18 - (4 + 2 * 2), d.num("troughGrass")); // a hen eats 1, a cow 2
		assertEquals(0, d.num("eggsWaiting")); // a day old: grown, not laying yet
		assertEquals(0, d.num("milkWaiting"));
		sleep(3);
		assertEquals(10 - 8, d.num("troughGrass"));
		assertEquals(4, d.num("eggsWaiting")); // an egg a hen
		assertEquals(2, d.num("milkWaiting")); // milk a cow
	}

	@Test
	public void e_collectMilkAndEggs() throws Exception {
		d.walkTo(25, 2);
		gate();
		assertEquals("[母鸡, 母鸡, 母鸡, 母鸡, 奶牛, 奶牛]", animals().toString());
		d.walkTo(20, 20);
		d.walkTo(3, 20);
		d.walkTo(3, 21);
		face(Device.LEFT, 1); // the milk soil (0..3, 21..22)
		act();
		assertEquals("提示:得到2个牛奶", d.message());
		assertArrayEquals(new int[] { MILK, 2 }, bag()[slotOf(MILK)]);
		assertEquals(0, d.num("milkWaiting"));
		d.press(Device.FIRE);
		d.walkTo(31, 21);
		face(Device.LEFT, 1); // the egg soil (30..33, 21..22)
		act();
		assertEquals("提示:得到4个鸡蛋", d.message());
		assertArrayEquals(new int[] { EGGS, 4 }, bag()[slotOf(EGGS)]);
		d.press(Device.FIRE);
		act();
		assertEquals("没有鸡蛋可以收获。。。", d.message());
		assertArrayEquals(new int[] { EGGS, 4 }, bag()[slotOf(EGGS)]);
		d.press(Device.FIRE);
		d.waitFree();
	}

	@Test
	public void f_penPagesShowEachAnimal() throws Exception {
		d.pauseRow(2);
		assertEquals(64, d.state());
		assertTrue(d.shown().contains("生蛋雞")); // pen 0: a laying hen
		d.press(Device.LEFT);
		assertEquals(3, d.num("selectedAnimal"));
		assertTrue(d.shown().contains("生蛋雞"));
		d.press(Device.SOFT2);
		d.pauseRow(3);
		assertEquals(66, d.state());
		assertTrue(d.shown().contains("無動物")); // pen 3: two cows only
		d.press(Device.RIGHT);
		assertEquals(0, d.num("selectedAnimal"));
		assertTrue(d.shown().contains("產奶牛"));
		d.press(Device.SOFT2);
		assertEquals(25, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void g_fishWithTheRod() throws Exception {
		handSlot(slotOf(ROD));
		assertEquals(ROD, d.num("heldItemId"));
		d.walkTo(25, 24); // down to the pond (21..33, 26): the last step faces it
		int minute = minutes();
		act();
		d.waitFor("a bite", () -> d.state() == 22); // both outcomes show a message
		// The bite waits 100 frames, 12.5 game minutes (6 s at 60 ms a frame).
		assertTrue("bite after " + (minutes() - minute) + " game minutes", minutes() - minute >= 12);
		assertTrue(d.message(), fishHeld() == 1 ? d.message().startsWith("提示:得到1个") : d.message().equals("呀！！太倒霉了，又脱钩了。。。"));
		d.press(Device.FIRE);
		d.walkTo(22, 24); // beside the pond's end: too far
		act();
		assertEquals("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", d.message());
		d.press(Device.FIRE);
	}

	// ---------------------------------------------------------------- helpers

	/** Talks to the shop keeper (stall 8..10, 4..5) and picks 买东西: the buy grid (39). */
	private static void openShop() throws Exception {
		d.walkTo(9, 5);
		d.press(Device.FIRE);
		d.waitState(21);
		d.press(Device.FIRE);
		d.waitState(29);
		d.press(Device.FIRE);
		d.waitState(39);
	}

	/** Moves the buy grid's cursor onto the item. */
	private static void select(int item) throws Exception {
		int index = java.util.Arrays.asList(8, 9, 10, 11, 12, 13, 14, 15, 4, 62, 64, 67, 77, 78).indexOf(item);
		while (index - d.num("shopGridCursor") >= 2) {
			d.press(Device.DOWN);
		}
		while (d.num("shopGridCursor") != index) {
			d.press(d.num("shopGridCursor") < index ? Device.RIGHT : Device.LEFT);
		}
	}

	/** Buy grid: the item, fire, up `count` times, fire to pay; back on the grid. */
	private static void buy(int item, int count) throws Exception {
		select(item);
		d.buy(count);
	}

	/** Fire below a gate; returns the states the load went through, until free play. */
	private static String gate() throws Exception {
		StringBuilder seen = new StringBuilder();
		int last = d.state();
		d.press(Device.FIRE);
		long end = System.currentTimeMillis() + 10000;
		while (!(last == 11 && seen.length() > 0 && ((Number) d.get("GameCanvas", "scriptState")).intValue() == 5)) {
			int s = d.state();
			if (s != last) {
				seen.append(seen.length() > 0 ? " " : "").append(s);
				last = s;
			}
			assertTrue("the map load ended, states " + seen, System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
		return seen.toString();
	}

	/** Turns the hero: holds the arrow only until the game takes the facing (at most a step). */
	private static void face(int key, int facing) throws Exception {
		d.invoke("keyPressed", new Class<?>[] { int.class }, key);
		d.waitFor("facing " + facing, () -> d.num("heroFacing") == facing);
		d.invoke("keyReleased", new Class<?>[] { int.class }, key);
		Thread.sleep(60);
	}

	/** Fire on the map, held a few frames: the walking code reads the fire flag once a frame. */
	private static void act() throws Exception {
		d.hold(Device.FIRE, 100);
		Thread.sleep(60);
	}

	/** Pause menu (25) row 1, hand and bag (34): fire on the bag slot picks or swaps it with the hand. */
	private static void handSlot(int slot) throws Exception {
		d.pauseRow(1);
		assertEquals(34, d.state());
		while (d.num("inventoryCursor") != slot) {
			d.press(Device.RIGHT);
		}
		d.press(Device.FIRE);
		d.press(Device.SOFT2);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	/** 'u' sets the clock to 21:59; a minute later bedtime runs /sleep.s ("新的一天开始了。"). */
	private static void sleep(int nextDay) throws Exception {
		d.press(117);
		d.waitFor("day " + nextDay, () -> d.num("day") == nextDay && "新的一天开始了。".equals(d.message()));
		assertEquals(6, d.num("hour"));
		if (d.state() == 22) {
			d.press(Device.FIRE);
		}
		d.waitFree();
	}

	private static int[][] bag() throws Exception {
		return (int[][]) d.get("inventorySlots");
	}

	private static int slotOf(int item) throws Exception {
		int[][] bag = bag();
		for (int i = 0; i < bag.length; i++) {
			if (bag[i][0] == item) {
				return i;
			}
		}
		return -1;
	}

	/** The game clock in minutes (hour * 60 + minute). */
	private static int minutes() throws Exception {
		return d.num("hour") * 60 + d.num("minute");
	}

	private static int fishHeld() throws Exception {
		int n = 0;
		for (int[] slot : bag()) {
			if (slot[0] == 16 || slot[0] == 17 || slot[0] == 19) {
				n += slot[1];
			}
		}
		return n;
	}

	/** Names of the animals on the map (the actors after the hero). */
	private static List<Object> animals() throws Exception {
		List<Object> names = new ArrayList<>();
		for (Object actor : (java.util.Vector<?>) d.get("actors")) {
			if (((Number) d.fieldOf(actor, "typeIndex")).intValue() >= 12) {
				names.add(d.fieldOf(actor, "name"));
			}
		}
		return names;
	}
}
