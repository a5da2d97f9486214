import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
*
* 游戏画面
* 
*/
public final class GameScreen extends GameBase implements Runnable {

	SmsSession smsSession;

	String[] textLines;

	byte state;

	static Image[] ob_image;

	static short[][] tileData;

	static int[] frameCols;

	static int mapLayer = 0;
	
	public static Image mapImage;

	public static Graphics mapGraphics;
	
	//地图为拼接，格子的列数
	public static int cellCols;
	
	//地图为拼接，格子的行数
	public static int cellRows;
	
	//地图缓冲图像大小
	public static int mapPixelW;
	public static int mapPixelH;

	/**
	 * When true, the next drawScrollMap rebuilds the whole visible part of mapImage and clears the
	 * flag.
	 */
	public static boolean fullRedraw;
	
	static int mapTileCols;

	static int mapTileRows;

	static int TILE_WIDTH;    //图像宽
	static int TILE_HEIGHT;   //图像高

	public static int scrollX;
	public static int scrollY;

	static Image adImage;
	
	Image[] faceImages;
	
	Image[] gaugeImages;

	int arkCount; //任务数

	Image barEndImage;

	Image barFillImage;

	String[] Title; //任务标题
	
	String[] text; //任务内容

	int scrollIndex2;

	static Graphics gg;

	static int BX;
	static int BY;
	static int grid_MAX;
	static int GRID_MAX;
	static int offx1;
	static int offy1;
	static int vblockx1;
	static int vblocky1;
	static boolean xInOneBlock;
	static boolean yInOneBlock;
	static int hblockx1;
	static int hblocky1;
	static int hblockx2;
	static int hblocky2;

	static int offx;
	static int offy;

	static int drawCol;
	static int drawRow;
	static int tileValue;
	static int tileX;
	static int tileY;
	static int tileRawIndex;
	static int trans;
	static int tileSrcX;
	static int tileSrcY;

