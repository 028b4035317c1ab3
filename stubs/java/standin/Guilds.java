// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.AccountStore.Role;

/**
 * The guilds, kept in memory: each guild's name, details, announcement, members with their ranks
 * (9 leader, 8 deputy, 0 member), applicants and rival guilds; and the invitations sent. The
 * client reads its own guild id and rank from 0x01040111 (PetBattler.readControl), sent when the
 * role enters the world and whenever its guild or rank changes.
 *
 * The client's guild screens are server screens, sent whole (0x010B0002) when asked for from the
 * guild menu and refilled by their own codes when paged or changed: 10 create, 11 info (panel 139
 * the announcement), 12 the guild list, 47 members, 50 applicants, 206 skills, 211 rivals. Lists
 * carry row index = the role or guild id the row menu sends back, spacing = the member's rank.
 *
 * The guild list and creation are reached at the guild manager (an NPC on map 1): its talk is a
 * two-button popup whose commands (the list, and OPEN_CREATE) come back here. Two guilds come
 * seeded with members who never log in; the roles that log in make, join and leave guilds.
 */
final class Guilds {
    static final int NPC = 100006;                 // "Quản lý bang" on map 1, tile 3,15
    static final int PAGE = 2;                     // rows a page of every list
    // client -> server (group 0x000E: the guilds)
    static final int GROUP = 0x000E;
    static final int OPEN_CREATE = 0x000E0001;     // the manager's popup, "create": screen 10 (the stand-in's own command)
    static final int CREATE = 0x000E0002;          // UTF name, UTF details: left soft key on screen 10
    static final int APPLY = 0x000E0003;           // int guild id: screen 12's row menu
    static final int LEAVE = 0x000E0004;           // after the client's confirm popup
    static final int INVITE = 0x000E0005;          // int role id: the menu on another player
    static final int RANK = 0x000E0006;            // int role id, byte rank, short page: screen 47
    static final int EXPEL = 0x000E0007;           // int role id, short page: screen 47
    static final int HAND_OVER = 0x000E0008;       // int role id, short page: screen 47, after a confirm
    static final int ACCEPT = 0x000E0009;          // int guild id: the invitation popup's "accept" (the stand-in's own command)
    static final int RIVAL = 0x000E000A;           // int guild id, short page: screen 211, after a confirm
    static final int APPROVE = 0x000E000B;         // int role id, short page: screen 50
    static final int INFO = 0x000E000C;            // byte 0 own / 1 a row of screen 12, int guild id
    static final int MEMBERS = 0x000E000E;
    static final int ANNOUNCE = 0x000E000F;        // UTF text: the leader's edit on screen 11
    static final int APPLICANTS = 0x000E0012;
    static final int LIST = 0x000E00A2;            // short page (none: the manager's popup opens page 1)
    static final int MEMBERS_PAGE = 0x000E00A3;    // short page
    static final int APPLICANTS_PAGE = 0x000E00A4; // short page
    static final int SKILLS = 0x000E00A5;
    static final int RIVALS = 0x000E00A7;
    static final int SKILLS_PAGE = 0x000E00A8;     // short page
    static final int RIVALS_PAGE = 0x000E00AC;     // short page
    // server -> client
    static final int OWN_GUILD = 0x01040111;       // int guild id (0 none), byte rank
    static final int APPLICANT_ROWS = 0x010B001F;  // parseControls on screen 50
    static final int MEMBER_ROWS = 0x010B0020;     // on screen 47
    static final int LIST_ROWS = 0x010B0032;       // on screen 12
    static final int SKILL_ROWS = 0x010B0037;      // on screen 206
    static final int RIVAL_ROWS = 0x010B003A;      // on screen 211
    static final int POP_SCREENS = 0x010B003C;     // byte n, n × int screen id: pops those open

