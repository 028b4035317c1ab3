/*
 * Handles the commands of a text-entry screen used for chat. OK sends the typed text to the
 * server, and the other commands only change screens or save state. Every branch switches the
 * display back to GameCanvas.instance. Cancel and face save the typed text in ChatPanel2.chatDraft
 * and set BattleManager.reopenPrivateChat. OK and back clear the draft instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class InputCommandListener implements CommandListener {
   private final Command okCommand;
   /**
    * Written into the outgoing message after the leading byte, so it tells the receiver which kind
    * of input was sent.
    */
   private final int inputType;
   private final TextField inputField;
   private final Command cancelCommand;
   private final Command faceCommand;
   private final Command backCommand;

   InputCommandListener(Command okCommand, int inputType, TextField inputField, Command cancelCommand, Command faceCommand, Command backCommand) {
      this.okCommand = okCommand;
      this.inputType = inputType;
      this.inputField = inputField;
      this.cancelCommand = cancelCommand;
      this.faceCommand = faceCommand;
      this.backCommand = backCommand;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Commands are matched by identity against the instances given to the constructor. Any other
      // command does nothing.
      if(command == this.okCommand) {
         ByteStream message;
         (message = new ByteStream()).writeByte((byte)1);
         message.writeInt(this.inputType);
         message.writeUTF("");
         message.writeUTF(this.inputField.getString());
         message.writeUTF("");
         NetworkClient client = NetworkClient.getInstance();
         client.sendCommandWithBody(524289, message);
         view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);
         ChatPanel2.chatDraft = "";
      } else if(command == this.cancelCommand) {
         // The draft is saved before leaving the screen. The listener then sends command 524296
         // and shows the waiting indicator.
         ChatPanel2.chatDraft = this.inputField.getString();
         view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);
         NetworkClient.getInstance().sendCommand(524296);
         view.canvas.GameCanvas.showWaiting();
         BattleManager.reopenPrivateChat = true;
      } else if(command == this.faceCommand) {
         ChatPanel2.chatDraft = this.inputField.getString();
         view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);
         // Opens the face form with id 73. The draft and the reopen flag are kept so the chat can
         // come back after a face is picked.
         UiFormLoader.getInstance().loadFormFiles("/ui/dat/face.ui", 73, false, null);
         BattleManager.reopenPrivateChat = true;
      } else if(command == this.backCommand) {
         view.canvas.GameCanvas.midlet.display.setCurrent(view.canvas.GameCanvas.instance);
         ChatPanel2.chatDraft = "";
      }

   }
}
