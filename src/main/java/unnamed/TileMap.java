/*
 * Keeps the current map as static state. load parses the sizes and layer data from bytes and
 * resets the camera. initRenderer, initLayers and initCollision then build the floor renderer, two
 * sprite lists and the collision grid from the loaded layers. The shared camera position, set by
 * centerCamera or scrollCamera, drives floor scrolling, the view-overlap test and where particles
 * spawn. Tile queries read the collision grid, so they need initCollision first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import view.canvas.GameCanvas;

public final class TileMap {

    /**
     * Indexes into mapData.mapLayers. Each init method reads a different array from its layer.
     */
    private static int LAYER_BASE = 0;
    private static int LAYER_OVERLAY = 1;
    private static int LAYER_UPPER = 2;
    private static int LAYER_TOP = 3;
    public static int tileWidth = 24;
    public static int tileHeight = 24;
    private static int scrollMargin = 20;
    private static int cameraX;
    private static int cameraY;
    private static int viewWidth;
    private static int viewHeight;
    private static int halfViewWidth;
    private static int halfViewHeight;
    public static int mapCols;
    public static int mapRows;
    private static int cameraOffsetX;
    private static int cameraOffsetY;
    private static int mapPixelWidth;
    private static int mapPixelHeight;
    private static MapDataLoader mapData;
    private static TileMapRenderer mapRenderer;
    private static SpriteList layerRendererA;
    private static SpriteList layerRendererB;
    public static Grid collisionMap;
    private static int effectMode = 0;
    /**
     * For effect 1, i % 6 picks a colour and i % 3 picks a line offset. Effect 3 reuses the
     * offsets with one fixed colour.
     */
    private static int[] effectColors = {15670567, 15670567, 15670567, 12061728, 12061728, 9635607};
    private static int[] effectOffsetY = {10, 20, 30};
    private static int[] effectOffsetX = {-5, -10, -15};
    /**
     * Each row holds eight ints: [0] active flag, [1] and [2] world x and y, [3] fall speed per
     * frame, [4] wait counter, [7] shape. For falling particles [5] is a counter raised by 30 per
     * move; for snowflakes [5] is the world y at which the flake stops.
     */
    private static int[][] fallingParticles = new int[20][8];
    private static int[][] snowflakes = new int[50][8];

    /**
     * Reads four shorts (columns, rows, tile width, tile height) and then the layer data. An
     * exception is only printed, so the camera and view fields below are reset even when parsing
     * stops part-way.
     */
    public static void load(byte[] mapBytes) {
        mapData = new MapDataLoader();
        ByteStream stream = new ByteStream(mapBytes);
        try {
            mapCols = stream.readShort();
            mapRows = stream.readShort();
            tileWidth = stream.readShort();
            tileHeight = stream.readShort();
            mapData.load(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        cameraX = 0;
        cameraY = 0;
        viewWidth = GameCanvas.screenWidth;
        // The view leaves out the bottom 24 pixels, but the half sizes use the full screen. A
        // centred target therefore sits 12 pixels below the middle of the view.
        viewHeight = GameCanvas.screenHeight - 24;
        halfViewWidth = GameCanvas.screenWidth >> 1;
        halfViewHeight = GameCanvas.screenHeight >> 1;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        // Width uses rows and height uses columns. With 30 columns, 20 rows and 24-pixel tiles,
        // that gives 480 by 720.
        mapPixelWidth = mapRows * tileWidth;
        mapPixelHeight = mapCols * tileHeight;
        BattleManager.mapOffsetX = 0;
        BattleManager.mapOffsetY = 0;
    }

    /**
     * Must follow load. It sizes the floor buffer to the view and passes it the floor images with
     * layer 0's terrain and collision arrays.
     */
    public static void initRenderer() {
        mapData.loadFloorTitles();
        mapRenderer = new TileMapRenderer(mapCols, mapRows, tileWidth, tileHeight);
        Image[] mapTitles = mapData.floorTitleImages;
        int[][] floorData = mapData.mapLayers[0].terrain;
        int[][] flipData = mapData.mapLayers[0].collision;
        mapRenderer.createBuffer(viewWidth, viewHeight);
        mapRenderer.setTiles(mapTitles, floorData, flipData);
    }

    /**
     * Both lists share the big title images. List A takes layer 1's objects and is drawn whole.
     * List B takes layer 2's objects and is drawn one entry at a time through drawLayerBTile, with
     * its count and sort keys exposed.
     */
    public static void initLayers() {
        mapData.loadBigTitles();
        layerRendererA = new SpriteList(viewWidth, viewHeight);
        layerRendererB = new SpriteList(viewWidth, viewHeight);
        Image[] mapTitles = mapData.bigTitleImages;
        int[][] floorData = mapData.mapLayers[LAYER_OVERLAY].objects;
        layerRendererA.setEntries(mapTitles, floorData);
        int[][] floorData2 = mapData.mapLayers[LAYER_UPPER].objects;
        layerRendererB.setEntries(mapTitles, floorData2);
    }

    /**
     * The grid is built at cols by rows, then its cells are replaced by layer 3's decor array,
     * which all tile queries read.
     */
    public static void initCollision() {
        collisionMap = new Grid(mapCols, mapRows);
        int[][] collisionData = mapData.mapLayers[LAYER_TOP].decor;
        collisionMap.cells = collisionData;
    }

    public static void drawRenderer(Graphics g) {
        mapRenderer.scrollTo(cameraX, cameraY);
        mapRenderer.paint(g);
    }

    public static void drawLayerA(Graphics g) {
        int count = layerRendererA.count();
        for (int i = 0; i < count; i++) {
            layerRendererA.drawEntry(g, i);
        }
    }

    public static void drawLayerBTile(Graphics g, int id) {
        layerRendererB.drawEntry(g, id);
    }

    /**
     * Mode 0, or any mode above 4, draws nothing. Modes 1 and 3 draw 20 fresh random streaks each
     * frame and keep no state. Modes 2 and 4 step persistent particle rows. Mode 2 only updates
     * its rows and issues no drawing calls.
     */
    public static void drawEffects(Graphics g) {
        switch (effectMode) {
            case 1:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                for (int i = 0; i < 20; i++) {
                    g.setColor(effectColors[i % 6]);

                    int x1 = Utils.randomRange(0, GameCanvas.screenWidth);
                    int y1 = Utils.randomRange(0, GameCanvas.screenHeight);

                    g.drawLine(x1, y1, x1 + effectOffsetX[i % 3], y1 + effectOffsetY[i % 3]);
                }
                return;
            case 2:
                // A row counts down [4] while it is non-negative. Then, if inactive, it spawns at
                // a random world point inside the view and waits again. Once active it falls by
                // its speed until it leaves the screen, which lets it respawn on the next frame.
                for (int j = 0; j < fallingParticles.length; j++) {
                    if (fallingParticles[j][4] >= 0) {
                        fallingParticles[j][4]--;
                    } else if (fallingParticles[j][0] == 0) {
                        fallingParticles[j][0] = 1;
                        fallingParticles[j][1] = Utils.randomRange(cameraX, cameraX + GameCanvas.screenWidth);
                        fallingParticles[j][2] = Utils.randomRange(cameraY, cameraY + GameCanvas.screenHeight);
                        fallingParticles[j][3] = Utils.randomBelow(3) + 2;
                        fallingParticles[j][4] = Utils.randomBelow(30);
                        fallingParticles[j][5] = 0;
                        fallingParticles[j][6] = Utils.randomBelow(2) + 1;
                        fallingParticles[j][7] = Utils.randomBelow(4);
                    } else {
                        // The screen y is taken before the speed is added, so the off-screen test
                        // uses the previous position. A row that spawned at screen y 0 is dropped
                        // on its first move.
                        int y2 = fallingParticles[j][2] - cameraY;

                        fallingParticles[j][2] += fallingParticles[j][3];
                        fallingParticles[j][5] += 30;

                        if (y2 <= 0 || y2 >= GameCanvas.screenHeight) {
                            fallingParticles[j][0] = 0;
                        }
                    }
                }
                return;
            case 3:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                for (int i = 0; i < 20; i++) {
                    g.setColor(13421772);

                    int x1 = Utils.randomRange(0, GameCanvas.screenWidth);
                    int y1 = Utils.randomRange(0, GameCanvas.screenHeight);

                    g.drawLine(x1, y1, x1 + effectOffsetX[i % 3], y1 + effectOffsetY[i % 3]);
                }
                return;
            case 4:
                for (int i = 0; i < snowflakes.length; i++) {
                    if (snowflakes[i][4] >= 0) {
                        snowflakes[i][4]--;
                    } else if (snowflakes[i][0] == 0) {
                        snowflakes[i][0] = 1;
                        snowflakes[i][1] = Utils.randomRange(cameraX, cameraX + GameCanvas.screenWidth);
                        snowflakes[i][2] = Utils.randomRange(cameraY, cameraY + GameCanvas.screenHeight);
                        snowflakes[i][3] = Utils.randomBelow(3) + 2;
                        snowflakes[i][4] = Utils.randomBelow(30);
                        // A flake stops after falling half a screen height. For example, on a
                        // 320-high screen a flake spawned at world y 100 stops at 260.
                        snowflakes[i][5] = snowflakes[i][2] + (GameCanvas.screenHeight >> 1);
                        snowflakes[i][7] = Utils.randomBelow(4);
                    } else {
                        // Wraps x so flakes stay visible while the camera pans. On a 240-wide
                        // screen, -10 becomes 230 and 250 becomes 10.
                        int x1 = snowflakes[i][1] - cameraX;

                        if (x1 < 0) {
                            x1 = GameCanvas.screenWidth + x1;
                        } else {
                            x1 %= GameCanvas.screenWidth;
                        }

                        int y2 = snowflakes[i][2] - cameraY;

                        switch (snowflakes[i][7]) {
                            case 0:
                                g.setColor(15663103);
                                g.fillRect(x1, y2, 2, 2);
                                g.setColor(12316398);
                                g.fillRect(x1 + 1, y2 + 1, 1, 1);
                                break;
                            case 1:
                                g.setColor(15663103);
                                g.fillRect(x1, y2, 3, 3);
                                g.setColor(12316398);
                                g.fillRect(x1 + 2, y2 + 2, 1, 1);
                                break;
                            case 2:
                                g.setColor(15663103);
                                g.fillRect(x1, y2, 4, 4);
                                g.setColor(12316398);
                                g.fillRect(x1 + 2, y2 + 2, 2, 2);
                                break;
                            case 3:
                                g.setColor(15663103);
                                g.fillRect(x1, y2, 1, 1);
                                break;
                        }

                        snowflakes[i][2] += snowflakes[i][3];

                        if (y2 <= 0 || y2 >= GameCanvas.screenHeight) {
                            snowflakes[i][0] = 0;
                        }

                        if (snowflakes[i][2] >= snowflakes[i][5]) {
                            snowflakes[i][0] = 0;
                        }
                    }
                }
                return;
        }
    }

    public static boolean inBounds(int col, int row) {
        return col < mapCols && row < mapRows && col >= 0 && row >= 0;
    }

    /**
     * These three tests check the collision cell for 0, -1 and 1 respectively. None of them checks
     * bounds, so indices outside the grid throw ArrayIndexOutOfBoundsException unless inBounds is
     * tested first.
     */
    public static boolean isEmptyTile(int col, int row) {
        int tile = getTile(col, row);
        return tile == 0;
    }

    public static boolean isBlockedTile(int col, int row) {
        int tile = getTile(col, row);
        return tile == -1;
    }

    public static boolean isSpecialTile(int col, int row) {
        int tile = getTile(col, row);
        return tile == 1;
    }

    /**
     * Directions 0 and 1 look at the cell above and then below. Directions 2 and 3 look left and
     * then right. It returns the direction of the first in-bounds neighbour whose cell is -1, or
     * -1 if there is none. For example, dir 1 at row 0 skips the cell above and checks only row 1.
     */
    public static int findExitDirection(int dir, int col, int row) {
        switch (dir) {
            case 0:
            case 1:
                if (inBounds(col, row - 1) && getTile(col, row - 1) == -1) {
                    return 0;
                }
                if (inBounds(col, row + 1) && getTile(col, row + 1) == -1) {
                    return 1;
                }
                return -1;
            case 2:
            case 3:
                if (inBounds(col - 1, row) && getTile(col - 1, row) == -1) {
                    return 2;
                }
                if (inBounds(col + 1, row) && getTile(col + 1, row) == -1) {
                    return 3;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Clamps each axis to the range 0 to map size minus view size. Example: view 240 and map 720.
     * worldX 100 gives -20, clamped to 0. worldX 700 gives 580, clamped to 480.
     */
    public static void centerCamera(int worldX, int worldY) {
        int loX = worldX - halfViewWidth;
        int loY = worldY - halfViewHeight;
        int hiX = mapPixelWidth - viewWidth;
        int hiY = mapPixelHeight - viewHeight;

        if (loX <= 0) {
            loX = 0;
        } else if (loX >= hiX) {
            loX = hiX;
        }

        if (loY <= 0) {
            loY = 0;
        } else if (loY >= hiY) {
            loY = hiY;
        }

        cameraX = loX;
        cameraY = loY;
    }

    // Moves the camera towards the target by at most scrollMargin pixels per axis, not past the map edges.
    public static void scrollCamera(int worldX, int worldY) {
        int targetX = worldX - halfViewWidth;
        int targetY = worldY - halfViewHeight;
        int dx = targetX - cameraX;
        int dy = targetY - cameraY;

        if (dx > 0) {
            if (dx > scrollMargin) {
                dx = scrollMargin;
            }
        } else if (dx < 0) {
            if (dx < 0 - scrollMargin) {
                dx = 0 - scrollMargin;
            }
        }

        if (dy > 0) {
            if (dy > scrollMargin) {
                dy = scrollMargin;
            }
        } else if (dy < 0) {
            if (dy < 0 - scrollMargin) {
                dy = 0 - scrollMargin;
            }
        }

        // A step that would reach either edge is cancelled, not shortened. So at cameraY 15 with
        // dy -20 the camera stays at 15, and it never steps to exactly 0.
        if (cameraY + dy <= 0 || cameraY + dy >= mapPixelHeight - viewHeight) {
            dy = 0;
        }

        if (cameraX + dx <= 0 || cameraX + dx >= mapPixelWidth - viewWidth) {
            dx = 0;
        }

        cameraX += dx;
        cameraY += dy;
    }

    /**
     * True when the world point lies inside the view rectangle widened by the given ranges on each
     * side.
     */
    public static boolean overlapsView(int worldX, int worldY, int scrollXRange, int scrollYRange) {
        return cameraX - scrollXRange <= worldX && cameraX + viewWidth + scrollXRange >= worldX &&
                cameraY - scrollYRange <= worldY && cameraY + viewHeight + scrollYRange >= worldY;

    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    private static int getTile(int col, int row) {
        return collisionMap.cells[col][row];
    }

    public static int getLayerBCount() {
        return layerRendererB.count();
    }

    public static int getLayerBTile(int index) {
        return layerRendererB.getSortKey(index);
    }

    /**
     * Returns the shared MapTile.shared, which the next call overwrites. Negative positions map to
     * -1, since division would turn -10 into 0. With tileWidth 24, x 50 gives col 2.
     */
    public static MapTile toTileCoords(int posX, int posY) {
        int col = posX < 0 ? -1 : posX / tileWidth;
        int row = posY < 0 ? -1 : posY / tileHeight;
        // offsetX receives the row and offsetY the column.
        MapTile.shared.offsetX = row;
        MapTile.shared.offsetY = col;
        return MapTile.shared;
    }

    /**
     * The byte is sign-extended, so a negative value selects a mode that drawEffects ignores.
     */
    public static void setEffectMode(byte b) {
        effectMode = b;
    }
}
