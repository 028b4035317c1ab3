/*
 * Keeps a list of image placements whose rows hold a tile index, a rotation and world x and y.
 * setEntries sorts the rows by ascending y and keeps them. count, getSortKey and drawEntry then
 * read rows by index. drawEntry culls each row against TileMap's view and offsets it by the camera
 * before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteList {

    private int cellWidth;
    private int cellHeight;
    /**
     * Null until setEntries runs, so count, getSortKey and drawEntry need that call first.
     */
    private int[][] entries;
    private Image[] tiles;

    public SpriteList(int cellWidth, int cellHeight) {
        this.cellWidth = 96;
        this.cellHeight = 96;
    }

    /**
     * Sorts the caller's array in place and keeps a reference to it. Only columns 0, COL_ROTATION,
     * COL_X and COL_Y move with a row; any other column stays at its old index. An empty array
     * gives count() == 0.
     */
    public final void setEntries(Image[] tiles, int[][] array) {
        this.tiles = tiles;
        int i = 0;
        int j = 0;
        // Scratch row that holds the four moved columns of row i during a swap.
        int ai[] = new int[MapData.COLUMNS];

        int sz = array.length;

        // sort by y, lowest first
        for (i = 0; i < sz; i++) {
            for (j = i; j < sz; j++) {

                if (array[i][MapData.COL_Y] > array[j][MapData.COL_Y]) {

                    ai[0] = array[i][0];
                    ai[MapData.COL_ROTATION] = array[i][MapData.COL_ROTATION];
                    ai[MapData.COL_X] = array[i][MapData.COL_X];
                    ai[MapData.COL_Y] = array[i][MapData.COL_Y];

                    array[i][0] = array[j][0];
                    array[i][MapData.COL_ROTATION] = array[j][MapData.COL_ROTATION];
                    array[i][MapData.COL_X] = array[j][MapData.COL_X];
                    array[i][MapData.COL_Y] = array[j][MapData.COL_Y];

                    array[j][0] = ai[0];
                    array[j][MapData.COL_ROTATION] = ai[MapData.COL_ROTATION];
                    array[j][MapData.COL_X] = ai[MapData.COL_X];
                    array[j][MapData.COL_Y] = ai[MapData.COL_Y];
                }
            }
        }

        entries = array;
    }

    public final void drawEntry(Graphics dest, int index) {
        int idx = entries[index][0];
        int rot = entries[index][MapData.COL_ROTATION];
        int x = entries[index][MapData.COL_X];
        int y = entries[index][MapData.COL_Y];

        // Rows that fail TileMap.overlapsView with extents 100 and 200 are skipped before any tile
        // lookup.
        if (!TileMap.overlapsView(x, y, 100, 200)) {
            return;
        }
        // World to screen by subtracting the camera origin, e.g. x 300 with camera x 250 draws at
        // 50.
        x -= TileMap.getCameraX();
        y -= TileMap.getCameraY();

        // A row whose tile slot is null draws nothing; an index beyond tiles' length still throws.
        if (tiles[idx] == null) {
            return;
        }
        Utils.drawImageTransformed(dest, tiles[idx], x, y, 36, rot);
    }

    public final int count() {
        return entries.length;
    }

    /**
     * After setEntries, this value does not decrease as the index rises.
     */
    public final int getSortKey(int index) {
        return entries[index][MapData.COL_Y];
    }
}
