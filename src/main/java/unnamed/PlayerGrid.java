/*
 * A Drawable that only stores position and size. draw, setVisible and setRotation do nothing, and
 * getWidth and getHeight return 0 whatever was set. The constructor sets up a fixed pattern and a
 * cells table of rowCount rows by 8 columns, all zero, and starts inactive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerGrid extends Drawable {
	private int[] pattern;
	private int rowCount;
	private int columnStep;
	private int[][] cells;
	private int x;
	private int y;
	private int width;
	private int height;

	public PlayerGrid() {
		this.pattern = new int[] { 1, 0, 1, 2, 3, 3, 3 };
		this.rowCount = 1;
		this.columnStep = 1;
		this.cells = new int[this.rowCount][8];
		this.active = false;
	}

	public final void draw(Graphics graphics) {
	}

	public final int getHeight() {
		return 0;
	}

	public final int getWidth() {
		return 0;
	}

	public final void setVisible(boolean visible) {
	}

	public final void setRotation(int rotation) {
	}

	public final void setX(int value) {
		this.x = value;
	}

	public final void setY(int value) {
		this.y = value;
	}

	public final void setWidth(int value) {
		this.width = value;
	}

	public final void setHeight(int value) {
		this.height = value;
	}
}
