package view.canvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import standin.AccountStore;
import standin.StandInServer;

/**
 * A second player on a plain connection of its own to the stand-in's game port: its role (made
 * the first time, chosen after) enters the world; it walks, casts and sends what a test gives
 * it. Each frame it gets goes to read, which drops it; a test's subclass that keeps what it
 * hears overrides read, connects with RawPlayer(server) and enters once its own fields are set.
 */
class RawPlayer implements AutoCloseable {
    private final StandInServer server;
    private final Socket socket;
    private final DataOutputStream out;

    /** Connects and enters the world with the account's role, made as role the first time. */
    RawPlayer(StandInServer server, String account, String role) throws Exception {
        this(server);
        enter(account, role);
    }

    /** Connects only: enter comes next. */
    RawPlayer(StandInServer server) throws IOException {
        this.server = server;
        socket = new Socket("127.0.0.1", server.gamePort());
        out = new DataOutputStream(socket.getOutputStream());
    }

    final void enter(String account, String role) throws Exception {
        out.write(new byte[88]); // the handshake: two auth codes and twenty zeros
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    read(new DataInputStream(new java.io.ByteArrayInputStream(frame)));
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(0x00020004, b -> {
            b.writeUTF("1.0.1.0");
            b.writeUTF("test");
            b.writeInt(240);
            b.writeInt(320);
            b.writeUTF(account);
            b.writeUTF("1");
            b.writeByte(1);
            b.writeByte(1);
        });
        AccountStore.Role made = server.accounts().account(account).roles[0];
        if (made != null) {
            send(0x00020005, b -> {
                b.writeInt(made.id);
                b.writeUTF("1");
            });
        } else {
            send(0x00020003, b -> {
                b.writeByte(0);
                b.writeUTF(role);
                b.writeByte(0);
                b.writeByte(0);
                for (int i = 0; i < 4; i++) {
                    b.writeByte(i);
                    b.writeInt(0);
                }
            });
        }
        send(0x00050001, b -> b.writeByte(1));
        send(0x00050002, b -> { });
        send(0x00030004, b -> { });
    }

    /** A frame the stand-in sent, from its code on; dropped here. */
    void read(DataInputStream frame) throws IOException {
    }

    void walkTo(int x, int y) throws Exception {
        send(0x00040002, b -> {
            b.writeInt(x);
            b.writeInt(y);
            b.writeByte(3);
        });
    }

    void cast(int targetId, int skillId) throws Exception {
        send(0x00040003, b -> {
            b.writeInt(targetId);
            b.writeInt(skillId);
            b.writeByte(3);
        });
    }

    interface Body {
        void write(DataOutputStream b) throws Exception;
    }

    void send(int code, Body body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bytes);
        b.writeInt(code);
        body.write(b);
        synchronized (out) {
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }
        Thread.sleep(200);
    }

    public void close() throws IOException {
        socket.close();
    }
}
