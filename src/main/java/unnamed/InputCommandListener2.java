/*
 * Handles the OK and Cancel commands of a text-input screen. On OK it packs the typed text into a
 * body chosen by the menu id, sends a command with that same id, then puts the game canvas back on
 * the display. Cancel only restores the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class InputCommandListener2 implements CommandListener {

    private final Command okCommand;
    private final int menuId;
    private final TextField inputField;
    private final Command cancelCommand;

    InputCommandListener2(GangPanel panel, Command ok, int menuId, TextField field, Command cancel) {
        this.okCommand = ok;
        this.menuId = menuId;
        this.inputField = field;
        this.cancelCommand = cancel;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.okCommand) {
            ByteStream os = new ByteStream();
            PanelScreen screen;

            // Id 917519 also reloads panel child 139 of the current screen with the same text. Any
            // id not listed here sends an empty body.
            switch (this.menuId) {
                case 917519:
                    os.writeUTF(this.inputField.getString());
                    screen = SceneManager.getInstance().getCurrent();

                    GangPanel gangPanel = (GangPanel) screen.findChildById(139);
                    gangPanel.loadPage(this.inputField.getString());
                    break;

                case 917520:
                    os.writeUTF(this.inputField.getString());
                    break;
            }

            // The menu id doubles as the command id sent to the server.
            NetworkClient.getInstance().sendCommandWithBody(this.menuId, os);
            view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);

        } else if (cmd == this.cancelCommand) {
            view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);
        }
    }
}
