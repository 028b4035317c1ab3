// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AccountStore.Account;
import standin.AccountStore.Role;

/**
 * The mall (screen 85: categories in picker 173, their goods in grid 174, hot goods in grid 175,
 * a good's text in 176, the diamonds in label 177) and the favourites (screen 207), with the
 * recharge, its record and prizes, and gifts.
 *
 * No billing service is rebuilt. Mall goods cost diamonds, which only a recharge brings, and
 * every recharge, record, prize and gift is answered "unpaid" (a 0x010B0004 dialog): a card
 * never passes, so a role's diamonds stay 0 and a purchase is refused for want of them. A
 * favourite is kept in memory by role id.
 */
final class Mall {
    // client -> server
    static final int OPEN = 0x001D0001;
    static final int BUY = 0x001D0002;         // byte tier, short value, byte quantity
    static final int GIFT = 0x001D0003;        // no body: the friend list (screen 101)
    static final int SEARCH = 0x001D0004;      // UTF text
    static final int FAVOURITE = 0x001D0005;   // byte tier, short value
    static final int FAVOURITES = 0x001D0006;  // no body: screen 207
    static final int RECHARGE = 0x001D0007;    // UTF channel
    static final int CATEGORY = 0x001D0008;    // byte category (the picker's flag)
    static final int RECORD = 0x001D000B;      // no body
    static final int CARD = 0x001D000E;        // int request, UTF card, UTF password, UTF channel, UTF server
    static final int LEAVE = 0x001D0010;       // no body
    static final int GIFT_TO = 0x001D0011;     // byte tier, short value, int friend (role id)
    static final int GIFT_AMOUNT = 0x001D0012; // byte tier, short value, int amount, int item, int friend
    static final int VIEW = 0x001D0014;        // byte tier, short value
    static final int TRY_ON = 0x001D0015;      // byte tier, short value
    static final int PRIZE = 0x001D0017;       // byte tier 0..5
    // server -> client
    static final int GOODS = 0x010B0038;       // grid 174 of screen 85 (+ int cell to focus, 0 none)
    static final int LABEL = 0x010B003E;       // UTF: label 177 of screens 85 and 207
    static final int CARD_FORM = 0x010B003B;   // int request, UTF note: the card form
    static final int GIFT_FORM = 0x010B003D;   // UTF friend, int friend, UTF good: the amount form

    static final String UNPAID = "Ch\u01b0a thanh to\u00e1n"; // "Chưa thanh toán" (unpaid)
    static final String[] CATEGORIES = {"Thu\u1ed1c", "Th\u1eddi trang", "Th\u00fa c\u01b0\u1ee1i"}; // "Thuốc", "Thời trang", "Thú cưỡi"

    /** A good: category (tier), number in it (value), icon, price in diamonds, try-on-able. */
    static final class Good {
        final int tier, value, icon, price;
        final String name, text;
        final boolean tryOn;

        Good(int tier, int value, String name, int icon, int price, boolean tryOn, String text) {
            this.tier = tier;
            this.value = value;
            this.name = name;
            this.icon = icon;
            this.price = price;
            this.tryOn = tryOn;
            this.text = text;
        }
    }

    static final Good[] ALL = {
        new Good(0, 1, "B\u00ecnh m\u00e1u l\u1edbn", 23, 5, false, "H\u1ed3i 200 HP"),                  // "Bình máu lớn", "Hồi 200 HP"
        new Good(0, 2, "B\u00f9a kinh nghi\u1ec7m", 24, 10, false, "Kinh nghi\u1ec7m x2 trong 1 gi\u1edd"), // "Bùa kinh nghiệm", "Kinh nghiệm x2 trong 1 giờ"
        new Good(1, 1, "\u00c1o cho\u00e0ng \u0111\u1ecf", 40, 30, true, "Th\u1eddi trang"),             // "Áo choàng đỏ", "Thời trang"
        new Good(1, 2, "M\u0169 hoa", 41, 20, true, "Th\u1eddi trang"),                                  // "Mũ hoa"
        new Good(2, 1, "Ng\u1ef1a tr\u1eafng", 42, 100, false, "T\u1ed1c \u0111\u1ed9 +20%"),           // "Ngựa trắng", "Tốc độ +20%"
    };

