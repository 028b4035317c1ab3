/*
 * Command listener that, on its OK command, deletes the first item of the edit form and switches
 * the display to the return form; any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import view.canvas.GameCanvas;

final class DeleteItemListener implements CommandListener {
    private final Command okCommand;
    private final Form editForm;
    private final Form returnForm;


    DeleteItemListener(PacketHandler6 h, Command okCommand, Form from, Form to) {
        this.okCommand = okCommand;
        this.editForm = from;
        this.returnForm = to;
    }


    public final void commandAction(Command cmd, Displayable menu) {
        if (cmd == okCommand) {
            // Form.delete(0) throws if the form is empty, and the display switch is then skipped.
            editForm.delete(0);
            GameCanvas.midlet.display.setCurrent(returnForm);
        }
    }
}
