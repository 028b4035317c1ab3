// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.AccountStore.Role;

/**
 * What the in-game menus ask for: the figure (look.ui, screen 3) of oneself or of another player,
 * the title and skill lists and the skill upgrade (interface.ui, screen 4), the rankings (screen
 * 4, each row views that player), the settings screen with the network mode and key setting
 * (screen 219, sent whole, over the shortcut-bar setup of BarSetup), auto-attack and the other settings, the activity notice with its
 * server-defined form (0x010B002A; the events screen's "more" asks for it, Npcs) and that form's answer, and the
 * rename of a role named after its account (screen 80 on entry, the rename forms).
 * It keeps, in memory by role, the skill levels, the skill points spent, the title, the other
 * settings and the activity codes used; the rest it reads from the world and the fighters.
 */
final class Menus {
    // client -> server
    static final int FIGURE = 0x00050009;        // int 94, byte 0: the grid's "1 > Hình"
    static final int VIEW_PLAYER = 0x00060011;   // int player id: a ranking row, the menu on a player
    static final int MERIDIANS = 0x00120006;     // "Qui kinh" (no body)
    static final int TITLE = 0x00040030;         // no body: the titles; int title: a row of them chosen
    static final int SKILLS = 0x00120004;        // no body: the skill list; int skill: a row of it
    static final int SKILL_UP = 0x00120001;      // no body: the upgrade list; int skill: upgrade it
    static final int KEY_SETTING = 0x00150003;   // settings' first entry, the function menu's (3)
    static final int AUTO_ATTACK = 0x001F0001;   // settings "Tự động ...", the function menu's (6)
    static final int OTHER_SET = 0x00050018;     // screen 228's save: 3 ints; the load resends 3 bytes
    static final int FORM_ANSWER = 0x001B0006;   // 3 × UTF field, UTF channel (InputFormListener)
    static final int OTHER_ROLE = 0x0002000C;    // the exit menu's "Chọn ký tự" (GameConnection serves it)
    static final int UNSTUCK = 0x00030006;       // the service menu's first entry (GameConnection serves it)
    static final int RENAME_ANSWERED = 0x000200AB; // screen 80 closed (fire or the right soft key)
    static final int RENAME = 0x00020011;        // int player id, UTF name (the rename forms)
    static final int RENAME_CMD = 167837746;     // a popup's local command: the client's rename form
    static final int[] RANKINGS = {0x00170001, 0x00170002, 0x00170003, 0x00170004, 0x00170005,
        0x00170006, 0x00170007, 0x000E00C0};
    // server -> client
    static final int POP_SCREEN = 0x010B0009;
    static final int LOOK = 0x010B0026;          // look.ui, screen 3, + controls
    static final int INTERFACE = 0x010B0025;     // interface.ui, screen 4, + controls: title 5, list 7
    static final int INPUT_FORM = 0x010B002A;    // UTF title, byte n, n × (UTF label, byte min length)
    static final int BANNER = 0x01080001;        // a chat message: byte kind 8 = the scrolling banner
    static final int SETTINGS_SCREEN = 219;      // buttons 214 (net.ui) and 215 (key.ui)
    static final int RENAME_SCREEN = 80;         // GangPanel 170: UTF text, byte action (2 = name and password)

    static final String NOT_OPEN = "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a m\u1edf!"; // the client's own "not open yet"
    static final String[] RANK_TITLES = {"Gi\u00e0u c\u00f3", "S\u00f4ng v\u00e0 h\u1ed3 b\u1eb1ng c\u1ea5p",
        "\u0110\u1ee9c kh\u00e1t m\u00e1u gi\u1ebft ng\u01b0\u1eddi", "N\u1ebfu kh\u00f4ng c\u00f3 b\u1eb1ng",
        "Gang c\u1ee7a Ng\u00f4 T\u1ea5n", "C\u00e1 nh\u00e2n Ng\u00f4 T\u1ea5n", "M\u00f9a \u0111i\u1ec3m",
        "Gang Wars h\u1ed3 s\u01a1 c\u00e1 nh\u00e2n"}; // the menus' own labels of the eight lists
    /** The titles, each open from a level on ("Tân thủ" from 1, "Hiệp khách" from 3, "Đại hiệp" from 5). */
    static final String[] TITLES = {"T\u00e2n th\u1ee7", "Hi\u1ec7p kh\u00e1ch", "\u0110\u1ea1i hi\u1ec7p"};
    static final int[] TITLE_LEVELS = {1, 3, 5};
    static final int[] LEVELLED = {Skills.ATTACK, Skills.STRIKE, Skills.HEAL};
    static final int POINTS = 2;                 // skill points a role has at level 1; one more a level
    static final int CODE_MIN = 4;               // the activity form's field: at least 4 characters

