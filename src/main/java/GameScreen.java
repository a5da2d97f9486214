import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game screen that also serves as its own Runnable. The constructor starts the thread on itself,
 * so run() can execute while the constructor is still loading resources.
 */
public final class GameScreen extends GameBase implements Runnable {

	private boolean paused = false;
	private int tickCount = 0;
	AppHost app;
	private Worker worker = new Worker();
	boolean started;
	String savePrefix = "sg";
	String playerName;
	int playerLevel;
	String[] itemNames;
	String[] itemDescriptions;
	int[][] itemStats;
	int selectedItem;
	int itemCount;
	boolean inventoryOpen;
	String pendingMessage = null;
	String titleText;
	String subtitleText;
	int cameraX;
	int cameraY;
	int targetX;
	int targetY;
	int offsetX;
	int offsetY;
	byte direction;
	boolean moving;
	String[] messageLines;
	byte messageState;
	String statusText;
	Thread thread;
	byte gameState;
	byte previousState;
	static Dialog dialog;
	static Dialog popupDialog;
	static Image[] tileImages;
	static short[][] mapLayers;
	static int[] tileFlags;
	static int mapWidth = 0;
	static int mapHeight = 0;
	public static Image backBuffer;
	public static Graphics backGraphics;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static boolean viewDirty;
	static int scrollX;
	static int scrollY;
	static int scrollSpeedX;
	static int scrollSpeedY;
	static int firstColumn;
	static int firstRow;
	int playerX;
	int playerY;
	public static int touchX;
	public static int touchY;
	int playerFrame;
	int playerAction;
	boolean playerVisible;
	static byte textCount;
	/**
	 * The value 40 sizes texts, textImages and animations together. As a byte it cannot exceed
	 * 127.
	 */
	static byte textCapacity = 40;
	static String[] texts = new String[textCapacity];
	static Image[] textImages = new Image[textCapacity];
	int textIndex;
	static byte nameCount = 0;
	static byte nameCapacity = 40;
	static String[] names = new String[nameCapacity];
	static Animation[] animations = new Animation[textCapacity];
	String currentText;
	int textScroll;
	byte textSpeed;
	int textTimer;
	boolean textDone;
	int menuIndex;
	Image[] menuIcons;
	int menuScroll;
	int menuTimer;
	boolean menuVisible;
	Image menuBackground;
	Image[] cursorImages;
	AnimPlayer cursorAnim;
	int cursorStep;
	int cursorFrame;
	int[][] cursorPositions;
	boolean loading;
	boolean soundEnabled;
	int loadingStep;
	static String[] helpTexts;
	Menu mainMenu;
	boolean mainMenuOpen;
	int battleX;
	int battleY;
	int battleType;
	int battleTarget;
	int battleTurn;
	static String[] skillNames;
	String skillText;
	int skillIndex;
	boolean skillReady;
	int skillCost;
	int skillPower;
	int skillRange;
	int skillTimer;
	Image[] effectImages;
	AnimPlayer effectAnim;
	Image effectImage;
	AnimPlayer hitAnim;
	Image[] hitImages;
	int hitDuration;
	int hitX;
	int hitY;
	int hitDamage;
	boolean hitShown;
	Image portraitImage;
	static Image frameImage;
	String leftLabel;
	String rightLabel;
	String centerLabel;
	String hintLabel;
	static int dialogX;
	static int dialogY;
	static int dialogWidth;
	static int dialogHeight;
	static String dialogTitle;
	static String dialogText;
	static String dialogYes;
	static String dialogNo;
	String promptText;
	public String[] options;
	boolean optionsOpen;
	Menu optionMenu;
	Menu confirmMenu;
	String[][] questTexts;
	String[] questTitles;
	int questIndex;
	int questStep;
	byte questState;
	boolean questDone;
	static int shakeX = 0;
	static int shakeY = 0;
	Image[] npcImages;
	Image[] partyImages;
	int[][] partySlots;
	byte partySize;
	Image partyFrame;
	int partyLeader;
	int partyCursor;
	String partyLabel;
	Image slotImage;
	int[][] slotData;
	Image bagImage;
	Image equipImage;
	Image statusImage;
	Image shopImage;
	Image mapImage;
	Image systemImage;
	int panelX;
	int panelY;
	int panelWidth;
	int panelHeight;
	int panelScroll;
	int leftCode;
	int rightCode;
	boolean panelOpen;
	byte panelTab;
	String[] tabNames;
	String[] tabHints;
	Image[] tabIcons;
	Image[] tabIconsSelected;
	int tabIndex;
	int tabCount;
	int[] tabScroll;
	Image arrowUp;
	Image arrowDown;
	int arrowTimer;
	byte arrowFrame;
	int listStart;
	int listEnd;
	boolean listWrap;
	Image listBackground;
	int listIndex;
	int listSelected;
	int listX;
	int listY;
	int listWidth;
	int listHeight;
	int listRowHeight;
	int listVisibleRows;
	int listTotalRows;
	static boolean weatherOn = false;
	static Image rainImage = null;
	static Image snowImage = null;
	static Image[][] weatherFrames = new Image[8][3];
	int weatherType;
	boolean weatherChanged;
	public static boolean nightMode = false;
	public static boolean fadeActive = false;
	public static int fadeLevel = 0;
	public static int fadeStep = 0;
	static Image fadeImage = null;
	int mapIndex;
	Image miniMap;
	int miniMapMarker;
	public static int miniMapX = 0;
	public static int miniMapY = 0;
	public static Image compassImage = null;
	public static Image markerImage = null;
	Image loadingImage;
	int loadingProgress;
	boolean loadingDone;
	int loadingTimer;
	int warpX;
	int warpY;
	int warpMap;
	boolean warpPending;
	static Vector actors = new Vector(30);
	static Vector projectiles = new Vector(3);
	Entity focusEntity;
	int focusIndex;
	boolean focusLocked;
	byte focusState;
	int focusTimer;
	Image targetImage;
	int targetIndex;
	int targetLeft;
	int targetTop;
	int targetRight;
	int targetBottom;
	int targetTimer;
	Image statsImage;
	int[] baseStats;
	int[] bonusStats;
	int[] equipStats;
	int[] maxStats;
	int[] currentStats;
	int statPoints;
	boolean statsChanged;
	int statCursor;
	String statName;
	String statHint;
	int[] memberHp;
	int[] memberMp;
	int[] memberExp;
	static int[] memberAttack = new int[6];
	static int[] memberDefense = new int[6];
	static int[] memberSpeed = new int[6];
	static int[] memberMagic = new int[6];
	static int[] memberLuck = new int[6];
	static int[] memberLevel = new int[6];
	static int[] memberClass = new int[6];
	static int[] memberWeapon = new int[6];
	static int[] memberArmor = new int[6];
	static int[] memberAccessory = new int[6];
	boolean memberSelected;
	int memberCursor;
	int memberTarget;
	boolean memberSwap;
	static int memberCount;
	int[] enemyHp;
	int[] enemyMaxHp;
	int[] enemyX;
	int[] enemyY;
	static boolean[] enemyAlive;
	Image[] enemyImages;
	Image enemyShadow;
	Image enemyCursor;
	Image enemyHpBar;
	Image[] enemyEffects;
	AnimPlayer enemyAnim;
	AnimPlayer enemyDeathAnim;
	boolean enemyTurn;
	boolean enemyAttacking;
	boolean enemyHit;
	boolean enemyFleeing;
	boolean enemyBoss;
	Menu enemyMenu;
	byte[][] enemySkills;
	byte[] enemySkillCount;
	Menu skillMenu;
	static int[][] enemySkillCooldown;
	int[][] itemTable;
	int[][] itemExtra;
	int[][] bagSlots;
	int[][] storageSlots;
	int[][] equipSlots;
	int[][] keyItemSlots;
	int[][][] memberEquip;
	int[][][] memberEquipExtra;
	int gold;
	int goldDelta;
	int goldTimer;
	Menu shopMenu;
	Image[] shopIcons;
	String[] shopItems;
	boolean shopOpen;
	int shopCursor;
	int shopScroll;
	int[][] shopPrices;
	Menu buyMenu;
	int buyAmount;
	Menu sellMenu;
	Menu equipMenu;
	Menu useMenu;
	Menu dropMenu;
	Menu statusMenu;
	Menu partyMenu;
	Menu questMenu;
	Menu systemMenu;
	int systemCursor;
	Menu saveMenu;
	Menu loadMenu;
	Menu soundMenu;
	Menu helpMenu;
	int helpPage;
	Menu aboutMenu;
	int[][] mapLinks;
	Menu travelMenu;
	int travelCursor;
	Menu innMenu;
	Menu smithMenu;
	int smithCursor;
	Menu forgeMenu;
	int forgeLevel;
	Menu magicMenu;
	Menu learnMenu;
	int learnCursor;
	int[] learnList;
	Menu petMenu;
	Image[] petImages;
	byte petIndex;
	byte petFrame;
	byte petRows;
	byte petRowStep;
	byte petColumns;
	byte petColumnStep;
	boolean petVisible;
	boolean petFollowing;
	Image petIcon;
	Image petFood;
	Image petToy;
	Image petHouse;
	Image petShadow;
	Menu tradeMenu;
	Menu giftMenu;
	Menu mailMenu;
	int[] mailIds;
	int mailCount;
	int mailCursor;
	String[] mailTexts;
	int mailPage;
	Menu rankMenu;
	Script script;
	int scriptLine;
	int scriptWait;
	int scriptTarget;
	int scriptFlag;
	int scriptX;
	int scriptY;
	Menu eventMenu;
	Menu choiceMenu;
	Menu rewardMenu;
	Menu bonusMenu;
	Menu eventListMenu;
	int[] eventFlags;
	Menu achievementMenu;
	Image achievementIcon;
	Image achievementFrame;
	Image[] digitImages;
	int comboCount;
	boolean comboActive;
	public int score;
	Image scoreImage;
	Image[] rankImages;
	int[] rankScores;
	int[] rankLevels;
	Menu rankingMenu;
	Menu recordMenu;
	Menu replayMenu;
	Menu challengeMenu;
	Image challengeImage;
	String[] challengeNames;
	String[] challengeRules;
	static byte[] settings;
	Menu settingsMenu;
	boolean settingsChanged;
	int settingsCursor;
	int playTime;
	int[] timeRecords;
	int tutorialStep;
	String[] tutorialTexts;
	byte tutorialState;
	int tutorialX;
	int tutorialY;
	Image tutorialArrow;
	Image tutorialHand;
	Menu tutorialMenu;
	int storyStep;
	byte storyState;
	Menu storyMenu;
	Menu chapterMenu;
	int chapterIndex;
	int chapterCount;
	Image chapterImage;
	String[] chapterTitles;
	String[] chapterTexts;
	int creditsScroll;
	int creditsSpeed;
	String[] creditsLines;
	int bonusGold;
	int bonusExp;
	int bonusItem;
	Image bonusImage;
	boolean firstRun;
	boolean vibrationEnabled;
	Menu exitMenu;
	Menu pauseMenu;
	Menu gameOverMenu;
	Menu victoryMenu;
	boolean autoBattle;
	int autoDelay;
	static Graphics bufferGraphics;
	boolean redrawNeeded;
	int volume;
	Hashtable imageCache;
	Image cacheImage;
	byte lastKey;
	static int keyUpCode;
	static int keyDownCode;
	static int keyLeftCode;
	static int keyRightCode;
	static int keyFireCode;
	static int keyStarCode;
	static int keyPoundCode;
	static int keyLeftSoftCode;
	static int keyRightSoftCode;
	static int keyBackCode;
	static boolean keyPressed;
	static boolean keyReleased;
	static int pressX;
	static int pressY;
	static int releaseX;
	static int releaseY;
	private static int dragStartX;
	private static int dragStartY;
	private static int dragEndX;
	private static int dragEndY;
	static int clipX;
	static int clipY;
	static int clipWidth;
	static int clipHeight;
	static int frameCounter;
	static int frameTime;
	static int frameDelay;
	static int lastFrameTime;
	static int fpsCount;
	static int fpsTime;
	static int fpsValue;

