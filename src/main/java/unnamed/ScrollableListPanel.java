/*
 * A vertical list of MenuItem rows that the game's screens share. It draws either every row (mode
 * 2) or a scrolling window of rows with a scroll bar (mode 3), and it moves the selection by keys
 * or by pointer while skipping hidden rows. It turns activation of the selected row into server
 * commands, confirmation popups or a popup menu, chosen by the board's screenId. Key or pointer
 * handlers move the selection and call refreshLabels. activateSelected then acts on the row, and a
 * menu it opens is finished later by handleDialogResult, which reads the chosen code back from
 * painter. State shared across these steps is selectedIndex, firstVisibleRow,
 * currentPage/pageCount and the item positions that paint writes and the tap tests read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

/**
 * The Widget field group holds the display mode. painter is the popup SelectionMenu, and board is
 * the screen whose screenId picks the per-screen behaviour in the key, activation and dialog
 * handlers.
 */
public final class ScrollableListPanel extends Widget {
   /**
    * Rows in display order. Every read casts getAt to MenuItem, so only MenuItem objects belong
    * here, and addItem is the path that sizes a row before appending it.
    */
   public EffectQueue items;
   /**
    * Unscaled row height. The constructor first sets 20 and then overwrites it with the font
    * height. addItem gives each row this height, while all spacing between rows uses rowSize
    * instead.
    */
   private short baseRowSize;
   /**
    * baseRowSize scaled by screen height against 320. The row pitch used for drawing, scrolling
    * and hit areas is everywhere rowSize + 3.
    */
   private short rowSize;
   private short[] order2;
   /**
    * Index into items. It can end up equal to the item count (see selectIndex), so every reader
    * checks it against getSize before calling getAt.
    */
   private int selectedIndex;
   /**
    * Static, so it is shared by every instance and rewritten by each recalcLayout call; the panel
    * laid out last sets it for all. It is the width of the scroll strip that getWidth adds and
    * onShow tests, e.g. 5 * 480 / 240 = 10 on a 480-wide screen.
    */
   private static int margin = 5;
   /**
    * Number of whole rows that fit in height, set by recalcLayout and updateItemHeight. Half of
    * it, visibleRows >> 1, is the midpoint that the move methods scroll around.
    */
   private int visibleRows;
   /**
    * Top row of the window drawn in mode 3 and scanned by the tap loop in onShow. Only the move
    * methods change it, and recalcLayout resets it to 0.
    */
   private int firstVisibleRow;
   private ProgressBar2 scrollBar;
   public String[] itemNames;
   /**
    * One-based page number, sent as currentPage - 1 or currentPage + 1 by the paging requests in
    * isKeyPressed; those requests go out only while the result stays within 1 through pageCount.
    */
   public short currentPage;
   public short pageCount;
   /**
    * refreshLabels indexes labels1, labels2 and labels4 through labels6 by selectedIndex, so each
    * array needs an entry for every row that can be selected; label3 is the same text for every
    * row.
    */
   public String[] labels1;
   public String[] labels2;
   public String label3;
   public String[] labels4;
   public String[] labels5;
   public String[] labels6;
   /**
    * Static and shared across instances; only the screen 232 branch of handleDialogResult writes
    * it.
    */
   public static int lastSelectedIndex = 0;

   /**
    * recalcLayout derives rows from height, so it runs after layoutForScreen, using whatever
    * height is in place at that point, and after baseRowSize has been set from the font.
    */
   public ScrollableListPanel(byte id, short left, short top, short w, short h, PanelScreen parent, byte scrollMode) {
      super(id, left, top, w, h, parent);
      this.items = new EffectQueue();
      this.baseRowSize = 20;
      this.selectedIndex = 0;
      this.currentPage = 1;
      this.pageCount = 1;
      this.baseRowSize = (short)GameCanvas.fontHeight;
      this.selectable = true;
      // scrollMode picks the paint branch: 2 draws all rows, 3 draws a scrolling window with a
      // scroll bar, and any other value draws nothing.
      this.group = scrollMode;
      this.layoutForScreen();
      this.recalcLayout();
      this.painter = new SelectionMenu();
      this.scrollBar = new ProgressBar2();
   }

   /**
    * Example: font height 20 and screen height 640 give rowSize 40 and pitch 43. A height of 200
    * then fits 4 rows, and height is snapped down to 4 * 43 = 172 so no partial row is left.
    */
   public final void recalcLayout() {
      this.rowSize = (short)(this.baseRowSize * GameCanvas.screenHeight / 320);
      this.visibleRows = this.height / (this.rowSize + 3);
      this.height = (short)(this.visibleRows * (this.rowSize + 3));
      // The window starts at the top again because the old offset may no longer fit the new row
      // count.
      this.firstVisibleRow = 0;
      // margin is static, so this recomputation changes the scroll strip width of every other
      // panel too.
      margin = 5 * GameCanvas.screenWidth / 240;
   }

   /**
    * Grows or shrinks the panel to fit every item, so visibleRows equals the item count (e.g. 5
    * items at pitch 43 give height 215 and 5 rows). firstVisibleRow is left unchanged.
    */
   public final void updateItemHeight() {
      this.height = (short)(this.items.getSize() * (this.rowSize + 3));
      this.visibleRows = this.height / (this.rowSize + 3);
   }

   /**
    * Each frame writes item.x and item.y before drawing. The tap tests in onShow read these
    * fields, so pointer hits follow the positions from the most recent paint.
    */
   public final void paint(Graphics g) {
      if (!this.enabled) {
         // In mode 2, a disabled panel also clears the info popup's primary text.
         if (this.group == 2) {
            this.board.getInfoPopup().setPrimaryText("");
         }
         return;
      }

      switch(this.group) {
         case 2:
            // every row is drawn, no scrolling
            for (int i = 0; i < this.items.getSize(); ++i) {
               MenuItem item = (MenuItem)this.items.getAt(i);
               item.x = this.x;
               item.y = this.y + (this.rowSize + 3) * i;
               item.paintSelected(g);
            }

            // selectedIndex can sit at the item count after selectIndex, so the highlight is only
            // drawn when it names a real row.
            if (this.selectedIndex < this.items.getSize()) {
               MenuItem selected = (MenuItem)this.items.getAt(this.selectedIndex);
               selected.paintBorderless(g);
            }
            return;
         case 3:
            // only the visible window of rows is drawn, plus a scroll bar
            int end = this.firstVisibleRow + this.visibleRows;
            for (int row = this.firstVisibleRow; row < end && row < this.items.getSize(); ++row) {
               MenuItem item = (MenuItem)this.items.getAt(row);
               item.x = this.x;
               // Rows are placed relative to the window top, e.g. with firstVisibleRow 3 and pitch
               // 43, row 5 is drawn at y + 86.
               item.y = this.y + (this.rowSize + 3) * (row - this.firstVisibleRow);
               item.paintHighlighted(g);
            }

            if (this.selectedIndex < this.items.getSize()) {
               MenuItem selected = (MenuItem)this.items.getAt(this.selectedIndex);
               selected.paintFrame(g);
            }

            // The bar sits 2 pixels right of the list, and its third argument is the selection's
            // offset in the full list, e.g. selectedIndex 5 at pitch 43 gives 215.
            this.scrollBar.paintBar(g, this.x + this.width + 2, this.y, this.selectedIndex * (this.rowSize + 3));
            break;
         default:
            break;
      }
   }