    // by role (a role object belongs to one stand-in's store, so two stand-ins in one JVM keep apart)
    private static final Map<Role, Map<Integer, Integer>> skillLevels = new WeakHashMap<Role, Map<Integer, Integer>>();
    private static final Map<Role, Integer> title = new WeakHashMap<Role, Integer>();
    private static final Map<Role, int[]> otherSet = new WeakHashMap<Role, int[]>();
    private static final Map<Role, Set<String>> codesUsed = new WeakHashMap<Role, Set<String>>();

    private Menus() {
    }

    /** Serves a command of these menus; false when it is none of them. Out of the world they get "hide waiting". */
    static boolean handle(GameConnection c, World world, AccountStore store, int code, DataInputStream in) throws IOException {
        Role r = c.role();
        Fighter f = c.fighter();
        boolean menus = code == FIGURE || code == VIEW_PLAYER || code == MERIDIANS || code == TITLE || code == SKILLS
                || code == SKILL_UP || code == KEY_SETTING || code == AUTO_ATTACK || code == OTHER_SET
                || code == FORM_ANSWER || code == RENAME_ANSWERED
                || code == RENAME || rank(code) >= 0 || BarSetup.serves(code);
        if (!menus) {
            return false;
        }
        if (r == null || f == null) {
            c.log("<- " + StandInServer.hex(code) + " (no role in the world)");
            c.send(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            return true;
        }
        synchronized (Menus.class) {
            if (BarSetup.serves(code)) {
                BarSetup.handle(c, code, in);
                return true;
            }
            switch (code) {
            case FIGURE:
                c.log("<- " + StandInServer.hex(code) + " own figure");
                look(c, r, f, true);
                break;
            case VIEW_PLAYER: {
                int id = in.readInt();
                c.log("<- " + StandInServer.hex(code) + " view player " + id);
                viewPlayer(c, world, id);
                break;
            }
            case MERIDIANS:
                c.log("<- " + StandInServer.hex(code) + " meridians (not served)");
                popup(c, NOT_OPEN);
                break;
            case TITLE:
                if (in.available() >= 4) {
                    chooseTitle(c, r, f, in.readInt());
                } else {
                    c.log("<- " + StandInServer.hex(code) + " titles");
                    titles(c, r, f);
                }
                break;
            case SKILLS: {
                int id = in.available() >= 4 ? in.readInt() : 0;
                if (Skills.byId(id) != null) {
                    Skills.Skill s = Skills.byId(id);
                    c.log("<- " + StandInServer.hex(code) + " skill " + id);
                    popup(c, s.name + ", c\u1ea5p " + level(r, s.id) + ": MP " + s.mp + ", h\u1ed3i " + s.cooldownMs / 1000.0
                            + " s, " + s.min + "-" + s.max);
                } else {
                    c.log("<- " + StandInServer.hex(code) + " skill list");
                    skills(c, r, f, false);
                }
                break;
            }
            case SKILL_UP: {
                int id = in.available() >= 4 ? in.readInt() : 0;
                if (id > 0) {
                    upgrade(c, r, f, id);
                } else {
                    c.log("<- " + StandInServer.hex(code) + " skill upgrade list");
                    skills(c, r, f, true);
                }
                break;
            }
            case KEY_SETTING:
                c.log("<- " + StandInServer.hex(code) + " settings: network mode, keys, over the shortcut-bar setup");
                BarSetup.screen(c);
                settingsScreen(c);
                break;
            case AUTO_ATTACK:
                c.log("<- " + StandInServer.hex(code) + " auto attack");
                popup(c, "T\u1ef1 \u0111\u1ed9ng \u0111\u00e1nh: " + (f.auto ? "b\u1eadt" : "t\u1eaft")
                        + ". Ph\u00edm 0 b\u1eadt/t\u1eaft."); // "Tự động đánh: bật/tắt. Phím 0 bật/tắt."
                break;
            case OTHER_SET: {
                boolean ints = in.available() >= 12; // the screen sends 3 ints, the load 3 bytes
                int[] v = new int[3];
                for (int i = 0; i < 3; i++) {
                    v[i] = ints ? in.readInt() : in.readByte();
                }
                otherSet.put(r, v);
                c.log("<- " + StandInServer.hex(code) + " other settings " + v[0] + " " + v[1] + " " + v[2]
                        + (ints ? "" : " (from the load)"));
                c.send(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
                break;
            }
            case FORM_ANSWER:
                formAnswer(c, r, in);
                break;
            case RENAME_ANSWERED:
                c.log("<- " + StandInServer.hex(code) + " screen 80 answered");
                break;
            case RENAME: {
                in.readInt();
                rename(c, store, r, in.readUTF());
                break;
            }
            default: {
                int k = rank(code);
                c.log("<- " + StandInServer.hex(code) + " ranking '" + RANK_TITLES[k] + "'");
                ranking(c, world, k);
            }
            }
        }
        return true;
    }

    private static int rank(int code) {
        for (int k = 0; k < RANKINGS.length; k++) {
            if (RANKINGS[k] == code) {
                return k;
            }
        }
        return -1;
    }

    /** Screen 3: the name, the figure (99 = the own player, 100 = another one by object id) and four lines. */
    private static void look(GameConnection c, Role r, Fighter f, boolean self) throws IOException {
        StandInServer.Body b = controls(2, 5, 3, self ? 99 : 100, 4, 45, 5, 46, 6, 47, 7, 48);
        b.writeUTF(r.name);
        if (!self) {
            b.writeInt(r.id);
        }
        b.writeUTF("C\u1ea5p: " + f.level + "   Kinh nghi\u1ec7m: " + f.exp + "/" + f.needed());
        b.writeUTF("HP: " + f.hp + "/" + f.maxHp + "   MP: " + f.mp + "/" + f.maxMp);
        b.writeUTF("V\u0169 kh\u00ed: +" + f.weapon + "   Th\u1ea3o d\u01b0\u1ee3c: " + f.herbs);
        b.writeUTF("Danh hi\u1ec7u: " + TITLES[titleOf(r)]);
        c.send(LOOK, b, "look.ui, screen 3: " + r.name + (self ? " (self)" : ""));
    }

    private static void viewPlayer(GameConnection c, World world, int id) throws IOException {
        if (id == c.role().id) {
            look(c, c.role(), c.fighter(), true);
            return;
        }
        for (GameConnection other : online(world)) {
            if (other.role().id == id && other.role().map() == c.role().map()) {
                look(c, other.role(), other.fighter(), false);
                return;
            }
        }
        popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng \u1edf \u0111\u00e2y"); // "Người chơi không ở đây"
    }

    private static int titleOf(Role r) {
        Integer t = title.get(r);
        return t == null ? 0 : t;
    }

    /** Screen 4: the titles; a row sends TITLE with its number. The current one is marked. */
    private static void titles(GameConnection c, Role r, Fighter f) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        List<int[]> ids = new ArrayList<int[]>();
        for (int t = 0; t < TITLES.length; t++) {
            String state = t == titleOf(r) ? "</#00FF00>Hi\u1ec7n t\u1ea1i" // "Hiện tại" (current)
                    : f.level >= TITLE_LEVELS[t] ? "" : "C\u1ea5p " + TITLE_LEVELS[t];
            rows.add(new String[] {TITLES[t], state});
            ids.add(new int[] {TITLE, t});
        }
        list(c, "Ti\u00eau \u0111\u1ec1", rows, ids);
    }

    private static void chooseTitle(GameConnection c, Role r, Fighter f, int t) throws IOException {
        c.log("<- " + StandInServer.hex(TITLE) + " choose title " + t);
        if (t < 0 || t >= TITLES.length || f.level < TITLE_LEVELS[t]) {
            popup(c, "Ch\u01b0a \u0111\u1ee7 c\u1ea5p"); // "Chưa đủ cấp" (level too low)
            return;
        }
        title.put(r, t);
        c.send(POP_SCREEN, new StandInServer.Body(), "pop the titles");
        popup(c, "Danh hi\u1ec7u: " + TITLES[t]);
    }

    static int level(Role r, int skill) {
        Map<Integer, Integer> m = skillLevels.get(r);
        Integer l = m == null ? null : m.get(skill);
        return l == null ? 1 : l;
    }

    private static int pointsLeft(Role r, Fighter f) {
        int spent = 0;
        for (int s : LEVELLED) {
            spent += level(r, s) - 1;
        }
        return POINTS + f.level - 1 - spent;
    }

    /** Screen 4: the skills with their levels; a row sends SKILLS (or SKILL_UP) with the skill id. */
    private static void skills(GameConnection c, Role r, Fighter f, boolean upgrade) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        List<int[]> ids = new ArrayList<int[]>();
        for (int id : LEVELLED) {
            int l = level(r, id);
            rows.add(new String[] {Skills.byId(id).name, upgrade ? l + " > " + (l + 1) : "C\u1ea5p " + l});
            ids.add(new int[] {upgrade ? SKILL_UP : SKILLS, id});
        }
        String head = upgrade ? "N\u00e2ng c\u1ea5p (\u0111i\u1ec3m: " + pointsLeft(r, f) + ")" : "K\u1ef9 n\u0103ng xem";
        list(c, head, rows, ids);
    }

