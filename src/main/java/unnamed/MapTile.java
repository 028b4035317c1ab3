/*
 * Holds one shared, mutable pair of x and y offsets.
 */
package unnamed;

public final class MapTile {
    public static MapTile shared = new MapTile();
    public int offsetX;
    public int offsetY;
}
