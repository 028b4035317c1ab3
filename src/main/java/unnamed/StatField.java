/*
 * Implements a left/right option picker that paints one option at a time, centred, with an effect
 * bar behind it. Each option is kept as parallel entries in queues: a markup layout and its source
 * text from addItem, an integer from addValue, and a byte from addByte. The field index picks the
 * entry in every queue. Keys or edge taps move index with wrap-around, restart the bar effect and
 * call refreshValues. Depending on the owning board's screenId, refreshValues updates sibling
 * labels, rebinds a preview character's sprite parts from sibling pickers, or sends a network
 * command. Confirm keys either build a request from index and pop the scene, or open the
 * SelectionMenu popup, whose choice onRelease handles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Options must be added before the first paint, because drawLayout casts the itemList entry at
 * index to ItemLayout. getValue and getData read valueList and labelList at the same index, so
 * each queue a screen uses needs one entry per option, added in the same order.
 */
public final class StatField extends Widget {

    // Rendered block for each option.
    private EffectQueue itemList = new EffectQueue();

    // Integer value for each option.
    private EffectQueue valueList = new EffectQueue();

    // Source text for each option.
    private EffectQueue labelList = new EffectQueue();

    // Index of the option currently shown.
    private int index;

    // Width handed to the effect bar.
    private int barWidth;

    // Effect drawn around the shown option.
    private ProgressBar2 effectBar;

    // Byte value for each option.
    private EffectQueue byteList = new EffectQueue();

    /**
     * Paired by position with genderCodes. The label at position i is shown for the option whose
     * value is genderCodes[i].
     */
    public static final String[] genderLabels = {
        "</&<16><18>58>\u7537",
        "</&<16><18>59>\u5973"
    };

    public static final int[] genderCodes = {
        0, 1
    };

    public static final String[] schoolLabels = {
        "</&<16><18>64>\u9cb2\u9e4f\u6d3e",
        "</&<16><18>67>\u4e00\u54c1\u5802",
        "</&<16><18>65>\u5ce8\u7709\u6d3e",
        "</&<16><18>66>\u5929\u5c71\u6d3e"
    };

    /**
     * The school value read by refreshValues indexes hintTexts directly, so these codes stay
     * within 0..3.
     */
    public static final int[] schoolCodes = {
        0, 1, 2, 3
    };

    public static final String[] typeLabels = {
        "</&<16><18>136>\u53d1\u578b\u4e00",
        "</&<16><18>136>\u53d1\u578b\u4e8c",
        "</&<16><18>136>\u53d1\u578b\u4e09",
        "</&<16><18>136>\u53d1\u578b\u56db"
    };

    /**
     * These are values, not positions. The fourth label therefore yields 8 through getValue, and
     * that 8 is what reaches ImageCodes.getCodes as the hair argument.
     */
    public static final int[] typeCodes = {
        0, 1, 2, 8
    };

    public static final String[] faceLabels = {
        "</&<16><18>137>\u8138\u578b\u4e00",
        "</&<16><18>137>\u8138\u578b\u4e8c",
        "</&<16><18>137>\u8138\u578b\u4e09",
        "</&<16><18>137>\u8138\u578b\u56db"
    };

    /**
     * The order is not ascending. The first label yields 4 and the second yields 3, and getValue
     * returns these numbers as they stand.
     */
    public static final int[] faceCodes = {
        4, 3, 5, 9
    };