    private static void upgrade(GameConnection c, Role r, Fighter f, int skill) throws IOException {
        c.log("<- " + StandInServer.hex(SKILL_UP) + " upgrade skill " + skill);
        boolean known = false;
        for (int s : LEVELLED) {
            known |= s == skill;
        }
        if (!known || pointsLeft(r, f) <= 0) {
            popup(c, known ? "Kh\u00f4ng c\u00f2n \u0111i\u1ec3m k\u1ef9 n\u0103ng" : NOT_OPEN); // "Không còn điểm kỹ năng"
            return;
        }
        Map<Integer, Integer> m = skillLevels.get(r);
        if (m == null) {
            skillLevels.put(r, m = new HashMap<Integer, Integer>());
        }
        m.put(skill, level(r, skill) + 1);
        c.send(POP_SCREEN, new StandInServer.Body(), "pop the old list");
        skills(c, r, f, true);
        popup(c, Skills.byId(skill).name + ": c\u1ea5p " + level(r, skill));
    }

    /** Screen 4: the players in the world, best first; a row views that player (VIEW_PLAYER). */
    private static void ranking(GameConnection c, World world, int k) throws IOException {
        List<GameConnection> all = online(world);
        final int kind = k;
        Collections.sort(all, (a, b) -> Integer.compare(score(b, kind), score(a, kind)));
        List<String[]> rows = new ArrayList<String[]>();
        List<int[]> ids = new ArrayList<int[]>();
        for (int i = 0; i < all.size() && i < 9; i++) {
            GameConnection o = all.get(i);
            rows.add(new String[] {(i + 1) + ". " + o.role().name, String.valueOf(score(o, k))});
            ids.add(new int[] {VIEW_PLAYER, o.role().id});
        }
        list(c, RANK_TITLES[k], rows, ids);
    }

