/*
 * Holds shared UI images and the login-menu label and order tables in static fields. The static
 * block sets the array sizes, which load later uses as the number of numbered files to read. load
 * picks one of two menu tables based on GameCanvas.isCcChannel() and sets SpriteCache.effectPath.
 * It then reads single images, numbered series and a packed set of item icons through ImageLoader2
 * and Utils. The menu image is loaded only on request and dropped by releaseMenuImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UIImages {
   public static Image vipIcon;
   public static Image lockBoard;
   public static Image tipArrow;
   public static Image tipAngle;
   public static Image titlePattern;
   public static Image focusAngle;
   public static Image pattern1;
   public static Image pattern2;
   public static Image pattern3;
   public static Image bantou;
   public static Image number0;
   public static Image arrowBlueFocus;
   public static Image arrowBlue;
   public static Image arrow;
   public static Image arrowFocus;
   public static Image radioButton1;
   public static Image radioButton2;
   public static Image upgradeIcon;
   public static Image pieceBattle;
   public static Image battlefield;
   public static Image wildBattle;
   public static Image menuImage;
   public static Image gameBar;
   public static Image defaultImage;
   public static Image mapTipE0;
   public static Image mapTipE1;
   public static Image mapTipE2;
   public static Image mapTipQ0;
   public static Image mapTipQ1;
   public static Image mapTipQ2;
   public static Image barBoard;
   public static Image barHP;
   public static Image barMP;
   public static Image barXP;
   public static Image gameTips = null;
   public static Image handIcon;
   public static Image arrowGreen;
   public static Image autoMoveIcon;
   public static Image guajiIcon;
   public static Image boxOpened;
   public static Image boxClosed;
   public static Image petEffect0;
   public static Image petEffect1;
   public static Image petEffect2;
   /**
    * The lengths of these arrays, set in the static block, decide how many numbered files load
    * reads (4, 3, 3 and 200).
    */
   public static Image[] tdmxImages;
   public static Image[] focusTipImages;
   public static Image[] qualityImages;
   public static Image[] itemIcons;
   /**
    * Each label lines up with the value at the same index in the matching order array, four
    * entries in the older pair and five in the newer one.
    */
   private static String[] menuLabelsOld;
   private static int[] menuOrderOld;
   private static String[] menuLabels;
   private static int[] menuOrder;
   /**
    * Empty until load runs. After that it refers to one of the two private tables, not a copy.
    */
   public static int[] menuOrderActive;
   public static String[] menuLabelsActive;

   static {
      tdmxImages = new Image[4];
      focusTipImages = new Image[3];
      qualityImages = new Image[3];
      itemIcons = new Image[200];
      menuLabelsOld = new String[]{"Nhanh chóng truy cập", "Đăng nhập vào trò chơi", "Trên", "Thoát khỏi trò chơi"};
      menuOrderOld = new int[]{0, 1, 2, 3};
      menuLabels = new String[]{"Nhanh chóng truy cập", "Yue số Đăng nhập", "Đăng nhập vào trò chơi", "Trên", "Thoát khỏi trò chơi"};
      menuOrder = new int[]{0, 4, 1, 2, 3};
      menuOrderActive = new int[0];
      menuLabelsActive = new String[0];
   }

   public static void load() {
      // The channel check picks the five-entry tables or the four-entry tables.
      if(view.canvas.GameCanvas.isCcChannel()) {
         menuOrderActive = menuOrder;
         menuLabelsActive = menuLabels;
      } else {
         menuOrderActive = menuOrderOld;
         menuLabelsActive = menuLabelsOld;
      }

      SpriteCache.effectPath = "/ui/dat/myPack.ui";
      vipIcon = ImageLoader2.loadImage("/ui/UIBase/vip.png");
      guajiIcon = ImageLoader2.loadImage("/ui/UIBase/guaji.png");
      tipArrow = ImageLoader2.loadImage("/ui/UIBase/tipArrow.png");
      tipAngle = ImageLoader2.loadImage("/ui/UIBase/tipAngle.png");
      ImageLoader2.loadImage("/ui/UIBase/UB_ButtonBoard.png");
      focusAngle = ImageLoader2.loadImage("/ui/UIBase/UB_FocusAngle.png");
      titlePattern = ImageLoader2.loadImage("/ui/UIBase/UB_TitlePattern.png");
      pattern1 = ImageLoader2.loadImage("/ui/UIBase/UB_Pattern_1.png");
      pattern2 = ImageLoader2.loadImage("/ui/UIBase/UB_Pattern_2.png");
      pattern3 = ImageLoader2.loadImage("/ui/UIBase/UB_Pattern_3.png");
      bantou = ImageLoader2.loadImage("/ui/UIBase/UB_Bantou.png");
      number0 = ImageLoader2.loadImage("/ui/UIBase/number_0.png");
      lockBoard = ImageLoader2.loadImage("/ui/UIBase/lockBoard.png");
      arrowBlueFocus = ImageLoader2.loadImage("/ui/UIBase/arrowBlueFocus.png");
      arrowBlue = ImageLoader2.loadImage("/ui/UIBase/arrowBlue.png");
      arrowFocus = ImageLoader2.loadImage("/ui/UIBase/arrowFocus.png");
      arrow = ImageLoader2.loadImage("/ui/UIBase/arrow.png");
      pieceBattle = ImageLoader2.loadImage("/ui/UIBase/heping.png");
      battlefield = ImageLoader2.loadImage("/ui/UIBase/zhanchang.png");
      wildBattle = ImageLoader2.loadImage("/ui/UIBase/yewai.png");
      ImageLoader2.loadImage("/ui/UIBase/buttonText.png");
      radioButton1 = ImageLoader2.loadImage("/ui/UIBase/radioButton1.png");
      radioButton2 = ImageLoader2.loadImage("/ui/UIBase/radioButton2.png");
      upgradeIcon = ImageLoader2.loadImage("/ui/UIBase/Upgrade.png");
      gameBar = ImageLoader2.loadImage("/ui/UIBase/UB_GameBar.png");
      gameTips = ImageLoader2.loadImage("/ui/UIBase/gameTips_2.png");
      mapTipQ0 = ImageLoader2.loadImage("/ui/UIBase/mapTipQ_0.png");
      mapTipQ1 = ImageLoader2.loadImage("/ui/UIBase/mapTipQ_1.png");
      mapTipQ2 = ImageLoader2.loadImage("/ui/UIBase/mapTipQ_2.png");
      mapTipE0 = ImageLoader2.loadImage("/ui/UIBase/mapTipE_0.png");
      mapTipE1 = ImageLoader2.loadImage("/ui/UIBase/mapTipE_1.png");
      mapTipE2 = ImageLoader2.loadImage("/ui/UIBase/mapTipE_2.png");
      defaultImage = ImageLoader2.loadDefault();
      barBoard = ImageLoader2.loadImage("/ui/UIBase/barBoard.png");
      barHP = ImageLoader2.loadImage("/ui/UIBase/barHP.png");
      barMP = ImageLoader2.loadImage("/ui/UIBase/barMP.png");
      barXP = ImageLoader2.loadImage("/ui/UIBase/barXP.png");
      petEffect0 = ImageLoader2.loadImage("/ui/UIBase/petEffect_0.png");
      petEffect1 = ImageLoader2.loadImage("/ui/UIBase/petEffect_1.png");
      petEffect2 = ImageLoader2.loadImage("/ui/UIBase/petEffect_2.png");

      int i;
      // Builds names from the index, from tdmx_0.png up to tdmx_3.png.
      for(i = 0; i < tdmxImages.length; ++i) {
         tdmxImages[i] = ImageLoader2.loadImage("/ui/UIBase/tdmx_" + i + ".png");
      }

      autoMoveIcon = ImageLoader2.loadImage("/ui/UIBase/autoMove.png");
      handIcon = ImageLoader2.loadImage("/ui/UIBase/hand.png");
      arrowGreen = ImageLoader2.loadImage("/ui/UIBase/arrowGreen.png");
      boxOpened = ImageLoader2.loadImage("/ui/UIBase/box_opened.png");
      boxClosed = ImageLoader2.loadImage("/ui/UIBase/box_closed.png");

      for(i = 0; i < focusTipImages.length; ++i) {
         focusTipImages[i] = ImageLoader2.loadImage("/ui/UIBase/focusTip_" + i + ".png");
      }

      for(i = 0; i < qualityImages.length; ++i) {
         qualityImages[i] = ImageLoader2.loadImage("/ui/UIBase/quality_" + i + ".png");
      }

      // Names run from "0.png" to "199.png" on the first call. After load, itemIcons is the array
      // that Utils.loadImages returned, so a later call sizes the names from that array's length.
      String[] iconNames = new String[itemIcons.length];

      for(i = 0; i < itemIcons.length; ++i) {
         iconNames[i] = i + ".png";
      }

      itemIcons = Utils.loadImages("/ui/itemIcon.pkg", iconNames);
   }

   public static void loadMenuImage() {
      // Loads only when no image is held. Once releaseMenuImage has nulled the field, the next
      // call loads it again.
      if(menuImage == null) {
         menuImage = ImageLoader2.loadImage("/ui/UIBase/menu.png");
      }

   }

   public static void releaseMenuImage() {
      menuImage = null;
   }
}
