import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Script conditions, ':' assignments and ';' '=' '<' '>' jumps, run by the game loop. */
public class ScriptTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.start();
		d.waitState(1);
	}

	@Test
	public void assignmentsTakeOneOperationOnNumbersAndVariables() throws Exception {
		run(":ark1=7", ":ark2=ark1*3", ":ark3=ark2-ark1", ":ark4=-5", ":ark5=ark2/4", ":ark6=ark2%4",
				":ark7=ark2/0", ":ark8=ark3", ":R1=ark1+10");
		assertArrayEquals(new int[] { 7, 21, 14, -5, 5, 1, 0, 14, 17 }, vars("ark1", "ark2", "ark3", "ark4",
				"ark5", "ark6", "ark7", "ark8", "R1"));
	}

	@Test
	public void conditionsCompareAVariableWithANumberOrVariable() throws Exception {
		d.setVariable("ark11", 5);
		d.setVariable("ark12", 3);
		String[] yes = { "ark11=5", "ark11<6", "ark11>ark12", "ark11!4", "ark11]5", "ark11[5", "ark11=5&&ark12=3",
				"ark11=4||ark12=3" };
		String[] no = { "ark11=4", "ark11<5", "ark12>ark11", "ark11!5", "ark11]6", "ark11[4", "ark11=5&&ark12=4",
				"ark11=4||ark12=4" };
		for (int i = 0; i < yes.length; i++) {
			assertEquals(yes[i], true, eval(yes[i]));
			assertEquals(no[i], false, eval(no[i]));
		}
	}

	@Test
	public void jumpsGoToLabelsSkipToBlockEndAndStop() throws Exception {
		run(":ark20=0", "again:", ":ark20=ark20+1", ";ark20<3,Again", // a loop back, label case ignored
				";ark20=3,yes", ":ark21=1", "yes:", // true: jump
				";ark20=9,no", ":ark22=1", // false with a label: next line
				";ark20=9", ":ark23=1", "<", ":ark24=1", // false, no label: on after "<"
				"=end", ":ark25=1", "no:", "end:", ">", ":ark26=1"); // goto, then the end
		assertArrayEquals(new int[] { 3, 0, 1, 0, 1, 0, 0 }, vars("ark20", "ark21", "ark22", "ark23", "ark24", "ark25", "ark26"));
	}

	@Test
	public void numberArgumentsMayFollowASpace() throws Exception {
		run("S1, 5, 6, 7, 8");
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, new int[] { ((int[]) d.get("rectX"))[0], ((int[]) d.get("rectY"))[0],
				((int[]) d.get("rectWidth"))[0], ((int[]) d.get("rectHeight"))[0] });
	}

	/** Gives the loop a script as loadTextLines leaves it (state 3, line 0) and waits for its end. */
	private static void run(String... lines) throws Exception {
		Vector<Object> script = new Vector<Object>(); // the game makes it on a new game (initGame)
		for (String line : lines) {
			script.addElement(line);
		}
		d.set("GameCanvas", "scriptLines", script);
		d.set("GameCanvas", "scriptPos", 0);
		d.set("GameCanvas", "scriptState", 3);
		d.waitFor("the script to end", () -> d.num("scriptState") == 5);
	}

	private static boolean eval(String condition) throws Exception {
		return (Boolean) d.invoke("evalExpression", new Class<?>[] { String.class }, condition);
	}

	private static int[] vars(String... names) throws Exception {
		int[] values = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = d.variable(names[i]);
		}
		return values;
	}
}
