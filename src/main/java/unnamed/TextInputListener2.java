/*
 * Handles an OK and cancel text box owned by a panel. OK prints the panel's slot and, for slot 37,
 * hands the entered text to the panel's loadPage. Both commands then give the display back to the
 * game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class TextInputListener2
        implements CommandListener {

    private final Command okCommand;
    private final TextField inputField;
    private final Command cancelCommand;
    private final GangPanel owner;

    TextInputListener2(GangPanel panel, Command okCmd, TextField field, Command cancelCmd) {
        owner = panel;
        okCommand = okCmd;
        inputField = field;
        cancelCommand = cancelCmd;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // The slot is read twice, once for this console line and once for the switch below.
            System.out.println(owner.getSlot());
            // Only slot 37 uses the entered text. Other slots just close the box.
            switch (owner.getSlot()) {
                case 37:
                    owner.loadPage(inputField.getString());
                    break;
            }
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
