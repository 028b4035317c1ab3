/*
 * Holds one laid-out piece of marked-up text and paints it: kind 0 is a single character in its
 * own colour, kind 1 is an item icon from UIImages.itemIcons, and any other kind paints nothing.
 * The reported size comes from the icon for kind 1 and from the stored width and height for every
 * other kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import view.canvas.GameCanvas;

final class GlyphItem {
	int kind;
	int width;
	int height;
	int xPos;
	int yPos;
	int color;
	char character;
	int imageIndex;

	public GlyphItem(MarkupTextRenderer renderer, int kind) {
		this.kind = kind;
	}

	public final void draw(Graphics graphics) {
		switch (kind) {
			case 0:
				graphics.setColor(color);
				graphics.setFont(GameCanvas.font);
				// Anchor 20 is TOP|LEFT, so xPos and yPos give the glyph's top-left corner.
				graphics.drawChar(character, xPos, yPos, 20);
				break;
			case 1:
				Image image = UIImages.itemIcons[imageIndex];
				int x = xPos;
				int y = yPos;
				if (image != null) {
					graphics.drawImage(image, x, y, 20);
				}
				break;
		}
	}

	public final int getWidth2() {
		switch (kind) {
			case 0:
				return width;
			case 1:
				return UIImages.itemIcons[imageIndex].getWidth();
			case 2:
				return width;
			default:
				return width;
		}
	}

	public final int getHeight2() {
		switch (kind) {
			case 0:
				return height;
			case 1:
				return UIImages.itemIcons[imageIndex].getHeight();
			case 2:
				return height;
			default:
				return height;
		}
	}
}
