/*
 * Entry point for the application. It creates one GameCanvas on first start, starts the canvas's
 * loop thread and shows it. pauseApp forwards to the canvas. Both exit paths end in destroyApp,
 * which disconnects NetworkClient before notifyDestroyed; exitMidletURL first hands the platform a
 * request URL carrying the stored login fields, channel and platform name.
 */
package view.canvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountApi;
import unnamed.NetworkClient;

public class GameMidlet extends MIDlet {
    public Display display;
    private GameCanvas gameCanvas;

    public void startApp() {
        display = Display.getDisplay(this);
        try {
            // Created only once, so a restart after pauseApp reuses the same canvas and its thread
            // guard.
            if (gameCanvas == null) {
                gameCanvas = new GameCanvas(this);
            }
            gameCanvas.startThread();
            display.setCurrent(gameCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
        gameCanvas.hideNotify();
        gameCanvas.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        NetworkClient.getInstance().disconnect();
        notifyDestroyed();
    }

    public void exitMidlet() {
        try {
            destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void exitMidletURL() {
        try {
            String user = GameCanvas.getLoginInfo(0);
            String password = GameCanvas.getLoginInfo(1);
            String platformName = GameCanvas.platformName;
            String version = "1.0.1.0";
            String channel = GameCanvas.channel;
            // The user, password, channel and platform name are passed through AccountApi.encode
            // before joining the query string.
            String url = "http://portal.example/gw?game=" + "mzcq" + "&u=" + AccountApi.encode(user) + "&p=" + AccountApi.encode(password)
                    + "&c=" + AccountApi.encode(channel) + "&to=" + "1" + "&v=" + version + "&sn=" + AccountApi.encode(platformName);
            platformRequest(url);
            destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
