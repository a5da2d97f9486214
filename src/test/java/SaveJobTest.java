import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving and loading, sound in game, exit to title and the
 * continue from the title. One game: save on the board (slot 1) and from the system menu
 * (slot 2), load in game, sound, exit to title, then continue slot 2 from the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveJobTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
	}

	@Test
	public void a_saveOnTheBoardAndFromTheSystemMenu() throws Exception {
		// the farm's map load wrote the autosave, slot 4
		assertEquals("自动：农田", names()[4]);
		d.walkTo(13, 5); // just below the save board
		d.press(Device.FIRE);
		d.waitState(55);
		assertEquals(Arrays.asList("存档一", "存档二", "存档三", "存档四"), Arrays.asList((String[]) d.get("saveSlotLabels")));
		d.press(Device.DOWN);
		d.press(Device.FIRE);
		assertEquals(22, d.state());
		assertArrayEquals(new String[] { "保存成功" }, (String[]) d.get("helpTexts"));
		assertEquals("农田", names()[1]);
		d.press(Device.FIRE); // closes the message
		d.waitFree();

		d.walkTo(16, 8);
		systemMenu();
		d.press(Device.DOWN); // row 1: save
		d.press(Device.FIRE);
		assertEquals(55, d.state());
		d.press(Device.DOWN);
		d.press(Device.DOWN);
		d.press(Device.FIRE); // slot 2
		assertArrayEquals(new String[] { "保存成功" }, (String[]) d.get("helpTexts"));
		assertEquals(Arrays.asList("存档一", "农田", "农田", "存档四"), Arrays.asList(names()).subList(0, 4));
		d.press(Device.FIRE);
		d.waitFree();
	}

	@Test
	public void b_loadInGameRestoresTheSavedSpot() throws Exception {
		int hour = d.num("hour");
		d.walkTo(20, 9);
		d.press(117); // 'u': the clock jumps to 21:59
		assertTrue(d.num("hour") >= 21);
		systemMenu();
		d.press(Device.DOWN);
		d.press(Device.DOWN); // row 2: load
		d.press(Device.FIRE);
		assertEquals(56, d.state());
		assertEquals(5, ((String[]) d.get("loadSlotLabels")).length); // slots 0-4, the autosave too
		// mistake: slot 3 was never saved; back to the system menu, nothing loaded
		for (int i = 0; i < 3; i++) {
			d.press(Device.DOWN);
		}
		d.press(Device.FIRE);
		assertEquals(26, d.state());
		assertArrayEquals(new int[] { 20, 9 }, d.tile());
		d.press(Device.FIRE); // the system menu's cursor is still on row 2
		assertEquals(56, d.state());
		d.press(Device.DOWN);
		d.press(Device.FIRE); // slot 1, saved at the board
		d.waitFree();
		assertEquals("农田", d.get("statusText"));
		assertArrayEquals(new int[] { 13, 5 }, d.tile());
		assertEquals(hour, d.num("hour"));
	}

	@Test
	public void c_soundOnAndOffInGame() throws Exception {
		assertEquals(0, volume()); // sound declined at the start
		systemMenu();
		d.press(Device.FIRE); // row 0: sound
		assertEquals(67, d.state());
		d.press(Device.FIRE); // 是 (on)
		assertEquals(60, volume());
		d.press(Device.RIGHT);
		d.press(Device.FIRE); // 否 (off)
		assertEquals(0, volume());
		d.press(Device.LEFT);
		d.press(Device.FIRE); // on again, kept for the settings check below
		assertEquals(60, volume());
		d.press(Device.SOFT2);
		assertEquals(26, d.state());
	}

	@Test
	public void d_exitToTitleFromTheSystemMenu() throws Exception {
		for (int i = 0; i < 4; i++) {
			d.press(Device.DOWN);
		}
		d.press(Device.FIRE); // row 4: back to the title
		d.waitState(3);
		assertNull(d.get("statusText"));
		assertEquals(0, d.num("money")); // the game's money is cleared
	}

	@Test
	public void e_continueASaveFromTheTitle() throws Exception {
		// on the title after test d
		d.set("cursorFrame", 0);
		d.press(Device.RIGHT); // row 1: continue
		d.press(Device.FIRE);
		assertEquals(4, d.state());
		assertEquals("农田", ((String[]) d.fieldOf(d.get("titleLoadMenu"), "items"))[2]); // the slot names
		// mistake: slot 3 is empty; silently back to the title
		for (int i = 0; i < 3; i++) {
			d.press(Device.DOWN);
		}
		d.press(Device.FIRE);
		Thread.sleep(300);
		assertEquals(3, d.state());
		assertTrue("the game loop runs on", ((Thread) d.get("thread")).isAlive());
		d.press(Device.FIRE);
		assertEquals(4, d.state());
		d.press(Device.DOWN);
		d.press(Device.DOWN);
		d.press(Device.FIRE); // slot 2, saved from the system menu at (16, 8)
		d.waitFree();
		assertEquals("农田", d.get("statusText"));
		assertArrayEquals(new int[] { 16, 8 }, d.tile());
		assertEquals(1000, d.num("money"));
	}

	private static int volume() throws Exception {
		return ((Number) d.get("MusicPlayer", "volume")).intValue();
	}

	/** Pause menu (left soft key), its row 6, the system menu (state 26) with the cursor on row 0. */
	private static void systemMenu() throws Exception {
		d.press(Device.SOFT1);
		assertEquals(25, d.state());
		while (d.num("cursorStep") != 6) {
			d.press(Device.UP);
		}
		d.press(Device.FIRE);
		assertEquals(26, d.state());
	}

	private static String[] names() throws Exception {
		return (String[]) d.invoke("loadStrings", new Class<?>[0]);
	}
}
