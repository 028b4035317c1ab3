/*
 * Runs the game's startup flow as per-frame paint and update methods that the canvas calls
 * according to its current state. The flow covers a timed two-logo splash, a sound prompt, a
 * blinking "press any key" screen, resource loading with a progress bar, entry into the game world
 * after login, and the main menu. Progress is kept in step counters (phase for the splash, the
 * static loadState for loading), and each call advances them by a small amount so heavy work is
 * spread over frames. updateLoading, updateGameData and updateResourceLoad all share loadState and
 * frameCounter. Each waiting step polls IdRegistry for a server reply id and gives up after 200
 * calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import view.canvas.GameCanvas;
import view.canvas.SceneController;

/**
 * 启动相关场景：
 * 1.显示启动 logo
 * 2.声音设置与"按任意键"画面
 * 3.资源加载与进入游戏前的数据初始化
 * 4.主菜单
 */
public final class StartupScreen {

    /** ========== 单例实例 ========== */
    private static StartupScreen instance;

    /**
     * Created in step 2 of updateLoading with a reference back to this screen.
     */
    private ZeroDivisionKey subScreen;
    /** logo 显示阶段 */
    private int phase;

    /** ========== 启动 logo 图片 ========== */
    public static Image logoImage;

    /** ========== 加载状态机 ========== */
    public static int loadState;

    /** 等待服务器回应时的帧计数 */
    private static int frameCounter;

    /**
     * Loading hints; pickRandomTip picks one by random index and wraps it for paintLoadingWithTip.
     */
    private String[] tips = {
        "如何打造神兵利器?强化!宝石!附魔!武魂!",
        "坐骑可以进行属性强化和成长强化~",
        "每隔十级就会领悟新的职业技能.",
        "安全区内谢绝打架斗殴!恩怨情仇!出门右转!",
        "免费是王道!记得每天要去临安领取药品!",
        "自动攻击打怪可彻底解放手指，升级更轻松！",
        "自动攻击时合理的技能顺序可大幅提高打怪效率！",
        "坐骑提升等级，坐骑属性也会有所提升！",
        "装备强不上去了？强化保底符为你解决烦恼！",
        "明珠传奇随时欢迎您提出宝贵的改善意见!",
        "黄色的“!”表示有新的冒险在等着你.",
        "灰色的“?”表示任务还没有完成呢.",
        "黄色的“?”表示任务已经搞定啦.",
        "紫色的装备是史诗级的!是非常强力的!",
        "想致富?好好利用拍卖行喔!",
        "主线任务口号:“好玩奖励高!一个不能少!”",
        "试试把常用的技能设置成快捷键！",
        "萍水相逢皆是缘,善待他人有余香.",
        "绝对要加入帮派!结交英雄豪杰!共闯江湖!",
        "自动寻路就是闭着眼睛都能找到迷宫的出口.",
        "有孔的装备能通过镶嵌宝石来提高属性.",
        "技能的元素伤害有四种:火焰,冰冻,雷电,毒性.",
        "如何抵御元素伤害?全靠元素抗性啦.",
        "武魂是个好同志!每件装备都该注入武魂!",
        "武器附魔能提高元素伤害,还附赠华丽特效喔!",
        "防具附魔有很多种呢,欢迎您自由地选择搭配.",
        "多个低级宝石能合成为高级宝石~",
        "游戏画质默认设为中画质,很节省流量的说.",
        "在中画质下是看不到其他玩家的施法动作的~",
        "如果手机够强力,可以开启高画质玩极致体验!",
        "每天的帮派任务记得要做噢!利帮又利己呢!",
        "对了!帮贡可用来兑换紫色装备和附魔卷轴哟.",
        "等不及想要装备的话,尝试与其他玩家做买卖吧.",
        "每个帮派只能设置一个敌对帮派!",
        "请谨慎设置敌对帮派!因为刀光剑影可是无情啊!",
        "高等级的武器需要用副本的掉落物去兑换!",
        "坚持完成跑环任务!最后将会获得神秘大礼包耶!",
        "一定记得偶尔要去找训练师提升技能的等级!",
        "在商城里可以买到价廉物美的漂亮时装!嘿嘿~",
        "使用帮贡卡不仅能获得帮贡，还能增长帮派经验!",
        "武器强化到+5以上后会闪闪发光!何其拉风呐!",
        "坐骑的属性会加成到人物身上,让您能征善战!",
        "杀戮指数太高的话,会被送进静心阁以面壁思过.",
        "商城中的好多商品时限时的哦！不可错过！"
    };
    /**
     * Wrapped layout of the current tip. It is null until pickRandomTip runs and again after
     * clearTip, and paintLoadingWithTip reads it without a check, so pickRandomTip must be called
     * before that paint.
     */
    private ItemLayout tipSprite;

