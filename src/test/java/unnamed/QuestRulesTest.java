package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import view.canvas.GameCanvas;

/**
 * The rules the NPC, quest and tutorial jobs rest on: the quest-mark codes of 0x010F0001 and the
 * tutorial's steps (each moves on only on its key, and after the first only over an open
 * screen, and sends its command).
 */
public class QuestRulesTest {
    @Before
    public void nothingOpenNothingSent() throws Exception {
        GameController.listA.clear();
        SceneManager.getInstance().clear();
        GameCanvas.setInputLocked(false);
        GameCanvas.clearKeys();
        queue().clear();
    }

    private static EffectQueue queue() throws Exception {
        Field f = NetworkClient.class.getDeclaredField("sendQueue");
        f.setAccessible(true);
        return (EffectQueue) f.get(NetworkClient.getInstance());
    }

    /** The command of the next frame sent (after its length), or -1 when none was. */
    private static int sent() throws Exception {
        byte[] frame = (byte[]) queue().pollFirst();
        if (frame == null) {
            return -1;
        }
        ByteStream in = new ByteStream(frame);
        in.readInt();
        return in.readInt();
    }

    private static void openAScreen(int id) {
        PanelScreen screen = new PanelScreen((short) 0, (short) 0, (short) 240, (short) 320);
        screen.screenId = id;
        SceneManager.getInstance().pushScene(screen);
    }

    private static void key(int key) {
        GameCanvas.pressKey(key);
        TutorialGuide.getInstance().handleInput();
        GameCanvas.clearKeys();
    }

    @Test
    public void questMarkCodesBecomeNpcStatesAndUnlistedNpcsLoseTheirs() {
        int[] codes = {1, 2, 3, 4, 5, 6, 7};
        int[] states = {1, 4, 2, 5, 3, 6, 0}; // 1-3 draw "!", 4-6 "?"; an unknown code none
        ByteStream marks = new ByteStream();
        marks.writeInt(codes.length);
        NpcEntity[] npcs = new NpcEntity[codes.length + 1];
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new NpcEntity();
            npcs[i].typeId = 100 + i;
            npcs[i].setState(3);
            GameController.listA.addLast(npcs[i]);
            if (i < codes.length) {
                marks.writeInt(100 + i);
                marks.writeByte((byte) codes[i]);
            }
        }
        ProtocolHandler.getInstance().handleMessage(0x010F0001, new ByteStream(marks.toByteArray()));
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + codes[i], states[i], npcs[i].getState());
        }
        assertEquals("not listed", 0, npcs[codes.length].getState());
    }

    @Test
    public void theQuestTutorialMovesOnOnlyOnFireAndOverItsScreens() throws Exception {
        TutorialGuide t = TutorialGuide.getInstance();
        t.setMode(0);
        assertTrue(t.isActive());
        key(13);
        assertEquals("another key does nothing", -1, sent());
        key(14);
        assertEquals(0x001E0003, sent());
        key(14);
        assertEquals("locked until the guide's dialog shows", -1, sent());
        openAScreen(4);
        key(14);
        assertEquals(0x000F0004, sent());                         // the quest's page, int 1
        assertFalse("the dialog closed", SceneManager.getInstance().isActive());
        openAScreen(13);
        key(14);                                                  // the option "Chấp nhận và tìm đường"
        assertEquals(-1, sent());
        key(14);
        assertEquals(0x000F000A, sent());                         // take it and find the way
        openAScreen(4);                                           // the NPC's dialog on arrival
        key(14);
        assertEquals(0x000F0005, sent());
        openAScreen(14);
        key(14);                                                  // the option "Với nhiệm vụ"
        key(14);
        assertEquals(0x000F0002, sent());                         // hand it in: the end
        assertFalse(t.isActive());
    }

    @Test
    public void theBagTutorialOpensTheMenuOnTheRightSoftKeyAndTheBagOnFire() throws Exception {
        TutorialGuide t = TutorialGuide.getInstance();
        t.setMode(1);
        key(14);
        assertFalse("the right soft key comes first", BattleManager.menuVisible);
        key(18);
        assertTrue(BattleManager.menuVisible);
        assertEquals(1, BattleManager.menuRow);                   // cell (1, 1): "5 ba lô"
        assertEquals(1, BattleManager.menuCol);
        key(14);
        assertFalse(BattleManager.menuVisible);
        assertEquals(0x00060001, sent());                          // the bag
        GameCanvas.hideWaiting();
        t.setMode(1);                                             // started again: its first step
        key(18);
        assertTrue(BattleManager.menuVisible);
        BattleManager.closeMenu();
    }
}
