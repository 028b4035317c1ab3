package unnamed;

public final class ChatPacketHandler {
	private static ChatPacketHandler instance = null;

	public static ChatPacketHandler getInstance() {
		if (instance == null) {
			instance = new ChatPacketHandler();
		}
		return instance;
	}

	public final void onChatPacket(int packetId, ByteStream data) {
		switch (packetId) {
		case 17301505:
			ByteStream stream = data;

			TextLayout message;
			(message = new TextLayout()).kind = stream.readByte();
			message.senderId = stream.readInt();
			// This int is read and dropped, but the read has to stay so that the name and text
			// after it start at the right offset.
			stream.readInt();
			message.senderName = stream.readUTF();
			message.text = stream.readUTF();
			// Only kind 7 carries this extra byte, and it comes before the argument count.
			if (message.kind == 7) {
				message.extraId = stream.readByte();
			}

			message.argCount = stream.readByte();
			// A count of zero or less leaves all four argument arrays null.
			if (message.argCount > 0) {
				message.argNames = new String[message.argCount];
				message.argTimes = new long[message.argCount];
				message.argFlags = new byte[message.argCount];
				message.argValues = new int[message.argCount];

				for (int j = 0; j < message.argCount; j++) {
					message.argNames[j] = stream.readUTF();
					message.argTimes[j] = stream.readLong();
					message.argFlags[j] = stream.readByte();
					message.argValues[j] = stream.readInt();
				}
			}

			try {
				message.validate();
				ChatPanel.getInstance().addMessage(message);
			} catch (Exception e) {
				System.err.println("接收聊天数据错误!!!!");
			}
			break;
		default:
			break;
		}
	}
}
