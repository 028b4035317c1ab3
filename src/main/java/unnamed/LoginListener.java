/*
 * Checks two text fields when OK is chosen. The first field that is empty or blank brings up its
 * own alert. Only when both hold text are they copied into buttons 51 and 52 of the current scene,
 * after which the game canvas is shown again. Back returns to the canvas without copying.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class LoginListener
implements CommandListener {
    private final Command okCommand;
    private final TextField nameField;
    private final Alert emptyNameAlert;
    private final TextField secondField;
    private final Alert emptySecondAlert;
    private final Command backCommand;

    LoginListener(Command command, TextField textField, Alert alert, TextField textField2, Alert alert2, Command command2) {
        this.okCommand = command;
        this.nameField = textField;
        this.emptyNameAlert = alert;
        this.secondField = textField2;
        this.emptySecondAlert = alert2;
        this.backCommand = command2;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // A value made only of spaces counts as empty after trim; -2 is Alert.FOREVER, so the
            // alert stays until the user dismisses it.
            if (this.nameField.getString().length() == 0 || "".equals(this.nameField.getString().trim())) {
                this.emptyNameAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.emptyNameAlert);
            } else if (this.secondField.getString().length() == 0 || "".equals(this.secondField.getString().trim())) {
                this.emptySecondAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.emptySecondAlert);
            } else {
                SceneManager sceneManager = SceneManager.getInstance();
                PanelScreen componentGroup = sceneManager.getCurrent();
                // Assumes children 51 and 52 of the current scene exist and are ActionButtons;
                // anything else fails on the cast or the call.
                ActionButton actionButton = (ActionButton)componentGroup.findChildById(51);
                sceneManager = SceneManager.getInstance();
                componentGroup = sceneManager.getCurrent();
                ActionButton actionButton2 = (ActionButton)componentGroup.findChildById(52);
                actionButton.setInputText(this.nameField.getString());
                actionButton2.setInputText(this.secondField.getString());
                // The untrimmed strings are copied, so any surrounding spaces are kept; commands
                // other than OK and back leave the form showing.
                GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            }
        } else if (command == this.backCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