    /**
     * Indexed in refreshValues by the school picker's value (hintTexts[school]), so it needs an
     * entry for every value in schoolCodes.
     */
    public static final String[] hintTexts = {
        "Phe nh\u00f3m trong c\u00e1c m\u00f4n \u0111\u1ec7 l\u00e0 nh\u1eefng "
        + "ng\u01b0\u1eddi \u0103n xin t\u1ed5ng th\u1ec3 c\u00e1n v\u0169 "
        + "kh\u00ed t\u1ea5n c\u00f4ng c\u1eadn chi\u1ebfn, ch\u1ed1ng cao "
        + "huy\u1ebft d\u00e0y, \u0111\u00ecnh c\u00f4ng, "
        + "\u01b0a th\u00edch.",

        "Western Xia b\u00ed m\u1eadt d\u1ecbch v\u1ee5, c\u1ea3i ti\u1ebfn"
        + " c\u00e1c k\u1ef9 n\u0103ng gi\u1ebft ng\u01b0\u1eddi kh\u00e1c"
        + " nhau. C\u1eadn chi\u1ebfn c\u1ef1c nhanh Henla cao"
        + " crit cao dodge.",

        "Nga Mi v\u00f5 ngh\u1ec7 thu\u1eadt t\u1ea5n c\u00f4ng v\u00e0 "
        + "ph\u00f2ng th\u1ee7, m\u00e1u ngh\u1ec1 ch\u1ec9 v\u00e0 "
        + "t\u1ea5n c\u00f4ng t\u1eeb xa thu\u1eadn l\u1ee3i vai tr\u00f2 "
        + "thi\u1ebft y\u1ebfu c\u1ee7a \u0111\u1ed9i.",

        "V\u00f5 thu\u1eadt t\u1eeb T\u00e2m B\u1ed3 \u0110\u1ec1 \u0110\u1ea1t "
        + "Ma v\u1eadn chuy\u1ec3n n\u0103m y\u1ebfu t\u1ed1 xu\u1ed1ng "
        + "t\u1eeb xa c\u00e1c \u0111\u1ed1i th\u1ee7, ph\u1ea1m vi g\u00e2y "
        + "ch\u1ebft ng\u01b0\u1eddi l\u1edbn v\u00e0 r\u1ed9ng, ng\u01b0\u1eddi "
        + "ch\u01a1i chi\u1ebfn tranh guid."
    };

    public byte kindCode;

    // Percentage shown on screen 53 for each option.
    private static final int[] percentSteps = {
        30, 70, 100
    };

    /**
     * Shared by every instance. Confirming on screens 19 and 77 stores the computed level in its
     * value field before the scene is popped.
     */
    public static ByteBox playerData = new ByteBox();

    /**
     * layoutForScreen runs before barWidth is derived from width. The bar is 12 pixels narrower
     * than the widget, so a width of 100 gives a bar width of 88. The painter is the popup menu
     * that screens 85 and 207 open.
     */
    public StatField(byte type, short left, short top, short w, short h, PanelScreen screen) {
        super(type, left, top, w, h, screen);
        this.selectable = true;
        this.layoutForScreen();
        this.barWidth = this.width - 12;
        this.effectBar = new ProgressBar2();
        this.effectBar.setVisible(this.barWidth, true);
        this.painter = new SelectionMenu();
    }

