import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The single game thread. Each pass moves the clock on, reacts to a pending SMS result, runs the
 * handler for the current state, and then waits out the rest of GameCanvas.frameDelay. The loop
 * never returns.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    int controlledActor;
    byte state;
    byte previousState;
    static Script activeScript;
    public static int cameraX;
    public static int cameraY;
    int loadTimer;
    int tickCount;
    boolean unlockPending;
    int unlockTimer;
    Image[] logoImages;
    int logoTimer;
    int logoFrames;
    int[][] particles;
    boolean particlesPaused;
    ListMenu messageMenu;
    boolean messageShown;
    int scrollRemainX;
    int scrollRemainY;
    int scrollStep;
    int blinkFrame;
    int messageDuration;
    int messageElapsed;
    Fader fader;
    boolean fading;
    Image fadeImage;
    int currentAction;
    int[][] livestock;
    int smallAnimalCount;
    int largeAnimalCount;
    int eggLayersGrown;
    int othersGrown;
    int eggLayerType;
    boolean endingPending;
    int[] scores;
    static boolean cropGrowthEnabled = false;
    public static boolean fishingDisabled = false;
    public static int fishingTimer = 0;
    public static int feedStock = 0;
    public static int smallProduceTotal = 0;
    public static int largeProduceTotal = 0;
    int craftStep;
    int walkDirection;
    int stepCount;
    int stepLimit;
    boolean scriptWalking;
    static Vector actors = new Vector(30);
    static Vector remainingActors = new Vector(3);
    Actor player;
    int money;
    boolean pushing;
    byte pushDirection;
    int pushMode;
    int slideTimer;
    int slideHold;
    int curtainMode;
    boolean curtainShown;
    int curtainPos;
    static boolean[] eventFlags;
    boolean purchasedUnlock;
    boolean luckyHook;
    boolean purchasedBoost;
    Image[] menuImages;
    int auxCounter;
    Image[] iconImages;
    byte tick;
    byte minute;
    byte hour;
    byte day;
    byte month;
    byte weekday;
    boolean clockRunning;
    boolean dayCycleActive;
    ListMenu optionMenu;
    ListMenu recipeMenu;
    int[] recipeIds;
    int craftableCount;
    int productCount;
    int craftIndex;
    ListMenu ingredientMenu;
    Overlay overlay;
    Image panelImage;
    int creditsTimer;
    public int textScroll;
    Image titleImage;
    Image[] titleFrames;
    ListMenu colorMenu;
    boolean adjustingColor;
    int colorStep;
    Image loadingImage;
    Image loadingBarImage;
    int smsItem;
    byte stateBeforeSms;
    ListMenu smsMenu;
    Image introImage;
    String[] introLines;
    int introBarPos;
    int introBarMax;
    int introBarStep;
    int smsType;
    byte smsResult;

    public final void run() {
        while (true) {
            long currentTimeMillis = System.currentTimeMillis();
            super.frameCount++;
            // Pick the ending once the final season is reached
            if (endingPending && hour >= 7) {
                // The average uses integer division, so a sum of 516 gives 86 and passes "> 85",
                // while 515 gives 85 and fails. The branches are tested in order and the first
                // match sets the record value: 1, 2, 4, or 3 as the fallback. Every branch clears
                // endingPending, so the ending script starts only once.
                int scoreSum = scores[0] + scores[1] + scores[2] + scores[3] + scores[4] + scores[5];
                if (money >= 10000 && scoreSum / 6 > 85 && smallAnimalCount >= 3 && largeAnimalCount >= 3) {
                    endingPending = false;
                    saveRecord("ark70", 1);
                    runScript(activeScript, "/end.s");
                } else if (scoreSum / 6 <= 85 && smallAnimalCount >= 1 && largeAnimalCount >= 1 && money >= 5000) {
                    endingPending = false;
                    saveRecord("ark70", 2);
                    runScript(activeScript, "/end.s");
                } else if (smallAnimalCount <= 1 && money >= 5000 && largeAnimalCount >= 1 && scoreSum / 6 > 60) {
                    endingPending = false;
                    saveRecord("ark70", 2);
                    runScript(activeScript, "/end.s");
                } else if (largeAnimalCount <= 1 && smallAnimalCount >= 1 && money >= 5000 && scoreSum / 6 > 60) {
                    endingPending = false;
                    saveRecord("ark70", 2);
                    runScript(activeScript, "/end.s");
                } else if (money <= 5000 && smallAnimalCount >= 1 && largeAnimalCount >= 1 && scoreSum / 6 > 60) {
                    endingPending = false;
                    saveRecord("ark70", 2);
                    runScript(activeScript, "/end.s");
                } else if (money <= 1000 && smallAnimalCount == 0 && largeAnimalCount == 0 && scoreSum / 6 < 30) {
                    endingPending = false;
                    saveRecord("ark70", 4);
                    runScript(activeScript, "/end.s");
                } else {
                    endingPending = false;
                    saveRecord("ark70", 3);
                    runScript(activeScript, "/end.s");
                }
            }
            // Game clock: ticks, minutes, hours, days, months, weekdays
            if (clockRunning) {
                // There are eight ticks to a minute and one tick per frame, so a game hour takes 8
                // × 60 = 480 frames.
                if (tick < 7) {
                    tick++;
                } else {
                    tick = 0;
                    if (minute < 59) {
                        minute++;
                    } else {
                        minute = 0;
                        if (hour < 23) {
                            hour++;
                            // The growth stage in column 4 is 1 while elapsed hours are below item
                            // data field 6, and 2 up to field 7. It becomes 3 from field 8.
                            // Between fields 7 and 8 the stage is left as it was.
                            if (cropGrowthEnabled) {
                                for (int i1 = 0; i1 < 18; i1++) {
                                    if (GameData.crops[i1][0] != -1) {
                                        if (hoursSince(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) < GameCanvas.getItemData(GameData.crops[i1][0], 6)) {
                                            GameData.crops[i1][4] = 1;
                                        } else if (hoursSince(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) <= GameCanvas.getItemData(GameData.crops[i1][0], 7)) {
                                            GameData.crops[i1][4] = 2;
                                        } else if (hoursSince(GameData.crops[i1][1], GameData.crops[i1][2], GameData.crops[i1][3]) >= GameCanvas.getItemData(GameData.crops[i1][0], 8)) {
                                            GameData.crops[i1][4] = 3;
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
                                    for (int i1 = 0; i1 < 9; i1++) {
                                        for (int i2 = 0; i2 < 18; i2++) {
                                            if (GameData.crops[i2][0] != -1 && !GameData.cropPaused[i2]) {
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
                                        for (int i2 = 0; i2 < livestock.length; i2++) {
                                            if (feedStock <= smallAnimalCount + largeAnimalCount * 2 && livestock[i2][0] != -1) {
                                                if (livestock[i2][1] == 23) {
                                                    if (livestock[i2][2] == 30) {
                                                        if (livestock[i2][3] == 9) {
                                                            livestock[i2][1] = 6;
                                                            livestock[i2][2] = 30;
                                                            livestock[i2][3] = 8;
                                                        } else {
                                                            livestock[i2][2] = 1;
                                                            livestock[i2][3]++;
                                                        }
                                                    } else {
                                                        livestock[i2][1] = 0;
                                                        livestock[i2][2]++;
                                                    }
                                                } else {
                                                    livestock[i2][1]++;
                                                }
                                            }
                                        }
                                    }
                                    // The pause flags are cleared only here, so a pause set during
                                    // the day still holds for every later hour until the next
                                    // bedtime.
                                    for (int i1 = 0; i1 < GameData.cropPaused.length; i1++) {
                                        GameData.cropPaused[i1] = false;
                                    }
                                    // Fed grown animals yield produce; large ones eat twice as much
                                    if (smallAnimalCount != 0 || largeAnimalCount != 0) {
                                        if (feedStock > 0) {
                                            othersGrown = 0;
                                            eggLayersGrown = 0;
                                            for (int i1 = 0; i1 < livestock.length; i1++) {
                                                if (hoursSince(livestock[i1][1], livestock[i1][2], livestock[i1][3]) >= GameCanvas.getItemData(livestock[i1][0], 7)) {
                                                    if (livestock[i1][0] == eggLayerType) {
                                                        eggLayersGrown++;
                                                    } else {
                                                        othersGrown++;
                                                    }
                                                }
                                            }
                                            if (feedStock >= eggLayersGrown + othersGrown * 2) {
                                                largeProduceTotal += othersGrown;
                                                smallProduceTotal += eggLayersGrown;
                                            } else if (feedStock >= eggLayersGrown) {
                                                smallProduceTotal += eggLayersGrown;
                                                largeProduceTotal += (feedStock - eggLayersGrown) / 2;
                                            } else if (feedStock < eggLayersGrown) {
                                                smallProduceTotal += feedStock;
                                            }
                                            // The daily use is counted over all animals, grown or
                                            // not, at 1 per small and 2 per large. With 2 small
                                            // and 1 large the need is 4, so a stock of 3 drops to
                                            // 0 and a stock of 10 drops to 6.
                                            if (feedStock >= smallAnimalCount + largeAnimalCount * 2) {
                                                feedStock -= smallAnimalCount + largeAnimalCount * 2;
                                            } else {
                                                feedStock = 0;
                                            }
                                            othersGrown = 0;
                                            eggLayersGrown = 0;
                                        } else {
                                            feedStock = 0;
                                        }
                                    }
                                    runScript(activeScript, "/sleep.s");
                                } else {
                                    // Every unpaused crop's start moves one hour forward each game
                                    // hour. The gap it measures therefore keeps pace with the
                                    // clock only during hours when its paused flag is set.
                                    for (int i1 = 0; i1 < 18; i1++) {
                                        if (GameData.crops[i1][0] != -1 && !GameData.cropPaused[i1]) {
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
                                    if (feedStock < smallAnimalCount + largeAnimalCount * 2) {
                                        for (int i1 = 0; i1 < 8; i1++) {
                                            if (livestock[i1][0] != -1) {
                                                if (livestock[i1][1] == 23) {
                                                    if (livestock[i1][2] == 30) {
                                                        if (livestock[i1][3] == 9) {
                                                            livestock[i1][1] = 6;
                                                            livestock[i1][2] = 30;
                                                            livestock[i1][3] = 8;
                                                        } else {
                                                            livestock[i1][2] = 1;
                                                            livestock[i1][3]++;
                                                        }
                                                    } else {
                                                        livestock[i1][1] = 0;
                                                        livestock[i1][2]++;
                                                    }
                                                } else {
                                                    livestock[i1][1]++;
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
            // updateFrame is skipped while loading in state 19.
            if (state != 19) {
                updateFrame();
            }
            if (unlockPending) {
                // Counting from 0 to 10 and then unlocking means input is freed on the eleventh
                // frame after unlockPending was set.
                if (unlockTimer < 10) {
                    unlockTimer++;
                } else {
                    GameCanvas.inputLocked = false;
                    unlockPending = false;
                    unlockTimer = 0;
                }
            }
            // SMS result: -5 idle, 0 sent, 1 cancelled, 2 failed
            if (smsResult != -5) {
                System.out.println("temp = " + smsResult);
                System.out.println("smstype = " + smsType);
                // smsResult is set back to -5 before any other step, so each result is handled on
                // one frame only. Types 2 and 3 both set purchasedUnlock. Type 0 adds 10000 money.
                if (smsResult == 0) {
                    smsResult = -5;
                    switch (smsType) {
                        case 0:
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            addMoney(10000, true);
                            showPanel(4);
                            break;
                        case 1:
                            // This gives ten of each of items 8 through 15.
                            for (int i1 = 0; i1 < 8; i1++) {
                                giveItem(8 + i1, 10, false);
                            }
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            showPanel(4);
                            break;
                        case 2:
                            purchasedUnlock = true;
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            showPanel(4);
                            break;
                        case 3:
                            purchasedUnlock = true;
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            showPanel(4);
                            break;
                        case 4:
                            purchasedBoost = true;
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            showPanel(4);
                            break;
                        case 5:
                            luckyHook = true;
                            state = stateBeforeSms;
                            GameCanvas.gameMode = 3;
                            showPanel(4);
                            break;
                        default:
                            break;
                    }
                } else if (smsResult == 1) {
                    smsResult = -5;
                    // Type 5 goes back to the earlier state with no message, both on cancel and on
                    // failure.
                    if (smsType == 5) {
                        state = stateBeforeSms;
                    } else {
                        state = stateBeforeSms;
                        showMessage("\u53d1\u9001\u5df2\u53d6\u6d88", 3000, "", "", "", "");
                        // Game mode 5 is kept after a cancel. Every other mode is set to 3.
                        if (GameCanvas.gameMode != 5) {
                            GameCanvas.gameMode = 3;
                        } else {
                            GameCanvas.gameMode = 5;
                        }
                        if (smsMenu != null) {
                            smsMenu.refresh();
                        }
                        switch (smsType) {
                            case 1:
                                switch (smsItem) {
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
                } else if (smsResult == 2) {
                    smsResult = -5;
                    if (smsType == 5) {
                        state = stateBeforeSms;
                    } else {
                        state = stateBeforeSms;
                        GameCanvas.gameMode = 3;
                        switch (smsType) {
                            case 1:
                                switch (smsItem) {
                                    case 8:
                                        resetMenu(0);
                                        break;
                                    default:
                                        showMessage("\u53d1\u9001\u5931\u8d25", 3000, "", "", "", "");
                                        if (smsMenu != null) {
                                            smsMenu.refresh();
                                        }
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        showMessage("\u53d1\u9001\u5931\u8d25", 3000, "", "", "", "");
                        if (smsMenu != null) {
                            smsMenu.refresh();
                        }
                    }
                }
            }
            switch (state) {
                case -4:
                    // When the fader reports that it is done, the screen returns to the state
                    // saved in previousState. The fade image is dropped before the collection.
                    if (fader.update(0, 0)) {
                        state = previousState;
                        fading = false;
                        fadeImage = null;
                        GameCanvas.gameMode = 3;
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
                    runSplash();
                    break;
                case 0:
                    logoTimer++;
                    logoFrames++;
                    // If logoTimer starts at zero or above, this leaves for state 1 after the
                    // first frame.
                    if (logoTimer > 0) {
                        state = 1;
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
                        for (int i1 = 0; i1 < particles.length; i1++) {
                            // A particle falls 2 pixels per frame. Once it passes screenHeight -
                            // 24, it respawns at a y between -99 and 0 and an x between 5 and 164.
                            if (particles[i1][2] > GameCanvas.screenHeight - 24) {
                                particles[i1][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                particles[i1][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                particles[i1][2] += 2;
                            }
                            // Column 3 swings back and forth between about -5 and 5, and column 4
                            // holds its current direction.
                            if (particles[i1][3] > 4) {
                                particles[i1][4] = 1;
                            } else if (particles[i1][3] < -4) {
                                particles[i1][4] = 0;
                            }
                            if (particles[i1][4] == 1) {
                                particles[i1][3]--;
                            } else {
                                particles[i1][3]++;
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
                    if (currentAction == 67 && !fishingDisabled && fishingTimer >= 100 && player.sprite.isPlaying(player.direction - 1 + 4, player.direction - 1 + 4)) {
                        int escapeRoll;
                        // The lucky hook forces the roll to 0, which is always below 50, so the
                        // fish never gets away.
                        if (luckyHook) {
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
                                awardItem(16, 1, true);
                            } else if (catchRoll > 20 && catchRoll <= 60) {
                                awardItem(17, 1, true);
                            } else if (catchRoll > 5 && catchRoll <= 20) {
                                awardItem(17, 1, true);
                            } else {
                                awardItem(19, 1, true);
                            }
                        } else {
                            showMessage("\u5440\uff01\uff01\u592a\u5012\u9709\u4e86\uff0c\u53c8\u8131\u94a9\u4e86\u3002\u3002\u3002",
                                    3000, "", "", "", "");
                        }
                        // Both outcomes reset the timer and release input, so the next bite needs
                        // another full wait.
                        fishingTimer = 0;
                        GameCanvas.inputLocked = false;
                    }
                    // Menu images are released on the first frame back on the map.
                    if (menuImages != null) {
                        menuImages = null;
                        iconImages[0] = null;
                        panelImage = null;
                        System.gc();
                    }
                    if (pushing) {
                        if (pushMode == 1) {
                            Actor actor = getActor(controlledActor);
                            actor.face(pushDirection);
                            // The post-increment allows stepLimit + 1 moves. With stepLimit 3,
                            // moves happen at stepCount 0, 1, 2 and 3. stepCount is also used by
                            // scripted walking.
                            if (stepCount++ <= stepLimit) {
                                if (canMove(actor, pushDirection)) {
                                    actor.walking = true;
                                    moveActor(actor, actor.direction);
                                    actor.walking = false;
                                }
                            } else {
                                pushing = false;
                                GameCanvas.gameMode = 3;
                                GameCanvas.inputLocked = false;
                                stopActor(actor);
                            }
                        } else if (pushMode == 2) {
                            Actor actor = getActor(controlledActor);
                            actor.face(pushDirection);
                            if (canMove(actor, pushDirection)) {
                                actor.walking = true;
                                moveActor(actor, actor.direction);
                                actor.walking = false;
                            } else {
                                pushing = false;
                                GameCanvas.gameMode = 3;
                                GameCanvas.inputLocked = false;
                                stopActor(actor);
                            }
                        }
                    }
                    if (scriptWalking) {
                        // controlledActor -1 means the player walks. When the walk ends, control
                        // goes back to the player and input is unlocked.
                        if (stepCount++ <= stepLimit) {
                            if (controlledActor == -1) {
                                walkPlayer(walkDirection);
                            } else {
                                Actor actor = getActor(controlledActor);
                                actor.step(walkDirection);
                                if (canMove(actor, actor.direction)) {
                                    actor.walking = true;
                                    moveActor(actor, actor.direction);
                                    actor.walking = false;
                                }
                                actor.face(walkDirection);
                            }
                        } else {
                            GameCanvas.autoWalk = false;
                            GameCanvas.inputLocked = false;
                            scriptWalking = false;
                            GameCanvas.gameMode = 3;
                            controlledActor = -1;
                        }
                    } else {
                        updateControl();
                    }
                    // Index 0 is the player
                    for (int i1 = 1; i1 < actors.size(); i1++) {
                        Actor actor = (Actor) actors.elementAt(i1);
                        if (actor.walking && tickCount % 3 == 0) {
                            byte facing = actor.direction;
                            actor.face(facing);
                            actor.step(facing);
                            if (canMove(actor, actor.direction)) {
                                moveActor(actor, actor.direction);
                                // In game mode 5, a successful move releases the controlled actor
                                // when the earlier state was 21.
                                if (GameCanvas.gameMode == 5 && previousState == 21) {
                                    controlledActor = -1;
                                    previousState = 11;
                                }
                            } else {
                                actor.walking = false;
                            }
                            actor.face(facing);
                            actor.walking = true;
                        }
                        if (!actor.frozen && actor.walking && !actor.frozen) {
                            if (actor.kind != 4) {
                                moveActor(actor, 10);
                            } else {
                                updateSpecialActor(actor);
                            }
                        }
                    }
                    // In game mode 5, the ending script starts once exactly one actor remains and
                    // event flag 0 is set.
                    if (GameCanvas.gameMode == 5 && remainingActors.size() == 1 && eventFlags[0]) {
                        runScript(activeScript, "/end.s");
                    }
                    repaint();
                    break;
                case 19:
                    loadTimer++;
                    // Loading waits eleven frames. The player is appended to actors, and the loop
                    // in state 11 skips index 0, so the player has to end up as the first element.
                    if (loadTimer > 10) {
                        if (overlay != null) {
                            overlay = null;
                        }
                        if (titleImage != null) {
                            titleImage = null;
                        }
                        titleFrames = null;
                        titleFrames = new Image[3];
                        loadWorld();
                        loadScene();
                        player = new Actor(null, 0, 0);
                        player.frozen = true;
                        actors.addElement(player);
                        cameraX = 0;
                        cameraY = 0;
                        state = 10;
                        GameCanvas.inputLocked = false;
                        tickCount = 0;
                        GameCanvas.resetState();
                        loadingImage = GameCanvas.loadImage("/load1.png");
                        loadingBarImage = GameCanvas.loadImage("/load2.png");
                        state = 10;
                    }
                    repaint();
                    break;
                case 21:
                    if (blinkFrame++ > 3) {
                        blinkFrame = 0;
                    }
                    repaint();
                    break;
                case 22:
                case 62:
                    messageElapsed += GameCanvas.frameDelay;
                    // A duration of zero or below never times out here. When the message closes,
                    // the screen goes back to the overlay state 57 if an overlay exists.
                    if (messageDuration > 0 && messageElapsed >= messageDuration) {
                        messageShown = false;
                        messageElapsed = 0;
                        messageMenu = null;
                        setCommandSet(3);
                        if (overlay == null) {
                            state = previousState;
                        } else {
                            state = 57;
                        }
                    }
                    repaint();
                    break;
                case 23:
                    // Scroll the camera by the remaining offset
                    if (scrollRemainX > 0) {
                        scrollRemainX -= scrollStep;
                        cameraX -= scrollStep;
                    }
                    if (scrollRemainX < 0) {
                        scrollRemainX += scrollStep;
                        cameraX += scrollStep;
                    }
                    if (scrollRemainY > 0) {
                        scrollRemainY -= scrollStep;
                        cameraY -= scrollStep;
                    }
                    if (scrollRemainY < 0) {
                        scrollRemainY += scrollStep;
                        cameraY += scrollStep;
                    }
                    // Camera offsets are kept at zero or below.
                    if (cameraX > 0) {
                        cameraX = 0;
                    }
                    if (cameraY > 0) {
                        cameraY = 0;
                    }
                    if (state == 23 && scrollRemainX == 0 && scrollRemainY == 0) {
                        GameCanvas.inputLocked = false;
                        state = 11;
                        setCommandSet(3);
                    }
                    repaint();
                    break;
                case 24:
                    // After 30 frames, the slide position moves up 5 pixels per frame from the
                    // middle of the screen until it reaches 24 or less. It then holds for six more
                    // frames before input is freed. For example, with screenHeight 208 it starts
                    // at 104 and reaches 24 at slideTimer 46.
                    if (slideTimer > 30 && GameCanvas.screenHeight / 2 - (slideTimer - 30) * 5 <= 24) {
                        if (slideHold > 5) {
                            GameCanvas.inputLocked = false;
                        } else {
                            slideHold++;
                        }
                    } else {
                        slideTimer++;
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
                            if (curtainPos < 24) {
                                curtainPos++;
                                break;
                            }
                            curtainPos = 24;
                            GameCanvas.inputLocked = false;
                            state = 11;
                            setCommandSet(3);
                            break;
                        case 1:
                            if (curtainPos > 0) {
                                curtainPos--;
                                break;
                            }
                            curtainPos = 0;
                            curtainShown = false;
                            GameCanvas.inputLocked = false;
                            state = 11;
                            setCommandSet(3);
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
                    creditsTimer++;
                    repaint();
                    break;
                case 57:
                    if (overlay != null) {
                        overlay.update();
                    }
                    repaint();
                    break;
                case 58:
                    // Crafting: consume the ingredients once, then give the product
                    if (craftStep == 0) {
                        for (int i1 = 0; i1 < GameData.recipeIngredients[recipeIds[craftIndex]].length; i1++) {
                            takeItem(GameData.recipeIngredients[recipeIds[craftIndex]][i1], GameData.recipeAmounts[recipeIds[craftIndex]][i1], false);
                        }
                        ingredientMenu = null;
                        craftStep++;
                        giveItem(GameData.recipeProducts[recipeIds[craftIndex]], 1, false);
                    }
                    // The counts follow the recipe highlighted in recipeMenu, while the crafting
                    // above used craftIndex. The option menu is rebuilt on every frame.
                    productCount = countItem(GameData.recipeProducts[recipeIds[recipeMenu.selected()]]);
                    craftableCount = countCraftable(recipeIds[recipeMenu.selected()]);
                    optionMenu = new ListMenu(null, Texts.craftOptions, 2, 40, Texts.craftOptions.length, 1, 80);
                    optionMenu.layout();
                    optionMenu.reset();
                    optionMenu.refresh();
                    repaint();
                    break;
                case 59:
                    repaint();
                    break;
                case 60:
                    // Adjust one ARGB component of the custom color
                    if (adjustingColor) {
                        switch (colorMenu.cursor) {
                            case 0:
                                GameCanvas.colorAlpha += colorStep;
                                if (GameCanvas.colorAlpha > 255) {
                                    GameCanvas.colorAlpha = 255;
                                }
                                if (GameCanvas.colorAlpha < 0) {
                                    GameCanvas.colorAlpha = 0;
                                }
                                break;
                            case 1:
                                GameCanvas.colorRed += colorStep;
                                if (GameCanvas.colorRed > 255) {
                                    GameCanvas.colorRed = 255;
                                }
                                if (GameCanvas.colorRed < 0) {
                                    GameCanvas.colorRed = 0;
                                }
                                break;
                            case 2:
                                GameCanvas.colorGreen += colorStep;
                                if (GameCanvas.colorGreen > 255) {
                                    GameCanvas.colorGreen = 255;
                                }
                                if (GameCanvas.colorGreen < 0) {
                                    GameCanvas.colorGreen = 0;
                                }
                                break;
                            case 3:
                                GameCanvas.colorBlue += colorStep;
                                if (GameCanvas.colorBlue > 255) {
                                    GameCanvas.colorBlue = 255;
                                }
                                if (GameCanvas.colorBlue < 0) {
                                    GameCanvas.colorBlue = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // This packs the values as 0xAARRGGBB. For example, alpha 255, red 0,
                        // green 128, blue 0 gives 0xFF008000. Any alpha above 127 overflows int to
                        // a negative value, but the bits stay the same.
                        GameCanvas.customColor = GameCanvas.colorAlpha * 16777216 + GameCanvas.colorRed * 65536 + GameCanvas.colorGreen * 256 + GameCanvas.colorBlue;
                    }
                    repaint();
                    break;
                case 63:
                    if (particles != null) {
                        for (int i1 = 0; i1 < particles.length; i1++) {
                            if (particles[i1][2] > GameCanvas.screenHeight - 24) {
                                particles[i1][2] = -Math.abs(GameCanvas.random.nextInt()) % 100;
                                particles[i1][1] = Math.abs(GameCanvas.random.nextInt()) % 160 + 5;
                            } else {
                                particles[i1][2] += 2;
                            }
                            if (particles[i1][3] > 4) {
                                particles[i1][4] = 1;
                            } else if (particles[i1][3] < -4) {
                                particles[i1][4] = 0;
                            }
                            if (particles[i1][4] == 1) {
                                particles[i1][3]--;
                            } else {
                                particles[i1][3]++;
                            }
                        }
                    }
                    // Intro: a new picture and text every 60 frames
                    if (super.frameCount <= 300 && super.frameCount % 60 == 0) {
                        int page = super.frameCount / 60;
                        introImage = GameCanvas.loadImage("/e" + (page + 1) + ".png");
                        introLines = GameCanvas.wrapText(Texts.introTexts[page], 60);
                        textScroll = 0;
                    }
                    if (introBarPos < introBarMax) {
                        introBarPos += introBarStep;
                    } else {
                        introBarPos = introBarMax;
                    }
                    // The intro ends after frame 400, so the last page stays on screen for 100
                    // frames.
                    if (super.frameCount > 400) {
                        introImage = null;
                        particles = null;
                        endIntro();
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
            while (System.currentTimeMillis() - currentTimeMillis < GameCanvas.frameDelay) {
                Thread.yield();
            }
        }
    }
}
