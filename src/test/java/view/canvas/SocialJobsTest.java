package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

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
        game = Emulator.startGame(server.accountPort());
        game.menu(1);
        game.activate(20, 51);
        game.submit("fay", "secret");
        game.activate(20, 53);
        game.activate(42, 164);
        game.activate(21, 70);
        game.waitForScreen(22);
        game.press(Emulator.LEFT_SOFT);
        game.submit("Fay");
        game.waitUntil("the world", 15000, () -> game.state() == 14 && scene() == 3);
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
        game.waitUntil("the world", 15000, () -> game.state() == 14 && scene() == 3);
        while (game.popupText() != null) {
            game.call("unnamed.PopupDialog", null, "dismiss");
        }
        game.call("unnamed.SceneManager", game.call("unnamed.SceneManager", null, "getInstance"), "clear");
        game.call("unnamed.BattleManager", null, "resetMenus");
        game.call("view.canvas.GameCanvas", null, "hideWaiting");
        server.accounts().disbandTeam(fay());
    }

    // ---- the jobs ----

    @Test
    public void playerMenuEntries() throws Exception {
        openPlayerMenu();
        shot("player-menu");
        assertEquals("view", "Bob, c\u1ea5p 1, tr\u1ef1c tuy\u1ebfn, L\u00e0ng T\u00e2n Th\u1ee7", playerMenuEntry(0));
        assertTrue(againOnBob(1).matches(".*Bob.*b\u1ea1n b\u00e8")); // a friend (or one already)
        assertTrue(againOnBob(2).startsWith("\u0110\u00e3 th\u00eam Bob v\u00e0o danh s\u00e1ch \u0111en")); // blacklist
        assertTrue(againOnBob(3).startsWith("\u0110\u00e3 m\u1eddi Bob")); // team invite
        bob.popup("Fay m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i");
        bob.send(0x00130003, b -> { });                   // Bob says no
        popupWith("t\u1eeb ch\u1ed1i");
        assertTrue(againOnBob(6).startsWith("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u giao d\u1ecbch")); // trade
        bob.popup("Fay mu\u1ed1n giao d\u1ecbch");
        bob.send(0x000A0005, b -> { });
        popupWith("t\u1eeb ch\u1ed1i giao");
        game.call("unnamed.PopupDialog", null, "dismiss");
        openPlayerMenu();
        choose(itemMenu(), 5);                            // whisper: the private-chat form
        game.waitUntil("the chat form", 5000, () -> game.current() instanceof Form);
        assertTrue(((Form) game.current()).getTitle().startsWith("Tr\u00f2 chuy\u1ec7n"));
        game.choose(game.current(), Command.BACK);
    }

    @Test
    public void addFriendByName() throws Exception {
        menu('4', 1, 0);                                   // Xã hội, a friend, add a friend
        game.submit("  ");
        game.waitUntil("the error form", 5000, () -> ((Form) game.current()).getTitle().equals("L\u00f4i"));
        assertEquals("\u89d2\u8272\u540d\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u91cd\u65b0\u8f93\u5165!", ((javax.microedition.lcdui.StringItem) ((Form) game.current()).get(0)).getText());
        game.choose(game.current(), Command.BACK);         // back to the name, cleared
        game.waitUntil("the name form", 5000, () -> ((Form) game.current()).getTitle().startsWith("Th\u00eam"));
        game.submit("Nobody");
        assertTrue(game.waitForPopup().contains("\"Nobody\" kh\u00f4ng t\u1ed3n t\u1ea1i"));
        game.call("unnamed.PopupDialog", null, "dismiss");
        menu('4', 1, 0);
        game.submit("Ann1");
        assertEquals("\u0110\u00e3 th\u00eam Ann1 v\u00e0o danh s\u00e1ch b\u1ea1n b\u00e8", game.waitForPopup());
    }

    @Test
    public void friendListPagesAndRowActions() throws Exception {
        server.social().addFriend(fay(), bob.role());
        for (int i = 1; i <= 6; i++) {
            server.social().addFriend(fay(), role("ann" + i));
        }
        menu('4', 1, 1);                                   // Xã hội, a friend, the friend list
        Object list = game.child(game.waitForScreen(35), 7);
        assertEquals(5, rows(list));
        shot("friend-list");
        game.press(Emulator.RIGHT);                        // page 2: two rows
        game.waitUntil("page 2", 5000, () -> rows(list) == 2 && page(list) == 2);
        game.press(Emulator.LEFT);
        game.waitUntil("page 1", 5000, () -> rows(list) == 5 && page(list) == 1);

        rowMenu(list, rowOf(list, "Bob"), 1);              // view Bob
        popupWith("Bob, c\u1ea5p 1");
        game.call("unnamed.PopupDialog", null, "dismiss");
        rowMenu(list, rowOf(list, "Bob"), 2);              // team invite, confirmed
        game.confirmPopup();
        bob.popup("Fay m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i");
        dismissAll();
        rowMenu(list, rowOf(list, "Ann3"), 3);             // remove Ann3, confirmed
        game.confirmPopup();
        game.waitUntil("Ann3 gone", 5000, () -> rows(list) == 5 && rowOf(list, "Ann3") < 0);
        rowMenu(list, rowOf(list, "Ann4"), 4);             // Ann4 to the blacklist, confirmed
        game.confirmPopup();
        game.waitUntil("Ann4 gone", 5000, () -> rowOf(list, "Ann4") < 0);
        rowMenu(list, rowOf(list, "Bob"), 0);              // whisper to Bob
        game.waitUntil("the chat form", 5000, () -> game.current() instanceof Form);
        assertTrue(((Form) game.current()).get(0).getLabel().contains("Bob"));
        game.choose(game.current(), Command.BACK);
        game.press(Emulator.RIGHT_SOFT);                   // screen 35 closes

        menu('4', 6);                                      // the blacklist holds Ann2
        Object blacklist = game.child(game.waitForScreen(40), 7);
        assertEquals("Ann4", cell(blacklist, rows(blacklist) - 1, 0));
        shot("blacklist");
        int before = rows(blacklist);
        rowMenu(blacklist, before - 1, 1);                 // out of it, confirmed
        game.confirmPopup();
        game.waitUntil("Ann4 off the blacklist", 5000, () -> rows(blacklist) == before - 1);
    }

    @Test
    public void contactsRowActions() throws Exception {
        game.press(Emulator.LEFT_SOFT);                    // the function menu, "A": screen 222
        choose(game.get("unnamed.BattleManager", null, "npcMenuList"), 0);
        Object list = game.child(game.waitForScreen(222), 7);
        assertEquals("Bob", cell(list, 0, 1));
        shot("contacts");
        rowMenu(list, 0, 1);                               // view
        popupWith("Bob, c\u1ea5p 1");
        game.call("unnamed.PopupDialog", null, "dismiss");
        choose(painter(list), 2);                          // the row menu stays: team invite, confirmed
        game.confirmPopup();
        bob.popup("Fay m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i");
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
        game.press(Emulator.LEFT);                         // at page 1 nothing goes out
        assertFalse((Boolean) game.get("view.canvas.GameCanvas", null, "waitingVisible"));
        game.press(Emulator.RIGHT);
        game.waitUntil("page 2", 5000, () -> rows(list) == 1 && "Ann6".equals(cell(list, 0, 0)));
    }

    @Test
    public void teamInviteKickLeadLeave() throws Exception {
        joinBob();
        assertEquals(1, slotCount());
        assertTrue("Fay leads", (Boolean) game.call("unnamed.PetBattler", game.get("unnamed.GameController", null, "selectedShape"), "isPaused"));
        Object list = teamWindow();
        shot("team");
        rowMenu(list, 0, -1);                              // her own row, as the leader: leave, disband
        assertEquals(2, menuSize(painter(list)));
        game.press(Emulator.RIGHT_SOFT);
        rowMenu(list, 1, 3);                               // kick Bob: the window closes (two rows)
        game.waitUntil("the panel cleared", 5000, () -> slotCount() == 0 && game.screen(38) == null);
        assertTrue(bob.popup("Bob b\u1ecb \u0111u\u1ed5i").startsWith("Bob"));
        dismissAll();

        joinBob();
        list = teamWindow();
        rowMenu(list, 1, 4);                               // hand the lead to Bob
        game.waitUntil("Bob leads", 5000, () -> !(Boolean) game.call("unnamed.PetBattler", game.get("unnamed.GameController", null, "selectedShape"), "isPaused"));
        game.call("unnamed.PopupDialog", null, "dismiss");
        list = game.child(game.waitForScreen(38), 7);
        rowMenu(list, 0, -1);                              // Bob's row (now first), as a member: 4 entries
        assertEquals(4, menuSize(painter(list)));
        game.press(Emulator.RIGHT_SOFT);
        rowMenu(list, 1, 0);                               // her own row: leave
        game.waitUntil("the panel cleared", 5000, () -> slotCount() == 0 && game.screen(38) == null);
        assertTrue(server.accounts().account("bob").roles[0] != null && bob.popup("Fay r\u1eddi").startsWith("Fay"));
    }

    @Test
    public void tradeItemsAndMoney() throws Exception {
        Object screen = openTrade();
        Object bag = game.child(screen, 10);
        Object mine = game.child(screen, 12);
        game.press(Emulator.FIRE);                         // the bag's first stack
        choose(painter(bag), 0);                           // put it up
        game.waitUntil("the potion offered", 5000, () -> itemIds(mine)[0] != -1);
        int potion = itemIds(mine)[0];
        game.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE); // tabs, the money, the offer
        choose(painter(mine), 0);                          // take it back
        game.waitUntil("the offer empty", 5000, () -> itemIds(mine)[0] == -1);
        game.press(Emulator.DOWN, Emulator.FIRE);          // the money
        game.submit("12", "");
        game.waitUntil("the amount", 5000, () -> "12 b\u1ea1c 0 \u0111\u1ed3ng".equals(game.read(game.child(screen, 154), "inputText")));
        game.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // the bag's first stack again
        choose(painter(bag), 0);
        game.waitUntil("the potion offered", 5000, () -> itemIds(mine)[0] == potion);
        bob.send(0x000A0013, b -> {                        // Bob offers his hides
            b.writeByte(0);
            b.writeInt(bob.role().id * 100 + 2);
            b.writeShort(1);
            b.writeByte(3);
        });
        game.waitUntil("Bob's hides", 5000, () -> itemIds(game.child(screen, 13))[0] == bob.role().id * 100 + 2);
        shot("trade");
        game.press(Emulator.LEFT_SOFT);                    // confirm, and yes
        game.waitForPopup();
        game.confirmPopup();
        bob.send(0x000A000D, b -> { });
        assertEquals("Giao d\u1ecbch th\u00e0nh c\u00f4ng", game.waitForPopup());
        assertNull(game.screen(1));
        game.call("unnamed.PopupDialog", null, "dismiss");

        Object again = openTrade();                        // the goods changed hands; cancel
        assertEquals(bob.role().id * 100 + 2, itemIds(game.read(game.child(again, 10), "currentCell"))[0]);
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the trade closed", 5000, () -> game.screen(1) == null);
        bob.popup("Fay \u0111\u00e3 h\u1ee7y");
    }

    @Test
    public void marriageSwornBrothersMentoring() throws Exception {
        server.accounts().formTeam(fay(), bob.role());
        menu('4', 2);
        assertEquals("Fay v\u00e0 Bob \u0111\u00e3 k\u1ebft h\u00f4n", game.waitForPopup());
        game.call("unnamed.PopupDialog", null, "dismiss");
        menu('4', 3);
        assertEquals("Fay, Bob \u0111\u00e3 k\u1ebft ngh\u0129a huynh \u0111\u1ec7", game.waitForPopup());
        game.call("unnamed.PopupDialog", null, "dismiss");
        menu('4', 4);
        Object list = game.child(game.waitForScreen(223), 7);
        assertEquals("Bob", cell(list, 0, 1));
        shot("mentoring");
        game.press(Emulator.FIRE);
        assertEquals("Bob l\u00e0 s\u01b0 ph\u1ee5 c\u1ee7a b\u1ea1n", game.waitForPopup());
        assertNull(game.screen(223));
    }

    // ---- helpers ----

    /** Picks a grid-menu key, then entries of the lists it opens, with the arrows and fire. */
    private static void menu(char key, int... entries) throws Exception {
        Object list = game.get("unnamed.BattleManager", null, "mainMenuList");
        for (int k = 0; k < 4 && (Boolean) game.call("unnamed.SelectionMenu", list, "isVisible"); k++) {
            game.press(Emulator.RIGHT_SOFT);               // the lists left open close first
        }
        if (!(Boolean) game.get("unnamed.BattleManager", null, "menuVisible")) {
            game.press(Emulator.RIGHT_SOFT);               // closing the last list shows the grid again
        }
        game.waitUntil("the grid menu", 5000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press(key);
        for (int e : entries) {
            choose(game.get("unnamed.BattleManager", null, "mainMenuList"), e);
        }
    }

    /** Moves a shown SelectionMenu to entry i and presses fire. */
    private static void choose(Object menu, int i) throws Exception {
        game.waitUntil("a menu", 5000, () -> (Boolean) game.call("unnamed.SelectionMenu", menu, "isVisible"));
        for (int k = 0; k < 10 && (Integer) game.call("unnamed.SelectionMenu", menu, "getSelectedIndex") != i; k++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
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

    private static int slotCount() throws Exception {
        return (Integer) game.get("unnamed.BattleManager", null, "slotCount");
    }

    /** Fay invites Bob from the menu on him, Bob says yes: the team panel shows him. */
    private static void joinBob() throws Exception {
        openPlayerMenu();
        playerMenuEntry(3);
        bob.popup("Fay m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i");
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
        bob.popup("Fay mu\u1ed1n giao d\u1ecbch");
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

    /** Waits for a popup holding this text; the ones in front of it are closed. */
    private static void popupWith(String part) throws Exception {
        game.waitUntil("a popup '" + part + "'", 5000, () -> {
            String text = game.popupText();
            if (text != null && !text.contains(part)) {
                game.call("unnamed.PopupDialog", null, "dismiss");
            }
            return text != null && text.contains(part);
        });
    }

    private static void dismissAll() throws Exception {
        Thread.sleep(300);
        while (game.popupText() != null) {
            game.call("unnamed.PopupDialog", null, "dismiss");
        }
    }

    private static AccountStore.Role role(String account) {
        return server.accounts().account(account).roles[0];
    }

    /** Bob stands a tile east of Fay; a tap on him opens the menu on a player. */
    private static void openPlayerMenu() throws Exception {
        for (int k = 0; k < 4 && ((Boolean) game.get("unnamed.BattleManager", null, "menuVisible")
                || (Boolean) game.call("unnamed.SelectionMenu", game.get("unnamed.BattleManager", null, "mainMenuList"), "isVisible")); k++) {
            game.press(Emulator.RIGHT_SOFT);               // the menus left open close
        }
        Object b = game.object("Bob");
        game.tapWorld(game.field(b, "posX"), game.field(b, "posY"));
        game.waitUntil("the player menu", 5000, () -> (Boolean) game.call("unnamed.SelectionMenu", itemMenu(), "isVisible"));
    }

    /** Picks entry i of the open player menu with the arrows and fire; returns the popup it brings. */
    private static String playerMenuEntry(int i) throws Exception {
        while ((Integer) game.call("unnamed.SelectionMenu", itemMenu(), "getSelectedIndex") != i) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        return game.waitForPopup();
    }

    private static Object itemMenu() throws Exception {
        return game.get("unnamed.BattleManager", null, "itemMenuList");
    }

    private static int scene() throws Exception {
        return (Integer) game.get("view.canvas.SceneController", null, "sceneId");
    }

    private static AccountStore.Role fay() {
        return server.accounts().account("fay").roles[0];
    }

    /** Paints the canvas into SHOTS/name.png, when a folder was given. */
    private static void shot(String name) throws Exception {
        if (SHOTS == null) {
            return;
        }
        Thread.sleep(300);
        int w = ((Number) game.get("view.canvas.GameCanvas", null, "screenWidth")).intValue();
        int h = ((Number) game.get("view.canvas.GameCanvas", null, "screenHeight")).intValue();
        Image img = Image.createImage(w, h);
        Object canvas = game.get("view.canvas.GameCanvas", null, "instance");
        synchronized (canvas) {
            game.call("view.canvas.GameCanvas", canvas, "paint", img.getGraphics());
        }
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new File(SHOTS, name + ".png"));
    }

    /** A second player on a plain connection of its own: its role (made the first time) enters the world. */
    private static final class Player implements AutoCloseable {
        private final Socket socket;
        private final DataOutputStream out;
        final List<String> popups = new ArrayList<String>();

        Player(String account, String role) throws IOException {
            socket = new Socket("127.0.0.1", server.gamePort());
            out = new DataOutputStream(socket.getOutputStream());
            out.write(new byte[88]); // the handshake: two auth codes and twenty zeros
            Thread drain = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        DataInputStream f = new DataInputStream(new java.io.ByteArrayInputStream(frame));
                        if (f.readInt() == 0x010B0004) {
                            f.readByte();
                            synchronized (popups) {
                                popups.add(f.readUTF());
                            }
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            drain.setDaemon(true);
            drain.start();
            send(0x00020004, b -> {
                b.writeUTF("1.0.1.0");
                b.writeUTF("test");
                b.writeInt(240);
                b.writeInt(320);
                b.writeUTF(account);
                b.writeUTF("1");
                b.writeByte(1);
                b.writeByte(1);
            });
            send(0x00020003, b -> {
                b.writeByte(0);
                b.writeUTF(role);
                b.writeByte(0);
                b.writeByte(0);
                for (int i = 0; i < 4; i++) {
                    b.writeByte(i);
                    b.writeInt(0);
                }
            });
            send(0x00050001, b -> b.writeByte(1));
            send(0x00050002, b -> { });
            send(0x00030004, b -> { });
        }

        AccountStore.Role role() {
            return SocialJobsTest.role("bob");
        }

        void walkTo(int x, int y) throws IOException {
            send(0x00040002, b -> {
                b.writeInt(x);
                b.writeInt(y);
                b.writeByte(3);
            });
        }

        /** Waits for a popup whose text holds this, and forgets the popups before it. */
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

        interface Body {
            void write(DataOutputStream b) throws IOException;
        }

        void send(int code, Body body) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(bytes);
            b.writeInt(code);
            body.write(b);
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