    /** What a ranking counts: herbs gathered (wealth), level and the rest by experience, weapon. */
    private static int score(GameConnection c, int k) {
        Fighter f = c.fighter();
        switch (k) {
        case 0:
            return f.herbs;
        case 1:
            return f.level;
        case 3:
            return f.weapon;
        default:
            return f.level * 1000 + f.exp;
        }
    }

    private static List<GameConnection> online(World world) {
        List<GameConnection> all = new ArrayList<GameConnection>();
        synchronized (world) {
            for (GameMap m : world.maps()) {
                Map<GameConnection, Role> here = world.on(m.id);
                if (here != null) {
                    for (GameConnection o : here.keySet()) {
                        if (o.fighter() != null) {
                            all.add(o);
                        }
                    }
                }
            }
        }
        return all;
    }

    /**
     * Screen 219, sent whole: network mode (214, net.ui) and key setting (215, key.ui). It comes
     * over the shortcut-bar setup (BarSetup, screen 37): its right soft key ("Phím tắt") shows it.
     */
    private static void settingsScreen(GameConnection c) throws IOException {
        StandInServer.Body b = Forms.start(SETTINGS_SCREEN, 5);
        Forms.frame(b);
        Forms.softKeys(b, "X\u00e1c \u0111\u1ecbnh", "Ph\u00edm t\u1eaft");          // right: "Phím tắt"
        Forms.title(b, "\u0110\u1ec3 thi\u1ebft l\u1eadp");                   // "Để thiết lập"
        button(b, 70, 90, "Ch\u1ebf \u0111\u1ed9 m\u1ea1ng", -1, 4, true);     // "Chế độ mạng"
        button(b, 70, 130, "C\u00e0i \u0111\u1eb7t ph\u00edm", 3, -1, false);  // "Cài đặt phím"
        Forms.controls(b, 3, 214, 4, 215);
        c.send(GameConnection.WHOLE_FORM, b, "settings, screen 219");
    }

