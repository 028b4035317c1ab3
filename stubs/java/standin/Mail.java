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
import standin.Goods.Item;
import standin.Goods.Stock;

/**
 * Each role's mailbox, in memory by role id; a new box holds the village chief's welcome letter.
 * The inbox is screen 28 (list 7, a row per letter, its id the row's spacing); reading opens
 * screen 31 (the text in 89, the attachments in grid 90, the money in field 91); writing is
 * screen 26 (receiver 87, subject 88, text 89, attachments 90, money 91, postage 5), its friend
 * list screen 78. A letter sent takes its attachments out of the sender's bag and its money
 * and postage (10 copper and 10 a piece) out of the sender's money; the receiver's client,
 * when online, shows the new-mail mark (0x01090001 byte 1, the blinking icon over the HUD;
 * reading the last unread letter takes it off). Friends are the roles of the other accounts.
 */
final class Mail {
    // client -> server
    static final int READ = 0x00090002;          // int letter
    static final int DELETE = 0x00090003;        // int letter (after the client's confirm)
    static final int EMPTY = 0x00090004;         // no body (after two confirms)
    static final int INBOX = 0x00090005;         // no body
    static final int SEND = 0x00090006;          // UTF to, UTF subject, UTF text, 6 × (byte tab, short cell, int item), UTF silver, UTF copper
    static final int VIEW = 0x0009000D;          // int letter, short cell (grid 90 of screen 31)
    static final int TAKE_MONEY = 0x0009000E;    // int letter
    static final int WRITE = 0x00090013;         // no body
    static final int VIEW_OWN = 0x00090014;      // byte tab, short cell (an attachment on screen 26)
    static final int TAKE_ALL = 0x00090015;      // int letter
    static final int FRIENDS = 0x00090018;       // no body
    // server -> client
    static final int MARK = 0x01090001;          // byte 1 on, 0 off
    static final int INBOX_ROWS = 0x01090016;    // screen 28's controls

    static final String CHIEF = "Tr\u01b0\u1edfng l\u00e0ng";  // "Trưởng làng"

    static final class Letter {
        final int id;
        final String from, subject, text;
        int money;
        final Item[] items = new Item[6];
        boolean unread = true;

        Letter(int id, String from, String subject, String text, int money) {
            this.id = id;
            this.from = from;
            this.subject = subject;
            this.text = text;
            this.money = money;
        }
    }

    private static final Map<Integer, List<Letter>> BOXES = new HashMap<Integer, List<Letter>>();
    private static int nextId = 1;

    private Mail() {
    }

    /** The role's box (made with the welcome letter the first time); callers hold the Goods lock. */
    static List<Letter> box(int roleId) {
        List<Letter> box = BOXES.get(roleId);
        if (box == null) {
            box = new ArrayList<Letter>();
            Letter welcome = new Letter(nextId++, CHIEF, "Ch\u00e0o m\u1eebng", // "Chào mừng"
                    "Ch\u00e0o m\u1eebng \u0111\u1ebfn L\u00e0ng T\u00e2n Th\u1ee7! Qu\u00e0 nh\u1ecf cho b\u1ea1n.", 1000); // "Chào mừng đến Làng Tân Thủ! Quà nhỏ cho bạn."
            welcome.items[0] = new Item(Skills.POTION, 2);
            box.add(welcome);
            BOXES.put(roleId, box);
        }
        return box;
    }

