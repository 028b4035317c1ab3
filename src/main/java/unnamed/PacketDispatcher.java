/*
 * Applies server packets to the slot tables that BattleManager keeps as parallel static arrays,
 * one entry per slot: labels, active and highlighted flags, icon kinds, levels, values and
 * maximums. One packet replaces the whole list, one clears it, and two update a single slot found
 * by its label. The singleton holds no state of its own; every change goes to BattleManager's
 * fields.
 */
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

    /**
     * Unknown command codes are ignored and their bodies are left unread.
     */
    public final void dispatch(int commandCode, ByteStream st) {
        switch (commandCode) {
            case 18022405: {
                byte length = st.readByte();
                // The arrays are reallocated only when the slot count changes; with the same
                // count, the old arrays are overwritten in place.
                if (BattleManager.slotCount != length) {
                    BattleManager.slotLabels = new String[length];
                    BattleManager.slotActive = new boolean[length];
                    BattleManager.slotIcons = new int[length];
                    BattleManager.slotLevels = new int[length];
                    BattleManager.slotValues = new int[length];
                    BattleManager.slotMaxValues = new int[length];
                    BattleManager.slotHighlighted = new boolean[length];
                    BattleManager.slotCount = length;
                }
                for (int i2 = 0; i2 < length; ++i2) {
                    BattleManager.slotHighlighted[i2] = st.readBoolean();
                    BattleManager.slotLabels[i2] = st.readUTF();
                    BattleManager.slotActive[i2] = st.readBoolean();
                    int kind = 0;
                    byte tb = st.readByte();
                    // Wire types 0 to 3 map to icon kinds 0x40, 0x43, 0x41 and 0x42; any other
                    // type leaves the kind at 0.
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
                    // The full list reads level, value, max in that order, while the single-slot
                    // update below reads level, max, value, so the two layouts differ.
                    BattleManager.slotLevels[i2] = st.readInt();
                    BattleManager.slotValues[i2] = st.readInt();
                    BattleManager.slotMaxValues[i2] = st.readInt();
                }
                // One trailing boolean after all slots sets the paused state of the selected
                // shape.
                GameController.selectedShape.setPaused(st.readBoolean());
                break;
            }
            case 18022409: {
                // Clearing sets the count to 0 and nulls every array, so the next full list always
                // reallocates. The single-slot updates read slotLabels.length, so they need a full
                // list to have arrived first.
                BattleManager.slotCount = 0;
                PacketDispatcher.resetCaches();
                break;
            }
            case 18022411: {
                int count = BattleManager.slotLabels.length;
                int index = -1;
                String name = st.readUTF();
                // The lookup takes the first slot whose label equals the name.
                for (int i = 0; i < count; ++i) {
                    if (BattleManager.slotLabels[i].equals(name)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    // An unknown label still consumes the three ints, keeping the stream aligned.
                    st.readInt();
                    st.readInt();
                    st.readInt();
                    break;
                }
                BattleManager.slotLevels[index] = st.readInt();
                BattleManager.slotMaxValues[index] = st.readInt();
                BattleManager.slotValues[index] = st.readInt();
                break;
            }
            case 18022412: {
                int count = BattleManager.slotLabels.length;
                int index = -1;
                String name = st.readUTF();
                for (int i = 0; i < count; ++i) {
                    if (BattleManager.slotLabels[i].equals(name)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    // As above, an unknown label consumes the two ints, here max then value.
                    st.readInt();
                    st.readInt();
                    break;
                }
                BattleManager.slotMaxValues[index] = st.readInt();
                BattleManager.slotValues[index] = st.readInt();
                break;
            }
        }
    }

    /**
     * This nulls every slot array but leaves slotCount alone, so the caller must reset the count.
     */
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
