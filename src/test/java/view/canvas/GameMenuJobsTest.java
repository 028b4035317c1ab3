/*
 * Drives the emulated client through its in-game menus against one StandInServer and one Emulator,
 * both started once for the class and shared by every test. Before each test the client is waited
 * back into the world, whatever is open is closed and the waiting overlay is hidden. State carries
 * from test to test in name order: c raises the attack to level 2, d leaves the role name Bob in
 * use for i, e and i re-enter the game, j ends on the quit form and k leaves the world. The
 * helpers read the client's fields and lists through the Emulator's get, call and read, and move
 * through lists with key presses.
 */
package view.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The in-game menus from the world: the grid (right soft key) and its lists, the function menu
 * (left soft key), the character and skill screens, rankings, settings kept in RMS, the activity
 * notice's server-defined form, and leaving (another character, unstuck, quit form, main menu).
 * Run in name order: the last test leaves the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuJobsTest {
    /**
     * Every shot call passes this on unchanged, so one -Dmenu.shots setting covers the screenshots
     * of all tests.
     */
    private static final String SHOTS = System.getProperty("menu.shots"); // a folder for screenshots, or null
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        // The emulator connects to the accountPort this server reports, and stop ends the server
        // after the last test.
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("fay", "secret");
        // The bob account is used only through RawPlayer in test d; test i expects the name Bob to
        // be taken by then.
        server.accounts().addAccount("bob", "secret");
        // The role keeps the name fay until test i renames it, so test b still reads fay on the
        // figure screen.
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "fay"); // named after the account: the entry asks for a rename
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Tests d and e also call this directly, to get back to a clear world after opening a screen
     * or re-entering the game.
     */
    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitForTheWorld();
        game.closeWhatIsOpen();
        // hideWaiting is called with a null instance, so it is static. It runs last, after the
        // overlays are closed, so each test starts with nothing over the world.
        game.call("view.canvas.GameCanvas", null, "hideWaiting");
    }

    // ---- the jobs ----

    @Test
    public void aGridMenuMovesWithKeysAndTapsAndEachEntryOpensItsListOrSends() throws Exception {
        // The asserts below expect row 1, column 1 after one right and one down, so these presses
        // must leave the cursor at row 0, column 0.
        game.press(Emulator.RIGHT_SOFT, Emulator.UP, Emulator.UP, Emulator.LEFT, Emulator.LEFT);
        assertTrue((Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press(Emulator.RIGHT, Emulator.DOWN);
        shot("grid");
        assertEquals(1, gridInt("menuRow"));
        assertEquals(1, gridInt("menuCol"));
        // cell computes the centre in screen pixels, so the two taps below land on the same
        // button.
        int[] cell = cell(2, 2);                // "9 Bản đồ": a first tap selects, a second runs it
        game.tap(cell[0], cell[1]);
        assertEquals(2, gridInt("menuRow"));
        assertTrue(!listShown());
        // The second tap on the already selected cell runs it, and its list shows the two ids
        // asserted.
        game.tap(cell[0], cell[1]);
        assertArrayEquals(new int[] {167837733, 167837734}, ids());
        game.press(Emulator.RIGHT_SOFT);        // back from the list to the grid, and the grid closes
        // After the first right soft only the list has closed, so the grid must still be visible.
        assertTrue((Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(!(Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));

        // Each pair holds a key and the first item id of the list that key's cell opens. Key 2 is
        // missing here because its cell sends a request instead of opening a list, and it is
        // checked after the loop.
        int[][] lists = {{'1', 327689}, {'3', 1179652}, {'4', 167837707}, {'7', 589843}, {'8', 1900545},
            {'9', 167837733}, {'*', 1376259}, {'0', 131084}, {'#', 196614}};
        for (int[] l : lists) {
            game.press(Emulator.RIGHT_SOFT, l[0]);
            assertEquals("the list of key " + (char) l[0], l[1], ids()[0]);
            // resetMenus closes the list and the grid, so the next pass opens the grid afresh.
            game.call("unnamed.BattleManager", null, "resetMenus");
        }
        game.press(Emulator.RIGHT_SOFT, '2');   // quests: sent; none taken yet
        assertTrue(game.waitForPopup().startsWith("Ch\u01b0a nh\u1eadn nhi\u1ec7m v\u1ee5"));
    }

    @Test
    public void bFigureAndTitle() throws Exception {
        // grid opens the list under key 1 and picks the entry with this id, and screen 3 follows.
        grid('1', 327689);
        Object look = game.waitForScreen(3);
        assertEquals("fay", label(look, 5));
        assertTrue(line(look, 45).startsWith("C\u1ea5p: 1"));
        shot("figure");
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the figure closed", 3000, () -> game.screen(3) == null);

        // Another entry of the same key 1 list opens screen 4, and fire on its first row answers
        // with a popup.
        grid('1', 262192);
        Object titles = game.waitForScreen(4);
        assertEquals(3, rows(titles));
        shot("title");
        game.press(Emulator.FIRE);
        assertEquals("Danh hi\u1ec7u: T\u00e2n th\u1ee7", game.waitForPopup());
        game.confirmPopup();
        grid('1', 1179654);                     // "Qui kinh": not served, the stand-in says so
        assertEquals("T\u00ednh n\u0103ng n\u00e0y ch\u01b0a m\u1edf!", game.waitForPopup());
    }

    @Test
    public void cSkillListAndUpgrade() throws Exception {
        // Column 1 of row 0 is read from list 7 of screen 4, as cellText does.
        grid('3', 1179652);
        Object list = game.waitForScreen(4);
        assertEquals(3, rows(list));
        assertEquals("C\u1ea5p 1", cellText(list, 0, 1));
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the list closed", 3000, () -> game.screen(4) == null);

        // A second entry under key 3 lists the skills to upgrade. After the upgrade the same cell
        // shows the next step, so later tests meet the attack at level 2.
        grid('3', 1179649);
        game.waitForScreen(4);
        game.press(Emulator.FIRE);              // the first row: the attack, 1 > 2
        assertTrue(game.waitForPopup().endsWith("c\u1ea5p 2"));
        game.confirmPopup();
        // The screen is fetched again rather than kept in list, and its row must show the new
        // text.
        assertEquals("2 > 3", cellText(game.screen(4), 0, 1));
        shot("skills");
    }

    @Test
    public void dRankingsListThePlayersAndARowViewsOne() throws Exception {
        // Bob's connection closes when the try block ends, so later tests do not meet him in the
        // world.
        try (RawPlayer bob = new RawPlayer(server, "bob", "Bob")) {
            game.waitUntil("Bob in the world", 10000, () -> game.object("Bob") != null);
            grid('4', 167837711);
            assertArrayEquals(new int[] {1507329, 1507330, 1507331, 1507332}, ids());
            pick(1507330);
            Object ranking = game.waitForScreen(4);
            // One row each for the player and Bob. Their order is not fixed, so the row ending in
            // Bob decides whether to move down before fire.
            assertEquals(2, rows(ranking));
            shot("ranking");
            int bobRow = cellText(ranking, 0, 0).endsWith("Bob") ? 0 : 1;
            if (bobRow == 1) {
                game.press(Emulator.DOWN);
            }
            game.press(Emulator.FIRE);
            game.waitUntil("Bob's figure", 5000, () -> game.screen(3) != null && "Bob".equals(label(game.screen(3), 5)));
            shot("view-player");

            // Closes Bob's figure and waits for the world again before the function menu is
            // opened.
            inTheWorldWithNothingOpen();
            game.press(Emulator.LEFT_SOFT, '5');  // the function menu's gang-war rankings
            Object npc = game.get("unnamed.BattleManager", null, "npcMenuList");
            assertArrayEquals(new int[] {1507333, 1507334, 1507335, 917696}, ids(npc));
            // Key 4 on this menu opens screen 4, and the wait asks for its two rows.
            game.press('4');
            game.waitUntil("the gang-war record", 5000, () -> game.screen(4) != null && rows(game.screen(4)) == 2);
        }
    }

    @Test
    public void eQualityAndOtherSettingsAreKeptAndUsedByTheNextLoad() throws Exception {
        grid('*', 167837744);
        // The picked entry opens screen 74. Row 2 of its list 168 sets the tab index to 2 and
        // writes 2 into the qualityInfo record.
        Object list = game.child(game.waitForScreen(74), 168);
        pickRow(list, 2);
        assertEquals(2, tabIndex());
        assertEquals(2, storedInts("qualityInfo", 1)[0]);
        shot("quality");
        game.press(Emulator.RIGHT_SOFT);

        grid('*', 167837760);
        list = game.child(game.waitForScreen(228), 225);
        pickRow(list, 1);
        // shortcutStates returns the live array, which the fill below overwrites. Without the
        // clone the assert after re-entry would compare the array with itself.
        byte[] states = (byte[]) shortcutStates().clone();
        shot("otherset");
        game.press(Emulator.RIGHT_SOFT);        // sends and saves the three states
        game.waitUntil("the form closed", 3000, () -> game.screen(228) == null);

        // Both values are clobbered in memory, so the asserts after re-entry pass only if the next
        // load reads them back from storage.
        game.call("unnamed.BattleManager", null, "setTabIndex", 0);
        java.util.Arrays.fill(shortcutStates(), (byte) 9);
        grid('0', 131084);                      // choose another character, and the same again
        // Screen 21's child 70 starts the character choice that fire then confirms.
        game.activate(21, 70);
        game.press(Emulator.FIRE);              // the role's first entry: enter the game
        inTheWorldWithNothingOpen();
        assertEquals(2, tabIndex());
        assertArrayEquals(states, shortcutStates());
    }

    @Test
    public void fKeySettingAndNetworkMode() throws Exception {
        grid('*', 1376259);
        game.waitForScreen(219);
        shot("settings");
        game.activate(219, 214);
        // Row 1 of list 209 on screen 103 sets the ConnectTask mode to 1 and the first int of
        // netInfo to 1.
        pickRow(game.child(game.waitForScreen(103), 209), 1);
        assertEquals(1, game.call("unnamed.ConnectTask", null, "getMode"));
        assertEquals(1, storedInts("netInfo", 1)[0]);
        shot("net");
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("back on 219", 3000, () -> game.screen(103) == null);

        // Child 215 of the settings screen opens the key form, screen 218.
        game.activate(219, 215);
        game.waitForScreen(218);
        shot("keys");
        game.press(Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT, Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT,
                Emulator.FIRE, '5');
        game.waitUntil("the key form closed", 3000, () -> game.screen(218) == null);
        // The seven codes expected are the seven keys pressed above, in order: left soft -6, right
        // soft -7, up -1, down -2, left -3, right -4 and fire -5. Key 5 closes the form, and the
        // eighth int is not checked.
        int[] keys = storedInts("keyInfo", 8);
        assertArrayEquals(new int[] {-6, -7, -1, -2, -3, -4, -5}, java.util.Arrays.copyOf(keys, 7));
    }

    @Test
    public void fShortcutBarSetupPutsASkillOnTheHudBar() throws Exception {
        grid('*', 1376259);
        game.waitForScreen(219);
        game.press(Emulator.RIGHT_SOFT);        // "Phím tắt": the setup under the settings
        game.waitUntil("the setup", 3000, () -> game.screen(219) == null && game.screen(37) != null);
        // Four moves right take the focus to slot 109, which is empty before the strike is put
        // there.
        game.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(109, game.slotOf(game.get("unnamed.PanelScreen", game.screen(37), "focused"))); // key 5, empty
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE); // the skills' second: the strike
        // Place 4 of the HUD bar is key 5, so the skill must show there as well as in the setup
        // slot's count.
        game.waitUntil("the strike on key 5", 5000, () -> skillAt(4) == 102);
        assertEquals(102, ((Number) game.read(game.child(game.screen(37), 109), "count")).intValue());
        shot("setup");
    }

    @Test
    public void gFunctionMenuEntries() throws Exception {
        game.press(Emulator.LEFT_SOFT);
        shot("function-menu");
        // The function menu's top level, read the same way as the grid's lists.
        assertArrayEquals(new int[] {0, 2, 3, 5, 7, 2031617, 167837747}, ids(game.get("unnamed.BattleManager", null, "npcMenuList")));
        game.press('6');                        // auto attack
        assertTrue(game.waitForPopup().startsWith("T\u1ef1 \u0111\u1ed9ng"));
        game.confirmPopup();
    }

    @Test
    public void hActivityNoticeBannerAndFormThatRefusesAShortCode() throws Exception {
        game.press(Emulator.LEFT_SOFT, '1');     // the events (screen 60): a row's menu, "more events"
        game.waitForScreen(60);
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        game.waitUntil("the activity form", 5000, () -> game.current() instanceof Form);
        // The queue of the chat panel's banners holds a single entry while the form shows.
        Object banners = game.read(game.call("unnamed.ChatPanel", null, "getInstance"), "marqueeQueue");
        assertEquals(1, game.values(banners).size());
        Form form = (Form) game.current();
        ((TextField) form.get(0)).setString("ab");
        game.choose(form, Command.OK);
        game.waitUntil("the refusal", 3000, () -> "L\u00f4i".equals(game.current().getTitle()));
        Form refusal = (Form) game.current();
        assertTrue(((javax.microedition.lcdui.StringItem) refusal.get(0)).getText().contains("4"));
        game.choose(refusal, Command.BACK);     // back to the form, the message taken away
        game.waitUntil("the form again", 3000, () -> game.current() == form);
        // Going back also empties the refusal form, so it holds no items.
        assertEquals(0, refusal.size());
        game.submit("abcd");
        assertEquals("\u0110\u00e3 nh\u1eadn m\u00e3 abcd", game.waitForPopup());
        shot("notice");
    }

    @Test
    public void iRenameTheRoleNamedAfterItsAccountAndSetAPassword() throws Exception {
        // The same re-entry path as in test e, but screen 80 now comes up because the role is
        // still named after its account.
        grid('0', 131084);
        game.activate(21, 70);
        game.press(Emulator.FIRE);
        game.waitForScreen(80);
        // Fire is pressed only once the world is loaded under screen 80 (state 14, scene 3) and
        // the waiting overlay is gone.
        game.waitUntil("the world under it", 15000, () -> game.state() == 14 && game.scene() == 3
                && !(Boolean) game.get("view.canvas.GameCanvas", null, "waitingVisible"));
        shot("rename");
        game.press(Emulator.FIRE);
        game.waitUntil("the name and password form", 5000, () -> game.current() instanceof Form);
        Form form = (Form) game.current();
        // Name, password and confirmation. The two passwords differ, so the form is refused.
        game.submit("Bob", "abc123", "abc124");
        game.waitUntil("the mismatch refused", 3000, () -> "L\u00f4i".equals(game.current().getTitle()));
        game.choose(game.current(), Command.BACK);
        // The same Form object comes back with its first field emptied.
        game.waitUntil("the form, emptied", 3000, () -> game.current() == form && "".equals(((TextField) form.get(0)).getString()));
        game.submit("Bob", "abc123", "abc123");  // the password changes; Bob's name is taken: the rename form
        game.waitUntil("the password changed", 5000, () -> game.popupText() != null && game.popupText().startsWith("Thay \u0111\u1ed5i"));
        game.confirmPopup();
        game.waitUntil("the refusal", 5000, () -> "T\u00ean vai tr\u00f2 \u0111\u00e3 t\u1ed3n t\u1ea1i".equals(game.popupText()));
        game.confirmPopup();
        // The rename form is a new Form, told apart from the first by identity.
        game.waitUntil("the rename form", 5000, () -> game.current() instanceof Form && game.current() != form);
        game.submit("Fay");
        game.waitUntil("renamed", 5000, () -> "\u0110\u00e3 \u0111\u1ed5i t\u00ean: Fay".equals(game.popupText()));
        game.confirmPopup();
        // Both changes are checked on the server's account store, not only in the client.
        assertEquals("Fay", server.accounts().account("fay").roles[0].name);
        assertEquals("abc123", server.accounts().account("fay").password());
    }

    @Test
    public void jUnstuckAndTheQuitForm() throws Exception {
        // 4 * 24 + 12 is 108, the centre of tile 4 in tiles of 24 pixels, and 5 * 24 + 12 is 132.
        // Holding down for 600 ms must move the player off that point.
        game.hold(Emulator.DOWN, 600);          // off the entry (tile 4,5)
        game.waitUntil("off the entry", 3000, () -> game.field(self(), "posX") != 4 * 24 + 12
                || game.field(self(), "posY") != 5 * 24 + 12);
        // The # cell's entry puts the player back on the entry tile, scene 3.
        grid('#', 196614);
        game.waitUntil("back at the entry", 10000, () -> game.scene() == 3 && game.field(self(), "posX") == 4 * 24 + 12
                && game.field(self(), "posY") == 5 * 24 + 12);
        grid('0', 167837732);
        // Screen 216 is the form ExitJobTest leaves from with the right soft key; here it is only
        // shown.
        game.waitForScreen(216);
        shot("quit");
    }

    @Test
    public void kBackToTheMainMenu() throws Exception {
        // This test runs last by name, since it leaves the world and any later @Before would wait
        // for the world in vain.
        grid('0', 167837769);
        game.waitUntil("the main menu", 3000, () -> game.state() == 4);
        // Back at the main menu (state 4) the network client holds no connection.
        assertEquals(null, game.read(game.call("unnamed.NetworkClient", null, "getInstance"), "connection"));
        shot("main-menu");
    }

    // ---- helpers ----

    /** Opens the grid, runs the cell of this key, and picks the list entry with this id. */
    private static void grid(int key, int id) throws Exception {
        // press takes int key codes, so a character key such as '*' is passed as its char value.
        game.press(Emulator.RIGHT_SOFT, key);
        pick(id);
    }

    private static void pick(int id) throws Exception {
        Object menu = game.get("unnamed.BattleManager", null, "mainMenuList");
        // Moves down at most ten times until the entry with this id is selected. If it never is,
        // fire still runs the selected entry and the caller's next wait or assert fails.
        for (int i = 0; i < 10 && (Integer) game.call("unnamed.SelectionMenu", menu, "getSelectedItemId") != id; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
    }

    private static boolean listShown() throws Exception {
        return (Boolean) game.call("unnamed.SelectionMenu", game.get("unnamed.BattleManager", null, "mainMenuList"), "isVisible");
    }

    private static int[] ids() throws Exception {
        return ids(game.get("unnamed.BattleManager", null, "mainMenuList"));
    }

    /** The ids of a menu's top level. */
    private static int[] ids(Object menu) throws Exception {
        // The last entry of menuStack is the level shown, and its item count bounds the ids read
        // by index.
        Object top = game.call("unnamed.EffectQueue", game.read(menu, "menuStack"), "peekLast");
        int n = (Integer) game.call("unnamed.EffectQueue", game.read(top, "items"), "getSize");
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = (Integer) game.call("unnamed.SelectionMenu", menu, "getItemId", i);
        }
        return ids;
    }

    private static int gridInt(String name) throws Exception {
        return (Integer) game.get("unnamed.BattleManager", null, name);
    }

    /** The middle of a grid cell on the screen, as drawMenu places it. */
    private static int[] cell(int row, int col) throws Exception {
        // The shift runs after the subtraction, so the menu is centred in a 240 by 320 area. With
        // a menu width of 200, buttons 60 wide and gaps of 4, column 2 starts at 20 + 2 * 64 = 148
        // plus menuPadX.
        int x = (240 - gridInt("menuWidth") >> 1) + col * (gridInt("buttonWidth") + gridInt("buttonGap")) + gridInt("menuPadX");
        int y = (320 - gridInt("menuHeight") >> 1) + row * (gridInt("buttonHeight") + gridInt("buttonGap")) + gridInt("menuPadY");
        return new int[] {x + gridInt("buttonWidth") / 2, y + gridInt("buttonHeight") / 2};
    }

    private static String label(Object screen, int slot) throws Exception {
        return (String) game.read(game.child(screen, slot), "label");
    }

    private static String line(Object screen, int slot) throws Exception {
        return (String) game.call("unnamed.AccountPanel", game.child(screen, slot), "getText");
    }

    /** The rows of list 7 of screen 4, or of list 159 of screen 62. */
    private static int rows(Object screen) throws Exception {
        // Screens without child 7 are read from list 159.
        Object list = game.child(screen, 7) != null ? game.child(screen, 7) : game.child(screen, 159);
        return (Integer) game.call("unnamed.EffectQueue", game.read(list, "items"), "getSize");
    }

    private static String cellText(Object screen, int row, int col) throws Exception {
        Object items = game.read(game.child(screen, 7), "items");
        Object item = game.call("unnamed.EffectQueue", items, "getAt", row);
        // Takes column col of row row in list 7 and returns that column's body text.
        return (String) game.call("unnamed.MenuItem", game.call("unnamed.MenuItem", item, "getChild", col), "getBody");
    }

    private static void pickRow(Object list, int row) throws Exception {
        // At most five steps, each toward the row. The assert stops the test before fire if the
        // row is not reached.
        for (int i = 0; i < 5 && ((Number) game.read(list, "selectedIndex")).intValue() != row; i++) {
            game.press(((Number) game.read(list, "selectedIndex")).intValue() < row ? Emulator.DOWN : Emulator.UP);
        }
        assertEquals(row, ((Number) game.read(list, "selectedIndex")).intValue());
        game.press(Emulator.FIRE);
    }

    private static int tabIndex() throws Exception {
        return (Integer) game.call("unnamed.BattleManager", null, "getTabIndex");
    }

    private static byte[] shortcutStates() throws Exception {
        // The live array of the UiFormLoader singleton, not a copy, which is why test e clones it.
        return (byte[]) game.read(game.call("unnamed.UiFormLoader", null, "getInstance"), "shortcutStates");
    }

    /** An RMS record of ints as the game saved it (Utils.loadInts reads them back). */
    private static int[] storedInts(String name, int count) throws Exception {
        // Reads count ints of the RMS record with this name, through the game's own loader.
        return (int[]) game.call("unnamed.Utils", null, "loadInts", name, count);
    }

    /** The skill id in this place (0-8) of the HUD's hotbar page shown, 0 when empty. */
    private static int skillAt(int place) throws Exception {
        // activeSlots holds the page shown, and an empty place reads as 0.
        Object slot = ((Object[]) game.get("unnamed.BattleManager", null, "activeSlots"))[place];
        return slot == null ? 0 : ((Number) game.get("unnamed.HotbarSlot", slot, "skillId")).intValue();
    }

    private static Object self() throws Exception {
        return game.get("unnamed.GameController", null, "selectedShape");
    }

    private static void shot(String name) throws Exception {
        // The name and 400 are passed to the Emulator's shot together with the folder.
        game.shot(SHOTS, name, 400);
    }
}
