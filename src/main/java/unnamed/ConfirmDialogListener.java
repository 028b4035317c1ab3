/*
 * Handles the two commands of a form that collects a name, a phone number and an address. On OK it
 * checks the three fields in that order. At the first blank field it shows that field's alert and
 * sends nothing. Only when all three hold text does it show the waiting indicator, call
 * AccountApi.modifyPassword and return to the game canvas. Cancel returns to the game canvas
 * without sending anything.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ConfirmDialogListener implements CommandListener {

    private final Command okCommand;
    private final TextField nameField;
    private final Alert nameAlert;
    private final TextField phoneField;
    private final Alert phoneAlert;
    private final TextField addressField;
    private final Alert addressAlert;
    private final Command cancelCommand;

    /**
     * Each argument is stored as given. commandAction compares the incoming command with okCommand
     * and cancelCommand by reference, so these must be the same Command objects that were added to
     * the form.
     */
    ConfirmDialogListener(Command okCommand, TextField nameField, Alert nameAlert, TextField phoneField, Alert phoneAlert, TextField addressField, Alert addressAlert, Command cancelCommand) {
        this.okCommand = okCommand;
        this.nameField = nameField;
        this.nameAlert = nameAlert;
        this.phoneField = phoneField;
        this.phoneAlert = phoneAlert;
        this.addressField = addressField;
        this.addressAlert = addressAlert;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // A field passes only when it holds at least one non-whitespace character, so "   " is
            // rejected just like an empty field.
            if (this.nameField.getString().length() != 0 && !"".equals(this.nameField.getString().trim())) {
                if (this.phoneField.getString().length() != 0 && !"".equals(this.phoneField.getString().trim())) {
                    if (this.addressField.getString().length() != 0 && !"".equals(this.addressField.getString().trim())) {
                        // nut dong y
                        GameCanvas.showWaiting();
                        // The second argument is always the fixed string "1". The three field
                        // values are sent as typed, without trimming.
                        AccountApi.modifyPassword(this.nameField.getString(),
                                "1", this.phoneField.getString(), this.addressField.getString());
                        GameCanvas.midlet.display
                                .setCurrent(GameCanvas.instance);
                    } else {
                        // -2 is Alert.FOREVER, so the alert stays on screen until the user
                        // dismisses it instead of timing out.
                        this.addressAlert.setTimeout(-2);
                        GameCanvas.midlet.display.setCurrent(this.addressAlert);
                    }
                } else {
                    this.phoneAlert.setTimeout(-2);
                    GameCanvas.midlet.display.setCurrent(this.phoneAlert);
                }
            } else {
                this.nameAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.nameAlert);
            }
        } else if (command == this.cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
