import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable {
   String basePath;
   int[][] collisionBoxes;
   byte state;
   static Dialog scriptLoader;
   static Dialog coPak;
   static int mapColumns;
   static int mapRows;
   static int tileWidth;
   static int tileHeight;
   int byteOffset;
   public static int scrollX;
   public static int scrollY;
   static byte imageCount;
   static String[] imageNames = new String[GameScreen.maxStrings];
   static Image[] imageCache = new Image[GameScreen.maxStrings];
   static byte spriteCount = 0;
   static String[] spriteNames = new String[GameScreen.maxSprites];
   static Animation[] sprites = new Animation[GameScreen.maxStrings];
   int blinkTicks;
   Image[] bagImages;
   Image[] activeIcons;
   int[][] inventory;
   Image frameImage;
   static Vector activeSprites = new Vector(3);
   int[][] gemPack;
   int seedIndex;
   int equipIndex;
   int layoutMode;
   int[] counts;
   static int hitRangeX;
   static int hitRangeY;

   // Loads the icon image of every occupied slot (slot[0] != -1).
   private void loadIcons(int[][] slots) {
      // Clearing first makes every call reload the icons; free slots stay null.
      bagImages = null;
      if (slots != null && bagImages == null) {
         bagImages = new Image[slots.length];

         for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] != -1) {
               bagImages[i] = loadImage("/ddicon" + iconNames[slots[i][0]]);
            }
         }
      }
   }

   /**
    * Two passes size the result exactly; with no entry whose column 0 is at least 0, null is
    * returned, not an empty array.
    */
   private int[][] copyActiveSlots() {
      int activeCount = 0;

      for (int i = 0; i < this.gemPack.length; ++i) {
         if (this.gemPack[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result = new int[activeCount][2];
         int target = 0;

         for (int i = 0; i < this.gemPack.length; ++i) {
            if (this.gemPack[i][0] >= 0) {
               result[target][0] = this.gemPack[i][0];
               result[target][1] = this.gemPack[i][1];
               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   // Copies the active entries; layout mode 1 keeps all 15 columns, other modes the first two.
   private int[][] filterByLayout(int[][] entries) {
      int activeCount = 0;

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result;
         if (this.layoutMode != 1) {
            result = new int[activeCount][2];
         } else {
            result = new int[activeCount][15];
         }

         int target = 0;

         for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] >= 0) {
               if (this.layoutMode != 1) {
                  result[target][0] = entries[i][0];
                  result[target][1] = entries[i][1];
               } else {
                  for (int column = 0; column < 15; ++column) {
                     result[target][column] = entries[i][column];
                  }
               }

               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   private static int[][] filterActiveEntries(int[][] entries) {
      int activeCount = 0;

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] >= 0) {
            ++activeCount;
         }
      }

      if (activeCount > 0) {
         int[][] result = new int[activeCount][2];
         int target = 0;

         for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] >= 0) {
               result[target][0] = entries[i][0];
               result[target][1] = entries[i][1];
               ++target;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   // Returns {columns, rows} of the icon grid and copies the occupied icons into activeIcons.
   private int[] countActiveByLayout(int[][] entries) {
      int[] _counts = new int[2];

      for (int i = 0; i < entries.length; ++i) {
         if (entries[i][0] != -1) {
            if (i < 4) {
               _counts[1] = 1;
               _counts[0] = i + 1;
            } else {
               _counts[0] = 4;
               _counts[1] = 2;
            }

            activeIcons[i] = bagImages[i];
         }
      }

      return _counts;
   }

   private void initMode(int mode) {
      loadIcons(inventory);

      switch (mode) {
         case 0:
            frameImage = loadImage("/ddicon/iconkuang.png");
            seedIndex = 0;
            equipIndex = 0;
            activeSprites.size();
            counts = new int[activeSprites.size()];
            countActiveByLayout(inventory);
            countActiveByLayout(inventory);
            state = 34;
            break;
         case 1:
            seedIndex = 0;
            equipIndex = 0;
            activeSprites.size();
            counts = new int[activeSprites.size()];
            countActiveByLayout(inventory);
            countActiveByLayout(inventory);
            break;
         default:
            // Only actors of kind 2 or lower are counted.
            int _status = 0;

            for (int i = 0; i < activeSprites.size(); ++i) {
               if (((Actor)activeSprites.elementAt(i)).kind <= 2) {
                  ++_status;
               }
            }

            counts = new int[_status];
      }

   }

   // Looks the image up in the cache first, then in the two packs, then as a plain resource.
   public static Image getCachedImage(String name) {
      int i = -1;

      for (int j = 0; j < imageCount; ++j) {
         if (name.compareTo(imageNames[j]) == 0) {
            i = j;
            break;
         }
      }

      // The cache only grows, up to the array size; a name is stored before its image, and
      // whatever the load returns is cached.
      if (i == -1) {
         imageNames[imageCount] = name;
         if (scriptLoader.indexOf(name) < 0) {
            if (coPak.indexOf(name) < 0) {
               imageCache[imageCount] = loadImage(name);
            } else {
               imageCache[imageCount] = coPak.getImage(name);
            }
         } else {
            imageCache[imageCount] = scriptLoader.getImage(name);
         }

         ++imageCount;
         return imageCache[imageCount - 1];
      } else {
         return imageCache[i];
      }
   }

   public static Animation getSprite(String name, int flags) {
      int index = -1;

      for (int i = 0; i < spriteCount; ++i) {
         if (name.compareTo(spriteNames[i]) == 0) {
            index = i;
            break;
         }
      }

      // Same scheme as the image cache: one Animation per name, loaded with the flags of the first
      // request.
      if (index == -1) {
         sprites[spriteCount] = loadAnimation(name, flags);
         spriteNames[spriteCount] = name;
         ++spriteCount;
         return sprites[spriteCount - 1];
      } else {
         return sprites[index];
      }
   }

   private static void updateEntity(Actor entity, byte index) {
      // Hidden or disabled actors are not updated.
      if (entity.visible && entity.enabled) {
         entity.update(index);
      }

   }

   // Scrolls the view by offset in the given direction (1 down, 2 up, 3 left, 4 right) if it stays inside the map.
   private static boolean tryMoveView(int direction, int offset) {
      switch (direction) {
         case 1:
            if (scrollY + offset < 0) {
               scrollY += offset;
               return true;
            }

            return false;
         case 2:
            // With screenHeight 320 and 20 rows of 32, the bound is -320: -310 with offset 16
            // passes and moves to -326.
            if (scrollY - offset > screenHeight - mapRows * tileHeight - offset) {
               scrollY -= offset;
               return true;
            }

            return false;
         case 3:
            if (scrollX - offset > screenWidth - mapColumns * tileWidth - offset) {
               scrollX -= offset;
               return true;
            }

            return false;
         case 4:
            if (scrollX + offset < 0) {
               scrollX += offset;
               return true;
            }

            return false;
         default:
            return true;
      }
   }

   private byte readByte(byte[] buffer) {
      byte value = buffer[byteOffset];
      ++byteOffset;
      return value;
   }

   // Reads a big-endian 16-bit value.
   private int readShort2(byte[] buffer) {
      // Reads big-endian; the high byte keeps its sign and the low byte is masked, so 0xFF 0x10
      // gives -240, not 65296.
      int value = buffer[byteOffset] << 8 | buffer[byteOffset + 1] & 255;
      byteOffset += 2;
      return value;
   }

   private void readBytes(byte[] source, byte[] target) {
      // The cursor advances by the full target length.
      System.arraycopy(source, byteOffset, target, 0, target.length);
      byteOffset += target.length;
   }

   private static void setState(int value) {
      statusCode = value;
   }

   // Splits the text at path into non-empty lines; startLine marks the first line beginning with '5' or '1'.
   public final boolean loadTextLines(Dialog archive, String path) {
      this.startLine = 0;
      if (archive.indexOf(path) < 0) {
         System.out.println("这里面也走了");
         archive = coPak;
      }

      System.out.println("这里面也走了111111111111");
      statusCode = 4;
      if (path == null) {
         System.out.println("这里面也走了2222222222222");
         return false;
      } else if (path.trim().length() <= 0) {
         System.out.println("这里面也走了3333333333333333333");
         return false;
      } else {
         this.basePath = path;
         String text = archive.getString(path);
         // String.valueOf turns a null text into "null". The trailing '\r' flushes the last line.
         text = String.valueOf(String.valueOf(text)) + '\r';
         int start = 0;
         lineIndex = 0;
         lines.removeAllElements();

         for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\r') {
               String line = new String(text.substring(start, i).trim());
               // The next line starts at the '\r' itself; trim removes it.
               start = i;
               if (line.trim().length() > 0) {
                  if ((line.charAt(0) == '5' || line.charAt(0) == '1') && this.startLine == 0) {
                     this.startLine = lines.size();
                  }

                  lines.addElement(line);
               }
            }
         }

         // When no line begins with '5' or '1', startLine points one past the last line.
         if (this.startLine == 0) {
            this.startLine = lines.size();
         }

         statusCode = 3;
         return true;
      }
   }

   // Splits a '|'-separated text into three arrays, taking the fields in turn.
   private static void parseTripleList(String key, String[] outFirst, String[] outSecond, String[] outThird) {
      String text = null;
      if (scriptLoader != null) {
         text = scriptLoader.getString(key);
      }
      // Falls back to coPak when scriptLoader is absent or gives no text for the key.
      if (text == null) {
         text = coPak.getString(key);
      }

      int part = 0;
      int start = 0;

      for (int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '|') {
            // Field n goes to array n % 3 at index n / 3: "a|b|c|d|" gives first {a, d}, second
            // {b}, third {c}. Text after the last '|' is dropped.
            if (part % 3 == 0) {
               outFirst[part / 3] = new String(text.substring(start, i));
            } else if (part % 3 == 1) {
               outSecond[part / 3] = new String(text.substring(start, i));
            } else if (part % 3 == 2) {
               outThird[part / 3] = new String(text.substring(start, i));
            }

            ++part;
            start = i + 1;
         }
      }

   }

   private static boolean isOnScreen(Actor entity) {
      // Scroll is non-positive, so its absolute value is the view's top-left corner in map pixels.
      return entity.x + entity.halfWidth > Math.abs(scrollX)
         && entity.y + entity.halfHeight > Math.abs(scrollY)
         && entity.x - entity.halfWidth < Math.abs(scrollX) + screenWidth
         && entity.y - entity.halfHeight < Math.abs(scrollY) + screenHeight;
   }

   private static int tileIndex(int x, int y) {
      // Row-major index: with 32x16 tiles and 10 columns, (70, 40) gives 2 * 10 + 2 = 22.
      return y / tileHeight * mapColumns + x / tileWidth;
   }

   private int findHitBox(int x, int y) {
      for (int i = 0; i < collisionBoxes.length; ++i) {
         // A box is {x, y, width, height} from its top-left corner; a point left of or above the
         // corner matches only on that exact coordinate, and the right and bottom edges count as
         // inside.
         hitRangeX = x < collisionBoxes[i][0] ? 0 : collisionBoxes[i][2];
         hitRangeY = y < collisionBoxes[i][1] ? 0 : collisionBoxes[i][3];
         // hitRangeX and hitRangeY keep the values of the last box tested, also when nothing is
         // found.
         if (Math.abs(collisionBoxes[i][0] - x) <= hitRangeX && Math.abs(collisionBoxes[i][1] - y) <= hitRangeY) {
            return i;
         }
      }

      return -1;
   }
}
