/*
 * Static helpers that paint a game's decorated interface onto a MIDP Graphics: three-band gradient
 * fills, numbered panel styles, frames, a button, tooltips, text bubbles, labels, item icons with
 * a number, and a bottom soft-key bar. Most routines are built from drawGradientBackground,
 * drawPanel and fillTiled. Each corner decoration is made by drawing one UIImages picture four
 * times with a different Sprite transform and anchor. Screen size and font metrics are read from
 * static GameCanvas fields. The only mutable state is scrollOffset, which label mode 6 moves on
 * each call; many helpers set or reset the clip, so a clip set by the caller may not survive a
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import view.canvas.GameCanvas;

public final class UiPainter {

    /**
     * Band colours of drawGradientBackground, from the top band to the bottom band.
     */
    private static final int[] GRADIENT_COLORS = {0x318b9c, 0x1c6d82, 0x044b63};

    /**
     * Screen x of the left edge of mode 6 scrolling text, shared by every mode 6 call; because it
     * starts at 0, the first pass begins at the left edge instead of sliding in from the right.
     */
    private static int scrollOffset = 0;

    // ---- Decorated frame with gradient background and corner images ----
    public static final void drawFrame(
            Graphics g, int x, int y, int w, int h) {
        // Draw gradient background inside
        drawGradientBackground(g, x, y, w, h);

        // The same corner image is drawn at all four corners: untransformed at top-left, rotated
        // 270 at bottom-left, mirrored at top-right and rotated 180 at bottom-right. The RIGHT and
        // BOTTOM anchors put each copy's far edge on x + w or y + h, so every copy stays inside
        // the box.
        Image angle = UIImages.pattern1;
        // Corner decorations
        Utils.drawImageTransformed(g, angle, x, y, Graphics.TOP | Graphics.LEFT,
                Sprite.TRANS_NONE);
        Utils.drawImageTransformed(g, angle, x, y + h, Graphics.BOTTOM | Graphics.LEFT,
                Sprite.TRANS_ROT270);
        Utils.drawImageTransformed(g, angle, x + w, y, Graphics.TOP | Graphics.RIGHT,
                Sprite.TRANS_MIRROR);
        Utils.drawImageTransformed(g, angle, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT,
                Sprite.TRANS_ROT180);

        // Outer border line
        g.setColor(0xc8e29d);
        // drawRect covers width + 1 pixels, so passing w - 1 and h - 1 keeps the outline on the
        // box's last column and row.
        g.drawRect(x, y, w - 1, h - 1);
    }

    // ---- Button with a darker centre section; only style 0 is drawn ----
    public static final void drawStateButton(Graphics g, int state,
                                             String label, int x, int y, int w, int h) {
        // Only state 0 draws anything; any other state returns without painting.
        switch (state) {
            case 0:
                int splitX = w / 2;
                // Shift binds looser than minus, so this is (w - splitX) / 2. For w = 100, splitX
                // is 50 and the inset is 25, so the dark section runs from x + 25 to rightInset =
                // x + 75, centred in the button.
                int leftInset = x + (w - splitX >> 1);
                int rightInset = x + w - (w - splitX >> 1);
                int knobY = y + 1;
                // The middle section is one pixel shorter at the top and at the bottom than the
                // button.
                int knobH = h - 2;
                int textX = x + (w >> 1);
                // Vertical centring: with h = 24 and fontHeight 16 the text top lands at y + 4.
                int textY = y + (h - GameCanvas.fontHeight >> 1);
                Image pp = UIImages.titlePattern;
                Image angle = UIImages.pattern3;

                // Outer gradient background
                drawGradientBackground(g, x, y, w, h);
                g.setColor(0x005c7d);
                g.fillRect(leftInset, knobY, splitX, knobH);
                // Inner dark core
                g.setColor(0x001a3a);
                // The core is inset one pixel on every side of the lighter fill drawn just before
                // it, which leaves a one-pixel rim around it.
                g.fillRect(leftInset + 1, knobY + 1, splitX - 2, knobH - 2);

                // Corner angles
                Utils.drawImageTransformed(g, angle, x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, angle, x + w, y, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);

                // Side pattern accents
                Utils.drawImageTransformed(g, pp, leftInset, y, Graphics.TOP | Graphics.LEFT,
                        Sprite.TRANS_NONE);
                // With the RIGHT anchor the mirrored accent ends at rightInset, so the two accents
                // frame the dark section from the outside edges inward.
                Utils.drawImageTransformed(g, pp, rightInset, y, Graphics.TOP | Graphics.RIGHT,
                        Sprite.TRANS_MIRROR);

                // Label
                Utils.drawGradientText(g, label, textX, textY,
                        0xfff99d,
                        0xf3a379,
                        Graphics.HCENTER | Graphics.TOP);

                // Border
                g.setColor(0xc8e29d);
                // The border is drawn last so it lies on top of the corner images and the
                // background.
                g.drawRect(x, y, w - 1, h - 1);
                break;
            default:
                break;
        }
    }

    // ---- Gradient background fill helper ----
    public static void drawGradientBackground(Graphics g, int x, int y, int w, int h) {
        int[] colors = GRADIENT_COLORS;
        g.setColor(colors[0]);
        // The bands cover the top quarter, the next third and the last five twelfths; the extra 2
        // pixels make neighbouring bands overlap, so integer division leaves no gap. For h = 20
        // the bands start at rows 0, 5 and 11, and the first two reach rows 6 and 12.
        g.fillRect(x, y, w, h / 4 + 2);
        g.setColor(colors[1]);
        g.fillRect(x, y + h / 4, w, h / 3 + 2);
        g.setColor(colors[2]);
        g.fillRect(x, y + h * 7 / 12, w, h * 5 / 12 + 2);
        // The clip is reset afterwards whatever clip the caller had set.
        Utils.resetClip(g);
    }

    // ---- Panel background variants, style 0..13 ----
    public static final void drawPanel(Graphics g, int style,
                                       int rx, int ry, int rw, int rh) {
        // An unknown style draws nothing. Styles 0, 1, 2, 6, 8 and 10 to 12 leave the clip set to
        // the panel rectangle when they return.
        switch (style) {
            case 0:
                g.setClip(rx, ry, rw, rh);
                g.setColor(0x005073);
                g.fillRect(rx, ry, rw, rh);
                break;

            case 1:
                g.setClip(rx, ry, rw, rh);
                // The corner radius follows the font size: fontHeight 16 gives 12.
                int r1 = GameCanvas.fontHeight * 3 / 4;
                Utils.fillRoundRect(g, rx, ry, rw, rh, r1, r1, 0x005c7d);
                break;

            case 2:
                g.setClip(rx, ry, rw, rh);
                int r2 = GameCanvas.fontHeight * 3 / 4;
                Utils.fillRoundRect(g, rx, ry, rw, rh, r2, r2, 0x002b3b);
                // Each of the four nested rounded rectangles is one pixel smaller on every side
                // and lighter than the one before, giving a stepped edge; the innermost uses the
                // top gradient colour.
                Utils.fillRoundRect(g, rx + 1, ry + 1, rw - 2, rh - 2, r2, r2, 0x00455e);
                Utils.fillRoundRect(g, rx + 2, ry + 2, rw - 4, rh - 4, r2, r2, 0x005c7d);
                Utils.fillRoundRect(g, rx + 3, ry + 3, rw - 6, rh - 6, r2, r2, 0x318b9c);
                break;

            case 3:
                Utils.resetClip(g);
                g.setColor(0x318b9c);
                g.fillRect(rx, ry, rw, rh);
                g.setColor(0x007089);
                // The fills inset 8 and then 10 pixels leave an 8-pixel light band around a
                // 2-pixel ring and a dark centre.
                g.fillRect(rx + 8, ry + 8, rw - 16, rh - 16);
                g.setColor(0x005073);
                g.fillRect(rx + 10, ry + 10, rw - 20, rh - 20);
                g.setColor(0x007089);
                // Three outlines at insets 0, 1 and 2 pixels; sizes rw - 1, rw - 3 and rw - 5
                // shrink each one by a pixel per side, and the light one is drawn in the middle,
                // between the two darker ones.
                g.drawRect(rx, ry, rw - 1, rh - 1);
                g.drawRect(rx + 2, ry + 2, rw - 5, rh - 5);
                g.setColor(0xc8e29d);
                g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
                Image ba1 = UIImages.pattern2;
                Utils.drawImageTransformed(g, ba1, rx, ry, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, ba1, rx, ry + rh, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
                Utils.drawImageTransformed(g, ba1, rx + rw, ry, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawImageTransformed(g, ba1, rx + rw, ry + rh, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
                break;

            case 4:
                // Style 4 is a tiled background with the same three outlines and pattern2 corners
                // as style 3; drawTooltip and drawBubbleAt use it.
                fillTiled(g, rx, ry, rw, rh);
                g.setColor(0x007089);
                g.drawRect(rx, ry, rw - 1, rh - 1);
                g.drawRect(rx + 2, ry + 2, rw - 5, rh - 5);
                g.setColor(0xc8e29d);
                g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
                Image pa2 = UIImages.pattern2;
                Utils.drawImageTransformed(g, pa2, rx, ry, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, pa2, rx, ry + rh, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
                Utils.drawImageTransformed(g, pa2, rx + rw, ry, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawImageTransformed(g, pa2, rx + rw, ry + rh, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
                Utils.resetClip(g);
                break;

            case 5:
                // Style 5 is the tiled fill alone, with no outline or corners.
                fillTiled(g, rx, ry, rw, rh);
                g.setClip(rx, ry, rw, rh);
                Utils.resetClip(g);
                break;

            case 6:
                g.setClip(rx, ry, rw, rh);
                g.setColor(0x032f55);
                g.fillRect(rx, ry, rw, rh);
                break;

            case 7:
                // Style 7 paints the same gradient, corners and border as drawFrame; label mode 5
                // uses it.
                drawGradientBackground(g, rx, ry, rw, rh);
                Image ga2 = UIImages.pattern1;
                Utils.drawImageTransformed(g, ga2, rx, ry, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, ga2, rx, ry + rh, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
                Utils.drawImageTransformed(g, ga2, rx + rw, ry, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawImageTransformed(g, ga2, rx + rw, ry + rh, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
                g.setColor(0xc8e29d);
                g.drawRect(rx, ry, rw - 1, rh - 1);
                break;

            case 8:
                g.setClip(rx, ry, rw, rh);
                g.setColor(0x032f55);
                g.fillRect(rx, ry, rw, rh);
                break;

            case 9:
                // Style 9 does not touch the clip before filling, so it draws within whatever clip
                // is current.
                g.setColor(0x005073);
                g.fillRect(rx, ry, rw, rh);
                g.setColor(0x007089);
                g.drawRect(rx, ry, rw - 1, rh - 1);
                g.drawRect(rx + 2, ry + 2, rw - 5, rh - 5);
                g.setColor(0xc8e29d);
                g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
                Image ppA = UIImages.pattern1;
                // These corners are moved one pixel inward, so each sits on the light middle
                // outline rather than on the outer edge.
                Utils.drawImageTransformed(g, ppA, rx + 1, ry + 1, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, ppA, rx + 1, ry + rh - 1, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
                Utils.drawImageTransformed(g, ppA, rx + rw - 1, ry + 1, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawImageTransformed(g, ppA, rx + rw - 1, ry + rh - 1, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
                Utils.resetClip(g);
                break;

            case 10:
            // Styles 10, 11 and 12 draw the same dark flat fill.
            case 11:
            case 12:
                g.setClip(rx, ry, rw, rh);
                g.setColor(0x001a3a);
                g.fillRect(rx, ry, rw, rh);
                break;

            case 13:
                // Style 13 matches style 4 except for the tipAngle corner image; drawBubble uses
                // it.
                fillTiled(g, rx, ry, rw, rh);
                g.setColor(0x007089);
                g.drawRect(rx, ry, rw - 1, rh - 1);
                g.drawRect(rx + 2, ry + 2, rw - 5, rh - 5);
                g.setColor(0xc8e29d);
                g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
                Image ppB = UIImages.tipAngle;
                Utils.drawImageTransformed(g, ppB, rx, ry, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, ppB, rx, ry + rh, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
                Utils.drawImageTransformed(g, ppB, rx + rw, ry, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawImageTransformed(g, ppB, rx + rw, ry + rh, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
                Utils.resetClip(g);
                break;

            default:
                break;
        }
    }

    // ---- Highlight box with decorative corners ----
    public static void drawHighlightBox(Graphics g, int x, int y, int w, int h) {
        // The clip is reset first so that the outline drawn one pixel outside the box is not cut
        // off by a clip left by an earlier panel.
        Utils.resetClip(g);
        Image pp = UIImages.focusAngle;
        g.setColor(0xfff99d);
        g.drawRect(x, y, w - 1, h - 1);
        // The second rectangle lies one pixel outside the first: with width w + 1 it spans x - 1
        // to x + w.
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        // With a RIGHT or BOTTOM anchor an image ends just before its anchor point, so anchoring
        // at x + w + 1 makes the corner's last column x + w, flush with the outer rectangle.
        int cx = x - 1, cy = y - 1, bx = x + w + 1, by = y + h + 1;
        Utils.drawImageTransformed(g, pp, cx, cy, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        Utils.drawImageTransformed(g, pp, cx, by, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
        Utils.drawImageTransformed(g, pp, bx, cy, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
        Utils.drawImageTransformed(g, pp, bx, by, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
        Utils.resetClip(g);
    }

    // ---- Tooltip box near clicked position ----
    public static void drawTooltip(Graphics g, String text, int style, int x, int y, int lines, int offsetX, int offsetY) {
        // style, lines, offsetX and offsetY are not used; the box is 120 wide
        int textLen = text.length();
        int wrapWidth = 90;
        int charWidth = GameCanvas.charWidth;
        // GameCanvas.charWidth must be from 1 to 90, or charsPerLine is 0 and the modulo below
        // throws ArithmeticException.
        int charsPerLine = wrapWidth / charWidth;
        // Line count is textLen divided by charsPerLine, rounded up, times fontHeight: with
        // charWidth 6 there are 15 characters per line, so 32 characters take 3 lines, 48 pixels
        // at fontHeight 16.
        int txtH = textLen % charsPerLine == 0
                ? textLen / charsPerLine * GameCanvas.fontHeight
                : (textLen / charsPerLine + 1) * GameCanvas.fontHeight;
        // This adds 4 pixels of padding above and below the text; the 32-character example becomes
        // 56.
        txtH += 8;

        int px;
        // In the left half the 120-pixel box starts 16 pixels left of the point; in the right half
        // it ends 16 pixels right of it. For x = 200 the box spans 96 to 216.
        if (x < (GameCanvas.screenWidth >> 1)) {
            px = x - 16;
        } else {
            px = x - 120 + 16;
        }
        int py;
        // In the upper half the box opens 10 pixels below the point; in the lower half its bottom
        // edge is 10 pixels above it.
        if (y < GameCanvas.screenHeight >> 1) {
            py = y + 10;
        } else {
            py = y - txtH - 10;
        }

        drawPanel(g, 4, px, py, 120, txtH);
        // The text is centred on the middle of the 120-pixel box and wrapped to 90 pixels, leaving
        // 15 pixels on each side.
        int textX = px + 60;
        int textY = py + 4;
        g.setColor(0xffffff);
        Utils.drawAlignedText(g, text, textX, textY, wrapWidth, Graphics.HCENTER | Graphics.TOP);
    }

    // ---- Draw text bubble beside the given position, kept on screen ----
    public static void drawBubbleAt(Graphics g, ItemLayout il, int cx, int cy, int pad, int arrowOffset) {
        int itemW = il.getWidth();
        int itemH = il.getHeight();
        // The bubble adds 15 pixels on each side and 4 above and below the layout, matching the
        // text offsets set later.
        int bubbleW = itemW + 30;
        int bubbleH = itemH + 8;

        int bx;
        // In the left half the bubble opens 10 pixels right of the point and is pushed back if it
        // would reach the right edge; with screenWidth 240, cx 100 and bubbleW 160, bx goes from
        // 110 to 80. In the right half it opens to the left and is clamped at 0.
        if (cx < GameCanvas.screenWidth >> 1) {
            bx = cx + 10;
            if (bx + bubbleW >= GameCanvas.screenWidth) {
                bx = GameCanvas.screenWidth - bubbleW;
            }
        } else {
            bx = cx - bubbleW - 10;
            if (bx <= 0) {
                bx = 0;
            }
        }

        // The switch point is 30 pixels above mid-screen: with screenHeight 320 the bubble goes
        // below the point only when cy is under 130.
        int by = cy < (GameCanvas.screenHeight >> 1) - 30 ? cy + 10 : cy - bubbleH - 10;

        drawPanel(g, 4, bx, by, bubbleW, bubbleH);
        int textX = bx + 15;
        int textY = by + 4;
        // The layout is placed by setting its offsets to the padded text origin before drawItems
        // paints it.
        il.setOffsetX(textX);
        il.setOffsetY(textY);
        il.drawItems(g);
    }

    // ---- Draw text bubble above anchor point with a pointer arrow ----
    public static void drawBubble(Graphics g, ItemLayout il, int cx, int cy) {
        int itemW = il.getWidth();
        int itemH = il.getHeight();
        int bubbleW = itemW + 30;
        int bubbleH = itemH + 8;

        int bx;
        // Unlike drawBubbleAt there is no 10-pixel gap: in the left half the bubble starts at the
        // anchor, in the right half it ends there.
        if (cx < GameCanvas.screenWidth >> 1) {
            bx = cx;
            if (cx + bubbleW >= GameCanvas.screenWidth) {
                bx = GameCanvas.screenWidth - bubbleW;
            }
        } else {
            bx = cx - bubbleW;
            if (bx <= 0) {
                bx = 0;
            }
        }
        // The bubble always sits above the anchor, with its bottom edge on cy.
        int by = cy - bubbleH;

        int arrowW = UIImages.tipArrow.getWidth();
        UIImages.tipArrow.getHeight();
        // Arrow follows the anchor but stays within the bubble
        int arrowX = cx;
        // The arrow's top row overlaps the bubble's last row, and with anchor 0 (top-left) it
        // hangs down toward the anchor.
        int arrowY = by + bubbleH - 1;
        // The arrow follows cx but stays 8 pixels inside each side: with bx 80, bubbleW 160 and
        // arrowW 10 its x stays within 88 to 222.
        if (cx < bx + 8) {
            arrowX = bx + 8;
        } else if (cx > bx + bubbleW - arrowW - 8) {
            arrowX = bx + bubbleW - arrowW - 8;
        }
        Utils.resetClip(g);
        drawPanel(g, 13, bx, by, bubbleW, bubbleH);
        // The arrow is drawn after the panel so the panel's border does not cover it.
        g.drawImage(UIImages.tipArrow, arrowX, arrowY, 0);
        int textX = bx + 15;
        int textY = by + 4;
        il.setOffsetX(textX);
        il.setOffsetY(textY);
        il.drawItems(g);
    }

    // -------- draw styled text or button with gradient and animation --------

    public static void drawLabel(Graphics g, int mode, int colorA, int colorB,
                                 String text, int rx, int ry, int rw, int rh) {
        int centerX, centerY;
        // Modes 0 to 5 centre the text in the rectangle, using the same (rh - fontHeight) / 2
        // offset as the button; any other mode draws nothing.
        switch (mode) {
            case 0:
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                break;

            case 1:
                text.length();
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                // Mode 1 puts the text on a drawFrame box.
                drawFrame(g, rx, ry, rw, rh);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                break;

            case 2:
                text.length();
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                // Mode 2 draws the button's gradient, its two top corners and its border, without
                // the dark centre section.
                drawGradientBackground(g, rx, ry, rw, rh);
                Image pp = UIImages.pattern3;
                drawGradientBackground(g, rx, ry, rw, rh);
                Utils.drawImageTransformed(g, pp, rx, ry, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
                Utils.drawImageTransformed(g, pp, rx + rw, ry, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xc8e29d);
                g.drawRect(rx, ry, rw - 1, rh - 1);
                break;

            case 3:
                text.length();
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                // Mode 3 is the gradient fill alone behind the text.
                drawGradientBackground(g, rx, ry, rw, rh);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                break;

            case 4:
                text.length();
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                // Modes 4 and 5 reuse panel styles 9 and 7 as the background.
                drawPanel(g, 9, rx, ry, rw, rh);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                break;

            case 5:
                text.length();
                centerX = rx + (rw >> 1);
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                drawPanel(g, 7, rx, ry, rw, rh);
                Utils.drawGradientText(g, text, centerX, centerY, colorA, colorB,
                        Graphics.HCENTER | Graphics.TOP);
                break;

            case 6:
                // Scrolling text that restarts from the right edge
                int textWidth = text.length() * GameCanvas.charWidth;
                centerY = ry + (rh - GameCanvas.fontHeight >> 1);
                fillTiled(g, rx, ry, rw, rh);
                // The text x is the shared scrollOffset in screen coordinates, not an offset from
                // rx.
                Utils.drawGradientText(g, text, scrollOffset, centerY, colorA, colorB,
                        Graphics.TOP | Graphics.LEFT);
                // Each call moves the text 4 pixels left; once its right end reaches x 0 it
                // restarts at the right screen edge. With textWidth 60, offset -56 becomes -60,
                // and -60 + 60 = 0 resets it to screenWidth.
                scrollOffset -= 4;
                if (scrollOffset + textWidth <= 0) scrollOffset = GameCanvas.screenWidth;
                break;

            default:
                break;
        }
    }

    // ---- Utility: bantou tile pattern fill ----
    public static void fillTiled(Graphics g, int x, int y, int w, int h) {
        Image bantou = UIImages.bantou;
        int bw = bantou.getWidth();
        int bh = bantou.getHeight();
        // One extra row and column are always added so a partial tile covers the remainder, and
        // the clip trims the overhang: h 50 with tile height 16 draws 4 rows (64 pixels), cut to
        // 50.
        int rows = h / bh + 1;
        int cols = w / bw + 1;
        g.setClip(x, y, w, h);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g.drawImage(bantou, x + c * bw, y + r * bh, 0);
            }
        }
        // The clip is reset when tiling ends, so the tiled area no longer limits later drawing.
        Utils.resetClip(g);
    }

    // ---- Sprite drawing ----
    public static void drawSprite(Graphics g, InteractiveSprite sp) {
        // getOrder picks the draw variant and getState indexes UIImages.itemIcons; only order 0
        // checks the slot for null before drawing.
        switch (sp.getOrder()) {
            case 0:
                int itemId = sp.getState();
                int px = sp.x;
                int py = sp.y;
                Image itemImg = UIImages.itemIcons[itemId];
                if (itemImg != null) {
                    g.drawImage(itemImg, px, py, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                itemId = sp.getState();
                px = sp.x;
                py = sp.y;
                itemImg = UIImages.itemIcons[itemId];
                g.drawImage(itemImg, px, py, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                itemId = sp.getState();
                px = sp.x;
                py = sp.y;
                int sw = sp.getWidth();
                int sh = sp.getHeight();
                int hp = sp.getLevel();
                itemImg = UIImages.itemIcons[itemId];
                g.drawImage(itemImg, px, py, Graphics.TOP | Graphics.LEFT);
                // A positive level is drawn as a number near the icon's bottom-right corner using
                // progress style 1; zero or a negative level shows no number.
                if (hp > 0) {
                    drawProgressBar(g, 1, hp, px + sw - 1, py + sh - 8);
                }
                break;
            default:
                break;
        }
    }

    // ---- Number drawn with the digit image; style 0 uses 4, styles 1 and 2 use 8 ----
    public static void drawProgressBar(Graphics g, int style, int fraction, int bx, int by) {
        // The styles differ only in the last value passed on, 4 for style 0 and 8 for styles 1 and
        // 2; other styles draw nothing.
        switch (style) {
            case 0:
                drawBarFill(g, fraction, bx, by, 4);
                break;
            case 1:
                drawBarFill(g, fraction, bx, by, 8);
                break;
            case 2:
                drawBarFill(g, fraction, bx, by, 8);
                break;
            default:
                break;
        }

    }

    private static void drawBarFill(Graphics g, int percent, int x, int y, int colorHeight) {
        // The value and position are passed on to Utils.drawNumber with the number0 image, and
        // colorHeight goes in its last argument.
        Utils.drawNumber(g, UIImages.number0, 6, 7, percent, x, y, 5, colorHeight);
    }

    // ---- Soft key bar at bottom of screen ----
    public static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        // The right label is anchored 3 pixels in from the right edge, and both labels start 3
        // pixels below a line one font height above the bottom.
        int rx = GameCanvas.screenWidth - 3;
        int ty = GameCanvas.screenHeight - GameCanvas.fontHeight + 3;
        int barY = GameCanvas.screenHeight - 20;

        drawGradientBackground(g, 0, barY, GameCanvas.screenWidth, 20);
        // Two one-pixel lines, a darker one and a lighter one, run along the top of the 20-pixel
        // bar.
        g.setColor(0x007089);
        g.fillRect(0, barY, GameCanvas.screenWidth, 1);
        g.setColor(0x69c2c9);
        g.fillRect(0, barY + 1, GameCanvas.screenWidth, 1);
        g.setColor(0x000000);

        // A null label is skipped; otherwise the label is drawn in plain black and then as
        // gradient text at the same spot.
        if (leftLabel != null) {
            g.drawString(leftLabel, 3, ty, Graphics.TOP | Graphics.LEFT);
            Utils.drawGradientText(g, leftLabel, 3, ty,
                    0xfef39a, 0xf3a379,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, rx, ty, Graphics.TOP | Graphics.RIGHT);
            Utils.drawGradientText(g, rightLabel, rx, ty,
                    0xfef39a, 0xf3a379,
                    Graphics.TOP | Graphics.RIGHT);
        }
    }
}
