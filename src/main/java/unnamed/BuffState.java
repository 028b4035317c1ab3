/*
 * Holds one buff record and reacts to three incoming message codes, reading each payload from the
 * given ByteStream. The 17367041 case turns hasBuff on or off and creates or drops a sprite. The
 * 17367062 case fills panel 28 with controls, and the 17367072 case stores kind, slot and a
 * countdown split into minutes and seconds. Codes other than these three are ignored and their
 * stream is left unread. getInstance hands out one lazily created shared object, though the public
 * constructor still allows other instances.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import view.canvas.GameCanvas;

public final class BuffState {
    public InteractiveSprite progressBar;
    public boolean active;
    public byte kind;
    public byte slot;
    public long startTime;
    public long lastTick;
    public int minutes;
    public int seconds;
    public boolean hasBuff;
    private static BuffState instance = null;

    public BuffState() {
        this.progressBar = null;
        this.active = false;
        this.kind = -1;
        this.slot = -1;
        this.startTime = 0L;
        this.lastTick = 0L;
        this.minutes = 0;
        this.seconds = 0;
    }

    public static BuffState getInstance() {
        if (instance == null) {
            instance = new BuffState();
        }
        return instance;
    }

    public final void onEvent(int n, ByteStream byteStream) {
        switch (n) {
            case 17367041: {
                byte by = byteStream.readByte();
                if (by == 1) {
                    this.hasBuff = true;
                    // An existing sprite is reused, so repeated "on" messages don't rebuild it; a
                    // new one is sized to icon 62 and placed at (163, 66).
                    if (this.progressBar == null) {
                        Image image = UIImages.itemIcons[62];
                        short s2 = (short)image.getWidth();
                        short s3 = (short)image.getHeight();
                        this.progressBar = new InteractiveSprite((byte)0, (short)163, (short)66, s2, s3, (byte)0, null);
                        this.progressBar.setState(62);
                        this.progressBar.setFrameIndex((short)1);
                    }
                    break;
                }
                // Any flag byte other than 1 counts as off and drops the sprite.
                this.hasBuff = false;
                this.progressBar = null;
                break;
            }
            case 17367062: {
                PanelScreen componentGroup = SceneManager.getInstance().findById(28);
                UiFormLoader.getInstance().parseControls(byteStream, componentGroup);
                GameCanvas.hideWaiting();
                break;
            }
            case 17367072: {
                this.active = true;
                this.kind = byteStream.readByte();
                this.slot = byteStream.readByte();
                // The duration arrives in seconds; for example 125 gives minutes 2 and seconds 5.
                int n2 = byteStream.readInt();
                this.minutes = n2 / 60;
                this.seconds = n2 % 60;
                // startTime and lastTick get the same timestamp, so time measured from either
                // starts at zero.
                this.lastTick = this.startTime = System.currentTimeMillis();
                break;
            }
        }
    }
}
