/*
 * Draws a two-part input field, with a prefix label on the left and a centered value on the right,
 * and routes key and pointer input either to native LCDUI forms or to a popup SelectionMenu. Text
 * passed to setPrefixText and setInputText is turned into ItemLayout blocks by the shared
 * MarkupTextRenderer, and paint positions and draws those blocks. On a few numeric screens, digit
 * keys edit the value in place. Confirm keys call openInputScreen, which picks a form or a menu
 * from the board's screenId and this button's slot. Menu picks come back through onRelease or
 * onHide to handleCommand, which sends network commands or opens more forms. The static
 * handleResult either sends a pair of form values or writes them back into a button.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

public final class ActionButton extends Widget {
   /**
    * Raw, unmasked value; the drawn value may be a mask or markup instead. setInputText calls trim
    * on its argument, so it must never be given null.
    */
   private String inputText = "";
   /**
    * Scaled pixel widths set by setPartWidths. While leftWidth is zero or less, setPrefixText
    * ignores its text.
    */
   private short leftWidth;
   private short rightWidth;
   /**
    * Prebuilt layout blocks drawn by paint; a null block is simply skipped.
    */
   private ItemLayout prefixItem;
   private ItemLayout valueItem;
   /**
    * Raw amounts stored by handleResult type 26 next to the markup string it shows; both start as
    * "0".
    */
   public String secondText = "0";
   public String firstText = "0";

   static {
      String[] inputModeNames = {"Ng\u1eabu nhi\u00ean", "K\u1ef9 thu\u1eadt s\u1ed1", "M\u00e2\u0323t kh\u00e2\u0309u"};
   }

   /**
    * Marks the button selectable and stores its group. It then creates the popup menu that
    * paintOverlay, canFocus, onRelease and handleCommand all rely on.
    */
   public ActionButton(byte kind, short x, short y, short width, short height, PanelScreen board, byte group) {
      super(kind, x, y, width, height, board);
      this.group = group;
      this.selectable = true;
      this.layoutForScreen();
      this.painter = new SelectionMenu();
   }

   public final void setPrefixText(String text) {
      // The prefix is only built once a left part exists, so setPartWidths must run before this or
      // the text is dropped.
      if(this.leftWidth <= 0) {
         return;
      }

      // MarkupTextRenderer works as a shared builder. parseText must come directly before buildBlock, or the
      // item will reflect whatever text was set last.
      MarkupTextRenderer.getInstance().parseText(text);
      this.prefixItem = MarkupTextRenderer.getInstance().buildBlock();
   }

   /**
    * inputText always keeps the raw text. Empty or whitespace-only text is parsed as given. Other
    * text is shown masked for slot 52, so "abc" is stored as "abc" but shown as six asterisks
    * whatever its length.
    */
   public final void setInputText(String text) {
      this.inputText = text;
      if("".equals(text.trim())) {
         MarkupTextRenderer.getInstance().parseText(text);
         this.valueItem = MarkupTextRenderer.getInstance().buildBlock();
      } else {
         // slot 52 holds a password, so only a mask is shown
         if(this.getSlot() == 52) {
            MarkupTextRenderer.getInstance().parseText("******");
         } else {
            MarkupTextRenderer.getInstance().parseText(text);
         }

         this.valueItem = MarkupTextRenderer.getInstance().buildBlock();
      }
   }

   /**
    * Returns the raw text, never the mask.
    */
   public final String getInputText() {
      return this.inputText;
   }

   /**
    * Part widths are given for a 240-pixel-wide layout and scaled to the real screen with integer
    * division. For example, 80 and 160 on a 176-pixel screen give 58 and 117, so the total width
    * is 175, not 176.
    */
   public final void setPartWidths(short leftPart, short rightPart) {
      this.leftWidth = (short)(leftPart * GameCanvas.screenWidth / 240);
      this.rightWidth = (short)(rightPart * GameCanvas.screenWidth / 240);
      this.width = (short)(this.leftWidth + this.rightWidth);
   }

   /**
    * Key handling while focused. On screens 58, 63, 71 and 72, a digit replaces a lone "0" or is
    * appended, so "0" then 5 then 3 gives "53", and 0 on "0" keeps "0". Key 16 resets the value to
    * "0", and no length limit is applied here. Control then continues into the default branch, so
    * navigation and confirm keys still work on these screens.
    */
   public final void onDeactivate() {
      switch(this.board.screenId) {
      case 58:
      case 63:
      case 71:
      case 72:
         // numeric screens: digit keys append to the value, a lone "0" is replaced
         if(this.tryPressKey(0)) {
            if("0".equals(this.inputText)) {
               this.setInputText("0");
            } else {
               this.setInputText(this.inputText + "0");
            }
         } else if(this.tryPressKey(1)) {
            if("0".equals(this.inputText)) {
               this.setInputText("1");
            } else {
               this.setInputText(this.inputText + "1");
            }
         } else if(this.tryPressKey(2)) {
            if("0".equals(this.inputText)) {
               this.setInputText("2");
            } else {
               this.setInputText(this.inputText + "2");
            }
         } else if(this.tryPressKey(3)) {
            if("0".equals(this.inputText)) {
               this.setInputText("3");
            } else {
               this.setInputText(this.inputText + "3");
            }
         } else if(this.tryPressKey(4)) {
            if("0".equals(this.inputText)) {
               this.setInputText("4");
            } else {
               this.setInputText(this.inputText + "4");
            }
         } else if(this.tryPressKey(5)) {
            if("0".equals(this.inputText)) {
               this.setInputText("5");
            } else {
               this.setInputText(this.inputText + "5");
            }
         } else if(this.tryPressKey(6)) {
            if("0".equals(this.inputText)) {
               this.setInputText("6");
            } else {
               this.setInputText(this.inputText + "6");
            }
         } else if(this.tryPressKey(7)) {
            if("0".equals(this.inputText)) {
               this.setInputText("7");
            } else {
               this.setInputText(this.inputText + "7");
            }
         } else if(this.tryPressKey(8)) {
            if("0".equals(this.inputText)) {
               this.setInputText("8");
            } else {
               this.setInputText(this.inputText + "8");
            }
         } else if(this.tryPressKey(9)) {
            if("0".equals(this.inputText)) {
               this.setInputText("9");
            } else {
               this.setInputText(this.inputText + "9");
            }
         } else if(this.tryPressKey(16)) {
            this.setInputText("0");
         }
      default:
         // Keys 10 to 13 move focus across the board; keys 17 and 14 open this button's input form
         // or menu.
         if(this.tryPressKey(11) || this.tryPressKey(13) || this.tryPressKey(10) || this.tryPressKey(12)) {
            this.navigate(this.board);
         } else if(this.tryPressKey(17) || this.tryPressKey(14)) {
            this.openInputScreen();
         }
      }
   }

   /**
    * Draws nothing when disabled. Otherwise it fills the background, draws the prefix 5 pixels in,
    * and centers the value in the right part.
    */
   public final void paint(Graphics g) {
      if(!this.enabled) {
         return;
      }
      Utils.resetClip(g);

      g.setColor(0, 26, 58);
      g.fillRect(this.x, this.y, this.width, this.height);

      if(this.prefixItem != null) {
         this.prefixItem.setOffsetX(this.x + 5);
         this.prefixItem.setOffsetY(this.y);
         this.prefixItem.drawItems(g);
      }

      if(this.valueItem != null) {
         // Because >> binds more loosely than + and -, this is x + leftWidth + (rightWidth -
         // valueWidth) / 2. With x 10, leftWidth 58, rightWidth 117 and a 41-wide value, the value
         // starts at 10 + 58 + 38 = 106. A value wider than the right part gets a negative half
         // and starts left of that part.
         this.valueItem.setOffsetX(this.x + (int)this.leftWidth + ((int)this.rightWidth - this.valueItem.getWidth() >> 1));
         this.valueItem.setOffsetY(this.y);
         this.valueItem.drawItems(g);
      }

      if(this.isSelected()) {
         UiPainter.drawHighlightBox(g, this.x, this.y, this.width, this.height);
         // blinking text cursor after the centered value
         if(GameCanvas.frameCounter % 5 != 0) {
            // With no value block, a width of 1 puts the cursor just right of the part's center.
            int textWidth = 1;
            if(this.valueItem != null) {
               textWidth = this.valueItem.getWidth();
            }

            int cursorHeight = GameCanvas.fontHeight * 3 >> 2;
            // This is the right edge of the centered value: with the numbers above, (117 + 41) >>
            // 1 = 79, so the cursor sits at 147, which equals 106 + 41.
            int cursorX = this.x + (int)this.leftWidth + ((int)this.rightWidth + textWidth >> 1);
            // The cursor is 3/4 of the font height and vertically centered. With a font height of
            // 16 and a height of 20, it is 12 pixels tall at y + 4.
            int cursorY = this.y + ((int)this.height - cursorHeight >> 1);
            g.setColor(0xffffff);
            g.fillRect(cursorX, cursorY, 1, cursorHeight);
         }
      }
   }

   /**
    * Intentionally empty; the highlight box is drawn inside paint.
    */
   public final void paintSelection(Graphics g) {
   }

   /**
    * The popup menu draws itself; its visibility is decided by the menu.
    */
   public final void paintOverlay(Graphics g) {
      this.painter.paint(g);
   }

   /**
    * Reports true only while the popup menu is visible.
    */
   protected final boolean canFocus() {
      return this.painter.isVisible();
   }

   /**
    * The menu selection is moved before any key is acted on, so a confirm on key 14 or 17 runs the
    * item that is selected after this move. Key 18 closes the menu.
    */
   public final void onRelease() {
      this.painter.moveSelection();
      if(this.tryPressKey(14) || this.tryPressKey(17)) {
         this.handleCommand();
      } else if(this.tryPressKey(18)) {
         this.resetPanel();
      }

   }

   /**
    * Pops the menu's current level and hides it.
    */
   private void resetPanel() {
      this.painter.popAndHide();
   }

   /**
    * Acts on the id of the selected menu item. Each handled id hides the menu afterwards; an
    * unknown id leaves the menu open.
    */
   private void handleCommand() {
      int selectedItemId = this.painter.getSelectedItemId();
      switch(selectedItemId) {
      case 589830:
         BoardScreen.sendSaveState(this.board);
         this.painter.popAndHide();
         return;
      case 589845:
      case 589838:
         // The hero level is attached as the item's payload before sendSelectedItem, so the send
         // carries it; after hiding, control reaches the default break.
         ByteStream selectedData = new ByteStream();
         selectedData.writeInt(BoardScreen.getHeroLevel());
         this.painter.setSelectedData(selectedData);
         this.painter.sendSelectedItem();
         this.painter.popAndHide();
      default:
         break;
      case 589848:
         // The bare item id is sent as the command, and a waiting screen is shown until a reply
         // arrives.
         NetworkClient.getInstance().sendCommand(selectedItemId);
         GameCanvas.showWaiting();
         this.painter.popAndHide();
         return;
      case 1310721:
         NetworkClient.getInstance().sendCommand(selectedItemId);
         GameCanvas.showWaiting();
         this.painter.popAndHide();
         return;
      case 167837697:
         // Opens the three-field message form filled from this board's current values.
         showMessageForm(this.board);
         this.painter.popAndHide();
         return;
      case 167837735:
         showMoneyForm(26);
         this.painter.popAndHide();
         return;
      }

   }

   /**
    * Receives two strings collected by a form. Type 1 writes user then pass as UTF strings into
    * one body and sends it, showing a waiting screen. Type 26 shows both amounts on button 91 of
    * screen 26, each followed by a markup tag: "12" and "5" give
    * "12</&<16><16>103></#ffff00>5</&<16><16>102></#ffff00>". The raw amounts are kept in
    * firstText and secondText. Other types are ignored.
    */
   static void handleResult(int type, String user, String pass) {
      ActionButton buyYuan;
      switch(type) {
      case 1:
         ByteStream loginData = new ByteStream();
         loginData.writeUTF(user);
         loginData.writeUTF(pass);
         NetworkClient.getInstance().sendCommandWithBody(655395, loginData);
         GameCanvas.showWaiting();
         return;
      case 26:
         String value = user + "</&<16><16>" + 103 + "></#ffff00>" + pass
                 + "</&<16><16>" + 102 + "></#ffff00>";
         // Screen 26 must exist and its child 91 must be an ActionButton, or this lookup and cast
         // fail.
         buyYuan = (ActionButton)SceneManager.getInstance().findById(26).findChildById(91);
         buyYuan.setInputText(value);
         buyYuan.firstText = user;
         buyYuan.secondText = pass;
      default:
      }
   }

   /**
    * Builds the three-field message form. Defaults are read from children 87 and 88, which must be
    * ActionButtons, and from child 89's name, which must be a GangPanel. The arrays are parallel,
    * so index i of each describes field i. Constraint 0 is TextField.ANY, and the slots let the
    * confirm listener write each field back to its child.
    */
   public static void showMessageForm(PanelScreen screen) {
      String receiverLabel = "Xin vui l\u00f2ng nh\u1eadp ng\u01b0\u1eddi nh\u1eadn:";
      String subjectLabel = "Xin vui l\u00f2ng nh\u1eadp m\u1ed9t ch\u1ee7 \u0111\u1ec1 tin nh\u1eafn:";
      String bodyLabel = "Xin vui l\u00f2ng nh\u1eadp n\u1ed9i dung tin nh\u1eafn:";
      byte[] slots = new byte[]{87, 88, 89};
      ActionButton receiverButton = (ActionButton)screen.findChildById(87);
      ActionButton senderButton = (ActionButton)screen.findChildById(88);
      GangPanel bodyPanel = (GangPanel)screen.findChildById(89);
      String[] defaultValues = new String[]{receiverButton.inputText, senderButton.inputText, bodyPanel.getName()};
      int[] maxLengths = new int[]{6, 10, 70};
      int[] constraints = new int[]{0, 0, 0};
      showFieldForm(screen, "\u90ae\u4ef6\u4fe1\u606f\u586b\u5199", new String[]{receiverLabel, subjectLabel, bodyLabel}, defaultValues, maxLengths, constraints, slots);
   }

   /**
    * Opens a one-field form with empty initial text. Command type 4 is OK and type 2 is BACK, and
    * ProfileEditListener receives this button so it can act on it when confirmed.
    */
   private void showTextInput(String title, String label, int maxLength, int constraints) {
      Form form = new Form(title);
      TextField inputField = new TextField(label, "", maxLength, constraints);
      Command ok = new Command("X\u00e1c nh\u1eadn", 4, 0);
      Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
      form.append(inputField);
      form.addCommand(ok);
      form.addCommand(back);
      form.setCommandListener(new ProfileEditListener(this, ok, inputField, back));
      GameCanvas.midlet.display.setCurrent(form);
   }

   /**
    * Chooses what to open from the board's screenId, then from this button's slot. Slots with no
    * matching case do nothing.
    */
   private void openInputScreen() {
      switch(this.board.screenId) {
      case 1:
         switch(this.getSlot()) {
         case 154:
            showMoneyForm(1);
         default:
            return;
         }
      case 10:
         switch(this.getSlot()) {
         case 36:
            // Constraint 0 allows any text, while the slot 38 field uses 2, which is
            // TextField.NUMERIC.
            this.showTextInput("Gang t\u00ean", "Vui l\u00f2ng nh\u1eadp t\u00ean guid:", 8, 0);
            break;
         case 38:
            this.showTextInput("Gang kh\u1edfi \u0111\u1ed9ng qu\u1ef9", "Xin vui l\u00f2ng nh\u1eadp c\u00e1c guid b\u1eaft \u0111\u1ea7u t\u0103ng v\u1ed1n:", 8, 2);
         }
         break;
      case 20:
         switch(this.getSlot()) {
         case 51:
         case 52:
            // Slots 51 and 52 open the same form, prefilled from both sibling buttons' raw values,
            // so editing either field shows both. The alerts are handed to the listener for use
            // when a field is left empty.
            ActionButton userField = (ActionButton)this.board.findChildById(51);
            ActionButton passField = (ActionButton)this.board.findChildById(52);
            String user = userField.inputText;
            String pass = passField.inputText;

            Form form1 = new Form("Xin vui l\u00f2ng nh\u1eadp v\u00e0o t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u");
            TextField usernameLabel = new TextField("Xin vui l\u00f2ng nh\u1eadp t\u00ean ng\u01b0\u1eddi d\u00f9ng c\u1ee7a b\u1ea1n:", user, 15, 0);
            TextField passwordLabel = new TextField("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:", pass, 15, 0);
            Alert emptyUser = new Alert("C\u1ea3nh b\u00e1o", "T\u00ean ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng th\u1ec3 c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o", null, AlertType.WARNING);
            Alert emptyPass = new Alert("C\u1ea3nh b\u00e1o", "C\u00e1c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null, AlertType.WARNING);
            Command confirm = new Command("X\u00e1c nh\u1eadn", 4, 0);
            Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
            form1.append(usernameLabel);
            form1.append(passwordLabel);
            form1.append("Xin vui l\u00f2ng nh\u1eadp c\u00e1c 3-15 ch\u1eef c\u00e1i ho\u1eb7c con s\u1ed1.");
            form1.addCommand(confirm);
            form1.addCommand(back);
            form1.setCommandListener(new LoginListener(confirm, usernameLabel, emptyUser, passwordLabel, emptyPass, back));
            GameCanvas.midlet.display.setCurrent(form1);
         default:
            return;
         }
      case 22:
      case 79:
         this.showTextInput("Vai tr\u00f2 t\u00ean", "Xin vui l\u00f2ng nh\u1eadp t\u00ean vai tr\u00f2:", 6, 0);
         return;
      case 23:
         switch(this.getSlot()) {
         case 65:
         case 66:
            ActionButton userField = (ActionButton)this.board.findChildById(65);
            ActionButton passField = (ActionButton)this.board.findChildById(66);
            this.showTextInput("T\u00ean ng\u01b0\u1eddi d\u00f9ng", "Xin vui l\u00f2ng nh\u1eadp t\u00ean ng\u01b0\u1eddi d\u00f9ng c\u1ee7a b\u1ea1n:", 8, 0);
            String[] labels = new String[]{"Xin vui l\u00f2ng nh\u1eadp t\u00ean ng\u01b0\u1eddi d\u00f9ng c\u1ee7a b\u1ea1n:", "Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:"};
            String[] texts = new String[]{userField.inputText, passField.inputText};
            showFieldForm(this.board, "Nh\u1eadp m\u1eadt kh\u1ea9u t\u00e0i kho\u1ea3n", labels, texts, new int[]{8, 8}, new int[]{0, 0}, new byte[]{65, 66});
            return;
         case 154:
            showMoneyForm(1);
         default:
            return;
         }
      case 25:
         // On screen 25, every slot sends the same command and waits for the reply.
         NetworkClient.getInstance().sendCommand(393248);
         GameCanvas.showWaiting();
         return;
      case 26:
         switch (this.getSlot()) {
            case 87:
               // The menu is filled from parallel label and code tables; the code chosen here is
               // later passed to handleCommand as the selected item id.
               this.painter.addItems(GameMenuTables.friendMailLabels, GameMenuTables.friendMailCodes);
               this.painter.show();
               return;
            case 88:
               this.painter.addItems(GameMenuTables.mailLabels, GameMenuTables.mailCodes);
               this.painter.show();
               return;
            case 91:
               this.painter.addItems(GameMenuTables.mailLabels, GameMenuTables.setRuleCodes);
               this.painter.show();
            default:
               return;
         }
      case 31:
         switch (this.getSlot()) {
            case 91:
               this.painter.addItems(GameMenuTables.claimLabels, GameMenuTables.teamCodes);
               this.painter.show();
            default:
               return;
         }
      case 46:
         switch(this.getSlot()) {
         case 131:
         case 132:
            // Auction price form with four numeric fields: the larger unit allows up to 6 digits
            // and the smaller one up to 3, for both the start and the buyout price.
            Form form = new Form("Nh\u1eadp gi\u00e1 \u0111\u1ea5u gi\u00e1");
            TextField startGold = new TextField("Ba\u0323c (gi\u00e1 kh\u1edfi \u0111i\u1ec3m):", "", 6, 2);
            TextField startSilver = new TextField("\u0110\u1ed3ng (gi\u00e1 kh\u1edfi \u0111i\u1ec3m):", "", 3, 2);
            TextField buyoutGold = new TextField("Ba\u0323c (gi\u00e1):", "", 6, 2);
            TextField buyoutSilver = new TextField("\u0110\u1ed3ng (gi\u00e1):", "", 3, 2);
            form.append(startGold);
            form.append(startSilver);
            form.append(buyoutGold);
            form.append(buyoutSilver);
            Command confirm = new Command("X\u00e1c \u0111\u1ecbnh", 4, 0);
            Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
            form.addCommand(confirm);
            form.addCommand(back);
            form.setCommandListener(new PairEditListener(confirm, startGold, startSilver, buyoutGold, buyoutSilver, back));
            GameCanvas.midlet.display.setCurrent(form);
         default:
            return;
         }
      case 51:
         switch(this.getSlot()) {
         case 122:
            // Keyword search uses an 8-character field with any characters allowed;
            // TextEditListener gets this button so it can act on the result.
            int maxLength = 8;
            String defaultText = "";
            String promptLabel = "Xin vui l\u00f2ng nh\u1eadp t\u1eeb kh\u00f3a mu\u1ed1n t\u00ecm ki\u1ebfm cho b\u00e0i vi\u1ebft:";
            String formTitle = "T\u00ecm ki\u1ebfm c\u00e1c m\u1ee5c t\u1eeb kho\u00e1";
            Form form2 = new Form(formTitle);
            TextField inputField = new TextField(promptLabel, defaultText, maxLength, 0);
            Command ok = new Command("X\u00e1c nh\u1eadn", 4, 0);
            Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
            form2.append(inputField);
            form2.addCommand(ok);
            form2.addCommand(back);
            form2.setCommandListener(new TextEditListener(this, ok, inputField, back));
            GameCanvas.midlet.display.setCurrent(form2);
            return;
         case 125:
            // Each choice form lists its options, with "no limit" first at index 0.
            this.showChoiceForm("T\u00ecm ki\u1ebfm ch\u1ea5t l\u01b0\u1ee3ng", "Ch\u1ea5t l\u01b0\u1ee3ng:", new String[]{"Kh\u00f4ng gi\u1edbi h\u1ea1n", "Tr\u1eafng", "Xanh", "M\u00e0u xanh", "M\u00e0u t\u00edm", "Cam", "Ma\u0300u \u0111o\u0309"});
            break;
         case 126:
            this.showChoiceForm("Ki\u1ec3u t\u00ecm", "Lo\u1ea1i:", new String[]{"Kh\u00f4ng gi\u1edbi h\u1ea1n", "Thi\u1ebft b\u1ecb", "B\u00e0i", "Treasure", "G\u1eafn k\u1ebft"});
         }
      default:
         break;
      case 220:
         switch(this.getSlot()) {
         case 51:
         case 52:
            ActionButton userField = (ActionButton)this.board.findChildById(51);
            ActionButton passField = (ActionButton)this.board.findChildById(52);
            String user = userField.inputText;
            String pass = passField.inputText;

            Form form1 = new Form("Nh\u1eadp s\u1ed1 \u00e2m nh\u1ea1c v\u00e0 m\u1eadt kh\u1ea9u");
            TextField usernameLabel = new TextField("Yue s\u1ed1:", user, 15, 0);
            TextField passwordLabel = new TextField("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:", pass, 15, 0);
            Alert emptyUser = new Alert("C\u1ea3nh b\u00e1o", "Le s\u1ed1 kh\u00f4ng c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o", null, AlertType.WARNING);
            Alert emptyPass = new Alert("C\u1ea3nh b\u00e1o", "C\u00e1c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null, AlertType.WARNING);
            Command confirm = new Command("X\u00e1c nh\u1eadn", 4, 0);
            Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
            form1.append(usernameLabel);
            form1.append(passwordLabel);
            form1.addCommand(confirm);
            form1.addCommand(back);
            form1.setCommandListener(new PasswordListener(confirm, usernameLabel, emptyUser, passwordLabel, emptyPass, back));
            GameCanvas.midlet.display.setCurrent(form1);
         default:
            return;
         }
      }

   }

   /**
    * Shows a single popup choice group; list type 4 is Choice.POPUP. The item-state listener sees
    * selection changes, and the command listener gets the choices array so a chosen index can be
    * mapped back to its text.
    */
   private void showChoiceForm(String title, String label, String[] choices) {
      Form form = new Form(title);
      ChoiceGroup choiceGroup = new ChoiceGroup(label, 4, choices, null);
      Command ok = new Command("X\u00e1c nh\u1eadn", 4, 0);
      Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
      form.append(choiceGroup);
      form.addCommand(ok);
      form.addCommand(back);
      form.setItemStateListener(new ChoiceItemListener(this, choiceGroup));
      form.setCommandListener(new ChoiceCommandListener(this, ok, choiceGroup, choices, back));
      GameCanvas.midlet.display.setCurrent(form);
   }

   /**
    * Two numeric fields allowing 6 and 3 digits. The action code goes to the listener so that one
    * form can serve several flows, such as code 1 from slot 154 and code 26 from the mail menu.
    */
   private static void showMoneyForm(int actionCode) {
      Form form = new Form("\u0110\u1ea7u v\u00e0o c\u1ee7a ti\u1ec1n");
      TextField copperField = new TextField("B\u1ea1c:", "", 6, 2);
      TextField valueField = new TextField("\u0110\u1ed3ng:", "", 3, 2);
      form.append(copperField);
      form.append(valueField);
      Command ok = new Command("X\u00e1c \u0111\u1ecbnh", 4, 0);
      Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
      form.addCommand(ok);
      form.addCommand(back);
      form.setCommandListener(new ValueEditListener(ok, copperField, valueField, actionCode, back));
      GameCanvas.midlet.display.setCurrent(form);
   }

   /**
    * Builds one TextField per label. values, maxLengths and inputModes must each hold at least
    * labels.length entries or the loop fails part way. ConfirmListener gets the fields together
    * with buttonSlots and the screen, so it can map each field back to its button.
    */
   private static void showFieldForm(PanelScreen screen, String formTitle, String[] labels, String[] values, int[] maxLengths, int[] inputModes, byte[] buttonSlots) {
      Form form = new Form(formTitle);
      TextField[] fields = new TextField[labels.length];

      for(int i = 0; i < fields.length; ++i) {
         fields[i] = new TextField(labels[i], values[i], maxLengths[i], inputModes[i]);
         form.append(fields[i]);
      }

      Command ok = new Command("X\u00e1c nh\u1eadn", 4, 0);
      Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
      form.addCommand(ok);
      form.addCommand(back);
      form.setCommandListener(new ConfirmListener(ok, buttonSlots, screen, fields, back));
      GameCanvas.midlet.display.setCurrent(form);
   }

   /**
    * No-op hooks; this widget holds no children and needs no per-frame work.
    */
   public final void onActivate() {
   }

   public final void update() {
   }

   public final void attachChild(Widget child) {
   }

   /**
    * A pointer tap inside the button's bounds opens the same form or menu as a confirm key.
    */
   protected final void onShow() {
      if(GameCanvas.tapInRect(this.x, this.y, this.width, this.height)) {
         this.openInputScreen();
      }

   }

   /**
    * Pointer handling for the open menu. A tap on the selected item runs it, and a tap in the
    * bottom-right corner closes the menu and returns. Any other tap moves the selection to the
    * tapped item.
    */
   protected final void onHide() {
      if(this.painter.isSelectedHit()) {
         this.handleCommand();
      } else {
         if(GameCanvas.tapBottomRight()) {
            this.resetPanel();
            return;
         }

         this.painter.selectByPointer();
      }

   }
}
