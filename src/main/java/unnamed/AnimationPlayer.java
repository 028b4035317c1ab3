/*
 * Plays frame-based animations built from a set of parts. setup copies the part array and takes a
 * TileMapLoader: its frames table lists frame ids for each sequence, and its layers table lists,
 * for each frame, which parts to draw with a rotation and an offset. setSequence picks a sequence,
 * nextFrame steps through it, and draw paints the current frame through paintFrame, which places,
 * rotates and mirrors each part before drawing it. bindParts and setSpecialPart fill part slots,
 * using indexMap to turn part ids into slots. While parts is null, draw, setSequence, nextFrame
 * and paintSequence only log a message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer extends Drawable {
   private TileMapLoader animData;
   /**
    * One slot per entry of the source array; slots are reached through animData.indexMap and may
    * hold null, which paintFrame skips.
    */
   private Drawable[] parts;
   private int baseX;
   private int baseY;
   /**
    * Extra offsets set through setWidth and setHeight; paintFrame adds them to each part offset
    * and passes the sum on through the part's setWidth and setHeight, so nested players accumulate
    * them.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Set through setVisible; when true, paintFrame flips each part horizontally around baseX.
    */
   private boolean mirrored;
   /**
    * Position inside frameSequence; currentFrame holds the frame id stored there, which indexes
    * animData.layers.
    */
   private int frameIndex;
   private int currentFrame;
   private int[] frameSequence;
   private int frameCount;
   /**
    * setup sets this to true, setSequence clears it, and nextFrame sets it whenever a sequence
    * runs past its last frame, even when looping.
    */
   private boolean finished = true;
   private boolean looping;

   /**
    * The references are copied into a new array, so later bindParts or setSpecialPart writes leave
    * the caller's array alone. Sequence 0 is then selected but marked finished, so isFinished
    * reports true until a sequence is set explicitly.
    */
   public final void setup(Drawable[] sourceParts, TileMapLoader data) {
      this.animData = data;
      this.parts = new Drawable[sourceParts.length];

      for(int i = 0; i < this.parts.length; ++i) {
         this.parts[i] = sourceParts[i];
      }

      this.setSequence(0);
      this.finished = true;
   }

   public final void setX(int x) {
      this.baseX = x;
   }

   public final void setY(int y) {
      this.baseY = y;
   }

   public final void setVisible(boolean mirror) {
      this.mirrored = mirror;
   }

   /**
    * Moves to the first frame of the given sequence. An id out of range or an empty sequence
    * throws inside the try and is only logged.
    */
   public final void setSequence(int sequenceId) {
      if (this.parts == null) {
         System.out.println("- Setup Wizard dữ liệu hành động không tồn tại -");
      } else {
         try {
            this.frameSequence = this.animData.frames[sequenceId];
            this.frameCount = this.animData.frames[sequenceId].length;
            this.frameIndex = 0;
            this.finished = false;
            this.currentFrame = this.frameSequence[this.frameIndex];
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println((new StringBuffer()).append("Thiết lập hành động lỗi, các ID hành động hiện tại không tồn tại hoặc chiều dài hành động 0 ID").append(sequenceId).toString());
         }
      }
   }

   public final void nextFrame() {
      if (this.parts == null) {
         System.out.println("- The Wizard of dữ liệu không tồn tại -");
      } else {
         // Example with three frames: from index 2 the step gives 3, which reaches frameCount.
         // finished turns true, and the index wraps to 0 when looping or stays at 2 otherwise.
         ++this.frameIndex;
         if (this.frameIndex >= this.frameCount) {
            this.finished = true;
            if (this.looping) {
               this.frameIndex = 0;
            } else {
               this.frameIndex = this.frameCount - 1;
            }
         }

         this.currentFrame = this.frameSequence[this.frameIndex];
      }
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void draw(Graphics g) {
      if (this.parts == null) {
         System.out.println("- The Wizard of dữ liệu không tồn tại -");
      } else {
         this.paintFrame(g, this.animData, this.parts, this.currentFrame, this.baseX, this.baseY, this.mirrored);
      }
   }

   /**
    * Paints only the first frame of the given sequence, without changing the playing sequence or
    * its position.
    */
   public final void paintSequence(Graphics g, int sequenceId) {
      if (this.parts == null) {
         System.out.println("- The Wizard of dữ liệu không tồn tại -");
      } else {
         int[] sequence = this.animData.frames[sequenceId];
         int firstFrame = sequence[0];
         this.paintFrame(g, this.animData, this.parts, firstFrame, this.baseX, this.baseY, this.mirrored);
      }
   }

   /**
    * Each layer row gives a part index at column 0 and a rotation and x and y offsets at the
    * SLOT_W, SLOT_Y and SLOT_Z columns. The part index is mapped to a slot through indexMap, and
    * each part is drawn in layer order at x and y plus its corrected offset.
    */
   private void paintFrame(Graphics g, TileMapLoader data, Drawable[] frameParts, int frameId, int x, int y, boolean mirror) {
      int[][] layer = data.layers[frameId];
      int count = layer.length;

      for(int i = 0; i < count; ++i) {
         int partIndex = layer[i][0];
         int rotation = layer[i][TileMapLoader.SLOT_W];
         int dx = layer[i][TileMapLoader.SLOT_Y];
         int dy = layer[i][TileMapLoader.SLOT_Z];
         Drawable part = frameParts[data.indexMap[partIndex]];
         if (part == null) {
            (new StringBuffer()).append("空 精灵 块 lớp Index").append(partIndex).toString();
         } else {
            int width = part.getWidth();
            int height = part.getHeight();
            int drawRotation = rotation;
            int drawDx = dx;
            int drawDy = dy;
            // adjust the offset so the rotated or mirrored part keeps its anchor
            switch(rotation) {
            // Example with mirror on, dx 5 and a part 10 wide: drawDx becomes 0 - 5 - 9 = -14, and
            // rotation 0 is swapped for 2. Mirroring swaps rotations in pairs: 0 with 2, 1 with 3,
            // 4 with 5, and 6 with 7.
            case 0:
               drawDx = mirror ? 0 - dx - (width - 1) : dx;
               drawRotation = mirror ? 2 : rotation;
               break;
            case 1:
               drawDx = mirror ? 0 - dx - (width - 1) : dx;
               drawDy = dy - (height - 1);
               drawRotation = mirror ? 3 : rotation;
               break;
            case 2:
               drawDx = mirror ? 0 - dx : dx - (width - 1);
               drawRotation = mirror ? 0 : rotation;
               break;
            case 3:
               drawDx = mirror ? 0 - dx : dx - (width - 1);
               drawDy = dy - (height - 1);
               drawRotation = mirror ? 1 : rotation;
               break;
            // Rotations 4 to 7 correct x by the part height where 0 to 3 use the width, and 6 and
            // 7 correct y by the width.
            case 4:
               drawDx = mirror ? 0 - dx - (height - 1) : dx;
               drawRotation = mirror ? 5 : rotation;
               break;
            case 5:
               drawDx = mirror ? 0 - dx : dx - (height - 1);
               drawRotation = mirror ? 4 : rotation;
               break;
            case 6:
               drawDy = dy - (width - 1);
               drawDx = mirror ? 0 - dx - (height - 1) : dx;
               drawRotation = mirror ? 7 : rotation;
               break;
            case 7:
               drawDx = mirror ? 0 - dx : dx - (height - 1);
               drawDy = dy - (width - 1);
               drawRotation = mirror ? 6 : rotation;
            }

            int drawX = x + drawDx;
            int drawY = y + drawDy;
            // An AnimationPlayer part stores these sums as its own offsets, while ImageCell
            // ignores them.
            part.setWidth(this.offsetX + drawDx);
            part.setHeight(this.offsetY + drawDy);
            part.setX(drawX);
            part.setY(drawY);
            part.setRotation(drawRotation);
            // Passes the mirror flag down; an AnimationPlayer part takes it as its own mirrored
            // flag.
            part.setVisible(mirror);
            part.draw(g);
         }
      }

   }

   /**
    * For each part id, stores in its mapped slot the first ImageCell in cells whose text equals
    * the name at the same position. names must be at least as long as partIds.
    */
   public final void bindParts(int[] partIds, EffectQueue cells, String[] names) {
      int count = partIds.length;

      for(int i = 0; i < count; ++i) {
         int partId = partIds[i];
         int slot = this.animData.indexMap[partId];
         Drawable found = null;
         String name = names[i];
         // The cursor in cells is shared, so it is reset before each scan; every element is cast
         // to ImageCell.
         cells.resetCursor();

         for(ImageCell cell = (ImageCell)cells.peekFirst(); cell != null; cell = (ImageCell)cells.next()) {
            if (name.equals(cell.text)) {
               found = cell;
               break;
            }
         }

         // A name with no match stores null, which clears the slot.
         this.parts[slot] = found;
      }

   }

   public final void setSpecialPart(int id, Drawable part) {
      // The slot always comes from indexMap entry 100, whatever id is passed.
      int slot = this.animData.indexMap[100];
      this.parts[slot] = part;
   }

   /**
    * A player reports zero size and ignores rotation; only its parts carry sizes.
    */
   public final int getWidth() {
      return 0;
   }

   public final int getHeight() {
      return 0;
   }

   public final void setRotation(int rotation) {
   }

   public final void setLooping(boolean loop) {
      this.looping = loop;
   }

   public final TileMapLoader getAnimData() {
      return this.animData;
   }

   public final Drawable[] getParts() {
      return this.parts;
   }

   public final void setWidth(int value) {
      this.offsetX = value;
   }

   public final void setHeight(int value) {
      this.offsetY = value;
   }
}
