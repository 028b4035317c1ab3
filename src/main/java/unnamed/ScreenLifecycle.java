/*
 * Keeps a static flag for whether playback is wanted and routes switching it on or off, pausing
 * and resuming through two private helpers, startPlayback and stopPlayer. stopPlayback and
 * resumePlayback do nothing while the flag is off, so a pause or resume after setEnabled(false) is
 * ignored.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class ScreenLifecycle implements PlayerListener {
    static {
        new ScreenLifecycle();
    }
    /**
     * Changed only by setEnabled; stopPlayback leaves it true, so a later resumePlayback can start
     * playback again.
     */
    private static boolean playing = false;
    private static VolumeControl volumeControl;

    public ScreenLifecycle() {
    }

    private static void startPlayback() {
        if (null == null) {
            return;
        }
        Player player = null;
        try {
            // A loop count of -1 makes the Player repeat without end, and VolumeControl levels run
            // from 0 to 100.
            player.setLoopCount(-1);
            player.start();
            ScreenLifecycle.volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(50);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void stopPlayer() {
        if (null == null) {
            return;
        }
        Player player = null;
        try {
            player.stop();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public final void playerUpdate(Player player, String string2, Object object) {
    }

    public static void setEnabled(boolean bl) {
        if (bl) {
            playing = true;
            ScreenLifecycle.startPlayback();
        } else {
            playing = false;
            ScreenLifecycle.stopPlayer();
        }
    }

    public static void stopPlayback() {
        if (playing) {
            ScreenLifecycle.stopPlayer();
        }
    }

    public static void resumePlayback() {
        if (playing) {
            ScreenLifecycle.startPlayback();
        }
    }
}
