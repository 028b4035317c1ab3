// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.AccountStore.Role;
import standin.GameMap.Thing;

/**
 * A chain of four quests, each role's progress kept in memory (by its Role, so per server):
 *
 * 1. "Báo danh": the village chief gives it (the tutorial does too) and takes it back; its goal is
 *    to talk to him once it is taken.
 * 2. "Gặp thợ săn": from the chief; talk to the hunter on map 2, who takes it back.
 * 3. "Diệt sói hoang": from the hunter; kill the wolf on map 1, hand it in to the chief.
 * 4. "Hái thảo dược": from the chief; gather the herb on map 1, hand it in to the chief.
 *
 * A quest is offered when the one before is handed in. Its page is task.ui (screen 13 while it
 * is offered, its menu takes it; screen 14 once taken, its menu hands it in); handing it in shows
 * screen 82 (completeTask.ui, the novice one for quest 1), whose fire finishes it: experience,
 * a popup, and new quest marks over the NPCs (0x010F0001: "!" a quest to take, yellow "?" one to
 * hand in, grey "?" one taken and not done yet).
 */
final class Quests {
    // client -> server (a body that is missing means: the quest on the page shown last)
    static final int ACCEPT = 0x000F0001;        // screen 13's menu "Để chấp nhận" (no body)
    static final int HAND_IN = 0x000F0002;       // screen 14's menu "Với nhiệm vụ"; the tutorial: int 1
    static final int ABANDON = 0x000F0003;       // int quest: the quest log's "3", after its confirm popup
    static final int VIEW = 0x000F0004;          // int quest: a dialog row "!": the page of an offered quest
    static final int VIEW_DONE = 0x000F0005;     // int quest: a dialog row "?": the page to hand it in
    static final int DETAILS = 0x000F0006;       // int quest: the quest log's "2", a dialog row of a taken quest
    static final int LOG = 0x000F0007;           // the menu's "2 - nhiệm vụ", hotbar shortcut 5: the quest log
    static final int GO = 0x000F0009;            // int quest: the log's "1" (find the way); screen 82's fire (finish)
    static final int ACCEPT_AND_GO = 0x000F000A; // screen 13's menu "Chấp nhận và tìm đường"; the tutorial: int 1
    // server -> client
    static final int PAGE_OFFERED = 0x010B0027; // task.ui as screen 13, then its controls
    static final int PAGE_TAKEN = 0x010B0028;   // task.ui as screen 14, then its controls
    static final int LOG_CONTROLS = 0x010B002B; // new controls for the open screen 15
    static final int COMPLETE = 0x010B002D;     // bool novice, UTF text, int quest: screen 82
    static final int MARKS = 0x010F0001;        // int n, n × {int npc, byte code}
    static final int PATH = 0x01040010;         // int target, int x, int y: the player walks there (and acts)

    static final int CHIEF = Forge.SMITH, HUNTER = 200001, WOLF = 100002, HERB = 100003;
    static final int TALK = 0, KILL = 1, GATHER = 2;         // a quest's goal
    static final int OFFERED = 0, TAKEN = 1, DONE = 2, FINISHED = 3; // a quest's state for a role
    // mark codes (ProtocolHandler turns them into NPC states 1, 4, 5)
    static final int MARK_OFFER = 1, MARK_HAND_IN = 2, MARK_TAKEN = 4;

    static final class Quest {
        final int id, giver, goal, target, handIn, exp;
        final String name, text;

        Quest(int id, String name, int giver, int goal, int target, int handIn, int exp, String text) {
            this.id = id;
            this.name = name;
            this.giver = giver;
            this.goal = goal;
            this.target = target;
            this.handIn = handIn;
            this.exp = exp;
            this.text = text;
        }
    }

    static final Quest[] ALL = {
        new Quest(1, "B\u00e1o danh", CHIEF, TALK, CHIEF, CHIEF, 20,                         // "Báo danh"
                "H\u00e3y \u0111\u1ebfn b\u00e1o danh v\u1edbi Tr\u01b0\u1edfng l\u00e0ng."), // "Hãy đến báo danh với Trưởng làng."
        new Quest(2, "G\u1eb7p th\u1ee3 s\u0103n", CHIEF, TALK, HUNTER, HUNTER, 30,         // "Gặp thợ săn"
                "Th\u1ee3 s\u0103n \u1edf R\u1eebng S\u01b0\u01a1ng M\u00f9 c\u1ea7n ng\u01b0\u1eddi gi\u00fap."), // "Thợ săn ở Rừng Sương Mù cần người giúp."
        new Quest(3, "Di\u1ec7t s\u00f3i hoang", HUNTER, KILL, WOLF, CHIEF, 40,               // "Diệt sói hoang"
                "S\u00f3i hoang \u0111ang ph\u00e1 l\u00e0ng: h\u1ea1 n\u00f3, r\u1ed3i b\u00e1o Tr\u01b0\u1edfng l\u00e0ng."), // "Sói hoang đang phá làng: hạ nó, rồi báo Trưởng làng."
        new Quest(4, "H\u00e1i th\u1ea3o d\u01b0\u1ee3c", CHIEF, GATHER, HERB, CHIEF, 40,      // "Hái thảo dược"
                "H\u00e1i m\u1ed9t c\u00e2y Th\u1ea3o d\u01b0\u1ee3c trong l\u00e0ng."),         // "Hái một cây Thảo dược trong làng."
    };

