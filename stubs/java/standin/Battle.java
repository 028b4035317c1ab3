// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.AccountStore.Role;
import standin.GameMap.Thing;
import standin.Skills.Skill;

/**
 * Targets and fighting in the world: the stand-in keeps the monsters' HP and each player's HP,
 * MP, level and experience (Fighter), and answers an attack, a cast, an item use, a gathering and
 * auto battle with results it computes from its own numbers. Monsters hit back the player who
 * attacks them, die, and come back; players die and come back too. Also the potion's buff, the
 * gift-box countdown and the team panel of the HUD.
 *
 * Every method runs under the world's lock (World, this object's one lock), like World's own
 * steps, and sends what the step causes to every client on the map inside it. The client
 * chooses its target itself (PetBattler.update, the * key, a tap); the server only hears the
 * target's id when the player acts on it.
 */
final class Battle {
    // client -> server
    static final int CAST = 0x00040003;        // int target id, int skill id (0 = gather), byte facing
    static final int TARGET_MODE = 0x00040033; // byte mode: 0 anything, 1 monsters/NPCs/materials, 2 players
    static final int AUTO_ON = 0x001F0006;     // key 0
    static final int AUTO_OFF = 0x001F0007;    // key 0 or a tap while locked; also sent before every item use
    static final int AUTO_ATTACK = 0x001F0008; // int target id: a locked client, every frame it acts on a monster
    static final int USE_ITEM = 0x00150004;    // int item id (a hotbar item slot)
    static final int PAGE = 0x00150008;        // byte page: the client switched its hotbar page already
    static final int TEAM = 0x0013000A;        // the grid menu's "6 quân đội"; the client shows the waiting mark
    static final int SCREEN_31_CLOSED = 0x00090017; // the right soft key on screen 31; the client waits
    // server -> client
    static final int DEFAULT_ATTACK = 0x0104000D;
    static final int SKILL_LIST = 0x0104000E;
    static final int HOTBAR = 0x0104000A;
    static final int SLOT_UPDATE = 0x0104000F;
    static final int EXP_STRIP = 0x01040011;   // short 0..1920: the strip above the hotbar
    static final int EXP_BAR = 0x01040013;     // byte 0..10: barXP under the own frame (flashes at 10)
    static final int LOCKED = 0x01040020;      // auto battle on (PetBattler.setLocked(true): target mode 1)
    static final int NEXT_TARGET = 0x01040021; // PetBattler.selectNextTarget
    static final int UNLOCKED = 0x01040022;    // auto battle off (the target mode from before comes back)
    static final int HP = 0x01050005;          // byte kind, int id, int maxHp, int hp, int maxMp, int mp
    static final int ACTED = 0x01050006;       // byte kind, int actor, int target, byte hit, byte effect, byte facing, int skill
    static final int NUMBER = 0x01050007;      // byte kind, int id, byte style, int value: the number over the unit
    static final int DEATH = 0x01050009;       // byte kind, int id
    static final int LEVEL = 0x0105000B;       // byte kind, int id, short level
    static final int ICONS = 0x0105000D;       // byte kind, int id, byte 5, 5 icons, byte 5, 5 icons (frame rows)
    static final int REVIVE = 0x01050013;      // byte kind (0, 1), int id
    static final int NOTICE = 0x01060019;      // UTF: a notice sliding in above the hotbar
    static final int EXP_NOTICE = 0x0106001B;  // int: "+N" with icon 133
    static final int BUFF = 0x01090001;        // byte 1 on, 0 off: the blinking buff icon (itemIcons 62)
    static final int BOX = 0x01090020;         // byte kind, byte slot (1 shows the countdown), int seconds
    static final int GATHER_RESULT = 0x010B002E; // fills screen 31 (board 90, field 91), then a popup
    static final int TEAM_LIST = 0x01130005;
    static final int TEAM_CLEARED = 0x01130009;
    static final int TEAM_MEMBER = 0x0113000B; // UTF name, int level, int hp, int maxHp
    static final int TEAM_HP = 0x0113000C;     // UTF name, int hp, int maxHp

    // the kind byte of the unit messages
    static final int SELF = 0;
    static final int PLAYER = 1;
    static final int MONSTER = 2;

    // number styles (FloatingTextLayer): 0 white, 1 white big (shakes the screen), 4 red, 6 green, 8 "Bỏ lỡ"
    static final int HIT = 0;
    static final int CRITICAL = 1;
    static final int HURT = 4;
    static final int HEALED = 6;
    static final int MISSED = 8;

    static final int HIT_EFFECT = 0;           // /effect/effect_0 action played on the unit hit; -1 none
    static final int REACH_SLACK = 2 * GameMap.TILE;
    static final int MONSTER_BACK_MS = 8000;
    static final int MATERIAL_BACK_MS = 20000;
    static final int MONSTER_HIT_MS = 2000;
    static final int MONSTER_REACH = 96;       // px, a monster hits its foe within this
    static final int MONSTER_GIVES_UP = 160;   // px, and forgets it beyond this
    static final int REVIVE_MS = 5000;
    static final int GATHER_MS = 2400;         // also the gather time of the material record
    static final int BUFF_MS = 10000;
    static final int FIRST_BOX_S = 30;
    static final int NEXT_BOX_S = 120;

