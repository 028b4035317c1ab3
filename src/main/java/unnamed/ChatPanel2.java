/*
 * Shows a tabbed chat window: it draws the message list for the current tab, moves a selection
 * with keys or taps, and opens context popups whose codes decide what happens next. Each tab
 * switch or reload pulls a TextLayout array from ChatPanel's shared instance into messages and
 * rebuilds the parallel itemOffsets/itemHeights arrays that painting, hit testing and scrolling
 * all read. updateScroll turns those heights into scrollbar range and a scrollY that keeps the
 * selected item inside the visible window. Popup choices are dispatched in onRelease, and it
 * either opens a submenu (depth 2), opens an LCDUI input Form, or sends a request through
 * NetworkClient. initLayout must run before painting or any popup input, because it creates the
 * popup and sets the sizes used everywhere else.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import view.canvas.GameCanvas;

/**
 * Several members are static: instance, selectedIndex, selectedItem, maxScroll and listHeight.
 * Their values are therefore shared by every panel of this type and by the static helpers below.
 */
public final class ChatPanel2 extends Widget {

    /**
     * Each constructor overwrites this, so it points at the panel built last.
     */
    public static ChatPanel2 instance = null;
    // Tab chat
    public String[] tabs = new String[0];
    // Hiển thị
    private int tabWidth = 0;
    private int reserved = 0;
    private int visibleLines = 0;
    private int menuState = 0;

    /**
     * -1 means no message is selected. Any other value indexes both messages and itemOffsets.
     */
    public static int selectedIndex = -1;
    /**
     * Set by the up/down keys and by tapping a message. While false, loadMessages does not advance
     * the index and updateScroll does not realign scrollY.
     */
    private boolean messageFocused = false;
    // === Dữ liệu ===
    private TextLayout[] messages = new TextLayout[0];
    // === Message selected ===
    private static TextLayout selectedItem = null;

    // === Scroll tracking ===
    private int[] itemOffsets = new int[0];
    private int[] itemHeights = new int[0];
    /**
     * Pixel shift added to every item's y. 0 puts the first message at the top of the list area,
     * and negative values move the content up.
     */
    private int scrollY = 0;                 // hiện tại
    private static int maxScroll;
    /**
     * Its position comes from the selected item's offset, not from scrollY.
     */
    private ProgressBar2 scrollBar;            // thanh kéo
    // === Popup menu ===
    private SelectionMenu popup;

    // === Trạng thái menu ===
    private int menuDepth = 0;

    // Dữ liệu menu qua dạng String/int
    private final String[] fullMenuLabels = {
        "Pm", "頻道发言", "Xem", "Xem mục",
        "Thêm vào làm bạn", "Mời đội", "Bảo vệ người chơi", "Cài đặt chat"
    };
    /**
     * Each code array runs parallel to the label array above it. The popup returns the code of the
     * chosen row, and onRelease switches on that code.
     */
    private final int[] fullMenuCodes = {0, 1, 8, 3, 4, 5, 6, 7};

    private final String[] partyMenuLabels = {
        "Pm", "頻道发言", "Xem", "Thêm vào làm bạn",
        "Mời đội", "Bảo vệ người chơi", "Cài đặt chat"
    };
    private final int[] partyMenuCodes = {0, 1, 8, 4, 5, 6, 7};

    private final String[] publicMenuLabels = {
        "Pm", "Xem", "Xem mục", "Thêm vào làm bạn",
        "Mời đội", "Bảo vệ người chơi", "Cài đặt chat"
    };
    private final int[] publicMenuCodes = {0, 8, 3, 4, 5, 6, 7};

    private final String[] otherMenuLabels = {
        "Pm", "Xem", "Thêm vào làm bạn",
        "Mời đội", "Bảo vệ người chơi", "Cài đặt chat"
    };
    private final int[] otherMenuCodes = {0, 8, 4, 5, 6, 7};

    private final String[] voiceMenuLabels = {"頻道发言", "Cài đặt chat"};
    private final int[] voiceMenuCodes = {1, 7};

    private final String[] settingsMenuLabels = {"Cài đặt chat"};
    private final int[] settingsMenuCodes = {7};

    private final String[] infoMenuLabels = {"thông tin"};
    private final int[] infoMenuCodes = {8, 9};

    /**
     * Holds the last depth-1 menu so that cancelling out of a submenu can show it again.
     */
    private String[] pendingLabels = null;
    private int[] pendingCodes = null;

    public ChatPanel2(byte bd, short xd, short yd, short hd, short wd, PanelScreen gr) {
        super(bd, xd, yd, hd, wd, gr);
        instance = this;
        layoutForScreen();

        // The widget is shrunk by 4 pixels at the top, and all later painting and hit tests use
        // these adjusted values.
        y += 4;
        height -= 4;
        setSelected(true, gr);
        scrollBar = new ProgressBar2();
        // selectedIndex is static, so a new panel must clear any selection left by an earlier one.
        selectedIndex = -1;
    }
    public static String chatDraft = "";

