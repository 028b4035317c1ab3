/*
 * Builds the bytes of a bag model and of single item entries with DataOutputStream, parses them
 * through PacketHandler4.handlePacket and UiFormLoader.parseDeviceEntry, and checks the tab and
 * cell arrays that result. Both tests write their item records through entry(), so a change to the
 * entry layout needs to be made in one place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The bag parse the goods jobs rest on: the bag model 0x01060001 (PacketHandler4) and its item
 * entries (UiFormLoader.parseDeviceEntry), which every bag screen copies.
 */
public class GoodsRulesTest {

    @Test
    public void theBagModelHasATabPerRecordSizedByItsCapacityAndItemsByCell() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each record holds a tab byte, a caption, a capacity of 10 + tab (so tab 1 gets 11 cells)
        // and an entry count; only tab 1 carries an entry, in cell 7.
        for (int tab = 3; tab >= 0; tab--) {     // the tab byte, not the order, picks the tab
            out.writeByte(tab);
            out.writeUTF("tab " + tab);
            out.writeShort(10 + tab);              // capacity
            out.writeShort(tab == 1 ? 1 : 0);
            if (tab == 1) {
                entry(out, 7, 1102, 3);
            }
        }
        // 17170433 is 0x01060001, the bag model's code, written in decimal.
        PacketHandler4.getInstance().handlePacket(17170433, new ByteStream(bytes.toByteArray()));

        ItemRow bag = PacketHandler4.getInstance().gameMap;
        assertEquals(4, bag.getCellCount());
        BoardScreen equipment = bag.getCell(1);
        assertEquals("tab 1", equipment.getCaption());
        assertEquals(11, equipment.getCellCount());
        assertEquals(1, equipment.getMapId());
        assertEquals(1102, equipment.itemIds[7]);
        assertEquals(3, equipment.itemCounts[7]);
        assertEquals(7, equipment.itemCodes[7]);  // an item's code is its cell: the commands send it
        // A cell that received no entry holds -1 as its item id.
        assertEquals(-1, equipment.itemIds[6]);
    }

    @Test
    public void anEntryWithNoneLeftEmptiesItsCell() throws IOException {
        BoardScreen grid = new BoardScreen((short) 0, (short) 0, (short) 2, (short) 5, (byte) 1, null);
        UiFormLoader.parseDeviceEntry(stream(4, 5001, 3), grid);
        assertEquals(5001, grid.itemIds[4]);
        // Parsing the same cell again with a count of 0 clears it: the id goes back to -1 and
        // isEmpty reports true.
        UiFormLoader.parseDeviceEntry(stream(4, 5001, 0), grid);
        assertEquals(-1, grid.itemIds[4]);
        assertEquals(true, grid.isEmpty(4));
    }

    private static ByteStream stream(int cell, int id, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entry(new DataOutputStream(bytes), cell, id, count);
        return new ByteStream(bytes.toByteArray());
    }

    /**
     * Only cell, id and count vary; the parser still reads every other field in this order, up to
     * the two empty UTF strings at the end.
     */
    private static void entry(DataOutputStream out, int cell, int id, int count) throws IOException {
        out.writeShort(cell);
        out.writeInt(id);
        out.writeInt(20);
        out.writeUTF("item " + id);
        out.writeByte(0);
        // The count byte; 0 here empties the cell when the entry is parsed.
        out.writeByte(count);
        out.writeByte(1);
        out.writeInt(0xFFFFFF);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeByte(0);
        out.writeShort(0);
        out.writeInt(1);
        out.writeUTF("");
        out.writeUTF("");
    }
}
