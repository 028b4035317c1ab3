/*
 * Validates text fields from a form and, if they pass, sends them to the server. On OK, the first
 * minCount fields are trimmed and each is checked for non-empty input and a minimum length; a
 * failure appends a message to the return form and shows it. On success, the entries are padded to
 * three, the channel string is appended, the body is sent as command 1769478, a waiting state is
 * shown and the main canvas returns. Cancel only returns to the main canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class InputFormListener implements CommandListener {

    private final Command cancelCommand;
    /**
     * Minimum trimmed length for each checked field, indexed like fields; it needs at least
     * minCount entries.
     */
    private final byte[] minLengths;
    private final Form returnForm;
    private final TextField[] fields;
    /**
     * Number of leading fields checked and sent; any later entries in fields are never read.
     */
    private final int minCount;
    private final Command okCommand;


    InputFormListener(
        PacketHandler6 h,
        Command okCommand,
        int cnt,
        TextField[] fields,
        Form from,
        byte[] lengths,
        Command cancelCommand) {
        this.okCommand = okCommand;
        this.minCount = cnt;
        this.fields = fields;
        this.returnForm = from;
        this.minLengths = lengths;
        this.cancelCommand = cancelCommand;
    }


    public final void commandAction(Command cmd, Displayable menu) {
        if (cmd == okCommand) {
            String t;
            ByteStream body;
            int i;
            body = new ByteStream();
            // Checking and writing happen in one pass; at the first failing field the half-built
            // body is dropped and nothing is sent.
            for (i = 0; i < minCount; i++) {
                int l = (t = fields[i].getString().trim()).length();
                if (l == 0) {
                    // Each failure appends another message, so repeated failures leave several
                    // messages on the form.
                    returnForm.append("输入内容不能为空,请重新操作!");
                    GameCanvas.midlet.display.setCurrent(returnForm);
                    return;
                } else if (l >= minLengths[i]) {
                    body.writeUTF(t);
                } else {
                    returnForm.append(new StringBuffer().append("输入内容不能小于").append(minLengths[i]).append(
                        "个字符,请重新操作!").toString());
                    GameCanvas.midlet.display.setCurrent(returnForm);
                    return;
                }
            }
            // pad to three text entries
            if ((i = 3 - minCount) > 0) {
                for (int i1 = 0; i1 < i; i1++) {
                    body.writeUTF("");
                }
            }
            body.writeUTF(GameCanvas.channel);
            // The request goes out before the waiting state is shown and the main canvas is made
            // current.
            NetworkClient.getInstance().sendCommandWithBody(1769478, body);
            GameCanvas.showWaiting();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (cmd == cancelCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
