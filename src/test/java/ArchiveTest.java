import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The .pak reader and its LZSS, opened by path as the game opens its paks. */
public class ArchiveTest {

	static Device d;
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
		d = Device.start(Pak.DIR);
		pak = d.type("ResourceArchive").getConstructor(String.class).newInstance("/arc.pak");
	}

	@Test
	public void findsEntriesByTheNameAfterItsFirstCharacter() throws Exception {
		assertEquals(0, call("findEntry", "/a.txt"));
		assertEquals(2, call("findEntry", "xc.bin"));
		assertEquals(-1, call("findEntry", "c.bin"));
		assertArrayEquals(bytes(1, 2, 3), (byte[]) call("readEntry", "/c.bin"));
		assertEquals("hello", call("getString", "/a.txt"));
		assertNull(call("getString", "/d.txt"));
	}

	@Test
	public void decodesLzssEntries() throws Exception {
		assertEquals("abcabcabc0123456789AB789AB", new String((byte[]) call("readEntry", "/b.bin"), "US-ASCII"));
	}

	@Test
	public void readsAnArchiveThatArrivesAFewBytesAtATime() throws Exception {
		InputStream oneByteReads = new FilterInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(Pak.DIR, "arc.pak")))) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		Object archive = pak.getClass().getConstructor().newInstance();
		Method readArchive = pak.getClass().getDeclaredMethod("readArchive", InputStream.class);
		readArchive.setAccessible(true);
		readArchive.invoke(archive, oneByteReads);
		assertEquals("hello", call(archive, "getString", "/a.txt"));
	}

	/** An index whose last name ends the index without a CR; its text ends in a cut-off character. */
	@Test(timeout = 20000)
	public void findsTheLastNameOfAnIndexWithoutAFinalCrAndEndsACutOffText() throws Exception {
		byte[] text = bytes(0xEF, 0xBB, 0xBF, 'h', 'i', 0xE4, 0xB8);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(12 + 9 + text.length);
		out.writeInt(9);
		out.writeInt(1);
		out.writeInt(text.length);
		out.writeBytes("a.txt");
		out.write(text);
		Pak.file("nocr.pak", file.toByteArray());
		Object archive = pak.getClass().getConstructor(String.class).newInstance("/nocr.pak");
		assertEquals("hi", call(archive, "getString", "/a.txt"));
	}

	/** splitImage cuts frames row by row, also when the width leaves a partial column (100 px, 30 px frames). */
	@Test
	public void framesWrapToTheNextRowPastAPartialColumn() throws Exception {
		int[] pixels = new int[100 * 40];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | (i % 100 / 30 * 40 + i / 100 / 20 + 1);
		}
		Image[] frames = (Image[]) d.type("GameCanvas").getMethod("splitImage", Image.class, int.class, int.class)
				.invoke(null, Image.createRGBImage(pixels, 100, 40, false), 30, 20);
		assertEquals(6, frames.length);
		int[] corner = new int[1];
		for (int f = 0; f < 6; f++) {
			frames[f].getRGB(corner, 0, 1, 0, 0, 1, 1);
			assertEquals("frame " + f, 0xFF000000 | (f % 3 * 40 + f / 3 + 1), corner[0]);
		}
	}

	private static Object call(String method, String name) throws Exception {
		return call(pak, method, name);
	}

	private static Object call(Object archive, String method, String name) throws Exception {
		return archive.getClass().getMethod(method, String.class).invoke(archive, name);
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}
}
