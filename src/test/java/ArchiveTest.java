import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The .pak reader and its LZSS (resources.md §2.1), opened by path as the game opens its paks. */
public class ArchiveTest {

	static Object pak;

	// LZSS: a flag byte per 8 tokens, LSB first, 1 = literal; a reference is lo, hi giving
	// offset lo | (hi & 0xF0) << 4 into a 4096-byte ring that is first written at 4078, and
	// (hi & 0x0F) + 3 bytes.
	static final byte[] LZSS = bytes(0x0A, 0x0B, 0x0C, 0x21,
			0xF7, 'a', 'b', 'c', 0xEE, 0xF3, '0', '1', '2', '3', // "abc", 6 from 4078, "0123"
			0xFF, '4', '5', '6', '7', '8', '9', 'A', 'B', // "9AB" land at 0..2: the ring wrapped
			0x00, 0xFE, 0xF2); // 5 from 4094, reading across the wrap

	@BeforeClass
	public static void start() throws Exception {
		Pak.write("arc.pak", "a.txt", "\uFEFFhello".getBytes("UTF-8"), "b.bin", LZSS, "c.bin", bytes(1, 2, 3));
		Device d = Device.start(Pak.DIR);
		pak = d.type("ResourceArchive").getConstructor(String.class).newInstance("/arc.pak");
	}

	@Test
	public void findsEntriesByTheNameAfterItsFirstCharacter() throws Exception {
		assertEquals(0, call("findEntry", "/a.txt"));
		assertEquals(2, call("findEntry", "xc.bin"));
		assertEquals(-1, call("findEntry", "c.bin"));
		assertArrayEquals(bytes(1, 2, 3), (byte[]) call("readEntry", "/c.bin"));
		assertEquals("hello", ((String) call("getString", "/a.txt")).trim());
		assertNull(call("getString", "/d.txt"));
	}

	@Test
	public void decodesLzssEntries() throws Exception {
		assertEquals("abcabcabc0123456789AB789AB", new String((byte[]) call("readEntry", "/b.bin"), "US-ASCII"));
	}

	private static Object call(String method, String name) throws Exception {
		return pak.getClass().getMethod(method, String.class).invoke(pak, name);
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}
}
