/*
 * MIDlet entry point that creates one GameCanvas in its constructor, which also starts that
 * canvas's update thread, and makes it the current screen each time startApp runs.
 */
package test;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TestMidlet extends MIDlet {
	public Display display = null;
	private GameCanvas gameCanvas = null;

	public TestMidlet() {
		this.display = Display.getDisplay(this);
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas(this);
		}
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		display.setCurrent(gameCanvas);
	}
}
