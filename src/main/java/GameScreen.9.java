import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable
{
    private UiHelper uiHelper = new UiHelper();
    String[] textLines;
    byte state;
    byte previousState;
    static Dialog scriptLoader;
    static int tileWidth;
    static int tileHeight;
    int payAmount;
    AnimPlayer overlayAnim;
    Image[] frameImages;
    int overlayX;
    int overlayY;
    int floatX;
    int floatY;
    boolean hasBackground;
    Image[] bagImages;
    Image[] activeIcons;
    int[][] inventory;
    Image frameImage;
    int[][] animalStats;
    int chickenFeeds;
    int cowFeeds;
    int chickenRows;
    int[] arkValues;
    static Vector sprites2 = new Vector(30);
    int coins;
    int menuMode;
    boolean finished;
    String successMessage;
    String failMessage;
    int[] expPoints;
    static int[] currentHp = new int[6];
    static int[] attack = new int[6];
    static int[] currentMp = new int[6];
    static int[] defense = new int[6];
    static boolean[] deadFlags;
    int[][] bagSourceItems;
    int[][] chestPositions;
    int[][] cooldownTable;
    int[][] gemPack;
    byte baseIntellect;
    byte baseVitality;
    byte baseLuck;
    EffectMenu effectMenu;
    int selectedFarm;
    int shopMode;
    int lastSlot;
    int heldIndex;
    Menu detailMenu2;
    Menu itemMenu;
    int[] itemIds;
    Menu confirmPanel;
    boolean backgroundLoaded;
    Image backdropImage;
    Image[] layerImages;
    int[] layerX;
    int[] layerY;
    int actionType;
    byte restoreState;
    int busy;
    byte menuResult;

    private void loadSpriteSheet(final String name, final boolean withBackground, final int overlayX, final int overlayY, final int floatX, final int floatY) {
        // A null or empty name leaves all state untouched. Otherwise the current state is saved in
        // previousState before switching to -4.
        if (name != null && name.compareTo("") != 0) {
            this.previousState = this.state;
            this.overlayX = overlayX;
            this.overlayY = overlayY;
            this.floatX = floatX;
            this.floatY = floatY;
            this.frameImages[0] = GameBase.loadImage("/" + name + ".png");
            this.overlayAnim = new AnimPlayer(GameScreen.getSprite("/" + name + ".bin", 0));
            if (withBackground) {
                this.hasBackground = true;
            }
            this.state = -4;
            GameBase.loadStep = 4;
        }
    }

    private void setTextLine(final int index, final String text) {
        GameBase.loading = true;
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
        if (index > this.textLines.length - 1) {
            slot = this.textLines.length - 1;
        }
        this.textLines[slot] = line;
        GameBase.loading = false;
    }

    private void setAction(final int actionType, final int extra) {
        this.busy = 1;
        this.actionType = actionType;
        // The caller's state is kept in restoreState, and the state stays 100 while a dialog is
        // open. Only types 1 and 8 open one; other types leave menuResult unchanged.
        this.restoreState = this.state;
        this.state = 100;
        GameScreen.setStatusCode(4);
        switch (this.actionType) {
            case 1: {
                this.menuResult = this.uiHelper.showChoice((byte)11);
                break;
            }
            case 8: {
                this.menuResult = this.uiHelper.showConfirm((byte)11);
                break;
            }
            default: {
                break;
            }
        }
        // State 120 is set once the dialog call has returned.
        this.state = 120;
    }

    private void showNotice(final String text) {
        GameBase.displayText(text);
    }

    private void openFarm(final int selectedFarm, final int variant) {
        GameBase.loading = true;
        this.selectedFarm = selectedFarm;
        this.state = 57;
        // The tile sizes are reset before the effect menu is built, and resources are released
        // only after it has been built.
        GameScreen.tileWidth = 0;
        GameScreen.tileHeight = 0;
        this.effectMenu = new EffectMenu(this.selectedFarm, variant);
        this.releaseResources();
        GameBase.loading = false;
    }

    private void openItemList(final int[] itemIds) {
        GameBase.loading = true;
        final int length = itemIds.length;
        this.itemIds = new int[length];
        this.bagImages = new Image[length];
        final String[] array = new String[length];
        // This replaces the array allocated just above, so itemIds and the caller's array are the
        // same object. An empty array fails at itemIds[0] below.
        this.itemIds = itemIds;
        for (int i = 0; i < length; ++i) {
            array[i] = GameBase.itemNames[itemIds[i]] + GameBase.itemAttribute(itemIds[i], 3);
            this.bagImages[i] = GameBase.loadImage("/ddicon" + GameBase.itemIconPaths[itemIds[i]]);
            // The frame image is loaded once and then kept for later lists.
            if (this.frameImage == null) {
                this.frameImage = GameBase.loadImage("/ddicon/iconkuang.png");
            }
        }
        // This centres a 176x208 layout on the screen. A 240x320 screen, for example, places the
        // menu at x = 42, y = 36.
        this.detailMenu2 = new Menu("", array, (GameBase.screenWidth - 176) / 2 + 10, (GameBase.screenHeight - 208) / 2 - 20, 1, 1, 140);
        // The held index is picked by shopMode, not by the category of the listed items. If there
        // is no match, heldIndex keeps its earlier value.
        switch (this.shopMode) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.heldIndex = indexOfKey(this.bagSourceItems, this.itemIds[0]);
                break;
            }
            case 2:
            case 4: {
                this.heldIndex = indexOfKey(this.cooldownTable, this.itemIds[0]);
                break;
            }
            case 3: {
                this.heldIndex = indexOfKey(this.gemPack, this.itemIds[0]);
                break;
            }
            case 8: {
                this.heldIndex = indexOfKey(this.chestPositions, this.itemIds[0]);
                break;
            }
        }
        GameBase.loading = false;
        this.state = 39;
    }

    private void openCategory(final int lastSlot) {
        if (this.confirmPanel != null) {
            this.confirmPanel = null;
        }
        this.lastSlot = lastSlot;
        int[][] source = null;
        switch (this.lastSlot) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                source = this.inventory;
                break;
            }
            case 2:
            case 4: {
                source = this.cooldownTable;
                break;
            }
            case 3: {
                source = this.gemPack;
                break;
            }
            case 8: {
                source = this.chestPositions;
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
            this.state = 11;
            this.showOptionMessage("提示:\n你身上没有东西可以出售（赠送）。", 2000, "", "", "", "");
            return;
        }
        final String[] array = new String[filled];
        this.itemIds = new int[filled];
        this.bagImages = new Image[filled];
        int pos = 0;
        for (int j = 0; j < source.length; ++j) {
            // Empty slots are written as -1 by removeItem, so this test selects the same slots
            // that the >= 0 count above did.
            if (source[j][0] != -1) {
                array[pos] = GameBase.itemNames[source[j][0]];
                this.bagImages[pos] = GameBase.loadImage("/ddicon" + GameBase.itemIconPaths[source[j][0]]);
                this.itemIds[pos] = source[j][0];
                ++pos;
            }
        }
        (this.itemMenu = new Menu("", array, 2, 37, 1, 1, 180)).rowHeight = 25;
        switch (this.lastSlot) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                this.heldIndex = indexOfKey(this.bagSourceItems, this.itemIds[0]);
                break;
            }
            case 2:
            case 4: {
                this.heldIndex = indexOfKey(this.cooldownTable, this.itemIds[0]);
                break;
            }
            case 3: {
                this.heldIndex = indexOfKey(this.gemPack, this.itemIds[0]);
                break;
            }
            case 8: {
                this.heldIndex = indexOfKey(this.chestPositions, this.itemIds[0]);
                break;
            }
        }
        this.initMode(1);
        this.state = 41;
    }

    private void loadBackground(final String path) {
        this.backgroundLoaded = false;
        this.backdropImage = GameBase.loadImage(path);
        this.layerImages = null;
        // This creates three fresh, empty layers, so setOverlayImage must use a layer from 0 to 2.
        // Loading is left true here.
        this.layerImages = new Image[3];
        GameBase.loading = true;
        this.state = 50;
        this.repaint();
    }

    private void setOverlayImage(final String path, final int layer, final int x, final int y) {
        GameBase.loading = true;
        // A null or empty path clears the layer, and its old position is kept.
        if (path != null && path.compareTo("") != 0) {
            this.layerImages[layer] = GameBase.loadImage(path);
            this.layerX[layer] = x;
            this.layerY[layer] = y;
        }
        else {
            this.layerImages[layer] = null;
        }
    }

    private static void getQueuedItem(final int index, final int extra) {
        GameScreen.sprites2.elementAt(index);
    }

    private void selectAction(final int menuMode) {
        GameBase.loading = true;
        this.menuMode = 0;
        this.menuMode = menuMode;
        // Mode 0 marks the sequence as finished before the state changes to 38.
        if (this.menuMode == 0) {
            this.finished = true;
        }
        this.state = 38;
        GameScreen.setStatusCode(4);
    }

    private void tryPurchase(final String successMessage, final String failMessage, final int mode, final int[][] requirements) {
        this.successMessage = successMessage;
        this.failMessage = failMessage;
        // Mode 0 pays with coins; coins are left unchanged when there are not enough. Any other
        // mode consumes the listed items instead.
        if (mode == 0) {
            if (this.coins >= this.payAmount) {
                this.coins -= this.payAmount;
                this.loadTextLines(GameScreen.scriptLoader, this.successMessage);
            }
            else {
                this.loadTextLines(GameScreen.scriptLoader, this.failMessage);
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
                    this.loadTextLines(GameScreen.scriptLoader, this.successMessage);
                }
                else {
                    this.showOptionMessage("背包又满了啊。那个老河马给我这么小的背包，气死我了。", 3000, "", "", "", "");
                }
            }
            else {
                this.loadTextLines(GameScreen.scriptLoader, this.failMessage);
            }
        }
    }

    private boolean hasItemCount(final int itemId, final int amount) {
        // An absent item falls back to the first empty slot, whose count is 0, so a check with
        // amount 0 or less passes whenever any slot is empty. The empty-slot test in tryPurchase
        // relies on this.
        int enough = 0;
        final int slot;
        if ((slot = findSlot(this.inventory, itemId)) >= 0) {
            if (this.inventory[slot][1] >= amount) {
                enough = 1;
            }
            return enough != 0;
        }
        return false;
    }

    private void addExp(final int member, final int amount, final boolean notify) {
        // A member outside the range of expPoints is ignored without any notice.
        if (member >= 0 && member < this.expPoints.length) {
            final int[] expPoints = this.expPoints;
            final int index = member;
            expPoints[index] += amount;
            // This handles at most one level-up per call, even when the amount exceeds several
            // upgrade costs.
            if (this.expPoints[member] >= this.computeUpgradeCost(member)) {
                this.upgradeLevel(member);
            }
            if (notify) {
                this.showOptionMessage("提示:\n经验+" + amount, 3000, "", "", "", "");
            }
        }
    }

    private void changeStats(final int member, final int kind, final int delta, final boolean notify) {
        try {
            // An out-of-range member returns from inside the try, so no message is shown either.
            if (member < 0 || member >= GameScreen.currentHp.length) {
                return;
            }
            if (kind == 0) {
                GameScreen.currentHp[member] += delta;
                // The upper bound for current HP is taken from attack[member]. The lower bound is
                // 1, so a negative delta here never brings a member to 0.
                if (GameScreen.currentHp[member] > GameScreen.attack[member]) {
                    GameScreen.currentHp[member] = GameScreen.attack[member];
                }
                else if (GameScreen.currentHp[member] < 1) {
                    GameScreen.currentHp[member] = 1;
                }
            }
            else {
                GameScreen.currentMp[member] += delta;
                // The upper bound for current MP is taken from defense[member], and the value
                // never goes below 0. Any nonzero kind is treated as MP.
                if (GameScreen.currentMp[member] > GameScreen.defense[member]) {
                    GameScreen.currentMp[member] = GameScreen.defense[member];
                }
                else if (GameScreen.currentMp[member] < 0) {
                    GameScreen.currentMp[member] = 0;
                }
            }
        }
        catch (Exception ex) {}
        if (notify) {
            // The message shows the requested delta, not the clamped change. A negative delta
            // already carries its minus sign, so "+" is added only for other values.
            if (kind == 0) {
                if (delta < 0) {
                    this.showOptionMessage("提示:\n" + Labels.names[member] + "生命" + delta, 3000, "", "", "", "");
                }
                else {
                    this.showOptionMessage("提示:\n" + Labels.names[member] + "生命+" + delta, 3000, "", "", "", "");
                }
            }
            else if (delta < 0) {
                this.showOptionMessage("提示:\n" + Labels.names[member] + "法力" + delta, 3000, "", "", "", "");
            }
            else {
                this.showOptionMessage("提示:\n" + Labels.names[member] + "法力+" + delta, 3000, "", "", "", "");
            }
        }
    }

    private static void resetStats(final int member) {
        try {
            if (member < 0 || member >= GameScreen.currentHp.length) {
                return;
            }
            // This brings the member back to full: HP to attack[member] and MP to defense[member].
            // Exceptions, such as deadFlags being unset, are swallowed.
            GameScreen.deadFlags[member] = false;
            GameScreen.currentHp[member] = GameScreen.attack[member];
            GameScreen.currentMp[member] = GameScreen.defense[member];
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
        for (int i = (kind == this.chickenRows) ? 0 : 4; i < ((kind == this.chickenRows) ? (slots.length / 2) : slots.length); ++i) {
            if (slots[i][0] < 0) {
                return i;
            }
        }
        return -1;
    }

    private void addStatPoint(final int stat, final int amount) {
        // Stats 0-5 are ignored. Stat 6 maps to arkValues[0].
        if (stat > 5) {
            final int[] arkValues = this.arkValues;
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
        return (result = (this.baseIntellect - hours + (this.baseVitality - days) * 24 + (this.baseLuck - months) * 30 * 24) / 24);
    }

    private void plantCrop(final int kind, boolean notify) {
        int slotCount = 0;
        int sameKind = 0;
        int slot;
        if ((slot = this.findEmptySlot(this.animalStats, kind)) >= 0) {
            for (int i = 0; i < this.animalStats.length; ++i) {
                if (this.animalStats[i][0] == kind) {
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
                final int[] array = this.animalStats[slot];
                final int kindIndex = 0;
                array[kindIndex] = kind;
                final int[] array2 = this.animalStats[slot];
                final int firstIndex = 1;
                // The base values are added to what the row already holds, so a freed row must be
                // zeroed before reuse.
                array2[firstIndex] += this.baseIntellect;
                final int[] array3 = this.animalStats[slot];
                final int secondIndex = 2;
                array3[secondIndex] += this.baseVitality;
                final int[] array4 = this.animalStats[slot];
                final int thirdIndex = 3;
                array4[thirdIndex] += this.baseLuck;
                // The feed counter for that kind is set to the number of rows now holding it.
                if (kind == this.chickenRows) {
                    this.chickenFeeds = countSlots(kind, this.animalStats)[0];
                }
                else {
                    this.cowFeeds = countSlots(kind, this.animalStats)[0];
                }
            }
        }
        else {
            this.showOptionMessage("哎，这么小的牧场怎么能大展身手啊。。。", 3000, "", "", "", "");
            notify = false;
        }
        if (notify) {
            this.showOptionMessage("提示:\n成功购买" + GameBase.itemNames[kind], 2000, "", "", "", "");
        }
    }

    private void addItem(final int itemId, final int amount, boolean notify) {
        int count = 0;
        final int slot;
        if ((slot = findSlot(this.inventory, itemId)) >= 0) {
            // Inventory stacks hold at most 9. A full stack refuses the whole amount; a partial
            // overflow is clamped to 9, and the excess is dropped even though the notice reports
            // the full amount.
            if (this.inventory[slot][1] >= 9) {
                this.inventory[slot][1] = 9;
                notify = false;
                this.showOptionMessage("破背包这么小，不行还得给别的物品留下位置呢。。。", 3000, "", "", "", "");
            }
            else {
                // For an empty slot returned by findSlot, this claims the slot and loads its icon.
                // activeIcons runs parallel to the inventory rows.
                this.inventory[slot][0] = itemId;
                final int[] array = this.inventory[slot];
                final int amountIndex = 1;
                array[amountIndex] += amount;
                this.activeIcons[slot] = GameBase.loadImage("/ddicon" + GameBase.itemIconPaths[itemId]);
                if (this.inventory[slot][1] >= 9) {
                    this.inventory[slot][1] = 9;
                }
            }
        }
        else {
            notify = false;
            this.showOptionMessage("破背包破背包老是没装几件就满了。。。", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameBase.itemNames[itemId], 2000, "", "", "", "");
        }
    }

    private void removeItem(final int itemId, final int amount, boolean notify) {
        int count = 0;
        final int slot;
        if ((slot = findSlot(this.inventory, itemId)) >= 0) {
            final int[] array = this.inventory[slot];
            final int amountIndex = 1;
            array[amountIndex] -= amount;
            // A stack reaching zero or below frees its slot as id -1 with count 0, which is the
            // empty marker the other lookups expect.
            if (this.inventory[slot][1] <= 0) {
                this.inventory[slot][0] = -1;
                this.inventory[slot][1] = 0;
                this.activeIcons[slot] = null;
            }
        }
        else {
            notify = false;
            this.showOptionMessage("没有物品", 3000, "", "", "", "");
        }
        if (notify) {
            this.showOptionMessage("提示:\n失去" + amount + "个" + GameBase.itemNames[itemId], 3000, "", "", "", "");
        }
    }

    private void addItemToPack(final int itemId, final int amount, boolean notify) {
        // Attribute 1 of the item selects the pack. Each pack caps a stack at 99, and an amount
        // that overflows the cap is clamped, losing the excess.
        final int category = GameBase.itemAttribute(itemId, 1);
        int count = 0;
        switch (category) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 9: {
                int slot;
                if ((slot = findSlot(this.bagSourceItems, itemId)) >= 0) {
                    if (this.bagSourceItems[slot][1] >= 99) {
                        this.bagSourceItems[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.bagSourceItems[slot][0] = itemId;
                    final int[] array = this.bagSourceItems[slot];
                    final int amountIndex = 1;
                    array[amountIndex] += amount;
                    if (this.bagSourceItems[slot][1] >= 99) {
                        this.bagSourceItems[slot][1] = 99;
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
                if ((slot = findSlot(this.cooldownTable, itemId)) >= 0) {
                    if (this.cooldownTable[slot][1] >= 99) {
                        this.cooldownTable[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.cooldownTable[slot][0] = itemId;
                    final int[] array2 = this.cooldownTable[slot];
                    final int amountIndex = 1;
                    array2[amountIndex] += amount;
                    if (this.cooldownTable[slot][1] >= 99) {
                        this.cooldownTable[slot][1] = 99;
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
                if ((slot = findSlot(this.gemPack, itemId)) >= 0) {
                    if (this.gemPack[slot][1] >= 99) {
                        this.gemPack[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.gemPack[slot][0] = itemId;
                    final int[] array3 = this.gemPack[slot];
                    final int amountIndex = 1;
                    array3[amountIndex] += amount;
                    if (this.gemPack[slot][1] >= 99) {
                        this.gemPack[slot][1] = 99;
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
                if ((slot = findSlot(this.chestPositions, itemId)) >= 0) {
                    if (this.chestPositions[slot][1] >= 99) {
                        this.chestPositions[slot][1] = 99;
                        notify = false;
                        this.showOptionMessage("该物品已达上限", 3000, "", "", "", "");
                        break;
                    }
                    this.chestPositions[slot][0] = itemId;
                    final int[] array4 = this.chestPositions[slot];
                    final int amountIndex = 1;
                    array4[amountIndex] += amount;
                    if (this.chestPositions[slot][1] >= 99) {
                        this.chestPositions[slot][1] = 99;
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
            this.showOptionMessage("提示:\n得到" + amount + "个" + GameBase.itemNames[itemId], 2000, "", "", "", "");
        }
    }
}
