/*
 * Holds a screen's child widgets and routes input to them according to the numeric screenId. paint
 * draws the children in three layered passes and then the overlay dialog. onDeactivate handles key
 * input in a fixed order: the key-setup sequence on screen 218, a busy overlay, a focusable
 * focused child, the key-18 and key-17 handlers, the key-15/16 page turns, and finally the focused
 * child. onShow turns pointer taps into pressKey calls or moves focus to the tapped child. The
 * static helpers reach other screens through SceneManager and send ByteStream bodies through
 * NetworkClient; lastMenuIndex is shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;
import view.canvas.SceneController;

/**
 * Acts as the root of a screen: it is itself a Widget, but it owns the input and paint dispatch
 * for its children and never takes focus as a child.
 */
public final class PanelScreen extends Widget {
    /**
     * Insertion order matters: paint draws earlier children first, so later ones land on top, and
     * the tap hit-test in onShow walks from the end, so the last-added child under the pointer
     * wins.
     */
    private Vector children;
    public int selectedIndex;
    /**
     * Selects the per-screen branch in every switch of onDeactivate and onShow; it is never
     * assigned in this class, so whoever builds the screen must set it.
     */
    public int screenId;
    /**
     * paint returns immediately while this is false, and the constructor starts it as false.
     */
    public boolean visible;
    /**
     * Created once per screen with this screen as owner; paint draws it after every child, and
     * while isBusy() is true it takes key input ahead of the focused child.
     */
    private DialogPanel overlay;
    /**
     * Child that currently receives input; may be null, in which case onDeactivate skips the focus
     * steps and onShow stops after the corner-tap checks.
     */
    public Widget focused;
    /**
     * May be null; the arrow-tap code in onShow reads its boxWidth, and the key-18 handler of
     * screen 37 writes its secondary text without a null check.
     */
    public HintPanel infoPopup;
    /**
     * Static, so one value is shared by all screens: the last tab tapped on screens 6, 7 and 8.
     * onShow sends a request only when a different tab is tapped, and the key-18 handler resets it
     * to 0 when those screens are left.
     */
    private static int lastMenuIndex = 0;

    /**
     * The screen sits at origin (0,0) with the given width and height; it starts hidden, with no
     * focus and no info popup, and builds its overlay dialog bound to itself.
     */
    public PanelScreen(short x, short y, short width, short height) {
        super((byte) -1, (short) 0, (short) 0, width, height, null);
        this.children = new Vector();
        this.selectedIndex = 0;
        this.visible = false;
        this.focused = null;
        this.infoPopup = null;
        this.overlay = new DialogPanel(this);
    }

    /**
     * Returns the live Vector rather than a copy, so a caller that changes it also changes what
     * paint draws and what the tap hit-test sees.
     */
    public final Vector getChildren() {
        return this.children;
    }

    /**
     * Appends at the end, which makes the child the last painted and the first one checked when a
     * tap looks for a new focus target.
     */
    public final void addChild(Widget child) {
        this.children.addElement(child);
    }

    /**
     * Left empty because paint already runs every child's paintOverlay pass itself.
     */
    public final void paintOverlay(Graphics g) {
    }

    /**
     * A screen never counts as a focusable child, so the canFocus checks that other widgets pass
     * do not hand input to a nested screen.
     */
    protected final boolean canFocus() {
        return false;
    }

    public final void onRelease() {
    }

    /**
     * Linear search by getSlot(); with duplicate slots the first-added child wins, and null comes
     * back when none matches. Callers in this class cast and use the result directly, so they rely
     * on the slot being present.
     */
    public final Widget findChildById(int id) {
        for (int i = 0; i < this.children.size(); ++i) {
            Widget child = (Widget) this.children.elementAt(i);
            if (child.getSlot() == id) {
                return child;
            }
        }

        return null;
    }

    public final Widget getFocused() {
        return this.focused;
    }

    /**
     * Calls update on the focused child, if there is one.
     */
    public final void showFocused() {
        if (this.focused == null) {
            return;
        }
        this.focused.update();
    }

    public final int getScreenId() {
        return this.screenId;
    }

    // Copies the two input fields of one screen into a target field of another screen.
    private static void setRangeValues(int sourceScreen, int targetScreen, int targetSlot) {
        // Slots 155 and 156 are the two input widgets on the source screen; callers pass 63, 71 or
        // 72 as that source.
        ActionButton firstInput = (ActionButton) SceneManager.getInstance().findById(sourceScreen).findChildById(155);
        ActionButton secondInput = (ActionButton) SceneManager.getInstance().findById(sourceScreen).findChildById(156);
        String first = firstInput.getInputText();
        String second = secondInput.getInputText();
        // The display text puts each part before a fixed markup suffix, while firstText and
        // secondText keep the raw parts, because screen 46's key-17 handler parses those raw parts
        // back into numbers.
        String text = new StringBuffer().append(first).append("</&<16><16>103></#ffff00>").append(second)
                .append("</&<16><16>102></#ffff00>").toString();
        ActionButton target = (ActionButton) SceneManager.getInstance().findById(targetScreen).findChildById(targetSlot);
        target.setInputText(text);
        target.firstText = first;
        target.secondText = second;
        // Pops the current scene, which is the source screen when this runs from its own key-17
        // handler, so the user returns to the target screen.
        SceneManager.getInstance().popScene();
    }

    /**
     * Reads board 229 on screen 231 at its cursor position and sends the item id stored for that
     * cell, followed by the cell index, as two ints. It then shows the waiting indicator until a
     * reply comes.
     */
    public static void selectRandomItem() {
        BoardScreen board = (BoardScreen) SceneManager.getInstance().findById(231).findChildById(229);
        int cell = board.getCell(board.cursorRow, board.cursorCol);
        ByteStream body = new ByteStream();
        body.writeInt(board.itemIds[cell]);
        body.writeInt(cell);
        NetworkClient.getInstance().sendCommandWithBody(1179655, body);
        GameCanvas.showWaiting();
    }

