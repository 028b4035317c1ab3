/*
 * Parses a binary tile map resource into a fresh loader. A leading UTF header is followed by an
 * index table, the layers and the frames, read strictly in that order because each section begins
 * where the previous one ends. Only the index labels, the per-cell layer slots and one value per
 * frame cell are kept; the rest of each record is read and dropped. buildIndexMap then inverts the
 * labels so a label can be looked up directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TileMapLoader {
    /**
     * These are slot positions inside each layer cell's int array, and SLOT_COUNT sets that
     * array's length.
     */
    public static int SLOT_X = 0;
    public static int SLOT_Y = 1;
    public static int SLOT_Z = 2;
    public static int SLOT_W = 3;
    private static int SLOT_COUNT = 4;
    private int[] indices;
    public int[] indexMap;
    public int[][][] layers;
    public int[][] frames;
    private static TileMapLoader instance = new TileMapLoader();

    public static TileMapLoader getInstance() {
        return instance;
    }

    /**
     * Returns a new loader rather than filling this one. A missing resource makes the stream null,
     * so the first read throws NullPointerException; that and any other read or format error make
     * this return null.
     */
    public final TileMapLoader load(String path) {
        TileMapLoader loader = new TileMapLoader();
        InputStream in = null;
        try {
            in = path.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // The header string is read only to move past it; its value is not kept.
            String str = "\u7834\u89e3" + dis.readUTF();
            loader.indices = TileMapLoader.readIndices(dis);
            loader.layers = this.readLayers(dis);
            loader.frames = TileMapLoader.readFrames(dis);
            loader.indexMap = TileMapLoader.buildIndexMap(loader.indices);
        }
        catch (NullPointerException ex) {
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        return loader;
    }

    private static int[] readIndices(DataInputStream dis) throws IOException {
        dis.readByte();
        // The leading byte is skipped, and the count is read unsigned, so 0xFFFF gives 65535
        // rather than -1.
        int n2 = dis.readShort() & 0xFFFF;
        byte compose = dis.readByte();
        boolean shortLabels = dis.readBoolean();
        int[] indices = new int[n2];
        for (int i2 = 0; i2 < n2; ++i2) {
            // Each label is one signed byte or one signed short, depending on the flag.
            if (shortLabels) {
                indices[i2] = dis.readShort();
            } else {
                indices[i2] = dis.readByte();
            }
            // Each record then has one byte and four shorts to skip, plus two more shorts when
            // compose is 0 or 5. For example, byte labels make 14-byte records with compose 0 but
            // only 10-byte records with compose 1.
            dis.readByte();
            dis.readShort();
            dis.readShort();
            dis.readShort();
            dis.readShort();
            if (compose != 0 && compose != 5) continue;
            dis.readShort();
            dis.readShort();
        }
        return indices;
    }

    /**
     * Builds the inverse of the label list: map[label] is that label's position, and unused labels
     * hold -1. Labels {3, 0} give {1, -1, -1, 0}, and an empty list gives {-1}. A repeated label
     * keeps its last position. A negative label throws, which makes load return null.
     */
    private static int[] buildIndexMap(int[] indexArray) {
        int n2 = 0;
        for (int i2 = 0; i2 < indexArray.length; ++i2) {
            if (n2 >= indexArray[i2]) continue;
            n2 = indexArray[i2];
        }
        int[] map = new int[n2 + 1];
        for (int i3 = 0; i3 < map.length; ++i3) {
            map[i3] = -1;
        }
        for (int i4 = 0; i4 < indexArray.length; ++i4) {
            int index = indexArray[i4];
            map[index] = i4;
        }
        return map;
    }

    private int[][][] readLayers(DataInputStream dis) throws IOException {
        short layerCount = dis.readShort();
        int[][][] layers = new int[layerCount][][];
        for (int i2 = 0; i2 < layerCount; ++i2) {
            short cellCount = dis.readShort();
            layers[i2] = new int[cellCount][SLOT_COUNT];
            for (int j2 = 0; j2 < cellCount; ++j2) {
                int[] cell = layers[i2][j2];
                byte type = dis.readByte();
                int converted = 0;
                // The table swaps 1 with 2, 4 with 5 and 6 with 7, keeps 0 and 3, and turns any
                // other type into 0.
                switch (type) {
                    case 0: {
                        converted = 0;
                        break;
                    }
                    case 1: {
                        converted = 2;
                        break;
                    }
                    case 2: {
                        converted = 1;
                        break;
                    }
                    case 3: {
                        converted = 3;
                        break;
                    }
                    case 4: {
                        converted = 5;
                        break;
                    }
                    case 5: {
                        converted = 4;
                        break;
                    }
                    case 6: {
                        converted = 7;
                        break;
                    }
                    case 7: {
                        converted = 6;
                        break;
                    }
                }
                cell[SLOT_W] = converted;
                // After the type byte come three shorts for X, Y and Z, so each cell takes 7
                // bytes; index 0 is SLOT_X.
                layers[i2][j2][0] = dis.readShort();
                layers[i2][j2][SLOT_Y] = dis.readShort();
                layers[i2][j2][SLOT_Z] = dis.readShort();
            }
        }
        return layers;
    }

    private static int[][] readFrames(DataInputStream dis) throws IOException {
        short frameCount = dis.readShort();
        int[][] frames = new int[frameCount][];
        for (int i2 = 0; i2 < frameCount; ++i2) {
            short cellCount = dis.readShort();
            frames[i2] = new int[cellCount];
            for (int j2 = 0; j2 < cellCount; ++j2) {
                // Only the first short of each frame cell is kept; the byte and the box groups
                // after it are skipped.
                frames[i2][j2] = dis.readShort();
                dis.readByte();
                short boxCount = dis.readShort();
                for (int k2 = 0; k2 < boxCount; ++k2) {
                    // Shifting by 2 multiplies the count by four, and stepping by four brings the
                    // loop back to count passes. A count of 2 gives mult 8, two passes and 16
                    // bytes skipped.
                    int mult = dis.readShort() << 2;
                    // each box is four shorts, skipped
                    for (int l2 = 0; l2 < mult; l2 += 4) {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                    }
                }
            }
        }
        return frames;
    }
}
