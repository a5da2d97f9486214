import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save slots (record store "sg" + slot, names in "svn") and the settings record "set" round trip. */
public class SaveTest {

	static Device d;

	@BeforeClass
	public static void start() throws Exception {
		d = Device.start(Pak.DIR);
		d.waitState(1);
		// Calls only, no loop frames: loadGame passes through state 58 (startCrafting), where a frame
		// would run the crafting step.
		d.holdLoop();
		// As in a game: co.pak loaded (actor images fall back to it) and the player actor, whose
		// sprite is the .bin npc.sps names for type 0 (written here in case the resources lack it).
		Pak.write("save.pak", "t.s", Pak.script(">"));
		d.set("popupDialog", d.type("ResourceArchive").getConstructor(String.class).newInstance("/save.pak"));
		Pak.file(((String[]) d.get("GameCanvas", "npcSpriteNames"))[0] + ".bin", sprite());
		d.set("hero", d.type("Actor").getConstructor(String.class, int.class, int.class).newInstance(null, 0, 0));
		d.set("GameCanvas", "scriptLines", new Vector<Object>()); // made on a new game (initGame)
	}

	@Test
	public void aSaveSlotRestoresTheGameAndItsScript() throws Exception {
		d.set("statusText", "农场"); // the map: the slot's name
		d.set("titleText", "/save.pak"); // the script pak and the script running
		d.set("subtitleText", "/t.s");
		put(1);
		String saved = state();
		d.invoke("saveSlot", new Class<?>[] { int.class }, 2);
		put(2);
		d.invoke("loadGame", new Class<?>[] { int.class }, 2);
		assertEquals(saved, state());
		assertEquals(11, d.state());
		assertEquals(Arrays.asList("2/save.pak", "3/t.s"), d.get("GameCanvas", "scriptLines"));
		assertEquals("农场", ((String[]) d.invoke("loadStrings", new Class<?>[0]))[2]);
	}

	@Test
	public void theSettingsRecordIsReadBackByTheNextStart() throws Exception {
		d.set("settings", new byte[] { 2, 0, 1 });
		d.set("soundVolume", 1234);
		d.set("volume", 40);
		d.set("soundEnabled", true);
		d.set("vibrationEnabled", false);
		d.set("autoBattle", true);
		String[] records = { "recordStage", "recordScore", "recordGold", "recordKills" };
		for (int i = 0; i < 4; i++) {
			d.set("GameCanvas", records[i], 5 + i);
		}
		d.invoke("saveSettings", new Class<?>[0]);
		d.set("settings", new byte[3]);
		for (String record : records) {
			d.set("GameCanvas", record, 0);
		}
		Device next = d.restart(); // a new GameScreen reads "set" in its constructor
		assertArrayEquals(new byte[] { 2, 0, 1 }, (byte[]) next.get("settings"));
		assertEquals(Arrays.asList(1234, 40, true, false, true, 5, 6, 7, 8), Arrays.asList(next.get("soundVolume"), next.get("volume"),
				next.get("soundEnabled"), next.get("vibrationEnabled"), next.get("autoBattle"), next.get("GameCanvas", "recordStage"),
				next.get("GameCanvas", "recordScore"), next.get("GameCanvas", "recordGold"), next.get("GameCanvas", "recordKills")));
	}

	/** Gives every kind of saved value (variables, clock, position, money, bag, crops, affection, flags) a value k. */
	private static void put(int k) throws Exception {
		d.setVariable("ark5", 100 + k);
		d.set("hour", (byte) (10 + k));
		d.set("day", (byte) k);
		d.set("month", (byte) (6 + k));
		d.set("dayCycleActive", k == 1);
		d.set("money", 1000 * k);
		((int[][]) d.get("inventorySlots"))[2] = new int[] { 7, k };
		((int[][]) d.get("GameData", "crops"))[4] = new int[] { 8 + k, k, k, 6, k };
		((boolean[]) d.get("GameData", "plotWatered"))[4] = k == 1;
		((int[]) d.get("affection"))[5] = 50 * k;
		d.set("chickenCount", k);
		d.set("enemyHit", k == 1);
		d.setFieldOf(d.get("hero"), "posX", 16 * k);
	}

	private static String state() throws Exception {
		return Arrays.deepToString(new Object[] { d.variable("ark5"), d.get("hour"), d.get("day"),
				d.get("month"), d.get("dayCycleActive"), d.get("money"), ((int[][]) d.get("inventorySlots"))[2],
				((int[][]) d.get("GameData", "crops"))[4], ((boolean[]) d.get("GameData", "plotWatered"))[4],
				d.get("affection"), d.get("chickenCount"), d.get("enemyHit"), d.fieldOf(d.get("hero"), "posX") });
	}

	/** A sprite .bin with no images and one animation of one key. */
	private static byte[] sprite() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0); // skipped
		out.writeShort(1); // records
		out.writeInt(10); // where the record starts
		out.writeByte(0); // no images
		out.writeShort(0); // primitives
		out.writeShort(0); // region sets
		out.writeShort(0); // frames
		out.writeShort(1); // animations: one key {frame 0, hold 0}, no flags, 4 extra shorts
		out.writeByte(1);
		out.writeInt(0);
		out.writeByte(0);
		out.writeLong(0);
		return bytes.toByteArray();
	}
}
