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
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Game screen that also serves as its own Runnable. The constructor starts the thread on itself,
 * so run() can execute while the constructor is still loading resources.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private boolean paused = false;
	private int tickCount = 0;
	SmsSession app;
	private UiHelper worker = new UiHelper();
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
	static ResourceArchive dialog;
	static ResourceArchive popupDialog;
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
	static SpriteFrames[] animations = new SpriteFrames[textCapacity];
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
	SpriteAnimator cursorAnim;
	int cursorStep;
	int cursorFrame;
	int[][] cursorPositions;
	boolean loading;
	boolean soundEnabled;
	int loadingStep;
	static String[] helpTexts;
	ListMenu mainMenu;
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
	SpriteAnimator effectAnim;
	Image effectImage;
	SpriteAnimator hitAnim;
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
	ListMenu optionMenu;
	ListMenu confirmMenu;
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
	Actor focusEntity;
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
	SpriteAnimator enemyAnim;
	SpriteAnimator enemyDeathAnim;
	boolean enemyTurn;
	boolean enemyAttacking;
	boolean enemyHit;
	boolean enemyFleeing;
	boolean enemyBoss;
	ListMenu enemyMenu;
	byte[][] enemySkills;
	byte[] enemySkillCount;
	ListMenu skillMenu;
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
	ListMenu shopMenu;
	Image[] shopIcons;
	String[] shopItems;
	boolean shopOpen;
	int shopCursor;
	int shopScroll;
	int[][] shopPrices;
	ListMenu buyMenu;
	int buyAmount;
	ListMenu sellMenu;
	ListMenu equipMenu;
	ListMenu useMenu;
	ListMenu dropMenu;
	ListMenu statusMenu;
	ListMenu partyMenu;
	ListMenu questMenu;
	ListMenu systemMenu;
	int systemCursor;
	ListMenu saveMenu;
	ListMenu loadMenu;
	ListMenu soundMenu;
	ListMenu helpMenu;
	int helpPage;
	ListMenu aboutMenu;
	int[][] mapLinks;
	ListMenu travelMenu;
	int travelCursor;
	ListMenu innMenu;
	ListMenu smithMenu;
	int smithCursor;
	ListMenu forgeMenu;
	int forgeLevel;
	ListMenu magicMenu;
	ListMenu learnMenu;
	int learnCursor;
	int[] learnList;
	ListMenu petMenu;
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
	ListMenu tradeMenu;
	ListMenu giftMenu;
	ListMenu mailMenu;
	int[] mailIds;
	int mailCount;
	int mailCursor;
	String[] mailTexts;
	int mailPage;
	ListMenu rankMenu;
	MapScene script;
	int scriptLine;
	int scriptWait;
	int scriptTarget;
	int scriptFlag;
	int scriptX;
	int scriptY;
	ListMenu eventMenu;
	ListMenu choiceMenu;
	ListMenu rewardMenu;
	ListMenu bonusMenu;
	ListMenu eventListMenu;
	int[] eventFlags;
	ListMenu achievementMenu;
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
	ListMenu rankingMenu;
	ListMenu recordMenu;
	ListMenu replayMenu;
	ListMenu challengeMenu;
	Image challengeImage;
	String[] challengeNames;
	String[] challengeRules;
	static byte[] settings;
	ListMenu settingsMenu;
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
	ListMenu tutorialMenu;
	int storyStep;
	byte storyState;
	ListMenu storyMenu;
	ListMenu chapterMenu;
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
	ListMenu exitMenu;
	ListMenu pauseMenu;
	ListMenu gameOverMenu;
	ListMenu victoryMenu;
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
		GameCanvas.detectTransparentColor();
		// These overwrite any size GameBase.initialize() set, so they must stay after that call.
		GameCanvas.screenWidth = 320;
		GameCanvas.screenHeight = 240;
		super.dirty = true;
		// One int per pixel for a quarter of the screen height. At 320x240 this is 320 * (240 >>
		// 2) = 320 * 60 = 19200 ints. It must come after the screen size is assigned, or it is
		// sized from whatever GameBase.initialize() left behind.
		GameCanvas.pixelBuffer = new int[GameCanvas.screenWidth * (GameCanvas.screenHeight >> 2)];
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
		loadNpcData();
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
			GameCanvas.recordStage = input.readInt();
			GameCanvas.recordScore = input.readInt();
			GameCanvas.recordGold = input.readInt();
			GameCanvas.recordKills = input.readInt();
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
		RecordStore store = null;
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(byteOutput)).writeByte(settings[0]);
			output.writeByte(settings[1]);
			output.writeByte(settings[2]);
			output.writeInt(GameCanvas.recordStage);
			output.writeInt(GameCanvas.recordScore);
			output.writeInt(GameCanvas.recordGold);
			output.writeInt(GameCanvas.recordKills);
			output.writeInt(this.playTime);
			output.writeBoolean(this.soundEnabled);
			output.writeBoolean(this.vibrationEnabled);
			output.writeBoolean(this.firstRun);
			output.writeBoolean(this.autoBattle);
			output.writeInt(this.volume);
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
			// they are. An opened store is still closed.
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
			return;
		}
	}

// Utils ----------------------------------

	// Draws digits, '/' and '%' from the small number strip, 6 pixels per character
	private void drawNumber(Graphics g, String s, int x, int y) {
		// The digit strip is loaded on first use and then kept for every later call.
		if (this.digitImages == null) {
			this.digitImages = GameCanvas.splitImage(GameCanvas.loadImage("/number_m.png"), 6, 10);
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

    // Key codes: 1/116 up, 2/98 down, 3/102 left, 4/104 right, 5/103 fire, 6 left soft key, 7 right soft key
    protected final void keyPressed(int keyCode) {
        // Negative key codes are folded onto positive ones, so -6 and 6 act the same. Nothing
        // follows the switch, so return and break end the method alike.
        int key = Math.abs(keyCode);
        // While input is locked every key is dropped, whatever the state.
        if (GameCanvas.inputLocked) {
            return;
        }
        switch (gameState) {
            case -3:
                // When both help and info menus exist, the same key goes to both.
                if (soundMenu != null) {
                    soundMenu.handleKey(key);
                }
                if (helpMenu != null) {
                    helpMenu.handleKey(key);
                    return;
                }
                break;
            case -2:
                if (giftMenu != null) {
                    giftMenu.handleKey(key);
                    return;
                }
                break;
            case 1:
                // Left soft or fire starts with volume 60, and the right soft key with volume 0.
                // Off the farm the main assets load first; on the farm the game starts directly.
                if (key == 6 || key == 5) {
                    System.out.println("zuozuozuozuozuozuozuozuozuo");
                    MusicPlayer.volume = 60;
                    if (!this.menuVisible) {
                        this.loadMainAssets();
                    } else {
                        this.startGame();
                    }
                    return;
                }
                if (key == 7) {
                    System.out.println("youyouyouyouyouyouyouyouyou");
                    MusicPlayer.volume = 0;
                    if (!this.menuVisible) {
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
                	switch (cursorFrame){
                	case 0:
                        loading=true;
                        GameCanvas.refreshDialog();
                        initGame(false);
                		break;
                	case 1:
						initGame(true);
                		break;
                	case 2:
                        tutorialX=0;
                        tutorialTexts = GameCanvas.wrapText(Labels.helpText, 155);
                        gameState=6;
                        tutorialState=1;
                		break;
                	case 3:
                        tutorialX=0;
                        tutorialTexts=GameCanvas.wrapText(Labels.aboutText, 155);
                        gameState=7;
                		break;
                	case 5:
                        GameCanvas.refreshDialog();
                        MainMidlet.quitApp();
                		break;
                	}
                    break;
                case 3:
                case 102:
                	// The title cursor runs 0..5 and wraps, but entry 4 is always skipped. Left
                	// from 5 lands on 3, and right from 3 lands on 5.
                	cursorFrame=--cursorFrame<0?5:cursorFrame;
                	if(cursorFrame==4)
                		cursorFrame=3;
                    break;
                case 4:
                case 104:
                	cursorFrame=++cursorFrame>5?0:cursorFrame;
                	if(cursorFrame==4)
                		cursorFrame=5;
                    break;
                }
                return;
            case 4:
                if (this.challengeMenu != null && this.challengeMenu.isFocused()) {
                    this.challengeMenu.handleKey(key);
                    if (key == 7) {
                        this.challengeMenu = null;
                        this.gameState = 3;
                    }
                }
                break;
            case 6:
            case 7:
                switch (key) {
                    case 1:
                    case 116:
                        if (this.tutorialState == 2) {
                            // Text scrolls in 22-pixel lines. In textMode 2 the view is 208 pixels
                            // high. Scrolling up from the top re-centres it at (screenHeight -
                            // 208) / 2, which is 56 on a 320-pixel screen, instead of clamping at
                            // 0.
                            if (this.tutorialX < 0) {
                                this.tutorialX += 22;
                            } else {
                                this.tutorialX = (GameCanvas.screenHeight - 208) / 2;
                            }
                        } else if (this.tutorialX < 0) {
                            this.tutorialX += 22;
                        } else {
                            this.tutorialX = 0;
                        }
                        break;
                    case 2:
                    case 98:
                        if (this.tutorialState == 2) {
                            // Down stops once lineScroll reaches the page length minus the view
                            // height. The check is made before stepping, so it can pass that limit
                            // by less than one line. For example, 20 lines in a 320-pixel view
                            // stop at -132 (the limit is -120).
                            if (this.tutorialX > -(this.tutorialTexts.length * 22 - 208)) {
                                this.tutorialX -= 22;
                            }
                        } else if (this.tutorialX > -(this.tutorialTexts.length * 22 - GameCanvas.screenHeight)) {
                            this.tutorialX -= 22;
                        }
                        break;
                    case 7:
                        this.tutorialTexts = null;
                        if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.rankingMenu == null) {
                            this.gameState = 3;
                        } else {
                            this.gameState = 26;
                            this.rankingMenu.show();
                        }
                        break;
                }
                return;
            case 11:
                // While an action is pending the map ignores every key, including the soft keys.
                if (this.warpPending) return;
            	switch(key){
            	case 1:
            	case 116:
            		// Only one direction flag is held at a time. Each press clears all four and
            		// sets the new one.
            		GameCanvas.keyRight=false;
            		GameCanvas.keyLeft=false;
            		GameCanvas.keyDown=false;
            		GameCanvas.keyUp=false;
            		GameCanvas.keyUp=true;
            		break;
            	case 2:
            	case 98:
            		GameCanvas.keyRight=false;
            		GameCanvas.keyLeft=false;
            		GameCanvas.keyDown=false;
            		GameCanvas.keyUp=false;
            		GameCanvas.keyDown=true;
            		break;
            	case 3:
            	case 102:
            		GameCanvas.keyRight=false;
            		GameCanvas.keyLeft=false;
            		GameCanvas.keyDown=false;
            		GameCanvas.keyUp=false;
            		GameCanvas.keyLeft=true;
            		break;
            	case 4:
            	case 104:
            		GameCanvas.keyRight=false;
            		GameCanvas.keyLeft=false;
            		GameCanvas.keyDown=false;
            		GameCanvas.keyUp=false;
            		GameCanvas.keyRight=true;
            		break;
            	case 5:
            	case 103:
            		if(GameCanvas.sceneIndex==5){
						if(!inventoryOpen && getEntity(selectedItem)!=null && skillMenu==null){
							if(getEntity(selectedItem).canTurn){
								getEntity(selectedItem).setDirection(focusEntity.frame);
							}
							if(getEntity(selectedItem).tag!=null){
								this.loadTextLines(dialog, getEntity(selectedItem).tag);
							}
							this.setState(3);
						}
						// Independently of the entity above, a map tile in front of the player
						// triggers its script. The file must lie inside the mapColumns * mapRows
						// grid and be found by findHitBox at the player's own tile. Files under
						// "npcs" are excluded.
						this.itemCount = this.tileInDirection(this.focusEntity, this.focusEntity.frame);
						int n1;
						// Interact with a scripted map tile in front of the player
						if (this.itemCount >= 0 && this.itemCount < scrollX*scrollY
								&& (n1 = this.findHitBox(this.focusEntity.posX, this.focusEntity.posY)) > -1
								&& !this.itemDescriptions[n1].startsWith("npcs")) {
							// state is parked at -1 while the script loads and then restored.
							// previousState is left at -1 afterwards, so any earlier value saved
							// there is lost.
							this.previousState = this.gameState;
							this.gameState = -1;
							this.loadTextLines(dialog, "/" + this.itemDescriptions[n1]);
							this.gameState = this.previousState;
							this.previousState = -1;
							this.setState(3);
						}
            		}
					// Fire is latched after clearing the direction flags, so fire and a direction
					// are never both set. This latch happens in every gameMode, not only mode 5.
					GameCanvas.keyFire=false;
					GameCanvas.keyRight=false;
					GameCanvas.keyLeft=false;
					GameCanvas.keyDown=false;
					GameCanvas.keyUp=false;
					GameCanvas.keyFire=true;
            		break;
            	case 6:
            		if(GameCanvas.sceneIndex==5){
            			gameState=25;
            		}
            		break;
            	case 7:
            		if(enemyTurn){
            			enemyMenu = new ListMenu("    商店", Labels.shopItems, 0, 0, 6, 1, 100);
	            		enemyMenu.centerVertically();
	            		enemyMenu.centerHorizontally();
	            		enemyMenu.show();
	            		gameState=70;
            		}
            		break;
            	case 106:
            		break;
            	// Key 117 overwrites the two base stats with fixed values. Key 106 is accepted and
            	// ignored.
            	case 117:
            		petRows=21;
            		petFrame=59;
            		break;
            	}
                return;
            case 21:
                if (!GameCanvas.isActionKey(key) && key != 2 && key != 98) {
                    break;
                }
                // Dialog text advances two lines per press. Once past the end, the talk ends and
                // the game returns to the effect screen (57) if one is active, otherwise to the
                // map with previousState 21. While loading, only the status is updated.
                this.skillTimer += 2;
                if (GameScreen.skillNames != null && this.skillTimer >= GameScreen.skillNames.length) {
                    int entityIndex;
                    if ((entityIndex = this.findEntityIndex(this.skillText)) != -1) {
                        actors.elementAt(entityIndex);
                    }
                    this.selectedItem = -1;
                    this.mainMenuOpen = false;
                    if (this.script == null) {
                        if (this.memberSwap) {
                            this.setState(3);
                        } else {
                            this.gameState = 11;
                            this.previousState = 21;
                            this.setState(3);
                        }
                    } else {
                        this.gameState = 57;
                        this.setState(3);
                    }
                }
                break;
            case 22:
            case 62:
                this.mainMenu = null;
                this.skillRange = 0;
                System.gc();
                if (this.script == null) {
                    this.gameState = this.previousState;
                } else {
                    this.gameState = 57;
                }
                this.setState(3);
                break;
            case 24:
                if (key == 7) {
                    this.targetImage = null;
                    if (this.statsImage != null) {
                        this.statsImage = null;
                    }
                    GameCanvas.inputLocked = false;
                    for (int i = 0; i < this.itemNames.length; ++i) {
                        this.loadFrameAt(this.itemNames[i], i);
                    }
                    this.gameState = 11;
                    this.setState(3);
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
                    	if (this.cursorStep < 6) {
                            ++this.cursorStep;
                        } else {
                            this.cursorStep = 1;
                        }
                    	break;
                    case 3: 
                    case 102:
                    case 116: 
                    case 1: 
                        if (this.cursorStep > 1) {
                            --this.cursorStep;
                        } else {
                            this.cursorStep = 6;
                        }
                    	break;
                    case 5: 
                    case 6: 
                    case 103:
                    	switch (this.cursorStep) {
                        case 1: 
                        	this.initMode(0);
                            break;
                        case 2: 
                        	// Rows 2 and 3 load the same frame and label images with different
                        	// animal images, then open their viewer (64 or 66).
                        	this.shopImage = GameCanvas.loadImage("/ji_zi1.png");
                            this.mapImage = GameCanvas.loadImage("/ji_zi2.png");
                            this.bagImage = GameCanvas.loadImage("/ji1.png");
                            this.equipImage = GameCanvas.loadImage("/ji2.png");
                            GameCanvas.loadImage("/ji3.png");
                            this.statusImage = GameCanvas.loadImage("/yangbanji.png");
                            GameCanvas.loadImage("/yinying.png");
                            this.systemImage = GameCanvas.loadImage("/shuijing.png");
                            this.gameState = 64;
                            break;
                        case 3: 
                        	this.shopImage = GameCanvas.loadImage("/ji_zi1.png");
                            this.mapImage = GameCanvas.loadImage("/ji_zi2.png");
                            this.bagImage = GameCanvas.loadImage("/niu1.png");
                            this.equipImage = GameCanvas.loadImage("/niu2.png");
                            GameCanvas.loadImage("/niu3.png");
                            this.statusImage = GameCanvas.loadImage("/yangbanniu.png");
                            GameCanvas.loadImage("/yinying.png");
                            this.systemImage = GameCanvas.loadImage("/shuijing.png");
                            this.gameState = 66;
                            break;
                        case 4: 
                        	this.loadIcons();
                            break;
                        case 5:
                        	this.prepareTexts();
                        	break;
                        case 6: 
                        	if (firstRun) {
                                this.rankingMenu = new ListMenu(null, Labels.systemOptionsFull, 0, 0, Labels.systemOptionsFull.length, 1, 160);
                            } else {
                                this.rankingMenu = new ListMenu(null, Labels.systemOptions, 0, 0, Labels.systemOptions.length, 1, 100);
                            }
                            this.rankingMenu.centerVertically();
                            this.rankingMenu.centerHorizontally();
                            this.rankingMenu.show();
                            this.gameState = 26;
                            break;
                    }
                    break;
                    case 7: 
                        // Leaving the pause menu drops its images. tileCache must have at least
                        // two entries here.
                        this.gameState = 11;
                        GameCanvas.sceneIndex = 5;
                        this.shopIcons = null;
                        this.petImages[1] = null;
                        this.petImages[0] = null;
                        this.petIcon = null;
                        this.petShadow = null;
                        this.systemImage = null;
                        this.statusImage = null;
                        this.equipImage = null;
                        this.bagImage = null;
                        this.mapImage = null;
                        this.shopImage = null;
                        this.tabIconsSelected = null;
                        this.tabIcons = null;
                        break;
                }
                break;
            case 26:
                if (this.rankingMenu != null && this.rankingMenu.isFocused()) {
                    this.rankingMenu.handleKey(key);
                    if (key == 7) {
                        this.rankingMenu = null;
                        this.gameState = 25;
                    }
                }
                break;
            case 27:
            	if (loadMenu != null && loadMenu.isFocused()) {
                    loadMenu.handleKey(key);
                    if (key == 7) {
                        loadMenu = null;
                        this.gameState = 27;
                        sellMenu.show();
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
                        if (this.arrowFrame == 0) {
                            if (this.arrowTimer <= 3) {
                                this.arrowFrame = 1;
                                this.listStart = 4+this.arrowTimer;
                                this.arrowTimer+=8;
                            } else {
                                this.arrowTimer-=4;
                            }
                        } else {
                            // Up from the inventory's top row lands in the same column of the
                            // bag's bottom row, so slot 1 goes to bag cell 9.
                            if (this.listStart < 4) {
                                this.arrowFrame = 0;
                                this.arrowTimer = 8+this.listStart;
                            } else {
                                this.listStart-=4;
                            }
                        }
                		break;
                		
                	case 2:
                	case 98:
                        if (this.arrowFrame == 0) {
                            // Down from the bag's bottom row enters the inventory's top row, so
                            // cell 10 goes to slot 2. Down from the inventory's bottom row returns
                            // to the bag's top row.
                            if (this.arrowTimer >= 8) {
                                this.arrowFrame = 1;
                                this.listStart=this.arrowTimer-8;
                                this.arrowTimer-=8;
                            } else {
                                this.arrowTimer+=4;
                            }
                        } else {
                            if (this.listStart < 4) {
                                this.listStart+=4;
                            } else {
                                this.arrowFrame = 0;
                                this.arrowTimer=this.listStart-4;
                            }
                        }
                		break;
                		
                	case 3: 
                	case 102:
                        if (this.arrowFrame == 0) {
                            // Left from bag cell 0 moves back one page and puts the cursor on that
                            // page's last cell. From page 0 it wraps to page gridItems.length /
                            // 12, so 25 items give page 2. With no items the page stays at 0.
                            if (this.arrowTimer <= 0) {
                                if (this.listEnd == 0) {
                                    if (this.shopPrices != null) {
                                        this.listEnd=this.shopPrices.length/12;
                                    }
                                } else {
                                    --this.listEnd;
                                }
                                this.arrowTimer = 11;
                            } else {
                                --this.arrowTimer;
                            }
                        } else {
                            if (this.listStart > 0) {
                                --this.listStart;
                            } else {
                                this.listStart = 7;
                            }
                        }
                    	break;
                    	
                    case 4: 
                    case 104:
                        if (this.arrowFrame == 0) {
                            // Right from cell 11 moves forward one page only while the next page
                            // starts inside gridItems. With 25 items, pages 0, 1 and 2 are
                            // visited, then the page wraps to 0.
                            if (this.arrowTimer >= 11) {
                                if (this.shopPrices != null) {
                                    if ((this.listEnd+1)*12 < this.shopPrices.length) {
                                        ++this.listEnd;
                                    } else {
                                        this.listEnd = 0;
                                    }
                                }
                                this.arrowTimer = 0;
                            } else {
                                ++this.arrowTimer;
                            }
                        } else {
                            if (this.listStart < 7) {
                                ++this.listStart;
                            } else {
                                this.listStart = 0;
                            }
                        }
                		break;
                		
                    case 5: 
                    case 6: 
                    case 103:
                        if (this.arrowFrame == 0) {
                        	// The absolute bag index is cursorIndex2 + bagScroll * 12, so cell 3
                        	// on page 1 is entry 15. An empty or already emptied cell (null icon)
                        	// ignores the key.
                        	if(this.npcImages==null||this.arrowTimer+this.listEnd*12>=this.npcImages.length||this.npcImages[this.arrowTimer+this.listEnd*12]==null){
                        		return;
                        	}
                            // Find the inventory slot that already holds this item id. If several
                            // slots match, the last one wins.
                            boolean found = false;
                            int slot = -1;
                            for (int j = 0; j < this.partySlots.length; ++j) {
                                if (this.partySlots[j][0] == this.shopPrices[this.arrowTimer+this.listEnd*12][0]) {
                                    found = true;
                                    slot = j;
                                }
                            }
                            // If no slot holds the item, take the first slot whose id is -1. slot
                            // stays -1 when every slot is occupied.
                            if (!found) {
                                for (int k = 0; k < this.partySlots.length; ++k) {
                                    if (this.partySlots[k][0] == -1) {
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
                                if (this.partySlots[slot][1]+this.shopPrices[this.arrowTimer+this.listEnd*12][1] <= 9) {
                                    this.addItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], this.shopPrices[this.arrowTimer+this.listEnd*12][1], true);
                                    this.consumeItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], this.shopPrices[this.arrowTimer+this.listEnd*12][1], false);
                                    this.npcImages[this.arrowTimer+this.listEnd*12] = null;
                                } else {
                                    // Otherwise only enough to reach 9 moves, and the rest stays
                                    // in the bag. For example, 6 held and 5 in the bag moves 3 and
                                    // leaves 2. The cell keeps its icon while anything remains.
                                    this.shopPrices[this.arrowTimer+this.listEnd*12][1]-=9-this.partySlots[slot][1];
                                    this.consumeItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], 9-this.partySlots[slot][1], false);
                                    this.addItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], 9-this.partySlots[slot][1], false);
                                    if (this.shopPrices[this.arrowTimer+this.listEnd*12][1] <= 0) {
                                        this.npcImages[this.arrowTimer+this.listEnd*12] = null;
                                    }
                                }
                            } else {
                                // A new slot also takes at most 9. From a bag stack of 14, 9 move
                                // and 5 stay in the bag.
                                if (slot != -1) {
                                    if (this.shopPrices[this.arrowTimer+this.listEnd*12][1] > 9) {
                                        this.addItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], 9, false);
                                        this.consumeItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], 9, false);
                                        this.shopPrices[this.arrowTimer+this.listEnd*12][1] -= 9;
                                    } else {
                                        this.addItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], this.shopPrices[this.arrowTimer+this.listEnd*12][1], false);
                                        this.consumeItem(this.shopPrices[this.arrowTimer+this.listEnd*12][0], this.shopPrices[this.arrowTimer+this.listEnd*12][1], false);
                                        this.npcImages[this.arrowTimer+this.listEnd*12] = null;
                                        miniMapY=0;
                                    }
                                } else {
                                    // With no matching slot and no empty slot, nothing moves and
                                    // the key is consumed here.
                                    showOptionMessage("背包又满了啊。那个老河马给我这么小的背包，气死我了。", 4000, "", "", "", "");
                                    return;
                                }
                            }
                        } else {
                        	// From the inventory side the whole stack goes back to the bag. The
                        	// bag list is then rebuilt from bagSourceItems with layoutMode reset
                        	// to 0, so the cursor's page may now show different items.
                        	if(this.partyImages[this.listStart]==null)
                        		return;
                            this.addItemToPack(this.partySlots[this.listStart][0], this.partySlots[this.listStart][1], false);
                            this.removeItem(this.partySlots[this.listStart][0], this.partySlots[this.listStart][1], false);
                            this.buyAmount=0;
                            this.shopPrices=this.filterByLayout(this.bagSlots);
                            if(this.shopPrices!=null){
                            	String[] string3 = new String[this.shopPrices.length];
                                for (int n6 = 0; n6 < string3.length; ++n6) {
                                    string3[n6] = GameCanvas.tipTexts[this.shopPrices[n6][0]]+"      X"+this.shopPrices[n6][1];
                                }
                                this.loadIcons(this.shopPrices);
                            	// The menu is placed relative to a centred 176x208 area. On a
                            	// 240x320 screen, x is 32 + 10 = 42 and y is -20 + 56 + 48 = 84.
                            	this.sellMenu = new ListMenu(null, string3, (GameCanvas.screenWidth - 176) / 2 + 10, -20 + (GameCanvas.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.sellMenu.wideText = true;
                            	this.sellMenu.drawFrame= false;
                            	this.sellMenu.show();
                            }else{
                            	this.loadIcons(this.shopPrices);
                                // An empty bag still gets a one-line menu, so detailMenu is never
                                // left null after this key.
                                String[] string4 = new String[1];
                                for (int n6 = 0; n6 < string4.length; ++n6) {
                                    string4[n6] = "没有物品";
                                }
                            	
                            	this.sellMenu = new ListMenu(null, string4, (GameCanvas.screenWidth - 176) / 2 + 10, -20 + (GameCanvas.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.sellMenu.wideText = true;
                            	this.sellMenu.drawFrame= false;
                            	this.sellMenu.show();
                            	return;
                            }
                        }
                    	break;
                    	
                    case 7: 
                        this.gameState = 11;
                        GameCanvas.sceneIndex = 5;
                        this.petHouse=null;
                        this.enemyCursor=null;
                        this.arrowUp=null;
                        this.listEnd=0;
                        this.arrowTimer=0;
                        this.sellMenu=null;
                    	break;
                }
                break;
            case 28:
                if (magicMenu != null && magicMenu.isFocused()) {
                    switch (key) {
                    case 1:
                    case 2:
                    case 98:
                    case 116:
                        magicMenu.handleKey(key);
                        return;
                    case 6: 
                    case 5: 
                    case 103:
                        magicMenu.handleKey(key);
                        return;
                    case 3: 
                    case 102:
                        this.goldDelta--;
                        if (this.goldDelta < 0) {
                            this.goldDelta = this.timeRecords.length - 1;
                        }
                        // Left and right cycle the shown item through counts, wrapping at both
                        // ends, and rebuild the menu for it.
                        this.goldTimer = this.timeRecords[this.goldDelta];
                        GameCanvas.loadImage("/grt"+this.goldTimer+".png");
                        this.buildEquipMenu();
                        return;
                    case 4: 
                    case 104:
                        ++this.goldDelta;
                        if (this.goldDelta > this.timeRecords.length - 1) {
                            this.goldDelta = 0;
                        }
                        this.goldTimer = this.timeRecords[this.goldDelta];
                        GameCanvas.loadImage("/grt"+this.goldTimer+".png");
                        this.buildEquipMenu();
                        return;
                    case 7: 
                        this.magicMenu = null;
                        this.initMode(0);
                        return;		
                    }
                    return;
                }
                if (learnMenu != null && learnMenu.isFocused()) {
                    learnMenu.handleKey(key);
                    if (key == 7) {
                        learnMenu = null;
                        // Closing either confirmation reopens equipMenu, so equipMenu must still
                        // exist here.
                        this.magicMenu.show();
                    }
                    return;
                }
                if (petMenu != null && petMenu.isFocused()) {
                    petMenu.handleKey(key);
                    if (key == 7) {
                        petMenu = null;
                        learnMenu = null;
                        this.magicMenu.show();
                    }
                }
                break;
            case 29:
                if (key == 1||key == 116) {
                    // listTotal is the number of option lines in all groups before the selected
                    // one, and listOffset is the first visible line. Moving up subtracts the
                    // previous group's length. It then clamps the offset so the new group's first
                    // line is not above the view.
                    if (this.confirmMenu.getCursor() - 1 >= 0) {
                        this.questStep -= this.questTexts[this.confirmMenu.getCursor() - 1].length;
                        this.confirmMenu.cursor--;
                    }
                    if (this.questIndex > this.questStep) {
                        this.questIndex = this.questStep;
                    }
                }
                // Moving down adds the current group's length before advancing. The view is then
                // scrolled so the new group's last line sits on the bottom row. For example, with
                // group lengths 3, 4, 2 and visibleRows 4, going down from group 0 gives listTotal
                // 3, group end 7 and listOffset 3.
                if ((key == 2||key == 98) && this.confirmMenu.getCursor() + 1 < this.confirmMenu.items.length) {
                    this.questStep += this.questTexts[this.confirmMenu.getCursor()].length;
                    this.confirmMenu.cursor++;
                    if (this.questIndex + this.confirmMenu.visibleRows <= this.questStep + this.questTexts[this.confirmMenu.getCursor()].length) {
                        this.questIndex = this.questStep + this.questTexts[this.confirmMenu.getCursor()].length - this.confirmMenu.visibleRows;
                    }
                }
                if (GameCanvas.isActionKey(key)) {
                    this.confirmMenu.handleKey(key);
                }
                // The dialog can only be left after saveConfirmed is set. On leaving, progress for
                // this caption is stored as the last option index, and the dialog buffers are
                // dropped before returning to the map (11) or the effect screen (57).
                if (key == 7 && this.optionsOpen) {
                    GameCanvas.keywordValues[this.indexOfKeyword(this.promptText)] = this.confirmMenu.items.length - 1;
                    this.optionMenu = null;
                    this.confirmMenu = null;
                    this.questTexts = null;
                    this.questTitles = null;
                    System.gc();
                    if (this.script == null) {
                        this.gameState = 11;
                    } else {
                        this.gameState = 57;
                    }
                    this.setState(3);
                }
                break;
            case 33:
            	if(buyMenu != null && buyMenu.isFocused()){
            		buyMenu.handleKey(key);
            		if(this.shopPrices!=null){
            			// After each key the selected item's description is rewrapped at width 85.
            			// More than 10 lines makes it scrollable.
            			this.shopItems = GameCanvas.wrapText(GameCanvas.levelNames[this.shopPrices[this.buyMenu.getCursor()][0]], 85);
            			if (this.shopItems.length > 10) {
            				this.shopOpen = true;
                        }
            			else {
            				this.shopOpen = false;
                        }
            		}
            		if (key == 7) {
            			this.buyMenu = null;
            			this.gameState = 25;
            			this.shopMenu.show();
            		}
            	}
            	break;
            case 34:
            	// The 8 slots form two rows of four. Up and down switch rows (slot plus or minus
            	// 4), and left/right wrap between 0 and 7.
            	if ((key == 116||key == 1||key == 98||key == 2)) {
            		if(this.partySize<4){
            			this.partySize+=4;
            		}else{
            			this.partySize-=4;
            		}
            	}
            	if (key == 102||key == 3) {
            		if(this.partySize==0){
            			this.partySize=7;
            		}else{
            			this.partySize--;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.partySize==7){
            			this.partySize=0;
            		}else{
            			this.partySize++;
            		}
            	}
                if (key == 6||key== 5||key == 103) {
                	
                	// With an empty hand (equippedItemId -1), the slot's whole stack is lifted
                	// into the hand and its inventory entry removed. Picking an empty slot
                	// therefore leaves the hand empty. Negative ids get a blank label instead of
                	// an itemLabels lookup.
                	if (this.partyLeader == -1) {
                		this.partyCursor=this.partySlots[this.partySize][1];
                		this.partyLeader = this.partySlots[this.partySize][0];
                        if(this.partyLeader>=0)
                        	this.partyLabel = GameCanvas.helpTexts[partyLeader];
                        else
                        	this.partyLabel =" ";
                        this.slotImage=this.partyImages[this.partySize];
                        this.removeItem(this.partySlots[this.partySize][0], this.partySlots[this.partySize][1], false);
                	} else {
                        // With an item in hand, hand and slot swap id, count and icon. For
                        // example, holding 5 x3 over a slot with 7 x2 leaves 5 x3 in the slot and
                        // 7 x2 in the hand.
                        int n6 = this.partySlots[this.partySize][0];
                        Image image = this.partyImages[this.partySize];
                        int n7 = this.partySlots[this.partySize][1];
                    	
                        this.partySlots[this.partySize][0] = this.partyLeader;
                        this.partyImages[this.partySize] = this.slotImage;
                        this.partySlots[this.partySize][1] = this.partyCursor;
                        
                    	if(this.partySlots[this.partySize][0]==-1){
                    		this.addItem(this.partyLeader, this.partyCursor, false);
                    	}
                        this.partyLeader = n6;
                        if(this.partyLeader>=0)
                        	this.partyLabel = GameCanvas.helpTexts[this.partyLeader];
                        else
                        	this.partyLabel =" ";
                        this.slotImage = image;
                        this.partyCursor = n7;
                	}
                }
                if (key == 7) {
                	System.gc();
                    this.gameState = 25;
                }
                break;
            case 35:
                // The first open panel in this fixed order takes the key. Closing any of them
                // returns to the bag (27) and reopens detailMenu.
                if (this.partyMenu != null && this.partyMenu.isFocused()) {
                    this.partyMenu.handleKey(key);
                    if (key == 7) {
                        this.partyMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.questMenu != null && this.questMenu.isFocused()) {
                    this.questMenu.handleKey(key);
                    if (key == 7) {
                        this.questMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.innMenu != null && this.innMenu.isFocused()) {
                    this.innMenu.handleKey(key);
                    if (key == 7) {
                        this.innMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.useMenu != null && this.useMenu.isFocused()) {
                    this.useMenu.handleKey(key);
                    if (key == 7) {
                        this.useMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.systemMenu != null && this.systemMenu.isFocused()) {
                    this.systemMenu.handleKey(key);
                    if (key == 7) {
                        this.systemMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.dropMenu != null && this.dropMenu.isFocused()) {
                    this.dropMenu.handleKey(key);
                    if (key == 7) {
                        this.dropMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.statusMenu != null && this.statusMenu.isFocused()) {
                    this.statusMenu.handleKey(key);
                    if (key == 7) {
                        this.statusMenu = null;
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.equipMenu != null && this.equipMenu.isFocused()) {
                    this.equipMenu.handleKey(key);
                    if (key == 7) {
                        this.equipMenu = null;
                        if (this.forgeMenu != null) {
                            this.forgeMenu = null;
                        }
                        this.gameState = 27;
                        this.sellMenu.show();
                    }
                    return;
                }
                if (this.saveMenu != null && this.saveMenu.isFocused()) {
                    this.saveMenu.handleKey(key);
                }
                break;
            case 36:
                break;
            case 37:
                // An open overlay takes the key before the card panel. Closing the card panel
                // reopens confirmMenu, which must exist.
                if (this.travelMenu != null && this.travelMenu.isFocused()) {
                    this.travelMenu.handleKey(key);
                    return;
                }
                if (this.aboutMenu != null && this.aboutMenu.isFocused()) {
                    this.aboutMenu.handleKey(key);
                    if (key == 7) {
                        this.aboutMenu = null;
                        this.gameState = 27;
                        this.loadMenu.show();
                    }
                }
                break;
            case 39:
                // heldIndex is looked up for the item under the cursor before any move. Fire and
                // the confirm screen (43) rely on it.
                if (key == 1||key == 2||key == 116||key == 98||key == 5||key == 103 || key == 6) {
                    if (this.listVisibleRows < this.eventFlags.length) {
                        this.scriptX = this.indexOfKey(this.partySlots, this.eventFlags[this.listVisibleRows]);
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
	                    if (this.listVisibleRows < this.listHeight*6 - 1) {
	                        ++this.listVisibleRows;
	                    } else {
	                        this.listVisibleRows = 0;
	                    }
	                    if (this.listVisibleRows < this.eventFlags.length) {
	                        this.choiceMenu.handleKey(2);
	                    }
	                    if (this.listWidth < 5) {
	                        ++this.listWidth;
	                    } else {
	                        if (this.listRowHeight < this.listHeight - 1) {
	                            ++this.listRowHeight;
	                        } else {
	                            this.listRowHeight = 0;
	                        }
	                        this.listWidth = 0;
	                    }
	                    break;
	                case 5:
	                case 103:
	                    if (this.listVisibleRows < this.eventFlags.length) {
	                        // Items whose id equals chickenRows or cowRows are limited by
	                        // chickenFeeds and cowFeeds to 4. All other items may be bought only
	                        // while fewer than 9 are held.
	                        if (this.eventFlags[this.listVisibleRows] == this.leftCode || this.eventFlags[this.listVisibleRows] == this.rightCode) {
	                            if (this.eventFlags[this.listVisibleRows] == this.leftCode) {
	                                if (this.panelX < 4) {
	                                	this.gameState=43;
	                                } else {
	                                	showOptionMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            } else if (this.eventFlags[this.listVisibleRows] == this.rightCode) {
	                                if (this.panelY < 4) {
	                                	this.gameState=43;
	                                } else {
	                                	showOptionMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            }
	                        } else {
	                            this.scriptX = this.indexOfKey(this.partySlots, this.eventFlags[this.listVisibleRows]);
	                            if (this.scriptX == -1 || this.partySlots[this.scriptX][1] < 9) {
	                            	this.gameState=43;
	                            } else {
	                            	showOptionMessage("背包中此物品已到达上限，破背包！！", 4000, "", "", "", "");
	                            }
	                        }
	                    }
	                    break;
	                case 102:
	                case 3:
	                    if (this.listVisibleRows < this.eventFlags.length) {
	                        this.choiceMenu.handleKey(1);
	                    }
	                    if (this.listVisibleRows > 0) {
	                        --this.listVisibleRows;
	                    } else {
	                        this.listVisibleRows = this.listHeight*6 - 1;
	                    }
	                    if (this.listWidth > 0) {
	                        --this.listWidth;
	                    } else {
	                        if (this.listRowHeight == 0) {
	                            this.listRowHeight = this.listHeight - 1;
	                        } else {
	                            --this.listRowHeight;
	                        }
	                        this.listWidth = 5;
	                    }
	                    break;
	                case 2:
	                case 98:
	                	 // Down moves one row (2 cells) and wraps the last row onto the first.
	                	 // With columnCount 2 (12 cells), cell 10 goes to 0 and cell 11 goes to 1.
	                	 if (this.listVisibleRows == this.listHeight*6 - 2) {
	                     this.listVisibleRows = 0;
	                 } else if (this.listVisibleRows == this.listHeight*6 - 1) {
	                     this.listVisibleRows = 1;
	                 } else {
	                     this.listVisibleRows+=2;
	                 }
	                	 // A scrollOffset above 3 means the cursor was on the page's last row. The
	                	 // view turns to the next page and the offset drops by 4, so offset 5
	                	 // becomes 1.
	                	 if (this.listWidth > 3) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.listVisibleRows < this.eventFlags.length) {
	                             this.choiceMenu.handleKey(1);
	                         }
	                     }
	                     if (this.listRowHeight < this.listHeight - 1) {
	                         ++this.listRowHeight;
	                     } else {
	                         this.listRowHeight = 0;
	                     }
	                     this.listWidth-=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.listVisibleRows < this.eventFlags.length) {
	                             this.choiceMenu.handleKey(2);
	                         }
	                     }
	                     this.listWidth+=2;
	                 }
	                	 break;
	                case 1:
	                case 116:
	                	 if (this.listVisibleRows == 0) {
	                     this.listVisibleRows = this.listHeight*6 - 2;
	                 } else if (this.listVisibleRows == 1) {
	                     this.listVisibleRows = this.listHeight*6 - 1;
	                 } else {
	                     this.listVisibleRows-=2;
	                 }
	                 // A scrollOffset below 2 means the cursor was on the page's first row. Up
	                 // turns to the previous page and the offset rises by 4, so offset 0 becomes
	                 // 4.
	                 if (this.listWidth < 2) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.listVisibleRows < this.eventFlags.length) {
	                             this.choiceMenu.handleKey(2);
	                         }
	                     }
	                     if (this.listRowHeight == 0) {
	                         this.listRowHeight = this.listHeight - 1;
	                     } else {
	                         --this.listRowHeight;
	                     }
	                     this.listWidth+=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.listVisibleRows < this.eventFlags.length) {
	                             this.choiceMenu.handleKey(1);
	                         }
	                     }
	                     this.listWidth-=2;
	                 }
	                	 break;
	                case 7: 
	                    this.choiceMenu = null;
	                    System.gc();
	                    this.gameState = 11;
	                    break;
	            }
            break;
            // The sell grid uses the same cell layout as the buy grid, but pageIndex only flips
            // between 0 and 1. detailMenu2 is not stepped here.
            case 41: 
            	switch (key) {
                case 4:
                case 104: 
                    if (this.listVisibleRows < this.listHeight*6 - 1) {
                        ++this.listVisibleRows;
                    } else {
                        this.listVisibleRows = 0;
                    }
                    if (this.listWidth < 5) {
                        ++this.listWidth;
                    } else if (this.listRowHeight == 0) {
                        this.listRowHeight = 1;
                        this.listWidth = 0;
                    } else {
                        this.listRowHeight = 0;
                        this.listWidth = 0;
                    }
                    break;
                case 2:
                case 98:
                	 if (this.listVisibleRows == this.listHeight*6 - 2) {
                     this.listVisibleRows = 0;
                 } else if (this.listVisibleRows == this.listHeight*6 - 1) {
                     this.listVisibleRows = 1;
                 } else {
                     this.listVisibleRows+=2;
                 }
                	 if (this.listWidth > 3) {
                         if (this.listRowHeight == 0) {
                             this.listRowHeight = 1;
                         } else {
                             this.listRowHeight = 0;
                         }
                         this.listWidth-=4;
                     } else {
                         this.listWidth+=2;
                     }
                	 break;
                case 116:
                case 1:
                	 if (this.listVisibleRows == 0) {
                     this.listVisibleRows = this.listHeight*6 - 2;
                 } else if (this.listVisibleRows == 1) {
                     this.listVisibleRows = this.listHeight*6 - 1;
                 } else {
                     this.listVisibleRows-=2;
                 }
                	 if (this.listWidth < 2) {
                         if (this.listRowHeight == 0) {
                             this.listRowHeight = 1;
                         } else {
                             this.listRowHeight = 0;
                         }
                         this.listWidth+=4;
                     } else {
                         this.listWidth-=2;
                     }
                	 break;
                	 
                case 3:
                case 102:
                    if (this.listVisibleRows > 0) {
                    	this.listVisibleRows--;
                    } else {
                        this.listVisibleRows = this.listHeight*6 - 1;
                    }
                    if (this.listWidth > 0) {
                        --this.listWidth;
                    } else if (this.listRowHeight == 0) {
                        this.listRowHeight = 1;
                        this.listWidth = 5;
                    } else {
                        this.listRowHeight = 0;
                        this.listWidth = 5;
                    }
                    break;
                case 5: 
                case 103:
                	// Only an occupied inventory slot opens the sell quantity screen (44).
                	if (this.listVisibleRows < this.partySlots.length && this.partySlots[this.listVisibleRows][0] != -1){
                        this.gameState = 44;
                    }
                	break;
                case 7: 
                    this.bonusMenu = null;
                    System.gc();
                    this.gameState = 11;
                    break;
                }
                break;
                
            case 42:
            	if (this.listWrap) {
                    // While the amount prompt is open, the digit keys 0 to 9 (48 to 57) set
                    // feedAmount to key - 47, one above the digit. All other keys except fire and
                    // the right soft key are dropped without reaching actionMenu.
                    if (key >= 48 && key <= 57) {
                        this.listIndex = key - 47;
                        return;
                    }
                    if (key == 6 || key == 5) {
                        // Only item ids below 62 are accepted. Any other item shows a message and
                        // reopens the slot chooser with the prompt reset.
                        if (this.partySlots[this.listStart][0] < 62) {
                            this.applyItemBonus(this.listSelected, this.partySlots[this.listStart][0], this.listIndex - 1);
                            return;
                        }
                        showOptionMessage("这个他应该不会喜欢吧！算了还是不送她这个了，免得他讨厌我。", 3000, "", "", "", "");
                        this.rewardMenu.show();
                        this.listIndex = 0;
                        this.listWrap = false;
                        return;
                    }
                    if (key == 7) {
                        this.listIndex = 0;
                        this.listSelected = -1;
                        this.listWrap = false;
                        return;
                    }
                    break;
                }
                if (this.rewardMenu != null && this.rewardMenu.isFocused()) {
                    // The slot cursor is moved here rather than by actionMenu. Fire opens the
                    // amount prompt only on an occupied slot.
                    switch (key) {
                    case 116:
                    case 1:
                    case 2:
                    case 98:
                        if (this.listStart < 4) {
                            this.listStart+=4;
                        } else {
                            this.listStart-=4;
                        }
                        break;
                    case 6: 
                    case 5: 
                    case 103:
                        if (this.partySlots[this.listStart][0] != -1) {
                            this.listWrap = true;
                        }
                        break;
                    case 102:
                    case 3:
                        if (this.listStart > 0) {
                            --this.listStart;
                        } else {
                            this.listStart = 7;
                        }
                        break;
                    case 104:
                    case 4:
                        if (this.listStart < 7) {
                            ++this.listStart;
                        } else {
                            this.listStart = 0;
                        }
                        break;
                    case 7: 
                        this.rewardMenu = null;
                        System.gc();
                        this.gameState = 11;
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
                	this.scriptX = this.indexOfKey(this.partySlots, this.eventFlags[this.listVisibleRows]);
                    if (this.scriptX != -1) {
                        if (this.scriptY + this.partySlots[this.scriptX][1] < 9) {
                            ++this.scriptY;
                        }
                    } else if (this.scriptY < 9) {
                        ++this.scriptY;
                    }
                    return;
                case 2:
                case 98:
                case 3:
                case 102:
                	if(this.scriptY>0){
                		--this.scriptY;	
                	}
                	return;
                case 1:
                case 116:
                    this.scriptX = this.indexOfKey(this.partySlots, this.eventFlags[this.listVisibleRows]);
                    if (this.scriptX != -1) {
                        if (this.scriptY + this.partySlots[this.scriptX][1] < 9) {
                            ++this.scriptY;
                        }
                    } else if (this.scriptY < 9) {
                        ++this.scriptY;
                    }
                    return;
                case 6:
                case 5: 
                case 103:
                	 // The cost is quantity times item attribute 3; for example, 4 at price 15
                	 // costs 60. Nothing is charged or added when the quantity is 0.
                	 if (this.choiceMenu != null && this.scriptY != 0) {
                     final int price = GameCanvas.readTableEntry(this.eventFlags[this.listVisibleRows], 3);
                     final int total = this.scriptY * price;
                     if (this.focusIndex >= total) {
                         this.focusIndex -= total;
                         // Items 77 and 78 are not stored in the inventory. Each unit bought is
                         // passed to plantCrop instead.
                         if (this.eventFlags[this.listVisibleRows] != 77 && this.eventFlags[this.listVisibleRows] != 78) {
                             this.addItem(this.eventFlags[this.listVisibleRows], this.scriptY, true);
                         }
                         else {
							for (int i = 0; i < this.scriptY; i++) {
								plantCrop(this.eventFlags[this.listVisibleRows], true);
							}
                         }
                         this.gameState = 39;
                         GameCanvas.sceneIndex = 5;
                     } else {
                         this.gameState = 39;
                         showOptionMessage("提示:\n金钱不足！", 2000, "", "", "", "");
                         this.choiceMenu.show();
                         this.repaint();
                     }
                 } else {
                     this.gameState = 39;
                     GameCanvas.sceneIndex = 5;
                 }
                	 // Fire and the right soft key fall through to reset quantity below. Up, down,
                	 // left, right and unknown keys return earlier and keep the current quantity.
                	 this.scriptTarget=0;
                 break;	
                case 7: 
                    if (this.eventMenu != null) {
                        this.eventMenu.show();
                    } else if (this.choiceMenu != null) {
                        this.choiceMenu.show();
                        this.gameState = 39;
                    }
                    break;
                default:
                    return;
            	}
            	this.scriptY = 0;
            	return;
            case 44:
            	if (this.achievementMenu == null){
            		// While confirmPanel is null this screen picks the sell quantity itself.
            		// Up/down change it by 1, left adds 10 and right takes off 10. The result is
            		// held between 0 and heldCount, except that right has no upper clamp.
            		switch (key){
                    case 1:
                    case 116:
                     if (this.bonusMenu != null && this.scriptY < this.scriptTarget) {
                         ++this.scriptY;
                     }
                     return;
                     
                    case 2:
                    case 98:
                     if (this.scriptY > 0) {
                         --this.scriptY;
                     }
                     return;
                     
                    case 3:
                    case 102:
                     if (this.bonusMenu != null) {
                      	 this.scriptY+=10;
                          if (this.scriptY > this.scriptTarget) {
                              this.scriptY = this.scriptTarget;
                          }
                     }
                     return;
                     
                    case 4:
                    case 104:
                        this.scriptY-=10;
                     if(this.scriptY<0){
                    	 this.scriptY = 0;
                      }
                     return;
                     
                    case 6:
                    case 5:
                    case 103:
                     if (this.bonusMenu != null && this.partySlots[this.listVisibleRows][0] != -1 && this.listVisibleRows < this.partySlots.length) {
                         // The payout is price times quantity, doubled when doubleMode is set. For
                         // example, 5 at price 12 pays 60, or 120 in doubleMode.
                         final int price = GameCanvas.readTableEntry(this.partySlots[this.listVisibleRows][0], 3);
                         if (this.enemyHit) {
                             this.focusIndex += 2*(price * this.scriptY);
                         }
                         else {
                             this.focusIndex += price * this.scriptY;
                         }
                         if (this.scriptY != 0) {
                             this.removeItem(this.partySlots[this.listVisibleRows][0], this.scriptY, false);
                         }
                         // The category list is rebuilt and dealCount counted on every confirm,
                         // even when the quantity was 0.
                         this.openCategory(this.scriptFlag);
                         ++this.listTotalRows;
                     }
                     this.scriptY = 0;
                     return;
                     
                    case 7: 
                        if (this.bonusMenu != null) {
                            this.bonusMenu.show();
                            this.gameState = 41;
                        }
                        this.scriptY = 0;
                        return;
                    default:
                        return;
                    }
            	}
            	if (this.achievementMenu != null && this.achievementMenu.isFocused()) {
            		this.achievementMenu.handleKey(key);
            	}
                break;
            case 55:
                if (this.recordMenu != null && this.recordMenu.isFocused()) {
                    this.recordMenu.handleKey(key);
                    if (key == 7) {
                        this.recordMenu = null;
                        // Closing goes to the map when menuActive was set, otherwise to the back
                        // panel or the settings menu. menuActive is cleared either way.
                        if (this.started) {
                            this.gameState = 11;
                        } else if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.rankingMenu != null) {
                            this.rankingMenu.show();
                            this.gameState = 26;
                        }
                        this.started = false;
                    }
                }
                break;
            case 56:
                if (this.replayMenu != null && this.replayMenu.isFocused()) {
                    this.replayMenu.handleKey(key);
                    if (key == 7) {
                        this.replayMenu = null;
                        if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.rankingMenu != null) {
                            this.rankingMenu.show();
                            this.gameState = 26;
                        }
                    }
                }
                break;
            case 57:
            	if (this.script != null) {
                    // The effect menu receives keys only in gameMode 5.
                    if (GameCanvas.sceneIndex == 5) {
                        this.script.navigate(key);
                    }
                }
                break;
            case 58:
                if (this.tradeMenu != null) {
                	this.tradeMenu.handleKey(key);
                }
                break;
            case 59:
                if (this.rankMenu != null && this.rankMenu.isFocused()) {
                    this.rankMenu.handleKey(key);
                } else if (this.mailMenu != null && this.mailMenu.isFocused()) {
                    this.mailMenu.handleKey(key);
                    // The list handles the key first, so the value, food count and info lines are
                    // read for the newly selected row.
                    if (key == 116||key == 98||key == 1||key == 2) {
                        this.mailCursor = this.itemValue(GameData.recipeProducts[this.mailIds[this.mailMenu.getCursor()]]);
                        this.mailCount = this.minCraftCount(this.mailIds[this.mailMenu.getCursor()]);
                        this.mailTexts = this.buildMaterialText(GameData.recipeProducts[this.mailIds[this.mailMenu.getCursor()]]);
                    }
                    if (key == 7) {
                        this.mailMenu = null;
                        System.gc();
                        this.gameState = 25;
                    }
                }
                break;
            case 60:
                if (key == 1||key == 2||key == 116||key == 98 || GameCanvas.isActionKey(key)) {
                    this.settingsMenu.handleKey(key);
                }
                // Left and right set the drag direction, plus or minus 8. Only row 4 also changes
                // the volume.
                if (key == 3||key == 102) {
                    this.settingsChanged = true;
                    this.settingsCursor = -8;
                    if (this.settingsMenu.getCursor() == 4) {
                        this.adjustVolume(key);
                    }
                }
                if (key == 4||key == 104) {
                    this.settingsChanged = true;
                    this.settingsCursor = 8;
                    if (this.settingsMenu.getCursor() == 4) {
                        this.adjustVolume(key);
                    }
                }
                if (key == 7) {
                    this.settingsMenu = null;
                    System.gc();
                    if (this.storyMenu != null) {
                        this.storyMenu.show();
                        this.gameState = 101;
                    } else if (this.rankingMenu != null) {
                        this.rankingMenu.show();
                        this.gameState = 26;
                    } else {
                        this.gameState = 3;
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
	                    if (this.tutorialStep > -(this.challengeRules.length*22 - (GameCanvas.screenHeight - ((this.challengeNames.length+1)*22 + 5 + 150)))) {
	                        this.tutorialStep-=22;
	                    }
	                    break;
	                case 7:
	                    this.gameState = 25;
	                    break;
	                case 1:
	                case 116:
	                	 if (this.tutorialStep < 0) {
	                     this.tutorialStep+=22;
	                 }
	                 else {
	                     this.tutorialStep = 0;
	                 }
	                 break;
                }
                break;
            case 64:
            case 66:
            	if (key == 102||key == 3) {
            		if(this.panelScroll>0)
            			this.panelScroll--;
            		else
            			this.panelScroll=3;
                }
            	if (key == 104||key==4) {
            		if(this.panelScroll<3)
            			this.panelScroll++;
            		else
            			this.panelScroll=0;
                }
            	if (key == 7) {
                	System.gc();
                    this.gameState = 25;
                }
            	break;
            case 67:
            	if (key == 102||key == 3) {
            		if(this.panelTab==0){
            			this.panelTab=1;
            		}else{
            			this.panelTab=0;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.panelTab==0){
            			this.panelTab=1;
            		}else{
            			this.panelTab=0;
            		}
            	}
            	if(key == 5||key == 103||key ==6){
            		// Column 0 sets volume 60 and column 1 sets 0, directly on the player.
            		if(this.panelTab==0)
            			GameCanvas.dialog.setVolume(60);
            		else
            			GameCanvas.dialog.setVolume(0);
            	}
            	if (key == 7) {
            		if(this.storyMenu != null){
	                    this.storyMenu.show();
	                    this.gameState = 101;
            		}
            		else if(this.rankingMenu != null){
	                    this.rankingMenu.show();
	                    this.gameState = 26;
            		}
                }
                break;
            case 68:
            	if (key == 116||key == 1) {
            		// faceScroll runs from -(faceImages.length - 2) to 0 and wraps at both ends,
            		// so 6 images give -4..0.
            		if(this.tabIndex<0)
            			this.tabIndex++;
            		else
            			this.tabIndex=-this.tabIcons.length+2;
                }
            	if (key == 98||key == 2) {
            		if(this.tabIndex>-this.tabIcons.length+2)
            			this.tabIndex--;
            		else
            			this.tabIndex=0;
                }
            	if (key == 7) {
                	System.gc();
                    this.gameState = 25;
                }
                break;
            case 69:
            	switch (key) {
                case 1: 
                case 116: 
                    // The amount can rise to the held grass count but stays below 1000. Right
                    // takes the whole stack, and left resets the amount to 0.
                    if (this.miniMapMarker!=-1 && this.miniMapMarker<this.partySlots.length && this.mapIndex < 1000 && this.mapIndex < this.partySlots[this.miniMapMarker][1]) {
                        ++this.mapIndex;
                    }
                    break;
                case 2:
                case 98:
                    if (this.miniMapMarker!=-1 && this.miniMapMarker<this.partySlots.length && this.mapIndex > 0) {
                        --this.mapIndex;
                    }
                    break;
                case 3:
                case 102:
                	this.mapIndex=0;
                    break;
                case 4:
                case 104:
                    if (this.miniMapMarker!=-1 && this.miniMapMarker<this.partySlots.length) {
    	                this.mapIndex = this.partySlots[this.miniMapMarker][1];
                    }
                    break;
                case 6:
                case 5:
                case 103:
                    // The 1000 limit is tested before adding, so grassLeft can pass 1000 by one
                    // transfer; 990 plus 50 gives 1040. A confirm made while already above 1000
                    // takes no items and only sets grassLeft back to 1000.
                    if (GameScreen.fadeStep <= 1000) {
                    	GameScreen.fadeStep+=this.mapIndex;
                        if(this.miniMapMarker!=-1&&this.miniMapMarker<this.partySlots.length){
                        	this.removeItem(this.partySlots[this.miniMapMarker][0], this.mapIndex, false);
                            // An emptied stack clears grassIndex, and the up, down and right keys
                            // then do nothing.
                            if (this.partySlots[this.miniMapMarker][1] <= 0) {
                                this.miniMapMarker = -1;
                            }
                        }
                    } else {
                    	GameScreen.fadeStep = 1000;
                    }
                    this.mapIndex = 0;
                    break;
                case 7: 
                    // The right soft key returns to the map only when grassImage was loaded. The
                    // selection and amount are reset either way.
                    if (this.miniMap != null) {
                        this.miniMap = null;
                        this.gameState = 11;
                    }
                    this.miniMapMarker=-1;
                    this.mapIndex = 0;
                    break;
                }
            	break;
            case 70:
            	if(key==6||key==5||key==103){
            		this.gameState = 71;
            		// The shop menu never receives fire. choiceIndex tracks the highlighted row
            		// (0..5, wrapping), and the SMS text is built from it before entering 71.
            		setupSmsTexts("127", "001", "00", "000", "2", this.messageState);
            		System.out.println();
            	}
            	if (this.enemyMenu != null && this.enemyMenu.isFocused() && key != 6 && key != 5 && key != 103) {
                    this.enemyMenu.handleKey(key);
                }
                if (key == 102||key == 3 ||key == 1 ||key == 116) {
                	if (this.messageState > 0) {
                		this.messageState--;
                    } else {
                    	this.messageState = 5;
                    }
                }
                if (key == 104||key == 4 ||key == 2 ||key == 98) {
                	if (this.messageState < 5) {
                		this.messageState++;
                    } else {
                    	this.messageState = 0;
                    }
                }
                if (key == 7) {
                	this.messageState = 0;
                    this.gameState = 11;
                    this.enemyMenu = null;
                    return;
                }
                break;
            case 71:
            	if (key == 7) {
            		this.gameState=70;
                }
            	// The primary address and text are used only when both are set; otherwise the
            	// backup pair is used. A successful send counts once and moves to 72.
            	if (key == 6) {
            		if (Labels.smsNumber != null && Labels.smsContent != null) {
                        this.paused = this.sendSms(Labels.smsNumber, Labels.smsContent);
                    } else {
                        this.paused = this.sendSms(Labels.smsNumber2, Labels.smsContent2);
                    }
            		if (this.paused ) {
                		this.paused = false;
                		this.tickCount++;
                		this.gameState=72;
                    }
            	}
                break;
            case 72:
            	if (key == 7) {
            		this.tickCount=0;
            		this.gameState=71;
                }
            	if (key == 6) {
            		// Further sends happen only when smsRepeatCount is above 1 and at most three
            		// have been counted. When the count equals smsRepeatCount, the grant screen
            		// (73) opens and the count restarts. With smsRepeatCount 1 the next press in
            		// 72 goes straight to 73.
            		if (Labels.smsCount > 1&&this.tickCount<=2) {
                        this.paused = this.sendSms(Labels.smsNumber2, Labels.smsContent2);
                    }
            		if (this.paused) {
                		this.tickCount++;
                		this.paused = false;
                    }
            		if(this.tickCount==Labels.smsCount){
            			this.gameState=73;
            			this.tickCount=0;
            			return;
            		}
            	}
                break;
            case 73:
            	if(key==6){
            		// Each row grants its reward, saves to slot 4 and sets gameMode 3. Row 1 adds
            		// 10 each of items 8 to 15.
            		switch (this.messageState) {
            		case 0:
            			this.addMoney(10000, true);
            			this.saveSlot(4);
            			GameCanvas.sceneIndex=3;
            			break;
            		case 1:
            			for (int i = 0; i < 8; i++) {
    						this.addItemToPack(8+i, 10, false);
            			}
            			this.saveSlot(4);
            			GameCanvas.sceneIndex=3;
            			break;
            		case 2:
            			this.enemyAttacking = true;
            			GameCanvas.sceneIndex=3;
            			this.saveSlot(4);
            			break;
            		case 3:
            			this.enemyHit = true;
            			this.saveSlot(4);
            			GameCanvas.sceneIndex=3;
            			break;
            		case 4:
            			this.enemyBoss = true;
            			this.saveSlot(4);
            			GameCanvas.sceneIndex=3;
            			System.out.println("================丰饶之地");
            			System.out.println();
            			break;
            		case 5:
            			this.enemyFleeing = true;
            			this.saveSlot(4);
            			GameCanvas.sceneIndex=3;
            			break;
            		}
            		gameState=70;
                }
            	break;
            case 100:
            	if (this.tutorialMenu != null && this.tutorialMenu.isFocused()) {
            		this.tutorialMenu.handleKey(key);
            	}
                break;
            case 101:
            	if (this.storyMenu != null && this.storyMenu.isFocused()) {
            		this.storyMenu.handleKey(key);
            		// Every key to the back panel resets scrollOffset2.
            		shopScroll = 0;
                    if (key == 7) {
                        this.storyMenu = null;
                        this.gameState = 11;
                    }
                }
                break;
            case 103:
            	if (this.chapterMenu != null && this.chapterMenu.isFocused()) {
            		this.chapterMenu.handleKey(key);
                    if (key == 7) {
                        this.gameState = this.previousState;
                        this.chapterMenu = null;
                    }
                }
                break;
            case 105:
            	if (key == 6) {
                 gameState =11;
                }
                break;
            case 106:
                if (this.exitMenu != null && this.exitMenu.isFocused()) {
                    this.exitMenu.handleKey(key);
                    this.shopScroll = 0;
                    if (key == 7) {
                        this.exitMenu = null;
                        // Closing help reopens backPanel, which must exist, and restores
                        // previousState.
                        this.storyMenu.show();
                        this.gameState = this.previousState;
                    }
                }
                break;
            case 107:
            	if (this.pauseMenu != null && this.pauseMenu.isFocused()) {
            		this.pauseMenu.handleKey(key);
                    if (key == 7) {
                        this.gameState = 101;
                        this.storyMenu.show();
                        this.pauseMenu = null;
                    }
                }
                break;
            case 108:
            	if (this.victoryMenu != null && this.victoryMenu.isFocused()) {
            		this.victoryMenu.handleKey(key);
                    if (key == 7) {
                        this.gameState = 101;
                        this.storyMenu.show();
                        this.victoryMenu = null;
                    }
                }
                break;
            case 121:
                if (this.gameOverMenu != null) {
                	this.gameOverMenu.handleKey(key);
                }
                break;
        }
    }

    /**
     * Every direction and fire flag is cleared on any key release, whatever the state. Only state
     * 60 also ends a drag.
     */
    protected final void keyReleased(int keyCode) {
        GameCanvas.keyFire = false;
        GameCanvas.keyRight = false;
        GameCanvas.keyLeft = false;
        GameCanvas.keyDown = false;
        GameCanvas.keyUp = false;

        if (this.gameState != 60) return;

        this.settingsChanged = false;
    }

    /**
     * Each gridItems row holds an index into itemNames and a count. A null result from
     * filterByLayout gives a single placeholder entry. loadIcons is called with the list in both
     * branches, null included.
     */
    private void initItemMenu() {
        this.arrowUp = loadImage("/cangku_beijing.png");
        this.enemyCursor = loadImage("/ddicon/iconkuang.png");
        if (this.shopIcons == null) {
            this.petHouse = loadImage("/kuang1.png");
        }
        this.buyAmount = 0;
        this.shopPrices = this.filterByLayout(this.bagSlots);
        this.initMode(1);
        if (this.shopPrices != null) {
            String[] menuItems = new String[this.shopPrices.length];
            int i2 = 0;
            while (i2 < menuItems.length) {
                menuItems[i2] = tipTexts[this.shopPrices[i2][0]] + "      X" + this.shopPrices[i2][1];
                ++i2;
            }
            this.loadIcons(this.shopPrices);
            // The offsets center a 176x208 layout. For example, a 240x320 screen puts the menu at
            // x = 32 + 10 = 42 and y = 56 - 20 + 48 = 84.
            this.sellMenu = new ListMenu(null, menuItems, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.sellMenu.wideText = true;
            this.sellMenu.drawFrame = false;
            this.sellMenu.show();
        } else {
            this.loadIcons(this.shopPrices);
            String[] menuItems = new String[1];
            int i2 = 0;
            while (i2 < menuItems.length) {
                menuItems[i2] = "没有物品";
                ++i2;
            }
            this.sellMenu = new ListMenu(null, menuItems, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.sellMenu.wideText = true;
            this.sellMenu.drawFrame = false;
            this.sellMenu.show();
        }
        this.gameState = 27;
    }

    /**
     * Types 6 to 11 add to arkValues[type - 6], scaled by the amount fed. For example, a bonus of
     * 5 with an amount of 3 adds 15, or 30 when doubleEffect is set. An idx of -1 or a type of 5
     * or less returns without touching the menu or the feed state.
     */
    private void applyItemBonus(int type, int idx, int amount) {
        if (idx == -1) return;
        if (type <= 5) return;

        // If the selected stack holds fewer than amount, no stat changes and nothing is removed.
        // The menu is still laid out again and the feed amount and confirm flag are still reset.
        if (this.partySlots[this.listStart][1] >= amount) {
            switch (type) {
                case 6: {
                    if (this.enemyAttacking) {
                        this.tabScroll[0] += 2 * (GameData.lifeBonus[idx] * amount);
                    } else {
                        this.tabScroll[0] += GameData.lifeBonus[idx] * amount;
                    }
                    break;
                }
                case 7: {
                    if (this.enemyAttacking) {
                        this.tabScroll[1] += 2 * (GameData.magicBonus[idx] * amount);
                    } else {
                        this.tabScroll[1] += GameData.magicBonus[idx] * amount;
                    }
                    break;
                }
                case 8: {
                    if (this.enemyAttacking) {
                        this.tabScroll[2] += 2 * (GameData.attackBonus[idx] * amount);
                    } else {
                        this.tabScroll[2] += GameData.attackBonus[idx] * amount;
                    }
                    break;
                }
                case 9: {
                    if (this.enemyAttacking) {
                        this.tabScroll[3] += 2 * (GameData.defenseBonus[idx] * amount);
                    } else {
                        this.tabScroll[3] += GameData.defenseBonus[idx] * amount;
                    }
                    break;
                }
                case 10: {
                    if (this.enemyAttacking) {
                        this.tabScroll[4] += 2 * (GameData.agilityBonus[idx] * amount);
                    } else {
                        this.tabScroll[4] += GameData.agilityBonus[idx] * amount;
                    }
                    break;
                }
                case 11: {
                    if (this.enemyAttacking) {
                        this.tabScroll[5] += 2 * (GameData.hitBonus[idx] * amount);
                    } else {
                        this.tabScroll[5] += GameData.hitBonus[idx] * amount;
                    }
                    break;
                }
            }
            // Items are removed only after the bonus is applied, and by the id stored in the
            // selected inventory row.
            this.removeItem(this.partySlots[this.listStart][0], amount, true);
        }
        this.rewardMenu.show();
        this.listIndex = 0;
        this.listWrap = false;
    }

    private void initHelpMenu() {
        this.exitMenu = new ListMenu(null, Labels.helpLines, 2, 40, Labels.helpLines.length, 1, 200);
        this.exitMenu.centerVertically();
        this.exitMenu.centerHorizontally();
        this.exitMenu.show();
        // The current state is saved so the help screen can return to it. hideNotify overwrites
        // the same field.
        this.previousState = this.gameState;
        this.gameState = 106;
    }

    /**
     * Codes 3 and 102 lower the volume and codes 4 and 104 raise it, each in steps of 8 within 0
     * to 100. For example, 96 rises to 100 rather than 104, and 4 drops to 0. The volume is read
     * again from PlayerData each time rather than taken from the field.
     */
    private void adjustVolume(int direction) {
        this.playTime = MusicPlayer.getVolume();
        switch (direction) {
            case 3:
            case 102: {
                // At the limit the player is not touched, but settings are still saved below.
                if (this.playTime <= 0) break;
                this.playTime -= 8;
                if (this.playTime < 0) {
                    this.playTime = 0;
                }
                GameCanvas.dialog.setVolume(this.playTime);
                break;
            }
            case 4:
            case 104: {
                if (this.playTime >= 100) break;
                this.playTime += 8;
                if (this.playTime > 100) {
                    this.playTime = 100;
                }
                GameCanvas.dialog.setVolume(this.playTime);
                break;
            }
        }
        this.saveSettings();
    }

    /**
     * The player is muted while hidden, but the stored volume is kept in soundVolume so showNotify
     * can restore it. The state at the time of hiding goes to previousState.
     */
    protected final void hideNotify() {
        this.chapterCount = 1 + this.chapterCount;
        this.visible = false;
        this.playTime = MusicPlayer.getVolume();
        GameCanvas.dialog.setVolume(0);
        if (this.gameState == 11) {
        }
        this.previousState = this.gameState;
    }

    /**
     * The state is restored from previousState, so whatever last wrote that field decides which
     * screen resumes. visible is set only after the repaint request.
     */
    protected final void showNotify() {
        this.chapterIndex = 1 + this.chapterIndex;
        GameCanvas.dialog.setVolume(this.playTime);
        this.gameState = this.previousState;
        this.repaint();
        this.visible = true;
    }

    // Describes the stat bonuses packed into the given flags.
    private static String buildEffectText(int flags) {
        // A type code not listed in the switch yields an empty string.
        StringBuffer sb = new StringBuffer("");
        int type = GameCanvas.readTableEntry(flags, 2);
        int val1 = GameCanvas.readTableEntry(flags, 4);
        int val2 = GameCanvas.readTableEntry(flags, 5);

        switch (type) {
            case 10: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                break;
            }
            case 12: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u6cd5\u672f+");
                sb.append(val2);
                break;
            }
            case 13: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u653b\u51fb+");
                sb.append(val2);
                break;
            }
            case 14: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u9632\u5fa1+");
                sb.append(val2);
                break;
            }
            case 15: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u654f\u6377+");
                sb.append(val2);
                break;
            }
            case 16: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u547d\u4e2d+");
                // Stats 6, 7 and 8 always go through formatFixed with 2 and get a "%" suffix,
                // whether they come first or second.
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 17: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 18: {
                sb.append("\u751f\u547d+");
                sb.append(val1);
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 20: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                break;
            }
            case 23: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u653b\u51fb+");
                sb.append(val2);
                break;
            }
            case 24: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u9632\u5fa1+");
                sb.append(val2);
                break;
            }
            case 25: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u654f\u6377+");
                sb.append(val2);
                break;
            }
            case 26: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u547d\u4e2d+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 27: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 28: {
                sb.append("\u6cd5\u672f+");
                sb.append(val1);
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 30: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                break;
            }
            case 34: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                sb.append("/\u9632\u5fa1+");
                sb.append(val2);
                break;
            }
            case 35: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                sb.append("/\u654f\u6377+");
                sb.append(val2);
                break;
            }
            case 36: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                sb.append("/\u547d\u4e2d+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 37: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 38: {
                sb.append("\u653b\u51fb+");
                sb.append(val1);
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 40: {
                sb.append("\u9632\u5fa1+");
                sb.append(val1);
                break;
            }
            case 45: {
                sb.append("\u9632\u5fa1+");
                sb.append(val1);
                sb.append("/\u654f\u6377+");
                sb.append(val2);
                break;
            }
            case 46: {
                sb.append("\u9632\u5fa1+");
                sb.append(val1);
                sb.append("/\u547d\u4e2d+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 47: {
                sb.append("\u9632\u5fa1+");
                sb.append(val1);
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 48: {
                sb.append("\u9632\u5fa1+");
                sb.append(val1);
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 50: {
                sb.append("\u654f\u6377+");
                sb.append(val1);
                break;
            }
            case 56: {
                sb.append("\u654f\u6377+");
                sb.append(val1);
                sb.append("/\u547d\u4e2d+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 57: {
                sb.append("\u654f\u6377+");
                sb.append(val1);
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 58: {
                sb.append("\u654f\u6377+");
                sb.append(val1);
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            // From here on the first value is also a stat from 6 to 8, so it is formatted the same
            // way.
            case 60: {
                sb.append("\u547d\u4e2d+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
                break;
            }
            case 67: {
                sb.append("\u547d\u4e2d+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
                sb.append("/\u95ea\u907f+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 68: {
                sb.append("\u547d\u4e2d+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 70: {
                sb.append("\u95ea\u907f+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
                break;
            }
            case 78: {
                sb.append("\u95ea\u907f+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
                sb.append("/\u66b4\u51fb+");
                sb.append(formatFixed(val2, 2));
                sb.append("%");
                break;
            }
            case 80: {
                sb.append("\u66b4\u51fb+");
                sb.append(formatFixed(val1, 2));
                sb.append("%");
            }
        }
        return sb.toString();
    }

	public final void paint(Graphics g) {
		// Stored in a static field before any drawing, so that code outside this call can reach
		// the Graphics of the current frame.
		bufferGraphics = g;
		g.setFont(GameCanvas.smallFont);
		// map and scene layers
		switch (gameState) {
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
			if (!memberSwap) {
				// With a zero map size nothing here clears the screen, so the previous frame stays
				// under what follows.
				if (scrollSpeedX != 0 && scrollSpeedY != 0) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					int shakeX;
					int shakeY;
					// screen shake for a limited number of frames
					if (playerVisible && playerAction < playerFrame) {
						// Random.nextInt() can be negative, so % 3 yields -2..2 and the view
						// jitters up to 2 pixels in each direction.
						shakeX = GameCanvas.random.nextInt() % 3;
						shakeY = GameCanvas.random.nextInt() % 3;
						playerAction++;
					} else {
						shakeY = 0;
						shakeX = 0;
					}
					if (tileImages != null) {
						drawScrollMap(shakeX, shakeY);
					}
					// Ground first, then entities, then layer 1, so the upper map layer covers
					// actors standing under it.
					if (actors != null && actors.size() > 0) {
						drawSprites(g);
					}
					if (tileImages != null) {
						drawTiles(1, shakeX, shakeY);
					}
					if (statusText != null && gameState == 11) {
						// >> 4 divides by 16 and rounds toward negative infinity; for example, 100
						// >> 4 = 6.
						GameCanvas.drawOutlinedText(g, statusText + "(" + (focusEntity.posX >> 4) + "," + (focusEntity.posY >> 4) + ")",
								2, 2, 0, 16776960, true);
						GameScreen.shakeX = focusEntity.posX >> 4;
						GameScreen.shakeY = focusEntity.posY >> 4;
						// notice panel slides in while a notice is shown and out otherwise
						if (partyLeader != -1) {
							// The panel is anchored top-right at the screen edge plus noticeOffset
							// and moves 2 pixels per frame. At the hidden position of width - 15,
							// the panel still shows 15 pixels of itself on screen.
							if (loadingProgress > 0) {
								loadingProgress -= 2;
							} else {
								loadingProgress = 0;
							}
							g.drawImage(loadingImage, GameCanvas.screenWidth + loadingProgress, 0, 24);
							g.drawImage(slotImage, GameCanvas.screenWidth - slotImage.getWidth() + loadingProgress, 0, 20);
						} else {
							if (loadingProgress < loadingImage.getWidth() - 15) {
								loadingProgress += 2;
							} else {
								loadingProgress = loadingImage.getWidth() - 15;
							}
							g.drawImage(loadingImage, GameCanvas.screenWidth + loadingProgress, 0, 24);
							if (partyLeader != -1) {
								g.drawImage(slotImage, GameCanvas.screenWidth - slotImage.getWidth() + loadingProgress, 0,
										20);
							}
						}
					}
				}
				if (statsChanged) {
					g.setColor(0);
					// For steps 1..11, horizontal bands every 20 pixels grow 2 pixels per step, so
					// step 5 draws 10-pixel bands. For steps 12..24 the screen is covered from
					// both halves, and the gap opens 11 pixels per step from the centre outward.
					for (int i = 0; i < GameCanvas.screenHeight / 20 + 1; i++) {
						if (statCursor < 12 && statCursor > 0) {
							g.fillRect(0, 0 + i * 20, GameCanvas.screenWidth, statCursor * 2);
						} else if (statCursor >= 12 && statCursor <= 24) {
							g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - (statCursor - 12) * 11);
							g.fillRect(0, GameCanvas.screenHeight / 2 + (statCursor - 12) * 11, GameCanvas.screenWidth,
									GameCanvas.screenHeight / 2);
						}
					}
				}
				if (gameState == 11 && GameCanvas.sceneIndex == 5 && enemyAnim != null && enemyEffects != null) {
					enemyAnim.setAnimation(0, false);
					enemyAnim.draw(enemyEffects, 0, GameCanvas.screenHeight);
					// The second effect uses action 1 and is anchored at the bottom-right corner;
					// the first uses action 0 at the bottom-left.
					if (enemyAttacking) {
						enemyDeathAnim.setAnimation(1, false);
						enemyDeathAnim.draw(enemyEffects, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
				}
			}
			// This covers only what the first pass drew; later passes still draw over it.
			if (loadingDone) {
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			break;
		case 19:
			g.setColor(0);
			switch (textSpeed) {
			case 0:
				for (int i = 0; i < GameCanvas.screenWidth / 20 + 1; i++) {
					g.fillRect(0 + i * 20, 0, textScroll * 2, GameCanvas.screenHeight);
				}
				break;
			case 1:
				for (int i = 0; i < GameCanvas.screenHeight / 20 + 1; i++) {
					g.fillRect(0, 0 + i * 20, GameCanvas.screenWidth, textScroll * 2);
				}
				break;
			case 2:
				// Multiplying before dividing keeps the fraction. For example, step 3 on a
				// 310-pixel height gives 46, where 310 / 20 * 3 would give 45. Each side covers
				// half the screen at step 10.
				g.fillRect(0, 0, GameCanvas.screenWidth, textScroll * GameCanvas.screenHeight / 20);
				g.fillRect(0, GameCanvas.screenHeight - textScroll * GameCanvas.screenHeight / 20, GameCanvas.screenWidth,
						textScroll * GameCanvas.screenHeight / 20);
				g.fillRect(0, 0, textScroll * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
				g.fillRect(GameCanvas.screenWidth - textScroll * GameCanvas.screenWidth / 20, 0,
						textScroll * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
				break;
			default:
				break;
			}
			break;
		case 103:
			if (chapterMenu != null) {
				chapterMenu.paint(g);
				g.drawImage(bonusImage, 0, 0, 0);
				g.setClip(18, 0, GameCanvas.screenWidth - 37, 40);
				g.setColor(-1);
				// The selected entry is mapped through menuTextIds to an index into descriptions,
				// so both arrays must cover every menu entry.
				String text = GameCanvas.levelNames[Labels.seedItems[chapterMenu.getCursor()]];
				g.drawString(text, 22 + shopScroll, 5, 0);
				// The text moves 2 pixels left per frame until its right end plus a 10-pixel gap
				// passes the limit, then jumps back to the start offset. The same pattern repeats
				// in the other marquee captions.
				if (shopScroll + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 50) {
					shopScroll -= 2;
					break;
				}
				shopScroll = 20;
			}
			break;
		case 105:
			GameCanvas.drawPanel(g, (GameCanvas.screenWidth - 120) / 2, GameCanvas.screenHeight / 2, 120, 30, true, false, 0);
			g.setColor(-1);
			g.drawString("\u5f00\u901a\u6b64\u5173\u5361\u9700\u89812\u5143\u77ed\u4fe1",
					(GameCanvas.screenWidth
							- GameCanvas.textWidth("\u5f00\u901a\u6b64\u5173\u5361\u9700\u89812\u5143\u77ed\u4fe1",
									GameCanvas.smallFont)) / 2,
					GameCanvas.screenHeight / 2 + 5, 0);
			break;
		case 107:
			if (pauseMenu != null) {
				pauseMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 25, GameCanvas.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameCanvas.levelNames[Labels.seedItems[pauseMenu.getCursor()]];
				g.drawString(text, 7 + shopScroll, GameCanvas.screenHeight - 20, 0);
				if (shopScroll + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 15) {
					shopScroll -= 2;
					break;
				}
				shopScroll = 10;
			}
			break;
		case 108:
			if (victoryMenu != null) {
				victoryMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 25, GameCanvas.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameCanvas.levelNames[Labels.toolItems[victoryMenu.getCursor()]];
				g.drawString(text, 7 + shopScroll, GameCanvas.screenHeight - 20, 0);
				if (shopScroll + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 15) {
					shopScroll -= 2;
					break;
				}
				shopScroll = 10;
			}
			break;
		case 120:
			GameCanvas.drawPanel(g, (GameCanvas.screenWidth - 120) / 2, GameCanvas.screenHeight / 2, 120, 30, true, false, 0);
			g.setColor(0);
			g.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d",
					(GameCanvas.screenWidth - GameCanvas.textWidth("\u77ed\u4fe1\u53d1\u9001\u4e2d", GameCanvas.smallFont)) / 2,
					GameCanvas.screenHeight / 2 + 5, 0);
			break;
		default:
			break;
		}
		// system menu header with date, weekday and money
		switch (gameState) {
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
				if (petImages[0] == null) {
					System.out.println("\u56fe\u7247");
					petImages[0] = GameCanvas.loadImage("/xitongcaidan.png");
					petIcon = GameCanvas.loadImage("/daditu.png");
					petImages[1] = GameCanvas.loadImage("/shou.png");
				}
			} catch (Exception ex) {
				System.out.println("\u52a8\u753b\u88ab\u6e05\u7a7a");
			}
			if (petFood == null) {
				petFood = GameCanvas.loadImage("/zi1.png");
			}
			if (petToy == null) {
				petToy = GameCanvas.loadImage("/zi2.png");
			}
			if (petHouse == null) {
				petHouse = GameCanvas.loadImage("/kuang1.png");
			}
			if (petShadow == null) {
				petShadow = GameCanvas.loadImage("/kongshou.png");
			}
			g.drawImage(petImages[0], 0, 0, 20);
			g.setColor(5589575);
			// Weekday values 0..6 select one of seven labels; any other value draws no label.
			switch (petColumnStep) {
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
			drawNumber(g, "" + focusIndex, 126, 22);
			// Hour and minute are zero-padded to two digits each; for example, hour 9 and minute 5
			// print as 09 and 05. The four branches cover every padding combination and each ends
			// the switch.
			if (petRows < 10 && petFrame < 10) {
				g.drawString(petColumns + "\u6708" + petRowStep + "\u65e5", 35, 8, 20);
				g.drawString("0" + petRows + "\uff1a0" + petFrame, 35, 26, 20);
				break;
			}
			if (petRows < 10) {
				g.drawString(petColumns + "\u6708" + petRowStep + "\u65e5", 35, 8, 20);
				g.drawString("0" + petRows + "\uff1a" + petFrame, 35, 26, 20);
				break;
			}
			if (petFrame < 10) {
				g.drawString(petColumns + "\u6708" + petRowStep + "\u65e5", 35, 8, 20);
				g.drawString(petRows + "\uff1a0" + petFrame, 35, 26, 20);
				break;
			}
			g.drawString(petColumns + "\u6708" + petRowStep + "\u65e5", 35, 8, 20);
			g.drawString(petRows + "\uff1a" + petFrame, 35, 26, 20);
			break;
		default:
			break;
		}
		switch (gameState) {
		case -3:
			if (soundMenu != null) {
				soundMenu.paint(g);
			}
			if (helpMenu != null) {
				helpMenu.paint(g);
			}
			break;
		case -2:
			if (giftMenu != null) {
				giftMenu.paint(g);
			}
			break;
		case -1:
			// In titleSelection 1 or with keepScreen set, the screen is not cleared, and the
			// previous frame's picture stays.
			if (cursorFrame != 1 && !redrawNeeded) {
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			break;
		case 0:
			g.setColor(14926761);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// The logo is shown only while logoTimer is under 30; after that only the background
			// colour remains.
			if (menuScroll < 30 && menuIcons != null) {
				g.drawImage(menuIcons[0], (GameCanvas.screenWidth - menuIcons[0].getWidth()) / 2,
						(GameCanvas.screenHeight - menuIcons[0].getHeight()) / 2, 0);
			}
			break;
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3",
					GameCanvas.screenWidth - GameCanvas.textWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3", GameCanvas.smallFont) >> 1,
					GameCanvas.screenHeight - 20 >> 1, 0, 16777215, true);
			GameCanvas.drawOutlinedText(g, "\u662f", 0, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() - 3, 0, 16777215, true);
			GameCanvas.drawOutlinedText(g, "\u5426", GameCanvas.screenWidth - GameCanvas.textWidth("\u5426", GameCanvas.smallFont) - 3,
					GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() - 3, 0, 16777215, true);
			break;
		case 3:
		case 4:
		case 5:
			// Painting any of these title states clears the switching flag.
			GameCanvas.switching = false;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (gameState == 3) {
				if (menuBackground != null) {
					g.drawImage(menuBackground, 0, 0, 0);
				}
				if (cursorImages != null && cursorAnim != null) {
					if (cursorFrame == 5) {
						// titleSelection 5 reuses animation action 4.
						cursorAnim.setAnimation(4, false);
					} else {
						cursorAnim.setAnimation(cursorFrame, false);
					}
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					cursorAnim.draw(cursorImages, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 83);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (gameState == 4) {
				if (tutorialArrow != null) {
					g.drawImage(tutorialArrow, 0, 0, 20);
				} else {
					// The image is loaded on the first paint of state 4 and drawn from the next
					// frame on.
					tutorialArrow = GameCanvas.loadImage("/load1.png");
				}
				if (challengeMenu != null) {
					challengeMenu.paint(g);
				}
			}
			if (gameState == 5) {}
			break;
		case 6:
			if (tutorialState == 2) {
				g.translate(72, 16);
				GameCanvas.drawPanel(g, 10, 5, 157, 193, true, false, 0);
				g.setClip(15, 12, 147, 183);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.setColor(0);
						g.drawString(tutorialTexts[i], 15, 20 + 22 * i + tutorialX, 0);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.setColor(7843197);
				g.fillRect(41, 286, 31, 18);
				g.translate(0, 0);
				break;
			}
			if (tutorialState == 1) {
				GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 40);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(enemyImages[0], GameCanvas.screenWidth - 10, 5, 0);
				g.drawImage(enemyImages[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
				g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20, 0);
			}
			break;
		case 7:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 40);
			g.setColor(0);
			if (tutorialTexts != null) {
				for (int i = 0; i < tutorialTexts.length; i++) {
					g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(enemyImages[0], GameCanvas.screenWidth - 10, 5, 0);
			g.drawImage(enemyImages[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20, 0);
			break;
		case 10:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Returning here avoids dividing by a zero loadTotal below, but it also ends paint
			// before the shading, overlay and curtain passes.
			if (super.loadTotal <= 0) {
				return;
			}
			if (tutorialArrow != null) {
				int barWidth;
				// the bar overshoots its width by 20 before loading counts as finished
				if ((barWidth = GameCanvas.loadProgress * tutorialHand.getWidth() / super.loadTotal) == tutorialHand.getWidth() + 20) {
					GameCanvas.switching = true;
					textDone = true;
				}
				// The bar is clamped only for drawing; the completion test above sees the
				// unclamped width.
				if (barWidth > tutorialHand.getWidth()) {
					barWidth = tutorialHand.getWidth();
				}
				if (GameCanvas.loadTarget != null) {
					if (tutorialArrow != null) {
						g.drawImage(tutorialArrow, 0, 0, 20);
						g.setClip(93, 108, barWidth, tutorialHand.getHeight());
						g.drawImage(tutorialHand, 93, 108, 0);
					}
					g.setColor(779248);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					if (currentText.compareTo("") != 0) {
						g.drawString("\uff08" + currentText + "\uff09",
								(GameCanvas.screenWidth - GameCanvas.textWidth(currentText + "\uff08\uff09", GameCanvas.smallFont))
										/ 2,
								GameCanvas.screenHeight - 40, 0);
						break;
					}
					g.drawString("\uff08\u63d0\u793a\uff1a\u5173\u95ed\u97f3\u4e50\u63d0\u9ad8\u6e38\u620f\u6548\u7387\uff09",
							(GameCanvas.screenWidth - GameCanvas.textWidth(
									"\uff08\u63d0\u793a\uff1a\u5173\u95ed\u97f3\u4e50\u63d0\u9ad8\u6e38\u620f\u6548\u7387\uff09",
									GameCanvas.smallFont)) / 2,
							GameCanvas.screenHeight - 40, 0);
				}
			}
			break;
		case 21:
			{
				if (mainMenuOpen) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				// Mode 1 puts the text box at the top without a portrait. Otherwise an 80-pixel
				// box at the bottom holds the portrait and text.
				if (skillIndex == 1) {
					if (skillReady) {
						g.drawImage(effectImage, 0, 0, 20);
					}
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					int shown = 0;
					if (skillNames != null) {
						// At most two dialog lines are drawn from dialogTop, 25 pixels apart.
						// Scrolling is done by moving dialogTop.
						for (int line = this.skillTimer; line < skillNames.length; line++) {
							GameCanvas.drawOutlinedText(g, skillNames[line], 9, 7 + (line - this.skillTimer) * 25, 0, battleTurn,
									true);
							shown++;
							// redraw keywords in their own colours over the line
							if (skillNames[line] != null) {
								// Each keyword is redrawn at index × the width of one sample
								// glyph. This lines up only when every character before it has
								// that same width. Only the first occurrence in a line is
								// recoloured.
								if (skillNames[line].indexOf(leftLabel) >= 0) {
									GameCanvas.drawOutlinedText(g, leftLabel,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(leftLabel) + 9,
											7 + (line - this.skillTimer) * 25, 0, dialogX, true);
								}
								if (skillNames[line].indexOf(rightLabel) >= 0) {
									GameCanvas.drawOutlinedText(g, rightLabel,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(rightLabel) + 9,
											7 + (line - this.skillTimer) * 25, 0, dialogY, true);
								}
								if (skillNames[line].indexOf(centerLabel) >= 0) {
									GameCanvas.drawOutlinedText(g, centerLabel,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(centerLabel) + 9,
											7 + (line - this.skillTimer) * 25, 0, dialogWidth, true);
								}
								if (skillNames[line].indexOf(hintLabel) >= 0) {
									GameCanvas.drawOutlinedText(g, hintLabel,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(hintLabel) + 9,
											7 + (line - this.skillTimer) * 25, 0, dialogHeight, true);
								}
							}
							if (shown >= 2) {
								break;
							}
						}
					}
					GameCanvas.drawImage2(g, frameImage, GameCanvas.screenWidth - 10, 20);
					break;
				}
				if (!skillReady) {
					g.setColor(0);
					g.fillRect(0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
				} else {
					// Anchor 40 is bottom-right, so the frame's corner meets the screen's corner.
					g.drawImage(effectImage, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
				}
				if (effectImages != null && effectAnim != null) {
					// Actions above 2 wrap back to 0, and -1 hides the portrait.
					if (battleTarget > 2) {
						battleTarget = 0;
					}
					if (battleTarget != -1) {
						checkBox(battleTarget, false);
						effectAnim.draw(effectImages, 3, GameCanvas.screenHeight - 69);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int shown = 0;
				if (skillNames != null) {
					for (int line = this.skillTimer; line < skillNames.length; line++) {
						GameCanvas.drawOutlinedText(g, skillNames[line], 9, GameCanvas.screenHeight - 69 + 7 + (line - this.skillTimer) * 25,
								0, battleTurn, true);
						shown++;
						if (skillNames[line] != null) {
							if (skillNames[line].indexOf(leftLabel) >= 0) {
								GameCanvas.drawOutlinedText(g, leftLabel,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(leftLabel) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.skillTimer) * 25, 0, dialogX, true);
							}
							if (skillNames[line].indexOf(rightLabel) >= 0) {
								GameCanvas.drawOutlinedText(g, rightLabel,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(rightLabel) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.skillTimer) * 25, 0, dialogY, true);
							}
							if (skillNames[line].indexOf(centerLabel) >= 0) {
								GameCanvas.drawOutlinedText(g, centerLabel,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(centerLabel) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.skillTimer) * 25, 0, dialogWidth, true);
							}
							if (skillNames[line].indexOf(hintLabel) >= 0) {
								GameCanvas.drawOutlinedText(g, hintLabel,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * skillNames[line].indexOf(hintLabel) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.skillTimer) * 25, 0, dialogHeight, true);
							}
						}
						if (shown >= 2) {
							break;
						}
					}
				}
				GameCanvas.drawImage2(g, frameImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20);
				break;
			}
		case 22:
			if (mainMenu != null) {
				if (mainMenuOpen) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				if (helpTexts.length > 0) {
					mainMenu.paint(g);
					// The continue cursor appears only after choiceDelay has run out and the menu
					// has animated past frame 2. It alternates frames with blinkCounter.
					if (skillPower <= 0 && mainMenu.frame > 2) {
						GameCanvas.drawTile(g, frameImage, mainMenu.originX + mainMenu.getWidth2() - 10,
								mainMenu.originY + mainMenu.getHeight2() - 18, 20, 20, textTimer % 2, 2, 0);
					}
				}
			}
			break;
		case 24:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
			if (targetRight < 30) {
				// For the first 30 ticks the picture scrolls behind 111-pixel bars at top and
				// bottom. After that, the bars part by 3 pixels per tick from the middle; for
				// example, at tick 40 each bar is 30 pixels shorter than half the screen.
				switch (targetIndex) {
				case 0:
					targetLeft -= targetTop;
					break;
				case 1:
					targetLeft += targetTop;
					break;
				default:
					break;
				}
				g.drawImage(targetImage, 0, targetLeft, 0);
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, 111);
				g.fillRect(0, GameCanvas.screenHeight - 111, GameCanvas.screenWidth, 111);
			} else {
				g.drawImage(targetImage, 0, 80, 0);
				if (targetBottom > 3 && targetTimer > 0) {
					for (int i = 0; i < baseStats.length; i++) {
						// sparkles drift up and restart from their start point
						if (bonusStats[i] < 80) {
							bonusStats[i] = currentStats[i];
							baseStats[i] = maxStats[i];
						} else {
							bonusStats[i] -= 3;
							baseStats[i]++;
						}
						GameCanvas.drawTile(g, statsImage, baseStats[i], bonusStats[i], 7, 7, equipStats[i], 3, 0);
					}
				}
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - (targetRight - 30) * 3);
				g.fillRect(0, GameCanvas.screenHeight / 2 + (targetRight - 30) * 3, GameCanvas.screenWidth,
						GameCanvas.screenHeight / 2 - (targetRight - 30) * 3);
			}
			g.setColor(255, 255, 255);
			g.drawString("\u7ee7\u7eed", GameCanvas.screenWidth - GameCanvas.textWidth("\u7ee7\u7eed", GameCanvas.smallFont),
					GameCanvas.screenHeight - 22, 0);
			break;
		case 25:
			g.drawImage(petIcon, 36, 48, 20);
			// mapCursor counts from 1. Cursor 1 sits at y 62, and each further entry is 16 pixels
			// lower.
			g.drawImage(petImages[1], 35, 62 + (cursorStep - 1) * 16, 20);
			break;
		case 26:
			drawMenuList(g);
			break;
		case 27:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(16711680);
			g.drawString("\u4ed3\u5e93", 0, 0, 20);
			g.drawString("\u80cc\u5305", 0, 115, 20);
			if (shopPrices != null) {
				// Rows are the item count divided by 4, rounded up. For example, 9 items need 3
				// rows.
				if (shopPrices.length % 4 == 0) {
					gold = shopPrices.length / 4;
				} else {
					gold = shopPrices.length / 4 + 1;
				}
				g.setClip(0, 10, 211, 106);
				for (int row = 0; row < gold; row++) {
					for (int col = 0; col < 4; col++) {
						if (col + row * 4 < npcImages.length && npcImages[col + row * 4] != null) {
							// A page is three rows of 35 pixels, so each storePage shifts the grid
							// up by 105 and advances the item index by 12.
							g.drawImage(npcImages[col + row * 4], 37 + col * 40 - 25, 37 + row * 35 + listEnd * -105 - 25,
									20);
							g.setColor(16711680);
							if (col + row * 4 < shopPrices.length) {
								g.drawString(shopPrices[col + row * 4][1] + "", 69 + col * 40 - 25,
										73 + row * 35 - 25 + listEnd * -105, 40);
							}
							g.setColor(0);
						}
					}
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (arrowFrame == 0) {
				// Store slots 0..11 form three rows of four, at y 10, 45 and 80. For example,
				// cursor 9 is the second column of the third row.
				if (arrowTimer >= 8) {
					g.drawImage(enemyCursor, 35 + (arrowTimer - 8) * 40 - 25, 80, 20);
				} else if (arrowTimer >= 4) {
					g.drawImage(enemyCursor, 35 + (arrowTimer - 4) * 40 - 25, 45, 20);
				} else {
					g.drawImage(enemyCursor, 35 + arrowTimer * 40 - 25, 10, 20);
				}
			} else if (listStart < 4) {
				g.drawImage(enemyCursor, 35 + listStart * 40 - 25, 133, 20);
			} else {
				g.drawImage(enemyCursor, 35 + (listStart - 4) * 40 - 25, 168, 20);
			}
			g.setClip(21, 267, 195, 20);
			g.setColor(0);
			if (shopPrices != null && arrowTimer + listEnd * 12 < npcImages.length
					&& npcImages[arrowTimer + listEnd * 12] != null && shopPrices[arrowTimer][0] >= 0
					&& arrowFrame == 0) {
				if (shopScroll + GameCanvas.textWidth(GameCanvas.levelNames[shopPrices[arrowTimer][0]], GameCanvas.smallFont)
						+ 10 > -GameCanvas.screenWidth + 30) {
					shopScroll -= 2;
				} else {
					shopScroll = 10;
				}
				if (arrowTimer + listEnd * 12 < shopPrices.length) {
					g.drawString(GameCanvas.levelNames[shopPrices[arrowTimer + listEnd * 12][0]],
							GameCanvas.screenWidth - 30 + shopScroll, 267, 0);
				}
			} else if (partySlots != null && arrowFrame == 1 && partyImages[listStart] != null) {
				if (shopScroll + GameCanvas.textWidth(GameCanvas.levelNames[partySlots[listStart][0]], GameCanvas.smallFont)
						+ 10 > -GameCanvas.screenWidth + 30) {
					shopScroll -= 2;
				} else {
					shopScroll = 10;
				}
				if (partySlots[listStart][0] != -1) {
					g.drawString(GameCanvas.levelNames[partySlots[listStart][0]], GameCanvas.screenWidth - 30 + shopScroll,
							267, 0);
				} else {
					g.drawString("\u65e0\u7269\u54c1", 21, 268, 0);
				}
			} else {
				g.drawString("\u65e0\u7269\u54c1", 21, 268, 0);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// The bag has eight slots in two rows of four. Slots 4..7 go in the lower row, so slot
			// 5 is its second column.
			for (int slot = 0; slot < 8; slot++) {
				if (slot > 3) {
					if (partyImages[slot] != null) {
						g.drawImage(partyImages[slot], 12 + (slot - 4) * (petHouse.getWidth() + 8),
								185 + petHouse.getWidth() + 4 - 50, 20);
						g.setColor(16711680);
						g.drawString(partySlots[slot][1] + "", 43 + (slot - 4) * (petHouse.getWidth() + 8),
								220 + petHouse.getWidth() + 4 - 50, 40);
						g.setColor(0);
					}
				} else if (partyImages[slot] != null) {
					g.drawImage(partyImages[slot], 12 + slot * (petHouse.getWidth() + 8), 135, 20);
					g.setColor(16711680);
					g.drawString(partySlots[slot][1] + "", 43 + slot * (petHouse.getWidth() + 8), 170, 40);
					g.setColor(0);
				}
			}
			break;
		case 29:
			{
				optionMenu.paint(g);
				GameCanvas.drawPanel(g, confirmMenu.originX - 2, confirmMenu.originY - 2, confirmMenu.cellWidth * confirmMenu.columns + 12,
						25 * confirmMenu.visibleRows + 4, true, false, 0);
				int listX = confirmMenu.originX;
				int listY = confirmMenu.originY;
				g.setColor(0);
				drawBar(g, listX, listY + 25 * (questStep - this.questIndex), confirmMenu.cellWidth + 8);
				int textX = confirmMenu.originX + 20;
				int textY = confirmMenu.originY + 2;
				for (int row = this.questIndex; row < this.questIndex + confirmMenu.visibleRows && row < questTitles.length; row++) {
					g.setColor(0);
					// lines of the selected group are highlighted
					if (row >= questStep && row < questStep + questTexts[confirmMenu.getCursor()].length) {
						g.setColor(65535);
					}
					g.drawString(questTitles[row], textX, textY + 25 * (row - this.questIndex), 0);
				}
				break;
			}
		case 33:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (buyMenu != null) {
				buyMenu.paint(g);
			}
			g.setColor(0);
			if (shopItems != null) {
				g.setClip(0, 10, 120, GameCanvas.screenHeight - 15);
				for (int i = 0; i < shopItems.length; i++) {
					g.drawString(shopItems[i], 10, 10 + i * 23 + shopCursor, 0);
				}
				if (shopOpen) {
					// The text scrolls up 2 pixels per frame until the last line has come into
					// view, then jumps back to offset 5.
					if (shopCursor > GameCanvas.screenHeight - 15 - shopItems.length * 23) {
						shopCursor -= 2;
						break;
					}
					shopCursor = 5;
				}
			}
			break;
		case 34:
			drawItemPanel(g);
			break;
		case 35:
			if (partyMenu != null) {
				partyMenu.paint(g);
			}
			if (systemMenu != null) {
				systemMenu.paint(g);
			}
			if (questMenu != null) {
				questMenu.paint(g);
			}
			if (useMenu != null) {
				useMenu.paint(g);
			}
			if (innMenu != null) {
				innMenu.paint(g);
			}
			if (dropMenu != null) {
				dropMenu.paint(g);
			}
			if (statusMenu != null) {
				statusMenu.paint(g);
			}
			if (equipMenu != null) {
				equipMenu.paint(g);
			}
			if (saveMenu != null) {
				saveMenu.paint(g);
			}
			break;
		case 37:
			if (aboutMenu != null) {
				aboutMenu.paint(g);
				GameCanvas.drawPanel(g, (GameCanvas.screenWidth - 176) / 2, (GameCanvas.screenHeight - 208) / 2 - 20 + 171, 176,
						37, true, false, 0);
				g.setColor(-1);
				g.setClip((GameCanvas.screenWidth - 176) / 2 + 7, (GameCanvas.screenHeight - 208) / 2 - 20 + 181, 162, 40);
				g.setColor(-1);
				g.drawString(GameCanvas.levelNames[mapLinks[aboutMenu.getCursor()][0]],
						(GameCanvas.screenWidth - 176) / 2 + 12 + shopScroll, (GameCanvas.screenHeight - 208) / 2 - 20 + 181,
						0);
				if (shopScroll + GameCanvas.textWidth(GameCanvas.levelNames[mapLinks[aboutMenu.getCursor()][0]],
						GameCanvas.smallFont) + 10 > 0) {
					shopScroll -= 2;
				} else {
					shopScroll = 176;
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (travelMenu != null) {
				travelMenu.paint(g);
			}
			break;
		case 39:
			if (achievementIcon == null) {
				achievementIcon = GameCanvas.loadImage("/shop.png");
				achievementFrame = GameCanvas.loadImage("/shop1.png");
			}
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (achievementIcon != null) {
				g.drawImage(achievementFrame, 73, 53, 20);
			}
			g.setColor(0);
			// Every detail drawn here depends on shopSelection, not on row. Painting also records
			// ownedCount and bagIndex for the selected item, so those fields hold the values from
			// the last painted frame.
			for (int row = choiceMenu.scrollRow; row < choiceMenu.scrollRow + choiceMenu.visibleRows; row++) {
				if (row < choiceMenu.items.length) {
					if (listVisibleRows < eventFlags.length) {
						g.drawString(GameCanvas.tipTexts[eventFlags[listVisibleRows]], 7, 75, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, 0);
						g.drawString("" + GameCanvas.readTableEntry(eventFlags[listVisibleRows], 3), 7, 155, 0);
						if (eventFlags[listVisibleRows] != leftCode && eventFlags[listVisibleRows] != rightCode) {
							scriptX = indexOfKey(partySlots, eventFlags[listVisibleRows]);
							if (scriptX != -1) {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + partySlots[scriptX][1], 4, 170, 20);
								scriptTarget = partySlots[scriptX][1];
							} else if (scriptX == -1) {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
							}
						} else if (eventFlags[listVisibleRows] == leftCode) {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + panelX, 4, 170, 20);
							scriptTarget = panelX;
						} else {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + panelY, 4, 170, 20);
							scriptTarget = panelY;
						}
					} else {
						g.drawString("\u65e0\u7269\u54c1", 7, 75, 20);
						g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, 20);
						g.drawString("\u65e0\u7269\u54c1", (GameCanvas.screenWidth - 176) / 2 - 23,
								25 * (row - choiceMenu.scrollRow) + (GameCanvas.screenHeight - 208) / 2 - 20 + 69 + 180, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, 20);
						g.drawString("0", 7, 155, 20);
					}
				}
			}
			this.listY = 0;
			this.listX = 0;
			g.setClip(75, 73, 102, 110);
			// Even indexes go in the left column at x 82 and odd ones in the right at x 126, 39
			// pixels per row. A page of three rows is 117 pixels. Null icons are skipped without
			// advancing their column.
			for (int i = 0; i < npcImages.length; i++) {
				if (npcImages[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(npcImages[i], 82, 93 + this.listY * 39 - listRowHeight * 117 - 20, 20);
						this.listY++;
					} else {
						g.drawImage(npcImages[i], 126, 93 + this.listX * 39 - listRowHeight * 117 - 20, 20);
						this.listX++;
					}
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// shopCursorIndex 0..5 covers two columns by three rows at y 70, 109 and 149. For
			// example, index 3 is the right column of the middle row.
			if (listWidth < 2) {
				g.drawImage(partyFrame, 139 + listWidth * 44 - 60, 70, 20);
			} else if (listWidth < 4) {
				g.drawImage(partyFrame, 139 + (listWidth - 2) * 44 - 60, 109, 20);
			} else {
				g.drawImage(partyFrame, 139 + (listWidth - 4) * 44 - 60, 149, 20);
			}
			g.setColor(16711680);
			g.drawString("\u7269\u54c1\u8d2d\u5165", 10, 10, 20);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, 20);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, 20);
			g.drawString("" + focusIndex, 7, 115, 20);
			if (listVisibleRows < eventFlags.length) {
				String text = GameCanvas.levelNames[eventFlags[listVisibleRows]];
				// long descriptions scroll, short ones stay put
				if (GameCanvas.textWidth(text, GameCanvas.smallFont) >= GameCanvas.screenWidth - 30) {
					if (shopScroll + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > 7) {
						shopScroll -= 2;
					} else {
						shopScroll = GameCanvas.screenWidth - 25;
					}
				} else {
					shopScroll = 0;
				}
				g.setClip(7, 27, GameCanvas.screenWidth - 25, 50);
				g.drawString(text, 7 + shopScroll, 27, 20);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			g.translate(0, 0);
			break;
		case 41:
			if (achievementIcon == null) {
				achievementIcon = GameCanvas.loadImage("/shop.png");
				achievementFrame = GameCanvas.loadImage("/shop1.png");
			}
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (partyFrame == null) {
				partyFrame = GameCanvas.loadImage("/ddicon/iconkuang.png");
			}
			g.translate(72, 16);
			if (achievementIcon != null) {
				g.drawImage(achievementFrame, 73, 53, 20);
			}
			g.setColor(0);
			if (listVisibleRows < partySlots.length) {
				if (partySlots[listVisibleRows][0] != -1) {
					g.drawString(GameCanvas.tipTexts[partySlots[listVisibleRows][0]], 7, 75, 0);
					g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, 0);
					g.drawString("" + GameCanvas.readTableEntry(partySlots[listVisibleRows][0], 3), 7, 155, 0);
					g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + partySlots[listVisibleRows][1], 4, 170, 20);
					scriptTarget = partySlots[listVisibleRows][1];
					if (listVisibleRows < partySlots.length) {
						String text = GameCanvas.levelNames[partySlots[listVisibleRows][0]];
						if (GameCanvas.textWidth(text, GameCanvas.smallFont) >= GameCanvas.screenWidth - 30) {
							if (shopScroll + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > 7) {
								shopScroll -= 2;
							} else {
								shopScroll = GameCanvas.screenWidth - 25;
							}
						} else {
							shopScroll = 0;
						}
						g.setClip(7, 27, GameCanvas.screenWidth - 25, 50);
						g.drawString(text, 7 + shopScroll, 27, 20);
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
			this.listY = 0;
			this.listX = 0;
			g.setClip(75, 73, 102, 133);
			// empty slots still take their place in the two columns
			for (int i = 0; i < partyImages.length; i++) {
				if (partyImages[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(partyImages[i], 82, 93 + this.listY * 39 - listRowHeight * 117 - 20, 20);
						this.listY++;
						continue;
					}
					g.drawImage(partyImages[i], 126, 93 + this.listX * 39 - listRowHeight * 117 - 20, 20);
				} else if (i % 2 == 0) {
					this.listY++;
					continue;
				}
				this.listX++;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (listWidth < 2) {
				g.drawImage(partyFrame, 139 + listWidth * 44 - 60, 70, 20);
			} else if (listWidth < 4) {
				g.drawImage(partyFrame, 139 + (listWidth - 2) * 44 - 60, 109, 20);
			} else {
				g.drawImage(partyFrame, 139 + (listWidth - 4) * 44 - 60, 149, 20);
			}
			g.setColor(16711680);
			g.drawString("\u51fa\u552e\u7269\u54c1", 10, 10, 20);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, 20);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, 20);
			g.drawString("" + focusIndex, 7, 115, 20);
			g.translate(0, 0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
		case 42:
			// The gift screen is laid out for a fixed 320 by 240 area: the panel is centred
			// horizontally and its bottom sits at 240, whatever the actual screen size.
			g.drawImage(arrowDown, (320 - arrowDown.getWidth()) / 2, 240 - arrowDown.getHeight(), 20);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(16711680);
			for (int slot = 0; slot < 8; slot++) {
				if (slot > 3) {
					if (partyImages[slot] != null) {
						g.drawImage(partyImages[slot], 80 + (slot - 4) * 44, 123, 20);
						g.drawString(partySlots[slot][1] + "", 111 + (slot - 4) * 44, 154, 40);
					}
				} else if (partyImages[slot] != null) {
					g.drawImage(partyImages[slot], 80 + slot * 44, 123, 20);
					g.drawString(partySlots[slot][1] + "", 111 + slot * 44, 154, 40);
				}
			}
			if (listStart < 4) {
				g.drawImage(enemyCursor, 75 + listStart * 44, 127, 20);
			} else {
				g.drawImage(enemyCursor, 75 + (listStart - 4) * 44, 162, 20);
			}
			if (listWrap) {
				g.drawImage(listBackground, (320 - arrowDown.getWidth()) / 2, 240 - arrowDown.getHeight(), 20);
				// the entered amount is stored one higher than the number of items
				if (listIndex > 0) {
					g.setColor(16711680);
					// giftAmount 1 means no items. For example, giftAmount 4 offers 3 items, and
					// the confirmation appears only if the selected slot holds at least 3.
					if (listIndex - 1 > 0) {
						if (listIndex - 1 <= partySlots[listStart][1]) {
							g.drawString("\u60a8\u786e\u5b9a\u8d60\u9001" + (listIndex - 1)
									+ "\u4e2a\u8be5\u7269\u54c1\uff1f\uff1f", 43, 240, 20);
						} else {
							g.drawString("\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff1a", 43, 240, 20);
						}
					} else {
						g.drawString("\u60a8\u786e\u5b9a\u4e0d\u8d60\u9001\u6b21\u7269\u54c1\uff1f\uff1f", 43, 240, 20);
					}
				}
				g.setColor(-1);
				GameCanvas.drawOutlinedText(g, "\u786e\u5b9a", 0, GameCanvas.screenHeight - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2,
						0, 16777215, true);
				GameCanvas.drawOutlinedText(g, "\u53d6\u6d88", GameCanvas.screenWidth - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2,
						GameCanvas.screenHeight - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2, 0, 16777215, true);
			}
			break;
		case 43:
		case 44:
			if (achievementMenu == null) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			}
			g.setColor(0);
			if (choiceMenu != null) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				// The buy total is unit price × tradeQuantity, shown beside the item icon.
				int price = GameCanvas.readTableEntry(eventFlags[listVisibleRows], 3);
				g.drawString(GameCanvas.tipTexts[eventFlags[listVisibleRows]], 97, 110, 20);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameCanvas.drawImage2(g, npcImages[listVisibleRows], 57, 120);
				g.drawString(price + "\u00d7 ", 96, 132, 20);
				g.drawString(scriptY + " =" + price * scriptY, 146, 132, 20);
			}
			// An item id of -1 marks an empty bag slot, and such a slot gets no trade panel.
			if (bonusMenu != null && partySlots[listVisibleRows][0] != -1) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				int price = GameCanvas.readTableEntry(partySlots[listVisibleRows][0], 3);
				g.drawString(GameCanvas.tipTexts[partySlots[listVisibleRows][0]], 97, 110, 20);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameCanvas.drawImage2(g, partyImages[listVisibleRows], 57, 120);
				// Double pricing applies only when selling in state 44 with doublePrice set. For
				// example, price 15 and quantity 3 gives 2 × 15 × 3 = 90.
				if (enemyHit && gameState == 44) {
					g.drawString(price + "\u00d7 2 \u00d7", 96, 132, 20);
					g.drawString(scriptY + " =" + 2 * price * scriptY, 147, 132, 20);
				} else {
					g.drawString(price + "\u00d7", 96, 132, 20);
					g.drawString(scriptY + " =" + price * scriptY, 147, 132, 20);
				}
			}
			// While the trade prompt is visible it replaces the quantity arrows.
			if (achievementMenu != null && achievementMenu.isFocused()) {
				achievementMenu.paint(g);
				break;
			}
			g.drawImage(enemyImages[0], 146, 124, 20);
			g.drawImage(enemyImages[1], 146, 150, 20);
			break;
		case 50:
		case 51:
		case 62:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (scoreImage != null) {
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(scoreImage, 0, 50, 0);
			}
			for (int i = 0; i < 3; i++) {
				if (rankImages[i] != null) {
					g.drawImage(rankImages[i], rankScores[i], rankLevels[i], 0);
				}
			}
			if (comboActive) {
				g.setColor(0);
				g.fillRect(0, 80, GameCanvas.screenWidth, 160);
			}
			if (gameState == 51) {
				// alpha rises 20 per frame and is capped at 255. Starting from 0 it reaches 240
				// after 12 frames, and the 13th frame caps it and sets fadeDone. When fadeTimer
				// reaches 20, paint itself switches to state 50 and calls startStep(3).
				if (comboCount < 20) {
					if (score + 20 > 255) {
						score = 255;
						comboActive = true;
					} else {
						score += 20;
					}
				} else {
					comboActive = true;
					GameCanvas.switching = false;
					gameState = 50;
					setState(3);
				}
			}
			g.setColor(0);
			// The top 50 pixels and everything from y 240 down are blacked out around the scene.
			g.fillRect(0, 0, GameCanvas.screenWidth, 50);
			g.fillRect(0, 240, GameCanvas.screenWidth, GameCanvas.screenHeight - 80 - 160);
			break;
		case 55:
			if (tabNames != null) {
				GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < tabNames.length; i++) {
					GameCanvas.drawPanel(g, 11, 25 + i * 40, 156, 32, true, false, 0);
					// The clip narrows every option's highlight fill to the selected option's
					// panel, so only that one shows the coloured box. The clip is reset before the
					// text, so every label is still drawn.
					g.setClip(11, 25 + recordMenu.getCursor() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 28 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 29 + i * 40, 148, 24);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					g.setColor(7226667);
					g.drawString(tabNames[i], 30, 29 + i * 40, 20);
				}
			}
			break;
		case 56:
			g.translate(72, 16);
			if (tabHints != null) {
				GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < tabHints.length; i++) {
					GameCanvas.drawPanel(g, 11, 5 + i * 40, 156, 32, true, false, 0);
					g.setClip(11, 5 + replayMenu.getCursor() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 8 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 9 + i * 40, 148, 24);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					g.setColor(7226667);
					g.drawString(tabHints[i], 30, 9 + i * 40, 20);
				}
			}
			break;
		case 57:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (script != null) {
				script.paint(g);
			}
			break;
		case 58:
			if (tradeMenu != null) {
				tradeMenu.paint(g);
			}
			break;
		case 59:
			if (mailMenu != null) {
				mailMenu.paint(g);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(-1);
			g.drawString("\u73b0\u6709\uff1a" + mailCursor, (GameCanvas.screenWidth - 176) / 2 + 18,
					(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			g.drawString("\u53ef\u5408\u6210\uff1a" + mailCount, (GameCanvas.screenWidth - 176) / 2 + 83,
					(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			if (mailMenu != null) {
				g.setColor(-1);
				for (int i = 0; i < mailTexts.length; i++) {
					g.drawString(mailTexts[i], (GameCanvas.screenWidth - 176) / 2 + 83,
							(GameCanvas.screenHeight - 208) / 2 - 20 + 34 + 22 * i, 0);
				}
				g.setClip((GameCanvas.screenWidth - 176) / 2 + 17, (GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 146,
						40);
				g.setColor(-1);
				g.drawString(GameCanvas.levelNames[GameData.recipeProducts[mailIds[mailMenu.getCursor()]]],
						(GameCanvas.screenWidth - 176) / 2 + 17 + (shopScroll + 100),
						(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 0);
				if (shopScroll + GameCanvas.textWidth(
						GameCanvas.levelNames[GameData.recipeProducts[mailIds[mailMenu.getCursor()]]], GameCanvas.smallFont)
						+ 10 > 16) {
					shopScroll -= 2;
				} else {
					shopScroll = 5;
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (rankMenu != null) {
				rankMenu.paint(g);
			}
			break;
		case 60:
			settingsMenu.paint(g);
			drawPaletteBars(g, GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2 - 65);
			g.setColor(65280);
			g.fillRect(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2 + 23, 64, 8);
			// The cursor travels 56 pixels across the 64-pixel bar. For example, 50 percent puts
			// it 28 pixels in, and 100 percent leaves its last 8 pixels on the bar.
			g.drawImage(frameImage, GameCanvas.screenWidth / 2 - 10 + 56 * MusicPlayer.getVolume() / 100,
					GameCanvas.screenHeight / 2 + 21, 20);
			break;
		case 61:
			drawTaskList(g);
			break;
		case 63:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Before frame 360 the still ending image and scrolling credits are shown. In frames
			// 40..59 of every 60-frame period, up to frame 300, alpha rises by 20 and is capped at
			// 255.
			if (super.counter < 360) {
				g.drawImage(chapterImage, 5, 100, 0);
				g.setColor(255, 255, 255);
				for (int i = 0; i < chapterTitles.length; i++) {
					g.drawString(chapterTitles[i], 5, 170 + i * 22, 0);
				}
				for (int i = 0; i < chapterTexts.length; i++) {
					g.drawString(chapterTexts[i], 125, 50 + i * 22 - bonusGold, 0);
				}
				if (super.counter % 60 >= 40 && super.counter % 60 <= 59 && super.counter < 300) {
					if (score + 20 > 255) {
						score = 255;
						break;
					}
					score += 20;
				}
				break;
			}
			if (super.counter >= 360) {
				// The image slides 7 right and 5 down per frame, reaching 70,50 after 10 frames.
				// The closing line appears once the horizontal offset has arrived.
				if (creditsScroll < 70) {
					creditsScroll += 7;
				} else {
					creditsScroll = 70;
				}
				if (creditsSpeed < 50) {
					creditsSpeed += 5;
				} else {
					creditsSpeed = 50;
				}
				g.drawImage(chapterImage, 5 + creditsScroll, 100 + creditsSpeed, 0);
				g.setColor(255, 255, 255);
				if (creditsScroll == 70) {
					g.drawString("\u6765\u5e74\u53c8\u89c1\u82b1\u4e89\u8273...",
							(GameCanvas.screenWidth
									- GameCanvas.textWidth("\u6765\u5e74\u53c8\u89c1\u82b1\u4e89\u8273...", GameCanvas.smallFont))
									/ 2,
							220, 0);
				}
			}
			break;
		case 64:
		case 66:
			drawAnimalStatus(g);
			break;
		case 67:
			GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
			GameCanvas.drawPanel(g, 11, 61, 156, 32, true, false, 0);
			GameCanvas.drawPanel(g, 11, 120, 40, 32, true, false, 0);
			GameCanvas.drawPanel(g, 126, 120, 40, 32, true, false, 0);
			// soundChoice 0 clips to the left box at x 14 and 1 to the right box at x 129 (14 +
			// 115). Both boxes are filled, but only the chosen one shows through the clip.
			g.setClip(14 + panelTab * 115, 123, 34, 26);
			g.setColor(16700815);
			g.fillRect(14, 123, 34, 26);
			g.fillRect(129, 123, 34, 26);
			g.setColor(14919488);
			g.fillRect(15, 124, 32, 24);
			g.fillRect(130, 124, 32, 24);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(7226667);
			g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", 50, 65, 20);
			g.drawString("\u662f", 24, 130, 20);
			g.drawString("\u5426", 139, 130, 20);
			break;
		case 68:
			g.setColor(-1);
			GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.drawPanel(g, 10, 5, 155, 91, true, false, 0);
			GameCanvas.drawPanel(g, 10, 102, 155, 91, true, false, 0);
			g.setColor(0);
			g.fillRect(17, 13, 55, 55);
			g.fillRect(17, 111, 55, 55);
			g.setColor(12498318);
			g.fillRect(18, 14, 53, 53);
			g.fillRect(18, 112, 53, 53);
			GameCanvas.drawOutlinedText(g, "\u597d\u611f\u5ea6\uff1a", 80, 48, 0, 16777215, true);
			GameCanvas.drawOutlinedText(g, "\u597d\u611f\u5ea6\uff1a", 80, 146, 0, 16777215, true);
			// Seven empty hearts form the background of each bar; the filled part is clipped over
			// them.
			for (int i = 0; i < 7; i++) {
				g.drawImage(tabIconsSelected[0], 21 + i * tabIconsSelected[0].getWidth(), 73, 20);
				g.drawImage(tabIconsSelected[0], 21 + i * tabIconsSelected[0].getWidth(), 171, 20);
			}
			for (int i = 0; i < tabIcons.length; i++) {
				g.setClip(18, 8, 154, 167);
				if (tabIcons[i] != null) {
					g.drawImage(tabIcons[i], 19, 15 + i * 98 + tabIndex * 98, 20);
				}
				// roleNames entries from index 6 name these portraits. Each portrait row is 98
				// pixels tall and moves by whole rows with portraitScroll.
				GameCanvas.drawOutlinedText(g, GameCanvas.buttonLabels[i + 6], 80, 18 + i * 98 + tabIndex * 98, 0, 16777215, true);
				// positive affection fills one bar, negative the other
				if (tabScroll[i] > 0) {
					g.setClip(21, 70, tabScroll[i], GameCanvas.screenHeight);
					g.drawImage(tabIconsSelected[1], 21, 73 + i * 98 + tabIndex * 98, 20);
				} else if (tabScroll[i] < 0) {
					g.setClip(21, 73 + i * 98 + tabIndex * 98, Math.abs(tabScroll[i]), tabIconsSelected[2].getHeight());
					g.drawImage(tabIconsSelected[2], 21, 73 + i * 98 + tabIndex * 98, 20);
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
		case 69:
			GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			g.setColor(0);
			GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			g.setColor(0);
			g.fillRect(56, 119, 34, 34);
			g.setColor(12498318);
			g.fillRect(57, 120, 32, 32);
			g.setColor(0);
			GameCanvas.drawImage2(g, miniMap, 57, 120);
			g.drawString("\u7267\u8349\u5269\u4e0b\uff1a" + fadeStep, 96, 100, 20);
			g.drawString("\u6dfb\u52a0\u7267\u8349 X", 96, 132, 20);
			g.drawString(mapIndex + "", 156, 132, 20);
			g.drawImage(enemyImages[0], 156, 124, 20);
			g.drawImage(enemyImages[1], 156, 150, 20);
			break;
		case 100:
			if (tutorialMenu != null && tutorialMenu.isFocused()) {
				tutorialMenu.paint(g);
			}
			break;
		case 101:
			if (storyMenu != null && storyMenu.isFocused()) {
				storyMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 40, GameCanvas.screenWidth, 40, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 14, 40);
				g.setColor(0);
				g.drawString(Labels.menuCaptions[storyMenu.getCursor()], 7 + shopScroll, GameCanvas.screenHeight - 30,
						0);
				if (shopScroll + GameCanvas.textWidth(Labels.menuCaptions[storyMenu.getCursor()], GameCanvas.smallFont)
						+ 10 > GameCanvas.screenWidth - 15) {
					shopScroll -= 2;
					break;
				}
				shopScroll = 10;
			}
			break;
		case 104:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(3, 3, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 6);
			g.setColor(0);
			if (creditsLines != null) {
				for (int i = 0; i < creditsLines.length; i++) {
					g.drawString(creditsLines[i], 5, 5 + 20 * i + tutorialX, 0);
				}
			}
			g.drawImage(enemyImages[0], GameCanvas.screenWidth - 10, 5, 0);
			g.drawImage(enemyImages[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 20, 0);
			break;
		case 106:
			if (exitMenu != null && exitMenu.isFocused()) {
				exitMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 50, GameCanvas.screenWidth, 50, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 35, GameCanvas.screenWidth - 14, 35);
				g.setColor(0);
				g.drawString(Labels.sceneCaptions[exitMenu.getCursor()], 7 + shopScroll + 10,
						GameCanvas.screenHeight - 30, 0);
				if (shopScroll + GameCanvas.textWidth(Labels.sceneCaptions[exitMenu.getCursor()], GameCanvas.smallFont)
						+ 10 > GameCanvas.screenWidth - 35) {
					shopScroll -= 2;
					break;
				}
				shopScroll = 10;
			}
			break;
		case 121:
			if (gameOverMenu != null) {
				gameOverMenu.paint(g);
			}
			break;
		default:
			break;
		}
		// State drawing can leave a narrowed clip, so it is reset before the full-screen shading.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (questDone) {
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true, 1375733599);
		}
		if (hitShown) {
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true, -1075890176);
			System.out.println("=========================\u80cc\u666f\u753b\u4e86");
		}
		if (portraitImage != null) {
			g.drawImage(portraitImage, hitY, hitDamage, 20);
		}
		// This pass runs after shading and the overlay, so these states draw on top of them. The
		// splash also fills the whole screen itself.
		switch (gameState) {
		case -4:
			if (hitAnim != null) {
				g.setColor(1744719);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				hitAnim.setAnimation(0, false);
				hitAnim.draw(hitImages, hitDuration + 35, hitX - 45);
			}
			break;
		case 70:
			if (enemyMenu != null) {
				// The popup advances once per repaint because its update is called from paint.
				enemyMenu.update();
				enemyMenu.paint(g);
			}
			break;
		case 71:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			switch (messageState) {
			case 0:
				// Each help page is rewrapped to 290 pixels and its scroll is reset every frame,
				// so help text never scrolls.
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.goldOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			case 1:
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.giftOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			case 2:
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.favorOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			case 3:
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.sellOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			case 4:
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.harvestOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			case 5:
				tutorialX = 0;
				tutorialTexts = GameCanvas.wrapText(Labels.fishingOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (tutorialTexts != null) {
					for (int i = 0; i < tutorialTexts.length; i++) {
						g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
					}
				}
				break;
			default:
				break;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("\u70b9\u64ad", 5, GameCanvas.screenHeight - 20, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20, 0);
			break;
		case 72:
			// with more than one message the prompt shows the sending progress
			if (Labels.smsCount > 1) {
				Labels.sendProgressText = "\u5171\u9700\u53d1\u90013\u6761\u77ed\u4fe1\u3002\n\u5df2\u6210\u529f\u53d1\u9001"
						+ tickCount + "\u6761\u3002\n\u5c06\u8981\u53d1\u9001\u7b2c" + (tickCount + 1)
						+ "\u6761\uff0c\u70b9\u51fb\u201c\u70b9\u64ad\u201d\u7ee7\u7eed\u3002\n\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\n"
						+ Labels.smsNotice;
			}
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(-1);
			tutorialX = 0;
			tutorialTexts = GameCanvas.wrapText(Labels.sendProgressText, 290);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
			if (tutorialTexts != null) {
				for (int i = 0; i < tutorialTexts.length; i++) {
					g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("\u70b9\u64ad", 5, GameCanvas.screenHeight - 20, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 20, 0);
			break;
		case 73:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(-1);
			tutorialX = 0;
			tutorialTexts = GameCanvas.wrapText(Labels.confirmText, 290);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 16);
			if (tutorialTexts != null) {
				for (int i = 0; i < tutorialTexts.length; i++) {
					g.drawString(tutorialTexts[i], 8, 8 + 22 * i + tutorialX, 0);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("\u786e\u5b9a", 5, GameCanvas.screenHeight - 20, 0);
			break;
		default:
			break;
		}
		// closing curtain from all four sides
		if (textDone) {
			g.setColor(0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - menuIndex * GameCanvas.screenHeight / 20);
			g.fillRect(0, GameCanvas.screenHeight / 2 + menuIndex * GameCanvas.screenHeight / 20, GameCanvas.screenWidth,
					GameCanvas.screenHeight / 2 - menuIndex * GameCanvas.screenHeight / 20);
			g.fillRect(0, 0, GameCanvas.screenWidth / 2 - menuIndex * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
			g.fillRect(GameCanvas.screenWidth / 2 + menuIndex * GameCanvas.screenWidth / 20, 0,
					GameCanvas.screenWidth / 2 - menuIndex * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
		}
	}

    private void drawMenuList(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 208, true, false, 0);

        for (int i = 0; i < Labels.menuLabels.length; ++i) {
            GameCanvas.drawPanel(graphics, 11, 6 + i * 40, 156, 32, true, false, 0);
            // The clip limits the two highlight fills to the selected row, so they paint only
            // behind that entry even though every row runs them. The full-screen clip is restored
            // before the label so every label shows.
            graphics.setClip(11, 6 + this.rankingMenu.getCursor() * 40, 156, 32);
            graphics.setColor(16700815);
            graphics.fillRect(14, 9 + i * 40, 150, 26);
            graphics.setColor(14919488);
            graphics.fillRect(15, 10 + i * 40, 148, 24);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(7226667);
            graphics.drawString(Labels.menuLabels[i], 50, 10 + i * 40, 20);
        }

    }

    private void drawTaskList(Graphics graphics) {
        graphics.setColor(-1);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawPanel(graphics, 0, 0, 176, 208, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 0, 176, 100, true, false, 0);
        GameCanvas.drawOutlinedText(graphics, "主线任务", 5, 5, 0, 16777215, true);
        GameCanvas.drawOutlinedText(graphics, "支线任务", 5, 105, 0, 16777215, true);
        int j;
        if (this.challengeNames != null) {
            for (j = 0; j < this.challengeNames.length; ++j) {
                graphics.setColor(0);
                // Main tasks are clipped to the upper panel, so rows past the panel height are cut
                // off.
                graphics.setClip(2, 5, 200, 100);
                graphics.drawString(this.challengeNames[j], 7, 26 + 22 * j, 0);
            }
        }

        graphics.setColor(0);
        if (this.challengeRules != null) {
            for (j = 0; j < this.challengeRules.length; ++j) {
                graphics.setColor(0);
                graphics.setClip(2, 122, 200, 73);
                // Body line j sits at y 124 + 23j + scrollIndex2. With j 2 and no scroll that is y
                // 170. The clip keeps the lines inside y 122 to 195.
                graphics.drawString(this.challengeRules[j], 7, 109 + j * 23 + 15 + this.tutorialStep, 0);
            }
        }

    }

    private void drawAnimalStatus(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 150, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 150, 176, 58, true, false, 0);
        // cow slots follow the four chicken slots in animalStats
        int slot;
        if (this.gameState == 64) {
            slot = this.panelScroll;
        } else {
            slot = 4 + this.panelScroll;
        }

        int j;
        // An item id of -1 marks an empty animal slot.
        if (this.slotData[slot][0] != -1) {
            graphics.drawImage(this.mapImage, 20, 21, 20);
            graphics.drawImage(this.equipImage, 20, 45, 20);
            // Growth stage comes from distanceTo against item properties 6 and 7. Below property 6
            // is young, from property 6 up to below property 7 is big, and property 7 or more is
            // producing. With 3 and 7, a value of 2 is young, 5 is big and 8 is producing.
            if (this.distanceTo(this.slotData[slot][1], this.slotData[slot][2], this.slotData[slot][3]) < GameCanvas.readTableEntry(this.slotData[slot][0], 7) && this.distanceTo(this.slotData[slot][1], this.slotData[slot][2], this.slotData[slot][3]) >= GameCanvas.readTableEntry(this.slotData[slot][0], 6)) {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "大雞", 86, 44, 0, 16777215, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "大牛", 86, 44, 0, 16777215, true);
                }

                if (this.bagImage != null) {
                    graphics.drawImage(this.bagImage, 62, 83, 20);
                }
            } else if (this.distanceTo(this.slotData[slot][1], this.slotData[slot][2], this.slotData[slot][3]) < GameCanvas.readTableEntry(this.slotData[slot][0], 6)) {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "小雞", 86, 44, 0, 16777215, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "小牛", 86, 44, 0, 16777215, true);
                }

                if (this.shopImage != null) {
                    graphics.drawImage(this.shopImage, 65, 83, 20);
                }
            } else {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "生蛋雞", 86, 44, 0, 16777215, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "產奶牛", 86, 44, 0, 16777215, true);
                }

                if (this.bagImage != null) {
                    graphics.drawImage(this.bagImage, 72, 83, 20);
                }
            }

            GameCanvas.drawOutlinedText(graphics, "健康", 86, 20, 0, 16777215, true);
        } else {
            graphics.drawImage(this.mapImage, 20, 21, 20);
            graphics.drawImage(this.equipImage, 20, 45, 20);
            GameCanvas.drawOutlinedText(graphics, "無動物", 86, 20, 0, 16777215, true);
            GameCanvas.drawOutlinedText(graphics, "無動物", 86, 44, 0, 16777215, true);
        }

        // At most four food icons are drawn, so feed counts above 4 still show four.
        for (j = 0; j < 4; ++j) {
            if (this.gameState == 64) {
                if (j < this.panelX) {
                    graphics.drawImage(this.statusImage, 12 + j * 40, 167, 20);
                }
            } else if (j < this.panelY) {
                graphics.drawImage(this.statusImage, 12 + j * 40, 167, 20);
            }
        }

        // Markers sit 40 px apart, matching the food icons. Index 2 puts the marker at x 96.
        graphics.drawImage(this.systemImage, 16 + this.panelScroll * 40, 147, 20);
        graphics.setColor(7843197);
        graphics.fillRect(41, 287, 30, 17);
    }

    private void drawItemPanel(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 150, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 150, 176, 58, true, false, 0);
        graphics.drawImage(this.petFood, 10, 11, 20);
        graphics.drawImage(this.petToy, 10, 35, 20);
        graphics.drawImage(this.petHouse, GameCanvas.screenWidth - 10 - this.petHouse.getWidth() - 145, 5, 20);

        int j;
        // Eight slots form two rows of four, with a pitch of the border width plus 10. With a 24
        // px border, slot 5 sits at x 44, y 104.
        for (j = 0; j < 8; ++j) {
            if (j < 4) {
                graphics.drawImage(this.petHouse, 10 + j * (this.petHouse.getWidth() + 10), 70, 20);
            } else {
                graphics.drawImage(this.petHouse, 10 + (j - 4) * (this.petHouse.getWidth() + 10), 70 + this.petHouse.getWidth() + 10, 20);
            }
        }

        graphics.drawImage(this.petShadow, 131, 35, 20);
        graphics.setColor(0);
        if (this.partySlots[this.partySize][0] == -1) {
            GameCanvas.drawOutlinedText(graphics, "空", 76, 34, 0, 16777215, true);
        } else {
            GameCanvas.drawOutlinedText(graphics, GameCanvas.tipTexts[this.partySlots[this.partySize][0]], 76, 34, 0, 16777215, true);
        }

        if (this.partyLeader != -1) {
            GameCanvas.drawOutlinedText(graphics, GameCanvas.tipTexts[this.partyLeader], 76, 10, 0, 16777215, true);
        } else {
            GameCanvas.drawOutlinedText(graphics, "空", 76, 10, 0, 16777215, true);
        }

        if (this.partySize < 4) {
            // The selection frame is drawn 2 px up and left of the slot it marks.
            graphics.drawImage(this.partyFrame, 8 + this.partySize * (this.petHouse.getWidth() + 10), 68, 20);
        } else {
            graphics.drawImage(this.partyFrame, 8 + (this.partySize - 4) * (this.petHouse.getWidth() + 10), 68 + this.petHouse.getWidth() + 10, 20);
        }

        for (j = 0; j < 8; ++j) {
            if (j > 3) {
                if (this.partyImages[j] != null) {
                    graphics.drawImage(this.partyImages[j], 10 + (j - 4) * (this.petHouse.getWidth() + 10), 70 + this.petHouse.getWidth() + 10, 20);
                }
            } else if (this.partyImages[j] != null) {
                graphics.drawImage(this.partyImages[j], 10 + j * (this.petHouse.getWidth() + 10), 70, 20);
            }
        }

        if (this.partyLeader != -1) {
            if (this.slotImage != null) {
                graphics.drawImage(this.slotImage, 133, 4, 20);
            } else if (this.partyLabel.compareTo(" ") != 0) {
                this.slotImage = GameCanvas.loadImage(new StringBuffer().append("/ddicon").append(this.partyLabel).toString());
            }
        }

        if (this.partySize < this.partySlots.length) {
            graphics.setColor(5655343);
            if (this.partySlots[this.partySize][0] != -1) {
                String itemNamex = GameCanvas.levelNames[this.partySlots[this.partySize][0]];
                // long descriptions scroll as a marquee
                if (GameCanvas.textWidth(itemNamex, GameCanvas.smallFont) >= GameCanvas.screenWidth - 50) {
                    // The text moves left 2 px per paint until its right edge plus 10 reaches x 7.
                    // It then restarts at screenWidth - 25, which is 151 on a 176 px screen.
                    if (this.shopScroll + GameCanvas.textWidth(itemNamex, GameCanvas.smallFont) + 10 > 7) {
                        this.shopScroll -= 2;
                    } else {
                        this.shopScroll = GameCanvas.screenWidth - 25;
                    }
                } else {
                    // Text that fits is pinned at offset 0, so a marquee left over from a longer
                    // item does not carry over.
                    this.shopScroll = 0;
                }

                graphics.setClip(66, 180, 105, 50);
                graphics.drawString(itemNamex, 66 + this.shopScroll, 180, 20);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.drawString(new StringBuffer().append("物品数量:  ").append(this.partySlots[this.partySize][1]).toString(), 10, 160, 20);
                graphics.drawString("物品说明:", 10, 180, 20);
            } else {
                graphics.drawString("物品数量:  0", 10, 160, 20);
                graphics.drawString("物品说明:  无物品", 10, 180, 20);
            }
        }

    }

    private void drawSprites(Graphics graphics) {
        int[] positions = new int[actors.size()];
        int[] indices = new int[actors.size()];

        int minPos;
        int j;
        try {
            for(j = 0; j < positions.length; ++j) {
                // Sprites are ordered by posY plus depthOffset, so depthOffset can move a sprite
                // forward or back without moving it.
                positions[j] = ((Actor)actors.elementAt(j)).posY + ((Actor)actors.elementAt(j)).depthOffset;
                indices[j] = j;
            }
        } catch (Exception exception) {
            System.out.println("人物排序1");
        }

        // sort by vertical position so that lower sprites are drawn last
        try {
            // Selection sort keeps positions and indices in step. Each swap must move both arrays
            // together, or sprites get drawn with another sprite's depth.
            for(j = 0; j < actors.size() - 1; ++j) {
                minPos = positions[j];
                int minIdx = indices[j];
                int minJ = j;

                for(int k = j + 1; k < actors.size(); ++k) {
                    if (positions[k] < minPos) {
                        minPos = positions[k];
                        minIdx = indices[k];
                        minJ = k;
                    }
                }

                positions[minJ] = positions[j];
                positions[j] = minPos;
                indices[minJ] = indices[j];
                indices[j] = minIdx;
            }
        } catch (Exception exception) {
            System.out.println("ex======人物排序2");
        }

        for(j = 0; j < indices.length; ++j) {
            Actor player;
            // Only visible sprites that pass isOnScreen are drawn, in ascending sort order.
            if ((player = (Actor)actors.elementAt(indices[j])).visible && this.isOnScreen(player)) {
                player.draw(graphics, touchX, touchY);
            }
        }

    }

    private void checkNpcTrigger(Actor a1) {
        // The trigger point is the centre of the actor's box, offset included.
        int zone = tileIndex(a1.posX + a1.boxX + a1.boxW / 2, a1.posY + a1.boxY + a1.boxH / 2);
        int hitBox;
        // This fires only on a hit box whose map file starts with "npcs", while gameState is 5 or
        // 3, and when the zone differs from lastZone. This method never changes lastZone.
        if ((hitBox = findHitBox(a1.posX + a1.boxX + a1.boxW / 2, a1.posY + a1.boxY + a1.boxH / 2)) != -1 && this.playerLevel != zone && (GameCanvas.sceneIndex == 5 || GameCanvas.sceneIndex == 3) && this.itemDescriptions[hitBox].startsWith("npcs")) {
            try {
                this.loadTextLines(dialog, new StringBuffer().append("/").append(this.itemDescriptions[hitBox]).toString());
                // gameState becomes 3 only after the script loads. If loading throws, the state is
                // left as it was.
                GameCanvas.sceneIndex = 3;
            } catch (Exception exception) {
                System.out.println("ex====npc呼叫脚本");
            }


        }

    }

    public final void run() {
        while (true) {
            long currentTimeMillis = System.currentTimeMillis();
            super.counter++;
            // Pick the ending once the final season is reached
            if (panelOpen && petRows >= 7) {
                // The average uses integer division, so a sum of 516 gives 86 and passes "> 85",
                // while 515 gives 85 and fails. The branches are tested in order and the first
                // match sets the record value: 1, 2, 4, or 3 as the fallback. Every branch clears
                // endingPending, so the ending script starts only once.
                int scoreSum = tabScroll[0] + tabScroll[1] + tabScroll[2] + tabScroll[3] + tabScroll[4] + tabScroll[5];
                if (focusIndex >= 10000 && scoreSum / 6 > 85 && panelX >= 3 && panelY >= 3) {
                    panelOpen = false;
                    setGlobal("ark70", 1);
                    loadTextLines(dialog, "/end.s");
                } else if (scoreSum / 6 <= 85 && panelX >= 1 && panelY >= 1 && focusIndex >= 5000) {
                    panelOpen = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (panelX <= 1 && focusIndex >= 5000 && panelY >= 1 && scoreSum / 6 > 60) {
                    panelOpen = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (panelY <= 1 && panelX >= 1 && focusIndex >= 5000 && scoreSum / 6 > 60) {
                    panelOpen = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (focusIndex <= 5000 && panelX >= 1 && panelY >= 1 && scoreSum / 6 > 60) {
                    panelOpen = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (focusIndex <= 1000 && panelX == 0 && panelY == 0 && scoreSum / 6 < 30) {
                    panelOpen = false;
                    setGlobal("ark70", 4);
                    loadTextLines(dialog, "/end.s");
                } else {
                    panelOpen = false;
                    setGlobal("ark70", 3);
                    loadTextLines(dialog, "/end.s");
                }
            }
            // Game clock: ticks, minutes, hours, days, months, weekdays
            if (petVisible) {
                // There are eight ticks to a minute and one tick per frame, so a game hour takes 8
                // × 60 = 480 frames.
                if (petIndex < 7) {
                    petIndex++;
                } else {
                    petIndex = 0;
                    if (petFrame < 59) {
                        petFrame++;
                    } else {
                        petFrame = 0;
                        if (petRows < 23) {
                            petRows++;
                            // The growth stage in column 4 is 1 while elapsed hours are below item
                            // data field 6, and 2 up to field 7. It becomes 3 from field 8.
                            // Between fields 7 and 8 the stage is left as it was.
                            if (weatherOn) {
                                for (int i1 = 0; i1 < 18; i1++) {
                                    if (GameData.crops[i1][0] != -1) {
                                        if (distanceTo(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) < GameCanvas.readTableEntry(GameData.crops[i1][0], 6)) {
                                            GameData.crops[i1][4] = 1;
                                        } else if (distanceTo(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) <= GameCanvas.readTableEntry(GameData.crops[i1][0], 7)) {
                                            GameData.crops[i1][4] = 2;
                                        } else if (distanceTo(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) >= GameCanvas.readTableEntry(GameData.crops[i1][0], 8)) {
                                            GameData.crops[i1][4] = 3;
                                        }
                                    }
                                }
                            }
                            if (petFollowing) {
                                if (petRows >= 22) {
                                    // Bedtime: skip to 6 o'clock of the next day
                                    petRows = 6;
                                    // Days run from 1 to 29 and then wrap to 1. Months run from 0
                                    // to 11 and weekdays from 0 to 6. Both the bedtime path and
                                    // the midnight rollover follow these ranges.
                                    if (petRowStep < 29) {
                                        petRowStep++;
                                    } else {
                                        petRowStep = 1;
                                        if (petColumns < 11) {
                                            petColumns++;
                                            // endingPending is raised when the month advances into
                                            // 9, 10 or 11. Bedtime has just set the hour to 6, so
                                            // the ending check at the top of the loop fires one
                                            // game hour after waking, when the hour reaches 7.
                                            if (petColumns >= 9) {
                                                panelOpen = true;
                                            }
                                        } else {
                                            petColumns = 0;
                                        }
                                    }
                                    if (petColumnStep < 6) {
                                        petColumnStep++;
                                    } else {
                                        petColumnStep = 0;
                                    }
                                    // Shift the start times back by the skipped hours
                                    for (int i1 = 0; i1 < 9; i1++) {
                                        for (int i2 = 0; i2 < 18; i2++) {
                                            if (GameData.crops[i2][0] != -1 && !GameData.plotWatered[i2]) {
                                                if (GameData.crops[i2][1] == 23) {
                                                    if (GameData.crops[i2][2] == 30) {
                                                        if (GameData.crops[i2][3] == 9) {
                                                            GameData.crops[i2][1] = 6;
                                                            GameData.crops[i2][2] = 30;
                                                            GameData.crops[i2][3] = 8;
                                                        } else {
                                                            GameData.crops[i2][2] = 1;
                                                            GameData.crops[i2][3]++;
                                                        }
                                                    } else {
                                                        GameData.crops[i2][1] = 0;
                                                        GameData.crops[i2][2]++;
                                                    }
                                                } else {
                                                    GameData.crops[i2][1]++;
                                                }
                                            }
                                        }
                                        for (int i2 = 0; i2 < slotData.length; i2++) {
                                            if (fadeStep <= panelX + panelY * 2 && slotData[i2][0] != -1) {
                                                if (slotData[i2][1] == 23) {
                                                    if (slotData[i2][2] == 30) {
                                                        if (slotData[i2][3] == 9) {
                                                            slotData[i2][1] = 6;
                                                            slotData[i2][2] = 30;
                                                            slotData[i2][3] = 8;
                                                        } else {
                                                            slotData[i2][2] = 1;
                                                            slotData[i2][3]++;
                                                        }
                                                    } else {
                                                        slotData[i2][1] = 0;
                                                        slotData[i2][2]++;
                                                    }
                                                } else {
                                                    slotData[i2][1]++;
                                                }
                                            }
                                        }
                                    }
                                    // The pause flags are cleared only here, so a pause set during
                                    // the day still holds for every later hour until the next
                                    // bedtime.
                                    for (int i1 = 0; i1 < GameData.plotWatered.length; i1++) {
                                        GameData.plotWatered[i1] = false;
                                    }
                                    // Fed grown animals yield produce; large ones eat twice as much
                                    if (panelX != 0 || panelY != 0) {
                                        if (fadeStep > 0) {
                                            panelHeight = 0;
                                            panelWidth = 0;
                                            for (int i1 = 0; i1 < slotData.length; i1++) {
                                                if (slotData[i1][0] != -1 && distanceTo(slotData[i1][1], slotData[i1][2], slotData[i1][3]) >= GameCanvas.readTableEntry(slotData[i1][0], 7)) {
                                                    if (slotData[i1][0] == leftCode) {
                                                        panelWidth++;
                                                    } else {
                                                        panelHeight++;
                                                    }
                                                }
                                            }
                                            if (fadeStep >= panelWidth + panelHeight * 2) {
                                                miniMapY += panelHeight;
                                                miniMapX += panelWidth;
                                            } else if (fadeStep >= panelWidth) {
                                                miniMapX += panelWidth;
                                                miniMapY += (fadeStep - panelWidth) / 2;
                                            } else if (fadeStep < panelWidth) {
                                                miniMapX += fadeStep;
                                            }
                                            // The daily use is counted over all animals, grown or
                                            // not, at 1 per small and 2 per large. With 2 small
                                            // and 1 large the need is 4, so a stock of 3 drops to
                                            // 0 and a stock of 10 drops to 6.
                                            if (fadeStep >= panelX + panelY * 2) {
                                                fadeStep -= panelX + panelY * 2;
                                            } else {
                                                fadeStep = 0;
                                            }
                                            panelHeight = 0;
                                            panelWidth = 0;
                                        } else {
                                            fadeStep = 0;
                                        }
                                    }
                                    loadTextLines(dialog, "/sleep.s");
                                } else {
                                    // Every unpaused crop's start moves one hour forward each game
                                    // hour. The gap it measures therefore keeps pace with the
                                    // clock only during hours when its paused flag is set.
                                    for (int i1 = 0; i1 < 18; i1++) {
                                        if (GameData.crops[i1][0] != -1 && !GameData.plotWatered[i1]) {
                                            if (GameData.crops[i1][1] == 23) {
                                                if (GameData.crops[i1][2] == 30) {
                                                    if (GameData.crops[i1][3] == 9) {
                                                        GameData.crops[i1][1] = 6;
                                                        GameData.crops[i1][2] = 30;
                                                        GameData.crops[i1][3] = 8;
                                                    } else {
                                                        GameData.crops[i1][2] = 1;
                                                        GameData.crops[i1][3]++;
                                                    }
                                                } else {
                                                    GameData.crops[i1][1] = 0;
                                                    GameData.crops[i1][2]++;
                                                }
                                            } else {
                                                GameData.crops[i1][1]++;
                                            }
                                        }
                                    }
                                    // During the day, only the first eight livestock slots are
                                    // moved, and only while the feed is short of the daily need.
                                    if (fadeStep < panelX + panelY * 2) {
                                        for (int i1 = 0; i1 < 8; i1++) {
                                            if (slotData[i1][0] != -1) {
                                                if (slotData[i1][1] == 23) {
                                                    if (slotData[i1][2] == 30) {
                                                        if (slotData[i1][3] == 9) {
                                                            slotData[i1][1] = 6;
                                                            slotData[i1][2] = 30;
                                                            slotData[i1][3] = 8;
                                                        } else {
                                                            slotData[i1][2] = 1;
                                                            slotData[i1][3]++;
                                                        }
                                                    } else {
                                                        slotData[i1][1] = 0;
                                                        slotData[i1][2]++;
                                                    }
                                                } else {
                                                    slotData[i1][1]++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // While the day cycle is active, the bedtime jump at hour 22 stops the
                            // hour from reaching 23. So this rollover is normally reached only
                            // with dayCycleActive false.
                            petRows = 0;
                            if (petRowStep < 29) {
                                petRowStep++;
                            } else {
                                petRowStep = 1;
                                if (petColumns < 11) {
                                    petColumns++;
                                } else {
                                    petColumns = 0;
                                }
                            }
                            if (petColumnStep < 6) {
                                petColumnStep++;
                            } else {
                                petColumnStep = 0;
                            }
                        }
                    }
                }
            }
            // updateFrame is skipped while loading in state 19.
            if (gameState != 19) {
                runScript();
            }
            if (textDone) {
                // Counting from 0 to 10 and then unlocking means input is freed on the eleventh
                // frame after unlockPending was set.
                if (menuIndex < 10) {
                    menuIndex++;
                } else {
                    GameCanvas.inputLocked = false;
                    textDone = false;
                    menuIndex = 0;
                }
            }
            // SMS result: -5 idle, 0 sent, 1 cancelled, 2 failed
            if (lastKey != -5) {
                System.out.println("temp = " + lastKey);
                System.out.println("smstype = " + autoDelay);
                // smsResult is set back to -5 before any other step, so each result is handled on
                // one frame only. Types 2 and 3 both set purchasedUnlock. Type 0 adds 10000 money.
                if (lastKey == 0) {
                    lastKey = -5;
                    switch (autoDelay) {
                        case 0:
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            addMoney(10000, true);
                            saveSlot(4);
                            break;
                        case 1:
                            // This gives ten of each of items 8 through 15.
                            for (int i1 = 0; i1 < 8; i1++) {
                                addItemToPack(8 + i1, 10, false);
                            }
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            saveSlot(4);
                            break;
                        case 2:
                            enemyAttacking = true;
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            saveSlot(4);
                            break;
                        case 3:
                            enemyAttacking = true;
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            saveSlot(4);
                            break;
                        case 4:
                            enemyBoss = true;
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            saveSlot(4);
                            break;
                        case 5:
                            enemyFleeing = true;
                            gameState = storyState;
                            GameCanvas.sceneIndex = 3;
                            saveSlot(4);
                            break;
                        default:
                            break;
                    }
                } else if (lastKey == 1) {
                    lastKey = -5;
                    // Type 5 goes back to the earlier state with no message, both on cancel and on
                    // failure.
                    if (autoDelay == 5) {
                        gameState = storyState;
                    } else {
                        gameState = storyState;
                        showOptionMessage("\u53d1\u9001\u5df2\u53d6\u6d88", 3000, "", "", "", "");
                        // Game mode 5 is kept after a cancel. Every other mode is set to 3.
                        if (GameCanvas.sceneIndex != 5) {
                            GameCanvas.sceneIndex = 3;
                        } else {
                            GameCanvas.sceneIndex = 5;
                        }
                        if (storyMenu != null) {
                            storyMenu.show();
                        }
                        switch (autoDelay) {
                            case 1:
                                switch (storyStep) {
                                    case 8:
                                        resetMenu(0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (lastKey == 2) {
                    lastKey = -5;
                    if (autoDelay == 5) {
                        gameState = storyState;
                    } else {
                        gameState = storyState;
                        GameCanvas.sceneIndex = 3;
                        switch (autoDelay) {
                            case 1:
                                switch (storyStep) {
                                    case 8:
                                        resetMenu(0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        showOptionMessage("\u53d1\u9001\u5931\u8d25", 3000, "", "", "", "");
                        if (storyMenu != null) {
                            storyMenu.show();
                        }
                    }
                }
            }
            switch (gameState) {
                case -4:
                    // When the fader reports that it is done, the screen returns to the state
                    // saved in previousState. The fade image is dropped before the collection.
                    if (hitAnim.isFinishedIn(0, 0)) {
                        gameState = previousState;
                        hitShown = false;
                        portraitImage = null;
                        GameCanvas.sceneIndex = 3;
                        System.gc();
                    }
                    repaint();
                    break;
                case -3:
                    repaint();
                    break;
                case -2:
                    repaint();
                    break;
                case -1:
                    repaintNow();
                    break;
                case 0:
                    menuScroll++;
                    menuTimer++;
                    // If logoTimer starts at zero or above, this leaves for state 1 after the
                    // first frame.
                    if (menuScroll > 0) {
                        gameState = 1;
                        menuIcons = null;
                    }
                    repaint();
                    break;
                case 1:
                    repaint();
                    break;
                case 3:
                case 4:
                case 6:
                case 7:
                    if (!loading && cursorPositions != null) {
                        for (int i1 = 0; i1 < cursorPositions.length; i1++) {
                            // A particle falls 2 pixels per frame. Once it passes screenHeight -
                            // 24, it respawns at a y between -99 and 0 and an x between 5 and 164.
                            if (cursorPositions[i1][2] > GameCanvas.screenHeight - 24) {
                                cursorPositions[i1][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                cursorPositions[i1][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                cursorPositions[i1][2] += 2;
                            }
                            // Column 3 swings back and forth between about -5 and 5, and column 4
                            // holds its current direction.
                            if (cursorPositions[i1][3] > 4) {
                                cursorPositions[i1][4] = 1;
                            } else if (cursorPositions[i1][3] < -4) {
                                cursorPositions[i1][4] = 0;
                            }
                            if (cursorPositions[i1][4] == 1) {
                                cursorPositions[i1][3]--;
                            } else {
                                cursorPositions[i1][3]++;
                            }
                        }
                    }
                    repaint();
                    break;
                case 10:
                    repaint();
                    break;
                case 11:
                    // Fishing: a bite after enough waiting
                    if (partyLeader == 67 && !fadeActive && fadeLevel >= 100 && focusEntity.animator.isFinishedIn(focusEntity.frame - 1 + 4, focusEntity.frame - 1 + 4)) {
                        int escapeRoll;
                        // The lucky hook forces the roll to 0, which is always below 50, so the
                        // fish never gets away.
                        if (enemyFleeing) {
                            escapeRoll = 0;
                        } else {
                            // The roll is 1 to 100, so without the hook the catch succeeds for 1
                            // to 49, which is 49 percent.
                            escapeRoll = Math.abs(GameCanvas.random.nextInt() % 100) + 1;
                        }
                        // On a catch: item 16 for 61 to 100 (40%), item 17 for 6 to 60 (55%), and
                        // item 19 for 1 to 5 (5%).
                        int catchRoll = Math.abs(GameCanvas.random.nextInt() % 100) + 1;
                        if (escapeRoll < 50) {
                            if (catchRoll > 60) {
                                addItem(16, 1, true);
                            } else if (catchRoll > 20 && catchRoll <= 60) {
                                addItem(17, 1, true);
                            } else if (catchRoll > 5 && catchRoll <= 20) {
                                addItem(17, 1, true);
                            } else {
                                addItem(19, 1, true);
                            }
                        } else {
                            showOptionMessage("\u5440\uff01\uff01\u592a\u5012\u9709\u4e86\uff0c\u53c8\u8131\u94a9\u4e86\u3002\u3002\u3002",
                                    3000, "", "", "", "");
                        }
                        // Both outcomes reset the timer and release input, so the next bite needs
                        // another full wait.
                        fadeLevel = 0;
                        GameCanvas.inputLocked = false;
                    }
                    // Menu images are released on the first frame back on the map.
                    if (shopIcons != null) {
                        shopIcons = null;
                        petImages[0] = null;
                        achievementIcon = null;
                        System.gc();
                    }
                    if (focusLocked) {
                        if (focusTimer == 1) {
                            Actor actor = getEntity(selectedItem);
                            actor.setFrame(focusState);
                            // The post-increment allows stepLimit + 1 moves. With stepLimit 3,
                            // moves happen at stepCount 0, 1, 2 and 3. stepCount is also used by
                            // scripted walking.
                            if (warpY++ <= warpMap) {
                                if (canMove(actor, focusState)) {
                                    actor.walking = true;
                                    updateEntity(actor, actor.frame);
                                    actor.walking = false;
                                }
                            } else {
                                focusLocked = false;
                                GameCanvas.sceneIndex = 3;
                                GameCanvas.inputLocked = false;
                                checkNpcTrigger(actor);
                            }
                        } else if (focusTimer == 2) {
                            Actor actor = getEntity(selectedItem);
                            actor.setFrame(focusState);
                            if (canMove(actor, focusState)) {
                                actor.walking = true;
                                updateEntity(actor, actor.frame);
                                actor.walking = false;
                            } else {
                                focusLocked = false;
                                GameCanvas.sceneIndex = 3;
                                GameCanvas.inputLocked = false;
                                checkNpcTrigger(actor);
                            }
                        }
                    }
                    if (warpPending) {
                        // controlledActor -1 means the player walks. When the walk ends, control
                        // goes back to the player and input is unlocked.
                        if (warpY++ <= warpMap) {
                            if (selectedItem == -1) {
                                stepPlayer(warpX);
                            } else {
                                Actor actor = getEntity(selectedItem);
                                actor.step(warpX);
                                if (canMove(actor, actor.frame)) {
                                    actor.walking = true;
                                    updateEntity(actor, actor.frame);
                                    actor.walking = false;
                                }
                                actor.setFrame(warpX);
                            }
                        } else {
                            GameCanvas.autoWalk = false;
                            GameCanvas.inputLocked = false;
                            warpPending = false;
                            GameCanvas.sceneIndex = 3;
                            selectedItem = -1;
                        }
                    } else {
                        processInput();
                    }
                    // Index 0 is the player
                    for (int i1 = 1; i1 < actors.size(); i1++) {
                        Actor actor = (Actor) actors.elementAt(i1);
                        if (actor.walking && textTimer % 3 == 0) {
                            byte facing = actor.frame;
                            actor.setFrame(facing);
                            actor.step(facing);
                            if (canMove(actor, actor.frame)) {
                                updateEntity(actor, actor.frame);
                                // In game mode 5, a successful move releases the controlled actor
                                // when the earlier state was 21.
                                if (GameCanvas.sceneIndex == 5 && previousState == 21) {
                                    selectedItem = -1;
                                    previousState = 11;
                                }
                            } else {
                                actor.walking = false;
                            }
                            actor.setFrame(facing);
                            actor.walking = true;
                        }
                        if (!actor.visible && actor.walking && !actor.visible) {
                            if (actor.kind != 4) {
                                updateEntity(actor, (byte) 10);
                            } else {
                                steerEnemy(actor);
                            }
                        }
                    }
                    // In game mode 5, the ending script starts once exactly one actor remains and
                    // event flag 0 is set.
                    if (GameCanvas.sceneIndex == 5 && projectiles.size() == 1 && enemyAlive[0]) {
                        loadTextLines(dialog, "/end.s");
                    }
                    repaint();
                    break;
                case 19:
                    textScroll++;
                    // Loading waits eleven frames. The player is appended to actors, and the loop
                    // in state 11 skips index 0, so the player has to end up as the first element.
                    if (textScroll > 10) {
                        if (script != null) {
                            script = null;
                        }
                        if (scoreImage != null) {
                            scoreImage = null;
                        }
                        rankImages = null;
                        rankImages = new Image[3];
                        clearSprites();
                        releaseResources();
                        focusEntity = new Actor(null, 0, 0);
                        focusEntity.visible = true;
                        actors.addElement(focusEntity);
                        touchX = 0;
                        touchY = 0;
                        gameState = 10;
                        GameCanvas.inputLocked = false;
                        textTimer = 0;
                        GameCanvas.refreshDialog();
                        tutorialArrow = GameCanvas.loadImage("/load1.png");
                        tutorialHand = GameCanvas.loadImage("/load2.png");
                        gameState = 10;
                    }
                    repaint();
                    break;
                case 21:
                    if (battleTarget++ > 3) {
                        battleTarget = 0;
                    }
                    repaint();
                    break;
                case 22:
                case 62:
                    skillRange += GameCanvas.maxTime;
                    // A duration of zero or below never times out here. When the message closes,
                    // the screen goes back to the overlay state 57 if an overlay exists.
                    if (skillPower > 0 && skillRange >= skillPower) {
                        mainMenuOpen = false;
                        skillRange = 0;
                        mainMenu = null;
                        setState(3);
                        if (script == null) {
                            gameState = previousState;
                        } else {
                            gameState = 57;
                        }
                    }
                    repaint();
                    break;
                case 23:
                    // Scroll the camera by the remaining offset
                    if (battleX > 0) {
                        battleX -= battleType;
                        touchX -= battleType;
                    }
                    if (battleX < 0) {
                        battleX += battleType;
                        touchX += battleType;
                    }
                    if (battleY > 0) {
                        battleY -= battleType;
                        touchY -= battleType;
                    }
                    if (battleY < 0) {
                        battleY += battleType;
                        touchY += battleType;
                    }
                    // Camera offsets are kept at zero or below.
                    if (touchX > 0) {
                        touchX = 0;
                    }
                    if (touchY > 0) {
                        touchY = 0;
                    }
                    if (gameState == 23 && battleX == 0 && battleY == 0) {
                        GameCanvas.inputLocked = false;
                        gameState = 11;
                        setState(3);
                    }
                    repaint();
                    break;
                case 24:
                    // After 30 frames, the slide position moves up 5 pixels per frame from the
                    // middle of the screen until it reaches 24 or less. It then holds for six more
                    // frames before input is freed. For example, with screenHeight 208 it starts
                    // at 104 and reaches 24 at slideTimer 46.
                    if (targetRight > 30 && GameCanvas.screenHeight / 2 - (targetRight - 30) * 5 <= 24) {
                        if (targetBottom > 5) {
                            GameCanvas.inputLocked = false;
                        } else {
                            targetBottom++;
                        }
                    } else {
                        targetRight++;
                    }
                    repaint();
                    break;
                case 25:
                case 27:
                case 28:
                case 34:
                case 35:
                case 36:
                case 37:
                case 64:
                case 66:
                case 67:
                case 68:
                    repaint();
                    break;
                case 26:
                case 55:
                case 56:
                    repaint();
                    break;
                case 29:
                    repaint();
                    break;
                case 33:
                    repaint();
                    break;
                case 38:
                    switch (statPoints) {
                        case 0:
                            // The curtain moves one step per frame between 0 and 24. In mode 0 it
                            // opens up to 24, and in mode 1 it closes down to 0 and hides it.
                            if (statCursor < 24) {
                                statCursor++;
                                break;
                            }
                            statCursor = 24;
                            GameCanvas.inputLocked = false;
                            gameState = 11;
                            setState(3);
                            break;
                        case 1:
                            if (statCursor > 0) {
                                statCursor--;
                                break;
                            }
                            statCursor = 0;
                            statsChanged = false;
                            GameCanvas.inputLocked = false;
                            gameState = 11;
                            setState(3);
                            break;
                        default:
                            break;
                    }
                    repaint();
                    break;
                case 39:
                case 41:
                case 42:
                case 43:
                case 44:
                case 61:
                case 69:
                    repaint();
                    break;
                case 50:
                    repaint();
                    break;
                case 51:
                    comboCount++;
                    repaint();
                    break;
                case 57:
                    if (script != null) {
                        script.update();
                    }
                    repaint();
                    break;
                case 58:
                    // Crafting: consume the ingredients once, then give the product
                    if (loadingTimer == 0) {
                        for (int i1 = 0; i1 < GameData.recipeIngredients[mailIds[mailPage]].length; i1++) {
                            consumeItem(GameData.recipeIngredients[mailIds[mailPage]][i1], GameData.recipeAmounts[mailIds[mailPage]][i1], false);
                        }
                        rankMenu = null;
                        loadingTimer++;
                        addItemToPack(GameData.recipeProducts[mailIds[mailPage]], 1, false);
                    }
                    // The counts follow the recipe highlighted in recipeMenu, while the crafting
                    // above used craftIndex. The option menu is rebuilt on every frame.
                    mailCursor = itemValue(GameData.recipeProducts[mailIds[mailMenu.getCursor()]]);
                    mailCount = minCraftCount(mailIds[mailMenu.getCursor()]);
                    tradeMenu = new ListMenu(null, Labels.craftOptions, 2, 40, Labels.craftOptions.length, 1, 80);
                    tradeMenu.centerVertically();
                    tradeMenu.centerHorizontally();
                    tradeMenu.show();
                    repaint();
                    break;
                case 59:
                    repaint();
                    break;
                case 60:
                    // Adjust one ARGB component of the custom color
                    if (settingsChanged) {
                        switch (settingsMenu.cursor) {
                            case 0:
                                GameCanvas.panelRed += settingsCursor;
                                if (GameCanvas.panelRed > 255) {
                                    GameCanvas.panelRed = 255;
                                }
                                if (GameCanvas.panelRed < 0) {
                                    GameCanvas.panelRed = 0;
                                }
                                break;
                            case 1:
                                GameCanvas.panelGreen += settingsCursor;
                                if (GameCanvas.panelGreen > 255) {
                                    GameCanvas.panelGreen = 255;
                                }
                                if (GameCanvas.panelGreen < 0) {
                                    GameCanvas.panelGreen = 0;
                                }
                                break;
                            case 2:
                                GameCanvas.panelBlue += settingsCursor;
                                if (GameCanvas.panelBlue > 255) {
                                    GameCanvas.panelBlue = 255;
                                }
                                if (GameCanvas.panelBlue < 0) {
                                    GameCanvas.panelBlue = 0;
                                }
                                break;
                            case 3:
                                GameCanvas.panelAlpha += settingsCursor;
                                if (GameCanvas.panelAlpha > 255) {
                                    GameCanvas.panelAlpha = 255;
                                }
                                if (GameCanvas.panelAlpha < 0) {
                                    GameCanvas.panelAlpha = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // This packs the values as 0xAARRGGBB. For example, alpha 255, red 0,
                        // green 128, blue 0 gives 0xFF008000. Any alpha above 127 overflows int to
                        // a negative value, but the bits stay the same.
                        GameCanvas.panelColor = GameCanvas.panelRed * 16777216 + GameCanvas.panelGreen * 65536 + GameCanvas.panelBlue * 256 + GameCanvas.panelAlpha;
                    }
                    repaint();
                    break;
                case 63:
                    if (cursorPositions != null) {
                        for (int i1 = 0; i1 < cursorPositions.length; i1++) {
                            if (cursorPositions[i1][2] > GameCanvas.screenHeight - 24) {
                                cursorPositions[i1][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                cursorPositions[i1][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                cursorPositions[i1][2] += 2;
                            }
                            if (cursorPositions[i1][3] > 4) {
                                cursorPositions[i1][4] = 1;
                            } else if (cursorPositions[i1][3] < -4) {
                                cursorPositions[i1][4] = 0;
                            }
                            if (cursorPositions[i1][4] == 1) {
                                cursorPositions[i1][3]--;
                            } else {
                                cursorPositions[i1][3]++;
                            }
                        }
                    }
                    // Intro: a new picture and text every 60 frames
                    if (super.counter <= 300 && super.counter % 60 == 0) {
                        int page = super.counter / 60;
                        chapterImage = GameCanvas.loadImage("/e" + (page + 1) + ".png");
                        chapterTitles = GameCanvas.wrapText(Labels.endingTexts[page], 60);
                        score = 0;
                    }
                    if (bonusGold < bonusExp) {
                        bonusGold += bonusItem;
                    } else {
                        bonusGold = bonusExp;
                    }
                    // The intro ends after frame 400, so the last page stays on screen for 100
                    // frames.
                    if (super.counter > 400) {
                        chapterImage = null;
                        cursorPositions = null;
                        loadMainAssets();
                    }
                    repaint();
                    break;
                case 70:
                    repaint();
                    break;
                case 71:
                    repaint();
                    break;
                case 72:
                    repaint();
                    break;
                case 73:
                    repaint();
                    break;
                case 100:
                    repaint();
                    break;
                case 101:
                case 102:
                case 104:
                    repaint();
                    break;
                case 103:
                    repaint();
                    break;
                case 105:
                    repaint();
                    break;
                case 106:
                    repaint();
                    break;
                case 107:
                    repaint();
                    break;
                case 108:
                    repaint();
                    break;
                case 120:
                    repaint();
                    break;
                case 121:
                    repaint();
                    break;
                default:
                    break;
            }
            // This busy-yields until frameDelay milliseconds have passed since the frame began. A
            // frame that runs long is not made up.
            while (System.currentTimeMillis() - currentTimeMillis < GameCanvas.maxTime) {
                Thread.yield();
            }
        }
    }

    private void initGame(boolean restore) {
        GameCanvas.loading = true;
        labelList = new Vector(190);

        // Restoring clears loading at once and keeps screen mode, images and map; a new game
        // leaves loading set and drops them, with screenMode -1.
        if (restore) {
            GameCanvas.loading = false;
            prepare(true);
        } else {
            gameState = -1;
            menuBackground = null;
            cursorImages = null;
            cursorPositions = null;
            prepare(false);
        }
    }

    // Without restore a fresh game state is built; with restore only the menu is opened.
    private void prepare(boolean restore) {
        if (!restore) {
            statCursor = 0;

            statsChanged = false;
            statPoints = 0;
            focusEntity = new Actor(null, 0, 0);
            focusEntity.visible = true;

            // Fresh vectors replace the static ones, so the new actor is their only entry and sits
            // at index 0 of both.
            actors = null;
            projectiles = null;
            actors = new Vector(30);
            projectiles = new Vector(3);
            actors.addElement(focusEntity);
            projectiles.addElement(focusEntity);
            ((Actor) projectiles.elementAt(0)).reset();

            // Bounded by counterNames, so counters must be at least that long.
            for (int i = 0; i < keywords.length; i++) {
                keywordValues[i] = 0;
            }

            resetTables();

            for (int i = 0; i < GameData.recipeKnown.length; i++) {
                GameData.recipeKnown[i] = false;
            }

            // Every line is blanked before start.s is loaded.
            for (int i = 0; i < messageLines.length; i++) {
                messageLines[i] = "";
            }

            loadTextLines(popupDialog, "/start.s");
            return;
        }

        String[] entries = loadStrings();

        challengeMenu = new ListMenu(null, entries, 14, 100, entries.length, 1, 300);
        challengeMenu.active = true;
        challengeMenu.show();
        gameState = 4;
    }

    private void runCommand(String command) {
        // Runs one script command, chosen by its first character. A command ending in ':' is
        // dropped before the switch, even one that starts with ':'. The string must not be empty,
        // because charAt(length - 1) is read first.
        if (command.charAt(command.length() - 1) == ':') {
            return;
        }
        System.out.println("CID:" + ((int) command.charAt(0)) + "[" + command + "]");
        switch (command.charAt(0)) {
            case '0': // 进入场景,农田和牧场需加载额外图片
                startScene(getConfigValue(command, 1), getConfigValue(command, 2));
                if (getConfigValue(command, 1).compareTo("农田") == 0) {
                    snowImage = loadImage("/ddicon/kuwei.png");
                    rainImage = loadImage("/ddicon/shui.png");
                    // Only i = 0..7 loads anything, giving 3 images for each of the 8 crops. Each
                    // path is "/ddicon" followed directly by the crop name and the state digit 0
                    // to 2.
                    for (int i = 0; i < 18; i++) {
                        if (i < 8) {
                            for (int j = 0; j < 3; j++) {
                                weatherFrames[i][j] = loadImage("/ddicon" + GameData.cropNames[i] + j + ".png");
                            }
                        }
                    }
                    weatherOn = true;
                    return;
                }
                if (getConfigValue(command, 1).compareTo("牧场") == 0) {
                    fadeImage = loadImage("/ddicon/mucao.png");
                    // Arms animal spawning for the next '4' (map load) command.
                    weatherChanged = true;
                    nightMode = true;
                    return;
                }
                // Any other location clears the pasture flag and the farm water image. The other
                // farm images stay as they are.
                nightMode = false;
                rainImage = null;
                weatherOn = false;
                return;
            case '1':
                saveState();
                return;
            case '2':
                loadPackage(getConfigValue(command, 1));
                return;
            case '3':
                enterScene(dialog, getConfigValue(command, 1));
                return;
            case '4': { // 进入某地图处理
                loadMap(getConfigValue(command, 1), getBoolValue(command, 2));
                // The value is read but not used.
                getConfigValue(command, 3);
                // Animals are spawned only once after entering the pasture, because pendingFeed is
                // cleared at the end of this block.
                if (weatherChanged) {
                    if (countItem(slotData, leftCode) != 0) {
                        // Chicken rows are animalStats[0..count-1]. An animal whose distanceTo
                        // value is at least item stat 8 becomes the adult sprite and is counted.
                        // Chicken i is placed at 5 + 3i, so i = 0 gives 5 and i = 1 gives 8.
                        for (int i = 0; i < countItem(slotData, leftCode); i++) {
                            if (distanceTo(slotData[i][1],
                                    slotData[i][2], slotData[i][3]) >= readTableEntry(slotData[i][0], 8)) {
                                addSprite("母鸡", 13, 3, 29, 5 + i * 3, true, "");
                                panelWidth++;
                            } else {
                                addSprite("小鸡", 15, 3, 29, 5 + i * 3, true, "");
                            }
                        }
                    }

                    if (countItem(slotData, rightCode) != 0) {
                        // Cow rows start at index 4. Cow j is placed at 3 + 4(j-4), so j = 4 gives
                        // 3 and j = 5 gives 7.
                        for (int j = 4; j < countItem(slotData, rightCode) + 4; j++) {
                            if (distanceTo(slotData[j][1], slotData[j][2], slotData[j][3]) >= readTableEntry(slotData[j][0], 8)) {
                                panelHeight++;
                                addSprite("奶牛", 12, 4, 8, 3 + (j - 4) * 4, true, "");
                            } else {
                                addSprite("小牛", 14, 4, 8, 3 + (j - 4) * 4, true, "");
                            }
                        }
                    }
                    weatherChanged = false;
                    return;
                }
                break;
            }
            case '5': { // 对话框
                mainMenuOpen = false;
                // This assignment overrides the false set on the line above.
                mainMenuOpen = getBoolValue(command, 3);
                battleTurn = 0;
                int fontType1 = getIntValue(command, 8);
                // Codes 0 to 6 pick a color, and any other code leaves the previous value. The
                // dialog colors are static, so an unchanged color carries over from the earlier
                // dialog.
                switch (getIntValue(command, 11)) {
                    case 0:
                        dialogX = 14606046;
                        break;
                    case 1:
                        dialogX = colorRed;
                        break;
                    case 2:
                        dialogX = colorYellow;
                        break;
                    case 3:
                        dialogX = ORANGE;
                        break;
                    case 4:
                        dialogX = colorGreen;
                        break;
                    case 5:
                        dialogX = colorBlue;
                        break;
                    case 6:
                        dialogX = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 13)) {
                    case 0:
                        dialogY = 14606046;
                        break;
                    case 1:
                        dialogY = colorRed;
                        break;
                    case 2:
                        dialogY = colorYellow;
                        break;
                    case 3:
                        dialogY = ORANGE;
                        break;
                    case 4:
                        dialogY = colorGreen;
                        break;
                    case 5:
                        dialogY = colorBlue;
                        break;
                    case 6:
                        dialogY = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 15)) {
                    case 0:
                        dialogWidth = 14606046;
                        break;
                    case 1:
                        dialogWidth = colorRed;
                        break;
                    case 2:
                        dialogWidth = colorYellow;
                        break;
                    case 3:
                        dialogWidth = ORANGE;
                        break;
                    case 4:
                        dialogWidth = colorGreen;
                        break;
                    case 5:
                        dialogWidth = colorBlue;
                        break;
                    case 6:
                        dialogWidth = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 17)) {
                    case 0:
                        dialogHeight = 14606046;
                        break;
                    case 1:
                        dialogHeight = colorRed;
                        break;
                    case 2:
                        dialogHeight = colorYellow;
                        break;
                    case 3:
                        dialogHeight = ORANGE;
                        break;
                    case 4:
                        dialogHeight = colorGreen;
                        break;
                    case 5:
                        dialogHeight = colorBlue;
                        break;
                    case 6:
                        dialogHeight = BROWN;
                        break;
                    default:
                        break;
                }
                /**显示字体颜色*/
                switch (fontType1) {
                    case 0:
                        battleTurn = 14606046;
                        break;
                    case 1:
                        battleTurn = colorRed;
                        break;
                    case 2:
                        battleTurn = colorYellow;
                        break;
                    case 3:
                        battleTurn = ORANGE;
                        break;
                    case 4:
                        battleTurn = colorGreen;
                        break;
                    case 5:
                        battleTurn = colorBlue;
                        break;
                    case 6:
                        battleTurn = BROWN;
                        break;
                    default:
                        break;
                }
                String text = getConfigValue(command, 1);
                String title = getConfigValue(command, 2);
                battleTarget = getIntValue(command, 4);
                String name1;
                // An empty or missing name clears the portrait and sets row to -1. portraitImages
                // must already be allocated here.
                if ((name1 = getConfigValue(command, 5)) == null || name1.compareTo("") == 0) {
                    battleTarget = -1;
                    effectAnim = null;
                    effectImages[0] = null;
                }
                enterNpcArea(text, title, name1, getIntValue(command, 6), getIntValue(command, 7), getIntValue(command, 9),
                        getConfigValue(command, 10), getConfigValue(command, 12), getConfigValue(command, 14), getConfigValue(command, 16));
                // Arg 18 equal to 1 turns talking off, and any other value turns it on.
                if (getIntValue(command, 18) == 1) {
                    skillReady = false;
                    return;
                }
                skillReady = true;
                return;
            }
            case '6': { // 选项对话
                tutorialY = 0;
                mainMenuOpen = false;
                int textboxCode = getIntValue(command, 3);
                switch (getIntValue(command, 5)) {
                    case 0:
                        dialogX = 14606046;
                        break;
                    case 1:
                        dialogX = colorRed;
                        break;
                    case 2:
                        dialogX = colorYellow;
                        break;
                    case 3:
                        dialogX = ORANGE;
                        break;
                    case 4:
                        dialogX = colorGreen;
                        break;
                    case 5:
                        dialogX = colorBlue;
                        break;
                    case 6:
                        dialogX = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 7)) {
                    case 0:
                        dialogY = 14606046;
                        break;
                    case 1:
                        dialogY = colorRed;
                        break;
                    case 2:
                        dialogY = colorYellow;
                        break;
                    case 3:
                        dialogY = ORANGE;
                        break;
                    case 4:
                        dialogY = colorGreen;
                        break;
                    case 5:
                        dialogY = colorBlue;
                        break;
                    case 6:
                        dialogY = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 9)) {
                    case 0:
                        dialogWidth = 14606046;
                        break;
                    case 1:
                        dialogWidth = colorRed;
                        break;
                    case 2:
                        dialogWidth = colorYellow;
                        break;
                    case 3:
                        dialogWidth = ORANGE;
                        break;
                    case 4:
                        dialogWidth = colorGreen;
                        break;
                    case 5:
                        dialogWidth = colorBlue;
                        break;
                    case 6:
                        dialogWidth = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 11)) {
                    case 0:
                        dialogHeight = 14606046;
                        break;
                    case 1:
                        dialogHeight = colorRed;
                        break;
                    case 2:
                        dialogHeight = colorYellow;
                        break;
                    case 3:
                        dialogHeight = ORANGE;
                        break;
                    case 4:
                        dialogHeight = colorGreen;
                        break;
                    case 5:
                        dialogHeight = colorBlue;
                        break;
                    case 6:
                        dialogHeight = BROWN;
                        break;
                    default:
                        break;
                }
                showOptionMessage(getConfigValue(command, 1), textboxCode, getConfigValue(command, 4), getConfigValue(command, 6),
                        getConfigValue(command, 8), getConfigValue(command, 10));
                // Set only after showOptionMessage, so during that call clearBackground is still
                // false.
                mainMenuOpen = getBoolValue(command, 2);
                return;
            }
            case '7': // 角色行走命令
                addSprite(getConfigValue(command, 1), getIntValue(command, 2),
                        getDirection(getConfigValue(command, 3).toLowerCase()), getIntValue(command, 4),
                        getIntValue(command, 5), getBoolValue(command, 6), getConfigValue(command, 7));
                return;
            case '8':
                beginScroll(getIntValue(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case '9':
                scrollTo(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case ':': {
                // 变量赋值或运算: 变量=值 或 变量=左值(运算符)右值
                String[] operators = {"+", "-", "*", "/", "%"};
                String expression = command.substring(1, command.length());
                int varIndex = indexOfKeyword(getField(expression, 1, "=").trim());
                int equalsPos = expression.indexOf('=');
                int operatorPos = 0;
                int operator = -1;
                // 检测操作符
                for (int i = 0; i < operators.length; i++) {
                    if ((operatorPos = expression.indexOf(operators[i])) >= 0) {
                        operator = i;
                        break;
                    }
                }
                if (operator >= 0) {
                    // The left operand is the text between '=' and the operator, and the right
                    // operand is everything after the operator.
                    String leftVar = expression.substring(equalsPos + 1, operatorPos).trim();
                    String rightVar = expression.substring(operatorPos + 1, expression.length()).trim();
                    // 变量值为0时按数字解析
                    int value1;
                    // A lookup result of 0 is taken to mean "not a variable", so the operand text
                    // is parsed as a number instead. A variable that really holds 0 is therefore
                    // also passed to parseNumber.
                    if ((value1 = valueOfKeyword(leftVar)) == 0) {
                        value1 = parseIntSafe(leftVar);
                    }
                    int value2;
                    if ((value2 = valueOfKeyword(rightVar)) == 0) {
                        value2 = parseIntSafe(rightVar);
                    }
                    int result = 0;
                    switch (operator) {
                        case 0:
                            result = value1 + value2;
                            break;
                        case 1:
                            result = value1 - value2;
                            break;
                        case 2:
                            result = value1 * value2;
                            break;
                        case 3:
                            // When the divisor is 0, result keeps its initial 0.
                            if (value2 != 0) {
                                result = value1 / value2;
                            }
                            break;
                        case 4:
                            // 求模(取余数)
                            result = value1 % value2;
                            break;
                        default:
                            break;
                    }
                    setGlobal(GameCanvas.keywords[varIndex], result);
                    return;
                }

                // 赋值操作
                String value = expression.substring(equalsPos + 1, expression.length()).trim();
                if (indexOfKeyword(value) >= 0) {
                    setGlobal(GameCanvas.keywords[varIndex], valueOfKeyword(value));
                    break;
                }
                setGlobal(GameCanvas.keywords[varIndex], parseIntSafe(value));
                return;
            }
            case ';':
                if (evalExpression(getConfigValue(command, 1))) {
                    findLabel(getConfigValue(command, 2));
                    return;
                }
                // A false condition with a non-empty target just falls through to the next script
                // line.
                if (getConfigValue(command, 2).length() > 0) {
                    return;
                }
                // 条件不成立且无跳转目标时,跳过后续命令直到 "<"
                for (int i = GameCanvas.foundIndex; i < GameCanvas.labelList.size(); i++) {
                    if (((String) GameCanvas.labelList.elementAt(i)).compareTo("<") == 0) {
                        return;
                    }
                    GameCanvas.foundIndex++;
                }
                return;
            case '<':
                return;
            case '=':
                findLabel(getConfigValue(command, 1));
                return;
            case '>': // 结束脚本
                GameCanvas.sceneIndex = 5;
                // Moving scriptPos past the last line stops any further lines from running.
                GameCanvas.foundIndex = GameCanvas.labelList.size();
                return;
            case '?':
                levelUp(getIntValue(command, 1));
                return;
            case '@': {
                int delay;
                // A delay of 0 or less defaults to 1000.
                if ((delay = getIntValue(command, 1)) <= 0) {
                    delay = 1000;
                }
                // messageTimer has to be set before showOptionMessage is called.
                tutorialY = 0;
                tutorialY = getIntValue(command, 2);
                showOptionMessage("", delay, "", "", "", "");
                return;
            }
            case 'A':
                walkPlayerTo(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 'B': // 改变角色方向
                focusEntity.setDirection(getDirection(getConfigValue(command, 1).toLowerCase()));
                return;
            case 'C': { // 删除角色
                int index;
                if ((index = findEntityIndex(getConfigValue(command, 1))) >= 0) {
                    removeEntity(index);
                    return;
                }
                break;
            }
            case 'D': { // 改变NPC方向
                int index;
                if ((index = findEntityIndex(getConfigValue(command, 1))) >= 0) {
                    ((Actor) actors.elementAt(index)).setDirection(getDirection(getConfigValue(command, 2).toLowerCase()));
                    return;
                }
                break;
            }
            case 'E':
                selectedItem = findEntityIndex(getConfigValue(command, 1));
                // Only an index above 0 sets the focus; 0 and -1 both leave it unset.
                if (selectedItem > 0) {
                    GameCanvas.currentText = getConfigValue(command, 1);
                    GameCanvas.running = true;
                    setActionState(getDirection(getConfigValue(command, 2).toLowerCase()), getIntValue(command, 3));
                    return;
                }
                break;
            case 'F':
                applyToNpc(getConfigValue(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'G': { // 给变量赋随机值
                String obj = getConfigValue(command, 1);
                if (indexOfKeyword(obj) == -1) {
                    return;
                }
                // nextInt() % n lies between -(n-1) and n-1, so abs brings it into 0..n-1. For
                // example, with n = 6 a remainder of -4 becomes 4. Argument 2 must not be 0, or %
                // throws ArithmeticException.
                GameCanvas.keywordValues[indexOfKeyword(obj)] = Math.abs(GameCanvas.random.nextInt() % getIntValue(command, 2));
                return;
            }
            case 'H':
                stopAll();
                return;
            case 'I':
                addMoney(getIntValue(command, 1), getBoolValue(command, 2));
                return;
            case 'J': {
                int index = findEntityIndex(getConfigValue(command, 1));
                ((Actor) actors.elementAt(index)).active = getBoolValue(command, 2);
                return;
            }
            case 'K':
                playerFrame = getIntValue(command, 1);
                playerAction = 0;
                playerVisible = true;
                return;
            case 'L':
                moveNpcTo(getConfigValue(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'M': { // 选项对话框
                listSelected = getIntValue(command, 1);
                String leftD = getConfigValue(command, 2);
                promptText = getConfigValue(command, 3);
                int optionCount = getIntValue(command, 4);
                // Options are read from arguments 5 to optionCount+4, and the animation flag comes
                // right after them. With 3 options, they are args 5, 6 and 7, and the flag is arg
                // 8.
                options = new String[optionCount];
                for (int j = 0; j < optionCount; j++) {
                    options[j] = getConfigValue(command, j + 5);
                }
                boolean animflag = getBoolValue(command, optionCount + 5);
                showDialogue(leftD, optionCount, options, animflag);
                return;
            }
            case 'N':
                return;
            case 'O':
                setPartyMember(getIntValue(command, 1), getBoolValue(command, 2), getConfigValue(command, 3));
                return;
            case 'P':
                selectAction(getIntValue(command, 1));
                return;
            case 'Q':
                loadScene(getConfigValue(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'R':
                setTextLine(getIntValue(command, 1), getConfigValue(command, 2));
                return;
            case 'S': { // 读取若干矩形区域
                // Each rectangle takes four arguments (x, y, w, h) starting at arg 2, so rectangle
                // i uses args 4i+2 to 4i+5. For i = 1 that is args 6, 7, 8 and 9.
                int count = getIntValue(command, 1);
                enemyHp = new int[count];
                enemyMaxHp = new int[count];
                enemyX = new int[count];
                enemyY = new int[count];
                for (int i = 0; i < count; i++) {
                    enemyHp[i] = getIntValue(command, i * 4 + 2);
                    enemyMaxHp[i] = getIntValue(command, i * 4 + 2 + 1);
                    enemyX[i] = getIntValue(command, i * 4 + 2 + 2);
                    enemyY[i] = getIntValue(command, i * 4 + 2 + 3);
                }
                return;
            }
            case 'T': {
                boolean show = getBoolValue(command, 1);
                memberCursor = getIntValue(command, 2);
                memberTarget = getIntValue(command, 3);
                if (show) {
                    memberSelected = true;
                    return;
                }
                memberSelected = false;
                return;
            }
            case 'U':
                setActionState(getDirection(getConfigValue(command, 1).toLowerCase()), getIntValue(command, 2));
                return;
            case 'V':
                return;
            case 'W':
                setCellBlocked(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'X':
                setCellEvent(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'Y':
                learnSkill(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3), getIntValue(command, 4));
                return;
            case 'Z':
                setCellVisible(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case ']':
                playEffect(getIntValue(command, 1));
                return;
            case '^': {
                // Arg 4 holds the point count, and point i is read from args 5+2i and 6+2i. Point
                // 0 uses args 5 and 6, point 1 uses 7 and 8.
                int[][] points = new int[getIntValue(command, 4)][2];
                for (int i = 0; i < points.length; i++) {
                    points[i][0] = getIntValue(command, 4 + i * 2 + 1);
                    points[i][1] = getIntValue(command, 4 + i * 2 + 2);
                }
                tryPurchase(getConfigValue(command, 1), getConfigValue(command, 2), getIntValue(command, 3), points);
                return;
            }
            case '_':
                resetScene(getIntValue(command, 1));
                return;
            case '`':
                return;
            case 'a':
                getQueuedItem(findEntityIndex(getConfigValue(command, 1)), getIntValue(command, 2));
                return;
            case 'b':
                loadBackground(getConfigValue(command, 1));
                return;
            case 'c':
                // Resets the finale counters before switching to screen 4, so the finale always
                // starts from step 0.
                gameState = 51;
                comboCount = 0;
                score = 0;
                comboActive = false;
                GameCanvas.finaleStarted = true;
                setState(4);
                return;
            case 'd':
                return;
            case 'e': {
                scriptWait = getIntValue(command, 1);
                int[] items = new int[getIntValue(command, 2)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getIntValue(command, 3 + i);
                }
                // 每页6项
                if (items.length % 6 == 0) {
                    listHeight = items.length / 6;
                } else {
                    listHeight = items.length / 6 + 1;
                }
                openItemList(items);
                return;
            }
            case 'f': {
                openCategory(getIntValue(command, 1));
                int count = 0;
                // Only the first 8 bag slots are counted, so bagItems needs at least 8 rows. A
                // count of 6 to 8 gives 2 pages, and 0 to 5 gives 1.
                for (int i = 0; i < 8; i++) {
                    if (partySlots[i][0] != -1) {
                        count++;
                    }
                }
                if (count > 5) {
                    listHeight = 2;
                    return;
                }
                listHeight = 1;
                return;
            }
            case 'g': { // 出售(赠送)物品列表
                // The first pass only sizes the arrays. The second pass fills them in the same
                // order, so menu row n maps to bag slot bagSlots[n].
                int count = 0;
                for (int i = 0; i < partySlots.length; i++) {
                    if (partySlots[i][0] >= 0) {
                        count++;
                    }
                }
                // With nothing to sell or give, a message is shown and the item menu is never
                // built.
                if (count == 0) {
                    gameState = 11;
                    showOptionMessage("提示:\n你身上没有东西可以出售（赠送）。",
                            2000, "", "", "", "");
                    return;
                }
                String[] names = new String[count];
                eventFlags = new int[count];
                int n = 0;
                for (int i = 0; i < partySlots.length; i++) {
                    if (partySlots[i][0] >= 0) {
                        eventFlags[n] = i;
                        names[n++] = GameCanvas.tipTexts[partySlots[i][0]];
                    }
                }
                rewardMenu = new ListMenu("", names, 2, 37, 3, 1, 180);
                rewardMenu.cellHeight = 25;
                rewardMenu.show();
                // The two images below are loaded only when their guarding field is still null,
                // which avoids reloading on each open.
                if (arrowUp == null) {
                    arrowDown = loadImage("/bbimg.png");
                }
                if (listBackground == null) {
                    listBackground = loadImage("/zengsong.png");
                }
                if (enemyCursor == null) {
                    enemyCursor = loadImage("/ddicon/iconkuang.png");
                }
                gameState = 42;
                return;
            }
            case 'h':
                return;
            case 'i':
                openShop();
                return;
            case 'j':
                setItemCount(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 'k':
                changeStats(getIntValue(command, 1), getIntValue(command, 2), getIntValue(command, 3), getBoolValue(command, 4));
                return;
            case 'l': {
                int index;
                if ((index = findEntityIndex(getConfigValue(command, 2))) < 0) {
                    // When no entity has the given name, the currently focused NPC index is used
                    // instead.
                    setEntityText(getIntValue(command, 1), selectedItem, getConfigValue(command, 3), getIntValue(command, 4));
                    return;
                }
                setEntityText(getIntValue(command, 1), index, getConfigValue(command, 3), getIntValue(command, 4));
                return;
            }
            case 'm':
                setSkill(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'n': { // 解锁合成配方
                int recipe = getIntValue(command, 1);
                // The recipe index must be inside recipeUnlocked and recipeItems.
                GameData.recipeKnown[recipe] = true;
                if (getBoolValue(command, 2)) {
                    showOptionMessage("提示:\n可以合成" + GameCanvas.tipTexts[GameData.recipeProducts[recipe]],
                            3000, "", "", "", "");
                    return;
                }
                break;
            }
            case 'o':
                showNotice(getConfigValue(command, 1));
                return;
            case 'p':
                return;
            case 'q':
                setOverlayImage(getConfigValue(command, 1), getIntValue(command, 2),
                        getIntValue(command, 3), getIntValue(command, 4));
                return;
            case 'r':
                scrollTo(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 's': { // 系统菜单,去掉最后一项
                String[] allItems;
                // The last entry of getSystemMenuItems() is dropped, so that array must have at
                // least one entry or the new array size becomes negative.
                String[] items = new String[(allItems = loadStrings()).length - 1];
                for (int i = 0; i < items.length; i++) {
                    items[i] = allItems[i];
                }
                tabNames = items;
                recordMenu = new ListMenu(null, items, 12, 12, items.length, 1, 150);
                recordMenu.centered = true;
                recordMenu.centerVertically();
                recordMenu.centerHorizontally();
                recordMenu.show();
                gameState = 55;
                started = true;
                return;
            }
            case 't': {
                String name = getConfigValue(command, 1);
                boolean flag = getBoolValue(command, 2);
                int value1 = getIntValue(command, 3);
                int value2 = getIntValue(command, 4);
                // The value is read but not used.
                getConfigValue(command, 5);
                loadSpriteSheet(name, flag, value1, value2, getIntValue(command, 6), getIntValue(command, 7));
                return;
            }
            case 'u':
                // Copies arkValues into the variables ark301, ark302 and so on before finishArk
                // runs. arkCount must not exceed arkValues.length.
                for (int i = 0; i < tabCount; i++) {
                    setGlobal("ark30" + (i + 1), tabScroll[i]);
                }
                finishArk(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 'v':
                clearFlag();
                return;
            case 'w':
                // An arg 1 of 0 requests closing with next state 22. Any other value just records
                // arg 2 in responseFlag.
                if (getIntValue(command, 1) == 0) {
                    petFollowing = true;
                    petRows = 22;
                    return;
                }
                petVisible = getBoolValue(command, 2);
                return;
            case 'x':
                setGridFlag(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'y':
                loadingDone = getBoolValue(command, 1);
                break;
            default:
                break;
        }
    }

    private void loadSpriteSheet(final String name, final boolean withBackground, final int overlayX, final int overlayY, final int floatX, final int floatY) {
        // A null or empty name leaves all state untouched. Otherwise the current state is saved in
        // previousState before switching to -4.
        if (name != null && name.compareTo("") != 0) {
            this.previousState = this.gameState;
            this.hitDuration = overlayX;
            this.hitX = overlayY;
            this.hitY = floatX;
            this.hitDamage = floatY;
            this.hitImages[0] = GameCanvas.loadImage("/" + name + ".png");
            this.hitAnim = new SpriteAnimator(GameScreen.getSprite("/" + name + ".bin", 0));
            if (withBackground) {
                this.hitShown = true;
            }
            this.gameState = -4;
            GameCanvas.loadStep = 4;
        }
    }

    private void setTextLine(final int index, final String text) {
        GameCanvas.loading = true;
        String line = null;
        if (text != null && text.compareTo("") != 0) {
            line = text;
        }
        else {
            line = "";
        }
        int slot = index;
        // An index past the end is clamped to the last line. A negative index is not clamped. Null
        // or empty text is stored as "".
        if (index > this.messageLines.length - 1) {
            slot = this.messageLines.length - 1;
        }
        this.messageLines[slot] = line;
        GameCanvas.loading = false;
    }

    private void setAction(final int actionType, final int extra) {
        this.autoDelay = 1;
        this.storyStep = actionType;
        // The caller's state is kept in restoreState, and the state stays 100 while a dialog is
        // open. Only types 1 and 8 open one; other types leave menuResult unchanged.
        this.storyState = this.gameState;
        this.gameState = 100;
        GameScreen.setState(4);
        switch (this.storyStep) {
            case 1: {
                this.lastKey = this.worker.showChoice((byte)11);
                break;
            }
            case 8: {
                this.lastKey = this.worker.showConfirm((byte)11);
                break;
            }
            default: {
                break;
            }
        }
        // State 120 is set once the dialog call has returned.
        this.gameState = 120;
    }

    private void showNotice(final String text) {
        GameCanvas.setTitleText(text);
    }

    private void openFarm(final int selectedFarm, final int variant) {
        GameCanvas.loading = true;
        this.scriptLine = selectedFarm;
        this.gameState = 57;
        // The tile sizes are reset before the effect menu is built, and resources are released
        // only after it has been built.
        GameScreen.firstColumn = 0;
        GameScreen.firstRow = 0;
        this.script = new MapScene(this.scriptLine, variant);
        this.releaseResources();
        GameCanvas.loading = false;
    }

    private void openItemList(final int[] itemIds) {
        GameCanvas.loading = true;
        final int length = itemIds.length;
        this.eventFlags = new int[length];
        this.npcImages = new Image[length];
        final String[] array = new String[length];
        // This replaces the array allocated just above, so itemIds and the caller's array are the
        // same object. An empty array fails at itemIds[0] below.
        this.eventFlags = itemIds;
        for (int i = 0; i < length; ++i) {
            array[i] = GameCanvas.tipTexts[itemIds[i]] + GameCanvas.readTableEntry(itemIds[i], 3);
            this.npcImages[i] = GameCanvas.loadImage("/ddicon" + GameCanvas.helpTexts[itemIds[i]]);
            // The frame image is loaded once and then kept for later lists.
            if (this.partyFrame == null) {
                this.partyFrame = GameCanvas.loadImage("/ddicon/iconkuang.png");
            }
        }
        // This centres a 176x208 layout on the screen. A 240x320 screen, for example, places the
        // menu at x = 42, y = 36.
        this.choiceMenu = new ListMenu("", array, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20, 1, 1, 140);
        // The held index is picked by shopMode, not by the category of the listed items. If there
        // is no match, heldIndex keeps its earlier value.
        switch (this.scriptWait) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.scriptX = indexOfKey(this.bagSlots, this.eventFlags[0]);
                break;
            }
            case 2:
            case 4: {
                this.scriptX = indexOfKey(this.equipSlots, this.eventFlags[0]);
                break;
            }
            case 3: {
                this.scriptX = indexOfKey(this.keyItemSlots, this.eventFlags[0]);
                break;
            }
            case 8: {
                this.scriptX = indexOfKey(this.storageSlots, this.eventFlags[0]);
                break;
            }
        }
        GameCanvas.loading = false;
        this.gameState = 39;
    }

    private void openCategory(final int lastSlot) {
        if (this.achievementMenu != null) {
            this.achievementMenu = null;
        }
        this.scriptFlag = lastSlot;
        int[][] source = null;
        switch (this.scriptFlag) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                source = this.partySlots;
                break;
            }
            case 2:
            case 4: {
                source = this.equipSlots;
                break;
            }
            case 3: {
                source = this.keyItemSlots;
                break;
            }
            case 8: {
                source = this.storageSlots;
                break;
            }
        }
        int filled = 0;
        for (int i = 0; i < source.length; ++i) {
            if (source[i][0] >= 0) {
                ++filled;
            }
        }
        // If the chosen source has no filled slots, this shows a notice and returns before
        // building a menu, because the lookups below read itemIds[0].
        if (filled == 0) {
            this.bonusMenu = null;
            this.gameState = 11;
            this.showOptionMessage("提示:\n你身上没有东西可以出售（赠送）。", 2000, "", "", "", "");
            return;
        }
        final String[] array = new String[filled];
        this.eventFlags = new int[filled];
        this.npcImages = new Image[filled];
        int pos = 0;
        for (int j = 0; j < source.length; ++j) {
            // Empty slots are written as -1 by removeItem, so this test selects the same slots
            // that the >= 0 count above did.
            if (source[j][0] != -1) {
                array[pos] = GameCanvas.tipTexts[source[j][0]];
                this.npcImages[pos] = GameCanvas.loadImage("/ddicon" + GameCanvas.helpTexts[source[j][0]]);
                this.eventFlags[pos] = source[j][0];
                ++pos;
            }
        }
        (this.bonusMenu = new ListMenu("", array, 2, 37, 1, 1, 180)).cellHeight = 25;
        switch (this.scriptFlag) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.scriptX = indexOfKey(this.bagSlots, this.eventFlags[0]);
                break;
            }
            case 2:
            case 4: {
                this.scriptX = indexOfKey(this.equipSlots, this.eventFlags[0]);
                break;
            }
            case 3: {
                this.scriptX = indexOfKey(this.keyItemSlots, this.eventFlags[0]);
                break;
            }
            case 8: {
                this.scriptX = indexOfKey(this.storageSlots, this.eventFlags[0]);
                break;
            }
        }
        this.initMode(1);
        this.gameState = 41;
    }

    private void loadBackground(final String path) {
        this.comboActive = false;
        this.scoreImage = GameCanvas.loadImage(path);
        this.rankImages = null;
        // This creates three fresh, empty layers, so setOverlayImage must use a layer from 0 to 2.
        // Loading is left true here.
        this.rankImages = new Image[3];
        GameCanvas.loading = true;
        this.gameState = 50;
        this.repaint();
    }

    private void setOverlayImage(final String path, final int layer, final int x, final int y) {
        GameCanvas.loading = true;
        // A null or empty path clears the layer, and its old position is kept.
        if (path != null && path.compareTo("") != 0) {
            this.rankImages[layer] = GameCanvas.loadImage(path);
            this.rankScores[layer] = x;
            this.rankLevels[layer] = y;
        }
        else {
            this.rankImages[layer] = null;
        }
    }

    private static void getQueuedItem(final int index, final int extra) {
        GameScreen.actors.elementAt(index);
    }

    private void selectAction(final int menuMode) {
        GameCanvas.loading = true;
        this.statPoints = 0;
        this.statPoints = menuMode;
        // Mode 0 marks the sequence as finished before the state changes to 38.
        if (this.statPoints == 0) {
            this.statsChanged = true;
        }
        this.gameState = 38;
        GameScreen.setState(4);
    }

    private void tryPurchase(final String successMessage, final String failMessage, final int mode, final int[][] requirements) {
        this.statName = successMessage;
        this.statHint = failMessage;
        // Mode 0 pays with coins; coins are left unchanged when there are not enough. Any other
        // mode consumes the listed items instead.
        if (mode == 0) {
            if (this.focusIndex >= this.playerY) {
                this.focusIndex -= this.playerY;
                this.loadTextLines(GameScreen.dialog, this.statName);
            }
            else {
                this.loadTextLines(GameScreen.dialog, this.statHint);
            }
        }
        else {
            int met = 0;
            // Each requirement row is checked on its own, so two rows naming the same item are
            // each compared with the full stack, not with the sum of the two amounts.
            for (int i = 0; i < requirements.length; ++i) {
                if (this.hasItemCount(requirements[i][0], requirements[i][1])) {
                    ++met;
                }
            }
            if (met == requirements.length) {
                // an empty backpack slot is needed to receive the result
                if (this.hasItemCount(-1, 0)) {
                    // The items are removed only after every requirement has passed and a free
                    // slot has been confirmed, so a failed attempt consumes nothing.
                    for (int j = 0; j < requirements.length; ++j) {
                        this.removeItem(requirements[j][0], requirements[j][1], false);
                    }
                    this.loadTextLines(GameScreen.dialog, this.statName);
                }
                else {
                    this.showOptionMessage("背包又满了啊。那个老河马给我这么小的背包，气死我了。", 3000, "", "", "", "");
                }
            }
            else {
                this.loadTextLines(GameScreen.dialog, this.statHint);
            }
        }
    }

    private boolean hasItemCount(final int itemId, final int amount) {
        // An absent item falls back to the first empty slot, whose count is 0, so a check with
        // amount 0 or less passes whenever any slot is empty. The empty-slot test in tryPurchase
        // relies on this.
        int enough = 0;
        final int slot;
        if ((slot = findSlot(this.partySlots, itemId)) >= 0) {
            if (this.partySlots[slot][1] >= amount) {
                enough = 1;
            }
            return enough != 0;
        }
        return false;
    }

    private void addExp(final int member, final int amount, final boolean notify) {
        // A member outside the range of expPoints is ignored without any notice.
        if (member >= 0 && member < this.memberHp.length) {
            final int[] expPoints = this.memberHp;
            final int index = member;
            expPoints[index] += amount;
            // This handles at most one level-up per call, even when the amount exceeds several
            // upgrade costs.
            if (this.memberHp[member] >= this.computeUpgradeCost(member)) {
                this.levelUp(member);
            }
            if (notify) {
                this.showOptionMessage("提示:\n经验+" + amount, 3000, "", "", "", "");
            }
        }
    }

    private void changeStats(final int member, final int kind, final int delta, final boolean notify) {
        try {
            // An out-of-range member returns from inside the try, so no message is shown either.
            if (member < 0 || member >= GameScreen.memberAttack.length) {
                return;
            }
            if (kind == 0) {
                GameScreen.memberAttack[member] += delta;
                // The upper bound for current HP is taken from attack[member]. The lower bound is
                // 1, so a negative delta here never brings a member to 0.
                if (GameScreen.memberAttack[member] > GameScreen.memberDefense[member]) {
                    GameScreen.memberAttack[member] = GameScreen.memberDefense[member];
                }
                else if (GameScreen.memberAttack[member] < 1) {
                    GameScreen.memberAttack[member] = 1;
                }
            }
            else {
                GameScreen.memberSpeed[member] += delta;
                // The upper bound for current MP is taken from defense[member], and the value
                // never goes below 0. Any nonzero kind is treated as MP.
                if (GameScreen.memberSpeed[member] > GameScreen.memberMagic[member]) {
                    GameScreen.memberSpeed[member] = GameScreen.memberMagic[member];
                }
                else if (GameScreen.memberSpeed[member] < 0) {
                    GameScreen.memberSpeed[member] = 0;
                }
            }
        }
        catch (Exception ex) {}
        if (notify) {
            // The message shows the requested delta, not the clamped change. A negative delta
            // already carries its minus sign, so "+" is added only for other values.
            if (kind == 0) {
                if (delta < 0) {
                    this.showOptionMessage("提示:\n" + Labels.heroNames[member] + "生命" + delta, 3000, "", "", "", "");
                }
                else {
                    this.showOptionMessage("提示:\n" + Labels.heroNames[member] + "生命+" + delta, 3000, "", "", "", "");
                }
            }
            else if (delta < 0) {
                this.showOptionMessage("提示:\n" + Labels.heroNames[member] + "法力" + delta, 3000, "", "", "", "");
            }
            else {
                this.showOptionMessage("提示:\n" + Labels.heroNames[member] + "法力+" + delta, 3000, "", "", "", "");
            }
        }
    }

    private static void resetStats(final int member) {
        try {
            if (member < 0 || member >= GameScreen.memberAttack.length) {
                return;
            }
            // This brings the member back to full: HP to attack[member] and MP to defense[member].
            // Exceptions, such as deadFlags being unset, are swallowed.
            GameScreen.enemyAlive[member] = false;
            GameScreen.memberAttack[member] = GameScreen.memberDefense[member];
            GameScreen.memberSpeed[member] = GameScreen.memberMagic[member];
        }
        catch (Exception ex) {}
    }

    /**
     * This counts slots holding the item, not the quantity in them.
     */
    private static int countItem(final int[][] slots, final int itemId) {
        int count = 0;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] == itemId) {
                ++count;
            }
        }
        return count;
    }

    // slot holding the item, else the first empty slot, else -1
    private static int findSlot(final int[][] slots, final int itemId) {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] == itemId) {
                return i;
            }
        }
        for (int j = 0; j < slots.length; ++j) {
            if (slots[j][0] < 0) {
                return j;
            }
        }
        return -1;
    }

    private int findEmptySlot(final int[][] slots, final int kind) {
        // When kind equals chickenRows, only the first half of the table is searched; for any
        // other kind, the search runs from row 4 to the end. With 8 rows, that is rows 0-3 versus
        // rows 4-7.
        for (int i = (kind == this.leftCode) ? 0 : 4; i < ((kind == this.leftCode) ? (slots.length / 2) : slots.length); ++i) {
            if (slots[i][0] < 0) {
                return i;
            }
        }
        return -1;
    }

    private void addStatPoint(final int stat, final int amount) {
        // Stats 0-5 are ignored. Stat 6 maps to arkValues[0].
        if (stat > 5) {
            final int[] arkValues = this.tabScroll;
            final int index = stat - 6;
            arkValues[index] += amount;
        }
    }

    private static int[] countSlots(final int kind, final int[][] slots) {
        // Only the first element is ever incremented; the second always stays 0.
        final int[] counts = { 0, 0 };
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] == kind) {
                final int[] target = counts;
                final int index = 0;
                ++target[index];
            }
        }
        return counts;
    }

    private int distanceTo(final int hours, final int days, final int months) {
        int result = 0;
        // Converts the gap to hours (days count 24 hours, months count 30 days) and then divides
        // back to whole days, truncating toward zero. For example, base values 10, 5, 2 minus 4,
        // 3, 2 give (6 + 48 + 0) / 24 = 2.
        return (result = (this.petRows - hours + (this.petRowStep - days) * 24 + (this.petColumns - months) * 30 * 24) / 24);
    }

    private void plantCrop(final int kind, boolean notify) {
        int slotCount = 0;
        int sameKind = 0;
        int slot;
        if ((slot = this.findEmptySlot(this.slotData, kind)) >= 0) {
            for (int i = 0; i < this.slotData.length; ++i) {
                if (this.slotData[i][0] == kind) {
                    ++sameKind;
                }
            }
            // The limit of 4 per kind counts rows across the whole table, not only the half that
            // findEmptySlot searched.
            if (sameKind >= 4) {
                notify = false;
                this.showOptionMessage("破牧场把牲口棚盖的那么小，有机会我从新给他盖一个。", 3000, "", "", "", "");
            }
            else {
                final int[] array = this.slotData[slot];
                final int kindIndex = 0;
                array[kindIndex] = kind;
                final int[] array2 = this.slotData[slot];
                final int firstIndex = 1;
                // The base values are added to what the row already holds, so a freed row must be
                // zeroed before reuse.
                array2[firstIndex] += this.petRows;
                final int[] array3 = this.slotData[slot];
                final int secondIndex = 2;
                array3[secondIndex] += this.petRowStep;
                final int[] array4 = this.slotData[slot];
                final int thirdIndex = 3;
                array4[thirdIndex] += this.petColumns;
                // The feed counter for that kind is set to the number of rows now holding it.
                if (kind == this.leftCode) {
                    this.panelX = countSlots(kind, this.slotData)[0];
                }
                else {
                    this.panelY = countSlots(kind, this.slotData)[0];
                }
            }
        }
        else {
            this.showOptionMessage("哎，这么小的牧场怎么能大展身手啊。。。", 3000, "", "", "", "");
            notify = false;
        }
        if (notify) {
            this.showOptionMessage("提示:\n成功购买" + GameCanvas.tipTexts[kind], 2000, "", "", "", "");
        }
    }

    private void addItem(final int itemId, final int amount, boolean notify) {
        int count = 0;
        final int slot;
        if ((slot = findSlot(this.partySlots, itemId)) >= 0) {
            // Inventory stacks hold at most 9. A full stack refuses the whole amount; a partial
            // overflow is clamped to 9, and the excess is dropped even though the notice reports
            // the full amount.
            if (this.partySlots[slot][1] >= 9) {
                this.partySlots[slot][1] = 9;
                notify = false;
                this.showOptionMessage("破背包这么小，不行还得给别的物品留下位置呢。。。", 3000, "", "", "", "");
            }
            else {
                // For an empty slot returned by findSlot, this claims the slot and loads its icon.
                // activeIcons runs parallel to the inventory rows.
                this.partySlots[slot][0] = itemId;
                final int[] array = this.partySlots[slot];
                final int amountIndex = 1;
                array[amountIndex] += amount;
                this.partyImages[slot] = GameCanvas.loadImage("/ddicon" + GameCanvas.helpTexts[itemId]);
                if (this.partySlots[slot][1] >= 9) {
                    this.partySlots[slot][1] = 9;
                }
            }
        }
        else {
            notify = false;
            this.showOptionMessage("破背包破背包老是没装几件就满了。。。", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameCanvas.tipTexts[itemId], 2000, "", "", "", "");
        }
    }

    private void removeItem(final int itemId, final int amount, boolean notify) {
        int count = 0;
        final int slot;
        if ((slot = findSlot(this.partySlots, itemId)) >= 0) {
            final int[] array = this.partySlots[slot];
            final int amountIndex = 1;
            array[amountIndex] -= amount;
            // A stack reaching zero or below frees its slot as id -1 with count 0, which is the
            // empty marker the other lookups expect.
            if (this.partySlots[slot][1] <= 0) {
                this.partySlots[slot][0] = -1;
                this.partySlots[slot][1] = 0;
                this.partyImages[slot] = null;
            }
        }
        else {
            notify = false;
            this.showOptionMessage("没有物品", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n失去" + amount + "个" + GameCanvas.tipTexts[itemId], 3000, "", "", "", "");
        }
    }

    private void addItemToPack(final int itemId, final int amount, boolean notify) {
        // Attribute 1 of the item selects the pack. Each pack caps a stack at 99, and an amount
        // that overflows the cap is clamped, losing the excess.
        final int category = GameCanvas.readTableEntry(itemId, 1);
        int count = 0;
        switch (category) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                int slot;
                if ((slot = findSlot(this.bagSlots, itemId)) >= 0) {
                    if (this.bagSlots[slot][1] >= 99) {
                        this.bagSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.bagSlots[slot][0] = itemId;
                    final int[] array = this.bagSlots[slot];
                    final int amountIndex = 1;
                    array[amountIndex] += amount;
                    if (this.bagSlots[slot][1] >= 99) {
                        this.bagSlots[slot][1] = 99;
                        break;
                    }
                    break;
                }
                else {
                    notify = false;
                    this.showOptionMessage("道具包已满", 3000, "", "", "", "");
                    break;
                }
            }
            case 2:
            case 4: {
                int slot;
                if ((slot = findSlot(this.equipSlots, itemId)) >= 0) {
                    if (this.equipSlots[slot][1] >= 99) {
                        this.equipSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.equipSlots[slot][0] = itemId;
                    final int[] array2 = this.equipSlots[slot];
                    final int amountIndex = 1;
                    array2[amountIndex] += amount;
                    if (this.equipSlots[slot][1] >= 99) {
                        this.equipSlots[slot][1] = 99;
                        break;
                    }
                    break;
                }
                else {
                    notify = false;
                    this.showOptionMessage("材料包已满", 3000, "", "", "", "");
                    break;
                }
            }
            case 3: {
                int slot;
                if ((slot = findSlot(this.keyItemSlots, itemId)) >= 0) {
                    if (this.keyItemSlots[slot][1] >= 99) {
                        this.keyItemSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.keyItemSlots[slot][0] = itemId;
                    final int[] array3 = this.keyItemSlots[slot];
                    final int amountIndex = 1;
                    array3[amountIndex] += amount;
                    if (this.keyItemSlots[slot][1] >= 99) {
                        this.keyItemSlots[slot][1] = 99;
                        break;
                    }
                    break;
                }
                else {
                    notify = false;
                    this.showOptionMessage("宝石包已满", 3000, "", "", "", "");
                    break;
                }
            }
            case 8: {
                int slot;
                if ((slot = findSlot(this.storageSlots, itemId)) >= 0) {
                    if (this.storageSlots[slot][1] >= 99) {
                        this.storageSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.storageSlots[slot][0] = itemId;
                    final int[] array4 = this.storageSlots[slot];
                    final int amountIndex = 1;
                    array4[amountIndex] += amount;
                    if (this.storageSlots[slot][1] >= 99) {
                        this.storageSlots[slot][1] = 99;
                        break;
                    }
                    break;
                }
                else {
                    notify = false;
                    this.showOptionMessage("任务包已满", 3000, "", "", "", "");
                    break;
                }
            }
        }
        if (notify) {
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameCanvas.tipTexts[itemId], 2000, "", "", "", "");
        }
    }

    private void consumeItem(int itemId, int count, boolean notify)
    {
        // The item's kind picks which inventory table holds it. Kinds not listed are ignored, but
        // the loss message below is still shown.
        int kind = GameCanvas.readTableEntry(itemId, 1);
        int slot;
        switch(kind)
        {
            default:
            break;
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9:
            if((slot = findSlot(bagSlots, itemId)) >= 0)
            {
                bagSlots[slot][1] -= count;
                // A count at or below zero frees the row: the id goes back to -1 and the count to
                // 0.
                if(bagSlots[slot][1] <= 0)
                {
                    bagSlots[slot][0] = -1;
                    bagSlots[slot][1] = 0;
                }
            } else
            {
                // When the item is missing only the missing-item message is shown, not the loss
                // message.
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 2:
            case 4:
            if((slot = findSlot(equipSlots, itemId)) >= 0)
            {
                equipSlots[slot][1] -= count;
                if(equipSlots[slot][1] <= 0)
                {
                    equipSlots[slot][0] = -1;
                    equipSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 3:
            if((slot = findSlot(keyItemSlots, itemId)) >= 0)
            {
                keyItemSlots[slot][1] -= count;
                if(keyItemSlots[slot][1] <= 0)
                {
                    keyItemSlots[slot][0] = -1;
                    keyItemSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 8:
            if((slot = findSlot(storageSlots, itemId)) >= 0)
            {
                storageSlots[slot][1] -= count;
                if(storageSlots[slot][1] <= 0)
                {
                    storageSlots[slot][0] = -1;
                    storageSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
        }
        if(notify)
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(count).append("\u4E2A").append(GameCanvas.tipTexts[itemId]).toString(), 3000, "", "", "", "");
    }

    private boolean learnSkill(int member, int skillId, boolean notify, int level)
    {
        int res = -1;
        int k = 0;
        do
        {
            // First looks for an empty (-1) slot, then checks for a duplicate. A member with no
            // free slot gets the full message even for a skill already known.
            if(k >= enemySkills[member].length)
                break;
            if(enemySkills[member][k] == -1)
            {
                res = k;
                break;
            }
            k++;
        } while(true);
        boolean learned;
        if(res != -1)
        {
            int found = -1;
            for(int i = 0; i < enemySkills[member].length; i++)
                if(enemySkills[member][i] == skillId)
                {
                    found = i;
                    break;
                }

            if(found == -1)
            {
                enemySkills[member][res] = (byte)skillId;
                enemySkillCount[member]++;
                // The stored level is scaled by BattleData.levelScale(). The message below shows
                // the unscaled level.
                enemySkillCooldown[member][res] = level * Labels.levelScale();
                learned = true;
            } else
            {
                notify = false;
                showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u5DF2\u62E5\u6709", 3000, "", "", "", "");
                learned = false;
            }
        } else
        {
            notify = false;
            showOptionMessage("\u63D0\u793A:\n\u6280\u80FD\u5DF2\u5B66\u6EE1", 3000, "", "", "", "");
            learned = false;
        }
        if(notify)
        {
            System.out.println((new StringBuffer()).append("scriptStateS3=").append(GameCanvas.sceneIndex).toString());
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(Labels.heroNames[member]).append("\u4E60\u5F97").append(level).append("\u7EA7").toString(), 3000, "", "", "", "");
        }
        if(sellMenu != null)
            sellMenu.show();
        return learned;
    }

    private void discardSkill(int member, int n, boolean flag)
    {
        // Slot 0 can never be discarded.
        if(n == 0)
        {
            showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u4E0D\u80FD\u653E\u5F03", 3000, "", "", "", "");
            return;
        }
        // An already empty slot is left alone, so skillCounts is not decremented twice. The
        // message below is still shown when flag is set.
        if(enemySkills[member][n] != -1)
        {
            enemySkills[member][n] = -1;
            enemySkillCount[member]--;
            enemySkillCooldown[member][n] = 0;
        }
        if(flag)
            showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u5DF2\u653E\u5F03", 3000, "", "", "", "");
    }

    private void loadScene(String name, int sceneMode, int effect)
    {
        GameCanvas.inputLocked = true;
        targetTimer = 0;
        targetTimer = effect;
        for(int i = 0; i < tileImages.length; i++)
            tileImages[i] = null;

        tileImages = null;
        clearImageCache();
        System.gc();
        if(name != null)
            targetImage = GameCanvas.loadImage(name);
        if(targetTimer != 0)
        {
            statsImage = GameCanvas.loadImage("/xiaoguo.png");
            baseStats = new int[15];
            bonusStats = new int[15];
            equipStats = new int[15];
            maxStats = new int[15];
            currentStats = new int[15];
            for(int i = 0; i < baseStats.length; i++)
            {
                // Start x ranges from -30 to screenWidth - 31. End x ranges from 184 to 303, and
                // the current y starts at that same value.
                maxStats[i] = Math.abs(GameCanvas.random.nextInt()) % GameCanvas.screenWidth - 30;
                baseStats[i] = maxStats[i];
                currentStats[i] = Math.abs(GameCanvas.random.nextInt()) % 120 + 184;
                bonusStats[i] = currentStats[i];
                equipStats[i] = Math.abs(GameCanvas.random.nextInt()) % 3;
            }

        }
        this.targetIndex = sceneMode;
        // Any sceneMode other than 0 or 1 keeps the previous dialogY.
        if(this.targetIndex == 0)
            targetLeft = 111;
        else
        if(this.targetIndex == 1)
            targetLeft = GameCanvas.screenHeight - 111 - targetImage.getHeight();
        // Pixels to scroll per step so the background's overflow beyond screenHeight - 222 is
        // covered in 30 steps. With a 400 px background on a 320 px screen this is (400 - 98) / 30
        // = 10 after integer division.
        targetTop = (targetImage.getHeight() - (GameCanvas.screenHeight - 222)) / 30;
        targetRight = 0;
        targetBottom = 0;
        setState(4);
        gameState = 24;
    }

    private void startBattle(int attackMode)
    {
        GameCanvas.inputLocked = true;
        focusLocked = true;
        focusState = -1;
        this.focusTimer = attackMode;
        GameCanvas.keyFire = false;
        GameCanvas.keyRight = false;
        GameCanvas.keyLeft = false;
        GameCanvas.keyDown = false;
        GameCanvas.keyUp = false;
        setState(4);
        // Face opposite to the player
        switch(focusEntity.frame)
        {
            default:
                break;
            case 1: // '\001'
                focusState = 2;
                break;
            case 2: // '\002'
                focusState = 1;
                break;
            case 3: // '\003'
                focusState = 4;
                break;
            case 4: // '\004'
                focusState = 3;
                break;
        }
        if(this.focusTimer == 1 && selectedItem >= 0)
        {
            warpY = 0;
            int step = getEntity(selectedItem).moveStep;
            if(selectedItem != 0)
                getEntity(selectedItem).frame = focusState;
            // The same step count as setActionState for exactly one tile. With tileWidth 16 and
            // speed 4 it is 3.
            warpMap = 1 * (firstColumn / step) - 1;
        }
    }

    private void setPartyMember(int id, boolean join, String joinInfo)
    {
        if(join)
        {
            int slot = indexOfId(id, 1);
            if(slot < 0)
                return;
            Actor actor = (Actor)actors.elementAt(slot);
            actor.inParty = true;
            int size;
            // A new member goes in before the current last active sprite when that sprite has a
            // larger typeId, so the last entry stays last.
            if((size = projectiles.size()) > 1)
                if(((Actor)projectiles.elementAt(size - 1)).typeIndex > actor.typeIndex)
                {
                    Actor other = (Actor)projectiles.elementAt(size - 1);
                    projectiles.removeElementAt(size - 1);
                    projectiles.addElement(actor);
                    projectiles.addElement(other);
                } else
                {
                    projectiles.addElement((Actor)actors.elementAt(slot));
                    removeEntity(slot);
                }
            else
            {
                projectiles.addElement((Actor)actors.elementAt(slot));
                removeEntity(slot);
            }
            for(int i = 0; i < projectiles.size(); i++)
                ((Actor)projectiles.elementAt(i)).refresh();

            // Only ids 1 to 5 have a matching global flag. Joining sets it to 2 and leaving sets
            // it to 0.
            if(id == 1)
                setGlobal("R1", 2);
            else
            if(id == 2)
                setGlobal("R2", 2);
            else
            if(id == 3)
                setGlobal("R3", 2);
            else
            if(id == 4)
                setGlobal("R4", 2);
            else
            if(id == 5)
                setGlobal("R5", 2);
            // An empty or null joinInfo joins silently.
            if(joinInfo != null && joinInfo.compareTo("") != 0)
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(joinInfo).append("\u52A0\u5165\u961F\u4F0D").toString(), 3000, "", "", "", "");
            return;
        }
        int slot;
        if((slot = indexOfId(id, 0)) < 0)
            return;
        projectiles.removeElementAt(slot);
        indexOfId(id, 1);
        if(id == 1)
            setGlobal("R1", 0);
        else
        if(id == 2)
            setGlobal("R2", 0);
        else
        if(id == 3)
            setGlobal("R3", 0);
        else
        if(id == 4)
            setGlobal("R4", 0);
        else
        if(id == 5)
            setGlobal("R5", 0);
        if(joinInfo != null && joinInfo.compareTo("") != 0)
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(joinInfo).append("\u79BB\u5F00\u961F\u4F0D").toString(), 3000, "", "", "", "");
    }

    private void showDialogue(String text, int npcId, String options[], boolean saveConfirmed)
    {
        this.optionsOpen = saveConfirmed;
        setState(4);
        helpTexts = GameCanvas.wrapText(text, 121);
        optionMenu = new ListMenu(null, helpTexts, 0, 0, helpTexts.length, 1, 140);
        optionMenu.centerHorizontally();
        optionMenu.show();
        int optionTotalLines = 0;
        questIndex = 0;
        questStep = 0;
        questTexts = new String[options.length][];
        Vector vector = new Vector(30);
        for(int i = 0; i < options.length; i++)
        {
            questTexts[i] = GameCanvas.wrapText(options[i], GameCanvas.screenWidth - 40);
            optionTotalLines += questTexts[i].length;
            for(int j = 0; j < questTexts[i].length; j++)
                vector.addElement(questTexts[i][j]);

        }

        questTitles = new String[vector.size()];
        for(int i = 0; i < questTitles.length; i++)
            questTitles[i] = (String)vector.elementAt(i);

        int k = optionTotalLines;
        int w = optionTotalLines + helpTexts.length;
        // Text and option lines together are capped at 10 visible rows.
        w = w <= 10 ? w : 10;
        // Subtraction binds tighter than the shift, so this halves the space left over. With
        // screenHeight 320 and w 4 lines of 25 px, winY is (320 - 100) >> 1 = 110.
        int winY = GameCanvas.screenHeight - w * 25 >> 1;
        int winH = winY + helpTexts.length * 25;
        optionMenu.originY = winY - 2;
        // Option rows get whatever is left of the 10 rows after the text lines. With 3 text lines
        // and 9 option lines, k becomes 7.
        k = k <= 10 - helpTexts.length ? k : 10 - helpTexts.length;
        confirmMenu = new ListMenu(null, options, (GameCanvas.screenWidth - optionMenu.getWidth2()) / 2, winH + 6, k, 1, 140);
        confirmMenu.show();
        gameState = 29;
    }

    private void applyToNpc(String npcLabel, int sprIdx, int actIdx)
    {
        int idx;
        // Does nothing when no actor has this label.
        if((idx = findEntityIndex(npcLabel)) != -1)
            loadFace(idx, sprIdx, actIdx);
    }

    private void addMoney(int amount, boolean showMessage)
    {
        // The balance is clamped to 0 to 1,000,000 after adding, so an overdraw ends at 0 rather
        // than going negative.
        focusIndex += amount;
        if(focusIndex < 0)
            focusIndex = 0;
        if(focusIndex > 1000000)
            focusIndex = 1000000;
        if(showMessage)
            if(amount >= 0)
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5F97\u5230").append(amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
            else
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(-amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
    }

    private void moveNpcTo(String npcLabel, int tileX, int tileY)
    {
        GameCanvas.inputLocked = true;
        selectedItem = -1;
        int idx = findEntityIndex(npcLabel);
        System.out.println((new StringBuffer()).append("bj---npcmovetoID = ").append(idx).toString());
        if(idx < 0)
        {
            return;
        } else
        {
            ((Actor)actors.elementAt(idx)).posX = tileX * firstColumn;
            ((Actor)actors.elementAt(idx)).posY = tileY * firstRow;
            GameCanvas.inputLocked = false;
            return;
        }
    }

    private void setActionState(int direction, int tilesMoved)
    {
        GameCanvas.inputLocked = true;
        warpY = 0;
        int actorStep;
        if(selectedItem >= 0)
            actorStep = getEntity(selectedItem).moveStep;
        else
            actorStep = focusEntity.moveStep;
        if(selectedItem >= 0)
            getEntity(selectedItem).frame = (byte)direction;
        else
            focusEntity.frame = (byte)direction;
        warpX = direction;
        // Frame count for the move: steps per tile times tiles, minus one. With tileWidth 16,
        // speed 4 and 2 tiles this gives 2 * 4 - 1 = 7. tileWidth / actorStep is integer division,
        // so a speed that does not divide the tile width loses the remainder.
        warpMap = tilesMoved * (firstColumn / actorStep) - 1;
        warpPending = true;
        setState(4);
    }

    private static void setEntityText(int textType, int speakerId, String text, int duration)
    {
        // Type 0 sets the speech text; every other type clears it.
        if(textType == 0)
            ((Actor)actors.elementAt(speakerId)).speech = text;
        else
        {
            ((Actor)actors.elementAt(speakerId)).speech = "";
            if(((Actor)actors.elementAt(speakerId)).typeIndex == 13 || ((Actor)actors.elementAt(speakerId)).typeIndex == 30 || ((Actor)actors.elementAt(speakerId)).typeIndex == 54)
                actors.elementAt(speakerId);
        }
    }

    private void resetTarget()
    {
        removeEntity(selectedItem);
    }

    private void removeEntity(int index)
    {
        // entityCount and selectedIndex change even when index is negative, so a call with no
        // selection still lowers the count.
        textIndex--;
        selectedItem = -1;
        if(index < 0)
            return;
        actors.removeElementAt(index);
        // Shift the stored indices of the entities after the removed one
        for(int i = 0; i < actors.size(); i++)
            if(((Actor)actors.elementAt(i)).layer > index)
                ((Actor)actors.elementAt(i)).layer--;
    }

    private void walkPlayerTo(int tileX, int tileY)
    {
        GameCanvas.inputLocked = true;
        touchY = 0;
        touchX = 0;
        focusEntity.reset();
        // Each step advances by player.speed, so the count is the ceiling of distance / speed.
        // From x 0 to tile 2 with 16 px tiles and speed 4 that is 8 steps. A target left of or
        // above the player takes no steps.
        for(int x = focusEntity.posX; x < tileX * firstColumn; x += focusEntity.moveStep)
            stepPlayer(3);

        for(int y = focusEntity.posY; y < tileY * firstRow; y += focusEntity.moveStep)
            stepPlayer(2);

        viewDirty = true;
        focusEntity.setAnimation(Actor.frameBase, false);
        GameCanvas.inputLocked = false;
    }

    // Scrolls the map when the player is past the screen centre, otherwise moves the player on screen
    private void stepPlayer(int direction)
    {
        if(reachedCenter(direction))
        {
            if(tryMoveView(direction, focusEntity.moveStep))
            {
                focusEntity.moveByDirection(direction);
                return;
            }
            focusEntity.moveWithinRange(direction, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        focusEntity.moveWithinRange(direction, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // Whether the player has reached the screen centre in the given direction
    private boolean reachedCenter(int direction)
    {
        int px = focusEntity.travelX;
        // Uses the vertical middle of the sprite, since screenY minus half the height is its
        // centre line.
        int py = focusEntity.travelY - focusEntity.dataB / 2;
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2;
        if(direction == 3)
        {
            if(px < centerX)
                return false;
            return true;
        }
        if(direction == 4)
        {
            if(px > centerX)
                return false;
            return true;
        }
        if(direction == 2)
        {
            if(py < centerY)
                return false;
            return true;
        }
        if(direction == 1)
        {
            if(py > centerY)
                return false;
            return true;
        }
        // Unknown directions count as centred.
        return true;
    }

    private void scrollTo(int tileX, int tileY)
    {
        GameCanvas.inputLocked = true;
        touchY = 0;
        touchX = 0;
        // The map offset is the negative pixel position of the tile, clamped to at most 0. Tile
        // (3, 2) with 16 px tiles gives (-48, -32).
        touchX = -(tileX * firstColumn);
        touchY = -(tileY * firstRow);
        if(touchX > 0)
            touchX = 0;
        if(touchY > 0)
            touchY = 0;
        viewDirty = true;
        GameCanvas.inputLocked = false;
    }

    private void beginScroll(int pendingScrollX, int pendingScrollY, int scrollStep)
    {
        GameCanvas.inputLocked = true;
        this.battleX = pendingScrollX;
        this.battleY = pendingScrollY;
        this.battleType = scrollStep;
        gameState = 23;
        setState(4);
    }

    private void showMessage(String text, int messageDuration)
    {
        setState(4);
        previousState = gameState;
        this.skillPower = messageDuration;
        skillRange = 0;
        helpTexts = GameCanvas.wrapText(text, GameCanvas.screenWidth - 45);
        // Text longer than maxTextLines gets a very long duration, so it stays up rather than
        // timing out.
        if(helpTexts.length > loadingStep)
            this.skillPower = 1000000;
        // Centres the box vertically at 17 px per line. Three lines on a 320 px screen start at
        // (320 - 51) / 2 = 134.
        mainMenu = new ListMenu(null, helpTexts, 8, (GameCanvas.screenHeight - helpTexts.length * 17) / 2, helpTexts.length, 1, GameCanvas.screenWidth - 25);
        mainMenu.centerVertically();
        mainMenu.centerHorizontally();
        mainMenu.bordered = true;
        mainMenu.autoScroll = true;
    }

    private void showOptionMessage(String text, int messageDuration, String choice1, String choice2, String choice3, String choice4)
    {
        dialogTitle = choice1;
        dialogText = choice2;
        dialogYes = choice3;
        dialogNo = choice4;
        mainMenuOpen = true;
        setState(4);
        // The current state is saved before switching, so the message can return to it.
        previousState = gameState;
        this.skillPower = messageDuration;
        skillRange = 0;
        helpTexts = GameCanvas.wrapText(text, GameCanvas.screenWidth - 45);
        if(helpTexts.length > loadingStep)
            this.skillPower = 1000000;
        mainMenu = new ListMenu(null, helpTexts, 8, (GameCanvas.screenHeight - helpTexts.length * 17) / 2, helpTexts.length, 1, GameCanvas.screenWidth - 25);
        mainMenu.centerVertically();
        mainMenu.centerHorizontally();
        mainMenu.bordered = true;
        mainMenu.autoScroll = true;
        // messageStyle picks which message state is entered.
        if(tutorialY == 0)
        {
            gameState = 22;
            return;
        }
        gameState = 62;
    }

    private static int getDirection(String dir)
    {
        // Unknown strings fall back to 1, the same as "d".
        int direction = 1;
        if(dir.compareTo("u") == 0)
            direction = 2;
        else
        if(dir.compareTo("d") == 0)
            direction = 1;
        else
        if(dir.compareTo("l") == 0)
            direction = 3;
        else
        if(dir.compareTo("r") == 0)
            direction = 4;
        else
        if(dir.compareTo("mu") == 0)
            direction = 6;
        else
        if(dir.compareTo("md") == 0)
            direction = 5;
        else
        if(dir.compareTo("ml") == 0)
            direction = 7;
        else
        if(dir.compareTo("mr") == 0)
            direction = 8;
        return direction;
    }

    private void enterNpcArea(String npcName, String text, String actId, int clearances, int faceIdx, int listPhase, String highlightA, String highlightB, String highlightC, String highlightD)
    {
        this.leftLabel = highlightA;
        this.rightLabel = highlightB;
        this.centerLabel = highlightC;
        this.hintLabel = highlightD;
        this.skillIndex = listPhase;
        skillTimer = 0;
        this.skillText = npcName;
        setState(4);
        int idx = findEntityIndex(this.skillText);
        skillNames = GameCanvas.wrapText(text, GameCanvas.screenWidth - 40);
        // A null or empty actId keeps the previous icon and animation.
        if(actId != null && actId.compareTo("") != 0)
        {
            effectImages[0] = GameCanvas.loadImage((new StringBuffer()).append("/").append(actId).append(".png").toString());
            effectAnim = new SpriteAnimator(getSprite((new StringBuffer()).append("/").append(actId).append(".bin").toString(), 0));
        }
        // The face is loaded only when the NPC exists and clearances is positive.
        if(idx != -1 && clearances > 0)
            loadFace(idx, clearances, faceIdx);
        if(selectedItem != -1)
        {
            int direction = -1;
            // Turns the selected NPC to face the player. Each group of player directions, which
            // step by 4, maps to the opposite facing.
            switch(focusEntity.frame)
            {
                case 1: // '\001'
                case 5: // '\005'
                case 9: // '\t'
                case 13: // '\r'
                    direction = 2;
                    break;

                case 2: // '\002'
                case 6: // '\006'
                case 10: // '\n'
                case 14: // '\016'
                    direction = 1;
                    break;

                case 3: // '\003'
                case 7: // '\007'
                case 11: // '\013'
                case 15: // '\017'
                    direction = 4;
                    break;

                case 4: // '\004'
                case 8: // '\b'
                case 12: // '\f'
                case 16: // '\020'
                    direction = 3;
                    break;
            }
            getEntity(selectedItem).setFrame(direction);
        }
        GameCanvas.inputLocked = false;
        previousState = gameState;
        gameState = 21;
    }

    private void checkBox(int parm, boolean frame)
    {
        if(!effectAnim.setAnimation(parm, frame))
            return;
    }

    private static Actor getEntity(int spriteIndex)
    {
        try
        {
            // Negative or out-of-range indices yield null. elementAt throws for out of range and
            // the catch turns that into null.
            if(spriteIndex < 0)
                return null;
            Actor actor = (Actor)actors.elementAt(spriteIndex);
            return actor;
        }
        catch(Exception err)
        {
            return null;
        }
    }

    private static int findEntityIndex(String label)
    {
        for(int i = 0; i < actors.size(); i++)
            if(label.compareTo(((Actor)actors.elementAt(i)).name) == 0)
                return ((Actor)actors.elementAt(i)).layer;
        return -1;
    }

    /**
     * listType 0 searches activeSprites and any other value searches sprites2. Returns the index
     * of the first element with a matching id, or -1 if none match. Every element must be a
     * Player.
     */
    private static int indexOfId(int targetId, int listType) {
        Vector list = actors;
        if (listType == 0) {
            list = projectiles;
        }
        for (int i = 0; i < list.size(); i++) {
            if (targetId == ((Actor) list.elementAt(i)).layer) {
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
        if ((spImg = popupDialog.loadImage(fileName)) == null) {
            dialog.loadImage(fileName);
        }
        actors.elementAt(index);
    }

    private void addSprite(String imgFile, int parseNum, int direction, int x, int y, boolean collision, String name) {
        // busy stays set for the whole time the sprite is being built and added.
        GameCanvas.inputLocked = true;
        // Ids are pre-incremented, so after clearSprites the first sprite gets id 1.
        textIndex++;
        setState(4);
        Actor sp;
        (sp = new Actor(imgFile, parseNum, textIndex)).active = true;
        sp.solid = collision;
        // Tile coordinates become pixels. x = 3 gives 48 at 16 pixels per tile.
        sp.posX = x * firstColumn;
        sp.posY = y * firstRow;
        sp.setDirection(direction);
        sp.tag = name;
        sp.visible = true;
        // Nudge the new sprite away if it overlaps any corner of the hero's box
        if (moving && (sp.contains(targetX + focusEntity.boxX, targetY + focusEntity.boxY) || sp.contains(targetX + focusEntity.boxX, targetY + focusEntity.boxY + focusEntity.boxH) || sp.contains(targetX + focusEntity.boxX + focusEntity.boxW, targetY + focusEntity.boxY + focusEntity.boxH) || sp.contains(targetX + focusEntity.boxX + focusEntity.boxW, targetY + focusEntity.boxY))) {
            // First try one tile lower. If that spot is blocked, move to one tile above the
            // original spot.
            sp.posY += firstRow;
            if (!canMove(sp, sp.frame)) {
                sp.posY -= firstRow * 2;
            } else if (!canMove(sp, sp.frame)) {
                sp.posX += firstColumn;
            } else if (!canMove(sp, sp.frame)) {
                sp.posX -= firstColumn * 2;
            }
        }
        actors.addElement(sp);
        setState(3);
        GameCanvas.inputLocked = false;
    }

    /**
     * flagE is stored only when true, so passing false never clears an earlier true.
     */
    private void loadMap(String mapPathName, boolean flagE) {
        System.out.println("heiye====" + flagE);
        if (flagE) {
            this.questDone = flagE;
        }
        try {
            byte mapCount;
            setState(4);
            // Held keys are cleared so input from before the load does not carry into the new map.
            GameCanvas.keyFire = false;
            GameCanvas.keyRight = false;
            GameCanvas.keyLeft = false;
            GameCanvas.keyDown = false;
            GameCanvas.keyUp = false;
            warpPending = false;
            playerVisible = false;
            focusLocked = false;
            subtitleText = playerName;
            playerX = 0;
            byte[] sdata = dialog.readEntry(mapPathName);
            firstColumn = 16;
            firstRow = 16;
            // Layer count, then per layer: tileset name (all but last), size (first only) and tile indices
            mapLayers = new short[mapCount = readByte(sdata)][];
            tileImages = new Image[mapCount - 1];
            tileFlags = new int[mapCount - 1];
            mapWidth = 0;
            mapHeight = mapCount - 1;
            itemNames = new String[mapCount - 1];
            for (int i = 0; i < mapCount; i++) {
                if (i < mapCount - 1) {
                    byte v = readByte(sdata);
                    byte[] buf = new byte[v];
                    readBytes(sdata, buf);
                    itemNames[i] = new StringBuffer().append('/').append(new String(buf, 0, buf.length, "UTF-8")).toString();
                    loadFrameAt(itemNames[i], i);
                    // tileWidth must already be set. A 128-pixel-wide tileset at 16 pixels per
                    // tile gives 8 columns.
                    tileFlags[i] = tileImages[i].getWidth() / firstColumn;
                }
                if (i == 0) {
                    // Only the first layer stores width and height. Every later layer is read with
                    // that same size.
                    scrollX = scrollSpeedX = readShort2(sdata);
                    scrollY = scrollSpeedY = readShort2(sdata);
                } else {
                    // Later layers skip the 4 bytes that the first layer spends on its size.
                    playerX += 4;
                }
                playerX += 2;
                // Example: a 40 x 30 map gives 1200 shorts per layer.
                int size = scrollSpeedX * scrollSpeedY;
                mapLayers[i] = new short[size];
                for (int j = 0; j < size; j++) {
                    mapLayers[i][j] = (short) readShort2(sdata);
                }
            }
            byte[] scData = null;
            System.gc();
            // Reads restart at offset 0 because the script data is a separate buffer.
            playerX = 0;
            try {
                // The script file takes the map path up to its last dot, so "/m1.map" becomes
                // "/m1_sc.o". A failed load leaves scData null.
                scData = dialog.readEntry(new StringBuffer().append(mapPathName.substring(0, mapPathName.lastIndexOf('.'))).append("_sc.o").toString());
            } catch (Exception e) {
                System.out.println("ex====地图无脚本");
            }
            playerX += 4;
            int num = readShort2(scData);
            itemDescriptions = new String[num];
            itemStats = new int[num][4];
            System.out.println(new StringBuffer().append("num = ").append(num).toString());
            for (int i = 0; i < num; i++) {
                // Each entry holds four shorts for a box, then a length byte and that many UTF-8
                // bytes for its name.
                itemStats[i][0] = readShort2(scData);
                itemStats[i][1] = readShort2(scData);
                itemStats[i][2] = readShort2(scData);
                itemStats[i][3] = readShort2(scData);
                byte len = readByte(scData);
                byte[] b = new byte[len];
                readBytes(scData, b);
                itemDescriptions[i] = new String(b, 0, b.length, "UTF-8");
            }
            // Two extra cells let a view that is scrolled part way still cover both edges. A
            // 176-pixel screen with 16-pixel tiles gives 13 columns, which is 208 pixels.
            viewX = GameCanvas.screenWidth / firstColumn + 2;
            viewY = GameCanvas.screenHeight / firstRow + 2;
            viewWidth = viewX * firstColumn;
            viewHeight = viewY * firstRow;
            viewDirty = true;
            backBuffer = Image.createImage(viewWidth, viewHeight);
            backGraphics = backBuffer.getGraphics();
        } catch (Exception ex) {
            System.out.println("script_loadMap is error!!");
        }
        setState(3);
    }

    private void startScene(String name, String text) {
        currentText = text;
        GameCanvas.inputLocked = true;
        gameState = 19;
        textScroll = 0;
        statusText = name;
        GameCanvas.foundIndex = 0;
    }

    private void loadPackage(String path) {
        pendingMessage = path;
        dialog = null;
        dialog = new ResourceArchive(path);
        setState(3);
    }

    private void enterScene(ResourceArchive sc, String name) {
        titleText = pendingMessage;
        GameCanvas.sceneIndex = 5;
        loadTextLines(sc, name);
        // Set to -1 after loadTextLines so the next step starts before the first line.
        GameCanvas.foundIndex = -1;
    }

    /**
     * Returns all per-game state to its starting values. Mode 0 then reloads the main assets; any
     * other mode starts the ending.
     */
    private void resetScene(int mode) {
        redrawNeeded = false;
        GameCanvas.refreshDialog();
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = null;
        }
        tileImages = null;
        clearImageCache();
        itemDescriptions = null;
        rankingMenu = null;
        statusText = null;
        clearSprites();
        releaseResources();
        actors.removeAllElements();
        actors = new Vector(30);
        firstColumn = 0;
        firstRow = 0;
        partyLeader = -1;
        partyCursor = 0;
        partyLabel = null;
        fadeStep = 0;
        panelHeight = 0;
        panelWidth = 0;
        panelY = 0;
        miniMapY = 0;
        miniMapX = 0;
        panelX = 0;
        petFollowing = false;
        panelOpen = false;
        focusIndex = 0;
        petIndex = 0;
        petFrame = 0;
        // The base stats do not all start at zero: intellect and luck start at 6, vitality and
        // spirit at 1.
        petRows = 6;
        petRowStep = 1;
        petColumns = 6;
        petColumnStep = 1;
        for (int i = 0; i < partySlots.length; i++) {
            // Every slot goes back to id -1 and count 0, and its icon is dropped.
            partySlots[i][0] = -1;
            partySlots[i][1] = 0;
            partyImages[i] = null;
        }
        for (int i = 0; i < slotData.length; i++) {
            slotData[i][0] = -1;
            slotData[i][1] = 0;
            slotData[i][2] = 0;
            slotData[i][3] = 0;
        }
        for (int i = 0; i < tabScroll.length; i++) {
            tabScroll[i] = 0;
        }
        for (int i = 0; i < GameData.crops.length; i++) {
            for (int j = 0; j < GameData.crops[i].length; j++) {
                // Column 0 resets to -1, column 4 to 1, and every other column to 0.
                if (j == 0) {
                    GameData.crops[i][j] = -1;
                } else if (j == 4) {
                    GameData.crops[i][j] = 1;
                } else {
                    GameData.crops[i][j] = 0;
                }
            }
            GameData.plotWatered[i] = false;
            GameData.plotWeedy[i] = false;
        }
        GameCanvas.labelList.removeAllElements();
        GameCanvas.foundIndex = -1;
        if (mode == 0) {
            loadMainAssets();
            return;
        }
        bonusGold = 0;
        new ResourceArchive("/ma.pak");
        // Random falling particles: kind, x, start y, speed, moving flag
        cursorPositions = new int[15][5];
        for (int i = 0; i < cursorPositions.length; i++) {
            cursorPositions[i][0] = Math.abs(GameCanvas.random.nextInt()) % 6;
            cursorPositions[i][1] = Math.abs(GameCanvas.random.nextInt()) % 220 + 5;
            cursorPositions[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 150;
            // Ranges: kind 0..5, x 5..224, start y 0..-149, speed -4..4. The moving flag is set
            // only for a positive speed.
            cursorPositions[i][3] = GameCanvas.random.nextInt() % 5;
            if (cursorPositions[i][3] > 0) {
                cursorPositions[i][4] = 1;
            } else {
                cursorPositions[i][4] = 0;
            }
        }
        chapterImage = GameCanvas.loadImage("/e1.png");
        chapterTitles = GameCanvas.wrapText(Labels.endingTexts[0], 100);
        chapterTexts = GameCanvas.wrapText(Labels.creditText, 100);
        // Scroll length of the credits at 22 pixels per line. Example: 40 lines on a 208-pixel
        // screen gives 880 - 208 + 30 = 702, so listPages is 2. A short text can make both values
        // negative.
        bonusExp = chapterTexts.length * 22 - GameCanvas.screenHeight + 30;
        bonusItem = bonusExp / 250;
        super.counter = 1;
        score = 0;
        creditsScroll = 0;
        creditsSpeed = 0;
        gameState = 63;
    }

    private void clearFlag() {
        GameCanvas.inputLocked = false;
        selectedItem = -1;
    }

    private void saveState() {
        // The hero's position, size and direction are restored only if a state was saved. The flag
        // is cleared below, so this happens once per save.
        if (moving) {
            touchX = cameraX;
            touchY = cameraY;
            focusEntity.posX = targetX;
            focusEntity.posY = targetY;
            focusEntity.travelX = offsetX;
            focusEntity.travelY = offsetY;
            focusEntity.frame = direction;
        }
        viewDirty = true;
        saveSlot(4);
        selectedItem = -1;
        if (GameCanvas.title.compareTo("") != 0) {
            GameCanvas.showMessage(GameCanvas.title);
        }
        moving = false;
        tutorialArrow = null;
        tutorialHand = null;
        gameState = 11;
    }

    private void loadFrameAt(String path, int index) {
        tileImages[index] = getCachedImage2(path);
        System.gc();
    }

    /**
     * Images are cached by path until clearImageCache runs. Hashtable does not accept null values,
     * so if getImage returns null, the put throws.
     */
    private Image getCachedImage2(String path) {
        cacheImage = (Image) imageCache.get(path);
        if (cacheImage == null) {
            cacheImage = GameCanvas.loadImage(path);
            imageCache.put(path, cacheImage);
        }
        return cacheImage;
    }

    private void clearImageCache() {
        imageCache.clear();
    }

    /**
     * Drops the cached tilesets and map layers so the garbage collector can reclaim them before
     * the next load.
     */
    private void releaseResources() {
        int i;
        clearImageCache();
        if (tileImages != null) {
            for (i = 0; i < tileImages.length; i++) {
                tileImages[i] = null;
            }
        }
        if (mapLayers != null) {
            for (i = 0; i < mapLayers.length; i++) {
                mapLayers[i] = null;
            }
            mapLayers = (short[][]) null;
        }
        itemNames = null;
        System.gc();
    }

    private void clearSprites() {
        textIndex = 0;
        textCount = 0;
        texts = new String[textCapacity];
        textImages = new Image[textCapacity];
        if (actors != null) {
            actors.removeAllElements();
        }
        System.gc();
    }

    private void setGlobal(String key, int val) {
        GameCanvas.keywordValues[((GameCanvas) this).indexOfKeyword(key)] = val;
    }

    private void runScript() {
        if (GameCanvas.sceneIndex == 3) {
            // Runs one line per call. Lines reading "null" are skipped but still advance the
            // index. Once past the end, the script state goes back to 5, the lines are cleared and
            // busy is released.
            if (GameCanvas.foundIndex < GameCanvas.labelList.size()) {
                if (((String) GameCanvas.labelList.elementAt(GameCanvas.foundIndex)).compareTo("null") != 0) {
                    runCommand((String) GameCanvas.labelList.elementAt(GameCanvas.foundIndex));
                }
                GameCanvas.foundIndex++;
                return;
            }
            GameCanvas.sceneIndex = 5;
            GameCanvas.labelList.removeAllElements();
            super.flags = 0;
            GameCanvas.inputLocked = false;
        }
    }

    private void loadNpcData() {
        menuIcons = new Image[1];
        if (menuIcons[0] == null) {
            menuIcons[0] = GameCanvas.loadImage("/lxl0.png");
        }
        dialog = new ResourceArchive("/lg.pak");
        GameCanvas.byteBuffer = dialog.readEntry("/npc.spr");
        int npcCount;
        // The first two bytes are a big-endian count. 0x01, 0x2C gives 300 entries.
        GameCanvas.buttonLabels = new String[npcCount = GameCanvas.byteBuffer[0] << 8 | GameCanvas.byteBuffer[1] & 0xFF];
        GameCanvas.menuItems = new String[npcCount];
        GameCanvas.dialogLines = new String[npcCount];
        parseTripleList("/npc.sps", GameCanvas.buttonLabels, GameCanvas.menuItems, GameCanvas.dialogLines);
        GameCanvas.dataTable = dialog.readEntry("/drugs.arm");
        int drugCount;
        GameCanvas.tipTexts = new String[drugCount = GameCanvas.dataTable[0] << 8 | GameCanvas.dataTable[1] & 0xFF];
        GameCanvas.helpTexts = new String[drugCount];
        GameCanvas.levelNames = new String[drugCount];
        parseTripleList("/drugs.ars", GameCanvas.tipTexts, GameCanvas.helpTexts, GameCanvas.levelNames);
        menuScroll = 0;
        gameState = 0;
    }

    private void startGame() {
        GameCanvas.showMessage("/start.mid");
        loadingImage = GameCanvas.loadImage("/jiao.png");
        loadMainAssets();
    }

    private void loadMainAssets() {
        if (challengeImage != null) {
            challengeImage = null;
        }
        loading = false;
        popupDialog = new ResourceArchive("/co.pak");
        new ResourceArchive("/02.pak");
        GameCanvas.frameImages = GameCanvas.splitImage(GameCanvas.loadImage("/r.png"), 29, 29);
        frameImage = popupDialog.loadImage("/ad.png");
        enemyShadow = GameCanvas.loadImage("/fb1.png");
        enemyHpBar = GameCanvas.loadImage("/fb2.png");
        enemyImages = GameCanvas.splitImage(popupDialog.loadImage("/jiantou.png"), 6, 6);
        enemyEffects[0] = GameCanvas.loadImage("/jiantou.png");
        enemyAnim = new SpriteAnimator(getSprite("/jiantou.bin", 0));
        enemyDeathAnim = new SpriteAnimator(getSprite("/jiantou.bin", 0));
        ResourceArchive mainPak = new ResourceArchive("/ma.pak");
        menuBackground = GameCanvas.loadImage("/main.png");
        cursorAnim = new SpriteAnimator(getSprite("/zi.bin", 0));
        mainPak.loadImage("/zhoubian.png");
        mainPak.loadImage("/zhouzhong.png");
        mainPak.loadImage("/sjt.png");
        if (cursorImages != null) {
            cursorImages[0] = GameCanvas.loadImage("/zi.png");
        } else {
            cursorImages = new Image[1];
            cursorImages[0] = GameCanvas.loadImage("/zi.png");
        }
        effectImage = GameCanvas.loadImage("/say.png");
        mainPak.loadImage("/zi1.png");
        // Random falling particles: kind, x, start y, speed, moving flag
        cursorPositions = new int[15][5];
        for (int i = 0; i < cursorPositions.length; i++) {
            // Same particle layout as in resetScene: kind 0..5, x 5..224, start y 0..-149, speed
            // -4..4, flag set only for a positive speed.
            cursorPositions[i][0] = Math.abs(GameCanvas.random.nextInt()) % 6;
            cursorPositions[i][1] = Math.abs(GameCanvas.random.nextInt()) % 220 + 5;
            cursorPositions[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 150;
            cursorPositions[i][3] = GameCanvas.random.nextInt() % 5;
            if (cursorPositions[i][3] > 0) {
                cursorPositions[i][4] = 1;
            } else {
                cursorPositions[i][4] = 0;
            }
        }
        System.gc();
        GameCanvas.showMessage("/start.mid");
        gameState = 3;
        super.counter = 0;
    }

    /**
     * Finds the menu that fired by reference (==), not by label, so each Menu field must still
     * hold the instance that fired for its branch to run. Setting a field to null or replacing it
     * makes later callbacks from the old instance fall through every branch. index is the chosen
     * row of that menu.
     */
    public final void onMenuSelected(Object source, int index) {
        if ((ListMenu) source == skillMenu) {
            return;
        }
        if ((ListMenu) source == pauseMenu) {
            // attribute 3 is the item's price
            int price = GameCanvas.readTableEntry(Labels.seedItems[index], 3);
            // Buying needs money >= price, so an exact balance is allowed and leaves 0. For
            // example, money 50 and price 50 give a purchase and money 0.
            if (focusIndex < price) {
                // State 101 with a 2000 ms message, then back to the category menu.
                gameState = 101;
                showOptionMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                storyMenu.show();
                return;
            }
            gameState = 107;
            addItem(Labels.seedItems[index], 1, true);
            pauseMenu.show();
            // The price is subtracted after the item is added. The check above keeps money from
            // going negative here.
            focusIndex -= price;
        } else {
            if ((ListMenu) source == enemyMenu) {
                switch (index) {
                    case 0:
                        // The state before the confirmation is kept in prevState; the confirmation
                        // itself runs in state 100.
                        storyState = gameState;
                        gameState = 100;
                        // smsItem records which offer the confirmation belongs to. It is read when
                        // smsConfirm fires, where 5 selects the fishing purchase.
                        autoDelay = 0;
                        tutorialMenu = new ListMenu("\u83b7\u5f97 10000 \u91d1\u5e01\u7684\u63f4\u52a9\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8ba9\u6f58\u8fbe\u8fbe\u7684\u519c\u573a\u751f\u6d3b\u66f4\u52a0\u6ecb\u6da6\u5427\uff01                                            ",
                                Labels.yesNo, 0, 82, 2, 1, 150);
                        tutorialMenu.centerHorizontally();
                        tutorialMenu.show();
                        return;
                    case 1:
                        storyState = gameState;
                        gameState = 100;
                        tutorialMenu = new ListMenu("\u968f\u673a\u5f69\u793c\uff0c\u80fd\u591f\u968f\u673a\u83b7\u5f97\u4efb\u610f\u7269\u54c1 50 \u4e2a\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8fd9\u4e2a\u5b9d\u7bb1\u91cc\u5230\u5e95\u662f\u4ec0\u4e48\u5462\uff1f\u771f\u60f3\u77e5\u9053\u554a\u3002                          ",
                                Labels.yesNo, 0, 82, 2, 1, 150);
                        tutorialMenu.centerHorizontally();
                        tutorialMenu.show();
                        autoDelay = 1;
                        return;
                    case 2:
                        // One shared featureOwned flag gates offers 2 to 5. Once it is true, all
                        // four show the already-bought message instead of a confirmation.
                        if (!vibrationEnabled) {
                            storyState = gameState;
                            gameState = 100;
                            tutorialMenu = new ListMenu("\u548c\u6751\u6c11\u4ea4\u6d41\u4f1a\u83b7\u5f97 2 \u500d\u7684\u597d\u611f\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u4e0d\u8bba\u662f\u8c01\u90fd\u559c\u6b22\u6211\uff0c\u6211\u5c31\u662f\u4eb2\u5584\u5927\u4f7f\uff01                                ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            tutorialMenu.centerHorizontally();
                            tutorialMenu.show();
                            autoDelay = 2;
                            return;
                        }
                        gameState = 101;
                        showOptionMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        storyMenu.show();
                        return;
                    case 3:
                        if (!vibrationEnabled) {
                            storyState = gameState;
                            gameState = 100;
                            tutorialMenu = new ListMenu("\u53ea\u8981\u5356\u4e1c\u897f\u5c31\u80fd\u83b7\u5f97 2 \u500d\u7684\u91d1\u94b1\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8fd9\u5c31\u662f\u8d22\u8fd0\u4ea8\u901a\uff01                                                                                 ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            tutorialMenu.centerHorizontally();
                            tutorialMenu.show();
                            autoDelay = 3;
                            return;
                        }
                        gameState = 101;
                        showOptionMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        storyMenu.show();
                        return;
                    case 4:
                        if (!vibrationEnabled) {
                            storyState = gameState;
                            gameState = 100;
                            tutorialMenu = new ListMenu("\u6f58\u8fbe\u8fbe\u6536\u83b7\u65f6\u80fd\u591f\u6536\u83b7 2 \u500d\u7684\u7269\u54c1\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u5728\u6211\u7684\u519c\u573a\uff0c\u4e0d\u8bba\u662f\u4f5c\u7269\uff0c\u8fd8\u662f\u7272\u755c\u90fd\u80fd\u591f\u53cc\u500d\u6536\u83b7\uff0c\u8fd9\u91cc\u5c31\u662f\u4e30\u9976\u4e4b\u5730\uff01",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            tutorialMenu.centerHorizontally();
                            tutorialMenu.show();
                            autoDelay = 4;
                            return;
                        }
                        gameState = 101;
                        showOptionMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        storyMenu.show();
                        return;
                    case 5:
                        if (!vibrationEnabled) {
                            storyState = gameState;
                            gameState = 100;
                            tutorialMenu = new ListMenu("\u83b7\u5f97\u767e\u5206\u767e\u7684\u4e0a\u94a9\u51e0\u7387\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u53ea\u8981\u662f\u6cb3\u91cc\u7684\u4e1c\u897f\uff0c\u6211\u90fd\u80fd\u9493\u4e0a\u6765\uff0c\u6211\u5c31\u662f\u9493\u9c7c\u4e4b\u795e\uff01\uff01                       ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            tutorialMenu.centerHorizontally();
                            tutorialMenu.show();
                            autoDelay = 5;
                            return;
                        }
                        gameState = 101;
                        showOptionMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        storyMenu.show();
                        break;
                    default:
                        break;
                }
                return;
            }
            if ((ListMenu) source == victoryMenu) {
                int price = GameCanvas.readTableEntry(Labels.toolItems[index], 3);
                if (focusIndex < price) {
                    gameState = 101;
                    showOptionMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                    storyMenu.show();
                    return;
                }
                // Tool purchases use state 108 where seed purchases use 107; both re-show their
                // own shop menu.
                gameState = 108;
                addItem(Labels.toolItems[index], 1, true);
                victoryMenu.show();
                focusIndex -= price;
            } else if ((ListMenu) source == chapterMenu) {
                int price = GameCanvas.readTableEntry(Labels.seedItems[index], 3);
                // Quick buy without enough money does not show a message. It opens the SMS
                // confirmation for offer 3, with pendingIndex 1 and the confirmLabels rows.
                if (focusIndex < price) {
                    autoDelay = 3;
                    this.storyStep = 1;
                    storyState = gameState;
                    gameState = 100;
                    tutorialMenu = new ListMenu(null, Labels.confirmLabels, 0, 0, 1, 1, 100);
                    tutorialMenu.centerVertically();
                    tutorialMenu.centerHorizontally();
                    tutorialMenu.show();
                    return;
                }
                // Unlike the shop branches, this passes false to addItem and shows its own
                // one-second tip naming the item.
                addItem(Labels.seedItems[index], 1, false);
                skillMenu.show();
                showMessage(new StringBuffer().append("\u63d0\u793a:\n\u5f97\u52301\u4e2a").append(GameCanvas.tipTexts[Labels.seedItems[index]]).toString(), 1000);
                // The quick-buy menu is dropped after one purchase, so further selections from it
                // match no branch.
                chapterMenu = null;
                focusIndex -= price;
            } else {
                if ((ListMenu) source == storyMenu) {
                    // Any category row records smsItem 2 and the row in pendingIndex before the
                    // switch. Rows 0 to 6 do nothing more here, and row 7 leaves the shop.
                    autoDelay = 2;
                    this.storyStep = index;
                    switch (index) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            return;
                        case 7:
                            initHelpMenu();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((ListMenu) source == gameOverMenu) {
                    switch (index) {
                        case 0:
                            // Row 0 of the debug menu only prints to standard output.
                            System.out.println("\u53bb\u6b7b\u5427");
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((ListMenu) source == tutorialMenu) {
                    // Row 0 confirms the offer. The dialog is dropped before the purchase starts
                    // so a second selection from it matches no branch.
                    if (index == 0) {
                        tutorialMenu = null;
                        // Offer 5 goes through the fishing purchase call; every other smsItem uses
                        // startPurchase. Both results land in purchaseResult, and the state
                        // becomes 120.
                        if (autoDelay == 5) {
                            lastKey = worker.startFishingPurchase((byte) 11);
                        } else {
                            lastKey = worker.startPurchase((byte) 11);
                        }
                        gameState = 120;
                        return;
                    }
                    // Any other row cancels and returns to the SMS shop in state 70, not to
                    // prevState.
                    tutorialMenu = null;
                    gameState = 70;
                    enemyMenu.show();
                    return;
                }
                if ((ListMenu) source == confirmMenu) {
                    // -1 means nameKey has no option slot, and then no option value is written.
                    if (indexOfKeyword(promptText) != -1) {
                        GameCanvas.keywordValues[indexOfKeyword(promptText)] = index;
                    }
                    setState(3);
                    optionMenu = null;
                    confirmMenu = null;
                    // The state to return to depends on whether a panel is open: 11 without one,
                    // 57 with one.
                    if (script == null) {
                        gameState = 11;
                    } else {
                        gameState = 57;
                    }
                    // Only a request to the VM after both name menus are dropped; collection is
                    // not guaranteed.
                    System.gc();
                    return;
                }
                if ((ListMenu) source == magicMenu) {
                    // Only heroes 0 to 2 get an equipment list; any other selectedHero leaves this
                    // branch without showing a menu.
                    if (goldTimer <= 2) {
                        // Row 7 of the slot menu lists the same items as row 6. The equipped[...]
                        // lookups below still use the unmapped getSelected() row.
                        learnCursor = magicMenu.getCursor();
                        if (learnCursor == 7) {
                            learnCursor = 6;
                        }
                        // column 2 holds the heroes allowed to wear the item: 1, 2, 3 alone or combined as 12, 13, 23, 123
                        int count = 0;
                        for (int row = 0; row < itemTable.length; row++) {
                            if (itemTable[row][0] >= 0 && learnCursor == itemTable[row][1] && (goldTimer == 0
                                    ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                    : goldTimer == 1 ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                    : goldTimer != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                    || itemTable[row][2] == 123)) {
                                count++;
                            }
                        }
                        if (count == 0 && memberEquip[goldTimer][magicMenu.getCursor()][0] < 0) {
                            int pos = 1;
                            // Entry 0 is the unequip row and maps to -1, so matching rows start at
                            // position 1. For example, two matching items give labels of length 3
                            // and equipChoiceIndices {-1, rowA, rowB}.
                            String[] labels = new String[count + 1];
                            learnList = new int[count + 1];
                            labels[0] = "\u5378\u4e0b\u88c5\u5907";
                            learnList[0] = -1;
                            for (int row = 0; row < itemTable.length; row++) {
                                if (itemTable[row][0] >= 0 && learnCursor == itemTable[row][1] && (goldTimer == 0
                                        ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                        : goldTimer == 1
                                        ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                        : goldTimer != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                        || itemTable[row][2] == 123)) {
                                    labels[pos] = GameCanvas.hintTexts[itemTable[row][0]];
                                    learnList[pos] = row;
                                    pos++;
                                }
                            }
                            learnMenu = new ListMenu(null, labels, 112, 68, 6, 1, 80);
                            learnMenu.cellHeight = 25;
                            learnMenu.show();
                            return;
                        }
                        int pos = 1;
                        String[] labels = new String[count + 1];
                        learnList = new int[count + 1];
                        labels[0] = "\u5378\u4e0b\u88c5\u5907";
                        learnList[0] = -1;
                        for (int row = 0; row < itemTable.length; row++) {
                            if (itemTable[row][0] >= 0 && learnCursor == itemTable[row][1] && (goldTimer == 0
                                    ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                    : goldTimer == 1 ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                    : goldTimer != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                    || itemTable[row][2] == 123)) {
                                labels[pos] = GameCanvas.hintTexts[itemTable[row][0]];
                                learnList[pos] = row;
                                pos++;
                            }
                        }
                        learnMenu = new ListMenu(null, labels, 112, 68, 6, 1, 80);
                        learnMenu.cellHeight = 25;
                        learnMenu.show();
                        return;
                    }
                } else if ((ListMenu) source == tradeMenu) {
                    if (index == 0) {
                        // Acknowledging the craft notice resets craftCounter and returns to the
                        // recipe list in state 59.
                        loadingTimer = 0;
                        mailMenu.show();
                        gameState = 59;
                        tradeMenu = null;
                        return;
                    }
                } else if ((ListMenu) source == giftMenu) {
                    if (index == 0) {
                        mailMenu.show();
                        gameState = 59;
                        giftMenu = null;
                        return;
                    }
                } else {
                    if ((ListMenu) source == learnMenu) {
                        // Choosing unequip on an empty slot (negative id) shows a notice with no
                        // options instead of a yes/no question.
                        if (memberEquip[goldTimer][magicMenu.getCursor()][0] < 0 && learnMenu.getCursor() == 0) {
                            petMenu = new ListMenu("\u6ca1\u6709\u88c5\u5907\uff0c\u4e0d\u80fd\u5378\u4e0b", null, 0, 0, 0, 1, 80);
                            petMenu.centerVertically();
                            petMenu.centerHorizontally();
                            petMenu.show();
                            return;
                        }
                        if (learnMenu.getCursor() == 0) {
                            petMenu = new ListMenu("\u662f\u5426\u5378\u4e0b\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            petMenu.centerVertically();
                            petMenu.centerHorizontally();
                            petMenu.show();
                            return;
                        }
                        // A non-negative id in column 0 means the slot is occupied, so the
                        // question is about replacing; an empty slot gets the equip question.
                        if (memberEquip[goldTimer][magicMenu.getCursor()][0] >= 0) {
                            petMenu = new ListMenu("\u662f\u5426\u66ff\u6362\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            petMenu.centerVertically();
                            petMenu.centerHorizontally();
                            petMenu.show();
                            return;
                        }
                        petMenu = new ListMenu("\u662f\u5426\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                        petMenu.centerVertically();
                        petMenu.centerHorizontally();
                        petMenu.show();
                        return;
                    }
                    if ((ListMenu) source == petMenu) {
                        return;
                    }
                    if ((ListMenu) source == mailMenu) {
                        mailPage = index;
                        // count the materials held in the required amount
                        int satisfied = 0;
                        // satisfied counts materials, not units. A material held in a larger
                        // amount than needed still counts once.
                        for (int m = 0; m < GameData.recipeIngredients[mailIds[mailPage]].length; m++) {
                            if (itemValue(GameData.recipeIngredients[mailIds[mailPage]][m]) >= GameData.recipeAmounts[mailIds[mailPage]][m]) {
                                satisfied++;
                            }
                        }
                        // Craftable only when every material meets its amount. A recipe with no
                        // materials gives 0 == 0 and is always offered for crafting.
                        if (satisfied == GameData.recipeIngredients[mailIds[mailPage]].length) {
                            rankMenu = new ListMenu(new StringBuffer().append("\u662f\u5426\u8981\u5408\u6210\u51fa")
                                    .append(GameCanvas.tipTexts[GameData.recipeProducts[mailIds[mailMenu.getCursor()]]]).toString(), Labels.yesNo, 0, 0, 2, 1, 80);
                            rankMenu.centerVertically();
                            rankMenu.centerHorizontally();
                            rankMenu.show();
                            return;
                        }
                        giftMenu = new ListMenu(null, Labels.backLabels, 2, 40, 1, 1, 80);
                        giftMenu.centerVertically();
                        giftMenu.centerHorizontally();
                        giftMenu.show();
                        // State -2 while the missing-materials notice is open. Row 0 of that
                        // notice returns to state 59.
                        gameState = -2;
                    } else {
                        if ((ListMenu) source == rankMenu) {
                            switch (index) {
                                case 0:
                                    resetState();
                                    return;
                                case 1:
                                    rankMenu = null;
                                    mailMenu.show();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // The store branches only set a state (44 or 43) or return; the sell
                        // question also moves to state 44.
                        if ((ListMenu) source == bonusMenu) {
                            gameState = 44;
                            return;
                        }
                        if ((ListMenu) source == choiceMenu) {
                            gameState = 43;
                            return;
                        }
                        if ((ListMenu) source == eventMenu) {
                            return;
                        }
                        if ((ListMenu) source == eventListMenu) {
                            return;
                        }
                        if ((ListMenu) source == rewardMenu) {
                            achievementMenu = new ListMenu("\u5356\u51fa\u8be5\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 100);
                            achievementMenu.centerVertically();
                            achievementMenu.centerHorizontally();
                            achievementMenu.show();
                            gameState = 44;
                            return;
                        }
                        if ((ListMenu) source == achievementMenu) {
                            return;
                        }
                        if ((ListMenu) source == smithMenu) {
                            smithCursor = index;
                            // A non-negative entry for this row and slot stops here; a negative
                            // entry continues past this branch with nothing further done.
                            if (enemySkills[forgeLevel][smithCursor] >= 0) {
                                return;
                            }
                        } else {
                            if ((ListMenu) source == travelMenu) {
                                return;
                            }
                            if ((ListMenu) source == aboutMenu) {
                                // gemList rows are {item id, count}. The id is kept for the inlay,
                                // and the count only appears in the labels.
                                travelCursor = mapLinks[index][0];
                                String prompt;
                                // -1 marks an empty socket, which gets the inlay prompt; otherwise
                                // the prompt names both the current gem and the chosen one.
                                if (itemExtra[systemCursor][helpPage] == -1) {
                                    prompt = new StringBuffer().append("\u662f\u5426\u9576\u5d4c").append(buildEffectText(travelCursor))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                } else {
                                    prompt = new StringBuffer().append("\u662f\u5426\u628a").append(buildEffectText(itemExtra[systemCursor][helpPage]))
                                            .append("\u7684\u5b9d\u77f3\u66f4\u6362\u4e3a").append(buildEffectText(travelCursor))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                }
                                travelMenu = new ListMenu(prompt, Labels.yesNo, 0, 100, 2, 1, 120);
                                travelMenu.centerVertically();
                                travelMenu.centerHorizontally();
                                travelMenu.show();
                                return;
                            }
                            if ((ListMenu) source == soundMenu) {
                                gameState = 27;
                                soundMenu = null;
                                return;
                            }
                            if ((ListMenu) source == helpMenu) {
                                gameState = 27;
                                helpMenu = null;
                                sellMenu.show();
                                return;
                            }
                            if ((ListMenu) source == loadMenu) {
                                helpPage = index;
                                mapLinks = copyActiveSlots();
                                // A null result is treated as having no gems. Both socket menus
                                // are dropped and the state is -3 while the notice shows; the
                                // notice returns to the item list in state 27.
                                if (mapLinks == null) {
                                    partyMenu = null;
                                    loadMenu = null;
                                    gameState = -3;
                                    helpMenu = new ListMenu("\u63d0\u793a:\n\u6ca1\u6709\u9576\u5d4c\u7528\u7684\u5b9d\u77f3", null,
                                            0, 0, 0, 1, 150);
                                    helpMenu.centerVertically();
                                    helpMenu.centerHorizontally();
                                    helpMenu.show();
                                    return;
                                }
                                String[] labels = new String[mapLinks.length];
                                for (int n = 0; n < labels.length; n++) {
                                    labels[n] = new StringBuffer().append(GameCanvas.tipTexts[mapLinks[n][0]]).append("      X")
                                            .append(mapLinks[n][1]).toString();
                                }
                                // (screenHeight - 208) / 2 centres a 208-pixel-high area. For
                                // example, a height of 320 gives y = 56.
                                aboutMenu = new ListMenu(null, labels, 5, (GameCanvas.screenHeight - 208) / 2, 7, 1, 164);
                                aboutMenu.centerHorizontally();
                                aboutMenu.show();
                                gameState = 37;
                            } else {
                                if ((ListMenu) source == saveMenu) {
                                    return;
                                }
                                if ((ListMenu) source == questMenu) {
                                    switch (index) {
                                        case 0:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.hintTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 1:
                                            questMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == partyMenu) {
                                    return;
                                }
                                if ((ListMenu) source == dropMenu) {
                                    switch (index) {
                                        case 0:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.tipTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 1:
                                            dropMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == statusMenu) {
                                    switch (index) {
                                        case 0:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.tipTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 1:
                                            statusMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == innMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                innMenu = null;
                                                // One row per party member, in Vector order, named
                                                // through each member's nameIndex.
                                                String[] labels = new String[projectiles.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) projectiles.elementAt(n)).typeIndex];
                                                }
                                                equipMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                equipMenu.centerVertically();
                                                equipMenu.centerHorizontally();
                                                equipMenu.show();
                                                return;
                                            }
                                        case 1:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.tipTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 2:
                                            innMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == systemMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                recordMenu = null;
                                                if (rankingMenu != null) {
                                                    rankingMenu = null;
                                                }
                                                useMenu = null;
                                                systemMenu = null;
                                                String[] labels = new String[projectiles.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) projectiles.elementAt(n)).typeIndex];
                                                }
                                                equipMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                equipMenu.centerVertically();
                                                equipMenu.centerHorizontally();
                                                equipMenu.show();
                                                return;
                                            }
                                        case 1:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.tipTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 2:
                                            useMenu = null;
                                            systemMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == useMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                useMenu = null;
                                                systemMenu = null;
                                                String[] labels = new String[projectiles.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) projectiles.elementAt(n)).typeIndex];
                                                }
                                                equipMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                equipMenu.centerVertically();
                                                equipMenu.centerHorizontally();
                                                equipMenu.show();
                                                return;
                                            }
                                        case 1:
                                            saveMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.tipTexts[shopPrices[systemCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            saveMenu.centerVertically();
                                            saveMenu.centerHorizontally();
                                            saveMenu.show();
                                            return;
                                        case 2:
                                            useMenu = null;
                                            systemMenu = null;
                                            gameState = 27;
                                            sellMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == equipMenu) {
                                    return;
                                }
                                if ((ListMenu) source == sellMenu) {
                                    systemCursor = sellMenu.getCursor();
                                    // A null list means the placeholder row was chosen, so there
                                    // is no item to act on.
                                    if (shopPrices == null) {
                                        return;
                                    }
                                    // attribute 1 is the item type, attribute 0 its subtype
                                    switch (buyAmount) {
                                        case 0:
                                            switch (GameCanvas.readTableEntry(shopPrices[systemCursor][0], 1)) {
                                                case 0:
                                                case 1:
                                                case 5:
                                                case 7:
                                                    // For item types 0, 1, 5 and 7, subtypes 0, 3, 6, 9,
                                                    // 12 and 15 open restoreItemMenu; any other subtype
                                                    // opens consumableMenu. Both use the same options
                                                    // and state 35.
                                                    if (GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 0 && GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 3
                                                            && GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 6 && GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 9
                                                            && GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 12 && GameCanvas.readTableEntry(shopPrices[systemCursor][0], 0) != 15) {
                                                        useMenu = new ListMenu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                        useMenu.centerVertically();
                                                        useMenu.centerHorizontally();
                                                        useMenu.show();
                                                        gameState = 35;
                                                        return;
                                                    }
                                                    systemMenu = new ListMenu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                    systemMenu.centerVertically();
                                                    systemMenu.centerHorizontally();
                                                    systemMenu.show();
                                                    gameState = 35;
                                                    return;
                                                case 6:
                                                    innMenu = new ListMenu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                    innMenu.centerVertically();
                                                    innMenu.centerHorizontally();
                                                    innMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case 1:
                                            return;
                                        case 2:
                                            switch (GameCanvas.readTableEntry(shopPrices[systemCursor][0], 1)) {
                                                case 2:
                                                case 4:
                                                    dropMenu = new ListMenu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    dropMenu.centerVertically();
                                                    dropMenu.centerHorizontally();
                                                    dropMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case 3:
                                            switch (GameCanvas.readTableEntry(shopPrices[systemCursor][0], 1)) {
                                                case 3:
                                                    statusMenu = new ListMenu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    statusMenu.centerVertically();
                                                    statusMenu.centerHorizontally();
                                                    statusMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == shopMenu) {
                                    switch (index) {
                                        case 0:
                                            initMode(0);
                                            return;
                                        case 1:
                                            {
                                                buyAmount = 0;
                                                shopPrices = filterByLayout(bagSlots);
                                                if (shopPrices != null) {
                                                    String[] labels = new String[shopPrices.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameCanvas.tipTexts[shopPrices[n][0]])
                                                                .append("      X").append(shopPrices[n][1]).toString();
                                                    }
                                                    loadIcons(shopPrices);
                                                    // (screenWidth - 176) / 2 + 10 and (screenHeight -
                                                    // 208) / 2 + 28 place the list inside a centred
                                                    // 176x208 area. For example, a 240x320 screen gives
                                                    // x = 42 and y = 84.
                                                    sellMenu = new ListMenu(null, labels, (GameCanvas.screenWidth - 176) / 2 + 10,
                                                            (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    sellMenu.wideText = true;
                                                    sellMenu.drawFrame = false;
                                                    sellMenu.show();
                                                } else {
                                                    // With nothing in the inventory, a single
                                                    // placeholder row is shown and itemList stays null.
                                                    // The itemMenu branch checks for that null and
                                                    // ignores the selection.
                                                    String[] labels = new String[1];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = "\u6ca1\u6709\u7269\u54c1";
                                                    }
                                                    sellMenu = new ListMenu(null, labels, (GameCanvas.screenWidth - 176) / 2 + 10,
                                                            (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    sellMenu.wideText = true;
                                                    sellMenu.drawFrame = false;
                                                    sellMenu.show();
                                                }
                                                gameState = 27;
                                                return;
                                            }
                                        case 2:
                                            return;
                                        case 3:
                                            loadIcons(shopPrices);
                                            initMode(1);
                                            buildEquipMenu();
                                            gameState = 28;
                                            return;
                                        case 4:
                                            buildCraftMenu();
                                            return;
                                        case 5:
                                            {
                                                shopPrices = filterActiveEntries(storageSlots);
                                                if (shopPrices != null) {
                                                    String[] labels = new String[shopPrices.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameCanvas.tipTexts[shopPrices[n][0]]).append("")
                                                                .append(shopPrices[n][1]).append("\u4e2a").toString();
                                                    }
                                                    buyMenu = new ListMenu(null, labels, 110, 3, 12, 1, 120);
                                                    buyMenu.show();
                                                    shopItems = GameCanvas.wrapText(GameCanvas.levelNames[shopPrices[0][0]], 85);
                                                    // Descriptions longer than 10 wrapped lines become
                                                    // scrollable. The first quest item's description is
                                                    // shown as soon as the list opens.
                                                    if (shopItems.length > 10) {
                                                        shopOpen = true;
                                                    } else {
                                                        shopOpen = false;
                                                    }
                                                    gameState = 33;
                                                    return;
                                                }
                                                // Without quest items, the main menu comes back
                                                // instead of a list and the flag is cleared.
                                                showOptionMessage("\u63d0\u793a:\n\u6ca1\u6709\u4efb\u52a1\u9053\u5177", 12340, "", "",
                                                        "", "");
                                                mainMenuOpen = false;
                                                shopMenu.show();
                                                return;
                                            }
                                        case 6:
                                            initItemMenu();
                                            return;
                                        case 7:
                                            // The row count always equals the chosen label array's
                                            // length, so the menu shows every option at once.
                                            if (firstRun) {
                                                rankingMenu = new ListMenu(null, Labels.systemOptionsFull, 0, 0, Labels.systemOptionsFull.length, 1, 160);
                                            } else {
                                                rankingMenu = new ListMenu(null, Labels.systemOptions, 0, 0, Labels.systemOptions.length, 1, 100);
                                            }
                                            rankingMenu.centerVertically();
                                            rankingMenu.centerHorizontally();
                                            rankingMenu.show();
                                            gameState = 26;
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == rankingMenu) {
                                    switch (index) {
                                        case 0:
                                            gameState = 67;
                                            return;
                                        case 1:
                                            {
                                                // the last slot is left out when saving
                                                String[] slots;
                                                // Needs saveSlotNames() to return at least one
                                                // entry, or the array size is negative and creation
                                                // throws. With 4 names, only slots 0 to 2 are
                                                // offered, and the saveMenu row equals the slot
                                                // passed to saveGame.
                                                String[] names = new String[(slots = loadStrings()).length - 1];
                                                for (int n = 0; n < names.length; n++) {
                                                    names[n] = slots[n];
                                                }
                                                tabNames = names;
                                                recordMenu = new ListMenu(null, names, 12, 12, names.length, 1, 150);
                                                recordMenu.slotMode = true;
                                                recordMenu.centerVertically();
                                                recordMenu.centerHorizontally();
                                                recordMenu.show();
                                                gameState = 55;
                                                return;
                                            }
                                        case 2:
                                            {
                                                String[] slots = loadStrings();
                                                tabHints = slots;
                                                replayMenu = new ListMenu(null, slots, 12, 12, slots.length, 1, 150);
                                                replayMenu.slotMode = true;
                                                replayMenu.centerVertically();
                                                replayMenu.centerHorizontally();
                                                replayMenu.show();
                                                gameState = 56;
                                                return;
                                            }
                                        case 3:
                                            // Help starts at the top, with the text wrapped to
                                            // width 130, in state 6 and help mode 2.
                                            tutorialX = 0;
                                            tutorialTexts = GameCanvas.wrapText(Labels.helpText, 130);
                                            gameState = 6;
                                            tutorialState = 2;
                                            return;
                                        case 4:
                                            rankingMenu = null;
                                            resetScene(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == recordMenu) {
                                    // Saving to the chosen slot closes the shop category and
                                    // system menus, if open, and returns to state 11 with a
                                    // confirmation message.
                                    saveSlot(index);
                                    playerY = 1;
                                    recordMenu = null;
                                    if (storyMenu != null) {
                                        storyMenu = null;
                                    }
                                    if (rankingMenu != null) {
                                        rankingMenu = null;
                                    }
                                    gameState = 11;
                                    showOptionMessage("\u4fdd\u5b58\u6210\u529f", 2000, "", "", "", "");
                                    return;
                                }
                                if ((ListMenu) source == replayMenu) {
                                    playerY = 1;
                                    // The loadMenu row is the slot number, since that list is not
                                    // shortened.
                                    int slot = index;
                                    replayMenu = null;
                                    loadGame(slot);
                                    return;
                                }
                                if ((ListMenu) source == challengeMenu) {
                                    int slot = index;
                                    // State 3 is set before loading, so any state that loadGame
                                    // sets comes later and wins.
                                    gameState = 3;
                                    loadGame(slot);
                                    return;
                                }
                                if ((ListMenu) source == settingsMenu) {
                                    switch (index) {
                                        // Row 5 sets the tint to fixed values and the volume to
                                        // 60, and applies the volume to the player at once. Other
                                        // rows change nothing here.
                                        case 5:
                                            GameCanvas.panelRed = 178;
                                            GameCanvas.panelGreen = 134;
                                            GameCanvas.panelBlue = 134;
                                            GameCanvas.panelAlpha = 134;
                                            playTime = 60;
                                            GameCanvas.dialog.setVolume(playTime);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

   // Loads the icon image of every occupied slot (slot[0] != -1).
   private void loadIcons(int[][] slots) {
      // Clearing first makes every call reload the icons; free slots stay null.
      npcImages = null;
      if (slots != null && npcImages == null) {
         npcImages = new Image[slots.length];

         for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] != -1) {
               npcImages[i] = loadImage("/ddicon" + GameCanvas.helpTexts[slots[i][0]]);
            }
         }
      }
   }

   /**
    * Two passes size the result exactly; with no entry whose column 0 is at least 0, null is
    * returned, not an empty array.
    */
   private int[][] copyActiveSlots() {
      int activeCount = 0;

      for (int i = 0; i < this.keyItemSlots.length; ++i) {
         if (this.keyItemSlots[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result = new int[activeCount][2];
         int target = 0;

         for (int i = 0; i < this.keyItemSlots.length; ++i) {
            if (this.keyItemSlots[i][0] >= 0) {
               result[target][0] = this.keyItemSlots[i][0];
               result[target][1] = this.keyItemSlots[i][1];
               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   // Copies the active entries; layout mode 1 keeps all 15 columns, other modes the first two.
   private int[][] filterByLayout(int[][] entries) {
      int activeCount = 0;

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result;
         if (this.buyAmount != 1) {
            result = new int[activeCount][2];
         } else {
            result = new int[activeCount][15];
         }

         int target = 0;

         for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] >= 0) {
               if (this.buyAmount != 1) {
                  result[target][0] = entries[i][0];
                  result[target][1] = entries[i][1];
               } else {
                  for (int column = 0; column < 15; ++column) {
                     result[target][column] = entries[i][column];
                  }
               }

               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   private static int[][] filterActiveEntries(int[][] entries) {
      int activeCount = 0;

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result = new int[activeCount][2];
         int target = 0;

         for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] >= 0) {
               result[target][0] = entries[i][0];
               result[target][1] = entries[i][1];
               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   // Returns {columns, rows} of the icon grid and copies the occupied icons into activeIcons.
   private int[] countActiveByLayout(int[][] entries) {
      int[] _counts = new int[2];

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] != -1) {
            if (i < 4) {
               _counts[1] = 1;
               _counts[0] = i + 1;
            } else {
               _counts[0] = 4;
               _counts[1] = 2;
            }

            partyImages[i] = npcImages[i];
         }
      }

      return _counts;
   }

   private void initMode(int mode) {
      loadIcons(partySlots);

      switch (mode) {
         case 0:
            partyFrame = loadImage("/ddicon/iconkuang.png");
            gold = 0;
            goldDelta = 0;
            projectiles.size();
            timeRecords = new int[projectiles.size()];
            countActiveByLayout(partySlots);
            countActiveByLayout(partySlots);
            gameState = 34;
            break;
         case 1:
            gold = 0;
            goldDelta = 0;
            projectiles.size();
            timeRecords = new int[projectiles.size()];
            countActiveByLayout(partySlots);
            countActiveByLayout(partySlots);
            break;
         default:
            // Only actors of kind 2 or lower are counted.
            int _status = 0;

            for (int i = 0; i < projectiles.size(); ++i) {
               if (((Actor)projectiles.elementAt(i)).kind <= 2) {
                  ++_status;
               }
            }

            timeRecords = new int[_status];
      }

   }

   // Looks the image up in the cache first, then in the two packs, then as a plain resource.
   public static Image getCachedImage(String name) {
      int i = -1;

      for (int j = 0; j < textCount; ++j) {
         if (name.compareTo(texts[j]) == 0) {
            i = j;
            break;
         }
      }

      // The cache only grows, up to the array size; a name is stored before its image, and
      // whatever the load returns is cached.
      if (i == -1) {
         texts[textCount] = name;
         if (dialog.findEntry(name) < 0) {
            if (popupDialog.findEntry(name) < 0) {
               textImages[textCount] = loadImage(name);
            } else {
               textImages[textCount] = popupDialog.loadImage(name);
            }
         } else {
            textImages[textCount] = dialog.loadImage(name);
         }

         ++textCount;
         return textImages[textCount - 1];
      } else {
         return textImages[i];
      }
   }

   public static SpriteFrames getSprite(String name, int flags) {
      int index = -1;

      for (int i = 0; i < nameCount; ++i) {
         if (name.compareTo(names[i]) == 0) {
            index = i;
            break;
         }
      }

      // Same scheme as the image cache: one Animation per name, loaded with the flags of the first
      // request.
      if (index == -1) {
         animations[nameCount] = loadAnimation(name, flags);
         names[nameCount] = name;
         ++nameCount;
         return animations[nameCount - 1];
      } else {
         return animations[index];
      }
   }

   private static void updateEntity(Actor entity, byte index) {
      // Hidden or disabled actors are not updated.
      if (entity.visible && entity.active) {
         entity.update(index);
      }

   }

   // Scrolls the view by offset in the given direction (1 down, 2 up, 3 left, 4 right) if it stays inside the map.
   private static boolean tryMoveView(int direction, int offset) {
      switch (direction) {
         case 1:
            if (touchY + offset < 0) {
               touchY += offset;
               return true;
            }

            return false;
         case 2:
            // With screenHeight 320 and 20 rows of 32, the bound is -320: -310 with offset 16
            // passes and moves to -326.
            if (touchY - offset > screenHeight - scrollY * firstRow - offset) {
               touchY -= offset;
               return true;
            }

            return false;
         case 3:
            if (touchX - offset > screenWidth - scrollX * firstColumn - offset) {
               touchX -= offset;
               return true;
            }

            return false;
         case 4:
            if (touchX + offset < 0) {
               touchX += offset;
               return true;
            }

            return false;
         default:
            return true;
      }
   }

   private byte readByte(byte[] buffer) {
      byte value = buffer[playerX];
      ++playerX;
      return value;
   }

   // Reads a big-endian 16-bit value.
   private int readShort2(byte[] buffer) {
      // Reads big-endian; the high byte keeps its sign and the low byte is masked, so 0xFF 0x10
      // gives -240, not 65296.
      int value = buffer[playerX] << 8 | buffer[playerX + 1] & 255;
      playerX += 2;
      return value;
   }

   private void readBytes(byte[] source, byte[] target) {
      // The cursor advances by the full target length.
      System.arraycopy(source, playerX, target, 0, target.length);
      playerX += target.length;
   }

   private static void setState(int value) {
      sceneIndex = value;
   }

   // Splits the text at path into non-empty lines; startLine marks the first line beginning with '5' or '1'.
   public final boolean loadTextLines(ResourceArchive archive, String path) {
      this.flags = 0;
      if (archive.findEntry(path) < 0) {
         System.out.println("这里面也走了");
         archive = popupDialog;
      }

      System.out.println("这里面也走了111111111111");
      sceneIndex = 4;
      if (path == null) {
         System.out.println("这里面也走了2222222222222");
         return false;
      } else if (path.trim().length() <= 0) {
         System.out.println("这里面也走了3333333333333333333");
         return false;
      } else {
         this.playerName = path;
         String text = archive.getString(path);
         // String.valueOf turns a null text into "null". The trailing '\r' flushes the last line.
         text = String.valueOf(String.valueOf(text)) + '\r';
         int start = 0;
         foundIndex = 0;
         labelList.removeAllElements();

         for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\r') {
               String line = new String(text.substring(start, i).trim());
               // The next line starts at the '\r' itself; trim removes it.
               start = i;
               if (line.trim().length() > 0) {
                  if ((line.charAt(0) == '5' || line.charAt(0) == '1') && this.flags == 0) {
                     this.flags = labelList.size();
                  }

                  labelList.addElement(line);
               }
            }
         }

         // When no line begins with '5' or '1', startLine points one past the last line.
         if (this.flags == 0) {
            this.flags = labelList.size();
         }

         sceneIndex = 3;
         return true;
      }
   }

   // Splits a '|'-separated text into three arrays, taking the fields in turn.
   private static void parseTripleList(String key, String[] outFirst, String[] outSecond, String[] outThird) {
      String text = null;
      if (dialog != null) {
         text = dialog.getString(key);
      }
      // Falls back to coPak when scriptLoader is absent or gives no text for the key.
      if (text == null) {
         text = popupDialog.getString(key);
      }

      int part = 0;
      int start = 0;

      for (int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '|') {
            // Field n goes to array n % 3 at index n / 3: "a|b|c|d|" gives first {a, d}, second
            // {b}, third {c}. Text after the last '|' is dropped.
            if (part % 3 == 0) {
               outFirst[part / 3] = new String(text.substring(start, i));
            } else if (part % 3 == 1) {
               outSecond[part / 3] = new String(text.substring(start, i));
            } else if (part % 3 == 2) {
               outThird[part / 3] = new String(text.substring(start, i));
            }

            ++part;
            start = i + 1;
         }
      }

   }

   private static boolean isOnScreen(Actor entity) {
      // Scroll is non-positive, so its absolute value is the view's top-left corner in map pixels.
      return entity.posX + entity.dataA > Math.abs(touchX)
         && entity.posY + entity.dataB > Math.abs(touchY)
         && entity.posX - entity.dataA < Math.abs(touchX) + screenWidth
         && entity.posY - entity.dataB < Math.abs(touchY) + screenHeight;
   }

   private static int tileIndex(int x, int y) {
      // Row-major index: with 32x16 tiles and 10 columns, (70, 40) gives 2 * 10 + 2 = 22.
      return y / firstRow * scrollX + x / firstColumn;
   }

   private int findHitBox(int x, int y) {
      for (int i = 0; i < itemStats.length; ++i) {
         // A box is {x, y, width, height} from its top-left corner; a point left of or above the
         // corner matches only on that exact coordinate, and the right and bottom edges count as
         // inside.
         keyUpCode = x < itemStats[i][0] ? 0 : itemStats[i][2];
         keyDownCode = y < itemStats[i][1] ? 0 : itemStats[i][3];
         // hitRangeX and hitRangeY keep the values of the last box tested, also when nothing is
         // found.
         if (Math.abs(itemStats[i][0] - x) <= keyUpCode && Math.abs(itemStats[i][1] - y) <= keyDownCode) {
            return i;
         }
      }

      return -1;
   }

    private void processInput() {
        if (keyLeft) {
            questState = 1;
            performAction(4);
            return;
        }
        if (keyDown) {
            questState = 2;
            performAction(2);
            return;
        }
        if (keyRight) {
            questState = 3;
            performAction(3);
            return;
        }
        if (keyUp) {
            questState = 4;
            performAction(1);
            return;
        }
        if (keyFire) {
            keyFire = false;
            // Clearing every key here makes one press of the action key act once, and stops a held
            // direction from moving the hero in the same frame.
            keyUp = (keyRight = (keyDown = (keyLeft = false)));
            if (GameScreen.nightMode) {
                // Fishing counts as done only while holding item 67, standing in one of two zones
                // and facing the matching way (4 or 2).
                if (((shakeX >= 15 && questState == 4 && shakeY > 21) || (shakeX > 17 && questState == 2 && shakeY >= 19)) && partyLeader == 67) {
                    GameCanvas.questDone = true;
                    fadeActive = true;
                }
                if (shakeX >= 19 && shakeX <= 21 && shakeY == 11 && questState == 1) {
                    initMode(1);
                    for (int i = 0; i < partySlots.length; i++) {
                        if (partySlots[i][0] == 4) {
                            miniMapMarker = i;
                            break;
                        }
                    }
                    // Panel state 69 is entered only when equipSlotNum is not -1. Otherwise the
                    // message shows the remaining count.
                    if(miniMapMarker==-1){
                        showOptionMessage("牧草剩余："+fadeStep+"。  背包中无牧草。。。",4000, "", "", "", "");
                    }else{
                        compassImage = loadImage("/ddicon/xiaojidan.png");
                        markerImage = loadImage("/ddicon/xiaoniunai.png");
                        miniMap = loadImage("/ddicon/mucao2.png");
                        gameState = 69;
                    }
                }
                if ((shakeX <= 3 && shakeY == 21 && questState == 1) || (shakeX <= 5 && shakeY == 20 && questState == 3)) {
                    if (miniMapY != 0) {
                        if (partyLeader == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            // There is no break, so with several stacks of item 28 the last one
                            // found is the one topped up.
                            for (int i = 0; i < partySlots.length; i++) {
                                if (partySlots[i][0] == 28) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                // The slot is reset to -1 on every filled entry and kept only by
                                // the break. It ends as the first empty slot, or -1 when the bag
                                // is full.
                                for (int i = 0; i < partySlots.length; i++) {
                                    if (partySlots[i][0] == -1) {
                                        slot = i;
                                        break;
                                    }
                                    slot = -1;
                                }
                            }
                            if (hasStack) {
                                // A slot holds at most 9. For example, a stack of 6 plus 5 milk is
                                // 11, which is over 9, so 3 are added and milkCount drops to 2.
                                if (partySlots[slot][1] + miniMapY <= 9) {
                                    addItem(28, miniMapY, true);
                                    miniMapY = 0;
                                } else {
                                    // The remainder is taken before addItem runs, while the slot
                                    // still shows its count from before the add.
                                    miniMapY -= 9 - partySlots[slot][1];
                                    addItem(28, 9 - partySlots[slot][1], true);
                                }
                            } else if (slot != -1) {
                                // A fresh slot takes at most 9. Anything over that stays in
                                // milkCount for the next press.
                                if (miniMapY > 9) {
                                    addItem(28, 9, true);
                                    miniMapY -= 9;
                                } else {
                                    addItem(28, miniMapY, true);
                                    miniMapY = 0;
                                }
                            } else {
                                showOptionMessage("破背包又满了，我还得去趟仓库把这些东西放下，真麻烦。。。", 4000, "", "", "", "");
                            }
                        } else {
                            showOptionMessage("手上还拿着东西呢，手都不够用，哎，如果有第三只手多好啊。。。", 4000, "", "", "", "");
                        }
                    } else {
                        showOptionMessage("没有牛奶可以收获。。。", 4000, "", "", "", "");
                    }
                }
                if ((shakeX == 29 && shakeY == 20 && questState == 4) || (shakeX >= 30 && shakeY == 21 && questState == 1)) {
                    if (miniMapX != 0) {
                        if (partyLeader == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            for (int i = 0; i < partySlots.length; i++) {
                                if (partySlots[i][0] == 27) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                for (int i = 0; i < partySlots.length; i++) {
                                    if (partySlots[i][0] == -1) {
                                        slot = i;
                                        // Setting i to the length ends the loop, the same as a
                                        // break. The empty slot found stays in slot.
                                        i = partySlots.length;
                                    } else {
                                        slot = -1;
                                    }
                                }
                            }
                            if (hasStack) {
                                if (partySlots[slot][1] + miniMapX <= 9) {
                                    addItem(27, miniMapX, true);
                                    miniMapX = 0;
                                    keyUpCode = partySlots.length;
                                } else {
                                    // As with milk, eggCount is reduced before addItem, so 9 minus
                                    // the stack still reads the count from before the add.
                                    miniMapX -= 9 - partySlots[slot][1];
                                    addItem(27, 9 - partySlots[slot][1], true);
                                    keyUpCode = partySlots.length;
                                }
                            } else if (slot != -1) {
                                if (miniMapX > 9) {
                                    addItem(27, 9, true);
                                    miniMapX -= 9;
                                    keyUpCode = partySlots.length;
                                } else {
                                    addItem(27, miniMapX, true);
                                    miniMapX = 0;
                                    keyUpCode = partySlots.length;
                                }
                            } else {
                                showOptionMessage("破背包又满了，我还得去趟仓库把这些东西放下，真麻烦。。。。", 4000, "", "", "", "");
                            }
                        } else {
                            showOptionMessage("手上还拿着东西呢，手都不够用，哎，如果有第三只手多好啊。。。", 4000, "", "", "", "");
                        }
                    } else {
                        showOptionMessage("没有鸡蛋可以收获。。。", 4000, "", "", "", "");
                    }
                }
            }
            if (weatherOn) {
                for (int i = 0; i < GameData.plotWatered.length; i++) {
                    // A plot covers 2x2 tiles from its stored corner. The hero is offset by (+1,
                    // +2), so a plot at (10,5) matches scrollX 9 or 10 and scrollY 3 or 4.
                    if (shakeX + 1 == GameData.plotPositions[i][0] || shakeX + 1 == GameData.plotPositions[i][0] + 1) {
                        if (shakeY + 2 == GameData.plotPositions[i][1] || shakeY + 2 == GameData.plotPositions[i][1] + 1) {
                            if (partyLeader < 0) {
                                // A plot is ripe once field 4 reaches growthTime for its seed id.
                                if (GameData.crops[i][4] >= readTableEntry(GameData.crops[i][0], 9)) {
                                    weatherType = -1;
                                    for (int j = 0; j < partySlots.length; j++) {
                                        // The harvested item id is the seed id minus 8, so seeds 8
                                        // to 15 give items 0 to 7. With no break, the last
                                        // matching slot wins.
                                        if (GameData.crops[i][0] - 8 == partySlots[j][0]) {
                                            weatherType = j;
                                        }
                                    }
                                    if (weatherType == -1) {
                                        // The bonus doubles the yield from 3 to 6.
                                        if (enemyBoss) {
                                            addItem(GameData.crops[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.crops[i][0] - 8, 3, false);
                                        }
                                        // Id -1 marks the plot empty. plot and plotAlias point at
                                        // the same row, so fields 1 to 3 end at 0, field 4 is
                                        // reset to 1, and the plot needs weeding again.
                                        GameData.crops[i][0] = -1;
                                        int[] plot = GameData.crops[i];
                                        int[] plotAlias = GameData.crops[i];
                                        GameData.crops[i][3] = 0;
                                        plotAlias[2] = 0;
                                        plot[1] = 0;
                                        GameData.crops[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else if (partySlots[weatherType][1] < 9) {
                                        if (enemyBoss) {
                                            addItem(GameData.crops[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.crops[i][0] - 8, 3, false);
                                        }
                                        GameData.crops[i][0] = -1;
                                        int[] plot = GameData.crops[i];
                                        int[] plotAlias = GameData.crops[i];
                                        GameData.crops[i][3] = 0;
                                        plotAlias[2] = 0;
                                        plot[1] = 0;
                                        GameData.crops[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else {
                                        showOptionMessage("破背包又满了，我还得去趟仓库把这些东西放下，真麻烦。。。", 3000, "", "", "", "");
                                    }
                                } else if (GameData.crops[i][0] > -1) {
                                    // hours passed since planting (30-day months)
                                    int elapsedHours = petRows - GameData.crops[i][1] + (petRowStep - GameData.crops[i][2]) * 24 + (petColumns - GameData.crops[i][3]) * 30 * 24;
                                    // For example, planted at 6/3/1 and now 10/4/1 gives 4 + 1*24
                                    // + 0 = 28 hours elapsed. A growthTime of 3 then leaves 72 -
                                    // 28 = 44 hours.
                                    int remainingHours = readTableEntry(GameData.crops[i][0], 9) * 24 - elapsedHours;
                                    showOptionMessage("植物还没成熟，距收获还剩" + remainingHours + "小时，请耐心等待。", 3000, "", "", "", "");
                                }
                            }
                            // Item 64 waters any matched plot. Item 62 clears weeds only on an
                            // empty plot.
                            if (partyLeader == 64) {
                                GameData.plotWatered[i] = true;
                            } else if (partyLeader == 62 && GameData.crops[i][0] == -1) {
                                GameData.plotWeedy[i] = false;
                            }
                            // Items 8 to 15 are planted only on a weed-free, empty plot. The
                            // current staminaMax, healthMax and maxMana are stored as the planting
                            // time that the wait above subtracts from.
                            if (partyLeader >= 8 && partyLeader <= 15) {
                                if (!GameData.plotWeedy[i]) {
                                    if (GameData.crops[i][0] == -1) {
                                        partyCursor--;
                                        GameData.crops[i][0] = partyLeader;
                                        GameData.crops[i][1] = petRows;
                                        GameData.crops[i][2] = petRowStep;
                                        GameData.crops[i][3] = petColumns;
                                        // The hand is emptied once the last seed of the stack is
                                        // used.
                                        if (partyCursor == 0) {
                                            partyLeader = -1;
                                            slotImage = null;
                                            partyCursor = 0;
                                        }
                                    }
                                } else {
                                    showOptionMessage("还得先除掉田地上面的杂草。", 3000, "", "", "", "");
                                }
                            }
                        }
                    }
                }
            }
            // The facing picks the tool animation. Item 62 maps to 6/5/7/8, item 64 to 10/9/11/12
            // and item 67 to 14/13/15/16 for facings 1 to 4.
            switch (questState) {
                case 1:
                    if (partyLeader == 62) {
                        performAction(6);
                        return;
                    }
                    if (partyLeader == 64) {
                        performAction(10);
                        return;
                    }
                    if (partyLeader == 67) {
                        if (GameScreen.nightMode && ((shakeX >= 21 && questState == 4 && shakeY > 25) || (shakeX >= 23 && questState == 2 && shakeY >= 24))) {
                            performAction(14);
                            return;
                        }
                        if (GameScreen.nightMode && shakeX <= 22 && shakeX >= 21 && shakeY >= 23 && shakeY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        // In these two zones the rod is put away silently, with no message.
                        if ((shakeX >= 20 && shakeX <= 22 && shakeY >= 8 && shakeY <= 10 && questState == 4) || (shakeX >= 5 && shakeX <= 6 && shakeY >= 10 && shakeY >= 10 && questState == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 2:
                    if (partyLeader == 62) {
                        performAction(5);
                        return;
                    }
                    if (partyLeader == 64) {
                        performAction(9);
                        return;
                    }
                    if (partyLeader == 67) {
                        if (GameScreen.nightMode && ((shakeX >= 21 && questState == 4 && shakeY > 25) || (shakeX >= 23 && questState == 2 && shakeY >= 24))) {
                            performAction(13);
                            return;
                        }
                        if (GameScreen.nightMode && shakeX <= 22 && shakeX >= 21 && shakeY >= 23 && shakeY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((shakeX >= 20 && shakeX <= 22 && shakeY >= 8 && shakeY <= 10 && questState == 4) || (shakeX >= 5 && shakeX <= 6 && shakeY >= 10 && shakeY >= 10 && questState == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 3:
                    if (partyLeader == 62) {
                        performAction(7);
                        return;
                    }
                    if (partyLeader == 64) {
                        performAction(11);
                        return;
                    }
                    if (partyLeader == 67) {
                        if (GameScreen.nightMode && ((shakeX >= 21 && questState == 4 && shakeY > 25) || (shakeX >= 23 && questState == 2 && shakeY >= 24))) {
                            performAction(15);
                            return;
                        }
                        if (GameScreen.nightMode && shakeX <= 22 && shakeX >= 21 && shakeY >= 23 && shakeY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((shakeX >= 20 && shakeX <= 22 && shakeY >= 8 && shakeY <= 10 && questState == 4) || (shakeX >= 5 && shakeX <= 6 && shakeY >= 10 && shakeY >= 10 && questState == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 4:
                    if (partyLeader == 62) {
                        performAction(8);
                        return;
                    }
                    if (partyLeader == 64) {
                        performAction(12);
                        return;
                    }
                    if (partyLeader == 67) {
                        if (GameScreen.nightMode && ((shakeX >= 21 && questState == 4 && shakeY > 25) || (shakeX >= 23 && questState == 2 && shakeY >= 24))) {
                            performAction(16);
                            return;
                        }
                        if (GameScreen.nightMode && shakeX <= 22 && shakeX >= 21 && shakeY >= 23 && shakeY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((shakeX >= 20 && shakeX <= 22 && shakeY >= 8 && shakeY <= 10 && questState == 4) || (shakeX >= 5 && shakeX <= 6 && shakeY >= 10 && shakeY >= 10 && questState == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        // Every branch that handles a key returns earlier, so this is reached only when no key is
        // pressed.
        focusEntity.idle = true;
    }

    /**
     * Values 1 to 4 step the hero in that direction. Higher values only play the matching tool
     * animation.
     */
    private void performAction(int i) {
        focusEntity.idle = false;
        focusEntity.setFrame(i);
        // The area is sampled at the centre of the hero's collision box.
        int areaId = tileIndex(focusEntity.posX + focusEntity.boxX + focusEntity.boxW / 2, focusEntity.posY + focusEntity.boxY + focusEntity.boxH / 2);
        int scriptIndex;
        // entering a new area with a script attached runs it, unless it is an NPC script
        if ((scriptIndex = findHitBox(focusEntity.posX + focusEntity.boxX + focusEntity.boxW / 2, focusEntity.posY + focusEntity.boxY + focusEntity.boxH / 2)) != -1
                && playerLevel != areaId && sceneIndex == 5 && !itemDescriptions[scriptIndex].startsWith("npcs")) {
            try {
                loadTextLines(dialog, "/" + itemDescriptions[scriptIndex]);
                // State 3 is set only when the script starts without throwing.
                sceneIndex = 3;
            } catch (Exception ex) {
                System.out.println("ex====主角脚本");
            }
        }
        // This is updated after the script check, so that check compares against the area from the
        // previous step.
        playerLevel = areaId;
        int blockedIndex = -1;
        if (i <= 4) {
            if (canMove(focusEntity, focusEntity.frame)) {
                stepPlayer(focusEntity.frame);
            } else {
                // When the direct step is blocked, the hero slides along the wall. Any non-zero
                // selectedIndex left by that is kept.
                slideAlongWall(i);
                if (selectedItem != 0) {
                    blockedIndex = selectedItem;
                }
            }
        }
        focusEntity.setAnim(i);
        // After a free step selectedIndex becomes -1. It keeps a value only while the hero is
        // blocked.
        selectedItem = blockedIndex;
        memberCount++;
        // The roll is 1 to 100. An eventChance of 30 passes on rolls up to 30, about 30% of the
        // time, and only after more than speed steps.
        if (memberSelected && memberCount > memberCursor && memberTarget >= Math.abs(random.nextInt() % 100) + 1) {
            try {
                // The step counter restarts whenever the roll passes.
                memberCount = 0;
                if (sceneIndex == 5) {
                    return;
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Checks whether the actor can take one step in the given direction: 1 up, 2 down, 3 right, 4
     * left. Any other code tests the current spot. For the player (index 0) it records the last
     * probed tile in probeTile. The blocked flag is set only by a tile hit, never by the map
     * border or another actor.
     */
    private boolean canMove(Actor actor, byte direction) {
        //记录瓦片
        if (actor.layer == 0) {
            // Reset first so a border stop leaves probeTile at -1 instead of a tile from an
            // earlier call.
            itemCount = -1;
        }
        inventoryOpen = false;
        // newLeft/newTop is the hitbox corner (position plus offset) used for tile and actor
        // probes. newX/newY is the raw position, used only for the border test.
        int newLeft = actor.posX + actor.boxX;
        int newTop = actor.posY + actor.boxY;
        int newX = actor.posX;
        int newY = actor.posY;
        switch (direction) {
            case 1: // 上
                newTop -= actor.moveStep;
                newY -= actor.moveStep;
                break;
            case 2: // 下
                newTop += actor.moveStep;
                newY += actor.moveStep;
                break;
            case 3: // 右
                newLeft += actor.moveStep;
                newX += actor.moveStep;
                break;
            case 4: // 左
                newLeft -= actor.moveStep;
                newX -= actor.moveStep;
                break;
        }

        //是否边界
        if (newX < -(actor.dataA >> 1)
                || newY < -actor.dataB
                || newX + (actor.dataA >> 1) >= scrollX * firstColumn
                || newY >= scrollY * firstRow) {
            if (actor.layer == 0) {
                // Leaving the map drops any NPC selection.
                selectedItem = -1;
            }
            return false;
        }
        //是否障碍物
        int checkTile = tileIndex(newLeft + actor.boxW / 2, newTop);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW / 2, newTop + actor.boxH);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.boxH / 2);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop + actor.boxH / 2);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop + actor.boxH);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.boxH);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW / 2, newTop + actor.boxH / 2);
        if (actor.layer == 0) {
            itemCount = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            inventoryOpen = true;
            return false;
        }
        //是否碰到NPC
        boolean can = true;
        // Only element 0 is tested even when solid; other entries count only when not solid. The
        // moving actor itself and off-screen actors are skipped. The loop returns on the first
        // hit, so later actors are never checked.
        for (int j = 0; j < actors.size(); j++) {
            Actor actor2 = (Actor) actors.elementAt(j);
            if ((!actor2.solid || j <= 0) && !actor2.equals(actor) && isOnScreen((Actor) actors.elementAt(j))) {
                if (actor2.contains(newLeft, newTop)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.boxW, newTop)) {
                    can = false;
                } else if (actor2.contains(newLeft, newTop + actor.boxH)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.boxW, newTop + actor.boxH)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.boxW / 2, newTop + actor.boxH / 2)) {
                    can = false;
                }
                //碰到NPC
                if (!can) {
                    //非主角的可交互角色碰到第0个精灵
                    if (!actor.equals(focusEntity)
                            && j == 0
                            && actor.interactive
                            && sceneIndex == 5) {
                        if (actor.kind == 4) {
                            selectedItem = actor.targetIndex;
                        } else {
                            selectedItem = j;
                        }
                        loadTextLines(dialog, actor.tag);
                        setState(3);
                        return true;
                    } else if (actor.equals(focusEntity)) {
                        selectedItem = j;
                        if (getEntity(selectedItem) != null && sceneIndex == 5) {
                            loadTextLines(dialog,
                                    getEntity(selectedItem).tag);
                            setState(3);
                        }
                    }
                    return false;
                }
            }
        }
        return can;
    }

    //计算角色沿方向移动一步后探测的瓦片
    private int tileInDirection(Actor actor, byte direction) {
        int newTile = -1;
        int newLeft = actor.posX + actor.boxX;
        int newTop = actor.posY + actor.boxY;
        switch (direction) {
            case 1:
                newTop += actor.moveStep;
                newTile = tileIndex(newLeft + actor.boxW / 2, newTop + actor.boxH);
                break;
            case 2:
                newTop -= actor.moveStep;
                newTile = tileIndex(newLeft + actor.boxW / 2, newTop);
                break;
            case 3:
                newLeft -= actor.moveStep;
                newTile = tileIndex(newLeft, newTop + actor.boxH / 2);
                break;
            case 4:
                newLeft += actor.moveStep;
                newTile = tileIndex(newLeft + actor.boxW, newTop + actor.boxH / 2);
                break;
        }
        return newTile;
    }

    //主角被障碍挡住时 沿墙滑动一下
    private void slideAlongWall(int direction) {
        // 只有在碰撞时才处理滑动（blocked 标志由 canMove 设置）
        if (!inventoryOpen) {
            return;
        }

        // 计算主角在世界坐标中的边界
        int playerLeft = focusEntity.posX + focusEntity.boxX;
        int playerTop = focusEntity.posY + focusEntity.boxY;
        int playerRight = playerLeft + focusEntity.boxW;
        int playerBottom = playerTop + focusEntity.boxH;
        int playerCenterX = playerLeft + (focusEntity.boxW >> 1);
        int playerCenterY = playerTop + (focusEntity.boxH >> 1);

        // 保存原始步长，检测周围瓦片后临时改为2
        int origStep = focusEntity.moveStep;

        // Every branch leaves with break, so the step restore below always runs. A return inside
        // the switch would leave the player with step 2.
        switch (direction) {
            case 1:
                // 检测下方左、中、右三个瓦片
                boolean left = isBlockedTile(tileIndex(playerCenterX - firstColumn, playerBottom + focusEntity.moveStep));
                boolean center = isBlockedTile(tileIndex(playerCenterX, playerBottom + focusEntity.moveStep));
                boolean right = isBlockedTile(tileIndex(playerCenterX + firstColumn, playerBottom + focusEntity.moveStep));
                // Step is lowered only after probing. Neighbours are read at full step distance,
                // while the sidestep and the canMove calls inside it use 2 pixels.
                focusEntity.moveStep = 2;
                // Nothing open on this side means there is no gap to slide toward.
                if (!left && !center && !right) {
                    break;
                }
                // Exactly one side is open (alone or with the center), so move toward that side.
                // The inner canMove calls also update probeTile and blocked, and may open a
                // dialog.
                if (left && !center && !right) {
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!left && center && right) {
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (left && center && !right) {
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!left && !center && right) {
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                // Both sides are open but the center is not. Choose a side by which half of its
                // tile the player's center is in.
                if (left && !center && right) {
                    // Distance from the player's center to the middle of its tile. With tileWidth
                    // 16 and center 37, the tile starts at 32 and its middle is 40, so offset is
                    // -3, the left half.
                    int offset = playerCenterX - (playerCenterX / firstColumn * firstColumn + (firstColumn >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 4)) {
                            stepPlayer(4);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                // Only the center is open, so move back toward the middle of the open tile. A
                // player in the left half (offset < 0) steps right.
                if (!left && center && !right) {
                    int offset = playerCenterX - (playerCenterX / firstColumn * firstColumn + (firstColumn >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 3)) {
                            stepPlayer(3);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                break;

            // Same rules as case 1, but probing one step above the top edge.
            case 2:
                // 检测上方左、中、右三个瓦片
                boolean upLeft = isBlockedTile(tileIndex(playerCenterX - firstColumn, playerTop - focusEntity.moveStep));
                boolean upCenter = isBlockedTile(tileIndex(playerCenterX, playerTop - focusEntity.moveStep));
                boolean upRight = isBlockedTile(tileIndex(playerCenterX + firstColumn, playerTop - focusEntity.moveStep));
                focusEntity.moveStep = 2;
                if (!upLeft && !upCenter && !upRight) {
                    break;
                }
                if (upLeft && !upCenter && !upRight) {
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!upLeft && upCenter && upRight) {
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (upLeft && upCenter && !upRight) {
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!upLeft && !upCenter && upRight) {
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (upLeft && !upCenter && upRight) {
                    int offset = playerCenterX - (playerCenterX / firstColumn * firstColumn + (firstColumn >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 4)) {
                            stepPlayer(4);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (!upLeft && upCenter && !upRight) {
                    int offset = playerCenterX - (playerCenterX / firstColumn * firstColumn + (firstColumn >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 3)) {
                            stepPlayer(3);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                break;
            // Probes past the left edge at three rows one tile height apart. Sidesteps use
            // canMove's 1 (up) and 2 (down).
            case 3:
                // 检测左侧上、中、下三个瓦片
                boolean sideTop = isBlockedTile(tileIndex(playerLeft - focusEntity.moveStep, playerCenterY - firstRow));
                boolean sideCenter = isBlockedTile(tileIndex(playerLeft - focusEntity.moveStep, playerCenterY));
                boolean sideBottom = isBlockedTile(tileIndex(playerLeft - focusEntity.moveStep, playerCenterY + firstRow));
                focusEntity.moveStep = 2;
                if (!sideTop && !sideCenter && !sideBottom) {
                    break;
                }
                if (sideTop && !sideCenter && !sideBottom) {
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!sideTop && sideCenter && sideBottom) {
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (sideTop && sideCenter && !sideBottom) {
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!sideTop && !sideCenter && sideBottom) {
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (sideTop && !sideCenter && sideBottom) {
                    // With tileHeight 16 and center 21, the tile middle is 24, offset -3, so the
                    // player is in the upper half.
                    int offset = playerCenterY - (playerCenterY / firstRow * firstRow + (firstRow >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 1)) {
                            stepPlayer(1);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (!sideTop && sideCenter && !sideBottom) {
                    int offset = playerCenterY - (playerCenterY / firstRow * firstRow + (firstRow >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 2)) {
                            stepPlayer(2);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                break;
            // Same rules as case 3, but probing past the right edge.
            case 4:
                // 检测右侧上、中、下三个瓦片
                boolean rSideTop = isBlockedTile(tileIndex(playerRight + focusEntity.moveStep, playerCenterY - firstRow));
                boolean rSideCenter = isBlockedTile(tileIndex(playerRight + focusEntity.moveStep, playerCenterY));
                boolean rSideBottom = isBlockedTile(tileIndex(playerRight + focusEntity.moveStep, playerCenterY + firstRow));
                focusEntity.moveStep = 2;
                if (!rSideTop && !rSideCenter && !rSideBottom) {
                    break;
                }
                if (rSideTop && !rSideCenter && !rSideBottom) {
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && rSideBottom) {
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (rSideTop && rSideCenter && !rSideBottom) {
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!rSideTop && !rSideCenter && rSideBottom) {
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (rSideTop && !rSideCenter && rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / firstRow * firstRow + (firstRow >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 1)) {
                            stepPlayer(1);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && !rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / firstRow * firstRow + (firstRow >> 1));
                    if (offset < 0) {
                        if (canMove(focusEntity, (byte) 2)) {
                            stepPlayer(2);
                        }
                        break;
                    }
                    if (canMove(focusEntity, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                break;
        }

        // 恢复原始步长
        focusEntity.moveStep = origStep;
    }

    /*判断瓦片是否可通行（碰撞值小于0时返回true）*/
    private static boolean isBlockedTile(int tileIndex) {
        if (mapHeight < mapLayers.length
                && tileIndex < mapLayers[mapHeight].length) {
            if (mapLayers[mapHeight][tileIndex] < 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /*保存存档名称列表*/
    private static void saveStrings(String[] names) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 0; i < names.length; i++) {
                dos.writeUTF(names[i]);
            }

            // Passing true creates the store on first use. The first record added to a new store
            // gets id 1, which the setRecord(1, ...) call relies on.
            rs = RecordStore.openRecordStore("svn", true);

            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    /*读取存档名称列表*/
    private static String[] loadStrings() {
        String[] names = Labels.defaultSaveNames;

        try {

            RecordStore rs = RecordStore.openRecordStore("svn", true);

            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                return names;
            }

            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < names.length; i++) {
                names[i] = dis.readUTF();
            }
            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("ex====loadname" + e.toString());
        }
        return names;
    }

    /*存档*/
    private void saveSlot(int slotIndex) {

        // The name list is stored before the slot data is written. A later failure still leaves
        // the new name listed.
        String[] names = loadStrings();
        names[slotIndex] = statusText;

        // Slot 4 is the autosave and gets a label prefix on its name.
        if (slotIndex == 4) {
            names[slotIndex] = "自动：" + names[slotIndex];
        }

        saveStrings(names);

        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // 保存主要游戏数据
            dos.writeShort(keywordCount);
            for (int i = 0; i < keywordCount; i++) {
                dos.writeInt(keywordValues[i]);
            }
            // writeShort keeps only the low 16 bits, so coordinates, hp and mp outside
            // -32768..32767 wrap. The writeByte fields keep only the low 8 bits.
            dos.writeShort(touchX);
            dos.writeShort(touchY);
            dos.writeShort(focusEntity.posX);
            dos.writeShort(focusEntity.posY);
            dos.writeShort(focusEntity.travelX);
            dos.writeShort(focusEntity.travelY);
            dos.writeByte(focusEntity.frame);
            dos.writeByte(petIndex);
            dos.writeByte(petFrame);
            dos.writeByte(petRows);
            dos.writeByte(petRowStep);
            dos.writeByte(petColumns);
            dos.writeByte(petColumnStep);
            dos.writeInt(partyLeader);
            dos.writeInt(partyCursor);
            dos.writeUTF(partyLabel);
            dos.writeInt(panelX);
            dos.writeInt(miniMapX);
            dos.writeInt(miniMapY);
            dos.writeInt(panelY);
            dos.writeBoolean(panelOpen);
            dos.writeBoolean(petFollowing);
            dos.writeInt(fadeStep);
            dos.writeInt(panelHeight);
            dos.writeInt(panelWidth);
            dos.writeBoolean(enemyAttacking);
            dos.writeBoolean(enemyHit);
            dos.writeBoolean(enemyFleeing);
            dos.writeBoolean(enemyBoss);

            // 保存 arkValues 数组
            for (int i = 0; i < tabScroll.length; i++) {
                dos.writeInt(tabScroll[i]);
            }

            // 保存 animalStats
            for (int i = 0; i < slotData.length; i++) {
                for (int j = 0; j < slotData[i].length; j++) {
                    if (slotData != null) {
                        dos.writeInt(slotData[i][j]);
                    }
                }
            }

            // 保存 inventory
            for (int i = 0; i < partySlots.length; i++) {
                for (int j = 0; j < partySlots[i].length; j++) {
                    if (partySlots != null) {
                        dos.writeInt(partySlots[i][j]);
                    }
                }
            }

            // 保存 questValues
            for (int i = 0; i < GameData.crops.length; i++) {
                for (int j = 0; j < GameData.crops[i].length; j++) {
                    dos.writeInt(GameData.crops[i][j]);
                }
            }

            // 保存 flags 数组
            for (int i = 0; i < GameData.plotWatered.length; i++) {
                dos.writeBoolean(GameData.plotWatered[i]);
            }

            // Uses openedFlags' length, so visitedFlags must be at least that long.
            for (int i = 0; i < GameData.plotWatered.length; i++) {
                dos.writeBoolean(GameData.plotWeedy[i]);
            }

            // 保存 textLines
            for (int i = 0; i < messageLines.length; i++) {
                dos.writeUTF(messageLines[i]);
            }

            // 保存 bagSourceItems
            for (int i = 0; i < bagSlots.length; i++) {
                dos.writeInt(bagSlots[i][0]);
                dos.writeInt(bagSlots[i][1]);
            }

            // 保存 chestPositions
            for (int i = 0; i < storageSlots.length; i++) {
                dos.writeInt(storageSlots[i][0]);
                dos.writeInt(storageSlots[i][1]);
            }

            // 保存 cooldownTable
            for (int i = 0; i < equipSlots.length; i++) {
                dos.writeInt(equipSlots[i][0]);
                dos.writeInt(equipSlots[i][1]);
            }

            // 保存 gemPack
            for (int i = 0; i < keyItemSlots.length; i++) {
                dos.writeInt(keyItemSlots[i][0]);
                dos.writeInt(keyItemSlots[i][1]);
            }

            // 保存 fieldLayoutA
            for (int i = 0; i < itemTable.length; i++) {
                for (int j = 0; j < itemTable[i].length; j++) {
                    dos.writeInt(itemTable[i][j]);
                }
            }

            // 保存 doorTiles
            for (int i = 0; i < itemExtra.length; i++) {
                for (int j = 0; j < itemExtra[i].length; j++) {
                    dos.writeInt(itemExtra[i][j]);
                }
            }

            // 保存 equipSlots
            for (int i = 0; i < memberEquip.length; i++) {
                for (int j = 0; j < memberEquip[i].length; j++) {
                    for (int k = 0; k < memberEquip[i][j].length; k++) {
                        dos.writeInt(memberEquip[i][j][k]);
                    }
                }
            }

            for (int i = 0; i < memberEquipExtra.length; i++) {
                for (int j = 0; j < memberEquipExtra[i].length; j++) {
                    for (int k = 0; k < memberEquipExtra[i][j].length; k++) {
                        dos.writeInt(memberEquipExtra[i][j][k]);
                    }
                }
            }

            // 保存 infoText
            dos.writeByte(titleText.length());
            dos.write(titleText.getBytes());

            // 保存 infoText2
            dos.writeByte(subtitleText.length());
            dos.write(subtitleText.getBytes());

            // 保存 coins
            dos.writeInt(focusIndex);
            // 保存 Data.doneFlags
            for (int i = 0; i < GameData.recipeKnown.length; i++) {
                dos.writeBoolean(GameData.recipeKnown[i]);
            }

            // 保存到 RecordStore
            String recordName = savePrefix + slotIndex;
            rs = RecordStore.openRecordStore(recordName, true);

            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            // A store that is open when writing fails is still closed.
            try {
                rs.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    private void loadGame(int recordIndex) {
        try { 
            for (int i = 0; i < partyImages.length; i++) {
                partyImages[i] = null;
            } 
            // With the create flag set, opening a missing save slot makes an empty store, so a
            // never-used slot takes the no-records branch below instead of throwing.
            RecordStore recStore = RecordStore.openRecordStore(
                savePrefix + recordIndex, true);
            //没有存档
            if (recStore.getNumRecords() <= 0) {
                sceneIndex = 5;
                recStore.closeRecordStore();
                if (challengeMenu != null) {
                    gameState = 3;
                    challengeMenu = null;
                    return;
                }
                sceneIndex = 5;
                if (storyMenu != null) {
                    gameState = 101;
                    storyMenu.show();
                    replayMenu = null;
                    return;
                }
                gameState = 26;
                rankingMenu.show();
                replayMenu = null;
                return;
            }

            // Past this point the current session is torn down, so a failed read later leaves a
            // half-reset game.
            moving = true;

            GameCanvas.refreshDialog();
            if (menuBackground != null) {
                loading = true;
                menuBackground = null;
                cursorImages = null;
                cursorPositions = null;
                if (challengeMenu != null) {
                    challengeMenu = null;
                }
            }
            
            sceneIndex = 5;
            // Pending commands from the old session must not run against the loaded state.
            labelList.removeAllElements();
            super.counter = 0;
            //存档流程：清除既有内容
            releaseResources();
            actors = null;
            projectiles = null;
            actors = new Vector(30);
            projectiles = new Vector(3);
            focusEntity = null;
            // The player is rebuilt first so it sits at index 0 of both sprites and partyList.
            // Other members are appended after the save data is read.
            focusEntity = new Actor(null, 0, 0);
            focusEntity.visible = true;
            actors.addElement(focusEntity);
            projectiles.addElement(focusEntity);
            
            // Every read below must follow the writer's field order and types exactly. Inserting,
            // removing or retyping any field shifts all later values.
            byte[] data = recStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The global variable count is stored as a short ahead of the values.
            int len = dis.readShort();
            byte[] textByte;
            byte[] currWindowNumBytes;
            String textString;
            for (int i = 0; i < len; i++) {
                keywordValues[i] = dis.readInt();
            }
            touchX = dis.readShort();
            touchY = dis.readShort();

            focusEntity.posX = dis.readShort();
            focusEntity.posY = dis.readShort();
            focusEntity.travelX = dis.readShort();
            focusEntity.travelY = dis.readShort();
            focusEntity.frame = dis.readByte();
            petIndex = dis.readByte();
            petFrame = dis.readByte();
            petRows = dis.readByte();
            petRowStep = dis.readByte();
            petColumns = dis.readByte();
            petColumnStep = dis.readByte();
            partyLeader = dis.readInt();
            partyCursor = dis.readInt();
            partyLabel = dis.readUTF(); 
            panelX = dis.readInt();
            miniMapX = dis.readInt();
            miniMapY = dis.readInt();
            panelY = dis.readInt();
         
            panelOpen = dis.readBoolean();
            petFollowing = dis.readBoolean();
            fadeStep = dis.readInt();
            panelHeight = dis.readInt();
            panelWidth = dis.readInt();
            enemyAttacking = dis.readBoolean();
            enemyHit = dis.readBoolean();
            enemyFleeing = dis.readBoolean();
            enemyBoss = dis.readBoolean();
            // Array sizes are not stored in the record. Each loop reads as many values as the
            // array already holds, so resizing an array breaks older saves.
            for (int i = 0; i < tabScroll.length; i++) {
                tabScroll[i] = dis.readInt();
            }
            
            for (int i = 0; i < slotData.length; i++) {
               for (int j = 0; j < slotData[i].length; j++) {
                  slotData[i][j] = dis.readInt();
               } 
            }
            
            for (int i = 0; i < partySlots.length; i++) {
               for (int j = 0; j < partySlots[i].length; j++) {
                  partySlots[i][j] = dis.readInt();
               } 
             }
            
            for (int i = 0; i < GameData.crops.length; i++) {
               for (int j = 0; j < GameData.crops[i].length; j++) {
                  GameData.crops[i][j] = dis.readInt();
               } 
             }
            
            for (int i = 0; i < GameData.plotWatered.length; i++) {
            GameData.plotWatered[i] = dis.readBoolean();
            }
            for(int i = 0; i < GameData.plotWatered.length; i++) {
            GameData.plotWeedy[i] = dis.readBoolean();
            }
            for (int i = 0; i < messageLines.length; i++) {
                messageLines[i] = dis.readUTF();
            }
            
            for (int i = 0; i < bagSlots.length; i++) {
                bagSlots[i][0] = dis.readInt(); 
                bagSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < storageSlots.length; i++) {
                storageSlots[i][0] = dis.readInt(); 
                storageSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < equipSlots.length; i++) {
                equipSlots[i][0] = dis.readInt(); 
                equipSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < keyItemSlots.length; i++) {
                keyItemSlots[i][0] = dis.readInt(); 
                keyItemSlots[i][1] = dis.readInt(); 
            }
            
            for (int i = 0; i < itemTable.length; i++) {
                for (int j = 0; j < itemTable[i].length; j++) {
                    itemTable[i][j] = dis.readInt();
                }
            }
            
            for (int i = 0; i < itemExtra.length; i++) {
                for (int j = 0; j < itemExtra[i].length; j++) {
                   itemExtra[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < memberEquip.length; i++) {
                for (int j = 0; j < memberEquip[i].length; j++) {
                    for (int k = 0; k < memberEquip[i][j].length; k++) {
                        memberEquip[i][j][k] = dis.readInt();
                    }
                }
            }
            for (int i = 0; i < memberEquipExtra.length; i++) {
                for (int j = 0; j < memberEquipExtra[i].length; j++) {
                    for (int k = 0; k < memberEquipExtra[i][j].length; k++) {
                        memberEquipExtra[i][j][k] = dis.readInt();
                    }
                }
            }

            // These two strings are stored as a one-byte length followed by raw bytes, not with
            // writeUTF. They are decoded with the platform default charset.
            currWindowNumBytes = new byte[dis.readByte()];
            dis.read(currWindowNumBytes);
            titleText = new String(currWindowNumBytes);

            textByte = new byte[dis.readByte()];
            dis.read(textByte);
            textString = new String(textByte);
            focusIndex = dis.readInt();
            for(int i = 0; i < GameData.recipeKnown.length; i++) {
            GameData.recipeKnown[i] = dis.readBoolean();
            }
            // Keep a copy of the loaded camera and hero position, size and state.
            cameraX = touchX;
            cameraY = touchY;
            targetX = focusEntity.posX;
            targetY = focusEntity.posY;
            offsetX = focusEntity.travelX;
            offsetY = focusEntity.travelY;
            direction = focusEntity.frame;
            
            foundIndex = 0;
            //从第二个角色开始
            for (int i = 1; i < 5; i++) {
                if (valueOfKeyword("R" + i) == 2) {
                    addSprite(null, i, 0, -50, -50, false, "");
                    setPartyMember(i, true, null);
                }
            }
            
            // The restored strings are queued as commands with prefix "2" for infoText and "3" for
            // textString, so they run on the next command pass rather than here.
            labelList.addElement(new StringBuffer().append("2").
                                 append(titleText).toString());
            labelList.addElement(new StringBuffer().append("3").
                                 append(textString).toString());
            
            dis.close();
            recStore.closeRecordStore();
            System.gc();
            gameState = 11;
            sceneIndex = 3;
        } catch (Exception e) {
            System.out.println("读档错误");
        }
    }

    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

    //角色升级数值
    private int computeUpgradeCost(int id) {
        return memberExp[id] * memberExp[id] * memberExp[id]
               + memberExp[id] * memberExp[id] * 2 + 10;
    }

    /**
     * Exp is set to the threshold just reached. The level is raised, capped at 99, and only then
     * is the next cost computed, so the cost always matches the new level.
     */
    private void levelUp(int id) {
       memberHp[id] = memberMp[id];
       memberExp[id] += 1;
       if (memberExp[id] > 99) {
          memberExp[id] = 99;
       }
       memberMp[id] = computeUpgradeCost(id);
       // Gain slots in order: attack, defense, speed, mana, health, agility, hitRate, luck. Ids 3
       // and 4 get fixed gains, and any id above 4 gains nothing.
       int[] ab = new int[8];
           switch (id) {
               case 0:
                   ab[0] = randomRange(8, 12);
                   ab[1] = randomRange(7, 10);
                   ab[2] = randomRange(3, 6);
                   ab[3] = randomRange(2, 4);
                   ab[4] = randomRange(20, 50);
                   ab[5] = randomRange(3, 5);
                   ab[6] = randomRange(50, 80);
                   ab[7] = randomRange(30, 50);
                   break;
               case 1:
                   ab[0] = randomRange(7, 10);
                   ab[1] = randomRange(15, 25);
                   ab[2] = randomRange(1, 3);
                   ab[3] = randomRange(2, 3);
                   ab[4] = randomRange(30, 60);
                   ab[5] = randomRange(2, 4);
                   ab[6] = randomRange(10, 40);
                   ab[7] = randomRange(5, 15);
                   break;
               case 2:
                   System.out.println("resid=====" + id + "====" + 2222);
                   ab[0] = randomRange(10, 15);
                   ab[1] = randomRange(3, 8);
                   ab[2] = randomRange(6, 10);
                   ab[3] = randomRange(1, 3);
                   ab[4] = randomRange(20, 60);
                   ab[5] = randomRange(2, 6);
                   ab[6] = randomRange(60, 100);
                   ab[7] = randomRange(30, 60);
                   break;
               case 3:
                   System.out.println("resid=====" + id + "====" + 33333);
                   ab[0] = 20;
                   ab[1] = 1;
                   ab[2] = 8;
                   ab[3] = 1;
                   ab[4] = 20;
                   ab[5] = 3;
                   ab[6] = 50;
                   ab[7] = 100;
                   break;
               case 4:
                   System.out.println("resid=====" + id + "====" + 4444);
                   ab[0] = 6;
                   ab[1] = 6;
                   ab[2] = 6;
                   ab[3] = 1;
                   ab[4] = 80;
                   ab[5] = 6;
                   ab[6] = 80;
                   ab[7] = 20;
                   break;
               default:
                   break;
           }
       memberDefense[id] += ab[0];
       memberMagic[id] += ab[1];
       memberArmor[id] += ab[2];
       memberAccessory[id] += ab[3];
       memberClass[id] += ab[4];
       memberLuck[id] += ab[5];
       memberLevel[id] += ab[6];
       memberWeapon[id] += ab[7];
       clampStats(id);
       // Skills are checked with ==, so each one is learned only on the level-up that lands
       // exactly on 5 or 10.
       switch (id) {
           case 0:
               // 5和10级学技能
               if(memberExp[id] == 5) {
                   learnSkill(0, 5, false, 1);
               } else if (memberExp[id] == 10) {
                   learnSkill(0, 9, false, 2);
               }
               break;
           case 1:
               if(memberExp[id] == 5) {
                   learnSkill(1, 3, false, 2);
               }
               break;
           case 2:
               if(memberExp[id] == 5) {
                   learnSkill(2, 8, false, 3);
               }
               break;
           default:
               break;
       }
        //恢复状态
        memberAttack[id] = memberDefense[id];
        memberSpeed[id] = memberMagic[id];
    } 

    /**
     * Ranges: attack 1..9999, defense 0..9999, speed and mana 0..999, health 0..6000, hitRate and
     * luck 1..10000, agility 1..900, exp 0..1000000, level 0..99.
     */
    private void clampStats(int id) {
       if (memberDefense[id] > 9999) {
          memberDefense[id] = 9999;
       } else if (memberDefense[id] < 1) {
          memberDefense[id] = 1;
       }
       if (memberMagic[id] > 9999) {
          memberMagic[id] = 9999;
       } else if (memberMagic[id] < 0) {
          memberMagic[id] = 0;
       }
       if (memberArmor[id] > 999) {
          memberArmor[id] = 999;
       } else if (memberArmor[id] < 0) {
          memberArmor[id]= 0;
       }
       if (memberAccessory[id] > 999) {
          memberAccessory[id]= 999;
       } else if (memberAccessory[id] < 0) {
          memberAccessory[id]= 0;
       }
       if (memberClass[id] > 6000) {
          memberClass[id]= 6000;
       } else if (memberClass[id] < 0) {
          memberClass[id]= 0;
       }
       if (memberLevel[id] > 10000) {
          memberLevel[id]= 10000;
       } else if (memberLevel[id] < 1) {
          memberLevel[id]= 1;
       }
       if (memberLuck[id] > 900) {
          memberLuck[id]= 900;
       } else if (memberLuck[id] < 1) {
          memberLuck[id]= 1;
       }
       if (memberWeapon[id] > 10000) {
          memberWeapon[id]= 10000;
       } else if (memberWeapon[id] < 1) {
          memberWeapon[id]= 1;
       }
       if (memberHp[id] > 1000000) {
          memberHp[id]= 1000000;
       } else if (memberHp[id] < 0) {
          memberHp[id]= 0;
       }
       if (memberExp[id] > 99) {
          memberExp[id] = 99;
       } 
       else if (memberExp[id] < 0) {
          memberExp[id] = 0;
       } 

    }

    /**
     * Only the horizontal distance in 16-pixel steps selects the behaviour. 0 to 15 px follows the
     * player, 16 to 47 px closes in horizontally, and anything farther wanders at random.
     */
    private void steerEnemy(Actor a) {
        int xDelta = Math.abs(a.posX - focusEntity.posX); 
        int yDelta = Math.abs(a.posY - focusEntity.posY);
        if (xDelta / 16 == 0) {
            //离得近，就跟着跑
            if (focusEntity.posY - 5 > a.posY) {
                a.setDirection(1);   
            } else if (focusEntity.posY + 5 < a.posY) {
                a.setDirection(2);   
            } else {
               if (a.posX > focusEntity.posX) {
                   a.setDirection(3);
              } else {
                   a.setDirection(4);
              }
            }
       //距离不远，向主角跑
       } else if (xDelta / 16 < 3 && xDelta / 16 > 0) {
           if (focusEntity.posX > a.posX) {
              a.setDirection(4);   
          } else {
              a.setDirection(3);   
          }
       } else {
        //离得远，随机找方向
            randomTurn(a, 10);
       }  

    }

    /**
     * Roughly one call in seedX picks a new direction, and nextInt() % seedX may be negative, so
     * only an exact 0 counts. Otherwise dirc stays 0 and the current direction is kept.
     */
    private static void randomTurn(Actor a, int seedX) {
           int dirc = 0;
           if (random.nextInt() % seedX == 0) {
             // Math.abs of a value in -3..3 plus 1 gives 1..4.
             dirc = Math.abs(random.nextInt() % 4) + 1;
           }
           // Rolls 1 and 2 are swapped when mapped to directions. Rolls 3 and 4 map to themselves.
           switch (dirc) {
              case 1:
                 a.setDirection(2);
                 break;
              case 2:
                 a.setDirection(1);
                 break;
              case 3:
                 a.setDirection(3);
                 break;
              case 4:
                 a.setDirection(4);
                 break;
              default:
                 break;
           }
    } 

    /**
     * Returns the first row whose column 0 equals key, or -1 when none does.
     */
    private static int indexOfKey(int[][] table, int key) {
        for(int i = 0; i < table.length; i++) {
            if (table[i][0] == key) {
                return i;
            }
        }
        return -1;
    }

    private void buildEquipMenu() {
        String[] equipNames = new String[8];
        for(int p = 0; p < equipNames.length; p++) {
          // A negative item id marks an empty slot and is shown with the "not equipped" label. A
          // non-negative id must be a valid index into equipItemNames.
          if(memberEquip[goldTimer][p][0] < 0) {
            equipNames[p]= "未装备";
          } else {
          equipNames[p] = hintTexts[memberEquip[goldTimer][p][0]];
          }
        }
        
        magicMenu = new ListMenu(null, equipNames, 0, 0, equipNames.length, 1, 200);
        magicMenu.bordered = false;
        magicMenu.show();
        
    }

    /**
     * With decimals 0 the value is divided by 100. Otherwise it is divided by 10 and a point is
     * inserted. For example, 1234 with 1 gives "12.3", 1234 with 0 gives "12", and 5 with 1 gives
     * "0.0".
     */
    private static String formatFixed(int value, int decimals) {
       boolean isNeg = false;
       int iPart = value / 100;
       if (decimals == 0) {
          iPart = value / 100;
       } else {
          iPart = value / 10;
       }
       if (iPart < 0) {
         isNeg = true;
         iPart = -iPart;
       }

       StringBuffer sb = new StringBuffer();
       sb.append(iPart);
       // Left-pad with zeros so at least one digit stays before the point.
       if (sb.length() <= decimals) {
          while (sb.length() <= decimals) {
            sb.insert(0, '0');
          }
       }
       if (decimals != 0) {
          sb.insert(sb.length() - decimals, '.');
          if (isNeg) {
            sb.insert(0, '-');
          }
       }
       return sb.toString();
    }

    //合成所需材料
    private static String[] buildMaterialText(int cId) {
        String mat = "材料需求\n";
        // Only the first recipe producing cId is listed. If none matches, the text is just the
        // header line.
        for(int q = 0; q < GameData.recipeProducts.length; q++) {
        if(GameData.recipeProducts[q] != cId)
        continue;
        for(int o = 0; o < GameData.recipeIngredients[q].length; o++) {
         mat = mat + tipTexts[GameData.recipeIngredients[q][o]];
         mat = mat + GameData.recipeAmounts[q][o] + "个\n";
        } 
        break;
        }
        
        return wrapText(mat, 100);
    
    }

    //现有材料最多能合成的数量
    private int minCraftCount(int recipe) {
        // The result is how many whole crafts the stock allows. For example, 7 held against 3
        // needed gives 2, and 10 held against 2 needed gives 5, so the recipe can be made 2 times.
        int j = 0;
        int minCount = 0;
        int k = 0;
        // The recipe must list at least one material, because need[0] seeds the minimum.
        int[] need = new int[GameData.recipeIngredients[recipe].length];
        for(k = 0; k < GameData.recipeIngredients[recipe].length; k++) {
            need[k] = itemValue(GameData.recipeIngredients[recipe][k]) / GameData.recipeAmounts[recipe][k];
        }
    
        minCount = need[0];
        do {
            if(j >= need.length)
            {
                break;
            }
            if(need[j] < minCount) {
                minCount = need[j];
            }
            j++;
        } while (true);
      
        return minCount;
    }

    //按物品类别在对应的表中查找持有数量
    private int itemValue(int itemId) {
       int slot;
       int count;
       // The item category selects the table that holds its count. Column 0 is the item id and
       // column 1 is the count. An item not found, or in an unknown category, counts as 0.
       switch (readTableEntry(itemId, 1)) {
           case 0:
           case 1:
           case 5:
           case 6:
           case 7:
           case 9:
              {
              if((slot = findSlot(bagSlots, itemId)) < 0)  {
                count = 0;
              } else {
                count = bagSlots[slot][1];
              }
              }
               break;
           case 2:
           case 4:
              {
                if((slot = findSlot(equipSlots, itemId)) < 0) {
                  count = 0;
                } else {
                  count = equipSlots[slot][1];
                }
              }
              break;
           case 3:
             {
                if((slot = findSlot(keyItemSlots, itemId)) < 0) {
                    count = 0;
                } else {
                   count = keyItemSlots[slot][1];
                }
             }
             break;
           case 8:
             {
                if((slot = findSlot(storageSlots, itemId)) < 0) {
                    count = 0;
                } else {
                   count = storageSlots[slot][1];
                }
             }
             break;
           default:
               count = 0;
       }
       return count;
    }
    
    private void buildCraftMenu() {
        String[] craftNames = null;
        // animalIds maps each menu row to its recipe index, so row order follows recipeKnown
        // order.
        mailIds = null;
        int cnt = 0;
        // The first pass counts known recipes so both arrays can be sized exactly.
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
              if(GameData.recipeKnown[k] == true) {
              cnt = cnt + 1;
              }
        }
        if(cnt != 0) {
        craftNames = new String[cnt];
        mailIds = new int[cnt];
        
        int j = 0;
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
            if(GameData.recipeKnown[k] == true) {
            mailIds[j] = k;
                System.out.println("TXT_PROP_NAME.lenth========" + tipTexts.length);
                System.out.println("HeCheng.hechengid.lengt=======" + GameData.recipeProducts.length);
                System.out.println("i =========================== " + k);
            craftNames[j] = tipTexts[GameData.recipeProducts[k]];
            j++;
            }    
        }
        
        // The list is positioned relative to a 176x208 layout centred on the screen.
        mailMenu = new ListMenu(null, craftNames, (screenWidth-176)/2+9, (screenHeight-208)/2 - 20 +30, 6, 1, 60);
        mailMenu.drawFrame = false;
        mailMenu.show();
        
        // The material text, held count and craftable count start out showing the first row.
        mailTexts = buildMaterialText(GameData.recipeProducts[mailIds[0]]);
        mailCursor = itemValue(GameData.recipeProducts[mailIds[0]]);
        mailCount = minCraftCount(mailIds[0]);
        gameState = 59;
        } else {
          // With no known recipe a tip shows for 3000 ms and the previous list window is shown
          // again.
          showOptionMessage("提示:\n不会合成", 3000, "", "", "", "");  
          shopMenu.show();
        }
    }

	

	
	
	

	




	
	




	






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
					v = panelRed;
					break;
				case 1:
					graphics.setColor(i, 0, 0);
					v = panelGreen;
					break;
				case 2:
					graphics.setColor(0, i, 0);
					v = panelBlue;
					break;
				case 3:
					graphics.setColor(0, 0, i);
					v = panelAlpha;
					break;
				default:
					break;
				}

				graphics.fillRect(px, py, barStepWidth, 8);

				px = px + barStepWidth;

			}
			// Each bar step stands for 8 levels, so the marker moves by whole steps. A value of
			// 100 gives 12 steps.
			graphics.drawImage(frameImage, x + v / 8 * barStepWidth - 2, py - 2,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	//读取任务图标
	private void loadIcons() {

		this.tabIcons = new Image[this.tabCount]; //生成任务图片数组

		//生成心形图标数组
		this.tabIconsSelected = new Image[3];
		this.tabIconsSelected[0] = loadImage("/renwuicon/kongxin.png");
		this.tabIconsSelected[1] = loadImage("/renwuicon/hongxin.png");
		this.tabIconsSelected[2] = loadImage("/renwuicon/heixin.png");

		//生成任务图片
		for (int i = 0; i < this.tabIcons.length; i++) {

			// Task images begin at entry 6 of resourceNames, so it needs at least arkCount + 6
			// entries.
			String name = "/renwuicon" + menuItems[i + 6];

			this.tabIcons[i] = loadImage(name);
		}
		loadImage("/renwu_jiantou.png");
		this.gameState = 68;
	}

	private void prepareTexts() {
		loadImage("/renwu_jiantou.png");
		int len = 0;
		// The count includes line 0, the title, but copying starts at line 1. When the title is
		// non-empty, the last slot stays "" and the body ends with an extra newline.
		for (int i = 0; i < messageLines.length; i++) {
			if (messageLines[i].compareTo("") != 0) {
				len++;
			}
		}
		String[] texts = new String[len];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "";
		}
		int idx = 0;
		for (int i = 1; i < messageLines.length; i++) {
			if (messageLines[i].compareTo("") != 0) {
				texts[idx++] = messageLines[i];
			}
		}

		StringBuffer bf = new StringBuffer("");
		for (int i = 0; i < texts.length; i++) {
			bf.append(texts[i]);
			bf.append("\n");
		}

		this.challengeNames = wrapText(messageLines[0], 130);

		this.challengeRules = wrapText(bf.toString(), 130);

		this.tutorialStep = 0;
		this.gameState = 61;
	}

	public final void drawBar(Graphics g, int x, int y, int width) {

		// 21-pixel fill pieces. One extra piece makes sure the width is covered, and the clip
		// trims the overflow. Width 100 gives 5 pieces, clipped at x + 100.
		int w = width / 21 + 1;

		g.setClip(x, y, width, 24);

		for (int i = 0; i < w; i++) {
			g.drawImage(enemyHpBar, x + 6 + i * 21, y + 2, 0);
		}

		// End caps are drawn after the fill so they sit over it at both ends.
		g.drawImage(enemyShadow, x, y + 2, 0);

		g.drawImage(enemyShadow, x + width - 6, y + 2, 0);

		// Restore the full-screen clip for later drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	

	private void resetState() {
		this.gameState = 58;
	}

	/**
	 * Draw one tile layer directly to the screen
	 * @param layer
	 * @param x
	 * @param y
	 */
	private static void drawTiles(int layer, int x, int y) {

		clipX = -touchX + x;   //cameraX

		clipY = -touchY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		keyLeftCode = clipX >> 4; //cameraX / tile_width

		keyRightCode = clipY >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		keyFireCode = clipX + GameCanvas.screenWidth >> 4; //(cameraX + screen width) / tile_width

		keyStarCode = clipY + GameCanvas.screenHeight >> 4; //(cameraY + screen height) / tile_height

		// Clamp to the map. If the camera lies fully outside it, the end index falls below the
		// start and the loops draw nothing.
		if (keyLeftCode < 0) {
			keyLeftCode = 0;

		}
		if (keyRightCode < 0) {
			keyRightCode = 0;

		}
		if (keyFireCode > scrollX - 1) {
			keyFireCode = scrollX - 1;

		}
		if (keyStarCode > scrollY - 1) {
			keyStarCode = scrollY - 1;

		}

		// Draw tiles tiled on the screen
		for (int j = keyRightCode; j <= keyStarCode; j++) { //rowStartIndex through rowEndIndex     
			for (int i = keyLeftCode; i <= keyFireCode; i++) { //columnStartIndex through columnEndIndex                
				if (mapLayers != null) {
					frameCounter = mapLayers[layer][j * scrollX + i];
				}
				if (frameCounter == -1)
					continue;

				// Offset by the sub-tile remainder so partly scrolled tiles start left of or above
				// the origin. With offx = 37, BX = 2 and 37 & 0xf = 5, so column 2 is drawn at x =
				// -5 and column 3 at x = 11. The shifts assume 16-pixel tiles.
				frameTime = -(clipX & 0xf) + ((i - keyLeftCode) << 4);
				frameDelay = -(clipY & 0xf) + ((j - keyRightCode) << 4);

				// Low 13 bits are the tile index in the layer's sheet; bits 0x4000 and 0x2000 are
				// the flip flags.
				lastFrameTime = frameCounter & 0x1fff;

				fpsCount = 0;
				fpsCount = tileFlipFlags((frameCounter & 0x4000) != 0,
						(frameCounter & 0x2000) != 0);

				// Sheet position, read row-major with frameCols columns. With frameCols = 8, index
				// 19 is column 3, row 2, so the source is (48, 32).
				fpsTime = lastFrameTime % tileFlags[layer] << 4;
				fpsValue = lastFrameTime / tileFlags[layer] << 4;

				bufferGraphics.setClip(frameTime, frameDelay, firstColumn, firstRow);

				// The clip set above limits drawImage to one tile, so the whole sheet is shifted
				// until the wanted tile sits under the clip.
				if (fpsCount == 0) {
					if (tileImages[layer] != null)
						bufferGraphics.drawImage(tileImages[layer], frameTime - fpsTime, frameDelay
								- fpsValue, 20);
				} else {
					if (tileImages[layer] != null)
						bufferGraphics.drawRegion(tileImages[layer], fpsTime, fpsValue,
								firstColumn, firstRow, fpsCount, frameTime, frameDelay,
								20);
				}
			}
		}
		bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	//======================================================================================
	




	

	private static void drawScrollMap(int x, int y) {


		clipX = -touchX + x;   //cameraX

		clipY = -touchY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		keyLeftCode = clipX >> 4; //cameraX / tile_width

		keyRightCode = clipY >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		keyFireCode = clipX + GameCanvas.screenWidth >> 4; //(cameraX + screen width) / tile_width

		keyStarCode = clipY + GameCanvas.screenHeight >> 4; //(cameraY + screen height) / tile_height

		if (keyLeftCode < 0) {
			keyLeftCode = 0;

		}
		if (keyRightCode < 0) {
			keyRightCode = 0;

		}
		if (keyFireCode > scrollX - 1) {
			keyFireCode = scrollX - 1;

		}
		if (keyStarCode > scrollY - 1) {
			keyStarCode = scrollY - 1;

		}

		// mapImage is a wrap-around buffer of cellCols x cellRows tiles. A full redraw fills the
		// visible range; later frames draw only the tile strips that became visible.
		if (viewDirty) {
			drawMapTiles(keyLeftCode, keyRightCode, keyFireCode, keyStarCode);
			dragStartX = keyLeftCode;
			dragEndX = keyFireCode;
			dragStartY = keyRightCode;
			dragEndY = keyStarCode;
			viewDirty = false;
		} else {

			//根据左、右边框图边界更新
			if ((keyLeftCode != dragStartX) || (keyFireCode != dragEndX)) {
				if (keyFireCode > dragEndX) {
					drawMapTiles(dragEndX + 1, keyRightCode, keyFireCode, keyStarCode);
				} else if (keyLeftCode < dragStartX) {
					drawMapTiles(keyLeftCode, keyRightCode, dragStartX - 1, keyStarCode);
				}

				dragStartX = keyLeftCode;
				dragEndX = keyFireCode;
			}

			//根据上、下边框图边界更新
			if ((keyRightCode != dragStartY) || (keyStarCode != dragEndY)) {
				if (keyStarCode > dragEndY) {
					// Rows are drawn with the already updated column range, so a diagonal scroll
					// also fills the new corner.
					drawMapTiles(keyLeftCode, dragEndY + 1, keyFireCode, keyStarCode);
				} else if (keyRightCode < dragStartY) {
					drawMapTiles(keyLeftCode, keyRightCode, keyFireCode, dragStartY - 1);
				}

				dragStartY = keyRightCode;
				dragEndY = keyStarCode;
			}
		}

		//设置偏移量
		keyPoundCode = clipX % viewWidth;
		keyLeftSoftCode = clipY % viewHeight;
		keyRightSoftCode = (clipX + GameCanvas.screenWidth) % viewWidth;
		keyBackCode = (clipY + GameCanvas.screenHeight) % viewHeight;
		// False when the visible span crosses the buffer's right edge. With mapPixelW = 256,
		// screenWidth = 240 and offx = 100, offx1 is 100 and vblockx1 is 84. So 156 px are copied
		// from x = 100, then 84 px from x = 0 to screen x = 156.
		keyPressed = keyPoundCode < keyRightSoftCode;
		keyReleased = keyLeftSoftCode < keyBackCode;

		//分块画地图
		if (keyPressed && keyReleased) {
			blitMap(keyPoundCode, keyLeftSoftCode, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0);
		} else if (keyReleased) {
			pressX = viewWidth - keyPoundCode;
			blitMap(keyPoundCode, keyLeftSoftCode, pressX, GameCanvas.screenHeight, 0, 0);
			blitMap(0, keyLeftSoftCode, keyRightSoftCode, GameCanvas.screenHeight, pressX, 0);
		} else if (keyPressed) {
			pressY = viewHeight - keyLeftSoftCode;
			blitMap(keyPoundCode, keyLeftSoftCode, GameCanvas.screenWidth, pressY, 0, 0);
			blitMap(keyPoundCode, 0, GameCanvas.screenWidth, keyBackCode, 0, pressY);
		} else {
			releaseX = viewWidth - keyPoundCode;
			releaseY = viewHeight - keyLeftSoftCode;

			blitMap(keyPoundCode, keyLeftSoftCode, releaseX, releaseY, 0, 0);
			blitMap(0, keyLeftSoftCode, keyRightSoftCode, releaseY, releaseX, 0);

			blitMap(keyPoundCode, 0, releaseX, keyBackCode, 0, releaseY);
			blitMap(0, 0, keyRightSoftCode, keyBackCode, releaseX, releaseY);
		}

		bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

	//=======================================================================================
	private static void drawMapTiles(int startX, int startY, int endX, int endY) {

		for (clipHeight = startY; clipHeight <= endY; clipHeight++) {
			for (clipWidth = startX; clipWidth <= endX; clipWidth++) {

				if (mapLayers != null) {
					frameCounter = mapLayers[0][clipHeight * scrollX + clipWidth];
				}

				// Tiles wrap modulo the buffer size, so a newly drawn strip overwrites the one
				// that scrolled out of view.
				frameTime = (clipWidth % viewX) << 4;

				frameDelay = (clipHeight % viewY) << 4;

				lastFrameTime = frameCounter & 0x1fff;

				fpsCount = 0;
				fpsCount = tileFlipFlags((frameCounter & 0x4000) != 0,
						(frameCounter & 0x2000) != 0);

				fpsTime = (lastFrameTime % tileFlags[mapWidth]) << 4;
				fpsValue = (lastFrameTime / tileFlags[mapWidth]) << 4;

				backGraphics.setClip(frameTime, frameDelay, firstColumn, firstRow);

				if (fpsCount == 0) {
					if (tileImages[mapWidth] != null)
						backGraphics.drawImage(tileImages[mapWidth], frameTime - fpsTime,
								frameDelay - fpsValue, 20);
				} else {
					if (tileImages[mapWidth] != null)
						backGraphics.drawRegion(tileImages[mapWidth], fpsTime,
								fpsValue, firstColumn, firstRow, fpsCount,
								frameTime, frameDelay, 20);
				}

			}
		}
	}

	//=======================================================================================

	private static void blitMap(int srcX, int srcY, int width, int height,
			int destX, int destY) {
		if (bufferGraphics != null) {

			// Clip to the destination rectangle, then shift the whole buffer so (srcX, srcY) lands
			// on (destX, destY).
			bufferGraphics.setClip(destX, destY, width, height);

			bufferGraphics.drawImage(backBuffer, destX - srcX, destY - srcY,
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

	private static SpriteFrames loadAnimation(String name, int frameIndex) {
		SpriteFrames animation;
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
			animation = new SpriteFrames();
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
			app = SmsFactory.create(ap, sp, cp, cpf, ni);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Labels.smsNumber = app.getSmsNumber();
		Labels.smsContent = app.getSmsContent();
		Labels.smsNumber2 = app.getSmsNumber2();
		Labels.smsContent2 = app.getSmsContent2();
		Labels.smsCount = app.getSmsCount();
		Labels.smsPrice = app.getSmsPrice();
		Labels.smsInfo = app.getNotice() + "\n\n\n\n\n";
		// With more than one message, the shown count is one higher, adding the first free message
		// named in the notice.
		if (app.getSmsCount() > 1) {
			Labels.smsNotice = app.getNotice()
					+ "\n第一条免费短信是用来接收免费游戏信息\n\n\n\n\n";
			Labels.smsCount = app.getSmsCount() + 1;
		} else {
			Labels.smsNotice = app.getNotice() + "\n\n\n\n\n";
			Labels.sendProgressText = "共需发送1条短信。\n已成功发送0条。\n将要发送第1条，点击“点播”继续。\n"
					+ Labels.smsNotice;
			Labels.smsCount = app.getSmsCount();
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

    /**
     * Script command 'i': opens the shop's category menu (state 101), which onMenuSelected
     * answers; key 7 leaves it for the map.
     */
    private void openShop() {
        previousState = gameState;
        gameState = 101;
        shopScroll = 0;
        storyMenu = new ListMenu(null, Labels.shopCategories, 0, 40, 5, 1, 150);
        storyMenu.centerVertically();
        storyMenu.centerHorizontally();
        storyMenu.show();
    }

    /**
     * Shows the shop's category menu again with the given row selected.
     */
    private void resetMenu(int row) {
        if (storyMenu != null) {
            storyMenu.cursor = row;
            storyMenu.show();
        }
    }

    // Script command 'H': stops the music.
    private void stopAll() {
        GameCanvas.refreshDialog();
    }

    // Script command 'W': makes a tile of the collision layer blocked (true) or walkable (false).
    private void setCellBlocked(int tileX, int tileY, boolean blocked) {
        mapLayers[mapHeight][tileY * scrollX + tileX] = (short) (blocked ? 0 : -1);
    }

    // Script commands 'X', 'Z', 'x', ']' and 'm' and 'u''s finishArk: the game keeps no per-tile
    // event, visibility or grid flags, no effect list and no skills of its own to set, so these
    // commands change nothing.
    private void setCellEvent(int tileX, int tileY, boolean on) {
    }

    private void setCellVisible(int tileX, int tileY, boolean on) {
    }

    private void setGridFlag(int tileX, int tileY, boolean on) {
    }

    private void playEffect(int effect) {
    }

    private void setSkill(int member, int skill, boolean on) {
    }

    private void finishArk(int a, int b) {
    }

    // Script command 'j': sets the number of an item held in the bag.
    private void setItemCount(int itemId, int count) {
        int held = itemValue(itemId);
        if (count > held) {
            addItem(itemId, count - held, false);
        } else if (count < held) {
            consumeItem(itemId, held - count, false);
        }
    }
}
