/*
 * Runs the in-game scenes that GameCanvas delegates to in its state 14, switching on the static
 * sceneId. GameCanvas's paint calls render, its key step calls processPending2, its pointer
 * handler calls processInput, and its per-frame update calls processPending. setScene stores
 * sceneId and does entry work. Scenes 2, 10 and 14 draw a loading screen with a tip. Scene 3 is
 * the live map: processPending updates listA and rebuilds listB, which render then draws between
 * TileMap tiles by vertical position.
 */
package view.canvas;

import javax.microedition.lcdui.Graphics;

import unnamed.BattleManager;
import unnamed.GameController;
import unnamed.GameObject;
import unnamed.SceneManager;
import unnamed.StartupScreen;
import unnamed.TileMap;
import unnamed.TutorialGuide;

public final class SceneController {
    /**
     * Public and mutable; setScene is the path that also runs scene entry work.
     */
    public static int sceneId = 0;

    /**
     * Draws the current scene; scenes other than 2, 3, 10 and 14 draw nothing here.
     */
    public static void render(Graphics g) {
        switch (sceneId) {
            case 2:
            case 10:
            case 14:
                StartupScreen.getInstance().paintLoadingWithTip(g);
                return;
            case 3:
                // Scene 3: full gameplay rendering with depth-sorted layers
                BattleManager.applyShake(g);
                TileMap.drawRenderer(g);
                TileMap.drawLayerA(g);

                // Draws objects in bands between successive layer-B tile positions, each band just
                // before its tile, so tiles lower on screen cover them. With positions 100 and
                // 180, an object at y = 150 is drawn after tile 0 and before tile 1. This relies
                // on getLayerBTile returning nondecreasing values.
                int prevLayerY = 0;
                int layerCount = TileMap.getLayerBCount();

                for (int i = 0; i < layerCount; i++) {
                    int layerY = TileMap.getLayerBTile(i);

                    // The list keeps one shared cursor, so each pass must reset it first.
                    GameController.listB.resetCursor();
                    for (GameObject obj = GameController.listB.getFirst();
                        obj != null;
                        obj = GameController.listB.next()) {
                        int objY = obj.posY;
                        if (objY >= prevLayerY && objY < layerY) {
                            obj.draw(g);
                        }
                    }

                    TileMap.drawLayerBTile(g, i);
                    prevLayerY = layerY;
                }

                // Draws the objects at or below the last tile's position, which no band above
                // covered.
                GameController.listB.resetCursor();
                for (GameObject obj = GameController.listB.getFirst();
                    obj != null;
                    obj = GameController.listB.next()) {
                    if (obj.posY >= prevLayerY) {
                        obj.draw(g);
                    }
                }

                GameObject selected = GameController.getSelectedObject();
                if (selected != null) {
                    selected.drawHud(g);
                }

                BattleManager.restoreShake(g);
                TileMap.drawEffects(g);
                BattleManager.getInstance().paint(g);

                TutorialGuide tutorial = TutorialGuide.getInstance();
                tutorial.paint(g);
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return;
        }
    }

    /**
     * Per-frame update: scene 2 advances resource loading, scene 3 runs the world, and scene 14
     * advances game-data loading.
     */
    public static void processPending() {
        switch (sceneId) {
            case 0:
            case 1:
                return;
            case 2:
                StartupScreen.getInstance().updateResourceLoad();
                return;
            case 3:
                // Scene 3: main game update loop, manages render lists
                {
                    // listB is emptied and refilled from listA each frame, so render sees only
                    // this frame's live objects, in insertSorted order.
                    GameController.clearListB();
                    GameController.listA.resetCursor();
                    GameObject obj = GameController.listA.getFirst();

                    // Finished objects are removed through the cursor and the selection is cleared
                    // on each removal; the other objects are updated and re-inserted into the
                    // ordered lists.
                    while (obj != null) {
                        if (obj != null && obj.finished) {
                            GameController.listA.removeCursor();
                            obj = GameController.listA.next();
                            GameController.setSelectedObject(null);
                        } else if (obj != null) {
                            obj.update();
                            GameController.insertSorted(obj);
                            GameController.insertByDistance(obj);
                            obj = GameController.listA.next();
                        }
                    }

                    BattleManager.getInstance();
                    BattleManager.stepShake();
                    BattleManager.disposeSkills();

                    // An active overlay is resumed on every frame of scene 3.
                    SceneManager overlay = SceneManager.getInstance();
                    if (overlay.isActive()) {
                        overlay.resumeCurrent();
                    }

                    TutorialGuide tutorial = TutorialGuide.getInstance();
                    if (tutorial.isActive()) {
                        tutorial.updateBounds();
                    }
                    return;
                }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return;
            case 14:
                StartupScreen.getInstance().updateGameData();
                return;
            default:
                return;
        }
    }

