/*
 * Draws one image at a position with a transform mode, and carries a text that
 * AnimationPlayer.bindParts matches against part names.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCell extends Drawable {
   private Image image;
   String text;
   private int drawMode;
   private int posX;
   private int posY;
   private int width;
   private int height;
   private int padding;

   public ImageCell() {
      // A cell stays inactive and draws nothing until setImage gets a non-null image.
      this.active = false;
   }

   public final void draw(Graphics g) {
      if (this.active) {
         Utils.drawImageTransformed(g, this.image, this.posX, this.posY, this.padding, this.drawMode);
      }

   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   public final void setY(int y) {
      this.posY = y;
   }

   /**
    * Size comes only from the image; setWidth, setHeight and setVisible are ignored.
    */
   public final void setWidth(int value) {
   }

   public final void setHeight(int value) {
   }

   public final void setRotation(int rotation) {
      this.drawMode = rotation;
   }

   public final String getText() {
      return this.text;
   }

   public final void setVisible(boolean visible) {
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void setImage(Image image) {
      // A null image deactivates the cell but keeps the previous image and size fields.
      if (image == null) {
         this.active = false;
      } else {
         this.image = image;
         this.width = image.getWidth();
         this.height = image.getHeight();
         this.padding = 20;
         this.active = true;
      }
   }
}
