/*
 * Slides a layout panel in from the right, holds it near the right edge, then sends it off screen
 * with growing speed. start arms the panel only after setSprite has supplied a layout. update
 * advances the motion by one frame, and paint draws a tiled backing plus the layout at the current
 * position. Both do nothing while idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

final class SlidingSprite {

    private boolean idle = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private ItemLayout sprite = null;
    private int phase;
    private int timer;
    private int speed;

    SlidingSprite(FloatingTextLayer view) {
    }

    /**
     * The y value stays fixed for the whole run; only x moves.
     */
    public final void start(int i, int j) {
        if (sprite == null) {
            idle = true;
            return;
        }
        x = i;
        y = j;
        phase = 0;
        idle = false;
    }

    public final void paint(Graphics g) {
        if (idle) {
            return;
        }

        UiPainter.fillTiled(g, x - 3, y, 6 + width, height);

        sprite.setOffsetX(x);
        sprite.setOffsetY(y);
        sprite.drawItems(g);
    }

    public final void update() {
        if (idle) {
            return;
        }

        switch (phase) {
            case 0:
                speed = 10;
                x = x - speed;
                // Example: start x 300, width 100, screen 240. After 17 frames x reaches 130, is
                // clamped to 139, and a hold of 26 frames begins.
                if (x < GameCanvas.screenWidth - width - 1) {
                    x = GameCanvas.screenWidth - width - 1;
                    phase = 1;
                    timer = 25;
                }
                break;
            case 1:
                timer--;
                x = GameCanvas.screenWidth - width;

                if (timer < 0) {
                    phase = 2;
                    speed = 2;
                }
                break;
            case 2:
                // The speed follows s = 2s + 1, giving 5, 11, 23, 47, 95. From x 140 on a 240-wide
                // screen, x passes the edge on the fifth frame (321) and the sprite goes idle.
                speed = speed + speed + 1;
                x = x + speed;

                if (x >= GameCanvas.screenWidth) {
                    idle = true;
                }
                break;
        }
    }

    public final void setSprite(ItemLayout loader) {
        if (loader == null) {
            return;
        }

        sprite = loader;
        width = sprite.getWidth();
        height = sprite.getHeight();
    }

    public final boolean isIdle() {
        return idle;
    }
}
