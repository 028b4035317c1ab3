/*
 * Decodes server messages by numeric type and applies each one to game state: map data, player
 * position, notices, world-map configuration, sprite id lists, a downloaded image, scene resets
 * and timed tips. A single lazily created instance holds the parsed sprite id arrays and the last
 * image, which getImage returns. Several message types are recorded in IdRegistry once handled.
 * readMapConfig and readSpriteIds parse records that start with a count. fitsStream checks each
 * count first, and a failed check stops parsing and leaves everything not yet written unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PacketHandler {
   private static PacketHandler instance = null;
   private int[] firstSpriteIds = null;
   private int[] secondSpriteIds = null;
   private int[] bigFlashSpriteIds = null;
   private Image image = null;

   public static PacketHandler getInstance() {
      if(instance == null) {
         instance = new PacketHandler();
      }

      return instance;
   }

   public final void handleMessage(int type, ByteStream message) {
      ByteStream stream;
      switch(type) {
      case 16973825:
         // Takes message.length() - 4 bytes as the raw map and hands them to TileMap.
         byte[] mapData = message.readBytes(message.length() - 4);
         TileMap.load(mapData);
         IdRegistry.getInstance().add(16973825);
         return;
      case 16973828:
         stream = message;
         int posX = message.readInt();
         int posY = stream.readInt();
         GameObject shape;
         // Position updates apply only when a shape is selected, and the selected shape is cast to
         // PetBattler. Both the pixel position and the tile offsets are set before the camera is
         // centred.
         if((shape = GameController.getSelectedShape()) != null) {
            int newPosX = posX;
            ((PetBattler)shape).posX = newPosX;
            int newPosY = posY;
            ((PetBattler)shape).posY = newPosY;
            MapTile tile;
            int tileX = (tile = TileMap.toTileCoords(posX, posY)).offsetX;
            ((PetBattler)shape).x = tileX;
            int tileY = tile.offsetY;
            ((PetBattler)shape).y = tileY;
            TileMap.centerCamera(posX, posY);
         }

         return;
      case 16973829:
         String notice = message.readUTF();
         // A colour markup tag is put in front of the text so the notice renders yellow.
         notice = "</#FFFF00>" + notice;
         MarkupTextRenderer.getInstance().parseText(notice);
         Image noticeImage = MarkupTextRenderer.getInstance().renderImage();
         BattleManager.getInstance().setAvatar(noticeImage);
         return;
      case 16973830:
         IdRegistry.getInstance().add(16973830);
         view.canvas.GameCanvas.hideWaiting();
         return;
      case 16973831:
         readMapConfig(message);
         WorldMap map = WorldMap.getInstance();
         map.loadSpriteImages();
         return;
      case 16973832:
         view.canvas.SceneController.setScene(2);
         SpriteCache.clearEnemies();
         SpriteCache.clearNpcs();
         GameController.resetA();
         // Uses GameController.selectedShape directly, without the null check the position case
         // does.
         GameController.selectedShape.setState((byte)0);
         GameController.selectedShape.stopAnimation2();
         view.canvas.GameCanvas.hideWaiting();
         return;
      case 16973833:
         readSpriteIds(message);
         IdRegistry.getInstance().add(16973833);
         return;
      case 16973834:
         int imageLength;
         // The length must be positive and no larger than stream.length(). Otherwise the case
         // breaks and the previous image is kept.
         if((imageLength = message.readInt()) > 0 && imageLength <= message.length()) {
            stream = message;
            byte[] imageData = stream.readBytes(imageLength);
            this.image = Image.createImage(imageData, 0, imageLength);
            return;
         }
         break;
      case 16973835:
         int level = message.readInt();
         WorldMap worldMap = WorldMap.getInstance();
         // The received level becomes both the current level and the default one.
         worldMap.jumpToLevel(level);
         worldMap = WorldMap.getInstance();
         worldMap.setDefaultLevel(level);
         return;
      case 16973836:
         byte effectMode = message.readByte();
         TileMap.setEffectMode(effectMode);
         return;
      case 16973837:
         byte time;
         int duration;
         // -1 keeps the message up indefinitely
         if((time = message.readByte()) == -1) {
            duration = Integer.MAX_VALUE;
         } else {
            // Converts the byte to a duration. For example, 12 gives 12 * 1000 / 120 = 100, and
            // the largest byte, 127, gives 1058.
            int scaled = time * 1000;
            duration = scaled / 120;
         }

         String tip = message.readUTF();
         MarkupTextRenderer.getInstance().parseText(tip);
         Image tipImage = MarkupTextRenderer.getInstance().renderImage();
         BattleManager.setEffectImage(tipImage, duration);
      }

   }

   /**
    * Each level record holds three position ints, a type byte, four area ints, a name and a label.
    * Two level-data ints, two content-size ints and the counted sprite records follow.
    */
   private static void readMapConfig(ByteStream stream) {
      int count = stream.readInt();
      if(!fitsStream(count, stream)) {
         // Returning here happens before any WorldMap setter, so the old configuration stays in
         // place.
         return;
      }

      byte[] levelTypes = new byte[count];
      int[][] positions = new int[count][3];
      int[][] areas = new int[count][4];
      String[] names = new String[count];
      String[] labels = new String[count];

      for(int i = 0; i < count; ++i) {
         positions[i][0] = stream.readInt();
         positions[i][1] = stream.readInt();
         positions[i][2] = stream.readInt();
         levelTypes[i] = stream.readByte();
         areas[i][0] = stream.readInt();
         areas[i][1] = stream.readInt();
         areas[i][2] = stream.readInt();
         areas[i][3] = stream.readInt();
         names[i] = stream.readUTF();
         labels[i] = stream.readUTF();
      }

      WorldMap worldMap = WorldMap.getInstance();
      worldMap.setLevelTypes(levelTypes);
      worldMap = WorldMap.getInstance();
      worldMap.setLevelNames(names);
      worldMap = WorldMap.getInstance();
      worldMap.setLevelLabels(labels);
      int first = stream.readInt();
      int second = stream.readInt();
      worldMap = WorldMap.getInstance();
      worldMap.setLevelData(positions, areas, names, first, second);
      first = stream.readInt();
      second = stream.readInt();
      worldMap = WorldMap.getInstance();
      worldMap.setContentSize(first, second);
      short spriteCount = stream.readShort();
      if(!fitsStream(spriteCount, stream)) {
         // By this point the level tables and content size have already been applied. Only the
         // sprites and bounds are skipped.
         return;
      }

      short[][] sprites = new short[spriteCount][4];

      for(int i = 0; i < spriteCount; ++i) {
         // Each sprite record is a short, a byte widened to short, and two more shorts.
         sprites[i][0] = stream.readShort();
         sprites[i][1] = (short)stream.readByte();
         sprites[i][2] = stream.readShort();
         sprites[i][3] = stream.readShort();
      }

      worldMap = WorldMap.getInstance();
      worldMap.setMapSprites(sprites);
      worldMap = WorldMap.getInstance();
      // The bounds are fixed values, not read from the message.
      worldMap.setBounds(204, 160, 18, 39);
   }

   /**
    * Reads three lists, each a short count followed by that many ints, into the instance fields in
    * order. On an early return the later arrays keep their old contents and the registry add is
    * skipped. On success the type is added here and again by the caller.
    */
   private void readSpriteIds(ByteStream stream) {
      short firstCount = stream.readShort();
      if(!fitsStream(firstCount, stream)) {
         return;
      }

      this.firstSpriteIds = new int[firstCount];

      int i;
      for(i = 0; i < firstCount; ++i) {
         this.firstSpriteIds[i] = stream.readInt();
      }

      short secondCount = stream.readShort();
      if(!fitsStream(secondCount, stream)) {
         return;
      }

      this.secondSpriteIds = new int[secondCount];

      for(i = 0; i < secondCount; ++i) {
         this.secondSpriteIds[i] = stream.readInt();
      }

      short bigFlashCount = stream.readShort();
      if(!fitsStream(bigFlashCount, stream)) {
         return;
      }

      this.bigFlashSpriteIds = new int[bigFlashCount];

      for(i = 0; i < bigFlashCount; ++i) {
         this.bigFlashSpriteIds[i] = stream.readInt();
      }

      IdRegistry.getInstance().add(16973833);
   }

   public final Image getImage() {
      return this.image;
   }

   /**
    * Zero passes. The count is compared with stream.length() and not with the bytes the records
    * need, so for example a count of 5 fails when length is 3.
    */
   private static boolean fitsStream(int count, ByteStream stream) {
      return count >= 0 && count <= stream.length();
   }
}
