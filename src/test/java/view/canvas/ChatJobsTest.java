/*
 * Plays chat jobs end to end. Fay runs in the Emulator, while Bob and Cal are Player objects that
 * talk over their own connections and record each 0x01080001 line they receive. Before each test,
 * inTheWorldWithNothingOpen waits for the world with Bob in it, makes the canvas current, closes
 * what is open and empties the draft. The job tests press keys and run form commands, then wait
 * either on the game's chat lists, read through game.read, or on a Player's received lines. The
 * rule tests hand bytes straight to ChatPacketHandler, and a few checks search the server's
 * console output kept in LOG.
 */
package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.AccountStore;
import standin.StandInServer;

/**
 * Chat on map 1, where Fay (the phone) and Bob (a plain connection) both stand at the village
 * entry. The chat screen (29) opens with '#'; its tabs are the channels 0-7 (keys 1-8): 1
 * private, 2 team, 5 area, 6 world, 7 system. The tests run in name order: the block and the
 * mute come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobsTest {
    /**
     * Channel numbers, used both for the tabs and in Player.say; tab n is opened with the key '1'
     * + n.
     */
    private static final int AREA = 5, WORLD = 6;
    /**
     * Collects everything written to System.out once start has run, so logged can search the
     * server's console for a sent command.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static StandInServer server;
    private static Emulator game;
    private static Player bob;
    private static Player cal;

    @BeforeClass
    public static void start() throws Exception {
        PrintStream out = System.out;
        // Every byte goes both to the real console and to LOG; logged reads LOG under the same
        // lock that ByteArrayOutputStream's writes take.
        System.setOut(new PrintStream(new java.io.OutputStream() {   // the stand-in's log, kept to look into
            public synchronized void write(int b) {
                out.write(b);
                LOG.write(b);
            }
        }, true));
        // All three accounts exist before anyone logs in; Fay gets a new role in the Emulator, and
        // Bob and Cal enter over plain connections.
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("fay", "secret");
        server.accounts().addAccount("bob", "secret");
        server.accounts().addAccount("cal", "secret");
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "Fay");
        bob = new Player("bob", "Bob");
        cal = new Player("cal", "Cal");
    }

    @AfterClass
    public static void stop() throws IOException {
        bob.close();
        cal.close();
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        // Waiting for Bob's object as well means a test can target or read him right away; 20 s
        // allows for a fresh entry after the reload test.
        game.waitUntil("the world with Bob", 20000, () -> game.state() == 14 && game.object("Bob") != null);
        // An earlier test may leave a Form current, so the canvas is put back to make key presses
        // reach the game.
        javax.microedition.lcdui.Display.getDisplay(game.midlet).setCurrent((Displayable) game.get("view.canvas.GameCanvas", null, "instance"));
        game.closeWhatIsOpen();
        game.call("view.canvas.GameCanvas", null, "hideWaiting");
        // The draft is static in ChatPanel2 and outlives a closed form, so it is emptied here to
        // keep one test's text out of the next.
        game.set("unnamed.ChatPanel2", null, "chatDraft", "");
    }

    // ---- the jobs ----

    @Test
    public void aSeeTheChatSwitchChannelsAndSelectALine() throws Exception {
        bob.say(WORLD, -1, "Ch\u00e0o c\u1ea3 l\u00e0ng");                  // "Chào cả làng"
        game.waitUntil("Bob's line", 5000, () -> texts("broadcastMsgs").contains("Ch\u00e0o c\u1ea3 l\u00e0ng"));
        openChat(WORLD);
        game.press(Emulator.RIGHT);
        // Right moves from tab 6 to tab 7; Left and Down return to tab 6 and select the newest
        // line, index 0.
        assertEquals(7, tab());
        game.press(Emulator.LEFT, Emulator.DOWN);
        assertEquals(WORLD, tab());
        assertEquals(0, selected());
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the chat closed", 3000, () -> game.screen(29) == null);
        game.press(Emulator.RIGHT_SOFT, '4', Emulator.FIRE);                 // the grid menu: social, channel chat
        game.waitForScreen(29);
    }

    @Test
    public void bWriteAndSendOnAChannelWithTheLoudspeakerAndAnEmptyText() throws Exception {
        openChat(AREA);
        // '0' opens the write form for the current channel.
        game.press('0');
        Form form = form("Chat");
        text(form).setString("Ai \u0111i s\u0103n?");                          // "Ai đi săn?"
        run(form, "G\u1eedi");
        bob.waitFor(AREA + "|Fay|Ai \u0111i s\u0103n?");
        // Fay's own copy of an area line lands in whisperMsgs.
        game.waitUntil("the echo on the area tab", 5000, () -> texts("whisperMsgs").contains("Ai \u0111i s\u0103n?"));

        game.press('0');
        form = form("Chat");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);                // "Sử dụng còi"
        text(form).setString("Loa!");
        run(form, "G\u1eedi");
        bob.waitFor(WORLD + "|Fay|Loa!");

        // With nothing typed, the line is still sent, and the server's refusal shows as the popup.
        game.press('0');
        run(form("Chat"), "G\u1eedi");
        assertEquals("N\u1ed9i dung tr\u1ed1ng", game.waitForPopup());      // the stand-in refuses it
    }

    @Test
    public void cPrivateMessageToTheSenderOfALineAndToAPlayerOnTheMap() throws Exception {
        bob.say(AREA, -1, "Ai c\u1ea7n thu\u1ed1c?");                       // "Ai cần thuốc?"
        game.waitUntil("Bob's line", 5000, () -> texts("whisperMsgs").contains("Ai c\u1ea7n thu\u1ed1c?"));
        openChat(AREA);
        // Down selects the newest line, Fire opens its menu, and a second Fire takes the first
        // entry, a private message to the line's sender.
        game.press(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);            // the line, its menu, "Pm"
        Form form = form("Chat");
        assertEquals("G\u1eedi cho:Bob", text(form).getLabel());
        text(form).setString("T\u00f4i c\u00f3");                            // "Tôi có"
        run(form, "G\u1eedi");
        // Bob hears a private line as channel 1 with the title Fay>>Bob; Fay's own copy goes to
        // worldMsgs titled >>Bob.
        bob.waitFor("1|Fay>>Bob|T\u00f4i c\u00f3");
        game.waitUntil("the own copy, to Bob", 5000, () -> texts("worldMsgs").contains("T\u00f4i c\u00f3"));
        assertEquals(">>Bob", game.read(line("worldMsgs", 0), "title"));

        // Closing every scene lets '*' reach the target switch instead of the chat screen.
        game.call("unnamed.SceneManager", game.call("unnamed.SceneManager", null, "getInstance"), "clear");
        // Presses '*' at most 6 times and stops once Bob is selected.
        for (int i = 0; i < 6 && game.get("unnamed.GameController", null, "selectedObject") != game.object("Bob"); i++) {
            game.press('*');                                                 // the next target, up to Bob
        }
        game.press(Emulator.LEFT_SOFT);                                      // the player's menu
        for (int i = 0; i < 5; i++) {
            game.press(Emulator.DOWN);                                       // to "whisper", the 6th
        }
        game.press(Emulator.FIRE);
        form = form("Tr\u00f2 chuy\u1ec7n");
        assertEquals("G\u1eedi cho:Bob", text(form).getLabel());
        text(form).setString("\u0110i th\u00f4i");                           // "Đi thôi"
        run(form, "G\u1eedi");
        bob.waitFor("1|Fay>>Bob|\u0110i th\u00f4i");
    }

    @Test
    public void dInsertAnEmoticonAndAnItemLinkKeepingTheDraft() throws Exception {
        openChat(AREA);
        game.press('0');
        Form form = form("Chat");
        // The draft keeps this text while the emoticon screen (73) and the bag (33) are open, and
        // each pick is appended to it.
        text(form).setString("Xem ");
        run(form, "Ch\u00e8n nv");
        game.waitForScreen(73);
        // Right then Fire picks the second emoticon, appended as #02.
        game.press(Emulator.RIGHT, Emulator.FIRE);
        form = form("Chat");
        assertEquals("Xem #02", text(form).getString());
        run(form, "Ch\u00e8n \u0111\u1ed3");
        Object bag = game.waitForScreen(33);
        // The bag fills over the network, so the test waits until cell 0 holds item 5001 before
        // picking it.
        game.waitUntil("the potion in the bag", 5000, () -> ((int[]) game.read(game.read(game.child(bag, 233), "currentCell"), "itemIds"))[0] == 5001);
        game.press(Emulator.FIRE);
        form = form("Chat");
        assertEquals("Xem #02[0:00]", text(form).getString());
        run(form, "G\u1eedi");
        // On sending, the bracketed link becomes *0, the item's argument index, and Fay's copy
        // shows the item's name in brackets.
        bob.waitFor(AREA + "|Fay|Xem #02*0");                               // the link became argument 0
        game.waitUntil("the potion's name in Fay's copy", 5000,
                () -> ((String) game.call("unnamed.TextLayout", line("whisperMsgs", 0), "getWrappedText")).contains("[B\u00ecnh m\u00e1u]"));

        game.press('0');
        form = form("Chat");
        // The first #01 brings the draft to exactly 30 characters, and the second insert would go
        // past that.
        text(form).setString("123456789012345678901234567");              // 27 + "#01" = 30: the limit
        run(form, "Ch\u00e8n nv");
        game.waitForScreen(73);
        game.press(Emulator.FIRE);
        form = form("Chat");
        run(form, "Ch\u00e8n nv");
        game.waitForScreen(73);
        game.press(Emulator.FIRE);
        // The popup text is compared as a whole, and the draft after the refused insert is
        // unchanged.
        assertEquals("\u804a\u5929\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc730\u4e2a\u5b57!", game.waitForPopup());
        assertEquals("123456789012345678901234567#01", game.get("unnamed.ChatPanel2", null, "chatDraft"));
    }

    @Test
    public void eSeeIncomingMessagesInTheHistoryTheNoticeAndTheMarquee() throws Exception {
        // Fay's first role gives the id that Bob's private line is addressed to.
        AccountStore.Role fay = server.accounts().account("fay").roles[0];
        bob.say(AREA, -1, "Tr\u1eddi \u0111\u1eb9p");                       // "Trời đẹp": history, notice
        game.waitUntil("the sliding notice", 5000, () -> "Tr\u1eddi \u0111\u1eb9p".equals(noticeText()));
        assertTrue(texts("allMsgs").contains("Tr\u1eddi \u0111\u1eb9p"));
        bob.say(WORLD, -1, "Ai mua ki\u1ebfm?");                              // "Ai mua kiếm?": the marquee too
        game.waitUntil("the marquee", 5000, () -> marquee().contains("Ai mua ki\u1ebfm?"));
        bob.say(1, fay.id, "Ch\u00e0o Fay");                                  // private, to Fay
        game.waitUntil("the private line", 5000, () -> texts("worldMsgs").contains("Ch\u00e0o Fay"));
        assertEquals("Bob>>Fay", game.read(line("worldMsgs", 0), "title"));
        // Team chat needs a team. formTeam and disbandTeam change the server's store directly, and
        // the finally block disbands even when the wait fails, so later tests see no team.
        server.accounts().formTeam(fay, server.accounts().account("bob").roles[0]);
        try {
            bob.say(2, -1, "\u0110\u1ed9i \u01a1i");                         // "Đội ơi", team
            game.waitUntil("the team line", 5000, () -> texts("teamMsgs").contains("\u0110\u1ed9i \u01a1i"));
        } finally {
            server.accounts().disbandTeam(fay);
        }
        openChat(2);
        // The team tab shows exactly as many messages as teamMsgs holds.
        assertEquals(texts("teamMsgs").size(), ((Object[]) game.read(game.get("unnamed.ChatPanel2", null, "instance"), "messages")).length);
    }

    @Test
    public void fTheContextMenuOnALineAndEachEntry() throws Exception {
        bob.say(WORLD, -1, "B\u00e1n [0:00]");                               // "Bán" and a link to Bob's potion
        game.waitUntil("the line with its item", 5000, () -> texts("broadcastMsgs").contains("B\u00e1n *0"));
        // The line menu's entries in order; entry e is reached with e presses of Down.
        String[] entries = {"Pm", "\u983b\u9053\u53d1\u8a00", "Xem", "Xem m\u1ee5c", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n",
            "M\u1eddi \u0111\u1ed9i", "B\u1ea3o v\u1ec7 ng\u01b0\u1eddi ch\u01a1i", "C\u00e0i \u0111\u1eb7t chat"};
        // -1 only opens the menu, which the right soft key closes again; entry 1 opens the write
        // form.
        lineMenu(WORLD, 0, -1);
        game.press(Emulator.RIGHT_SOFT);
        lineMenu(WORLD, 0, 1);                                               // speak on the channel
        form("Chat");
        // Indexed by entry, these are the commands expected in the server's log for entries 2, 4
        // and 5; the zero slots are not read.
        int[] codes = {0, 0, 0x00060011, 0, 0x00140002, 0x00130001};        // view, add friend, team invite
        for (int e : new int[] {2, 4, 5}) {
            // Each entry leaves a screen or the chat open, so the state is reset before every
            // entry.
            inTheWorldWithNothingOpen();
            lineMenu(WORLD, 0, e);
            // Waits up to 3 s for the log to show <- and the command as 8 hex digits, for example
            // <- 0x00060011.
            game.waitUntil(entries[e] + " sent", 3000, () -> logged(String.format("<- 0x%08X", codes[e])));
        }
        inTheWorldWithNothingOpen();
        lineMenu(WORLD, 0, 3);                                               // the items: a submenu
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPopup().startsWith("B\u00ecnh m\u00e1u: "));

        inTheWorldWithNothingOpen();
        // Entry 7 opens the chat settings, screen 76.
        lineMenu(WORLD, 0, 7);
        game.waitForScreen(76);

        inTheWorldWithNothingOpen();
        cal.say(WORLD, -1, "Mua r\u1ebb!");                                    // "Mua rẻ!"
        game.waitUntil("Cal's line", 5000, () -> texts("broadcastMsgs").contains("Mua r\u1ebb!"));
        // Cal's line has no item, so its menu has no items entry and index 5 lands one entry
        // further on than on Bob's line.
        lineMenu(WORLD, 0, 5);                                               // block Cal (a line without items)
        assertTrue(game.waitForPopup().endsWith("Cal v\u00e0o danh s\u00e1ch \u0111en")); // "... Cal vào danh sách đen"
        game.confirmPopup();
        cal.say(WORLD, -1, "Mua r\u1ebb n\u1eefa!");
        bob.say(WORLD, -1, "V\u1eabn nghe");                                 // "Vẫn nghe"
        game.waitUntil("Bob's line", 5000, () -> texts("broadcastMsgs").contains("V\u1eabn nghe"));
        // Bob's line, sent after Cal's second one, has arrived, so Cal's line is missing because
        // it was blocked and not because it is still on its way.
        assertFalse(texts("broadcastMsgs").contains("Mua r\u1ebb n\u1eefa!"));
    }

    @Test
    public void gChatSettingsMuteTheWorldSentAsTheMaskKeptAndSentAgainAtTheNextLoad() throws Exception {
        game.press(Emulator.RIGHT_SOFT, '*');                                // the grid menu's settings
        for (int i = 0; i < 3; i++) {
            game.press(Emulator.DOWN);                                       // the 4th: chat settings
        }
        game.press(Emulator.FIRE);
        Object list = game.child(game.waitForScreen(76), 169);
        for (int i = 0; i < 4; i++) {
            game.press(Emulator.DOWN);                                       // the 5th row: the world
        }
        // Row 4 of list 169 is the world row: the rule test shows that row r is channel r + 2, and
        // 4 + 2 = 6.
        assertEquals(4, ((Number) game.read(list, "selectedIndex")).intValue());
        game.press(Emulator.FIRE);
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the system line", 5000, () -> texts("systemNotices").contains("C\u00e0i \u0111\u1eb7t chat: t\u1eaft Th\u1ebf gi\u1edbi"));
        // The saved mask has every bit set except bit 6: ~(1 << 6) = ~64 = -65.
        assertEquals(~(1 << WORLD), ((int[]) game.call("unnamed.Utils", null, "loadInts", "chatset", 1))[0]);
        bob.say(WORLD, -1, "Kh\u00f4ng nghe");                                // "Không nghe"
        bob.say(AREA, -1, "C\u00f3 nghe");                                    // "Có nghe"
        game.waitUntil("the area line", 5000, () -> texts("allMsgs").contains("C\u00f3 nghe"));
        // The area line is sent after the world one and waited for, so the world line has had time
        // to arrive and be dropped.
        assertFalse(texts("allMsgs").contains("Kh\u00f4ng nghe"));

        // chatStates is overwritten with ones, so the zero found after the reload must come from
        // the saved mask.
        game.set("unnamed.UiFormLoader", game.call("unnamed.UiFormLoader", null, "getInstance"), "chatStates", new int[] {1, 1, 1, 1, 1});
        // Logs in again through forms 20, 42 and 21; on entering, the saved mask is sent to the
        // server once more.
        game.toMenu();                                                       // log in and enter again: the load
        game.menu(1);
        game.activate(20, 51);
        game.submit("fay", "secret");
        game.activate(20, 53);
        game.activate(42, 164);
        game.activate(21, 70);
        game.press(Emulator.FIRE);
        game.waitUntil("the world again", 20000, () -> game.state() == 14 && game.object("Bob") != null);
        game.waitUntil("the mask sent again", 5000, () -> texts("systemNotices").contains("C\u00e0i \u0111\u1eb7t chat: t\u1eaft Th\u1ebf gi\u1edbi"));
        assertEquals(0, ((int[]) game.read(game.call("unnamed.UiFormLoader", null, "getInstance"), "chatStates"))[4]);
    }

    // ---- the rules ----

    @Test
    public void ruleEachKindGoesWhereTheCodeRoutesIt() throws Exception {
        // The size of allMsgs is taken before the five lines, and of those only the gang line,
        // kind 3, may add to it.
        int all = texts("allMsgs").size();
        incoming(8, 0, "Loa l\u1edbn");                                       // "Loa lớn": the marquee only
        incoming(9, 0, "Tr\u00e1i");                                          // "Trái": the left ticker
        incoming(10, 0, "Ph\u1ea3i");                                         // "Phải": the right ticker
        incoming(7, 1, "H\u1ec7 th\u1ed1ng");                                // "Hệ thống": system list and ticker
        incoming(3, 0, "Bang");                                               // the gang list and the history
        assertTrue(marquee().contains("Loa l\u1edbn"));
        assertTrue(ticker("top", "Tr\u00e1i"));
        assertTrue(ticker("bottom", "Ph\u1ea3i"));
        assertTrue(game.values(game.read(chatPanel(), "noticeQueue")).contains("H\u1ec7 th\u1ed1ng"));
        assertTrue(texts("systemNotices").contains("H\u1ec7 th\u1ed1ng"));
        assertTrue(texts("nearbyMsgs").contains("Bang"));
        assertEquals(all + 1, texts("allMsgs").size());                     // only the gang line
    }

    @Test
    public void ruleStarNIsTheArgumentInItsColourAndHashNNStaysForTheIcon() throws Exception {
        // *0 becomes the potion's name in its colour 0xFF6666, while #05 and *7 stay as text. The
        // first character after the speaker prefix carries the item's colour, and the last keeps
        // the area colour 65280, which is 0x00FF00.
        Object m = incoming(5, 0, "*0 #05 *7");
        assertEquals("\u3010Qu\u1eadn]Bob:[B\u00ecnh m\u00e1u] #05 *7", game.call("unnamed.TextLayout", m, "getWrappedText"));
        int[] colours = ((int[][]) game.call("unnamed.TextLayout", m, "getLaidOutStyles"))[0];
        assertEquals(0xFF6666, colours["\u3010Qu\u1eadn]Bob:".length()]);
        assertEquals(65280, colours[colours.length - 1]);                   // the area's colour
    }

    @Test
    public void ruleTheMaskBitOfEachSettingsRowIsItsChannel() throws Exception {
        // Rows 0 to 4 give channels 2 to 6.
        for (int row = 0; row < 5; row++) {
            assertEquals(row + 2, game.call("unnamed.PanelScreen", null, "mapKeyToSlot", row));
        }
    }

    // ---- helpers ----

    /** A line as 0x01080001 brings it, handed to the client's own handler; kind 5 has Bob's potion as argument 0. */
    private static Object incoming(int kind, int style, String text) throws Exception {
        // The 0x01080001 body holds the kind byte, the sender id, an int 0, the sender name, the
        // text, a style byte for kind 7 only, then an argument count: 1 for kind 5, with the
        // potion's name, long id 5001, a byte and colour 0xFF6666.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bytes);
        b.writeByte(kind);
        b.writeInt(bob.id());
        b.writeInt(0);
        b.writeUTF("Bob");
        b.writeUTF(text);
        if (kind == 7) {
            b.writeByte(style);
        }
        b.writeByte(kind == 5 ? 1 : 0);
        if (kind == 5) {
            b.writeUTF("B\u00ecnh m\u00e1u");
            b.writeLong(5001);
            b.writeByte(0);
            b.writeInt(0xFF6666);
        }
        // Built through game.loader, so the handler receives a ByteStream of the class the running
        // game uses.
        Object stream = game.loader.loadClass("unnamed.ByteStream").getConstructor(byte[].class).newInstance((Object) bytes.toByteArray());
        game.call("unnamed.ChatPacketHandler", game.call("unnamed.ChatPacketHandler", null, "getInstance"), "onChatPacket", 0x01080001, stream);
        // Only kind 5 returns its line, the newest in whisperMsgs.
        return kind == 5 ? line("whisperMsgs", 0) : null;
    }

    /** Opens the chat on the channel, selects line i (0 = the newest) and runs entry e of its menu (-1: none). */
    private static void lineMenu(int channel, int i, int e) throws Exception {
        openChat(channel);
        // Line i takes i + 1 presses of Down, because the first press selects the newest line.
        for (int k = 0; k <= i; k++) {
            game.press(Emulator.DOWN);
        }
        game.press(Emulator.FIRE);
        for (int k = 0; k < e; k++) {
            game.press(Emulator.DOWN);
        }
        if (e >= 0) {
            game.press(Emulator.FIRE);
        }
    }

    /** The line waits in the ticker's queue or already scrolls in its three lines. */
    private static boolean ticker(String side, String text) throws Exception {
        // Checks both the queue and the three-line array, because a line moves from one to the
        // other as the ticker scrolls.
        return game.values(game.read(chatPanel(), side + "Queue")).contains(text)
                || java.util.Arrays.asList((String[]) game.read(chatPanel(), side + "Lines")).contains(text);
    }

    private static Object chatPanel() throws Exception {
        return game.call("unnamed.ChatPanel", null, "getInstance");
    }

    private static String noticeText() throws Exception {
        Object m = game.read(chatPanel(), "currentNotice");
        return m == null ? null : (String) game.read(m, "text");
    }

    private static String marquee() throws Exception {
        StringBuilder all = new StringBuilder();
        for (Object m : game.values(game.read(chatPanel(), "marqueeQueue"))) {
            all.append(game.read(m, "text")).append('\n');
        }
        return all.toString();
    }

    // ---- helpers ----

    private static void openChat(int channel) throws Exception {
        game.press('#');
        game.waitForScreen(29);
        // Keys '1' to '8' pick channels 0 to 7, so '1' + 5 = '6' opens the area tab.
        game.press('1' + channel);
        assertEquals(channel, tab());
    }

    private static int tab() throws Exception {
        return (Integer) game.get("unnamed.ChatPanel", null, "currentTab");
    }

    private static int selected() throws Exception {
        return (Integer) game.get("unnamed.ChatPanel2", null, "selectedIndex");
    }

    private static Object line(String list, int i) throws Exception {
        return ((Object[]) game.read(game.call("unnamed.ChatPanel", null, "getInstance"), list))[i];
    }

    /** The texts of the chat history list (ChatPanel's field) as the stand-in sent them. */
    private static List<String> texts(String list) throws Exception {
        List<String> all = new ArrayList<String>();
        for (Object m : (Object[]) game.read(game.call("unnamed.ChatPanel", null, "getInstance"), list)) {
            all.add((String) game.read(m, "text"));
        }
        return all;
    }

    private static Form form(String title) throws Exception {
        // Matches the title as well as the type, because the chat screens use Forms with different
        // titles.
        game.waitUntil("the form " + title, 5000, () -> game.current() instanceof Form && title.equals(game.current().getTitle()));
        return (Form) game.current();
    }

    private static TextField text(Form form) {
        return (TextField) form.get(0);
    }

    /** Runs the form's command with this label, as its soft key's menu would. */
    private static void run(Displayable d, String label) throws Exception {
        // Both methods are reached by reflection and made accessible, so a command can be fired
        // without its soft key.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                // Gives the listener's work 300 ms before the test goes on.
                Thread.sleep(300);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static boolean logged(String text) {
        synchronized (LOG) {
            // Decodes the whole log as UTF-8 on every call; holding LOG's lock keeps a write from
            // landing halfway through the read.
            return new String(LOG.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).contains(text);
        }
    }

    /** A second player on a plain connection of its own: enters the world, talks, keeps the lines it hears. */
    private static final class Player extends RawPlayer {
        private final List<String> heard = new ArrayList<String>();

        Player(String account, String role) throws Exception {
            super(server);
            enter(account, role);
        }

        @Override
        void read(DataInputStream f) throws IOException {
            // Keeps only chat lines: the kind, then two ints skipped, then name and text, joined
            // with | in the form waitFor expects, for example 5|Fay|Ai đi săn?
            if (f.readInt() == 0x01080001) {
                int kind = f.readByte();
                f.readInt();
                f.readInt();
                String line = kind + "|" + f.readUTF() + "|" + f.readUTF();
                synchronized (heard) {
                    heard.add(line);
                }
            }
        }

        int id() {
            // Reads the id of the bob account's first role from the server's store.
            return server.accounts().account("bob").roles[0].id;
        }

        void say(int channel, int target, String text) throws Exception {
            // The 0x00080001 body holds the channel, the target role id (-1 for none), an empty
            // string, the text and another empty string.
            send(0x00080001, b -> {
                b.writeByte(channel);
                b.writeInt(target);
                b.writeUTF("");
                b.writeUTF(text);
                b.writeUTF("");
            });
        }

        void waitFor(String line) throws Exception {
            // heard is read under the same lock that read() takes when it adds a line.
            game.waitUntil("Bob to hear " + line, 5000, () -> {
                synchronized (heard) {
                    return heard.contains(line);
                }
            });
        }
    }
}
