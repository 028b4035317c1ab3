/*
 * Parses a map package from a ByteStream in a fixed order: a list of floor tile ids, a list of big
 * title ids, then layer records, each led by a type byte. The first two lists become file-name
 * tables, which loadFloorTitles and loadBigTitles later pass to ImageLoader2, so load must run
 * first. Ids are remapped through resolveTileId and resolveTileSize before use, so several ids
 * share one file. After a full parse the stream is released; any exception is caught and printed,
 * and parsing stops there.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapDataLoader {
	private static String floorTitlePath = "/floorTitle/";
	private static String bigTitlePath = "/bigTitle/";
	/**
	 * Sets the size of the big title tables, so a remapped id must be below this value.
	 */
	private static int maxMapCount = 3233;
	/**
	 * Sets the size of the floor tile tables; a larger remapped id throws, and load stops.
	 */
	private static int maxTileCount = 10000;
	private String[] floorTitleFiles;
	private String[] bigTitleFiles;
	public Image[] floorTitleImages;
	public Image[] bigTitleImages;
	public MapData[] mapLayers;

	static {
		int[] sequence = { 0, 2, 1, 3 };
	}
	
	public void load(ByteStream data) {
		try {
			this.floorTitleFiles = new String[maxTileCount];
			this.floorTitleImages = new Image[maxTileCount];
			this.bigTitleFiles = new String[maxMapCount];
			this.bigTitleImages = new Image[maxMapCount];
			// Each count is a signed big-endian short; a value read as negative makes its loop run
			// zero times.
			short count = data.readShort();
			for (int i = 0; i < count; ++i) {
				int pos = resolveTileId(data.readShort());
				// Names use the remapped id, so id 5 becomes 16 and gives d_16.png.
				this.floorTitleFiles[pos] = "d_"+ pos +".png";
			}
			count = data.readShort();
			for (int i = 0; i < count; ++i) {
				int pos = resolveTileSize(data.readShort());
				// Id 161 maps to 2 and gives 2.png; every unlisted id shares 0.png.
				this.bigTitleFiles[pos] = pos + ".png";
			}
			count = data.readShort();
			this.mapLayers = new MapData[count];
			for (byte i = 0; i < count; ++i) {
				byte type = data.readByte();
				// The type byte selects the record format; a record that fails to parse is stored
				// as null.
				this.mapLayers[i] = readMapLayer(type, data);
			}
			data.release();
			System.gc();
		}
		catch (Exception e) { System.out.println("载入地图数据错误！" + e.toString()); }
	}
	
	public void loadFloorTitles() {
		this.floorTitleImages = ImageLoader2.loadImages(this.floorTitleImages, floorTitlePath, this.floorTitleFiles);
	}
	
	public void loadBigTitles() {
		this.bigTitleImages = ImageLoader2.loadImages(this.bigTitleImages, bigTitlePath, this.bigTitleFiles);
	}
	
	private static MapData readMapLayer(int layer, ByteStream data) {
		MapData map = new MapData();
		try {
			switch (layer) {
			case 0:
				// Terrain uses three bytes per cell, a short tile id and a collision byte, so a 10
				// by 20 grid reads 4 + 600 bytes.
				short mapDataRow = data.readShort();
				short mapDataCol = data.readShort();
				map.terrain = new int[mapDataRow][mapDataCol];
				map.collision = new int[mapDataRow][mapDataCol];
				for (int i = 0; i < mapDataRow; ++i) {
					for (int j = 0; j < mapDataCol; ++j) {
						map.terrain[i][j] = data.readShort();
						map.terrain[i][j] = resolveTileId(map.terrain[i][j]);
						map.collision[i][j] = data.readByte();
					}
				}
				break;
			case 1:
				// Each object reads seven bytes: a short id, a rotation byte and short x and y
				// values.
				short objectCount = data.readShort();
				map.objects = new int[objectCount][MapData.COLUMNS];
				for (short i = 0; i < objectCount; ++i) {
					map.objects[i][0] = data.readShort();
					map.objects[i][0] = resolveTileSize(map.objects[i][0]);
					map.objects[i][MapData.COL_ROTATION] = data.readByte();
					map.objects[i][MapData.COL_X] = data.readShort();
					map.objects[i][MapData.COL_Y] = data.readShort();
				}
				break;
			case 2:
				// Decor uses one byte per cell, after the two short dimensions.
				short mapOverRow = data.readShort();
				short mapOverCol = data.readShort();
				String mapOverRowStr = "mapDataRow" + mapOverRow;
				String mapOverColStr = "mapDataCol" + mapOverCol;
				map.decor = new int[mapOverRow][mapOverCol];
				for (int i = 0; i < mapOverRow; ++i) {
					for (int j = 0; j < mapOverCol; ++j) { map.decor[i][j] = data.readByte(); }
				}
			}
			// An unknown type returns an empty MapData and reads nothing after the type byte.
			return map;
		}
		catch (Exception e) { return null; }
	}
	
	/**
	 * Maps a group of floor tile ids onto tile 16; other ids are kept.
	 */
	private static int resolveTileId(int id) {
		// Ids 0 to 7 map to 16, while 8 stays 8.
		switch (id) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 247:
			case 267:
			case 268:
			case 269:
			case 296:
			case 306:
				return 16;
			default:
				return id;
		}
	}
	
	/**
	 * Maps a big title id onto the id of the sheet it shares; unlisted ids give 0.
	 */
	private static int resolveTileSize(int id) {
		// For example 173 maps to 36, and 8, being unlisted, maps to 0.
		switch (id) {
			case 1:
			case 2:
			case 4:
			case 42:
			case 161:
			case 162:
				return 2;
			case 3:
			case 5:
			case 13:
			case 17:
			case 18:
			case 32:
			case 33:
			case 108:
			case 110:
			case 112:
			case 125:
			case 159:
				return 33;
			case 6:
			case 36:
			case 172:
			case 173:
			case 175:
			case 178:
				return 36;
			case 7:
			case 168:
				return 7;
			case 11:
			case 163:
			case 166:
			case 167:
				return 11;
			case 15:
			case 16:
			case 35:
			case 119:
			case 120:
			case 121:
			case 126:
				return 35;
			case 19:
			case 142:
			case 146:
				return 19;
			case 20:
			case 169:
				return 20;
			case 34:
			case 176:
				return 34;
			default:
				return 0;
		}
	}
}