    static final int LEADER = 9;
    static final int DEPUTY = 8;
    static final int MEMBER = 0;
    static final String BACK = "Tr\u1edf v\u1ec1";   // "Trở về"
    static final String PICK = "Ch\u1ecdn";           // "Chọn"
    /** The guild skills: name and what a level gives; a guild's skill level grows with its members. */
    static final String[][] SKILL_TABLE = {
        {"T\u0103ng c\u00f4ng", "C\u00f4ng +2 m\u1ed7i c\u1ea5p"},        // "Tăng công", "Công +2 mỗi cấp"
        {"T\u0103ng th\u1ee7", "Th\u1ee7 +2 m\u1ed7i c\u1ea5p"},          // "Tăng thủ", "Thủ +2 mỗi cấp"
        {"T\u0103ng m\u00e1u", "HP +10 m\u1ed7i c\u1ea5p"},               // "Tăng máu", "HP +10 mỗi cấp"
        {"Kinh nghi\u1ec7m", "Kinh nghi\u1ec7m +1% m\u1ed7i c\u1ea5p"},   // "Kinh nghiệm", "Kinh nghiệm +1% mỗi cấp"
    };

    static final class Guild {
        final int id;
        final String name;
        final String details;
        String announcement = "";
        /** role id -> rank, in the order they joined */
        final Map<Integer, Integer> ranks = new LinkedHashMap<Integer, Integer>();
        final Set<Integer> applicants = new LinkedHashSet<Integer>();
        final Set<Integer> rivals = new LinkedHashSet<Integer>();

        Guild(int id, String name, String details) {
            this.id = id;
            this.name = name;
            this.details = details;
        }

        int leader() {
            for (Map.Entry<Integer, Integer> e : ranks.entrySet()) {
                if (e.getValue() == LEADER) {
                    return e.getKey();
                }
            }
            return 0;
        }

        int skillLevel() {
            return 1 + ranks.size() / 3;
        }
    }

    private final World world;
    private final Map<Integer, Guild> guilds = new LinkedHashMap<Integer, Guild>();
    private final Map<Integer, String> names = new HashMap<Integer, String>(); // role id -> name
    private final Map<Integer, Integer> invited = new HashMap<Integer, Integer>(); // role id -> guild id
    private int nextId = 1;

    Guilds(World world) {
        this.world = world;
        // seeded members never log in: their ids (9001-9012) are far from the roles' ids
        seed("Long M\u00f4n", "Bang h\u1ed9i l\u00e2u \u0111\u1eddi nh\u1ea5t l\u00e0ng", "H\u1ecdp bang t\u1ed1i th\u1ee9 b\u1ea3y", 9001,  // "Long Môn", "Bang hội lâu đời nhất làng", "Họp bang tối thứ bảy"
                "Ti\u00eau Phong", "A Ch\u00e2u", "\u0110o\u00e0n D\u1ef1", "H\u01b0 Tr\u00fac", "V\u01b0\u01a1ng Ng\u1eef"); // "Tiêu Phong", "A Châu", "Đoàn Dự", "Hư Trúc", "Vương Ngữ"
        seed("Thi\u00ean \u01afng", "Sinh ra \u0111\u1ec3 s\u0103n qu\u00e1i", "", 9006,                                              // "Thiên Ưng", "Sinh ra để săn quái"
                "Tr\u01b0\u01a1ng V\u00f4 K\u1ef5", "Tri\u1ec7u M\u1eabn", "Ti\u1ec3u Chi\u00eau");                       // "Trương Vô Kỵ", "Triệu Mẫn", "Tiểu Chiêu"
        seed("B\u1ea1ch V\u00e2n", "M\u00e2y tr\u1eafng bay xa", "", 9009, "L\u1ec7nh H\u1ed3 Xung");               // "Bạch Vân", "Mây trắng bay xa", "Lệnh Hồ Xung"
    }

    /** A guild whose first member leads, the second is deputy, the rest members. */
    private void seed(String name, String details, String announcement, int firstId, String... members) {
        Guild g = new Guild(nextId++, name, details);
        g.announcement = announcement;
        for (int i = 0; i < members.length; i++) {
            names.put(firstId + i, members[i]);
            g.ranks.put(firstId + i, i == 0 ? LEADER : i == 1 ? DEPUTY : MEMBER);
        }
        guilds.put(g.id, g);
    }

    // ---- the connection's hooks ----

    /** The role entered the world: its guild id and rank (0, 0 without a guild). */
    synchronized void enterWorld(GameConnection c) {
        names.put(c.role().id, c.role().name);
        sendOwn(c);
    }

