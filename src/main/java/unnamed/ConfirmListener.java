/*
 * Copies text from a native TextField form back into controls of a PanelScreen when OK is chosen,
 * then shows the game canvas again; cancel returns to the canvas without copying anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class ConfirmListener
implements CommandListener {
    private final Command okCommand;
    /**
     * Control ids parallel to fields: keys[i] names the child that receives fields[i], so fields
     * must be at least as long as keys.
     */
    private final byte[] keys;
    private final PanelScreen dataSet;
    private final TextField[] fields;
    private final Command cancelCommand;

    ConfirmListener(Command command, byte[] byArray, PanelScreen componentGroup, TextField[] textFieldArray, Command command2) {
        this.okCommand = command;
        this.keys = byArray;
        this.dataSet = componentGroup;
        this.fields = textFieldArray;
        this.cancelCommand = command2;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            int n = 0;
            while (n != this.keys.length) {
                // Children that are neither ActionButton nor GangPanel, or that are not found, are
                // skipped; a GangPanel takes the text through loadPage rather than as input text.
                Object object = this.dataSet.findChildById(this.keys[n]);
                if (object instanceof ActionButton) {
                    ((ActionButton)object).setInputText(this.fields[n].getString());
                } else if (object instanceof GangPanel) {
                    String string2 = this.fields[n].getString();
                    ((GangPanel)object).loadPage(string2);
                }
                ++n;
            }
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            return;
        }
        // Any command other than OK or cancel leaves the form showing.
        if (command == this.cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
