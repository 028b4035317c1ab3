/*
 * Drives the running client through the guild jobs as the role Fay, on one emulator session
 * against a StandInServer, with two raw connections, Bob and Carl, acting as other players. Each
 * test starts in the world with nothing open, but the guild state carries over from test to test:
 * Fay creates the guild in c, Bob joins in d, Carl is invited in e and expelled in f, and
 * leadership passes to Bob in i. The checks read the client's own objects by reflection through
 * Emulator: the guild id and rank from the selected shape, menu ids from SelectionMenu stacks, and
 * page counters and rows from list widgets.
 */
package view.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The guild jobs against the stand-in's guilds (three seeded, two rows a list page), as Fay: the
 * guild manager on map 1 (tile 3,15) lists the guilds and makes one; the grid menu's "4 Xã hội"
 * → "6. Gang" opens the guild menu of the own rank. Bob and Carl are plain connections that apply,
 * accept an invitation and change Fay's rank. The tests build on each other, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildJobsTest {
    /**
     * Ids of the guild menu's top-level entries, as menuIds reads them from each MenuLabel's
     * index. The menu tests compare whole arrays, so both the order and the count of entries must
     * match.
     */
    private static final int INFO = 917516, MEMBERS = 917518, SKILLS = 917669, RIVALS = 917671, APPROVE = 917522,
            LEAVE = 917508;
    /**
     * Shared by all tests, since each test builds on the state the previous one left on this
     * server and session.
     */
    private static StandInServer server;
    private static Emulator game;
    /**
     * Stays null until d_approveAnApplicant connects it, which is why stop() checks for null.
     */
    private static Player bob;
    /**
     * Stays null until e_inviteAPlayerOnTheMap connects it.
     */
    private static Player carl;

    /**
     * Registers three accounts, then logs Fay in with a freshly made role; Bob and Carl connect
     * only inside their own tests.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("fay", "secret");
        server.accounts().addAccount("bob", "secret");
        server.accounts().addAccount("carl", "secret");
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "Fay");
    }

    @AfterClass
    public static void stop() throws IOException {
        // Either player may be null if its test did not run or failed before connecting.
        for (Player p : new Player[] {bob, carl}) {
            if (p != null) {
                p.close();
            }
        }
        server.stop();
    }

    /**
     * Runs before every test, so each test can assume the world is shown with no popup, screen or
     * menu left over from the previous one.
     */
    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitForTheWorld();
        game.closeWhatIsOpen();
    }

    // ---- the jobs ----

    @Test
    public void a_withoutAGuildTheMenuIsAPopup() throws Exception {
        // A guild id of 0 means no guild, which is the start state of the new role.
        assertEquals(0, guildId());
        openGuildMenu();
        assertTrue(game.waitForPopup().startsWith("B\u1ea1n kh\u00f4ng c\u00f3 m\u1ed9t guid"));
        shot("1-no-guild");
    }

    @Test
    public void b_theGuildListPagesViewsAGuildAndApplies() throws Exception {
        // atTheManager leaves the manager's popup open, so the soft key below acts on that popup.
        atTheManager();
        game.press(Emulator.RIGHT_SOFT);                        // the popup's "list"
        // Child 7 of screen 12 is the list widget; with three seeded guilds at two rows a page it
        // starts on page 1 of 2.
        Object list = game.child(game.waitForScreen(12), 7);
        assertEquals("1/2", pageOf(list));
        shot("3-guild-list");
        game.press(Emulator.RIGHT);
        game.waitUntil("page 2", 5000, () -> "2/2".equals(pageOf(list)));
        game.press(Emulator.RIGHT);                             // the last page: nothing is asked
        // Checking waitingVisible after the press shows that no request went out for a page past
        // the last.
        assertEquals(false, game.get("view.canvas.GameCanvas", null, "waitingVisible"));
        game.press(Emulator.LEFT);
        game.waitUntil("page 1", 5000, () -> "1/2".equals(pageOf(list)));
        game.press(Emulator.LEFT);                              // the first page: nothing either
        assertEquals(false, game.get("view.canvas.GameCanvas", null, "waitingVisible"));

        game.press(Emulator.FIRE);                              // the row menu: view, apply
        // The row menu is a SelectionMenu kept as the list's painter; its top level is INFO
        // followed by the apply entry.
        assertArrayEquals(new int[] {INFO, 917507}, menuIds(game.get("unnamed.Widget", list, "painter")));
        game.press(Emulator.FIRE);
        Object info = game.waitForScreen(11);
        assertEquals("H\u1ecdp bang t\u1ed1i th\u1ee9 b\u1ea3y", panelText(game.child(info, 139)));
        shot("3-guild-info");
        game.press(Emulator.RIGHT_SOFT);
        // Screen 11 closing means the info view is gone and the guild list underneath is active
        // again.
        game.waitUntil("back on the list", 3000, () -> game.screen(11) == null);

        // FIRE opens the row menu on the first row, DOWN moves to the apply entry, and FIRE sends
        // the application.
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals("\u0110\u00e3 g\u1eedi \u0111\u01a1n xin v\u00e0o Long M\u00f4n", game.waitForPopup());
    }

    @Test
    public void c_makeAGuildAndLeadIt() throws Exception {
        atTheManager();
        game.press(Emulator.FIRE);                              // the popup's "create"
        Object form = game.waitForScreen(10);
        // With both fields empty the client shows a refusal popup and the form stays open.
        game.press(Emulator.LEFT_SOFT);                         // both empty: the client refuses
        assertTrue(game.waitForPopup().startsWith("T\u1ea1o m\u1ed9t th\u00f4ng tin guid l\u00e0 kh\u00f4ng \u0111\u1ea7y \u0111\u1ee7"));
        game.confirmPopup();
        game.press(Emulator.FIRE);                              // name field 36
        game.submit("Hoa S\u01a1n");
        // Two DOWN presses move the focus from the name field to the details panel before FIRE
        // opens it for input.
        game.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // details panel 37
        game.submit("Ki\u1ebfm ph\u00e1i n\u00fai Hoa");
        assertEquals("Ki\u1ebfm ph\u00e1i n\u00fai Hoa", panelText(game.child(form, 37)));
        shot("2-create");
        game.press(Emulator.LEFT_SOFT);
        assertEquals("\u0110\u00e3 l\u1eadp guid Hoa S\u01a1n", game.waitForPopup());
        // Rank 9 is the rank the creator holds here; later tests treat 9 as leader and 8 as
        // deputy.
        game.waitUntil("screen 10 closed and rank 9", 3000, () -> game.screen(10) == null && rank() == 9);
        assertTrue(guildId() > 0);
        game.confirmPopup();

        openGuildMenu();                                        // the leader's: no "leave"
        // The leader's menu has no LEAVE entry, unlike the menus checked in j_.
        assertArrayEquals(new int[] {INFO, MEMBERS, SKILLS, RIVALS, APPROVE}, menuIds(mainMenu()));
        shot("1-leader-menu");
    }

    @Test
    public void d_approveAnApplicant() throws Exception {
        bob = new Player("bob", "Bob");
        // The raw message carries only Fay's guild id, which guildId() reads from the client at
        // send time.
        bob.send(0x000E0003, b -> b.writeInt(guildId()));      // Bob applies to Fay's guild
        // Entry 4 of the guild menu is APPROVE, which opens screen 50; guildScreen returns that
        // screen's list 7.
        Object list = guildScreen(4, 50);
        game.waitUntil("Bob's row", 3000, () -> rows(list) == 1);
        shot("5-applicants");
        // FIRE opens Bob's row menu, DOWN moves from view to approve, and FIRE approves him.
        game.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE); // the row menu: view, approve
        game.waitUntil("the list emptied", 5000, () -> rows(list) == 0);
        // bob.ownGuild changes only when the server sends Bob a guild message (see Player.read).
        game.waitUntil("Bob a member", 5000, () -> bob.ownGuild == guildId());
    }

    @Test
    public void e_inviteAPlayerOnTheMap() throws Exception {
        carl = new Player("carl", "Carl");
        Object me = game.get("unnamed.GameController", null, "selectedShape");
        // Asks the server to move Carl to 40 px right of Fay at her height, so he ends up within
        // tapping distance of her.
        carl.send(0x00040002, b -> {                            // Carl walks up to Fay
            b.writeInt(game.field(me, "posX") + 40);
            b.writeInt(game.field(me, "posY"));
            b.writeByte(2);
        });
        // Waits until Carl exists in Fay's view, has stopped moving, and is less than 30 px from
        // her vertically; tapping earlier could miss him.
        game.waitUntil("Carl by Fay", 10000, () -> game.object("Carl") != null && !(Boolean) game.read(game.object("Carl"), "isMoving")
                && Math.abs(game.field(game.object("Carl"), "posY") - game.field(me, "posY")) < 30);
        Object other = game.object("Carl");
        game.tapWorld(game.field(other, "posX"), game.field(other, "posY"));
        game.waitUntil("Carl chosen", 10000, () -> game.get("unnamed.GameController", null, "selectedObject") == other);
        // Calls showItemMenu directly to open the menu for the selected player, rather than
        // reaching it by keys.
        game.call("unnamed.BattleManager", null, "showItemMenu");  // the menu on a player
        // Four DOWN presses go to the fifth entry, the guild invite.
        game.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // "guild invite"
        assertEquals("\u0110\u00e3 m\u1eddi Carl", game.waitForPopup());
        shot("7-invite");
        // Carl's invitedTo is set from the invitation popup the server sends him, and it must
        // equal Fay's guild before he accepts.
        game.waitUntil("Carl's invitation", 3000, () -> carl.invitedTo == guildId());
        carl.send(0x000E0009, b -> b.writeInt(carl.invitedTo)); // Carl accepts
        game.waitUntil("Carl a member", 5000, () -> carl.ownGuild == guildId());
    }

    @Test
    public void f_membersPageAndTheLeadersRowMenu() throws Exception {
        // Entry 1 is MEMBERS on screen 47; three members at two a page give page 1 of 2.
        Object list = guildScreen(1, 47);
        assertEquals("1/2", pageOf(list));                      // Fay, Bob | Carl
        game.press(Emulator.RIGHT);
        game.waitUntil("page 2", 5000, () -> "2/2".equals(pageOf(list)) && rows(list) == 1);
        shot("4-members");
        game.press(Emulator.FIRE);                              // Carl: whisper, view, friend, team, rank, expel, hand over
        // For another member's row the leader gets seven entries: whisper, view, friend, team,
        // rank, expel and hand over.
        assertArrayEquals(new int[] {167837728, 393233, 1310722, 1245185, 917510, 917511, 917512},
                menuIds(game.get("unnamed.Widget", list, "painter")));
        // Four DOWN presses reach the rank entry; the first FIRE opens the rank choice and the
        // second picks its first option, deputy.
        game.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE); // rank -> deputy
        // Checks both sides of the change: Carl learns rank 8 from the server, and the list row's
        // spacing shows 8 in Fay's client.
        game.waitUntil("Carl a deputy", 5000, () -> carl.ownRank == 8 && spacing(list, 0) == 8);
        game.press(Emulator.FIRE);
        // Five DOWN presses from the top of the reopened row menu reach the sixth entry, expel.
        for (int i = 0; i < 5; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);                              // expel
        // With Carl gone only Fay and Bob remain, so the member list fits on one page.
        game.waitUntil("Carl out", 5000, () -> carl.ownGuild == 0 && "1/1".equals(pageOf(list)));
    }

    @Test
    public void g_rivalsAndSkills() throws Exception {
        // Entry 3 is RIVALS on screen 211; its first row is the guild named in the popup below.
        Object rivals = guildScreen(3, 211);
        game.press(Emulator.FIRE);                              // Long Môn: confirm, then set
        game.waitForPopup();
        game.confirmPopup();
        assertEquals("\u0110\u1ed1i th\u1ee7 m\u1edbi: Long M\u00f4n", game.waitForPopup());
        // Column 1 of the first row shows the rival label once the choice is set.
        assertEquals("\u0111\u1ed1i th\u1ee7", cell(rivals, 0, 1));
        shot("5-rivals");
        game.confirmPopup();
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("closed", 3000, () -> game.screen(211) == null);

        // Closing screen 211 leaves the guild menu open with RIVALS selected, so one UP reaches
        // SKILLS without reopening the menu.
        game.press(Emulator.UP, Emulator.FIRE);                 // the guild menu is still there: skills
        Object screen = game.waitForScreen(206);
        Object skills = game.child(screen, 203);
        // Label 200 shows the first skill's name, and label 202 changes with the selected row, as
        // the next check after DOWN shows.
        assertEquals("T\u0103ng c\u00f4ng", text(game.child(screen, 200)));
        game.press(Emulator.DOWN);
        assertEquals("Th\u1ee7 +2 m\u1ed7i c\u1ea5p", text(game.child(screen, 202)));
        shot("5-skills");
        game.press(Emulator.RIGHT);
        // RIGHT turns the skills list to its second page; its first row then holds the expected
        // skill.
        game.waitUntil("page 2", 5000, () -> "Kinh nghi\u1ec7m".equals(cell(skills, 1, 0)));
    }

    @Test
    public void h_theLeaderEditsTheAnnouncement() throws Exception {
        // Entry 0 opens info on screen 11, and for that screen guildScreen returns the screen
        // itself rather than a list.
        guildScreen(0, 11);
        Object panel = game.child(game.screen(11), 139);
        game.press(Emulator.FIRE);                              // the leader's menu on panel 139
        // On panel 139 the leader's menu has a single entry, the edit command.
        assertArrayEquals(new int[] {917519}, menuIds(game.get("unnamed.Widget", panel, "painter")));
        game.press(Emulator.FIRE);
        game.submit("T\u1ed1i nay h\u1ecdp");
        assertEquals("T\u1ed1i nay h\u1ecdp", panelText(panel));
        assertEquals("\u0110\u00e3 s\u1eeda th\u00f4ng b\u00e1o", game.waitForPopup());
        game.confirmPopup();
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("closed", 3000, () -> game.screen(11) == null);
        game.call("unnamed.BattleManager", null, "resetMenus");
        // Reopening the info screen proves the new announcement came back from the server and was
        // not just kept in the old panel.
        guildScreen(0, 11);
        assertEquals("T\u1ed1i nay h\u1ecdp", panelText(game.child(game.screen(11), 139)));
        shot("6-announcement");
    }

    @Test
    public void i_handOverAndTheRowMenusOfAMemberAndADeputy() throws Exception {
        // After Carl's expulsion the list holds Fay, the leader, on row 0 and Bob on row 1.
        Object list = guildScreen(1, 47);                       // Fay (leader), Bob
        // DOWN selects Bob's row and FIRE opens its row menu; six more DOWN presses reach the
        // seventh entry, hand over.
        game.press(Emulator.DOWN, Emulator.FIRE);               // Bob's row: hand over, the 7th
        for (int i = 0; i < 6; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        game.waitForPopup();
        game.confirmPopup();
        // After the hand-over Fay is a plain member with rank 0, Bob is the leader with rank 9,
        // and Bob's row spacing shows 9.
        game.waitUntil("Fay a member", 5000, () -> rank() == 0 && bob.ownRank == 9 && spacing(list, 1) == 9);
        // Kept before the rowMenuOf calls, which open and close this same menu.
        Object rowMenu = game.get("unnamed.Widget", list, "painter");
        // A plain member's row menu on someone else's row: only whisper, view, team and friend, in
        // that order.
        int[] others = {167837728, 393233, 1245185, 1310722};  // whisper, view, team, friend
        assertArrayEquals(others, rowMenuOf(list, 1));
        // On her own row Fay can only leave.
        assertArrayEquals(new int[] {LEAVE}, rowMenuOf(list, 0));

        // Fay's typeId is the id the raw rank message uses to name her.
        int fayId = game.field(game.get("unnamed.GameController", null, "selectedShape"), "typeId");
        // Bob's message carries Fay's id, the deputy rank 8, and a trailing short 1.
        bob.send(0x000E0006, b -> {                              // Bob, now leader, makes Fay deputy
            b.writeInt(fayId);
            b.writeByte(8);
            b.writeShort(1);
        });
        game.waitUntil("Fay a deputy", 5000, () -> rank() == 8);
        // A deputy gets the same four entries on the leader's row, so expel is not offered there.
        assertArrayEquals(others, rowMenuOf(list, 1));          // the leader's row: no expel
        assertArrayEquals(new int[] {LEAVE}, rowMenuOf(list, 0));
        // rowMenuOf left row 0 selected, so FIRE reopens the row menu on Fay's own row; the check
        // shows it stays visible.
        game.press(Emulator.FIRE);
        assertTrue((Boolean) game.call("unnamed.SelectionMenu", rowMenu, "isVisible"));
        shot("4-member-row-menu");
    }

    @Test
    public void j_theGuildMenusOfAMemberAndADeputyAndLeave() throws Exception {
        // As a deputy Fay gets APPROVE and LEAVE together, the only menu shown here with all six
        // entries.
        openGuildMenu();                                        // Fay is deputy
        assertArrayEquals(new int[] {INFO, MEMBERS, SKILLS, RIVALS, APPROVE, LEAVE}, menuIds(mainMenu()));
        shot("1-deputy-menu");
        // Five DOWN presses reach the sixth entry, LEAVE.
        for (int i = 0; i < 5; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);                              // leave: confirm
        game.waitForPopup();
        game.confirmPopup();
        assertEquals("\u0110\u00e3 r\u1eddi guid Hoa S\u01a1n", game.waitForPopup());
        game.waitUntil("no guild", 3000, () -> guildId() == 0);
        game.confirmPopup();

        // Bob invites Fay by her typeId; the first popup is the invitation, and confirming it
        // accepts.
        bob.send(0x000E0005, b -> b.writeInt(game.field(game.get("unnamed.GameController", null, "selectedShape"), "typeId")));
        game.waitForPopup();                                    // Bob invites Fay back: she accepts
        game.confirmPopup();
        assertEquals("\u0110\u00e3 v\u00e0o guid Hoa S\u01a1n", game.waitForPopup());
        game.confirmPopup();
        // Rejoining makes Fay a plain member again, with rank 0.
        assertEquals(0, rank());
        // resetMenus is called before reopening so that openGuildMenu builds the guild menu for
        // the new rank.
        game.call("unnamed.BattleManager", null, "resetMenus");
        openGuildMenu();
        // A plain member's menu lacks APPROVE but keeps LEAVE.
        assertArrayEquals(new int[] {INFO, MEMBERS, SKILLS, RIVALS, LEAVE}, menuIds(mainMenu()));
        shot("1-member-menu");
    }

    // ---- helpers ----

    private static int guildId() throws Exception {
        // Reads the guild id of the selected shape, which is Fay's own role, through PetBattler's
        // getGuildId.
        return (Integer) game.call("unnamed.PetBattler", game.get("unnamed.GameController", null, "selectedShape"), "getGuildId");
    }

    private static int rank() throws Exception {
        // getGuildRank returns a Byte, which is unboxed to an int.
        return (Byte) game.call("unnamed.PetBattler", game.get("unnamed.GameController", null, "selectedShape"), "getGuildRank");
    }

    private static Object mainMenu() throws Exception {
        return game.get("unnamed.BattleManager", null, "mainMenuList");
    }

    /** The grid menu (right soft key), "4 Xã hội", its sixth entry "6. Gang". */
    private static void openGuildMenu() throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        // Waits for menuVisible because pressing '4' before the grid menu shows would be lost.
        game.waitUntil("the grid menu", 3000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press('4');
        game.waitUntil("the social list", 3000, () -> (Boolean) game.call("unnamed.SelectionMenu", mainMenu(), "isVisible"));
        // Five DOWN presses from the top of the social list select its sixth entry.
        for (int i = 0; i < 5; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
    }

    /** The guild menu's entry at row, and the screen it opens; returns the screen's list (7 or 203), or the screen. */
    private static Object guildScreen(int row, int screenId) throws Exception {
        openGuildMenu();
        // Moves the guild menu's cursor down from the top entry, so row is the 0-based position of
        // the entry, as in the constants above.
        for (int i = 0; i < row; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        Object screen = game.waitForScreen(screenId);
        // Screen 11 is returned whole, screen 206 yields its child 203, and any other screen
        // yields its child 7.
        return screenId == 11 ? screen : game.child(screen, screenId == 206 ? 203 : 7);
    }

    /** Walks to the guild manager (a tap on it) and waits for its popup. */
    private static void atTheManager() throws Exception {
        Object me = game.get("unnamed.GameController", null, "selectedShape");
        // 11 * 24 = 264 px is the top of tile row 11; from higher up Fay first walks to the centre
        // of tile 3,11 at (84, 276).
        if (game.field(me, "posY") < 11 * 24) {                 // below the screen from the entry: walk down first
            game.tapWorld(3 * 24 + 12, 11 * 24 + 12);
            // Waits until Fay is past 240 px (tile row 10) and has stopped, so the tap on the
            // manager below is not overridden by a walk in progress.
            game.waitUntil("half-way", 10000, () -> game.field(me, "posY") > 10 * 24 && !(Boolean) game.read(me, "isMoving"));
        }
        Object manager = game.object("Qu\u1ea3n l\u00fd bang");
        game.tapWorld(game.field(manager, "posX"), game.field(manager, "posY"));
        // Tapping the manager makes Fay walk there and talk; the popup's text starts with the
        // manager's name.
        assertTrue(game.waitForPopup().startsWith("Qu\u1ea3n l\u00fd bang"));
    }

    /** The ids of the menu's top level. */
    private static int[] menuIds(Object selectionMenu) throws Exception {
        // menuStack holds the menu's levels, and the last one is the level currently shown.
        List<Object> levels = game.values(game.get("unnamed.SelectionMenu", selectionMenu, "menuStack"));
        List<Object> labels = game.values(game.get("unnamed.SelectionMenu", levels.get(levels.size() - 1), "items"));
        int[] ids = new int[labels.size()];
        for (int i = 0; i < ids.length; i++) {
            // Each label's index field is the entry's id, in display order.
            ids[i] = (Integer) game.get("unnamed.MenuLabel", labels.get(i), "index");
        }
        return ids;
    }

    /** The row menu the list opens on row i (fire), then closed again (right soft key). */
    private static int[] rowMenuOf(Object list, int i) throws Exception {
        Object menu = game.get("unnamed.Widget", list, "painter");
        // Moves one step toward row i per press and rereads the selection after each press; for
        // example, from row 0 to i = 1 it takes a single DOWN.
        while (((Number) game.read(list, "selectedIndex")).intValue() != i) {
            game.press(((Number) game.read(list, "selectedIndex")).intValue() < i ? Emulator.DOWN : Emulator.UP);
        }
        game.press(Emulator.FIRE);
        int[] ids = menuIds(menu);
        // Closes the menu again and checks that it is hidden, so the next call starts from the
        // plain list.
        game.press(Emulator.RIGHT_SOFT);
        assertEquals(false, game.call("unnamed.SelectionMenu", menu, "isVisible"));
        return ids;
    }

    private static String pageOf(Object list) throws Exception {
        // Joins the list's page fields as "current/count", e.g. "1/2" for the first of two pages.
        return game.read(list, "currentPage") + "/" + game.read(list, "pageCount");
    }

    private static int rows(Object list) throws Exception {
        // items holds the rows of the shown page, as the check on the members list shows: one row
        // on its second page.
        return game.values(game.get("unnamed.ScrollableListPanel", list, "items")).size();
    }

    private static Object row(Object list, int i) throws Exception {
        return game.values(game.get("unnamed.ScrollableListPanel", list, "items")).get(i);
    }

    private static int spacing(Object list, int i) throws Exception {
        // The tests compare this spacing with the member's rank, 8 for deputy and 9 for leader.
        return (Integer) game.get("unnamed.MenuItem", row(list, i), "spacing");
    }

    private static String cell(Object list, int i, int column) throws Exception {
        // Takes the row's child at that column and returns its text body.
        Object child = game.call("unnamed.MenuItem", row(list, i), "getChild", column);
        return (String) game.call("unnamed.MenuItem", child, "getBody");
    }

    private static String panelText(Object gangPanel) throws Exception {
        return (String) game.call("unnamed.GangPanel", gangPanel, "getName");
    }

    private static String text(Object label) throws Exception {
        return (String) game.call("unnamed.AccountPanel", label, "getText");
    }

    /** With -Dshots=DIR, the screen as a 240x320 PNG in DIR. */
    private static void shot(String name) throws Exception {
        game.shot(System.getProperty("shots"), name, 300);
    }

    /**
     * Another player on a plain connection: its role (made the first time) enters the world; it
     * keeps the guild id and rank the stand-in tells it (0x01040111) and the guild of an
     * invitation popup (0x010B0004 type 1 with command 0x000E0009).
     */
    private static final class Player extends RawPlayer {
        /**
         * -1 until the server's first guild message arrives, so "not told yet" differs from 0, no
         * guild. The fields are volatile because the reading thread writes them while the test
         * thread polls them.
         */
        volatile int ownGuild = -1;
        volatile int ownRank = -1;
        volatile int invitedTo = -1;

        Player(String account, String role) throws Exception {
            super(server);
            enter(account, role);
        }

        @Override
        void read(DataInputStream in) throws IOException {
            // Each message starts with an int code; only the two codes below are parsed further.
            int code = in.readInt();
            if (code == 0x01040111) {
                ownGuild = in.readInt();
                // The rank travels as a single signed byte after the guild id.
                ownRank = in.readByte();
            } else if (code == 0x010B0004 && in.readByte() == 1) {
                // The popup's three strings are skipped; only the command and its arguments matter
                // here.
                in.readUTF();
                in.readUTF();
                in.readUTF();
                if (in.readInt() == 0x000E0009) {
                    // The command's first int argument is skipped; the second is the guild id of
                    // the invitation.
                    in.readInt();
                    invitedTo = in.readInt();
                }
            }
        }
    }
}