    /**
     * Orders 0 and 1 draw a solid fill. Order 2 draws a gradient with a border and, when selected,
     * a highlight box. Any other order draws nothing.
     */
    public final void paint(Graphics g) {
        Utils.resetClip(g);
        switch (this.order) {
        case 0:
        case 1:
            g.setColor(6714);
            g.fillRect(this.x, this.y, this.width, this.height);
            this.drawLayout(g);
            this.drawBarEffect(g);
            if (this.isSelected()) {
                this.drawBarGlow(g);
            }
            return;
        case 2:
            g.setColor(200, 226, 157);
            UiPainter.drawGradientBackground(g, this.x, this.y, this.width, this.height);
            // The clip starts one pixel inside each side, so drawRect's left and right edges fall
            // outside it and only the top and bottom lines appear.
            g.setClip(this.x + 1, this.y, this.width - 2, this.height);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            Utils.resetClip(g);
            this.drawLayout(g);
            this.drawBarEffect(g);
            if (this.isSelected()) {
                this.drawBarGlow(g);
                // The box is four character widths wide. Subtraction binds tighter than >>, so the
                // left edge is (screenWidth - boxWidth) / 2: with screenWidth 240 and charWidth
                // 12, the box is 48 wide and starts at x 96.
                int boxWidth = view.canvas.GameCanvas.charWidth << 2;
                short boxHeight = this.height;
                UiPainter.drawHighlightBox(g, view.canvas.GameCanvas.screenWidth - boxWidth >> 1, this.y, boxWidth, boxHeight);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Centres the current option's layout horizontally and aligns its top to the widget. With x
     * 10, width 100 and a layout 40 wide, the offset is 60 - 20 = 40.
     */
    private void drawLayout(Graphics g) {
        ItemLayout item = (ItemLayout) this.itemList.getAt(this.index);
        int centerX = this.x + (this.width >> 1);
        short top = this.y;
        item.setOffsetX(centerX - (item.getWidth() >> 1));
        item.setOffsetY(top);
        item.drawItems(g);
        Utils.resetClip(g);
    }

    private void drawBarEffect(Graphics g) {
        int centerX = this.x + (this.width >> 1);
        int centerY = this.y + (this.height >> 1);
        this.effectBar.drawEffect(g, 2, centerX, centerY, this.barWidth);
    }

    /**
     * Drawn only while selected, on top of the mode-2 effect: mode 3 of the bar effect plus a
     * blink at the same centre and width.
     */
    private void drawBarGlow(Graphics g) {
        int centerX = this.x + (this.width >> 1);
        int centerY = this.y + (this.height >> 1);
        this.effectBar.drawEffect(g, 3, centerX, centerY, this.barWidth);
        this.effectBar.drawBlink(g, 2, centerX, centerY, this.barWidth);
    }

    /**
     * Keys 11 and 13 hand focus on through navigate. Key 10 steps back and key 12 steps forward,
     * wrapping: with 4 options, index 0 goes to 3 and index 3 goes to 0. Keys 17 and 14 confirm
     * according to the board's screenId.
     */
    public final void onDeactivate() {
        if (!this.tryPressKey(11) && !this.tryPressKey(13)) {
            if (this.tryPressKey(10)) {
                this.index--;
                if (this.index < 0) {
                    this.index = this.itemList.getSize() - 1;
                }
                this.effectBar.startEffect();
                this.refreshValues();
                return;
            }
            if (this.tryPressKey(12)) {
                this.index++;
                if (this.index > this.itemList.getSize() - 1) {
                    this.index = 0;
                }
                this.effectBar.startEffect();
                this.refreshValues();
                return;
            }
            if (this.tryPressKey(17) || this.tryPressKey(14)) {
                ByteStream stream = new ByteStream();
                switch (this.board.screenId) {
                case 19:
                case 77: {
                    AccountPanel baseLabel = (AccountPanel) this.board.findChildById(42);
                    // Drops the first character of child 42's text and adds index + 1. A label
                    // "+5" with index 1 gives 5 + 1 + 1 = 7, which is narrowed to a byte.
                    byte level = (byte) (Integer.parseInt(baseLabel.getText().substring(1)) + this.index + 1);
                    playerData.value = level;
                    stream.writeByte(level);
                    // The level byte goes out as the message body. The scene is popped after
                    // showMessage is called.
                    BattleManager.getInstance().showMessage("T\u0103ng c\u01b0\u1eddng, xin vui l\u00f2ng b\u1ea5m ph\u00edm Return \u0111\u1ec3 gi\u00e1n \u0111o\u1ea1n!",
                            20, 1048581, stream);
                    SceneManager.getInstance().popScene();
                    return;
                }
                // The chosen quantity is index + 1, so the first option means 1. The body is the
                // byte mapId, the short item code at the cursor cell of scene 0 child 10's
                // currentCell, then the byte count, sent as command 393219.
                case 54: {
                    ByteStream request = new ByteStream();
                    PanelScreen screen = SceneManager.getInstance().findById(0);
                    ItemRow actorState = (ItemRow) screen.findChildById(10);
                    BoardScreen table = actorState.currentCell;
                    int cell = table.getCell(table.cursorRow, table.cursorCol);
                    short itemCode = table.itemCodes[cell];
                    byte count = (byte) (this.index + 1);
                    byte mapId = table.mapId;
                    request.writeByte(mapId);
                    request.writeShort(itemCode);
                    request.writeByte(count);
                    NetworkClient.getInstance().sendCommandWithBody(393219, request);
                    SceneManager.getInstance().popScene();
                    view.canvas.GameCanvas.showWaiting();
                    return;
                }
                // Same quantity rule as screen 54. The body here starts with the selected object's
                // int typeId, followed by the short item code from scene 9 child 17's cursor cell
                // and the byte count.
                case 81: {
                    ByteStream request = new ByteStream();
                    PanelScreen screen = SceneManager.getInstance().findById(9);
                    BoardScreen table = (BoardScreen) screen.findChildById(17);
                    GameObject target = GameController.selectedObject;
                    int typeId = target.typeId;
                    int cell = table.getCell(table.cursorRow, table.cursorCol);
                    request.writeInt(typeId);
                    request.writeShort(table.itemCodes[cell]);
                    request.writeByte((byte) (this.index + 1));
                    NetworkClient.getInstance().sendCommandWithBody(786434, request);
                    SceneManager.getInstance().popScene();
                    view.canvas.GameCanvas.showWaiting();
                    return;
                }
                // Only opens the popup. The confirm action for these screens runs in onRelease
                // once the menu is visible.
                case 85:
                case 207:
                    this.painter.addItems(GameMenuTables.findLabels, GameMenuTables.showCodes);
                    this.painter.show();
                    break;
                default:
                    break;
                }
            }
            return;
        }
        this.navigate(this.board);
    }

    // Applies the newly shown option to the rest of the screen.
    private void refreshValues() {
        // Each case must match the screen the widget sits on, because the casts to AccountPanel,
        // BoardScreen, StatField and SpeechPanel assume that screen's child layout.
        switch (this.board.screenId) {
        // Shows the same level the confirm step would send. A base of "+5" with index 0 gives
        // "+6".
        case 19: {
            AccountPanel baseLabel = (AccountPanel) this.board.findChildById(42);
            AccountPanel resultLabel = (AccountPanel) this.board.findChildById(43);
            int level = Integer.parseInt(baseLabel.getText().substring(1)) + this.index + 1;
            resultLabel.setText(new StringBuffer().append("+").append(level).toString());
            return;
        }
        // The widget's own slot decides which part of the preview changed. Sibling pickers are
        // found on the current scene at slots 59, 60, 61 and 62, and the preview body is child
        // 98's tertiarySprite.
        case 22:
        case 79:
            switch (this.getSlot()) {
            // Both the group-3 part names and the hair names take gender as an argument, so both
            // groups are rebound here.
            case 59: {
                int gender = this.getValue();
                PanelScreen screen = SceneManager.getInstance().getCurrent();
                SpeechPanel scene = (SpeechPanel) screen.findChildById(98);
                AnimationPlayer body = scene.tertiarySprite;
                int school = ((StatField) screen.findChildById(60)).getValue();
                int[] groupIds = ImageCodes.getGroupIds(3);
                String[] names = ImageCodes.toPngNames(ImageCodes.getCodes(2, gender, school, 0));
                body.bindParts(groupIds, SpriteCache.equipCache, names);
                int hair = ((StatField) screen.findChildById(61)).getValue();
                int[] hairGroupIds = ImageCodes.getGroupIds(2);
                String[] hairNames = ImageCodes.toPngNames(ImageCodes.getCodes(1, hair, school, gender));
                body.bindParts(hairGroupIds, SpriteCache.equipCache, hairNames);
                return;
            }
            // A new school replaces the body's frames through setup, so every part group (3, 2, 1,
            // 0 and 6) is bound again after it. The mount shape is also chosen by
            // ImageCodes.getOrder(school), and the body is attached to the mount as special part
            // 100.
            case 60: {
                int school = this.getValue();
                PanelScreen screen = SceneManager.getInstance().getCurrent();
                SpeechPanel scene = (SpeechPanel) screen.findChildById(98);
                AnimationPlayer body = scene.tertiarySprite;
                AnimationPlayer mount = scene.secondarySprite;
                StageData playerShape = SpriteCache.getPlayer(school);
                body.setup(playerShape.frames, playerShape.info);
                int gender = ((StatField) screen.findChildById(59)).getValue();
                int[] groupIds = ImageCodes.getGroupIds(3);
                String[] names = ImageCodes.toPngNames(ImageCodes.getCodes(2, gender, school, 0));
                body.bindParts(groupIds, SpriteCache.equipCache, names);
                int hair = ((StatField) screen.findChildById(61)).getValue();
                int[] hairGroupIds = ImageCodes.getGroupIds(2);
                String[] hairNames = ImageCodes.toPngNames(ImageCodes.getCodes(1, hair, school, gender));
                body.bindParts(hairGroupIds, SpriteCache.equipCache, hairNames);
                int face = ((StatField) screen.findChildById(62)).getValue();
                int[] faceGroupIds = ImageCodes.getGroupIds(1);
                String[] faceNames = ImageCodes.toPngNames(ImageCodes.getCodes(0, face, school, gender));
                body.bindParts(faceGroupIds, SpriteCache.equipCache, faceNames);
                int[] group0Ids = ImageCodes.getGroupIds(0);
                String[] group0Names = ImageCodes.toPngNames(ImageCodes.getCodes(3, 0, school, gender));
                body.bindParts(group0Ids, SpriteCache.equipCache, group0Names);
                int[] group6Ids = ImageCodes.getGroupIds(6);
                String[] group6Names = ImageCodes.toPngNames(ImageCodes.getCodes(4, 0, school, gender));
                body.bindParts(group6Ids, SpriteCache.equipCache, group6Names);
                int horseOrder;
                StageData horseShape = SpriteCache.getHorse(horseOrder = ImageCodes.getOrder(school));
                mount.setup(horseShape.frames, horseShape.info);
                body.setSequence(14);
                body.setVisible(false);
                body.setLooping(true);
                mount.setSequence(4);
                mount.setVisible(false);
                mount.setLooping(true);
                mount.setSpecialPart(100, body);
                ((GangPanel) screen.findChildById(64)).loadPage(hintTexts[school]);
                return;
            }
            case 61: {
                // Reads the same Integer that getValue would return, converted through its string
                // form.
                int hair = Integer.parseInt(this.valueList.getAt(this.index).toString());
                PanelScreen screen = SceneManager.getInstance().getCurrent();
                SpeechPanel scene = (SpeechPanel) screen.findChildById(98);
                AnimationPlayer body = scene.tertiarySprite;
                int school = ((StatField) screen.findChildById(60)).getValue();
                int gender = ((StatField) screen.findChildById(59)).getValue();
                int[] groupIds = ImageCodes.getGroupIds(2);
                String[] names = ImageCodes.toPngNames(ImageCodes.getCodes(1, hair, school, gender));
                body.bindParts(groupIds, SpriteCache.equipCache, names);
                return;
            }
            case 62: {
                int face = this.getValue();
                PanelScreen screen = SceneManager.getInstance().getCurrent();
                SpeechPanel scene = (SpeechPanel) screen.findChildById(98);
                AnimationPlayer body = scene.tertiarySprite;
                int school = ((StatField) screen.findChildById(60)).getValue();
                int gender = ((StatField) screen.findChildById(59)).getValue();
                int[] groupIds = ImageCodes.getGroupIds(1);
                String[] names = ImageCodes.toPngNames(ImageCodes.getCodes(0, face, school, gender));
                body.bindParts(groupIds, SpriteCache.equipCache, names);
                break;
            }
            default:
                break;
            }
            return;
        // If the first item id of table 147 is -1, the label shows "--%". Otherwise it shows
        // percentSteps at index, so index 1 shows "70%" and index must stay below 3.
        case 53: {
            AccountPanel percentLabel = (AccountPanel) this.board.findChildById(148);
            BoardScreen table = (BoardScreen) this.board.findChildById(147);
            if (table.itemIds[0] != -1) {
                int percent = percentSteps[this.index];
                percentLabel.setText(new StringBuffer().append(percent).append("%").toString());
                break;
            }
            percentLabel.setText("--%");
            return;
        }
        // Copies the current option's source text, as given to addItem, into child 43.
        case 77:
            ((AccountPanel) this.board.findChildById(43)).setText((String) this.labelList.getAt(this.index));
            return;
        // Every move sends the byte added with addByte for the new option as command 1900552. This
        // screen therefore needs byteList filled in step with the items.
        case 85: {
            ByteStream stream = new ByteStream();
            Byte value = (Byte) this.byteList.getAt(this.index);
            stream.writeByte(value.byteValue());
            NetworkClient.getInstance().sendCommandWithBody(1900552, stream);
            view.canvas.GameCanvas.showWaiting();
            break;
        }
        default:
            break;
        }
    }

    /**
     * parseText and buildBlock use the renderer singleton's state, so they run back to back. The
     * layout and its text are appended together, which keeps itemList and labelList aligned.
     */
    public final void addItem(String text) {
        MarkupTextRenderer.getInstance().parseText(text);
        ItemLayout item = MarkupTextRenderer.getInstance().buildBlock();
        itemList.addLast(item);
        labelList.addLast(text);
    }

    public final void addValue(int value) {
        // The value passes through its decimal string and back, so 8 is stored as Integer 8.
        valueList.addLast(Integer.valueOf(new StringBuffer().append(value).append("").toString()));
    }

    /**
     * index is left unchanged. After the picker is refilled with fewer options, index can point
     * past the end until setIndex is called.
     */
    public final void clearAll() {
        itemList.clear();
        valueList.clear();
        labelList.clear();
        byteList.clear();
    }

    /**
     * The value is stored without a range check and is used directly as the queue position by
     * every read.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * The source text of the option currently shown.
     */
    public final String getData() {
        return (String) this.labelList.getAt(this.index);
    }

    /**
     * Unboxes the valueList entry at index, so addValue must have been called for this option.
     */
    public final int getValue() {
        return ((Integer) this.valueList.getAt(this.index)).intValue();
    }

    public final void paintOverlay(Graphics g) {
        this.painter.paint(g);
    }

    /**
     * Returns true only while the popup menu is visible.
     */
    protected final boolean canFocus() {
        return this.painter.isVisible();
    }

    /**
     * Runs only for the popup. Confirm keys act on the selected item id: 1900548 opens the search
     * form, 1900550 is sent as a command with no body, and 1900551 sends the canvas channel
     * string. Key 18 closes the menu, and any other id leaves it open.
     */
    public final void onRelease() {
        this.painter.moveSelection();
        if (this.tryPressKey(14) || this.tryPressKey(17)) {
            int command;
            switch (command = this.painter.getSelectedItemId()) {
            case 1900548:
                PanelScreen.showSearchForm();
                this.painter.hide();
                return;
            case 1900550:
                NetworkClient.getInstance().sendCommand(command);
                view.canvas.GameCanvas.showWaiting();
                this.painter.hide();
                return;
            case 1900551: {
                ByteStream stream = new ByteStream();
                stream.writeUTF(view.canvas.GameCanvas.channel);
                NetworkClient.getInstance().sendCommandWithBody(1900551, stream);
                view.canvas.GameCanvas.showWaiting();
                this.painter.hide();
                break;
            }
            default:
                break;
            }
            return;
        }
        if (this.tryPressKey(18)) {
            this.painter.hide();
        }
    }

    public final void onActivate() {
    }

    // A tap on the left or right edge acts like keys 10 and 12.
    protected final void onShow() {
        // Only the 15x15 squares at the top-left and top-right corners respond. With x 10 and
        // width 100, the right square starts at x 95.
        if (view.canvas.GameCanvas.tapInRect(this.x, this.y, 15, 15)) {
            view.canvas.GameCanvas.pressKey(10);
        }
        if (view.canvas.GameCanvas.tapInRect(this.x + this.width - 15, this.y, 15, 15)) {
            view.canvas.GameCanvas.pressKey(12);
        }
    }

    protected final void onHide() {
    }

    public final void update() {
    }

    /**
     * Only a child in slot 174 is handled. Its cursor goes to row 0, column 0, and scene 85's
     * tooltip child 176 shows that cell's description, or a single space when the cell is empty.
     */
    public final void attachChild(Widget child) {
        switch (child.getSlot()) {
        case 174: {
            BoardScreen table = (BoardScreen) child;
            table.setCursorCol(0);
            table.setCursorRow(0);
            table.updateTooltip();
            GangPanel tooltip = (GangPanel) SceneManager.getInstance().findById(85).findChildById(176);
            int cell = table.getCell(table.cursorRow, table.cursorCol);
            if (table.isEmpty(cell)) {
                tooltip.loadPage(" ");
                return;
            }
            tooltip.loadPage(table.itemDescriptions[cell]);
            break;
        }
        default:
            break;
        }
    }

    public final void paintSelection(Graphics g) {
    }

    /**
     * Boxes the byte into byteList, where refreshValues reads it on screen 85.
     */
    public final void addByte(byte value) {
        Byte boxed = new Byte(value);
        byteList.addLast(boxed);
    }
}
