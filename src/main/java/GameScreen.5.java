import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable
{
    public static int scrollX;
    public static int scrollY;
    static Vector sprites2 = new Vector(30);
    static Dialog scriptLoader;
    byte state;
    int[][] animalStats;
    Image frontImage1;
    Image labelImage1;
    Image labelImage2;
    Image foodImage;
    Image bigAnimalImage;
    int animalIndex;
    int chickenFeeds;
    int cowFeeds;
    Image animalMarker;
    Image headerIcon;
    Image subHeaderIcon;
    Image borderImage;
    Image cropShade;
    Image frameImage;
    Image cursorImage;
    byte cursorSlot;
    int[][] inventory;
    int equippedItemId;
    String iconSuffix;
    int scrollOffset2;
    Image[] activeIcons;
    Menu menu;
    String[] mainTaskNames;
    String[] bodyLines;
    int scrollIndex2;
    int lastZone;
    String[] mapFiles;

    private void drawMenuList(Graphics graphics) {
        GameBase.drawFrame(graphics, 0, 0, 176, 208, true, false, 0);

        for (int i = 0; i < Labels.menuLabels.length; ++i) {
            GameBase.drawFrame(graphics, 11, 6 + i * 40, 156, 32, true, false, 0);
            // The clip limits the two highlight fills to the selected row, so they paint only
            // behind that entry even though every row runs them. The full-screen clip is restored
            // before the label so every label shows.
            graphics.setClip(11, 6 + this.menu.getSelectedIndex() * 40, 156, 32);
            graphics.setColor(16700815);
            graphics.fillRect(14, 9 + i * 40, 150, 26);
            graphics.setColor(14919488);
            graphics.fillRect(15, 10 + i * 40, 148, 24);
            graphics.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
            graphics.setColor(7226667);
            graphics.drawString(Labels.menuLabels[i], 50, 10 + i * 40, 20);
        }

    }

    private void drawTaskList(Graphics graphics) {
        graphics.setColor(-1);
        graphics.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        GameBase.drawFrame(graphics, 0, 0, 176, 208, true, false, 0);
        GameBase.drawFrame(graphics, 0, 0, 176, 100, true, false, 0);
        GameBase.drawOutlinedText(graphics, "主线任务", 5, 5, 0, 16777215, true);
        GameBase.drawOutlinedText(graphics, "支线任务", 5, 105, 0, 16777215, true);
        int j;
        if (this.mainTaskNames != null) {
            for (j = 0; j < this.mainTaskNames.length; ++j) {
                graphics.setColor(0);
                // Main tasks are clipped to the upper panel, so rows past the panel height are cut
                // off.
                graphics.setClip(2, 5, 200, 100);
                graphics.drawString(this.mainTaskNames[j], 7, 26 + 22 * j, 0);
            }
        }

        graphics.setColor(0);
        if (this.bodyLines != null) {
            for (j = 0; j < this.bodyLines.length; ++j) {
                graphics.setColor(0);
                graphics.setClip(2, 122, 200, 73);
                // Body line j sits at y 124 + 23j + scrollIndex2. With j 2 and no scroll that is y
                // 170. The clip keeps the lines inside y 122 to 195.
                graphics.drawString(this.bodyLines[j], 7, 109 + j * 23 + 15 + this.scrollIndex2, 0);
            }
        }

    }

    private void drawAnimalStatus(Graphics graphics) {
        GameBase.drawFrame(graphics, 0, 0, 176, 150, true, false, 0);
        GameBase.drawFrame(graphics, 0, 150, 176, 58, true, false, 0);
        // cow slots follow the four chicken slots in animalStats
        int slot;
        if (this.state == 64) {
            slot = this.animalIndex;
        } else {
            slot = 4 + this.animalIndex;
        }

        int j;
        // An item id of -1 marks an empty animal slot.
        if (this.animalStats[slot][0] != -1) {
            graphics.drawImage(this.labelImage1, 20, 21, 20);
            graphics.drawImage(this.labelImage2, 20, 45, 20);
            // Growth stage comes from distanceTo against item properties 6 and 7. Below property 6
            // is young, from property 6 up to below property 7 is big, and property 7 or more is
            // producing. With 3 and 7, a value of 2 is young, 5 is big and 8 is producing.
            if (this.distanceTo(this.animalStats[slot][1], this.animalStats[slot][2], this.animalStats[slot][3]) < GameBase.getItemProperty(this.animalStats[slot][0], 7) && this.distanceTo(this.animalStats[slot][1], this.animalStats[slot][2], this.animalStats[slot][3]) >= GameBase.getItemProperty(this.animalStats[slot][0], 6)) {
                if (this.state == 64) {
                    GameBase.drawOutlinedText(graphics, "大雞", 86, 44, 0, 16777215, true);
                } else {
                    GameBase.drawOutlinedText(graphics, "大牛", 86, 44, 0, 16777215, true);
                }

                if (this.bigAnimalImage != null) {
                    graphics.drawImage(this.bigAnimalImage, 62, 83, 20);
                }
            } else if (this.distanceTo(this.animalStats[slot][1], this.animalStats[slot][2], this.animalStats[slot][3]) < GameBase.getItemProperty(this.animalStats[slot][0], 6)) {
                if (this.state == 64) {
                    GameBase.drawOutlinedText(graphics, "小雞", 86, 44, 0, 16777215, true);
                } else {
                    GameBase.drawOutlinedText(graphics, "小牛", 86, 44, 0, 16777215, true);
                }

                if (this.frontImage1 != null) {
                    graphics.drawImage(this.frontImage1, 65, 83, 20);
                }
            } else {
                if (this.state == 64) {
                    GameBase.drawOutlinedText(graphics, "生蛋雞", 86, 44, 0, 16777215, true);
                } else {
                    GameBase.drawOutlinedText(graphics, "產奶牛", 86, 44, 0, 16777215, true);
                }

                if (this.bigAnimalImage != null) {
                    graphics.drawImage(this.bigAnimalImage, 72, 83, 20);
                }
            }

            GameBase.drawOutlinedText(graphics, "健康", 86, 20, 0, 16777215, true);
        } else {
            graphics.drawImage(this.labelImage1, 20, 21, 20);
            graphics.drawImage(this.labelImage2, 20, 45, 20);
            GameBase.drawOutlinedText(graphics, "無動物", 86, 20, 0, 16777215, true);
            GameBase.drawOutlinedText(graphics, "無動物", 86, 44, 0, 16777215, true);
        }

        // At most four food icons are drawn, so feed counts above 4 still show four.
        for (j = 0; j < 4; ++j) {
            if (this.state == 64) {
                if (j < this.chickenFeeds) {
                    graphics.drawImage(this.foodImage, 12 + j * 40, 167, 20);
                }
            } else if (j < this.cowFeeds) {
                graphics.drawImage(this.foodImage, 12 + j * 40, 167, 20);
            }
        }

        // Markers sit 40 px apart, matching the food icons. Index 2 puts the marker at x 96.
        graphics.drawImage(this.animalMarker, 16 + this.animalIndex * 40, 147, 20);
        graphics.setColor(7843197);
        graphics.fillRect(41, 287, 30, 17);
    }

    private void drawItemPanel(Graphics graphics) {
        GameBase.drawFrame(graphics, 0, 0, 176, 150, true, false, 0);
        GameBase.drawFrame(graphics, 0, 150, 176, 58, true, false, 0);
        graphics.drawImage(this.headerIcon, 10, 11, 20);
        graphics.drawImage(this.subHeaderIcon, 10, 35, 20);
        graphics.drawImage(this.borderImage, GameBase.screenWidth - 10 - this.borderImage.getWidth() - 145, 5, 20);

        int j;
        // Eight slots form two rows of four, with a pitch of the border width plus 10. With a 24
        // px border, slot 5 sits at x 44, y 104.
        for (j = 0; j < 8; ++j) {
            if (j < 4) {
                graphics.drawImage(this.borderImage, 10 + j * (this.borderImage.getWidth() + 10), 70, 20);
            } else {
                graphics.drawImage(this.borderImage, 10 + (j - 4) * (this.borderImage.getWidth() + 10), 70 + this.borderImage.getWidth() + 10, 20);
            }
        }

        graphics.drawImage(this.cropShade, 131, 35, 20);
        graphics.setColor(0);
        if (this.inventory[this.cursorSlot][0] == -1) {
            GameBase.drawOutlinedText(graphics, "空", 76, 34, 0, 16777215, true);
        } else {
            GameBase.drawOutlinedText(graphics, GameBase.itemNames[this.inventory[this.cursorSlot][0]], 76, 34, 0, 16777215, true);
        }

        if (this.equippedItemId != -1) {
            GameBase.drawOutlinedText(graphics, GameBase.itemNames[this.equippedItemId], 76, 10, 0, 16777215, true);
        } else {
            GameBase.drawOutlinedText(graphics, "空", 76, 10, 0, 16777215, true);
        }

        if (this.cursorSlot < 4) {
            // The selection frame is drawn 2 px up and left of the slot it marks.
            graphics.drawImage(this.frameImage, 8 + this.cursorSlot * (this.borderImage.getWidth() + 10), 68, 20);
        } else {
            graphics.drawImage(this.frameImage, 8 + (this.cursorSlot - 4) * (this.borderImage.getWidth() + 10), 68 + this.borderImage.getWidth() + 10, 20);
        }

        for (j = 0; j < 8; ++j) {
            if (j > 3) {
                if (this.activeIcons[j] != null) {
                    graphics.drawImage(this.activeIcons[j], 10 + (j - 4) * (this.borderImage.getWidth() + 10), 70 + this.borderImage.getWidth() + 10, 20);
                }
            } else if (this.activeIcons[j] != null) {
                graphics.drawImage(this.activeIcons[j], 10 + j * (this.borderImage.getWidth() + 10), 70, 20);
            }
        }

        if (this.equippedItemId != -1) {
            if (this.cursorImage != null) {
                graphics.drawImage(this.cursorImage, 133, 4, 20);
            } else if (this.iconSuffix.compareTo(" ") != 0) {
                this.cursorImage = GameBase.loadImage(new StringBuffer().append("/ddicon").append(this.iconSuffix).toString());
            }
        }

        if (this.cursorSlot < this.inventory.length) {
            graphics.setColor(5655343);
            if (this.inventory[this.cursorSlot][0] != -1) {
                String itemNamex = GameBase.itemDescriptions[this.inventory[this.cursorSlot][0]];
                // long descriptions scroll as a marquee
                if (GameBase.stringWidth(itemNamex, GameBase.font) >= GameBase.screenWidth - 50) {
                    // The text moves left 2 px per paint until its right edge plus 10 reaches x 7.
                    // It then restarts at screenWidth - 25, which is 151 on a 176 px screen.
                    if (this.scrollOffset2 + GameBase.stringWidth(itemNamex, GameBase.font) + 10 > 7) {
                        this.scrollOffset2 -= 2;
                    } else {
                        this.scrollOffset2 = GameBase.screenWidth - 25;
                    }
                } else {
                    // Text that fits is pinned at offset 0, so a marquee left over from a longer
                    // item does not carry over.
                    this.scrollOffset2 = 0;
                }

                graphics.setClip(66, 180, 105, 50);
                graphics.drawString(itemNamex, 66 + this.scrollOffset2, 180, 20);
                graphics.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
                graphics.drawString(new StringBuffer().append("物品数量:  ").append(this.inventory[this.cursorSlot][1]).toString(), 10, 160, 20);
                graphics.drawString("物品说明:", 10, 180, 20);
            } else {
                graphics.drawString("物品数量:  0", 10, 160, 20);
                graphics.drawString("物品说明:  无物品", 10, 180, 20);
            }
        }

    }

    private void drawSprites(Graphics graphics) {
        int[] positions = new int[sprites2.size()];
        int[] indices = new int[sprites2.size()];

        int minPos;
        int j;
        try {
            for(j = 0; j < positions.length; ++j) {
                // Sprites are ordered by posY plus depthOffset, so depthOffset can move a sprite
                // forward or back without moving it.
                positions[j] = ((Actor)sprites2.elementAt(j)).posY + ((Actor)sprites2.elementAt(j)).depthOffset;
                indices[j] = j;
            }
        } catch (Exception exception) {
            System.out.println("人物排序1");
        }

        // sort by vertical position so that lower sprites are drawn last
        try {
            // Selection sort keeps positions and indices in step. Each swap must move both arrays
            // together, or sprites get drawn with another sprite's depth.
            for(j = 0; j < sprites2.size() - 1; ++j) {
                minPos = positions[j];
                int minIdx = indices[j];
                int minJ = j;

                for(int k = j + 1; k < sprites2.size(); ++k) {
                    if (positions[k] < minPos) {
                        minPos = positions[k];
                        minIdx = indices[k];
                        minJ = k;
                    }
                }

                positions[minJ] = positions[j];
                positions[j] = minPos;
                indices[minJ] = indices[j];
                indices[j] = minIdx;
            }
        } catch (Exception exception) {
            System.out.println("ex======人物排序2");
        }

        for(j = 0; j < indices.length; ++j) {
            Actor player;
            // Only visible sprites that pass isOnScreen are drawn, in ascending sort order.
            if ((player = (Actor)sprites2.elementAt(indices[j])).visible && this.isOnScreen(player)) {
                player.draw(graphics, scrollX, scrollY);
            }
        }

    }

    private void checkNpcTrigger(Actor a1) {
        // The trigger point is the centre of the actor's box, offset included.
        int zone = tileIndex(a1.posX + a1.offsetX + a1.width / 2, a1.posY + a1.offsetY + a1.height / 2);
        int hitBox;
        // This fires only on a hit box whose map file starts with "npcs", while gameState is 5 or
        // 3, and when the zone differs from lastZone. This method never changes lastZone.
        if ((hitBox = findHitBox(a1.posX + a1.offsetX + a1.width / 2, a1.posY + a1.offsetY + a1.height / 2)) != -1 && this.lastZone != zone && (GameBase.gameState == 5 || GameBase.gameState == 3) && this.mapFiles[hitBox].startsWith("npcs")) {
            try {
                this.loadTextLines(scriptLoader, new StringBuffer().append("/").append(this.mapFiles[hitBox]).toString());
                // gameState becomes 3 only after the script loads. If loading throws, the state is
                // left as it was.
                GameBase.gameState = 3;
            } catch (Exception exception) {
                System.out.println("ex====npc呼叫脚本");
            }


        }

    }


}
