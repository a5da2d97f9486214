import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameBase implements Runnable {

    String recordPrefix = "sg";
    String infoText;
    int lastX;
    int lastY;
    int heroX;
    int heroY;
    int heroWidth;
    int heroHeight;
    byte heroState;
    boolean hasSavedState;
    String[] bufaWords;
    byte gameState;
    public static int scrollX;
    public static int scrollY;
    int auxCounter;
    Image sceneImage;
    Image[] sceneImages;
    int[][] sceneLayout;
    boolean sceneReleased;
    Image[] cachedImages;
    int[][] inventory;
    int equippedItemId;
    int seedCount;
    String iconSuffix;
    int[][] animalStats;
    int chickenFeeds;
    int cowFeeds;
    int chickenCount;
    int cowCount;
    boolean paused;
    int[] arkValues;
    public static int grassLeft = 0;
    public static int eggCount = 0;
    public static int coinScore = 0;
    static Vector sprites = new Vector(30);
    static Vector partyList = new Vector(3);
    Actor player;
    int coins;
    int[] expPoints;
    int[] nextCost;
    int[] upgradeLevel;
    static int[] currentHp = new int[6];
    static int[] attack = new int[6];
    static int[] currentMp = new int[6];
    static int[] defense = new int[6];
    static int[] agility = new int[6];
    static int[] hitRate = new int[6];
    static int[] health = new int[6];
    static int[] luck = new int[6];
    static int[] speed = new int[6];
    static int[] mana = new int[6];
    boolean doubleEffect;
    boolean doubleMode;
    boolean hasBoat;
    boolean hasBoost;
    int[][] fieldLayoutA;
    int[][] doorTiles;
    int[][] bagSourceItems;
    int[][] chestPositions;
    int[][] cooldownTable;
    int[][] gemPack;
    int[][][] equipSlots;
    int[][][] equipSlotsBackup;
    int equipIndex;
    Menu listWindow;
    int auxIndex;
    Menu equipMenu;
    byte baseStrength;
    byte baseAgility;
    byte baseIntellect;
    byte baseVitality;
    byte baseLuck;
    byte baseSpirit;
    boolean dayRollover;
    Menu animalList;
    int[] animalIds;
    int animalFood;
    int animalValue;
    String[] animalInfo;
    Menu mainMenu;
    Menu activeMenu;
    Menu loadPromptMenu;
    Menu altMenu;

    private void loadGame(int recordIndex) {
        try { 
            for (int i = 0; i < cachedImages.length; i++) {
                cachedImages[i] = null;
            } 
            // With the create flag set, opening a missing save slot makes an empty store, so a
            // never-used slot takes the no-records branch below instead of throwing.
            RecordStore recStore = RecordStore.openRecordStore(
                recordPrefix + recordIndex, true);
            //没有存档
            if (recStore.getNumRecords() <= 0) {
                viewMode = 3;
                recStore.closeRecordStore();
                if (loadPromptMenu != null) {
                    gameState = 3;
                    loadPromptMenu = null;
                    return;
                }
                viewMode = 5;
                if (altMenu != null) {
                    gameState = 101;
                    altMenu.show();
                    activeMenu = null;
                    return;
                }
                gameState = 26;
                mainMenu.show();
                activeMenu = null;
                return;
            }

            // Past this point the current session is torn down, so a failed read later leaves a
            // half-reset game.
            hasSavedState = true;

            resetState();
            if (sceneImage != null) {
                sceneReleased = true;
                sceneImage = null;
                sceneImages = null;
                sceneLayout = null;
                if (loadPromptMenu != null) {
                    loadPromptMenu = null;
                }
            }
            
            viewMode = 5;
            // Pending commands from the old session must not run against the loaded state.
            commandQueue.removeAllElements();
            super.frameCount = 0;
            //存档流程：清除既有内容
            releaseResources();
            sprites = null;
            partyList = null;
            sprites = new Vector(30);
            partyList = new Vector(3);
            player = null;
            // The player is rebuilt first so it sits at index 0 of both sprites and partyList.
            // Other members are appended after the save data is read.
            player = new Actor(null, 0, 0);
            player.isHero = true;
            sprites.addElement(player);
            partyList.addElement(player);
            
            // Every read below must follow the writer's field order and types exactly. Inserting,
            // removing or retyping any field shifts all later values.
            byte[] data = recStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The global variable count is stored as a short ahead of the values.
            int len = dis.readShort();
            byte[] textByte;
            byte[] currWindowNumBytes;
            String textString;
            for (int i = 0; i < len; i++) {
                globalVars[i] = dis.readInt();
            }
            scrollX = dis.readShort();
            scrollY = dis.readShort();

            player.x = dis.readShort();
            player.y = dis.readShort();
            player.width = dis.readShort();
            player.height = dis.readShort();
            player.state = dis.readByte();
            baseStrength = dis.readByte();
            baseAgility = dis.readByte();
            baseIntellect = dis.readByte();
            baseVitality = dis.readByte();
            baseLuck = dis.readByte();
            baseSpirit = dis.readByte();
            equippedItemId = dis.readInt();
            seedCount = dis.readInt();
            iconSuffix = dis.readUTF(); 
            chickenFeeds = dis.readInt();
            eggCount = dis.readInt();
            coinScore = dis.readInt();
            cowFeeds = dis.readInt();
         
            paused = dis.readBoolean();
            dayRollover = dis.readBoolean();
            grassLeft = dis.readInt();
            cowCount = dis.readInt();
            chickenCount = dis.readInt();
            doubleEffect = dis.readBoolean();
            doubleMode = dis.readBoolean();
            hasBoat = dis.readBoolean();
            hasBoost = dis.readBoolean();
            // Array sizes are not stored in the record. Each loop reads as many values as the
            // array already holds, so resizing an array breaks older saves.
            for (int i = 0; i < arkValues.length; i++) {
                arkValues[i] = dis.readInt();
            }
            
            for (int i = 0; i < animalStats.length; i++) {
               for (int j = 0; j < animalStats[i].length; j++) {
                  animalStats[i][j] = dis.readInt();
               } 
            }
            
            for (int i = 0; i < inventory.length; i++) {
               for (int j = 0; j < inventory[i].length; j++) {
                  inventory[i][j] = dis.readInt();
               } 
             }
            
            for (int i = 0; i < GameData.questValues.length; i++) {
               for (int j = 0; j < GameData.questValues[i].length; j++) {
                  GameData.questValues[i][j] = dis.readInt();
               } 
             }
            
            for (int i = 0; i < GameData.deadFlags.length; i++) {
            GameData.deadFlags[i] = dis.readBoolean();
            }
            for(int i = 0; i < GameData.deadFlags.length; i++) {
            GameData.statusFlags[i] = dis.readBoolean();
            }
            for (int i = 0; i < bufaWords.length; i++) {
                bufaWords[i] = dis.readUTF();
            }
            
            for (int i = 0; i < bagSourceItems.length; i++) {
                bagSourceItems[i][0] = dis.readInt(); 
                bagSourceItems[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < chestPositions.length; i++) {
                chestPositions[i][0] = dis.readInt(); 
                chestPositions[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < cooldownTable.length; i++) {
                cooldownTable[i][0] = dis.readInt(); 
                cooldownTable[i][1] = dis.readInt(); 
             }
            
            for (int i = 0; i < gemPack.length; i++) {
                gemPack[i][0] = dis.readInt(); 
                gemPack[i][1] = dis.readInt(); 
            }
            
            for (int i = 0; i < fieldLayoutA.length; i++) {
                for (int j = 0; j < fieldLayoutA[i].length; j++) {
                    fieldLayoutA[i][j] = dis.readInt();
                }
            }
            
            for (int i = 0; i < doorTiles.length; i++) {
                for (int j = 0; j < doorTiles[i].length; j++) {
                   doorTiles[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < equipSlots.length; i++) {
                for (int j = 0; j < equipSlots[i].length; j++) {
                    for (int k = 0; k < equipSlots[i][j].length; k++) {
                        equipSlots[i][j][k] = dis.readInt();
                    }
                }
            }
            for (int i = 0; i < equipSlotsBackup.length; i++) {
                for (int j = 0; j < equipSlotsBackup[i].length; j++) {
                    for (int k = 0; k < equipSlotsBackup[i][j].length; k++) {
                        equipSlotsBackup[i][j][k] = dis.readInt();
                    }
                }
            }

            // These two strings are stored as a one-byte length followed by raw bytes, not with
            // writeUTF. They are decoded with the platform default charset.
            currWindowNumBytes = new byte[dis.readByte()];
            dis.read(currWindowNumBytes);
            infoText = new String(currWindowNumBytes);

            textByte = new byte[dis.readByte()];
            dis.read(textByte);
            textString = new String(textByte);
            coins = dis.readInt();
            for(int i = 0; i < GameData.recipeKnown.length; i++) {
            GameData.recipeKnown[i] = dis.readBoolean();
            }
            // Keep a copy of the loaded camera and hero position, size and state.
            lastX = scrollX;
            lastY = scrollY;
            heroX = player.x;
            heroY = player.y;
            heroWidth = player.width;
            heroHeight = player.height;
            heroState = player.state;
            
            tilePos = 0;
            //从第二个角色开始
            for (int i = 1; i < 5; i++) {
                if (getState("R" + i) == 2) {
                    addSprite(null, i, 0, -50, -50, false, "");
                    setPartyMember(i, true, null);
                }
            }
            
            // The restored strings are queued as commands with prefix "2" for infoText and "3" for
            // textString, so they run on the next command pass rather than here.
            commandQueue.addElement(new StringBuffer().append("2").
                                 append(infoText).toString());
            commandQueue.addElement(new StringBuffer().append("3").
                                 append(textString).toString());
            
            dis.close();
            recStore.closeRecordStore();
            System.gc();
            gameState = 11;
            viewMode = 3;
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
        return upgradeLevel[id] * upgradeLevel[id] * upgradeLevel[id]
               + upgradeLevel[id] * upgradeLevel[id] * 2 + 10;
    }

    /**
     * Exp is set to the threshold just reached. The level is raised, capped at 99, and only then
     * is the next cost computed, so the cost always matches the new level.
     */
    private void levelUp(int id) {
       expPoints[id] = nextCost[id];
       upgradeLevel[id] += 1;
       if (upgradeLevel[id] > 99) {
          upgradeLevel[id] = 99;
       }
       nextCost[id] = computeUpgradeCost(id);
       // Gain slots in order: attack, defense, speed, mana, health, agility, hitRate, luck. Ids 3
       // and 4 get fixed gains, and any id above 4 gains nothing.
       int[] ab = new int[8];
           switch (id) {
               case 0:
                   ab[0] = randomRange(8, 12);
                   ab[1] = randomRange(7, 10);
                   ab[2] = randomRange(3, 6);
                   ab[3] = randomRange(2, 4);
                   ab[4] = randomRange(20, 50);
                   ab[5] = randomRange(3, 5);
                   ab[6] = randomRange(50, 80);
                   ab[7] = randomRange(30, 50);
                   break;
               case 1:
                   ab[0] = randomRange(7, 10);
                   ab[1] = randomRange(15, 25);
                   ab[2] = randomRange(1, 3);
                   ab[3] = randomRange(2, 3);
                   ab[4] = randomRange(30, 60);
                   ab[5] = randomRange(2, 4);
                   ab[6] = randomRange(10, 40);
                   ab[7] = randomRange(5, 15);
                   break;
               case 2:
                   System.out.println("resid=====" + id + "====" + 2222);
                   ab[0] = randomRange(10, 15);
                   ab[1] = randomRange(3, 8);
                   ab[2] = randomRange(6, 10);
                   ab[3] = randomRange(1, 3);
                   ab[4] = randomRange(20, 60);
                   ab[5] = randomRange(2, 6);
                   ab[6] = randomRange(60, 100);
                   ab[7] = randomRange(30, 60);
                   break;
               case 3:
                   System.out.println("resid=====" + id + "====" + 33333);
                   ab[0] = 20;
                   ab[1] = 1;
                   ab[2] = 8;
                   ab[3] = 1;
                   ab[4] = 20;
                   ab[5] = 3;
                   ab[6] = 50;
                   ab[7] = 100;
                   break;
               case 4:
                   System.out.println("resid=====" + id + "====" + 4444);
                   ab[0] = 6;
                   ab[1] = 6;
                   ab[2] = 6;
                   ab[3] = 1;
                   ab[4] = 80;
                   ab[5] = 6;
                   ab[6] = 80;
                   ab[7] = 20;
                   break;
               default:
                   break;
           }
       attack[id] += ab[0];
       defense[id] += ab[1];
       speed[id] += ab[2];
       mana[id] += ab[3];
       health[id] += ab[4];
       agility[id] += ab[5];
       hitRate[id] += ab[6];
       luck[id] += ab[7];
       clampStats(id);
       // Skills are checked with ==, so each one is learned only on the level-up that lands
       // exactly on 5 or 10.
       switch (id) {
           case 0:
               // 5和10级学技能
               if(upgradeLevel[id] == 5) {
                   learnSkill(0, 5, false, 1);
               } else if (upgradeLevel[id] == 10) {
                   learnSkill(0, 9, false, 2);
               }
               break;
           case 1:
               if(upgradeLevel[id] == 5) {
                   learnSkill(1, 3, false, 2);
               }
               break;
           case 2:
               if(upgradeLevel[id] == 5) {
                   learnSkill(2, 8, false, 3);
               }
               break;
           default:
               break;
       }
        //恢复状态
        currentHp[id] = attack[id];
        currentMp[id] = defense[id];
    } 

    /**
     * Ranges: attack 1..9999, defense 0..9999, speed and mana 0..999, health 0..6000, hitRate and
     * luck 1..10000, agility 1..900, exp 0..1000000, level 0..99.
     */
    private void clampStats(int id) {
       if (attack[id] > 9999) {
          attack[id] = 9999;
       } else if (attack[id] < 1) {
          attack[id] = 1;
       }
       if (defense[id] > 9999) {
          defense[id] = 9999;
       } else if (defense[id] < 0) {
          defense[id] = 0;
       }
       if (speed[id] > 999) {
          speed[id] = 999;
       } else if (speed[id] < 0) {
          speed[id]= 0;
       }
       if (mana[id] > 999) {
          mana[id]= 999;
       } else if (mana[id] < 0) {
          mana[id]= 0;
       }
       if (health[id] > 6000) {
          health[id]= 6000;
       } else if (health[id] < 0) {
          health[id]= 0;
       }
       if (hitRate[id] > 10000) {
          hitRate[id]= 10000;
       } else if (hitRate[id] < 1) {
          hitRate[id]= 1;
       }
       if (agility[id] > 900) {
          agility[id]= 900;
       } else if (agility[id] < 1) {
          agility[id]= 1;
       }
       if (luck[id] > 10000) {
          luck[id]= 10000;
       } else if (luck[id] < 1) {
          luck[id]= 1;
       }
       if (expPoints[id] > 1000000) {
          expPoints[id]= 1000000;
       } else if (expPoints[id] < 0) {
          expPoints[id]= 0;
       }
       if (upgradeLevel[id] > 99) {
          upgradeLevel[id] = 99;
       } 
       else if (upgradeLevel[id] < 0) {
          upgradeLevel[id] = 0;
       } 

    }

    /**
     * Only the horizontal distance in 16-pixel steps selects the behaviour. 0 to 15 px follows the
     * player, 16 to 47 px closes in horizontally, and anything farther wanders at random.
     */
    private void steerEnemy(Actor a) {
        int xDelta = Math.abs(a.x - player.x); 
        int yDelta = Math.abs(a.y - player.y);
        if (xDelta / 16 == 0) {
            //离得近，就跟着跑
            if (player.y - 5 > a.y) {
                a.setDirection(1);   
            } else if (player.y + 5 < a.y) {
                a.setDirection(2);   
            } else {
               if (a.x > player.x) {
                   a.setDirection(3);
              } else {
                   a.setDirection(4);
              }
            }
       //距离不远，向主角跑
       } else if (xDelta / 16 < 3 && xDelta / 16 > 0) {
           if (player.x > a.x) {
              a.setDirection(4);   
          } else {
              a.setDirection(3);   
          }
       } else {
        //离得远，随机找方向
            randomTurn(a, 10);
       }  

    }

    /**
     * Roughly one call in seedX picks a new direction, and nextInt() % seedX may be negative, so
     * only an exact 0 counts. Otherwise dirc stays 0 and the current direction is kept.
     */
    private static void randomTurn(Actor a, int seedX) {
           int dirc = 0;
           if (random.nextInt() % seedX == 0) {
             // Math.abs of a value in -3..3 plus 1 gives 1..4.
             dirc = Math.abs(random.nextInt() % 4) + 1;
           }
           // Rolls 1 and 2 are swapped when mapped to directions. Rolls 3 and 4 map to themselves.
           switch (dirc) {
              case 1:
                 a.setDirection(2);
                 break;
              case 2:
                 a.setDirection(1);
                 break;
              case 3:
                 a.setDirection(3);
                 break;
              case 4:
                 a.setDirection(4);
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
          // non-negative id must be a valid index into equipItemNames.
          if(equipSlots[equipIndex][p][0] < 0) {
            equipNames[p]= "未装备";
          } else {
          equipNames[p] = equipItemNames[equipSlots[equipIndex][p][0]];
          }
        }
        
        equipMenu = new Menu(null, equipNames, 0, 0, equipNames.length, 1, 200);
        equipMenu.bordered = false;
        equipMenu.show();
        
    }

    /**
     * With decimals 0 the value is divided by 100. Otherwise it is divided by 10 and a point is
     * inserted. For example, 1234 with 1 gives "12.3", 1234 with 0 gives "12", and 5 with 1 gives
     * "0.0".
     */
    private static String formatFixed(int value, int decimals) {
       boolean isNeg = false;
       int iPart = value / 100;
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
       if (sb.length() <= decimals) {
          while (sb.length() <= decimals) {
            sb.insert(0, '0');
          }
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
    private static String[] buildMaterialText(int cId) {
        String mat = "材料需求\n";
        // Only the first recipe producing cId is listed. If none matches, the text is just the
        // header line.
        for(int q = 0; q < GameData.recipeProduct.length; q++) {
        if(GameData.recipeProduct[q] != cId)
        continue;
        for(int o = 0; o < GameData.recipeMaterial[q].length; o++) {
         mat = mat + TXT_PROP_NAME[GameData.recipeMaterial[q][o]];
         mat = mat + GameData.recipeCount[q][o] + "个\n";
        } 
        break;
        }
        
        return splitText(mat, 100);
    
    }

    //现有材料最多能合成的数量
    private int minCraftCount(int recipe) {
        // The result is how many whole crafts the stock allows. For example, 7 held against 3
        // needed gives 2, and 10 held against 2 needed gives 5, so the recipe can be made 2 times.
        int j = 0;
        int minCount = 0;
        int k = 0;
        // The recipe must list at least one material, because need[0] seeds the minimum.
        int[] need = new int[GameData.recipeMaterial[recipe].length];
        for(k = 0; k < GameData.recipeMaterial[recipe].length; k++) {
            need[k] = itemValue(GameData.recipeMaterial[recipe][k]) / GameData.recipeCount[recipe][k];
        }
    
        minCount = need[0];
        do {
            if(j >= need.length)
            {
                break;
            }
            if(need[j] < minCount) {
                minCount = need[j];
            }
            j++;
        } while (true);
      
        return minCount;
    }

    //按物品类别在对应的表中查找持有数量
    private int itemValue(int itemId) {
       int slot;
       int count;
       // The item category selects the table that holds its count. Column 0 is the item id and
       // column 1 is the count. An item not found, or in an unknown category, counts as 0.
       switch (itemAttribute(itemId, 1)) {
           case 0:
           case 1:
           case 5:
           case 6:
           case 7:
           case 9:
              {
              if((slot = findSlot(bagSourceItems, itemId)) < 0)  {
                count = 0;
              } else {
                count = bagSourceItems[slot][1];
              }
              }
               break;
           case 2:
           case 4:
              {
                if((slot = findSlot(cooldownTable, itemId)) < 0) {
                  count = 0;
                } else {
                  count = cooldownTable[slot][1];
                }
              }
              break;
           case 3:
             {
                if((slot = findSlot(gemPack, itemId)) < 0) {
                    count = 0;
                } else {
                   count = gemPack[slot][1];
                }
             }
             break;
           case 8:
             {
                if((slot = findSlot(chestPositions, itemId)) < 0) {
                    count = 0;
                } else {
                   count = chestPositions[slot][1];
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
        // animalIds maps each menu row to its recipe index, so row order follows recipeKnown
        // order.
        animalIds = null;
        int cnt = 0;
        // The first pass counts known recipes so both arrays can be sized exactly.
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
              if(GameData.recipeKnown[k] == true) {
              cnt = cnt + 1;
              }
        }
        if(cnt != 0) {
        craftNames = new String[cnt];
        animalIds = new int[cnt];
        
        int j = 0;
        for(int k = 0; k < GameData.recipeKnown.length; k++) {
            if(GameData.recipeKnown[k] == true) {
            animalIds[j] = k;
                System.out.println("TXT_PROP_NAME.lenth========" + TXT_PROP_NAME.length);
                System.out.println("HeCheng.hechengid.lengt=======" + GameData.recipeProduct.length);
                System.out.println("i =========================== " + k);
            craftNames[j] = TXT_PROP_NAME[GameData.recipeProduct[k]];
            j++;
            }    
        }
        
        // The list is positioned relative to a 176x208 layout centred on the screen.
        animalList = new Menu(null, craftNames, (screenWidth-176)/2+9, (screenHeight-208)/2 - 20 +30, 6, 1, 60);
        animalList.titled = false;
        animalList.show();
        
        // The material text, held count and craftable count start out showing the first row.
        animalInfo = buildMaterialText(GameData.recipeProduct[animalIds[0]]);
        animalValue = itemValue(GameData.recipeProduct[animalIds[0]]);
        animalFood = minCraftCount(animalIds[0]);
        gameState = 59;
        } else {
          // With no known recipe a tip shows for 3000 ms and the previous list window is shown
          // again.
          showTip("提示:\n不会合成", 3000, "", "", "", "");  
          listWindow.show();
        }
    }
}
