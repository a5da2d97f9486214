import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画面类 - 处理移动、碰撞检测与存档等逻辑
 */
public final class GameScreen extends GameBase implements Runnable {

    //存档记录名前缀
    String recordPrefix = "sg";

    //当前选中的NPC索引
    int selectedIndex;
    //玩家移动时检测到的瓦片
    int probeTile;
    //玩家是否碰到障碍
    boolean blocked;

    //文本内容
    String infoText1, infoText2;

    String[] textLines;

    //存档名称
    String mapName;

    static Dialog scriptLoader;

    //地图碰撞数据
    static short collisionMap[][];
    static int frameCount = 0;

    //地图行列数
    static int mapColumns, mapRows;
    //每个瓦片的宽高
    static int tileWidth, tileHeight;
    //视野坐标
    public static int scrollX, scrollY;

    int blinkTicks;
    int[][] inventory;
    int equippedItemId;
    int seedCount;
    String iconSuffix;
    int[][] animalStats;
    int chickenFeeds, cowFeeds;
    int chickenCount, cowCount;
    boolean paused;

    int[] arkValues;
    public static int grassLeft = 0;
    public static int eggCount = 0;
    public static int coinScore = 0;

    static Vector sprites2 = new Vector(30);
    //玩家
    Actor player;
    int coins;

    boolean doubleEffect, doubleMode, hasBoat, hasBoost;

    int[][] fieldLayoutA;
    int[][] doorTiles;
    int[][] bagSourceItems;
    int[][] chestPositions;
    int[][] cooldownTable;
    int[][] gemPack;
    int[][][] equipSlots;
    int[][][] equipSlotsBackup;

    byte baseStrength, baseAgility, baseIntellect,
            baseVitality, baseLuck, baseSpirit;

    boolean dayRollover;

