/*
 * Writes a map blob field by field, loads it through MapDataLoader.load and checks the terrain,
 * collision, object and decor arrays of its four layers. The other tests walk PathFinder with
 * getX, getY and advance over hand-built grids, where -1 marks a walkable cell. Each walk is
 * capped, at 100 and 10 steps, so a path finder that never arrives fails the test instead of
 * hanging it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The map blob the server sends (after TileMap's header), and path finding over its collision. */
public class MapRulesTest {
    @Test
    public void theMapBlobGivesFloorFilesObjectsAndCollision() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bytes);
        b.writeShort(2);          // floor ids: 3 shares 16's image, 20 keeps its own
        b.writeShort(3);
        b.writeShort(20);
        b.writeShort(0);          // no big object ids
        b.writeShort(4);          // layers: floor, lower objects, upper objects, collision
        // Layer 0 is 2 by 2, each cell a floor id and a flag byte: cells 0 to 2 use id 3 and cell
        // 3 uses id 20. Cells run row by row, so the flag set on cell 1 becomes collision[0][1].
        b.writeByte(0);
        b.writeShort(2);
        b.writeShort(2);
        for (int i = 0; i < 4; i++) {
            b.writeShort(i == 3 ? 20 : 3);
            b.writeByte(i == 1 ? 1 : 0);
        }
        // Layer 1 declares zero objects, so its objects array is empty.
        b.writeByte(1);
        b.writeShort(0);
        // Layer 2 has one object: id 4, a byte, then x 100 and y 120. It is stored as row 0, with
        // the resolved image 2 in column 0 and y in COL_Y.
        b.writeByte(1);
        b.writeShort(1);
        b.writeShort(4);          // an object id that resolves to image 2
        b.writeByte(0);
        b.writeShort(100);
        b.writeShort(120);
        // Layer 3 is 2 by 2 of raw signed bytes read row by row into decor: -1, 0 in row 0 and 1,
        // -1 in row 1.
        b.writeByte(2);
        b.writeShort(2);
        b.writeShort(2);
        b.write(new byte[] {-1, 0, 1, -1});

        MapDataLoader map = new MapDataLoader();
        map.load(new ByteStream(bytes.toByteArray()));
        // Id 3 is stored as 16, the id whose image it shares.
        assertEquals(16, map.mapLayers[0].terrain[0][0]);
        assertEquals(20, map.mapLayers[0].terrain[1][1]);
        assertEquals(1, map.mapLayers[0].collision[0][1]);
        assertEquals(0, map.mapLayers[1].objects.length);
        assertEquals(2, map.mapLayers[2].objects[0][0]);
        assertEquals(120, map.mapLayers[2].objects[0][MapData.COL_Y]);
        int[][] cells = map.mapLayers[3].decor;
        assertEquals(-1, cells[0][0]);
        assertEquals(0, cells[0][1]);
        assertEquals(1, cells[1][0]);
    }

    @Test
    public void pathFindingGoesRoundAWallThroughItsGap() {
        int[][] grid = new int[8][8];
        for (int[] row : grid) {
            java.util.Arrays.fill(row, -1);
        }
        // Column 4 is blocked in rows 0 to 6, so the path from (1,1) to (6,1) has to go down to
        // row 7 and back up.
        for (int row = 0; row < 7; row++) {
            grid[row][4] = row == 3 ? 1 : 0; // a wall down column 4 (a "slide" cell is blocked
        }                                    // for the path finder too), open only in row 7

        // The arguments are start x, start y, goal x, goal y and the grid indexed [y][x], as the
        // grid[ny][nx] check in the loop shows.
        PathFinder path = new PathFinder(1, 1, 6, 1, grid);
        int x = 1, y = 1, deepest = 0, steps = 0;
        while (steps++ < 100) {
            int nx = path.getX(), ny = path.getY();
            assertEquals("cell " + nx + "," + ny + " is walkable", -1, grid[ny][nx]);
            // A Manhattan step of at most 1 rejects diagonal moves and jumps; staying on the same
            // cell also passes.
            assertTrue("one step at a time", Math.abs(nx - x) + Math.abs(ny - y) <= 1);
            x = nx;
            y = ny;
            deepest = Math.max(deepest, y);
            if (x == 6 && y == 1) {
                break;
            }
            path.advance();
        }
        assertEquals(6, x);
        assertEquals(1, y);
        assertEquals("it went through the gap in row 7", 7, deepest);
    }

    @Test
    public void pathFindingTakesTheShortestWayWhenTheHeapEndsInALoneChild() {
        // The start is (2,0) and the goal (1,2). (2,2) is blocked, so the shortest way takes 3
        // steps: (2,1), (1,1), (1,2).
        int[][] grid = {{-1, -1, -1, 0}, {-1, -1, -1, -1}, {-1, -1, 0, -1}, {0, -1, -1, -1}};
        PathFinder path = new PathFinder(2, 0, 1, 2, grid);
        int steps = 0;
        while (steps < 10 && !(path.getX() == 1 && path.getY() == 2)) {
            path.advance();
            steps++;
        }
        assertEquals("three steps: by (2,1) and (1,1)", 3, steps);
    }
}
