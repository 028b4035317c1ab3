package unnamed;

public final class PacketDispatcher {
    private static PacketDispatcher instance = null;

    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    private PacketDispatcher() {
    }

    public final void dispatch(int commandCode, ByteStream st) {
        switch (commandCode) {
            case 18022405: {
                byte length = st.readByte();
                if (BattleManager.slotCount != length) {
                    byte n2 = length;
                    BattleManager.slotLabels = new String[length];
                    BattleManager.slotActive = new boolean[n2];
                    BattleManager.slotIcons = new int[n2];
                    BattleManager.slotLevels = new int[n2];
                    BattleManager.slotValues = new int[n2];
                    BattleManager.slotMaxValues = new int[n2];
                    BattleManager.slotHighlighted = new boolean[n2];
                    BattleManager.slotCount = length;
                }
                for (int i2 = 0; i2 < length; ++i2) {
                    BattleManager.slotHighlighted[i2] = st.readBoolean();
                    BattleManager.slotLabels[i2] = st.readUTF();
                    BattleManager.slotActive[i2] = st.readBoolean();
                    int kind = 0;
                    byte tb = st.readByte();
                    switch (tb) {
                        case 0: {
                            kind = 0x40;
                            break;
                        }
                        case 1: {
                            kind = 0x43;
                            break;
                        }
                        case 2: {
                            kind = 0x41;
                            break;
                        }
                        case 3: {
                            kind = 0x42;
                        }
                    }
                    BattleManager.slotIcons[i2] = kind;
                    BattleManager.slotLevels[i2] = st.readInt();
                    BattleManager.slotValues[i2] = st.readInt();
                    BattleManager.slotMaxValues[i2] = st.readInt();
                }
                GameController.selectedShape.setPaused(st.readBoolean());
                break;
            }
            case 18022409: {
                BattleManager.slotCount = 0;
                PacketDispatcher.resetCaches();
                break;
            }
            case 18022411: {
                int n4 = BattleManager.slotLabels.length;
                int n3 = -1;
                String name = st.readUTF();
                for (int i3 = 0; i3 < n4; ++i3) {
                    if (BattleManager.slotLabels[i3].equals(name)) {
                        n3 = i3;
                        break;
                    }
                }
                if (n3 < 0) {
                    st.readInt();
                    st.readInt();
                    st.readInt();
                    break;
                }
                BattleManager.slotLevels[n3] = st.readInt();
                BattleManager.slotMaxValues[n3] = st.readInt();
                BattleManager.slotValues[n3] = st.readInt();
                break;
            }
            case 18022412: {
                int n6 = BattleManager.slotLabels.length;
                int n5 = -1;
                String name = st.readUTF();
                for (int i5 = 0; i5 < n6; ++i5) {
                    if (BattleManager.slotLabels[i5].equals(name)) {
                        n5 = i5;
                        break;
                    }
                }
                if (n5 < 0) {
                    st.readInt();
                    st.readInt();
                    break;
                }
                BattleManager.slotMaxValues[n5] = st.readInt();
                BattleManager.slotValues[n5] = st.readInt();
                break;
            }
        }
    }

    public static void resetCaches() {
        BattleManager.slotLabels = null;
        BattleManager.slotActive = null;
        BattleManager.slotIcons = null;
        BattleManager.slotLevels = null;
        BattleManager.slotValues = null;
        BattleManager.slotMaxValues = null;
        BattleManager.slotHighlighted = null;
    }
}
