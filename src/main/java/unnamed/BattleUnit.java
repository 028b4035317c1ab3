/*
 * Represents one unit on a tile map. It reads its identity, position, look, pet and mount from a
 * ByteStream, moves toward a target tile on each update, picks animations through a state machine,
 * and paints itself with a shadow, labels, a pet and effect sprites. readState has to run before
 * painting, since it sets up the avatar, mount and hpBar players that the paint methods draw.
 * Messages such as readHitInfo, readAttackResult and handleSkillResult change the target or the
 * action. update advances timers and one-shot actions, and it calls followPath while isMoving is
 * set. Three fields tie these together: action is the current animation state, state is the facing
 * or step direction, and direction holds the phase that getPhase returns, which picks both the
 * sprite set and the paint path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

/**
 * Each unit owns several AnimationPlayer instances: renderer for the avatar, bodySprite for a
 * mount that carries the avatar as part 100, hpBar and statusSprite for sprites drawn over the
 * unit, and petSprite for an optional pet. posX and posY are world pixels, while moveTo derives
 * the tile fields x and y from them.
 */
public class BattleUnit extends Sprite {

    /**
     * Holds the shield byte from readEquipment shifted left by two, which is the byte times 4.
     * setBodyOffset adds it to the body sequence, so shield 2 gives 8, and a walking body (offset
     * 1) then plays sequence 9.
     */
    private int shieldValue;
    /**
     * Built by setPath from the current tile to the target tile over TileMap.collisionMap.cells.
     * Only stopMoving reads it, so stopMoving needs setPath to have run first.
     */
    private PathFinder path;
    /**
     * Only stored by setMapLayer and returned by getMapLayer; nothing else in this class reads it.
     */
    private GameObject mapLayer;
    /**
     * Set by setTarget and setPath, and cleared by followPath, stopMoving or stopAnimation2. While
     * it is true, update calls followPath once per tick.
     */
    boolean isMoving;
    /**
     * Set up from the shared SpriteCache.effect data in initHpBar. setHpBarValue picks its
     * sequence, and paintStatusBar draws it over the unit while it is not finished.
     */
    AnimationPlayer hpBar;
    /**
     * Drawn by paintNameBar while it is not finished; clearStatusBar puts it back to sequence 0.
     */
    private AnimationPlayer statusSprite;
    /**
     * Mount sprite, set up in readEquipment from the horse data, with the avatar renderer attached
     * as special part 100. It is drawn only through paintFront, which paintByState uses for phases
     * 1 and 2.
     */
    AnimationPlayer bodySprite;
    /**
     * Countdown in update ticks for action 7 and then action 8. startRespawn and the step from
     * action 7 to 8 each load it with 8.
     */
    public int animTimer;
    /**
     * Five-entry array filled by setStatsA and returned as is by getPosition, so callers share
     * this array rather than a copy.
     */
    private int[] statsA;
    /**
     * Five-entry array filled by setStatsB and returned as is by getTargets.
     */
    private int[] statsB;
    /**
     * labelX, labelY, labelAlign and labelBaseOffset are set by initLabel. labelY lifts the name
     * and labelBaseOffset lifts the description, both measured above the rank offset.
     */
    public int labelX;
    public int labelY;
    public int labelAlign;
    public int labelBaseOffset;
    /**
     * -1 means no pet. Any other value is also the sequence index that petSprite plays.
     */
    private byte petType;
    public AnimationPlayer petSprite;
    /**
     * Shared by every BattleUnit and loaded by the first unit that gets a pet, so later pets reuse
     * the same package.
     */
    public static StageData petData = null;
    /**
     * Screen position of the pet, written by updateLabelPos on each paint. labelPosX keeps its
     * last value while the facing is 0.
     */
    public int labelPosX;
    public int labelPosY;

    /**
     * petType starts at -1, so paintPet draws nothing until updatePet gives a real pet type. level
     * starts at 1.
     */
    public BattleUnit() {
        statsA = new int[5];
        statsB = new int[5];
        petType = -1;
        active = true;
        renderer = new AnimationPlayer();
        bodySprite = new AnimationPlayer();
        hpBar = new AnimationPlayer();
        petSprite = new AnimationPlayer();
        statusSprite = new AnimationPlayer();
        new PlayerGrid();
        new PlayerGrid();
        level = 1;
    }

    public final byte getPetType() {
        return petType;
    }

    public final void setPetType(byte byte0) {
        petType = byte0;
    }

