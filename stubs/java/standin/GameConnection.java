// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AccountStore.Account;
import standin.AccountStore.Role;
import standin.GameMap.Thing;

/**
 * One connection of the client's NetworkClient: choosing a server, the role list (screen 21),
 * making, deleting and picking roles, the password change, and the world: the loads of a map
 * (entering, gates, world-map journeys), the player's position, and the world map screen;
 * fighting, items, auto battle, gathering and the team panel (Battle), and the forge (Forge).
 * What the other connections and the monsters do reaches this one through World.
 */
final class GameConnection implements Runnable {
    // client -> server
    static final int CHOOSE_SERVER = 0x00020004;
    static final int CREATE_ROLE = 0x00020003;
    static final int DELETE_ROLE = 0x00020006;
    static final int ENTER_ROLE = 0x00020005;
    static final int QUICK_NEW_PLAYER = 0x00020009;
    static final int QUICK_ENTER = 0x00020010;
    static final int CHANGE_PASSWORD = 0x000100F4;
    static final int QUALITY = 0x00050001;        // the load's first step: byte frame-delay mode
    static final int READY = 0x00050002;          // the load has the map: asks for what is on it
    static final int LOADED = 0x00030004;         // the load's end: the client shows the map (scene 3)
    static final int LOGIN_AGAIN = 0x0002000D;    // sent with LOADED by the first load: UTF account, UTF password
    static final int WALKED = 0x00040002;         // int x, int y (px), byte facing: once per new tile
    static final int WALK_CANCELLED = 0x00040016; // a key stopped a tap-walk (no body)
    static final int OPEN_WORLD_MAP = 0x00180001;
    static final int TRAVEL = 0x00030005;         // int level: the world map's "go there"
    static final int TALK = 0x00070001;           // int npc: fire on a near NPC; the client shows the waiting mark
    // server -> client
    static final int WHOLE_FORM = 0x010B0002;     // PacketHandler6 -> UiFormLoader.parseForm
    static final int POPUP = 0x010B0004;          // PacketHandler6 -> PopupDialog.show
    static final int ROLE_SLOTS = 0x010B0018;     // PacketHandler6 -> parseControls on screen 21
    static final int SET_STATE = 0x010100AA;      // LoginManager -> GameCanvas.setState(byte)
    static final int NEW_ROLE_ID = 0x01020009;    // NetMessageRouter -> login info slot 6
    static final int PASSWORD_RESULT = 0x010100F4;
    static final int HIDE_WAITING = 0x010B0006;   // PacketHandler6 -> GameCanvas.hideWaiting
    static final int CLEAR_SCREENS = 0x010B0013;  // PacketHandler6 -> SceneManager.clear
    static final int MAP = 0x01030001;            // PacketHandler -> TileMap.load; the load waits for it
    static final int SPRITE_IDS = 0x01030009;     // the load waits for it
    static final int MAP_READY = 0x01030006;      // the load waits for it after READY; hides the waiting mark
    static final int MAP_CHANGE = 0x01030008;     // scene 2: the client loads another map (updateResourceLoad)
    static final int MINIMAP = 0x0103000A;        // int n, n bytes of PNG; the HUD draws it unchecked
    static final int LEVEL = 0x0103000B;          // int level: WorldMap's current and default node
    static final int NOTICE = 0x01030005;         // UTF: drawn under the minimap (unchecked: must come)
    static final int WORLD_MAP = 0x01030007;      // the world map's nodes (PacketHandler.readMapConfig)

    static final String OK = "X\u00e1c \u0111\u1ecbnh";                    // "Xác định" (OK)
    static final String EMPTY_SLOT = "Tr\u1ed1ng";                          // "Trống" (empty)
    static final String NO_ACCOUNT = "T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i"; // "Tài khoản không tồn tại"
    static final String WRONG_PASSWORD = "M\u1eadt kh\u1ea9u l\u00e0 kh\u00f4ng ch\u00ednh x\u00e1c"; // "Mật khẩu là không chính xác"
    static final String SLOT_TAKEN = "V\u1ecb tr\u00ed n\u00e0y \u0111\u00e3 c\u00f3 vai tr\u00f2"; // "Vị trí này đã có vai trò"
    static final String NO_FREE_SLOT = "Kh\u00f4ng c\u00f2n ch\u1ed7 tr\u1ed1ng"; // "Không còn chỗ trống"
    static final String NAME_EMPTY = "T\u00ean vai tr\u00f2 kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng"; // "Tên vai trò không thể để trống"
    static final String NAME_TAKEN = "T\u00ean vai tr\u00f2 \u0111\u00e3 t\u1ed3n t\u1ea1i"; // "Tên vai trò đã tồn tại"
    static final String NO_SUCH_ROLE = "Vai tr\u00f2 kh\u00f4ng t\u1ed3n t\u1ea1i"; // "Vai trò không tồn tại"

