/*
 * Represents an NPC unit on the map. readState fills the name, title, level, position and facing
 * from the stream and loads the animation, and draw paints a rounded base, the selection, drawAt
 * output and outlined labels relative to the camera. update switches between phase 0, which counts
 * idleTimer down, and phase 1, which lasts until the animation reports finished. setState stores
 * the phase in action and, by the facing value in state, mirrors the sprite and starts its
 * animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class NpcEntity extends BattleUnit {
   /**
    * Updates left in phase 0; reset from Utils.randomBelow(100) at creation and at each switch to
    * phase 1.
    */
   private int idleTimer;
   /**
    * Subtracted from the position in paintOverlay. readState sets offsetX to half the name width
    * plus 5, and offsetY to a height that depends on whether a title exists.
    */
   private int offsetX;
   private int offsetY;

   public NpcEntity() {
      this.active = true;
      this.renderer = new AnimationPlayer();
      this.level = 3;
      this.idleTimer = Utils.randomBelow(100);
      this.setAction((byte)1);
   }

   public final void loadAvatar(int avatarId) {
      StageData stage = SpriteCache.getNpc(avatarId);
      // setup selects sequence 0 and marks it finished until setState picks a sequence.
      this.renderer.setup(stage.frames, stage.info);
   }

   public final void draw(Graphics g) {
      int screenX = this.posX - TileMap.getCameraX();
      int screenY = this.posY - TileMap.getCameraY();
      g.setColor(4604481);
      g.fillRoundRect(screenX - 16, screenY - 7, 30, 15, 30, 30);
      this.drawSelected(g, screenX, screenY);
      this.drawAt(g, screenX, screenY);
      this.drawLabel(g);
   }

   public final void update() {
      switch(this.action) {
      case 0:
         --this.idleTimer;
         if (this.idleTimer <= 0) {
            this.idleTimer = Utils.randomBelow(100);
            this.setState((byte)1);
         }
         break;
      case 1:
         // Phase 1 ends once the player runs past its last frame; looping does not prevent this,
         // because nextFrame also sets finished on a wrap.
         if (this.renderer.isFinished()) {
            this.setState((byte)0);
         }
         break;
      default:
         break;
      }

      // The animation color advances on every update, whatever the phase.
      this.animation.advanceColor();
   }

   public final void paintOverlay(Graphics g) {
      int screenX = this.posX - TileMap.getCameraX() - this.offsetX;
      int screenY = this.posY - TileMap.getCameraY() - this.getRank() - this.offsetY;
      this.animation.drawMarker(g, screenX, screenY, this.state2);
   }

   public final void drawHud(Graphics g) {
      this.paintNameOutline(g);
      this.paintTitleOutline(g);
      this.paintOverlay(g);
   }

   /**
    * The name is drawn four times shifted by one pixel in the outline color, then once on top in
    * the fill color. Anchor 33 is BOTTOM|HCENTER.
    */
   public final void drawLabel(Graphics g) {
      int screenX = this.posX - TileMap.getCameraX();
      int screenY = this.posY - TileMap.getCameraY() - this.getRank() - this.labelY;
      g.setColor(420274);
      g.drawString(this.name, screenX - 1, screenY, 33);
      g.drawString(this.name, screenX + 1, screenY, 33);
      g.drawString(this.name, screenX, screenY - 1, 33);
      g.drawString(this.name, screenX, screenY + 1, 33);
      g.setColor(11199743);
      g.drawString(this.name, screenX, screenY, 33);
      this.paintTitle(g);
      this.paintOverlay(g);
   }

   public final void paintTitle(Graphics g) {
      // The title is drawn only when non-null and not empty, labelBaseOffset above the ranked
      // position, with the same outline method.
      if (this.description != null && !this.description.equals("")) {
         int screenX = this.posX - TileMap.getCameraX();
         int screenY = this.posY - TileMap.getCameraY() - this.getRank() - this.labelBaseOffset;
         g.setColor(420274);
         g.drawString(this.description, screenX - 1, screenY, 33);
         g.drawString(this.description, screenX + 1, screenY, 33);
         g.drawString(this.description, screenX, screenY - 1, 33);
         g.drawString(this.description, screenX, screenY + 1, 33);
         g.setColor(11199743);
         g.drawString(this.description, screenX, screenY, 33);
      }
   }

   public final void drawAt(Graphics g, int x, int y, boolean flag) {
      this.paintHpBar(g, x, y, 2, flag);
   }

   public final void readState(ByteStream in) {
      int id = in.readInt();
      String npcName = in.readUTF();
      String title = in.readUTF();
      byte pivotY = in.readByte();
      int spriteId = in.readInt();
      // This short is read only to keep the later fields in place.
      in.readShort();
      short level = in.readShort();
      int x = in.readInt();
      int y = in.readInt();
      byte facing = in.readByte();
      int exp = in.readInt();
      this.exp = exp;
      this.name = npcName;
      this.description = title;
      this.typeId = id;
      this.setLevel(level);
      this.posX = x;
      this.posY = y;
      this.setPivotX(1);
      this.setDepth(1);
      this.setHeight(1);
      this.setAnchorX(1);
      // Rank is the stream's byte plus 40; the label, title and overlay positions subtract it from
      // y.
      this.setRank(pivotY + 40);
      this.state = facing;
      this.setPriority(spriteId);
      this.setPositionX(0);
      // The sprite id serves both as the priority and, through mapActionFrame, as the source of
      // the avatar.
      this.loadAvatar(SpriteCache.mapActionFrame(spriteId));
      this.setState((byte)0);
      // Example: a 4-character name with charWidth 12 is 48 wide, so offsetX is 24 + 5 = 29.
      int nameWidth = npcName.length() * GameCanvas.charWidth;
      if (this.description != null && !this.description.equals("")) {
         this.labelAlign = 0;
         this.labelBaseOffset = 10;
         this.labelX = 0;
         this.labelY = GameCanvas.fontHeight + 10;
         this.offsetX = (nameWidth >> 1) + 5;
         this.offsetY = GameCanvas.fontHeight + 10;
      } else {
         this.labelX = 0;
         this.labelY = 10;
         this.offsetX = (nameWidth >> 1) + 5;
         this.offsetY = 10;
      }
   }

   public final void readPosition(ByteStream in) {
   }

   /**
    * action is always updated, but only phases 0 and 1 do more. Only facings 2 and 3 set mirroring
    * and start moveBy with the phase number; other facings leave both unchanged.
    */
   public final void setState(byte newPhase) {
      this.action = newPhase;
      switch(newPhase) {
      case 0:
         this.renderer.setLooping(true);
         switch(this.state) {
         case 2:
            this.setMirrored(false);
            this.moveBy(0);
            return;
         case 3:
            this.setMirrored(true);
            this.moveBy(0);
            return;
         default:
            return;
         }
      case 1:
         this.renderer.setLooping(true);
         switch(this.state) {
         case 2:
            this.setMirrored(false);
            this.moveBy(1);
            return;
         case 3:
            this.setMirrored(true);
            this.moveBy(1);
            return;
         default:
            return;
         }
      default:
         return;
      }
   }
}
