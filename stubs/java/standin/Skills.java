// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.WeakHashMap;

import standin.AccountStore.Role;

/**
 * The skills, the one item and the hotbar the stand-in gives every role (kept by role: the
 * shortcut-bar setup, BarSetup, changes it), and the records that set them up in the client
 * (PacketHandler2 -> BattleManager, HotbarSlot).
 *
 * The client turns a cool-down of N ms into N / 120 frames, and a frame is 100 ms (README: the
 * default image is 100 px wide), so its slot is usable again after 5/6 of N. The stand-in takes
 * a use after 3/4 of N (ACCEPT) and refuses an earlier one. The records carry no MP cost: the
 * client can't check MP, so the stand-in refuses a cast without MP and greys the slot (stack 0).
 */
final class Skills {
    // hotbar slot kinds (HotbarSlot.subState), the type byte of 0x0104000E
    static final int ITEM = 0;       // int value, int cool-down ms, short stack (<= 0 greys the slot)
    static final int TARGETED = 1;   // int range px, int cool-down ms, byte icon, byte shared (1)
    static final int SHORTCUT = 2;   // int value; the id is the action (HotbarSlot.onClick case 2)
    static final int AT_ONCE = 3;    // as 1; the client sends it at once, whatever is selected

    static final int ATTACK = 101;
    static final int STRIKE = 102;
    static final int HEAL = 103;
    static final int POTION = 5001;
    // shortcuts (ids are HotbarSlot's menu actions)
    static final int NEXT_PAGE = 14;
    static final int FIRST_PAGE = 15;
    static final int TARGET_MODE = 16;

    /** A shared skill starts the client's 12-frame wait on every shared slot (BattleManager.updateSkills). */
    static final int SHARED_WAIT_MS = 12 * 100;

    static final class Skill {
        final int id;
        final String name;
        final int type;
        final int range;      // px (BattleManager.isInRange)
        final int cooldownMs;
        final int icon;       // UIImages.itemIcons index
        final boolean shared;
        final int mp;         // MP cost, known only to the stand-in
        final int min, max;   // damage (TARGETED) or HP restored (AT_ONCE, ITEM)

        Skill(int id, String name, int type, int range, int cooldownMs, int icon, boolean shared, int mp, int min, int max) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.range = range;
            this.cooldownMs = cooldownMs;
            this.icon = icon;
            this.shared = shared;
            this.mp = mp;
            this.min = min;
            this.max = max;
        }

        /** How long after a use the stand-in takes the next one. */
        int accept() {
            return cooldownMs * 3 / 4;
        }
    }

    static final Skill[] ALL = {
        // the default attack (fire key and hotbar key 1): range 30 like the client's melee reach
        new Skill(ATTACK, "\u0110\u00e1nh", TARGETED, 30, 840, 1, false, 0, 10, 20),          // "Đánh"
        new Skill(STRIKE, "Tr\u1ea3m k\u00edch", TARGETED, 40, 3000, 2, true, 10, 25, 35),    // "Trảm kích"
        new Skill(HEAL, "H\u1ed3i xu\u00e2n", AT_ONCE, 0, 8000, 3, true, 20, 30, 30),         // "Hồi xuân"
        new Skill(POTION, "B\u00ecnh m\u00e1u", ITEM, 0, 3000, 0, false, 0, 40, 40),           // "Bình máu"
        new Skill(NEXT_PAGE, "Trang 2", SHORTCUT, 0, 0, 0, false, 0, 0, 0),
        new Skill(FIRST_PAGE, "Trang 1", SHORTCUT, 0, 0, 0, false, 0, 0, 0),
        new Skill(TARGET_MODE, "Ch\u1ebf \u0111\u1ed9 m\u1ee5c ti\u00eau", SHORTCUT, 0, 0, 0, false, 0, 0, 0),
    };

    /**
     * The two hotbar pages a role starts with (keys 1-9 = positions 0-8): {skill id, position}. Page 1 holds the
     * skills, the potion, the target-mode switch (key 8) and "to page 2" (key 9); page 2 the
     * potion and "back to page 1".
     */
    static final int[][][] PAGES = {
        {{ATTACK, 0}, {STRIKE, 1}, {HEAL, 2}, {POTION, 3}, {TARGET_MODE, 7}, {NEXT_PAGE, 8}},
        {{POTION, 0}, {FIRST_PAGE, 8}},
    };

    /** Each role's two pages, PAGES at first: the id at each position 0-8, 0 = empty (the bar setup changes them). */
    private static final Map<Role, int[][]> bars = new WeakHashMap<Role, int[][]>();

    private Skills() {
    }

    /** The role's hotbar (kept in memory by role, as Menus keeps its screens' choices). */
    static synchronized int[][] bar(Role r) {
        int[][] bar = bars.get(r);
        if (bar == null) {
            bar = new int[PAGES.length][9];
            for (int p = 0; p < PAGES.length; p++) {
                for (int[] slot : PAGES[p]) {
                    bar[p][slot[1]] = slot[0];
                }
            }
            bars.put(r, bar);
        }
        return bar;
    }

    static Skill byId(int id) {
        for (Skill s : ALL) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** 0x0104000D, the default attack (BattleManager.setPendingSkill): int id, int range, int cool-down ms, byte icon. */
    static StandInServer.Body defaultAttack() {
        Skill s = byId(ATTACK);
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(s.id);
            b.writeInt(s.range);
            b.writeInt(s.cooldownMs);
            b.writeByte(s.icon);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** 0x0104000E, every slot the hotbar can hold (BattleManager.addSkill): byte n, n × {int id, byte type, the type's fields}. */
    static StandInServer.Body list(int potions) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(ALL.length);
            for (Skill s : ALL) {
                b.writeInt(s.id);
                b.writeByte(s.type);
                switch (s.type) {
                case TARGETED:
                case AT_ONCE:
                    b.writeInt(s.range);
                    b.writeInt(s.cooldownMs);
                    b.writeByte(s.icon);
                    b.writeByte(s.shared ? 1 : 0);
                    break;
                case SHORTCUT:
                    b.writeInt(0);
                    break;
                default: // ITEM
                    b.writeInt(0);
                    b.writeInt(s.cooldownMs);
                    b.writeShort(potions);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** 0x0104000A, the role's layout: byte pages; per page byte n, n × {int id, byte position}; byte page shown. */
    static synchronized StandInServer.Body layout(Role r, int page) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(PAGES.length);
            for (int[] p : bar(r)) {
                int n = 0;
                for (int id : p) {
                    n += id != 0 ? 1 : 0;
                }
                b.writeByte(n);
                for (int pos = 0; pos < p.length; pos++) {
                    if (p[pos] != 0) {
                        b.writeInt(p[pos]);
                        b.writeByte(pos);
                    }
                }
            }
            b.writeByte(page);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * 0x0104000F, slot updates: byte n, n × {int id, byte stack (-1 keeps it; 0 greys the slot, 1
     * shows no number), bool used (starts the slot's cool-down)}.
     */
    static StandInServer.Body update(int id, int stack, boolean used) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(1);
            b.writeInt(id);
            b.writeByte(stack);
            b.writeBoolean(used);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }
}
