import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ending and the credits of one new game: the bed starts the day cycle,
 * the 'u' key brings each bedtime, bedtime into month 9 makes the ending due, and from 7 o'clock
 * the game picks the ending and runs /end.s, whose '_1' starts the pictures and credits (63).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingJobTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.newGame();
	}

	@Test
	public void a_theEndingComesAfterMonthNineFromSevenOClock() throws Exception {
		d.walkTo(18, 5); // just below the bed
		d.press(Device.FIRE);
		d.waitState(22);
		assertArrayEquals(new String[] { "该睡觉了。" }, (String[]) d.get("helpTexts"));
		assertTrue("the bed starts the day cycle", (Boolean) d.get("dayCycleActive"));
		d.press(Device.FIRE);
		d.waitFree();
		d.walkTo(18, 7); // away from the bed, so a late FIRE cannot use it again

		sleepWithU(2, 6); // one bedtime by keys: day 1 of month 6 -> day 2
		// Reaching month 9 by keys takes some 90 more bedtimes (minutes): the calendar is set to
		// the last day of month 8 instead.
		d.set("day", (byte) 29);
		d.set("month", (byte) 8);
		sleepWithU(1, 9);
		assertTrue("the ending is due", (Boolean) d.get("endingPending"));
		// mistake: it is 6 o'clock, too early; the day goes on without an ending
		assertEquals(6, d.num("hour"));
		assertEquals(0, d.variable("ark70"));

		// The hour to 7 takes a game hour (480 frames, half a minute): the clock is set to 6:59.
		// ('u' would do, 21:59, but bedtime a minute later swaps /end.s for /sleep.s.)
		d.set("minute", (byte) 59);
		waitFor(5000, "the ending script", () -> d.variable("ark70") != 0);
		assertEquals(7, d.num("hour"));
		assertEquals(4, d.variable("ark70")); // 1000 money, no animals, no favour: ending 4
		assertFalse((Boolean) d.get("endingPending"));
		d.waitState(22);
		assertArrayEquals(new String[] { "一年过去了。结局四" }, (String[]) d.get("helpTexts"));
		d.waitState(63); // '_1' after the note
	}

	@Test
	public void b_theCreditsShowSixPagesThenTheTitle() throws Exception {
		assertEquals(Arrays.asList("制作人员", "", "感谢游玩", ""), Arrays.asList((String[]) d.get("endingCreditLines")));
		List<String> pages = new ArrayList<>();
		long end = System.currentTimeMillis() + 40000;
		while (d.state() == 63 && System.currentTimeMillis() < end) {
			String[] titles = (String[]) d.get("endingTextLines");
			if (titles != null && (pages.isEmpty() || !pages.get(pages.size() - 1).equals(titles[0]))) {
				pages.add(titles[0]);
			}
			if (d.num("counter") > 380) {
				// the last picture has slid to its place and the closing line is drawn
				assertEquals(70, d.num("endingImageOffsetX"));
			}
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("农场", "开垦田地", "播种浇水", "收获作物", "饲养牲畜", "完"), pages);
		d.waitState(3);
		assertNull(d.get("endingImage"));
	}

	/** Presses 'u' (21:59) and waits for bedtime to wake the hero at 6:00 on the given day and month, note closed. */
	private static void sleepWithU(int day, int month) throws Exception {
		d.press(117);
		waitFor(5000, "bedtime", () -> d.num("day") == day && d.num("month") == month);
		assertEquals(6, d.num("hour"));
		d.waitState(22);
		assertArrayEquals(new String[] { "新的一天开始了。" }, (String[]) d.get("helpTexts"));
		d.press(Device.FIRE);
		d.waitFree();
	}

	private static void waitFor(long millis, String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
