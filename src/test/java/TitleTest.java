/*
 * Drives one started game through its title screens by key presses, checking the state number and
 * fields after each press. All tests share the Device made once at the sound question (state 1)
 * and run in name order: a answers sound on to reach the title menu (3), and the later tests start
 * from that menu, with c and d returning to it; e quits, so it must run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sound question with sound on, the title menu, help, about and quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.start();
		d.waitState(1);
	}

	@Test
	public void a_soundOnPlaysTheTitleMusic() throws Exception {
		d.press(Device.FIRE);
		d.waitState(3);
		assertEquals(60, ((Number) d.get("MusicPlayer", "volume")).intValue());
		Object music = d.get("GameCanvas", "musicPlayer");
		assertEquals("/start.mid", d.fieldOf(music, "resourcePath"));
		// a stop while the player is still being built leaves no music playing
		music.getClass().getMethod("play", String.class, int.class).invoke(music, "/start.mid", -1);
		music.getClass().getMethod("stop").invoke(music);
		// Gives the player build time to finish, so a null player here shows that the earlier stop
		// still took effect.
		Thread.sleep(2000);
		assertNull(d.fieldOf(music, "player"));
	}

	@Test
	public void b_titleCursorSkipsTheHiddenRow() throws Exception {
		// Starting on row 0, RIGHT visits 1, 2 and 3, then 5, passing over 4, then wraps round to
		// 0.
		int[] rows = { 1, 2, 3, 5, 0 };
		for (int i = 0; i < rows.length; i++) {
			d.press(Device.RIGHT);
			assertEquals(rows[i], d.num("cursorFrame"));
		}
		// From 0, LEFT wraps to 5, then passes over 4 to reach 3.
		d.press(Device.LEFT);
		assertEquals(5, d.num("cursorFrame"));
		d.press(Device.LEFT);
		assertEquals(3, d.num("cursorFrame"));
	}

	@Test
	public void c_helpScrollsAndGoesBack() throws Exception {
		d.set("cursorFrame", 2);
		d.press(Device.FIRE);
		assertEquals(6, d.state());
		assertTrue(((String[]) d.get("textLines")).length > 0);
		d.press(Device.DOWN);
		d.press(Device.UP);
		assertEquals(0, d.num("textScrollY"));
		d.press(Device.SOFT2);
		assertEquals(3, d.state());
	}

	@Test
	public void d_aboutShowsItsTextAndGoesBack() throws Exception {
		d.set("cursorFrame", 3);
		d.press(Device.FIRE);
		assertEquals(7, d.state());
		assertEquals(((String[]) d.invoke("wrapText", new Class<?>[] { String.class, int.class },
				d.get("Labels", "aboutText"), 155))[1], ((String[]) d.get("textLines"))[1]);
		d.press(Device.SOFT2);
		assertEquals(3, d.state());
	}

	@Test
	public void e_quitEndsTheMidlet() throws Exception {
		d.set("cursorFrame", 5);
		d.press(Device.FIRE);
		assertNull(d.get("MainMidlet", "instance"));
	}
}
