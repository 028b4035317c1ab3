package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless launcher, as the README's start does in a window,
 * and drives it through its own canvas. The MIDlet's classes live in the emulator's class loader,
 * so they are reached by reflection.
 */
public class GameMidletStartTest {
    private ClassLoader loader;

    @Test
    public void startReachesTheMainMenuAndOpensTheLoginForm() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--logCallLocation", "false",
                "--propertiesjad", "game.jad", "--appclasspath", "target/classes", "view.canvas.GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull("the MIDlet started", midlet);
        loader = midlet.getClass().getClassLoader();
        assertEquals("the JAD's ServerAddress is used", "127.0.0.1:7777", staticField("view.canvas.GameCanvas", "serverAddress"));

        // Logo (state 0), loading (state 1), then the main menu (state 4).
        long end = System.currentTimeMillis() + 20000;
        while (!Integer.valueOf(4).equals(staticField("view.canvas.GameCanvas", "state")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(4, staticField("view.canvas.GameCanvas", "state"));
        assertNotNull("the default image sets the frame period", staticField("unnamed.UIImages", "defaultImage"));

        // The menu starts on its first entry; the log-in entry is the third one on this channel.
        press(-2);
        press(-2);
        press(-5);
        Object scenes = call(null, "unnamed.SceneManager", "getInstance");
        Object form = null;
        end = System.currentTimeMillis() + 5000;
        while (form == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            form = call(scenes, "unnamed.SceneManager", "findById", 20);
        }
        assertNotNull("form 20 was loaded", form);
        for (int slot : new int[] {51, 52, 53, 54, 55, 56, 57, 67}) {
            assertNotNull("form 20 holds slot " + slot, call(form, "unnamed.PanelScreen", "findChildById", slot));
        }
        assertTrue("the account field has the focus",
                loader.loadClass("unnamed.ActionButton").isInstance(field(form, "unnamed.PanelScreen", "focused")));
    }

    /** Presses and releases a key through the canvas, then lets the game loop take it. */
    private void press(int keyCode) throws Exception {
        Object canvas = staticField("view.canvas.GameCanvas", "instance");
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            Method m = loader.loadClass("view.canvas.GameCanvas").getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
            if (name.equals("keyPressed")) {
                Thread.sleep(50);
            }
        }
        Thread.sleep(400);
    }

    private Object staticField(String className, String name) throws Exception {
        return field(null, className, name);
    }

    private Object field(Object target, String className, String name) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private Object call(Object target, String className, String name, Object... args) throws Exception {
        for (Method m : loader.loadClass(className).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(className + "." + name);
    }
}
