// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.AccountStore.Account;
import standin.AccountStore.Role;

/**
 * Friends (screen 35), the blacklist (40), enemies (107), marriage, sworn
 * brothers, mentoring (screen 223), the team window (38) with invites, kicks, the lead and leaving (viewing a player is Menus'),
 * and the trade between two players (Trade, of the roles' goods: Goods). Kept in memory by role id;
 * the teams themselves are the AccountStore's (the HUD's team panel is Battle's and follows every change).
 * Every command gets an answer the client shows: a screen, a popup, or "hide waiting".
 */
public final class Social {
    // client -> server
    static final int FRIENDS = 0x00140001;          // no body: the friend list
    static final int ADD_FRIEND = 0x00140002;       // int roleId (menus on a player)
    static final int REMOVE_FRIEND = 0x00140003;    // int roleId, short page
    static final int BLACKLIST = 0x00140005;        // no body
    static final int BLOCK = 0x00140006;            // int roleId
    static final int UNBLOCK = 0x00140007;          // int roleId, short page
    static final int FRIEND_TO_BLACKLIST = 0x00140008; // int roleId, short page
    static final int FRIENDS_PAGE = 0x0014000A;     // short page
    static final int BLACKLIST_PAGE = 0x0014000B;   // short page
    static final int ADD_FRIEND_BY_NAME = 0x0014000C; // UTF name, as typed
    static final int ENEMIES = 0x0014000D;          // no body
    static final int ENEMIES_PAGE = 0x0014000E;     // short page
    static final int INVITE = 0x00130001;           // int roleId
    static final int INVITE_ACCEPT = 0x00130002;    // int inviterId: the invite popup's left command
    static final int INVITE_REFUSE = 0x00130003;    // int inviterId: its right command (no payload)
    static final int LEAVE = 0x00130004;            // int own id
    static final int DISBAND = 0x00130006;          // 16 zero bytes
    static final int KICK = 0x00130007;             // int roleId
    static final int LEAD = 0x00130008;             // int roleId
    static final int MARRY = 0x00200008;            // no body
    static final int SWEAR = 0x00200016;            // no body
    static final int MENTORS = 0x00210007;          // no body; no waiting mark
    static final int CHOOSE_MENTOR = 0x00210008;    // int roleId (the row's spacing)
    // server -> client
    static final int TEAM_ROWS = 0x010B0015;        // controls of screen 38
    static final int FRIEND_ROWS = 0x010B001C;      // controls of screen 35
    static final int BLACKLIST_ROWS = 0x010B001D;   // controls of screen 40
    static final int ENEMY_ROWS = 0x010B0043;       // controls of screen 107
    static final int POP_SCREENS = 0x010B003C;      // byte n, n × int screen: pops those open

    static final int PAGE_ROWS = 5;
    static final String BACK = "Quay tr\u1edf l\u1ea1i";    // "Quay trở lại"

    private final AccountStore store;
    private final World world;
    private final Trade trade;
    private final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> blocked = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> enemies = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> invites = new HashMap<Integer, Set<Integer>>(); // invitee -> inviters
    private final Map<Integer, Integer> spouse = new HashMap<Integer, Integer>();
    private final Map<Integer, Set<Integer>> sworn = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Integer> mentor = new HashMap<Integer, Integer>();

    Social(AccountStore store, World world) {
        this.store = store;
        this.world = world;
        this.trade = new Trade(this, world);
    }

    /** Records that killer killed victim: the killer is on the victim's enemy list. */
    public synchronized void addEnemy(Role victim, Role killer) {
        set(enemies, victim.id).add(killer.id);
    }

    /** Makes friend a friend of r (as an accepted 0x00140002 does). */
    public synchronized void addFriend(Role r, Role friend) {
        set(friends, r.id).add(friend.id);
    }