   /**
    * Passes the row size, the visible height and the offset of the last row, e.g. 10 items at
    * pitch 43 give 9 * 43 = 387. It reads the item count at the time of the call.
    */
   public final void updateScrollBar() {
      this.scrollBar.setRange(this.rowSize, this.height, (this.items.getSize() - 1) * (this.rowSize + 3));
   }

   /**
    * Only mode 3 draws anything extra here: the title block of the selected row, skipped when
    * selectedIndex is past the end.
    */
   public final void paintSelection(Graphics g) {
      switch(this.group) {
         case 2:
            return;
         case 3:
            if (this.selectedIndex >= this.items.getSize()) {
               return;
            }

            MenuItem selected = (MenuItem)this.items.getAt(this.selectedIndex);
            selected.paintTitleBlock(g);
            break;
         default:
            break;
      }
   }

   /**
    * Despite the name, this is the key handler. A held key 11 or 13 moves the selection up or
    * down, a pressed key 10 or 12 goes to isKeyPressed as direction 0 or 1, and key 14 or 17
    * activates the row. Each of the three groups is checked on its own, so one call can move, page
    * and activate.
    */
   public final void onDeactivate() {
      if (this.enabled) {
         if (this.tryHoldKey(11)) {
            // moveSelectionUp returns false when no visible row lies above, and only then does
            // control pass to navigate on the board.
            if (!this.moveSelectionUp()) {
               this.navigate(this.board);
            }

            // Runs whether or not the move succeeded, so the side labels are re-read for the
            // current selection either way.
            this.refreshLabels();
         } else if (this.tryHoldKey(13)) {
            if (!this.moveSelectionDown()) {
               this.navigate(this.board);
            }

            this.refreshLabels();
         }

         if (this.tryPressKey(10)) {
            // isKeyPressed returns false for screens it does not list, and those screens fall back
            // to navigate.
            if (!this.isKeyPressed(0)) {
               this.navigate(this.board);
            }
         } else if (this.tryPressKey(12) && !this.isKeyPressed(1)) {
            this.navigate(this.board);
         }

         // activateSelected returns at once when there is no current item, so this is harmless on
         // an empty list.
         if (this.tryPressKey(14) || this.tryPressKey(17)) {
            this.activateSelected();
         }
      }
   }

