// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;

/**
 * The widgets the bag, shop, mail and mall screens need beyond Forms' (which writes the frame,
 * the soft keys, the title and plain text): item grids and tab rows, input fields, lists,
 * wrapped text and markup labels, each with its arrow links. A link is the child index (as
 * written, the frame being 0) the focus goes to on up or down, -1 none; the trailer's four
 * bytes are followed on up, down, left and right.
 */
final class Panels {
    private Panels() {
    }

    /** An item grid (BoardScreen 8/0): short visible rows, short columns, 20 px a cell. */
    static void grid(StandInServer.Body b, int x, int y, int rows, int columns, int up, int down, boolean focused)
            throws IOException {
        b.writeByte(8);
        b.writeByte(0);
        Forms.position(b, x, y);
        b.writeShort(rows);
        b.writeShort(columns);
        links(b, up, down, focused);
    }

    /** A row of tabs, each an item grid (ItemRow 8/2): rows and columns of each grid, the tab captions. */
    static void tabs(StandInServer.Body b, int x, int y, int rows, int columns, String[] captions, int up, int down,
            boolean focused) throws IOException {
        b.writeByte(8);
        b.writeByte(2);
        Forms.position(b, x, y);
        b.writeShort(rows);
        b.writeShort(columns);
        b.writeShort(captions.length);
        for (String c : captions) {
            b.writeUTF(c);
        }
        links(b, up, down, focused);
    }

    /** A text field (ActionButton 2/0): a prefix in the left part, the text (the .dat sets it) centred in the right. */
    static void field(StandInServer.Body b, int x, int y, String prefix, int left, int right, int up, int down,
            boolean focused) throws IOException {
        b.writeByte(2);
        b.writeByte(0);
        Forms.position(b, x, y);
        b.writeShort(left);
        b.writeShort(right);
        b.writeUTF(prefix);
        b.writeByte(0);
        b.writeShort(0);
        b.writeUTF("");
        links(b, up, down, focused);
    }

    /** Wrapped text (GangPanel 11/g: 0 scrolls, 1 pages). */
    static void textBox(StandInServer.Body b, int x, int y, int w, int h, int group, String text, int up, int down)
            throws IOException {
        b.writeByte(11);
        b.writeByte(group);
        Forms.position(b, x, y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeUTF(text);
        links(b, up, down, false);
    }

    /** A list of rows with columns (ScrollableListPanel 10/3): the column widths on a 240 px screen. */
    static void list(StandInServer.Body b, int x, int y, int w, int h, int[] columns, boolean focused) throws IOException {
        b.writeByte(10);
        b.writeByte(3);
        Forms.position(b, x, y);
        b.writeShort(w);
        b.writeShort(h);
        b.writeShort(0);
        b.writeByte(columns.length);
        for (int c : columns) {
            b.writeShort(c);
        }
        links(b, -1, -1, focused);
    }

    /** A label drawn from markup (AccountPanel 1/6, anchor left), e.g. money with its icons. */
    static void markup(StandInServer.Body b, int x, int y, String text) throws IOException {
        b.writeByte(1);
        b.writeByte(6);
        Forms.position(b, x, y);
        b.writeByte(0);
        b.writeUTF(text);
        b.writeBoolean(false);
        b.writeByte(0);
    }

    /** A left/right picker (StatField) whose options the .dat sets; one placeholder option until then. */
    static void picker(StandInServer.Body b, int x, int y, int w, int up, int down, boolean focused) throws IOException {
        b.writeByte(3);
        b.writeByte(0);
        Forms.position(b, x, y);
        b.writeShort(w);
        b.writeUTF("");
        b.writeByte(1);
        b.writeUTF("-");
        b.writeByte(0);
        b.writeShort(0);
        links(b, up, down, focused);
    }

    /** A list's rows (ITEMLIST): byte n, n × {byte 0, int index, int spacing, UTF tooltip, bool visible, the columns}. */
    static void rows(StandInServer.Body b, int index, int[] spacings, String[][] columns) throws IOException {
        b.writeByte(spacings.length);
        for (int i = 0; i < spacings.length; i++) {
            b.writeByte(0);
            b.writeInt(index);
            b.writeInt(spacings[i]);
            b.writeUTF("");
            b.writeBoolean(true);
            for (String c : columns[i]) {
                b.writeUTF(c);
            }
        }
    }

    /** Money as the client shows it: silver (icon 103) and copper (icon 102); 1 silver = 1000 copper. */
    static String money(int copper) {
        return (copper / 1000) + "</&<16><16>103></#ffff00>" + (copper % 1000) + "</&<16><16>102></#ffff00>";
    }

    static void links(StandInServer.Body b, int up, int down, boolean focused) throws IOException {
        b.writeByte(up);
        b.writeByte(down);
        b.writeByte(-1);
        b.writeByte(-1);
        b.writeBoolean(focused);
        b.writeBoolean(false);
        b.writeByte(0);
    }
}
