/*
 * Draws the in-game HUD over the map each frame and turns key and touch input into skill use, menu
 * navigation and server commands. paint is the per-frame entry point. It draws the buff countdown,
 * minimap, player and target panels, status slots, skill bar, progress strip, popups, the three
 * SelectionMenu lists, the grid menu, a timed message bar and an effect bubble, and several of
 * these steps also advance their own timers, so their speed follows how often paint runs. Nearly
 * all state is static and shared: the update and handle methods change the menu, skill and shake
 * state that paint and the shake helpers read later. Menu choices end in runMenuAction,
 * runMainMenuAction, runItemMenuAction or runNpcMenuAction, which send numeric commands through
 * NetworkClient, load UI forms or show popups. The shake helpers bracket drawing in a fixed order:
 * startShake once, then each frame applyShake, drawing, restoreShake and stepShake.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class BattleManager {
    /**
     * Lazily created by getInstance. Only iconState, avatarImage, showStatusIcon, the message bar
     * and the effect bubble live in this one object; everything else is static.
     */
    private static BattleManager instance;
    public static boolean reopenPrivateChat = false;
    /**
     * Shared layer for popups, notices and slot overlays. spawnEffect and addEffectTarget feed it,
     * paint draws it, and disposeSkills advances its slots.
     */
    private static FloatingTextLayer effects = new FloatingTextLayer();
    /**
     * World coordinates of the last touch marker. paint subtracts the camera position, so the
     * marker stays on the touched map spot while the view scrolls.
     */
    private static int touchX, touchY;
    public static int chatTarget = 0;
    public static String chatRecipient = "";
    private static boolean touchPending;
    /**
     * Frames the touch marker has been shown. It runs from 0 up to pulseFrames.length, so the
     * marker lasts four paints before touchPending clears.
     */
    private static int touchFrame;
    private static int[] pulseFrames = {0, 1, 2, 1};
    private static int[] blinkFrames = {0, 1, 2, 1};
    /**
     * Vertical offsets in pixels that drawPulse adds in turn, bobbing the tip image down by 0, 2,
     * 4, 2 over four calls and then repeating.
     */
    private static int[] pulseOffsets = {0, 2, 4, 2};
    /**
     * Index into pulseOffsets. drawPulse wraps it using blinkFrames.length, which equals the
     * length of pulseOffsets at four entries, so the two arrays must keep the same length.
     */
    private static int pulseIndex;
    /**
     * Value for the bottom progress strip, set by setProgress. paint draws it as a share of 1920,
     * so 1920 fills the screen width and 0 or less draws only the background strip.
     */
    private static int progressValue;
    /**
     * Number of status rows that drawSlots draws. Every slot array below is read by the same
     * index, so each must hold at least this many entries.
     */
    public static int slotCount;
    public static String[] slotLabels;
    public static boolean[] slotActive;
    public static int[] slotIcons;
    public static int[] slotLevels;
    public static int[] slotValues;
    public static int[] slotMaxValues;
    public static boolean[] slotHighlighted;
    /**
     * Picks which tdmxImages frame overlays the player portrait: 1 to 4 select images 0 to 3, and
     * any other value draws none.
     */
    private int iconState;
    /**
     * RGB green used for the blinking player dot on the minimap.
     */
    private static int glowColor = 65280;
    /**
     * Minimap scroll offsets in scaled map pixels. They are static, so a value carries between
     * frames; this matters when the player is in the band where drawMinimap neither recomputes nor
     * resets them.
     */
    public static int mapOffsetX = 0;
    public static int mapOffsetY = 0;
    /**
     * Image drawn under the minimap coordinates, right-aligned at the screen edge, once setAvatar
     * supplies it. A null image draws nothing.
     */
    private Image avatarImage;
    /**
     * Two pages of nine hotbar entries, filled by setSkillSlot. selectSkillPage makes activeSlots
     * point at one page's own array, so later setSkillSlot calls on that page appear on the bar
     * without selecting the page again.
     */
    private static HotbarSlot[][] skillBarSlots = new HotbarSlot[2][9];
    /**
     * The nine entries that the skill bar draws and that the number keys fire. Until
     * selectSkillPage runs this is a separate, empty array, so the bar stays blank.
     */
    private static HotbarSlot[] activeSlots = new HotbarSlot[9];
    /**
     * Skill chosen by the last hotbar key or by setSelectedSkill. useSelectedSkill, isInRange,
     * stopSkill and finishSkill all read it and assume it has been set.
     */
    private static HotbarSlot selectedSkill;
    private static HotbarSlot pendingSkill;
    /**
     * Every known skill entry, kept in insertion order; findSkillById, updateSkills and
     * disposeSkills walk it.
     */
    private static EffectQueue skillList = new EffectQueue();
    private static int shakeIndex;
    private static boolean shakeActive;
    /**
     * Shake offsets stored as x, y pairs, so shakeIndex steps by two. A shake lasts three frames:
     * 3 left and up, 3 right and down, then 3 left and up again.
     */
    private static int[] shakeOffsets = {-3, -3, 3, 3, -3, -3};
    /**
     * Labels of the 4 by 3 grid menu, row by row. drawMenu, handleMenuInput and handleMenuTouch
     * take the grid size from this array's length and from the length of its first row.
     */
    private static String[][] menuLabels = {
            {"1 th\u01b0\u01a1ng tha\u0300nh", "2 - nhiệm vụ", "3 kỹ năng"},
            {"4. Xã hội", "5 ba lô", "6 quân đội"},
            {"7 thư", "8. Mall", "9 Bản đồ"},
            {"*.设置", "0 Exit", "#.服务"},
    };
    /**
     * Action number for each grid cell, read at the same row and column as menuLabels and passed
     * to runMenuAction. The numbers run 0 to 11 in reading order.
     */
    private static int[][] menuActions = {
            {0, 1, 2},
            {3, 4, 5},
            {6, 7, 8},
            {9, 10, 11},
    };
    /**
     * Grid menu geometry in pixels. These start at values for a 240 by 320 screen, and layoutMenu
     * rescales them to the current screen each time the grid opens.
     */
    public static int menuWidth = 200;
    public static int menuHeight = 130;
    public static int buttonWidth = 60;
    public static int buttonHeight = 25;
    public static int buttonGap = 2;
    public static int menuPadX = 10;
    public static int menuPadY = 10;
    /**
     * Selected grid cell. handleMenuInput keeps it inside the grid, while handleMenuTouch and
     * openMenuAt set it directly.
     */
    public static int menuRow;
    public static int menuCol;
    public static boolean menuVisible;
    /**
     * Row last built by the 589843 actions of the main list and the NPC list and handed to
     * UiFormLoader.syncPacks.
     */
    public static ItemRow pendingRequest = null;
    /**
     * The three pop-up lists: main for the grid menu's submenus, item for actions on the selected
     * object, and npc for the NPC choices. paint draws all three every frame, and each list has
     * its own update method and pointer handler.
     */
    public static SelectionMenu mainMenuList = new SelectionMenu();
    public static SelectionMenu itemMenuList = new SelectionMenu();
    public static SelectionMenu npcMenuList = new SelectionMenu();
    /**
     * Index of the quality image drawn at the bottom right; only 0 to 2 draw anything.
     */
    private static int tabIndex;
    /**
     * Index of the focus tip image below the portrait. It starts at 1, and cycleSideIcon steps it
     * through 0 to 2.
     */
    private static int sideIconState = 1;
    /**
     * Message bar state set by showMessage. messageX holds the duration in frames, messageY the
     * command code sent when the message expires (-1 sends nothing), and messageData that
     * command's body.
     */
    private int messageX;
    private int messageY;
    private String messageText = "";
    private ByteStream messageData;
    private boolean messageVisible;
    private boolean messageInterrupted;
    /**
     * Frames the message has been shown. paint compares it with messageX both to size the fill and
     * to end the message.
     */
    private int messageTick;
    /**
     * Full-screen, centered image shown for effectTimer more frames. setEffectImage sets the two
     * together.
     */
    private static Image effectImage;
    private static int effectTimer;
    private boolean showStatusIcon;
    private int effectX = 0;
    private int effectY = 0;
    /**
     * Bubble layout that paint draws at effectX, effectY while effectDuration counts down from the
     * 100 that startEffect sets.
     */
    private ItemLayout effectTarget;
    private int effectDuration;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static BattleManager getInstance() {
        if (instance == null) {
            instance = new BattleManager();
        }
        return instance;
    }

    private BattleManager() {
    }


    /**
     * Draws the whole HUD for one frame in a fixed layer order, where later layers cover earlier
     * ones. The lists and grid menu sit above the HUD panels, SceneManager's screen sits above
     * those, and the message bar and effect bubble are drawn last.
     */
    public final void paint(Graphics graphics) {
        if (BuffState.getInstance().active) {
            // The buff box is anchored 45 pixels from the right edge and 95 from the bottom, and
            // its countdown text sits 15 pixels above it.
            int buffIconX = view.canvas.GameCanvas.screenWidth - 45;
            int buffIconY = view.canvas.GameCanvas.screenHeight - 95;
            boolean showCountdown = false;

            // With a nonzero kind, the box shows opened while the elapsed whole seconds are at
            // most 1, then closed with the countdown. Because the division truncates, 1999 ms
            // still counts as 1. When slot is not 1, nothing is drawn for a nonzero kind. Kind 0
            // always shows the closed box.
            if (BuffState.getInstance().kind != 0) {
                if (BuffState.getInstance().slot == 1) {
                    long nowtime = System.currentTimeMillis();
                    long distanceTime = ((nowtime - BuffState.getInstance().startTime) / 1000L);
                    if (distanceTime <= 1L) {
                        graphics.drawImage(UIImages.boxOpened, buffIconX, buffIconY, 0);
                    } else {
                        graphics.drawImage(UIImages.boxClosed, buffIconX, buffIconY, 0);
                        showCountdown = true;
                    }
                }
            } else {
                graphics.drawImage(UIImages.boxClosed, buffIconX, buffIconY, 0);
                showCountdown = true;
            }

            // The countdown is drawn only for slot 1, and only once the box is showing closed.
            if (BuffState.getInstance().slot == 1 && showCountdown) {
                graphics.setColor(16777215);
                String minuteStr = BuffState.getInstance().minutes + "";
                String secondStr = BuffState.getInstance().seconds + "";

                // Pads each field to two digits, so 5 minutes and 7 seconds show as 05:07.
                if (BuffState.getInstance().minutes < 10) {
                    minuteStr = "0" + BuffState.getInstance().minutes;
                }
                if (BuffState.getInstance().seconds < 10) {
                    secondStr = "0" + BuffState.getInstance().seconds;
                }

                Utils.drawOutlinedString(graphics, (minuteStr + ":" + secondStr), buffIconX + 3, buffIconY - 15, 16777215, 0, 0);

                long now = System.currentTimeMillis();
                // The clock advances here, at most once per 1000 ms of paint calls, so it does not
                // move while paint is not being called.
                if (now - BuffState.getInstance().lastTick >= 1000L && BuffState.getInstance().minutes >= 0) {
                    BuffState.getInstance().lastTick = System.currentTimeMillis();
                    BuffState.getInstance().seconds--;

                    // Borrowing works like this: 3:00 becomes 2:59. At 0:00 the decrement is
                    // undone, so the clock holds at 00:00 instead of going negative.
                    if (BuffState.getInstance().seconds < 0 && BuffState.getInstance().minutes > 0) {
                        BuffState.getInstance().seconds = 59;
                        BuffState.getInstance().minutes--;
                    } else if (BuffState.getInstance().seconds < 0 && BuffState.getInstance().minutes == 0) {
                        BuffState.getInstance().seconds++;
                    }
                }
            }
        }

        // drawMinimap reads GameController.selectedShape without a null check, so paint needs a
        // player shape to exist even though the panel below tests for null.
        drawMinimap(graphics);
        PetBattler selectedShape = GameController.getSelectedShape();
        if (selectedShape != null) {
            // drawBar takes getLevel as the bar's full amount and getHp as its filled part.
            // drawGauge does the same with getExp and getMaxHp. See drawProgressBar for how the
            // two values give the fill width.
            drawBar(graphics, 50, 6, selectedShape.getLevel(), selectedShape.getHp());
            drawGauge(graphics, 50, 17, selectedShape.getExp(), selectedShape.getMaxHp());

            drawFrame(graphics, 50, 28);
            // The XP bar is measured against a fixed 10, so a getBarValue of 4 fills 40 percent.
            // At exactly 10, the next lines flash a white cover on every other frame.
            drawProgressBar(graphics, 50, 28, UIImages.barXP, 10, selectedShape.getBarValue());
            if (10 == selectedShape.getBarValue() && view.canvas.GameCanvas.frameCounter % 2 == 0) {
                graphics.setColor(16777215);
                graphics.fillRect(50 + 1, 28 + 1, UIImages.barXP.getWidth(), UIImages.barXP.getHeight());
            }

            // Two concentric circles form the portrait frame: a 35 pixel disc with a black
            // outline, and a 26 pixel inner disc that the shape is drawn onto.
            graphics.setColor(3049626);
            graphics.fillRoundRect(13, 1, 35, 35, 35, 35);
            graphics.setColor(0);
            graphics.drawRoundRect(13, 1, 35, 35, 35, 35);

            graphics.setColor(409701);
            graphics.fillRoundRect(18, 6, 26, 26, 26, 26);
            graphics.setColor(5290187);
            graphics.drawRoundRect(18, 6, 26, 26, 26, 26);

            selectedShape.drawAt(graphics, 31, 29, true);
            // Resets the clip before the overlays, so none of them depends on the clip state that
            // drawAt leaves behind.
            Utils.resetClip(graphics);

            switch (iconState) {
                case 1:
                    graphics.drawImage(UIImages.tdmxImages[0], 15, 3, 17);
                    break;
                case 2:
                    graphics.drawImage(UIImages.tdmxImages[1], 15, 3, 17);
                    break;
                case 3:
                    graphics.drawImage(UIImages.tdmxImages[2], 15, 3, 17);
                    break;
                case 4:
                    graphics.drawImage(UIImages.tdmxImages[3], 15, 3, 17);
                    break;
            }

            // Draws the speed value as digits beside item icon 60, then the unit's two icon rows
            // below the bars.
            drawLevelBar(graphics, 11, 21, selectedShape.getSpeed());
            drawUnitInfo(graphics, selectedShape, 33, 45);
            Utils.resetClip(graphics);
        }

        if (showStatusIcon) {
            Utils.resetClip(graphics);
            graphics.drawImage(UIImages.vipIcon, 26, 12, 33);
        }

        GameObject selectedObject = GameController.getSelectedObject();
        // The target panel appears only for a selected object whose level is nonzero; level 0
        // objects get no panel.
        if (selectedObject != null && selectedObject.level != 0) {
            drawBar(graphics, 100, 12, selectedObject.getLevel(), selectedObject.getHp());
            drawGauge(graphics, 100, 23, selectedObject.getExp(), selectedObject.getMaxHp());
            graphics.setColor(409701);
            graphics.fillRoundRect(143, 3, 30, 30, 30, 30);
            graphics.setColor(5290187);
            graphics.drawRoundRect(143, 3, 30, 30, 30, 30);
            selectedObject.drawAt(graphics, 155, 28, false);
            Utils.resetClip(graphics);
            drawLevelBar(graphics, 156, 21, selectedObject.getSpeed());
            drawUnitInfo(graphics, selectedObject, 100, 38);
            Utils.resetClip(graphics);
        }

        switch (sideIconState) {
            case 0:
                graphics.drawImage(UIImages.focusTipImages[0], 38, 33, 17);
                break;
            case 1:
                graphics.drawImage(UIImages.focusTipImages[1], 38, 33, 17);
                break;
            case 2:
                graphics.drawImage(UIImages.focusTipImages[2], 38, 33, 17);
                break;
        }

        switch (tabIndex) {// Vẽ icon chất lượng
            case 0:
                graphics.drawImage(UIImages.qualityImages[0], view.canvas.GameCanvas.screenWidth - 2, view.canvas.GameCanvas.screenHeight - 27, 40);
                break;
            case 1:
                graphics.drawImage(UIImages.qualityImages[1], view.canvas.GameCanvas.screenWidth - 2, view.canvas.GameCanvas.screenHeight - 27, 40);
                break;
            case 2:
                graphics.drawImage(UIImages.qualityImages[2], view.canvas.GameCanvas.screenWidth - 2, view.canvas.GameCanvas.screenHeight - 27, 40);
                break;
        }

        // The buff sprite is drawn on one frame in three, which makes it blink. It needs both
        // hasBuff and a non-null progressBar.
        if (BuffState.getInstance().hasBuff && view.canvas.GameCanvas.frameCounter % 3 == 0 && null != BuffState.getInstance().progressBar) {
            UiPainter.drawSprite(graphics, BuffState.getInstance().progressBar);
        }

        drawSlots(graphics);

        // The marker is a 6 by 6 red square centered on the touch point.
        if (touchPending) {
            int drawX = touchX - TileMap.getCameraX();
            int drawY = touchY - TileMap.getCameraY();
            graphics.setColor(0xFF0000);
            graphics.fillRect(drawX - 3, drawY - 3, 6, 6);

            touchFrame += 1;
            if (touchFrame >= pulseFrames.length) {
                touchFrame = 0;
                touchPending = false;
            }
        }

        effects.drawPopups(graphics);
        ChatPanel.getInstance().drawNotice(graphics);
        ChatPanel.getInstance().drawScrollLines(graphics);

        int height = view.canvas.GameCanvas.screenHeight;
        Utils.resetClip(graphics);
        // gameBar is anchored by its bottom-left corner to the screen's bottom edge, and the skill
        // bar is drawn over it.
        graphics.drawImage(UIImages.gameBar, 0, height, 36);
        drawSkillBar(graphics);

        short barW = view.canvas.GameCanvas.screenWidth;
        // The progress strip is a 5 pixel band whose top is 25 pixels above the bottom edge, drawn
        // in a dark background color. The filled part gets white plus a 2 pixel lower line.
        int startY = view.canvas.GameCanvas.screenHeight - 5 - 20;
        graphics.setColor(610166);
        graphics.fillRect(0, startY, barW, 5);

        int progressW = progressValue;
        if (progressW > 0) {
            int innerBarStartY = startY + 5 - 2;
            // Example: on a 240 pixel wide screen, progress 960 gives 240 * 960 / 1920 = 120
            // pixels. The math is integer, so the result is truncated.
            int progressWidth = barW * progressW / 1920;
            graphics.setColor(16777215);
            graphics.fillRect(0, startY, progressWidth, 5);
            graphics.setColor(13416861);
            graphics.fillRect(0, innerBarStartY, progressWidth, 2);
        }

        // The effect timer counts down even when no image is set. The tiled panel behind the image
        // is centered and has the image's size.
        if (effectTimer > 0) {
            effectTimer--;
            if (effectImage != null) {
                int imageWidth = effectImage.getWidth();
                int imageHeight = effectImage.getHeight();
                UiPainter.fillTiled(graphics, view.canvas.GameCanvas.screenWidth - imageWidth >> 1, view.canvas.GameCanvas.screenHeight - imageHeight >> 1, imageWidth, imageHeight);
                graphics.drawImage(effectImage, view.canvas.GameCanvas.screenWidth >> 1, view.canvas.GameCanvas.screenHeight >> 1, 3);
            }
        }

        // The item list is painted under the grid menu, and the main and NPC lists are painted
        // above it.
        itemMenuList.paint(graphics);
        drawMenu(graphics);
        mainMenuList.paint(graphics);
        npcMenuList.paint(graphics);
        SceneManager.getInstance().render(graphics);
        effects.drawSlots(graphics);

        // Check if we should hide chat marquee (for screens 9 and 85)
        boolean shouldHideChatMarquee = false;
        PanelScreen currentScreen = SceneManager.getInstance().getCurrent();
        if (currentScreen != null) {
            int screenId = currentScreen.screenId;
            switch (screenId) {
                case 9:
                case 85:
                    shouldHideChatMarquee = true;
                    break;
            }
        }

        // Don't draw marquee for specified screens
        if (!shouldHideChatMarquee) {
            ChatPanel.getInstance().drawMarquee(graphics);
        }

        ChatPanel.getInstance().drawTicker(graphics);
        // The message bar spans a third of the screen width and is centered, with the text's
        // bottom at three quarters of the screen height. The text is drawn twice, first in black
        // one pixel down and right, to give it a shadow.
        if (messageVisible) {
            int drawW = view.canvas.GameCanvas.screenWidth / 3;
            int barX = view.canvas.GameCanvas.screenWidth - drawW >> 1;
            int textY = view.canvas.GameCanvas.screenHeight - (view.canvas.GameCanvas.screenHeight >> 2);
            int centerX = view.canvas.GameCanvas.screenWidth >> 1;

            // An interrupted message shows its notice for this one frame and then closes without
            // sending messageY's command.
            if (messageInterrupted) {
                graphics.setColor(0);
                graphics.drawString("Bị gián đoạn!", centerX + 1, textY + 1, 33);
                graphics.setColor(16711680);
                graphics.drawString("Bị gián đoạn!", centerX, textY, 33);
                messageVisible = false;
            } else {
                graphics.setColor(0);
                graphics.drawString(messageText, centerX + 1, textY + 1, 33);
                graphics.setColor(16777215);
                graphics.drawString(messageText, centerX, textY, 33);

                // A duration of zero or less skips the bar, which also avoids dividing by
                // messageX. Such a message then closes on its first frame, because messageTick
                // reaches messageX at once.
                if (messageX > 0) {
                    int imageW = drawW - 2;
                    int imageX = barX + 1;
                    int imageY = textY + 1;
                    int progress = messageTick;
                    // Example: a bar 80 pixels wide gives imageW 78, so at tick 10 of a 40 frame
                    // message the fill is 78 * 10 / 40 = 19 pixels. A nonzero tick too small to
                    // fill a pixel still shows 1.
                    int fillW = imageW * progress / messageX;
                    if (fillW == 0 && progress > 0) {
                        fillW = 1;
                    }

                    graphics.setColor(0);
                    graphics.fillRect(barX, textY, drawW, 5);
                    graphics.setColor(0, 162, 232);
                    graphics.fillRect(imageX, imageY, fillW, 3);
                    graphics.setColor(202, 239, 255);
                    graphics.fillRect(imageX, imageY + 3 - 1, fillW, 1);
                }

                messageTick++;
                // On expiry the stored command is sent with messageData exactly once, because
                // messageVisible clears in the same step.
                if (messageTick >= messageX) {
                    if (messageY != -1) {
                        NetworkClient.getInstance().sendCommandWithBody(messageY, messageData);
                    }
                    messageVisible = false;
                }
            }
        }

        // The bubble is skipped on frames divisible by 5, so it flickers over the 100 frames that
        // startEffect sets.
        if (effectDuration > 0) {
            effectDuration--;
            if (view.canvas.GameCanvas.frameCounter % 5 != 0) {
                UiPainter.drawBubble(graphics, effectTarget, effectX, effectY);
            }
        }
    }

    /**
     * Queues a popup on the shared effect layer, passing all four arguments to addPopup.
     */
    public static void spawnEffect(int effectID, int targetId, int itemType, int duration) {
        effects.addPopup(effectID, targetId, itemType, duration);
    }

    /**
     * Adds the layout as a notice on the shared effect layer.
     */
    public static void addEffectTarget(ItemLayout form) {
        effects.addNotice(form);
    }

    /**
     * Starts the touch marker at a world position. Calling it again restarts the four-frame run at
     * the new point.
     */
    public static void showTouchMarker(int x, int y) {
        touchPending = true;
        touchX = x;
        touchY = y;
        touchFrame = 0;
    }

    /**
     * Draws the tip image bottom-centered at x, y plus the current bob offset, and moves the bob
     * on one step per call. The bob speed therefore follows how often the caller draws.
     */
    public static void drawPulse(Graphics graphics, int x, int y) {
        y += pulseOffsets[pulseIndex];
        graphics.drawImage(UIImages.gameTips, x, y, 33);
        pulseIndex++;

        if (pulseIndex >= blinkFrames.length) {
            pulseIndex = 0;
        }
    }

    public static void setProgress(int value) {
        progressValue = value;
    }

    /**
     * Draws one 45 pixel tall row per status slot, starting at y 48. Each row has a label, a bar
     * built from slotValues and slotMaxValues through drawBar, the slot's item icon, icon 60, and
     * a UiPainter progress graphic fed from slotLevels.
     */
    private void drawSlots(Graphics graphics) {
        int startY = 48;
        int slotSpacing = 45;
        int x = 3;

        for (int i = 0; i < slotCount; i++) {
            // Active slots get icon 63 at the start of the row, which pushes the label 20 pixels
            // to the right.
            if (slotActive[i]) {
                graphics.drawImage(UIImages.itemIcons[63], 3, startY + i * slotSpacing, 20);
                x = 3 + 20;
            } else {
                x = 3;
            }
            int highlightColor;
            int shadowColor;
            // Highlighted rows use a blue-toned label and shadow; other rows use a grey pair.
            if (slotHighlighted[i]) {
                highlightColor = 12578815;
                shadowColor = 35723;
            } else {
                highlightColor = 14342874;
                shadowColor = 8487297;
            }
            Utils.drawShadowString(graphics, slotLabels[i], x, startY + i * slotSpacing, 0, 0, highlightColor, shadowColor);
            drawBar(graphics, 22, 82 + i * slotSpacing, slotValues[i], slotMaxValues[i]);
            graphics.drawImage(UIImages.itemIcons[slotIcons[i]], 3, 72 + i * slotSpacing, 20);
            graphics.drawImage(UIImages.itemIcons[60], 22, 71 + i * slotSpacing, 20);
            UiPainter.drawProgressBar(graphics, 0, slotLevels[i], 40, 71 + i * slotSpacing + 3);
        }
    }

    /**
     * HP-style bar: the frame plus barHP clipped to the fill width. drawProgressBar reads
     * mainValue as the bar's full amount and subValue as the filled part.
     */
    private void drawBar(Graphics graphics, int x, int y, int mainValue, int subValue) {
        drawFrame(graphics, x, y);
        drawProgressBar(graphics, x, y, UIImages.barHP, mainValue, subValue);
    }

    /**
     * Draws the bar frame top-left at x, y; the fill is placed one pixel inside it.
     */
    private static void drawFrame(Graphics graphics, int x, int y) {
        graphics.drawImage(UIImages.barBoard, x, y, 20);
    }

    public final void setIconState(int state) {
        this.iconState = state;
    }

    /**
     * Draws item icon 60 and the value as digits using drawNumber, with the digits starting 7
     * pixels right of x.
     */
    private static void drawLevelBar(Graphics graphics, int x, int y, int value) {
        int iconOffset = x + 7;
        graphics.drawImage(UIImages.itemIcons[60], x, 21, 20);
        Utils.drawNumber(graphics, UIImages.number0, 6, 7, value, iconOffset, 32, 5, 4);
    }

    /**
     * MP-style bar with the same rules as drawBar, but filled with barMP.
     */
    private void drawGauge(Graphics graphics, int x, int y, int mainValue, int subValue) {
        drawFrame(graphics, x, y);
        drawProgressBar(graphics, x, y, UIImages.barMP, mainValue, subValue);
    }

    /**
     * The fill width is the image width times current divided by max, and the image is clipped to
     * that width rather than scaled. Example: a 40 pixel image with max 10 and current 3 gives 12
     * pixels. A max of zero or less draws nothing and avoids dividing by zero, and a positive
     * current that rounds down to 0 still shows 1 pixel.
     */
    private static void drawProgressBar(Graphics graphics, int x, int y, Image frameImg, int max, int current) {
        if (max <= 0) {
            return;
        }
        int frameX = x + 1;
        int frameY = y + 1;
        int frameWidth = frameImg.getWidth();
        int frameHeight = frameImg.getHeight();
        int progressWidth = frameWidth * current / max;
        if (progressWidth == 0 && current > 0) {
            progressWidth = 1;
        }

        graphics.setClip(frameX, frameY, progressWidth, frameHeight);
        graphics.drawImage(frameImg, frameX, frameY, 20);
        // Resets the clip afterwards so later drawing is not cut to the bar's width.
        Utils.resetClip(graphics);
    }

    public final void setAvatar(Image avatar) {
        this.avatarImage = avatar;
    }

    /**
     * Draws the 60 pixel minimap at the top right. Map space uses two pixels per tile, so tile t
     * maps to 2t. The map image is scrolled to keep the player in view, and markers are drawn for
     * level 1, 3 and 7 objects. The player dot is drawn after the clip is lifted; it shows as 2 by
     * 2 on frames 6 to 9 of every 10 and as 4 by 4 on frames 0 to 5, and the border comes last.
     */
    private void drawMinimap(Graphics graphics) {
        // Calculate player position in tiles
        int playerTileX = GameController.selectedShape.posX / TileMap.tileWidth;
        int playerTileY = GameController.selectedShape.posY / TileMap.tileHeight;

        // Calculate scaled coordinates (multiply by 2)
        int scaledPlayerX = playerTileX << 1;
        int scaledPlayerY = playerTileY << 1;

        // Minimap size and position
        int minimapSize = 60;
        int borderThickness = 2;
        // drawX starts at the minimap's left edge. The scroll offset is later subtracted from it,
        // making it the screen x of the map image's origin.
        int drawX = view.canvas.GameCanvas.screenWidth - minimapSize - borderThickness;

        // Draw position text
        graphics.setColor(16776960); // Yellow color
        String positionText = GameController.selectedShape.posX + " " + GameController.selectedShape.posY;
        // The raw pixel position is right-aligned against the screen edge at y 65, using anchor
        // TOP|RIGHT.
        graphics.drawString(positionText, view.canvas.GameCanvas.screenWidth, 65, 24);
        if (avatarImage != null) {
            graphics.drawImage(avatarImage, view.canvas.GameCanvas.screenWidth, 92, 24);
        }

        // Calculate minimap area
        int mapClipX = view.canvas.GameCanvas.screenWidth - minimapSize - borderThickness;
        int mapClipY = borderThickness;

        // Find current map dimensions (scaled)
        int totalMapWidth = TileMap.mapRows << 1; // Multiply by 2
        int totalMapHeight = TileMap.mapCols << 1; // Multiply by 2

        // Calculate scroll offsets for map view
        // These offsets determine which part of the map is displayed
        if (scaledPlayerX > 40) {
            // Example: a player at tile 35 gives scaled 70 and offset 30, which puts the player 40
            // pixels into the 60 pixel view. If the map is 80 scaled pixels wide, 70 + 20 exceeds
            // 80, so the offset becomes 80 - 60 = 20 and the map's right edge meets the view's
            // right edge.
            mapOffsetX = scaledPlayerX - 40;
            if (scaledPlayerX + 20 > totalMapWidth) {
                mapOffsetX = totalMapWidth - 60;
            }
        }

        if (scaledPlayerY > 40) {
            mapOffsetY = scaledPlayerY - 40;
            if (scaledPlayerY + 20 > totalMapHeight) {
                mapOffsetY = totalMapHeight - 60;
            }
        }

        // Near the start of the map the offset returns to 0. For scaled positions from 20 to 40,
        // neither rule applies and the offset keeps the value it held from earlier frames.
        if (scaledPlayerX < 20) {
            mapOffsetX = 0;
        }

        if (scaledPlayerY < 20) {
            mapOffsetY = 0;
        }

        // Draw the minimap
        Image minimapImage = PacketHandler.getInstance().getImage();
        int drawY;

        if (minimapImage.getWidth() <= minimapSize) {
            // Map is smaller than minimap area: scroll horizontally only when the minimap sits near the left edge
            if (drawX < minimapSize) {
                drawX -= mapOffsetX;
            }
            drawY = mapClipY - mapOffsetY;
        } else {
            // Map is larger than minimap area, apply scrolling offsets
            drawX -= mapOffsetX;
            drawY = mapClipY - mapOffsetY;
        }

        // Set clipping region for minimap
        graphics.setClip(mapClipX, mapClipY, minimapSize, minimapSize);
        graphics.drawImage(minimapImage, drawX, drawY, 0);

        // Draw game objects on minimap
        GameObject gameObj;
        GameController.listA.resetCursor();

        // Each object is placed at drawX, drawY plus twice its tile coordinates, the same scale as
        // the player, so the markers scroll together with the map image.
        for (gameObj = GameController.listA.getFirst(); gameObj != null; gameObj = GameController.listA.next()) {
            switch (gameObj.level) {
                case 1:
                    // A level 1 object appears only when getDefense is 4, as a 4 by 4 blue square.
                    if (gameObj.getDefense() == 4) {
                        int objX = drawX + (gameObj.posX / TileMap.tileWidth << 1);
                        int objY = drawY + (gameObj.posY / TileMap.tileHeight << 1);

                        graphics.setColor(33023);
                        graphics.fillRect(objX, objY, 4, 4);
                    }
                    break;

                case 3:
                    int objX2 = drawX + (gameObj.posX / TileMap.tileWidth << 1);
                    int objY2 = drawY + (gameObj.posY / TileMap.tileHeight << 1);
                    // State 0 draws a 2 pixel white dot. States 1 to 6 pick one of six tip images
                    // anchored bottom-center on the spot. Any other state draws nothing.
                    int objState = gameObj.getState();

                    switch (objState) {
                        case 0:
                            // White dot
                            graphics.setColor(16777215);
                            graphics.fillRect(objX2, objY2, 2, 2);
                            break;
                        case 1:
                            graphics.drawImage(UIImages.mapTipE0, objX2, objY2, 33);
                            break;
                        case 2:
                            graphics.drawImage(UIImages.mapTipE1, objX2, objY2, 33);
                            break;
                        case 3:
                            graphics.drawImage(UIImages.mapTipE2, objX2, objY2, 33);
                            break;
                        case 4:
                            graphics.drawImage(UIImages.mapTipQ0, objX2, objY2, 33);
                            break;
                        case 5:
                            graphics.drawImage(UIImages.mapTipQ1, objX2, objY2, 33);
                            break;
                        case 6:
                            graphics.drawImage(UIImages.mapTipQ2, objX2, objY2, 33);
                            break;
                    }
                    break;

                case 7:
                    // Yellow dot
                    int objX3 = drawX + (gameObj.posX / TileMap.tileWidth << 1);
                    int objY3 = drawY + (gameObj.posY / TileMap.tileHeight << 1);
                    graphics.setColor(16776960); // Yellow color
                    // The 4 by 4 yellow square is shifted up and left so it sits around the
                    // object's point.
                    graphics.fillRect(objX3 - 1, objY3 - 2, 4, 4);
                    break;
            }
        }

        // Reset clipping
        graphics.setClip(0, 0, view.canvas.GameCanvas.screenWidth, view.canvas.GameCanvas.screenHeight);


        // Draw player position (blinking effect)
        if (view.canvas.GameCanvas.frameCounter % 10 > 5) {
            // Smaller player dot (blinking)
            Utils.fillRect(graphics, drawX + scaledPlayerX - 1, drawY + scaledPlayerY - 1, 2, 2, glowColor);
        } else {
            // Larger player dot
            Utils.fillRect(graphics, drawX + scaledPlayerX - 2, drawY + scaledPlayerY - 2, 4, 4, glowColor);
        }

        // Draw border around minimap
        graphics.setColor(13165213);
        // The border is drawn one pixel outside the clip area on every side; its y is 1 because
        // mapClipY is 2.
        graphics.drawRect(mapClipX - 1, 1, minimapSize + 1, minimapSize + 1);
    }

    /**
     * Appends to the skill list without checking for duplicates; findSkillById returns the first
     * match.
     */
    public static void addSkill(HotbarSlot entry) {
        skillList.addLast(entry);
    }

    public static void clearSkills() {
        skillList.clear();
    }

    /**
     * Linear search by getSkillId that returns null when no entry matches.
     */
    public static HotbarSlot findSkillById(int id) {
        for (int i = 0; i < skillList.getSize(); i++) {
            HotbarSlot slot = (HotbarSlot) skillList.getAt(i);
            if (slot.getSkillId() == id) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Empties both pages. Once selectSkillPage has run, activeSlots shares one page's array and so
     * empties with it.
     */
    public static void clearSkillSlots() {
        for (int i = 0; i < skillBarSlots.length; i++) {
            for (int j = 0; j < skillBarSlots[0].length; j++) {
                skillBarSlots[i][j] = null;
            }
        }
    }

    /**
     * index picks the page (0 or 1) and slot the position (0 to 8). Values outside these ranges
     * throw ArrayIndexOutOfBoundsException.
     */
    public static void setSkillSlot(int index, int slot, HotbarSlot entry) {
        skillBarSlots[index][slot] = entry;
    }

    public static void setPendingSkill(HotbarSlot entry) {
        pendingSkill = entry;
    }

    public static HotbarSlot getPendingSkill() {
        return pendingSkill;
    }

    /**
     * Lays out non-empty entries left to right at x = 40 + 18 i, 18 pixels above the bottom edge,
     * and writes those positions into each entry before painting it. Empty positions leave a gap.
     * The slot number i + 1 and a point two pixels up and left of the entry are passed to
     * UiPainter.drawProgressBar.
     */
    private static void drawSkillBar(Graphics graphics) {
        int hotbarY = view.canvas.GameCanvas.screenHeight - 18;
        int slotCount = activeSlots.length;

        for (int i = 0; i < slotCount; i++) {
            if (activeSlots[i] != null) {
                int slotX = 40 + i * 18;
                activeSlots[i].setPosX(slotX);
                activeSlots[i].setPosY(hotbarY);
                activeSlots[i].paint(graphics);
                UiPainter.drawProgressBar(graphics, 0, i + 1, slotX - 2, hotbarY - 2);
            }
        }
    }

    /**
     * Number keys 1 to 9 fire hotbar positions 0 to 8. Only the first key consumed in this order
     * is handled per call, and a key on an empty position is consumed and then ignored.
     */
    public static void handleSkillKeys() {
        if (view.canvas.GameCanvas.consumeKey(1)) {//1
            if (activeSlots[0] == null) return;
            selectedSkill = activeSlots[0];
            useSelectedSkill();
        } else if (view.canvas.GameCanvas.consumeKey(2)) {//2
            if (activeSlots[1] == null) return;
            selectedSkill = activeSlots[1];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(3)) {//3
            if (activeSlots[2] == null) return;
            selectedSkill = activeSlots[2];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(4)) {//4
            if (activeSlots[3] == null) return;
            selectedSkill = activeSlots[3];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(5)) {//5
            if (activeSlots[4] == null) return;
            selectedSkill = activeSlots[4];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(6)) {//6
            if (activeSlots[5] == null) return;
            selectedSkill = activeSlots[5];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(7)) {//7
            if (activeSlots[6] == null) return;
            selectedSkill = activeSlots[6];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(8)) {//8
            if (activeSlots[7] == null) return;
            selectedSkill = activeSlots[7];
            useSelectedSkill();


        } else if (view.canvas.GameCanvas.consumeKey(9)) {//9
            if (activeSlots[8] == null) return;
            selectedSkill = activeSlots[8];
            useSelectedSkill();


        }
    }

    /**
     * Key 16 opens the same chat form that main list id 167837707 and NPC action 1 load.
     */
    public static void handleChatKey() {
        if (view.canvas.GameCanvas.consumeKey(16)) {
            UiFormLoader.getInstance().loadFormFiles("/ui/dat/chat.ui", 29, false, null);
        }
    }

    /**
     * Switches the bar to page 0 or 1 by sharing that page's array, not by copying it.
     */
    public static void selectSkillPage(int page) {
        activeSlots = skillBarSlots[page];
    }

    /**
     * A tap on a non-empty 16 by 16 slot, at the position drawSkillBar uses, is turned into key i
     * + 1 with pressKey. handleSkillKeys reads those same key codes through consumeKey. Only the
     * first slot hit is handled.
     */
    public static void handleSkillTouch() {
        int slotSpacing = 18;
        int slotSize = 16;
        int yOffset = view.canvas.GameCanvas.screenHeight - 18;
        int count = activeSlots.length;

        for (int i = 0; i < count; i++) {
            if (activeSlots[i] == null) continue;

            int bx = 40 + i * slotSpacing;
            if (view.canvas.GameCanvas.tapInRect(bx, yOffset, slotSize, slotSize)) {
                switch (i + 1) {
                    case 1:
                        view.canvas.GameCanvas.pressKey(1);
                        return;
                    case 2:
                        view.canvas.GameCanvas.pressKey(2);
                        return;
                    case 3:
                        view.canvas.GameCanvas.pressKey(3);
                        return;
                    case 4:
                        view.canvas.GameCanvas.pressKey(4);
                        return;
                    case 5:
                        view.canvas.GameCanvas.pressKey(5);
                        return;
                    case 6:
                        view.canvas.GameCanvas.pressKey(6);
                        return;
                    case 7:
                        view.canvas.GameCanvas.pressKey(7);
                        return;
                    case 8:
                        view.canvas.GameCanvas.pressKey(8);
                        return;
                    case 9:
                        view.canvas.GameCanvas.pressKey(9);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Uses the skill's sub state and the target's level to choose between firing now (onClick),
     * waiting (beginWait), and walking toward the target (setMapLayer, then setPath to the
     * target's position). Sub states 0 and 2 fire at once. Sub states 1 and 3 need a target and
     * use the player itself when nothing is selected.
     */
    private static void useSelectedSkill() {
        GameObject target;
        int x, y;
        switch (selectedSkill.getSubState()) {
            case 0:
                selectedSkill.onClick();
                break;

            // Sub state 1: levels 0, 3 and 4 wait. Level 1 waits when isBlocked, fires when in
            // range, and otherwise walks. Level 2 fires when in range and otherwise walks. Any
            // other level walks. Firing also turns off the player's target seeking.
            case 1:
                if (GameController.getSelectedObject() == null) {
                    GameController.setSelectedObject(GameController.getSelectedShape());
                }
                target = GameController.getSelectedObject();
                switch (target.level) {
                    case 0:
                        selectedSkill.beginWait();
                        return;
                    case 1:
                        if (!isBlocked(target)) {
                            if (isInRange(target)) {
                                selectedSkill.onClick();
                                GameController.getSelectedShape().setSeekingTarget(false);
                                return;
                            }
                        } else {
                            selectedSkill.beginWait();
                            return;
                        }
                        break;
                    case 2:
                        if (isInRange(target)) {
                            selectedSkill.onClick();
                            GameController.getSelectedShape().setSeekingTarget(false);
                            return;
                        }
                        break;
                    case 3:
                        selectedSkill.beginWait();
                        return;
                    case 4:
                        selectedSkill.beginWait();
                        return;
                }

                // A target that is not yet in range gets the player pointed at it and a path set
                // to its position.
                GameController.getSelectedShape().setMapLayer(target);
                x = target.posX;
                y = target.posY;
                GameController.getSelectedShape().setPath(x, y);
                break;

            case 2:
                selectedSkill.onClick();
                break;

            // Sub state 3: levels 0, 2, 3 and 4 fire at once. Level 1 also fires at once unless
            // isBlocked; in that case it fires only when in range (after turning off seeking) and
            // waits otherwise. Any other level walks.
            case 3:
                if (GameController.getSelectedObject() == null) {
                    GameController.setSelectedObject(GameController.getSelectedShape());
                }
                target = GameController.getSelectedObject();
                switch (target.level) {
                    case 0:
                        selectedSkill.onClick();
                        return;
                    case 1:
                        if (isBlocked(target)) {
                            if (!isInRange(target)) {
                                selectedSkill.beginWait();
                                return;
                            }
                            GameController.getSelectedShape().setSeekingTarget(false);
                        }
                        selectedSkill.onClick();
                        return;
                    case 2:
                    case 3:
                    case 4:
                        selectedSkill.onClick();
                        return;
                }

                GameController.getSelectedShape().setMapLayer(target);
                x = target.posX;
                y = target.posY;
                GameController.getSelectedShape().setPath(x, y);
                break;
        }
    }

    /**
     * Only defense 3 counts as not blocked. Defense 0, 1, 2, 4 and any other value return true.
     */
    private static boolean isBlocked(GameObject target) {
        switch (target.getDefense()) {
            case 0:
            case 4:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return false;
        }
        return true;
    }

    public static void setSelectedSkill(HotbarSlot entry) {
        selectedSkill = entry;
    }

    /**
     * Puts every busy skill into its wait state and leaves idle skills alone.
     */
    public static void updateSkills() {
        HotbarSlot entry;
        for (skillList.resetCursor(), entry = (HotbarSlot) skillList.peekFirst(); entry != null; entry = (HotbarSlot) skillList.next()) {
            if (entry.isBusy()) {
                entry.beginWait();
            }
        }
    }

    /**
     * Passes if either of two tests passes. The first checks whether the squared distance is below
     * the squared skill value; the second is GameController.isWithinRange with the same positions.
     * Example: offsets of 3 and 4 give 25, which is in range for a value of 6 (36). For a value of
     * 5 the test fails, since 25 is not below 25, and the answer then rests on isWithinRange.
     */
    public static boolean isInRange(GameObject target) {
        int playerX = GameController.getSelectedShape().posX;
        int playerY = GameController.getSelectedShape().posY;
        int targetX = target.posX;
        int targetY = target.posY;
        int distX = Math.abs(playerX - targetX);
        int distY = Math.abs(playerY - targetY);
        int range = selectedSkill.getValue();
        if (distX * distX + distY * distY < range * range) {
            return true;
        }
        if (GameController.isWithinRange(playerX, playerY, targetX, targetY, selectedSkill.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Acts on selectedSkill, which must already be set; finishSkill below has the same
     * requirement.
     */
    public static void stopSkill() {
        selectedSkill.beginWait();
    }

    public static void finishSkill() {
        selectedSkill.onClick();
    }

    /**
     * Every skill gets one tick before the floating notices are advanced.
     */
    public static void disposeSkills() {
        HotbarSlot entry;
        for (int i = 0; i < skillList.getSize(); i++) {
            entry = (HotbarSlot) skillList.getAt(i);
            entry.tick();
        }
        effects.updateSlots();
    }

    /**
     * Draws three 30 by 15 ellipse outlines one pixel apart horizontally around x, y, giving a
     * thicker green ring.
     */
    public static void drawGreenRing(Graphics graphics, int x, int y) {
        graphics.setColor(65280);
        graphics.drawRoundRect(x - 16, y - 7, 30, 15, 30, 30);
        graphics.drawRoundRect(x - 15, y - 7, 30, 15, 30, 30);
        graphics.drawRoundRect(x - 17, y - 7, 30, 15, 30, 30);
    }

    /**
     * Same ring shape as drawGreenRing, drawn in red.
     */
    public static void drawRedRing(Graphics graphics, int x, int y) {
        graphics.setColor(16711680);
        graphics.drawRoundRect(x - 16, y - 7, 30, 15, 30, 30);
        graphics.drawRoundRect(x - 15, y - 7, 30, 15, 30, 30);
        graphics.drawRoundRect(x - 17, y - 7, 30, 15, 30, 30);
    }

    /**
     * Paints an area twice the screen size, starting half a screen up and left, in the current
     * color, then shifts the origin by the current shake pair. restoreShake must follow after
     * drawing with no stepShake in between. Both read the same shakeIndex, and stepShake can end
     * the shake, which would make restoreShake skip undoing the shift.
     */
    public static void applyShake(Graphics graphics) {
        if (!shakeActive) {
            return;
        }
        graphics.fillRect(
                0 - (view.canvas.GameCanvas.screenWidth >> 1),
                0 - (view.canvas.GameCanvas.screenHeight >> 1),
                view.canvas.GameCanvas.screenWidth << 1,
                view.canvas.GameCanvas.screenHeight << 1);
        graphics.translate(shakeOffsets[shakeIndex], shakeOffsets[shakeIndex + 1]);
    }

    /**
     * Fills 20 pixel strips just past each edge in the shifted coordinates, in the current color,
     * so whichever edge the shift pulled the frame away from gets covered. It then undoes the
     * translation.
     */
    public static void restoreShake(Graphics g) {
        if (!shakeActive) {
            return;
        }
        Utils.resetClip(g);
        g.fillRect(-20, 0, 20, view.canvas.GameCanvas.screenHeight);
        g.fillRect(view.canvas.GameCanvas.screenWidth, 0, 20, view.canvas.GameCanvas.screenHeight);
        g.fillRect(0, -20, view.canvas.GameCanvas.screenWidth, 20);
        g.fillRect(0, view.canvas.GameCanvas.screenHeight, view.canvas.GameCanvas.screenWidth, 20);
        g.translate(-shakeOffsets[shakeIndex], -shakeOffsets[shakeIndex + 1]);
    }

    /**
     * Moves on one pair per call. After the third pair the index reaches 6 and the shake ends.
     */
    public static void stepShake() {
        if (!shakeActive) {
            return;
        }
        shakeIndex += 2;
        if (shakeIndex >= shakeOffsets.length) {
            shakeActive = false;
        }
    }

    /**
     * Calls made while a shake is running are ignored rather than restarting it.
     */
    public static void startShake() {
        if (shakeActive) {
            return;
        }
        shakeActive = true;
        shakeIndex = 0;
    }

    /**
     * Centers the panel, draws every cell plain, then draws the selected cell again, highlighted,
     * over its plain version. A cell's x is menu x + col * (buttonWidth + buttonGap) + menuPadX,
     * and rows work the same way. With the 240 by 320 defaults, column 2 starts 2 * 62 + 10 = 134
     * pixels into the panel.
     */
    private static void drawMenu(Graphics graphics) {
        if (!menuVisible) {
            return;
        }
        int menuX = view.canvas.GameCanvas.screenWidth - menuWidth >> 1;
        int menuY = view.canvas.GameCanvas.screenHeight - menuHeight >> 1;
        UiPainter.drawPanel(graphics, 4, menuX, menuY, menuWidth, menuHeight);

        for (int r = 0; r < menuLabels.length; r++) {
            for (int c = 0; c < menuLabels[0].length; c++) {
                int btnX = menuX + c * (buttonWidth + buttonGap) + menuPadX;
                int btnY = menuY + r * (buttonHeight + buttonGap) + menuPadY;
                drawMenuButton(graphics, menuLabels[r][c], btnX, btnY, false);
            }
        }

        int selX = menuX + menuCol * (buttonWidth + buttonGap) + menuPadX;
        int selY = menuY + menuRow * (buttonHeight + buttonGap) + menuPadY;
        drawMenuButton(graphics, menuLabels[menuRow][menuCol], selX, selY, true);
        UiPainter.drawSoftKeys(graphics, "Xác định", "Quay trở lại");
    }

    /**
     * Centers the label in the button using the canvas font's string width and height. The
     * highlighted form adds a gradient background and a highlight box.
     */
    private static void drawMenuButton(Graphics graphics, String label, int x, int y, boolean highlighted) {
        int textX = x + (buttonWidth - view.canvas.GameCanvas.font.stringWidth(label) >> 1);
        int textY = y + (buttonHeight - view.canvas.GameCanvas.fontHeight >> 1);

        if (highlighted) {
            UiPainter.drawGradientBackground(graphics, x, y, buttonWidth, buttonHeight);
            graphics.setColor(255, 249, 157);
            graphics.drawString(label, textX, textY, 20);
            UiPainter.drawHighlightBox(graphics, x, y, buttonWidth, buttonHeight);
        } else {
            graphics.setColor(15965559);
            graphics.drawString(label, textX, textY, 20);
        }
    }

    /**
     * Maps grid actions 0 to 11. Most open a submenu list from GameMenuTables through showList.
     * Actions 1, 4 and 5 show the waiting indicator and send one server command. Any other number
     * does nothing.
     */
    private static void runMenuAction(int choice) {
        switch (choice) {
            case 0:
                showList(GameMenuTables.titleLabels, GameMenuTables.deviceViewCodes);
                return;
            case 1:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(983047);
                return;
            case 2:
                showList(GameMenuTables.skillViewOptionLabels, GameMenuTables.skillCodes);
                return;
            case 3:
                showList(GameMenuTables.channelChatLabels, GameMenuTables.friendMenuCodes);
                return;
            case 4:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(393217);
                return;
            case 5:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(1245194);
                return;
            case 6:
                showList(GameMenuTables.incomingMailLabels, GameMenuTables.pathCodes);
                return;
            case 7:
                showList(GameMenuTables.mallLabels, GameMenuTables.settingsCodes);
                return;
            case 8:
                showList(GameMenuTables.worldMapLabels, GameMenuTables.mallCodes);
                return;
            case 9:
                showList(GameMenuTables.settingsLabels, GameMenuTables.ploughCodes);
                return;
            case 10:
                showList(GameMenuTables.charSelectLabels, GameMenuTables.gameListCodes);
                return;
            case 11:
                showList(GameMenuTables.passwordLabels, GameMenuTables.photoCodes);
                return;
        }
    }

    /**
     * Arrow keys move the selection and stop at the edges: 11 and 13 move the row, 10 and 12 the
     * column. Key 14 or 17 runs the selected cell, and 18 closes the grid. Number keys then run
     * actions directly: 1 to 9 run 0 to 8, and keys 15, 0 and 16 run 9, 10 and 11, matching the
     * bottom row's *, 0 and # labels.
     */
    public static void handleMenuInput() {
        if (view.canvas.GameCanvas.consumeKey(11)) {
            menuRow--;
            if (menuRow < 0) {
                menuRow = 0;
            }
        } else if (view.canvas.GameCanvas.consumeKey(13)) {
            menuRow++;
            // Clamps to the last row, so with 4 rows the row stops at 3.
            if (menuRow >= menuLabels.length - 1) {
                menuRow = menuLabels.length - 1;
            }
        } else if (view.canvas.GameCanvas.consumeKey(10)) {
            menuCol--;
            if (menuCol < 0) {
                menuCol = 0;
            }
        } else if (view.canvas.GameCanvas.consumeKey(12)) {
            menuCol++;
            if (menuCol >= menuLabels[0].length - 1) {
                menuCol = menuLabels[0].length - 1;
            }
        }

        // Java's || skips consumeKey(17) when key 14 has already been consumed.
        if (view.canvas.GameCanvas.consumeKey(14) || view.canvas.GameCanvas.consumeKey(17)) {
            runMenuAction(menuActions[menuRow][menuCol]);
        } else if (view.canvas.GameCanvas.consumeKey(18)) {
            menuVisible = false;
        }

        if (view.canvas.GameCanvas.consumeKey(1)) {//1
            runMenuAction(0);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(2)) {//2
            runMenuAction(1);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(3)) {//3
            runMenuAction(2);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(4)) {//4
            runMenuAction(3);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(5)) {//5
            runMenuAction(4);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(6)) {//6
            runMenuAction(5);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(7)) {//7
            runMenuAction(6);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(8)) {//8
            runMenuAction(7);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(9)) {//9
            runMenuAction(8);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(0)) {//0
            runMenuAction(10);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(15)) {//*
            runMenuAction(9);
            return;
        } else if (view.canvas.GameCanvas.consumeKey(16)) {//#
            runMenuAction(11);
        }
    }

    /**
     * The first tap on a cell selects it, and a second tap on the selected cell runs it. A tap
     * outside the cells in the bottom-right corner becomes key 18, which closes the grid through
     * handleMenuInput.
     */
    public static void handleMenuTouch() {
        int startX = view.canvas.GameCanvas.screenWidth - menuWidth >> 1;
        int startY = view.canvas.GameCanvas.screenHeight - menuHeight >> 1;

        for (int row = 0; row < menuLabels.length; row++) {
            for (int col = 0; col < menuLabels[0].length; col++) {
                int btnX = startX + col * (buttonWidth + buttonGap) + menuPadX;
                int btnY = startY + row * (buttonHeight + buttonGap) + menuPadY;
                if (view.canvas.GameCanvas.tapInRect(btnX, btnY, buttonWidth, buttonHeight)) {
                    if (menuRow != row || menuCol != col) {
                        menuRow = row;
                        menuCol = col;
                    } else {
                        runMenuAction(menuActions[menuRow][menuCol]);
                    }
                    return;
                }
            }
        }

        if (view.canvas.GameCanvas.tapBottomRight()) {
            view.canvas.GameCanvas.pressKey(18);
        }
    }

    /**
     * Keeps the previous selection.
     */
    public static void openMenu() {
        layoutMenu();
        menuVisible = true;
    }

    /**
     * x and y are not used. The grid opens centered, with row 1, column 1 selected.
     */
    public static void openMenuAt(int x, int y) {
        layoutMenu();
        menuRow = 1;
        menuCol = 1;
        menuVisible = true;
    }

    /**
     * Scales the default sizes from a 240 by 320 base using integer math. Example: on 480 by 640
     * the menu is 400 by 260, buttons 120 by 50, gap 4 and padding 20. On 176 by 208 the menu is
     * 146 by 84 and buttons 44 by 16.
     */
    private static void layoutMenu() {
        menuWidth = 200 * view.canvas.GameCanvas.screenWidth / 240;
        menuHeight = 130 * view.canvas.GameCanvas.screenHeight / 320;
        buttonWidth = 60 * view.canvas.GameCanvas.screenWidth / 240;
        buttonHeight = 25 * view.canvas.GameCanvas.screenHeight / 320;
        buttonGap = 2 * view.canvas.GameCanvas.screenHeight / 320;
        menuPadX = 10 * view.canvas.GameCanvas.screenWidth / 240;
        menuPadY = 10 * view.canvas.GameCanvas.screenHeight / 320;
    }

    public static void closeMenu() {
        menuVisible = false;
    }

    /**
     * Fills the main list, shows it and hides the grid, so only one of the two is on screen.
     */
    public static void showList(String[] labels, int[] ids) {
        mainMenuList.addItems(labels, ids);
        mainMenuList.show();
        menuVisible = false;
    }

    /**
     * Back (key 18) closes the list and reopens the grid at its rescaled size, but only when
     * popAndHide returns true.
     */
    public static void updateMainMenu() {
        mainMenuList.moveSelection();

        if (view.canvas.GameCanvas.consumeKey(14) || view.canvas.GameCanvas.consumeKey(17)) {
            int selectedId = mainMenuList.getSelectedItemId();
            runMainMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(18)) {
            if (mainMenuList.popAndHide()) {
                layoutMenu();
                menuVisible = true;
            }
        }
    }

    /**
     * Handles every main list id. Ids in the 167837xxx range load forms, open submenus, show
     * popups, log out, or send command 1900567 with a one-byte body. Other ids are server command
     * codes, mostly sent unchanged while the waiting indicator shows. Ids with no case are printed
     * to the console and answered with a popup.
     */
    private static void runMainMenuAction(int selectedId) {
        ByteStream buffer;
        // Built fresh on every call and used only by the cases that send a body with it.
        ByteStream receiverBuffer = new ByteStream();
        GameObject target;
        Form form;
        TextField field;
        switch (selectedId) {
            case 131084:
                NetworkClient.getInstance().sendCommand(selectedId);
                mainMenuList.hide();
                menuVisible = false;
                view.canvas.GameCanvas.showWaiting();
                return;
            case 196614:
                NetworkClient.getInstance().sendCommand(196614);
                mainMenuList.popAndHide();
                return;
            case 262192:
                NetworkClient.getInstance().sendCommand(262192);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 327689:
                view.canvas.GameCanvas.showWaiting();
                // Body for 327689: the int 94, then the byte 0.
                receiverBuffer.writeInt(94);
                receiverBuffer.writeByteFromInt(0);
                NetworkClient.getInstance().sendCommandWithBody(327689, receiverBuffer);
                return;
            case 589829:
                NetworkClient.getInstance().sendCommand(selectedId);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 589843:
                NetworkClient.getInstance().sendCommand(selectedId);
                BoardScreen.resourceCount = 10;
                view.canvas.GameCanvas.showWaiting();
                // The command is sent first and BoardScreen.resourceCount set to 10, then the
                // request row is built and passed straight to syncPacks.
                pendingRequest = new ItemRow(-1, 1, 1, 4, null, 1, 1, 1, null);
                UiFormLoader.getInstance().syncPacks(pendingRequest);
                return;
            case 917508:
                // Sends nothing here; PopupDialog.show receives 917508, and the list closes.
                PopupDialog.show(0, "Chắc chắn bạn thoát khỏi guid?", "Xác định", "Bi\u0323 hu\u0309y bo\u0309", 917508, 0);
                mainMenuList.popAndHide();
                return;
            case 917516:
                buffer = new ByteStream();
                // Body: the byte 0 followed by the player's guild id.
                buffer.writeByteFromInt(0);
                buffer.writeInt(GameController.selectedShape.getGuildId());
                NetworkClient.getInstance().sendCommandWithBody(selectedId, buffer);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 917518:
            case 917522:
            case 917669:
            case 917671:
            case 917696:
            case 1507329:
            case 1507330:
            case 1507331:
            case 1507332:
            case 1507333:
            case 1507334:
            case 1507335:
                NetworkClient.getInstance().sendCommand(selectedId);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1179649:
            case 1179652:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(selectedId);
                return;
            case 1179654:
                NetworkClient.getInstance().sendCommand(1179654);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1310721:
                NetworkClient.getInstance().sendCommand(selectedId);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1310722:
                // Only a level 1 selected object is accepted. Its typeId goes into the item list's
                // data and is sent by sendSelectedItem; any other level gets a popup.
                target = GameController.selectedObject;
                if (target.level == 1) {
                    buffer = new ByteStream();
                    target = GameController.getSelectedObject();
                    buffer.writeInt(target.typeId);
                    itemMenuList.setSelectedData(buffer);
                    itemMenuList.sendSelectedItem();
                    return;
                }
                PopupDialog.show(0, "Xin h\u00e3y ch\u1ecdn m\u1ed9t th\u0103\u0300ng kh\u00e1c.", "Xác định", null, 0, 0);
                return;
            case 1310725:
            case 1310733:
            case 2097160:
            case 2097174:
                NetworkClient.getInstance().sendCommand(selectedId);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1376259:
                NetworkClient.getInstance().sendCommand(selectedId);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1900545:
                NetworkClient.getInstance().sendCommand(1900545);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1900551:
                buffer = new ByteStream();
                // The body is the current channel string written with writeUTF; NPC action 4 sends
                // the same command and body.
                buffer.writeUTF(view.canvas.GameCanvas.channel);
                NetworkClient.getInstance().sendCommandWithBody(1900551, buffer);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1900555:
                NetworkClient.getInstance().sendCommand(1900555);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 2031617:
                NetworkClient.getInstance().sendCommand(2031617);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 2162695:
                NetworkClient.getInstance().sendCommand(selectedId);
                return;
            case 167837707:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/chat.ui", 29, false, null);
                return;
            case 167837708:
                showList(GameMenuTables.friendMenuLabels, GameMenuTables.kingdomCodes);
                return;
            case 167837709:
                // A guild id of 0 means no guild, so a popup is shown instead of a list. Ranks 0
                // and 8 get their own item lists and every other rank gets a list without leave. Items
                // are added to the list already showing, without calling show.
                if (GameController.selectedShape.getGuildId() == 0) {
                    PopupDialog.show(0, "Bạn không có một guid, xin vui lòng tham gia guid.", "Xác định", null, 0, 0);
                    return;
                }
                switch (GameController.selectedShape.getGuildRank()) {
                    case 0:
                        mainMenuList.addItems(GameMenuTables.guildShortLabels, GameMenuTables.announcementCodes);
                        return;
                    case 8:
                        mainMenuList.addItems(GameMenuTables.guildMenuLabels, GameMenuTables.guildMenuCodes);
                        return;
                    default:
                        mainMenuList.addItems(GameMenuTables.guildLabels, GameMenuTables.guildShortCodes);
                        return;
                }
            case 167837711:
                showList(GameMenuTables.kingdomLabels, GameMenuTables.gangInfoCodes);
                return;
            case 167837712:
                PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
                return;
            case 167837721:
                PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
                return;
            case 167837732:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/exitURL.ui", 216, true, "/ui/dat/exitURL.dat");
                return;
            case 167837733:
                // Resets the world map to its default level before sending command 1572865.
                WorldMap.getInstance().setLevel(WorldMap.getInstance().getDefaultLevel(), true);
                NetworkClient.getInstance().sendCommand(1572865);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 167837734:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/NPCList.ui", 62, true, "/ui/dat/NPCList.dat");
                return;
            case 167837744:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/quality.ui", 74, true, "/ui/dat/quality.dat");
                return;
            case 167837745:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/chatset.ui", 76, true, "/ui/dat/chatset.dat");
                return;
            case 167837747:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/focus.ui", 83, true, "/ui/dat/focus.dat");
                return;
            case 167837751:
                // Builds a native form with a 6 character name field, plus a second form that only
                // the listeners hold; backDialog has an empty label. The first form replaces the
                // canvas on the display, and the current scene is popped.
                form = new Form("Thêm bạn bè");
                Form dialog = new Form("Lôi");
                field = new TextField("Nh\u1eadp t\u00ean c\u1ee7a \u0111\u01b0\u0301a m\u00e0 b\u1ea1n mu\u1ed1n th\u00eam v\u00e0o", "", 6, TextField.ANY);
                Command backDialog = new Command("", Command.OK, 0);
                Command okDialog = new Command("Xác nhận", Command.OK, 0);
                Command cancel = new Command("Quay trở lại", Command.BACK, 1);
                form.append(field);
                form.addCommand(okDialog);
                form.addCommand(cancel);
                form.setCommandListener(new RoleNameSubmitListener(okDialog, field, dialog, cancel));
                dialog.addCommand(backDialog);
                dialog.addCommand(cancel);
                dialog.setCommandListener(new ClearFieldListener(backDialog, cancel, dialog, field, form));
                view.canvas.GameCanvas.midlet.display.setCurrent(form);
                SceneManager.getInstance().popScene();
                return;
            case 167837760:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/otherset.ui", 228, true, "/ui/dat/otherset.dat");
                return;
            case 167837761:
                // Ids 167837761 to 167837765 send command 1900567 with a single byte from 1 to 5,
                // and 167837767 sends it with 0. Each then closes the list.
                receiverBuffer.writeByteFromInt(1);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837762:
                receiverBuffer.writeByteFromInt(2);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837763:
                receiverBuffer.writeByteFromInt(3);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837764:
                receiverBuffer.writeByteFromInt(4);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837765:
                receiverBuffer.writeByteFromInt(5);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837766:
                // Adds the submenu and calls show again, unlike the guild case, which only adds
                // items.
                mainMenuList.addItems(GameMenuTables.rechargePrizeLabels, GameMenuTables.skillSetCodes);
                mainMenuList.show();
                return;
            case 167837767:
                receiverBuffer.writeByteFromInt(0);
                NetworkClient.getInstance().sendCommandWithBody(1900567, receiverBuffer);
                mainMenuList.popAndHide();
                return;
            case 167837769:
                // Disconnects, switches the canvas to state 4, and hides both the list and the
                // grid.
                NetworkClient.getInstance().disconnect();
                view.canvas.GameCanvas.setState(4);
                mainMenuList.hide();
                menuVisible = false;
                return;
            case 167837776:
                AccountPanel.showChangePasswordForm();
                return;
            default:
                System.out.println("Tính năng này chưa mở!" + selectedId);
                PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
                return;
        }
    }

    /**
     * A hit on the selected row runs it, and a bottom-right tap becomes back key 18. Otherwise
     * selectByPointer handles the tap.
     */
    public static void handleMainMenuKey() {
        if (mainMenuList.isSelectedHit()) {
            int selectedId = mainMenuList.getSelectedItemId();
            runMainMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.tapBottomRight()) {
            view.canvas.GameCanvas.pressKey(18);
        } else {
            mainMenuList.selectByPointer();
        }
    }

    /**
     * Shows the list before adding its items, the reverse of the order showList uses.
     */
    public static void showItemMenu() {
        itemMenuList.show();
        itemMenuList.addItems(GameMenuTables.friendRequestLabels, GameMenuTables.chatCodes);
    }

    /**
     * Same items plus flags. updateItemMenu acts only on entries for which isSelectedFlag reports
     * true.
     */
    public static void showItemMenuWithExtra() {
        itemMenuList.show();
        itemMenuList.addItemsWithFlags(GameMenuTables.friendRequestLabels, GameMenuTables.chatCodes, GameMenuTables.chatFlags);
    }

    /**
     * Most ids send the selected object's typeId as an int through the item list's
     * sendSelectedItem. 917509, 1310722 and 1310726 accept only level 1 objects, 167837721 opens a
     * private chat with one, and unknown ids show a popup. The list closes at the end, except when
     * 1310722 or 1310726 return early on a rejected target.
     */
    private static void runItemMenuAction(int selectedId) {
        ByteStream buffer;
        GameObject target;
        buffer = new ByteStream();
        switch (selectedId) {
            case 393233:
                target = GameController.getSelectedObject();
                buffer.writeInt(target.typeId);
                itemMenuList.setSelectedData(buffer);
                itemMenuList.sendSelectedItem();
                break;
            case 655363:
            case 1245185:
            case 1245191:
            case 1245192:
                target = GameController.getSelectedObject();
                buffer.writeInt(target.typeId);
                itemMenuList.setSelectedData(buffer);
                itemMenuList.sendSelectedItem();
                break;
            case 917509:
                target = GameController.selectedObject;
                if (target.level != 1) {
                    PopupDialog.show(0, "Xin h\u00e3y ch\u1ecdn m\u1ed9t th\u0103\u0300ng kh\u00e1c.", "Xác định", null, 0, 0);
                    break;
                }
                target = GameController.getSelectedObject();
                buffer.writeInt(target.typeId);
                itemMenuList.setSelectedData(buffer);
                itemMenuList.sendSelectedItem();
                break;
            case 1310722:
            case 1310726:
                if (GameController.getSelectedObject() == null) {
                    PopupDialog.show(0, "Xin h\u00e3y ch\u1ecdn m\u1ed9t th\u0103\u0300ng kh\u00e1c.", "Xác định", null, 0, 0);
                    return;
                }
                target = GameController.selectedObject;
                if (target.level != 1) {
                    PopupDialog.show(0, "Xin h\u00e3y ch\u1ecdn m\u1ed9t th\u0103\u0300ng kh\u00e1c.", "Xác định", null, 0, 0);
                    return;
                }
                target = GameController.getSelectedObject();
                buffer.writeInt(target.typeId);
                itemMenuList.setSelectedData(buffer);
                itemMenuList.sendSelectedItem();
                break;
            case 167837721:
                target = GameController.selectedObject;
                if (target.level == 1) {
                    target = GameController.selectedObject;
                    // chatRecipient is set to the object's name inside the call, and openChat then
                    // trims that name and stores it again.
                    chatTarget = target.typeId;
                    target = GameController.selectedObject;
                    openChat(chatRecipient = target.name, chatTarget);
                } else {
                    PopupDialog.show(0, "H\u00e3y ch\u1ecdn th\u0103\u0300ng kh\u00e1c nha\u0301", "Xác định", null, 0, 0);
                }
                // The waiting indicator is hidden whether or not the chat opened.
                view.canvas.GameCanvas.hideWaiting();
                break;
            default:
                PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
                break;
        }

        itemMenuList.popAndHide();
    }

    /**
     * Confirm is ignored on an entry whose flag is not set; back closes the list.
     */
    public static final void updateItemMenu() {
        itemMenuList.moveSelection();

        if (view.canvas.GameCanvas.consumeKey(14) || view.canvas.GameCanvas.consumeKey(17)) {
            if (!itemMenuList.isSelectedFlag()) {
                return;
            }
            int selectedId = itemMenuList.getSelectedItemId();
            runItemMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(18)) {
            itemMenuList.popAndHide();
        }
    }

    public static void handleItemMenuKey() {
        if (itemMenuList.isSelectedHit()) {
            int selectedId = itemMenuList.getSelectedItemId();
            runItemMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.tapBottomRight()) {
            view.canvas.GameCanvas.pressKey(18);
        } else {
            itemMenuList.selectByPointer();
        }
    }

    /**
     * Adds the items before showing, the same order showList uses.
     */
    public static void showNpcMenu() {
        npcMenuList.addItems(GameMenuTables.pathfindingLabels, GameMenuTables.charSelectCodes);
        npcMenuList.show();
    }

    /**
     * Ids 0 to 9 are local choices, each handled here. 589843, 2031617 and 167837747 behave as in
     * the main list. Any other id is sent as a command after the waiting indicator is shown.
     */
    private static void runNpcMenuAction(int selectedId) {
        ByteStream buffer;
        switch (selectedId) {
            case 0:
                buffer = new ByteStream();
                buffer.writeByteFromInt(0);
                NetworkClient.getInstance().sendCommandWithBody(1769474, buffer);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 1:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/chat.ui", 29, false, null);
                return;
            case 2:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/NPCList.ui", 62, true, "/ui/dat/NPCList.dat");
                return;
            case 3:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(1376259);
                return;
            case 4:
                buffer = new ByteStream();
                buffer.writeUTF(view.canvas.GameCanvas.channel);
                NetworkClient.getInstance().sendCommandWithBody(1900551, buffer);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 5:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(262154);
                return;
            case 6:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(1310721);
                return;
            case 7:
                // Entries 7 and 9 add a submenu to the NPC list instead of acting.
                npcMenuList.addItems(GameMenuTables.gangInfoLabels, GameMenuTables.playerInfoCodes);
                return;
            case 8:
                PopupDialog.show(0, "Tính năng này chưa mở!", "Xác định", null, 0, 0);
                return;
            case 9:
                npcMenuList.addItems(GameMenuTables.kingdomLabels, GameMenuTables.gangInfoCodes);
                return;
            case 589843:
                NetworkClient.getInstance().sendCommand(589843);
                BoardScreen.resourceCount = 10;
                pendingRequest = new ItemRow(-1, 1, 1, 4, null, 1, 1, 1, null);
                UiFormLoader.getInstance().syncPacks(pendingRequest);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 2031617:
                NetworkClient.getInstance().sendCommand(2031617);
                view.canvas.GameCanvas.showWaiting();
                return;
            case 167837747:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/focus.ui", 83, true, "/ui/dat/focus.dat");
                return;
            default:
                view.canvas.GameCanvas.showWaiting();
                NetworkClient.getInstance().sendCommand(selectedId);
                return;
        }
    }

    /**
     * Confirm runs the selected entry, back closes the list, and number keys 1 to 7 run the
     * entries at positions 0 to 6 directly. Back is checked even when a confirm was handled in the
     * same frame.
     */
    public static void updateNpcMenu() {
        npcMenuList.moveSelection();
        if (view.canvas.GameCanvas.consumeKey(14) || view.canvas.GameCanvas.consumeKey(17)) {
            npcMenuList.moveSelection();
            int selectedId = npcMenuList.getSelectedItemId();
            runNpcMenuAction(selectedId);
        }

        if (view.canvas.GameCanvas.consumeKey(18)) {
            npcMenuList.popAndHide();
        }

        int selectedId;
        if (view.canvas.GameCanvas.consumeKey(1)) {//1
            selectedId = npcMenuList.getItemId(0);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(2)) {//2
            selectedId = npcMenuList.getItemId(1);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(3)) {//3
            selectedId = npcMenuList.getItemId(2);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(4)) {//4
            selectedId = npcMenuList.getItemId(3);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(5)) {//5
            selectedId = npcMenuList.getItemId(4);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(6)) {//6
            selectedId = npcMenuList.getItemId(5);
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.consumeKey(7)) {//7
            selectedId = npcMenuList.getItemId(6);
            runNpcMenuAction(selectedId);
        }
    }

    public static void handleNpcMenuKey() {
        if (npcMenuList.isSelectedHit()) {
            int selectedId = npcMenuList.getSelectedItemId();
            runNpcMenuAction(selectedId);
        } else if (view.canvas.GameCanvas.tapBottomRight()) {
            view.canvas.GameCanvas.pressKey(18);
        } else {
            npcMenuList.selectByPointer();
        }
    }

    /**
     * Hides all three lists and the grid at once.
     */
    public static void resetMenus() {
        mainMenuList.hide();
        npcMenuList.hide();
        itemMenuList.hide();
        menuVisible = false;
    }

    /**
     * recipient must be non-null. It is cut to 8 characters before the empty check. The input
     * holds up to 30 characters and starts from ChatPanel2.chatDraft.
     */
    public static void openChat(String recipient, int channelId) {
        String prompt;
        if (recipient.length() > 8) {
            recipient = recipient.substring(0, 8);
        }
        if ("".equals(recipient)) {
            prompt = "Thông tin:";
        } else {
            prompt = "Gửi cho:" + recipient;
        }
        // Stores the channel and the trimmed name in the public statics, where the item menu path
        // also writes them.
        chatTarget = channelId;
        chatRecipient = recipient;

        Form chatForm = new Form("Trò chuyện");
        TextField input = new TextField(prompt, ChatPanel2.chatDraft, 30, TextField.ANY);
        Command sendCommand = new Command("Gửi", Command.ITEM, 0);

        Command itemCommand = new Command("Chèn đạo cụ", Command.ITEM, 1);
        Command smileyCommand = new Command("Chèn biểu thức", Command.ITEM, 1);
        Command backCommand = new Command("Quay trở lại", Command.BACK, 1);
        chatForm.append(input);
        chatForm.append("Quyền vào menu, bạn có thể chọn để chèn các biểu thức và đạo cụ trong cuộc đối thoại, làm phong phú thêm cuộc trò chuyện của bạn.");
        chatForm.addCommand(sendCommand);
        chatForm.addCommand(itemCommand);
        chatForm.addCommand(smileyCommand);
        chatForm.addCommand(backCommand);

        chatForm.setCommandListener(new InputCommandListener(sendCommand, channelId, input, itemCommand, smileyCommand, backCommand));
        view.canvas.GameCanvas.midlet.display.setCurrent(chatForm);
    }

    /**
     * Draws two icon rows: getTargets at y and getPosition 11 pixels below, both starting at x.
     */
    private static void drawUnitInfo(Graphics graphics, GameObject avatar, int x, int y) {
        int posX = x;
        int posY = y;
        int tarX = x;
        int tarY = y + 11;
        drawIconRow(graphics, posX, posY, avatar.getTargets());
        drawIconRow(graphics, tarX, tarY, avatar.getPosition());
    }

    //Vẽ icon
    private static void drawIconRow(Graphics graphics, int startX, int startY, int[] iconIndices) {
        // A null array draws nothing. Index 0 leaves an empty 12 pixel gap, so the other icons
        // keep their positions.
        if (iconIndices == null) {
            return;
        }
        int iconSpacing = 12;
        int count = iconIndices.length;
        for (int i = 0; i < count; i++) {
            int xPos = startX + iconSpacing * i;
            int iconIndex = iconIndices[i];
            if (iconIndex != 0) {
                graphics.drawImage(UIImages.itemIcons[iconIndex], xPos, startY, 20);
            }
        }
    }

    public static void setTabIndex(int index) {
        tabIndex = index;
    }

    public static int getTabIndex() {
        return tabIndex;
    }

    /**
     * Steps 1, 2, 0, 1 and so on, and each step also turns on target seeking for the player.
     */
    public static void cycleSideIcon() {
        sideIconState++;
        if (sideIconState >= 3) {
            sideIconState = 0;
        }
        GameController.getSelectedShape().setSeekingTarget(true);
    }

    /**
     * Values outside 0 to 2 are stored, but paint then draws no tip image.
     */
    public static void setSideIcon(int iconIndex) {
        sideIconState = iconIndex;
    }

    public static int getSideIcon() {
        return sideIconState;
    }

    /**
     * Ignored while a message is showing, so the first message and its command are kept. Otherwise
     * the method resets the tick and the interrupted flag.
     */
    public final void showMessage(String body, int duration, int commandCode, ByteStream payload) {
        if (messageVisible) {
            return;
        }

        messageText = body;
        messageX = duration;
        messageY = commandCode;
        messageData = payload;
        messageTick = 0;
        messageVisible = true;
        messageInterrupted = false;
    }

    /**
     * Takes effect on the next paint, which shows the interruption notice once and closes the
     * message without sending its command.
     */
    public final void interruptMessage() {
        messageInterrupted = true;
    }

    public final boolean isMessageVisible() {
        return messageVisible;
    }

    /**
     * A positive duration with a null image still runs the timer but draws nothing.
     */
    public static void setEffectImage(Image fx, int duration) {
        effectImage = fx;
        effectTimer = duration;
    }

    public final void setStatusIconVisible(boolean show) {
        showStatusIcon = show;
    }

    /**
     * Sets a run of 100 frames each time, so calling it again restarts the count with the new
     * target.
     */
    public final void startEffect(int x, int y, ItemLayout effect) {
        effectDuration = 100;
        effectTarget = effect;
        effectX = x;
        effectY = y;
    }
}