    /**
     * Key input for scene 3 in priority order: tutorial, overlay, battle menu, then the main, item
     * and NPC lists. Each branch returns, so at most one of these handles a frame.
     */
    public static void processPending2() {
        switch (sceneId) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return;
            case 3:
                // Scene 3: input handling for tutorial, popups, buttons
                TutorialGuide tutorial = TutorialGuide.getInstance();
                if (tutorial.isActive()) {
                    tutorial.handleInput();
                    return;
                }

                SceneManager overlay = SceneManager.getInstance();
                if (overlay.isActive()) {
                    overlay.updateCurrent();
                    return;
                }

                if (BattleManager.menuVisible) {
                    BattleManager.handleMenuInput();
                    return;
                }
                if (BattleManager.mainMenuList.isVisible()) {
                    BattleManager.updateMainMenu();
                    return;
                }
                if (BattleManager.itemMenuList.isVisible()) {
                    BattleManager.updateItemMenu();
                    return;
                }
                if (BattleManager.npcMenuList.isVisible()) {
                    BattleManager.updateNpcMenu();
                    return;
                }

                // Bits 0x11 and 0x12 are bits 17 and 18, set by key codes -6 and -7 in
                // GameCanvas.keyPressed; a hit there clears all keys.
                if (GameCanvas.consumeKey(0x11)) {
                    // With a level-1 selected object the left key opens the item menu; otherwise
                    // it opens the NPC menu.
                    if (GameController.selectedObject != null && GameController.selectedObject.level == 1) {
                        BattleManager.showItemMenu();
                        return;
                    }
                    BattleManager.showNpcMenu();
                    return;
                }
                if (GameCanvas.consumeKey(0x12)) {
                    BattleManager.openMenu();
                    return;
                }

                if (GameController.selectedShape != null) {
                    GameController.selectedShape.onIdle();
                }

                BattleManager.handleSkillKeys();
                BattleManager.handleChatKey();
                return;
            case 11:
            case 12:
            case 13:
            case 14:
                return;
            default:
                return;
        }
    }

    /**
     * Touch counterpart of processPending2 with the same priority chain. The bottom corners stand
     * in for the two keys, but bottom-left always opens the NPC menu, whatever is selected.
     */
    public static void processInput() {
        switch (sceneId) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return;
            case 3:
                // Scene 3: touch input handling
                TutorialGuide tutorial = TutorialGuide.getInstance();
                if (tutorial.isActive()) {
                    tutorial.handlePointer();
                    return;
                }

                SceneManager overlay = SceneManager.getInstance();
                if (overlay.isActive()) {
                    overlay.pauseCurrent();
                    return;
                }

                if (BattleManager.menuVisible) {
                    BattleManager.handleMenuTouch();
                    return;
                }
                if (BattleManager.mainMenuList.isVisible()) {
                    BattleManager.handleMainMenuKey();
                    return;
                }
                if (BattleManager.itemMenuList.isVisible()) {
                    BattleManager.handleItemMenuKey();
                    return;
                }
                if (BattleManager.npcMenuList.isVisible()) {
                    BattleManager.handleNpcMenuKey();
                    return;
                }

                if (GameCanvas.tapBottomLeft()) {
                    BattleManager.showNpcMenu();
                    return;
                }
                if (GameCanvas.tapBottomRight()) {
                    BattleManager.openMenu();
                    return;
                }

                if (GameController.selectedShape != null) {
                    GameController.selectedShape.handlePointerPress();
                }
                BattleManager.handleSkillTouch();
                return;
            case 11:
            case 12:
            case 13:
            case 14:
                return;
            default:
                return;
        }
    }

    /**
     * sceneId is stored before entry work. Scenes 2 and 14 reset loadState to 0 and pick a new
     * tip, so loading restarts from its first step; scene 3 clears the tip.
     */
    public static void setScene(int id) {
        sceneId = id;

        switch (id) {
            case 0:
            case 1:
                return;
            case 2:
                StartupScreen.loadState = 0;
                StartupScreen.getInstance().pickRandomTip();
                return;
            case 3:
                // Scene 3 entry: clear existing tip
                StartupScreen.getInstance().clearTip();
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                StartupScreen.loadState = 0;
                StartupScreen.getInstance().pickRandomTip();
                return;
            default:
                return;
        }
    }
}
