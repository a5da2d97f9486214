import javax.microedition.lcdui.Image;

/**
 * Screen logic for hero movement and for the action key, which covers harvesting milk and eggs,
 * tending farm plots and using held tools by facing direction.
 */
public final class GameScreen extends GameBase implements Runnable {

    int lastAreaId;
    String[] scriptNames;
    int selectedIndex;
    byte panelState;
    static Dialog initPanel;
    byte playerAnimFrame;
    static int scrollX = 0;
    static int scrollY = 0;
    int[][] playerInventory;
    int selectedRune;
    int runeStackCount;
    Image heldItemIcon;
    static boolean debugMode = false;
    int harvestSlot;
    public static boolean questItem13Flag = false;
    public static boolean eventFishingDone = false;
    public static int actionCnt = 0;
    Image equipIconImg2;
    int equipSlotNum;
    public static int eggCount = 0;
    public static int milkCount = 0;
    public static Image equipIconImg = null;
    public static Image equipIcon = null;
    Actor hero;
    boolean eventActive;
    int speed;
    int eventChance;
    static int speedCount;
    boolean eventFishingDoubleBonus;
    byte staminaMax;
    byte healthMax;
    byte maxMana;
    static int gridSlots;

    private void processInput() {
        if (keyLeft) {
            playerAnimFrame = 1;
            performAction(2);
            return;
        }
        if (keyDown) {
            playerAnimFrame = 2;
            performAction(1);
            return;
        }
        if (keyRight) {
            playerAnimFrame = 3;
            performAction(3);
            return;
        }
        if (keyUp) {
            playerAnimFrame = 4;
            performAction(4);
            return;
        }
        if (keyAction) {
            keyAction = false;
            // Clearing every key here makes one press of the action key act once, and stops a held
            // direction from moving the hero in the same frame.
            keyUp = (keyRight = (keyDown = (keyLeft = false)));
            if (GameScreen.questItem13Flag) {
                // Fishing counts as done only while holding item 67, standing in one of two zones
                // and facing the matching way (4 or 2).
                if (((scrollX >= 15 && playerAnimFrame == 4 && scrollY > 21) || (scrollX > 17 && playerAnimFrame == 2 && scrollY >= 19)) && selectedRune == 67) {
                    questDone = true;
                    eventFishingDone = true;
                }
                if (scrollX >= 19 && scrollX <= 21 && scrollY == 11 && playerAnimFrame == 1) {
                    drawGui(1);
                    for (int i = 0; i < playerInventory.length; i++) {
                        if (playerInventory[i][0] == 4) {
                            equipSlotNum = i;
                            break;
                        }
                    }
                    // Panel state 69 is entered only when equipSlotNum is not -1. Otherwise the
                    // message shows the remaining count.
                    if(equipSlotNum==-1){
                        showOptionMessage("牧草剩余："+actionCnt+"。  背包中无牧草。。。",4000, "", "", "", "");
                    }else{
                        equipIconImg = loadImage("/ddicon/xiaojidan.png");
                        equipIcon = loadImage("/ddicon/xiaoniunai.png");
                        equipIconImg2 = loadImage("/ddicon/mucao2.png");
                        panelState = 69;
                    }
                }
                if ((scrollX <= 3 && scrollY == 21 && playerAnimFrame == 1) || (scrollX <= 5 && scrollY == 20 && playerAnimFrame == 3)) {
                    if (milkCount != 0) {
                        if (selectedRune == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            // There is no break, so with several stacks of item 28 the last one
                            // found is the one topped up.
                            for (int i = 0; i < playerInventory.length; i++) {
                                if (playerInventory[i][0] == 28) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                // The slot is reset to -1 on every filled entry and kept only by
                                // the break. It ends as the first empty slot, or -1 when the bag
                                // is full.
                                for (int i = 0; i < playerInventory.length; i++) {
                                    if (playerInventory[i][0] == -1) {
                                        slot = i;
                                        break;
                                    }
                                    slot = -1;
                                }
                            }
                            if (hasStack) {
                                // A slot holds at most 9. For example, a stack of 6 plus 5 milk is
                                // 11, which is over 9, so 3 are added and milkCount drops to 2.
                                if (playerInventory[slot][1] + milkCount <= 9) {
                                    addItem(28, milkCount, true);
                                    milkCount = 0;
                                } else {
                                    // The remainder is taken before addItem runs, while the slot
                                    // still shows its count from before the add.
                                    milkCount -= 9 - playerInventory[slot][1];
                                    addItem(28, 9 - playerInventory[slot][1], true);
                                }
                            } else if (slot != -1) {
                                // A fresh slot takes at most 9. Anything over that stays in
                                // milkCount for the next press.
                                if (milkCount > 9) {
                                    addItem(28, 9, true);
                                    milkCount -= 9;
                                } else {
                                    addItem(28, milkCount, true);
                                    milkCount = 0;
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
                if ((scrollX == 29 && scrollY == 20 && playerAnimFrame == 4) || (scrollX >= 30 && scrollY == 21 && playerAnimFrame == 1)) {
                    if (eggCount != 0) {
                        if (selectedRune == -1) {
                            boolean hasStack = false;
                            int slot = -1;
                            for (int i = 0; i < playerInventory.length; i++) {
                                if (playerInventory[i][0] == 27) {
                                    hasStack = true;
                                    slot = i;
                                }
                            }
                            if (!hasStack) {
                                for (int i = 0; i < playerInventory.length; i++) {
                                    if (playerInventory[i][0] == -1) {
                                        slot = i;
                                        // Setting i to the length ends the loop, the same as a
                                        // break. The empty slot found stays in slot.
                                        i = playerInventory.length;
                                    } else {
                                        slot = -1;
                                    }
                                }
                            }
                            if (hasStack) {
                                if (playerInventory[slot][1] + eggCount <= 9) {
                                    addItem(27, eggCount, true);
                                    eggCount = 0;
                                    gridSlots = playerInventory.length;
                                } else {
                                    // As with milk, eggCount is reduced before addItem, so 9 minus
                                    // the stack still reads the count from before the add.
                                    eggCount -= 9 - playerInventory[slot][1];
                                    addItem(27, 9 - playerInventory[slot][1], true);
                                    gridSlots = playerInventory.length;
                                }
                            } else if (slot != -1) {
                                if (eggCount > 9) {
                                    addItem(27, 9, true);
                                    eggCount -= 9;
                                    gridSlots = playerInventory.length;
                                } else {
                                    addItem(27, eggCount, true);
                                    eggCount = 0;
                                    gridSlots = playerInventory.length;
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
            if (debugMode) {
                for (int i = 0; i < GameData.plotWatered.length; i++) {
                    // A plot covers 2x2 tiles from its stored corner. The hero is offset by (+1,
                    // +2), so a plot at (10,5) matches scrollX 9 or 10 and scrollY 3 or 4.
                    if (scrollX + 1 == GameData.plotPositions[i][0] || scrollX + 1 == GameData.plotPositions[i][0] + 1) {
                        if (scrollY + 2 == GameData.plotPositions[i][1] || scrollY + 2 == GameData.plotPositions[i][1] + 1) {
                            if (selectedRune < 0) {
                                // A plot is ripe once field 4 reaches growthTime for its seed id.
                                if (GameData.plots[i][4] >= growthTime(GameData.plots[i][0], 9)) {
                                    for (int j = 0; j < playerInventory.length; j++) {
                                        // The harvested item id is the seed id minus 8, so seeds 8
                                        // to 15 give items 0 to 7. With no break, the last
                                        // matching slot wins.
                                        if (GameData.plots[i][0] - 8 == playerInventory[j][0]) {
                                            harvestSlot = j;
                                        }
                                    }
                                    if (harvestSlot == -1) {
                                        // The bonus doubles the yield from 3 to 6.
                                        if (eventFishingDoubleBonus) {
                                            addItem(GameData.plots[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.plots[i][0] - 8, 3, false);
                                        }
                                        // Id -1 marks the plot empty. plot and plotAlias point at
                                        // the same row, so fields 1 to 3 end at 0, field 4 is
                                        // reset to 1, and the plot needs weeding again.
                                        GameData.plots[i][0] = -1;
                                        int[] plot = GameData.plots[i];
                                        int[] plotAlias = GameData.plots[i];
                                        GameData.plots[i][3] = 0;
                                        plotAlias[2] = 0;
                                        plot[1] = 0;
                                        GameData.plots[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else if (playerInventory[harvestSlot][1] < 9) {
                                        if (eventFishingDoubleBonus) {
                                            addItem(GameData.plots[i][0] - 8, 6, false);
                                        } else {
                                            addItem(GameData.plots[i][0] - 8, 3, false);
                                        }
                                        GameData.plots[i][0] = -1;
                                        int[] plot = GameData.plots[i];
                                        int[] plotAlias = GameData.plots[i];
                                        GameData.plots[i][3] = 0;
                                        plotAlias[2] = 0;
                                        plot[1] = 0;
                                        GameData.plots[i][4] = 1;
                                        GameData.plotWeedy[i] = true;
                                    } else {
                                        showOptionMessage("破背包又满了，我还得去趟仓库把这些东西放下，真麻烦。。。", 3000, "", "", "", "");
                                    }
                                } else if (GameData.plots[i][0] > -1) {
                                    // hours passed since planting (30-day months)
                                    int elapsedHours = staminaMax - GameData.plots[i][1] + (healthMax - GameData.plots[i][2]) * 24 + (maxMana - GameData.plots[i][3]) * 30 * 24;
                                    // For example, planted at 6/3/1 and now 10/4/1 gives 4 + 1*24
                                    // + 0 = 28 hours elapsed. A growthTime of 3 then leaves 72 -
                                    // 28 = 44 hours.
                                    int remainingHours = growthTime(GameData.plots[i][0], 9) * 24 - elapsedHours;
                                    showOptionMessage("植物还没成熟，距收获还剩" + remainingHours + "小时，请耐心等待。", 3000, "", "", "", "");
                                }
                            }
                            // Item 64 waters any matched plot. Item 62 clears weeds only on an
                            // empty plot.
                            if (selectedRune == 64) {
                                GameData.plotWatered[i] = true;
                            } else if (selectedRune == 62 && GameData.plots[i][0] == -1) {
                                GameData.plotWeedy[i] = false;
                            }
                            // Items 8 to 15 are planted only on a weed-free, empty plot. The
                            // current staminaMax, healthMax and maxMana are stored as the planting
                            // time that the wait above subtracts from.
                            if (selectedRune >= 8 && selectedRune <= 15) {
                                if (!GameData.plotWeedy[i]) {
                                    if (GameData.plots[i][0] == -1) {
                                        runeStackCount--;
                                        GameData.plots[i][0] = selectedRune;
                                        GameData.plots[i][1] = staminaMax;
                                        GameData.plots[i][2] = healthMax;
                                        GameData.plots[i][3] = maxMana;
                                        // The hand is emptied once the last seed of the stack is
                                        // used.
                                        if (runeStackCount == 0) {
                                            selectedRune = -1;
                                            heldItemIcon = null;
                                            runeStackCount = 0;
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
            switch (playerAnimFrame) {
                case 1:
                    if (selectedRune == 62) {
                        performAction(6);
                        return;
                    }
                    if (selectedRune == 64) {
                        performAction(10);
                        return;
                    }
                    if (selectedRune == 67) {
                        if (GameScreen.questItem13Flag && ((scrollX >= 21 && playerAnimFrame == 4 && scrollY > 25) || (scrollX >= 23 && playerAnimFrame == 2 && scrollY >= 24))) {
                            performAction(14);
                            return;
                        }
                        if (GameScreen.questItem13Flag && scrollX <= 22 && scrollX >= 21 && scrollY >= 23 && scrollY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        // In these two zones the rod is put away silently, with no message.
                        if ((scrollX >= 20 && scrollX <= 22 && scrollY >= 8 && scrollY <= 10 && playerAnimFrame == 4) || (scrollX >= 5 && scrollX <= 6 && scrollY >= 10 && scrollY >= 10 && playerAnimFrame == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 2:
                    if (selectedRune == 62) {
                        performAction(5);
                        return;
                    }
                    if (selectedRune == 64) {
                        performAction(9);
                        return;
                    }
                    if (selectedRune == 67) {
                        if (GameScreen.questItem13Flag && ((scrollX >= 21 && playerAnimFrame == 4 && scrollY > 25) || (scrollX >= 23 && playerAnimFrame == 2 && scrollY >= 24))) {
                            performAction(13);
                            return;
                        }
                        if (GameScreen.questItem13Flag && scrollX <= 22 && scrollX >= 21 && scrollY >= 23 && scrollY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((scrollX >= 20 && scrollX <= 22 && scrollY >= 8 && scrollY <= 10 && playerAnimFrame == 4) || (scrollX >= 5 && scrollX <= 6 && scrollY >= 10 && scrollY >= 10 && playerAnimFrame == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 3:
                    if (selectedRune == 62) {
                        performAction(7);
                        return;
                    }
                    if (selectedRune == 64) {
                        performAction(11);
                        return;
                    }
                    if (selectedRune == 67) {
                        if (GameScreen.questItem13Flag && ((scrollX >= 21 && playerAnimFrame == 4 && scrollY > 25) || (scrollX >= 23 && playerAnimFrame == 2 && scrollY >= 24))) {
                            performAction(15);
                            return;
                        }
                        if (GameScreen.questItem13Flag && scrollX <= 22 && scrollX >= 21 && scrollY >= 23 && scrollY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((scrollX >= 20 && scrollX <= 22 && scrollY >= 8 && scrollY <= 10 && playerAnimFrame == 4) || (scrollX >= 5 && scrollX <= 6 && scrollY >= 10 && scrollY >= 10 && playerAnimFrame == 3)) {
                            return;
                        }
                        showOptionMessage("都忘了手上还拿着鱼竿呢。。。", 4000, "", "", "", "");
                        return;
                    }
                    return;
                case 4:
                    if (selectedRune == 62) {
                        performAction(8);
                        return;
                    }
                    if (selectedRune == 64) {
                        performAction(12);
                        return;
                    }
                    if (selectedRune == 67) {
                        if (GameScreen.questItem13Flag && ((scrollX >= 21 && playerAnimFrame == 4 && scrollY > 25) || (scrollX >= 23 && playerAnimFrame == 2 && scrollY >= 24))) {
                            performAction(16);
                            return;
                        }
                        if (GameScreen.questItem13Flag && scrollX <= 22 && scrollX >= 21 && scrollY >= 23 && scrollY <= 25) {
                            showOptionMessage("该死的鱼竿这么短，我还得离水再近点，万一掉下去就完了，可千万别有鲨鱼啊。。。", 4000, "", "", "", "");
                            return;
                        }
                        if ((scrollX >= 20 && scrollX <= 22 && scrollY >= 8 && scrollY <= 10 && playerAnimFrame == 4) || (scrollX >= 5 && scrollX <= 6 && scrollY >= 10 && scrollY >= 10 && playerAnimFrame == 3)) {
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
    private void performAction(int i) {
        hero.idle = false;
        hero.face(i);
        // The area is sampled at the centre of the hero's collision box.
        int areaId = areaIdAt(hero.posX + hero.boxX + hero.boxWidth / 2, hero.posY + hero.boxY + hero.boxHeight / 2);
        int scriptIndex;
        // entering a new area with a script attached runs it, unless it is an NPC script
        if ((scriptIndex = scriptIndexAt(hero.posX + hero.boxX + hero.boxWidth / 2, hero.posY + hero.boxY + hero.boxHeight / 2)) != -1
                && lastAreaId != areaId && gameState == 5 && !scriptNames[scriptIndex].startsWith("npcs")) {
            try {
                runScript(initPanel, "/" + scriptNames[scriptIndex]);
                // State 3 is set only when the script starts without throwing.
                gameState = 3;
            } catch (Exception ex) {
                System.out.println("ex====主角脚本");
            }
        }
        // This is updated after the script check, so that check compares against the area from the
        // previous step.
        lastAreaId = areaId;
        int blockedIndex = -1;
        if (i <= 4) {
            if (canMove(hero, hero.direction)) {
                stepMove(hero.direction);
            } else {
                // When the direct step is blocked, the hero slides along the wall. Any non-zero
                // selectedIndex left by that is kept.
                slideAlongWall(i);
                if (selectedIndex != 0) {
                    blockedIndex = selectedIndex;
                }
            }
        }
        hero.setAnim(i);
        // After a free step selectedIndex becomes -1. It keeps a value only while the hero is
        // blocked.
        selectedIndex = blockedIndex;
        speedCount++;
        // The roll is 1 to 100. An eventChance of 30 passes on rolls up to 30, about 30% of the
        // time, and only after more than speed steps.
        if (eventActive && speedCount > speed && eventChance >= Math.abs(random.nextInt() % 100) + 1) {
            try {
                // The step counter restarts whenever the roll passes.
                speedCount = 0;
                if (gameState == 5) {
                    return;
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }
}
