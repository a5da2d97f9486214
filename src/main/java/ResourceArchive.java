/*
 * Loads a packed archive from a classpath resource into memory: three big-endian ints (total
 * length, index length, entry count), then a name-and-size index, then every entry's bytes back to
 * back. Constructing with a path fills the index arrays and the data block, and all lookups go
 * through findEntry, which turns a name into an entry number. Images, strings and raw bytes are
 * then cut out of data by that entry's offset and size. readEntry also checks a 4-byte header and
 * expands entries marked as compressed with an LZSS decoder.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceArchive
{
	/**
	 * Start of each entry in data, a running sum of the sizes in index order.
	 */
	public int[] offsets;
	private short[] sizes;
	private int indexLength;
	private int totalLength;
	private int count;
	public byte[] data;
	/**
	 * Both signatures share their first three bytes and differ only in the fourth.
	 */
	public static final byte[] headerSigA = new byte[]{10, 11, 12, 33};
	public static final byte[] headerSigB = new byte[]{10, 11, 12, 46};
	private byte[][] names;

	/**
	 * Any failure, including a missing resource, is swallowed and leaves the archive without index
	 * or data.
	 */
	public ResourceArchive(String path)
	{
		try
		{
			InputStream stream = "o".getClass().getResourceAsStream(path);
			readArchive(stream);
			stream.close();
		} catch (Exception ex)
		{
		}

	}

	public ResourceArchive() {}

	private void readArchive(InputStream stream)
	{
		if(stream != null)
		{
			try
			{
				// readFully, since one read may give fewer bytes than asked for.
				DataInputStream in = new DataInputStream(stream);
				byte[] intBytes = new byte[4];
				in.readFully(intBytes);
				totalLength = GameCanvas.readInt(intBytes);
				in.readFully(intBytes);
				indexLength = GameCanvas.readInt(intBytes);
				in.readFully(intBytes);
				count = GameCanvas.readInt(intBytes);
				byte[] indexBytes = new byte[indexLength];
				in.readFully(indexBytes);
				parseIndex(indexBytes);
				// The total counts the whole file, so the 12 header bytes and the index are taken
				// off, e.g. 1000 - 88 - 12 = 900 data bytes.
				data = new byte[totalLength - indexLength - 12];
				in.readFully(data);
			} catch (IOException ex)
			{
				return;
			}

		}
	}

	public final Image loadImage(String name)
	{
		int entry;
		if((entry = findEntry(name)) == -1)
		{
			return null;
		} else
		{
			try
			{
				return Image.createImage(data, offsets[entry], sizes[entry]);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	}

	public final String getString(String name)
	{
		int entry;
		if((entry = findEntry(name)) == -1)
		{
			return null;
		} else
		{
			return getEntry(entry);
		}
	}

	private String getEntry(int entry)
	{
		// Decodes the entry's bytes as UTF-8 text.
		return GameCanvas.readUtf8(data, offsets[entry], sizes[entry]);
	}

	public final byte[] readEntry(String name)
	{
		int entry = findEntry(name);
		System.out.println("index = " + entry);
		byte[] bytes = new byte[sizes[entry]];
		System.arraycopy(data, offsets[entry], bytes, 0, bytes.length);
		// 0: compressed (headerSigA), 1: unknown header, 2: headerSigB
		int format = 0;
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try
		{
			byte[] header = new byte[4];
			input.read(header);

			// Any mismatch in the first three bytes marks the entry as not compressed.
			for(int pos = 2; pos >= 0; --pos)
			{
				if(header[pos] != headerSigA[pos])
				{
					format = 1;
				}
			}

			if(format == 0 && header[3] != headerSigA[3])
			{
				if(header[3] == headerSigB[3])
				{
					format = 2;
				} else
				{
					format = 1;
				}
			}

			// Formats 1 and 2 return the raw entry with its header bytes included.
			if(format == 0)
			{
				// The 4 header bytes were already read, so decoding starts right after them.
				decompress(input, output, 0);
				bytes = output.toByteArray();
			}
		} catch (Exception ex)
		{

		}

		return bytes;
	}

	// LZSS decoder with a 4 KB ring buffer
	private static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int mode)
	{
		// 2 while a back reference is being copied, 1 after a literal.
		int state = 0;
		int copyIndex = 0;
		int copyLength = 0;
		int matchOffset = 0;
		byte[] ring = new byte[4113];
		int written = 0;
		// The write position starts 18 bytes before the end of the 4096-byte window, and the
		// window starts filled with zeros.
		int ringPos = 4078;
		int flags = 0;

		while(true)
		{
			// emit pending bytes of a back reference
			if(state == 2 && copyIndex <= copyLength)
			{
				byte value = ring[matchOffset + copyIndex & 0xfff];
				ring[ringPos++] = value;
				output.write(value);
				ringPos &= 0xfff;
				copyIndex++;
				written++;
				continue;
			}

			// The 0xff00 fill marks how many flag bits are left: after eight shifts bit 8 is clear
			// and a new flag byte is read.
			if(((flags >>>= 1) & 0x100) == 0)
			{
				int read;
				if((read = input.read()) == -1)
				{
					break;
				}
				flags = read | 0xff00;
			}

			// A set flag bit means one literal byte; a clear bit means a two-byte back reference.
			if((flags & 1) == 1)
			{
				int literal;
				if((literal = input.read()) != -1)
				{
					ring[ringPos++] = (byte)literal;
					ringPos &= 0xfff;
					output.write((byte)literal);
					written++;
					state = 1;
					continue;
				}
			} else
			{
				int low;
				int high;
				if((low = input.read()) != -1 && (high = input.read()) != -1)
				{
					// Twelve-bit window offset from the low byte and the high nibble of the second
					// byte, e.g. 0x34 and 0x52 give offset 0x534 and copyLength 4, so 5 bytes are
					// copied.
					matchOffset = low | (high & 0xf0) << 4;
					copyLength = (high & 0xf) + 2;
					copyIndex = 0;
					state = 2;
					continue;
				}
			}
			// Input that ends in the middle of a token stops decoding.
			break;
		}

		if(written == 0)
		{
			return -1;
		} else
		{
			return written;
		}
	}

	public final int findEntry(String name)
	{
		// The name is trimmed and compared as bytes in the platform's default encoding; the first
		// match in index order wins.
		byte[] nameBytes = name.trim().getBytes();

		for(int entry = 0; entry < offsets.length; ++entry)
		{
			if(matchesName(entry, nameBytes))
			{
				return entry;
			}
		}

		return -1;
	}

	// the first byte of the requested name is not compared
	private boolean matchesName(int entry, byte[] nameBytes)
	{
		// A stored name is one byte shorter than the name asked for.
		if(nameBytes.length - 1 != names[entry].length)
		{
			return false;
		} else
		{
			for(int pos = 1; pos < nameBytes.length; ++pos)
			{
				if(nameBytes[pos] != names[entry][pos - 1])
				{
					return false;
				}
			}

			return true;
		}
	}

	private void parseIndex(byte[] indexBytes)
	{
		names = new byte[count][];
		offsets = new int[count];
		sizes = new short[count];
		int lineStart = 0;
		int offset = 0;
		int entry = 0;

		// each line: 4-byte big-endian size followed by the name, lines separated by '\r'
		for(int pos = 0; pos < indexBytes.length; ++pos)
		{
			// A line ends at a CR or at the index's last byte, and is used only if it holds more
			// than the 4 size bytes.
			if((indexBytes[pos] == 13 || pos == indexBytes.length - 1) && pos - lineStart - 4 > 0)
			{
				// Reads the 4-byte size big-endian from the start of the line.
				int size = (indexBytes[lineStart] & 255) << 24 | (indexBytes[lineStart + 1] & 255) << 16 | (indexBytes[lineStart + 2] & 255) << 8 | indexBytes[lineStart + 3] & 255;
				sizes[entry] = (short)size;
				offsets[entry] = offset;
				offset += sizes[entry];
				// The last name may end with the index instead of a CR.
				int nameLength = pos - lineStart - 4 + (indexBytes[pos] == 13 ? 0 : 1);
				names[entry] = new byte[nameLength];

				for(int i = 0; i < nameLength; ++i)
				{
					names[entry][i] = indexBytes[lineStart + 4 + i];
				}

				// The next line begins after the CR.
				lineStart = pos + 1;
				++entry;
			}
		}

	}
}
