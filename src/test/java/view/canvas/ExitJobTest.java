package view.canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu's exit form (216): the right soft key ends the MIDlet. */
public class ExitJobTest {
    @Test
    public void exitTheGame() throws Exception {
        Emulator game = Emulator.startGame(7777);
        game.menu(3);
        game.waitForScreen(216);
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
    }
}
