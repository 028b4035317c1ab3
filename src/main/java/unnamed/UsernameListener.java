/*
 * Reads a username when OK is pressed. If it is not blank, it sends the name with the selected
 * shape's type id under command 131089, shows the waiting indicator and returns to the game
 * canvas. Cancel just returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class UsernameListener implements CommandListener {

    private final Command okCommand;
    private final TextField usernameField;
    private final Form errorForm;
    private final Command cancelCommand;

    UsernameListener(Command okCmd, TextField field, Form form, Command cancelCmd) {
        okCommand = okCmd;
        usernameField = field;
        errorForm = form;
        cancelCommand = cancelCmd;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String username = usernameField.getString();
            // A name made only of whitespace counts as blank. Each such attempt appends another
            // message to the error form and switches the display to that form.
            if ("".equals(username.trim())) {
                errorForm.append("用户名不能为空,请重新输入!");
                GameCanvas.midlet.display.setCurrent(errorForm);
                return;
            }

            // The body is the type id followed by the name, the same order the register listener
            // writes for this command.
            ByteStream out = new ByteStream();
            PetBattler pet = GameController.selectedShape;
            out.writeInt(pet.typeId);
            out.writeUTF(username);
            NetworkClient.getInstance().sendCommandWithBody(131089, out);
            GameCanvas.showWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if( command == cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