	static {
		new Random();
		// Six enemies with five skill cooldowns each. These sizes must agree with enemySkills and
		// enemySkillCount built in the constructor.
		enemyAlive = new boolean[6];
		enemySkillCooldown = new int[6][5];
		// Three setting bytes, matching the three bytes read and written first in the settings
		// record.
		settings = new byte[3];
		bufferGraphics = null;
		new Vector(6);
		new Vector(8);
	}

	public GameScreen() {
		new String(" ");
		this.textSpeed = 2;
		this.textDone = false;
		this.menuIndex = 0;
		this.menuTimer = 0;
		this.menuVisible = true;
		this.cursorImages = new Image[1];
		this.cursorAnim = null;
		this.cursorStep = 1;
		this.loading = false;
		this.soundEnabled = false;
		this.loadingStep = 8;
		this.battleTarget = -1;
		this.skillReady = true;
		this.skillTimer = 0;
		this.effectImages = new Image[1];
		this.effectAnim = null;
		this.effectImage = null;
		this.hitAnim = null;
		this.hitImages = new Image[1];
		this.hitDuration = 10;
		this.hitX = 0;
		this.hitY = 0;
		this.hitDamage = 0;
		this.hitShown = false;
		this.portraitImage = null;
		this.promptText = null;
		this.questIndex = 0;
		this.questStep = 0;
		this.questState = 0;
		this.questDone = false;
		this.partyImages = new Image[8];
		this.partySlots = new int[8][2];
		this.partySize = 0;
		this.partyLeader = -1;
		this.partyCursor = 0;
		this.partyLabel = " ";
		this.slotImage = null;
		this.slotData = new int[8][4];
		this.bagImage = null;
		this.equipImage = null;
		this.statusImage = null;
		this.shopImage = null;
		this.mapImage = null;
		this.systemImage = null;
		this.panelX = 0;
		this.panelY = 0;
		this.panelWidth = 0;
		this.panelHeight = 0;
		this.panelScroll = 0;
		this.leftCode = 77;
		this.rightCode = 78;
		this.panelOpen = false;
		this.panelTab = 0;
		this.tabIndex = 0;
		this.tabCount = 6;
		// Sized from tabCount at construction. Raising tabCount later does not grow this array.
		this.tabScroll = new int[this.tabCount];
		this.arrowUp = null;
		this.arrowDown = null;
		this.arrowFrame = 0;
		this.listStart = 0;
		this.listEnd = 0;
		this.listWrap = false;
		this.listBackground = null;
		this.listIndex = 0;
		this.listSelected = -1;
		this.listX = 0;
		this.listY = 0;
		this.listWidth = 0;
		this.listHeight = 0;
		this.listRowHeight = 0;
		this.listVisibleRows = 0;
		this.listTotalRows = 0;
		this.weatherType = -1;
		this.weatherChanged = false;
		this.mapIndex = 0;
		this.miniMap = null;
		this.miniMapMarker = -1;
		this.loadingImage = null;
		this.loadingProgress = 0;
		this.loadingDone = false;
		this.loadingTimer = 0;
		this.targetIndex = -1;
		this.memberHp = new int[6];
		this.memberMp = new int[6];
		this.memberExp = new int[6];
		this.memberSelected = false;
		this.memberSwap = false;
		int[] frameOrder = { 0, 6, 0, 4, 0, 3, 0, 2, 0, 1, 0, 0 };
		this.enemyEffects = new Image[1];
		this.enemyAnim = null;
		this.enemyDeathAnim = null;
		this.enemyTurn = false;
		this.enemyAttacking = false;
		this.enemyHit = false;
		this.enemyFleeing = false;
		this.enemySkills = new byte[6][5];
		this.enemySkillCount = new byte[6];
		this.itemTable = new int[30][15];
		this.itemExtra = new int[30][6];
		this.bagSlots = new int[40][2];
		this.storageSlots = new int[50][2];
		this.equipSlots = new int[40][2];
		this.keyItemSlots = new int[20][2];
		this.memberEquip = new int[6][8][15];
		this.memberEquipExtra = new int[6][8][6];
		this.gold = 0;
		this.shopCursor = 0;
		this.shopScroll = 0;
		this.petImages = new Image[2];
		this.petIndex = 0;
		this.petFrame = 0;
		this.petRows = 6;
		this.petRowStep = 1;
		this.petColumns = 6;
		this.petColumnStep = 1;
		this.petVisible = true;
		this.petFollowing = false;
		this.petIcon = null;
		this.petFood = null;
		this.petToy = null;
		this.petHouse = null;
		this.petShadow = null;
		this.rankImages = new Image[3];
		this.rankScores = new int[3];
		this.rankLevels = new int[3];
		this.tutorialState = 0;
		this.storyStep = 0;
		this.bonusGold = 0;
		this.bonusExp = 0;
		this.bonusItem = 0;
		this.firstRun = false;
		this.vibrationEnabled = false;
		this.autoDelay = 0;
		this.redrawNeeded = false;
		this.volume = 100;
		this.imageCache = new Hashtable();
		this.cacheImage = null;
		this.lastKey = -5;
		setFullScreenMode(true);
		GameBase.initialize();
		// These overwrite any size GameBase.initialize() set, so they must stay after that call.
		GameBase.screenWidth = 320;
		GameBase.screenHeight = 240;
		super.fullRedraw = true;
		// One int per pixel for a quarter of the screen height. At 320x240 this is 320 * (240 >>
		// 2) = 320 * 60 = 19200 ints. It must come after the screen size is assigned, or it is
		// sized from whatever GameBase.initialize() left behind.
		GameBase.lineBuffer = new int[GameBase.screenWidth * (GameBase.screenHeight >> 2)];
		this.messageLines = new String[40];
		// Every line starts as "" rather than null, so code reading messageLines never meets a
		// null entry.
		for (int i = 0; i < this.messageLines.length; i++) {
			this.messageLines[i] = "";
		}
		try {
			RecordStore store;
			// Opening with true creates the store on first launch. In that case getNumRecords() is
			// 0 and the defaults branch runs.
			if ((store = RecordStore.openRecordStore("set", true)).getNumRecords() > 0) {
				restoreSettings(store.getRecord(1));
				this.firstRun = true;
			} else {
				// no saved settings yet: use defaults
				settings[1] = 1;
				// Defaults only apply when no settings record exists yet. The same values reach
				// storage through saveSettings below.
				settings[0] = 1;
				settings[2] = 0;
				this.soundEnabled = false;
				this.vibrationEnabled = false;
				this.firstRun = true;
				this.autoBattle = false;
				this.volume = 100;
			}
			store.closeRecordStore();
		} catch (Exception _ex) {
		}
		// This runs on both paths. On first launch it creates record 1 from the defaults.
		// Otherwise it rewrites the record with the values just restored.
		saveSettings();
		// This must run after the slot and table arrays above are allocated, since it fills every
		// one of them.
		resetTables();
		// The thread starts before loadResources(), so run() must tolerate resources that are not
		// loaded yet.
		this.thread = new Thread(this);
		this.thread.start();
		loadResources();
	}

// Setting --------------------------------