    /**
     * Reads a full unit record in a fixed field order with no tags, so each read here has to match
     * the layout of the stream. The order is: id int, name and description strings, action byte,
     * avatar byte, level short, six ints for position and sizes, facing byte, step byte, pet byte,
     * then the skin groups, the equipment and two trailing bytes.
     */
    public void readState(ByteStream datainputstream) {
        int i = datainputstream.readInt();
        String s = datainputstream.readUTF();
        String s1 = datainputstream.readUTF();
        byte byte0 = datainputstream.readByte();
        byte byte1 = datainputstream.readByte();
        short word0 = datainputstream.readShort();
        int j = datainputstream.readInt();
        int k = datainputstream.readInt();
        int l = datainputstream.readInt();
        int i1 = datainputstream.readInt();
        int j1 = datainputstream.readInt();
        int k1 = datainputstream.readInt();
        byte byte2 = datainputstream.readByte();
        byte byte3 = datainputstream.readByte();
        // The pet byte is read and applied at once as part of the fixed order; -1 leaves the unit
        // without a pet.
        updatePet(datainputstream.readByte());
        // state has to be set before readEquipment below, because the setState call inside it
        // chooses mirroring from state: 2 clears it, 3 sets it, and 0 or 1 leave it as it was.
        state = byte2;
        // The same avatar byte sets the priority and picks the player sprite. loadAvatar has to
        // run before readSkinData, which binds equipment parts onto the renderer that loadAvatar
        // sets up.
        setPriority(byte1);
        loadAvatar(byte1);
        readSkinData(datainputstream);
        readEquipment(datainputstream);
        // Two trailing bytes are read and discarded so that the stream position moves past them.
        datainputstream.readByte();
        datainputstream.readByte();
        setLevel(word0);
        // posX and posY are pixel coordinates; readState itself does not derive the tile x and y
        // from them.
        posX = j;
        posY = k;
        setHeight(i1);
        setAnchorX(k1);
        setPivotX(l);
        setDepth(j1);
        typeId = i;
        // moveStep is the pixel distance that one moveByDirection call covers.
        moveStep = byte3;
        name = s;
        description = s1;
        setAction(byte0);
        initHpBar();
        // initLabel reads description, so it has to follow the assignment of description above.
        initLabel();
    }

    /**
     * Stores the pet type even when it is -1 and then returns early. Removing a pet therefore only
     * hides it in paintPet and leaves petSprite as it was.
     */
    public void updatePet(byte byte0) {
        petType = byte0;
        if (byte0 == -1) {
            return;
        }
        // The null check loads the package once; later calls from any unit reuse the static field.
        if (petData == null) {
            petData = SpriteCache.loadPackage("/pet/pet_", 0);
        }
        // Setup happens only while the sprite has no parts, so each unit's petSprite is set up for
        // its first pet only. Later calls just switch the sequence; for example, pet 3 plays
        // sequence 3.
        if (petSprite.getParts() == null) {
            petSprite.setup(petData.frames, petData.info);
        }
        petSprite.setLooping(true);
        petSprite.setSequence(byte0);
    }

    /**
     * Fetches the player sprite data for avatar index i and sets up the renderer with its frames
     * and info.
     */
    public void loadAvatar(int i) {
        StageData avatar = SpriteCache.getPlayer(i);
        renderer.setup(avatar.frames, avatar.info);
    }

    /**
     * Uses the shared effect data in SpriteCache, so every unit's hpBar draws from the same
     * frames.
     */
    public final void initHpBar() {
        hpBar.setup(SpriteCache.effect.frames, SpriteCache.effect.info);
    }

    /**
     * While paused, the method returns before reading, so nothing is consumed from the stream.
     * Otherwise it reads a target pixel x and y plus one ignored byte, and setTarget starts a walk
     * toward that point.
     */
    public void readHitInfo(ByteStream stream) {
        if (paused) {
            return;
        } else {
            int x = stream.readInt();
            int y = stream.readInt();
            stream.readByte();
            setTarget(x, y);
            return;
        }
    }

    /**
     * Reads four ints in the order attack max, attack min, defense max, defense min, and stores
     * them in the inherited fields.
     */
    public void readPosition(ByteStream stream) {
        int atkMax = stream.readInt();
        int atkMin = stream.readInt();
        int defMax = stream.readInt();
        int defMin = stream.readInt();
        attackMax = atkMax;
        attackMin = atkMin;
        defenseMax = defMax;
        defenseMin = defMin;
    }

    /**
     * Every kind is passed to BattleManager with the current position. Kinds 0 to 4 also start the
     * animation, and only kinds 1 and 3 shake the screen afterwards. Other kinds only apply.
     */
    public final void handleSkillResult(ByteStream stream) {
        byte kind = stream.readByte();
        int value = stream.readInt();
        BattleManager.spawnEffect(value, kind, posX, posY);
        switch (kind) {
            default:
                break;

            case 0:
            case 2:
            case 4:
                startAnimation();
                break;

            case 1:
            case 3:
                startAnimation();
                BattleManager.startShake();
                return;
        }
    }

    /**
     * Starts a timed sequence. State 7 counts 8 updates, then state 8 (stopAnimation) counts another 8
     * with the timer reset, and the unit reaches state 9 after 16 updates. The unit is also
     * deselected so the selection never points at it during this time.
     */
    public void startRespawn() {
        animTimer = 8;
        // While paused, readHitInfo, readAttackResult and followPath do nothing, so the unit stays
        // in place until stopAttack clears the flag.
        paused = true;
        setState((byte) 7);
        if (GameController.getSelectedObject() == this) {
            GameController.clearSelection();
        }
    }

    /**
     * Ends the sequence that startRespawn began: it clears paused and finished and returns the
     * unit to idle action 0 with its current facing.
     */
    public final void stopAttack() {
        paused = false;
        finished = false;
        setState((byte) 0);
    }

    /**
     * Reads an actor id, an input kind, an hp bar value, a facing and one ignored int. The unit
     * found by id gets the hp bar change, while this unit takes the facing and the new action.
     * While paused, it returns before reading anything.
     */
    public void readAttackResult(ByteStream datainputstream) {
        if (paused) {
            return;
        }
        int i = datainputstream.readInt();
        byte byte0 = datainputstream.readByte();
        byte byte1 = datainputstream.readByte();
        byte byte2 = datainputstream.readByte();
        datainputstream.readInt();
        // The result is cast to BattleUnit, so a non-null object of another class would throw
        // ClassCastException here.
        BattleUnit actor = (BattleUnit) GameController.findById(i);
        if (actor == null) {
            // All five values have already been read, so the stream is past this record. This
            // unit's facing and action stay unchanged.
            System.out.println("Mục tiêu của cuộc tấn công không có gì! ! !");
            return;
        }
        // -1 means no hp bar change. Any other value becomes the sequence index of the actor's
        // hpBar, not this unit's.
        if (byte1 != -1) {
            actor.setHpBarValue(byte1);
        }
        // The facing is stored before changeStateFromInput, so the setState call inside it picks
        // its mirroring from the new facing.
        state = byte2;
        changeStateFromInput(byte0);
    }

