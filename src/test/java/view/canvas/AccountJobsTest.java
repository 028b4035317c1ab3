/*
 * Runs the game in an Emulator against StandInServer and drives its forms by screen and field id,
 * checking both what the game shows and what the server's account store holds. The server and the
 * game start once for the whole class. backToTheMenu resets the game before each test, but
 * accounts persist in the store, so each test uses its own account name. As the tests use them,
 * field 51 opens the account and password entry, 53 logs in, 54 registers and 55 changes the
 * password.
 */
package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * The account jobs of the log-in form (form 20) and the Dangle form (220), each from the main
 * menu, against the stand-in servers.
 */
public class AccountJobsTest {
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        // The game is pointed at the server's account port; the game port is learned later from
        // the server list.
        game = Emulator.startGame(server.accountPort());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void backToTheMenu() throws Exception {
        // reset returns the game to the main menu, so every test begins by choosing a menu entry.
        game.reset();
    }

    /** Opens form 20 and fills account and password through the form that field 51 opens. */
    private void logInForm(String account, String password) throws Exception {
        game.menu(1);
        fill(20, account, password);
    }

    private void fill(int screenId, String account, String password) throws Exception {
        game.activate(screenId, 51);
        game.submit(account, password);
        // Filling in is finished once the game's canvas is the current screen again.
        game.waitUntil("the canvas", 5000, () -> game.current() == game.get("view.canvas.GameCanvas", null, "instance"));
    }

    @Test
    public void registerAnAccountAndLandOnTheServerList() throws Exception {
        game.menu(1);
        game.activate(20, 54);
        // The values are account, password and confirmation; when the two passwords match, the
        // account is registered.
        game.submit("carol", "pw1234", "pw1234");
        Object list = game.child(game.waitForScreen(42), 164);
        // Child 164 of screen 42 is the server list, and one row means the list has arrived.
        game.waitUntil("the server rows", 5000,
                () -> (Integer) game.call("unnamed.EffectQueue", game.get("unnamed.ScrollableListPanel", list, "items"), "getSize") == 1);
        assertEquals("pw1234", server.accounts().account("carol").password());
        // getLoginInfo(0) holds the account name after registering.
        assertEquals("carol", game.call("view.canvas.GameCanvas", null, "getLoginInfo", 0));

        // Registering the same name a second time brings a popup and leaves the first password in
        // the store.
        game.reset();
        game.menu(1);
        game.activate(20, 54);
        game.submit("carol", "other1", "other1");
        assertTrue(game.waitForPopup().contains("đã tồn tại"));
        assertEquals("pw1234", server.accounts().account("carol").password());
    }

    @Test
    public void registrationRefusesADifferentConfirmation() throws Exception {
        game.menu(1);
        game.activate(20, 54);
        game.submit("dave", "pw1234", "pw9999");
        game.waitUntil("an alert", 5000, () -> game.current() instanceof Alert);
        assertNull(server.accounts().account("dave"));
    }

    @Test
    public void logInAndSeeTheServerList() throws Exception {
        // '&' would end the password parameter if the request did not encode it
        server.accounts().addAccount("bob", "se&cret");
        logInForm("bob", "se&cret");
        game.activate(20, 53);
        Object list = game.child(game.waitForScreen(42), 164);
        Object row = game.call("unnamed.EffectQueue", game.get("unnamed.ScrollableListPanel", list, "items"), "getAt", 0);
        // The row's caption is the server's name, 1, and its hint is the game address with the
        // server's game port.
        assertEquals("1", game.call("unnamed.MenuItem", row, "getCaption"));
        assertEquals("127.0.0.1:" + server.gamePort(), game.call("unnamed.MenuItem", row, "getHint"));
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() throws Exception {
        server.accounts().addAccount("erin", "secret");
        game.menu(1);
        // Logging in with both fields empty brings a popup first; it is confirmed so the form can
        // be used again.
        game.activate(20, 53);
        assertTrue(game.waitForPopup().contains("trống"));
        game.confirmPopup();

        fill(20, "erin", "wrong1");
        game.activate(20, 53);
        assertTrue(game.waitForPopup().contains("Mật khẩu là không chính xác"));
        // After a wrong password, no server list opens.
        assertNull(game.screen(42));
    }

    @Test
    public void changePasswordOverTheGameConnection() throws Exception {
        server.accounts().addAccount("frank", "secret");
        // The request goes out on the game connection, so a server is chosen first.
        logInForm("frank", "secret");
        game.activate(20, 53);
        // Choosing the server opens the role list (21), and the right soft key leaves it.
        game.activate(42, 164);
        game.waitForScreen(21);
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the role list to close", 5000, () -> game.screen(21) == null);
        Thread.sleep(500); // closing the game connection may show the "disconnected" popup
        if (game.popupText() != null) {
            game.confirmPopup();
        }

        game.menu(1);
        game.activate(20, 55);
        // The second value is checked as the old password, so wrong1 is refused and the store
        // keeps secret.
        game.submit("frank", "wrong1", "newpw1");
        assertTrue(game.waitForPopup().contains("không, hãy thử lại"));
        assertEquals("secret", server.accounts().account("frank").password());
        game.confirmPopup();

        game.activate(20, 55);
        game.submit("frank", "secret", "newpw1");
        assertTrue(game.waitForPopup().contains("thành công"));
        assertEquals("newpw1", server.accounts().account("frank").password());
    }

    @Test
    public void dangleLogInOnThisChannel() throws Exception {
        // Menu entry 4 opens the Dangle form 220; submitting it with empty fields fails first.
        game.menu(4);
        game.activate(220, 53);
        assertTrue(game.waitForPopup().contains("thất bại"));
        game.confirmPopup();

        fill(220, "gina", "pw1234");
        game.activate(220, 53);
        assertNotNull(game.child(game.waitForScreen(221), 164));
        // The account is stored under its name with dl_ in front, and getLoginInfo(8) reads DL.
        assertEquals("pw1234", server.accounts().account("dl_gina").password());
        assertEquals("DL", game.call("view.canvas.GameCanvas", null, "getLoginInfo", 8));
    }
}
