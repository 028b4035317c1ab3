package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite entries kept sorted by y, so drawing them in index order paints lower rows over higher
 * ones.
 */
public final class SpriteList {

    private int cellWidth;
    private int cellHeight;
    private int[][] entries;
    private Image[] tiles;

    public SpriteList(int cellWidth, int cellHeight) {
        this.cellWidth = 96;
        this.cellHeight = 96;
    }

    /**
     * Sorts the caller's array in place and keeps a reference to it. Only columns 0, IDX_ROTATION,
     * IDX_X and IDX_Y move with a row; any other column stays at its old index. An empty array
     * gives count() == 0.
     */
    public final void setEntries(Image[] tiles, int[][] array) {
        this.tiles = tiles;
        int i = 0;
        int j = 0;
        int ai[] = new int[MapData.TYPE_PATH];

        int sz = array.length;

        // sort by y, lowest first
        for (i = 0; i < sz; i++) {
            for (j = i; j < sz; j++) {

                if (array[i][MapData.TYPE_PLANT] > array[j][MapData.TYPE_PLANT]) {

                    ai[0] = array[i][0];
                    ai[MapData.TYPE_SOLID] = array[i][MapData.TYPE_SOLID];
                    ai[MapData.TYPE_FLUID] = array[i][MapData.TYPE_FLUID];
                    ai[MapData.TYPE_PLANT] = array[i][MapData.TYPE_PLANT];

                    array[i][0] = array[j][0];
                    array[i][MapData.TYPE_SOLID] = array[j][MapData.TYPE_SOLID];
                    array[i][MapData.TYPE_FLUID] = array[j][MapData.TYPE_FLUID];
                    array[i][MapData.TYPE_PLANT] = array[j][MapData.TYPE_PLANT];

                    array[j][0] = ai[0];
                    array[j][MapData.TYPE_SOLID] = ai[MapData.TYPE_SOLID];
                    array[j][MapData.TYPE_FLUID] = ai[MapData.TYPE_FLUID];
                    array[j][MapData.TYPE_PLANT] = ai[MapData.TYPE_PLANT];
                }
            }
        }

        entries = array;
    }

    public final void drawEntry(Graphics dest, int index) {
        int idx = entries[index][0];
        int rot = entries[index][MapData.TYPE_SOLID];
        int x = entries[index][MapData.TYPE_FLUID];
        int y = entries[index][MapData.TYPE_PLANT];

        // The view test runs in world coordinates, before the camera offset is subtracted.
        if (!TileMap.overlapsView(x, y, 100, 200)) {
            return;
        }
        x -= TileMap.getCameraX();
        y -= TileMap.getCameraY();

        // A null tile slot draws nothing.
        if (tiles[idx] == null) {
            return;
        }
        Utils.drawImageTransformed(dest, tiles[idx], x, y, 36, rot);
    }

    public final int count() {
        return entries.length;
    }

    /**
     * Returns the same y field that setEntries sorts on.
     */
    public final int getSortKey(int index) {
        return entries[index][MapData.TYPE_PLANT];
    }
}
