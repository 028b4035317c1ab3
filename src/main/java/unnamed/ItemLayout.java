/*
 * Keeps a named copy of a queue of glyph items and lays them out in rows each time they are drawn,
 * storing every item's screen position as it goes. The constructor copies the source entries in
 * order, and drawItems walks the copy with the queue's cursor, shifted by the offsets set
 * beforehand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemLayout {
	private int offsetX;
	private int offsetY;
	int width;
	int height;
	EffectQueue items;
	private String name = "";

	/**
	 * Moves the source queue's cursor to its end while copying, so callers walking that queue must
	 * reset it afterwards; the items themselves are shared, not cloned.
	 */
	public ItemLayout(EffectQueue effectQueue, String name) {
		this.items = new EffectQueue();
		this.name = name;
		effectQueue.resetCursor();
		for (Object item = effectQueue.peekFirst(); item != null; item = effectQueue.next()) {
			this.items.addLast(item);
		}
	}

	/**
	 * Every entry must be a GlyphItem or the cast throws; a newline item still gets a position and
	 * its width is added before the row is reset.
	 */
	public final void drawItems(Graphics g) {
		int lineHeight = 0;
		int cursorX = 0;
		int cursorY = 0;
		this.items.resetCursor();
		GlyphItem glyphItem;
		for (glyphItem = (GlyphItem) this.items.peekFirst(); glyphItem != null; glyphItem = (GlyphItem) this.items.next()) {
			int advance = glyphItem.getWidth2();
			// The row height is the tallest item seen so far in the whole pass, not only in the
			// current row.
			if (glyphItem.getHeight2() > lineHeight) {
				lineHeight = glyphItem.getHeight2();
			}
			int x = cursorX + this.offsetX;
			int y = cursorY + this.offsetY;
			glyphItem.xPos = x;
			glyphItem.yPos = y;
			cursorX += advance;
			// 换行项只推进行位置，不绘制
			if (glyphItem.kind == 2) {
				cursorX = 0;
				cursorY += lineHeight;
			} else {
				glyphItem.draw(g);
			}
		}
	}

	public final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final boolean hasName(String name) {
		if (this.name.equals(name)) {
			return true;
		}
		return false;
	}
}
