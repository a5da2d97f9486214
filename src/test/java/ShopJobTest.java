import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shop keeper (buy, sell, the 商店 category menu) and the two SMS purchase
 * paths, in one new game. The keeper's stall is (8..10, 4..5): the hero talks from
 * (9, 5) facing up; his script (shangren.s) shows a talk box (21), then the choice
 * 买东西/卖东西/商店/离开 (29). His goods, cells 0..13 of the buy grid: seeds 8..15, grass 4, hoe 62,
 * can 64, rod 67, chicken 77, cow 78. A new game has 1000 money and an empty bag.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
	}

	@Test
	public void a_sellingWithAnEmptyBagIsRefused() throws Exception {
		shopkeeper(1); // 卖东西
		d.waitState(22);
		assertEquals("提示:你身上没有东西可以出售（赠送）。", d.message());
		assertEquals(1000, d.num("money"));
		d.press(Device.FIRE);
		d.waitFree();
	}

	@Test
	public void b_buyItemsUpToNineAndWithinTheMoney() throws Exception {
		shopkeeper(0); // 买东西
		d.waitState(39);
		d.press(Device.RIGHT); // cell 1, cabbage seeds (10)
		d.buy(2);
		assertEquals(1000 - 20, d.num("money"));
		int[][] bag = (int[][]) d.get("inventorySlots");
		assertArrayEquals(new int[] { 9, 2 }, bag[0]);

		for (int i = 0; i < 12; i++) {
			d.press(Device.RIGHT); // to cell 13, the cow (200)
		}
		d.press(Device.FIRE);
		d.waitState(43);
		for (int i = 0; i < 12; i++) {
			d.press(Device.UP); // the quantity stops at 9
		}
		assertEquals(9, d.num("tradeQuantity"));
		d.press(Device.FIRE); // 9 x 200 > 980
		d.waitState(22);
		assertEquals("提示:金钱不足！", d.message());
		assertEquals(980, d.num("money"));
		assertEquals(0, d.num("cowCount")); // no cow in the pasture
		d.press(Device.FIRE);
		d.waitState(39);

		for (int i = 0; i < 5; i++) {
			d.press(Device.RIGHT); // cells 14..17 are empty; then cell 0, radish seeds (10)
		}
		d.buy(12);
		assertEquals(980 - 90, d.num("money"));
		assertArrayEquals(new int[] { 8, 9 }, bag[1]);
		d.press(Device.FIRE); // 9 held: refused before the quantity screen
		d.waitState(22);
		assertEquals("背包中此物品已到达上限，破背包！！", d.message());
		d.press(Device.FIRE);
		d.waitState(39);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void c_sellItemsForPriceTimesCount() throws Exception {
		shopkeeper(1); // 卖东西
		d.waitState(41);
		d.press(Device.FIRE); // bag slot 0, cabbage seeds, 2 held
		d.waitState(44);
		for (int i = 0; i < 3; i++) {
			d.press(Device.UP); // stops at the 2 held
		}
		assertEquals(2, d.num("tradeQuantity"));
		d.press(Device.FIRE);
		assertEquals(41, d.state());
		assertEquals(890 + 2 * 10, d.num("money"));
		int[][] bag = (int[][]) d.get("inventorySlots");
		assertArrayEquals(new int[] { -1, 0 }, bag[0]);

		d.press(Device.RIGHT); // slot 1, radish seeds, 9 held
		d.press(Device.FIRE);
		d.waitState(44);
		d.press(Device.LEFT); // +10, held to 9
		d.press(Device.DOWN); // 8
		d.press(Device.FIRE);
		assertEquals(910 + 8 * 10, d.num("money"));
		assertArrayEquals(new int[] { 8, 1 }, bag[1]);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void ca_buyingAfterSellingShowsTheBoughtItem() throws Exception {
		hoeQuantity(); // the sell grid was left by the right soft key
		shopkeeper(1); // 卖东西
		d.waitState(41);
		cell(1); // the last radish seed
		d.press(Device.FIRE);
		d.waitState(44);
		d.press(Device.UP);
		d.press(Device.FIRE); // the bag is empty: the grid closes by itself
		d.waitState(22);
		d.press(Device.FIRE);
		d.waitFree();
		hoeQuantity();
	}

	@Test
	public void d_shopMenuLastRowOpensHelp() throws Exception {
		shopkeeper(2); // 商店
		d.waitState(101);
		Object menu = d.get("storyMenu");
		assertEquals(8, ((String[]) d.fieldOf(menu, "items")).length);
		for (int i = 0; i < 7; i++) {
			d.press(Device.DOWN);
		}
		assertEquals(7, d.fieldOf(menu, "cursor"));
		d.press(Device.FIRE); // 帮助
		assertEquals(106, d.state());
		assertEquals(Arrays.asList("操作", "种地", "牧场", "钓鱼"),
				Arrays.asList((String[]) d.fieldOf(d.get("helpTopicMenu"), "items")));
		d.press(Device.SOFT2);
		assertEquals(101, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void e_smsPurchaseSentDirectlyFailsAndGivesNothing() throws Exception {
		int money = d.num("money");
		String bags = bags();
		smsShop();
		d.press(Device.DOWN); // offer 1, the random gift of items
		d.press(Device.FIRE);
		assertEquals(71, d.state());
		assertTrue(((String) d.get("Labels", "giftOfferText")).contains("随机彩礼"));
		d.press(Device.SOFT1); // 点播: the send fails (no "sms" connection), the offer stays
		assertEquals(71, d.state());
		assertEquals(0, d.num("tickCount"));
		assertEquals(money, d.num("money"));
		assertEquals(bags, bags());
		d.press(Device.SOFT2);
		assertEquals(70, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void f_smsPurchaseThroughTheBillingServiceIsRefused() throws Exception {
		int money = d.num("money");
		String bags = bags();
		smsShop();
		d.press('5'); // key 53 on offer 0, 10000 money: the confirmation
		assertEquals(100, d.state());
		d.press(Device.FIRE); // 是: the stand-in answers 2, failed
		d.waitState(22);
		assertEquals("发送失败", d.message());
		assertEquals(money, d.num("money"));
		assertEquals(bags, bags());
		d.press(Device.FIRE);
		assertEquals(70, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void g_aRefusedRandomGiftReturnsToTheSmsShop() throws Exception {
		int money = d.num("money");
		String bags = bags();
		smsShop();
		d.press(Device.DOWN); // offer 1, the random gift of items
		d.press('5');
		assertEquals(100, d.state());
		d.press(Device.FIRE);
		d.waitState(22);
		assertEquals("发送失败", d.message());
		d.press(Device.FIRE);
		assertEquals(70, d.state());
		assertEquals(money, d.num("money"));
		assertEquals(bags, bags());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	/** Walks below the keeper's stall, talks to him and chooses the menu row (0..3). */
	private static void shopkeeper(int row) throws Exception {
		d.walkTo(9, 5);
		d.hold(Device.UP, 200);
		d.press(Device.FIRE);
		d.waitState(21);
		d.press(Device.FIRE);
		d.waitState(29);
		for (int i = 0; i < row; i++) {
			d.press(Device.DOWN);
		}
		d.press(Device.FIRE);
	}

	/** Buys from the keeper up to the hoe's quantity screen (43), checks its paint, and leaves. */
	private static void hoeQuantity() throws Exception {
		shopkeeper(0); // 买东西
		d.waitState(39);
		cell(9);
		d.press(Device.FIRE);
		d.waitState(43);
		String shown = d.shown();
		assertTrue(shown, shown.contains("锄头|50× |0 =0|"));
		d.press(Device.SOFT2);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	/** Moves the grid cursor right to the cell. */
	private static void cell(int index) throws Exception {
		for (int i = 0; i < 20 && d.num("shopGridCursor") != index; i++) {
			d.press(Device.RIGHT);
		}
	}

	/**
	 * Opens the SMS shop (70) by key 7 on the map. That key answers only while enemyTurn is true,
	 * and nothing in the game sets it (no other key route reaches state 70 or 100 either), so the
	 * test sets it here.
	 */
	private static void smsShop() throws Exception {
		d.set("enemyTurn", true);
		d.press(Device.SOFT2);
		d.waitState(70);
		assertEquals(Arrays.asList("10000金币", "随机彩礼", "好感加倍", "卖价加倍", "收获加倍", "钓鱼必中"),
				Arrays.asList((String[]) d.fieldOf(d.get("enemyMenu"), "items")));
	}

	/** The bag and the warehouse (where the gift offer's items would go), as text. */
	private static String bags() throws Exception {
		return Arrays.deepToString((int[][]) d.get("inventorySlots")) + Arrays.deepToString((int[][]) d.get("bagSlots"));
	}

}