    /** The dispatch: true when the code is one of this part's (and answered). */
    boolean handle(GameConnection c, int code, DataInputStream in) throws IOException {
        if (trade.handle(c, code, in)) {
            return true;
        }
        switch (code) {
        case FRIENDS:
            c.log("<- " + StandInServer.hex(code) + " friend list");
            c.sendQuietly(GameConnection.WHOLE_FORM, listScreen(c, 35, "B\u1ea1n b\u00e8", 1), "friend list, screen 35"); // "Bạn bè"
            hideWaiting(c);
            return true;
        case FRIENDS_PAGE:
        case BLACKLIST_PAGE:
        case ENEMIES_PAGE: {
            int page = in.readShort();
            int screen = code == FRIENDS_PAGE ? 35 : code == BLACKLIST_PAGE ? 40 : 107;
            c.log("<- " + StandInServer.hex(code) + " page " + page + " of screen " + screen);
            refresh(c, screen, page);
            return true;
        }
        case BLACKLIST:
            c.log("<- " + StandInServer.hex(code) + " blacklist");
            c.sendQuietly(GameConnection.WHOLE_FORM, listScreen(c, 40, "Danh s\u00e1ch \u0111en", 1), "blacklist, screen 40"); // "Danh sách đen"
            hideWaiting(c);
            return true;
        case ENEMIES:
            c.log("<- " + StandInServer.hex(code) + " enemies");
            c.sendQuietly(GameConnection.WHOLE_FORM, listScreen(c, 107, "K\u1ebb th\u00f9", 1), "enemies, screen 107"); // "Kẻ thù"
            hideWaiting(c);
            return true;
        case ADD_FRIEND_BY_NAME: {
            String name = in.readUTF();
            c.log("<- " + StandInServer.hex(code) + " add friend '" + name + "'");
            Role r = byName(name);
            if (r == null) {
                popup(c, "Ng\u01b0\u1eddi ch\u01a1i \"" + name + "\" kh\u00f4ng t\u1ed3n t\u1ea1i"); // "Người chơi "x" không tồn tại"
            } else {
                befriend(c, r);
            }
            return true;
        }
        case ADD_FRIEND: {
            int id = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " add friend " + id);
            Role r = byId(id);
            if (r == null) {
                popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i"); // "Người chơi không tồn tại"
            } else {
                befriend(c, r);
            }
            return true;
        }
        case BLOCK: {
            int id = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " blacklist " + id);
            block(c, id, -1);
            return true;
        }
        case REMOVE_FRIEND:
        case FRIEND_TO_BLACKLIST:
        case UNBLOCK: {
            int id = in.readInt();
            int page = in.readShort();
            c.log("<- " + StandInServer.hex(code) + " " + (code == UNBLOCK ? "unblock " : code == REMOVE_FRIEND
                    ? "remove friend " : "friend to the blacklist ") + id + " (page " + page + ")");
            if (code == FRIEND_TO_BLACKLIST) {
                block(c, id, page);
                return true;
            }
            synchronized (this) {
                set(code == UNBLOCK ? blocked : friends, c.role().id).remove(id);
            }
            refresh(c, code == UNBLOCK ? 40 : 35, page);
            return true;
        }
        case INVITE: {
            int id = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " team invite " + id);
            invite(c, id);
            return true;
        }
        case INVITE_ACCEPT:
        case INVITE_REFUSE: {
            int inviter = in.available() >= 4 ? in.readInt() : 0;
            c.log("<- " + StandInServer.hex(code) + " invite of " + inviter + (code == INVITE_ACCEPT ? " accepted" : " refused"));
            answerInvite(c, code == INVITE_ACCEPT, inviter);
            return true;
        }
        case KICK:
        case LEAD:
        case LEAVE:
        case DISBAND: {
            int id = code == DISBAND ? c.role().id : in.readInt();
            c.log("<- " + StandInServer.hex(code) + " team: " + (code == KICK ? "kick " : code == LEAD ? "lead to "
                    : code == LEAVE ? "leave " : "disband ") + id);
            changeTeam(c, code, id);
            return true;
        }
        case MARRY:
        case SWEAR:
            c.log("<- " + StandInServer.hex(code) + (code == MARRY ? " marriage" : " sworn brothers"));
            bond(c, code == MARRY);
            return true;
        case MENTORS:
            c.log("<- " + StandInServer.hex(code) + " mentoring");
            c.sendQuietly(GameConnection.WHOLE_FORM, players(c, 223, "S\u01b0 \u0111\u1ed3"), "mentors, screen 223"); // "Sư đồ"
            hideWaiting(c);
            return true;
        case CHOOSE_MENTOR: {
            int id = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " mentor " + id);
            Role r = byId(id);
            String text;
            synchronized (this) {
                if (r == null || id == c.role().id) {
                    text = "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i";
                } else if (mentor.containsKey(c.role().id)) {
                    text = "B\u1ea1n \u0111\u00e3 c\u00f3 s\u01b0 ph\u1ee5 " + byId(mentor.get(c.role().id)).name; // "Bạn đã có sư phụ X"
                } else {
                    mentor.put(c.role().id, id);
                    text = r.name + " l\u00e0 s\u01b0 ph\u1ee5 c\u1ee7a b\u1ea1n"; // "X là sư phụ của bạn"
                }
            }
            c.sendQuietly(POP_SCREENS, screens(223), "close screen 223");
            popup(c, text);
            return true;
        }
        default:
            return false;
        }
    }

    /** 0x0013000A: the team window (screen 38) after Battle's panel, when the role is in a team. */
    void teamScreen(GameConnection c) throws IOException {
        if (!store.team(c.role().id).isEmpty()) {
            c.sendQuietly(POP_SCREENS, screens(38), "close screen 38 if open");
            c.sendQuietly(GameConnection.WHOLE_FORM, teamForm(c), "team, screen 38");
        }
    }

    // ---- friends, blacklist, enemies ----

    private void befriend(GameConnection c, Role r) throws IOException {
        String text;
        synchronized (this) {
            Set<Integer> mine = set(friends, c.role().id);
            if (r.id == c.role().id) {
                text = "Kh\u00f4ng th\u1ec3 th\u00eam ch\u00ednh m\u00ecnh"; // "Không thể thêm chính mình"
            } else if (mine.contains(r.id)) {
                text = r.name + " \u0111\u00e3 l\u00e0 b\u1ea1n b\u00e8"; // "X đã là bạn bè"
            } else {
                mine.add(r.id);
                set(blocked, c.role().id).remove(r.id);
                text = "\u0110\u00e3 th\u00eam " + r.name + " v\u00e0o danh s\u00e1ch b\u1ea1n b\u00e8"; // "Đã thêm X vào danh sách bạn bè"
            }
        }
        popup(c, text);
    }

    /** Whether other is on the role's blacklist (Chat drops its lines). */
    synchronized boolean blocks(int roleId, int other) {
        return set(blocked, roleId).contains(other);
    }

    /** Puts id on c's blacklist (out of its friends); page >= 1 refreshes screen 35 at that page. */
    private void block(GameConnection c, int id, int page) throws IOException {
        Role r = byId(id);
        if (r == null || id == c.role().id) {
            popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        synchronized (this) {
            set(friends, c.role().id).remove(id);
            set(blocked, c.role().id).add(id);
        }
        if (page >= 1) {
            refresh(c, 35, page);
        } else {
            popup(c, "\u0110\u00e3 th\u00eam " + r.name + " v\u00e0o danh s\u00e1ch \u0111en"); // "Đã thêm X vào danh sách đen"
        }
    }

    /** Sends the rows of an open list screen at this page (the last one when it is past the end). */
    private void refresh(GameConnection c, int screen, int page) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeInt(-1);
        b.writeByte(1);
        b.writeByte(3);
        b.writeShort(7);
        rows(b, c, screen, page);
        c.sendQuietly(screen == 35 ? FRIEND_ROWS : screen == 40 ? BLACKLIST_ROWS : ENEMY_ROWS, b, "rows of screen " + screen + ", page " + page);
    }

    /** A list screen sent whole: frame, soft keys, title, the list (child 3, slot 7). */
    private StandInServer.Body listScreen(GameConnection c, int screen, String title, int page) throws IOException {
        StandInServer.Body b = Forms.start(screen, 4);
        Forms.frame(b);
        Forms.softKeys(b, "Ch\u1ecdn", BACK); // "Chọn" (choose)
        Forms.title(b, title);
        list(b, screen == 35 ? new int[] {110, 50, 80} : new int[] {140, 100});
        Forms.controls(b, 3, 7);
        rows(b, c, screen, page);
        return b;
    }

    /**
     * ITEMLIST of slot 7: byte n, n × {byte, int index, int spacing, UTF tooltip, bool visible,
     * the cells}, then short page, short page count. Index and spacing are the role id.
     */
    private void rows(StandInServer.Body b, GameConnection c, int screen, int page) throws IOException {
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<Integer>(set(screen == 35 ? friends : screen == 40 ? blocked : enemies, c.role().id));
        }
        int pages = Math.max(1, (ids.size() + PAGE_ROWS - 1) / PAGE_ROWS);
        page = Math.max(1, Math.min(page, pages));
        List<Integer> shown = ids.subList((page - 1) * PAGE_ROWS, Math.min(ids.size(), page * PAGE_ROWS));
        b.writeByte(shown.size());
        for (int id : shown) {
            Role r = byId(id);
            GameConnection o = online(id);
            row(b, id, id, r.name, "C\u1ea5p " + (o == null ? 1 : o.fighter().level)); // "Cấp N"
            if (screen == 35) {
                b.writeUTF(o == null ? "Ngo\u1ea1i tuy\u1ebfn" : "Tr\u1ef1c tuy\u1ebfn"); // "Ngoại tuyến" / "Trực tuyến"
            }
        }
        b.writeShort(page);
        b.writeShort(pages);
    }

    // ---- the team ----

    /** Screen 38: one row a member, leader first: cells "Đội trưởng"/"Đội viên", name, level. */
    private StandInServer.Body teamForm(GameConnection c) throws IOException {
        List<Integer> team = store.team(c.role().id);
        StandInServer.Body b = Forms.start(38, 4);
        Forms.frame(b);
        Forms.softKeys(b, "Ch\u1ecdn", BACK);
        Forms.title(b, "\u0110\u1ed9i ng\u0169");    // "Đội ngũ"
        list(b, new int[] {80, 100, 60});
        Forms.controls(b, 3, 7);
        b.writeByte(team.size());
        for (int id : team) {
            GameConnection o = online(id);
            row(b, id, id, id == team.get(0) ? "\u0110\u1ed9i tr\u01b0\u1edfng" : "\u0110\u1ed9i vi\u00ean", byId(id).name); // "Đội trưởng"/"Đội viên"
            b.writeUTF("C\u1ea5p " + (o == null ? 1 : o.fighter().level));
        }
        return b;
    }

    private void invite(GameConnection c, int id) throws IOException {
        GameConnection o = online(id);
        List<Integer> team = store.team(c.role().id);
        if (o == null || id == c.role().id) {
            popup(c, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"); // "Người chơi không trực tuyến"
        } else if (!team.isEmpty() && team.get(0) != c.role().id) {
            popup(c, "Ch\u1ec9 \u0111\u1ed9i tr\u01b0\u1edfng m\u1edbi m\u1eddi \u0111\u01b0\u1ee3c"); // "Chỉ đội trưởng mới mời được"
        } else if (!store.team(id).isEmpty()) {
            popup(c, o.role().name + " \u0111\u00e3 c\u00f3 \u0111\u1ed9i"); // "X đã có đội"
        } else {
            synchronized (this) {
                set(invites, id).add(c.role().id);
            }
            StandInServer.Body b = popupBody(1, c.role().name + " m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i", // "X mời bạn vào đội"
                    "\u0110\u1ed3ng \u00fd", "T\u1eeb ch\u1ed1i", INVITE_ACCEPT, INVITE_REFUSE);  // "Đồng ý", "Từ chối"
            b.writeInt(c.role().id);
            o.sendQuietly(GameConnection.POPUP, b, "popup: team invite from " + c.role().name);
            popup(c, "\u0110\u00e3 m\u1eddi " + o.role().name + " v\u00e0o \u0111\u1ed9i"); // "Đã mời X vào đội"
        }
    }

    private void answerInvite(GameConnection c, boolean accept, int inviter) throws IOException {
        boolean asked;
        synchronized (this) {
            Set<Integer> from = set(invites, c.role().id);
            asked = inviter != 0 ? from.remove(inviter) : !from.isEmpty();
            if (inviter == 0 && asked) {
                inviter = from.iterator().next(); // the refusal carries no id: the first asker
                from.remove(inviter);
            }
        }
        GameConnection o = online(inviter);
        if (!asked || o == null) {
            popup(c, "L\u1eddi m\u1eddi kh\u00f4ng c\u00f2n hi\u1ec7u l\u1ef1c"); // "Lời mời không còn hiệu lực"
            return;
        }
        if (!accept) {
            popup(o, c.role().name + " t\u1eeb ch\u1ed1i l\u1eddi m\u1eddi"); // "X từ chối lời mời"
            hideWaiting(c);
            return;
        }
        List<Role> members = new ArrayList<Role>();
        for (int id : store.team(inviter)) {
            members.add(byId(id));
        }
        if (members.isEmpty()) {
            members.add(o.role());
        }
        if (!store.team(c.role().id).isEmpty() || members.size() >= 5) {
            popup(c, "Kh\u00f4ng th\u1ec3 v\u00e0o \u0111\u1ed9i"); // "Không thể vào đội"
            return;
        }
        members.add(c.role());
        store.formTeam(members.get(0), members.subList(1, members.size()).toArray(new Role[0]));
        panels(members);
        popup(c, "B\u1ea1n \u0111\u00e3 v\u00e0o \u0111\u1ed9i c\u1ee7a " + members.get(0).name); // "Bạn đã vào đội của X"
        popup(o, c.role().name + " \u0111\u00e3 v\u00e0o \u0111\u1ed9i"); // "X đã vào đội"
    }

    /** Kick, hand over the lead, leave, disband: the team is formed anew from what is left. */
    private void changeTeam(GameConnection c, int code, int id) throws IOException {
        List<Integer> team = store.team(c.role().id);
        boolean leads = !team.isEmpty() && team.get(0) == c.role().id;
        if (team.isEmpty() || (code != LEAVE && !leads) || !team.contains(id)) {
            popup(c, "Kh\u00f4ng th\u1ec3 l\u00e0m \u0111i\u1ec1u \u0111\u00f3"); // "Không thể làm điều đó"
            return;
        }
        List<Role> before = new ArrayList<Role>();
        for (int m : team) {
            before.add(byId(m));
        }
        List<Integer> after = new ArrayList<Integer>(team);
        if (code == KICK || code == LEAVE) {
            after.remove(Integer.valueOf(code == LEAVE ? c.role().id : id));
        } else if (code == LEAD) {
            after.remove(Integer.valueOf(id));
            after.add(0, id);
        } else {
            after.clear();
        }
        store.disbandTeam(c.role());
        if (after.size() >= 2) {
            Role[] rest = new Role[after.size() - 1];
            for (int i = 1; i < after.size(); i++) {
                rest[i - 1] = byId(after.get(i));
            }
            store.formTeam(byId(after.get(0)), rest);
        }
        panels(before);
        String what = code == KICK ? byId(id).name + " b\u1ecb \u0111u\u1ed5i kh\u1ecfi \u0111\u1ed9i"  // "X bị đuổi khỏi đội"
                : code == LEAD ? byId(id).name + " l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng"      // "X là đội trưởng"
                : code == LEAVE ? c.role().name + " r\u1eddi \u0111\u1ed9i"                    // "X rời đội"
                : "\u0110\u1ed9i \u0111\u00e3 gi\u1ea3i t\u00e1n";                              // "Đội đã giải tán"
        for (Role r : before) {
            GameConnection o = online(r.id);
            if (o != null && o != c) {
                popup(o, what);
            }
        }
        if (after.contains(c.role().id) && after.size() >= 2) {
            teamScreen(c);
        }
        popup(c, what);
    }

    /** The HUD team panels of these roles' connections follow the team (Battle clears or shows them). */
    private void panels(List<Role> roles) {
        synchronized (world) {
            for (Role r : roles) {
                GameConnection o = online(r.id);
                if (o != null && world.on(r.map()).containsKey(o)) {
                    world.battle().arrived(o);
                }
            }
        }
    }

    // ---- marriage, sworn brothers, mentoring ----

    /** Marriage: the two of a team of two; sworn brothers: a whole team. Otherwise says who they are. */
    private void bond(GameConnection c, boolean marry) throws IOException {
        List<Integer> team = store.team(c.role().id);
        int me = c.role().id;
        String text;
        synchronized (this) {
            if (marry && spouse.containsKey(me)) {
                text = "B\u1ea1n \u0111\u00e3 k\u1ebft h\u00f4n v\u1edbi " + byId(spouse.get(me)).name; // "Bạn đã kết hôn với X"
            } else if (marry && team.size() == 2 && !spouse.containsKey(team.get(0)) && !spouse.containsKey(team.get(1))) {
                spouse.put(team.get(0), team.get(1));
                spouse.put(team.get(1), team.get(0));
                text = byId(team.get(0)).name + " v\u00e0 " + byId(team.get(1)).name + " \u0111\u00e3 k\u1ebft h\u00f4n"; // "X và Y đã kết hôn"
            } else if (marry) {
                text = "C\u1ea7n \u0111\u1ed9i hai ng\u01b0\u1eddi \u0111\u1ec3 k\u1ebft h\u00f4n"; // "Cần đội hai người để kết hôn"
            } else if (team.size() >= 2) {
                StringBuilder names = new StringBuilder();
                for (int id : team) {
                    set(sworn, id).addAll(team);
                    set(sworn, id).remove(id);
                    names.append(names.length() == 0 ? "" : ", ").append(byId(id).name);
                }
                text = names + " \u0111\u00e3 k\u1ebft ngh\u0129a huynh \u0111\u1ec7"; // "X, Y đã kết nghĩa huynh đệ"
            } else {
                text = set(sworn, me).isEmpty() ? "C\u1ea7n l\u1eadp \u0111\u1ed9i \u0111\u1ec3 k\u1ebft ngh\u0129a" // "Cần lập đội để kết nghĩa"
                        : "Huynh \u0111\u1ec7: " + set(sworn, me).size() + " ng\u01b0\u1eddi"; // "Huynh đệ: N người"
            }
        }
        popup(c, text);
    }

    /**
     * Screen 223 (mentoring: a row asks for that mentor) or 222 (contacts: whisper, view, team
     * invite): the other players online, a row each: map, name, level; spacing = role id.
     */
    private StandInServer.Body players(GameConnection c, int screen, String title) throws IOException {
        List<GameConnection> others = new ArrayList<GameConnection>();
        synchronized (world) {
            for (GameMap m : world.maps()) {
                for (GameConnection o : world.on(m.id).keySet()) {
                    if (o != c) {
                        others.add(o);
                    }
                }
            }
        }
        StandInServer.Body b = Forms.start(screen, 4);
        Forms.frame(b);
        Forms.softKeys(b, "", BACK); // the client writes its own left label on 222 and 223
        Forms.title(b, title);
        list(b, new int[] {90, 80, 50});
        Forms.controls(b, 3, 7);
        b.writeByte(Math.min(others.size(), 20));
        for (GameConnection o : others.subList(0, Math.min(others.size(), 20))) {
            row(b, o.role().id, o.role().id, world.map(o.role().map()).name, o.role().name, "C\u1ea5p " + o.fighter().level);
        }
        return b;
    }

    // ---- lookups and records ----

    Role byId(int id) {
        for (Account a : store.accounts()) {
            for (Role r : a.roles) {
                if (r != null && r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    private Role byName(String name) {
        for (Account a : store.accounts()) {
            for (Role r : a.roles) {
                if (r != null && r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The connection showing a map with this role, or null. */
    GameConnection online(int roleId) {
        synchronized (world) {
            for (GameMap m : world.maps()) {
                for (GameConnection o : world.on(m.id).keySet()) {
                    if (o.role().id == roleId) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int id) {
        Set<Integer> s = map.get(id);
        if (s == null) {
            map.put(id, s = new LinkedHashSet<Integer>());
        }
        return s;
    }

    /** A list (ScrollableListPanel 10/3) at 10,40, 220×250, with these column widths; focused. */
    static void list(StandInServer.Body b, int[] columns) throws IOException {
        b.writeByte(10);
        b.writeByte(3);
        b.writeByte(0);
        b.writeShort(10);
        b.writeShort(40);
        b.writeShort(220);
        b.writeShort(250);
        b.writeShort(0);
        b.writeByte(columns.length);
        for (int w : columns) {
            b.writeShort(w);
        }
        links(b, -1, -1, -1, -1, true);
    }

    /**
     * A selectable widget's trailer: the children the keys up, down, left and right move the
     * focus to (Widget.navigate; -1 none), bool focused, then bool, byte 0.
     */
    static void links(StandInServer.Body b, int up, int down, int left, int right, boolean focused) throws IOException {
        b.writeByte(up);
        b.writeByte(down);
        b.writeByte(left);
        b.writeByte(right);
        b.writeBoolean(focused);
        b.writeBoolean(false);
        b.writeByte(0);
    }

    /** A list row's start: byte 0, int index, int spacing, UTF tooltip "", bool visible, the first cells. */
    static void row(StandInServer.Body b, int index, int spacing, String... cells) throws IOException {
        b.writeByte(0);
        b.writeInt(index);
        b.writeInt(spacing);
        b.writeUTF("");
        b.writeBoolean(true);
        for (String cell : cells) {
            b.writeUTF(cell);
        }
    }

    static StandInServer.Body screens(int... ids) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeByte(ids.length);
        for (int id : ids) {
            b.writeInt(id);
        }
        return b;
    }

    static StandInServer.Body popupBody(int type, String text, String left, String right, int leftCmd, int rightCmd) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(type);
            b.writeUTF(text);
            b.writeUTF(left);
            b.writeUTF(right);
            b.writeInt(leftCmd);
            b.writeInt(rightCmd);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** A one-button popup (it also takes the waiting mark away). Sends to a closed connection are dropped. */
    static void popup(GameConnection c, String text) throws IOException {
        c.sendQuietly(GameConnection.POPUP, popupBody(0, text, GameConnection.OK, "", 0, 0), "popup '" + text + "'");
    }

    static void hideWaiting(GameConnection c) throws IOException {
        c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
    }
}
