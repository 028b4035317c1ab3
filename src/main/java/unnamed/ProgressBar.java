/*
 * Draws a horizontal bar as a background rectangle with an inner fill rectangle inset by one
 * pixel, whose width is capped at width - 2. Painting happens only when group is 0. The remaining
 * widget hooks do nothing, and the bar never takes focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
   private int backColor;
   private int fillColor;
   private int barHeightRest;
   private int barHeightHalf;
   private short fillWidth;

   public ProgressBar(byte type, short x, short y, short width, short height, byte group, PanelScreen screen) {
      super(type, x, y, width, height, screen);
      this.layoutForScreen();
      this.group = group;
      // The inner height (height - 2) is split into two parts. For example, height 11 gives inner
      // 9, half 4 and rest 5, so the two parts always add back to height - 2.
      this.barHeightHalf = this.height - 2 >> 1;
      this.barHeightRest = this.height - 2 - this.barHeightHalf;
   }

   public final void paint(Graphics graphics) {
      switch(this.group) {
      case 0:
         graphics.setColor(this.backColor);
         graphics.fillRect(this.x, this.y, this.width, this.height);
         int fill;
         // The cap is applied again at paint time, in case the width has changed since
         // setFillWidth ran.
         if((fill = this.fillWidth) > this.width - 2) {
            fill = this.width - 2;
         }

         graphics.setColor(this.fillColor);
         // Offset by one pixel on x and y so a one-pixel border of backColor shows around the
         // fill.
         graphics.fillRect(this.x + 1, this.y + 1, fill, this.barHeightRest + this.barHeightHalf);
      default:
      }
   }

   public final void update() {
   }

   public final void attachChild(Widget child) {
   }

   public final void onActivate() {
   }

   protected final void onShow() {
   }

   protected final void onHide() {
   }

   protected final void onDeactivate() {
   }

   protected final boolean canFocus() {
      return false;
   }

   public final void paintOverlay(Graphics graphics) {
   }

   public final void onRelease() {
   }

   public final void paintSelection(Graphics graphics) {
   }

   /**
    * backColor becomes 0 whatever value is passed.
    */
   public final void resetBackColor(int color) {
      color = 0;
      this.backColor = color;
   }

   public final void setFillColor(int color) {
      this.fillColor = color;
   }

   public final void setFillWidth(short width) {
      // For example, width 50 caps the fill at 48, leaving one border pixel on each side.
      if(width > this.width - 2) {
         width = (short)(this.width - 2);
      }

      this.fillWidth = width;
   }
}
