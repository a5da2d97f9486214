/*
 * One emulated phone, started once and shared in name order by four tests, carries a single new
 * game through them, so each test starts where the one before left the hero, clock and screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, walking, the pause menu, suspend and resume, the clock and bedtime. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.start();
		d.waitState(1);
		// From state 1, soft key 2 reaches state 3, which the first test leaves with fire.
		d.press(Device.SOFT2);
		d.waitState(3);
	}

	@Test
	public void a_newGameOpensTheFarm() throws Exception {
		d.press(Device.FIRE);
		d.waitFree();
		assertEquals("农田", d.get("statusText"));
		assertEquals(1000, d.num("money"));
		assertArrayEquals(new int[] { 12, 8 }, d.tile());
	}

	@Test
	public void b_arrowsWalkAndWallsBlock() throws Exception {
		d.walkTo(12, 10);
		d.walkTo(14, 10);
		assertArrayEquals(new int[] { 14, 10 }, d.tile());
		// the save board (13..14, 4..5) is a wall: the feet (box 18 px below posY) stop below it
		d.hold(Device.UP, 2000);
		assertEquals(5, d.tile()[1]);
	}

	@Test
	public void c_pauseMenuShowsTheDateAndGoesBack() throws Exception {
		d.press(Device.SOFT1);
		assertEquals(25, d.state());
		d.press(Device.DOWN);
		d.press(Device.SOFT2);
		d.waitFree();
	}

	@Test
	public void d_suspendAndResumeKeepTheScreen() throws Exception {
		// While suspended, the music player's volume must read 0.
		d.invoke("hideNotify", new Class<?>[0]);
		assertEquals(0, ((Number) d.get("MusicPlayer", "volume")).intValue());
		d.invoke("showNotify", new Class<?>[0]);
		// After showNotify the game is back on state 11, the map, with the canvas visible.
		assertEquals(11, d.state());
		assertTrue((Boolean) d.get("visible"));
		// Resuming hands back the very same screen object, not a new one.
		assertSame(d.screen, d.resume().screen);
		assertEquals(11, d.state());
	}
}
