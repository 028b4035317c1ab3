/*
 * Applies a four-field edit form. On OK the four values, with empty ones read as "0", are written
 * as two pairs onto buttons 131 and 132 of panel 46. Both OK and Cancel switch the canvas back to
 * full-screen mode and show it again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class PairEditListener implements CommandListener {
    private final Command okCommand;
    private final TextField firstField;
    private final TextField secondField;
    private final TextField thirdField;
    private final TextField fourthField;
    private final Command cancelCommand;

    PairEditListener(Command okCommand, TextField firstField, TextField secondField, TextField thirdField, TextField fourthField, Command cancelCommand) {
        this.okCommand = okCommand;
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Each empty field becomes "0", so both buttons always get two values; for example,
            // fields "5", "", "7" and "2" give the pairs 5/0 and 7/2.
            String first = firstField.getString();
            if ("".equals(first)) {
                first = "0";
            }
            String second = secondField.getString();
            if ("".equals(second)) {
                second = "0";
            }
            String third = thirdField.getString();
            if ("".equals(third)) {
                third = "0";
            }
            String fourth = fourthField.getString();
            if ("".equals(fourth)) {
                fourth = "0";
            }
            PanelScreen panel = SceneManager.getInstance().findById(46);
            ActionButton firstButton = (ActionButton) panel.findChildById(131);
            // The displayed text places a fixed markup fragment after each value for the text
            // renderer. Meanwhile firstText and secondText keep the bare values.
            firstButton.setInputText(first + "</&<16><16>103></#ffff00>" + second + "</&<16><16>102></#ffff00>");
            firstButton.firstText = first;
            firstButton.secondText = second;
            ActionButton secondButton = (ActionButton) panel.findChildById(132);
            secondButton.setInputText(third + "</&<16><16>103></#ffff00>" + fourth + "</&<16><16>102></#ffff00>");
            secondButton.firstText = third;
            secondButton.secondText = fourth;
            // Full-screen mode is set again before the canvas is shown, on both the OK and the
            // Cancel path.
            GameCanvas.instance.setFullScreenMode(true);
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == cancelCommand) {
            GameCanvas.instance.setFullScreenMode(true);
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
