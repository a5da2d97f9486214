import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A game screen whose paint output is chosen by the state byte. Paint runs in fixed passes: map
 * and scene layers, the system header, per-state content, shading and overlay, top-level states,
 * and finally the curtain.
 */
public final class GameScreen extends GameBase implements Runnable {

	/**
	 * Number of messages already sent, used to number the next one in state 72.
	 */
	private int smsSent = 0;

	byte helpPage;

	String debugLabel;

	byte state;

	static Image[] mapTiles;

	static int mapWidth;

	static int mapHeight;

	int shakeDuration;

	int shakeCounter;

	boolean shaking;

	String loadingHint;

	int transitionStep;

	byte transitionType;

	int blinkCounter;

	boolean curtainOn;

	int curtainStep;

	Image[] logoImages;

	int logoTimer;

	Image titleBackground;

	Image[] titleFrames;

	AnimPlayer titleAnim;

	int mapCursor;

	int titleSelection;

	static String[] choiceTexts;

	Menu choiceMenu;

	boolean clearBackground;

	int portraitAction;

	int dialogColor;

	static String[] dialogLines;

	int dialogMode;

	boolean dialogFrameVisible;

	int choiceDelay;

	int dialogTop;

	Image[] portraitFrames;

	AnimPlayer portraitAnim;

	Image dialogFrame;

	AnimPlayer splashAnim;

	Image[] splashFrames;

	int splashX;

	int splashY;

	int overlayX;

	int overlayY;

	boolean shadeBackground;

	Image overlayImage;

	static Image cursorImage;

	String keyword1;

	String keyword2;

	String keyword3;

	String keyword4;

	static int keywordColor1;

	static int keywordColor2;

	static int keywordColor3;

	static int keywordColor4;

	Menu listBackground;

	Menu listMenu;

	String[][] listGroups;

	String[] listLines;

	int listTop;

	int groupStart;

	boolean shadeScreen;

	static int debugTileX = 0;

	static int debugTileY = 0;

	Image[] storeIcons;

	Image[] bagIcons;

	int[][] bagItems;

	Image shopCursor;

	int noticeIndex;

	Image noticeIcon;

	int specialCount1;

	int specialCount2;

	int specialItem1;

	int specialItem2;

	byte soundChoice;

	String[] menuOptions;

	String[] subMenuOptions;

	Image[] portraits;

	Image[] heartImages;

	int portraitScroll;

	/**
	 * One value per portrait, used directly as a bar length in pixels; the sign picks which bar is
	 * shown.
	 */
	int[] affection;

	Image giftPanel;

	int storeCursor;

	byte storeSection;

	int bagCursor;

	int storePage;

	boolean giftConfirm;

	Image giftDialog;

	/**
	 * Stored one above the number of items offered, so 1 means none.
	 */
	int giftAmount;

	int rightColumn;

	int leftColumn;

	int shopCursorIndex;

	int shopPage;

	int shopSelection;

	public static int grassLeft = 0;

	int grassToAdd;

	Image grassIcon;

	Image noticePanel;

	int noticeOffset;

	boolean blackout;

	/**
	 * Shared by all instances and created with a capacity of 30.
	 */
	static Vector entities = new Vector<>(30);

	Actor player;

	int money;

	Image cutsceneImage;

	int scrollDirection;

	int scrollY;

	int scrollSpeed;

	int cutsceneTimer;

	int sparkleDelay;

	int sparkleCount;

	Image sparkleImage;

	int[] sparkleX;

	int[] sparkleY;

	int[] sparkleFrame;

	int[] sparkleStartX;

	int[] sparkleStartY;

	boolean fading;

	int fadeStep;

	boolean hideScene;

	Image[] arrows;

	Image slotCursor;

	Image[] effectFrames;

	AnimPlayer effectAnim;

	AnimPlayer secondEffectAnim;

	boolean secondEffect;

	boolean doublePrice;

	Menu popupMenu;

	int storeRows;

	String[] infoLines;

	boolean infoScrolling;

	int infoScroll;

	int marqueeOffset;

	int[][] storeItems;

	Menu infoMenu;

	Menu statusCursor;

	Menu statusTitle;

	Menu statusItems;

	Menu statusEquip;

	Menu statusBackground;

	Menu statusStats;

	Menu statusPortrait;

	Menu statusHint;

	Menu popupFrame;

	Menu popupButtons;

	Menu rewardMenu;

	int[][] rewardItems;

	Menu rewardPrompt;

	Menu statusSkills;

	Image[] systemImages;

	byte minute;

	byte hour;

	byte day;

	byte month;

	byte weekday;

	Image mapImage;

	Image textImage1;

	Image textImage2;

	Image slotFrame;

	Image emptyHandImage;

	Menu messageMenu;

	Menu confirmMenu;

	Menu craftMenu;

	int[] craftItems;

	int craftable;

	int ownedMaterials;

	String[] craftLines;

	Menu craftPrompt;

	Overlay overlay;

	int ownedCount;

	int bagIndex;

	int tradeQuantity;

	Menu buyMenu;

	Menu sellMenu;

	int[] shopItems;

	Menu tradePrompt;

	Image shopImage;

	Image shopFrame;

	int fadeTimer;

	boolean fadeDone;

	/**
	 * Raised by paint in steps of 20 and capped at 255.
	 */
	public int alpha;

	Image sceneImage;

	Image[] sceneLayers;

	int[] layerX;

	int[] layerY;

	Menu mainMenu;

	Menu subMenu;

	Menu loadMenu;

	Menu meterMenu;

	String[] textLines;

	byte textMode;

	int textScroll;

	Image loadScreen;

	Image loadBar;

	Menu galleryMenu;

	Menu captionMenu;

	Menu albumMenu;

	Image endingImage;

	String[] endingLines;

	String[] creditLines;

	int endingOffsetX;

	int endingOffsetY;

	String[] aboutLines;

	int creditScroll;

	Image captionFrame;

	Menu photoMenu;

	Menu pictureMenu;

	Menu finalMenu;

	Menu sceneMenu;

	static Graphics graphics;

	boolean keepScreen;

