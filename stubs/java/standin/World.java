// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.AccountStore.Role;
import standin.GameMap.Thing;

/**
 * The world the game connections share: the maps, who is on which map, where the monsters are,
 * and the records the client reads for them. Things stand, monsters wander, players walk and
 * change maps; fighting, gathering and the team panel are Battle's, on the same lock.
 *
 * One lock (this object) covers the world: a connection arrives, moves or leaves, and the
 * monsters wander, each as one step, and the messages that step causes for the other
 * connections are sent inside it, so every client sees the steps in the same order.
 */
final class World {
    // server -> client
    static final int OWN_PLAYER = 0x01020005;  // NetMessageRouter -> GameController.createShape (PetBattler.readState)
    static final int POSITION = 0x01030004;    // PacketHandler: int x, int y (the own player, px)
    static final int WALK = 0x01050002;        // PacketHandler5: byte kind, int id, int x, int y, byte facing
    static final int OBJECT = 0x01050003;      // PacketHandler5 -> GameController.createObject
    static final int REMOVE = 0x01050004;      // PacketHandler5: int id

    static final int PLAYER = 1;               // object kind of another player (BattleUnit)
    static final int WANDER_MILLIS = 3000;
    static final int TICK_MILLIS = 200;        // Battle's clock

    private final AccountStore store;
    private final List<GameMap> maps = GameMap.world();
    /**
     * The connections whose client shows a map, by map id, each with the role it shows there; a
     * client that loads a map is on none.
     */
    private final Map<Integer, Map<GameConnection, Role>> present = new HashMap<Integer, Map<GameConnection, Role>>();
    private final Random random = new Random();
    private final Battle battle;
    private volatile boolean stopped;

