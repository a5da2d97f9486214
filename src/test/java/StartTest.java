import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: logo, the sound question (state 1), then the title menu (state 3). */
public class StartTest {

	@Test
	public void startShowsSoundQuestionThenTitle() throws Exception {
		Device d = Device.start();
		d.waitState(1);
		d.press(Device.SOFT2);
		d.waitState(3);
		assertEquals(0, ((Number) d.get("MusicPlayer", "volume")).intValue());
	}
}
