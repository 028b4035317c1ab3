// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.GameMap.Thing;

/**
 * What the stand-in keeps about one connection's role in the world: its HP, MP, level and
 * experience, potions, cool-downs, auto battle, the potion's buff, the gift box, the weapon at the
 * forge and a gathering under way. Made when the role enters (its numbers start afresh each
 * entry); Battle changes it under the world's lock.
 */
final class Fighter {
    static final int BASE_HP = 100;
    static final int MAX_MP = 50;
    static final int MAX_POTIONS = 99;

    int hp = BASE_HP;
    int maxHp = BASE_HP;
    int mp = MAX_MP;
    int maxMp = MAX_MP;
    int level = 1;
    int exp;                  // toward the next level, which needs 100 × level
    int potions = 3;
    boolean dead;
    long reviveAt;
    boolean auto;             // auto battle on (0x01040020 sent)
    int targetMode = 1;       // the client's target mode (0x00040033), 1 until it says otherwise
    int page;                 // the hotbar page shown
    final Map<Integer, Long> readyAt = new HashMap<Integer, Long>(); // skill id -> first accepted use, ms
    final Set<Integer> greyed = new HashSet<Integer>();               // skills greyed for want of MP
    long nextMp;              // MP comes back, 2 every 3 s
    long regenUntil;          // the potion's buff: +4 HP every 2 s while it lasts (0 = none)
    long nextRegen;
    long boxAt;               // the gift box opens (0 = no box yet)
    int weapon;               // the weapon's strengthen level, +0..+9
    Thing gathering;          // the material being gathered, or null
    long gatheredAt;          // when that gathering is done
    int herbs;                // materials gathered
    long lastRefusalLog;      // refusals are logged at most once a second
    /** The team mates shown in this client's team panel (0x01130005), by name; empty = no panel. */
    final Set<String> panel = new HashSet<String>();

    int needed() {
        return 100 * level;
    }
}
