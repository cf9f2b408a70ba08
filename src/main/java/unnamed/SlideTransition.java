/*
 * Slides toImage in over a still fromImage. start puts it one full width or height off screen
 * according to direction, and each step halves the offset, draws both images, sleeps 10 ms and
 * reports whether the slide has arrived.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition {
   public SlideTransition(int direction) {
   }

   private int direction = 4;
   private Image fromImage;
   private Image toImage;
   private int offsetX;
   private int offsetY;

   public final void start(Image fromImg, Image toImg) {
      this.fromImage = fromImg;
      this.toImage = toImg;
      this.offsetX = 0;
      this.offsetY = 0;
      if (this.direction == 2) {
         this.offsetX = -toImg.getWidth();
      } else if (this.direction == 4) {
         this.offsetX = toImg.getWidth();
      } else if (this.direction == 1) {
         this.offsetY = -toImg.getHeight();
      } else if (this.direction == 3) {
         this.offsetY = toImg.getHeight();
      }

   }

   /**
    * Halving truncates toward zero on both signs. Example: width 176 runs 88, 44, 22, 11, 5, 2, 1,
    * 0, so true comes on the eighth call.
    */
   public final boolean step(Graphics graphics) {
      this.offsetX /= 2;
      this.offsetY /= 2;
      graphics.drawImage(this.fromImage, 0, 0, 0);
      graphics.drawImage(this.toImage, this.offsetX, this.offsetY, 0);

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      return this.offsetX == 0 && this.offsetY == 0;
   }
}
