// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Strengthening the role's weapon (+0..+9), the way the client's forge screens work:
 *
 * 1. Screen 16 (the forge, sent whole): item grid 93 holds the weapon. Fire or the left soft key
 *    on it sends 0x00100002; the stand-in answers with screen 19 (sent whole): label 42 is the
 *    weapon's level "+N", label 43 the level it will reach, and a picker of 1-3 levels.
 * 2. Fire on the picker: the client computes the level (N + option + 1), shows its own bar for 20
 *    frames, closes screen 19 and sends 0x00100005 byte level.
 * 3. The stand-in raises the weapon one level a step and answers 0x01100008 (view 1: screen 16's
 *    label 5 shows the new level) and 0x01100006 byte 1 while the level is not reached: the client
 *    runs the bar again and sends the level again; byte 0 ends it.
 * 4. The right soft key on screen 16 while the bar runs interrupts it (the client shows "Bị gián
 *    đoạn!" and sends nothing more), so the weapon keeps the level the steps reached.
 *
 * A row of the village chief's dialog (Npcs) opens the forge with the role's one weapon. Each
 * level adds 2 to the role's damage (Battle).
 */
final class Forge {
    static final int SMITH = 100001;           // "Trưởng làng" on map 1: talking to him opens the forge
    // client -> server
    static final int CHOOSE = 0x00100002;      // fire on grid 93 of screen 16 (a cell with an item)
    static final int INFO = 0x0010000C;        // key 0 on grid 93 of screen 16
    static final int STEP = 0x00100005;        // byte level, after the client's 20-frame bar
    // server -> client
    static final int BUSY = 0x01100006;        // byte: 1 = one more step (bar, then STEP again), 0 = done
    static final int VIEW = 0x01100008;        // byte view (1, 2: screen 16; 3, 4: screen 24) + controls

    static final int MAX = 9;
    static final int WEAPON_ID = 7001;
    static final int WEAPON_ICON = 10;         // itemIcons index the grid draws
    static final String WEAPON = "Ki\u1ebfm s\u1eaft"; // "Kiếm sắt"

    private Forge() {
    }

    /** Screen 16, the forge: grid 93 (focused) with the weapon, label 5 with its level. */
    static void open(GameConnection c) {
        Fighter f = c.fighter();
        StandInServer.Body b = Forms.start(16, 7);
        try {
            Forms.frame(b);                                                         // [0]
            Forms.softKeys(b, "C\u01b0\u1eddng h\u00f3a", "Tr\u1edf v\u1ec1");      // [1] "Cường hóa", "Trở về"
            Forms.title(b, "L\u00f2 r\u00e8n");                                     // [2] "Lò rèn"
            Forms.text(b, 16, 40, "V\u0169 kh\u00ed:");                             // [3] "Vũ khí:"
            Forms.grid(b, 110, 70, 1, 1, true);                                     // [4] slot 93
            Forms.text(b, 16, 110, label(f.weapon));                                // [5] slot 5
            Forms.text(b, 16, 140, "B\u1eafn: c\u01b0\u1eddng h\u00f3a  0: xem");   // [6] "Bắn: cường hóa  0: xem"
            Forms.controls(b, 4, 93, 5, 5);
            // grid 93: short n, n × {short cell, int id, int colour, int icon, byte kind}
            b.writeShort(1);
            b.writeShort(0);
            b.writeInt(WEAPON_ID);
            b.writeInt(0xFFCC00);
            b.writeInt(WEAPON_ICON);
            b.writeByte(0);
            b.writeUTF(label(f.weapon));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 16 (the forge): " + label(f.weapon));
    }

    /** 0x00100002: screen 19, the levels to strengthen by; a popup at the top level. */
    static void choose(GameConnection c) {
        Fighter f = c.fighter();
        if (f.weapon >= MAX) {
            c.sendQuietly(GameConnection.POPUP, Battle.popup(label(f.weapon) + ": \u0111\u00e3 t\u1ed1i \u0111a"), // ": đã tối đa"
                    "popup: the weapon is at the top level");
            return;
        }
        String[] options = new String[Math.min(3, MAX - f.weapon)];
        for (int i = 0; i < options.length; i++) {
            options[i] = "+" + (i + 1) + " c\u1ea5p"; // "+N cấp"
        }
        StandInServer.Body b = Forms.start(19, 9);
        try {
            Forms.frame(b);                                                                   // [0]
            Forms.softKeys(b, GameConnection.OK, "Tr\u1edf v\u1ec1");                         // [1]
            Forms.title(b, "C\u01b0\u1eddng h\u00f3a " + WEAPON);                             // [2] "Cường hóa Kiếm sắt"
            Forms.text(b, 16, 50, "C\u1ea5p hi\u1ec7n t\u1ea1i:");                            // [3] "Cấp hiện tại:"
            Forms.text(b, 180, 50, "+" + f.weapon);                                           // [4] slot 42
            Forms.text(b, 16, 80, "Sau khi c\u01b0\u1eddng h\u00f3a:");                       // [5] "Sau khi cường hóa:"
            Forms.text(b, 180, 80, "+" + (f.weapon + 1));                                     // [6] slot 43
            Forms.picker(b, 40, 120, 160, options, true);                                     // [7]
            Forms.text(b, 16, 160, "M\u1ed7i c\u1ea5p 2 gi\u00e2y; Tr\u1edf v\u1ec1: d\u1eebng"); // [8] "Mỗi cấp 2 giây; Trở về: dừng"
            // label 42 must read "+N": the client takes the number after its first character
            Forms.controls(b, 4, 42, 6, 43);
            b.writeUTF("+" + f.weapon);
            b.writeUTF("+" + (f.weapon + 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 19 (strengthen by 1-" + options.length + ")");
    }

    /** 0x0010000C: what the weapon is, in a popup. */
    static void info(GameConnection c) {
        Fighter f = c.fighter();
        c.sendQuietly(GameConnection.POPUP, Battle.popup(label(f.weapon) + ": s\u00e1t th\u01b0\u01a1ng +" + 2 * f.weapon), // ": sát thương +N"
                "popup: " + label(f.weapon));
    }

    /** 0x00100005 byte level: one level up, then "go on" while the level asked for is not reached. */
    static void step(GameConnection c, int level) {
        Fighter f = c.fighter();
        if (level <= f.weapon || f.weapon >= MAX) {
            c.log("   strengthen to +" + level + ": nothing to do at " + label(f.weapon));
            c.sendQuietly(BUSY, Battle.flag(0), "strengthen done");
            return;
        }
        f.weapon++;
        c.log("   strengthen to +" + level + ": " + label(f.weapon));
        StandInServer.Body view = new StandInServer.Body();
        try {
            view.writeByte(1); // screen 16
            Forms.controls(view, 5, 5);
            view.writeUTF(label(f.weapon));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(VIEW, view, "screen 16: " + label(f.weapon));
        if (f.weapon < level && f.weapon < MAX) {
            c.sendQuietly(BUSY, Battle.flag(1), "strengthen goes on to +" + level);
        } else {
            c.sendQuietly(BUSY, Battle.flag(0), "strengthen done");
            c.sendQuietly(Battle.NOTICE, Battle.notice("C\u01b0\u1eddng h\u00f3a th\u00e0nh c\u00f4ng: " + label(f.weapon)), // "Cường hóa thành công: "
                    "notice: strengthened to " + label(f.weapon));
        }
    }

    private static String label(int level) {
        return WEAPON + " +" + level;
    }
}
