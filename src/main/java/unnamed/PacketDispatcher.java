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
                if (BattleManager.count != length) {
                    byte n2 = length;
                    BattleManager.names = new String[length];
                    BattleManager.flags = new boolean[n2];
                    BattleManager.kinds = new int[n2];
                    BattleManager.hpValues = new int[n2];
                    BattleManager.atkValues = new int[n2];
                    BattleManager.defValues = new int[n2];
                    BattleManager.alive = new boolean[n2];
                    BattleManager.count = length;
                }
                for (int i2 = 0; i2 < length; ++i2) {
                    BattleManager.alive[i2] = st.readBoolean();
                    BattleManager.names[i2] = st.readUTF();
                    BattleManager.flags[i2] = st.readBoolean();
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
                    BattleManager.kinds[i2] = kind;
                    BattleManager.hpValues[i2] = st.readInt();
                    BattleManager.atkValues[i2] = st.readInt();
                    BattleManager.defValues[i2] = st.readInt();
                }
                GameController.selectedShape.setState(st.readBoolean());
                break;
            }
            case 18022409: {
                BattleManager.count = 0;
                PacketDispatcher.resetCaches();
                break;
            }
            case 18022411: {
                int n4 = BattleManager.names.length;
                int n3 = 0;
                String name = st.readUTF();
                for (int i3 = 0; i3 < n4; ++i3) {
                    if (BattleManager.names[i3].equals(name)) {
                        n3 = i3;
                        break;
                    }
                }
                BattleManager.hpValues[n3] = st.readInt();
                BattleManager.defValues[n3] = st.readInt();
                BattleManager.atkValues[n3] = st.readInt();
                break;
            }
            case 18022412: {
                int n6 = BattleManager.names.length;
                int n5 = 0;
                String name = st.readUTF();
                for (int i5 = 0; i5 < n6; ++i5) {
                    if (BattleManager.names[i5].equals(name)) {
                        n5 = i5;
                        break;
                    }
                }
                BattleManager.defValues[n5] = st.readInt();
                BattleManager.atkValues[n5] = st.readInt();
                break;
            }
        }
    }

    public static void resetCaches() {
        BattleManager.names = null;
        BattleManager.flags = null;
        BattleManager.kinds = null;
        BattleManager.hpValues = null;
        BattleManager.atkValues = null;
        BattleManager.defValues = null;
        BattleManager.alive = null;
    }
}
