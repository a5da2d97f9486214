/*
 * Shows a scrolling world map of numbered nodes and moves a marker between them along the links
 * table. navigate only changes currentNode and raises moving. Each tick, update scrolls the view
 * toward the current node and drifts the clouds, and once the scroll has stopped after a move it
 * loads that node's text. paint then draws the map, target icon, marker, clouds, name panel and
 * black bars from the same scroll values.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {
   Image mapImage;
   Image flagImage;
   Image iconImage;
   Image cloudImage;
   int targetNode;
   int currentNode = 0;
   int[] nodeX = new int[]{261, 248, 244, 247, 273, 250, 226, 210, 205, 195, 227, 227, 226, 219, 198, 203, 200, 208, 177, 153, 120, 93, 72, 49, 118, 110, 96, 70, 54, 43, 19, 17, 30, 19, 46, 67, 103, 80, 56, 34, 13, 14, 46, 70, 98, 118, 139, 156};
   int[] nodeY = new int[]{49, 27, 11, -4, 147, 149, 152, 132, 120, 103, 129, 111, 94, 72, 63, 52, 44, 30, 52, 50, 56, 53, 60, 67, 74, 89, 111, 131, 142, 154, 165, 133, 118, 107, 104, 100, 37, 29, 24, 23, 22, 8, 0, -5, -8, -7, 2, 0};
   // Neighbouring node for each of the four directions, -1 where there is none.
   int[][] links = new int[][]{{-1, -1, 1, -1}, {0, -1, 2, -1}, {1, -1, 3, -1}, {2, -1, -1, -1}, {-1, 5, -1, -1}, {-1, 6, -1, 4}, {-1, 7, 10, 5}, {-1, -1, 8, 6}, {7, -1, 9, -1}, {8, -1, -1, -1}, {6, -1, 11, -1}, {10, -1, 12, -1}, {11, -1, 13, -1}, {12, 14, 15, -1}, {-1, 18, -1, 13}, {13, 18, 16, -1}, {15, -1, 17, -1}, {16, -1, -1, -1}, {14, 19, -1, 15}, {-1, 20, -1, 18}, {24, 21, 36, 19}, {-1, 22, -1, 20}, {-1, 23, -1, 21}, {-1, -1, -1, 22}, {25, -1, 20, -1}, {26, -1, 24, -1}, {27, 35, 25, -1}, {28, -1, 26, -1}, {29, -1, 27, -1}, {-1, 30, 28, -1}, {-1, -1, 31, 29}, {30, -1, 32, -1}, {31, -1, 33, -1}, {32, -1, -1, 34}, {-1, 33, -1, 35}, {-1, 34, -1, 26}, {20, 37, -1, -1}, {-1, 38, -1, 36}, {-1, 39, -1, 37}, {-1, 40, -1, 38}, {-1, -1, 41, 39}, {40, -1, -1, 42}, {-1, 41, -1, 43}, {-1, 42, -1, 44}, {-1, 43, -1, 45}, {-1, 44, -1, 46}, {-1, 45, -1, 47}, {-1, 46, -1, -1}};
   /**
    * Copied from the scroll in paint; update reads drawX for the cloud test, so clouds use the
    * offset of the last painted frame.
    */
   int drawX;
   int drawY;
   int flagX;
   int flagY;
   int mapWidth;
   int scrollX;
   int scrollY = 60;
   /**
    * Set to 1 by a successful navigate and cleared by update when it loads the node's text, so
    * each move triggers one load.
    */
   int moving = 0;
   int prevScrollX = 0;
   int prevScrollY = 0;
   int[] cloudX;
   int[] cloudY;
   int[] cloudSpeed;
   /**
    * Indexed by node; an empty string means paint shows no name panel for that node.
    */
   String[] nodeNames = new String[]{"无极村", "", "", "晶灵山洞", "河边", "", "陵阳村", "", "", "凤鸣山", "", "", "", "", "", "", "", "制作人峡谷", "", "", "濮阳城", "", "", "迷幻森林", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
   /**
    * Incremented once per update; paint uses it modulo 4 for the target icon frame and modulo 2
    * for the marker's one-pixel bob.
    */
   int frameCounter;

   public MapScene(int mapNode, int targetNode) {
      this.mapImage = GameCanvas.loadImage("/bigmap.png");
      this.mapWidth = this.mapImage.getWidth();
      this.flagImage = GameCanvas.loadImage("/lv.png");
      this.iconImage = GameCanvas.loadImage("/mb.png");
      this.cloudImage = GameCanvas.loadImage("/yun.png");
      this.currentNode = mapNode;
      this.targetNode = targetNode;
      this.cloudX = new int[3];
      this.cloudY = new int[3];
      this.cloudSpeed = new int[3];

      for(int i = 0; i < 3; ++i) {
         // Starting clouds sit right of the map origin, with x in 240..339 and y in 4..193, each
         // moving 2 pixels per tick.
         this.cloudY[i] = Math.abs(GameCanvas.random.nextInt()) % 190 + 4;
         this.cloudX[i] = Math.abs(GameCanvas.random.nextInt()) % 100 + 240;
         this.cloudSpeed[i] = 2;
      }

   }

   public final void paint(Graphics g) {
      this.drawX = this.scrollX;
      this.drawY = this.scrollY;
      this.flagX = this.nodeX[this.currentNode] + this.scrollX;
      this.flagY = this.nodeY[this.currentNode] + this.scrollY;
      if (this.mapImage != null) {
         g.drawImage(this.mapImage, this.drawX, this.drawY + 4, 0);
      }

      if (this.iconImage != null) {
         GameCanvas.drawTile(g, this.iconImage, this.drawX + this.nodeX[this.targetNode], this.drawY + this.nodeY[this.targetNode] + 8, 16, 16, this.frameCounter % 4, 4, 0);
      }

      if (this.flagImage != null) {
         g.drawImage(this.flagImage, this.flagX, this.flagY + 10 + this.frameCounter % 2, 0);
      }

      if (this.cloudImage != null) {
         for(int i = 0; i < 3; ++i) {
            g.drawImage(this.cloudImage, this.cloudX[i] + this.drawX, this.cloudY[i] + this.drawY, 0);
         }
      }

      if (this.nodeNames[this.currentNode].compareTo("") != 0) {
         GameCanvas.drawPanel(g, 0, 60, GameCanvas.textWidth(this.nodeNames[this.currentNode], GameCanvas.smallFont) + 30, 40, true, false, 0);
         g.setColor(0);
         g.drawString(this.nodeNames[this.currentNode], 10, 67, 0);
      }

      // The bars are drawn last so they cover anything scrolled into the top 60 rows or into the
      // rows from y 260 to 320.
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, 60);
      g.fillRect(0, 260, GameCanvas.screenWidth, 60);
   }

   public final void update() {
      this.prevScrollX = this.scrollX;
      this.prevScrollY = this.scrollY;
      // Scrolls 20 pixels per tick until the node lies in the middle third of the screen. With
      // screenWidth 240 and node x 261 at scrollX 0, the scroll steps down to -120, where 141 is
      // no longer above 160.
      if (this.nodeX[this.currentNode] + this.scrollX > GameCanvas.screenWidth * 2 / 3) {
         this.scrollX -= 20;
      }

      if (this.nodeX[this.currentNode] + this.scrollX < GameCanvas.screenWidth / 3) {
         this.scrollX += 20;
      }

      // scrollX is clamped to -(mapWidth - screenWidth)..0; with mapWidth 400 and screenWidth 240
      // that is -160..0.
      if (this.scrollX > 0) {
         this.scrollX = 0;
      }

      if (this.scrollX < -(this.mapWidth - GameCanvas.screenWidth)) {
         this.scrollX = -(this.mapWidth - GameCanvas.screenWidth);
      }

      ++this.frameCounter;

      for(int i = 0; i < 3; ++i) {
         // A cloud drifts left until its screen x drops to -30 or less, then respawns further
         // right at x 300..399 and y 60..249.
         if (this.cloudX[i] + this.drawX > -30) {
            this.cloudX[i] -= this.cloudSpeed[i];
         } else {
            this.cloudY[i] = Math.abs(GameCanvas.random.nextInt()) % 190 + 60;
            this.cloudX[i] = Math.abs(GameCanvas.random.nextInt()) % 100 + 300;
         }
      }

      // Text loads only when a move is pending and the scroll did not change this tick. For node 6
      // it reads /bm6.s from /bm.pak.
      if (this.prevScrollX == this.scrollX && this.prevScrollY == this.scrollY && this.moving == 1) {
         this.moving = 0;
         ResourceArchive archive = new ResourceArchive("/bm.pak");
         MainMidlet.canvas.loadTextLines(archive, "/bm" + this.currentNode + ".s");
      }

   }

   /**
    * Any other value, or a direction with no link, leaves the node unchanged.
    */
   public final void navigate(int direction) {
      // Values 1 to 4 share cases with key codes: 1 or KEY_NUM2 uses link column 2, 2 or KEY_NUM8
      // column 0, 3 or KEY_NUM4 column 1, and 4 or KEY_NUM6 column 3. From node 13, whose links
      // are {12, 14, 15, -1}, direction 1 moves to 15.
      switch (direction) {
         case 1:
         case Canvas.KEY_NUM2:
            if (this.links[this.currentNode][2] >= 0) {
               this.moving = 1;
               this.currentNode = this.links[this.currentNode][2];
               return;
            }
            break;
         case 2:
         case Canvas.KEY_NUM8:
            if (this.links[this.currentNode][0] >= 0) {
               this.moving = 1;
               this.currentNode = this.links[this.currentNode][0];
               return;
            }
            break;
         case 3:
         case Canvas.KEY_NUM4:
            if (this.links[this.currentNode][1] >= 0) {
               this.moving = 1;
               this.currentNode = this.links[this.currentNode][1];
               return;
            }
            break;
         case 4:
         case Canvas.KEY_NUM6:
            if (this.links[this.currentNode][3] >= 0) {
               this.moving = 1;
               this.currentNode = this.links[this.currentNode][3];
            }
      }

   }
}