    World(AccountStore store) {
        this.store = store;
        this.battle = new Battle(this, store);
        for (GameMap m : maps) {
            present.put(m.id, new LinkedHashMap<GameConnection, Role>());
        }
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(WANDER_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                wander();
            }
        }, "standin-world");
        t.setDaemon(true);
        t.start();
        Thread clock = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(TICK_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                battle.tick();
            }
        }, "standin-battle");
        clock.setDaemon(true);
        clock.start();
    }

    Battle battle() {
        return battle;
    }

    List<GameMap> maps() {
        return maps;
    }

    /** The connections whose client shows this map, with their roles (the live map: use it under the lock). */
    Map<GameConnection, Role> on(int mapId) {
        return present.get(mapId);
    }

    void stop() {
        stopped = true;
    }

    /** The map with this id (= world-map level), or null. */
    GameMap map(int id) {
        for (GameMap m : maps) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The role's map; a role that never entered, or stands on no walkable tile, starts at map 1's entry. */
    synchronized GameMap placeOnEntry(Role r) {
        GameMap m = map(r.map());
        if (m == null || !m.walkable(GameMap.tile(r.x()), GameMap.tile(r.y()))) {
            m = maps.get(0);
            store.place(r, m.id, GameMap.px(m.entryCol), GameMap.px(m.entryRow));
        }
        return m;
    }

    /**
     * The client has the map and asks for what is on it (0x00050002): sends the own player (on
     * the first load: 0x01020005; after a map change: its position, 0x01030004), the map's
     * things and the other players there, one 0x01050003 each; then the others see this player
     * arrive, and from now on this connection hears what happens on the map.
     */
    synchronized void arrive(GameConnection c, boolean firstLoad) throws IOException {
        Role r = c.role();
        GameMap m = map(r.map());
        if (firstLoad) {
            c.send(OWN_PLAYER, ownRecord(r, c.facing(), c.fighter()), "own player " + r.id + " '" + r.name + "' at " + where(r));
        } else {
            StandInServer.Body pos = new StandInServer.Body();
            pos.writeInt(r.x());
            pos.writeInt(r.y());
            c.send(POSITION, pos, "own position " + where(r));
        }
        for (Thing t : m.things) {
            if (t.gone) {
                continue; // a killed monster or gathered material comes back later (Battle)
            }
            c.send(OBJECT, thingRecord(t), "object " + t.id + " '" + t.name + "' (kind " + t.kind + ") at "
                    + GameMap.tile(t.x) + "," + GameMap.tile(t.y));
        }
        Map<GameConnection, Role> here = present.get(m.id);
        int colour = m.nodeType == 0 ? 0 : 3;
        StandInServer.Body me = playerRecord(r, c.facing(), c.fighter(), colour);
        for (Map.Entry<GameConnection, Role> e : here.entrySet()) {
            Role o = e.getValue();
            c.send(OBJECT, playerRecord(o, e.getKey().facing(), e.getKey().fighter(), colour), "player " + o.id + " '" + o.name + "'");
            e.getKey().sendQuietly(OBJECT, me, "player " + r.id + " '" + r.name + "' arrives");
        }
        here.put(c, r);
        battle.arrived(c);
    }

    /** The connection's client leaves the map it shows (map change, new entry, end of connection). */
    synchronized void leave(GameConnection c) {
        for (Map.Entry<Integer, Map<GameConnection, Role>> e : present.entrySet()) {
            Map<GameConnection, Role> here = e.getValue();
            Role r = here.remove(c);
            if (r != null) {
                StandInServer.Body body = new StandInServer.Body();
                ints(body, r.id);
                for (GameConnection other : here.keySet()) {
                    other.sendQuietly(REMOVE, body, "player " + r.id + " leaves");
                }
                battle.left(c, e.getKey());
            }
        }
    }

    /** Takes the connection's client off its map and puts its role at tile (col, row) of another. */
    synchronized void relocate(GameConnection c, GameMap to, int col, int row) {
        leave(c);
        store.place(c.role(), to.id, GameMap.px(col), GameMap.px(row));
    }

    /**
     * A position report (0x00040002, px) of a client that shows a map: the role keeps it (and the
     * data file), the others on the map see the player walk there (0x01050002), and a gate at
     * that place is returned (null when there is none).
     */
    synchronized Thing moved(GameConnection c, int x, int y) {
        Role r = c.role();
        GameMap m = map(r.map());
        if (x < 0 || y < 0 || x >= GameMap.SIZE * GameMap.TILE || y >= GameMap.SIZE * GameMap.TILE) {
            return null; // not on the map: not kept
        }
        // a cast sends the position first even when it did not change: the others hear only moves
        boolean same = r.map() == m.id && r.x() == x && r.y() == y;
        store.place(r, m.id, x, y);
        StandInServer.Body walk = walkOrder(PLAYER, r.id, x, y, c.facing());
        for (GameConnection other : present.get(m.id).keySet()) {
            if (other != c && !same) {
                other.sendQuietly(WALK, walk, "player " + r.id + " walks to " + x + "," + y);
            }
        }
        for (Thing g : m.of(GameMap.GATE)) {
            boolean sameTile = GameMap.tile(x) == GameMap.tile(g.x) && GameMap.tile(y) == GameMap.tile(g.y);
            int dx = x - g.x;
            int dy = y - g.y;
            if (sameTile || dx * dx + dy * dy <= 20 * 20) {
                return g;
            }
        }
        return null;
    }

    /** Every few seconds each monster on a map someone shows walks to a free tile near its spawn. */
    synchronized void wander() {
        for (GameMap m : maps) {
            Set<GameConnection> here = present.get(m.id).keySet();
            if (here.isEmpty()) {
                continue;
            }
            for (Thing t : m.of(GameMap.MONSTER)) {
                if (t.gone || t.foe != null) {
                    continue; // dead, or standing to fight (Battle)
                }
                int col = t.spawnCol + random.nextInt(5) - 2;
                int row = t.spawnRow + random.nextInt(5) - 2;
                if (!m.walkable(col, row)) {
                    continue;
                }
                int x = GameMap.px(col);
                int y = GameMap.px(row);
                // facing: 0 up, 1 down, 2 left, 3 right (mirrored), by the larger move
                int dx = x - t.x;
                int dy = y - t.y;
                t.facing = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
                t.x = x;
                t.y = y;
                StandInServer.Body walk = walkOrder(GameMap.MONSTER, t.id, x, y, t.facing);
                for (GameConnection c : here) {
                    c.sendQuietly(WALK, walk, "monster " + t.id + " walks to " + col + "," + row);
                }
            }
        }
    }

    // ---- records ----

    /** A walk order (0x01050002): byte kind (1 player, 2 monster), int id, int x, int y (px), byte facing. */
    static StandInServer.Body walkOrder(int kind, int id, int x, int y, int facing) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(kind);
            ints(b, id, x, y);
            b.writeByte(facing);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * The own player (PetBattler.readState): int id, UTF name, byte, byte body (/player/player_N),
     * short level, byte, int x, int y (px), int column, int row (the client stores them as its
     * tile y, x), int hp, int hpMax, int mp, int mpMax (the HUD's bars), byte name colour (0-4),
     * int speed, byte facing, byte step (px a frame), byte pet (-1 none), the looks, the mount,
     * byte, byte.
     */
    static StandInServer.Body ownRecord(Role r, int facing, Fighter f) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(r.id);
            b.writeUTF(r.name);
            b.writeByte(0);
            b.writeByte(body(r));
            b.writeShort(f.level);
            b.writeByte(0);
            ints(b, r.x(), r.y(), GameMap.tile(r.x()), GameMap.tile(r.y()), f.hp, f.maxHp, f.mp, f.maxMp);
            b.writeByte(0);
            b.writeInt(0);
            bytes(b, facing, 4, -1);
            looks(b, r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * Another player (0x01050003 kind 1, BattleUnit.readState): int id, UTF name, UTF title, byte
     * name colour (3: red, one the client attacks, PetBattler.canAttack; so on a map that is no
     * peace node), byte body, short level, int x, int y, int hp, int hpMax, int mp, int mpMax,
     * byte facing, byte step, byte pet, the looks, the mount, byte, byte.
     */
    static StandInServer.Body playerRecord(Role r, int facing, Fighter f, int colour) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(PLAYER);
            b.writeInt(r.id);
            b.writeUTF(r.name);
            b.writeUTF("");
            bytes(b, colour, body(r));
            b.writeShort(f.level);
            ints(b, r.x(), r.y(), f.hp, f.maxHp, f.mp, f.maxMp);
            bytes(b, facing, 4, -1);
            looks(b, r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** An NPC, monster, material or gate (0x01050003), as its readState reads it. */
    static StandInServer.Body thingRecord(Thing t) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(t.kind);
            b.writeInt(t.id);
            b.writeUTF(t.name);
            switch (t.kind) {
            case GameMap.NPC: // UTF title, byte label lift, int sprite, short, short level, int x, int y, byte facing, int exp
                b.writeUTF("");
                b.writeByte(0);
                b.writeInt(t.sprite);
                b.writeShort(0);
                b.writeShort(1);
                ints(b, t.x, t.y);
                b.writeByte(2);
                b.writeInt(0);
                break;
            case GameMap.MONSTER:
                // byte name colour, int type, short sequence offset, short level, int x, int y,
                // int hpMax, int hp, int mpMax, int mp (the client names them stat3, 1, 4, 2),
                // byte facing, byte step
                b.writeByte(0);
                b.writeInt(t.sprite);
                b.writeShort(0);
                b.writeShort(t.level);
                ints(b, t.x, t.y, t.maxHp, t.hp, 0, 0);
                bytes(b, t.facing, 2);
                break;
            case GameMap.MATERIAL: // int, short hp, short level, int x, int y, int gather time (ms; the client counts /120)
                b.writeInt(0);
                b.writeShort(1);
                b.writeShort(1);
                ints(b, t.x, t.y, Battle.GATHER_MS);
                break;
            case GameMap.GATE: // int sprite (read, then replaced by 45), int x, int y
                ints(b, 0, t.x, t.y);
                break;
            default:
                throw new IllegalArgumentException("kind " + t.kind);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** 0x01030009: three lists of sprite ids (the client keeps them and reads them nowhere): monster types, NPC sprites, none. */
    static StandInServer.Body spriteIds(GameMap m) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            for (int kind : new int[] {GameMap.MONSTER, GameMap.NPC}) {
                List<Thing> list = m.of(kind);
                b.writeShort(list.size());
                for (Thing t : list) {
                    b.writeInt(t.sprite);
                }
            }
            b.writeShort(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * The player body (/player/player_0..3, the ones the client loads at its start), picked from
     * the school and gender bytes the role was made with.
     */
    private static int body(Role r) {
        return (2 * r.school + r.gender) & 3;
    }

    /**
     * The looks (BattleUnit.readSkinData): byte n, n × {byte group, byte k, k × int image code};
     * then the mount (readEquipment): boolean false = on foot; then the two trailing bytes.
     * A role keeps the 4 × (group, 7-digit id) it was made with; the image codes of an id are
     * id × 10 + 0..k-1, k = the number of sprite modules of the group (ImageCodes: group 1 has
     * one, groups 0, 2 and 3 two), e.g. hair 1210001 -> 12100010.png, 12100011.png.
     */
    private static void looks(StandInServer.Body b, Role r) throws IOException {
        List<int[]> parts = new ArrayList<int[]>();
        for (int i = 0; i < 4; i++) {
            int group = r.looks[2 * i];
            int id = r.looks[2 * i + 1];
            if (group >= 0 && group <= 3 && id > 0) {
                parts.add(new int[] {group, id});
            }
        }
        b.writeByte(parts.size());
        for (int[] p : parts) {
            int k = p[0] == 1 ? 1 : 2;
            b.writeByte(p[0]);
            b.writeByte(k);
            for (int j = 0; j < k; j++) {
                b.writeInt(p[1] * 10 + j);
            }
        }
        b.writeBoolean(false);
        b.writeByte(0);
        b.writeByte(0);
    }

    // ---- the world map ----

    /**
     * 0x01030007 (PacketHandler.readMapConfig): int n, n × {int x, int y, int level, byte type,
     * int up, int down, int left, int right (levels, -1 none), UTF name (the text GangPanel 5
     * shows for the node the arrows pick), UTF label (drawn under the map)}, int current
     * level, int home level, int content width, int content height, short m, m × {short type,
     * byte transform, short x, short y} background pieces. Levels are 1-based positions in the
     * node list (one node per map, level = map id). Piece types index the names the client asks
     * /worldmap/worldmap.pkg for, so they are 0..m-1; every piece but types 27-34 draws image 1.
     */
    StandInServer.Body worldMapConfig(int current) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(maps.size());
            for (int i = 0; i < maps.size(); i++) {
                GameMap m = maps.get(i);
                ints(b, m.nodeX, m.nodeY, m.id);
                b.writeByte(m.nodeType);
                // the maps lie in a row, west to east: left and right link the neighbours
                ints(b, -1, -1, i > 0 ? maps.get(i - 1).id : -1, i + 1 < maps.size() ? maps.get(i + 1).id : -1);
                b.writeUTF(m.info);
                b.writeUTF(m.name);
            }
            ints(b, current, maps.get(0).id, 240, 180);
            int[][] pieces = {{0, 0, 180}, {1, 120, 130}, {2, 200, 60}};
            b.writeShort(pieces.length);
            for (int[] p : pieces) {
                b.writeShort(p[0]);
                b.writeByte(0);
                b.writeShort(p[1]);
                b.writeShort(p[2]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /**
     * The world map screen (48), sent whole (0x010B0002) like the role list: int 48, then the
     * .ui part (short w, short h, byte widget count, the widgets; each with the focus trailer
     * when selectable: 4 link bytes (-1 none), bool focused; then bool, byte 0), then int -1 and
     * the .dat part. AccountPanel draws WorldMap on screen 48 and sends its arrows to it, and
     * fire opens the menu whose first entry sends 0x00030005 (travel); the right soft key closes
     * the screen. GangPanel slot 5 shows the name of the node the arrows pick.
     */
    StandInServer.Body worldMapScreen(int current) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(48);
            shorts(b, 240, 320);
            b.writeByte(5);
            // [0] background frame: kind 5/3 (EmoticonPanel), x, y, w, h, panel style 3
            bytes(b, 5, 3, 0);
            shorts(b, 0, 24, 240, 276, 3);
            trailer(b, true, false);
            // [1] soft-key bar (HintPanel): kind 0/1, UTF left, UTF right, short x, y, w, h, order
            bytes(b, 0, 1);
            b.writeUTF("Ch\u1ecdn");           // "Chọn" (choose)
            b.writeUTF("Tr\u1edf v\u1ec1");    // "Trở về" (back)
            shorts(b, 0, 300, 240, 20, 0);
            trailer(b, false, false);
            // [2] title (TextLabel): kind 0/0, UTF, short x, y, w, h, order
            bytes(b, 0, 0);
            b.writeUTF("B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi"); // "Bản đồ thế giới"
            shorts(b, 0, 0, 240, 24, 0);
            trailer(b, false, false);
            // [3] the map (AccountPanel mode 5): position mode 0, x, y, int colour 1, int colour 2,
            // UTF text, short w, h, label style; focused, so it takes the keys
            bytes(b, 1, 5, 0);
            shorts(b, 18, 39);
            ints(b, 0xFFFFFF, 0);
            b.writeUTF("");
            shorts(b, 204, 160, 0);
            trailer(b, true, true);
            // [4] the node's name (GangPanel, scrolling): kind 11/0, position mode 0, x, y, short
            // w, h, short, UTF text
            bytes(b, 11, 0, 0);
            shorts(b, 18, 204, 204, 90, 0);
            b.writeUTF("");
            trailer(b, true, false);
            // .dat: child 4 is slot 5, with its text
            b.writeInt(-1);
            b.writeByte(1);
            b.writeByte(4);
            b.writeShort(5);
            GameMap m = map(current);
            b.writeUTF(m == null ? "" : m.info);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** A widget's trailer: [4 links -1, bool focused] when selectable, then bool, byte 0. */
    private static void trailer(StandInServer.Body b, boolean selectable, boolean focused) throws IOException {
        if (selectable) {
            bytes(b, -1, -1, -1, -1);
            b.writeBoolean(focused);
        }
        b.writeBoolean(false);
        b.writeByte(0);
    }

    // ---- helpers ----

    static String where(Role r) {
        return "map " + r.map() + " tile " + GameMap.tile(r.x()) + "," + GameMap.tile(r.y());
    }

    private static void ints(StandInServer.Body b, int... values) {
        try {
            for (int v : values) {
                b.writeInt(v);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void shorts(StandInServer.Body b, int... values) throws IOException {
        for (int v : values) {
            b.writeShort(v);
        }
    }

    private static void bytes(StandInServer.Body b, int... values) throws IOException {
        for (int v : values) {
            b.writeByte(v);
        }
    }
}