	//画出灰、红、绿、蓝四条渐变色条，并在当前值处画出标记
	private void drawPaletteBars(Graphics graphics, int x, int y) {

		int tmp1 = 0;
		int tmp2 = 0;

		int px;
		int py;

		int v = 0;

		for (int j = 0; j < 4; j++) {

			px = x;
			py = y + j * 22;
			// 32 steps, covering the values 0 to 248.
			for (int i = 0; i < 255; i += 8) {

				switch (j) {
				case 0:
					graphics.setColor(255 - i, 255 - i, 255 - i);
					v = grayLevel;
					break;
				case 1:
					graphics.setColor(i, 0, 0);
					v = redLevel;
					break;
				case 2:
					graphics.setColor(0, i, 0);
					v = greenLevel;
					break;
				case 3:
					graphics.setColor(0, 0, i);
					v = blueLevel;
					break;
				default:
					break;
				}

				graphics.fillRect(px, py, barStepWidth, 8);

				px = px + barStepWidth;

			}
			// Each bar step stands for 8 levels, so the marker moves by whole steps. A value of
			// 100 gives 12 steps.
			graphics.drawImage(adImage, x + v / 8 * barStepWidth - 2, py - 2,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	//读取任务图标
	private void loadIcons() {

		this.faceImages = new Image[this.arkCount]; //生成任务图片数组

		//生成心形图标数组
		this.gaugeImages = new Image[3];
		this.gaugeImages[0] = loadImage("/renwuicon/kongxin.png");
		this.gaugeImages[1] = loadImage("/renwuicon/hongxin.png");
		this.gaugeImages[2] = loadImage("/renwuicon/heixin.png");

		//生成任务图片
		for (int i = 0; i < this.faceImages.length; i++) {

			// Task images begin at entry 6 of resourceNames, so it needs at least arkCount + 6
			// entries.
			String name = "/renwuicon" + resourceNames[i + 6];

			this.faceImages[i] = loadImage(name);
		}
		loadImage("/renwu_jiantou.png");
		this.state = 68;
	}

	private void prepareTexts() {
		loadImage("/renwu_jiantou.png");
		int len = 0;
		// The count includes line 0, the title, but copying starts at line 1. When the title is
		// non-empty, the last slot stays "" and the body ends with an extra newline.
		for (int i = 0; i < textLines.length; i++) {
			if (textLines[i].compareTo("") != 0) {
				len++;
			}
		}
		String[] texts = new String[len];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "";
		}
		int idx = 0;
		for (int i = 1; i < textLines.length; i++) {
			if (textLines[i].compareTo("") != 0) {
				texts[idx++] = textLines[i];
			}
		}

		StringBuffer bf = new StringBuffer("");
		for (int i = 0; i < texts.length; i++) {
			bf.append(texts[i]);
			bf.append("\n");
		}

		this.Title = wrapText(textLines[0], 130);

		this.text = wrapText(bf.toString(), 130);

		this.scrollIndex2 = 0;
		this.state = 61;
	}

	public final void drawBar(Graphics g, int x, int y, int width) {

		// 21-pixel fill pieces. One extra piece makes sure the width is covered, and the clip
		// trims the overflow. Width 100 gives 5 pieces, clipped at x + 100.
		int w = width / 21 + 1;

		g.setClip(x, y, width, 24);

		for (int i = 0; i < w; i++) {
			g.drawImage(barFillImage, x + 6 + i * 21, y + 2, 0);
		}

		// End caps are drawn after the fill so they sit over it at both ends.
		g.drawImage(barEndImage, x, y + 2, 0);

		g.drawImage(barEndImage, x + width - 6, y + 2, 0);

		// Restore the full-screen clip for later drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	

	private void resetState() {
		this.state = 58;
	}

	/**
	 * Draw one tile layer directly to the screen
	 * @param layer
	 * @param x
	 * @param y
	 */
	private static void drawTiles(int layer, int x, int y) {

		offx = -scrollX + x;   //cameraX

		offy = -scrollY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		BX = offx >> 4; //cameraX / tile_width

		BY = offy >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		grid_MAX = offx + GameBase.screenWidth >> 4; //(cameraX + screen width) / tile_width

		GRID_MAX = offy + GameBase.screenHeight >> 4; //(cameraY + screen height) / tile_height

		// Clamp to the map. If the camera lies fully outside it, the end index falls below the
		// start and the loops draw nothing.
		if (BX < 0) {
			BX = 0;

		}
		if (BY < 0) {
			BY = 0;

		}
		if (grid_MAX > mapTileCols - 1) {
			grid_MAX = mapTileCols - 1;

		}
		if (GRID_MAX > mapTileRows - 1) {
			GRID_MAX = mapTileRows - 1;

		}

		// Draw tiles tiled on the screen
		for (int j = BY; j <= GRID_MAX; j++) { //rowStartIndex through rowEndIndex     
			for (int i = BX; i <= grid_MAX; i++) { //columnStartIndex through columnEndIndex                
				if (tileData != null) {
					tileValue = tileData[layer][j * mapTileCols + i];
				}
				if (tileValue == -1)
					continue;

				// Offset by the sub-tile remainder so partly scrolled tiles start left of or above
				// the origin. With offx = 37, BX = 2 and 37 & 0xf = 5, so column 2 is drawn at x =
				// -5 and column 3 at x = 11. The shifts assume 16-pixel tiles.
				tileX = -(offx & 0xf) + ((i - BX) << 4);
				tileY = -(offy & 0xf) + ((j - BY) << 4);

				// Low 13 bits are the tile index in the layer's sheet; bits 0x4000 and 0x2000 are
				// the flip flags.
				tileRawIndex = tileValue & 0x1fff;

				trans = 0;
				trans = tileFlipFlags((tileValue & 0x4000) != 0,
						(tileValue & 0x2000) != 0);

				// Sheet position, read row-major with frameCols columns. With frameCols = 8, index
				// 19 is column 3, row 2, so the source is (48, 32).
				tileSrcX = tileRawIndex % frameCols[layer] << 4;
				tileSrcY = tileRawIndex / frameCols[layer] << 4;

				gg.setClip(tileX, tileY, TILE_WIDTH, TILE_HEIGHT);

				// The clip set above limits drawImage to one tile, so the whole sheet is shifted
				// until the wanted tile sits under the clip.
				if (trans == 0) {
					if (ob_image[layer] != null)
						gg.drawImage(ob_image[layer], tileX - tileSrcX, tileY
								- tileSrcY, 20);
				} else {
					if (ob_image[layer] != null)
						gg.drawRegion(ob_image[layer], tileSrcX, tileSrcY,
								TILE_WIDTH, TILE_HEIGHT, trans, tileX, tileY,
								20);
				}
			}
		}
		gg.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
	}
	//======================================================================================
	
	//记录上次画图时的相对左、上边框列数或者行数
	private static int beforeBX;

	private static int beforeBY;

	private static int beforeGRID_MAX;

	private static int beforeGridMax;

	

	private static void drawScrollMap(int x, int y) {


		offx = -scrollX + x;   //cameraX

		offy = -scrollY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		BX = offx >> 4; //cameraX / tile_width

		BY = offy >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		grid_MAX = offx + GameBase.screenWidth >> 4; //(cameraX + screen width) / tile_width

		GRID_MAX = offy + GameBase.screenHeight >> 4; //(cameraY + screen height) / tile_height

		if (BX < 0) {
			BX = 0;

		}
		if (BY < 0) {
			BY = 0;

		}
		if (grid_MAX > mapTileCols - 1) {
			grid_MAX = mapTileCols - 1;

		}
		if (GRID_MAX > mapTileRows - 1) {
			GRID_MAX = mapTileRows - 1;

		}

		// mapImage is a wrap-around buffer of cellCols x cellRows tiles. A full redraw fills the
		// visible range; later frames draw only the tile strips that became visible.
		if (fullRedraw) {
			drawMapTiles(BX, BY, grid_MAX, GRID_MAX);
			beforeBX = BX;
			beforeGRID_MAX = grid_MAX;
			beforeBY = BY;
			beforeGridMax = GRID_MAX;
			fullRedraw = false;
		} else {

			//根据左、右边框图边界更新
			if ((BX != beforeBX) || (grid_MAX != beforeGRID_MAX)) {
				if (grid_MAX > beforeGRID_MAX) {
					drawMapTiles(beforeGRID_MAX + 1, BY, grid_MAX, GRID_MAX);
				} else if (BX < beforeBX) {
					drawMapTiles(BX, BY, beforeBX - 1, GRID_MAX);
				}

				beforeBX = BX;
				beforeGRID_MAX = grid_MAX;
			}

			//根据上、下边框图边界更新
			if ((BY != beforeBY) || (GRID_MAX != beforeGridMax)) {
				if (GRID_MAX > beforeGridMax) {
					// Rows are drawn with the already updated column range, so a diagonal scroll
					// also fills the new corner.
					drawMapTiles(BX, beforeGridMax + 1, grid_MAX, GRID_MAX);
				} else if (BY < beforeBY) {
					drawMapTiles(BX, BY, grid_MAX, beforeBY - 1);
				}

				beforeBY = BY;
				beforeGridMax = GRID_MAX;
			}
		}

		//设置偏移量
		offx1 = offx % mapPixelW;
		offy1 = offy % mapPixelH;
		vblockx1 = (offx + GameBase.screenWidth) % mapPixelW;
		vblocky1 = (offy + GameBase.screenHeight) % mapPixelH;
		// False when the visible span crosses the buffer's right edge. With mapPixelW = 256,
		// screenWidth = 240 and offx = 100, offx1 is 100 and vblockx1 is 84. So 156 px are copied
		// from x = 100, then 84 px from x = 0 to screen x = 156.
		xInOneBlock = offx1 < vblockx1;
		yInOneBlock = offy1 < vblocky1;

		//分块画地图
		if (xInOneBlock && yInOneBlock) {
			blitMap(offx1, offy1, GameBase.screenWidth, GameBase.screenHeight, 0, 0);
		} else if (yInOneBlock) {
			hblockx1 = mapPixelW - offx1;
			blitMap(offx1, offy1, hblockx1, GameBase.screenHeight, 0, 0);
			blitMap(0, offy1, vblockx1, GameBase.screenHeight, hblockx1, 0);
		} else if (xInOneBlock) {
			hblocky1 = mapPixelH - offy1;
			blitMap(offx1, offy1, GameBase.screenWidth, hblocky1, 0, 0);
			blitMap(offx1, 0, GameBase.screenWidth, vblocky1, 0, hblocky1);
		} else {
			hblockx2 = mapPixelW - offx1;
			hblocky2 = mapPixelH - offy1;

			blitMap(offx1, offy1, hblockx2, hblocky2, 0, 0);
			blitMap(0, offy1, vblockx1, hblocky2, hblockx2, 0);

			blitMap(offx1, 0, hblockx2, vblocky1, 0, hblocky2);
			blitMap(0, 0, vblockx1, vblocky1, hblockx2, hblocky2);
		}

		gg.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);

	}

	//=======================================================================================
	private static void drawMapTiles(int startX, int startY, int endX, int endY) {

		for (drawRow = startY; drawRow <= endY; drawRow++) {
			for (drawCol = startX; drawCol <= endX; drawCol++) {

				if (tileData != null) {
					tileValue = tileData[0][drawRow * mapTileCols + drawCol];
				}

				// Tiles wrap modulo the buffer size, so a newly drawn strip overwrites the one
				// that scrolled out of view.
				tileX = (drawCol % cellCols) << 4;

				tileY = (drawRow % cellRows) << 4;

				tileRawIndex = tileValue & 0x1fff;

				trans = 0;
				trans = tileFlipFlags((tileValue & 0x4000) != 0,
						(tileValue & 0x2000) != 0);

				tileSrcX = (tileRawIndex % frameCols[mapLayer]) << 4;
				tileSrcY = (tileRawIndex / frameCols[mapLayer]) << 4;

				mapGraphics.setClip(tileX, tileY, TILE_WIDTH, TILE_HEIGHT);

				if (trans == 0) {
					if (ob_image[mapLayer] != null)
						mapGraphics.drawImage(ob_image[mapLayer], tileX - tileSrcX,
								tileY - tileSrcY, 20);
				} else {
					if (ob_image[mapLayer] != null)
						mapGraphics.drawRegion(ob_image[mapLayer], tileSrcX,
								tileSrcY, TILE_WIDTH, TILE_HEIGHT, trans,
								tileX, tileY, 20);
				}

			}
		}
	}

	//=======================================================================================

	private static void blitMap(int srcX, int srcY, int width, int height,
			int destX, int destY) {
		if (gg != null) {

			// Clip to the destination rectangle, then shift the whole buffer so (srcX, srcY) lands
			// on (destX, destY).
			gg.setClip(destX, destY, width, height);

			gg.drawImage(mapImage, destX - srcX, destY - srcY,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	/**
	 * Converts a tile's flip flags into a drawRegion transform
	 * @param flipX
	 *   tile flag bit 0x4000
	 * @param flipY
	 *   tile flag bit 0x2000
	 * @return
	 *   0 when not flipped, 2 for flipX, 1 for flipY, 3 for both
	 */
	private static int tileFlipFlags(boolean flipX, boolean flipY) {
		if (!flipX && !flipY) {
			return 0;
		} else if (flipX && !flipY) {
			return 0x2;
		} else if (!flipX && flipY) {
			return 0x1;
		} else {
			return 0x3;
		}
	}

	private static Animation loadAnimation(String name, int frameIndex) {
		Animation animation;
		try {
			DataInputStream dis;
			dis = new DataInputStream(name.getClass().getResourceAsStream(name));
			dis.skipBytes(4);    

			dis.readUnsignedShort(); 

			// Move to this frame's 4-byte entry in the offset table.
			dis.skip(frameIndex * 4); 
			// The offset counts from the file start, so subtract the bytes already read: 4 + 2 +
			// (frameIndex + 1) * 4. For frameIndex 2 and offset 100, 82 bytes are skipped.
			dis.skip(dis.readInt() - 4 - 2 - (frameIndex + 1) * 4);
			animation = new Animation();
			animation.load(dis); 
			dis.close();
			System.gc();
		} catch (Exception e) {
			System.out.println("load animation " + name + " index ="
					+ frameIndex + "  error!!!!!!!!!!!!!");
			return null;
		}
		return animation;
	}


	private void setupSmsTexts(String ap, String sp, String cp, String cpf,
			String ni, int payType) {
		try {
			smsSession = SmsFactory.create(ap, sp, cp, cpf, ni);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Labels.smsNumber = smsSession.getSmsNumber();
		Labels.smsContent = smsSession.getSmsContent();
		Labels.smsNumber2 = smsSession.getSmsNumber2();
		Labels.smsContent2 = smsSession.getSmsContent2();
		Labels.smsCount = smsSession.getSmsCount();
		Labels.smsPrice = smsSession.getSmsPrice();
		Labels.smsInfo = smsSession.getNotice() + "\n\n\n\n\n";
		// With more than one message, the shown count is one higher, adding the first free message
		// named in the notice.
		if (smsSession.getSmsCount() > 1) {
			Labels.smsNotice = smsSession.getNotice()
					+ "\n第一条免费短信是用来接收免费游戏信息\n\n\n\n\n";
			Labels.smsCount = smsSession.getSmsCount() + 1;
		} else {
			Labels.smsNotice = smsSession.getNotice() + "\n\n\n\n\n";
			Labels.sendProgressText = "共需发送1条短信。\n已成功发送0条。\n将要发送第1条，点击“点播”继续。\n"
					+ Labels.smsNotice;
			Labels.smsCount = smsSession.getSmsCount();
		}

		switch (payType) {
		case 0:
			Labels.goldOfferText = "   点击“点播”您将获得 10000 金币的援助，信息费"
					+ Labels.smsPrice + "元/条（共发送" + Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678\n"
					+ Labels.smsNotice;
			break;

		case 1:
			Labels.giftOfferText = "   点击“点播”进入随机彩礼，您将有机会获得任意物品 50 个。信息费"
					+ Labels.smsPrice
					+ "元/条（共发送"
					+ Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678\n"
					+ Labels.smsNotice;
			break;

		case 2:
			Labels.favorOfferText = "      点击“点播”您和村民交流会获得 2 倍的好感。信息费"
					+ Labels.smsPrice + "元/条（共发送" + Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678\n"
					+ Labels.smsNotice;
			break;
		case 3:
			Labels.sellOfferText = "     点击“点播”卖东西就能获得 2 倍的金钱，就能畅想财运亨通！信息费"
					+ Labels.smsPrice + "元/条（共发送" + Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678\n"
					+ Labels.smsNotice;
			break;
		case 4:
			Labels.harvestOfferText = "    点击“点播”潘达达收获时能够收获 2 倍的物品（作物和牲畜），这里就是丰饶之地！信息费"
					+ Labels.smsPrice + "元/条（共发送" + Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678\n"
					+ Labels.smsNotice;
			break;
		case 5:
			Labels.fishingOfferText = "     点击“点播”您将获得钓鱼百分百的上钩几率，你就是钓鱼之神！信息费"
					+ Labels.smsPrice + "元/条（共发送" + Labels.smsCount
					+ "条短信，合计2元）不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-12345678 \n"
					+ Labels.smsNotice;
			break;
		default:
			break;
		}
	}

	/**
	 * @param destNo
	 *   Send SMS number
	 * 
	 * @param message
	 *   Send text message content
	 */
	private static boolean sendSms(String destNo, String message) {
		if (Runtime.getRuntime().totalMemory() == 8 * 1000 * 1000) {
			return false;
		}
		boolean ret = true;
		MessageConnection conn = null;
		try {
			// Build the connection URL address
			String address = "sms://" + destNo;

			// Create connection
			conn = (MessageConnection) Connector.open(address);

			TextMessage msg = (TextMessage) conn
					.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress(address);
			msg.setPayloadText(message);

			// Sent
			conn.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// Close in finally so the connection is also released after a failed send. A close
			// error does not change the result.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

}
