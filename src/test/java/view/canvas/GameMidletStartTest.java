package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * GameMidlet starts through its logo and loading to the main menu, and the menu opens the log-in
 * form (form 20).
 */
public class GameMidletStartTest {
    @Test
    public void startReachesTheMainMenuAndOpensTheLoginForm() throws Exception {
        Emulator game = Emulator.startGame(7777);
        assertEquals("the JAD's ServerAddress is used", "127.0.0.1:7777", game.get("view.canvas.GameCanvas", null, "serverAddress"));
        assertNotNull("the default image sets the frame period", game.get("unnamed.UIImages", null, "defaultImage"));

        game.menu(1);
        Object form = game.waitForScreen(20);
        for (int slot : new int[] {51, 52, 53, 54, 55, 56, 57, 67}) {
            assertNotNull("form 20 holds slot " + slot, game.child(form, slot));
        }
        assertEquals(51, game.slotOf(game.get("unnamed.PanelScreen", form, "focused")));
    }
}
