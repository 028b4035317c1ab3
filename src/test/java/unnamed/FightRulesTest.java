/*
 * Drives the player's per-frame update, HotbarSlot clicks and the 0x01130005 dispatch against
 * static state shared in GameController, BattleManager and NetworkClient, then checks what was
 * selected, queued or stored. aPlayerAt200 runs before each test: it puts a PetBattler at (200,
 * 200) as the selected shape and clears the target and listC, so one test's selection does not
 * carry into the next. Sent commands are read back by reflection from NetworkClient's private send
 * queue. That queue is not cleared between tests, so each test records its size before acting and
 * compares counts from there.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the fighting jobs rest on: which object the player's target search takes, the
 * hotbar's own checks before a cast goes out, and the team panel read from 0x01130005.
 */
public class FightRulesTest {
    private PetBattler self;

    @Before
    public void aPlayerAt200() {
        // The player itself: when no other object qualifies, search returns this object, as the
        // range test expects.
        self = at(new PetBattler(), 200, 200);
        GameController.selectedShape = self;
        GameController.selectedObject = null;
        GameController.listC.clear();
    }

    @Test
    public void theTargetSearchTakesTheNearestObjectOfTheModesKind() {
        // Distances from (200, 200) are 20, 50, 60 and 70 px, so each mode's nearest match is a
        // different object; the Monster is never passed to search, so it is not on listC.
        BattleUnit player = at(new BattleUnit(), 220, 200);      // 20 px
        NpcEntity npc = at(new NpcEntity(), 200, 150);           // 50 px
        at(new Monster(), 260, 200);                             // 60 px
        BattleUnit redName = at(new BattleUnit(), 200, 270);     // 70 px
        // setAction(3) makes this the player that mode 2 accepts, although it is the farthest one.
        redName.setAction((byte) 3);

        assertSame(player, search(0, player, npc, redName));     // 0: anything
        assertSame(npc, search(1, player, npc, redName));        // 1: monsters, NPCs, materials
        assertSame(redName, search(2, player, npc, redName));    // 2: players with a red name
    }

    @Test
    public void aTargetIsTakenWithin90PxAndKeptUntil125() {
        // Being taken at 80 px but not at 100, then kept at 120 and dropped at 130, shows two
        // radii: one to take a target and a larger one to keep a target already selected, so the
        // order of these steps matters.
        Monster wolf = at(new Monster(), 300, 200);
        assertSame(self, search(1, wolf));                       // 100 px: not taken
        wolf.posX = 280;
        assertSame(wolf, search(1, wolf));                       // 80 px: taken
        wolf.posX = 320;
        assertSame(wolf, search(1, wolf));                       // 120 px: kept
        wolf.posX = 330;
        assertSame(self, search(1, wolf));                       // 130 px: dropped
    }

    @Test
    public void aSkillIsRefusedUntilItsCoolDownRunsOut() throws Exception {
        // The skill is a targeted one, so an object 20 px away is selected before the click.
        GameController.selectedObject = at(new Monster(), 220, 200);
        HotbarSlot strike = skill(102, 3, false);
        int before = sent().size();
        strike.onClick();
        // Each accepted cast queues two commands, the position and then the cast, so the cast code
        // sits at index before + 1.
        assertEquals("the position and the cast go out", before + 2, sent().size());
        assertEquals(0x00040003, (int) sent().get(before + 1));

        // With a cool-down of 3 frames, clicks in frames 0, 1 and 2 are refused and each tick
        // counts one frame down; the fourth click goes out and adds two more commands.
        strike.startCooldown();                                  // the server's answer (0x01050006)
        for (int frame = 0; frame < 3; frame++) {
            strike.onClick();
            // flashRed is private, so it is read by reflection; it shows that each refusal is
            // signalled on the slot itself.
            assertTrue(flag(strike, "flashRed"));
            assertEquals("refused in frame " + frame, before + 2, sent().size());
            strike.tick();
        }
        strike.onClick();
        assertEquals(before + 4, sent().size());
    }

    @Test
    public void aSharedSkillHoldsTheOtherSharedOnesFor12Frames() throws Exception {
        GameController.selectedObject = at(new Monster(), 220, 200);
        // BattleManager keeps one static skill list, so it is emptied before the three slots are
        // added.
        BattleManager.clearSkills();
        HotbarSlot strike = skill(102, 3, true);
        HotbarSlot heal = skill(103, 3, true);
        HotbarSlot attack = skill(101, 3, false);
        BattleManager.addSkill(strike);
        BattleManager.addSkill(heal);
        BattleManager.addSkill(attack);
        strike.onClick();
        int sentBefore = sent().size();
        // Each pass calls disposeSkills once, one frame of the shared hold, and heal must stay
        // refused for all 12 passes after strike's cast.
        for (int frame = 0; frame < 12; frame++) {
            heal.onClick();
            assertEquals("held in frame " + frame, sentBefore, sent().size());
            BattleManager.disposeSkills();
        }
        // sentBefore + 4 counts two commands for attack and two for heal, once the hold has run
        // out.
        attack.onClick();                                        // not shared: never held
        heal.onClick();
        assertEquals(sentBefore + 4, sent().size());
    }

