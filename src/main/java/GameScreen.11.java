import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen driver for maps, sprites, menus and the ending. Values given to state in this file: 0
 * after NPC data, 3 after main assets, 11 after a restore, 19 in startScene and 63 for the ending.
 */
public final class GameScreen extends GameBase implements Runnable {
    String basePath;
    String[] frameFiles;
    String[] mapFiles;
    int[][] collisionBoxes;
    int selectedIndex;
    String pakPath = null;
    String infoText;
    String infoText2;
    int lastX;
    int lastY;
    int heroX;
    int heroY;
    int heroWidth;
    int heroHeight;
    byte heroState;
    boolean hasSavedState;
    String mapName;
    byte state;
    static Dialog scriptLoader;
    static Dialog coPak;
    static Image[] cachedImages;
    static short[][] maps;
    static int[] frameCols;
    static int frameIndex = 0;
    static int frameCount = 0;
    public static Image mapImage;
    public static Graphics mapGraphics;
    public static int cellCols;
    public static int cellRows;
    public static int mapPixelW;
    public static int mapPixelH;
    public static boolean mapReady;
    static int mapColumns;
    static int mapRows;
    static int mapWidth;
    static int mapHeight;
    static int tileWidth;
    static int tileHeith;
    int byteOffset;
    public static int scrollX;
    public static int scrollY;
    boolean loadingDone;
    static byte imageCount;
    static byte maxStrings = 40;
    static String[] imageNames = new String[maxStrings];
    static Image[] imageCache = new Image[maxStrings];
    int entityCount;
    String hintText;
    int introTicks;
    int stepCounter;
    Image[] images;
    int loadStep;
    Image background;
    Image[] titleImages;
    AnimPlayer sceneSprite;
    int[][] mapData;
    boolean menuActive2;
    Image bannerImage;
    static Image adImage;
    boolean flagE;
    Image[] activeIcons;
    int[][] inventory;
    int equippedItemId;
    int seedCount;
    String iconSuffix;
    int[][] animalStats;
    int chickenFeeds;
    int cowFeeds;
    int chickenCount;
    int cowCount;
    boolean paused;
    int[] arkValues;
    public static int grassLeft = 0;
    public static int eggCount = 0;
    public static int coinScore = 0;
    Image jiaoImage;
    boolean actionPending;
    static Vector sprites2 = new Vector(30);
    static Vector activeSprites = new Vector(3);
    Player player;
    int coins;
    boolean eventBusy;
    Image[] arrowButtons;
    Image barEndImage;
    Image barFillImage;
    Image[] arrowTiles;
    AnimPlayer arrowDataA;
    AnimPlayer arrowDataB;
    int frameCounter;
    byte baseStrength;
    byte baseAgility;
    byte baseIntellect;
    byte baseVitality;
    byte baseLuck;
    byte baseSpirit;
    boolean dayRollover;
    public int fadeLevel;
    Menu menu;
    Image bgImage2;
    Image loadImage;
    Image loadProgressImage;
    Image e1Image;
    String[] endingLinesA;
    String[] endingLinesB;
    int cursorA;
    int cursorB;
    int endingScroll;
    int listLen;
    int listPages;
    boolean frozen;
    Hashtable imageTable;
    Image tmpImage;

