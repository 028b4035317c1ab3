/*
 * Draws a map gate as two nested rounded rectangles with its name, placed relative to the camera.
 * readState loads the id, name and position from the stream, starts a looping animation, and picks
 * the label anchor from which map edge the gate's tile is near.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GateEntity extends Sprite {
   private int labelStyle;

   public GateEntity() {
      this.active = true;
      this.level = 7;
      this.renderer = new AnimationPlayer();
      this.setAction((byte)2);
   }

   public final void draw(Graphics g) {
      int screenX = this.posX - TileMap.getCameraX();
      int screenY = this.posY - TileMap.getCameraY();
      g.setColor(16777215);
      g.fillRoundRect(screenX - 30, screenY - 10, 60, 20, 60, 20);
      g.setColor(8705023);
      g.fillRoundRect(screenX - 25, screenY - 8, 50, 16, 50, 16);
      this.drawLabel(g);
   }

   public final void drawLabel(Graphics g) {
      int screenX = this.posX - TileMap.getCameraX();
      int screenY = this.posY - TileMap.getCameraY();
      g.setColor(16775837);
      // Graphics anchors: 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER, 36 is BOTTOM|LEFT and 40 is
      // BOTTOM|RIGHT.
      switch(this.labelStyle) {
      case 0:
         g.drawString(this.name, screenX, screenY, 17);
         return;
      case 1:
         g.drawString(this.name, screenX, screenY, 33);
         return;
      case 2:
         g.drawString(this.name, screenX, screenY, 36);
         return;
      case 3:
         g.drawString(this.name, screenX, screenY, 40);
         return;
      default:
         g.drawString(this.name, screenX, screenY, 33);
      }
   }

   public final void update() {
   }

   public final void readState(ByteStream in) {
      int id = in.readInt();
      String gateName = in.readUTF();
      // The priority from the stream is read to keep later fields in place and is then replaced by
      // 45.
      this.priority = in.readInt();
      this.priority = 45;
      int x = in.readInt();
      int y = in.readInt();
      this.setRank(0);
      this.posX = x;
      this.posY = y;
      this.typeId = id;
      this.setPriority(this.priority);
      this.name = gateName;
      this.state = 2;
      this.action = 0;
      this.renderer.setLooping(true);
      this.moveBy(0);
      // place the label depending on which map edge the gate is on
      MapTile tile = TileMap.toTileCoords(x, y);
      // Each edge test is checked in order, and the first match wins. A gate that matches none of
      // them keeps its previous labelStyle, which is 0 for a new gate. Example: with 40 map
      // columns, offsetX 38 meets 38 >= 40 - 2 and gives style 1.
      if (tile.offsetX <= 2) {
         this.labelStyle = 0;
      } else {
         if (tile.offsetX >= TileMap.mapCols - 2) {
            this.labelStyle = 1;
            return;
         }

         if (tile.offsetY <= 2) {
            this.labelStyle = 2;
            return;
         }

         if (tile.offsetY >= TileMap.mapRows - 2) {
            this.labelStyle = 3;
            return;
         }
      }

   }

   public final void drawAt(Graphics g, int x, int y, boolean flag) {
   }

   public final int getSpeed() {
      return 0;
   }

   /**
    * Returns the animation player held in renderer.
    */
   public final AnimationPlayer getMoveBehavior() {
      return this.renderer;
   }
}
