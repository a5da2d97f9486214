/**
 * Static texts the player sees (menus, help, endings, save-slot names, hero names), the seed and
 * tool shop lists, and the SMS purchase texts that GameScreen.setupSmsTexts fills at run time.
 * Every array is created here; no other file allocates them.
 */
public final class Labels {

	private Labels() {
	}

	/** Two-row confirmation menus: [0] yes, [1] no. */
	public static String[] yesNo = {"是", "否"};

	/** One-row offer shown when quick-buying seeds without enough money; row 0 buys by SMS. */
	public static String[] confirmLabels = {"钱不够 短信购买"};

	/** One-row notice when a recipe's materials are missing; row 0 goes back to the list. */
	public static String[] backLabels = {"材料不足"};

	/** One-row notice after crafting; row 0 goes back to the recipe list. */
	public static String[] craftOptions = {"合成成功"};

	/** Shop category menu (state 101), one row per menuCaptions caption; row 7 opens help. */
	public static String[] shopCategories = {"种子", "农具", "金币援助", "随机彩礼", "好感加倍", "卖价加倍", "收获加倍", "帮助"};

	/** Item menu: [0] use, [1] discard, [2] back. */
	public static String[] useOptions = {"使用", "丢弃", "返回"};

	/** Item menu for items that cannot be used: [0] discard, [1] back. */
	public static String[] discardOptions = {"丢弃", "返回"};

	/** System menu (width 100): [0] sound, [1] save, [2] load, [3] help, [4] quit to title. */
	public static String[] systemOptions = {"声音", "保存", "读取", "帮助", "退出"};

	/** System menu (width 160), same rows as systemOptions. */
	public static String[] systemOptionsFull = {"声音设置", "保存进度", "读取进度", "游戏帮助", "返回标题"};

	/** System page rows (at most 5), the same rows as systemOptions. */
	public static String[] menuLabels = {"声音设置", "保存进度", "读取进度", "游戏帮助", "返回标题"};

	/** SMS shop rows, in offer order 0..5. */
	public static String[] shopItems = {
		"10000金币", "随机彩礼", "好感加倍", "卖价加倍", "收获加倍", "钓鱼必中"
	};

	/** Shop category captions, one per row 0..7 (row 7 opens help). */
	public static String[] menuCaptions = {
		"购买作物的种子",
		"购买农具",
		"短信获得金币援助",
		"短信获得随机彩礼",
		"短信使好感加倍",
		"短信使卖价加倍",
		"短信使收获加倍",
		"查看游戏帮助"
	};

	/** Help list rows. */
	public static String[] helpLines = {"操作", "种地", "牧场", "钓鱼"};

	/** Help captions, one per helpLines row. */
	public static String[] sceneCaptions = {
		"方向键行走 确认键行动 左软键菜单 右软键返回",
		"拿着锄头除草 播下种子 拿着水壶浇水 空手收获",
		"购买鸡和牛 添加牧草 收取鸡蛋和牛奶",
		"拿着鱼竿面向水边按确认键"
	};

	/** Help text (title menu and system menu); the last line stays empty, below the view. */
	public static String helpText = "游戏帮助\n"
			+ "方向键：行走\n"
			+ "确认键：对话或行动\n"
			+ "左软键：菜单\n"
			+ "右软键：返回\n"
			+ "在菜单里把工具或种子拿在手上。\n"
			+ "站在田地前按确认键：\n"
			+ "锄头除草 种子播种 水壶浇水 空手收获。\n"
			+ "鱼竿在水边钓鱼。\n";

	/** About text (title menu). */
	public static String aboutText = "关于\n农场游戏\n版本 1.0";

	/** Picture pages 0..5 (with /e1.png .. /e6.png). */
	public static String[] endingTexts = {
		"农场",
		"开垦田地",
		"播种浇水",
		"收获作物",
		"饲养牲畜",
		"完"
	};

	/** Scrolling credits; the last line stays empty, as it ends below the screen. */
	public static String creditText = "制作人员\n\n感谢游玩\n";

	/** Save-slot names for slots 0..4 (4 is the autosave); overwritten as slots are saved. */
	public static String[] defaultSaveNames = {"存档一", "存档二", "存档三", "存档四", "自动存档"};

	/** Names of the hero (0) and party members 1..5. */
	public static String[] heroNames = {"潘达达", "伙伴一", "伙伴二", "伙伴三", "伙伴四", "伙伴五"};

	/** Seed shop: item ids 8..15. */
	public static int[] seedItems = {8, 9, 10, 11, 12, 13, 14, 15};

	/** Tool shop: hoe, watering can, fishing rod. */
	public static int[] toolItems = {62, 64, 67};

	/** SMS fields filled by GameScreen.setupSmsTexts; null or 0 until then. */
	public static String smsNumber = null;
	public static String smsContent = null;
	public static String smsNumber2 = null;
	public static String smsContent2 = null;
	public static int smsCount = 0;
	public static String smsPrice = null;
	public static String smsInfo = null;
	public static String smsNotice = null;

	/** Sending progress (state 72). */
	public static String sendProgressText = "共需发送1条短信。";

	/** Offer texts 0..5 (state 71); setupSmsTexts replaces them with the priced texts. */
	public static String goldOfferText = "获得 10000 金币的援助。";
	public static String giftOfferText = "随机彩礼。";
	public static String favorOfferText = "和村民交流获得 2 倍的好感。";
	public static String sellOfferText = "卖东西获得 2 倍的金钱。";
	public static String harvestOfferText = "收获时获得 2 倍的物品。";
	public static String fishingOfferText = "钓鱼百分百上钩。";

	/** Grant screen (state 73). */
	public static String confirmText = "购买成功。";

	/** Multiplier of a learnt skill level. */
	public static int levelScale() {
		return 1;
	}
}
