/*
 * Finds sprite packages by numeric id in one list per kind, and loads a missing package from
 * resources named by directory, id and extension. A package is a .ct tile file, a .key list of
 * image names and a .pkg of packed images. loadPackage decodes the images at once, while
 * loadPackageAsync returns a StageData with empty cells and queues a task on ImageLoader to fill
 * them. The caches are searched linearly and only grow by appending; clearEnemies and clearNpcs
 * empty two of them. Equipment images are kept by name in equipCache, either queued one at a time
 * or all decoded at once.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Cache of loaded sprite packages. Manages player, enemy, NPC, horse and equipment caches. */
public final class SpriteCache {
  private static EffectQueue playerCache= new EffectQueue();
  public static StageData effect;
  private static EffectQueue enemyCache= new EffectQueue();
  private static EffectQueue horseCache= new EffectQueue();
  private static EffectQueue npcCache= new EffectQueue();
  public static String effectPath= "/effect/effect_Magic0.pkg";

  // --- Package loading ---
  public static StageData loadPackage(String dirPath, int id) {
    try {
      // Each path is directory, then id, then extension; for example, /player/player_ with id 3
      // gives /player/player_3.ct.
      TileMapLoader tmLoader= TileMapLoader.getInstance().load(new StringBuffer().append(dirPath).append(id).append(".ct").toString());
      String[] keys= Utils.readStringArray(new StringBuffer().append(dirPath).append(id).append(".key").toString());
      ImageCell[] cells= new ImageCell[keys.length];
      for (int i= 0; i < keys.length; i++) {
        cells[i]= new ImageCell();
      }
      loadImages(new StringBuffer().append(dirPath).append(id).append(".pkg").toString(), keys, cells);
      return new StageData(id, cells, tmLoader);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static StageData loadPackageAsync(String dirPath, int id) {
    try {
      TileMapLoader tmLoader= TileMapLoader.getInstance().load(new StringBuffer().append(dirPath).append(id).append(".ct").toString());
      String[] keys= Utils.readStringArray(new StringBuffer().append(dirPath).append(id).append(".key").toString());
      // The returned StageData holds these same cell objects, which start empty.
      ImageCell[] cells= new ImageCell[keys.length];
      for (int i= 0; i < keys.length; i++) {
        cells[i]= new ImageCell();
      }
      ImageLoader imageLoader= ImageLoader.getInstance();
      String pkgPath= new StringBuffer().append(dirPath).append(id).append(".pkg").toString();
      ImageLoader loader= imageLoader;
      String path= pkgPath;
      String[] keyList= keys;
      ImageCell[] cellList= cells;
      NamedOptions task= new NamedOptions(loader, path, keyList, cellList);
      // The task is only appended to the loader's queue; nothing here waits for it to run.
      loader.queue.addLast(task);
      return new StageData(id, cells, tmLoader);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // --- Cache getters ---
  public static StageData getEnemy(int id) {
    try {
      int targetType= id;
      int i= 0;
      StageData result= null;
      // Linear search by StageData.type, where the first match wins.
      for (; i < enemyCache.getSize(); i++) {
        StageData sd= (StageData)enemyCache.getAt(i);
        if (targetType==sd.type) {
          result= sd;
          break;
        }
      }
      if (result==null) {
        result= loadPackageAsync("/enemy/enemy_", id);
        // A null result is not cached, so an id that failed to load is tried again on the next
        // call.
        if (result!=null) enemyCache.addLast(result);
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static void clearEnemies() {
    enemyCache.clear();
  }

  private static StageData findPlayer(int id) {
    for (int i= 0; i < playerCache.getSize(); i++) {
      StageData sd= (StageData)playerCache.getAt(i);
      if (id==sd.type) return sd;
    }
    return null;
  }

  public static StageData getPlayer(int id) {
    StageData result= findPlayer(id);
    if (result==null) {
      result= loadPackageAsync("/player/player_", id);
      if (result!=null) playerCache.addLast(result);
    }
    return result;
  }

  /**
   * Loads synchronously and discards the result; its only effect is to put the package in the
   * player cache.
   */
  public static void loadPlayer(int id) {
    StageData result= findPlayer(id);
    if (result==null) {
      result= loadPackage("/player/player_", id);
      if (result!=null) playerCache.addLast(result);
    }
  }

  public static StageData getHorse(int id) {
    int targetType= id;
    int i= 0;
    StageData result= null;
    for (; i < horseCache.getSize(); i++) {
      StageData sd= (StageData)horseCache.getAt(i);
      if (targetType==sd.type) {
        result= sd;
        break;
      }
    }
    if (result==null) {
      result= loadPackageAsync("/horse/horse_", id);
      if (result!=null) horseCache.addLast(result);
    }
    return result;
  }

  // --- Equipment cache ---
  public static EffectQueue equipCache= new EffectQueue();

  public static void loadEquips(String[] names) {
    for (int i= 0; i < names.length; i++) {
      String name= names[i];
      equipCache.resetCursor();
      // Each name restarts the cursor and walks equipCache from the front, comparing cell text.
      ImageCell existing= (ImageCell)equipCache.peekFirst();
      ImageCell found= null;
      while (existing!=null) {
        if (name.equals(existing.getText())) {
          found= existing;
          break;
        }
        existing= (ImageCell)equipCache.next();
      }
      ImageCell entry= found;
      if (found==null) {
        name= names[i];
        String eqDir= "/equip/equip_";
        entry= new ImageCell();
        entry.setText(name);
        ImageLoader imageLoader= ImageLoader.getInstance();
        // Every equipment name is looked up in the same package, equip_0.pkg.
        String eqPkg= new StringBuffer().append(eqDir).append(0).append(".pkg").toString();
        ImageLoader loader= imageLoader;
        String pkg= eqPkg;
        String targetName= name;
        ImageCell targetCell= entry;
        NamedIcon icon= new NamedIcon(loader, pkg, targetName, targetCell);
        loader.queue.addLast(icon);
        // The entry is cached at once, before its image is loaded, so a later call with the same
        // name finds it and queues nothing.
        equipCache.addLast(entry);
      }
    }
  }

  public static StageData getNpc(int id) {
    int targetType= id;
    int i= 0;
    StageData result= null;
    for (; i < npcCache.getSize(); i++) {
      StageData sd= (StageData)npcCache.getAt(i);
      if (targetType==sd.type) {
        result= sd;
        break;
      }
    }
    if (result==null) {
      result= loadPackageAsync("/npc/npc_", id);
      if (result!=null) npcCache.addLast(result);
    }
    return result;
  }

  public static void clearNpcs() {
    npcCache.clear();
  }

  public static void loadEffect() {
    // Each call replaces the shared effect data with a fresh synchronous load of effect_0, which
    // becomes null if loading fails.
    effect= loadPackage("/effect/effect_", 0);
  }

  // --- Equipment package loading ---
  public static void loadEquipPackage() {
    String equipDir= "/equip/equip_";
    int id= 0;
    String[] names= ImageCodes.pngNames;
    String path= new StringBuffer().append(equipDir).append(id).append(".pkg").toString();
    // A cell is appended for each decoded name without checking equipCache for names that are
    // already there.
    loadImagesInto(path, names, equipCache);
  }

  // --- Core image loading methods ---
  private static void loadImages(String pkgPath, String[] names, ImageCell[] cells) {
    Image[] images= new Image[names.length];
    byte[][] rawData= Utils.readPackedResources(pkgPath, names);
    for (int i= 0; i < names.length; i++) {
      // A name with no data in the package leaves its cell empty, and indexes still line up with
      // names.
      if (rawData[i]!=null) {
        images[i]= Image.createImage(rawData[i], 0, rawData[i].length);
        cells[i].setText(names[i]);
        cells[i].setImage(images[i]);
      }
    }
  }

  private static void loadImagesInto(String pkgPath, String[] names, EffectQueue targetList) {
    Image[] images= new Image[names.length];
    byte[][] rawData= Utils.readPackedResources(pkgPath, names);
    for (int i= 0; i < names.length; i++) {
      if (rawData[i]!=null) {
        images[i]= Image.createImage(rawData[i], 0, rawData[i].length);
        ImageCell cell= new ImageCell();
        cell.setText(names[i]);
        cell.setImage(images[i]);
        targetList.addLast(cell);
      }
    }
  }

  // --- Animation mapping ---
  public static int mapActionFrame(int animType) {
    // Types 6 and 9 map to themselves, and every other type, listed or not, gives 7.
    switch (animType) {
      case 6:
        return 6;
      case 9:
        return 9;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
        return 7;
      default:
        return 7;
    }
  }

  public static int mapMotionType(int type) {
    // Folds many motion types into a few values; for example, 42 gives 45, 23 gives 4 and 24 gives
    // 6, and any unlisted type, including 0, gives 1.
    switch (type) {
      case 1:
      case 2:
        return 1;
      case 3:
      case 4:
        return 4;
      case 5:
      case 6:
        return 6;
      case 16:
      case 17:
        return 10;
      case 19:
      case 20:
        return 10;
      case 7:
      case 8:
        return 10;
      case 10:
      case 11:
        return 10;
      case 22:
      case 25:
      case 27:
        return 10;
      case 9:
      case 18:
        return 31;
      case 12:
      case 13:
      case 14:
      case 15:
      case 26:
      case 29:
      case 31:
        return 31;
      case 45:
        return 45;
      case 42:
      case 43:
      case 44:
        return 45;
      case 48:
      case 49:
      case 50:
        return 45;
      case 24:
        return 6;
      case 21:
      case 28:
      case 30:
        return 30;
      case 23:
        return 4;
      default:
        return 1;
    }
  }
}
