/*
 * Holds a public two-dimensional cell array that neither constructor fills, so cells stays null
 * until it is assigned from outside.
 */
package unnamed;

public final class Grid {
    public int[][] cells;

    public Grid() {
    }

    public Grid(int w2, int h2) {
    }
}