    /**
     * Highlighted row of the main menu, an index into menuLabelsActive; menuOrderActive maps it to
     * the option code passed to onMenuSelected.
     */
    public static int menuIndex = 0;

    /**
     * Counts paintPressAnyKey calls; the text is skipped when the count is a multiple of 4, so it
     * shows three frames out of four.
     */
    private static int blinkCounter;

    /**
     * Set by startTimer and compared against the clock by hasTimedOut.
     */
    private long startTime;

    /**
     * Latch set by hasTimedOut and cleared only by startTimer, so once a wait is over it stays
     * over until the timer restarts.
     */
    private boolean timeUp;

    /**
     * Animation step of the progress bar, cycling 0 to 9 on each drawProgressBar call.
     */
    private int progressStep = 0;

    /**
     * Lazily creates the one shared instance, so its instance fields (phase, timer, tip,
     * subScreen, progressStep) carry over from one screen to the next.
     */
    public static StartupScreen getInstance() {
        if ((instance == null)) {
            instance = new StartupScreen();
        }
        return instance;
    }

    /**
     * Called each frame; phase 0 only clears to white while it starts the timer and loads the
     * logo, phases 1 and 2 each show a logo for at least 2000 ms, and any other phase drops the
     * image and moves the canvas to state 1.
     */
    public final void paintSplash(Graphics graphics) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        clearScreen(graphics);

        switch (phase) {
            case 0: // 初始化
                // The timer starts before the image loads, so load time counts toward the first
                // logo's display time.
                startTimer(System.currentTimeMillis());
                phase = 1;

                //根据游戏进入的平台渠道选择相应的启动logo
                if (GameCanvas.isUnicomChannel()) {
                    logoImage = ImageLoader2.loadImage("/9ylogo_0.png");

                } else if (GameCanvas.isCcChannel()) {
                    logoImage = ImageLoader2.loadImage("/dllogo_0.png");

                } else {
                    logoImage = ImageLoader2.loadImage("/logo_0.png");
                }

                break;

            case 1: // 第一张 logo
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, w, h);

