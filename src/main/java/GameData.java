/**
 * Static farm and recipe data: the 18 farm plots (their state and their tiles on the farm map),
 * the crop image names, the crafting recipes and the favour each gift item gives each villager.
 * Every array is created here; no other file allocates them.
 */
public final class GameData {

	private GameData() {
	}

	/**
	 * One row per plot: [0] the seed id planted (8..15) or -1 when empty, [1] hour, [2] day and
	 * [3] month of planting, [4] the growth stage 1..3. Starts as the new-game reset leaves it:
	 * [0] = -1, [4] = 1, the rest 0.
	 */
	public static int[][] crops = {
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1},
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1},
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1},
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1},
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1},
		{-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}, {-1, 0, 0, 0, 1}
	};

	/** Set by watering (tool 64), cleared at bedtime. An unwatered crop does not age. */
	public static boolean[] plotWatered = new boolean[18];

	/** Set after a harvest, cleared by the hoe (tool 62). A weedy plot cannot be planted. */
	public static boolean[] plotWeedy = new boolean[18];

	/**
	 * Map tile (x, y) of each plot's top-left corner; a plot covers 2x2 tiles. These are the tiles
	 * Actor draws plot s on (32-pixel plot icons, 16-pixel tiles): plots 0..8 in a 3x3 grid from
	 * pixel (176, 192), plots 9..17 in one from pixel (320, 192), so plot s is at tile
	 * (11 or 20 + 2 * (s % 3), 12 + 2 * ((s % 9) / 3)).
	 */
	public static int[][] plotPositions = {
		{11, 12}, {13, 12}, {15, 12},
		{11, 14}, {13, 14}, {15, 14},
		{11, 16}, {13, 16}, {15, 16},
		{20, 12}, {22, 12}, {24, 12},
		{20, 14}, {22, 14}, {24, 14},
		{20, 16}, {22, 16}, {24, 16}
	};

	/** Image name stems of the 8 crops (crop = seed id - 8): "/ddicon" + stem + stage + ".png". */
	public static String[] cropNames = {
		"/zw0", "/zw1", "/zw2", "/zw3", "/zw4", "/zw5", "/zw6", "/zw7"
	};

	/** The item each recipe makes. */
	public static int[] recipeProducts = {29, 30};

	/** The items each recipe uses (every row holds at least one). */
	public static int[][] recipeIngredients = {
		{0, 1},
		{27, 28}
	};

	/** How many of each item in recipeIngredients a recipe uses (never 0). */
	public static int[][] recipeAmounts = {
		{2, 2},
		{1, 1}
	};

	/** Which recipes the player may craft; script command 'n' sets one. */
	public static boolean[] recipeKnown = new boolean[2];

	/**
	 * Favour a villager gains for each gift item, indexed by item id (gifts are ids 0..61):
	 * lifeBonus for villager type 6, magicBonus 7, attackBonus 8, defenseBonus 9, agilityBonus 10,
	 * hitBonus 11.
	 */
	public static int[] lifeBonus = new int[62];
	public static int[] magicBonus = new int[62];
	public static int[] attackBonus = new int[62];
	public static int[] defenseBonus = new int[62];
	public static int[] agilityBonus = new int[62];
	public static int[] hitBonus = new int[62];

	static {
		// Every gift item gives every villager 1 favour.
		for (int i = 0; i < 62; i++) {
			lifeBonus[i] = 1;
			magicBonus[i] = 1;
			attackBonus[i] = 1;
			defenseBonus[i] = 1;
			agilityBonus[i] = 1;
			hitBonus[i] = 1;
		}
	}
}
