/*
 * Saves a choice group's selection into a byte setting as soon as it changes: slot 125 writes
 * byteSettingA and slot 126 writes byteSettingB. It then shows the game canvas again, so a single
 * pick closes the form.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import view.canvas.GameCanvas;

final class ChoiceItemListener implements ItemStateListener {
    private final ChoiceGroup choiceGroup;
    private final ActionButton owner;

    ChoiceItemListener(ActionButton owner, ChoiceGroup choiceGroup) {
        this.owner = owner;
        this.choiceGroup = choiceGroup;
    }

    public final void itemStateChanged(Item item) {
        // Events from any other item are ignored. Unlike the command listener, this path does not
        // update the owner's text.
        if (item == choiceGroup) {
            switch (owner.getSlot()) {
                case 125: {
                    Settings.byteSettingA = (byte) choiceGroup.getSelectedIndex();
                    break;
                }
                case 126: {
                    Settings.byteSettingB = (byte) choiceGroup.getSelectedIndex();
                    break;
                }
            }
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
        }
    }
}