    private final World world;
    private final AccountStore store;
    private final Random random = new Random();

    Battle(World world, AccountStore store) {
        this.world = world;
        this.store = store;
    }

    // ---- what the client sends ----

    /**
     * The first load of the world is over (after 0x01030006): the skills and hotbar (the default
     * attack first, as the list's end selects it; the list before the layout, which looks its ids
     * up), the experience bars and the gift box.
     */
    void enterWorld(GameConnection c) {
        synchronized (world) {
            Fighter f = c.fighter();
            c.sendQuietly(DEFAULT_ATTACK, Skills.defaultAttack(), "default attack " + Skills.ATTACK);
            c.sendQuietly(SKILL_LIST, Skills.list(f.potions), "skill list: " + Skills.ALL.length + " slots, "
                    + f.potions + " potions");
            c.sendQuietly(HOTBAR, Skills.layout(c.role(), f.page), "hotbar layout, page " + (f.page + 1));
            experience(c);
            f.boxAt = now() + FIRST_BOX_S * 1000L;
            c.sendQuietly(BOX, box(0, FIRST_BOX_S), "gift box, opens in " + FIRST_BOX_S + " s");
        }
    }

    /**
     * 0x00040003 with a skill: the default attack or a hotbar skill on the target. Skill 0 is
     * the gathering of a material. Refused (nothing happens) when the player is dead, the skill
     * cools down, MP is short (with a notice) or the target is no monster in reach (nor a player
     * in reach on a map that is no peace node, whose name the client was sent red: World).
     */
    void cast(GameConnection c, int targetId, int skillId) {
        synchronized (world) {
            if (skillId == 0) {
                gather(c, targetId);
                return;
            }
            Fighter f = c.fighter();
            Role r = c.role();
            Skill s = Skills.byId(skillId);
            long now = now();
            if (s == null || (s.type != Skills.TARGETED && s.type != Skills.AT_ONCE)) {
                refuse(c, "skill " + skillId + " is no skill", null);
            } else if (f.dead) {
                refuse(c, s.name + ": dead", null);
            } else if (now < readyAt(f, s.id)) {
                refuse(c, s.name + ": cools down", null);
            } else if (f.mp < s.mp) {
                refuse(c, s.name + ": MP " + f.mp + " < " + s.mp,
                        "Kh\u00f4ng \u0111\u1ee7 MP cho " + s.name); // "Không đủ MP cho ..."
            } else if (s.type == Skills.AT_ONCE) {
                log(c, s.name + " on itself");
                spend(c, s, now);
                toMap(r.map(), c, ACTED, k -> acted(k, r.id, r.id, 3, -1, c.facing(), s.id), s.name + " by " + r.id);
                heal(c, s.min);
            } else {
                Thing t = monster(r.map(), targetId);
                GameConnection foe = t == null ? foe(c, targetId, s.range) : null;
                if (foe != null) {
                    spend(c, s, now);
                    strike(c, foe, s, now);
                } else if (t == null) {
                    refuse(c, s.name + ": " + targetId + " is no monster on map " + r.map(), null);
                } else if (!near(r, t, s.range)) {
                    refuse(c, s.name + ": monster " + t.id + " out of reach", null);
                } else {
                    spend(c, s, now);
                    hit(c, t, s, now);
                }
            }
        }
    }

    /** 0x001F0008: the locked client acts on a monster; the same as the default attack on it. */
    void autoAttack(GameConnection c, int targetId) {
        synchronized (world) {
            if (!c.fighter().auto) {
                refuse(c, "auto attack while auto battle is off", null);
                return;
            }
        }
        cast(c, targetId, Skills.ATTACK);
    }

    /** 0x001F0006: auto battle on, unless it is on or the player is dead. */
    void autoOn(GameConnection c) {
        synchronized (world) {
            Fighter f = c.fighter();
            if (f.dead) {
                refuse(c, "auto battle: dead", null);
            } else if (!f.auto) {
                f.auto = true;
                // sent once: a second lock would save the forced mode 1 as the one to restore
                c.sendQuietly(LOCKED, new StandInServer.Body(), "auto battle on");
            }
        }
    }

    /** 0x001F0007: auto battle off (nothing when it is off: the unlock restores a saved target mode). */
    void autoOff(GameConnection c) {
        synchronized (world) {
            Fighter f = c.fighter();
            if (f.auto) {
                f.auto = false;
                c.sendQuietly(UNLOCKED, new StandInServer.Body(), "auto battle off");
            }
        }
    }