    /**
     * listType 0 searches activeSprites and any other value searches sprites2. Returns the index
     * of the first element with a matching id, or -1 if none match. Every element must be a
     * Player.
     */
    private static int indexOfId(int targetId, int listType) {
        Vector list = sprites2;
        if (listType == 0) {
            list = activeSprites;
        }
        for (int i = 0; i < list.size(); i++) {
            if (targetId == ((Player) list.elementAt(i)).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A type of zero or below falls back to 500. num 3 loads "/face3.png".
     */
    private void loadFace(int i, int num, int type) {
        if (type <= 0) {
            type = 500;
        }
        preloadImage(i, new StringBuffer().append("/face").append(num).append(".png").toString(), type);
    }

    private static void preloadImage(int index, String fileName, int param) {
        Image spImg;
        if ((spImg = coPak.loadImage(fileName)) == null) {
            scriptLoader.loadImage(fileName);
        }
        sprites2.elementAt(index);
    }

    private void addSprite(String imgFile, int parseNum, int direction, int x, int y, boolean collision, String name) {
        // busy stays set for the whole time the sprite is being built and added.
        GameBase.busy = true;
        // Ids are pre-incremented, so after clearSprites the first sprite gets id 1.
        entityCount++;
        setStatusCode(4);
        Player sp;
        (sp = new Player(imgFile, parseNum, entityCount)).active = true;
        sp.solid = collision;
        // Tile coordinates become pixels. x = 3 gives 48 at 16 pixels per tile.
        sp.posX = x * tileWidth;
        sp.posY = y * tileHeith;
        sp.setDirection(direction);
        sp.name = name;
        // Nudge the new sprite away if it overlaps any corner of the hero's box
        if (hasSavedState && (sp.contains(heroX + player.boxX, heroY + player.boxY) || sp.contains(heroX + player.boxX, heroY + player.boxY + player.boxHeight) || sp.contains(heroX + player.boxX + player.boxWidth, heroY + player.boxY + player.boxHeight) || sp.contains(heroX + player.boxX + player.boxWidth, heroY + player.boxY))) {
            // First try one tile lower. If that spot is blocked, move to one tile above the
            // original spot.
            sp.posY += tileHeith;
            if (!canMove(sp, sp.direction)) {
                sp.posY -= tileHeith * 2;
            } else if (!canMove(sp, sp.direction)) {
                sp.posX += tileWidth;
            } else if (!canMove(sp, sp.direction)) {
                sp.posX -= tileWidth * 2;
            }
        }
        sprites2.addElement(sp);
        setStatusCode(3);
        GameBase.busy = false;
    }

    /**
     * flagE is stored only when true, so passing false never clears an earlier true.
     */
    private void loadMap(String mapPathName, boolean flagE) {
        System.out.println("heiye====" + flagE);
        if (flagE) {
            this.flagE = flagE;
        }
        try {
            byte mapCount;
            setStatusCode(4);
            // Held keys are cleared so input from before the load does not carry into the new map.
            GameBase.firePressed = false;
            GameBase.rightPressed = false;
            GameBase.leftPressed = false;
            GameBase.downPressed = false;
            GameBase.upPressed = false;
            actionPending = false;
            loadingDone = false;
            eventBusy = false;
            infoText2 = basePath;
            byteOffset = 0;
            byte[] sdata = scriptLoader.loadData(mapPathName);
            tileWidth = 16;
            tileHeith = 16;
            // Layer count, then per layer: tileset name (all but last), size (first only) and tile indices
            maps = new short[mapCount = readByte(sdata)][];
            cachedImages = new Image[mapCount - 1];
            frameCols = new int[mapCount - 1];
            frameIndex = 0;
            frameCount = mapCount - 1;
            frameFiles = new String[mapCount - 1];
            for (int i = 0; i < mapCount; i++) {
                if (i < mapCount - 1) {
                    byte v = readByte(sdata);
                    byte[] buf = new byte[v];
                    readBytes(sdata, buf);
                    frameFiles[i] = new StringBuffer().append('/').append(new String(buf, 0, buf.length, "UTF-8")).toString();
                    loadFrameAt(frameFiles[i], i);
                    // tileWidth must already be set. A 128-pixel-wide tileset at 16 pixels per
                    // tile gives 8 columns.
                    frameCols[i] = cachedImages[i].getWidth() / tileWidth;
                }
                if (i == 0) {
                    // Only the first layer stores width and height. Every later layer is read with
                    // that same size.
                    mapColumns = mapWidth = readShort(sdata);
                    mapRows = mapHeight = readShort(sdata);
                } else {
                    // Later layers skip the 4 bytes that the first layer spends on its size.
                    byteOffset += 4;
                }
                byteOffset += 2;
                // Example: a 40 x 30 map gives 1200 shorts per layer.
                int size = mapWidth * mapHeight;
                maps[i] = new short[size];
                for (int j = 0; j < size; j++) {
                    maps[i][j] = (short) readShort(sdata);
                }
            }
            byte[] scData = null;
            System.gc();
            // Reads restart at offset 0 because the script data is a separate buffer.
            byteOffset = 0;
            try {
                // The script file takes the map path up to its last dot, so "/m1.map" becomes
                // "/m1_sc.o". A failed load leaves scData null.
                scData = scriptLoader.loadData(new StringBuffer().append(mapPathName.substring(0, mapPathName.lastIndexOf('.'))).append("_sc.o").toString());
            } catch (Exception e) {
                System.out.println("ex====地图无脚本");
            }
            byteOffset += 4;
            int num = readShort(scData);
            mapFiles = new String[num];
            collisionBoxes = new int[num][4];
            System.out.println(new StringBuffer().append("num = ").append(num).toString());
            for (int i = 0; i < num; i++) {
                // Each entry holds four shorts for a box, then a length byte and that many UTF-8
                // bytes for its name.
                collisionBoxes[i][0] = readShort(scData);
                collisionBoxes[i][1] = readShort(scData);
                collisionBoxes[i][2] = readShort(scData);
                collisionBoxes[i][3] = readShort(scData);
                byte len = readByte(scData);
                byte[] b = new byte[len];
                readBytes(scData, b);
                mapFiles[i] = new String(b, 0, b.length, "UTF-8");
            }
            // Two extra cells let a view that is scrolled part way still cover both edges. A
            // 176-pixel screen with 16-pixel tiles gives 13 columns, which is 208 pixels.
            cellCols = GameBase.screenWidth / tileWidth + 2;
            cellRows = GameBase.screenHeight / tileHeith + 2;
            mapPixelW = cellCols * tileWidth;
            mapPixelH = cellRows * tileHeith;
            mapReady = true;
            mapImage = Image.createImage(mapPixelW, mapPixelH);
            mapGraphics = mapImage.getGraphics();
        } catch (Exception ex) {
            System.out.println("script_loadMap is error!!");
        }
        setStatusCode(3);
    }

    private void startScene(String name, String text) {
        hintText = text;
        GameBase.busy = true;
        state = 19;
        introTicks = 0;
        mapName = name;
        GameBase.scriptIndex = 0;
    }

    private void loadPackage(String path) {
        pakPath = path;
        scriptLoader = null;
        scriptLoader = new Dialog(path);
        setStatusCode(3);
    }

    private void enterScene(Dialog sc, String name) {
        infoText = pakPath;
        GameBase.scriptState = 5;
        loadTextLines(sc, name);
        // Set to -1 after loadTextLines so the next step starts before the first line.
        GameBase.scriptIndex = -1;
    }

    /**
     * Returns all per-game state to its starting values. Mode 0 then reloads the main assets; any
     * other mode starts the ending.
     */
    private void resetScene(int mode) {
        frozen = false;
        GameBase.stopMusic();
        for (int i = 0; i < cachedImages.length; i++) {
            cachedImages[i] = null;
        }
        cachedImages = null;
        clearImageCache();
        mapFiles = null;
        menu = null;
        mapName = null;
        clearSprites();
        releaseResources();
        sprites2.removeAllElements();
        sprites2 = new Vector(30);
        tileWidth = 0;
        tileHeith = 0;
        equippedItemId = -1;
        seedCount = 0;
        iconSuffix = null;
        grassLeft = 0;
        cowCount = 0;
        chickenCount = 0;
        cowFeeds = 0;
        coinScore = 0;
        eggCount = 0;
        chickenFeeds = 0;
        dayRollover = false;
        paused = false;
        coins = 0;
        baseStrength = 0;
        baseAgility = 0;
        // The base stats do not all start at zero: intellect and luck start at 6, vitality and
        // spirit at 1.
        baseIntellect = 6;
        baseVitality = 1;
        baseLuck = 6;
        baseSpirit = 1;
        for (int i = 0; i < inventory.length; i++) {
            // Every slot goes back to id -1 and count 0, and its icon is dropped.
            inventory[i][0] = -1;
            inventory[i][1] = 0;
            activeIcons[i] = null;
        }
        for (int i = 0; i < animalStats.length; i++) {
            animalStats[i][0] = -1;
            animalStats[i][1] = 0;
            animalStats[i][2] = 0;
            animalStats[i][3] = 0;
        }
        for (int i = 0; i < arkValues.length; i++) {
            arkValues[i] = 0;
        }
        for (int i = 0; i < GameData.entries.length; i++) {
            for (int j = 0; j < GameData.entries[i].length; j++) {
                // Column 0 resets to -1, column 4 to 1, and every other column to 0.
                if (j == 0) {
                    GameData.entries[i][j] = -1;
                } else if (j == 4) {
                    GameData.entries[i][j] = 1;
                } else {
                    GameData.entries[i][j] = 0;
                }
            }
            GameData.entryActive[i] = false;
            GameData.entryDone[i] = false;
        }
        GameBase.scriptLines.removeAllElements();
        GameBase.scriptIndex = -1;
        if (mode == 0) {
            loadMainAssets();
            return;
        }
        endingScroll = 0;
        new Dialog("/ma.pak");
        // Random falling particles: kind, x, start y, speed, moving flag
        mapData = new int[15][5];
        for (int i = 0; i < mapData.length; i++) {
            mapData[i][0] = Math.abs(GameBase.random.nextInt()) % 6;
            mapData[i][1] = Math.abs(GameBase.random.nextInt()) % 220 + 5;
            mapData[i][2] = -Math.abs(GameBase.random.nextInt()) % 150;
            // Ranges: kind 0..5, x 5..224, start y 0..-149, speed -4..4. The moving flag is set
            // only for a positive speed.
            mapData[i][3] = GameBase.random.nextInt() % 5;
            if (mapData[i][3] > 0) {
                mapData[i][4] = 1;
            } else {
                mapData[i][4] = 0;
            }
        }
        e1Image = GameBase.getImage("/e1.png");
        endingLinesA = GameBase.wrapText(Labels.endingTexts[0], 100);
        endingLinesB = GameBase.wrapText(Labels.creditText, 100);
        // Scroll length of the credits at 22 pixels per line. Example: 40 lines on a 208-pixel
        // screen gives 880 - 208 + 30 = 702, so listPages is 2. A short text can make both values
        // negative.
        listLen = endingLinesB.length * 22 - GameBase.screenHeight + 30;
        listPages = listLen / 250;
        super.screenMode = 1;
        fadeLevel = 0;
        cursorA = 0;
        cursorB = 0;
        state = 63;
    }

    private void clearFlag() {
        GameBase.busy = false;
        selectedIndex = -1;
    }

    private void saveState() {
        // The hero's position, size and direction are restored only if a state was saved. The flag
        // is cleared below, so this happens once per save.
        if (hasSavedState) {
            scrollX = lastX;
            scrollY = lastY;
            player.posX = heroX;
            player.posY = heroY;
            player.width = heroWidth;
            player.height = heroHeight;
            player.direction = heroState;
        }
        mapReady = true;
        saveSlot(4);
        selectedIndex = -1;
        if (GameBase.musicName.compareTo("") != 0) {
            GameBase.playMusic(GameBase.musicName);
        }
        hasSavedState = false;
        loadImage = null;
        loadProgressImage = null;
        state = 11;
    }

    private void loadFrameAt(String path, int index) {
        cachedImages[index] = getCachedImage2(path);
        System.gc();
    }

    /**
     * Images are cached by path until clearImageCache runs. Hashtable does not accept null values,
     * so if getImage returns null, the put throws.
     */
    private Image getCachedImage2(String path) {
        tmpImage = (Image) imageTable.get(path);
        if (tmpImage == null) {
            tmpImage = GameBase.getImage(path);
            imageTable.put(path, tmpImage);
        }
        return tmpImage;
    }

    private void clearImageCache() {
        imageTable.clear();
    }

    /**
     * Drops the cached tilesets and map layers so the garbage collector can reclaim them before
     * the next load.
     */
    private void releaseResources() {
        int i;
        clearImageCache();
        if (cachedImages != null) {
            for (i = 0; i < cachedImages.length; i++) {
                cachedImages[i] = null;
            }
        }
        if (maps != null) {
            for (i = 0; i < maps.length; i++) {
                maps[i] = null;
            }
            maps = (short[][]) null;
        }
        frameFiles = null;
        System.gc();
    }

    private void clearSprites() {
        entityCount = 0;
        imageCount = 0;
        imageNames = new String[maxStrings];
        imageCache = new Image[maxStrings];
        if (sprites2 != null) {
            sprites2.removeAllElements();
        }
        System.gc();
    }

    private void setGlobal(String key, int val) {
        GameBase.variables[((GameBase) this).variableIndex(key)] = val;
    }

    private void runScript() {
        if (GameBase.scriptState == 3) {
            // Runs one line per call. Lines reading "null" are skipped but still advance the
            // index. Once past the end, the script state goes back to 5, the lines are cleared and
            // busy is released.
            if (GameBase.scriptIndex < GameBase.scriptLines.size()) {
                if (((String) GameBase.scriptLines.elementAt(GameBase.scriptIndex)).compareTo("null") != 0) {
                    runCommand((String) GameBase.scriptLines.elementAt(GameBase.scriptIndex));
                }
                GameBase.scriptIndex++;
                return;
            }
            GameBase.scriptState = 5;
            GameBase.scriptLines.removeAllElements();
            super.scriptDelay = 0;
            GameBase.busy = false;
        }
    }

    private void loadNpcData() {
        images = new Image[1];
        if (images[0] == null) {
            images[0] = GameBase.getImage("/lxl0.png");
        }
        scriptLoader = new Dialog("/lg.pak");
        GameBase.npcData = scriptLoader.loadData("/npc.spr");
        int npcCount;
        // The first two bytes are a big-endian count. 0x01, 0x2C gives 300 entries.
        GameBase.npcNames = new String[npcCount = GameBase.npcData[0] << 8 | GameBase.npcData[1] & 0xFF];
        GameBase.npcTitles = new String[npcCount];
        GameBase.npcDescriptions = new String[npcCount];
        parseTripleList("/npc.sps", GameBase.npcNames, GameBase.npcTitles, GameBase.npcDescriptions);
        GameBase.drugData = scriptLoader.loadData("/drugs.arm");
        int drugCount;
        GameBase.drugNames = new String[drugCount = GameBase.drugData[0] << 8 | GameBase.drugData[1] & 0xFF];
        GameBase.drugTitles = new String[drugCount];
        GameBase.drugDescriptions = new String[drugCount];
        parseTripleList("/drugs.ars", GameBase.drugNames, GameBase.drugTitles, GameBase.drugDescriptions);
        loadStep = 0;
        state = 0;
    }

    private void startGame() {
        GameBase.playMusic("/start.mid");
        jiaoImage = GameBase.getImage("/jiao.png");
        loadMainAssets();
    }

    private void loadMainAssets() {
        if (bgImage2 != null) {
            bgImage2 = null;
        }
        menuActive2 = false;
        coPak = new Dialog("/co.pak");
        new Dialog("/02.pak");
        GameBase.iconFrames = GameBase.splitImage(GameBase.getImage("/r.png"), 29, 29);
        adImage = coPak.loadImage("/ad.png");
        barEndImage = GameBase.getImage("/fb1.png");
        barFillImage = GameBase.getImage("/fb2.png");
        arrowButtons = GameBase.splitImage(coPak.loadImage("/jiantou.png"), 6, 6);
        arrowTiles[0] = GameBase.getImage("/jiantou.png");
        arrowDataA = new AnimPlayer(getSprite("/jiantou.bin", 0));
        arrowDataB = new AnimPlayer(getSprite("/jiantou.bin", 0));
        Dialog mainPak = new Dialog("/ma.pak");
        background = GameBase.getImage("/main.png");
        sceneSprite = new AnimPlayer(getSprite("/zi.bin", 0));
        mainPak.loadImage("/zhoubian.png");
        mainPak.loadImage("/zhouzhong.png");
        mainPak.loadImage("/sjt.png");
        if (titleImages != null) {
            titleImages[0] = GameBase.getImage("/zi.png");
        } else {
            titleImages = new Image[1];
            titleImages[0] = GameBase.getImage("/zi.png");
        }
        bannerImage = GameBase.getImage("/say.png");
        mainPak.loadImage("/zi1.png");
        // Random falling particles: kind, x, start y, speed, moving flag
        mapData = new int[15][5];
        for (int i = 0; i < mapData.length; i++) {
            // Same particle layout as in resetScene: kind 0..5, x 5..224, start y 0..-149, speed
            // -4..4, flag set only for a positive speed.
            mapData[i][0] = Math.abs(GameBase.random.nextInt()) % 6;
            mapData[i][1] = Math.abs(GameBase.random.nextInt()) % 220 + 5;
            mapData[i][2] = -Math.abs(GameBase.random.nextInt()) % 150;
            mapData[i][3] = GameBase.random.nextInt() % 5;
            if (mapData[i][3] > 0) {
                mapData[i][4] = 1;
            } else {
                mapData[i][4] = 0;
            }
        }
        System.gc();
        GameBase.playMusic("/start.mid");
        state = 3;
        super.screenMode = 0;
    }
}
