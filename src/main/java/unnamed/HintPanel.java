/*
 * Draws a hint bar along the bottom of the screen: the two soft-key labels, plus one extra line
 * that depends on the class of `board.focused` and on `board.screenId`. For a focused list panel
 * on certain screens, it looks up a list child by a fixed id and draws its "page/pages" counter
 * between two arrow images. The counter's box width is kept in `boxWidth` so other code can read
 * it. The widget never takes focus, and most lifecycle hooks are empty; deactivating it consumes
 * pending keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class HintPanel extends Widget {
	private String primaryText;
	private String secondaryText;
	private ScrollableListPanel selectedItem;
	public int boxWidth = 0;

	public HintPanel(byte lbl, String string,
			 String string1, short x,
			 short y, short width, short height,
			 PanelScreen pnlscr) {
		
		// The height is always 20, whatever `height` argument is passed. `layoutForScreen` runs
		// before the two texts are assigned.
		super(lbl, x, y, width, (short) 20, pnlscr);
		layoutForScreen();
		primaryText = string;
		secondaryText = string1;
	}

	public final void paint(Graphics g) {
		UiPainter.drawSoftKeys(g, primaryText, secondaryText);
		// Baseline for the hint line: one font height up from the bottom edge, then three pixels
		// down.
		final int y = GameCanvas.screenHeight - GameCanvas.fontHeight + 3;
		String text;
		// Board, sprite and item-row focus show a fixed hint string, except on the listed screen
		// ids, where an empty string is drawn instead.
		if (board.focused instanceof BoardScreen
			|| board.focused instanceof InteractiveSprite
			|| board.focused instanceof ItemRow
		) {
			g.setColor(13164957);
			text = "";
			switch (board.screenId) {
				case 9:
				case 34:
				case 85:
				case 205:
				case 207:
				case 225:
				case 227:
				case 231:
				text = "";
				break;
				default:
					text = "0\u952e\u5feb\u901f\u67e5\u770b";
			}

			// Anchor 17 is HCENTER|TOP, so the text is centred on half the screen width.
			g.drawString(text, GameCanvas.screenWidth >> 1, y,
					17);
		} else if (board.focused instanceof ActionButton) {
			// For an action button, only screens 58, 63, 71 and 72 draw a line; on other ids
			// nothing beyond the soft keys appears.
			switch (board.screenId) {
				case 58:
				case 63:
				case 71:
				case 72:
					g.setColor(13164957);
					g.drawString("\u6309#\u952e\u6e05\u7a7a\u8f93\u5165", GameCanvas.screenWidth >> 1, y,
							17);
					break;
			}
		} else if (board.focused instanceof ScrollableListPanel) {
			switch (board.screenId) {
				case 12:
				case 35:
				case 40:
				case 47:
				case 50:
				case 60:
				case 78:
				case 211:
					// The found child is cast straight to `ScrollableListPanel` and kept in
					// `selectedItem`, which `drawItemCount` reads. Each group of screen ids uses a
					// different child id.
					selectedItem = (ScrollableListPanel) board
							.findChildById(7);
					drawItemCount(g);
					break;
				case 44:
				case 203:
				case 204:
					selectedItem = (ScrollableListPanel) board
							.findChildById(194);
					drawItemCount(g);
					break;
				case 62:
					selectedItem = (ScrollableListPanel) board
							.findChildById(159);
					drawItemCount(g);
					break;
			}
		}
	}

	private void drawItemCount(Graphics g) {
		// An empty list draws nothing and leaves `boxWidth` at its previous value.
		if (selectedItem.items.getSize() == 0)
			return;
		int y = GameCanvas.screenHeight - GameCanvas.fontHeight + 5;
		String itemcnt = selectedItem.currentPage + "/"
				+ selectedItem.pageCount;
		int itemcntWidth = UIImages.arrowFocus.getWidth();
		// The box is a 20-pixel gap plus the text plus two arrows. For example, arrow width 8 and
		// "2/5" of width 18 give 20+18+16 = 54. On a 240-wide screen the left arrow sits at x 93,
		// the right arrow at 93+54-8 = 139, and the text at 10+93+8 = 111.
		boxWidth = 20 + GameCanvas.font.stringWidth(itemcnt)
				+ (itemcntWidth << 1);

		Utils.drawImageTransformed(g, UIImages.arrowFocus, ( GameCanvas.screenWidth - boxWidth) >> 1, y,
				0, 3);
		Utils.drawImageTransformed(g, UIImages.arrowFocus, (( GameCanvas.screenWidth - boxWidth) >> 1)
				+ boxWidth - itemcntWidth, y, 0,
				0);
		g.setColor(16777215);
		g.drawString(itemcnt, 10 + (( GameCanvas.screenWidth - boxWidth) >> 1)
				+ itemcntWidth, y - 4,
				0);
	}

	protected final void onDeactivate() {
		// Key 14 is consumed only when consuming key 17 returns false; key 18 is consumed every
		// time.
		if (!GameCanvas.consumeKey(17))
			GameCanvas.consumeKey(14);
		GameCanvas.consumeKey(18);
	}

	public final void setPrimaryText(String string) {
		primaryText = string;
		GameCanvas.font.stringWidth(primaryText);
	}

	public final void setSecondaryText(String string) {
		secondaryText = string;
		GameCanvas.font.stringWidth(secondaryText);
	}

	public final void update() {
	}

	protected final boolean canFocus() {
		return false;
	}

	public final void onRelease() {
	}

	public final void onActivate() {
	}

	protected final void onShow() {
	}

	protected final void onHide() {
	}

	public final void attachChild(Widget gtwdgt) {
	}

	public final void paintSelection(Graphics g) {
	}

	public final void paintOverlay(Graphics graphics) {
	}
}
