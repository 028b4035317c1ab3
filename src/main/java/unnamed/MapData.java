package unnamed;

public final class MapData
{
    public int[][]     terrain;
    public int[][]     collision;
    public int[][]     objects;
    /**
     * The columns of an objects row (tile, rotation, x, y) and the row's length; these are static
     * but not final.
     */
    public static int
        COL_TILE     = 0,
        COL_ROTATION = 1,
        COL_X        = 2,
        COL_Y        = 3,
        COLUMNS      = 4;
    public int[][]     decor;
}
