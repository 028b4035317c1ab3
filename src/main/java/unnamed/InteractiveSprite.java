/*
 * A selectable widget that turns key and pointer input into network commands or a pop-up menu,
 * chosen by the board's screenId, its own slot (getSlot) and count. Key input arrives in
 * onDeactivate, which navigates, runs handleAction, or sends a command at once; onRelease and
 * onHide move and confirm the SelectionMenu painter that handleAction fills, and sendAction sends
 * the chosen entry. Static fields carry values between instances: screen 34 stores savedCount,
 * which sendChange later sends, and screen 37 stores savedData, savedFlag and lastCode. paint
 * draws either a progress-bar frame or the sprite with screen-30 icons, plus a highlight when
 * selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class InteractiveSprite extends Widget {
   /**
    * -1 makes paint draw nothing; on screen 37 the value 74 makes key 16 show a popup instead of
    * sending a command.
    */
   private int state = 0;
   /**
    * Written as a four-byte int into most command bodies; on several screens a value of zero or
    * less stops the send.
    */
   private int count;
   private int subType;
   private short level;
   private String text;
   /**
    * -1 means paint draws the sprite; any other value is passed to drawProgressBar as the frame.
    */
   private int frameIndex = -1;
   private String caption;
   /**
    * Shared by all instances: set by a screen-34 action and read by sendChange, so that action
    * must come first for the change to carry its count.
    */
   public static int savedCount;
   public static byte[] savedData;
   public static boolean savedFlag;
   private static short lastCode;

	public InteractiveSprite(
		byte kind,
		short x,
		short y,
		short width,
		short height,
		byte group,
		PanelScreen board) {
		super(kind, x, y, width, height, board);
		this.group = group;
      // The painter is the pop-up menu used by handleAction, sendAction and the input handlers, so
      // it must be set before any input reaches this widget.
      this.selectable = true;
      this.layoutForScreen();
      this.painter = new SelectionMenu();
   }

	@Override
	public void onDeactivate() {
		// Keys are tested in order and the first match wins; a disabled widget ignores every key.
		if (!this.enabled) {
			return;
      } else if (this.tryPressKey(10) || this.tryPressKey(12) || this.tryPressKey(11) || this.tryPressKey(13)) {
         this.navigate(this.board);
         return;
      } else if (this.tryPressKey(17) || this.tryPressKey(14)) {
         this.handleAction();
         return;
      } else if (this.tryPressKey(16)) {
         switch (this.board.screenId) {
            case 37:
               if (state != 74) {
                  // The body is just the two bytes from encodeCode, for example slot 110 gives 0
                  // and 5.
                  byte[] codeBytes = encodeCode(this.getSlot());
                  ByteStream data;
                  (data = new ByteStream()).writeByte(codeBytes[0]);
                  data.writeByte(codeBytes[1]);
                  NetworkClient.getInstance().sendCommandWithBody(1376263, data);
                  GameCanvas.showWaiting();
               } else {
					PopupDialog.show(
                     0, "Hãy chọn một phím tắt", "Xác định", "", 0, 0);
               }
            default:
         }
      } else if (this.tryPressKey(0)) {
			// Key 0 sends count straight away for the current screen, without opening the menu.
			InteractiveSprite self = this;
         switch (this.board.screenId) {
            default:
               return;
            case 25:
				if (self.count > 0) {
					ByteStream data;
               (data = new ByteStream()).writeInt(self.count);
               NetworkClient.getInstance().sendCommandWithBody(393247, data);
               GameCanvas.showWaiting();
            }
            return;
            // Unlike screens 25, 36 and 37, screen 30 sends even when count is zero.
            case 30:
				ByteStream data5;
            (data5 = new ByteStream()).writeInt(count);
            NetworkClient.getInstance().sendCommandWithBody(1179651, data5);
            GameCanvas.showWaiting();
				return;
            case 36:
            case 37:
               if (this.count > 0) {
                  ByteStream data4;
                  ByteStream data3 = data4 = new ByteStream();
                  data3.writeInt(this.count);
                  NetworkClient.getInstance().sendCommandWithBody(1179651, data4);
                  GameCanvas.showWaiting();
            }
            return;
            case 230:
                  // Only slot 92 sends here, and only with a positive count.
                  switch (this.getSlot()) {
						case 92: {
						if (self.count <= 0) {
                        return;
                     }
							ByteStream data;
                     (data = new ByteStream()).writeInt(self.count);
                     NetworkClient.getInstance().sendCommandWithBody(393251, data);
                     GameCanvas.showWaiting();
						}
					default:
							return;
                  }
         }
         }
      }

	@Override
	public void paint(Graphics graphics) {
		InteractiveSprite self = this;
      // These early returns also skip the highlight box at the end.
      if (!this.enabled) {
			return;
		} else if (this.state == -1) {
			return;
		} else if (self.frameIndex != -1) {
         Graphics gfx = graphics;
         InteractiveSprite sprite = this;
         // The progress bar replaces the sprite; no screen-30 icons are drawn in this case.
         UiPainter.drawProgressBar(gfx, 0, sprite.frameIndex, sprite.x, sprite.y);
		} else {
         Graphics gfx = graphics;
         InteractiveSprite sprite = this;
         UiPainter.drawSprite(gfx, sprite);
         // On screen 30, subType 0 adds the upgrade icon and 2 a 16 by 16 tiled fill; other
         // subtypes add nothing.
         switch (sprite.board.screenId) {
				case 30: {
					switch (sprite.subType) {
					case 0:
                     Utils.drawImageTransformed(gfx, UIImages.upgradeIcon, sprite.x, sprite.y, 20, 0);
						break;
					case 2: {
                     UiPainter.fillTiled(gfx, sprite.x, sprite.y, 16, 16);
					}

					}
				}
			}
      }

      if (this.isSelected()) {
         Graphics gfx = graphics;
         InteractiveSprite sprite = this;
         UiPainter.drawHighlightBox(gfx, sprite.x, sprite.y, sprite.width, sprite.height);
      }
   }

	@Override
	public void paintOverlay(Graphics graphics) {
      this.painter.paint(graphics);
   }

	@Override
	protected boolean canFocus() {
		// Focus is possible only while the menu is visible.
		return this.painter.isVisible();
   }

	@Override
	public void onRelease() {
		// The selection moves before keys are tested, so a confirm key acts on the updated entry.
		this.painter.moveSelection();
      if (this.tryPressKey(14) || this.tryPressKey(17)) {
         this.sendAction();
      } else if (this.tryPressKey(18)) {
         this.finishAction();
      }
   }

   private void sendAction() {
		// The selected menu item id is also the command code sent, and each call builds a fresh
		// body.
		ByteStream data = new ByteStream();
		switch (painter.getSelectedItemId()) {
			case 393251:
				switch (getSlot()) {
					case 92: {
						if (count <= 0) {
							return;
						}
                     data.writeInt(this.count);
                     NetworkClient.getInstance().sendCommandWithBody(393251, data);
                     GameCanvas.showWaiting();
                     this.painter.popAndHide();
                     return;
                  }
					default:
						return;
               }
			case 393252:
                  // Body layout for 393252: two bytes, a short and two ints, 1 + 1 + 2 + 4 + 4 =
                  // 12 bytes.
                  data.writeByte(Settings.byteSettingE);
                  data.writeByte(Settings.byteSettingF);
                  data.writeShort(Settings.shortSetting);
                  data.writeInt(Settings.intSetting);
                  data.writeInt(this.count);
                  NetworkClient.getInstance().sendCommandWithBody(393252, data);
                  GameCanvas.showWaiting();
                  this.painter.popAndHide();
                  return;
			case 1179650: {
            data.writeInt(this.count);
            // For these two items the painter sends the body itself, under the selected item id.
            this.painter.setSelectedData(data);
            this.painter.sendSelectedItem();
            this.painter.popAndHide();
               return;
         }
			case 1179651: {
            data.writeInt(this.count);
            this.painter.setSelectedData(data);
            this.painter.sendSelectedItem();
            this.painter.popAndHide();
               return;
				}
         }
      }

   private void finishAction() {
      this.painter.popAndHide();
   }

	private void handleAction() {
		// Runs for keys 17 and 14 and for a bottom-left tap; the effect depends on the screen.
		switch (board.screenId) {
			case 25:
				switch (getSlot()) {
					case 92: {
						if (count <= 0) {
                        return;
                     }
                     ByteStream data;
                     (data = new ByteStream()).writeInt(this.count);
                     NetworkClient.getInstance().sendCommandWithBody(393247, data);
                     GameCanvas.showWaiting();
                     return;
                  }
					default:
						return;
               }
			case 30: {
				InteractiveSprite self = this;
      this.painter.addItems(GameMenuTables.skillUpgradeLabels, GameMenuTables.friendRequestCodes);
				self.painter.show();
            }
            return;
			case 34:
            // Only the count is kept here; sendChange uses it later on the next change.
            NetworkClient.getInstance().sendCommand(1376258);
            savedCount = this.count;
            return;
			case 36: {
				InteractiveSprite self = this;
				// A nonzero count asks for confirmation first, and the dialog carries the slot as
				// a two-byte short; a zero count sends the change at once.
				if (count != 0) {
					ByteStream data;
               (data = new ByteStream()).writeShort(this.getSlot());
					PopupDialog dialog;
               (dialog = new PopupDialog("Mọi thứ thay đổi hiện tại?")).setTopCommand("Xác định", 167837714, data);
               dialog.setBottomCommand("Quay trở lại", -1, (ByteStream)null);
					PopupDialog.enqueue(dialog);
            } else {
               sendChange(this.getSlot());
            }
            return;
            }
			case 37:
				if (count != 0) {
					// Records whether count was nonzero, then the slot and its encoded bytes, for
					// later use.
					savedFlag = true;
            } else {
					savedFlag = false;
				}
               savedData = encodeCode(lastCode = this.getSlot());
            // Focus moves from this widget to row 121, whose state is reset to 0.
            this.setSelected(false, this.board);
            ItemRow row;
            (row = (ItemRow)this.board.findChildById(121)).setSelected(true, this.board);
            row.setState(0);
				this.board.infoPopup.setSecondaryText("Bị hủy bỏ");
					return;
			case 230: {
					GameObject obj;
					PetBattler shape;
					// The menu entries depend on whether the selected object and selected shape
					// share a typeId.
					if ((obj = GameController.selectedObject).typeId == (shape = GameController.selectedShape).typeId) {
						this.painter.addItems(GameMenuTables.skillSetLabels, GameMenuTables.skillViewCodes);
					this.painter.show();
					} else {
						this.painter.addItems(GameMenuTables.skillViewLabels, GameMenuTables.titleCodes);
                  this.painter.show();
                  return;
               }

					return;
				}
			default:
				return;
		}
   }

	public static void sendChange(short slot) {
		// The body is 1 + 2 + 4 = 7 bytes; slot 113 with savedCount 5 gives 01 01 00 00 00 00 05,
		// since writeInt puts the high byte first.
		byte[] codeBytes = encodeCode(slot);
		ByteStream data;
      (data = new ByteStream()).writeByteFromInt(1);
      data.writeByte(codeBytes[0]);
      data.writeByte(codeBytes[1]);
      data.writeInt(savedCount);
      NetworkClient.getInstance().sendCommandWithBody(1376257, data);
      GameCanvas.showWaiting();
	}

	// Maps slot codes 105..120 to a (row, column) pair; any other code gives {0, 0}.
	private static byte[] encodeCode(short code) {
		// Equivalent to row (code - 105) / 8 and column (code - 105) % 8; for 118, 13 / 8 = 1 and
		// 13 % 8 = 5.
		byte[] bytes = new byte[2];
		switch(code) {
			case 105:
				bytes[0] = 0;
				bytes[1] = 0;
				break;
			case 106:
				bytes[0] = 0;
				bytes[1] = 1;
				break;
			case 107:
				bytes[0] = 0;
				bytes[1] = 2;
				break;
			case 108:
				bytes[0] = 0;
				bytes[1] = 3;
				break;
			case 109:
				bytes[0] = 0;
				bytes[1] = 4;
				break;
			case 110:
				bytes[0] = 0;
				bytes[1] = 5;
				break;
			case 111:
				bytes[0] = 0;
				bytes[1] = 6;
				break;
			case 112:
				bytes[0] = 0;
				bytes[1] = 7;
				break;
			case 113:
				bytes[0] = 1;
				bytes[1] = 0;
				break;
			case 114:
				bytes[0] = 1;
				bytes[1] = 1;
				break;
			case 115:
				bytes[0] = 1;
				bytes[1] = 2;
				break;
			case 116:
				bytes[0] = 1;
				bytes[1] = 3;
				break;
			case 117:
				bytes[0] = 1;
				bytes[1] = 4;
				break;
			case 118:
				bytes[0] = 1;
				bytes[1] = 5;
				break;
			case 119:
				bytes[0] = 1;
				bytes[1] = 6;
				break;
			case 120:
				bytes[0] = 1;
				bytes[1] = 7;
		}

		return bytes;
   }

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public short getLevel() {
		return this.level;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFrameIndex(int value) {
		this.frameIndex = value;
	}

	public void onActivate() {
	}

	public void setCaption(String text) {
		this.caption = text;
	}

	@Override
	protected void onShow() {
		// A bottom-left tap acts like keys 17 and 14.
		if (GameCanvas.tapBottomLeft()) {
			this.handleAction();
		}
	}

	@Override
	protected void onHide() {
		// Pointer version of onRelease: a hit on a menu entry sends it, a bottom-right tap closes
		// the menu, and any other touch moves the selection.
		if (this.painter.isSelectedHit()) {
         this.sendAction();
      } else if (GameCanvas.tapBottomRight()) {
         this.finishAction();
		} else {
         this.painter.selectByPointer();
      }

   }

	@Override
	public void update() {
		GangPanel panel;
		// On screens 34 and 205, each update reloads the text into panel 102.
		switch (board.screenId) {
			case 34:
			case 205: {
				(panel = ((GangPanel)board.findChildById(102))).loadPage(text);
				break;
			}
		}
	}

	/**
	 * Children are ignored; this widget holds none.
	 */
	@Override
	public void attachChild(Widget item) {
	}

	@Override
	public void paintSelection(Graphics graphics) {
		if (!isSelected()) {
			return;
		}
		switch (board.screenId) {
			case 30:
				// The tooltip is centred on the widget: x = 40 and width = 30 give 40 + 15 = 55.
				UiPainter.drawTooltip(graphics, caption, 16777215, x + (width >> 1), y + (height >> 1), -16, 10, 120);
				break;
		}
	}
}
