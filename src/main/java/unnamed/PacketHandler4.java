/*
 * Handles one group of server messages by code, reading each one's fields from the stream in a
 * fixed order. Most cases fill boards or panels found through SceneManager; three turn numbers
 * into markup passed to BattleManager. Message 17170433 builds gameMap, which 17170450 later
 * refills without names, so it must arrive first. Every call ends with hideWaiting, including
 * unknown codes.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class PacketHandler4 {
   /**
    * Built by message 17170433 and reused by loadMap.
    */
   public ItemRow gameMap;
   private static PacketHandler4 instance = null;

   public static PacketHandler4 getInstance() {
      if(instance == null) {
         instance = new PacketHandler4();
      }

      return instance;
   }

   public final void handlePacket(int message, ByteStream data) {
      switch(message) {
      case 17170433: {
         // Each cell record is a byte id, a UTF name and a skill-use block; the stream must hold
         // exactly one record per cell of the new row.
         this.gameMap = new ItemRow(-1, 1, 1, 4, null, 1, 1, 1, null);
         ItemRow row = this.gameMap;
         int cellCount = row.getCellCount();

         for(int i = 0; i < cellCount; ++i) {
            byte cellId = data.readByte();
            BoardScreen cell = row.getCell(cellId);
            String name = data.readUTF();
            String label = "背包名" + name;
            cell.setMapId(cellId);
            cell.setCaption(name);
            readSkillUse(cell, data);
         }
         break;
      }
      case 17170439:
         readItemBatch(data);
         break;
      case 17170442:
      case 17170443:
         readGroupBatch(message, data);
         break;
      case 17170450:
         this.loadMap(data);
         break;
      case 17170453: {
         PanelScreen screen;
         SpeechPanel panel;
         // Only this case and the next check that the child exists; the other lookups are cast and
         // used directly.
         if((panel = (SpeechPanel)(screen = SceneManager.getInstance().getCurrent()).findChildById(99)) != null) {
            UiFormLoader.getInstance().setFrameImage(panel);
         }
         break;
      }
      case 17170454: {
         PanelScreen screen;
         AccountPanel panel;
         if((panel = (AccountPanel)(screen = SceneManager.getInstance().getCurrent()).findChildById(160)) != null) {
            panel.setText(data.readUTF());
         }
         break;
      }
      case 17170457: {
         String text = data.readUTF() + " ";
         MarkupTextRenderer.getInstance().parseText(text);
         BattleManager.addEffectTarget(MarkupTextRenderer.getInstance().buildBlock());
         break;
      }
      case 17170458: {
         int extraValue = data.readInt();
         short value = data.readShort();
         // A value of zero or less for extraValue shows only the short value; otherwise the
         // extraValue segment comes before it.
         String text = extraValue <= 0?("</&<16><17>102></#E99F48>" + value + " "):("</&<16><17>103></#CEE3EF>" + extraValue + "</&<16><17>102></#E99F48>" + value + " ");
         MarkupTextRenderer.getInstance().parseText(text);
         BattleManager.addEffectTarget(MarkupTextRenderer.getInstance().buildBlock());
         break;
      }
      case 17170459: {
         int value = data.readInt();
         String text = "</&<17><18>133></#ffff00>" + value + " ";
         MarkupTextRenderer.getInstance().parseText(text);
         BattleManager.addEffectTarget(MarkupTextRenderer.getInstance().buildBlock());
         break;
      }
      case 17170471:
         applyColors(data);
         break;
      default:
         break;
      }

      GameCanvas.hideWaiting();
   }

   /**
    * Fills child 16 of scene 5 with a short count of entries parsed by UiFormLoader, then
    * refreshes its tooltip.
    */
   private static void readItemBatch(ByteStream data) {
      BoardScreen board = (BoardScreen)SceneManager.getInstance().findById(5).findChildById(16);
      short count = data.readShort();

      for(int i = 0; i < count; ++i) {
         UiFormLoader.parseDeviceEntry(data, board);
      }

      board.updateTooltip();
   }

   /**
    * 17170442 fills child 8 and 17170443 child 9 of the current scene, clearing the board first;
    * the first short is read and ignored.
    */
   private static void readGroupBatch(int message, ByteStream data) {
      int childId;
      if(message == 17170442) {
         childId = 8;
      } else {
         childId = 9;
      }

      BoardScreen board;
      (board = (BoardScreen)SceneManager.getInstance().getCurrent().findChildById(childId)).resetCells();
      data.readShort();
      short count = data.readShort();

      for(int i = 0; i < count; ++i) {
         UiFormLoader.parseDeviceEntry(data, board);
      }

      board.updateTooltip();
   }

   /**
    * Needs gameMap from 17170433; rereads ids and skill blocks without names, then syncs child 10
    * of scene 0.
    */
   private void loadMap(ByteStream data) {
      int cellCount = this.gameMap.getCellCount();

      for(int i = 0; i < cellCount; ++i) {
         byte cellId = data.readByte();
         BoardScreen cell = this.gameMap.getCell(cellId);
         cell.setMapId(cellId);
         readSkillUse(cell, data);
      }

      ItemRow row = (ItemRow)SceneManager.getInstance().findById(0).findChildById(10);
      UiFormLoader.getInstance().syncPacks(row);
   }

   /**
    * Reads three pairs of an int and a UTF string into child 231 of the current scene; each int
    * goes into both itemIds and itemLevels.
    */
   private static void applyColors(ByteStream data) {
      PanelScreen screen;
      BoardScreen board = (BoardScreen)(screen = SceneManager.getInstance().getCurrent()).findChildById(231);

      for(int i = 0; i < 3; ++i) {
         board.itemIds[i] = board.itemLevels[i] = data.readInt();
         board.itemNames[i] = data.readUTF();
      }

   }

   /**
    * A short sizes the board before a second short gives the count of entries to parse into it.
    */
   private static void readSkillUse(BoardScreen board, ByteStream data) {
      short canUseNum = data.readShort();
      String label = "canUseNum" + canUseNum;
      board.resize(canUseNum);
      short count = data.readShort();

      for(int i = 0; i < count; ++i) {
         UiFormLoader.parseDeviceEntry(data, board);
      }

   }
}