    /**
     * Maps an input kind to a one-shot action: 1 gives 4, 2 gives 5, 3 gives 6, and 0 gives 3
     * unless the unit is already in action 4, 5 or 6, which it keeps. Any other kind changes
     * nothing. Example: action 5 with input 0 leaves action 5 playing, while action 1 with input 0
     * switches to 3.
     */
    public final void changeStateFromInput(byte byte0) {
        switch (byte0) {
            default:
                break;

            case 0:
                switch (action) {
                    default:
                        setState((byte) 3);
                        break;

                    case 4:
                    case 5:
                    case 6:
                        break;
                }
                break;

            case 2:
                setState((byte) 5);
                break;

            case 1:
                setState((byte) 4);
                break;

            case 3:
                setState((byte) 6);
                break;
        }

    }

    /**
     * Phase 0 takes the paintOverlay2 path, with the small shadow and the avatar only. Phases 1
     * and 2 take paintByState, with the large shadow and the mount. Any other phase draws only the
     * pet, and paintPet does its own checks.
     */
    public void draw(Graphics g) {
        if (!active) {
            return;
        }
        switch (direction) {
            case 0:
                paintOverlay2(g);
                break;

            case 1:
            case 2:
                paintByState(g);
                break;
        }
        paintPet(g);
    }

    /**
     * Skipped when there is no pet or while the SceneManager instance reports active.
     * updateLabelPos places the pet beside the unit and may change the mirroring, the mirrored
     * flag is then passed to setVisible as paintBodyAt does, and nextFrame advances one frame per
     * paint.
     */
    public void paintPet(Graphics g) {
        if (petType == -1) {
            return;
        }
        if (SceneManager.getInstance().isActive()) {
            return;
        }
        updateLabelPos();
        petSprite.setVisible(mirrored);
        petSprite.setX(labelPosX);
        petSprite.setY(labelPosY);
        petSprite.draw(g);
        petSprite.nextFrame();
    }

    /**
     * Tabs 1 and 2 hide both name and title. The name is centered on the unit with anchor 33,
     * horizontal center plus bottom, and lifted by rank and labelY. For example, posY 200, camera
     * y 100, rank 65 and labelY 10 give a baseline y of 25.
     */
    public void drawLabel(Graphics g) {
        switch (BattleManager.getTabIndex()) {
            case 1:
            case 2:
                break;
            default:
                int i = posX - TileMap.getCameraX();
                int j = (posY - TileMap.getCameraY() - getRank()) - labelY;
                g.setColor(colorPalette[colorIndex][0]);
                g.drawString(name, i, j, 33);
                paintTitle(g);
                break;
        }
    }

    /**
     * Draws the outlined versions of name and title. Unlike drawLabel, it does not check the tab
     * index.
     */
    public void drawHud(Graphics g) {
        paintNameOutline(g);
        paintTitleOutline(g);
    }

    /**
     * Returns when there is no description. Otherwise it draws the description in the first
     * palette color, centered and lifted by rank and labelBaseOffset, so it sits below the name
     * whenever initLabel gave the name a larger labelY.
     */
    public void paintTitle(Graphics g) {
        if (description == null || description.equals("")) {
            return;
        }
        int i = posX - TileMap.getCameraX();
        int j = (posY - TileMap.getCameraY() - getRank()) - labelBaseOffset;
        g.setColor(colorPalette[colorIndex][0]);
        g.drawString(description, i, j, 33);
    }

    /**
     * Draws an outline: the name is drawn four times in the second palette color, shifted one
     * pixel left, right, up and down, then once in the first color on top. colorIndex has to be a
     * valid row of colorPalette.
     */
    public final void paintNameOutline(Graphics g) {
        int i = posX - TileMap.getCameraX();
        int j = (posY - TileMap.getCameraY() - getRank()) - labelY;
        g.setColor(colorPalette[colorIndex][1]);
        g.drawString(name, i - 1, j, 33);
        g.drawString(name, i + 1, j, 33);
        g.drawString(name, i, j - 1, 33);
        g.drawString(name, i, j + 1, 33);
        g.setColor(colorPalette[colorIndex][0]);
        g.drawString(name, i, j, 33);
    }

    /**
     * Uses the same outline method as paintNameOutline, but places the four copies at the diagonal
     * offsets, and it draws only when a description exists.
     */
    public final void paintTitleOutline(Graphics g) {
        if (description == null || description.equals("")) {
            return;
        }
        int i = posX - TileMap.getCameraX();
        int j = (posY - TileMap.getCameraY() - getRank()) - labelBaseOffset;
        g.setColor(colorPalette[colorIndex][1]);
        g.drawString(description, i - 1, j - 1, 33);
        g.drawString(description, i + 1, j + 1, 33);
        g.drawString(description, i - 1, j + 1, 33);
        g.drawString(description, i + 1, j - 1, 33);
        g.setColor(colorPalette[colorIndex][0]);
        g.drawString(description, i, j, 33);
    }

