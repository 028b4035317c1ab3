/*
 * Handles OK and Cancel on a two-field input form. OK checks that both text fields hold non-blank
 * text, then packs the action id, both entries, the current channel and one login value into a
 * stream and sends it as a command. Cancel just returns to the game canvas without sending. If a
 * field is blank, its own alert is shown and nothing is sent.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class ConfirmInputListener
implements CommandListener {
    private final Command okCommand;
    private final TextField firstField;
    private final Alert firstAlert;
    private final TextField secondField;
    private final Alert secondAlert;
    private final int actionId;
    private final Command cancelCommand;

    /**
     * The PacketHandler6 argument is accepted but not kept; only the commands, fields, alerts and
     * action id are stored.
     */
    ConfirmInputListener(PacketHandler6 packetHandler6, Command ok, TextField first, Alert alert1, TextField second, Alert alert2, int action, Command cancel) {
        this.okCommand = ok;
        this.firstField = first;
        this.firstAlert = alert1;
        this.secondField = second;
        this.secondAlert = alert2;
        this.actionId = action;
        this.cancelCommand = cancel;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // A field counts as blank when it is empty or all whitespace after trim. The first
            // field is checked before the second, so when both are blank only the first alert
            // appears.
            if (this.firstField.getString().length() == 0 || "".equals(this.firstField.getString().trim())) {
                // A timeout of -2 is Alert.FOREVER, so the alert stays up until the user dismisses
                // it.
                this.firstAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.firstAlert);
                return;
            }
            if (this.secondField.getString().length() == 0 || "".equals(this.secondField.getString().trim())) {
                this.secondAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.secondAlert);
                return;
            }
            // The body layout the receiver reads is an int action id followed by four UTF strings,
            // in exactly this order.
            ByteStream os = new ByteStream();
            os.writeInt(this.actionId);
            os.writeUTF(this.firstField.getString());
            os.writeUTF(this.secondField.getString());
            os.writeUTF(GameCanvas.channel);
            os.writeUTF(GameCanvas.getLoginInfo(3));
            NetworkClient.getInstance().sendCommandWithBody(1900558, os);
            // The waiting indicator is shown before switching back, so the canvas comes up in its
            // waiting state until a reply arrives.
            GameCanvas.showWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == this.cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