    /**
     * Maps indexes 0..4 to bit positions 2..6 and any other index to 0. For example, key 3 gives
     * slot 5; the screen-76 handler uses the result as a bit position in its mask.
     */
    public static int mapKeyToSlot(int key) {
        byte slot = 0;
        switch (key) {
            case 0:
                slot = 2;
                break;
            case 1:
                slot = 3;
                break;
            case 2:
                slot = 4;
                break;
            case 3:
                slot = 5;
                break;
            case 4:
                slot = 6;
                break;
            default:
                break;
        }

        return slot;
    }

    public final HintPanel getInfoPopup() {
        return this.infoPopup;
    }

    /**
     * Key dispatch for the screen, evaluated top to bottom: early returns stop it at the 218
     * key-setup sequence, a busy overlay or a focusable focused child. Otherwise it runs the
     * key-18 switch, the key-17 switch, both page switches and then the focused child's
     * onDeactivate in turn. The key-18 switch does not return, so the later switches also run on
     * the same call.
     */
    public final void onDeactivate() {
        boolean handled;
        // Screen 218 is handled entirely by the key-setup sequence below; none of the generic key
        // handling runs there.
        if (this.screenId != 218) {
            handled = false;
        } else {
            // Key setup screen: records each key in turn and advances the prompt.
            SpeechPanel speech = (SpeechPanel) SceneManager.getInstance().findById(218).findChildById(213);
            // States 0 to 6 each wait for any key, store the last key code in mapping slot equal
            // to the state, show the prompt for the next key and pass state+1 to
            // speech.isKeyPressed. With no key pending, the state is left as it is.
            switch (speech.getState()) {
                case 0:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(0, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u53f3\u8f6f\u952e\u3002");
                        speech.isKeyPressed(1);
                    }
                    break;
                case 1:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(1, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5bfc\u822a\u952e\u4e0a\u3002");
                        speech.isKeyPressed(2);
                    }
                    break;
                case 2:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(2, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5bfc\u822a\u952e\u4e0b\u3002");
                        speech.isKeyPressed(3);
                    }
                    break;
                case 3:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(3, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5bfc\u822a\u952e\u5de6\u3002");
                        speech.isKeyPressed(4);
                    }
                    break;
                case 4:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(4, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5bfc\u822a\u952e\u53f3\u3002");
                        speech.isKeyPressed(5);
                    }
                    break;
                case 5:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(5, GameCanvas.getLastKeyCode());
                        speech.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5bfc\u822a\u952e\u7684\u4e2d\u95f4\u786e\u8ba4\u952e\u3002");
                        speech.isKeyPressed(6);
                    }
                    break;
                case 6:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.setKeyMapping(6, GameCanvas.getLastKeyCode());
                        speech.showMessage("</#0xffff00>\u952e\u503c\u8bbe\u7f6e\u5b8c\u6210\uff0c\u8bf7\u6309\u4e0b\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f\uff01");
                        speech.isKeyPressed(7);
                    }
                    break;
                // The last state stores nothing new: it saves mapping slots 0..6 together and pops
                // the setup screen on the next key.
                case 7:
                    if (GameCanvas.consumeAnyKey()) {
                        GameCanvas.saveKeyMapping();
                        SceneManager.getInstance().popScene();
                    }
                    break;
                default:
                    break;
            }

