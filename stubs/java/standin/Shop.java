// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import standin.Goods.Item;
import standin.Goods.Stock;

/**
 * The merchant on map 1 ("Thương nhân", NPC 100005) and his shop, screen 9 (sent whole): his
 * goods in grid 17, their text in label 165, the bag row (slot 10) to sell from, the money in
 * label 157. Fire on a good: buy (a quantity list "1/N", then 0x000C0002) or view; fire on a
 * bag item: sell, view, or sell every white or green piece of equipment. Prices are in copper;
 * the merchant takes back at half price.
 */
final class Shop {
    static final int MERCHANT = 100005;
    // client -> server
    static final int BUY = 0x000C0002;        // short good (cell of grid 17), byte quantity
    static final int SELL = 0x000C0003;       // byte tab, short cell, int item, byte count
    static final int VIEW = 0x000C0005;       // int npc, byte slot (17 goods, 10 bag), byte tab, short cell
    static final int SELL_GREEN = 0x000C0007; // no body (16 zero bytes)
    static final int SELL_WHITE = 0x000C000A;

    /** The goods: item id and the most one buy takes (the client's list "1/N"). */
    static final int[][] GOODS = {{Skills.POTION, 10}, {Goods.BREAD, 10}, {Goods.ARMOUR, 1}, {Goods.HAT, 1},
        {Goods.RING, 1}};

    private Shop() {
    }

    static boolean handle(GameConnection c, int code, DataInputStream in) throws IOException {
        switch (code) {
        case BUY: {
            int good = in.readShort();
            int n = in.readByte();
            buy(c, good, n);
            return true;
        }
        case SELL: {
            int tab = in.readByte();
            int cell = in.readShort();
            sell(c, tab, cell, -1);
            return true;
        }
        case SELL_WHITE:
        case SELL_GREEN:
            sell(c, -1, -1, code == SELL_WHITE ? Goods.WHITE : Goods.GREEN);
            return true;
        case VIEW: {
            in.readInt();
            int slot = in.readByte();
            int tab = in.readByte();
            int cell = in.readShort();
            c.log("<- " + StandInServer.hex(code) + " shop: view slot " + slot + " cell " + cell);
            Stock s = Goods.of(c);
            Item it;
            synchronized (Goods.class) {
                it = slot == 17 ? (cell >= 0 && cell < GOODS.length ? new Item(GOODS[cell][0], 1) : null)
                        : Goods.at(s, tab, cell);
            }
            Goods.popup(c, it == null ? "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m" : Goods.describe(c, it)); // "Không có vật phẩm"
            return true;
        }
        default:
            return false;
        }
    }

