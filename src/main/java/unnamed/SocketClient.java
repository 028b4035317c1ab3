/*
 * Keeps one socket connection to the game server, with a queue of outgoing frames and a queue of
 * incoming ones. enqueue builds a length-prefixed frame from a command id and body. send opens the
 * connection on demand, writing the handshake first, then flushes the queued frames. receive2
 * reads frames of the form int length then bytes into the receive queue, and dispatchReceived
 * hands each one to PacketDispatcher2. Reading, sending and dispatching are separate calls, so
 * callers drive their order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import view.canvas.GameCanvas;

public final class SocketClient {
    /**
     * Blocks for the first length, then keeps reading frames while the length is positive; a zero
     * or negative length ends the loop. A failure while reading a later length returns true,
     * keeping what was read so far. A failure on the first length or inside a frame disconnects,
     * hides the waiting indicator, queues a popup and returns false.
     */
    public boolean receive2() {
        try {
            int len;
            len = this.input.readInt();
            while (len > 0) {
                byte[] data = this.readFrame(len);
                this.receiveQueue.addLast(data);
                try {
                    len = this.input.readInt();
                    continue;
                }
                catch (Exception e2) {
                    return true;
                }
            }
            return true;
        }
        catch (Exception exe) {
            this.disconnect();
            GameCanvas.hideWaiting();
            exe.printStackTrace();
            PopupDialog popop = new PopupDialog("B\u1ea1n \u0111\u00e3 b\u1ecb ng\u1eaft k\u1ebft n\u1ed1i, h\u00e3y ki\u1ec3m tra m\u1ea1ng c\u1ee7a b\u1ea1n(ma\u0323ng \u0111\u00ea\u0309u hak hak).");
            popop.setTopCommand("X\u00e1c \u0111\u1ecbnh", -1, null);
            PopupDialog.enqueue(popop);
            return false;
        }
    }

    /**
     * Reads exactly len bytes in chunks of at most 4096, because read may return fewer bytes than
     * asked; for example, len 10000 takes at least three reads. End of stream before len bytes
     * throws EOFException.
     */
    private byte[] readFrame(int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public boolean send() {
        if (this.sendQueue == null) {
            return true;
        }
        try {
            if (this.sendQueue.getSize() != 0) {
                if (this.connection == null) {
                    // The connect check runs under the lock so two senders do not both open a
                    // socket. A failed connect shows a popup, but the loop below still runs; the
                    // write on the nulled output then throws, and the method returns false.
                    synchronized (this) {
                        if (!this.connect()) {
                            PopupDialog.show(0, "Ma\u0323ng va\u0309i qu\u0301a chi\u0323u!!!", "X\u00e1c \u0111\u1ecbnh", null, 167837706, 0);
                        }
                        GameCanvas.hideWaiting();
                    }
                }
                while (this.sendQueue.getSize() != 0) {
                    // A frame is removed only after it is written, so if a write throws, the frame
                    // stays at the head and is sent again on the next call.
                    byte[] data = (byte[])this.sendQueue.peekFirst();
                    if (data != null) {
                        this.output.write(data);
                    }
                    this.sendQueue.pollFirst();
                }
                this.output.flush();
            }
            return true;
        }
        catch (Exception e) {
            GameCanvas.hideWaiting();
            return false;
        }
    }

    public void dispatchReceived() {
        while (this.receiveQueue.getSize() != 0) {
            // The frame is removed only after dispatch, so a frame whose dispatch throws stays
            // queued.
            ByteStream is = new ByteStream((byte[])this.receiveQueue.peekFirst());
            PacketDispatcher2.getInstance().dispatch(is);
            this.receiveQueue.pollFirst();
        }
    }

    private static SocketClient instance = null;
    private UpdateThread2 reader = null;
    private SocketConnection connection = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    private String host;
    /**
     * Holds finished frames, each already length-prefixed by enqueue.
     */
    private EffectQueue sendQueue = new EffectQueue();
    /**
     * Holds frame bodies without their length prefix, filled by receive2.
     */
    private EffectQueue receiveQueue = new EffectQueue();
    private byte[] buffer = null;

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public final void setHost(String s2) {
        this.host = s2;
    }

    public final synchronized boolean connect() {
        if (this.connection != null) {
            return true;
        }
        this.disconnect();
        try {
            String str = new StringBuffer().append("socket://").append(this.host).toString();
            this.connection = (SocketConnection) Connector.open(str, 3, false);
            this.input = this.connection.openDataInputStream();
            this.output = this.connection.openDataOutputStream();
            ByteStream tp1 = new ByteStream();
            tp1.writeInt(0x2d);
            tp1.writeInt(0x2);
            // The handshake is 22 ints: 0x2d, 0x2 and twenty zeros, 88 bytes in all.
            for (int i2 = 0; i2 < 0x14; ++i2) {
                tp1.writeInt(0);
            }
            this.output.write(tp1.toByteArray());
            this.output.flush();
            // The reader is created only after the handshake has been flushed.
            this.reader = new UpdateThread2(this);
            return true;
        }
        catch (Exception exe) {
            exe.printStackTrace();
            this.disconnect();
            GameCanvas.hideWaiting();
            return false;
        }
    }

    /**
     * Each step is skipped when its field is already null, so this can be called on a half-open or
     * closed client. An exception from any close is swallowed.
     */
    public final void disconnect() {
        try {
            if (this.reader != null) {
                this.reader.stop();
                this.reader = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
            this.reader = null;
            this.connection = null;
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.output = null;
            this.input = null;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Frame layout is int length, then int id and body. For a 10-byte body the packet is 14 bytes,
     * so the frame is 18 bytes and starts with 14.
     */
    public final void enqueue(int id, ByteStream body) {
        ByteStream buffer = new ByteStream();
        buffer.writeInt(id);
        buffer.writeBytes(body.toByteArray());
        byte[] packet = buffer.toByteArray();
        if (packet != null) {
            // length-prefixed frame
            ByteStream tp = new ByteStream();
            tp.writeInt(packet.length);
            tp.writeBytes(packet);
            this.sendQueue.addLast(tp.toByteArray());
        }
    }
}
