// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import standin.AccountStore.Role;
import standin.GameMap.Thing;
import standin.Quests.Quest;

/**
 * The NPCs' talk, the ways the client asks to be walked somewhere, the quick menu on oneself, and
 * the tutorial of a new role:
 *
 * - Talk (0x00070001, by NPC id): the NPC's dialog, screen 4 sent whole: its words and list 7,
 *   whose rows the client sends back as they are (row index = command, int spacing): the
 *   quests it gives ("!", 0x000F0004) or takes back ("?", 0x000F0005) or that are under way
 *   (0x000F0006), and the chief's forge (0x00070002 int 1). An NPC with no rows just speaks
 *   (a popup).
 * - The NPC list's pick (0x00070006 int id) and the events list's "find the way" (screen 60,
 *   0x001B0004 int quest) answer 0x01040010: the client walks there and acts on arrival.
 * - The quick menu: events (0x001B0002: screen 60, the quests on offer and under way; its
 *   "more" is the activity notice, Menus) and combat mode (a popup); its key setting, rankings
 *   and auto attack are the menus' (Menus).
 * - The quest marks when the client shows a map, and a new role's tutorial (Tutorial).
 */
final class Npcs {
    // client -> server
    static final int OPTION = 0x00070002;        // int option: a dialog row of the stand-in's own (1 = the forge)
    static final int PATH_TO = 0x00070006;       // int id: the NPC list's pick (an NPC or a gate)
    static final int EVENTS = 0x001B0002;        // byte 0: quick menu "A. Hoạt động công bố"
    static final int EVENTS_MORE = 0x001B0001;   // screen 60's "Nhiều sự kiện"
    static final int EVENT_INFO = 0x001B0003;    // int quest: screen 60's "Thông tin chi tiết"
    static final int EVENT_GO = 0x001B0004;      // int quest: screen 60's "Tự động tìm đường"
    static final int EVENTS_PAGE = 0x001B000A;   // short page, byte 0: screen 60's paging
    static final int COMBAT_MODE = 0x0004000A;   // quick menu "(4) chế độ chiến đấu"

    static final int FORGE = 1;

    private Npcs() {
    }

    /** The client shows a map (0x00030004): the quest marks; a new role's tutorial. */
    static void shown(GameConnection c, World world) {
        Quests.sendMarks(c, world);
        Tutorial.shown(c);
    }

    /** 0x00070001 (GameConnection, while a map shows): the NPC's dialog, by its id. */
    static void talk(GameConnection c, World world, int npc) {
        Thing t = thing(c, world, npc);
        if (t == null || t.kind != GameMap.NPC) {
            c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting (no NPC " + npc + " here)");
            return;
        }
        Quests.talked(c, world, npc);
        Role r = c.role();
        List<Object[]> rows = new ArrayList<Object[]>();
        if (npc == Forge.SMITH) {
            rows.add(new Object[] {OPTION, FORGE, "L\u00f2 r\u00e8n"}); // "Lò rèn", the first row
        }
        for (Quest q : Quests.ALL) {
            int s = Quests.state(r, q);
            if (s == Quests.DONE && q.handIn == npc) {
                rows.add(new Object[] {Quests.VIEW_DONE, q.id, "? " + q.name});
            } else if (Quests.offered(r, q) && q.giver == npc) {
                rows.add(new Object[] {Quests.VIEW, q.id, "! " + q.name});
            } else if ((s == Quests.TAKEN || s == Quests.DONE) && (q.giver == npc || q.handIn == npc)) {
                rows.add(new Object[] {Quests.DETAILS, q.id, q.name + " (\u0111ang l\u00e0m)"}); // "(đang làm)"
            }
        }
        String words = npc == Forge.SMITH ? "Ch\u00e0o m\u1eebng \u0111\u1ebfn L\u00e0ng T\u00e2n Th\u1ee7!" // "Chào mừng đến Làng Tân Thủ!"
                : npc == Quests.HUNTER ? "R\u1eebng n\u00e0y nhi\u1ec1u nh\u1ec7n \u0111\u1ed9c, h\u00e3y c\u1ea9n th\u1eadn." // "Rừng này nhiều nhện độc, hãy cẩn thận."
                : "Xin ch\u00e0o.";
        if (rows.isEmpty()) {
            c.sendQuietly(GameConnection.POPUP, Battle.popup(t.name + ": " + words), "popup: " + t.name + " speaks");
        } else {
            dialog(c, t.name, words, rows);
        }
    }

