package view.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.AccountStore;
import standin.StandInServer;

/**
 * Targets and fighting against the stand-in's map 1 (20×20 tiles of 24 px): the entry at tile
 * 4,5 with the village chief at 6,3 and the herb at 5,12 west of the wall in column 10; the wolf
 * (60 HP) wandering round 14,6 east of it. The skills: 101 the attack (keys 1 and fire), 102 the
 * strike (key 2, 10 MP, 3 s), 103 the heal (key 3), the potion 5001 (key 4; key 1 of page 2),
 * the target-mode switch (key 8) and the page switch (key 9).
 *
 * Each test starts in the world with nothing open, auto battle off and target mode 1, and puts
 * the player where it needs to be (the village entry or by the wolf); the tests are run in name
 * order only so that they walk less.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightJobsTest {
    private static final int TILE = 24;
    private static final String CHIEF = "Tr\u01b0\u1edfng l\u00e0ng";   // "Trưởng làng"
    private static final String WOLF = "S\u00f3i hoang";                // "Sói hoang"
    private static final String HERB = "Th\u1ea3o d\u01b0\u1ee3c";      // "Thảo dược"
    private static StandInServer server;
    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0, 0, null);
        server.accounts().addAccount("fay", "secret");
        server.accounts().addAccount("bob", "secret");
        game = Emulator.startWithNewRole(server.accountPort(), "fay", "secret", "Fay");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void inTheWorldWithNothingOpen() throws Exception {
        game.waitForTheWorld();
        game.waitUntil("the player alive", 8000, () -> !(Boolean) game.read(self(), "paused"));
        game.closeWhatIsOpen();
        if ((Boolean) game.read(self(), "locked")) {
            game.press('0');
            game.waitUntil("auto battle off", 3000, () -> !(Boolean) game.read(self(), "locked"));
        }
        game.call("unnamed.BattleManager", null, "setSideIcon", 1);
    }

    // ---- the jobs ----

    @Test
    public void aPotionFromTheHotbarsSecondPageHeals() throws Exception {
        byTheWolf();
        Object me = self();
        int full = hp(me);
        for (int i = 0; i < 10 && hp(me) == full; i++) {
            game.press(Emulator.FIRE);      // the wolf hits back whoever hits it
            game.within(2500, () -> hp(me) < full);
        }
        assertTrue("the wolf hit back", hp(me) < full);

        game.press('9');                    // page 2: the potion in its first place
        assertEquals(5001, skillAt(0));
        int potions = slotInt(slot(5001), "stackCount");
        int hurt = hp(me);
        game.press('1');
        game.waitUntil("the stack down by one", 3000, () -> slotInt(slot(5001), "stackCount") == potions - 1);
        game.waitUntil("HP up", 3000, () -> hp(me) > hurt);
        game.press('9');                    // and back to page 1
        assertEquals(101, skillAt(0));
    }

    @Test
    public void attackAMonsterUntilItDiesCastASkillAndSeeTheCoolDownRefuseOne() throws Exception {
        Object wounded = byTheWolf();
        // A wolf hit in the test before is finished first, so that the strike below finds one alive.
        for (int i = 0; i < 30 && hp(wounded) < 60 && !(Boolean) game.read(wounded, "paused"); i++) {
            game.press(Emulator.FIRE);
        }
        game.waitUntil("a wolf at full HP", 20000, () -> !game.objects().contains(wounded) || hp(wounded) == 60);
        Object wolf = byTheWolf();
        Object me = self();
        int full = hp(wolf);
        for (int i = 0; i < 10 && hp(wolf) == full; i++) {
            game.press(Emulator.FIRE);
            game.within(1500, () -> hp(wolf) < full);
        }
        int dealt = full - hp(wolf);
        assertTrue("the wolf was hit", dealt > 0);
        game.waitUntil("the damage number over the wolf", 1000, () -> popup(dealt, 0, 1));

        int mp = mp(me);
        int hit = hp(wolf);
        game.press('2');
        game.waitUntil("the strike's cool-down and MP", 3000, () -> slotInt(slot(102), "state") == 2 && mp(me) < mp);
        game.waitUntil("the strike's damage", 3000, () -> hp(wolf) < hit);
        Object canvas = game.get("view.canvas.GameCanvas", null, "instance");
        game.call("view.canvas.GameCanvas", canvas, "keyPressed", (int) '2');
        try {
            game.waitUntil("the refusal's red flash", 1000, () -> (Boolean) game.get("unnamed.HotbarSlot", slot(102), "flashRed"));
        } finally {
            game.call("view.canvas.GameCanvas", canvas, "keyReleased", (int) '2');
        }
        Thread.sleep(500);
        assertTrue("no second strike spent MP", mp(me) >= mp - 10);

        for (int i = 0; i < 30 && !(Boolean) game.read(wolf, "paused"); i++) {
            game.press(Emulator.FIRE);
        }
        assertEquals(0, hp(wolf));
        game.waitUntil("the death played out and the wolf gone", 5000,
                () -> (Boolean) game.read(wolf, "finished") && !game.objects().contains(wolf));
    }

    @Test
    public void autoBattleOnAndOffWithKeyZero() throws Exception {
        Object wolf = byTheWolf();
        Object me = self();
        int full = hp(wolf);
        game.press('0');
        game.waitUntil("auto battle on", 3000, () -> (Boolean) game.read(me, "locked"));
        game.waitUntil("the wolf fought without a key", 10000, () -> hp(wolf) < full);
        game.press('0');
        game.waitUntil("auto battle off", 3000, () -> !(Boolean) game.read(me, "locked"));
    }

    @Test
    public void buffIconFromThePotionAndTheBoxCountdown() throws Exception {
        Object buffs = game.call("unnamed.BuffState", null, "getInstance");
        assertTrue("the box shows", (Boolean) game.read(buffs, "active"));
        assertEquals(1, ((Number) game.read(buffs, "slot")).intValue());
        int left = secondsLeft(buffs);
        game.waitUntil("the countdown to run", 2500, () -> secondsLeft(buffs) < left);

        game.waitUntil("no buff from before", 12000, () -> !(Boolean) game.read(buffs, "hasBuff")
                && slotInt(slot(5001), "state") == 0);
        game.press('4');
        game.waitUntil("the buff icon", 3000, () -> (Boolean) game.read(buffs, "hasBuff"));
        game.waitUntil("the buff in the own frame", 3000, () -> ((int[]) game.read(self(), "statsB"))[0] == 62);
    }

    @Test
    public void chooseATargetWithStarAndTapAndSwitchTheTargetMode() throws Exception {
        inTheVillage();
        try (RawPlayer bob = new RawPlayer(server, "bob", "Bob")) {
            bob.walkTo(px(4), px(7)); // 48 px below the player, nearer than the chief (68 px)
            game.waitUntil("Bob below", 10000, () -> game.object("Bob") != null && !(Boolean) game.read(game.object("Bob"), "isMoving")
                    && game.field(game.object("Bob"), "posY") > px(6));
            Object other = game.object("Bob");
            Object chief = game.object(CHIEF);
            game.waitUntil("mode 1 picks the chief, not the nearer player", 5000, () -> selected() == chief);
            game.press('*');
            assertSame(other, selected());
            game.press('*');
            assertSame(chief, selected());

            game.press(Emulator.LEFT_SOFT);     // the function menu; its 7th entry: the target mode
            game.press('7');
            Object list = game.child(game.waitForScreen(83), 172);
            pickRow(list, 0);
            assertEquals(0, sideIcon());
            pickRow(list, 1);
            assertEquals(1, sideIcon());
            game.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
            game.waitUntil("the form and the menu closed", 3000, () -> game.screen(83) == null
                    && !(Boolean) game.call("unnamed.SelectionMenu", game.get("unnamed.BattleManager", null, "npcMenuList"), "isVisible"));

            game.tapWorld(game.field(other, "posX"), game.field(other, "posY"));
            assertSame(other, selected());
        }
    }

    @Test
    public void gatherTheHerbAndSeeTheResult() throws Exception {
        inTheVillage();
        game.waitUntil("the herb", 25000, () -> game.object(HERB) != null);
        Object herb = game.object(HERB);
        game.tapWorld(game.field(herb, "posX"), game.field(herb, "posY") - 8);
        game.waitUntil("the gathering bar", 10000, () -> (Boolean) game.read(hud(), "messageVisible"));
        assertEquals("Mua l\u1ea1i", game.read(hud(), "messageText"));
        Object result = game.waitForScreen(31);
        game.waitUntil("the herb in the result", 3000, () -> ((int[]) game.read(game.child(result, 90), "itemIds"))[0] == 6001);
        assertTrue("the herb left the map", !game.objects().contains(herb));
        assertTrue(game.waitForPopup().startsWith("Khai th\u00e1c \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh")); // "gathering done"
        game.confirmPopup();
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the result closed", 3000, () -> game.screen(31) == null);
    }

    @Test
    public void strengthenAtTheForgeWithItsBarAndInterrupt() throws Exception {
        inTheVillage();
        Object chief = game.object(CHIEF);
        game.tapWorld(game.field(chief, "posX"), game.field(chief, "posY"));
        game.activate(4, 7);                             // the chief's dialog: its first row, the forge
        Object forge = game.waitForScreen(16);
        String before = text(game.child(forge, 5));     // "Kiếm sắt +N"
        int level = Integer.parseInt(before.substring(before.lastIndexOf('+') + 1));
        game.press(Emulator.FIRE);                       // the weapon in grid 93
        game.waitForScreen(19);
        game.press(Emulator.RIGHT, Emulator.FIRE);       // +2
        game.waitUntil("the bar", 3000, () -> (Boolean) game.read(hud(), "messageVisible"));
        game.waitUntil("one level up", 5000, () -> text(game.child(forge, 5)).endsWith("+" + (level + 1)));
        game.waitUntil("the next bar", 3000, () -> (Boolean) game.read(hud(), "messageVisible"));
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the forge closed", 3000, () -> game.screen(16) == null);
        assertTrue("interrupted", (Boolean) game.read(hud(), "messageInterrupted"));
        Thread.sleep(2500);                              // a bar's time: nothing more goes out

        game.tapWorld(game.field(chief, "posX"), game.field(chief, "posY"));
        game.activate(4, 7);
        Object again = game.waitForScreen(16);
        assertTrue(text(game.child(again, 5)).endsWith("+" + (level + 1)));
        game.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void teamPanelShowsTheMateAndItsHp() throws Exception {
        onMapOneWest();
        RawPlayer bob = new RawPlayer(server, "bob", "Bob");
        AccountStore.Role fay = server.accounts().account("fay").roles[0];
        server.accounts().formTeam(fay, server.accounts().account("bob").roles[0]);
        try {
            game.press(Emulator.RIGHT_SOFT);
            game.waitUntil("the grid menu", 3000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
            game.press('6');
            game.waitUntil("the team panel", 5000, () -> slotCount() == 1);
            assertEquals("Bob", ((String[]) game.get("unnamed.BattleManager", null, "slotLabels"))[0]);
            assertEquals(100, teamHp());
            assertTrue("the player leads", (Boolean) game.call("unnamed.PetBattler", self(), "isPaused"));

            // Bob's hit may kill a wolf wounded before; then he tries the one that comes back
            for (int i = 0; i < 4 && teamHp() == 100; i++) {
                game.waitUntil("the wolf", 10000, () -> game.object(WOLF) != null);
                Object wolf = game.object(WOLF);
                bob.walkTo(game.field(wolf, "posX") - 20, game.field(wolf, "posY"));
                bob.cast(game.field(wolf, "typeId"), 101);
                game.within(6000, () -> teamHp() < 100);
            }
            assertTrue("Bob's HP down in the panel", teamHp() < 100);
            bob.close();
            game.waitUntil("the panel cleared when Bob left", 5000, () -> slotCount() == 0);
        } finally {
            bob.close();
            server.accounts().disbandTeam(fay);
        }
    }

    /** The HP the team panel's first row shows (its bar's fill). */
    private static int teamHp() throws Exception {
        return ((int[]) game.get("unnamed.BattleManager", null, "slotMaxValues"))[0];
    }

    // ---- where the tests start ----

    /** At map 1's entry (tile 4,5), by the world map unless the player stands there. */
    private static void inTheVillage() throws Exception {
        if (role().map() != 1 || game.field(self(), "posX") != px(4) || game.field(self(), "posY") != px(5)) {
            travelTo(1);
        }
    }

    /** Anywhere on map 1 west of the wall, where the wolf neither reaches nor chases the player. */
    private static void onMapOneWest() throws Exception {
        if (role().map() != 1 || game.field(self(), "posX") > 10 * TILE) {
            travelTo(1);
        }
    }

    /**
     * East of map 1's wall, the wolf alive and chosen by the target search: from map 2's gate
     * (to tile 15,10 of map 1), then up to tile 15,6, which is within 90 px of every tile the
     * wolf wanders on.
     */
    private static Object byTheWolf() throws Exception {
        if (role().map() != 1 || game.field(self(), "posX") < 10 * TILE) {
            if (role().map() != 2) {
                travelTo(2);
            }
            game.tapWorld(px(2), px(4));
            game.waitUntil("map 1 from map 2's gate", 20000, () -> role().map() == 1 && game.scene() == 3
                    && game.field(self(), "posX") == px(15) && game.object(WOLF) != null);
            Object canvas = game.get("view.canvas.GameCanvas", null, "instance");
            game.call("view.canvas.GameCanvas", canvas, "keyPressed", Emulator.UP);
            try {
                game.waitUntil("tile 15,6", 5000, () -> game.field(self(), "posY") <= px(6));
            } finally {
                game.call("view.canvas.GameCanvas", canvas, "keyReleased", Emulator.UP);
            }
        }
        game.waitUntil("the wolf chosen", 15000, () -> selected() != null && selected() == game.object(WOLF));
        return selected();
    }

    /** The grid menu's map entry opens the world map (screen 48); a node's menu travels there. */
    private static void travelTo(int map) throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        game.waitUntil("the grid menu", 5000, () -> (Boolean) game.get("unnamed.BattleManager", null, "menuVisible"));
        game.press('9');
        Object list = game.get("unnamed.BattleManager", null, "mainMenuList");
        game.waitUntil("the map menu", 5000, () -> (Boolean) game.call("unnamed.SelectionMenu", list, "isVisible"));
        game.press(Emulator.FIRE);
        game.waitForScreen(48);
        game.press(map == 1 ? Emulator.LEFT : Emulator.RIGHT, Emulator.FIRE, Emulator.FIRE);
        int col = map == 1 ? 4 : 5; // the entries: 4,5 and 5,5
        game.waitUntil("map " + map, 20000, () -> role().map() == map && game.scene() == 3
                && game.field(self(), "posX") == px(col) && game.field(self(), "posY") == px(5)
                && game.object(map == 1 ? "R\u1eebng S\u01b0\u01a1ng M\u00f9" : "L\u00e0ng T\u00e2n Th\u1ee7") != null);
    }

    // ---- what the client shows ----

    private static int px(int tile) {
        return tile * TILE + TILE / 2;
    }

    private static AccountStore.Role role() {
        return server.accounts().account("fay").roles[0];
    }

    private static Object self() throws Exception {
        return game.get("unnamed.GameController", null, "selectedShape");
    }

    private static Object selected() throws Exception {
        return game.get("unnamed.GameController", null, "selectedObject");
    }

    private static Object hud() throws Exception {
        return game.call("unnamed.BattleManager", null, "getInstance");
    }

    private static int sideIcon() throws Exception {
        return (Integer) game.call("unnamed.BattleManager", null, "getSideIcon");
    }

    private static int slotCount() throws Exception {
        return (Integer) game.get("unnamed.BattleManager", null, "slotCount");
    }

    /** A unit's HP as its frame shows it. */
    private static int hp(Object unit) throws Exception {
        return (Integer) game.call("unnamed.GameObject", unit, "getHp");
    }

    /** A unit's MP as its frame shows it (the HUD reads it with getMaxHp). */
    private static int mp(Object unit) throws Exception {
        return (Integer) game.call("unnamed.GameObject", unit, "getMaxHp");
    }

    private static Object slot(int skillId) throws Exception {
        return game.call("unnamed.BattleManager", null, "findSkillById", skillId);
    }

    private static int slotInt(Object slot, String name) throws Exception {
        return ((Number) game.get("unnamed.HotbarSlot", slot, name)).intValue();
    }

    /** The skill id in this place (0-8, keys 1-9) of the hotbar page shown, 0 when empty. */
    private static int skillAt(int place) throws Exception {
        Object slot = ((Object[]) game.get("unnamed.BattleManager", null, "activeSlots"))[place];
        return slot == null ? 0 : slotInt(slot, "skillId");
    }

    private static boolean popup(int value, int... kinds) throws Exception {
        Object effects = game.get("unnamed.BattleManager", null, "effects");
        for (Object p : game.values(game.get("unnamed.FloatingTextLayer", effects, "pendingPopups"))) {
            for (int kind : kinds) {
                if (((Number) game.read(p, "value")).intValue() == value && ((Number) game.read(p, "kind")).intValue() == kind) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int secondsLeft(Object buffs) throws Exception {
        return ((Number) game.read(buffs, "minutes")).intValue() * 60 + ((Number) game.read(buffs, "seconds")).intValue();
    }

    private static String text(Object label) throws Exception {
        return (String) game.call("unnamed.AccountPanel", label, "getText");
    }

    /** Moves a list's selection to the row with the arrows and picks it with fire. */
    private static void pickRow(Object list, int row) throws Exception {
        for (int i = 0; i < 5 && ((Number) game.read(list, "selectedIndex")).intValue() != row; i++) {
            game.press(((Number) game.read(list, "selectedIndex")).intValue() < row ? Emulator.DOWN : Emulator.UP);
        }
        assertEquals(row, ((Number) game.read(list, "selectedIndex")).intValue());
        game.press(Emulator.FIRE);
    }
}
