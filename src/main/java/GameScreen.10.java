import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable {

    int selectedIndex;

    byte state;

    byte previousState;

    static Image[] cachedImages;

    public static boolean mapReady = false;

    static int tileWidth;

    static int tileHeight;

    public static int scrollX;

    public static int scrollY;

    int entityCount;

    int maxTextLines;

    static String[] itemNames;

    Menu dialogSprite;

    int pendingScrollX;

    int pendingScrollY;

    int scrollStep;

    static String[] descLines;

    String npcName;

    int listPhase;

    int messageDuration;

    int elapsedTicks;

    int listScroll;

    Image[] icons;

    AnimPlayer iconScene;

    String highlightA;

    String highlightB;

    String highlightC;

    String highlightD;

    static String choiceText1;

    static String choiceText2;

    static String choiceText3;

    static String choiceText4;

    boolean saveConfirmed;

    Menu dialogTextBox;

    Menu dialogOptionBox;

    String[][] itemGroups;

    String[] allOptionLines;

    int listOffset;

    int listTotal;

    int pendingState;

    int spawnCounter;

    int actionCounter;

    boolean actionPending;

    static Vector sprites2 = new Vector(30);

    static Vector activeSprites = new Vector(3);

    Actor player;

    int coins;

    boolean attacking;

    byte attackKind;

    int attackMode;

    Image bgImage;

    int sceneMode;

    int dialogY;

    int scrollSpeed;

    int scrollIndex;

    int scrollTick;

    int hasEffect;

    Image effectImage;

    int[] effectCurX;

    int[] effectCurY;

    int[] effectKind;

    int[] effectStartX;

    int[] effectEndX;

    /**
     * -1 marks an empty skill slot. skillCounts tracks the filled slots per member.
     */
    byte[][] skillIds;

    byte skillCounts[];

    static int[][] skillLevels;

    /**
     * Rows are {itemId, count}; an id of -1 marks an empty row. chestPositions, cooldownTable and
     * gemPack use the same layout.
     */
    int[][] bagSourceItems;

    int[][] chestPositions;

    int[][] cooldownTable;

    int[][] gemPack;

    Menu detailMenu;

    int messageStyle;

    boolean messageShown;


    private void consumeItem(int itemId, int count, boolean notify)
    {
        // The item's kind picks which inventory table holds it. Kinds not listed are ignored, but
        // the loss message below is still shown.
        int kind = GameBase.getItemInfo(itemId, 1);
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
            if((slot = findSlot(bagSourceItems, itemId)) >= 0)
            {
                bagSourceItems[slot][1] -= count;
                // A count at or below zero frees the row: the id goes back to -1 and the count to
                // 0.
                if(bagSourceItems[slot][1] <= 0)
                {
                    bagSourceItems[slot][0] = -1;
                    bagSourceItems[slot][1] = 0;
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
            if((slot = findSlot(cooldownTable, itemId)) >= 0)
            {
                cooldownTable[slot][1] -= count;
                if(cooldownTable[slot][1] <= 0)
                {
                    cooldownTable[slot][0] = -1;
                    cooldownTable[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 3:
            if((slot = findSlot(gemPack, itemId)) >= 0)
            {
                gemPack[slot][1] -= count;
                if(gemPack[slot][1] <= 0)
                {
                    gemPack[slot][0] = -1;
                    gemPack[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
            case 8:
            if((slot = findSlot(chestPositions, itemId)) >= 0)
            {
                chestPositions[slot][1] -= count;
                if(chestPositions[slot][1] <= 0)
                {
                    chestPositions[slot][0] = -1;
                    chestPositions[slot][1] = 0;
                }
            } else
            {
                notify = false;
                showOptionMessage("\u6CA1\u6709\u8FD9\u4E2A\u7269\u54C1", 3000, "", "", "", "");
            }
            break;
        }
        if(notify)
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(count).append("\u4E2A").append(GameBase.itemTitles[itemId]).toString(), 3000, "", "", "", "");
    }

    private boolean learnSkill(int member, int skillId, boolean notify, int level)
    {
        int res = -1;
        int k = 0;
        do
        {
            // First looks for an empty (-1) slot, then checks for a duplicate. A member with no
            // free slot gets the full message even for a skill already known.
            if(k >= skillIds[member].length)
                break;
            if(skillIds[member][k] == -1)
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
            for(int i = 0; i < skillIds[member].length; i++)
                if(skillIds[member][i] == skillId)
                {
                    found = i;
                    break;
                }

            if(found == -1)
            {
                skillIds[member][res] = (byte)skillId;
                skillCounts[member]++;
                // The stored level is scaled by BattleData.levelScale(). The message below shows
                // the unscaled level.
                skillLevels[member][res] = level * BattleData.levelScale();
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
            System.out.println((new StringBuffer()).append("scriptStateS3=").append(GameBase.scriptState).toString());
            showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n").append(BattleData.memberNames[member]).append("\u4E60\u5F97").append(level).append("\u7EA7").toString(), 3000, "", "", "", "");
        }
        if(detailMenu != null)
            detailMenu.refresh();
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
        if(skillIds[member][n] != -1)
        {
            skillIds[member][n] = -1;
            skillCounts[member]--;
            skillLevels[member][n] = 0;
        }
        if(flag)
            showOptionMessage("\u63D0\u793A:\n\u8BE5\u6280\u80FD\u5DF2\u653E\u5F03", 3000, "", "", "", "");
    }

    private void loadScene(String name, int sceneMode, int effect)
    {
        GameBase.busy = true;
        hasEffect = 0;
        hasEffect = effect;
        for(int i = 0; i < cachedImages.length; i++)
            cachedImages[i] = null;

        cachedImages = null;
        clearImageCache();
        System.gc();
        if(name != null)
            bgImage = GameBase.loadImage(name);
        if(hasEffect != 0)
        {
            effectImage = GameBase.loadImage("/xiaoguo.png");
            effectCurX = new int[15];
            effectCurY = new int[15];
            effectKind = new int[15];
            effectStartX = new int[15];
            effectEndX = new int[15];
            for(int i = 0; i < effectCurX.length; i++)
            {
                // Start x ranges from -30 to screenWidth - 31. End x ranges from 184 to 303, and
                // the current y starts at that same value.
                effectStartX[i] = Math.abs(GameBase.random.nextInt()) % GameBase.screenWidth - 30;
                effectCurX[i] = effectStartX[i];
                effectEndX[i] = Math.abs(GameBase.random.nextInt()) % 120 + 184;
                effectCurY[i] = effectEndX[i];
                effectKind[i] = Math.abs(GameBase.random.nextInt()) % 3;
            }

        }
        this.sceneMode = sceneMode;
        // Any sceneMode other than 0 or 1 keeps the previous dialogY.
        if(this.sceneMode == 0)
            dialogY = 111;
        else
        if(this.sceneMode == 1)
            dialogY = GameBase.screenHeight - 111 - bgImage.getHeight();
        // Pixels to scroll per step so the background's overflow beyond screenHeight - 222 is
        // covered in 30 steps. With a 400 px background on a 320 px screen this is (400 - 98) / 30
        // = 10 after integer division.
        scrollSpeed = (bgImage.getHeight() - (GameBase.screenHeight - 222)) / 30;
        scrollIndex = 0;
        scrollTick = 0;
        setStatusCode(4);
        state = 24;
    }

    private void startBattle(int attackMode)
    {
        GameBase.busy = true;
        attacking = true;
        attackKind = -1;
        this.attackMode = attackMode;
        GameBase.keyFire = false;
        GameBase.keyRight = false;
        GameBase.keyLeft = false;
        GameBase.keyDown = false;
        GameBase.keyUp = false;
        setStatusCode(4);
        // Face opposite to the player
        switch(player.direction)
        {
            default:
                break;
            case 1: // '\001'
                attackKind = 2;
                break;
            case 2: // '\002'
                attackKind = 1;
                break;
            case 3: // '\003'
                attackKind = 4;
                break;
            case 4: // '\004'
                attackKind = 3;
                break;
        }
        if(this.attackMode == 1 && selectedIndex >= 0)
        {
            spawnCounter = 0;
            int step = getEntity(selectedIndex).speed;
            if(selectedIndex != 0)
                getEntity(selectedIndex).direction = attackKind;
            // The same step count as setActionState for exactly one tile. With tileWidth 16 and
            // speed 4 it is 3.
            actionCounter = 1 * (tileWidth / step) - 1;
        }
    }

    private void setPartyMember(int id, boolean join, String joinInfo)
    {
        if(join)
        {
            int slot = indexOfId(id, 1);
            if(slot < 0)
                return;
            Actor actor = (Actor)sprites2.elementAt(slot);
            actor.inParty = true;
            int size;
            // A new member goes in before the current last active sprite when that sprite has a
            // larger typeId, so the last entry stays last.
            if((size = activeSprites.size()) > 1)
                if(((Actor)activeSprites.elementAt(size - 1)).typeId > actor.typeId)
                {
                    Actor other = (Actor)activeSprites.elementAt(size - 1);
                    activeSprites.removeElementAt(size - 1);
                    activeSprites.addElement(actor);
                    activeSprites.addElement(other);
                } else
                {
                    activeSprites.addElement((Actor)sprites2.elementAt(slot));
                    removeEntity(slot);
                }
            else
            {
                activeSprites.addElement((Actor)sprites2.elementAt(slot));
                removeEntity(slot);
            }
            for(int i = 0; i < activeSprites.size(); i++)
                ((Actor)activeSprites.elementAt(i)).refresh();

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
        activeSprites.removeElementAt(slot);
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
        this.saveConfirmed = saveConfirmed;
        setStatusCode(4);
        itemNames = GameBase.wrapText(text, 121);
        dialogTextBox = new Menu(null, itemNames, 0, 0, itemNames.length, 1, 140);
        dialogTextBox.layout();
        dialogTextBox.refresh();
        int optionTotalLines = 0;
        listOffset = 0;
        listTotal = 0;
        itemGroups = new String[options.length][];
        Vector vector = new Vector(30);
        for(int i = 0; i < options.length; i++)
        {
            itemGroups[i] = GameBase.wrapText(options[i], GameBase.screenWidth - 40);
            optionTotalLines += itemGroups[i].length;
            for(int j = 0; j < itemGroups[i].length; j++)
                vector.addElement(itemGroups[i][j]);

        }

        allOptionLines = new String[vector.size()];
        for(int i = 0; i < allOptionLines.length; i++)
            allOptionLines[i] = (String)vector.elementAt(i);

        int k = optionTotalLines;
        int w = optionTotalLines + itemNames.length;
        // Text and option lines together are capped at 10 visible rows.
        w = w <= 10 ? w : 10;
        // Subtraction binds tighter than the shift, so this halves the space left over. With
        // screenHeight 320 and w 4 lines of 25 px, winY is (320 - 100) >> 1 = 110.
        int winY = GameBase.screenHeight - w * 25 >> 1;
        int winH = winY + itemNames.length * 25;
        dialogTextBox.y = winY - 2;
        // Option rows get whatever is left of the 10 rows after the text lines. With 3 text lines
        // and 9 option lines, k becomes 7.
        k = k <= 10 - itemNames.length ? k : 10 - itemNames.length;
        dialogOptionBox = new Menu(null, options, (GameBase.screenWidth - dialogTextBox.getWidth()) / 2, winH + 6, k, 1, 140);
        dialogOptionBox.refresh();
        state = 29;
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
        coins += amount;
        if(coins < 0)
            coins = 0;
        if(coins > 1000000)
            coins = 1000000;
        if(showMessage)
            if(amount >= 0)
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5F97\u5230").append(amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
            else
                showOptionMessage((new StringBuffer()).append("\u63D0\u793A:\n\u5931\u53BB").append(-amount).append("\u91D1\u94B1").toString(), 3000, "", "", "", "");
    }

    private void moveNpcTo(String npcLabel, int tileX, int tileY)
    {
        GameBase.busy = true;
        selectedIndex = -1;
        int idx = findEntityIndex(npcLabel);
        System.out.println((new StringBuffer()).append("bj---npcmovetoID = ").append(idx).toString());
        if(idx < 0)
        {
            return;
        } else
        {
            ((Actor)sprites2.elementAt(idx)).mapX = tileX * tileWidth;
            ((Actor)sprites2.elementAt(idx)).mapY = tileY * tileHeight;
            GameBase.busy = false;
            return;
        }
    }

    private void setActionState(int direction, int tilesMoved)
    {
        GameBase.busy = true;
        spawnCounter = 0;
        int actorStep;
        if(selectedIndex >= 0)
            actorStep = getEntity(selectedIndex).speed;
        else
            actorStep = player.speed;
        if(selectedIndex >= 0)
            getEntity(selectedIndex).direction = (byte)direction;
        else
            player.direction = (byte)direction;
        pendingState = direction;
        // Frame count for the move: steps per tile times tiles, minus one. With tileWidth 16,
        // speed 4 and 2 tiles this gives 2 * 4 - 1 = 7. tileWidth / actorStep is integer division,
        // so a speed that does not divide the tile width loses the remainder.
        actionCounter = tilesMoved * (tileWidth / actorStep) - 1;
        actionPending = true;
        setStatusCode(4);
    }

    private static void setEntityText(int textType, int speakerId, String text, int duration)
    {
        // Type 0 sets the speech text; every other type clears it.
        if(textType == 0)
            ((Actor)sprites2.elementAt(speakerId)).speech = text;
        else
        {
            ((Actor)sprites2.elementAt(speakerId)).speech = "";
            if(((Actor)sprites2.elementAt(speakerId)).typeId == 13 || ((Actor)sprites2.elementAt(speakerId)).typeId == 30 || ((Actor)sprites2.elementAt(speakerId)).typeId == 54)
                sprites2.elementAt(speakerId);
        }
    }

    private void resetTarget()
    {
        removeEntity(selectedIndex);
    }

    private void removeEntity(int index)
    {
        // entityCount and selectedIndex change even when index is negative, so a call with no
        // selection still lowers the count.
        entityCount--;
        selectedIndex = -1;
        if(index < 0)
            return;
        sprites2.removeElementAt(index);
        // Shift the stored indices of the entities after the removed one
        for(int i = 0; i < sprites2.size(); i++)
            if(((Actor)sprites2.elementAt(i)).index > index)
                ((Actor)sprites2.elementAt(i)).index--;
    }

    private void walkPlayerTo(int tileX, int tileY)
    {
        GameBase.busy = true;
        scrollY = 0;
        scrollX = 0;
        player.stop();
        // Each step advances by player.speed, so the count is the ceiling of distance / speed.
        // From x 0 to tile 2 with 16 px tiles and speed 4 that is 8 steps. A target left of or
        // above the player takes no steps.
        for(int x = player.mapX; x < tileX * tileWidth; x += player.speed)
            stepPlayer(3);

        for(int y = player.mapY; y < tileY * tileHeight; y += player.speed)
            stepPlayer(2);

        mapReady = true;
        player.setAction(Actor.defaultAction, false);
        GameBase.busy = false;
    }

    // Scrolls the map when the player is past the screen centre, otherwise moves the player on screen
    private void stepPlayer(int direction)
    {
        if(reachedCenter(direction))
        {
            if(canScroll(direction, player.speed))
            {
                player.move(direction);
                return;
            }
            player.moveInBounds(direction, 0, 0, GameBase.screenWidth, GameBase.screenHeight);
            return;
        }
        player.moveInBounds(direction, 0, 0, GameBase.screenWidth, GameBase.screenHeight);
    }

    // Whether the player has reached the screen centre in the given direction
    private boolean reachedCenter(int direction)
    {
        int px = player.screenX;
        // Uses the vertical middle of the sprite, since screenY minus half the height is its
        // centre line.
        int py = player.screenY - player.height / 2;
        int centerX = GameBase.screenWidth / 2;
        int centerY = GameBase.screenHeight / 2;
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
        GameBase.busy = true;
        scrollY = 0;
        scrollX = 0;
        // The map offset is the negative pixel position of the tile, clamped to at most 0. Tile
        // (3, 2) with 16 px tiles gives (-48, -32).
        scrollX = -(tileX * tileWidth);
        scrollY = -(tileY * tileHeight);
        if(scrollX > 0)
            scrollX = 0;
        if(scrollY > 0)
            scrollY = 0;
        mapReady = true;
        GameBase.busy = false;
    }

    private void beginScroll(int pendingScrollX, int pendingScrollY, int scrollStep)
    {
        GameBase.busy = true;
        this.pendingScrollX = pendingScrollX;
        this.pendingScrollY = pendingScrollY;
        this.scrollStep = scrollStep;
        state = 23;
        setStatusCode(4);
    }

    private void showMessage(String text, int messageDuration)
    {
        setStatusCode(4);
        previousState = state;
        this.messageDuration = messageDuration;
        elapsedTicks = 0;
        itemNames = GameBase.wrapText(text, GameBase.screenWidth - 45);
        // Text longer than maxTextLines gets a very long duration, so it stays up rather than
        // timing out.
        if(itemNames.length > maxTextLines)
            this.messageDuration = 1000000;
        // Centres the box vertically at 17 px per line. Three lines on a 320 px screen start at
        // (320 - 51) / 2 = 134.
        dialogSprite = new Menu(null, itemNames, 8, (GameBase.screenHeight - itemNames.length * 17) / 2, itemNames.length, 1, GameBase.screenWidth - 25);
        dialogSprite.center();
        dialogSprite.layout();
        dialogSprite.bordered = true;
        dialogSprite.autoScroll = true;
    }

    private void showOptionMessage(String text, int messageDuration, String choice1, String choice2, String choice3, String choice4)
    {
        choiceText1 = choice1;
        choiceText2 = choice2;
        choiceText3 = choice3;
        choiceText4 = choice4;
        messageShown = true;
        setStatusCode(4);
        // The current state is saved before switching, so the message can return to it.
        previousState = state;
        this.messageDuration = messageDuration;
        elapsedTicks = 0;
        itemNames = GameBase.wrapText(text, GameBase.screenWidth - 45);
        if(itemNames.length > maxTextLines)
            this.messageDuration = 1000000;
        dialogSprite = new Menu(null, itemNames, 8, (GameBase.screenHeight - itemNames.length * 17) / 2, itemNames.length, 1, GameBase.screenWidth - 25);
        dialogSprite.center();
        dialogSprite.layout();
        dialogSprite.bordered = true;
        dialogSprite.autoScroll = true;
        // messageStyle picks which message state is entered.
        if(messageStyle == 0)
        {
            state = 22;
            return;
        }
        state = 62;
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
        this.highlightA = highlightA;
        this.highlightB = highlightB;
        this.highlightC = highlightC;
        this.highlightD = highlightD;
        this.listPhase = listPhase;
        listScroll = 0;
        this.npcName = npcName;
        setStatusCode(4);
        int idx = findEntityIndex(this.npcName);
        descLines = GameBase.wrapText(text, GameBase.screenWidth - 40);
        // A null or empty actId keeps the previous icon and animation.
        if(actId != null && actId.compareTo("") != 0)
        {
            icons[0] = GameBase.loadImage((new StringBuffer()).append("/").append(actId).append(".png").toString());
            iconScene = new AnimPlayer(getSprite((new StringBuffer()).append("/").append(actId).append(".bin").toString(), 0));
        }
        // The face is loaded only when the NPC exists and clearances is positive.
        if(idx != -1 && clearances > 0)
            loadFace(idx, clearances, faceIdx);
        if(selectedIndex != -1)
        {
            int direction = -1;
            // Turns the selected NPC to face the player. Each group of player directions, which
            // step by 4, maps to the opposite facing.
            switch(player.direction)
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
            getEntity(selectedIndex).face(direction);
        }
        GameBase.busy = false;
        previousState = state;
        state = 21;
    }

    private void checkBox(int parm, boolean frame)
    {
        if(!iconScene.play(parm, frame))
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
            Actor actor = (Actor)sprites2.elementAt(spriteIndex);
            return actor;
        }
        catch(Exception err)
        {
            return null;
        }
    }

    private static int findEntityIndex(String label)
    {
        for(int i = 0; i < sprites2.size(); i++)
            if(label.compareTo(((Actor)sprites2.elementAt(i)).name) == 0)
                return ((Actor)sprites2.elementAt(i)).index;
        return -1;
    }

}
