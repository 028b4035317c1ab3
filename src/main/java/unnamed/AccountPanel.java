/*
 * Each panel's mode picks how paint draws it: gradient text for 0, a label for 5, an image
 * rendered from markup for 6, and a radio button for 7. The constructor's group argument sets the
 * mode, and setGroup can change it later. Key presses in onDeactivate and taps in onShow both
 * reach runScreenCommand. That method branches on the owning screen's id and then on this widget's
 * slot, and it sends network requests, opens forms or fills the per-instance SelectionMenu held in
 * painter. While that menu is up, onRelease and onHide pass the chosen entry to processResult,
 * which acts on its item id and then closes the menu. quantity and slot2 are set from outside and
 * carried into the requests.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A widget that shows text, an image or a radio button inside a screen
 * and runs the screen-specific command when it is activated.
 * It also owns a selection menu whose chosen entries are sent to the server.
 */
public final class AccountPanel extends Widget
{
    /**
     * Drawing mode. The constructor makes modes 5 and 7 selectable, and setText renders an image
     * only in mode 6.
     */
    private byte mode = 0;
    /**
     * Passed as an extra argument to the drawing helpers; in mode 7 it is the last argument of
     * drawColoredString.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Holds a Graphics anchor value from setAnchor, used by drawGradientText and by drawImage in
     * modes 6 and 7.
     */
    private byte anchor;
    /**
     * On screen 21 a non-zero value opens a menu instead of the new-player form. It is also
     * written as an int into requests 0x20005 and 0x20006 and saved as login info 6.
     */
    public int quantity;
    /**
     * Copied into the new-player StatField's kindCode and written as the first byte of the 0x20006
     * body.
     */
    public byte slot2;
    /**
     * Starts empty and never becomes null, because setText ignores null.
     */
    private String text = "";
    /**
     * Assigned only by setText in mode 6, so it stays null until then and paint then draws no
     * image.
     */
    private Image image;
    /**
     * Toggled by slot 67 on screens 20 and 220; it chooses which radio image mode 7 draws.
     */
    public boolean selected2 = false;

    public AccountPanel(byte slot, short x, short y, short w, short h, PanelScreen parent, byte group)
    {
        super(slot, x, y, w, h, parent);
        // The mode must be set before the switch below, which reads it to decide selectability.
        mode = group;
        switch (mode)
        {
            case 5:
            case 7:
                // Only modes 5 and 7 take focus; mode 6 and every other mode keep the inherited
                // default.
                selectable = true;
                break;
            case 6:
            default:
                break;
        }
        // The menu is created after layout, so each panel owns its own SelectionMenu rather than
        // sharing one.
        layoutForScreen();
        painter = new SelectionMenu();
    }

    /**
     * Unlike the constructor, this leaves selectable unchanged, and switching to mode 6 renders no
     * image until the next setText.
     */
    public final void setGroup(byte t)
    {
        mode = t;
    }

    public final byte getKind()
    {
        return mode;
    }

    public final String getText()
    {
        return text;
    }

    public final void setText(String str)
    {
        // A null argument keeps the previous text rather than clearing it.
        if (str == null)
        {
            return;
        }
        text = str;
        if (mode == 6)
        {
            // The shared renderer is parsed first and then asked for the image, so these two calls
            // must stay in this order. In modes other than 6, image keeps whatever it held before.
            MarkupTextRenderer.getInstance().parseText(text);
            image = MarkupTextRenderer.getInstance().renderImage();
        }
    }

    public final void onDeactivate()
    {
        // The menu's selection is advanced before the keys are tested.
        painter.moveSelection();
        // The single bar makes all four tryPressKey calls run, whereas || would stop at the first
        // one that returns true. pressedKey is read only after all of them have run.
        if (tryPressKey(11) | tryPressKey(13) | tryPressKey(10) | tryPressKey(12))
        {
            int key = pressedKey;
            switch (board.screenId)
            {
                case 48:
                    // On screen 48 the key goes to the world map rather than to focus navigation.
                    WorldMap.getInstance().handleKey(key);
                    break;
                default:
                    // On other screens the arrow keys move the focus along the links.
                    navigate(board);
                    return;
            }
        }
        else if (tryPressKey(14) || tryPressKey(17))
        {
            runScreenCommand();
        }
    }

