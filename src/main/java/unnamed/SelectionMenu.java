/*
 * Shows a centred popup list made of a stack of nested pages, where each pushed page is itself a
 * SelectionMenu used only for its items, selection and layout. The outer instance owns the stack
 * and the visible flag. addItems pushes a page and show reveals it. Painting, key and pointer
 * handling, and every query act on the top page. popAndHide and hide remove pages. The chosen item
 * goes to the server as a command whose id is the item's id, optionally with a payload attached
 * beforehand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionMenu {

    /**
     * Item labels of a page. addItems fills them only on the pushed page objects.
     */
    private EffectQueue items;
    /**
     * Pushed pages, newest last. Only the outer menu uses this list, and its top entry is the
     * active page.
     */
    private EffectQueue menuStack;
    private int left;
    private int top;
    private int width;
    private int height;
    private int itemWidth;
    private int itemHeight;
    private boolean visible;
    private int selectedIndex;

    public SelectionMenu() {
        this.items = new EffectQueue();
        this.menuStack = new EffectQueue();
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.itemWidth = 0;
        this.itemHeight = 0;
    }

    /**
     * Sizes the popup to fit its items and centres it. The shifts apply to the differences, since
     * minus binds tighter than >>. On a 240x320 screen with 3 items of 100x20: width 120, height
     * 25*3+24=99, left (240-120)>>1=60, top (320-99)>>1=110.
     */
    private static void layout(SelectionMenu menu) {
        menu.width = menu.itemWidth + 20;
        menu.height = (menu.itemHeight + 5) * menu.items.getSize() + 24;
        menu.left = view.canvas.GameCanvas.screenWidth - menu.width >> 1;
        menu.top = view.canvas.GameCanvas.screenHeight - menu.height >> 1;
    }

    /**
     * Scales a 100-pixel width from a 240-pixel-wide reference screen, giving 150 on a 360-wide
     * screen. Integer division truncates.
     */
    private static int computeItemWidth() {
        return 100 * view.canvas.GameCanvas.screenWidth / 240;
    }

    /**
     * Scales a 20-pixel height from a 320-pixel-tall reference, giving 40 on a 640-tall screen.
     */
    private static int computeItemHeight() {
        return 20 * view.canvas.GameCanvas.screenHeight / 320;
    }

    public final void paint(Graphics g) {
        if (visible) {
            g.setClip(0, 0, view.canvas.GameCanvas.screenWidth, view.canvas.GameCanvas.screenHeight);
            SelectionMenu panel = (SelectionMenu)this.menuStack.peekLast();
            UiPainter.drawPanel(g, 4, panel.left, panel.top, panel.width, panel.height);
            SelectionMenu menu = (SelectionMenu)this.menuStack.peekLast();

            for(int i = 0; i < menu.items.getSize(); ++i) {
                MenuLabel label = (MenuLabel)menu.items.getAt(i);
                // Label positions are assigned only here, so pointer hit tests use the positions
                // from the last paint. Rows sit itemHeight+5 apart below a 12-pixel top margin.
                label.x = menu.left + 10;
                label.y = menu.top + 12 + (menu.itemHeight + 5) * i;
                if (i == menu.selectedIndex) {
                    label.selected = true;
                } else {
                    label.selected = false;
                }

                label.paint(g);
            }

            UiPainter.drawSoftKeys(g, "确定", "返回");
        }
    }

    /**
     * Key 11 steps back and key 13 steps forward, wrapping at both ends: with 3 items, index 0
     * goes to 2 and index 2 goes to 0. Returns true whenever the menu is visible, whether or not a
     * key was consumed.
     */
    public final boolean moveSelection() {
        if (!visible) {
            return false;
        } else {
            SelectionMenu menu = (SelectionMenu)this.menuStack.peekLast();
            if (view.canvas.GameCanvas.consumeKey(11)) {
                --menu.selectedIndex;
                if (menu.selectedIndex < 0) {
                    menu.selectedIndex = menu.items.getSize() - 1;
                }
            } else if (view.canvas.GameCanvas.consumeKey(13)) {
                ++menu.selectedIndex;
                if (menu.selectedIndex > menu.items.getSize() - 1) {
                    menu.selectedIndex = 0;
                }
            }

            return true;
        }
    }

    /**
     * A tap on an item only selects it and sends nothing. A tap that misses every item but hits
     * the bottom-left area is turned into key 17.
     */
    public final void selectByPointer() {
        if (!visible) {
            return;
        }
        
        SelectionMenu menu = (SelectionMenu)this.menuStack.peekLast();

        for(int i = 0; i < menu.items.getSize(); ++i) {
            MenuLabel label;
            if (view.canvas.GameCanvas.tapInRect((label = (MenuLabel)menu.items.getAt(i)).x, label.y, label.width, label.height)) {
                menu.selectedIndex = i;
                return;
            }
        }

        if (view.canvas.GameCanvas.tapBottomLeft()) {
            view.canvas.GameCanvas.pressKey(17);
        }
    }

    /**
     * True when the current tap falls inside the selected item's rectangle.
     */
    public final boolean isSelectedHit() {
        if (!visible) {
            return false;
        } else {
            SelectionMenu menu = (SelectionMenu)this.menuStack.peekLast();
            MenuLabel label;
            if (view.canvas.GameCanvas.tapInRect((label = (MenuLabel)menu.items.getAt(menu.selectedIndex)).x, label.y, label.width, label.height)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Pushes a new page whose selection starts at 0. ids must be at least as long as names. Each
     * label is constructed with the outer menu.
     */
    public final void addItems(String[] names, int[] ids) {
        int count = names.length;
        SelectionMenu menu = new SelectionMenu();

        for(int i = 0; i < count; ++i) {
            MenuLabel label = new MenuLabel(this, names[i], ids[i]);
            menu.items.addLast(label);
            menu.itemWidth = computeItemWidth();
            menu.itemHeight = computeItemHeight();

            label.width = menu.itemWidth;
            label.height = menu.itemHeight;

        }

        layout(menu);
        this.menuStack.addLast(menu);
    }

    /**
     * Same as addItems, but also passes each item's flag to its label, so flags must be at least
     * as long as names.
     */
    public final void addItemsWithFlags(String[] names, int[] ids, boolean[] flags) {
        int count = names.length;
        SelectionMenu menu = new SelectionMenu();

        for(int i = 0; i < count; ++i) {
            MenuLabel label = new MenuLabel(this, names[i], ids[i], flags[i]);
            menu.items.addLast(label);
            menu.itemWidth = computeItemWidth();
            menu.itemHeight = computeItemHeight();

            label.width = menu.itemWidth;
            label.height = menu.itemHeight;

        }

        layout(menu);
        this.menuStack.addLast(menu);
    }

    public final int getSelectedIndex() {
        return ((SelectionMenu)this.menuStack.peekLast()).selectedIndex;
    }

    public final int getSelectedItemId() {
        SelectionMenu menu;
        MenuLabel label = (MenuLabel)(menu = (SelectionMenu)this.menuStack.peekLast()).items.getAt(menu.selectedIndex);
        return label.index;
    }

    /**
     * The payload stays on the selected label until sendSelectedItem sends it with that label's
     * command.
     */
    public final void setSelectedData(ByteStream data) {
        SelectionMenu menu;
        MenuLabel label = (MenuLabel)(menu = (SelectionMenu)this.menuStack.peekLast()).items.getAt(menu.selectedIndex);
        label.owner = data;
    }

    public final int getItemId(int position) {
        SelectionMenu menu;
        MenuLabel label = (MenuLabel)(menu = (SelectionMenu)this.menuStack.peekLast()).items.getAt(position);
        return label.index;
    }

    public final boolean isSelectedFlag() {
        SelectionMenu menu;
        MenuLabel label = (MenuLabel)(menu = (SelectionMenu)this.menuStack.peekLast()).items.getAt(menu.selectedIndex);
        return label.enabled;
    }

    public final void show() {
        this.visible = true;
    }

    /**
     * Drops the top page. Only once no page remains does it hide the popup and return true.
     */
    public final boolean popAndHide() {
        this.menuStack.pollLast();
        
        if (this.menuStack.getSize() <= 0) {
            this.visible = false;
            return true;
        } else {
            return false;
        }
    }

    public final void hide() {
        this.menuStack.clear();
        this.visible = false;
    }

    /**
     * An item without a payload goes out as a bare command. Either way, the waiting indicator is
     * shown afterward.
     */
    public final void sendSelectedItem() {
        SelectionMenu menu;
        MenuLabel label = (MenuLabel)(menu = (SelectionMenu)this.menuStack.peekLast()).items.getAt(menu.selectedIndex);
        int commandId = label.index;
        ByteStream data;
        if ((data = label.owner) == null) {
            NetworkClient.getInstance().sendCommand(commandId);
        } else {
            NetworkClient.getInstance().sendCommandWithBody(commandId, data);
        }

        view.canvas.GameCanvas.showWaiting();
    }

    public final int[] getBounds() {
        SelectionMenu menu = (SelectionMenu)this.menuStack.peekLast();
        return new int[]{menu.left, menu.top, menu.width, menu.height};
    }
}
