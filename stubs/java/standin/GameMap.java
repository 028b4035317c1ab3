// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One map of the stand-in's world, and the two maps it has. Maps are square (SIZE × SIZE tiles
 * of TILE × TILE px), so the client's row/column order can't be confused. Cells are [row][col];
 * a place on the map is a tile (col, row) and, in pixels, the tile's centre (the feet of a
 * sprite): x = col × TILE + TILE / 2, y = row × TILE + TILE / 2.
 */
final class GameMap {
    static final int SIZE = 20;
    static final int TILE = 24;
    static final int FLOOR_WALK = 16;  // /floorTitle/d_16.png
    static final int FLOOR_BLOCK = 20; // /floorTitle/d_20.png
    static final byte WALK = -1;       // collision cell: walkable (the only kind A* walks on)
    static final byte BLOCK = 0;       // collision cell: blocked

    // object kinds (the type byte of 0x01050003)
    static final int MONSTER = 2;
    static final int NPC = 3;
    static final int MATERIAL = 4;
    static final int GATE = 7;

    /** Something on the map the server knows: NPC, monster, material or gate. */
    static final class Thing {
        final int kind;
        final int id;       // object id (GameObject.typeId); never a role id
        final String name;
        final int sprite;   // NPC sprite id or monster type (the client maps both to a package)
        final int spawnCol, spawnRow;
        int x, y;           // where it is now, px (monsters move)
        int facing = 1;
        // gates only: where they lead
        int toMap, toCol, toRow;
        // monsters only (Battle): HP, the hit they deal, the experience they give, level
        int maxHp, hp, minHit, maxHit, exp, level = 1;
        GameConnection foe;  // the player it fights back, or null
        long nextHit;        // when it hits that player next, ms
        // monsters and materials (Battle): killed or gathered, and when it comes back, ms
        boolean gone;
        long backAt;

        Thing(int kind, int id, String name, int sprite, int col, int row) {
            this.kind = kind;
            this.id = id;
            this.name = name;
            this.sprite = sprite;
            this.spawnCol = col;
            this.spawnRow = row;
            this.x = px(col);
            this.y = px(row);
        }
    }

    final int id;           // the map's id, also its world-map level (1-based node position)
    final String name;
    final String info;      // the world map's longer text for the node
    final byte nodeType;    // world-map icon: 0 peace, 1 wild, 2 battlefield
    final int nodeX, nodeY; // world-map node, px in the world map's content
    final byte[][] cells = new byte[SIZE][SIZE];
    /** Upper-layer big objects: {bigId, transform, x, y}, (x, y) = the image's bottom-left corner. */
    final List<int[]> upper = new ArrayList<int[]>();
    final List<Thing> things = new ArrayList<Thing>();
    int entryCol, entryRow; // where a world-map journey (and a first entry, on map 1) puts you