    /** The guild manager's talk: a popup with the list and "create". */
    synchronized void talk(GameConnection c) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(1); // type 1: two buttons, an int for the top command
            b.writeUTF("Qu\u1ea3n l\u00fd bang: l\u1eadp m\u1ed9t guid m\u1edbi, hay xem c\u00e1c guid?"); // "Quản lý bang: lập một guid mới, hay xem các guid?"
            b.writeUTF("T\u1ea1o guid");          // "Tạo guid"
            b.writeUTF("Danh s\u00e1ch");         // "Danh sách"
            b.writeInt(OPEN_CREATE);
            b.writeInt(LIST);
            b.writeInt(NPC);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GameConnection.POPUP, b, "popup: the guild manager (create / list)");
    }

    /** A command of group 0x000E; every one is answered, at least by hiding the waiting mark. */
    synchronized void handle(GameConnection c, int code, DataInputStream in) throws IOException {
        Role r = c.role();
        if (r == null) {
            c.log("<- " + StandInServer.hex(code) + " guild command (ignored: no role)");
            hideWaiting(c);
            return;
        }
        Guild own = guildOf(r.id);
        int rank = own == null ? 0 : own.ranks.get(r.id);
        c.log("<- " + StandInServer.hex(code) + " guild command from role " + r.id
                + (own == null ? " (no guild)" : " (guild " + own.id + ", rank " + rank + ")"));
        switch (code) {
        case OPEN_CREATE:
            if (own != null) {
                popup(c, "B\u1ea1n \u0111\u00e3 c\u00f3 guid: " + own.name); // "Bạn đã có guid: "
            } else {
                createScreen(c);
            }
            return;
        case CREATE: {
            String name = in.readUTF().trim();
            String details = in.readUTF().trim();
            if (own != null) {
                popup(c, "B\u1ea1n \u0111\u00e3 c\u00f3 guid: " + own.name);
            } else if (name.isEmpty() || details.isEmpty()) {
                popup(c, "T\u00ean v\u00e0 chi ti\u1ebft guid kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng"); // "Tên và chi tiết guid không thể để trống"
            } else if (byName(name) != null) {
                popup(c, "T\u00ean guid \u0111\u00e3 t\u1ed3n t\u1ea1i"); // "Tên guid đã tồn tại"
            } else {
                Guild g = new Guild(nextId++, name, details);
                guilds.put(g.id, g);
                join(g, r.id, LEADER);
                c.log("   guild " + g.id + " '" + name + "' made, role " + r.id + " leads it");
                pop(c, 10);
                popup(c, "\u0110\u00e3 l\u1eadp guid " + name); // "Đã lập guid "
            }
            return;
        }
        case LIST:
            // the manager's popup sends no page: the whole screen; the arrows on it send one
            if (in.available() < 2) {
                listScreen(c, 12, "Danh s\u00e1ch guid", 7, new int[] {130, 70}, allGuilds(), 1); // "Danh sách guid"
            } else {
                rows(c, LIST_ROWS, 12, 7, allGuilds(), in.readShort());
            }
            return;
        case INFO: {
            in.readByte(); // 0 the own guild, 1 a row of the list
            Guild g = guilds.get(in.readInt());
            if (g == null) {
                popup(c, "Guid kh\u00f4ng t\u1ed3n t\u1ea1i"); // "Guid không tồn tại"
            } else {
                infoScreen(c, g);
            }
            return;
        }
        case APPLY: {
            Guild g = guilds.get(in.readInt());
            if (own != null) {
                popup(c, "B\u1ea1n \u0111\u00e3 c\u00f3 guid: " + own.name);
            } else if (g == null) {
                popup(c, "Guid kh\u00f4ng t\u1ed3n t\u1ea1i");
            } else {
                g.applicants.add(r.id);
                c.log("   role " + r.id + " applies to guild " + g.id);
                popup(c, "\u0110\u00e3 g\u1eedi \u0111\u01a1n xin v\u00e0o " + g.name); // "Đã gửi đơn xin vào "
            }
            return;
        }
        case ACCEPT: {
            Guild g = guilds.get(in.readInt());
            Integer asked = invited.get(r.id);
            if (own != null) {
                popup(c, "B\u1ea1n \u0111\u00e3 c\u00f3 guid: " + own.name);
            } else if (g == null || asked == null || asked != g.id) {
                popup(c, "L\u1eddi m\u1eddi kh\u00f4ng c\u00f2n"); // "Lời mời không còn"
            } else {
                join(g, r.id, MEMBER);
                popup(c, "\u0110\u00e3 v\u00e0o guid " + g.name); // "Đã vào guid "
            }
            return;
        }
        default:
            break;
        }
        if (own == null) {
            popup(c, "B\u1ea1n kh\u00f4ng c\u00f3 m\u1ed9t guid"); // "Bạn không có một guid"
            return;
        }
        boolean leads = rank == LEADER;
        boolean manages = rank == LEADER || rank == DEPUTY;
        switch (code) {
        case MEMBERS:
            listScreen(c, 47, "Th\u00e0nh vi\u00ean: " + own.name, 7, new int[] {120, 80}, members(own), 1); // "Thành viên: "
            break;
        case MEMBERS_PAGE:
            rows(c, MEMBER_ROWS, 47, 7, members(own), in.readShort());
            break;
        case APPLICANTS:
        case APPLICANTS_PAGE:
            if (!manages) {
                popup(c, NOT_ALLOWED);
            } else if (code == APPLICANTS) {
                listScreen(c, 50, "Duy\u1ec7t xin v\u00e0o guid", 7, new int[] {120, 80}, applicants(own), 1); // "Duyệt xin vào guid"
            } else {
                rows(c, APPLICANT_ROWS, 50, 7, applicants(own), in.readShort());
            }
            break;
        case APPROVE: {
            int id = in.readInt();
            int page = in.readShort();
            if (!manages || !own.applicants.remove(id)) {
                popup(c, NOT_ALLOWED);
            } else if (guildOf(id) != null) {
                popup(c, names.get(id) + " \u0111\u00e3 c\u00f3 guid"); // " đã có guid"
                rows(c, APPLICANT_ROWS, 50, 7, applicants(own), page);
            } else {
                join(own, id, MEMBER);
                c.log("   role " + id + " approved into guild " + own.id);
                rows(c, APPLICANT_ROWS, 50, 7, applicants(own), page);
            }
            break;
        }
        case RANK:
        case EXPEL:
        case HAND_OVER: {
            int id = in.readInt();
            int newRank = code == RANK ? in.readByte() : 0;
            int page = in.readShort();
            Integer theirs = own.ranks.get(id);
            boolean allowed = theirs != null && id != r.id
                    && (leads || (code == EXPEL && rank == DEPUTY && theirs < DEPUTY));
            if (!allowed || (code == RANK && newRank >= LEADER)) {
                popup(c, NOT_ALLOWED);
                break;
            }
            if (code == EXPEL) {
                own.ranks.remove(id);
            } else if (code == RANK) {
                own.ranks.put(id, newRank);
            } else {
                own.ranks.put(id, LEADER);
                own.ranks.put(r.id, MEMBER);
                sendOwn(c);
            }
            c.log("   " + (code == EXPEL ? "expelled" : code == RANK ? "rank " + newRank + " for" : "leader now")
                    + " role " + id);
            GameConnection them = online(id);
            if (them != null) {
                sendOwn(them);
            }
            rows(c, MEMBER_ROWS, 47, 7, members(own), page);
            break;
        }
        case LEAVE:
            if (leads && own.ranks.size() > 1) {
                popup(c, "Bang ch\u1ee7 h\u00e3y nh\u01b0\u1eddng ch\u1ee9c tr\u01b0\u1edbc"); // "Bang chủ hãy nhường chức trước"
                break;
            }
            own.ranks.remove(r.id);
            if (own.ranks.isEmpty()) {
                guilds.remove(own.id);
                for (Guild g : guilds.values()) {
                    g.rivals.remove(own.id);
                }
            }
            sendOwn(c);
            pop(c, 47);
            popup(c, "\u0110\u00e3 r\u1eddi guid " + own.name); // "Đã rời guid "
            break;
        case INVITE: {
            int id = in.readInt();
            GameConnection them = online(id);
            if (!manages) {
                popup(c, NOT_ALLOWED);
            } else if (them == null) {
                popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng \u1edf \u0111\u00e2y"); // "Người chơi không ở đây"
            } else if (guildOf(id) != null) {
                popup(c, them.role().name + " \u0111\u00e3 c\u00f3 guid");
            } else {
                invited.put(id, own.id);
                StandInServer.Body b = new StandInServer.Body();
                b.writeByte(1);
                b.writeUTF(r.name + " m\u1eddi b\u1ea1n v\u00e0o guid " + own.name); // " mời bạn vào guid "
                b.writeUTF("\u0110\u1ed3ng \u00fd");  // "Đồng ý"
                b.writeUTF("T\u1eeb ch\u1ed1i");      // "Từ chối"
                b.writeInt(ACCEPT);
                b.writeInt(0);
                b.writeInt(own.id);
                them.sendQuietly(GameConnection.POPUP, b, "popup: invitation to guild " + own.id);
                popup(c, "\u0110\u00e3 m\u1eddi " + them.role().name); // "Đã mời "
            }
            break;
        }
        case RIVALS:
            listScreen(c, 211, "\u0110\u1ed1i th\u1ee7", 7, new int[] {120, 80}, rivals(own), 1); // "Đối thủ"
            break;
        case RIVALS_PAGE:
            rows(c, RIVAL_ROWS, 211, 7, rivals(own), in.readShort());
            break;
        case RIVAL: {
            Guild g = guilds.get(in.readInt());
            int page = in.readShort();
            if (!manages || g == null || g == own) {
                popup(c, NOT_ALLOWED);
                break;
            }
            boolean set = own.rivals.add(g.id);
            if (!set) {
                own.rivals.remove(g.id);
            }
            rows(c, RIVAL_ROWS, 211, 7, rivals(own), page);
            popup(c, (set ? "\u0110\u1ed1i th\u1ee7 m\u1edbi: " : "H\u1ebft th\u00f9: ") + g.name); // "Đối thủ mới: ", "Hết thù: "
            break;
        }
        case SKILLS:
            skillScreen(c, own);
            break;
        case SKILLS_PAGE:
            rows(c, SKILL_ROWS, 206, 203, skills(own), in.readShort());
            break;
        case ANNOUNCE: {
            String text = in.readUTF();
            if (!leads) {
                popup(c, NOT_ALLOWED);
            } else {
                own.announcement = text;
                popup(c, "\u0110\u00e3 s\u1eeda th\u00f4ng b\u00e1o"); // "Đã sửa thông báo"
            }
            break;
        }
        default:
            c.log("   (not a guild job: only the waiting mark goes)");
            hideWaiting(c);
        }
    }

    static final String NOT_ALLOWED = "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n"; // "Bạn không có quyền"

    // ---- the state ----

    Guild guildOf(int roleId) {
        for (Guild g : guilds.values()) {
            if (g.ranks.containsKey(roleId)) {
                return g;
            }
        }
        return null;
    }

    /** Whether both roles are in one guild (the chat's gang channel). */
    synchronized boolean sameGuild(int a, int b) {
        for (Guild g : guilds.values()) {
            if (g.ranks.containsKey(a)) {
                return g.ranks.containsKey(b);
            }
        }
        return false;
    }

    private Guild byName(String name) {
        for (Guild g : guilds.values()) {
            if (g.name.equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    /** Puts the role in the guild (its applications elsewhere go) and tells its client if it is on. */
    private void join(Guild g, int roleId, int rank) {
        for (Guild other : guilds.values()) {
            other.applicants.remove(roleId);
        }
        invited.remove(roleId);
        g.ranks.put(roleId, rank);
        GameConnection them = online(roleId);
        if (them != null) {
            sendOwn(them);
        }
    }

    /** The client of the role, when it shows a map. */
    private GameConnection online(int roleId) {
        synchronized (world) {
            for (GameMap m : world.maps()) {
                for (Map.Entry<GameConnection, Role> e : world.on(m.id).entrySet()) {
                    if (e.getValue().id == roleId) {
                        return e.getKey();
                    }
                }
            }
        }
        return null;
    }

    private static String rankName(int rank) {
        switch (rank) {
        case LEADER:
            return "Bangzhu";
        case DEPUTY:
            return "Ph\u00f3 Bangzhu"; // "Phó Bangzhu"
        case MEMBER:
            return "Bangzhong";
        default:
            return "Ch\u1ee9c " + rank; // "Chức "
        }
    }

    // ---- the rows: {index, spacing, tooltip, column...} ----

    private List<Object[]> allGuilds() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Guild g : guilds.values()) {
            rows.add(new Object[] {g.id, 0, g.details, g.name, g.ranks.size() + " ng\u01b0\u1eddi"}); // " người"
        }
        return rows;
    }

    private List<Object[]> members(Guild g) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map.Entry<Integer, Integer> e : g.ranks.entrySet()) {
            rows.add(new Object[] {e.getKey(), e.getValue(), "", names.get(e.getKey()), rankName(e.getValue())});
        }
        return rows;
    }

    private List<Object[]> applicants(Guild g) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int id : g.applicants) {
            rows.add(new Object[] {id, 0, "", names.get(id), "xin v\u00e0o"}); // "xin vào"
        }
        return rows;
    }

    private List<Object[]> rivals(Guild own) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Guild g : guilds.values()) {
            if (g != own) {
                rows.add(new Object[] {g.id, 0, "", g.name, own.rivals.contains(g.id) ? "\u0111\u1ed1i th\u1ee7" : "-"}); // "đối thủ"
            }
        }
        return rows;
    }

    /** The skills, with three more texts for labels 200-202: name, level, what it gives. */
    private static List<Object[]> skills(Guild g) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < SKILL_TABLE.length; i++) {
            String level = "C\u1ea5p " + g.skillLevel(); // "Cấp "
            rows.add(new Object[] {i, 0, "", SKILL_TABLE[i][0], level, SKILL_TABLE[i][0], level, SKILL_TABLE[i][1]});
        }
        return rows;
    }

    // ---- what is sent ----

    private void sendOwn(GameConnection c) {
        Guild g = guildOf(c.role().id);
        int rank = g == null ? 0 : g.ranks.get(c.role().id);
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(g == null ? 0 : g.id);
            b.writeByte(rank);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(OWN_GUILD, b, "own guild " + (g == null ? "none" : g.id + ", rank " + rank));
    }

    private static void popup(GameConnection c, String text) {
        c.sendQuietly(GameConnection.POPUP, Battle.popup(text), "popup '" + text + "'");
    }

    private static void hideWaiting(GameConnection c) {
        c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
    }

    private static void pop(GameConnection c, int screenId) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(1);
            b.writeInt(screenId);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(POP_SCREENS, b, "close screen " + screenId + " if open");
    }

    /** Screen 10: name (36), fund (38) and details (panel 37); the left soft key creates. */
    private static void createScreen(GameConnection c) throws IOException {
        StandInServer.Body b = Forms.start(10, 9);
        Forms.frame(b);                                                       // [0]
        Forms.softKeys(b, "T\u1ea1o", BACK);                                  // [1] "Tạo"
        Forms.title(b, "L\u1eadp guid");                                      // [2] "Lập guid"
        Forms.text(b, 16, 40, "T\u00ean guid:");                              // [3] "Tên guid:"
        field(b, 100, 40, 120, 8, 6, true);                                   // [4] slot 36
        Forms.text(b, 16, 70, "Qu\u1ef9 kh\u1edfi \u0111\u1ed9ng:");          // [5] "Quỹ khởi động:"
        field(b, 100, 70, 120, 4, 8, false);                                  // [6] slot 38
        Forms.text(b, 16, 100, "Chi ti\u1ebft:");                             // [7] "Chi tiết:"
        panel(b, 16, 120, 208, 150, "", 6, 4, false);                         // [8] slot 37
        Forms.controls(b, 4, 36, 6, 38, 8, 37);
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 10 (make a guild)");
    }

    /** Screen 11: the guild's name, leader, members and details; panel 139 the announcement. */
    private void infoScreen(GameConnection c, Guild g) throws IOException {
        StandInServer.Body b = Forms.start(11, 8);
        Forms.frame(b);                                                                         // [0]
        Forms.softKeys(b, "", BACK);                                                            // [1]
        Forms.title(b, g.name);                                                                 // [2]
        Forms.text(b, 16, 36, "Bang ch\u1ee7: " + names.get(g.leader()));                       // [3] "Bang chủ: "
        Forms.text(b, 16, 60, "Th\u00e0nh vi\u00ean: " + g.ranks.size() + "   C\u1ea5p: " + g.skillLevel()); // [4]
        Forms.text(b, 16, 84, "Chi ti\u1ebft: " + g.details);                                   // [5]
        Forms.text(b, 16, 112, "Th\u00f4ng b\u00e1o:");                                         // [6] "Thông báo:"
        panel(b, 16, 134, 208, 140, g.announcement, -1, -1, true);                              // [7] slot 139
        Forms.controls(b, 7, 139);
        b.writeUTF(g.announcement);
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 11 (guild " + g.id + ")");
    }

    /** A list screen (12, 47, 50, 211): title, column heads and list 7 with its first page. */
    private static void listScreen(GameConnection c, int screenId, String title, int slot, int[] columns,
            List<Object[]> rows, int page) throws IOException {
        StandInServer.Body b = Forms.start(screenId, 4);
        Forms.frame(b);                                                       // [0]
        Forms.softKeys(b, PICK, BACK);                                        // [1]
        Forms.title(b, title);                                                // [2]
        list(b, 16, 40, 208, 230, columns);                                   // [3] slot 7
        Forms.controls(b, 3, slot);
        page(b, rows, page, columns.length, false);
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen " + screenId + " (" + rows.size() + " rows)");
    }

    /** Screen 206: list 203 of the skills, and labels 200-202 for the chosen one. */
    private static void skillScreen(GameConnection c, Guild g) throws IOException {
        StandInServer.Body b = Forms.start(206, 7);
        Forms.frame(b);                                                       // [0]
        Forms.softKeys(b, PICK, BACK);                                        // [1]
        Forms.title(b, "K\u1ef9 n\u0103ng guid");                             // [2] "Kỹ năng guid"
        list(b, 16, 40, 208, 120, new int[] {120, 80});                       // [3] slot 203
        Forms.text(b, 16, 180, "");                                           // [4] slot 200
        Forms.text(b, 16, 204, "");                                           // [5] slot 201
        Forms.text(b, 16, 228, "");                                           // [6] slot 202
        Forms.controls(b, 3, 203, 4, 200, 5, 201, 6, 202);
        page(b, skills(g), 1, 2, true);
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 206 (guild skills)");
    }

    /** Refills the list of an open screen with a page (its own code: parseControls on the screen). */
    private static void rows(GameConnection c, int code, int screenId, int slot, List<Object[]> rows, int page) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            Forms.controls(b, 3, slot);
            page(b, rows, page, 2, slot == 203);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(code, b, "screen " + screenId + ", page " + page);
    }

    /**
     * A page of rows: byte n, n × {byte type, int index, int spacing, UTF tooltip, bool shown, the
     * columns}; list 203 then byte n and three texts a row; then short page, short page count.
     */
    private static void page(StandInServer.Body b, List<Object[]> rows, int page, int columns, boolean texts)
            throws IOException {
        int pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
        page = Math.max(1, Math.min(page, pages));
        List<Object[]> shown = rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE));
        b.writeByte(shown.size());
        for (Object[] row : shown) {
            b.writeByte(0);
            b.writeInt((Integer) row[0]);
            b.writeInt((Integer) row[1]);
            b.writeUTF((String) row[2]);
            b.writeBoolean(true);
            for (int i = 0; i < columns; i++) {
                b.writeUTF((String) row[3 + i]);
            }
        }
        if (texts) {
            b.writeByte(shown.size());
            for (Object[] row : shown) {
                for (int i = 0; i < 3; i++) {
                    b.writeUTF((String) row[3 + columns + i]);
                }
            }
        }
        b.writeShort(page);
        b.writeShort(pages);
    }

    // ---- widgets Forms has not: links are child indices, followed on up, down, left, right ----

    /** A text field (ActionButton 2/0) with its links. */
    private static void field(StandInServer.Body b, int x, int y, int width, int up, int down, boolean focused)
            throws IOException {
        b.writeByte(2);
        b.writeByte(0);
        Forms.position(b, x, y);
        b.writeShort(0);
        b.writeShort(width);
        b.writeUTF("");
        b.writeByte(0);
        b.writeShort(0);
        b.writeUTF("");
        Panels.links(b, up, down, focused);
    }

    /** A text panel (GangPanel 11, group 0: scrolls): short w, short h, short, UTF text. */
    private static void panel(StandInServer.Body b, int x, int y, int w, int h, String text, int up, int down,
            boolean focused) throws IOException {
        b.writeByte(11);
        b.writeByte(0);
        Forms.position(b, x, y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeUTF(text);
        Panels.links(b, up, down, focused);
    }

    /** A list (ScrollableListPanel 10/3: a scrolled window): short w, short h, short, byte n, n × short column width. */
    private static void list(StandInServer.Body b, int x, int y, int w, int h, int[] columns) throws IOException {
        b.writeByte(10);
        b.writeByte(3);
        Forms.position(b, x, y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeByte(columns.length);
        for (int width : columns) {
            b.writeShort(width);
        }
        Panels.links(b, -1, -1, true);
    }
}
