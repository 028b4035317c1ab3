// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.WeakHashMap;

import standin.AccountStore.Role;

/**
 * The tutorial of a new role: a role made by the quick new player (the novice path) gets it when
 * its client shows the world; roles made from the role list never meet it. Its three parts, the
 * client's TutorialGuide modes, follow each other, and a new entry starts the part it was in:
 *
 * 0. The quest (0x010B0048): fire sends 0x001E0003, answered with the guide's dialog (screen 4)
 *    offering quest 1; the client's steps then send the quest commands (Quests): the page, take
 *    it and find the way (to the chief, whose dialog opens on arrival), his hand-in page, hand
 *    it in (screen 82). Finishing quest 1 starts part 1.
 * 1. The bag (0x010B0046): the right soft key opens the menu on "5 ba lô", fire sends 0x00060001:
 *    the stand-in sends the role's bag (Goods: the packs, 0x01060001, and pack.ui as screen 0
 *    with item row 10); the option "Thiết bị" sends 0x001E0006 byte 0 (answered with a notice), the
 *    right soft key closes the bag and sends 0x001E0007: part 2.
 * 2. The equipment (0x010B0047): the same, the client picking cell 3 of the bag's row 10, with
 *    0x001E0006 byte 3; its end, 0x001E000A, shows screen 65, the novice page (role type 1: its
 *    fire opens noviceMM.ui), and then the player is in control.
 * Hint bubbles (0x010B0049) come with the parts: the mount (0) with the bag, the equipment (3)
 * with part 2, the trainer NPC (4) at the end; the gathering one (1) with a gathering quest.
 */
final class Tutorial {
    // client -> server
    static final int TAKE = 0x001E0003;       // part 0's first fire: the guide's dialog
    static final int EQUIP = 0x001E0006;      // byte: parts 1 and 2's option "Thiết bị"
    static final int BAG_OVER = 0x001E0007;   // part 1's end
    static final int EQUIP_OVER = 0x001E000A; // part 2's end
    static final int BAG = 0x00060001;        // the menu's "5 ba lô": answered here only in parts 1 and 2
    // server -> client
    static final int QUEST_PART = 0x010B0048; // TutorialGuide mode 0
    static final int BAG_PART = 0x010B0046;   // mode 1
    static final int EQUIP_PART = 0x010B0047; // mode 2
    static final int HINT = 0x010B0049;       // byte 0-4: the client's own hint bubbles

    static final int QUEST = 0, BAG_STEP = 1, EQUIPMENT = 2, OVER = 3;
    /** The packs: part 1 equips from the first (its hint: the mount), part 2 from the fourth (the equipment). */
    static final String[] PACK_NAMES = {"Th\u00fa c\u01b0\u1ee1i", "V\u1eadt ph\u1ea9m", "Nhi\u1ec7m v\u1ee5", "Trang b\u1ecb"}; // "Thú cưỡi", "Vật phẩm", "Nhiệm vụ", "Trang bị"

    /** The part each novice role is in. */
    private static final Map<Role, Integer> PART = new WeakHashMap<Role, Integer>();

    private Tutorial() {
    }

    /** A role made by the quick new player (GameConnection). */
    static synchronized void novice(Role r) {
        PART.put(r, QUEST);
    }

    static synchronized int part(Role r) {
        Integer p = PART.get(r);
        return p == null ? OVER : p;
    }

    private static synchronized void part(Role r, int p) {
        PART.put(r, p);
    }

    /** The client shows a map (0x00030004): the part the role is in starts (again). */
    static void shown(GameConnection c) {
        Role r = c.role();
        switch (part(r)) {
        case QUEST:
            if (Quests.state(r, Quests.ALL[0]) != Quests.FINISHED) {
                Quests.set(r, Quests.ALL[0], Quests.OFFERED);
            }
            c.sendQuietly(QUEST_PART, new StandInServer.Body(), "the tutorial: the quest (role " + r.id + " is new)");
            break;
        case BAG_STEP:
            c.sendQuietly(BAG_PART, new StandInServer.Body(), "the tutorial: the bag");
            break;
        case EQUIPMENT:
            c.sendQuietly(EQUIP_PART, new StandInServer.Body(), "the tutorial: the equipment");
            break;
        default:
        }
    }

