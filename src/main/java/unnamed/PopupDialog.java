/*
 * Shows pop-up messages one at a time from a static queue that all instances share. show and
 * enqueue add dialogs, render draws and counts down the head, and handleKeys and handlePointer run
 * its buttons. Each dialog computes its layout from the screen size, and kind chooses either one
 * centred button or a left and right pair. A button with a positive command id either runs a
 * built-in action or sends the id to the network client, with its ByteStream as the body when one
 * is set. dismiss then drops the head and clears visible once the queue is empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

public final class PopupDialog {
    private int boxWidth = 0;
    private int boxHeight = 0;
    private int boxX = 0;
    private int boxY = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    // 0 = one centred button, 1 = left and right buttons
    private int kind;
    /**
     * Message block built from the parsed markup text and centred in the box by drawIcon; show and
     * the String constructor fill it in.
     */
    private ItemLayout icon;
    private String topText;
    private String bottomText;
    private int topCommandId;
    private int bottomCommandId;
    /**
     * Payloads for the two buttons: executeTopCommand and executeBottomCommand either send them as
     * request bodies or read a short or a byte from them, depending on the command id.
     */
    private ByteStream topListener;
    private ByteStream bottomListener;

    /**
     * visible becomes true when a dialog is queued and false once dismiss leaves the queue empty;
     * render and the input handlers only ever look at the queue head.
     */
    private static boolean visible;
    private static EffectQueue queue = new EffectQueue();
    private static PopupDialog instance = null;

    /**
     * Frames left before the dialog closes itself; null means there is no countdown.
     */
    private ValueHolder countdown;

    private int[] centerBounds;
    private int[] leftBounds;
    private int[] rightBounds;

    public static PopupDialog getInstance() {
        if (instance == null) {
            instance = new PopupDialog();
        }
        return instance;
    }

    public PopupDialog() {
        initLayout();
    }

    /**
     * Builds a dialog around markup text but does not queue it; enqueue must be called for it to
     * appear. The text wraps only when length times charWidth exceeds boxWidth minus 20: with
     * boxWidth 200 and charWidth 6, any text longer than 30 characters wraps.
     */
    public PopupDialog(String text) {
        initLayout();
        MarkupTextRenderer.getInstance().parseText(text);
        int maxWidth = boxWidth - 20;
        if (text.length() * GameCanvas.charWidth > maxWidth) {
            icon = MarkupTextRenderer.getInstance().wrapToWidth(maxWidth);
        } else {
            icon = MarkupTextRenderer.getInstance().buildBlock();
        }
    }

    /**
     * Calls reset on a non-null payload before storing it together with the label and command id.
     */
    public final void setTopCommand(String label, int commandId, ByteStream listener) {
        if (listener != null) {
            listener.reset();
        }
        topText = label;
        topCommandId = commandId;
        topListener = listener;
    }

    public final void setBottomCommand(String label, int commandId, ByteStream listener) {
        if (listener != null) {
            listener.reset();
        }
        bottomText = label;
        bottomCommandId = commandId;
        bottomListener = listener;
    }

    /**
     * Builds and queues a dialog in one call. kind becomes 1 only when both labels are non-empty,
     * so an empty top label gives kind 0 even when a bottom label exists. A new dialog waits
     * behind the current head.
     */
    public static void show(int type, String text, String topLabel, String bottomLabel, int topCommandId,
                            int bottomCommandId) {
        PopupDialog dialog = new PopupDialog();
        MarkupTextRenderer.getInstance().parseText(text);
        int maxWidth = dialog.boxWidth - 20;
        if (text.length() * GameCanvas.charWidth > maxWidth) {
            dialog.icon = MarkupTextRenderer.getInstance().wrapToWidth(maxWidth);
        } else {
            dialog.icon = MarkupTextRenderer.getInstance().buildBlock();
        }

        dialog.topText = topLabel;
        dialog.bottomText = bottomLabel;
        dialog.topCommandId = topCommandId;
        dialog.bottomCommandId = bottomCommandId;
        if (dialog.topText == null || "".equals(dialog.topText)) {
            dialog.kind = 0;
        } else if (dialog.bottomText == null || "".equals(dialog.bottomText)) {
            dialog.kind = 0;
        } else {
            dialog.kind = 1;
        }

        queue.addLast(dialog);
        visible = true;
    }

    /**
     * Queues a prepared dialog using the same kind rule as show and sets the pop-up layer visible.
     */
    public static void enqueue(PopupDialog dialog) {
        if (dialog.topText == null || "".equals(dialog.topText)) {
            dialog.kind = 0;
        } else if (dialog.bottomText == null || "".equals(dialog.bottomText)) {
            dialog.kind = 0;
        } else {
            dialog.kind = 1;
        }

        queue.addLast(dialog);
        visible = true;
    }

    /**
     * Each render call lowers the value by one and dismisses at zero or below, so a value of 1
     * closes the dialog right after its first drawn frame.
     */
    public final void setCountdown(int value) {
        countdown = new ValueHolder(this, value);
    }

    /**
     * Scales the box from a 240 by 320 reference screen. On that screen the box is 200 by 110 at
     * (20, 105), the buttons are 30 by 20, and all three button rectangles sit at y 185, with x 30
     * on the left, 180 on the right and 105 in the centre. The shift binds after the subtraction,
     * so boxX is half the free width.
     */
    private void initLayout() {
        boxWidth = 200 * GameCanvas.screenWidth / 240;
        boxHeight = 110 * GameCanvas.screenHeight / 320;
        boxX = GameCanvas.screenWidth - boxWidth >> 1;
        boxY = GameCanvas.screenHeight - boxHeight >> 1;
        buttonWidth = 30 * GameCanvas.screenWidth / 240;
        buttonHeight = 20 * GameCanvas.screenHeight / 320;
        leftBounds = new int[]{boxX + 10, boxY + boxHeight - 10 - buttonHeight, buttonWidth, buttonHeight};
        rightBounds = new int[]{boxX + boxWidth - 10 - buttonWidth, boxY + boxHeight - 10 - buttonHeight, buttonWidth,
                buttonHeight};
        centerBounds = new int[]{boxX + (boxWidth - buttonWidth >> 1), boxY + boxHeight - 10 - buttonHeight,
                buttonWidth, buttonHeight};
    }

    public static void render(Graphics g) {
        if (!visible) {
            return;
        }

        PopupDialog popup = (PopupDialog) queue.peekFirst();
        switch (popup.kind) {

            case 0: {
                // one centred button
                int cx = popup.boxX + (popup.boxWidth >> 1);
                // Both labels share the centre point; kind 0 means at most one of them is
                // non-empty, so at most one is drawn.
                int cy = popup.boxY + popup.boxHeight - 10;
                int textCx = popup.boxX + (popup.boxWidth >> 1);
                int textCy = popup.boxY + (popup.boxHeight - 10 - GameCanvas.fontHeight >> 1);
                popup.drawBackground(g);
                popup.drawIcon(g, textCx, textCy);
                popup.drawTopText(g, cx, cy);
                popup.drawBottomText(g, cx, cy);
                break;
            }

            case 1: {
                // left + right commands
                int leftX = popup.boxX + 10 + (popup.buttonWidth >> 1);
                int leftY = popup.boxY + popup.boxHeight - 10;
                int rightX = popup.boxX + popup.boxWidth - 10 - (popup.buttonWidth >> 1);
                int rightY = popup.boxY + popup.boxHeight - 10;
                int textCx = popup.boxX + (popup.boxWidth >> 1);
                int textCy = popup.boxY + (popup.boxHeight - 10 - GameCanvas.fontHeight >> 1);
                popup.drawBackground(g);
                popup.drawIcon(g, textCx, textCy);
                popup.drawTopText(g, leftX, leftY);
                popup.drawBottomText(g, rightX, rightY);
                break;
            }

        }

        ValueHolder holder;
        if (popup.countdown != null) {
            int cx = popup.boxX + (popup.boxWidth >> 1);
            int cy = popup.boxY + (popup.boxHeight - 10);
            holder = popup.countdown;
            Utils.resetClip(g);
            g.setColor(0xffffff);
            // The countdown text sits on the button line and shows value * 120 / 1000 in integer
            // arithmetic, so 250 shows 30 and any value below 9 shows 0.
            g.drawString((holder.value * 120 / 1000) + "\u00A0V\u00E0i gi\u00E2y sau khi tr\u1EDF l\u1EA1i"
                    , cx, cy, 33);
        }

        if (popup.countdown != null) {
            holder = popup.countdown;
            // Counting happens after drawing, so the frame on which the value reaches zero is
            // still drawn once before dismiss removes the dialog.
            holder.value--;
            if (popup.countdown.value <= 0) {
                dismiss();
            }
        }

    }

    /**
     * Key codes 17 and 14 press the single or left button, and 18 presses the right button in kind
     * 1. The || short-circuits, so when 17 is consumed, 14 is not queried.
     */
    public static void handleKeys() {
        if (!visible) {
            return;
        }

        PopupDialog popup = (PopupDialog) queue.peekFirst();
        switch (popup.kind) {

            case 0: {
                if (GameCanvas.consumeKey(17)
                        || GameCanvas.consumeKey(14)) {
                    // In kind 0 the single button runs whichever command has a positive id,
                    // checking the top one first; if neither does, it only closes the dialog.
                    if (popup.topCommandId > 0) {
                        popup.executeTopCommand();
                    } else if (popup.bottomCommandId > 0) {
                        popup.executeBottomCommand();
                    } else {
                        dismiss();
                    }

                }

                break;
            }

            case 1: {
                if (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14)) {
                    if (popup.topCommandId > 0) {
                        popup.executeTopCommand();
                    } else {
                        dismiss();
                    }
                }

                if (GameCanvas.consumeKey(18)) {
                    if (popup.bottomCommandId > 0) {
                        popup.executeBottomCommand();
                    } else {
                        dismiss();
                    }

                }
                break;
            }

        }

    }

    private void drawBackground(Graphics g) {
        UiPainter.drawPanel(g, 4, boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xffffff);
    }

    private void drawTopText(Graphics g, int cx, int cy) {
        if (topText == null || topText.length() <= 0) {
            return;
        } else {
            g.setColor(0xffffff);
            g.drawString(topText, cx, cy, 33);
        }

    }

    /**
     * Centres the block on the given point by offsetting it by half its width and half its height,
     * then draws its items.
     */
    private void drawIcon(Graphics g, int cx, int cy) {
        icon.setOffsetX(cx - (icon.getWidth() >> 1));
        icon.setOffsetY(cy - (icon.getHeight() >> 1));
        icon.drawItems(g);
    }

    private void drawBottomText(Graphics g, int cx, int cy) {
        if (bottomText == null || bottomText.length() <= 0) {
            return;
        } else {
            g.setColor(0xffffff);
            g.drawString(bottomText, cx, cy, 33);
        }

    }

    /**
     * The listed ids perform fixed local actions, and some of them also send a fixed request and
     * show the waiting screen. Any other id except 0 and -1 is sent as is, with topListener as the
     * body when it is non-null. Every case returns, so none falls through.
     */
    private void executeTopCommand() {
        switch (topCommandId) {

            case 16908290: {
                // Copies tempStrings 1 and 2 into buttons 51 and 52. Because selected2 was just
                // set, the true branch then reads them back into tempStrings, puts a fixed string
                // in slot 0 and saves the array.
                PanelScreen panel = SceneManager.getInstance().getCurrent();
                AccountPanel accountPanel = (AccountPanel) panel.findChildById(67);
                accountPanel.selected2 = true;
                ((ActionButton) panel.findChildById(51)).setInputText(Settings.tempStrings[1]);
                ((ActionButton) panel.findChildById(52)).setInputText(Settings.tempStrings[2]);
                accountPanel = (AccountPanel) panel.findChildById(67);
                if (accountPanel.selected2) {
                    Settings.tempStrings[0] = "\u0111\u00FAng";
                    Settings.tempStrings[1] = ((ActionButton) panel.findChildById(51)).getInputText();
                    Settings.tempStrings[2] = ((ActionButton) panel.findChildById(52)).getInputText();
                } else {
                    Settings.tempStrings[0] = "sai";
                    Settings.tempStrings[2] = Settings.tempStrings[1] = "";
                }

                Utils.saveStrings(Settings.tempStrings, "\u0110\u0103ng nh\u1EADp \u0111\u1EC3 hi\u1EC3n th\u1ECB");
                dismiss();
                return;
            }
            case 131078: {
                // The payload goes out as the body of request 0x00020006, and the waiting screen
                // is shown before the dialog closes.
                NetworkClient.getInstance().sendCommandWithBody(0x00020006, topListener);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 167837701: {
                // Closes this dialog first, then queues a follow-up whose top id is 0x00090004 and
                // whose bottom id is 0, so its right button only closes it.
                dismiss();
                PopupDialog.show(0, "Một số thông điệp có thể chứa file đính kèm, bạn xác nhận việc xóa?",
                        "Xác định", "Quay trở lại", 0x00090004, 0x00000000);
                return;
            }
            case 167837714: {
                SceneManager.getInstance().findById(36);
                // Reads a short from the payload and passes it to InteractiveSprite.sendChange.
                InteractiveSprite.sendChange(topListener.readShort());
                dismiss();
                return;
            }
            case 393222: {
                NetworkClient.getInstance().sendCommandWithBody(0x00060006, topListener);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 655373: {
                NetworkClient.getInstance().sendCommand(0x000a000d);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 167837715: {
                BoardScreen.sendInventory();
                dismiss();
                return;
            }
            case 167837706: {
                // Disconnects, resets the game state, sets canvas state 4 and clears the scenes
                // before closing the dialog.
                NetworkClient.getInstance().disconnect();
                GameController.resetAll();
                GameCanvas.setState(4);
                SceneManager.getInstance().clear();
                dismiss();
                return;
            }
            case 167837749: {
                try {
                    // Opens LoginManager.downloadAddress through platformRequest and destroys the
                    // MIDlet. This case never calls dismiss, and any exception is only printed.
                    GameCanvas.midlet.platformRequest(LoginManager.downloadAddress);
                    GameCanvas.midlet.destroyApp(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 167837768: {
                PanelScreen.selectRandomItem();
                dismiss();
                return;
            }
            case 917508: {
                NetworkClient.getInstance().sendCommand(0x000e0004);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 983043: {
                NetworkClient.getInstance().sendCommandWithBody(0x000f0003, topListener);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 167837731: {
                BoardScreen.copiedKind = topListener.readByte();
                NetworkClient.getInstance().sendCommand(0x00190007);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 167837713: {
                PanelScreen panel = SceneManager.getInstance().getCurrent();
                if (panel != null) {
                    if (panel.screenId == 38) {
                        SceneManager.getInstance().popScene();
                    }

                }

                dismiss();
                return;
            }
            case 167837777: {
                NetworkClient.getInstance().disconnect();
                dismiss();
                return;
            }
            case 167837750: {
                AccountPanel.showRegisterForm();
                dismiss();
                return;
            }
            case 167837732: {
                GameCanvas.midlet.exitMidlet();
                return;
            }
            case 167837736: {
                NetworkClient.getInstance().sendCommandWithBody(262155, topListener);
                GameCanvas.showWaiting();
                dismiss();
                return;
            }
            case 167837746: {
                GangPanel.showRoleRenameForm();
                dismiss();
                return;
            }
            case 167837752: {
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/net.ui", 103, true, "/ui/dat/net.dat");
                dismiss();
                return;
            }
            default: {
                // For ids 0 and -1 nothing is sent, so the dialog only closes.
                if (topCommandId != 0 && topCommandId != -1) {
                    GameCanvas.showWaiting();
                    if (topListener != null) {
                        NetworkClient.getInstance().sendCommandWithBody(topCommandId, topListener);
                    } else {
                        NetworkClient.getInstance().sendCommand(topCommandId);
                    }

                }

                dismiss();
                return;
            }

        }

    }

    /**
     * The bottom button has no built-in actions: any id other than 0 and -1 is sent, with
     * bottomListener as the body when it is non-null, and the dialog always closes.
     */
    private void executeBottomCommand() {
        if (bottomCommandId != 0 && bottomCommandId != -1) {
            GameCanvas.showWaiting();
            if (bottomListener != null) {
                NetworkClient.getInstance().sendCommandWithBody(bottomCommandId, bottomListener);
            } else {
                NetworkClient.getInstance().sendCommand(bottomCommandId);
            }

        }

        dismiss();
    }

    /**
     * Removes the head dialog. visible stays true while later dialogs remain, so the next one is
     * drawn on the following frame.
     */
    public static void dismiss() {
        queue.pollFirst();
        if (queue.getSize() <= 0) {
            visible = false;
        }

    }

    public static boolean isVisible() {
        return visible;
    }

    /**
     * In kind 0 only centerBounds responds. In kind 1 a tap in leftBounds runs the top command, or
     * else a tap in rightBounds runs the bottom one, so one tap triggers at most one button. A tap
     * outside leaves the dialog open.
     */
    public static void handlePointer() {
        if (!visible) {
            return;
        }

        PopupDialog popup = (PopupDialog) queue.peekFirst();
        switch (popup.kind) {

            case 0: {
                if (GameCanvas.tapInArray(popup.centerBounds)) {
                    if (popup.topCommandId > 0) {
                        popup.executeTopCommand();
                    } else if (popup.bottomCommandId > 0) {
                        popup.executeBottomCommand();
                    } else {
                        dismiss();
                    }

                }

                break;
            }

            case 1: {
                if (GameCanvas.tapInArray(popup.leftBounds)) {
                    if (popup.topCommandId > 0) {
                        popup.executeTopCommand();
                    } else {
                        dismiss();
                    }

                } else if (GameCanvas.tapInArray(popup.rightBounds)) {
                    if (popup.bottomCommandId > 0) {
                        popup.executeBottomCommand();
                    } else {
                        dismiss();
                    }

                }

                break;
            }

        }

    }
}
