/*
 * Handles the two commands of an error form. The confirm command does nothing. The cancel command
 * removes the error form's first item, empties the text field and shows the input form again. All
 * five references are fixed when the listener is built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class ClearFieldListener
	implements CommandListener
{
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.confirmCommand)
			return;
		// Form.delete(0) needs the error form to hold at least one item, or it throws
		// IndexOutOfBoundsException.
		if (command == this.cancelCommand)
		{
			// drop the error message, clear the input and go back to the input form
			errorForm.delete(0);
			field.setString("");
			GameCanvas.midlet.display.setCurrent(inputForm);
		}
	}

	ClearFieldListener(Command confirmCommand, Command cancelCommand, Form errorForm, TextField field, Form inputForm)
	{
		this.confirmCommand = confirmCommand;
		this.cancelCommand = cancelCommand;
		this.errorForm = errorForm;
		this.field = field;
		this.inputForm = inputForm;
	}

	private final Command confirmCommand;
	private final Command cancelCommand;
	private final Form errorForm;
	private final TextField field;
	private final Form inputForm;
}