    /**
     * Layout setup
     */
    public final void initLayout() {

        // tabs must be non-empty here, since its length divides the width. For example, a width of
        // 280 with 4 tabs gives (280-40)/4 = 60 pixels per tab.
        tabWidth = (width - 40) / tabs.length;
        // Example: with a height of 200 and fontHeight 12, (200-100)/12 = 8, and adding 2 gives 10
        // visible lines.
        visibleLines = (height - 100) / GameCanvas.fontHeight + 2;
        // The popup is created only here, yet canFocus and onRelease use it without a null check.
        popup = new SelectionMenu();
        // listHeight is the track length for the scrollbar and the spacing of its arrows.
        // updateScroll also uses it to size the thumb.
        listHeight = (GameCanvas.screenHeight - (2 * board.infoPopup.getHeight()) - GameCanvas.fontHeight - 25);
        maxScroll = GameCanvas.screenHeight - 2 * board.infoPopup.getHeight() - GameCanvas.fontHeight - 4 - 15 - 10;
        // The current tab is passed as page, so a focused selection moves forward by one line on
        // reload.
        loadMessages(ChatPanel.currentTab);

    }

    /**
     * =========== Painting ===========
     */
    public final void paint(Graphics g) {

        // Nền
        g.setColor(0x000000);
        // The black fill goes first so that the two framed panels and the header strip are drawn
        // on a cleared area.
        g.fillRect(x, y, width, height);
        UiPainter.drawPanel(g, 3, x, y, width, height);
        UiPainter.drawPanel(g, 0, x + 15, y + 15, width - 30, height - 30);
        UiPainter.drawLabel(g, 1, 0, 0, "", x + 15, y + 15, width - 30, GameCanvas.fontHeight + 4);
// Vẽ các tab
        for (int i = 0; i < tabs.length; i++) {
            if (ChatPanel.currentTab == i) {
                g.setColor(0xFFF99D);
                UiPainter.drawHighlightBox(g, 19 + i * tabWidth, y + 15, tabWidth, GameCanvas.fontHeight + 4);
            } else {
                g.setColor(0xFACD8A);
            }
            // Centres the tab name in its cell. For example, with tabWidth 60, i = 1 and text 24
            // px wide, x = 20 + 60 + 30 - 12 = 98.
            g.drawString(tabs[i], 20 + i * tabWidth + (tabWidth >> 1) - (GameCanvas.font.stringWidth(tabs[i]) >> 1), y + 17, 0);

            UiPainter.drawProgressBar(g, 0, i + 1, 19 + i * tabWidth, y + 15);

        }
// Nếu không phải tab 0, 1, 7 → hiện tip
        if (ChatPanel.currentTab != 0 && ChatPanel.currentTab != 7 && ChatPanel.currentTab != 1) {
            // The hint is shown on exactly the tabs where key 0 opens the input form (every tab
            // except 0, 1 and 7).
            int tipY = GameCanvas.screenHeight - GameCanvas.fontHeight + 3;
            g.setColor(0xC8E19D);
            g.drawString("Nói chuyện bấm kênh quan trọng 0", GameCanvas.screenWidth >> 1, tipY, Graphics.HCENTER | Graphics.TOP);
        }

// Nếu không có tin nhắn thì dừng
        if (messages.length == 0) {
            // With an empty list, neither the scrollbar nor the arrows are drawn.
            return;
        }

// Highlight selected
        if (messageFocused && selectedIndex != -1) {
            // The box uses the same y formula as the text below, so it lines up with the selected
            // item's lines at the current scroll.
            UiPainter.drawHighlightBox(
                    g,
                    x + 15,
                    y + 15 + GameCanvas.fontHeight + 4
                    + scrollY + itemOffsets[selectedIndex], width - 30, messages[selectedIndex].getLaidOutLines().length * (GameCanvas.fontHeight + 2));
        }

// =================== CLIP + DRAW TEXT ===================
        int startY = y + 15 + GameCanvas.fontHeight + 4;
        // Every message is drawn, and this clip hides the ones scrolled above or below the window.
        // One line step is fontHeight + 2.
        int visH = visibleLines * (GameCanvas.fontHeight + 2) + 2;
        g.setClip(x + 15, startY, width - 30, visH);

        int drawX = x + 15 + 4;
        int drawY = y + 15 + GameCanvas.fontHeight + 4;

        for (int i = 0; i < messages.length; i++) {
            String[] lines = messages[i].getLaidOutLines();
            int[][] colors = messages[i].getLaidOutStyles();

            for (int j = 0; j < lines.length; j++) {
                char[] letters = lines[j].toCharArray();

                for (int k = 0; k < letters.length; k++) {

                    // 🟦 Icon "#NN"
                    if (letters[k] == '#'
                            && k <= letters.length - 3
                            && letters[k + 1] >= '0' && letters[k + 1] <= '9'
                            && letters[k + 2] >= '0' && letters[k + 2] <= '9') {

                        // A '#' followed by two digits is read as an icon number. The length check
                        // keeps k + 2 inside the array.
                        int icon = (letters[k + 1] - '0') * 10 + (letters[k + 2] - '0');

                        // Only 1 to 18 become icons, mapped to itemIcons[113..130]. For example,
                        // "#05" draws itemIcons[117], while "#00" or "#19" are drawn as plain
                        // characters.
                        if (icon > 0 && icon <= 18) {
                            g.drawImage(UIImages.itemIcons[icon + 112], drawX,
                                    drawY + scrollY + itemOffsets[i] + j * (GameCanvas.fontHeight + 2),
                                    Graphics.TOP | Graphics.LEFT
                            );
                            // Skips the two digits so they are not drawn as text. The icon takes
                            // up 16 px of width.
                            k += 2;
                            drawX += 16;
                            continue;
                        }
                    }

                    // 🟩 Vẽ ký tự thường
                    g.setColor(colors[j][k]);
                    // Colours are looked up per character, so getLaidOutStyles must give one entry
                    // for each character of each laid-out line.
                    g.drawChar(letters[k],
                            drawX,
                            drawY + scrollY + itemOffsets[i] + j * (GameCanvas.fontHeight + 2),
                            0
                    );

                    drawX += GameCanvas.font.charWidth(letters[k]);
                }

                // Reset dòng
                drawX = x + 15 + 4;
            }
            g.setColor(0x111111);

        }

        // =================== DRAW SCROLL BAR ===================
        int idxSel = -1;

        // With no selection, the bar is placed as if the first message were selected.
        if (itemOffsets.length > 0 && selectedIndex == -1) {
            idxSel = 0;
        } else if (selectedIndex != -1) {
            idxSel = selectedIndex;
        }
        g.setClip(0, 0, width, height);
        int barX = GameCanvas.screenWidth - 6 - 3;
        int barY = y + 40;

        if (idxSel != -1) {
            // The thumb position is the selected item's offset within the full list, not the
            // current scrollY.
            scrollBar.paintBar(g, barX, barY, itemOffsets[idxSel]);

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

// =================== DRAW ARROW ICON ===================
        if (scrollBar.isActive()) {
            // Up and down arrows are drawn at the two ends of the bar track, listHeight pixels
            // apart, and only while the bar reports itself active.
            Utils.drawImageTransformed(g, UIImages.arrowBlueFocus, barX - 2, barY - 6, 0, 6);

            Utils.drawImageTransformed(g, UIImages.arrowBlueFocus, barX - 2, barY + listHeight - 8, 0, 4);
        }

    }

    private static int listHeight = 0;

    /**
     * ==================== Show/popup logic ====================
     */
    private final void showMenu(String[] items, int[] codes, int depth) {
        // Clears the previous entries before adding the new ones, so each level replaces the
        // popup's contents instead of stacking rows.
        popup.popAndHide();
        popup.addItems(items, codes);
        popup.show();
        menuState = 1;
        menuDepth = depth;
        // Only depth-1 menus are saved. Returning from depth 2 therefore restores the first menu,
        // whichever submenu was open.
        if (menuDepth == 1) {
            pendingLabels = items;
            pendingCodes = codes;
        }
    }

    /**
     * ==================== Dữ liệu tin nhắn ====================
     */
    public final void loadMessages(int page) {

        // Any previously chosen message is dropped, because the array it came from may be
        // replaced.
        selectedItem = null;
        // allMsgs is the default for tab 0 and for any tab number outside 1 to 8.
        messages = ChatPanel.getInstance().allMsgs;
        switch (ChatPanel.currentTab) {
            case 1:
                messages = ChatPanel.getInstance().worldMsgs;
                break;

            case 2:
                messages = ChatPanel.getInstance().teamMsgs;
                break;

            case 3:
                messages = ChatPanel.getInstance().nearbyMsgs;
                break;

            case 4:
                messages = ChatPanel.getInstance().allianceMsgs;
                break;

            case 5:
                messages = ChatPanel.getInstance().whisperMsgs;
                break;

            case 6:
                messages = ChatPanel.getInstance().broadcastMsgs;
                break;

            case 7:
                messages = ChatPanel.getInstance().systemNotices;
                break;
            case 8:
                messages = ChatPanel.getInstance().pushMsgs;
                break;
        }
        // A focused selection moves forward by one, but never past the last index, when the tab is
        // 0 and again when the tab equals page. With tab 0 and page 0, both steps apply.
        if (ChatPanel.currentTab == 0) {
            if (selectedIndex < messages.length - 1 && messageFocused) {
                selectedIndex++;
            }
        }
        if (ChatPanel.currentTab == page) {
            if (selectedIndex < messages.length - 1 && messageFocused) {
                selectedIndex++;
            }
        }

        // Builds cumulative offsets. For example, with fontHeight 12 (step 14) and messages of 1,
        // 3 and 2 lines, the heights are 14, 42, 28 and the offsets are 0, 14, 56.
        itemOffsets = new int[messages.length];
        itemHeights = new int[messages.length];

        int acc = 0;

        for (int k = 0; k < itemOffsets.length; k++) {
            itemHeights[k] = (messages[k].getLaidOutLines().length)*(GameCanvas.fontHeight + 2);
            itemOffsets[k] = acc;
            acc += itemHeights[k];
        }
        // Recomputes the scrollbar from the new heights and, if focused, aligns the selection.
        updateScroll();
    }

    /**
     * Computes the scrollbar range from the total list height. When a focused item is selected, it
     * also changes scrollY just enough to bring that item fully into the window.
     */
    private void updateScroll() {

        int visibleHeight = visibleLines * (GameCanvas.fontHeight + 2);
        int total = 0;
        int count;
        if ((count = messages.length) != 0) {
            for (int k = 0; k < count; k++) {
                total += (messages[k].getLaidOutLines().length)*(GameCanvas.fontHeight + 2);
            }
            // Thumb size is the visible share of the track. For example, 10 lines × 14 = 140
            // visible px, a listHeight of 200 and a total of 560 give 140*200/560 = 50.
            int per = (visibleHeight * listHeight) / total;

            scrollBar.setRange(per, listHeight, total);
        }
        if (!messageFocused) {
            return;
        }
        if (selectedIndex == -1) {
            return;
        }
        int selectedItemHeight = (messages[selectedIndex].getLaidOutLines().length)*(GameCanvas.fontHeight + 2);
        final int visibleHeigh = visibleLines * (GameCanvas.fontHeight + 2);
        // If the item's top is above the window, it is scrolled so that its top sits at 0.
        if (scrollY + itemOffsets[selectedIndex] < 0) {

            scrollY = -itemOffsets[selectedIndex];
        }
        // The lower edge is checked against visibleLines * (fontHeight + 2), and the item is then
        // aligned to that same boundary.
        if (scrollY + itemOffsets[selectedIndex] + selectedItemHeight > visibleHeigh) {
            // Example: offset 56, height 28, visibleHeigh 70 and scrollY 0 give 84 > 70, so
            // scrollY = -56 + 70 - 28 = -14 and the item's bottom lands on 70.
            scrollY = -itemOffsets[selectedIndex] + visibleHeigh - selectedItemHeight;
        }

        // chọn tin cuối cùng luôn
        if (ChatPanel.currentTab == 0) {
            // At index 19 on tab 0, or index 9 on any other tab, the item is bottom-aligned even
            // if it already fitted.
            if (selectedIndex == 19) {
                scrollY = -itemOffsets[selectedIndex] + visibleHeigh - selectedItemHeight;
            }
        }
        if (ChatPanel.currentTab != 0) {
            if (selectedIndex == 9) {
                scrollY = -itemOffsets[selectedIndex] + visibleHeigh - selectedItemHeight;
            }
        }

    }

    /**
     * =========== Key logic ===========
     */
    protected final void onDeactivate() {

        // Keys are handled only while no popup is open (menuState 0).
        switch (menuState) {
            case 0:
                // Key 10 moves to the previous tab and key 12 to the next, wrapping at both ends.
                // Each switch clears the selection and reloads.
                if (tryPressKey(10)) {
                    if (ChatPanel.currentTab > 0) {
                        ChatPanel.currentTab--;
                    } else {
                        ChatPanel.currentTab = tabs.length - 1;
                    }
                    resetSelection();
                } else if (tryPressKey(12)) {
                    if (ChatPanel.currentTab < tabs.length - 1) {
                        ChatPanel.currentTab++;
                    } else {
                        ChatPanel.currentTab = 0;
                    }
                    resetSelection();
                } else if (tryPressKey(11)) {
                    // Moving up from index 0 gives -1, which removes the selection. updateScroll
                    // then leaves scrollY unchanged.
                    messageFocused = true;
                    if (selectedIndex >= 0) {
                        selectedIndex--;
                    }
                    updateScroll();
                } else if (tryPressKey(13)) {
                    // Moving down from -1 selects index 0. On an empty list the bound is -1, so
                    // the index stays -1.
                    messageFocused = true;
                    if (selectedIndex < messages.length - 1) {
                        selectedIndex++;
                    }
                    updateScroll();
                } else if (tryPressKey(0)) {
                    // The message input form opens only on tabs other than 0, 1 and 7. The
                    // selected message, if any, is passed as its target.
                    if (ChatPanel.currentTab != 0 && ChatPanel.currentTab != 7 && ChatPanel.currentTab != 1) {
                        showInputForm(ChatPanel.currentTab,
                                (selectedIndex != -1) ? messages[selectedIndex] : null, null);
                    }

                } else if (tryPressKey(1)) {
                    // Keys 1 to 8 jump straight to tabs 0 to 7. Key 9 is matched but does nothing.
                    ChatPanel.currentTab = 0;
                    resetSelection();
                } else if (tryPressKey(2)) {
                    ChatPanel.currentTab = 1;
                    resetSelection();
                } else if (tryPressKey(3)) {
                    ChatPanel.currentTab = 2;
                    resetSelection();
                } else if (tryPressKey(4)) {
                    ChatPanel.currentTab = 3;
                    resetSelection();
                } else if (tryPressKey(5)) {
                    ChatPanel.currentTab = 4;
                    resetSelection();
                } else if (tryPressKey(6)) {
                    ChatPanel.currentTab = 5;
                    resetSelection();
                } else if (tryPressKey(7)) {
                    ChatPanel.currentTab = 6;
                    resetSelection();
                } else if (tryPressKey(8)) {
                    ChatPanel.currentTab = 7;
                    resetSelection();
                } else if (tryPressKey(9)) {

                } else if (tryPressKey(17) || tryPressKey(14)) {
                    // Keys 17 and 14 open a context menu chosen from the tab and the selected
                    // message's width, kind and flags. Every branch opens it at depth 1.
                    if (selectedIndex != -1 && messages.length > 0) {
                        selectedItem = messages[selectedIndex];
                        // When the message's width equals GameController.selectedShape.typeId, only the
                        // voice or settings menu is offered, regardless of the message's flags.
                        if (selectedItem.width == GameController.selectedShape.typeId) {
                            if (ChatPanel.currentTab != 0 && ChatPanel.currentTab != 7 && ChatPanel.currentTab != 1) {
                                showMenu(voiceMenuLabels, voiceMenuCodes, 1);
                            } else {
                                showMenu(settingsMenuLabels, settingsMenuCodes, 1);
                            }
                        } else if (ChatPanel.currentTab == 7) {
                            // On tab 7, every selected message gets only the settings entry,
                            // unless the width branch above already matched.
                            showMenu(settingsMenuLabels, settingsMenuCodes, 1);
                        } else if (ChatPanel.currentTab == 0) {
                            // On tab 0, messages whose kind is 7 get only settings.
                            if (selectedItem.kind == 7) {
                                showMenu(settingsMenuLabels, settingsMenuCodes, 1);
                            } else {
                                // A positive flags value adds the entry with code 3, which opens
                                // the argument submenu. Otherwise the shorter list without it is
                                // used.
                                if (selectedItem.flags > 0) {
                                    showMenu(publicMenuLabels, publicMenuCodes, 1);
                                } else {
                                    showMenu(otherMenuLabels, otherMenuCodes, 1);
                                }
                            }
                        } else if (ChatPanel.currentTab == 1) {
                            if (selectedItem.flags > 0) {
                                showMenu(publicMenuLabels, publicMenuCodes, 1);
                            } else {
                                showMenu(otherMenuLabels, otherMenuCodes, 1);
                            }
                        } else {
                            // Tabs 2 to 6 and 8 use the fuller menus, which also carry the
                            // channel-speak code 1.
                            if (selectedItem.flags > 0) {
                                showMenu(fullMenuLabels, fullMenuCodes, 1);
                            } else {
                                showMenu(partyMenuLabels, partyMenuCodes, 1);
                            }
                        }
                    } else {
                        // With no selection, the choice is made by tab alone: speak plus settings
                        // on input-capable tabs, settings only on the others.
                        if (ChatPanel.currentTab != 0 && ChatPanel.currentTab != 7 && ChatPanel.currentTab != 1) {
                            showMenu(voiceMenuLabels, voiceMenuCodes, 1);
                        } else {
                            showMenu(settingsMenuLabels, settingsMenuCodes, 1);
                        }

                    }
                }
            // While a popup is open, keys are not handled here and onRelease reacts instead. Case
            // 0 has no break, so it ends at this one.
            case 1: // popup level 1

                break;
        }
    }

    /**
     * Used after every key-driven tab change, so that a stale index is never applied to a new
     * message array.
     */
    private void resetSelection() {
        messageFocused = false;
        selectedIndex = -1;
        scrollY = 0;
        // Passes page 0 after clearing focus, so loadMessages does not advance the index.
        loadMessages(0);
    }

    /**
     * ==================== Open input form ====================
     */
    public static void showInputForm(int channelId, TextLayout target, String def) {

        // Builds a channel-message Form and replaces the current display with it. Sending and the
        // insert commands are handled by SelectionListener.
        final String formTitle = "Chat";
        final String inputLabel = "Thông tin:";
        // The text field holds at most 30 characters, and constraint 0 is TextField.ANY.
        final int HEIGHT = 0x1e;
        final int speakerMode = 0x0;
        final String speakerLabel = "loa nhỏ:";
        final String speakerHint = "Loa sẽ tự động chuyển sang tần số kênh thông tin thế giới gửi đến tất cả các cuộn cầu thủ.";
        final String defaultText = "Sử dụng còi";
        final String confirmLabel = "Gửi";
        // Command type 8 is Command.ITEM, which all three action commands share. Only the return
        // command uses Command.BACK.
        final int confirmType = 0x8;

        final String extraTextAll = "Thế giới kênh lời nói tự động sẽ tiêu thụ một loa";
        final String inserver = "Chèn đồ";
        final String inserver2 = "Chèn nv";
        final String cancleText = "Quay trở lại";
        final String menuHint = "Quyền vào menu, bạn có thể chọn để chèn các biểu thức và đạo cụ trong cuộc đối thoại, làm phong phú thêm cuộc trò chuyện của bạn.";

        Form formForms = new Form(formTitle);
        // def pre-fills the field. A null def leaves the field empty.
        TextField txtF = new TextField(inputLabel, (def != null) ? def : "", HEIGHT, speakerMode);
        ChoiceGroup cg = new ChoiceGroup(speakerLabel, Choice.MULTIPLE);

        cg.append(defaultText, null);
        Command igt = new Command(confirmLabel, confirmType, 0x0);
        Command insertItemCmd = new Command(inserver, confirmType, 0x1);
        Command insertCharCmd = new Command(inserver2, confirmType, 0x1);
        Command igo1 = new Command(cancleText, Command.BACK, 0x1);
        formForms.append(txtF);
        // Channel 6 gets a different notice in place of the speaker checkbox and its hint.
        if (channelId != 6) {
            formForms.append(cg);
            formForms.append(speakerHint);
        } else {
            formForms.append(extraTextAll);
        }
        formForms.append(menuHint);
        formForms.addCommand(igt);
        formForms.addCommand(insertItemCmd);
        formForms.addCommand(insertCharCmd);
        formForms.addCommand(igo1);
        // The listener receives the target message, the checkbox group and the field, so it can
        // read both the typed text and the checkbox state when a command fires.
        formForms.setCommandListener(new SelectionListener(igt, target, cg, txtF, insertItemCmd, insertCharCmd, igo1));
        GameCanvas.midlet.display.setCurrent(formForms);
    }

    /**
     * ========== Vẽ popup menu ==========
     */
    public final void paintSelection(Graphics g) {
        // Draws the popup only while a menu is open, and skips it before initLayout has created
        // it.
        if (popup == null || menuState != 1) {
            return;
        }
        popup.paint(g);
    }

    /**
     * Relies on initLayout having created the popup.
     */
    protected final boolean canFocus() {
        return popup.isVisible();
    }

    /**
     * ========== Select menu =========
     */
    public final void onRelease() {
        // Popup navigation runs every call, before the confirm and cancel keys are checked.
        popup.moveSelection();

        // Confirm (key 14) acts on the code of the highlighted row. Branches that set menuState to
        // 0 close the popup after the switch.
        if (GameCanvas.consumeKey(14)) {
            switch (popup.getSelectedItemId()) {
                case 0x0:
                    // Private message: the target id and name come from the selected message, and
                    // a separate form is built for the reply.
                    selectedItem = messages[selectedIndex];
                    // The stored title is left whole. Only the name shown in the form label is
                    // shortened to at most 8 characters.
                    String info;
                    // The menu is closed before the form is shown.
                    menuDepth = (menuState = 0);
                    popup.popAndHide();

                    if (selectedItem != null) {
                        BattleManager.chatTarget = selectedItem.width;

                        BattleManager.chatRecipient = selectedItem.title;
                        // Trims the name around ">>". For example, "Anna>>Bob" keeps "Anna", while
                        // ">>Bob" (marker at 0) keeps "Bob".
                        int idx = BattleManager.chatRecipient.indexOf(">>");
                        if (idx != -1) {
                            if ((idx = BattleManager.chatRecipient.indexOf(">>")) > 0) {
                                BattleManager.chatRecipient = BattleManager.chatRecipient.substring(0, idx);
                            } else {
                                BattleManager.chatRecipient = BattleManager.chatRecipient.substring(idx + 2);
                            }

                        }

                    }

                    // The field label shows at most 8 characters of the name. For example,
                    // "Alexandrina" becomes "Gửi cho:Alexandr".
                    if ("".equals(BattleManager.chatRecipient)) {
                        info = "Thông tin:";
                    } else {
                        info = "Gửi cho:" + (BattleManager.chatRecipient.length() > 8
                                ? BattleManager.chatRecipient.substring(0, 8) : BattleManager.chatRecipient);
                    }
                    final String formTitle = "Chat";

                    final int HEIGHT = 0x1e;
                    final int speakerMode = 0x0;
                    final String defaultText = "";
                    final String confirmLabel = "Gửi";
                    final int confirmType = 0x8;

                    final String inserver = "Chèn đồ";
                    final String inserver2 = "Chèn nv";
                    final String cancleText = "Quay trở lại";
                    final String menuHint = "Quyền vào menu, bạn có thể chọn để chèn các biểu thức và đạo cụ trong cuộc đối thoại, làm phong phú thêm cuộc trò chuyện của bạn.";

                    Form formForm = new Form(formTitle);
                    TextField txtF = new TextField(info, defaultText, HEIGHT, speakerMode);
                    Command igt = new Command(confirmLabel, confirmType, 0x0);
                    Command insertItemCmd = new Command(inserver, confirmType, 0x1);
                    Command insertCharCmd = new Command(inserver2, confirmType, 0x1);
                    Command igo1 = new Command(cancleText, Command.BACK, 0x1);
                    formForm.append(txtF);
                    formForm.append(menuHint);
                    formForm.addCommand(igt);
                    formForm.addCommand(insertItemCmd);
                    formForm.addCommand(insertCharCmd);
                    formForm.addCommand(igo1);
                    // This listener is given the panel itself rather than a target message; the
                    // recipient is read from BattleManager instead.
                    formForm.setCommandListener(new TextInputListener(this,
                            igt, txtF, insertItemCmd, insertCharCmd, igo1));

                    GameCanvas.midlet.display.setCurrent(formForm);
                    break;

                case 0x1:
                    // Channel speak reuses the shared input form with the selected message as
                    // target, then closes the menu state.
                    showInputForm(ChatPanel.currentTab, (selectedIndex != -1) ? messages[selectedIndex] : null, null);
                    menuDepth = (menuState = 0);
                    break;

                case 0x2:
                    // Opens a submenu at depth 2, so cancel returns to the saved first menu.
                    showMenu(infoMenuLabels, infoMenuCodes, 2);
                    break;

                case 0x3:
                    selectedItem = messages[selectedIndex];
                    // Builds a submenu from the message's argValues and gives every row the code
                    // 524293. The row index then selects the matching argTimestamps entry.
                    int[] args = new int[selectedItem.argTimestamps.length];
                    for (int j = 0; j < args.length; j++) {
                        args[j] = 524293;
                    }
                    showMenu(selectedItem.argValues, args, 2);
                    break;

                // This code sends the popup's selected item with an empty body.
                case 655363:
                    ByteStream db = new ByteStream();
                    popup.setSelectedData(db);
                    popup.sendSelectedItem();
                    break;

                case 524293: {
                    selectedItem = messages[selectedIndex];
                    ByteStream buffer = new ByteStream();
                    // The popup's row index indexes argTimestamps, so argValues and argTimestamps
                    // must stay the same length and in the same order.
                    buffer.writeLong(selectedItem.argTimestamps[popup.getSelectedIndex()]);
                    popup.setSelectedData(buffer);
                    popup.sendSelectedItem();
                }
                break;
                case 0x4: {

                    ByteStream dbw = new ByteStream();
                    dbw.writeInt(messages[selectedIndex].width);
                    // Codes 4, 5, 6 and 8 each send the selected message's width as one int under
                    // a different command number. They then show the waiting screen and close the
                    // menu.
                    NetworkClient.getInstance().sendCommandWithBody(0x140002, dbw);

                    GameCanvas.showWaiting();
                    menuDepth = (menuState = 0);
                }
                break;
                case 0x05: {

                    ByteStream dbw = new ByteStream();
                    dbw.writeInt(messages[selectedIndex].width);
                    NetworkClient.getInstance().sendCommandWithBody(0x130001, dbw);

                    GameCanvas.showWaiting();
                    menuDepth = (menuState = 0);
                }

                break;
                case 0x06: {

                    ByteStream dbw = new ByteStream();
                    dbw.writeInt(messages[selectedIndex].width);
                    NetworkClient.getInstance().sendCommandWithBody(0x140006, dbw);

                    GameCanvas.showWaiting();
                    menuDepth = (menuState = 0);
                }
                break;
                case 0x8: {

                    ByteStream dbw = new ByteStream();
                    dbw.writeInt(messages[selectedIndex].width);
                    NetworkClient.getInstance().sendCommandWithBody(0x60011, dbw);

                    GameCanvas.showWaiting();
                    menuDepth = (menuState = 0);
                }
                break;

                case 0x9: {
                    // Code 9 just closes the menu.
                    menuDepth = (menuState = 0);
                }
                break;
                // item cài đặt
                case 0x7:
                    // Loads the chat settings screen from its UI and data files, then closes the
                    // menu.
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/chatset.ui", 76,
                            true, "/ui/dat/chatset.dat");
                    menuDepth = (menuState = 0);
                    break;

                default: {
                    menuDepth = (menuState = 0);
                }
                break;
            }
            // Only branches that reset menuState close the popup here. Submenu branches leave it
            // showing.
            if (menuState == 0) {
                popup.popAndHide();
            }
        }
        // phím cancel
        if (GameCanvas.consumeKey(18)) {
            // Cancel (key 18) steps back one level. At depth 0 it closes the popup, otherwise it
            // reshows the saved depth-1 menu.
            menuDepth--;
            if (menuDepth == 0) {
                menuState = 0;
                popup.popAndHide();
            } else {
                showMenu(pendingLabels, pendingCodes, menuDepth);
            }
        }

    }

