/*
 * Handles the two commands of a name-entry form: OK with an empty or whitespace-only name shows an
 * alert and stays on the form, otherwise the untrimmed text goes to PanelScreen.createRole and the
 * game canvas is shown again; cancel returns to the canvas without creating anything. Other
 * commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class NameInputListener implements CommandListener
{
    private final Command              okCommand;
    private final TextField            nameInput;
    private final Alert                emptyAlert;
    private final Command              cancelCommand;

    NameInputListener(Command okCommand, TextField textField, Alert alert, Command cancelCommand)
    {
        this.okCommand = okCommand;
        this.nameInput = textField;
        this.emptyAlert = alert;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable disp)
    {
        if (command == this.okCommand)
        {
            if (this.nameInput.getString().length() == 0 || "".equals(this.nameInput.getString().trim()))
            {
                // -2 is Alert.FOREVER, so the alert waits for dismissal, after which MIDP restores
                // the form that was current.
                this.emptyAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.emptyAlert);
                return;
            }

            PanelScreen.createRole(this.nameInput.getString());
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
        else if (command == this.cancelCommand)
        {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
