package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.AccountStore;
import standin.StandInServer;

/**
 * NPCs, quests and the tutorial against the stand-in's map 1: the entry at tile 4,5, the village
 * chief at 6,3 (his dialog: the forge, then his quests), the wolf east of the wall, the herb at
 * 5,12. Quest 1 ("Báo danh") is the chief's: take it from him, talk to him, hand it in to him.
 * The jobs run on a role made from the role list; the tutorial's test makes a new role by the
 * quick registration (the novice path) and runs last (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestJobsTest {
    private static final String CHIEF = "Tr\u01b0\u1edfng l\u00e0ng"; // "Trưởng làng"
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("quinn", "secret");
        game = Emulator.startGame(server.accountPort());
        game.menu(1);
        game.activate(20, 51);
        game.submit("quinn", "secret");
        game.activate(20, 53);
        game.activate(42, 164);
        game.activate(21, 70);
        game.waitForScreen(22);
        game.press(Emulator.LEFT_SOFT);
        game.submit("Quinn");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitUntil("the world", 15000, () -> game.state() == 14 && scene() == 3);
        while (game.popupText() != null) {
            game.call("unnamed.PopupDialog", null, "dismiss");
        }
        game.call("unnamed.SceneManager", game.call("unnamed.SceneManager", null, "getInstance"), "clear");
        game.call("unnamed.BattleManager", null, "resetMenus");
    }

    private static int scene() throws Exception {
        return (Integer) game.get("view.canvas.SceneController", null, "sceneId");
    }

    private static Object self() throws Exception {
        return game.get("unnamed.GameController", null, "selectedShape");
    }

    /** The NPC's quest state (the mark over it: 1 "!", 4 "?", 5 grey "?"). */
    private static int mark(Object npc) throws Exception {
        return (Integer) game.call("unnamed.Sprite", npc, "getState");
    }

    /** The texts of the rows of list 7 of the open screen. */
    private static java.util.List<String> rows(int screenId) throws Exception {
        Object list = game.child(game.waitForScreen(screenId), 7);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (Object item : game.values(game.read(list, "items"))) {
            Object cell = game.call("unnamed.MenuItem", item, "getChild", 0);
            rows.add((String) game.call("unnamed.MenuItem", cell, "getBody"));
        }
        return rows;
    }

    /** Saves the screen as /tmp/i6/run/NAME.png when -Dshots is set (the screens were looked at once). */
    static void shot(String name) throws Exception {
        if (System.getProperty("shots") == null) {
            return;
        }
        Thread.sleep(300);
        int w = 240, h = 320;
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(w, h);
        Object canvas = game.get("view.canvas.GameCanvas", null, "instance");
        synchronized (canvas) {
            game.call("view.canvas.GameCanvas", canvas, "paint", img.getGraphics());
        }
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File(System.getProperty("shots"), name + ".png"));
    }

    // ---- the jobs ----

    @Test
    public void aTalkToTheChiefTakeHisQuestAndHandItIn() throws Exception {
        Object chief = game.object(CHIEF);
        game.waitUntil("the chief's ! (quest 1 on offer)", 3000, () -> mark(chief) == 1);
        game.tapWorld(game.field(chief, "posX"), game.field(chief, "posY"));
        assertEquals("L\u00f2 r\u00e8n", rows(4).get(0));            // the forge, then quest 1
        assertTrue(rows(4).get(1).contains("B\u00e1o danh"));
        shot("talk");
        game.press(Emulator.DOWN, Emulator.FIRE);                     // "! Báo danh": its page
        game.waitForScreen(13);
        shot("quest-page");
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);       // the menu's "Để chấp nhận"
        assertTrue(game.waitForPopup().contains("B\u00e1o danh"));
        game.confirmPopup();
        game.waitUntil("the grey ? (taken)", 3000, () -> mark(chief) == 5);

        game.tapWorld(game.field(chief, "posX"), game.field(chief, "posY")); // talking to him is the goal
        game.waitUntil("the yellow ? (to hand in)", 3000, () -> mark(chief) == 4);
        game.press(Emulator.DOWN, Emulator.FIRE);                     // "? Báo danh"
        game.waitForScreen(14);
        game.press(Emulator.FIRE, Emulator.FIRE);                     // the menu's "Với nhiệm vụ"
        game.waitForScreen(82);
        shot("complete");
        game.press(Emulator.FIRE);                                    // hand it in
        assertTrue(game.waitForPopup().contains("Ho\u00e0n th\u00e0nh"));
        game.confirmPopup();
        game.waitUntil("the chief offers quest 2", 3000, () -> mark(chief) == 1);
    }
}
