/*
 * Checks a character-creation form when OK is pressed. If the checks pass, it changes the account
 * password and sends the name with the selected shape's type id under command 131089. It then
 * shows the waiting indicator and returns to the game canvas. Back returns to the canvas without
 * sending anything. Each rejected entry appends another message to the same form, so repeated
 * failures pile up lines there.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class RegisterListener
        implements CommandListener {

    private final Command okCommand;
    private final TextField nameField;
    private final TextField passwordField;
    private final TextField confirmField;
    private final Form messageForm;
    private final Command backCommand;

    RegisterListener(GangPanel panel, Command okCmd, TextField nameField, TextField passField, TextField confirmField, Form form, Command backCommand) {
        okCommand = okCmd;
        this.nameField = nameField;
        passwordField = passField;
        this.confirmField = confirmField;
        this.messageForm = form;
        this.backCommand = backCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String name = nameField.getString();
            String pass = passwordField.getString();
            String confirm = confirmField.getString();

            // The checks run in a fixed order with the mismatch check first, so a blank name
            // together with mismatched passwords reports only the mismatch.
            if (!pass.equals(confirm)) {
                messageForm.append("密码和密码确认必须一样,请重新输入!");
                GameCanvas.midlet.display.setCurrent(messageForm);
                return;
            }

            if ("".equals(name.trim())) {
                messageForm.append("角色名,请重新输入!");
                GameCanvas.midlet.display.setCurrent(messageForm);
                return;
            }

            // Once the mismatch check has passed, the password and confirmation are equal, so this
            // message appears only when both trim to empty.
            if ("".equals(pass.trim())) {
                if ("".equals(confirm.trim())) {
                    messageForm.append("密码不能为空,请重新输入!");
                    GameCanvas.midlet.display.setCurrent(messageForm);
                    return;
                }
            }

            // The password is changed before the name is sent, using login entries 0 and 1, the
            // fixed argument "1" and the new password text.
            AccountApi.modifyPassword(GameCanvas.getLoginInfo(0), "1", GameCanvas.getLoginInfo(1), pass);
            ByteStream out = new ByteStream();
            PetBattler pet = GameController.selectedShape;
            out.writeInt(pet.typeId);
            out.writeUTF(name);
            NetworkClient.getInstance().sendCommandWithBody(131089, out);
            GameCanvas.showWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == backCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