    @Test
    public void theTeamPanelTakesItsRowsFrom0x01130005() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bytes);
        // The row count byte comes first, then each row in the order row() writes it, then a
        // single boolean for whether the player leads the team.
        b.writeByte(2);
        row(b, true, "Bob", true, 1, 3, 120, 90);
        row(b, false, "Ann", false, 2, 1, 100, 100);
        b.writeBoolean(true);                                    // the player leads

        PacketDispatcher.getInstance().dispatch(0x01130005, new ByteStream(bytes.toByteArray()));
        assertEquals(2, BattleManager.slotCount);
        assertArrayEquals(new String[] {"Bob", "Ann"}, BattleManager.slotLabels);
        assertArrayEquals(new boolean[] {true, false}, BattleManager.slotHighlighted);
        assertArrayEquals(new boolean[] {true, false}, BattleManager.slotActive);  // the leader's icon
        // School 1 maps to icon 67 and school 2 to 65, so the icon is looked up from the school
        // rather than being the school number plus a fixed offset.
        assertArrayEquals(new int[] {67, 65}, BattleManager.slotIcons);            // schools 1, 2
        assertArrayEquals(new int[] {3, 1}, BattleManager.slotLevels);
        assertArrayEquals(new int[] {120, 100}, BattleManager.slotValues);         // the bars' max
        assertArrayEquals(new int[] {90, 100}, BattleManager.slotMaxValues);       // and their HP
        // The trailing true for the player's leadership leaves the player's PetBattler paused.
        assertTrue(self.isPaused());
    }

    /**
     * Writes one team row in the order the 0x01130005 handler reads it: bright flag, UTF name,
     * leader flag, school byte, then level, max HP and HP as ints.
     */
    private static void row(DataOutputStream b, boolean bright, String name, boolean leader, int school, int level,
            int maxHp, int hp) throws IOException {
        b.writeBoolean(bright);
        b.writeUTF(name);
        b.writeBoolean(leader);
        b.writeByte(school);
        b.writeInt(level);
        b.writeInt(maxHp);
        b.writeInt(hp);
    }

    /**
     * Sets the position and returns the same object with its own type, so a test can place an
     * object and keep a reference to it in one step.
     */
    private static <T extends GameObject> T at(T object, int x, int y) {
        object.posX = x;
        object.posY = y;
        return object;
    }

    /** One frame of the player's update with the others on the map, in this target mode; what it selects. */
    private GameObject search(int mode, GameObject... others) {
        // setSideIcon sets the target mode (0, 1 or 2). listC is rebuilt through insertByDistance
        // on every call, so only the passed objects are candidates, and then one update of self
        // runs the search.
        BattleManager.setSideIcon(mode);
        GameController.listC.clear();
        for (GameObject o : others) {
            GameController.insertByDistance(o);
        }
        self.update();
        return GameController.selectedObject;
    }

    /** A targeted hotbar skill (as 0x0104000E makes it) with a cool-down of this many frames. */
    private static HotbarSlot skill(int id, int frames, boolean shared) {
        // Sub-state 1 and value 40 make the slot a targeted skill; setBusy(shared) puts it under
        // the common hold that disposeSkills counts down.
        HotbarSlot slot = new HotbarSlot();
        slot.setSkillId(id);
        slot.setSubState(1);
        slot.setValue(40);
        slot.setCooldownMax(frames);
        slot.setBusy(shared);
        return slot;
    }

    /** The codes of the commands the client queued to send. */
    private static List<Integer> sent() throws Exception {
        // sendQueue is private. Each entry is a queued frame whose bytes 4 to 7 hold the
        // big-endian command code after a 4-byte length.
        Field queue = NetworkClient.class.getDeclaredField("sendQueue");
        queue.setAccessible(true);
        EffectQueue frames = (EffectQueue) queue.get(NetworkClient.getInstance());
        List<Integer> codes = new ArrayList<Integer>();
        for (int i = 0; i < frames.getSize(); i++) {
            byte[] f = (byte[]) frames.getAt(i);
            // For example, 0x00040003 is stored as the bytes 00 04 00 03, which give (0 << 24) |
            // (4 << 16) | (0 << 8) | 3.
            codes.add(((f[4] & 0xFF) << 24) | ((f[5] & 0xFF) << 16) | ((f[6] & 0xFF) << 8) | (f[7] & 0xFF));
        }
        return codes;
    }

    private static boolean flag(HotbarSlot slot, String name) throws Exception {
        Field f = HotbarSlot.class.getDeclaredField(name);
        f.setAccessible(true);
        // Unboxes the private boolean field; a name that does not exist makes the lookup throw and
        // fails the test.
        return (Boolean) f.get(slot);
    }
}
