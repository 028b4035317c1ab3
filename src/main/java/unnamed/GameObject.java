/*
 * Abstract base for drawable, updatable game objects: it holds shared public state for position,
 * facing, action, movement, target, combat stat bounds, name and experience, and declares the
 * drawing, per-tick update, stat getter and state setter methods subclasses supply. Rank is
 * private, reached only through final setRank and getRank.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
    public int typeId;
    public byte state = 0;
    public int level;

    /**
     * In Monster, x and y are compared with the target when following a path, while posX and posY
     * are drawn after subtracting the camera.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int posX = 0;
    public int posY = 0;
    public byte direction = 0;
    public byte action = 0;
    public int moveStep = 0;
    public int targetX;
    public int targetY;
    public int attackRange;

    public boolean active;

    public boolean paused = false;
    public boolean finished = false;
    int
        attackMin = 0, attackMax = 0,
        defenseMin = 0, defenseMax = 0,
        maxHp;
    public String name, description;

    public int exp;
    private int rank;

    public abstract void draw(Graphics g);

    public abstract void update();

    public abstract void drawAt(Graphics g, int x, int y, boolean showLevel);

    public abstract void drawHud(Graphics g);


    public final void setRank(int rank)
    {
        this.rank = rank;
    }

    public final int getRank()
    {
        return this.rank;
    }

    public abstract int getHp();

    public abstract int getMaxHp();

    public abstract int getLevel();

    public abstract int getExp();

    public abstract int getSpeed();

    public abstract AnimationPlayer getMoveBehavior();

    public abstract void setState(int state);
    public abstract int getState();

    public abstract void setAction(byte action);

    public abstract int getDefense();

    public abstract int[] getPosition();

    public abstract int[] getTargets();
}
