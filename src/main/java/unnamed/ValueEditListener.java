/*
 * Reads two text fields on OK, turning an empty field into "0", and passes both values with the
 * stored slot to ActionButton.handleResult. OK and Cancel then restore full-screen mode and show
 * the game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ValueEditListener implements CommandListener {
    private final Command okCommand;
    private final TextField firstField;
    private final TextField secondField;
    private final int slot;
    private final Command cancelCommand;

    ValueEditListener(Command okCommand, TextField firstField, TextField secondField, int slot, Command cancelCommand) {
        this.okCommand = okCommand;
        this.firstField = firstField;
        this.secondField = secondField;
        this.slot = slot;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // With fields "12" and "" the call becomes handleResult(slot, "12", "0"). No number
            // parsing happens here, so the text is passed on unchanged.
            String first = firstField.getString();
            if ("".equals(first)) {
                first = "0";
            }
            String second = secondField.getString();
            if ("".equals(second)) {
                second = "0";
            }
            ActionButton.handleResult(slot, first, second);
            GameCanvas.instance.setFullScreenMode(true);
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == cancelCommand) {
            GameCanvas.instance.setFullScreenMode(true);
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
