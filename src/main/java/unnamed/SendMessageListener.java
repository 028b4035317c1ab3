/*
 * Handles OK and cancel on a text-entry form for sending a message: blank text, such as "  ",
 * shows an alert that stays until dismissed; otherwise the text is written as UTF into a
 * ByteStream and sent as command 1900548, a waiting indicator is shown and the game canvas
 * returns. Cancel only returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class SendMessageListener implements CommandListener
{
    private final Command              okCommand;
    private final TextField            messageInput;
    private final Alert                emptyAlert;
    private final Command              cancelCommand;

    SendMessageListener(Command okCommand, TextField textField, Alert alert, Command cancelCommand)
    {
        this.okCommand = okCommand;
        this.messageInput = textField;
        this.emptyAlert = alert;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable disp)
    {
        if (command == this.okCommand)
        {
            if (this.messageInput.getString().length() == 0 || "".equals(this.messageInput.getString().trim()))
            {
                this.emptyAlert.setTimeout(-2);
                GameCanvas.midlet.display.setCurrent(this.emptyAlert);
                return;
            }

            ByteStream message = new ByteStream();
            // The body is just this one string, untrimmed, so leading and trailing spaces are sent
            // as typed.
            message.writeUTF(this.messageInput.getString());
            NetworkClient.getInstance().sendCommandWithBody(1900548, message);
            GameCanvas.showWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
        else if (command == this.cancelCommand)
        {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
