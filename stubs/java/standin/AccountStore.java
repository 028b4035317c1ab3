// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts and their roles, in memory, shared by both servers. Every method locks the store;
 * a caller that needs several steps to be one (check, then change) holds {@code synchronized
 * (store)} around them. With a data file, every change rewrites the file.
 *
 * Data file, UTF-8, one record a line, fields separated by a tab (a backslash, tab, CR or LF
 * inside a field is written as \\, \t, \r, \n); lines starting with '#' are comments:
 * <pre>
 * account  name  password  authCode1  authCode2
 * role     owner  roleId  slot  school(v60)  gender(v59)  part0 image0 .. part3 image3  name  map  x  y
 * </pre>
 * map, x and y are where the role is in the world (its map, and its feet in pixels); a role line
 * without them (written before the world was served) is a role that never entered it.
 * <pre>
 * team     leaderRoleId  memberRoleId ..
 * </pre>
 * A team the stand-in knows: the client has no way yet to make one (invites come later), so a
 * team is written here by hand or made with formTeam.
 */
public final class AccountStore {

    /** A role: its looks are the bytes/ints the client sent when it was made. */
    public static final class Role {
        public final int id;
        public volatile String name; // a rename (Menus) changes it
        public final int slot;
        public final int school;   // byte v60 of the create request
        public final int gender;   // byte v59
        public final int[] looks;  // 4 × (part byte, image id), in the order sent
        // where it is in the world (AccountStore.place): map id (0 = never entered), feet in px
        private volatile int map;
        private volatile int x;
        private volatile int y;

        Role(int id, String name, int slot, int school, int gender, int[] looks) {
            this.id = id;
            this.name = name;
            this.slot = slot;
            this.school = school;
            this.gender = gender;
            this.looks = looks;
        }

        public int map() {
            return map;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }
    }

    public static final class Account {
        public final String name;
        public final int authCode1;
        public final int authCode2;
        /** The three role slots; null = empty. */
        public final Role[] roles = new Role[3];
        String password;

        Account(String name, String password, int authCode1, int authCode2) {
            this.name = name;
            this.password = password;
            this.authCode1 = authCode1;
            this.authCode2 = authCode2;
        }

        public String password() {
            return password;
        }