    /** A quest is over (Quests): quest 1 ends part 0. */
    static void finished(GameConnection c, Quests.Quest q) {
        if (q.id == 1 && part(c.role()) == QUEST) {
            part(c.role(), BAG_STEP);
            c.sendQuietly(BAG_PART, new StandInServer.Body(), "the tutorial: the bag");
            hint(c, 0);
        }
    }

    /** The tutorial's commands (and the bag in parts 1 and 2); false for any other. */
    static boolean handle(GameConnection c, int code, DataInputStream in) throws IOException {
        Role r = c.role();
        switch (code) {
        case TAKE: {
            Quests.Quest first = Quests.ALL[0];
            java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
            if (Quests.offered(r, first)) {
                rows.add(new Object[] {Quests.VIEW, first.id, "! " + first.name});
            }
            Npcs.dialog(c, "H\u01b0\u1edbng d\u1eabn t\u00e2n th\u1ee7", "Ch\u00e0o " + r.name // "Hướng dẫn tân thủ", "Chào "
                    + "! H\u00e3y nh\u1eadn nhi\u1ec7m v\u1ee5 \u0111\u1ea7u ti\u00ean.", rows);  // "! Hãy nhận nhiệm vụ đầu tiên."
            return true;
        }
        case BAG:
            if (part(r) != BAG_STEP && part(r) != EQUIPMENT) {
                return false;
            }
            bag(c);
            return true;
        case EQUIP: {
            int pack = in.available() > 0 ? in.readByte() : 0;
            pack = pack >= 0 && pack < PACK_NAMES.length ? pack : 0;
            c.sendQuietly(Battle.NOTICE, Battle.notice("\u0110\u00e3 trang b\u1ecb: " + PACK_NAMES[pack]), // "Đã trang bị: "
                    "notice: equipped from pack " + pack);
            return true;
        }
        case BAG_OVER:
            if (part(r) == BAG_STEP) {
                part(r, EQUIPMENT);
                c.sendQuietly(EQUIP_PART, new StandInServer.Body(), "the tutorial: the equipment");
                hint(c, 3);
            }
            return true;
        case EQUIP_OVER:
            if (part(r) == EQUIPMENT) {
                part(r, OVER);
                over(c);
            }
            return true;
        default:
            return false;
        }
    }

    /** The role's bag (Goods): the packs (0x01060001), then pack.ui as screen 0 with item row 10. */
    private static void bag(GameConnection c) {
        Goods.open(c);
    }

    /** The end: screen 65, the novice page (role type 1: its fire opens noviceMM.ui), and a hint. */
    private static void over(GameConnection c) throws IOException {
        c.log("   the tutorial is over");
        StandInServer.Body b = Forms.start(65, 4);
        Forms.frame(b);                                                        // [0]
        Forms.softKeys(b, "Xem", "\u0110\u00f3ng");                            // [1] "Xem", "Đóng"
        Forms.title(b, "T\u00e2n th\u1ee7");                                   // [2] "Tân thủ"
        Npcs.textbox(b, 16, 40, 208, 200, "", true);                           // [3] slot 163
        Forms.controls(b, 3, 163);
        b.writeByte(1);                                                        // role type 1
        b.writeUTF("B\u1ea1n \u0111\u00e3 xong ph\u1ea7n h\u01b0\u1edbng d\u1eabn, " + c.role().name // "Bạn đã xong phần hướng dẫn, "
                + ". B\u1eafn: xem c\u1ea9m nang t\u00e2n th\u1ee7.");        // ". Bắn: xem cẩm nang tân thủ."
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 65 (the novice page, role type 1)");
        hint(c, 4);
    }

    static void hint(GameConnection c, int n) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(HINT, b, "hint bubble " + n);
    }
}