	public final void paint(Graphics g) {
		// Stored in a static field before any drawing, so that code outside this call can reach
		// the Graphics of the current frame.
		graphics = g;
		g.setFont(GameBase.font);
		// map and scene layers
		switch (state) {
		case -4:
		case 11:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 29:
		case 38:
		case 39:
		case 41:
		case 42:
		case 69:
		case 70:
		case 101:
		case 121:
			if (!hideScene) {
				// With a zero map size nothing here clears the screen, so the previous frame stays
				// under what follows.
				if (mapWidth != 0 && mapHeight != 0) {
					g.setColor(0);
					g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					int shakeX;
					int shakeY;
					// screen shake for a limited number of frames
					if (shaking && shakeCounter < shakeDuration) {
						// Random.nextInt() can be negative, so % 3 yields -2..2 and the view
						// jitters up to 2 pixels in each direction.
						shakeX = GameBase.random.nextInt() % 3;
						shakeY = GameBase.random.nextInt() % 3;
						shakeCounter++;
					} else {
						shakeY = 0;
						shakeX = 0;
					}
					if (mapTiles != null) {
						drawGround(shakeX, shakeY);
					}
					// Ground first, then entities, then layer 1, so the upper map layer covers
					// actors standing under it.
					if (entities != null && entities.size() > 0) {
						drawEntities(g);
					}
					if (mapTiles != null) {
						drawLayer(1, shakeX, shakeY);
					}
					if (debugLabel != null && state == 11) {
						// >> 4 divides by 16 and rounds toward negative infinity; for example, 100
						// >> 4 = 6.
						GameBase.drawText(g, debugLabel + "(" + (player.posX >> 4) + "," + (player.posY >> 4) + ")",
								2, 2, 0, 16776960, true);
						debugTileX = player.posX >> 4;
						debugTileY = player.posY >> 4;
						// notice panel slides in while a notice is shown and out otherwise
						if (noticeIndex != -1) {
							// The panel is anchored top-right at the screen edge plus noticeOffset
							// and moves 2 pixels per frame. At the hidden position of width - 15,
							// the panel still shows 15 pixels of itself on screen.
							if (noticeOffset > 0) {
								noticeOffset -= 2;
							} else {
								noticeOffset = 0;
							}
							g.drawImage(noticePanel, GameBase.screenWidth + noticeOffset, 0, 24);
							g.drawImage(noticeIcon, GameBase.screenWidth - noticeIcon.getWidth() + noticeOffset, 0, 20);
						} else {
							if (noticeOffset < noticePanel.getWidth() - 15) {
								noticeOffset += 2;
							} else {
								noticeOffset = noticePanel.getWidth() - 15;
							}
							g.drawImage(noticePanel, GameBase.screenWidth + noticeOffset, 0, 24);
							if (noticeIndex != -1) {
								g.drawImage(noticeIcon, GameBase.screenWidth - noticeIcon.getWidth() + noticeOffset, 0,
										20);
							}
						}
					}
				}
				if (fading) {
					g.setColor(0);
					// For steps 1..11, horizontal bands every 20 pixels grow 2 pixels per step, so
					// step 5 draws 10-pixel bands. For steps 12..24 the screen is covered from
					// both halves, and the gap opens 11 pixels per step from the centre outward.
					for (int i = 0; i < GameBase.screenHeight / 20 + 1; i++) {
						if (fadeStep < 12 && fadeStep > 0) {
							g.fillRect(0, 0 + i * 20, GameBase.screenWidth, fadeStep * 2);
						} else if (fadeStep >= 12 && fadeStep <= 24) {
							g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight / 2 - (fadeStep - 12) * 11);
							g.fillRect(0, GameBase.screenHeight / 2 + (fadeStep - 12) * 11, GameBase.screenWidth,
									GameBase.screenHeight / 2);
						}
					}
				}
				if (state == 11 && GameBase.areaType == 5 && effectAnim != null && effectFrames != null) {
					effectAnim.setAction(0, false);
					effectAnim.draw(effectFrames, 0, GameBase.screenHeight);
					// The second effect uses action 1 and is anchored at the bottom-right corner;
					// the first uses action 0 at the bottom-left.
					if (secondEffect) {
						secondEffectAnim.setAction(1, false);
						secondEffectAnim.draw(effectFrames, GameBase.screenWidth, GameBase.screenHeight);
					}
				}
			}
			// This covers only what the first pass drew; later passes still draw over it.
			if (blackout) {
				g.setColor(0);
				g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			}
			break;
		case 19:
			g.setColor(0);
			switch (transitionType) {
			case 0:
				for (int i = 0; i < GameBase.screenWidth / 20 + 1; i++) {
					g.fillRect(0 + i * 20, 0, transitionStep * 2, GameBase.screenHeight);
				}
				break;
			case 1:
				for (int i = 0; i < GameBase.screenHeight / 20 + 1; i++) {
					g.fillRect(0, 0 + i * 20, GameBase.screenWidth, transitionStep * 2);
				}
				break;
			case 2:
				// Multiplying before dividing keeps the fraction. For example, step 3 on a
				// 310-pixel height gives 46, where 310 / 20 * 3 would give 45. Each side covers
				// half the screen at step 10.
				g.fillRect(0, 0, GameBase.screenWidth, transitionStep * GameBase.screenHeight / 20);
				g.fillRect(0, GameBase.screenHeight - transitionStep * GameBase.screenHeight / 20, GameBase.screenWidth,
						transitionStep * GameBase.screenHeight / 20);
				g.fillRect(0, 0, transitionStep * GameBase.screenWidth / 20, GameBase.screenHeight);
				g.fillRect(GameBase.screenWidth - transitionStep * GameBase.screenWidth / 20, 0,
						transitionStep * GameBase.screenWidth / 20, GameBase.screenHeight);
				break;
			default:
				break;
			}
			break;
		case 103:
			if (albumMenu != null) {
				albumMenu.draw(g);
				g.drawImage(captionFrame, 0, 0, 0);
				g.setClip(18, 0, GameBase.screenWidth - 37, 40);
				g.setColor(-1);
				// The selected entry is mapped through menuTextIds to an index into descriptions,
				// so both arrays must cover every menu entry.
				String text = GameBase.descriptions[GameText.menuTextIds[albumMenu.getSelected()]];
				g.drawString(text, 22 + marqueeOffset, 5, 0);
				// The text moves 2 pixels left per frame until its right end plus a 10-pixel gap
				// passes the limit, then jumps back to the start offset. The same pattern repeats
				// in the other marquee captions.
				if (marqueeOffset + GameBase.stringWidth(text, GameBase.font) + 10 > GameBase.screenWidth - 50) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 20;
			}
			break;
		case 105:
			GameBase.drawPanel(g, (GameBase.screenWidth - 120) / 2, GameBase.screenHeight / 2, 120, 30, true, false, 0);
			g.setColor(-1);
			g.drawString("\u5f00\u901a\u6b64\u5173\u5361\u9700\u89812\u5143\u77ed\u4fe1",
					(GameBase.screenWidth
							- GameBase.stringWidth("\u5f00\u901a\u6b64\u5173\u5361\u9700\u89812\u5143\u77ed\u4fe1",
									GameBase.font)) / 2,
					GameBase.screenHeight / 2 + 5, 0);
			break;
		case 107:
			if (pictureMenu != null) {
				pictureMenu.draw(g);
				GameBase.drawPanel(g, 0, GameBase.screenHeight - 25, GameBase.screenWidth, 25, true, false, 0);
				g.setClip(7, GameBase.screenHeight - 25, GameBase.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameBase.descriptions[GameText.menuTextIds[pictureMenu.getSelected()]];
				g.drawString(text, 7 + marqueeOffset, GameBase.screenHeight - 20, 0);
				if (marqueeOffset + GameBase.stringWidth(text, GameBase.font) + 10 > GameBase.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 108:
			if (sceneMenu != null) {
				sceneMenu.draw(g);
				GameBase.drawPanel(g, 0, GameBase.screenHeight - 25, GameBase.screenWidth, 25, true, false, 0);
				g.setClip(7, GameBase.screenHeight - 25, GameBase.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameBase.descriptions[GameText.sceneTextIds[sceneMenu.getSelected()]];
				g.drawString(text, 7 + marqueeOffset, GameBase.screenHeight - 20, 0);
				if (marqueeOffset + GameBase.stringWidth(text, GameBase.font) + 10 > GameBase.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 120:
			GameBase.drawPanel(g, (GameBase.screenWidth - 120) / 2, GameBase.screenHeight / 2, 120, 30, true, false, 0);
			g.setColor(0);
			g.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d",
					(GameBase.screenWidth - GameBase.stringWidth("\u77ed\u4fe1\u53d1\u9001\u4e2d", GameBase.font)) / 2,
					GameBase.screenHeight / 2 + 5, 0);
			break;
		default:
			break;
		}
		// system menu header with date, weekday and money
		switch (state) {
		case 25:
		case 26:
		case 34:
		case 55:
		case 61:
		case 64:
		case 66:
		case 67:
		case 68:
			// Graphics.translate adds to the current origin, and the offset stays for the rest of
			// this paint. The per-state drawing of these states therefore works in coordinates
			// relative to this 72,16 origin, and later setClip calls are shifted with it.
			g.translate(72, 16);
			try {
				// The system images are loaded on first use, and an exception during loading is
				// only logged.
				if (systemImages[0] == null) {
					System.out.println("\u56fe\u7247");
					systemImages[0] = GameBase.loadImage("/xitongcaidan.png");
					mapImage = GameBase.loadImage("/daditu.png");
					systemImages[1] = GameBase.loadImage("/shou.png");
				}
			} catch (Exception ex) {
				System.out.println("\u52a8\u753b\u88ab\u6e05\u7a7a");
			}
			if (textImage1 == null) {
				textImage1 = GameBase.loadImage("/zi1.png");
			}
			if (textImage2 == null) {
				textImage2 = GameBase.loadImage("/zi2.png");
			}
			if (slotFrame == null) {
				slotFrame = GameBase.loadImage("/kuang1.png");
			}
			if (emptyHandImage == null) {
				emptyHandImage = GameBase.loadImage("/kongshou.png");
			}
			g.drawImage(systemImages[0], 0, 0, 20);
			g.setColor(5589575);
			// Weekday values 0..6 select one of seven labels; any other value draws no label.
			switch (weekday) {
			case 0:
				g.drawString("\u5468\u4e00", 92, 14, 20);
				break;
			case 1:
				g.drawString("\u5468\u4e8c", 92, 14, 20);
				break;
			case 2:
				g.drawString("\u5468\u4e09", 92, 14, 20);
				break;
			case 3:
				g.drawString("\u5468\u56db", 92, 14, 20);
				break;
			case 4:
				g.drawString("\u5468\u4e94", 92, 14, 20);
				break;
			case 5:
				g.drawString("\u5468\u516d", 92, 14, 20);
				break;
			case 6:
				g.drawString("\u5468\u65e5", 92, 14, 20);
				break;
			default:
				break;
			}
			drawNumber(g, "" + money, 126, 22);
			// Hour and minute are zero-padded to two digits each; for example, hour 9 and minute 5
			// print as 09 and 05. The four branches cover every padding combination and each ends
			// the switch.
			if (hour < 10 && minute < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, 20);
				g.drawString("0" + hour + "\uff1a0" + minute, 35, 26, 20);
				break;
			}
			if (hour < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, 20);
				g.drawString("0" + hour + "\uff1a" + minute, 35, 26, 20);
				break;
			}
			if (minute < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, 20);
				g.drawString(hour + "\uff1a0" + minute, 35, 26, 20);
				break;
			}
			g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, 20);
			g.drawString(hour + "\uff1a" + minute, 35, 26, 20);
			break;
		default:
			break;
		}
		switch (state) {
		case -3:
			if (popupFrame != null) {
				popupFrame.draw(g);
			}
			if (popupButtons != null) {
				popupButtons.draw(g);
			}
			break;
		case -2:
			if (confirmMenu != null) {
				confirmMenu.draw(g);
			}
			break;
		case -1:
			// In titleSelection 1 or with keepScreen set, the screen is not cleared, and the
			// previous frame's picture stays.
			if (titleSelection != 1 && !keepScreen) {
				g.setColor(0);
				g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			}
			break;
		case 0:
			g.setColor(14926761);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			// The logo is shown only while logoTimer is under 30; after that only the background
			// colour remains.
			if (logoTimer < 30 && logoImages != null) {
				g.drawImage(logoImages[0], (GameBase.screenWidth - logoImages[0].getWidth()) / 2,
						(GameBase.screenHeight - logoImages[0].getHeight()) / 2, 0);
			}
			break;
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			GameBase.drawText(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3",
					GameBase.screenWidth - GameBase.stringWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3", GameBase.font) >> 1,
					GameBase.screenHeight - 20 >> 1, 0, 16777215, true);
			GameBase.drawText(g, "\u662f", 0, GameBase.screenHeight - GameBase.font.getHeight() - 3, 0, 16777215, true);
			GameBase.drawText(g, "\u5426", GameBase.screenWidth - GameBase.stringWidth("\u5426", GameBase.font) - 3,
					GameBase.screenHeight - GameBase.font.getHeight() - 3, 0, 16777215, true);
			break;
		case 3:
		case 4:
		case 5:
			// Painting any of these title states clears the switching flag.
			GameBase.switching = false;
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (state == 3) {
				if (titleBackground != null) {
					g.drawImage(titleBackground, 0, 0, 0);
				}
				if (titleFrames != null && titleAnim != null) {
					if (titleSelection == 5) {
						// titleSelection 5 reuses animation action 4.
						titleAnim.setAction(4, false);
					} else {
						titleAnim.setAction(titleSelection, false);
					}
					g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					titleAnim.draw(titleFrames, GameBase.screenWidth / 2, GameBase.screenHeight / 2 + 83);
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (state == 4) {
				if (loadScreen != null) {
					g.drawImage(loadScreen, 0, 0, 20);
				} else {
					// The image is loaded on the first paint of state 4 and drawn from the next
					// frame on.
					loadScreen = GameBase.loadImage("/load1.png");
				}
				if (loadMenu != null) {
					loadMenu.draw(g);
				}
			}
			if (state == 5) {}
			break;
		case 6:
			if (textMode == 2) {
				g.translate(72, 16);
				GameBase.drawPanel(g, 10, 5, 157, 193, true, false, 0);
				g.setClip(15, 12, 147, 183);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.setColor(0);
						g.drawString(textLines[i], 15, 20 + 22 * i + textScroll, 0);
					}
				}
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				g.setColor(7843197);
				g.fillRect(41, 286, 31, 18);
				g.translate(0, 0);
				break;
			}
			if (textMode == 1) {
				GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 40);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				g.drawImage(arrows[0], GameBase.screenWidth - 10, 5, 0);
				g.drawImage(arrows[1], GameBase.screenWidth - 10, GameBase.screenHeight - 10, 0);
				g.drawString("\u8fd4\u56de", GameBase.screenWidth - 40, GameBase.screenHeight - 20, 0);
			}
			break;
		case 7:
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 40);
			g.setColor(0);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawImage(arrows[0], GameBase.screenWidth - 10, 5, 0);
			g.drawImage(arrows[1], GameBase.screenWidth - 10, GameBase.screenHeight - 10, 0);
			g.drawString("\u8fd4\u56de", GameBase.screenWidth - 40, GameBase.screenHeight - 20, 0);
			break;
		case 10:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			// Returning here avoids dividing by a zero loadTotal below, but it also ends paint
			// before the shading, overlay and curtain passes.
			if (super.loadTotal <= 0) {
				return;
			}
			if (loadScreen != null) {
				int barWidth;
				// the bar overshoots its width by 20 before loading counts as finished
				if ((barWidth = GameBase.loadProgress * loadBar.getWidth() / super.loadTotal) == loadBar.getWidth() + 20) {
					GameBase.switching = true;
					curtainOn = true;
				}
				// The bar is clamped only for drawing; the completion test above sees the
				// unclamped width.
				if (barWidth > loadBar.getWidth()) {
					barWidth = loadBar.getWidth();
				}
				if (GameBase.loadTarget != null) {
					if (loadScreen != null) {
						g.drawImage(loadScreen, 0, 0, 20);
						g.setClip(93, 108, barWidth, loadBar.getHeight());
						g.drawImage(loadBar, 93, 108, 0);
					}
					g.setColor(779248);
					g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					if (loadingHint.compareTo("") != 0) {
						g.drawString("\uff08" + loadingHint + "\uff09",
								(GameBase.screenWidth - GameBase.stringWidth(loadingHint + "\uff08\uff09", GameBase.font))
										/ 2,
								GameBase.screenHeight - 40, 0);
						break;
					}
					g.drawString("\uff08\u63d0\u793a\uff1a\u5173\u95ed\u97f3\u4e50\u63d0\u9ad8\u6e38\u620f\u6548\u7387\uff09",
							(GameBase.screenWidth - GameBase.stringWidth(
									"\uff08\u63d0\u793a\uff1a\u5173\u95ed\u97f3\u4e50\u63d0\u9ad8\u6e38\u620f\u6548\u7387\uff09",
									GameBase.font)) / 2,
							GameBase.screenHeight - 40, 0);
				}
			}
			break;
		case 21:
			{
				if (clearBackground) {
					g.setColor(0);
					g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				}
				// Mode 1 puts the text box at the top without a portrait. Otherwise an 80-pixel
				// box at the bottom holds the portrait and text.
				if (dialogMode == 1) {
					if (dialogFrameVisible) {
						g.drawImage(dialogFrame, 0, 0, 20);
					}
					g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					int shown = 0;
					if (dialogLines != null) {
						// At most two dialog lines are drawn from dialogTop, 25 pixels apart.
						// Scrolling is done by moving dialogTop.
						for (int line = this.dialogTop; line < dialogLines.length; line++) {
							GameBase.drawText(g, dialogLines[line], 9, 7 + (line - this.dialogTop) * 25, 0, dialogColor,
									true);
							shown++;
							// redraw keywords in their own colours over the line
							if (dialogLines[line] != null) {
								// Each keyword is redrawn at index × the width of one sample
								// glyph. This lines up only when every character before it has
								// that same width. Only the first occurrence in a line is
								// recoloured.
								if (dialogLines[line].indexOf(keyword1) >= 0) {
									GameBase.drawText(g, keyword1,
											GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword1) + 9,
											7 + (line - this.dialogTop) * 25, 0, keywordColor1, true);
								}
								if (dialogLines[line].indexOf(keyword2) >= 0) {
									GameBase.drawText(g, keyword2,
											GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword2) + 9,
											7 + (line - this.dialogTop) * 25, 0, keywordColor2, true);
								}
								if (dialogLines[line].indexOf(keyword3) >= 0) {
									GameBase.drawText(g, keyword3,
											GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword3) + 9,
											7 + (line - this.dialogTop) * 25, 0, keywordColor3, true);
								}
								if (dialogLines[line].indexOf(keyword4) >= 0) {
									GameBase.drawText(g, keyword4,
											GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword4) + 9,
											7 + (line - this.dialogTop) * 25, 0, keywordColor4, true);
								}
							}
							if (shown >= 2) {
								break;
							}
						}
					}
					GameBase.drawIcon(g, cursorImage, GameBase.screenWidth - 10, 20);
					break;
				}
				if (!dialogFrameVisible) {
					g.setColor(0);
					g.fillRect(0, GameBase.screenHeight - 80, GameBase.screenWidth, 80);
				} else {
					// Anchor 40 is bottom-right, so the frame's corner meets the screen's corner.
					g.drawImage(dialogFrame, GameBase.screenWidth, GameBase.screenHeight, 40);
				}
				if (portraitFrames != null && portraitAnim != null) {
					// Actions above 2 wrap back to 0, and -1 hides the portrait.
					if (portraitAction > 2) {
						portraitAction = 0;
					}
					if (portraitAction != -1) {
						setPortraitAction(portraitAction, false);
						portraitAnim.draw(portraitFrames, 3, GameBase.screenHeight - 69);
					}
				}
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				int shown = 0;
				if (dialogLines != null) {
					for (int line = this.dialogTop; line < dialogLines.length; line++) {
						GameBase.drawText(g, dialogLines[line], 9, GameBase.screenHeight - 69 + 7 + (line - this.dialogTop) * 25,
								0, dialogColor, true);
						shown++;
						if (dialogLines[line] != null) {
							if (dialogLines[line].indexOf(keyword1) >= 0) {
								GameBase.drawText(g, keyword1,
										GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword1) + 9,
										GameBase.screenHeight - 69 + 7 + (line - this.dialogTop) * 25, 0, keywordColor1, true);
							}
							if (dialogLines[line].indexOf(keyword2) >= 0) {
								GameBase.drawText(g, keyword2,
										GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword2) + 9,
										GameBase.screenHeight - 69 + 7 + (line - this.dialogTop) * 25, 0, keywordColor2, true);
							}
							if (dialogLines[line].indexOf(keyword3) >= 0) {
								GameBase.drawText(g, keyword3,
										GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword3) + 9,
										GameBase.screenHeight - 69 + 7 + (line - this.dialogTop) * 25, 0, keywordColor3, true);
							}
							if (dialogLines[line].indexOf(keyword4) >= 0) {
								GameBase.drawText(g, keyword4,
										GameBase.stringWidth("\u96f7", GameBase.font) * dialogLines[line].indexOf(keyword4) + 9,
										GameBase.screenHeight - 69 + 7 + (line - this.dialogTop) * 25, 0, keywordColor4, true);
							}
						}
						if (shown >= 2) {
							break;
						}
					}
				}
				GameBase.drawIcon(g, cursorImage, GameBase.screenWidth - 20, GameBase.screenHeight - 20);
				break;
			}
		case 22:
			if (choiceMenu != null) {
				if (clearBackground) {
					g.setColor(0);
					g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				}
				if (choiceTexts.length > 0) {
					choiceMenu.draw(g);
					// The continue cursor appears only after choiceDelay has run out and the menu
					// has animated past frame 2. It alternates frames with blinkCounter.
					if (choiceDelay <= 0 && choiceMenu.frame > 2) {
						GameBase.drawFrame(g, cursorImage, choiceMenu.x + choiceMenu.getWidth() - 10,
								choiceMenu.y + choiceMenu.getHeight() - 18, 20, 20, blinkCounter % 2, 2, 0);
					}
				}
			}
			break;
		case 24:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenWidth);
			if (cutsceneTimer < 30) {
				// For the first 30 ticks the picture scrolls behind 111-pixel bars at top and
				// bottom. After that, the bars part by 3 pixels per tick from the middle; for
				// example, at tick 40 each bar is 30 pixels shorter than half the screen.
				switch (scrollDirection) {
				case 0:
					scrollY -= scrollSpeed;
					break;
				case 1:
					scrollY += scrollSpeed;
					break;
				default:
					break;
				}
				g.drawImage(cutsceneImage, 0, scrollY, 0);
				g.setColor(0);
				g.fillRect(0, 0, GameBase.screenWidth, 111);
				g.fillRect(0, GameBase.screenHeight - 111, GameBase.screenWidth, 111);
			} else {
				g.drawImage(cutsceneImage, 0, 80, 0);
				if (sparkleDelay > 3 && sparkleCount > 0) {
					for (int i = 0; i < sparkleX.length; i++) {
						// sparkles drift up and restart from their start point
						if (sparkleY[i] < 80) {
							sparkleY[i] = sparkleStartY[i];
							sparkleX[i] = sparkleStartX[i];
						} else {
							sparkleY[i] -= 3;
							sparkleX[i]++;
						}
						GameBase.drawFrame(g, sparkleImage, sparkleX[i], sparkleY[i], 7, 7, sparkleFrame[i], 3, 0);
					}
				}
				g.setColor(0);
				g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight / 2 - (cutsceneTimer - 30) * 3);
				g.fillRect(0, GameBase.screenHeight / 2 + (cutsceneTimer - 30) * 3, GameBase.screenWidth,
						GameBase.screenHeight / 2 - (cutsceneTimer - 30) * 3);
			}
			g.setColor(255, 255, 255);
			g.drawString("\u7ee7\u7eed", GameBase.screenWidth - GameBase.stringWidth("\u7ee7\u7eed", GameBase.font),
					GameBase.screenHeight - 22, 0);
			break;
		case 25:
			g.drawImage(mapImage, 36, 48, 20);
			// mapCursor counts from 1. Cursor 1 sits at y 62, and each further entry is 16 pixels
			// lower.
			g.drawImage(systemImages[1], 35, 62 + (mapCursor - 1) * 16, 20);
			break;
		case 26:
			drawSystemPage(g);
			break;
		case 27:
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(16711680);
			g.drawString("\u4ed3\u5e93", 0, 0, 20);
			g.drawString("\u80cc\u5305", 0, 115, 20);
			if (storeItems != null) {
				// Rows are the item count divided by 4, rounded up. For example, 9 items need 3
				// rows.
				if (storeItems.length % 4 == 0) {
					storeRows = storeItems.length / 4;
				} else {
					storeRows = storeItems.length / 4 + 1;
				}
				g.setClip(0, 10, 211, 106);
				for (int row = 0; row < storeRows; row++) {
					for (int col = 0; col < 4; col++) {
						if (col + row * 4 < storeIcons.length && storeIcons[col + row * 4] != null) {
							// A page is three rows of 35 pixels, so each storePage shifts the grid
							// up by 105 and advances the item index by 12.
							g.drawImage(storeIcons[col + row * 4], 37 + col * 40 - 25, 37 + row * 35 + storePage * -105 - 25,
									20);
							g.setColor(16711680);
							if (col + row * 4 < storeItems.length) {
								g.drawString(storeItems[col + row * 4][1] + "", 69 + col * 40 - 25,
										73 + row * 35 - 25 + storePage * -105, 40);
							}
							g.setColor(0);
						}
					}
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (storeSection == 0) {
				// Store slots 0..11 form three rows of four, at y 10, 45 and 80. For example,
				// cursor 9 is the second column of the third row.
				if (storeCursor >= 8) {
					g.drawImage(slotCursor, 35 + (storeCursor - 8) * 40 - 25, 80, 20);
				} else if (storeCursor >= 4) {
					g.drawImage(slotCursor, 35 + (storeCursor - 4) * 40 - 25, 45, 20);
				} else {
					g.drawImage(slotCursor, 35 + storeCursor * 40 - 25, 10, 20);
				}
			} else if (bagCursor < 4) {
				g.drawImage(slotCursor, 35 + bagCursor * 40 - 25, 133, 20);
			} else {
				g.drawImage(slotCursor, 35 + (bagCursor - 4) * 40 - 25, 168, 20);
			}
			g.setClip(21, 267, 195, 20);
			g.setColor(0);
			if (storeItems != null && storeCursor + storePage * 12 < storeIcons.length
					&& storeIcons[storeCursor + storePage * 12] != null && storeItems[storeCursor][0] >= 0
					&& storeSection == 0) {
				if (marqueeOffset + GameBase.stringWidth(GameBase.descriptions[storeItems[storeCursor][0]], GameBase.font)
						+ 10 > -GameBase.screenWidth + 30) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 10;
				}
				if (storeCursor + storePage * 12 < storeItems.length) {
					g.drawString(GameBase.descriptions[storeItems[storeCursor + storePage * 12][0]],
							GameBase.screenWidth - 30 + marqueeOffset, 267, 0);
				}
			} else if (bagItems != null && storeSection == 1 && bagIcons[bagCursor] != null) {
				if (marqueeOffset + GameBase.stringWidth(GameBase.descriptions[bagItems[bagCursor][0]], GameBase.font)
						+ 10 > -GameBase.screenWidth + 30) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 10;
				}
				if (bagItems[bagCursor][0] != -1) {
					g.drawString(GameBase.descriptions[bagItems[bagCursor][0]], GameBase.screenWidth - 30 + marqueeOffset,
							267, 0);
				} else {
					g.drawString("\u65e0\u7269\u54c1", 21, 268, 0);
				}
			} else {
				g.drawString("\u65e0\u7269\u54c1", 21, 268, 0);
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			// The bag has eight slots in two rows of four. Slots 4..7 go in the lower row, so slot
			// 5 is its second column.
			for (int slot = 0; slot < 8; slot++) {
				if (slot > 3) {
					if (bagIcons[slot] != null) {
						g.drawImage(bagIcons[slot], 12 + (slot - 4) * (slotFrame.getWidth() + 8),
								185 + slotFrame.getWidth() + 4 - 50, 20);
						g.setColor(16711680);
						g.drawString(bagItems[slot][1] + "", 43 + (slot - 4) * (slotFrame.getWidth() + 8),
								220 + slotFrame.getWidth() + 4 - 50, 40);
						g.setColor(0);
					}
				} else if (bagIcons[slot] != null) {
					g.drawImage(bagIcons[slot], 12 + slot * (slotFrame.getWidth() + 8), 135, 20);
					g.setColor(16711680);
					g.drawString(bagItems[slot][1] + "", 43 + slot * (slotFrame.getWidth() + 8), 170, 40);
					g.setColor(0);
				}
			}
			break;
		case 29:
			{
				listBackground.draw(g);
				GameBase.drawPanel(g, listMenu.x - 2, listMenu.y - 2, listMenu.cellWidth * listMenu.columns + 12,
						25 * listMenu.visibleRows + 4, true, false, 0);
				int listX = listMenu.x;
				int listY = listMenu.y;
				g.setColor(0);
				drawSelectionBar(g, listX, listY + 25 * (groupStart - this.listTop), listMenu.cellWidth + 8);
				int textX = listMenu.x + 20;
				int textY = listMenu.y + 2;
				for (int row = this.listTop; row < this.listTop + listMenu.visibleRows && row < listLines.length; row++) {
					g.setColor(0);
					// lines of the selected group are highlighted
					if (row >= groupStart && row < groupStart + listGroups[listMenu.getSelected()].length) {
						g.setColor(65535);
					}
					g.drawString(listLines[row], textX, textY + 25 * (row - this.listTop), 0);
				}
				break;
			}
		case 33:
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			if (infoMenu != null) {
				infoMenu.draw(g);
			}
			g.setColor(0);
			if (infoLines != null) {
				g.setClip(0, 10, 120, GameBase.screenHeight - 15);
				for (int i = 0; i < infoLines.length; i++) {
					g.drawString(infoLines[i], 10, 10 + i * 23 + infoScroll, 0);
				}
				if (infoScrolling) {
					// The text scrolls up 2 pixels per frame until the last line has come into
					// view, then jumps back to offset 5.
					if (infoScroll > GameBase.screenHeight - 15 - infoLines.length * 23) {
						infoScroll -= 2;
						break;
					}
					infoScroll = 5;
				}
			}
			break;
		case 34:
			drawInfoPage(g);
			break;
		case 35:
			if (statusBackground != null) {
				statusBackground.draw(g);
			}
			if (statusPortrait != null) {
				statusPortrait.draw(g);
			}
			if (statusStats != null) {
				statusStats.draw(g);
			}
			if (statusTitle != null) {
				statusTitle.draw(g);
			}
			if (statusSkills != null) {
				statusSkills.draw(g);
			}
			if (statusItems != null) {
				statusItems.draw(g);
			}
			if (statusEquip != null) {
				statusEquip.draw(g);
			}
			if (statusCursor != null) {
				statusCursor.draw(g);
			}
			if (statusHint != null) {
				statusHint.draw(g);
			}
			break;
		case 37:
			if (rewardMenu != null) {
				rewardMenu.draw(g);
				GameBase.drawPanel(g, (GameBase.screenWidth - 176) / 2, (GameBase.screenHeight - 208) / 2 - 20 + 171, 176,
						37, true, false, 0);
				g.setColor(-1);
				g.setClip((GameBase.screenWidth - 176) / 2 + 7, (GameBase.screenHeight - 208) / 2 - 20 + 181, 162, 40);
				g.setColor(-1);
				g.drawString(GameBase.descriptions[rewardItems[rewardMenu.getSelected()][0]],
						(GameBase.screenWidth - 176) / 2 + 12 + marqueeOffset, (GameBase.screenHeight - 208) / 2 - 20 + 181,
						0);
				if (marqueeOffset + GameBase.stringWidth(GameBase.descriptions[rewardItems[rewardMenu.getSelected()][0]],
						GameBase.font) + 10 > 0) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 176;
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (rewardPrompt != null) {
				rewardPrompt.draw(g);
			}
			break;
		case 39:
			if (shopImage == null) {
				shopImage = GameBase.loadImage("/shop.png");
				shopFrame = GameBase.loadImage("/shop1.png");
			}
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			if (shopImage != null) {
				g.drawImage(shopFrame, 73, 53, 20);
			}
			g.setColor(0);
			// Every detail drawn here depends on shopSelection, not on row. Painting also records
			// ownedCount and bagIndex for the selected item, so those fields hold the values from
			// the last painted frame.
			for (int row = buyMenu.scrollTop; row < buyMenu.scrollTop + buyMenu.visibleRows; row++) {
				if (row < buyMenu.items.length) {
					if (shopSelection < shopItems.length) {
						g.drawString(GameBase.itemNames[shopItems[shopSelection]], 7, 75, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, 0);
						g.drawString("" + GameBase.getItemValue(shopItems[shopSelection], 3), 7, 155, 0);
						if (shopItems[shopSelection] != specialItem1 && shopItems[shopSelection] != specialItem2) {
							bagIndex = indexOfItem(bagItems, shopItems[shopSelection]);
							if (bagIndex != -1) {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + bagItems[bagIndex][1], 4, 170, 20);
								ownedCount = bagItems[bagIndex][1];
							} else if (bagIndex == -1) {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
							}
						} else if (shopItems[shopSelection] == specialItem1) {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + specialCount1, 4, 170, 20);
							ownedCount = specialCount1;
						} else {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + specialCount2, 4, 170, 20);
							ownedCount = specialCount2;
						}
					} else {
						g.drawString("\u65e0\u7269\u54c1", 7, 75, 20);
						g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
						g.drawString("\u65e0\u7269\u54c1", (GameBase.screenWidth - 176) / 2 - 23,
								25 * (row - buyMenu.scrollTop) + (GameBase.screenHeight - 208) / 2 - 20 + 69 + 180, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, 20);
						g.drawString("0", 7, 155, 20);
					}
				}
			}
			leftColumn = 0;
			rightColumn = 0;
			g.setClip(75, 73, 102, 110);
			// Even indexes go in the left column at x 82 and odd ones in the right at x 126, 39
			// pixels per row. A page of three rows is 117 pixels. Null icons are skipped without
			// advancing their column.
			for (int i = 0; i < storeIcons.length; i++) {
				if (storeIcons[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(storeIcons[i], 82, 93 + leftColumn * 39 - shopPage * 117 - 20, 20);
						leftColumn++;
					} else {
						g.drawImage(storeIcons[i], 126, 93 + rightColumn * 39 - shopPage * 117 - 20, 20);
						rightColumn++;
					}
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			// shopCursorIndex 0..5 covers two columns by three rows at y 70, 109 and 149. For
			// example, index 3 is the right column of the middle row.
			if (shopCursorIndex < 2) {
				g.drawImage(shopCursor, 139 + shopCursorIndex * 44 - 60, 70, 20);
			} else if (shopCursorIndex < 4) {
				g.drawImage(shopCursor, 139 + (shopCursorIndex - 2) * 44 - 60, 109, 20);
			} else {
				g.drawImage(shopCursor, 139 + (shopCursorIndex - 4) * 44 - 60, 149, 20);
			}
			g.setColor(16711680);
			g.drawString("\u7269\u54c1\u8d2d\u5165", 10, 10, 20);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, 20);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, 20);
			g.drawString("" + money, 7, 115, 20);
			if (shopSelection < shopItems.length) {
				String text = GameBase.descriptions[shopItems[shopSelection]];
				// long descriptions scroll, short ones stay put
				if (GameBase.stringWidth(text, GameBase.font) >= GameBase.screenWidth - 30) {
					if (marqueeOffset + GameBase.stringWidth(text, GameBase.font) + 10 > 7) {
						marqueeOffset -= 2;
					} else {
						marqueeOffset = GameBase.screenWidth - 25;
					}
				} else {
					marqueeOffset = 0;
				}
				g.setClip(7, 27, GameBase.screenWidth - 25, 50);
				g.drawString(text, 7 + marqueeOffset, 27, 20);
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			}
			g.translate(0, 0);
			break;
		case 41:
			if (shopImage == null) {
				shopImage = GameBase.loadImage("/shop.png");
				shopFrame = GameBase.loadImage("/shop1.png");
			}
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			if (shopCursor == null) {
				shopCursor = GameBase.loadImage("/ddicon/iconkuang.png");
			}
			g.translate(72, 16);
			if (shopImage != null) {
				g.drawImage(shopFrame, 73, 53, 20);
			}
			g.setColor(0);
			if (shopSelection < bagItems.length) {
				if (bagItems[shopSelection][0] != -1) {
					g.drawString(GameBase.itemNames[bagItems[shopSelection][0]], 7, 75, 0);
					g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, 0);
					g.drawString("" + GameBase.getItemValue(bagItems[shopSelection][0], 3), 7, 155, 0);
					g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + bagItems[shopSelection][1], 4, 170, 20);
					ownedCount = bagItems[shopSelection][1];
					if (shopSelection < bagItems.length) {
						String text = GameBase.descriptions[bagItems[shopSelection][0]];
						if (GameBase.stringWidth(text, GameBase.font) >= GameBase.screenWidth - 30) {
							if (marqueeOffset + GameBase.stringWidth(text, GameBase.font) + 10 > 7) {
								marqueeOffset -= 2;
							} else {
								marqueeOffset = GameBase.screenWidth - 25;
							}
						} else {
							marqueeOffset = 0;
						}
						g.setClip(7, 27, GameBase.screenWidth - 25, 50);
						g.drawString(text, 7 + marqueeOffset, 27, 20);
					}
				} else {
					g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
					g.drawString("\u7121\u7269\u54c1", 7, 75, 20);
					g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, 20);
					g.drawString("0", 7, 155, 20);
				}
			} else {
				g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
				g.drawString("\u7121\u7269\u54c1", 7, 75, 20);
				g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, 20);
				g.drawString("0", 7, 155, 20);
			}
			leftColumn = 0;
			rightColumn = 0;
			g.setClip(75, 73, 102, 133);
			// empty slots still take their place in the two columns
			for (int i = 0; i < bagIcons.length; i++) {
				if (bagIcons[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(bagIcons[i], 82, 93 + leftColumn * 39 - shopPage * 117 - 20, 20);
						leftColumn++;
						continue;
					}
					g.drawImage(bagIcons[i], 126, 93 + rightColumn * 39 - shopPage * 117 - 20, 20);
				} else if (i % 2 == 0) {
					leftColumn++;
					continue;
				}
				rightColumn++;
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (shopCursorIndex < 2) {
				g.drawImage(shopCursor, 139 + shopCursorIndex * 44 - 60, 70, 20);
			} else if (shopCursorIndex < 4) {
				g.drawImage(shopCursor, 139 + (shopCursorIndex - 2) * 44 - 60, 109, 20);
			} else {
				g.drawImage(shopCursor, 139 + (shopCursorIndex - 4) * 44 - 60, 149, 20);
			}
			g.setColor(16711680);
			g.drawString("\u51fa\u552e\u7269\u54c1", 10, 10, 20);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, 20);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, 20);
			g.drawString("" + money, 7, 115, 20);
			g.translate(0, 0);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			break;
		case 42:
			// The gift screen is laid out for a fixed 320 by 240 area: the panel is centred
			// horizontally and its bottom sits at 240, whatever the actual screen size.
			g.drawImage(giftPanel, (320 - giftPanel.getWidth()) / 2, 240 - giftPanel.getHeight(), 20);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(16711680);
			for (int slot = 0; slot < 8; slot++) {
				if (slot > 3) {
					if (bagIcons[slot] != null) {
						g.drawImage(bagIcons[slot], 80 + (slot - 4) * 44, 123, 20);
						g.drawString(bagItems[slot][1] + "", 111 + (slot - 4) * 44, 154, 40);
					}
				} else if (bagIcons[slot] != null) {
					g.drawImage(bagIcons[slot], 80 + slot * 44, 123, 20);
					g.drawString(bagItems[slot][1] + "", 111 + slot * 44, 154, 40);
				}
			}
			if (bagCursor < 4) {
				g.drawImage(slotCursor, 75 + bagCursor * 44, 127, 20);
			} else {
				g.drawImage(slotCursor, 75 + (bagCursor - 4) * 44, 162, 20);
			}
			if (giftConfirm) {
				g.drawImage(giftDialog, (320 - giftPanel.getWidth()) / 2, 240 - giftPanel.getHeight(), 20);
				// the entered amount is stored one higher than the number of items
				if (giftAmount > 0) {
					g.setColor(16711680);
					// giftAmount 1 means no items. For example, giftAmount 4 offers 3 items, and
					// the confirmation appears only if the selected slot holds at least 3.
					if (giftAmount - 1 > 0) {
						if (giftAmount - 1 <= bagItems[bagCursor][1]) {
							g.drawString("\u60a8\u786e\u5b9a\u8d60\u9001" + (giftAmount - 1)
									+ "\u4e2a\u8be5\u7269\u54c1\uff1f\uff1f", 43, 240, 20);
						} else {
							g.drawString("\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff1a", 43, 240, 20);
						}
					} else {
						g.drawString("\u60a8\u786e\u5b9a\u4e0d\u8d60\u9001\u6b21\u7269\u54c1\uff1f\uff1f", 43, 240, 20);
					}
				}
				g.setColor(-1);
				GameBase.drawText(g, "\u786e\u5b9a", 0, GameBase.screenHeight - GameBase.stringWidth("\u96f7", GameBase.font) * 2,
						0, 16777215, true);
				GameBase.drawText(g, "\u53d6\u6d88", GameBase.screenWidth - GameBase.stringWidth("\u96f7", GameBase.font) * 2,
						GameBase.screenHeight - GameBase.stringWidth("\u96f7", GameBase.font) * 2, 0, 16777215, true);
			}
			break;
		case 43:
		case 44:
			if (tradePrompt == null) {
				GameBase.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			}
			g.setColor(0);
			if (buyMenu != null) {
				GameBase.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				// The buy total is unit price × tradeQuantity, shown beside the item icon.
				int price = GameBase.getItemValue(shopItems[shopSelection], 3);
				g.drawString(GameBase.itemNames[shopItems[shopSelection]], 97, 110, 20);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameBase.drawIcon(g, storeIcons[shopSelection], 57, 120);
				g.drawString(price + "\u00d7 ", 96, 132, 20);
				g.drawString(tradeQuantity + " =" + price * tradeQuantity, 146, 132, 20);
			}
			// An item id of -1 marks an empty bag slot, and such a slot gets no trade panel.
			if (sellMenu != null && bagItems[shopSelection][0] != -1) {
				GameBase.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				int price = GameBase.getItemValue(bagItems[shopSelection][0], 3);
				g.drawString(GameBase.itemNames[bagItems[shopSelection][0]], 97, 110, 20);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameBase.drawIcon(g, bagIcons[shopSelection], 57, 120);
				// Double pricing applies only when selling in state 44 with doublePrice set. For
				// example, price 15 and quantity 3 gives 2 × 15 × 3 = 90.
				if (doublePrice && state == 44) {
					g.drawString(price + "\u00d7 2 \u00d7", 96, 132, 20);
					g.drawString(tradeQuantity + " =" + 2 * price * tradeQuantity, 147, 132, 20);
				} else {
					g.drawString(price + "\u00d7", 96, 132, 20);
					g.drawString(tradeQuantity + " =" + price * tradeQuantity, 147, 132, 20);
				}
			}
			// While the trade prompt is visible it replaces the quantity arrows.
			if (tradePrompt != null && tradePrompt.isVisible()) {
				tradePrompt.draw(g);
				break;
			}
			g.drawImage(arrows[0], 146, 124, 20);
			g.drawImage(arrows[1], 146, 150, 20);
			break;
		case 50:
		case 51:
		case 62:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (sceneImage != null) {
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				g.drawImage(sceneImage, 0, 50, 0);
			}
			for (int i = 0; i < 3; i++) {
				if (sceneLayers[i] != null) {
					g.drawImage(sceneLayers[i], layerX[i], layerY[i], 0);
				}
			}
			if (fadeDone) {
				g.setColor(0);
				g.fillRect(0, 80, GameBase.screenWidth, 160);
			}
			if (state == 51) {
				// alpha rises 20 per frame and is capped at 255. Starting from 0 it reaches 240
				// after 12 frames, and the 13th frame caps it and sets fadeDone. When fadeTimer
				// reaches 20, paint itself switches to state 50 and calls startStep(3).
				if (fadeTimer < 20) {
					if (alpha + 20 > 255) {
						alpha = 255;
						fadeDone = true;
					} else {
						alpha += 20;
					}
				} else {
					fadeDone = true;
					GameBase.switching = false;
					state = 50;
					startStep(3);
				}
			}
			g.setColor(0);
			// The top 50 pixels and everything from y 240 down are blacked out around the scene.
			g.fillRect(0, 0, GameBase.screenWidth, 50);
			g.fillRect(0, 240, GameBase.screenWidth, GameBase.screenHeight - 80 - 160);
			break;
		case 55:
			if (menuOptions != null) {
				GameBase.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < menuOptions.length; i++) {
					GameBase.drawPanel(g, 11, 25 + i * 40, 156, 32, true, false, 0);
					// The clip narrows every option's highlight fill to the selected option's
					// panel, so only that one shows the coloured box. The clip is reset before the
					// text, so every label is still drawn.
					g.setClip(11, 25 + mainMenu.getSelected() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 28 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 29 + i * 40, 148, 24);
					g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					g.setColor(7226667);
					g.drawString(menuOptions[i], 30, 29 + i * 40, 20);
				}
			}
			break;
		case 56:
			g.translate(72, 16);
			if (subMenuOptions != null) {
				GameBase.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < subMenuOptions.length; i++) {
					GameBase.drawPanel(g, 11, 5 + i * 40, 156, 32, true, false, 0);
					g.setClip(11, 5 + subMenu.getSelected() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 8 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 9 + i * 40, 148, 24);
					g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					g.setColor(7226667);
					g.drawString(subMenuOptions[i], 30, 9 + i * 40, 20);
				}
			}
			break;
		case 57:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (overlay != null) {
				overlay.draw(g);
			}
			break;
		case 58:
			if (messageMenu != null) {
				messageMenu.draw(g);
			}
			break;
		case 59:
			if (craftMenu != null) {
				craftMenu.draw(g);
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(-1);
			g.drawString("\u73b0\u6709\uff1a" + ownedMaterials, (GameBase.screenWidth - 176) / 2 + 18,
					(GameBase.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			g.drawString("\u53ef\u5408\u6210\uff1a" + craftable, (GameBase.screenWidth - 176) / 2 + 83,
					(GameBase.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			if (craftMenu != null) {
				g.setColor(-1);
				for (int i = 0; i < craftLines.length; i++) {
					g.drawString(craftLines[i], (GameBase.screenWidth - 176) / 2 + 83,
							(GameBase.screenHeight - 208) / 2 - 20 + 34 + 22 * i, 0);
				}
				g.setClip((GameBase.screenWidth - 176) / 2 + 17, (GameBase.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 146,
						40);
				g.setColor(-1);
				g.drawString(GameBase.descriptions[Recipes.resultItems[craftItems[craftMenu.getSelected()]]],
						(GameBase.screenWidth - 176) / 2 + 17 + (marqueeOffset + 100),
						(GameBase.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 0);
				if (marqueeOffset + GameBase.stringWidth(
						GameBase.descriptions[Recipes.resultItems[craftItems[craftMenu.getSelected()]]], GameBase.font)
						+ 10 > 16) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 5;
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			if (craftPrompt != null) {
				craftPrompt.draw(g);
			}
			break;
		case 60:
			meterMenu.draw(g);
			drawMeterPanel(g, GameBase.screenWidth / 2 - 10, GameBase.screenHeight / 2 - 65);
			g.setColor(65280);
			g.fillRect(GameBase.screenWidth / 2 - 10, GameBase.screenHeight / 2 + 23, 64, 8);
			// The cursor travels 56 pixels across the 64-pixel bar. For example, 50 percent puts
			// it 28 pixels in, and 100 percent leaves its last 8 pixels on the bar.
			g.drawImage(cursorImage, GameBase.screenWidth / 2 - 10 + 56 * Meter.percent() / 100,
					GameBase.screenHeight / 2 + 21, 20);
			break;
		case 61:
			drawOptionPage(g);
			break;
		case 63:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			// Before frame 360 the still ending image and scrolling credits are shown. In frames
			// 40..59 of every 60-frame period, up to frame 300, alpha rises by 20 and is capped at
			// 255.
			if (super.frameCounter < 360) {
				g.drawImage(endingImage, 5, 100, 0);
				g.setColor(255, 255, 255);
				for (int i = 0; i < endingLines.length; i++) {
					g.drawString(endingLines[i], 5, 170 + i * 22, 0);
				}
				for (int i = 0; i < creditLines.length; i++) {
					g.drawString(creditLines[i], 125, 50 + i * 22 - creditScroll, 0);
				}
				if (super.frameCounter % 60 >= 40 && super.frameCounter % 60 <= 59 && super.frameCounter < 300) {
					if (alpha + 20 > 255) {
						alpha = 255;
						break;
					}
					alpha += 20;
				}
				break;
			}
			if (super.frameCounter >= 360) {
				// The image slides 7 right and 5 down per frame, reaching 70,50 after 10 frames.
				// The closing line appears once the horizontal offset has arrived.
				if (endingOffsetX < 70) {
					endingOffsetX += 7;
				} else {
					endingOffsetX = 70;
				}
				if (endingOffsetY < 50) {
					endingOffsetY += 5;
				} else {
					endingOffsetY = 50;
				}
				g.drawImage(endingImage, 5 + endingOffsetX, 100 + endingOffsetY, 0);
				g.setColor(255, 255, 255);
				if (endingOffsetX == 70) {
					g.drawString("\u6765\u5e74\u53c8\u89c1\u82b1\u4e89\u8273...",
							(GameBase.screenWidth
									- GameBase.stringWidth("\u6765\u5e74\u53c8\u89c1\u82b1\u4e89\u8273...", GameBase.font))
									/ 2,
							220, 0);
				}
			}
			break;
		case 64:
		case 66:
			drawRecordPage(g);
			break;
		case 67:
			GameBase.drawPanel(g, 0, 0, 176, 208, true, false, 0);
			GameBase.drawPanel(g, 11, 61, 156, 32, true, false, 0);
			GameBase.drawPanel(g, 11, 120, 40, 32, true, false, 0);
			GameBase.drawPanel(g, 126, 120, 40, 32, true, false, 0);
			// soundChoice 0 clips to the left box at x 14 and 1 to the right box at x 129 (14 +
			// 115). Both boxes are filled, but only the chosen one shows through the clip.
			g.setClip(14 + soundChoice * 115, 123, 34, 26);
			g.setColor(16700815);
			g.fillRect(14, 123, 34, 26);
			g.fillRect(129, 123, 34, 26);
			g.setColor(14919488);
			g.fillRect(15, 124, 32, 24);
			g.fillRect(130, 124, 32, 24);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(7226667);
			g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", 50, 65, 20);
			g.drawString("\u662f", 24, 130, 20);
			g.drawString("\u5426", 139, 130, 20);
			break;
		case 68:
			g.setColor(-1);
			GameBase.drawPanel(g, 0, 0, 176, 208, true, false, 0);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			GameBase.drawPanel(g, 10, 5, 155, 91, true, false, 0);
			GameBase.drawPanel(g, 10, 102, 155, 91, true, false, 0);
			g.setColor(0);
			g.fillRect(17, 13, 55, 55);
			g.fillRect(17, 111, 55, 55);
			g.setColor(12498318);
			g.fillRect(18, 14, 53, 53);
			g.fillRect(18, 112, 53, 53);
			GameBase.drawText(g, "\u597d\u611f\u5ea6\uff1a", 80, 48, 0, 16777215, true);
			GameBase.drawText(g, "\u597d\u611f\u5ea6\uff1a", 80, 146, 0, 16777215, true);
			// Seven empty hearts form the background of each bar; the filled part is clipped over
			// them.
			for (int i = 0; i < 7; i++) {
				g.drawImage(heartImages[0], 21 + i * heartImages[0].getWidth(), 73, 20);
				g.drawImage(heartImages[0], 21 + i * heartImages[0].getWidth(), 171, 20);
			}
			for (int i = 0; i < portraits.length; i++) {
				g.setClip(18, 8, 154, 167);
				if (portraits[i] != null) {
					g.drawImage(portraits[i], 19, 15 + i * 98 + portraitScroll * 98, 20);
				}
				// roleNames entries from index 6 name these portraits. Each portrait row is 98
				// pixels tall and moves by whole rows with portraitScroll.
				GameBase.drawText(g, GameBase.roleNames[i + 6], 80, 18 + i * 98 + portraitScroll * 98, 0, 16777215, true);
				// positive affection fills one bar, negative the other
				if (affection[i] > 0) {
					g.setClip(21, 70, affection[i], GameBase.screenHeight);
					g.drawImage(heartImages[1], 21, 73 + i * 98 + portraitScroll * 98, 20);
				} else if (affection[i] < 0) {
					g.setClip(21, 73 + i * 98 + portraitScroll * 98, Math.abs(affection[i]), heartImages[2].getHeight());
					g.drawImage(heartImages[2], 21, 73 + i * 98 + portraitScroll * 98, 20);
				}
				g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			break;
		case 69:
			GameBase.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			g.setColor(0);
			GameBase.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			g.setColor(0);
			g.fillRect(56, 119, 34, 34);
			g.setColor(12498318);
			g.fillRect(57, 120, 32, 32);
			g.setColor(0);
			GameBase.drawIcon(g, grassIcon, 57, 120);
			g.drawString("\u7267\u8349\u5269\u4e0b\uff1a" + grassLeft, 96, 100, 20);
			g.drawString("\u6dfb\u52a0\u7267\u8349 X", 96, 132, 20);
			g.drawString(grassToAdd + "", 156, 132, 20);
			g.drawImage(arrows[0], 156, 124, 20);
			g.drawImage(arrows[1], 156, 150, 20);
			break;
		case 100:
			if (galleryMenu != null && galleryMenu.isVisible()) {
				galleryMenu.draw(g);
			}
			break;
		case 101:
			if (captionMenu != null && captionMenu.isVisible()) {
				captionMenu.draw(g);
				GameBase.drawPanel(g, 0, GameBase.screenHeight - 40, GameBase.screenWidth, 40, true, false, 0);
				g.setClip(7, GameBase.screenHeight - 40, GameBase.screenWidth - 14, 40);
				g.setColor(0);
				g.drawString(GameText.menuCaptions[captionMenu.getSelected()], 7 + marqueeOffset, GameBase.screenHeight - 30,
						0);
				if (marqueeOffset + GameBase.stringWidth(GameText.menuCaptions[captionMenu.getSelected()], GameBase.font)
						+ 10 > GameBase.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 104:
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			g.setClip(3, 3, GameBase.screenWidth - 6, GameBase.screenHeight - 6);
			g.setColor(0);
			if (aboutLines != null) {
				for (int i = 0; i < aboutLines.length; i++) {
					g.drawString(aboutLines[i], 5, 5 + 20 * i + textScroll, 0);
				}
			}
			g.drawImage(arrows[0], GameBase.screenWidth - 10, 5, 0);
			g.drawImage(arrows[1], GameBase.screenWidth - 10, GameBase.screenHeight - 10, 0);
			g.drawString("\u8fd4\u56de", GameBase.screenWidth - 30, GameBase.screenHeight - 20, 0);
			break;
		case 106:
			if (photoMenu != null && photoMenu.isVisible()) {
				photoMenu.draw(g);
				GameBase.drawPanel(g, 0, GameBase.screenHeight - 50, GameBase.screenWidth, 50, true, false, 0);
				g.setClip(7, GameBase.screenHeight - 35, GameBase.screenWidth - 14, 35);
				g.setColor(0);
				g.drawString(GameText.sceneCaptions[photoMenu.getSelected()], 7 + marqueeOffset + 10,
						GameBase.screenHeight - 30, 0);
				if (marqueeOffset + GameBase.stringWidth(GameText.sceneCaptions[photoMenu.getSelected()], GameBase.font)
						+ 10 > GameBase.screenWidth - 35) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 121:
			if (finalMenu != null) {
				finalMenu.draw(g);
			}
			break;
		default:
			break;
		}
		// State drawing can leave a narrowed clip, so it is reset before the full-screen shading.
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		if (shadeScreen) {
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, true, 1375733599);
		}
		if (shadeBackground) {
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, true, -1075890176);
			System.out.println("=========================\u80cc\u666f\u753b\u4e86");
		}
		if (overlayImage != null) {
			g.drawImage(overlayImage, overlayX, overlayY, 20);
		}
		// This pass runs after shading and the overlay, so these states draw on top of them. The
		// splash also fills the whole screen itself.
		switch (state) {
		case -4:
			if (splashAnim != null) {
				g.setColor(1744719);
				g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				splashAnim.setAction(0, false);
				splashAnim.draw(splashFrames, splashX + 35, splashY - 45);
			}
			break;
		case 70:
			if (popupMenu != null) {
				// The popup advances once per repaint because its update is called from paint.
				popupMenu.update();
				popupMenu.draw(g);
			}
			break;
		case 71:
			GameBase.drawPanel(g, 0, 0, GameBase.screenWidth, GameBase.screenHeight, true, false, 0);
			switch (helpPage) {
			case 0:
				// Each help page is rewrapped to 290 pixels and its scroll is reset every frame,
				// so help text never scrolls.
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText0, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			case 1:
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText1, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			case 2:
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText2, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			case 3:
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText3, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			case 4:
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText4, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			case 5:
				textScroll = 0;
				textLines = GameBase.wrapText(GameText.helpText5, 290);
				g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
					}
				}
				break;
			default:
				break;
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawString("\u70b9\u64ad", 5, GameBase.screenHeight - 20, 0);
			g.drawString("\u8fd4\u56de", GameBase.screenWidth - 40, GameBase.screenHeight - 20, 0);
			break;
		case 72:
			// with more than one message the prompt shows the sending progress
			if (GameText.smsCount > 1) {
				GameText.smsPrompt = "\u5171\u9700\u53d1\u90013\u6761\u77ed\u4fe1\u3002\n\u5df2\u6210\u529f\u53d1\u9001"
						+ smsSent + "\u6761\u3002\n\u5c06\u8981\u53d1\u9001\u7b2c" + (smsSent + 1)
						+ "\u6761\uff0c\u70b9\u51fb\u201c\u70b9\u64ad\u201d\u7ee7\u7eed\u3002\n\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\n"
						+ GameText.smsNotice;
			}
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(-1);
			textScroll = 0;
			textLines = GameBase.wrapText(GameText.smsPrompt, 290);
			g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 20);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawString("\u70b9\u64ad", 5, GameBase.screenHeight - 20, 0);
			g.drawString("\u8fd4\u56de", GameBase.screenWidth - 30, GameBase.screenHeight - 20, 0);
			break;
		case 73:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.setColor(-1);
			textScroll = 0;
			textLines = GameBase.wrapText(GameText.confirmText, 290);
			g.setClip(5, 8, GameBase.screenWidth - 6, GameBase.screenHeight - 16);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScroll, 0);
				}
			}
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawString("\u786e\u5b9a", 5, GameBase.screenHeight - 20, 0);
			break;
		default:
			break;
		}
		// closing curtain from all four sides
		if (curtainOn) {
			g.setColor(0);
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight / 2 - curtainStep * GameBase.screenHeight / 20);
			g.fillRect(0, GameBase.screenHeight / 2 + curtainStep * GameBase.screenHeight / 20, GameBase.screenWidth,
					GameBase.screenHeight / 2 - curtainStep * GameBase.screenHeight / 20);
			g.fillRect(0, 0, GameBase.screenWidth / 2 - curtainStep * GameBase.screenWidth / 20, GameBase.screenHeight);
			g.fillRect(GameBase.screenWidth / 2 + curtainStep * GameBase.screenWidth / 20, 0,
					GameBase.screenWidth / 2 - curtainStep * GameBase.screenWidth / 20, GameBase.screenHeight);
		}
	}
}
