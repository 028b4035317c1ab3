// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Goods.Item;
import standin.Goods.Stock;

/**
 * The trade between two players on screen 1 (PacketHandler3): the request and its popup, the
 * window (own offer board 12, the other's board 13, money fields 154 and 158, the bag, ItemRow
 * slot 10), putting items up and taking them back, the money, confirming (both: the goods change
 * hands) and cancelling. What is traded is the role's goods (Goods): a stack put up leaves the bag
 * until it is taken back or changes hands, and the money fields' silver and copper are Goods'
 * copper (1 silver = 1000 copper), paid when the trade is done.
 */
final class Trade {
    // client -> server
    static final int REQUEST = 0x000A0003;      // int roleId (the player menu's "Giao dịch")
    static final int ACCEPT = 0x000A0004;       // int requesterId: the request popup's left command
    static final int REFUSE = 0x000A0005;       // the popup's right command (no body)
    static final int CANCEL = 0x000A000A;       // screen 1's right soft key
    static final int CONFIRM = 0x000A000D;      // screen 1's left soft key, then the popup
    static final int PUT_UP = 0x000A0013;       // byte tab, int itemId, short cell, byte count
    static final int TAKE_BACK = 0x000A0014;    // int itemId, short cell, byte count
    static final int MONEY = 0x000A0023;        // UTF silver, UTF copper
    static final int VIEW_ITEM = 0x000A0028;    // byte slot (10, 12, 13), byte tab, short cell
    // server -> client (and the bag: Goods.BAG before screen 1, Goods.REFILL on it)
    static final int BOARD = 0x010A0017;        // byte board (12, 13), short cells, short n, n × item
    static final int THEIRS_OFF = 0x010A0019;   // board 13's outline: the other has not confirmed
    static final int THEIRS_ON = 0x010A0020;
    static final int MINE_OFF = 0x010A0021;     // board 12's outline: this side confirmed
    static final int MINE_ON = 0x010A0022;
    static final int AMOUNTS = 0x010A0024;      // UTF field 154 (own money), UTF field 158 (the other's)

    static final int OFFER_CELLS = 6;

    /** One side of a trade: the other side, what it offers (stacks out of its bag, copper), whether it confirmed. */
    private static final class Side {
        final GameConnection other;
        final List<Item> items = new ArrayList<Item>();
        int money;
        boolean confirmed;

        Side(GameConnection other) {
            this.other = other;
        }
    }

    private final Social social;
    private final World world;
    private final Map<Integer, Integer> asked = new HashMap<Integer, Integer>(); // asked role -> asker
    private final Map<GameConnection, Side> sides = new HashMap<GameConnection, Side>();

    Trade(Social social, World world) {
        this.social = social;
        this.world = world;
    }

