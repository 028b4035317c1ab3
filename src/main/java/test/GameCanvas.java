/*
 * Sets up a full-screen MIDP canvas, publishes its font and screen metrics into the static fields
 * of view.canvas.GameCanvas, and starts a background thread that calls
 * ChatPanel.getInstance().update() and then requests a repaint about every 100 ms. Painting clears
 * to white and draws one small image at the origin. Key presses and releases set and clear bits in
 * the static keyState mask. The raw key code is mapped first. Then, for keys other than a few
 * excluded ones, the MIDP game action is mapped too. A held key's bit stays set until its release
 * clears it.
 */
package test;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ChatPanel;
import unnamed.UIImages;
import unnamed.Utils;


/**
 * Full-screen canvas that fills the shared view.canvas.GameCanvas metrics, runs a fixed-rate update loop and
 * keeps held keys as bits in keyState.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Created with this canvas as its Runnable; the constructor starts it, and run then executes
     * on this thread with no exit.
     */
    private Thread loopThread = new Thread(this);
    /**
     * Static, so every instance shares one mask; each mapped key owns one bit, set in keyPressed
     * and cleared in keyReleased.
     */
    private static int keyState = 0;
    private Image logoImage = null;

    public GameCanvas(TestMidlet midlet) {
        setFullScreenMode(true);
        // The font goes in first because charWidth and fontHeight below are read from it; these
        // static fields are how other code gets the screen size and text metrics.
        view.canvas.GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        view.canvas.GameCanvas.screenWidth = (short) getWidth();
        view.canvas.GameCanvas.screenHeight = (short) getHeight();
        // Width of one full-width CJK character, stored as the per-character width.
        view.canvas.GameCanvas.charWidth = view.canvas.GameCanvas.font.charWidth('国');
        view.canvas.GameCanvas.fontHeight = view.canvas.GameCanvas.font.getHeight();
        UIImages.load();
        loopThread.start();
        logoImage = Utils.createBlankImage(0x55000000, 16, 16);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        // The whole canvas is cleared to white each paint, since nothing else erases the previous
        // frame.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(logoImage, 0, 0, 0);
    }

	public final void run() {
		// Each pass updates the chat panel, waits 100 ms, then asks for a repaint, so updates run
		// at roughly ten per second for as long as the app lives.
		while (true) {
            ChatPanel.getInstance().update();
            try {
                // If the sleep is interrupted, the repaint for that pass is skipped; the trace is
                // printed and the loop goes on to the next update.
                Thread.sleep(50 * 2);
				repaint();
            } catch (InterruptedException ex) {
            	InterruptedException e = ex;
				e.printStackTrace();
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Raw key codes are mapped first; of the negative codes, only -8, -7 and -6 set bits
            // (0x100000, 0x40000 and 0x20000).
            case -8:
                keyState |= 0x100000;
                break;
            case -7:
                keyState |= 0x40000;
                break;
            case -6:
                keyState |= 0x20000;
                break;
            case -5:
                break;
            case -4:
                break;
            case -3:
                break;
            case -2:
                break;
            case -1:
                break;
            // -10 returns at once, so it sets no bit and also skips the game-action mapping below.
            case -10:
                return;
            // Digit keys take the low bits in order: '0' is 0x1, '1' is 0x2, up to '9' at 0x200;
            // '*' and '#' take 0x8000 and 0x10000.
            case 48: // '0'
                keyState |= 1;
                break;
            case 49: // '1'
                keyState |= 2;
                break;
            case 50: // '2'
                keyState |= 4;
                break;
            case 51: // '3'
                keyState |= 8;
                break;
            case 52: // '4'
                keyState |= 0x10;
                break;
            case 53: // '5'
                keyState |= 0x20;
                break;
            case 54: // '6'
                keyState |= 0x40;
                break;
            case 55: // '7'
                keyState |= 0x80;
                break;
            case 56: // '8'
                keyState |= 0x100;
                break;
            case 57: // '9'
                keyState |= 0x200;
                break;
            case 42: // '*'
                keyState |= 0x8000;
                break;
            case 35: // '#'
                keyState |= 0x10000;
                break;
        }
        // Codes -6 and -7 and the digits 2, 4, 5, 6 and 8 are kept out of the game-action mapping,
        // so pressing '2' sets only 0x4 and never also sets the UP bit 0x800.
        if ((keyCode != -6) && (keyCode != -7) && (keyCode != 50) && (keyCode != 52)
            && (keyCode != 54) && (keyCode != 56) && (keyCode != 53))
        switch (getGameAction(keyCode)) {
            // Game actions use the bits between '9' and '*': LEFT 0x400, UP 0x800, RIGHT 0x1000,
            // DOWN 0x2000 and FIRE 0x4000.
            case 2: // '\002'
                keyState |= 0x400;
                break;
            case 5: // '\005'
                keyState |= 0x1000;
                break;
            case 6: // '\006'
                keyState |= 0x2000;
                break;
            case 1: // '\001'
                keyState |= 0x800;
                break;
            case 8: // '\b'
                keyState |= 0x4000;
                break;
            case 3: // '\003'
                break;
            case 4: // '\004'
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            // Each mask is the complement of the bit set in keyPressed, e.g. 0xffefffff equals
            // ~0x100000, so only that key's bit is cleared and other held keys stay set.
            case -8:
                keyState &= 0xffefffff;
                break;
            case -7:
                keyState &= 0xfffbffff;
                break;
            case -6:
                keyState &= 0xfffdffff;
                break;
            case -5:
                break;
            case -4:
                break;
            case -3:
                break;
            case -2:
                break;
            case -1:
                break;
            // -10 is ignored here as well, matching keyPressed.
            case -10:
                return;
            case 48: // '0'
                keyState &= 0xfffffffe;
                break;
            case 49: // '1'
                keyState &= 0xfffffffd;
                break;
            case 50: // '2'
                keyState &= 0xfffffffb;
                break;
            case 51: // '3'
                keyState &= 0xfffffff7;
                break;
            case 52: // '4'
                keyState &= 0xffffffef;
                break;
            case 53: // '5'
                keyState &= 0xffffffdf;
                break;
            case 54: // '6'
                keyState &= 0xffffffbf;
                break;
            case 55: // '7'
                keyState &= 0xffffff7f;
                break;
            case 56: // '8'
                keyState &= 0xfffffeff;
                break;
            case 57: // '9'
                keyState &= 0xfffffdff;
                break;
            case 42: // '*'
                keyState &= 0xffff7fff;
                break;
            case 35: // '#'
                keyState &= 0xfffeffff;
                break;
        }
        // The same keys as in keyPressed are kept out of this mapping. Clearing a bit that was never set has no effect.
        if ((keyCode != -6) && (keyCode != -7) && (keyCode != 50) && (keyCode != 52)
            && (keyCode != 54) && (keyCode != 56) && (keyCode != 53))
        switch (getGameAction(keyCode)) {
            case 2: // '\002'
                keyState &= 0xfffffbff;
                break;
            case 5: // '\005'
                keyState &= 0xffffefff;
                break;
            case 6: // '\006'
                keyState &= 0xffffdfff;
                break;
            case 1: // '\001'
                keyState &= 0xfffff7ff;
                break;
            case 8: // '\b'
                keyState &= 0xffffbfff;
                break;
            case 3: // '\003'
                break;
            case 4: // '\004'
                break;
        }
    }
}