    /** 0x00150004: an item from the hotbar; only the potion is usable: +40 HP, then the buff. */
    void useItem(GameConnection c, int itemId) {
        synchronized (world) {
            Fighter f = c.fighter();
            Skill s = Skills.byId(itemId);
            long now = now();
            if (s == null || s.type != Skills.ITEM) {
                refuse(c, "item " + itemId + " unknown", "V\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng d\u00f9ng \u0111\u01b0\u1ee3c"); // "Vật phẩm này không dùng được"
            } else if (f.dead) {
                refuse(c, s.name + ": dead", null);
            } else if (f.potions <= 0) {
                refuse(c, s.name + ": none left", "H\u1ebft " + s.name); // "Hết ..."
                c.sendQuietly(SLOT_UPDATE, Skills.update(s.id, 0, false), "slot " + s.id + ": stack 0");
            } else if (now < readyAt(f, s.id)) {
                refuse(c, s.name + ": cools down", s.name + " ch\u01b0a d\u00f9ng l\u1ea1i \u0111\u01b0\u1ee3c"); // "... chưa dùng lại được"
            } else {
                f.potions--;
                f.readyAt.put(s.id, now + s.accept());
                log(c, "uses " + s.name + ", " + f.potions + " left");
                c.sendQuietly(SLOT_UPDATE, Skills.update(s.id, f.potions, true), "slot " + s.id + ": stack "
                        + f.potions + ", cool-down starts");
                heal(c, s.min);
                if (f.regenUntil == 0) {
                    c.sendQuietly(BUFF, flag(1), "buff icon on");
                    Role r = c.role();
                    toMap(r.map(), c, ICONS, k -> icons(k, r.id, 62), "buff icon in the frame of " + r.id);
                }
                f.regenUntil = now + BUFF_MS;
                f.nextRegen = now + 2000;
            }
        }
    }

    void targetMode(GameConnection c, int mode) {
        synchronized (world) {
            c.fighter().targetMode = mode;
            log(c, "target mode " + mode + " (0 anything, 1 monsters/NPCs/materials, 2 players)");
        }
    }

    void page(GameConnection c, int page) {
        synchronized (world) {
            c.fighter().page = page;
            log(c, "hotbar page " + (page + 1));
        }
    }

    /**
     * 0x0013000A, the grid menu's team entry: the team panel again (the team screen itself comes
     * with invites, later), or a popup when the role is in no team; either takes the waiting mark.
     */
    void team(GameConnection c) {
        synchronized (world) {
            List<Integer> team = store.team(c.role().id);
            if (team.isEmpty()) {
                c.sendQuietly(GameConnection.POPUP, popup("B\u1ea1n ch\u01b0a \u1edf trong \u0111\u1ed9i n\u00e0o."), // "Bạn chưa ở trong đội nào."
                        "popup: in no team");
                return;
            }
            showPanel(c);
            if (c.fighter().panel.isEmpty()) {
                c.sendQuietly(NOTICE, notice("Kh\u00f4ng c\u00f3 \u0111\u1ed3ng \u0111\u1ed9i \u1edf b\u1ea3n \u0111\u1ed3 n\u00e0y"), // "Không có đồng đội ở bản đồ này"
                        "notice: no team mate on this map");
            }
            c.sendQuietly(GameConnection.HIDE_WAITING, new StandInServer.Body(), "hide waiting");
        }
    }

    // ---- arriving and leaving (World calls these under its lock) ----

    /** The client shows the map now: its team panel and its team mates' panels. */
    void arrived(GameConnection c) {
        showPanel(c);
        for (GameConnection m : mates(c)) {
            showPanel(m);
        }
    }

    /** The client left map mapId (it is no longer listed there): its mates there lose it, monsters forget it. */
    void left(GameConnection c, int mapId) {
        Fighter f = c.fighter();
        if (f != null) {
            f.gathering = null; // its panel stays until the next map's arrival shows or clears it
        }
        GameMap m = world.map(mapId);
        for (Thing t : m.of(GameMap.MONSTER)) {
            if (t.foe == c) {
                t.foe = null;
            }
        }
        for (GameConnection o : world.on(mapId).keySet()) {
            if (store.team(o.role().id).contains(c.role().id)) {
                showPanel(o);
            }
        }
    }

    // ---- the clock: monsters hit back, come back; players revive; MP, buffs, gathering, box ----

    void tick() {
        synchronized (world) {
            long now = now();
            for (GameMap m : world.maps()) {
                Map<GameConnection, Role> here = world.on(m.id);
                for (Thing t : m.things) {
                    if (t.gone && now >= t.backAt) {
                        comeBack(m, t);
                    } else if (!t.gone && t.foe != null) {
                        fightBack(m, t, now);
                    }
                }
                for (GameConnection c : new ArrayList<GameConnection>(here.keySet())) {
                    tick(c, now);
                }
            }
        }
    }