    public final void onActivate() {

    }

    public final void attachChild(Widget layer) {
    }

    public final void paintOverlay(Graphics g) {
    }

    /**
     * Turns taps into actions: the arrow areas, tab cells and message rows either change state
     * directly or inject the same key codes that onDeactivate reads.
     */
    protected final void onShow() {

        int barX = GameCanvas.screenWidth - 6 - 3;     // căn cho đúng với paintBar
        int barY = y + 40;

// --- nút mũi tên lên ---
        if (GameCanvas.tapInRect(barX - 2, barY - 15, 10, 30)) {
            // The hit zones are 10×30 px around the arrows drawn in paint, and they send the up
            // and down keys.
            GameCanvas.pressKey(11);
        } // --- nút mũi tên xuống ---
        else if (GameCanvas.tapInRect(barX - 2, barY + listHeight - 15, 10, 30)) {
            GameCanvas.pressKey(13);
        } // ===== TAB CLICK =====
        // A tab tap repeats resetSelection's steps for the tapped tab. The message loop below then
        // tests rows of the newly loaded list.
        for (int i = 0; i < tabs.length; i++) {
            if (GameCanvas.tapInRect(19 + i * tabWidth, y + 15, tabWidth, GameCanvas.fontHeight + 4)) {
                ChatPanel.currentTab = i;
                messageFocused = false;
                selectedIndex = -1;
                scrollY = 0;
                loadMessages(0);
            }
        }
        int startX = x + 15;
        int startY = y + 15 + GameCanvas.fontHeight + 4;
        int listW = width - 30;
        for (int i = 0; i < messages.length; i++) {
            // Row hit boxes use the same offset + scrollY positions as painting, so they follow
            // the current scroll.
            if (GameCanvas.tapInRect(
                    startX,
                    startY + itemOffsets[i] + scrollY,
                    listW,
                    messages[i].getLaidOutLines().length*(GameCanvas.fontHeight + 2))) {

                // nếu chạm lại đúng item đang chọn → giả lập phím Enter để mở menu
                if (selectedIndex == i) {
                    // Tapping the already selected row injects the confirm key to open its context
                    // menu, and stops checking further taps.
                    GameCanvas.pressKey(14);
                    return;
                } else {
                    messageFocused = true;
                    selectedIndex = i;
                    updateScroll();
                }
            }
        }
        // A tap on the bottom-left softkey area is treated as confirm.
        if (GameCanvas.tapBottomLeft()) {
            GameCanvas.pressKey(14);
        }
    }

