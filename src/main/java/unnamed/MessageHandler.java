/*
 * Routes two server replies by command code, and both paths end by hiding the waiting indicator.
 * The first reads a busy flag and, when it is non-zero, shows a message whose payload is the
 * player's stat value. The second picks a panel from a type byte and lets the form loader build
 * controls into that panel from the rest of the stream.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class MessageHandler {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static MessageHandler instance = null;
    private byte busy = 0;

    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public final void handleMessage(int cmd, ByteStream in) {
        switch (cmd) {
            case 17825798:
                busy = in.readByte();
                if (busy != 0) {
                    ByteStream out = new ByteStream();
                    out.writeByteFromInt(StatField.playerData.value);
                    BattleManager.getInstance().showMessage("强化中，请按返回键打断！", 20, 1048581, out);
                }
                GameCanvas.hideWaiting();
                break;
            case 17825800:
                byte type = in.readByte();

                // A type outside 1 to 4 leaves viewId at 0, so findById is then asked for panel 0.
                int viewId = 0;


                switch (type) {
                    case 3:
                    case 4:
                        viewId = 24;
                        break;
                    case 1:
                    case 2:
                        viewId = 16;
                        break;
                }
                PanelScreen panel = SceneManager.getInstance().findById(viewId);

                UiFormLoader.getInstance().parseControls(in, panel);
                GameCanvas.hideWaiting();
                break;
        }
    }
}