                if (logoImage != null) {
                    // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen midpoint.
                    graphics.drawImage(logoImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                if (hasTimedOut(2000)) {
                    phase = 2;
                    startTimer(System.currentTimeMillis());
                    // The timer restarts before the second image loads, giving it its own full
                    // wait.
                    logoImage = ImageLoader2.loadImage("/logo_1.png");
                }
                break;

            case 2: // 第二张 logo
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, w, h);

                if (logoImage != null) {
                    graphics.drawImage(logoImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                if (hasTimedOut(2000)) {
                    // Phase -1 falls to the default branch on the next call.
                    phase = -1; // 最终阶段
                }
                break;

            default:
                // 最终状态，释放 logo 并切换状态
                logoImage = null;
                // Clearing the static reference lets the logo image be collected once the splash
                // ends.
                GameCanvas.setState(1);
        }
    }

    /**
     * Paints the sound prompt on black: the question is centred, with 是 in the bottom-left corner
     * and 否 in the bottom-right corner, both one font height above the bottom edge.
     */
    public static void paintSoundSettings(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(0);
        graphics.drawString("音乐设置", GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight >> 1, 17);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0xFAD255);
        graphics.drawString("是否开启声音",
                GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("是", 0,
                GameCanvas.screenHeight - GameCanvas.fontHeight,
                Graphics.TOP | Graphics.LEFT);
        // Starting one character width from the right edge keeps the single glyph on screen.
        graphics.drawString("否", GameCanvas.screenWidth - GameCanvas.charWidth,
                GameCanvas.screenHeight - GameCanvas.fontHeight,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Keys 17, 5 and 14 turn sound on and key 18 turns it off; both choices go to canvas state 4.
     * The || chain stops at the first key that consumeKey reports.
     */
    public static void handleSoundChoice() {
        if (GameCanvas.consumeKey(17)
                || GameCanvas.consumeKey(5)
                || GameCanvas.consumeKey(14)) {
            ScreenLifecycle.setEnabled(true);
            GameCanvas.setState(4);

        } else if (GameCanvas.consumeKey(18)) {
            ScreenLifecycle.setEnabled(false);
            GameCanvas.setState(4);
        }
    }

    /**
     * Fills grey and, when visible this frame, draws the prompt at 9/10 of the height, first as a
     * dark copy 2 px lower as a shadow and then in the light colour. For a height of 320, the text
     * is at y 288 and the shadow at 290. Anchor 17 is TOP|HCENTER.
     */
    public static void paintPressAnyKey(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(0x555555);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int textX = GameCanvas.screenWidth >> 1;
        int textY = GameCanvas.screenHeight - GameCanvas.screenHeight / 10;
        int shadowX = GameCanvas.screenWidth >> 1;
        int shadowY = GameCanvas.screenHeight - GameCanvas.screenHeight / 10 + 2;
        graphics.setColor(0xF8FFA3);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // 每 4 帧隐藏一次，形成闪烁
        if ((blinkCounter % 4) != 0) {
            graphics.setColor(0x3F0033);
            graphics.drawString("按任意键进入游戏", shadowX, shadowY, 17);
            graphics.setColor(0xFFC774);
            graphics.drawString("按任意键进入游戏", textX, textY, 17);
        }
        blinkCounter++;
    }

    /**
     * Any key press moves the canvas to state 4.
     */
    public static void handleAnyKey() {
        if (GameCanvas.consumeAnyKey()) {
            GameCanvas.setState(4);
        }
    }

    /**
     * Draws the label 2 px above the bar with anchor 33 (BOTTOM|HCENTER); for a height of 320 the
     * bar is at 300 and the text's bottom edge at 298. The bar animates on each paint and does not
     * show real progress.
     */
    public final void paintLoading(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(44, 55, 60);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int barX = GameCanvas.screenWidth >> 1;
        int barY = GameCanvas.screenHeight - 20;
        int textX = barX;
        int textY = barY - 2;
        graphics.setColor(203, 185, 157);
        graphics.drawString("载入游戏中数据...", textX, textY, 33);
        drawProgressBar(graphics, barX, barY);
    }

    /**
     * Advances one step per call. Steps 0, 1, 20, 70 and 99 only move the counter, which adds
     * frames between the heavy loading steps.
     */
    public final void updateLoading() {
        switch (loadState) {
            case 0:
                loadState = 1;
                break;
            case 1:
                loadState = 2;
                break;
            case 2:
                subScreen = new ZeroDivisionKey(this);
                GameCanvas.loadLoginInfo();
                GameCanvas.loadQualityInfo();
                loadState = 20;
                break;
            case 20:
                loadState = 30;
                break;
            case 30:
                // Player sprites 0 to 3 load two per call to split the cost over frames.
                SpriteCache.loadPlayer(0);
                SpriteCache.loadPlayer(1);
                loadState = 50;
                break;
            case 50:
                SpriteCache.loadPlayer(2);
                SpriteCache.loadPlayer(3);
                loadState = 60;
                break;
            case 60:
                SpriteCache.loadEffect();
                loadState = 70;
                break;
            case 70:
                loadState = 80;
                break;
            case 80:
                SpriteCache.loadEquipPackage();
                loadState = 90;
                break;
            case 90:
                UIImages.load();
                loadState = 99;
                break;
            case 99:
                loadState = 100;
                break;
            case 100:
                // Resetting to 0 lets the next state machine that shares loadState start from its
                // first step, and clearing keys drops presses made during loading before state 4
                // reads input.
                loadState = 0;
                GameCanvas.clearKeys();
                GameCanvas.setState(4);
                break;
        }
    }

    /**
     * The renderer singleton is used in two steps: parseText stores the tip, then wrapToWidth lays
     * it out. The margin scales as 60 px per 240 px of width; at 320 wide the margin is 80 and the
     * wrap width is 240.
     */
    public final void pickRandomTip() {
        int index = Utils.randomBelow(tips.length);
        int margin = 60 * GameCanvas.screenWidth / 240;
        String tip = tips[index];
        MarkupTextRenderer.getInstance().parseText(tip);
        tipSprite = MarkupTextRenderer.getInstance().wrapToWidth(GameCanvas.screenWidth - margin);
    }

    /**
     * After this call, paintLoadingWithTip must not run until pickRandomTip builds a new layout.
     */
    public final void clearTip() {
        tipSprite = null;
    }

    /**
     * Puts the "小贴士:" title at one tenth of the height and centres the tip layout horizontally
     * below it. At 240x320, with a tip 180 wide and 40 high, tipY is 32, offsetX is 30 and offsetY
     * is 52.
     */
    public final void paintLoadingWithTip(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(44, 55, 60);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int barX = GameCanvas.screenWidth >> 1;
        int barY = GameCanvas.screenHeight - 20;
        int textX = barX;
        int textY = barY - 2;
        int tipX = GameCanvas.screenWidth >> 1;
        int tipY = GameCanvas.screenHeight / 10;
        graphics.setColor(203, 185, 157);
        graphics.drawString("小贴士:", tipX, tipY, 17);
        int offsetX = tipX - (tipSprite.getWidth() >> 1);
        int offsetY = tipY + (tipSprite.getHeight() >> 1);
        tipSprite.setOffsetX(offsetX);
        tipSprite.setOffsetY(offsetY);
        tipSprite.drawItems(graphics);
        graphics.drawString("载入游戏数据中...", textX, textY, 33);
        drawProgressBar(graphics, barX, barY);
    }

    /**
     * Steps from login into the game world. Step 0 sends the chosen mode and resets client state,
     * step 4 restores saved chat and shortcut settings, steps 30, 45 and 80 wait for server
     * replies, and step 100 sends the account and switches the scene. Keys are cleared on every
     * call so no input is read while loading.
     */
    public final void updateGameData() {
        GameCanvas.clearKeys();

        switch (loadState) {
            case 0: {
                int mode;
                // Frame delays of 3 or more become mode 1, so a delay of 4 sends 1 while a delay
                // of 2 stays 2.
                if ((mode = GameCanvas.getFrameDelay()) >= 3) {
                    mode = 1;
                }

                BattleManager.setTabIndex(mode);
                ByteStream modePacket;
                (modePacket = new ByteStream()).writeByteFromInt(mode);
                NetworkClient.getInstance().sendCommandWithBody(327681, modePacket);
                UIImages.releaseMenuImage();
                GameController.resetAll();
                BattleManager.slotCount = 0;
                // Called for its side effect only; the returned object is not kept.
                PacketDispatcher.getInstance();
                PacketDispatcher.resetCaches();
                ChatPanel.resetInstance();
                loadState = 1;
                break;
            }
            case 1:
                loadState = 2;
                break;
            case 2:
                loadState = 4;
                break;
            case 4: {
                int[] chatFlags;
                // The saved chat setting is a single int used as a bitmask; nothing is restored or
                // sent when no saved value is returned.
                if ((chatFlags = Utils.loadInts(Settings.chatSetName, 1)) != null) {
                    ByteStream chatPacket = new ByteStream();
                    int count = UiFormLoader.getInstance().chatStates.length;
                    for (int i = 0; i < count; ++i) {
                        // 大于 0 表示该频道位未在已保存的标志中设置
                        int missingBit;
                        // Worked example with saved flags 5 (binary 101): for slot 3, (8|5)^5 = 8,
                        // which is greater than 0, so the state becomes 0; for slot 2, (4|5)^5 =
                        // 0, so the state becomes 1.
                        if ((missingBit = (1 << PanelScreen.mapKeyToSlot(i) | chatFlags[0]) ^ chatFlags[0]) > 0) {
                            UiFormLoader.getInstance().chatStates[i] = 0;
                        } else if (missingBit == 0) {
                            UiFormLoader.getInstance().chatStates[i] = 1;
                        }
                    }

                    // The server receives the saved mask itself, not the per-channel states
                    // recomputed above.
                    chatPacket.writeInt(chatFlags[0]);
                    NetworkClient.getInstance().sendCommandWithBody(524291, chatPacket);
                }

                byte[] otherFlags;
                // The loop copies shortcutStates.length bytes, so the saved array must be at least
                // that long.
                if ((otherFlags = Utils.loadBytes(Settings.otherSetName, 3)) != null) {
                    ByteStream otherPacket = new ByteStream();
                    int count = UiFormLoader.getInstance().shortcutStates.length;
                    for (int i = 0; i < count; ++i) {
                        UiFormLoader.getInstance().shortcutStates[i] = otherFlags[i];
                        otherPacket.writeByte(otherFlags[i]);
                    }

                    NetworkClient.getInstance().sendCommandWithBody(327704, otherPacket);
                }

                loadState = 15;
                break;
            }
            case 15:
                loadState = 20;
                break;
            case 20:
                loadState = 30;
                break;
            case 30: {
                // The reply id is polled and removed in one call. The counter rises on every
                // waiting call, and on the 200th the wait is abandoned: the counter resets, the
                // canvas returns to state 4 and the connection is dropped.
                boolean received = IdRegistry.getInstance().remove(0x1030001);
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (received) {
                    frameCounter = 0;
                    // The map renderer, layers and collision are set up in this order only after
                    // the reply arrives; the counter resets so the next wait gets its own 200
                    // calls.
                    TileMap.initRenderer();
                    TileMap.initLayers();
                    TileMap.initCollision();
                    loadState = 45;
                }
                break;
            }
            case 45: {
                boolean received = IdRegistry.getInstance().remove(0x1030009);
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (received) {
                    frameCounter = 0;
                    loadState = 50;
                }
                break;
            }
            case 50:
                loadState = 55;
                break;
            case 55:
                // Sends the request whose reply, id 0x1030006, step 80 waits for.
                NetworkClient.getInstance().sendCommand(327682);
                loadState = 80;
                break;
            case 80:
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    // This wait also hides the waiting indicator when it times out.
                    GameCanvas.hideWaiting();
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (IdRegistry.getInstance().remove(0x1030006)) {
                    frameCounter = 0;
                    loadState = 85;
                }
                break;
            case 85:
                loadState = 91;
                break;
            // 91 到 95 依次贯穿，直接进入 100
            case 91:
                loadState = 92;
            case 92:
                loadState = 93;
            case 93:
                loadState = 94;
            case 94:
                loadState = 95;
            case 95:
                loadState = 100;
            // When entered by falling through from 91, this runs in the same call. It sends the
            // stored account and password as two UTF strings, switches to scene 3 and unlocks
            // input. loadState stays 100 afterwards.
            case 100: {
                NetworkClient.getInstance().sendCommand(196612);
                System.gc();
                ByteStream packet = new ByteStream();
                String account = GameCanvas.getLoginInfo(0);
                String password = GameCanvas.getLoginInfo(1);
                packet.writeUTF(account);
                packet.writeUTF(password);
                NetworkClient.getInstance().sendCommandWithBody(131085, packet);

                SceneController.setScene(3);
                GameCanvas.setInputLocked(false);
                break;
            }
        }
    }

    /**
     * Follows the same wait chain as updateGameData (map reply, second reply, request, then third
     * reply) but without the setup or login packet, and its timeouts do not hide the waiting
     * indicator.
     */
    public final void updateResourceLoad() {
        GameCanvas.clearKeys();

        switch (loadState) {
            case 0:
                loadState = 1;
                break;
            case 1:
                loadState = 10;
                break;
            case 10:
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (IdRegistry.getInstance().remove(0x1030001)) {
                    frameCounter = 0;
                    TileMap.initRenderer();
                    TileMap.initLayers();
                    TileMap.initCollision();
                    loadState = 30;
                }
                break;
            case 30:
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (IdRegistry.getInstance().remove(0x1030009)) {
                    frameCounter = 0;
                    loadState = 55;
                }
                break;
            case 55:
                loadState = 80;
                break;
            case 80:
                NetworkClient.getInstance().sendCommand(327682);
                loadState = 85;
                break;
            case 85:
                if (++frameCounter >= 200) {
                    frameCounter = 0;
                    GameCanvas.setState(4);
                    NetworkClient.getInstance().disconnect();
                    return;
                }

                if (IdRegistry.getInstance().remove(0x1030006)) {
                    frameCounter = 0;
                    loadState = 90;
                }
                break;
            case 90:
                loadState = 91;
                break;
            // 91 到 95 依次贯穿，停在 100
            case 91:
                loadState = 92;
            case 92:
                loadState = 93;
            case 93:
                loadState = 94;
            case 94:
                loadState = 95;
            case 95:
                loadState = 100;
                // Unlike updateGameData, the fall-through from 91 stops here, so the final step
                // runs on the following call.
                break;
            case 100:
                NetworkClient.getInstance().sendCommand(196612);
                System.gc();
                SceneController.setScene(3);
                break;
        }
    }

    /**
     * Returns after the white clear until the menu image is loaded. The panel is 120 px wide,
     * centred horizontally and starts at y 190, with 20 px of height per label plus 20. With 4
     * labels it spans y 190 to 290, with rows at 200, 220, 240 and 260.
     */
    public static void paintMainMenu(Graphics graphics) {
        clearScreen(graphics);
        if (UIImages.menuImage == null) {
            return;
        }
        int centerX = GameCanvas.screenWidth >> 1;
        graphics.drawImage(UIImages.menuImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        int panelHeight = 20 * UIImages.menuLabelsActive.length + 20;
        UiPainter.drawPanel(graphics, 4, GameCanvas.screenWidth - 120 >> 1, 190, 120, panelHeight);
        String token = GameCanvas.getLoginInfo(6);
        String account = GameCanvas.getLoginInfo(0);
        // The first label is chosen each frame from the same login fields (6 and 0) that
        // onMenuSelected checks, so the label always matches what selecting it will do.
        if (!"".equals(token) && !"".equals(account)) {
            UIImages.menuLabelsActive[0] = "快速进入";
        } else {
            UIImages.menuLabelsActive[0] = "快速注册";
        }
        for (int i = 0; i < UIImages.menuLabelsActive.length; ++i) {
            int itemY = 200 + i * 20;
            graphics.setColor(0);
            graphics.drawString(UIImages.menuLabelsActive[i], centerX - 1, itemY, 17);
            // Each row gets a copy 1 px to the left in black, then the outlined label in the
            // normal colour.
            Utils.drawOutlinedString(graphics, UIImages.menuLabelsActive[i], centerX, itemY, 0xF39D77, 0, 17);
        }

        int selectedY = 200 + menuIndex * 20;
        // The selected row is redrawn over its normal copy in the highlight colour.
        Utils.drawOutlinedString(graphics, UIImages.menuLabelsActive[menuIndex], centerX, selectedY, 0xFFFA9D, 0, 17);
        // Anchor 24 is TOP|RIGHT, which pins the version string to the top-right corner.
        Utils.drawOutlinedString(graphics, "1.0.1.0", GameCanvas.screenWidth, 0, 0xFFFFFF, 0, 24);
    }

    /**
     * Keys 17 and 14 confirm, key 11 moves up and key 13 moves down. Key 18 is consumed so it does
     * not reach the later checks.
     */
    public static void handleMenuInput() {
        if (GameCanvas.consumeKey(17) || GameCanvas.consumeKey(14)) {
            onMenuSelected(UIImages.menuOrderActive[menuIndex]);

        } else if (GameCanvas.consumeKey(18)) {
            // 该键在主菜单中不做处理
        } else if (GameCanvas.consumeKey(11)) {
            if (menuIndex > 0) {
                --menuIndex;
                return;
            }

            // Moving up from the first row wraps to the last; with 4 labels, index 0 becomes 3.
            menuIndex = UIImages.menuLabelsActive.length - 1;
        } else if (GameCanvas.consumeKey(13)) {
            if (menuIndex < UIImages.menuLabelsActive.length - 1) {
                ++menuIndex;
                return;
            }

            // Moving down from the last row wraps to the first; with 4 labels, index 3 becomes 0.
            menuIndex = 0;
        }
    }

    /**
     * Option 0 re-reads the stored login info, then either checks the saved account or registers a
     * new one, and shows the waiting indicator in both cases. Options 1 to 4 each load a UI form
     * file and its data file with their own form id. Any other value does nothing.
     */
    public static void onMenuSelected(int option) {
        switch (option) {
            case 0:
                GameCanvas.loadLoginInfo();
                String account = GameCanvas.getLoginInfo(0);
                if (!"".equals(GameCanvas.getLoginInfo(6))
                        && !"".equals(account)) {
                    String password = GameCanvas.getLoginInfo(1);
                    String token = GameCanvas.getLoginInfo(3);
                    // When login field 8 is "DL", the account name is prefixed with "dl_" before
                    // the check.
                    if ("DL".equals(GameCanvas.getLoginInfo(8))) {
                        AccountApi.autoCheckAccount("dl_" + account, password, token, "1.0.1.0", GameCanvas.platformName);
                    } else {
                        AccountApi.autoCheckAccount(account, password, token, "1.0.1.0", GameCanvas.platformName);
                    }
                    GameCanvas.showWaiting();
                } else {
                    // With no stored token or account, registration uses the channel, platform
                    // name and device id instead.
                    AccountApi.autoRegister(GameCanvas.channel, GameCanvas.platformName, "1.0.1.0", GameCanvas.deviceId);
                    GameCanvas.showWaiting();
                }
                break;
            case 1:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/login.ui", 20, true, "/ui/dat/login.dat");
                break;
            case 2:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/about.ui", 209, true, "/ui/dat/about.dat");
                break;
            case 3:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/exitURL.ui", 216, true, "/ui/dat/exitURL.dat");
                break;
            case 4:
                UiFormLoader.getInstance().loadFormFiles("/ui/dat/dangLogin.ui", 220, true, "/ui/dat/dangLogin.dat");
                break;
            default:
                return;
        }

    }

    private static void clearScreen(Graphics graphics) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        graphics.setColor(0xFFFFFF);
        // The clip is reset to the full screen first, so a clip set by earlier drawing cannot
        // limit the clear.
        graphics.setClip(0, 0, w, h);
        graphics.fillRect(0, 0, w, h);
    }

    /**
     * Returns true once at least 2000 ms have passed since startTimer, then keeps returning true
     * through the timeUp latch.
     */
    private boolean hasTimedOut(long duration) {
        if (System.currentTimeMillis() - startTime >= 2000) {
            timeUp = true;
        }
        return timeUp;
    }

    /**
     * Clears the latch and records the start time; hasTimedOut depends on this being called first.
     */
    private void startTimer(long time) {
        timeUp = false;
        startTime = time;
    }

    /**
     * Draws a 100 px bar centred on x with a 1 px dark border. For x = 120 the fill starts at 70
     * and the border rectangle at 69, 102 px wide and 4 px high.
     */
    private void drawProgressBar(Graphics graphics, int x, int y) {
        x -= 50;
        y--;
        int barWidth;
        graphics.setColor(0, 26, 58);
        graphics.fillRect(x - 1, y - 1, 102, 4);
        graphics.setColor(200, 226, 157);
        // The fill width is 10 px per step, so steps 0 to 9 give 0 to 90 px before the step wraps
        // back to 0.
        graphics.fillRect(x, y, barWidth = 100 * progressStep / 10, 2);
        progressStep++;
        if (progressStep >= 10) {
            progressStep = 0;
        }
    }

    /**
     * If the default image is missing, asks the midlet to exit and returns true so the caller can
     * stop its own work.
     */
    public static boolean exitWhenDataMissing() {
        if (UIImages.defaultImage == null) {
            GameCanvas.midlet.exitMidletURL();
            return true;
        }
        return false;
    }

    /**
     * Loads the default image on first use and returns its width from the cached image.
     */
    public static int getLoadedImageWidth() {
        try {
            if (UIImages.defaultImage == null) {
                UIImages.defaultImage = ImageLoader2.loadDefaultImage();
            }
            return UIImages.defaultImage.getWidth();
        } catch (Exception e) {
            // On any exception the midlet is asked to exit, and the width is then read again from
            // the cached image.
            GameCanvas.midlet.exitMidletURL();
            return UIImages.defaultImage.getWidth();
        }
    }
}