    /**
     * Dispatches first on the owning screen's id and then, for most screens, on this widget's
     * slot. A screen and slot pair with no case here does nothing.
     */
    private void runScreenCommand()
    {
        switch (board.screenId)
        {
            case 16:
            case 24:
            {
                // Child 93 must be a BoardScreen. The cell under its cursor is checked first, and
                // an empty cell shows a dialog instead of sending anything.
                BoardScreen grid = (BoardScreen) board.findChildById(93);
                int skillId = grid.getCell(grid.cursorRow, grid.cursorCol);
                if (grid.isEmpty(skillId))
                {
                    PopupDialog.show(0, "Xin vui l\u00f2ng \u0111\u1eb7t h\u00e0ng", "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                    return;
                }
                switch (getSlot())
                {
                    case 74:
                        // Slots 74 and 75 each send one bodiless command and show the waiting
                        // indicator.
                        NetworkClient.getInstance().sendCommand(0x100007);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    case 75:
                        NetworkClient.getInstance().sendCommand(0x100009);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                }
                return;
            }
            case 20:
                switch (getSlot())
                {
                    case 53:
                    {
                        // The credentials come from input fields 51 and 52 of the current scene,
                        // not from board.
                        PanelScreen curs = SceneManager.getInstance().getCurrent();
                        String acc = ((ActionButton) curs.findChildById(51)).getInputText();
                        String pass = ((ActionButton) curs.findChildById(52)).getInputText();
                        // Both fields must be non-empty. The credentials are stored in login slots
                        // 0 and 1, tagged "MZ" in slot 8, only after the check request has been
                        // issued.
                        if (!"".equals(acc) && !"".equals(pass))
                        {
                            view.canvas.GameCanvas.showWaiting();
                            AccountApi.checkAccount(acc, pass, "1.0.1.0", view.canvas.GameCanvas.platformName);
                            view.canvas.GameCanvas.setLoginInfo(0, acc);
                            view.canvas.GameCanvas.setLoginInfo(1, pass);
                            view.canvas.GameCanvas.setLoginInfo(8, "MZ");
                        }
                        else
                        {
                            PopupDialog.show(0, "T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u l\u00e0 tr\u1ed1ng, nh\u1eadp v\u00e0o c\u00e1c th\u00f4ng tin ch\u00ednh x\u00e1c.", "X\u00e1c \u0111\u1ecbnh", null, 0, 0);
                        }
                        return;
                    }
                    case 54:
                        // With no stored account name the register form opens directly. Otherwise
                        // a confirmation dialog carrying id 0xA010036 is shown first.
                        if ("".equals(view.canvas.GameCanvas.getLoginInfo(0)))
                        {
                            showRegisterForm();
                        }
                        else
                        {
                            PopupDialog.show(0, "\u0110\u0103ng k\u00fd m\u1ed9t t\u00e0i kho\u1ea3n m\u1edbi s\u1ebd x\u00f3a d\u1eef li\u1ec7u t\u00e0i kho\u1ea3n hi\u1ec7n c\u00f3, v\u00e0 mu\u1ed1n ti\u1ebfp t\u1ee5c?", "X\u00e1c \u0111\u1ecbnh", "Bi\u0323 hu\u0309y bo\u0309", 0xA010036, 0);
                        }
                        return;
                    case 55:
                        showChangePasswordForm();
                        return;
                    case 56:
                        // Loads the same network form, as screen 103, that slot 214 on screen 219
                        // loads.
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/net.ui", 103, true, "/ui/dat/net.dat");
                        return;
                    case 57:
                        PopupDialog.show(0, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a m\u1edf", "X\u00e1c \u0111\u1ecbnh", null, 0, 0);
                        return;
                    case 67:
                        selected2 = !selected2;
                        return;
                }
                return;
            case 21:
            {
                // A non-zero quantity shows the game-list menu. Zero loads the new-player form
                // instead.
                if (quantity != 0)
                {
                    painter.addItems(GameMenuTables.gameListLabels, GameMenuTables.passwordCodes);
                    painter.show();
                    return;
                }
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/newPlayer.ui", 22, true, "/ui/dat/newPlayer.dat");
                // The lookup of screen 22 depends on the form loaded just above, so the load must
                // come first.
                PanelScreen parent = SceneManager.getInstance().findById(22);
                StatField field = (StatField) parent.findChildById(60);
                // Field 60 of that screen must be a StatField.
                field.kindCode = slot2;
                return;
            }
            case 25:
                switch (getSlot())
                {
                    case 77:
                        NetworkClient.getInstance().sendCommand(0x60010);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    case 78:
                        NetworkClient.getInstance().sendCommand(0x6000F);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                }
                return;
            case 26:
                switch (getSlot())
                {
                    case 87:
                        // Slot 87 uses the friend-mail tables, and slots 88, 89 and 91 share the
                        // mail tables.
                        painter.addItems(GameMenuTables.friendMailLabels, GameMenuTables.friendMailCodes);
                        painter.show();
                        return;
                    case 88:
                    case 89:
                    case 91:
                        painter.addItems(GameMenuTables.mailLabels, GameMenuTables.mailCodes);
                        painter.show();
                        return;
                }
                return;
            case 31:
                switch (getSlot())
                {
                    case 91:
                        painter.addItems(GameMenuTables.claimLabels, GameMenuTables.teamCodes);
                        painter.show();
                        return;
                }
                return;
            case 48:
                // On screen 48 every slot opens the goal menu.
                painter.addItems(GameMenuTables.goalLabels, GameMenuTables.detailCodes);
                painter.show();
                return;
            case 51:
                switch (getSlot())
                {
                    case 127:
                    {
                        ByteStream data = new ByteStream();
                        // The body is the text of input 122 on screen 51, followed by the two
                        // setting bytes in order A then B.
                        data.writeUTF(((ActionButton) SceneManager.getInstance().findById(51).findChildById(122)).getInputText());
                        data.writeByte(Settings.byteSettingA);
                        data.writeByte(Settings.byteSettingB);
                        NetworkClient.getInstance().sendCommandWithBody(0x160012, data);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                }
                return;
            case 53:
                switch (getSlot())
                {
                    case 149:
                    {
                        StatField fl = (StatField) board.findChildById(150);
                        BoardScreen grid = (BoardScreen) board.findChildById(147);
                        ByteStream ss = new ByteStream();
                        ss.writeUTF(fl.getData());
                        // Only the first item id of grid 147 is sent, so that grid must hold at
                        // least one entry or the array access throws.
                        ss.writeInt(grid.itemIds[0]);
                        NetworkClient.getInstance().sendCommandWithBody(0x190005, ss);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                }
                return;
            case 59:
            {
                PanelScreen current = SceneManager.getInstance().getCurrent();
                // The request carries the focused widget's form position minus 4 as a signed byte,
                // so position 6 gives 2 and position 3 gives -1.
                byte value = (byte) (current.focused.kind - 4);
                ByteStream ss = new ByteStream();
                ss.writeByte(value);
                // Unlike most branches, this one shows no waiting indicator.
                NetworkClient.getInstance().sendCommandWithBody(0x1B0002, ss);
                return;
            }
            case 69:
                switch (getSlot())
                {
                    case 166:
                        // Slots 166 and 167 send the same command.
                        NetworkClient.getInstance().sendCommand(0x1A0001);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    case 167:
                        NetworkClient.getInstance().sendCommand(0x1A0001);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                }
                return;
            case 104:
                switch (getSlot())
                {
                    case 220:
                        // Neither slot on screen 104 shows the waiting indicator. Slot 232 sends a
                        // body holding the single int 0.
                        NetworkClient.getInstance().sendCommand(0x1F0009);
                        return;
                    case 232:
                    {
                        ByteStream s4 = new ByteStream();
                        s4.writeInt(0);
                        NetworkClient.getInstance().sendCommandWithBody(0x1D001A, s4);
                        return;
                    }
                }
                return;
            case 200:
                switch (getSlot())
                {
                    case 182:
                    {
                        ByteStream dataSS = new ByteStream();
                        // On screen 200 every request is two bytes: a selector (0, 2, 3 or 4 by
                        // slot) followed by -1. For example, slot 185 sends 3, -1.
                        dataSS.writeByteFromInt(0);
                        dataSS.writeByteFromInt(-1);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 183:
                        // Slot 183 opens the auction form as screen 201, whose slots are handled
                        // in the next case.
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/auction_2.ui", 201, true, "/ui/dat/auction_2.dat");
                        return;
                    case 184:
                    {
                        ByteStream dataSS2 = new ByteStream();
                        dataSS2.writeByteFromInt(2);
                        dataSS2.writeByteFromInt(-1);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS2);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 185:
                    {
                        ByteStream dataSS3 = new ByteStream();
                        dataSS3.writeByteFromInt(3);
                        dataSS3.writeByteFromInt(-1);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS3);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 186:
                    {
                        ByteStream dataSS4 = new ByteStream();
                        dataSS4.writeByteFromInt(4);
                        dataSS4.writeByteFromInt(-1);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS4);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                }
                return;
            case 201:
                switch (getSlot())
                {
                    case 187:
                    {
                        ByteStream dataSS = new ByteStream();
                        // On screen 201 the first byte is always 1, and the second byte runs from
                        // 0 to 4 for slots 187 to 191 and is 5 for slot 207. For example, slot 189
                        // sends 1, 2.
                        dataSS.writeByteFromInt(1);
                        dataSS.writeByteFromInt(0);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 188:
                    {
                        ByteStream dataSS2 = new ByteStream();
                        dataSS2.writeByteFromInt(1);
                        dataSS2.writeByteFromInt(0x1);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS2);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 189:
                    {
                        ByteStream dataSS3 = new ByteStream();
                        dataSS3.writeByteFromInt(1);
                        dataSS3.writeByteFromInt(0x2);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS3);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 190:
                    {
                        ByteStream dataSS4 = new ByteStream();
                        dataSS4.writeByteFromInt(1);
                        dataSS4.writeByteFromInt(0x3);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS4);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 191:
                    {
                        ByteStream dataSS5 = new ByteStream();
                        dataSS5.writeByteFromInt(1);
                        dataSS5.writeByteFromInt(0x4);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS5);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                    case 207:
                    {
                        ByteStream dataSS6 = new ByteStream();
                        dataSS6.writeByteFromInt(1);
                        dataSS6.writeByteFromInt(0x5);
                        NetworkClient.getInstance().sendCommandWithBody(0x160001, dataSS6);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    }
                }
                return;
            case 202:
                switch (getSlot())
                {
                    case 195:
                        NetworkClient.getInstance().sendCommand(0x160014);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    case 196:
                        NetworkClient.getInstance().sendCommand(0x160015);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                }
                return;
            case 219:
                switch (getSlot())
                {
                    // Slot 214 opens the network form, and slot 215 opens the key form as screen
                    // 218.
                    case 214:
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/net.ui", 103, true, "/ui/dat/net.dat");
                        return;
                    case 215:
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/key.ui", 218, true, "/ui/dat/key.dat");
                        break;
                }
                break;
            case 220:
                switch (getSlot())
                {
                    case 53:
                    {
                        // Unlike screen 20, this path does not check for empty fields before
                        // sending.
                        PanelScreen current = SceneManager.getInstance().getCurrent();
                        String username = ((ActionButton) current.findChildById(51)).getInputText();
                        String password = ((ActionButton) current.findChildById(52)).getInputText();
                        view.canvas.GameCanvas.showWaiting();
                        // The name is sent with a "dl_" prefix but stored without it, so "abc" is
                        // sent as "dl_abc" while slot 0 keeps "abc". The platform name comes
                        // before the version string here, the reverse of checkAccount.
                        AccountApi.checkDLAccount(new StringBuffer().append("dl_").append(username).toString(), password, view.canvas.GameCanvas.platformName, "1.0.1.0", view.canvas.GameCanvas.deviceId);
                        view.canvas.GameCanvas.setLoginInfo(0, username);
                        view.canvas.GameCanvas.setLoginInfo(1, password);
                        view.canvas.GameCanvas.setLoginInfo(8, "DL");
                        return;
                    }
                    case 67:
                        selected2 = !selected2;
                        return;
                }
                return;
            case 230:
                switch (getSlot())
                {
                    case 77:
                        // The same slots 77 and 78 as on screen 25, but with different command
                        // codes.
                        NetworkClient.getInstance().sendCommand(0x60021);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                    case 78:
                        NetworkClient.getInstance().sendCommand(0x60022);
                        view.canvas.GameCanvas.showWaiting();
                        return;
                }
                return;
        }
    }

    public final void paint(Graphics g)
    {
        // Modes with no case here draw nothing.
        switch (mode)
        {
            case 0:
                Utils.drawGradientText(g, text, x, y, offsetX, offsetY, anchor);
                break;
            case 5:
                switch (board.screenId)
                {
                    case 6:
                        UiPainter.drawLabel(g, order, offsetX, offsetY, text, x, y, width, height);
                        // On screens 6, 7 and 8 the highlight box goes around sibling panels 94,
                        // 96 and 95, whether or not this panel is selected.
                        paintPanel(g, (AccountPanel) board.findChildById(94));
                        break;
                    case 7:
                        UiPainter.drawLabel(g, order, offsetX, offsetY, text, x, y, width, height);
                        paintPanel(g, (AccountPanel) board.findChildById(96));
                        break;
                    case 8:
                        UiPainter.drawLabel(g, order, offsetX, offsetY, text, x, y, width, height);
                        paintPanel(g, (AccountPanel) board.findChildById(95));
                        break;
                    case 48:
                        // On screen 48 the world map draws in place of the label.
                        WorldMap.getInstance().paint(g);
                        break;
                    case 217:
                        g.setColor(0xFFF99D);
                        final String alert = "H\u00e3y ch\u1eafc ch\u1eafn r\u1eb1ng c\u00e1c m\u1ea1ng v\u00e0 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp CMNET v\u00e0 thu\u00ea bao China Unicom ch\u1ecdn GPRS";
                        // The fixed notice is centred: x plus half the width, with anchor 17,
                        // which is HCENTER plus TOP in MIDP Graphics.
                        Utils.drawAlignedText(g, alert, x + (width >> 1), y, width, 17);
                        break;
                    default:
                        UiPainter.drawLabel(g, order, offsetX, offsetY, text, x, y, width, height);
                        paintBorder(g);
                }
                break;
            case 6:
                if (image != null)
                {
                    // The clip is reset so that a clip left by earlier drawing does not cut off
                    // the image.
                    Utils.resetClip(g);
                    g.drawImage(image, x, y, anchor);
                }
                paintBorder(g);
                break;
            case 7:
                Image rl = selected2 ? UIImages.radioButton1 : UIImages.radioButton2;
                g.drawImage(rl, x, y, anchor);
                // The label starts just past the radio image, at x plus the image width.
                Utils.drawColoredString(g, text, x + rl.getWidth(), y, offsetX);
                paintBorder(g);
                break;
        }
    }

    /**
     * Draws the highlight at another panel's bounds, so that panel must exist on the board.
     */
    private static void paintPanel(Graphics g, AccountPanel panel)
    {
        UiPainter.drawHighlightBox(g, panel.x, panel.y, panel.width, panel.height);
    }

    private void paintBorder(Graphics g)
    {
        // The border appears only while this widget is selected.
        if (!isSelected())
        {
            return;
        }
        UiPainter.drawHighlightBox(g, x, y, width, height);
    }

    public final void paintOverlay(Graphics g)
    {
        // The menu is drawn in this separate pass so that it appears over the panel.
        painter.paint(g);
    }

    protected final boolean canFocus()
    {
        // Reports true only while this panel's menu is visible.
        return painter.isVisible();
    }

    public final void onRelease()
    {
        // Keys 14 and 17 confirm the current entry, and key 18 closes the menu without acting.
        painter.moveSelection();
        if (tryPressKey(14) || tryPressKey(17))
        {
            processResult();
        }
        else if (tryPressKey(18))
        {
            endMenu();
        }
    }

    private void processResult()
    {
        // This local order hides the inherited order field that paint passes to drawLabel.
        int order = painter.getSelectedItemId();
        switch (order)
        {
            case 0x20005:
            {
                String name = view.canvas.GameCanvas.getLoginInfo(3);
                ByteStream data = new ByteStream();
                // The body is quantity as an int, followed by the name from login slot 4.
                data.writeInt(quantity);
                data.writeUTF(name);
                NetworkClient.getInstance().sendCommandWithBody(0x20005, data);
                // All scenes are cleared before state 14 and scene 14 are set. quantity is then
                // saved as text, so 12 becomes "12" in slot 6 and is persisted.
                SceneManager.getInstance().clear();
                view.canvas.GameCanvas.setState(14);
                view.canvas.SceneController.setScene(14);
                view.canvas.GameCanvas.setLoginInfo(6, new StringBuffer().append(quantity).append("").toString());
                view.canvas.GameCanvas.saveLoginInfo();
                break;
            }
            case 0x20006:
            {
                // The body holds slot2 and then quantity. It is built now but goes only with the
                // dialog's bottom command, id 0x20006, while the top command carries -1 and no
                // data.
                ByteStream f = new ByteStream();
                f.writeByte(slot2);
                f.writeInt(quantity);
                PopupDialog del = new PopupDialog("B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n x\u00f3a?");
                del.setTopCommand("Bi\u0323 hu\u0309y bo\u0309", -1, null);
                del.setBottomCommand("X\u00e1c \u0111\u1ecbnh", 0x20006, f);
                PopupDialog.enqueue(del);
                break;
            }
            case 0x30005:
            {
                ByteStream sd = new ByteStream();
                // Sends the world map's current level as the body, under the selected id.
                sd.writeInt(WorldMap.getInstance().getCurrentLevel());
                NetworkClient.getInstance().sendCommandWithBody(order, sd);
                // The HUD menus are reset only after the request is queued.
                BattleManager.resetMenus();
                view.canvas.GameCanvas.showWaiting();
                break;
            }
            case 0x9000E:
            case 0x90015:
            {
                ByteStream ss = new ByteStream();
                // The hero level is attached as the entry's data, and the menu then sends its own
                // selected item.
                ss.writeInt(BoardScreen.getHeroLevel());
                painter.setSelectedData(ss);
                painter.sendSelectedItem();
                break;
            }
            case 0x180002:
                NetworkClient.getInstance().sendCommand(order);
                view.canvas.GameCanvas.showWaiting();
                break;
            case 0xA010007:
                // These two ids send the same commands as slots 77 and 78 on screen 25, but
                // without the waiting indicator.
                NetworkClient.getInstance().sendCommand(0x60010);
                break;
            case 0xA010008:
                NetworkClient.getInstance().sendCommand(0x6000F);
                break;
            case 0xA010021:
                WorldMap.getInstance().goToHome();
                break;
            case 0xA010022:
                WorldMap.getInstance().returnToDefault();
                break;
        }
        // Runs for every id, including ids with no case, so any confirmation closes the menu.
        painter.popAndHide();
    }

    private void endMenu()
    {
        painter.popAndHide();
    }

    public final void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int offsetY)
    {
        this.offsetY = offsetY;
    }

    /**
     * Values other than 0, 1 and 2 are stored unchanged, so a raw Graphics anchor can also be
     * passed in. The parameter is overwritten before being stored.
     */
    public final void setAnchor(byte anchor)
    {
        // maps 0/1/2 to left-top, center-top and right-top Graphics anchors
        switch (anchor)
        {
            case 0:
                anchor = 20;
                break;
            case 1:
                anchor = 17;
                break;
            case 2:
                anchor = 24;
        }
        this.anchor = anchor;
    }

    public final void onActivate()
    {
    }

    protected final void onShow()
    {
        // A tap inside this panel's bounds runs the same command as the confirm keys.
        if (view.canvas.GameCanvas.tapInRect(x, y, width, height))
        {
            runScreenCommand();
        }
    }

    protected final void onHide()
    {
        // A tap on the selected entry confirms it, a tap in the bottom-right corner closes the
        // menu, and any other tap moves the selection to the pointer.
        if (painter.isSelectedHit())
        {
            processResult();
        }
        else if (view.canvas.GameCanvas.tapBottomRight())
        {
            endMenu();
        }
        else
        {
            painter.selectByPointer();
        }
    }

    public final void update()
    {
        // Sets the primary text of the info popup. Screens other than 21 and 25 leave it
        // unchanged.
        switch (board.screenId)
        {
            case 21:
                if (this.quantity != 0)
                {
                    HintPanel hint = board.getInfoPopup();
                    hint.setPrimaryText("Ho\u1ea1t \u0111\u1ed9ng");
                }
                else
                {
                    HintPanel hint2 = board.getInfoPopup();
                    hint2.setPrimaryText("T\u1EA1o");
                }
                return;
            case 25:
                HintPanel hint3 = board.getInfoPopup();
                // Slots 76, 77 and 78 get one label, and every other slot gets the default label.
                switch (getSlot())
                {
                    case 76:
                    case 77:
                    case 78:
                        hint3.setPrimaryText("Xem");
                        return;
                    default:
                        hint3.setPrimaryText("Ho\u1ea1t \u0111\u1ed9ng");
                        return;
                }
        }
    }

    public final void attachChild(Widget d)
    {
        // A child with slot 216 must be a BoardScreen, and its cursor moves to the last column: 5
        // columns puts it at column 4. Other children are ignored and are not stored here.
        switch (d.getSlot())
        {
            case 216:
                BoardScreen bs = (BoardScreen) d;
                bs.setCursorCol(bs.columns - 1);
                return;
        }
    }

    /**
     * Draws nothing; paintBorder inside paint shows the selection instead.
     */
    public final void paintSelection(Graphics g)
    {
    }

    /**
     * Shows the change-password form.
     */
    public static void showChangePasswordForm()
    {
        Form form = new Form("Thay đổi mật khẩu");
        // Each field allows at most 15 characters, and constraint 0 means any text is accepted.
        TextField txtName = new TextField("T\u00EAn", "", 15, 0);
        TextField txtEncodePass = new TextField("Xin vui lòng nhập mật khẩu ban đầu", "", 15, 0);
        TextField txtPassNew = new TextField("Xin vui lòng nhập vào một mật khẩu mới", "", 15, 0);
        final Alert txtNameWarn = new Alert("Cảnh báo", "Tên người dùng không thể có sản phẩm nào", null, AlertType.WARNING);
        final Alert txtPassNewWarn = new Alert("Cảnh báo", "原密码不能为空", null, AlertType.WARNING);
        final Alert txtEncodePassWarn = new Alert("Cảnh báo", "Các mật khẩu mới không thể có sản phẩm nào", null, AlertType.WARNING);
        final Command cmdOK = new Command("Xác nhận", 4, 0); // OK command type
        final Command cmdBack = new Command("Quay trở lại", 2, 1); // BACK command type
        form.append(txtName);
        form.append(txtEncodePass);
        form.append(txtPassNew);
        form.append("Đầu vào không thể vượt quá 15 ký tự");
        form.addCommand(cmdOK);
        form.addCommand(cmdBack);
        // The listener receives each field next to a warning alert, so changing the argument order
        // would pair the wrong alert with a field.
        form.setCommandListener(new ConfirmDialogListener(cmdOK, txtName, txtNameWarn, txtEncodePass, txtPassNewWarn, txtPassNew, txtEncodePassWarn, cmdBack));
        view.canvas.GameCanvas.midlet.display.setCurrent(form);
    }

    /**
     * Shows the account registration form.
     */
    public static void showRegisterForm()
    {
        Form form = new Form("Đăng ký");
        // Three fields limited to 15 characters, matching the notice appended below.
        TextField txtName = new TextField("T\u00EAn", "", 15, 0);
        TextField txtEncodePass = new TextField("Mật khẩu trò chơi", "", 15, 0);
        TextField txtPassNew = new TextField("Xác nhận mật khẩu", "", 15, 0);
        final Alert txtNameWarn = new Alert("Cảnh báo", "Tên người dùng không thể có sản phẩm nào", null, AlertType.WARNING);
        final Alert txtPassNewWarn = new Alert("Cảnh báo", "Trò chơi mật khẩu không thể để trống", null, AlertType.WARNING);
        final Alert txtEncodePassWarn = new Alert("Cảnh báo", "Xác nhận mật khẩu không thể để trống", null, AlertType.WARNING);
        // The fourth alert is passed so the listener can report a mismatch between the two
        // passwords.
        final Alert txtEncodePassTwoWarn = new Alert("Cảnh báo", "Các trò chơi Mật khẩu và Xác nhận mật khẩu không phù hợp", null, AlertType.WARNING);
        final Command cmdOK = new Command("Xác nhận", 4, 0); // OK command type
        final Command cmdBack = new Command("Quay trở lại", 2, 1); // BACK command type
        form.append(txtName);
        form.append(txtEncodePass);
        form.append(txtPassNew);
        form.append("Đầu vào không thể vượt quá 15 ký tự");
        form.addCommand(cmdOK);
        form.addCommand(cmdBack);
        // Arguments follow the same field-then-alert order as the change-password listener, with
        // the mismatch alert added before the back command.
        form.setCommandListener(new RegistrationListener(cmdOK, txtName,
                txtNameWarn, txtEncodePass, txtPassNewWarn, txtPassNew,
                txtEncodePassWarn, txtEncodePassTwoWarn,
                cmdBack));
        view.canvas.GameCanvas.midlet.display.setCurrent(form);
    }
}