    /**
     * Fills a 30 by 15 rounded rectangle around (i, j). 15 / 2 is integer division, so the top is
     * j - 7, and the shape spans i - 16 to i + 14 across.
     */
    public static void paintShadowSmall(Graphics gg, int i, int j) {
        gg.setColor(4604481);
        gg.fillRoundRect(i - 16, j - 15 / 2, 30, 15, 30, 30);
    }

    /**
     * Fills a 50 by 20 rounded rectangle centered on (i, j), spanning i - 25 to i + 25 and j - 10
     * to j + 10.
     */
    public static void paintShadowLarge(Graphics gg, int i, int j) {
        gg.setColor(4604481);
        gg.fillRoundRect(i - 50 / 2, j - 20 / 2, 50, 20, 50, 30);
    }

    /**
     * Draws nothing when inactive. Otherwise it hands base index 26 to paintHpBar, which adds
     * positionX and paints the avatar renderer at (i, j).
     */
    public void drawAt(Graphics g, int i, int j, boolean flag) {
        if (!active) {
            return;
        } else {
            paintHpBar(g, i, j, 26, flag);
            return;
        }
    }

    /**
     * Phase 0 body: the screen position is the world position minus the camera, then the small
     * shadow, the selection mark and the avatar are drawn in that order, so later layers cover
     * earlier ones. The setColor(0) call is replaced by the shadow's own color.
     */
    public void paintBack(Graphics g) {
        int i = posX - TileMap.getCameraX();
        int j = posY - TileMap.getCameraY();
        g.setColor(0);
        paintShadowSmall(g, i, j);
        drawSelected(g, i, j);
        drawAt(g, i, j);
    }

    /**
     * Phases 1 and 2: the large shadow, the selection mark, then the mount with the avatar
     * attached, drawn in that order so later layers cover earlier ones.
     */
    public void paintFront(Graphics g) {
        int i = posX - TileMap.getCameraX();
        int j = posY - TileMap.getCameraY();
        g.setColor(0);
        paintShadowLarge(g, i, j);
        drawSelected(g, i, j);
        paintBodyAt(g, i, j);
    }

    /**
     * One tick. Phase 0 goes through walkAlongPath and phases 1 and 2 through updateIdleState,
     * which apply the same timer and one-shot rules. Then, when a walk is pending, followPath
     * takes one step. Other phases skip the timers but still move.
     */
    public void update() {
        switch (direction) {
            case 0:
                walkAlongPath();
                break;
            case 1:
            case 2:
                updateIdleState();
                break;
        }
        if (isMoving) {
            followPath();
        }
    }

    /**
     * Action 9 draws only the renderAnimation layer and the label, and action 8 adds
     * drawAnimation. Action 7 draws the unit without the name bar, and actions 0 to 6 and 10 draw
     * every layer. Actions outside these draw nothing.
     */
    public void paintByState(Graphics g) {
        switch (action) {
            default:
                break;

            case 9:
                renderAnimation(g);
                drawLabel(g);
                break;

            case 8:
                renderAnimation(g);
                drawLabel(g);
                drawAnimation(g);
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
                paintFront(g);
                drawLabel(g);
                paintOverlay(g);
                paintStatusBar(g);
                paintNameBar(g);
                break;

            case 7:
                paintFront(g);
                drawLabel(g);
                paintOverlay(g);
                paintStatusBar(g);
                break;
        }
    }

    /**
     * Tick rules for phases 1 and 2. One-shot actions 3, 4 and 5 fall back to 1, and action 6
     * falls back to 0, once isReady reports that the animation is done. Action 7 counts animTimer
     * down to 0, then switches to 8 with a fresh count of 8, and action 8 counts down to 9.
     * Actions 0 to 2 and 9 stay as they are.
     */
    public final void updateIdleState() {
        switch (action) {
            default:
                break;

            case 0:
            case 1:
            case 2:
                break;

            case 6:
                if (isReady()) {
                    setState((byte) 0);
                }
                break;

            case 4:
            case 5:
                if (isReady()) {
                    setState((byte) 1);
                }
                break;

            case 3:
                if (isReady()) {
                    setState((byte) 1);
                }
                break;

            case 8:
                animTimer--;
                if (animTimer <= 0) {
                    setState((byte) 9);
                }
                break;

            case 7:
                animTimer--;
                if (animTimer <= 0) {
                    setState((byte) 8);
                    animTimer = 8;
                }
                break;
        }
    }

    /**
     * Phase 0 version of paintByState, with the same action cases, but it uses paintBack, so the
     * small shadow and the avatar are drawn instead of the mount.
     */
    public void paintOverlay2(Graphics g) {
        switch (action) {
            default:
                break;

            case 9:
                renderAnimation(g);
                drawLabel(g);
                break;

            case 8:
                renderAnimation(g);
                drawLabel(g);
                drawAnimation(g);
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
                paintBack(g);
                drawLabel(g);
                paintOverlay(g);
                paintStatusBar(g);
                paintNameBar(g);
                break;

            case 7:
                paintBack(g);
                drawLabel(g);
                paintOverlay(g);
                paintStatusBar(g);
                break;
        }
    }

