/*
 * Applies a single text field to the ActionButton that opened it. OK copies the text into the
 * button for the slots handled below, and Cancel clears the button's text. Both then show the game
 * canvas again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ProfileEditListener implements CommandListener {

    private final Command okCommand;
    private final TextField textField;
    private final Command cancelCommand;
    private final ActionButton owner;

    ProfileEditListener(ActionButton actionButton, Command command_ok, TextField textfield, Command command_canel) {
        owner = actionButton;
        okCommand = command_ok;
        textField = textfield;
        cancelCommand = command_canel;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String s;
            // Slots 65, 36, 38, 66 and 58 take the text exactly as typed, even when it is empty.
            // Any other slot leaves the button unchanged but still closes the form.
            switch (owner.getSlot()) {
                case 65: {
                    owner.setInputText(textField.getString());
                    break;
                }
                case 36: {
                    owner.setInputText(textField.getString());
                    break;
                }

                case 38: {
                    owner.setInputText(textField.getString());
                    break;
                }

                case 66: {
                    owner.setInputText(textField.getString());
                    break;
                }

                case 58: {
                    owner.setInputText(textField.getString());
                    break;
                }

                // Slots 51 and 52 trim the input and ignore a blank result, so an emptied field
                // keeps the previous text; for example, "  ab " becomes "ab", while "   " changes
                // nothing.
                case 51: {
                    s = textField.getString().trim();
                    if (!"".equals(s)) {
                        owner.setInputText(s);
                    }
                    break;
                }

                case 52: {
                    s = textField.getString().trim();
                    if (!"".equals(s)) {
                        owner.setInputText(s);
                    }
                    break;
                }
            }

            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else {
            // Commands other than OK and Cancel are ignored and leave the form on screen.
            if (command == cancelCommand) {
                owner.setInputText("");
                GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
                return;
            }

        }
    }
}
