import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Buy and sell limits, by keys on the shop screens that script commands 'e'
 * (buy grid 39, quantity 43) and 'f' (sell grid 41, quantity 44) open. The bag is inventorySlots, 8
 * rows of {item, count}; item 3 costs 15, item 5 costs 40 (item data column 3).
 */
public class ShopTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.start();
		d.waitState(1);
		d.set("GameCanvas", "scriptLines", new java.util.Vector<Object>()); // made on a new game (initGame)
		d.itemData(3, 3, 15);
		d.itemData(5, 3, 40);
	}

	@Test
	public void buyingStopsAtNineHeldAndAtTheMoneyThere() throws Exception {
		int[][] bag = bag(3, 6);
		d.set("money", 100);
		d.invoke("runCommand", new Class<?>[] { String.class }, "e0,2,3,5"); // items 3 and 5
		d.press(Device.FIRE); // item 3
		for (int i = 0; i < 4; i++) {
			d.press(Device.RIGHT); // 6 held: the count stops at 3
		}
		d.press(Device.FIRE);
		assertEquals(100 - 3 * 15, d.num("money"));
		assertArrayEquals(new int[] { 3, 9 }, bag[0]);
		d.press(Device.FIRE); // 9 held: refused with a message
		assertNotEquals(43, d.state());
		d.press(Device.FIRE); // closes the message
		d.press(Device.RIGHT); // item 5
		d.press(Device.FIRE);
		d.press(Device.UP);
		d.press(Device.UP);
		d.press(Device.FIRE); // 2 x 40 > 55: refused
		assertEquals(55, d.num("money"));
		assertArrayEquals(new int[] { -1, 0 }, bag[1]);
	}

	@Test
	public void sellingStopsAtTheNumberHeldAndPaysPriceTimesCount() throws Exception {
		int[][] bag = bag(3, 9);
		d.set("money", 0);
		d.set("shopGridCursor", 0); // the cursor on bag slot 0
		d.invoke("runCommand", new Class<?>[] { String.class }, "f0");
		shown(9);
		d.press(Device.FIRE);
		d.press(Device.LEFT); // +10, held to the 9 there
		d.press(Device.DOWN); // 8
		d.press(Device.FIRE);
		assertEquals(8 * 15, d.num("money"));
		assertArrayEquals(new int[] { 3, 1 }, bag[0]);
		d.set("enemyHit", true); // the double sell price bought by SMS
		shown(1);
		d.press(Device.FIRE);
		d.press(Device.UP);
		d.press(Device.UP); // only 1 held
		d.press(Device.FIRE);
		assertEquals(8 * 15 + 2 * 15, d.num("money"));
		assertArrayEquals(new int[] { -1, 0 }, bag[0]);
	}

	/** Waits for the sell grid's paint, which records the count held that limits the quantity. */
	private static void shown(int held) throws Exception {
		d.waitFor("the sell grid showing " + held + " held", () -> d.num("heldCount") == held);
	}

	/** Empties the bag but for `count` of `item` in slot 0. */
	private static int[][] bag(int item, int count) throws Exception {
		int[][] bag = (int[][]) d.get("inventorySlots");
		for (int[] slot : bag) {
			slot[0] = -1;
			slot[1] = 0;
		}
		bag[0][0] = item;
		bag[0][1] = count;
		return bag;
	}
}
