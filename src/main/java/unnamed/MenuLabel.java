/*
 * Holds one selectable menu entry: its text, index, bounds and selected/enabled flags. `paint`
 * picks one of four text colours from those two flags. A selected entry gets a gradient frame
 * behind its text, and only an enabled selected entry also gets a highlight box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuLabel {
	private String text;
	int index;
	ByteStream owner;
	int x;
	int y;
	int width;
	int height;
	boolean selected;
	boolean enabled;

	public MenuLabel( SelectionMenu slctngrp ,String string,
			int i) {
		new EffectQueue();
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		enabled = true;
		
		text = string;
		index = i;
	}

	public MenuLabel( SelectionMenu slctngrp, String string,
			int i, boolean flag) {
		new EffectQueue();
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		enabled = true;
		text = string;
		index = i;
		// `enabled` is first set to true and then replaced by the caller's flag.
		enabled = flag;
	}

	public final void paint(Graphics g) {
		if (enabled) {

			if (selected) {
				paintFrame(g);
				// The text is centred on the middle of the width with its top at `y`; for example,
				// x 10 and width 60 give a centre of 40.
				int textCenterX = x + (width >> 1);
				int textCenterY = y;
				g.setColor(255, 249, 157);
				g.drawString(text, textCenterX,  textCenterY,
						17);
				// The highlight box is drawn after the text, so it lies on top of it.
				UiPainter.drawHighlightBox(g, x, y, width, height);
			} else {
				int textCenterX = x + (width >> 1);
				int textCenterY = y;
				g.setColor(243, 157, 119);
				g.drawString(text, textCenterX, textCenterY,
						17);
			}
		} else if (selected) {
			paintFrame(g);
			int textCenterX = x + (width >> 1);
			int textCenterY = y;
			g.setColor(11184810);
			g.drawString(text, textCenterX, textCenterY,
					17);
		} else {
			int textCenterX = x + (width >> 1);
			int textCenterY = y;
			g.setColor(5592405);
			g.drawString(text, textCenterX, textCenterY,
					17);
		}
	}

	private void paintFrame(Graphics g) {
		UiPainter.drawGradientBackground(g, x, y, width,
				height);
	}
}
