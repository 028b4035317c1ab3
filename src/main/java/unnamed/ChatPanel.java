/*
 * Routes incoming chat messages into per-channel history arrays and five FIFO queues, then
 * animates them on screen. addMessage is the single entry point: by kind, a message goes to the
 * marquee, to one of the two scrolling line queues, or to the all-channel history, a channel
 * history and the pop-up queue. update advances the pop-up state machine, the marquee offset and
 * both scrolling line sets once per tick. The draw methods only paint at those positions, except
 * drawTicker, which also moves its own offset. Positions are shared fields, so update should run
 * between frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

public final class ChatPanel {
   /**
    * Indexed by tab number; the last two entries are empty, and tabColors holds the RGB int for
    * the tab at the same index.
    */
   public static final String[] tabLabels = new String[]{"[Toàn diện]", "[I]", "【Đội】", "[Trợ giúp]", "【Liên đoàn", "【Quận]", "[Thế giới】", "[Bộ]", "[La]", "", ""};
   public static int[] tabColors = new int[]{16761024, 16417256, 39423, 52377, 16711935, 65280, 16750899, 16711680, 34047, 0, 0};
   public static int currentTab;
   /**
    * Histories are newest-first arrays that appendCapped rebuilds on every add, so a caller
    * holding an earlier reference keeps a stale snapshot.
    */
   public TextLayout[] allMsgs;
   public TextLayout[] worldMsgs;
   public TextLayout[] teamMsgs;
   public TextLayout[] nearbyMsgs;
   public TextLayout[] allianceMsgs;
   public TextLayout[] whisperMsgs;
   public TextLayout[] broadcastMsgs;
   public TextLayout[] systemNotices;
   public TextLayout[] pushMsgs;
   /**
    * scrollQueue feeds the pop-up notice and marqueeQueue the marquee row, both as TextLayout;
    * noticeQueue feeds the ticker, and topQueue and bottomQueue the two scrolling line sets, all
    * as plain strings.
    */
   private EffectQueue scrollQueue;
   private EffectQueue marqueeQueue;
   private EffectQueue noticeQueue;
   private EffectQueue topQueue;
   private EffectQueue bottomQueue;
   private String[] topLines;
   private String[] bottomLines;
   /**
    * Counts hold ticks while the pop-up is in phase 1; it is reset only when phase 1 ends.
    */
   private int scrollTick;
   private TextLayout currentNotice;
   private TextLayout currentMarquee;
   private int bottomMargin;
   private static ChatPanel instance;
   private int noticeY;
   /**
    * Pop-up state: 0 slides in, 1 holds, 2 slides out, 3 clears, 4 swaps straight to the next
    * queued message.
    */
   private int phase;
   private int marqueeX;
   private int marqueeY;
   private int extraOffset;
   private int topLineY;
   private int bottomLineY;
   private boolean noticeActive;
   private int noticeTextY;
   private int noticeX;

   /**
    * Lazily creates the shared panel; resetInstance drops it so the next call starts with empty
    * histories and queues.
    */
   public static ChatPanel getInstance() {
      if(instance == null) {
         instance = new ChatPanel();
      }

      return instance;
   }

   public static void resetInstance() {
      instance = null;
   }

   /**
    * Kinds 8, 9 and 10 are taken by the early branches and never reach any history; kinds 9 and 10
    * contribute one queued string per wrapped line. Every other kind goes to allMsgs unless it is
    * 7 and to the pop-up queue unless it is 6, then to its channel history; a kind with no case,
    * such as 0, lands only in allMsgs and the pop-up queue.
    */
   public final void addMessage(TextLayout message) {
      if(message.kind == 8) {
         this.marqueeQueue.addLast(message);
      } else if(message.kind == 9) {
         String[] lines = message.getSecondLines();

         for(int i = 0; i < lines.length; ++i) {
            this.topQueue.addLast(lines[i]);
         }

      } else if(message.kind == 10) {
         String[] lines = message.getSecondLines();

         for(int i = 0; i < lines.length; ++i) {
            this.bottomQueue.addLast(lines[i]);
         }

      } else {
         if(message.kind != 7) {
            // With a limit of 20, appendCapped keeps at most 19 entries.
            this.allMsgs = this.appendCapped(this.allMsgs, message, 20);
         }

         if(message.kind != 6) {
            this.scrollQueue.addLast(message);
         }

         switch(message.kind) {
         case 1:
            this.worldMsgs = this.appendCapped(this.worldMsgs, message, 10);
            break;
         case 2:
            this.teamMsgs = this.appendCapped(this.teamMsgs, message, 10);
            break;
         case 3:
            this.nearbyMsgs = this.appendCapped(this.nearbyMsgs, message, 10);
            break;
         case 4:
            this.allianceMsgs = this.appendCapped(this.allianceMsgs, message, 10);
            break;
         case 5:
            this.whisperMsgs = this.appendCapped(this.whisperMsgs, message, 10);
            break;
         case 6:
            this.broadcastMsgs = this.appendCapped(this.broadcastMsgs, message, 10);
            // Kind 6 skips the pop-up queue above and is shown in the marquee instead.
            this.marqueeQueue.addLast(message);
            break;
         case 7:
            // Only style 1 notices also go to the ticker, as raw text; drawNotice paints nothing
            // for style 1, so such a notice takes its pop-up slot without being drawn.
            if(message.style == 1) {
               this.noticeQueue.addLast(message.text);
            }

            this.systemNotices = this.appendCapped(this.systemNotices, message, 10);
            break;
         case 8:
            this.pushMsgs = this.appendCapped(this.pushMsgs, message, 10);
         }

         // Lets an open second chat view reload the kind that just changed.
         if(ChatPanel2.instance != null) {
            ChatPanel2.instance.loadMessages(message.kind);
         }

      }
   }

   /**
    * Paints the current pop-up at noticeY, one font row per wrapped line, over a tiled background
    * sized to those rows. Each character takes its color from getSecondStyles at the same line and
    * index, so that table must match the wrapped lines character for character.
    */
   public final void drawNotice(Graphics graphics) {
      if(this.currentNotice != null && this.currentNotice.style != 1) {
         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         UiPainter.fillTiled(graphics, 0, this.noticeY, GameCanvas.screenWidth, this.currentNotice.getSecondLines().length * GameCanvas.fontHeight);
         int x = 0;
         int[][] colors = this.currentNotice.getSecondStyles();

         for(int line = 0; line < this.currentNotice.getSecondLines().length; ++line) {
            char[] chars = this.currentNotice.getSecondLines()[line].toCharArray();

            for(int i = 0; i < chars.length; ++i) {
               int icon;
               // "#NN" with NN in 1..18 draws an inline icon instead of text
               if(chars[i] == 35 && i <= chars.length - 3 && chars[i + 1] >= 48 && chars[i + 1] <= 57 && chars[i + 2] >= 48 && chars[i + 2] <= 57) {
                  // Example: "#07" gives 7 and draws itemIcons[119]; "#00" or "#42" fall outside
                  // the range, so only the '#' is drawn here and the digits follow as ordinary
                  // characters on later iterations.
                  if((icon = (chars[i + 1] - 48) * 10 + (chars[i + 2] - 48)) <= 0 || icon > 18) {
                     graphics.setColor(colors[line][i]);
                     graphics.drawChar(chars[i], x, this.noticeY + line * GameCanvas.fontHeight, 0);
                     x += graphics.getFont().charWidth(chars[i]);
                     continue;
                  }

                  graphics.drawImage(UIImages.itemIcons[icon + 112], x, this.noticeY + line * GameCanvas.fontHeight, 20);
                  // Skips both digits and advances a fixed 16 pixels for the icon, whatever the
                  // font width.
                  i += 2;
                  x += 16;
               } else {
                  graphics.setColor(colors[line][i]);
                  graphics.drawChar(chars[i], x, this.noticeY + line * GameCanvas.fontHeight, 0);
                  x += graphics.getFont().charWidth(chars[i]);
               }
            }

            // Each wrapped line starts again at the left edge.
            x = 0;
         }

      }
   }

   public final void drawScrollLines(Graphics graphics) {
      // The clip is two font rows high and starts at the base row where update resets both line
      // Ys, so rows drawn above it or at base plus two rows are cut away.
      graphics.setClip(0, GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 5, GameCanvas.screenWidth, GameCanvas.fontHeight << 1);

      for(int i = 0; i < 3; ++i) {
         // Both sets share one vertical band: this set is left-aligned with TOP|LEFT (20) at x 0,
         // the second set right-aligned with TOP|RIGHT (24) at the screen edge.
         Utils.drawOutlinedString(graphics, this.topLines[i], 0, this.topLineY + i * GameCanvas.fontHeight, 16711680, 0, 20);
      }

      for(int i = 0; i < 3; ++i) {
         Utils.drawOutlinedString(graphics, this.bottomLines[i], GameCanvas.screenWidth, this.bottomLineY + i * GameCanvas.fontHeight, 16711680, 0, 24);
      }

   }

   /**
    * currentMarquee is not cleared when the queue empties, so the size check stops a finished
    * message from being redrawn. Text starts at marqueeX on a one-row band at marqueeY, all in
    * red, with the same #NN icon rule as drawNotice.
    */
   public final void drawMarquee(Graphics graphics) {
      if(this.marqueeQueue.getSize() == 0) {
         return;
      } else if(this.currentMarquee == null) {
         return;
      } else {
         graphics.setClip(0, this.marqueeY, GameCanvas.screenWidth, GameCanvas.fontHeight);
         UiPainter.fillTiled(graphics, 0, this.marqueeY, GameCanvas.screenWidth, GameCanvas.fontHeight);
         int x = 0;
         char[] chars = this.currentMarquee.getWrappedText().toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            int icon;
            if(chars[i] == 35 && i <= chars.length - 3 && chars[i + 1] >= 48 && chars[i + 1] <= 57 && chars[i + 2] >= 48 && chars[i + 2] <= 57) {
               if((icon = (chars[i + 1] - 48) * 10 + (chars[i + 2] - 48)) <= 0 || icon > 18) {
                  graphics.setColor(16711680);
                  graphics.drawChar(chars[i], this.marqueeX + x, this.marqueeY, 0);
                  x += graphics.getFont().charWidth(chars[i]);
                  continue;
               }

               graphics.drawImage(UIImages.itemIcons[icon + 112], this.marqueeX + x, this.marqueeY, 20);
               i += 2;
               x += 16;
            } else {
               graphics.setColor(16711680);
               graphics.drawChar(chars[i], this.marqueeX + x, this.marqueeY, 0);
               x += graphics.getFont().charWidth(chars[i]);
            }
         }

      }
   }

   /**
    * Shows the head of noticeQueue after a fixed prefix, clipping the text to the area right of
    * the prefix. Unlike the other effects, the offset moves here, 6 pixels per call, so the scroll
    * speed follows the frame rate.
    */
   public final void drawTicker(Graphics graphics) {
      if(this.noticeQueue.getSize() > 0) {
         String text = (String)this.noticeQueue.peekFirst();
         String prefix = "[Bộ]:";
         int prefixWidth = GameCanvas.font.stringWidth(prefix);
         UiPainter.fillTiled(graphics, 0, this.noticeTextY, GameCanvas.screenWidth, GameCanvas.fontHeight);
         graphics.setColor(16711680);
         graphics.drawString(prefix, 0, this.noticeTextY, 0);
         graphics.setClip(prefixWidth, this.noticeTextY, GameCanvas.screenWidth - prefixWidth, GameCanvas.fontHeight);
         int x = 0;
         char[] chars = text.toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            int icon;
            if(chars[i] == 35 && i <= chars.length - 3 && chars[i + 1] >= 48 && chars[i + 1] <= 57 && chars[i + 2] >= 48 && chars[i + 2] <= 57) {
               if((icon = (chars[i + 1] - 48) * 10 + (chars[i + 2] - 48)) <= 0 || icon > 18) {
                  graphics.setColor(16711680);
                  graphics.drawChar(chars[i], this.noticeX + x, this.noticeTextY, 0);
                  x += graphics.getFont().charWidth(chars[i]);
                  continue;
               }

               graphics.drawImage(UIImages.itemIcons[icon + 112], this.noticeX + x, this.noticeTextY, 20);
               i += 2;
               x += 16;
            } else {
               graphics.setColor(16711680);
               graphics.drawChar(chars[i], this.noticeX + x, this.noticeTextY, 0);
               x += graphics.getFont().charWidth(chars[i]);
            }
         }

         // Restores the full clip so later drawing is not cut to the ticker row.
         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // Example: prefix 30 pixels wide, text 200 wide: noticeX drops from screenWidth until it
         // is no longer above -170, then it resets to the right edge and the next string starts.
         if(this.noticeX > prefixWidth - GameCanvas.font.stringWidth(text)) {
            this.noticeX -= 6;
         } else {
            this.noticeX = GameCanvas.screenWidth;
            this.noticeQueue.pollFirst();
         }
      }
   }

   /**
    * Runs once per tick: steps the pop-up state machine, then the marquee, then both scrolling
    * line sets.
    */
   public final void update() {
      if(this.scrollQueue.getSize() != 0 || this.noticeActive) {
         // Idle with messages waiting: take the head and slide it in from wherever noticeY now is.
         if(!this.noticeActive) {
            this.currentNotice = (TextLayout)this.scrollQueue.peekFirst();
            this.phase = 0;
            this.noticeActive = true;
            this.scrollQueue.pollFirst();
         } else {
            switch(this.phase) {
            case 0:
               // Phase 0 moves up fontHeight/3 per tick until within one step of the rest row,
               // then snaps to it. Example: screenHeight 320, bottomMargin 25, fontHeight 15, two
               // lines: rest is 320 - 25 - 30 = 265; starting at 295 the notice goes 290, 285 ...
               // 270, then snaps to 265 and enters phase 1.
               if(this.noticeY > GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * this.currentNotice.getSecondLines().length + GameCanvas.fontHeight / 3) {
                  this.noticeY -= GameCanvas.fontHeight / 3;
               } else {
                  this.phase = 1;
                  this.noticeY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * this.currentNotice.getSecondLines().length;
               }
               break;
            case 1:
               ++this.scrollTick;
               // Holds 25 ticks when nothing is waiting but only 12 when another message is
               // queued, then swaps in place through phase 4 instead of sliding out. scrollTick
               // keeps counting while the queue is empty, so a message that arrives after tick 12
               // triggers the swap on the next tick.
               if(this.scrollQueue.getSize() <= 0) {
                  if(this.scrollTick > 25) {
                     this.phase = 2;
                     this.scrollTick = 0;
                  }
               } else if(this.scrollTick > 12) {
                  this.phase = 4;
                  this.scrollTick = 0;
               }
               break;
            case 2:
               // Phase 2 slides down by the same step until the top passes the screen bottom.
               if(this.noticeY < GameCanvas.screenHeight) {
                  this.noticeY += GameCanvas.fontHeight / 3;
               } else {
                  this.phase = 3;
               }
               break;
            case 3:
               // Phase 3 parks noticeY at the screen bottom so the next message slides in from
               // there.
               this.currentNotice = null;
               this.phase = 0;
               this.noticeY = GameCanvas.screenHeight;
               this.noticeActive = false;
               break;
            case 4:
               // Phase 4 is only entered with a message queued; it is placed at its rest row, so
               // phase 0 finds it there and moves straight to holding.
               this.currentNotice = (TextLayout)this.scrollQueue.peekFirst();
               this.noticeY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * this.currentNotice.getSecondLines().length;
               this.scrollQueue.pollFirst();
               this.phase = 0;
            }
         }
      }

      if(this.marqueeQueue.getSize() != 0) {
         this.currentMarquee = (TextLayout)this.marqueeQueue.peekFirst();
         // Moves 6 pixels left per tick; once x is at or below minus the text width, the message
         // has fully left the screen, so it resets to the right edge and the next one becomes
         // current.
         if(this.marqueeX > 0 - GameCanvas.font.stringWidth(this.currentMarquee.getWrappedText())) {
            this.marqueeX -= 6;
         } else {
            this.marqueeX = GameCanvas.screenWidth;
            this.marqueeQueue.pollFirst();
         }
      }

      // Both sets rise 2 pixels per tick; after almost one row (below base - fontHeight + 2) they
      // snap back to base and shift their three lines up, taking a new last line from the queue or
      // an empty string. With fontHeight 15 the reset comes on the 7th tick, at base - 14.
      this.topLineY -= 2;
      if(this.topLineY < GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 6 + 2) {
         this.topLineY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 5;
         this.topLines[0] = this.topLines[1];
         this.topLines[1] = this.topLines[2];
         if(this.topQueue.getSize() > 0) {
            this.topLines[2] = (String)this.topQueue.peekFirst();
            this.topQueue.pollFirst();
         } else {
            this.topLines[2] = "";
         }
      }

      this.bottomLineY -= 2;
      if(this.bottomLineY < GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 6 + 2) {
         this.bottomLineY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 5;
         this.bottomLines[0] = this.bottomLines[1];
         this.bottomLines[1] = this.bottomLines[2];
         if(this.bottomQueue.getSize() > 0) {
            this.bottomLines[2] = (String)this.bottomQueue.peekFirst();
            this.bottomQueue.pollFirst();
         } else {
            this.bottomLines[2] = "";
         }
      }

   }

   // prepends a message, dropping the oldest one once the limit is reached
   private final TextLayout[] appendCapped(TextLayout[] messages, TextLayout message, int limit) {
      int length = messages.length;
      TextLayout[] source = messages;
      // Keeps at most limit - 1 entries: with limit 10, a 9-entry array loses its last, oldest
      // element and still has 9 after the new message is put at index 0.
      if(messages.length + 1 >= limit) {
         TextLayout[] old = messages;
         if(messages.length - 1 <= 0) {
            source = new TextLayout[0];
         } else {
            source = new TextLayout[old.length - 1];
            System.arraycopy(old, 0, source, 0, old.length - 1);
         }

         --length;
      }

      TextLayout[] result = new TextLayout[length + 1];
      System.arraycopy(source, 0, result, 1, length);
      result[0] = message;
      return result;
   }

   static {
      // The chat screen opens on tab 6, the world channel.
      currentTab = 6;
   }

   /**
    * Starts every history and queue empty and places each element at its start: the pop-up just
    * above bottomMargin, marquee and ticker at the right edge, the marquee row four font rows
    * down, the ticker 100 pixels above the bottom. Positions come from GameCanvas metrics read
    * here, so they do not follow later changes to those values.
    */
   public ChatPanel() {
      this.allMsgs = new TextLayout[0];
      this.worldMsgs = new TextLayout[0];
      this.teamMsgs = new TextLayout[0];
      this.nearbyMsgs = new TextLayout[0];
      this.allianceMsgs = new TextLayout[0];
      this.whisperMsgs = new TextLayout[0];
      this.broadcastMsgs = new TextLayout[0];
      this.systemNotices = new TextLayout[0];
      this.pushMsgs = new TextLayout[0];
      this.scrollQueue = new EffectQueue();
      this.marqueeQueue = new EffectQueue();
      this.noticeQueue = new EffectQueue();
      this.topQueue = new EffectQueue();
      this.bottomQueue = new EffectQueue();
      this.topLines = new String[]{"", "", ""};
      this.bottomLines = new String[]{"", "", ""};
      this.scrollTick = 0;
      this.currentNotice = null;
      this.currentMarquee = null;
      this.bottomMargin = 25;
      this.noticeY = GameCanvas.screenHeight - this.bottomMargin;
      this.phase = 0;
      this.marqueeX = GameCanvas.screenWidth;
      this.marqueeY = GameCanvas.fontHeight << 2;
      this.extraOffset = 0;
      this.topLineY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 5;
      this.bottomLineY = GameCanvas.screenHeight - this.bottomMargin - GameCanvas.fontHeight * 5;
      this.noticeActive = false;
      this.noticeTextY = GameCanvas.screenHeight - 100;
      this.noticeX = GameCanvas.screenWidth;
   }
}