    private void tick(GameConnection c, long now) {
        Fighter f = c.fighter();
        Role r = c.role();
        if (f.dead) {
            if (now >= f.reviveAt) {
                revive(c);
            }
            return;
        }
        if (f.gathering != null && now >= f.gatheredAt) {
            gathered(c, now);
        }
        if (f.mp < f.maxMp) {
            if (f.nextMp == 0) {
                f.nextMp = now + 3000;
            } else if (now >= f.nextMp) {
                f.mp = Math.min(f.maxMp, f.mp + 2);
                f.nextMp = now + 3000;
                playerHp(c);
            }
        } else {
            f.nextMp = 0;
        }
        if (f.regenUntil > 0) {
            if (now >= f.nextRegen && f.hp < f.maxHp) {
                f.nextRegen = now + 2000;
                heal(c, 4);
            }
            if (now >= f.regenUntil) {
                f.regenUntil = 0;
                c.sendQuietly(BUFF, flag(0), "buff icon off");
                toMap(r.map(), c, ICONS, k -> icons(k, r.id, 0), "no buff icon in the frame of " + r.id);
            }
        }
        if (f.boxAt > 0 && now >= f.boxAt) {
            int got = Math.min(2, Fighter.MAX_POTIONS - f.potions);
            f.potions += got;
            c.sendQuietly(SLOT_UPDATE, Skills.update(Skills.POTION, f.potions, false), "slot " + Skills.POTION
                    + ": stack " + f.potions);
            c.sendQuietly(NOTICE, notice("H\u1ed9p qu\u00e0: nh\u1eadn \u0111\u01b0\u1ee3c " + got + " B\u00ecnh m\u00e1u"), // "Hộp quà: nhận được N Bình máu"
                    "notice: the gift box gave " + got + " potions");
            f.boxAt = now + NEXT_BOX_S * 1000L;
            c.sendQuietly(BOX, box(1, NEXT_BOX_S), "gift box opened, the next opens in " + NEXT_BOX_S + " s");
        }
    }

    // ---- fighting ----

    /** The player's skill hits the monster: damage, and the monster fights back from now on. */
    private void hit(GameConnection c, Thing t, Skill s, long now) {
        Fighter f = c.fighter();
        Role r = c.role();
        int damage = between(s.min, s.max) + 2 * f.weapon;
        boolean critical = random.nextInt(100) < 15;
        if (critical) {
            damage *= 2;
        }
        t.hp = Math.max(0, t.hp - damage);
        if (t.foe == null || !world.on(r.map()).containsKey(t.foe)) {
            t.foe = c;
            t.nextHit = now + 1000;
        }
        log(c, s.name + " hits monster " + t.id + " for " + damage + (critical ? " (critical)" : "") + ": HP "
                + t.hp + "/" + t.maxHp);
        int facing = facing(r.x(), r.y(), t.x, t.y);
        // hit 0 plays the attack (state 3), hit 1 the heavier one (state 4)
        int kindOfHit = s.id == Skills.STRIKE ? 1 : 0;
        int style = critical ? CRITICAL : HIT;
        int dealt = damage;
        toMap(r.map(), c, ACTED, k -> acted(k, r.id, t.id, kindOfHit, HIT_EFFECT, facing, s.id), s.name + " by " + r.id
                + " on " + t.id);
        toMap(r.map(), null, NUMBER, k -> number(MONSTER, t.id, style, dealt), "-" + dealt + " over " + t.id);
        toMap(r.map(), null, HP, k -> hp(MONSTER, t.id, t.maxHp, t.hp, 0, 0), "monster " + t.id + " HP " + t.hp + "/" + t.maxHp);
        if (t.hp == 0) {
            t.gone = true;
            t.backAt = now + MONSTER_BACK_MS;
            t.foe = null;
            log(c, "monster " + t.id + " dies, back in " + MONSTER_BACK_MS / 1000 + " s");
            toMap(r.map(), null, DEATH, k -> who(MONSTER, t.id), "monster " + t.id + " dies");
            gain(c, t.exp);
            Quests.done(c, world, t);
            if (f.auto) {
                c.sendQuietly(NEXT_TARGET, new StandInServer.Body(), "auto battle: next target");
            }
        }
    }

    /** The player's skill hits another player: damage; a kill puts the killer on the victim's enemy list. */
    private void strike(GameConnection c, GameConnection foe, Skill s, long now) {
        Role r = c.role();
        Role v = foe.role();
        Fighter vf = foe.fighter();
        int damage = between(s.min, s.max) + 2 * c.fighter().weapon;
        vf.hp = Math.max(0, vf.hp - damage);
        log(c, s.name + " hits player " + v.id + " for " + damage + ": HP " + vf.hp + "/" + vf.maxHp);
        int facing = facing(r.x(), r.y(), v.x(), v.y());
        int kindOfHit = s.id == Skills.STRIKE ? 1 : 0;
        toMap(r.map(), c, ACTED, k -> acted(k, r.id, v.id, kindOfHit, HIT_EFFECT, facing, s.id), s.name + " by " + r.id
                + " on " + v.id);
        toMap(r.map(), foe, NUMBER, k -> number(k, v.id, HURT, damage), "-" + damage + " over " + v.id);
        playerHp(foe);
        if (vf.hp == 0) {
            die(foe, now);
            c.social().addEnemy(v, r);
        }
    }

