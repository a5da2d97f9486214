/*
 * Shared static helpers for a script-driven game screen, in four groups: reading script commands
 * and conditions, drawing, decoding binary data, and music control. Script commands are split into
 * comma fields by getArgument and getField, and names in those fields resolve through the parallel
 * keywords and keywordValues arrays. Conditions read those arrays through evalExpression and
 * evalCondition, and findLabel moves scriptPos within scriptLines. The drawing helpers share
 * several statics: pixelBuffer must be allocated before drawPixelBuffer or drawPanel runs,
 * detectTransparentColor should run before splitImage, and drawPanel does nothing until
 * frameImages is set. paint itself draws nothing.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{

	public static int scriptState;
	/**
	 * Index into scriptLines, moved by findLabel to the matching label line.
	 */
	public static int scriptPos;
	public int startLine;
	/**
	 * Script text, one String per line; label lines end with ":".
	 */
	public static Vector scriptLines;

	/**
	 * Each position here lines up with the same position in keywordValues, so the order must stay
	 * fixed. For example, "s" is 0, "gs" is 1 and "ark1" is 2.
	 */
	public static String[] keywords = { "s", "gs", "ark1", "ark2", "ark3",
			"ark4", "ark5", "ark6", "ark7", "ark8", "ark9", "ark10", "ark11",
			"ark12", "ark13", "ark14", "ark15", "ark16", "ark17", "ark18",
			"ark19", "ark20", "ark21", "ark22", "ark23", "ark24", "ark25",
			"ark26", "ark27", "ark28", "ark29", "ark30", "ark31", "ark32",
			"ark33", "ark34", "ark35", "ark36", "ark37", "ark38", "ark39",
			"ark40", "ark41", "ark42", "ark43", "ark44", "ark45", "ark46",
			"ark47", "ark48", "ark49", "ark50", "ark51", "ark52", "ark53",
			"ark54", "ark55", "ark56", "ark57", "ark58", "ark59", "ark60",
			"ark61", "ark62", "ark63", "ark64", "ark65", "ark66", "ark67",
			"ark68", "ark69", "ark70", "ark71", "ark72", "ark73", "ark74",
			"ark75", "ark76", "ark77", "ark78", "ark79", "ark80", "ark81",
			"ark82", "ark83", "ark84", "ark85", "ark86", "ark87", "ark88",
			"ark89", "ark90", "ark91", "ark92", "ark93", "ark94", "ark95",
			"ark96", "ark97", "ark98", "ark99", "ark100", "ark101", "ark102",
			"ark103", "ark104", "ark105", "ark106", "ark107", "ark108",
			"ark109", "ark110", "ark111", "ark112", "ark113", "ark114",
			"ark115", "ark116", "ark117", "ark118", "ark119", "ark120",
			"ark121", "ark122", "ark123", "ark124", "ark125", "ark126",
			"ark127", "ark128", "ark129", "ark130", "ark131", "ark132",
			"ark133", "ark134", "ark135", "ark136", "ark137", "ark138",
			"ark139", "ark140", "ark141", "ark142", "ark143", "ark144",
			"ark145", "ark146", "ark147", "ark148", "ark149", "ark150",
			"ark151", "ark152", "ark153", "ark154", "ark155", "ark156",
			"ark157", "ark158", "ark159", "ark160", "ark161", "ark162",
			"ark163", "ark164", "ark165", "ark166", "ark167", "ark168",
			"ark169", "ark170", "ark171", "ark172", "ark173", "ark174",
			"ark175", "ark176", "ark177", "ark178", "ark179", "ark180",
			"ark181", "ark182", "ark183", "ark184", "ark185", "ark186",
			"ark187", "ark188", "ark189", "ark190", "ark191", "ark192",
			"ark193", "ark194", "ark195", "ark196", "ark197", "ark198",
			"ark199", "ark200", "ark201", "ark202", "ark203", "ark204",
			"ark205", "ark206", "ark207", "ark208", "ark209", "ark210",
			"ark211", "ark212", "ark213", "ark214", "ark215", "ark216",
			"ark217", "ark218", "ark219", "ark220", "ark221", "ark222",
			"ark223", "ark224", "ark225", "ark226", "ark227", "ark228",
			"ark229", "ark230", "ark231", "ark232", "ark233", "ark234",
			"ark235", "ark236", "ark237", "ark238", "ark239", "ark240",
			"ark241", "ark242", "ark243", "ark244", "ark245", "ark246",
			"ark247", "ark248", "ark249", "ark250", "ark251", "ark252",
			"ark253", "ark254", "ark255", "ark256", "ark257", "ark258",
			"ark259", "ark260", "ark261", "ark262", "ark263", "ark264",
			"ark265", "ark266", "ark267", "ark268", "ark269", "ark270",
			"ark271", "ark272", "ark273", "ark274", "ark275", "ark276",
			"ark277", "ark278", "ark279", "ark280", "ark281", "ark282",
			"ark283", "ark284", "ark285", "ark286", "ark287", "ark288",
			"ark289", "ark290", "ark291", "ark292", "ark293", "ark294",
			"ark295", "ark296", "ark297", "ark298", "ark299", "ark300",
			"ark301", "ark302", "ark303", "ark304", "ark305", "ark306",
			"ark307", "ark308", "ark309", "ark310", "ark311", "ark312",
			"ark313", "ark314", "ark315", "ark316", "ark317", "ark318",
			"ark319", "ark320", "ark321", "ark322", "ark323", "ark324",
			"ark325", "ark326", "ark327", "ark328", "ark329", "ark330",
			"ark331", "ark332", "ark333", "ark334", "ark335", "ark336",
			"ark337", "ark338", "ark339", "ark340", "ark341", "ark342",
			"ark343", "ark344", "ark345", "ark346", "ark347", "ark348",
			"ark349", "ark350", "ark351", "ark352", "ark353", "ark354",
			"ark355", "ark356", "ark357", "ark358", "ark359", "ark360", "R1",
			"R2", "R3", "R4", "R5", "xz0", "xz1", "chuansong1", "chuansong2",
			"chuansong3", "chuansong4" };
	public static int keywordCount = keywords.length;
	/**
	 * Values of the named script variables. The array starts all zero, so an unset name reads as
	 * 0.
	 */
	public static int[] keywordValues = new int[keywords.length];
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Fixed at 2 by the only constructor shown.
	 */
	public final int layoutMode;
	public static int panelAlpha = 178;
	public static int panelRed = 134;
	public static int panelGreen = 134;
	public static int panelBlue = 134;
	/**
	 * Alpha goes in the top byte and blue in the lowest. Because 178 * 16777216 exceeds
	 * Integer.MAX_VALUE, the sum wraps to the negative int 0xB2868686.
	 */
	public static int panelColor = (((panelAlpha * 16777216) + (panelRed * 65536)) + (panelGreen * 256))
			+ panelBlue;
	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
	/**
	 * Used by wrapText to measure character widths.
	 */
	static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Starts at 0, which matches a freshly allocated int array, so no refill is needed until a
	 * nonzero colour is requested.
	 */
	public static int bufferColor = 0;
	/**
	 * Must be allocated before drawPixelBuffer runs, and it must be large enough for one strip of
	 * the widest area drawn.
	 */
	public static int[] pixelBuffer;
	public static int frameMillis = 60;
	static int colorWhite = 0xffffff;
	static int colorPurple = 0xb557c6;
	static int colorRed = 0xff0000;
	static int colorGreen = 0xff00;
	static int colorBlue = 0xff;
	static int colorYellow = 0xffff00;
	static int colorCyan = 0xffff;
	static int ORANGE = 0xff8000;
	static int BROWN = 0x8b4513;
	static int captionColor = 0xffffff;
	/**
	 * Colour key removed by splitImage. It starts as opaque white and is replaced by
	 * detectTransparentColor.
	 */
	static int transparentColor = 0xffffffff;

	static boolean showHud;
	static boolean soundOn;
	static boolean debugMode;
	static boolean paused;
	static boolean loaded;
	static boolean finished;
	static boolean keyFire;
	static boolean keyUp;
	static boolean keyDown;
	static boolean keyLeft;
	static boolean keyRight;
	static boolean inputLocked;
	static boolean loading;
	static boolean switching;
	static boolean autoWalk;
	static boolean finaleStarted;
	static boolean questDone;
	boolean visible;
	int loadTotal;
	static int loadProgress;
	static Object loadTarget;
	static int loadStep;
	static int recordStage;
	static int recordScore;
	static int recordGold;
	static int recordKills;
	static int barStepWidth;
	public static boolean actorSelected = false;
	public static String selectedActorName = null;
	static Random random = new Random();
	/**
	 * The nine border pieces used by drawPanel; null disables the panel entirely.
	 */
	static Image[] frameImages;
	boolean dirty;
	int counter;
	public static String musicName = "";
	public static MusicPlayer musicPlayer = MusicPlayer.getInstance();
	/**
	 * Size constants for table reads: readTableEntry uses entrySize bytes per entry and
	 * columnCount entries per row.
	 */
	public static byte npcRecordSize = 16;
	static byte entrySize = 2;
	static byte columnCount = 10;
	static byte[] npcData;
	/**
	 * Table read by readTableEntry as big-endian 16-bit entries.
	 */
	static byte[] itemData;
	static String[] npcNames;
	static String[] npcIconNames;
	static String[] npcSpriteNames;
	static String[] itemTitles;
	static String[] itemIconNames;
	static String[] itemDetails;
	static String[] hintTexts;

	public GameCanvas()
	{

		layoutMode = 2;
	}

	// Reads the pixel value a blank mutable image reports, used as the
	// colour key when splitting frames
	static void detectTransparentColor()
	{

		try
		{
			// A new mutable image is blank, so its single pixel shows what an empty frame area
			// reads back as.
			Image detectionImage = Image.createImage(1, 1);
			int[] rgbData = new int[detectionImage.getWidth()
					* detectionImage.getHeight()];
			detectionImage.getRGB(rgbData, 0, detectionImage.getWidth(), 0, 0,
					detectionImage.getWidth(), detectionImage.getHeight());
			transparentColor = rgbData[0];
			// If a blank image reads as opaque black, opaque white (-1) is used as the key
			// instead.
			if (transparentColor == -16777216)
			{
				transparentColor = -1;
			}
		}
		catch (Exception e)
		{
		}

	}

	protected void paint(Graphics g)
	{
	}

	public static boolean isActionKey(int keyCode)
	{

		// This accepts KEY_NUM5 and the raw codes 5 and 6.
		if (keyCode != KEY_NUM5 && keyCode != 5 && keyCode != 6)
		{
			return false;
		}
		return true;
	}

	public static void setMusicName(String s)
	{

		// A null or empty string leaves the previous music name.
		if (s != null && s.compareTo("") != 0)
		{
			musicName = s;
		}
	}

	public static void playMusic(String s)
	{

		// The call is ignored while musicPlayer.playing is not 0.
		if (musicPlayer.playing == 0)
		{
			musicPlayer.play(s, -1);
		}

	}

	public static void stopMusic()
	{

		// Stops only when the volume is above zero and the player reports playing == 1; other
		// states leave playback alone.
		if (MusicPlayer.volume > 0 && musicPlayer.playing == 1)
		{
			musicPlayer.stop();
		}

	}

	public static void drawPixelBuffer(Graphics g, int color, int x, int y,
			int width, int height)
	{

		int i;
		// The buffer is refilled only when the colour changes, so bufferColor must always name the
		// colour the buffer currently holds.
		if (bufferColor != color)
		{
			for (i = 0; i < pixelBuffer.length; i++)
			{
				pixelBuffer[i] = color;
			}
			bufferColor = color;
		}
		boolean useStrips = false;
		// Tall full-width areas, or areas larger than the buffer, are drawn as four strips of
		// height/4 rows and then the height%4 rows left over, each reading from the start of the
		// buffer. Every pixel holds the same colour, so reuse is enough, but one strip must fit in
		// pixelBuffer. For example, a 240x200 area on a 240x320 screen is drawn as four strips of
		// 50 rows.
		if (((height > screenHeight >> 2) && width == screenWidth)
				|| (width * height) > pixelBuffer.length)
		{
			useStrips = true;
		}
		if (useStrips)
		{
			for (i = 0; i < 4; i++)
			{
				// The scan length equals width, so each strip reads width * (height/4) pixels from
				// the start of the buffer.
				g.drawRGB(pixelBuffer, 0, width, x,
						y + (height >> 2) * i, width, height >> 2, true);
			}
			if ((height & 3) != 0)
			{
				g.drawRGB(pixelBuffer, 0, width, x, y + (height >> 2) * 4,
						width, height & 3, true);
			}
		}
		else
		{
			// processAlpha is true, so the alpha byte of the colour blends the fill. For example,
			// panelColor's 0xB2 gives a translucent grey.
			g.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
		}

	}

	public static void drawOutlinedText(Graphics g, String s, int x, int y,
			int outlineColor, int textColor, boolean useOutline)
	{

		// Four copies, offset one pixel, form the outline before the text is drawn on top.
		if (useOutline)
		{
			g.setColor(outlineColor);
			g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		// The graphics colour is left as textColor afterwards.
		g.setColor(textColor);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int textWidth(String s, Font font)
	{
		return font.stringWidth(s);
	}

	public static Image loadImage(String s)
	{

		// Returns null and logs the path when the resource cannot be loaded; drawImage2 and
		// drawTile skip null images.
		int i = s.indexOf(".");
		Image result = null;
		try
		{
			result = Image.createImage(s);
		}
		catch (Exception e)
		{
			System.out.println("Can not load " + s);
		}
		return result;
	}

	public static Image[] splitImage(Image image, int frameWidth,
			int frameHeight)
	{

		int offset = 0;
		// Integer division drops any partial column or row at the right or bottom edge of the
		// sheet.
		int cols = image.getWidth() / frameWidth;
		int rows = image.getHeight() / frameHeight;
		Image[] result = new Image[cols * rows];

		for (int idx = 0; idx < cols * rows; idx++)
		{
			result[idx] = Image.createImage(frameWidth, frameHeight);

			// offset counts down by frameWidth for each frame, and Java's remainder and division
			// keep the sign, so x and y form the negative origin that brings frame idx to the
			// corner. For example, with cols=4 and frameWidth=16, frame 5 has offset -80: x = -80
			// % 64 = -16 and y = (-80/64) * frameHeight = -frameHeight, which is column 1, row 1.
			int x = offset % (cols * frameWidth);
			int y = offset / (cols * frameWidth) * frameHeight;
			result[idx].getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

			int[] pixels = new int[frameWidth * frameHeight];
			result[idx].getRGB(pixels, 0, frameWidth, 0, 0, frameWidth,
					frameHeight);

			// Pixels equal to the colour key become 0, which is fully transparent once
			// createRGBImage is called with alpha processing.
			for (int k = 0; k < pixels.length; k++)
			{
				if (pixels[k] == transparentColor)
				{
					pixels[k] = 0;
				}
			}

			result[idx] = Image.createRGBImage(pixels, frameWidth, frameHeight,
					true);

			offset -= frameWidth;
		}
		return result;
	}

	public static void drawImage2(Graphics g, Image img, int x, int y)
	{

		if (img != null)
		{
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawTile(Graphics g, Image img, int x, int y,
			int frameWidth, int frameHeight, int frameIndex, int columns,
			int flags)
	{

		if (img != null)
		{
			// Frames are numbered row by row. For example, index 7 with 3 columns and 16x16 frames
			// is column 1, row 2, so the source is (16, 32).
			int col = frameIndex % columns;
			int row = frameIndex / columns;

			int x_src = col * frameWidth;
			int y_src = row * frameHeight;

			// flags is passed as the drawRegion transform, and anchor 0 is treated as TOP|LEFT.
			g.drawRegion(img, x_src, y_src, frameWidth, frameHeight, flags, x,
					y, 0);
		}
	}

	// Frame images: 0-2 top row, 3/5 sides, 6-8 bottom row
	public static void drawPanel(Graphics g, int x, int y, int width,
			int height, boolean drawBackground, boolean useImages, int color)
	{

		// Without border images nothing is drawn, not even the background.
		if (frameImages == null)
		{
			return;
		}
		if (drawBackground)
		{
			// The minimum size of 8x16 applies only when a background is requested.
			if (width < 8)
			{
				width = 8;
			}
			if (height < 16)
			{
				height = 16;
			}
			if (useImages)
			{
				// Stores the requested colour in panelColor, then fills it translucently through
				// the shared pixel buffer; in this mode no border pieces are drawn.
				panelColor = color;
				drawPixelBuffer(g, panelColor, x, y, width, height);
			}
			else
			{
				// Opaque fill inset by 3 pixels, so it sits under the border pieces.
				g.setColor(0xd2c89e);
				g.fillRect(x + 3, y + 3, width - 6, height - 3);
			}
		}
		if (!useImages)
		{
			// The top and bottom edges are tiled from x+4 at frameImages[1]'s width. One extra
			// tile covers any remainder, and the clip trims what runs past the end.
			g.setClip(x - 3, y, width - 4, height);
			for (int i = 0; i < (width / frameImages[1].getWidth()) + 1; i++)
			{
				drawImage2(g, frameImages[1], (x + (frameImages[1].getWidth()
						* i)) + 4, y);
				drawImage2(
						g,
						frameImages[7],
						(x + (frameImages[1].getWidth() * i)) + 4,
						(y + height)
								- frameImages[7].getHeight());
			}
			if (width > 8 && height > 8)
			{
				// The clip keeps the side tiles 3 pixels inside the top and bottom edges.
				g.setClip(x, y + 3, width, height - 6);
				for (int j = 0; j < (height / frameImages[3].getHeight()) + 1; j++)
				{
					drawImage2(g, frameImages[3], x, y
							+ (frameImages[3].getHeight() * j));
					drawImage2(
							g,
							frameImages[5],
							(x
									+ width)
									- frameImages[5].getWidth(),
							y + (frameImages[5].getHeight() * j));
				}
			}
			if (width > 8 && height > 8)
			{
				// The corners are drawn last with the full-screen clip, so they cover the ends of
				// the edge tiles.
				g.setClip(0, 0, screenWidth, screenHeight);
				drawImage2(g, frameImages[0], x, y);
				drawImage2(
						g,
						frameImages[2],
						(x + width)
								- frameImages[2].getWidth(),
						y);
				drawImage2(
						g,
						frameImages[6],
						x,
						(y + height)
								- frameImages[6].getHeight());
				drawImage2(
						g,
						frameImages[8],
						(x + width)
								- frameImages[8].getWidth(),
						(y + height)
								- frameImages[8].getHeight());
			}
		}
		// Resets the clip so that later drawing is not cut to the panel.
		g.setClip(0, 0, screenWidth, screenHeight);

	}

	public static String[] wrapText(String text, int width)
	{

		int lineEnd = 0;
		int lineWidth = 0;
		int lineStart = 0;
		Vector lines = new Vector(90);
		// Widths accumulate until they reach width or a newline appears. The line then ends before
		// character i, and that character starts the next line, except that a newline is dropped.
		// For example, with 6-pixel characters, width 30 and "abcdefgh", the total reaches 30 at
		// 'e', giving "abcd" and then "efgh".
		for (int i = 0; i < text.length(); i++)
		{
			lineWidth += smallFont.charWidth(text.charAt(i));
			if (lineWidth >= width || text.charAt(i) == '\n')
			{
				lineEnd = i;
				lines.addElement(new String(text.substring(lineStart, lineEnd)));
				lineStart = i;
				if (text.charAt(i) == '\n')
				{
					lineStart++;
				}
				lineWidth = 0;
			}
		}
		// Adds the text after the last break. Empty text returns an empty array.
		if (lineEnd < text.length())
		{
			if (text.charAt(lineEnd) == '\n')
			{
				lineEnd++;
			}
			lines.addElement(new String(text.substring(lineEnd, text.length())));
		}
		String[] result = new String[lines.size()];
		for (int l = 0; l < lines.size(); l++)
		{
			result[l] = (String) lines.elementAt(l);
		}

		return result;
	}

	public static String getField(String s, int index, String separator)
	{

		// For example, getField("a,b,c,", 2, ",") gives start 2 and end 3, so "b". Fields are
		// numbered from 1.
		int startPos = findDelimiterStart(s, index, separator);
		int endPos = findDelimiterEnd(s, index, separator);
		return new String(s.substring(startPos, endPos));
	}

	public static int findDelimiterStart(String s, int index, String separator)
	{

		// Skips index-1 separators and returns the position after the last one skipped. It returns
		// -1 when there are too few separators, which makes the substring in getField throw.
		if (index == 1)
		{
			return 0;
		}
		int i = 0;
		int count = 1;
		do
		{
			int pos = s.indexOf(separator, i);
			count++;
			if (pos == -1)
			{
				return -1;
			}
			i = pos + separator.length();
		}
		while (count != index);
		return i;
	}

	public static int findDelimiterEnd(String s, int index, String separator)
	{

		// Returns the position of the index-th separator, or the string length when there are
		// fewer separators.
		int count = 0;
		int i = 0;
		do
		{
			int pos = s.indexOf(separator, i);
			count++;
			if (pos == -1)
			{
				return s.length();
			}
			if (count == index)
			{
				return pos;
			}
			i = pos + separator.length();
		}
		while (true);
	}

	public static int parseIntSafe(String s)
	{

		// Null or non-numeric text yields 0, so a bad number cannot be told apart from a real 0.
		int result = 0;
		try
		{
			result = Integer.valueOf(s).intValue();
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static String readUtf8(byte[] data, int offset, int length)
	{

		char[] temp = new char[length * 2];
		int idx = 0;
		int count = 0;
		do
		{
			if (idx >= length)
			{
				break;
			}
			try
			{
				char ch;
				// A lead byte with bit 0x80 set starts a multibyte sequence: with bit 0x20 also
				// set, three bytes are read, otherwise two. For example, C3 A9 gives (0x03 << 6) +
				// 0x29 = 0xE9.
				if ((data[0 + idx + offset] & 0x80) != 0)
				{
					if ((data[0 + idx + offset] & 0x20) != 0)
					{
						ch = (char) ((data[0 + idx + offset] & 0xf) << 12);
						ch += (char) (data[1 + idx + offset] & 0x3f) << 6;
						ch += data[2 + idx + offset] & 0x3f;
						idx += 3;
					}
					else
					{
						ch = (char) ((data[0 + idx + offset] & 0x1f) << 6);
						ch += data[1 + idx + offset] & 0x3f;
						idx += 2;
					}
				}
				else
				{
					ch = (char) data[0 + idx + offset];
					idx++;
				}
				temp[count++] = ch;
			}
			catch (Exception ex)
			{
				// A sequence cut off by the end of the data ends the text.
				break;
			}
		}
		while (true);
		// The first character is the text's BOM.
		return new String(temp, 1, count - 1);
	}

	public static int readInt(byte[] data)
	{

		// Big-endian from the first four bytes. For example, 00 00 01 02 gives 258.
		return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16)
				| ((data[2] & 0xff) << 8) | (data[3] & 0xff);
	}

	public static String getArgument(String command, int index)
	{

		try
		{
			// Drops the command's first character, trims, and appends "," so the last field also
			// ends in a separator. For example, "#10, ark5" becomes "10, ark5,", and field 2 is "
			// ark5".
			String tmp = new String(command.substring(1,
					command.length()).trim());
			if (tmp.length() <= 0)
			{
				return null;
			}
			tmp = tmp + ",";
			return getField(tmp, index, ",");
		}
		catch (Exception e)
		{
		}

		return null;
	}

	public final boolean getBoolValue(String command, int index)
	{
		try
		{
			// Case-insensitive, and the field is not trimmed, so a space after the comma makes it
			// false. A missing argument returns null, and the resulting exception gives false.
			if (getArgument(command, index).toLowerCase().compareTo("true") != 0)
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public final int getIntValue(String command, int index)
	{
		try
		{
			// A trimmed field that names a keyword returns that variable's value; otherwise it is
			// parsed as a number. A missing field gives 0.
			String tmp = getArgument(command, index).trim();
			// The index is checked first because valueOfKeyword returns 0 both for unknown names
			// and for variables holding 0.
			if (indexOfKeyword(tmp) >= 0)
			{
				return valueOfKeyword(tmp);
			}
			return parseIntSafe(tmp);
		}
		catch (Exception e)
		{
		}
		return 0;
	}

	public final int indexOfKeyword(String key)
	{

		// Linear, case-insensitive search; the first match wins.
		for (int i = 0; i < keywordCount; i++)
		{
			if (keywords[i].toLowerCase().compareTo(
					key.toLowerCase()) == 0)
			{
				return i;
			}
		}

		return -1;
	}

	public final int valueOfKeyword(String key)
	{

		for (int i = 0; i < keywordCount; i++)
		{
			if (keywords[i].toLowerCase().compareTo(key.toLowerCase()) == 0)
			{
				return keywordValues[i];
			}
		}

		return 0;
	}

	public static void findLabel(String labelName)
	{

		// Labels are stored with a trailing ":" and matched case-insensitively. When no label
		// matches, scriptPos keeps its old value.
		for (int i = 0; i < scriptLines.size(); i++)
		{
			// The first matching line wins, and scriptPos points at the label line itself.
			String label = (String) scriptLines.elementAt(i);
			label = label.toLowerCase();
			labelName = labelName.toLowerCase();
			if (label.compareTo(labelName + ":") == 0)
			{
				scriptPos = i;
				return;
			}
		}

	}

	// Operators: "]" means >=, "[" means <=
	public final boolean evalCondition(String expression)
	{

		int leftValue = 0;
		String[] ops = { "<", "=", ">", "!", "]", "[" };
		int opIndex = 0;
		int opPos = -1;
		// The operator chosen is the first one in ops order that appears anywhere, not the
		// leftmost one in the text. For example, "ark1<=3" matches "<", and the right side "=3"
		// parses to 0.
		for (int j = 0; j < ops.length; j++)
		{
			opPos = expression.indexOf(ops[j]);
			if (opPos >= 0)
			{
				opIndex = j;
				break;
			}
		}
		if (opPos < 0)
		{
			return false;
		}
		// The left side must be a keyword name; an unknown name counts as 0. The right side is a
		// keyword value or else an integer.
		leftValue = valueOfKeyword(expression.substring(0, opPos));
		String valueStr = expression
				.substring(opPos + 1, expression.length());
		int rightValue;
		if (indexOfKeyword(valueStr) == -1)
		{
			rightValue = parseIntSafe(expression.substring(opPos + 1, expression
					.length()));
		}
		else
		{
			rightValue = valueOfKeyword(valueStr);
		}
		switch (opIndex)
		{
		case 0:
			if (leftValue < rightValue)
			{
				return true;
			}
			return false;
		case 2:
			if (leftValue > rightValue)
			{
				return true;
			}
			return false;
		case 1:
			if (leftValue == rightValue)
			{
				return true;
			}
			return false;
		case 3:
			if (leftValue != rightValue)
			{
				return true;
			}
			return false;
		case 4:
			if (leftValue >= rightValue)
			{
				return true;
			}
			return false;
		case 5:
			if (leftValue <= rightValue)
			{
				return true;
			}
			return false;
		}

		return true;
	}

	public final boolean evalExpression(String expression)
	{

		int andPos = expression.indexOf("&&");
		int orPos = expression.indexOf("||");
		if (andPos < 0 && orPos < 0)
		{
			return evalCondition(expression);
		}
		// "&&" is split before "||", so "a||b&&c" is evaluated as (a||b) && c. Each side is
		// trimmed and evaluated recursively.
		if (andPos > 0)
		{
			String leftExpr = expression.substring(0, andPos).trim();
			String rightExpr = expression.substring(andPos + 2, expression.length())
					.trim();
			if (evalExpression(leftExpr) && evalExpression(rightExpr))
			{
				return true;
			}
			return false;
		}
		if (orPos > 0)
		{
			String leftExpr = expression.substring(0, orPos).trim();
			String rightExpr = expression.substring(orPos + 2, expression.length())
					.trim();
			if (evalExpression(leftExpr) || evalExpression(rightExpr))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	static int randomRange(int min, int max)
	{

		// The result lies in [min, max-1]; when max <= min, min is returned. For example,
		// randomRange(3, 7) gives 3 to 6.
		if (max - min <= 0)
		{
			return min;
		}
		return min + Math.abs(random.nextInt()) % (max - min);
	}

	// Reads a signed 16-bit big-endian entry from the table
	public static int readTableEntry(int row, int col)
	{

		// The offset is (row*10 + col + 1) * 2 bytes, one entry past the row start. For example,
		// row 1 and col 3 give 28. The high byte is sign-extended, so FF FE reads as -2.
		int off = row * columnCount * entrySize + col * entrySize
				+ 1 * entrySize;
		return itemData[off] << 8 | (itemData[off + 1] & 0xff);
	}

}
