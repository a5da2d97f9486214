/*
 * Plays keyed animations from a SpriteFrames table. draw shows the current frame and then advances
 * the timer, and the last key is held with finished set.
 */
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
   public boolean finished;
   public int keyIndex;
   public short frameTimer;
   public int frame;
   public int animIndex;
   SpriteFrames table = null;

   public SpriteAnimator(SpriteFrames spriteTable) {
      this.table = spriteTable;
   }

   public final void draw(Image[] images, int x, int y) {
      this.table.draw(images, x, y, this.frame);
      this.advance();
   }

   private void advance() {
      if (!this.finished) {
         // Keys are stored as pairs, and entry 2k+1 is key k's hold. Because of the
         // post-increment, a hold of 2 advances on the third draw (timer 0, 1, 2).
         if (this.frameTimer++ >= this.table.frameKeys[this.animIndex][(this.keyIndex << 1) + 1]) {
            ++this.keyIndex;
            if (this.keyIndex > this.table.keyCounts[this.animIndex] - 1) {
               this.keyIndex = this.table.keyCounts[this.animIndex] - 1;
               this.finished = true;
            }

            this.frame = this.table.getKeyValue(this.animIndex, this.keyIndex);
            this.frameTimer = 0;
         }

      }
   }

   public final boolean setAnimation(int animIndex, boolean force) {
      // A request for the same animation while it is still running is ignored unless forced; a
      // finished one restarts.
      if (animIndex == this.animIndex && !this.finished && !force) {
         return false;
      } else {
         this.finished = false;
         this.animIndex = animIndex;
         this.keyIndex = 0;
         this.frameTimer = 0;
         this.frame = this.table.getKeyValue(this.animIndex, this.keyIndex);
         return true;
      }
   }

   public final boolean isFinishedIn(int minAnim, int maxAnim) {
      return this.animIndex >= minAnim && this.animIndex <= maxAnim && this.finished;
   }
}