    /** A role's quests: the state of each (by quest id - 1), the page shown last, the quest being handed in. */
    static final class Progress {
        final int[] state = new int[ALL.length];
        int shown = 1;
        int handing;
    }

    private static final Map<Role, Progress> PROGRESS = new WeakHashMap<Role, Progress>();

    private Quests() {
    }

    static synchronized Progress of(Role r) {
        Progress p = PROGRESS.get(r);
        if (p == null) {
            p = new Progress();
            PROGRESS.put(r, p);
        }
        return p;
    }

    static Quest quest(int id) {
        return id >= 1 && id <= ALL.length ? ALL[id - 1] : null;
    }

    /** OFFERED also for a quest not offered yet: offered() tells. */
    static int state(Role r, Quest q) {
        synchronized (Quests.class) {
            return of(r).state[q.id - 1];
        }
    }

    static boolean offered(Role r, Quest q) {
        return state(r, q) == OFFERED && (q.id == 1 || state(r, ALL[q.id - 2]) == FINISHED);
    }

    static void set(Role r, Quest q, int state) {
        synchronized (Quests.class) {
            of(r).state[q.id - 1] = state;
        }
    }

    /** The quest a command names: its int, or (no body, or 0) the page shown last. */
    static Quest named(Role r, DataInputStream in) throws IOException {
        int id = in.available() >= 4 ? in.readInt() : 0;
        synchronized (Quests.class) {
            return quest(id == 0 ? of(r).shown : id);
        }
    }

    /** The NPC states of the map's NPCs, from the role's quests. */
    static int mark(Role r, int npc) {
        int mark = 0;
        for (Quest q : ALL) {
            int s = state(r, q);
            if (s == DONE && q.handIn == npc) {
                return MARK_HAND_IN;
            } else if (offered(r, q) && q.giver == npc) {
                mark = MARK_OFFER;
            } else if (s == TAKEN && q.handIn == npc && mark == 0) {
                mark = MARK_TAKEN;
            }
        }
        return mark;
    }

