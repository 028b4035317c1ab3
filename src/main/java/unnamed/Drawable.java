/*
 * Abstract base for drawable elements: subclasses supply painting, size, position, rotation and
 * visibility, and share the public active flag, which starts false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable {
    public boolean active = false;

    public abstract void draw(Graphics g);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setX(int x);

    public abstract void setY(int y);

    public abstract void setWidth(int width);

    public abstract void setHeight(int height);

    public abstract void setRotation(int rotation);

    public abstract void setVisible(boolean visible);
}
