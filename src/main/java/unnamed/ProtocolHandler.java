/*
 * Lazily created singleton that applies one kind of server message to game objects; any other
 * message type passed to handleMessage is ignored.
 */
package unnamed;

public final class ProtocolHandler {
	private static ProtocolHandler instance = null;

	public static ProtocolHandler getInstance() {
		if (instance == null) {
			instance = new ProtocolHandler();
		}
		return instance;
	}

	public final void handleMessage(int type, ByteStream stream) {
		switch (type) {
			// Resets every object's state, then applies the states listed in the message
			case 17760257:
				// Every object in listA drops to state 0 first, so objects that the message leaves
				// out, or gives an unlisted code, stay at 0.
				for (int i = 0; i < GameController.listA.getSize(); i++) {
					GameObject obj;
					(obj = GameController.listA.get(i)).setState(0);
				}
				int count = stream.readInt();
				for (int i = 0; i < count; i++) {
					int id;
					GameObject obj;
					if ((obj = GameController.findById(
							id = stream.readInt())) != null) {
						byte state;
						// Wire codes are remapped, not copied: code 2 sets state 4 and code 5 sets
						// state 3, while only codes 1 and 6 keep their own value.
						switch (state = stream.readByte()) {
							case 1:
								obj.setState(1);
								break;
							case 2:
								obj.setState(4);
								break;
							case 3:
								obj.setState(2);
								break;
							case 4:
								obj.setState(5);
								break;
							case 5:
								obj.setState(3);
								break;
							case 6:
								obj.setState(6);
								break;
						}
					}
				}
				break;
		}
	}
}
