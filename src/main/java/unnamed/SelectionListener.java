/*
 * Handles the four commands of a chat entry form. Confirm sends the typed text on the current chat
 * tab, or on channel 6 when the first choice is ticked. It addresses the text to the selected chat
 * item when there is one, then clears the draft. Save and face keep the text as a draft before
 * sending a request or opening the face form, and back discards the draft.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class SelectionListener
implements CommandListener {
    private final Command confirmCommand;
    private final TextLayout parentScreen;
    private final ChoiceGroup choiceGroup;
    private final TextField inputField;
    private final Command saveCommand;
    private final Command faceCommand;
    private final Command backCommand;

    SelectionListener(Command confirmCommand, TextLayout parentScreen, ChoiceGroup options, TextField input, Command saveCommand, Command faceCommand, Command backCommand) {
        this.confirmCommand = confirmCommand;
        this.parentScreen = parentScreen;
        this.choiceGroup = options;
        this.inputField = input;
        this.saveCommand = saveCommand;
        this.faceCommand = faceCommand;
        this.backCommand = backCommand;
    }

    public final void commandAction(Command c, Displayable d2) {
        if (c == this.confirmCommand) {
            // A type of -1 and an empty name are sent when no chat item is selected or no parent
            // screen was given.
            int sendType = -1;
            String sendName = "";
            int channelType = ChatPanel.currentTab;
            if (ChatPanel2.selectedIndex != -1 && this.parentScreen != null) {
                // Selecting the parent screen first means the tab, width and title read next come
                // from that item. The tab is read again because this call may change it.
                ChatPanel2.setSelectedItem(this.parentScreen);
                channelType = ChatPanel.currentTab;
                sendType = ChatPanel2.getSelectedItem().width;
                sendName = ChatPanel2.getSelectedItem().title;
            }
            // A ticked first choice overrides the tab whatever the selection; for example, tab 2
            // with the box ticked sends on channel 6.
            if (this.choiceGroup.isSelected(0)) {
                channelType = 6;
            }
            ChatPanel2.sendChatCommand(channelType, sendType, sendName, this.inputField.getString(), "");
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            ChatPanel2.chatDraft = "";
        } else if (c == this.saveCommand) {
            ChatPanel2.chatDraft = this.inputField.getString();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            NetworkClient.getInstance().sendCommand(524296);
            GameCanvas.showWaiting();
            // Save and face set reopenPrivateChat to false, while confirm and back leave it
            // unchanged.
            BattleManager.reopenPrivateChat = false;
        } else if (c == this.faceCommand) {
            ChatPanel2.chatDraft = this.inputField.getString();
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            UiFormLoader.getInstance().loadFormFiles("/ui/dat/face.ui", 73, false, null);
            BattleManager.reopenPrivateChat = false;
        } else if (c == this.backCommand) {
            GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
            ChatPanel2.chatDraft = "";
        }
    }
}
