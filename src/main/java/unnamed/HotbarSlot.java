/*
 * Models one 16 by 16 hotbar cell. paint draws its icon, stack count, a cooldown overlay and
 * flashing coloured borders. tick advances the cooldown, wait and flash counters, and onClick
 * turns a click into network messages or local UI actions. paint only reads the counters that tick
 * and the start methods leave behind, so each tick call moves overlays and flashes one step. A
 * slot acts on a click only in state 0, where subState and skillId choose what happens. Position,
 * icon, cooldown length and the other inputs come in through setters before use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class HotbarSlot {
    /**
     * Slot mode: 0 is ready, 2 counts down cooldownLeft and 3 counts down a fixed 12-tick wait;
     * any other value draws no icon or overlay, only flash borders.
     */
    private int state;
    private int stackCount;
    private int iconIndex;
    /**
     * Read as a skill id, an id sent to the server, or a menu action number, depending on
     * subState.
     */
    private int skillId;
    private int cooldownLeft;
    private int cooldownMax;
    /**
     * yellowTimer, redTimer and greenTimer count the ticks left in each flash; paint alternates
     * the colour with white by their parity.
     */
    private int yellowTimer;
    private int redTimer;
    private int greenTimer;
    private int cooldownTimer;
    private int posX;
    private int posY;
    private boolean flashYellow;
    private boolean flashRed;
    private boolean flashGreen;
    /**
     * When set, onClick calls BattleManager.updateSkills before sending a skill.
     */
    private boolean busy;
    /**
     * Picks the onClick branch for a ready slot: 0 checks stackCount and sends skillId, 1 and 3
     * send a skill, and 2 runs a menu action.
     */
    private int subState;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int value;

    public HotbarSlot() {
        this.subState = 0;
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            default:
                break;
            case 0: {
                this.drawIcon(graphics, this.posX, this.posY);
                this.drawStackCount(graphics, this.posX, this.posY);
                break;
            }
            case 2: {
                // A zero cooldownMax skips the icon and overlay in this state, since the overlay
                // height divides by it; the flash borders are still drawn.
                if (this.cooldownMax == 0) {
                    break;
                }
                this.drawIcon(graphics, this.posX, this.posY);
                this.drawStackCount(graphics, this.posX, this.posY);
                // The overlay shrinks as the cooldown runs: cooldownMax 30 with 15 left gives
                // 15*16/30 = 8 of the 16 pixels.
                int fillHeight = this.cooldownLeft * 16 / this.cooldownMax;
                UiPainter.fillTiled(graphics, this.posX, this.posY, 16, fillHeight);
                break;
            }
            case 3: {
                this.drawIcon(graphics, this.posX, this.posY);
                this.drawStackCount(graphics, this.posX, this.posY);
                // The wait always spans 12 ticks, so 12 left fills all 16 pixels and 6 left fills
                // 8.
                int fillHeight = this.cooldownTimer * 16 / 12;
                UiPainter.fillTiled(graphics, this.posX, this.posY, 16, fillHeight);
            }
        }
        // Borders are drawn red, then yellow, then green, so when flashes overlap the later colour
        // covers the earlier one.
        if (this.flashRed) {
            int x = this.posX;
            int y = this.posY;
            // Starting from 4, the frames show the colour, white, the colour, then white, before
            // tick clears the flag at 0.
            if (this.redTimer % 2 == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }
            // A drawRect of width and height 15 outlines 16 pixels each way, matching the icon
            // cell.
            graphics.drawRect(x, y, 15, 15);
        }
        if (this.flashYellow) {
            int x = this.posX;
            int y = this.posY;
            if (this.yellowTimer % 2 == 0) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawRect(x, y, 15, 15);
        }
        if (this.flashGreen) {
            int x = this.posX;
            int y = this.posY;
            if (this.greenTimer % 2 == 0) {
                graphics.setColor(65280);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawRect(x, y, 15, 15);
        }
    }

    private void drawIcon(Graphics graphics, int n, int n2) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (n, n2) is the icon's top-left corner.
        graphics.drawImage(UIImages.itemIcons[this.iconIndex], n, n2, 20);
    }

    private void drawStackCount(Graphics graphics, int n, int n2) {
        // An empty or negative stack covers the whole cell with the tiled fill, while a stack of
        // exactly 1 shows no number.
        if (this.stackCount <= 0) {
            UiPainter.fillTiled(graphics, n, n2, 16, 16);
            return;
        }
        if (this.stackCount == 1) {
            return;
        }
        // Counts above 1 go to UiPainter.drawProgressBar, anchored at the cell's right edge and 9
        // pixels down.
        UiPainter.drawProgressBar(graphics, 2, this.stackCount, n + 15, n2 + 9);
    }

    public final void tick() {
        switch (this.state) {
            case 2: {
                --this.cooldownLeft;
                // A cooldown and a wait end the same way: back to state 0 with a yellow flash to
                // mark the slot ready.
                if (this.cooldownLeft <= 0) {
                    this.state = 0;
                    this.startYellowFlash();
                }
                break;
            }
            case 3: {
                --this.cooldownTimer;
                if (this.cooldownTimer <= 0) {
                    this.state = 0;
                    this.startYellowFlash();
                }
            }
        }
        // Unlike the red and green timers, yellowTimer drops on every tick even when no flash is
        // running; startYellowFlash sets it back to 4 before it matters again.
        --this.yellowTimer;
        if (this.yellowTimer <= 0) {
            this.flashYellow = false;
        }
        if (this.flashRed) {
            --this.redTimer;
            if (this.redTimer <= 0) {
                this.flashRed = false;
            }
        }
        if (this.flashGreen) {
            --this.greenTimer;
            if (this.greenTimer <= 0) {
                this.flashGreen = false;
            }
        }
    }

    public final void startRedFlash() {
        this.redTimer = 4;
        this.flashRed = true;
    }

    public final void startCooldown() {
        // Restarts from cooldownMax even if a cooldown or wait is already running.
        this.cooldownLeft = this.cooldownMax;
        this.state = 2;
    }

    private void startYellowFlash() {
        this.flashYellow = true;
        this.yellowTimer = 4;
    }

    public final void beginWait() {
        // An active cooldown or wait is not restarted; from any other state a 12-tick wait begins.
        switch (this.state) {
            case 2: 
            case 3: {
                return;
            }
        }
        this.cooldownTimer = 12;
        this.state = 3;
    }

    public final void startGreenFlash() {
        this.greenTimer = 4;
        this.flashGreen = true;
    }

    public final void onClick() {
        switch (this.state) {
            // Clicks during a cooldown or wait are refused with a red flash and send nothing.
            case 2: 
            case 3: {
                this.startRedFlash();
                break;
            }
            case 0: {
                switch (this.subState) {
                    case 3: 
                    case 1: {
                        // Needs a selected object and shape from GameController. The first message
                        // carries the shape's position and state, and the second carries the
                        // target's typeId, the skill id and the shape state again.
                        int skill = this.skillId;
                        if (this.busy) {
                            BattleManager.updateSkills();
                        }
                        ByteStream moveStream = new ByteStream();
                        GameObject selected = GameController.getSelectedObject();
                        PetBattler shape = GameController.getSelectedShape();
                        moveStream.writeInt(shape.posX);
                        moveStream.writeInt(shape.posY);
                        moveStream.writeByte(shape.state);
                        NetworkClient.getInstance().sendCommandWithBody(262146, moveStream);
                        ByteStream skillStream = new ByteStream();
                        // The action byte is read after setSeekingTarget(false), so it holds the
                        // state as that call leaves it.
                        shape.setSeekingTarget(false);
                        byte action = shape.state;
                        int typeId = selected.typeId;
                        skillStream.writeInt(typeId);
                        skillStream.writeInt(skill);
                        skillStream.writeByte(action);
                        NetworkClient.getInstance().sendCommandWithBody(262147, skillStream);
                        break;
                    }
                    case 0: {
                        int itemId = this.skillId;
                        // With no stack left the click is refused with a red flash and nothing is
                        // sent.
                        if (this.stackCount <= 0) {
                            this.startRedFlash();
                            break;
                        }
                        // A bare command goes out first, then skillId as one int in a second
                        // message.
                        NetworkClient.getInstance().sendCommand(2031623);
                        ByteStream stream = new ByteStream();
                        stream.writeInt(itemId);
                        NetworkClient.getInstance().sendCommandWithBody(1376260, stream);
                        stream.reset();
                        break;
                    }
                    case 2: {
                        switch (this.skillId) {
                            // Cases 1 to 4 set facing skillId - 1, force state 2 and set the
                            // matching body offset. A changed facing always reapplies state 2.
                            case 1: {
                                if (GameController.getSelectedShape().state != 0) {
                                    GameController.getSelectedShape().state = 0;
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                if (GameController.getSelectedShape().getState2() != 2) {
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                GameController.getSelectedShape().setBodyOffset(0);
                                break;
                            }
                            case 2: {
                                if (GameController.getSelectedShape().state != 1) {
                                    GameController.getSelectedShape().state = 1;
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                if (GameController.getSelectedShape().getState2() != 2) {
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                GameController.getSelectedShape().setBodyOffset(1);
                                break;
                            }
                            case 3: {
                                if (GameController.getSelectedShape().state != 2) {
                                    GameController.getSelectedShape().state = 2;
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                if (GameController.getSelectedShape().getState2() != 2) {
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                GameController.getSelectedShape().setBodyOffset(2);
                                break;
                            }
                            case 4: {
                                if (GameController.getSelectedShape().state != 3) {
                                    GameController.getSelectedShape().state = 3;
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                if (GameController.getSelectedShape().getState2() != 2) {
                                    GameController.getSelectedShape().setState((byte)2);
                                }
                                GameController.getSelectedShape().setBodyOffset(3);
                                break;
                            }
                            case 5: {
                                // Actions 5, 8, 9 and 12 show the waiting indicator and then send
                                // a bare command.
                                GameCanvas.showWaiting();
                                NetworkClient.getInstance().sendCommand(983047);
                                break;
                            }
                            case 6: {
                                // The map is reset to its default level before the request goes
                                // out.
                                WorldMap.getInstance().setLevel(WorldMap.getInstance().getDefaultLevel(), true);
                                GameCanvas.showWaiting();
                                NetworkClient.getInstance().sendCommand(1572865);
                                break;
                            }
                            case 7: {
                                UiFormLoader.getInstance().loadFormFiles("/ui/dat/NPCList.ui", 62, true, "/ui/dat/NPCList.dat");
                                break;
                            }
                            case 8: {
                                GameCanvas.showWaiting();
                                NetworkClient.getInstance().sendCommand(393217);
                                break;
                            }
                            case 9: {
                                GameCanvas.showWaiting();
                                NetworkClient.getInstance().sendCommand(1245194);
                                break;
                            }
                            case 10: {
                                // Each label is paired with the command id at the same index.
                                BattleManager.showList(new String[]{"Th\u01b0", "Incoming mail"}, new int[]{589843, 589829});
                                break;
                            }
                            case 11: {
                                PopupDialog.show(0, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a m\u1edf", "X\u00e1c \u0111\u1ecbnh", "", 0, 0);
                                break;
                            }
                            case 12: {
                                GameCanvas.showWaiting();
                                NetworkClient.getInstance().sendCommand(1179652);
                                break;
                            }
                            case 13: {
                                // Without a guild (id 0), a popup is shown and no request is sent;
                                // otherwise the body is a 0 byte followed by the guild id.
                                if (GameController.selectedShape.getGuildId() == 0) {
                                    PopupDialog.show(0, "B\u1ea1n kh\u00f4ng c\u00f3 m\u1ed9t guid, xin vui l\u00f2ng tham gia guid.", "X\u00e1c \u0111\u1ecbnh", null, 0, 0);
                                    break;
                                }
                                ByteStream guildStream = new ByteStream();
                                guildStream.writeByteFromInt(0);
                                guildStream.writeInt(GameController.selectedShape.getGuildId());
                                NetworkClient.getInstance().sendCommandWithBody(917516, guildStream);
                                break;
                            }
                            case 14: {
                                // The local page switch and the byte sent carry the same number, 1
                                // here and 0 for action 15.
                                BattleManager.selectSkillPage(1);
                                ByteStream pageStream = new ByteStream();
                                pageStream.writeByteFromInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(1376264, pageStream);
                                break;
                            }
                            case 15: {
                                BattleManager.selectSkillPage(0);
                                ByteStream pageStream = new ByteStream();
                                pageStream.writeByteFromInt(0);
                                NetworkClient.getInstance().sendCommandWithBody(1376264, pageStream);
                                break;
                            }
                            case 16: {
                                // Falls through into default, which only breaks.
                                BattleManager.cycleSideIcon();
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The setters only store values; tick, paint and onClick read them on their next call.
     */
    public final void setSkillId(int n) {
        this.skillId = n;
    }

    public final void setIconIndex(int n) {
        this.iconIndex = n;
    }

    public final void setCooldownMax(int n) {
        this.cooldownMax = n;
    }

    public final void setSubState(int n) {
        this.subState = n;
    }

    public final int getSubState() {
        return this.subState;
    }

    public final void setPosX(int n) {
        this.posX = n;
    }

    public final void setPosY(int n) {
        this.posY = n;
    }

    public final int getValue() {
        return this.value;
    }

    public final int getSkillId() {
        return this.skillId;
    }

    public final void setBusy(boolean bl) {
        this.busy = bl;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setStackCount(int n) {
        this.stackCount = n;
    }

    public final void setValue(int n) {
        this.value = n;
    }
}
