// Part of the stand-in for the game's account and game servers (not the real server).
// It answers what the client's account and world jobs send; nothing more.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Both listeners (account server and game server, 127.0.0.1 only), the accounts they share and
 * the game server's world. One daemon thread accepts per listener, one daemon thread serves each
 * connection, and one moves the world's monsters.
 */
public final class StandInServer {
    static final String HOST = "127.0.0.1";

    private final AccountStore store;
    private final World world;
    private final Social social;
    private final Guilds guilds;
    private final ServerSocket accountListener;
    private final ServerSocket gameListener;
    private final Set<Socket> open = new HashSet<Socket>();
    private boolean stopped;

    /** Arguments: [accountPort [gamePort [dataFile]]], defaults 7777, 7778 and no file. */
    public static void main(String[] args) throws InterruptedException {
        int accountPort = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 7778;
        start(accountPort, gamePort, args.length > 2 ? args[2] : null);
        Thread.currentThread().join(); // the server threads are daemons: run until killed
    }

    /**
     * Loads the data file (when given and present), binds both listeners and returns. Port 0
     * picks a free port; accountPort() and gamePort() tell which.
     */
    public static StandInServer start(int accountPort, int gamePort, String dataFileOrNull) {
        try {
            return new StandInServer(accountPort, gamePort, dataFileOrNull);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer(int accountPort, int gamePort, String dataFile) throws IOException {
        store = new AccountStore(dataFile);
        accountListener = listen(accountPort);
        try {
            gameListener = listen(gamePort);
        } catch (IOException e) {
            accountListener.close();
            throw e;
        }
        world = new World(store);
        social = new Social(store, world);
        guilds = new Guilds(world);
        log("stand-in: account server " + HOST + ":" + accountPort() + ", game server " + HOST + ":" + gamePort()
                + (dataFile == null ? "" : ", data " + dataFile));
        acceptLoop(accountListener, true);
        acceptLoop(gameListener, false);
    }

    public int accountPort() {
        return accountListener.getLocalPort();
    }

    public int gamePort() {
        return gameListener.getLocalPort();
    }

    /** The accounts and roles both servers use. */
    public AccountStore accounts() {
        return store;
    }

    /** The maps and who is on them (the game server's). */
    World world() {
        return world;
    }

    /** Friends, blacklists, enemies, teams, trades (the game server's). */
    public Social social() {
        return social;
    }

    /** The guilds, their members and ranks (the game server's). */
    Guilds guilds() {
        return guilds;
    }

    /** Closes both listeners and every open client connection at once. */
    public void stop() {
        List<Socket> sockets;
        synchronized (open) {
            stopped = true;
            sockets = new ArrayList<Socket>(open);
            open.clear();
        }
        world.stop();
        closeQuietly(accountListener);
        closeQuietly(gameListener);
        for (Socket s : sockets) {
            closeQuietly(s);
        }
        log("stand-in: stopped");
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        return s;
    }

    private void acceptLoop(final ServerSocket listener, final boolean account) {
        daemon(() -> {
            while (true) {
                Socket s;
                try {
                    s = listener.accept();
                } catch (IOException e) {
                    return; // listener closed by stop()
                }
                synchronized (open) {
                    if (stopped) {
                        closeQuietly(s);
                        return;
                    }
                    open.add(s);
                }
                daemon(account ? new AccountConnection(s, this) : new GameConnection(s, this));
            }
        });
    }

    /** Called by a connection thread when its connection ends. */
    void closed(Socket s) {
        synchronized (open) {
            open.remove(s);
        }
        closeQuietly(s);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- the frame format, the same both ways: int N, then N bytes = int code + body ----

    /** Reads the next frame (code + body). Frames with N <= 0 are skipped. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        while (true) {
            int n = in.readInt();
            if (n > 0) {
                byte[] frame = new byte[n];
                in.readFully(frame);
                return frame;
            }
        }
    }

    static void writeFrame(OutputStream out, int code, byte[] body) throws IOException {
        Body frame = new Body();
        frame.writeInt(4 + body.length);
        frame.writeInt(code);
        frame.write(body);
        out.write(frame.bytes()); // one write per frame
        out.flush();
    }

    /** A reader over a frame's bytes; trailing bytes a handler does not read are ignored. */
    static DataInputStream reader(byte[] frame) {
        return new DataInputStream(new ByteArrayInputStream(frame));
    }

    /** A body being written: big-endian numbers, writeUTF = u16 length + modified UTF-8. */
    static final class Body extends DataOutputStream {
        Body() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    static String hex(int code) {
        return String.format("0x%08X", code);
    }

    static void log(String line) {
        System.out.println(line);
    }
}
