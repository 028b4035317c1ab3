/*
 * Builds UI screens from binary form descriptions and fills their widgets with data carried in the
 * same stream. loadFormFiles buffers one resource, or a form resource plus a data resource, into a
 * ByteStream. parseForm reads the screen size and a tagged list of widgets and adds each one to a
 * new PanelScreen. In two-resource mode it then hands the rest to parseControls, which routes each
 * widget's payload by the widget's class and a short action code. Widgets are found again by child
 * index or id, so reads must match the stream byte for byte, and the loader keeps option tables
 * and toggle states that several fill methods rewrite.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import view.canvas.GameCanvas;

public final class UiFormLoader {
	/**
	 * Created by the first getInstance call and reused afterwards, so the state arrays and tables
	 * below carry over from one screen to the next.
	 */
	private static UiFormLoader instance = null;

	/**
	 * Returns the shared loader, creating it on first use; a change to shortcutStates or
	 * chatStates reaches the fill methods only when made on this instance.
	 */
	public static UiFormLoader getInstance() {
		if (instance == null) {
			instance = new UiFormLoader();
		}
		return instance;
	}

	/**
	 * Rows for the speed list of parseUnit action 168. Column 0 is the label. Column 1 is cleared
	 * on each use and then set to a marker only for the row matching BattleManager.getTabIndex().
	 * The array is static, so a marker stays until the next fill clears it.
	 */
	private static String[][] speedModes = {{"</#00FF00>\u9ad8\u7ea7\u6a21\u5f0f", "",},//
			{"</#FFFF00>\u4e2d\u7ea7\u6a21\u5f0f", ""},//
			{"</#FF0000>\u4f4e\u7ea7\u6a21\u5f0f", ""},};
	/**
	 * One hint per speedModes row; setOptionList reads hints[i] for each option row, so this array
	 * must be at least as long as speedModes.
	 */
	private String[] speedHints = {"\u83b7\u5f97\u6700\u4f73\u6e38\u620f\u4f53\u9a8c\uff0c</#00FF00>\u6d41\u91cf\u6b63\u5e38",
			"\u5173\u95ed\u5176\u4ed6\u73a9\u5bb6\u52a8\u4f5c\uff0c</#FFFF00>\u8282\u7701\u6d41\u91cf\u6d88\u8017",
			"\u4e0d\u663e\u793a\u5176\u4ed6\u73a9\u5bb6\uff0c</#FF0000>\u6d41\u91cf\u6d88\u8017\u6781\u4f4e",};
	/**
	 * Rows for the target list of action 172; column 1 is rewritten the same way, keyed by
	 * BattleManager.getSideIcon(), and targetHints supplies one title per row.
	 */
	private String[][] targetModes = {{"Miễn phí chế độ", "",}, {"Sứ mệnh Mode", ""}, {"mô hình Pk", ""},};
	private String[] targetHints = {"Tự động chọn mục tiêu gần nhất của bạn.",
			"Tự động chọn quái vật gần nhất của bạn hoặc NPC.",
			"Tự động chọn cầu thủ đối phương gần nhất của bạn.",};
	/**
	 * Rows for the network list of action 209, with the current row chosen by
	 * ConnectTask.getMode(); networkHints is indexed in step with these rows.
	 */
	private String[][] networkModes = {{"Tự động chọn mạng", "",}, {"GPRS", "",}, {"Monternet", "",},};
	private String[] networkHints = {"Tự động chọn kết nối mạng.", "使用GPRS连接方式进入游戏。适用于</#0x00ff00>GPRS</#0xffffff>模式。",
			"使用移动梦网连接方式进入游戏，适用于</#0x00ff00>移动梦网</#0xffffff>模式。",};
	/**
	 * Three rows for the toggle list of action 225; column 1 is overwritten from shortcutStates on
	 * each fill, and a state other than 0 or 1 leaves whatever text the column held last.
	 */
	private String[][] shortcutModes = {{"Từ chối hợp tác", "</#ff0000>关闭",},
			{"Từ chối để đối phó", "</#ff0000>关闭",},
			{"Để từ chối ứng dụng vào sự giúp đỡ", "</#ff0000>关闭",}};
	/**
	 * One toggle per shortcutModes row, 1 for on and 0 for off; fillShortcutStates copies each
	 * value into its row's spacing and picks the status text from it.
	 */
	public byte[] shortcutStates = {0, 0, 0};
	/**
	 * Five rows for the chat toggle list of action 169, one per entry of chatStates;
	 * fillChatStates rewrites column 1 from those states just as the shortcut rows are rewritten.
	 */
	private String[][] chatChannels = {{"Nhóm trò chuyện", "</#00ff00>开启",},
			{"Gang trò chuyện", "</#00ff00>开启",}, {"Liên minh chat", "</#00ff00>开启",},
			{"Khu vực trò chuyện", "</#00ff00>开启",}, {"Thế giới chat", "</#00ff00>开启",},
	};
	/**
	 * One state per chatChannels row, all starting at 1; the two arrays must stay the same length
	 * because fillChatStates walks each by its own length while indexing the other.
	 */
	public int[] chatStates = {1, 1, 1, 1, 1};
	public static ByteStream reader;
	/**
	 * Per-cell byte for the board filled by action 228, allocated with the item count and indexed
	 * by the cell position read from the stream; every such packet replaces it.
	 */
	public byte[] slotFlags;
	/**
	 * Per-cell short paired with slotFlags, under the same allocation and indexing rule.
	 */
	public short[] slotValues;


	/**
	 * Reads the form resource whole into one ByteStream. When isFile is set it also reads the data
	 * resource, and the stream layout becomes [int id][form bytes][int -1][data bytes]. Without
	 * isFile the stream holds only the form bytes, and id goes straight to parseForm. A null or
	 * empty fileName returns at once, so no screen is pushed. An exception while reading is
	 * printed and ends the load before parseForm runs.
	 */
	public final void loadFormFiles(String fileName, int id, boolean isFile, String fileName2) {
		if (fileName == null || fileName.equals("")) {
			return;
		}
		try {
			ByteStream dis = new ByteStream();
			InputStream in = Utils.openResource(fileName);
			ByteArrayOutputStream fbs = new ByteArrayOutputStream();
			int b = 0;
			// Copies the resource one byte at a time until read returns -1 at end of stream, so
			// the whole file sits in memory before any parsing starts.
			while ((b = in.read()) != -1) {
				fbs.write(b);
			}
			in.close();
			byte[] b_data = fbs.toByteArray();
			fbs.close();
			// The id is written first so that parseForm, in file mode, reads it back as the form
			// type with its first readInt.
			if (isFile) {
				dis.writeInt(id);
			}
			dis.writeBytes(b_data);
			if (isFile) {
				in = Utils.openResource(fileName2);
				fbs = new ByteArrayOutputStream();
				int c = 0;
				while ((c = in.read()) != -1) {
					fbs.write(c);
				}
				in.close();
				b_data = fbs.toByteArray();
				fbs.close();
				// Separator consumed by the first readInt of parseControls; without it the data
				// pass would take four payload bytes as that header.
				dis.writeInt(-1);
				dis.writeBytes(b_data);
			}
			// Writing is done here; the same stream is reset and handed to parseForm, which reads
			// back what was just written.
			dis.reset();
			parseForm(dis, isFile, id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a screen. The header is an int form type (file mode only), width and height shorts,
	 * and a widget count byte. Each widget then gives a type tag, its sub-kind and fields, and a
	 * common trailer. The count and the loop index are both bytes, so at most 127 widgets are
	 * read, and each gets its loop index as id. In file mode parseControls then reads the data
	 * section from the same stream, and the screen is pushed even if an exception stops parsing.
	 */
	public final void parseForm(ByteStream dis, boolean isWriteFile, int id) {
		PanelScreen fs = null;
		try {
			int formType = 0;
			if (isWriteFile) {
				formType = dis.readInt();
			} else {
				formType = id;
			}
			short fw = dis.readShort();
			short fh = dis.readShort();
			fs = new PanelScreen((short) 0, (short) 0, fw, fh);
			// screenId is set before any widget is parsed, because parseHints and parseUnit branch
			// on the screen's id while building or filling widgets.
			fs.screenId = formType;
			System.out.println(new StringBuffer().append("formType").append(formType).toString());
			byte count = dis.readByte();
			for (byte i = 0; i < count; i++) {
				Widget c = null;
				byte type = dis.readByte();
				// The tag selects the widget class: 0 title or hint, 1 AccountPanel, 2
				// ActionButton, 3 StatField, 4 InteractiveSprite, 5 EmoticonPanel, 6 ProgressBar,
				// 8 BoardScreen or ItemRow, 10 ScrollableListPanel, 11 GangPanel, 13 ChatPanel2,
				// 14 SpeechPanel. An unlisted tag reads nothing more and leaves c null, so no
				// trailer is read for it either.
				switch (type) {
					case 0: {
						byte type2 = dis.readByte();
						switch (type2) {
							case 0: {
								TextLabel label = parseTitle(dis, fs, i);
								c = label;
								fs.addChild(label);
								break;
							}
							case 1: {
								HintPanel hint = parseHints(dis, fs, i);
								c = hint;
								fs.addChild(hint);
								// The hint also becomes the screen's infoPopup; if a form has
								// several hints, the last one parsed holds that field.
								fs.infoPopup = hint;
								break;
							}
							default:
								break;
						}
						break;
					}
					// AccountPanel kinds differ in layout. Kind 0 reads value, max, style and text
					// at zero size. Kind 5 reads value, max and text, then an explicit width,
					// height and order. Kind 6 reads only style and text, and kind 7 reads value,
					// style and text. In kinds 0 and 5 the value and max go into the X and Y
					// offsets.
					case 1: {
						byte kind = dis.readByte();
						short[] pos = readPosition(dis, fs);
						AccountPanel st = null;
						switch (kind) {
							case 0: {
								int value = dis.readInt();
								int maxValue = dis.readInt();
								byte style = dis.readByte();
								String text = dis.readUTF();
								st = new AccountPanel(i, pos[0], pos[1], (short) 0, (short) 0, fs, kind);
								st.setOffsetX(value);
								st.setOffsetY(maxValue);
								st.setText(text);
								st.setAnchor(style);
								break;
							}
							case 5: {
								int value = dis.readInt();
								int maxValue = dis.readInt();
								String text = dis.readUTF();
								short width = dis.readShort();
								short height = dis.readShort();
								short order = dis.readShort();
								st = new AccountPanel(i, pos[0], pos[1], width, height, fs, kind);
								st.setOffsetX(value);
								st.setOffsetY(maxValue);
								st.setText(text);
								st.setOrder(order);
								break;
							}
							case 6: {
								byte style = dis.readByte();
								String text = dis.readUTF();
								st = new AccountPanel(i, pos[0], pos[1], (short) 0, (short) 0, fs, kind);
								st.setText(text);
								st.setAnchor(style);
								break;
							}
							case 7: {
								// With 6 characters and a charWidth of 8 the panel is 48 wide; its
								// height is fontHeight plus 3.
								int value = dis.readInt();
								byte style = dis.readByte();
								String text = dis.readUTF();
								// sized to fit the text on one line
								st = new AccountPanel(i, pos[0], pos[1], (short) (text.length() * GameCanvas.charWidth),
										(short) (GameCanvas.fontHeight + 3), fs, kind);
								st.setText(text);
								st.setAnchor(style);
								st.setOffsetX(value);
								break;
							}
							default:
								break;
						}
						c = st;
						fs.addChild(st);
						break;
					}
					// The two part widths are summed for the button width, so 40 and 80 give 120,
					// and the height is one font height. Every kind reads the prefix text. Kind 0
					// then skips a byte and a short and reads the initial input text.
					case 2: {
						byte type4 = dis.readByte();
						short spos2[] = readPosition(dis, fs);
						short look_w = dis.readShort();
						short look_h = dis.readShort();
						short l_state = (short) (look_w + look_h);
						short offset = (short) GameCanvas.fontHeight;
						ActionButton lookface = new ActionButton(i, spos2[0], spos2[1], l_state, offset, fs, type4);
						lookface.setPartWidths(look_w, look_h);
						lookface.setPrefixText(dis.readUTF());
						switch (type4) {
							case 0:
								dis.readByte();
								dis.readShort();
								lookface.setInputText(dis.readUTF());
								break;
							default:
								break;
						}
						c = lookface;
						fs.addChild(lookface);
						break;
					}
					case 3: {
						StatField statField = parseTextObject(dis, fs, i);
						c = statField;
						fs.addChild(statField);
						break;
					}
					// Layout: kind, position, width, height, two shorts that are skipped, then the
					// state and the order; the skipped shorts must still be read to keep the
					// stream aligned.
					case 4: {
						byte type6 = dis.readByte();
						short JelyD[] = readPosition(dis, fs);
						short sprite_w = dis.readShort();
						short sprite_h = dis.readShort();
						dis.readShort();
						dis.readShort();
						short slider_state = dis.readShort();
						short order = dis.readShort();
						InteractiveSprite ip = new InteractiveSprite(i, JelyD[0], JelyD[1], sprite_w, sprite_h, type6, fs);
						ip.setState(slider_state);
						ip.setOrder(order);
						c = ip;
						fs.addChild(ip);
						break;
					}
					// Reads kind, position, width and height. Kind 0 ignores them and covers the
					// whole canvas. Kind 2 carries one extra int, and kind 3 carries an extra
					// short passed on as extra, which stays 0 for every other kind.
					case 5: {
						byte kind = dis.readByte();
						short[] pos = readPosition(dis, fs);
						short x = pos[0];
						short y = pos[1];
						short width = dis.readShort();
						short height = dis.readShort();
						short extra = 0;
						switch (kind) {
							case 0:
								// full screen frame
								x = 0;
								y = 0;
								width = GameCanvas.screenWidth;
								height = GameCanvas.screenHeight;
								break;
							case 2: {
								int color = dis.readInt();
								if (color != 9403735 && color != 9137226) {
									break;
								}
								color = 48078;
								break;
							}
							case 3:
								extra = dis.readShort();
								break;
							default:
								break;
						}
						EmoticonPanel frame = new EmoticonPanel(i, x, y, width, height, extra, fs, kind);
						c = frame;
						fs.addChild(frame);
						break;
					}
					// Kind 0 reads the bar size, the filled width and three ints; the middle int
					// becomes the fill colour, and the back colour is reset to 0. Kind 1 consumes
					// an int and two longs and builds a zero-size bar.
					case 6: {
						byte type5 = dis.readByte();
						short spos1[] = readPosition(dis, fs);
						short ps_x = spos1[0];
						short ps_y = spos1[1];
						ProgressBar pg = null;
						switch (type5) {
							case 0: {
								short bar_w = dis.readShort();
								short bar_h = dis.readShort();
								short filled_w = dis.readShort();
								dis.readInt();
								int filled_color = dis.readInt();
								dis.readInt();
								pg = new ProgressBar(i, ps_x, ps_y, bar_w, bar_h, type5, fs);
								pg.setFillWidth(filled_w);
								pg.resetBackColor(0);
								pg.setFillColor(filled_color);
								break;
							}
							case 1:
								dis.readInt();
								dis.readLong();
								dis.readLong();
								pg = new ProgressBar(i, ps_x, ps_y, (short) 0, (short) 0, type5, fs);
								break;
							default:
								break;
						}
						c = pg;
						fs.addChild(pg);
						break;
					}
					// Sub-kinds 0 and 1 build a BoardScreen from a position and size; sub-kind 2
					// builds an ItemRow whose cell names follow in the stream.
					case 8: {
						byte ltype3 = dis.readByte();
						switch (ltype3) {
							case 0:
							case 1: {
								short p[] = readPosition(dis, fs);
								short w = dis.readShort();
								short h = dis.readShort();
								BoardScreen board = new BoardScreen(i, p[0], p[1], w, h, ltype3, fs);
								c = board;
								fs.addChild(board);
								break;
							}
							case 2: {
								ItemRow row = createItemRow(dis, (byte) 1, fs, i);
								c = row;
								fs.addChild(row);
								break;
							}
							default:
								break;
						}
						break;
					}
					// List kinds 0 to 3 share one reader; any other kind reads nothing further and
					// adds no widget.
					case 10: {
						byte listType = dis.readByte();
						switch (listType) {
							case 0:
							case 1:
							case 2:
							case 3: {
								ScrollableListPanel listPanel = createListPanel(dis, listType, fs, i);
								c = listPanel;
								fs.addChild(listPanel);
								break;
							}
							default:
								break;
						}
						break;
					}
					// Reads kind, position, size, one skipped short and the initial page text;
					// parseControls may replace that text later.
					case 11: {
						byte typs = dis.readByte();
						short pj[] = readPosition(dis, fs);
						short w = dis.readShort();
						short h = dis.readShort();
						dis.readShort();
						String text = dis.readUTF();
						GangPanel gang = new GangPanel(i, pj[0], pj[1], w, h, typs, fs);
						gang.loadPage(text);
						c = gang;
						fs.addChild(gang);
						break;
					}
					case 13: {
						ChatPanel2 chat = parseChatPanel(dis, fs, i);
						c = chat;
						fs.addChild(chat);
						break;
					}
					// The three shorts after the size become the panel's X offset, Y offset and
					// order.
					case 14: {
						short jbpos[] = readPosition(dis, fs);
						short jbw = dis.readShort();
						short jbh = dis.readShort();
						SpeechPanel sp = new SpeechPanel(i, jbpos[0], jbpos[1], jbw, jbh, fs);
						short cx = dis.readShort();
						short cy = dis.readShort();
						short cid = dis.readShort();
						sp.setOffsetX(cx);
						sp.setOffsetY(cy);
						sp.setOrder(cid);
						c = sp;
						fs.addChild(sp);
						break;
					}
					default:
						break;
				}
				// Trailer for each created widget. A selectable widget reads four link bytes,
				// stored under link slots 0 to 3, and a focus flag; if several set the flag, the
				// last becomes fs.focused. Every widget then carries a boolean, which is skipped,
				// and a byte; a positive value only prints a log line and the loop goes on.
				if (c != null) {
					if (c.isSelectable()) {
						byte link0 = dis.readByte();
						byte link1 = dis.readByte();
						byte link2 = dis.readByte();
						byte link3 = dis.readByte();
						boolean focused = dis.readBoolean();
						c.setSelected(focused, fs);
						c.setLink((byte) 0, link0);
						c.setLink((byte) 1, link1);
						c.setLink((byte) 2, link2);
						c.setLink((byte) 3, link3);
						if (focused) {
							fs.focused = c;
						}
					}
					dis.readBoolean();
					if (dis.readByte() > 0) {
						System.out.println("<<<<<<<<<<<<<\u8bfb\u53d6\u63a7\u4ef6\u6570\u636e\u9519\u8bef>>>>>>>>>");
					}
				}
			}
			// Only file mode has the data section, which starts right after the last widget
			// trailer with the -1 separator.
			if (isWriteFile) {
				parseControls(dis, fs);
			}
			dis.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs outside the try block, so a screen that stopped parsing early is still shown with
		// the widgets added before the failure.
		SceneManager.getInstance().pushScene(fs);
	}

	/**
	 * Reads the data section: the separator int, a count byte, then that many pairs of a child
	 * index and an action code. All pairs come before any payload, and the payloads follow in pair
	 * order, each shaped by the widget's class and its action. The instanceof chain is tested top
	 * to bottom, so a widget matching an earlier class never reaches a later branch. An exception
	 * is printed and leaves the remaining widgets unfilled.
	 */
	public final void parseControls(ByteStream dis, PanelScreen fs) {
		try {
			dis.readInt();
			byte count = dis.readByte();
			short[] packProducts = new short[count];
			Widget[] listPackUnit = new Widget[count];
			for (int i = 0; i < count; i++) {
				byte j = dis.readByte();
				packProducts[i] = dis.readShort();
				// The byte is a position in the screen's child vector, not a widget id, so it must
				// name a child parseForm has already added.
				listPackUnit[i] = (Widget) fs.getChildren().elementAt(j);
			}
			for (int i = 0; i < count; i++) {
				short act = packProducts[i];
				Widget _c = listPackUnit[i];
				// Every listed widget gets its action as slot, even when its branch reads no
				// payload.
				_c.setSlot(act);
				// Only actions 5, 15 and 86 carry a label string for a TextLabel; any other action
				// reads nothing.
				if (_c instanceof TextLabel) {
					TextLabel btt_l = (TextLabel) _c;
					switch (act) {
						case 5:
						case 15:
						case 86: {
							String content = dis.readUTF();
							btt_l.setLabel(content);
							break;
						}
						default:
							break;
					}
				} else if (_c instanceof HintPanel) {
					HintPanel safeHint = (HintPanel) _c;
					String title = dis.readUTF();
					String info = dis.readUTF();
					safeHint.setPrimaryText(title);
					safeHint.setSecondaryText(info);
				} else if (_c instanceof ScrollableListPanel) {
					ScrollableListPanel sbl = (ScrollableListPanel) _c;
					switch (sbl.group) {
						case 2:
							parseToggleList(dis, sbl);
							break;
						case 3:
							parseUnit(dis, act, sbl);
							break;
						default:
							break;
					}
				} else if (_c instanceof GangPanel) {
					GangPanel gbx = (GangPanel) _c;
					switch (act) {
						case 5:
						case 14:
						case 22:
						case 89:
						case 102:
						case 139:
						case 230:
							gbx.loadPage(dis.readUTF());
							break;
						case 64:
							gbx.loadPage(StatField.hintTexts[0]);
							break;
						case 163:
							gbx.setRoleType(dis.readByte());
							gbx.loadPage(dis.readUTF());
							break;
						case 170:
							gbx.loadPage(dis.readUTF());
							gbx.isKeyPressed(dis.readByte());
							break;
						case 210:
							gbx.loadPage("Vh by localizer Ng\u1ecdc huy\u1ec1n tho\u1ea1i d\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng E-mail: support@mail.example  Web site: www.game.example Phi\u00ean b\u1ea3n: 1.0.1.0");
							break;
						case 224:
							gbx.loadPage(dis.readUTF());
							break;
						default:
							break;
					}
				} else if (_c instanceof InteractiveSprite) {
					InteractiveSprite alsp = (InteractiveSprite) _c;
					boolean isVisible = dis.readBoolean();
					alsp.enabled = isVisible;
					switch (alsp.getKind()) {
						case 6:
							switch (act) {
								case 3:
									alsp.setFrameIndex(dis.readInt());
									break;
								case 68:
								case 69:
									alsp.setState(dis.readInt());
									break;
								case 92: {
									alsp.setState(dis.readInt());
									alsp.setCount(dis.readInt());
									alsp.setLevel((short) dis.readByte());
									int tpw_eff = dis.readInt();
									alsp.setSubType(tpw_eff);
									alsp.setCaption(dis.readUTF());
									break;
								}
								case 103:
									alsp.setText(dis.readUTF());
									alsp.setState(dis.readInt());
									alsp.setCount(dis.readInt());
									alsp.setLevel((short) dis.readByte());
									alsp.setSubType(dis.readInt());
									break;
								case 105:
								case 106:
								case 107:
								case 108:
								case 109:
								case 110:
								case 111:
								case 112:
								case 113:
								case 114:
								case 115:
								case 116:
								case 117:
								case 118:
								case 119:
								case 120:
									alsp.setState(dis.readInt());
									alsp.setCount(dis.readInt());
									alsp.setLevel(dis.readShort());
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
				} else if (_c instanceof AccountPanel) {
					AccountPanel st = (AccountPanel) _c;
					switch (st.getKind()) {
						case 0:
						case 5:
							switch (act) {
								case 3:
									st.setText(dis.readInt() + "");
									break;
								case 5:
									st.setText(dis.readUTF());
									break;
								case 42:
								case 43:
								case 45:
								case 46:
								case 47:
								case 48:
								case 49:
								case 50:
								case 73:
								case 86:
								case 148:
									st.setText(dis.readUTF());
									break;
								case 70:
								case 71:
								case 72:
									st.setText(dis.readUTF());
									st.quantity = dis.readInt();
									st.slot2 = dis.readByte();
									break;
								// Actions 200 to 202 read nothing from the stream. They copy the
								// first entry of labels4, labels5 or labels6 from the list with id
								// 203 found through st.board, or set empty text if the array is
								// empty. Those arrays are filled by parseUnit action 203, so that
								// list's pair must be handled earlier in this pass.
								case 200: {
									ScrollableListPanel ctrl = (ScrollableListPanel) st.board.findChildById(203);
									if (0 == ctrl.labels4.length) {
										st.setText("");
									} else {
										st.setText(ctrl.labels4[0]);
									}
									break;
								}
								case 201: {
									ScrollableListPanel ctrl = (ScrollableListPanel) st.board.findChildById(203);
									if (0 == ctrl.labels5.length) {
										st.setText("");
									} else {
										st.setText(ctrl.labels5[0]);
									}
									break;
								}
								case 202: {
									ScrollableListPanel ctrl = (ScrollableListPanel) st.board.findChildById(203);
									if (0 == ctrl.labels6.length) {
										st.setText("");
									} else {
										st.setText(ctrl.labels6[0]);
									}
									break;
								}
								default:
									break;
							}
							break;
						// Kind 6 reads text for the listed actions. Actions 139 and 140 copy the
						// first labels1 or labels2 entry of list 194, and 141 copies its label3;
						// parseUnit action 194 fills these and must run earlier in the pass.
						case 6:
							switch (act) {
								case 5:
								case 44:
								case 129:
								case 134:
								case 145:
								case 157:
								case 160:
								case 165:
								case 177:
									st.setText(dis.readUTF());
									break;
								case 139: {
									ScrollableListPanel ctrl = (ScrollableListPanel) st.board.findChildById(194);
									if (0 == ctrl.labels1.length) {
										st.setText("");
									} else {
										st.setText(ctrl.labels1[0]);
									}
									break;
								}
								case 140: {
									ScrollableListPanel ctrl = (ScrollableListPanel) st.board.findChildById(194);
									if (0 == ctrl.labels2.length) {
										st.setText("");
									} else {
										st.setText(ctrl.labels2[0]);
									}
									break;
								}
								case 141:
									st.setText(((ScrollableListPanel) st.board.findChildById(194)).label3);
									break;
								default:
									break;
							}
							break;
						// Kind 7 reads nothing; action 67 only sets selected2.
						case 7:
							switch (act) {
								case 67:
									st.selected2 = true;
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
				} else if (_c instanceof BoardScreen) {
					parseDataPacket(dis, act, (BoardScreen) _c, fs);
				} else if (_c instanceof ItemRow) {
					ItemRow btrix = (ItemRow) _c;
					switch (act) {
						case 10:
						case 146:
							if (act == 146) {
								btrix.isKeyPressed(2);
								btrix.selectCell(2);
							}
							parseDevicesPacks(dis);
							syncPacks(btrix);
							if (btrix.isSelected()) {
								btrix.setState(1);
								btrix.currentCell.activate(0, 0);
								btrix.currentCell.updateTooltip();
							}
							break;

						case 121:
							parsePackData(btrix, dis);
							break;

						case 233:
							syncPacks(btrix);
							if (btrix.isSelected()) {
								btrix.setState(1);
								btrix.currentCell.activate(0, 0);
								btrix.currentCell.updateTooltip();
							}
							break;
						default:
							break;
					}
				} else if (_c instanceof ActionButton) {
					ActionButton labels = (ActionButton) _c;
					switch (labels.getKind()) {
						case 0:
							switch (act) {
								case 5:
								case 87:
								case 88:
								case 91:
								case 131:
								case 132:
								case 154:
								case 158: {
									String value = dis.readUTF();
									if ("".equals(value)) {
										labels.enabled = false;
									} else {
										labels.enabled = true;
										labels.setInputText(value);
									}
									break;
								}
								case 51:
									labels.setInputText(GameCanvas.getLoginInfo(0));
									break;
								case 52:
									labels.setInputText(GameCanvas.getLoginInfo(1));
									break;
								case 76: {
									String lqnab = dis.readUTF();
									if ("".equals(lqnab)) {
										labels.enabled = false;
									} else {
										labels.enabled = true;
										labels.setInputText(lqnab);
									}
									dis.readUTF();
									dis.readUTF();
									break;
								}
								default:
									break;
							}
							break;
						default:
							break;
					}
				} else if (_c instanceof StatField) {
					parseTextWidget(dis, act, (StatField) _c);
				} else if (_c instanceof ProgressBar) {
					ProgressBar alspr = (ProgressBar) _c;
					switch (alspr.group) {
						case 1:
							dis.readInt();
							break;
						default:
							break;
					}
				} else if (_c instanceof SpeechPanel) {
					SpeechPanel bgb = (SpeechPanel) _c;
					switch (act) {
						case 98: {
							// mounted preview of the default look
							AnimationPlayer img_spr = new AnimationPlayer();
							AnimationPlayer sharer = new AnimationPlayer();
							// Action 98 reads nothing. It pairs the horse from
							// ImageCodes.getOrder(0) with player model 0 and binds part groups 3,
							// 2, 1, 0 and 6 from the first gender, type and face codes. The rider
							// plays sequence 14 and the horse sequence 4. The rider is attached to
							// the horse as special part 100 and is also kept as the tertiary
							// sprite.
							StageData ins = SpriteCache.getHorse(ImageCodes.getOrder(0));
							img_spr.setup(ins.frames, ins.info);
							ins = SpriteCache.getPlayer(0);
							sharer.setup(ins.frames, ins.info);
							int charAt = StatField.genderCodes[0];
							int[] ip = ImageCodes.getGroupIds(3);
							String[] path = ImageCodes.toPngNames(ImageCodes.getCodes(2, charAt, 0, 0));
							sharer.bindParts(ip, SpriteCache.equipCache, path);
							int runat = StatField.typeCodes[0];
							ip = ImageCodes.getGroupIds(2);
							path = ImageCodes.toPngNames(ImageCodes.getCodes(1, runat, 0, charAt));
							sharer.bindParts(ip, SpriteCache.equipCache, path);
							runat = StatField.faceCodes[0];
							ip = ImageCodes.getGroupIds(1);
							path = ImageCodes.toPngNames(ImageCodes.getCodes(0, runat, 0, charAt));
							sharer.bindParts(ip, SpriteCache.equipCache, path);
							ip = ImageCodes.getGroupIds(0);
							path = ImageCodes.toPngNames(ImageCodes.getCodes(3, 0, 0, charAt));
							sharer.bindParts(ip, SpriteCache.equipCache, path);
							ip = ImageCodes.getGroupIds(6);
							path = ImageCodes.toPngNames(ImageCodes.getCodes(4, 0, 0, charAt));
							sharer.bindParts(ip, SpriteCache.equipCache, path);
							sharer.setSequence(14);
							sharer.setVisible(false);
							sharer.setLooping(true);
							img_spr.setSequence(4);
							img_spr.setVisible(false);
							img_spr.setLooping(true);
							img_spr.setSpecialPart(100, sharer);
							bgb.tertiarySprite = sharer;
							bgb.secondarySprite = img_spr;
							bgb.primarySprite = img_spr;
							break;
						}
						case 99:
							setFrameImage(bgb);
							break;
						case 100: {
							// Looks up an object by the int id. When none is found, the panel is
							// enabled with showWaiting set instead of a sprite; otherwise it gets
							// a copy of the object's move animation on sequence 0.
							GameObject target = GameController.findById(dis.readInt());
							if (target == null) {
								bgb.showWaiting = true;
								bgb.enabled = true;
								break;
							}
							AnimationPlayer spr = new AnimationPlayer();
							AnimationPlayer spr0 = target.getMoveBehavior();
							spr.setup(spr0.getParts(), spr0.getAnimData());
							spr.setSequence(0);
							spr.setVisible(false);
							spr.setLooping(true);
							bgb.primarySprite = spr;
							bgb.enabled = true;
							break;
						}
						case 101: {
							// All three fields are read before the check, so the stream stays
							// aligned when there is no horse. The sequence is direction times 4,
							// so direction 3 plays sequence 12.
							boolean hasHorse = dis.readBoolean();
							int horseId = dis.readInt();
							int direction = dis.readInt();
							if (!hasHorse) {
								bgb.enabled = hasHorse;
								break;
							}
							AnimationPlayer horse = new AnimationPlayer();
							StageData tup = SpriteCache.getHorse(horseId);
							horse.setup(tup.frames, tup.info);
							horse.setSequence(direction << 2);
							horse.setVisible(false);
							horse.setLooping(true);
							bgb.primarySprite = horse;
							bgb.enabled = true;
							break;
						}
						case 136:
						case 137:
						case 138:
							parseOverlay(dis, bgb);
							break;
						case 206:
							parseFrameImage(dis, bgb);
							break;
						case 213:
							bgb.showMessage("</&<16><19>107>\u6b63\u5728\u8fdb\u884c\u624b\u673a\u952e\u952e\u503c\u8bbe\u5b9a\uff0c\u8bf7\u6309\u4e0b\uff1a</#0xffff00>\u5de6\u8f6f\u952e\u3002");
							break;
						case 227: {
							byte sequence = dis.readByte();
							// A sequence of -1 leaves the panel as it was; any other value shows
							// the pet package on that sequence.
							if (sequence != -1) {
								AnimationPlayer pet = new AnimationPlayer();
								StageData tup = SpriteCache.loadPackage("/pet/pet_", 0);
								pet.setup(tup.frames, tup.info);
								pet.setVisible(false);
								pet.setLooping(true);
								pet.setSequence(sequence);
								bgb.primarySprite = pet;
								bgb.enabled = true;
							}
							break;
						}
						default:
							break;
					}
				}
			}
			dis.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Layout: title, then absolute x, y, width, height and order; titles skip readPosition, so
	 * they cannot be placed relative to another widget.
	 */
	private TextLabel parseTitle(ByteStream reader, PanelScreen board, byte id) {
		String title = reader.readUTF();
		short x = reader.readShort();
		short y = reader.readShort();
		short width = reader.readShort();
		short height = reader.readShort();
		short order = reader.readShort();
		TextLabel label = new TextLabel(id, x, y, width, height, board);
		label.setOrder(order);
		label.setLabel(title);
		return label;
	}

	/**
	 * Layout: title, message, x, y, width, a skipped height short and order; the panel height is
	 * fixed at 20. On screens 222 and 223 the constructor still gets the stream title, but
	 * setPrimaryText then replaces it.
	 */
	private HintPanel parseHints(ByteStream reader, PanelScreen board, byte id) {
		String title = reader.readUTF();
		String msg = reader.readUTF();
		short _x = reader.readShort();
		short _y = reader.readShort();
		short _w = reader.readShort();
		reader.readShort();
		short order = reader.readShort();
		HintPanel safeHint = new HintPanel(id, title, msg, _x, _y, _w, (short) 20, board);
		// some screens show a fixed title
		switch (board.getScreenId()) {
			case 222:
				title = "Ho\u1ea1t \u0111\u1ed9ng";
				break;
			case 223:
				title = "L\u1eeda";
				break;
			default:
				break;
		}
		safeHint.setOrder(order);
		safeHint.setPrimaryText(title);
		safeHint.setSecondaryText(msg);
		return safeHint;
	}

	/**
	 * Layout: a skipped byte, position, width, height, an int tab count with that many tab names,
	 * then four skipped shorts. initLayout runs last, after the tabs are set.
	 */
	private ChatPanel2 parseChatPanel(ByteStream reader, PanelScreen board,
									  byte id) {
		reader.readByte();
		short[] pos = readPosition(reader, board);
		short x = pos[0];
		short y = pos[1];
		short width = reader.readShort();
		short height = reader.readShort();
		ChatPanel2 panel = new ChatPanel2(id, x, y, width, height,
				board);
		int labelCount = reader.readInt();
		panel.tabs = new String[labelCount];
		for (int i = 0; i < labelCount; i++) {
			panel.tabs[i] = reader.readUTF();
		}
		reader.readShort();
		reader.readShort();
		reader.readShort();
		reader.readShort();
		panel.initLayout();
		return panel;
	}

	/**
	 * Fills a group 3 list by action code. Some actions read items and extra fields from the
	 * stream. Actions 159, 168, 169, 172, 209 and 225 read nothing and build rows from local
	 * state. Actions 7 and 142 append a current page and page count only on the listed screen ids,
	 * so the stream layout depends on the screen as well as the action.
	 */
	private void parseUnit(ByteStream reader, short ring,
						   ScrollableListPanel listPanel) {
		switch (ring) {
			case 7:
			case 142:
				parseItemList(reader, listPanel);
				switch (listPanel.board.screenId) {
					case 12:
					case 35:
					case 40:
					case 44:
					case 47:
					case 50:
					case 60:
					case 78:
					case 107:
					case 211:
						listPanel.currentPage = reader.readShort();
						listPanel.pageCount = reader.readShort();
						break;
					default:
						break;
				}
				return;
			case 159: {
				// count the rows to derive the page count, 9 rows a page
				int i = 0;
				GameController.listA.resetCursor();
				for (Sprite spr = (Sprite) GameController.listA.getFirst(); spr != null; spr = (Sprite) GameController.listA.next()) {
					if (spr.level == 3) {
						i++;
					}
				}
				GameController.listA.resetCursor();
				for (Sprite spr = (Sprite) GameController.listA.getFirst(); spr != null; spr = (Sprite) GameController.listA.next()) {
					if (spr.level == 7) {
						i++;
					}
				}
				// Ceiling division: 20 rows give 3 pages, 18 give 2 and none give 0.
				// fillPlayerList then builds the page named by the list's existing currentPage.
				listPanel.pageCount = (short) (i % 9 == 0 ? i / 9 : i / 9 + 1);
				fillPlayerList(listPanel);
				return;
			}
			case 162:
				parseItemList(reader, listPanel);
				listPanel.itemNames = new String[3];
				listPanel.itemNames[0] = reader.readUTF();
				listPanel.itemNames[1] = reader.readUTF();
				listPanel.itemNames[2] = reader.readUTF();
				return;
			case 168: {
				int currentMode = BattleManager.getTabIndex();
				// Every row's marker column is cleared first, so only the current mode is marked;
				// a mode outside 0 to 2 leaves all rows unmarked.
				for (int j = 0; j < speedModes.length; j++) {
					speedModes[j][1] = "";
					if (j == currentMode) {
						speedModes[j][1] = "</#00FF00>当前";
					}
				}
				setOptionList(listPanel, speedModes, speedHints);
				return;
			}
			case 169:
				fillChatStates(listPanel, 0);
				return;
			case 172: {
				int currentMode = BattleManager.getSideIcon();
				for (int j = 0; j < targetModes.length; j++) {
					targetModes[j][1] = "";
					if (j == currentMode) {
						targetModes[j][1] = "</#00FF00>当前";
					}
				}
				setOptionList(listPanel, targetModes, targetHints);
				return;
			}
			case 194: {
				parseItemList(reader, listPanel);
				// After the items come a count byte, that many pairs of strings for labels1 and
				// labels2, a single label3, then the page pair; AccountPanel actions 139 to 141
				// read these back.
				byte count = reader.readByte();
				listPanel.labels1 = new String[count];
				listPanel.labels2 = new String[count];
				for (int i = 0; i < count; i++) {
					listPanel.labels1[i] = reader.readUTF();
					listPanel.labels2[i] = reader.readUTF();
				}
				listPanel.label3 = reader.readUTF();
				listPanel.currentPage = reader.readShort();
				listPanel.pageCount = reader.readShort();
				return;
			}
			case 203: {
				parseItemList(reader, listPanel);
				// Like action 194, but with string triples for labels4 to labels6, which
				// AccountPanel actions 200 to 202 read back.
				byte count = reader.readByte();
				listPanel.labels4 = new String[count];
				listPanel.labels5 = new String[count];
				listPanel.labels6 = new String[count];
				for (int i = 0; i < count; i++) {
					listPanel.labels4[i] = reader.readUTF();
					listPanel.labels5[i] = reader.readUTF();
					listPanel.labels6[i] = reader.readUTF();
				}
				listPanel.currentPage = reader.readShort();
				listPanel.pageCount = reader.readShort();
				return;
			}
			case 209: {
				int currentMode = ConnectTask.getMode();
				for (int j = 0; j < networkModes.length; j++) {
					networkModes[j][1] = "";
					if (j == currentMode) {
						networkModes[j][1] = "</#00FF00>当前";
					}
				}
				setOptionList(listPanel, networkModes, networkHints);
				return;
			}
			case 221: {
				// Rows come wholly from the stream, two strings each, and get no hint titles.
				byte size = reader.readByte();
				String[][] option = new String[size][2];
				for (int i1 = 0; i1 < option.length; i1++) {
					option[i1][0] = reader.readUTF();
					option[i1][1] = reader.readUTF();
				}
				setOptionList(listPanel, option, null);
				break;
			}
			case 225:
				fillShortcutStates(listPanel, 0);
				return;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the toggle list. Column 1 of each row is first refreshed from its state. Each row
	 * then becomes a MenuItem with id i and the state in spacing, holding one child cell per
	 * column width. The list may have at most two columns, since each row has two strings. Finally
	 * selected_row is selected and the scroll bar and layout are recalculated.
	 */
	public final void fillShortcutStates(ScrollableListPanel list_panel,
										 int selected_row) {
		for (int j = 0; j < shortcutStates.length; j++) {
			if (shortcutStates[j] == 1) {
				shortcutModes[j][1] = "</#00ff00>开启";
			} else if (shortcutStates[j] == 0) {
				shortcutModes[j][1] = "</#ff0000>关闭";
			}
		}
		list_panel.clearItems();
		for (int i = 0; i < shortcutModes.length; i++) {
			short list_width = list_panel.getWidth();
			short row_height = list_panel.getRowSize();
			short list[] = list_panel.getOrder2();
			MenuItem _me = new MenuItem(i, 0);
			_me.spacing = shortcutStates[i];
			_me.setWidth(list_width);
			_me.setHeight(row_height);
			_me.visible = true;
			for (int j = 0, len = list.length; j < len; j++) {
				MenuItem row = new MenuItem(0, 0);
				String text = shortcutModes[i][j];
				row.setWidth(list[j]);
				row.setHeight(row_height);
				row.setBody(text);
				_me.addChild(row);
			}
			list_panel.addItem(_me);
		}
		list_panel.selectIndex(selected_row);
		list_panel.updateScrollBar();
		list_panel.recalcLayout();
	}

	/**
	 * Builds the list the same way as fillShortcutStates, from the five chat rows and chatStates,
	 * with the same two-column limit.
	 */
	public final void fillChatStates(ScrollableListPanel list_panel,
									 int selected_row) {
		for (int j = 0; j < chatStates.length; j++) {
			if (chatStates[j] == 1) {
				chatChannels[j][1] = "</#00ff00>开启";
			} else if (chatStates[j] == 0) {
				chatChannels[j][1] = "</#ff0000>关闭";
			}
		}
		list_panel.clearItems();
		for (int i = 0; i < chatChannels.length; i++) {
			short list_width = list_panel.getWidth();
			short row_height = list_panel.getRowSize();
			short list[] = list_panel.getOrder2();
			int _state = chatStates[i];
			MenuItem _me = new MenuItem(i, 0);
			_me.spacing = _state;
			_me.setWidth(list_width);
			_me.setHeight(row_height);
			_me.visible = true;
			for (int j = 0, len = list.length; j < len; j++) {
				MenuItem row = new MenuItem(0, 0);
				String text = chatChannels[i][j];
				row.setWidth(list[j]);
				row.setHeight(row_height);
				row.setBody(text);
				_me.addChild(row);
			}
			list_panel.addItem(_me);
		}
		list_panel.selectIndex(selected_row);
		list_panel.updateScrollBar();
		list_panel.recalcLayout();
	}

	/**
	 * Shows one page of up to 9 rows from GameController.listA in three passes: level 3 sprites
	 * with positive exp, level 3 with zero exp, then level 7. index runs across all passes, so one
	 * page can span groups. Once a pass goes past the window, each later pass stops at its first
	 * match. If no row lands on the page, the list is disabled.
	 */
	public final void fillPlayerList(ScrollableListPanel listPanel) {
		listPanel.clearItems();
		boolean all = false;
		// First global index on the page, so page 2 covers indices 9 to 17; currentPage counts
		// from 1, and 0 gives -9, which puts every candidate past the window.
		int maxIndex = (listPanel.currentPage - 1) * 9;
		int index = 0;
		GameController.listA.resetCursor();
		for (Sprite spr = (Sprite) GameController.listA.getFirst(); spr != null; spr = (Sprite) GameController.listA.next()) {
			if (spr.level == 3 && spr.exp > 0) {
				if (index >= maxIndex) {
					// More than 8 past the start means the row would be the tenth on the page, so
					// this pass stops.
					if (index - maxIndex > 8) {
						break;
					}
					addPlayerRow(false, listPanel, spr, index);
					all = true;
				}
				index++;
			}
		}
		GameController.listA.resetCursor();
		for (Sprite spr = (Sprite) GameController.listA.getFirst(); spr != null; spr = (Sprite) GameController.listA.next()) {
			if (spr.level == 3 && spr.exp == 0) {
				if (index >= maxIndex) {
					if (index - maxIndex > 8) {
						break;
					}
					addPlayerRow(false, listPanel, spr, index);
					all = true;
				}
				index++;
			}
		}
		GameController.listA.resetCursor();
		for (Sprite spr = (Sprite) GameController.listA.getFirst(); spr != null; spr = (Sprite) GameController.listA.next()) {
			if (spr.level == 7) {
				if (index >= maxIndex) {
					if (index - maxIndex > 8) {
						break;
					}
					addPlayerRow(false, listPanel, spr, index);
					all = true;
				}
				index++;
			}
		}
		if (!all) {
			listPanel.enabled = false;
		}
		listPanel.selectIndex(0);
		listPanel.updateScrollBar();
		listPanel.recalcLayout();
	}

	/**
	 * Builds one two-column row: the name, with icon markup in front for states 1 to 6, and the
	 * description. The row id is the global index from fillPlayerList and its spacing is typeId. A
	 * state outside 0 to 6 leaves the name empty. The list may have at most two columns.
	 */
	private static void addPlayerRow(boolean isOther, ScrollableListPanel list_panel,
									 Sprite spr, int selIndex) {
		short list_width = list_panel.getWidth();
		short row_height = list_panel.getRowSize();
		short list[] = list_panel.getOrder2();
		String texts[] = null;
		int _state = spr.typeId;
		String name = "";
		switch (spr.getState()) {
			default:
				break;
			case 0:
				name = spr.name;
				break;
			case 1:
				name = "</&<10><19>" + 107 + "></#ffffff>" + spr.name;
				break;
			case 2:
				name = "</&<10><19>" + 111 + "></#ffffff>" + spr.name;
				break;
			case 3:
				name = "</&<10><19>" + 109 + "></#ffffff>" + spr.name;
				break;
			case 4:
				name = "</&<14><19>" + 108 + "></#ffffff>" + spr.name;
				break;
			case 5:
				name = "</&<14><19>" + 112 + "></#ffffff>" + spr.name;
				break;
			case 6:
				name = "</&<14><19>" + 110 + "></#ffffff>" + spr.name;
				break;
		}
		texts = (new String[]{name, spr.description});
		MenuItem _me = new MenuItem(selIndex, 0);
		_me.spacing = _state;
		_me.setWidth(list_width);
		_me.setHeight(row_height);
		_me.visible = true;
		for (int j = 0, len = list.length; j < len; j++) {
			MenuItem row = new MenuItem(0, 0);
			String text = texts[j];
			row.setWidth(list[j]);
			row.setHeight(row_height);
			row.setBody(text);
			_me.addChild(row);
		}
		list_panel.addItem(_me);
	}

	/**
	 * Each entry is a type byte, the body text, an int passed as the second MenuItem argument, a
	 * colour int kept in spacing and a visibility flag. The body sits on the item itself rather
	 * than in column cells. A count of zero or less disables the list after clearing it. The
	 * method ends with updateItemHeight and, unlike parseItemList, does not refresh the scroll bar
	 * or layout.
	 */
	private void parseToggleList(ByteStream dis,
								 ScrollableListPanel list_panel) {
		list_panel.clearItems();
		byte ctrlNum = dis.readByte();
		if (ctrlNum <= 0) {
			list_panel.enabled = false;
			return;
		}
		short width = list_panel.getWidth();
		short itemHeight = list_panel.getRowSize();
		for (int i = 0; i < ctrlNum; i++) {
			short lcrbb = itemHeight;
			short itemWidth = width;
			byte type = dis.readByte();
			String jp = dis.readUTF();
			int hs = dis.readInt();
			int font_color = dis.readInt();
			boolean killplp = dis.readBoolean();
			MenuItem _me = new MenuItem(type, hs);
			_me.spacing = font_color;
			_me.setWidth(itemWidth);
			_me.setHeight(lcrbb);
			_me.setBody(jp);
			_me.visible = killplp;
			list_panel.addItem(_me);
		}
		list_panel.updateItemHeight();
		list_panel.selectIndex(0);
	}

	/**
	 * Each entry is a type byte, an int, a colour int, a title, a visibility flag and one string
	 * per column width from getOrder2, so the list's column count must match the stream. Zero or
	 * fewer entries clear and disable the list and skip the selection refresh.
	 */
	public final void parseItemList(ByteStream dis, ScrollableListPanel panel) {
		panel.clearItems();
		byte ctrlNum = dis.readByte();
		if (ctrlNum <= 0) {
			panel.enabled = false;
			return;
		}
		short width = panel.getWidth();
		short itemHeight = panel.getRowSize();
		short itemOrder[] = panel.getOrder2();
		for (int i = 0; i < ctrlNum; i++) {
			short asal[] = itemOrder;
			short lcrbb = itemHeight;
			short itemWidth = width;
			byte type = dis.readByte();
			int hs = dis.readInt();
			int font_color = dis.readInt();
			String jp = dis.readUTF();
			boolean killrb = dis.readBoolean();
			String labels[] = new String[asal.length];
			for (int j = 0; j < labels.length; j++) {
				labels[j] = dis.readUTF();
			}
			MenuItem _me = new MenuItem(type, hs);
			_me.spacing = font_color;
			_me.setTitle(jp);
			_me.setWidth(itemWidth);
			_me.setHeight(lcrbb);
			_me.visible = killrb;
			_me.addChildren(asal, labels);
			panel.addItem(_me);
		}
		panel.selectIndex(0);
		panel.updateScrollBar();
		panel.recalcLayout();
	}

	/**
	 * Replaces the list with one enabled row per option, with column cells built from the option's
	 * strings. When hints is given, row i gets hints[i] as title, so hints must be at least as
	 * long as option. The first row is selected.
	 */
	public static void setOptionList(ScrollableListPanel list_panel,
									 String[][] option, String hints[]) {
		list_panel.clearItems();
		list_panel.enabled = true;
		short width = list_panel.getWidth();
		short itemHeight = list_panel.getRowSize();
		short itemOrder[] = list_panel.getOrder2();
		for (int i = 0, len = option.length; i < len; i++) {
			MenuItem item = new MenuItem(0, 0);
			if (hints != null) {
				item.setTitle(hints[i]);
			}
			item.visible = true;
			item.setWidth(width);
			item.setHeight(itemHeight);
			item.addChildren(itemOrder, option[i]);
			list_panel.addItem(item);
		}
		list_panel.selectIndex(0);
		list_panel.updateScrollBar();
		list_panel.recalcLayout();
	}

	/**
	 * Layout: position, width, height, a cell count short, then one name per cell.
	 */
	private ItemRow createItemRow(ByteStream reader, byte type, PanelScreen board, byte id) {
		short[] pos = readPosition(reader, board);
		short width = reader.readShort();
		short height = reader.readShort();
		short cellCount = reader.readShort();
		String[] names = new String[cellCount];
		for (int i = 0; i < cellCount; i++) {
			names[i] = reader.readUTF();
		}
		return new ItemRow(id, pos[0], pos[1], cellCount, names, width, height, 1, board);
	}

	/**
	 * Fills a board according to the action. Some actions resize and reset the board first.
	 * Actions 39, 93, 147, 151, 90, 128, 229 and 231 write over cells without resizing or
	 * clearing, so cells they don't name keep their old values. Entries either carry their cell
	 * index in the stream or fill cells in order, and every index must fit the board's arrays.
	 */
	private void parseDataPacket(ByteStream reader, short packetType,
								 BoardScreen board, PanelScreen scr) {
		switch (packetType) {
			case 8:
			case 9: {
				board.resize(reader.readShort());
				board.resetCells();
				short itemNum = reader.readShort();
				for (int i = 0; i < itemNum; i++) {
					parseDeviceEntry(reader, board);
				}
				return;
			}
			case 12:
			case 13:
				return;
			case 16: {
				short devNum = reader.readShort();
				board.resize(devNum);
				board.resetCells();
				short itemNum = reader.readShort();
				for (int i = 0; i < itemNum; i++) {
					parseDeviceEntry(reader, board);
				}
				return;
			}
			case 17:
				parseStoreItems(reader, board);
				return;
			case 39:
			case 93:
			case 147:
			case 151: {
				short itemNum = reader.readShort();
				for (int i = 0; i < itemNum; i++) {
					// Each entry starts with its cell index, followed by id, colour, level and
					// kind; the index is also stored as the cell's code.
					short effect = reader.readShort();
					board.itemIds[effect] = reader.readInt();
					board.itemColors[effect] = reader.readInt();
					board.itemLevels[effect] = reader.readInt();
					board.itemCodes[effect] = effect;
					board.itemKinds[effect] = reader.readByte();
				}
				return;
			}
			case 40:
				// Cells 0 to 5 are cleared with any exception swallowed. A board with fewer cells
				// still reads its entries in the finally block, and each entry there also carries
				// a name and a count.
				try {
					for (short effect = 0; effect < 6; effect++) {
						board.resetCell(effect);
					}
				} catch (Exception ex) {
				} finally {
					short itemNum = reader.readShort();
					for (int i = 0; i < itemNum; i++) {
						short effect = reader.readShort();
						board.itemIds[effect] = reader.readInt();
						board.itemColors[effect] = reader.readInt();
						board.itemLevels[effect] = reader.readInt();
						board.itemCodes[effect] = effect;
						board.itemKinds[effect] = reader.readByte();
						board.itemNames[effect] = reader.readUTF();
						board.itemCounts[effect] = reader.readByte();
					}
				}
				break;
			case 90: {
				short itemNum = reader.readShort();
				for (int i = 0; i < itemNum; i++) {
					// Entries fill cells 0 upward in stream order, with the level first and the id
					// second.
					board.itemLevels[i] = reader.readInt();
					board.itemIds[i] = reader.readInt();
					board.itemColors[i] = reader.readInt();
					board.itemCounts[i] = reader.readByte();
					board.itemKinds[i] = reader.readByte();
				}
				return;
			}
			case 128:
				// One item for cell 0: id, level, count, colour and kind.
				board.itemIds[0] = reader.readInt();
				board.itemLevels[0] = reader.readInt();
				board.itemCounts[0] = reader.readByte();
				board.itemColors[0] = reader.readInt();
				board.itemKinds[0] = reader.readByte();
				return;
			case 143: {
				short itemNum = reader.readShort();
				// Zero or fewer items disable the board. Each entry starts with an id, and -1
				// marks an empty cell with no further fields. So entries with ids -1 and 5 read
				// only the first id, then 5's level, text, colour and kind.
				if (itemNum <= 0) {
					board.enabled = false;
					return;
				}
				board.enabled = true;
				board.resize(itemNum);
				for (int i = 0; i < itemNum; i++) {
					board.itemIds[i] = reader.readInt();
					if (board.itemIds[i] != -1) {
						board.itemLevels[i] = reader.readInt();
						board.itemTexts[i] = reader.readUTF();
						board.itemColors[i] = reader.readInt();
						board.itemKinds[i] = reader.readByte();
					}
				}
				return;
			}
			case 152:
				parseSkillItems(reader, board);
				return;
			case 174:
				parseShopData(reader, board, scr);
				return;
			case 175:
				parseShopItems(reader, board);
				return;
			case 205: {
				short itemNum = reader.readShort();
				if (itemNum <= 0) {
					board.enabled = false;
					return;
				}
				board.enabled = true;
				board.resize(itemNum);
				for (int i = 0; i < itemNum; i++) {
					board.itemIds[i] = reader.readInt();
					// Here a non-empty entry names its own cell with a position short, so cell i
					// and the cell that gets filled can differ.
					if (board.itemIds[i] != -1) {
						short pos = reader.readShort();
						board.itemColors[pos] = reader.readInt();
						board.itemLevels[pos] = reader.readInt();
						board.itemCodes[pos] = pos;
						board.itemKinds[pos] = reader.readByte();
						board.itemNames[pos] = reader.readUTF();
					}
				}
				return;
			}
			case 216:
			case 217:
			case 218:
			case 219: {
				// The board is resized to the first short; entries then name their cells and carry
				// level, count, id and name.
				board.resize(reader.readShort());
				short itemNum = reader.readShort();
				for (int j = 0; j < itemNum; j++) {
					short pos = reader.readShort();
					board.itemLevels[pos] = reader.readInt();
					board.itemCounts[pos] = reader.readByte();
					board.itemIds[pos] = reader.readInt();
					board.itemNames[pos] = reader.readUTF();
				}
				return;
			}
			case 223: {
				short itemNum = reader.readShort();
				if (itemNum <= 0) {
					board.enabled = false;
					return;
				}
				board.enabled = true;
				board.resize(itemNum);
				for (int i = 0; i < itemNum; i++) {
					board.itemIds[i] = reader.readInt();
					if (board.itemIds[i] != -1) {
						board.itemLevels[i] = reader.readInt();
						board.itemTexts[i] = reader.readUTF();
					}
				}
				return;
			}
			case 228: {
				short itemNum = reader.readShort();
				if (itemNum <= 0) {
					board.enabled = false;
					return;
				}
				board.enabled = true;
				board.resize(itemNum);
				// The side arrays are sized to the item count but indexed by each entry's
				// position, so every position must be below that count.
				this.slotFlags = new byte[itemNum];
				this.slotValues = new short[itemNum];
				for (int i = 0; i < itemNum; i++) {
					board.itemIds[i] = reader.readInt();
					if (board.itemIds[i] != -1) {
						short pos = reader.readShort();
						board.itemColors[pos] = reader.readInt();
						board.itemLevels[pos] = reader.readInt();
						board.itemCodes[pos] = pos;
						board.itemKinds[pos] = reader.readByte();
						board.itemNames[pos] = reader.readUTF();
						board.itemCounts[pos] = reader.readByte();
						this.slotFlags[pos] = reader.readByte();
						this.slotValues[pos] = reader.readShort();
					}
				}
				return;
			}
			case 229:
				// Exactly 12 cells are read in order, each with level, id and text, so the board
				// needs at least 12 cells.
				for (int i = 0; i < 12; i++) {
					board.itemLevels[i] = reader.readInt();
					board.itemIds[i] = reader.readInt();
					board.itemTexts[i] = reader.readUTF();
				}
				return;
			case 231:
				for (int i = 0; i < 3; i++) {
					// The single int is stored as both id and level for each of the three cells.
					board.itemIds[i] = board.itemLevels[i] = reader.readInt();
					board.itemNames[i] = reader.readUTF();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Layout: board size, then entries that each name their cell and carry id, name, colour, slot,
	 * level short, description, kind, toggled flag, tier and value. drawTopBar runs after all
	 * entries. A trailing int then picks a cell to focus.
	 */
	public static void parseShopData(ByteStream reader, BoardScreen board,
									 PanelScreen scr) {
		board.resize(reader.readShort());
		board.resetCells();
		short ccount = reader.readShort();
		for (int j = 0; j < ccount; j++) {
			short pos = reader.readShort();
			board.itemIds[pos] = reader.readInt();
			board.itemNames[pos] = reader.readUTF();
			board.itemColors[pos] = reader.readInt();
			board.itemSlots[pos] = reader.readByte();
			board.itemLevels[pos] = reader.readShort();
			board.itemDescriptions[pos] = reader.readUTF();
			board.itemKinds[pos] = reader.readByte();
			board.itemToggled[pos] = reader.readBoolean();
			board.itemTiers[pos] = reader.readByte();
			board.itemValues[pos] = reader.readShort();
			board.itemCodes[pos] = pos;
		}
		board.drawTopBar();
		// index of the cell to focus, if any
		int shopH = reader.readInt();
		// Zero counts as no focus, so cell 0 is never focused here; the selection moves only if
		// the screen has a child with id 173.
		if (shopH <= 0) {
			return;
		}
		StatField bt = (StatField) scr.findChildById(173);
		if (bt == null) {
			return;
		}
		bt.setSelected(false, scr);
		board.setSelected(true, scr);
		// Cell 7 on a 4-column board gives row 1 and column 3.
		board.setCursorRow(shopH / board.getColumns());
		board.setCursorCol(shopH % board.getColumns());
	}

	/**
	 * Same entry layout as parseShopData, without the trailing focus int.
	 */
	private static void parseShopItems(ByteStream reader, BoardScreen board) {
		board.resize(reader.readShort());
		board.resetCells();
		short ccount = reader.readShort();
		for (int j = 0; j < ccount; j++) {
			short pos = reader.readShort();
			board.itemIds[pos] = reader.readInt();
			board.itemNames[pos] = reader.readUTF();
			board.itemColors[pos] = reader.readInt();
			board.itemSlots[pos] = reader.readByte();
			board.itemLevels[pos] = reader.readShort();
			board.itemDescriptions[pos] = reader.readUTF();
			board.itemKinds[pos] = reader.readByte();
			board.itemToggled[pos] = reader.readBoolean();
			board.itemTiers[pos] = reader.readByte();
			board.itemValues[pos] = reader.readShort();
			board.itemCodes[pos] = pos;
		}
		board.drawTopBar();
	}

	/**
	 * The first short sizes the board, and a true flag then means no entries follow. Entries carry
	 * a hint string instead of a description and omit the toggled flag, tier and value. A selected
	 * board refreshes its tooltip at the end.
	 */
	private static void parseStoreItems(ByteStream reader, BoardScreen board) {
		short column_x = reader.readShort();
		board.resize(column_x);
		board.resetCells();
		boolean is_null = reader.readBoolean();
		if (is_null) {
			return;
		}
		short itemNum = reader.readShort();
		for (int j = 0; j < itemNum; j++) {
			short pos = reader.readShort();
			board.itemIds[pos] = reader.readInt();
			board.itemNames[pos] = reader.readUTF();
			board.itemColors[pos] = reader.readInt();
			board.itemSlots[pos] = reader.readByte();
			board.itemLevels[pos] = reader.readShort();
			board.itemHints[pos] = reader.readUTF();
			board.itemKinds[pos] = reader.readByte();
			board.itemCodes[pos] = pos;
		}
		if (board.isSelected()) {
			board.updateTooltip();
		}
	}

	/**
	 * A non-positive first count disables the board and reads nothing more. Otherwise the board is
	 * sized to it, cleared, and filled from a second count of full device entries.
	 */
	private static void parseSkillItems(ByteStream reader, BoardScreen board) {
		short amount = reader.readShort();
		if (amount <= 0) {
			board.enabled = false;
			return;
		}
		board.enabled = true;
		board.resize(amount);
		board.resetCells();
		short itemNum = reader.readShort();
		for (int i = 0; i < itemNum; i++) {
			parseDeviceEntry(reader, board);
		}
	}

	/**
	 * Reads one pack per cell of the row. Each pack starts with the index of the cell it fills, so
	 * packs may come in any order, followed by entries that name their slot and carry level, id,
	 * name and count. The pack index also becomes the cell's map id.
	 */
	private static void parsePackData(ItemRow _bkz, ByteStream reader) {
		for (int j = 0, len = _bkz.cellCount; j < len; j++) {
			byte packIndex = reader.readByte();
			BoardScreen pack = _bkz.cells[packIndex];
			pack.setMapId(packIndex);
			short pack_num = reader.readShort();
			for (int i = 0; i < pack_num; i++) {
				short pos = reader.readShort();
				pack.itemLevels[pos] = reader.readInt();
				pack.itemIds[pos] = reader.readInt();
				pack.itemNames[pos] = reader.readUTF();
				pack.itemCounts[pos] = reader.readByte();
			}
		}

	}

	/**
	 * Copies each cell of the shared gameMap row into the matching cell of _bkz; _bkz needs at
	 * least as many cells as gameMap.
	 */
	public final void syncPacks(ItemRow _bkz) {
		ItemRow _bk = PacketHandler4.getInstance().gameMap;
		for (int j = 0, len2 = _bk.cellCount; j < len2; j++) {
			BoardScreen pa1 = _bk.cells[j];
			BoardScreen pk2 = _bkz.cells[j];
			copyBoard(pk2, pa1);
		}
	}

	/**
	 * The reverse of syncPacks: copies each cell of _bkz back into gameMap.
	 */
	public final void restorePacks(ItemRow _bkz) {
		ItemRow _bk = PacketHandler4.getInstance().gameMap;
		for (int j = 0, len2 = _bk.cellCount; j < len2; j++) {
			BoardScreen pk2 = _bk.cells[j];
			BoardScreen pa1 = _bkz.cells[j];
			copyBoard(pk2, pa1);
		}

	}

	/**
	 * Copies the map id, resizes target to the source's cell count, then copies sixteen per-cell
	 * arrays entry by entry up to that count.
	 */
	private static void copyBoard(BoardScreen target, BoardScreen source) {
		target.setMapId(source.getMapId());
		short canNum = source.getCellCount();
		target.resize(canNum);
		for (int i = 0; i < canNum; i++) {
			target.itemIds[i] = source.itemIds[i];
			target.itemToggled[i] = source.itemToggled[i];
			target.itemKinds[i] = source.itemKinds[i];
			target.itemNames[i] = source.itemNames[i];
			target.itemColors[i] = source.itemColors[i];
			target.itemSlots[i] = source.itemSlots[i];
			target.itemCounts[i] = source.itemCounts[i];
			target.itemMaxes[i] = source.itemMaxes[i];
			target.itemLevels[i] = source.itemLevels[i];
			target.itemTiers[i] = source.itemTiers[i];
			target.itemValues[i] = source.itemValues[i];
			target.itemTexts[i] = source.itemTexts[i];
			target.itemDescriptions[i] = source.itemDescriptions[i];
			target.itemCooldowns[i] = source.itemCooldowns[i];
			target.itemFlags[i] = source.itemFlags[i];
			target.itemCodes[i] = source.itemCodes[i];
		}
	}

	/**
	 * Fills the shared gameMap row with one pack per cell; each pack starts with the index of the
	 * cell it fills, followed by a count of full device entries.
	 */
	private static void parseDevicesPacks(ByteStream reader) {
		ItemRow _bk = PacketHandler4.getInstance().gameMap;
		for (int j = 0, len = _bk.cellCount; j < len; j++) {
			byte packIndex = reader.readByte();
			BoardScreen pack = _bk.cells[packIndex];
			pack.setMapId(packIndex);
			parseDevices(pack, reader);
		}
	}

	/**
	 * A short count followed by that many device entries; cells not named keep their contents.
	 */
	public static void parseDevices(BoardScreen panel, ByteStream reader) {
		short itemNum = reader.readShort();
		for (int i = 0; i < itemNum; i++) {
			parseDeviceEntry(reader, panel);
		}
	}

	/**
	 * Reads one full entry: the cell index, then sixteen fields in fixed order, with the index
	 * also stored as the cell's code. All fields are read even for an empty stack, so the stream
	 * stays aligned when the cell is then reset. Returns the cell index.
	 */
	public static short parseDeviceEntry(ByteStream reader, BoardScreen board) {
		short i = reader.readShort();

		board.itemIds[i] = reader.readInt();
		board.itemLevels[i] = reader.readInt();
		board.itemNames[i] = reader.readUTF();
		board.itemKinds[i] = reader.readByte();
		board.itemCounts[i] = reader.readByte();
		board.itemSlots[i] = reader.readByte();
		board.itemColors[i] = reader.readInt();
		board.itemFlags[i] = reader.readByte();
		board.itemLocked[i] = reader.readBoolean();
		board.itemCooldowns[i] = reader.readInt();
		board.itemToggled[i] = reader.readBoolean();
		board.itemTiers[i] = reader.readByte();
		board.itemValues[i] = reader.readShort();
		board.itemMaxes[i] = reader.readInt();
		board.itemTexts[i] = reader.readUTF();
		board.itemDescriptions[i] = reader.readUTF();
		board.itemCodes[i] = i;
		// an empty stack clears the cell
		if (board.itemCounts[i] <= 0) {
			board.resetCell(i);
		}

		return i;
	}

	/**
	 * Layout: position, width, height and a skipped short; only kind 3 then reads a column count
	 * byte and that many column widths, set with setOrder.
	 */
	private ScrollableListPanel createListPanel(ByteStream reader, byte kind, PanelScreen board, byte id) {
		short[] pos = readPosition(reader, board);
		short width = reader.readShort();
		short height = reader.readShort();
		reader.readShort();
		ScrollableListPanel listPanel = new ScrollableListPanel(id, pos[0], pos[1], width, height, board, kind);
		if (kind == 3) {
			byte columnCount = reader.readByte();
			short[] columns = new short[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columns[i] = reader.readShort();
			}
			listPanel.setOrder(columns);
		}
		return listPanel;
	}

	/**
	 * Fills a selector according to the action. Actions 5, 150 and 173 read their entries from the
	 * stream. Actions 59 to 62 copy a fixed label table together with its code table. Actions 144
	 * and 161 build fraction entries from the cell under another screen's cursor.
	 */
	private static void parseTextWidget(ByteStream reader, short act, StatField field) {
		switch (act) {
			case 5: {
				byte count = reader.readByte();
				field.clearAll();
				for (int i = 0; i < count; i++) {
					field.addItem(reader.readUTF());
				}
				return;
			}
			case 59: {
				field.clearAll();
				// Labels and codes are paired by index, so the code table must be at least as long
				// as the label table.
				String[] names = StatField.genderLabels;
				int[] values = StatField.genderCodes;
				for (int i = 0; i < names.length; i++) {
					field.addItem(names[i]);
					field.addValue(values[i]);
				}
				return;
			}
			case 60: {
				field.clearAll();
				String[] names = StatField.schoolLabels;
				int[] values = StatField.schoolCodes;
				for (int i = 0; i < names.length; i++) {
					field.addItem(names[i]);
					field.addValue(values[i]);
				}
				return;
			}
			case 61: {
				field.clearAll();
				String[] names = StatField.typeLabels;
				int[] values = StatField.typeCodes;
				for (int i = 0; i < names.length; i++) {
					field.addItem(names[i]);
					field.addValue(values[i]);
				}
				return;
			}
			case 62: {
				field.clearAll();
				String[] names = StatField.faceLabels;
				int[] values = StatField.faceCodes;
				for (int i = 0; i < names.length; i++) {
					field.addItem(names[i]);
					field.addValue(values[i]);
				}
				return;
			}
			case 144: {
				field.clearAll();
				ItemRow row = (ItemRow) SceneManager.getInstance().findById(0).findChildById(10);
				BoardScreen cell = row.currentCell;
				int index = cell.getCell(cell.cursorRow, cell.cursorCol);
				byte count = cell.itemCounts[index];
				// Choices run from 1 to count minus 1, so a stack of 4 gives 1/4, 2/4 and 3/4 and
				// a stack of 1 gives none; the cell comes from ItemRow 10 on screen 0.
				for (int i = 1; i < count; i++) {
					field.addItem(new StringBuffer().append(i).append("/").append(count).toString());
				}
				return;
			}
			case 150: {
				byte count = reader.readByte();
				field.clearAll();
				for (int i = 0; i < count; i++) {
					field.addItem(reader.readUTF());
				}
				field.setIndex(reader.readByte());
				return;
			}
			case 161: {
				field.clearAll();
				BoardScreen board = (BoardScreen) SceneManager.getInstance().findById(9).findChildById(17);
				int index = board.getCell(board.cursorRow, board.cursorCol);
				byte count = board.itemSlots[index];
				// Unlike action 144 this includes the count itself, so a slot value of 3 gives
				// 1/3, 2/3 and 3/3; the cell comes from board 17 on screen 9.
				for (int i = 1; i <= count; i++) {
					field.addItem(new StringBuffer().append(i).append("/").append(count).toString());
				}
				return;
			}
			case 173: {
				field.clearAll();
				byte count = reader.readByte();
				String[] names = new String[count];
				for (int i = 0; i < count; i++) {
					names[i] = reader.readUTF();
					// Each name is followed by a byte kept through addByte, in the same order as
					// the names.
					field.addByte(reader.readByte());
				}
				// each option shows its neighbours, wrapping around at both ends
				field.addItem(new StringBuffer().append("</#FACE8A>").append(names[count - 1]).append(" </#FFF99D>")
						.append(names[0]).append(" </#FACE8A>").append(names[1 % count]).toString());
				for (int i = 1; i < count - 1; i++) {
					field.addItem(new StringBuffer().append("</#FACE8A>").append(names[i - 1]).append(" </#FFF99D>")
							.append(names[i]).append(" </#FACE8A>").append(names[i + 1]).toString());
				}
				// With names A, B and C the items are "C A B", "A B C" and "B C A". With one name
				// only the first item is added, showing that name three times. With two names the
				// loop adds nothing, and this adds the second item.
				if (count > 1) {
					field.addItem(new StringBuffer().append("</#FACE8A>").append(names[count - 2]).append(" </#FFF99D>")
							.append(names[count - 1]).append(" </#FACE8A>").append(names[0]).toString());
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Layout: a skipped byte, position, width, a skipped string, an item count with its items, the
	 * selected index and the order; the height is one font height.
	 */
	private StatField parseTextObject(ByteStream reader, PanelScreen board, byte id) {
		reader.readByte();
		short[] pos = readPosition(reader, board);
		short width = reader.readShort();
		StatField field = new StatField(id, pos[0], pos[1], width, (short) GameCanvas.fontHeight, board);
		reader.readUTF();
		byte count = reader.readByte();
		for (int i = 0; i < count; i++) {
			field.addItem(reader.readUTF());
		}
		field.setIndex(reader.readByte());
		field.setOrder(reader.readShort());
		return field;
	}

	/**
	 * Builds the selected player's look: a copy of its move animation with equipment groups from
	 * the stream, each a body slot and a list of part ids that are loaded and bound. A false horse
	 * flag shows the player alone. Otherwise a byte picks rider sequence 14 or 0, then a horse
	 * model and a direction follow. The horse plays direction times 4 plus 1, so direction 2 gives
	 * 9, and carries the rider as special part 100.
	 */
	private static void parseFrameImage(ByteStream dis, SpeechPanel speechPanel) {
		AnimationPlayer spr1 = new AnimationPlayer();
		AnimationPlayer spr2 = new AnimationPlayer();
		spr1.setup(GameController.getSelectedShape().getMoveBehavior().getParts(), GameController.getSelectedShape()
				.getMoveBehavior().getAnimData());
		byte size = dis.readByte();
		for (int i = 0; i < size; i++) {
			byte bodySlot = dis.readByte();
			byte jsx = dis.readByte();
			int[] ids = new int[jsx];
			for (int j = 0; j < jsx; j++) {
				ids[j] = dis.readInt();
			}
			int[] _p = ImageCodes.getGroupIds(bodySlot);
			String[] paths = ImageCodes.toPngNames(ids);
			SpriteCache.loadEquips(paths);
			spr1.bindParts(_p, SpriteCache.equipCache, paths);
			spr1.setSequence(0);
			spr1.setLooping(true);
		}
		boolean isHorse = dis.readBoolean();
		if (!isHorse) {
			speechPanel.primarySprite = spr1;
			speechPanel.enabled = true;
			return;
		}
		byte a = dis.readByte();
		switch (a) {
			case 0:
				spr1.setSequence(14);
				break;
			case 1:
				spr1.setSequence(0);
				break;
			default:
				break;
		}
		byte horseSex = dis.readByte();
		byte horseReplace = dis.readByte();
		StageData tup = SpriteCache.getHorse(horseSex);
		spr2.setup(tup.frames, tup.info);
		spr2.setSpecialPart(100, spr1);
		spr2.setSequence((horseReplace << 2) + 1);
		spr2.setLooping(true);
		speechPanel.primarySprite = spr2;
		speechPanel.enabled = true;
	}

	/**
	 * Picks the preview by the selected player's phase. Phase 0 copies the move animation on
	 * sequence 0. Phases 1 and 2 build a composite with rider sequence 14 or 0 and play the shield
	 * value as the sequence. Any other phase leaves a fresh empty player. The panel is enabled in
	 * every case.
	 */
	public final void setFrameImage(SpeechPanel gspb) {
		BattleUnit player = GameController.getSelectedShape();
		AnimationPlayer spr = new AnimationPlayer();
		switch (player.getPhase()) {
			case 0: {
				AnimationPlayer spr0 = player.getMoveBehavior();
				spr.setup(spr0.getParts(), spr0.getAnimData());
				spr.setSequence(0);
				break;
			}
			case 1:
				spr = buildFrameImage(player, 14);
				spr.setSequence(0 + player.getShieldValue());
				break;
			case 2:
				spr = buildFrameImage(player, 0);
				spr.setSequence(0 + player.getShieldValue());
				break;
			default:
				break;
		}
		spr.setVisible(false);
		spr.setLooping(true);
		gspb.primarySprite = spr;
		gspb.enabled = true;
	}

	/**
	 * The rider is a copy of the move animation on the given sequence; the returned player copies
	 * the body sprite and carries the rider as special part 100.
	 */
	private static AnimationPlayer buildFrameImage(BattleUnit player, int sequence) {
		AnimationPlayer spr = new AnimationPlayer();
		new AnimationPlayer();
		AnimationPlayer spr0 = player.getMoveBehavior();
		AnimationPlayer spr1 = new AnimationPlayer();
		spr1.setup(spr0.getParts(), spr0.getAnimData());
		spr1.setSequence(sequence);
		spr1.setVisible(false);
		spr1.setLooping(true);
		spr0 = player.getBodySprite();
		spr.setup(spr0.getParts(), spr0.getAnimData());
		spr.setSpecialPart(100, spr1);
		return spr;
	}

	/**
	 * The first flag sets enabled; when it is false nothing else is read and primarySprite keeps
	 * its previous value. Otherwise a player model byte is followed by wear groups, each a slot
	 * and a list of frame ids that are loaded and bound.
	 */
	private static void parseOverlay(ByteStream dis, SpeechPanel sepBtn) {
		boolean haveBatman = dis.readBoolean();
		sepBtn.enabled = haveBatman;
		if (!haveBatman) {
			return;
		}
		byte core = dis.readByte();
		AnimationPlayer baseSpr = new AnimationPlayer();
		StageData tup = SpriteCache.getPlayer(core);
		baseSpr.setup(tup.frames, tup.info);
		byte wearNum = dis.readByte();
		for (int i = 0; i < wearNum; i++) {
			byte wearSlot = dis.readByte();
			byte fragNum = dis.readByte();
			int[] frames = new int[fragNum];
			for (int k = 0; k < fragNum; k++) {
				frames[k] = dis.readInt();
			}
			int[] _p = ImageCodes.getGroupIds(wearSlot);
			String[] paths = ImageCodes.toPngNames(frames);
			SpriteCache.loadEquips(paths);
			baseSpr.bindParts(_p, SpriteCache.equipCache, paths);
		}
		baseSpr.setSequence(0);
		baseSpr.setVisible(false);
		baseSpr.setLooping(true);
		sepBtn.primarySprite = baseSpr;
	}

	/**
	 * Reads a placement mode byte. Mode 0 gives an absolute x and y, and mode 1 an offset from a
	 * corner of an earlier child. Mode 2 places the widget 3 pixels below an earlier child, at
	 * that child's x. Any other mode returns (0, 0). Referenced children are found by position in
	 * the child vector, so they must already be added.
	 */
	private static short[] readPosition(ByteStream dis, PanelScreen board) {
		byte buttonType = dis.readByte();
		short x = 0;
		short y = 0;
		switch (buttonType) {
			case 0:
				x = dis.readShort();
				y = dis.readShort();
				break;
			case 1: {
				// offset from a corner of an earlier widget
				byte type_para = dis.readByte();
				byte type = dis.readByte();
				short xx = dis.readShort();
				short yy = dis.readShort();
				Widget ctrl = (Widget) board.getChildren().elementAt(type_para);
				// Corner 0 adds only the offsets, 1 also adds the child's width, 2 its height, and
				// 3 both. With a child at (10, 20) sized 50 by 30 and offsets (4, 2), corner 3
				// gives (64, 52).
				switch (type) {
					default:
						break;

					case 1:
						x = (short) (ctrl.baseX + xx + ctrl.baseWidth);
						y = (short) (ctrl.baseY + yy);
						break;
					case 2:
						x = (short) (ctrl.baseX + xx);
						y = (short) (ctrl.baseY + yy + ctrl.baseHeight);
						break;

					case 0:
						x = (short) (ctrl.baseX + xx);
						y = (short) (ctrl.baseY + yy);
						break;

					case 3:
						x = (short) (ctrl.baseX + xx + ctrl.baseWidth);
						y = (short) (ctrl.baseY + yy + ctrl.baseHeight);
						break;
				}
				break;
			}
			case 2: {
				// directly below an earlier widget
				byte type_para1 = dis.readByte();
				Widget ctrl1 = (Widget) board.getChildren().elementAt(type_para1);
				x = ctrl1.baseX;
				// A child at y 20 with height 30 puts the new widget at y 53.
				y = (short) (ctrl1.baseY + ctrl1.baseHeight + 3);
				break;
			}
			default:
				break;
		}
		short apos[] = new short[]{x, y};
		return apos;
	}

}
