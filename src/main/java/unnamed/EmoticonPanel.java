/*
 * Shows an 18-icon grid of 6 rows by 3 columns on screen 73 and turns the chosen icon into a
 * two-digit tag appended to the chat draft. paint draws the panel, the icons from itemIcons index
 * 113 onward, and a frame around selectedIndex. onDeactivate handles keys that move or confirm the
 * selection, and onShow handles taps, so a tap on the already selected cell becomes the confirm
 * key. Confirming rejects drafts over 30 characters, otherwise stores the draft, reopens the chat
 * or the input form, and pops the scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class EmoticonPanel extends Widget {
   private int panelStyle;
   private int selectedIndex = 0;

   /**
    * Only group 3 stores the style and lays out the panel; other groups keep panelStyle 0.
    */
   public EmoticonPanel(byte type, short x, short y, short width, short height, short panelStyle, PanelScreen screen, byte group) {
      super(type, x, y, width, height, screen);
      this.group = group;
      this.selectable = true;
      switch(group) {
      case 3:
         this.panelStyle = panelStyle;
         this.layoutForScreen();
      default:
      }
   }

   public final void paint(Graphics g) {
      switch(this.group) {
      case 3:
         UiPainter.drawPanel(g, this.panelStyle, this.x, this.y, this.width, this.height);
         switch(this.board.screenId) {
         case 73:
            for(int row = 0; row < 6; ++row) {
               for(int col = 0; col < 3; ++col) {
                  // The same cell layout is used by onShow. With a 240-wide screen each cell is
                  // (240 - 20) / 3 = 73 wide, and the icon sits 73 * 2 / 5 = 29 pixels into it.
                  // Anchor 20 is TOP|LEFT.
                  int cellW = (GameCanvas.screenWidth - 20) / 3;
                  int cellX = 10 + cellW * col + (cellW << 1) / 5;
                  int cellH = (GameCanvas.screenHeight - 60) / 6;
                  int cellY = 30 + cellH * row + (cellH << 1) / 5;
                  g.drawImage(UIImages.itemIcons[row * 3 + col + 113], cellX, cellY, 20);
               }
            }

            // The frame sits 4 pixels up and left of the icon and is 24 square, matching the
            // 24-square tap area in onShow.
            int selRow = this.selectedIndex / 3;
            int selCol = this.selectedIndex % 3;
            int cellW = (GameCanvas.screenWidth - 20) / 3;
            int frameX = 10 + cellW * selCol + (cellW << 1) / 5 - 4;
            int cellH = (GameCanvas.screenHeight - 60) / 6;
            int frameY = 30 + cellH * selRow + (cellH << 1) / 5 - 4;
            g.setColor(16777215);
            g.drawRect(frameX, frameY, 24, 24);
         default:
         }
      default:
      }
   }

   public final void onDeactivate() {
      // Keys 11 and 13 move one row back or forward and undo a step that would leave the 0 to 17
      // range. For example, index 1 with key 11 gives -2, which is undone back to 1. Keys 10 and
      // 12 move one cell, clamp at 0 and 17, and so wrap across row ends.
      if (GameCanvas.consumeKey(11)) {
         this.selectedIndex -= 3;
         if (this.selectedIndex < 0) {
            this.selectedIndex += 3;
         }
      } else if (GameCanvas.consumeKey(13)) {
         this.selectedIndex += 3;
         if (this.selectedIndex >= 18) {
            this.selectedIndex -= 3;
         }
      } else if (GameCanvas.consumeKey(10)) {
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }
      } else if (GameCanvas.consumeKey(12)) {
         ++this.selectedIndex;
         if (this.selectedIndex >= 18) {
            this.selectedIndex = 17;
         }
      } else if (GameCanvas.consumeKey(14) || GameCanvas.consumeKey(17)) {
         int number = this.selectedIndex + 1;
         // emoticon tags are always two digits: #01 .. #18
         String tag;
         if (number > 9) {
            tag = (new StringBuffer()).append("#").append(number).toString();
         } else {
            tag = (new StringBuffer()).append("#0").append(number).toString();
         }

         String text = (new StringBuffer()).append(ChatPanel2.chatDraft).append(tag).toString();
         // Example: a 27-character draft plus a four-character tag gives 31, so the popup is shown
         // and the draft stays unchanged.
         if (text.length() > 30) {
            PopupDialog.show(0, "聊天字数不能超过30个字!", "确定", "", 0, 0);
            return;
         }

         // The text must be stored before sending or opening the form, since both read
         // ChatPanel2.chatDraft.
         ChatPanel2.chatDraft = text;
         // Either reopens the private chat with the stored recipient and target, or opens the
         // input form for ChatPanel2.selectedIndex.
         if (BattleManager.reopenPrivateChat) {
            BattleManager.openChat(BattleManager.chatRecipient, BattleManager.chatTarget);
         } else {
            ChatPanel2.showInputForm(ChatPanel2.selectedIndex, null, ChatPanel2.chatDraft);
         }

         SceneManager.getInstance().popScene();
      }

   }

   public final void paintOverlay(Graphics g) {
   }

   /**
    * The panel never takes focus through canFocus.
    */
   protected final boolean canFocus() {
      return false;
   }

   public final void onRelease() {
   }

   public final void onActivate() {
   }

   protected final void onShow() {
      switch(this.board.screenId) {
      case 73:
         for(int row = 0; row < 6; ++row) {
            for(int col = 0; col < 3; ++col) {
               int cellW = (GameCanvas.screenWidth - 20) / 3;
               int cellX = 10 + cellW * col + (cellW << 1) / 5;
               int cellH = (GameCanvas.screenHeight - 60) / 6;
               int cellY = 30 + cellH * row + (cellH << 1) / 5;
               // Hit tests use the 24-square area at each icon position computed as in paint.
               if (GameCanvas.tapInRect(cellX, cellY, 24, 24)) {
                  // a second tap on the selected cell confirms it
                  if (this.selectedIndex == row * 3 + col) {
                     GameCanvas.pressKey(14);
                     return;
                  }

                  this.selectedIndex = row * 3 + col;
               }
            }
         }

         // A tap in the bottom-left area confirms, as if key 14 were pressed.
         if (GameCanvas.tapBottomLeft()) {
            GameCanvas.pressKey(14);
         }
      default:
      }
   }

   protected final void onHide() {
   }

   public final void update() {
   }

   public final void attachChild(Widget child) {
   }

   public final void paintSelection(Graphics g) {
   }
}
