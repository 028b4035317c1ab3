/*
 * Runs three scripted tutorial flows as small step machines inside one shared singleton, and
 * setMode picks which flow runs. handleInput moves the chosen flow's step counter forward when the
 * expected key arrives, usually only after SceneManager reports an active scene. Each move sends a
 * network command, opens or closes a menu, or pops a scene. updateBounds works out a hint
 * rectangle for the current step from the screen size, the battle menu grid, the info popup or the
 * option menu. paint draws the step's hint bubble above that rectangle, and handlePointer turns a
 * tap inside it into a key press; each flow's final step clears active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

/**
 * Only one instance exists, created lazily by getInstance, so every caller shares the mode, step
 * and rectangle state below.
 */
public final class TutorialGuide {

    /**
     * Assigned only inside getInstance, on the first call, and never reassigned afterwards.
     */
    private static TutorialGuide instance;

    /**
     * Selects the flow, 0, 1 or 2. Any other value matches no case in paint, handleInput,
     * handlePointer or updateBounds, so nothing happens although active is true.
     */
    private int mode;
    /**
     * One step counter per flow. Each is reset to 0 only by setMode for its own flow and advanced
     * only by handleInput. Flow 0 runs steps 0 to 6, and flows 1 and 2 run steps 0 to 4.
     */
    private int modeOneStep;
    private int modeTwoStep;
    private int modeThreeStep;

    /**
     * Cached bubble for drawText, shared by all steps. It is rebuilt only when a different markup
     * string is requested.
     */
    private ItemLayout hintText;
    /**
     * Set by setMode and cleared by the last step of each flow. Only paint checks it; handleInput,
     * handlePointer and updateBounds run on their own switches regardless.
     */
    private boolean active;
    /**
     * Single-item menu shared by all flows. One step fills and shows it, the next step paints it
     * and measures it for the hint, and that step then hides it with popAndHide.
     */
    private SelectionMenu optionMenu = new SelectionMenu();

    /**
     * The hint rectangle is written only by updateBounds. paint anchors the bubble on it and
     * handlePointer tests taps against it, so both rely on the most recent updateBounds call after
     * a step change.
     */
    private int hintX;
    private int hintY;
    private int hintWidth;
    private int hintHeight;

    /**
     * Returns the same object on every call after the first, which creates it; no locking is done.
     */
    public static TutorialGuide getInstance() {
        if (instance == null) {
            instance = new TutorialGuide();
        }
        return instance;
    }