   // Left (0) / right (1) key handling: page turning or a screen-specific command.
   private boolean isKeyPressed(int direction) {
      // Stays false only for screens with no case below; every listed screen reports true even
      // when no request is sent, e.g. pressing right on the last page.
      boolean handled = false;
      switch(this.board.screenId) {
         case 6:
            if (direction != 0 && direction == 1) {
               sendSimpleCommand(95);
            }

            handled = true;
            break;
         case 7:
            if (direction == 0) {
               sendSimpleCommand(95);
            }

            handled = true;
            break;
         case 8:
            if (direction == 0) {
               sendSimpleCommand(94);
            } else if (direction == 1) {
               sendSimpleCommand(96);
            }

            handled = true;
            break;
         case 12:
            // Server paging pattern used by most cases below: the requested page is written as a
            // short and sent under the screen's command, with the waiting indicator shown.
            // currentPage is not changed here. Example: currentPage 3 and pageCount 3 send page 2
            // for left and nothing for right.
            ByteStream stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(917666, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(917666, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 35:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1310730, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1310730, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 40:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1310731, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1310731, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 44:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 47:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(917667, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(917667, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 50:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(917668, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(917668, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 60:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  // This screen's request carries one extra byte of 0 after the page number.
                  stream.writeByteFromInt(0);
                  NetworkClient.getInstance().sendCommandWithBody(1769482, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               stream.writeByteFromInt(0);
               NetworkClient.getInstance().sendCommandWithBody(1769482, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 62:
            if (direction == 0) {
               if (this.currentPage > 1) {
                  // This screen pages locally: currentPage changes first, then fillPlayerList refills
                  // the list for that page.
                  --this.currentPage;
                  // fillPlayerList reads this panel, so currentPage must already hold the new
                  // value when it is called.
                  UiFormLoader.getInstance().fillPlayerList(this);
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               ++this.currentPage;
               UiFormLoader.getInstance().fillPlayerList(this);
            }

            handled = true;
            break;
         case 64:
            // Paging here moves the page of the panel with id 5 and clamps it to the range 0
            // through pageCount - 1. The list's own currentPage is not used.
            GangPanel gangPanel = (GangPanel)this.board.findChildById(5);
            if (direction == 0) {
               --gangPanel.page;
               if (gangPanel.page <= 0) {
                  gangPanel.page = 0;
               }

               // The effect starts on every left or right press, even when the page was already at
               // a limit.
               this.scrollBar.startEffect();
            } else if (direction == 1) {
               ++gangPanel.page;
               // Example: pageCount 4 and page 3 become 4 and are clamped back to 3; page 2
               // becomes 3 and stays there.
               if (gangPanel.page >= gangPanel.pageCount - 1) {
                  gangPanel.page = gangPanel.pageCount - 1;
               }

               this.scrollBar.startEffect();
            }

            handled = true;
            break;
         case 78:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1310730, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1310730, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 107:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1310734, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1310734, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 203:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 204:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(1441809, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 206:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(917672, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(917672, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         case 211:
            stream = new ByteStream();
            if (direction == 0) {
               if (this.currentPage > 1) {
                  stream.writeShort((short)(this.currentPage - 1));
                  NetworkClient.getInstance().sendCommandWithBody(917676, stream);
                  GameCanvas.showWaiting();
               }
            } else if (direction == 1 && this.currentPage < this.pageCount) {
               stream.writeShort((short)(this.currentPage + 1));
               NetworkClient.getInstance().sendCommandWithBody(917676, stream);
               GameCanvas.showWaiting();
            }

            handled = true;
            break;
         default:
            break;
      }

      return handled;
   }

   /**
    * Body is the given value as an int followed by a byte 1, always sent under command 327689.
    * Screens 6, 7 and 8 in isKeyPressed differ only in the value they pass.
    */
   private static void sendSimpleCommand(int command) {
      ByteStream stream = new ByteStream();
      stream.writeInt(command);
      stream.writeByteFromInt(1);
      NetworkClient.getInstance().sendCommandWithBody(327689, stream);
      GameCanvas.showWaiting();
   }

   /**
    * Walks back from the row above the selection, skipping hidden rows, and moves first back in
    * step with each row skipped. The window only scrolls when the new selection lands above its
    * midpoint, and then by as many rows as the selection moved. Example: firstVisibleRow 4,
    * visibleRows 6, selectedIndex 8 with row 7 hidden: index 6 and first 2 are reached, 6 < 4 + 3,
    * so the window moves to 2. It returns false and changes nothing when no visible row lies
    * above.
    */
   private boolean moveSelectionUp() {
      int index = this.selectedIndex;
      int first = this.firstVisibleRow;
      --first;
      --index;

      while(index >= 0) {
         MenuItem item = (MenuItem)this.items.getAt(index);
         if (item.visible) {
            this.selectedIndex = index;
            if (this.selectedIndex < this.firstVisibleRow + (this.visibleRows >> 1)) {
               this.firstVisibleRow = first;
               // Scrolling up only needs a lower bound; the clamp keeps the window from starting
               // before row 0.
               if (this.firstVisibleRow <= 0) {
                  this.firstVisibleRow = 0;
               }
            }

            return true;
         }

         --index;
         --first;
      }

      return false;
   }

   /**
    * Mirror of moveSelectionUp: it scans forward over hidden rows, scrolls only when the selection
    * passes below the window midpoint, and returns false without change when no visible row lies
    * below. Example: 10 items, visibleRows 4, firstVisibleRow 5, selectedIndex 7: index 8 and
    * first 6 are reached, 8 > 5 + 2, so the window becomes 6.
    */
   private boolean moveSelectionDown() {
      int index = this.selectedIndex;
      int first = this.firstVisibleRow;
      ++first;
      ++index;

      while(index <= this.items.getSize() - 1) {
         MenuItem item = (MenuItem)this.items.getAt(index);
         if (item.visible) {
            this.selectedIndex = index;
            if (this.selectedIndex > this.firstVisibleRow + (this.visibleRows >> 1)) {
               this.firstVisibleRow = first;
               // The window may not start later than size - visibleRows, so the last row stays at
               // the bottom. In the example above 6 >= 10 - 4 keeps it at 6; with 3 items and 4
               // rows the bound is -1 and the inner clamp lifts it to 0.
               if (this.firstVisibleRow >= this.items.getSize() - this.visibleRows) {
                  this.firstVisibleRow = this.items.getSize() - this.visibleRows;
                  if (this.firstVisibleRow <= 0) {
                     this.firstVisibleRow = 0;
                  }
               }
            }

            return true;
         }

         ++index;
         ++first;
      }

      return false;
   }

   /**
    * Pushes per-row details for the new selection into other widgets on the same board, found by
    * fixed child ids. The arrays for that screen must already be filled for at least selectedIndex
    * + 1 rows; screens not listed here do nothing.
    */
   private void refreshLabels() {
      switch(this.board.screenId) {
         case 44:
         case 203:
         case 204:
            // Screens 44, 203 and 204 share the same three label widgets (139 to 141), and the
            // third label gets the same label3 text whatever row is selected.
            AccountPanel firstLabel = (AccountPanel)this.board.findChildById(139);
            AccountPanel secondLabel = (AccountPanel)this.board.findChildById(140);
            AccountPanel thirdLabel = (AccountPanel)this.board.findChildById(141);
            firstLabel.setText(this.labels1[this.selectedIndex]);
            secondLabel.setText(this.labels2[this.selectedIndex]);
            thirdLabel.setText(this.label3);
            return;
         case 64:
            GangPanel gangPanel = (GangPanel)this.board.findChildById(5);
            // On screen 64 the selected row's name from itemNames picks what the gang panel with
            // id 5 loads.
            gangPanel.loadPage(this.itemNames[this.selectedIndex]);
            return;
         case 206:
            AccountPanel fourthLabel = (AccountPanel)this.board.findChildById(200);
            AccountPanel fifthLabel = (AccountPanel)this.board.findChildById(201);
            AccountPanel sixthLabel = (AccountPanel)this.board.findChildById(202);
            fourthLabel.setText(this.labels4[this.selectedIndex]);
            fifthLabel.setText(this.labels5[this.selectedIndex]);
            sixthLabel.setText(this.labels6[this.selectedIndex]);
            break;
         default:
            break;
      }
   }

   /**
    * Acts on the selected row according to the board's screenId. It either sends a request at
    * once, opens a confirmation popup, changes local settings, or fills painter with a label table
    * and a code table and shows it. In that last case the code the user picks comes back later
    * through handleDialogResult. It returns at once when currentItem is null.
    */
   private void activateSelected() {
      MenuItem selected = this.currentItem();
      if (selected == null) {
         return;
      }

      ByteStream stream;
      switch(this.board.screenId) {
         case 4:
            selected = this.currentItem();
            if (selected != null) {
               stream = new ByteStream();
               // Here the row's own index field serves as the command id and its spacing as the
               // int body; screen 212 below does the same with an extra string.
               stream.writeInt(selected.spacing);
               NetworkClient.getInstance().sendCommandWithBody(selected.index, stream);
               GameCanvas.showWaiting();
            }

            return;
         case 6:
            stream = new ByteStream();
            // Screens 6 and 8 send the same command 327703 and differ only in the first int; the
            // second int is the selected row position.
            stream.writeInt(94);
            stream.writeInt(this.selectedIndex);
            NetworkClient.getInstance().sendCommandWithBody(327703, stream);
            GameCanvas.showWaiting();
            return;
         case 8:
            stream = new ByteStream();
            stream.writeInt(95);
            stream.writeInt(this.selectedIndex);
            NetworkClient.getInstance().sendCommandWithBody(327703, stream);
            GameCanvas.showWaiting();
            return;
         case 12:
            // Menu pattern repeated by many cases: the label table gives the visible entries and
            // the code table the ids, and one of those ids is read back by getSelectedItemId in
            // handleDialogResult.
            this.painter.addItems(GameMenuTables.guidViewLabels, GameMenuTables.approveCodes);
            this.painter.show();
            return;
         case 15:
            this.painter.addItems(GameMenuTables.helpChoiceLabels, GameMenuTables.helpChoiceCodes);
            this.painter.show();
            return;
         case 28:
            this.painter.addItems(GameMenuTables.whisperLabels, GameMenuTables.rewardCodes);
            this.painter.show();
            return;
         case 35:
            this.painter.addItems(GameMenuTables.inviteLabels, GameMenuTables.equipmentCodes);
            this.painter.show();
            return;
         case 38:
            // Four menus are possible here: the selected shape's paused state picks one pair, and
            // whether this row's spacing equals the shape's typeId picks within the pair.
            int memberSpacing = selected.spacing;
            if (GameController.selectedShape.isPaused()) {
               if (memberSpacing != GameController.selectedShape.typeId) {
                  this.painter.addItems(GameMenuTables.playerInfoLabels, GameMenuTables.disbandCodes);
               } else {
                  this.painter.addItems(GameMenuTables.disbandLabels, GameMenuTables.kickCodes);
               }
            } else if (memberSpacing != GameController.selectedShape.typeId) {
               this.painter.addItems(GameMenuTables.kickLabels, GameMenuTables.leaveCodes);
            } else {
               this.painter.addItems(GameMenuTables.leaveLabels, GameMenuTables.inviteCodes);
            }

            this.painter.show();
            return;
         case 40:
            this.painter.addItems(GameMenuTables.equipmentLabels, GameMenuTables.guildCodes);
            this.painter.show();
            return;
         case 41:
         case 68:
            selected = this.currentItem();
            stream = new ByteStream();
            // Screens 41 and 68 send the row's spacing under 393233; the same command also appears
            // in several dialog handlers.
            stream.writeInt(selected.spacing);
            NetworkClient.getInstance().sendCommandWithBody(393233, stream);
            GameCanvas.showWaiting();
            return;
         case 42:
            // Only a row whose caption is exactly "1" may connect; any other caption shows a
            // one-button popup and stops.
            if (!"1".equals(this.currentItem().getCaption())) {
               PopupDialog.show(0, "C\u00e1c m\u00e1y ch\u1ee7 kh\u00f4ng m\u1edf c\u1eeda", "X\u00e1c \u0111\u1ecbnh", null, 0, 0);
               return;
            }

            stream = new ByteStream();
            String account = GameCanvas.getLoginInfo(0);
            String serverId = this.currentItem().getFooter();
            String host = this.currentItem().getHint();
            String leftParam = this.currentItem().getLeftText();
            String rightParam = this.currentItem().getRightText();
            // The host and connect parameters are taken from the row's hint, left and right text
            // and must be set before connect is called, and connect runs before the login body is
            // sent.
            NetworkClient.getInstance().setHost(host);
            NetworkClient.parseConnectParams(leftParam, rightParam);
            // Login body in order: a fixed version string, platform name, screen width and height
            // as ints, account, server id from the row's footer, then two bytes of 1.
            stream.writeUTF("1.0.1.0");
            stream.writeUTF(GameCanvas.platformName);
            stream.writeInt(GameCanvas.screenWidth);
            stream.writeInt(GameCanvas.screenHeight);
            stream.writeUTF(account);
            stream.writeUTF(serverId);
            stream.writeByteFromInt(1);
            stream.writeByteFromInt(1);
            NetworkClient.getInstance().connect();
            NetworkClient.getInstance().sendCommandWithBody(131076, stream);
            // The server id and both connect parameters are stored as login info entries 3 to 5
            // once the request has been sent.
            GameCanvas.setLoginInfo(3, serverId);
            GameCanvas.setLoginInfo(4, leftParam);
            GameCanvas.setLoginInfo(5, rightParam);
            GameCanvas.showWaiting();
            return;
         case 44:
            this.painter.addItems(GameMenuTables.auctionLabels, GameMenuTables.mosaicCodes);
            this.painter.show();
            return;
         case 47:
            // On this screen a row's index and spacing are read as a member id and a member rank,
            // and the id is compared with the selected shape's typeId.
            int memberIndex = selected.index;
            int memberRank = selected.spacing;
            // The menu depends on the selected shape's guild rank. Ranks 1, 6 and 7 open nothing,
            // and rank 9 opens a menu only for items whose index differs from
            // selectedShape.typeId.
            switch(GameController.getSelectedShape().getGuildRank()) {
               case 0:
                  if (memberIndex != GameController.selectedShape.typeId) {
                     this.painter.addItems(GameMenuTables.memberTradeLabels, GameMenuTables.guildGuidCodes);
                     this.painter.show();
                  } else {
                     this.painter.addItems(GameMenuTables.guildGuidLabels, GameMenuTables.guidViewCodes);
                     this.painter.show();
                  }
                  return;
               case 1:
               case 6:
               case 7:
                  return;
               case 8:
                  // For rank 8 the member's own rank is tested before the typeId comparison, so a
                  // rank 9 member gets the same menu whichever row it is.
                  if (memberRank == 9) {
                     this.painter.addItems(GameMenuTables.memberLabels, GameMenuTables.memberTradeCodes);
                     this.painter.show();
                  } else if (memberIndex != GameController.selectedShape.typeId) {
                     this.painter.addItems(GameMenuTables.guildMemberLabels, GameMenuTables.memberCodes);
                     this.painter.show();
                  } else {
                     this.painter.addItems(GameMenuTables.guildGuidLabels, GameMenuTables.guidViewCodes);
                     this.painter.show();
                  }
                  return;
               case 9:
                  if (memberIndex != GameController.selectedShape.typeId) {
                     this.painter.addItems(GameMenuTables.guildSettingsLabels, GameMenuTables.deputyCodes);
                     this.painter.show();
                  }
                  break;
               default:
                  break;
            }
            return;
         case 50:
            this.painter.addItems(GameMenuTables.approveLabels, GameMenuTables.goalCodes);
            this.painter.show();
            return;
         case 60:
            this.painter.addItems(GameMenuTables.pathLabels, GameMenuTables.worldMapCodes);
            this.painter.show();
            return;
         case 62:
            // Sends the row's spacing, and BattleManager.resetMenus runs before the waiting
            // indicator is shown.
            int packSpacing = selected.spacing;
            stream = new ByteStream();
            stream.writeInt(packSpacing);
            NetworkClient.getInstance().sendCommandWithBody(458758, stream);
            BattleManager.resetMenus();
            GameCanvas.showWaiting();
            return;
         case 64:
            int gangSpacing = selected.spacing;
            // Rows whose index is 1 do nothing on this screen.
            if (selected.index == 1) {
               return;
            }

            // Nothing is sent yet: the message includes the body of the row's first child, and the
            // request (command 167837736 with the spacing as body) is attached to the popup's top
            // command and only sent from there.
            String message = "B\u1ea1n mu\u1ed1n m\u1edf" + selected.getChild(0).getBody() + "M\u1edf ch\u1ec9 m\u1ea5t n\u0103m ph\u00fat \u0111\u1ec3 thay \u0111\u1ed5i ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u";
            ByteStream gangBody = new ByteStream();
            gangBody.writeInt(gangSpacing);
            PopupDialog gangDialog = new PopupDialog(message);
            gangDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", 167837736, gangBody);
            gangDialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, (ByteStream)null);
            PopupDialog.enqueue(gangDialog);
            return;
         case 74:
            // Screens 74, 83 and 103 each mark the chosen row and apply a setting; see the three
            // methods below.
            this.applyQualitySelection();
            return;
         case 75:
            // Which menu opens depends on the row's index, and rows with any other index do
            // nothing.
            switch(selected.index) {
               case 262167:
                  this.painter.addItems(GameMenuTables.ploughLabels, GameMenuTables.evilCodes);
                  this.painter.show();
                  return;
               case 262168:
                  this.painter.addItems(GameMenuTables.evilLabels, GameMenuTables.pathfindingCodes);
                  this.painter.show();
                  return;
               default:
                  return;
            }
         case 76:
            // Flips the entry for this row: 1 becomes 0 and any other value becomes 1; the list
            // with id 169 is then refilled from the updated states.
            UiFormLoader.getInstance().chatStates[this.selectedIndex] = UiFormLoader.getInstance().chatStates[this.selectedIndex] == 1 ? 0 : 1;
            ScrollableListPanel chatList = (ScrollableListPanel)this.board.findChildById(169);
            UiFormLoader.getInstance().fillChatStates(chatList, this.selectedIndex);
            return;
         case 78:
            String rawName = this.currentItem().getChild(0).getBody();
            // The row's first child text has its markup stripped before it is written into input
            // button 87 on screen 26, and this scene is then popped.
            String plainName = MarkupTextRenderer.getInstance().stripMarkup(rawName);
            PanelScreen inputScreen = SceneManager.getInstance().findById(26);
            ActionButton inputButton = (ActionButton)inputScreen.findChildById(87);
            inputButton.setInputText(plainName);
            SceneManager.getInstance().popScene();
            return;
         case 83:
            this.applyTargetSelection();
            return;
         case 84:
            int targetSpacing = selected.spacing;
            stream = new ByteStream();
            stream.writeInt(targetSpacing);
            // Sends the spacing and pops the scene without showing the waiting indicator.
            NetworkClient.getInstance().sendCommandWithBody(196624, stream);
            BattleManager.resetMenus();
            SceneManager.getInstance().popScene();
            return;
         case 101:
            PanelScreen boardScreen = SceneManager.getInstance().findById(85);
            BoardScreen firstBoard = (BoardScreen)boardScreen.findChildById(175);
            BoardScreen secondBoard = (BoardScreen)boardScreen.findChildById(174);
            BoardScreen activeBoard;
            // The board with id 174 is used only when it holds focus; in every other case the one
            // with id 175 is used.
            if (boardScreen.getFocused() == secondBoard) {
               activeBoard = secondBoard;
            } else {
               activeBoard = firstBoard;
            }

            int itemSpacing = this.currentItem().spacing;
            // The tier and value are read from the active board's cell under its cursor, so they
            // match what that board has selected.
            int cell = activeBoard.getCell(activeBoard.cursorRow, activeBoard.cursorCol);
            byte tier = activeBoard.itemTiers[cell];
            short value = activeBoard.itemValues[cell];
            stream = new ByteStream();
            // Body order is a byte tier, a short value and then the row's spacing as an int.
            stream.writeByte(tier);
            stream.writeShort(value);
            stream.writeInt(itemSpacing);
            NetworkClient.getInstance().sendCommandWithBody(1900561, stream);
            GameCanvas.showWaiting();
            SceneManager.getInstance().popScene();
            return;
         case 103:
            this.markCurrentAndRefresh();
            return;
         case 203:
            this.painter.addItems(GameMenuTables.recallLabels, GameMenuTables.oneGoldCodes);
            this.painter.show();
            return;
         case 204:
            this.painter.addItems(GameMenuTables.oneGoldLabels, GameMenuTables.reinforceCodes);
            this.painter.show();
            return;
         case 211:
            stream = new ByteStream();
            // The row index and the current page are packed now but only sent if the popup's top
            // command 917514 is chosen.
            stream.writeInt(this.currentItem().index);
            stream.writeShort(this.currentPage);
            PopupDialog rivalDialog = new PopupDialog("Up \u0111\u1ec3 thi\u1ebft l\u1eadp m\u1ed9t b\u0103ng nh\u00f3m \u0111\u1ed1i th\u1ee7, v\u00e0 ba ng\u00e0y \u0111\u1ec3 d\u1ee1 b\u1ecf t\u00ecnh tr\u1ea1ng th\u00f9 ngh\u1ecbch, \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp");
            rivalDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", 917514, stream);
            rivalDialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, (ByteStream)null);
            PopupDialog.enqueue(rivalDialog);
            return;
         case 212:
            selected = this.currentItem();
            if (selected != null) {
               stream = new ByteStream();
               stream.writeInt(selected.spacing);
               // Same as screen 4 with the channel string appended after the spacing.
               stream.writeUTF(GameCanvas.channel);
               NetworkClient.getInstance().sendCommandWithBody(selected.index, stream);
               GameCanvas.showWaiting();
            }

            return;
         case 221:
            if (!"1".equals(this.currentItem().getCaption())) {
               PopupDialog.show(0, "C\u00e1c m\u00e1y ch\u1ee7 kh\u00f4ng m\u1edf c\u1eeda", "X\u00e1c \u0111\u1ecbnh", null, 0, 0);
               return;
            }

            stream = new ByteStream();
            // Same login flow as screen 42, except that the account name gets a fixed prefix.
            String prefixedAccount = "dl_" + GameCanvas.getLoginInfo(0);
            String serverName = this.currentItem().getFooter();
            String serverHost = this.currentItem().getHint();
            String connectLeft = this.currentItem().getLeftText();
            String connectRight = this.currentItem().getRightText();
            NetworkClient.getInstance().setHost(serverHost);
            NetworkClient.parseConnectParams(connectLeft, connectRight);
            stream.writeUTF("1.0.1.0");
            stream.writeUTF(GameCanvas.platformName);
            stream.writeInt(GameCanvas.screenWidth);
            stream.writeInt(GameCanvas.screenHeight);
            stream.writeUTF(prefixedAccount);
            stream.writeUTF(serverName);
            stream.writeByteFromInt(1);
            stream.writeByteFromInt(1);
            NetworkClient.getInstance().connect();
            NetworkClient.getInstance().sendCommandWithBody(131076, stream);
            GameCanvas.setLoginInfo(3, serverName);
            GameCanvas.setLoginInfo(4, connectLeft);
            GameCanvas.setLoginInfo(5, connectRight);
            GameCanvas.showWaiting();
            return;
         case 222:
            this.painter.addItems(GameMenuTables.chatLabels, GameMenuTables.whisperCodes);
            this.painter.show();
            return;
         case 223:
            int entrySpacing = selected.spacing;
            stream = new ByteStream();
            stream.writeInt(entrySpacing);
            NetworkClient.getInstance().sendCommandWithBody(2162696, stream);
            GameCanvas.showWaiting();
            return;
         case 228:
            // Same toggle as screen 76, applied to the shortcut states and refilled into the list
            // with id 225.
            UiFormLoader.getInstance().shortcutStates[this.selectedIndex] = UiFormLoader.getInstance().shortcutStates[this.selectedIndex] == 1 ? (byte)0 : (byte)1;
            ScrollableListPanel shortcutList = (ScrollableListPanel)this.board.findChildById(225);
            UiFormLoader.getInstance().fillShortcutStates(shortcutList, this.selectedIndex);
            return;
         case 232:
            this.painter.addItems(GameMenuTables.deviceViewLabels, GameMenuTables.skillViewOptionCodes);
            this.painter.show();
            return;
         default:
            break;
      }
   }

   /**
    * Clears the second child of every row and then marks only the current row, so exactly one row
    * shows the marker. Every row needs at least two children. It is reached only through
    * activateSelected, so currentItem is not null here.
    */
   private void applyQualitySelection() {
      for (int i = 0; i < this.items.getSize(); ++i) {
         MenuItem item = (MenuItem)this.items.getAt(i);
         MenuItem marker = item.getChild(1);
         marker.setBody("");
      }

      MenuItem currentMarker = this.currentItem().getChild(1);
      currentMarker.setBody("</#00FF00>当前");
      // The selection is applied locally and saved before the server is told; the index is sent as
      // a single byte.
      BattleManager.setTabIndex(this.selectedIndex);
      GameCanvas.setQuality(this.selectedIndex);
      GameCanvas.saveQualityInfo();
      ByteStream stream = new ByteStream();
      stream.writeByteFromInt(this.selectedIndex);
      NetworkClient.getInstance().sendCommandWithBody(327681, stream);
   }

   /**
    * Same marking as applyQualitySelection, but it applies the side icon and sends under 262195
    * without saving anything locally.
    */
   private void applyTargetSelection() {
      for (int i = 0; i < this.items.getSize(); ++i) {
         MenuItem item = (MenuItem)this.items.getAt(i);
         MenuItem marker = item.getChild(1);
         marker.setBody("");
      }

      MenuItem currentMarker = this.currentItem().getChild(1);
      currentMarker.setBody("</#00FF00>当前");
      BattleManager.setSideIcon(this.selectedIndex);
      ByteStream stream = new ByteStream();
      stream.writeByteFromInt(this.selectedIndex);
      NetworkClient.getInstance().sendCommandWithBody(262195, stream);
   }

   /**
    * Same marking as above, but it applies a connection mode and network setting and saves them
    * without sending any request.
    */
   private void markCurrentAndRefresh() {
      for (int i = 0; i < this.items.getSize(); ++i) {
         MenuItem item = (MenuItem)this.items.getAt(i);
         MenuItem marker = item.getChild(1);
         marker.setBody("");
      }

      MenuItem currentMarker = this.currentItem().getChild(1);
      currentMarker.setBody("</#00FF00>当前");
      ConnectTask.setMode(this.selectedIndex);
      GameCanvas.setNetwork(this.selectedIndex);
      GameCanvas.saveNetworkInfo();
   }

   /**
    * Closes the popup menu with no command sent.
    */
   private void refreshView() {
      this.painter.popAndHide();
   }

   /**
    * Finishes a popup menu choice. The code the user picked is read from painter and matched per
    * screen, and the row's index or spacing (sometimes with currentPage) is written into one
    * shared stream. That stream is then sent at once, handed to painter through setSelectedData
    * and sendSelectedItem, or attached to a confirmation popup. Codes a screen does not list are
    * ignored.
    */
   private void handleDialogResult() {
      ByteStream stream = new ByteStream();
      int commandId = this.painter.getSelectedItemId();
      switch(this.board.screenId) {
         case 12:
            switch(commandId) {
               // Both codes carry the row's index; 917516 writes a byte 1 before it.
               case 917507:
                  stream.writeInt(this.currentItem().index);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  this.painter.popAndHide();
                  break;
               case 917516:
                  int guidIndex = this.currentItem().index;
                  stream.writeByteFromInt(1);
                  stream.writeInt(guidIndex);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         case 15:
            switch(commandId) {
               // -1 closes the menu without sending.
               case -1:
                  this.painter.popAndHide();
                  break;
               case 983043:
                  stream.writeInt(this.currentItem().spacing);
                  // The spacing is packed now but only sent through the popup's top command; the
                  // menu is closed at once.
                  PopupDialog abandonDialog = new PopupDialog("Cho d\u00f9 t\u1eeb b\u1ecf nhi\u1ec7m v\u1ee5?");
                  abandonDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", 983043, stream);
                  abandonDialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, (ByteStream)null);
                  PopupDialog.enqueue(abandonDialog);
                  this.painter.popAndHide();
                  break;
               case 983046:
               case 983049:
                  stream.writeInt(this.currentItem().spacing);
                  // Here painter does the sending: it is given the body and then sends the item
                  // the user picked.
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         case 28:
            switch(commandId) {
               case 589826:
                  stream.writeInt(this.currentItem().spacing);
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  break;
               case 589827:
                  stream.writeInt(this.currentItem().spacing);
                  PopupDialog deleteDialog = new PopupDialog("B\u1ea1n x\u00e1c nh\u1eadn r\u1eb1ng b\u1ea1n mu\u1ed1n x\u00f3a tin nh\u1eafn n\u00e0y?");
                  deleteDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", commandId, stream);
                  deleteDialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, (ByteStream)null);
                  PopupDialog.enqueue(deleteDialog);
                  this.painter.popAndHide();
                  break;
               case 589828:
                  // This confirmation carries no body; choosing its top button triggers code
                  // 167837701.
                  PopupDialog.show(0, "B\u1ea1n x\u00e1c nh\u1eadn r\u1eb1ng b\u1ea1n mu\u1ed1n x\u00f3a t\u1ea5t c\u1ea3 c\u00e1c tin nh\u1eafn?", "X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", 167837701, 0);
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         case 35: {
            // Every code on this screen, including unlisted ones, closes the menu after the
            // switch.
            int friendIndex = this.currentItem().index;
            switch(commandId) {
               case 393233:
                  stream.writeInt(friendIndex);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  break;
               case 1245185:
                  stream.writeInt(friendIndex);
                  PopupDialog inviteDialog = new PopupDialog("B\u1ea1n c\u00f3 mu\u1ed1n th\u00eam b\u1ea1n b\u00e8 v\u00e0o nh\u00f3m?");
                  inviteDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", 1245185, stream);
                  inviteDialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, (ByteStream)null);
                  PopupDialog.enqueue(inviteDialog);
                  break;
               case 1310723:
               case 1310728:
                  stream.writeInt(friendIndex);
                  stream.writeShort(this.currentPage);
                  PopupDialog removeDialog = new PopupDialog("B\u1ea1n c\u00f3 mu\u1ed1n lo\u1ea1i b\u1ecf b\u1ea1n b\u00e8?");
                  removeDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", commandId, stream);
                  removeDialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, (ByteStream)null);
                  PopupDialog.enqueue(removeDialog);
                  break;
               case 167837728:
                  // This screen takes the chat name from the row's first child, while screens 38
                  // and 222 take it from the second child.
                  String rawName = this.currentItem().getChild(0).getBody();
                  String plainName = MarkupTextRenderer.getInstance().stripMarkup(rawName);
                  BattleManager.openChat(plainName, friendIndex);
                  break;
               default:
                  break;
            }

            this.painter.popAndHide();
            return;
         }
         case 38: {
            // Unlike screens 35 and 40, each case here returns on its own, so only some codes
            // close the menu; 393233 sends and leaves the menu open.
            int memberSpacing = this.currentItem().spacing;
            switch(commandId) {
               case 393233:
                  stream.writeInt(memberSpacing);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  return;
               case 1245188:
                  stream.writeInt(memberSpacing);
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  SceneManager.getInstance().popScene();
                  return;
               case 1245190:
                  // This code goes out with an empty body before the scene is popped.
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  SceneManager.getInstance().popScene();
                  return;
               case 1245191:
                  stream.writeInt(memberSpacing);
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  // The scene is also popped when the list holds exactly two rows.
                  if (this.items.getSize() == 2) {
                     SceneManager.getInstance().popScene();
                  }
                  return;
               case 1245192:
               case 1310722:
                  stream.writeInt(memberSpacing);
                  this.painter.setSelectedData(stream);
                  this.painter.sendSelectedItem();
                  this.painter.popAndHide();
                  return;
               case 167837728:
                  String rawName = this.currentItem().getChild(1).getBody();
                  String plainName = MarkupTextRenderer.getInstance().stripMarkup(rawName);
                  BattleManager.openChat(plainName, memberSpacing);
                  this.painter.popAndHide();
                  return;
               default:
                  return;
            }
         }
         case 40: {
            // As on screen 35, every code closes the menu after the switch.
            int blockedIndex = this.currentItem().index;
            switch(commandId) {
               case 393233:
                  stream.writeInt(blockedIndex);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  break;
               case 1310727:
                  stream.writeInt(blockedIndex);
                  stream.writeShort(this.currentPage);
                  PopupDialog unblockDialog = new PopupDialog("B\u1ea1n c\u00f3 mu\u1ed1n lo\u1ea1i b\u1ecf n\u00f3 kh\u1ecfi danh s\u00e1ch \u0111en?");
                  unblockDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", commandId, stream);
                  unblockDialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, (ByteStream)null);
                  PopupDialog.enqueue(unblockDialog);
                  break;
               default:
                  break;
            }

            this.painter.popAndHide();
            return;
         }
         case 44: {
            int auctionSpacing = this.currentItem().spacing;
            switch(commandId) {
               case 1441794:
                  stream.writeInt(auctionSpacing);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
               case 1441799:
                  SceneManager.getInstance().popScene();
                  this.painter.popAndHide();
                  return;
               case 1441802:
               case 1441803:
               case 1441808:
                  // These three codes carry only the current page and no row data.
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
               case 1441804:
               case 1441805:
                  stream.writeInt(auctionSpacing);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
               default:
                  return;
            }
         }
         case 47:
            switch(commandId) {
               case 393233:
               case 1245185:
               case 1310722:
                  stream.writeInt(this.currentItem().index);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
               case 917508:
                  PopupDialog.show(0, "X\u00e1c \u0111\u1ecbnh b\u0103ng nh\u00f3m xu\u1ea5t c\u1ea3nh", "X\u00e1c \u0111\u1ecbnh", "Bi\u0323 hu\u0309y bo\u0309", 917508, 0);
                  // This code and the position codes below use hide instead of popAndHide.
                  this.painter.hide();
                  return;
               case 917510:
                  // Opens a second menu; its codes come back in a later call to this method.
                  this.painter.addItems(GameMenuTables.deputyLabels, GameMenuTables.guildMemberCodes);
                  this.painter.show();
                  return;
               case 917511:
                  stream.writeInt(this.currentItem().index);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
               case 917512:
                  this.painter.hide();
                  stream.writeInt(this.currentItem().index);
                  stream.writeShort(this.currentPage);
                  PopupDialog transferDialog = new PopupDialog("H\u00e3y ch\u1eafc ch\u1eafn r\u1eb1ng v\u1ecb tr\u00ed th\u1ef1c t\u1ebf ch\u00ednh s\u1ef1 s\u1ee5p \u0111\u1ed5 c\u1ee7a b\u1ea1n?");
                  transferDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", commandId, stream);
                  transferDialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, (ByteStream)null);
                  PopupDialog.enqueue(transferDialog);
                  this.painter.popAndHide();
                  return;
               // the position commands below all map to 917510 with a position code
               case 167837716:
                  stream.writeInt(this.currentItem().index);
                  // The byte after the row index is the position code, and only this code (8) and
                  // 0 also show the waiting indicator.
                  stream.writeByteFromInt(8);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(917510, stream);
                  GameCanvas.showWaiting();
                  this.painter.hide();
                  return;
               case 167837717:
                  stream.writeInt(this.currentItem().index);
                  stream.writeByteFromInt(7);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(917510, stream);
                  this.painter.hide();
                  return;
               case 167837718:
                  stream.writeInt(this.currentItem().index);
                  stream.writeByteFromInt(6);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(917510, stream);
                  this.painter.hide();
                  return;
               case 167837719:
                  stream.writeInt(this.currentItem().index);
                  stream.writeByteFromInt(1);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(917510, stream);
                  this.painter.hide();
                  return;
               case 167837720:
                  stream.writeInt(this.currentItem().index);
                  stream.writeByteFromInt(0);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(917510, stream);
                  GameCanvas.showWaiting();
                  this.painter.hide();
                  return;
               case 167837728:
                  int chatIndex = this.currentItem().index;
                  String rawName = this.currentItem().getChild(0).getBody();
                  String plainName = MarkupTextRenderer.getInstance().stripMarkup(rawName);
                  BattleManager.openChat(plainName, chatIndex);
                  this.painter.popAndHide();
                  return;
               default:
                  return;
            }
         case 50:
            switch(commandId) {
               case 393233:
                  stream.writeInt(this.currentItem().index);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               case 917515:
                  stream.writeInt(this.currentItem().index);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         case 60: {
            int pathSpacing = this.currentItem().spacing;
            // A separate body is used on this screen; 1769473 is sent with no body at all.
            ByteStream pathBody = new ByteStream();
            switch(commandId) {
               case 1769473:
                  NetworkClient.getInstance().sendCommand(commandId);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               case 1769475:
               case 1769476:
                  pathBody.writeInt(pathSpacing);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, pathBody);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         }
         case 75:
            switch(commandId) {
               case -1:
                  this.painter.popAndHide();
                  break;
               case 262167:
                  // Both codes are sent with no body and then pop the scene.
                  NetworkClient.getInstance().sendCommand(262167);
                  this.painter.popAndHide();
                  SceneManager.getInstance().popScene();
                  break;
               case 262168:
                  NetworkClient.getInstance().sendCommand(262168);
                  this.painter.popAndHide();
                  SceneManager.getInstance().popScene();
                  break;
               default:
                  break;
            }
            return;
         case 203: {
            int recallSpacing = this.currentItem().spacing;
            switch(commandId) {
               case 1441794:
                  // 1441794 sends only the spacing, while 1441814 adds the current page.
                  stream.writeInt(recallSpacing);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               case 1441814:
                  stream.writeInt(recallSpacing);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         }
         case 204: {
            int goldSpacing = this.currentItem().spacing;
            switch(commandId) {
               case 1441794:
               case 1441805:
                  // Unlike screen 44, here 1441794 also carries the current page.
                  stream.writeInt(goldSpacing);
                  stream.writeShort(this.currentPage);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  break;
               default:
                  break;
            }
            return;
         }
         case 222: {
            int contactSpacing = this.currentItem().spacing;
            switch(commandId) {
               case 393233:
                  stream.writeInt(contactSpacing);
                  NetworkClient.getInstance().sendCommandWithBody(commandId, stream);
                  // These codes return without closing the menu.
                  return;
               case 1245185:
                  stream.writeInt(contactSpacing);
                  PopupDialog inviteDialog = new PopupDialog("B\u1ea1n c\u00f3 mu\u1ed1n th\u00eam b\u1ea1n b\u00e8 v\u00e0o nh\u00f3m");
                  inviteDialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", commandId, stream);
                  inviteDialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, (ByteStream)null);
                  PopupDialog.enqueue(inviteDialog);
                  return;
               case 167837728:
                  String rawName = this.currentItem().getChild(1).getBody();
                  String plainName = MarkupTextRenderer.getInstance().stripMarkup(rawName);
                  BattleManager.openChat(plainName, contactSpacing);
                  this.painter.popAndHide();
                  return;
               default:
                  return;
            }
         }
         case 232: {
            MenuItem entry = this.currentItem();
            // The menu code itself is the command, with the row index and then its spacing as
            // body; the selection is remembered in the static lastSelectedIndex.
            int entrySpacing = entry.spacing;
            int entryIndex = entry.index;
            ByteStream entryBody = new ByteStream();
            entryBody.writeInt(entryIndex);
            entryBody.writeInt(entrySpacing);
            NetworkClient.getInstance().sendCommandWithBody(commandId, entryBody);
            GameCanvas.showWaiting();
            this.painter.popAndHide();
            lastSelectedIndex = this.selectedIndex;
            return;
         }
         default:
            return;
      }
   }

   /**
    * Null when the list is empty or selectedIndex is at or past the end, e.g. after selectIndex
    * ran past the last visible row.
    */
   public final MenuItem currentItem() {
      return this.items.getSize() > 0 && this.selectedIndex < this.items.getSize() ? (MenuItem)this.items.getAt(this.selectedIndex) : null;
   }

   public final void clearItems() {
      this.items.clear();
   }

   public final void setOrder(short[] order) {
      // The array reference is stored as given, so later changes to it by the caller show through
      // getOrder2.
      this.order2 = order;
   }

   public final short[] getOrder2() {
      return this.order2;
   }

   public final short getRowSize() {
      return this.rowSize;
   }

   /**
    * Starts at the given index and moves forward to the first visible row. Example: rows visible,
    * hidden, hidden, visible with index 1 selects 3. If no visible row follows, selectedIndex ends
    * at the item count and currentItem returns null.
    */
   public final void selectIndex(int index) {
      this.selectedIndex = index;

      // skip forward to the first visible item
      while(this.selectedIndex <= this.items.getSize() - 1) {
         MenuItem item = (MenuItem)this.items.getAt(this.selectedIndex);
         // A list with a single row keeps it selected even when it is hidden.
         if (item.visible || this.items.getSize() == 1) {
            return;
         }

         ++this.selectedIndex;
      }
   }

   public final void onActivate() {
   }

   /**
    * The row gets the panel's base width and the unscaled row height before it is appended; its
    * position is set later by paint.
    */
   public final void addItem(MenuItem item) {
      item.setWidth(this.baseWidth);
      item.setHeight(this.baseRowSize);
      this.items.addLast(item);
   }

   public final void update() {
   }

   public final void attachChild(Widget child) {
   }

   public final short getWidth() {
      // The scroll strip to the right of the rows is counted in the reported width.
      return (short)(this.width + margin);
   }

   public final short getHeight() {
      return this.height;
   }

   public final void paintOverlay(Graphics g) {
      this.painter.paint(g);
   }

   protected final boolean canFocus() {
      // Reports the popup menu's visibility rather than anything about the list itself.
      return this.painter.isVisible();
   }

   /**
    * Pointer handler for the list. A tap on the scroll strip moves the selection one row, a tap on
    * the selected row activates it, and a tap on another row in the window only selects it. Hit
    * areas come from the item positions written by the last paint.
    */
   protected final void onShow() {
      if (this.items.getSize() != 0) {
         // the scroll bar strip is split into an "up" part above and a "down" part below the thumb
         int barWidth = margin;
         // The strip is split at the selection's share of the height, using integer division
         // first. Example: height 172, 4 items, selectedIndex 2 gives 43 * 2 = 86, so the top 86
         // pixels move up and the rest move down; with selectedIndex 0 the whole strip moves down.
         int upHeight = this.height / this.items.getSize() * this.selectedIndex;
         int upX = this.x + this.width;
         short upY = this.y;
         int downX = this.x + this.width;
         int downY = this.y + upHeight;
         int downHeight = this.height - upHeight;
         if (GameCanvas.pointerInRect(upX, upY, barWidth, upHeight)) {
            if (!this.moveSelectionUp()) {
               this.navigate(this.board);
            }

            this.refreshLabels();
         } else if (GameCanvas.pointerInRect(downX, downY, barWidth, downHeight)) {
            if (!this.moveSelectionDown()) {
               this.navigate(this.board);
            }

            this.refreshLabels();
         }
      }

      MenuItem selected = this.currentItem();
      // This check runs before the row loop, so tapping the already selected row activates it, and
      // the loop then finds that row and returns without change.
      if (selected != null && GameCanvas.tapInRect(selected.x, selected.y, selected.width, selected.height)) {
         this.activateSelected();
      }

      int end = this.firstVisibleRow + this.visibleRows;
      // Only rows in the current window are tested. Picking a different visible row changes the
      // selection and labels but does not activate it; a second tap activates.
      for (int row = this.firstVisibleRow; row < end && row < this.items.getSize(); ++row) {
         MenuItem item = (MenuItem)this.items.getAt(row);
         if (item.visible && GameCanvas.tapInRect(item.x, item.y, item.width, item.height)) {
            if (this.selectedIndex != row) {
               this.selectedIndex = row;
               this.refreshLabels();
            }
            return;
         }
      }
   }

   protected final void onHide() {
      // Handles pointer input for the open popup menu: a hit on its selected entry completes the
      // choice, a bottom-right tap closes it, and any other tap lets the menu pick an entry under
      // the pointer.
      if (this.painter.isSelectedHit()) {
         this.handleDialogResult();
      } else if (GameCanvas.tapBottomRight()) {
         this.refreshView();
      } else {
         this.painter.selectByPointer();
      }
   }

   public final void onRelease() {
      // Keys for the open popup menu: the menu first moves its own selection, then key 14 or 17
      // completes the choice and key 18 closes it without sending.
      this.painter.moveSelection();
      if (this.tryPressKey(14) || this.tryPressKey(17)) {
         this.handleDialogResult();
      } else if (this.tryPressKey(18)) {
         this.refreshView();
      }
   }
}