    /**
     * Phase 0 tick rules, the same as updateIdleState. Action 9 is listed but, like any unlisted
     * action, changes nothing.
     */
    public final void walkAlongPath() {
        switch (action) {
            default:
                break;

            case 9:
                break;

            case 8:
                animTimer--;
                if (animTimer <= 0) {
                    setState((byte) 9);
                }
                break;

            case 7:
                animTimer--;
                if (animTimer <= 0) {
                    setState((byte) 8);
                    animTimer = 8;
                }
                break;

            case 0:
            case 1:
            case 2:
                break;

            case 6:
                if (isReady()) {
                    setState((byte) 0);
                }
                break;

            case 4:
            case 5:
                if (isReady()) {
                    setState((byte) 1);
                }
                break;

            case 3:
                if (isReady()) {
                    setState((byte) 1);
                }
                break;
        }
    }

    /**
     * Turns a direction code into a pixel delta and applies it: 0 is -y, 1 is +y, 2 is -x, 3 is
     * +x, 4 to 7 are the diagonals, and 8 is one pixel on each negative axis. Any other code gives
     * a zero move, which still refreshes the tile through moveTo.
     */
    public void moveByDirection(int direction1) {
        int newX = 0;
        int newY = 0;

        // diagonal directions move 3/4 of a step on each axis
        switch (direction1) {
            case 0:                { newX = 0;              newY = -moveStep; }  break;
            case 1:                { newX = 0;              newY = moveStep;  }  break;
            case 2:                { newX = -moveStep;      newY = 0;         }  break;
            case 3:                { newX = moveStep;       newY = 0;         }  break;
            // Java division truncates toward zero, so with moveStep 5 each diagonal axis moves 15
            // / 4 = 3 pixels, and with moveStep 4 it moves exactly 3.
            case 4:                { newX = -moveStep*3/4;  newY = -moveStep*3/4;} break;
            case 5:                { newX = -moveStep*3/4;  newY = moveStep*3/4; }  break;
            case 6:                { newX = moveStep*3/4;   newY = -moveStep*3/4;} break;
            case 7:                { newX = moveStep*3/4;   newY = moveStep*3/4; }  break;
            case 8:                { newX = -1;             newY = -1;        }  break;
        }

        moveTo(newX, newY);
    }

    /**
     * The tile is derived from the new pixel position before that position is stored, so x and
     * y always match posX and posY after the call.
     */
    public final void moveTo(int deltaX, int deltaY) {
        int col = posX + deltaX;
        int row = posY + deltaY;
        MapTile point = TileMap.toTileCoords(col, row);
        x = point.offsetX;
        y = point.offsetY;
        posX = col;
        posY = row;
    }

    /**
     * Takes one path step. It ends the walk when the current tile is the target; otherwise it
     * skips path nodes equal to the current tile, heads toward the first different node, and moves
     * one moveStep per call. It depends on the path that setPath builds.
     */
    public final void stopMoving() {
        if (!isDifferentTile(x, y, targetX, targetY)) {

            setState((byte) 0);
            isMoving = false;
            return;
        }

        int newDirection;
        while (true) {
            // An exhausted path gives the value 8, which ends the walk below instead of moving.
            if (!path.hasMore()) {
                newDirection = 8;
                break;
            }
            int deltaX = path.getY() - x;
            int deltaY = path.getX() - y;
            // Nodes on the current tile are consumed, so the unit does not stall on its own tile.
            if (deltaY == 0 && deltaX == 0) {
                path.advance();
                continue;
            }
            // The Y delta of the path decides among 7, 6 and 3, and 3 moves along +x in
            // moveByDirection. The path is built with (y, x) order in setPath, and this
            // mapping has to stay consistent with that order.
            if (deltaY > 0) {
                // Example: deltaY 1 and deltaX -1 give 6, which moveByDirection turns into +3/4 of
                // a step on x and -3/4 on y.
                newDirection = deltaX > 0 ? 7 : deltaX < 0 ? 6 : 3;
                break;
            }
            if (deltaY < 0) {
                newDirection = deltaX > 0 ? 5 : deltaX < 0 ? 4 : 2;
                break;
            }
            if (deltaX > 0) {
                newDirection = 1;
                break;
            }
            if (deltaX < 0) {
                newDirection = 0;
                break;
            }
        }
        // Stops the walk and prints a message when no remaining path node differs from the current
        // tile.
        if (newDirection == 8) {
            setState((byte) 0);
            isMoving = false;
            System.out.println("Một điểm ngôi sao điểm không thể được di chuyển! ! !");
            return;
        }
        // Calling setState(10) only on a change of facing keeps the walk animation running between
        // steps. For facings 4 to 7, the facing switch inside setState matches no case, so only
        // action and looping are set.
        if (state != newDirection) {
            state = (byte) newDirection;
            setState((byte) 10);
        }
        moveByDirection(state);
    }

    public final void setMapLayer(GameObject GameObject) {
        mapLayer = GameObject;
    }

    public final GameObject getMapLayer() {
        return mapLayer;
    }

    /**
     * PathFinder takes (column, row): start (y, x), then target (offsetY, offsetX). The walk
     * state is set only when the unit is not already moving, so an ongoing walk animation is not
     * restarted.
     */
    public final void setPath(int i, int j) {
        MapTile point = TileMap.toTileCoords(i, j);
        path = new PathFinder(y, x, point.offsetY, point.offsetX, TileMap.collisionMap.cells);
        targetX = point.offsetX;
        targetY = point.offsetY;
        if (!isMoving) {
            isMoving = true;
            setState((byte) 10);
        }
    }

    /**
     * Clears isMoving without changing action or facing, so a looping walk animation keeps playing
     * until something else sets a state.
     */
    public final void stopAnimation2() {
        isMoving = false;
    }

