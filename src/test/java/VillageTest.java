import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The villager (talk, the recipe a chat teaches, gifts, the favour page),
 * the task log and the bed's scripted scene, in one new game. The villager's stall is
 * (4..6, 4..5): the hero talks from (5, 5) facing up; his script (cunmin.s) shows a talk box (21),
 * then the choice 聊天/送礼/离开 (29).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VillageTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
	}

	@Test
	public void a_talkToTheVillagerAndLeave() throws Exception {
		talkTo(5);
		assertEquals("村民", d.get("dialogSpeaker"));
		assertArrayEquals(new String[] { "你好。" }, (String[]) d.get("GameScreen", "dialogTextLines"));
		d.press(Device.DOWN); // down also turns the talk box on
		d.waitState(29);
		assertArrayEquals(new String[] { "做什么呢？" }, (String[]) d.get("helpTexts"));
		assertArrayEquals(new String[] { "聊天", "送礼", "离开" }, (String[]) d.fieldOf(d.get("choiceOptionMenu"), "items"));
		d.press(Device.DOWN);
		d.press(Device.DOWN);
		d.press(Device.FIRE); // 离开
		d.waitFree();
		assertEquals(2, d.variable("xz0"));
		assertFalse("leaving teaches nothing", ((boolean[]) d.get("GameData", "recipeKnown"))[0]);
	}

	@Test
	public void b_chatTeachesTheSaladAndTheNoteClosesOnAKey() throws Exception {
		talkTo(5);
		d.press(Device.FIRE);
		d.waitState(29);
		d.press(Device.FIRE); // 聊天
		d.waitState(21);
		assertArrayEquals(new String[] { "我教你做沙拉吧。" }, (String[]) d.get("GameScreen", "dialogTextLines"));
		d.press(Device.FIRE);
		d.waitState(22);
		assertEquals("提示:可以合成沙拉", d.message());
		assertTrue(((boolean[]) d.get("GameData", "recipeKnown"))[0]);
		d.press(Device.SOFT2); // any key closes the 3-second note at once
		assertEquals(11, d.state());
		d.waitFree();
		// The recipe list (state 59) has no way in by keys: see the report.
	}

	@Test
	public void c_taskLogShowsTheScriptLines() throws Exception {
		d.pauseRow(5);
		d.waitState(61);
		assertArrayEquals(new String[] { "经营好农场" }, (String[]) d.get("mainTaskLines"));
		// the lines are wrapped to the screen's font, so they are compared joined
		assertTrue(String.join("", (String[]) d.get("sideTaskLines")).startsWith(
				"种地：锄草、播种、浇水、收获牧场：买鸡和牛、添牧草、收鸡蛋和牛奶和村民说话、送礼物做一份沙拉：两个萝卜和两个白菜"));
		d.press(Device.DOWN);
		assertEquals(-22, d.num("taskScroll"));
		d.press(Device.SOFT2);
		assertEquals(25, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void d_giftsRaiseFavourButAToolIsRefused() throws Exception {
		// The goods first, from the shop keeper at (9, 5): 4 radish seeds (cell 0) and a hoe (cell 9).
		talkTo(9);
		d.press(Device.FIRE);
		d.waitState(29);
		d.press(Device.FIRE); // 买东西
		d.waitState(39);
		d.buy(4);
		for (int i = 0; i < 9; i++) {
			d.press(Device.RIGHT);
		}
		d.buy(1);
		d.press(Device.SOFT2);
		d.waitFree();
		int[][] bag = (int[][]) d.get("inventorySlots");
		assertArrayEquals(new int[] { 8, 4 }, bag[0]);
		assertArrayEquals(new int[] { 62, 1 }, bag[1]);

		talkTo(5);
		d.press(Device.FIRE);
		d.waitState(29);
		d.press(Device.DOWN);
		d.press(Device.FIRE); // 送礼
		d.waitState(42);
		d.press(Device.FIRE); // slot 0, the seeds
		d.press('3');
		d.press(Device.FIRE);
		d.waitState(22);
		assertEquals("提示:失去3个萝卜种子", d.message());
		assertEquals(3, ((int[]) d.get("affection"))[0]);
		assertArrayEquals(new int[] { 8, 1 }, bag[0]);
		d.press(Device.FIRE); // closes the note
		assertEquals(42, d.state());

		d.press(Device.RIGHT); // slot 1, the hoe
		d.press(Device.FIRE);
		d.press('1');
		d.press(Device.FIRE);
		d.waitState(22);
		assertEquals("这个他应该不会喜欢吧！算了还是不送她这个了，免得他讨厌我。", d.message());
		assertEquals(3, ((int[]) d.get("affection"))[0]);
		assertArrayEquals(new int[] { 62, 1 }, bag[1]);
		d.press(Device.FIRE);
		assertEquals(42, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void e_favourPageShowsTheGiftAsAHeartBar() throws Exception {
		d.pauseRow(4);
		d.waitState(68);
		assertEquals(6, ((Object[]) d.get("villagerPortraits")).length);
		// The first villager's red bar (renwuicon/hongxin.png, 0xE03040) is clipped to his favour,
		// 3 px: x 93..95 on the page centred at (72, 16).
		Image screen = Image.createImage(320, 240);
		d.invoke("paint", new Class<?>[] { Graphics.class }, screen.getGraphics());
		assertEquals(0xE03040, pixel(screen, 95, 94));
		assertEquals(0x808080, pixel(screen, 96, 94)); // an empty heart (kongxin.png) after it
		d.press(Device.DOWN);
		assertEquals(-1, d.num("portraitScroll"));
		d.press(Device.SOFT2);
		assertEquals(25, d.state());
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void f_theBedClosesAndOpensTheCurtainAroundANoteThatClosesItself() throws Exception {
		d.walkTo(18, 5);
		d.hold(Device.UP, 200);
		d.press(Device.FIRE); // bed.s: P0, w0, the note, P1
		d.waitState(38);
		assertTrue((Boolean) d.get("curtainShown"));
		d.waitState(22);
		assertEquals("该睡觉了。", d.message());
		long shownAt = System.currentTimeMillis();
		d.waitFor("the note to close by itself", () -> d.state() != 22);
		assertTrue("the 2-second note closed too soon", System.currentTimeMillis() - shownAt > 1500);
		d.waitState(38); // P1
		d.waitFree();
		assertFalse("the curtain is open again", (Boolean) d.get("curtainShown"));
		assertEquals(0, d.num("curtainStep"));
		assertEquals(22, d.num("hour")); // w0: the hour is 22, the day cycle is on
		assertTrue((Boolean) d.get("dayCycleActive"));
	}

	/** Walks below the stall at x, faces up and presses fire: the talk box opens. */
	private static void talkTo(int x) throws Exception {
		d.walkTo(x, 5);
		d.hold(Device.UP, 200);
		d.press(Device.FIRE);
		d.waitState(21);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
