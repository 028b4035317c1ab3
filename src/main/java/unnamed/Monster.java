/*
 * Enemy unit whose data arrives over a ByteStream and whose behaviour is a state machine keyed on
 * action. readState fills identity, stats, spawn point and facing, then enters idle; readHitInfo
 * and readAttackResult later retarget it or start an attack. Each update tick wanders near the
 * spawn point, returns from attack to idle, or runs the 7 then 8 countdown that sets finished,
 * then follows the path while isMoving. The field state holds the facing, which setState(byte)
 * combines with action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends BattleUnit
{
    /**
     * Ticks left before the next wander target in action 0; at zero or below it is reloaded from
     * Utils.randomBelow(100), so a draw of 0 picks a new target again on the next tick.
     */
    private int idleTimer;

    /**
     * Wander centre, assigned only in readState from the first position read.
     */
    private int spawnX;
    private int spawnY;

    public Monster()
    {
        active = true;
        hpBar = new AnimationPlayer();
        renderer = new AnimationPlayer();
        animation = new FloatingTextLayer();
        level = 2;
    }

    public final void draw(Graphics g)
    {
        // Actions 0-3, 7 and 10 draw the body and bars, 8 only advances the flash, and any
        // other action draws nothing.
        switch (action)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 10:
                drawSelf(g);
                paintStatusBar(g);
                paintNameBar(g);
                break;
            case 7:
                drawSelf(g);
                paintStatusBar(g);
                paintNameBar(g);
                break;
            case 8:
                drawAnimation(g);
                break;
        }
    }

    private void drawSelf(Graphics g)
    {
        // World position becomes screen position by subtracting the camera; the shadow, the
        // selection ring and the body are then painted in that order, each over the last.
        int sx = posX - TileMap.getCameraX();
        int sy = posY - TileMap.getCameraY();
        g.setColor(0);
        paintShadowSmall(g, sx, sy);
        drawSelected(g, sx, sy);
        drawAt(g, sx, sy);
    }

    public final void drawSelected(Graphics g, int x, int y)
    {
        if (GameController.getSelectedObject() == this)
        {
            BattleManager.drawRedRing(g, x, y);
        }
    }

    public final void drawAt(Graphics g, int x, int y, boolean isEnemy)
    {
        // Paints only the HP bar, passing 3 and the flag through unchanged.
        paintHpBar(g, x, y, 3, isEnemy);
    }

    public final void update()
    {
        switch (action)
        {
            case 0:
                // wander randomly around the spawn point
                idleTimer--;
                if (idleTimer <= 0)
                {
                    idleTimer = Utils.randomBelow(100);
                    // Offsets are the draw minus 14 on each axis: from spawn (100, 200), draws of
                    // 3 and 20 give target (89, 206).
                    setTarget(spawnX + Utils.randomBelow(28) - 14, spawnY + Utils.randomBelow(28) - 14);
                }
                break;

            case 3:
                // After the non-looping attack animation, goes back to idle once the renderer
                // reports it finished.
                if (isReady())
                    setState((byte) 0);
                break;

            case 7:
                animTimer--;
                if (animTimer <= 0)
                {
                    // setState(8) runs first and starts the flash, then the timer is reset for the
                    // final countdown.
                    setState((byte) 8);
                    resetAnimTimer(8);
                }
                break;

            case 8:
                --this.animTimer;
                if (this.animTimer <= 0)
                {
                    // Set once the countdown started by resetAnimTimer(8) reaches zero; nothing
                    // here clears it.
                    finished = true;
                }
                break;
        }

        if (isMoving)
        {
            followPath();
        }
    }

    public final void followPath()
    {
        // While paused, neither the position, the facing nor the action changes.
        if (paused)
            return;

        // Arriving on the target tile returns to idle and stops the animation through
        // stopAnimation2.
        if (!isDifferentTile(x, y, targetX, targetY))
        {
            setState((byte) 0);
            stopAnimation2();
        }
        else
        {
            byte dir = directionBetween(x, y, targetX, targetY);
            // Facing is written and the walk action re-entered only when the direction changes, so
            // setState(10) reselects mirroring and moveBy(1) for the new facing instead of on
            // every tick.
            if (this.state != dir)
            {
                this.state = dir;
                setState((byte) 10);
            }
            moveByDirection(this.state);
        }
    }

    /**
     * Turns a facing into a step: 0 and 1 move along y by minus or plus moveStep, 2 and 3 along x,
     * 4 to 7 diagonally by three quarters of moveStep per axis, 8 by -1 on both axes, and any
     * other value passes (0, 0) to moveTo. Division truncates toward zero, so a moveStep of 5
     * gives 15/4 = 3 and -15/4 = -3, keeping diagonals symmetric.
     */
    public final void moveByDirection(int dir)
    {
        int dx = 0, dy = 0;
        switch (dir)
        {
            case 0:
                dx = 0;
                dy = -moveStep;
                break;
            case 1:
                dx = 0;
                dy = moveStep;
                break;
            case 2:
                dx = -moveStep;
                dy = 0;
                break;
            case 3:
                dx = moveStep;
                dy = 0;
                break;
            case 4:
                dx = -moveStep * 3 / 4;
                dy = -moveStep * 3 / 4;
                break;
            case 5:
                dx = -moveStep * 3 / 4;
                dy = moveStep * 3 / 4;
                break;
            case 6:
                dx = moveStep * 3 / 4;
                dy = -moveStep * 3 / 4;
                break;
            case 7:
                dx = moveStep * 3 / 4;
                dy = moveStep * 3 / 4;
                break;
            case 8:
                dx = -1;
                dy = -1;
                break;
        }
        moveTo(dx, dy);
    }

    /**
     * Stores the action and configures the renderer: 0 and 7 loop with moveBy(0), 10 loops with
     * moveBy(1), 3 plays once with moveBy(2), 8 calls stopAnimation, and other values only store
     * the action. Facing 2 clears mirroring, 3 sets it, 0 and 1 keep it, and a facing outside 0 to
     * 3 skips both mirroring and moveBy.
     */
    public final void setState(byte authority)
    {
        this.action = authority;
        switch (authority)
        {
            case 0:
                renderer.setLooping(true);
                switch (state)
                {
                    case 0:
                    case 1:
                        moveBy(0);
                        break;
                    case 2:
                        setMirrored(false);
                        moveBy(0);
                        break;
                    case 3:
                        setMirrored(true);
                        moveBy(0);
                        break;
                }
                break;

            case 3:
                renderer.setLooping(false);
                switch (state)
                {
                    case 0:
                    case 1:
                        moveBy(2);
                        break;
                    case 2:
                        setMirrored(false);
                        moveBy(2);
                        break;
                    case 3:
                        setMirrored(true);
                        moveBy(2);
                        break;
                }
                break;

            case 4:
            case 5:
                break;

            case 6:
                break;

            case 7:
                renderer.setLooping(true);
                switch (state)
                {
                    case 0:
                    case 1:
                        moveBy(0);
                        break;
                    case 2:
                        setMirrored(false);
                        moveBy(0);
                        break;
                    case 3:
                        setMirrored(true);
                        moveBy(0);
                        break;
                }
                break;

            case 8:
                stopAnimation();
                break;

            case 10:
                renderer.setLooping(true);
                switch (state)
                {
                    case 0:
                    case 1:
                        moveBy(1);
                        break;
                    case 2:
                        setMirrored(false);
                        moveBy(1);
                        break;
                    case 3:
                        setMirrored(true);
                        moveBy(1);
                        break;
                }
                break;
        }
    }

    public final void readState(ByteStream stream)
    {
        // Fields are read in a fixed order that the sender must match: typeId, name, action,
        // motion type, sprite id, level, x, y, four stat ints, facing and move speed.
        int typeId = stream.readInt();
        String debugMsg = new StringBuffer().append("Tăng quái vật").append(typeId).toString();

        String name = stream.readUTF();
        byte initialAction = stream.readByte();
        int type = stream.readInt();
        // The mapped value, not the raw one, is used for both setPriority and loadAvatar.
        type = SpriteCache.mapMotionType(type);
        short spriteId = stream.readShort();

        int monsterTypeId = type;
        debugMsg = new StringBuffer().append("spriteID").append(monsterTypeId).toString();

        short monsterLevel = stream.readShort();
        int x = stream.readInt();
        int y = stream.readInt();

        int stat3 = stream.readInt();
        int stat1 = stream.readInt();
        int stat4 = stream.readInt();
        int stat2 = stream.readInt();

        byte dir = stream.readByte();
        byte moveSpeed = stream.readByte();
        this.typeId = typeId;
        setLevel(monsterLevel);
        posX = x;
        posY = y;
        spawnX = x;
        spawnY = y;

        setPivotX(stat1);
        setDepth(stat2);
        setHeight(stat3);
        setAnchorX(stat4);
        this.name = name;
        setAction(initialAction);
        this.moveStep = moveSpeed;

        setPriority(monsterTypeId);
        setPositionX(spriteId);
        setRank(35);
        loadAvatar(monsterTypeId);
        initHpBar();
        // Facing must be stored before setState(0) so the idle animation picks its mirroring and
        // moveBy call from the facing just read.
        state = dir;
        setState((byte) 0);

    }

    public final void loadAvatar(int typeId)
    {
        String debugMsg = new StringBuffer().append("type").append(typeId).toString();
        StageData animData = SpriteCache.getEnemy(typeId);
        // An unknown type leaves renderer unconfigured.
        if (animData == null)
            return;
        renderer.setup(animData.frames, animData.info);
    }

    /**
     * Reads four ints in max-before-min order into the attack and defense bounds.
     */
    public final void readPosition(ByteStream stream)
    {
        int valUMax = stream.readInt();
        int valUMin = stream.readInt();
        int valLMax = stream.readInt();
        int valLMin = stream.readInt();

        this.attackMax = valUMax;
        this.attackMin = valUMin;
        this.defenseMax = valLMax;
        this.defenseMin = valLMin;
    }

    public final void readHitInfo(ByteStream stream)
    {
        // Returns before reading anything while paused.
        if (paused)
            return;

        // The two ints go to setTarget, which update also calls with coordinates, and the byte
        // becomes the facing.
        int targetId = stream.readInt();
        int targetLevel = stream.readInt();
        byte flags = stream.readByte();
        this.state = flags;
        setTarget(targetId, targetLevel);
    }

    public final void readAttackResult(ByteStream stream)
    {
        if (paused)
            return;

        // Layout: target id int, one skipped byte, an HP value byte, a facing byte, then one
        // skipped int.
        int targetId = stream.readInt();
        stream.readByte();
        byte val1 = stream.readByte();
        byte val2 = stream.readByte();
        stream.readInt();

        BattleUnit target = (BattleUnit) GameController.findById(targetId);
        // An unknown target id logs and returns before the facing or the attack action changes.
        if (target == null)
        {
            System.out.println("Mục tiêu của cuộc tấn công không có gì! ! !");
            return;
        }

        // -1 leaves the target's HP bar unchanged
        if (val1 != -1)
        {
            target.setHpBarValue((int) val1);
        }

        this.state = val2;
        setState((byte) 3);
    }
}
