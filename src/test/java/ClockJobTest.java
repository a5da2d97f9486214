import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The clock and bedtime in a new game: the clock runs from 6:00 on 6月1日, a
 * Tuesday (weekday 1; fields hour, minute, day, month,
 * weekday). The bed starts the day cycle: at the next game hour from 22:00 the
 * hero sleeps to 6:00 the next day and /sleep.s runs. The pause screen header shows it.
 */
public class ClockJobTest {

	static Device d;

	@Test
	public void bedtimeEndsTheDayAtTenAndThePauseHeaderShowsTheDate() throws Exception {
		d = Device.newGame();
		header("6月1日", "周二");
		d.press(Device.SOFT2);
		d.waitFree();

		d.press(117); // 'u': 21:59. The day cycle is off until the bed: 22:00 goes by
		d.waitFor("22:00", () -> d.num("hour") == 22);
		assertEquals(1, d.num("day"));
		assertEquals(11, d.state());

		d.walkTo(18, 5); // below the bed
		d.press(Device.FIRE); // letterbox, 'w0' (day cycle on, hour 22), 该睡觉了。
		d.waitState(22);
		assertEquals("该睡觉了。", String.join("", (String[]) d.get("helpTexts")));
		d.waitFree();
		assertTrue((Boolean) d.get("dayCycleActive"));
		// Bedtime comes at the next game hour, up to 480 frames: 29 s at 60 ms a frame, so the
		// frames run at 2 ms until then (the game as it is, only faster).
		d.set("GameCanvas", "frameMillis", 2);
		try {
			d.waitFor("the next morning", () -> d.num("day") == 2);
		} finally {
			d.releaseLoop();
		}
		assertEquals(6, d.num("hour"));
		assertEquals(2, d.num("weekday"));
		d.waitState(22); // /sleep.s
		assertEquals("新的一天开始了。", String.join("", (String[]) d.get("helpTexts")));
		d.press(Device.FIRE);
		d.waitFree();
		header("6月2日", "周三");
	}

	/**
	 * Opens the pause menu (25) and checks the strings its paint draws (the loop held meanwhile):
	 * the date, the time hh：mm and the weekday.
	 */
	private static void header(String date, String weekday) throws Exception {
		d.press(Device.SOFT1);
		assertEquals(25, d.state());
		d.holdLoop();
		try {
			List<String> texts = Arrays.asList(d.shown().split("\\|"));
			String time = String.format("%02d：%02d", d.num("hour"), d.num("minute"));
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList(date, time, weekday)));
		} finally {
			d.releaseLoop();
		}
	}
}