            // Set even when no key was taken in this call, so screen 218 never reaches the
            // overlay, focus or soft-key steps.
            handled = true;
        }

        if (handled) {
            return;
        }
        // A busy overlay takes the input first: its onActivate and then its onDeactivate run, and
        // the screen handles nothing else on this call.
        if (this.overlay.isBusy()) {
            this.overlay.onActivate();
            this.overlay.onDeactivate();
            return;
        }
        // A focused child that reports canFocus() gets the key through onRelease and keeps it to
        // itself; screen-level keys are skipped.
        if (this.focused != null && this.focused.canFocus()) {
            this.focused.onRelease();
            return;
        }

        // Right soft key
        if (tryPressKey(18)) {
            // Any screen not listed pops itself; screens 22, 75 and 79 ignore the key here.
            switch (this.screenId) {
                // On screen 0 the first press ends a cell selection still in progress on the board
                // held by row 10, and only a press made with no selection active pops the screen.
                case 0: {
                    BoardScreen cell = ((ItemRow) SceneManager.getInstance().getCurrent().findChildById(10)).currentCell;
                    if (cell.selecting) {
                        cell.endSelect();
                    } else {
                        SceneManager.getInstance().popScene();
                    }
                    break;
                }
                case 1:
                    // Screen 1 sends a command and stays on screen; no scene is popped here.
                    NetworkClient.getInstance().sendCommand(655370);
                    break;
                case 5:
                    SceneManager.getInstance().popScene();
                    break;
                case 6:
                case 7:
                case 8:
                    // Resetting the shared tab index means the next visit to screens 6 to 8 treats
                    // tab 0 as the one already shown.
                    lastMenuIndex = 0;
                    SceneManager.getInstance().popScene();
                    break;
                // While list 17 is open, the key closes it; only a second press pops the screen.
                case 9: {
                    BoardScreen list = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(17);
                    if (list.listOpen) {
                        list.closeList();
                    } else {
                        SceneManager.getInstance().popScene();
                    }
                    break;
                }
                case 16:
                    // A visible message bar is interrupted before the screen is popped.
                    if (BattleManager.getInstance().isMessageVisible()) {
                        BattleManager.getInstance().interruptMessage();
                    }

                    SceneManager.getInstance().popScene();
                    break;
                case 20:
                    // The canvas state is set before the pop so the screen revealed underneath
                    // runs under state 4.
                    GameCanvas.setState(4);
                    SceneManager.getInstance().popScene();
                    break;
                case 21:
                    // Disconnects and empties the whole scene stack instead of popping one screen.
                    NetworkClient.getInstance().disconnect();
                    SceneManager.getInstance().clear();
                    break;
                case 22:
                case 79:
                case 75:
                    break;
                case 24:
                    NetworkClient.getInstance().sendCommand(1048587);
                    SceneManager.getInstance().popScene();
                    break;
                case 26:
                    // Hands BattleManager.pendingRequest to restorePacks before the screen closes.
                    UiFormLoader.getInstance().restorePacks(BattleManager.pendingRequest);
                    SceneManager.getInstance().popScene();
                    break;
                case 31:
                    // The waiting indicator is shown before the command is sent, and the screen is
                    // popped right after.
                    GameCanvas.showWaiting();
                    NetworkClient.getInstance().sendCommand(589847);
                    SceneManager.getInstance().popScene();
                    break;
                case 33:
                case 73:
                    // Before leaving, either the private chat is reopened for the stored recipient
                    // and target, or the chat input form is shown again with the saved draft,
                    // depending on reopenPrivateChat.
                    if (BattleManager.reopenPrivateChat) {
                        BattleManager.openChat(BattleManager.chatRecipient, BattleManager.chatTarget);
                    } else {
                        ChatPanel2.showInputForm(ChatPanel2.selectedIndex, null, ChatPanel2.chatDraft);
                    }

                    SceneManager.getInstance().popScene();
                    break;
                case 34:
                    NetworkClient.getInstance().sendCommand(1376267);
                    SceneManager.getInstance().popScene();
                    break;
                // Looks up screen 37 through SceneManager rather than using this. If row 121 holds
                // the selection, focus moves back to sprite 105 and the row's chosen cell is
                // deactivated; otherwise a command is sent and the screen popped. Both paths then
                // reset the info popup's secondary text.
                case 37: {
                    PanelScreen screen = SceneManager.getInstance().findById(37);
                    ItemRow row = (ItemRow) screen.findChildById(121);
                    InteractiveSprite sprite = (InteractiveSprite) screen.findChildById(105);
                    if (row.selected) {
                        sprite.setSelected(true, screen);
                        row.setSelected(false, screen);
                        int index = row.getSelectedIndex();
                        row.cells[index].setActive(false);
                    } else {
                        NetworkClient.getInstance().sendCommand(1376267);
                        SceneManager.getInstance().popScene();
                    }

                    screen.infoPopup.setSecondaryText("Quay tr\u1edf l\u1ea1i");
                    break;
                }
                case 46:
                    // Clears the two settings that screen 46's key-17 handler writes into the
                    // auction body, so a cancelled entry does not carry them over.
                    Settings.byteSettingC = 0;
                    Settings.byteSettingD = 0;
                    SceneManager.getInstance().popScene();
                    break;
                case 48:
                    SceneManager.getInstance().popScene();
                    break;
                case 51:
                    // Clears settings A and B as the screen closes.
                    Settings.byteSettingA = 0;
                    Settings.byteSettingB = 0;
                    SceneManager.getInstance().popScene();
                    break;
                case 65: {
                    // The pop happens first; child 163 is still read from this screen object
                    // afterwards, and its roleType picks the follow-up: 1 loads a form and its
                    // data file, 2 sends a command, any other value does nothing more.
                    SceneManager.getInstance().popScene();
                    GangPanel panel = (GangPanel) this.findChildById(163);
                    if (panel.roleType == 1) {
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/noviceMM.ui", 102, true, "/ui/dat/noviceMM.dat");
                    } else if (panel.roleType == 2) {
                        NetworkClient.getInstance().sendCommand(131242);
                    }
                    break;
                }
                case 76: {
                    ByteStream body = new ByteStream();
                    // The mask starts with all 32 bits set, and each state equal to 0 flips the
                    // bit at mapKeyToSlot(i). For example, states {0,1,0} flip bits 2 and 4: -1 ^
                    // 4 ^ 16 = -21. Because XOR toggles, two zero states at index 5 or above both
                    // map to bit 0 and cancel out.
                    int mask = -1;
                    int[] states = UiFormLoader.getInstance().chatStates;

                    for (int i = 0; i < states.length; ++i) {
                        if (states[i] == 0) {
                            mask ^= 1 << mapKeyToSlot(i);
                        }
                    }

                    body.writeInt(mask);
                    NetworkClient.getInstance().sendCommandWithBody(524291, body);
                    // The same mask that is sent is also stored locally under
                    // Settings.chatSetName.
                    Utils.saveInts(new int[]{mask}, Settings.chatSetName);
                    SceneManager.getInstance().popScene();
                    break;
                }
                case 80:
                    NetworkClient.getInstance().sendCommand(131243);
                    SceneManager.getInstance().popScene();
                    break;
                // While either list 174 or 175 is open, the key only calls closeList on list 174;
                // with both closed it sends a command and pops the screen.
                case 85:
                case 207: {
                    BoardScreen firstList = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(174);
                    BoardScreen secondList = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(175);
                    if (!firstList.listOpen && !secondList.listOpen) {
                        NetworkClient.getInstance().sendCommand(1900560);
                        SceneManager.getInstance().popScene();
                    } else {
                        firstList.closeList();
                    }
                    break;
                }
                case 215:
                    SceneManager.getInstance().popScene();
                    break;
                case 216:
                    // Screen 216 exits the MIDlet on this key.
                    GameCanvas.midlet.exitMidlet();
                    break;
                case 228: {
                    // Each shortcut state byte goes on the wire widened to a full int, one per
                    // entry in array order; the raw byte array is also saved under
                    // Settings.otherSetName.
                    ByteStream body = new ByteStream();
                    byte[] states = UiFormLoader.getInstance().shortcutStates;

                    for (int i = 0; i < states.length; ++i) {
                        body.writeInt(states[i]);
                    }

                    NetworkClient.getInstance().sendCommandWithBody(327704, body);
                    Utils.saveBytes(states, Settings.otherSetName);
                    SceneManager.getInstance().popScene();
                    break;
                }
                default:
                    SceneManager.getInstance().popScene();
                    break;
            }
        }

        // Left soft key
        switch (this.screenId) {
            case 1:
                if (tryPressKey(17)) {
                    // Opens a two-button confirmation popup; 655373 is passed along as the value
                    // tied to its confirm choice.
                    PopupDialog.show(0, "C\u00f3 hay kh\u00f4ng \u0111\u1ec3 x\u00e1c nh\u1eadn giao d\u1ecbch.",
                            "X\u00e1c \u0111\u1ecbnh", "Bi\u0323 hu\u0309y bo\u0309", 655373, 0);
                }
                break;
            case 10:
                // Both the text of input 36 and the name of panel 37 must be non-empty. The break
                // after sending skips the incomplete-data popup, which is shown otherwise.
                if (tryPressKey(17)) {
                    ByteStream body = new ByteStream();
                    ActionButton nameInput = (ActionButton) SceneManager.getInstance().findById(10).findChildById(36);
                    GangPanel gang = (GangPanel) SceneManager.getInstance().findById(10).findChildById(37);
                    if (nameInput.getInputText().length() != 0 && gang.getName().length() != 0) {
                        body.writeUTF(nameInput.getInputText());
                        body.writeUTF(gang.getName());
                        NetworkClient.getInstance().sendCommandWithBody(917506, body);
                        break;
                    }

                    PopupDialog.show(0, "T\u1ea1o m\u1ed9t th\u00f4ng tin guid l\u00e0 kh\u00f4ng \u0111\u1ea7y \u0111\u1ee7, xin vui l\u00f2ng ti\u1ebfp t\u1ee5c nh\u1eadp.",
                            "X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", 0, 0);
                }
                break;
            case 22:
                if (tryPressKey(17)) {
                    // Builds a native LCDUI Form: a text field limited to 6 characters with
                    // constraint 0 (ANY), an OK command (type 4) and a BACK command (type 2).
                    // NameInputListener handles the choice, and setCurrent moves the display away
                    // from the game canvas.
                    Form form = new Form("Vai tr\u00f2 t\u00ean");
                    TextField field = new TextField("Xin vui l\u00f2ng nh\u1eadp t\u00ean vai tr\u00f2:", "", 6, 0);
                    Alert alert = new Alert("C\u1ea3nh b\u00e1o",
                            "T\u00ean vai tr\u00f2 kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null,
                            AlertType.WARNING);
                    Command confirm = new Command("X\u00e1c nh\u1eadn", 4, 0);
                    Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
                    form.append(field);
                    form.addCommand(confirm);
                    form.addCommand(back);
                    form.append("T\u00ean vai tr\u00f2 kh\u00f4ng th\u1ec3 c\u00f3 h\u01a1n s\u00e1u k\u00fd t\u1ef1");
                    form.setCommandListener(new NameInputListener(confirm, field, alert, back));
                    GameCanvas.midlet.display.setCurrent(form);
                }
                break;
            case 23:
                if (tryPressKey(17)) {
                    SceneManager.getInstance().getCurrent().findChildById(58);
                    ByteStream body = new ByteStream();
                    // Sends an empty body; the lookup of child 58 just before it has no effect on
                    // what is sent.
                    NetworkClient.getInstance().sendCommandWithBody(131075, body);
                }
                break;
            case 46:
                if (tryPressKey(17)) {
                    BoardScreen board = (BoardScreen) SceneManager.getInstance().findById(46).findChildById(128);
                    ActionButton startInput = (ActionButton) SceneManager.getInstance().findById(46).findChildById(131);
                    ActionButton buyoutInput = (ActionButton) SceneManager.getInstance().findById(46).findChildById(132);
                    StatField duration = (StatField) SceneManager.getInstance().findById(46).findChildById(130);
                    // Checks run in order and each failure shows a popup and stops: an item must
                    // be placed (itemIds[0] not -1), the start price must be above 0, and a buyout
                    // price above 0 must exceed the start price.
                    if (board.itemIds[0] == -1) {
                        PopupDialog.show(0, "Xin vui l\u00f2ng \u0111\u1eb7t h\u00e0ng c\u1ee7a b\u1ea1n!",
                                "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                        break;
                    }

                    ByteStream body = new ByteStream();
                    body.writeByte(Settings.byteSettingC);
                    body.writeShort((short) Settings.byteSettingD);
                    int startPrice;
                    // A price is first * 1000 + second, from the raw parts setRangeValues stored.
                    // For example, "12" and "500" give 12500.
                    if ((startPrice = Integer.parseInt(startInput.firstText) * 1000 + Integer.parseInt(startInput.secondText)) <= 0) {
                        PopupDialog.show(0, "Gi\u00e1 kh\u1edfi \u0111i\u1ec3m ph\u1ea3i l\u1edbn h\u01a1n 0",
                                "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                        break;
                    }

                    int buyoutPrice;
                    // A buyout of 0 skips this check, so it is accepted. With a start of 12500, a
                    // buyout of 12000 is rejected and 13000 passes.
                    if ((buyoutPrice = Integer.parseInt(buyoutInput.firstText) * 1000 + Integer.parseInt(buyoutInput.secondText)) > 0
                            && buyoutPrice <= startPrice) {
                        PopupDialog.show(0, "M\u1ed9t gi\u00e1 ph\u1ea3i l\u1edbn h\u01a1n gi\u00e1 b\u1eaft \u0111\u1ea7u!",
                                "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                        break;
                    }

                    // The duration index is 0-based, so one is added before it goes into the body;
                    // the four raw price strings follow in order start-first, start-second,
                    // buyout-first, buyout-second.
                    body.writeByteFromInt(duration.getIndex() + 1);
                    body.writeUTF(startInput.firstText);
                    body.writeUTF(startInput.secondText);
                    body.writeUTF(buyoutInput.firstText);
                    body.writeUTF(buyoutInput.secondText);
                    PopupDialog dialog = new PopupDialog("B\u00e1n \u0111\u1ea5u gi\u00e1 s\u1ebd l\u00e0 th\u00edch h\u1ee3p \u0111\u1ec3 t\u00ednh l\u1ec7 ph\u00ed,\u0111\u1ea5u gi\u00e1?");
                    // The body is not sent here; it is handed to the queued dialog's top command
                    // together with 1441795.
                    dialog.setTopCommand("X\u00e1c \u0111\u1ecbnh", 1441795, body);
                    dialog.setBottomCommand("Quay tr\u1edf l\u1ea1i", -1, null);
                    PopupDialog.enqueue(dialog);
                }
                break;
            case 58:
                if (tryPressKey(17)) {
                    // Sends the two input texts as UTF strings, pops the screen and then shows the
                    // waiting indicator.
                    ActionButton firstInput = (ActionButton) SceneManager.getInstance().findById(58).findChildById(155);
                    ActionButton secondInput = (ActionButton) SceneManager.getInstance().findById(58).findChildById(156);
                    ByteStream body = new ByteStream();
                    body.writeUTF(firstInput.getInputText());
                    body.writeUTF(secondInput.getInputText());
                    NetworkClient.getInstance().sendCommandWithBody(655395, body);
                    SceneManager.getInstance().popScene();
                    GameCanvas.showWaiting();
                }
                break;
            case 61:
                if (tryPressKey(17)) {
                    NetworkClient.getInstance().sendCommand(1769481);
                    GameCanvas.showWaiting();
                }
                break;
            case 63:
                if (tryPressKey(17)) {
                    // Copies this screen's two inputs into slot 91 of screen 26.
                    setRangeValues(63, 26, 91);
                }
                break;
            case 71:
                if (tryPressKey(17)) {
                    // Fills slot 132 of screen 46, the input that screen's key-17 handler reads as
                    // the buyout price.
                    setRangeValues(71, 46, 132);
                }
                break;
            case 72:
                if (tryPressKey(17)) {
                    // Fills slot 131 of screen 46, the input read there as the start price.
                    setRangeValues(72, 46, 131);
                }
                break;
            case 79:
                // Collects the four StatField values of slots 59 to 62 and derives four image ids
                // from them, the same way createRole does. It connects before sending, then clears
                // the scene stack and switches canvas state and scene to 14.
                if (tryPressKey(17)) {
                    PanelScreen current = SceneManager.getInstance().getCurrent();
                    StatField field60 = (StatField) current.findChildById(60);
                    StatField field61 = (StatField) current.findChildById(61);
                    StatField field59 = (StatField) current.findChildById(59);
                    StatField field62 = (StatField) current.findChildById(62);
                    int value60 = field60.getValue();
                    int value61 = field61.getValue();
                    int value59 = field59.getValue();
                    int value62 = field62.getValue();
                    int imageId1 = ImageCodes.getId(1, value61, value60, value59);
                    int imageId3 = ImageCodes.getId(3, 0, value60, value59);
                    int imageId0 = ImageCodes.getId(0, value62, value60, value59);
                    int imageId2 = ImageCodes.getId(2, value59, value60, 0);
                    String login0 = GameCanvas.getLoginInfo(0);
                    String login1 = GameCanvas.getLoginInfo(1);
                    String login3 = GameCanvas.getLoginInfo(3);
                    ByteStream body = new ByteStream();
                    // Body layout: a version string, the platform name, screen width and height as
                    // ints, login entries 0, 1 and 3, login entry 0 again, and the values of
                    // fields 60 and 59. Then come four (byte tag, int id) pairs in tag order 2, 0,
                    // 1, 3.
                    body.writeUTF("1.0.1.0");
                    body.writeUTF(GameCanvas.platformName);
                    body.writeInt(GameCanvas.screenWidth);
                    body.writeInt(GameCanvas.screenHeight);
                    body.writeUTF(login0);
                    body.writeUTF(login1);
                    body.writeUTF(login3);
                    body.writeUTF(login0);
                    body.writeByteFromInt(value60);
                    body.writeByteFromInt(value59);
                    body.writeByte((byte) 2);
                    body.writeInt(imageId1);
                    body.writeByte((byte) 0);
                    body.writeInt(imageId3);
                    body.writeByte((byte) 1);
                    body.writeInt(imageId0);
                    body.writeByte((byte) 3);
                    body.writeInt(imageId2);
                    NetworkClient.getInstance().connect();
                    NetworkClient.getInstance().sendCommandWithBody(131081, body);
                    SceneManager.getInstance().clear();
                    GameCanvas.setState(14);
                    SceneController.setScene(14);
                }
                break;
            case 102:
                // Key 14 or key 17 works here; when key 14 matches, key 17 is not tested.
                if (!tryPressKey(14) && !tryPressKey(17)) {
                    break;
                }

                SceneManager.getInstance().popScene();
                break;
            case 215:
                if (!tryPressKey(14) && !tryPressKey(17)) {
                    break;
                }

                GameCanvas.midlet.exitMidlet();
                break;
            case 216:
                if (!tryPressKey(14) && !tryPressKey(17)) {
                    break;
                }

                GameCanvas.midlet.exitMidletURL();
                break;
            case 231:
                if (tryPressKey(17)) {
                    // Unlike screen 1's popup, this one passes the current screenId as the popup's
                    // first argument.
                    PopupDialog.show(this.screenId, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n n\u00e2ng c\u1ea5p?",
                            "X\u00e1c \u0111\u1ecbnh", "Bi\u0323 hu\u0309y bo\u0309", 167837768, 0);
                }
                break;
            default:
                break;
        }

        // Key 15 turns back one page on the GangPanel of the screen registered under this
        // screenId: slot 102 for screens 34 and 205, 176 for 85, and 224 for 225 and 227.
        PanelScreen pageScreen = SceneManager.getInstance().findById(this.screenId);
        switch (this.screenId) {
            case 34:
            case 205:
                if (tryPressKey(15)) {
                    GangPanel panel = (GangPanel) pageScreen.findChildById(102);
                    panel.prevPage();
                }
                break;
            case 85:
                if (tryPressKey(15)) {
                    GangPanel panel = (GangPanel) pageScreen.findChildById(176);
                    panel.prevPage();
                }
                break;
            case 225:
            case 227:
                if (tryPressKey(15)) {
                    GangPanel panel = (GangPanel) pageScreen.findChildById(224);
                    panel.prevPage();
                }
                break;
            default:
                break;
        }

        // Key 16 turns forward one page on the same panels as the key-15 switch above.
        PanelScreen nextPageScreen = SceneManager.getInstance().findById(this.screenId);
        switch (this.screenId) {
            case 34:
            case 205:
                if (tryPressKey(16)) {
                    GangPanel panel = (GangPanel) nextPageScreen.findChildById(102);
                    panel.nextPage();
                }
                break;
            case 85:
                if (tryPressKey(16)) {
                    GangPanel panel = (GangPanel) nextPageScreen.findChildById(176);
                    panel.nextPage();
                }
                break;
            case 225:
            case 227:
                if (tryPressKey(16)) {
                    GangPanel panel = (GangPanel) nextPageScreen.findChildById(224);
                    panel.nextPage();
                }
                break;
            default:
                break;
        }

        // Runs whatever the earlier switches did, so the focused child also sees the same key on
        // this call.
        if (this.focused != null) {
            this.focused.onDeactivate();
        }
    }

    /**
     * Three full passes over the children mean every child's selection is drawn above all child
     * bodies and every overlay above all selections; the screen's own dialog is drawn last, above
     * everything.
     */
    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        int size = this.children.size();
        for (int i = 0; i < size; ++i) {
            ((Widget) this.children.elementAt(i)).paint(g);
        }

        int selectionSize = this.children.size();
        for (int i = 0; i < selectionSize; ++i) {
            ((Widget) this.children.elementAt(i)).paintSelection(g);
        }

        int overlaySize = this.children.size();
        for (int i = 0; i < overlaySize; ++i) {
            ((Widget) this.children.elementAt(i)).paintOverlay(g);
        }

        this.overlay.paint(g);
    }

    /**
     * Forwards activation to each child in insertion order.
     */
    public final void onActivate() {
        int size = this.children.size();
        for (int i = 0; i < size; ++i) {
            ((Widget) this.children.elementAt(i)).onActivate();
        }
    }

    public final void update() {
    }

    /**
     * Does nothing on a screen; children are added through addChild.
     */
    public final void attachChild(Widget child) {
    }

    public final void paintSelection(Graphics g) {
    }

    public static void showSearchForm() {
        // Builds a native search form with a 20-character field and the same OK/BACK command pair
        // as the role-name form. SendMessageListener handles the choice after setCurrent replaces
        // the canvas.
        Form form = new Form("Mall T\u00ecm");
        TextField field = new TextField("Xin vui l\u00f2ng nh\u1eadp t\u00ean c\u1ee7a c\u00e1c m\u1ee5c b\u1ea1n mu\u1ed1n t\u00ecm:",
                "", 20, 0);
        Alert alert = new Alert("C\u1ea3nh b\u00e1o",
                "T\u00ean s\u1ea3n ph\u1ea9m kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng", null, AlertType.WARNING);
        Command confirm = new Command("X\u00e1c nh\u1eadn", 4, 0);
        Command back = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
        form.append(field);
        form.addCommand(confirm);
        form.addCommand(back);
        form.setCommandListener(new SendMessageListener(confirm, field, alert, back));
        GameCanvas.midlet.display.setCurrent(form);
    }

    // Shifts all children so that widgets 5 and 7 end up vertically centered.
    public final void centerVertically() {
        // Nothing moves unless both slot 5 and slot 7 exist.
        Widget top = findChildById(5);
        Widget bottom = findChildById(7);
        if (top != null && bottom != null) {
            short topY = top.y;
            short topHeight = top.height;
            short bottomHeight = bottom.height;
            // Subtraction binds tighter than the shift, so this is topY minus half of
            // (screenHeight - combined height). For example, height 320, top y 100 and heights 40
            // and 60 give (320-100)>>1 = 110, so the offset is -10 and every child moves down by
            // 10.
            int offset = topY - (GameCanvas.screenHeight - (topHeight + bottomHeight) >> 1);
            int size = this.children.size();
            for (int i = 0; i < size; ++i) {
                Widget child = (Widget) this.children.elementAt(i);
                // Every child is shifted, not just the two reference widgets, so the layout keeps
                // its relative spacing; the result is cut back to a short.
                child.y = (short) (child.y - offset);
            }
        }
    }

    /**
     * Reads the four StatFields of slots 59 to 62 on the current screen and uses field 60's
     * kindCode as the leading category byte. The body is the category, the name, the values of
     * fields 60 and 59, and four (tag, image id) pairs in tag order 2, 0, 1, 3. After sending it
     * shows the waiting indicator, empties the scene stack and switches canvas state and scene to
     * 14.
     */
    static void createRole(String name) {
        PanelScreen current = SceneManager.getInstance().getCurrent();
        StatField field60 = (StatField) current.findChildById(60);
        StatField field61 = (StatField) current.findChildById(61);
        StatField field59 = (StatField) current.findChildById(59);
        StatField field62 = (StatField) current.findChildById(62);
        byte category = field60.kindCode;
        int value60 = field60.getValue();
        int value61 = field61.getValue();
        int value59 = field59.getValue();
        int value62 = field62.getValue();
        int imageId1 = ImageCodes.getId(1, value61, value60, value59);
        int imageId3 = ImageCodes.getId(3, 0, value60, value59);
        int imageId0 = ImageCodes.getId(0, value62, value60, value59);
        int imageId2 = ImageCodes.getId(2, value59, value60, 0);
        ByteStream body = new ByteStream();
        body.writeByte(category);
        body.writeUTF(name);
        body.writeByteFromInt(value60);
        body.writeByteFromInt(value59);
        body.writeByte((byte) 2);
        body.writeInt(imageId1);
        body.writeByte((byte) 0);
        body.writeInt(imageId3);
        body.writeByte((byte) 1);
        body.writeInt(imageId0);
        body.writeByte((byte) 3);
        body.writeInt(imageId2);
        NetworkClient.getInstance().sendCommandWithBody(131075, body);
        GameCanvas.showWaiting();
        SceneManager.getInstance().clear();
        GameCanvas.setState(14);
        SceneController.setScene(14);
    }

    /**
     * Pointer dispatch, in order: a tap in the bottom-left or bottom-right corner becomes key 17
     * or 18, then with no focus it stops. A focusable focused child gets onHide and nothing else
     * runs. Otherwise come the per-screen tap zones, then either focus moves to a tapped child or
     * the focused child gets onShow.
     */
    protected final void onShow() {
        if (GameCanvas.tapBottomLeft()) {
            GameCanvas.pressKey(17);
        }

        if (GameCanvas.tapBottomRight()) {
            GameCanvas.pressKey(18);
        }

        if (this.focused == null) {
            return;
        }

        if (this.focused.canFocus()) {
            this.focused.onHide();
            return;
        }

        switch (this.screenId) {
            case 29:
                // The shared tap strip is 200x22, starting at x = (screenWidth - text width) >> 1
                // and y = screenHeight - fontHeight + 3. For example, width 240 with text 140 wide
                // gives x = 50. On screen 29 a tap there presses key 0.
                if (GameCanvas.tapInRect(GameCanvas.screenWidth - GameCanvas.font.stringWidth("0 ch\u00eca kh\u00f3a \u0111\u1ec3 nhanh ch\u00f3ng xem") >> 1,
                        GameCanvas.screenHeight - GameCanvas.fontHeight + 3, 200, 22)) {
                    GameCanvas.pressKey(0);
                }
                break;
            case 58:
            case 63:
            case 71:
            case 72:
                if (GameCanvas.tapInRect(GameCanvas.screenWidth - GameCanvas.font.stringWidth("0 ch\u00eca kh\u00f3a \u0111\u1ec3 nhanh ch\u00f3ng xem") >> 1,
                        GameCanvas.screenHeight - GameCanvas.fontHeight + 3, 200, 22)) {
                    // On the numeric-entry screens the same strip presses key 16.
                    GameCanvas.pressKey(16);
                }
                break;
            case 85:
                if (GameCanvas.tapInRect(GameCanvas.screenWidth - GameCanvas.font.stringWidth("0 ch\u00eca kh\u00f3a \u0111\u1ec3 nhanh ch\u00f3ng xem") >> 1,
                        GameCanvas.screenHeight - GameCanvas.fontHeight + 3, 200, 22)) {
                    GangPanel panel = (GangPanel) this.findChildById(176);
                    // Turns the page directly and wraps to 0 past the end: with pageCount 3, page
                    // 2 becomes 3, which is above 2, so it resets to 0. The scroll bar effect
                    // restarts on every turn.
                    panel.page++;
                    if (panel.page > panel.pageCount - 1) {
                        panel.page = 0;
                    }

                    panel.scrollBar.startEffect();
                }
                break;
            case 225:
            case 227:
                if (GameCanvas.tapInRect(GameCanvas.screenWidth - GameCanvas.font.stringWidth("0 ch\u00eca kh\u00f3a \u0111\u1ec3 nhanh ch\u00f3ng xem") >> 1,
                        GameCanvas.screenHeight - GameCanvas.fontHeight + 3, 200, 22)) {
                    GangPanel panel = (GangPanel) this.findChildById(224);
                    panel.page++;
                    if (panel.page > panel.pageCount - 1) {
                        panel.page = 0;
                    }

                    panel.scrollBar.startEffect();
                }
                break;
            default:
                break;
        }

        // Runs after the per-screen switch, so for these three focused types a strip tap presses
        // key 0 whatever the screen.
        if ((this.focused instanceof BoardScreen || this.focused instanceof InteractiveSprite || this.focused instanceof ItemRow)
                && GameCanvas.tapInRect(GameCanvas.screenWidth - GameCanvas.font.stringWidth("0 ch\u00eca kh\u00f3a \u0111\u1ec3 nhanh ch\u00f3ng xem") >> 1,
                        GameCanvas.screenHeight - GameCanvas.fontHeight + 3, 200, 22)) {
            GameCanvas.pressKey(0);
        }

        boolean handled;
        switch (this.screenId) {
            case 6:
            case 7:
            case 8:
                // Tab row at the top of the screen
                for (int tab = 0; tab < 3; ++tab) {
                    // Tabs start at x = 10, 85 and 160, each 70x20 at y = 30. Only a tap on a tab
                    // other than lastMenuIndex sends a request: the tab's int (94, 95 or 96) and a
                    // byte 1, followed by the waiting indicator.
                    int tabX = 10 + tab * 75;
                    if (GameCanvas.tapInRect(tabX, 30, 70, 20) && lastMenuIndex != tab) {
                        ByteStream body;
                        switch (tab) {
                            case 0:
                                (body = new ByteStream()).writeInt(94);
                                body.writeByteFromInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(327689, body);
                                GameCanvas.showWaiting();
                                break;
                            case 1:
                                (body = new ByteStream()).writeInt(95);
                                body.writeByteFromInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(327689, body);
                                GameCanvas.showWaiting();
                                break;
                            case 2:
                                (body = new ByteStream()).writeInt(96);
                                body.writeByteFromInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(327689, body);
                                GameCanvas.showWaiting();
                                break;
                            default:
                                break;
                        }

                        lastMenuIndex = tab;
                    }
                }

                handled = false;
                break;
            case 9: {
                BoardScreen list = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(17);
                if (list.listOpen) {
                    // While list 17 is open, taps are checked against a centred box half the
                    // screen wide and a sixth high. On a 240x320 screen, boxX = 60, boxY = 133 and
                    // centerY = 159. The left zone is then (60,139,30,50) and the right zone
                    // (135,139,40,50), pressing keys 10 and 12.
                    int boxWidth = GameCanvas.screenWidth >> 1;
                    int boxHeight = GameCanvas.screenHeight / 6;
                    int boxX = GameCanvas.screenWidth - boxWidth >> 1;
                    int boxY = GameCanvas.screenHeight - boxHeight >> 1;
                    int rightX = boxX + (boxWidth >> 1) + (boxWidth - 30 >> 1);
                    int centerY = boxY + (boxHeight >> 1);
                    if (GameCanvas.tapInRect(boxX, centerY - 20, 30, 50)) {
                        GameCanvas.pressKey(10);
                    } else if (GameCanvas.tapInRect(rightX - 30, centerY - 20, 40, 50)) {
                        GameCanvas.pressKey(12);
                    }
                    // Marks the tap as taken by the open list, so focus does not move and the
                    // focused child sees nothing.
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case 12:
            case 35:
            case 40:
            case 44:
            case 47:
            case 50:
            case 60:
            case 62:
            case 78:
            case 203:
            case 204:
            case 211:
                // The arrow zones sit at the popup box's two edges: the left at leftX and the
                // right at leftX + boxWidth - arrow image width, both 20x20 at screenHeight -
                // fontHeight + 5. Nothing is checked when there is no info popup.
                if (this.infoPopup != null) {
                    int boxWidth = this.infoPopup.boxWidth;
                    int arrowWidth = UIImages.arrowFocus.getWidth();
                    int leftX = GameCanvas.screenWidth - boxWidth >> 1;
                    int rightX = (GameCanvas.screenWidth - this.infoPopup.boxWidth >> 1) + boxWidth - arrowWidth;
                    int arrowY = GameCanvas.screenHeight - GameCanvas.fontHeight + 5;
                    if (GameCanvas.tapInRect(leftX, arrowY, 20, 20)) {
                        GameCanvas.pressKey(10);
                    } else if (GameCanvas.tapInRect(rightX, arrowY, 20, 20)) {
                        GameCanvas.pressKey(12);
                    }
                }

                handled = false;
                break;
            case 22:
            case 79:
                // The focused child gets the tap here, and because handled stays false, the focus
                // search below also runs.
                this.focused.onShow();
                handled = false;
                break;
            case 37: {
                AccountPanel label = (AccountPanel) this.findChildById(208);
                // The hit area is the label's text width by one font height from its position; a
                // tap there presses key 16.
                if (GameCanvas.tapInRect(label.x, label.y, GameCanvas.font.stringWidth(label.getText()), GameCanvas.fontHeight)) {
                    GameCanvas.pressKey(16);
                }

                handled = false;
                break;
            }
            case 58:
            case 63:
            case 71:
            case 72:
                // On-screen digit keys 1..9, 0
                for (int digit = 0; digit < 10; ++digit) {
                    // Zone x advances by 45 per index from 105. Indexes 0 to 8 press keys 1 to 9
                    // and index 9 presses 0.
                    int keyX = 105 + digit * 45;
                    if (GameCanvas.tapInRect(keyX, 215, 0, 0)) {
                        switch (digit) {
                            case 0:
                                GameCanvas.pressKey(1);
                                break;
                            case 1:
                                GameCanvas.pressKey(2);
                                break;
                            case 2:
                                GameCanvas.pressKey(3);
                                break;
                            case 3:
                                GameCanvas.pressKey(4);
                                break;
                            case 4:
                                GameCanvas.pressKey(5);
                                break;
                            case 5:
                                GameCanvas.pressKey(6);
                                break;
                            case 6:
                                GameCanvas.pressKey(7);
                                break;
                            case 7:
                                GameCanvas.pressKey(8);
                                break;
                            case 8:
                                GameCanvas.pressKey(9);
                                break;
                            case 9:
                                GameCanvas.pressKey(0);
                                break;
                            default:
                                break;
                        }
                    }
                }

                handled = false;
                break;
            case 85:
            case 207: {
                BoardScreen firstList = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(174);
                BoardScreen secondList = (BoardScreen) SceneManager.getInstance().getCurrent().findChildById(175);
                // With both lists closed, the tap goes to the focused child; with either list
                // open, it uses the same centred arrow box as screen 9 and is marked handled.
                if (!firstList.listOpen && !secondList.listOpen) {
                    this.focused.onShow();
                    handled = false;
                } else {
                    int boxWidth = GameCanvas.screenWidth >> 1;
                    int boxHeight = GameCanvas.screenHeight / 6;
                    int boxX = GameCanvas.screenWidth - boxWidth >> 1;
                    int boxY = GameCanvas.screenHeight - boxHeight >> 1;
                    int rightX = boxX + (boxWidth >> 1) + (boxWidth - 30 >> 1);
                    int centerY = boxY + (boxHeight >> 1);
                    if (GameCanvas.tapInRect(boxX, centerY - 20, 30, 50)) {
                        GameCanvas.pressKey(10);
                    } else if (GameCanvas.tapInRect(rightX - 30, centerY - 20, 40, 50)) {
                        GameCanvas.pressKey(12);
                    }
                    handled = true;
                }
                break;
            }
            default:
                handled = false;
                break;
        }

        // Only an open list on screens 9, 85 or 207 sets this, which stops focus changes while the
        // list is up.
        if (handled) {
            return;
        }

        // Focus is searched for only on a fresh tap outside the focused child, with the pointer
        // neither moving nor held; otherwise the focused child gets onShow.
        if (!GameCanvas.pointerInRect(this.focused.x, this.focused.y, this.focused.getWidth(), this.focused.getHeight())
                && !GameCanvas.pointerMoved() && !GameCanvas.pointerHeld()) {
            // Move focus to the topmost touched child that can be navigated to.
            for (int i = this.children.size() - 1; i >= 0; --i) {
                Widget child = (Widget) this.children.elementAt(i);
                if (GameCanvas.pointerInRect(child.x, child.y, child.getWidth(), child.getHeight())) {
                    // A touched child qualifies only if findNeighbor finds something in at least
                    // one of the four directions 0 to 3; other children under the pointer are
                    // passed over.
                    if (child.findNeighbor(this, (byte) 0) != null
                            || child.findNeighbor(this, (byte) 1) != null
                            || child.findNeighbor(this, (byte) 2) != null
                            || child.findNeighbor(this, (byte) 3) != null) {
                        // Handing over clears the old child's selected flag and calls attachChild
                        // on it with the new child. The new child becomes focused, selected and
                        // updated.
                        this.focused.selected = false;
                        this.focused.attachChild(child);
                        this.focused = child;
                        child.selected = true;
                        child.update();
                        return;
                    }
                }
            }
            // A fresh tap that lands on no qualifying child ends here without reaching the focused
            // child.
            return;
        }

        this.focused.onShow();
    }

    /**
     * Does nothing on a screen; onShow forwards this call only to a focused child that can take
     * focus.
     */
    protected final void onHide() {
    }
}