    static boolean handle(GameConnection c, StandInServer server, int code, DataInputStream in) throws IOException {
        switch (code) {
        case INBOX:
            c.log("<- " + StandInServer.hex(code) + " the inbox");
            c.sendQuietly(GameConnection.WHOLE_FORM, inbox(c), "screen 28 (the inbox)");
            return true;
        case READ: {
            Letter l = letter(c, code, in.readInt(), "read");
            if (l != null) {
                boolean unread;
                synchronized (Goods.class) {
                    l.unread = false;
                    unread = false;
                    for (Letter o : box(c.role().id)) {
                        unread |= o.unread;
                    }
                }
                c.sendQuietly(GameConnection.WHOLE_FORM, reading(c, l), "screen 31 (letter " + l.id + ")");
                if (!unread) {
                    c.sendQuietly(MARK, Battle.flag(0), "new-mail mark off");
                }
            }
            return true;
        }
        case DELETE:
        case EMPTY: {
            int id = code == DELETE ? in.readInt() : -1;
            c.log("<- " + StandInServer.hex(code) + (code == DELETE ? " delete letter " + id : " empty the box"));
            synchronized (Goods.class) {
                List<Letter> box = box(c.role().id);
                for (int i = box.size() - 1; i >= 0; i--) {
                    if (code == EMPTY || box.get(i).id == id) {
                        box.remove(i);
                    }
                }
            }
            StandInServer.Body b = new StandInServer.Body();
            try {
                b.writeInt(-1);
                b.writeByte(1);
                b.writeByte(3);
                b.writeShort(7);
                rows(b, c);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            c.sendQuietly(INBOX_ROWS, b, "screen 28's rows");
            Goods.popup(c, code == DELETE ? "\u0110\u00e3 x\u00f3a th\u01b0" : "\u0110\u00e3 x\u00f3a t\u1ea5t c\u1ea3 th\u01b0"); // "Đã xóa thư", "Đã xóa tất cả thư"
            return true;
        }
        case VIEW: {
            Letter l = letter(c, code, in.readInt(), "view an attachment");
            int cell = in.readShort();
            Item it = l == null || cell < 0 || cell >= 6 ? null : l.items[cell];
            Goods.popup(c, it == null ? "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m" : Goods.describe(c, it)); // "Không có vật phẩm"
            return true;
        }
        case TAKE_MONEY:
        case TAKE_ALL: {
            Letter l = letter(c, code, in.readInt(), code == TAKE_MONEY ? "take the money" : "take all");
            if (l != null) {
                take(c, l, code == TAKE_ALL);
            }
            return true;
        }
        case WRITE:
            c.log("<- " + StandInServer.hex(code) + " write a letter");
            c.sendQuietly(GameConnection.WHOLE_FORM, writing(), "screen 26 (a new letter)");
            return true;
        case FRIENDS:
            c.log("<- " + StandInServer.hex(code) + " the friend list");
            c.sendQuietly(GameConnection.WHOLE_FORM, friends(c, 78, server.accounts()), "screen 78 (friends)");
            return true;
        case VIEW_OWN: {
            int tab = in.readByte();
            int cell = in.readShort();
            c.log("<- " + StandInServer.hex(code) + " view attachment tab " + tab + " cell " + cell);
            Item it;
            synchronized (Goods.class) {
                it = Goods.at(Goods.of(c), tab, cell);
            }
            Goods.popup(c, it == null ? "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m" : Goods.describe(c, it));
            return true;
        }
        case SEND:
            send(c, server, in);
            return true;
        default:
            return false;
        }
    }

    private static Letter letter(GameConnection c, int code, int id, String what) {
        c.log("<- " + StandInServer.hex(code) + " " + what + ", letter " + id);
        synchronized (Goods.class) {
            for (Letter l : box(c.role().id)) {
                if (l.id == id) {
                    return l;
                }
            }
        }
        Goods.popup(c, "Th\u01b0 kh\u00f4ng t\u1ed3n t\u1ea1i"); // "Thư không tồn tại"
        return null;
    }

    /** The money, and with `all` the attachments that fit the bag, go to the role; screen 31 is shown anew. */
    private static void take(GameConnection c, Letter l, boolean all) {
        Stock s = Goods.of(c);
        int money;
        int pieces = 0;
        synchronized (Goods.class) {
            money = l.money;
            s.money += l.money;
            l.money = 0;
            for (int i = 0; all && i < 6; i++) {
                if (l.items[i] != null && Goods.add(s, l.items[i].kind.id, l.items[i].count)) {
                    pieces += l.items[i].count;
                    l.items[i] = null;
                }
            }
            Goods.toBattle(c, s);
        }
        c.sendQuietly(Goods.BAG, Goods.bag(s), "the bag model");
        c.sendQuietly(Goods.POP, new StandInServer.Body(), "close screen 31");
        c.sendQuietly(GameConnection.WHOLE_FORM, reading(c, l), "screen 31 (letter " + l.id + ")");
        Goods.popup(c, "Nh\u1eadn " + money + " \u0111\u1ed3ng, " + pieces + " v\u1eadt ph\u1ea9m"); // "Nhận N đồng, M vật phẩm"
    }

    private static void send(GameConnection c, StandInServer server, DataInputStream in) throws IOException {
        String to = in.readUTF().trim();
        String subject = in.readUTF().trim();
        String text = in.readUTF().trim();
        int[][] attached = new int[6][];
        for (int i = 0; i < 6; i++) {
            attached[i] = new int[] {in.readByte(), in.readShort(), in.readInt()};
        }
        int amount = number(in.readUTF()) * 1000 + number(in.readUTF());
        c.log("<- " + StandInServer.hex(SEND) + " send to '" + to + "': '" + subject + "', " + amount + " copper");
        Role receiver = null;
        for (Account a : server.accounts().accounts()) {
            for (Role r : a.roles) {
                receiver = r != null && r.name.equals(to) ? r : receiver;
            }
        }
        Stock s = Goods.of(c);
        String refusal = null;
        synchronized (Goods.class) {
            List<Item> items = new ArrayList<Item>();
            for (int[] a : attached) {
                Item it = a[2] == -1 ? null : Goods.at(s, a[0], a[1]);
                if (a[2] != -1 && (it == null || it.kind.id != a[2] || items.contains(it))) {
                    refusal = "V\u1eadt ph\u1ea9m \u0111\u00ednh k\u00e8m kh\u00f4ng c\u00f3"; // "Vật phẩm đính kèm không có"
                } else if (it != null) {
                    items.add(it);
                }
            }
            int postage = 10 + 10 * items.size();
            if (receiver == null) {
                refusal = "Ng\u01b0\u1eddi nh\u1eadn kh\u00f4ng t\u1ed3n t\u1ea1i"; // "Người nhận không tồn tại"
            } else if (amount < 0 || amount + postage > s.money) {
                refusal = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n"; // "Không đủ tiền"
            }
            if (refusal == null) {
                Letter l = new Letter(nextId++, c.role().name, subject.isEmpty() ? "(kh\u00f4ng ch\u1ee7 \u0111\u1ec1)" : subject, text, amount); // "(không chủ đề)"
                int k = 0;
                for (int[] a : attached) {
                    if (a[2] != -1) {
                        l.items[k++] = s.bag[a[0]][a[1]];
                        s.bag[a[0]][a[1]] = null;
                    }
                }
                s.money -= amount + postage;
                box(receiver.id).add(l);
                Goods.toBattle(c, s);
            }
        }
        if (refusal != null) {
            c.log("   refused: " + refusal);
            Goods.popup(c, refusal);
            return;
        }
        c.sendQuietly(Goods.BAG, Goods.bag(s), "the bag model");
        c.sendQuietly(Goods.POP, new StandInServer.Body(), "close screen 26");
        Goods.popup(c, "\u0110\u00e3 g\u1eedi th\u01b0 cho " + to); // "Đã gửi thư cho ..."
        World w = server.world();
        synchronized (w) {
            for (GameMap m : w.maps()) {
                for (Map.Entry<GameConnection, Role> e : w.on(m.id).entrySet()) {
                    if (e.getValue().id == receiver.id) {
                        e.getKey().sendQuietly(MARK, Battle.flag(1), "new-mail mark on");
                    }
                }
            }
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Screen 28: list 7, a row per letter (from, subject; "*" unread). */
    private static StandInServer.Body inbox(GameConnection c) {
        StandInServer.Body b = Forms.start(28, 4);
        try {
            Forms.frame(b);                                                          // [0]
            Forms.softKeys(b, "Tr\u00ecnh \u0111\u01a1n", "Tr\u1edf v\u1ec1");        // [1] "Trình đơn", "Trở về"
            Forms.title(b, "H\u1ed9p th\u01b0");                                      // [2] "Hộp thư"
            Panels.list(b, 10, 32, 220, 250, new int[] {80, 140}, true);             // [3] slot 7
            Forms.controls(b, 3, 7);
            rows(b, c);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    private static void rows(StandInServer.Body b, GameConnection c) throws IOException {
        synchronized (Goods.class) {
            List<Letter> box = box(c.role().id);
            int[] ids = new int[box.size()];
            String[][] columns = new String[box.size()][];
            for (int i = 0; i < ids.length; i++) {
                Letter l = box.get(i);
                ids[i] = l.id;
                columns[i] = new String[] {(l.unread ? "* " : "") + l.from, l.subject};
            }
            Panels.rows(b, READ, ids, columns);
        }
    }

    /** Screen 31: who and what, the text (89), the attachments (grid 90), the money (field 91). */
    private static StandInServer.Body reading(GameConnection c, Letter l) {
        StandInServer.Body b = Forms.start(31, 9);
        try {
            Forms.frame(b);                                                              // [0]
            Forms.softKeys(b, "Tr\u00ecnh \u0111\u01a1n", "\u0110\u00f3ng");              // [1] "Trình đơn", "Đóng"
            Forms.title(b, "\u0110\u1ecdc th\u01b0");                                     // [2] "Đọc thư"
            Forms.text(b, 16, 30, "T\u1eeb: " + l.from);                                  // [3] "Từ: "
            Forms.text(b, 16, 50, l.subject);                                            // [4]
            Panels.textBox(b, 16, 72, 208, 70, 0, "", -1, -1);                            // [5] slot 89
            Panels.grid(b, 16, 150, 2, 3, -1, 7, true);                                  // [6] slot 90
            Panels.field(b, 16, 200, "Ti\u1ec1n:", 50, 158, 6, -1, false);                // [7] slot 91 "Tiền:"
            Forms.text(b, 16, 230, "B\u1eafn: nh\u1eadn  0: xem");                        // [8] "Bắn: nhận  0: xem"
            Forms.controls(b, 5, 89, 6, 90, 7, 91);
            b.writeUTF(l.text.isEmpty() ? " " : l.text);
            synchronized (Goods.class) {
                int n = 0;
                for (Item it : l.items) {
                    n += it == null ? 0 : 1;
                }
                b.writeShort(n); // grid 90: short n, n × {int icon, int item, int colour, byte count, byte kind}
                for (Item it : l.items) {
                    if (it != null) {
                        b.writeInt(it.kind.icon);
                        b.writeInt(it.kind.id);
                        b.writeInt(it.kind.colour);
                        b.writeByte(it.count);
                        b.writeByte(0);
                    }
                }
                b.writeUTF(Panels.money(l.money));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** Screen 26: an empty letter; the postage (label 5) as the client counts it, 10 copper. */
    private static StandInServer.Body writing() {
        StandInServer.Body b = Forms.start(26, 10);
        try {
            Forms.frame(b);                                                              // [0]
            Forms.softKeys(b, "Tr\u00ecnh \u0111\u01a1n", "Tr\u1edf v\u1ec1");            // [1]
            Forms.title(b, "Vi\u1ebft th\u01b0");                                         // [2] "Viết thư"
            Panels.field(b, 16, 32, "Ng\u01b0\u1eddi nh\u1eadn:", 80, 128, -1, 4, true);  // [3] slot 87 "Người nhận:"
            Panels.field(b, 16, 56, "Ch\u1ee7 \u0111\u1ec1:", 80, 128, 3, 5, false);      // [4] slot 88 "Chủ đề:"
            Panels.textBox(b, 16, 80, 208, 60, 0, "", 4, 6);                             // [5] slot 89
            Panels.grid(b, 16, 150, 2, 3, 5, 7, false);                                  // [6] slot 90
            Panels.field(b, 16, 200, "Ti\u1ec1n:", 50, 158, 6, -1, false);                // [7] slot 91
            Panels.markup(b, 16, 226, "");                                               // [8] slot 5, the postage
            Forms.text(b, 16, 250, "B\u1eafn: tr\u00ecnh \u0111\u01a1n");                  // [9] "Bắn: trình đơn"
            Forms.controls(b, 3, 87, 4, 88, 5, 89, 6, 90, 7, 91, 8, 5);
            b.writeUTF(" ");
            b.writeUTF(" ");
            b.writeUTF(" ");
            b.writeShort(0);
            b.writeUTF("0");
            b.writeUTF(Panels.money(10));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** A friend list (78 for the mail, 101 for the mall's gift): the roles of the other accounts, the role id as the row's spacing. */
    static StandInServer.Body friends(GameConnection c, int screen, AccountStore store) {
        List<Role> roles = new ArrayList<Role>();
        for (Account a : store.accounts()) {
            for (Role r : a.roles) {
                if (r != null && a.role(c.role().id) == null) {
                    roles.add(r);
                }
            }
        }
        int[] ids = new int[roles.size()];
        String[][] names = new String[roles.size()][];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = roles.get(i).id;
            names[i] = new String[] {roles.get(i).name};
        }
        StandInServer.Body b = Forms.start(screen, 4);
        try {
            Forms.frame(b);                                                          // [0]
            Forms.softKeys(b, "Ch\u1ecdn", "Tr\u1edf v\u1ec1");                       // [1] "Chọn", "Trở về"
            Forms.title(b, "B\u1ea1n b\u00e8");                                       // [2] "Bạn bè"
            Panels.list(b, 10, 32, 220, 250, new int[] {200}, true);                 // [3] slot 7
            Forms.controls(b, 3, 7);
            Panels.rows(b, 0, ids, names);
            if (screen == 78) {
                b.writeShort(0); // page, pages
                b.writeShort(1);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }
}
