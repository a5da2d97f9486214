import java.util.Vector;

/**
 * Screen that reacts to menu selections by moving the byte gameState between codes and by
 * building, showing and dropping Menu objects.
 */
public final class GameScreen extends GameBase implements Runnable {
    private UiHelper uiHelper = new UiHelper();
    /**
     * Byte state code, so values must stay within -128..127. This method sets, for example, 27 for
     * the item list, 35 for item actions, 100 for SMS confirmation and 120 after a purchase
     * starts.
     */
    byte gameState;
    int saveFlag;
    boolean questItemsShown;
    String nameKey;
    Menu namePrompt;
    Menu nameChoiceMenu;
    String[] saveSlotLabels;
    String[] loadSlotLabels;
    int craftCounter;
    /**
     * Static, so every GameScreen shares one party list; 3 is only the starting capacity.
     */
    static Vector partyMembers = new Vector<>(3);
    int money;
    Menu smsShopMenu;
    byte[][] slotTable;
    Menu shopItemMenu;
    int[][] equipmentList;
    int[][] gemSockets;
    int[][] inventory;
    int[][] questItems;
    int[][][] equipped;
    int selectedHero;
    Menu mainMenu;
    String[] descLines;
    boolean descScrollable;
    int[][] itemList;
    Menu questItemMenu;
    int itemCategory;
    Menu itemMenu;
    Menu targetMenu;
    Menu consumableMenu;
    Menu materialMenu;
    Menu gemItemMenu;
    Menu socketMenu;
    Menu equipItemMenu;
    Menu restoreItemMenu;
    int selectedItem;
    Menu discardConfirm;
    Menu socketSelectMenu;
    Menu gemNotice;
    Menu noGemNotice;
    int selectedSocket;
    Menu gemChoiceMenu;
    int[][] gemList;
    Menu inlayConfirm;
    int chosenGem;
    Menu specialItemMenu;
    Menu slotMenu;
    int selectedSlot;
    int slotRow;
    Menu equipSlotMenu;
    Menu equipChoiceMenu;
    int equipSlot;
    int[] equipChoiceIndices;
    Menu equipConfirm;
    Menu craftNotice;
    Menu craftMissingNotice;
    Menu recipeMenu;
    int[] recipeIds;
    int selectedRecipe;
    Menu craftConfirm;
    MenuPanel activePanel;
    Menu storeMenu;
    Menu storeBuyMenu;
    Menu storeSellMenu;
    Menu storeEquipMenu;
    Menu storeInfoMenu;
    Menu sellConfirm;
    Menu systemMenu;
    Menu saveMenu;
    Menu loadMenu;
    Menu titleLoadMenu;
    Menu optionsMenu;
    int volume;
    String[] helpLines;
    byte helpMode;
    int helpScroll;
    Menu smsConfirm;
    /**
     * Set only with a category row, or 1 from quick buy; it is always written together with
     * smsItem.
     */
    int pendingIndex;
    byte prevState;
    Menu shopCategoryMenu;
    Menu quickBuyMenu;
    boolean extendedSystemMenu;
    boolean featureOwned;
    Menu seedShopMenu;
    Menu debugMenu;
    Menu toolShopMenu;
    int smsItem;
    /**
     * Holds the byte returned by whichever uiHelper purchase call the SMS confirmation made.
     */
    byte purchaseResult;

