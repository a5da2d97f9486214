import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes test resources into DIR, which Device.start(DIR) puts on the MIDlet class path. */
final class Pak {

	static final String DIR = "target/test-res";

	/**
	 * Writes a .pak: s32 total, s32 index length, s32 count, the index lines
	 * [u32 size][name] each ended by CR, then the entries in index order.
	 */
	static void write(String file, Object... namesAndBodies) throws IOException {
		ByteArrayOutputStream index = new ByteArrayOutputStream(), bodies = new ByteArrayOutputStream();
		DataOutputStream ix = new DataOutputStream(index);
		for (int i = 0; i < namesAndBodies.length; i += 2) {
			byte[] body = (byte[]) namesAndBodies[i + 1];
			ix.writeInt(body.length);
			ix.write(((String) namesAndBodies[i]).getBytes("US-ASCII"));
			ix.write('\r');
			bodies.write(body);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(all);
		out.writeInt(12 + index.size() + bodies.size());
		out.writeInt(index.size());
		out.writeInt(namesAndBodies.length / 2);
		index.writeTo(out);
		bodies.writeTo(out);
		file(file, all.toByteArray());
	}

	static void file(String name, byte[] bytes) throws IOException {
		File dir = new File(DIR);
		dir.mkdirs();
		try (FileOutputStream f = new FileOutputStream(new File(dir, name))) {
			f.write(bytes);
		}
	}

	/** A script as the game stores it: UTF-8 with a BOM, lines ended by CR. */
	static byte[] script(String... lines) throws IOException {
		return ("\uFEFF" + String.join("\r", lines) + "\r").getBytes("UTF-8");
	}
}
