package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExtraMaterialPanel
extends BattleUnit {
    private int rate;

    public ExtraMaterialPanel() {
        this.alive = true;
        this.level = 4;
        this.sprite = new AnimationPlayer();
        this.setCategory((byte) 2);
    }

    public final void loadAvatar(int id) {
        StageData data = SpriteCache.getEnemy(id);
        this.sprite.setup(data.frames, data.info);
    }

    public final void draw(Graphics g2) {
        int x2 = this.posX - TileMap.getCameraX();
        int y2 = this.posY - TileMap.getCameraY();
        g2.setColor(0);
        this.paintShadowSmall(g2, x2, y2);
        this.drawSelected(g2, x2, y2);
        this.paintTitleAt(g2, x2, y2);
    }

    public final void drawSelected(Graphics g2, int x2, int y2) {
        if (GameController.getSelectedObject() == this) {
            BattleManager.drawAt(g2, x2, y2);
        }
    }

    public final void update() {
    }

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
        int rate = is.readInt() / 120;
        this.setCapacity(30);
        this.count = p3;
        this.posX = x2;
        this.posY = y2;
        this.setDirection(1);
        this.setAnimSpeed(0);
        this.setSpriteIndex(1);
        this.setMoveMode(1);
        this.amount = amount;
        this.rate = rate;
        this.setShield(45);
        this.setHp(hp);
        this.name = s2;
        this.loadAvatar(45);
        this.phase = 2;
        this.setState((byte) 0);
    }

    public final byte getState2() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 0: {
                this.sprite.setLooping(true);
                this.setAction(0);
                break;
            }
        }
    }

    public final void drawAt(Graphics g2, int x2, int y2, boolean dontCare) {
        this.sprite.setVisible(this.visible);
        this.sprite.setX(x2);
        this.sprite.setY(y2);
        this.sprite.paintSequence(g2, 3);
    }

    public final void onIdle() {
    }

    public final byte getPhase() {
        return 0;
    }

    public final void setPhase(byte phase) {
    }

    public final int getSpeed() {
        return this.count;
    }

    public final void setLevel(int level) {
        this.count = level;
    }

    public final AnimationPlayer getBodySprite() {
        return null;
    }

    public final AnimationPlayer getMoveBehavior() {
        return this.sprite;
    }

    public final int getRate() {
        return this.rate;
    }
}
