/*
 * Reads a sprite definition from a binary stream and draws one of its frames onto
 * GameScreen.screenGraphics. load reads five sections in a fixed order: image indices, colored
 * primitive shapes, rectangle regions per image, frames built from parts, and animations of key
 * pairs with flags and four extra shorts. draw walks one frame's parts. Each part is either a
 * colored primitive (type 0) or a region from region set type-1, which is offset, optionally
 * flipped or rotated, culled and clipped against the screen height, and drawn. The static fields
 * are scratch values shared by every instance, and each load or draw call overwrites them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFrames {

    /**
     * count is reused for every section's length, so after load it holds the number of animations.
     */
    public static int count       = 0;
    public static int regionCount = 0;
    public static int partCount   = 0;
    public static int frameFlags  = 0;

    /**
     * Per-part scratch values that draw recomputes for each part.
     */
    static int imageWidth  = 0;
    static int imageHeight = 0;
    static int primIndex   = 0;
    static int transform   = 0;
    static int srcX        = 0;
    static int srcY        = 0;
    static int srcWidth    = 0;
    static int srcHeight   = 0;
    static int destWidth   = 0;
    static int destHeight  = 0;
    static int drawX       = 0;
    static int drawY       = 0;

    /**
     * The three arrays of the frame that draw is currently drawing.
     */
    static short[] curCommands = null;
    static short[] curRefs     = null;
    static byte[]  curTypes    = null;

    /**
     * Maps a region set (part type minus one) to an index into the modules array given to draw.
     */
    int[]       imageIndices;
    /**
     * Three shorts per primitive: shape flag bits, width, height; colors runs parallel with one
     * ARGB int each.
     */
    short[]     primitiveData;
    int[]       colors;
    /**
     * regions[set] holds four shorts per region: x, y, width, height within that set's image.
     */
    short[][]   regions;
    short[]     frameBounds;
    byte[]      frameExtraBytes;
    /**
     * Three shorts per part: transform bits, x offset, y offset; frameTypes and frameRefs hold
     * each part's type and reference index.
     */
    short[][]   frameCommands;
    byte[][]    frameTypes;
    short[][]   frameRefs;
    /**
     * Two shorts per key for each animation; keyCounts holds the number of pairs.
     */
    short[][]   frameKeys;
    byte[]      keyCounts;
    byte[]      animFlags;
    short[]     extraValues;

    public final void load(DataInputStream in) throws IOException
    {
        int i = 0;
        int j = 0;
        int k = 0;

        // readByte is signed, so a count above 127 reads as negative and leaves imageIndices null,
        // as zero does.
        byte imageCount = in.readByte();
        if(imageCount > 0) {
            imageIndices = new int[imageCount];
            for(i=0; i < imageIndices.length; i++) {
                imageIndices[i] = in.readByte();
            }
        } else {
            imageIndices = null;
        }


        count = in.readUnsignedShort();
        // Five primitives need 15 shorts, stored as flags, width, height for each.
        primitiveData = new short[count * 3];
        colors = new int[count];
        for(i = 0; i < count; i++) {
            primitiveData[3*i + 0] = in.readShort();
            primitiveData[3*i + 1] = in.readShort();
            primitiveData[3*i + 2] = in.readShort();
            colors[i] = in.readInt();
        }


        count = in.readUnsignedShort();
        regions = new short[count][];
        for(i = 0; i < count; i++) {
            // Read as a signed short, so a negative value fails when the array is allocated.
            regionCount = in.readShort();
            regions[i] = new short[regionCount*4];
            for(j = 0; j < regionCount; j++) {
                regions[i][4*j + 0] = in.readShort();
                regions[i][4*j + 1] = in.readShort();
                regions[i][4*j + 2] = in.readShort();
                regions[i][4*j + 3] = in.readShort();
            }
        }


        count = in.readUnsignedShort();
        frameBounds = new short[count * 4];
        // Four slots are reserved for every frame, and frames whose flag bits are clear keep zeros
        // there.
        frameExtraBytes = new byte[count * 4];

        frameCommands = new short[count][];
        this.frameRefs = new short[count][];
        frameTypes = new byte[count][];

        for(i = 0; i < count; ++i) {

            // Bit 0x80 says four bound shorts follow the parts, and bit 0x40 says four raw bytes
            // follow after that.
            frameFlags = in.readUnsignedByte();

            partCount = in.readShort();

            frameTypes[i] = new byte[partCount];
            this.frameRefs[i] = new short[partCount];
            frameCommands[i] = new short[partCount*3];

            for(j = 0; j < partCount; ++j) {

                frameTypes[i][j] = in.readByte();

                this.frameRefs[i][j] = in.readShort();

                for(k = 0; k < 3; ++k)
                    frameCommands[i][j*3 + k] = in.readShort();
            }

            if((frameFlags & 0x80) != 0)
            {
                for(j = 0; j < 4; j++) {
                    frameBounds[(i<<2) + j] = in.readShort();
                }
            }

            if((frameFlags & 0x40) != 0)
            {
                // Copies straight into this frame's four-byte slot.
                in.readFully(frameExtraBytes, i*4, 4);

            }
        }

        count = in.readUnsignedShort();
        keyCounts = new byte[count];
        frameKeys = new short[count][];
        animFlags = new byte[count];
        extraValues = new short[count * 4];

        for(i = 0; i < count; ++i)
        {

            // Unsigned byte here, so up to 255 keys, but keyCounts keeps it as a byte, and counts
            // above 127 read back negative.
            partCount = in.readUnsignedByte();

            keyCounts[i] = (byte)partCount;
            frameKeys[i] = new short[partCount * 2];

            for(j = 0; j < partCount; ++j)
            {
                frameKeys[i][j << 1] = in.readShort();
                frameKeys[i][(j << 1) + 1] = in.readShort();
            }

            animFlags[i] = (byte)in.readUnsignedByte();

            j = 0;
            while(j < 4) {
                extraValues[(i * 4) + j] = in.readShort();
                j++;
            }
        }
    }

    /**
     * Returns only the first short of the key pair, as unsigned; a stored -1 yields 65535.
     */
    public final int getKeyValue(int animIndex, int keyIndex) {
        return frameKeys[animIndex][keyIndex<<1] & 0xffff;
    }

    /**
     * x and y are the frame's anchor on screen; frame indexes the frame arrays.
     */
    public final void draw(Image[] modules, int x, int y, int frame) {

        curCommands = frameCommands[frame];
        curTypes    = frameTypes[frame];
        curRefs     = frameRefs[frame];

        // Steps three shorts at a time, so i/3 is the part index.
        for(int i = 0; i < curCommands.length; i += 3) {

            if(curTypes[i/3] == 0) {
                // Primitives use the size from primitiveData, have no source origin, and ignore
                // the transform bits.
                primIndex = (curRefs[i/3] & 0xffff) * 3;
                transform = 0;
                srcX = 0;
                srcY = 0;

                srcWidth = primitiveData[primIndex + 1];
                srcHeight = primitiveData[primIndex + 2];
            } else {
                // Regions take four shorts each, so reference 3 starts at index 12 of
                // regions[type-1].
                primIndex = (curRefs[i/3] & 0xffff) << 2;
                transform = curCommands[i] & 0xffff;

                srcX = regions[curTypes[i/3] - 1][primIndex];
                srcY = regions[curTypes[i/3] - 1][primIndex + 1];
                srcWidth = regions[curTypes[i/3] - 1][primIndex + 2];
                srcHeight = regions[curTypes[i/3] - 1][primIndex + 3];
            }


            drawX = x;
            drawY = y;

            drawX += curCommands[i + 1];
            drawY += curCommands[i + 2];


            // Bit 4 swaps the axes. A 10x20 region with transform 4 moves left by 20 and draws
            // 20x10. Without bit 4, bit 1 moves left by the width and bit 2 moves up by the
            // height, so the offset marks the opposite edge after a flip.
            if((transform & 4) != 0) {
                if((transform & 1) == 0) {
                    drawX -= srcHeight;
                }
                if((transform & 2) != 0) {
                    drawY -= srcWidth;
                }
                destWidth = srcHeight;
                destHeight = srcWidth;
            } else {
                if((transform & 1) != 0) {
                    drawX -= srcWidth;
                }
                if((transform & 2) != 0) {
                    drawY -= srcHeight;
                }
                destWidth = srcWidth;
                destHeight = srcHeight;
            }

            // map the stored flip/rotate flags to the drawRegion transform constants
            switch(transform) {
            case 1:
                transform = Sprite.TRANS_MIRROR;
                break;
            case 2:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
                transform = Sprite.TRANS_ROT180;
                break;
            case 4:
                transform = Sprite.TRANS_ROT90;
                break;
            case 5:
                transform = Sprite.TRANS_MIRROR_ROT270;
                break;
            case 6:
                transform = Sprite.TRANS_MIRROR_ROT90;
                break;
            case 7:
                transform = Sprite.TRANS_ROT270;
                break;
            // Zero and any value above 7 draw with no transform.
            default:
                transform = Sprite.TRANS_NONE;
                break;
            }


            // Trims the source rectangle to the image. srcX 60 with width 10 on a 64-wide image
            // leaves width 4, and a size of zero or less skips the part.
            if(curTypes[i/3] > 0) {

                imageWidth = modules[imageIndices[curTypes[i/3] - 1]].getWidth();
                imageHeight = modules[imageIndices[curTypes[i/3] - 1]].getHeight();
                if(srcX + srcWidth > imageWidth) {
                    srcWidth = imageWidth - srcX;
                }

                if(srcY + srcHeight > imageHeight) {
                    srcHeight = imageHeight - srcY;
                }

                if(srcWidth <= 0 || srcHeight <= 0) {
                    continue;
                }
            }

            // Parts lying wholly off screen are skipped before any clip is set.
            if(drawY > GameCanvas.screenHeight || (drawY + destHeight) < 0 || drawX > GameCanvas.screenWidth || (drawX + destWidth) < 0) {
                continue;
            }

            // The clip is trimmed only vertically. With drawY -5 and destHeight 20 it becomes y 0
            // with height 15.
            if(drawY + destHeight > GameCanvas.screenHeight) {
                GameScreen.screenGraphics.setClip(drawX, drawY, destWidth, GameCanvas.screenHeight-drawY);
            } else if(drawY < 0) {
                GameScreen.screenGraphics.setClip(drawX, 0, destWidth, destHeight + drawY);
            } else {
                GameScreen.screenGraphics.setClip(drawX, drawY, destWidth, destHeight);
            }


            // The first set flag bit chooses the shape, tested from bit 1 upward. Sizes are one
            // less than stored, and a primitive with none of these bits draws nothing.
            if(curTypes[i/3] == 0) {
                GameScreen.screenGraphics.setColor(colors[curRefs[i/3]]);
                if((primitiveData[primIndex] & 1) != 0)
                {
                    GameScreen.screenGraphics.drawLine(drawX - srcX, drawY - srcY, (drawX - srcX) + primitiveData[primIndex + 1] - 1, (drawY - srcY) + primitiveData[primIndex + 2] - 1);
                } else
                if((primitiveData[primIndex] & 2) != 0)
                {
                    GameScreen.screenGraphics.drawRect(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1);
                } else
                if((primitiveData[primIndex] & 4) != 0)
                {
                    GameScreen.screenGraphics.drawArc(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1, 0, 360);
                } else
                if((primitiveData[primIndex] & 8) != 0)
                {
                    GameScreen.screenGraphics.drawRoundRect(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1, 4, 4);
                } else
                if((primitiveData[primIndex] & 0x10) != 0)
                {
                    GameScreen.screenGraphics.fillRect(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1);
                } else
                if((primitiveData[primIndex] & 0x20) != 0)
                {
                    GameScreen.screenGraphics.fillArc(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1, 0, 360);
                } else
                if((primitiveData[primIndex] & 0x40) != 0)
                {
                    GameScreen.screenGraphics.fillRoundRect(drawX - srcX, drawY - srcY, primitiveData[primIndex + 1] - 1, primitiveData[primIndex + 2] - 1, 4, 4);
                }
            } else {
                if(transform == Sprite.TRANS_NONE) {
                    // Offsetting by the region origin puts the region's top-left at drawX, drawY.
                    GameScreen.screenGraphics.drawImage(modules[imageIndices[curTypes[i/3] - 1]], drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
                } else {
                    // drawRegion places the transformed region's top-left at drawX, drawY, which
                    // the axis-swap shifts above have already adjusted.
                    GameScreen.screenGraphics.drawRegion(modules[imageIndices[curTypes[i/3] - 1]], srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
