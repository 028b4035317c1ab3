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
        game = Emulator.startWithNewRole(server.accountPort(), "quinn", "secret", "Quinn");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitForTheWorld();
        game.closeWhatIsOpen();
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
        return rows(screenId, 7);
    }

    private static java.util.List<String> rows(int screenId, int slot) throws Exception {
        Object list = game.child(game.waitForScreen(screenId), slot);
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

    @Test
    public void bTheNpcListWalksToThePickedNpcAndTalks() throws Exception {
        Object chief = game.object(CHIEF);
        game.hold(Emulator.DOWN, 1500);                              // away from the chief
        assertTrue(!near(chief));
        quickMenu('2');                                               // "(2) bản đồ pathfinding"
        assertTrue(rows(62, 159).get(0).endsWith(CHIEF));             // the map's NPCs, then its gate
        shot("npc-list");
        game.press(Emulator.FIRE);
        game.waitForScreen(4);                                        // walked there, and talks
        assertTrue(near(chief));
    }

    @Test
    public void cTheEventsFindTheWayAndTheQuestLogAbandons() throws Exception {
        Object chief = game.object(CHIEF);
        game.hold(Emulator.DOWN, 1500);
        quickMenu('1');                                               // "A. Hoạt động công bố": screen 60
        assertTrue(rows(60).get(0).startsWith("G\u1eb7p th\u1ee3 s\u0103n")); // quest 2, on offer by the chief
        shot("events");
        game.press(Emulator.FIRE, Emulator.FIRE);                     // its menu: "Tự động tìm đường"
        game.waitForScreen(4);                                        // at the chief: his dialog
        assertTrue(near(chief));
        game.press(Emulator.DOWN, Emulator.FIRE);                     // "! Gặp thợ săn"
        game.waitForScreen(13);
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);      // take it
        game.confirmPopup();
        game.waitUntil("no ! over the chief", 3000, () -> mark(chief) == 0);

        game.press(Emulator.RIGHT_SOFT, '2');                         // the menu's "2 - nhiệm vụ"
        assertTrue(rows(15).get(0).contains("\u0111ang l\u00e0m"));  // "(đang làm)"
        shot("quest-log");
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // "3" abandon
        game.waitForPopup();
        game.confirmPopup();
        game.waitUntil("the list emptied", 3000, () -> rows(15).isEmpty());
        game.waitUntil("the chief's ! again", 3000, () -> mark(chief) == 1);
    }

    @Test
    public void dTheQuickMenuOnOneselfAnswersEachEntry() throws Exception {
        game.tapWorld(24 + 12, 6 * 24 + 12);                          // tile 1,6: nothing within 90 px, the chief past 125
        game.waitUntil("there", 8000, () -> game.field(self(), "posX") / 24 == 1 && game.field(self(), "posY") / 24 == 6
                && !(Boolean) game.read(self(), "isMoving"));
        game.waitUntil("self selected", 3000, () -> game.get("unnamed.GameController", null, "selectedObject") == self());
        game.press(Emulator.FIRE);
        assertTrue(npcMenuShown());
        shot("quick-menu");
        int[] screens = {60, 62, 219, 0, 0, 0, 83};
        for (int k = 0; k < 7; k++) {
            if (k == 4) {                                             // (5): the rankings, GameMenuJobsTest's
                continue;
            }
            game.press((char) ('1' + k));
            int screen = screens[k];
            if (screen != 0) {
                game.waitForScreen(screen);
                game.press(Emulator.RIGHT_SOFT);
                game.waitUntil("closed", 3000, () -> game.screen(screen) == null);
                if (screen == 219) {                                  // the shortcut-bar setup under it
                    game.press(Emulator.RIGHT_SOFT);
                    game.waitUntil("37 closed", 3000, () -> game.screen(37) == null);
                }
            } else {
                assertNotNull(game.waitForPopup());
                game.confirmPopup();
            }
            assertTrue("the menu stays", npcMenuShown());
        }
    }

    private static boolean npcMenuShown() throws Exception {
        return (Boolean) game.call("unnamed.SelectionMenu", game.get("unnamed.BattleManager", null, "npcMenuList"), "isVisible");
    }

    private static void quickMenu(char entry) throws Exception {
        game.press(Emulator.LEFT_SOFT);
        assertTrue(npcMenuShown());
        game.press(entry);
    }

    /** Within the reach of a talk (PetBattler's ATTACK_RANGE, the client's own test). */
    private static boolean near(Object npc) throws Exception {
        return (Boolean) game.call("unnamed.GameController", null, "isWithinRange", game.field(self(), "posX"),
                game.field(self(), "posY"), game.field(npc, "posX"), game.field(npc, "posY"), 30);
    }

    @Test
    public void eTheTutorialLeadsANewRoleThroughItsFirstQuest() throws Exception {
        game.reset();
        game.menu(0);                                                 // quick register: the novice path
        game.waitForScreen(79);
        game.press(Emulator.LEFT_SOFT);                               // quick new player: into the world
        Object tutorial = game.call("unnamed.TutorialGuide", null, "getInstance");
        game.waitUntil("the tutorial", 15000, () -> game.scene() == 3 && (Boolean) game.call("unnamed.TutorialGuide", tutorial, "isActive"));
        shot("tutorial");
        game.press(Emulator.FIRE);                                    // "press fire to take a quest": the guide
        assertTrue(rows(4).get(0).contains("B\u00e1o danh"));
        game.press(Emulator.FIRE);                                    // its page
        game.waitForScreen(13);
        game.press(Emulator.FIRE);                                    // the option "Chấp nhận và tìm đường"
        shot("tutorial-option");
        game.press(Emulator.FIRE);                                    // walks to the chief, who talks
        game.waitUntil("the chief's dialog", 15000, () -> game.screen(4) != null);
        game.press(Emulator.FIRE);                                    // his "? Báo danh": its page
        game.waitForScreen(14);
        game.press(Emulator.FIRE, Emulator.FIRE);                     // the option "Với nhiệm vụ": hand it in
        game.waitForScreen(82);
        assertEquals(false, game.call("unnamed.TutorialGuide", tutorial, "isActive"));
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPopup().contains("B\u00e1o danh"));
        game.confirmPopup();
        for (int part = 1; part <= 2; part++) {                       // the bag, then the equipment
            int mode = part;
            game.waitUntil("tutorial part " + part, 5000, () -> (Integer) game.read(tutorial, "mode") == mode);
            game.press(Emulator.RIGHT_SOFT);                          // the menu, on "5 ba lô"
            assertEquals(true, game.get("unnamed.BattleManager", null, "menuVisible"));
            game.press(Emulator.FIRE);
            game.waitForScreen(0);                                    // the bag
            game.press(Emulator.FIRE, Emulator.FIRE);                 // the option "Thiết bị"
            shot("tutorial-bag-" + part);
            game.press(Emulator.RIGHT_SOFT);
            game.waitUntil("the bag closed", 3000, () -> game.screen(0) == null);
        }
        game.waitForScreen(65);                                       // the novice page
        shot("hint");
        game.press(Emulator.FIRE);
        game.waitForScreen(102);                                      // noviceMM.ui
        shot("novice-guide");
        game.press(Emulator.FIRE);
        game.waitUntil("nothing open", 3000, () -> !(Boolean) game.call("unnamed.SceneManager",
                game.call("unnamed.SceneManager", null, "getInstance"), "isActive"));
        assertEquals(false, game.call("unnamed.TutorialGuide", tutorial, "isActive"));
        int y = game.field(self(), "posY");                          // in control: the arrows walk
        game.hold(Emulator.DOWN, 800);
        assertTrue(game.field(self(), "posY") > y);
    }
}