    /** Screen 4 sent whole: title, the words (text), list 7 (focused) with the rows {int index, int spacing, String}. */
    static void dialog(GameConnection c, String who, String words, List<Object[]> rows) {
        StandInServer.Body b = Forms.start(4, 5);
        try {
            Forms.frame(b);                                                        // [0]
            Forms.softKeys(b, "Ch\u1ecdn", "Tr\u1edf v\u1ec1");                     // [1] "Chọn", "Trở về"
            Forms.title(b, who);                                                   // [2]
            textbox(b, 16, 36, 208, 60, words, false);                             // [3]
            list(b, 20, 110, 200, 170);                                            // [4] slot 7
            Forms.controls(b, 4, 7);
            b.writeByte(rows.size());
            for (Object[] row : rows) {
                b.writeByte(0);
                b.writeInt((Integer) row[0]);
                b.writeInt((Integer) row[1]);
                b.writeUTF("");
                b.writeBoolean(true);
                b.writeUTF((String) row[2]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 4 (" + who + "'s dialog): " + rows.size() + " rows");
    }

    /** The commands of this file and of Quests while a map shows (hide waiting otherwise); false for any other. */
    static boolean handle(GameConnection c, World world, int code, DataInputStream in, boolean shown) throws IOException {
        if (!mine(code) || code == Tutorial.BAG && (!shown || Tutorial.part(c.role()) == Tutorial.OVER)) {
            return false;
        }
        c.log("<- " + StandInServer.hex(code) + (shown ? "" : " (ignored: no map shown)"));
        if (!shown) {
            c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            return true;
        }
        if (Quests.handle(c, world, code, in) || Tutorial.handle(c, code, in)) {
            return true;
        }
        Role r = c.role();
        switch (code) {
        case OPTION:
            if (in.readInt() == FORGE) {
                c.sendQuietly(GameConnection.CLEAR_SCREENS, new StandInServer.Body(), "close the screens (the dialog)");
                Forge.open(c);
            } else {
                c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        case PATH_TO: {
            Thing t = thing(c, world, in.readInt());
            if (t == null) {
                c.sendQuietly(GameConnection.POPUP, Battle.popup("Kh\u00f4ng t\u00ecm th\u1ea5y"), "popup: not on this map"); // "Không tìm thấy"
            } else {
                StandInServer.Body b = new StandInServer.Body();
                b.writeInt(t.id);
                b.writeInt(t.x);
                b.writeInt(t.y);
                c.sendQuietly(Quests.PATH, b, "the way to " + t.id + " '" + t.name + "'");
            }
            break;
        }
        case EVENTS:
        case EVENTS_PAGE:
            events(c);
            break;
        case EVENT_INFO:
            Quests.page(c, Quests.quest(in.readInt()));
            break;
        case EVENT_GO: {
            Quest q = Quests.quest(in.readInt());
            if (q == null) {
                c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            } else {
                Quests.go(c, world, q);
            }
            break;
        }
        case EVENTS_MORE:
            Menus.activityNotice(c, r); // the activity notice and its form (Menus)
            break;
        case COMBAT_MODE: {
            GameMap m = world.map(r.map());
            popup(c, "Ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u: " + (m.nodeType == 0 ? "h\u00f2a b\u00ecnh" : "t\u1ef1 do") // "Chế độ chiến đấu: hòa bình / tự do"
                    + " (" + m.name + ")");
            break;
        }
        }
        return true;
    }

    private static boolean mine(int code) {
        for (int k : new int[] {Quests.ACCEPT, Quests.HAND_IN, Quests.ABANDON, Quests.VIEW, Quests.VIEW_DONE,
                Quests.DETAILS, Quests.LOG, Quests.GO, Quests.ACCEPT_AND_GO, OPTION, PATH_TO, EVENTS, EVENTS_MORE,
                EVENT_INFO, EVENT_GO, EVENTS_PAGE, COMBAT_MODE, Tutorial.TAKE, Tutorial.EQUIP,
                Tutorial.BAG_OVER, Tutorial.EQUIP_OVER, Tutorial.BAG}) {
            if (code == k) {
                return true;
            }
        }
        return false;
    }

    /** Screen 60, the events: the quests on offer and under way (list 7, one page; fire: find the way, details, more). */
    private static void events(GameConnection c) throws IOException {
        Role r = c.role();
        List<Quest> list = new ArrayList<Quest>();
        for (Quest q : Quests.ALL) {
            int s = Quests.state(r, q);
            if (Quests.offered(r, q) || s == Quests.TAKEN || s == Quests.DONE) {
                list.add(q);
            }
        }
        if (list.isEmpty()) {
            popup(c, "Kh\u00f4ng c\u00f2n ho\u1ea1t \u0111\u1ed9ng n\u00e0o"); // "Không còn hoạt động nào"
            return;
        }
        StandInServer.Body b = Forms.start(60, 4);
        Forms.frame(b);                                                            // [0]
        Forms.softKeys(b, "Ch\u1ecdn", "Tr\u1edf v\u1ec1");                         // [1]
        Forms.title(b, "Ho\u1ea1t \u0111\u1ed9ng");                                 // [2] "Hoạt động"
        list(b, 20, 40, 200, 240);                                                 // [3] slot 7
        Forms.controls(b, 3, 7);
        b.write(Quests.rows(r, list));
        b.writeShort(1);                                                           // page 1 of 1
        b.writeShort(1);
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 60 (events): " + list.size() + " quests");
    }

    private static void popup(GameConnection c, String text) {
        c.sendQuietly(GameConnection.POPUP, Battle.popup(text), "popup '" + text + "'");
    }

    /** The thing with this id on the role's map, or null. */
    private static Thing thing(GameConnection c, World world, int id) {
        for (Thing t : world.map(c.role().map()).things) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** Wrapped text (GangPanel 11/0): position, short w, h, short, UTF text; selectable, no links. */
    static void textbox(StandInServer.Body b, int x, int y, int w, int h, String text, boolean focused) throws IOException {
        b.writeByte(11);
        b.writeByte(0);
        b.writeByte(0);
        b.writeShort(x);
        b.writeShort(y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeUTF(text);
        trailer(b, focused);
    }

    /** A list (ScrollableListPanel 10/3) of one column as wide as it, focused: position, short w, h, short, byte 1, short w. */
    static void list(StandInServer.Body b, int x, int y, int w, int h) throws IOException {
        b.writeByte(10);
        b.writeByte(3);
        b.writeByte(0);
        b.writeShort(x);
        b.writeShort(y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeByte(1);
        b.writeShort(w);
        trailer(b, true);
    }

    private static void trailer(StandInServer.Body b, boolean focused) throws IOException {
        b.write(new byte[] {-1, -1, -1, -1});
        b.writeBoolean(focused);
        b.writeBoolean(false);
        b.writeByte(0);
    }
}
