/*
 * Drives a game client through an Emulator against an in-process server that holds one account,
 * and checks world behaviour: entering the world, key and tap walking, blocked edges and the wall,
 * other objects moving, the gate, and world-map travel. The server and client are started once and
 * shared by every test, so each test begins wherever the last one left the role. Tests that need
 * map 1, or the far side of the wall, first get there with travelTo or crossTheWall. role() reads
 * the server's stored place and self() reads the client's own shape, so many checks compare the
 * two.
 */
package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AccountStore;
import standin.StandInServer;

/**
 * The world jobs against the stand-in's two maps (20×20 tiles of 24 px; map 1 has a wall in
 * column 10 with a gap in rows 16-17, its gate to map 2 at tile 17,10).
 */
public class WorldJobsTest {
    private static final int TILE = 24;
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("wally", "secret");
        // The account must be in the store before the client signs in with it.
        game = Emulator.startWithNewRole(server.accountPort(), "wally", "secret", "Wal");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void inTheWorld() throws Exception {
        // Runs before every test because the shared client keeps whatever state the previous test
        // left.
        game.waitForTheWorld();
        game.call("unnamed.BattleManager", null, "resetMenus"); // no menu left open by a test before
    }

    private static Object self() throws Exception {
        return game.get("unnamed.GameController", null, "selectedShape");
    }

    private static AccountStore.Role role() {
        // The server's record for slot 0; its map, x and y are the place the server last stored,
        // which can lag behind the client.
        return server.accounts().account("wally").roles[0];
    }

    /** Taps the world point (x, y), in pixels. */
    private static void tapWorld(int x, int y) throws Exception {
        // A screen point is the world point minus the camera offset: world x 270 with camera x 100
        // taps screen x 170.
        int cx = (Integer) game.call("unnamed.TileMap", null, "getCameraX");
        int cy = (Integer) game.call("unnamed.TileMap", null, "getCameraY");
        game.tap(x - cx, y - cy);
    }

    private static void onMap(int map) throws Exception {
        // Needs the server's map, the client's scene 3 and a named object expected on that map, so
        // the client has actually loaded it.
        game.waitUntil("map " + map, 20000, () -> role().map() == map && game.scene() == 3
                && game.object(map == 1 ? "Rừng Sương Mù" : "Làng Tân Thủ") != null);
    }

    @Test
    public void enterTheWorldWithItsHudAndInput() throws Exception {
        Object self = self();
        assertNotNull(self);
        // Right after entering, the client's feet x must match the server's stored x.
        assertEquals(role().x(), game.field(self, "posX"));
        assertEquals(false, game.get("view.canvas.GameCanvas", null, "inputLocked"));
        int frame = (Integer) game.get("view.canvas.GameCanvas", null, "frameCounter");
        Thread.sleep(500);
        // A frame counter that rises over 500 ms shows the game loop is ticking.
        assertTrue("the game loop runs", (Integer) game.get("view.canvas.GameCanvas", null, "frameCounter") > frame);
    }

    @Test
    public void walkWithTheKeysUntilTheEdgeStopsIt() throws Exception {
        // Map 1's wall runs down column 10 and map 2's along row 10: walk along it, to an edge.
        boolean vertical = role().map() == 1;
        int coordinate = game.field(self(), vertical ? "posY" : "posX");
        // Heads for the farther edge so the first hold surely moves: at posY 300 (over 240) it
        // walks UP.
        int key = vertical ? (coordinate > 10 * TILE ? Emulator.UP : Emulator.DOWN)
                : (coordinate > 10 * TILE ? Emulator.LEFT : Emulator.RIGHT);
        game.hold(key, 800);
        int moved = game.field(self(), vertical ? "posY" : "posX");
        assertTrue(moved != coordinate);
        // The server must take up the move to within one tile of the client's position.
        game.waitUntil("the stand-in to keep the new tile", 5000,
                () -> Math.abs((vertical ? role().y() : role().x()) - moved) < TILE);

        game.hold(key, 8000); // the edge rows and columns of every map are blocked
        int stopped = game.field(self(), vertical ? "posY" : "posX");
        // Edge tiles 0 and 19 are blocked, so the feet stay between 24 and 455 px.
        assertTrue("stopped inside the blocked edge: " + stopped, stopped >= TILE && stopped < 19 * TILE);
        game.hold(key, 600);
        assertEquals(stopped, game.field(self(), vertical ? "posY" : "posX"));
    }

