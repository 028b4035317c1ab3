/*
 * Handles the four commands of a text-entry form linked to a `ChatPanel2`. Commands are matched by
 * identity, unknown commands are ignored, and each matched branch switches the display back to
 * `GameCanvas.instance`. OK sends the typed text as chat command 1. Confirm and face both store
 * the text in `ChatPanel2.chatDraft` and set `BattleManager.reopenPrivateChat`; confirm then sends
 * network command 524296, while face loads the "/ui/dat/face.ui" form with id 73.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

final class TextInputListener implements CommandListener
{
	private final Command okCommand;
	private final TextField inputField;
	private final Command confirmCommand;
	private final Command faceCommand;
	private final Command cancelCommand;
	private final ChatPanel2 owner;
	
	TextInputListener( ChatPanel2 owner,
					Command okCommand, TextField inputField,
					Command confirmCommand, Command faceCommand,
					Command cancelCommand )
	{
	this.owner = owner;		
	this.okCommand = okCommand;
	this.inputField = inputField;
	this.confirmCommand = confirmCommand;
	this.faceCommand = faceCommand;
	this.cancelCommand = cancelCommand;
	}
	
	public final void commandAction( Command command, Displayable displayable )
	{
		if(command == okCommand)
		{
			// `ChatPanel2.selectedIndex` must be a valid index into the owner's message array, or
			// this line throws ArrayIndexOutOfBoundsException.
			ChatPanel2.setSelectedItem(ChatPanel2.getMessages(owner)[ChatPanel2.selectedIndex]) ;
			// The selected message's `width` field is passed as the second argument, and the typed
			// text as the fourth.
			ChatPanel2.sendChatCommand(1, ChatPanel2.getSelectedItem().width, "", inputField.getString(), "");
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
		} else
		if(command == confirmCommand)
		{
			// Stores the typed text in ChatPanel2.chatDraft before leaving the form, then sends
			// command 524296 and shows the waiting indicator.
			ChatPanel2.chatDraft = inputField.getString();
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
			NetworkClient.getInstance().sendCommand(524296);
			GameCanvas.showWaiting();
			BattleManager.reopenPrivateChat = true;
		} else
		if(command == faceCommand)
		{
			// The typed text is saved before the form is replaced, just as in the confirm branch.
			ChatPanel2.chatDraft = inputField.getString();
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
			UiFormLoader.getInstance().loadFormFiles("/ui/dat/face.ui", 73, false, null);
			BattleManager.reopenPrivateChat = true;
		} else
		if(command == cancelCommand)
		{
			// Cancel leaves `ChatPanel2.chatDraft` unchanged and sends nothing.
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
		}
	}
}