    /**
     * Checks whether the actor can take one step in the given direction: 1 up, 2 down, 3 right, 4
     * left. Any other code tests the current spot. For the player (index 0) it records the last
     * probed tile in probeTile. The blocked flag is set only by a tile hit, never by the map
     * border or another actor.
     */
    private boolean canMove(Actor actor, byte direction) {
        //记录瓦片
        if (actor.index == 0) {
            // Reset first so a border stop leaves probeTile at -1 instead of a tile from an
            // earlier call.
            probeTile = -1;
        }
        blocked = false;
        // newLeft/newTop is the hitbox corner (position plus offset) used for tile and actor
        // probes. newX/newY is the raw position, used only for the border test.
        int newLeft = actor.x + actor.offX;
        int newTop = actor.y + actor.offY;
        int newX = actor.x;
        int newY = actor.y;
        switch (direction) {
            case 1: // 上
                newTop -= actor.step;
                newY -= actor.step;
                break;
            case 2: // 下
                newTop += actor.step;
                newY += actor.step;
                break;
            case 3: // 右
                newLeft += actor.step;
                newX += actor.step;
                break;
            case 4: // 左
                newLeft -= actor.step;
                newX -= actor.step;
                break;
        }

        //是否边界
        if (newX < -(actor.width >> 1)
                || newY < -actor.height
                || newX + (actor.width >> 1) >= mapColumns * tileWidth
                || newY >= mapRows * tileHeight) {
            if (actor.index == 0) {
                // Leaving the map drops any NPC selection.
                selectedIndex = -1;
            }
            return false;
        }
        //是否障碍物
        int checkTile = tileIndex(newLeft + actor.hitW / 2, newTop);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.hitW / 2, newTop + actor.hitH);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.hitH / 2);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.hitW, newTop + actor.hitH / 2);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.hitW, newTop);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.hitW, newTop + actor.hitH);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft, newTop + actor.hitH);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        checkTile = tileIndex(newLeft + actor.hitW / 2, newTop + actor.hitH / 2);
        if (actor.index == 0) {
            probeTile = checkTile;
        }
        if (!isBlockedTile(checkTile)) {
            blocked = true;
            return false;
        }
        //是否碰到NPC
        boolean can = true;
        // Only element 0 is tested even when solid; other entries count only when not solid. The
        // moving actor itself and off-screen actors are skipped. The loop returns on the first
        // hit, so later actors are never checked.
        for (int j = 0; j < sprites2.size(); j++) {
            Actor actor2 = (Actor) sprites2.elementAt(j);
            if ((!actor2.solid || j <= 0) && !actor2.equals(actor) && isOnScreen((Actor) sprites2.elementAt(j))) {
                if (actor2.contains(newLeft, newTop)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.hitW, newTop)) {
                    can = false;
                } else if (actor2.contains(newLeft, newTop + actor.hitH)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.hitW, newTop + actor.hitH)) {
                    can = false;
                } else if (actor2.contains(newLeft + actor.hitW / 2, newTop + actor.hitH / 2)) {
                    can = false;
                }
                //碰到NPC
                if (!can) {
                    //非主角的可交互角色碰到第0个精灵
                    if (!actor.equals(player)
                            && j == 0
                            && actor.interactive
                            && state == 5) {
                        if (actor.kind == 4) {
                            selectedIndex = actor.targetIndex;
                        } else {
                            selectedIndex = j;
                        }
                        loadTextLines(scriptLoader, actor.scriptName);
                        setStatusCode(3);
                        return true;
                    } else if (actor.equals(player)) {
                        selectedIndex = j;
                        if (getEntity(selectedIndex) != null && state == 5) {
                            loadTextLines(scriptLoader,
                                    getEntity(selectedIndex).scriptName);
                            setStatusCode(3);
                        }
                    }
                    return false;
                }
            }
        }
        return can;
    }

    //计算角色沿方向移动一步后探测的瓦片
    private int tileInDirection(Actor actor, byte direction) {
        int newTile = -1;
        int newLeft = actor.x + actor.offX;
        int newTop = actor.y + actor.offY;
        switch (direction) {
            case 1:
                newTop += actor.step;
                newTile = tileIndex(newLeft + actor.hitW / 2, newTop + actor.hitH);
                break;
            case 2:
                newTop -= actor.step;
                newTile = tileIndex(newLeft + actor.hitW / 2, newTop);
                break;
            case 3:
                newLeft -= actor.step;
                newTile = tileIndex(newLeft, newTop + actor.hitH / 2);
                break;
            case 4:
                newLeft += actor.step;
                newTile = tileIndex(newLeft + actor.hitW, newTop + actor.hitH / 2);
                break;
        }
        return newTile;
    }

    //主角被障碍挡住时 沿墙滑动一下
    private void slideAlongWall(int direction) {
        // 只有在碰撞时才处理滑动（blocked 标志由 canMove 设置）
        if (!blocked) {
            return;
        }

        // 计算主角在世界坐标中的边界
        int playerLeft = player.x + player.offX;
        int playerTop = player.y + player.offY;
        int playerRight = playerLeft + player.hitW;
        int playerBottom = playerTop + player.hitH;
        int playerCenterX = playerLeft + (player.hitW >> 1);
        int playerCenterY = playerTop + (player.hitH >> 1);

        // 保存原始步长，检测周围瓦片后临时改为2
        int origStep = player.step;

        // Every branch leaves with break, so the step restore below always runs. A return inside
        // the switch would leave the player with step 2.
        switch (direction) {
            case 1:
                // 检测下方左、中、右三个瓦片
                boolean left = isBlockedTile(tileIndex(playerCenterX - tileWidth, playerBottom + player.step));
                boolean center = isBlockedTile(tileIndex(playerCenterX, playerBottom + player.step));
                boolean right = isBlockedTile(tileIndex(playerCenterX + tileWidth, playerBottom + player.step));
                // Step is lowered only after probing. Neighbours are read at full step distance,
                // while the sidestep and the canMove calls inside it use 2 pixels.
                player.step = 2;
                // Nothing open on this side means there is no gap to slide toward.
                if (!left && !center && !right) {
                    break;
                }
                // Exactly one side is open (alone or with the center), so move toward that side.
                // The inner canMove calls also update probeTile and blocked, and may open a
                // dialog.
                if (left && !center && !right) {
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                if (!left && center && right) {
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                if (left && center && !right) {
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                if (!left && !center && right) {
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                // Both sides are open but the center is not. Choose a side by which half of its
                // tile the player's center is in.
                if (left && !center && right) {
                    // Distance from the player's center to the middle of its tile. With tileWidth
                    // 16 and center 37, the tile starts at 32 and its middle is 40, so offset is
                    // -3, the left half.
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 4)) {
                            stepMove(4);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                // Only the center is open, so move back toward the middle of the open tile. A
                // player in the left half (offset < 0) steps right.
                if (!left && center && !right) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 3)) {
                            stepMove(3);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                break;

            // Same rules as case 1, but probing one step above the top edge.
            case 2:
                // 检测上方左、中、右三个瓦片
                boolean upLeft = isBlockedTile(tileIndex(playerCenterX - tileWidth, playerTop - player.step));
                boolean upCenter = isBlockedTile(tileIndex(playerCenterX, playerTop - player.step));
                boolean upRight = isBlockedTile(tileIndex(playerCenterX + tileWidth, playerTop - player.step));
                player.step = 2;
                if (!upLeft && !upCenter && !upRight) {
                    break;
                }
                if (upLeft && !upCenter && !upRight) {
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                if (!upLeft && upCenter && upRight) {
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                if (upLeft && upCenter && !upRight) {
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                if (!upLeft && !upCenter && upRight) {
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                if (upLeft && !upCenter && upRight) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 4)) {
                            stepMove(4);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 3)) {
                        stepMove(3);
                    }
                    break;
                }
                if (!upLeft && upCenter && !upRight) {
                    int offset = playerCenterX - (playerCenterX / tileWidth * tileWidth + (tileWidth >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 3)) {
                            stepMove(3);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 4)) {
                        stepMove(4);
                    }
                    break;
                }
                break;
            // Probes past the left edge at three rows one tile height apart. Sidesteps use
            // canMove's 1 (up) and 2 (down).
            case 3:
                // 检测左侧上、中、下三个瓦片
                boolean sideTop = isBlockedTile(tileIndex(playerLeft - player.step, playerCenterY - tileHeight));
                boolean sideCenter = isBlockedTile(tileIndex(playerLeft - player.step, playerCenterY));
                boolean sideBottom = isBlockedTile(tileIndex(playerLeft - player.step, playerCenterY + tileHeight));
                player.step = 2;
                if (!sideTop && !sideCenter && !sideBottom) {
                    break;
                }
                if (sideTop && !sideCenter && !sideBottom) {
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                if (!sideTop && sideCenter && sideBottom) {
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (sideTop && sideCenter && !sideBottom) {
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                if (!sideTop && !sideCenter && sideBottom) {
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (sideTop && !sideCenter && sideBottom) {
                    // With tileHeight 16 and center 21, the tile middle is 24, offset -3, so the
                    // player is in the upper half.
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 1)) {
                            stepMove(1);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (!sideTop && sideCenter && !sideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 2)) {
                            stepMove(2);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                break;
            // Same rules as case 3, but probing past the right edge.
            case 4:
                // 检测右侧上、中、下三个瓦片
                boolean rSideTop = isBlockedTile(tileIndex(playerRight + player.step, playerCenterY - tileHeight));
                boolean rSideCenter = isBlockedTile(tileIndex(playerRight + player.step, playerCenterY));
                boolean rSideBottom = isBlockedTile(tileIndex(playerRight + player.step, playerCenterY + tileHeight));
                player.step = 2;
                if (!rSideTop && !rSideCenter && !rSideBottom) {
                    break;
                }
                if (rSideTop && !rSideCenter && !rSideBottom) {
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && rSideBottom) {
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (rSideTop && rSideCenter && !rSideBottom) {
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                if (!rSideTop && !rSideCenter && rSideBottom) {
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (rSideTop && !rSideCenter && rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 1)) {
                            stepMove(1);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 2)) {
                        stepMove(2);
                    }
                    break;
                }
                if (!rSideTop && rSideCenter && !rSideBottom) {
                    int offset = playerCenterY - (playerCenterY / tileHeight * tileHeight + (tileHeight >> 1));
                    if (offset < 0) {
                        if (canMove(player, (byte) 2)) {
                            stepMove(2);
                        }
                        break;
                    }
                    if (canMove(player, (byte) 1)) {
                        stepMove(1);
                    }
                    break;
                }
                break;
        }

        // 恢复原始步长
        player.step = origStep;
    }

    /*判断瓦片是否可通行（碰撞值小于0时返回true）*/
    private static boolean isBlockedTile(int tileIndex) {
        if (frameCount < collisionMap.length
                && tileIndex < collisionMap[frameCount].length) {
            if (collisionMap[frameCount][tileIndex] < 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /*保存存档名称列表*/
    private static void saveStrings(String[] names) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 0; i < names.length; i++) {
                dos.writeUTF(names[i]);
            }

            // Passing true creates the store on first use. The first record added to a new store
            // gets id 1, which the setRecord(1, ...) call relies on.
            RecordStore rs = RecordStore.openRecordStore("svn", true);

            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*读取存档名称列表*/
    private static String[] loadStrings() {
        String[] names = Labels.defaultSaveNames;

        try {

            RecordStore rs = RecordStore.openRecordStore("svn", true);

            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                return names;
            }

            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < names.length; i++) {
                names[i] = dis.readUTF();
            }
            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("ex====loadname" + e.toString());
        }
        return names;
    }

    /*存档*/
    private void saveSlot(int slotIndex) {

        // The name list is stored before the slot data is written. A later failure still leaves
        // the new name listed.
        String[] names = loadStrings();
        names[slotIndex] = mapName;

        // Slot 4 is the autosave and gets a label prefix on its name.
        if (slotIndex == 4) {
            names[slotIndex] = "自动：" + names[slotIndex];
        }

        saveStrings(names);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // 保存主要游戏数据
            dos.writeShort(slotCount);
            for (int i = 0; i < slotCount; i++) {
                dos.writeInt(slotValues[i]);
            }
            // writeShort keeps only the low 16 bits, so coordinates, hp and mp outside
            // -32768..32767 wrap. The writeByte fields keep only the low 8 bits.
            dos.writeShort(scrollX);
            dos.writeShort(scrollY);
            dos.writeShort(player.x);
            dos.writeShort(player.y);
            dos.writeShort(player.hp);
            dos.writeShort(player.mp);
            dos.writeByte(player.facing);
            dos.writeByte(baseStrength);
            dos.writeByte(baseAgility);
            dos.writeByte(baseIntellect);
            dos.writeByte(baseVitality);
            dos.writeByte(baseLuck);
            dos.writeByte(baseSpirit);
            dos.writeInt(equippedItemId);
            dos.writeInt(seedCount);
            dos.writeUTF(iconSuffix);
            dos.writeInt(chickenFeeds);
            dos.writeInt(eggCount);
            dos.writeInt(coinScore);
            dos.writeInt(cowFeeds);
            dos.writeBoolean(paused);
            dos.writeBoolean(dayRollover);
            dos.writeInt(grassLeft);
            dos.writeInt(cowCount);
            dos.writeInt(chickenCount);
            dos.writeBoolean(doubleEffect);
            dos.writeBoolean(doubleMode);
            dos.writeBoolean(hasBoat);
            dos.writeBoolean(hasBoost);

            // 保存 arkValues 数组
            for (int i = 0; i < arkValues.length; i++) {
                dos.writeInt(arkValues[i]);
            }

            // 保存 animalStats
            for (int i = 0; i < animalStats.length; i++) {
                for (int j = 0; j < animalStats[i].length; j++) {
                    if (animalStats != null) {
                        dos.writeInt(animalStats[i][j]);
                    }
                }
            }

            // 保存 inventory
            for (int i = 0; i < inventory.length; i++) {
                for (int j = 0; j < inventory[i].length; j++) {
                    if (inventory != null) {
                        dos.writeInt(inventory[i][j]);
                    }
                }
            }

            // 保存 questValues
            for (int i = 0; i < Data.questValues.length; i++) {
                for (int j = 0; j < Data.questValues[i].length; j++) {
                    dos.writeInt(Data.questValues[i][j]);
                }
            }

            // 保存 flags 数组
            for (int i = 0; i < Data.openedFlags.length; i++) {
                dos.writeBoolean(Data.openedFlags[i]);
            }

            // Uses openedFlags' length, so visitedFlags must be at least that long.
            for (int i = 0; i < Data.openedFlags.length; i++) {
                dos.writeBoolean(Data.visitedFlags[i]);
            }

            // 保存 textLines
            for (int i = 0; i < textLines.length; i++) {
                dos.writeUTF(textLines[i]);
            }

            // 保存 bagSourceItems
            for (int i = 0; i < bagSourceItems.length; i++) {
                dos.writeInt(bagSourceItems[i][0]);
                dos.writeInt(bagSourceItems[i][1]);
            }

            // 保存 chestPositions
            for (int i = 0; i < chestPositions.length; i++) {
                dos.writeInt(chestPositions[i][0]);
                dos.writeInt(chestPositions[i][1]);
            }

            // 保存 cooldownTable
            for (int i = 0; i < cooldownTable.length; i++) {
                dos.writeInt(cooldownTable[i][0]);
                dos.writeInt(cooldownTable[i][1]);
            }

            // 保存 gemPack
            for (int i = 0; i < gemPack.length; i++) {
                dos.writeInt(gemPack[i][0]);
                dos.writeInt(gemPack[i][1]);
            }

            // 保存 fieldLayoutA
            for (int i = 0; i < fieldLayoutA.length; i++) {
                for (int j = 0; j < fieldLayoutA[i].length; j++) {
                    dos.writeInt(fieldLayoutA[i][j]);
                }
            }

            // 保存 doorTiles
            for (int i = 0; i < doorTiles.length; i++) {
                for (int j = 0; j < doorTiles[i].length; j++) {
                    dos.writeInt(doorTiles[i][j]);
                }
            }

            // 保存 equipSlots
            for (int i = 0; i < equipSlots.length; i++) {
                for (int j = 0; j < equipSlots[i].length; j++) {
                    for (int k = 0; k < equipSlots[i][j].length; k++) {
                        dos.writeInt(equipSlots[i][j][k]);
                    }
                }
            }

            for (int i = 0; i < equipSlotsBackup.length; i++) {
                for (int j = 0; j < equipSlotsBackup[i].length; j++) {
                    for (int k = 0; k < equipSlotsBackup[i][j].length; k++) {
                        dos.writeInt(equipSlotsBackup[i][j][k]);
                    }
                }
            }

            // 保存 infoText
            dos.writeByte(infoText1.length());
            dos.write(infoText1.getBytes());

            // 保存 infoText2
            dos.writeByte(infoText2.length());
            dos.write(infoText2.getBytes());

            // 保存 coins
            dos.writeInt(coins);
            // 保存 Data.doneFlags
            for (int i = 0; i < Data.doneFlags.length; i++) {
                dos.writeBoolean(Data.doneFlags[i]);
            }

            // 保存到 RecordStore
            String recordName = recordPrefix + slotIndex;
            RecordStore rs = RecordStore.openRecordStore(recordName, true);

            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
        }
    }
}