    /**
     * Finds the menu that fired by reference (==), not by label, so each Menu field must still
     * hold the instance that fired for its branch to run. Setting a field to null or replacing it
     * makes later callbacks from the old instance fall through every branch. index is the chosen
     * row of that menu.
     */
    public final void onMenuSelected(Object source, int index) {
        if ((Menu) source == shopItemMenu) {
            return;
        }
        if ((Menu) source == seedShopMenu) {
            // attribute 3 is the item's price
            int price = GameBase.itemAttribute(Labels.seedItems[index], 3);
            // Buying needs money >= price, so an exact balance is allowed and leaves 0. For
            // example, money 50 and price 50 give a purchase and money 0.
            if (money < price) {
                // State 101 with a 2000 ms message, then back to the category menu.
                gameState = 101;
                showMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                shopCategoryMenu.show();
                return;
            }
            gameState = 107;
            addItem(Labels.seedItems[index], 1, true);
            seedShopMenu.show();
            // The price is subtracted after the item is added. The check above keeps money from
            // going negative here.
            money -= price;
        } else {
            if ((Menu) source == smsShopMenu) {
                switch (index) {
                    case 0:
                        // The state before the confirmation is kept in prevState; the confirmation
                        // itself runs in state 100.
                        prevState = gameState;
                        gameState = 100;
                        // smsItem records which offer the confirmation belongs to. It is read when
                        // smsConfirm fires, where 5 selects the fishing purchase.
                        smsItem = 0;
                        smsConfirm = new Menu("\u83b7\u5f97 10000 \u91d1\u5e01\u7684\u63f4\u52a9\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8ba9\u6f58\u8fbe\u8fbe\u7684\u519c\u573a\u751f\u6d3b\u66f4\u52a0\u6ecb\u6da6\u5427\uff01                                            ",
                                Labels.yesNo, 0, 82, 2, 1, 150);
                        smsConfirm.init();
                        smsConfirm.show();
                        return;
                    case 1:
                        prevState = gameState;
                        gameState = 100;
                        smsConfirm = new Menu("\u968f\u673a\u5f69\u793c\uff0c\u80fd\u591f\u968f\u673a\u83b7\u5f97\u4efb\u610f\u7269\u54c1 50 \u4e2a\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8fd9\u4e2a\u5b9d\u7bb1\u91cc\u5230\u5e95\u662f\u4ec0\u4e48\u5462\uff1f\u771f\u60f3\u77e5\u9053\u554a\u3002                          ",
                                Labels.yesNo, 0, 82, 2, 1, 150);
                        smsConfirm.init();
                        smsConfirm.show();
                        smsItem = 1;
                        return;
                    case 2:
                        // One shared featureOwned flag gates offers 2 to 5. Once it is true, all
                        // four show the already-bought message instead of a confirmation.
                        if (!featureOwned) {
                            prevState = gameState;
                            gameState = 100;
                            smsConfirm = new Menu("\u548c\u6751\u6c11\u4ea4\u6d41\u4f1a\u83b7\u5f97 2 \u500d\u7684\u597d\u611f\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u4e0d\u8bba\u662f\u8c01\u90fd\u559c\u6b22\u6211\uff0c\u6211\u5c31\u662f\u4eb2\u5584\u5927\u4f7f\uff01                                ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            smsConfirm.init();
                            smsConfirm.show();
                            smsItem = 2;
                            return;
                        }
                        gameState = 101;
                        showMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        shopCategoryMenu.show();
                        return;
                    case 3:
                        if (!featureOwned) {
                            prevState = gameState;
                            gameState = 100;
                            smsConfirm = new Menu("\u53ea\u8981\u5356\u4e1c\u897f\u5c31\u80fd\u83b7\u5f97 2 \u500d\u7684\u91d1\u94b1\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8fd9\u5c31\u662f\u8d22\u8fd0\u4ea8\u901a\uff01                                                                                 ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            smsConfirm.init();
                            smsConfirm.show();
                            smsItem = 3;
                            return;
                        }
                        gameState = 101;
                        showMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        shopCategoryMenu.show();
                        return;
                    case 4:
                        if (!featureOwned) {
                            prevState = gameState;
                            gameState = 100;
                            smsConfirm = new Menu("\u6f58\u8fbe\u8fbe\u6536\u83b7\u65f6\u80fd\u591f\u6536\u83b7 2 \u500d\u7684\u7269\u54c1\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u5728\u6211\u7684\u519c\u573a\uff0c\u4e0d\u8bba\u662f\u4f5c\u7269\uff0c\u8fd8\u662f\u7272\u755c\u90fd\u80fd\u591f\u53cc\u500d\u6536\u83b7\uff0c\u8fd9\u91cc\u5c31\u662f\u4e30\u9976\u4e4b\u5730\uff01",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            smsConfirm.init();
                            smsConfirm.show();
                            smsItem = 4;
                            return;
                        }
                        gameState = 101;
                        showMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        shopCategoryMenu.show();
                        return;
                    case 5:
                        if (!featureOwned) {
                            prevState = gameState;
                            gameState = 100;
                            smsConfirm = new Menu("\u83b7\u5f97\u767e\u5206\u767e\u7684\u4e0a\u94a9\u51e0\u7387\uff0c\u53ea\u97001\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u53ea\u8981\u662f\u6cb3\u91cc\u7684\u4e1c\u897f\uff0c\u6211\u90fd\u80fd\u9493\u4e0a\u6765\uff0c\u6211\u5c31\u662f\u9493\u9c7c\u4e4b\u795e\uff01\uff01                       ",
                                    Labels.yesNo, 0, 82, 2, 1, 150);
                            smsConfirm.init();
                            smsConfirm.show();
                            smsItem = 5;
                            return;
                        }
                        gameState = 101;
                        showMessage("\u529f\u80fd\u5df2\u8d2d\u4e70", 2000, "", "", "", "");
                        shopCategoryMenu.show();
                        break;
                    default:
                        break;
                }
                return;
            }
            if ((Menu) source == toolShopMenu) {
                int price = GameBase.itemAttribute(Labels.toolItems[index], 3);
                if (money < price) {
                    gameState = 101;
                    showMessage("\u94b1\u4e0d\u591f\uff0c\u8bf7\u53bb\u6362\u70b9\u96f6\u82b1\u94b1", 2000, "", "", "", "");
                    shopCategoryMenu.show();
                    return;
                }
                // Tool purchases use state 108 where seed purchases use 107; both re-show their
                // own shop menu.
                gameState = 108;
                addItem(Labels.toolItems[index], 1, true);
                toolShopMenu.show();
                money -= price;
            } else if ((Menu) source == quickBuyMenu) {
                int price = GameBase.itemAttribute(Labels.seedItems[index], 3);
                // Quick buy without enough money does not show a message. It opens the SMS
                // confirmation for offer 3, with pendingIndex 1 and the confirmLabels rows.
                if (money < price) {
                    smsItem = 3;
                    this.pendingIndex = 1;
                    prevState = gameState;
                    gameState = 100;
                    smsConfirm = new Menu(null, Labels.confirmLabels, 0, 0, 1, 1, 100);
                    smsConfirm.frame();
                    smsConfirm.init();
                    smsConfirm.show();
                    return;
                }
                // Unlike the shop branches, this passes false to addItem and shows its own
                // one-second tip naming the item.
                addItem(Labels.seedItems[index], 1, false);
                shopItemMenu.show();
                showTip(new StringBuffer().append("\u63d0\u793a:\n\u5f97\u52301\u4e2a").append(GameBase.itemNames[Labels.seedItems[index]]).toString(), 1000);
                // The quick-buy menu is dropped after one purchase, so further selections from it
                // match no branch.
                quickBuyMenu = null;
                money -= price;
            } else {
                if ((Menu) source == shopCategoryMenu) {
                    // Any category row records smsItem 2 and the row in pendingIndex before the
                    // switch. Rows 0 to 6 do nothing more here, and row 7 leaves the shop.
                    smsItem = 2;
                    this.pendingIndex = index;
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
                            leaveShop();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == debugMenu) {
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
                if ((Menu) source == smsConfirm) {
                    // Row 0 confirms the offer. The dialog is dropped before the purchase starts
                    // so a second selection from it matches no branch.
                    if (index == 0) {
                        smsConfirm = null;
                        // Offer 5 goes through the fishing purchase call; every other smsItem uses
                        // startPurchase. Both results land in purchaseResult, and the state
                        // becomes 120.
                        if (smsItem == 5) {
                            purchaseResult = uiHelper.startFishingPurchase((byte) 11);
                        } else {
                            purchaseResult = uiHelper.startPurchase((byte) 11);
                        }
                        gameState = 120;
                        return;
                    }
                    // Any other row cancels and returns to the SMS shop in state 70, not to
                    // prevState.
                    smsConfirm = null;
                    gameState = 70;
                    smsShopMenu.show();
                    return;
                }
                if ((Menu) source == nameChoiceMenu) {
                    // -1 means nameKey has no option slot, and then no option value is written.
                    if (indexOfName(nameKey) != -1) {
                        GameBase.optionValues[indexOfName(nameKey)] = index;
                    }
                    setScreen(3);
                    namePrompt = null;
                    nameChoiceMenu = null;
                    // The state to return to depends on whether a panel is open: 11 without one,
                    // 57 with one.
                    if (activePanel == null) {
                        gameState = 11;
                    } else {
                        gameState = 57;
                    }
                    // Only a request to the VM after both name menus are dropped; collection is
                    // not guaranteed.
                    System.gc();
                    return;
                }
                if ((Menu) source == equipSlotMenu) {
                    // Only heroes 0 to 2 get an equipment list; any other selectedHero leaves this
                    // branch without showing a menu.
                    if (selectedHero <= 2) {
                        // Row 7 of the slot menu lists the same items as row 6. The equipped[...]
                        // lookups below still use the unmapped getSelected() row.
                        equipSlot = equipSlotMenu.getSelected();
                        if (equipSlot == 7) {
                            equipSlot = 6;
                        }
                        // column 2 holds the heroes allowed to wear the item: 1, 2, 3 alone or combined as 12, 13, 23, 123
                        int count = 0;
                        for (int row = 0; row < equipmentList.length; row++) {
                            if (equipmentList[row][0] >= 0 && equipSlot == equipmentList[row][1] && (selectedHero == 0
                                    ? equipmentList[row][2] == 1 || equipmentList[row][2] == 12 || equipmentList[row][2] == 13 || equipmentList[row][2] == 123
                                    : selectedHero == 1 ? equipmentList[row][2] == 2 || equipmentList[row][2] == 12 || equipmentList[row][2] == 23 || equipmentList[row][2] == 123
                                    : selectedHero != 2 || equipmentList[row][2] == 3 || equipmentList[row][2] == 13 || equipmentList[row][2] == 23
                                    || equipmentList[row][2] == 123)) {
                                count++;
                            }
                        }
                        if (count == 0 && equipped[selectedHero][equipSlotMenu.getSelected()][0] < 0) {
                            int pos = 1;
                            // Entry 0 is the unequip row and maps to -1, so matching rows start at
                            // position 1. For example, two matching items give labels of length 3
                            // and equipChoiceIndices {-1, rowA, rowB}.
                            String[] labels = new String[count + 1];
                            equipChoiceIndices = new int[count + 1];
                            labels[0] = "\u5378\u4e0b\u88c5\u5907";
                            equipChoiceIndices[0] = -1;
                            for (int row = 0; row < equipmentList.length; row++) {
                                if (equipmentList[row][0] >= 0 && equipSlot == equipmentList[row][1] && (selectedHero == 0
                                        ? equipmentList[row][2] == 1 || equipmentList[row][2] == 12 || equipmentList[row][2] == 13 || equipmentList[row][2] == 123
                                        : selectedHero == 1
                                        ? equipmentList[row][2] == 2 || equipmentList[row][2] == 12 || equipmentList[row][2] == 23 || equipmentList[row][2] == 123
                                        : selectedHero != 2 || equipmentList[row][2] == 3 || equipmentList[row][2] == 13 || equipmentList[row][2] == 23
                                        || equipmentList[row][2] == 123)) {
                                    labels[pos] = GameBase.equipNames[equipmentList[row][0]];
                                    equipChoiceIndices[pos] = row;
                                    pos++;
                                }
                            }
                            equipChoiceMenu = new Menu(null, labels, 112, 68, 6, 1, 80);
                            equipChoiceMenu.lineSpacing = 25;
                            equipChoiceMenu.show();
                            return;
                        }
                        int pos = 1;
                        String[] labels = new String[count + 1];
                        equipChoiceIndices = new int[count + 1];
                        labels[0] = "\u5378\u4e0b\u88c5\u5907";
                        equipChoiceIndices[0] = -1;
                        for (int row = 0; row < equipmentList.length; row++) {
                            if (equipmentList[row][0] >= 0 && equipSlot == equipmentList[row][1] && (selectedHero == 0
                                    ? equipmentList[row][2] == 1 || equipmentList[row][2] == 12 || equipmentList[row][2] == 13 || equipmentList[row][2] == 123
                                    : selectedHero == 1 ? equipmentList[row][2] == 2 || equipmentList[row][2] == 12 || equipmentList[row][2] == 23 || equipmentList[row][2] == 123
                                    : selectedHero != 2 || equipmentList[row][2] == 3 || equipmentList[row][2] == 13 || equipmentList[row][2] == 23
                                    || equipmentList[row][2] == 123)) {
                                labels[pos] = GameBase.equipNames[equipmentList[row][0]];
                                equipChoiceIndices[pos] = row;
                                pos++;
                            }
                        }
                        equipChoiceMenu = new Menu(null, labels, 112, 68, 6, 1, 80);
                        equipChoiceMenu.lineSpacing = 25;
                        equipChoiceMenu.show();
                        return;
                    }
                } else if ((Menu) source == craftNotice) {
                    if (index == 0) {
                        // Acknowledging the craft notice resets craftCounter and returns to the
                        // recipe list in state 59.
                        craftCounter = 0;
                        recipeMenu.show();
                        gameState = 59;
                        craftNotice = null;
                        return;
                    }
                } else if ((Menu) source == craftMissingNotice) {
                    if (index == 0) {
                        recipeMenu.show();
                        gameState = 59;
                        craftMissingNotice = null;
                        return;
                    }
                } else {
                    if ((Menu) source == equipChoiceMenu) {
                        // Choosing unequip on an empty slot (negative id) shows a notice with no
                        // options instead of a yes/no question.
                        if (equipped[selectedHero][equipSlotMenu.getSelected()][0] < 0 && equipChoiceMenu.getSelected() == 0) {
                            equipConfirm = new Menu("\u6ca1\u6709\u88c5\u5907\uff0c\u4e0d\u80fd\u5378\u4e0b", null, 0, 0, 0, 1, 80);
                            equipConfirm.frame();
                            equipConfirm.init();
                            equipConfirm.show();
                            return;
                        }
                        if (equipChoiceMenu.getSelected() == 0) {
                            equipConfirm = new Menu("\u662f\u5426\u5378\u4e0b\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            equipConfirm.frame();
                            equipConfirm.init();
                            equipConfirm.show();
                            return;
                        }
                        // A non-negative id in column 0 means the slot is occupied, so the
                        // question is about replacing; an empty slot gets the equip question.
                        if (equipped[selectedHero][equipSlotMenu.getSelected()][0] >= 0) {
                            equipConfirm = new Menu("\u662f\u5426\u66ff\u6362\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                            equipConfirm.frame();
                            equipConfirm.init();
                            equipConfirm.show();
                            return;
                        }
                        equipConfirm = new Menu("\u662f\u5426\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 80);
                        equipConfirm.frame();
                        equipConfirm.init();
                        equipConfirm.show();
                        return;
                    }
                    if ((Menu) source == equipConfirm) {
                        return;
                    }
                    if ((Menu) source == recipeMenu) {
                        selectedRecipe = index;
                        // count the materials held in the required amount
                        int satisfied = 0;
                        // satisfied counts materials, not units. A material held in a larger
                        // amount than needed still counts once.
                        for (int m = 0; m < Recipes.materials[recipeIds[selectedRecipe]].length; m++) {
                            if (countItem(Recipes.materials[recipeIds[selectedRecipe]][m]) >= Recipes.amounts[recipeIds[selectedRecipe]][m]) {
                                satisfied++;
                            }
                        }
                        // Craftable only when every material meets its amount. A recipe with no
                        // materials gives 0 == 0 and is always offered for crafting.
                        if (satisfied == Recipes.materials[recipeIds[selectedRecipe]].length) {
                            craftConfirm = new Menu(new StringBuffer().append("\u662f\u5426\u8981\u5408\u6210\u51fa")
                                    .append(GameBase.itemNames[Recipes.products[recipeIds[recipeMenu.getSelected()]]]).toString(), Labels.yesNo, 0, 0, 2, 1, 80);
                            craftConfirm.frame();
                            craftConfirm.init();
                            craftConfirm.show();
                            return;
                        }
                        craftMissingNotice = new Menu(null, Labels.backLabels, 2, 40, 1, 1, 80);
                        craftMissingNotice.frame();
                        craftMissingNotice.init();
                        craftMissingNotice.show();
                        // State -2 while the missing-materials notice is open. Row 0 of that
                        // notice returns to state 59.
                        gameState = -2;
                    } else {
                        if ((Menu) source == craftConfirm) {
                            switch (index) {
                                case 0:
                                    craft();
                                    return;
                                case 1:
                                    craftConfirm = null;
                                    recipeMenu.show();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // The store branches only set a state (44 or 43) or return; the sell
                        // question also moves to state 44.
                        if ((Menu) source == storeEquipMenu) {
                            gameState = 44;
                            return;
                        }
                        if ((Menu) source == storeBuyMenu) {
                            gameState = 43;
                            return;
                        }
                        if ((Menu) source == storeMenu) {
                            return;
                        }
                        if ((Menu) source == storeInfoMenu) {
                            return;
                        }
                        if ((Menu) source == storeSellMenu) {
                            sellConfirm = new Menu("\u5356\u51fa\u8be5\u88c5\u5907\uff1f", Labels.yesNo, 0, 0, 2, 1, 100);
                            sellConfirm.frame();
                            sellConfirm.init();
                            sellConfirm.show();
                            gameState = 44;
                            return;
                        }
                        if ((Menu) source == sellConfirm) {
                            return;
                        }
                        if ((Menu) source == slotMenu) {
                            selectedSlot = index;
                            // A non-negative entry for this row and slot stops here; a negative
                            // entry continues past this branch with nothing further done.
                            if (slotTable[slotRow][selectedSlot] >= 0) {
                                return;
                            }
                        } else {
                            if ((Menu) source == inlayConfirm) {
                                return;
                            }
                            if ((Menu) source == gemChoiceMenu) {
                                // gemList rows are {item id, count}. The id is kept for the inlay,
                                // and the count only appears in the labels.
                                chosenGem = gemList[index][0];
                                String prompt;
                                // -1 marks an empty socket, which gets the inlay prompt; otherwise
                                // the prompt names both the current gem and the chosen one.
                                if (gemSockets[selectedItem][selectedSocket] == -1) {
                                    prompt = new StringBuffer().append("\u662f\u5426\u9576\u5d4c").append(gemLabel(chosenGem))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                } else {
                                    prompt = new StringBuffer().append("\u662f\u5426\u628a").append(gemLabel(gemSockets[selectedItem][selectedSocket]))
                                            .append("\u7684\u5b9d\u77f3\u66f4\u6362\u4e3a").append(gemLabel(chosenGem))
                                            .append("\u7684\u5b9d\u77f3").toString();
                                }
                                inlayConfirm = new Menu(prompt, Labels.yesNo, 0, 100, 2, 1, 120);
                                inlayConfirm.frame();
                                inlayConfirm.init();
                                inlayConfirm.show();
                                return;
                            }
                            if ((Menu) source == gemNotice) {
                                gameState = 27;
                                gemNotice = null;
                                return;
                            }
                            if ((Menu) source == noGemNotice) {
                                gameState = 27;
                                noGemNotice = null;
                                itemMenu.show();
                                return;
                            }
                            if ((Menu) source == socketSelectMenu) {
                                selectedSocket = index;
                                gemList = collectGems();
                                // A null result is treated as having no gems. Both socket menus
                                // are dropped and the state is -3 while the notice shows; the
                                // notice returns to the item list in state 27.
                                if (gemList == null) {
                                    socketMenu = null;
                                    socketSelectMenu = null;
                                    gameState = -3;
                                    noGemNotice = new Menu("\u63d0\u793a:\n\u6ca1\u6709\u9576\u5d4c\u7528\u7684\u5b9d\u77f3", null,
                                            0, 0, 0, 1, 150);
                                    noGemNotice.frame();
                                    noGemNotice.init();
                                    noGemNotice.show();
                                    return;
                                }
                                String[] labels = new String[gemList.length];
                                for (int n = 0; n < labels.length; n++) {
                                    labels[n] = new StringBuffer().append(GameBase.itemNames[gemList[n][0]]).append("      X")
                                            .append(gemList[n][1]).toString();
                                }
                                // (screenHeight - 208) / 2 centres a 208-pixel-high area. For
                                // example, a height of 320 gives y = 56.
                                gemChoiceMenu = new Menu(null, labels, 5, (GameBase.screenHeight - 208) / 2, 7, 1, 164);
                                gemChoiceMenu.init();
                                gemChoiceMenu.show();
                                gameState = 37;
                            } else {
                                if ((Menu) source == discardConfirm) {
                                    return;
                                }
                                if ((Menu) source == equipItemMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.equipNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 1:
                                            equipItemMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == socketMenu) {
                                    return;
                                }
                                if ((Menu) source == materialMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.itemNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 1:
                                            materialMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == gemItemMenu) {
                                    switch (index) {
                                        case 0:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.itemNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 1:
                                            gemItemMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == specialItemMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                specialItemMenu = null;
                                                // One row per party member, in Vector order, named
                                                // through each member's nameIndex.
                                                String[] labels = new String[partyMembers.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((PartyMember) partyMembers.elementAt(n)).nameIndex];
                                                }
                                                targetMenu = new Menu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMenu.frame();
                                                targetMenu.init();
                                                targetMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.itemNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 2:
                                            specialItemMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == restoreItemMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                saveMenu = null;
                                                if (systemMenu != null) {
                                                    systemMenu = null;
                                                }
                                                consumableMenu = null;
                                                restoreItemMenu = null;
                                                String[] labels = new String[partyMembers.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((PartyMember) partyMembers.elementAt(n)).nameIndex];
                                                }
                                                targetMenu = new Menu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMenu.frame();
                                                targetMenu.init();
                                                targetMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.itemNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 2:
                                            consumableMenu = null;
                                            restoreItemMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == consumableMenu) {
                                    switch (index) {
                                        case 0:
                                            {
                                                consumableMenu = null;
                                                restoreItemMenu = null;
                                                String[] labels = new String[partyMembers.size()];
                                                for (int n = 0; n < labels.length; n++) {
                                                    labels[n] = Labels.heroNames[((PartyMember) partyMembers.elementAt(n)).nameIndex];
                                                }
                                                targetMenu = new Menu(null, labels, 0, 0, labels.length, 1, 60);
                                                targetMenu.frame();
                                                targetMenu.init();
                                                targetMenu.show();
                                                return;
                                            }
                                        case 1:
                                            discardConfirm = new Menu(new StringBuffer().append("\u8981\u4e22\u5f03")
                                                    .append(GameBase.itemNames[itemList[selectedItem][0]]).append("\u5417\uff1f").toString(), Labels.yesNo, 0,
                                                    0, 2, 1, 100);
                                            discardConfirm.frame();
                                            discardConfirm.init();
                                            discardConfirm.show();
                                            return;
                                        case 2:
                                            consumableMenu = null;
                                            restoreItemMenu = null;
                                            gameState = 27;
                                            itemMenu.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == targetMenu) {
                                    return;
                                }
                                if ((Menu) source == itemMenu) {
                                    selectedItem = itemMenu.getSelected();
                                    // A null list means the placeholder row was chosen, so there
                                    // is no item to act on.
                                    if (itemList == null) {
                                        return;
                                    }
                                    // attribute 1 is the item type, attribute 0 its subtype
                                    switch (itemCategory) {
                                        case 0:
                                            switch (GameBase.itemAttribute(itemList[selectedItem][0], 1)) {
                                                case 0:
                                                case 1:
                                                case 5:
                                                case 7:
                                                    // For item types 0, 1, 5 and 7, subtypes 0, 3, 6, 9,
                                                    // 12 and 15 open restoreItemMenu; any other subtype
                                                    // opens consumableMenu. Both use the same options
                                                    // and state 35.
                                                    if (GameBase.itemAttribute(itemList[selectedItem][0], 0) != 0 && GameBase.itemAttribute(itemList[selectedItem][0], 0) != 3
                                                            && GameBase.itemAttribute(itemList[selectedItem][0], 0) != 6 && GameBase.itemAttribute(itemList[selectedItem][0], 0) != 9
                                                            && GameBase.itemAttribute(itemList[selectedItem][0], 0) != 12 && GameBase.itemAttribute(itemList[selectedItem][0], 0) != 15) {
                                                        consumableMenu = new Menu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                        consumableMenu.frame();
                                                        consumableMenu.init();
                                                        consumableMenu.show();
                                                        gameState = 35;
                                                        return;
                                                    }
                                                    restoreItemMenu = new Menu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                    restoreItemMenu.frame();
                                                    restoreItemMenu.init();
                                                    restoreItemMenu.show();
                                                    gameState = 35;
                                                    return;
                                                case 6:
                                                    specialItemMenu = new Menu(null, Labels.useOptions, 0, 0, 3, 1, 50);
                                                    specialItemMenu.frame();
                                                    specialItemMenu.init();
                                                    specialItemMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case 1:
                                            return;
                                        case 2:
                                            switch (GameBase.itemAttribute(itemList[selectedItem][0], 1)) {
                                                case 2:
                                                case 4:
                                                    materialMenu = new Menu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    materialMenu.frame();
                                                    materialMenu.init();
                                                    materialMenu.show();
                                                    gameState = 35;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case 3:
                                            switch (GameBase.itemAttribute(itemList[selectedItem][0], 1)) {
                                                case 3:
                                                    gemItemMenu = new Menu(null, Labels.discardOptions, 0, 0, 2, 1, 50);
                                                    gemItemMenu.frame();
                                                    gemItemMenu.init();
                                                    gemItemMenu.show();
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
                                if ((Menu) source == mainMenu) {
                                    switch (index) {
                                        case 0:
                                            openPage(0);
                                            return;
                                        case 1:
                                            {
                                                itemCategory = 0;
                                                itemList = filterItems(inventory);
                                                if (itemList != null) {
                                                    String[] labels = new String[itemList.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameBase.itemNames[itemList[n][0]])
                                                                .append("      X").append(itemList[n][1]).toString();
                                                    }
                                                    sortItems(itemList);
                                                    // (screenWidth - 176) / 2 + 10 and (screenHeight -
                                                    // 208) / 2 + 28 place the list inside a centred
                                                    // 176x208 area. For example, a 240x320 screen gives
                                                    // x = 42 and y = 84.
                                                    itemMenu = new Menu(null, labels, (GameBase.screenWidth - 176) / 2 + 10,
                                                            (GameBase.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    itemMenu.scrollable = true;
                                                    itemMenu.closable = false;
                                                    itemMenu.show();
                                                } else {
                                                    // With nothing in the inventory, a single
                                                    // placeholder row is shown and itemList stays null.
                                                    // The itemMenu branch checks for that null and
                                                    // ignores the selection.
                                                    String[] labels = new String[1];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = "\u6ca1\u6709\u7269\u54c1";
                                                    }
                                                    itemMenu = new Menu(null, labels, (GameBase.screenWidth - 176) / 2 + 10,
                                                            (GameBase.screenHeight - 208) / 2 - 20 + 48, 5, 1, 140);
                                                    itemMenu.scrollable = true;
                                                    itemMenu.closable = false;
                                                    itemMenu.show();
                                                }
                                                gameState = 27;
                                                return;
                                            }
                                        case 2:
                                            return;
                                        case 3:
                                            sortItems(itemList);
                                            openPage(1);
                                            loadEquipView();
                                            gameState = 28;
                                            return;
                                        case 4:
                                            openForge();
                                            return;
                                        case 5:
                                            {
                                                itemList = filterQuestItems(questItems);
                                                if (itemList != null) {
                                                    String[] labels = new String[itemList.length];
                                                    for (int n = 0; n < labels.length; n++) {
                                                        labels[n] = new StringBuffer().append(GameBase.itemNames[itemList[n][0]]).append("")
                                                                .append(itemList[n][1]).append("\u4e2a").toString();
                                                    }
                                                    questItemMenu = new Menu(null, labels, 110, 3, 12, 1, 120);
                                                    questItemMenu.show();
                                                    descLines = GameBase.wrapText(GameBase.itemDescriptions[itemList[0][0]], 85);
                                                    // Descriptions longer than 10 wrapped lines become
                                                    // scrollable. The first quest item's description is
                                                    // shown as soon as the list opens.
                                                    if (descLines.length > 10) {
                                                        descScrollable = true;
                                                    } else {
                                                        descScrollable = false;
                                                    }
                                                    gameState = 33;
                                                    return;
                                                }
                                                // Without quest items, the main menu comes back
                                                // instead of a list and the flag is cleared.
                                                showMessage("\u63d0\u793a:\n\u6ca1\u6709\u4efb\u52a1\u9053\u5177", 12340, "", "",
                                                        "", "");
                                                questItemsShown = false;
                                                mainMenu.show();
                                                return;
                                            }
                                        case 6:
                                            openStatus();
                                            return;
                                        case 7:
                                            // The row count always equals the chosen label array's
                                            // length, so the menu shows every option at once.
                                            if (extendedSystemMenu) {
                                                systemMenu = new Menu(null, Labels.systemOptionsFull, 0, 0, Labels.systemOptionsFull.length, 1, 160);
                                            } else {
                                                systemMenu = new Menu(null, Labels.systemOptions, 0, 0, Labels.systemOptions.length, 1, 100);
                                            }
                                            systemMenu.frame();
                                            systemMenu.init();
                                            systemMenu.show();
                                            gameState = 26;
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == systemMenu) {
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
                                                String[] names = new String[(slots = saveSlotNames()).length - 1];
                                                for (int n = 0; n < names.length; n++) {
                                                    names[n] = slots[n];
                                                }
                                                saveSlotLabels = names;
                                                saveMenu = new Menu(null, names, 12, 12, names.length, 1, 150);
                                                saveMenu.slotMode = true;
                                                saveMenu.frame();
                                                saveMenu.init();
                                                saveMenu.show();
                                                gameState = 55;
                                                return;
                                            }
                                        case 2:
                                            {
                                                String[] slots = saveSlotNames();
                                                loadSlotLabels = slots;
                                                loadMenu = new Menu(null, slots, 12, 12, slots.length, 1, 150);
                                                loadMenu.slotMode = true;
                                                loadMenu.frame();
                                                loadMenu.init();
                                                loadMenu.show();
                                                gameState = 56;
                                                return;
                                            }
                                        case 3:
                                            // Help starts at the top, with the text wrapped to
                                            // width 130, in state 6 and help mode 2.
                                            helpScroll = 0;
                                            helpLines = GameBase.wrapText(Labels.helpText, 130);
                                            gameState = 6;
                                            helpMode = 2;
                                            return;
                                        case 4:
                                            systemMenu = null;
                                            exitTo(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((Menu) source == saveMenu) {
                                    // Saving to the chosen slot closes the shop category and
                                    // system menus, if open, and returns to state 11 with a
                                    // confirmation message.
                                    saveGame(index);
                                    saveFlag = 1;
                                    saveMenu = null;
                                    if (shopCategoryMenu != null) {
                                        shopCategoryMenu = null;
                                    }
                                    if (systemMenu != null) {
                                        systemMenu = null;
                                    }
                                    gameState = 11;
                                    showMessage("\u4fdd\u5b58\u6210\u529f", 2000, "", "", "", "");
                                    return;
                                }
                                if ((Menu) source == loadMenu) {
                                    saveFlag = 1;
                                    // The loadMenu row is the slot number, since that list is not
                                    // shortened.
                                    int slot = index;
                                    loadMenu = null;
                                    loadGame(slot);
                                    return;
                                }
                                if ((Menu) source == titleLoadMenu) {
                                    int slot = index;
                                    // State 3 is set before loading, so any state that loadGame
                                    // sets comes later and wins.
                                    gameState = 3;
                                    loadGame(slot);
                                    return;
                                }
                                if ((Menu) source == optionsMenu) {
                                    switch (index) {
                                        // Row 5 sets the tint to fixed values and the volume to
                                        // 60, and applies the volume to the player at once. Other
                                        // rows change nothing here.
                                        case 5:
                                            GameBase.tintR = 178;
                                            GameBase.tintG = 134;
                                            GameBase.tintB = 134;
                                            GameBase.tintA = 134;
                                            volume = 60;
                                            GameBase.soundPlayer.setVolume(volume);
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
}
