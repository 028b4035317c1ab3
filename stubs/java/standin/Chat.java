// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AccountStore.Role;

/**
 * Chat, as the client's chat screen (29) and forms use it. Channels are the client's tab numbers:
 * 1 private, 2 team, 3 gang, 4 alliance, 5 area (the map), 6 world; the server's own lines are
 * 7 (system). A line goes out as 0x01080001 to the roles on its channel that have not muted it
 * (0x00080003, the chat settings' mask: bit k clear = channel k muted) nor put its sender on
 * their blacklist (Social; the chat line's "block player", 0x00140006, puts it there):
 *
 * - 0x00080001 byte channel, int target, UTF name, UTF text, UTF extra: a line. Private (1) goes
 *   to the role with the target id, titled "sender>>addressee", and back to the sender titled
 *   ">>addressee" with the addressee's id (so that a reply to it goes there). Team goes to the
 *   team (AccountStore), gang to the guild (Guilds), area to the map, world to everyone; the
 *   stand-in has no alliances, so 4 only reaches the sender. An empty text, a private line to nobody online
 *   and a team line without a team are refused with a popup. Item links "[tab:cc]" (the bag's
 *   tab and cell) become the line's arguments "*N": the item's name, its id and its colour.
 * - 0x00080008: the chat forms' "insert item": the role's bag (0x01060001, as Goods keeps it)
 *   and the item-link picker, screen 33 (0x010B0030, pack.ui, controls: its item row
 *   as slot 233, which copies the bag).
 * - 0x00080005 long id: "view item" on a line's argument: a popup with the item.
 *
 * Kept in memory per world, by role id: the masks.
 */
final class Chat {
    // client -> server
    static final int SAY = 0x00080001;
    static final int MASK = 0x00080003;
    static final int VIEW_ITEM = 0x00080005;
    static final int PICK_ITEM = 0x00080008;
    // server -> client
    static final int LINE = 0x01080001;        // byte kind, int sender, int 0, UTF name, UTF text, [byte style], byte n, n args
    static final int ITEM_PICKER = 0x010B0030; // PacketHandler6: pack.ui as screen 33, then its controls

    static final int PRIVATE = 1, TEAM = 2, GANG = 3, AREA = 5, WORLD = 6, SYSTEM = 7;
    static final String[] CHANNELS = {"", "", "\u0110\u1ed9i", "Bang", "Li\u00ean minh", "Khu v\u1ef1c", "Th\u1ebf gi\u1edbi"}; // Đội, Bang, Liên minh, Khu vực, Thế giới
    private static final Pattern LINK = Pattern.compile("\\[(\\d):(\\d\\d)\\]");
    private static final Map<World, Chat> CHATS = new WeakHashMap<World, Chat>();

    private final World world;
    private final AccountStore store;
    private final Map<Integer, Integer> masks = new HashMap<Integer, Integer>();
    private final Social social;
    private final Guilds guilds;

    private Chat(World world, AccountStore store, Social social, Guilds guilds) {
        this.world = world;
        this.store = store;
        this.social = social;
        this.guilds = guilds;
    }

    /** The chat of this world (one per stand-in). */
    static Chat of(World world, AccountStore store, Social social, Guilds guilds) {
        synchronized (CHATS) {
            Chat chat = CHATS.get(world);
            if (chat == null) {
                CHATS.put(world, chat = new Chat(world, store, social, guilds));
            }
            return chat;
        }
    }

