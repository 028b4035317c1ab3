/*
 * Base class for panel widgets. It keeps a position and size designed for a 240x320 screen, scales
 * them to the real screen, and tracks selection. Each widget holds four link indices into its
 * board's child list. navigate reads the last key recorded by tryPressKey or tryHoldKey, follows
 * the matching link through findNeighbor and hands focus over in moveFocusTo. Subclasses supply
 * drawing, updating, and the show, hide and activate callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

public abstract class Widget {

    public byte kind;
    protected byte group;
    public short width;
    public short height;
    public short x;
    public short y;
    protected short baseWidth;
    protected short baseHeight;
    protected short baseX;
    protected short baseY;
    protected boolean selectable;
    protected boolean selected;
    protected short order;
    protected PanelScreen board;
    protected SelectionMenu painter;
    /**
     * setLink types 0 to 3 fill linkUp, linkRight, linkDown and linkLeft. Each holds an index into
     * the board's children, and -1 means there is no neighbour in that direction.
     */
    private byte linkUp = -1;
    private byte linkRight = -1;
    private byte linkDown = -1;
    private byte linkLeft = -1;
    protected short slot = -1;
    /**
     * Biến toàn cục lưu phím nhấn gần nhất (dùng cho UI điều khiển)
     */
    public static int pressedKey = 0;
    public boolean enabled;

    {
        // The constructor always overwrites this value with its kind argument.
        kind = -1;
    }

    public Widget(byte kind, short x, short y, short width, short height,
            PanelScreen board2) {
        enabled = true;
        this.board = board2;
        baseX = x;
        baseY = y;
        baseWidth = width;
        baseHeight = height;
        this.kind = kind;
    }

    protected final void layoutForScreen() {
        // Scales in int arithmetic before narrowing to short. For example, baseX 120 on a
        // 480-pixel-wide screen gives x 240, and baseHeight 50 on a 400-pixel-high screen gives
        // 62.5, truncated to 62.
        x = (short) (((int) baseX) * GameCanvas.screenWidth / 240);
        y = (short) (((int) baseY) * GameCanvas.screenHeight / 320);
        width = (short) (((int) baseWidth) * GameCanvas.screenWidth
                / 240);
        height = (short) (((int) baseHeight) * GameCanvas.screenHeight
                / 320);
    }

    public final void setLink(byte linkType, byte childIdx) {
        switch (linkType) {
            case 0:
                linkUp = childIdx;
                return;
            case 1:
                linkRight = childIdx;
                return;
            case 2:
                linkDown = childIdx;
                return;
            case 3:
                linkLeft = childIdx;
                return;
            default:
                return;
        }
    }

    public abstract void update();

    public abstract void attachChild(Widget widget);

    public abstract void paint(Graphics g1);

    public abstract void paintOverlay(Graphics g1);

    public abstract void paintSelection(Graphics g1);

    public abstract void onActivate();

    protected abstract void onDeactivate();

    public abstract void onRelease();

    protected abstract boolean canFocus();

    protected abstract void onShow();

    protected abstract void onHide();

    /**
     * Hàm điều hướng UI theo phím Trả về true nếu focus đã được chuyển sang một
     * widget khác Trả về false nếu không tìm thấy hướng đi hoặc vòng lặp
     */
    public final boolean navigate(PanelScreen board2) {
        boolean moved = false;
        // phím 11, 13, 10, 12 ứng với hướng 0..3 của liên kết
        if (Widget.isKeyPressed(11)) {
            // Setting pressedKey to -1 consumes the key, so the same press does not move focus
            // again on the next call.
            Widget.pressedKey = -1;
            return moveFocusTo(findNeighbor(board2, (byte) 0), board2, (byte) 0);
        } else if (Widget.isKeyPressed(13)) {
            Widget.pressedKey = -1;
            return moveFocusTo(findNeighbor(board2, (byte) 1), board2, (byte) 1);
        } else if (Widget.isKeyPressed(10)) {
            Widget.pressedKey = -1;
            return moveFocusTo(findNeighbor(board2, (byte) 2), board2, (byte) 2);
        } else if (Widget.isKeyPressed(12)) {
            Widget.pressedKey = -1;
            return moveFocusTo(findNeighbor(board2, (byte) 3), board2, (byte) 3);
        }
        return moved;
    }

    /**
     * Deselects this widget and selects the target, passes the target to attachChild and calls its
     * update. It returns true only when the target is a different widget. For a disabled target it
     * tries again from that widget in the same direction, but this call still returns false. A
     * null target returns false and changes nothing.
     */
    private boolean moveFocusTo(Widget widget, PanelScreen board2, byte direction) {
        if (widget != null) {
            if (widget.enabled) {
                setSelected(false, board2);
                widget.setSelected(true, board2);
                attachChild(widget);
                widget.update();
                if (widget != this) {
                    return true;
                }
            } else {
                moveFocusTo(
                        widget.findNeighbor(board2, direction), board2, direction);
            }
        }
        return false;
    }

    /**
     * Follows links in one direction, skipping widgets that are not selectable, and returns the
     * first selectable one. It returns null when a link is -1 or out of range, when the child is
     * null, or when the chain leads back to this widget. For example, if link 2 points to
     * unselectable child 4, and child 4's link 2 points to selectable child 6, child 6 is
     * returned.
     */
    public final Widget findNeighbor(PanelScreen board2, byte direction) {
        Widget newFocus = this;
        byte idx;
        do {
            switch (direction) {
                case 0:
                    idx = newFocus.linkUp;
                    break;
                case 1:
                    idx = newFocus.linkRight;
                    break;
                case 2:
                    idx = newFocus.linkDown;
                    break;
                case 3:
                    idx = newFocus.linkLeft;
                    break;
                default:
                    idx = -1;
                    break;
            }

            if (idx >= 0 && idx < board2.getChildren().size()) {
                newFocus = (Widget) board2.getChildren().elementAt(idx);
            } else {
                return null;
            }

            if (newFocus != null && newFocus != this) {
            } else {
                return null;
            }
        } while (!newFocus.selectable);
        return newFocus;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Selecting also records this widget as the board's focused widget. Deselecting leaves that
     * field unchanged.
     */
    public void setSelected(boolean selected2, PanelScreen board2) {
        selected = selected2;
        if (selected2 && board2 != null) {
            board2.focused = this;
        }
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }

    /**
     * Returns group, the value set by setGroup, not the kind field.
     */
    public byte getKind() {
        return group;
    }

    public void setGroup(byte group2) {
        group = group2;
    }

    public final short getSlot() {
        return slot;
    }

    public void setSlot(short slot2) {
        this.slot = slot2;
    }

    public final void setOrder(short order2) {
        order = order2;
    }

    public final int getOrder() {
        return order;
    }

    // input
    public static boolean tryPressKey(int key) {
        // Records the key only when GameCanvas.consumeKey reports it, so navigate sees it on its
        // next call.
        if (view.canvas.GameCanvas.consumeKey(key)) {
            pressedKey = key;
            return true;
        }
        return false;
    }

    public static boolean tryHoldKey(int key) {
        // Works like tryPressKey but checks with GameCanvas.isKeyPressed instead of consumeKey.
        if (view.canvas.GameCanvas.isKeyPressed(key)) {
            pressedKey = key;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares only with the recorded pressedKey, not with the live key state.
     */
    private static boolean isKeyPressed(int i) {
        if (Widget.pressedKey == i) {
            return true;
        }
        return false;
    }
}
