/*
 * Handles the commands of a one-field form. The OK command does nothing. The clear command removes
 * the form's first item, empties the text field and switches the display to the return form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ClearAndReturnListener implements CommandListener {

    private final Command okCommand;
    private final Command clearCommand;
    private final Form form;
    private final TextField field;
    private final Form returnForm;

    ClearAndReturnListener(Command okCmd, Command clearCmd, Form form, TextField field, Form returnForm) {
        okCommand  = okCmd;
        clearCommand  = clearCmd;
        this.form  = form;
        this.field  = field;
        this.returnForm  = returnForm;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // do nothing
        } else if (command == clearCommand) {
            // Form.delete throws IndexOutOfBoundsException when index 0 is out of range, so the
            // clear command relies on the form holding at least one item.
            form.delete(0);
            field.setString("");
            GameCanvas.midlet.display.setCurrent(returnForm);
        }
    }
}