    /**
     * Returns true unless both coordinates match; for example, (3, 4) against (3, 5) counts as
     * different.
     */
    public static boolean isDifferentTile(int i, int j, int k, int l) {
        if (i == k && j == l) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a facing 0 to 3 from tile (i, j) toward (k, l). Equal i and k decide by j against l
     * (2 or 3), and equal j and l decide by i against k (0 or 1). Otherwise the axis with the
     * smaller distance decides, and ties go to the j test. Example: (3, 3) to (5, 10) has
     * distances 2 and 7, so the i test runs and 3 < 5 gives 1. The same tile gives 2.
     */
    public static byte directionBetween(int i, int j, int k, int l) {
        int i1 = Math.abs(i - k);
        int j1 = Math.abs(j - l);
        if (i1 == 0) {
            return j >= l ? (byte) 2 : (byte) 3;
        }
        if (j1 == 0) {
            return i >= k ? (byte) 0 : (byte) 1;
        }
        if (i1 < j1) {
            return i >= k ? (byte) 0 : (byte) 1;
        } else {
            return j >= l ? (byte) 2 : (byte) 3;
        }
    }

    /**
     * Takes one straight-line step per update toward the target tile, without the path: the facing
     * comes from directionBetween, moveByDirection moves by moveStep, and moveTo refreshes the
     * tile. Because the arrival check runs before moving, the walk ends on the update after the
     * unit's tile first equals the target.
     */
    public void followPath() {
        if (paused) {
            return;
        }
        if (!isDifferentTile(x, y, targetX, targetY)) {
            setState((byte) 0);
            isMoving = false;
            return;
        }

        byte newDirection = directionBetween(x, y, targetX, targetY);
        if (state != newDirection) {
            state = newDirection;
            setState((byte) 10);
        }
        moveByDirection(state);
    }

    /**
     * Converts the pixel target to a tile target, so the unit walks until its tile matches, not to
     * the exact pixel. A new target during a walk replaces the old one without restarting the walk
     * state.
     */
    public final void setTarget(int i, int j) {
        MapTile point = TileMap.toTileCoords(i, j);
        targetX = point.offsetX;
        targetY = point.offsetY;
        if (!isMoving) {
            isMoving = true;
            setState((byte) 10);
        }
    }

    /**
     * The index comes straight from the attack result byte; readAttackResult filters out -1 before
     * this call.
     */
    public final void setHpBarValue(int i) {
        hpBar.setSequence(i);
    }

    /**
     * Resets statusSprite to sequence 0; whether it then draws depends on isFinished in
     * paintNameBar.
     */
    public final void clearStatusBar() {
        statusSprite.setSequence(0);
    }

    /**
     * Draws the avatar renderer, not hpBar: base index k plus positionX is passed to paintSequence
     * at (i, j), and flag goes to setVisible. drawAt passes 26 as the base.
     */
    public final void paintHpBar(Graphics g, int i, int j, int k, boolean flag) {
        k = k + positionX;
        renderer.setVisible(flag);
        renderer.setX(i);
        renderer.setY(j);
        renderer.paintSequence(g, k);
    }

    /**
     * hpBar follows the unit's screen position, and it is drawn and advanced one frame per paint
     * for as long as isFinished reports false.
     */
    public final void paintStatusBar(Graphics g) {
        int i = posX - TileMap.getCameraX();
        int j = posY - TileMap.getCameraY();
        if (!hpBar.isFinished()) {
            hpBar.setX(i);
            hpBar.setY(j);
            hpBar.draw(g);
            hpBar.nextFrame();
        }
    }

    /**
     * Works like paintStatusBar for statusSprite, but it is also skipped while the SceneManager
     * instance is active, and a skipped paint does not advance the frame.
     */
    public final void paintNameBar(Graphics g) {
        if (!statusSprite.isFinished()) {
            if (SceneManager.getInstance().isActive()) {
                return;
            }
            int i = posX - TileMap.getCameraX();
            int j = posY - TileMap.getCameraY();
            statusSprite.setX(i);
            statusSprite.setY(j);
            statusSprite.draw(g);
            statusSprite.nextFrame();
        }
    }

    /**
     * Draws the mount at (i, j) with the avatar attached, then advances both the mount and the
     * avatar by one frame. Afterwards, the world posX and posY are passed to the body sprite's
     * setWidth and setHeight.
     */
    public final void paintBodyAt(Graphics g, int i, int j) {
        bodySprite.setVisible(mirrored);
        bodySprite.setX(i);
        bodySprite.setY(j);
        bodySprite.draw(g);
        bodySprite.nextFrame();
        renderer.nextFrame();
        bodySprite.setWidth(posX);
        bodySprite.setHeight(posY);
    }

    /**
     * The body sequence is the base plus shieldValue: base 0 for standing and for the one-shot
     * actions, and 1 for walking. Example: shield 1 gives shieldValue 4, so walking plays sequence
     * 5.
     */
    private void setBodyOffset(int i) {
        i += shieldValue;
        bodySprite.setSequence(i);
    }

    /**
     * Returns action, the current animation state, not the facing held in state.
     */
    public byte getState2() {
        return action;
    }

    /**
     * action is stored first and is kept even when nothing else changes. The animation is then
     * chosen from phase (direction), action and facing (state). Directions 2 and 3 also force
     * mirroring off or on, and any direction outside 0 to 3 leaves the current animation
     * untouched. States 0, 1, 2, 10 and 7 loop.
     * States 3 to 6 play once so isReady can later end them. State 8 calls stopAnimation in
     * every phase. State 9, and any phase other than 0 to 2, only store action.
     */
    public void setState(byte byte0) {
        action = byte0;
        // Phase 0 drives only the avatar renderer. The number passed to moveBy is 0 for idle and
        // action 7, 4 for action 1, 2 for walking, and 6, 7, 8 and 12 for the one-shot actions 3
        // to 6.
        switch (getPhase()) {
            case 0:
                switch (byte0) {
                    case 0:
                        renderer.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(0);
                                break;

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

                    case 1:
                        renderer.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(4);
                                break;

                            case 1:
                                moveBy(4);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(4);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(4);
                                break;
                        }
                        break;

                    case 2:
                    case 10:
                        renderer.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(2);
                                break;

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

                    case 3:
                        renderer.setLooping(false);
                        switch (state) {
                            case 0:
                                moveBy(6);
                                break;

                            case 1:
                                moveBy(6);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(6);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(6);
                                break;
                        }
                        break;

                    case 4:
                        renderer.setLooping(false);
                        switch (state) {
                            case 0:
                                moveBy(7);
                                break;

                            case 1:
                                moveBy(7);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(7);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(7);
                                break;
                        }
                        break;

                    case 5:
                        renderer.setLooping(false);
                        switch (state) {
                            case 0:
                                moveBy(8);
                                break;

                            case 1:
                                moveBy(8);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(8);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(8);
                                break;
                        }
                        break;

                    case 6:
                        renderer.setLooping(false);
                        switch (state) {
                            case 0:
                                moveBy(12);
                                break;

                            case 1:
                                moveBy(12);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(12);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(12);
                                break;
                        }
                        break;

                    case 7:
                        renderer.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(0);
                                break;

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
                        // Action 8 skips the facing switch entirely, so mirroring and looping are
                        // not changed here.
                        stopAnimation();
                        break;
                }
                break;

            // Phase 1 also sets the mount. The avatar numbers are 14 for idle, walking and action
            // 7, 16 for action 1, and 18, 19, 20 and 24 for the one-shot actions. The body plays
            // its walking offset 1 only for actions 2 and 10, and it always loops, even when the
            // avatar plays once.
            case 1:
                switch (byte0) {
                    case 0:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(14);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 1:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(16);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(16);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(16);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(16);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 2:
                    case 10:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(14);
                                setBodyOffset(1);
                                break;

                            case 1:
                                moveBy(14);
                                setBodyOffset(1);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(14);
                                setBodyOffset(1);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(14);
                                setBodyOffset(1);
                                break;
                        }
                        break;

                    case 3:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(18);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(18);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(18);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(18);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 4:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(19);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(19);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(19);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(19);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 5:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(20);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(20);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(20);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(20);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 6:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(24);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(24);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(24);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(24);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 7:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(14);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(14);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 8:
                        stopAnimation();
                        break;
                }
                break;

            // Phase 2 uses the phase 0 avatar numbers, except that walking uses 0 instead of 2,
            // and it adds the same mount body offsets as phase 1.
            case 2:
                switch (byte0) {
                    case 0:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(0);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 1:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(4);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(4);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(4);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(4);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 2:
                    case 10:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(0);
                                setBodyOffset(1);
                                break;

                            case 1:
                                moveBy(0);
                                setBodyOffset(1);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(0);
                                setBodyOffset(1);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(0);
                                setBodyOffset(1);
                                break;
                        }
                        break;

                    case 3:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(6);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(6);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(6);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(6);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 4:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(7);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(7);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(7);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(7);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 5:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(8);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(8);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(8);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(8);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 6:
                        renderer.setLooping(false);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(12);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(12);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(12);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(12);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 7:
                        renderer.setLooping(true);
                        bodySprite.setLooping(true);
                        switch (state) {
                            case 0:
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 1:
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 2:
                                setMirrored(false);
                                moveBy(0);
                                setBodyOffset(0);
                                break;

                            case 3:
                                setMirrored(true);
                                moveBy(0);
                                setBodyOffset(0);
                                break;
                        }
                        break;

                    case 8:
                        stopAnimation();
                        break;
                }
                break;
        }
    }

    /**
     * Places the pet relative to the unit's screen position and sets the mirroring from the
     * facing. Facing 2 puts the pet to the right with mirroring off, facing 3 puts it to the left
     * with mirroring on, facing 1 sets x only while labelPosX is still 0, facing 0 updates only y,
     * and other facings change nothing. Phase 0 uses offsets of 25 and 5 pixels, and phases 1 and
     * 2 use 30 and 15. Example: screen (100, 80), phase 1, facing 3 gives (70, 65).
     */
    public final void updateLabelPos() {
        int i = posX - TileMap.getCameraX();
        int j = posY - TileMap.getCameraY();
        switch (getPhase()) {
            case 0:
                switch (state) {
                    default:
                        break;

                    case 0:
                        labelPosY = j - 5;
                        break;

                    case 1:
                        if (labelPosX == 0) {
                            labelPosX = i + 25;
                        }
                        labelPosY = j - 5;
                        break;

                    case 2:
                        labelPosX = i + 25;
                        labelPosY = j - 5;
                        setMirrored(false);
                        break;

                    case 3:
                        labelPosX = i - 25;
                        labelPosY = j - 5;
                        setMirrored(true);
                        break;
                }
                break;

            case 1:
            case 2:
                switch (state) {
                    default:
                        break;

                    case 0:
                        labelPosY = j - 15;
                        break;

                    case 1:
                        if (labelPosX == 0) {
                            labelPosX = i + 30;
                        }
                        labelPosY = j - 15;
                        break;

                    case 2:
                        labelPosX = i + 30;
                        labelPosY = j - 15;
                        setMirrored(false);
                        break;

                    case 3:
                        labelPosX = i - 30;
                        labelPosY = j - 15;
                        setMirrored(true);
                        break;
                }
                break;
        }
    }

    /**
     * The phase is kept in the inherited direction field. readEquipment sets it before setState,
     * so setState picks the matching animation branch.
     */
    public void setPhase(byte phase) {
        this.direction = phase;
    }

    public byte getPhase() {
        return direction;
    }

    public void onIdle() {
    }

    /**
     * Reads a count of skin groups; each group is a pack id, an item count and that many int
     * codes. The codes become PNG names that SpriteCache loads, and the renderer binds them to the
     * group ids of the pack. A count of 0 or less reads nothing more, and a negative item count
     * makes new int[] throw NegativeArraySizeException.
     */
    public final void readSkinData(ByteStream ign) {
        byte skinCount = ign.readByte();
        for (int i = 0; i < skinCount; i++) {
            byte packId = ign.readByte();
            byte equipNum = ign.readByte();
            int equip[] = new int[equipNum];
            for (int event_kind = 0; event_kind < equipNum; event_kind++) {
                equip[event_kind] = ign.readInt();
            }

            int nums[] = ImageCodes.getGroupIds(packId);
            String filenames[] = ImageCodes.toPngNames(equip);
            SpriteCache.loadEquips(filenames);
            renderer.bindParts(nums, SpriteCache.equipCache, filenames);
        }

    }

    /**
     * A false flag means no mount: phase 0, idle action and rank 40, which lifts the labels by 40
     * pixels. Otherwise rank 65 is set, a kind code, a horse id and a shield byte are read, the
     * mount is built around the avatar, and only then are phase and action set.
     */
    public final void readEquipment(ByteStream ign) {
        boolean isVisible = ign.readBoolean();
        if (!isVisible) {
            setPhase((byte) 0);
            setState((byte) 0);
            setRank(40);
            return;
        }
        setRank(65);
        byte code = ign.readByte();
        byte petCornType = ImageCodes.getKind(code);
        byte horseId = ign.readByte();
        byte shield = ign.readByte();
        // shieldValue has to be set before the setState call below, because setBodyOffset in
        // phases 1 and 2 adds it to the body sequence.
        shieldValue = shield << 2;
        StageData horse = SpriteCache.getHorse(horseId);
        bodySprite.setup(horse.frames, horse.info);
        // Attaches the avatar renderer as part 100 of the mount, so the single bodySprite.draw
        // call in paintBodyAt shows both.
        bodySprite.setSpecialPart(100, renderer);
        // The phase comes from ImageCodes.getKind of the code byte. A value outside 0 to 2 makes
        // setState store only action and makes draw paint only the pet.
        setPhase(petCornType);
        setState((byte) 0);
    }

    /**
     * Consumes one byte and discards it; readUnusedOption does the same.
     */
    public static void readUnusedFlag(ByteStream stream) {
        stream.readByte();
    }

    public static void readUnusedOption(ByteStream stream) {
        stream.readByte();
    }

    /**
     * Zeroes the five entries, then copies the first five entries of values, ignoring any extra
     * ones. A values array shorter than five throws ArrayIndexOutOfBoundsException partway through
     * the copy.
     */
    public final void setStatsA(int values[]) {
        int allLength = statsA.length;
        for (int i = 0; i < allLength; i++) {
            statsA[i] = 0;
        }

        for (int j = 0; j < allLength; j++) {
            statsA[j] = values[j];
        }

    }

    /**
     * Follows the same rule as setStatsA, for the array that getTargets returns.
     */
    public final void setStatsB(int values[]) {
        int allLength = statsB.length;
        for (int i = 0; i < allLength; i++) {
            statsB[i] = 0;
        }

        for (int j = 0; j < allLength; j++) {
            statsB[j] = values[j];
        }

    }

    /**
     * Returns the internal statsA array itself, so changes the caller makes show up in this unit.
     */
    public final int[] getPosition() {
        return statsA;
    }

    public final int[] getTargets() {
        return statsB;
    }

    public int getSpeed() {
        return getSpeedLevel();
    }

    /**
     * Stores the value with setSpeedLevel, which getSpeed returns. readState passes the level short
     * here.
     */
    public void setLevel(int i) {
        setSpeedLevel(i);
    }

    public AnimationPlayer getBodySprite() {
        return bodySprite;
    }

    /**
     * Returns the avatar renderer, the same player that bodySprite carries as part 100.
     */
    public AnimationPlayer getMoveBehavior() {
        return renderer;
    }

    /**
     * Loads the same count of 8 that startRespawn uses; the argument does not affect the value.
     */
    public final void resetAnimTimer(int i) {
        animTimer = 8;
    }

    public final int getShieldValue() {
        return shieldValue;
    }

    /**
     * With no description, the name sits 10 pixels above the rank offset. With a description, the
     * name moves up by the font height plus 10, and the description takes the 10-pixel slot under
     * it. Example: font height 14 puts the name at 24 and the title at 10.
     */
    public final void initLabel() {
        if (description == null || description.equals("")) {
            labelX = 0;
            labelY = 10;
            return;
        } else {
            labelAlign = 0;
            labelBaseOffset = 10;
            labelX = 0;
            labelY = GameCanvas.fontHeight + 10;
            return;
        }
    }
}