    /** A monster hits its foe every 2 s while it is near (misses 15 %), and forgets it when it went far. */
    private void fightBack(GameMap m, Thing t, long now) {
        GameConnection c = t.foe;
        Map<GameConnection, Role> here = world.on(m.id);
        if (!here.containsKey(c) || c.fighter().dead) {
            t.foe = null;
            return;
        }
        Role r = c.role();
        int d = distance(r, t);
        if (d > MONSTER_GIVES_UP) {
            t.foe = null;
            log(c, "monster " + t.id + " gives up");
            return;
        }
        if (now < t.nextHit || d > MONSTER_REACH) {
            return;
        }
        t.nextHit = now + MONSTER_HIT_MS;
        Fighter f = c.fighter();
        int facing = facing(t.x, t.y, r.x(), r.y());
        toMap(m.id, null, ACTED, k -> acted(MONSTER, t.id, r.id, 0, HIT_EFFECT, facing, 0), "monster " + t.id + " attacks " + r.id);
        if (random.nextInt(100) < 15) {
            toMap(m.id, c, NUMBER, k -> number(k, r.id, MISSED, 0), "missed " + r.id);
            return;
        }
        int damage = between(t.minHit, t.maxHit);
        f.hp = Math.max(0, f.hp - damage);
        log(c, "monster " + t.id + " hits for " + damage + ": HP " + f.hp + "/" + f.maxHp);
        toMap(m.id, c, NUMBER, k -> number(k, r.id, HURT, damage), "-" + damage + " over " + r.id);
        playerHp(c);
        if (f.hp == 0) {
            die(c, now);
        }
    }

    private void die(GameConnection c, long now) {
        Fighter f = c.fighter();
        Role r = c.role();
        f.dead = true;
        f.reviveAt = now + REVIVE_MS;
        f.gathering = null;
        log(c, "dies, revives in " + REVIVE_MS / 1000 + " s");
        if (f.auto) {
            f.auto = false;
            c.sendQuietly(UNLOCKED, new StandInServer.Body(), "auto battle off (dead)");
        }
        toMap(r.map(), c, DEATH, k -> who(k, r.id), "player " + r.id + " dies");
        for (Thing t : world.map(r.map()).of(GameMap.MONSTER)) {
            if (t.foe == c) {
                t.foe = null;
            }
        }
        c.sendQuietly(NOTICE, notice("B\u1ea1n \u0111\u00e3 ng\u00e3 xu\u1ed1ng, h\u1ed3i sinh sau " + REVIVE_MS / 1000 + " gi\u00e2y"), // "Bạn đã ngã xuống, hồi sinh sau N giây"
                "notice: dead");
    }

    private void revive(GameConnection c) {
        Fighter f = c.fighter();
        Role r = c.role();
        f.dead = false;
        f.hp = f.maxHp;
        f.mp = f.maxMp;
        log(c, "revives");
        toMap(r.map(), c, REVIVE, k -> who(k, r.id), "player " + r.id + " revives");
        playerHp(c);
    }

    /** A killed monster at its spawn with full HP, a gathered material: sent anew (removed first, in case). */
    private void comeBack(GameMap m, Thing t) {
        t.gone = false;
        if (t.kind == GameMap.MONSTER) {
            t.hp = t.maxHp;
            t.x = GameMap.px(t.spawnCol);
            t.y = GameMap.px(t.spawnRow);
            t.foe = null;
            toMap(m.id, null, World.REMOVE, k -> ints(t.id), "remove " + t.id + " (it comes back)");
        }
        toMap(m.id, null, World.OBJECT, k -> World.thingRecord(t), "object " + t.id + " '" + t.name + "' comes back");
    }

    /** Restores up to amount HP: the green number over the player and the new HP. */
    private void heal(GameConnection c, int amount) {
        Fighter f = c.fighter();
        Role r = c.role();
        int healed = Math.min(amount, f.maxHp - f.hp);
        f.hp += healed;
        log(c, "+" + healed + " HP: " + f.hp + "/" + f.maxHp);
        toMap(r.map(), c, NUMBER, k -> number(k, r.id, HEALED, healed), "+" + healed + " over " + r.id);
        playerHp(c);
    }

    /** MP spent and the skill's cool-down (a shared skill also holds the other shared ones for their wait). */
    private void spend(GameConnection c, Skill s, long now) {
        Fighter f = c.fighter();
        f.readyAt.put(s.id, now + s.accept());
        if (s.shared) {
            for (Skill o : Skills.ALL) {
                if (o.shared && o != s) {
                    f.readyAt.put(o.id, Math.max(readyAt(f, o.id), now + Skills.SHARED_WAIT_MS * 3 / 4));
                }
            }
        }
        if (s.mp > 0) {
            f.mp -= s.mp;
            playerHp(c);
        }
    }