    /** Talking to the merchant: the bag model, then screen 9. */
    static void open(GameConnection c) {
        Stock s = Goods.of(c);
        c.sendQuietly(Goods.BAG, Goods.bag(s), "the bag model");
        StandInServer.Body b = Forms.start(9, 8);
        try {
            Forms.frame(b);                                                              // [0]
            Forms.softKeys(b, "Ho\u1ea1t \u0111\u1ed9ng", "Tr\u1edf v\u1ec1");           // [1] "Hoạt động", "Trở về"
            Forms.title(b, "C\u1eeda h\u00e0ng: Th\u01b0\u01a1ng nh\u00e2n");              // [2] "Cửa hàng: Thương nhân"
            Panels.grid(b, 20, 36, 2, 8, -1, 5, true);                                   // [3] slot 17, the goods
            Panels.markup(b, 20, 80, "");                                                // [4] slot 165, a good's text
            Panels.tabs(b, 20, 100, 3, 10, Goods.TAB_NAMES, 3, -1, false);               // [5] slot 10, the bag
            Panels.markup(b, 20, 196, "");                                               // [6] slot 157, the money
            Forms.text(b, 16, 222, "B\u1eafn: mua / b\u00e1n  0: xem");                   // [7] "Bắn: mua / bán  0: xem"
            Forms.controls(b, 3, 17, 4, 165, 5, 10, 6, 157);
            b.writeShort(16);        // grid 17: short cells, bool empty, short n, n goods
            b.writeBoolean(false);
            b.writeShort(GOODS.length);
            for (int i = 0; i < GOODS.length; i++) {
                Goods.Kind k = Goods.KINDS.get(GOODS[i][0]);
                b.writeShort(i);     // short cell, int id, UTF name, int colour, byte most, short icon, UTF text, byte kind
                b.writeInt(k.id);
                b.writeUTF(k.name + " " + k.price + " \u0111\u1ed3ng");                    // "N đồng"
                b.writeInt(k.colour);
                b.writeByte(GOODS[i][1]);
                b.writeShort(k.icon);
                b.writeUTF(k.name + ": " + k.text + ", " + k.price + " \u0111\u1ed3ng");
                b.writeByte(0);
            }
            b.writeUTF(" ");
            for (int t = 0; t < Goods.TABS; t++) { // the bag row copies the model
                b.writeByte(t);
                b.writeShort(0);
            }
            synchronized (Goods.class) {
                b.writeUTF(Panels.money(s.money));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 9 (the shop), money " + s.money);
    }

    private static void buy(GameConnection c, int good, int n) {
        Stock s = Goods.of(c);
        String refusal = null;
        String done = null;
        synchronized (Goods.class) {
            Goods.Kind k = good >= 0 && good < GOODS.length && n >= 1 && n <= GOODS[good][1]
                    ? Goods.KINDS.get(GOODS[good][0]) : null;
            if (k == null) {
                refusal = "Kh\u00f4ng c\u00f3 h\u00e0ng n\u00e0y"; // "Không có hàng này"
            } else if (k.price * n > s.money) {
                refusal = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n"; // "Không đủ tiền"
            } else if (!Goods.add(s, k.id, n)) {
                refusal = "Ba l\u00f4 \u0111\u00e3 \u0111\u1ea7y"; // "Ba lô đã đầy"
            } else {
                s.money -= k.price * n;
                Goods.toBattle(c, s);
                done = "Mua " + k.name + " x" + n + ": -" + k.price * n + " \u0111\u1ed3ng"; // "Mua ... đồng"
            }
        }
        c.log("<- " + StandInServer.hex(BUY) + " buy good " + good + " x" + n + ": " + (done != null ? done : refusal));
        after(c, s, done, refusal);
    }

    /** One bag cell, or (colour given) every piece of equipment of that colour. */
    private static void sell(GameConnection c, int tab, int cell, int colour) {
        Stock s = Goods.of(c);
        int got = 0;
        int sold = 0;
        synchronized (Goods.class) {
            for (int t = 0; t < Goods.TABS; t++) {
                for (int i = 0; i < Goods.CAPACITY; i++) {
                    Item it = s.bag[t][i];
                    boolean pick = colour < 0 ? t == tab && i == cell
                            : (t == 1 || t == 2) && it != null && it.kind.colour == colour;
                    if (pick && it != null) {
                        got += it.kind.price / 2 * it.count;
                        sold += it.count;
                        s.bag[t][i] = null;
                    }
                }
            }
            s.money += got;
            Goods.toBattle(c, s);
        }
        String done = sold == 0 ? null : "B\u00e1n " + sold + " m\u00f3n: +" + got + " \u0111\u1ed3ng"; // "Bán N món: +M đồng"
        c.log("<- " + StandInServer.hex(colour < 0 ? SELL : colour == Goods.WHITE ? SELL_WHITE : SELL_GREEN) + " sell: "
                + (done != null ? done : "nothing"));
        after(c, s, done, "Kh\u00f4ng c\u00f3 g\u00ec \u0111\u1ec3 b\u00e1n"); // "Không có gì để bán"
    }

    private static void after(GameConnection c, Stock s, String done, String refusal) {
        if (done == null) {
            Goods.popup(c, refusal);
            return;
        }
        c.sendQuietly(Battle.NOTICE, Battle.notice(done), "notice '" + done + "'");
        Goods.refill(c, 9);
        Goods.money(c, 9, s.money);
    }
}
