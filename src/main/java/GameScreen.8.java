import java.util.Vector;
import javax.microedition.lcdui.Image;

// 游戏界面类
public final class GameScreen extends GameBase implements Runnable {
    boolean systemMenuOpen;
    int focusedNpc;
    /** 当前游戏状态 */
    byte gameState;
    static Dialog script;
    int waitFrames;
    int waitCounter;
    boolean waiting;
    boolean clearBackground;
    int row;
    int listTextColor;
    boolean talkEnabled;
    Image[] portraitImages;
    AnimPlayer portraitAnim;
    static int dialogColor1;
    static int dialogColor2;
    static int dialogColor3;
    static int dialogColor4;
    String speakerName;
    public String[] choiceList;
    int[][] bagItems;
    int[][] animalStats;
    int chickenCount;
    int cowCount;
    int chickenRows;
    int cowRows;
    String[] systemMenuItems;
    int arkCount;
    int[] arkValues;
    Image bagImage;
    Image bagPanelImage;
    Image giftImage;
    int dialogStyle;
    int bagPages;
    static boolean farmLoaded = false;
    static Image nongtianw_shui = null;
    static Image nongtianw_kuwei = null;
    static Image[][] nongtianw_sy = new Image[8][3]; // 8种植物的3种状态
    boolean pendingFeed;
    public static boolean isYangchang = false;
    static Image pastureGrass = null;
    boolean commandFlag;
    static Vector sprites = new Vector(30);
    Actor player;
    boolean markerVisible;
    int markerX;
    int markerY;
    int[] rectX;
    int[] rectY;
    int[] rectW;
    int[] rectH;
    Image iconFrameImage;
    byte nextState;
    boolean responseFlag;
    boolean closeRequested;
    int bagMode;
    Menu bagMenu;
    int[] bagSlots;
    int finaleTimer;
    boolean finaleShown;
    public int finaleStep;
    Menu systemMenu;
    int messageTimer;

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
                setLocation(getArg(command, 1), getArg(command, 2));
                if (getArg(command, 1).compareTo("农田") == 0) {
                    nongtianw_kuwei = loadImage("/ddicon/kuwei.png");
                    nongtianw_shui = loadImage("/ddicon/shui.png");
                    // Only i = 0..7 loads anything, giving 3 images for each of the 8 crops. Each
                    // path is "/ddicon" followed directly by the crop name and the state digit 0
                    // to 2.
                    for (int i = 0; i < 18; i++) {
                        if (i < 8) {
                            for (int j = 0; j < 3; j++) {
                                nongtianw_sy[i][j] = loadImage("/ddicon" + GameData.cropNames[i] + j + ".png");
                            }
                        }
                    }
                    farmLoaded = true;
                    return;
                }
                if (getArg(command, 1).compareTo("牧场") == 0) {
                    pastureGrass = loadImage("/ddicon/mucao.png");
                    // Arms animal spawning for the next '4' (map load) command.
                    pendingFeed = true;
                    isYangchang = true;
                    return;
                }
                // Any other location clears the pasture flag and the farm water image. The other
                // farm images stay as they are.
                isYangchang = false;
                nongtianw_shui = null;
                farmLoaded = false;
                return;
            case '1':
                leaveMap();
                return;
            case '2':
                playSound(getArg(command, 1));
                return;
            case '3':
                runScript(script, getArg(command, 1));
                return;
            case '4': { // 进入某地图处理
                loadMap(getArg(command, 1), getBoolArg(command, 2));
                // The value is read but not used.
                getArg(command, 3);
                // Animals are spawned only once after entering the pasture, because pendingFeed is
                // cleared at the end of this block.
                if (pendingFeed) {
                    if (countItem(animalStats, chickenRows) != 0) {
                        // Chicken rows are animalStats[0..count-1]. An animal whose distanceTo
                        // value is at least item stat 8 becomes the adult sprite and is counted.
                        // Chicken i is placed at 5 + 3i, so i = 0 gives 5 and i = 1 gives 8.
                        for (int i = 0; i < countItem(animalStats, chickenRows); i++) {
                            if (distanceTo(animalStats[i][1],
                                    animalStats[i][2], animalStats[i][3]) >= getItemStat(animalStats[i][0], 8)) {
                                addSprite("母鸡", 13, 3, 29, 5 + i * 3, true, "");
                                chickenCount++;
                            } else {
                                addSprite("小鸡", 15, 3, 29, 5 + i * 3, true, "");
                            }
                        }
                    }

                    if (countItem(animalStats, cowRows) != 0) {
                        // Cow rows start at index 4. Cow j is placed at 3 + 4(j-4), so j = 4 gives
                        // 3 and j = 5 gives 7.
                        for (int j = 4; j < countItem(animalStats, cowRows) + 4; j++) {
                            if (distanceTo(animalStats[j][1], animalStats[j][2], animalStats[j][3]) >= getItemStat(animalStats[j][0], 8)) {
                                cowCount++;
                                addSprite("奶牛", 12, 4, 8, 3 + (j - 4) * 4, true, "");
                            } else {
                                addSprite("小牛", 14, 4, 8, 3 + (j - 4) * 4, true, "");
                            }
                        }
                    }
                    pendingFeed = false;
                    return;
                }
                break;
            }
            case '5': { // 对话框
                clearBackground = false;
                // This assignment overrides the false set on the line above.
                clearBackground = getBoolArg(command, 3);
                listTextColor = 0;
                int fontType1 = getIntArg(command, 8);
                // Codes 0 to 6 pick a color, and any other code leaves the previous value. The
                // dialog colors are static, so an unchanged color carries over from the earlier
                // dialog.
                switch (getIntArg(command, 11)) {
                    case 0:
                        dialogColor1 = 14606046;
                        break;
                    case 1:
                        dialogColor1 = RED;
                        break;
                    case 2:
                        dialogColor1 = YELLOW;
                        break;
                    case 3:
                        dialogColor1 = ORANGE;
                        break;
                    case 4:
                        dialogColor1 = GREEN;
                        break;
                    case 5:
                        dialogColor1 = BLUE;
                        break;
                    case 6:
                        dialogColor1 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 13)) {
                    case 0:
                        dialogColor2 = 14606046;
                        break;
                    case 1:
                        dialogColor2 = RED;
                        break;
                    case 2:
                        dialogColor2 = YELLOW;
                        break;
                    case 3:
                        dialogColor2 = ORANGE;
                        break;
                    case 4:
                        dialogColor2 = GREEN;
                        break;
                    case 5:
                        dialogColor2 = BLUE;
                        break;
                    case 6:
                        dialogColor2 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 15)) {
                    case 0:
                        dialogColor3 = 14606046;
                        break;
                    case 1:
                        dialogColor3 = RED;
                        break;
                    case 2:
                        dialogColor3 = YELLOW;
                        break;
                    case 3:
                        dialogColor3 = ORANGE;
                        break;
                    case 4:
                        dialogColor3 = GREEN;
                        break;
                    case 5:
                        dialogColor3 = BLUE;
                        break;
                    case 6:
                        dialogColor3 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 17)) {
                    case 0:
                        dialogColor4 = 14606046;
                        break;
                    case 1:
                        dialogColor4 = RED;
                        break;
                    case 2:
                        dialogColor4 = YELLOW;
                        break;
                    case 3:
                        dialogColor4 = ORANGE;
                        break;
                    case 4:
                        dialogColor4 = GREEN;
                        break;
                    case 5:
                        dialogColor4 = BLUE;
                        break;
                    case 6:
                        dialogColor4 = BROWN;
                        break;
                    default:
                        break;
                }
                /**显示字体颜色*/
                switch (fontType1) {
                    case 0:
                        listTextColor = 14606046;
                        break;
                    case 1:
                        listTextColor = RED;
                        break;
                    case 2:
                        listTextColor = YELLOW;
                        break;
                    case 3:
                        listTextColor = ORANGE;
                        break;
                    case 4:
                        listTextColor = GREEN;
                        break;
                    case 5:
                        listTextColor = BLUE;
                        break;
                    case 6:
                        listTextColor = BROWN;
                        break;
                    default:
                        break;
                }
                String text = getArg(command, 1);
                String title = getArg(command, 2);
                row = getIntArg(command, 4);
                String name1;
                // An empty or missing name clears the portrait and sets row to -1. portraitImages
                // must already be allocated here.
                if ((name1 = getArg(command, 5)) == null || name1.compareTo("") == 0) {
                    row = -1;
                    portraitAnim = null;
                    portraitImages[0] = null;
                }
                showTalk(text, title, name1, getIntArg(command, 6), getIntArg(command, 7), getIntArg(command, 9),
                        getArg(command, 10), getArg(command, 12), getArg(command, 14), getArg(command, 16));
                // Arg 18 equal to 1 turns talking off, and any other value turns it on.
                if (getIntArg(command, 18) == 1) {
                    talkEnabled = false;
                    return;
                }
                talkEnabled = true;
                return;
            }
            case '6': { // 选项对话
                messageTimer = 0;
                clearBackground = false;
                int textboxCode = getIntArg(command, 3);
                switch (getIntArg(command, 5)) {
                    case 0:
                        dialogColor1 = 14606046;
                        break;
                    case 1:
                        dialogColor1 = RED;
                        break;
                    case 2:
                        dialogColor1 = YELLOW;
                        break;
                    case 3:
                        dialogColor1 = ORANGE;
                        break;
                    case 4:
                        dialogColor1 = GREEN;
                        break;
                    case 5:
                        dialogColor1 = BLUE;
                        break;
                    case 6:
                        dialogColor1 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 7)) {
                    case 0:
                        dialogColor2 = 14606046;
                        break;
                    case 1:
                        dialogColor2 = RED;
                        break;
                    case 2:
                        dialogColor2 = YELLOW;
                        break;
                    case 3:
                        dialogColor2 = ORANGE;
                        break;
                    case 4:
                        dialogColor2 = GREEN;
                        break;
                    case 5:
                        dialogColor2 = BLUE;
                        break;
                    case 6:
                        dialogColor2 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 9)) {
                    case 0:
                        dialogColor3 = 14606046;
                        break;
                    case 1:
                        dialogColor3 = RED;
                        break;
                    case 2:
                        dialogColor3 = YELLOW;
                        break;
                    case 3:
                        dialogColor3 = ORANGE;
                        break;
                    case 4:
                        dialogColor3 = GREEN;
                        break;
                    case 5:
                        dialogColor3 = BLUE;
                        break;
                    case 6:
                        dialogColor3 = BROWN;
                        break;
                    default:
                        break;
                }
                switch (getIntArg(command, 11)) {
                    case 0:
                        dialogColor4 = 14606046;
                        break;
                    case 1:
                        dialogColor4 = RED;
                        break;
                    case 2:
                        dialogColor4 = YELLOW;
                        break;
                    case 3:
                        dialogColor4 = ORANGE;
                        break;
                    case 4:
                        dialogColor4 = GREEN;
                        break;
                    case 5:
                        dialogColor4 = BLUE;
                        break;
                    case 6:
                        dialogColor4 = BROWN;
                        break;
                    default:
                        break;
                }
                showOptionMessage(getArg(command, 1), textboxCode, getArg(command, 4), getArg(command, 6),
                        getArg(command, 8), getArg(command, 10));
                // Set only after showOptionMessage, so during that call clearBackground is still
                // false.
                clearBackground = getBoolArg(command, 2);
                return;
            }
            case '7': // 角色行走命令
                addSprite(getArg(command, 1), getIntArg(command, 2),
                        parseDirection(getArg(command, 3).toLowerCase()), getIntArg(command, 4),
                        getIntArg(command, 5), getBoolArg(command, 6), getArg(command, 7));
                return;
            case '8':
                setTargetRect(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
                return;
            case '9':
                scrollTo(getIntArg(command, 1), getIntArg(command, 2));
                return;
            case ':': {
                // 变量赋值或运算: 变量=值 或 变量=左值(运算符)右值
                String[] operators = {"+", "-", "*", "/", "%"};
                String expression = command.substring(1, command.length());
                int varIndex = findVariable(getToken(expression, 1, "=").trim());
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
                    if ((value1 = getVariable(leftVar)) == 0) {
                        value1 = parseNumber(leftVar);
                    }
                    int value2;
                    if ((value2 = getVariable(rightVar)) == 0) {
                        value2 = parseNumber(rightVar);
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
                    setVariable(GameBase.variableNames[varIndex], result);
                    return;
                }

                // 赋值操作
                String value = expression.substring(equalsPos + 1, expression.length()).trim();
                if (findVariable(value) >= 0) {
                    setVariable(GameBase.variableNames[varIndex], getVariable(value));
                    break;
                }
                setVariable(GameBase.variableNames[varIndex], parseNumber(value));
                return;
            }
            case ';':
                if (checkCondition(getArg(command, 1))) {
                    jumpTo(getArg(command, 2));
                    return;
                }
                // A false condition with a non-empty target just falls through to the next script
                // line.
                if (getArg(command, 2).length() > 0) {
                    return;
                }
                // 条件不成立且无跳转目标时,跳过后续命令直到 "<"
                for (int i = GameBase.scriptPos; i < GameBase.scriptLines.size(); i++) {
                    if (((String) GameBase.scriptLines.elementAt(i)).compareTo("<") == 0) {
                        return;
                    }
                    GameBase.scriptPos++;
                }
                return;
            case '<':
                return;
            case '=':
                jumpTo(getArg(command, 1));
                return;
            case '>': // 结束脚本
                GameBase.scriptState = 5;
                // Moving scriptPos past the last line stops any further lines from running.
                GameBase.scriptPos = GameBase.scriptLines.size();
                return;
            case '?':
                setLevel(getIntArg(command, 1));
                return;
            case '@': {
                int delay;
                // A delay of 0 or less defaults to 1000.
                if ((delay = getIntArg(command, 1)) <= 0) {
                    delay = 1000;
                }
                // messageTimer has to be set before showOptionMessage is called.
                messageTimer = 0;
                messageTimer = getIntArg(command, 2);
                showOptionMessage("", delay, "", "", "", "");
                return;
            }
            case 'A':
                setPosition(getIntArg(command, 1), getIntArg(command, 2));
                return;
            case 'B': // 改变角色方向
                player.setDirection(parseDirection(getArg(command, 1).toLowerCase()));
                return;
            case 'C': { // 删除角色
                int index;
                if ((index = findEntityIndex(getArg(command, 1))) >= 0) {
                    removeEntity(index);
                    return;
                }
                break;
            }
            case 'D': { // 改变NPC方向
                int index;
                if ((index = findEntityIndex(getArg(command, 1))) >= 0) {
                    ((Actor) sprites.elementAt(index)).setDirection(parseDirection(getArg(command, 2).toLowerCase()));
                    return;
                }
                break;
            }
            case 'E':
                focusedNpc = findEntityIndex(getArg(command, 1));
                // Only an index above 0 sets the focus; 0 and -1 both leave it unset.
                if (focusedNpc > 0) {
                    GameBase.focusNpcName = getArg(command, 1);
                    GameBase.focusNpc = true;
                    setActionState(parseDirection(getArg(command, 2).toLowerCase()), getIntArg(command, 3));
                    return;
                }
                break;
            case 'F':
                applyToNpc(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
                return;
            case 'G': { // 给变量赋随机值
                String obj = getArg(command, 1);
                if (findVariable(obj) == -1) {
                    return;
                }
                // nextInt() % n lies between -(n-1) and n-1, so abs brings it into 0..n-1. For
                // example, with n = 6 a remainder of -4 becomes 4. Argument 2 must not be 0, or %
                // throws ArithmeticException.
                GameBase.variables[findVariable(obj)] = Math.abs(GameBase.random.nextInt() % getIntArg(command, 2));
                return;
            }
            case 'H':
                stopAll();
                return;
            case 'I':
                addMoney(getIntArg(command, 1), getBoolArg(command, 2));
                return;
            case 'J': {
                int index = findEntityIndex(getArg(command, 1));
                ((Actor) sprites.elementAt(index)).active = getBoolArg(command, 2);
                return;
            }
            case 'K':
                waitFrames = getIntArg(command, 1);
                waitCounter = 0;
                waiting = true;
                return;
            case 'L':
                moveNpcTo(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
                return;
            case 'M': { // 选项对话框
                dialogStyle = getIntArg(command, 1);
                String leftD = getArg(command, 2);
                speakerName = getArg(command, 3);
                int optionCount = getIntArg(command, 4);
                // Options are read from arguments 5 to optionCount+4, and the animation flag comes
                // right after them. With 3 options, they are args 5, 6 and 7, and the flag is arg
                // 8.
                choiceList = new String[optionCount];
                for (int j = 0; j < optionCount; j++) {
                    choiceList[j] = getArg(command, j + 5);
                }
                boolean animflag = getBoolArg(command, optionCount + 5);
                showDialogue(leftD, optionCount, choiceList, animflag);
                return;
            }
            case 'N':
                return;
            case 'O':
                setOption(getIntArg(command, 1), getBoolArg(command, 2), getArg(command, 3));
                return;
            case 'P':
                selectAction(getIntArg(command, 1));
                return;
            case 'Q':
                placeNpc(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
                return;
            case 'R':
                setTextLine(getIntArg(command, 1), getArg(command, 2));
                return;
            case 'S': { // 读取若干矩形区域
                // Each rectangle takes four arguments (x, y, w, h) starting at arg 2, so rectangle
                // i uses args 4i+2 to 4i+5. For i = 1 that is args 6, 7, 8 and 9.
                int count = getIntArg(command, 1);
                rectX = new int[count];
                rectY = new int[count];
                rectW = new int[count];
                rectH = new int[count];
                for (int i = 0; i < count; i++) {
                    rectX[i] = getIntArg(command, i * 4 + 2);
                    rectY[i] = getIntArg(command, i * 4 + 2 + 1);
                    rectW[i] = getIntArg(command, i * 4 + 2 + 2);
                    rectH[i] = getIntArg(command, i * 4 + 2 + 3);
                }
                return;
            }
            case 'T': {
                boolean show = getBoolArg(command, 1);
                markerX = getIntArg(command, 2);
                markerY = getIntArg(command, 3);
                if (show) {
                    markerVisible = true;
                    return;
                }
                markerVisible = false;
                return;
            }
            case 'U':
                setActionState(parseDirection(getArg(command, 1).toLowerCase()), getIntArg(command, 2));
                return;
            case 'V':
                return;
            case 'W':
                setCellBlocked(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3));
                return;
            case 'X':
                setCellEvent(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3));
                return;
            case 'Y':
                setCellTrigger(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3), getIntArg(command, 4));
                return;
            case 'Z':
                setCellVisible(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3));
                return;
            case ']':
                playEffect(getIntArg(command, 1));
                return;
            case '^': {
                // Arg 4 holds the point count, and point i is read from args 5+2i and 6+2i. Point
                // 0 uses args 5 and 6, point 1 uses 7 and 8.
                int[][] points = new int[getIntArg(command, 4)][2];
                for (int i = 0; i < points.length; i++) {
                    points[i][0] = getIntArg(command, 4 + i * 2 + 1);
                    points[i][1] = getIntArg(command, 4 + i * 2 + 2);
                }
                setRoute(getArg(command, 1), getArg(command, 2), getIntArg(command, 3), points);
                return;
            }
            case '_':
                applyMode(getIntArg(command, 1));
                return;
            case '`':
                return;
            case 'a':
                setNpcAction(findEntityIndex(getArg(command, 1)), getIntArg(command, 2));
                return;
            case 'b':
                loadResource(getArg(command, 1));
                return;
            case 'c':
                // Resets the finale counters before switching to screen 4, so the finale always
                // starts from step 0.
                gameState = 51;
                finaleTimer = 0;
                finaleStep = 0;
                finaleShown = false;
                GameBase.finaleStarted = true;
                switchScreen(4);
                return;
            case 'd':
                return;
            case 'e': {
                bagMode = getIntArg(command, 1);
                int[] items = new int[getIntArg(command, 2)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getIntArg(command, 3 + i);
                }
                // 每页6项
                if (items.length % 6 == 0) {
                    bagPages = items.length / 6;
                } else {
                    bagPages = items.length / 6 + 1;
                }
                openItemList(items);
                return;
            }
            case 'f': {
                loadBag(getIntArg(command, 1));
                int count = 0;
                // Only the first 8 bag slots are counted, so bagItems needs at least 8 rows. A
                // count of 6 to 8 gives 2 pages, and 0 to 5 gives 1.
                for (int i = 0; i < 8; i++) {
                    if (bagItems[i][0] != -1) {
                        count++;
                    }
                }
                if (count > 5) {
                    bagPages = 2;
                    return;
                }
                bagPages = 1;
                return;
            }
            case 'g': { // 出售(赠送)物品列表
                // The first pass only sizes the arrays. The second pass fills them in the same
                // order, so menu row n maps to bag slot bagSlots[n].
                int count = 0;
                for (int i = 0; i < bagItems.length; i++) {
                    if (bagItems[i][0] >= 0) {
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
                bagSlots = new int[count];
                int n = 0;
                for (int i = 0; i < bagItems.length; i++) {
                    if (bagItems[i][0] >= 0) {
                        bagSlots[n] = i;
                        names[n++] = GameBase.itemNames[bagItems[i][0]];
                    }
                }
                bagMenu = new Menu("", names, 2, 37, 3, 1, 180);
                bagMenu.top = 25;
                bagMenu.init();
                // The two images below are loaded only when their guarding field is still null,
                // which avoids reloading on each open.
                if (bagImage == null) {
                    bagPanelImage = loadImage("/bbimg.png");
                }
                if (giftImage == null) {
                    giftImage = loadImage("/zengsong.png");
                }
                if (iconFrameImage == null) {
                    iconFrameImage = loadImage("/ddicon/iconkuang.png");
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
                setItemCount(getIntArg(command, 1), getIntArg(command, 2));
                return;
            case 'k':
                updateItem(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getBoolArg(command, 4));
                return;
            case 'l': {
                int index;
                if ((index = findEntityIndex(getArg(command, 2))) < 0) {
                    // When no entity has the given name, the currently focused NPC index is used
                    // instead.
                    showSpeech(getIntArg(command, 1), focusedNpc, getArg(command, 3), getIntArg(command, 4));
                    return;
                }
                showSpeech(getIntArg(command, 1), index, getArg(command, 3), getIntArg(command, 4));
                return;
            }
            case 'm':
                setSkill(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3));
                return;
            case 'n': { // 解锁合成配方
                int recipe = getIntArg(command, 1);
                // The recipe index must be inside recipeUnlocked and recipeItems.
                GameData.recipeUnlocked[recipe] = true;
                if (getBoolArg(command, 2)) {
                    showOptionMessage("提示:\n可以合成" + GameBase.itemNames[GameData.recipeItems[recipe]],
                            3000, "", "", "", "");
                    return;
                }
                break;
            }
            case 'o':
                showTip(getArg(command, 1));
                return;
            case 'p':
                return;
            case 'q':
                setOverlayImage(getArg(command, 1), getIntArg(command, 2),
                        getIntArg(command, 3), getIntArg(command, 4));
                return;
            case 'r':
                setCamera(getIntArg(command, 1), getIntArg(command, 2));
                return;
            case 's': { // 系统菜单,去掉最后一项
                String[] allItems;
                // The last entry of getSystemMenuItems() is dropped, so that array must have at
                // least one entry or the new array size becomes negative.
                String[] items = new String[(allItems = getSystemMenuItems()).length - 1];
                for (int i = 0; i < items.length; i++) {
                    items[i] = allItems[i];
                }
                systemMenuItems = items;
                systemMenu = new Menu(null, items, 12, 12, items.length, 1, 150);
                systemMenu.centered = true;
                systemMenu.prepare();
                systemMenu.reset();
                systemMenu.init();
                gameState = 55;
                systemMenuOpen = true;
                return;
            }
            case 't': {
                String name = getArg(command, 1);
                boolean flag = getBoolArg(command, 2);
                int value1 = getIntArg(command, 3);
                int value2 = getIntArg(command, 4);
                // The value is read but not used.
                getArg(command, 5);
                loadSpriteSheet(name, flag, value1, value2, getIntArg(command, 6), getIntArg(command, 7));
                return;
            }
            case 'u':
                // Copies arkValues into the variables ark301, ark302 and so on before finishArk
                // runs. arkCount must not exceed arkValues.length.
                for (int i = 0; i < arkCount; i++) {
                    setVariable("ark30" + (i + 1), arkValues[i]);
                }
                finishArk(getIntArg(command, 1), getIntArg(command, 2));
                return;
            case 'v':
                resumeScript();
                return;
            case 'w':
                // An arg 1 of 0 requests closing with next state 22. Any other value just records
                // arg 2 in responseFlag.
                if (getIntArg(command, 1) == 0) {
                    closeRequested = true;
                    nextState = 22;
                    return;
                }
                responseFlag = getBoolArg(command, 2);
                return;
            case 'x':
                setGridFlag(getIntArg(command, 1), getIntArg(command, 2), getBoolArg(command, 3));
                return;
            case 'y':
                commandFlag = getBoolArg(command, 1);
                break;
            default:
                break;
        }
    }
}
