/*
 * Runs the game on a full-screen MIDP canvas. One thread, started by startThread, loops in run.
 * Each pass sends input to StartupScreen, SceneManager or SceneController according to the integer
 * state, pumps the network and socket queues, then repaints and waits out the rest of the frame.
 * Key events set bits in shared held and edge masks, which isKeyPressed, consumeKey and
 * consumeAnyKey read and clear. Pointer events update static pointer fields and call handlePointer
 * right away on the event thread. A visible PopupDialog, or the waiting flag, takes input before
 * the current screen does.
 */
package view.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ChatPanel;
import unnamed.ImageLoader;
import unnamed.NetworkClient;
import unnamed.PopupDialog;
import unnamed.SceneManager;
import unnamed.ScreenLifecycle;
import unnamed.SocketClient;
import unnamed.StartupScreen;
import unnamed.UIImages;
import unnamed.Utils;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * When set, every 50th frame of run sends command 65539 through NetworkClient, unless
     * StartupScreen.exitWhenDataMissing() returns true.
     */
    public static boolean traceEnabled = false;
    /**
     * Set by the constructor to the canvas being built.
     */
    public static GameCanvas instance;
    public static short screenWidth = 0;
    public static short screenHeight = 0;
    public static GameMidlet midlet = null;
    private Thread thread = null;
    /**
     * Incremented once per pass of the run loop, paused passes included; run tests it modulo 50.
     */
    public static int frameCounter;

    /**
     * Small plain system font set on every paint; charWidth is measured on a CJK ideograph and
     * fontHeight is the font's line height.
     */
    public static Font font = null;
    public static int charWidth = 0;
    public static int fontHeight = 0;

    /**
     * Top-level screen id read by paint, run, handlePointer and showNotify. In state 14 those
     * calls go to SceneController; painting state 15 stops the loop.
     */
    private static int state = 0;

    private static int lastKeyCode;
    /**
     * One bit per mapped key, set while the key is down; see keyPressed for which code sets which
     * bit.
     */
    private static int keyHeldBits = 0;
    /**
     * Set from the held mask on each press and cleared only as bits are read. A press released
     * before the next frame is therefore still seen once.
     */
    private static int keyEdgeBits = 0;

    public static int pointerX = 0;
    public static int pointerY = 0;
    /**
     * True from a press until the release, or until a tapInRect hit consumes it, so one press
     * triggers at most one tap.
     */
    private static boolean pointerDown;
    private static boolean pointerDraggedSincePress;
    private static long pointerPressTime;
    /**
     * While true, tapInRect, isKeyPressed, consumeKey and consumeAnyKey all return false.
     */
    private static boolean inputLocked;
    /**
     * While true, paint shows the waiting label and clears keys every frame, and screen input in
     * run and handlePointer is skipped.
     */
    private static boolean waitingVisible;

    /**
     * Replaced in the constructor by the application property Channel when that property is
     * non-empty; the two channel checks at the end of the class compare against this value.
     */
    public static String channel = "CCCCABRF"; // 游戏渠道编号
    public static String platformName = ""; // 平台名称
    public static String deviceId = ""; // 手机唯一ID

    /**
     * Replaced in the constructor by the application property ServerAddress when that property is
     * non-empty.
     */
    public static String serverAddress = "203.0.113.10:7777"; // 服务器地址;
    // 用户登录信息
    // [用户名，密码]
    private static String[] loginParams = {
        "", "", "", "", "", "", "", "", "", ""
    };
    // 游戏设置
    private static int[] qualitySettings = {
        1
    };
    /**
     * Single slot written by setNetwork and saved under the record name netInfo.
     */
    private static int[] networkSettings = {
        0
    };
    /**
     * Single slot persisted under imeiInfo, so the device id resolved on first launch is reused on
     * later launches.
     */
    private static String[] deviceIdCache = {
        ""
    };

    // 按键键值数组
    private static int[] keyMappings = {
        1024, 1024, 1024, 1024, 1024, 1024, 1024, 1024
    };

    /**
     * Set by pauseGame and by painting state 15; while it is true, run does no work on its passes.
     */
    private static boolean paused = false;

    /**
     * Checked at the top of each pass of run; once it is true the loop ends, then garbage
     * collection runs and the midlet exits.
     */
    private static boolean stopRequested = false;

    // --- 构造函数
    public GameCanvas(GameMidlet parent) {
        setFullScreenMode(true); // 全屏

        // Publishes the canvas and its owner in statics first. The constructor then reads
        // application properties, resolves a persistent device id and records the platform name.
        instance = this;

        GameCanvas.midlet = parent;

        // Read after full-screen mode is set, so the sizes cover the whole display; all layout
        // maths uses these cached values.
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.charWidth('国');
        fontHeight = font.getHeight();
        font.charWidth('s');

        // Starts on the splash screen that paint draws for state 0.
        setState(0);

        String channelValue = "";
        // Each property read is wrapped in a try block; a null, empty or failing read keeps the
        // compiled-in default.
        try {
            channelValue = midlet.getAppProperty("Channel");
        } catch (Exception ignored) {
        }
        if (channelValue != null && !"".equals(channelValue)) {
            channel = channelValue;
        }

        String channelUrlValue = "";
        try {
            channelUrlValue = midlet.getAppProperty("ChannelURL");
        } catch (Exception ignored) {
        }
        if (channelUrlValue != null && !"".equals(channelUrlValue)) {
        }

        String serverAddressValue = "";
        try {
            serverAddressValue = midlet.getAppProperty("ServerAddress");
        } catch (Exception ignored) {
        }
        if (serverAddressValue != null && !"".equals(serverAddressValue)) {
            serverAddress = serverAddressValue;
        }

        String[] loadedDeviceIds;
        // A stored id is reused when the imeiInfo record loads and its slot is non-empty;
        // otherwise the id is probed from system properties.
        if ((loadedDeviceIds = Utils.loadStrings("imeiInfo", deviceIdCache.length)) != null) {
            deviceIdCache = loadedDeviceIds;
        }
        if (deviceIdCache[0] != null && !"".equals(deviceIdCache[0])) {
            deviceId = deviceIdCache[0];
        } else {
            String deviceIdValue = "";
            try {
                // Vendor-specific properties are tried in turn. A null or blank value throws,
                // which falls through to the next candidate; the last candidate is taken as it
                // comes.
                deviceIdValue = System.getProperty("com.samsung.imei");
                if (deviceIdValue == null || "".equals(deviceIdValue.trim())) throw new Exception();
            } catch (Exception e1) {
                try {
                    deviceIdValue = System.getProperty("com.sonyericsson.imei");
                    if (deviceIdValue == null || "".equals(deviceIdValue.trim())) throw new Exception();
                } catch (Exception e2) {
                    try {
                        deviceIdValue = System.getProperty("IMEI");
                        if (deviceIdValue == null || "".equals(deviceIdValue.trim())) throw new Exception();
                    } catch (Exception e3) {
                        try {
                            deviceIdValue = System.getProperty("com.nokia.IMEI");
                        } catch (Exception e4) {
                        }
                    }
                }
            }
            // With no usable property, a pseudo-id is built from the clock plus a random number
            // below 99999; for example, time 1000000 plus 42 gives "1000042".
            if (deviceIdValue == null || "".equals(deviceIdValue.trim())) {
                deviceIdValue = String.valueOf(
                        System.currentTimeMillis() + Utils.randomBelow(99999));
            }
            // Saved at once so that later launches take the stored-id branch above.
            deviceIdCache[0] = deviceIdValue;
            Utils.saveStrings(deviceIdCache, "imeiInfo");
            deviceId = deviceIdValue;
        }

        String platform = "";
        try {
            // A null platform property leaves platformName as the empty string.
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {
        }
        if (platform != null) {
            platformName = platform;
        }
    }

    /**
     * Draws the current state's screen, then the waiting label and finally the popup, so the popup
     * always sits on top.
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        switch (state) {
            case 0:
                StartupScreen.getInstance().paintSplash(g);
                break;
            case 1:
                StartupScreen.getInstance().paintLoading(g);
                break;
            case 2:
                StartupScreen.getInstance().paintSoundSettings(g);
                break;
            case 3:
                StartupScreen.getInstance().paintPressAnyKey(g);
                break;
            case 4:
                StartupScreen.getInstance().paintMainMenu(g);
                // The SceneManager overlay is drawn after the main menu, so an active overlay
                // covers it.
                SceneManager.getInstance().render(g);
                break;
            case 14:
                // dispatch to SceneController
                SceneController.render(g);
                break;
            case 15:
                // Both flags are set during paint, so run finishes its current pass, sees
                // stopRequested at the loop test and exits the midlet.
                paused = true;
                stopRequested = true;
                break;
            default:
                break;
        }

        // Resets the clip that a screen may have narrowed, so the label and popup below are not
        // cut off.
        Utils.resetClip(g);

        // Keys are cleared on each frame while the label shows, so presses made during the wait
        // are dropped instead of firing afterwards.
        if (waitingVisible) {
            clearKeys();
            g.setColor(0xff0000);
            // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the text's right edge sits 5 px in
            // from the screen edge, 10 px down.
            g.drawString("等待中", screenWidth - 5, 10, 24);
        }

        PopupDialog popup = PopupDialog.getInstance();
        popup.render(g);
        Utils.resetClip(g);
        g.setColor(0xff0000);
    }

    /**
     * Gives a pointer event to one handler in priority order: the visible popup, then the waiting
     * state (which swallows it), then the current state.
     */
    private static void handlePointer() {
        PopupDialog popup;
        int i;
        popup = PopupDialog.getInstance();
        if (popup.isVisible()) {
            popup.handlePointer();
        } else if (waitingVisible) {
        } else {
            switch (state) {
                case 2:
                    // In state 2, a bottom-left tap calls setEnabled(true) and stays on this
                    // screen; a bottom-right tap calls setEnabled(false) and moves to the main
                    // menu.
                    if (tapBottomLeft()) {
                        ScreenLifecycle.setEnabled(true);
                    } else if (tapBottomRight()) {
                        ScreenLifecycle.setEnabled(false);
                        setState(4);
                    }
                    break;
                case 4:
                    // An active overlay takes the tap through pauseCurrent, and the menu beneath
                    // is not hit-tested.
                    if (SceneManager.getInstance().isActive()) {
                        SceneManager.getInstance().pauseCurrent();
                        return;
                    }
                    // Each label is centred, with rows 20 px apart from y = 200 and a 112 x 22 hit
                    // box anchored at the label's left edge. For example, a screen 240 px wide and
                    // a label 48 px wide give tx = 96, and row 1 has ty = 220.
                    i = 0;
                    while (i < UIImages.menuLabelsActive.length) {
                        int w = font.stringWidth(UIImages.menuLabelsActive[i]);
                        int tx = (screenWidth - w) >> 1;
                        int ty = 200 + (i * 20);
                        if (tapInRect(tx, ty, 112, 22)) {
                            // The first tap on a row only moves the highlight there; a second tap
                            // on the highlighted row runs its entry from menuOrderActive.
                            if (StartupScreen.menuIndex != i) {
                                StartupScreen.menuIndex = i;
                            } else {
                                StartupScreen.onMenuSelected(UIImages.menuOrderActive[i]);
                            }
                        }
                        i++;
                    }
                    break;
                case 14:
                    SceneController.processInput();
                    break;
                default:
                    break;
            }
            // Consumes the press after the state handler has run, so later drag events of the same
            // press cannot fire taps again.
            pointerDown = false;
        }
    }

    /**
     * Expects {x, y, w, h} in the first four elements.
     */
    public static boolean tapInArray(int[] data) {
        return tapInRect(data[0], data[1], data[2], data[3]);
    }

    /**
     * Bounds are inclusive on every side, so the box covers w + 1 by h + 1 pixels. Unlike
     * tapInRect, it needs no press and consumes nothing.
     */
    public static boolean pointerInRect(int x, int y, int w, int h) {
        if (pointerX < x) {
            return false;
        }
        if (pointerX > x + w) {
            return false;
        }
        if (pointerY < y) {
            return false;
        }
        if (pointerY > y + h) {
            return false;
        }
        return true;
    }

    /**
     * Same inclusive test as pointerInRect, but it needs an unconsumed press and unlocked input. A
     * hit clears pointerDown, so only the first matching caller during an event wins.
     */
    public static boolean tapInRect(int x, int y, int w, int h) {
        if (inputLocked) {
            return false;
        }
        if (!pointerDown) {
            return false;
        }
        if (pointerX < x) {
            return false;
        }
        if (pointerX > x + w) {
            return false;
        }
        if (pointerY < y) {
            return false;
        }
        if (pointerY > y + h) {
            return false;
        }
        pointerDown = false;
        return true;
    }

    /**
     * True once the current press has been dragged.
     */
    public static boolean pointerMoved() {
        return pointerDraggedSincePress;
    }

    /**
     * True when the current press began 500 ms or more ago, so it is no longer a plain tap.
     */
    public static boolean pointerHeld() {
        // Before any press pointerPressTime is 0, so this returns true.
        return System.currentTimeMillis() - pointerPressTime >= 500;
    }

    /**
     * Bottom corner boxes are 40 px wide and 30 px tall; the tap versions consume the press and
     * the held versions below do not.
     */
    public static boolean tapBottomLeft() {
        return tapInRect(0, screenHeight - 30, 40, 30);
    }

    public static boolean tapBottomRight() {
        return tapInRect(screenWidth - 40, screenHeight - 30, 40, 30);
    }

    public static boolean isBottomLeftHeld() {
        return pointerInRect(0, screenHeight - 30, 40, 30);
    }

    public static boolean isBottomRightHeld() {
        return pointerInRect(screenWidth - 40, screenHeight - 30, 40, 30);
    }

    /**
     * The game loop: input, network pumping, per-state updates, a synchronous repaint, then a wait
     * that pads the frame.
     */
    public final void run() {
        PopupDialog popup;
        long now;
        long elapsed;

        while (!stopRequested) {
            try {
                now = System.currentTimeMillis();
                if (!paused) {
                    popup = PopupDialog.getInstance();
                    // A visible popup takes key input; the waiting flag blocks screen input but,
                    // unlike the popup, still lets the pumps below run.
                    if (popup.isVisible()) {
                        popup.handleKeys();
                    } else if (!waitingVisible) {
                        switch (state) {
                            case 0: case 1:
                            case 5: case 6: case 7:
                            case 8: case 9: case 10:
                            case 11: case 12: case 13:
                                break;
                            case 2:
                                StartupScreen.getInstance().handleSoundChoice();
                                break;
                            case 3:
                                StartupScreen.getInstance().handleAnyKey();
                                break;
                            case 4:
                                if (SceneManager.getInstance().isActive()) {
                                    SceneManager.getInstance().updateCurrent();
                                } else {
                                    StartupScreen.getInstance().handleMenuInput();
                                }
                                break;
                            case 14:
                                SceneController.processPending2();
                                break;
                        }
                    }
                    // The network pumps run holding the canvas monitor, the same lock that the
                    // frame wait below takes.
                    synchronized (this) {
                        NetworkClient.getInstance().dispatchReceived();
                        NetworkClient.getInstance().flushSendQueue();
                    }
                    // These pumps run on every unpaused frame, whatever the state.
                    ImageLoader.getInstance().startWorker();
                    SocketClient.getInstance().dispatchReceived();
                    SocketClient.getInstance().send();
                    ChatPanel.getInstance().update();
                    // Per-state update step, run after input has been handled.
                    switch (state) {
                        case 0: case 4:
                        case 5: case 6: case 7:
                        case 8: case 9: case 10:
                        case 11: case 12: case 13:
                            break;
                        case 1:
                            StartupScreen.getInstance().updateLoading();
                            break;
                        case 2:
                            StartupScreen.getInstance();
                            break;
                        case 3:
                            StartupScreen.getInstance();
                            break;
                        case 14:
                            SceneController.processPending();
                            break;
                    }
                    if (traceEnabled) {
                        if (frameCounter % 50 == 0) {
                            if (StartupScreen.exitWhenDataMissing()) {
                            } else {
                                System.currentTimeMillis();
                                StartupScreen.getLoadedImageWidth();
                                NetworkClient.getInstance().sendCommand(65539);
                            }
                        }
                    }
                    // serviceRepaints blocks until paint has finished, so elapsed includes drawing
                    // time.
                    repaint();
                    serviceRepaints();
                    // Pads the frame to the value from getLoadedImageWidth, never less than 1 ms;
                    // for example, 80 minus a 30 ms frame gives a 50 ms wait.
                    elapsed = System.currentTimeMillis() - now;
                    synchronized (this) {
                        wait(Math.max(1,
                                StartupScreen.getLoadedImageWidth() - elapsed));
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt leaves run at once and skips the cleanup and exit below.
                return;
            }
            frameCounter++;
        }
        // Reached only after stopRequested is set.
        System.gc();
        midlet.exitMidlet();
    }

    /**
     * Also called directly by GameMidlet.pauseApp.
     */
    protected final void hideNotify() {
        ScreenLifecycle.stopPlayback();
    }

    /**
     * Playback resumes only for states 3, 4 and 8 to 13; the other states leave it stopped.
     */
    protected final void showNotify() {
        switch (state) {
            case 0: case 1: case 2:
            case 5: case 6:
                break;
            case 3:
            case 4:
            case 8: case 9: case 10:
            case 11: case 12: case 13:
                ScreenLifecycle.resumePlayback();
                break;
            case 7:
                break;
        }
    }

    /**
     * Maps key codes to bits. The digit codes 48 to 57 (Canvas.KEY_NUM0 to KEY_NUM9) set bits 0 to
     * 9, star (42) sets bit 15 and pound (35) sets bit 16. The negative codes set bits 10 to 14,
     * 17, 18 and 20.
     */
    protected final void keyPressed(int key) {
        lastKeyCode = key;
        switch (key) {
            case -5: keyHeldBits |= 0x4000; break;
            case -1: keyHeldBits |= 0x800; break;
            case -2: keyHeldBits |= 0x2000; break;
            case -3: keyHeldBits |= 0x400; break;
            case -4: keyHeldBits |= 0x1000; break;
            case -6: keyHeldBits |= 0x20000; break;
            case -7: keyHeldBits |= 0x40000; break;
            // Code -10 records lastKeyCode but returns before any bit changes or edge update.
            case -10: return;
            case -8: keyHeldBits |= 0x100000; break;
            case 48: keyHeldBits |= 1; break;
            case 49: keyHeldBits |= 2; break;
            case 50: keyHeldBits |= 4; break;
            case 51: keyHeldBits |= 8; break;
            case 52: keyHeldBits |= 0x10; break;
            case 55: keyHeldBits |= 0x80; break;
            case 56: keyHeldBits |= 0x100; break;
            case 57: keyHeldBits |= 0x200; break;
            case 53: keyHeldBits |= 0x20; break;
            case 54: keyHeldBits |= 0x40; break;
            case 35: keyHeldBits |= 0x10000; break;
            case 42: keyHeldBits |= 0x8000; break;
            default: break;
        }
        // Copies the whole held mask, so every key still down reads as a fresh edge, not only the
        // one just pressed.
        keyEdgeBits = keyHeldBits;
    }

    /**
     * Clears only the held bit; the edge bit stays until read, so a quick tap within one frame
     * still registers.
     */
    protected final void keyReleased(int key) {
        lastKeyCode = key;
        switch (key) {
            case -5: keyHeldBits &= ~0x4000; break;
            case -1: keyHeldBits &= ~0x800; break;
            case -2: keyHeldBits &= ~0x2000; break;
            case -3: keyHeldBits &= ~0x400; break;
            case -4: keyHeldBits &= ~0x1000; break;
            case -6: keyHeldBits &= ~0x20000; break;
            case -7: keyHeldBits &= ~0x40000; break;
            case -10: break;
            case -8: keyHeldBits &= ~0x100000; break;
            case 48: keyHeldBits &= ~1; break;
            case 49: keyHeldBits &= ~2; break;
            case 50: keyHeldBits &= ~4; break;
            case 51: keyHeldBits &= ~8; break;
            case 52: keyHeldBits &= ~0x10; break;
            case 55: keyHeldBits &= ~0x80; break;
            case 56: keyHeldBits &= ~0x100; break;
            case 57: keyHeldBits &= ~0x200; break;
            case 53: keyHeldBits &= ~0x20; break;
            case 54: keyHeldBits &= ~0x40; break;
            case 35: keyHeldBits &= ~0x10000; break;
            case 42: keyHeldBits &= ~0x8000; break;
            default:
                break;
        }
    }

    /**
     * pointerDown keeps the value left by the press, so a drag can still hit tapInRect if the
     * press has not been consumed.
     */
    protected final void pointerDragged(int x, int y) {
        pointerDraggedSincePress = true;
        pointerX = x;
        pointerY = y;
        handlePointer();
    }

    /**
     * Starts a new press: clears the drag flag and stamps the time that pointerHeld measures from.
     */
    protected final void pointerPressed(int x, int y) {
        pointerDown = false;
        pointerDown = true;
        pointerDraggedSincePress = false;
        pointerPressTime = System.currentTimeMillis();
        pointerX = x;
        pointerY = y;
        handlePointer();
    }

    /**
     * pointerDown is cleared before dispatch, so the release itself cannot fire a tap; handlers
     * see only the final position.
     */
    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerX = x;
        pointerY = y;
        handlePointer();
    }

    /**
     * The null check keeps repeated startApp calls from starting a second loop thread.
     */
    public final void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
            stopRequested = false;
        }
    }

    public final synchronized void pauseGame() {
        paused = true;
    }

    /**
     * Stores the new state; only state 4 does entry work, loading the menu image.
     */
    public static void setState(int id) {
        state = id;

        switch (id) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                UIImages.loadMenuImage();
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            default:
                return;
        }
    }

    /**
     * Drops all held and pending presses at once.
     */
    public static void clearKeys() {
        keyHeldBits = keyEdgeBits = 0;
    }

    /**
     * Takes a bit index, not a key code; for example, isKeyPressed(17) tests the bit set by code
     * -6. The edge bit is consumed, but the held bit keeps returning true while the key is down.
     */
    public static final boolean isKeyPressed(int key) {
        if (inputLocked) {
            return false;
        }

        if (((keyEdgeBits >>> key) & 1) == 1) {
            keyEdgeBits &= ~(1 << key);
            return true;
        }

        if (((keyHeldBits >>> key) & 1) == 1) {
            return true;
        }

        return false;
    }

    /**
     * Like isKeyPressed, but a hit clears every key, so other keys pressed in the same frame are
     * lost.
     */
    public static boolean consumeKey(int key) {
        if (inputLocked) {
            return false;
        }
        if (((keyEdgeBits >>> key) & 1) == 1) {
            keyEdgeBits &= ~(1 << key);
            clearKeys();
            return true;
        }
        if (((keyHeldBits >>> key) & 1) == 1) {
            clearKeys();
            return true;
        }
        return false;
    }

    /**
     * True when any edge or held bit is set; clears everything on success.
     */
    public static boolean consumeAnyKey() {
        if (inputLocked) {
            return false;
        }
        if (keyEdgeBits == 0 && keyHeldBits == 0) {
            return false;
        }
        clearKeys();
        return true;
    }

    public static void setInputLocked(boolean flag) {
        inputLocked = flag;
    }

    /**
     * Simulates a press of bit index key; the int shift limits useful indexes to 0 to 31.
     */
    public static void pressKey(int key) {
        keyEdgeBits |= 1 << key;
        keyHeldBits |= 1 << key;
    }

    public static void showWaiting() {
        waitingVisible = true;
    }

    public static void hideWaiting() {
        waitingVisible = false;
    }

    /**
     * Index must be 0 to 9, the size of loginParams; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void setLoginInfo(int index, String value) {
        loginParams[index] = value;
    }

    public static String getLoginInfo(int index) {
        return loginParams[index];
    }

    /**
     * Writes all ten login slots as one record named loginInfo.
     */
    public static void saveLoginInfo() {
        Utils.saveStrings(loginParams, "loginInfo");
    }

    public static void loadLoginInfo() {
        String[] loaded;
        // The array is replaced only when Utils returns one, so a missing record keeps the current
        // values.
        if ((loaded = Utils.loadStrings("loginInfo", loginParams.length)) != null) {
            loginParams = loaded;
        }
    }

    /**
     * Empties every slot and persists the empty record at once.
     */
    public static void clearLoginInfo() {
        for (int i = 0; i < loginParams.length; i++) {
            loginParams[i] = "";
        }
        Utils.saveStrings(loginParams, "loginInfo");
    }

    /**
     * The single slot written here is the value that getFrameDelay returns.
     */
    public static void setQuality(int frameMode) {
        qualitySettings[0] = frameMode;
    }

    public static int getFrameDelay() {
        return qualitySettings[0];
    }

    public static void saveQualityInfo() {
        Utils.saveInts(qualitySettings, "qualityInfo");
    }

    public static void loadQualityInfo() {
        int[] loaded;
        loaded = Utils.loadInts("qualityInfo", qualitySettings.length);
        if (loaded != null) {
            qualitySettings = loaded;
        }
    }

    public static void setNetwork(int value) {
        networkSettings[0] = value;
    }

    public static void saveNetworkInfo() {
        Utils.saveInts(networkSettings, "netInfo");
    }

    /**
     * Slot must be 0 to 7, the size of keyMappings.
     */
    public static void setKeyMapping(int slot, int keyCode) {
        keyMappings[slot] = keyCode;
    }

    public static void saveKeyMapping() {
        Utils.saveInts(keyMappings, "keyInfo");
    }

    public static int getLastKeyCode() {
        return lastKeyCode;
    }

    /**
     * Exact, case-sensitive comparison of channel against two fixed codes.
     */
    public static boolean isUnicomChannel() {
        if ("CUCWEB09".equals(channel)) {
            return true;
        }
        if ("CCABTU01".equals(channel)) {
            return true;
        }
        return false;
    }

    public static boolean isCcChannel() {
        if ("CCCCABRF".equals(channel)) {
            return true;
        }
        if ("CCCCABRG".equals(channel)) {
            return true;
        }
        return false;
    }
}
