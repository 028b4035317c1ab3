/*
 * Shows a row of tabs, each owning one BoardScreen grid, and draws only the grid of the selected
 * tab below the strip. Key and pointer input either moves between tabs or moves a cursor inside
 * the current grid. A command on the item under the cursor either opens a SelectionMenu popup or
 * sends a network command right away. The field state holds the focus: 0 means the tab strip has
 * focus, 1 means the current grid has it. A menu choice comes back through onRelease or onHide
 * into performAction, which builds a ByteStream body for the chosen command id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class ItemRow extends Widget {
    /**
     * One BoardScreen per tab, all placed at the same position below the strip. Only the one in
     * currentCell is painted or receives input.
     */
    BoardScreen[] cells;
    /**
     * Always one of cells. It follows selectedIndex only after selectCell is called, so code that
     * changes selectedIndex must also call selectCell.
     */
    BoardScreen currentCell;
    int cellCount = 0;
    /**
     * 0 while the tab strip has focus and 1 while the cursor is inside currentCell. onDeactivate,
     * onShow, update and attachChild all switch between these two values.
     */
    private int state;
    /**
     * Index of the highlighted tab, kept within 0..cellCount-1 by the key handler.
     */
    private int selectedIndex;
    /**
     * Tab size and spacing, scaled from a 240x320 layout by the current screen size.
     */
    private int cellWidth;
    private int cellHeight;
    private int cellGap;

    /**
     * count must be at least 1, because selectCell(0) reads cells[0]. When texts is non-null it
     * needs at least count entries. A null texts gives every tab an empty caption.
     */
    public ItemRow(int kind, int x, int y, int count, String[] texts, int width, int height, int group, PanelScreen board) {
        super((byte) kind, (short) x, (short) y, (short) 0, (short) 0, board);
        selectable = true;
        layoutForScreen();
        cellCount = count;
        cells = new BoardScreen[cellCount];
        for (int i = 0; i < cellCount; i++) {
            String text = texts == null ? "" : texts[i];
            cells[i] = new BoardScreen((short) 0, (short) 0, (short) width, (short) height, (byte) group, board);
            cells[i].setCaption(text);
        }
        state = 0;
        // Must run before the height calculation below, which reads currentCell.getHeight() and
        // would fail with currentCell still null.
        selectCell(0);
        painter = new SelectionMenu();
        // Integer scaling, e.g. a 240-wide screen gives cellWidth 45 and cellGap 6, while a
        // 176-wide screen gives 7920/240 = 33 and 1056/240 = 4.
        cellWidth = 45 * GameCanvas.screenWidth / 240;
        cellHeight = 20 * GameCanvas.screenHeight / 320;
        cellGap = 6 * GameCanvas.screenWidth / 240;
        // Every board gets the same origin, one tab height plus one gap below the strip, so
        // switching tabs only changes which board is drawn.
        for (int i = 0; i < cellCount; i++) {
            cells[i].x = this.x;
            cells[i].y = (short) (this.y + cellHeight + cellGap);
        }
        // The row is as wide as all tabs with their gaps, e.g. 3 tabs at 45+6 give 153. It is as
        // tall as the strip and gap plus the board under it.
        this.width = (short) ((cellWidth + cellGap) * cellCount);
        this.height = (short) (cellHeight + cellGap + currentCell.getHeight());
    }

    /**
     * Draws the current board first, then the tab strip on top, so tabs are never covered by the
     * board.
     */
    public final void paint(Graphics g) {
        currentCell.paint(g);
        int index = selectedIndex;
        int x1 = x;
        int y1 = y;
        for (int i = 0; i < cellCount; i++) {
            int cellX = x1 + (cellWidth + cellGap) * i;
            String label = cells[i].getCaption();
            if (index == i) {
                drawCell(g, label, cellX, y1, cellWidth, cellHeight, true);
            } else {
                drawCell(g, label, cellX, y1, cellWidth, cellHeight, false);
            }
        }
        // The extra highlight box appears only while this widget has the board's focus and the tab
        // strip (state 0) owns input.
        if (board.focused == this && state == 0) {
            UiPainter.drawHighlightBox(g, x + (cellWidth + cellGap) * selectedIndex,
                    y, cellWidth, cellHeight);
        }
    }

    /**
     * Draws one tab as a frame, a gradient caption and, when selected, two outline rectangles.
     */
    private static void drawCell(Graphics g, String label, int x, int y,
                                  int width, int height, boolean selected) {
        // Subtraction binds tighter than the shift, so this is x + ((width - length) / 2) + 1,
        // counted in characters, not pixels. For width 45 and a 5-character label it gives x + 21.
        int textOffset = x + (width - label.length() >> 1) + 1;
        UiPainter.drawFrame(g, x, y, width, height);
        Utils.drawGradientText(g, label, textOffset, y, 16775581, 15967097, 17);
        if (selected) {
            g.setColor(65280);
            // The two rectangles sit 2 and 1 pixels outside the frame, making a two-pixel border
            // around the selected tab.
            g.drawRect(x - 2, y - 2, width + 3, height + 3);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
        }
    }

    /**
     * Key handler. In state 0 it moves between tabs or enters the grid; in state 1 it moves the
     * grid cursor and then checks the command keys.
     */
    public final void onDeactivate() {
        switch (state) {
            case 0:
                // Key 11 in the strip hands focus to another widget through navigate.
                if (tryPressKey(11)) {
                    navigate(board);
                } else if (tryPressKey(13)) {
                    // Entering the grid puts its cursor at row 0, column 0 and refreshes the
                    // tooltip for that cell.
                    state = 1;
                    currentCell.activate(0, 0);
                    currentCell.updateTooltip();
                } else if (tryPressKey(10)) {
                    // Tab moves clamp at both ends rather than wrapping, e.g. selectedIndex 0
                    // stays 0 on key 10.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    selectCell(selectedIndex);
                } else if (tryPressKey(12)) {
                    selectedIndex++;
                    if (selectedIndex > cells.length - 1) {
                        selectedIndex = cells.length - 1;
                    }
                    selectCell(selectedIndex);
                }
                break;
            case 1:
                // While the board is in its own select mode, only moveCursorSelect runs, and every
                // other key, including the command keys, is ignored.
                if (currentCell.selecting) {
                    currentCell.moveCursorSelect();
                    return;
                }
                if (tryPressKey(11)) {
                    // Moving above row 0 gives focus back to the tab strip and deactivates the
                    // board. Otherwise the view scrolls up one row once the cursor passes above
                    // scrollRow.
                    int row = currentCell.cursorRow - 1;
                    if (row < 0) {
                        state = 0;
                        currentCell.deactivate();
                        return;
                    } else {
                        currentCell.cursorRow = row;
                        if (currentCell.cursorRow < currentCell.scrollRow) {
                            currentCell.scrollRow--;
                        }
                        currentCell.updateTooltip();
                    }
                } else if (tryPressKey(13)) {
                    int row = currentCell.cursorRow + 1;
                    // Moving down past the last row, or onto a grid slot marked -1, leaves the
                    // widget through navigate instead of moving the cursor.
                    if (row >= currentCell.rowCount) {
                        navigate(board);
                        return;
                    }
                    if (currentCell.cellGrid[row][currentCell.cursorCol] == -1) {
                        navigate(board);
                        return;
                    }
                    currentCell.cursorRow = row;
                    // Scrolls one row when the cursor leaves the visible window. For example, with
                    // visibleRows 4 and scrollRow 0, moving to row 4 gives 4 >= 0 + 4, so
                    // scrollRow becomes 1.
                    if (currentCell.cursorRow >= currentCell.scrollRow + currentCell.visibleRows) {
                        currentCell.scrollRow++;
                    }
                    currentCell.updateTooltip();
                } else if (tryPressKey(10)) {
                    int col = currentCell.cursorCol - 1;
                    // At the left edge focus goes to a neighbour if navigate succeeds. If it does
                    // not, the cursor wraps to the last column.
                    if (col < 0) {
                        if (navigate(board)) {
                            break;
                        }
                        col = currentCell.columns - 1;
                    }
                    currentCell.cursorCol = col;
                    currentCell.updateTooltip();
                } else if (tryPressKey(12)) {
                    int col = currentCell.cursorCol + 1;
                    // At the right edge, or when the next slot is -1, focus goes to a neighbour if
                    // navigate succeeds. If it does not, the cursor wraps to column 0.
                    if (col >= currentCell.columns) {
                        if (navigate(board)) {
                            break;
                        }
                        col = 0;
                    }
                    if (currentCell.cellGrid[currentCell.cursorRow][col] == -1) {
                        if (navigate(board)) {
                            break;
                        }
                        col = 0;
                    }
                    currentCell.cursorCol = col;
                    currentCell.updateTooltip();
                }
                // Fall through to handle select/soft key commands
                if (tryPressKey(14) || tryPressKey(17)) {
                    handleCommand();
                } else if (tryPressKey(0)) {
                    // Key 0 sends a command straight away, skipping the popup menu. The command
                    // and body layout depend on the screen the board belongs to.
                    switch (board.screenId) {
                    case 0:
                    case 46:
                    case 17:
                    case 27:
                    case 55:
                    case 56:
                    case 57:
                        int cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
                        boolean empty = currentCell.isEmpty(cell);
                        // Only non-empty cells send. The body is slot, mapId, then item code.
                        if (!empty) {
                            ByteStream stream = new ByteStream();
                            stream.writeByteFromInt(currentCell.getSlot());
                            stream.writeByte(currentCell.getMapId());
                            stream.writeShort(currentCell.itemCodes[cell]);
                            NetworkClient.getInstance().sendCommandWithBody(0x6000D, stream);
                            GameCanvas.showWaiting();
                            String str = currentCell.itemIds[cell] + "";
                            // Item ids with exactly four decimal characters, e.g. 1234, also have
                            // their slot, code and id recorded in Settings, as performAction does
                            // for the same command.
                            if (str.length() == 4) {
                                Settings.byteSettingE = (byte) getSlot();
                                Settings.shortSetting = currentCell.itemCodes[cell];
                                Settings.intSetting = currentCell.itemIds[cell];
                                Settings.byteSettingF = (byte) 3;
                            }
                        }
                        break;
                    case 37:
                        // No emptiness check here: the id of whatever cell is under the cursor is
                        // sent, following the mapId.
                        ByteStream stream2 = new ByteStream();
                        int cell2 = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
                        stream2.writeByte(currentCell.mapId);
                        stream2.writeInt(currentCell.itemIds[cell2]);
                        NetworkClient.getInstance().sendCommandWithBody(0x150009, stream2);
                        GameCanvas.showWaiting();
                        break;
                    case 9:
                        // The body starts with the selected object's type id and ends with the
                        // cell index itself as a short, not an item code.
                        int cell3 = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
                        ByteStream stream3 = new ByteStream();
                        stream3.writeInt(GameController.selectedObject.typeId);
                        stream3.writeByteFromInt(getSlot());
                        stream3.writeByte(currentCell.mapId);
                        stream3.writeShortFromInt(cell3);
                        NetworkClient.getInstance().sendCommandWithBody(0xC0005, stream3);
                        GameCanvas.showWaiting();
                        break;
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Sets the focus state directly, without activating or deactivating the current board.
     */
    public final void setState(int s) {
        state = s;
    }

    /**
     * index must be within 0..cells.length-1. selectedIndex is not changed here.
     */
    public final void selectCell(int index) {
        currentCell = cells[index];
    }

    public final BoardScreen getCell(int index) {
        return cells[index];
    }

    public final int getCellCount() {
        return cellCount;
    }

    public final void paintOverlay(Graphics g) {
        painter.paint(g);
    }

    /**
     * The widget accepts focus only while its popup menu is visible.
     */
    protected final boolean canFocus() {
        return painter.isVisible();
    }

    /**
     * Input handling while the popup menu is open. It moves the menu selection, runs the chosen
     * entry on key 14 or 17, and closes the menu on key 18.
     */
    public final void onRelease() {
        painter.moveSelection();
        if (tryPressKey(14) || tryPressKey(17)) {
            performAction();
        } else if (tryPressKey(18)) {
            painter.popAndHide();
        }
    }

    /**
     * Reads the menu id chosen in painter and performs it on the item under the grid cursor. The
     * cell values are captured before the switch, and each case writes its own body in its own
     * field order, so the order of the write calls in a case must stay as it is.
     */
    private void performAction() {
        int cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
        byte mapId = currentCell.mapId;
        int itemId = currentCell.itemIds[cell];
        short itemCode = currentCell.itemCodes[cell];
        byte itemCount = currentCell.itemCounts[cell];
        ByteStream data = new ByteStream();
        int menuId = painter.getSelectedItemId();
        switch (menuId) {
            case 0x60003: {
                // Splitting opens the split form only when the stack holds more than one, e.g. a
                // count of 3. A count of 1 shows a popup instead.
                int count = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
                count = currentCell.itemCounts[count];
                if (count > 1) {
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/packSplit.ui", 54, true, "/ui/dat/packSplit.dat");
                    painter.popAndHide();
                    return;
                }
                PopupDialog.show(0, "Mặt hàng không có thể được chia", "Xác định", null,
                        -1, -1);
                painter.popAndHide();
                break;
            }
            case 0x60004: {
                // Puts the board into select mode. Later keys in state 1 then go to
                // moveCursorSelect.
                currentCell.startSelect();
                painter.popAndHide();
                return;
            }
            case 0x60005: {
                data.writeByte(mapId);
                data.writeShort(itemCode);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                break;
            }
            case 0x60006: {
                data.writeByte(mapId);
                data.writeShort(itemCode);
                // Items whose colour passes isSolidCode get a confirmation dialog. That dialog
                // carries the same command id and body, so the send happens only when the dialog
                // is confirmed. Other items send immediately.
                if (BoardScreen.isSolidCode(currentCell.itemColors[cell])) {
                    PopupDialog dialog = new PopupDialog("Loại bỏ các mục?");
                    dialog.setTopCommand("Xác định", 0x60006, data);
                    dialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, null);
                    PopupDialog.enqueue(dialog);
                    painter.popAndHide();
                } else {
                    painter.setSelectedData(data);
                    painter.sendSelectedItem();
                    painter.popAndHide();
                    GameCanvas.showWaiting();
                }
                break;
            }
            case 0x60008: {
                data.writeShort(itemCode);
                data.writeInt(itemId);
                data.writeByte(itemCount);
                data.writeByte(mapId);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                break;
            }
            case 0x6000D: {
                data.writeByteFromInt(getSlot());
                data.writeByte(mapId);
                data.writeShort(itemCode);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                String str = currentCell.itemIds[cell] + "";
                // Same four-character id rule as the key 0 path, storing slot, code and id into
                // Settings after the send.
                if (str.length() == 4) {
                    Settings.byteSettingE = (byte) getSlot();
                    Settings.shortSetting = currentCell.itemCodes[cell];
                    Settings.intSetting = currentCell.itemIds[cell];
                    Settings.byteSettingF = (byte) 3;
                }
                break;
            }
            case 0x60017: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            // Three menu ids share one body layout: slot, mapId, item code, item id.
            case 0x6001C:
            case 0x100011:
            case 0x100013: {
                data.writeByteFromInt(getSlot());
                data.writeByte(currentCell.getMapId());
                data.writeShort(currentCell.itemCodes[cell]);
                data.writeInt(currentCell.itemIds[cell]);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xA0013: {
                data.writeByte(mapId);
                data.writeInt(itemId);
                data.writeShort(itemCode);
                data.writeByte(itemCount);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xA0028: {
                data.writeByteFromInt(getSlot());
                data.writeByte(mapId);
                data.writeShort(itemCode);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xC0003: {
                data.writeByte(mapId);
                data.writeShort(itemCode);
                data.writeInt(itemId);
                data.writeByte(itemCount);
                // Same confirmation rule as 0x60006, but without the waiting indicator on the
                // direct path.
                if (BoardScreen.isSolidCode(currentCell.itemColors[cell])) {
                    PopupDialog dialog = new PopupDialog("Bạn có bán các mặt hàng không?");
                    dialog.setTopCommand("Xác định", 0xC0003, data);
                    dialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, null);
                    PopupDialog.enqueue(dialog);
                    painter.popAndHide();
                } else {
                    painter.setSelectedData(data);
                    painter.sendSelectedItem();
                    painter.popAndHide();
                }
                break;
            }
            case 0xC0005: {
                // The body starts with the selected object's type id, followed by slot, mapId and
                // item code.
                int selectedObjId = GameController.getSelectedObject().typeId;
                data.writeInt(selectedObjId);
                data.writeByteFromInt(getSlot());
                data.writeByte(mapId);
                data.writeShort(itemCode);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            // These ids send no body of their own; whatever data painter already holds is sent.
            case 0xC0007:
            case 0xC000A: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xD0003: {
                data.writeByte(mapId);
                data.writeInt(itemId);
                data.writeShort(itemCode);
                data.writeByte(itemCount);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xD0005: {
                data.writeByteFromInt(getSlot());
                data.writeByte(mapId);
                data.writeShort(itemCode);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0xD0008: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 0x1E0006: {
                data.writeShort(itemCode);
                data.writeInt(itemId);
                data.writeByte(itemCount);
                data.writeByte(mapId);
                painter.setSelectedData(data);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                // After sending, the current scene's children 197, 198 and 199 are looked up by
                // id. 199's greeting is cleared, 197 is disabled and 198 is enabled.
                PanelScreen current = SceneManager.getInstance().getCurrent();
                SpeechPanel speech = (SpeechPanel) current.findChildById(197);
                SpeechPanel speech0 = (SpeechPanel) current.findChildById(198);
                SpeechPanel speech1 = (SpeechPanel) current.findChildById(199);
                speech1.greeting = "";
                speech.enabled = false;
                speech0.enabled = true;
                break;
            }
            case 0xA010034: {
                int itemCod = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
                boolean isEmpty = currentCell.isEmpty(itemCod);
                if (!isEmpty) {
                    // Items with flag 1 only raise a popup. Others are copied into slot 0 of board
                    // 128 on scene 46, with label 129 showing the name wrapped in a colour tag
                    // made from the item colour in hex.
                    int byteFlag = currentCell.itemFlags[itemCod];
                    if (byteFlag == 1) {
                        PopupDialog.show(0, "Mục này đã bị ràng buộc, không thể được bán!",
                                "Xác định", "", 0, 0);
                    } else {
                        AccountPanel label = (AccountPanel) SceneManager.getInstance().findById(46)
                                .findChildById(129);
                        label.setText("</#" + Integer.toHexString(currentCell.itemColors[itemCod]) + ">" + currentCell.itemNames[itemCod]);
                        BoardScreen boardScreen = (BoardScreen) SceneManager.getInstance().findById(46)
                                .findChildById(128);
                        boardScreen.itemIds[0] = currentCell.itemIds[itemCod];
                        boardScreen.itemLevels[0] = currentCell.itemLevels[itemCod];
                        boardScreen.itemCounts[0] = currentCell.itemCounts[itemCod];
                        boardScreen.itemColors[0] = currentCell.itemColors[itemCod];
                        boardScreen.itemKinds[0] = currentCell.itemKinds[itemCod];
                        Settings.byteSettingC = currentCell.mapId;
                        // The cell index is stored as a byte, so it keeps its value only up to
                        // 127.
                        Settings.byteSettingD = (byte) itemCod;
                        painter.popAndHide();
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the slot and pushes it to every board, so each board's getSlot matches the row's.
     */
    public final void setSlot(short s) {
        slot = s;
        for (int i = 0; i < cells.length; i++) {
            cells[i].setSlot(s);
        }
    }

    /**
     * Acts on the cell under the cursor according to board.screenId. Some screens fill painter
     * with a label/code table pair and show the menu. Others act immediately: they send a command,
     * move the item, or edit the chat draft.
     */
    private void handleCommand() {
        int cell;
        boolean isEmpty;
        switch (board.screenId) {
        case 0:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            // Screen 0 picks the menu table by the board's mapId. mapId values other than 0 to 3
            // show no menu.
            if (currentCell.itemIds[cell] != -1) {
                switch (currentCell.mapId) {
                case 0:
                    painter.addItems(GameMenuTables.useLabels, GameMenuTables.useCodes);
                    painter.show();
                    return;
                case 1:
                case 2:
                    painter.addItems(GameMenuTables.deviceWuhunLabels, GameMenuTables.deviceWuhunCodes);
                    painter.show();
                    return;
                case 3:
                    String str = currentCell.itemIds[cell] + "";
                    // On mapId 3, four-character item ids (e.g. 1234) get the short device table
                    // and all other ids get the full one.
                    if (str.length() == 4) {
                        painter.addItems(GameMenuTables.deviceShortLabels, GameMenuTables.deviceShortCodes);
                        painter.show();
                        return;
                    }
                    painter.addItems(GameMenuTables.deviceLabels, GameMenuTables.deviceCodes);
                    painter.show();
                    return;
                }
            }
            break;
        case 1:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            isEmpty = currentCell.isEmpty(cell);
            if (!isEmpty) {
                painter.addItems(GameMenuTables.placeOptionLabels, GameMenuTables.placeOptionCodes);
                painter.show();
            }
            break;
        case 5:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            isEmpty = currentCell.isEmpty(cell);
            if (!isEmpty) {
                painter.addItems(GameMenuTables.enterLabels, GameMenuTables.enterCodes);
                painter.show();
            }
            break;
        case 9:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            isEmpty = currentCell.isEmpty(cell);
            if (!isEmpty) {
                painter.addItems(GameMenuTables.sellLabels, GameMenuTables.sellCodes);
                painter.show();
            }
            break;
        case 17:
            sendAction(0x100003);
            break;
        case 27:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            // Flag 1 blocks the move with a popup before emptiness is checked.
            if (currentCell.itemFlags[cell] == 1) {
                PopupDialog.show(0, "Mục này đã bị ràng buộc, không thể gửi!", "Xác định", "", 0, 0);
            } else {
                isEmpty = currentCell.isEmpty(cell);
                if (!isEmpty) {
                    // Moves the item locally with no network command. It clears the id in
                    // PacketHandler4's game map entry for this mapId, then copies level, id,
                    // count, colour and kind into the cursor cell of board 90 on scene 26. The
                    // source mapId and code go into the static slotKinds and slotLevels arrays at
                    // the same index.
                    byte mapId = currentCell.getMapId();
                    short itemCode = currentCell.itemCodes[cell];
                    int itemId = currentCell.itemIds[cell];
                    int itemLevel = currentCell.itemLevels[cell];
                    (PacketHandler4.getInstance().gameMap.cells[mapId]).itemIds[cell] = -1;
                    PanelScreen panel = SceneManager.getInstance().findById(26);
                    BoardScreen boardScreen = (BoardScreen) panel.findChildById(90);
                    int index = boardScreen.getCell(boardScreen.cursorRow, boardScreen.cursorCol);
                    // resourceCount grows by 10 only when the target cell was empty. Moving onto
                    // an occupied cell overwrites it without adding.
                    if (boardScreen.itemIds[index] == -1) {
                        int sol = BoardScreen.resourceCount;
                        sol += 10;
                        BoardScreen.resourceCount = sol;
                    }
                    boardScreen.itemLevels[index] = itemLevel;
                    boardScreen.itemIds[index] = itemId;
                    // The target's code is set to its own cell index, not the source item's code,
                    // which is kept in slotLevels instead.
                    boardScreen.itemCodes[index] = (short) index;
                    boardScreen.itemCounts[index] = currentCell.itemCounts[cell];
                    boardScreen.itemColors[index] = currentCell.itemColors[cell];
                    boardScreen.itemKinds[index] = currentCell.itemKinds[cell];
                    BoardScreen.slotKinds[index] = mapId;
                    BoardScreen.slotLevels[index] = itemCode;
                    AccountPanel label2 = (AccountPanel) panel.findChildById(5);
                    // Label 5 is refreshed with the updated resourceCount before the scene is
                    // popped.
                    String str2 = "0</&<16><16>103></#ffff00>" + BoardScreen.resourceCount + "</&<16><16>102></#ffff00>";
                    label2.setText(str2);
                    SceneManager.getInstance().popScene();
                }
            }
            break;
        case 33:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            isEmpty = currentCell.isEmpty(cell);
            if (!isEmpty) {
                short c = currentCell.itemCodes[cell];
                byte mapID = currentCell.getMapId();
                // Builds a tag such as "[2:07]" for mapId 2 and code 7. Codes below 10 are
                // zero-padded and larger ones are used as is, e.g. "[2:123]".
                String cc = c < 10 ? "0" + c : "" + c;
                String activeName = "[" + mapID + ":" + cc + "]";
                String tempString = ChatPanel2.chatDraft;
                tempString = tempString + activeName;
                // A draft longer than 30 characters after appending is rejected with a popup and
                // left unchanged. Otherwise the draft is saved and chat is reopened, private or
                // general depending on BattleManager.reopenPrivateChat.
                if (tempString.length() > 30) {
                    PopupDialog.show(0, "Trò chuyện từ hơn 30 chữ!", "Xác định", "", 0, 0);
                } else {
                    ChatPanel2.chatDraft = tempString;
                    if (BattleManager.reopenPrivateChat) {
                        BattleManager.openChat(BattleManager.chatRecipient, BattleManager.chatTarget);
                    } else {
                        ChatPanel2.showInputForm(ChatPanel2.selectedIndex, null, ChatPanel2.chatDraft);
                    }
                    SceneManager.getInstance().popScene();
                }
            }
            break;
        case 37:
            cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
            if (currentCell.itemIds[cell] != -1) {
                // The item id is saved first, so the confirmation command 0xA010013 or
                // sendInventory can find it.
                InteractiveSprite.savedCount = currentCell.itemIds[cell];
                if (InteractiveSprite.savedFlag) {
                    PopupDialog.show(0, "Mọi thứ thay đổi hiện tại?", "Xác định", "Quay trở lại", 0xA010013, 0);
                } else {
                    BoardScreen.sendInventory();
                }
            }
            break;
        case 46:
            painter.addItems(GameMenuTables.raiseLabels, GameMenuTables.recallCodes);
            painter.show();
            break;
        case 55:
            sendAction(0x190004);
            break;
        case 226:
            sendAction(0x190015);
            break;
        }

    }

    /**
     * Sends cmd for the item under the cursor, skipping empty cells (item id -1). The body is
     * slot, mapId, item code, then item id.
     */
    private void sendAction(int cmd) {
        int cell = currentCell.getCell(currentCell.cursorRow, currentCell.cursorCol);
        if (currentCell.itemIds[cell] != -1) {
            byte mapId = currentCell.getMapId();
            ByteStream data = new ByteStream();
            data.writeByteFromInt(getSlot());
            data.writeByteFromInt(mapId);
            data.writeShort(currentCell.itemCodes[cell]);
            data.writeInt(currentCell.itemIds[cell]);
            NetworkClient.getInstance().sendCommandWithBody(cmd, data);
            GameCanvas.showWaiting();
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only sets selectedIndex. currentCell stays the same until selectCell is called.
     */
    public final void isKeyPressed(int index) {
        selectedIndex = index;
    }

    public final void onActivate() {
        // The local cellCount hides the field and counts cells.length, so every board is
        // activated.
        int cellCount = cells.length;
        for (int i = 0; i < cellCount; i++) {
            cells[i].onActivate();
        }
    }

    /**
     * Pointer handling. A bottom-left tap runs the command path. In state 0 a tap on a tab
     * switches tabs, and a tap on the grid enters state 1. In state 1 a tap on a tab goes back to
     * state 0; other taps go to the board.
     */
    protected final void onShow() {
        if (GameCanvas.tapBottomLeft()) {
            handleCommand();
        } else {
            switch (state) {
            case 0:
                for (int i = 0; i < cellCount; i++) {
                    int cellX = x + (cellWidth + cellGap) * i;
                    boolean tapped = GameCanvas.tapInRect(cellX, y, cellWidth, cellHeight);
                    if (tapped) {
                        selectedIndex = i;
                        selectCell(selectedIndex);
                        return;
                    }
                }
                // Grid cells are tested on a fixed 20x20 pixel pitch over the visible rows only,
                // offset by scrollRow. For example, with scrollRow 2, a tap on visible row 1,
                // column 3 puts the cursor at row 3, column 3.
                for (int row = 0; row < currentCell.visibleRows; row++) {
                    for (int col = 0; col < currentCell.columns; col++) {
                        int boardX = currentCell.x + col * 20;
                        int boardY = currentCell.y + row * 20;
                        boolean tapped = GameCanvas.tapInRect(boardX, boardY, 20, 20);
                        if (tapped) {
                            int tappedCell = currentCell.getCell(currentCell.scrollRow + row, col);
                            if (tappedCell != -1) {
                                currentCell.cursorRow = currentCell.scrollRow + row;
                                currentCell.cursorCol = col;
                                state = 1;
                                currentCell.setActive(true);
                                currentCell.updateTooltip();
                                return;
                            }
                            // A tap on a slot that getCell reports as -1 is consumed without
                            // changing focus or the cursor.
                            return;
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < cellCount; i++) {
                    int cellX = x + (cellWidth + cellGap) * i;
                    boolean tapped = GameCanvas.tapInRect(cellX, y, cellWidth, cellHeight);
                    if (tapped) {
                        selectedIndex = i;
                        state = 0;
                        // The old board is deactivated before currentCell is switched, so the flag
                        // is cleared on the board being left.
                        currentCell.setActive(false);
                        selectCell(selectedIndex);
                        return;
                    }
                }

                currentCell.onShow();
                break;
            }
        }
    }

    /**
     * Pointer handling for the popup menu. A hit on the selected entry runs performAction. A
     * bottom-right tap is turned into key 18, which onRelease treats as closing the menu. Any
     * other tap moves the menu selection.
     */
    protected final void onHide() {
        if (painter.isSelectedHit()) {
            performAction();
            return;
        }
        if (GameCanvas.tapBottomRight()) {
            GameCanvas.pressKey(18);
        } else {
            painter.selectByPointer();
        }
    }

    /**
     * A tap inside the current board or on a tab returns focus to the tab strip (state 0). A tab
     * tap also switches to that tab.
     */
    public final void update() {
        boolean tapped = GameCanvas.tapInRect(currentCell.x, currentCell.y, currentCell.width, currentCell.height);
        if (tapped) {
            selectCell(selectedIndex);
            state = 0;
        } else {
            for (int i = 0; i < cellCount; i++) {
                int cellX = x + (cellWidth + cellGap) * i;
                boolean tapped2 = GameCanvas.tapInRect(cellX, y, cellWidth, cellHeight);
                if (tapped2) {
                    selectedIndex = i;
                    selectCell(selectedIndex);
                    state = 0;
                    return;
                }
            }
        }
    }

    /**
     * A widget in slot 8 must be a BoardScreen; its cursor is put on column 0 of its last row. For
     * every widget, the current board is deactivated and the tab strip takes focus.
     */
    public final void attachChild(Widget w) {
        switch (w.getSlot()) {
        case 8: {
            BoardScreen boardScreen = (BoardScreen) w;
            boardScreen.setCursorCol(0);
            boardScreen.setCursorRow(boardScreen.rowCount - 1);
            break;
        }
        }
        currentCell.setActive(false);
        state = 0;
    }

    public final void paintSelection(Graphics g) {
        currentCell.paintSelection(g);
    }

    /**
     * Refreshes the current board's tooltip for the cell under its cursor.
     */
    public final void refreshCurrent() {
        currentCell.updateTooltip();
    }
}