    void handle(GameConnection c, int code, DataInputStream in) throws IOException {
        Role me = c.role();
        if (me == null) {
            c.send(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting (no role)");
            return;
        }
        switch (code) {
        case SAY: {
            int channel = in.readByte();
            int target = in.readInt();
            in.readUTF();
            String text = in.readUTF();
            c.log("<- " + StandInServer.hex(code) + " say on channel " + channel + " (target " + target + "): '" + text + "'");
            say(c, me, channel, target, text);
            break;
        }
        case MASK: {
            int mask = in.readInt();
            c.log("<- " + StandInServer.hex(code) + " chat mask " + Integer.toBinaryString(mask & 0x7F));
            synchronized (this) {
                masks.put(me.id, mask);
            }
            List<String> muted = new ArrayList<String>();
            for (int k = TEAM; k <= WORLD; k++) {
                if ((mask & 1 << k) == 0) {
                    muted.add(CHANNELS[k]);
                }
            }
            system(c, 0, "C\u00e0i \u0111\u1eb7t chat: " + (muted.isEmpty() ? "m\u1edf t\u1ea5t c\u1ea3" // "Cài đặt chat: mở tất cả"
                    : "t\u1eaft " + String.join(", ", muted)));                                          // "tắt ..."
            break;
        }
        case PICK_ITEM:
            c.log("<- " + StandInServer.hex(code) + " insert an item: the bag as screen 33");
            c.send(Goods.BAG, Goods.bag(Goods.of(c)), "the bag");
            c.send(ITEM_PICKER, picker(), "item-link picker, screen 33");
            break;
        case VIEW_ITEM: {
            long id = in.readLong();
            c.log("<- " + StandInServer.hex(code) + " view item " + id);
            c.send(GameConnection.POPUP, Battle.popup(describe((int) id)), "popup: item " + id);
            break;
        }
        default:
            break;
        }
    }

    private void say(GameConnection c, Role me, int channel, int target, String text) throws IOException {
        if (text.trim().isEmpty()) {
            c.send(GameConnection.POPUP, Battle.popup("N\u1ed9i dung tr\u1ed1ng"), "popup: empty text"); // "Nội dung trống"
            return;
        }
        if (channel < PRIVATE || channel > WORLD) {
            c.send(GameConnection.POPUP, Battle.popup("Kh\u00f4ng th\u1ec3 n\u00f3i \u1edf k\u00eanh n\u00e0y"), // "Không thể nói ở kênh này"
                    "popup: channel " + channel + " refused");
            return;
        }
        List<Object[]> args = new ArrayList<Object[]>();
        StringBuffer linked = new StringBuffer();
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            Object[] item = item(c, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            m.appendReplacement(linked, item == null || args.size() > 9 ? "$0" : "*" + args.size());
            if (item != null && args.size() <= 9) {
                args.add(item);
            }
        }
        m.appendTail(linked);
        text = linked.toString();

        List<Integer> team = store.team(me.id);
        if (channel == TEAM && team.isEmpty()) {
            c.send(GameConnection.POPUP, Battle.popup("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ed9i"), "popup: no team"); // "Bạn chưa có đội"
            return;
        }
        Map<GameConnection, Role> to = new LinkedHashMap<GameConnection, Role>();
        synchronized (world) {
            for (GameMap map : world.maps()) {
                for (Map.Entry<GameConnection, Role> e : world.on(map.id).entrySet()) {
                    Role r = e.getValue();
                    if (r == me || channel == WORLD || channel == AREA && map.id == me.map()
                            || channel == TEAM && team.contains(r.id) || channel == PRIVATE && r.id == target
                            || channel == GANG && guilds.sameGuild(me.id, r.id)) {
                        to.put(e.getKey(), r);
                    }
                }
            }
        }
        if (channel == PRIVATE) {
            Role addressee = null;
            for (Role r : to.values()) {
                if (r.id == target && r != me) {
                    addressee = r;
                }
            }
            if (addressee == null) {
                c.send(GameConnection.POPUP, Battle.popup("Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"), // "Người chơi không trực tuyến"
                        "popup: " + target + " is not online");
                return;
            }
            for (Map.Entry<GameConnection, Role> e : to.entrySet()) {
                if (e.getValue() == me) {
                    e.getKey().sendQuietly(LINE, line(PRIVATE, addressee.id, ">>" + addressee.name, text, 0, args), "private line to " + addressee.name);
                } else if (hears(e.getValue(), me, PRIVATE)) {
                    e.getKey().sendQuietly(LINE, line(PRIVATE, me.id, me.name + ">>" + addressee.name, text, 0, args), "private line from " + me.name);
                }
            }
            return;
        }
        for (Map.Entry<GameConnection, Role> e : to.entrySet()) {
            if (e.getValue() == me || hears(e.getValue(), me, channel)) {
                e.getKey().sendQuietly(LINE, line(channel, me.id, me.name, text, 0, args), "line on channel " + channel + " from " + me.name);
            }
        }
    }

    private Role role(int id) {
        for (AccountStore.Account a : store.accounts()) {
            Role r = a.role(id);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The role hears the sender on the channel: not muted (private lines can't be), not on its blacklist (Social). */
    private synchronized boolean hears(Role r, Role sender, int channel) {
        Integer mask = masks.get(r.id);
        return (channel == PRIVATE || mask == null || (mask & 1 << channel) != 0) && !social.blocks(r.id, sender.id);
    }

    /** A system line (kind 7) to this client alone; style 1 runs in the "[Bộ]:" ticker. */
    private static void system(GameConnection c, int style, String text) throws IOException {
        c.send(LINE, line(SYSTEM, 0, "", text, style, new ArrayList<Object[]>()), "system line: " + text);
    }

    private static StandInServer.Body line(int kind, int sender, String name, String text, int style, List<Object[]> args) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(kind);
            b.writeInt(sender);
            b.writeInt(0);
            b.writeUTF(name);
            b.writeUTF(text);
            if (kind == SYSTEM) {
                b.writeByte(style);
            }
            b.writeByte(args.size());
            for (Object[] a : args) {
                b.writeUTF((String) a[1]);
                b.writeLong((Integer) a[0]);
                b.writeByte(0);
                b.writeInt((Integer) a[2]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** What the role carries in the bag's tab and cell (Goods): {id, name, colour, icon, count}, or null. */
    private static Object[] item(GameConnection c, int tab, int cell) {
        Goods.Item it = Goods.at(Goods.of(c), tab, cell);
        return it == null ? null : new Object[] {it.kind.id, Goods.name(c, it), it.kind.colour, it.kind.icon, it.count};
    }

    private static String describe(int id) {
        Goods.Kind k = Goods.KINDS.get(id);
        return k == null ? "V\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i" : k.name + ": " + k.text; // "Vật phẩm không tồn tại"
    }

    /** 0x010B0030's controls for pack.ui: int (skipped), byte 1, child 3 (the item row) as slot 233 (no data). */
    private static StandInServer.Body picker() throws IOException {
        StandInServer.Body b = new StandInServer.Body();
        b.writeInt(-1);
        b.writeByte(1);
        b.writeByte(3);
        b.writeShort(233);
        return b;
    }
}
