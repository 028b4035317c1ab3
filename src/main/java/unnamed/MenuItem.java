/*
 * Models a rectangular menu entry that can hold child entries, a wrapped title and a body text;
 * the shared MarkupTextRenderer turns each text into an ItemLayout. Each paint method combines a
 * background, the body or the children, and an outline. paintChildren lays the children out left
 * to right from this item's corner on every paint, and the size setters scale design values to the
 * real screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class MenuItem {
	int x, y;
	int width, height;
	boolean visible;
	int spacing;
	int index;

	private EffectQueue items;
	private String body, hint, footer, caption;
	private String leftText, rightText;

	private ItemLayout titleBlock;
	private ItemLayout bodyBlock;

	public MenuItem(int body, int parent_index) {
		items = new EffectQueue();
		index = parent_index;
		visible = true;
	}

	public final void paintSelected(Graphics g) {
		UiPainter.drawPanel(g, 7, x, y, width, height);
		paintBodyBlock(g);
	}

	public final void paintHighlighted(Graphics g) {
		g.setColor(0, 26, 58);
		g.setClip(x, y, width, height);
		g.fillRect(x, y, width, height);
		paintChildren(g);
	}

	public final void paintFrame(Graphics g) {
		paintBorder(g);
		paintChildren(g);
		paintOutline(g);
	}

	public final void paintBorderless(Graphics g) {
		paintBorder(g);
		paintBodyBlock(g);
		paintOutline(g);
	}

	private void paintBorder(Graphics g) {
		UiPainter.drawGradientBackground(g, x, y, width, height);
	}

	private void paintOutline(Graphics g) {
		UiPainter.drawHighlightBox(g, x, y, width, height);
	}

	// Draws the title in a panel just below the bottom right corner of this item
	public final void paintTitleBlock(Graphics g) {
		if (titleBlock == null) {
			return;
		}
		int textWidth = titleBlock.getWidth();
		int textHeight = titleBlock.getHeight();
		int panelWidth = textWidth + 20;
		int panelHeight = textHeight + 20;
		int panelX = x + width - panelWidth;
		int panelY = y + height;
		// The panel adds 10 pixels on each side; for text 60 by 12 the panel is 80 by 32, and the
		// text starts 10 pixels in from its left and top.
		int textX = panelX + (panelWidth - textWidth >> 1);
		int textY = panelY + (panelHeight - textHeight >> 1);
		UiPainter.drawPanel(g, 4, panelX, panelY, panelWidth, panelHeight);

		titleBlock.setOffsetX(textX);
		titleBlock.setOffsetY(textY);
		titleBlock.drawItems(g);
	}
	
	/**
	 * Needs bodyBlock, which setBody leaves null for empty text, so setBody with non-empty text
	 * must run first; the block is centred horizontally at the item's top edge.
	 */
	private void paintBodyBlock(Graphics g) {
		int i = x + (width - bodyBlock.getWidth() >> 1);
		int j = y;
		bodyBlock.setOffsetX(i);
		bodyBlock.setOffsetY(j);
		bodyBlock.drawItems(g);
	}
	
	/**
	 * Rewrites each child's x and y so the children sit side by side, each starting where the
	 * previous width ends; only children with a body draw, one pixel in from their left edge.
	 */
	private void paintChildren(Graphics g) {
		int i = x;
		int j = y;
		for (int k = 0; k < items.getSize(); k++) {
			MenuItem child = (MenuItem) items.getAt(k);
			child.x = i;
			child.y = j;
			if (child.bodyBlock != null) {
				int xx = child.x + 1;
				int yy = child.y;
				child.bodyBlock.setOffsetX(xx);
				child.bodyBlock.setOffsetY(yy);
				child.bodyBlock.drawItems(g);
			}
			i += child.width;
		}
	}

	public final void setTitle(String title) {
		MarkupTextRenderer mtr = MarkupTextRenderer.getInstance();
		mtr.parseText(title);
		// The title wraps at half the screen width.
		titleBlock = mtr.wrapToWidth(GameCanvas.screenWidth >> 1);
	}

	// Scales a width given for a 240 pixel wide screen
	public final void setWidth(int width) {
		// For example, 120 on a 480 pixel wide screen becomes 240; the short cast truncates
		// results beyond its range.
		this.width = (short) (width * GameCanvas.screenWidth / 240);
	}

	// Scales a height given for a 320 pixel high screen
	public final void setHeight(int height) {
		this.height = (short) (height * GameCanvas.screenHeight / 320);
	}

	public final void addChild(MenuItem child) {
		items.addLast((Object) child);
	}

	public final MenuItem getChild(int index) {
		return (MenuItem) items.getAt(index);
	}

	/**
	 * widths and menuBody are read in parallel, so menuBody needs at least as many entries. Each
	 * child takes this item's current height, so setHeight should run first.
	 */
	public final void addChildren(short[] widths, String[] menuBody) {
		for (int i = 0, c = widths.length; i < c; i++) {
			MenuItem menu = new MenuItem(0, 0);
			menu.setWidth(widths[i]);
			menu.height = height;
			menu.setBody(menuBody[i]);
			items.addLast((Object) menu);
		}
	}

	public final void setBody(String body) {
		this.body = body;
		MarkupTextRenderer mtr = MarkupTextRenderer.getInstance();
		mtr.parseText(body);
		bodyBlock = mtr.buildBlock();
	}

	public final String getBody() {
		return body;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final String getHint() {
		return hint;
	}

	public final void setFooter(String footer) {
		this.footer = footer;
	}

	public final String getFooter() {
		return footer;
	}

	public final void setCaption(String caption) {
		this.caption = caption;
	}

	public final String getCaption() {
		return caption;
	}

	public final void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public final void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public final String getLeftText() {
		return leftText;
	}

	public final String getRightText() {
		return rightText;
	}
}
