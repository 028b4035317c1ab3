package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.AccountStore;
import standin.StandInServer;

/**
 * Friends, blacklist, enemies, the team, the trade, marriage, sworn brothers and mentoring, and
 * the menu on another player, against the stand-in: Fay (the client) and Bob (a plain connection
 * of the test's) on map 1's entry; six more roles (Ann1-Ann6, in the data file) never log in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    private static final String SHOTS = System.getProperty("shots"); // a folder for one PNG a job, or none
    private static StandInServer server;
    private static Emulator game;
    private static Player bob;

    @BeforeClass
    public static void start() throws Exception {
        File data = File.createTempFile("social", ".txt");
        data.deleteOnExit();
        try (FileWriter w = new FileWriter(data)) {
            for (int i = 1; i <= 6; i++) {
                w.write("account\tann" + i + "\tsecret\t1\t1\nrole\tann" + i + "\t" + (50 + i)
                        + "\t0\t0\t0\t0\t0\t1\t0\t2\t0\t3\t0\tAnn" + i + "\n");
            }
        }
        server = StandInServer.start(0, 0, data.getPath());
        server.accounts().addAccount("fay", "secret");
        server.accounts().addAccount("bob", "secret");
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "Fay");
        game.waitForTheWorld();
        bob = new Player("bob", "Bob");
        Object self = game.get("unnamed.GameController", null, "selectedShape");
        bob.walkTo(game.field(self, "posX") + 24, game.field(self, "posY")); // he stays beside Fay
        game.waitUntil("Bob on the map", 5000, () -> game.object("Bob") != null);
        Thread.sleep(1500);
    }

    @AfterClass
    public static void stop() throws IOException {
        bob.close();
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitForTheWorld();
        game.closeWhatIsOpen();
        game.call("view.canvas.GameCanvas", null, "hideWaiting");
        server.accounts().disbandTeam(fay());
    }

    // ---- the jobs ----

    @Test
    public void playerMenuEntries() throws Exception {
        openPlayerMenu();
        shot("player-menu");
        choose(itemMenu(), 0); // view: Bob's figure (look.ui)
        bobsFigure();
        assertTrue(againOnBob(1).matches(".*Bob.*bạn bè")); // a friend (or one already)
        assertTrue(againOnBob(2).startsWith("Đã thêm Bob vào danh sách đen")); // blacklist
        assertTrue(againOnBob(3).startsWith("Đã mời Bob")); // team invite
        bob.popup("Fay mời bạn vào đội");
        bob.send(0x00130003, b -> { }); // Bob says no
        popupWith("từ chối");
        assertTrue(againOnBob(6).startsWith("Đã gửi yêu cầu giao dịch")); // trade
        bob.popup("Fay muốn giao dịch");
        bob.send(0x000A0005, b -> { });
        popupWith("từ chối giao");
        dismiss();
        openPlayerMenu();
        choose(itemMenu(), 5); // whisper: the private-chat form
        game.waitUntil("the chat form", 5000, () -> game.current() instanceof Form);
        assertTrue(((Form) game.current()).getTitle().startsWith("Trò chuyện"));
        game.choose(game.current(), Command.BACK);
    }

    @Test
    public void addFriendByName() throws Exception {
        menu('4', 1, 0); // Xã hội, a friend, add a friend
        game.submit("  ");
        game.waitUntil("the error form", 5000, () -> ((Form) game.current()).getTitle().equals("Lôi"));
        assertEquals("角色名不能为空,请重新输入!", ((javax.microedition.lcdui.StringItem) ((Form) game.current()).get(0)).getText());
        game.choose(game.current(), Command.BACK); // back to the name, cleared
        game.waitUntil("the name form", 5000, () -> ((Form) game.current()).getTitle().startsWith("Thêm"));
        game.submit("Nobody");
        assertTrue(game.waitForPopup().contains("\"Nobody\" không tồn tại"));
        dismiss();
        menu('4', 1, 0);
        game.submit("Ann1");
        assertEquals("Đã thêm Ann1 vào danh sách bạn bè", game.waitForPopup());
    }

    @Test
    public void friendListPagesAndRowActions() throws Exception {
        server.social().addFriend(fay(), role("bob"));
        for (int i = 1; i <= 6; i++) {
            server.social().addFriend(fay(), role("ann" + i));
        }
        menu('4', 1, 1); // Xã hội, a friend, the friend list
        Object list = game.child(game.waitForScreen(35), 7);
        assertEquals(5, rows(list));
        shot("friend-list");
        game.press(Emulator.RIGHT); // page 2: two rows
        game.waitUntil("page 2", 5000, () -> rows(list) == 2 && page(list) == 2);
        game.press(Emulator.LEFT);
        game.waitUntil("page 1", 5000, () -> rows(list) == 5 && page(list) == 1);

        rowMenu(list, rowOf(list, "Bob"), 1); // view Bob
        bobsFigure();
        rowMenu(list, rowOf(list, "Bob"), 2); // team invite, confirmed
        game.confirmPopup();
        bob.popup("Fay mời bạn vào đội");
        dismissAll();
        rowMenu(list, rowOf(list, "Ann3"), 3); // remove Ann3, confirmed
        game.confirmPopup();
        game.waitUntil("Ann3 gone", 5000, () -> rows(list) == 5 && rowOf(list, "Ann3") < 0);
        rowMenu(list, rowOf(list, "Ann4"), 4); // Ann4 to the blacklist, confirmed
        game.confirmPopup();
        game.waitUntil("Ann4 gone", 5000, () -> rowOf(list, "Ann4") < 0);
        rowMenu(list, rowOf(list, "Bob"), 0); // whisper to Bob
        game.waitUntil("the chat form", 5000, () -> game.current() instanceof Form);
        assertTrue(((Form) game.current()).get(0).getLabel().contains("Bob"));
        game.choose(game.current(), Command.BACK);
        game.press(Emulator.RIGHT_SOFT); // screen 35 closes

        menu('4', 6); // the blacklist holds Ann2
        Object blacklist = game.child(game.waitForScreen(40), 7);
        assertEquals("Ann4", cell(blacklist, rows(blacklist) - 1, 0));
        shot("blacklist");
        int before = rows(blacklist);
        rowMenu(blacklist, before - 1, 1); // out of it, confirmed
        game.confirmPopup();
        game.waitUntil("Ann4 off the blacklist", 5000, () -> rows(blacklist) == before - 1);
    }

    @Test
    public void enemiesPage() throws Exception {
        for (int i = 1; i <= 6; i++) {
            server.social().addEnemy(fay(), role("ann" + i));
        }
        menu('4', 7);
        Object list = game.child(game.waitForScreen(107), 7);
        assertEquals(5, rows(list));
        shot("enemies");
        game.press(Emulator.LEFT); // paging: nothing goes out before page 1
        assertFalse((Boolean) game.get("view.canvas.GameCanvas", null, "waitingVisible"));
        game.press(Emulator.RIGHT);
        game.waitUntil("page 2", 5000, () -> rows(list) == 1 && "Ann6".equals(cell(list, 0, 0)));
        game.press(Emulator.RIGHT); // nor past the last page
        assertFalse((Boolean) game.get("view.canvas.GameCanvas", null, "waitingVisible"));
    }

    @Test
    public void teamInviteKickLeadLeave() throws Exception {
        joinBob();
        assertEquals(1, slotCount());
        assertTrue("Fay leads", leads());
        Object list = teamWindow();
        shot("team");
        rowMenu(list, 0, -1); // her own row, as the leader: leave, disband
        assertEquals(2, menuSize(painter(list)));
        game.press(Emulator.RIGHT_SOFT);
        rowMenu(list, 1, -1); // Bob's row, as the leader: 6 entries
        assertEquals(6, menuSize(painter(list)));
        choose(painter(list), 3); // kick Bob: the window closes (two rows)
        game.waitUntil("the panel cleared", 5000, () -> slotCount() == 0 && game.screen(38) == null);
        assertTrue(bob.popup("Bob bị đuổi").startsWith("Bob"));
        dismissAll();

        joinBob();
        list = teamWindow();
        rowMenu(list, 1, 4); // hand the lead to Bob
        game.waitUntil("Bob leads", 5000, () -> !leads());
        dismiss();
        list = game.child(game.waitForScreen(38), 7);
        rowMenu(list, 0, -1); // Bob's row (now first), as a member: 4 entries
        assertEquals(4, menuSize(painter(list)));
        game.press(Emulator.RIGHT_SOFT);
        rowMenu(list, 1, -1); // her own row, as a member: leave only
        assertEquals(1, menuSize(painter(list)));
        choose(painter(list), 0);
        game.waitUntil("the panel cleared", 5000, () -> slotCount() == 0 && game.screen(38) == null);
        bob.popup("Fay rời");
    }

    @Test
    public void tradeItemsAndMoney() throws Exception {
        Object screen = openTrade();
        Object bag = game.child(screen, 10);
        Object mine = game.child(screen, 12);
        game.press(Emulator.FIRE); // the bag's first stack, the potions
        choose(painter(bag), 0); // put it up
        game.waitUntil("out of the bag", 5000, () -> itemIds(game.read(bag, "currentCell"))[0] == -1);
        game.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE); // tabs, the money, the offer
        choose(painter(mine), 0); // take it back
        game.waitUntil("the offer empty", 5000, () -> itemIds(mine)[0] == -1);
        game.press(Emulator.DOWN, Emulator.FIRE); // the money (Fay has 5 silver)
        game.submit("2", "");
        game.waitUntil("the amount", 5000, () -> "2 bạc 0 đồng".equals(game.read(game.child(screen, 154), "inputText")));
        game.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // the bag's first stack again
        choose(painter(bag), 0);
        game.waitUntil("the potions offered", 5000, () -> itemIds(mine)[0] == 5001);
        bob.send(0x000A0013, b -> { b.writeByte(0); b.writeInt(5002); b.writeShort(1); b.writeByte(5); }); // bread
        game.waitUntil("Bob's bread", 5000, () -> itemIds(game.child(screen, 13))[0] == 5002);
        shot("trade");
        game.press(Emulator.LEFT_SOFT); // confirm, and yes
        game.waitForPopup();
        game.confirmPopup();
        bob.send(0x000A000D, b -> { });
        assertEquals("Giao dịch thành công", game.waitForPopup());
        assertNull(game.screen(1));
        dismiss();

        Object again = game.read(game.child(openTrade(), 10), "currentCell"); // goods and money changed hands
        assertEquals(-1, itemIds(again)[0]); // no potions, 5 + 5 bread
        assertEquals(10, ((byte[]) game.read(again, "itemCounts"))[1]);
        bob.send(0x000A0023, b -> { b.writeUTF("99"); b.writeUTF("0"); }); // Bob has 5 + 2 silver
        bob.popup("có 7 bạc");
        game.press(Emulator.RIGHT_SOFT); // cancel
        game.waitUntil("the trade closed", 5000, () -> game.screen(1) == null);
        bob.popup("Fay đã hủy");
    }

    @Test
    public void marriageSwornBrothersMentoring() throws Exception {
        server.accounts().formTeam(fay(), role("bob"));
        menu('4', 2);
        assertEquals("Fay và Bob đã kết hôn", game.waitForPopup());
        dismiss();
        menu('4', 3);
        assertEquals("Fay, Bob đã kết nghĩa huynh đệ", game.waitForPopup());
        dismiss();
        menu('4', 4);
        Object list = game.child(game.waitForScreen(223), 7);
        assertEquals("Bob", cell(list, 0, 1));
        shot("mentoring");
        game.press(Emulator.FIRE);
        assertEquals("Bob là sư phụ của bạn", game.waitForPopup());
        assertNull(game.screen(223));
    }

    // ---- helpers ----

    /** Picks a grid-menu key, then entries of the lists it opens, with the arrows and fire. */
    private static void menu(char key, int... entries) throws Exception {
        Object list = bm("mainMenuList");
        for (int k = 0; k < 4 && (Boolean) sm(list, "isVisible"); k++) {
            game.press(Emulator.RIGHT_SOFT);
        }
        if (!(Boolean) bm("menuVisible")) {
            game.press(Emulator.RIGHT_SOFT); // closing the last list shows the grid again
        }
        game.waitUntil("the grid menu", 5000, () -> (Boolean) bm("menuVisible"));
        game.press(key);
        for (int e : entries) {
            choose(bm("mainMenuList"), e);
        }
    }

    private static void choose(Object menu, int i) throws Exception {
        game.waitUntil("a menu", 5000, () -> (Boolean) sm(menu, "isVisible"));
        for (int k = 0; k < 10 && (Integer) sm(menu, "getSelectedIndex") != i; k++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
    }

    private static Object sm(Object menu, String method) throws Exception {
        return game.call("unnamed.SelectionMenu", menu, method);
    }

    private static int menuSize(Object menu) throws Exception {
        Object top = game.call("unnamed.EffectQueue", game.read(menu, "menuStack"), "peekLast");
        return (Integer) game.call("unnamed.EffectQueue", game.read(top, "items"), "getSize");
    }

    /** Selects a list's row with the arrows, opens its row menu with fire and picks entry (-1: none). */
    private static void rowMenu(Object list, int row, int entry) throws Exception {
        for (int k = 0; k < 6 && ((Number) game.read(list, "selectedIndex")).intValue() != row; k++) {
            game.press(((Number) game.read(list, "selectedIndex")).intValue() < row ? Emulator.DOWN : Emulator.UP);
        }
        assertEquals(row, ((Number) game.read(list, "selectedIndex")).intValue());
        game.press(Emulator.FIRE);
        if (entry >= 0) {
            choose(painter(list), entry);
        }
    }

    private static Object painter(Object widget) throws Exception {
        return game.read(widget, "painter");
    }

    private static int rows(Object list) throws Exception {
        return (Integer) game.call("unnamed.EffectQueue", game.read(list, "items"), "getSize");
    }

    private static int page(Object list) throws Exception {
        return ((Number) game.read(list, "currentPage")).intValue();
    }

    private static String cell(Object list, int row, int column) throws Exception {
        Object item = game.call("unnamed.EffectQueue", game.read(list, "items"), "getAt", row);
        return (String) game.call("unnamed.MenuItem", game.call("unnamed.MenuItem", item, "getChild", column), "getBody");
    }

    private static int rowOf(Object list, String name) throws Exception {
        for (int row = rows(list) - 1; row >= 0; row--) {
            if (cell(list, row, 0).equals(name)) {
                return row;
            }
        }
        return -1;
    }

    private static int[] itemIds(Object board) throws Exception {
        return (int[]) game.read(board, "itemIds");
    }

    /** The team panel's flag: the player leads its team (PetBattler.isPaused). */
    private static boolean leads() throws Exception {
        return (Boolean) game.call("unnamed.PetBattler", game.get("unnamed.GameController", null, "selectedShape"), "isPaused");
    }

    private static int slotCount() throws Exception {
        return (Integer) bm("slotCount");
    }

    /** Fay invites Bob from the menu on him, Bob says yes: the team panel shows him. */
    private static void joinBob() throws Exception {
        openPlayerMenu();
        playerMenuEntry(3);
        bob.popup("Fay mời bạn vào đội");
        bob.send(0x00130002, b -> b.writeInt(fay().id));
        game.waitUntil("the team panel", 5000, () -> slotCount() == 1);
        dismissAll();
    }

    /** The grid menu's "6": the team window, screen 38; its list. */
    private static Object teamWindow() throws Exception {
        menu('6');
        return game.child(game.waitForScreen(38), 7);
    }

    /** Fay asks Bob to trade from the menu on him, Bob says yes: screen 1. */
    private static Object openTrade() throws Exception {
        openPlayerMenu();
        playerMenuEntry(6);
        bob.popup("Fay muốn giao dịch");
        bob.send(0x000A0004, b -> b.writeInt(fay().id));
        Object screen = game.waitForScreen(1);
        dismissAll();
        return screen;
    }

    private static String againOnBob(int entry) throws Exception {
        dismissAll();
        openPlayerMenu();
        return playerMenuEntry(entry);
    }

    /** Waits for a popup holding this; the ones in front of it are closed. */
    private static void popupWith(String part) throws Exception {
        game.waitUntil("a popup '" + part + "'", 5000, () -> {
            String text = game.popupText();
            if (text != null && !text.contains(part)) {
                dismiss();
            }
            return text != null && text.contains(part);
        });
    }

    /** Bob's figure, screen 3, shows and is closed again. */
    private static void bobsFigure() throws Exception {
        game.waitUntil("Bob's figure", 5000, () -> game.screen(3) != null);
        game.call("unnamed.SceneManager", game.call("unnamed.SceneManager", null, "getInstance"), "popScene");
    }

    private static void dismissAll() throws Exception {
        Thread.sleep(300);
        while (game.popupText() != null) {
            dismiss();
        }
    }

    private static void dismiss() throws Exception {
        game.call("unnamed.PopupDialog", null, "dismiss");
    }

    private static AccountStore.Role role(String account) {
        return server.accounts().account(account).roles[0];
    }

    /** Bob stands a tile east of Fay; a tap on him opens the menu on a player. */
    private static void openPlayerMenu() throws Exception {
        for (int k = 0; k < 4 && ((Boolean) bm("menuVisible") || (Boolean) sm(bm("mainMenuList"), "isVisible")); k++) {
            game.press(Emulator.RIGHT_SOFT);
        }
        Object b = game.object("Bob");
        game.tapWorld(game.field(b, "posX"), game.field(b, "posY"));
        game.waitUntil("the player menu", 5000, () -> (Boolean) sm(itemMenu(), "isVisible"));
    }

    /** Entry i of the open player menu; the popup it brings. */
    private static String playerMenuEntry(int i) throws Exception {
        while ((Integer) sm(itemMenu(), "getSelectedIndex") != i) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        return game.waitForPopup();
    }

    private static Object bm(String field) throws Exception {
        return game.get("unnamed.BattleManager", null, field);
    }

    private static Object itemMenu() throws Exception {
        return bm("itemMenuList");
    }

    private static AccountStore.Role fay() {
        return server.accounts().account("fay").roles[0];
    }

    /** The screen into SHOTS/name.png (-Dshots=folder). */
    private static void shot(String name) throws Exception {
        game.shot(SHOTS, name, 300);
    }

    /** A second player on a plain connection of its own: its role (made the first time) enters the world. */
    private static final class Player extends RawPlayer {
        final List<String> popups = new ArrayList<String>();

        Player(String account, String role) throws Exception {
            super(server);
            enter(account, role);
        }

        @Override
        void read(DataInputStream f) throws IOException {
            if (f.readInt() == 0x010B0004) {
                f.readByte();
                synchronized (popups) {
                    popups.add(f.readUTF());
                }
            }
        }

        /** The first popup of Bob's holding this; the ones before it are dropped. */
        String popup(String part) throws Exception {
            game.waitUntil("Bob's popup '" + part + "'", 5000, () -> {
                synchronized (popups) {
                    while (!popups.isEmpty() && !popups.get(0).contains(part)) {
                        popups.remove(0);
                    }
                    return !popups.isEmpty();
                }
            });
            synchronized (popups) {
                return popups.remove(0);
            }
        }
    }
}
