/*
 * A widget that draws nothing, takes no focus and reports itself never busy. It sizes two centred
 * rectangles to the screen. When it is deactivated by key 18 on screens 16 or 24, it sends a
 * server command and shows a waiting state. The panel rectangle lives in static fields, so every
 * instance shares it and each new instance overwrites it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class DialogPanel extends Widget {
   private static int dialogWidth = 200;
   private static int padding = 10;
   private static int panelWidth = 220;
   private static int panelHeight = 50;
   private static int panelX;
   private static int panelY;
   private int x2;
   private int y2;
   private int width2;
   private int height2;
   private boolean pressed;
   private int lastTime;
   private long startTime = 0L;

   public DialogPanel(PanelScreen screen) {
      super((byte)0, (short)0, (short)0, (short)0, (short)0, screen);
      // reset base sizes before scaling to the screen
      dialogWidth = 200;
      padding = 10;
      panelWidth = 220;
      panelHeight = 50;
      // Base sizes are laid out for a 240 by 320 screen; for example, a screen width of 480 gives
      // width2 = 200 * 480 / 240 = 400.
      this.width2 = dialogWidth * GameCanvas.screenWidth / 240;
      this.height2 = padding * GameCanvas.screenHeight / 320;
      // The shift binds looser than the minus, so this is (screenWidth - width2) / 2, which
      // centres the box; with width 480 and width2 400 it gives x2 = 40.
      this.x2 = GameCanvas.screenWidth - this.width2 >> 1;
      this.y2 = GameCanvas.screenHeight - this.height2 >> 1;
      panelWidth = panelWidth * GameCanvas.screenWidth / 240;
      panelHeight = panelHeight * GameCanvas.screenHeight / 320;
      panelX = GameCanvas.screenWidth - panelWidth >> 1;
      panelY = GameCanvas.screenHeight - panelHeight >> 1;
   }

   public final void paint(Graphics g) {
   }

   public final void paintOverlay(Graphics g) {
   }

   public final void attachChild(Widget child) {
   }

   public final void onActivate() {
      this.lastTime = (int)System.currentTimeMillis();
      if(this.lastTime > 0) {
         this.lastTime = 0;
      }

   }

   protected final void onDeactivate() {
      // Nothing happens unless key 18 is consumed. Screens 16 and 24 share one path, and any other
      // screen id only clears pressed.
      if(GameCanvas.consumeKey(18)) {
         this.pressed = false;
         switch(this.board.screenId) {
         case 16:
         case 24:
            NetworkClient.getInstance().sendCommand(1048586);
            GameCanvas.showWaiting();
            SceneManager.getInstance().findById(this.board.screenId).infoPopup.setSecondaryText("返回");
         }
      }

   }

   public final void onRelease() {
   }

   public final void update() {
   }

   protected final void onShow() {
   }

   protected final void onHide() {
   }

   public final void paintSelection(Graphics g) {
   }

   public final boolean isBusy() {
      return false;
   }

   protected final boolean canFocus() {
      return false;
   }
}
