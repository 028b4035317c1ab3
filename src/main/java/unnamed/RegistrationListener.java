/*
 * Handles the registration form's commands. On submit it checks the name, password and
 * confirmation fields in that order and shows the alert for the first check that fails. If every
 * check passes it sends a register request and returns to the game canvas behind a waiting
 * indicator. Back returns to the canvas without sending anything.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

final class RegistrationListener implements CommandListener {
	private final Command submitCommand;
	private final TextField nameField;
	private final Alert nameEmptyAlert;
	private final TextField passwordField;
	private final Alert passwordEmptyAlert;
	private final TextField confirmField;
	private final Alert confirmEmptyAlert;
	private final Alert mismatchAlert;
	private final Command backCommand;

	RegistrationListener(Command submitCommand, TextField nameField,
						  Alert nameEmptyAlert, TextField passwordField,
						  Alert passwordEmptyAlert, TextField confirmField,
						  Alert confirmEmptyAlert, Alert mismatchAlert,
						  Command backCommand) {
		this.submitCommand = submitCommand;
		this.nameField = nameField;
		this.nameEmptyAlert = nameEmptyAlert;
		this.passwordField = passwordField;
		this.passwordEmptyAlert = passwordEmptyAlert;
		this.confirmField = confirmField;
		this.confirmEmptyAlert = confirmEmptyAlert;
		this.mismatchAlert = mismatchAlert;
		this.backCommand = backCommand;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == submitCommand) {
			// The trim check also rejects a name made only of spaces, but the value sent later is
			// the untrimmed string.
			if (nameField.getString().length() == 0 ||
					"".equals(nameField.getString().trim())) {
				// -2 is Alert.FOREVER, so the alert stays up until the user dismisses it instead
				// of timing out.
				nameEmptyAlert.setTimeout(-2);
				GameCanvas.midlet.display.setCurrent(nameEmptyAlert);
				return;
			}
			if (passwordField.getString().length() == 0 ||
					"".equals(passwordField.getString().trim())) {
				passwordEmptyAlert.setTimeout(-2);
				GameCanvas.midlet.display.setCurrent(passwordEmptyAlert);
				return;
			}
			if (confirmField.getString().length() == 0 ||
					"".equals(confirmField.getString().trim())) {
				confirmEmptyAlert.setTimeout(-2);
				GameCanvas.midlet.display.setCurrent(confirmEmptyAlert);
				return;
			}
			// Compared exactly, so a difference in spaces or letter case counts as a mismatch.
			if (!passwordField.getString().equals(confirmField.getString())) {
				mismatchAlert.setTimeout(-2);
				GameCanvas.midlet.display.setCurrent(mismatchAlert);
				return;
			}

			String name = nameField.getString();
			String password = passwordField.getString();
			// Only the name and password come from the form; the other arguments are fixed
			// literals or values held by GameCanvas.
			AccountApi.register(name, GameCanvas.channel, "2011", password,
					"0", GameCanvas.platformName, "1.0.1.0",
					GameCanvas.deviceId);
			GameCanvas.showWaiting();
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
		} else if (command == backCommand) {
			GameCanvas.midlet.display.setCurrent(GameCanvas.instance);
		}
	}
}
