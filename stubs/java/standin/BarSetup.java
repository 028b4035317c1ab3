// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

import standin.AccountStore.Role;

/**
 * The shortcut-bar setup, screen 37, sent whole: the hotbar's two pages of eight places
 * (InteractiveSprite slots 105-112 and 113-120: keys 1-8; key 9 keeps the page switch) and a row
 * of two tabs (ItemRow 121): the skills, and the items of the bag the bar can hold.
 *
 * Fire on a place, then on a skill or item, sends 0x00150001 (byte 2, byte page, byte place,
 * int id; a taken place is confirmed first); # on a place sends 0x00150007 (byte page, byte
 * place) and empties it. Either changes the role's hotbar (Skills.bar): the client gets the new
 * layout (0x0104000A, the HUD's bar follows) and the places again (0x010B0017, screen 37's
 * controls). The right soft key leaves with 0x0015000B.
 */
final class BarSetup {
    // client -> server
    static final int PLACE = 0x00150001;       // byte 2, byte page, byte place, int id (byte 1: screen 36's, never sent)
    static final int CLEAR = 0x00150007;       // byte page, byte place; no body: every place (a board's #)
    static final int CLOSED = 0x0015000B;      // the right soft key on screen 37
    // server -> client
    static final int PLACES = 0x010B0017;      // screen 37's controls again
    static final int SCREEN = 37;
    static final int FIRST_SLOT = 105;         // page 1 places 105-112, page 2 113-120
    static final int ROW = 121;
    static final int CLEAR_LABEL = 208;        // a tap on it presses # (PanelScreen)
    static final int EMPTY = 74;               // the icon state of an empty place (# on it asks for a place)
    static final int PLACES_A_PAGE = 8;

    private BarSetup() {
    }

    static boolean serves(int code) {
        return code == PLACE || code == CLEAR || code == CLOSED;
    }

    static void handle(GameConnection c, int code, DataInputStream in) throws IOException {
        Role r = c.role();
        int[][] bar = Skills.bar(r);
        if (code == CLOSED) {
            c.log("<- " + StandInServer.hex(code) + " shortcut-bar setup closed");
            return;
        }
        if (code == CLEAR && in.available() < 2) {
            c.log("<- " + StandInServer.hex(code) + " clear every place");
            synchronized (Skills.class) {
                for (int[] page : bar) {
                    java.util.Arrays.fill(page, 0, PLACES_A_PAGE, 0);
                }
            }
            changed(c);
            return;
        }
        int kind = code == PLACE ? in.readByte() : 2;
        int page = in.readByte();
        int place = in.readByte();
        int id = code == PLACE ? in.readInt() : 0;
        c.log("<- " + StandInServer.hex(code) + (code == PLACE ? " place " + id + " at " : " clear ")
                + "page " + (page + 1) + ", key " + (place + 1));
        if (kind != 2 || page < 0 || page >= bar.length || place < 0 || place >= PLACES_A_PAGE
                || (code == PLACE && !offered(id))) {
            Menus.popup(c, "Kh\u00f4ng \u0111\u1eb7t \u0111\u01b0\u1ee3c"); // "Không đặt được"
            return;
        }
        synchronized (Skills.class) {
            bar[page][place] = id;
        }
        changed(c);
    }

    /** The skills (no page switch: key 9 keeps it) and the hotbar's items. */
    private static boolean offered(int id) {
        Skills.Skill s = Skills.byId(id);
        return s != null && s.id != Skills.NEXT_PAGE && s.id != Skills.FIRST_PAGE;
    }

    private static void changed(GameConnection c) throws IOException {
        c.send(Battle.HOTBAR, Skills.layout(c.role(), c.fighter().page), "hotbar layout");
        StandInServer.Body b = new StandInServer.Body();
        b.writeInt(-1);
        b.writeByte(2 * PLACES_A_PAGE);
        for (int i = 0; i < 2 * PLACES_A_PAGE; i++) {
            b.writeByte(child(i));
            b.writeShort(FIRST_SLOT + i);
        }
        places(c, b);
        c.send(PLACES, b, "screen 37's places");
    }

    /** The child index of place i (0-15): page 1's after child 5, page 2's after child 14. */
    private static int child(int i) {
        return 6 + i + i / PLACES_A_PAGE;
    }

    /** Each place's data: bool shown, int icon state, int id (0 = empty), short number (skill level, items in the bag). */
    private static void places(GameConnection c, StandInServer.Body b) throws IOException {
        int[][] bar = Skills.bar(c.role());
        Goods.Stock stock = Goods.of(c);
        for (int i = 0; i < 2 * PLACES_A_PAGE; i++) {
            int id = bar[i / PLACES_A_PAGE][i % PLACES_A_PAGE];
            Skills.Skill s = Skills.byId(id);
            b.writeBoolean(true);
            b.writeInt(id == 0 ? EMPTY : icon(id));
            b.writeInt(id);
            b.writeShort(s == null || s.type == Skills.SHORTCUT ? 0
                    : s.type == Skills.ITEM ? Goods.count(stock, id) : Menus.level(c.role(), id));
        }
    }