    private static final Map<Integer, List<Good>> FAVOURITE_LISTS = new HashMap<Integer, List<Good>>();
    private static int nextRequest = 1;

    private Mall() {
    }

    static boolean handle(GameConnection c, StandInServer server, int code, DataInputStream in) throws IOException {
        switch (code) {
        case OPEN:
            c.log("<- " + StandInServer.hex(code) + " the mall");
            c.sendQuietly(GameConnection.WHOLE_FORM, screen(c, 85, of(0, null)), "screen 85 (the mall)");
            return true;
        case CATEGORY: {
            int category = in.readByte();
            c.log("<- " + StandInServer.hex(code) + " mall category " + category);
            goods(c, of(category, null), CATEGORIES[Math.max(0, Math.min(2, category))]);
            return true;
        }
        case SEARCH: {
            String text = in.readUTF().trim();
            c.log("<- " + StandInServer.hex(code) + " mall search '" + text + "'");
            List<Good> found = of(-1, text.toLowerCase());
            if (found.isEmpty()) {
                Goods.popup(c, "Kh\u00f4ng t\u00ecm th\u1ea5y: " + text); // "Không tìm thấy: "
            } else {
                goods(c, found, "T\u00ecm: " + text);                     // "Tìm: "
            }
            return true;
        }
        case BUY:
        case FAVOURITE:
        case VIEW:
        case TRY_ON: {
            Good g = good(in.readByte(), in.readShort());
            int n = code == BUY ? in.readByte() : 0;
            c.log("<- " + StandInServer.hex(code) + " mall good " + (g == null ? "?" : g.name) + (code == BUY ? " x" + n : ""));
            if (g == null) {
                Goods.popup(c, "Kh\u00f4ng c\u00f3 h\u00e0ng n\u00e0y"); // "Không có hàng này"
            } else if (code == BUY) { // no diamonds: a card never passes
                Goods.popup(c, "C\u1ea7n " + g.price * n + " kim c\u01b0\u01a1ng, b\u1ea1n c\u00f3 0. " + UNPAID); // "Cần N kim cương, bạn có 0."
            } else if (code == FAVOURITE) {
                synchronized (Goods.class) {
                    List<Good> list = favourites(c);
                    if (!list.contains(g)) {
                        list.add(g);
                    }
                }
                Goods.popup(c, "\u0110\u00e3 th\u00eam v\u00e0o y\u00eau th\u00edch: " + g.name); // "Đã thêm vào yêu thích: "
            } else if (code == VIEW) {
                Goods.popup(c, g.name + ": " + g.text + ", " + g.price + " kim c\u01b0\u01a1ng");
            } else {
                Goods.popup(c, g.tryOn ? "B\u1ea1n m\u1eb7c th\u1eed " + g.name : g.name + ": kh\u00f4ng th\u1eed \u0111\u01b0\u1ee3c"); // "Bạn mặc thử ", ": không thử được"
            }
            return true;
        }
        case FAVOURITES: {
            c.log("<- " + StandInServer.hex(code) + " mall favourites");
            List<Good> list;
            synchronized (Goods.class) {
                list = new ArrayList<Good>(favourites(c));
            }
            c.sendQuietly(GameConnection.WHOLE_FORM, screen(c, 207, list), "screen 207 (favourites: " + list.size() + ")");
            return true;
        }
        case LEAVE:
            c.log("<- " + StandInServer.hex(code) + " left the mall");
            c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            return true;
        case RECHARGE: {
            String channel = in.readUTF();
            int request;
            synchronized (Goods.class) {
                request = nextRequest++;
            }
            c.log("<- " + StandInServer.hex(code) + " recharge, channel " + channel);
            StandInServer.Body b = new StandInServer.Body();
            b.writeInt(request);
            b.writeUTF("N\u1ea1p th\u1ebb: s\u1ed1 th\u1ebb v\u00e0 m\u1eadt kh\u1ea9u th\u1ebb"); // "Nạp thẻ: số thẻ và mật khẩu thẻ"
            c.sendQuietly(CARD_FORM, b, "the card form, request " + request);
            return true;
        }
        case CARD: {
            int request = in.readInt();
            String card = in.readUTF();
            in.readUTF();
            String channel = in.readUTF();
            c.log("<- " + StandInServer.hex(code) + " card " + card + " (request " + request + ", channel " + channel + "): unpaid");
            Goods.popup(c, "N\u1ea1p ti\u1ec1n kh\u00f4ng th\u00e0nh c\u00f4ng: " + UNPAID); // "Nạp tiền không thành công: "
            return true;
        }
        case RECORD:
            c.log("<- " + StandInServer.hex(code) + " recharge record: unpaid");
            Goods.popup(c, "N\u1ea1p ti\u1ec1n k\u1ef7 l\u1ee5c: kh\u00f4ng c\u00f3. " + UNPAID); // "Nạp tiền kỷ lục: không có."
            return true;
        case PRIZE:
            c.log("<- " + StandInServer.hex(code) + " recharge prize " + in.readByte() + ": unpaid");
            Goods.popup(c, "Kh\u00f4ng c\u00f3 ph\u1ea7n th\u01b0\u1edfng. " + UNPAID); // "Không có phần thưởng."
            return true;
        case GIFT:
            c.log("<- " + StandInServer.hex(code) + " gift: the friend list");
            c.sendQuietly(GameConnection.WHOLE_FORM, Mail.friends(c, 101, server.accounts()), "screen 101 (friends)");
            return true;
        case GIFT_TO: {
            Good g = good(in.readByte(), in.readShort());
            int friend = in.readInt();
            String name = null;
            for (Account a : server.accounts().accounts()) {
                Role r = a.role(friend);
                name = r != null ? r.name : name;
            }
            c.log("<- " + StandInServer.hex(code) + " gift " + (g == null ? "?" : g.name) + " to " + name);
            if (g == null || name == null) {
                Goods.popup(c, "Kh\u00f4ng th\u1ec3 t\u1eb7ng"); // "Không thể tặng"
                return true;
            }
            StandInServer.Body b = new StandInServer.Body();
            b.writeUTF(name);
            b.writeInt(friend);
            b.writeUTF(g.name);
            c.sendQuietly(GIFT_FORM, b, "the gift's amount form");
            return true;
        }
        case GIFT_AMOUNT: {
            Good g = good(in.readByte(), in.readShort());
            int amount = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " gift " + (g == null ? "?" : g.name) + " x" + amount + ": unpaid");
            Goods.popup(c, "T\u1eb7ng qu\u00e0 kh\u00f4ng th\u00e0nh c\u00f4ng: " + UNPAID); // "Tặng quà không thành công: "
            return true;
        }
        default:
            return false;
        }
    }

    /** A category's goods (category >= 0), or those whose name holds the text. */
    private static List<Good> of(int category, String text) {
        List<Good> list = new ArrayList<Good>();
        for (Good g : ALL) {
            if (category >= 0 ? g.tier == category : g.name.toLowerCase().contains(text)) {
                list.add(g);
            }
        }
        return list;
    }

    private static List<Good> hot() {
        List<Good> list = new ArrayList<Good>();
        for (Good g : ALL) {
            if (g.value == 1) {
                list.add(g);
            }
        }
        return list;
    }

    private static Good good(int tier, int value) {
        for (Good g : ALL) {
            if (g.tier == tier && g.value == value) {
                return g;
            }
        }
        return null;
    }

    private static List<Good> favourites(GameConnection c) {
        List<Good> list = FAVOURITE_LISTS.get(c.role().id);
        if (list == null) {
            list = new ArrayList<Good>();
            FAVOURITE_LISTS.put(c.role().id, list);
        }
        return list;
    }

    /** 0x010B0038 (grid 174 of the open mall) and its label 177. */
    private static void goods(GameConnection c, List<Good> list, String label) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        shop(b, list);
        b.writeInt(0);
        c.sendQuietly(GOODS, b, "mall goods: " + label + " (" + list.size() + ")");
        StandInServer.Body l = new StandInServer.Body();
        l.writeUTF(label + " \u00b7 0 kim c\u01b0\u01a1ng"); // "· 0 kim cương"
        c.sendQuietly(LABEL, l, "mall label");
    }

    /** Screen 85 (the mall) or 207 (favourites), with these goods in grid 174. */
    private static StandInServer.Body screen(GameConnection c, int id, List<Good> list) {
        boolean mall = id == 85;
        StandInServer.Body b = Forms.start(id, mall ? 10 : 7);
        try {
            Forms.frame(b);                                                              // [0]
            Forms.softKeys(b, "Tr\u00ecnh \u0111\u01a1n", "Tr\u1edf v\u1ec1");            // [1]
            Forms.title(b, mall ? "Mall" : "Y\u00eau th\u00edch");                        // [2] "Yêu thích"
            if (mall) {
                Panels.picker(b, 20, 30, 200, -1, 4, false);                             // [3] slot 173
                Panels.grid(b, 20, 56, 2, 8, 3, 6, true);                                // [4] slot 174
                Forms.text(b, 16, 98, "N\u1ed5i b\u1eadt:");                              // [5] "Nổi bật:"
                Panels.grid(b, 20, 118, 1, 8, 4, -1, false);                             // [6] slot 175
                Panels.textBox(b, 16, 146, 208, 56, 1, " ", -1, -1);                      // [7] slot 176
                Panels.markup(b, 16, 210, "");                                           // [8] slot 177
                Forms.text(b, 16, 236, "B\u1eafn: tr\u00ecnh \u0111\u01a1n  */#: trang"); // [9] "Bắn: trình đơn  */#: trang"
                Forms.controls(b, 3, 173, 4, 174, 6, 175, 7, 176, 8, 177);
                b.writeByte(CATEGORIES.length);
                for (int i = 0; i < CATEGORIES.length; i++) {
                    b.writeUTF(CATEGORIES[i]);
                    b.writeByte(i);
                }
            } else {
                Panels.grid(b, 20, 40, 2, 8, -1, 4, true);                               // [3] slot 174
                Panels.grid(b, 20, 90, 1, 8, 3, -1, false);                              // [4] slot 175
                Panels.markup(b, 16, 120, "");                                           // [5] slot 177
                Forms.text(b, 16, 146, "B\u1eafn: tr\u00ecnh \u0111\u01a1n");              // [6]
                Forms.controls(b, 3, 174, 4, 175, 5, 177);
            }
            shop(b, list);
            b.writeInt(0);
            shop(b, mall ? hot() : new ArrayList<Good>()); // the hot goods: the first of each category
            b.writeUTF((mall ? CATEGORIES[0] : "Y\u00eau th\u00edch") + " \u00b7 0 kim c\u01b0\u01a1ng");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * SHOP: short cells, short n, n × {short cell, int id, UTF name, int colour, byte most (the
     * quantity list "1/N"), short icon, UTF text, byte kind, bool try-on, byte tier, short value}.
     */
    private static void shop(StandInServer.Body b, List<Good> list) throws IOException {
        b.writeShort(8);
        b.writeShort(list.size());
        for (int i = 0; i < list.size(); i++) {
            Good g = list.get(i);
            b.writeShort(i);
            b.writeInt(10000 * g.tier + g.value);
            b.writeUTF(g.name + " " + g.price + " KC");
            b.writeInt(Goods.WHITE);
            b.writeByte(5);
            b.writeShort(g.icon);
            b.writeUTF(g.name + ": " + g.text + ". " + g.price + " kim c\u01b0\u01a1ng");
            b.writeByte(0);
            b.writeBoolean(g.tryOn);
            b.writeByte(g.tier);
            b.writeShort(g.value);
        }
    }
}
