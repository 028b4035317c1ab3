/*
 * Draws transient on-screen text: floating numbers or labels that rise from a world position, a
 * column of sliding notices, and "!" or "?" markers. Floating text is queued by addPopup in
 * pendingPopups, and each drawPopups call draws, moves and ages it, unlinking popups once
 * finished. Notices queued by addNotice wait in activePopups until updateSlots moves one into a
 * free slot of the five-entry slots array, starts it at the right screen edge and frees the slot
 * once it reports idle; drawSlots paints what the slots hold. A few counters cycle through short
 * step arrays, two of them also clearing the shaking or flashing flag when they wrap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class FloatingTextLayer {
    /**
     * Indexed by drawMarker: types 1 and 4 use entry 0, types 2 and 5 entry 1, types 3 and 6 entry
     * 2.
     */
    private static final int[] markerColors = new int[]{16776960, 14540253, 255};

    /**
     * Holds Popup objects until drawPopups unlinks them; activePopups holds SlidingSprite notices
     * waiting for a free slot.
     */
    private EffectQueue       pendingPopups = new EffectQueue();
    private EffectQueue       activePopups  = new EffectQueue();

    private SlidingSprite[]   slots;
    private int[]             slotY;

    /**
     * Each index below steps through its array's length and wraps to 0; only the array length
     * matters to the stepping code.
     */
    private int[]             colorCycle    = new int[]{0, 1, 2};
    private int               colorIndex;

    private int[]             scaleCycle    = new int[]{0, 1, 2};
    private int               scaleIndex;
    /**
     * Set by startShake and cleared when advanceScale wraps; flashing works the same way with
     * advanceFlash.
     */
    private boolean           shaking;

    private int[]             pulseSteps    = new int[]{0, 1, 2, 3};
    private int               pulseIndex;

    private int[]             flashSteps    = new int[]{0, 1, 2, 3};
    private int               flashIndex;
    private boolean           flashing;

    static {
        int[] outlineColors = new int[]{9918720, 8487297, 420274};
    }

    public FloatingTextLayer() {
        this.initSlots();
    }

    /**
     * Coordinates are world positions, since drawPopups subtracts the camera offset; type picks
     * the drawing style there, from 0 to 9.
     */
    public final void addPopup(int value, int type, int nx, int ny) {
        Popup popup;
        (popup = new Popup(this)).value = value;
        popup.finished = false;
        popup.frame = 0;
        popup.x = nx;
        popup.y = ny;
        popup.kind = type;
        this.pendingPopups.addLast(popup);
    }

    public final void drawPopups(Graphics g) {
        // Walks the queue through its cursor so finished popups can be unlinked in place; the loop
        // ends when the walk yields null.
        this.pendingPopups.resetCursor();
        Popup popup = (Popup) this.pendingPopups.peekFirst();
        while (popup != null) {
            Popup cur = popup;
            // A popup is marked finished on the draw that uses its last offset and is removed on
            // the next call, so it is drawn once per entry of frameOffsets (12 times).
            if (popup.finished) {
                this.pendingPopups.removeCursor();
                popup = (Popup) this.pendingPopups.next();
                continue;
            }
            Graphics g2 = g;
            popup = cur;
            if (!cur.finished) {
                // Converts world coordinates to screen coordinates by subtracting the camera
                // position.
                int sx = popup.x - TileMap.getCameraX();
                int sy = popup.y - TileMap.getCameraY();
                int v = popup.value;
                Graphics out = g2;
                // Anchor 33 is Graphics.HCENTER | BOTTOM, so (sx, sy) is the bottom center of the
                // text. Each style draws the text four times shifted by one pixel in an outline
                // color, then once in the fill color; kinds 1, 3 and 5 widen the outline to two
                // pixels horizontally and repeat the fill at x - 1 and x + 1 for thicker text.
                // Kinds 8 and 9 draw a fixed label instead of the value, and any other kind draws
                // nothing but still ages.
                switch (popup.kind) {
                    case 0: {
                        out.setColor(8487297);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16777215);
                        out.drawString("" + v, sx, sy, 33);
                        break;
                    }
                    case 1: {
                        out.setColor(0);
                        out.drawString("" + v, sx - 2, sy, 33);
                        out.drawString("" + v, sx + 2, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16777215);
                        out.drawString("" + v, sx, sy, 33);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        break;
                    }
                    case 2: {
                        out.setColor(9918720);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16776977);
                        out.drawString("" + v, sx, sy, 33);
                        break;
                    }
                    case 3: {
                        out.setColor(0);
                        out.drawString("" + v, sx - 2, sy, 33);
                        out.drawString("" + v, sx + 2, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16776977);
                        out.drawString("" + v, sx, sy, 33);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        break;
                    }
                    case 4: {
                        out.setColor(0);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16733011);
                        out.drawString("" + v, sx, sy, 33);
                        break;
                    }
                    case 5: {
                        out.setColor(0);
                        out.drawString("" + v, sx - 2, sy, 33);
                        out.drawString("" + v, sx + 2, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(16733011);
                        out.drawString("" + v, sx, sy, 33);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        break;
                    }
                    case 6: {
                        out.setColor(3759883);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(8716164);
                        out.drawString("" + v, sx, sy, 33);
                        break;
                    }
                    case 7: {
                        out.setColor(420274);
                        out.drawString("" + v, sx - 1, sy, 33);
                        out.drawString("" + v, sx + 1, sy, 33);
                        out.drawString("" + v, sx, sy - 1, 33);
                        out.drawString("" + v, sx, sy + 1, 33);
                        out.setColor(8705023);
                        out.drawString("" + v, sx, sy, 33);
                        break;
                    }
                    case 8: {
                        out.setColor(0);
                        out.drawString("B\u1ecf l\u1ee1", sx - 1, sy, 33);
                        out.drawString("B\u1ecf l\u1ee1", sx + 1, sy, 33);
                        out.drawString("B\u1ecf l\u1ee1", sx, sy - 1, 33);
                        out.drawString("B\u1ecf l\u1ee1", sx, sy + 1, 33);
                        out.setColor(16733011);
                        out.drawString("B\u1ecf l\u1ee1", sx, sy, 33);
                        break;
                    }
                    case 9: {
                        out.setColor(3759883);
                        out.drawString("Dodge", sx - 1, sy, 33);
                        out.drawString("Dodge", sx + 1, sy, 33);
                        out.drawString("Dodge", sx, sy - 1, 33);
                        out.drawString("Dodge", sx, sy + 1, 33);
                        out.setColor(11272046);
                        out.drawString("Dodge", sx, sy, 33);
                        break;
                    }
                }
            }
            popup = cur;
            // Offsets sum to -28, so a popup rises 28 pixels in total, fast at first and then
            // holding still for its last two draws.
            cur.y += popup.frameOffsets[popup.frame];
            ++popup.frame;
            if (popup.frame >= popup.frameOffsets.length) {
                popup.finished = true;
            }
            popup = (Popup) this.pendingPopups.next();
        }
    }

    private void initSlots() {
        this.slots = new SlidingSprite[5];
        this.slotY = new int[5];
        for (int i = 0; i < this.slots.length; ++i) {
            // Stacks positions upward from y = 240 by one text line plus two pixels; with
            // fontHeight 14 they are 240, 224, 208, 192 and 176.
            this.slotY[i] = 240 - (GameCanvas.fontHeight + 2) * i;
        }
    }

    /**
     * The notice only enters activePopups here; it appears once updateSlots gives it a slot.
     */
    public final void addNotice(ItemLayout notice) {
        SlidingSprite popup;
        (popup = new SlidingSprite(this)).setSprite(notice);
        this.activePopups.addLast(popup);
    }

    public final void drawSlots(Graphics graphics) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].paint(graphics);
            }
        }
    }

    /**
     * Each call fills every free slot with at most one waiting notice and advances every occupied
     * slot; a slot freed in this call is refilled on a later call at the earliest.
     */
    public final void updateSlots() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] == null) {
                SlidingSprite[] slots = this.slots;
                int n = i;
                FloatingTextLayer floatingTextLayer = this;
                if (floatingTextLayer.activePopups.peekFirst() != null) {
                    slots[n] = (SlidingSprite) floatingTextLayer.activePopups.peekFirst();
                    // Slot i starts at y = screenHeight - 100 - (fontHeight + 2) * i; with
                    // screenHeight 320 and fontHeight 14, slot 2 starts at 188 and slides in from
                    // x = screenWidth.
                    int baseY = GameCanvas.screenHeight - 100;
                    short n2 = GameCanvas.screenWidth;
                    int n3 = baseY - (GameCanvas.fontHeight + 2) * n;
                    slots[n].start(n2, n3);
                    // The head is removed only after it has been placed, so the same notice is
                    // never put into two slots.
                    floatingTextLayer.activePopups.pollFirst();
                }
            }
            else {
                this.slots[i].update();
                if (this.slots[i].isIdle()) {
                    this.slots[i] = null;
                }
            }
        }
    }

    /**
     * Types 1 to 3 draw "!" and 4 to 6 draw "?", each trio in the three marker colors; type 0
     * draws nothing.
     */
    public final void drawMarker(Graphics g, int x, int y, int type) {
        String label = null;
        switch (type) {
            case 1: {
                label = "!";
                g.setColor(markerColors[0]);
                break;
            }
            case 2: {
                label = "!";
                g.setColor(markerColors[1]);
                break;
            }
            case 3: {
                label = "!";
                g.setColor(markerColors[2]);
                break;
            }
            case 4: {
                label = "?";
                g.setColor(markerColors[0]);
                break;
            }
            case 5: {
                label = "?";
                g.setColor(markerColors[1]);
                break;
            }
            case 0: {
                return;
            }
            case 6: {
                label = "?";
                g.setColor(markerColors[2]);
                break;
            }
        }
        // Three draws one pixel apart give the mark a bolder look, anchored at its bottom center.
        g.drawString(label, x - 1, y, 33);
        g.drawString(label, x + 1, y, 33);
        g.drawString(label, x, y, 33);
    }

    public final void advanceColor() {
        FloatingTextLayer floatingTextLayer = this;
        ++floatingTextLayer.colorIndex;
        if (floatingTextLayer.colorIndex >= floatingTextLayer.colorCycle.length) {
            floatingTextLayer.colorIndex = 0;
        }
    }

    public final void advanceScale() {
        FloatingTextLayer floatingTextLayer = this;
        ++floatingTextLayer.scaleIndex;
        if (floatingTextLayer.scaleIndex >= floatingTextLayer.scaleCycle.length) {
            floatingTextLayer.scaleIndex = 0;
            floatingTextLayer.shaking = false;
        }
    }

    public final boolean isShaking() {
        return this.shaking;
    }

    /**
     * After this, three advanceScale calls take the index 1, 2, then 3, which wraps to 0 and
     * clears shaking.
     */
    public final void startShake() {
        this.shaking = true;
        this.scaleIndex = 0;
    }

    public final void advancePulse() {
        FloatingTextLayer floatingTextLayer = this;
        ++floatingTextLayer.pulseIndex;
        if (floatingTextLayer.pulseIndex >= floatingTextLayer.pulseSteps.length) {
            floatingTextLayer.pulseIndex = 0;
        }
    }

    public final void advanceFlash() {
        FloatingTextLayer floatingTextLayer = this;
        ++floatingTextLayer.flashIndex;
        if (floatingTextLayer.flashIndex >= floatingTextLayer.flashSteps.length) {
            floatingTextLayer.flashIndex = 0;
            floatingTextLayer.flashing = false;
        }
    }

    public final boolean isFlashing() {
        return this.flashing;
    }

    /**
     * Flashing lasts four advanceFlash calls, as flashSteps has four entries.
     */
    public final void startFlash() {
        this.flashing = true;
        this.flashIndex = 0;
    }

    /**
     * One floating number queued by addPopup. drawPopups moves it by frameOffsets[frame] on each
     * draw, so it rises quickly, slows down and lives frameOffsets.length draws.
     */
    static final class Popup {
        /**
         * Drawn as text for kinds 0 to 7; kinds 8 and 9 ignore it.
         */
        int       value;
        boolean   finished;
        int       frame;
        int       x;
        int       y;
        int       kind;
        int[]     frameOffsets = new int[]{-6, -5, -4, -3, -3, -2, -2, -1, -1, -1, 0, 0};

        Popup(FloatingTextLayer layer) {
        }
    }
}
