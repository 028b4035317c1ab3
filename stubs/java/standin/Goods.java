// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each role's goods, kept in memory by role id: the bag (4 tabs of CAPACITY cells), the two
 * equipment boards and the money; and the bag's and equipment's commands (screen 0, pack.ui).
 * Goods.handle also passes the shop's, mail's and mall's commands on (Shop, Mail, Mall).
 *
 * The bag's potions and herbs are the ones Battle counts (Fighter.potions, the hotbar's item
 * 5001, and Fighter.herbs, what gathering brought): before the bag is shown it takes Battle's
 * counts, and what the bag does to them (discard, buy, mail, trade) goes back to Battle and the hotbar.
 * The weapon the forge strengthens is the sword 7001 on equipment board 8.
 *
 * The client's bag model (PacketHandler4.gameMap) comes whole with 0x01060001 when the role
 * enters and before each screen that shows the bag; after a change the bag (screen 0) gets it
 * anew with 0x01060012, the shop's and the trade's bag rows (screens 9 and 1) with 0x010B0011.
 */
final class Goods {
    // client -> server
    static final int OPEN = 0x00060001;        // grid menu "5": the bag
    static final int SPLIT = 0x00060003;       // byte tab, short cell, byte count
    static final int MOVE = 0x00060004;        // byte tab, short cell, short to
    static final int USE = 0x00060005;         // byte tab, short cell
    static final int DISCARD = 0x00060006;     // byte tab, short cell
    static final int EQUIP = 0x00060008;       // short cell, int item, byte count, byte tab
    static final int TAKE_OFF = 0x00060009;    // bool board 8, short cell, int item, byte count
    static final int VIEW = 0x0006000D;        // byte slot (10 bag, 8/9 boards), byte tab, short cell
    static final int SORT = 0x00060017;        // no body (16 zero bytes)
    static final int WUHUN = 0x00100011;       // the menus' other entries: not served
    static final int CHARM = 0x00100013;
    static final int ONE_CU = 0x0006001C;
    // server -> client
    static final int BAG = 0x01060001;         // the bag model: 4 × {byte tab, UTF name, short capacity, short n, n × entry}
    static final int BAG_AGAIN = 0x01060012;   // 4 × {byte tab, short capacity, short n, n × entry}, copied into screen 0's row
    static final int BOARD_8 = 0x0106000A;     // short -, short n, n × entry (board 8 of the current screen)
    static final int BOARD_9 = 0x0106000B;
    static final int MONEY_NOTICE = 0x0106001A; // int silver, short copper: "+..." with the money icons
    static final int PACK_SCREEN = 0x010B0029; // pack.ui as screen 0, then its controls
    static final int REFILL = 0x010B0011;      // int screen, 4 × {byte tab, short n, n × entry} (a stack of 0 empties its cell)
    static final int LABEL_157 = 0x010B0023;   // int screen, UTF: label 157 (the money)
    static final int POP = 0x010B0009;         // the client closes its top screen

    static final int CAPACITY = 24;
    static final int TABS = 4;
    static final String[] TAB_NAMES = {"V\u1eadt ph\u1ea9m", "Trang b\u1ecb", "Trang s\u1ee9c", "Nhi\u1ec7m v\u1ee5"}; // "Vật phẩm", "Trang bị", "Trang sức", "Nhiệm vụ"
    static final int WHITE = 15856113;         // plain items: discarded and sold without asking
    static final int GREEN = 49390;            // the client asks before these go
    static final int START_MONEY = 5000;       // copper (5 silver)
    static final int BREAD = 5002;
    static final int HERB = 6001;
    static final int ARMOUR = 1102;
    static final int HAT = 1103;
    static final int RING = 1201;
    static final int LETTER = 3001;

    /** What an item is: its tab, the equipment part (board cell) for tabs 1 and 2, price in copper. */
    static final class Kind {
        final int id, icon, colour, tab, part, price, stack;
        final String name, text;

