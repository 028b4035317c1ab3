/*
 * Copies a single text field into the owning ActionButton on OK, for slots 36, 38, 122, 131 and
 * 132. Cancel empties the button's text. Both then show the game canvas again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class TextEditListener implements CommandListener {
    private final Command okCommand;
    private final TextField textField;
    private final Command cancelCommand;
    private final ActionButton owner;

    TextEditListener(ActionButton owner, Command okCommand, TextField textField, Command cancelCommand) {
        this.owner = owner;
        this.okCommand = okCommand;
        this.textField = textField;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Empty input is stored as is, and any other slot only closes the form.
            switch (owner.getSlot()) {
                case 36: {
                    owner.setInputText(textField.getString());
                    break;
                }
                case 38: {
                    owner.setInputText(textField.getString());
                    break;
                }

                case 122:
                case 131:
                case 132: {
                    owner.setInputText(textField.getString());
                    break;
                }
            }
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == cancelCommand) {
            owner.setInputText("");
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
