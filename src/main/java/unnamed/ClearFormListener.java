/*
 * Handles the commands of a name and password form. The confirm command does nothing. The clear
 * command drops the form's first item, blanks both the name and password fields and then shows the
 * return form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ClearFormListener
        implements CommandListener {

    private final Command confirmCommand;
    private final Command clearCommand;
    private final Form form;
    private final TextField nameField;
    private final TextField passwordField;
    private final Form returnForm;

    ClearFormListener(GangPanel panel, Command confirmCmd, Command clearCmd, Form form, TextField nameField, TextField passField, Form returnForm) {
        confirmCommand = confirmCmd;
        clearCommand = clearCmd;
        this.form = form;
        this.nameField = nameField;
        passwordField = passField;
        this.returnForm = returnForm;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if( command == confirmCommand) {
            // do nothing
        } else if (command == clearCommand) {
            // The form must hold at least one item here, or Form.delete throws
            // IndexOutOfBoundsException before either field is reset.
            form.delete(0);
            nameField.setString("");
            passwordField.setString("");
            GameCanvas.midlet.display.setCurrent(returnForm);
        }
    }
}