    /**
     * A tap on a popup row acts as confirm, the bottom-right area acts as cancel, and otherwise
     * the pointer moves the popup's highlight.
     */
    protected final void onHide() {
        if (popup.isSelectedHit()) {
            GameCanvas.pressKey(14);
            return;
        }
        // softkey phải = Back
        if (GameCanvas.tapBottomRight()) {
            GameCanvas.pressKey(18);
            return;
        }
        popup.selectByPointer();
    }

    public final void update() {

    }

    /**
     * Stores the shared selected message and returns it, so callers can assign and use it in one
     * expression.
     */
    static TextLayout setSelectedItem(TextLayout item) {
        return selectedItem = item;
    }

    static TextLayout getSelectedItem() {
        return selectedItem;
    }

    /**
     * Writes the channel as one byte, then the target id as an int, then content, target name and
     * extra parameter as UTF strings. The receiver reads them in this fixed order.
     */
    static void sendChatCommand(int channelId, int targetId, String content, String targetName, String extraParam) {
        ByteStream buffer;
        (buffer = new ByteStream()).writeByteFromInt(channelId);
        buffer.writeInt(targetId);
        buffer.writeUTF(content);
        buffer.writeUTF(targetName);
        buffer.writeUTF(extraParam);
        NetworkClient.getInstance().sendCommandWithBody(0x80001, buffer);

    }

    /**
     * Gives static helpers access to the message array currently shown by a given panel.
     */
    static TextLayout[] getMessages(ChatPanel2 panel) {
        return panel.messages;
    }
}
