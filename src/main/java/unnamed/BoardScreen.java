/*
 * Shows a scrollable grid of item cells, each 16 pixels square with a 20-pixel pitch, whose
 * contents live in parallel per-cell arrays indexed by the values in cellGrid. Key and touch input
 * move a cursor across the grid. When the cursor walks off an edge, control passes to the parent
 * board. A confirm press either opens a context menu through the inherited painter or sends a
 * network command, and which one depends on board.screenId and the widget's slot. The item chosen
 * in that menu is handled later in handleSelectEvent. Static fields such as slotKinds, slotLevels,
 * pendingSlot, pendingType and copiedKind carry state between instances on different screens, so
 * the order in which screens run matters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

/**
 * Position, size, group, slot, painter, board and the selected and enabled flags are inherited
 * from Widget. This class adds the grid, the item data, the move mode and the quantity list.
 */
public final class BoardScreen extends Widget {
    /**
     * Written as the second field of several outgoing packets, after the slot byte. In
     * handleAction screen 27 it is also used as the index into route.cells to find the board an
     * item came from.
     */
    public byte mapId;
    private String caption;
    /**
     * The current column count. resize lowers it to the item count when fewer items than
     * maxColumns are loaded, and otherwise restores maxColumns.
     */
    public short columns;
    /**
     * The first grid row drawn at the top. Rows scrollRow through scrollRow + visibleRows - 1 are
     * drawn, and every cursor move keeps cursorRow inside that window.
     */
    public int scrollRow = 0;
    public int visibleRows;
    /**
     * The number of rows that actually hold items, set by resize as the item count divided by
     * columns, rounded up.
     */
    public short rowCount = 0;
    /**
     * The length of every per-cell array after resize. resetCells and onActivate loop up to this
     * value.
     */
    private short cellCount = 0;
    /**
     * The column count given at construction. resize falls back to it whenever the item count is
     * at least this many.
     */
    private short maxColumns = 0;
    /**
     * Icon indexes for slot 8, looked up by cell index in drawItems. Only eight entries exist, so
     * a slot-8 board can only draw cells 0 to 7.
     */
    private static int[] typeFrameIndexA = {1, 4, 8, 7, 6, 3, 5, 2};
    /**
     * Icon indexes for slot 9, also looked up by cell index and also limited to eight cells. The
     * last two entries point at icon 0.
     */
    private static int[] typeFrameIndexB = {15, 14, 10, 9, 142, 39, 0, 0};
    /**
     * Item ids per cell. The value -1 marks an empty cell, and isEmpty checks only this array. The
     * following arrays are all parallel to it, with one entry per cell index.
     */
    public int[] itemIds = null;
    /**
     * Used directly as the index into UIImages.itemIcons when drawing the item's main icon.
     */
    public int[] itemLevels = null;
    /**
     * Markup text shown in the tooltip. A null entry suppresses the tooltip even when the cell
     * holds an item.
     */
    public String[] itemNames = null;
    /**
     * Index of an extra icon drawn under the main icon. It is skipped when the value is -1 or 0.
     */
    public byte[] itemKinds = null;
    /**
     * Passed to UiPainter.drawProgressBar beside the icon when greater than 1. It is also sent as
     * a byte by several menu actions.
     */
    public byte[] itemCounts = null;
    /**
     * Sets how many entries openList builds for the quantity picker.
     */
    public byte[] itemSlots = null;
    /**
     * Colour of the one-pixel frame drawn around each item, except on slot 231.
     */
    public int[] itemColors = null;
    public byte[] itemFlags = null;
    public boolean[] itemLocked = null;
    /**
     * Counts down by one per onActivate call while positive. Together with itemMaxes it sets the
     * height of the shaded overlay on the icon.
     */
    public int[] itemCooldowns = null;
    /**
     * Chooses between two context menus on screens 85 and 207.
     */
    public boolean[] itemToggled = null;
    /**
     * Sent as a byte together with the matching itemValues short by the 1900546, 1900549, 1900564
     * and 1900565 requests.
     */
    public byte[] itemTiers = null;
    public short[] itemValues = null;
    /**
     * Divisor for the cooldown overlay height. It must be non-zero whenever itemCooldowns is
     * positive, or drawItems divides by zero.
     */
    public int[] itemMaxes = null;
    public String[] itemTexts = null;
    public String[] itemDescriptions = null;
    /**
     * A short item code sent in most item packets. Menu ids 1638406 and 1638409 also use it as an
     * array index.
     */
    public short[] itemCodes = null;
    public String[] itemHints = null;
    /**
     * Cursor row in absolute grid coordinates, not relative to scrollRow. Screen y is derived from
     * cursorRow - scrollRow.
     */
    public int cursorRow;
    public int cursorCol;
    /**
     * Grid of rows by columns whose entries are item indexes in row-major order. Positions past
     * the item count hold -1 and are treated as padding that the cursor cannot enter.
     */
    public int[][] cellGrid;
    /**
     * When set, paint draws four nested rectangles around the grid, each one pixel larger than the
     * last.
     */
    private boolean outlined = false;
    /**
     * The cursor position captured by startSelect. It marks the source item of a move, and
     * confirming the move sends that item's code.
     */
    private int savedRow;
    private int savedCol;
    /**
     * Move mode. While set, paint shows the source and target boxes, and key input goes to
     * moveCursorSelect instead of normal navigation.
     */
    public boolean selecting = false;
    /**
     * Quantity-picker mode. While set, paintSelection draws the picker and onDeactivate only
     * cycles and confirms the picker.
     */
    public boolean listOpen = false;
    /**
     * Holds the picker entries as "n/count" strings, built by openList.
     */
    private EffectQueue textList = new EffectQueue();
    /**
     * Zero-based picker position. It is sent as listIndex + 1, so the first entry means quantity
     * 1.
     */
    private int listIndex;
    /**
     * Draws the scrollbar beside the grid and the effect behind the picker text.
     */
    private ProgressBar2 barRenderer;
    /**
     * The prebuilt tooltip block. When it is null, paintSelection draws no bubble.
     */
    private ItemLayout tooltipImage;
    /**
     * Static so that the slot recorded by handleAction on screen 104 is still available to the
     * board on screen 105, which reads it in place of its own slot.
     */
    private static int pendingType = 0;
    /**
     * Static target cell shared between screens. Menu ids 167837698 and 167837699 set it, and
     * handleAction screen 27 writes the moved item into that cell of board 90.
     */
    private static int pendingSlot = 0;
    /**
     * Static six-entry tables shared by all instances, filled by handleAction screen 27. For each
     * slot of board 90 they hold the item code (slotLevels) and the source mapId (slotKinds).
     * sendSaveState and the screen-26 actions send them.
     */
    public static short[] slotLevels = new short[6];
    public static byte[] slotKinds = new byte[6];
    /**
     * Holds a cell index cast to a byte, stored by handleAction screen 52 slot 143. It is written
     * first in the 1638406 body.
     */
    public static byte copiedKind;
    /**
     * Starts at 10 and drops by 10 each time menu id 167837699 returns an item. The new value is
     * then shown in label 5 of the board.
     */
    public static int resourceCount = 10;

    /**
     * Shared setup for the seven-argument constructor. Widget receives zero width and height. The
     * real size comes later from updateCellSize, after resize has built the grid.
     */
    private BoardScreen(byte kind, short x, short y, short width, short height, short visibleRows, short columns, byte groupId, PanelScreen board) {
        super(kind, x, y, (short) 0, (short) 0, board);
        setGroup(groupId);
        selectable = true;
        cellCount = (short) (visibleRows * columns);
        this.visibleRows = visibleRows;
        this.columns = columns;
        maxColumns = columns;
        BoardScreen screen = this;
        short baseWidthValue;
        switch (this.group) {
            case 0:
                // rowCount is still 0 here, so group 0 gets 20 * 0 - 4 + 21 = 17 and group 1 gets
                // -4. Any other group gets 0.
                baseWidthValue = (short) (20 * screen.rowCount - 4 + 21);
                break;
            case 1:
                baseWidthValue = (short) (20 * screen.rowCount - 4);
                break;
            default:
                baseWidthValue = 0;
                break;
        }
        baseWidth = baseWidthValue;
        // The rows span 20 pixels each, minus the last 4-pixel gap. For example, 5 visible rows
        // give 96.
        baseHeight = (short) (20 * screen.visibleRows - 4);
        layoutForScreen();
        painter = new SelectionMenu();
        barRenderer = new ProgressBar2();
    }

    /**
     * Runs the shared setup, then sizes the arrays to visibleRows * columns cells. Finally it sets
     * width and height from the resulting column count.
     */
    public BoardScreen(byte kind, short x, short y, short visibleRows, short columns, byte groupId, PanelScreen board) {
        this(kind, x, y, (short) 0, (short) 0, visibleRows, columns, groupId, board);
        // cellCount is visibleRows * columns at this point, so the first grid holds exactly
        // visibleRows full rows with no padding.
        resize(cellCount);
        updateCellSize();
    }

    /**
     * Builds the same grid state as the other constructors. It passes kind 0 and position 0 to
     * Widget and skips the base-size calculation and layoutForScreen.
     */
    public BoardScreen(short x, short y, short visibleRows, short columns, byte groupId, PanelScreen board) {
        super((byte) 0, (short) 0, (short) 0, (short) 0, (short) 0, board);
        setGroup(groupId);
        selectable = true;
        cellCount = (short) (visibleRows * columns);
        this.visibleRows = visibleRows;
        this.columns = columns;
        maxColumns = columns;
        painter = new SelectionMenu();
        barRenderer = new ProgressBar2();
        resize(cellCount);
        updateCellSize();
    }