        /** The role with this id in one of this account's slots, or null. */
        public Role role(int roleId) {
            for (Role r : roles) {
                if (r != null && r.id == roleId) {
                    return r;
                }
            }
            return null;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** The teams, each a list of role ids with the leader first. */
    private final List<List<Integer>> teams = new ArrayList<List<Integer>>();
    private final String file;
    private final Random random = new Random();
    private int nextRoleId = 1;

    AccountStore(String file) throws IOException {
        this.file = file;
        if (file != null && new File(file).exists()) {
            load();
        }
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /** Makes an account with two fresh auth codes (the caller checked the name is free). */
    public synchronized Account addAccount(String name, String password) {
        Account a = new Account(name, password, 1 + random.nextInt(999999999), 1 + random.nextInt(999999999));
        accounts.put(name, a);
        save();
        return a;
    }

    /** A free name for a quick registration: "g1001", "g1002", ... (3-15 letters/digits) */
    synchronized String freshName() {
        int n = 1001 + accounts.size();
        while (accounts.containsKey("g" + n)) {
            n++;
        }
        return "g" + n;
    }

    /** A random 6-digit password. */
    synchronized String freshPassword() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    synchronized void setPassword(Account a, String password) {
        a.password = password;
        save();
    }

    /** True when any role of any account has this name. */
    synchronized boolean roleNameTaken(String name) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r != null && r.name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a new role with a fresh id into the (free) slot. */
    synchronized Role addRole(Account a, int slot, String name, int school, int gender, int[] looks) {
        Role r = new Role(nextRoleId++, name, slot, school, gender, looks);
        a.roles[slot] = r;
        save();
        return r;
    }

    synchronized void deleteRole(Account a, Role r) {
        a.roles[r.slot] = null;
        leaveTeam(r.id);
        save();
    }

    /** Makes a team of these roles, the first the leader; each leaves the team it was in. */
    public synchronized void formTeam(Role leader, Role... members) {
        List<Integer> team = new ArrayList<Integer>();
        team.add(leader.id);
        leaveTeam(leader.id);
        for (Role m : members) {
            leaveTeam(m.id);
            team.add(m.id);
        }
        teams.add(team);
        save();
    }

    /** Ends the team this role is in, if any. */
    public synchronized void disbandTeam(Role r) {
        List<Integer> team = teamOf(r.id);
        if (team != null) {
            teams.remove(team);
            save();
        }
    }

    /** The role ids of this role's team, leader first, or an empty list. */
    synchronized List<Integer> team(int roleId) {
        List<Integer> team = teamOf(roleId);
        return team == null ? new ArrayList<Integer>() : new ArrayList<Integer>(team);
    }

    private List<Integer> teamOf(int roleId) {
        for (List<Integer> team : teams) {
            if (team.contains(roleId)) {
                return team;
            }
        }
        return null;
    }

    /** Takes the role out of its team; a team left with one role ends. */
    private void leaveTeam(int roleId) {
        List<Integer> team = teamOf(roleId);
        if (team != null) {
            team.remove(Integer.valueOf(roleId));
            if (team.size() < 2) {
                teams.remove(team);
            }
        }
    }

    /** Puts the role on a map at (x, y), px; the data file is rewritten when the place changed. */
    synchronized void place(Role r, int map, int x, int y) {
        if (r.map != map || r.x != x || r.y != y) {
            r.map = map;
            r.x = x;
            r.y = y;
            save();
        }
    }

    /** Gives the role another name; the data file is rewritten. */
    synchronized void rename(Role r, String name) {
        r.name = name;
        save();
    }

    // ---- the data file ----

    private void load() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = unescape(f[i]);
                }
                if (f[0].equals("account")) {
                    accounts.put(f[1], new Account(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
                } else if (f[0].equals("role")) {
                    int[] looks = new int[8];
                    for (int i = 0; i < 8; i++) {
                        looks[i] = Integer.parseInt(f[6 + i]);
                    }
                    Role r = new Role(Integer.parseInt(f[2]), f[14], Integer.parseInt(f[3]),
                            Integer.parseInt(f[4]), Integer.parseInt(f[5]), looks);
                    if (f.length >= 18) {
                        r.map = Integer.parseInt(f[15]);
                        r.x = Integer.parseInt(f[16]);
                        r.y = Integer.parseInt(f[17]);
                    }
                    accounts.get(f[1]).roles[r.slot] = r;
                    nextRoleId = Math.max(nextRoleId, r.id + 1);
                } else if (f[0].equals("team")) {
                    List<Integer> team = new ArrayList<Integer>();
                    for (int i = 1; i < f.length; i++) {
                        team.add(Integer.parseInt(f[i]));
                    }
                    teams.add(team);
                }
            }
        } finally {
            in.close();
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
            out.print("# stand-in accounts (not the real server's data)\n");
            for (Account a : accounts.values()) {
                out.print(join("account", a.name, a.password, "" + a.authCode1, "" + a.authCode2));
                for (Role r : a.roles) {
                    if (r != null) {
                        String[] f = {"role", a.name, "" + r.id, "" + r.slot, "" + r.school, "" + r.gender,
                            "", "", "", "", "", "", "", "", r.name, "" + r.map, "" + r.x, "" + r.y};
                        for (int i = 0; i < 8; i++) {
                            f[6 + i] = "" + r.looks[i];
                        }
                        out.print(join(f));
                    }
                }
            }
            for (List<Integer> team : teams) {
                StringBuilder line = new StringBuilder("team");
                for (int id : team) {
                    line.append('\t').append(id);
                }
                out.print(line.append('\n'));
            }
            out.close();
            if (out.checkError()) {
                throw new IOException("write failed");
            }
        } catch (IOException e) {
            System.err.println("stand-in: cannot write " + file + ": " + e);
        }
    }

    /** The escaped fields joined by tabs, ending in a newline. */
    private static String join(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(sb.length() == 0 ? "" : "\t").append(escape(f));
        }
        return sb.append('\n').toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                c = e == 't' ? '\t' : e == 'r' ? '\r' : e == 'n' ? '\n' : e;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
