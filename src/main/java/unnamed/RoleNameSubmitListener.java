/*
 * Handles the role name form. OK with a blank name appends a notice to the form and shows it
 * again. Any other name is sent as a UTF string under command 1310732, the waiting indicator is
 * shown and the game canvas is restored. Cancel restores the canvas without sending anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class RoleNameSubmitListener
	implements CommandListener
{
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.okCommand)
		{
			String str = this.nameField.getString();
			// The check uses trim, so a name made only of spaces counts as empty. Each failed try
			// appends one more notice to the form.
			if ("".equals(str.trim()))
			{
				this.form.append("角色名不能为空,请重新输入!");
				GameCanvas.midlet.display.setCurrent(this.form);
				return;
			}
			ByteStream stream = new ByteStream();
			// The untrimmed string is what gets sent, so leading and trailing spaces reach the
			// server.
			stream.writeUTF(str);
			NetworkClient.getInstance().sendCommandWithBody(1310732, stream);
			GameCanvas.showWaiting();
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
			return;
		}
		if (command == this.cancelCommand)
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
	}

	RoleNameSubmitListener(Command okCommand, TextField nameField, Form form, Command cancelCommand)
	{
		this.okCommand = okCommand;
		this.nameField = nameField;
		this.form = form;
		this.cancelCommand = cancelCommand;
	}

	private final Command okCommand;
	private final TextField nameField;
	private final Form form;
	private final Command cancelCommand;
}
