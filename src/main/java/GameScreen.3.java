import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable {
    byte state;
    byte previousState;
    int[][] inventory;
    int[] arkValues;
    Image backdrop;
    int selectedIndex2;
    boolean confirmOpen;
    int feedAmount;
    Image cursorImage2;
    boolean doubleEffect;
    int[][] bagSourceItems;
    Image[] itemIcons;
    int[][] gridItems;
    int itemMenuIndex;
    Menu detailMenu;
    Image borderImage;
    Menu actionMenu;
    boolean dragging;
    int soundVolume;
    int showCount;
    int hideCount;
    Menu helpMenu2;

    /**
     * Every direction and fire flag is cleared on any key release, whatever the state. Only state
     * 60 also ends a drag.
     */
    protected final void keyReleased(int keyCode) {
        GameBase.firePressed = false;
        GameBase.rightPressed = false;
        GameBase.leftPressed = false;
        GameBase.downPressed = false;
        GameBase.upPressed = false;

        if (this.state != 60) return;

        this.dragging = false;
    }

    /**
     * Each gridItems row holds an index into itemNames and a count. A null result from
     * filterByLayout gives a single placeholder entry. loadIcons is called with the list in both
     * branches, null included.
     */
    private void initItemMenu() {
        this.backdrop = loadImage("/cangku_beijing.png");
        this.cursorImage2 = loadImage("/ddicon/iconkuang.png");
        if (this.itemIcons == null) {
            this.borderImage = loadImage("/kuang1.png");
        }
        this.itemMenuIndex = 0;
        this.gridItems = this.filterByLayout(this.bagSourceItems);
        this.initMode(1);
        if (this.gridItems != null) {
            String[] menuItems = new String[this.gridItems.length];
            int i2 = 0;
            while (i2 < menuItems.length) {
                menuItems[i2] = itemNames[this.gridItems[i2][0]] + "      X" + this.gridItems[i2][1];
                ++i2;
            }
            this.loadIcons(this.gridItems);
            // The offsets center a 176x208 layout. For example, a 240x320 screen puts the menu at
            // x = 32 + 10 = 42 and y = 56 - 20 + 48 = 84.
            this.detailMenu = new Menu(null, menuItems, (GameBase.screenWidth - 176) / 2 + 10, (GameBase.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.detailMenu.scrollable = true;
            this.detailMenu.framed = false;
            this.detailMenu.layout();
        } else {
            this.loadIcons(this.gridItems);
            String[] menuItems = new String[1];
            int i2 = 0;
            while (i2 < menuItems.length) {
                menuItems[i2] = "没有物品";
                ++i2;
            }
            this.detailMenu = new Menu(null, menuItems, (GameBase.screenWidth - 176) / 2 + 10, (GameBase.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
            this.detailMenu.scrollable = true;
            this.detailMenu.framed = false;
            this.detailMenu.layout();
        }
        this.state = 27;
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
        if (this.inventory[this.selectedIndex2][1] >= amount) {
            switch (type) {
                case 6: {
                    if (this.doubleEffect) {
                        this.arkValues[0] += 2 * (GameData.lifeBonus[idx] * amount);
                    } else {
                        this.arkValues[0] += GameData.lifeBonus[idx] * amount;
                    }
                    break;
                }
                case 7: {
                    if (this.doubleEffect) {
                        this.arkValues[1] += 2 * (GameData.magicBonus[idx] * amount);
                    } else {
                        this.arkValues[1] += GameData.magicBonus[idx] * amount;
                    }
                    break;
                }
                case 8: {
                    if (this.doubleEffect) {
                        this.arkValues[2] += 2 * (GameData.attackBonus[idx] * amount);
                    } else {
                        this.arkValues[2] += GameData.attackBonus[idx] * amount;
                    }
                    break;
                }
                case 9: {
                    if (this.doubleEffect) {
                        this.arkValues[3] += 2 * (GameData.defenseBonus[idx] * amount);
                    } else {
                        this.arkValues[3] += GameData.defenseBonus[idx] * amount;
                    }
                    break;
                }
                case 10: {
                    if (this.doubleEffect) {
                        this.arkValues[4] += 2 * (GameData.agilityBonus[idx] * amount);
                    } else {
                        this.arkValues[4] += GameData.agilityBonus[idx] * amount;
                    }
                    break;
                }
                case 11: {
                    if (this.doubleEffect) {
                        this.arkValues[5] += 2 * (GameData.hitBonus[idx] * amount);
                    } else {
                        this.arkValues[5] += GameData.hitBonus[idx] * amount;
                    }
                    break;
                }
            }
            // Items are removed only after the bonus is applied, and by the id stored in the
            // selected inventory row.
            this.removeItem(this.inventory[this.selectedIndex2][0], amount, true);
        }
        this.actionMenu.layout();
        this.feedAmount = 0;
        this.confirmOpen = false;
    }

    private void initHelpMenu() {
        this.helpMenu2 = new Menu(null, Labels.helpLines, 2, 40, Labels.helpLines.length, 1, 200);
        this.helpMenu2.setupPaging();
        this.helpMenu2.setupScroll();
        this.helpMenu2.layout();
        // The current state is saved so the help screen can return to it. hideNotify overwrites
        // the same field.
        this.previousState = this.state;
        this.state = 106;
    }

    /**
     * Codes 3 and 102 lower the volume and codes 4 and 104 raise it, each in steps of 8 within 0
     * to 100. For example, 96 rises to 100 rather than 104, and 4 drops to 0. The volume is read
     * again from PlayerData each time rather than taken from the field.
     */
    private void adjustVolume(int direction) {
        this.soundVolume = PlayerData.getVolume();
        switch (direction) {
            case 3:
            case 102: {
                // At the limit the player is not touched, but settings are still saved below.
                if (this.soundVolume <= 0) break;
                this.soundVolume -= 8;
                if (this.soundVolume < 0) {
                    this.soundVolume = 0;
                }
                soundPlayer.setVolume(this.soundVolume);
                break;
            }
            case 4:
            case 104: {
                if (this.soundVolume >= 100) break;
                this.soundVolume += 8;
                if (this.soundVolume > 100) {
                    this.soundVolume = 100;
                }
                soundPlayer.setVolume(this.soundVolume);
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
        this.hideCount = 1 + this.hideCount;
        this.visible = false;
        this.soundVolume = PlayerData.getVolume();
        soundPlayer.setVolume(0);
        if (this.state == 11) {
        }
        this.previousState = this.state;
    }

    /**
     * The state is restored from previousState, so whatever last wrote that field decides which
     * screen resumes. visible is set only after the repaint request.
     */
    protected final void showNotify() {
        this.showCount = 1 + this.showCount;
        soundPlayer.setVolume(this.soundVolume);
        this.state = this.previousState;
        this.repaint();
        this.visible = true;
    }

    // Describes the stat bonuses packed into the given flags.
    private static String buildEffectText(int flags) {
        // A type code not listed in the switch yields an empty string.
        StringBuffer sb = new StringBuffer("");
        int type = GameBase.unpack(flags, 2);
        int val1 = GameBase.unpack(flags, 4);
        int val2 = GameBase.unpack(flags, 5);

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

}
