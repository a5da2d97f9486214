import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Key input is dispatched on the byte state. Each case is one screen or popup, and the right soft
 * key (7) usually closes it.
 */
public final class GameScreen extends GameBase implements Runnable {
    /**
     * matched holds the result of the last SMS send, and matchCount counts successful sends in the
     * shop flow.
     */
    private boolean matched = false;
    private int matchCount = 0;
    boolean menuActive;
    String[] frameFiles;
    String[] mapFiles;
    int selectedIndex;
    int probeTile;
    boolean blocked;
    byte choiceIndex;
    byte state;
    byte previousState;
    static Dialog scriptLoader;
    static int mapColumns;
    static int mapRows;
    boolean onFarm;
    int cursorRow;
    int mainCursor;
    boolean menuActive2;
    Menu dialogSprite;
    boolean talking;
    static String[] descLines;
    String npcName;
    int elapsedTicks;
    int listScroll;
    String caption;
    boolean saveConfirmed;
    Menu dialogTextBox;
    Menu dialogOptionBox;
    String[][] itemGroups;
    String[] allOptionLines;
    int listOffset;
    int listTotal;
    Image[] bagImages;
    Image[] activeIcons;
    int[][] inventory;
    byte cursorSlot;
    int equippedItemId;
    int seedCount;
    String iconSuffix;
    Image cursorImage;
    Image bigAnimalImage;
    Image labelImage2;
    Image foodImage;
    Image frontImage1;
    Image labelImage1;
    Image animalMarker;
    int chickenFeeds;
    int cowFeeds;
    int animalIndex;
    int chickenRows;
    int cowRows;
    byte selectedColumn;
    Image[] faceImages;
    Image[] gaugeImages;
    int faceScroll;
    Image bagBackground;
    int cursorIndex2;
    byte gridSide;
    int selectedIndex2;
    int bagScroll;
    boolean confirmOpen;
    int feedAmount;
    int dialogStyle;
    int scrollOffset;
    int columnCount;
    int pageIndex;
    int cursorIndex;
    int dealCount;
    /**
     * Grass stored for feeding. Shared across instances because it is static.
     */
    public static int grassLeft = 0;
    int amount;
    Image grassImage;
    int grassIndex;
    public static int coinScore = 0;
    boolean actionPending;
    static Vector sprites2 = new Vector(30);
    Actor player;
    int coins;
    Image bgImage;
    Image effectImage;
    boolean loading;
    Image bagFrame;
    boolean shopOpen;
    boolean doubleEffect;
    boolean doubleMode;
    boolean hasBoat;
    boolean hasBoost;
    Menu shopMenu;
    Menu dialog;
    int[][] bagSourceItems;
    int equipIndex;
    int equipId;
    Menu listWindow;
    Image[] pageImages;
    String[] descLines2;
    boolean descScrollable;
    int scrollOffset2;
    int[][] gridItems;
    Menu introPanel;
    int layoutMode;
    Menu detailMenu;
    Menu menuPanelA;
    Menu dropPanelB;
    Menu buyMenu;
    Menu cleanMenu;
    Menu healMenu;
    Menu menuPanelF;
    Menu dropPanel;
    Menu menuPanelH;
    Menu confirmMenu;
    Menu helpMenu;
    Menu infoMenu;
    Menu cardPanel;
    Menu cardOverlay;
    int pendingCount;
    Menu statusPanel;
    Menu extraMenu;
    Menu equipMenu;
    Menu seedConfirmMenu;
    Menu equipConfirm;
    Image[] tileCache;
    byte baseAgility;
    byte baseIntellect;
    Image dadMap;
    Image bagCursor;
    Image cropShade;
    Menu cutscenePanel;
    Menu craftWarning;
    Menu animalList;
    int[] animalIds;
    int animalFood;
    int animalValue;
    String[] animalInfo;
    Menu animalDetail;
    MenuPanel effectMenu;
    int heldCount;
    int lastSlot;
    int heldIndex;
    int quantity;
    Menu priceMenu;
    Menu detailMenu2;
    Menu actionMenu;
    Menu itemMenu;
    int[] itemIds;
    Menu confirmPanel;
    Menu menu;
    Menu animA;
    Menu alertPopup;
    Menu titleSubMenu;
    String[] mainTaskNames;
    String[] bodyLines;
    Menu choiceMenu;
    boolean dragging;
    int dragDelta;
    int[] counts;
    int scrollIndex2;
    String[] lines;
    byte textMode;
    int lineScroll;
    Menu infoPanel;
    Menu backPanel;
    Menu msgPanelC;
    boolean useAltText;
    Menu helpMenu2;
    Menu coinPrompt;
    Menu dialogMenu;
    Menu msgPanelG;

