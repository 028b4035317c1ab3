/*
 * Shows a text label inside a panel. It scales its 240x320-based bounds to the screen when
 * constructed and draws its text through UiPainter.drawStateButton using its order. It reports
 * that it cannot take focus, and every other callback does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hiển thị văn bản trên màn hình
 */
public final class TextLabel extends Widget {

    /**
     * Null until setLabel is called. paint passes it to UiPainter as it is.
     */
    private String label;

    public TextLabel(byte kind, short x, short y, short width, short height, PanelScreen board) {
        super(kind, x, y, width, height, board);
        layoutForScreen();
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(Graphics g1) {
        UiPainter.drawStateButton(g1, order, this.label,
                this.x, this.y, this.width, this.height);
    }

    @Override
    protected final void onDeactivate() {
    }

    @Override
    public final void attachChild(Widget child) {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    protected final boolean canFocus() {
        return false;
    }

    @Override
    public final void paintOverlay(Graphics g1) {
    }

    @Override
    public final void onActivate() {
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final void paintSelection(Graphics g1) {
    }
}
