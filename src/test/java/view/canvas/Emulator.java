package view.canvas;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless launcher, as the README's start does in
 * a window, and reaches into it. The MIDlet's classes live in the emulator's class loader, so
 * they are reached by reflection; the phone's API (lcdui) is shared.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final ClassLoader loader;

    private Emulator(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /**
     * Starts GameMidlet on a 240x320 screen, as the README's start does, with its account server
     * at 127.0.0.1:accountPort, and waits for the main menu.
     */
    static Emulator startGame(int accountPort) throws Exception {
        String jad = "target/test-" + accountPort + ".jad";
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-Name: GameMidlet\nMIDlet-Vendor: game\nMIDlet-Version: 1.0.1\n"
                    + "MIDlet-1: GameMidlet, , view.canvas.GameMidlet\nMicroEdition-Profile: MIDP-2.0\n"
                    + "MicroEdition-Configuration: CLDC-1.1\nChannel: CCCCABRF\n"
                    + "ServerAddress: 127.0.0.1:" + accountPort + "\n");
        }
        Headless.main(new String[] {"--rms", "memory", "--logCallLocation", "false", "--resizableDevice", "240", "320",
                "--propertiesjad", jad, "--appclasspath", "target/classes", "view.canvas.GameMidlet"});
        Emulator e = new Emulator(MIDletBridge.getCurrentMIDlet());
        e.waitUntil("the main menu", 20000, () -> e.state() == 4);
        return e;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitUntil(String what, long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ", popup "
                        + popupText() + ")");
            }
            Thread.sleep(50);
        }
    }

    /** Waits up to millis for the condition; false when it did not come. */
    boolean within(long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    int state() throws Exception {
        return (Integer) get("view.canvas.GameCanvas", null, "state");
    }

    Object get(String className, Object target, String name) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    void set(String className, Object target, String name, Object value) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    Object call(String className, Object target, String name, Object... args) throws Exception {
        for (Class<?> c = loader.loadClass(className); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(className + "." + name);
    }

    /** The open screen with this id, or null. */
    Object screen(int id) throws Exception {
        return call("unnamed.SceneManager", call("unnamed.SceneManager", null, "getInstance"), "findById", id);
    }

    Object child(Object screen, int slot) throws Exception {
        return call("unnamed.PanelScreen", screen, "findChildById", slot);
    }

    Object waitForScreen(int id) throws Exception {
        waitUntil("screen " + id, 10000, () -> screen(id) != null);
        return screen(id);
    }

    /** Presses and releases a key through the canvas, then lets the game loop take it. */
    void press(int... keyCodes) throws Exception {
        Object canvas = get("view.canvas.GameCanvas", null, "instance");
        for (int keyCode : keyCodes) {
            call("view.canvas.GameCanvas", canvas, "keyPressed", keyCode);
            Thread.sleep(60);
            call("view.canvas.GameCanvas", canvas, "keyReleased", keyCode);
            Thread.sleep(340);
        }
    }

    /** Picks a main-menu entry by its option number (the number onMenuSelected takes). */
    void menu(int option) throws Exception {
        int[] order = (int[]) get("unnamed.UIImages", null, "menuOrderActive");
        int target = 0;
        while (order[target] != option) {
            target++;
        }
        for (int i = 0; i < order.length && (Integer) get("unnamed.StartupScreen", null, "menuIndex") != target; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Moves the focus of an open screen to the widget with this slot with the arrows, then presses fire. */
    void activate(int screenId, int slot) throws Exception {
        Object screen = waitForScreen(screenId);
        for (int key : new int[] {DOWN, UP}) {
            for (int i = 0; i < 12 && slotOf(get("unnamed.PanelScreen", screen, "focused")) != slot; i++) {
                press(key);
            }
        }
        if (slotOf(get("unnamed.PanelScreen", screen, "focused")) != slot) {
            throw new AssertionError("slot " + slot + " of screen " + screenId + " can't take the focus");
        }
        press(FIRE);
    }

    int slotOf(Object widget) throws Exception {
        return ((Number) call("unnamed.Widget", widget, "getSlot")).intValue();
    }

    /** Holds a key down for a while through the canvas, as a player holding an arrow does. */
    void hold(int keyCode, long millis) throws Exception {
        Object canvas = get("view.canvas.GameCanvas", null, "instance");
        call("view.canvas.GameCanvas", canvas, "keyPressed", keyCode);
        Thread.sleep(millis);
        call("view.canvas.GameCanvas", canvas, "keyReleased", keyCode);
        Thread.sleep(200);
    }

    /** A tap on the canvas at screen coordinates. */
    void tap(int x, int y) throws Exception {
        Object canvas = get("view.canvas.GameCanvas", null, "instance");
        call("view.canvas.GameCanvas", canvas, "pointerPressed", x, y);
        Thread.sleep(150);
        call("view.canvas.GameCanvas", canvas, "pointerReleased", x, y);
        Thread.sleep(200);
    }

    /** Taps the world point (x, y), in pixels, where the camera shows it once it stands still. */
    void tapWorld(int x, int y) throws Exception {
        int[] camera = {-1, -1};
        waitUntil("the camera to stand still", 5000, () -> {
            int cx = (Integer) call("unnamed.TileMap", null, "getCameraX");
            int cy = (Integer) call("unnamed.TileMap", null, "getCameraY");
            boolean still = cx == camera[0] && cy == camera[1];
            camera[0] = cx;
            camera[1] = cy;
            Thread.sleep(still ? 0 : 250);
            return still;
        });
        tap(x - camera[0], y - camera[1]);
    }

    /** A field of an object, looked up from its own class upward. */
    Object read(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // on up
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + name);
    }

    /** The values of an EffectQueue, read along its links, not its cursor (which the game uses). */
    java.util.List<Object> values(Object effectQueue) throws Exception {
        java.util.List<Object> all = new java.util.ArrayList<Object>();
        Object sentinel = get("unnamed.EffectQueue", effectQueue, "sentinel");
        for (Object node = get("unnamed.ListNode", sentinel, "next"); node != sentinel && all.size() < 500;
                node = get("unnamed.ListNode", node, "next")) {
            all.add(get("unnamed.ListNode", node, "value"));
        }
        return all;
    }

    /** The objects on the map (GameController.listA), read along its links, not its cursor. */
    java.util.List<Object> objects() throws Exception {
        java.util.List<Object> all = new java.util.ArrayList<Object>();
        Object header = get("unnamed.CircularList", get("unnamed.GameController", null, "listA"), "header");
        for (Object node = get("unnamed.ListNode2", header, "next"); node != header && all.size() < 500;
                node = get("unnamed.ListNode2", node, "next")) {
            all.add(get("unnamed.ListNode2", node, "item"));
        }
        return all;
    }

    Object object(String name) throws Exception {
        for (Object o : objects()) {
            if (name.equals(get("unnamed.GameObject", o, "name"))) {
                return o;
            }
        }
        return null;
    }

    int field(Object target, String name) throws Exception {
        return ((Number) get("unnamed.GameObject", target, name)).intValue();
    }

    /** The text of the dialog in front, or null when none is shown. */
    String popupText() throws Exception {
        if (!(Boolean) call("unnamed.PopupDialog", null, "isVisible")) {
            return null;
        }
        Object queue = get("unnamed.PopupDialog", null, "queue");
        Object head = call("unnamed.EffectQueue", queue, "peekFirst");
        return (String) get("unnamed.ItemLayout", get("unnamed.PopupDialog", head, "icon"), "name");
    }

    String waitForPopup() throws Exception {
        waitUntil("a popup", 10000, () -> popupText() != null);
        return popupText();
    }

    /** Closes the dialog in front with its confirm key. */
    void confirmPopup() throws Exception {
        press(FIRE);
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Types the texts into the current Form's text fields, in order, and chooses its OK command. */
    void submit(String... texts) throws Exception {
        waitUntil("a form", 5000, () -> current() instanceof Form);
        Form form = (Form) current();
        int k = 0;
        for (int i = 0; i < form.size() && k < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[k++]);
            }
        }
        choose(form, Command.OK);
    }

    /** Runs the current screen's command of this type, as its soft key would. */
    void choose(Displayable d, int commandType) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getCommandType() == commandType) {
                ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command of type " + commandType);
    }

    /** Back to the main menu with nothing open and no stored log-in, as after a first start. */
    void reset() throws Exception {
        call("view.canvas.GameCanvas", null, "clearLoginInfo");
        toMenu();
    }

    /** Back to the main menu with nothing open and no connection; the stored log-in stays. */
    void toMenu() throws Exception {
        while (popupText() != null) {
            call("unnamed.PopupDialog", null, "dismiss");
        }
        call("unnamed.NetworkClient", call("unnamed.NetworkClient", null, "getInstance"), "disconnect");
        call("unnamed.SocketClient", call("unnamed.SocketClient", null, "getInstance"), "disconnect");
        call("unnamed.SceneManager", call("unnamed.SceneManager", null, "getInstance"), "clear");
        call("view.canvas.GameCanvas", null, "hideWaiting");
        call("view.canvas.GameCanvas", null, "setState", 4);
        Display.getDisplay(midlet).setCurrent((Displayable) get("view.canvas.GameCanvas", null, "instance"));
        Thread.sleep(300);
        while (popupText() != null) {
            call("unnamed.PopupDialog", null, "dismiss");
        }
    }

    /**
     * Starts the game (startGame), logs the account in, picks the first server and makes a role
     * named role on the role list; the world comes next.
     */
    static Emulator startWithNewRole(int accountPort, String account, String password, String role) throws Exception {
        Emulator e = startGame(accountPort);
        e.menu(1);
        e.activate(20, 51);
        e.submit(account, password);
        e.activate(20, 53);
        e.activate(42, 164);
        e.activate(21, 70);
        e.waitForScreen(22);
        e.press(LEFT_SOFT);
        e.submit(role);
        return e;
    }

    /** With a folder (not null), the screen as a 240x320 PNG named name in it, after settle ms for it to draw. */
    void shot(String folder, String name, long settle) throws Exception {
        if (folder == null) {
            return;
        }
        Thread.sleep(settle);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        Object canvas = get("view.canvas.GameCanvas", null, "instance");
        synchronized (canvas) {
            call("view.canvas.GameCanvas", canvas, "paint", img.getGraphics());
        }
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(b, "png", new java.io.File(folder, name + ".png"));
    }

    int scene() throws Exception {
        return (Integer) get("view.canvas.SceneController", null, "sceneId");
    }

    /** Waits for the world: the game in state 14, scene 3. */
    void waitForTheWorld() throws Exception {
        waitUntil("the world", 15000, () -> state() == 14 && scene() == 3);
    }

    /** Dismisses the dialogs in front, then closes the open screens and the world's menus. */
    void closeWhatIsOpen() throws Exception {
        while (popupText() != null) {
            call("unnamed.PopupDialog", null, "dismiss");
        }
        call("unnamed.SceneManager", call("unnamed.SceneManager", null, "getInstance"), "clear");
        call("unnamed.BattleManager", null, "resetMenus");
    }
}