    private static final AtomicInteger COUNT = new AtomicInteger();

    /** Where the client is: out of the world, loading a map (entry or change), or showing one. */
    private enum Stage { OUT, LOADING, IN }

    private final Socket socket;
    private final StandInServer server;
    private final AccountStore store;
    private final World world;
    private final int number = COUNT.incrementAndGet();
    private OutputStream out;
    private int authCode1;
    private int authCode2;
    /** Set by the first 0x00020004 / 0x00020009 / 0x00020010 that names a known account. */
    private Account account;
    private Role current;
    private volatile Stage stage = Stage.OUT;
    private boolean firstLoad;       // the load is the entry's (not a map change)
    private volatile int facing = 1; // the last facing reported: 0 up, 1 down, 2 left, 3 right
    private volatile Fighter fighter; // the role's HP, MP, skills ... in the world (made on entry)

    GameConnection(Socket socket, StandInServer server) {
        this.socket = socket;
        this.server = server;
        this.store = server.accounts();
        this.world = server.world();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = socket.getOutputStream();
            authCode1 = in.readInt(); // handshake: int authCode1, int authCode2, 20 × int 0
            authCode2 = in.readInt();
            in.readFully(new byte[80]);
            log("<- handshake, auth codes " + authCode1 + " " + authCode2 + " (not checked)");
            while (true) {
                byte[] frame = StandInServer.readFrame(in);
                if (frame.length < 4) {
                    continue;
                }
                DataInputStream body = StandInServer.reader(frame);
                int code = body.readInt();
                try {
                    handle(code, body);
                } catch (EOFException e) {
                    log("   (body of " + StandInServer.hex(code) + " too short, ignored)");
                }
            }
        } catch (IOException e) {
            // the client closed the connection, or stop() did
        } finally {
            world.leave(this);
            server.closed(socket);
        }
    }

    /** An empty client body may arrive as 16 zero bytes; bytes a case does not read are ignored. */
    private void handle(int code, DataInputStream in) throws IOException {
        if (Npcs.handle(this, world, code, in, stage == Stage.IN)) { // NPCs, quests, the quick menu, the tutorial
            return;
        }
        if (stage == Stage.IN && Goods.handle(this, server, code, in)) { // the bag, shop, mail and mall
            return;
        }
        switch (code) {
        case CHOOSE_SERVER: {
            // UTF version, UTF platform, int w, int h, UTF account, UTF serverId, byte, byte
            skipClientInfo(in);
            String name = in.readUTF();
            String serverId = in.readUTF();
            log("<- " + StandInServer.hex(code) + " choose server " + serverId + ", account " + name);
            Account a = bind(store.account(name));
            if (a == null) {
                refuse(NO_ACCOUNT);
            } else {
                sendRoleList();
            }
            break;
        }
        case CREATE_ROLE: {
            // byte slot, UTF name, byte v60, byte v59, 4 × (byte part, int imageId)
            int slot = in.readByte();
            String name = in.readUTF();
            log("<- " + StandInServer.hex(code) + " create role '" + name + "' in slot " + slot);
            String refusal = null;
            synchronized (store) {
                if (account == null) {
                    refusal = NO_ACCOUNT;
                } else if (slot < 0 || slot > 2 || account.roles[slot] != null) {
                    refusal = SLOT_TAKEN;
                } else if (name.trim().isEmpty()) {
                    refusal = NAME_EMPTY;
                } else if (store.roleNameTaken(name)) {
                    refusal = NAME_TAKEN;
                } else {
                    current = addRole(in, account, slot, name);
                }
            }
            if (refusal != null) {
                refuse(refusal);
            } else {
                log("   role " + current.id + " made and current");
                started();
            }
            break;
        }
        case DELETE_ROLE: {
            int slot = in.readByte(); // byte slot, int roleId
            int roleId = in.readInt();
            log("<- " + StandInServer.hex(code) + " delete role " + roleId + " (slot " + slot + ")");
            Role r = null;
            synchronized (store) {
                if (account != null && (r = account.role(roleId)) != null) {
                    store.deleteRole(account, r);
                }
            }
            if (r == null) {
                refuse(NO_SUCH_ROLE);
            } else {
                if (current == r) {
                    world.leave(this);
                    stage = Stage.OUT;
                    current = null;
                }
                StandInServer.Body body = new StandInServer.Body();
                body.writeInt(-1); // parseControls skips one int first
                body.write(roleSlots());
                send(ROLE_SLOTS, body, "role slots " + slotNames());
            }
            break;
        }
        case ENTER_ROLE: {
            int roleId = in.readInt(); // int roleId, UTF serverId
            String serverId = in.readUTF();
            log("<- " + StandInServer.hex(code) + " enter with role " + roleId + " on server " + serverId);
            enter(account, roleId);
            break;
        }
        case QUICK_NEW_PLAYER: {
            // UTF version, UTF platform, int w, int h, UTF account, UTF password, UTF serverId,
            // UTF account again, then the looks as in CREATE_ROLE (no slot, no name: the
            // client does not send the typed name, so the role is named after the account)
            skipClientInfo(in);
            String name = in.readUTF();
            String password = in.readUTF();
            in.readUTF();
            in.readUTF();
            log("<- " + StandInServer.hex(code) + " quick new player, account " + name);
            Account a = store.account(name);
            String refusal = null;
            synchronized (store) {
                if (a == null) {
                    refusal = NO_ACCOUNT;
                } else if (!password.equals(a.password())) {
                    refusal = WRONG_PASSWORD;
                } else {
                    bind(a);
                    int slot = 0;
                    while (slot < 3 && a.roles[slot] != null) {
                        slot++;
                    }
                    if (slot == 3) {
                        refusal = NO_FREE_SLOT;
                    } else if (store.roleNameTaken(name)) {
                        refusal = NAME_TAKEN;
                    } else {
                        current = addRole(in, a, slot, name);
                        Tutorial.novice(current); // the novice path: the tutorial
                    }
                }
            }
            if (refusal != null) {
                refuse(refusal);
            } else {
                StandInServer.Body body = new StandInServer.Body();
                body.writeInt(current.id);
                send(NEW_ROLE_ID, body, "new role id " + current.id + " (made and current)");
                started();
            }
            break;
        }
        case QUICK_ENTER: {
            // UTF version, UTF platform, int w, int h, UTF account, UTF serverId, int roleId
            skipClientInfo(in);
            String name = in.readUTF();
            in.readUTF();
            int roleId = in.readInt();
            log("<- " + StandInServer.hex(code) + " quick enter, account " + name + ", role " + roleId);
            enter(bind(store.account(name)), roleId);
            break;
        }
        case CHANGE_PASSWORD: {
            // UTF ".../userCenter.php?do=modifyPassBySuperPs&user_id=..&flag=1&oldpasswd=..&newpassword=.."
            String url = in.readUTF();
            log("<- " + StandInServer.hex(code) + " " + url);
            Map<String, String> q = AccountConnection.query(url);
            String newPassword = AccountConnection.param(q, "newpassword");
            int result = 1;
            synchronized (store) {
                Account a = store.account(AccountConnection.param(q, "user_id"));
                if (a != null && a.password().equals(AccountConnection.param(q, "oldpasswd"))
                        && AccountConnection.valid(newPassword)) {
                    store.setPassword(a, newPassword);
                    result = 0;
                }
            }
            StandInServer.Body body = new StandInServer.Body();
            body.writeInt(result);
            send(PASSWORD_RESULT, body, "password change " + (result == 0 ? "done (0)" : "refused (1)"));
            break;
        }
        case QUALITY: {
            int mode = in.readByte();
            log("<- " + StandInServer.hex(code) + " load starts, mode " + mode);
            if (stage == Stage.LOADING && firstLoad) {
                sendMap();
            }
            break;
        }
        case READY:
            log("<- " + StandInServer.hex(code) + " the map is loaded");
            if (stage == Stage.LOADING) {
                boolean entry = firstLoad;
                world.arrive(this, firstLoad);
                firstLoad = false;
                send(MAP_READY, new StandInServer.Body(), "map ready");
                if (entry) {
                    world.battle().enterWorld(this); // the skills, hotbar, experience and gift box
                    Goods.enterWorld(this);
                    Menus.entered(this, account);    // a role named after its account: screen 80
                    server.guilds().enterWorld(this); // the own guild id and rank
                }
            }
            break;
        case LOADED:
            log("<- " + StandInServer.hex(code) + " the client shows the map");
            if (stage == Stage.LOADING) {
                stage = Stage.IN;
                Npcs.shown(this, world); // the quest marks, a new role's tutorial
            }
            break;
        case LOGIN_AGAIN:
            log("<- " + StandInServer.hex(code) + " account " + in.readUTF() + " (nothing to do)");
            break;
        case WALKED: {
            int x = in.readInt();
            int y = in.readInt();
            int f = in.readByte();
            if (stage != Stage.IN) {
                // sent before the client took in a map change (or before it shows a map): stale
                log("<- " + StandInServer.hex(code) + " at " + x + "," + y + " (ignored: no map shown)");
                break;
            }
            // a tap-walk also faces the diagonals 4-7 (4, 5 left; 6, 7 right)
            facing = f < 4 ? f : f < 6 ? 2 : 3;
            boolean moved = current.x() != x || current.y() != y; // every cast resends the place
            Thing gate = world.moved(this, x, y);
            if (moved) {
                log("<- " + StandInServer.hex(code) + " at " + x + "," + y + ": " + World.where(current));
            }
            if (gate != null) {
                GameMap to = world.map(gate.toMap);
                log("   gate " + gate.id + " '" + gate.name + "' -> map " + to.id);
                changeMap(to, gate.toCol, gate.toRow);
            }
            break;
        }
        case TALK: {
            int npc = in.readInt();
            log("<- " + StandInServer.hex(code) + " talk to NPC " + npc);
            if (stage != Stage.IN) {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            } else if (npc == Guilds.NPC) {
                server.guilds().talk(this); // the guild manager: create, list
            } else if (npc == Shop.MERCHANT) {
                Shop.open(this); // the merchant's shop
            } else {
                Npcs.talk(this, world, npc); // the NPC's dialog by its id (the chief's has the forge)
            }
            break;
        }
        case Battle.CAST: {
            int target = in.readInt();
            int skill = in.readInt();
            in.readByte(); // facing: the stand-in faces the actor toward its target itself
            if (inWorld(code, "cast " + skill + " on " + target)) {
                world.battle().cast(this, target, skill);
            }
            break;
        }
        case Battle.AUTO_ATTACK: {
            int target = in.readInt();
            if (inWorld(code, "auto attack on " + target)) {
                world.battle().autoAttack(this, target);
            }
            break;
        }
        case Battle.AUTO_ON:
            if (inWorld(code, "auto battle on")) {
                log("<- " + StandInServer.hex(code) + " auto battle on");
                world.battle().autoOn(this);
            }
            break;
        case Battle.AUTO_OFF:
            if (inWorld(code, "auto battle off")) {
                log("<- " + StandInServer.hex(code) + " auto battle off");
                world.battle().autoOff(this);
            }
            break;
        case Battle.USE_ITEM: {
            int item = in.readInt();
            if (inWorld(code, "use item " + item)) {
                log("<- " + StandInServer.hex(code) + " use item " + item);
                world.battle().useItem(this, item);
            }
            break;
        }
        case Battle.TARGET_MODE: {
            int mode = in.readByte();
            if (inWorld(code, "target mode " + mode)) {
                log("<- " + StandInServer.hex(code) + " target mode " + mode);
                world.battle().targetMode(this, mode);
            }
            break;
        }
        case Battle.PAGE: {
            int page = in.readByte();
            if (inWorld(code, "hotbar page " + page)) {
                log("<- " + StandInServer.hex(code) + " hotbar page " + page);
                world.battle().page(this, page);
            }
            break;
        }
        case Battle.TEAM:
            log("<- " + StandInServer.hex(code) + " team");
            if (stage == Stage.IN) {
                world.battle().team(this);
                server.social().teamScreen(this); // the team window, screen 38
            } else {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        case Battle.SCREEN_31_CLOSED:
            // the gathering's result screen closed (in the mail it is the reading screen)
            log("<- " + StandInServer.hex(code) + " screen 31 closed");
            send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            break;
        case Forge.CHOOSE:
            log("<- " + StandInServer.hex(code) + " forge: strengthen");
            if (stage == Stage.IN) {
                Forge.choose(this);
            } else {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        case Forge.INFO:
            log("<- " + StandInServer.hex(code) + " forge: the item");
            if (stage == Stage.IN) {
                Forge.info(this);
            } else {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        case Forge.STEP: {
            int level = in.readByte();
            if (inWorld(code, "strengthen to +" + level)) {
                log("<- " + StandInServer.hex(code) + " strengthen to +" + level);
                Forge.step(this, level);
            }
            break;
        }
        case WALK_CANCELLED:
            log("<- " + StandInServer.hex(code) + " tap-walk cancelled"); // the last report stays
            break;
        case OPEN_WORLD_MAP:
            log("<- " + StandInServer.hex(code) + " open the world map");
            if (stage == Stage.IN) {
                send(WORLD_MAP, world.worldMapConfig(current.map()), "world-map config, level " + current.map());
                send(WHOLE_FORM, world.worldMapScreen(current.map()), "world map, screen 48");
            } else {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        case TRAVEL: {
            int level = in.readInt();
            log("<- " + StandInServer.hex(code) + " travel to level " + level);
            GameMap to = world.map(level);
            if (stage == Stage.IN && to != null) {
                send(CLEAR_SCREENS, new StandInServer.Body(), "close the screens (the world map)");
                changeMap(to, to.entryCol, to.entryRow);
            } else {
                send(HIDE_WAITING, new StandInServer.Body(), "hide waiting");
            }
            break;
        }
        case Chat.SAY:
        case Chat.MASK:
        case Chat.VIEW_ITEM:
        case Chat.PICK_ITEM:
            Chat.of(world, store, server.social(), server.guilds()).handle(this, code, in);
            break;
        case Menus.OTHER_ROLE: // the exit menu's "choose a character": out of the world, the role list
            log("<- " + StandInServer.hex(code) + " choose another role");
            world.leave(this);
            stage = Stage.OUT;
            send(CLEAR_SCREENS, new StandInServer.Body(), "close the screens");
            send(SET_STATE, bodyOf(new byte[] {4}), "state 4");
            sendRoleList();
            break;
        case Menus.UNSTUCK: // the service menu's "unstuck": to the entry of the map
            if (inWorld(code, "unstuck")) {
                log("<- " + StandInServer.hex(code) + " unstuck");
                GameMap here = world.map(current.map());
                changeMap(here, here.entryCol, here.entryRow);
            }
            break;
        default:
            if (Menus.handle(this, world, store, code, in)) { // the menus' screens, settings, rankings ...
                break;
            }
            if (code >>> 16 == Guilds.GROUP) { // the guilds
                server.guilds().handle(this, code, in);
            } else if (!server.social().handle(this, code, in)) { // friends, team, trade ... (Social, Trade)
                log("<- " + StandInServer.hex(code) + " (ignored)"); // e.g. the heartbeat 0x00010003
            }
        }
    }

    /**
     * The map the role is on, as the loads wait for it: the map itself, the sprite-id lists, the
     * minimap, the world map's nodes (first load only: WorldMap has none before, and LEVEL and
     * the menu's "world map" use them), the level, and the map's name under the minimap.
     */
    private void sendMap() throws IOException {
        GameMap m = world.map(current.map());
        send(MAP, bodyOf(m.blob()), "map " + m.id + " '" + m.name + "', " + GameMap.SIZE + "x" + GameMap.SIZE
                + " tiles of " + GameMap.TILE + " px");
        send(SPRITE_IDS, World.spriteIds(m), "sprite ids");
        byte[] png = m.minimapPng();
        StandInServer.Body minimap = new StandInServer.Body();
        minimap.writeInt(png.length);
        minimap.write(png);
        send(MINIMAP, minimap, "minimap, " + png.length + " bytes of PNG");
        if (firstLoad) {
            send(WORLD_MAP, world.worldMapConfig(m.id), "world-map config");
        }
        StandInServer.Body level = new StandInServer.Body();
        level.writeInt(m.id);
        send(LEVEL, level, "world-map level " + m.id);
        StandInServer.Body notice = new StandInServer.Body();
        notice.writeUTF(m.name);
        send(NOTICE, notice, "notice '" + m.name + "'");
    }

    /**
     * Takes the player to another map (a gate, a journey): the old map's players see it leave,
     * the client goes to its scene-2 load (MAP_CHANGE) and gets the new map; its READY then
     * brings the objects and the own position (World.arrive).
     */
    private void changeMap(GameMap to, int col, int row) throws IOException {
        world.relocate(this, to, col, row);
        stage = Stage.LOADING;
        firstLoad = false;
        send(MAP_CHANGE, new StandInServer.Body(), "map change to " + World.where(current));
        sendMap();
    }

    private static StandInServer.Body bodyOf(byte[] bytes) throws IOException {
        StandInServer.Body body = new StandInServer.Body();
        body.write(bytes);
        return body;
    }

    Role role() {
        return current;
    }

    Fighter fighter() {
        return fighter;
    }

    /** Friends, blacklists, enemies (a player who kills this one goes on its enemy list: Battle). */
    Social social() {
        return server.social();
    }

    /** A world command: true when the client shows a map; otherwise it is logged as ignored. */
    private boolean inWorld(int code, String what) {
        if (stage == Stage.IN) {
            return true;
        }
        log("<- " + StandInServer.hex(code) + " " + what + " (ignored: no map shown)");
        return false;
    }

    int facing() {
        return facing;
    }

    /** Skips the client info that starts 0x00020004/09/10: UTF version, UTF platform, int w, int h. */
    private static void skipClientInfo(DataInputStream in) throws IOException {
        in.readUTF();
        in.readUTF();
        in.readInt();
        in.readInt();
    }

    /** The first command that names a known account makes it this connection's account. */
    private Account bind(Account a) {
        if (account == null) {
            account = a;
        }
        return a;
    }

    /** Reads the looks (byte v60, byte v59, 4 × (byte part, int imageId)) and stores the role. */
    private Role addRole(DataInputStream in, Account a, int slot, String name) throws IOException {
        int school = in.readByte();
        int gender = in.readByte();
        int[] looks = new int[8];
        for (int i = 0; i < 4; i++) {
            looks[2 * i] = in.readByte();
            looks[2 * i + 1] = in.readInt();
        }
        return store.addRole(a, slot, name, school, gender, looks);
    }

    /** Enter (or quick enter) with a role: it must be the account's; the world is not sent. */
    private void enter(Account a, int roleId) throws IOException {
        Role r = a == null ? null : a.role(roleId);
        if (r == null) {
            refuse(NO_SUCH_ROLE);
        } else {
            current = r;
            log("   role " + r.id + " '" + r.name + "' is current");
            started();
        }
    }

    /**
     * A role is made or chosen: the client starts its load of the world (StartupScreen
     * updateGameData), which asks for the map with QUALITY. Nothing is sent here: the load runs
     * while the waiting mark shows, and the own player and MAP_READY take the mark away.
     */
    private void started() {
        world.leave(this); // when it showed a map already
        facing = 1;
        fighter = new Fighter();
        stage = Stage.LOADING;
        firstLoad = true;
        world.placeOnEntry(current);
        log("   the client loads the world, role at " + World.where(current));
    }

    /**
     * A refusal: a one-button popup, then state 4 (the client's menu state, where forms show),
     * then the role list again when the connection has an account.
     */
    private void refuse(String message) throws IOException {
        StandInServer.Body popup = new StandInServer.Body();
        popup.writeByte(0);        // type 0: plain popup
        popup.writeUTF(message);
        popup.writeUTF(OK);        // top label
        popup.writeUTF("");        // bottom label: none
        popup.writeInt(0);         // top command: just close
        popup.writeInt(0);         // bottom command
        send(POPUP, popup, "popup '" + message + "'");
        StandInServer.Body state = new StandInServer.Body();
        state.writeByte(4);
        send(SET_STATE, state, "state 4");
        if (account != null) {
            sendRoleList();
        }
    }

    /** The role list, screen 21, sent whole: int 21, the .ui bytes, int -1, the .dat bytes. */
    private void sendRoleList() throws IOException {
        StandInServer.Body body = new StandInServer.Body();
        body.writeInt(21);
        // .ui: short width, short height, byte widget count, then the widgets. Each widget is
        // followed by the focus trailer (selectable kinds only: 4 link bytes = child indices or
        // -1, followed on the keys up, down, left and right (Widget.navigate), bool focused) and
        // then bool (ignored), byte extra (0).
        body.writeShort(240);
        body.writeShort(320);
        body.writeByte(6);
        // [0] background frame: kind 5/3 (EmoticonPanel), x, y, w, h, panel style 3 (drawn in
        // code colours); selectable, with no links
        body.writeByte(5);
        body.writeByte(3);
        body.writeByte(0);
        shorts(body, 0, 24, 240, 276, 3);
        body.writeByte(-1);
        body.writeByte(-1);
        body.writeByte(-1);
        body.writeByte(-1);
        body.writeBoolean(false);
        body.writeBoolean(false);
        body.writeByte(0);
        // [1] HintPanel (soft-key bar): kind 0/1, UTF left, UTF right, short x, y, w, h, order
        body.writeByte(0);
        body.writeByte(1);
        body.writeUTF("T\u1ea1o");           // "Tạo" (create)
        body.writeUTF("Tr\u1edf v\u1ec1");   // "Trở về" (back)
        shorts(body, 0, 300, 240, 20, 0);
        body.writeBoolean(false);
        body.writeByte(0);
        // [2] TextLabel (title): kind 0/0, UTF title, short x, y, w, h, order
        body.writeByte(0);
        body.writeByte(0);
        body.writeUTF("Ch\u1ecdn vai tr\u00f2"); // "Chọn vai trò" (choose a role)
        shorts(body, 0, 0, 240, 24, 0);
        body.writeBoolean(false);
        body.writeByte(0);
        // [3], [4], [5] AccountPanel mode 5 (label button), one per role slot
        for (int k = 0; k < 3; k++) {
            body.writeByte(1);
            body.writeByte(5);
            body.writeByte(0);               // position mode 0: absolute x, y
            shorts(body, 60, 80 + 40 * k);
            body.writeInt(0xFFFFFF);         // colour 1
            body.writeInt(0x000000);         // colour 2
            body.writeUTF("");               // text (the .dat sets it)
            shorts(body, 120, 30, 1);        // w, h, label style
            body.writeByte(k == 0 ? -1 : 2 + k); // up
            body.writeByte(k == 2 ? -1 : 4 + k); // down
            body.writeByte(-1);                  // left
            body.writeByte(-1);                  // right
            body.writeBoolean(k == 0);           // focused
            body.writeBoolean(false);
            body.writeByte(0);
        }
        body.writeInt(-1); // parseControls skips one int before the controls
        body.write(roleSlots());
        send(WHOLE_FORM, body, "role list, screen 21: " + slotNames());
    }

    /**
     * The "controls" (.dat) block of screen 21: byte 3, the table (child 3, slot 70), (4, 71),
     * (5, 72), then per slot k: UTF label, int roleId (0 = empty), byte k.
     */
    private byte[] roleSlots() throws IOException {
        StandInServer.Body dat = new StandInServer.Body();
        dat.writeByte(3);
        for (int k = 0; k < 3; k++) {
            dat.writeByte(3 + k);
            dat.writeShort(70 + k);
        }
        synchronized (store) {
            for (int k = 0; k < 3; k++) {
                Role r = account.roles[k];
                dat.writeUTF(r == null ? EMPTY_SLOT : r.name);
                dat.writeInt(r == null ? 0 : r.id);
                dat.writeByte(k);
            }
        }
        return dat.bytes();
    }

    private String slotNames() {
        StringBuilder sb = new StringBuilder(account.name).append(" [");
        synchronized (store) {
            for (int k = 0; k < 3; k++) {
                Role r = account.roles[k];
                sb.append(k == 0 ? "" : ", ").append(r == null ? "-" : r.id + " " + r.name);
            }
        }
        return sb.append(']').toString();
    }

    private static void shorts(StandInServer.Body body, int... values) throws IOException {
        for (int v : values) {
            body.writeShort(v);
        }
    }

    /** Sends a frame; other connections' threads and the world's send here too, hence the lock. */
    synchronized void send(int code, StandInServer.Body body, String what) throws IOException {
        log("-> " + StandInServer.hex(code) + " " + what);
        StandInServer.writeFrame(out, code, body.bytes());
    }

    /** Sends a frame about the others; a broken connection is left to its own thread to end. */
    void sendQuietly(int code, StandInServer.Body body, String what) {
        try {
            send(code, body, what);
        } catch (IOException e) {
            log("   (not sent: " + e.getMessage() + ")");
        }
    }

    /** Log lines carry the connection's number: several clients may be in the world at once. */
    void log(String line) {
        StandInServer.log("game#" + number + " " + line);
    }
}