    /** A label button (AccountPanel mode 5) with up/down links. */
    private static void button(StandInServer.Body b, int x, int y, String text, int up, int down, boolean focused)
            throws IOException {
        b.writeByte(1);
        b.writeByte(5);
        b.writeByte(0);
        b.writeShort(x);
        b.writeShort(y);
        b.writeInt(0xFFFFFF);
        b.writeInt(0x000000);
        b.writeUTF(text);
        b.writeShort(100);
        b.writeShort(24);
        b.writeShort(1);
        b.writeByte(up);
        b.writeByte(down);
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeBoolean(focused);
        b.writeBoolean(false);
        b.writeByte(0);
    }

    /**
     * A role named after its account (a quick registration names it so) is asked on entry to
     * take a name and a password of its own: screen 80, sent whole; a novice, once its tutorial
     * is over.
     */
    static void entered(GameConnection c, AccountStore.Account a) throws IOException {
        if (a == null || !c.role().name.equals(a.name) || Tutorial.part(c.role()) != Tutorial.OVER) {
            return;
        }
        StandInServer.Body b = Forms.start(RENAME_SCREEN, 4);
        Forms.frame(b);
        Forms.softKeys(b, "X\u00e1c \u0111\u1ecbnh", "Tr\u1edf v\u1ec1");
        Forms.title(b, "\u0110\u1ed5i t\u00ean vai tr\u00f2");          // "Đổi tên vai trò"
        b.writeByte(11);                                                    // GangPanel, scrolling text
        b.writeByte(0);
        b.writeByte(0);
        b.writeShort(20);
        b.writeShort(60);
        b.writeShort(200);
        b.writeShort(120);
        b.writeShort(0);
        b.writeUTF("");
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeBoolean(true);
        b.writeBoolean(false);
        b.writeByte(0);
        Forms.controls(b, 3, 170);
        b.writeUTF("Vai tr\u00f2 mang t\u00ean t\u00e0i kho\u1ea3n. \u0110\u1eb7t t\u00ean v\u00e0 m\u1eadt kh\u1ea9u m\u1edbi?");
        b.writeByte(2);
        c.send(GameConnection.WHOLE_FORM, b, "screen 80: rename '" + c.role().name + "' and set a password");
    }

    /** The rename forms' answer: a free name is taken; a taken one gets a popup that opens the rename form. */
    private static void rename(GameConnection c, AccountStore store, Role r, String name) throws IOException {
        c.log("<- " + StandInServer.hex(RENAME) + " rename '" + r.name + "' to '" + name + "'");
        String trimmed = name.trim();
        if (trimmed.isEmpty() || store.roleNameTaken(trimmed)) {
            StandInServer.Body b = new StandInServer.Body();
            b.writeByte(0);
            b.writeUTF(trimmed.isEmpty() ? GameConnection.NAME_EMPTY : GameConnection.NAME_TAKEN);
            b.writeUTF("\u0110\u1ed5i t\u00ean");                               // "Đổi tên"
            b.writeUTF("Quay tr\u1edf l\u1ea1i");
            b.writeInt(RENAME_CMD);
            b.writeInt(0);
            c.send(GameConnection.POPUP, b, "popup: name refused, rename form");
            return;
        }
        store.rename(r, trimmed);
        popup(c, "\u0110\u00e3 \u0111\u1ed5i t\u00ean: " + trimmed);          // "Đã đổi tên"
    }