    /**
     * A 16-pixel cell plus a 4-pixel gap per step, with no gap after the last cell. For example,
     * 10 columns give 10 * 20 - 4 = 196 pixels.
     */
    private void updateCellSize() {
        width = (short) (columns * 20 - 4);
        height = (short) (visibleRows * 20 - 4);
    }

    /**
     * Draws in one of two ways. Move mode shows the items and the two cursor boxes. Otherwise it
     * draws the slot-10 lock overlay, the scrollbar, the items, the optional outline and the focus
     * highlight, in that order.
     */
    public final void paint(Graphics graphics) {
        if (!enabled) {
            return;
        }
        // Move mode skips the scrollbar, the outline and the lock overlay, and draws only the
        // items and the two boxes.
        if (selecting) {
            Graphics gc = graphics;
            BoardScreen screen = this;
            drawItems(gc);
            if (screen.selecting) {
                // Column offsets are measured from x. Row offsets are relative to scrollRow. For
                // example, cursorRow 7 with scrollRow 5 lands at y + 40.
                int savedX = screen.x + screen.savedCol * 20;
                int savedY = screen.y + (screen.savedRow - screen.scrollRow) * 20;
                int cursorX = screen.x + screen.cursorCol * 20;
                int cursorY = screen.y + (screen.cursorRow - screen.scrollRow) * 20;
                int savedBoxX = savedX - 3;
                int savedBoxY = savedY - 3;
                int cursorBoxX = cursorX - 3;
                int cursorBoxY = cursorY - 3;
                // The source box is skipped once its row has scrolled above the top. That happens
                // when savedRow < scrollRow, which puts savedY above y.
                if (savedY >= screen.y) {
                    UiPainter.drawHighlightBox(gc, savedBoxX, savedBoxY, 22, 22);
                }
                gc.setColor(65280);
                // Two green-framed rectangles, 22 and 24 pixels wide, surround the 16-pixel cell,
                // starting 3 and 4 pixels outside it.
                gc.drawRect(cursorBoxX, cursorBoxY, 21, 21);
                gc.drawRect(cursorBoxX - 1, cursorBoxY - 1, 23, 23);
            }
            return;
        }
        Graphics gc = graphics;
        BoardScreen screen = this;
        // Slot 10 always paints a fixed 5 by 10 block of locked cells, whatever the grid size. The
        // item drawing that follows is drawn on top of it.
        if (getSlot() == 10) {
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 10; col++) {
                    int cellX = screen.x + col * 20;
                    int cellY = screen.y + row * 20;
                    drawEmptyCell(gc, cellX, cellY);
                    gc.drawImage(UIImages.lockBoard, cellX, cellY, 0);
                }
            }
        }
        // The scrollbar sits 2 pixels right of the grid. Its position argument is cursorRow * 20 -
        // 4, so cursorRow 3 passes 56.
        int barX = screen.x + screen.width + 2;
        short barY = screen.y;
        screen.barRenderer.paintBar(gc, barX, barY, screen.cursorRow * 20 - 4);
        screen.drawItems(gc);
        // The first rectangle matches the grid bounds. Each of the next three grows by one pixel
        // on every side.
        if (screen.outlined) {
            gc.setColor(1090063);
            gc.drawRect(screen.x, screen.y, screen.width - 1, screen.height - 1);
            gc.drawRect(screen.x - 1, screen.y - 1, screen.width + 2 - 1, screen.height + 2 - 1);
            gc.drawRect(screen.x - 2, screen.y - 2, screen.width + 4 - 1, screen.height + 4 - 1);
            gc.drawRect(screen.x - 3, screen.y - 3, screen.width + 6 - 1, screen.height + 6 - 1);
        }
        // The focus frame sits 3 pixels outside the cursor cell, with rows measured relative to
        // scrollRow as in drawItems.
        if (screen.isSelected()) {
            UiPainter.drawHighlightBox(gc, screen.x + screen.cursorCol * 20 - 3, screen.y + (screen.cursorRow - screen.scrollRow) * 20 - 3, 22, 22);
        }
    }

    /**
     * Sets the scrollbar range from the grid height and the content length (rowCount - 1) * 20 -
     * 4. For example, rowCount 8 gives 136. It has to be called again after resize changes
     * rowCount.
     */
    public final void drawTopBar() {
        barRenderer.setRange(16, height, (rowCount - 1) * 20 - 4);
    }

    /**
     * Walks the visible window only. resize makes cellGrid at least visibleRows tall, and cursor
     * scrolling never pushes scrollRow + visibleRows past the grid, so every row read here exists.
     */
    private void drawItems(Graphics graphics) {
        int endRow = this.scrollRow + visibleRows;
        for (int row = this.scrollRow; row < endRow; row++) {
            for (int col = 0; col < columns; col++) {
                int cellIndex;
                // Padding cells (-1) draw nothing at all, not even the dark background.
                if ((cellIndex = cellGrid[row][col]) != -1) {
                    int cellX = x + col * 20;
                    int cellY = y + (row - this.scrollRow) * 20;
                    if (!isSpecialType()) {
                        drawEmptyCell(graphics, cellX, cellY);
                    }
                    // Icons are drawn at the cell centre, 8 pixels in. Anchor 3 is HCENTER |
                    // VCENTER in the MIDP Graphics anchors, so each image is centred on that
                    // point.
                    int iconX = cellX + 8;
                    int iconY = cellY + 8;
                    int typeIndex = cellIndex;
                    int drawY = iconY;
                    int drawX = iconX;
                    Graphics gc = graphics;
                    BoardScreen screen = this;
                    int typeIcon;
                    // On slots 8 and 9, each non-padding cell, empty or not, gets a type icon
                    // picked through the static tables by its cell index. A tiled 16-pixel fill is
                    // then drawn over it.
                    switch (getSlot()) {
                        case 8:
                            typeIcon = typeFrameIndexA[typeIndex];
                            gc.drawImage(UIImages.itemIcons[typeIcon], drawX, drawY, 3);
                            UiPainter.fillTiled(gc, drawX - 8, drawY - 8, 16, 16);
                            break;
                        case 9:
                            typeIcon = typeFrameIndexB[typeIndex];
                            gc.drawImage(UIImages.itemIcons[typeIcon], drawX, drawY, 3);
                            UiPainter.fillTiled(gc, drawX - 8, drawY - 8, 16, 16);
                            break;
                        default:
                            break;
                    }
                    int itemIndex = cellIndex;
                    int itemY = iconY;
                    int itemX = iconX;
                    Graphics itemGc = graphics;
                    BoardScreen itemScreen = this;
                    // Everything below is drawn only for occupied cells. Empty cells carry -1 in
                    // itemLevels, which would not be a usable icon index.
                    if (!isEmpty(itemIndex)) {
                        int kindIndex = itemIndex;
                        int kindY = itemY;
                        int kindX = itemX;
                        Graphics kindGc = itemGc;
                        BoardScreen kindScreen = itemScreen;
                        byte kind;
                        // The layered icon is drawn before the main icon, so the main icon covers
                        // it.
                        if ((kind = kindScreen.itemKinds[kindIndex]) != -1 && kind != 0) {
                            kindGc.drawImage(UIImages.itemIcons[kind], kindX, kindY, 3);
                        }
                        int iconIndex = itemIndex;
                        int iconPosY = itemY;
                        int iconPosX = itemX;
                        Graphics iconGc = itemGc;
                        BoardScreen iconScreen = itemScreen;
                        int iconId = iconScreen.itemLevels[iconIndex];
                        iconGc.drawImage(UIImages.itemIcons[iconId], iconPosX, iconPosY, 3);
                        if (!itemScreen.isSpecialType()) {
                            int colorIndex = itemIndex;
                            int colorY = itemY;
                            int colorX = itemX;
                            Graphics colorGc = itemGc;
                            BoardScreen colorScreen = itemScreen;
                            colorGc.setColor(colorScreen.itemColors[colorIndex]);
                            colorGc.drawRect(colorX - 9, colorY - 9, 17, 17);
                        }
                        int tierIndex = itemIndex;
                        int tierY = itemY;
                        int tierX = itemX;
                        Graphics tierGc = itemGc;
                        BoardScreen tierScreen = itemScreen;
                        byte tier;
                        // Values of 0, 1 or -1 draw nothing. Only counts above 1 are shown.
                        if ((tier = tierScreen.itemCounts[tierIndex]) > 1) {
                            UiPainter.drawProgressBar(tierGc, 2, tier, tierX + 7, tierY + 1);
                        }
                        int barIndex = itemIndex;
                        int barY2 = itemY;
                        int barX2 = itemX;
                        Graphics barGc = itemGc;
                        BoardScreen barScreen = itemScreen;
                        int count;
                        // The overlay height is proportional to the remaining cooldown, using
                        // integer division. For example, cooldown 3 of max 12 gives 3 * 16 / 12 =
                        // 4 pixels.
                        if ((count = barScreen.itemCooldowns[barIndex]) > 0) {
                            UiPainter.fillTiled(barGc, barX2 - 8, barY2 - 8, 16, count * 16 / barScreen.itemMaxes[barIndex]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the clip first so that a clip left by earlier drawing does not cut the 16 by 16
     * background fill.
     */
    private static void drawEmptyCell(Graphics graphics, int px, int py) {
        Utils.resetClip(graphics);
        graphics.setColor(6714);
        graphics.fillRect(px, py, 16, 16);
    }

    /**
     * Only slot 231 counts as special. It draws no cell background and no colour frame.
     */
    private boolean isSpecialType() {
        switch (getSlot()) {
            case 231:
                return true;
            default:
                return false;
        }
    }

    /**
     * Takes an absolute row, returns the item index or -1 for padding, and does no bounds check.
     */
    public final int getCell(int row, int col) {
        return cellGrid[row][col];
    }

    /**
     * When the picker is open, it draws a panel half the screen wide and a sixth of the screen
     * tall, centred on screen. Otherwise it draws the tooltip bubble. For example, on a 240 by 320
     * screen the panel is 120 by 53 at (60, 133).
     */
    public final void paintSelection(Graphics graphics) {
        if (listOpen) {
            Graphics gc = graphics;
            BoardScreen screen = this;
            int boxW = view.canvas.GameCanvas.screenWidth >> 1;
            int boxH = view.canvas.GameCanvas.screenHeight / 6;
            // The shift binds after the subtraction, so this computes (screenWidth - boxW) / 2.
            int boxX = view.canvas.GameCanvas.screenWidth - boxW >> 1;
            int boxY = view.canvas.GameCanvas.screenHeight - boxH >> 1;
            UiPainter.drawPanel(gc, 4, boxX, boxY, boxW, boxH);
            int textX = boxX + (boxW >> 1);
            int textY = boxY + (boxH >> 1);
            int textW = boxW - 30;
            Utils.resetClip(gc);
            screen.barRenderer.setVisible(0, true);
            screen.barRenderer.drawEffect(gc, 3, textX, textY, textW);
            String text = (String) screen.textList.getAt(screen.listIndex);
            gc.setColor(16777215);
            // Anchor 17 is HCENTER | TOP. Raising the text by half a font height centres it
            // vertically on textY.
            gc.drawString(text, textX, textY - (view.canvas.GameCanvas.fontHeight >> 1), 17);
            return;
        }
        // The tooltip appears only while this widget has focus and updateTooltip has built a
        // block.
        if (!isSelected()) {
            return;
        }
        if (tooltipImage == null) {
            return;
        }
        // The bubble is anchored at the centre of the cursor cell, using the same row offset as
        // the focus frame.
        int tipX = x + cursorCol * 20 + 8;
        int tipY = y + (cursorRow - scrollRow) * 20 + 8;
        UiPainter.drawBubbleAt(graphics, tooltipImage, tipX, tipY, 10, 10);
    }

    /**
     * Rebuilds the tooltip for the cursor cell. An empty cell or a null name clears it. Otherwise
     * the shared markup renderer parses the name first, and the block it builds is wrapped to half
     * the screen width if it comes out wider.
     */
    public final void updateTooltip() {
        int cell = getCell(cursorRow, cursorCol);
        if (isEmpty(cell)) {
            tooltipImage = null;
            return;
        }
        int index = cell;
        BoardScreen screen = this;
        String name = screen.itemNames[index];
        if (name == null) {
            screen.tooltipImage = null;
            return;
        }
        MarkupTextRenderer.getInstance().parseText(name);
        screen.tooltipImage = MarkupTextRenderer.getInstance().buildBlock();
        if (screen.tooltipImage.getWidth() > view.canvas.GameCanvas.screenWidth >> 1) {
            screen.tooltipImage = MarkupTextRenderer.getInstance().wrapToWidth(view.canvas.GameCanvas.screenWidth >> 1);
        }
    }

    public final short getColumns() {
        return columns;
    }

    public final short getCellCount() {
        return cellCount;
    }

    /**
     * Reallocates all eighteen per-cell arrays at the new size, which discards any previous item
     * data. It marks every cell empty, recomputes columns and rowCount, and rebuilds cellGrid.
     * cursorRow, cursorCol and scrollRow are left unchanged.
     */
    public final void resize(short count) {
        this.cellCount = count;
        itemIds = new int[count];
        itemLevels = new int[count];
        itemNames = new String[count];
        itemKinds = new byte[count];
        itemCounts = new byte[count];
        itemSlots = new byte[count];
        itemColors = new int[count];
        itemFlags = new byte[count];
        itemLocked = new boolean[count];
        itemCooldowns = new int[count];
        itemToggled = new boolean[count];
        itemTiers = new byte[count];
        itemValues = new short[count];
        itemMaxes = new int[count];
        itemTexts = new String[count];
        itemDescriptions = new String[count];
        itemCodes = new short[count];
        itemHints = new String[count];
        resetCells();
        // With count 3 and maxColumns 5, columns becomes 3. A count of 0 makes columns 0, and the
        // modulo below then throws ArithmeticException.
        if (count < columns) {
            columns = count;
        } else {
            columns = maxColumns;
        }
        // Rounds up. For example, 23 items in 10 columns give rowCount 3.
        if (count % columns == 0) {
            rowCount = (short) (count / columns);
        } else {
            rowCount = (short) (count / columns + 1);
        }
        // The grid is never shorter than the visible window. With few items it is padded with -1
        // rows, so drawItems can always read visibleRows rows.
        if (rowCount <= visibleRows) {
            initGrid(visibleRows, columns, count);
            return;
        }
        initGrid(rowCount, columns, count);
    }

    /**
     * Fills row by row with consecutive indexes. For example, rows 3, columns 10 and count 23 give
     * row 2 the values 20, 21, 22 followed by seven -1 entries.
     */
    private void initGrid(int rows, int cols, int count) {
        cellGrid = new int[rows][cols];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (index >= count) {
                    cellGrid[row][col] = -1;
                } else {
                    cellGrid[row][col] = index;
                }
                index++;
            }
        }
    }

    /**
     * The per-frame key handler. Move mode delegates to moveCursorSelect. The open picker only
     * cycles and confirms. Otherwise keys 11, 13, 10 and 12 move the cursor up, down, left and
     * right, and confirm keys 14 and 17 run handleAction. Key 0 runs the per-screen direct action
     * and key 16 the screen-37 action.
     */
    public final void onDeactivate() {
        if (selecting) {
            moveCursorSelect();
            return;
        }
        if (listOpen) {
            BoardScreen screen = this;
            // The picker wraps around. With 4 entries, moving left from index 0 lands on 3, and
            // moving right from 3 returns to 0.
            if (tryPressKey(10)) {
                screen.listIndex--;
                if (screen.listIndex < 0) {
                    screen.listIndex = screen.textList.getSize() - 1;
                }
            } else if (tryPressKey(12)) {
                screen.listIndex++;
                if (screen.listIndex > screen.textList.getSize() - 1) {
                    screen.listIndex = 0;
                }
            }
            if (tryPressKey(14) || tryPressKey(17)) {
                screen.listSelectAction();
            }
            return;
        }
        BoardScreen screen = this;
        // Moving up from row 0 hands focus to the parent board through navigate instead of
        // scrolling.
        if (tryPressKey(11)) {
            int row = screen.cursorRow;
            if (--row < 0) {
                screen.navigate(screen.board);
                return;
            }
            screen.cursorRow = row;
            // When the cursor moves above the window, the window scrolls up by exactly one row.
            if (screen.cursorRow < screen.scrollRow) {
                screen.scrollRow--;
            }
            screen.updateTooltip();
            screen.updateDescription();
        } else if (tryPressKey(13)) {
            int row = screen.cursorRow;
            row++;
            // Moving down stops at the last row and at padding cells. Both cases hand focus to the
            // board.
            if (row >= screen.rowCount) {
                screen.navigate(screen.board);
                return;
            }
            int cellIndex;
            if ((cellIndex = screen.cellGrid[row][screen.cursorCol]) == -1) {
                screen.navigate(screen.board);
                return;
            }
            screen.cursorRow = row;
            // The window follows the cursor one row at a time, so scrollRow + visibleRows never
            // exceeds rowCount.
            if (screen.cursorRow >= screen.scrollRow + screen.visibleRows) {
                screen.scrollRow++;
            }
            screen.updateTooltip();
            screen.updateDescription();
        } else if (tryPressKey(10)) {
            int col = screen.cursorCol;
            // Moving left from column 0 leaves the grid through navigate.
            if (--col < 0) {
                screen.navigate(screen.board);
                return;
            }
            screen.cursorCol = col;
            screen.updateTooltip();
            screen.updateDescription();
        } else if (tryPressKey(12)) {
            int col = screen.cursorCol;
            col++;
            // Moving right past the last column, or onto a padding cell, leaves the grid.
            if (col >= screen.columns) {
                screen.navigate(screen.board);
                return;
            }
            int cellIndex;
            if ((cellIndex = screen.cellGrid[screen.cursorRow][col]) == -1) {
                screen.navigate(screen.board);
                return;
            }
            screen.cursorCol = col;
            screen.updateTooltip();
            screen.updateDescription();
        }
        // Movement and action keys are tested in the same call. A confirm key goes to
        // handleAction, key 0 to the screen-specific direct actions below, and key 16 to the
        // screen-37 branch.
        if (!tryPressKey(14) && !tryPressKey(17)) {
            if (tryPressKey(0)) {
                switch (screen.board.screenId) {
                    case 0:
                    case 17:
                    case 55: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (!screen.isEmpty(cell)) {
                            ByteStream out = new ByteStream();
                            // Slot 231 sends a command with no body. The body built above is left
                            // unused.
                            if (screen.getSlot() == 231) {
                                NetworkClient.getInstance().sendCommand(393257);
                                GameCanvas.showWaiting();
                                break;
                            }
                            // The body is the slot byte, then mapId, then the item code as a
                            // short.
                            out.writeByteFromInt(screen.getSlot());
                            out.writeByte(screen.mapId);
                            out.writeShort(screen.itemCodes[cell]);
                            NetworkClient.getInstance().sendCommandWithBody(393229, out);
                            GameCanvas.showWaiting();
                            // A four-character decimal id, such as 1000 through 9999, is
                            // remembered in Settings with byteSettingF 3. The menu path for 393229
                            // stores -1 there instead.
                            if (new StringBuffer().append(screen.itemIds[cell]).append("").toString().length() == 4) {
                                Settings.byteSettingE = (byte) screen.getSlot();
                                Settings.shortSetting = screen.itemCodes[cell];
                                Settings.intSetting = screen.itemIds[cell];
                                Settings.byteSettingF = 3;
                                return;
                            }
                        }
                        return;
                    }
                    case 9: {
                        byte slot;
                        // Screen 9 acts only for slot 17. It sends the selected object's typeId,
                        // then the slot, mapId and the raw cell index.
                        switch (slot = (byte) screen.getSlot()) {
                            case 17: {
                                int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                                ByteStream out;
                                (out = new ByteStream()).writeInt(GameController.selectedObject.typeId);
                                out.writeByte(slot);
                                out.writeByte(screen.mapId);
                                out.writeShortFromInt(cell);
                                NetworkClient.getInstance().sendCommandWithBody(786437, out);
                                GameCanvas.showWaiting();
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    // Screens 16 and 24 share the same helper but pass different command ids.
                    case 16:
                        screen.isKeyPressed(1048588);
                        return;
                    case 24:
                        screen.isKeyPressed(1048592);
                        return;
                    case 26: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (!screen.isEmpty(cell)) {
                            ByteStream out;
                            (out = new ByteStream()).writeByte(slotKinds[cell]);
                            out.writeShort(slotLevels[cell]);
                            NetworkClient.getInstance().sendCommandWithBody(589844, out);
                            GameCanvas.showWaiting();
                            return;
                        }
                        break;
                    }
                    case 31: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (!screen.isEmpty(cell)) {
                            ByteStream out;
                            (out = new ByteStream()).writeInt(getHeroLevel());
                            out.writeShortFromInt(cell);
                            NetworkClient.getInstance().sendCommandWithBody(589837, out);
                            GameCanvas.showWaiting();
                            return;
                        }
                        break;
                    }
                    case 32: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        ByteStream out;
                        (out = new ByteStream()).writeShort(screen.itemCodes[cell]);
                        NetworkClient.getInstance().sendCommandWithBody(983052, out);
                        GameCanvas.showWaiting();
                        return;
                    }
                    case 39: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (!screen.isEmpty(cell)) {
                            ByteStream out;
                            (out = new ByteStream()).writeByteFromInt(screen.slot);
                            out.writeShortFromInt(cell);
                            NetworkClient.getInstance().sendCommandWithBody(393240, out);
                            GameCanvas.showWaiting();
                            return;
                        }
                        break;
                    }
                    case 45:
                        NetworkClient.getInstance().sendCommand(1441801);
                        GameCanvas.showWaiting();
                        return;
                    // Screen 52 sends a bare command for slot 93. For slot 143 it sends the item
                    // id.
                    case 52: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        switch (screen.getSlot()) {
                            case 93:
                                if (!screen.isEmpty(cell)) {
                                    NetworkClient.getInstance().sendCommand(1638419);
                                    GameCanvas.showWaiting();
                                    return;
                                }
                                return;
                            case 143:
                                if (!screen.isEmpty(cell)) {
                                    ByteStream out;
                                    (out = new ByteStream()).writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(1638418, out);
                                    GameCanvas.showWaiting();
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 53: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        switch (screen.getSlot()) {
                            case 147:
                                if (!screen.isEmpty(cell)) {
                                    ByteStream out;
                                    (out = new ByteStream()).writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(1638418, out);
                                    GameCanvas.showWaiting();
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    // Screen 104 prefixes the item id with byte 0 for slot 216 and byte 1 for
                    // slots 217 and 218.
                    case 104: {
                        ByteStream out = new ByteStream();
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        switch (screen.getSlot()) {
                            case 216:
                                if (!screen.isEmpty(cell)) {
                                    out.writeByteFromInt(0);
                                    out.writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(2031621, out);
                                    GameCanvas.showWaiting();
                                    return;
                                }
                                return;
                            case 217:
                            case 218:
                                if (!screen.isEmpty(cell)) {
                                    out.writeByteFromInt(1);
                                    out.writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(2031621, out);
                                    GameCanvas.showWaiting();
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    // Same encoding as screen 104, but the choice comes from pendingType, which
                    // handleAction set on screen 104, rather than from this board's own slot.
                    case 105: {
                        ByteStream out = new ByteStream();
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        switch (pendingType) {
                            case 216:
                                if (!screen.isEmpty(cell)) {
                                    out.writeByteFromInt(0);
                                    out.writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(2031621, out);
                                    GameCanvas.showWaiting();
                                }
                                return;
                            case 217:
                            case 218:
                                if (!screen.isEmpty(cell)) {
                                    out.writeByteFromInt(1);
                                    out.writeInt(screen.itemIds[cell]);
                                    NetworkClient.getInstance().sendCommandWithBody(2031621, out);
                                    GameCanvas.showWaiting();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 210: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (!screen.isEmpty(cell)) {
                            ByteStream out;
                            (out = new ByteStream()).writeInt(screen.itemIds[cell]);
                            NetworkClient.getInstance().sendCommandWithBody(1048598, out);
                            GameCanvas.showWaiting();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Key 16 does something only on screen 37. There it clears the battle skill slots
            // before sending the request.
            if (tryPressKey(16)) {
                switch (screen.board.screenId) {
                    case 37: {
                        BattleManager.clearSkillSlots();
                        NetworkClient.getInstance().sendCommand(1376263);
                        break;
                    }
                    default:
                        break;
                }
            }
            return;
        }
        screen.handleAction();
    }

    /**
     * Sends a command for the cursor cell. Slot 40 always uses a fixed id with the item id as body
     * and does not use commandId. Slot 93 sends commandId with no body. Empty cells send nothing.
     */
    private void isKeyPressed(int commandId) {
        switch (getSlot()) {
            case 40: {
                int cell = getCell(cursorRow, cursorCol);
                if (!isEmpty(cell)) {
                    ByteStream out;
                    (out = new ByteStream()).writeInt(itemIds[cell]);
                    NetworkClient.getInstance().sendCommandWithBody(1048601, out);
                    GameCanvas.showWaiting();
                }
                break;
            }
            case 93:
                if (!isEmpty(getCell(cursorRow, cursorCol))) {
                    NetworkClient.getInstance().sendCommand(commandId);
                    GameCanvas.showWaiting();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a confirm key is pressed. Most screens open a context menu by loading label and
     * code tables into the painter, and the chosen item is later handled by handleSelectEvent.
     * Other screens send a request or move data between boards immediately. The handled label lets
     * nested switches leave the outer switch.
     */
    private void handleAction() {
        handled:
        switch (board.screenId) {
            case 0: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    switch (screen.getSlot()) {
                        case 8:
                            screen.painter.addItems(GameMenuTables.wuhunShopLabels, GameMenuTables.wuhunShopCodes);
                            screen.painter.show();
                            break handled;
                        case 9:
                            // On screen 0, slot 9 picks its menu by item code: 5 and 4 get their
                            // own tables, and any other code gets the slot-8 table.
                            if (screen.itemCodes[cell] == 5) {
                                screen.painter.addItems(GameMenuTables.winCuLabels, GameMenuTables.winCuCodes);
                                screen.painter.show();
                                break handled;
                            }
                            if (screen.itemCodes[cell] == 4) {
                                screen.painter.addItems(GameMenuTables.winViewLabels, GameMenuTables.winViewCodes);
                                screen.painter.show();
                                break handled;
                            }
                            screen.painter.addItems(GameMenuTables.wuhunShopLabels, GameMenuTables.wuhunShopCodes);
                            screen.painter.show();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 1: {
                BoardScreen screen = this;
                if (!screen.isEmpty(getCell(screen.cursorRow, screen.cursorCol))) {
                    switch (screen.getSlot()) {
                        case 12:
                            screen.painter.addItems(GameMenuTables.winBattleLabels, GameMenuTables.winBattleCodes);
                            screen.painter.show();
                            break handled;
                        case 13:
                            screen.painter.addItems(GameMenuTables.viewLabels, GameMenuTables.viewCodes);
                            screen.painter.show();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 5: {
                BoardScreen screen = this;
                if (!screen.isEmpty(getCell(screen.cursorRow, screen.cursorCol))) {
                    switch (screen.getSlot()) {
                        case 16:
                            screen.painter.addItems(GameMenuTables.removeLabels, GameMenuTables.removeCodes);
                            screen.painter.show();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 9: {
                BoardScreen screen = this;
                if (!screen.isEmpty(getCell(screen.cursorRow, screen.cursorCol))) {
                    switch (screen.getSlot()) {
                        case 17:
                            screen.painter.addItems(GameMenuTables.buyLabels, GameMenuTables.buyCodes);
                            screen.painter.show();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 13: {
                BoardScreen screen = this;
                this.painter.addItems(GameMenuTables.viewAcceptLabels, GameMenuTables.viewAcceptCodes);
                screen.painter.show();
                return;
            }
            case 14: {
                BoardScreen screen = this;
                this.painter.addItems(GameMenuTables.viewMissionLabels, GameMenuTables.viewMissionCodes);
                screen.painter.show();
                return;
            }
            case 16:
            case 24: {
                BoardScreen screen = this;
                switch (getSlot()) {
                    case 93:
                        NetworkClient.getInstance().sendCommand(1048578);
                        GameCanvas.showWaiting();
                        break;
                    default:
                        break;
                }
                return;
            }
            case 17:
                sendAction(1048579);
                return;
            case 26: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                switch (screen.getSlot()) {
                    case 90:
                        // Slot 90 opens a menu even for an empty cell, using a different table
                        // when itemIds is -1.
                        if (-1 == screen.itemIds[cell]) {
                            screen.painter.addItems(GameMenuTables.setRuleLabels, GameMenuTables.fetchItemCodes);
                            screen.painter.show();
                            break handled;
                        }
                        screen.painter.addItems(GameMenuTables.fetchItemLabels, GameMenuTables.skillUpgradeCodes);
                        screen.painter.show();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Moves the item from its source board into cell pendingSlot of board 90 on screen 26.
            // The source mapId and code are stored in the static tables so the item can be
            // returned later, and then this scene is popped. Only itemIds is cleared on the source
            // board.
            case 27: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    short code = screen.itemCodes[cell];
                    byte kind = screen.mapId;
                    int itemId = screen.itemIds[cell];
                    int itemLevel = screen.itemLevels[cell];
                    ItemRow route = PacketHandler4.getInstance().gameMap;
                    BoardScreen source;
                    (source = route.cells[kind]).itemIds[cell] = -1;
                    PanelScreen panel;
                    BoardScreen dest;
                    (dest = (BoardScreen) (panel = SceneManager.getInstance().findById(26)).findChildById(90)).itemLevels[pendingSlot] = itemLevel;
                    dest.itemIds[pendingSlot] = itemId;
                    dest.itemCodes[pendingSlot] = (short) pendingSlot;
                    slotKinds[pendingSlot] = kind;
                    slotLevels[pendingSlot] = code;
                    SceneManager.getInstance().popScene();
                }
                return;
            }
            case 31: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                // An empty cell gets the claim menu and a filled one the reward menu. Both use the
                // same painter.
                if (screen.itemIds[cell] == -1) {
                    screen.painter.addItems(GameMenuTables.claimLabels, GameMenuTables.teamCodes);
                    screen.painter.show();
                    break;
                }
                screen.painter.addItems(GameMenuTables.rewardLabels, GameMenuTables.claimCodes);
                screen.painter.show();
                return;
            }
            case 32: {
                BoardScreen screen = this;
                this.painter.addItems(GameMenuTables.viewBackLabels, GameMenuTables.viewBackCodes);
                screen.painter.show();
                return;
            }
            // Appends an item tag to the chat draft. Slot 8 gives tier 4, slot 9 tier 5 and any
            // other slot 0. Codes below 10 get a leading zero, so slot 8 with code 7 yields
            // "[4:07]".
            case 33: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    short code = screen.itemCodes[cell];
                    int tier = 0;
                    if (screen.getSlot() == 8) {
                        tier = 4;
                    } else if (screen.getSlot() == 9) {
                        tier = 5;
                    }
                    String codeText;
                    if (code < 10) {
                        codeText = new StringBuffer().append("0").append(code).toString();
                    } else {
                        codeText = new StringBuffer().append("").append(code).toString();
                    }
                    String tag = new StringBuffer().append("[").append(tier).append(":").append(codeText).append("]")
                            .toString();
                    String combined;
                    // If the tag would push the draft past 30 characters, a popup is shown and the
                    // draft is left unchanged.
                    if ((combined = new StringBuffer().append(ChatPanel2.chatDraft).append(tag).toString()).length() > 30) {
                        PopupDialog.show(0, "Trò chuyện từ hơn 30 chữ!", "Xác định", "",
                                0, 0);
                        break;
                    }
                    ChatPanel2.chatDraft = combined;
                    // Returns to the private chat when reopenPrivateChat is set, and to the
                    // general input form otherwise. The scene is popped in both cases.
                    if (BattleManager.reopenPrivateChat) {
                        BattleManager.openChat(BattleManager.chatRecipient, BattleManager.chatTarget);
                    } else {
                        ChatPanel2.showInputForm(ChatPanel2.selectedIndex, null, ChatPanel2.chatDraft);
                    }
                    SceneManager.getInstance().popScene();
                }
                return;
            }
            case 39: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    ByteStream out;
                    (out = new ByteStream()).writeByteFromInt(screen.slot);
                    out.writeShortFromInt(cell);
                    NetworkClient.getInstance().sendCommandWithBody(393240, out);
                    GameCanvas.showWaiting();
                }
                break;
            }
            case 45:
                return;
            // Copies the cursor item into cell 0 of board -128 on screen 46 and puts its name in
            // label -127. The source mapId and cell are recorded in Settings.
            case 46: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                AccountPanel panel;
                (panel = (AccountPanel) SceneManager.getInstance().findById(46).findChildById(-127)).setText(screen.itemNames[cell]);
                BoardScreen other;
                (other = (BoardScreen) SceneManager.getInstance().findById(46).findChildById(-128)).itemIds[0] = screen.itemIds[cell];
                other.itemLevels[0] = screen.itemLevels[cell];
                other.itemCounts[0] = screen.itemCounts[cell];
                Settings.byteSettingC = screen.mapId;
                Settings.byteSettingD = (byte) cell;
                return;
            }
            case 52: {
                BoardScreen screen = this;
                switch (getSlot()) {
                    case 93:
                        NetworkClient.getInstance().sendCommand(1638403);
                        GameCanvas.showWaiting();
                        break handled;
                    // An occupied cell asks for confirmation through a popup whose top command
                    // carries the cell index as a byte. An empty cell records the cell index in
                    // copiedKind and sends the request directly.
                    case 143: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (screen.itemIds[cell] != -1) {
                            ByteStream out;
                            (out = new ByteStream()).writeByteFromInt(cell);
                            PopupDialog dialog;
                            (dialog = new PopupDialog("Đá hiện có, phải được thay thế?"))
                                    .setTopCommand("Thay thế", 167837731, out);
                            dialog.setBottomCommand("Bi\u0323 hu\u0309y bo\u0309", -1, null);
                            PopupDialog.enqueue(dialog);
                            break handled;
                        }
                        copiedKind = (byte) screen.getCell(screen.cursorRow, screen.cursorCol);
                        NetworkClient.getInstance().sendCommand(1638407);
                        GameCanvas.showWaiting();
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 53: {
                BoardScreen screen = this;
                switch (getSlot()) {
                    case 147:
                        NetworkClient.getInstance().sendCommand(1638408);
                        GameCanvas.showWaiting();
                        break;
                    default:
                        break;
                }
                return;
            }
            case 55:
                sendAction(1638404);
                return;
            case 56: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (screen.itemIds[cell] != -1) {
                    screen.painter.addItems(GameMenuTables.mosaicLabels, GameMenuTables.chooseCodes);
                    screen.painter.show();
                }
                return;
            }
            case 57: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (screen.itemIds[cell] != -1) {
                    screen.painter.addItems(GameMenuTables.chooseLabels, GameMenuTables.incomingMailCodes);
                    screen.painter.show();
                }
                return;
            }
            case 85: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    boolean toggled;
                    if (toggled = screen.itemToggled[cell]) {
                        screen.painter.addItems(GameMenuTables.photoLabels, GameMenuTables.findCodes);
                    } else {
                        screen.painter.addItems(GameMenuTables.showLabels, GameMenuTables.shopCodes);
                    }
                    screen.painter.show();
                }
                return;
            }
            // Sends only the slot, but also keeps the slot and cursor cell in the static
            // UiFormLoader.reader stream and the slot in pendingType. The screen-105 board needs
            // both when the second step runs.
            case 104: {
                BoardScreen screen = this;
                ByteStream out;
                (out = new ByteStream()).writeShort(screen.getSlot());
                (UiFormLoader.reader = new ByteStream()).writeShort(screen.getSlot());
                UiFormLoader.reader.writeShort((short) screen.getCell(screen.cursorRow, screen.cursorCol));
                pendingType = screen.getSlot();
                NetworkClient.getInstance().sendCommandWithBody(2031618, out);
                return;
            }
            case 105: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    // Requires screen 104 to have run first. The reader is rewound and its two
                    // shorts are read back in the order they were written, the original slot and
                    // cell, ahead of this item's id and slot.
                    UiFormLoader.reader.reset();
                    short first = UiFormLoader.reader.readShort();
                    short second = UiFormLoader.reader.readShort();
                    ByteStream out;
                    (out = new ByteStream()).writeShort(first);
                    out.writeShort(second);
                    out.writeInt(screen.itemIds[cell]);
                    out.writeShort(screen.getSlot());
                    NetworkClient.getInstance().sendCommandWithBody(2031619, out);
                    SceneManager.getInstance().popScene();
                    GameCanvas.showWaiting();
                }
                return;
            }
            case 207: {
                BoardScreen screen = this;
                int cell = getCell(screen.cursorRow, screen.cursorCol);
                if (!screen.isEmpty(cell)) {
                    boolean toggled;
                    if (toggled = screen.itemToggled[cell]) {
                        screen.painter.addItems(GameMenuTables.shopLabels, GameMenuTables.tradeCodes);
                    } else {
                        screen.painter.addItems(GameMenuTables.tradeLabels, GameMenuTables.raiseCodes);
                    }
                    screen.painter.show();
                }
                return;
            }
            case 210:
                if (isEmpty(getCell(cursorRow, cursorCol))) {
                    return;
                }
                this.painter.addItems(GameMenuTables.reinforceLabels, GameMenuTables.rechargePrizeCodes);
                this.painter.show();
                return;
            case 224: {
                BoardScreen screen = this;
                switch (getSlot()) {
                    case 93:
                        NetworkClient.getInstance().sendCommand(1638424);
                        GameCanvas.showWaiting();
                        break handled;
                    case 143: {
                        int cell = screen.getCell(screen.cursorRow, screen.cursorCol);
                        if (screen.itemIds[cell] != -1) {
                            ByteStream out;
                            (out = new ByteStream()).writeInt(screen.itemIds[cell]);
                            out.writeByteFromInt(cell);
                            NetworkClient.getInstance().sendCommandWithBody(1638422, out);
                            GameCanvas.showWaiting();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 226:
                sendAction(1638421);
                return;
            default:
                break;
        }
    }

    /**
     * Skips empty cells and slot 231. Otherwise it sends slot, mapId, item code and item id under
     * the given command.
     */
    private void sendAction(int commandId) {
        int cell = getCell(cursorRow, cursorCol);
        if (itemIds[cell] != -1 && getSlot() != 231) {
            BoardScreen screen = this;
            byte kind = this.mapId;
            ByteStream out;
            (out = new ByteStream()).writeByteFromInt(getSlot());
            out.writeByteFromInt(kind);
            out.writeShort(itemCodes[cell]);
            out.writeInt(itemIds[cell]);
            NetworkClient.getInstance().sendCommandWithBody(commandId, out);
            GameCanvas.showWaiting();
        }
    }

    /**
     * Sends the constant 2, the two saved bytes from InteractiveSprite and its saved count.
     */
    public static void sendInventory() {
        ByteStream out;
        (out = new ByteStream()).writeByteFromInt(2);
        out.writeByteFromInt(InteractiveSprite.savedData[0]);
        out.writeByteFromInt(InteractiveSprite.savedData[1]);
        out.writeInt(InteractiveSprite.savedCount);
        NetworkClient.getInstance().sendCommandWithBody(1376257, out);
        GameCanvas.showWaiting();
    }

    /**
     * Input handler while the context menu is showing. The painter moves its selection, a confirm
     * key handles the chosen item, and key 18 closes the menu.
     */
    public final void onRelease() {
        painter.moveSelection();
        if (!tryPressKey(14) && !tryPressKey(17)) {
            if (tryPressKey(18)) {
                BoardScreen screen = this;
                painter.popAndHide();
            }
            return;
        }
        handleSelectEvent();
    }

    /**
     * Acts on the menu item the painter reports. Most ids build a body in out, hand it to the
     * painter with setSelectedData and then call sendSelectedItem and popAndHide. A few ids send
     * directly or switch to another UI. out is released at the end.
     */
    private void handleSelectEvent() {
        int cell = getCell(cursorRow, cursorCol);
        ByteStream out = new ByteStream();
        int selectedId;
        switch (selectedId = painter.getSelectedItemId()) {
            case -1: {
                painter.popAndHide();
                break;
            }
            case 393225: {
                // The flag is true for slot 8 and any other slot, and false only for slot 9.
                boolean flag = true;
                switch (getSlot()) {
                    case 8:
                        flag = true;
                        break;
                    case 9:
                        flag = false;
                        break;
                    default:
                        break;
                }
                out.writeBoolean(flag);
                out.writeShort(itemCodes[cell]);
                out.writeInt(itemIds[cell]);
                out.writeByte(itemCounts[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 393229: {
                out.writeByteFromInt(getSlot());
                BoardScreen screen = this;
                out.writeByte(mapId);
                out.writeShort(itemCodes[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                // Same four-character id rule as the key-0 path, but byteSettingF is set to -1
                // here.
                if (new StringBuffer().append(itemIds[cell]).append("").toString().length() == 4) {
                    Settings.byteSettingE = (byte) getSlot();
                    Settings.shortSetting = itemCodes[cell];
                    Settings.intSetting = itemIds[cell];
                    Settings.byteSettingF = -1;
                }
                break;
            }
            case 393244:
            case 1048593:
            case 1048595: {
                out.writeByteFromInt(getSlot());
                BoardScreen screen = this;
                out.writeByte(mapId);
                out.writeShort(itemCodes[cell]);
                out.writeInt(itemIds[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 589830: {
                sendSaveState(board);
                painter.popAndHide();
                break;
            }
            case 589837: {
                out.writeInt(getHeroLevel());
                out.writeShortFromInt(cell);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 589838:
            case 589845: {
                out.writeInt(getHeroLevel());
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 589844: {
                out.writeByte(slotKinds[cell]);
                out.writeShort(slotLevels[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 655380: {
                out.writeInt(itemIds[cell]);
                out.writeShort(itemCodes[cell]);
                out.writeByte(itemCounts[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 655400: {
                out.writeByteFromInt(getSlot());
                BoardScreen screen = this;
                out.writeByte(mapId);
                out.writeShort(itemCodes[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 786434: {
                BoardScreen screen = this;
                int cellAtCursor = getCell(screen.cursorRow, screen.cursorCol);
                screen.openList(screen.itemSlots[cellAtCursor]);
                painter.popAndHide();
                break;
            }
            case 786437: {
                out.writeInt((GameController.getSelectedObject()).typeId);
                out.writeByteFromInt(getSlot());
                BoardScreen screen = this;
                out.writeByte(mapId);
                out.writeShort(itemCodes[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 851970: {
                out.writeInt(itemIds[cell]);
                out.writeShort(itemCodes[cell]);
                out.writeByte(itemCounts[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 851973: {
                out.writeByteFromInt(getSlot());
                BoardScreen screen = this;
                out.writeByte(mapId);
                out.writeShort(itemCodes[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 851976: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 983041: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 983042: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 983043: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 983050: {
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            case 983052: {
                out.writeShort(itemCodes[cell]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                break;
            }
            // These ids send their own body with the item id directly. An empty cell returns early
            // and leaves the menu open.
            case 1048596:
            case 1048598: {
                if (isEmpty(cell)) {
                    return;
                }
                (out = new ByteStream()).writeInt(itemIds[cell]);
                NetworkClient.getInstance().sendCommandWithBody(selectedId, out);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1441801: {
                NetworkClient.getInstance().sendCommand(selectedId);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1441804:
            case 1441805: {
                PanelScreen panel;
                ScrollableListPanel list;
                MenuItem item;
                // Reads the spacing of the current item in list 194 of the previous scene and
                // sends it with that list's current page.
                int spacing = (item = (list = (ScrollableListPanel) (panel = SceneManager.getInstance().getPrevious()).findChildById(194)).currentItem()).spacing;
                (out = new ByteStream()).writeInt(spacing);
                out.writeShort(list.currentPage);
                NetworkClient.getInstance().sendCommandWithBody(selectedId, out);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            // itemCodes[cell] indexes the loader's slotFlags and slotValues and also itemIds, so it must
            // be a valid index into all three.
            case 1638406: {
                short code = itemCodes[cell];
                // copiedKind, stored by handleAction on screen 52 slot 143, goes first. Id 1638409
                // sends the same fields without it.
                out.writeByte(copiedKind);
                out.writeByte(UiFormLoader.getInstance().slotFlags[code]);
                out.writeShort(UiFormLoader.getInstance().slotValues[code]);
                out.writeInt(itemIds[code]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                break;
            }
            case 1638409: {
                short code = itemCodes[cell];
                out.writeByte(UiFormLoader.getInstance().slotFlags[code]);
                out.writeShort(UiFormLoader.getInstance().slotValues[code]);
                out.writeInt(itemIds[code]);
                painter.setSelectedData(out);
                painter.sendSelectedItem();
                painter.popAndHide();
                GameCanvas.showWaiting();
                break;
            }
            case 1900546: {
                BoardScreen screen = this;
                int cellAtCursor = getCell(screen.cursorRow, screen.cursorCol);
                screen.openList(screen.itemSlots[cellAtCursor]);
                painter.popAndHide();
                break;
            }
            case 1900547: {
                NetworkClient.getInstance().sendCommand(selectedId);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1900548: {
                PanelScreen.showSearchForm();
                painter.popAndHide();
                break;
            }
            case 1900549: {
                BoardScreen screen = this;
                int cellAtCursor = getCell(screen.cursorRow, screen.cursorCol);
                byte kind = screen.itemTiers[cellAtCursor];
                short value = screen.itemValues[cellAtCursor];
                ByteStream out2;
                (out2 = new ByteStream()).writeByte(kind);
                out2.writeShort(value);
                NetworkClient.getInstance().sendCommandWithBody(1900549, out2);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1900550: {
                NetworkClient.getInstance().sendCommand(selectedId);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1900551: {
                out.writeUTF(view.canvas.GameCanvas.channel);
                NetworkClient.getInstance().sendCommandWithBody(1900551, out);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1900564: {
                BoardScreen screen = this;
                int cellAtCursor = getCell(screen.cursorRow, screen.cursorCol);
                byte kind = screen.itemTiers[cellAtCursor];
                short value = screen.itemValues[cellAtCursor];
                ByteStream out2;
                (out2 = new ByteStream()).writeByte(kind);
                out2.writeShort(value);
                NetworkClient.getInstance().sendCommandWithBody(1900564, out2);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            case 1900565: {
                BoardScreen screen = this;
                int cellAtCursor = getCell(screen.cursorRow, screen.cursorCol);
                byte kind = screen.itemTiers[cellAtCursor];
                short value = screen.itemValues[cellAtCursor];
                ByteStream out2;
                (out2 = new ByteStream()).writeByte(kind);
                out2.writeShort(value);
                NetworkClient.getInstance().sendCommandWithBody(1900565, out2);
                GameCanvas.showWaiting();
                painter.popAndHide();
                break;
            }
            // Remembers this cell as the destination, then loads form 27. That form's screen-27
            // handleAction later fills the cell.
            case 167837698: {
                pendingSlot = cell;
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/minipack.ui", 27, true, "/ui/dat/minipack.dat");
                painter.popAndHide();
                break;
            }
            // Sends the item in this cell back to the source board recorded for pendingSlot by
            // screen 27, at its recorded code. It then charges 10 from resourceCount, refreshes
            // label 5 and marks this cell empty.
            case 167837699: {
                pendingSlot = cell;
                if (itemIds[cell] != -1) {
                    ItemRow route = PacketHandler4.getInstance().gameMap;
                    byte kind = slotKinds[pendingSlot];
                    BoardScreen target = route.cells[kind];
                    short code = slotLevels[pendingSlot];
                    target.itemIds[code] = itemIds[cell];
                    target.itemLevels[code] = itemLevels[cell];
                    AccountPanel label = (AccountPanel) board.findChildById(5);
                    resourceCount -= 10;
                    // The label text is the new resourceCount placed between fixed markup
                    // segments.
                    label.setText(new StringBuffer().append("0</&<16><16>103></#ffff00>").append(resourceCount)
                            .append("</&<16><16>102></#ffff00>").toString());
                    itemIds[cell] = -1;
                }
                painter.popAndHide();
                break;
            }
            default:
                break;
        }
        out.release();
    }

    /**
     * Reads the spacing field of the current item in list 7 on screen 28. That screen and list
     * must exist.
     */
    public static int getHeroLevel() {
        PanelScreen panel;
        ScrollableListPanel list;
        MenuItem item;
        int level;
        return level = (item = (list = (ScrollableListPanel) (panel = SceneManager.getInstance().findById(28)).findChildById(7)).currentItem()).spacing;
    }

    /**
     * Sends three strings, then six triples of slot kind byte, slot code short and item id int,
     * taken from the static tables and board 90. Two more strings follow, with "0" replacing null.
     * Board 90 must hold at least six cells.
     */
    public static void sendSaveState(PanelScreen panel) {
        ByteStream out = new ByteStream();
        ActionButton firstButton = (ActionButton) panel.findChildById(87);
        ActionButton secondButton = (ActionButton) panel.findChildById(88);
        GangPanel nameBox = (GangPanel) panel.findChildById(89);
        String firstValue = firstButton.getInputText();
        String secondValue = secondButton.getInputText();
        String nameValue = nameBox.getName();
        out.writeUTF(firstValue);
        out.writeUTF(secondValue);
        out.writeUTF(nameValue);
        BoardScreen board = (BoardScreen) panel.findChildById(90);
        for (int i = 0; i < 6; i++) {
            out.writeByte(slotKinds[i]);
            out.writeShort(slotLevels[i]);
            out.writeInt(board.itemIds[i]);
        }
        ActionButton extraButton = (ActionButton) panel.findChildById(91);
        out.writeUTF(extraButton.firstText == null ? "0" : extraButton.firstText);
        out.writeUTF(extraButton.secondText == null ? "0" : extraButton.secondText);
        NetworkClient.getInstance().sendCommandWithBody(589830, out);
        GameCanvas.showWaiting();
    }

    /**
     * Records the source cell and enters move mode. paint and onDeactivate then switch to their
     * move-mode branches.
     */
    public final void startSelect() {
        savedRow = cursorRow;
        savedCol = cursorCol;
        selecting = true;
    }

    public final void endSelect() {
        selecting = false;
    }

    /**
     * Fills the picker with "1/count" up to "count/count". With count 1 or less it confirms at
     * once with quantity 1. On screens other than 9, 85 and 207 nothing is sent, the picker stays
     * open and the hint label is updated.
     */
    private void openList(int count) {
        listOpen = true;
        this.listIndex = 0;
        textList.clear();
        for (int n = 1; n <= count; n++) {
            textList.addLast(new StringBuffer().append(n).append("/").append(count).toString());
        }
        if (count <= 1) {
            listSelectAction();
            if (!listOpen) {
                return;
            }
        }
        HintPanel hint;
        if ((hint = SceneManager.getInstance().getCurrent().getInfoPopup()) == null) {
            return;
        }
        hint.setPrimaryText("Xác định");
    }

    /**
     * Leaves picker mode and restores the hint label. Screen 9 and screens 85 and 207 each get
     * their own text, and other screens keep the current text.
     */
    public final void closeList() {
        listOpen = false;
        HintPanel hint;
        if ((hint = SceneManager.getInstance().getCurrent().getInfoPopup()) == null) {
            return;
        }
        switch (board.screenId) {
            case 9:
                hint.setPrimaryText("Hoạt động");
                break;
            case 85:
            case 207:
                hint.setPrimaryText("Trình đơn");
                return;
            default:
                break;
        }
    }

    /**
     * Sends the chosen quantity, listIndex + 1, preceded by the item code on screen 9, or by the
     * tier byte and value short on screens 85 and 207, and then closes the picker.
     */
    private void listSelectAction() {
        int cell = getCell(cursorRow, cursorCol);
        ByteStream out = new ByteStream();
        switch (board.screenId) {
            case 9:
                out.writeShort(itemCodes[cell]);
                out.writeByteFromInt(listIndex + 1);
                NetworkClient.getInstance().sendCommandWithBody(786434, out);
                GameCanvas.showWaiting();
                closeList();
                break;
            case 85:
            case 207: {
                byte kind = itemTiers[cell];
                short code = itemValues[cell];
                out.writeByte(kind);
                out.writeShort(code);
                out.writeByteFromInt(listIndex + 1);
                NetworkClient.getInstance().sendCommandWithBody(1900546, out);
                GameCanvas.showWaiting();
                closeList();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Move-mode navigation. The bounds are the same as normal movement, but edges simply stop,
     * with no navigate and no tooltip update. Confirm sends mapId, the source item's code and the
     * destination cell index, then leaves move mode. Key 18 cancels.
     */
    public final void moveCursorSelect() {
        if (tryPressKey(11)) {
            int row = this.cursorRow;
            if (--row < 0) {
                return;
            }
            this.cursorRow = row;
            if (this.cursorRow < scrollRow) {
                scrollRow--;
            }
        } else if (tryPressKey(13)) {
            int row = this.cursorRow;
            row++;
            if (row >= rowCount) {
                return;
            }
            int cellIndex;
            if ((cellIndex = cellGrid[row][this.cursorCol]) == -1) {
                return;
            }
            this.cursorRow = row;
            if (this.cursorRow >= scrollRow + visibleRows) {
                scrollRow++;
            }
        } else if (tryPressKey(10)) {
            int col = this.cursorCol;
            if (--col < 0) {
                return;
            }
            this.cursorCol = col;
        } else if (tryPressKey(12)) {
            int col = this.cursorCol;
            col++;
            if (col >= columns) {
                return;
            }
            int cellIndex;
            if ((cellIndex = cellGrid[this.cursorRow][col]) == -1) {
                return;
            }
            this.cursorCol = col;
        }
        if (!tryPressKey(14) && !tryPressKey(17)) {
            if (tryPressKey(18)) {
                BoardScreen screen = this;
                selecting = false;
            }
            return;
        }
        BoardScreen screen = this;
        ByteStream out = new ByteStream();
        int savedCell = screen.getCell(screen.savedRow, screen.savedCol);
        int cursorCell = screen.getCell(screen.cursorRow, screen.cursorCol);
        short code = screen.itemCodes[savedCell];
        out.writeByte(screen.mapId);
        out.writeShort(code);
        out.writeShortFromInt(cursorCell);
        NetworkClient.getInstance().sendCommandWithBody(393220, out);
        out.release();
        BoardScreen other = this;
        selecting = false;
    }

    /**
     * Shows the text for the cursor cell in a screen-specific panel. Screen 9 uses itemHints, 52,
     * 225, 227 and 231 use itemTexts, and 85 uses itemDescriptions. Empty cells mostly show a
     * blank.
     */
    private void updateDescription() {
        switch (board.screenId) {
            case 9: {
                int cell = getCell(cursorRow, cursorCol);
                AccountPanel panel = (AccountPanel) SceneManager.getInstance().getCurrent().findChildById(165);
                if (isEmpty(cell)) {
                    panel.setText(" ");
                    return;
                }
                panel.setText(itemHints[cell]);
                return;
            }
            case 52: {
                int cell = getCell(cursorRow, cursorCol);
                PanelScreen panel;
                AccountPanel text = (AccountPanel) (panel = SceneManager.getInstance().findById(52)).findChildById(145);
                if (itemIds[cell] != -1) {
                    text.setText(itemTexts[cell]);
                    return;
                }
                text.setText("");
                return;
            }
            case 85: {
                int cell = getCell(cursorRow, cursorCol);
                GangPanel page = (GangPanel) SceneManager.getInstance().findById(85).findChildById(176);
                if (isEmpty(cell)) {
                    page.loadPage(" ");
                    return;
                }
                page.loadPage(itemDescriptions[cell]);
                return;
            }
            case 225:
            case 227: {
                int cell = getCell(cursorRow, cursorCol);
                GangPanel page = (GangPanel) board.findChildById(224);
                if (isEmpty(cell)) {
                    page.loadPage(" ");
                    return;
                }
                page.loadPage(itemTexts[cell]);
                break;
            }
            case 231: {
                int cell = getCell(cursorRow, cursorCol);
                PanelScreen panel;
                GangPanel page;
                (page = (GangPanel) (panel = SceneManager.getInstance().findById(231)).findChildById(230)).loadPage(itemTexts[cell]);
                return;
            }
            default:
                break;
        }
    }

    public final void setSelected(boolean flag, PanelScreen panel) {
        super.setSelected(flag, panel);
    }

    public final void setActive(boolean active) {
        this.selected = active;
    }

    /**
     * Uses cellCount as the bound, so it must run only after the arrays have that length. resize
     * guarantees this.
     */
    public final void resetCells() {
        for (int i = 0; i < cellCount; i++) {
            resetCell((short) i);
        }
    }

    /**
     * Sets sentinel values: -1 for numbers, null for strings and false for flags. Only itemIds
     * decides emptiness.
     */
    public final void resetCell(short index) {
        itemIds[index] = -1;
        itemLevels[index] = -1;
        itemNames[index] = null;
        itemKinds[index] = -1;
        itemCounts[index] = -1;
        itemSlots[index] = -1;
        itemColors[index] = -1;
        itemFlags[index] = -1;
        itemLocked[index] = false;
        itemCooldowns[index] = -1;
        itemToggled[index] = false;
        itemTiers[index] = -1;
        itemValues[index] = -1;
        itemMaxes[index] = -1;
        itemTexts[index] = null;
        itemDescriptions[index] = null;
        itemCodes[index] = -1;
        itemHints[index] = null;
    }

    public final boolean isEmpty(int index) {
        if (itemIds[index] != -1) {
            return false;
        }
        return true;
    }

    /**
     * Marks the widget selected and puts the cursor on row 0, column 0. scrollRow is not changed.
     */
    public final void activate(int row, int col) {
        boolean on = true;
        BoardScreen screen = this;
        selected = on;
        cursorRow = 0;
        cursorCol = 0;
    }

    public final void deactivate() {
        boolean off = false;
        BoardScreen screen = this;
        selected = off;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final String getCaption() {
        return caption;
    }

    public final void setMapId(byte mapId) {
        this.mapId = mapId;
    }

    public final byte getMapId() {
        return mapId;
    }

    public final void paintOverlay(Graphics graphics) {
        painter.paint(graphics);
    }

    protected final boolean canFocus() {
        return painter.isVisible();
    }

    public final void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /**
     * Called once per tick. It lowers each positive cooldown by one, and the overlay in drawItems
     * disappears when the value reaches 0.
     */
    public final void onActivate() {
        for (int i = 0; i < cellCount; i++) {
            int index = i;
            BoardScreen screen = this;
            int cooldown;
            if ((cooldown = itemCooldowns[index]) > 0) {
                cooldown--;
                screen.itemCooldowns[index] = cooldown;
            }
        }
    }

    /**
     * Touch handler. A bottom-left tap acts like a confirm. When there are more rows than fit,
     * taps on the scrollbar above or below the thumb move one row. Cell taps go to handleTouchCell
     * afterwards.
     */
    protected final void onShow() {
        if (view.canvas.GameCanvas.tapBottomLeft()) {
            handleAction();
            return;
        }
        BoardScreen screen = this;
        if (rowCount > screen.visibleRows) {
            // Integer arithmetic. With height 96, rowCount 8 and cursorRow 3, the thumb offset is
            // 96 / 8 * 3 = 36.
            int thumbOffset = screen.height / screen.rowCount * screen.cursorRow;
            int upX = screen.x + screen.width;
            short upY = screen.y;
            int downX = screen.x + screen.width;
            int downY = screen.y + thumbOffset;
            int downEnd = screen.height - thumbOffset;
            // The upper hit strip runs from the top of the scrollbar to the thumb offset, and the
            // lower strip from there to the bottom. Both are 15 pixels wide.
            if (view.canvas.GameCanvas.tapInRect(upX, upY, 15, thumbOffset)) {
                int row = screen.cursorRow;
                if (--row >= 0) {
                    screen.cursorRow = row;
                    if (screen.cursorRow < screen.scrollRow) {
                        screen.scrollRow--;
                    }
                    screen.updateTooltip();
                    screen.updateDescription();
                }
            } else if (view.canvas.GameCanvas.tapInRect(downX, downY, 15, downEnd)) {
                int row = screen.cursorRow;
                row++;
                int cellIndex;
                if (row < screen.rowCount && (cellIndex = screen.cellGrid[row][screen.cursorCol]) != -1) {
                    screen.cursorRow = row;
                    if (screen.cursorRow >= screen.scrollRow + screen.visibleRows) {
                        screen.scrollRow++;
                    }
                    screen.updateTooltip();
                    screen.updateDescription();
                }
            }
        }
        handleTouchCell();
    }

    /**
     * Hit-tests the 16-pixel squares of the visible cells, not the gaps. Tapping the current cell
     * injects key 14 so it acts as confirm. Tapping another cell moves the cursor there. Tapping
     * padding does nothing.
     */
    private void handleTouchCell() {
        int endRow = this.scrollRow + visibleRows;
        for (int row = this.scrollRow; row < endRow; row++) {
            for (int col = 0; col < columns; col++) {
                if (view.canvas.GameCanvas.tapInRect(x + col * 20, y + (row - this.scrollRow) * 20, 16, 16)) {
                    int cell;
                    if ((cell = getCell(row, col)) == -1) {
                        return;
                    }
                    if (cursorRow == row && cursorCol == col) {
                        view.canvas.GameCanvas.pressKey(14);
                        return;
                    }
                    cursorRow = row;
                    cursorCol = col;
                    updateTooltip();
                    updateDescription();
                    return;
                }
            }
        }
    }

    /**
     * Pointer handling while the menu is showing. A hit on the selected item runs it, a
     * bottom-right tap injects key 18 to cancel, and any other tap lets the painter pick an item.
     */
    protected final void onHide() {
        if (painter.isSelectedHit()) {
            handleSelectEvent();
            return;
        }
        if (view.canvas.GameCanvas.tapBottomRight()) {
            view.canvas.GameCanvas.pressKey(18);
            return;
        }
        painter.selectByPointer();
    }

    public final void setCursorRow(int row) {
        this.cursorRow = row;
    }

    public final void setCursorCol(int col) {
        this.cursorCol = col;
    }

    /**
     * Applies any pending cell tap, then rebuilds the tooltip for the cursor position.
     */
    public final void update() {
        handleTouchCell();
        updateTooltip();
    }

    /**
     * Positions the cursor on a neighbouring widget as focus moves to it. Slot 8 gets the same row
     * at its last column, and slot 9 the same row at column 0. Slot 174 gets the same column at
     * its bottom row, and slot 175 the same column at its current row. Slot 173 clears page 176 on
     * screen 85.
     */
    public final void attachChild(Widget widget) {
        switch (widget.getSlot()) {
            case 8: {
                BoardScreen target = (BoardScreen) widget;
                int row = this.cursorRow;
                target.cursorRow = row;
                int col = target.columns - 1;
                target.cursorCol = col;
                target.updateTooltip();
                return;
            }
            case 9: {
                BoardScreen target = (BoardScreen) widget;
                int row = this.cursorRow;
                target.cursorRow = row;
                int col = 0;
                target.cursorCol = col;
                target.updateTooltip();
                break;
            }
            case 173: {
                GangPanel page;
                (page = (GangPanel) SceneManager.getInstance().findById(85).findChildById(176)).loadPage(" ");
                return;
            }
            case 174: {
                BoardScreen target = (BoardScreen) widget;
                int col = this.cursorCol;
                target.cursorCol = col;
                int row = target.rowCount - 1;
                // If the bottom row is padding at that column, the cursor steps up one row. For
                // example, 23 items in 10 columns with column 5 gives row 2 as padding, so the
                // cursor lands on row 1.
                if (target.cellGrid[row][col] == -1) {
                    row--;
                }
                target.cursorRow = row;
                target.updateTooltip();
                return;
            }
            case 175: {
                BoardScreen target = (BoardScreen) widget;
                int col = this.cursorCol;
                target.cursorCol = col;
                target.updateTooltip();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Returns false only for the three codes listed. The five explicit true codes give the same
     * result as any unlisted code.
     */
    public static boolean isSolidCode(int code) {
        switch (code) {
            case 49390:
            case 9961710:
            case 16056320:
            case 16083968:
            case 16436874:
                return true;
            case 7010048:
            case 9868693:
            case 15856113:
                return false;
            default:
                return true;
        }
    }
}