	private void restoreSettings(byte[] data) {
		// Restores the settings bytes, the GameBase records, play time and option flags from one
		// serialized record.
		try {
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteInput);
			// The read order and types must match saveSettings exactly: 3 bytes, 5 ints, 4
			// booleans, 1 int, which is 31 bytes.
			settings[0] = input.readByte();
			settings[1] = input.readByte();
			settings[2] = input.readByte();
			GameBase.recordStage = input.readInt();
			GameBase.recordScore = input.readInt();
			GameBase.recordGold = input.readInt();
			GameBase.recordKills = input.readInt();
			this.playTime = input.readInt();
			this.soundEnabled = input.readBoolean();
			this.vibrationEnabled = input.readBoolean();
			this.firstRun = input.readBoolean();
			this.autoBattle = input.readBoolean();
			this.volume = input.readInt();
			input.close();
			byteInput.close();
			return;
		} catch (Exception _ex) {
			// If the record is shorter or unreadable, the fields read before the failure keep
			// their new values and the rest keep whatever they held. No error reaches the caller.
			return;
		}
	}

	/**
	 * Writes the same 31-byte layout that restoreSettings reads, into record 1 of the "set" store.
	 * Any field added here must be added to restoreSettings at the same position.
	 */
	private void saveSettings() {
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(byteOutput)).writeByte(settings[0]);
			output.writeByte(settings[1]);
			output.writeByte(settings[2]);
			output.writeInt(GameBase.recordStage);
			output.writeInt(GameBase.recordScore);
			output.writeInt(GameBase.recordGold);
			output.writeInt(GameBase.recordKills);
			output.writeInt(this.playTime);
			output.writeBoolean(this.soundEnabled);
			output.writeBoolean(this.vibrationEnabled);
			output.writeBoolean(this.firstRun);
			output.writeBoolean(this.autoBattle);
			output.writeInt(this.volume);
			RecordStore store;
			if ((store = RecordStore.openRecordStore("set", true)).getNumRecords() > 0) {
				// Overwrites record 1, so it relies on the settings record having that id whenever
				// the store is non-empty.
				store.setRecord(1, byteOutput.toByteArray(), 0, byteOutput.toByteArray().length);
			} else {
				// The first record added to a newly created store gets id 1, which is the id the
				// update branch and the constructor read back.
				store.addRecord(byteOutput.toByteArray(), 0, byteOutput.toByteArray().length);
			}
			output.close();
			byteOutput.close();
			store.closeRecordStore();
			return;
		} catch (Exception _ex) {
			// On any store or stream failure nothing is reported, and the in-memory values stay as
			// they are.
			return;
		}
	}