    /** Experience for a kill: the notice, a level when it is full (HP and MP full too), the bars. */
    void gain(GameConnection c, int amount) {
        Fighter f = c.fighter();
        Role r = c.role();
        f.exp += amount;
        c.sendQuietly(EXP_NOTICE, ints(amount), "experience +" + amount);
        while (f.exp >= f.needed()) {
            f.exp -= f.needed();
            f.level++;
            f.maxHp += 10;
            f.hp = f.maxHp;
            f.mp = f.maxMp;
            log(c, "level " + f.level);
            toMap(r.map(), c, LEVEL, k -> level(k, r.id, f.level), "player " + r.id + " level " + f.level);
            playerHp(c);
            for (GameConnection m : mates(c)) {
                if (m.fighter().panel.contains(r.name)) {
                    m.sendQuietly(TEAM_MEMBER, member(r.name, f.level, f.hp, f.maxHp), "team: " + r.name + " level " + f.level);
                }
            }
        }
        experience(c);
    }

    /** The experience strip (1920 = full) and barXP (10 = full), both the share of the next level. */
    private void experience(GameConnection c) {
        Fighter f = c.fighter();
        StandInServer.Body strip = new StandInServer.Body();
        StandInServer.Body bar = new StandInServer.Body();
        try {
            strip.writeShort(f.exp * 1920 / f.needed());
            bar.writeByte(f.exp * 10 / f.needed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(EXP_STRIP, strip, "experience " + f.exp + "/" + f.needed() + " (strip)");
        c.sendQuietly(EXP_BAR, bar, "experience bar " + f.exp * 10 / f.needed() + "/10");
    }

    /**
     * The player's HP and MP to everyone on the map (0x01050005, kind 0 to itself, 1 to others),
     * its team mates' panels, and the skills MP can't pay greyed (0x0104000F stack 0; 1 again).
     */
    private void playerHp(GameConnection c) {
        Fighter f = c.fighter();
        Role r = c.role();
        toMap(r.map(), c, HP, k -> hp(k, r.id, f.maxHp, f.hp, f.maxMp, f.mp), "player " + r.id + " HP " + f.hp + "/"
                + f.maxHp + " MP " + f.mp + "/" + f.maxMp);
        for (GameConnection m : mates(c)) {
            if (m.fighter().panel.contains(r.name)) {
                m.sendQuietly(TEAM_HP, teamHp(r.name, f.hp, f.maxHp), "team: " + r.name + " HP " + f.hp + "/" + f.maxHp);
            }
        }
        for (Skill s : Skills.ALL) {
            if (s.mp > 0) {
                boolean grey = f.mp < s.mp;
                if (grey != f.greyed.contains(s.id)) {
                    if (grey) {
                        f.greyed.add(s.id);
                    } else {
                        f.greyed.remove(s.id);
                    }
                    c.sendQuietly(SLOT_UPDATE, Skills.update(s.id, grey ? 0 : 1, false), "slot " + s.id
                            + (grey ? " greyed (MP)" : " usable again"));
                }
            }
        }
    }

    // ---- gathering ----

    /** 0x00040003 with skill 0 on a material in reach: done after the gather time (the client shows its own bar). */
    private void gather(GameConnection c, int materialId) {
        Fighter f = c.fighter();
        Role r = c.role();
        Thing t = null;
        for (Thing o : world.map(r.map()).of(GameMap.MATERIAL)) {
            if (o.id == materialId && !o.gone) {
                t = o;
            }
        }
        if (t == null) {
            refuse(c, "gather: " + materialId + " is no material on map " + r.map(), null);
        } else if (f.dead || f.gathering != null) {
            refuse(c, "gather: dead or gathering", null);
        } else if (!near(r, t, 30)) {
            refuse(c, "gather: material " + t.id + " out of reach", null);
        } else {
            f.gathering = t;
            f.gatheredAt = now() + GATHER_MS;
            log(c, "gathers " + t.id + " '" + t.name + "'");
        }
    }

    /**
     * The gathering is over: the material leaves the map (0x01050004) and comes back later; the
     * result goes to screen 31, which 0x010B002E fills and needs open, so the stand-in sends
     * that screen whole first.
     */
    private void gathered(GameConnection c, long now) {
        Fighter f = c.fighter();
        Role r = c.role();
        Thing t = f.gathering;
        f.gathering = null;
        if (t.gone) {
            c.sendQuietly(NOTICE, notice("Ng\u01b0\u1eddi kh\u00e1c \u0111\u00e3 khai th\u00e1c tr\u01b0\u1edbc"), // "Người khác đã khai thác trước"
                    "notice: gathered by someone else");
            return;
        }
        t.gone = true;
        t.backAt = now + MATERIAL_BACK_MS;
        f.herbs++;
        log(c, "gathered " + t.id + ", has " + f.herbs + "; back in " + MATERIAL_BACK_MS / 1000 + " s");
        toMap(r.map(), null, World.REMOVE, k -> ints(t.id), "remove " + t.id + " (gathered)");
        c.sendQuietly(GameConnection.WHOLE_FORM, gatherScreen(), "screen 31 (the gathering's result)");
        StandInServer.Body result = new StandInServer.Body();
        try {
            // short n, n × {int icon (the board draws "level" as itemIcons index), int id, byte count,
            // int colour, byte kind}, UTF text of field 91
            result.writeShort(1);
            result.writeInt(20);
            result.writeInt(6001);
            result.writeByte(1);
            result.writeInt(0x33CC33);
            result.writeByte(0);
            result.writeUTF(t.name + " x1 (\u0111\u00e3 c\u00f3 " + f.herbs + ")"); // "(đã có N)"
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(GATHER_RESULT, result, "gathered: " + t.name + " x1");
        Quests.done(c, world, t);
    }

    /** Screen 31: title, the 2×3 item grid 90 (the result needs 6 cells), text field 91, "Đóng" on the right key. */
    private static StandInServer.Body gatherScreen() {
        StandInServer.Body b = Forms.start(31, 6);
        try {
            Forms.frame(b);                                                             // [0]
            Forms.softKeys(b, "", "\u0110\u00f3ng");                                    // [1] "Đóng"
            Forms.title(b, "Khai th\u00e1c");                                           // [2] "Khai thác"
            Forms.text(b, 16, 40, "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c:");           // [3] "Bạn nhận được:"
            Forms.grid(b, 90, 70, 2, 3, true);                                          // [4] slot 90
            Forms.field(b, 16, 130, 208, "", false);                                    // [5] slot 91
            Forms.controls(b, 4, 90, 5, 91);
            b.writeShort(0); // board 90: no items (0x010B002E fills it)
            b.writeUTF("");  // field 91
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    // ---- the team panel ----

    /** The connections on c's map whose roles are in c's team, but c. */
    private List<GameConnection> mates(GameConnection c) {
        List<GameConnection> mates = new ArrayList<GameConnection>();
        List<Integer> team = store.team(c.role().id);
        for (GameConnection o : world.on(c.role().map()).keySet()) {
            if (o != c && team.contains(o.role().id)) {
                mates.add(o);
            }
        }
        return mates;
    }

    /**
     * The team panel (0x01130005) of c: its team mates on the map with name, level and HP; or,
     * when none is left, the panel cleared (0x01130009, only when one is shown). Row: bool bright
     * name, UTF name, bool leader (icon 63), byte school (icons 64-67), int level, int maxHp, int
     * hp; last bool: c leads the team (PetBattler.setPaused, read by the team screen).
     */
    private void showPanel(GameConnection c) {
        Fighter f = c.fighter();
        if (!world.on(c.role().map()).containsKey(c)) {
            return;
        }
        List<GameConnection> mates = mates(c);
        if (mates.isEmpty()) {
            if (!f.panel.isEmpty()) {
                f.panel.clear();
                c.sendQuietly(TEAM_CLEARED, new StandInServer.Body(), "team panel cleared");
            }
            return;
        }
        List<Integer> team = store.team(c.role().id);
        StandInServer.Body b = new StandInServer.Body();
        StringBuilder names = new StringBuilder();
        f.panel.clear();
        try {
            b.writeByte(mates.size());
            for (GameConnection m : mates) {
                Role r = m.role();
                Fighter mf = m.fighter();
                b.writeBoolean(true);
                b.writeUTF(r.name);
                b.writeBoolean(team.get(0) == r.id);
                b.writeByte(r.school & 3);
                b.writeInt(mf.level);
                b.writeInt(mf.maxHp);
                b.writeInt(mf.hp);
                f.panel.add(r.name);
                names.append(names.length() == 0 ? "" : ", ").append(r.name).append(' ').append(mf.hp).append('/').append(mf.maxHp);
            }
            b.writeBoolean(team.get(0) == c.role().id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.sendQuietly(TEAM_LIST, b, "team panel: " + names);
    }

    // ---- records ----

    static StandInServer.Body hp(int kind, int id, int maxHp, int hp, int maxMp, int mp) {
        StandInServer.Body b = flag(kind);
        ints(b, id, maxHp, hp, maxMp, mp);
        return b;
    }

    /**
     * 0x01050006: byte kind of the actor (0 the receiver itself, 1 a player, 2 a monster), int
     * actor, int target, byte hit (0 attack, 1-3 other actions), byte effect (-1 none), byte
     * facing of the actor, int skill (its slot starts its cool-down when the receiver acted).
     */
    static StandInServer.Body acted(int kind, int actor, int target, int hit, int effect, int facing, int skill) {
        StandInServer.Body b = flag(kind);
        try {
            b.writeInt(actor);
            b.writeInt(target);
            b.writeByte(hit);
            b.writeByte(effect);
            b.writeByte(facing);
            b.writeInt(skill);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body number(int kind, int id, int style, int value) {
        StandInServer.Body b = flag(kind);
        try {
            b.writeInt(id);
            b.writeByte(style);
            b.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body who(int kind, int id) {
        StandInServer.Body b = flag(kind);
        ints(b, id);
        return b;
    }

    static StandInServer.Body level(int kind, int id, int level) {
        StandInServer.Body b = flag(kind);
        try {
            b.writeInt(id);
            b.writeShort(level);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** The icon rows of a unit's frame: the second row (5 icons) holds the buff, the first is empty. */
    static StandInServer.Body icons(int kind, int id, int buffIcon) {
        StandInServer.Body b = flag(kind);
        try {
            b.writeInt(id);
            b.writeByte(5);
            b.write(new byte[5]);
            b.writeByte(5);
            b.write(new byte[] {(byte) buffIcon, 0, 0, 0, 0});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body box(int kind, int seconds) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(kind); // 0: the closed box; other: the opened box for 2 s, then the closed one
            b.writeByte(1);    // slot 1: the countdown shows
            b.writeInt(seconds);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body member(String name, int level, int hp, int maxHp) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeUTF(name);
            ints(b, level, hp, maxHp);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body teamHp(String name, int hp, int maxHp) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeUTF(name);
            ints(b, hp, maxHp);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    static StandInServer.Body notice(String text) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeUTF(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** 0x010B0004 type 0: a message with one button that closes it; it also takes the waiting mark. */
    static StandInServer.Body popup(String text) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(0);
            b.writeUTF(text);
            b.writeUTF(GameConnection.OK);
            b.writeUTF("");
            b.writeInt(0);
            b.writeInt(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    /** A body of one byte. */
    static StandInServer.Body flag(int value) {
        StandInServer.Body b = new StandInServer.Body();
        try {
            b.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    private static StandInServer.Body ints(int... values) {
        return ints(new StandInServer.Body(), values);
    }

    private static StandInServer.Body ints(StandInServer.Body b, int... values) {
        try {
            for (int v : values) {
                b.writeInt(v);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    // ---- helpers ----

    /** A message about a unit to everyone on the map, its body by the receiver's kind for that unit. */
    interface ByKind {
        StandInServer.Body body(int kind);
    }

    /**
     * Sends to every client on the map. When the message is about a player (about), that
     * player's own client gets the body of kind 0 (SELF) and the others that of kind 1 (PLAYER);
     * a message about a monster (about null) writes kind 2 whatever it is given.
     */
    private void toMap(int mapId, GameConnection about, int code, ByKind of, String what) {
        for (GameConnection o : world.on(mapId).keySet()) {
            o.sendQuietly(code, of.body(o == about ? SELF : PLAYER), what);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long readyAt(Fighter f, int skillId) {
        Long t = f.readyAt.get(skillId);
        return t == null ? 0 : t;
    }

    private int between(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** The monster on the map with this id, alive, or null. */
    private Thing monster(int mapId, int id) {
        for (Thing t : world.map(mapId).of(GameMap.MONSTER)) {
            if (t.id == id && !t.gone) {
                return t;
            }
        }
        return null;
    }

    /** Another living player with this id in reach on c's map, when that map is no peace node; or null. */
    private GameConnection foe(GameConnection c, int id, int range) {
        Role r = c.role();
        for (GameConnection o : world.on(r.map()).keySet()) {
            Role v = o.role();
            if (o != c && v.id == id && world.map(r.map()).nodeType != 0 && !o.fighter().dead
                    && distance(r.x(), r.y(), v.x(), v.y()) <= range + REACH_SLACK) {
                return o;
            }
        }
        return null;
    }

    /**
     * In reach: within range plus two tiles of where the stand-in has the thing, or of its spawn.
     * The client's monster wanders round the place its record gave (Monster.update), not where the
     * walk orders took it, so the two places drift apart by up to a tile or two.
     */
    private static boolean near(Role r, Thing t, int range) {
        return distance(r, t) <= range + REACH_SLACK;
    }

    private static int distance(Role r, Thing t) {
        int now = distance(r.x(), r.y(), t.x, t.y);
        int spawn = distance(r.x(), r.y(), GameMap.px(t.spawnCol), GameMap.px(t.spawnRow));
        return Math.min(now, spawn);
    }

    private static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x1 - x2) * (x1 - x2) + (double) (y1 - y2) * (y1 - y2));
    }

    /** The facing from (x1, y1) toward (x2, y2): 0 up, 1 down, 2 left, 3 right, by the larger move. */
    private static int facing(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
    }

    /** A refused command: logged (at most once a second), and the notice, when there is one, sent. */
    private void refuse(GameConnection c, String why, String notice) {
        Fighter f = c.fighter();
        long now = now();
        if (notice != null || now - f.lastRefusalLog >= 1000) {
            f.lastRefusalLog = now;
            log(c, "refused: " + why);
        }
        if (notice != null) {
            c.sendQuietly(NOTICE, notice(notice), "notice '" + notice + "'");
        }
    }

    private static void log(GameConnection c, String line) {
        c.log("   " + line);
    }
}