    // Key codes: 1/116 up, 2/98 down, 3/102 left, 4/104 right, 5/103 fire, 6 left soft key, 7 right soft key
    protected final void keyPressed(int keyCode) {
        // Negative key codes are folded onto positive ones, so -6 and 6 act the same. Nothing
        // follows the switch, so return and break end the method alike.
        int key = Math.abs(keyCode);
        // While input is locked every key is dropped, whatever the state.
        if (GameBase.inputLocked) {
            return;
        }
        switch (state) {
            case -3:
                // When both help and info menus exist, the same key goes to both.
                if (helpMenu != null) {
                    helpMenu.handleKey(key);
                }
                if (infoMenu != null) {
                    infoMenu.handleKey(key);
                    return;
                }
                break;
            case -2:
                if (craftWarning != null) {
                    craftWarning.handleKey(key);
                    return;
                }
                break;
            case 1:
                // Left soft or fire starts with volume 60, and the right soft key with volume 0.
                // Off the farm the main assets load first; on the farm the game starts directly.
                if (key == 6 || key == 5) {
                    System.out.println("zuozuozuozuozuozuozuozuozuo");
                    PlayerData.volume = 60;
                    if (!this.onFarm) {
                        this.loadMainAssets();
                    } else {
                        this.startGame();
                    }
                    return;
                }
                if (key == 7) {
                    System.out.println("youyouyouyouyouyouyouyouyou");
                    PlayerData.volume = 0;
                    if (!this.onFarm) {
                        this.loadMainAssets();
                    } else {
                        this.startGame();
                    }
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                switch(key) {
                case 6:
                case 5:
                case 103:
                	// 0 starts a new game, 1 continues, 2 shows help, 3 shows the about text and 5
                	// quits. Help sets textMode 1, which uses the full-screen scroll limits; about
                	// keeps whatever textMode was set before.
                	switch (mainCursor){
                	case 0:
                        menuActive2=true;
                        GameBase.stopSound();
                        initGame(false);
                		break;
                	case 1:
						initGame(true);
                		break;
                	case 2:
                        lineScroll=0;
                        lines = GameBase.wrapText(Labels.helpText, 155);
                        state=6;
                        textMode=1;
                		break;
                	case 3:
                        lineScroll=0;
                        lines=GameBase.wrapText(Labels.aboutText, 155);
                        state=7;
                		break;
                	case 5:
                        GameBase.stopSound();
                        GameMidlet.quit();
                		break;
                	}
                    break;
                case 3:
                case 102:
                	// The title cursor runs 0..5 and wraps, but entry 4 is always skipped. Left
                	// from 5 lands on 3, and right from 3 lands on 5.
                	mainCursor=--mainCursor<0?5:mainCursor;
                	if(mainCursor==4)
                		mainCursor=3;
                    break;
                case 4:
                case 104:
                	mainCursor=++mainCursor>5?0:mainCursor;
                	if(mainCursor==4)
                		mainCursor=5;
                    break;
                }
                return;
            case 4:
                if (this.titleSubMenu != null && this.titleSubMenu.isOpen()) {
                    this.titleSubMenu.handleKey(key);
                    if (key == 7) {
                        this.titleSubMenu = null;
                        this.state = 3;
                    }
                }
                break;
            case 6:
            case 7:
                switch (key) {
                    case 1:
                    case 116:
                        if (this.textMode == 2) {
                            // Text scrolls in 22-pixel lines. In textMode 2 the view is 208 pixels
                            // high. Scrolling up from the top re-centres it at (screenHeight -
                            // 208) / 2, which is 56 on a 320-pixel screen, instead of clamping at
                            // 0.
                            if (this.lineScroll < 0) {
                                this.lineScroll += 22;
                            } else {
                                this.lineScroll = (GameBase.screenHeight - 208) / 2;
                            }
                        } else if (this.lineScroll < 0) {
                            this.lineScroll += 22;
                        } else {
                            this.lineScroll = 0;
                        }
                        break;
                    case 2:
                    case 98:
                        if (this.textMode == 2) {
                            // Down stops once lineScroll reaches the page length minus the view
                            // height. The check is made before stepping, so it can pass that limit
                            // by less than one line. For example, 20 lines in a 320-pixel view
                            // stop at -132 (the limit is -120).
                            if (this.lineScroll > -(this.lines.length * 22 - 208)) {
                                this.lineScroll -= 22;
                            }
                        } else if (this.lineScroll > -(this.lines.length * 22 - GameBase.screenHeight)) {
                            this.lineScroll -= 22;
                        }
                        break;
                    case 7:
                        this.lines = null;
                        if (this.backPanel != null) {
                            this.backPanel.open();
                            this.state = 101;
                        } else if (this.menu == null) {
                            this.state = 3;
                        } else {
                            this.state = 26;
                            this.menu.open();
                        }
                        break;
                }
                return;
            case 11:
                // While an action is pending the map ignores every key, including the soft keys.
                if (this.actionPending) return;
            	switch(key){
            	case 1:
            	case 116:
            		// Only one direction flag is held at a time. Each press clears all four and
            		// sets the new one.
            		GameBase.keyRight=false;
            		GameBase.keyLeft=false;
            		GameBase.keyDown=false;
            		GameBase.keyUp=false;
            		GameBase.keyUp=true;
            		break;
            	case 2:
            	case 98:
            		GameBase.keyRight=false;
            		GameBase.keyLeft=false;
            		GameBase.keyDown=false;
            		GameBase.keyUp=false;
            		GameBase.keyDown=true;
            		break;
            	case 3:
            	case 102:
            		GameBase.keyRight=false;
            		GameBase.keyLeft=false;
            		GameBase.keyDown=false;
            		GameBase.keyUp=false;
            		GameBase.keyLeft=true;
            		break;
            	case 4:
            	case 104:
            		GameBase.keyRight=false;
            		GameBase.keyLeft=false;
            		GameBase.keyDown=false;
            		GameBase.keyUp=false;
            		GameBase.keyRight=true;
            		break;
            	case 5:
            	case 103:
            		if(GameBase.gameMode==5){
						if(!blocked && getEntity(selectedIndex)!=null && dialog==null){
							if(getEntity(selectedIndex).canTurn){
								getEntity(selectedIndex).faceDirection(player.direction);
							}
							if(getEntity(selectedIndex).scriptPath!=null){
								this.loadTextLines(scriptLoader, getEntity(selectedIndex).scriptPath);
							}
							this.setStatusCode(3);
						}
						// Independently of the entity above, a map tile in front of the player
						// triggers its script. The file must lie inside the mapColumns * mapRows
						// grid and be found by findHitBox at the player's own tile. Files under
						// "npcs" are excluded.
						this.probeTile = this.tileInDirection(this.player, this.player.direction);
						int n1;
						// Interact with a scripted map tile in front of the player
						if (this.probeTile >= 0 && this.probeTile < mapColumns*mapRows
								&& (n1 = this.findHitBox(this.player.tileX, this.player.tileY)) > -1
								&& !this.mapFiles[n1].startsWith("npcs")) {
							// state is parked at -1 while the script loads and then restored.
							// previousState is left at -1 afterwards, so any earlier value saved
							// there is lost.
							this.previousState = this.state;
							this.state = -1;
							this.loadTextLines(scriptLoader, "/" + this.mapFiles[n1]);
							this.state = this.previousState;
							this.previousState = -1;
							this.setStatusCode(3);
						}
            		}
					// Fire is latched after clearing the direction flags, so fire and a direction
					// are never both set. This latch happens in every gameMode, not only mode 5.
					GameBase.keyFire=false;
					GameBase.keyRight=false;
					GameBase.keyLeft=false;
					GameBase.keyDown=false;
					GameBase.keyUp=false;
					GameBase.keyFire=true;
            		break;
            	case 6:
            		if(GameBase.gameMode==5){
            			state=25;
            		}
            		break;
            	case 7:
            		if(shopOpen){
            			shopMenu = new Menu("    商店", Labels.shopItems, 0, 0, 6, 1, 100);
	            		shopMenu.measure();
	            		shopMenu.center();
	            		shopMenu.open();
	            		state=70;
            		}
            		break;
            	case 106:
            		break;
            	// Key 117 overwrites the two base stats with fixed values. Key 106 is accepted and
            	// ignored.
            	case 117:
            		baseIntellect=21;
            		baseAgility=59;
            		break;
            	}
                return;
            case 21:
                if (!GameBase.isConfirmKey(key) && key != 2 && key != 98) {
                    break;
                }
                // Dialog text advances two lines per press. Once past the end, the talk ends and
                // the game returns to the effect screen (57) if one is active, otherwise to the
                // map with previousState 21. While loading, only the status is updated.
                this.listScroll += 2;
                if (GameScreen.descLines != null && this.listScroll >= GameScreen.descLines.length) {
                    int entityIndex;
                    if ((entityIndex = this.findEntityIndex(this.npcName)) != -1) {
                        sprites2.elementAt(entityIndex);
                    }
                    this.selectedIndex = -1;
                    this.talking = false;
                    if (this.effectMenu == null) {
                        if (this.loading) {
                            this.setStatusCode(3);
                        } else {
                            this.state = 11;
                            this.previousState = 21;
                            this.setStatusCode(3);
                        }
                    } else {
                        this.state = 57;
                        this.setStatusCode(3);
                    }
                }
                break;
            case 22:
            case 62:
                this.dialogSprite = null;
                this.elapsedTicks = 0;
                System.gc();
                if (this.effectMenu == null) {
                    this.state = this.previousState;
                } else {
                    this.state = 57;
                }
                this.setStatusCode(3);
                break;
            case 24:
                if (key == 7) {
                    this.bgImage = null;
                    if (this.effectImage != null) {
                        this.effectImage = null;
                    }
                    GameBase.inputLocked = false;
                    for (int i = 0; i < this.frameFiles.length; ++i) {
                        this.loadFrameAt(this.frameFiles[i], i);
                    }
                    this.state = 11;
                    this.setStatusCode(3);
                }
                break;
            case 25:
                switch (key) {
                    case 2:
                    case 4:
                    case 104:
                    case 98:
                    	// The pause menu cursor runs 1..6 and wraps. Down and right move forward;
                    	// up and left move back.
                    	if (this.cursorRow < 6) {
                            ++this.cursorRow;
                        } else {
                            this.cursorRow = 1;
                        }
                    	break;
                    case 3: 
                    case 102:
                    case 116: 
                    case 1: 
                        if (this.cursorRow > 1) {
                            --this.cursorRow;
                        } else {
                            this.cursorRow = 6;
                        }
                    	break;
                    case 5: 
                    case 6: 
                    case 103:
                    	switch (this.cursorRow) {
                        case 1: 
                        	this.initMode(0);
                            break;
                        case 2: 
                        	// Rows 2 and 3 load the same frame and label images with different
                        	// animal images, then open their viewer (64 or 66).
                        	this.frontImage1 = GameBase.loadImage("/ji_zi1.png");
                            this.labelImage1 = GameBase.loadImage("/ji_zi2.png");
                            this.bigAnimalImage = GameBase.loadImage("/ji1.png");
                            this.labelImage2 = GameBase.loadImage("/ji2.png");
                            GameBase.loadImage("/ji3.png");
                            this.foodImage = GameBase.loadImage("/yangbanji.png");
                            GameBase.loadImage("/yinying.png");
                            this.animalMarker = GameBase.loadImage("/shuijing.png");
                            this.state = 64;
                            break;
                        case 3: 
                        	this.frontImage1 = GameBase.loadImage("/ji_zi1.png");
                            this.labelImage1 = GameBase.loadImage("/ji_zi2.png");
                            this.bigAnimalImage = GameBase.loadImage("/niu1.png");
                            this.labelImage2 = GameBase.loadImage("/niu2.png");
                            GameBase.loadImage("/niu3.png");
                            this.foodImage = GameBase.loadImage("/yangbanniu.png");
                            GameBase.loadImage("/yinying.png");
                            this.animalMarker = GameBase.loadImage("/shuijing.png");
                            this.state = 66;
                            break;
                        case 4: 
                        	this.openIconGallery();
                            break;
                        case 5:
                        	this.prepareTexts();
                        	break;
                        case 6: 
                        	if (useAltText) {
                                this.menu = new Menu(null, Labels.settingsItemsAlt, 0, 0, Labels.settingsItemsAlt.length, 1, 160);
                            } else {
                                this.menu = new Menu(null, Labels.settingsItems, 0, 0, Labels.settingsItems.length, 1, 100);
                            }
                            this.menu.measure();
                            this.menu.center();
                            this.menu.open();
                            this.state = 26;
                            break;
                    }
                    break;
                    case 7: 
                        // Leaving the pause menu drops its images. tileCache must have at least
                        // two entries here.
                        this.state = 11;
                        GameBase.gameMode = 5;
                        this.pageImages = null;
                        this.tileCache[1] = null;
                        this.tileCache[0] = null;
                        this.dadMap = null;
                        this.cropShade = null;
                        this.animalMarker = null;
                        this.foodImage = null;
                        this.labelImage2 = null;
                        this.bigAnimalImage = null;
                        this.labelImage1 = null;
                        this.frontImage1 = null;
                        this.gaugeImages = null;
                        this.faceImages = null;
                        break;
                }
                break;
            case 26:
                if (this.menu != null && this.menu.isOpen()) {
                    this.menu.handleKey(key);
                    if (key == 7) {
                        this.menu = null;
                        this.state = 25;
                    }
                }
                break;
            case 27:
            	if (confirmMenu != null && confirmMenu.isOpen()) {
                    confirmMenu.handleKey(key);
                    if (key == 7) {
                        confirmMenu = null;
                        this.state = 27;
                        detailMenu.open();
                    }
                    return;
                }
                // Two grids share these keys. gridSide 0 is the bag page of 12 cells in three rows
                // of four (cursorIndex2 0..11). gridSide 1 is the 8-slot inventory in two rows of
                // four (selectedIndex2 0..7). Vertical moves run in one loop through five rows:
                // bag row 0, 1, 2, inventory row 0, inventory row 1, then back to bag row 0.
                switch (key) {
                	case 1:
                	case 116:
                        // Up from the bag's top row jumps to the same column of the inventory's
                        // bottom row. For example, bag cell 2 goes to slot 6. The += 8 on
                        // cursorIndex2 has no effect while gridSide is 1, because every path back
                        // into the bag assigns cursorIndex2 again.
                        if (this.gridSide == 0) {
                            if (this.cursorIndex2 <= 3) {
                                this.gridSide = 1;
                                this.selectedIndex2 = 4+this.cursorIndex2;
                                this.cursorIndex2+=8;
                            } else {
                                this.cursorIndex2-=4;
                            }
                        } else {
                            // Up from the inventory's top row lands in the same column of the
                            // bag's bottom row, so slot 1 goes to bag cell 9.
                            if (this.selectedIndex2 < 4) {
                                this.gridSide = 0;
                                this.cursorIndex2 = 8+this.selectedIndex2;
                            } else {
                                this.selectedIndex2-=4;
                            }
                        }
                		break;
                		
                	case 2:
                	case 98:
                        if (this.gridSide == 0) {
                            // Down from the bag's bottom row enters the inventory's top row, so
                            // cell 10 goes to slot 2. Down from the inventory's bottom row returns
                            // to the bag's top row.
                            if (this.cursorIndex2 >= 8) {
                                this.gridSide = 1;
                                this.selectedIndex2=this.cursorIndex2-8;
                                this.cursorIndex2-=8;
                            } else {
                                this.cursorIndex2+=4;
                            }
                        } else {
                            if (this.selectedIndex2 < 4) {
                                this.selectedIndex2+=4;
                            } else {
                                this.gridSide = 0;
                                this.cursorIndex2=this.selectedIndex2-4;
                            }
                        }
                		break;
                		
                	case 3: 
                	case 102:
                        if (this.gridSide == 0) {
                            // Left from bag cell 0 moves back one page and puts the cursor on that
                            // page's last cell. From page 0 it wraps to page gridItems.length /
                            // 12, so 25 items give page 2. With no items the page stays at 0.
                            if (this.cursorIndex2 <= 0) {
                                if (this.bagScroll == 0) {
                                    if (this.gridItems != null) {
                                        this.bagScroll=this.gridItems.length/12;
                                    }
                                } else {
                                    --this.bagScroll;
                                }
                                this.cursorIndex2 = 11;
                            } else {
                                --this.cursorIndex2;
                            }
                        } else {
                            if (this.selectedIndex2 > 0) {
                                --this.selectedIndex2;
                            } else {
                                this.selectedIndex2 = 7;
                            }
                        }
                    	break;
                    	
                    case 4: 
                    case 104:
                        if (this.gridSide == 0) {
                            // Right from cell 11 moves forward one page only while the next page
                            // starts inside gridItems. With 25 items, pages 0, 1 and 2 are
                            // visited, then the page wraps to 0.
                            if (this.cursorIndex2 >= 11) {
                                if (this.gridItems != null) {
                                    if ((this.bagScroll+1)*12 < this.gridItems.length) {
                                        ++this.bagScroll;
                                    } else {
                                        this.bagScroll = 0;
                                    }
                                }
                                this.cursorIndex2 = 0;
                            } else {
                                ++this.cursorIndex2;
                            }
                        } else {
                            if (this.selectedIndex2 < 7) {
                                ++this.selectedIndex2;
                            } else {
                                this.selectedIndex2 = 0;
                            }
                        }
                		break;
                		
                    case 5: 
                    case 6: 
                    case 103:
                        if (this.gridSide == 0) {
                        	// The absolute bag index is cursorIndex2 + bagScroll * 12, so cell 3
                        	// on page 1 is entry 15. An empty or already emptied cell (null icon)
                        	// ignores the key.
                        	if(this.bagImages==null||this.cursorIndex2+this.bagScroll*12>=this.bagImages.length||this.bagImages[this.cursorIndex2+this.bagScroll*12]==null){
                        		return;
                        	}
                            // Find the inventory slot that already holds this item id. If several
                            // slots match, the last one wins.
                            boolean found = false;
                            int slot = -1;
                            for (int j = 0; j < this.inventory.length; ++j) {
                                if (this.inventory[j][0] == this.gridItems[this.cursorIndex2+this.bagScroll*12][0]) {
                                    found = true;
                                    slot = j;
                                }
                            }
                            // If no slot holds the item, take the first slot whose id is -1. slot
                            // stays -1 when every slot is occupied.
                            if (!found) {
                                for (int k = 0; k < this.inventory.length; ++k) {
                                    if (this.inventory[k][0] == -1) {
                                        slot = k;
                                        break;
                                    }
                                    slot = -1;
                                }
                            }
                            if (found) {
                                // Each inventory slot holds at most 9 of one item. If the whole
                                // bag stack fits on top of the held count, it all moves and the
                                // bag cell is cleared.
                                if (this.inventory[slot][1]+this.gridItems[this.cursorIndex2+this.bagScroll*12][1] <= 9) {
                                    this.addItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], this.gridItems[this.cursorIndex2+this.bagScroll*12][1], true);
                                    this.consumeItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], this.gridItems[this.cursorIndex2+this.bagScroll*12][1], false);
                                    this.bagImages[this.cursorIndex2+this.bagScroll*12] = null;
                                } else {
                                    // Otherwise only enough to reach 9 moves, and the rest stays
                                    // in the bag. For example, 6 held and 5 in the bag moves 3 and
                                    // leaves 2. The cell keeps its icon while anything remains.
                                    this.gridItems[this.cursorIndex2+this.bagScroll*12][1]-=9-this.inventory[slot][1];
                                    this.consumeItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], 9-this.inventory[slot][1], false);
                                    this.addItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], 9-this.inventory[slot][1], false);
                                    if (this.gridItems[this.cursorIndex2+this.bagScroll*12][1] <= 0) {
                                        this.bagImages[this.cursorIndex2+this.bagScroll*12] = null;
                                    }
                                }
                            } else {
                                // A new slot also takes at most 9. From a bag stack of 14, 9 move
                                // and 5 stay in the bag.
                                if (slot != -1) {
                                    if (this.gridItems[this.cursorIndex2+this.bagScroll*12][1] > 9) {
                                        this.addItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], 9, false);
                                        this.consumeItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], 9, false);
                                        this.gridItems[this.cursorIndex2+this.bagScroll*12][1] -= 9;
                                    } else {
                                        this.addItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], this.gridItems[this.cursorIndex2+this.bagScroll*12][1], false);
                                        this.consumeItem(this.gridItems[this.cursorIndex2+this.bagScroll*12][0], this.gridItems[this.cursorIndex2+this.bagScroll*12][1], false);
                                        this.bagImages[this.cursorIndex2+this.bagScroll*12] = null;
                                        coinScore=0;
                                    }
                                } else {
                                    // With no matching slot and no empty slot, nothing moves and
                                    // the key is consumed here.
                                    showMessage("背包又满了啊。那个老河马给我这么小的背包，气死我了。", 4000, "", "", "", "");
                                    return;
                                }
                            }
                        } else {
                        	// From the inventory side the whole stack goes back to the bag. The
                        	// bag list is then rebuilt from bagSourceItems with layoutMode reset
                        	// to 0, so the cursor's page may now show different items.
                        	if(this.activeIcons[this.selectedIndex2]==null)
                        		return;
                            this.addItemToPack(this.inventory[this.selectedIndex2][0], this.inventory[this.selectedIndex2][1], false);
                            this.removeItem(this.inventory[this.selectedIndex2][0], this.inventory[this.selectedIndex2][1], false);
                            this.layoutMode=0;
                            this.gridItems=this.filterByLayout(this.bagSourceItems);
                            if(this.gridItems!=null){
                            	String[] string3 = new String[this.gridItems.length];
                                for (int n6 = 0; n6 < string3.length; ++n6) {
                                    string3[n6] = GameBase.itemNames[this.gridItems[n6][0]]+"      X"+this.gridItems[n6][1];
                                }
                                this.loadBagIcons(this.gridItems);
                            	// The menu is placed relative to a centred 176x208 area. On a
                            	// 240x320 screen, x is 32 + 10 = 42 and y is -20 + 56 + 48 = 84.
                            	this.detailMenu = new Menu(null, string3, (GameBase.screenWidth - 176) / 2 + 10, -20 + (GameBase.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.detailMenu.iconMode = true;
                            	this.detailMenu.titleVisible= false;
                            	this.detailMenu.open();
                            }else{
                            	this.loadBagIcons(this.gridItems);
                                // An empty bag still gets a one-line menu, so detailMenu is never
                                // left null after this key.
                                String[] string4 = new String[1];
                                for (int n6 = 0; n6 < string4.length; ++n6) {
                                    string4[n6] = "没有物品";
                                }
                            	
                            	this.detailMenu = new Menu(null, string4, (GameBase.screenWidth - 176) / 2 + 10, -20 + (GameBase.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.detailMenu.iconMode = true;
                            	this.detailMenu.titleVisible= false;
                            	this.detailMenu.open();
                            	return;
                            }
                        }
                    	break;
                    	
                    case 7: 
                        this.state = 11;
                        GameBase.gameMode = 5;
                        this.bagCursor=null;
                        this.bagFrame=null;
                        this.bagBackground=null;
                        this.bagScroll=0;
                        this.cursorIndex2=0;
                        this.detailMenu=null;
                    	break;
                }
                break;
            case 28:
                if (equipMenu != null && equipMenu.isOpen()) {
                    switch (key) {
                    case 1:
                    case 2:
                    case 98:
                    case 116:
                        equipMenu.handleKey(key);
                        return;
                    case 6: 
                    case 5: 
                    case 103:
                        equipMenu.handleKey(key);
                        return;
                    case 3: 
                    case 102:
                        this.equipIndex--;
                        if (this.equipIndex < 0) {
                            this.equipIndex = this.counts.length - 1;
                        }
                        // Left and right cycle the shown item through counts, wrapping at both
                        // ends, and rebuild the menu for it.
                        this.equipId = this.counts[this.equipIndex];
                        GameBase.loadImage("/grt"+this.equipId+".png");
                        this.buildEquipMenu();
                        return;
                    case 4: 
                    case 104:
                        ++this.equipIndex;
                        if (this.equipIndex > this.counts.length - 1) {
                            this.equipIndex = 0;
                        }
                        this.equipId = this.counts[this.equipIndex];
                        GameBase.loadImage("/grt"+this.equipId+".png");
                        this.buildEquipMenu();
                        return;
                    case 7: 
                        this.equipMenu = null;
                        this.initMode(0);
                        return;		
                    }
                    return;
                }
                if (seedConfirmMenu != null && seedConfirmMenu.isOpen()) {
                    seedConfirmMenu.handleKey(key);
                    if (key == 7) {
                        seedConfirmMenu = null;
                        // Closing either confirmation reopens equipMenu, so equipMenu must still
                        // exist here.
                        this.equipMenu.open();
                    }
                    return;
                }
                if (equipConfirm != null && equipConfirm.isOpen()) {
                    equipConfirm.handleKey(key);
                    if (key == 7) {
                        equipConfirm = null;
                        seedConfirmMenu = null;
                        this.equipMenu.open();
                    }
                }
                break;
            case 29:
                if (key == 1||key == 116) {
                    // listTotal is the number of option lines in all groups before the selected
                    // one, and listOffset is the first visible line. Moving up subtracts the
                    // previous group's length. It then clamps the offset so the new group's first
                    // line is not above the view.
                    if (this.dialogOptionBox.getSelection() - 1 >= 0) {
                        this.listTotal -= this.itemGroups[this.dialogOptionBox.getSelection() - 1].length;
                        this.dialogOptionBox.selection--;
                    }
                    if (this.listOffset > this.listTotal) {
                        this.listOffset = this.listTotal;
                    }
                }
                // Moving down adds the current group's length before advancing. The view is then
                // scrolled so the new group's last line sits on the bottom row. For example, with
                // group lengths 3, 4, 2 and visibleRows 4, going down from group 0 gives listTotal
                // 3, group end 7 and listOffset 3.
                if ((key == 2||key == 98) && this.dialogOptionBox.getSelection() + 1 < this.dialogOptionBox.items.length) {
                    this.listTotal += this.itemGroups[this.dialogOptionBox.getSelection()].length;
                    this.dialogOptionBox.selection++;
                    if (this.listOffset + this.dialogOptionBox.visibleRows <= this.listTotal + this.itemGroups[this.dialogOptionBox.getSelection()].length) {
                        this.listOffset = this.listTotal + this.itemGroups[this.dialogOptionBox.getSelection()].length - this.dialogOptionBox.visibleRows;
                    }
                }
                if (GameBase.isConfirmKey(key)) {
                    this.dialogOptionBox.handleKey(key);
                }
                // The dialog can only be left after saveConfirmed is set. On leaving, progress for
                // this caption is stored as the last option index, and the dialog buffers are
                // dropped before returning to the map (11) or the effect screen (57).
                if (key == 7 && this.saveConfirmed) {
                    GameBase.dialogProgress[this.indexOfName(this.caption)] = this.dialogOptionBox.items.length - 1;
                    this.dialogTextBox = null;
                    this.dialogOptionBox = null;
                    this.itemGroups = null;
                    this.allOptionLines = null;
                    System.gc();
                    if (this.effectMenu == null) {
                        this.state = 11;
                    } else {
                        this.state = 57;
                    }
                    this.setStatusCode(3);
                }
                break;
            case 33:
            	if(introPanel != null && introPanel.isOpen()){
            		introPanel.handleKey(key);
            		if(this.gridItems!=null){
            			// After each key the selected item's description is rewrapped at width 85.
            			// More than 10 lines makes it scrollable.
            			this.descLines2 = GameBase.wrapText(GameBase.itemDescriptions[this.gridItems[this.introPanel.getSelection()][0]], 85);
            			if (this.descLines2.length > 10) {
            				this.descScrollable = true;
                        }
            			else {
            				this.descScrollable = false;
                        }
            		}
            		if (key == 7) {
            			this.introPanel = null;
            			this.state = 25;
            			this.listWindow.open();
            		}
            	}
            	break;
            case 34:
            	// The 8 slots form two rows of four. Up and down switch rows (slot plus or minus
            	// 4), and left/right wrap between 0 and 7.
            	if ((key == 116||key == 1||key == 98||key == 2)) {
            		if(this.cursorSlot<4){
            			this.cursorSlot+=4;
            		}else{
            			this.cursorSlot-=4;
            		}
            	}
            	if (key == 102||key == 3) {
            		if(this.cursorSlot==0){
            			this.cursorSlot=7;
            		}else{
            			this.cursorSlot--;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.cursorSlot==7){
            			this.cursorSlot=0;
            		}else{
            			this.cursorSlot++;
            		}
            	}
                if (key == 6||key== 5||key == 103) {
                	
                	// With an empty hand (equippedItemId -1), the slot's whole stack is lifted
                	// into the hand and its inventory entry removed. Picking an empty slot
                	// therefore leaves the hand empty. Negative ids get a blank label instead of
                	// an itemLabels lookup.
                	if (this.equippedItemId == -1) {
                		this.seedCount=this.inventory[this.cursorSlot][1];
                		this.equippedItemId = this.inventory[this.cursorSlot][0];
                        if(this.equippedItemId>=0)
                        	this.iconSuffix = GameBase.itemLabels[equippedItemId];
                        else
                        	this.iconSuffix =" ";
                        this.cursorImage=this.activeIcons[this.cursorSlot];
                        this.removeItem(this.inventory[this.cursorSlot][0], this.inventory[this.cursorSlot][1], false);
                	} else {
                        // With an item in hand, hand and slot swap id, count and icon. For
                        // example, holding 5 x3 over a slot with 7 x2 leaves 5 x3 in the slot and
                        // 7 x2 in the hand.
                        int n6 = this.inventory[this.cursorSlot][0];
                        Image image = this.activeIcons[this.cursorSlot];
                        int n7 = this.inventory[this.cursorSlot][1];
                    	
                        this.inventory[this.cursorSlot][0] = this.equippedItemId;
                        this.activeIcons[this.cursorSlot] = this.cursorImage;
                        this.inventory[this.cursorSlot][1] = this.seedCount;
                        
                    	if(this.inventory[this.cursorSlot][0]==-1){
                    		this.addItem(this.equippedItemId, this.seedCount, false);
                    	}
                        this.equippedItemId = n6;
                        if(this.equippedItemId>=0)
                        	this.iconSuffix = GameBase.itemLabels[this.equippedItemId];
                        else
                        	this.iconSuffix =" ";
                        this.cursorImage = image;
                        this.seedCount = n7;
                	}
                }
                if (key == 7) {
                	System.gc();
                    this.state = 25;
                }
                break;
            case 35:
                // The first open panel in this fixed order takes the key. Closing any of them
                // returns to the bag (27) and reopens detailMenu.
                if (this.healMenu != null && this.healMenu.isOpen()) {
                    this.healMenu.handleKey(key);
                    if (key == 7) {
                        this.healMenu = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.menuPanelF != null && this.menuPanelF.isOpen()) {
                    this.menuPanelF.handleKey(key);
                    if (key == 7) {
                        this.menuPanelF = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.statusPanel != null && this.statusPanel.isOpen()) {
                    this.statusPanel.handleKey(key);
                    if (key == 7) {
                        this.statusPanel = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.dropPanelB != null && this.dropPanelB.isOpen()) {
                    this.dropPanelB.handleKey(key);
                    if (key == 7) {
                        this.dropPanelB = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.dropPanel != null && this.dropPanel.isOpen()) {
                    this.dropPanel.handleKey(key);
                    if (key == 7) {
                        this.dropPanel = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.buyMenu != null && this.buyMenu.isOpen()) {
                    this.buyMenu.handleKey(key);
                    if (key == 7) {
                        this.buyMenu = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.cleanMenu != null && this.cleanMenu.isOpen()) {
                    this.cleanMenu.handleKey(key);
                    if (key == 7) {
                        this.cleanMenu = null;
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.menuPanelA != null && this.menuPanelA.isOpen()) {
                    this.menuPanelA.handleKey(key);
                    if (key == 7) {
                        this.menuPanelA = null;
                        if (this.extraMenu != null) {
                            this.extraMenu = null;
                        }
                        this.state = 27;
                        this.detailMenu.open();
                    }
                    return;
                }
                if (this.menuPanelH != null && this.menuPanelH.isOpen()) {
                    this.menuPanelH.handleKey(key);
                }
                break;
            case 36:
                break;
            case 37:
                // An open overlay takes the key before the card panel. Closing the card panel
                // reopens confirmMenu, which must exist.
                if (this.cardOverlay != null && this.cardOverlay.isOpen()) {
                    this.cardOverlay.handleKey(key);
                    return;
                }
                if (this.cardPanel != null && this.cardPanel.isOpen()) {
                    this.cardPanel.handleKey(key);
                    if (key == 7) {
                        this.cardPanel = null;
                        this.state = 27;
                        this.confirmMenu.open();
                    }
                }
                break;
            case 39:
                // heldIndex is looked up for the item under the cursor before any move. Fire and
                // the confirm screen (43) rely on it.
                if (key == 1||key == 2||key == 116||key == 98||key == 5||key == 103 || key == 6) {
                    if (this.cursorIndex < this.itemIds.length) {
                        this.heldIndex = this.indexOfKey(this.inventory, this.itemIds[this.cursorIndex]);
                    }
                }
                // The buy grid shows 6 cells per page in two columns, so there are three rows.
                // cursorIndex runs over columnCount * 6 cells, scrollOffset (0..5) is the cell
                // within the visible page, and pageIndex is the page. detailMenu2 is stepped with
                // key 2 (down) or 1 (up) to keep its selection beside the cursor, but only while
                // the cursor is on a real item.
                switch (key) {
	                case 104:
	                case 4:
	                    if (this.cursorIndex < this.columnCount*6 - 1) {
	                        ++this.cursorIndex;
	                    } else {
	                        this.cursorIndex = 0;
	                    }
	                    if (this.cursorIndex < this.itemIds.length) {
	                        this.detailMenu2.handleKey(2);
	                    }
	                    if (this.scrollOffset < 5) {
	                        ++this.scrollOffset;
	                    } else {
	                        if (this.pageIndex < this.columnCount - 1) {
	                            ++this.pageIndex;
	                        } else {
	                            this.pageIndex = 0;
	                        }
	                        this.scrollOffset = 0;
	                    }
	                    break;
	                case 5:
	                case 103:
	                    if (this.cursorIndex < this.itemIds.length) {
	                        // Items whose id equals chickenRows or cowRows are limited by
	                        // chickenFeeds and cowFeeds to 4. All other items may be bought only
	                        // while fewer than 9 are held.
	                        if (this.itemIds[this.cursorIndex] == this.chickenRows || this.itemIds[this.cursorIndex] == this.cowRows) {
	                            if (this.itemIds[this.cursorIndex] == this.chickenRows) {
	                                if (this.chickenFeeds < 4) {
	                                	this.state=43;
	                                } else {
	                                	showMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            } else if (this.itemIds[this.cursorIndex] == this.cowRows) {
	                                if (this.cowFeeds < 4) {
	                                	this.state=43;
	                                } else {
	                                	showMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            }
	                        } else {
	                            this.heldIndex = this.indexOfKey(this.inventory, this.itemIds[this.cursorIndex]);
	                            if (this.heldIndex == -1 || this.inventory[this.heldIndex][1] < 9) {
	                            	this.state=43;
	                            } else {
	                            	showMessage("背包中此物品已到达上限，破背包！！", 4000, "", "", "", "");
	                            }
	                        }
	                    }
	                    break;
	                case 102:
	                case 3:
	                    if (this.cursorIndex < this.itemIds.length) {
	                        this.detailMenu2.handleKey(1);
	                    }
	                    if (this.cursorIndex > 0) {
	                        --this.cursorIndex;
	                    } else {
	                        this.cursorIndex = this.columnCount*6 - 1;
	                    }
	                    if (this.scrollOffset > 0) {
	                        --this.scrollOffset;
	                    } else {
	                        if (this.pageIndex == 0) {
	                            this.pageIndex = this.columnCount - 1;
	                        } else {
	                            --this.pageIndex;
	                        }
	                        this.scrollOffset = 5;
	                    }
	                    break;
	                case 2:
	                case 98:
	                	 // Down moves one row (2 cells) and wraps the last row onto the first.
	                	 // With columnCount 2 (12 cells), cell 10 goes to 0 and cell 11 goes to 1.
	                	 if (this.cursorIndex == this.columnCount*6 - 2) {
	                     this.cursorIndex = 0;
	                 } else if (this.cursorIndex == this.columnCount*6 - 1) {
	                     this.cursorIndex = 1;
	                 } else {
	                     this.cursorIndex+=2;
	                 }
	                	 // A scrollOffset above 3 means the cursor was on the page's last row. The
	                	 // view turns to the next page and the offset drops by 4, so offset 5
	                	 // becomes 1.
	                	 if (this.scrollOffset > 3) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.cursorIndex < this.itemIds.length) {
	                             this.detailMenu2.handleKey(1);
	                         }
	                     }
	                     if (this.pageIndex < this.columnCount - 1) {
	                         ++this.pageIndex;
	                     } else {
	                         this.pageIndex = 0;
	                     }
	                     this.scrollOffset-=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.cursorIndex < this.itemIds.length) {
	                             this.detailMenu2.handleKey(2);
	                         }
	                     }
	                     this.scrollOffset+=2;
	                 }
	                	 break;
	                case 1:
	                case 116:
	                	 if (this.cursorIndex == 0) {
	                     this.cursorIndex = this.columnCount*6 - 2;
	                 } else if (this.cursorIndex == 1) {
	                     this.cursorIndex = this.columnCount*6 - 1;
	                 } else {
	                     this.cursorIndex-=2;
	                 }
	                 // A scrollOffset below 2 means the cursor was on the page's first row. Up
	                 // turns to the previous page and the offset rises by 4, so offset 0 becomes
	                 // 4.
	                 if (this.scrollOffset < 2) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.cursorIndex < this.itemIds.length) {
	                             this.detailMenu2.handleKey(2);
	                         }
	                     }
	                     if (this.pageIndex == 0) {
	                         this.pageIndex = this.columnCount - 1;
	                     } else {
	                         --this.pageIndex;
	                     }
	                     this.scrollOffset+=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.cursorIndex < this.itemIds.length) {
	                             this.detailMenu2.handleKey(1);
	                         }
	                     }
	                     this.scrollOffset-=2;
	                 }
	                	 break;
	                case 7: 
	                    this.detailMenu2 = null;
	                    System.gc();
	                    this.state = 11;
	                    break;
	            }
            break;
            // The sell grid uses the same cell layout as the buy grid, but pageIndex only flips
            // between 0 and 1. detailMenu2 is not stepped here.
            case 41: 
            	switch (key) {
                case 4:
                case 104: 
                    if (this.cursorIndex < this.columnCount*6 - 1) {
                        ++this.cursorIndex;
                    } else {
                        this.cursorIndex = 0;
                    }
                    if (this.scrollOffset < 5) {
                        ++this.scrollOffset;
                    } else if (this.pageIndex == 0) {
                        this.pageIndex = 1;
                        this.scrollOffset = 0;
                    } else {
                        this.pageIndex = 0;
                        this.scrollOffset = 0;
                    }
                    break;
                case 2:
                case 98:
                	 if (this.cursorIndex == this.columnCount*6 - 2) {
                     this.cursorIndex = 0;
                 } else if (this.cursorIndex == this.columnCount*6 - 1) {
                     this.cursorIndex = 1;
                 } else {
                     this.cursorIndex+=2;
                 }
                	 if (this.scrollOffset > 3) {
                         if (this.pageIndex == 0) {
                             this.pageIndex = 1;
                         } else {
                             this.pageIndex = 0;
                         }
                         this.scrollOffset-=4;
                     } else {
                         this.scrollOffset+=2;
                     }
                	 break;
                case 116:
                case 1:
                	 if (this.cursorIndex == 0) {
                     this.cursorIndex = this.columnCount*6 - 2;
                 } else if (this.cursorIndex == 1) {
                     this.cursorIndex = this.columnCount*6 - 1;
                 } else {
                     this.cursorIndex-=2;
                 }
                	 if (this.scrollOffset < 2) {
                         if (this.pageIndex == 0) {
                             this.pageIndex = 1;
                         } else {
                             this.pageIndex = 0;
                         }
                         this.scrollOffset+=4;
                     } else {
                         this.scrollOffset-=2;
                     }
                	 break;
                	 
                case 3:
                case 102:
                    if (this.cursorIndex > 0) {
                    	this.cursorIndex--;
                    } else {
                        this.cursorIndex = this.columnCount*6 - 1;
                    }
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    } else if (this.pageIndex == 0) {
                        this.pageIndex = 1;
                        this.scrollOffset = 5;
                    } else {
                        this.pageIndex = 0;
                        this.scrollOffset = 5;
                    }
                    break;
                case 5: 
                case 103:
                	// Only an occupied inventory slot opens the sell quantity screen (44).
                	if (this.cursorIndex < this.inventory.length && this.inventory[this.cursorIndex][0] != -1){
                        this.state = 44;
                    }
                	break;
                case 7: 
                    this.detailMenu2 = null;
                    System.gc();
                    this.state = 11;
                    break;
                }
                break;
                
            case 42:
            	if (this.confirmOpen) {
                    // While the amount prompt is open, keys 109 and 110 set feedAmount to key -
                    // 47, which is 62 or 63. All other keys except fire and the right soft key are
                    // dropped without reaching actionMenu.
                    if (key >= 109 && key <= 110) {
                        this.feedAmount = key - 47;
                        return;
                    }
                    if (key == 6 || key == 5) {
                        // Only item ids below 62 are accepted. Any other item shows a message and
                        // reopens the slot chooser with the prompt reset.
                        if (this.inventory[this.selectedIndex2][0] < 62) {
                            this.applyItemBonus(this.dialogStyle, this.inventory[this.selectedIndex2][0], this.feedAmount - 1);
                            return;
                        }
                        showMessage("这个他应该不会喜欢吧！算了还是不送她这个了，免得他讨厌我。", 3000, "", "", "", "");
                        this.actionMenu.open();
                        this.feedAmount = 0;
                        this.confirmOpen = false;
                        return;
                    }
                    if (key == 7) {
                        this.feedAmount = 0;
                        this.dialogStyle = -1;
                        this.confirmOpen = false;
                        return;
                    }
                    break;
                }
                if (this.actionMenu != null && this.actionMenu.isOpen()) {
                    // The slot cursor is moved here rather than by actionMenu. Fire opens the
                    // amount prompt only on an occupied slot.
                    switch (key) {
                    case 116:
                    case 1:
                    case 2:
                    case 98:
                        if (this.selectedIndex2 < 4) {
                            this.selectedIndex2+=4;
                        } else {
                            this.selectedIndex2-=4;
                        }
                        break;
                    case 6: 
                    case 5: 
                    case 103:
                        if (this.inventory[this.selectedIndex2][0] != -1) {
                            this.confirmOpen = true;
                        }
                        break;
                    case 102:
                    case 3:
                        if (this.selectedIndex2 > 0) {
                            --this.selectedIndex2;
                        } else {
                            this.selectedIndex2 = 7;
                        }
                        break;
                    case 104:
                    case 4:
                        if (this.selectedIndex2 < 7) {
                            ++this.selectedIndex2;
                        } else {
                            this.selectedIndex2 = 0;
                        }
                        break;
                    case 7: 
                        this.actionMenu = null;
                        System.gc();
                        this.state = 11;
                        break;
                    }
                    return;
                }
                break;
            case 43:
            	switch (key) {
                case 4:
                case 104:
                	// Buying is capped so held plus bought never exceeds 9. With 6 held the
                	// quantity stops at 3. With none held it stops at 9.
                	this.heldIndex = this.indexOfKey(this.inventory, this.itemIds[this.cursorIndex]);
                    if (this.heldIndex != -1) {
                        if (this.quantity + this.inventory[this.heldIndex][1] < 9) {
                            ++this.quantity;
                        }
                    } else if (this.quantity < 9) {
                        ++this.quantity;
                    }
                    return;
                case 2:
                case 98:
                case 3:
                case 102:
                	if(this.quantity>0){
                		--this.quantity;	
                	}
                	return;
                case 1:
                case 116:
                    this.heldIndex = this.indexOfKey(this.inventory, this.itemIds[this.cursorIndex]);
                    if (this.heldIndex != -1) {
                        if (this.quantity + this.inventory[this.heldIndex][1] < 9) {
                            ++this.quantity;
                        }
                    } else if (this.quantity < 9) {
                        ++this.quantity;
                    }
                    return;
                case 6:
                case 5: 
                case 103:
                	 // The cost is quantity times item attribute 3; for example, 4 at price 15
                	 // costs 60. Nothing is charged or added when the quantity is 0.
                	 if (this.detailMenu2 != null && this.quantity != 0) {
                     final int price = GameBase.itemAttribute(this.itemIds[this.cursorIndex], 3);
                     final int total = this.quantity * price;
                     if (this.coins >= total) {
                         this.coins -= total;
                         // Items 77 and 78 are not stored in the inventory. Each unit bought is
                         // passed to plantCrop instead.
                         if (this.itemIds[this.cursorIndex] != 77 && this.itemIds[this.cursorIndex] != 78) {
                             this.addItem(this.itemIds[this.cursorIndex], this.quantity, true);
                         }
                         else {
							for (int i = 0; i < this.quantity; i++) {
								plantCrop(this.itemIds[this.cursorIndex], true);
							}
                         }
                         this.state = 39;
                         GameBase.gameMode = 5;
                     } else {
                         this.state = 39;
                         showMessage("提示:\n金钱不足！", 2000, "", "", "", "");
                         this.detailMenu2.open();
                         this.repaint();
                     }
                 } else {
                     this.state = 39;
                     GameBase.gameMode = 5;
                 }
                	 // Fire and the right soft key fall through to reset quantity below. Up, down,
                	 // left, right and unknown keys return earlier and keep the current quantity.
                	 this.heldCount=0;
                 break;	
                case 7: 
                    if (this.priceMenu != null) {
                        this.priceMenu.open();
                    } else if (this.detailMenu2 != null) {
                        this.detailMenu2.open();
                        this.state = 39;
                    }
                    break;
                default:
                    return;
            	}
            	this.quantity = 0;
            	return;
            case 44:
            	if (this.confirmPanel == null){
            		// While confirmPanel is null this screen picks the sell quantity itself.
            		// Up/down change it by 1, left adds 10 and right takes off 10. The result is
            		// held between 0 and heldCount, except that right has no upper clamp.
            		switch (key){
                    case 1:
                    case 116:
                     if (this.itemMenu != null && this.quantity < this.heldCount) {
                         ++this.quantity;
                     }
                     return;
                     
                    case 2:
                    case 98:
                     if (this.quantity > 0) {
                         --this.quantity;
                     }
                     return;
                     
                    case 3:
                    case 102:
                     if (this.itemMenu != null) {
                      	 this.quantity+=10;
                          if (this.quantity > this.heldCount) {
                              this.quantity = this.heldCount;
                          }
                     }
                     return;
                     
                    case 4:
                    case 104:
                        this.quantity-=10;
                     if(this.quantity<0){
                    	 this.quantity = 0;
                      }
                     return;
                     
                    case 6:
                    case 5:
                    case 103:
                     if (this.itemMenu != null && this.inventory[this.cursorIndex][0] != -1 && this.cursorIndex < this.inventory.length) {
                         // The payout is price times quantity, doubled when doubleMode is set. For
                         // example, 5 at price 12 pays 60, or 120 in doubleMode.
                         final int price = GameBase.itemAttribute(this.inventory[this.cursorIndex][0], 3);
                         if (this.doubleMode) {
                             this.coins += 2*(price * this.quantity);
                         }
                         else {
                             this.coins += price * this.quantity;
                         }
                         if (this.quantity != 0) {
                             this.removeItem(this.inventory[this.cursorIndex][0], this.quantity, false);
                         }
                         // The category list is rebuilt and dealCount counted on every confirm,
                         // even when the quantity was 0.
                         this.openCategory(this.lastSlot);
                         ++this.dealCount;
                     }
                     this.quantity = 0;
                     return;
                     
                    case 7: 
                        if (this.itemMenu != null) {
                            this.itemMenu.open();
                            this.state = 41;
                        }
                        this.quantity = 0;
                        return;
                    default:
                        return;
                    }
            	}
            	if (this.confirmPanel != null && this.confirmPanel.isOpen()) {
            		this.confirmPanel.handleKey(key);
            	}
                break;
            case 55:
                if (this.animA != null && this.animA.isOpen()) {
                    this.animA.handleKey(key);
                    if (key == 7) {
                        this.animA = null;
                        // Closing goes to the map when menuActive was set, otherwise to the back
                        // panel or the settings menu. menuActive is cleared either way.
                        if (this.menuActive) {
                            this.state = 11;
                        } else if (this.backPanel != null) {
                            this.backPanel.open();
                            this.state = 101;
                        } else if (this.menu != null) {
                            this.menu.open();
                            this.state = 26;
                        }
                        this.menuActive = false;
                    }
                }
                break;
            case 56:
                if (this.alertPopup != null && this.alertPopup.isOpen()) {
                    this.alertPopup.handleKey(key);
                    if (key == 7) {
                        this.alertPopup = null;
                        if (this.backPanel != null) {
                            this.backPanel.open();
                            this.state = 101;
                        } else if (this.menu != null) {
                            this.menu.open();
                            this.state = 26;
                        }
                    }
                }
                break;
            case 57:
            	if (this.effectMenu != null) {
                    // The effect menu receives keys only in gameMode 5.
                    if (GameBase.gameMode == 5) {
                        this.effectMenu.handleKey(key);
                    }
                }
                break;
            case 58:
                if (this.cutscenePanel != null) {
                	this.cutscenePanel.handleKey(key);
                }
                break;
            case 59:
                if (this.animalDetail != null && this.animalDetail.isOpen()) {
                    this.animalDetail.handleKey(key);
                } else if (this.animalList != null && this.animalList.isOpen()) {
                    this.animalList.handleKey(key);
                    // The list handles the key first, so the value, food count and info lines are
                    // read for the newly selected row.
                    if (key == 116||key == 98||key == 1||key == 2) {
                        this.animalValue = this.parseValue(GameData.entries[this.animalIds[this.animalList.getSelection()]]);
                        this.animalFood = this.minCraftCount(this.animalIds[this.animalList.getSelection()]);
                        this.animalInfo = this.parseLines(GameData.entries[this.animalIds[this.animalList.getSelection()]]);
                    }
                    if (key == 7) {
                        this.animalList = null;
                        System.gc();
                        this.state = 25;
                    }
                }
                break;
            case 60:
                if (key == 1||key == 2||key == 116||key == 98 || GameBase.isConfirmKey(key)) {
                    this.choiceMenu.handleKey(key);
                }
                // Left and right set the drag direction, plus or minus 8. Only row 4 also changes
                // the volume.
                if (key == 3||key == 102) {
                    this.dragging = true;
                    this.dragDelta = -8;
                    if (this.choiceMenu.getSelection() == 4) {
                        this.adjustVolume(key);
                    }
                }
                if (key == 4||key == 104) {
                    this.dragging = true;
                    this.dragDelta = 8;
                    if (this.choiceMenu.getSelection() == 4) {
                        this.adjustVolume(key);
                    }
                }
                if (key == 7) {
                    this.choiceMenu = null;
                    System.gc();
                    if (this.backPanel != null) {
                        this.backPanel.open();
                        this.state = 101;
                    } else if (this.menu != null) {
                        this.menu.open();
                        this.state = 26;
                    } else {
                        this.state = 3;
                    }
                }
                break;
            case 61:
                switch (key) {
	                case 2:
	                case 98:
	                    // The body's view is the screen height minus the header, which is (task
	                    // names + 1) * 22 + 155 pixels. For example, with 3 task names on 320
	                    // pixels the view is 77. Ten body lines (220 pixels) then stop scrolling
	                    // near -143.
	                    if (this.scrollIndex2 > -(this.bodyLines.length*22 - (GameBase.screenHeight - ((this.mainTaskNames.length+1)*22 + 5 + 150)))) {
	                        this.scrollIndex2-=22;
	                    }
	                    break;
	                case 7:
	                    this.state = 25;
	                    break;
	                case 1:
	                case 116:
	                	 if (this.scrollIndex2 < 0) {
	                     this.scrollIndex2+=22;
	                 }
	                 else {
	                     this.scrollIndex2 = 0;
	                 }
	                 break;
                }
                break;
            case 64:
            case 66:
            	if (key == 102||key == 3) {
            		if(this.animalIndex>0)
            			this.animalIndex--;
            		else
            			this.animalIndex=3;
                }
            	if (key == 104||key==4) {
            		if(this.animalIndex<3)
            			this.animalIndex++;
            		else
            			this.animalIndex=0;
                }
            	if (key == 7) {
                	System.gc();
                    this.state = 25;
                }
            	break;
            case 67:
            	if (key == 102||key == 3) {
            		if(this.selectedColumn==0){
            			this.selectedColumn=1;
            		}else{
            			this.selectedColumn=0;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.selectedColumn==0){
            			this.selectedColumn=1;
            		}else{
            			this.selectedColumn=0;
            		}
            	}
            	if(key == 5||key == 103||key ==6){
            		// Column 0 sets volume 60 and column 1 sets 0, directly on the player.
            		if(this.selectedColumn==0)
            			GameBase.soundPlayer.setVolume(60);
            		else
            			GameBase.soundPlayer.setVolume(0);
            	}
            	if (key == 7) {
            		if(this.backPanel != null){
	                    this.backPanel.open();
	                    this.state = 101;
            		}
            		else if(this.menu != null){
	                    this.menu.open();
	                    this.state = 26;
            		}
                }
                break;
            case 68:
            	if (key == 116||key == 1) {
            		// faceScroll runs from -(faceImages.length - 2) to 0 and wraps at both ends,
            		// so 6 images give -4..0.
            		if(this.faceScroll<0)
            			this.faceScroll++;
            		else
            			this.faceScroll=-this.faceImages.length+2;
                }
            	if (key == 98||key == 2) {
            		if(this.faceScroll>-this.faceImages.length+2)
            			this.faceScroll--;
            		else
            			this.faceScroll=0;
                }
            	if (key == 7) {
                	System.gc();
                    this.state = 25;
                }
                break;
            case 69:
            	switch (key) {
                case 1: 
                case 116: 
                    // The amount can rise to the held grass count but stays below 1000. Right
                    // takes the whole stack, and left resets the amount to 0.
                    if (this.grassIndex!=-1 && this.grassIndex<this.inventory.length && this.amount < 1000 && this.amount < this.inventory[this.grassIndex][1]) {
                        ++this.amount;
                    }
                    break;
                case 2:
                case 98:
                    if (this.grassIndex!=-1 && this.grassIndex<this.inventory.length && this.amount > 0) {
                        --this.amount;
                    }
                    break;
                case 3:
                case 102:
                	this.amount=0;
                    break;
                case 4:
                case 104:
                    if (this.grassIndex!=-1 && this.grassIndex<this.inventory.length) {
    	                this.amount = this.inventory[this.grassIndex][1];
                    }
                    break;
                case 6:
                case 5:
                case 103:
                    // The 1000 limit is tested before adding, so grassLeft can pass 1000 by one
                    // transfer; 990 plus 50 gives 1040. A confirm made while already above 1000
                    // takes no items and only sets grassLeft back to 1000.
                    if (GameScreen.grassLeft <= 1000) {
                    	GameScreen.grassLeft+=this.amount;
                        if(this.grassIndex!=-1&&this.grassIndex<this.inventory.length){
                        	this.removeItem(this.inventory[this.grassIndex][0], this.amount, false);
                            // An emptied stack clears grassIndex, and the up, down and right keys
                            // then do nothing.
                            if (this.inventory[this.grassIndex][1] <= 0) {
                                this.grassIndex = -1;
                            }
                        }
                    } else {
                    	GameScreen.grassLeft = 1000;
                    }
                    this.amount = 0;
                    break;
                case 7: 
                    // The right soft key returns to the map only when grassImage was loaded. The
                    // selection and amount are reset either way.
                    if (this.grassImage != null) {
                        this.grassImage = null;
                        this.state = 11;
                    }
                    this.grassIndex=-1;
                    this.amount = 0;
                    break;
                }
            	break;
            case 70:
            	if(key==6||key==5||key==103){
            		this.state = 71;
            		// The shop menu never receives fire. choiceIndex tracks the highlighted row
            		// (0..5, wrapping), and the SMS text is built from it before entering 71.
            		setupSmsTexts("127", "001", "00", "000", "2", this.choiceIndex);
            		System.out.println();
            	}
            	if (this.shopMenu != null && this.shopMenu.isOpen() && key != 6 && key != 5 && key != 103) {
                    this.shopMenu.handleKey(key);
                }
                if (key == 102||key == 3 ||key == 1 ||key == 116) {
                	if (this.choiceIndex > 0) {
                		this.choiceIndex--;
                    } else {
                    	this.choiceIndex = 5;
                    }
                }
                if (key == 104||key == 4 ||key == 2 ||key == 98) {
                	if (this.choiceIndex < 5) {
                		this.choiceIndex++;
                    } else {
                    	this.choiceIndex = 0;
                    }
                }
                if (key == 7) {
                	this.choiceIndex = 0;
                    this.state = 11;
                    this.shopMenu = null;
                    return;
                }
                break;
            case 71:
            	if (key == 7) {
            		this.state=70;
                }
            	// The primary address and text are used only when both are set; otherwise the
            	// backup pair is used. A successful send counts once and moves to 72.
            	if (key == 6) {
            		if (Labels.smsAddress != null && Labels.smsText != null) {
                        this.matched = this.sendSms(Labels.smsAddress, Labels.smsText);
                    } else {
                        this.matched = this.sendSms(Labels.backupSmsAddress, Labels.backupSmsText);
                    }
            		if (this.matched ) {
                		this.matched = false;
                		this.matchCount++;
                		this.state=72;
                    }
            	}
                break;
            case 72:
            	if (key == 7) {
            		this.matchCount=0;
            		this.state=71;
                }
            	if (key == 6) {
            		// Further sends happen only when smsRepeatCount is above 1 and at most three
            		// have been counted. When the count equals smsRepeatCount, the grant screen
            		// (73) opens and the count restarts. With smsRepeatCount 1 the next press in
            		// 72 goes straight to 73.
            		if (Labels.smsRepeatCount > 1&&this.matchCount<=2) {
                        this.matched = this.sendSms(Labels.backupSmsAddress, Labels.backupSmsText);
                    }
            		if (this.matched) {
                		this.matchCount++;
                		this.matched = false;
                    }
            		if(this.matchCount==Labels.smsRepeatCount){
            			this.state=73;
            			this.matchCount=0;
            			return;
            		}
            	}
                break;
            case 73:
            	if(key==6){
            		// Each row grants its reward, saves to slot 4 and sets gameMode 3. Row 1 adds
            		// 10 each of items 8 to 15.
            		switch (this.choiceIndex) {
            		case 0:
            			this.addMoney(10000, true);
            			this.saveSlot(4);
            			GameBase.gameMode=3;
            			break;
            		case 1:
            			for (int i = 0; i < 8; i++) {
    						this.addItemToPack(8+i, 10, false);
            			}
            			this.saveSlot(4);
            			GameBase.gameMode=3;
            			break;
            		case 2:
            			this.doubleEffect = true;
            			GameBase.gameMode=3;
            			this.saveSlot(4);
            			break;
            		case 3:
            			this.doubleMode = true;
            			this.saveSlot(4);
            			GameBase.gameMode=3;
            			break;
            		case 4:
            			this.hasBoost = true;
            			this.saveSlot(4);
            			GameBase.gameMode=3;
            			System.out.println("================丰饶之地");
            			System.out.println();
            			break;
            		case 5:
            			this.hasBoat = true;
            			this.saveSlot(4);
            			GameBase.gameMode=3;
            			break;
            		}
            		state=70;
                }
            	break;
            case 100:
            	if (this.infoPanel != null && this.infoPanel.isOpen()) {
            		this.infoPanel.handleKey(key);
            	}
                break;
            case 101:
            	if (this.backPanel != null && this.backPanel.isOpen()) {
            		this.backPanel.handleKey(key);
            		// Every key to the back panel resets scrollOffset2.
            		scrollOffset2 = 0;
                    if (key == 7) {
                        this.backPanel = null;
                        this.state = 11;
                    }
                }
                break;
            case 103:
            	if (this.msgPanelC != null && this.msgPanelC.isOpen()) {
            		this.msgPanelC.handleKey(key);
                    if (key == 7) {
                        this.state = this.previousState;
                        this.msgPanelC = null;
                    }
                }
                break;
            case 105:
            	if (key == 6) {
                 state =11;
                }
                break;
            case 106:
                if (this.helpMenu2 != null && this.helpMenu2.isOpen()) {
                    this.helpMenu2.handleKey(key);
                    this.scrollOffset2 = 0;
                    if (key == 7) {
                        this.helpMenu2 = null;
                        // Closing help reopens backPanel, which must exist, and restores
                        // previousState.
                        this.backPanel.open();
                        this.state = this.previousState;
                    }
                }
                break;
            case 107:
            	if (this.coinPrompt != null && this.coinPrompt.isOpen()) {
            		this.coinPrompt.handleKey(key);
                    if (key == 7) {
                        this.state = 101;
                        this.backPanel.open();
                        this.coinPrompt = null;
                    }
                }
                break;
            case 108:
            	if (this.msgPanelG != null && this.msgPanelG.isOpen()) {
            		this.msgPanelG.handleKey(key);
                    if (key == 7) {
                        this.state = 101;
                        this.backPanel.open();
                        this.msgPanelG = null;
                    }
                }
                break;
            case 121:
                if (this.dialogMenu != null) {
                	this.dialogMenu.handleKey(key);
                }
                break;
        }
    }
}
