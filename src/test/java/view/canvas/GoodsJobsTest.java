/*
 * Drives a running game client through its bag, equipment, shop, mail, mall, recharge and gift
 * screens with key presses, and checks each job by reading the client's fields and calling its
 * methods by class and member name. A class-wide setup writes a data file holding one other
 * account and its role. It starts a server on that file, adds the player's account and enters the
 * world with a new role, and the whole class shares that one session. Before each test the world
 * canvas is shown again and whatever is open is closed. Tests run in name order, so the bag each
 * one sees carries the changes of the tests before it. The helpers at the end open menus, pick
 * entries by code, move grid cursors and fill LCDUI forms.
 */
package view.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The bag and equipment (grid menu "5"), the merchant's shop, mail ("7"), the mall, recharge and
 * gift ("8") against the stand-in: Fay starts with potions (the hotbar's 5001) and bread, armour
 * and a hat, a ring, a letter, the sword worn, 5000 copper and a welcome letter; Bob (another
 * account's) is her friend. Billing answers "unpaid". -Dshots=DIR saves the screens as PNGs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoodsJobsTest {
    /**
     * Entry ids in the item menus, compared by choose with SelectionMenu's selected item id.
     */
    private static final int USE = 0x60005, VIEW = 0x6000D, MOVE = 0x60004, SPLIT = 0x60003, DISCARD = 0x60006,
            EQUIP = 0x60008, TAKE_OFF = 0x60009;
    /**
     * Billing's reply; each payment test only checks that its popup text ends with it.
     */
    private static final String UNPAID = "Ch\u01b0a thanh to\u00e1n";
    /**
     * Set once in start and shared by every test; stop shuts it down after the last test.
     */
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        // Tab-separated lines, one account and one role for it; deleteOnExit removes the temp file
        // when the JVM ends.
        File data = File.createTempFile("goods", ".txt");
        data.deleteOnExit();
        try (FileWriter w = new FileWriter(data)) {
            w.write("account\tbob\tsecret\t1\t2\nrole\tbob\t900\t0\t0\t0\t0\t0\t1\t0\t2\t0\t3\t0\tBob\n");
        }
        // The client is then pointed at whatever accountPort() reports, not at a fixed port.
        server = StandInServer.start(0, 0, data.getPath());
        server.accounts().addAccount("fay", "secret");
        // Logs in and creates the role once, so a test that breaks the session also affects the
        // tests after it.
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "Fay");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        // Every test assumes the shared session is in the world before its first key press.
        game.waitForTheWorld();
        Displayable canvas = (Displayable) game.get("view.canvas.GameCanvas", null, "instance");
        Display.getDisplay(game.midlet).setCurrent(canvas);                 // back from the LCDUI forms
        // Waits up to 3000 ms, because the canvas may not be shown at once after setCurrent.
        game.waitUntil("the canvas shown", 3000, () -> canvas.isShown());
        // Menus or panels left open by an earlier test, whether it passed or failed, would
        // otherwise take this test's key presses.
        game.closeWhatIsOpen();
        // Clears any waiting display left by an earlier request so it cannot sit over the canvas.
        game.call("view.canvas.GameCanvas", null, "hideWaiting");
    }

    // ---- the jobs ----

    @Test
    public void bagTabsGridMenusByTabAndAPotionUsed() throws Exception {
        Object row = openBag();
        // Four cells, one for each tab that the next presses walk across.
        assertEquals(4, ((Number) game.call("unnamed.ItemRow", row, "getCellCount")).intValue());
        game.press(Emulator.UP, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT); // up to the tabs: items, equipment, jewels, quests
        game.press(Emulator.DOWN, Emulator.FIRE);                  // the letter 3001: a 4-digit id's short menu
        // The open menu for the letter must list exactly the codes of the short table, in the same
        // order; codes() reads them off the menu being shown.
        assertArrayEquals((int[]) game.get("unnamed.GameMenuTables", null, "deviceShortCodes"), codes(row));
        // The right soft key leaves the open menu before the cursor moves on.
        game.press(Emulator.RIGHT_SOFT, Emulator.UP, Emulator.LEFT, Emulator.DOWN, Emulator.FIRE); // the ring
        assertArrayEquals((int[]) game.get("unnamed.GameMenuTables", null, "deviceWuhunCodes"), codes(row));
        game.press(Emulator.RIGHT_SOFT, Emulator.UP, Emulator.LEFT, Emulator.LEFT, Emulator.DOWN);
        game.press(Emulator.RIGHT);                                 // the bread, then back to the potions
        // cursor() is row * 10 + column, so 1 means the first row, second cell.
        assertEquals(1, cursor(row));
        game.press(Emulator.LEFT, Emulator.FIRE);
        assertArrayEquals((int[]) game.get("unnamed.GameMenuTables", null, "useCodes"), codes(row));
        look("bag");
        // Read before use so the wait below can see the count change.
        int potions = hotbarPotions();
        pick(row, USE);
        // Passes once the hotbar count differs from the old value and equals the stack in bag cell
        // 0, the potions' cell.
        game.waitUntil("the potion used: the bag's stack is the hotbar's", 5000,
                () -> hotbarPotions() != potions && count(row, 0) == hotbarPotions());
    }

    @Test
    public void bagViewMoveSplitAndDiscard() throws Exception {
        Object row = openBag();
        // find gives the first cell holding 5002, or -1; to() would then fail its final assertion.
        int bread = find(row, 5002);
        to(row, bread);
        game.press(Emulator.FIRE);
        pick(row, VIEW);
        assertTrue(game.waitForPopup().startsWith("B\u00e1nh m\u00ec x5"));
        game.confirmPopup();
        game.press(Emulator.FIRE);
        pick(row, MOVE);
        // Empty cells hold id -1, so this finds the first free cell.
        int free = find(row, -1);
        to(row, free);
        game.press(Emulator.FIRE);
        // The move counts as done only when the target cell holds the bread and the old cell is
        // empty.
        game.waitUntil("the bread moved", 3000, () -> id(row, free) == 5002 && id(row, bread) == -1);
        game.press(Emulator.FIRE);
        pick(row, SPLIT);
        game.waitForScreen(54);
        game.press(Emulator.RIGHT);                                 // "2/5"
        look("bag-split");
        game.press(Emulator.FIRE);
        // Worked numbers: splitting 2 off a stack of 5 leaves 3 in the moved stack, and the 2 go
        // to the original cell, which the move emptied.
        game.waitUntil("5 bread in two stacks", 3000, () -> count(row, free) == 3 && count(row, bread) == 2);
        to(row, bread);
        game.press(Emulator.FIRE);
        pick(row, DISCARD);
        // Discarding the 2-stack leaves that cell empty, with id -1.
        game.waitUntil("the 2 bread gone", 3000, () -> id(row, bread) == -1);
    }

    @Test
    public void equipArmourAndTakeItOff() throws Exception {
        Object row = openBag();
        // Up to the tabs, right one tab, then down into its cells.
        game.press(Emulator.UP, Emulator.RIGHT, Emulator.DOWN);     // the equipment tab
        int armour = find(row, 1102);
        to(row, armour);
        game.press(Emulator.FIRE);
        pick(row, EQUIP);
        // Board 8 of screen 0 holds the worn items; as read here, index 0 holds the weapon and
        // index 1 the armour.
        Object board8 = game.child(game.screen(0), 8);
        game.waitUntil("the armour on board 8", 3000, () -> ((int[]) game.read(board8, "itemIds"))[1] == 1102
                && id(row, armour) == -1);
        assertEquals(7001, ((int[]) game.read(board8, "itemIds"))[0]); // the forge's sword
        while (game.call("unnamed.PanelScreen", game.screen(0), "getFocused") != board8) {
            game.press(Emulator.DOWN);                              // out of the grid to board 8
        }
        // RIGHT moves from slot 0, the sword, to slot 1, the armour, before FIRE opens its menu.
        game.press(Emulator.RIGHT, Emulator.FIRE);
        look("equipment");
        pick(board8, TAKE_OFF);
        game.waitUntil("the armour back in the bag", 3000, () -> ((int[]) game.read(board8, "itemIds"))[1] == -1
                && find(row, 1102) >= 0);
    }


    @Test
    public void shopBuyWithAQuantityViewAndSell() throws Exception {
        // The merchant is looked up by its displayed name and may take up to 10 s to appear.
        game.waitUntil("the merchant", 10000, () -> game.object("Th\u01b0\u01a1ng nh\u00e2n") != null);
        Object merchant = game.object("Th\u01b0\u01a1ng nh\u00e2n");
        // Tapping at the merchant's map position opens shop screen 9.
        game.tapWorld(game.field(merchant, "posX"), game.field(merchant, "posY"));
        Object shop = game.waitForScreen(9);
        // Child 17 of the shop is the goods grid on sale.
        Object goods = game.child(shop, 17);
        int potions = hotbarPotions();
        game.press(Emulator.FIRE);
        // The same code buys in both cases: a stack of potions first opens a quantity list, the
        // single armour does not.
        pick(goods, 0xC0002);
        game.waitUntil("the quantity list", 3000, () -> (Boolean) game.read(goods, "listOpen"));
        game.press(Emulator.RIGHT, Emulator.FIRE);                  // "2/10"
        // Worked numbers: one RIGHT selects 2 of 10, so the hotbar count must rise by exactly 2.
        game.waitUntil("2 potions more", 5000, () -> hotbarPotions() == potions + 2);
        look("shop");
        // In the goods grid the '0' key opens the view popup that the next line checks.
        game.press('0');
        assertTrue(game.waitForPopup().startsWith("B\u00ecnh m\u00e1u"));
        game.confirmPopup();
        game.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);  // the armour, at most 1: no quantity list
        // Label 157 shows the player's money; the payment is detected by any change in its text,
        // not by an amount.
        String cash = text(game.child(shop, 157));
        pick(goods, 0xC0002);
        game.waitUntil("the armour paid", 5000, () -> !cash.equals(text(game.child(shop, 157))));
        // After the purchase, the shop's info popup must show this primary text.
        assertEquals("Ho\u1ea1t \u0111\u1ed9ng", game.read(game.call("unnamed.PanelScreen", shop, "getInfoPopup"), "primaryText"));
        // Child 10 is the bag row inside the shop, the same child index as in the bag screen.
        Object row = game.child(shop, 10);
        while (game.call("unnamed.PanelScreen", shop, "getFocused") != row) {
            game.press(Emulator.DOWN);                              // down to the bag row's tabs
        }
        // To the equipment tab, where the hat is.
        game.press(Emulator.RIGHT, Emulator.DOWN);
        to(row, find(row, 1103));
        String money = text(game.child(shop, 157));
        game.press(Emulator.FIRE);
        // 0xC0003 is the bag row's sell entry in the shop.
        pick(row, 0xC0003);
        game.waitUntil("the hat sold", 5000, () -> find(row, 1103) == -1);
        assertTrue("the money changed", !money.equals(text(game.child(shop, 157))));
    }

    @Test
    public void mailInboxReadTakeAllAndDelete() throws Exception {
        gridMenu('7');
        // The mail cell's choices sit in BattleManager's main menu list and are picked by code.
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x90005);
        // Screen 28's child 7 is the inbox list.
        Object inbox = game.child(game.waitForScreen(28), 7);
        look("mail-inbox");
        // Snapshot of the rows; its size is compared after the delete to prove exactly one letter
        // went.
        java.util.List<Object> rows = game.values(game.read(inbox, "items"));
        int chief = 0;
        // Stops at the first row whose body ends with that sender text; the loop has no bound.
        while (!body(rows.get(chief)).endsWith("Tr\u01b0\u1edfng l\u00e0ng")) {
            chief++;
        }
        // One DOWN press per row above it, starting from the first row.
        for (int i = 0; i < chief; i++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        pick(inbox, 0x90002);
        // Child 90 of letter screen 31 is its attachment grid; cell 0 must hold the potions.
        Object letter = game.child(game.waitForScreen(31), 90);
        assertEquals(5001, ((int[]) game.read(letter, "itemIds"))[0]);
        look("mail-read");
        int potions = hotbarPotions();
        game.press(Emulator.FIRE);
        pick(letter, 0x90015);
        assertEquals("Nh\u1eadn 1000 \u0111\u1ed3ng, 2 v\u1eadt ph\u1ea9m", game.waitForPopup());
        game.confirmPopup();
        // The two attached potions add 2 to the hotbar's count.
        game.waitUntil("the two potions taken", 3000, () -> hotbarPotions() == potions + 2);
        game.press(Emulator.RIGHT_SOFT);
        // The right soft key closes screen 31 and leaves the inbox in front.
        game.waitUntil("back in the inbox", 3000, () -> game.screen(31) == null);
        game.press(Emulator.FIRE);
        pick(inbox, 0x90003);
        game.waitForPopup();
        game.confirmPopup();                                        // "delete it?"
        game.waitUntil("the letter gone", 3000, () -> game.values(game.read(inbox, "items")).size() == rows.size() - 1);
    }

    @Test
    public void mailWriteToAFriendOrANameWithAnAttachmentAndMoney() throws Exception {
        gridMenu('7');
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x90013);
        Object letter = game.waitForScreen(26);
        // Child 87 is the receiver field; its menu offers the friend list or typing a name.
        Object to = game.child(letter, 87);
        game.press(Emulator.FIRE);
        pick(to, 0x90018);
        // Screen 78 is the friend picker; FIRE on its first row picks that friend.
        game.waitForScreen(78);
        look("mail-friends");
        game.press(Emulator.FIRE);                                  // Bob, the only friend
        // The picker closes and the receiver field's inputText holds the friend's name.
        game.waitUntil("Bob the receiver", 3000, () -> game.screen(78) == null && "Bob".equals(game.read(to, "inputText")));
        game.press(Emulator.FIRE);
        pick(to, 167837697);
        game.submit("Fay", "Qu\u00e0", "Cho b\u1ea1n");              // to herself by name
        // Child 90 is the attachment grid; focus() steps down to it, at most 8 presses.
        Object grid = game.child(letter, 90);
        focus(letter, grid);
        game.press(Emulator.FIRE);
        pick(grid, 167837698);
        // Child 233 of screen 27 is the bag to attach from; FIRE on the potions puts them in the
        // grid.
        Object bag = game.child(game.waitForScreen(27), 233);
        to(bag, find(bag, 5001));
        look("mail-attach");
        game.press(Emulator.FIRE);
        game.waitUntil("the potions attached", 3000, () -> ((int[]) game.read(grid, "itemIds"))[0] == 5001);
        // Child 91 takes the money amount, filled through the text entry below.
        Object money = game.child(letter, 91);
        focus(letter, money);
        game.press(Emulator.FIRE);
        pick(money, 167837735);
        game.submit("0", "100");
        look("mail-write");
        // BuffState's hasBuff flag serves as the new-mail mark in these checks.
        Object buffs = game.call("unnamed.BuffState", null, "getInstance");
        // Up to 12 s for any mark from an earlier letter to clear, so the one checked below is
        // new.
        game.waitUntil("no mark before", 12000, () -> !(Boolean) game.read(buffs, "hasBuff"));
        game.press(Emulator.FIRE);
        pick(money, 0x90006);
        assertEquals("\u0110\u00e3 g\u1eedi th\u01b0 cho Fay", game.waitForPopup());
        // Sent to her own name, so the letter brings the mark back, and write screen 26 closes.
        game.waitUntil("the new-mail mark", 3000, () -> (Boolean) game.read(buffs, "hasBuff") && game.screen(26) == null);
        // Every potion went with the letter, so the hotbar count is 0.
        assertEquals(0, hotbarPotions());
        game.confirmPopup();

        gridMenu('7');                                              // the letter came: empty the box
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x90005);
        Object inbox = game.child(game.waitForScreen(28), 7);
        boolean fromFay = false;
        for (Object row : game.values(game.read(inbox, "items"))) {
            // |= keeps the flag true once any row's body matches.
            fromFay |= body(row).equals("* Fay");
        }
        assertTrue("the letter, unread, in the inbox", fromFay);
        game.press(Emulator.FIRE);
        // 0x90004 asks for two confirmations before the box is emptied.
        pick(inbox, 0x90004);
        game.waitForPopup();
        game.confirmPopup();
        game.waitUntil("the second confirm", 3000, () -> game.popupText() != null);
        game.confirmPopup();
        game.waitUntil("an empty box", 3000, () -> game.values(game.read(inbox, "items")).isEmpty());
    }

    @Test
    public void mallCategoriesTryOnBuyFavouriteViewSearchAndFavourites() throws Exception {
        gridMenu('8');
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x1D0001);
        // Child 174 of mall screen 85 is its goods grid.
        Object goods = game.child(game.waitForScreen(85), 174);
        game.press(Emulator.UP, Emulator.RIGHT);                    // the category picker: fashion
        // The category switch shows as id 10001 in the grid's first cell.
        game.waitUntil("the fashion goods", 5000, () -> ((int[]) game.read(goods, "itemIds"))[0] == 10001);
        game.press(Emulator.DOWN);
        look("mall");
        // Parallel to codes below: answers[i] is the start of the popup that codes[i] brings up.
        String[] answers = {"B\u1ea1n m\u1eb7c th\u1eed \u00c1o cho\u00e0ng \u0111\u1ecf", "C\u1ea7n 60 kim c\u01b0\u01a1ng",
            "\u0110\u00e3 th\u00eam v\u00e0o y\u00eau th\u00edch", "\u00c1o cho\u00e0ng \u0111\u1ecf:"};
        int[] codes = {0x1D0015, 0x1D0002, 0x1D0005, 0x1D0014};
        for (int i = 0; i < codes.length; i++) {
            game.press(Emulator.FIRE);
            pick(goods, codes[i]);
            // Only the buy entry opens a quantity list before its popup.
            if (codes[i] == 0x1D0002) {
                game.waitUntil("the quantity list", 3000, () -> (Boolean) game.read(goods, "listOpen"));
                game.press(Emulator.RIGHT, Emulator.FIRE);          // "2/5": refused, no diamonds
            }
            assertTrue(game.waitForPopup().startsWith(answers[i]));
            game.confirmPopup();
        }
        game.press(Emulator.FIRE);
        pick(goods, 0x1D0004);
        Form search = form();
        // A blank search is refused with an alert and the form stays up for the second try.
        fill(search, " ");
        alert("T\u00ean s\u1ea3n ph\u1ea9m kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng");
        fill(search, "hoa");
        // The search counts as done when the grid's first cell holds 10002.
        game.waitUntil("the search's good", 5000, () -> ((int[]) game.read(goods, "itemIds"))[0] == 10002);
        game.press(Emulator.FIRE);
        pick(goods, 0x1D0006);
        // Screen 207 shows the favourites; the good marked favourite above must come first.
        Object favourites = game.child(game.waitForScreen(207), 174);
        game.waitUntil("the favourite", 3000, () -> ((int[]) game.read(favourites, "itemIds"))[0] == 10001);
        look("mall-favourites");
    }

    @Test
    public void rechargeCardFormChecksThenUnpaidAndTheRecord() throws Exception {
        gridMenu('8');
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x1D0007);
        Form card = form();
        // Empty number and password: the form's own check refuses it before anything is sent.
        fill(card, "", "");
        alert("S\u1ed1 th\u1ebb kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng");
        fill(card, "123456", "");
        alert("C\u00e1c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng");
        fill(card, "123456", "654321");
        // With both fields set the request goes out, and the popup ends with the billing reply.
        assertTrue(game.waitForPopup().endsWith(UNPAID));
        look("recharge");
        game.confirmPopup();
        gridMenu('8');
        // The recharge record is also answered with the billing reply.
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x1D000B);
        assertTrue(game.waitForPopup().endsWith(UNPAID));
    }

    @Test
    public void giftToAFriendRefusedForWantOfPayment() throws Exception {
        gridMenu('8');
        choose(game.get("unnamed.BattleManager", null, "mainMenuList"), 0x1D0001);
        Object goods = game.child(game.waitForScreen(85), 174);
        game.press(Emulator.FIRE);
        // 0x1D0003 opens friend picker screen 101, and its first row is picked with FIRE.
        pick(goods, 0x1D0003);
        game.waitForScreen(101);
        look("gift");
        game.press(Emulator.FIRE);                                  // Bob
        Form amount = form();
        // An empty amount is refused by the form's own check; "2" then reaches billing.
        fill(amount, "");
        alert("S\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng th\u1ec3 c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o");
        fill(amount, "2");
        assertTrue(game.waitForPopup().endsWith(UNPAID));
    }

    // ---- what the tests do ----

    private static Object openBag() throws Exception {
        // Digit '5' opens screen 0, whose child 10 is the bag row.
        gridMenu('5');
        Object row = game.child(game.waitForScreen(0), 10);
        // The arrow presses that follow assume the bag row already has focus.
        game.waitUntil("the bag's rows", 3000, () -> game.call("unnamed.PanelScreen", game.screen(0), "getFocused") == row);
        return row;
    }

    /** Opens the grid menu and runs a cell by its digit. */
    private static void gridMenu(char digit) throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        // menuVisible is read on BattleManager itself, not on an instance.
        game.waitUntil("the grid menu", 5000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press(digit);
    }

    /** Moves a widget's open menu down to the entry with this code and runs it. */
    private static void pick(Object widget, int code) throws Exception {
        // A widget's painter field holds its SelectionMenu.
        choose(game.read(widget, "painter"), code);
    }

    private static void choose(Object menu, int code) throws Exception {
        game.waitUntil("the menu", 3000, () -> (Boolean) game.call("unnamed.SelectionMenu", menu, "isVisible"));
        // At most 10 DOWN presses; if the code is not reached by then, the assertion below fails
        // instead of looping.
        for (int i = 0; i < 10 && ((Number) game.call("unnamed.SelectionMenu", menu, "getSelectedItemId")).intValue() != code; i++) {
            game.press(Emulator.DOWN);
        }
        assertEquals(code, ((Number) game.call("unnamed.SelectionMenu", menu, "getSelectedItemId")).intValue());
        // FIRE runs the selected entry.
        game.press(Emulator.FIRE);
    }

    /** The codes of the bag row's open item menu. */
    private static int[] codes(Object row) throws Exception {
        Object menu = game.read(row, "painter");
        game.waitUntil("the item menu", 3000, () -> (Boolean) game.call("unnamed.SelectionMenu", menu, "isVisible"));
        // The menu keeps its levels in menuStack; peekLast gives the one shown now.
        Object shown = game.call("unnamed.EffectQueue", game.read(menu, "menuStack"), "peekLast");
        java.util.List<Object> labels = game.values(game.read(shown, "items"));
        int[] codes = new int[labels.size()];
        for (int i = 0; i < codes.length; i++) {
            // Each label's index field is its entry code, the value pick and choose compare with.
            codes[i] = ((Number) game.read(labels.get(i), "index")).intValue();
        }
        return codes;
    }

    private static void focus(Object screen, Object widget) throws Exception {
        // At most 8 DOWN presses, then the assertion checks the focus arrived.
        for (int i = 0; i < 8 && game.call("unnamed.PanelScreen", screen, "getFocused") != widget; i++) {
            game.press(Emulator.DOWN);
        }
        assertTrue(game.call("unnamed.PanelScreen", screen, "getFocused") == widget);
    }

    private static Form form() throws Exception {
        game.waitUntil("a form", 5000, () -> game.current() instanceof Form);
        return (Form) game.current();
    }

    /** Types into the form's text fields and chooses its OK, as its soft key would. */
    private static void fill(Form f, String... texts) throws Exception {
        // i walks the form's items and k the texts; items that are not TextFields are skipped, and
        // extra texts are ignored. Example: fill(card, "123456", "") sets the first field and
        // empties the second.
        for (int i = 0, k = 0; i < f.size() && k < texts.length; i++) {
            if (f.get(i) instanceof TextField) {
                ((TextField) f.get(i)).setString(texts[k++]);
            }
        }
        // Runs the form's OK command as the soft key would, so the form's own checks run.
        game.choose(f, Command.OK);
    }

    /** The alert a form's check put up (the form stays, with nothing sent). */
    private static void alert(String text) throws Exception {
        // Compared exactly with the Alert's string, not with a prefix.
        game.waitUntil("the alert '" + text + "'", 3000,
                () -> game.current() instanceof Alert && text.equals(((Alert) game.current()).getString()));
    }

    private static String text(Object label) throws Exception {
        return (String) game.call("unnamed.AccountPanel", label, "getText");
    }

    private static String body(Object listRow) throws Exception {
        // The row's first child holds the body text.
        return (String) game.call("unnamed.MenuItem", game.call("unnamed.MenuItem", listRow, "getChild", 0), "getBody");
    }

    private static Object grid(Object row) throws Exception {
        // currentCell is the grid of the tab shown now, so id, count and find follow the tab.
        return game.read(row, "currentCell");
    }

    private static int id(Object row, int cell) throws Exception {
        return ((int[]) game.read(grid(row), "itemIds"))[cell];
    }

    private static int count(Object row, int cell) throws Exception {
        // Stacks are stored as bytes and widened to int here.
        return ((byte[]) game.read(grid(row), "itemCounts"))[cell];
    }

    private static int find(Object row, int itemId) throws Exception {
        int[] ids = (int[]) game.read(grid(row), "itemIds");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == itemId) {
                return i;
            }
        }
        // -1 when no cell matches; callers pass it on to to() or compare it with -1.
        return -1;
    }

    private static int cursor(Object row) throws Exception {
        Object g = grid(row);
        // Example: row 2, column 3 gives 23.
        return ((Number) game.read(g, "cursorRow")).intValue() * 10 + ((Number) game.read(g, "cursorCol")).intValue();
    }

    /** Moves the grid's cursor to the cell (10 a row) with the arrows. */
    private static void to(Object row, int cell) throws Exception {
        // Rows first, then columns, each loop capped at 20 presses. Example: from 1 to 23, two
        // DOWN presses reach row 2, then RIGHT or LEFT until 23.
        for (int i = 0; i < 20 && cursor(row) / 10 != cell / 10; i++) {
            game.press(cursor(row) / 10 < cell / 10 ? Emulator.DOWN : Emulator.UP);
        }
        for (int i = 0; i < 20 && cursor(row) != cell; i++) {
            game.press(cursor(row) < cell ? Emulator.RIGHT : Emulator.LEFT);
        }
        assertEquals(cell, cursor(row));
    }

    private static int hotbarPotions() throws Exception {
        // The hotbar slot for id 5001, the potions, whose stackCount the tests compare.
        Object slot = game.call("unnamed.BattleManager", null, "findSkillById", 5001);
        return ((Number) game.get("unnamed.HotbarSlot", slot, "stackCount")).intValue();
    }

    /** Saves the screen as DIR/name.png when -Dshots=DIR is given. */
    private static void look(String name) throws Exception {
        // With no shots property the directory passed is null.
        game.shot(System.getProperty("shots"), name, 400);
    }
}
