package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AccountStore;
import standin.StandInServer;

/**
 * The role jobs: choose a server, the role list (screen 21), create, delete and enter with a
 * role, quick register with quick new player (form 79), and quick enter.
 */
public class RoleJobsTest {
    /**
     * Set once in start and shared by every test; a role one test makes is still on the server for
     * the tests after it.
     */
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        game = Emulator.startGame(server.accountPort());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void backToTheMenu() throws Exception {
        // Puts the client back at the main menu, where both roleList's menu(1) and the quick
        // path's menu(0) begin.
        game.reset();
    }

    /** Logs in from the main menu and chooses the server: the role list comes from the server. */
    private Object roleList(String account, String password) throws Exception {
        // The account is added only when it is missing, so logging in again later, as deleteARole
        // does, reaches the same account and its role.
        if (server.accounts().account(account) == null) {
            server.accounts().addAccount(account, password);
        }
        game.menu(1);
        game.activate(20, 51);
        game.submit(account, password);
        game.activate(20, 53);
        game.activate(42, 164);
        return game.waitForScreen(21);
    }

    private void createRole(String account, String role) throws Exception {
        // Always logs in with "secret", the password roleList gives a new account.
        roleList(account, "secret");
        game.activate(21, 70);
        game.waitForScreen(22);
        game.press(Emulator.LEFT_SOFT);
        game.submit(role);
        // Stops on either outcome: state 14 when the name is accepted, or a popup when it is
        // refused, so the refused case does not wait out the timeout here.
        game.waitUntil("the game load", 5000, () -> game.state() == 14 || game.popupText() != null);
    }

    private AccountStore.Role madeRole(String account) throws Exception {
        // The server may store the role after the client has already moved on, so this polls
        // roles[0] for up to 5000 ms before reading it.
        game.waitUntil("the role on the server", 5000, () -> server.accounts().account(account).roles[0] != null);
        return server.accounts().account(account).roles[0];
    }

    private String label(Object screen, int slot) throws Exception {
        return (String) game.call("unnamed.AccountPanel", game.child(screen, slot), "getText");
    }

    @Test
    public void chooseAServerAndSeeTheRoleList() throws Exception {
        Object list = roleList("hank", "secret");
        // An empty role list shows "Trống" in slot 70 and a quantity of 0 in slot 72.
        assertEquals("Trống", label(list, 70));
        assertEquals(0, game.get("unnamed.AccountPanel", game.child(list, 72), "quantity"));
    }

    @Test
    public void createARoleAndRefuseATakenName() throws Exception {
        createRole("ivan", "Ivo");
        assertEquals(14, game.state());
        assertEquals("Ivo", madeRole("ivan").name);

        game.reset();
        // A second account asks for the same name; the server refuses it, the client drops back to
        // state 4, and judy gets no role.
        createRole("judy", "Ivo");
        assertTrue(game.waitForPopup().contains("đã tồn tại"));
        assertEquals(4, game.state());
        game.waitForScreen(21); // the role list comes in after the popup and the state
        assertNull(server.accounts().account("judy").roles[0]);
    }

    @Test
    public void deleteARole() throws Exception {
        createRole("kate", "Kat");
        madeRole("kate");
        // Logs in again so that the role list is fetched anew, this time holding the role just
        // made.
        game.reset();
        Object list = roleList("kate", "secret");
        assertEquals("Kat", label(list, 70));
        game.activate(21, 70);
        game.press(Emulator.DOWN, Emulator.FIRE); // the second entry: delete
        game.waitForPopup();
        game.press(Emulator.RIGHT_SOFT);          // the dialog confirms on the right
        game.waitUntil("the refreshed list", 5000, () -> "Trống".equals(label(game.screen(21), 70)));
        assertNull(server.accounts().account("kate").roles[0]);
    }

    @Test
    public void enterTheGameWithARole() throws Exception {
        createRole("liam", "Lia");
        madeRole("liam");
        game.reset();
        roleList("liam", "secret");
        game.activate(21, 70);
        game.press(Emulator.FIRE); // the first entry: enter the game
        game.waitUntil("the game load", 5000, () -> game.state() == 14);
        // Login info 6 holds the entered role's id as a string, which must match the id the server
        // gave the role.
        assertEquals(String.valueOf(server.accounts().account("liam").roles[0].id),
                game.call("view.canvas.GameCanvas", null, "getLoginInfo", 6));
    }

    @Test
    public void quickRegisterThenQuickNewPlayerThenQuickEnter() throws Exception {
        game.menu(0);
        game.waitForScreen(79);
        // After a quick register, login info 0 holds the account name that was made, and the
        // server must know that name.
        String account = (String) game.call("view.canvas.GameCanvas", null, "getLoginInfo", 0);
        assertNotNull(server.accounts().account(account));
        game.press(Emulator.LEFT_SOFT);
        // Login info 6 starts empty and is filled once the quick new player's role comes back.
        game.waitUntil("the new role's id", 5000, () -> !"".equals(game.call("view.canvas.GameCanvas", null, "getLoginInfo", 6)));
        AccountStore.Role made = server.accounts().account(account).roles[0];
        assertEquals(String.valueOf(made.id), game.call("view.canvas.GameCanvas", null, "getLoginInfo", 6));

        game.toMenu(); // the stored account and role stay: the first entry is now quick enter
        game.menu(0);
        game.waitUntil("the game load", 5000, () -> game.state() == 14);

        game.toMenu();
        // Stores a role id 1000 above the real one, so quick enter asks for an unknown role and
        // gets the "không tồn tại" popup back at state 4.
        game.call("view.canvas.GameCanvas", null, "setLoginInfo", 6, String.valueOf(made.id + 1000));
        game.call("view.canvas.GameCanvas", null, "saveLoginInfo");
        game.menu(0);
        assertTrue(game.waitForPopup().contains("không tồn tại"));
        assertEquals(4, game.state());
    }
}