    boolean handle(GameConnection c, int code, DataInputStream in) throws IOException {
        switch (code) {
        case REQUEST: {
            int id = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " trade with " + id);
            GameConnection o = social.online(id);
            if (o == null || o == c) {
                Social.popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"); // "Người chơi không trực tuyến"
            } else if (side(o) != null || side(c) != null) {
                Social.popup(c, "\u0110ang giao d\u1ecbch"); // "Đang giao dịch"
            } else {
                synchronized (this) {
                    asked.put(id, c.role().id);
                }
                StandInServer.Body b = Social.popupBody(1, c.role().name + " mu\u1ed1n giao d\u1ecbch v\u1edbi b\u1ea1n", // "X muốn giao dịch với bạn"
                        "\u0110\u1ed3ng \u00fd", "T\u1eeb ch\u1ed1i", ACCEPT, REFUSE);
                b.writeInt(c.role().id);
                o.sendQuietly(GameConnection.POPUP, b, "popup: trade request from " + c.role().name);
                Social.popup(c, "\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u giao d\u1ecbch t\u1edbi " + o.role().name); // "Đã gửi yêu cầu giao dịch tới X"
            }
            return true;
        }
        case ACCEPT:
        case REFUSE: {
            Integer asker;
            synchronized (this) {
                asker = asked.remove(c.role().id);
            }
            c.log("<- " + StandInServer.hex(code) + " trade request of " + asker + (code == ACCEPT ? " accepted" : " refused"));
            GameConnection o = asker == null ? null : social.online(asker);
            if (o == null || side(o) != null) {
                Social.popup(c, "Y\u00eau c\u1ea7u kh\u00f4ng c\u00f2n hi\u1ec7u l\u1ef1c"); // "Yêu cầu không còn hiệu lực"
            } else if (code == REFUSE) {
                Social.popup(o, c.role().name + " t\u1eeb ch\u1ed1i giao d\u1ecbch"); // "X từ chối giao dịch"
                Social.hideWaiting(c);
            } else {
                synchronized (this) {
                    sides.put(c, new Side(o));
                    sides.put(o, new Side(c));
                }
                open(c, o);
                open(o, c);
            }
            return true;
        }
        case PUT_UP:
        case TAKE_BACK: {
            int tab = code == PUT_UP ? in.readByte() : 0;
            int itemId = in.readInt();
            int cell = in.readShort();
            c.log("<- " + StandInServer.hex(code) + (code == PUT_UP ? " put up " : " take back ") + itemId + " (cell " + cell + ")");
            Side s = side(c);
            if (s == null) {
                Social.hideWaiting(c);
                return true;
            }
            Stock bag = Goods.of(c);
            synchronized (this) {
                synchronized (Goods.class) {
                    Item it = code == PUT_UP ? Goods.at(bag, tab, cell)
                            : cell >= 0 && cell < s.items.size() ? s.items.get(cell) : null; // the offer's cell
                    if (it == null || it.kind.id != itemId) {
                        c.log("   no such stack");
                    } else if (code == PUT_UP && s.items.size() < OFFER_CELLS) {
                        s.items.add(it);
                        bag.bag[tab][cell] = null;
                    } else if (code == TAKE_BACK && Goods.add(bag, itemId, it.count)) {
                        s.items.remove(cell);
                    }
                    Goods.toBattle(c, bag); // the hotbar's potions follow
                }
            }
            changed(c, s);
            return true;
        }
        case MONEY: {
            String silver = in.readUTF();
            String copper = in.readUTF();
            c.log("<- " + StandInServer.hex(code) + " money " + silver + " silver, " + copper + " copper");
            Side s = side(c);
            if (s == null) {
                Social.hideWaiting(c);
                return true;
            }
            int have = Goods.of(c).money;
            long sv = number(silver);
            long cp = number(copper);
            if (sv < 0 || cp < 0 || sv * 1000 + cp > have) {
                Social.popup(c, "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n: b\u1ea1n c\u00f3 " + money(have)); // "Không đủ tiền: bạn có ..."
                return true;
            }
            synchronized (this) {
                s.money = (int) (sv * 1000 + cp);
            }
            changed(c, s);
            return true;
        }
        case VIEW_ITEM: {
            int slot = in.readByte();
            int tab = in.readByte();
            int cell = in.readShort();
            c.log("<- " + StandInServer.hex(code) + " view item, board " + slot + " cell " + cell);
            Item it = null;
            Stock bag = Goods.of(c);
            synchronized (this) {
                Side s = sides.get(c);
                if (slot == 10) {
                    it = Goods.at(bag, tab, cell);
                } else if (s != null && (slot == 12 || slot == 13)) {
                    List<Item> items = slot == 12 ? s.items : sides.get(s.other).items;
                    it = cell >= 0 && cell < items.size() ? items.get(cell) : null;
                }
            }
            Social.popup(c, it == null ? "Tr\u1ed1ng" : it.kind.name + " x" + it.count);
            return true;
        }
        case CONFIRM: {
            c.log("<- " + StandInServer.hex(code) + " trade confirmed");
            Side s = side(c);
            if (s == null) {
                Social.hideWaiting(c);
                return true;
            }
            boolean both;
            synchronized (this) {
                s.confirmed = true;
                both = sides.get(s.other).confirmed;
            }
            c.sendQuietly(MINE_ON, new StandInServer.Body(), "own offer confirmed");
            s.other.sendQuietly(THEIRS_ON, new StandInServer.Body(), "the other's offer confirmed");
            if (both) {
                exchange(c, s.other);
            } else {
                Social.hideWaiting(c);
            }
            return true;
        }
        case CANCEL: {
            c.log("<- " + StandInServer.hex(code) + " trade cancelled");
            Side s = side(c);
            if (s != null) {
                synchronized (this) {
                    giveBack(c, s);
                    giveBack(s.other, sides.get(s.other));
                }
                close(s.other, c.role().name + " \u0111\u00e3 h\u1ee7y giao d\u1ecbch"); // "X đã hủy giao dịch"
                close(c, "Giao d\u1ecbch \u0111\u00e3 h\u1ee7y"); // "Giao dịch đã hủy"
            } else {
                c.sendQuietly(Social.POP_SCREENS, Social.screens(1), "close screen 1");
                Social.hideWaiting(c);
            }
            return true;
        }
        default:
            return false;
        }
    }

    private synchronized Side side(GameConnection c) {
        return sides.get(c);
    }

    /** The offer's stacks go to the role's bag (the hotbar's potions follow). */
    private void giveBack(GameConnection c, Side s) {
        Stock bag = Goods.of(c);
        synchronized (Goods.class) {
            for (Item it : s.items) {
                Goods.add(bag, it.kind.id, it.count);
            }
            Goods.toBattle(c, bag);
        }
        s.items.clear();
        sides.remove(c);
    }

    /** Both confirmed: the offers and the money change hands, the windows close. */
    private void exchange(GameConnection a, GameConnection b) throws IOException {
        synchronized (this) {
            Side sa = sides.get(a);
            Side sb = sides.get(b);
            pay(Goods.of(a), Goods.of(b), sa.money);
            pay(Goods.of(b), Goods.of(a), sb.money);
            List<Item> toA = new ArrayList<Item>(sb.items);
            sb.items.clear();
            sb.items.addAll(sa.items);
            sa.items.clear();
            sa.items.addAll(toA); // each side now gives back what it gets
            giveBack(a, sa);
            giveBack(b, sb);
            a.log("   trade done with " + b.role().name);
        }
        close(a, "Giao d\u1ecbch th\u00e0nh c\u00f4ng"); // "Giao dịch thành công"
        close(b, "Giao d\u1ecbch th\u00e0nh c\u00f4ng");
    }

    private static void pay(Stock from, Stock to, int copper) {
        synchronized (Goods.class) {
            copper = Math.min(copper, from.money); // what was spent since the offer is not paid
            from.money -= copper;
            to.money += copper;
        }
    }

    private void close(GameConnection c, String text) throws IOException {
        c.sendQuietly(Social.POP_SCREENS, Social.screens(1), "close screen 1");
        Social.popup(c, text);
    }

    /** An offer changed: both confirmations drop, both windows show the offers and amounts. */
    private void changed(GameConnection c, Side s) throws IOException {
        Side t;
        synchronized (this) {
            t = sides.get(s.other);
            s.confirmed = false;
            t.confirmed = false;
        }
        for (GameConnection x : new GameConnection[] {c, s.other}) {
            Side mine = x == c ? s : t;
            Side theirs = x == c ? t : s;
            x.sendQuietly(MINE_OFF, new StandInServer.Body(), "own outline off");
            x.sendQuietly(THEIRS_OFF, new StandInServer.Body(), "the other's outline off");
            x.sendQuietly(BOARD, board(12, mine.items), "own offer: " + mine.items.size() + " stacks");
            x.sendQuietly(BOARD, board(13, theirs.items), "the other's offer: " + theirs.items.size() + " stacks");
            StandInServer.Body amounts = new StandInServer.Body();
            amounts.writeUTF(money(mine.money));
            amounts.writeUTF(money(theirs.money));
            x.sendQuietly(AMOUNTS, amounts, "amounts");
        }
        Goods.refill(c, 1);
    }

    /** The bag model (Goods.BAG), then screen 1 sent whole; its bag row copies the model. */
    private void open(GameConnection c, GameConnection other) throws IOException {
        c.sendQuietly(Goods.BAG, Goods.bag(Goods.of(c)), "the bag model");
        StandInServer.Body b = Forms.start(1, 10);
        Forms.frame(b);                                                         // [0]
        Forms.softKeys(b, "X\u00e1c nh\u1eadn", "H\u1ee7y");                     // [1] "Xác nhận", "Hủy"
        Forms.title(b, "Giao d\u1ecbch: " + other.role().name);                 // [2] "Giao dịch: X"
        Forms.text(b, 10, 30, "B\u1ea1n \u0111\u01b0a:");                      // [3] "Bạn đưa:"
        grid(b, 10, 48, OFFER_CELLS, -1, 5);                                   // [4] board 12
        field(b, 10, 72, "B\u1ea1c/\u0110\u1ed3ng:", 4, 9);                    // [5] field 154 "Bạc/Đồng:"
        Forms.text(b, 10, 100, other.role().name + " \u0111\u01b0a:");          // [6] "X đưa:"
        grid(b, 10, 118, OFFER_CELLS, -1, -1);                                  // [7] board 13 (no links: looked at only)
        field(b, 10, 142, "B\u1ea1c/\u0110\u1ed3ng:", -1, -1);                 // [8] field 158
        Panels.tabs(b, 10, 180, 2, 6, Goods.TAB_NAMES, 5, -1, true);           // [9] the bag: ItemRow 8/2
        Forms.controls(b, 1, 0, 4, 12, 7, 13, 5, 154, 8, 158, 9, 10);
        b.writeUTF("X\u00e1c nh\u1eadn");
        b.writeUTF("H\u1ee7y");
        b.writeUTF("0");
        b.writeUTF("0");
        for (int t = 0; t < Goods.TABS; t++) {
            b.writeByte(t);
            b.writeShort(0);
        }
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "trade with " + other.role().name + ", screen 1");
    }

    private static StandInServer.Body board(int boardId, List<Item> items) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeByte(boardId);
        b.writeShort(OFFER_CELLS);
        b.writeShort(OFFER_CELLS);
        for (int i = 0; i < OFFER_CELLS; i++) {
            Goods.entry(b, null, i, i < items.size() ? items.get(i) : null);
        }
        return b;
    }

    /** An item grid (BoardScreen 8/0), one row; the keys up and down leave it for these children. */
    private static void grid(StandInServer.Body b, int x, int y, int columns, int up, int down) throws IOException {
        b.writeByte(8);
        b.writeByte(0);
        b.writeByte(0);
        b.writeShort(x);
        b.writeShort(y);
        b.writeShort(1);
        b.writeShort(columns);
        Social.links(b, up, down, -1, -1, false);
    }

    /** A text field (ActionButton 2/0) with a label; the keys up and down leave it for these children. */
    private static void field(StandInServer.Body b, int x, int y, String label, int up, int down) throws IOException {
        b.writeByte(2);
        b.writeByte(0);
        b.writeByte(0);
        b.writeShort(x);
        b.writeShort(y);
        b.writeShort(80);
        b.writeShort(120);
        b.writeUTF(label);
        b.writeByte(0);
        b.writeShort(0);
        b.writeUTF("0");
        Social.links(b, up, down, -1, -1, false);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String money(int copper) {
        return copper / 1000 + " b\u1ea1c " + copper % 1000 + " \u0111\u1ed3ng"; // "N bạc N đồng"
    }
}
