/*
 * Routes incoming server packets to UI updates, choosing the handler by an integer opcode. Each
 * case reads its payload from the ByteStream in a fixed field order. It then fills a scene found
 * through SceneManager, shows or queues a PopupDialog, builds a MIDP Form, or sets the
 * TutorialGuide mode. Many cases hand the rest of the packet to UiFormLoader.parseControls for a
 * panel looked up by a fixed screen id, and several first load a .ui resource so that the panel
 * exists before the lookup. Many cases also call GameCanvas.hideWaiting, and one lazily created
 * instance is shared through getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

public final class PacketHandler6 {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PacketHandler6 instance = null;

    public static PacketHandler6 getInstance() {
        if (instance == null) {
            instance = new PacketHandler6();
        }
        return instance;
    }

    /**
     * Each case must read fields in exactly the order the packet holds them, because a skipped or
     * reordered read shifts every later read. An opcode with no case falls to default and leaves
     * the stream unread.
     */
    public final void dispatch(int opcode, ByteStream stream) {
        switch (opcode) {
            case 17498114:
                // Form parsing is delegated entirely, with the stream, a true flag and the opcode
                // passed along.
                UiFormLoader.getInstance().parseForm(stream, true, opcode);
                break;
            case 17498116: {
                GameCanvas.hideWaiting();
                // The type byte, three strings and two ints are always read before the type is
                // examined, so every dialog type shares this prefix even when some of it goes
                // unshown.
                byte type = stream.readByte();
                String message = stream.readUTF();
                String topLabel = stream.readUTF();
                String bottomLabel = stream.readUTF();
                int topAction = stream.readInt();
                int bottomAction = stream.readInt();
                // the type selects which payload is attached to the dialog commands
                switch (type) {
                    case 0:
                        // Type 0 carries no extra payload, so the static helper builds and shows
                        // the dialog from the header fields alone.
                        PopupDialog.show(type, message, topLabel, bottomLabel, topAction, bottomAction);
                        break;
                    case 1: {
                        // Type 1 appends one int, which is rewritten into a fresh stream attached
                        // to the top command, while the bottom command gets null data.
                        ByteStream topData = new ByteStream();
                        topData.writeInt(stream.readInt());
                        PopupDialog dialog = new PopupDialog(message);
                        dialog.setTopCommand(topLabel, topAction, topData);
                        dialog.setBottomCommand(bottomLabel, bottomAction, null);
                        PopupDialog.enqueue(dialog);
                        break;
                    }
                    case 2: {
                        ByteStream topData = new ByteStream();
                        // Type 2 passes the current read position and the stream length to
                        // readBytesAt and writes the returned bytes as the top command's data.
                        topData.writeBytes(stream.readBytesAt(stream.getPosition(), stream.length()));
                        PopupDialog dialog = new PopupDialog(message);
                        dialog.setTopCommand(topLabel, topAction, topData);
                        dialog.setBottomCommand(bottomLabel, bottomAction, null);
                        PopupDialog.enqueue(dialog);
                        break;
                    }
                    case 3: {
                        ByteStream topData = new ByteStream();
                        // Type 3 carries two blocks, each prefixed by a signed byte length. A
                        // block therefore holds at most 127 bytes, and a negative length makes the
                        // array allocation throw NegativeArraySizeException.
                        byte topLength = stream.readByte();
                        byte[] topBytes = new byte[topLength];
                        for (int i = 0; i < topLength; i++) {
                            topBytes[i] = stream.readByte();
                        }
                        topData.writeBytes(topBytes);
                        PopupDialog dialog = new PopupDialog(message);
                        dialog.setTopCommand(topLabel, topAction, topData);
                        ByteStream bottomData = new ByteStream();
                        // The second block follows the first directly in the stream and becomes
                        // the bottom command's data.
                        byte bottomLength = stream.readByte();
                        byte[] bottomBytes = new byte[bottomLength];
                        for (int i = 0; i < bottomLength; i++) {
                            bottomBytes[i] = stream.readByte();
                        }
                        bottomData.writeBytes(bottomBytes);
                        dialog.setBottomCommand(bottomLabel, bottomAction, bottomData);
                        PopupDialog.enqueue(dialog);
                        break;
                    }
                    case 4: {
                        // Type 4 reads one countdown int and sets no commands on the dialog.
                        int countdown = stream.readInt();
                        PopupDialog dialog = new PopupDialog(message);
                        dialog.setCountdown(countdown);
                        PopupDialog.enqueue(dialog);
                        break;
                    }
                    default:
                        // An unknown type has still consumed the header fields but shows nothing.
                        break;
                }
                break;
            }
            case 17498118:
                GameCanvas.hideWaiting();
                break;
            case 17498120:
                PopupDialog.getInstance();
                // The getInstance result is discarded, because dismiss is called statically.
                PopupDialog.dismiss();
                break;
            case 17498121:
                SceneManager.getInstance().popScene();
                break;
            case 17498129: {
                int screenId = stream.readInt();
                // The screen id comes from the packet, and child 10 of that screen is cast to
                // ItemRow, so a wrong id or child type throws here.
                ItemRow itemRow = (ItemRow) SceneManager.getInstance().findById(screenId).findChildById(10);
                int cellCount = itemRow.getCellCount();
                // The loop count comes from the row's own cell count, not from the packet, so the
                // packet must hold exactly that many records. Each record is a byte cell index
                // followed by device data that parseDevices reads.
                for (int i = 0; i < cellCount; i++) {
                    byte cellIndex = stream.readByte();
                    BoardScreen cell = itemRow.getCell(cellIndex);
                    // The cell index is also stored as the cell's map id, so cells are addressed
                    // by the index the server sent rather than by loop position.
                    cell.setMapId(cellIndex);
                    UiFormLoader.parseDevices(cell, stream);
                }
                // Packs are restored and the current cell refreshed only after every cell has been
                // filled.
                UiFormLoader.getInstance().restorePacks(itemRow);
                itemRow.refreshCurrent();
                GameCanvas.hideWaiting();
                break;
            }
            case 17498131:
                SceneManager.getInstance().clear();
                break;
            case 17498132: {
                // This case and the similar ones below share one pattern: look up a fixed screen
                // id, let parseControls read the rest of the packet into that panel, then hide the
                // waiting indicator.
                PanelScreen panel = SceneManager.getInstance().findById(30);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498133: {
                PanelScreen panel = SceneManager.getInstance().findById(38);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498134: {
                PanelScreen panel = SceneManager.getInstance().findById(36);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498135: {
                PanelScreen panel = SceneManager.getInstance().findById(37);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498136: {
                // The waiting indicator is hidden before parsing here rather than after.
                GameCanvas.hideWaiting();
                PanelScreen panel = SceneManager.getInstance().findById(21);
                UiFormLoader.getInstance().parseControls(stream, panel);
                break;
            }
            case 17498137: {
                PanelScreen panel = SceneManager.getInstance().findById(46);
                // The payload order is the item id int, a heading string, two button texts, then a
                // trailing text string.
                BoardScreen board = (BoardScreen) panel.findChildById(128);
                board.itemIds[0] = stream.readInt();
                AccountPanel heading = (AccountPanel) panel.findChildById(129);
                heading.setText(stream.readUTF());
                StatField valueField = (StatField) panel.findChildById(130);
                // The value field's index, both buttons' text pairs and the two byte settings are
                // reset to zero, so the panel starts from zero whenever this packet arrives.
                valueField.setIndex(0);
                ActionButton firstButton = (ActionButton) panel.findChildById(131);
                firstButton.setInputText(stream.readUTF());
                firstButton.firstText = "0";
                firstButton.secondText = "0";
                ActionButton secondButton = (ActionButton) panel.findChildById(132);
                secondButton.setInputText(stream.readUTF());
                secondButton.firstText = "0";
                secondButton.secondText = "0";
                AccountPanel text = (AccountPanel) panel.findChildById(134);
                text.setText(stream.readUTF());
                Settings.byteSettingC = 0;
                Settings.byteSettingD = 0;
                break;
            }
            case 17498138: {
                PanelScreen panel = SceneManager.getInstance().findById(44);
                // Three strings fill labels 139, 140 and 141 in that order.
                AccountPanel first = (AccountPanel) panel.findChildById(139);
                first.setText(stream.readUTF());
                AccountPanel second = (AccountPanel) panel.findChildById(140);
                second.setText(stream.readUTF());
                AccountPanel third = (AccountPanel) panel.findChildById(141);
                third.setText(stream.readUTF());
                GameCanvas.hideWaiting();
                break;
            }
            case 17498139: {
                PanelScreen panel = SceneManager.getInstance().findById(44);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498140: {
                // Screen 78 is used when screen 35 is not found, so the same packet can fill
                // either panel.
                PanelScreen panel = SceneManager.getInstance().findById(35);
                if (panel == null) {
                    panel = SceneManager.getInstance().findById(78);
                }
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498141: {
                PanelScreen panel = SceneManager.getInstance().findById(40);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498142: {
                // A byte count is followed by that many ints, read into a local array. A negative
                // count makes the allocation throw.
                byte count = stream.readByte();
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    values[i] = stream.readInt();
                }
                break;
            }
            case 17498143: {
                PanelScreen panel = SceneManager.getInstance().findById(50);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498144: {
                PanelScreen panel = SceneManager.getInstance().findById(47);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498145: {
                PanelScreen panel = SceneManager.getInstance().findById(52);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498146: {
                PanelScreen panel = SceneManager.getInstance().findById(53);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498147: {
                // The screen id comes first, then the text for that screen's label 157.
                int screenId = stream.readInt();
                String text = stream.readUTF();
                PanelScreen panel = SceneManager.getInstance().findById(screenId);
                AccountPanel label = (AccountPanel) panel.findChildById(157);
                label.setText(text);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498148: {
                PanelScreen panel = SceneManager.getInstance().findById(64);
                ScrollableListPanel list = (ScrollableListPanel) panel.findChildById(162);
                // The rest of the packet is parsed as item entries into the list at child 162.
                UiFormLoader.getInstance().parseItemList(stream, list);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498149: {
                // Each of these cases loads the form resource under a screen id before looking
                // that same id up, so findById can locate the panel that parseControls fills.
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/interface.ui", 4, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(4);
                UiFormLoader.getInstance().parseControls(stream, panel);
                // Only this panel is centred vertically after its controls are parsed.
                panel.centerVertically();
                break;
            }
            case 17498150: {
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/look.ui", 3, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(3);
                UiFormLoader.getInstance().parseControls(stream, panel);
                break;
            }
            case 17498151: {
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/task.ui", 13, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(13);
                UiFormLoader.getInstance().parseControls(stream, panel);
                break;
            }
            case 17498152: {
                // This uses the same resource as the previous case but screen id 14, so one file
                // supplies more than one screen.
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/task.ui", 14, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(14);
                UiFormLoader.getInstance().parseControls(stream, panel);
                break;
            }
            case 17498153: {
                // pack.ui is loaded here as screen 0 and, in another case, as screen 33.
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/pack.ui", 0, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(0);
                UiFormLoader.getInstance().parseControls(stream, panel);
                break;
            }
            case 17498154: {
                // The payload is a title, a byte count, then that many pairs of label string and
                // flag byte. A negative count makes the array allocation throw.
                String title = stream.readUTF();
                byte count = stream.readByte();
                String[] labels = new String[count];
                byte[] flags = new byte[count];
                for (int i = 0; i < count; i++) {
                    labels[i] = stream.readUTF();
                    flags[i] = stream.readByte();
                }
                // Each flag stays paired with the label at the same index, and both arrays go to
                // the form's listener.
                this.showInputForm(title, labels, flags);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498155: {
                PanelScreen panel = SceneManager.getInstance().findById(15);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498157: {
                boolean novice = stream.readBoolean();
                // Both branches build screen 82 from a .ui and .dat pair, so the lookup below
                // works whichever flag was sent.
                if (novice) {
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/noviceCompleteTask.ui",
                            82, true, "/ui/dat/noviceCompleteTask.dat");
                } else {
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/completeTask.ui",
                            82, true, "/ui/dat/completeTask.dat");
                }
                PanelScreen panel = SceneManager.getInstance().findById(82);
                GangPanel page = (GangPanel) panel.findChildById(171);
                // The server string comes before the hero id in the packet, and fixed markup is
                // appended on the client before the page is loaded.
                String text = stream.readUTF()
                        + "</#C8EE90> \u5b8c\u6210</#FFFFFF>\n\u662f\u5426\u4ea4\u8fd8\u4efb\u52a1\uff1f";
                int heroId = stream.readInt();
                page.loadPage(text);
                page.setHeroId(heroId);
                break;
            }
            case 17498158: {
                PanelScreen panel = SceneManager.getInstance().findById(31);
                BoardScreen board = (BoardScreen) panel.findChildById(90);
                // All six cells are reset first, so slots missing from this packet appear empty.
                for (short i = 0; i < 6; i++) {
                    board.resetCell(i);
                }
                short count = stream.readShort();
                // Every record is read in full even when i is past an array's end, which keeps
                // later fields aligned, and only records that fit all five arrays are stored. For
                // example, with 6-slot arrays, 8 records are all read but only indexes 0 to 5 are
                // stored.
                for (int i = 0; i < count; i++) {
                    int level = stream.readInt();
                    int id = stream.readInt();
                    byte itemCount = stream.readByte();
                    int color = stream.readInt();
                    byte kind = stream.readByte();
                    if (i < board.itemLevels.length && i < board.itemIds.length
                            && i < board.itemCounts.length && i < board.itemColors.length
                            && i < board.itemKinds.length) {
                        board.itemLevels[i] = level;
                        board.itemIds[i] = id;
                        board.itemCounts[i] = itemCount;
                        board.itemColors[i] = color;
                        board.itemKinds[i] = kind;
                    }
                }
                ActionButton label = (ActionButton) panel.findChildById(91);
                // The trailing string follows the records and becomes button 91's text.
                label.setInputText(stream.readUTF());
                GameCanvas.hideWaiting();
                // Once the board is filled, a fixed type 0 popup is shown with action codes 0.
                PopupDialog.show(0, "Khai th\u00e1c \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh, xin vui l\u00f2ng l\u01b0u \u00fd r\u1eb1ng ki\u1ec3m tra!",
                        "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                break;
            }
            case 17498160: {
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/pack.ui", 33, false, null);
                PanelScreen panel = SceneManager.getInstance().findById(33);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498161: {
                PanelScreen panel = SceneManager.getInstance().findById(60);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498162: {
                PanelScreen panel = SceneManager.getInstance().findById(12);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498165: {
                PanelScreen panel = SceneManager.getInstance().findById(203);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498166: {
                PanelScreen panel = SceneManager.getInstance().findById(204);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498167: {
                PanelScreen panel = SceneManager.getInstance().findById(206);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498168: {
                PanelScreen panel = SceneManager.getInstance().findById(85);
                BoardScreen board = (BoardScreen) panel.findChildById(174);
                UiFormLoader.getInstance();
                // The getInstance result is discarded, and parseShopData is called statically with
                // the stream, board 174 and its panel.
                UiFormLoader.parseShopData(stream, board, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498169: {
                GameCanvas.hideWaiting();
                // On failure the server message is shown with action 167837777 and the canvas
                // state is set to 4; on success the top scene is popped instead.
                boolean success = stream.readBoolean();
                if (!success) {
                    PopupDialog.show(0, stream.readUTF(), "X\u00e1c \u0111\u1ecbnh", null, 167837777, 0);
                    GameCanvas.setState(4);
                    break;
                }
                SceneManager.getInstance().popScene();
                break;
            }
            case 17498170: {
                PanelScreen panel = SceneManager.getInstance().findById(211);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498171: {
                // The request id, both fields, both alerts and both commands all go to
                // ConfirmInputListener, which handles the form's commands.
                int requestId = stream.readInt();
                String note = stream.readUTF();
                Form form = new Form("N\u1ea1p ti\u1ec1n");
                // Both fields allow 20 characters with constraint 2, which is TextField.NUMERIC in
                // MIDP.
                TextField cardField = new TextField("Vui l\u00f2ng nh\u1eadp s\u1ed1 th\u1ebb:", "", 20, 2);
                TextField passwordField = new TextField("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:",
                        "", 20, 2);
                // Command type 4 is Command.OK and type 2 is Command.BACK, and the last argument
                // is the priority.
                Command confirmCommand = new Command("X\u00e1c nh\u1eadn", 4, 0);
                Command backCommand = new Command("\u8fd4\u56de", 2, 1);
                // The alerts are not shown here but are handed to the listener together with the
                // field each one belongs to.
                Alert cardAlert = new Alert("C\u1ea3nh b\u00e1o",
                        "S\u1ed1 th\u1ebb kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null, AlertType.WARNING);
                Alert passwordAlert = new Alert("C\u1ea3nh b\u00e1o",
                        "C\u00e1c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null,
                        AlertType.WARNING);
                form.append(cardField);
                form.append(passwordField);
                // The server note is appended as plain text below the two input fields.
                form.append(note);
                form.addCommand(confirmCommand);
                form.addCommand(backCommand);
                form.setCommandListener(new ConfirmInputListener(this, confirmCommand, cardField, cardAlert,
                        passwordField, passwordAlert, requestId, backCommand));
                // The form replaces the current displayable, and the waiting indicator is hidden
                // after the switch.
                GameCanvas.midlet.display.setCurrent(form);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498172:
                popOpenScenes(stream);
                break;
            case 17498173: {
                // Friend name, item id and item name are read in that order. Only the id goes to
                // the listener, and the two names appear only as form text.
                String friendName = stream.readUTF();
                int itemId = stream.readInt();
                String itemName = stream.readUTF();
                Form form = new Form("Tr\u00ecnh b\u00e0y");
                // The amount field allows 8 characters with constraint 2, which is
                // TextField.NUMERIC, and its label ends with the item name.
                TextField amountField = new TextField(
                        "Xin vui l\u00f2ng nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng qu\u00e0 t\u1eb7ng:" + itemName, "", 8, 2);
                Alert amountAlert = new Alert("C\u1ea3nh b\u00e1o",
                        "S\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng th\u1ec3 c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o", null,
                        AlertType.WARNING);
                Command confirmCommand = new Command("X\u00e1c nh\u1eadn", 4, 0);
                Command backCommand = new Command("\u8fd4\u56de", 2, 1);
                form.append("B\u1ea1n b\u00e8 T\u00ean:" + friendName);
                form.append("Item:" + itemName);
                form.append(amountField);
                form.addCommand(confirmCommand);
                form.addCommand(backCommand);
                form.setCommandListener(new SaveSlotListener(this, confirmCommand, amountField, amountAlert,
                        itemId, backCommand));
                // Unlike the form in the earlier case, this one is shown without hiding the
                // waiting indicator.
                GameCanvas.midlet.display.setCurrent(form);
                break;
            }
            case 17498174: {
                String text = stream.readUTF();
                // Either, both or neither of screens 85 and 207 may be open. The text goes to
                // label 177 on each screen found and is dropped if neither is.
                PanelScreen firstPanel = SceneManager.getInstance().findById(85);
                PanelScreen secondPanel = SceneManager.getInstance().findById(207);
                if (firstPanel != null) {
                    AccountPanel label = (AccountPanel) firstPanel.findChildById(177);
                    label.setText(text);
                }
                if (secondPanel != null) {
                    AccountPanel label = (AccountPanel) secondPanel.findChildById(177);
                    label.setText(text);
                }
                break;
            }
            case 17498175: {
                PanelScreen panel = SceneManager.getInstance().findById(104);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498176: {
                PanelScreen panel = SceneManager.getInstance().findById(224);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498178: {
                // The index is checked against the three arrays before anything else is read. When
                // it is out of range, the rest of the record stays unread and nothing changes.
                int index = stream.readInt();
                PanelScreen panel = SceneManager.getInstance().findById(231);
                BoardScreen board = (BoardScreen) panel.findChildById(229);
                if (index < 0 || index >= board.itemLevels.length || index >= board.itemIds.length
                        || index >= board.itemTexts.length) {
                    break;
                }
                board.itemLevels[index] = stream.readInt();
                board.itemIds[index] = stream.readInt();
                board.itemTexts[index] = stream.readUTF();
                GangPanel description = (GangPanel) panel.findChildById(230);
                // The description page shows the text just stored at that index, and the next
                // string goes to label 5.
                description.loadPage(board.itemTexts[index]);
                AccountPanel label = (AccountPanel) panel.findChildById(5);
                label.setText(stream.readUTF());
                break;
            }
            case 17498179: {
                PanelScreen panel = SceneManager.getInstance().findById(107);
                UiFormLoader.getInstance().parseControls(stream, panel);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498180: {
                PanelScreen panel = SceneManager.getInstance().findById(232);
                UiFormLoader.getInstance().parseControls(stream, panel);
                ScrollableListPanel list = (ScrollableListPanel) panel.findChildById(7);
                // After parsing, the list selects the index held in the static
                // ScrollableListPanel.lastSelectedIndex.
                list.selectIndex(ScrollableListPanel.lastSelectedIndex);
                GameCanvas.hideWaiting();
                break;
            }
            case 17498182:
                // These three opcodes carry no payload and only set the TutorialGuide mode to 1, 2
                // or 0.
                TutorialGuide.getInstance().setMode(1);
                break;
            case 17498183:
                TutorialGuide.getInstance().setMode(2);
                break;
            case 17498184:
                TutorialGuide.getInstance().setMode(0);
                break;
            case 17498185: {
                // novice hint bubbles
                byte hint = stream.readByte();
                // Each hint parses a fixed markup text, wraps it to half the screen width and
                // starts an effect at a position chosen for that hint. Any other hint value shows
                // nothing.
                switch (hint) {
                    case 0: {
                        MarkupTextRenderer.getInstance().parseText(
                                "\u60a8\u53ef\u4ee5\u901a\u8fc7</@5>\u83dc\u5355</@1>\u6253\u5f00</@5>\u80cc\u5305</@1>\uff0c\u9009\u62e9\u5750\u9a91\u680f\u8fdb\u884c</@5>\u5750\u9a91\u88c5\u5907</@1>\u3002");
                        // The wrap width is screenWidth >> 1, so a 240-pixel-wide screen wraps at
                        // 120.
                        ItemLayout layout = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
                        // The anchor is the right edge, one ninth of the height above the bottom.
                        // On 240x320 that gives x 240 and y 320 - 35 = 285.
                        BattleManager.getInstance().startEffect(GameCanvas.screenWidth,
                                GameCanvas.screenHeight - GameCanvas.screenHeight / 9,
                                layout);
                        break;
                    }
                    case 1: {
                        MarkupTextRenderer.getInstance().parseText(
                                "\u60a8\u53ef\u4ee5</@5>\u6309\u786e\u8ba4\u952e</@1>\u5bf9\u5730\u4e0a\u7684\u7269\u54c1</@5>\u8fdb\u884c\u91c7\u96c6</@1>");
                        ItemLayout layout = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
                        // Both coordinates use half the screen width, so on 240x320 the anchor is
                        // (120, 120), not the vertical centre.
                        BattleManager.getInstance().startEffect(GameCanvas.screenWidth >> 1,
                                GameCanvas.screenWidth >> 1, layout);
                        break;
                    }
                    case 2: {
                        MarkupTextRenderer.getInstance().parseText(
                                "\u60a8\u53ef\u4ee5</@5>\u70b9\u51fb</@1>\u6280\u80fd\u680f\u4e2d\u7684</@5>XP\u56fe\u6807</@1>\u91ca\u653eXP\u6280\uff0c\u53ea\u80fd\u5728\u9ec4\u8272</@5>XP\u80fd\u91cf\u6ee1</@1>\u65f6\u4f7f\u7528\u3002");
                        ItemLayout layout = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
                        // x is a fifth of the width, so on 240x320 this hint is anchored at (48,
                        // 285).
                        BattleManager.getInstance().startEffect(GameCanvas.screenWidth / 5,
                                GameCanvas.screenHeight - GameCanvas.screenHeight / 9,
                                layout);
                        break;
                    }
                    case 3: {
                        MarkupTextRenderer.getInstance().parseText(
                                "\u5df2\u83b7\u5f97\u591a\u4ef6\u5f3a\u529b\u88c5\u5907\uff0c\u60a8\u53ef\u901a\u8fc7</@5>\u83dc\u5355</@1>\u6253\u5f00</@5>\u80cc\u5305</@1>\uff0c\u9009\u62e9\u88c5\u5907\u680f\u8fdb\u884c</@5>\u88c5\u914d</@1>\u3002");
                        ItemLayout layout = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
                        // This uses the same anchor as hint 0.
                        BattleManager.getInstance().startEffect(GameCanvas.screenWidth,
                                GameCanvas.screenHeight - GameCanvas.screenHeight / 9,
                                layout);
                        break;
                    }
                    case 4: {
                        MarkupTextRenderer.getInstance().parseText(
                                "\u60a8\u53ef\u4ee5\u5728</@5>\u804c\u4e1a\u8bad\u7ec3NPC</@1>\u5904\u8fdb\u884c</@5>\u6280\u80fd\u5347\u7ea7</@1>\u6765\u5f3a\u5316\u81ea\u8eab\u5b9e\u529b\u3002");
                        ItemLayout layout = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
                        // This uses the same anchor as hint 1.
                        BattleManager.getInstance().startEffect(GameCanvas.screenWidth >> 1,
                                GameCanvas.screenWidth >> 1, layout);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads a byte count and that many screen ids. For each id whose screen is found, it pops the
     * top scene once, so which scene goes is decided by popScene and not by the id. A zero or
     * negative count pops nothing but still hides the waiting indicator.
     */
    private static void popOpenScenes(ByteStream stream) {
        byte count = stream.readByte();
        for (int i = 0; i < count; i++) {
            int screenId = stream.readInt();
            if (SceneManager.getInstance().findById(screenId) != null) {
                SceneManager.getInstance().popScene();
            }
        }
        GameCanvas.hideWaiting();
    }

    /**
     * Builds one text field per label and a separate error form. The input form's listener gets
     * the fields, their count, the flags and the error form, and the error form's listener is
     * given the input form.
     */
    private void showInputForm(String title, String[] labels, byte[] flags) {

        Form form = new Form(title);
        Form errorForm = new Form("L\u00f4i");

        int count = labels.length;
        TextField[] fields = new TextField[count];
        for (int i = 0; i < count; i++) {
            // Each field allows 16 characters with constraint 0, which is TextField.ANY.
            fields[i] = new TextField(labels[i], "", 16, 0);
            form.append(fields[i]);
        }

        Command sendCommand = new Command("G\u1eedi", 4, 0);
        Command backCommand = new Command("\u8fd4\u56de", 2, 1);
        // The error form's OK command has an empty label, and its back command is added first.
        Command errorOkCommand = new Command("", 4, 0);
        Command errorBackCommand = new Command("\u8fd4\u56de", 2, 1);

        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        errorForm.addCommand(errorBackCommand);
        errorForm.addCommand(errorOkCommand);
        form.setCommandListener(new InputFormListener(this, sendCommand, count, fields, errorForm, flags, backCommand));
        errorForm.setCommandListener(new DeleteItemListener(this, errorBackCommand, errorForm, form));

        // Only the input form is made current, while the error form is kept reachable only through
        // the two listeners.
        GameCanvas.midlet.display.setCurrent(form);
    }
}