    /**
     * Draws nothing while inactive. Otherwise the flow and step pick the hint text. The first step
     * of every flow draws unconditionally, and so does step 1 of flows 1 and 2; all other steps
     * draw only while SceneManager reports an active scene.
     */
    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        } else {
            switch (this.mode) {
                case 0:
                    switch (this.modeOneStep) {
                        case 0:
                            this.drawText(g, "</#ffffff>按确认键接任务");
                            break;
                        case 1:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键查看任务");
                            }
                            break;
                        case 2:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键操作");
                            }
                            break;
                        case 3:
                            if (SceneManager.getInstance().isActive()) {
                                // The option menu is painted before the text, so in the steps
                                // where it is open the bubble lands on top of it.
                                this.optionMenu.paint(g);
                                this.drawText(g, "</#ffffff>按确认键继续");
                            }
                            break;
                        case 4:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键继续");
                            }
                            break;
                        case 5:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键操作");
                            }
                            break;
                        case 6:
                            if (SceneManager.getInstance().isActive()) {
                                this.optionMenu.paint(g);
                                this.drawText(g, "</#ffffff>按确认键继续");
                            }
                            break;
                    }
                    return;
                case 1:
                    switch (this.modeTwoStep) {
                        case 0:
                            this.drawText(g, "</#ffffff>请按下右软键调出菜单。");
                            break;
                        case 1:
                            this.drawText(g, "</#ffffff>按确认键继续");
                            break;
                        case 2:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键继续");
                            }
                            break;
                        case 3:
                            if (SceneManager.getInstance().isActive()) {
                                this.optionMenu.paint(g);
                                this.drawText(g, "</#ffffff>按确认键继续");
                            }
                            break;
                        case 4:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按右软键退出界面");
                            }
                            break;
                    }
                    return;
                // In flow 2, each drawn case returns directly. A case whose scene check fails
                // breaks out and falls into the outer default, which also just returns.
                case 2:
                    switch (this.modeThreeStep) {
                        case 0:
                            this.drawText(g, "</#ffffff>请按下右软键调出菜单。");
                            return;
                        case 1:
                            this.drawText(g, "</#ffffff>按确认键继续");
                            return;
                        case 2:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按确认键继续");
                                return;
                            }
                            break;
                        case 3:
                            if (SceneManager.getInstance().isActive()) {
                                this.optionMenu.paint(g);
                                this.drawText(g, "</#ffffff>按确认键继续");
                                return;
                            }
                            break;
                        case 4:
                            if (SceneManager.getInstance().isActive()) {
                                this.drawText(g, "</#ffffff>按右软键退出界面");
                                break;
                            }
                            break;
                        default:
                            break;
                    }

                default:
                    return;
            }
        }
    }

    /**
     * Advances at most one step per call. Each case tests its own key, performs its side effects
     * and only then writes the next step, so the new step acts on a later call. In checks written
     * as consumeKey(17) || consumeKey(14), key 14 is consumed only when key 17 was not.
     */
    public final void handleInput() {
        ByteStream body;
        switch (this.mode) {
            case 0:
                switch (this.modeOneStep) {
                    case 0:
                        // Step 0 does not wait for a scene: it sends the command and locks input
                        // at once. Step 1 unlocks input once SceneManager reports an active scene.
                        if (GameCanvas.consumeKey(14)) {
                            NetworkClient.getInstance().sendCommand(1966083);
                            this.modeOneStep = 1;
                            GameCanvas.setInputLocked(true);
                        }
                        break;

                    case 1:
                        if (SceneManager.getInstance().isActive()) {
                            // Input is unlocked on every call while the scene is active, before
                            // the key test, so the lock lasts only until the scene appears.
                            GameCanvas.setInputLocked(false);
                            if (GameCanvas.consumeKey(14)) {
                                // Steps 1, 3, 4 and 6 share one order: pop the scene first, then
                                // send a command whose body is the single int 1.
                                SceneManager.getInstance().popScene();
                                body = new ByteStream();
                                body.writeInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(983044, body);
                                this.modeOneStep = 2;
                            }
                        }
                        break;

                    case 2:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            // A one-item menu with value -1 is shown over the still-open scene;
                            // the confirm key in the next step pops that scene and hides the menu.
                            this.optionMenu.addItems(new String[]{"Ch\u1ea5p nh\u1eadn v\u00e0 ti\u0300m \u0111\u01b0\u01a1\u0300ng"}, new int[]{-1});
                            this.optionMenu.show();
                            this.modeOneStep = 3;
                        }
                        break;

                    case 3:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            SceneManager.getInstance().popScene();
                            body = new ByteStream();
                            body.writeInt(1);
                            NetworkClient.getInstance().sendCommandWithBody(983050, body);
                            // Input is locked again on the way to step 4, which releases it once
                            // the next scene is active, just as step 1 released the lock from step
                            // 0.
                            GameCanvas.setInputLocked(true);
                            this.optionMenu.popAndHide();
                            this.modeOneStep = 4;
                        }
                        break;

                    case 4:
                        if (SceneManager.getInstance().isActive()) {
                            GameCanvas.setInputLocked(false);
                            if (GameCanvas.consumeKey(14)) {
                                SceneManager.getInstance().popScene();
                                body = new ByteStream();
                                body.writeInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(983045, body);
                                this.modeOneStep = 5;
                            }
                        }
                        break;

                    case 5:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            this.optionMenu.addItems(new String[]{"Với nhiệm vụ"}, new int[]{-1});
                            this.optionMenu.show();
                            this.modeOneStep = 6;
                        }
                        break;

                    case 6:
                        if (SceneManager.getInstance().isActive()) {
                            // Unlike steps 2, 3 and 5, only key 14 finishes this step. It hides
                            // the menu shown in step 5 and clears active, which ends flow 0.
                            GameCanvas.setInputLocked(false);
                            if (GameCanvas.consumeKey(14)) {
                                SceneManager.getInstance().popScene();
                                body = new ByteStream();
                                body.writeInt(1);
                                NetworkClient.getInstance().sendCommandWithBody(983042, body);
                                this.optionMenu.popAndHide();
                                this.active = false;
                            }
                        }
                }
                break;

            case 1:
                modeTwo:
                switch (this.modeTwoStep) {
                    case 0:
                        // Key 18 opens the battle menu at 1, 1 with no scene check; flow 2 step 0
                        // does the same.
                        if (GameCanvas.consumeKey(18)) {
                            BattleManager.openMenuAt(1, 1);
                            this.modeTwoStep = 1;
                        }
                        break modeTwo;

                    case 1:
                        if (!GameCanvas.consumeKey(17) && !GameCanvas.consumeKey(14)) {
                            break modeTwo;
                        }

                        // Waiting indicator, closing the grid menu and command all happen before
                        // the step changes, so a second key press does not repeat them.
                        GameCanvas.showWaiting();
                        BattleManager.closeMenu();
                        NetworkClient.getInstance().sendCommand(393217);
                        this.modeTwoStep = 2;
                        break modeTwo;

                    case 2:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            this.optionMenu.addItems(new String[]{"Thiết bị"}, new int[]{-1});
                            this.optionMenu.show();
                            this.modeTwoStep = 3;
                        }
                        break modeTwo;

                    case 3:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            body = new ByteStream();
                            // The body is one byte, 0 here and 3 in flow 2. The menu is hidden
                            // before the command goes out.
                            body.writeByteFromInt(0);
                            this.optionMenu.popAndHide();
                            NetworkClient.getInstance().sendCommandWithBody(1966086, body);
                            this.modeTwoStep = 4;
                            break modeTwo;
                        }
                        break modeTwo;

                    case 4:
                        // Needs key 18 and an active scene. After popping the scene and sending
                        // the closing command it clears active; the fall-through into default only
                        // breaks.
                        if (SceneManager.getInstance().isActive() && GameCanvas.consumeKey(18)) {
                            SceneManager.getInstance().popScene();
                            NetworkClient.getInstance().sendCommand(1966087);
                            this.active = false;
                        }
                    default:
                        break modeTwo;
                }
                return;

            case 2:
                modeThree:
                switch (this.modeThreeStep) {
                    case 0:
                        if (GameCanvas.consumeKey(18)) {
                            BattleManager.openMenuAt(1, 1);
                            this.modeThreeStep = 1;
                            return;
                        }
                        break;

                    case 1:
                        if (!GameCanvas.consumeKey(17) && !GameCanvas.consumeKey(14)) {
                            break modeThree;
                        }

                        GameCanvas.showWaiting();
                        BattleManager.closeMenu();
                        NetworkClient.getInstance().sendCommand(393217);
                        this.modeThreeStep = 2;
                        return;

                    case 2:
                        if (SceneManager.getInstance().isActive()) {
                            PanelScreen panel;
                            // While the scene is active, every call looks up panel 0, takes its
                            // child 10 as an ItemRow, then selects and activates cell 3. This
                            // happens before the key test, so it repeats on each call until the
                            // step advances; a null panel skips it.
                            if ((panel = SceneManager.getInstance().findById(0)) != null) {
                                ItemRow row;
                                (row = (ItemRow) panel.findChildById(10)).isKeyPressed(3);
                                row.selectCell(3);
                                row.currentCell.activate(0, 0);
                            }

                            // Same key rule as flow 1 step 2: key 17, or key 14 when 17 was not
                            // pressed, shows the one-item menu.
                            if (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14)) {
                                this.optionMenu.addItems(new String[]{"Thiết bị"}, new int[]{-1});
                                this.optionMenu.show();
                                this.modeThreeStep = 3;
                                return;
                            }
                        }
                        break;

                    case 3:
                        if (SceneManager.getInstance().isActive() && (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14))) {
                            body = new ByteStream();
                            body.writeByteFromInt(3);
                            this.optionMenu.popAndHide();
                            NetworkClient.getInstance().sendCommandWithBody(1966086, body);
                            this.modeThreeStep = 4;
                            return;
                        }
                        break;

                    case 4:
                        if (SceneManager.getInstance().isActive() && GameCanvas.consumeKey(18)) {
                            SceneManager.getInstance().popScene();
                            this.active = false;
                            NetworkClient.getInstance().sendCommand(1966090);
                        }
                    default:
                        break modeThree;
                }
            default:
                return;
        }
    }

    /**
     * Turns a tap inside the current hint rectangle into a pressKey call. Steps 0 and 4 of flows 1
     * and 2 get key 18, which those steps test for; every other handled step gets key 14. Flow 0
     * uses key 14 at every step.
     */
    public final void handlePointer() {
        switch (this.mode) {
            case 0:
                if (GameCanvas.tapInRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight)) {
                    GameCanvas.pressKey(14);
                    return;
                }
                break;
            case 1:
                switch (this.modeTwoStep) {
                    case 0:
                    case 4:
                        if (GameCanvas.tapInRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight)) {
                            GameCanvas.pressKey(18);
                            return;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (GameCanvas.tapInRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight)) {
                            GameCanvas.pressKey(14);
                        }
                        break;
                }
                return;
            case 2:
                switch (this.modeThreeStep) {
                    case 0:
                    case 4:
                        if (GameCanvas.tapInRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight)) {
                            GameCanvas.pressKey(18);
                        }
                        return;
                    case 1:
                    case 2:
                    case 3:
                        if (GameCanvas.tapInRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight)) {
                            GameCanvas.pressKey(14);
                        }
                        return;
                }
                return;
        }
    }

    /**
     * Clears the rectangle, then sets it for the current step from one of four sources: a
     * screen-relative box, the battle menu cell, the info popup or the option menu bounds. Steps
     * that need a scene leave it at zero while none is active.
     */
    public final void updateBounds() {
        switch (this.mode) {
            case 0:
                // Resetting first means that a step whose scene check fails ends with an empty
                // rectangle, not the previous step's one.
                this.hintX = this.hintY = this.hintWidth = this.hintHeight = 0;
                switch (this.modeOneStep) {
                    case 0:
                        // A tenth of the width by a quarter of the height, centred. On a 240 by
                        // 320 screen it is 24 by 80 at (108, 120).
                        this.hintWidth = GameCanvas.screenWidth / 10;
                        this.hintHeight = GameCanvas.screenHeight / 4;
                        this.hintX = (GameCanvas.screenWidth - this.hintWidth) / 2;
                        this.hintY = (GameCanvas.screenHeight - this.hintHeight) / 2;
                        return;
                    case 1:
                        if (SceneManager.getInstance().isActive()) {
                            PanelScreen panel;
                            // Steps 1 and 4 cover child 7 of panel 4, cast to ScrollableListPanel,
                            // using the list's own position and size.
                            ScrollableListPanel list = (ScrollableListPanel) (panel = SceneManager.getInstance().findById(4)).findChildById(7);
                            this.hintX = list.x;
                            this.hintY = list.y;
                            this.hintWidth = list.width;
                            this.hintHeight = list.height;
                            return;
                        }
                        break;
                    case 2:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            this.hintX = popup.x;
                            this.hintY = popup.y;
                            // Covers only a box at the popup's origin, twice as wide as the popup
                            // is tall. A popup at (10, 200) with height 20 gives 40 by 20 at (10,
                            // 200).
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                        break;
                    case 3:
                        if (SceneManager.getInstance().isActive()) {
                            // The menu bounds are read as x, y, width and height from slots 0 to
                            // 3.
                            int[] bounds = this.optionMenu.getBounds();
                            this.hintX = bounds[0];
                            this.hintY = bounds[1];
                            this.hintWidth = bounds[2];
                            this.hintHeight = bounds[3];
                            return;
                        }
                        break;
                    case 4:
                        if (SceneManager.getInstance().isActive()) {
                            PanelScreen panel;
                            ScrollableListPanel list = (ScrollableListPanel) (panel = SceneManager.getInstance().findById(4)).findChildById(7);
                            this.hintX = list.x;
                            this.hintY = list.y;
                            this.hintWidth = list.width;
                            this.hintHeight = list.height;
                            return;
                        }
                        break;
                    case 5:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            this.hintX = popup.x;
                            this.hintY = popup.y;
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                        break;
                    case 6:
                        if (SceneManager.getInstance().isActive()) {
                            int[] bounds = this.optionMenu.getBounds();
                            this.hintX = bounds[0];
                            this.hintY = bounds[1];
                            this.hintWidth = bounds[2];
                            this.hintHeight = bounds[3];
                        }
                    default:
                        return;
                }
                return;
            case 1:
                this.hintX = this.hintY = this.hintWidth = this.hintHeight = 0;
                switch (this.modeTwoStep) {
                    case 0:
                        // A fixed 60 by 30 box in the bottom-right corner; on a 240 by 320 screen
                        // it sits at (180, 290).
                        this.hintWidth = 60;
                        this.hintHeight = 30;
                        this.hintX = GameCanvas.screenWidth - this.hintWidth;
                        this.hintY = GameCanvas.screenHeight - this.hintHeight;
                        return;
                    case 1:
                        // Battle-cell hint: the grid is centred on screen, then the box moves by
                        // whole cells plus gaps. With screenWidth 240, menuWidth 200, menuCol 2,
                        // buttonWidth 30, buttonGap 5 and menuPadX 0, hintX is 20 + 2 * 35 = 90.
                        this.hintX = (GameCanvas.screenWidth - BattleManager.menuWidth) / 2 + BattleManager.menuCol * (BattleManager.buttonWidth + BattleManager.buttonGap) + BattleManager.menuPadX;
                        // The vertical position follows the same pattern, using menuHeight,
                        // menuRow, buttonHeight and menuPadY.
                        this.hintY = (GameCanvas.screenHeight - BattleManager.menuHeight) / 2 + BattleManager.menuRow * (BattleManager.buttonHeight + BattleManager.buttonGap) + BattleManager.menuPadY;
                        this.hintWidth = BattleManager.buttonWidth;
                        this.hintHeight = BattleManager.buttonHeight;
                        return;
                    case 2:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            this.hintX = popup.x;
                            this.hintY = popup.y;
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                        break;
                    case 3:
                        if (SceneManager.getInstance().isActive()) {
                            int[] bounds = this.optionMenu.getBounds();
                            this.hintX = bounds[0];
                            this.hintY = bounds[1];
                            this.hintWidth = bounds[2];
                            this.hintHeight = bounds[3];
                            return;
                        }
                        break;
                    case 4:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            // right-aligned button area inside the popup
                            this.hintX = popup.x + popup.width - (popup.height * 2);
                            this.hintY = popup.y;
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                    default:
                        return;
                }
                return;
            case 2:
                // Flow 2 uses the same rectangles as flow 1, step for step.
                this.hintX = this.hintY = this.hintWidth = this.hintHeight = 0;
                switch (this.modeThreeStep) {
                    case 0:
                        this.hintWidth = 60;
                        this.hintHeight = 30;
                        this.hintX = GameCanvas.screenWidth - this.hintWidth;
                        this.hintY = GameCanvas.screenHeight - this.hintHeight;
                        return;
                    case 1:
                        this.hintX = (GameCanvas.screenWidth - BattleManager.menuWidth) / 2 + BattleManager.menuCol * (BattleManager.buttonWidth + BattleManager.buttonGap) + BattleManager.menuPadX;
                        this.hintY = (GameCanvas.screenHeight - BattleManager.menuHeight) / 2 + BattleManager.menuRow * (BattleManager.buttonHeight + BattleManager.buttonGap) + BattleManager.menuPadY;
                        this.hintWidth = BattleManager.buttonWidth;
                        this.hintHeight = BattleManager.buttonHeight;
                        return;
                    case 2:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            this.hintX = popup.x;
                            this.hintY = popup.y;
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                        break;
                    case 3:
                        if (SceneManager.getInstance().isActive()) {
                            int[] bounds = this.optionMenu.getBounds();
                            this.hintX = bounds[0];
                            this.hintY = bounds[1];
                            this.hintWidth = bounds[2];
                            this.hintHeight = bounds[3];
                            return;
                        }
                        break;
                    case 4:
                        if (SceneManager.getInstance().isActive()) {
                            HintPanel popup = SceneManager.getInstance().getCurrent().getInfoPopup();
                            this.hintX = popup.x + popup.width - (popup.height * 2);
                            this.hintY = popup.y;
                            this.hintWidth = popup.height * 2;
                            this.hintHeight = popup.height;
                            return;
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Draws the cached bubble anchored at the horizontal middle of the hint rectangle and 5 pixels
     * above its top edge. The anchor follows whatever rectangle updateBounds last set.
     */
    private void drawText(Graphics g, String text) {
        // The markup is re-parsed only when the text differs from the cached block, so repeated
        // frames reuse one ItemLayout.
        if (this.hintText == null || !this.hintText.hasName(text)) {
            MarkupTextRenderer.getInstance().parseText(text);
            this.hintText = MarkupTextRenderer.getInstance().buildBlock();
            // A block wider than half the screen is rebuilt by wrapping to that width; on a
            // 240-pixel screen the limit is 120.
            if (this.hintText.getWidth() > GameCanvas.screenWidth >> 1) {
                this.hintText = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth >> 1);
            }
        }

        // In flow 0 step 0 on a 240 by 320 screen, hintX 108 plus half of 24 gives x 120, and y is
        // 120 - 5 = 115.
        int textX = this.hintX + (this.hintWidth >> 1);
        int textY = this.hintY - 5;
        // blink: skip every fifth frame
        if (GameCanvas.frameCounter % 5 != 0) {
            UiPainter.drawBubble(g, this.hintText, textX, textY);
        }

    }

    /**
     * Starts or restarts a flow. It marks the guide active and resets only that flow's counter, so
     * the other flows keep their last step. The hint rectangle is left as the last updateBounds
     * call set it.
     */
    public final void setMode(int mode) {
        this.active = true;
        this.mode = mode;
        switch (mode) {
            case 0:
                this.modeOneStep = 0;
                break;
            case 1:
                this.modeTwoStep = 0;
                break;
            case 2:
                this.modeThreeStep = 0;
                break;
            // Any other value still stores mode and sets active, but resets no counter.
            default:
                return;
        }

    }

    /**
     * True from setMode until the last step of the running flow clears it.
     */
    public final boolean isActive() {
        return this.active;
    }
}
