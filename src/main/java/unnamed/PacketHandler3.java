/*
 * Applies server messages to widgets of the scene with id 1, choosing the action by message id.
 * Each case reads its fields in the order the sender wrote them, so it must consume exactly its
 * own payload. Ids not listed are ignored, and their payload is left unread. Widgets are looked up
 * by child id and cast directly, so each case expects that child to exist and to have the cast
 * type.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class PacketHandler3 {

    private static PacketHandler3 instance = null;

    /**
     * The handler is created on the first call, and every later call returns that same instance.
     */
    public static PacketHandler3 getInstance() {
        if (instance == null) {
            instance = new PacketHandler3();
        }
        return instance;
    }

    public final void handle(int messageId, ByteStream stream) {
        switch (messageId) {
            case 0x10A0017:
            case 0x10A0018: {
                // The payload is a byte naming the board child, then a short for the new size,
                // then a short slot count. UiFormLoader then parses that many entries into the
                // board.
                byte boardId = stream.readByte();
                short newSize = stream.readShort();
                BoardScreen board = (BoardScreen) SceneManager
                        .getInstance().findById(1).findChildById(boardId);
                board.resize(newSize);
                short slotCount = stream.readShort();
                for (int i = 0; i < slotCount; i++) {
                    UiFormLoader.parseDeviceEntry(stream, board);
                }

                break;
            }
            case 0x10A0019:
            {
                // These four ids carry no payload. They switch the outline of child 13 or child 12
                // off or on.
                BoardScreen shopItems = (BoardScreen) SceneManager
                        .getInstance().findById(1).findChildById(13);
                shopItems.setOutlined(false);
                break;
            }
            case 0x10A0020:
            {
                BoardScreen shopItems = (BoardScreen) SceneManager
                        .getInstance().findById(1).findChildById(13);
                shopItems.setOutlined(true);
                break;
            }

            case 0x10A0021:
            {
                BoardScreen shopItems = (BoardScreen) SceneManager
                        .getInstance().findById(1).findChildById(12);
                shopItems.setOutlined(false);
                break;
            }
            case 0x10A0022:
            {
                BoardScreen shopItems = (BoardScreen) SceneManager
                        .getInstance().findById(1).findChildById(12);
                shopItems.setOutlined(true);
                break;
            }
            case 0x10A0030:
            {
                // Only records this message id in IdRegistry.
                IdRegistry.getInstance().add(0x10A0030);
                break;
            }

            case 0x10A0024: {
                // Two UTF strings are read and written into children 154 and 158, in that order.
                // The waiting indicator is then hidden.
                String accName = stream.readUTF();
                String accIDPass = stream.readUTF();
                // nick on here
                ActionButton cbo_username = (ActionButton) SceneManager.getInstance().findById(1).findChildById(154);
                cbo_username.setInputText(accName);
                // pass on here
                ActionButton cbo_password = (ActionButton) SceneManager.getInstance().findById(1).findChildById(158);
                cbo_password.setInputText(accIDPass);
                GameCanvas.hideWaiting();
                break;
            }
        }

    }
}