// Utils ----------------------------------

	// Draws digits, '/' and '%' from the small number strip, 6 pixels per character
	private void drawNumber(Graphics g, String s, int x, int y) {
		// The digit strip is loaded on first use and then kept for every later call.
		if (this.digitImages == null) {
			this.digitImages = GameBase.splitImage(GameBase.loadImage("/number_m.png"), 6, 10);
		}
		int length = s.length();
		// The x position comes from the character index, not the count of characters drawn.
		// Unsupported characters therefore leave a 6-pixel gap. For example, "12/30" spans 5 * 6 =
		// 30 pixels.
		for (int i = 0; i < length; i++) {
			char ch;
			if ((ch = s.charAt(i)) == '/') {
				// Strip layout: cells 0 to 9 hold the digits, cell 10 holds '/', and cell 14 holds
				// '%'.
				g.drawImage(this.digitImages[10], x + 6 * i, y, 0);
			} else if (ch == '%') {
				g.drawImage(this.digitImages[14], x + 6 * i, y, 0);
			} else if (ch >= '0' && ch <= '9') {
				// ch - 48 maps '0' to 9 onto cells 0 to 9.
				g.drawImage(this.digitImages[ch - 48], x + 6 * i, y, 0);
			}
		}
	}

	/**
	 * Puts every slot table into its empty state. -1 marks "no item or skill" and 0 is the paired
	 * count or value.
	 */
	private void resetTables() {
		// The bounds 6 and 5 are fixed here. They must match enemySkills, enemySkillCooldown and
		// enemySkillCount, or indexing overruns or leaves rows uncleared.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				this.enemySkills[i][j] = -1;
				enemySkillCooldown[i][j] = 0;
			}
			this.enemySkillCount[i] = 0;
		}
		int bagCount = this.bagSlots.length;
		for (int i = 0; i < bagCount; i++) {
			// Column 0 holds the id, with -1 meaning empty, and column 1 holds the quantity.
			this.bagSlots[i][0] = -1;
			this.bagSlots[i][1] = 0;
		}
		int storageCount = this.storageSlots.length;
		for (int i = 0; i < storageCount; i++) {
			this.storageSlots[i][0] = -1;
			this.storageSlots[i][1] = 0;
		}
		int equipCount = this.equipSlots.length;
		for (int i = 0; i < equipCount; i++) {
			this.equipSlots[i][0] = -1;
			this.equipSlots[i][1] = 0;
		}
		int partyCount = this.partySlots.length;
		for (int i = 0; i < partyCount; i++) {
			this.partySlots[i][0] = -1;
			this.partySlots[i][1] = 0;
		}
		int slotCount = this.slotData.length;
		for (int i = 0; i < slotCount; i++) {
			this.slotData[i][0] = -1;
			this.slotData[i][1] = 0;
			this.slotData[i][2] = 0;
			this.slotData[i][3] = 0;
		}
		int keyItemCount = this.keyItemSlots.length;
		for (int i = 0; i < keyItemCount; i++) {
			this.keyItemSlots[i][0] = -1;
			this.keyItemSlots[i][1] = 0;
		}
		int itemRows = this.itemTable.length;
		for (int i = 0; i < itemRows; i++) {
			int columns = this.itemTable[i].length;
			for (int j = 0; j < columns; j++) {
				// Every cell is -1, not only column 0, so each value in a row starts as "unset".
				this.itemTable[i][j] = -1;
			}
		}
		int extraRows = this.itemExtra.length;
		for (int i = 0; i < extraRows; i++) {
			int columns = this.itemExtra[i].length;
			for (int j = 0; j < columns; j++) {
				this.itemExtra[i][j] = -1;
			}
		}
		int members = this.memberEquip.length;
		for (int i = 0; i < members; i++) {
			int slots = this.memberEquip[i].length;
			for (int j = 0; j < slots; j++) {
				int values = this.memberEquip[i][j].length;
				for (int v = 0; v < values; v++) {
					this.memberEquip[i][j][v] = 0;
					// Column 0 of each equip entry ends as -1 and the other columns as 0, so an
					// empty entry looks like the bag slots.
					this.memberEquip[i][j][0] = -1;
				}
			}
		}
		int extraMembers = this.memberEquipExtra.length;
		for (int i = 0; i < extraMembers; i++) {
			int slots = this.memberEquipExtra[i].length;
			for (int j = 0; j < slots; j++) {
				int values = this.memberEquipExtra[i][j].length;
				for (int v = 0; v < values; v++) {
					// The extra equip values use -1 throughout, unlike memberEquip, which uses 0
					// after column 0.
					this.memberEquipExtra[i][j][v] = -1;
				}
			}
		}
	}

}
