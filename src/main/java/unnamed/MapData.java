package unnamed;

public final class MapData
{
    public int[][]     terrain;
    public int[][]     collision;
    public int[][]     objects;
    /**
     * Tile type codes 0 to 4; these are static but not final.
     */
    public static int
        TYPE_NONE  = 0,
        TYPE_SOLID = 1,
        TYPE_FLUID = 2,
        TYPE_PLANT = 3,
        TYPE_PATH  = 4;
    public int[][]     decor;
}
