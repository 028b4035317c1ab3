/*
 * Holds a stage's type number with its drawable frames and its TileMapLoader; all three fields are
 * public and set by the constructor.
 */
package unnamed;

public final class StageData {

    public int type;
    public Drawable[] frames;
    public TileMapLoader info;

    public StageData(int t, Drawable[] frms, TileMapLoader inf) {
        type = t;
        frames = frms;
        info = inf;
    }
}
