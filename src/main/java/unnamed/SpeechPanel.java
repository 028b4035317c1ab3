/*
 * Paints one of many fixed overlays chosen by the widget's slot number. These include an animated
 * cursor, cursors with the selected pet's sprite, blinking arrows, outlined and plain text lines,
 * a greeting strip, a logo, and wrapped message text. Nothing is painted while disabled, and the
 * waiting flag replaces every overlay with two centred lines. Positions come from the widget
 * origin plus offsets scaled from a 240x320 reference screen, and the frame counter drives the
 * blinking and bobbing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechPanel extends Widget {

    /**
     * Positioned and advanced one frame by drawCursor on each paint. While it is null, no cursor
     * is drawn.
     */
    public AnimationPlayer primarySprite;
    public AnimationPlayer secondarySprite;
    public AnimationPlayer tertiarySprite;

    /**
     * Offsets in screen pixels, already scaled by setOffsetX and setOffsetY.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Text drawn by slot 199 in the lower strip.
     */
    String greeting = "Xin chào";

    /**
     * When set, paint shows only two fixed centred lines.
     */
    boolean showWaiting = false;

    // "按Enter键继续" 之类
    private ItemLayout cursor;

    /**
     * Written by isKeyPressed and read back by getState. Nothing else here uses it.
     */
    private int state;

    /**
     * Built for slot 197 and rebuilt only when its name no longer matches the prompt text.
     */
    private ItemLayout promptLabel = null;

    public SpeechPanel(byte var1, short var2, short var3, short var4, short var5, PanelScreen var6) {
        super(var1, var2, var3, var4, var5, var6);

        this.layoutForScreen();
    }

    /**
     * Offers keys to tryPressKey in the order 10, 12, 11, 13, 17, 14 and stops at the first call
     * that returns true.
     */
    public final void onDeactivate() {
        if (!this.enabled) {
            return;
        } else if (!this.tryPressKey(10) && !this.tryPressKey(12) && !this.tryPressKey(11) && !this.tryPressKey(13) && !this.tryPressKey(17)) {
            this.tryPressKey(14);
        }
    }

    public final void paint(Graphics g) {
        if (!this.enabled) {
            return;
        } else if (this.showWaiting) {
            // Anchor 0x21 is HCENTER|BOTTOM, so the first line ends at the centre and the second
            // ends one font height lower.
            int cx = this.x + (this.width >> 1);
            int cy = this.y + (this.height >> 1);
            int fontY = cy + view.canvas.GameCanvas.fontHeight;

            g.setColor(0xffffff);

            g.drawString("Người chơi không", cx, cy, 0x21);
            g.drawString("Cảnh hiện tại", cx, fontY, 0x21);
            return;
        }

        int px, py;
        byte sizeClass;
    
        // Slots not listed here paint nothing.
        switch (this.getSlot()) {
            case 98:
            case 101:
            case 136:
            case 137:
            case 138:
            case 206:
            case 227:
                this.drawCursor(g);
                return;
            case 99:
                px = this.x + this.offsetX;
                py = this.y + this.offsetY;

                this.drawCursor(g);

                // The pet is drawn 25 pixels right of the cursor, and a further 10 right and 10 up
                // for phases 1 and 2, but only when its pet type is not -1.
                px += 25;

                if (GameController.selectedShape == null) {
                    break;
                }

                if (GameController.selectedShape.getPetType() != -1) {
                    switch (sizeClass = GameController.selectedShape.getPhase()) {
                        case 0x1:
                        case 0x2:
                            px += 10;
                            py -= 10;
                            break;
                    }

                    GameController.selectedShape.petSprite.setVisible(false);
                    GameController.selectedShape.petSprite.setX(px);
                    GameController.selectedShape.petSprite.setY(py);
                    GameController.selectedShape.petSprite.draw(g);
                    GameController.selectedShape.petSprite.nextFrame();
                }
                return;
            case 100:
                px = this.x + this.offsetX;
                py = this.y + this.offsetY;

                this.drawCursor(g);

                // Same placement as slot 99, but it uses the selected object instead of the
                // selected shape.
                px += 25;

                if (GameController.selectedObject == null) {
                    break;
                }

                BattleUnit character;
                // selectedObject must be a BattleUnit here, or the cast throws.
                if ((character = (BattleUnit) GameController.selectedObject).getPetType() != -1) {
                    switch (sizeClass = character.getPhase()) {
                        case 0x1:
                        case 0x2:
                            px += 10;
                            py -= 10;
                            break;
                    }

                    character.petSprite.setVisible(false);
                    character.petSprite.setX(px);
                    character.petSprite.setY(py);
                    character.petSprite.draw(g);
                    character.petSprite.nextFrame();
                }
                return;
            case 178:
                this.drawArrow(g, 16);
                return;
            case 179:
            case 192:
                this.drawArrow(g, 32);
                return;
            case 180:
                this.drawArrow(g, 4);
                return;
            case 181:
                this.drawArrow(g, 8);
                return;
            case 197:
                // Parsing only when the label is missing or stale keeps the block from being
                // rebuilt on every frame.
                if (this.promptLabel == null || !this.promptLabel.hasName("Nhấn phím Enter để tiếp tục")) {
                    MarkupTextRenderer.getInstance().parseText("Nhấn phím Enter để tiếp tục");
                    this.promptLabel = MarkupTextRenderer.getInstance().buildBlock();
                }

                MarkupTextRenderer.getInstance().parseText("Nhấn phím Enter để tiếp tục");

                py = this.y + this.offsetY;
                // blink: skip every fifth frame
                if (view.canvas.GameCanvas.frameCounter % 5 != 0) {
                    UiPainter.drawBubble(g, this.promptLabel, 0, py);
                }
                return;
            case 198:
                px = this.x + this.offsetX;
                py = this.y + this.offsetY;

                // The text is placed 90 pixels left of and 20 above the hand. On every fifth frame
                // the hand drops 5 pixels, and on every third frame the text drops 2, so frame 15
                // moves both.
                int textX = px - 90;
                int textTop = py - 20;
                int handY = view.canvas.GameCanvas.frameCounter % 5 == 0 ? py + 5 : py;
                int textY = view.canvas.GameCanvas.frameCounter % 3 == 0 ? textTop + 2 : textTop;

                Utils.resetClip(g);
                Utils.drawImageTransformed(g, UIImages.handIcon, px, handY, 3, 2);
                Utils.resetClip(g);

                // outlined text
                g.setColor(0xffff00);
                // Four copies, each shifted one pixel in a different direction, form the yellow
                // outline. The red copy drawn last sits on top.
                g.drawString("Tôi xác nhận", textX - 1, textY, 0x14);
                g.drawString("Tôi xác nhận", textX + 1, textY, 0x14);
                g.drawString("Tôi xác nhận", textX, textY - 1, 0x14);
                g.drawString("Tôi xác nhận", textX, textY + 1, 0x14);

                g.setColor(0xff0000);
                g.drawString("Tôi xác nhận", textX, textY, 0x14);
                return;
            case 199:
                px = this.x + this.offsetX;

                Utils.resetClip(g);
                short screenWidth = view.canvas.GameCanvas.screenWidth;
                // The fill gets the full screen width and the lower half of the widget's height.
                // Text starts 5 pixels below the strip's top.
                int panelHeight = this.height / 2;
                int panelTop = this.y + this.height - panelHeight;
                int textTopY = panelTop + 5;

                UiPainter.fillTiled(g, 0, panelTop, screenWidth, panelHeight);

                g.setColor(0xffffff);

                Utils.drawAlignedText(g, this.greeting, 5, textTopY, px, 20);
                return;
            case 211:
                px = this.x + this.offsetX;
                py = this.y + this.offsetY;

                Utils.resetClip(g);
                g.setColor(0xfff99d);
                
                // Anchor 0x11 is HCENTER|TOP, which centres the line horizontally on the offset
                // point.
                g.drawString("Bạn có chắc chắn để thoát ra?", px, py, 0x11);
                return;
            case 212:
                // The logo loads on the first paint of this slot and is drawn from the next paint
                // on, so that first frame shows nothing.
                if (StartupScreen.logoImage == null) {
                    StartupScreen.logoImage = ImageLoader2.loadImage("/logo_0.png");
                    break;
                } else {
                    px = this.x + this.offsetX;
                    py = this.y + this.offsetY;

                    Utils.resetClip(g);
                    g.setColor(0xc8e29d);
                    g.drawImage(StartupScreen.logoImage, px, py, 3);

                    // Anchor 3 centres the logo on the point, so the frame starts half the logo's
                    // size up and to the left. Width and height minus one make drawRect cover
                    // exactly the image's pixels.
                    g.drawRect(px - (StartupScreen.logoImage.getWidth() >> 1), py - (StartupScreen.logoImage.getHeight() >> 1), StartupScreen.logoImage.getWidth() - 1, StartupScreen.logoImage.getHeight() - 1);
                    g.setColor(0xfff99d);

                    // The caption's top sits one font height below the logo's bottom edge.
                    g.drawString("Ngay lập tức truy cập đến", px, py + (StartupScreen.logoImage.getHeight() >> 1) + view.canvas.GameCanvas.fontHeight, 0x11);

                    return;
                }
            case 213:
                px = this.x + this.offsetX;
                py = this.y + this.offsetY;
                
                // cursor is built by showMessage, which must run before this slot paints.
                this.cursor.setOffsetX(px);
                this.cursor.setOffsetY(py);

                this.cursor.drawItems(g);
                break;
            default:
                break;
        }
    }
    
    /**
     * Direction 4 moves the jump left, 8 right, 16 up and 32 down. Other values draw nothing, and
     * only 32 draws the image untransformed.
     */
    private void drawArrow(Graphics g, int direction) {
        int px = this.x + this.offsetX;
        int py = this.y + this.offsetY;
        Utils.resetClip(g);
        
        Image image = UIImages.arrowGreen;
        // the arrow jumps 5 pixels every fifth frame
        switch (direction) {
            case 4:
                Utils.drawImageTransformed(g, image, view.canvas.GameCanvas.frameCounter % 5 == 0 ? px - 5 : px, py, 3, 5);
                return;
            case 8:
                Utils.drawImageTransformed(g, image, view.canvas.GameCanvas.frameCounter % 5 == 0 ? px + 5 : px, py, 3, 6);
                break;
            case 16:
                Utils.drawImageTransformed(g, image, px, view.canvas.GameCanvas.frameCounter % 5 == 0 ? py - 5 : py, 3, 3);
                return;
            case 32:
                g.drawImage(image, px, view.canvas.GameCanvas.frameCounter % 5 == 0 ? py + 5 : py, 3);
                return;
            default:
                break;
        }
    }
    
    private void drawCursor(Graphics g) {
        if (this.primarySprite == null) {
            return;
        }

        int px = this.x + this.offsetX;
        int py = this.y + this.offsetY;

        Utils.resetClip(g);

        // Vẽ nền hình tròn (cố định)
        g.setColor(0x464241);
        // A 30x15 rectangle with arcs of 30 gives a pill shape roughly centred on the sprite's
        // point.
        g.fillRoundRect((int) px - 16, (int) py - 7, 30, 15, 30, 30);

        // Cập nhật vị trí sprite
        this.primarySprite.setX(px);
        this.primarySprite.setY(py);

        // Vẽ sprite luôn
        this.primarySprite.draw(g);

        // Tiến frame
        this.primarySprite.nextFrame();

        Utils.resetClip(g);
    }

    public final void paintOverlay(Graphics var1) {

    }

    protected final boolean canFocus() {
        return false;
    }

    public final void onRelease() {
        return;
    }
    
    /**
     * Scales a position from the 240-wide reference screen, so 120 becomes 88 on a 176-wide
     * screen.
     */
    protected final void setOffsetX(int px) {
        this.offsetX = px * view.canvas.GameCanvas.screenWidth / 240;
    }
    
    /**
     * Same scaling against a 320-pixel height, so 160 becomes 104 on a 208-tall screen.
     */
    protected final void setOffsetY(int py) {
        this.offsetY = py * view.canvas.GameCanvas.screenHeight / 320;
    }

    public final void update() {

    }

    protected final void onShow() {

    }

    protected final void onHide() {

    }

    public final void onActivate() {
    }
    
    public final void attachChild(Widget child) {

    }

    public final void paintSelection(Graphics g) {
        return;
    }
    
    /**
     * Only records the given state for getState; it tests no key.
     */
    public final void isKeyPressed(int state) {
        this.state = state;
    }
    
    public final int getState() {
        return this.state;
    }
    
    /**
     * Parses the text and wraps it to the widget's width, replacing the layout that slot 213
     * draws.
     */
    public final void showMessage(String text) {
        MarkupTextRenderer.getInstance().parseText(text);
        this.cursor = MarkupTextRenderer.getInstance().wrapToWidth(this.width);
    }
}