    private GameMap(int id, String name, String info, int nodeType, int nodeX, int nodeY) {
        this.id = id;
        this.name = name;
        this.info = info;
        this.nodeType = (byte) nodeType;
        this.nodeX = nodeX;
        this.nodeY = nodeY;
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                boolean edge = row == 0 || col == 0 || row == SIZE - 1 || col == SIZE - 1;
                cells[row][col] = edge ? BLOCK : WALK;
            }
        }
    }

    static int px(int tile) {
        return tile * TILE + TILE / 2;
    }

    static int tile(int px) {
        return px < 0 ? -1 : px / TILE;
    }

    boolean walkable(int col, int row) {
        return col >= 0 && row >= 0 && col < SIZE && row < SIZE && cells[row][col] == WALK;
    }

    List<Thing> of(int kind) {
        List<Thing> list = new ArrayList<Thing>();
        for (Thing t : things) {
            if (t.kind == kind) {
                list.add(t);
            }
        }
        return list;
    }

    private Thing add(int kind, int id, String name, int sprite, int col, int row) {
        Thing t = new Thing(kind, id, name, sprite, col, row);
        things.add(t);
        return t;
    }

    /** A monster with its numbers (Battle): HP, the hit it deals (min-max), the experience it gives, level. */
    private void monster(int id, String name, int type, int col, int row, int hp, int minHit, int maxHit, int exp,
            int level) {
        Thing t = add(MONSTER, id, name, type, col, row);
        t.maxHp = hp;
        t.hp = hp;
        t.minHit = minHit;
        t.maxHit = maxHit;
        t.exp = exp;
        t.level = level;
    }

    private void gate(int id, String name, int col, int row, int toMap, int toCol, int toRow) {
        Thing g = add(GATE, id, name, 0, col, row);
        g.toMap = toMap;
        g.toCol = toCol;
        g.toRow = toRow;
    }

    /**
     * The two maps. Object ids are 10xxxx on map 1 and 20xxxx on map 2 (role ids are small, so
     * they never meet: the client casts what it finds by id to the kind the message names).
     * Big object ids 2 and 7 resolve (MapDataLoader.resolveTileSize) to /bigTitle/2.png and 7.png.
     */
    static List<GameMap> world() {
        // Map 1: a wall down column 10 (rows 1-18) with a gap at rows 16-17; the gate to map 2 is
        // east of the wall, so a tap from the start to the gate makes the path go round the wall.
        GameMap village = new GameMap(1, "L\u00e0ng T\u00e2n Th\u1ee7", // "Làng Tân Thủ"
                "L\u00e0ng T\u00e2n Th\u1ee7: n\u01a1i an to\u00e0n", 0, 60, 110); // ": nơi an toàn"
        for (int row = 1; row < SIZE - 1; row++) {
            if (row != 16 && row != 17) {
                village.cells[row][10] = BLOCK;
            }
        }
        village.entryCol = 4;
        village.entryRow = 5;
        village.upper.add(new int[] {2, 0, 236, 120});  // over the wall
        village.upper.add(new int[] {7, 0, 236, 312});
        village.upper.add(new int[] {2, 0, 40, 460});   // bottom-left corner, on the edge
        village.add(NPC, 100001, "Tr\u01b0\u1edfng l\u00e0ng", 6, 6, 3);      // "Trưởng làng" -> /npc/npc_6
        village.monster(100002, "S\u00f3i hoang", 1, 14, 6, 60, 3, 6, 30, 1);   // "Sói hoang" -> /enemy/enemy_1
        village.add(MATERIAL, 100003, "Th\u1ea3o d\u01b0\u1ee3c", 0, 5, 12); // "Thảo dược" -> /enemy/enemy_45
        village.add(NPC, Shop.MERCHANT, "Th\u01b0\u01a1ng nh\u00e2n", 7, 2, 10); // "Thương nhân" -> /npc/npc_7 (Shop)
        village.add(NPC, Guilds.NPC, "Qu\u1ea3n l\u00fd bang", 9, 3, 15);   // "Quản lý bang" -> /npc/npc_9 (Guilds)
        village.gate(100004, "R\u1eebng S\u01b0\u01a1ng M\u00f9", 17, 10, 2, 4, 4);

        // Map 2: a wall along row 10 (columns 1-18) with a gap at columns 16-17.
        GameMap forest = new GameMap(2, "R\u1eebng S\u01b0\u01a1ng M\u00f9", // "Rừng Sương Mù"
                "R\u1eebng S\u01b0\u01a1ng M\u00f9: c\u00f3 qu\u00e1i", 1, 170, 80); // ": có quái"
        for (int col = 1; col < SIZE - 1; col++) {
            if (col != 16 && col != 17) {
                forest.cells[10][col] = BLOCK;
            }
        }
        forest.entryCol = 5;
        forest.entryRow = 5;
        forest.upper.add(new int[] {7, 0, 100, 252}); // over the wall
        forest.upper.add(new int[] {2, 0, 300, 252});
        forest.upper.add(new int[] {7, 0, 420, 120});
        forest.add(NPC, 200001, "Th\u1ee3 s\u0103n", 9, 8, 3);                // "Thợ săn" -> /npc/npc_9
        forest.monster(200002, "Nh\u1ec7n \u0111\u1ed9c", 3, 12, 15, 80, 4, 8, 40, 2); // "Nhện độc" -> /enemy/enemy_4
        forest.add(MATERIAL, 200003, "N\u1ea5m", 0, 15, 5);                    // "Nấm" -> /enemy/enemy_45
        forest.gate(200004, "L\u00e0ng T\u00e2n Th\u1ee7", 2, 4, 1, 15, 10);

        List<GameMap> maps = new ArrayList<GameMap>();
        maps.add(village);
        maps.add(forest);
        return Collections.unmodifiableList(maps);
    }

    /**
     * The body of 0x01030001 (TileMap.load, then MapDataLoader.load): short rows, short columns,
     * short tile width, short tile height; the floor ids used; the big object ids used; then 4
     * layers, each a type byte and its body: 0 floor (short R, short C, R×C × {short id, byte
     * flip}), 1 lower objects and 1 upper objects (short n, n × {short id, byte transform, short
     * x, short y}), 2 collision (short R, short C, R×C bytes). Cells go row by row.
     */
    byte[] blob() {
        try {
            StandInServer.Body b = new StandInServer.Body();
            b.writeShort(SIZE); // rows (the client's TileMap.mapCols)
            b.writeShort(SIZE); // columns (TileMap.mapRows)
            b.writeShort(TILE);
            b.writeShort(TILE);
            b.writeShort(2);
            b.writeShort(FLOOR_WALK);
            b.writeShort(FLOOR_BLOCK);
            Set<Integer> bigIds = new LinkedHashSet<Integer>();
            for (int[] o : upper) {
                bigIds.add(o[0]);
            }
            b.writeShort(bigIds.size());
            for (int bigId : bigIds) {
                b.writeShort(bigId);
            }
            b.writeShort(4);
            b.writeByte(0); // layer 0: floor
            b.writeShort(SIZE);
            b.writeShort(SIZE);
            for (byte[] row : cells) {
                for (byte cell : row) {
                    b.writeShort(cell == WALK ? FLOOR_WALK : FLOOR_BLOCK);
                    b.writeByte(0); // no flip
                }
            }
            b.writeByte(1); // layer 1: lower objects, none
            b.writeShort(0);
            b.writeByte(1); // layer 2: upper objects
            b.writeShort(upper.size());
            for (int[] o : upper) {
                b.writeShort(o[0]);
                b.writeByte(o[1]);
                b.writeShort(o[2]);
                b.writeShort(o[3]);
            }
            b.writeByte(2); // layer 3: collision
            b.writeShort(SIZE);
            b.writeShort(SIZE);
            for (byte[] row : cells) {
                b.write(row);
            }
            return b.bytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The minimap (0x0103000A): the HUD draws 2 px per tile, so 2 × SIZE px a side; walkable
     * cells green and blocked cells grey, the colours of the two floor tiles. A plain RGB PNG.
     */
    byte[] minimapPng() {
        int side = 2 * SIZE;
        byte[] raw = new byte[side * (1 + 3 * side)];
        int k = 0;
        for (int y = 0; y < side; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < side; x++) {
                int rgb = cells[y / 2][x / 2] == WALK ? 0x4A6B3A : 0x2E2E2E;
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(raw);
            z.close();
            StandInServer.Body ihdr = new StandInServer.Body();
            ihdr.writeInt(side);
            ihdr.writeInt(side);
            ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, colour type 2 (RGB), no interlace
            StandInServer.Body png = new StandInServer.Body();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ihdr.bytes());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.bytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(StandInServer.Body png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeInt(data.length);
        png.write(t);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }
}
