package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads single images from the jar, holds the small integer maths the world code shares, and
 * plays the one effect that flies from the own player to another object (0x01050019).
 */
public final class ImageLoader2 {
    /** The default image: its width in pixels is the game loop's frame period in ms. */
    private static final String DEFAULT_IMAGE_PATH = "/ui/UIBase/default.png";

    private static boolean effectActive;
    private static int effectX;
    private static int effectY;
    private static int effectTargetX;
    private static int effectTargetY;
    private static int effectSpeed;

    /**
     * Returns null when the resource is missing or is not an image.
     */
    public static Image loadImage(String path) {
        try {
            InputStream in = Utils.openResource(path);
            if (in == null) {
                return null;
            }
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads dir + names[i] into target[i] for every non-null name; the other slots keep their
     * image. A null target is created with the length of names.
     */
    public static Image[] loadImages(Image[] target, String dir, String[] names) {
        if (target == null) {
            target = new Image[names.length];
        }
        for (int i = 0; i < names.length && i < target.length; i++) {
            if (names[i] != null) {
                target[i] = loadImage(dir + names[i]);
            }
        }
        return target;
    }

    public static Image loadDefault() {
        return loadImage(DEFAULT_IMAGE_PATH);
    }

    public static Image loadDefaultImage() {
        return loadDefault();
    }

    public static int power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * Straight-line distance, rounded down.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /**
     * True when the circle of radius r1 around (x1, y1) and the circle of radius r2 around
     * (x2, y2) overlap.
     */
    public static boolean isInRange(int x1, int y1, int r1, int x2, int y2, int r2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int r = r1 + r2;
        return dx * dx + dy * dy < r * r;
    }

    /**
     * Starts the effect at (fromX, fromY) moving toward (toX, toY) by speed pixels a frame, in
     * screen coordinates. A running effect is replaced.
     */
    public static void showEffect(int fromX, int fromY, int toX, int toY, int speed) {
        effectX = fromX;
        effectY = fromY;
        effectTargetX = toX;
        effectTargetY = toY;
        effectSpeed = Math.max(1, speed);
        effectActive = true;
    }

    public static void draw(Graphics g) {
        if (!effectActive) {
            return;
        }
        g.setColor(0xFFFF66);
        g.fillArc(effectX - 3, effectY - 3, 6, 6, 0, 360);
    }

    /**
     * Moves the effect one step; it ends on reaching its target.
     */
    public static void update() {
        if (!effectActive) {
            return;
        }
        int dx = effectTargetX - effectX;
        int dy = effectTargetY - effectY;
        int d = distance(effectX, effectY, effectTargetX, effectTargetY);
        if (d <= effectSpeed) {
            effectActive = false;
            return;
        }
        effectX += (dx * effectSpeed + (dx < 0 ? -d : d) / 2) / d;
        effectY += (dy * effectSpeed + (dy < 0 ? -d : d) / 2) / d;
    }
}
