/*
 * On OK with a non-blank entry, reads the item under the cursor of whichever of two boards in a
 * panel screen has focus. It parses the entry as a number and sends the item's tier, value and id,
 * that number and the slot index in one command. A blank entry shows the alert instead. Cancel
 * hides the waiting indicator and returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class SaveSlotListener
implements CommandListener {
    private final Command okCommand;
    private final TextField nameField;
    private final Alert alert;
    private final int slotIndex;
    private final Command cancelCommand;

    /**
     * The PacketHandler6 argument is not kept.
     */
    SaveSlotListener(PacketHandler6 packetHandler6, Command ok, TextField name, Alert alert, int nodeId, Command cancel) {
        this.okCommand = ok;
        this.nameField = name;
        this.alert = alert;
        this.slotIndex = nodeId;
        this.cancelCommand = cancel;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            if (this.nameField.getString().length() != 0 && !"".equals(this.nameField.getString().trim())) {
                PanelScreen panelScreen = SceneManager.getInstance().findById(85);
                BoardScreen board2 = (BoardScreen)panelScreen.findChildById(175);
                BoardScreen board = (BoardScreen)panelScreen.findChildById(174);
                // Board 174 is used when it has focus; otherwise board 175 is chosen, even if
                // neither board has focus.
                BoardScreen board3 = panelScreen.getFocused() == board ? board : board2;
                ByteStream os = new ByteStream();
                // The cursor row and column give one cell index into the board's parallel item
                // arrays, so the tier, value and id all belong to the same item.
                int selectedIndex = board3.getCell(board3.cursorRow, board3.cursorCol);
                byte kind3 = board3.itemTiers[selectedIndex];
                short quality = board3.itemValues[selectedIndex];
                int itemId = board3.itemIds[selectedIndex];
                int newValue = 1;
                try {
                    // A non-numeric entry such as "abc" leaves the number at 1, while "12" sends
                    // 12.
                    newValue = Integer.parseInt(this.nameField.getString());
                }
                catch (Exception e) {
                }
                // Wire order: byte tier, short value, int number, int item id, int slot index.
                os.writeByte(kind3);
                os.writeShort(quality);
                os.writeInt(newValue);
                os.writeInt(itemId);
                os.writeInt(this.slotIndex);
                NetworkClient.getInstance().sendCommandWithBody(1900562, os);
                GameCanvas.showWaiting();
                GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            } else {
                this.alert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.alert);
            }
        } else if (command == this.cancelCommand) {
            GameCanvas.hideWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