        Kind(int id, String name, int icon, int colour, int tab, int part, int price, int stack, String text) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.colour = colour;
            this.tab = tab;
            this.part = part;
            this.price = price;
            this.stack = stack;
            this.text = text;
        }
    }

    static final Map<Integer, Kind> KINDS = new HashMap<Integer, Kind>();

    static {
        kind(Skills.POTION, "B\u00ecnh m\u00e1u", 21, WHITE, 0, -1, 200, 99, "H\u1ed3i 40 HP");        // "Bình máu", "Hồi 40 HP"
        kind(BREAD, "B\u00e1nh m\u00ec", 22, WHITE, 0, -1, 50, 99, "M\u00f3n \u0103n");                  // "Bánh mì", "Món ăn"
        kind(HERB, "Th\u1ea3o d\u01b0\u1ee3c", 20, GREEN, 0, -1, 80, 99, "Nguy\u00ean li\u1ec7u");      // "Thảo dược", "Nguyên liệu"
        kind(Forge.WEAPON_ID, Forge.WEAPON, Forge.WEAPON_ICON, 0xFFCC00, 1, 0, 1000, 1, "V\u0169 kh\u00ed"); // "Vũ khí"
        kind(ARMOUR, "\u00c1o v\u1ea3i", 31, WHITE, 1, 1, 1500, 1, "Ph\u00f2ng th\u1ee7 +3");            // "Áo vải", "Phòng thủ +3"
        kind(HAT, "M\u0169 da", 32, WHITE, 1, 2, 800, 1, "Ph\u00f2ng th\u1ee7 +1");                     // "Mũ da", "Phòng thủ +1"
        kind(RING, "Nh\u1eabn b\u1ea1c", 33, GREEN, 2, 0, 3000, 1, "May m\u1eafn +2");                 // "Nhẫn bạc", "May mắn +2"
        kind(LETTER, "L\u00e1 th\u01b0", 34, WHITE, 3, -1, 0, 1, "Th\u01b0 c\u1ee7a tr\u01b0\u1edfng l\u00e0ng"); // "Lá thư", "Thư của trưởng làng"
    }

    private static void kind(int id, String name, int icon, int colour, int tab, int part, int price, int stack, String text) {
        KINDS.put(id, new Kind(id, name, icon, colour, tab, part, price, stack, text));
    }

    /** A stack in a cell. */
    static final class Item {
        final Kind kind;
        int count;

        Item(int id, int count) {
            this.kind = KINDS.get(id);
            this.count = count;
        }
    }

    /** One role's goods. */
    static final class Stock {
        final Item[][] bag = new Item[TABS][CAPACITY];
        final Item[][] worn = new Item[2][8]; // boards 8 and 9, a cell per part
        int money = START_MONEY;             // copper

        Stock() {
            bag[0][1] = new Item(BREAD, 5);
            bag[1][0] = new Item(ARMOUR, 1);
            bag[1][1] = new Item(HAT, 1);
            bag[2][0] = new Item(RING, 1);
            bag[3][0] = new Item(LETTER, 1);
            worn[0][0] = new Item(Forge.WEAPON_ID, 1);
        }
    }

    private static final Map<Integer, Stock> STOCKS = new HashMap<Integer, Stock>();

    private Goods() {
    }

    /** The role's goods (made the first time), with Battle's potions and herbs put in its bag. */
    static synchronized Stock of(GameConnection c) {
        Stock s = STOCKS.get(c.role().id);
        if (s == null) {
            s = new Stock();
            STOCKS.put(c.role().id, s);
        }
        Fighter f = c.fighter();
        if (f != null) {
            settle(s, Skills.POTION, f.potions);
            settle(s, HERB, f.herbs);
        }
        return s;
    }

    /** The goods of a role that may be offline (mail). */
    static synchronized Stock of(int roleId) {
        Stock s = STOCKS.get(roleId);
        if (s == null) {
            s = new Stock();
            STOCKS.put(roleId, s);
        }
        return s;
    }

    /** Makes the bag hold `total` of the item: adds to its first stack (or a free cell), takes from its last. */
    private static void settle(Stock s, int id, int total) {
        int have = count(s, id);
        Item[] tab = s.bag[0];
        for (int i = 0; i < CAPACITY && have < total; i++) {
            if (tab[i] == null || tab[i].kind.id == id) {
                if (tab[i] == null) {
                    tab[i] = new Item(id, 0);
                }
                int add = Math.min(total - have, tab[i].kind.stack - tab[i].count);
                tab[i].count += add;
                have += add;
            }
        }
        for (int i = CAPACITY - 1; i >= 0 && have > total; i--) {
            if (tab[i] != null && tab[i].kind.id == id) {
                int take = Math.min(have - total, tab[i].count);
                tab[i].count -= take;
                have -= take;
                if (tab[i].count == 0) {
                    tab[i] = null;
                }
            }
        }
    }

    static int count(Stock s, int id) {
        int n = 0;
        for (Item it : s.bag[0]) {
            n += it != null && it.kind.id == id ? it.count : 0;
        }
        return n;
    }

    /** After the bag changed them: Battle's potions and herbs follow, and the hotbar's potion stack. */
    static void toBattle(GameConnection c, Stock s) {
        Fighter f = c.fighter();
        int potions = count(s, Skills.POTION);
        f.herbs = count(s, HERB);
        if (f.potions != potions) {
            f.potions = potions;
            c.sendQuietly(Battle.SLOT_UPDATE, Skills.update(Skills.POTION, potions, false), "slot " + Skills.POTION
                    + ": stack " + potions);
        }
    }

    /** Puts n of the item in the bag (stacks first, then free cells of its tab); false when it doesn't fit. */
    static boolean add(Stock s, int id, int n) {
        Kind k = KINDS.get(id);
        Item[] tab = s.bag[k.tab];
        int room = 0;
        for (Item it : tab) {
            room += it == null ? k.stack : it.kind == k ? k.stack - it.count : 0;
        }
        if (room < n) {
            return false;
        }
        for (int i = 0; i < CAPACITY && n > 0; i++) {
            if (tab[i] != null && tab[i].kind == k && tab[i].count < k.stack) {
                int add = Math.min(n, k.stack - tab[i].count);
                tab[i].count += add;
                n -= add;
            }
        }
        for (int i = 0; i < CAPACITY && n > 0; i++) {
            if (tab[i] == null) {
                tab[i] = new Item(id, Math.min(n, k.stack));
                n -= tab[i].count;
            }
        }
        return true;
    }

    static int free(Item[] cells) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** The item in the bag's cell, or null (a wrong tab or cell too). */
    static Item at(Stock s, int tab, int cell) {
        return tab < 0 || tab >= TABS || cell < 0 || cell >= CAPACITY ? null : s.bag[tab][cell];
    }

    /**
     * The commands of the bag, equipment, shop, mail and mall: true when the code is one of them
     * (GameConnection's dispatch hands every other code on).
     */
    static boolean handle(GameConnection c, StandInServer server, int code, DataInputStream in) throws IOException {
        if (c.role() == null || c.fighter() == null) {
            return false;
        }
        switch (code) {
        case OPEN:
            c.log("<- " + StandInServer.hex(code) + " open the bag");
            open(c);
            return true;
        case USE:
        case DISCARD:
        case SPLIT:
        case MOVE: {
            int tab = in.readByte();
            int cell = in.readShort();
            int more = code == SPLIT ? in.readByte() : code == MOVE ? in.readShort() : 0;
            bagCommand(c, server.world(), code, tab, cell, more);
            return true;
        }
        case VIEW: {
            int slot = in.readByte();
            int tab = in.readByte();
            int cell = in.readShort();
            c.log("<- " + StandInServer.hex(code) + " view slot " + slot + " tab " + tab + " cell " + cell);
            Stock s = of(c);
            Item it;
            synchronized (Goods.class) {
                it = slot == 8 || slot == 9 ? (cell >= 0 && cell < 8 ? s.worn[slot - 8][cell] : null) : at(s, tab, cell);
            }
            popup(c, it == null ? "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m" : describe(c, it)); // "Không có vật phẩm"
            return true;
        }
        case SORT:
            c.log("<- " + StandInServer.hex(code) + " sort the bag");
            synchronized (Goods.class) {
                Stock s = of(c);
                for (Item[] tab : s.bag) {
                    int k = 0;
                    for (int i = 0; i < CAPACITY; i++) {
                        if (tab[i] != null) {
                            Item it = tab[i];
                            tab[i] = null;
                            tab[k++] = it;
                        }
                    }
                }
            }
            refill(c, 0);
            return true;
        case EQUIP: {
            int cell = in.readShort();
            in.readInt();
            in.readByte();
            int tab = in.readByte();
            equip(c, tab, cell);
            return true;
        }
        case TAKE_OFF: {
            boolean first = in.readBoolean();
            int cell = in.readShort();
            takeOff(c, first ? 0 : 1, cell);
            return true;
        }
        case WUHUN:
        case CHARM:
        case ONE_CU:
            c.log("<- " + StandInServer.hex(code) + " (not served)");
            popup(c, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a m\u1edf"); // "Tính năng này chưa mở"
            return true;
        default:
            return Shop.handle(c, code, in) || Mail.handle(c, server, code, in) || Mall.handle(c, server, code, in);
        }
    }

    /** The role entered the world: the client's bag model (the mail form copies it; the first bag needs it). */
    static void enterWorld(GameConnection c) {
        c.sendQuietly(BAG, bag(of(c)), "the bag model");
    }

    /** 0x00060001: the bag model, then pack.ui as screen 0 with its controls: the bag row, boards 8 and 9, the money. */
    static void open(GameConnection c) {
        Stock s = of(c);
        StandInServer.Body b = new StandInServer.Body();
        synchronized (Goods.class) {
            c.sendQuietly(BAG, bag(s), "the bag model");
            try {
                b.writeInt(-1);
                b.writeByte(4); // pack.ui's children: 3 the bag row, 5 and 6 the boards, 7 the money
                b.writeByte(3);
                b.writeShort(10);
                b.writeByte(5);
                b.writeShort(8);
                b.writeByte(6);
                b.writeShort(9);
                b.writeByte(7);
                b.writeShort(157);
                for (int t = 0; t < TABS; t++) { // the row copies the model: no entries here
                    b.writeByte(t);
                    b.writeShort(0);
                }
                for (int board = 0; board < 2; board++) {
                    b.writeShort(8);
                    entries(b, c, s.worn[board]);
                }
                b.writeUTF(Panels.money(s.money));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        c.sendQuietly(PACK_SCREEN, b, "screen 0 (the bag), money " + s.money);
    }

    private static void bagCommand(GameConnection c, World w, int code, int tab, int cell, int more) {
        Stock s = of(c);
        String done = null;
        String refusal = null;
        boolean useIt = false;
        synchronized (Goods.class) {
            Item it = at(s, tab, cell);
            if (it == null) {
                refusal = "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m"; // "Không có vật phẩm"
            } else if (code == USE) {
                if (it.kind.id == Skills.POTION) {
                    useIt = true;
                } else {
                    refusal = it.kind.name + ": kh\u00f4ng d\u00f9ng \u0111\u01b0\u1ee3c"; // ": không dùng được"
                }
            } else if (code == DISCARD) {
                s.bag[tab][cell] = null;
                done = "\u0110\u00e3 b\u1ecf " + it.kind.name + " x" + it.count; // "Đã bỏ ..."
            } else if (code == SPLIT) {
                int to = free(s.bag[tab]);
                if (more <= 0 || more >= it.count || to < 0) {
                    refusal = "Kh\u00f4ng th\u1ec3 chia"; // "Không thể chia"
                } else {
                    it.count -= more;
                    s.bag[tab][to] = new Item(it.kind.id, more);
                    done = "\u0110\u00e3 chia " + it.kind.name + ": " + it.count + " + " + more; // "Đã chia ..."
                }
            } else if (more < 0 || more >= CAPACITY) { // MOVE
                refusal = "Kh\u00f4ng th\u1ec3 di chuy\u1ec3n"; // "Không thể di chuyển"
            } else {
                s.bag[tab][cell] = s.bag[tab][more];
                s.bag[tab][more] = it;
                done = it.kind.name + " \u2192 \u00f4 " + (more + 1); // "→ ô N"
            }
            if (done != null) {
                toBattle(c, s);
            }
        }
        c.log("<- " + StandInServer.hex(code) + " tab " + tab + " cell " + cell + " (" + more + "): "
                + (useIt ? "use" : done != null ? done : refusal));
        if (useIt) {
            w.battle().useItem(c, Skills.POTION); // the potion's HP, buff and hotbar stack
        }
        if (refusal != null) {
            popup(c, refusal);
            return;
        }
        if (done != null) {
            c.sendQuietly(Battle.NOTICE, Battle.notice(done), "notice '" + done + "'");
        }
        refill(c, 0);
    }

    private static void equip(GameConnection c, int tab, int cell) {
        Stock s = of(c);
        String refusal = null;
        synchronized (Goods.class) {
            Item it = at(s, tab, cell);
            if (it == null || it.kind.part < 0 || tab < 1 || tab > 2) {
                refusal = "Kh\u00f4ng th\u1ec3 trang b\u1ecb"; // "Không thể trang bị"
            } else {
                Item[] board = s.worn[tab - 1];
                s.bag[tab][cell] = board[it.kind.part]; // what was worn there goes to the bag's cell
                board[it.kind.part] = it;
                c.log("<- " + StandInServer.hex(EQUIP) + " equip " + it.kind.name + " on board " + (7 + tab));
            }
        }
        if (refusal != null) {
            c.log("<- " + StandInServer.hex(EQUIP) + " equip tab " + tab + " cell " + cell + ": refused");
            popup(c, refusal);
            return;
        }
        boards(c, s);
        refill(c, 0);
    }

    private static void takeOff(GameConnection c, int board, int cell) {
        Stock s = of(c);
        String refusal = null;
        synchronized (Goods.class) {
            Item it = cell >= 0 && cell < 8 ? s.worn[board][cell] : null;
            int to = free(s.bag[board + 1]);
            if (it == null) {
                refusal = "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m"; // "Không có vật phẩm"
            } else if (to < 0) {
                refusal = "Ba l\u00f4 \u0111\u00e3 \u0111\u1ea7y"; // "Ba lô đã đầy"
            } else {
                s.worn[board][cell] = null;
                s.bag[board + 1][to] = it;
                c.log("<- " + StandInServer.hex(TAKE_OFF) + " take off " + it.kind.name + " from board " + (8 + board));
            }
        }
        if (refusal != null) {
            popup(c, refusal);
            return;
        }
        boards(c, s);
        refill(c, 0);
    }

    /** Boards 8 and 9 of the current screen (the bag, screen 0). */
    private static void boards(GameConnection c, Stock s) {
        for (int board = 0; board < 2; board++) {
            StandInServer.Body b = new StandInServer.Body();
            try {
                b.writeShort(8);
                synchronized (Goods.class) {
                    entries(b, c, s.worn[board]);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            c.sendQuietly(board == 0 ? BOARD_8 : BOARD_9, b, "equipment board " + (8 + board));
        }
    }

    /**
     * The bag anew on an open screen: on the bag (0) the model, refilled tab by tab, copied into
     * its row (0x01060012); on the shop (9) or the trade (1) its row refilled, every cell, and copied into the model.
     */
    static void refill(GameConnection c, int screen) {
        Stock s = of(c);
        StandInServer.Body b = new StandInServer.Body();
        try {
            if (screen != 0) {
                b.writeInt(screen);
            }
            synchronized (Goods.class) {
                for (int t = 0; t < TABS; t++) {
                    b.writeByte(t);
                    if (screen == 0) {
                        b.writeShort(CAPACITY);
                        entries(b, c, s.bag[t]);
                        continue;
                    }
                    b.writeShort(CAPACITY);
                    for (int i = 0; i < CAPACITY; i++) {
                        entry(b, c, i, s.bag[t][i]);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(screen == 0 ? BAG_AGAIN : REFILL, b, "the bag anew on screen " + screen);
    }

    /** 0x01060001: per tab byte tab, UTF name, short capacity, short n, n entries. */
    static StandInServer.Body bag(Stock s) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            synchronized (Goods.class) {
                for (int t = 0; t < TABS; t++) {
                    b.writeByte(t);
                    b.writeUTF(TAB_NAMES[t]);
                    b.writeShort(CAPACITY);
                    entries(b, null, s.bag[t]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** short n, then the filled cells' entries. */
    private static void entries(StandInServer.Body b, GameConnection c, Item[] cells) throws IOException {
        int n = 0;
        for (Item it : cells) {
            n += it == null ? 0 : 1;
        }
        b.writeShort(n);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                entry(b, c, i, cells[i]);
            }
        }
    }

    /**
     * An item entry (UiFormLoader.parseDeviceEntry): short cell, int id, int icon (drawn as the
     * cell's picture), UTF name, byte kind (0: no background), byte count (0 empties the cell),
     * byte slots, int colour, byte flags, bool locked, int cool-down, bool toggled, byte tier,
     * short value, int max, UTF text, UTF description.
     */
    static void entry(StandInServer.Body b, GameConnection c, int cell, Item it) throws IOException {
        b.writeShort(cell);
        b.writeInt(it == null ? -1 : it.kind.id);
        b.writeInt(it == null ? 0 : it.kind.icon);
        b.writeUTF(it == null ? "" : name(c, it));
        b.writeByte(0);
        b.writeByte(it == null ? 0 : it.count);
        b.writeByte(1);
        b.writeInt(it == null ? 0 : it.kind.colour);
        b.writeByte(0);
        b.writeBoolean(false);
        b.writeInt(0);
        b.writeBoolean(false);
        b.writeByte(0);
        b.writeShort(0);
        b.writeInt(1);
        b.writeUTF(it == null ? "" : it.kind.text);
        b.writeUTF(it == null ? "" : it.kind.text);
    }

    /** The name the client shows: the sword carries the forge's level. */
    static String name(GameConnection c, Item it) {
        Fighter f = c == null ? null : c.fighter();
        return it.kind.id == Forge.WEAPON_ID && f != null ? Forge.WEAPON + " +" + f.weapon : it.kind.name;
    }

    static String describe(GameConnection c, Item it) {
        return name(c, it) + " x" + it.count + ": " + it.kind.text + ". Gi\u00e1 " + it.kind.price + " \u0111\u1ed3ng"; // "Giá N đồng"
    }

    static void popup(GameConnection c, String text) {
        c.sendQuietly(GameConnection.POPUP, Battle.popup(text), "popup '" + text + "'");
    }

    /** Label 157 of an open screen: the money. */
    static void money(GameConnection c, int screen, int copper) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(screen);
            b.writeUTF(Panels.money(copper));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(LABEL_157, b, "screen " + screen + " money " + copper);
    }
}
