/*
 * Handles the OK and Cancel commands of a choice form opened from an ActionButton. On OK it copies
 * the chosen index into one of two byte settings, picked by the owner's slot, and then shows the
 * game canvas again. One listener class therefore serves both choice buttons.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import view.canvas.GameCanvas;

final class ChoiceCommandListener implements CommandListener {
    private final Command okCommand;
    private final ChoiceGroup choiceGroup;
    private final String[] options;
    private final Command cancelCommand;
    private final ActionButton owner;

    ChoiceCommandListener(ActionButton owner, Command okCommand, ChoiceGroup choiceGroup, String[] options, Command cancelCommand) {
        this.owner = owner;
        this.okCommand = okCommand;
        this.choiceGroup = choiceGroup;
        this.options = options;
        this.cancelCommand = cancelCommand;
    }

    /**
     * On OK, slot 125 writes Settings.byteSettingA and slot 126 writes byteSettingB. The stored
     * byte is then used straight away as the index into options for the owner's text, and the cast
     * keeps indices 0 to 127 unchanged. Any other slot changes nothing but still closes the form,
     * and Cancel closes it without touching the settings.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            switch (owner.getSlot()) {
                case 125: {
                    Settings.byteSettingA = (byte) choiceGroup.getSelectedIndex();
                    owner.setInputText(options[Settings.byteSettingA]);
                    break;
                }
                case 126: {
                    Settings.byteSettingB = (byte) choiceGroup.getSelectedIndex();
                    owner.setInputText(options[Settings.byteSettingB]);
                    break;
                }
            }
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        } else if (command == cancelCommand)
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
    }
}
