/*
 * Decodes one kind of incoming chat packet into a TextLayout, lays it out and hands it to the
 * shared ChatPanel. getInstance creates one handler lazily and then keeps returning it.
 * onChatPacket reads fields in a fixed order, so each read must stay in step with the byte layout
 * the sender writes. Other packet ids are ignored.
 */
package unnamed;

public final class ChatPacketHandler {
	private static ChatPacketHandler instance = null;

	public static ChatPacketHandler getInstance() {
		if (instance == null) {
			instance = new ChatPacketHandler();
		}
		return instance;
	}

	public final void onChatPacket(int packetId, ByteStream stream) {
		switch (packetId) {
		case 17301505:
			TextLayout message;
			(message = new TextLayout()).kind = stream.readByte();
			message.width = stream.readInt();
			// This int is read and thrown away so that the reads after it stay aligned with the
			// stream.
			stream.readInt();
			message.title = stream.readUTF();
			message.text = stream.readUTF();
			// The style byte is present only for kind 7. For any other kind the next byte is
			// already the flags count.
			if (message.kind == 7) {
				message.style = stream.readByte();
			}

			message.flags = stream.readByte();
			// flags is also the number of argument records. Each record is a UTF string, a long, a
			// byte and an int, read in that order. When flags is zero or negative, no records are
			// read and the arg arrays stay null.
			if (message.flags > 0) {
				message.argValues = new String[message.flags];
				message.argTimestamps = new long[message.flags];
				message.argFlags = new byte[message.flags];
				message.argColors = new int[message.flags];

				for (int j = 0; j < message.flags; j++) {
					message.argValues[j] = stream.readUTF();
					message.argTimestamps[j] = stream.readLong();
					message.argFlags[j] = stream.readByte();
					message.argColors[j] = stream.readInt();
				}
			}

			// If layout or the panel throws, the message is printed and dropped. The packet bytes
			// have already been consumed either way.
			try {
				message.layout();
				ChatPanel.getInstance().addMessage(message);
			} catch (Exception e) {
				System.err.println("接收聊天数据错误!!!!");
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