    /** On map 1: walks with the keys up to the wall, then taps the tile across it. */
    private static void crossTheWall() throws Exception {
        if (role().map() != 1) {
            travelTo(1);
        }
        Object self = self();
        // Walks into the wall, then taps the centre of the tile beyond it: column 11 gives
        // 11*24+12 = 276 px, column 9 gives 228 px.
        boolean left = game.field(self, "posX") < 10 * TILE;
        game.hold(left ? Emulator.RIGHT : Emulator.LEFT, 5000);
        int targetX = (left ? 11 : 9) * TILE + TILE / 2;
        int targetY = game.field(self, "posY");
        // A one-element array so the lambda can keep the largest posY seen during the walk.
        int[] lowest = {0};
        tapWorld(targetX, targetY);
        game.waitUntil("the walk round the wall", 30000, () -> {
            lowest[0] = Math.max(lowest[0], game.field(self, "posY"));
            return Math.abs(game.field(self, "posX") - targetX) < TILE && Math.abs(game.field(self, "posY") - targetY) < TILE;
        });
        // Passes if the path dipped to row 16 (y 384 or more), or if the start row was already 15
        // or lower (y 360 or more).
        assertTrue("it went round through the gap in rows 16-17", lowest[0] >= 16 * TILE || targetY >= 15 * TILE);
        // Waits for the walk to end so the next step starts from rest.
        game.waitUntil("the walk's end", 5000, () -> !(Boolean) game.get("unnamed.BattleUnit", self, "isMoving"));
    }

    @Test
    public void tapWalksAroundTheWallAndAKeyCancels() throws Exception {
        crossTheWall();
        Object self = self();
        int x = game.field(self, "posX");
        // Taps three tiles away from the wall and four rows down; the UP press 500 ms later must
        // stop the walk, and the position must then hold for a second.
        tapWorld(x < 10 * TILE ? x - 3 * TILE : x + 3 * TILE, game.field(self, "posY") + 4 * TILE);
        Thread.sleep(500);
        game.press(Emulator.UP);
        int stoppedX = game.field(self, "posX");
        int stoppedY = game.field(self, "posY");
        Thread.sleep(1000);
        assertEquals(stoppedX, game.field(self, "posX"));
        assertEquals(stoppedY, game.field(self, "posY"));
    }

    @Test
    public void seeTheThingsAndPlayersOnTheMapMove() throws Exception {
        if (role().map() != 1) {
            travelTo(1);
        }
        assertEquals(3, game.field(game.object("Trưởng làng"), "level"));
        assertEquals(4, game.field(game.object("Thảo dược"), "level"));
        assertEquals(7, game.field(game.object("Rừng Sương Mù"), "level"));
        Object wolf = game.object("Sói hoang");
        assertEquals(2, game.field(wolf, "level"));
        int wx = game.field(wolf, "posX"), wy = game.field(wolf, "posY");
        game.waitUntil("the monster to move", 15000, () -> game.field(wolf, "posX") != wx || game.field(wolf, "posY") != wy);

        server.accounts().addAccount("otto", "secret");
        // Closing the second player at the end of the try should make the client drop "Otto".
        try (RawPlayer otto = new RawPlayer(server, "otto", "Otto")) {
            game.waitUntil("the other player", 10000, () -> game.object("Otto") != null);
            Object other = game.object("Otto");
            assertEquals(1, game.field(other, "level"));
            int ox = game.field(other, "posX");
            otto.walkTo(ox + 3 * TILE, game.field(other, "posY"));
            game.waitUntil("the other player to move", 10000, () -> game.field(other, "posX") > ox);
        }
        game.waitUntil("the other player to leave", 10000, () -> game.object("Otto") == null);
    }

    @Test
    public void goThroughAGateToTheOtherMap() throws Exception {
        // The gate at tile (17,10) lies east of the wall, so the role must be on map 1 with x of
        // at least 240.
        if (role().map() != 1 || role().x() < 10 * TILE) {
            crossTheWall();
        }
        game.hold(Emulator.RIGHT, 3000);
        // Gate tile centre: 17*24+12 = 420, 10*24+12 = 252.
        tapWorld(17 * TILE + TILE / 2, 10 * TILE + TILE / 2);
        onMap(2);
        assertEquals(role().x(), game.field(self(), "posX"));
        assertNotNull(game.object("Nhện độc"));
    }

    @Test
    public void travelOverTheWorldMap() throws Exception {
        int other = role().map() == 1 ? 2 : 1;
        travelTo(other);
        assertNotNull(game.object(other == 1 ? "Sói hoang" : "Nhện độc"));
    }

    /** The grid menu's map entry opens the world map (screen 48); a node's menu travels there. */
    private static void travelTo(int map) throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the grid menu", 5000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press('9');
        Object list = game.get("unnamed.BattleManager", null, "mainMenuList");
        game.waitUntil("the map menu", 5000, () -> (Boolean) game.call("unnamed.SelectionMenu", list, "isVisible"));
        game.press(Emulator.FIRE);
        game.waitForScreen(48);
        // LEFT picks the map-1 node and RIGHT the map-2 node; the two FIREs open that node's menu
        // and travel.
        game.press(map == 1 ? Emulator.LEFT : Emulator.RIGHT, Emulator.FIRE, Emulator.FIRE);
        onMap(map);
    }
}
