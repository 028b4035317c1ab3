/*
 * Dispatches incoming server messages by id, reading each payload from the stream in the order it
 * was written. Known ids either store a server list and open its form, add a newly read shape to
 * the game, save a login value, or open the login form and switch canvas state. Unknown ids are
 * ignored.
 */
package unnamed;

public final class NetMessageRouter {

    private static NetMessageRouter instance = null;
    private String[][] serverList;
    
    public static NetMessageRouter getInstance() {
        if (instance == null) {
            instance = new NetMessageRouter();
        }
        return instance;
    }
    
    public final void handleMessage(int messageId, ByteStream stream) {
        switch(messageId) {
            case 16908289:
                // The count is read as a signed byte, so the list holds at most 127 servers. Each
                // entry is three UTF strings, read in row order.
                byte count = stream.readByte();
                this.serverList = new String[count][3];

                for(int i = 0; i < count; ++i) {
                    this.serverList[i][0] = stream.readUTF();
                    new StringBuffer().append("服务器名称 : ").append(this.serverList[i][0]).toString();
                    this.serverList[i][1] = stream.readUTF();
                    new StringBuffer().append("服务器名称 : ").append(this.serverList[i][1]).toString();
                    this.serverList[i][2] = stream.readUTF();
                    new StringBuffer().append("服务器名称 : ").append(this.serverList[i][2]).toString();
                }

                UiFormLoader.getInstance().loadFormFiles("/ui/dat/serverList.ui", 42, true, "/ui/dat/serverList.dat");
                return;
            case 16908290:
                return;
            case 16908292:
                return;
            case 16908293:
                PetBattler shape = GameController.createShape(stream);
                GameController.addObject(shape);
                // The waiting indicator is dismissed only after the shape has been added.
                view.canvas.GameCanvas.hideWaiting();
                return;
            case 16908297:
                // The int is stored as its decimal text in login slot 6, so 42 becomes "42", and
                // is then saved.
                int value = stream.readInt();
                view.canvas.GameCanvas.setLoginInfo(6, new StringBuffer().append(value).append("").toString());
                view.canvas.GameCanvas.saveLoginInfo();
                break;
            case 16908298:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/login.ui", 20, true, "/ui/dat/login.dat");
                view.canvas.GameCanvas.setState(4);
                return;
            default:
                break;
        }
    }
}
