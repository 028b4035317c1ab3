/*
 * Runs three main-menu jobs on one emulator session against a StandInServer: the about screen, the
 * popup shown when the server stops during a login, and leaving to the portal. Each test first
 * resets the client to the main menu. The second test stops the server and the third ends the
 * MIDlet, so the name order keeps each test working on what the earlier ones leave.
 */
package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import standin.StandInServer;

/**
 * About, the "disconnected" popup, and leaving to the portal, from the main menu. The last one
 * ends the MIDlet, so the methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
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

    @Test
    public void aboutShowsTheVersionAndCloses() throws Exception {
        game.reset();
        game.menu(2);
        Object text = game.child(game.waitForScreen(209), 210);
        // The about text is read from the panel's content field and must contain the version
        // string.
        assertTrue(((String) game.get("unnamed.GangPanel", text, "content")).contains("1.0.1.0"));
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the menu", 5000, () -> game.screen(209) == null);
    }

    @Test
    public void disconnectedPopupWhenTheServerGoesAway() throws Exception {
        game.reset();
        // Adds an account so the login on the next steps succeeds and reaches screen 21.
        server.accounts().addAccount("mona", "secret");
        game.menu(1);
        game.activate(20, 51);
        game.submit("mona", "secret");
        game.activate(20, 53);
        game.activate(42, 164);
        game.waitForScreen(21);
        // Stopping the server while screen 21 is open makes the client show the disconnect popup
        // and drop that screen.
        server.stop();
        assertTrue(game.waitForPopup().contains("断开连接"));
        assertEquals(4, game.state());
        assertNull(game.screen(21));
    }

    @Test
    public void exitToThePortal() throws Exception {
        game.reset();
        // Slots 0 and 1 of the login info are the name and the password used in the portal
        // request; the '&' in the password must arrive escaped as %26.
        game.call("view.canvas.GameCanvas", null, "setLoginInfo", 0, "nina");
        game.call("view.canvas.GameCanvas", null, "setLoginInfo", 1, "se&cret");
        final List<String> requests = new ArrayList<String>();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy records every platformRequest argument and forwards every call to the real
        // MicroEmulator, so the client behaves as before.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                    }
                    return method.invoke(emulator, args);
                }));
        game.menu(3);
        game.waitForScreen(216);
        game.press(Emulator.FIRE);
        game.waitUntil("the portal request", 5000, () -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).startsWith("http://portal.example/gw?game=mzcq&u=nina&p=se%26cret&"));
        // The current MIDlet changes once the client ends after the portal request.
        game.waitUntil("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
