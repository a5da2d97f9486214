import org.junit.Test;

public class PastureTest {
	static Device d;
	static long t0;
	static void info(String tag) throws Exception {
		int[] t = d.tile();
		System.out.println("### " + (System.currentTimeMillis() - t0) + "ms " + tag + " state=" + d.state() + " scene=" + d.get("GameCanvas", "sceneIndex")
				+ " tile=" + t[0] + "," + t[1] + " q=" + d.get("questState") + " money=" + d.get("focusIndex") + " hour=" + d.get("petRows") + ":" + d.get("petFrame")
				+ " day=" + d.get("petRowStep") + " msg=" + (d.get("helpTexts") == null ? "-" : String.join("", (String[]) d.get("helpTexts")))
				+ " status=" + d.get("statusText") + " chickens=" + d.get("panelX") + " cows=" + d.get("panelY") + " trough=" + d.get("fadeStep")
				+ " eggs=" + d.get("miniMapX") + " milk=" + d.get("miniMapY") + " hand=" + d.get("partyLeader") + "x" + d.get("partyCursor") + " bag=" + java.util.Arrays.deepToString((int[][]) d.get("partySlots"))
				+ " animals=" + java.util.Arrays.deepToString((int[][]) d.get("slotData")));
	}
	static void shop() throws Exception {
		d.walkTo(9, 5);
		d.press(Device.FIRE);
		d.waitState(21);
		d.press(Device.FIRE);
		d.waitState(29);
		d.press(Device.FIRE);
		d.waitState(39);
	}
	static void buy(int index, int qty) throws Exception {
		while (d.num("listVisibleRows") != index) d.press(d.num("listVisibleRows") < index ? Device.RIGHT : Device.LEFT);
		d.press(Device.FIRE);
		for (int i = 0; i < qty; i++) d.press(Device.UP);
		d.press(Device.FIRE);
	}
	static void gate(int x, int y) throws Exception {
		d.walkTo(x, y);
		d.hold(Device.UP, 100);
		d.press(Device.FIRE);
		StringBuilder seen = new StringBuilder();
		int last = 11;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			int s = d.state();
			if (s != last) { seen.append(s).append(' '); last = s; }
			if (s == 11 && seen.length() > 0 && ((Number) d.get("GameCanvas", "sceneIndex")).intValue() == 5) break;
			Thread.sleep(5);
		}
		System.out.println("### states " + seen);
	}
	@Test
	public void explore() throws Exception {
		t0 = System.currentTimeMillis();
		d = Device.newGame();
		info("new");
		shop();
		buy(12, 4);
		info("4 chickens");
		buy(13, 1);
		info("1 cow");
		buy(12, 0);
		info("5th chicken");
		d.press(Device.SOFT2);
		info("closed msg");
		for (int i = 0; i < 40; i++) { d.press(Device.LEFT); info("left" + i); }
		buy(8, 9);
		buy(11, 1);
		info("grass + rod");
		d.press(Device.SOFT2);
		info("left shop");
		gate(25, 3);
		info("pasture");
		for (Object a : (java.util.Vector<?>) d.get("actors")) System.out.println("actor kind=" + d.fieldOf(a, "kind") + " type? " + a);
		d.walkTo(19, 11);
		d.hold(Device.LEFT, 100);
		info("at trough");
		d.press(Device.FIRE);
		info("trough");
		d.press(Device.RIGHT);
		System.out.println("amount=" + d.get("mapIndex"));
		d.press(Device.FIRE);
		info("added");
		d.press(Device.SOFT2);
		d.press(Device.FIRE);
		info("again");
		d.press(Device.SOFT2);
		gate(20, 3);
		info("farm");
		shop();
		buy(8, 9);
		d.press(Device.SOFT2);
		d.walkTo(18, 5);
		d.press(Device.FIRE);
		for (int i = 0; i < 20; i++) { Thread.sleep(200); info("bed" + i); if (d.state() == 11 && ((Number) d.get("GameCanvas", "sceneIndex")).intValue() == 5) break; }
		d.press(117);
		for (int i = 0; i < 20; i++) { Thread.sleep(200); info("u" + i); if ((Integer) ((Number) d.get("petRowStep")).intValue() == 2 && d.state() == 11 && ((Number) d.get("GameCanvas", "sceneIndex")).intValue() == 5) break; }
		gate(25, 3);
		d.walkTo(19, 11);
		d.hold(Device.LEFT, 100);
		d.press(Device.FIRE);
		d.press(Device.RIGHT);
		d.press(Device.FIRE);
		d.press(Device.SOFT2);
		info("fed2");
		d.press(117);
		for (int i = 0; i < 20; i++) { Thread.sleep(200); info("u" + i); if ((Integer) ((Number) d.get("petRowStep")).intValue() == 3 && d.state() == 11 && ((Number) d.get("GameCanvas", "sceneIndex")).intValue() == 5) break; }
		info("end");
	}
}