    /** The activity notice: a sliding notice, a scrolling banner and the form asking for an activity code. */
    static void activityNotice(GameConnection c, Role r) throws IOException {
        Set<String> used = codesUsed.get(r);
        StandInServer.Body notice = new StandInServer.Body();
        notice.writeUTF("Ho\u1ea1t \u0111\u1ed9ng: \u0111\u00e3 d\u00f9ng " + (used == null ? 0 : used.size()) + " m\u00e3");
        c.send(Battle.NOTICE, notice, "sliding notice");
        StandInServer.Body banner = new StandInServer.Body();                // a chat message of kind 8:
        banner.writeByte(8);                                                 // the banner scrolling over the map
        banner.writeInt(0);
        banner.writeInt(0);
        banner.writeUTF("");
        banner.writeUTF("Ho\u1ea1t \u0111\u1ed9ng: nh\u1eadp m\u00e3 \u0111\u1ec3 nh\u1eadn qu\u00e0"); // "Hoạt động: nhập mã để nhận quà"
        banner.writeByte(0);
        c.send(BANNER, banner, "scrolling banner");
        StandInServer.Body b = new StandInServer.Body();
        b.writeUTF("Ho\u1ea1t \u0111\u1ed9ng c\u00f4ng b\u1ed1");   // "Hoạt động công bố"
        b.writeByte(1);
        b.writeUTF("M\u00e3 ho\u1ea1t \u0111\u1ed9ng");              // "Mã hoạt động"
        b.writeByte(CODE_MIN);
        c.send(INPUT_FORM, b, "the activity form (a code of " + CODE_MIN + "+ characters)");
    }

    /** The form's answer: each code is taken once per role. */
    private static void formAnswer(GameConnection c, Role r, DataInputStream in) throws IOException {
        String code = in.readUTF();
        in.readUTF();
        in.readUTF();
        String channel = in.readUTF();
        c.log("<- " + StandInServer.hex(FORM_ANSWER) + " form answer '" + code + "', channel " + channel);
        Set<String> used = codesUsed.get(r);
        if (used == null) {
            codesUsed.put(r, used = new HashSet<String>());
        }
        if (code.length() < CODE_MIN || !used.add(code)) {
            popup(c, "M\u00e3 kh\u00f4ng d\u00f9ng \u0111\u01b0\u1ee3c: " + code); // "Mã không dùng được"
        } else {
            popup(c, "\u0110\u00e3 nh\u1eadn m\u00e3 " + code);                 // "Đã nhận mã"
        }
    }

    /** Screen 4 with a title and rows of two cells; each row sends ids[0] with int ids[1]. */
    private static void list(GameConnection c, String head, List<String[]> rows, List<int[]> ids) throws IOException {
        StandInServer.Body b = controls(2, 5, 3, 7);
        b.writeUTF(head);
        b.writeByte(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            b.writeByte(0);
            b.writeInt(ids.get(i)[0]);
            b.writeInt(ids.get(i)[1]);
            b.writeUTF("");
            b.writeBoolean(true);
            b.writeUTF(rows.get(i)[0]);
            b.writeUTF(rows.get(i)[1]);
        }
        c.send(INTERFACE, b, "interface.ui, screen 4: '" + head + "', " + rows.size() + " rows");
    }

    /** A control block: int (skipped), byte n, n × {byte child, short slot}; the data follows. */
    private static StandInServer.Body controls(int... childAndSlot) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeInt(0);
        b.writeByte(childAndSlot.length / 2);
        for (int i = 0; i < childAndSlot.length; i += 2) {
            b.writeByte(childAndSlot[i]);
            b.writeShort(childAndSlot[i + 1]);
        }
        return b;
    }

    static void popup(GameConnection c, String message) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeByte(0);
        b.writeUTF(message);
        b.writeUTF(GameConnection.OK);
        b.writeUTF("");
        b.writeInt(0);
        b.writeInt(0);
        c.send(GameConnection.POPUP, b, "popup '" + message + "'");
    }
}