    static void sendMarks(GameConnection c, World world) {
        Role r = c.role();
        List<int[]> marks = new ArrayList<int[]>();
        for (Thing t : world.map(r.map()).of(GameMap.NPC)) {
            int m = mark(r, t.id);
            if (m != 0) {
                marks.add(new int[] {t.id, m});
            }
        }
        StandInServer.Body b = new StandInServer.Body();
        StringBuilder what = new StringBuilder("quest marks");
        try {
            b.writeInt(marks.size());
            for (int[] m : marks) {
                b.writeInt(m[0]);
                b.writeByte(m[1]);
                what.append(' ').append(m[0]).append(m[1] == MARK_OFFER ? " !" : m[1] == MARK_HAND_IN ? " ?" : " (?)");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(MARKS, b, what.toString());
    }

    /** Talking to an NPC meets the goal of a taken quest to talk to it. */
    static void talked(GameConnection c, World world, int npc) {
        for (Quest q : ALL) {
            if (q.goal == TALK && q.target == npc && state(c.role(), q) == TAKEN) {
                reached(c, world, q);
            }
        }
    }

    /** Battle: a monster this role killed, a material it gathered. */
    static void done(GameConnection c, World world, Thing t) {
        for (Quest q : ALL) {
            if (q.goal != TALK && q.target == t.id && state(c.role(), q) == TAKEN) {
                reached(c, world, q);
            }
        }
    }

    private static void reached(GameConnection c, World world, Quest q) {
        set(c.role(), q, DONE);
        c.log("   quest " + q.id + " '" + q.name + "': goal reached");
        c.sendQuietly(Battle.NOTICE, Battle.notice(q.name + ": \u0111\u00e3 xong, h\u00e3y giao"), "notice: quest " + q.id + " done"); // ": đã xong, hãy giao"
        sendMarks(c, world);
    }

    /** The quest commands; false for any other code. */
    static boolean handle(GameConnection c, World world, int code, DataInputStream in) throws IOException {
        Role r = c.role();
        switch (code) {
        case LOG:
            log(c);
            return true;
        case VIEW:
        case VIEW_DONE:
        case DETAILS:
            page(c, named(r, in));
            return true;
        case ACCEPT:
        case ACCEPT_AND_GO: {
            Quest q = named(r, in);
            if (q == null || !offered(r, q)) {
                c.sendQuietly(GameConnection.POPUP, Battle.popup("Kh\u00f4ng th\u1ec3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y"), "popup: not offered"); // "Không thể nhận nhiệm vụ này"
                return true;
            }
            set(r, q, TAKEN);
            c.log("   quest " + q.id + " '" + q.name + "' taken");
            c.sendQuietly(GameConnection.CLEAR_SCREENS, new StandInServer.Body(), "close the screens");
            if (q.goal == GATHER) {
                Tutorial.hint(c, 1); // "press fire to gather"
            }
            if (code == ACCEPT_AND_GO) {
                go(c, world, q);
            } else {
                c.sendQuietly(GameConnection.POPUP, Battle.popup("\u0110\u00e3 nh\u1eadn: " + q.name), "popup: quest " + q.id + " taken"); // "Đã nhận: "
            }
            sendMarks(c, world);
            return true;
        }
        case HAND_IN: {
            Quest q = named(r, in);
            if (q == null || state(r, q) != DONE) {
                c.sendQuietly(GameConnection.POPUP, Battle.popup("Nhi\u1ec7m v\u1ee5 ch\u01b0a ho\u00e0n th\u00e0nh"), "popup: not done"); // "Nhiệm vụ chưa hoàn thành"
                return true;
            }
            synchronized (Quests.class) {
                of(r).handing = q.id;
            }
            StandInServer.Body b = new StandInServer.Body();
            b.writeBoolean(q.id == 1);
            b.writeUTF("</#FFFF00>" + q.name);
            b.writeInt(q.id);
            c.sendQuietly(COMPLETE, b, "screen 82: hand in quest " + q.id + (q.id == 1 ? " (the novice page)" : ""));
            c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            return true;
        }
        case GO: {
            Quest q = named(r, in);
            boolean handing;
            synchronized (Quests.class) {
                handing = q != null && of(r).handing == q.id && state(r, q) == DONE;
                of(r).handing = 0;
            }
            if (handing) {
                finish(c, world, q);
            } else if (q != null && (state(r, q) == TAKEN || state(r, q) == DONE)) {
                go(c, world, q);
            } else {
                c.sendQuietly(GameConnection.POPUP, Battle.popup("Ch\u01b0a nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y"), "popup: not taken"); // "Chưa nhận nhiệm vụ này"
            }
            return true;
        }
        case ABANDON: {
            Quest q = named(r, in);
            if (q != null && state(r, q) != FINISHED && state(r, q) != OFFERED) {
                set(r, q, OFFERED);
                c.log("   quest " + q.id + " abandoned");
            }
            StandInServer.Body b = new StandInServer.Body();
            Forms.controls(b, 3, 7);
            b.write(rows(r, taken(r)));
            c.sendQuietly(LOG_CONTROLS, b, "screen 15: the quests taken");
            sendMarks(c, world);
            return true;
        }
        default:
            return false;
        }
    }

    /** Screen 82's fire: the quest is over; experience, a popup, the marks (and the tutorial's next part). */
    private static void finish(GameConnection c, World world, Quest q) {
        set(c.role(), q, FINISHED);
        c.log("   quest " + q.id + " '" + q.name + "' finished");
        c.sendQuietly(GameConnection.CLEAR_SCREENS, new StandInServer.Body(), "close the screens");
        synchronized (world) {
            world.battle().gain(c, q.exp);
        }
        c.sendQuietly(GameConnection.POPUP, Battle.popup("Ho\u00e0n th\u00e0nh: " + q.name + ". Kinh nghi\u1ec7m +" + q.exp), // "Hoàn thành: "
                "popup: quest " + q.id + " finished");
        sendMarks(c, world);
        Tutorial.finished(c, q);
    }

    /** The quests a role has taken (done or not), for the log. */
    static List<Quest> taken(Role r) {
        List<Quest> list = new ArrayList<Quest>();
        for (Quest q : ALL) {
            if (state(r, q) == TAKEN || state(r, q) == DONE) {
                list.add(q);
            }
        }
        return list;
    }

    /** ITEMLIST rows (one column): byte n, n × {byte, int index, int spacing, UTF tooltip, bool visible, UTF cell}. */
    static byte[] rows(Role r, List<Quest> quests) throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeByte(quests.size());
        for (Quest q : quests) {
            b.writeByte(0);
            b.writeInt(q.id);
            b.writeInt(q.id);
            b.writeUTF("");
            b.writeBoolean(true);
            int s = state(r, q);
            b.writeUTF(q.name + (s == TAKEN ? " (\u0111ang l\u00e0m)" : s == DONE ? " (\u0111\u00e3 xong)" : "")); // "(đang làm)", "(đã xong)"
        }
        return b.bytes();
    }

    /** 0x000F0007: screen 15, the quests taken (list 7; fire: 1 find the way, 2 details, 3 abandon). */
    static void log(GameConnection c) throws IOException {
        List<Quest> list = taken(c.role());
        if (list.isEmpty()) {
            c.sendQuietly(GameConnection.POPUP, Battle.popup("Ch\u01b0a nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0o. T\u00ecm NPC c\u00f3 d\u1ea5u !"), // "Chưa nhận nhiệm vụ nào. Tìm NPC có dấu !"
                    "popup: no quest taken");
            return;
        }
        StandInServer.Body b = Forms.start(15, 4);
        Forms.frame(b);                                                            // [0]
        Forms.softKeys(b, "Ch\u1ecdn", "Tr\u1edf v\u1ec1");                         // [1] "Chọn", "Trở về"
        Forms.title(b, "Nhi\u1ec7m v\u1ee5");                                       // [2] "Nhiệm vụ"
        Npcs.list(b, 20, 40, 200, 240);                                            // [3] slot 7
        Forms.controls(b, 3, 7);
        b.write(rows(c.role(), list));
        c.sendQuietly(GameConnection.WHOLE_FORM, b, "screen 15 (quest log): " + list.size() + " quests");
    }

    /** The page of a quest: task.ui as screen 13 (offered) or 14 (taken or done); a popup otherwise. */
    static void page(GameConnection c, Quest q) throws IOException {
        Role r = c.role();
        if (q == null || state(r, q) == FINISHED || (state(r, q) == OFFERED && !offered(r, q))) {
            c.sendQuietly(GameConnection.POPUP, Battle.popup("Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 n\u00e0y"), "popup: no such quest"); // "Không có nhiệm vụ này"
            return;
        }
        synchronized (Quests.class) {
            of(r).shown = q.id;
        }
        int s = state(r, q);
        StandInServer.Body b = new StandInServer.Body();
        b.writeInt(-1);
        b.writeByte(2);
        b.writeByte(2);  // the title (TextLabel) -> slot 5
        b.writeShort(5);
        b.writeByte(3);  // the text (GangPanel) -> slot 22
        b.writeShort(22);
        b.writeUTF(q.name);
        b.writeUTF("</#FFFF00>" + q.name + "\n</#FFFFFF>" + q.text + "\n</#C8EE90>" + goal(q) + ": "
                + (s == OFFERED ? "ch\u01b0a nh\u1eadn" : s == TAKEN ? "\u0111ang l\u00e0m" : "\u0111\u00e3 xong") // "chưa nhận", "đang làm", "đã xong"
                + "\n</#FFFFFF>Th\u01b0\u1edfng: " + q.exp + " kinh nghi\u1ec7m\n\nB\u1eafn: ch\u1ecdn"); // "Thưởng: N kinh nghiệm", "Bắn: chọn"
        c.sendQuietly(s == OFFERED ? PAGE_OFFERED : PAGE_TAKEN, b, "task.ui, screen " + (s == OFFERED ? 13 : 14)
                + ": quest " + q.id + " '" + q.name + "'");
        c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
    }

    private static String goal(Quest q) {
        switch (q.goal) {
        case TALK:
            return q.target == HUNTER ? "G\u1eb7p Th\u1ee3 s\u0103n" : "G\u1eb7p Tr\u01b0\u1edfng l\u00e0ng"; // "Gặp Thợ săn", "Gặp Trưởng làng"
        case KILL:
            return "H\u1ea1 S\u00f3i hoang";    // "Hạ Sói hoang"
        default:
            return "H\u00e1i Th\u1ea3o d\u01b0\u1ee3c"; // "Hái Thảo dược"
        }
    }

    /**
     * The way to a quest's next place (0x01040010): its giver while offered, its goal while taken,
     * the NPC that takes it back when done. On another map the way leads to this map's gate; a thing that is gone
     * (a killed wolf) leaves its place.
     */
    static void go(GameConnection c, World world, Quest q) {
        Role r = c.role();
        int to = state(r, q) == DONE ? q.handIn : state(r, q) == TAKEN ? q.target : q.giver;
        GameMap m = world.map(r.map());
        Thing target = null;
        for (Thing t : m.things) {
            if (t.id == to) {
                target = t;
            }
        }
        if (target == null) {
            target = m.of(GameMap.GATE).get(0);
        }
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(target.gone ? 0 : target.id);
            b.writeInt(target.gone ? GameMap.px(target.spawnCol) : target.x);
            b.writeInt(target.gone ? GameMap.px(target.spawnRow) : target.y);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(PATH, b, "the way to " + target.id + " '" + target.name + "' (quest " + q.id + ")");
    }
}
