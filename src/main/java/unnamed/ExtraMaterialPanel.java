/*
 * A battle map unit built from a server state record. readState parses the record into position,
 * name, speed level and a rate, loads an avatar animation and sets it looping. Drawing offsets the
 * world position by the tile map camera, then paints a small shadow, a green ring when this unit
 * is the selected object, and the animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExtraMaterialPanel
extends BattleUnit {
    private int rate;

    /**
     * The unit starts active at level 4 with its own AnimationPlayer; loadAvatar must run before
     * drawing so the player has frames.
     */
    public ExtraMaterialPanel() {
        this.active = true;
        this.level = 4;
        this.renderer = new AnimationPlayer();
        this.setAction((byte) 2);
    }

    public final void loadAvatar(int id) {
        StageData data = SpriteCache.getEnemy(id);
        this.renderer.setup(data.frames, data.info);
    }

    public final void draw(Graphics g2) {
        // Subtracting the camera offsets turns world coordinates into screen coordinates; for
        // example, posX 300 with camera X 120 draws at x 180.
        int x2 = this.posX - TileMap.getCameraX();
        int y2 = this.posY - TileMap.getCameraY();
        g2.setColor(0);
        this.paintShadowSmall(g2, x2, y2);
        this.drawSelected(g2, x2, y2);
        this.drawAt(g2, x2, y2);
    }

    public final void drawSelected(Graphics g2, int x2, int y2) {
        if (GameController.getSelectedObject() == this) {
            BattleManager.drawGreenRing(g2, x2, y2);
        }
    }

    public final void update() {
    }

    /**
     * Fields must be read in wire order: int amount, UTF name, one ignored int, short hp, short
     * level, int x, int y, int rate. Skipping any read shifts every later field.
     */
    public final void readState(ByteStream is) {
        int amount = is.readInt();
        String str = "\u589e\u52a0\u6750\u6599" + amount;
        String s2 = is.readUTF();
        is.readInt();
        short hp = is.readShort();
        short p3 = is.readShort();
        str = "level " + p3;
        int x2 = is.readInt();
        int y2 = is.readInt();
        // Integer division drops the remainder, so 600 gives 5 and 119 gives 0.
        int rate = is.readInt() / 120;
        this.setRank(30);
        this.setSpeedLevel(p3);
        this.posX = x2;
        this.posY = y2;
        this.setDepth(1);
        this.setPositionX(0);
        this.setHeight(1);
        this.setAnchorX(1);
        this.typeId = amount;
        this.rate = rate;
        this.setPriority(45);
        this.setPivotX(hp);
        this.name = s2;
        this.loadAvatar(45);
        // state 2 is written first, but setState(0) below replaces it, so the unit always ends in
        // state 0.
        this.state = 2;
        this.setState((byte) 0);
    }

    public final byte getState2() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 0: {
                this.renderer.setLooping(true);
                // Only state 0 has an effect: it makes the animation loop and calls moveBy(0).
                // Other states just store the value.
                this.moveBy(0);
                break;
            }
        }
    }

    public final void drawAt(Graphics g2, int x2, int y2, boolean dontCare) {
        // The boolean parameter is unused; the mirrored flag is passed to the renderer's
        // setVisible, and sequence 3 is painted.
        this.renderer.setVisible(this.mirrored);
        this.renderer.setX(x2);
        this.renderer.setY(y2);
        this.renderer.paintSequence(g2, 3);
    }

    public final void onIdle() {
    }

    public final byte getPhase() {
        return 0;
    }

    public final void setPhase(byte phase) {
    }

    public final int getSpeed() {
        return this.getSpeedLevel();
    }

    public final void setLevel(int level) {
        this.setSpeedLevel(level);
    }

    public final AnimationPlayer getBodySprite() {
        // There is no separate body sprite, so callers get null here, while getMoveBehavior
        // returns the renderer.
        return null;
    }

    public final AnimationPlayer getMoveBehavior() {
        return this.renderer;
    }

    public final int getRate() {
        return this.rate;
    }
}
