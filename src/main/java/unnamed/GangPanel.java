/*
 * Shows marked-up text in a panel widget, in one of two modes chosen by group: group 0 scrolls the
 * wrapped text by pixels with a side bar, and group 1 splits it into pages of whole lines.
 * loadPage wraps the text and sets contentHeight, which paint, key handling in onDeactivate and
 * pointer handling in onShow all read; in group 1 it also resets page and sets pageCount. The
 * select keys or a bottom-left tap run handleCommand, which acts on the owning screen's id by
 * filling and showing the SelectionMenu, opening an LCDUI input form or sending a network command.
 * Menu choices come back through onRelease and onHide into handleSelection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import view.canvas.GameCanvas;

public final class GangPanel extends Widget {
	/**
	 * These sizes are static, so every panel shares them. Each constructor rescales them from a
	 * 240x320 base, and the last panel built sets them for all the others.
	 */
	private static int buttonWidth = 30;
	private static int buttonHeight = 15;
	private static int scrollAreaWidth = 5;
	private int heroId;
	ProgressBar2 scrollBar;
	private String content;
	private int contentHeight;
	private ItemLayout layout;
	/**
	 * page is zero-based. pageCount is set only by loadPage in group 1.
	 */
	int page;
	int pageCount;
	/**
	 * Pixel offset of the text in group 0. The scroll handlers keep it between 0 and contentHeight
	 * minus height.
	 */
	private int scrollY;
	public int roleType;
	/**
	 * Set through isKeyPressed. Case 80 of handleCommand reads it to choose which rename form to
	 * open.
	 */
	private int action;

	public GangPanel(byte kind, short x, short y, short width, short height, byte group, PanelScreen panel) {
		super(kind, x, y, width, height, panel);
		this.contentHeight = 0;
		layoutForScreen();
		// A 480-pixel-wide screen gives buttonWidth 30*480/240 = 60.
		buttonWidth = 30 * GameCanvas.screenWidth / 240;
		buttonHeight = 15 * GameCanvas.screenHeight / 320;
		scrollAreaWidth = 5 * GameCanvas.screenWidth / 240;
		this.group = group;
		this.selectable = true;
		this.scrollBar = new ProgressBar2();
		this.painter = new SelectionMenu();
	}

	public final void onDeactivate() {
		switch (this.group) {
		case 0:
			// When the whole text fits, keys 11 and 13 leave the panel at once. Otherwise each one
			// moves scrollY by 30 and leaves only after reaching an end. For example, with
			// contentHeight 250, height 100 and scrollY 130, key 13 gives 160, which is clamped to
			// 150 before leaving.
			if (this.contentHeight < this.height) {
				if (this.tryHoldKey(11)) {
					this.navigate(this.board);
				} else if (this.tryHoldKey(13)) {
					this.navigate(this.board);
				}
			} else if (this.tryHoldKey(11)) {
				this.scrollY -= 30;
				if (this.scrollY <= 0) {
					this.scrollY = 0;
					this.navigate(this.board);
				}
			} else if (this.tryHoldKey(13)) {
				this.scrollY += 30;
				if (this.scrollY >= this.contentHeight - this.height) {
					this.scrollY = (this.contentHeight - this.height);
					this.navigate(this.board);
				}
			}

			// In group 0, keys 10 and 12 always leave the panel, whatever the scroll position.
			if (this.tryPressKey(10)) {
				this.navigate(this.board);
			} else if (this.tryPressKey(12)) {
				this.navigate(this.board);
			}
			break;
		case 1:
			// In group 1, keys 11 and 13 leave the panel, while keys 10/15 and 12/16 turn the
			// page.
			if (this.tryPressKey(11)) {
				this.navigate(this.board);
			} else if (this.tryPressKey(13)) {
				this.navigate(this.board);
			} else if (this.tryPressKey(10) || this.tryPressKey(15)) {
				this.prevPage();
			} else if (this.tryPressKey(12) || this.tryPressKey(16)) {
				this.nextPage();
			}
			break;
		default:
			break;
		}

		// Keys 14 and 17 run the screen command in either group.
		if (this.tryPressKey(14) || this.tryPressKey(17)) {
			this.handleCommand();
		}
	}

	/**
	 * The page is clamped at 0, and the scroll bar effect restarts even when the page does not
	 * change.
	 */
	public final void prevPage() {
		this.page--;
		if (this.page <= 0) {
			this.page = 0;
		}
		this.scrollBar.startEffect();
	}

	/**
	 * The page is clamped to the last index, pageCount minus 1.
	 */
	public final void nextPage() {
		this.page += 1;
		if (this.page >= this.pageCount - 1) {
			this.page = (this.pageCount - 1);
		}
		this.scrollBar.startEffect();
	}

	/**
	 * The action depends only on the owning board's screenId. Ids with no case do nothing.
	 */
	private void handleCommand() {
		switch (this.board.screenId) {
		case 10: {
			String prompt = "Xin vui lòng nhập các chi tiết băng đảng";
			String title = "Gang chi tiết";

			Form form = new Form(title);
			TextField field = new TextField(prompt, "", 100, 0);
			Command okCommand = new Command("Xác nhận", 4, 0);
			Command backCommand = new Command("Quay trở lại", 2, 1);
			form.append(field);
			form.addCommand(okCommand);
			form.addCommand(backCommand);
			// The listener gets this panel and both commands. Showing the form replaces the game
			// canvas on the display.
			form.setCommandListener(new TextInputListener2(this, okCommand, field, backCommand));
			GameCanvas.midlet.display.setCurrent(form);
			return;
		}
		case 11:
			// Panel 11 opens its menu only when the selected shape has guild rank 9. Otherwise the key
			// does nothing.
			if (GameController.getSelectedShape().getGuildRank() == 9) {
				// The same SelectionMenu is reused for every menu. addItems loads the label and
				// code tables for the current screen before show makes the menu visible.
				this.painter.addItems(GameMenuTables.announcementLabels, GameMenuTables.guildSettingsCodes);
				this.painter.show();
				return;
			}
			break;
		case 13:
			this.painter.addItems(GameMenuTables.acceptRouteLabels, GameMenuTables.acceptRouteCodes);
			this.painter.show();
			return;
		case 14:
			this.painter.addItems(GameMenuTables.missionLabels, GameMenuTables.missionCodes);
			this.painter.show();
			return;
		case 26:
			this.painter.addItems(GameMenuTables.mailLabels, GameMenuTables.mailCodes);
			this.painter.show();
			return;
		case 31:
			this.painter.addItems(GameMenuTables.claimLabels, GameMenuTables.teamCodes);
			this.painter.show();
			return;
		case 45:
			return;
		// The scene is popped first. Then roleType decides what follows: 0 does nothing more, 1
		// loads the novice UI files and 2 sends command 131242.
		case 65:
			SceneManager.getInstance().popScene();

			switch (this.roleType) {
			case 0:
				return;
			case 1:
				UiFormLoader.getInstance().loadFormFiles("/ui/dat/noviceMM.ui", 102,
						true, "/ui/dat/noviceMM.dat");
				return;
			case 2:
				NetworkClient.getInstance().sendCommand(131242);
				break;
			default:
				break;
			}
			return;
		case 80:
			// After the pop and the send, action 1 opens the name-only form and action 2 opens the
			// name and password form. Any other action stops there.
			SceneManager.getInstance().popScene();
			NetworkClient.getInstance().sendCommand(131243);
			if (this.action == 1) {
				showRoleRenameForm();
				return;
			}
			if (this.action == 2) {
				Form form = new Form("Sửa đổi tên vai trò và mật khẩu");
				Form errorForm = new Form("Lôi");
				TextField nameField = new TextField("Vui lòng chỉnh sửa tên vai trò", "", 6, 0);
				TextField passwordField = new TextField("Xin vui lòng thay đổi mật khẩu của bạn",
						"", 15, 0);
				TextField confirmField = new TextField("Xác nhận mật khẩu", "", 15, 0);
				Command emptyCommand = new Command("", 4, 0);
				Command okCommand = new Command("Xác nhận", 4, 0);
				Command backCommand = new Command("Quay trở lại", 2, 1);
				form.append(nameField);
				form.append(passwordField);
				form.append(confirmField);
				form.addCommand(okCommand);
				form.addCommand(backCommand);
				form.append("Đầu vào không thể vượt quá 15 ký tự");
				form.setCommandListener(new RegisterListener(this, okCommand, nameField, passwordField,
						confirmField, errorForm, backCommand));
				// The error form reuses the main form's back command object, and emptyCommand is
				// its only other command.
				errorForm.addCommand(emptyCommand);
				errorForm.addCommand(backCommand);
				errorForm.setCommandListener(new ClearFormListener(this, emptyCommand, backCommand,
						errorForm, nameField, passwordField, form));
				GameCanvas.midlet.display.setCurrent(form);
				return;
			}
			break;
		case 82: {
			GangPanel target = (GangPanel) SceneManager.getInstance().findById(82).findChildById(171);
			// The panel with id 171 on scene 82 is cast to GangPanel, so that child must be one.
			// Its heroId is sent as a four-byte int body.
			int id = target.heroId;

			ByteStream stream;
			(stream = new ByteStream()).writeInt(id);
			// The hero id is written as a four-byte int and sent as the body of command 983049.
			NetworkClient.getInstance().sendCommandWithBody(983049, stream);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Static, so it can be called without a panel. It builds the name form with a six-character
	 * field, plus an error form whose listener gets the same field and main form so it can return
	 * to them.
	 */
	public static void showRoleRenameForm() {
		Form form = new Form("Sửa đổi các tên vai trò");
		Form errorForm = new Form("Lôi");
		TextField nameField = new TextField("Vui lòng chỉnh sửa tên vai trò", "", 6, 0);
		Command emptyCommand = new Command("", 4, 0);
		Command okCommand = new Command("Xác nhận", 4, 0);
		Command backCommand = new Command("Quay trở lại", 2, 1);
		form.append(nameField);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.append("Đầu vào không thể có hơn sáu ký tự");
		form.setCommandListener(new UsernameListener(okCommand, nameField, errorForm, backCommand));
		errorForm.addCommand(emptyCommand);
		errorForm.addCommand(backCommand);
		errorForm.setCommandListener(new ClearAndReturnListener(emptyCommand, backCommand, errorForm,
				nameField, form));
		GameCanvas.midlet.display.setCurrent(form);
	}

	/**
	 * Group 0 draws the layout shifted up by scrollY inside the panel clip, then draws the side
	 * bar to the right of the panel.
	 */
	public final void paint(Graphics graphics) {
		switch (this.group) {
		case 0: {
			if (this.layout != null) {
				short left = this.x;
				int top = this.y - this.scrollY;
				graphics.setClip(this.x, this.y, this.width, this.height);
				this.layout.setOffsetX(left);
				this.layout.setOffsetY(top);
				this.layout.drawItems(graphics);
				Utils.resetClip(graphics);
				// frame the panel when the whole text fits without scrolling
				if (this.isSelected() && this.height >= this.contentHeight) {
					UiPainter.drawHighlightBox(graphics, this.x, this.y, this.width, this.height);
				}
			}
			int barX = this.x + this.width;
			short barY = this.y;
			int range;
			if ((range = this.contentHeight - this.height) > 0) {
				// For example, contentHeight 250, height 100 and scrollY 75 give range 150 and
				// barPos 250*75/150 = 125. The bar is drawn only while range is positive.
				int barPos = this.contentHeight * this.scrollY / range;
				this.scrollBar.paintBar(graphics, barX, barY, barPos);
			}
			return;
		}
		// Both screen branches draw the same way. The selected panel adds the next-button effect
		// on top, and the blink is drawn last.
		case 1:
			switch (this.board.screenId) {
			case 85: {
				this.paintPageBar(graphics);
				int centerX = this.x + (this.width >> 1);
				int buttonY = this.y + this.height + 6;
				this.scrollBar.drawEffect(graphics, 2, centerX, buttonY, 30);
				this.paintPageInfo(graphics, centerX, buttonY);
				this.paintPageButtons(graphics, centerX, buttonY);
				if (this.isSelected()) {
					this.paintNextButton(graphics);
				}
				this.paintPrevButton(graphics);
				return;
			}
			default: {
				this.paintPageBar(graphics);
				int centerX = this.x + (this.width >> 1);
				int buttonY = this.y + this.height + 6;
				this.scrollBar.drawEffect(graphics, 2, centerX, buttonY, 30);
				this.paintPageInfo(graphics, centerX, buttonY);
				this.paintPageButtons(graphics, centerX, buttonY);
				if (this.isSelected()) {
					this.paintNextButton(graphics);
				}
				this.paintPrevButton(graphics);
				return;
			}
			}
		default:
			break;
		}
	}

	private void paintPageBar(Graphics graphics) {
		if (this.layout == null) {
			return;
		}
		// a page holds as many whole text lines as fit in the panel
		int pageHeight = this.height / GameCanvas.fontHeight * GameCanvas.fontHeight;
		short left = this.x;
		// With height 100 and fontHeight 14, a page is 98 pixels, so page 2 shifts the text up by
		// 196. The clip uses the same 98, which hides any partial line at the bottom.
		int top = this.y - this.page * pageHeight;
		int clipHeight = this.height / GameCanvas.fontHeight * GameCanvas.fontHeight;
		graphics.setClip(this.x, this.y, this.width, clipHeight);
		this.layout.setOffsetX(left);
		this.layout.setOffsetY(top);
		this.layout.drawItems(graphics);
		Utils.resetClip(graphics);
	}

	private void paintPageButtons(Graphics graphics, int centerX, int buttonY) {
		// The markers are hidden only when the panel is strictly taller than the text. When the
		// heights are equal they are still drawn.
		if (this.height > this.contentHeight) {
			return;
		}
		graphics.setColor(16775581);
		// In MIDP, anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so the two markers sit just outside
		// the button area on either side of the centre.
		graphics.drawString("*", centerX - (buttonWidth >> 1) - 8, buttonY - (GameCanvas.fontHeight >> 1), 24);
		graphics.drawString("#", centerX + (buttonWidth >> 1) + 8, buttonY - (GameCanvas.fontHeight >> 1), 20);
	}

	private void paintNextButton(Graphics graphics) {
		int centerX = this.x + (this.width >> 1);
		int buttonY = this.y + this.height + 6;
		this.scrollBar.drawEffect(graphics, 3, centerX, buttonY, 30);
		this.paintPageInfo(graphics, centerX, buttonY);
	}

	private void paintPrevButton(Graphics graphics) {
		int centerX = this.x + (this.width >> 1);
		int buttonY = this.y + this.height + 6;
		this.scrollBar.drawBlink(graphics, 2, centerX, buttonY, 30);
	}

	private void paintPageInfo(Graphics graphics, int centerX, int buttonY) {
		if (this.height > this.contentHeight) {
			return;
		}
		// The page number is shown one-based, for example "1/3" for page index 0.
		int shownPage = this.page + 1;
		int textY = buttonY - (GameCanvas.fontHeight >> 1);
		graphics.setColor(16777215);
		graphics.drawString(new StringBuffer().append(shownPage).append("/").append(this.pageCount).toString(),
				centerX, textY, 17);
	}

	/**
	 * The text is parsed and wrapped to the panel width. If wrapping gives null, the previous
	 * layout, contentHeight and pageCount are kept.
	 */
	public final void loadPage(String text) {
		this.content = text;
		MarkupTextRenderer.getInstance().parseText(text);
		ItemLayout wrapped = MarkupTextRenderer.getInstance().wrapToWidth(this.width);

		if (wrapped != null) {
			// group 0 scrolls the text, group 1 splits it into pages
			switch (this.group) {
			case 0:
				this.layout = wrapped;
				this.contentHeight = wrapped.getHeight();
				// When height is not positive, a fixed 20 is used instead, which avoids dividing
				// by zero.
				if (this.height <= 0) {
					this.scrollBar.setRange(20, this.height, this.contentHeight);
					break;
				}
				// For example, contentHeight 250 over height 100 gives 2, so the first range
				// argument is 40.
				this.scrollBar.setRange(this.contentHeight / this.height * 20, this.height, this.contentHeight);
				return;
			case 1:
				this.layout = wrapped;
				this.contentHeight = wrapped.getHeight();
				this.page = 0;

				// The page count rounds up over whole-line pages, so 250/98 gives 3. height must
				// be positive in group 1.
				int pageHeight = this.height / GameCanvas.fontHeight * GameCanvas.fontHeight;
				// If the panel is shorter than one line, the raw height is used as the page size.
				if (pageHeight <= 0) {
					pageHeight = this.height;
				}
				if (this.contentHeight % pageHeight == 0) {
					this.pageCount = (this.contentHeight / pageHeight);
				} else {
					this.pageCount = (this.contentHeight / pageHeight + 1);
				}

				// The page bar shows only when the text is taller than the panel.
				this.scrollBar.setVisible(30, this.contentHeight > this.height);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Never returns null. Before any loadPage it stores and returns an empty string.
	 */
	public final String getName() {
		if (this.content == null) {
			this.content = "";
		}
		return this.content;
	}

	public final void paintOverlay(Graphics graphics) {
		painter.paint(graphics);
	}

	/**
	 * The panel takes focus input only while its menu is visible.
	 */
	protected final boolean canFocus() {
		return painter.isVisible();
	}

	/**
	 * The menu selection moves first, so select keys 14/17 act on the updated choice. Key 18
	 * closes the menu.
	 */
	public final void onRelease() {
		painter.moveSelection();
		if (this.tryPressKey(14) || this.tryPressKey(17)) {
			handleSelection();
		} else if (this.tryPressKey(18)) {
			this.cancel();
		}
	}

	/**
	 * Each menu code picks an action. Most paths end with popAndHide. Id -1 only closes the menu,
	 * and an unknown id shows the not-open popup while leaving the menu open.
	 */
	private void handleSelection() {
		ByteStream stream = new ByteStream();
		int commandId = painter.getSelectedItemId();
		switch (commandId) {
		case -1:
			painter.popAndHide();
			break;

		case 589830:
			BoardScreen.sendSaveState(board);
			painter.popAndHide();
			break;

		case 589838:
		case 589845:
			// Both ids send the selected entry of list 7 on scene 28 (getHeroLevel) as the item body.
			stream.writeInt(BoardScreen.getHeroLevel());
			// The int body is attached to the selected menu item before it is sent.
			painter.setSelectedData(stream);
			painter.sendSelectedItem();
			painter.popAndHide();
			break;

		case 917519:
			showNotice("Thông báo", "Thông báo mới:", 50, 0, commandId);
			painter.popAndHide();
			break;

		case 917520:
			showNotice("Phát hành để giúp điều hòa", "Xin vui lòng nhập các quy tắc mới để giúp:", 50, 0,
					commandId);
			painter.popAndHide();
			break;

		// These ids are sent as bare commands with no body. Some also show the waiting indicator
		// until a reply arrives.
		case 917521:
			NetworkClient.getInstance().sendCommand(commandId);
			GameCanvas.showWaiting();
			painter.popAndHide();
			break;

		case 983041:
		case 983042:
		case 983043:
			painter.sendSelectedItem();
			painter.popAndHide();
			break;

		case 983050:
			NetworkClient.getInstance().sendCommand(commandId);
			painter.popAndHide();
			break;

		case 1441801:
			NetworkClient.getInstance().sendCommand(commandId);
			GameCanvas.showWaiting();
			painter.popAndHide();
			break;

		case 1441804:
		case 1441805:
			// The list with id 194 on the previous scene supplies the current item's spacing and
			// its current page. They are sent as an int followed by one byte.
			PanelScreen previous = SceneManager.getInstance().getPrevious();
			ScrollableListPanel list = (ScrollableListPanel) previous.findChildById(194);
			MenuItem item = list.currentItem();
			int id = item.spacing;

			ByteStream body = new ByteStream();
			body.writeInt(id);
			body.writeByteFromInt(list.currentPage);
			NetworkClient.getInstance().sendCommandWithBody(commandId, body);
			GameCanvas.showWaiting();
			painter.popAndHide();
			break;

		case 167837697:
			ActionButton.showMessageForm(board);
			painter.popAndHide();
			break;

		default:
			PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
		}
	}

	private void cancel() {
		this.painter.popAndHide();
	}

	/**
	 * The field limit is fixed at 50 characters. commandId goes to the listener so that the
	 * confirm step knows which command to send.
	 */
	private void showNotice(String title, String message, int maxSize, int constraints, int commandId) {
		Form form = new Form(title);
		TextField field = new TextField(message, "", 50, 0);
		Command okCommand = new Command("Xác nhận", 4, 0);
		Command backCommand = new Command("Quay trở lại", 2, 1);
		form.append(field);
		form.addCommand(okCommand);
		form.addCommand(backCommand);

		form.setCommandListener(new InputCommandListener2(this, okCommand, commandId, field, backCommand));
		GameCanvas.midlet.display.setCurrent(form);
	}

	public final void onActivate() {
	}

	/**
	 * Pointer input. In group 0, a tap on the strip right of the panel scrolls by 10: the upper
	 * half scrolls toward the top and the lower half toward the bottom, and reaching an end leaves
	 * the panel. In group 1, the two button rects below the panel turn the page. In both groups, a
	 * tap inside the panel simulates key 14.
	 */
	protected final void onShow() {
		switch (this.group) {
		case 0: {
			int hotWidth = scrollAreaWidth;
			int half = this.height >> 1;
			int upX = this.x + this.width;
			short upY = this.y;
			int downX = this.x + this.width;
			int downY = this.y + half;
			if (GameCanvas.tapInRect(upX, upY, hotWidth, half)) {
				this.scrollY -= 10;
				if (this.scrollY <= 0) {
					this.scrollY = 0;
					this.navigate(this.board);
				}
			} else if (GameCanvas.tapInRect(downX, downY, hotWidth, half)) {
				this.scrollY += 10;
				if (this.scrollY >= this.contentHeight - this.height) {
					this.scrollY = (this.contentHeight - this.height);
					this.navigate(this.board);
				}
			} else if (GameCanvas.tapInRect(this.x, this.y, this.width, this.height)) {
				GameCanvas.pressKey(14);
			}
			break;
		}
		case 1: {
			int prevX = this.x + (this.width >> 1) - buttonWidth;
			int prevY = this.y + this.height;
			int nextX = this.x + (this.width >> 1);
			int nextY = this.y + this.height;
			if (GameCanvas.tapInRect(prevX, prevY, buttonWidth, buttonHeight)) {
				this.prevPage();
			} else if (GameCanvas.tapInRect(nextX, nextY, buttonWidth, buttonHeight)) {
				this.nextPage();
			} else if (GameCanvas.tapInRect(this.x, this.y, this.width, this.height)) {
				GameCanvas.pressKey(14);
			}
			break;
		}
		default:
			break;
		}
		// A bottom-left tap runs the screen command, in the same way as keys 14 and 17.
		if (GameCanvas.tapBottomLeft()) {
			handleCommand();
		}
	}

	/**
	 * A tap on the already selected menu entry acts like select, and a bottom-right tap closes the
	 * menu. Any other tap moves the selection to the pointer.
	 */
	protected final void onHide() {
		if (painter.isSelectedHit()) {
			handleSelection();
		} else if (GameCanvas.tapBottomRight()) {
			cancel();
		} else {
			painter.selectByPointer();
		}
	}

	public final void update() {
	}

	public final void attachChild(Widget child) {
	}

	public final void paintSelection(Graphics graphics) {
	}

	/**
	 * The reported size includes the button area, so it is larger than the drawn text area.
	 */
	public final short getWidth() {
		return (short) (this.width + buttonWidth);
	}

	public final short getHeight() {
		return (short) (this.height + buttonHeight);
	}

	public final void setHeroId(int id) {
		this.heroId = id;
	}

	public final void setRoleType(int type) {
		this.roleType = type;
	}

	/**
	 * Stores the given code in action rather than testing a key. Case 80 of handleCommand reads it
	 * later.
	 */
	public final void isKeyPressed(int keyCode) {
		this.action = keyCode;
	}
}