    private static int icon(int id) {
        Goods.Kind k = Goods.KINDS.get(id);
        return k != null ? k.icon : Skills.byId(id).icon;
    }

    /**
     * Screen 37 whole. Children: 0 frame, 1-2 the pages' boxes, 3 soft keys, 4 title, 5 "Trang 1",
     * 6-13 its places, 14 "Trang 2", 15-22 its places, 23 the tabs, 24 the # line.
     */
    static void screen(GameConnection c) throws IOException {
        StandInServer.Body b = Forms.start(SCREEN, 25);
        Forms.frame(b);
        for (int p = 0; p < 2; p++) {                                                       // EmoticonPanel 5/3, style 9
            b.writeByte(5);
            b.writeByte(3);
            b.writeByte(0);
            b.writeShort(18);
            b.writeShort(52 + 48 * p);
            b.writeShort(208);
            b.writeShort(24);
            b.writeShort(9);
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeBoolean(false);
            b.writeBoolean(false);
            b.writeByte(0);
        }
        Forms.softKeys(b, "Ch\u1ecdn", "Tr\u1edf v\u1ec1");                               // "Chọn", "Trở về"
        Forms.title(b, "Thi\u1ebft l\u1eadp ph\u00edm t\u1eaft");                         // "Thiết lập phím tắt"
        for (int p = 0; p < 2; p++) {
            Forms.text(b, 20, 34 + 48 * p, "Trang " + (p + 1) + " (ph\u00edm 1-8)");      // "Trang 1 (phím 1-8)"
            for (int i = 0; i < PLACES_A_PAGE; i++) {
                int child = child(PLACES_A_PAGE * p + i);
                b.writeByte(4);                                                             // InteractiveSprite 6
                b.writeByte(6);
                b.writeByte(0);
                b.writeShort(24 + 26 * i);
                b.writeShort(56 + 48 * p);
                b.writeShort(16);
                b.writeShort(16);
                b.writeShort(0);
                b.writeShort(0);
                b.writeShort(EMPTY);
                b.writeShort(2);                                                            // order 2: icon and number
                b.writeByte(p == 0 ? -1 : child - 9);
                b.writeByte(p == 0 ? child + 9 : -1);
                b.writeByte(i == 0 ? -1 : child - 1);
                b.writeByte(i == PLACES_A_PAGE - 1 ? -1 : child + 1);
                b.writeBoolean(child == child(0));
                b.writeBoolean(false);
                b.writeByte(0);
            }
        }
        b.writeByte(8);                                                                     // ItemRow 8/2
        b.writeByte(2);
        b.writeByte(0);
        b.writeShort(20);
        b.writeShort(140);
        b.writeShort(3);                                                                    // 3 rows of 8
        b.writeShort(8);
        b.writeShort(2);
        b.writeUTF("K\u1ef9 n\u0103ng");                                                   // "Kỹ năng"
        b.writeUTF("V\u1eadt ph\u1ea9m");                                                  // "Vật phẩm"
        b.writeByte(child(0));                                                              // up: key 1's place
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeBoolean(false);
        b.writeBoolean(false);
        b.writeByte(0);
        Forms.text(b, 20, 240, "#: b\u1ecf ph\u00edm t\u1eaft");                          // "#: bỏ phím tắt"
        int[] pairs = new int[2 * 18];
        for (int i = 0; i < 2 * PLACES_A_PAGE; i++) {
            pairs[2 * i] = child(i);
            pairs[2 * i + 1] = FIRST_SLOT + i;
        }
        pairs[32] = 23;
        pairs[33] = ROW;
        pairs[34] = 24;
        pairs[35] = CLEAR_LABEL;
        Forms.controls(b, pairs);
        places(c, b);
        // the tabs: byte tab, short n, n × {short cell, int icon, int id, UTF name, byte count}
        int skills = 0;
        for (Skills.Skill s : Skills.ALL) {
            skills += s.type != Skills.ITEM && offered(s.id) ? 1 : 0;
        }
        b.writeByte(0);
        b.writeShort(skills);
        int cell = 0;
        for (Skills.Skill s : Skills.ALL) {
            if (s.type != Skills.ITEM && offered(s.id)) {
                b.writeShort(cell++);
                b.writeInt(s.icon);
                b.writeInt(s.id);
                b.writeUTF(s.name);
                b.writeByte(0);
            }
        }
        Goods.Stock stock = Goods.of(c);
        int items = 0;
        for (Skills.Skill s : Skills.ALL) {
            items += s.type == Skills.ITEM && Goods.count(stock, s.id) > 0 ? 1 : 0;
        }
        b.writeByte(1);
        b.writeShort(items);
        cell = 0;
        for (Skills.Skill s : Skills.ALL) {
            if (s.type == Skills.ITEM && Goods.count(stock, s.id) > 0) {
                b.writeShort(cell++);
                b.writeInt(icon(s.id));
                b.writeInt(s.id);
                b.writeUTF(s.name);
                b.writeByte(Goods.count(stock, s.id));
            }
        }
        c.send(GameConnection.WHOLE_FORM, b, "shortcut-bar setup, screen 37: " + skills + " skills, " + items + " items");
    }
}
