// Part of the stand-in for the game's account and game servers (not the real server).
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.AccountStore.Account;

/**
 * One connection of the client's SocketClient. Each request is a user-center "URL" sent as a
 * UTF string; each reply is the request code | 0x01000000 with body int n + n bytes of UTF-8
 * text, "key:value" pairs joined by the literal "</br>" (the client's PropertyParser).
 * The client closes the connection after each reply; the server never does.
 */
final class AccountConnection implements Runnable {
    private final Socket socket;
    private final StandInServer server;
    private final AccountStore store;

    AccountConnection(Socket socket, StandInServer server) {
        this.socket = socket;
        this.server = server;
        this.store = server.accounts();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            in.readFully(new byte[88]); // handshake: int 45, int 2, 20 × int 0; no reply
            while (true) {
                DataInputStream frame = StandInServer.reader(StandInServer.readFrame(in));
                int code;
                String url;
                try {
                    code = frame.readInt();
                    url = frame.readUTF(); // trailing bytes (if any) are ignored
                } catch (EOFException e) {
                    StandInServer.log("account <- short frame, ignored");
                    continue;
                }
                StandInServer.log("account <- " + StandInServer.hex(code) + " " + url);
                String text = answer(query(url));
                int replyCode = code | 0x01000000;
                StandInServer.log("account -> " + StandInServer.hex(replyCode) + " " + text);
                byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
                StandInServer.Body body = new StandInServer.Body();
                body.writeInt(utf8.length);
                body.write(utf8);
                StandInServer.writeFrame(out, replyCode, body.bytes());
            }
        } catch (IOException e) {
            // the client closed the connection, or stop() did
        } finally {
            server.closed(socket);
        }
    }

    /** The reply text for one request, chosen by its do= parameter. */
    private String answer(Map<String, String> q) {
        String op = param(q, "do");
        String user = param(q, "user_id");
        String password = param(q, "password");
        if ("checkAccount".equals(op)) {
            Account a = store.account(user);
            if (a == null) {
                return "success:10001";
            }
            return password.equals(a.password()) ? serverList(a) : "success:10005";
        }
        if ("autoCheckAccount".equals(op)) { // quick enter: the game server's address only
            Account a = store.account(user);
            if (a == null) {
                return "success:10001";
            }
            if (!password.equals(a.password())) {
                return "success:10005";
            }
            return pairs("success", "0", "status", "1", "server_add", StandInServer.HOST + ":" + server.gamePort());
        }
        if ("autoRegister".equals(op)) { // quick register: a new account with a made-up name
            Account a;
            synchronized (store) {
                a = store.addAccount(store.freshName(), store.freshPassword());
            }
            return pairs("success", "0", "status", "1", "user_id", a.name, "password", a.password(),
                    "server_id", "1", "ip", StandInServer.HOST, "port", "" + server.gamePort(),
                    "authenticationCode1", "" + a.authCode1, "authenticationCode2", "" + a.authCode2);
        }
        if ("register".equals(op)) { // the client then sends checkAccount on this connection
            if (!valid(user) || !valid(password)) {
                return "success:10016";
            }
            synchronized (store) {
                if (store.account(user) != null) {
                    return "success:10004";
                }
                store.addAccount(user, password);
            }
            return "success:0";
        }
        if ("checkDLAccount".equals(op)) {
            // Third-party ("Dangle") sign-in, not rebuilt: user_id is "dl_" + name, and an
            // unknown dl_ account is made on its first sign-in with the password given.
            String name = user.startsWith("dl_") ? user.substring(3) : "";
            if (name.isEmpty() || password.isEmpty()) {
                return "success:10020";
            }
            Account a;
            synchronized (store) {
                a = store.account(user);
                if (a == null) {
                    a = store.addAccount(user, password);
                }
            }
            return password.equals(a.password()) ? serverList(a) : "success:10005";
        }
        return "success:-1"; // the client shows its generic "timeout, retry" popup
    }

    /** The checkAccount success reply: one server, this stand-in's game server. */
    private String serverList(Account a) {
        return pairs("success", "0", "listNum", "1",
                "ip_0", StandInServer.HOST, "port_0", "" + server.gamePort(), "server_id_0", "1",
                "server_nm_0", "M\u00e1y ch\u1ee7 1", // "Máy chủ 1" (server 1)
                "status_0", "1",
                "authenticationCode1_0", "" + a.authCode1, "authenticationCode2_0", "" + a.authCode2,
                "serverType_0", "2"); // 2 = new server
    }

    /** Name and password rule of register (and change password): 3-15 letters or digits. */
    static boolean valid(String s) {
        return s != null && s.matches("[A-Za-z0-9]{3,15}");
    }

    /** A parameter's value; "" when it is missing. */
    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    /** "k1:v1</br>k2:v2..." */
    private static String pairs(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "</br>").append(kv[i]).append(':').append(kv[i + 1]);
        }
        return sb.toString();
    }

    /**
     * The parameters of "/path?do=x&a=b...": split at '&' and at the first '='. The client
     * percent-encodes each value as UTF-8, so values are decoded. A repeated name keeps its first
     * value.
     */
    static Map<String, String> query(String url) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        int start = url.indexOf('?');
        for (String part : url.substring(start + 1).split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                q.put(part, "");
            } else if (!q.containsKey(part.substring(0, eq))) {
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
