/*
 * An on-screen character built from one fixed-size record in GameCanvas.npcData plus a PNG image
 * and a ".bin" sprite named by its type, driven through a SpriteAnimator. The constructor reads
 * the record's shorts in sequence, calls reset, then starts the animation for facing 1. The frame
 * field (1..16) picks the animation: 1..4 are plain facings, and larger values play an action
 * animation that draw drops back to a facing once it has finished. Movement shifts posX/posY by
 * moveStep, which comes from the first animation's offset. Before drawing the sprite, draw also
 * paints pasture items and the farm plot icons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    public int frameDx;   // animator offset X of the current animation
    public int frameDy;   // animator offset Y of the current animation

    /**
     * Animation index of facing 1; facing f uses frameBase + f - 1 and action f uses frameBase + f
     * + 3.
     */
    public static int frameBase = 0;
    /**
     * Idle animations start here, so a non-animating actor facing 2 uses animation 5.
     */
    public static int idleFrameBase = 4;
    int id;
    String name;
    int typeIndex;
    /**
     * Read cursor into GameCanvas.npcData; each readShort advances it by two bytes.
     */
    int dataPos;
    boolean reverse;
    boolean active;
    int kind;
    int width;
    int height;
    /**
     * Pixels per step, taken from the first animation's 8.8 offset.
     */
    int moveStep;
    public boolean tall;  // set when kind is 4
    String resPath;
    String scriptPath;
    /**
     * Distance travelled through moveWithinRange, kept apart from posX so the range check is
     * relative to where reset left the actor.
     */
    int travelX;
    int travelY;
    int posX;
    int posY;
    byte frame;
    Image[] images;
    SpriteAnimator animator;
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    int tickCount;
    public boolean visible;
    boolean animating;
    boolean solid;
    boolean walking;
    boolean idle;
    boolean canTurn;
    boolean interactive;
    boolean inParty;
    String speech;
    int targetIndex;
    int depthOffset;

    /**
     * Static, so it holds the flags of whichever actor last switched animation, not this one's.
     */
    static int flags;

    //初始化 name resPath images animator frame
    public Actor(String text, int type, int index) {
        visible = false;
        animating = true;
        animator = null;


        typeIndex = type;
        id = index;
        // A null text falls back to the type's default name.
        if (text == null) {
            name = GameCanvas.npcNames[typeIndex];
        } else {
            name = text;
        }

        // Each type's record starts npcRecordSize bytes after the previous one, behind a 2-byte
        // header.
        dataPos = 2 + typeIndex * GameCanvas.npcRecordSize;

        // The first short of the record is read only to move the cursor; later fields depend on
        // this exact read order.
        readShort();

        kind = readShort();

        width = readShort();

        height = readShort();
        boxX = readShort();
        boxY = readShort();
        boxW = readShort();
        boxH = readShort();


        resPath = new StringBuffer().append("/").append(GameCanvas.npcSpriteNames[typeIndex]).toString();
        if (kind == 4) {
            tall = true;
        }
        // The animator is handed this one-image array in draw, so every frame must come from this
        // single PNG.
        images = new Image[1];
        images[0] = GameScreen.getCachedImage(new StringBuffer().append(resPath).append(".png").toString());
        animator = new SpriteAnimator(GameScreen.getSprite(new StringBuffer().append(resPath).append(".bin").toString(), 0));

        // reset must run first because it sets frame to 1; with frame still 0 the animation index
        // would be frameBase - 1.
        reset();
        setAnimation(frameBase + frame - 1, true);
        if (frameDy != 0) {
            moveStep = Math.abs(frameDy);
        } else {
            moveStep = Math.abs(frameDx);
        }
        // The offset is 8.8 fixed point, so dropping the low byte gives whole pixels, e.g. frameDx
        // 0x0300 (768) gives moveStep 3; an offset below 256 gives a step of 0.
        moveStep >>= 8;


        animating = true;
    }


    public final void releaseImages() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;

            System.gc();
        }
    }


    //绘制指定动画帧
    public final void draw(Graphics g, int offsetX, int offsetY) {
        // Inactive actors draw nothing, not even the pasture or farm layers.
        if (!active) {
            return;
        }




        if (tickCount > 9999) {
            tickCount = 0;
        }


        if (GameScreen.onPasture) {
            if (GameScreen.troughGrass > 0) {
                g.drawImage(GameScreen.troughGrassImage, 255 + offsetX, 142 + offsetY, Graphics.TOP | Graphics.LEFT);
            }

            if (GameScreen.eggsWaiting != 0) {
                // Images load lazily: the first draw that finds them missing only loads them, and
                // they appear from the next draw on.
                if (GameScreen.eggImage != null) {
                    g.drawImage(GameScreen.eggImage, 498 + offsetX, 335 + offsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameScreen.eggImage = GameCanvas.loadImage("/ddicon/xiaojidan.png");
                }
            }

            if (GameScreen.milkWaiting != 0) {
                if (GameScreen.milkImage != null) {
                    g.drawImage(GameScreen.milkImage, 66 + offsetX, 334 + offsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameScreen.milkImage = GameCanvas.loadImage("/ddicon/xiaoniunai.png");
                }
            }
        }
        // Each action band waits for its action animation (frame + 3 past frameBase) to finish,
        // then switches to the facing that shares its remainder, e.g. frame 10 finishes animation
        // 13 and returns to frameBase + 1.
        if (animating) {
            if (frame > 4 && frame <= 8) {
                if (animator.isFinishedIn(frame - 1 + 4, frame - 1 + 4)) {
                    setAnimation(frameBase + frame - 5, false);
                }
            } else if (frame > 8 && frame <= 12) {
                if (animator.isFinishedIn(frame - 1 + 4, frame - 1 + 4)) {
                    setAnimation(frameBase + frame - 9, false);
                }
            } else if (frame > 12 && frame / 4 <= 16) {
                if (animator.isFinishedIn(frame - 1 + 4, frame - 1 + 4)) {
                    setAnimation(frameBase + frame - 13, false);
                }
            } else if (frame > 16 && frame <= 20) {
                if (animator.isFinishedIn(frame - 1 + 4, frame - 1 + 4)) {
                    setAnimation(frameBase + frame - 17, false);
                }
            } else if (frame < 5) {
                setAnimation(frameBase + frame - 1, false);
            }


            // Each pass sets this actor's animation from the compared actor's name, so the call in
            // the final pass is the last one applied.
            if (typeIndex != 0 && GameCanvas.selectedActorName != null) {
                for (int i = 0; i < GameScreen.actors.size(); i++) {
                    if ((GameCanvas.actorSelected && ((Actor) GameScreen.actors.elementAt(i)).name.compareTo(GameCanvas.selectedActorName) == 0) || ((Actor) GameScreen.actors.elementAt(i)).name.compareTo(GameCanvas.selectedActorName) != 0) {
                        setAnimation(frameBase + frame - 1, false);
                    } else if (frame > 4) {
                        setAnimation(frameBase + frame - 5, false);
                    } else {
                        setAnimation(frameBase + frame - 1, false);
                    }
                }
            }

        } else {


            // A non-animating actor shows its idle animation for the current facing.
            setAnimation(idleFrameBase + frame - 1, false);
        }





        if (GameScreen.onFarm) {


            // Slots form two 3x3 grids: 0..8 at x 176 and 9 upward at x 320, three per row, rows
            // stepping by the water icon's height. Water, kuwei and animal icons share a cell
            // because all use waterIcon's size.
            for (int slot = 0; slot < GameData.plotWatered.length; slot++) {
                // For example slot 7 is in the first grid (6..8 is its third row), column 1, so
                // with a 24x24 icon it lands at x 200, y 240 from the offsets.
                if (GameData.plotWatered[slot]) {
                    if (slot < 3) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * slot, offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot > 5 && slot <= 8) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 6), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 6 && slot > 2) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 3), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 12 && slot >= 9) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 9), offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 15 && slot >= 12) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 12), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot >= 15) {
                        g.drawImage(GameScreen.waterIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 15), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Weeds are drawn after water in the same cell, so they sit on top of it.
                if (GameData.plotWeedy[slot]) {
                    if (slot < 3) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * slot, offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot > 5 && slot <= 8) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 6), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 6 && slot > 2) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 3), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 12 && slot >= 9) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 9), offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 15 && slot >= 12) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 12), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot >= 15) {
                        g.drawImage(GameScreen.weedIcon, offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 15), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Occupied slots need GameData.crops[slot][0] at least 8 and GameData.crops[slot][4] at least
                // 1 to index GameScreen.cropIcons.
                if (GameData.crops[slot][0] != -1) {
                    if (slot < 3) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 176 + GameScreen.waterIcon.getWidth() * slot, offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot > 5 && slot <= 8) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 6), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 6 && slot > 2) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 176 + GameScreen.waterIcon.getWidth() * (slot - 3), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 12 && slot >= 9) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 9), offsetY + 192, Graphics.TOP | Graphics.LEFT);
                    } else if (slot < 15 && slot >= 12) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 12), offsetY + 192 + GameScreen.waterIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (slot >= 15) {
                        g.drawImage(GameScreen.cropIcons[GameData.crops[slot][0] - 8][GameData.crops[slot][4] - 1], offsetX + 320 + GameScreen.waterIcon.getWidth() * (slot - 15), offsetY + 192 + GameScreen.waterIcon.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

        }

        // While awaitingBite holds, every draw re-applies the current animation with the reset flag
        // and counts biteTimer up; at 100 the flag clears.
        if (GameScreen.awaitingBite) {
            animator.setAnimation(animator.animIndex, true);
            GameScreen.biteTimer++;
            if (GameScreen.biteTimer >= 100) {
                GameScreen.awaitingBite = false;
            }
        } else {
            animator.setAnimation(animator.animIndex, false);
        }

        // The sprite is drawn last, above the pasture and farm layers, at its position shifted by
        // the view offset.
        animator.draw(images, posX + offsetX, posY + offsetY);

    }

    //动画移动幅度
    public final void moveWithinRange(int direction, int minX, int minY, int maxX, int maxY) {
        // Directions 1 up, 2 down, 3 right, 4 left; other values do nothing. The bound is checked
        // before the step, so travel can pass it by up to moveStep - 1, e.g. travelY 1 with minY 0
        // and step 3 ends at -2.
        switch (direction) {
            case 1:
                if (travelY > minY) {
                    travelY -= moveStep;
                    moveByDirection(direction);
                }
                break;
            case 2:
                if (travelY < maxY) {
                    travelY += moveStep;
                    moveByDirection(direction);
                }
                break;
            case 3:
                if (travelX < maxX) {
                    travelX += moveStep;
                    moveByDirection(direction);
                }
                break;
            case 4:
                if (travelX > minX) {
                    travelX -= moveStep;
                    moveByDirection(direction);
                }
                break;
        }
    }

    //根据方向移动步长
    public final void moveByDirection(int direction) {
        // Directions 5..8 repeat 1..4 in the order down, up, left, right; values outside 1..8
        // leave the position unchanged.
        switch (direction) {
            case 1:
                posY -= moveStep;
                break;
            case 2:
                posY += moveStep;
                break;
            case 3:
                posX += moveStep;
                break;
            case 4:
                posX -= moveStep;
                break;
            case 5:
                posY += moveStep;
                break;
            case 6:
                posY -= moveStep;
                break;
            case 7:
                posX -= moveStep;
                break;
            case 8:
                posX += moveStep;
                break;
        }
    }

    //触摸
    public final boolean contains(int x, int y) {
        // Inactive actors never match.
        if (active) {
            // The hit box is inclusive on all sides and relative to the position: posX 100, boxX
            // 10, boxW 20 accepts x from 110 to 130.
            if (x >= posX + boxX && y >= posY + boxY && x <= posX + boxX + boxW && y <= posY + boxY + boxH) {
                return true;
            }
            return false;
        }
        return false;
    }

    //设置动画帧
    public final void setFrame(int value) {
        // Values outside 1..16 keep the current frame, but the animating update below still runs.
        switch (value) {
            case 1:
                frame = 1;
                break;
            case 2:
                frame = 2;
                break;
            case 3:
                frame = 3;
                break;
            case 4:
                frame = 4;
                break;
            case 5:
                frame = 5;
                break;
            case 6:
                frame = 6;
                break;
            case 7:
                frame = 7;
                break;
            case 8:
                frame = 8;
                break;
            case 9:
                frame = 9;
                break;
            case 10:
                frame = 10;
                break;
            case 11:
                frame = 11;
                break;
            case 12:
                frame = 12;
                break;
            case 13:
                frame = 13;
                break;
            case 14:
                frame = 14;
                break;
            case 15:
                frame = 15;
                break;
            case 16:
                frame = 16;
                break;
        }
        // Only types 6 and up are affected: after reset (reverse true) they stop animating and
        // show idle animations; lower types keep their animating flag.
        if (typeIndex >= 6) {
            if (reverse) {
                animating = false;
                return;
            }
            animating = true;
        }
    }

    //设置朝向
    public final void setDirection(int dir) {
        // Directions 1 and 2 swap, as do 3 and 4, so direction 1 (moving up in moveByDirection)
        // shows frame 2; 5..16 map to themselves.
        switch (dir) {
            case 9:
                setFrame(9);
                break;
            case 10:
                setFrame(10);
                break;
            case 11:
                setFrame(11);
                break;
            case 12:
                setFrame(12);
                break;
            case 13:
                setFrame(13);
                break;
            case 14:
                setFrame(14);
                break;
            case 15:
                setFrame(15);
                break;
            case 16:
                setFrame(16);
                break;
            case 1:
                setFrame(2);
                break;
            case 2:
                setFrame(1);
                break;
            case 3:
                setFrame(4);
                break;
            case 4:
                setFrame(3);
                break;
            case 5:
                setFrame(5);
                break;
            case 6:
                setFrame(6);
                break;
            case 7:
                setFrame(7);
                break;
            case 8:
                setFrame(8);
                break;
        }
    }

    // Moves one step in the given direction.
    public final void moveOneStep(byte direction) {
        moveByDirection(direction);
    }

    // Turns to the given direction before a step is tried.
    public final void turnTo(int direction) {
        // Unlike setDirection this passes the value straight to setFrame, with no 1/2 and 3/4
        // swap.
        setFrame(direction);
    }

    // Starts the tool animation of an action frame (5..20); draw falls back to the base animation
    // once it has finished.
    public final void setAnim(int action) {
        // Values 1..4 are ignored. draw's fallback watches animation frame + 3, so it only ends
        // this animation when frame equals action.
        if (action > 4) {
            setAnimation(frameBase + action - 1 + 4, true);
        }
    }

    // Restarts the animation of the current facing.
    public final void refresh() {
        setAnimation(frameBase + frame - 1, true);
    }

    /**
     * Leaves the actor at the origin facing frame 1, active, with reverse set so setFrame stops
     * types 6 and up from animating.
     */
    public final void reset() {
        travelY = 0;
        travelX = 0;
        posY = 0;
        posX = 0;
        frame = 1;
        active = true;
        reverse = true;
    }

    //读取两字节并合并为int
    private int readShort() {
        // Big-endian unsigned: bytes 0x01 and 0x2C give 300; masking stops a negative byte from
        // sign-extending.
        byte hi = GameCanvas.npcData[dataPos];
        dataPos++;
        byte lo = GameCanvas.npcData[dataPos];
        dataPos++;
        return (hi & 0xff) << 8 | (lo & 0xff);
    }

    public final void setAnimation(int animId, boolean reset) {
        // The animator returns false when it does not switch, and then the offsets loaded for the
        // current animation are kept.
        if (!animator.setAnimation(animId, reset)) {
            return;
        }
        // 切动画时复位 offset，再读取新动画的 offset
        frameDy = 0;
        frameDx = 0;
        loadFrameOffsets();
    }

    private void loadFrameOffsets() {
        // Each animation owns four extraValues slots: slot 0 is the X offset (flag bit 1) and slot
        // 1 is the Y offset (flag bit 2); a clear bit leaves that offset 0.
        flags = animator.table.animFlags[animator.animIndex];
        frameDy = 0;
        frameDx = 0;
        if ((flags & 1) != 0) {
            frameDx = animator.table.extraValues[animator.animIndex << 2];
        }
        if ((flags & 2) != 0) {
            frameDy = animator.table.extraValues[(animator.animIndex << 2) + 1];
        }
    }
}
