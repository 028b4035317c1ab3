/*
 * Renders a tile map through an off-screen buffer that wraps around in both directions.
 * `createBuffer` sizes the buffer. `setTiles` supplies the tile images plus the index and flip
 * grids and forces a full redraw on the next scroll. Each `scrollTo` redraws either the whole
 * buffer or only the tiles newly brought into range, writing each tile into the buffer cell at
 * (column mod `viewCols`, row mod `viewRows`). `paint` then draws the buffer in four clipped
 * pieces so the wrapped cells appear in map order. `createBuffer` and `setTiles` must run before
 * `scrollTo`, and `scrollTo` before `paint`.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer {
	private Image buffer;
	private Graphics bufferGraphics;
	private int tileWidth;
	private int tileHeight;
	private int bufferWidth;
	private int bufferHeight;
	private int viewRows;
	private int viewCols;
	private boolean needsRedraw;
	private int offsetX;
	private int offsetY;
	private int scrollX;
	private int scrollY;
	private int renderX;
	private int renderY;
	private int tileRow;
	private int tileCol;
	private int lastRow;
	private int lastCol;
	private int mapCols;
	private int mapRows;
	private Image[] tileImages;
	private int[][] tileIndices;
	private int[][] tileFlips;

	/**
	 * Arguments are stored as `mapCols`, `mapRows`, `tileWidth` and `tileHeight`, in that order.
	 * `needsRedraw` stays false until `setTiles` is called.
	 */
	public TileMapRenderer(int i, int j, int k, int l) {
		scrollX = 0;
		scrollY = 0;
		renderX = 0;
		renderY = 0;
		tileRow = 0;
		tileCol = 0;
		lastRow = 0;
		lastCol = 0;
		mapCols = i;
		mapRows = j;
		tileWidth = k;
		tileHeight = l;
	}

	public final void setTiles(Image[] images, int[][] ai, int[][] ai1) {
		needsRedraw = true;
		tileImages = images;
		tileIndices = ai;
		tileFlips = ai1;
	}

	
	public final void createBuffer(int i, int j) {
		// The buffer is one tile wider and two tiles taller than the requested view. For example,
		// 176x208 with 16-pixel tiles gives 192x240, `viewCols` 12 and `viewRows` 15.
		bufferWidth = i + tileWidth;
		bufferHeight = j + tileHeight + tileHeight;
		viewRows = bufferHeight / tileHeight;
		viewCols = bufferWidth / tileWidth;
		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();	
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, buffer.getWidth(),
				buffer.getHeight());
	}

	
	public final void scrollTo(int i, int j) {
		scrollX = i;
		scrollY = j;
		// For example, scrolling to (40, 70) with 16-pixel tiles gives `tileRow` 4 and `tileCol`
		// 2.
		tileRow = scrollY / tileHeight;
		tileCol = scrollX / tileWidth;
		if (needsRedraw) {
			drawTiles(bufferGraphics, tileImages, tileIndices,
					tileFlips, tileRow, tileRow + viewRows, tileCol,
					tileCol + viewCols, 0, 0);
			renderX = scrollX / tileWidth * tileWidth;
			renderY = scrollY / tileHeight * tileHeight;			
			lastRow = tileRow;
			lastCol = tileCol;
			// `offsetX` holds the row wrap point and `offsetY` the column wrap point; for example,
			// `tileRow` 17 with `viewRows` 15 gives 2.
			offsetX = tileRow % viewRows;
			offsetY = tileCol % viewCols;
			needsRedraw = false;
			return;
		}
		// Nothing is redrawn while the scroll stays inside the same tile. Otherwise, only the
		// column strip that came into range and the row strip that came into range are drawn.
		// Moving right draws from `lastCol+viewCols` up to `tileCol+viewCols`, and moving left
		// draws from `tileCol` up to `lastCol`; rows work the same way.
		if (tileRow - lastRow != 0 || tileCol - lastCol != 0) {
			if (tileCol - lastCol > 0)
				drawTiles(bufferGraphics, tileImages, tileIndices,
						tileFlips, tileRow, tileRow + viewRows,
						lastCol + viewCols, tileCol + viewCols, 0, 0);
			else
				drawTiles(bufferGraphics, tileImages, tileIndices,
						tileFlips, tileRow, tileRow + viewRows,
						tileCol, lastCol, 0, 0);
			if (tileRow - lastRow > 0)
				drawTiles(bufferGraphics, tileImages, tileIndices,
						tileFlips, lastRow + viewRows, tileRow
								+ viewRows, tileCol, tileCol
								+ viewCols, 0, 0);
			else
				drawTiles(bufferGraphics, tileImages, tileIndices,
						tileFlips, tileRow, lastRow, tileCol, tileCol
								+ viewCols, 0, 0);
			offsetX = tileRow % viewRows;
			offsetY = tileCol % viewCols;
			lastRow = tileRow;
			lastCol = tileCol;
			// Same value as the floor-to-tile formula used in the full redraw.
			renderX = tileCol * tileWidth;
			renderY = tileRow * tileHeight;
		}
	}

	
	public final void paint(Graphics g) {
		// the buffer wraps around, so it is drawn in four clipped parts
		int dx = scrollX - renderX;
		int dy = scrollY - renderY;
		// `xTop` is the pixel width of buffer columns before the wrap point, and `xBottom` the
		// width from there to the buffer's right edge. For example, `viewCols` 12, `offsetY` 2 and
		// 16-pixel tiles give 32 and 160.
		int xTop = offsetY * tileWidth;
		int xBottom = (viewCols - offsetY) * tileWidth;
		int yTop = offsetX * tileHeight;
		int yBottom = (viewRows - offsetX) * tileHeight;
		int leftTop_x = 0 - dx;
		int leftTop_y = 0 - dy;
		int rightTop_x = xBottom - dx;
		int rightTop_y = leftTop_y;
		int leftBottom_x = leftTop_x;
		int leftBottom_y = yBottom - dy;
		int rightBottom_x = rightTop_x;
		int rightBottom_y = leftBottom_y;
		int leftTop_View_x = 0 - xTop - dx;
		int leftTop_View_y = 0 - yTop - dy;
		// The first piece shifts the buffer by `xTop` and `yTop`, so the wrap-point cell lands at
		// the screen origin. The other three redraw buffer column 0 at `xBottom` and/or row 0 at
		// `yBottom`, so the wrapped part follows on.
		clipDraw(g, buffer, leftTop_x, leftTop_y, xBottom, yBottom,
				leftTop_View_x, leftTop_View_y);
		clipDraw(g, buffer, rightTop_x, rightTop_y, xTop, yBottom, rightTop_x,
				leftTop_View_y);
		clipDraw(g, buffer, leftBottom_x, leftBottom_y, xBottom, yTop,
				leftTop_View_x, leftBottom_y);
		clipDraw(g, buffer, rightBottom_x, rightBottom_y, xTop, yTop,
				rightBottom_x, rightBottom_y);
	}

	private void clipDraw(Graphics g, Image image,
			int i, int j, int k, int l,
			int i1, int j1) {
		g.setClip(i, j, k, l);
		g.drawImage(image, i1, j1, 20);
		g.setClip(0, 0, bufferWidth, bufferHeight);
	}

	private void drawTiles(Graphics g,
			Image[] aimage, int[][] ai,
			int[][] ai1, int i, int j, int k, int l, int i1, int j1) {
		// The first grid index is a row, yet it is clamped to `mapCols`; the second is a column,
		// clamped to `mapRows`. Negative starts are clamped to 0.
		for (int x = i >= 0 ? i : 0; x < (j > mapCols ? mapCols : j); x++) {
			for (int y = k >= 0 ? k : 0; y < (l > mapRows ? mapRows : l); y++) {
				// `ox` is the buffer column cell and `oy` the buffer row cell, both wrapped by the
				// view size.
				int ox = y % viewCols;
				int oy = x % viewRows;
				int rX = ox * tileWidth;
				int rY = oy * tileHeight;

				int tile = ai[x][y];
				// A negative index clears that buffer cell to the background colour.
				// Flip values 0..3 pass transforms 0, 2, 1 and 3, and any other value draws
				// nothing.
				if (tile < 0) {
					g.setColor(0);
					g.fillRect(rX, rY, tileWidth, tileHeight);
				}
				if (tile >= 0) {
					Image imgTile = aimage[tile];

					// Anchor 20 is TOP|LEFT, so each tile's top-left corner sits at its cell
					// origin.
					switch (ai1[x][y]) {
					case 0: {
						Utils.drawImageAnchored(g, imgTile, rX, rY,
								0, 20);
						break;
					}
					case 1: {
						Utils.drawImageAnchored(g, imgTile, rX, rY,
								2, 20);
						break;
					}						
					case 2: {
						Utils.drawImageAnchored(g, imgTile, rX, rY,
								1, 20);
						break;
					}											
					case 3: {
						Utils.drawImageAnchored(g, imgTile, rX, rY,
								3, 20);
						break;
					}							
					}
				}
			}
		}
	}
}
