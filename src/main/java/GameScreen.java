import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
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
	boolean recordMenuFromScript;
	String savePrefix = "sg";
	String scriptPath;
	int lastZone;
	String[] tilesetPaths;
	String[] hitBoxScripts;
	int[][] hitBoxes;
	int selectedActorIndex;
	int probeTile;
	boolean blocked;
	String packagePath = null;
	String titleText;
	String subtitleText;
	int savedMapOffsetX;
	int savedMapOffsetY;
	int savedHeroX;
	int savedHeroY;
	int savedTravelX;
	int savedTravelY;
	byte savedHeroDirection;
	boolean hasSavedState;
	String[] taskLines;
	byte messageState;
	String statusText;
	Thread thread;
	byte gameState;
	byte previousState;
	static ResourceArchive dialog;
	static ResourceArchive popupDialog;
	static Image[] tileImages;
	static short[][] mapLayers;
	static int[] tilesetColumns;
	static int groundLayer = 0;
	static int collisionLayer = 0;
	public static Image backBuffer;
	public static Graphics backGraphics;
	public static int viewColumns;
	public static int viewRows;
	public static int viewWidth;
	public static int viewHeight;
	public static boolean viewDirty;
	static int mapColumns;
	static int mapRows;
	static int layerColumns;
	static int layerRows;
	static int tileWidth;
	static int tileHeight;
	int readOffset;
	int playerY;
	public static int mapOffsetX;
	public static int mapOffsetY;
	int shakeDuration;
	int shakeCounter;
	boolean shaking;
	static byte cachedImageCount;
	/**
	 * The value 40 sizes cachedImageNames, cachedImages and animations together. As a byte it cannot exceed
	 * 127.
	 */
	static byte cacheCapacity = 40;
	static String[] cachedImageNames = new String[cacheCapacity];
	static Image[] cachedImages = new Image[cacheCapacity];
	int entityCount;
	static byte cachedSpriteCount = 0;
	static byte spriteNameCapacity = 40;
	static String[] cachedSpriteNames = new String[spriteNameCapacity];
	static SpriteFrames[] animations = new SpriteFrames[cacheCapacity];
	String loadingHint;
	int transitionStep;
	byte transitionType;
	int animTick;
	boolean closingCurtain;
	int closingCurtainStep;
	Image[] logoImages;
	int logoTimer;
	int logoFrames;
	boolean menuVisible;
	Image titleBackground;
	Image[] titleImages;
	SpriteAnimator titleAnim;
	int cursorStep;
	int cursorFrame;
	int[][] particles;
	boolean particlesPaused;
	boolean soundEnabled;
	int maxTextLines;
	static String[] helpTexts;
	ListMenu messageMenu;
	boolean blackBackground;
	int remainingScrollX;
	int remainingScrollY;
	int cameraScrollStep;
	int portraitAction;
	int dialogTextColor;
	static String[] dialogTextLines;
	String dialogSpeaker;
	int dialogMode;
	boolean dialogBoxVisible;
	int skillCost;
	int messageTimeout;
	int messageElapsed;
	int dialogTopLine;
	Image[] portraitImages;
	SpriteAnimator portraitAnim;
	Image dialogBoxImage;
	SpriteAnimator overlayAnim;
	Image[] overlayImages;
	int overlayAnimX;
	int overlayAnimY;
	int overlayPictureX;
	int overlayPictureY;
	boolean overlayShaded;
	Image overlayPicture;
	static Image pointerImage;
	String dialogKeyword1;
	String dialogKeyword2;
	String dialogKeyword3;
	String dialogKeyword4;
	static int keywordColor1;
	static int keywordColor2;
	static int keywordColor3;
	static int keywordColor4;
	static String messageKeyword1;
	static String messageKeyword2;
	static String messageKeyword3;
	static String messageKeyword4;
	String choiceKeyword;
	public String[] options;
	boolean choiceCancelable;
	ListMenu choiceTextMenu;
	ListMenu choiceOptionMenu;
	String[][] optionLines;
	String[] allOptionLines;
	int optionTopLine;
	int selectedOptionLine;
	byte heroFacing;
	boolean nightShade;
	static int heroTileX = 0;
	static int heroTileY = 0;
	Image[] listItemIcons;
	Image[] inventoryIcons;
	int[][] inventorySlots;
	byte inventoryCursor;
	Image iconFrame;
	int heldItemId;
	int heldItemCount;
	String heldIconFile;
	Image heldItemIcon;
	int[][] animalSlots;
	Image grownAnimalImage;
	Image stageLabelImage;
	Image animalIcon;
	Image youngAnimalImage;
	Image healthLabelImage;
	Image selectedAnimalMarker;
	int chickenCount;
	int cowCount;
	int adultChickenCount;
	int adultCowCount;
	int selectedAnimal;
	int chickenItemId;
	int cowItemId;
	boolean endingPending;
	byte soundChoice;
	String[] saveSlotLabels;
	String[] loadSlotLabels;
	Image[] villagerPortraits;
	Image[] heartIcons;
	int portraitScroll;
	int villagerCount;
	int[] affection;
	Image warehouseBackground;
	Image giftPanel;
	int warehouseCursor;
	byte cursorGrid;
	int bagCursor;
	int warehousePage;
	boolean amountPromptOpen;
	Image giftPromptPanel;
	int giftAmount;
	int giftTarget;
	int rightColumnRow;
	int leftColumnRow;
	int shopGridCell;
	int shopGridPageCount;
	int shopGridPage;
	int shopGridCursor;
	int sellCount;
	static boolean onFarm = false;
	static Image waterIcon = null;
	static Image weedIcon = null;
	static Image[][] cropIcons = new Image[8][3];
	int harvestSlot;
	boolean animalSpawnPending;
	public static boolean onPasture = false;
	public static boolean awaitingBite = false;
	public static int biteTimer = 0;
	public static int troughGrass = 0;
	static Image troughGrassImage = null;
	int grassToAdd;
	Image grassIcon;
	int grassSlot;
	public static int eggsWaiting = 0;
	public static int milkWaiting = 0;
	public static Image eggImage = null;
	public static Image milkImage = null;
	Image heldItemPanel;
	int heldItemPanelOffset;
	boolean blackout;
	int craftCount;
	int walkDirection;
	int walkStep;
	int walkStepLimit;
	boolean scriptWalking;
	static Vector actors = new Vector(30);
	static Vector party = new Vector(3);
	Actor hero;
	int money;
	boolean actorMoving;
	byte actorMoveDirection;
	int actorMoveMode;
	Image sceneImage;
	int sceneScrollDirection;
	int sceneImageY;
	int sceneScrollSpeed;
	int sceneTimer;
	int sceneHoldTimer;
	int sceneEffect;
	Image sparkleImage;
	int[] sparkleX;
	int[] sparkleY;
	int[] sparkleFrame;
	int[] sparkleStartX;
	int[] sparkleStartY;
	int curtainMode;
	boolean curtainShown;
	int curtainStep;
	String statName;
	String statHint;
	int[] memberExpPoints;
	int[] memberNextLevelExp;
	int[] memberCurrentLevel;
	static int[] memberLife = new int[6];
	static int[] memberMaxLife = new int[6];
	static int[] memberMana = new int[6];
	static int[] memberMaxMana = new int[6];
	static int[] memberLuck = new int[6];
	static int[] memberLevel = new int[6];
	static int[] memberClass = new int[6];
	static int[] memberWeapon = new int[6];
	static int[] memberArmor = new int[6];
	static int[] memberAccessory = new int[6];
	boolean randomEventEnabled;
	int randomEventMinSteps;
	int randomEventChance;
	boolean sceneHidden;
	static int stepsSinceEvent;
	int[] rectX;
	int[] rectY;
	int[] rectWidth;
	int[] rectHeight;
	static boolean[] enemyAlive;
	Image[] scrollArrows;
	Image barEndImage;
	Image slotCursorImage;
	Image barFillImage;
	Image[] cornerAnimImages;
	SpriteAnimator bottomLeftAnim;
	SpriteAnimator bottomRightAnim;
	boolean enemyTurn;
	boolean enemyAttacking;
	boolean enemyHit;
	boolean enemyFleeing;
	boolean enemyBoss;
	ListMenu enemyMenu;
	byte[][] memberSkills;
	byte[] memberSkillCount;
	ListMenu skillMenu;
	static int[][] memberSkillLevels;
	int[][] itemTable;
	int[][] socketGems;
	int[][] bagSlots;
	int[][] questItemSlots;
	int[][] materialSlots;
	int[][] gemSlots;
	int[][][] memberEquip;
	int[][][] memberEquipExtra;
	int itemGridRows;
	int equipMemberIndex;
	int equipMemberId;
	ListMenu mainListMenu;
	Image[] shopIcons;
	String[] itemDescLines;
	boolean itemDescScrollable;
	int itemDescScrollY;
	int marqueeOffset;
	int[][] listedItems;
	ListMenu questItemMenu;
	int itemListMode;
	ListMenu itemListMenu;
	ListMenu targetMemberMenu;
	ListMenu useMenu;
	ListMenu materialDropMenu;
	ListMenu gemDropMenu;
	ListMenu partyMenu;
	ListMenu questMenu;
	ListMenu systemMenu;
	int itemListCursor;
	ListMenu discardConfirmMenu;
	ListMenu socketMenu;
	ListMenu soundMenu;
	ListMenu noGemNotice;
	int selectedSocket;
	ListMenu gemMenu;
	int[][] gemList;
	ListMenu inlayConfirmMenu;
	int chosenGem;
	ListMenu innMenu;
	ListMenu skillSlotMenu;
	int skillSlot;
	ListMenu forgeMenu;
	int skillMember;
	ListMenu equipSlotMenu;
	ListMenu equipChoiceMenu;
	int equipSlot;
	int[] equipChoiceRows;
	ListMenu equipConfirmMenu;
	Image[] systemMenuImages;
	byte clockTick;
	byte minute;
	byte hour;
	byte day;
	byte month;
	byte weekday;
	boolean clockRunning;
	boolean dayCycleActive;
	Image systemMenuPanel;
	Image itemPanelLabel1;
	Image itemPanelLabel2;
	Image slotFrame;
	Image emptyHandImage;
	ListMenu craftDoneMenu;
	ListMenu missingMaterialsMenu;
	ListMenu recipeMenu;
	int[] recipeIds;
	int craftableCount;
	int productHeldCount;
	String[] materialTexts;
	int craftIndex;
	ListMenu craftConfirmMenu;
	MapScene worldMap;
	int worldMapNode;
	int buyCategory;
	int heldCount;
	int sellCategory;
	int heldIndex;
	int tradeQuantity;
	ListMenu eventMenu;
	ListMenu buyListMenu;
	ListMenu giftItemMenu;
	ListMenu sellListMenu;
	ListMenu eventListMenu;
	int[] listItemIds;
	ListMenu sellConfirmMenu;
	Image shopIconImage;
	Image shopPanelImage;
	Image[] digitImages;
	int fadeTimer;
	boolean fadeDone;
	public int fadeAlpha;
	Image backgroundImage;
	Image[] layerImages;
	int[] layerX;
	int[] layerY;
	ListMenu systemOptionsMenu;
	ListMenu saveSlotMenu;
	ListMenu loadSlotMenu;
	ListMenu titleLoadMenu;
	Image challengeImage;
	String[] mainTaskLines;
	String[] sideTaskLines;
	static byte[] settings;
	ListMenu settingsMenu;
	boolean colorAdjusting;
	int colorStep;
	int soundVolume;
	int[] heroIds;
	int taskScroll;
	String[] textLines;
	byte helpMode;
	int textScrollY;
	int messageStyle;
	Image loadScreenImage;
	Image loadBarImage;
	ListMenu tutorialMenu;
	int storyStep;
	byte storyState;
	ListMenu storyMenu;
	ListMenu chapterMenu;
	int showNotifyCount;
	int hideNotifyCount;
	Image endingImage;
	String[] endingTextLines;
	String[] endingCreditLines;
	int endingImageOffsetX;
	int endingImageOffsetY;
	String[] creditsLines;
	int endingCreditsScroll;
	int endingCreditsScrollMax;
	int endingCreditsScrollStep;
	Image bonusImage;
	boolean fullSystemMenu;
	boolean vibrationEnabled;
	ListMenu helpTopicMenu;
	ListMenu seedShopMenu;
	ListMenu gameOverMenu;
	ListMenu toolShopMenu;
	boolean autoBattle;
	int autoDelay;
	static Graphics screenGraphics;
	boolean keepScreen;
	int volume;
	Hashtable imageCache;
	Image cacheImage;
	byte lastKey;
	static int hitRangeX;
	static int hitRangeY;
	static int columnStart;
	static int rowStart;
	static int columnEnd;
	static int rowEnd;
	static int bufferLeft;
	static int bufferTop;
	static int bufferRight;
	static int bufferBottom;
	static boolean xInOneBlock;
	static boolean yInOneBlock;
	static int splitWidth;
	static int splitHeight;
	static int cornerSplitWidth;
	static int cornerSplitHeight;
	private static int prevColumnStart;
	private static int prevRowStart;
	private static int prevColumnEnd;
	private static int prevRowEnd;
	static int viewLeftX;
	static int viewTopY;
	static int tileColumn;
	static int tileRow;
	static int tileValue;
	static int tileDrawX;
	static int tileDrawY;
	static int tileSheetIndex;
	static int tileTransform;
	static int tileSrcX;
	static int tileSrcY;

	static {
		// Six members with five skill slots each. These sizes must agree with memberSkills and
		// memberSkillCount built in the constructor.
		enemyAlive = new boolean[6];
		memberSkillLevels = new int[6][5];
		// Three setting bytes, matching the three bytes read and written first in the settings
		// record.
		settings = new byte[3];
		screenGraphics = null;
	}

	public GameScreen() {
		this.transitionType = 2;
		this.closingCurtain = false;
		this.closingCurtainStep = 0;
		this.logoFrames = 0;
		this.menuVisible = true;
		this.titleImages = new Image[1];
		this.titleAnim = null;
		this.cursorStep = 1;
		this.particlesPaused = false;
		this.soundEnabled = false;
		this.maxTextLines = 8;
		this.portraitAction = -1;
		this.dialogBoxVisible = true;
		this.dialogTopLine = 0;
		this.portraitImages = new Image[1];
		this.portraitAnim = null;
		this.dialogBoxImage = null;
		this.overlayAnim = null;
		this.overlayImages = new Image[1];
		this.overlayAnimX = 10;
		this.overlayAnimY = 0;
		this.overlayPictureX = 0;
		this.overlayPictureY = 0;
		this.overlayShaded = false;
		this.overlayPicture = null;
		this.choiceKeyword = null;
		this.optionTopLine = 0;
		this.selectedOptionLine = 0;
		this.heroFacing = 0;
		this.nightShade = false;
		this.inventoryIcons = new Image[8];
		this.inventorySlots = new int[8][2];
		this.inventoryCursor = 0;
		this.heldItemId = -1;
		this.heldItemCount = 0;
		this.heldIconFile = " ";
		this.heldItemIcon = null;
		this.animalSlots = new int[8][4];
		this.grownAnimalImage = null;
		this.stageLabelImage = null;
		this.animalIcon = null;
		this.youngAnimalImage = null;
		this.healthLabelImage = null;
		this.selectedAnimalMarker = null;
		this.chickenCount = 0;
		this.cowCount = 0;
		this.adultChickenCount = 0;
		this.adultCowCount = 0;
		this.selectedAnimal = 0;
		this.chickenItemId = 77;
		this.cowItemId = 78;
		this.endingPending = false;
		this.soundChoice = 0;
		this.portraitScroll = 0;
		this.villagerCount = 6;
		// Sized from villagerCount at construction. Raising villagerCount later does not grow this array.
		this.affection = new int[this.villagerCount];
		this.warehouseBackground = null;
		this.giftPanel = null;
		this.cursorGrid = 0;
		this.bagCursor = 0;
		this.warehousePage = 0;
		this.amountPromptOpen = false;
		this.giftPromptPanel = null;
		this.giftAmount = 0;
		this.giftTarget = -1;
		this.rightColumnRow = 0;
		this.leftColumnRow = 0;
		this.shopGridCell = 0;
		this.shopGridPageCount = 0;
		this.shopGridPage = 0;
		this.shopGridCursor = 0;
		this.sellCount = 0;
		this.harvestSlot = -1;
		this.animalSpawnPending = false;
		this.grassToAdd = 0;
		this.grassIcon = null;
		this.grassSlot = -1;
		this.heldItemPanel = null;
		this.heldItemPanelOffset = 0;
		this.blackout = false;
		this.craftCount = 0;
		this.sceneScrollDirection = -1;
		this.memberExpPoints = new int[6];
		this.memberNextLevelExp = new int[6];
		this.memberCurrentLevel = new int[6];
		this.randomEventEnabled = false;
		this.sceneHidden = false;
		this.cornerAnimImages = new Image[1];
		this.bottomLeftAnim = null;
		this.bottomRightAnim = null;
		this.enemyTurn = false;
		this.enemyAttacking = false;
		this.enemyHit = false;
		this.enemyFleeing = false;
		this.memberSkills = new byte[6][5];
		this.memberSkillCount = new byte[6];
		this.itemTable = new int[30][15];
		this.socketGems = new int[30][6];
		this.bagSlots = new int[40][2];
		this.questItemSlots = new int[50][2];
		this.materialSlots = new int[40][2];
		this.gemSlots = new int[20][2];
		this.memberEquip = new int[6][8][15];
		this.memberEquipExtra = new int[6][8][6];
		this.itemGridRows = 0;
		this.itemDescScrollY = 0;
		this.marqueeOffset = 0;
		this.systemMenuImages = new Image[2];
		this.clockTick = 0;
		this.minute = 0;
		this.hour = 6;
		this.day = 1;
		this.month = 6;
		this.weekday = 1;
		this.clockRunning = true;
		this.dayCycleActive = false;
		this.systemMenuPanel = null;
		this.itemPanelLabel1 = null;
		this.itemPanelLabel2 = null;
		this.slotFrame = null;
		this.emptyHandImage = null;
		this.layerImages = new Image[3];
		this.layerX = new int[3];
		this.layerY = new int[3];
		this.helpMode = 0;
		this.storyStep = 0;
		this.endingCreditsScroll = 0;
		this.endingCreditsScrollMax = 0;
		this.endingCreditsScrollStep = 0;
		this.fullSystemMenu = false;
		this.vibrationEnabled = false;
		this.autoDelay = 0;
		this.keepScreen = false;
		this.volume = 100;
		this.imageCache = new Hashtable();
		this.cacheImage = null;
		this.lastKey = -5;
		setFullScreenMode(true);
		GameCanvas.detectTransparentColor();
		// The screen size is fixed at 320x240.
		GameCanvas.screenWidth = 320;
		GameCanvas.screenHeight = 240;
		super.dirty = true;
		// One int per pixel for a quarter of the screen height. At 320x240 this is 320 * (240 >>
		// 2) = 320 * 60 = 19200 ints. It must come after the screen size
		// is assigned.
		GameCanvas.pixelBuffer = new int[GameCanvas.screenWidth * (GameCanvas.screenHeight >> 2)];
		this.taskLines = new String[40];
		// Every line starts as "" rather than null, so code reading taskLines never meets a
		// null entry.
		for (int i = 0; i < this.taskLines.length; i++) {
			this.taskLines[i] = "";
		}
		try {
			RecordStore store;
			// Opening with true creates the store on first launch. In that case getNumRecords() is
			// 0 and the defaults branch runs.
			if ((store = RecordStore.openRecordStore("set", true)).getNumRecords() > 0) {
				restoreSettings(store.getRecord(1));
				this.fullSystemMenu = true;
			} else {
				// no saved settings yet: use defaults
				settings[1] = 1;
				// Defaults only apply when no settings record exists yet. The same values reach
				// storage through saveSettings below.
				settings[0] = 1;
				settings[2] = 0;
				this.soundEnabled = false;
				this.vibrationEnabled = false;
				this.fullSystemMenu = true;
				this.autoBattle = false;
				this.volume = 100;
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		// This runs on both paths. On first launch it creates record 1 from the defaults.
		// Otherwise it rewrites the record with the values just restored.
		saveSettings();
		// This must run after the slot and table arrays above are allocated, since it fills every
		// one of them.
		resetTables();
		// The thread starts before loadNpcData(), so run() must tolerate resources that are not
		// loaded yet.
		this.thread = new Thread(this);
		this.thread.start();
		loadNpcData();
	}

// Setting --------------------------------

	private void restoreSettings(byte[] data) {
		// Restores the settings bytes, the GameCanvas records, soundVolume and option flags from one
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
			this.soundVolume = input.readInt();
			this.soundEnabled = input.readBoolean();
			this.vibrationEnabled = input.readBoolean();
			this.fullSystemMenu = input.readBoolean();
			this.autoBattle = input.readBoolean();
			this.volume = input.readInt();
			input.close();
			byteInput.close();
		} catch (Exception e) {
			// If the record is shorter or unreadable, the fields read before the failure keep
			// their new values and the rest keep whatever they held. No error reaches the caller.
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
			output.writeInt(this.soundVolume);
			output.writeBoolean(this.soundEnabled);
			output.writeBoolean(this.vibrationEnabled);
			output.writeBoolean(this.fullSystemMenu);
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
		} catch (Exception e) {
			// On any store or stream failure nothing is reported, and the in-memory values stay as
			// they are. An opened store is still closed.
			try {
				store.closeRecordStore();
			} catch (Exception closeError) {
			}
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
				// ch - '0' maps '0' to '9' onto cells 0 to 9.
				g.drawImage(this.digitImages[ch - '0'], x + 6 * i, y, 0);
			}
		}
	}

	/**
	 * Puts every slot table into its empty state. -1 marks "no item or skill" and 0 is the paired
	 * count or value.
	 */
	private void resetTables() {
		// The bounds 6 and 5 are fixed here. They must match memberSkills, memberSkillLevels and
		// memberSkillCount, or indexing overruns or leaves rows uncleared.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				this.memberSkills[i][j] = -1;
				memberSkillLevels[i][j] = 0;
			}
			this.memberSkillCount[i] = 0;
		}
		int bagCount = this.bagSlots.length;
		for (int i = 0; i < bagCount; i++) {
			// Column 0 holds the id, with -1 meaning empty, and column 1 holds the quantity.
			this.bagSlots[i][0] = -1;
			this.bagSlots[i][1] = 0;
		}
		int questItemSlotCount = this.questItemSlots.length;
		for (int i = 0; i < questItemSlotCount; i++) {
			this.questItemSlots[i][0] = -1;
			this.questItemSlots[i][1] = 0;
		}
		int materialSlotCount = this.materialSlots.length;
		for (int i = 0; i < materialSlotCount; i++) {
			this.materialSlots[i][0] = -1;
			this.materialSlots[i][1] = 0;
		}
		int inventorySlotCount = this.inventorySlots.length;
		for (int i = 0; i < inventorySlotCount; i++) {
			this.inventorySlots[i][0] = -1;
			this.inventorySlots[i][1] = 0;
		}
		int animalSlotCount = this.animalSlots.length;
		for (int i = 0; i < animalSlotCount; i++) {
			this.animalSlots[i][0] = -1;
			this.animalSlots[i][1] = 0;
			this.animalSlots[i][2] = 0;
			this.animalSlots[i][3] = 0;
		}
		int gemSlotCount = this.gemSlots.length;
		for (int i = 0; i < gemSlotCount; i++) {
			this.gemSlots[i][0] = -1;
			this.gemSlots[i][1] = 0;
		}
		int itemRows = this.itemTable.length;
		for (int i = 0; i < itemRows; i++) {
			int columns = this.itemTable[i].length;
			for (int j = 0; j < columns; j++) {
				// Every cell is -1, not only column 0, so each value in a row starts as "unset".
				this.itemTable[i][j] = -1;
			}
		}
		int socketGemRows = this.socketGems.length;
		for (int i = 0; i < socketGemRows; i++) {
			int columns = this.socketGems[i].length;
			for (int j = 0; j < columns; j++) {
				this.socketGems[i][j] = -1;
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
                // When both soundMenu and noGemNotice exist, the same key goes to both.
                if (soundMenu != null) {
                    soundMenu.handleKey(key);
                }
                if (noGemNotice != null) {
                    noGemNotice.handleKey(key);
                    return;
                }
                break;
            case -2:
                if (missingMaterialsMenu != null) {
                    missingMaterialsMenu.handleKey(key);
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
                	// quits. Help sets helpMode 1, which uses the full-screen scroll limits; about
                	// keeps whatever helpMode was set before.
                	switch (cursorFrame){
                	case 0:
                        particlesPaused=true;
                        GameCanvas.stopMusic();
                        initGame(false);
                		break;
                	case 1:
						initGame(true);
                		break;
                	case 2:
                        textScrollY=0;
                        textLines = GameCanvas.wrapText(Labels.helpText, 155);
                        gameState=6;
                        helpMode=1;
                		break;
                	case 3:
                        textScrollY=0;
                        textLines=GameCanvas.wrapText(Labels.aboutText, 155);
                        gameState=7;
                		break;
                	case 5:
                        GameCanvas.stopMusic();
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
                if (this.titleLoadMenu != null && this.titleLoadMenu.isFocused()) {
                    this.titleLoadMenu.handleKey(key);
                    if (key == 7) {
                        this.titleLoadMenu = null;
                        this.gameState = 3;
                    }
                }
                break;
            case 6:
            case 7:
                switch (key) {
                    case 1:
                    case 116:
                        if (this.helpMode == 2) {
                            // Text scrolls in 22-pixel lines. In helpMode 2 the view is 208 pixels
                            // high. Scrolling up from the top re-centres it at (screenHeight -
                            // 208) / 2, which is 56 on a 320-pixel screen, instead of clamping at
                            // 0.
                            if (this.textScrollY < 0) {
                                this.textScrollY += 22;
                            } else {
                                this.textScrollY = (GameCanvas.screenHeight - 208) / 2;
                            }
                        } else if (this.textScrollY < 0) {
                            this.textScrollY += 22;
                        } else {
                            this.textScrollY = 0;
                        }
                        break;
                    case 2:
                    case 98:
                        if (this.helpMode == 2) {
                            // Down stops once textScrollY reaches the page length minus the view
                            // height. The check is made before stepping, so it can pass that limit
                            // by less than one line. For example, 20 lines in a 320-pixel view
                            // stop at -132 (the limit is -120).
                            if (this.textScrollY > -(this.textLines.length * 22 - 208)) {
                                this.textScrollY -= 22;
                            }
                        } else if (this.textScrollY > -(this.textLines.length * 22 - GameCanvas.screenHeight)) {
                            this.textScrollY -= 22;
                        }
                        break;
                    case 7:
                        this.textLines = null;
                        if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.systemOptionsMenu == null) {
                            this.gameState = 3;
                        } else {
                            this.gameState = 26;
                            this.systemOptionsMenu.show();
                        }
                        break;
                }
                return;
            case 11:
                // While an action is pending the map ignores every key, including the soft keys.
                if (this.scriptWalking) return;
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
            		if(GameCanvas.scriptState==5){
						if(!blocked && getEntity(selectedActorIndex)!=null && skillMenu==null){
							if(getEntity(selectedActorIndex).canTurn){
								getEntity(selectedActorIndex).setDirection(hero.frame);
							}
							if(getEntity(selectedActorIndex).scriptPath!=null){
								this.loadTextLines(dialog, getEntity(selectedActorIndex).scriptPath);
							}
							this.setScriptState(3);
						}
						// Independently of the entity above, a map tile in front of the player
						// triggers its script. The file must lie inside the mapColumns * mapRows
						// grid and be found by findHitBox at the player's own tile. Files under
						// "npcs" are excluded.
						this.probeTile = this.tileInDirection(this.hero, this.hero.frame);
						int hitBox;
						// Interact with a scripted map tile in front of the player
						if (this.probeTile >= 0 && this.probeTile < mapColumns*mapRows
								&& (hitBox = this.findHitBox(this.hero.posX, this.hero.posY)) > -1
								&& !this.hitBoxScripts[hitBox].startsWith("npcs")) {
							// state is parked at -1 while the script loads and then restored.
							// previousState is left at -1 afterwards, so any earlier value saved
							// there is lost.
							this.previousState = this.gameState;
							this.gameState = -1;
							this.loadTextLines(dialog, "/" + this.hitBoxScripts[hitBox]);
							this.gameState = this.previousState;
							this.previousState = -1;
							this.setScriptState(3);
						}
            		}
					// Fire is latched after clearing the direction flags, so fire and a direction
					// are never both set. This latch happens whatever GameCanvas.scriptState holds, not only 5.
					GameCanvas.keyFire=false;
					GameCanvas.keyRight=false;
					GameCanvas.keyLeft=false;
					GameCanvas.keyDown=false;
					GameCanvas.keyUp=false;
					GameCanvas.keyFire=true;
            		break;
            	case 6:
            		if(GameCanvas.scriptState==5){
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
            	// Key 117 sets the clock to 21:59 (hour 21, minute 59). Key 106 is accepted and
            	// ignored.
            	case 117:
            		hour=21;
            		minute=59;
            		break;
            	}
                return;
            case 21:
                if (!GameCanvas.isActionKey(key) && key != 2 && key != 98) {
                    break;
                }
                // Dialog text advances two lines per press. Once past the end, the talk ends and
                // the game returns to the world map (57) if one is open, otherwise to the
                // map with previousState 21. While sceneHidden is set, only setScriptState(3) runs.
                this.dialogTopLine += 2;
                if (GameScreen.dialogTextLines != null && this.dialogTopLine >= GameScreen.dialogTextLines.length) {
                    int entityIndex;
                    if ((entityIndex = this.findEntityIndex(this.dialogSpeaker)) != -1) {
                        actors.elementAt(entityIndex);
                    }
                    this.selectedActorIndex = -1;
                    this.blackBackground = false;
                    if (this.worldMap == null) {
                        if (this.sceneHidden) {
                            this.setScriptState(3);
                        } else {
                            this.gameState = 11;
                            this.previousState = 21;
                            this.setScriptState(3);
                        }
                    } else {
                        this.gameState = 57;
                        this.setScriptState(3);
                    }
                }
                break;
            case 22:
            case 62:
                this.messageMenu = null;
                this.messageElapsed = 0;
                System.gc();
                if (this.worldMap == null) {
                    this.gameState = this.previousState;
                } else {
                    this.gameState = 57;
                }
                this.setScriptState(3);
                break;
            case 24:
                if (key == 7) {
                    this.sceneImage = null;
                    if (this.sparkleImage != null) {
                        this.sparkleImage = null;
                    }
                    GameCanvas.inputLocked = false;
                    for (int i = 0; i < this.tilesetPaths.length; ++i) {
                        this.loadTileset(this.tilesetPaths[i], i);
                    }
                    this.gameState = 11;
                    this.setScriptState(3);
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
                        	this.youngAnimalImage = GameCanvas.loadImage("/ji_zi1.png");
                            this.healthLabelImage = GameCanvas.loadImage("/ji_zi2.png");
                            this.grownAnimalImage = GameCanvas.loadImage("/ji1.png");
                            this.stageLabelImage = GameCanvas.loadImage("/ji2.png");
                            GameCanvas.loadImage("/ji3.png");
                            this.animalIcon = GameCanvas.loadImage("/yangbanji.png");
                            GameCanvas.loadImage("/yinying.png");
                            this.selectedAnimalMarker = GameCanvas.loadImage("/shuijing.png");
                            this.gameState = 64;
                            break;
                        case 3: 
                        	this.youngAnimalImage = GameCanvas.loadImage("/ji_zi1.png");
                            this.healthLabelImage = GameCanvas.loadImage("/ji_zi2.png");
                            this.grownAnimalImage = GameCanvas.loadImage("/niu1.png");
                            this.stageLabelImage = GameCanvas.loadImage("/niu2.png");
                            GameCanvas.loadImage("/niu3.png");
                            this.animalIcon = GameCanvas.loadImage("/yangbanniu.png");
                            GameCanvas.loadImage("/yinying.png");
                            this.selectedAnimalMarker = GameCanvas.loadImage("/shuijing.png");
                            this.gameState = 66;
                            break;
                        case 4: 
                        	this.openAffectionScreen();
                            break;
                        case 5:
                        	this.openTaskList();
                        	break;
                        case 6: 
                        	if (fullSystemMenu) {
                                this.systemOptionsMenu = new ListMenu(null, Labels.systemOptionsFull, 0, 0, Labels.systemOptionsFull.length, 1, 160);
                            } else {
                                this.systemOptionsMenu = new ListMenu(null, Labels.systemOptions, 0, 0, Labels.systemOptions.length, 1, 100);
                            }
                            this.systemOptionsMenu.centerVertically();
                            this.systemOptionsMenu.centerHorizontally();
                            this.systemOptionsMenu.show();
                            this.gameState = 26;
                            break;
                    }
                    break;
                    case 7: 
                        // Leaving the pause menu drops its images. systemMenuImages must have at least
                        // two entries here.
                        this.gameState = 11;
                        GameCanvas.scriptState = 5;
                        this.shopIcons = null;
                        this.systemMenuImages[1] = null;
                        this.systemMenuImages[0] = null;
                        this.systemMenuPanel = null;
                        this.emptyHandImage = null;
                        this.selectedAnimalMarker = null;
                        this.animalIcon = null;
                        this.stageLabelImage = null;
                        this.grownAnimalImage = null;
                        this.healthLabelImage = null;
                        this.youngAnimalImage = null;
                        this.heartIcons = null;
                        this.villagerPortraits = null;
                        break;
                }
                break;
            case 26:
                if (this.systemOptionsMenu != null && this.systemOptionsMenu.isFocused()) {
                    this.systemOptionsMenu.handleKey(key);
                    if (key == 7) {
                        this.systemOptionsMenu = null;
                        this.gameState = 25;
                    }
                }
                break;
            case 27:
            	if (socketMenu != null && socketMenu.isFocused()) {
                    socketMenu.handleKey(key);
                    if (key == 7) {
                        socketMenu = null;
                        this.gameState = 27;
                        itemListMenu.show();
                    }
                    return;
                }
                // Two grids share these keys. cursorGrid 0 is the bag page of 12 cells in three rows
                // of four (warehouseCursor 0..11). cursorGrid 1 is the 8-slot inventory in two rows of
                // four (bagCursor 0..7). Vertical moves run in one loop through five rows:
                // bag row 0, 1, 2, inventory row 0, inventory row 1, then back to bag row 0.
                switch (key) {
                	case 1:
                	case 116:
                        // Up from the bag's top row jumps to the same column of the inventory's
                        // bottom row. For example, bag cell 2 goes to slot 6. The += 8 on
                        // warehouseCursor has no effect while cursorGrid is 1, because every path back
                        // into the bag assigns warehouseCursor again.
                        if (this.cursorGrid == 0) {
                            if (this.warehouseCursor <= 3) {
                                this.cursorGrid = 1;
                                this.bagCursor = 4+this.warehouseCursor;
                                this.warehouseCursor+=8;
                            } else {
                                this.warehouseCursor-=4;
                            }
                        } else {
                            // Up from the inventory's top row lands in the same column of the
                            // bag's bottom row, so slot 1 goes to bag cell 9.
                            if (this.bagCursor < 4) {
                                this.cursorGrid = 0;
                                this.warehouseCursor = 8+this.bagCursor;
                            } else {
                                this.bagCursor-=4;
                            }
                        }
                		break;
                		
                	case 2:
                	case 98:
                        if (this.cursorGrid == 0) {
                            // Down from the bag's bottom row enters the inventory's top row, so
                            // cell 10 goes to slot 2. Down from the inventory's bottom row returns
                            // to the bag's top row.
                            if (this.warehouseCursor >= 8) {
                                this.cursorGrid = 1;
                                this.bagCursor=this.warehouseCursor-8;
                                this.warehouseCursor-=8;
                            } else {
                                this.warehouseCursor+=4;
                            }
                        } else {
                            if (this.bagCursor < 4) {
                                this.bagCursor+=4;
                            } else {
                                this.cursorGrid = 0;
                                this.warehouseCursor=this.bagCursor-4;
                            }
                        }
                		break;
                		
                	case 3: 
                	case 102:
                        if (this.cursorGrid == 0) {
                            // Left from bag cell 0 moves back one page and puts the cursor on that
                            // page's last cell. From page 0 it wraps to page listedItems.length /
                            // 12, so 25 items give page 2. With no items the page stays at 0.
                            if (this.warehouseCursor <= 0) {
                                if (this.warehousePage == 0) {
                                    if (this.listedItems != null) {
                                        this.warehousePage=this.listedItems.length/12;
                                    }
                                } else {
                                    --this.warehousePage;
                                }
                                this.warehouseCursor = 11;
                            } else {
                                --this.warehouseCursor;
                            }
                        } else {
                            if (this.bagCursor > 0) {
                                --this.bagCursor;
                            } else {
                                this.bagCursor = 7;
                            }
                        }
                    	break;
                    	
                    case 4: 
                    case 104:
                        if (this.cursorGrid == 0) {
                            // Right from cell 11 moves forward one page only while the next page
                            // starts inside listedItems. With 25 items, pages 0, 1 and 2 are
                            // visited, then the page wraps to 0.
                            if (this.warehouseCursor >= 11) {
                                if (this.listedItems != null) {
                                    if ((this.warehousePage+1)*12 < this.listedItems.length) {
                                        ++this.warehousePage;
                                    } else {
                                        this.warehousePage = 0;
                                    }
                                }
                                this.warehouseCursor = 0;
                            } else {
                                ++this.warehouseCursor;
                            }
                        } else {
                            if (this.bagCursor < 7) {
                                ++this.bagCursor;
                            } else {
                                this.bagCursor = 0;
                            }
                        }
                		break;
                		
                    case 5: 
                    case 6: 
                    case 103:
                        if (this.cursorGrid == 0) {
                        	// The absolute bag index is warehouseCursor + warehousePage * 12, so cell 3
                        	// on page 1 is entry 15. An empty or already emptied cell (null icon)
                        	// ignores the key.
                        	if(this.listItemIcons==null||this.warehouseCursor+this.warehousePage*12>=this.listItemIcons.length||this.listItemIcons[this.warehouseCursor+this.warehousePage*12]==null){
                        		return;
                        	}
                            // Find the inventory slot that already holds this item id. If several
                            // slots match, the last one wins.
                            boolean found = false;
                            int slot = -1;
                            for (int j = 0; j < this.inventorySlots.length; ++j) {
                                if (this.inventorySlots[j][0] == this.listedItems[this.warehouseCursor+this.warehousePage*12][0]) {
                                    found = true;
                                    slot = j;
                                }
                            }
                            // If no slot holds the item, take the first slot whose id is -1. slot
                            // stays -1 when every slot is occupied.
                            if (!found) {
                                for (int k = 0; k < this.inventorySlots.length; ++k) {
                                    if (this.inventorySlots[k][0] == -1) {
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
                                if (this.inventorySlots[slot][1]+this.listedItems[this.warehouseCursor+this.warehousePage*12][1] <= 9) {
                                    this.addItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], this.listedItems[this.warehouseCursor+this.warehousePage*12][1], true);
                                    this.consumeItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], this.listedItems[this.warehouseCursor+this.warehousePage*12][1], false);
                                    this.listItemIcons[this.warehouseCursor+this.warehousePage*12] = null;
                                } else {
                                    // Otherwise only enough to reach 9 moves, and the rest stays
                                    // in the bag. For example, 6 held and 5 in the bag moves 3 and
                                    // leaves 2. The cell keeps its icon while anything remains.
                                    this.listedItems[this.warehouseCursor+this.warehousePage*12][1]-=9-this.inventorySlots[slot][1];
                                    this.consumeItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], 9-this.inventorySlots[slot][1], false);
                                    this.addItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], 9-this.inventorySlots[slot][1], false);
                                    if (this.listedItems[this.warehouseCursor+this.warehousePage*12][1] <= 0) {
                                        this.listItemIcons[this.warehouseCursor+this.warehousePage*12] = null;
                                    }
                                }
                            } else {
                                // A new slot also takes at most 9. From a bag stack of 14, 9 move
                                // and 5 stay in the bag.
                                if (slot != -1) {
                                    if (this.listedItems[this.warehouseCursor+this.warehousePage*12][1] > 9) {
                                        this.addItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], 9, false);
                                        this.consumeItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], 9, false);
                                        this.listedItems[this.warehouseCursor+this.warehousePage*12][1] -= 9;
                                    } else {
                                        this.addItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], this.listedItems[this.warehouseCursor+this.warehousePage*12][1], false);
                                        this.consumeItem(this.listedItems[this.warehouseCursor+this.warehousePage*12][0], this.listedItems[this.warehouseCursor+this.warehousePage*12][1], false);
                                        this.listItemIcons[this.warehouseCursor+this.warehousePage*12] = null;
                                        milkWaiting=0;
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
                        	// bag list is then rebuilt from bagSlots with itemListMode reset
                        	// to 0, so the cursor's page may now show different items.
                        	if(this.inventoryIcons[this.bagCursor]==null)
                        		return;
                            this.addItemToPack(this.inventorySlots[this.bagCursor][0], this.inventorySlots[this.bagCursor][1], false);
                            this.removeItem(this.inventorySlots[this.bagCursor][0], this.inventorySlots[this.bagCursor][1], false);
                            this.itemListMode=0;
                            this.listedItems=this.filterByLayout(this.bagSlots);
                            if(this.listedItems!=null){
                            	String[] itemLabels = new String[this.listedItems.length];
                                for (int i = 0; i < itemLabels.length; ++i) {
                                    itemLabels[i] = GameCanvas.itemTitles[this.listedItems[i][0]]+"      X"+this.listedItems[i][1];
                                }
                                this.loadIcons(this.listedItems);
                            	// The menu is placed relative to a centred 176x208 area. On a
                            	// 240x320 screen, x is 32 + 10 = 42 and y is -20 + 56 + 48 = 84.
                            	this.itemListMenu = new ListMenu(null, itemLabels, (GameCanvas.screenWidth - 176) / 2 + 10, -20 + (GameCanvas.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.itemListMenu.wideText = true;
                            	this.itemListMenu.drawFrame= false;
                            	this.itemListMenu.show();
                            }else{
                            	this.loadIcons(this.listedItems);
                                // An empty bag still gets a one-line menu, so itemListMenu is never
                                // left null after this key.
                                String[] itemLabels = { "没有物品" };
                            	
                            	this.itemListMenu = new ListMenu(null, itemLabels, (GameCanvas.screenWidth - 176) / 2 + 10, -20 + (GameCanvas.screenHeight - 208) / 2 + 12 * 4, 5, 1, 140);
                            	this.itemListMenu.wideText = true;
                            	this.itemListMenu.drawFrame= false;
                            	this.itemListMenu.show();
                            	return;
                            }
                        }
                    	break;
                    	
                    case 7: 
                        this.gameState = 11;
                        GameCanvas.scriptState = 5;
                        this.slotFrame=null;
                        this.slotCursorImage=null;
                        this.warehouseBackground=null;
                        this.warehousePage=0;
                        this.warehouseCursor=0;
                        this.itemListMenu=null;
                    	break;
                }
                break;
            case 28:
                if (equipSlotMenu != null && equipSlotMenu.isFocused()) {
                    switch (key) {
                    case 1:
                    case 2:
                    case 98:
                    case 116:
                        equipSlotMenu.handleKey(key);
                        return;
                    case 6: 
                    case 5: 
                    case 103:
                        equipSlotMenu.handleKey(key);
                        return;
                    case 3: 
                    case 102:
                        this.equipMemberIndex--;
                        if (this.equipMemberIndex < 0) {
                            this.equipMemberIndex = this.heroIds.length - 1;
                        }
                        // Left and right step equipMemberIndex through heroIds, wrapping at both
                        // ends, and rebuild the equip menu for that member.
                        this.equipMemberId = this.heroIds[this.equipMemberIndex];
                        GameCanvas.loadImage("/grt"+this.equipMemberId+".png");
                        this.buildEquipMenu();
                        return;
                    case 4: 
                    case 104:
                        ++this.equipMemberIndex;
                        if (this.equipMemberIndex > this.heroIds.length - 1) {
                            this.equipMemberIndex = 0;
                        }
                        this.equipMemberId = this.heroIds[this.equipMemberIndex];
                        GameCanvas.loadImage("/grt"+this.equipMemberId+".png");
                        this.buildEquipMenu();
                        return;
                    case 7: 
                        this.equipSlotMenu = null;
                        this.initMode(0);
                        return;		
                    }
                    return;
                }
                if (equipChoiceMenu != null && equipChoiceMenu.isFocused()) {
                    equipChoiceMenu.handleKey(key);
                    if (key == 7) {
                        equipChoiceMenu = null;
                        // Closing either confirmation reopens equipSlotMenu, so equipSlotMenu must still
                        // exist here.
                        this.equipSlotMenu.show();
                    }
                    return;
                }
                if (equipConfirmMenu != null && equipConfirmMenu.isFocused()) {
                    equipConfirmMenu.handleKey(key);
                    if (key == 7) {
                        equipConfirmMenu = null;
                        equipChoiceMenu = null;
                        this.equipSlotMenu.show();
                    }
                }
                break;
            case 29:
                if (key == 1||key == 116) {
                    // selectedOptionLine is the number of option lines in all groups before the selected
                    // one, and optionTopLine is the first visible line. Moving up subtracts the
                    // previous group's length. It then clamps the offset so the new group's first
                    // line is not above the view.
                    if (this.choiceOptionMenu.getCursor() - 1 >= 0) {
                        this.selectedOptionLine -= this.optionLines[this.choiceOptionMenu.getCursor() - 1].length;
                        this.choiceOptionMenu.cursor--;
                    }
                    if (this.optionTopLine > this.selectedOptionLine) {
                        this.optionTopLine = this.selectedOptionLine;
                    }
                }
                // Moving down adds the current group's length before advancing. The view is then
                // scrolled so the new group's last line sits on the bottom row. For example, with
                // group lengths 3, 4, 2 and visibleRows 4, going down from group 0 gives selectedOptionLine
                // 3, group end 7 and optionTopLine 3.
                if ((key == 2||key == 98) && this.choiceOptionMenu.getCursor() + 1 < this.choiceOptionMenu.items.length) {
                    this.selectedOptionLine += this.optionLines[this.choiceOptionMenu.getCursor()].length;
                    this.choiceOptionMenu.cursor++;
                    if (this.optionTopLine + this.choiceOptionMenu.visibleRows <= this.selectedOptionLine + this.optionLines[this.choiceOptionMenu.getCursor()].length) {
                        this.optionTopLine = this.selectedOptionLine + this.optionLines[this.choiceOptionMenu.getCursor()].length - this.choiceOptionMenu.visibleRows;
                    }
                }
                if (GameCanvas.isActionKey(key)) {
                    this.choiceOptionMenu.handleKey(key);
                }
                // The dialog can only be left after choiceCancelable is set. On leaving, progress for
                // this caption is stored as the last option index, and the dialog buffers are
                // dropped before returning to the map (11) or the world map (57).
                if (key == 7 && this.choiceCancelable) {
                    GameCanvas.keywordValues[this.indexOfKeyword(this.choiceKeyword)] = this.choiceOptionMenu.items.length - 1;
                    this.choiceTextMenu = null;
                    this.choiceOptionMenu = null;
                    this.optionLines = null;
                    this.allOptionLines = null;
                    System.gc();
                    if (this.worldMap == null) {
                        this.gameState = 11;
                    } else {
                        this.gameState = 57;
                    }
                    this.setScriptState(3);
                }
                break;
            case 33:
            	if(questItemMenu != null && questItemMenu.isFocused()){
            		questItemMenu.handleKey(key);
            		if(this.listedItems!=null){
            			// After each key the selected item's description is rewrapped at width 85.
            			// More than 10 lines makes it scrollable.
            			this.itemDescLines = GameCanvas.wrapText(GameCanvas.itemDetails[this.listedItems[this.questItemMenu.getCursor()][0]], 85);
            			if (this.itemDescLines.length > 10) {
            				this.itemDescScrollable = true;
                        }
            			else {
            				this.itemDescScrollable = false;
                        }
            		}
            		if (key == 7) {
            			this.questItemMenu = null;
            			this.gameState = 25;
            			this.mainListMenu.show();
            		}
            	}
            	break;
            case 34:
            	// The 8 slots form two rows of four. Up and down switch rows (slot plus or minus
            	// 4), and left/right wrap between 0 and 7.
            	if ((key == 116||key == 1||key == 98||key == 2)) {
            		if(this.inventoryCursor<4){
            			this.inventoryCursor+=4;
            		}else{
            			this.inventoryCursor-=4;
            		}
            	}
            	if (key == 102||key == 3) {
            		if(this.inventoryCursor==0){
            			this.inventoryCursor=7;
            		}else{
            			this.inventoryCursor--;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.inventoryCursor==7){
            			this.inventoryCursor=0;
            		}else{
            			this.inventoryCursor++;
            		}
            	}
                if (key == 6||key== 5||key == 103) {
                	
                	// With an empty hand (heldItemId -1), the slot's whole stack is lifted
                	// into the hand and its inventory entry removed. Picking an empty slot
                	// therefore leaves the hand empty. Negative ids get a blank label instead of
                	// a GameCanvas.itemIconNames lookup.
                	if (this.heldItemId == -1) {
                		this.heldItemCount=this.inventorySlots[this.inventoryCursor][1];
                		this.heldItemId = this.inventorySlots[this.inventoryCursor][0];
                        if(this.heldItemId>=0)
                        	this.heldIconFile = GameCanvas.itemIconNames[heldItemId];
                        else
                        	this.heldIconFile =" ";
                        this.heldItemIcon=this.inventoryIcons[this.inventoryCursor];
                        this.removeItem(this.inventorySlots[this.inventoryCursor][0], this.inventorySlots[this.inventoryCursor][1], false);
                	} else {
                        // With an item in hand, hand and slot swap id, count and icon. For
                        // example, holding 5 x3 over a slot with 7 x2 leaves 5 x3 in the slot and
                        // 7 x2 in the hand.
                        int slotItemId = this.inventorySlots[this.inventoryCursor][0];
                        Image slotIcon = this.inventoryIcons[this.inventoryCursor];
                        int slotItemCount = this.inventorySlots[this.inventoryCursor][1];
                    	
                        this.inventorySlots[this.inventoryCursor][0] = this.heldItemId;
                        this.inventoryIcons[this.inventoryCursor] = this.heldItemIcon;
                        this.inventorySlots[this.inventoryCursor][1] = this.heldItemCount;
                        
                    	if(this.inventorySlots[this.inventoryCursor][0]==-1){
                    		this.addItem(this.heldItemId, this.heldItemCount, false);
                    	}
                        this.heldItemId = slotItemId;
                        if(this.heldItemId>=0)
                        	this.heldIconFile = GameCanvas.itemIconNames[this.heldItemId];
                        else
                        	this.heldIconFile =" ";
                        this.heldItemIcon = slotIcon;
                        this.heldItemCount = slotItemCount;
                	}
                }
                if (key == 7) {
                	System.gc();
                    this.gameState = 25;
                }
                break;
            case 35:
                // The first open panel in this fixed order takes the key. Closing any of them
                // returns to the bag (27) and reopens itemListMenu.
                if (this.partyMenu != null && this.partyMenu.isFocused()) {
                    this.partyMenu.handleKey(key);
                    if (key == 7) {
                        this.partyMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.questMenu != null && this.questMenu.isFocused()) {
                    this.questMenu.handleKey(key);
                    if (key == 7) {
                        this.questMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.innMenu != null && this.innMenu.isFocused()) {
                    this.innMenu.handleKey(key);
                    if (key == 7) {
                        this.innMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.useMenu != null && this.useMenu.isFocused()) {
                    this.useMenu.handleKey(key);
                    if (key == 7) {
                        this.useMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.systemMenu != null && this.systemMenu.isFocused()) {
                    this.systemMenu.handleKey(key);
                    if (key == 7) {
                        this.systemMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.materialDropMenu != null && this.materialDropMenu.isFocused()) {
                    this.materialDropMenu.handleKey(key);
                    if (key == 7) {
                        this.materialDropMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.gemDropMenu != null && this.gemDropMenu.isFocused()) {
                    this.gemDropMenu.handleKey(key);
                    if (key == 7) {
                        this.gemDropMenu = null;
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.targetMemberMenu != null && this.targetMemberMenu.isFocused()) {
                    this.targetMemberMenu.handleKey(key);
                    if (key == 7) {
                        this.targetMemberMenu = null;
                        if (this.forgeMenu != null) {
                            this.forgeMenu = null;
                        }
                        this.gameState = 27;
                        this.itemListMenu.show();
                    }
                    return;
                }
                if (this.discardConfirmMenu != null && this.discardConfirmMenu.isFocused()) {
                    this.discardConfirmMenu.handleKey(key);
                }
                break;
            case 36:
                break;
            case 37:
                // An open inlayConfirmMenu takes the key before gemMenu. Closing gemMenu
                // reopens socketMenu, which must exist.
                if (this.inlayConfirmMenu != null && this.inlayConfirmMenu.isFocused()) {
                    this.inlayConfirmMenu.handleKey(key);
                    return;
                }
                if (this.gemMenu != null && this.gemMenu.isFocused()) {
                    this.gemMenu.handleKey(key);
                    if (key == 7) {
                        this.gemMenu = null;
                        this.gameState = 27;
                        this.socketMenu.show();
                    }
                }
                break;
            case 39:
                // heldIndex is looked up for the item under the cursor before any move. Fire and
                // the confirm screen (43) rely on it.
                if (key == 1||key == 2||key == 116||key == 98||key == 5||key == 103 || key == 6) {
                    if (this.shopGridCursor < this.listItemIds.length) {
                        this.heldIndex = this.indexOfKey(this.inventorySlots, this.listItemIds[this.shopGridCursor]);
                    }
                }
                // The buy grid shows 6 cells per page in two columns, so there are three rows.
                // shopGridCursor runs over shopGridPageCount * 6 cells, shopGridCell (0..5) is the cell
                // within the visible page, and shopGridPage is the page. buyListMenu is stepped with
                // key 2 (down) or 1 (up) to keep its selection beside the cursor, but only while
                // the cursor is on a real item.
                switch (key) {
	                case 104:
	                case 4:
	                    if (this.shopGridCursor < this.shopGridPageCount*6 - 1) {
	                        ++this.shopGridCursor;
	                    } else {
	                        this.shopGridCursor = 0;
	                    }
	                    if (this.shopGridCursor < this.listItemIds.length) {
	                        this.buyListMenu.handleKey(2);
	                    }
	                    if (this.shopGridCell < 5) {
	                        ++this.shopGridCell;
	                    } else {
	                        if (this.shopGridPage < this.shopGridPageCount - 1) {
	                            ++this.shopGridPage;
	                        } else {
	                            this.shopGridPage = 0;
	                        }
	                        this.shopGridCell = 0;
	                    }
	                    break;
	                case 5:
	                case 103:
	                    if (this.shopGridCursor < this.listItemIds.length) {
	                        // Items whose id equals chickenItemId or cowItemId are limited by
	                        // chickenCount and cowCount to 4. All other items may be bought only
	                        // while fewer than 9 are held.
	                        if (this.listItemIds[this.shopGridCursor] == this.chickenItemId || this.listItemIds[this.shopGridCursor] == this.cowItemId) {
	                            if (this.listItemIds[this.shopGridCursor] == this.chickenItemId) {
	                                if (this.chickenCount < 4) {
	                                	this.gameState=43;
	                                } else {
	                                	showOptionMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            } else if (this.listItemIds[this.shopGridCursor] == this.cowItemId) {
	                                if (this.cowCount < 4) {
	                                	this.gameState=43;
	                                } else {
	                                	showOptionMessage("该死的牧场那么小只能养四只！！！", 4000, "", "", "", "");
	                                }
	                            }
	                        } else {
	                            this.heldIndex = this.indexOfKey(this.inventorySlots, this.listItemIds[this.shopGridCursor]);
	                            if (this.heldIndex == -1 || this.inventorySlots[this.heldIndex][1] < 9) {
	                            	this.gameState=43;
	                            } else {
	                            	showOptionMessage("背包中此物品已到达上限，破背包！！", 4000, "", "", "", "");
	                            }
	                        }
	                    }
	                    break;
	                case 102:
	                case 3:
	                    if (this.shopGridCursor < this.listItemIds.length) {
	                        this.buyListMenu.handleKey(1);
	                    }
	                    if (this.shopGridCursor > 0) {
	                        --this.shopGridCursor;
	                    } else {
	                        this.shopGridCursor = this.shopGridPageCount*6 - 1;
	                    }
	                    if (this.shopGridCell > 0) {
	                        --this.shopGridCell;
	                    } else {
	                        if (this.shopGridPage == 0) {
	                            this.shopGridPage = this.shopGridPageCount - 1;
	                        } else {
	                            --this.shopGridPage;
	                        }
	                        this.shopGridCell = 5;
	                    }
	                    break;
	                case 2:
	                case 98:
	                	 // Down moves one row (2 cells) and wraps the last row onto the first.
	                	 // With shopGridPageCount 2 (12 cells), cell 10 goes to 0 and cell 11 goes to 1.
	                	 if (this.shopGridCursor == this.shopGridPageCount*6 - 2) {
	                     this.shopGridCursor = 0;
	                 } else if (this.shopGridCursor == this.shopGridPageCount*6 - 1) {
	                     this.shopGridCursor = 1;
	                 } else {
	                     this.shopGridCursor+=2;
	                 }
	                	 // A shopGridCell above 3 means the cursor was on the page's last row. The
	                	 // view turns to the next page and the offset drops by 4, so offset 5
	                	 // becomes 1.
	                	 if (this.shopGridCell > 3) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.shopGridCursor < this.listItemIds.length) {
	                             this.buyListMenu.handleKey(1);
	                         }
	                     }
	                     if (this.shopGridPage < this.shopGridPageCount - 1) {
	                         ++this.shopGridPage;
	                     } else {
	                         this.shopGridPage = 0;
	                     }
	                     this.shopGridCell-=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.shopGridCursor < this.listItemIds.length) {
	                             this.buyListMenu.handleKey(2);
	                         }
	                     }
	                     this.shopGridCell+=2;
	                 }
	                	 break;
	                case 1:
	                case 116:
	                	 if (this.shopGridCursor == 0) {
	                     this.shopGridCursor = this.shopGridPageCount*6 - 2;
	                 } else if (this.shopGridCursor == 1) {
	                     this.shopGridCursor = this.shopGridPageCount*6 - 1;
	                 } else {
	                     this.shopGridCursor-=2;
	                 }
	                 // A shopGridCell below 2 means the cursor was on the page's first row. Up
	                 // turns to the previous page and the offset rises by 4, so offset 0 becomes
	                 // 4.
	                 if (this.shopGridCell < 2) {
	                     for (int i = 0; i < 4; ++i) {
	                         if (this.shopGridCursor < this.listItemIds.length) {
	                             this.buyListMenu.handleKey(2);
	                         }
	                     }
	                     if (this.shopGridPage == 0) {
	                         this.shopGridPage = this.shopGridPageCount - 1;
	                     } else {
	                         --this.shopGridPage;
	                     }
	                     this.shopGridCell+=4;
	                 } else {
	                     for (int i = 0; i < 2; ++i) {
	                         if (this.shopGridCursor < this.listItemIds.length) {
	                             this.buyListMenu.handleKey(1);
	                         }
	                     }
	                     this.shopGridCell-=2;
	                 }
	                	 break;
	                case 7: 
	                    this.buyListMenu = null;
	                    System.gc();
	                    this.gameState = 11;
	                    break;
	            }
            break;
            // The sell grid uses the same cell layout as the buy grid, but shopGridPage only flips
            // between 0 and 1. buyListMenu is not stepped here.
            case 41: 
            	switch (key) {
                case 4:
                case 104: 
                    if (this.shopGridCursor < this.shopGridPageCount*6 - 1) {
                        ++this.shopGridCursor;
                    } else {
                        this.shopGridCursor = 0;
                    }
                    if (this.shopGridCell < 5) {
                        ++this.shopGridCell;
                    } else if (this.shopGridPage == 0) {
                        this.shopGridPage = 1;
                        this.shopGridCell = 0;
                    } else {
                        this.shopGridPage = 0;
                        this.shopGridCell = 0;
                    }
                    break;
                case 2:
                case 98:
                	 if (this.shopGridCursor == this.shopGridPageCount*6 - 2) {
                     this.shopGridCursor = 0;
                 } else if (this.shopGridCursor == this.shopGridPageCount*6 - 1) {
                     this.shopGridCursor = 1;
                 } else {
                     this.shopGridCursor+=2;
                 }
                	 if (this.shopGridCell > 3) {
                         if (this.shopGridPage == 0) {
                             this.shopGridPage = 1;
                         } else {
                             this.shopGridPage = 0;
                         }
                         this.shopGridCell-=4;
                     } else {
                         this.shopGridCell+=2;
                     }
                	 break;
                case 116:
                case 1:
                	 if (this.shopGridCursor == 0) {
                     this.shopGridCursor = this.shopGridPageCount*6 - 2;
                 } else if (this.shopGridCursor == 1) {
                     this.shopGridCursor = this.shopGridPageCount*6 - 1;
                 } else {
                     this.shopGridCursor-=2;
                 }
                	 if (this.shopGridCell < 2) {
                         if (this.shopGridPage == 0) {
                             this.shopGridPage = 1;
                         } else {
                             this.shopGridPage = 0;
                         }
                         this.shopGridCell+=4;
                     } else {
                         this.shopGridCell-=2;
                     }
                	 break;
                	 
                case 3:
                case 102:
                    if (this.shopGridCursor > 0) {
                    	this.shopGridCursor--;
                    } else {
                        this.shopGridCursor = this.shopGridPageCount*6 - 1;
                    }
                    if (this.shopGridCell > 0) {
                        --this.shopGridCell;
                    } else if (this.shopGridPage == 0) {
                        this.shopGridPage = 1;
                        this.shopGridCell = 5;
                    } else {
                        this.shopGridPage = 0;
                        this.shopGridCell = 5;
                    }
                    break;
                case 5: 
                case 103:
                	// Only an occupied inventory slot opens the sell quantity screen (44).
                	if (this.shopGridCursor < this.inventorySlots.length && this.inventorySlots[this.shopGridCursor][0] != -1){
                        this.gameState = 44;
                    }
                	break;
                case 7: 
                    this.sellListMenu = null;
                    System.gc();
                    this.gameState = 11;
                    break;
                }
                break;
                
            case 42:
            	if (this.amountPromptOpen) {
                    // While the amount prompt is open, the digit keys 0 to 9 (48 to 57) set
                    // giftAmount to key - 47, one above the digit. All other keys except fire and
                    // the right soft key are dropped without reaching giftItemMenu.
                    if (key >= KEY_NUM0 && key <= KEY_NUM9) {
                        this.giftAmount = key - 47;
                        return;
                    }
                    if (key == 6 || key == 5) {
                        // Only item ids below 62 are accepted. Any other item shows a message and
                        // reopens the slot chooser with the prompt reset.
                        if (this.inventorySlots[this.bagCursor][0] < 62) {
                            this.applyItemBonus(this.giftTarget, this.inventorySlots[this.bagCursor][0], this.giftAmount - 1);
                            return;
                        }
                        showOptionMessage("这个他应该不会喜欢吧！算了还是不送她这个了，免得他讨厌我。", 3000, "", "", "", "");
                        this.giftItemMenu.show();
                        this.giftAmount = 0;
                        this.amountPromptOpen = false;
                        return;
                    }
                    if (key == 7) {
                        this.giftAmount = 0;
                        this.giftTarget = -1;
                        this.amountPromptOpen = false;
                        return;
                    }
                    break;
                }
                if (this.giftItemMenu != null && this.giftItemMenu.isFocused()) {
                    // The slot cursor is moved here rather than by giftItemMenu. Fire opens the
                    // amount prompt only on an occupied slot.
                    switch (key) {
                    case 116:
                    case 1:
                    case 2:
                    case 98:
                        if (this.bagCursor < 4) {
                            this.bagCursor+=4;
                        } else {
                            this.bagCursor-=4;
                        }
                        break;
                    case 6: 
                    case 5: 
                    case 103:
                        if (this.inventorySlots[this.bagCursor][0] != -1) {
                            this.amountPromptOpen = true;
                        }
                        break;
                    case 102:
                    case 3:
                        if (this.bagCursor > 0) {
                            --this.bagCursor;
                        } else {
                            this.bagCursor = 7;
                        }
                        break;
                    case 104:
                    case 4:
                        if (this.bagCursor < 7) {
                            ++this.bagCursor;
                        } else {
                            this.bagCursor = 0;
                        }
                        break;
                    case 7: 
                        this.giftItemMenu = null;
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
                	this.heldIndex = this.indexOfKey(this.inventorySlots, this.listItemIds[this.shopGridCursor]);
                    if (this.heldIndex != -1) {
                        if (this.tradeQuantity + this.inventorySlots[this.heldIndex][1] < 9) {
                            ++this.tradeQuantity;
                        }
                    } else if (this.tradeQuantity < 9) {
                        ++this.tradeQuantity;
                    }
                    return;
                case 2:
                case 98:
                case 3:
                case 102:
                	if(this.tradeQuantity>0){
                		--this.tradeQuantity;	
                	}
                	return;
                case 1:
                case 116:
                    this.heldIndex = this.indexOfKey(this.inventorySlots, this.listItemIds[this.shopGridCursor]);
                    if (this.heldIndex != -1) {
                        if (this.tradeQuantity + this.inventorySlots[this.heldIndex][1] < 9) {
                            ++this.tradeQuantity;
                        }
                    } else if (this.tradeQuantity < 9) {
                        ++this.tradeQuantity;
                    }
                    return;
                case 6:
                case 5: 
                case 103:
                	 // The cost is quantity times item attribute 3; for example, 4 at price 15
                	 // costs 60. Nothing is charged or added when the quantity is 0.
                	 if (this.buyListMenu != null && this.tradeQuantity != 0) {
                     final int price = GameCanvas.readTableEntry(this.listItemIds[this.shopGridCursor], 3);
                     final int total = this.tradeQuantity * price;
                     if (this.money >= total) {
                         this.money -= total;
                         // Items 77 and 78 are not stored in the inventory. Each unit bought is
                         // passed to addAnimal instead.
                         if (this.listItemIds[this.shopGridCursor] != this.chickenItemId && this.listItemIds[this.shopGridCursor] != this.cowItemId) {
                             this.addItem(this.listItemIds[this.shopGridCursor], this.tradeQuantity, true);
                         }
                         else {
							for (int i = 0; i < this.tradeQuantity; i++) {
								addAnimal(this.listItemIds[this.shopGridCursor], true);
							}
                         }
                         this.gameState = 39;
                         GameCanvas.scriptState = 5;
                     } else {
                         this.gameState = 39;
                         showOptionMessage("提示:\n金钱不足！", 2000, "", "", "", "");
                         this.buyListMenu.show();
                         this.repaint();
                     }
                 } else {
                     this.gameState = 39;
                     GameCanvas.scriptState = 5;
                 }
                	 // Fire and the right soft key fall through to reset quantity below. Up, down,
                	 // left, right and unknown keys return earlier and keep the current quantity.
                	 this.heldCount=0;
                 break;	
                case 7: 
                    if (this.eventMenu != null) {
                        this.eventMenu.show();
                    } else if (this.buyListMenu != null) {
                        this.buyListMenu.show();
                        this.gameState = 39;
                    }
                    break;
                default:
                    return;
            	}
            	this.tradeQuantity = 0;
            	return;
            case 44:
            	if (this.sellConfirmMenu == null){
            		// While sellConfirmMenu is null this screen picks the sell quantity itself.
            		// Up/down change it by 1, left adds 10 and right takes off 10. The result is
            		// held between 0 and heldCount, except that right has no upper clamp.
            		switch (key){
                    case 1:
                    case 116:
                     if (this.sellListMenu != null && this.tradeQuantity < this.heldCount) {
                         ++this.tradeQuantity;
                     }
                     return;
                     
                    case 2:
                    case 98:
                     if (this.tradeQuantity > 0) {
                         --this.tradeQuantity;
                     }
                     return;
                     
                    case 3:
                    case 102:
                     if (this.sellListMenu != null) {
                      	 this.tradeQuantity+=10;
                          if (this.tradeQuantity > this.heldCount) {
                              this.tradeQuantity = this.heldCount;
                          }
                     }
                     return;
                     
                    case 4:
                    case 104:
                        this.tradeQuantity-=10;
                     if(this.tradeQuantity<0){
                    	 this.tradeQuantity = 0;
                      }
                     return;
                     
                    case 6:
                    case 5:
                    case 103:
                     if (this.sellListMenu != null && this.inventorySlots[this.shopGridCursor][0] != -1 && this.shopGridCursor < this.inventorySlots.length) {
                         // The payout is price times quantity, doubled when enemyHit is set. For
                         // example, 5 at price 12 pays 60, or 120 with enemyHit.
                         final int price = GameCanvas.readTableEntry(this.inventorySlots[this.shopGridCursor][0], 3);
                         if (this.enemyHit) {
                             this.money += 2*(price * this.tradeQuantity);
                         }
                         else {
                             this.money += price * this.tradeQuantity;
                         }
                         if (this.tradeQuantity != 0) {
                             this.removeItem(this.inventorySlots[this.shopGridCursor][0], this.tradeQuantity, false);
                         }
                         // The category list is rebuilt and sellCount counted on every confirm,
                         // even when the quantity was 0.
                         this.openCategory(this.sellCategory);
                         ++this.sellCount;
                     }
                     this.tradeQuantity = 0;
                     return;
                     
                    case 7: 
                        if (this.sellListMenu != null) {
                            this.sellListMenu.show();
                            this.gameState = 41;
                        }
                        this.tradeQuantity = 0;
                        return;
                    default:
                        return;
                    }
            	}
            	if (this.sellConfirmMenu != null && this.sellConfirmMenu.isFocused()) {
            		this.sellConfirmMenu.handleKey(key);
            	}
                break;
            case 55:
                if (this.saveSlotMenu != null && this.saveSlotMenu.isFocused()) {
                    this.saveSlotMenu.handleKey(key);
                    if (key == 7) {
                        this.saveSlotMenu = null;
                        // Closing goes to the map when recordMenuFromScript was set, otherwise to the back
                        // panel or the settings menu. recordMenuFromScript is cleared either way.
                        if (this.recordMenuFromScript) {
                            this.gameState = 11;
                        } else if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.systemOptionsMenu != null) {
                            this.systemOptionsMenu.show();
                            this.gameState = 26;
                        }
                        this.recordMenuFromScript = false;
                    }
                }
                break;
            case 56:
                if (this.loadSlotMenu != null && this.loadSlotMenu.isFocused()) {
                    this.loadSlotMenu.handleKey(key);
                    if (key == 7) {
                        this.loadSlotMenu = null;
                        if (this.storyMenu != null) {
                            this.storyMenu.show();
                            this.gameState = 101;
                        } else if (this.systemOptionsMenu != null) {
                            this.systemOptionsMenu.show();
                            this.gameState = 26;
                        }
                    }
                }
                break;
            case 57:
            	if (this.worldMap != null) {
                    // The world map receives keys only while GameCanvas.scriptState is 5.
                    if (GameCanvas.scriptState == 5) {
                        this.worldMap.navigate(key);
                    }
                }
                break;
            case 58:
                if (this.craftDoneMenu != null) {
                	this.craftDoneMenu.handleKey(key);
                }
                break;
            case 59:
                if (this.craftConfirmMenu != null && this.craftConfirmMenu.isFocused()) {
                    this.craftConfirmMenu.handleKey(key);
                } else if (this.recipeMenu != null && this.recipeMenu.isFocused()) {
                    this.recipeMenu.handleKey(key);
                    // The list handles the key first, so the value, food count and info lines are
                    // read for the newly selected row.
                    if (key == 116||key == 98||key == 1||key == 2) {
                        this.productHeldCount = this.countHeld(GameData.recipeProducts[this.recipeIds[this.recipeMenu.getCursor()]]);
                        this.craftableCount = this.minCraftCount(this.recipeIds[this.recipeMenu.getCursor()]);
                        this.materialTexts = this.buildMaterialText(GameData.recipeProducts[this.recipeIds[this.recipeMenu.getCursor()]]);
                    }
                    if (key == 7) {
                        this.recipeMenu = null;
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
                    this.colorAdjusting = true;
                    this.colorStep = -8;
                    if (this.settingsMenu.getCursor() == 4) {
                        this.adjustVolume(key);
                    }
                }
                if (key == 4||key == 104) {
                    this.colorAdjusting = true;
                    this.colorStep = 8;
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
                    } else if (this.systemOptionsMenu != null) {
                        this.systemOptionsMenu.show();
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
	                    if (this.taskScroll > -(this.sideTaskLines.length*22 - (GameCanvas.screenHeight - ((this.mainTaskLines.length+1)*22 + 5 + 150)))) {
	                        this.taskScroll-=22;
	                    }
	                    break;
	                case 7:
	                    this.gameState = 25;
	                    break;
	                case 1:
	                case 116:
	                	 if (this.taskScroll < 0) {
	                     this.taskScroll+=22;
	                 }
	                 else {
	                     this.taskScroll = 0;
	                 }
	                 break;
                }
                break;
            case 64:
            case 66:
            	if (key == 102||key == 3) {
            		if(this.selectedAnimal>0)
            			this.selectedAnimal--;
            		else
            			this.selectedAnimal=3;
                }
            	if (key == 104||key==4) {
            		if(this.selectedAnimal<3)
            			this.selectedAnimal++;
            		else
            			this.selectedAnimal=0;
                }
            	if (key == 7) {
                	System.gc();
                    this.gameState = 25;
                }
            	break;
            case 67:
            	if (key == 102||key == 3) {
            		if(this.soundChoice==0){
            			this.soundChoice=1;
            		}else{
            			this.soundChoice=0;
            		}
            	}
            	if (key == 104||key == 4) {
            		if(this.soundChoice==0){
            			this.soundChoice=1;
            		}else{
            			this.soundChoice=0;
            		}
            	}
            	if(key == 5||key == 103||key ==6){
            		// Column 0 sets volume 60 and column 1 sets 0, directly on the player.
            		if(this.soundChoice==0)
            			GameCanvas.musicPlayer.setVolume(60);
            		else
            			GameCanvas.musicPlayer.setVolume(0);
            	}
            	if (key == 7) {
            		if(this.storyMenu != null){
	                    this.storyMenu.show();
	                    this.gameState = 101;
            		}
            		else if(this.systemOptionsMenu != null){
	                    this.systemOptionsMenu.show();
	                    this.gameState = 26;
            		}
                }
                break;
            case 68:
            	if (key == 116||key == 1) {
            		// portraitScroll runs from -(villagerPortraits.length - 2) to 0 and wraps at both ends,
            		// so 6 images give -4..0.
            		if(this.portraitScroll<0)
            			this.portraitScroll++;
            		else
            			this.portraitScroll=-this.villagerPortraits.length+2;
                }
            	if (key == 98||key == 2) {
            		if(this.portraitScroll>-this.villagerPortraits.length+2)
            			this.portraitScroll--;
            		else
            			this.portraitScroll=0;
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
                    if (this.grassSlot!=-1 && this.grassSlot<this.inventorySlots.length && this.grassToAdd < 1000 && this.grassToAdd < this.inventorySlots[this.grassSlot][1]) {
                        ++this.grassToAdd;
                    }
                    break;
                case 2:
                case 98:
                    if (this.grassSlot!=-1 && this.grassSlot<this.inventorySlots.length && this.grassToAdd > 0) {
                        --this.grassToAdd;
                    }
                    break;
                case 3:
                case 102:
                	this.grassToAdd=0;
                    break;
                case 4:
                case 104:
                    if (this.grassSlot!=-1 && this.grassSlot<this.inventorySlots.length) {
    	                this.grassToAdd = this.inventorySlots[this.grassSlot][1];
                    }
                    break;
                case 6:
                case 5:
                case 103:
                    // The 1000 limit is tested before adding, so troughGrass can pass 1000 by one
                    // transfer; 990 plus 50 gives 1040. A confirm made while already above 1000
                    // takes no items and only sets troughGrass back to 1000.
                    if (GameScreen.troughGrass <= 1000) {
                    	GameScreen.troughGrass+=this.grassToAdd;
                        if(this.grassSlot!=-1&&this.grassSlot<this.inventorySlots.length){
                        	this.removeItem(this.inventorySlots[this.grassSlot][0], this.grassToAdd, false);
                            // An emptied stack clears grassSlot, and the up, down and right keys
                            // then do nothing.
                            if (this.inventorySlots[this.grassSlot][1] <= 0) {
                                this.grassSlot = -1;
                            }
                        }
                    } else {
                    	GameScreen.troughGrass = 1000;
                    }
                    this.grassToAdd = 0;
                    break;
                case 7: 
                    // The right soft key returns to the map only when grassIcon was loaded. The
                    // selection and amount are reset either way.
                    if (this.grassIcon != null) {
                        this.grassIcon = null;
                        this.gameState = 11;
                    }
                    this.grassSlot=-1;
                    this.grassToAdd = 0;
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
            			GameCanvas.scriptState=3;
            			break;
            		case 1:
            			for (int i = 0; i < 8; i++) {
    						this.addItemToPack(8+i, 10, false);
            			}
            			this.saveSlot(4);
            			GameCanvas.scriptState=3;
            			break;
            		case 2:
            			this.enemyAttacking = true;
            			GameCanvas.scriptState=3;
            			this.saveSlot(4);
            			break;
            		case 3:
            			this.enemyHit = true;
            			this.saveSlot(4);
            			GameCanvas.scriptState=3;
            			break;
            		case 4:
            			this.enemyBoss = true;
            			this.saveSlot(4);
            			GameCanvas.scriptState=3;
            			System.out.println("================丰饶之地");
            			System.out.println();
            			break;
            		case 5:
            			this.enemyFleeing = true;
            			this.saveSlot(4);
            			GameCanvas.scriptState=3;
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
            		// Every key to the back panel resets marqueeOffset.
            		marqueeOffset = 0;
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
                if (this.helpTopicMenu != null && this.helpTopicMenu.isFocused()) {
                    this.helpTopicMenu.handleKey(key);
                    this.marqueeOffset = 0;
                    if (key == 7) {
                        this.helpTopicMenu = null;
                        // Closing help reopens storyMenu, which must exist, and restores
                        // previousState.
                        this.storyMenu.show();
                        this.gameState = this.previousState;
                    }
                }
                break;
            case 107:
            	if (this.seedShopMenu != null && this.seedShopMenu.isFocused()) {
            		this.seedShopMenu.handleKey(key);
                    if (key == 7) {
                        this.gameState = 101;
                        this.storyMenu.show();
                        this.seedShopMenu = null;
                    }
                }
                break;
            case 108:
            	if (this.toolShopMenu != null && this.toolShopMenu.isFocused()) {
            		this.toolShopMenu.handleKey(key);
                    if (key == 7) {
                        this.gameState = 101;
                        this.storyMenu.show();
                        this.toolShopMenu = null;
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

        this.colorAdjusting = false;
    }

    /**
     * Each listedItems row holds an index into itemTitles and a count. A null result from
     * filterByLayout gives a single placeholder entry. loadIcons is called with the list in both
     * branches, null included.
     */
    private void initItemMenu() {
        this.warehouseBackground = loadImage("/cangku_beijing.png");
        this.slotCursorImage = loadImage("/ddicon/iconkuang.png");
        if (this.shopIcons == null) {
            this.slotFrame = loadImage("/kuang1.png");
        }
        this.itemListMode = 0;
        this.listedItems = this.filterByLayout(this.bagSlots);
        this.initMode(1);
        if (this.listedItems != null) {
            String[] menuItems = new String[this.listedItems.length];
            int i = 0;
            while (i < menuItems.length) {
                menuItems[i] = itemTitles[this.listedItems[i][0]] + "      X" + this.listedItems[i][1];
                ++i;
            }
            this.loadIcons(this.listedItems);
            // The offsets center a 176x208 layout. For example, a 240x320 screen puts the menu at
            // x = 32 + 10 = 42 and y = 56 - 20 + 48 = 84.
            this.itemListMenu = new ListMenu(null, menuItems, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.itemListMenu.wideText = true;
            this.itemListMenu.drawFrame = false;
            this.itemListMenu.show();
        } else {
            this.loadIcons(this.listedItems);
            String[] menuItems = { "没有物品" };
            this.itemListMenu = new ListMenu(null, menuItems, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.itemListMenu.wideText = true;
            this.itemListMenu.drawFrame = false;
            this.itemListMenu.show();
        }
        this.gameState = 27;
    }

    /**
     * Types 6 to 11 add to affection[type - 6], scaled by the amount fed. For example, a bonus of
     * 5 with an amount of 3 adds 15, or 30 when enemyAttacking is set. An itemId of -1 or a type of 5
     * or less returns without touching the menu or the feed state.
     */
    private void applyItemBonus(int type, int itemId, int amount) {
        if (itemId == -1) return;
        if (type <= 5) return;

        // If the selected stack holds fewer than amount, no stat changes and nothing is removed.
        // The menu is still laid out again and the feed amount and confirm flag are still reset.
        if (this.inventorySlots[this.bagCursor][1] >= amount) {
            switch (type) {
                case 6: {
                    if (this.enemyAttacking) {
                        this.affection[0] += 2 * (GameData.lifeBonus[itemId] * amount);
                    } else {
                        this.affection[0] += GameData.lifeBonus[itemId] * amount;
                    }
                    break;
                }
                case 7: {
                    if (this.enemyAttacking) {
                        this.affection[1] += 2 * (GameData.magicBonus[itemId] * amount);
                    } else {
                        this.affection[1] += GameData.magicBonus[itemId] * amount;
                    }
                    break;
                }
                case 8: {
                    if (this.enemyAttacking) {
                        this.affection[2] += 2 * (GameData.attackBonus[itemId] * amount);
                    } else {
                        this.affection[2] += GameData.attackBonus[itemId] * amount;
                    }
                    break;
                }
                case 9: {
                    if (this.enemyAttacking) {
                        this.affection[3] += 2 * (GameData.defenseBonus[itemId] * amount);
                    } else {
                        this.affection[3] += GameData.defenseBonus[itemId] * amount;
                    }
                    break;
                }
                case 10: {
                    if (this.enemyAttacking) {
                        this.affection[4] += 2 * (GameData.agilityBonus[itemId] * amount);
                    } else {
                        this.affection[4] += GameData.agilityBonus[itemId] * amount;
                    }
                    break;
                }
                case 11: {
                    if (this.enemyAttacking) {
                        this.affection[5] += 2 * (GameData.hitBonus[itemId] * amount);
                    } else {
                        this.affection[5] += GameData.hitBonus[itemId] * amount;
                    }
                    break;
                }
            }
            // Items are removed only after the bonus is applied, and by the id stored in the
            // selected inventory row.
            this.removeItem(this.inventorySlots[this.bagCursor][0], amount, true);
        }
        this.giftItemMenu.show();
        this.giftAmount = 0;
        this.amountPromptOpen = false;
    }

    private void initHelpMenu() {
        this.helpTopicMenu = new ListMenu(null, Labels.helpLines, 2, 40, Labels.helpLines.length, 1, 200);
        this.helpTopicMenu.centerVertically();
        this.helpTopicMenu.centerHorizontally();
        this.helpTopicMenu.show();
        // The current state is saved so the help screen can return to it. hideNotify overwrites
        // the same field.
        this.previousState = this.gameState;
        this.gameState = 106;
    }

    /**
     * Codes 3 and 102 lower the volume and codes 4 and 104 raise it, each in steps of 8 within 0
     * to 100. For example, 96 rises to 100 rather than 104, and 4 drops to 0. The volume is read
     * again from MusicPlayer each time rather than taken from the field.
     */
    private void adjustVolume(int direction) {
        this.soundVolume = MusicPlayer.getVolume();
        switch (direction) {
            case 3:
            case 102: {
                // At the limit the player is not touched, but settings are still saved below.
                if (this.soundVolume <= 0) break;
                this.soundVolume -= 8;
                if (this.soundVolume < 0) {
                    this.soundVolume = 0;
                }
                GameCanvas.musicPlayer.setVolume(this.soundVolume);
                break;
            }
            case 4:
            case 104: {
                if (this.soundVolume >= 100) break;
                this.soundVolume += 8;
                if (this.soundVolume > 100) {
                    this.soundVolume = 100;
                }
                GameCanvas.musicPlayer.setVolume(this.soundVolume);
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
        this.hideNotifyCount++;
        this.visible = false;
        this.soundVolume = MusicPlayer.getVolume();
        GameCanvas.musicPlayer.setVolume(0);
        this.previousState = this.gameState;
    }

    /**
     * The state is restored from previousState, so whatever last wrote that field decides which
     * screen resumes. visible is set only after the repaint request.
     */
    protected final void showNotify() {
        this.showNotifyCount++;
        GameCanvas.musicPlayer.setVolume(this.soundVolume);
        this.gameState = this.previousState;
        this.repaint();
        this.visible = true;
    }

    // Describes the stat bonuses packed into the given flags.
    private static String buildEffectText(int itemId) {
        // A type code not listed in the switch yields an empty string.
        StringBuffer sb = new StringBuffer("");
        int type = GameCanvas.readTableEntry(itemId, 2);
        int val1 = GameCanvas.readTableEntry(itemId, 4);
        int val2 = GameCanvas.readTableEntry(itemId, 5);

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
		screenGraphics = g;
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
			if (!sceneHidden) {
				// With a zero map size nothing here clears the screen, so the previous frame stays
				// under what follows.
				if (layerColumns != 0 && layerRows != 0) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					int shakeX;
					int shakeY;
					// screen shake for a limited number of frames
					if (shaking && shakeCounter < shakeDuration) {
						// Random.nextInt() can be negative, so % 3 yields -2..2 and the view
						// jitters up to 2 pixels in each direction.
						shakeX = GameCanvas.random.nextInt() % 3;
						shakeY = GameCanvas.random.nextInt() % 3;
						shakeCounter++;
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
						GameCanvas.drawOutlinedText(g, statusText + "(" + (hero.posX >> 4) + "," + (hero.posY >> 4) + ")",
								2, 2, 0, colorYellow, true);
						GameScreen.heroTileX = hero.posX >> 4;
						GameScreen.heroTileY = hero.posY >> 4;
						// the held-item panel slides in while an item is held (heldItemId != -1) and out otherwise
						if (heldItemId != -1) {
							// The panel is anchored top-right at the screen edge plus heldItemPanelOffset
							// and moves 2 pixels per frame. At the hidden position of width - 15,
							// the panel still shows 15 pixels of itself on screen.
							if (heldItemPanelOffset > 0) {
								heldItemPanelOffset -= 2;
							} else {
								heldItemPanelOffset = 0;
							}
							g.drawImage(heldItemPanel, GameCanvas.screenWidth + heldItemPanelOffset, 0, Graphics.TOP | Graphics.RIGHT);
							g.drawImage(heldItemIcon, GameCanvas.screenWidth - heldItemIcon.getWidth() + heldItemPanelOffset, 0, Graphics.TOP | Graphics.LEFT);
						} else {
							if (heldItemPanelOffset < heldItemPanel.getWidth() - 15) {
								heldItemPanelOffset += 2;
							} else {
								heldItemPanelOffset = heldItemPanel.getWidth() - 15;
							}
							g.drawImage(heldItemPanel, GameCanvas.screenWidth + heldItemPanelOffset, 0, Graphics.TOP | Graphics.RIGHT);
							if (heldItemId != -1) {
								g.drawImage(heldItemIcon, GameCanvas.screenWidth - heldItemIcon.getWidth() + heldItemPanelOffset, 0,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
				if (curtainShown) {
					g.setColor(0);
					// For steps 1..11, horizontal bands every 20 pixels grow 2 pixels per step, so
					// step 5 draws 10-pixel bands. For steps 12..24 the screen is covered from
					// both halves, and the gap opens 11 pixels per step from the centre outward.
					for (int i = 0; i < GameCanvas.screenHeight / 20 + 1; i++) {
						if (curtainStep < 12 && curtainStep > 0) {
							g.fillRect(0, i * 20, GameCanvas.screenWidth, curtainStep * 2);
						} else if (curtainStep >= 12 && curtainStep <= 24) {
							g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - (curtainStep - 12) * 11);
							g.fillRect(0, GameCanvas.screenHeight / 2 + (curtainStep - 12) * 11, GameCanvas.screenWidth,
									GameCanvas.screenHeight / 2);
						}
					}
				}
				if (gameState == 11 && GameCanvas.scriptState == 5 && bottomLeftAnim != null && cornerAnimImages != null) {
					bottomLeftAnim.setAnimation(0, false);
					bottomLeftAnim.draw(cornerAnimImages, 0, GameCanvas.screenHeight);
					// The second effect uses action 1 and is anchored at the bottom-right corner;
					// the first uses action 0 at the bottom-left.
					if (enemyAttacking) {
						bottomRightAnim.setAnimation(1, false);
						bottomRightAnim.draw(cornerAnimImages, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
				}
			}
			// This covers only what the first pass drew; later passes still draw over it.
			if (blackout) {
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			break;
		case 19:
			g.setColor(0);
			switch (transitionType) {
			case 0:
				for (int i = 0; i < GameCanvas.screenWidth / 20 + 1; i++) {
					g.fillRect(i * 20, 0, transitionStep * 2, GameCanvas.screenHeight);
				}
				break;
			case 1:
				for (int i = 0; i < GameCanvas.screenHeight / 20 + 1; i++) {
					g.fillRect(0, i * 20, GameCanvas.screenWidth, transitionStep * 2);
				}
				break;
			case 2:
				// Multiplying before dividing keeps the fraction. For example, step 3 on a
				// 310-pixel height gives 46, where 310 / 20 * 3 would give 45. Each side covers
				// half the screen at step 10.
				g.fillRect(0, 0, GameCanvas.screenWidth, transitionStep * GameCanvas.screenHeight / 20);
				g.fillRect(0, GameCanvas.screenHeight - transitionStep * GameCanvas.screenHeight / 20, GameCanvas.screenWidth,
						transitionStep * GameCanvas.screenHeight / 20);
				g.fillRect(0, 0, transitionStep * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
				g.fillRect(GameCanvas.screenWidth - transitionStep * GameCanvas.screenWidth / 20, 0,
						transitionStep * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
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
				// The selected entry is mapped through Labels.seedItems to an index into GameCanvas.itemDetails,
				// so both arrays must cover every menu entry.
				String text = GameCanvas.itemDetails[Labels.seedItems[chapterMenu.getCursor()]];
				g.drawString(text, 22 + marqueeOffset, 5, 0);
				// The text moves 2 pixels left per frame until its right end plus a 10-pixel gap
				// passes the limit, then jumps back to the start offset. The same pattern repeats
				// in the other marquee captions.
				if (marqueeOffset + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 50) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 20;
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
			if (seedShopMenu != null) {
				seedShopMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 25, GameCanvas.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameCanvas.itemDetails[Labels.seedItems[seedShopMenu.getCursor()]];
				g.drawString(text, 7 + marqueeOffset, GameCanvas.screenHeight - 20, 0);
				if (marqueeOffset + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 108:
			if (toolShopMenu != null) {
				toolShopMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 25, GameCanvas.screenWidth - 14, 25);
				g.setColor(0);
				String text = GameCanvas.itemDetails[Labels.toolItems[toolShopMenu.getCursor()]];
				g.drawString(text, 7 + marqueeOffset, GameCanvas.screenHeight - 20, 0);
				if (marqueeOffset + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > GameCanvas.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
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
				if (systemMenuImages[0] == null) {
					System.out.println("\u56fe\u7247");
					systemMenuImages[0] = GameCanvas.loadImage("/xitongcaidan.png");
					systemMenuPanel = GameCanvas.loadImage("/daditu.png");
					systemMenuImages[1] = GameCanvas.loadImage("/shou.png");
				}
			} catch (Exception ex) {
				System.out.println("\u52a8\u753b\u88ab\u6e05\u7a7a");
			}
			if (itemPanelLabel1 == null) {
				itemPanelLabel1 = GameCanvas.loadImage("/zi1.png");
			}
			if (itemPanelLabel2 == null) {
				itemPanelLabel2 = GameCanvas.loadImage("/zi2.png");
			}
			if (slotFrame == null) {
				slotFrame = GameCanvas.loadImage("/kuang1.png");
			}
			if (emptyHandImage == null) {
				emptyHandImage = GameCanvas.loadImage("/kongshou.png");
			}
			g.drawImage(systemMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(5589575);
			// Weekday values 0..6 select one of seven labels; any other value draws no label.
			switch (weekday) {
			case 0:
				g.drawString("\u5468\u4e00", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawString("\u5468\u4e8c", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawString("\u5468\u4e09", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawString("\u5468\u56db", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawString("\u5468\u4e94", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
				g.drawString("\u5468\u516d", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			case 6:
				g.drawString("\u5468\u65e5", 92, 14, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
			}
			drawNumber(g, "" + money, 126, 22);
			// Hour and minute are zero-padded to two digits each; for example, hour 9 and minute 5
			// print as 09 and 05. The four branches cover every padding combination and each ends
			// the switch.
			if (hour < 10 && minute < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, Graphics.TOP | Graphics.LEFT);
				g.drawString("0" + hour + "\uff1a0" + minute, 35, 26, Graphics.TOP | Graphics.LEFT);
				break;
			}
			if (hour < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, Graphics.TOP | Graphics.LEFT);
				g.drawString("0" + hour + "\uff1a" + minute, 35, 26, Graphics.TOP | Graphics.LEFT);
				break;
			}
			if (minute < 10) {
				g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, Graphics.TOP | Graphics.LEFT);
				g.drawString(hour + "\uff1a0" + minute, 35, 26, Graphics.TOP | Graphics.LEFT);
				break;
			}
			g.drawString(month + "\u6708" + day + "\u65e5", 35, 8, Graphics.TOP | Graphics.LEFT);
			g.drawString(hour + "\uff1a" + minute, 35, 26, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
		switch (gameState) {
		case -3:
			if (soundMenu != null) {
				soundMenu.paint(g);
			}
			if (noGemNotice != null) {
				noGemNotice.paint(g);
			}
			break;
		case -2:
			if (missingMaterialsMenu != null) {
				missingMaterialsMenu.paint(g);
			}
			break;
		case -1:
			// In cursorFrame 1 or with keepScreen set, the screen is not cleared, and the
			// previous frame's picture stays.
			if (cursorFrame != 1 && !keepScreen) {
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			break;
		case 0:
			g.setColor(14926761);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// The logo is shown only while logoTimer is under 30; after that only the background
			// colour remains.
			if (logoTimer < 30 && logoImages != null) {
				g.drawImage(logoImages[0], (GameCanvas.screenWidth - logoImages[0].getWidth()) / 2,
						(GameCanvas.screenHeight - logoImages[0].getHeight()) / 2, 0);
			}
			break;
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3",
					GameCanvas.screenWidth - GameCanvas.textWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3", GameCanvas.smallFont) >> 1,
					GameCanvas.screenHeight - 20 >> 1, 0, colorWhite, true);
			GameCanvas.drawOutlinedText(g, "\u662f", 0, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() - 3, 0, colorWhite, true);
			GameCanvas.drawOutlinedText(g, "\u5426", GameCanvas.screenWidth - GameCanvas.textWidth("\u5426", GameCanvas.smallFont) - 3,
					GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() - 3, 0, colorWhite, true);
			break;
		case 3:
		case 4:
		case 5:
			// Painting any of these title states clears the switching flag.
			GameCanvas.switching = false;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (gameState == 3) {
				if (titleBackground != null) {
					g.drawImage(titleBackground, 0, 0, 0);
				}
				if (titleImages != null && titleAnim != null) {
					if (cursorFrame == 5) {
						// cursorFrame 5 reuses animation action 4.
						titleAnim.setAnimation(4, false);
					} else {
						titleAnim.setAnimation(cursorFrame, false);
					}
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					titleAnim.draw(titleImages, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 83);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (gameState == 4) {
				if (loadScreenImage != null) {
					g.drawImage(loadScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					// The image is loaded on the first paint of state 4 and drawn from the next
					// frame on.
					loadScreenImage = GameCanvas.loadImage("/load1.png");
				}
				if (titleLoadMenu != null) {
					titleLoadMenu.paint(g);
				}
			}
			break;
		case 6:
			if (helpMode == 2) {
				g.translate(72, 16);
				GameCanvas.drawPanel(g, 10, 5, 157, 193, true, false, 0);
				g.setClip(15, 12, 147, 183);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.setColor(0);
						g.drawString(textLines[i], 15, 20 + 22 * i + textScrollY, 0);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.setColor(7843197);
				g.fillRect(41, 286, 31, 18);
				break;
			}
			if (helpMode == 1) {
				GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 40);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(scrollArrows[0], GameCanvas.screenWidth - 10, 5, 0);
				g.drawImage(scrollArrows[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
				g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20, 0);
			}
			break;
		case 7:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 40);
			g.setColor(0);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(scrollArrows[0], GameCanvas.screenWidth - 10, 5, 0);
			g.drawImage(scrollArrows[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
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
			if (loadScreenImage != null) {
				int barWidth;
				// the bar overshoots its width by 20 before loading counts as finished
				if ((barWidth = GameCanvas.loadProgress * loadBarImage.getWidth() / super.loadTotal) == loadBarImage.getWidth() + 20) {
					GameCanvas.switching = true;
					closingCurtain = true;
				}
				// The bar is clamped only for drawing; the completion test above sees the
				// unclamped width.
				if (barWidth > loadBarImage.getWidth()) {
					barWidth = loadBarImage.getWidth();
				}
				if (GameCanvas.loadTarget != null) {
					if (loadScreenImage != null) {
						g.drawImage(loadScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.setClip(93, 108, barWidth, loadBarImage.getHeight());
						g.drawImage(loadBarImage, 93, 108, 0);
					}
					g.setColor(779248);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					if (loadingHint.compareTo("") != 0) {
						g.drawString("\uff08" + loadingHint + "\uff09",
								(GameCanvas.screenWidth - GameCanvas.textWidth(loadingHint + "\uff08\uff09", GameCanvas.smallFont))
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
				if (blackBackground) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				// Mode 1 puts the text box at the top without a portrait. Otherwise an 80-pixel
				// box at the bottom holds the portrait and text.
				if (dialogMode == 1) {
					if (dialogBoxVisible) {
						g.drawImage(dialogBoxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					}
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					int shown = 0;
					if (dialogTextLines != null) {
						// At most two dialog lines are drawn from dialogTopLine, 25 pixels apart.
						// Scrolling is done by moving dialogTopLine.
						for (int line = this.dialogTopLine; line < dialogTextLines.length; line++) {
							GameCanvas.drawOutlinedText(g, dialogTextLines[line], 9, 7 + (line - this.dialogTopLine) * 25, 0, dialogTextColor,
									true);
							shown++;
							// redraw keywords in their own colours over the line
							if (dialogTextLines[line] != null) {
								// Each keyword is redrawn at index × the width of one sample
								// glyph. This lines up only when every character before it has
								// that same width. Only the first occurrence in a line is
								// recoloured.
								if (dialogTextLines[line].indexOf(dialogKeyword1) >= 0) {
									GameCanvas.drawOutlinedText(g, dialogKeyword1,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword1) + 9,
											7 + (line - this.dialogTopLine) * 25, 0, keywordColor1, true);
								}
								if (dialogTextLines[line].indexOf(dialogKeyword2) >= 0) {
									GameCanvas.drawOutlinedText(g, dialogKeyword2,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword2) + 9,
											7 + (line - this.dialogTopLine) * 25, 0, keywordColor2, true);
								}
								if (dialogTextLines[line].indexOf(dialogKeyword3) >= 0) {
									GameCanvas.drawOutlinedText(g, dialogKeyword3,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword3) + 9,
											7 + (line - this.dialogTopLine) * 25, 0, keywordColor3, true);
								}
								if (dialogTextLines[line].indexOf(dialogKeyword4) >= 0) {
									GameCanvas.drawOutlinedText(g, dialogKeyword4,
											GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword4) + 9,
											7 + (line - this.dialogTopLine) * 25, 0, keywordColor4, true);
								}
							}
							if (shown >= 2) {
								break;
							}
						}
					}
					GameCanvas.drawImage2(g, pointerImage, GameCanvas.screenWidth - 10, 20);
					break;
				}
				if (!dialogBoxVisible) {
					g.setColor(0);
					g.fillRect(0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
				} else {
					// The BOTTOM | RIGHT anchor puts the frame's corner on the screen's corner.
					g.drawImage(dialogBoxImage, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				}
				if (portraitImages != null && portraitAnim != null) {
					// Actions above 2 wrap back to 0, and -1 hides the portrait.
					if (portraitAction > 2) {
						portraitAction = 0;
					}
					if (portraitAction != -1) {
						setPortraitAnimation(portraitAction, false);
						portraitAnim.draw(portraitImages, 3, GameCanvas.screenHeight - 69);
					}
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int shown = 0;
				if (dialogTextLines != null) {
					for (int line = this.dialogTopLine; line < dialogTextLines.length; line++) {
						GameCanvas.drawOutlinedText(g, dialogTextLines[line], 9, GameCanvas.screenHeight - 69 + 7 + (line - this.dialogTopLine) * 25,
								0, dialogTextColor, true);
						shown++;
						if (dialogTextLines[line] != null) {
							if (dialogTextLines[line].indexOf(dialogKeyword1) >= 0) {
								GameCanvas.drawOutlinedText(g, dialogKeyword1,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword1) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.dialogTopLine) * 25, 0, keywordColor1, true);
							}
							if (dialogTextLines[line].indexOf(dialogKeyword2) >= 0) {
								GameCanvas.drawOutlinedText(g, dialogKeyword2,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword2) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.dialogTopLine) * 25, 0, keywordColor2, true);
							}
							if (dialogTextLines[line].indexOf(dialogKeyword3) >= 0) {
								GameCanvas.drawOutlinedText(g, dialogKeyword3,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword3) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.dialogTopLine) * 25, 0, keywordColor3, true);
							}
							if (dialogTextLines[line].indexOf(dialogKeyword4) >= 0) {
								GameCanvas.drawOutlinedText(g, dialogKeyword4,
										GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * dialogTextLines[line].indexOf(dialogKeyword4) + 9,
										GameCanvas.screenHeight - 69 + 7 + (line - this.dialogTopLine) * 25, 0, keywordColor4, true);
							}
						}
						if (shown >= 2) {
							break;
						}
					}
				}
				GameCanvas.drawImage2(g, pointerImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20);
				break;
			}
		case 22:
			if (messageMenu != null) {
				if (blackBackground) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				if (helpTexts.length > 0) {
					messageMenu.paint(g);
					// The continue cursor appears only after messageTimeout has run out and the menu
					// has animated past frame 2. It alternates frames with animTick.
					if (messageTimeout <= 0 && messageMenu.frame > 2) {
						GameCanvas.drawTile(g, pointerImage, messageMenu.originX + messageMenu.getWidth() - 10,
								messageMenu.originY + messageMenu.getHeight() - 18, 20, 20, animTick % 2, 2, 0);
					}
				}
			}
			break;
		case 24:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
			if (sceneTimer < 30) {
				// For the first 30 ticks the picture scrolls behind 111-pixel bars at top and
				// bottom. After that, the bars part by 3 pixels per tick from the middle; for
				// example, at tick 40 each bar is 30 pixels shorter than half the screen.
				switch (sceneScrollDirection) {
				case 0:
					sceneImageY -= sceneScrollSpeed;
					break;
				case 1:
					sceneImageY += sceneScrollSpeed;
					break;
				default:
					break;
				}
				g.drawImage(sceneImage, 0, sceneImageY, 0);
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, 111);
				g.fillRect(0, GameCanvas.screenHeight - 111, GameCanvas.screenWidth, 111);
			} else {
				g.drawImage(sceneImage, 0, 80, 0);
				if (sceneHoldTimer > 3 && sceneEffect > 0) {
					for (int i = 0; i < sparkleX.length; i++) {
						// sparkles drift up and restart from their start point
						if (sparkleY[i] < 80) {
							sparkleY[i] = sparkleStartY[i];
							sparkleX[i] = sparkleStartX[i];
						} else {
							sparkleY[i] -= 3;
							sparkleX[i]++;
						}
						GameCanvas.drawTile(g, sparkleImage, sparkleX[i], sparkleY[i], 7, 7, sparkleFrame[i], 3, 0);
					}
				}
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - (sceneTimer - 30) * 3);
				g.fillRect(0, GameCanvas.screenHeight / 2 + (sceneTimer - 30) * 3, GameCanvas.screenWidth,
						GameCanvas.screenHeight / 2 - (sceneTimer - 30) * 3);
			}
			g.setColor(255, 255, 255);
			g.drawString("\u7ee7\u7eed", GameCanvas.screenWidth - GameCanvas.textWidth("\u7ee7\u7eed", GameCanvas.smallFont),
					GameCanvas.screenHeight - 22, 0);
			break;
		case 25:
			g.drawImage(systemMenuPanel, 36, 48, Graphics.TOP | Graphics.LEFT);
			// cursorStep counts from 1. Cursor 1 sits at y 62, and each further entry is 16 pixels
			// lower.
			g.drawImage(systemMenuImages[1], 35, 62 + (cursorStep - 1) * 16, Graphics.TOP | Graphics.LEFT);
			break;
		case 26:
			drawMenuList(g);
			break;
		case 27:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(colorRed);
			g.drawString("\u4ed3\u5e93", 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u80cc\u5305", 0, 115, Graphics.TOP | Graphics.LEFT);
			if (listedItems != null) {
				// Rows are the item count divided by 4, rounded up. For example, 9 items need 3
				// rows.
				if (listedItems.length % 4 == 0) {
					itemGridRows = listedItems.length / 4;
				} else {
					itemGridRows = listedItems.length / 4 + 1;
				}
				g.setClip(0, 10, 211, 106);
				for (int row = 0; row < itemGridRows; row++) {
					for (int col = 0; col < 4; col++) {
						if (col + row * 4 < listItemIcons.length && listItemIcons[col + row * 4] != null) {
							// A page is three rows of 35 pixels, so each warehousePage shifts the grid
							// up by 105 and advances the item index by 12.
							g.drawImage(listItemIcons[col + row * 4], 37 + col * 40 - 25, 37 + row * 35 + warehousePage * -105 - 25,
									Graphics.TOP | Graphics.LEFT);
							g.setColor(colorRed);
							if (col + row * 4 < listedItems.length) {
								g.drawString(listedItems[col + row * 4][1] + "", 69 + col * 40 - 25,
										73 + row * 35 - 25 + warehousePage * -105, Graphics.BOTTOM | Graphics.RIGHT);
							}
							g.setColor(0);
						}
					}
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (cursorGrid == 0) {
				// Store slots 0..11 form three rows of four, at y 10, 45 and 80. For example,
				// cursor 9 is the second column of the third row.
				if (warehouseCursor >= 8) {
					g.drawImage(slotCursorImage, 35 + (warehouseCursor - 8) * 40 - 25, 80, Graphics.TOP | Graphics.LEFT);
				} else if (warehouseCursor >= 4) {
					g.drawImage(slotCursorImage, 35 + (warehouseCursor - 4) * 40 - 25, 45, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(slotCursorImage, 35 + warehouseCursor * 40 - 25, 10, Graphics.TOP | Graphics.LEFT);
				}
			} else if (bagCursor < 4) {
				g.drawImage(slotCursorImage, 35 + bagCursor * 40 - 25, 133, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(slotCursorImage, 35 + (bagCursor - 4) * 40 - 25, 168, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(21, 267, 195, 20);
			g.setColor(0);
			if (listedItems != null && warehouseCursor + warehousePage * 12 < listItemIcons.length
					&& listItemIcons[warehouseCursor + warehousePage * 12] != null && listedItems[warehouseCursor][0] >= 0
					&& cursorGrid == 0) {
				if (marqueeOffset + GameCanvas.textWidth(GameCanvas.itemDetails[listedItems[warehouseCursor][0]], GameCanvas.smallFont)
						+ 10 > -GameCanvas.screenWidth + 30) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 10;
				}
				if (warehouseCursor + warehousePage * 12 < listedItems.length) {
					g.drawString(GameCanvas.itemDetails[listedItems[warehouseCursor + warehousePage * 12][0]],
							GameCanvas.screenWidth - 30 + marqueeOffset, 267, 0);
				}
			} else if (inventorySlots != null && cursorGrid == 1 && inventoryIcons[bagCursor] != null) {
				if (marqueeOffset + GameCanvas.textWidth(GameCanvas.itemDetails[inventorySlots[bagCursor][0]], GameCanvas.smallFont)
						+ 10 > -GameCanvas.screenWidth + 30) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 10;
				}
				if (inventorySlots[bagCursor][0] != -1) {
					g.drawString(GameCanvas.itemDetails[inventorySlots[bagCursor][0]], GameCanvas.screenWidth - 30 + marqueeOffset,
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
					if (inventoryIcons[slot] != null) {
						g.drawImage(inventoryIcons[slot], 12 + (slot - 4) * (slotFrame.getWidth() + 8),
								185 + slotFrame.getWidth() + 4 - 50, Graphics.TOP | Graphics.LEFT);
						g.setColor(colorRed);
						g.drawString(inventorySlots[slot][1] + "", 43 + (slot - 4) * (slotFrame.getWidth() + 8),
								220 + slotFrame.getWidth() + 4 - 50, Graphics.BOTTOM | Graphics.RIGHT);
						g.setColor(0);
					}
				} else if (inventoryIcons[slot] != null) {
					g.drawImage(inventoryIcons[slot], 12 + slot * (slotFrame.getWidth() + 8), 135, Graphics.TOP | Graphics.LEFT);
					g.setColor(colorRed);
					g.drawString(inventorySlots[slot][1] + "", 43 + slot * (slotFrame.getWidth() + 8), 170, Graphics.BOTTOM | Graphics.RIGHT);
					g.setColor(0);
				}
			}
			break;
		case 29:
			{
				choiceTextMenu.paint(g);
				GameCanvas.drawPanel(g, choiceOptionMenu.originX - 2, choiceOptionMenu.originY - 2, choiceOptionMenu.cellWidth * choiceOptionMenu.columns + 12,
						25 * choiceOptionMenu.visibleRows + 4, true, false, 0);
				g.setColor(0);
				drawBar(g, choiceOptionMenu.originX, choiceOptionMenu.originY + 25 * (selectedOptionLine - this.optionTopLine), choiceOptionMenu.cellWidth + 8);
				int textX = choiceOptionMenu.originX + 20;
				int textY = choiceOptionMenu.originY + 2;
				for (int row = this.optionTopLine; row < this.optionTopLine + choiceOptionMenu.visibleRows && row < allOptionLines.length; row++) {
					g.setColor(0);
					// lines of the selected group are highlighted
					if (row >= selectedOptionLine && row < selectedOptionLine + optionLines[choiceOptionMenu.getCursor()].length) {
						g.setColor(colorCyan);
					}
					g.drawString(allOptionLines[row], textX, textY + 25 * (row - this.optionTopLine), 0);
				}
				break;
			}
		case 33:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (questItemMenu != null) {
				questItemMenu.paint(g);
			}
			g.setColor(0);
			if (itemDescLines != null) {
				g.setClip(0, 10, 120, GameCanvas.screenHeight - 15);
				for (int i = 0; i < itemDescLines.length; i++) {
					g.drawString(itemDescLines[i], 10, 10 + i * 23 + itemDescScrollY, 0);
				}
				if (itemDescScrollable) {
					// The text scrolls up 2 pixels per frame until the last line has come into
					// view, then jumps back to offset 5.
					if (itemDescScrollY > GameCanvas.screenHeight - 15 - itemDescLines.length * 23) {
						itemDescScrollY -= 2;
						break;
					}
					itemDescScrollY = 5;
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
			if (materialDropMenu != null) {
				materialDropMenu.paint(g);
			}
			if (gemDropMenu != null) {
				gemDropMenu.paint(g);
			}
			if (targetMemberMenu != null) {
				targetMemberMenu.paint(g);
			}
			if (discardConfirmMenu != null) {
				discardConfirmMenu.paint(g);
			}
			break;
		case 37:
			if (gemMenu != null) {
				gemMenu.paint(g);
				GameCanvas.drawPanel(g, (GameCanvas.screenWidth - 176) / 2, (GameCanvas.screenHeight - 208) / 2 - 20 + 171, 176,
						37, true, false, 0);
				g.setColor(-1);
				g.setClip((GameCanvas.screenWidth - 176) / 2 + 7, (GameCanvas.screenHeight - 208) / 2 - 20 + 181, 162, 40);
				g.drawString(GameCanvas.itemDetails[gemList[gemMenu.getCursor()][0]],
						(GameCanvas.screenWidth - 176) / 2 + 12 + marqueeOffset, (GameCanvas.screenHeight - 208) / 2 - 20 + 181,
						0);
				if (marqueeOffset + GameCanvas.textWidth(GameCanvas.itemDetails[gemList[gemMenu.getCursor()][0]],
						GameCanvas.smallFont) + 10 > 0) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 176;
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (inlayConfirmMenu != null) {
				inlayConfirmMenu.paint(g);
			}
			break;
		case 39:
			if (shopIconImage == null) {
				shopIconImage = GameCanvas.loadImage("/shop.png");
				shopPanelImage = GameCanvas.loadImage("/shop1.png");
			}
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (shopIconImage != null) {
				g.drawImage(shopPanelImage, 73, 53, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0);
			// Every detail drawn here depends on shopGridCursor, not on row. Painting also records
			// heldCount and heldIndex for the selected item, so those fields hold the values from
			// the last painted frame.
			for (int row = buyListMenu.scrollRow; row < buyListMenu.scrollRow + buyListMenu.visibleRows; row++) {
				if (row < buyListMenu.items.length) {
					if (shopGridCursor < listItemIds.length) {
						g.drawString(GameCanvas.itemTitles[listItemIds[shopGridCursor]], 7, 75, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, 0);
						g.drawString("" + GameCanvas.readTableEntry(listItemIds[shopGridCursor], 3), 7, 155, 0);
						if (listItemIds[shopGridCursor] != chickenItemId && listItemIds[shopGridCursor] != cowItemId) {
							heldIndex = indexOfKey(inventorySlots, listItemIds[shopGridCursor]);
							if (heldIndex != -1) {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + inventorySlots[heldIndex][1], 4, 170, Graphics.TOP | Graphics.LEFT);
								heldCount = inventorySlots[heldIndex][1];
							} else {
								g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, Graphics.TOP | Graphics.LEFT);
							}
						} else if (listItemIds[shopGridCursor] == chickenItemId) {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + chickenCount, 4, 170, Graphics.TOP | Graphics.LEFT);
							heldCount = chickenCount;
						} else {
							g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + cowCount, 4, 170, Graphics.TOP | Graphics.LEFT);
							heldCount = cowCount;
						}
					} else {
						g.drawString("\u65e0\u7269\u54c1", 7, 75, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u65e0\u7269\u54c1", (GameCanvas.screenWidth - 176) / 2 - 23,
								25 * (row - buyListMenu.scrollRow) + (GameCanvas.screenHeight - 208) / 2 - 20 + 69 + 180, 0);
						g.drawString("\u7269\u54c1\u5355\u4ef7\uff1a", 4, 135, Graphics.TOP | Graphics.LEFT);
						g.drawString("0", 7, 155, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			this.leftColumnRow = 0;
			this.rightColumnRow = 0;
			g.setClip(75, 73, 102, 110);
			// Even indexes go in the left column at x 82 and odd ones in the right at x 126, 39
			// pixels per row. A page of three rows is 117 pixels. Null icons are skipped without
			// advancing their column.
			for (int i = 0; i < listItemIcons.length; i++) {
				if (listItemIcons[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(listItemIcons[i], 82, 93 + this.leftColumnRow * 39 - shopGridPage * 117 - 20, Graphics.TOP | Graphics.LEFT);
						this.leftColumnRow++;
					} else {
						g.drawImage(listItemIcons[i], 126, 93 + this.rightColumnRow * 39 - shopGridPage * 117 - 20, Graphics.TOP | Graphics.LEFT);
						this.rightColumnRow++;
					}
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// shopGridCell 0..5 covers two columns by three rows at y 70, 109 and 149. For
			// example, index 3 is the right column of the middle row.
			if (shopGridCell < 2) {
				g.drawImage(iconFrame, 139 + shopGridCell * 44 - 60, 70, Graphics.TOP | Graphics.LEFT);
			} else if (shopGridCell < 4) {
				g.drawImage(iconFrame, 139 + (shopGridCell - 2) * 44 - 60, 109, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(iconFrame, 139 + (shopGridCell - 4) * 44 - 60, 149, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(colorRed);
			g.drawString("\u7269\u54c1\u8d2d\u5165", 10, 10, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + money, 7, 115, Graphics.TOP | Graphics.LEFT);
			if (shopGridCursor < listItemIds.length) {
				String text = GameCanvas.itemDetails[listItemIds[shopGridCursor]];
				// long descriptions scroll, short ones stay put
				if (GameCanvas.textWidth(text, GameCanvas.smallFont) >= GameCanvas.screenWidth - 30) {
					if (marqueeOffset + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > 7) {
						marqueeOffset -= 2;
					} else {
						marqueeOffset = GameCanvas.screenWidth - 25;
					}
				} else {
					marqueeOffset = 0;
				}
				g.setClip(7, 27, GameCanvas.screenWidth - 25, 50);
				g.drawString(text, 7 + marqueeOffset, 27, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			break;
		case 41:
			if (shopIconImage == null) {
				shopIconImage = GameCanvas.loadImage("/shop.png");
				shopPanelImage = GameCanvas.loadImage("/shop1.png");
			}
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			if (iconFrame == null) {
				iconFrame = GameCanvas.loadImage("/ddicon/iconkuang.png");
			}
			g.translate(72, 16);
			if (shopIconImage != null) {
				g.drawImage(shopPanelImage, 73, 53, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0);
			if (shopGridCursor < inventorySlots.length) {
				if (inventorySlots[shopGridCursor][0] != -1) {
					g.drawString(GameCanvas.itemTitles[inventorySlots[shopGridCursor][0]], 7, 75, 0);
					g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, 0);
					g.drawString("" + GameCanvas.readTableEntry(inventorySlots[shopGridCursor][0], 3), 7, 155, 0);
					g.drawString("\u62e5\u6709\u6570\u91cf\uff1a" + inventorySlots[shopGridCursor][1], 4, 170, Graphics.TOP | Graphics.LEFT);
					heldCount = inventorySlots[shopGridCursor][1];
					if (shopGridCursor < inventorySlots.length) {
						String text = GameCanvas.itemDetails[inventorySlots[shopGridCursor][0]];
						if (GameCanvas.textWidth(text, GameCanvas.smallFont) >= GameCanvas.screenWidth - 30) {
							if (marqueeOffset + GameCanvas.textWidth(text, GameCanvas.smallFont) + 10 > 7) {
								marqueeOffset -= 2;
							} else {
								marqueeOffset = GameCanvas.screenWidth - 25;
							}
						} else {
							marqueeOffset = 0;
						}
						g.setClip(7, 27, GameCanvas.screenWidth - 25, 50);
						g.drawString(text, 7 + marqueeOffset, 27, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, Graphics.TOP | Graphics.LEFT);
					g.drawString("\u7121\u7269\u54c1", 7, 75, Graphics.TOP | Graphics.LEFT);
					g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, Graphics.TOP | Graphics.LEFT);
					g.drawString("0", 7, 155, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawString("\u62e5\u6709\u6570\u91cf\uff1a0", 4, 170, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u7121\u7269\u54c1", 7, 75, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u7269\u54c1\u55ae\u50f9\uff1a", 4, 135, Graphics.TOP | Graphics.LEFT);
				g.drawString("0", 7, 155, Graphics.TOP | Graphics.LEFT);
			}
			this.leftColumnRow = 0;
			this.rightColumnRow = 0;
			g.setClip(75, 73, 102, 133);
			// empty slots still take their place in the two columns
			for (int i = 0; i < inventoryIcons.length; i++) {
				if (inventoryIcons[i] != null) {
					if (i % 2 == 0) {
						g.drawImage(inventoryIcons[i], 82, 93 + this.leftColumnRow * 39 - shopGridPage * 117 - 20, Graphics.TOP | Graphics.LEFT);
						this.leftColumnRow++;
						continue;
					}
					g.drawImage(inventoryIcons[i], 126, 93 + this.rightColumnRow * 39 - shopGridPage * 117 - 20, Graphics.TOP | Graphics.LEFT);
				} else if (i % 2 == 0) {
					this.leftColumnRow++;
					continue;
				}
				this.rightColumnRow++;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (shopGridCell < 2) {
				g.drawImage(iconFrame, 139 + shopGridCell * 44 - 60, 70, Graphics.TOP | Graphics.LEFT);
			} else if (shopGridCell < 4) {
				g.drawImage(iconFrame, 139 + (shopGridCell - 2) * 44 - 60, 109, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(iconFrame, 139 + (shopGridCell - 4) * 44 - 60, 149, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(colorRed);
			g.drawString("\u51fa\u552e\u7269\u54c1", 10, 10, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawString("\u7269\u54c1\u540d\u7a31\uff1a", 4, 55, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u62e5\u6709\u91d1\u5e01\uff1a", 4, 95, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + money, 7, 115, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
		case 42:
			// The gift screen is laid out for a fixed 320 by 240 area: the panel is centred
			// horizontally and its bottom sits at 240, whatever the actual screen size.
			g.drawImage(giftPanel, (320 - giftPanel.getWidth()) / 2, 240 - giftPanel.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(colorRed);
			for (int slot = 0; slot < 8; slot++) {
				if (slot > 3) {
					if (inventoryIcons[slot] != null) {
						g.drawImage(inventoryIcons[slot], 80 + (slot - 4) * 44, 123, Graphics.TOP | Graphics.LEFT);
						g.drawString(inventorySlots[slot][1] + "", 111 + (slot - 4) * 44, 154, Graphics.BOTTOM | Graphics.RIGHT);
					}
				} else if (inventoryIcons[slot] != null) {
					g.drawImage(inventoryIcons[slot], 80 + slot * 44, 123, Graphics.TOP | Graphics.LEFT);
					g.drawString(inventorySlots[slot][1] + "", 111 + slot * 44, 154, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			if (bagCursor < 4) {
				g.drawImage(slotCursorImage, 75 + bagCursor * 44, 127, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(slotCursorImage, 75 + (bagCursor - 4) * 44, 162, Graphics.TOP | Graphics.LEFT);
			}
			if (amountPromptOpen) {
				g.drawImage(giftPromptPanel, (320 - giftPanel.getWidth()) / 2, 240 - giftPanel.getHeight(), Graphics.TOP | Graphics.LEFT);
				// the entered amount is stored one higher than the number of items
				if (giftAmount > 0) {
					g.setColor(colorRed);
					// giftAmount 1 means no items. For example, giftAmount 4 offers 3 items, and
					// the confirmation appears only if the selected slot holds at least 3.
					if (giftAmount - 1 > 0) {
						if (giftAmount - 1 <= inventorySlots[bagCursor][1]) {
							g.drawString("\u60a8\u786e\u5b9a\u8d60\u9001" + (giftAmount - 1)
									+ "\u4e2a\u8be5\u7269\u54c1\uff1f\uff1f", 43, 240, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawString("\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff1a", 43, 240, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						g.drawString("\u60a8\u786e\u5b9a\u4e0d\u8d60\u9001\u6b21\u7269\u54c1\uff1f\uff1f", 43, 240, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setColor(-1);
				GameCanvas.drawOutlinedText(g, "\u786e\u5b9a", 0, GameCanvas.screenHeight - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2,
						0, colorWhite, true);
				GameCanvas.drawOutlinedText(g, "\u53d6\u6d88", GameCanvas.screenWidth - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2,
						GameCanvas.screenHeight - GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * 2, 0, colorWhite, true);
			}
			break;
		case 43:
		case 44:
			if (sellConfirmMenu == null) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
			}
			g.setColor(0);
			if (buyListMenu != null) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				// The buy total is unit price × tradeQuantity, shown beside the item icon.
				int price = GameCanvas.readTableEntry(listItemIds[shopGridCursor], 3);
				g.drawString(GameCanvas.itemTitles[listItemIds[shopGridCursor]], 97, 110, Graphics.TOP | Graphics.LEFT);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameCanvas.drawImage2(g, listItemIcons[shopGridCursor], 57, 120);
				g.drawString(price + "\u00d7 ", 96, 132, Graphics.TOP | Graphics.LEFT);
				g.drawString(tradeQuantity + " =" + price * tradeQuantity, 146, 132, Graphics.TOP | Graphics.LEFT);
			}
			// An item id of -1 marks an empty bag slot, and such a slot gets no trade panel.
			if (sellListMenu != null && inventorySlots[shopGridCursor][0] != -1) {
				GameCanvas.drawPanel(g, 37, 100, 165, 60, true, false, 0);
				g.setColor(0);
				int price = GameCanvas.readTableEntry(inventorySlots[shopGridCursor][0], 3);
				g.drawString(GameCanvas.itemTitles[inventorySlots[shopGridCursor][0]], 97, 110, Graphics.TOP | Graphics.LEFT);
				g.fillRect(56, 119, 34, 34);
				g.setColor(12498318);
				g.fillRect(57, 120, 32, 32);
				g.setColor(0);
				GameCanvas.drawImage2(g, inventoryIcons[shopGridCursor], 57, 120);
				// Double pricing applies only when selling in state 44 with enemyHit set. For
				// example, price 15 and quantity 3 gives 2 × 15 × 3 = 90.
				if (enemyHit && gameState == 44) {
					g.drawString(price + "\u00d7 2 \u00d7", 96, 132, Graphics.TOP | Graphics.LEFT);
					g.drawString(tradeQuantity + " =" + 2 * price * tradeQuantity, 147, 132, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(price + "\u00d7", 96, 132, Graphics.TOP | Graphics.LEFT);
					g.drawString(tradeQuantity + " =" + price * tradeQuantity, 147, 132, Graphics.TOP | Graphics.LEFT);
				}
			}
			// While the trade prompt is visible it replaces the quantity arrows.
			if (sellConfirmMenu != null && sellConfirmMenu.isFocused()) {
				sellConfirmMenu.paint(g);
				break;
			}
			g.drawImage(scrollArrows[0], 146, 124, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scrollArrows[1], 146, 150, Graphics.TOP | Graphics.LEFT);
			break;
		case 50:
		case 51:
		case 62:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (backgroundImage != null) {
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(backgroundImage, 0, 50, 0);
			}
			for (int i = 0; i < 3; i++) {
				if (layerImages[i] != null) {
					g.drawImage(layerImages[i], layerX[i], layerY[i], 0);
				}
			}
			if (fadeDone) {
				g.setColor(0);
				g.fillRect(0, 80, GameCanvas.screenWidth, 160);
			}
			if (gameState == 51) {
				// alpha rises 20 per frame and is capped at 255. Starting from 0 it reaches 240
				// after 12 frames, and the 13th frame caps it and sets fadeDone. When fadeTimer
				// reaches 20, paint itself switches to state 50 and calls setScriptState(3).
				if (fadeTimer < 20) {
					if (fadeAlpha + 20 > 255) {
						fadeAlpha = 255;
						fadeDone = true;
					} else {
						fadeAlpha += 20;
					}
				} else {
					fadeDone = true;
					GameCanvas.switching = false;
					gameState = 50;
					setScriptState(3);
				}
			}
			g.setColor(0);
			// The top 50 pixels and everything from y 240 down are blacked out around the scene.
			g.fillRect(0, 0, GameCanvas.screenWidth, 50);
			g.fillRect(0, 240, GameCanvas.screenWidth, GameCanvas.screenHeight - 80 - 160);
			break;
		case 55:
			if (saveSlotLabels != null) {
				GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < saveSlotLabels.length; i++) {
					GameCanvas.drawPanel(g, 11, 25 + i * 40, 156, 32, true, false, 0);
					// The clip narrows every option's highlight fill to the selected option's
					// panel, so only that one shows the coloured box. The clip is reset before the
					// text, so every label is still drawn.
					g.setClip(11, 25 + saveSlotMenu.getCursor() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 28 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 29 + i * 40, 148, 24);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					g.setColor(7226667);
					g.drawString(saveSlotLabels[i], 30, 29 + i * 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 56:
			g.translate(72, 16);
			if (loadSlotLabels != null) {
				GameCanvas.drawPanel(g, 0, 0, 176, 208, true, false, 0);
				for (int i = 0; i < loadSlotLabels.length; i++) {
					GameCanvas.drawPanel(g, 11, 5 + i * 40, 156, 32, true, false, 0);
					g.setClip(11, 5 + loadSlotMenu.getCursor() * 40, 156, 32);
					g.setColor(16700815);
					g.fillRect(14, 8 + i * 40, 150, 26);
					g.setColor(14919488);
					g.fillRect(15, 9 + i * 40, 148, 24);
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					g.setColor(7226667);
					g.drawString(loadSlotLabels[i], 30, 9 + i * 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 57:
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (worldMap != null) {
				worldMap.paint(g);
			}
			break;
		case 58:
			if (craftDoneMenu != null) {
				craftDoneMenu.paint(g);
			}
			break;
		case 59:
			if (recipeMenu != null) {
				recipeMenu.paint(g);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(-1);
			g.drawString("\u73b0\u6709\uff1a" + productHeldCount, (GameCanvas.screenWidth - 176) / 2 + 18,
					(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			g.drawString("\u53ef\u5408\u6210\uff1a" + craftableCount, (GameCanvas.screenWidth - 176) / 2 + 83,
					(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 131, 0);
			if (recipeMenu != null) {
				for (int i = 0; i < materialTexts.length; i++) {
					g.drawString(materialTexts[i], (GameCanvas.screenWidth - 176) / 2 + 83,
							(GameCanvas.screenHeight - 208) / 2 - 20 + 34 + 22 * i, 0);
				}
				g.setClip((GameCanvas.screenWidth - 176) / 2 + 17, (GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 146,
						40);
				g.drawString(GameCanvas.itemDetails[GameData.recipeProducts[recipeIds[recipeMenu.getCursor()]]],
						(GameCanvas.screenWidth - 176) / 2 + 17 + (marqueeOffset + 100),
						(GameCanvas.screenHeight - 208) / 2 - 20 + 30 + 129 + 22, 0);
				if (marqueeOffset + GameCanvas.textWidth(
						GameCanvas.itemDetails[GameData.recipeProducts[recipeIds[recipeMenu.getCursor()]]], GameCanvas.smallFont)
						+ 10 > 16) {
					marqueeOffset -= 2;
				} else {
					marqueeOffset = 5;
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (craftConfirmMenu != null) {
				craftConfirmMenu.paint(g);
			}
			break;
		case 60:
			settingsMenu.paint(g);
			drawPaletteBars(g, GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2 - 65);
			g.setColor(colorGreen);
			g.fillRect(GameCanvas.screenWidth / 2 - 10, GameCanvas.screenHeight / 2 + 23, 64, 8);
			// The cursor travels 56 pixels across the 64-pixel bar. For example, 50 percent puts
			// it 28 pixels in, and 100 percent leaves its last 8 pixels on the bar.
			g.drawImage(pointerImage, GameCanvas.screenWidth / 2 - 10 + 56 * MusicPlayer.getVolume() / 100,
					GameCanvas.screenHeight / 2 + 21, Graphics.TOP | Graphics.LEFT);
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
				g.drawImage(endingImage, 5, 100, 0);
				g.setColor(255, 255, 255);
				for (int i = 0; i < endingTextLines.length; i++) {
					g.drawString(endingTextLines[i], 5, 170 + i * 22, 0);
				}
				for (int i = 0; i < endingCreditLines.length; i++) {
					g.drawString(endingCreditLines[i], 125, 50 + i * 22 - endingCreditsScroll, 0);
				}
				if (super.counter % 60 >= 40 && super.counter % 60 <= 59 && super.counter < 300) {
					if (fadeAlpha + 20 > 255) {
						fadeAlpha = 255;
						break;
					}
					fadeAlpha += 20;
				}
				break;
			}
			if (super.counter >= 360) {
				// The image slides 7 right and 5 down per frame, reaching 70,50 after 10 frames.
				// The closing line appears once the horizontal offset has arrived.
				if (endingImageOffsetX < 70) {
					endingImageOffsetX += 7;
				} else {
					endingImageOffsetX = 70;
				}
				if (endingImageOffsetY < 50) {
					endingImageOffsetY += 5;
				} else {
					endingImageOffsetY = 50;
				}
				g.drawImage(endingImage, 5 + endingImageOffsetX, 100 + endingImageOffsetY, 0);
				g.setColor(255, 255, 255);
				if (endingImageOffsetX == 70) {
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
			g.setClip(14 + soundChoice * 115, 123, 34, 26);
			g.setColor(16700815);
			g.fillRect(14, 123, 34, 26);
			g.fillRect(129, 123, 34, 26);
			g.setColor(14919488);
			g.fillRect(15, 124, 32, 24);
			g.fillRect(130, 124, 32, 24);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(7226667);
			g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", 50, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u662f", 24, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u5426", 139, 130, Graphics.TOP | Graphics.LEFT);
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
			GameCanvas.drawOutlinedText(g, "\u597d\u611f\u5ea6\uff1a", 80, 48, 0, colorWhite, true);
			GameCanvas.drawOutlinedText(g, "\u597d\u611f\u5ea6\uff1a", 80, 146, 0, colorWhite, true);
			// Seven empty hearts form the background of each bar; the filled part is clipped over
			// them.
			for (int i = 0; i < 7; i++) {
				g.drawImage(heartIcons[0], 21 + i * heartIcons[0].getWidth(), 73, Graphics.TOP | Graphics.LEFT);
				g.drawImage(heartIcons[0], 21 + i * heartIcons[0].getWidth(), 171, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < villagerPortraits.length; i++) {
				g.setClip(18, 8, 154, 167);
				if (villagerPortraits[i] != null) {
					g.drawImage(villagerPortraits[i], 19, 15 + i * 98 + portraitScroll * 98, Graphics.TOP | Graphics.LEFT);
				}
				// GameCanvas.npcNames entries from index 6 name these portraits. Each portrait row is 98
				// pixels tall and moves by whole rows with portraitScroll.
				GameCanvas.drawOutlinedText(g, GameCanvas.npcNames[i + 6], 80, 18 + i * 98 + portraitScroll * 98, 0, colorWhite, true);
				// positive affection fills one bar, negative the other
				if (affection[i] > 0) {
					g.setClip(21, 70, affection[i], GameCanvas.screenHeight);
					g.drawImage(heartIcons[1], 21, 73 + i * 98 + portraitScroll * 98, Graphics.TOP | Graphics.LEFT);
				} else if (affection[i] < 0) {
					g.setClip(21, 73 + i * 98 + portraitScroll * 98, Math.abs(affection[i]), heartIcons[2].getHeight());
					g.drawImage(heartIcons[2], 21, 73 + i * 98 + portraitScroll * 98, Graphics.TOP | Graphics.LEFT);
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
			GameCanvas.drawImage2(g, grassIcon, 57, 120);
			g.drawString("\u7267\u8349\u5269\u4e0b\uff1a" + troughGrass, 96, 100, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u6dfb\u52a0\u7267\u8349 X", 96, 132, Graphics.TOP | Graphics.LEFT);
			g.drawString(grassToAdd + "", 156, 132, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scrollArrows[0], 156, 124, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scrollArrows[1], 156, 150, Graphics.TOP | Graphics.LEFT);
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
				g.drawString(Labels.menuCaptions[storyMenu.getCursor()], 7 + marqueeOffset, GameCanvas.screenHeight - 30,
						0);
				if (marqueeOffset + GameCanvas.textWidth(Labels.menuCaptions[storyMenu.getCursor()], GameCanvas.smallFont)
						+ 10 > GameCanvas.screenWidth - 15) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
			}
			break;
		case 104:
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, false, 0);
			g.setClip(3, 3, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 6);
			g.setColor(0);
			if (creditsLines != null) {
				for (int i = 0; i < creditsLines.length; i++) {
					g.drawString(creditsLines[i], 5, 5 + 20 * i + textScrollY, 0);
				}
			}
			g.drawImage(scrollArrows[0], GameCanvas.screenWidth - 10, 5, 0);
			g.drawImage(scrollArrows[1], GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 20, 0);
			break;
		case 106:
			if (helpTopicMenu != null && helpTopicMenu.isFocused()) {
				helpTopicMenu.paint(g);
				GameCanvas.drawPanel(g, 0, GameCanvas.screenHeight - 50, GameCanvas.screenWidth, 50, true, false, 0);
				g.setClip(7, GameCanvas.screenHeight - 35, GameCanvas.screenWidth - 14, 35);
				g.setColor(0);
				g.drawString(Labels.sceneCaptions[helpTopicMenu.getCursor()], 7 + marqueeOffset + 10,
						GameCanvas.screenHeight - 30, 0);
				if (marqueeOffset + GameCanvas.textWidth(Labels.sceneCaptions[helpTopicMenu.getCursor()], GameCanvas.smallFont)
						+ 10 > GameCanvas.screenWidth - 35) {
					marqueeOffset -= 2;
					break;
				}
				marqueeOffset = 10;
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
		if (nightShade) {
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true, 1375733599);
		}
		if (overlayShaded) {
			GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true, -1075890176);
			System.out.println("=========================\u80cc\u666f\u753b\u4e86");
		}
		if (overlayPicture != null) {
			g.drawImage(overlayPicture, overlayPictureX, overlayPictureY, Graphics.TOP | Graphics.LEFT);
		}
		// This pass runs after shading and the overlay, so these states draw on top of them. The
		// splash also fills the whole screen itself.
		switch (gameState) {
		case -4:
			if (overlayAnim != null) {
				g.setColor(1744719);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				overlayAnim.setAnimation(0, false);
				overlayAnim.draw(overlayImages, overlayAnimX + 35, overlayAnimY - 45);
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
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.goldOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				break;
			case 1:
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.giftOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				break;
			case 2:
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.favorOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				break;
			case 3:
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.sellOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				break;
			case 4:
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.harvestOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
					}
				}
				break;
			case 5:
				textScrollY = 0;
				textLines = GameCanvas.wrapText(Labels.fishingOfferText, 290);
				g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
				g.setColor(0);
				if (textLines != null) {
					for (int i = 0; i < textLines.length; i++) {
						g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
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
			textScrollY = 0;
			textLines = GameCanvas.wrapText(Labels.sendProgressText, 290);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 20);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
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
			textScrollY = 0;
			textLines = GameCanvas.wrapText(Labels.confirmText, 290);
			g.setClip(5, 8, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 16);
			if (textLines != null) {
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 8, 8 + 22 * i + textScrollY, 0);
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("\u786e\u5b9a", 5, GameCanvas.screenHeight - 20, 0);
			break;
		default:
			break;
		}
		// closing curtain from all four sides
		if (closingCurtain) {
			g.setColor(0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - closingCurtainStep * GameCanvas.screenHeight / 20);
			g.fillRect(0, GameCanvas.screenHeight / 2 + closingCurtainStep * GameCanvas.screenHeight / 20, GameCanvas.screenWidth,
					GameCanvas.screenHeight / 2 - closingCurtainStep * GameCanvas.screenHeight / 20);
			g.fillRect(0, 0, GameCanvas.screenWidth / 2 - closingCurtainStep * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
			g.fillRect(GameCanvas.screenWidth / 2 + closingCurtainStep * GameCanvas.screenWidth / 20, 0,
					GameCanvas.screenWidth / 2 - closingCurtainStep * GameCanvas.screenWidth / 20, GameCanvas.screenHeight);
		}
	}

    private void drawMenuList(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 208, true, false, 0);

        for (int i = 0; i < Labels.menuLabels.length; ++i) {
            GameCanvas.drawPanel(graphics, 11, 6 + i * 40, 156, 32, true, false, 0);
            // The clip limits the two highlight fills to the selected row, so they paint only
            // behind that entry even though every row runs them. The full-screen clip is restored
            // before the label so every label shows.
            graphics.setClip(11, 6 + this.systemOptionsMenu.getCursor() * 40, 156, 32);
            graphics.setColor(16700815);
            graphics.fillRect(14, 9 + i * 40, 150, 26);
            graphics.setColor(14919488);
            graphics.fillRect(15, 10 + i * 40, 148, 24);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(7226667);
            graphics.drawString(Labels.menuLabels[i], 50, 10 + i * 40, Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawTaskList(Graphics graphics) {
        graphics.setColor(-1);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawPanel(graphics, 0, 0, 176, 208, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 0, 176, 100, true, false, 0);
        GameCanvas.drawOutlinedText(graphics, "主线任务", 5, 5, 0, colorWhite, true);
        GameCanvas.drawOutlinedText(graphics, "支线任务", 5, 105, 0, colorWhite, true);
        int j;
        if (this.mainTaskLines != null) {
            for (j = 0; j < this.mainTaskLines.length; ++j) {
                graphics.setColor(0);
                // Main tasks are clipped to the upper panel, so rows past the panel height are cut
                // off.
                graphics.setClip(2, 5, 200, 100);
                graphics.drawString(this.mainTaskLines[j], 7, 26 + 22 * j, 0);
            }
        }

        graphics.setColor(0);
        if (this.sideTaskLines != null) {
            for (j = 0; j < this.sideTaskLines.length; ++j) {
                graphics.setColor(0);
                graphics.setClip(2, 122, 200, 73);
                // Body line j sits at y 124 + 23j + taskScroll. With j 2 and no scroll that is y
                // 170. The clip keeps the lines inside y 122 to 195.
                graphics.drawString(this.sideTaskLines[j], 7, 109 + j * 23 + 15 + this.taskScroll, 0);
            }
        }

    }

    private void drawAnimalStatus(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 150, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 150, 176, 58, true, false, 0);
        // cow slots follow the four chicken slots in animalSlots
        int slot;
        if (this.gameState == 64) {
            slot = this.selectedAnimal;
        } else {
            slot = 4 + this.selectedAnimal;
        }

        int j;
        // An item id of -1 marks an empty animal slot.
        if (this.animalSlots[slot][0] != -1) {
            graphics.drawImage(this.healthLabelImage, 20, 21, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.stageLabelImage, 20, 45, Graphics.TOP | Graphics.LEFT);
            // Growth stage comes from daysSince against item properties 6 and 7. Below property 6
            // is young, from property 6 up to below property 7 is big, and property 7 or more is
            // producing. With 3 and 7, a value of 2 is young, 5 is big and 8 is producing.
            if (this.daysSince(this.animalSlots[slot][1], this.animalSlots[slot][2], this.animalSlots[slot][3]) < GameCanvas.readTableEntry(this.animalSlots[slot][0], 7) && this.daysSince(this.animalSlots[slot][1], this.animalSlots[slot][2], this.animalSlots[slot][3]) >= GameCanvas.readTableEntry(this.animalSlots[slot][0], 6)) {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "大雞", 86, 44, 0, colorWhite, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "大牛", 86, 44, 0, colorWhite, true);
                }

                if (this.grownAnimalImage != null) {
                    graphics.drawImage(this.grownAnimalImage, 62, 83, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.daysSince(this.animalSlots[slot][1], this.animalSlots[slot][2], this.animalSlots[slot][3]) < GameCanvas.readTableEntry(this.animalSlots[slot][0], 6)) {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "小雞", 86, 44, 0, colorWhite, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "小牛", 86, 44, 0, colorWhite, true);
                }

                if (this.youngAnimalImage != null) {
                    graphics.drawImage(this.youngAnimalImage, 65, 83, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (this.gameState == 64) {
                    GameCanvas.drawOutlinedText(graphics, "生蛋雞", 86, 44, 0, colorWhite, true);
                } else {
                    GameCanvas.drawOutlinedText(graphics, "產奶牛", 86, 44, 0, colorWhite, true);
                }

                if (this.grownAnimalImage != null) {
                    graphics.drawImage(this.grownAnimalImage, 72, 83, Graphics.TOP | Graphics.LEFT);
                }
            }

            GameCanvas.drawOutlinedText(graphics, "健康", 86, 20, 0, colorWhite, true);
        } else {
            graphics.drawImage(this.healthLabelImage, 20, 21, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.stageLabelImage, 20, 45, Graphics.TOP | Graphics.LEFT);
            GameCanvas.drawOutlinedText(graphics, "無動物", 86, 20, 0, colorWhite, true);
            GameCanvas.drawOutlinedText(graphics, "無動物", 86, 44, 0, colorWhite, true);
        }

        // At most four food icons are drawn, so feed counts above 4 still show four.
        for (j = 0; j < 4; ++j) {
            if (this.gameState == 64) {
                if (j < this.chickenCount) {
                    graphics.drawImage(this.animalIcon, 12 + j * 40, 167, Graphics.TOP | Graphics.LEFT);
                }
            } else if (j < this.cowCount) {
                graphics.drawImage(this.animalIcon, 12 + j * 40, 167, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Markers sit 40 px apart, matching the food icons. Index 2 puts the marker at x 96.
        graphics.drawImage(this.selectedAnimalMarker, 16 + this.selectedAnimal * 40, 147, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(7843197);
        graphics.fillRect(41, 287, 30, 17);
    }

    private void drawItemPanel(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 0, 0, 176, 150, true, false, 0);
        GameCanvas.drawPanel(graphics, 0, 150, 176, 58, true, false, 0);
        graphics.drawImage(this.itemPanelLabel1, 10, 11, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.itemPanelLabel2, 10, 35, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.slotFrame, GameCanvas.screenWidth - 10 - this.slotFrame.getWidth() - 145, 5, Graphics.TOP | Graphics.LEFT);

        int j;
        // Eight slots form two rows of four, with a pitch of the border width plus 10. With a 24
        // px border, slot 5 sits at x 44, y 104.
        for (j = 0; j < 8; ++j) {
            if (j < 4) {
                graphics.drawImage(this.slotFrame, 10 + j * (this.slotFrame.getWidth() + 10), 70, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.slotFrame, 10 + (j - 4) * (this.slotFrame.getWidth() + 10), 70 + this.slotFrame.getWidth() + 10, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.drawImage(this.emptyHandImage, 131, 35, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        if (this.inventorySlots[this.inventoryCursor][0] == -1) {
            GameCanvas.drawOutlinedText(graphics, "空", 76, 34, 0, colorWhite, true);
        } else {
            GameCanvas.drawOutlinedText(graphics, GameCanvas.itemTitles[this.inventorySlots[this.inventoryCursor][0]], 76, 34, 0, colorWhite, true);
        }

        if (this.heldItemId != -1) {
            GameCanvas.drawOutlinedText(graphics, GameCanvas.itemTitles[this.heldItemId], 76, 10, 0, colorWhite, true);
        } else {
            GameCanvas.drawOutlinedText(graphics, "空", 76, 10, 0, colorWhite, true);
        }

        if (this.inventoryCursor < 4) {
            // The selection frame is drawn 2 px up and left of the slot it marks.
            graphics.drawImage(this.iconFrame, 8 + this.inventoryCursor * (this.slotFrame.getWidth() + 10), 68, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.iconFrame, 8 + (this.inventoryCursor - 4) * (this.slotFrame.getWidth() + 10), 68 + this.slotFrame.getWidth() + 10, Graphics.TOP | Graphics.LEFT);
        }

        for (j = 0; j < 8; ++j) {
            if (j > 3) {
                if (this.inventoryIcons[j] != null) {
                    graphics.drawImage(this.inventoryIcons[j], 10 + (j - 4) * (this.slotFrame.getWidth() + 10), 70 + this.slotFrame.getWidth() + 10, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.inventoryIcons[j] != null) {
                graphics.drawImage(this.inventoryIcons[j], 10 + j * (this.slotFrame.getWidth() + 10), 70, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.heldItemId != -1) {
            if (this.heldItemIcon != null) {
                graphics.drawImage(this.heldItemIcon, 133, 4, Graphics.TOP | Graphics.LEFT);
            } else if (this.heldIconFile.compareTo(" ") != 0) {
                this.heldItemIcon = GameCanvas.loadImage(new StringBuffer().append("/ddicon").append(this.heldIconFile).toString());
            }
        }

        if (this.inventoryCursor < this.inventorySlots.length) {
            graphics.setColor(5655343);
            if (this.inventorySlots[this.inventoryCursor][0] != -1) {
                String description = GameCanvas.itemDetails[this.inventorySlots[this.inventoryCursor][0]];
                // long descriptions scroll as a marquee
                if (GameCanvas.textWidth(description, GameCanvas.smallFont) >= GameCanvas.screenWidth - 50) {
                    // The text moves left 2 px per paint until its right edge plus 10 reaches x 7.
                    // It then restarts at screenWidth - 25, which is 151 on a 176 px screen.
                    if (this.marqueeOffset + GameCanvas.textWidth(description, GameCanvas.smallFont) + 10 > 7) {
                        this.marqueeOffset -= 2;
                    } else {
                        this.marqueeOffset = GameCanvas.screenWidth - 25;
                    }
                } else {
                    // Text that fits is pinned at offset 0, so a marquee left over from a longer
                    // item does not carry over.
                    this.marqueeOffset = 0;
                }

                graphics.setClip(66, 180, 105, 50);
                graphics.drawString(description, 66 + this.marqueeOffset, 180, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.drawString(new StringBuffer().append("物品数量:  ").append(this.inventorySlots[this.inventoryCursor][1]).toString(), 10, 160, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("物品说明:", 10, 180, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("物品数量:  0", 10, 160, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("物品说明:  无物品", 10, 180, Graphics.TOP | Graphics.LEFT);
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
            Actor actor;
            // Only visible sprites that pass isOnScreen are drawn, in ascending sort order.
            if ((actor = (Actor)actors.elementAt(indices[j])).visible && this.isOnScreen(actor)) {
                actor.draw(graphics, mapOffsetX, mapOffsetY);
            }
        }

    }

    private void checkNpcTrigger(Actor actor) {
        // The trigger point is the centre of the actor's box, offset included.
        int zone = tileIndex(actor.posX + actor.boxX + actor.boxW / 2, actor.posY + actor.boxY + actor.boxH / 2);
        int hitBox;
        // This fires only on a hit box whose map file starts with "npcs", while GameCanvas.scriptState
        // is 5 or 3, and when the zone differs from lastZone. This method never changes lastZone.
        if ((hitBox = findHitBox(actor.posX + actor.boxX + actor.boxW / 2, actor.posY + actor.boxY + actor.boxH / 2)) != -1 && this.lastZone != zone && (GameCanvas.scriptState == 5 || GameCanvas.scriptState == 3) && this.hitBoxScripts[hitBox].startsWith("npcs")) {
            try {
                this.loadTextLines(dialog, new StringBuffer().append("/").append(this.hitBoxScripts[hitBox]).toString());
                // GameCanvas.scriptState becomes 3 only after the script loads. If loading throws, it is
                // left as it was.
                GameCanvas.scriptState = 3;
            } catch (Exception exception) {
                System.out.println("ex====npc呼叫脚本");
            }


        }

    }

    public final void run() {
        while (true) {
            long frameStart = System.currentTimeMillis();
            super.counter++;
            // Pick the ending once the final season is reached
            if (endingPending && hour >= 7) {
                // The average uses integer division, so a sum of 516 gives 86 and passes "> 85",
                // while 515 gives 85 and fails. The branches are tested in order and the first
                // match sets the record value: 1, 2, 4, or 3 as the fallback. Every branch clears
                // endingPending, so the ending script starts only once.
                int scoreSum = affection[0] + affection[1] + affection[2] + affection[3] + affection[4] + affection[5];
                if (money >= 10000 && scoreSum / 6 > 85 && chickenCount >= 3 && cowCount >= 3) {
                    endingPending = false;
                    setGlobal("ark70", 1);
                    loadTextLines(dialog, "/end.s");
                } else if (scoreSum / 6 <= 85 && chickenCount >= 1 && cowCount >= 1 && money >= 5000) {
                    endingPending = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (chickenCount <= 1 && money >= 5000 && cowCount >= 1 && scoreSum / 6 > 60) {
                    endingPending = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (cowCount <= 1 && chickenCount >= 1 && money >= 5000 && scoreSum / 6 > 60) {
                    endingPending = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (money <= 5000 && chickenCount >= 1 && cowCount >= 1 && scoreSum / 6 > 60) {
                    endingPending = false;
                    setGlobal("ark70", 2);
                    loadTextLines(dialog, "/end.s");
                } else if (money <= 1000 && chickenCount == 0 && cowCount == 0 && scoreSum / 6 < 30) {
                    endingPending = false;
                    setGlobal("ark70", 4);
                    loadTextLines(dialog, "/end.s");
                } else {
                    endingPending = false;
                    setGlobal("ark70", 3);
                    loadTextLines(dialog, "/end.s");
                }
            }
            // Game clock: ticks, minutes, hours, days, months, weekdays
            if (clockRunning) {
                // There are eight ticks to a minute and one tick per frame, so a game hour takes 8
                // × 60 = 480 frames.
                if (clockTick < 7) {
                    clockTick++;
                } else {
                    clockTick = 0;
                    if (minute < 59) {
                        minute++;
                    } else {
                        minute = 0;
                        if (hour < 23) {
                            hour++;
                            // The growth stage in column 4 is 1 while elapsed hours are below item
                            // data field 6, and 2 up to field 7. It becomes 3 from field 8.
                            // Between fields 7 and 8 the stage is left as it was.
                            if (onFarm) {
                                for (int i = 0; i < 18; i++) {
                                    if (GameData.crops[i][0] != -1) {
                                        if (daysSince(GameData.crops[i][1], GameData.crops[i][2], GameData.crops[i][3]) < GameCanvas.readTableEntry(GameData.crops[i][0], 6)) {
                                            GameData.crops[i][4] = 1;
                                        } else if (daysSince(GameData.crops[i][1], GameData.crops[i][2], GameData.crops[i][3]) <= GameCanvas.readTableEntry(GameData.crops[i][0], 7)) {
                                            GameData.crops[i][4] = 2;
                                        } else if (daysSince(GameData.crops[i][1], GameData.crops[i][2], GameData.crops[i][3]) >= GameCanvas.readTableEntry(GameData.crops[i][0], 8)) {
                                            GameData.crops[i][4] = 3;
                                        }
                                    }
                                }
                            }
                            if (dayCycleActive) {
                                if (hour >= 22) {
                                    // Bedtime: skip to 6 o'clock of the next day
                                    hour = 6;
                                    // Days run from 1 to 29 and then wrap to 1. Months run from 0
                                    // to 11 and weekdays from 0 to 6. Both the bedtime path and
                                    // the midnight rollover follow these ranges.
                                    if (day < 29) {
                                        day++;
                                    } else {
                                        day = 1;
                                        if (month < 11) {
                                            month++;
                                            // endingPending is raised when the month advances into
                                            // 9, 10 or 11. Bedtime has just set the hour to 6, so
                                            // the ending check at the top of the loop fires one
                                            // game hour after waking, when the hour reaches 7.
                                            if (month >= 9) {
                                                endingPending = true;
                                            }
                                        } else {
                                            month = 0;
                                        }
                                    }
                                    if (weekday < 6) {
                                        weekday++;
                                    } else {
                                        weekday = 0;
                                    }
                                    // Shift the start times back by the skipped hours
                                    for (int i = 0; i < 9; i++) {
                                        for (int j = 0; j < 18; j++) {
                                            if (GameData.crops[j][0] != -1 && !GameData.plotWatered[j]) {
                                                if (GameData.crops[j][1] == 23) {
                                                    if (GameData.crops[j][2] == 30) {
                                                        if (GameData.crops[j][3] == 9) {
                                                            GameData.crops[j][1] = 6;
                                                            GameData.crops[j][2] = 30;
                                                            GameData.crops[j][3] = 8;
                                                        } else {
                                                            GameData.crops[j][2] = 1;
                                                            GameData.crops[j][3]++;
                                                        }
                                                    } else {
                                                        GameData.crops[j][1] = 0;
                                                        GameData.crops[j][2]++;
                                                    }
                                                } else {
                                                    GameData.crops[j][1]++;
                                                }
                                            }
                                        }
                                        for (int j = 0; j < animalSlots.length; j++) {
                                            if (troughGrass <= chickenCount + cowCount * 2 && animalSlots[j][0] != -1) {
                                                if (animalSlots[j][1] == 23) {
                                                    if (animalSlots[j][2] == 30) {
                                                        if (animalSlots[j][3] == 9) {
                                                            animalSlots[j][1] = 6;
                                                            animalSlots[j][2] = 30;
                                                            animalSlots[j][3] = 8;
                                                        } else {
                                                            animalSlots[j][2] = 1;
                                                            animalSlots[j][3]++;
                                                        }
                                                    } else {
                                                        animalSlots[j][1] = 0;
                                                        animalSlots[j][2]++;
                                                    }
                                                } else {
                                                    animalSlots[j][1]++;
                                                }
                                            }
                                        }
                                    }
                                    // The watered flags (GameData.plotWatered) are cleared only here, so a
                                    // plot watered during the day stays watered for every later hour until
                                    // the next bedtime.
                                    for (int i = 0; i < GameData.plotWatered.length; i++) {
                                        GameData.plotWatered[i] = false;
                                    }
                                    // Fed grown animals yield produce; large ones eat twice as much
                                    if (chickenCount != 0 || cowCount != 0) {
                                        if (troughGrass > 0) {
                                            adultCowCount = 0;
                                            adultChickenCount = 0;
                                            for (int i = 0; i < animalSlots.length; i++) {
                                                if (animalSlots[i][0] != -1 && daysSince(animalSlots[i][1], animalSlots[i][2], animalSlots[i][3]) >= GameCanvas.readTableEntry(animalSlots[i][0], 7)) {
                                                    if (animalSlots[i][0] == chickenItemId) {
                                                        adultChickenCount++;
                                                    } else {
                                                        adultCowCount++;
                                                    }
                                                }
                                            }
                                            if (troughGrass >= adultChickenCount + adultCowCount * 2) {
                                                milkWaiting += adultCowCount;
                                                eggsWaiting += adultChickenCount;
                                            } else if (troughGrass >= adultChickenCount) {
                                                eggsWaiting += adultChickenCount;
                                                milkWaiting += (troughGrass - adultChickenCount) / 2;
                                            } else if (troughGrass < adultChickenCount) {
                                                eggsWaiting += troughGrass;
                                            }
                                            // The daily use is counted over all animals, grown or
                                            // not, at 1 per small and 2 per large. With 2 small
                                            // and 1 large the need is 4, so a stock of 3 drops to
                                            // 0 and a stock of 10 drops to 6.
                                            if (troughGrass >= chickenCount + cowCount * 2) {
                                                troughGrass -= chickenCount + cowCount * 2;
                                            } else {
                                                troughGrass = 0;
                                            }
                                            adultCowCount = 0;
                                            adultChickenCount = 0;
                                        } else {
                                            troughGrass = 0;
                                        }
                                    }
                                    loadTextLines(dialog, "/sleep.s");
                                } else {
                                    // Every unwatered crop's start moves one hour forward each game
                                    // hour. The gap it measures therefore keeps pace with the
                                    // clock only during hours when its plot is watered.
                                    for (int i = 0; i < 18; i++) {
                                        if (GameData.crops[i][0] != -1 && !GameData.plotWatered[i]) {
                                            if (GameData.crops[i][1] == 23) {
                                                if (GameData.crops[i][2] == 30) {
                                                    if (GameData.crops[i][3] == 9) {
                                                        GameData.crops[i][1] = 6;
                                                        GameData.crops[i][2] = 30;
                                                        GameData.crops[i][3] = 8;
                                                    } else {
                                                        GameData.crops[i][2] = 1;
                                                        GameData.crops[i][3]++;
                                                    }
                                                } else {
                                                    GameData.crops[i][1] = 0;
                                                    GameData.crops[i][2]++;
                                                }
                                            } else {
                                                GameData.crops[i][1]++;
                                            }
                                        }
                                    }
                                    // During the day, only the first eight livestock slots are
                                    // moved, and only while the feed is short of the daily need.
                                    if (troughGrass < chickenCount + cowCount * 2) {
                                        for (int i = 0; i < 8; i++) {
                                            if (animalSlots[i][0] != -1) {
                                                if (animalSlots[i][1] == 23) {
                                                    if (animalSlots[i][2] == 30) {
                                                        if (animalSlots[i][3] == 9) {
                                                            animalSlots[i][1] = 6;
                                                            animalSlots[i][2] = 30;
                                                            animalSlots[i][3] = 8;
                                                        } else {
                                                            animalSlots[i][2] = 1;
                                                            animalSlots[i][3]++;
                                                        }
                                                    } else {
                                                        animalSlots[i][1] = 0;
                                                        animalSlots[i][2]++;
                                                    }
                                                } else {
                                                    animalSlots[i][1]++;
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
                            hour = 0;
                            if (day < 29) {
                                day++;
                            } else {
                                day = 1;
                                if (month < 11) {
                                    month++;
                                } else {
                                    month = 0;
                                }
                            }
                            if (weekday < 6) {
                                weekday++;
                            } else {
                                weekday = 0;
                            }
                        }
                    }
                }
            }
            // runScript is skipped while loading in state 19.
            if (gameState != 19) {
                runScript();
            }
            if (closingCurtain) {
                // Counting from 0 to 10 and then unlocking means input is freed on the eleventh
                // frame after closingCurtain was set.
                if (closingCurtainStep < 10) {
                    closingCurtainStep++;
                } else {
                    GameCanvas.inputLocked = false;
                    closingCurtain = false;
                    closingCurtainStep = 0;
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
                            GameCanvas.scriptState = 3;
                            addMoney(10000, true);
                            saveSlot(4);
                            break;
                        case 1:
                            // This gives ten of each of items 8 through 15.
                            for (int i1 = 0; i1 < 8; i1++) {
                                addItemToPack(8 + i1, 10, false);
                            }
                            gameState = storyState;
                            GameCanvas.scriptState = 3;
                            saveSlot(4);
                            break;
                        case 2:
                            enemyAttacking = true;
                            gameState = storyState;
                            GameCanvas.scriptState = 3;
                            saveSlot(4);
                            break;
                        case 3:
                            enemyAttacking = true;
                            gameState = storyState;
                            GameCanvas.scriptState = 3;
                            saveSlot(4);
                            break;
                        case 4:
                            enemyBoss = true;
                            gameState = storyState;
                            GameCanvas.scriptState = 3;
                            saveSlot(4);
                            break;
                        case 5:
                            enemyFleeing = true;
                            gameState = storyState;
                            GameCanvas.scriptState = 3;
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
                        if (GameCanvas.scriptState != 5) {
                            GameCanvas.scriptState = 3;
                        } else {
                            GameCanvas.scriptState = 5;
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
                        GameCanvas.scriptState = 3;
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
                    if (overlayAnim.isFinishedIn(0, 0)) {
                        gameState = previousState;
                        overlayShaded = false;
                        overlayPicture = null;
                        GameCanvas.scriptState = 3;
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
                    logoTimer++;
                    logoFrames++;
                    // If logoTimer starts at zero or above, this leaves for state 1 after the
                    // first frame.
                    if (logoTimer > 0) {
                        gameState = 1;
                        logoImages = null;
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
                    if (!particlesPaused && particles != null) {
                        for (int i = 0; i < particles.length; i++) {
                            // A particle falls 2 pixels per frame. Once it passes screenHeight -
                            // 24, it respawns at a y between -99 and 0 and an x between 5 and 164.
                            if (particles[i][2] > GameCanvas.screenHeight - 24) {
                                particles[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                particles[i][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                particles[i][2] += 2;
                            }
                            // Column 3 swings back and forth between about -5 and 5, and column 4
                            // holds its current direction.
                            if (particles[i][3] > 4) {
                                particles[i][4] = 1;
                            } else if (particles[i][3] < -4) {
                                particles[i][4] = 0;
                            }
                            if (particles[i][4] == 1) {
                                particles[i][3]--;
                            } else {
                                particles[i][3]++;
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
                    if (heldItemId == 67 && !awaitingBite && biteTimer >= 100 && hero.animator.isFinishedIn(hero.frame - 1 + 4, hero.frame - 1 + 4)) {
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
                        biteTimer = 0;
                        GameCanvas.inputLocked = false;
                    }
                    // Menu images are released on the first frame back on the map.
                    if (shopIcons != null) {
                        shopIcons = null;
                        systemMenuImages[0] = null;
                        shopIconImage = null;
                        System.gc();
                    }
                    if (actorMoving) {
                        if (actorMoveMode == 1) {
                            Actor actor = getEntity(selectedActorIndex);
                            actor.setFrame(actorMoveDirection);
                            // The post-increment allows walkStepLimit + 1 moves. With walkStepLimit 3,
                            // moves happen at walkStep 0, 1, 2 and 3. walkStep is also used by
                            // scripted walking.
                            if (walkStep++ <= walkStepLimit) {
                                if (canMove(actor, actorMoveDirection)) {
                                    actor.walking = true;
                                    updateEntity(actor, actor.frame);
                                    actor.walking = false;
                                }
                            } else {
                                actorMoving = false;
                                GameCanvas.scriptState = 3;
                                GameCanvas.inputLocked = false;
                                checkNpcTrigger(actor);
                            }
                        } else if (actorMoveMode == 2) {
                            Actor actor = getEntity(selectedActorIndex);
                            actor.setFrame(actorMoveDirection);
                            if (canMove(actor, actorMoveDirection)) {
                                actor.walking = true;
                                updateEntity(actor, actor.frame);
                                actor.walking = false;
                            } else {
                                actorMoving = false;
                                GameCanvas.scriptState = 3;
                                GameCanvas.inputLocked = false;
                                checkNpcTrigger(actor);
                            }
                        }
                    }
                    if (scriptWalking) {
                        // selectedActorIndex -1 means the player walks. When the walk ends, control
                        // goes back to the player and input is unlocked.
                        if (walkStep++ <= walkStepLimit) {
                            if (selectedActorIndex == -1) {
                                stepPlayer(walkDirection);
                            } else {
                                Actor actor = getEntity(selectedActorIndex);
                                actor.turnTo(walkDirection);
                                if (canMove(actor, actor.frame)) {
                                    actor.walking = true;
                                    updateEntity(actor, actor.frame);
                                    actor.walking = false;
                                }
                                actor.setFrame(walkDirection);
                            }
                        } else {
                            GameCanvas.autoWalk = false;
                            GameCanvas.inputLocked = false;
                            scriptWalking = false;
                            GameCanvas.scriptState = 3;
                            selectedActorIndex = -1;
                        }
                    } else {
                        processInput();
                    }
                    // Index 0 is the player
                    for (int i = 1; i < actors.size(); i++) {
                        Actor actor = (Actor) actors.elementAt(i);
                        if (actor.walking && animTick % 3 == 0) {
                            byte facing = actor.frame;
                            actor.setFrame(facing);
                            actor.turnTo(facing);
                            if (canMove(actor, actor.frame)) {
                                updateEntity(actor, actor.frame);
                                // In game mode 5, a successful move releases the controlled actor
                                // when the earlier state was 21.
                                if (GameCanvas.scriptState == 5 && previousState == 21) {
                                    selectedActorIndex = -1;
                                    previousState = 11;
                                }
                            } else {
                                actor.walking = false;
                            }
                            actor.setFrame(facing);
                            actor.walking = true;
                        }
                        if (!actor.visible && actor.walking) {
                            if (actor.kind != 4) {
                                updateEntity(actor, (byte) 10);
                            } else {
                                steerEnemy(actor);
                            }
                        }
                    }
                    // While GameCanvas.scriptState is 5, the ending script starts once the party
                    // holds exactly one actor and enemyAlive[0] is set.
                    if (GameCanvas.scriptState == 5 && party.size() == 1 && enemyAlive[0]) {
                        loadTextLines(dialog, "/end.s");
                    }
                    repaint();
                    break;
                case 19:
                    transitionStep++;
                    // Loading waits eleven frames. The player is appended to actors, and the loop
                    // in state 11 skips index 0, so the player has to end up as the first element.
                    if (transitionStep > 10) {
                        worldMap = null;
                        backgroundImage = null;
                        layerImages = null;
                        layerImages = new Image[3];
                        clearSprites();
                        releaseResources();
                        hero = new Actor(null, 0, 0);
                        hero.visible = true;
                        actors.addElement(hero);
                        mapOffsetX = 0;
                        mapOffsetY = 0;
                        gameState = 10;
                        GameCanvas.inputLocked = false;
                        animTick = 0;
                        GameCanvas.stopMusic();
                        loadScreenImage = GameCanvas.loadImage("/load1.png");
                        loadBarImage = GameCanvas.loadImage("/load2.png");
                    }
                    repaint();
                    break;
                case 21:
                    if (portraitAction++ > 3) {
                        portraitAction = 0;
                    }
                    repaint();
                    break;
                case 22:
                case 62:
                    messageElapsed += GameCanvas.frameMillis;
                    // A duration of zero or below never times out here. When the message closes,
                    // the screen goes back to the overlay state 57 if an overlay exists.
                    if (messageTimeout > 0 && messageElapsed >= messageTimeout) {
                        blackBackground = false;
                        messageElapsed = 0;
                        messageMenu = null;
                        setScriptState(3);
                        if (worldMap == null) {
                            gameState = previousState;
                        } else {
                            gameState = 57;
                        }
                    }
                    repaint();
                    break;
                case 23:
                    // Scroll the camera by the remaining offset
                    if (remainingScrollX > 0) {
                        remainingScrollX -= cameraScrollStep;
                        mapOffsetX -= cameraScrollStep;
                    }
                    if (remainingScrollX < 0) {
                        remainingScrollX += cameraScrollStep;
                        mapOffsetX += cameraScrollStep;
                    }
                    if (remainingScrollY > 0) {
                        remainingScrollY -= cameraScrollStep;
                        mapOffsetY -= cameraScrollStep;
                    }
                    if (remainingScrollY < 0) {
                        remainingScrollY += cameraScrollStep;
                        mapOffsetY += cameraScrollStep;
                    }
                    // Camera offsets are kept at zero or below.
                    if (mapOffsetX > 0) {
                        mapOffsetX = 0;
                    }
                    if (mapOffsetY > 0) {
                        mapOffsetY = 0;
                    }
                    if (gameState == 23 && remainingScrollX == 0 && remainingScrollY == 0) {
                        GameCanvas.inputLocked = false;
                        gameState = 11;
                        setScriptState(3);
                    }
                    repaint();
                    break;
                case 24:
                    // After 30 frames, the slide position moves up 5 pixels per frame from the
                    // middle of the screen until it reaches 24 or less. It then holds for six more
                    // frames before input is freed. For example, with screenHeight 208 it starts
                    // at 104 and reaches 24 at sceneTimer 46.
                    if (sceneTimer > 30 && GameCanvas.screenHeight / 2 - (sceneTimer - 30) * 5 <= 24) {
                        if (sceneHoldTimer > 5) {
                            GameCanvas.inputLocked = false;
                        } else {
                            sceneHoldTimer++;
                        }
                    } else {
                        sceneTimer++;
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
                    switch (curtainMode) {
                        case 0:
                            // The curtain moves one step per frame between 0 and 24. In mode 0 it
                            // opens up to 24, and in mode 1 it closes down to 0 and hides it.
                            if (curtainStep < 24) {
                                curtainStep++;
                                break;
                            }
                            curtainStep = 24;
                            GameCanvas.inputLocked = false;
                            gameState = 11;
                            setScriptState(3);
                            break;
                        case 1:
                            if (curtainStep > 0) {
                                curtainStep--;
                                break;
                            }
                            curtainStep = 0;
                            curtainShown = false;
                            GameCanvas.inputLocked = false;
                            gameState = 11;
                            setScriptState(3);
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
                    fadeTimer++;
                    repaint();
                    break;
                case 57:
                    if (worldMap != null) {
                        worldMap.update();
                    }
                    repaint();
                    break;
                case 58:
                    // Crafting: consume the ingredients once, then give the product
                    if (craftCount == 0) {
                        for (int i = 0; i < GameData.recipeIngredients[recipeIds[craftIndex]].length; i++) {
                            consumeItem(GameData.recipeIngredients[recipeIds[craftIndex]][i], GameData.recipeAmounts[recipeIds[craftIndex]][i], false);
                        }
                        craftConfirmMenu = null;
                        craftCount++;
                        addItemToPack(GameData.recipeProducts[recipeIds[craftIndex]], 1, false);
                    }
                    // The counts follow the recipe highlighted in recipeMenu, while the crafting
                    // above used craftIndex. The option menu is rebuilt on every frame.
                    productHeldCount = countHeld(GameData.recipeProducts[recipeIds[recipeMenu.getCursor()]]);
                    craftableCount = minCraftCount(recipeIds[recipeMenu.getCursor()]);
                    craftDoneMenu = new ListMenu(null, Labels.craftOptions, 2, 40, Labels.craftOptions.length, 1, 80);
                    craftDoneMenu.centerVertically();
                    craftDoneMenu.centerHorizontally();
                    craftDoneMenu.show();
                    repaint();
                    break;
                case 59:
                    repaint();
                    break;
                case 60:
                    // Adjust one ARGB component of the custom color
                    if (colorAdjusting) {
                        switch (settingsMenu.cursor) {
                            case 0:
                                GameCanvas.panelAlpha += colorStep;
                                if (GameCanvas.panelAlpha > 255) {
                                    GameCanvas.panelAlpha = 255;
                                }
                                if (GameCanvas.panelAlpha < 0) {
                                    GameCanvas.panelAlpha = 0;
                                }
                                break;
                            case 1:
                                GameCanvas.panelRed += colorStep;
                                if (GameCanvas.panelRed > 255) {
                                    GameCanvas.panelRed = 255;
                                }
                                if (GameCanvas.panelRed < 0) {
                                    GameCanvas.panelRed = 0;
                                }
                                break;
                            case 2:
                                GameCanvas.panelGreen += colorStep;
                                if (GameCanvas.panelGreen > 255) {
                                    GameCanvas.panelGreen = 255;
                                }
                                if (GameCanvas.panelGreen < 0) {
                                    GameCanvas.panelGreen = 0;
                                }
                                break;
                            case 3:
                                GameCanvas.panelBlue += colorStep;
                                if (GameCanvas.panelBlue > 255) {
                                    GameCanvas.panelBlue = 255;
                                }
                                if (GameCanvas.panelBlue < 0) {
                                    GameCanvas.panelBlue = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // This packs the values as 0xAARRGGBB. For example, alpha 255, red 0,
                        // green 128, blue 0 gives 0xFF008000. Any alpha above 127 overflows int to
                        // a negative value, but the bits stay the same.
                        GameCanvas.panelColor = GameCanvas.panelAlpha * 16777216 + GameCanvas.panelRed * 65536 + GameCanvas.panelGreen * 256 + GameCanvas.panelBlue;
                    }
                    repaint();
                    break;
                case 63:
                    if (particles != null) {
                        for (int i = 0; i < particles.length; i++) {
                            if (particles[i][2] > GameCanvas.screenHeight - 24) {
                                particles[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                particles[i][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                particles[i][2] += 2;
                            }
                            if (particles[i][3] > 4) {
                                particles[i][4] = 1;
                            } else if (particles[i][3] < -4) {
                                particles[i][4] = 0;
                            }
                            if (particles[i][4] == 1) {
                                particles[i][3]--;
                            } else {
                                particles[i][3]++;
                            }
                        }
                    }
                    // Intro: a new picture and text every 60 frames
                    if (super.counter <= 300 && super.counter % 60 == 0) {
                        int page = super.counter / 60;
                        endingImage = GameCanvas.loadImage("/e" + (page + 1) + ".png");
                        endingTextLines = GameCanvas.wrapText(Labels.endingTexts[page], 60);
                        fadeAlpha = 0;
                    }
                    if (endingCreditsScroll < endingCreditsScrollMax) {
                        endingCreditsScroll += endingCreditsScrollStep;
                    } else {
                        endingCreditsScroll = endingCreditsScrollMax;
                    }
                    // The intro ends after frame 400, so the last page stays on screen for 100
                    // frames.
                    if (super.counter > 400) {
                        endingImage = null;
                        particles = null;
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
            // This busy-yields until frameMillis milliseconds have passed since the frame began. A
            // frame that runs long is not made up.
            while (System.currentTimeMillis() - frameStart < GameCanvas.frameMillis) {
                Thread.yield();
            }
        }
    }

    private void initGame(boolean restore) {
        GameCanvas.loading = true;
        scriptLines = new Vector(190);

        // Restoring clears loading at once and keeps gameState, images and map; a new game
        // leaves loading set and drops them, with gameState -1.
        if (restore) {
            GameCanvas.loading = false;
            prepare(true);
        } else {
            gameState = -1;
            titleBackground = null;
            titleImages = null;
            particles = null;
            prepare(false);
        }
    }

    // Without restore a fresh game state is built; with restore only the menu is opened.
    private void prepare(boolean restore) {
        if (!restore) {
            curtainStep = 0;

            curtainShown = false;
            curtainMode = 0;
            hero = new Actor(null, 0, 0);
            hero.visible = true;

            // Fresh vectors replace the static ones, so the new actor is their only entry and sits
            // at index 0 of both.
            actors = null;
            party = null;
            actors = new Vector(30);
            party = new Vector(3);
            actors.addElement(hero);
            party.addElement(hero);
            ((Actor) party.elementAt(0)).reset();

            // Bounded by keywords, so keywordValues must be at least that long.
            for (int i = 0; i < keywords.length; i++) {
                keywordValues[i] = 0;
            }

            resetTables();

            for (int i = 0; i < GameData.recipeKnown.length; i++) {
                GameData.recipeKnown[i] = false;
            }

            // Every line is blanked before start.s is loaded.
            for (int i = 0; i < taskLines.length; i++) {
                taskLines[i] = "";
            }

            loadTextLines(popupDialog, "/start.s");
            return;
        }

        String[] entries = loadStrings();

        titleLoadMenu = new ListMenu(null, entries, 14, 100, entries.length, 1, 300);
        titleLoadMenu.active = true;
        titleLoadMenu.show();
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
                startScene(getArgument(command, 1), getArgument(command, 2));
                if (getArgument(command, 1).compareTo("农田") == 0) {
                    weedIcon = loadImage("/ddicon/kuwei.png");
                    waterIcon = loadImage("/ddicon/shui.png");
                    // Only i = 0..7 loads anything, giving 3 images for each of the 8 crops. Each
                    // path is "/ddicon" followed directly by the crop name and the state digit 0
                    // to 2.
                    for (int i = 0; i < 18; i++) {
                        if (i < 8) {
                            for (int j = 0; j < 3; j++) {
                                cropIcons[i][j] = loadImage("/ddicon" + GameData.cropNames[i] + j + ".png");
                            }
                        }
                    }
                    onFarm = true;
                    return;
                }
                if (getArgument(command, 1).compareTo("牧场") == 0) {
                    troughGrassImage = loadImage("/ddicon/mucao.png");
                    // Arms animal spawning for the next '4' (map load) command.
                    animalSpawnPending = true;
                    onPasture = true;
                    return;
                }
                // Any other location clears the pasture flag and the farm water image. The other
                // farm images stay as they are.
                onPasture = false;
                waterIcon = null;
                onFarm = false;
                return;
            case '1':
                saveState();
                return;
            case '2':
                loadPackage(getArgument(command, 1));
                return;
            case '3':
                enterScene(dialog, getArgument(command, 1));
                return;
            case '4': { // 进入某地图处理
                loadMap(getArgument(command, 1), getBoolValue(command, 2));
                // The value is read but not used.
                getArgument(command, 3);
                // Animals are spawned only once after entering the pasture, because animalSpawnPending is
                // cleared at the end of this block.
                if (animalSpawnPending) {
                    if (countItem(animalSlots, chickenItemId) != 0) {
                        // Chicken rows are animalSlots[0..count-1]. An animal whose daysSince
                        // value is at least item stat 8 becomes the adult sprite and is counted.
                        // Chicken i is placed at 5 + 3i, so i = 0 gives 5 and i = 1 gives 8.
                        for (int i = 0; i < countItem(animalSlots, chickenItemId); i++) {
                            if (daysSince(animalSlots[i][1],
                                    animalSlots[i][2], animalSlots[i][3]) >= readTableEntry(animalSlots[i][0], 8)) {
                                addSprite("母鸡", 13, 3, 29, 5 + i * 3, true, "");
                                adultChickenCount++;
                            } else {
                                addSprite("小鸡", 15, 3, 29, 5 + i * 3, true, "");
                            }
                        }
                    }

                    if (countItem(animalSlots, cowItemId) != 0) {
                        // Cow rows start at index 4. Cow j is placed at 3 + 4(j-4), so j = 4 gives
                        // 3 and j = 5 gives 7.
                        for (int j = 4; j < countItem(animalSlots, cowItemId) + 4; j++) {
                            if (daysSince(animalSlots[j][1], animalSlots[j][2], animalSlots[j][3]) >= readTableEntry(animalSlots[j][0], 8)) {
                                adultCowCount++;
                                addSprite("奶牛", 12, 4, 8, 3 + (j - 4) * 4, true, "");
                            } else {
                                addSprite("小牛", 14, 4, 8, 3 + (j - 4) * 4, true, "");
                            }
                        }
                    }
                    animalSpawnPending = false;
                    return;
                }
                break;
            }
            case '5': { // 对话框
                blackBackground = getBoolValue(command, 3);
                dialogTextColor = 0;
                int textColorCode = getIntValue(command, 8);
                // Codes 0 to 6 pick a color, and any other code leaves the previous value. The
                // dialog colors are static, so an unchanged color carries over from the earlier
                // dialog.
                switch (getIntValue(command, 11)) {
                    case 0:
                        keywordColor1 = 14606046;
                        break;
                    case 1:
                        keywordColor1 = colorRed;
                        break;
                    case 2:
                        keywordColor1 = colorYellow;
                        break;
                    case 3:
                        keywordColor1 = ORANGE;
                        break;
                    case 4:
                        keywordColor1 = colorGreen;
                        break;
                    case 5:
                        keywordColor1 = colorBlue;
                        break;
                    case 6:
                        keywordColor1 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 13)) {
                    case 0:
                        keywordColor2 = 14606046;
                        break;
                    case 1:
                        keywordColor2 = colorRed;
                        break;
                    case 2:
                        keywordColor2 = colorYellow;
                        break;
                    case 3:
                        keywordColor2 = ORANGE;
                        break;
                    case 4:
                        keywordColor2 = colorGreen;
                        break;
                    case 5:
                        keywordColor2 = colorBlue;
                        break;
                    case 6:
                        keywordColor2 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 15)) {
                    case 0:
                        keywordColor3 = 14606046;
                        break;
                    case 1:
                        keywordColor3 = colorRed;
                        break;
                    case 2:
                        keywordColor3 = colorYellow;
                        break;
                    case 3:
                        keywordColor3 = ORANGE;
                        break;
                    case 4:
                        keywordColor3 = colorGreen;
                        break;
                    case 5:
                        keywordColor3 = colorBlue;
                        break;
                    case 6:
                        keywordColor3 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 17)) {
                    case 0:
                        keywordColor4 = 14606046;
                        break;
                    case 1:
                        keywordColor4 = colorRed;
                        break;
                    case 2:
                        keywordColor4 = colorYellow;
                        break;
                    case 3:
                        keywordColor4 = ORANGE;
                        break;
                    case 4:
                        keywordColor4 = colorGreen;
                        break;
                    case 5:
                        keywordColor4 = colorBlue;
                        break;
                    case 6:
                        keywordColor4 = BROWN;
                        break;
                    default:
                        break;
                }
                /**显示字体颜色*/
                switch (textColorCode) {
                    case 0:
                        dialogTextColor = 14606046;
                        break;
                    case 1:
                        dialogTextColor = colorRed;
                        break;
                    case 2:
                        dialogTextColor = colorYellow;
                        break;
                    case 3:
                        dialogTextColor = ORANGE;
                        break;
                    case 4:
                        dialogTextColor = colorGreen;
                        break;
                    case 5:
                        dialogTextColor = colorBlue;
                        break;
                    case 6:
                        dialogTextColor = BROWN;
                        break;
                    default:
                        break;
                }
                String speaker = getArgument(command, 1);
                String dialogText = getArgument(command, 2);
                portraitAction = getIntValue(command, 4);
                String portraitName;
                // An empty or missing name clears the portrait and sets portraitAction to -1. portraitImages
                // must already be allocated here.
                if ((portraitName = getArgument(command, 5)) == null || portraitName.compareTo("") == 0) {
                    portraitAction = -1;
                    portraitAnim = null;
                    portraitImages[0] = null;
                }
                showTalk(speaker, dialogText, portraitName, getIntValue(command, 6), getIntValue(command, 7), getIntValue(command, 9),
                        getArgument(command, 10), getArgument(command, 12), getArgument(command, 14), getArgument(command, 16));
                // Arg 18 equal to 1 turns talking off, and any other value turns it on.
                if (getIntValue(command, 18) == 1) {
                    dialogBoxVisible = false;
                    return;
                }
                dialogBoxVisible = true;
                return;
            }
            case '6': { // 选项对话
                messageStyle = 0;
                blackBackground = false;
                int duration = getIntValue(command, 3);
                switch (getIntValue(command, 5)) {
                    case 0:
                        keywordColor1 = 14606046;
                        break;
                    case 1:
                        keywordColor1 = colorRed;
                        break;
                    case 2:
                        keywordColor1 = colorYellow;
                        break;
                    case 3:
                        keywordColor1 = ORANGE;
                        break;
                    case 4:
                        keywordColor1 = colorGreen;
                        break;
                    case 5:
                        keywordColor1 = colorBlue;
                        break;
                    case 6:
                        keywordColor1 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 7)) {
                    case 0:
                        keywordColor2 = 14606046;
                        break;
                    case 1:
                        keywordColor2 = colorRed;
                        break;
                    case 2:
                        keywordColor2 = colorYellow;
                        break;
                    case 3:
                        keywordColor2 = ORANGE;
                        break;
                    case 4:
                        keywordColor2 = colorGreen;
                        break;
                    case 5:
                        keywordColor2 = colorBlue;
                        break;
                    case 6:
                        keywordColor2 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 9)) {
                    case 0:
                        keywordColor3 = 14606046;
                        break;
                    case 1:
                        keywordColor3 = colorRed;
                        break;
                    case 2:
                        keywordColor3 = colorYellow;
                        break;
                    case 3:
                        keywordColor3 = ORANGE;
                        break;
                    case 4:
                        keywordColor3 = colorGreen;
                        break;
                    case 5:
                        keywordColor3 = colorBlue;
                        break;
                    case 6:
                        keywordColor3 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntValue(command, 11)) {
                    case 0:
                        keywordColor4 = 14606046;
                        break;
                    case 1:
                        keywordColor4 = colorRed;
                        break;
                    case 2:
                        keywordColor4 = colorYellow;
                        break;
                    case 3:
                        keywordColor4 = ORANGE;
                        break;
                    case 4:
                        keywordColor4 = colorGreen;
                        break;
                    case 5:
                        keywordColor4 = colorBlue;
                        break;
                    case 6:
                        keywordColor4 = BROWN;
                        break;
                    default:
                        break;
                }
                showOptionMessage(getArgument(command, 1), duration, getArgument(command, 4), getArgument(command, 6),
                        getArgument(command, 8), getArgument(command, 10));
                // Set only after showOptionMessage, so arg 2 overrides the true that showOptionMessage
                // gives blackBackground.
                blackBackground = getBoolValue(command, 2);
                return;
            }
            case '7': // 角色行走命令
                addSprite(getArgument(command, 1), getIntValue(command, 2),
                        getDirection(getArgument(command, 3).toLowerCase()), getIntValue(command, 4),
                        getIntValue(command, 5), getBoolValue(command, 6), getArgument(command, 7));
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
                    int leftValue;
                    // A lookup result of 0 is taken to mean "not a variable", so the operand text
                    // is parsed as a number instead. A variable that really holds 0 is therefore
                    // also passed to parseIntSafe.
                    if ((leftValue = valueOfKeyword(leftVar)) == 0) {
                        leftValue = parseIntSafe(leftVar);
                    }
                    int rightValue;
                    if ((rightValue = valueOfKeyword(rightVar)) == 0) {
                        rightValue = parseIntSafe(rightVar);
                    }
                    int result = 0;
                    switch (operator) {
                        case 0:
                            result = leftValue + rightValue;
                            break;
                        case 1:
                            result = leftValue - rightValue;
                            break;
                        case 2:
                            result = leftValue * rightValue;
                            break;
                        case 3:
                            // When the divisor is 0, result keeps its initial 0.
                            if (rightValue != 0) {
                                result = leftValue / rightValue;
                            }
                            break;
                        case 4:
                            // 求模(取余数)
                            result = leftValue % rightValue;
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
                if (evalExpression(getArgument(command, 1))) {
                    findLabel(getArgument(command, 2));
                    return;
                }
                // A false condition with a non-empty target just falls through to the next script
                // line.
                if (getArgument(command, 2).length() > 0) {
                    return;
                }
                // 条件不成立且无跳转目标时,跳过后续命令直到 "<"
                for (int i = GameCanvas.scriptPos; i < GameCanvas.scriptLines.size(); i++) {
                    if (((String) GameCanvas.scriptLines.elementAt(i)).compareTo("<") == 0) {
                        return;
                    }
                    GameCanvas.scriptPos++;
                }
                return;
            case '<':
                return;
            case '=':
                findLabel(getArgument(command, 1));
                return;
            case '>': // 结束脚本
                GameCanvas.scriptState = 5;
                // Moving GameCanvas.scriptPos past the last line stops any further lines from running.
                GameCanvas.scriptPos = GameCanvas.scriptLines.size();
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
                // messageStyle has to be set before showOptionMessage is called, which reads it to pick state 22 or 62.
                messageStyle = getIntValue(command, 2);
                showOptionMessage("", delay, "", "", "", "");
                return;
            }
            case 'A':
                walkPlayerTo(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 'B': // 改变角色方向
                hero.setDirection(getDirection(getArgument(command, 1).toLowerCase()));
                return;
            case 'C': { // 删除角色
                int index;
                if ((index = findEntityIndex(getArgument(command, 1))) >= 0) {
                    removeEntity(index);
                    return;
                }
                break;
            }
            case 'D': { // 改变NPC方向
                int index;
                if ((index = findEntityIndex(getArgument(command, 1))) >= 0) {
                    ((Actor) actors.elementAt(index)).setDirection(getDirection(getArgument(command, 2).toLowerCase()));
                    return;
                }
                break;
            }
            case 'E':
                selectedActorIndex = findEntityIndex(getArgument(command, 1));
                // Only an index above 0 sets the focus; 0 and -1 both leave it unset.
                if (selectedActorIndex > 0) {
                    GameCanvas.selectedActorName = getArgument(command, 1);
                    GameCanvas.actorSelected = true;
                    startWalk(getDirection(getArgument(command, 2).toLowerCase()), getIntValue(command, 3));
                    return;
                }
                break;
            case 'F':
                loadNpcFace(getArgument(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'G': { // 给变量赋随机值
                String varName = getArgument(command, 1);
                if (indexOfKeyword(varName) == -1) {
                    return;
                }
                // nextInt() % n lies between -(n-1) and n-1, so abs brings it into 0..n-1. For
                // example, with n = 6 a remainder of -4 becomes 4. Argument 2 must not be 0, or %
                // throws ArithmeticException.
                GameCanvas.keywordValues[indexOfKeyword(varName)] = Math.abs(GameCanvas.random.nextInt() % getIntValue(command, 2));
                return;
            }
            case 'H':
                stopAll();
                return;
            case 'I':
                addMoney(getIntValue(command, 1), getBoolValue(command, 2));
                return;
            case 'J': {
                int index = findEntityIndex(getArgument(command, 1));
                ((Actor) actors.elementAt(index)).active = getBoolValue(command, 2);
                return;
            }
            case 'K':
                shakeDuration = getIntValue(command, 1);
                shakeCounter = 0;
                shaking = true;
                return;
            case 'L':
                moveNpcTo(getArgument(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'M': { // 选项对话框
                giftTarget = getIntValue(command, 1);
                String prompt = getArgument(command, 2);
                choiceKeyword = getArgument(command, 3);
                int optionCount = getIntValue(command, 4);
                // Options are read from arguments 5 to optionCount+4, and the cancel flag comes
                // right after them. With 3 options, they are args 5, 6 and 7, and the flag is arg
                // 8.
                options = new String[optionCount];
                for (int j = 0; j < optionCount; j++) {
                    options[j] = getArgument(command, j + 5);
                }
                showDialogue(prompt, optionCount, options, getBoolValue(command, optionCount + 5));
                return;
            }
            case 'N':
                return;
            case 'O':
                setPartyMember(getIntValue(command, 1), getBoolValue(command, 2), getArgument(command, 3));
                return;
            case 'P':
                startScreenWipe(getIntValue(command, 1));
                return;
            case 'Q':
                showCutscene(getArgument(command, 1), getIntValue(command, 2), getIntValue(command, 3));
                return;
            case 'R':
                setTextLine(getIntValue(command, 1), getArgument(command, 2));
                return;
            case 'S': { // 读取若干矩形区域
                // Each rectangle takes four arguments (x, y, w, h) starting at arg 2, so rectangle
                // i uses args 4i+2 to 4i+5. For i = 1 that is args 6, 7, 8 and 9.
                int count = getIntValue(command, 1);
                rectX = new int[count];
                rectY = new int[count];
                rectWidth = new int[count];
                rectHeight = new int[count];
                for (int i = 0; i < count; i++) {
                    rectX[i] = getIntValue(command, i * 4 + 2);
                    rectY[i] = getIntValue(command, i * 4 + 2 + 1);
                    rectWidth[i] = getIntValue(command, i * 4 + 2 + 2);
                    rectHeight[i] = getIntValue(command, i * 4 + 2 + 3);
                }
                return;
            }
            case 'T': {
                boolean enabled = getBoolValue(command, 1);
                randomEventMinSteps = getIntValue(command, 2);
                randomEventChance = getIntValue(command, 3);
                if (enabled) {
                    randomEventEnabled = true;
                    return;
                }
                randomEventEnabled = false;
                return;
            }
            case 'U':
                startWalk(getDirection(getArgument(command, 1).toLowerCase()), getIntValue(command, 2));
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
                tryPurchase(getArgument(command, 1), getArgument(command, 2), getIntValue(command, 3), points);
                return;
            }
            case '_':
                resetScene(getIntValue(command, 1));
                return;
            case '`':
                return;
            case 'a':
                checkActorIndex(findEntityIndex(getArgument(command, 1)), getIntValue(command, 2));
                return;
            case 'b':
                loadBackground(getArgument(command, 1));
                return;
            case 'c':
                // Resets the finale counters before switching to state 51 and setScriptState(4),
                // so the finale always starts from step 0.
                gameState = 51;
                fadeTimer = 0;
                fadeAlpha = 0;
                fadeDone = false;
                GameCanvas.finaleStarted = true;
                setScriptState(4);
                return;
            case 'd':
                return;
            case 'e': {
                buyCategory = getIntValue(command, 1);
                int[] items = new int[getIntValue(command, 2)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getIntValue(command, 3 + i);
                }
                // 每页6项
                if (items.length % 6 == 0) {
                    shopGridPageCount = items.length / 6;
                } else {
                    shopGridPageCount = items.length / 6 + 1;
                }
                openItemList(items);
                return;
            }
            case 'f': {
                openCategory(getIntValue(command, 1));
                int count = 0;
                // Only the first 8 bag slots are counted, so inventorySlots needs at least 8 rows. A
                // count of 6 to 8 gives 2 pages, and 0 to 5 gives 1.
                for (int i = 0; i < 8; i++) {
                    if (inventorySlots[i][0] != -1) {
                        count++;
                    }
                }
                if (count > 5) {
                    shopGridPageCount = 2;
                    return;
                }
                shopGridPageCount = 1;
                return;
            }
            case 'g': { // 出售(赠送)物品列表
                // The first pass only sizes the arrays. The second pass fills them in the same
                // order, so listItemIds[r] is the bag slot shown in menu row r.
                int count = 0;
                for (int i = 0; i < inventorySlots.length; i++) {
                    if (inventorySlots[i][0] >= 0) {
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
                listItemIds = new int[count];
                int menuRow = 0;
                for (int i = 0; i < inventorySlots.length; i++) {
                    if (inventorySlots[i][0] >= 0) {
                        listItemIds[menuRow] = i;
                        names[menuRow++] = GameCanvas.itemTitles[inventorySlots[i][0]];
                    }
                }
                giftItemMenu = new ListMenu("", names, 2, 37, 3, 1, 180);
                giftItemMenu.cellHeight = 25;
                giftItemMenu.show();
                // The two images below are loaded only when their guarding field is still null,
                // which avoids reloading on each open.
                if (warehouseBackground == null) {
                    giftPanel = loadImage("/bbimg.png");
                }
                if (giftPromptPanel == null) {
                    giftPromptPanel = loadImage("/zengsong.png");
                }
                if (slotCursorImage == null) {
                    slotCursorImage = loadImage("/ddicon/iconkuang.png");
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
                if ((index = findEntityIndex(getArgument(command, 2))) < 0) {
                    // When no entity has the given name, the currently focused NPC index is used
                    // instead.
                    setEntityText(getIntValue(command, 1), selectedActorIndex, getArgument(command, 3), getIntValue(command, 4));
                    return;
                }
                setEntityText(getIntValue(command, 1), index, getArgument(command, 3), getIntValue(command, 4));
                return;
            }
            case 'm':
                setSkill(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'n': { // 解锁合成配方
                int recipe = getIntValue(command, 1);
                // The recipe index must be inside GameData.recipeKnown and GameData.recipeProducts.
                GameData.recipeKnown[recipe] = true;
                if (getBoolValue(command, 2)) {
                    showOptionMessage("提示:\n可以合成" + GameCanvas.itemTitles[GameData.recipeProducts[recipe]],
                            3000, "", "", "", "");
                    return;
                }
                break;
            }
            case 'o':
                showNotice(getArgument(command, 1));
                return;
            case 'p':
                return;
            case 'q':
                setOverlayImage(getArgument(command, 1), getIntValue(command, 2),
                        getIntValue(command, 3), getIntValue(command, 4));
                return;
            case 'r':
                scrollTo(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 's': { // 系统菜单,去掉最后一项
                String[] allItems;
                // The last entry of loadStrings() is dropped, so that array must have at
                // least one entry or the new array size becomes negative.
                String[] items = new String[(allItems = loadStrings()).length - 1];
                for (int i = 0; i < items.length; i++) {
                    items[i] = allItems[i];
                }
                saveSlotLabels = items;
                saveSlotMenu = new ListMenu(null, items, 12, 12, items.length, 1, 150);
                saveSlotMenu.centered = true;
                saveSlotMenu.centerVertically();
                saveSlotMenu.centerHorizontally();
                saveSlotMenu.show();
                gameState = 55;
                recordMenuFromScript = true;
                return;
            }
            case 't': {
                String name = getArgument(command, 1);
                boolean shaded = getBoolValue(command, 2);
                int animX = getIntValue(command, 3);
                int animY = getIntValue(command, 4);
                // The value is read but not used.
                getArgument(command, 5);
                loadSpriteSheet(name, shaded, animX, animY, getIntValue(command, 6), getIntValue(command, 7));
                return;
            }
            case 'u':
                // Copies affection into the variables ark301, ark302 and so on before finishArk
                // runs. villagerCount must not exceed affection.length.
                for (int i = 0; i < villagerCount; i++) {
                    setGlobal("ark30" + (i + 1), affection[i]);
                }
                finishArk(getIntValue(command, 1), getIntValue(command, 2));
                return;
            case 'v':
                releaseInput();
                return;
            case 'w':
                // An arg 1 of 0 turns dayCycleActive on and sets the hour to 22, which brings
                // bedtime. Any other value just sets clockRunning from arg 2.
                if (getIntValue(command, 1) == 0) {
                    dayCycleActive = true;
                    hour = 22;
                    return;
                }
                clockRunning = getBoolValue(command, 2);
                return;
            case 'x':
                setGridFlag(getIntValue(command, 1), getIntValue(command, 2), getBoolValue(command, 3));
                return;
            case 'y':
                blackout = getBoolValue(command, 1);
                break;
            default:
                break;
        }
    }

    private void loadSpriteSheet(final String name, final boolean withBackground, final int animX, final int animY, final int portraitX, final int portraitY) {
        // A null or empty name leaves all state untouched. Otherwise the current state is saved in
        // previousState before switching to -4.
        if (name != null && name.compareTo("") != 0) {
            this.previousState = this.gameState;
            this.overlayAnimX = animX;
            this.overlayAnimY = animY;
            this.overlayPictureX = portraitX;
            this.overlayPictureY = portraitY;
            this.overlayImages[0] = GameCanvas.loadImage("/" + name + ".png");
            this.overlayAnim = new SpriteAnimator(GameScreen.getSprite("/" + name + ".bin", 0));
            if (withBackground) {
                this.overlayShaded = true;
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
        if (index > this.taskLines.length - 1) {
            slot = this.taskLines.length - 1;
        }
        this.taskLines[slot] = line;
        GameCanvas.loading = false;
    }

    private void setAction(final int actionType, final int extra) {
        this.autoDelay = 1;
        this.storyStep = actionType;
        // The caller's state is kept in restoreState, and the state stays 100 while a dialog is
        // open. Only types 1 and 8 open one; other types leave menuResult unchanged.
        this.storyState = this.gameState;
        this.gameState = 100;
        GameScreen.setScriptState(4);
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
        GameCanvas.setMusicName(text);
    }

    private void openWorldMap(final int currentNode, final int targetNode) {
        GameCanvas.loading = true;
        this.worldMapNode = currentNode;
        this.gameState = 57;
        // The tile sizes are reset before the effect menu is built, and resources are released
        // only after it has been built.
        GameScreen.tileWidth = 0;
        GameScreen.tileHeight = 0;
        this.worldMap = new MapScene(this.worldMapNode, targetNode);
        this.releaseResources();
        GameCanvas.loading = false;
    }

    private void openItemList(final int[] itemIds) {
        GameCanvas.loading = true;
        final int length = itemIds.length;
        this.listItemIds = new int[length];
        this.listItemIcons = new Image[length];
        final String[] labels = new String[length];
        // This replaces the array allocated just above, so itemIds and the caller's array are the
        // same object. An empty array fails at itemIds[0] below.
        this.listItemIds = itemIds;
        for (int i = 0; i < length; ++i) {
            labels[i] = GameCanvas.itemTitles[itemIds[i]] + GameCanvas.readTableEntry(itemIds[i], 3);
            this.listItemIcons[i] = GameCanvas.loadImage("/ddicon" + GameCanvas.itemIconNames[itemIds[i]]);
            // The frame image is loaded once and then kept for later lists.
            if (this.iconFrame == null) {
                this.iconFrame = GameCanvas.loadImage("/ddicon/iconkuang.png");
            }
        }
        // This centres a 176x208 layout on the screen. A 240x320 screen, for example, places the
        // menu at x = 42, y = 36.
        this.buyListMenu = new ListMenu("", labels, (GameCanvas.screenWidth - 176) / 2 + 10, (GameCanvas.screenHeight - 208) / 2 - 20, 1, 1, 140);
        // The held index is picked by buyCategory, not by the category of the listed items. If there
        // is no match, heldIndex keeps its earlier value.
        switch (this.buyCategory) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.heldIndex = indexOfKey(this.bagSlots, this.listItemIds[0]);
                break;
            }
            case 2:
            case 4: {
                this.heldIndex = indexOfKey(this.materialSlots, this.listItemIds[0]);
                break;
            }
            case 3: {
                this.heldIndex = indexOfKey(this.gemSlots, this.listItemIds[0]);
                break;
            }
            case 8: {
                this.heldIndex = indexOfKey(this.questItemSlots, this.listItemIds[0]);
                break;
            }
        }
        GameCanvas.loading = false;
        this.gameState = 39;
    }

    private void openCategory(final int category) {
        this.sellConfirmMenu = null;
        this.sellCategory = category;
        int[][] source = null;
        switch (this.sellCategory) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                source = this.inventorySlots;
                break;
            }
            case 2:
            case 4: {
                source = this.materialSlots;
                break;
            }
            case 3: {
                source = this.gemSlots;
                break;
            }
            case 8: {
                source = this.questItemSlots;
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
        // building a menu, because the lookups below read listItemIds[0].
        if (filled == 0) {
            this.sellListMenu = null;
            this.gameState = 11;
            this.showOptionMessage("提示:\n你身上没有东西可以出售（赠送）。", 2000, "", "", "", "");
            return;
        }
        final String[] names = new String[filled];
        this.listItemIds = new int[filled];
        this.listItemIcons = new Image[filled];
        int pos = 0;
        for (int j = 0; j < source.length; ++j) {
            // Empty slots are written as -1 by removeItem, so this test selects the same slots
            // that the >= 0 count above did.
            if (source[j][0] != -1) {
                names[pos] = GameCanvas.itemTitles[source[j][0]];
                this.listItemIcons[pos] = GameCanvas.loadImage("/ddicon" + GameCanvas.itemIconNames[source[j][0]]);
                this.listItemIds[pos] = source[j][0];
                ++pos;
            }
        }
        (this.sellListMenu = new ListMenu("", names, 2, 37, 1, 1, 180)).cellHeight = 25;
        switch (this.sellCategory) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.heldIndex = indexOfKey(this.bagSlots, this.listItemIds[0]);
                break;
            }
            case 2:
            case 4: {
                this.heldIndex = indexOfKey(this.materialSlots, this.listItemIds[0]);
                break;
            }
            case 3: {
                this.heldIndex = indexOfKey(this.gemSlots, this.listItemIds[0]);
                break;
            }
            case 8: {
                this.heldIndex = indexOfKey(this.questItemSlots, this.listItemIds[0]);
                break;
            }
        }
        this.initMode(1);
        this.gameState = 41;
    }

    private void loadBackground(final String path) {
        this.fadeDone = false;
        this.backgroundImage = GameCanvas.loadImage(path);
        this.layerImages = null;
        // This creates three fresh, empty layers, so setOverlayImage must use a layer from 0 to 2.
        // Loading is left true here.
        this.layerImages = new Image[3];
        GameCanvas.loading = true;
        this.gameState = 50;
        this.repaint();
    }

    private void setOverlayImage(final String path, final int layer, final int x, final int y) {
        GameCanvas.loading = true;
        // A null or empty path clears the layer, and its old position is kept.
        if (path != null && path.compareTo("") != 0) {
            this.layerImages[layer] = GameCanvas.loadImage(path);
            this.layerX[layer] = x;
            this.layerY[layer] = y;
        }
        else {
            this.layerImages[layer] = null;
        }
    }

    private static void checkActorIndex(final int index, final int extra) {
        GameScreen.actors.elementAt(index);
    }

    private void startScreenWipe(final int wipeMode) {
        GameCanvas.loading = true;
        this.curtainMode = wipeMode;
        // Mode 0 marks the sequence as finished before the state changes to 38.
        if (this.curtainMode == 0) {
            this.curtainShown = true;
        }
        this.gameState = 38;
        GameScreen.setScriptState(4);
    }

    private void tryPurchase(final String successMessage, final String failMessage, final int mode, final int[][] requirements) {
        this.statName = successMessage;
        this.statHint = failMessage;
        // Mode 0 pays with coins; coins are left unchanged when there are not enough. Any other
        // mode consumes the listed items instead.
        if (mode == 0) {
            if (this.money >= this.playerY) {
                this.money -= this.playerY;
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
        if ((slot = findSlot(this.inventorySlots, itemId)) >= 0) {
            if (this.inventorySlots[slot][1] >= amount) {
                enough = 1;
            }
            return enough != 0;
        }
        return false;
    }

    private void addExp(final int member, final int amount, final boolean notify) {
        // A member outside the range of memberExpPoints is ignored without any notice.
        if (member >= 0 && member < this.memberExpPoints.length) {
            this.memberExpPoints[member] += amount;
            // This handles at most one level-up per call, even when the amount exceeds several
            // upgrade costs.
            if (this.memberExpPoints[member] >= this.computeUpgradeCost(member)) {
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
            if (member < 0 || member >= GameScreen.memberLife.length) {
                return;
            }
            if (kind == 0) {
                GameScreen.memberLife[member] += delta;
                // The upper bound for current HP is taken from memberMaxLife[member]. The lower bound is
                // 1, so a negative delta here never brings a member to 0.
                if (GameScreen.memberLife[member] > GameScreen.memberMaxLife[member]) {
                    GameScreen.memberLife[member] = GameScreen.memberMaxLife[member];
                }
                else if (GameScreen.memberLife[member] < 1) {
                    GameScreen.memberLife[member] = 1;
                }
            }
            else {
                GameScreen.memberMana[member] += delta;
                // The upper bound for current MP is taken from memberMaxMana[member], and the value
                // never goes below 0. Any nonzero kind is treated as MP.
                if (GameScreen.memberMana[member] > GameScreen.memberMaxMana[member]) {
                    GameScreen.memberMana[member] = GameScreen.memberMaxMana[member];
                }
                else if (GameScreen.memberMana[member] < 0) {
                    GameScreen.memberMana[member] = 0;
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
            if (member < 0 || member >= GameScreen.memberLife.length) {
                return;
            }
            // This brings the member back to full: HP to memberMaxLife[member] and MP to memberMaxMana[member].
            // Exceptions, such as enemyAlive being unset, are swallowed.
            GameScreen.enemyAlive[member] = false;
            GameScreen.memberLife[member] = GameScreen.memberMaxLife[member];
            GameScreen.memberMana[member] = GameScreen.memberMaxMana[member];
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
        // When kind equals chickenItemId, only the first half of the table is searched; for any
        // other kind, the search runs from row 4 to the end. With 8 rows, that is rows 0-3 versus
        // rows 4-7.
        for (int i = (kind == this.chickenItemId) ? 0 : 4; i < ((kind == this.chickenItemId) ? (slots.length / 2) : slots.length); ++i) {
            if (slots[i][0] < 0) {
                return i;
            }
        }
        return -1;
    }

    private void addAffection(final int stat, final int amount) {
        // Stats 0-5 are ignored. Stat 6 maps to affection[0].
        if (stat > 5) {
            this.affection[stat - 6] += amount;
        }
    }

    private static int[] countSlots(final int kind, final int[][] slots) {
        // Only the first element is ever incremented; the second always stays 0.
        final int[] counts = { 0, 0 };
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] == kind) {
                ++counts[0];
            }
        }
        return counts;
    }

    private int daysSince(final int hours, final int days, final int months) {
        // Converts the gap to hours (days count 24 hours, months count 30 days) and then divides
        // back to whole days, truncating toward zero. For example, base values 10, 5, 2 minus 4,
        // 3, 2 give (6 + 48 + 0) / 24 = 2.
        return (this.hour - hours + (this.day - days) * 24 + (this.month - months) * 30 * 24) / 24;
    }

    private void addAnimal(final int kind, boolean notify) {
        int sameKind = 0;
        int slot;
        if ((slot = this.findEmptySlot(this.animalSlots, kind)) >= 0) {
            for (int i = 0; i < this.animalSlots.length; ++i) {
                if (this.animalSlots[i][0] == kind) {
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
                this.animalSlots[slot][0] = kind;
                // The base values are added to what the row already holds, so a freed row must be
                // zeroed before reuse.
                this.animalSlots[slot][1] += this.hour;
                this.animalSlots[slot][2] += this.day;
                this.animalSlots[slot][3] += this.month;
                // The feed counter for that kind is set to the number of rows now holding it.
                if (kind == this.chickenItemId) {
                    this.chickenCount = countSlots(kind, this.animalSlots)[0];
                }
                else {
                    this.cowCount = countSlots(kind, this.animalSlots)[0];
                }
            }
        }
        else {
            this.showOptionMessage("哎，这么小的牧场怎么能大展身手啊。。。", 3000, "", "", "", "");
            notify = false;
        }
        if (notify) {
            this.showOptionMessage("提示:\n成功购买" + GameCanvas.itemTitles[kind], 2000, "", "", "", "");
        }
    }

    private void addItem(final int itemId, final int amount, boolean notify) {
        final int slot;
        if ((slot = findSlot(this.inventorySlots, itemId)) >= 0) {
            // Inventory stacks hold at most 9. A full stack refuses the whole amount; a partial
            // overflow is clamped to 9, and the excess is dropped even though the notice reports
            // the full amount.
            if (this.inventorySlots[slot][1] >= 9) {
                this.inventorySlots[slot][1] = 9;
                notify = false;
                this.showOptionMessage("破背包这么小，不行还得给别的物品留下位置呢。。。", 3000, "", "", "", "");
            }
            else {
                // For an empty slot returned by findSlot, this claims the slot and loads its icon.
                // inventoryIcons runs parallel to the inventory rows.
                this.inventorySlots[slot][0] = itemId;
                this.inventorySlots[slot][1] += amount;
                this.inventoryIcons[slot] = GameCanvas.loadImage("/ddicon" + GameCanvas.itemIconNames[itemId]);
                if (this.inventorySlots[slot][1] >= 9) {
                    this.inventorySlots[slot][1] = 9;
                }
            }
        }
        else {
            notify = false;
            this.showOptionMessage("破背包破背包老是没装几件就满了。。。", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameCanvas.itemTitles[itemId], 2000, "", "", "", "");
        }
    }

    private void removeItem(final int itemId, final int amount, boolean notify) {
        final int slot;
        if ((slot = findSlot(this.inventorySlots, itemId)) >= 0) {
            this.inventorySlots[slot][1] -= amount;
            // A stack reaching zero or below frees its slot as id -1 with count 0, which is the
            // empty marker the other lookups expect.
            if (this.inventorySlots[slot][1] <= 0) {
                this.inventorySlots[slot][0] = -1;
                this.inventorySlots[slot][1] = 0;
                this.inventoryIcons[slot] = null;
            }
        }
        else {
            notify = false;
            this.showOptionMessage("没有物品", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n失去" + amount + "个" + GameCanvas.itemTitles[itemId], 3000, "", "", "", "");
        }
    }

    private void addItemToPack(final int itemId, final int amount, boolean notify) {
        // Attribute 1 of the item selects the pack. Each pack caps a stack at 99, and an amount
        // that overflows the cap is clamped, losing the excess.
        final int category = GameCanvas.readTableEntry(itemId, 1);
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
                    this.bagSlots[slot][1] += amount;
                    if (this.bagSlots[slot][1] >= 99) {
                        this.bagSlots[slot][1] = 99;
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
                if ((slot = findSlot(this.materialSlots, itemId)) >= 0) {
                    if (this.materialSlots[slot][1] >= 99) {
                        this.materialSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.materialSlots[slot][0] = itemId;
                    this.materialSlots[slot][1] += amount;
                    if (this.materialSlots[slot][1] >= 99) {
                        this.materialSlots[slot][1] = 99;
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
                if ((slot = findSlot(this.gemSlots, itemId)) >= 0) {
                    if (this.gemSlots[slot][1] >= 99) {
                        this.gemSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.gemSlots[slot][0] = itemId;
                    this.gemSlots[slot][1] += amount;
                    if (this.gemSlots[slot][1] >= 99) {
                        this.gemSlots[slot][1] = 99;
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
                if ((slot = findSlot(this.questItemSlots, itemId)) >= 0) {
                    if (this.questItemSlots[slot][1] >= 99) {
                        this.questItemSlots[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.questItemSlots[slot][0] = itemId;
                    this.questItemSlots[slot][1] += amount;
                    if (this.questItemSlots[slot][1] >= 99) {
                        this.questItemSlots[slot][1] = 99;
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
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameCanvas.itemTitles[itemId], 2000, "", "", "", "");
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
            if((slot = findSlot(materialSlots, itemId)) >= 0)
            {
                materialSlots[slot][1] -= count;
                if(materialSlots[slot][1] <= 0)
                {
                    materialSlots[slot][0] = -1;
                    materialSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 3:
            if((slot = findSlot(gemSlots, itemId)) >= 0)
            {
                gemSlots[slot][1] -= count;
                if(gemSlots[slot][1] <= 0)
                {
                    gemSlots[slot][0] = -1;
                    gemSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 8:
            if((slot = findSlot(questItemSlots, itemId)) >= 0)
            {
                questItemSlots[slot][1] -= count;
                if(questItemSlots[slot][1] <= 0)
                {
                    questItemSlots[slot][0] = -1;
                    questItemSlots[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
        }
        if(notify)
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(count).append("\u4E2A").append(GameCanvas.itemTitles[itemId]).toString(), 3000, "", "", "", "");
    }

    private boolean learnSkill(int member, int skillId, boolean notify, int level)
    {
        int freeSlot = -1;
        int k = 0;
        do
        {
            // First looks for an empty (-1) slot, then checks for a duplicate. A member with no
            // free slot gets the full message even for a skill already known.
            if(k >= memberSkills[member].length)
                break;
            if(memberSkills[member][k] == -1)
            {
                freeSlot = k;
                break;
            }
            k++;
        } while(true);
        boolean learned;
        if(freeSlot != -1)
        {
            int found = -1;
            for(int i = 0; i < memberSkills[member].length; i++)
                if(memberSkills[member][i] == skillId)
                {
                    found = i;
                    break;
                }

            if(found == -1)
            {
                memberSkills[member][freeSlot] = (byte)skillId;
                memberSkillCount[member]++;
                // The stored level is scaled by Labels.levelScale(). The message below shows
                // the unscaled level.
                memberSkillLevels[member][freeSlot] = level * Labels.levelScale();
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
            System.out.println((new StringBuffer()).append("scriptStateS3=").append(GameCanvas.scriptState).toString());
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(Labels.heroNames[member]).append("\u4E60\u5F97").append(level).append("\u7EA7").toString(), 3000, "", "", "", "");
        }
        if(itemListMenu != null)
            itemListMenu.show();
        return learned;
    }

    private void discardSkill(int member, int slot, boolean notify)
    {
        // Slot 0 can never be discarded.
        if(slot == 0)
        {
            showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u4E0D\u80FD\u653E\u5F03", 3000, "", "", "", "");
            return;
        }
        // An already empty slot is left alone, so memberSkillCount is not decremented twice. The
        // message below is still shown when notify is set.
        if(memberSkills[member][slot] != -1)
        {
            memberSkills[member][slot] = -1;
            memberSkillCount[member]--;
            memberSkillLevels[member][slot] = 0;
        }
        if(notify)
            showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u5DF2\u653E\u5F03", 3000, "", "", "", "");
    }

    private void showCutscene(String imagePath, int scrollDirection, int effect)
    {
        GameCanvas.inputLocked = true;
        sceneEffect = effect;
        for(int i = 0; i < tileImages.length; i++)
            tileImages[i] = null;

        tileImages = null;
        clearImageCache();
        System.gc();
        if(imagePath != null)
            sceneImage = GameCanvas.loadImage(imagePath);
        if(sceneEffect != 0)
        {
            sparkleImage = GameCanvas.loadImage("/xiaoguo.png");
            sparkleX = new int[15];
            sparkleY = new int[15];
            sparkleFrame = new int[15];
            sparkleStartX = new int[15];
            sparkleStartY = new int[15];
            for(int i = 0; i < sparkleX.length; i++)
            {
                // Start x ranges from -30 to screenWidth - 31. Start y ranges from 184 to 303, and
                // the current y starts at that same value.
                sparkleStartX[i] = Math.abs(GameCanvas.random.nextInt()) % GameCanvas.screenWidth - 30;
                sparkleX[i] = sparkleStartX[i];
                sparkleStartY[i] = Math.abs(GameCanvas.random.nextInt()) % 120 + 184;
                sparkleY[i] = sparkleStartY[i];
                sparkleFrame[i] = Math.abs(GameCanvas.random.nextInt()) % 3;
            }

        }
        this.sceneScrollDirection = scrollDirection;
        // Any sceneMode other than 0 or 1 keeps the previous sceneImageY.
        if(this.sceneScrollDirection == 0)
            sceneImageY = 111;
        else
        if(this.sceneScrollDirection == 1)
            sceneImageY = GameCanvas.screenHeight - 111 - sceneImage.getHeight();
        // Pixels to scroll per step so the background's overflow beyond screenHeight - 222 is
        // covered in 30 steps. With a 400 px background on a 320 px screen this is (400 - 98) / 30
        // = 10 after integer division.
        sceneScrollSpeed = (sceneImage.getHeight() - (GameCanvas.screenHeight - 222)) / 30;
        sceneTimer = 0;
        sceneHoldTimer = 0;
        setScriptState(4);
        gameState = 24;
    }

    private void startBattle(int attackMode)
    {
        GameCanvas.inputLocked = true;
        actorMoving = true;
        actorMoveDirection = -1;
        this.actorMoveMode = attackMode;
        GameCanvas.keyFire = false;
        GameCanvas.keyRight = false;
        GameCanvas.keyLeft = false;
        GameCanvas.keyDown = false;
        GameCanvas.keyUp = false;
        setScriptState(4);
        // Face opposite to the player
        switch(hero.frame)
        {
            default:
                break;
            case 1:
                actorMoveDirection = 2;
                break;
            case 2:
                actorMoveDirection = 1;
                break;
            case 3:
                actorMoveDirection = 4;
                break;
            case 4:
                actorMoveDirection = 3;
                break;
        }
        if(this.actorMoveMode == 1 && selectedActorIndex >= 0)
        {
            walkStep = 0;
            int step = getEntity(selectedActorIndex).moveStep;
            if(selectedActorIndex != 0)
                getEntity(selectedActorIndex).frame = actorMoveDirection;
            // The same step count as startWalk for exactly one tile. With tileWidth 16 and
            // speed 4 it is 3.
            walkStepLimit = tileWidth / step - 1;
        }
    }

    private void setPartyMember(int id, boolean join, String memberName)
    {
        if(join)
        {
            int slot = indexOfId(id, 1);
            if(slot < 0)
                return;
            Actor actor = (Actor)actors.elementAt(slot);
            actor.inParty = true;
            int size;
            // A new member goes in before the current last party member when that member has a
            // larger typeIndex, so the last entry stays last.
            if((size = party.size()) > 1)
                if(((Actor)party.elementAt(size - 1)).typeIndex > actor.typeIndex)
                {
                    Actor other = (Actor)party.elementAt(size - 1);
                    party.removeElementAt(size - 1);
                    party.addElement(actor);
                    party.addElement(other);
                } else
                {
                    party.addElement((Actor)actors.elementAt(slot));
                    removeEntity(slot);
                }
            else
            {
                party.addElement((Actor)actors.elementAt(slot));
                removeEntity(slot);
            }
            for(int i = 0; i < party.size(); i++)
                ((Actor)party.elementAt(i)).refresh();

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
            if(memberName != null && memberName.compareTo("") != 0)
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(memberName).append("\u52A0\u5165\u961F\u4F0D").toString(), 3000, "", "", "", "");
            return;
        }
        int slot;
        if((slot = indexOfId(id, 0)) < 0)
            return;
        party.removeElementAt(slot);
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
        if(memberName != null && memberName.compareTo("") != 0)
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(memberName).append("\u79BB\u5F00\u961F\u4F0D").toString(), 3000, "", "", "", "");
    }

    private void showDialogue(String text, int optionCount, String options[], boolean cancelable)
    {
        this.choiceCancelable = cancelable;
        setScriptState(4);
        helpTexts = GameCanvas.wrapText(text, 121);
        choiceTextMenu = new ListMenu(null, helpTexts, 0, 0, helpTexts.length, 1, 140);
        choiceTextMenu.centerHorizontally();
        choiceTextMenu.show();
        int optionTotalLines = 0;
        optionTopLine = 0;
        selectedOptionLine = 0;
        optionLines = new String[options.length][];
        Vector lines = new Vector(30);
        for(int i = 0; i < options.length; i++)
        {
            optionLines[i] = GameCanvas.wrapText(options[i], GameCanvas.screenWidth - 40);
            optionTotalLines += optionLines[i].length;
            for(int j = 0; j < optionLines[i].length; j++)
                lines.addElement(optionLines[i][j]);

        }

        allOptionLines = new String[lines.size()];
        for(int i = 0; i < allOptionLines.length; i++)
            allOptionLines[i] = (String)lines.elementAt(i);

        int optionRows = optionTotalLines;
        int totalRows = optionTotalLines + helpTexts.length;
        // Text and option lines together are capped at 10 visible rows.
        totalRows = totalRows <= 10 ? totalRows : 10;
        // Subtraction binds tighter than the shift, so this halves the space left over. With
        // screenHeight 320 and w 4 lines of 25 px, winY is (320 - 100) >> 1 = 110.
        int winY = GameCanvas.screenHeight - totalRows * 25 >> 1;
        int textBottom = winY + helpTexts.length * 25;
        choiceTextMenu.originY = winY - 2;
        // Option rows get whatever is left of the 10 rows after the text lines. With 3 text lines
        // and 9 option lines, k becomes 7.
        optionRows = optionRows <= 10 - helpTexts.length ? optionRows : 10 - helpTexts.length;
        choiceOptionMenu = new ListMenu(null, options, (GameCanvas.screenWidth - choiceTextMenu.getWidth()) / 2, textBottom + 6, optionRows, 1, 140);
        choiceOptionMenu.show();
        gameState = 29;
    }

    private void loadNpcFace(String npcLabel, int faceNumber, int actIdx)
    {
        int idx;
        // Does nothing when no actor has this label.
        if((idx = findEntityIndex(npcLabel)) != -1)
            loadFace(idx, faceNumber, actIdx);
    }

    private void addMoney(int amount, boolean showMessage)
    {
        // The balance is clamped to 0 to 1,000,000 after adding, so an overdraw ends at 0 rather
        // than going negative.
        money += amount;
        if(money < 0)
            money = 0;
        if(money > 1000000)
            money = 1000000;
        if(showMessage)
            if(amount >= 0)
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5F97\u5230").append(amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
            else
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(-amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
    }

    private void moveNpcTo(String npcLabel, int tileX, int tileY)
    {
        GameCanvas.inputLocked = true;
        selectedActorIndex = -1;
        int idx = findEntityIndex(npcLabel);
        System.out.println((new StringBuffer()).append("bj---npcmovetoID = ").append(idx).toString());
        if(idx < 0)
        {
            return;
        } else
        {
            ((Actor)actors.elementAt(idx)).posX = tileX * tileWidth;
            ((Actor)actors.elementAt(idx)).posY = tileY * tileHeight;
            GameCanvas.inputLocked = false;
            return;
        }
    }

    private void startWalk(int direction, int tilesMoved)
    {
        GameCanvas.inputLocked = true;
        walkStep = 0;
        int actorStep;
        if(selectedActorIndex >= 0)
            actorStep = getEntity(selectedActorIndex).moveStep;
        else
            actorStep = hero.moveStep;
        if(selectedActorIndex >= 0)
            getEntity(selectedActorIndex).frame = (byte)direction;
        else
            hero.frame = (byte)direction;
        walkDirection = direction;
        // Frame count for the move: steps per tile times tiles, minus one. With tileWidth 16,
        // speed 4 and 2 tiles this gives 2 * 4 - 1 = 7. tileWidth / actorStep is integer division,
        // so a speed that does not divide the tile width loses the remainder.
        walkStepLimit = tilesMoved * (tileWidth / actorStep) - 1;
        scriptWalking = true;
        setScriptState(4);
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

    private void removeSelectedEntity()
    {
        removeEntity(selectedActorIndex);
    }

    private void removeEntity(int index)
    {
        // entityCount and selectedActorIndex change even when index is negative, so a call with no
        // selection still lowers the count.
        entityCount--;
        selectedActorIndex = -1;
        if(index < 0)
            return;
        actors.removeElementAt(index);
        // Shift the stored indices of the entities after the removed one
        for(int i = 0; i < actors.size(); i++)
            if(((Actor)actors.elementAt(i)).id > index)
                ((Actor)actors.elementAt(i)).id--;
    }

    private void walkPlayerTo(int tileX, int tileY)
    {
        GameCanvas.inputLocked = true;
        mapOffsetY = 0;
        mapOffsetX = 0;
        hero.reset();
        // Each step advances by hero.moveStep, so the count is the ceiling of distance / moveStep.
        // From x 0 to tile 2 with 16 px tiles and moveStep 4 that is 8 steps. A target left of or
        // above the player takes no steps.
        for(int x = hero.posX; x < tileX * tileWidth; x += hero.moveStep)
            stepPlayer(3);

        for(int y = hero.posY; y < tileY * tileHeight; y += hero.moveStep)
            stepPlayer(2);

        viewDirty = true;
        hero.setAnimation(Actor.frameBase, false);
        GameCanvas.inputLocked = false;
    }

    // Scrolls the map when the player is past the screen centre, otherwise moves the player on screen
    private void stepPlayer(int direction)
    {
        if(reachedCenter(direction))
        {
            if(tryMoveView(direction, hero.moveStep))
            {
                hero.moveByDirection(direction);
                return;
            }
            hero.moveWithinRange(direction, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        hero.moveWithinRange(direction, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // Whether the player has reached the screen centre in the given direction
    private boolean reachedCenter(int direction)
    {
        int px = hero.travelX;
        // Uses the vertical middle of the sprite, since travelY minus half the height is its
        // centre line.
        int py = hero.travelY - hero.height / 2;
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
        // The map offset is the negative pixel position of the tile, clamped to at most 0. Tile
        // (3, 2) with 16 px tiles gives (-48, -32).
        mapOffsetX = -(tileX * tileWidth);
        mapOffsetY = -(tileY * tileHeight);
        if(mapOffsetX > 0)
            mapOffsetX = 0;
        if(mapOffsetY > 0)
            mapOffsetY = 0;
        viewDirty = true;
        GameCanvas.inputLocked = false;
    }

    private void beginScroll(int pendingScrollX, int pendingScrollY, int scrollStep)
    {
        GameCanvas.inputLocked = true;
        this.remainingScrollX = pendingScrollX;
        this.remainingScrollY = pendingScrollY;
        this.cameraScrollStep = scrollStep;
        gameState = 23;
        setScriptState(4);
    }

    private void showMessage(String text, int messageDuration)
    {
        setScriptState(4);
        previousState = gameState;
        this.messageTimeout = messageDuration;
        messageElapsed = 0;
        helpTexts = GameCanvas.wrapText(text, GameCanvas.screenWidth - 45);
        // Text longer than maxTextLines gets a very long duration, so it stays up rather than
        // timing out.
        if(helpTexts.length > maxTextLines)
            this.messageTimeout = 1000000;
        // Centres the box vertically at 17 px per line. Three lines on a 320 px screen start at
        // (320 - 51) / 2 = 134.
        messageMenu = new ListMenu(null, helpTexts, 8, (GameCanvas.screenHeight - helpTexts.length * 17) / 2, helpTexts.length, 1, GameCanvas.screenWidth - 25);
        messageMenu.centerVertically();
        messageMenu.centerHorizontally();
        messageMenu.bordered = true;
        messageMenu.autoScroll = true;
    }

    private void showOptionMessage(String text, int messageDuration, String choice1, String choice2, String choice3, String choice4)
    {
        messageKeyword1 = choice1;
        messageKeyword2 = choice2;
        messageKeyword3 = choice3;
        messageKeyword4 = choice4;
        blackBackground = true;
        setScriptState(4);
        // The current state is saved before switching, so the message can return to it.
        previousState = gameState;
        this.messageTimeout = messageDuration;
        messageElapsed = 0;
        helpTexts = GameCanvas.wrapText(text, GameCanvas.screenWidth - 45);
        if(helpTexts.length > maxTextLines)
            this.messageTimeout = 1000000;
        messageMenu = new ListMenu(null, helpTexts, 8, (GameCanvas.screenHeight - helpTexts.length * 17) / 2, helpTexts.length, 1, GameCanvas.screenWidth - 25);
        messageMenu.centerVertically();
        messageMenu.centerHorizontally();
        messageMenu.bordered = true;
        messageMenu.autoScroll = true;
        // messageStyle picks which message state is entered.
        if(messageStyle == 0)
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

    private void showTalk(String npcName, String text, String portraitName, int faceNumber, int faceIdx, int boxLayout, String highlightA, String highlightB, String highlightC, String highlightD)
    {
        this.dialogKeyword1 = highlightA;
        this.dialogKeyword2 = highlightB;
        this.dialogKeyword3 = highlightC;
        this.dialogKeyword4 = highlightD;
        this.dialogMode = boxLayout;
        dialogTopLine = 0;
        this.dialogSpeaker = npcName;
        setScriptState(4);
        int idx = findEntityIndex(this.dialogSpeaker);
        dialogTextLines = GameCanvas.wrapText(text, GameCanvas.screenWidth - 40);
        // A null or empty actId keeps the previous icon and animation.
        if(portraitName != null && portraitName.compareTo("") != 0)
        {
            portraitImages[0] = GameCanvas.loadImage((new StringBuffer()).append("/").append(portraitName).append(".png").toString());
            portraitAnim = new SpriteAnimator(getSprite((new StringBuffer()).append("/").append(portraitName).append(".bin").toString(), 0));
        }
        // The face is loaded only when the NPC exists and clearances is positive.
        if(idx != -1 && faceNumber > 0)
            loadFace(idx, faceNumber, faceIdx);
        if(selectedActorIndex != -1)
        {
            int direction = -1;
            // Turns the selected NPC to face the player. Each group of player directions, which
            // step by 4, maps to the opposite facing.
            switch(hero.frame)
            {
                case 1:
                case 5:
                case 9:
                case 13:
                    direction = 2;
                    break;

                case 2:
                case 6:
                case 10:
                case 14:
                    direction = 1;
                    break;

                case 3:
                case 7:
                case 11:
                case 15:
                    direction = 4;
                    break;

                case 4:
                case 8:
                case 12:
                case 16:
                    direction = 3;
                    break;
            }
            getEntity(selectedActorIndex).setFrame(direction);
        }
        GameCanvas.inputLocked = false;
        previousState = gameState;
        gameState = 21;
    }

    private void setPortraitAnimation(int animIndex, boolean force)
    {
        portraitAnim.setAnimation(animIndex, force);
    }

    private static Actor getEntity(int spriteIndex)
    {
        try
        {
            // Negative or out-of-range indices yield null. elementAt throws for out of range and
            // the catch turns that into null.
            if(spriteIndex < 0)
                return null;
            return (Actor)actors.elementAt(spriteIndex);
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
                return ((Actor)actors.elementAt(i)).id;
        return -1;
    }

    /**
     * listType 0 searches party and any other value searches actors. Returns the index
     * of the first element with a matching id, or -1 if none match. Every element must be an
     * Actor.
     */
    private static int indexOfId(int targetId, int listType) {
        Vector list = actors;
        if (listType == 0) {
            list = party;
        }
        for (int i = 0; i < list.size(); i++) {
            if (targetId == ((Actor) list.elementAt(i)).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A type of zero or below falls back to 500. num 3 loads "/face3.png".
     */
    private void loadFace(int actorIndex, int faceNumber, int type) {
        if (type <= 0) {
            type = 500;
        }
        preloadImage(actorIndex, new StringBuffer().append("/face").append(faceNumber).append(".png").toString(), type);
    }

    private static void preloadImage(int index, String fileName, int param) {
        if (popupDialog.loadImage(fileName) == null) {
            dialog.loadImage(fileName);
        }
        actors.elementAt(index);
    }

    private void addSprite(String label, int type, int direction, int x, int y, boolean collision, String scriptPath) {
        // inputLocked stays set for the whole time the sprite is being built and added.
        GameCanvas.inputLocked = true;
        // Ids are pre-incremented, so after clearSprites the first sprite gets id 1.
        entityCount++;
        setScriptState(4);
        Actor sp;
        (sp = new Actor(label, type, entityCount)).active = true;
        sp.solid = collision;
        // Tile coordinates become pixels. x = 3 gives 48 at 16 pixels per tile.
        sp.posX = x * tileWidth;
        sp.posY = y * tileHeight;
        sp.setDirection(direction);
        sp.scriptPath = scriptPath;
        sp.visible = true;
        // Nudge the new sprite away if it overlaps any corner of the hero's box
        if (hasSavedState && (sp.contains(savedHeroX + hero.boxX, savedHeroY + hero.boxY) || sp.contains(savedHeroX + hero.boxX, savedHeroY + hero.boxY + hero.boxH) || sp.contains(savedHeroX + hero.boxX + hero.boxW, savedHeroY + hero.boxY + hero.boxH) || sp.contains(savedHeroX + hero.boxX + hero.boxW, savedHeroY + hero.boxY))) {
            // First try one tile lower. If that spot is blocked, move to one tile above the
            // original spot.
            sp.posY += tileHeight;
            if (!canMove(sp, sp.frame)) {
                sp.posY -= tileHeight * 2;
            } else if (!canMove(sp, sp.frame)) {
                sp.posX += tileWidth;
            } else if (!canMove(sp, sp.frame)) {
                sp.posX -= tileWidth * 2;
            }
        }
        actors.addElement(sp);
        setScriptState(3);
        GameCanvas.inputLocked = false;
    }

    /**
     * flagE is stored only when true, so passing false never clears an earlier true.
     */
    private void loadMap(String mapPathName, boolean night) {
        System.out.println("heiye====" + night);
        if (night) {
            this.nightShade = night;
        }
        try {
            byte mapCount;
            setScriptState(4);
            // Held keys are cleared so input from before the load does not carry into the new map.
            GameCanvas.keyFire = false;
            GameCanvas.keyRight = false;
            GameCanvas.keyLeft = false;
            GameCanvas.keyDown = false;
            GameCanvas.keyUp = false;
            scriptWalking = false;
            shaking = false;
            actorMoving = false;
            subtitleText = scriptPath;
            readOffset = 0;
            byte[] mapData = dialog.readEntry(mapPathName);
            tileWidth = 16;
            tileHeight = 16;
            // Layer count, then per layer: tileset name (all but last), size (first only) and tile indices
            mapLayers = new short[mapCount = readByte(mapData)][];
            tileImages = new Image[mapCount - 1];
            tilesetColumns = new int[mapCount - 1];
            groundLayer = 0;
            collisionLayer = mapCount - 1;
            tilesetPaths = new String[mapCount - 1];
            for (int i = 0; i < mapCount; i++) {
                if (i < mapCount - 1) {
                    byte nameLength = readByte(mapData);
                    byte[] nameBytes = new byte[nameLength];
                    readBytes(mapData, nameBytes);
                    tilesetPaths[i] = new StringBuffer().append('/').append(new String(nameBytes, 0, nameBytes.length, "UTF-8")).toString();
                    loadTileset(tilesetPaths[i], i);
                    // tileWidth must already be set. A 128-pixel-wide tileset at 16 pixels per
                    // tile gives 8 columns.
                    tilesetColumns[i] = tileImages[i].getWidth() / tileWidth;
                }
                if (i == 0) {
                    // Only the first layer stores width and height. Every later layer is read with
                    // that same size.
                    mapColumns = layerColumns = readShort(mapData);
                    mapRows = layerRows = readShort(mapData);
                } else {
                    // Later layers skip the 4 bytes that the first layer spends on its size.
                    readOffset += 4;
                }
                readOffset += 2;
                // Example: a 40 x 30 map gives 1200 shorts per layer.
                int size = layerColumns * layerRows;
                mapLayers[i] = new short[size];
                for (int j = 0; j < size; j++) {
                    mapLayers[i][j] = (short) readShort(mapData);
                }
            }
            byte[] scriptData = null;
            System.gc();
            // Reads restart at offset 0 because the script data is a separate buffer.
            readOffset = 0;
            try {
                // The script file takes the map path up to its last dot, so "/m1.map" becomes
                // "/m1_sc.o". A failed load leaves scData null.
                scriptData = dialog.readEntry(new StringBuffer().append(mapPathName.substring(0, mapPathName.lastIndexOf('.'))).append("_sc.o").toString());
            } catch (Exception e) {
                System.out.println("ex====地图无脚本");
            }
            readOffset += 4;
            int boxCount = readShort(scriptData);
            hitBoxScripts = new String[boxCount];
            hitBoxes = new int[boxCount][4];
            System.out.println(new StringBuffer().append("num = ").append(boxCount).toString());
            for (int i = 0; i < boxCount; i++) {
                // Each entry holds four shorts for a box, then a length byte and that many UTF-8
                // bytes for its name.
                hitBoxes[i][0] = readShort(scriptData);
                hitBoxes[i][1] = readShort(scriptData);
                hitBoxes[i][2] = readShort(scriptData);
                hitBoxes[i][3] = readShort(scriptData);
                byte nameLength = readByte(scriptData);
                byte[] nameBytes = new byte[nameLength];
                readBytes(scriptData, nameBytes);
                hitBoxScripts[i] = new String(nameBytes, 0, nameBytes.length, "UTF-8");
            }
            // Two extra cells let a view that is scrolled part way still cover both edges. A
            // 176-pixel screen with 16-pixel tiles gives 13 columns, which is 208 pixels.
            viewColumns = GameCanvas.screenWidth / tileWidth + 2;
            viewRows = GameCanvas.screenHeight / tileHeight + 2;
            viewWidth = viewColumns * tileWidth;
            viewHeight = viewRows * tileHeight;
            viewDirty = true;
            backBuffer = Image.createImage(viewWidth, viewHeight);
            backGraphics = backBuffer.getGraphics();
        } catch (Exception ex) {
            System.out.println("script_loadMap is error!!");
        }
        setScriptState(3);
    }

    private void startScene(String name, String text) {
        loadingHint = text;
        GameCanvas.inputLocked = true;
        gameState = 19;
        transitionStep = 0;
        statusText = name;
        GameCanvas.scriptPos = 0;
    }

    private void loadPackage(String path) {
        packagePath = path;
        dialog = null;
        dialog = new ResourceArchive(path);
        setScriptState(3);
    }

    private void enterScene(ResourceArchive archive, String name) {
        titleText = packagePath;
        GameCanvas.scriptState = 5;
        loadTextLines(archive, name);
        // Set to -1 after loadTextLines so the next step starts before the first line.
        GameCanvas.scriptPos = -1;
    }

    /**
     * Returns all per-game state to its starting values. Mode 0 then reloads the main assets; any
     * other mode starts the ending.
     */
    private void resetScene(int mode) {
        keepScreen = false;
        GameCanvas.stopMusic();
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = null;
        }
        tileImages = null;
        clearImageCache();
        hitBoxScripts = null;
        systemOptionsMenu = null;
        statusText = null;
        clearSprites();
        releaseResources();
        actors.removeAllElements();
        actors = new Vector(30);
        tileWidth = 0;
        tileHeight = 0;
        heldItemId = -1;
        heldItemCount = 0;
        heldIconFile = null;
        troughGrass = 0;
        adultCowCount = 0;
        adultChickenCount = 0;
        cowCount = 0;
        milkWaiting = 0;
        eggsWaiting = 0;
        chickenCount = 0;
        dayCycleActive = false;
        endingPending = false;
        money = 0;
        clockTick = 0;
        minute = 0;
        // The clock does not start at zero: 6:00 on day 1 of month 6,
        // weekday 1.
        hour = 6;
        day = 1;
        month = 6;
        weekday = 1;
        for (int i = 0; i < inventorySlots.length; i++) {
            // Every slot goes back to id -1 and count 0, and its icon is dropped.
            inventorySlots[i][0] = -1;
            inventorySlots[i][1] = 0;
            inventoryIcons[i] = null;
        }
        for (int i = 0; i < animalSlots.length; i++) {
            animalSlots[i][0] = -1;
            animalSlots[i][1] = 0;
            animalSlots[i][2] = 0;
            animalSlots[i][3] = 0;
        }
        for (int i = 0; i < affection.length; i++) {
            affection[i] = 0;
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
        GameCanvas.scriptLines.removeAllElements();
        GameCanvas.scriptPos = -1;
        if (mode == 0) {
            loadMainAssets();
            return;
        }
        endingCreditsScroll = 0;
        new ResourceArchive("/ma.pak");
        // Random falling particles: kind, x, start y, speed, moving flag
        particles = new int[15][5];
        for (int i = 0; i < particles.length; i++) {
            particles[i][0] = Math.abs(GameCanvas.random.nextInt()) % 6;
            particles[i][1] = Math.abs(GameCanvas.random.nextInt()) % 220 + 5;
            particles[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 150;
            // Ranges: kind 0..5, x 5..224, start y 0..-149, speed -4..4. The moving flag is set
            // only for a positive speed.
            particles[i][3] = GameCanvas.random.nextInt() % 5;
            if (particles[i][3] > 0) {
                particles[i][4] = 1;
            } else {
                particles[i][4] = 0;
            }
        }
        endingImage = GameCanvas.loadImage("/e1.png");
        endingTextLines = GameCanvas.wrapText(Labels.endingTexts[0], 100);
        endingCreditLines = GameCanvas.wrapText(Labels.creditText, 100);
        // Scroll length of the credits at 22 pixels per line. Example: 40 lines on a 208-pixel
        // screen gives 880 - 208 + 30 = 702, so endingCreditsScrollStep is 2. A short text can make both values
        // negative.
        endingCreditsScrollMax = endingCreditLines.length * 22 - GameCanvas.screenHeight + 30;
        endingCreditsScrollStep = endingCreditsScrollMax / 250;
        super.counter = 1;
        fadeAlpha = 0;
        endingImageOffsetX = 0;
        endingImageOffsetY = 0;
        gameState = 63;
    }

    private void releaseInput() {
        GameCanvas.inputLocked = false;
        selectedActorIndex = -1;
    }

    private void saveState() {
        // The hero's position, size and direction are restored only if a state was saved. The flag
        // is cleared below, so this happens once per save.
        if (hasSavedState) {
            mapOffsetX = savedMapOffsetX;
            mapOffsetY = savedMapOffsetY;
            hero.posX = savedHeroX;
            hero.posY = savedHeroY;
            hero.travelX = savedTravelX;
            hero.travelY = savedTravelY;
            hero.frame = savedHeroDirection;
        }
        viewDirty = true;
        saveSlot(4);
        selectedActorIndex = -1;
        if (GameCanvas.musicName.compareTo("") != 0) {
            GameCanvas.playMusic(GameCanvas.musicName);
        }
        hasSavedState = false;
        loadScreenImage = null;
        loadBarImage = null;
        gameState = 11;
    }

    private void loadTileset(String path, int index) {
        tileImages[index] = getCachedTileset(path);
        System.gc();
    }

    /**
     * Images are cached by path until clearImageCache runs. Hashtable does not accept null values,
     * so if GameCanvas.loadImage returns null, the put throws.
     */
    private Image getCachedTileset(String path) {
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
            mapLayers = null;
        }
        tilesetPaths = null;
        System.gc();
    }

    private void clearSprites() {
        entityCount = 0;
        cachedImageCount = 0;
        cachedImageNames = new String[cacheCapacity];
        cachedImages = new Image[cacheCapacity];
        if (actors != null) {
            actors.removeAllElements();
        }
        System.gc();
    }

    private void setGlobal(String key, int val) {
        GameCanvas.keywordValues[this.indexOfKeyword(key)] = val;
    }

    private void runScript() {
        if (GameCanvas.scriptState == 3) {
            // Runs one line per call. Lines reading "null" are skipped but still advance the
            // index. Once past the end, the script state goes back to 5, the lines are cleared and
            // inputLocked is released.
            if (GameCanvas.scriptPos < GameCanvas.scriptLines.size()) {
                if (((String) GameCanvas.scriptLines.elementAt(GameCanvas.scriptPos)).compareTo("null") != 0) {
                    runCommand((String) GameCanvas.scriptLines.elementAt(GameCanvas.scriptPos));
                }
                GameCanvas.scriptPos++;
                return;
            }
            GameCanvas.scriptState = 5;
            GameCanvas.scriptLines.removeAllElements();
            super.startLine = 0;
            GameCanvas.inputLocked = false;
        }
    }

    private void loadNpcData() {
        logoImages = new Image[1];
        logoImages[0] = GameCanvas.loadImage("/lxl0.png");
        dialog = new ResourceArchive("/lg.pak");
        GameCanvas.npcData = dialog.readEntry("/npc.spr");
        int npcCount;
        // The first two bytes are a big-endian count. 0x01, 0x2C gives 300 entries.
        GameCanvas.npcNames = new String[npcCount = GameCanvas.npcData[0] << 8 | GameCanvas.npcData[1] & 0xFF];
        GameCanvas.npcIconNames = new String[npcCount];
        GameCanvas.npcSpriteNames = new String[npcCount];
        parseTripleList("/npc.sps", GameCanvas.npcNames, GameCanvas.npcIconNames, GameCanvas.npcSpriteNames);
        GameCanvas.itemData = dialog.readEntry("/drugs.arm");
        int drugCount;
        GameCanvas.itemTitles = new String[drugCount = GameCanvas.itemData[0] << 8 | GameCanvas.itemData[1] & 0xFF];
        GameCanvas.itemIconNames = new String[drugCount];
        GameCanvas.itemDetails = new String[drugCount];
        parseTripleList("/drugs.ars", GameCanvas.itemTitles, GameCanvas.itemIconNames, GameCanvas.itemDetails);
        logoTimer = 0;
        gameState = 0;
    }

    private void startGame() {
        GameCanvas.playMusic("/start.mid");
        heldItemPanel = GameCanvas.loadImage("/jiao.png");
        loadMainAssets();
    }

    private void loadMainAssets() {
        challengeImage = null;
        particlesPaused = false;
        popupDialog = new ResourceArchive("/co.pak");
        new ResourceArchive("/02.pak");
        GameCanvas.frameImages = GameCanvas.splitImage(GameCanvas.loadImage("/r.png"), 29, 29);
        pointerImage = popupDialog.loadImage("/ad.png");
        barEndImage = GameCanvas.loadImage("/fb1.png");
        barFillImage = GameCanvas.loadImage("/fb2.png");
        scrollArrows = GameCanvas.splitImage(popupDialog.loadImage("/jiantou.png"), 6, 6);
        cornerAnimImages[0] = GameCanvas.loadImage("/jiantou.png");
        bottomLeftAnim = new SpriteAnimator(getSprite("/jiantou.bin", 0));
        bottomRightAnim = new SpriteAnimator(getSprite("/jiantou.bin", 0));
        ResourceArchive mainPak = new ResourceArchive("/ma.pak");
        titleBackground = GameCanvas.loadImage("/main.png");
        titleAnim = new SpriteAnimator(getSprite("/zi.bin", 0));
        mainPak.loadImage("/zhoubian.png");
        mainPak.loadImage("/zhouzhong.png");
        mainPak.loadImage("/sjt.png");
        if (titleImages != null) {
            titleImages[0] = GameCanvas.loadImage("/zi.png");
        } else {
            titleImages = new Image[1];
            titleImages[0] = GameCanvas.loadImage("/zi.png");
        }
        dialogBoxImage = GameCanvas.loadImage("/say.png");
        mainPak.loadImage("/zi1.png");
        // Random falling particles: kind, x, start y, speed, moving flag
        particles = new int[15][5];
        for (int i = 0; i < particles.length; i++) {
            // Same particle layout as in resetScene: kind 0..5, x 5..224, start y 0..-149, speed
            // -4..4, flag set only for a positive speed.
            particles[i][0] = Math.abs(GameCanvas.random.nextInt()) % 6;
            particles[i][1] = Math.abs(GameCanvas.random.nextInt()) % 220 + 5;
            particles[i][2] = -Math.abs(GameCanvas.random.nextInt()) % 150;
            particles[i][3] = GameCanvas.random.nextInt() % 5;
            if (particles[i][3] > 0) {
                particles[i][4] = 1;
            } else {
                particles[i][4] = 0;
            }
        }
        System.gc();
        GameCanvas.playMusic("/start.mid");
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
        if ((ListMenu) source == seedShopMenu) {
            // attribute 3 is the item's price
            int price = GameCanvas.readTableEntry(Labels.seedItems[index], 3);
            // Buying needs money >= price, so an exact balance is allowed and leaves 0. For
            // example, money 50 and price 50 give a purchase and money 0.
            if (money < price) {
                // State 101 with a 2000 ms message, then back to the category menu.
                gameState = 101;
                showOptionMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                storyMenu.show();
                return;
            }
            gameState = 107;
            addItem(Labels.seedItems[index], 1, true);
            seedShopMenu.show();
            // The price is subtracted after the item is added. The check above keeps money from
            // going negative here.
            money -= price;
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
            if ((ListMenu) source == toolShopMenu) {
                int price = GameCanvas.readTableEntry(Labels.toolItems[index], 3);
                if (money < price) {
                    gameState = 101;
                    showOptionMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                    storyMenu.show();
                    return;
                }
                // Tool purchases use state 108 where seed purchases use 107; both re-show their
                // own shop menu.
                gameState = 108;
                addItem(Labels.toolItems[index], 1, true);
                toolShopMenu.show();
                money -= price;
            } else if ((ListMenu) source == chapterMenu) {
                int price = GameCanvas.readTableEntry(Labels.seedItems[index], 3);
                // Quick buy without enough money does not show a message. It opens the SMS
                // confirmation for offer 3, with pendingIndex 1 and the confirmLabels rows.
                if (money < price) {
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
                showMessage(new StringBuffer().append("\u63d0\u793a:\n\u5f97\u52301\u4e2a").append(GameCanvas.itemTitles[Labels.seedItems[index]]).toString(), 1000);
                // The quick-buy menu is dropped after one purchase, so further selections from it
                // match no branch.
                chapterMenu = null;
                money -= price;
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
                if ((ListMenu) source == choiceOptionMenu) {
                    // -1 means choiceKeyword has no option slot, and then no option value is written.
                    if (indexOfKeyword(choiceKeyword) != -1) {
                        GameCanvas.keywordValues[indexOfKeyword(choiceKeyword)] = index;
                    }
                    setScriptState(3);
                    choiceTextMenu = null;
                    choiceOptionMenu = null;
                    // The state to return to depends on whether a panel is open: 11 without one,
                    // 57 with one.
                    if (worldMap == null) {
                        gameState = 11;
                    } else {
                        gameState = 57;
                    }
                    // Only a request to the VM after both name menus are dropped; collection is
                    // not guaranteed.
                    System.gc();
                    return;
                }
                if ((ListMenu) source == equipSlotMenu) {
                    // Only heroes 0 to 2 get an equipment list; any other equipMemberId leaves this
                    // branch without showing a menu.
                    if (equipMemberId <= 2) {
                        // Row 7 of the slot menu lists the same items as row 6. The memberEquip[...]
                        // lookups below still use the unmapped getCursor() row.
                        equipSlot = equipSlotMenu.getCursor();
                        if (equipSlot == 7) {
                            equipSlot = 6;
                        }
                        // column 2 holds the heroes allowed to wear the item: 1, 2, 3 alone or combined as 12, 13, 23, 123
                        int count = 0;
                        for (int row = 0; row < itemTable.length; row++) {
                            if (itemTable[row][0] >= 0 && equipSlot == itemTable[row][1] && (equipMemberId == 0
                                    ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                    : equipMemberId == 1 ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                    : equipMemberId != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                    || itemTable[row][2] == 123)) {
                                count++;
                            }
                        }
                        if (count == 0 && memberEquip[equipMemberId][equipSlotMenu.getCursor()][0] < 0) {
                            int pos = 1;
                            // Entry 0 is the unequip row and maps to -1, so matching rows start at
                            // position 1. For example, two matching items give labels of length 3
                            // and equipChoiceRows {-1, rowA, rowB}.
                            String[] labels = new String[count + 1];
                            equipChoiceRows = new int[count + 1];
                            labels[0] = "\u5378\u4e0b\u88c5\u5907";
                            equipChoiceRows[0] = -1;
                            for (int row = 0; row < itemTable.length; row++) {
                                if (itemTable[row][0] >= 0 && equipSlot == itemTable[row][1] && (equipMemberId == 0
                                        ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                        : equipMemberId == 1
                                        ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                        : equipMemberId != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                        || itemTable[row][2] == 123)) {
                                    labels[pos] = GameCanvas.hintTexts[itemTable[row][0]];
                                    equipChoiceRows[pos] = row;
                                    pos++;
                                }
                            }
                            equipChoiceMenu = new ListMenu(null, labels, 112, 68, 6, 1, 80);
                            equipChoiceMenu.cellHeight = 25;
                            equipChoiceMenu.show();
                            return;
                        }
                        int pos = 1;
                        String[] labels = new String[count + 1];
                        equipChoiceRows = new int[count + 1];
                        labels[0] = "\u5378\u4e0b\u88c5\u5907";
                        equipChoiceRows[0] = -1;
                        for (int row = 0; row < itemTable.length; row++) {
                            if (itemTable[row][0] >= 0 && equipSlot == itemTable[row][1] && (equipMemberId == 0
                                    ? itemTable[row][2] == 1 || itemTable[row][2] == 12 || itemTable[row][2] == 13 || itemTable[row][2] == 123
                                    : equipMemberId == 1 ? itemTable[row][2] == 2 || itemTable[row][2] == 12 || itemTable[row][2] == 23 || itemTable[row][2] == 123
                                    : equipMemberId != 2 || itemTable[row][2] == 3 || itemTable[row][2] == 13 || itemTable[row][2] == 23
                                    || itemTable[row][2] == 123)) {
                                labels[pos] = GameCanvas.hintTexts[itemTable[row][0]];
                                equipChoiceRows[pos] = row;
                                pos++;
                            }
                        }
                        equipChoiceMenu = new ListMenu(null, labels, 112, 68, 6, 1, 80);
                        equipChoiceMenu.cellHeight = 25;
                        equipChoiceMenu.show();
                        return;
                    }
                } else if ((ListMenu) source == craftDoneMenu) {
                    if (index == 0) {
                        // Acknowledging the craft notice resets craftCount and returns to the
                        // recipe list in state 59.
                        craftCount = 0;
                        recipeMenu.show();
                        gameState = 59;
                        craftDoneMenu = null;
                        return;
                    }
                } else if ((ListMenu) source == missingMaterialsMenu) {
                    if (index == 0) {
                        recipeMenu.show();
                        gameState = 59;
                        missingMaterialsMenu = null;
                        return;
                    }
                } else {
                    if ((ListMenu) source == equipChoiceMenu) {
                        // Choosing unequip on an empty slot (negative id) shows a notice with no
                        // options instead of a yes/no question.
                        if (memberEquip[equipMemberId][equipSlotMenu.getCursor()][0] < 0 && equipChoiceMenu.getCursor() == 0) {
                            equipConfirmMenu = new ListMenu("\u6ca1\u6709\u88c5\u5907\uff0c\u4e0d\u80fd\u5378\u4e0b", null, 0, 0, 0, 1, 80);
                            equipConfirmMenu.centerVertically();
                            equipConfirmMenu.centerHorizontally();
                            equipConfirmMenu.show();
                            return;
                        }
                        if (equipChoiceMenu.getCursor() == 0) {
                            equipConfirmMenu = new ListMenu("\u662f\u5426\u5378\u4e0b\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            equipConfirmMenu.centerVertically();
                            equipConfirmMenu.centerHorizontally();
                            equipConfirmMenu.show();
                            return;
                        }
                        // A non-negative id in column 0 means the slot is occupied, so the
                        // question is about replacing; an empty slot gets the equip question.
                        if (memberEquip[equipMemberId][equipSlotMenu.getCursor()][0] >= 0) {
                            equipConfirmMenu = new ListMenu("\u662f\u5426\u66ff\u6362\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            equipConfirmMenu.centerVertically();
                            equipConfirmMenu.centerHorizontally();
                            equipConfirmMenu.show();
                            return;
                        }
                        equipConfirmMenu = new ListMenu("\u662f\u5426\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                        equipConfirmMenu.centerVertically();
                        equipConfirmMenu.centerHorizontally();
                        equipConfirmMenu.show();
                        return;
                    }
                    if ((ListMenu) source == equipConfirmMenu) {
                        return;
                    }
                    if ((ListMenu) source == recipeMenu) {
                        craftIndex = index;
                        // count the materials held in the required amount
                        int satisfied = 0;
                        // satisfied counts materials, not units. A material held in a larger
                        // amount than needed still counts once.
                        for (int m = 0; m < GameData.recipeIngredients[recipeIds[craftIndex]].length; m++) {
                            if (countHeld(GameData.recipeIngredients[recipeIds[craftIndex]][m]) >= GameData.recipeAmounts[recipeIds[craftIndex]][m]) {
                                satisfied++;
                            }
                        }
                        // Craftable only when every material meets its amount. A recipe with no
                        // materials gives 0 == 0 and is always offered for crafting.
                        if (satisfied == GameData.recipeIngredients[recipeIds[craftIndex]].length) {
                            craftConfirmMenu = new ListMenu(new StringBuffer().append("\u662f\u5426\u8981\u5408\u6210\u51fa")
                                    .append(GameCanvas.itemTitles[GameData.recipeProducts[recipeIds[recipeMenu.getCursor()]]]).toString(), Labels.yesNo, 0, 0, 2, 1, 80);
                            craftConfirmMenu.centerVertically();
                            craftConfirmMenu.centerHorizontally();
                            craftConfirmMenu.show();
                            return;
                        }
                        missingMaterialsMenu = new ListMenu(null, Labels.backLabels, 2, 40, 1, 1, 80);
                        missingMaterialsMenu.centerVertically();
                        missingMaterialsMenu.centerHorizontally();
                        missingMaterialsMenu.show();
                        // State -2 while the missing-materials notice is open. Row 0 of that
                        // notice returns to state 59.
                        gameState = -2;
                    } else {
                        if ((ListMenu) source == craftConfirmMenu) {
                            switch (index) {
                                case 0:
                                    startCrafting();
                                    return;
                                case 1:
                                    craftConfirmMenu = null;
                                    recipeMenu.show();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // The store branches only set a state (44 or 43) or return; the sell
                        // question also moves to state 44.
                        if ((ListMenu) source == sellListMenu) {
                            gameState = 44;
                            return;
                        }
                        if ((ListMenu) source == buyListMenu) {
                            gameState = 43;
                            return;
                        }
                        if ((ListMenu) source == eventMenu) {
                            return;
                        }
                        if ((ListMenu) source == eventListMenu) {
                            return;
                        }
                        if ((ListMenu) source == giftItemMenu) {
                            sellConfirmMenu = new ListMenu("\u5356\u51fa\u8be5\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 100);
                            sellConfirmMenu.centerVertically();
                            sellConfirmMenu.centerHorizontally();
                            sellConfirmMenu.show();
                            gameState = 44;
                            return;
                        }
                        if ((ListMenu) source == sellConfirmMenu) {
                            return;
                        }
                        if ((ListMenu) source == skillSlotMenu) {
                            skillSlot = index;
                            // A non-negative entry for this row and slot stops here; a negative
                            // entry continues past this branch with nothing further done.
                            if (memberSkills[skillMember][skillSlot] >= 0) {
                                return;
                            }
                        } else {
                            if ((ListMenu) source == inlayConfirmMenu) {
                                return;
                            }
                            if ((ListMenu) source == gemMenu) {
                                // gemList rows are {item id, count}. The id is kept for the inlay,
                                // and the count only appears in the labels.
                                chosenGem = gemList[index][0];
                                String prompt;
                                // -1 marks an empty socket, which gets the inlay prompt; otherwise
                                // the prompt names both the current gem and the chosen one.
                                if (socketGems[itemListCursor][selectedSocket] == -1) {
                                    prompt = new StringBuffer().append("\u662f\u5426\u9576\u5d4c").append(buildEffectText(chosenGem))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                } else {
                                    prompt = new StringBuffer().append("\u662f\u5426\u628a").append(buildEffectText(socketGems[itemListCursor][selectedSocket]))
                                            .append("\u7684\u5b9d\u77f3\u66f4\u6362\u4e3a").append(buildEffectText(chosenGem))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                }
                                inlayConfirmMenu = new ListMenu(prompt, Labels.yesNo, 0, 100, 2, 1, 120);
                                inlayConfirmMenu.centerVertically();
                                inlayConfirmMenu.centerHorizontally();
                                inlayConfirmMenu.show();
                                return;
                            }
                            if ((ListMenu) source == soundMenu) {
                                gameState = 27;
                                soundMenu = null;
                                return;
                            }
                            if ((ListMenu) source == noGemNotice) {
                                gameState = 27;
                                noGemNotice = null;
                                itemListMenu.show();
                                return;
                            }
                            if ((ListMenu) source == socketMenu) {
                                selectedSocket = index;
                                gemList = copyActiveSlots();
                                // A null result is treated as having no gems. Both socket menus
                                // are dropped and the state is -3 while the notice shows; the
                                // notice returns to the item list in state 27.
                                if (gemList == null) {
                                    partyMenu = null;
                                    socketMenu = null;
                                    gameState = -3;
                                    noGemNotice = new ListMenu("\u63d0\u793a:\n\u6ca1\u6709\u9576\u5d4c\u7528\u7684\u5b9d\u77f3", null,
                                            0, 0, 0, 1, 150);
                                    noGemNotice.centerVertically();
                                    noGemNotice.centerHorizontally();
                                    noGemNotice.show();
                                    return;
                                }
                                String[] labels = new String[gemList.length];
                                for (int n = 0; n < labels.length; n++) {
                                    labels[n] = new StringBuffer().append(GameCanvas.itemTitles[gemList[n][0]]).append("      X")
                                            .append(gemList[n][1]).toString();
                                }
                                // (screenHeight - 208) / 2 centres a 208-pixel-high area. For
                                // example, a height of 320 gives y = 56.
                                gemMenu = new ListMenu(null, labels, 5, (GameCanvas.screenHeight - 208) / 2, 7, 1, 164);
                                gemMenu.centerHorizontally();
                                gemMenu.show();
                                gameState = 37;
                            } else {
                                if ((ListMenu) source == discardConfirmMenu) {
                                    return;
                                }
                                if ((ListMenu) source == questMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.hintTexts[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 1:
                                            questMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == partyMenu) {
                                    return;
                                }
                                if ((ListMenu) source == materialDropMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.itemTitles[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 1:
                                            materialDropMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == gemDropMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.itemTitles[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 1:
                                            gemDropMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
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
                                                // through each member's typeIndex.
                                                String[] labels = new String[party.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) party.elementAt(n)).typeIndex];
                                                }
                                                targetMemberMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMemberMenu.centerVertically();
                                                targetMemberMenu.centerHorizontally();
                                                targetMemberMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.itemTitles[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 2:
                                            innMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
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
                                                saveSlotMenu = null;
                                                if (systemOptionsMenu != null) {
                                                    systemOptionsMenu = null;
                                                }
                                                useMenu = null;
                                                systemMenu = null;
                                                String[] labels = new String[party.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) party.elementAt(n)).typeIndex];
                                                }
                                                targetMemberMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMemberMenu.centerVertically();
                                                targetMemberMenu.centerHorizontally();
                                                targetMemberMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.itemTitles[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 2:
                                            useMenu = null;
                                            systemMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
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
                                                String[] labels = new String[party.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((Actor) party.elementAt(n)).typeIndex];
                                                }
                                                targetMemberMenu = new ListMenu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMemberMenu.centerVertically();
                                                targetMemberMenu.centerHorizontally();
                                                targetMemberMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirmMenu = new ListMenu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameCanvas.itemTitles[listedItems[itemListCursor][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirmMenu.centerVertically();
                                            discardConfirmMenu.centerHorizontally();
                                            discardConfirmMenu.show();
                                            return;
                                        case 2:
                                            useMenu = null;
                                            systemMenu = null;
                                            gameState = 27;
                                            itemListMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == targetMemberMenu) {
                                    return;
                                }
                                if ((ListMenu) source == itemListMenu) {
                                    itemListCursor = itemListMenu.getCursor();
                                    // A null list means the placeholder row was chosen, so there
                                    // is no item to act on.
                                    if (listedItems == null) {
                                        return;
                                    }
                                    // attribute 1 is the item type, attribute 0 its subtype
                                    switch (itemListMode) {
                                        case 0:
                                            switch (GameCanvas.readTableEntry(listedItems[itemListCursor][0], 1)) {
                                                case 0:
                                                case 1:
                                                case 5:
                                                case 7:
                                                    // For item types 0, 1, 5 and 7, subtypes 0, 3, 6, 9,
                                                    // 12 and 15 open systemMenu; any other subtype
                                                    // opens useMenu. Both use the same options
                                                    // and state 35.
                                                    if (GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 0 && GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 3
                                                            && GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 6 && GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 9
                                                            && GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 12 && GameCanvas.readTableEntry(listedItems[itemListCursor][0], 0) != 15) {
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
                                            switch (GameCanvas.readTableEntry(listedItems[itemListCursor][0], 1)) {
                                                case 2:
                                                case 4:
                                                    materialDropMenu = new ListMenu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    materialDropMenu.centerVertically();
                                                    materialDropMenu.centerHorizontally();
                                                    materialDropMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case 3:
                                            switch (GameCanvas.readTableEntry(listedItems[itemListCursor][0], 1)) {
                                                case 3:
                                                    gemDropMenu = new ListMenu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    gemDropMenu.centerVertically();
                                                    gemDropMenu.centerHorizontally();
                                                    gemDropMenu.show();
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
                                if ((ListMenu) source == mainListMenu) {
                                    switch (index) {
                                        case 0:
                                            initMode(0);
                                            return;
                                        case 1:
                                            {
                                                itemListMode = 0;
                                                listedItems = filterByLayout(bagSlots);
                                                if (listedItems != null) {
                                                    String[] labels = new String[listedItems.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameCanvas.itemTitles[listedItems[n][0]])
                                                                .append("      X").append(listedItems[n][1]).toString();
                                                    }
                                                    loadIcons(listedItems);
                                                    // (screenWidth - 176) / 2 + 10 and (screenHeight -
                                                    // 208) / 2 + 28 place the list inside a centred
                                                    // 176x208 area. For example, a 240x320 screen gives
                                                    // x = 42 and y = 84.
                                                    itemListMenu = new ListMenu(null, labels, (GameCanvas.screenWidth - 176) / 2 + 10,
                                                            (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    itemListMenu.wideText = true;
                                                    itemListMenu.drawFrame = false;
                                                    itemListMenu.show();
                                                } else {
                                                    // With nothing in the inventory, a single
                                                    // placeholder row is shown and listedItems stays null.
                                                    // The itemListMenu branch checks for that null and
                                                    // ignores the selection.
                                                    String[] labels = new String[1];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = "\u6ca1\u6709\u7269\u54c1";
                                                    }
                                                    itemListMenu = new ListMenu(null, labels, (GameCanvas.screenWidth - 176) / 2 + 10,
                                                            (GameCanvas.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    itemListMenu.wideText = true;
                                                    itemListMenu.drawFrame = false;
                                                    itemListMenu.show();
                                                }
                                                gameState = 27;
                                                return;
                                            }
                                        case 2:
                                            return;
                                        case 3:
                                            loadIcons(listedItems);
                                            initMode(1);
                                            buildEquipMenu();
                                            gameState = 28;
                                            return;
                                        case 4:
                                            buildCraftMenu();
                                            return;
                                        case 5:
                                            {
                                                listedItems = filterActiveEntries(questItemSlots);
                                                if (listedItems != null) {
                                                    String[] labels = new String[listedItems.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameCanvas.itemTitles[listedItems[n][0]])
                                                                .append(listedItems[n][1]).append("\u4e2a").toString();
                                                    }
                                                    questItemMenu = new ListMenu(null, labels, 110, 3, 12, 1, 120);
                                                    questItemMenu.show();
                                                    itemDescLines = GameCanvas.wrapText(GameCanvas.itemDetails[listedItems[0][0]], 85);
                                                    // Descriptions longer than 10 wrapped lines become
                                                    // scrollable. The first quest item's description is
                                                    // shown as soon as the list opens.
                                                    if (itemDescLines.length > 10) {
                                                        itemDescScrollable = true;
                                                    } else {
                                                        itemDescScrollable = false;
                                                    }
                                                    gameState = 33;
                                                    return;
                                                }
                                                // Without quest items, the main menu comes back
                                                // instead of a list and the flag is cleared.
                                                showOptionMessage("\u63d0\u793a:\n\u6ca1\u6709\u4efb\u52a1\u9053\u5177", 12340, "", "",
                                                        "", "");
                                                blackBackground = false;
                                                mainListMenu.show();
                                                return;
                                            }
                                        case 6:
                                            initItemMenu();
                                            return;
                                        case 7:
                                            // The row count always equals the chosen label array's
                                            // length, so the menu shows every option at once.
                                            if (fullSystemMenu) {
                                                systemOptionsMenu = new ListMenu(null, Labels.systemOptionsFull, 0, 0, Labels.systemOptionsFull.length, 1, 160);
                                            } else {
                                                systemOptionsMenu = new ListMenu(null, Labels.systemOptions, 0, 0, Labels.systemOptions.length, 1, 100);
                                            }
                                            systemOptionsMenu.centerVertically();
                                            systemOptionsMenu.centerHorizontally();
                                            systemOptionsMenu.show();
                                            gameState = 26;
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == systemOptionsMenu) {
                                    switch (index) {
                                        case 0:
                                            gameState = 67;
                                            return;
                                        case 1:
                                            {
                                                // the last slot is left out when saving
                                                String[] slots;
                                                // Needs loadStrings() to return at least one
                                                // entry, or the array size is negative and creation
                                                // throws. With 4 names, only slots 0 to 2 are
                                                // offered, and the saveSlotMenu row equals the slot
                                                // passed to saveSlot.
                                                String[] names = new String[(slots = loadStrings()).length - 1];
                                                for (int n = 0; n < names.length; n++) {
                                                    names[n] = slots[n];
                                                }
                                                saveSlotLabels = names;
                                                saveSlotMenu = new ListMenu(null, names, 12, 12, names.length, 1, 150);
                                                saveSlotMenu.slotMode = true;
                                                saveSlotMenu.centerVertically();
                                                saveSlotMenu.centerHorizontally();
                                                saveSlotMenu.show();
                                                gameState = 55;
                                                return;
                                            }
                                        case 2:
                                            {
                                                String[] slots = loadStrings();
                                                loadSlotLabels = slots;
                                                loadSlotMenu = new ListMenu(null, slots, 12, 12, slots.length, 1, 150);
                                                loadSlotMenu.slotMode = true;
                                                loadSlotMenu.centerVertically();
                                                loadSlotMenu.centerHorizontally();
                                                loadSlotMenu.show();
                                                gameState = 56;
                                                return;
                                            }
                                        case 3:
                                            // Help starts at the top, with the text wrapped to
                                            // width 130, in state 6 and help mode 2.
                                            textScrollY = 0;
                                            textLines = GameCanvas.wrapText(Labels.helpText, 130);
                                            gameState = 6;
                                            helpMode = 2;
                                            return;
                                        case 4:
                                            systemOptionsMenu = null;
                                            resetScene(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((ListMenu) source == saveSlotMenu) {
                                    // Saving to the chosen slot closes the shop category and
                                    // system menus, if open, and returns to state 11 with a
                                    // confirmation message.
                                    saveSlot(index);
                                    playerY = 1;
                                    saveSlotMenu = null;
                                    if (storyMenu != null) {
                                        storyMenu = null;
                                    }
                                    if (systemOptionsMenu != null) {
                                        systemOptionsMenu = null;
                                    }
                                    gameState = 11;
                                    showOptionMessage("\u4fdd\u5b58\u6210\u529f", 2000, "", "", "", "");
                                    return;
                                }
                                if ((ListMenu) source == loadSlotMenu) {
                                    playerY = 1;
                                    // The loadSlotMenu row is the slot number, since that list is not
                                    // shortened.
                                    loadSlotMenu = null;
                                    loadGame(index);
                                    return;
                                }
                                if ((ListMenu) source == titleLoadMenu) {
                                    // State 3 is set before loading, so any state that loadGame
                                    // sets comes later and wins.
                                    gameState = 3;
                                    loadGame(index);
                                    return;
                                }
                                if ((ListMenu) source == settingsMenu) {
                                    switch (index) {
                                        // Row 5 sets the tint to fixed values and the volume to
                                        // 60, and applies the volume to the player at once. Other
                                        // rows change nothing here.
                                        case 5:
                                            GameCanvas.panelAlpha = 178;
                                            GameCanvas.panelRed = 134;
                                            GameCanvas.panelGreen = 134;
                                            GameCanvas.panelBlue = 134;
                                            soundVolume = 60;
                                            GameCanvas.musicPlayer.setVolume(soundVolume);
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
      listItemIcons = null;
      if (slots != null) {
         listItemIcons = new Image[slots.length];

         for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] != -1) {
               listItemIcons[i] = loadImage("/ddicon" + GameCanvas.itemIconNames[slots[i][0]]);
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

      for (int i = 0; i < this.gemSlots.length; ++i) {
         if (this.gemSlots[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result = new int[activeCount][2];
         int target = 0;

         for (int i = 0; i < this.gemSlots.length; ++i) {
            if (this.gemSlots[i][0] >= 0) {
               result[target][0] = this.gemSlots[i][0];
               result[target][1] = this.gemSlots[i][1];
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
         if (this.itemListMode != 1) {
            result = new int[activeCount][2];
         } else {
            result = new int[activeCount][15];
         }

         int target = 0;

         for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] >= 0) {
               if (this.itemListMode != 1) {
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

   // Returns {columns, rows} of the icon grid and copies the occupied icons into inventoryIcons.
   private int[] countActiveByLayout(int[][] entries) {
      int[] gridSize = new int[2];

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] != -1) {
            if (i < 4) {
               gridSize[1] = 1;
               gridSize[0] = i + 1;
            } else {
               gridSize[0] = 4;
               gridSize[1] = 2;
            }

            inventoryIcons[i] = listItemIcons[i];
         }
      }

      return gridSize;
   }

   private void initMode(int mode) {
      loadIcons(inventorySlots);

      switch (mode) {
         case 0:
            iconFrame = loadImage("/ddicon/iconkuang.png");
            itemGridRows = 0;
            equipMemberIndex = 0;
            heroIds = new int[party.size()];
            countActiveByLayout(inventorySlots);
            countActiveByLayout(inventorySlots);
            gameState = 34;
            break;
         case 1:
            itemGridRows = 0;
            equipMemberIndex = 0;
            heroIds = new int[party.size()];
            countActiveByLayout(inventorySlots);
            countActiveByLayout(inventorySlots);
            break;
         default:
            // Only actors of kind 2 or lower are counted.
            int heroCount = 0;

            for (int i = 0; i < party.size(); ++i) {
               if (((Actor)party.elementAt(i)).kind <= 2) {
                  ++heroCount;
               }
            }

            heroIds = new int[heroCount];
      }

   }

   // Looks the image up in the cache first, then in the two packs, then as a plain resource.
   public static Image getCachedImage(String name) {
      int index = -1;

      for (int j = 0; j < cachedImageCount; ++j) {
         if (name.compareTo(cachedImageNames[j]) == 0) {
            index = j;
            break;
         }
      }

      // The cache only grows, up to the array size; a name is stored before its image, and
      // whatever the load returns is cached.
      if (index == -1) {
         cachedImageNames[cachedImageCount] = name;
         if (dialog.findEntry(name) < 0) {
            if (popupDialog.findEntry(name) < 0) {
               cachedImages[cachedImageCount] = loadImage(name);
            } else {
               cachedImages[cachedImageCount] = popupDialog.loadImage(name);
            }
         } else {
            cachedImages[cachedImageCount] = dialog.loadImage(name);
         }

         ++cachedImageCount;
         return cachedImages[cachedImageCount - 1];
      } else {
         return cachedImages[index];
      }
   }

   public static SpriteFrames getSprite(String name, int frameIndex) {
      int index = -1;

      for (int i = 0; i < cachedSpriteCount; ++i) {
         if (name.compareTo(cachedSpriteNames[i]) == 0) {
            index = i;
            break;
         }
      }

      // Same scheme as the image cache: one SpriteFrames per name, loaded with the frameIndex of the first
      // request.
      if (index == -1) {
         animations[cachedSpriteCount] = loadAnimation(name, frameIndex);
         cachedSpriteNames[cachedSpriteCount] = name;
         ++cachedSpriteCount;
         return animations[cachedSpriteCount - 1];
      } else {
         return animations[index];
      }
   }

   private static void updateEntity(Actor entity, byte direction) {
      // Hidden or disabled actors are not updated.
      if (entity.visible && entity.active) {
         entity.moveOneStep(direction);
      }

   }

   // Scrolls the view by offset in the given direction (1 down, 2 up, 3 left, 4 right) if it stays inside the map.
   private static boolean tryMoveView(int direction, int offset) {
      switch (direction) {
         case 1:
            if (mapOffsetY + offset < 0) {
               mapOffsetY += offset;
               return true;
            }

            return false;
         case 2:
            // With screenHeight 320 and 20 rows of 32, the bound is -320: -310 with offset 16
            // passes and moves to -326.
            if (mapOffsetY - offset > screenHeight - mapRows * tileHeight - offset) {
               mapOffsetY -= offset;
               return true;
            }

            return false;
         case 3:
            if (mapOffsetX - offset > screenWidth - mapColumns * tileWidth - offset) {
               mapOffsetX -= offset;
               return true;
            }

            return false;
         case 4:
            if (mapOffsetX + offset < 0) {
               mapOffsetX += offset;
               return true;
            }

            return false;
         default:
            return true;
      }
   }

   private byte readByte(byte[] buffer) {
      byte value = buffer[readOffset];
      ++readOffset;
      return value;
   }

   // Reads a big-endian 16-bit value.
   private int readShort(byte[] buffer) {
      // Reads big-endian; the high byte keeps its sign and the low byte is masked, so 0xFF 0x10
      // gives -240, not 65296.
      int value = buffer[readOffset] << 8 | buffer[readOffset + 1] & 255;
      readOffset += 2;
      return value;
   }

   private void readBytes(byte[] source, byte[] target) {
      // The cursor advances by the full target length.
      System.arraycopy(source, readOffset, target, 0, target.length);
      readOffset += target.length;
   }

   private static void setScriptState(int value) {
      scriptState = value;
   }

   // Splits the text at path into non-empty lines; startLine marks the first line beginning with '5' or '1'.
   public final boolean loadTextLines(ResourceArchive archive, String path) {
      this.startLine = 0;
      if (archive.findEntry(path) < 0) {
         System.out.println("这里面也走了");
         archive = popupDialog;
      }

      System.out.println("这里面也走了111111111111");
      scriptState = 4;
      if (path == null) {
         System.out.println("这里面也走了2222222222222");
         return false;
      } else if (path.trim().length() <= 0) {
         System.out.println("这里面也走了3333333333333333333");
         return false;
      } else {
         this.scriptPath = path;
         String text = archive.getString(path);
         // A null text becomes "null". The trailing '\r' flushes the last line.
         text = text + '\r';
         int start = 0;
         scriptPos = 0;
         scriptLines.removeAllElements();

         for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\r') {
               String line = new String(text.substring(start, i).trim());
               // The next line starts at the '\r' itself; trim removes it.
               start = i;
               if (line.length() > 0) {
                  if ((line.charAt(0) == '5' || line.charAt(0) == '1') && this.startLine == 0) {
                     this.startLine = scriptLines.size();
                  }

                  scriptLines.addElement(line);
               }
            }
         }

         // When no line begins with '5' or '1', startLine points one past the last line.
         if (this.startLine == 0) {
            this.startLine = scriptLines.size();
         }

         scriptState = 3;
         return true;
      }
   }

   // Splits a '|'-separated text into three arrays, taking the fields in turn.
   private static void parseTripleList(String key, String[] outFirst, String[] outSecond, String[] outThird) {
      String text = null;
      if (dialog != null) {
         text = dialog.getString(key);
      }
      // Falls back to popupDialog when dialog is absent or gives no text for the key.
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
      return entity.posX + entity.width > Math.abs(mapOffsetX)
         && entity.posY + entity.height > Math.abs(mapOffsetY)
         && entity.posX - entity.width < Math.abs(mapOffsetX) + screenWidth
         && entity.posY - entity.height < Math.abs(mapOffsetY) + screenHeight;
   }

   private static int tileIndex(int x, int y) {
      // Row-major index: with 32x16 tiles and 10 columns, (70, 40) gives 2 * 10 + 2 = 22.
      return y / tileHeight * mapColumns + x / tileWidth;
   }

   private int findHitBox(int x, int y) {
      for (int i = 0; i < hitBoxes.length; ++i) {
         // A box is {x, y, width, height} from its top-left corner; a point left of or above the
         // corner matches only on that exact coordinate, and the right and bottom edges count as
         // inside.
         hitRangeX = x < hitBoxes[i][0] ? 0 : hitBoxes[i][2];
         hitRangeY = y < hitBoxes[i][1] ? 0 : hitBoxes[i][3];
         // hitRangeX and hitRangeY keep the values of the last box tested, also when nothing is
         // found.
         if (Math.abs(hitBoxes[i][0] - x) <= hitRangeX && Math.abs(hitBoxes[i][1] - y) <= hitRangeY) {
            return i;
         }
      }

      return -1;
   }

    private void processInput() {
        if (keyLeft) {
            heroFacing = 1;
            performAction(4);
            return;
        }
        if (keyDown) {
            heroFacing = 2;
            performAction(2);
            return;
        }
        if (keyRight) {
            heroFacing = 3;
            performAction(3);
            return;
        }
        if (keyUp) {
            heroFacing = 4;
            performAction(1);
            return;
        }
        if (keyFire) {
            keyFire = false;
            // Clearing every key here makes one press of the action key act once, and stops a held
            // direction from moving the hero in the same frame.
            keyUp = keyRight = keyDown = keyLeft = false;
            if (GameScreen.onPasture) {
                // Fishing counts as done only while holding item 67, standing in one of two zones
                // and facing the matching way (4 or 2).
                if (((heroTileX >= 15 && heroFacing == 4 && heroTileY > 21) || (heroTileX > 17 && heroFacing == 2 && heroTileY >= 19)) && heldItemId == 67) {
                    GameCanvas.questDone = true;
                    awaitingBite = true;
                }
                if (heroTileX >= 19 && heroTileX <= 21 && heroTileY == 11 && heroFacing == 1) {
                    initMode(1);
                    for (int i = 0; i < inventorySlots.length; i++) {
                        if (inventorySlots[i][0] == 4) {
                            grassSlot = i;
                            break;
                        }
                    }
                    // Panel state 69 is entered only when grassSlot is not -1. Otherwise the
                    // message shows the remaining count.
                    if(grassSlot==-1){
                        showOptionMessage("牧草剩余："+troughGrass+"。  背包中无牧草。。。",4000, "", "", "", "");
                    }else{
                        eggImage = loadImage("/ddicon/xiaojidan.png");
                        milkImage = loadImage("/ddicon/xiaoniunai.png");
                        grassIcon = loadImage("/ddicon/mucao2.png");
                        gameState = 69;
                    }
                }
                if ((heroTileX <= 3 && heroTileY == 21 && heroFacing == 1) || (heroTileX <= 5 && heroTileY == 20 && heroFacing == 3)) {
                    if (milkWaiting != 0) {
                        if (heldItemId == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            // There is no break, so with several stacks of item 28 the last one
                            // found is the one topped up.
                            for (int i = 0; i < inventorySlots.length; i++) {
                                if (inventorySlots[i][0] == 28) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                // The slot is reset to -1 on every filled entry and kept only by
                                // the break. It ends as the first empty slot, or -1 when the bag
                                // is full.
                                for (int i = 0; i < inventorySlots.length; i++) {
                                    if (inventorySlots[i][0] == -1) {
                                        slot = i;
                                        break;
                                    }
                                    slot = -1;
                                }
                            }
                            if (hasStack) {
                                // A slot holds at most 9. For example, a stack of 6 plus 5 milk is
                                // 11, which is over 9, so 3 are added and milkWaiting drops to 2.
                                if (inventorySlots[slot][1] + milkWaiting <= 9) {
                                    addItem(28, milkWaiting, true);
                                    milkWaiting = 0;
                                } else {
                                    // The remainder is taken before addItem runs, while the slot
                                    // still shows its count from before the add.
                                    milkWaiting -= 9 - inventorySlots[slot][1];
                                    addItem(28, 9 - inventorySlots[slot][1], true);
                                }
                            } else if (slot != -1) {
                                // A fresh slot takes at most 9. Anything over that stays in
                                // milkWaiting for the next press.
                                if (milkWaiting > 9) {
                                    addItem(28, 9, true);
                                    milkWaiting -= 9;
                                } else {
                                    addItem(28, milkWaiting, true);
                                    milkWaiting = 0;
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
                if ((heroTileX == 29 && heroTileY == 20 && heroFacing == 4) || (heroTileX >= 30 && heroTileY == 21 && heroFacing == 1)) {
                    if (eggsWaiting != 0) {
                        if (heldItemId == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            for (int i = 0; i < inventorySlots.length; i++) {
                                if (inventorySlots[i][0] == 27) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                for (int i = 0; i < inventorySlots.length; i++) {
                                    if (inventorySlots[i][0] == -1) {
                                        slot = i;
                                        // Setting i to the length ends the loop, the same as a
                                        // break. The empty slot found stays in slot.
                                        i = inventorySlots.length;
                                    } else {
                                        slot = -1;
                                    }
                                }
                            }
                            if (hasStack) {
                                if (inventorySlots[slot][1] + eggsWaiting <= 9) {
                                    addItem(27, eggsWaiting, true);
                                    eggsWaiting = 0;
                                } else {
                                    // As with milk, eggsWaiting is reduced before addItem, so 9 minus
                                    // the stack still reads the count from before the add.
                                    eggsWaiting -= 9 - inventorySlots[slot][1];
                                    addItem(27, 9 - inventorySlots[slot][1], true);
                                }
                            } else if (slot != -1) {
                                if (eggsWaiting > 9) {
                                    addItem(27, 9, true);
                                    eggsWaiting -= 9;
                                } else {
                                    addItem(27, eggsWaiting, true);
                                    eggsWaiting = 0;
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
            if (onFarm) {
                for (int i = 0; i < GameData.plotWatered.length; i++) {
                    // A plot covers 2x2 tiles from its stored corner. The hero is offset by (+1,
                    // +2), so a plot at (10,5) matches heroTileX 9 or 10 and heroTileY 3 or 4.
                    if (heroTileX + 1 == GameData.plotPositions[i][0] || heroTileX + 1 == GameData.plotPositions[i][0] + 1) {
                        if (heroTileY + 2 == GameData.plotPositions[i][1] || heroTileY + 2 == GameData.plotPositions[i][1] + 1) {
                            if (heldItemId < 0) {
                                // A plot is ripe once field 4 reaches growthTime for its seed id.
                                if (GameData.crops[i][4] >= readTableEntry(GameData.crops[i][0], 9)) {
                                    harvestSlot = -1;
                                    for (int j = 0; j < inventorySlots.length; j++) {
                                        // The harvested item id is the seed id minus 8, so seeds 8
                                        // to 15 give items 0 to 7. With no break, the last
                                        // matching slot wins.
                                        if (GameData.crops[i][0] - 8 == inventorySlots[j][0]) {
                                            harvestSlot = j;
                                        }
                                    }
                                    if (harvestSlot == -1) {
                                        // The bonus doubles the yield from 3 to 6.
                                        if (enemyBoss) {
                                            addItem(GameData.crops[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.crops[i][0] - 8, 3, false);
                                        }
                                        // Id -1 marks the plot empty. Fields 1 to 3 end at 0, field
                                        // 4 is reset to 1, and the plot needs weeding again.
                                        GameData.crops[i][0] = -1;
                                        GameData.crops[i][3] = 0;
                                        GameData.crops[i][2] = 0;
                                        GameData.crops[i][1] = 0;
                                        GameData.crops[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else if (inventorySlots[harvestSlot][1] < 9) {
                                        if (enemyBoss) {
                                            addItem(GameData.crops[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.crops[i][0] - 8, 3, false);
                                        }
                                        GameData.crops[i][0] = -1;
                                        GameData.crops[i][3] = 0;
                                        GameData.crops[i][2] = 0;
                                        GameData.crops[i][1] = 0;
                                        GameData.crops[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else {
                                        showOptionMessage("破背包又满了，我还得去趟仓库把这些东西放下，真麻烦。。。", 3000, "", "", "", "");
                                    }
                                } else if (GameData.crops[i][0] > -1) {
                                    // hours passed since planting (30-day months)
                                    int elapsedHours = hour - GameData.crops[i][1] + (day - GameData.crops[i][2]) * 24 + (month - GameData.crops[i][3]) * 30 * 24;
                                    // For example, planted at 6/3/1 and now 10/4/1 gives 4 + 1*24
                                    // + 0 = 28 hours elapsed. A growthTime of 3 then leaves 72 -
                                    // 28 = 44 hours.
                                    int remainingHours = readTableEntry(GameData.crops[i][0], 9) * 24 - elapsedHours;
                                    showOptionMessage("植物还没成熟，距收获还剩" + remainingHours + "小时，请耐心等待。", 3000, "", "", "", "");
                                }
                            }
                            // Item 64 waters any matched plot. Item 62 clears weeds only on an
                            // empty plot.
                            if (heldItemId == 64) {
                                GameData.plotWatered[i] = true;
                            } else if (heldItemId == 62 && GameData.crops[i][0] == -1) {
                                GameData.plotWeedy[i] = false;
                            }
                            // Items 8 to 15 are planted only on a weed-free, empty plot. The
                            // current hour, day and month are stored as the planting
                            // time that the wait above subtracts from.
                            if (heldItemId >= 8 && heldItemId <= 15) {
                                if (!GameData.plotWeedy[i]) {
                                    if (GameData.crops[i][0] == -1) {
                                        heldItemCount--;
                                        GameData.crops[i][0] = heldItemId;
                                        GameData.crops[i][1] = hour;
                                        GameData.crops[i][2] = day;
                                        GameData.crops[i][3] = month;
                                        // The hand is emptied once the last seed of the stack is
                                        // used.
                                        if (heldItemCount == 0) {
                                            heldItemId = -1;
                                            heldItemIcon = null;
                                            heldItemCount = 0;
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
            switch (heroFacing) {
                case 1:
                    if (heldItemId == 62) {
                        performAction(6);
                        return;
                    }
                    if (heldItemId == 64) {
                        performAction(10);
                        return;
                    }
                    if (heldItemId == 67) {
                        if (GameScreen.onPasture && ((heroTileX >= 21 && heroFacing == 4 && heroTileY > 25) || (heroTileX >= 23 && heroFacing == 2 && heroTileY >= 24))) {
                            performAction(14);
                            return;
                        }
                        if (GameScreen.onPasture && heroTileX <= 22 && heroTileX >= 21 && heroTileY >= 23 && heroTileY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        // In these two zones the rod is put away silently, with no message.
                        if ((heroTileX >= 20 && heroTileX <= 22 && heroTileY >= 8 && heroTileY <= 10 && heroFacing == 4) || (heroTileX >= 5 && heroTileX <= 6 && heroTileY >= 10 && heroFacing == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 2:
                    if (heldItemId == 62) {
                        performAction(5);
                        return;
                    }
                    if (heldItemId == 64) {
                        performAction(9);
                        return;
                    }
                    if (heldItemId == 67) {
                        if (GameScreen.onPasture && ((heroTileX >= 21 && heroFacing == 4 && heroTileY > 25) || (heroTileX >= 23 && heroFacing == 2 && heroTileY >= 24))) {
                            performAction(13);
                            return;
                        }
                        if (GameScreen.onPasture && heroTileX <= 22 && heroTileX >= 21 && heroTileY >= 23 && heroTileY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((heroTileX >= 20 && heroTileX <= 22 && heroTileY >= 8 && heroTileY <= 10 && heroFacing == 4) || (heroTileX >= 5 && heroTileX <= 6 && heroTileY >= 10 && heroFacing == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 3:
                    if (heldItemId == 62) {
                        performAction(7);
                        return;
                    }
                    if (heldItemId == 64) {
                        performAction(11);
                        return;
                    }
                    if (heldItemId == 67) {
                        if (GameScreen.onPasture && ((heroTileX >= 21 && heroFacing == 4 && heroTileY > 25) || (heroTileX >= 23 && heroFacing == 2 && heroTileY >= 24))) {
                            performAction(15);
                            return;
                        }
                        if (GameScreen.onPasture && heroTileX <= 22 && heroTileX >= 21 && heroTileY >= 23 && heroTileY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((heroTileX >= 20 && heroTileX <= 22 && heroTileY >= 8 && heroTileY <= 10 && heroFacing == 4) || (heroTileX >= 5 && heroTileX <= 6 && heroTileY >= 10 && heroFacing == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 4:
                    if (heldItemId == 62) {
                        performAction(8);
                        return;
                    }
                    if (heldItemId == 64) {
                        performAction(12);
                        return;
                    }
                    if (heldItemId == 67) {
                        if (GameScreen.onPasture && ((heroTileX >= 21 && heroFacing == 4 && heroTileY > 25) || (heroTileX >= 23 && heroFacing == 2 && heroTileY >= 24))) {
                            performAction(16);
                            return;
                        }
                        if (GameScreen.onPasture && heroTileX <= 22 && heroTileX >= 21 && heroTileY >= 23 && heroTileY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((heroTileX >= 20 && heroTileX <= 22 && heroTileY >= 8 && heroTileY <= 10 && heroFacing == 4) || (heroTileX >= 5 && heroTileX <= 6 && heroTileY >= 10 && heroFacing == 3)) {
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
        hero.idle = true;
    }

    /**
     * Values 1 to 4 step the hero in that direction. Higher values only play the matching tool
     * animation.
     */
    private void performAction(int action) {
        hero.idle = false;
        hero.setFrame(action);
        // The area is sampled at the centre of the hero's collision box.
        int areaId = tileIndex(hero.posX + hero.boxX + hero.boxW / 2, hero.posY + hero.boxY + hero.boxH / 2);
        int scriptIndex;
        // entering a new area with a script attached runs it, unless it is an NPC script
        if ((scriptIndex = findHitBox(hero.posX + hero.boxX + hero.boxW / 2, hero.posY + hero.boxY + hero.boxH / 2)) != -1
                && lastZone != areaId && scriptState == 5 && !hitBoxScripts[scriptIndex].startsWith("npcs")) {
            try {
                loadTextLines(dialog, "/" + hitBoxScripts[scriptIndex]);
                // State 3 is set only when the script starts without throwing.
                scriptState = 3;
            } catch (Exception ex) {
                System.out.println("ex====主角脚本");
            }
        }
        // This is updated after the script check, so that check compares against the area from the
        // previous step.
        lastZone = areaId;
        int blockedIndex = -1;
        if (action <= 4) {
            if (canMove(hero, hero.frame)) {
                stepPlayer(hero.frame);
            } else {
                // When the direct step is blocked, the hero slides along the wall. Any non-zero
                // selectedActorIndex left by that is kept.
                slideAlongWall(action);
                if (selectedActorIndex != 0) {
                    blockedIndex = selectedActorIndex;
                }
            }
        }
        hero.setAnim(action);
        // After a free step selectedActorIndex becomes -1. It keeps a value only while the hero is
        // blocked.
        selectedActorIndex = blockedIndex;
        stepsSinceEvent++;
        // The roll is 1 to 100. A randomEventChance of 30 passes on rolls up to 30, about 30% of the
        // time, and only after more than randomEventMinSteps steps.
        if (randomEventEnabled && stepsSinceEvent > randomEventMinSteps && randomEventChance >= Math.abs(random.nextInt() % 100) + 1) {
            try {
                // The step counter restarts whenever the roll passes.
                stepsSinceEvent = 0;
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
        if (actor.id == 0) {
            // Reset first so a border stop leaves probeTile at -1 instead of a tile from an
            // earlier call.
            probeTile = -1;
        }
        blocked = false;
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
        if (newX < -(actor.width >> 1)
                || newY < -actor.height
                || newX + (actor.width >> 1) >= mapColumns * tileWidth
                || newY >= mapRows * tileHeight) {
            if (actor.id == 0) {
                // Leaving the map drops any NPC selection.
                selectedActorIndex = -1;
            }
            return false;
        }
        //是否障碍物
        int checkTile = tileIndex(newLeft + actor.boxW / 2, newTop);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW / 2, newTop + actor.boxH);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.boxH / 2);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop + actor.boxH / 2);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW, newTop + actor.boxH);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.boxH);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.boxW / 2, newTop + actor.boxH / 2);
        if (actor.id == 0) {
            probeTile = checkTile;
        }
        if (!isWalkableTile(checkTile)) {
            blocked = true;
            return false;
        }
        //是否碰到NPC
        boolean can = true;
        // Only element 0 is tested even when solid; other entries count only when not solid. The
        // moving actor itself and off-screen actors are skipped. The loop returns on the first
        // hit, so later actors are never checked.
        for (int j = 0; j < actors.size(); j++) {
            Actor otherActor = (Actor) actors.elementAt(j);
            if ((!otherActor.solid || j <= 0) && !otherActor.equals(actor) && isOnScreen(otherActor)) {
                if (otherActor.contains(newLeft, newTop)) {
                    can = false;
                } else if (otherActor.contains(newLeft + actor.boxW, newTop)) {
                    can = false;
                } else if (otherActor.contains(newLeft, newTop + actor.boxH)) {
                    can = false;
                } else if (otherActor.contains(newLeft + actor.boxW, newTop + actor.boxH)) {
                    can = false;
                } else if (otherActor.contains(newLeft + actor.boxW / 2, newTop + actor.boxH / 2)) {
                    can = false;
                }
                //碰到NPC
                if (!can) {
                    //非主角的可交互角色碰到第0个精灵
                    if (!actor.equals(hero)
                            && j == 0
                            && actor.interactive
                            && scriptState == 5) {
                        if (actor.kind == 4) {
                            selectedActorIndex = actor.targetIndex;
                        } else {
                            selectedActorIndex = j;
                        }
                        loadTextLines(dialog, actor.scriptPath);
                        setScriptState(3);
                        return true;
                    } else if (actor.equals(hero)) {
                        selectedActorIndex = j;
                        if (getEntity(selectedActorIndex) != null && scriptState == 5) {
                            loadTextLines(dialog,
                                    getEntity(selectedActorIndex).scriptPath);
                            setScriptState(3);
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
        if (!blocked) {
            return;
        }

        // 计算主角在世界坐标中的边界
        int playerLeft = hero.posX + hero.boxX;
        int playerTop = hero.posY + hero.boxY;
        int playerRight = playerLeft + hero.boxW;
        int playerBottom = playerTop + hero.boxH;
        int playerCenterX = playerLeft + (hero.boxW >> 1);
        int playerCenterY = playerTop + (hero.boxH >> 1);

        // 保存原始步长，检测周围瓦片后临时改为2
        int origStep = hero.moveStep;

        // Every branch leaves with break, so the step restore below always runs. A return inside
        // the switch would leave the player with step 2.
        switch (direction) {
            case 1:
                // 检测下方左、中、右三个瓦片
                boolean left = isWalkableTile(tileIndex(playerCenterX - tileWidth, playerBottom + hero.moveStep));
                boolean center = isWalkableTile(tileIndex(playerCenterX, playerBottom + hero.moveStep));
                boolean right = isWalkableTile(tileIndex(playerCenterX + tileWidth, playerBottom + hero.moveStep));
                // Step is lowered only after probing. Neighbours are read at full step distance,
                // while the sidestep and the canMove calls inside it use 2 pixels.
                hero.moveStep = 2;
                // Nothing open on this side means there is no gap to slide toward.
                if (!left && !center && !right) {
                    break;
                }
                // Exactly one side is open (alone or with the center), so move toward that side.
                // The inner canMove calls also update probeTile and blocked, and may open a
                // dialog.
                if (left && !center && !right) {
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!left && center && right) {
                    if (canMove(hero, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (left && center && !right) {
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!left && !center && right) {
                    if (canMove(hero, (byte) 3)) {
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
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 4)) {
                            stepPlayer(4);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                // Only the center is open, so move back toward the middle of the open tile. A
                // player in the left half (offset < 0) steps right.
                if (!left && center && !right) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 3)) {
                            stepPlayer(3);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                break;

            // Same rules as case 1, but probing one step above the top edge.
            case 2:
                // 检测上方左、中、右三个瓦片
                boolean upLeft = isWalkableTile(tileIndex(playerCenterX - tileWidth, playerTop - hero.moveStep));
                boolean upCenter = isWalkableTile(tileIndex(playerCenterX, playerTop - hero.moveStep));
                boolean upRight = isWalkableTile(tileIndex(playerCenterX + tileWidth, playerTop - hero.moveStep));
                hero.moveStep = 2;
                if (!upLeft && !upCenter && !upRight) {
                    break;
                }
                if (upLeft && !upCenter && !upRight) {
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!upLeft && upCenter && upRight) {
                    if (canMove(hero, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (upLeft && upCenter && !upRight) {
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                if (!upLeft && !upCenter && upRight) {
                    if (canMove(hero, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (upLeft && !upCenter && upRight) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 4)) {
                            stepPlayer(4);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 3)) {
                        stepPlayer(3);
                    }
                    break;
                }
                if (!upLeft && upCenter && !upRight) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 3)) {
                            stepPlayer(3);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 4)) {
                        stepPlayer(4);
                    }
                    break;
                }
                break;
            // Probes past the left edge at three rows one tile height apart. Sidesteps use
            // canMove's 1 (up) and 2 (down).
            case 3:
                // 检测左侧上、中、下三个瓦片
                boolean sideTop = isWalkableTile(tileIndex(playerLeft - hero.moveStep, playerCenterY - tileHeight));
                boolean sideCenter = isWalkableTile(tileIndex(playerLeft - hero.moveStep, playerCenterY));
                boolean sideBottom = isWalkableTile(tileIndex(playerLeft - hero.moveStep, playerCenterY + tileHeight));
                hero.moveStep = 2;
                if (!sideTop && !sideCenter && !sideBottom) {
                    break;
                }
                if (sideTop && !sideCenter && !sideBottom) {
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!sideTop && sideCenter && sideBottom) {
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (sideTop && sideCenter && !sideBottom) {
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!sideTop && !sideCenter && sideBottom) {
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (sideTop && !sideCenter && sideBottom) {
                    // With tileHeight 16 and center 21, the tile middle is 24, offset -3, so the
                    // player is in the upper half.
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 1)) {
                            stepPlayer(1);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (!sideTop && sideCenter && !sideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 2)) {
                            stepPlayer(2);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                break;
            // Same rules as case 3, but probing past the right edge.
            case 4:
                // 检测右侧上、中、下三个瓦片
                boolean rSideTop = isWalkableTile(tileIndex(playerRight + hero.moveStep, playerCenterY - tileHeight));
                boolean rSideCenter = isWalkableTile(tileIndex(playerRight + hero.moveStep, playerCenterY));
                boolean rSideBottom = isWalkableTile(tileIndex(playerRight + hero.moveStep, playerCenterY + tileHeight));
                hero.moveStep = 2;
                if (!rSideTop && !rSideCenter && !rSideBottom) {
                    break;
                }
                if (rSideTop && !rSideCenter && !rSideBottom) {
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && rSideBottom) {
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (rSideTop && rSideCenter && !rSideBottom) {
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                if (!rSideTop && !rSideCenter && rSideBottom) {
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (rSideTop && !rSideCenter && rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 1)) {
                            stepPlayer(1);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 2)) {
                        stepPlayer(2);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && !rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(hero, (byte) 2)) {
                            stepPlayer(2);
                        }
                        break;
                    }
                    if (canMove(hero, (byte) 1)) {
                        stepPlayer(1);
                    }
                    break;
                }
                break;
        }

        // 恢复原始步长
        hero.moveStep = origStep;
    }

    /*判断瓦片是否可通行（碰撞值小于0时返回true）*/
    private static boolean isWalkableTile(int tileIndex) {
        if (collisionLayer < mapLayers.length
                && tileIndex < mapLayers[collisionLayer].length) {
            if (mapLayers[collisionLayer][tileIndex] < 0) {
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
            // writeShort keeps only the low 16 bits, so map offsets, positions and travel values outside
            // -32768..32767 wrap. The writeByte fields keep only the low 8 bits.
            dos.writeShort(mapOffsetX);
            dos.writeShort(mapOffsetY);
            dos.writeShort(hero.posX);
            dos.writeShort(hero.posY);
            dos.writeShort(hero.travelX);
            dos.writeShort(hero.travelY);
            dos.writeByte(hero.frame);
            dos.writeByte(clockTick);
            dos.writeByte(minute);
            dos.writeByte(hour);
            dos.writeByte(day);
            dos.writeByte(month);
            dos.writeByte(weekday);
            dos.writeInt(heldItemId);
            dos.writeInt(heldItemCount);
            dos.writeUTF(heldIconFile);
            dos.writeInt(chickenCount);
            dos.writeInt(eggsWaiting);
            dos.writeInt(milkWaiting);
            dos.writeInt(cowCount);
            dos.writeBoolean(endingPending);
            dos.writeBoolean(dayCycleActive);
            dos.writeInt(troughGrass);
            dos.writeInt(adultCowCount);
            dos.writeInt(adultChickenCount);
            dos.writeBoolean(enemyAttacking);
            dos.writeBoolean(enemyHit);
            dos.writeBoolean(enemyFleeing);
            dos.writeBoolean(enemyBoss);

            // 保存 affection
            for (int i = 0; i < affection.length; i++) {
                dos.writeInt(affection[i]);
            }

            // 保存 animalSlots
            for (int i = 0; i < animalSlots.length; i++) {
                for (int j = 0; j < animalSlots[i].length; j++) {
                    dos.writeInt(animalSlots[i][j]);
                }
            }

            // 保存 inventorySlots
            for (int i = 0; i < inventorySlots.length; i++) {
                for (int j = 0; j < inventorySlots[i].length; j++) {
                    dos.writeInt(inventorySlots[i][j]);
                }
            }

            // 保存 GameData.crops
            for (int i = 0; i < GameData.crops.length; i++) {
                for (int j = 0; j < GameData.crops[i].length; j++) {
                    dos.writeInt(GameData.crops[i][j]);
                }
            }

            // 保存 GameData.plotWatered
            for (int i = 0; i < GameData.plotWatered.length; i++) {
                dos.writeBoolean(GameData.plotWatered[i]);
            }

            // Uses plotWatered's length, so plotWeedy must be at least that long.
            for (int i = 0; i < GameData.plotWatered.length; i++) {
                dos.writeBoolean(GameData.plotWeedy[i]);
            }

            // 保存 taskLines
            for (int i = 0; i < taskLines.length; i++) {
                dos.writeUTF(taskLines[i]);
            }

            // 保存 bagSlots
            for (int i = 0; i < bagSlots.length; i++) {
                dos.writeInt(bagSlots[i][0]);
                dos.writeInt(bagSlots[i][1]);
            }

            // 保存 questItemSlots
            for (int i = 0; i < questItemSlots.length; i++) {
                dos.writeInt(questItemSlots[i][0]);
                dos.writeInt(questItemSlots[i][1]);
            }

            // 保存 materialSlots
            for (int i = 0; i < materialSlots.length; i++) {
                dos.writeInt(materialSlots[i][0]);
                dos.writeInt(materialSlots[i][1]);
            }

            // 保存 gemSlots
            for (int i = 0; i < gemSlots.length; i++) {
                dos.writeInt(gemSlots[i][0]);
                dos.writeInt(gemSlots[i][1]);
            }

            // 保存 itemTable
            for (int i = 0; i < itemTable.length; i++) {
                for (int j = 0; j < itemTable[i].length; j++) {
                    dos.writeInt(itemTable[i][j]);
                }
            }

            // 保存 socketGems
            for (int i = 0; i < socketGems.length; i++) {
                for (int j = 0; j < socketGems[i].length; j++) {
                    dos.writeInt(socketGems[i][j]);
                }
            }

            // 保存 memberEquip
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

            // 保存 titleText
            dos.writeByte(titleText.length());
            dos.write(titleText.getBytes());

            // 保存 subtitleText
            dos.writeByte(subtitleText.length());
            dos.write(subtitleText.getBytes());

            // 保存 money
            dos.writeInt(money);
            // 保存 GameData.recipeKnown
            for (int i = 0; i < GameData.recipeKnown.length; i++) {
                dos.writeBoolean(GameData.recipeKnown[i]);
            }

            // 保存到 RecordStore
            rs = RecordStore.openRecordStore(savePrefix + slotIndex, true);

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
            for (int i = 0; i < inventoryIcons.length; i++) {
                inventoryIcons[i] = null;
            } 
            // With the create flag set, opening a missing save slot makes an empty store, so a
            // never-used slot takes the no-records branch below instead of throwing.
            RecordStore recStore = RecordStore.openRecordStore(
                savePrefix + recordIndex, true);
            //没有存档
            if (recStore.getNumRecords() <= 0) {
                scriptState = 5;
                recStore.closeRecordStore();
                if (titleLoadMenu != null) {
                    gameState = 3;
                    titleLoadMenu = null;
                    return;
                }
                scriptState = 5;
                if (storyMenu != null) {
                    gameState = 101;
                    storyMenu.show();
                    loadSlotMenu = null;
                    return;
                }
                gameState = 26;
                systemOptionsMenu.show();
                loadSlotMenu = null;
                return;
            }

            // Past this point the current session is torn down, so a failed read later leaves a
            // half-reset game.
            hasSavedState = true;

            GameCanvas.stopMusic();
            if (titleBackground != null) {
                particlesPaused = true;
                titleBackground = null;
                titleImages = null;
                particles = null;
                titleLoadMenu = null;
            }
            
            scriptState = 5;
            // Pending commands from the old session must not run against the loaded state.
            scriptLines.removeAllElements();
            super.counter = 0;
            //存档流程：清除既有内容
            releaseResources();
            actors = null;
            party = null;
            actors = new Vector(30);
            party = new Vector(3);
            hero = null;
            // The player is rebuilt first so it sits at index 0 of both actors and party.
            // Other members are appended after the save data is read.
            hero = new Actor(null, 0, 0);
            hero.visible = true;
            actors.addElement(hero);
            party.addElement(hero);
            
            // Every read below must follow the writer's field order and types exactly. Inserting,
            // removing or retyping any field shifts all later values.
            byte[] data = recStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The global variable count is stored as a short ahead of the values.
            int storedKeywordCount = dis.readShort();
            byte[] subtitleBytes;
            byte[] titleBytes;
            String subtitle;
            for (int i = 0; i < storedKeywordCount; i++) {
                keywordValues[i] = dis.readInt();
            }
            mapOffsetX = dis.readShort();
            mapOffsetY = dis.readShort();

            hero.posX = dis.readShort();
            hero.posY = dis.readShort();
            hero.travelX = dis.readShort();
            hero.travelY = dis.readShort();
            hero.frame = dis.readByte();
            clockTick = dis.readByte();
            minute = dis.readByte();
            hour = dis.readByte();
            day = dis.readByte();
            month = dis.readByte();
            weekday = dis.readByte();
            heldItemId = dis.readInt();
            heldItemCount = dis.readInt();
            heldIconFile = dis.readUTF(); 
            chickenCount = dis.readInt();
            eggsWaiting = dis.readInt();
            milkWaiting = dis.readInt();
            cowCount = dis.readInt();
         
            endingPending = dis.readBoolean();
            dayCycleActive = dis.readBoolean();
            troughGrass = dis.readInt();
            adultCowCount = dis.readInt();
            adultChickenCount = dis.readInt();
            enemyAttacking = dis.readBoolean();
            enemyHit = dis.readBoolean();
            enemyFleeing = dis.readBoolean();
            enemyBoss = dis.readBoolean();
            // Array sizes are not stored in the record. Each loop reads as many values as the
            // array already holds, so resizing an array breaks older saves.
            for (int i = 0; i < affection.length; i++) {
                affection[i] = dis.readInt();
            }
            
            for (int i = 0; i < animalSlots.length; i++) {
               for (int j = 0; j < animalSlots[i].length; j++) {
                  animalSlots[i][j] = dis.readInt();
               } 
            }
            
            for (int i = 0; i < inventorySlots.length; i++) {
               for (int j = 0; j < inventorySlots[i].length; j++) {
                  inventorySlots[i][j] = dis.readInt();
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
            for (int i = 0; i < taskLines.length; i++) {
                taskLines[i] = dis.readUTF();
            }
            
            for (int i = 0; i < bagSlots.length; i++) {
                bagSlots[i][0] = dis.readInt(); 
                bagSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < questItemSlots.length; i++) {
                questItemSlots[i][0] = dis.readInt(); 
                questItemSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < materialSlots.length; i++) {
                materialSlots[i][0] = dis.readInt(); 
                materialSlots[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < gemSlots.length; i++) {
                gemSlots[i][0] = dis.readInt(); 
                gemSlots[i][1] = dis.readInt(); 
            }
            
            for (int i = 0; i < itemTable.length; i++) {
                for (int j = 0; j < itemTable[i].length; j++) {
                    itemTable[i][j] = dis.readInt();
                }
            }
            
            for (int i = 0; i < socketGems.length; i++) {
                for (int j = 0; j < socketGems[i].length; j++) {
                   socketGems[i][j] = dis.readInt();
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
            titleBytes = new byte[dis.readByte()];
            dis.read(titleBytes);
            titleText = new String(titleBytes);

            subtitleBytes = new byte[dis.readByte()];
            dis.read(subtitleBytes);
            subtitle = new String(subtitleBytes);
            money = dis.readInt();
            for(int i = 0; i < GameData.recipeKnown.length; i++) {
            GameData.recipeKnown[i] = dis.readBoolean();
            }
            // Keep a copy of the loaded map offset and of the hero's position, travel and frame.
            savedMapOffsetX = mapOffsetX;
            savedMapOffsetY = mapOffsetY;
            savedHeroX = hero.posX;
            savedHeroY = hero.posY;
            savedTravelX = hero.travelX;
            savedTravelY = hero.travelY;
            savedHeroDirection = hero.frame;
            
            scriptPos = 0;
            //从第二个角色开始
            for (int i = 1; i < 5; i++) {
                if (valueOfKeyword("R" + i) == 2) {
                    addSprite(null, i, 0, -50, -50, false, "");
                    setPartyMember(i, true, null);
                }
            }
            
            // The restored strings are queued as commands with prefix "2" for titleText and "3" for
            // subtitle, so they run on the next command pass rather than here.
            scriptLines.addElement(new StringBuffer().append("2").
                                 append(titleText).toString());
            scriptLines.addElement(new StringBuffer().append("3").
                                 append(subtitle).toString());
            
            dis.close();
            recStore.closeRecordStore();
            System.gc();
            gameState = 11;
            scriptState = 3;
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
        return memberCurrentLevel[id] * memberCurrentLevel[id] * memberCurrentLevel[id]
               + memberCurrentLevel[id] * memberCurrentLevel[id] * 2 + 10;
    }

    /**
     * Exp is set to the threshold just reached. The level is raised, capped at 99, and only then
     * is the next cost computed, so the cost always matches the new level.
     */
    private void levelUp(int id) {
       memberExpPoints[id] = memberNextLevelExp[id];
       memberCurrentLevel[id] += 1;
       if (memberCurrentLevel[id] > 99) {
          memberCurrentLevel[id] = 99;
       }
       memberNextLevelExp[id] = computeUpgradeCost(id);
       // Gain slots in order: attack, defense, speed, mana, health, agility, hitRate, luck. Ids 3
       // and 4 get fixed gains, and any id above 4 gains nothing.
       int[] gains = new int[8];
           switch (id) {
               case 0:
                   gains[0] = randomRange(8, 12);
                   gains[1] = randomRange(7, 10);
                   gains[2] = randomRange(3, 6);
                   gains[3] = randomRange(2, 4);
                   gains[4] = randomRange(20, 50);
                   gains[5] = randomRange(3, 5);
                   gains[6] = randomRange(50, 80);
                   gains[7] = randomRange(30, 50);
                   break;
               case 1:
                   gains[0] = randomRange(7, 10);
                   gains[1] = randomRange(15, 25);
                   gains[2] = randomRange(1, 3);
                   gains[3] = randomRange(2, 3);
                   gains[4] = randomRange(30, 60);
                   gains[5] = randomRange(2, 4);
                   gains[6] = randomRange(10, 40);
                   gains[7] = randomRange(5, 15);
                   break;
               case 2:
                   System.out.println("resid=====" + id + "====" + 2222);
                   gains[0] = randomRange(10, 15);
                   gains[1] = randomRange(3, 8);
                   gains[2] = randomRange(6, 10);
                   gains[3] = randomRange(1, 3);
                   gains[4] = randomRange(20, 60);
                   gains[5] = randomRange(2, 6);
                   gains[6] = randomRange(60, 100);
                   gains[7] = randomRange(30, 60);
                   break;
               case 3:
                   System.out.println("resid=====" + id + "====" + 33333);
                   gains[0] = 20;
                   gains[1] = 1;
                   gains[2] = 8;
                   gains[3] = 1;
                   gains[4] = 20;
                   gains[5] = 3;
                   gains[6] = 50;
                   gains[7] = 100;
                   break;
               case 4:
                   System.out.println("resid=====" + id + "====" + 4444);
                   gains[0] = 6;
                   gains[1] = 6;
                   gains[2] = 6;
                   gains[3] = 1;
                   gains[4] = 80;
                   gains[5] = 6;
                   gains[6] = 80;
                   gains[7] = 20;
                   break;
               default:
                   break;
           }
       memberMaxLife[id] += gains[0];
       memberMaxMana[id] += gains[1];
       memberArmor[id] += gains[2];
       memberAccessory[id] += gains[3];
       memberClass[id] += gains[4];
       memberLuck[id] += gains[5];
       memberLevel[id] += gains[6];
       memberWeapon[id] += gains[7];
       clampStats(id);
       // Skills are checked with ==, so each one is learned only on the level-up that lands
       // exactly on 5 or 10.
       switch (id) {
           case 0:
               // 5和10级学技能
               if(memberCurrentLevel[id] == 5) {
                   learnSkill(0, 5, false, 1);
               } else if (memberCurrentLevel[id] == 10) {
                   learnSkill(0, 9, false, 2);
               }
               break;
           case 1:
               if(memberCurrentLevel[id] == 5) {
                   learnSkill(1, 3, false, 2);
               }
               break;
           case 2:
               if(memberCurrentLevel[id] == 5) {
                   learnSkill(2, 8, false, 3);
               }
               break;
           default:
               break;
       }
        //恢复状态
        memberLife[id] = memberMaxLife[id];
        memberMana[id] = memberMaxMana[id];
    } 

    /**
     * Ranges: attack 1..9999, defense 0..9999, speed and mana 0..999, health 0..6000, hitRate and
     * luck 1..10000, agility 1..900, exp 0..1000000, level 0..99.
     */
    private void clampStats(int id) {
       if (memberMaxLife[id] > 9999) {
          memberMaxLife[id] = 9999;
       } else if (memberMaxLife[id] < 1) {
          memberMaxLife[id] = 1;
       }
       if (memberMaxMana[id] > 9999) {
          memberMaxMana[id] = 9999;
       } else if (memberMaxMana[id] < 0) {
          memberMaxMana[id] = 0;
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
       if (memberExpPoints[id] > 1000000) {
          memberExpPoints[id]= 1000000;
       } else if (memberExpPoints[id] < 0) {
          memberExpPoints[id]= 0;
       }
       if (memberCurrentLevel[id] > 99) {
          memberCurrentLevel[id] = 99;
       } 
       else if (memberCurrentLevel[id] < 0) {
          memberCurrentLevel[id] = 0;
       } 

    }

    /**
     * Only the horizontal distance in 16-pixel steps selects the behaviour. 0 to 15 px follows the
     * player, 16 to 47 px closes in horizontally, and anything farther wanders at random.
     */
    private void steerEnemy(Actor actor) {
        int xDelta = Math.abs(actor.posX - hero.posX); 
        if (xDelta / 16 == 0) {
            //离得近，就跟着跑
            if (hero.posY - 5 > actor.posY) {
                actor.setDirection(1);   
            } else if (hero.posY + 5 < actor.posY) {
                actor.setDirection(2);   
            } else {
               if (actor.posX > hero.posX) {
                   actor.setDirection(3);
              } else {
                   actor.setDirection(4);
              }
            }
       //距离不远，向主角跑
       } else if (xDelta / 16 < 3 && xDelta / 16 > 0) {
           if (hero.posX > actor.posX) {
              actor.setDirection(4);   
          } else {
              actor.setDirection(3);   
          }
       } else {
        //离得远，随机找方向
            randomTurn(actor, 10);
       }  

    }

    /**
     * Roughly one call in seedX picks a new direction, and nextInt() % seedX may be negative, so
     * only an exact 0 counts. Otherwise roll stays 0 and the current direction is kept.
     */
    private static void randomTurn(Actor actor, int turnOdds) {
           int roll = 0;
           if (random.nextInt() % turnOdds == 0) {
             // Math.abs of a value in -3..3 plus 1 gives 1..4.
             roll = Math.abs(random.nextInt() % 4) + 1;
           }
           // Rolls 1 and 2 are swapped when mapped to directions. Rolls 3 and 4 map to themselves.
           switch (roll) {
              case 1:
                 actor.setDirection(2);
                 break;
              case 2:
                 actor.setDirection(1);
                 break;
              case 3:
                 actor.setDirection(3);
                 break;
              case 4:
                 actor.setDirection(4);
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
          // non-negative id must be a valid index into hintTexts.
          if(memberEquip[equipMemberId][p][0] < 0) {
            equipNames[p]= "未装备";
          } else {
          equipNames[p] = hintTexts[memberEquip[equipMemberId][p][0]];
          }
        }
        
        equipSlotMenu = new ListMenu(null, equipNames, 0, 0, equipNames.length, 1, 200);
        equipSlotMenu.bordered = false;
        equipSlotMenu.show();
        
    }

    /**
     * With decimals 0 the value is divided by 100. Otherwise it is divided by 10 and a point is
     * inserted. For example, 1234 with 1 gives "12.3", 1234 with 0 gives "12", and 5 with 1 gives
     * "0.0".
     */
    private static String formatFixed(int value, int decimals) {
       boolean isNeg = false;
       int iPart;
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
       while (sb.length() <= decimals) {
         sb.insert(0, '0');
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
    private static String[] buildMaterialText(int productId) {
        String mat = "材料需求\n";
        // Only the first recipe producing cId is listed. If none matches, the text is just the
        // header line.
        for(int recipe = 0; recipe < GameData.recipeProducts.length; recipe++) {
        if(GameData.recipeProducts[recipe] != productId)
        continue;
        for(int ingredient = 0; ingredient < GameData.recipeIngredients[recipe].length; ingredient++) {
         mat = mat + itemTitles[GameData.recipeIngredients[recipe][ingredient]];
         mat = mat + GameData.recipeAmounts[recipe][ingredient] + "个\n";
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
        // The recipe must list at least one material, because craftsPerIngredient[0] seeds the minimum.
        int[] craftsPerIngredient = new int[GameData.recipeIngredients[recipe].length];
        for(k = 0; k < GameData.recipeIngredients[recipe].length; k++) {
            craftsPerIngredient[k] = countHeld(GameData.recipeIngredients[recipe][k]) / GameData.recipeAmounts[recipe][k];
        }
    
        minCount = craftsPerIngredient[0];
        do {
            if(j >= craftsPerIngredient.length)
            {
                break;
            }
            if(craftsPerIngredient[j] < minCount) {
                minCount = craftsPerIngredient[j];
            }
            j++;
        } while (true);
      
        return minCount;
    }

    //按物品类别在对应的表中查找持有数量
    private int countHeld(int itemId) {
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
                if((slot = findSlot(materialSlots, itemId)) < 0) {
                  count = 0;
                } else {
                  count = materialSlots[slot][1];
                }
              }
              break;
           case 3:
             {
                if((slot = findSlot(gemSlots, itemId)) < 0) {
                    count = 0;
                } else {
                   count = gemSlots[slot][1];
                }
             }
             break;
           case 8:
             {
                if((slot = findSlot(questItemSlots, itemId)) < 0) {
                    count = 0;
                } else {
                   count = questItemSlots[slot][1];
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
        // recipeIds maps each menu row to its recipe index, so row order follows recipeKnown
        // order.
        recipeIds = null;
        int knownCount = 0;
        // The first pass counts known recipes so both arrays can be sized exactly.
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
              if(GameData.recipeKnown[k]) {
              knownCount = knownCount + 1;
              }
        }
        if(knownCount != 0) {
        craftNames = new String[knownCount];
        recipeIds = new int[knownCount];
        
        int j = 0;
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
            if(GameData.recipeKnown[k]) {
            recipeIds[j] = k;
                System.out.println("TXT_PROP_NAME.lenth========" + itemTitles.length);
                System.out.println("HeCheng.hechengid.lengt=======" + GameData.recipeProducts.length);
                System.out.println("i =========================== " + k);
            craftNames[j] = itemTitles[GameData.recipeProducts[k]];
            j++;
            }    
        }
        
        // The list is positioned relative to a 176x208 layout centred on the screen.
        recipeMenu = new ListMenu(null, craftNames, (screenWidth-176)/2+9, (screenHeight-208)/2 - 20 +30, 6, 1, 60);
        recipeMenu.drawFrame = false;
        recipeMenu.show();
        
        // The material text, held count and craftable count start out showing the first row.
        materialTexts = buildMaterialText(GameData.recipeProducts[recipeIds[0]]);
        productHeldCount = countHeld(GameData.recipeProducts[recipeIds[0]]);
        craftableCount = minCraftCount(recipeIds[0]);
        gameState = 59;
        } else {
          // With no known recipe a tip shows for 3000 ms and the previous list window is shown
          // again.
          showOptionMessage("提示:\n不会合成", 3000, "", "", "", "");  
          mainListMenu.show();
        }
    }

	//画出灰、红、绿、蓝四条渐变色条，并在当前值处画出标记
	private void drawPaletteBars(Graphics graphics, int x, int y) {

		int px;
		int py;

		int barValue = 0;

		for (int j = 0; j < 4; j++) {

			px = x;
			py = y + j * 22;
			// 32 steps, covering the values 0 to 248.
			for (int i = 0; i < 255; i += 8) {

				switch (j) {
				case 0:
					graphics.setColor(255 - i, 255 - i, 255 - i);
					barValue = panelAlpha;
					break;
				case 1:
					graphics.setColor(i, 0, 0);
					barValue = panelRed;
					break;
				case 2:
					graphics.setColor(0, i, 0);
					barValue = panelGreen;
					break;
				case 3:
					graphics.setColor(0, 0, i);
					barValue = panelBlue;
					break;
				default:
					break;
				}

				graphics.fillRect(px, py, barStepWidth, 8);

				px = px + barStepWidth;

			}
			// Each bar step stands for 8 levels, so the marker moves by whole steps. A value of
			// 100 gives 12 steps.
			graphics.drawImage(pointerImage, x + barValue / 8 * barStepWidth - 2, py - 2,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	//读取任务图标
	private void openAffectionScreen() {

		this.villagerPortraits = new Image[this.villagerCount]; //生成任务图片数组

		//生成心形图标数组
		this.heartIcons = new Image[3];
		this.heartIcons[0] = loadImage("/renwuicon/kongxin.png");
		this.heartIcons[1] = loadImage("/renwuicon/hongxin.png");
		this.heartIcons[2] = loadImage("/renwuicon/heixin.png");

		//生成任务图片
		for (int i = 0; i < this.villagerPortraits.length; i++) {

			// Task images begin at entry 6 of npcIconNames, so it needs at least villagerCount + 6
			// entries.
			this.villagerPortraits[i] = loadImage("/renwuicon" + npcIconNames[i + 6]);
		}
		loadImage("/renwu_jiantou.png");
		this.gameState = 68;
	}

	private void openTaskList() {
		loadImage("/renwu_jiantou.png");
		int nonEmptyCount = 0;
		// The count includes line 0, the title, but copying starts at line 1. When the title is
		// non-empty, the last slot stays "" and the body ends with an extra newline.
		for (int i = 0; i < taskLines.length; i++) {
			if (taskLines[i].compareTo("") != 0) {
				nonEmptyCount++;
			}
		}
		String[] bodyLines = new String[nonEmptyCount];
		for (int i = 0; i < bodyLines.length; i++) {
			bodyLines[i] = "";
		}
		int idx = 0;
		for (int i = 1; i < taskLines.length; i++) {
			if (taskLines[i].compareTo("") != 0) {
				bodyLines[idx++] = taskLines[i];
			}
		}

		StringBuffer body = new StringBuffer();
		for (int i = 0; i < bodyLines.length; i++) {
			body.append(bodyLines[i]);
			body.append("\n");
		}

		this.mainTaskLines = wrapText(taskLines[0], 130);

		this.sideTaskLines = wrapText(body.toString(), 130);

		this.taskScroll = 0;
		this.gameState = 61;
	}

	public final void drawBar(Graphics g, int x, int y, int width) {

		// 21-pixel fill pieces. One extra piece makes sure the width is covered, and the clip
		// trims the overflow. Width 100 gives 5 pieces, clipped at x + 100.
		int pieceCount = width / 21 + 1;

		g.setClip(x, y, width, 24);

		for (int i = 0; i < pieceCount; i++) {
			g.drawImage(barFillImage, x + 6 + i * 21, y + 2, 0);
		}

		// End caps are drawn after the fill so they sit over it at both ends.
		g.drawImage(barEndImage, x, y + 2, 0);

		g.drawImage(barEndImage, x + width - 6, y + 2, 0);

		// Restore the full-screen clip for later drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	

	private void startCrafting() {
		this.gameState = 58;
	}

	/**
	 * Draw one tile layer directly to the screen
	 * @param layer
	 * @param x
	 * @param y
	 */
	private static void drawTiles(int layer, int x, int y) {

		viewLeftX = -mapOffsetX + x;   //cameraX

		viewTopY = -mapOffsetY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		columnStart = viewLeftX >> 4; //cameraX / tile_width

		rowStart = viewTopY >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		columnEnd = viewLeftX + GameCanvas.screenWidth >> 4; //(cameraX + screen width) / tile_width

		rowEnd = viewTopY + GameCanvas.screenHeight >> 4; //(cameraY + screen height) / tile_height

		// Clamp to the map. If the camera lies fully outside it, the end index falls below the
		// start and the loops draw nothing.
		if (columnStart < 0) {
			columnStart = 0;

		}
		if (rowStart < 0) {
			rowStart = 0;

		}
		if (columnEnd > mapColumns - 1) {
			columnEnd = mapColumns - 1;

		}
		if (rowEnd > mapRows - 1) {
			rowEnd = mapRows - 1;

		}

		// Draw tiles tiled on the screen
		for (int j = rowStart; j <= rowEnd; j++) { //rowStartIndex through rowEndIndex     
			for (int i = columnStart; i <= columnEnd; i++) { //columnStartIndex through columnEndIndex                
				if (mapLayers != null) {
					tileValue = mapLayers[layer][j * mapColumns + i];
				}
				if (tileValue == -1)
					continue;

				// Offset by the sub-tile remainder so partly scrolled tiles start left of or above
				// the origin. With viewLeftX = 37, columnStart = 2 and 37 & 0xf = 5, so column 2 is drawn at x =
				// -5 and column 3 at x = 11. The shifts assume 16-pixel tiles.
				tileDrawX = -(viewLeftX & 0xf) + ((i - columnStart) << 4);
				tileDrawY = -(viewTopY & 0xf) + ((j - rowStart) << 4);

				// Low 13 bits are the tile index in the layer's sheet; bits 0x4000 and 0x2000 are
				// the flip flags.
				tileSheetIndex = tileValue & 0x1fff;

				tileTransform = tileFlipFlags((tileValue & 0x4000) != 0,
						(tileValue & 0x2000) != 0);

				// Sheet position, read row-major with tilesetColumns columns. With 8 columns, index
				// 19 is column 3, row 2, so the source is (48, 32).
				tileSrcX = tileSheetIndex % tilesetColumns[layer] << 4;
				tileSrcY = tileSheetIndex / tilesetColumns[layer] << 4;

				screenGraphics.setClip(tileDrawX, tileDrawY, tileWidth, tileHeight);

				// The clip set above limits drawImage to one tile, so the whole sheet is shifted
				// until the wanted tile sits under the clip.
				if (tileTransform == 0) {
					if (tileImages[layer] != null)
						screenGraphics.drawImage(tileImages[layer], tileDrawX - tileSrcX, tileDrawY
								- tileSrcY, Graphics.TOP | Graphics.LEFT);
				} else {
					if (tileImages[layer] != null)
						screenGraphics.drawRegion(tileImages[layer], tileSrcX, tileSrcY,
								tileWidth, tileHeight, tileTransform, tileDrawX, tileDrawY,
								Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		screenGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	//======================================================================================

	private static void drawScrollMap(int x, int y) {


		viewLeftX = -mapOffsetX + x;   //cameraX

		viewTopY = -mapOffsetY + y; //cameraY

		// Calculate tile row and column of the upper left corner of the current section
		columnStart = viewLeftX >> 4; //cameraX / tile_width

		rowStart = viewTopY >> 4; //cameraY / tile_height

		// Calculate the current screen row and column of the lower right corner of the tile
		columnEnd = viewLeftX + GameCanvas.screenWidth >> 4; //(cameraX + screen width) / tile_width

		rowEnd = viewTopY + GameCanvas.screenHeight >> 4; //(cameraY + screen height) / tile_height

		if (columnStart < 0) {
			columnStart = 0;

		}
		if (rowStart < 0) {
			rowStart = 0;

		}
		if (columnEnd > mapColumns - 1) {
			columnEnd = mapColumns - 1;

		}
		if (rowEnd > mapRows - 1) {
			rowEnd = mapRows - 1;

		}

		// backBuffer is a wrap-around buffer of viewColumns x viewRows tiles. A full redraw fills the
		// visible range; later frames draw only the tile strips that became visible.
		if (viewDirty) {
			drawMapTiles(columnStart, rowStart, columnEnd, rowEnd);
			prevColumnStart = columnStart;
			prevColumnEnd = columnEnd;
			prevRowStart = rowStart;
			prevRowEnd = rowEnd;
			viewDirty = false;
		} else {

			//根据左、右边框图边界更新
			if ((columnStart != prevColumnStart) || (columnEnd != prevColumnEnd)) {
				if (columnEnd > prevColumnEnd) {
					drawMapTiles(prevColumnEnd + 1, rowStart, columnEnd, rowEnd);
				} else if (columnStart < prevColumnStart) {
					drawMapTiles(columnStart, rowStart, prevColumnStart - 1, rowEnd);
				}

				prevColumnStart = columnStart;
				prevColumnEnd = columnEnd;
			}

			//根据上、下边框图边界更新
			if ((rowStart != prevRowStart) || (rowEnd != prevRowEnd)) {
				if (rowEnd > prevRowEnd) {
					// Rows are drawn with the already updated column range, so a diagonal scroll
					// also fills the new corner.
					drawMapTiles(columnStart, prevRowEnd + 1, columnEnd, rowEnd);
				} else if (rowStart < prevRowStart) {
					drawMapTiles(columnStart, rowStart, columnEnd, prevRowStart - 1);
				}

				prevRowStart = rowStart;
				prevRowEnd = rowEnd;
			}
		}

		//设置偏移量
		bufferLeft = viewLeftX % viewWidth;
		bufferTop = viewTopY % viewHeight;
		bufferRight = (viewLeftX + GameCanvas.screenWidth) % viewWidth;
		bufferBottom = (viewTopY + GameCanvas.screenHeight) % viewHeight;
		// False when the visible span crosses the buffer's right edge. With viewWidth = 256,
		// screenWidth = 240 and viewLeftX = 100, bufferLeft is 100 and bufferRight is 84. So 156 px are copied
		// from x = 100, then 84 px from x = 0 to screen x = 156.
		xInOneBlock = bufferLeft < bufferRight;
		yInOneBlock = bufferTop < bufferBottom;

		//分块画地图
		if (xInOneBlock && yInOneBlock) {
			blitMap(bufferLeft, bufferTop, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0);
		} else if (yInOneBlock) {
			splitWidth = viewWidth - bufferLeft;
			blitMap(bufferLeft, bufferTop, splitWidth, GameCanvas.screenHeight, 0, 0);
			blitMap(0, bufferTop, bufferRight, GameCanvas.screenHeight, splitWidth, 0);
		} else if (xInOneBlock) {
			splitHeight = viewHeight - bufferTop;
			blitMap(bufferLeft, bufferTop, GameCanvas.screenWidth, splitHeight, 0, 0);
			blitMap(bufferLeft, 0, GameCanvas.screenWidth, bufferBottom, 0, splitHeight);
		} else {
			cornerSplitWidth = viewWidth - bufferLeft;
			cornerSplitHeight = viewHeight - bufferTop;

			blitMap(bufferLeft, bufferTop, cornerSplitWidth, cornerSplitHeight, 0, 0);
			blitMap(0, bufferTop, bufferRight, cornerSplitHeight, cornerSplitWidth, 0);

			blitMap(bufferLeft, 0, cornerSplitWidth, bufferBottom, 0, cornerSplitHeight);
			blitMap(0, 0, bufferRight, bufferBottom, cornerSplitWidth, cornerSplitHeight);
		}

		screenGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

	//=======================================================================================
	private static void drawMapTiles(int startX, int startY, int endX, int endY) {

		for (tileRow = startY; tileRow <= endY; tileRow++) {
			for (tileColumn = startX; tileColumn <= endX; tileColumn++) {

				if (mapLayers != null) {
					tileValue = mapLayers[0][tileRow * mapColumns + tileColumn];
				}

				// Tiles wrap modulo the buffer size, so a newly drawn strip overwrites the one
				// that scrolled out of view.
				tileDrawX = (tileColumn % viewColumns) << 4;

				tileDrawY = (tileRow % viewRows) << 4;

				tileSheetIndex = tileValue & 0x1fff;

				tileTransform = tileFlipFlags((tileValue & 0x4000) != 0,
						(tileValue & 0x2000) != 0);

				tileSrcX = (tileSheetIndex % tilesetColumns[groundLayer]) << 4;
				tileSrcY = (tileSheetIndex / tilesetColumns[groundLayer]) << 4;

				backGraphics.setClip(tileDrawX, tileDrawY, tileWidth, tileHeight);

				if (tileTransform == 0) {
					if (tileImages[groundLayer] != null)
						backGraphics.drawImage(tileImages[groundLayer], tileDrawX - tileSrcX,
								tileDrawY - tileSrcY, Graphics.TOP | Graphics.LEFT);
				} else {
					if (tileImages[groundLayer] != null)
						backGraphics.drawRegion(tileImages[groundLayer], tileSrcX,
								tileSrcY, tileWidth, tileHeight, tileTransform,
								tileDrawX, tileDrawY, Graphics.TOP | Graphics.LEFT);
				}

			}
		}
	}

	//=======================================================================================

	private static void blitMap(int srcX, int srcY, int width, int height,
			int destX, int destY) {
		if (screenGraphics != null) {

			// Clip to the destination rectangle, then shift the whole buffer so (srcX, srcY) lands
			// on (destX, destY).
			screenGraphics.setClip(destX, destY, width, height);

			screenGraphics.drawImage(backBuffer, destX - srcX, destY - srcY,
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
	 *   TRANS_NONE when not flipped, TRANS_MIRROR for flipX, TRANS_MIRROR_ROT180 for flipY,
	 *   TRANS_ROT180 for both
	 */
	private static int tileFlipFlags(boolean flipX, boolean flipY) {
		if (!flipX && !flipY) {
			return Sprite.TRANS_NONE;
		} else if (flipX && !flipY) {
			return Sprite.TRANS_MIRROR;
		} else if (!flipX && flipY) {
			return Sprite.TRANS_MIRROR_ROT180;
		} else {
			return Sprite.TRANS_ROT180;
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
        marqueeOffset = 0;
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
        GameCanvas.stopMusic();
    }

    // Script command 'W': makes a tile of the collision layer blocked (true) or walkable (false).
    private void setCellBlocked(int tileX, int tileY, boolean blocked) {
        mapLayers[collisionLayer][tileY * mapColumns + tileX] = (short) (blocked ? 0 : -1);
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
        int held = countHeld(itemId);
        if (count > held) {
            addItem(itemId, count - held, false);
        } else if (count < held) {
            consumeItem(itemId, held - count, false);
        }
    }
}
