// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes the screens the stand-in sends whole (0x010B0002, PacketHandler6 -> UiFormLoader.parseForm):
 * int screen id, the .ui part (short width, short height, byte widget count, the widgets), then
 * int -1 and the .dat part (byte n, n × {byte child index, short slot}, then each slot's data).
 *
 * Each widget is byte kind (+ sub-kind) and its fields, then its trailer: a selectable widget
 * (frame, label button, input, picker, item grid) has 4 link bytes (child indices the arrows go
 * to, -1 none) and bool focused; every widget then has bool (ignored) and byte 0. Positions are
 * byte mode 0 and short x, y on the 240×320 screen the forms are laid out for. Children are
 * numbered in the order they are written, from 0.
 */
final class Forms {
    private Forms() {
    }

    /** A form's start: int screen id, short 240, short 320, byte widget count. */
    static StandInServer.Body start(int screenId, int widgets) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeInt(screenId);
            b.writeShort(240);
            b.writeShort(320);
            b.writeByte(widgets);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** The background frame (EmoticonPanel 5/3, panel style 3, drawn in code colours). */
    static void frame(StandInServer.Body b) throws IOException {
        b.writeByte(5);
        b.writeByte(3);
        position(b, 0, 24);
        shorts(b, 240, 276, 3);
        trailer(b, true, false);
    }

    /** The soft-key bar (HintPanel 0/1): left and right label at the bottom. */
    static void softKeys(StandInServer.Body b, String left, String right) throws IOException {
        b.writeByte(0);
        b.writeByte(1);
        b.writeUTF(left);
        b.writeUTF(right);
        shorts(b, 0, 300, 240, 20, 0);
        trailer(b, false, false);
    }

    /** The title bar (TextLabel 0/0). */
    static void title(StandInServer.Body b, String text) throws IOException {
        b.writeByte(0);
        b.writeByte(0);
        b.writeUTF(text);
        shorts(b, 0, 0, 240, 24, 0);
        trailer(b, false, false);
    }

    /** A line of text (AccountPanel mode 0: two colours, anchor 0 = left). */
    static void text(StandInServer.Body b, int x, int y, String text) throws IOException {
        b.writeByte(1);
        b.writeByte(0);
        position(b, x, y);
        b.writeInt(0xFFFFFF);
        b.writeInt(0xFFFF66);
        b.writeByte(0);
        b.writeUTF(text);
        trailer(b, false, false);
    }

    /** An item grid (BoardScreen 8/0): short visible rows, short columns, 20 px a cell. */
    static void grid(StandInServer.Body b, int x, int y, int rows, int columns, boolean focused) throws IOException {
        b.writeByte(8);
        b.writeByte(0);
        position(b, x, y);
        shorts(b, rows, columns);
        trailer(b, true, focused);
    }

    /** A text field (ActionButton 2/0): short label width 0, short field width, UTF prefix, byte, short, UTF text. */
    static void field(StandInServer.Body b, int x, int y, int width, String text, boolean focused) throws IOException {
        b.writeByte(2);
        b.writeByte(0);
        position(b, x, y);
        shorts(b, 0, width);
        b.writeUTF("");
        b.writeByte(0);
        b.writeShort(0);
        b.writeUTF(text);
        trailer(b, true, focused);
    }

    /**
     * A left/right option picker (StatField, kind 3): byte (ignored), position, short width, UTF
     * (ignored), byte n, n × UTF option, byte shown option, short paint style (0 = flat).
     */
    static void picker(StandInServer.Body b, int x, int y, int width, String[] options, boolean focused)
            throws IOException {
        b.writeByte(3);
        b.writeByte(0);
        position(b, x, y);
        b.writeShort(width);
        b.writeUTF("");
        b.writeByte(options.length);
        for (String o : options) {
            b.writeUTF(o);
        }
        b.writeByte(0);
        b.writeShort(0);
        trailer(b, true, focused);
    }

    /** The .dat part's start: int -1 (skipped by parseControls), byte n, n × {byte child, short slot}. */
    static void controls(StandInServer.Body b, int... childAndSlot) throws IOException {
        b.writeInt(-1);
        b.writeByte(childAndSlot.length / 2);
        for (int i = 0; i < childAndSlot.length; i += 2) {
            b.writeByte(childAndSlot[i]);
            b.writeShort(childAndSlot[i + 1]);
        }
    }

    static void position(StandInServer.Body b, int x, int y) throws IOException {
        b.writeByte(0);
        shorts(b, x, y);
    }

    private static void trailer(StandInServer.Body b, boolean selectable, boolean focused) throws IOException {
        if (selectable) {
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeByte(-1);
            b.writeBoolean(focused);
        }
        b.writeBoolean(false);
        b.writeByte(0);
    }

    private static void shorts(StandInServer.Body b, int... values) throws IOException {
        for (int v : values) {
            b.writeShort(v);
        }
    }
}
