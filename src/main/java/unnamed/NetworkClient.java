/*
 * Keeps one socket connection and moves length-prefixed binary packets through two FIFO queues.
 * Outgoing commands are framed by enqueuePacket and written in order by flushSendQueue, which
 * connects on demand. readLoop reads frames into receiveQueue, and dispatchReceived hands them to
 * PacketDispatcher2 in arrival order. connect sends a handshake built from connectParams, so
 * setHost and parseConnectParams must run before the first connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import view.canvas.GameCanvas;

public final class NetworkClient {
   private static NetworkClient instance = null;
   private UpdateThread receiver = null;
   private SocketConnection connection = null;
   private DataInputStream input = null;
   private DataOutputStream output = null;
   private String host;
   private EffectQueue sendQueue = new EffectQueue();
   private EffectQueue receiveQueue = new EffectQueue();
   private byte[] buffer = null;
   /**
    * The two ints written at the start of the handshake.
    */
   private static int[] connectParams = new int[2];

   public static NetworkClient getInstance() {
      if(instance == null) {
         instance = new NetworkClient();
      }

      return instance;
   }

   public final void setHost(String host) {
      this.host = host;
   }

   /**
    * If the first parse fails both stay 0; if only the second fails, the first keeps its value, so
    * ("12", "x") gives 12 and 0.
    */
   public static void parseConnectParams(String firstText, String secondText) {
      int first = 0;
      int second = 0;

      try {
         first = Integer.parseInt(firstText);
         second = Integer.parseInt(secondText);
      } catch (Exception e) {
         ;
      }

      connectParams[0] = first;
      connectParams[1] = second;
   }

   /**
    * Returns at once if a connection exists; otherwise clears leftovers, opens a read-write socket
    * (mode 3) to host and writes the handshake: both connect parameters, then twenty zero ints.
    * Any failure tears everything down and returns false.
    */
   public final synchronized boolean connect() {
      if(this.connection != null) {
         return true;
      } else {
         this.disconnect();

         try {
            this.connection = (SocketConnection)Connector.open("socket://" + this.host, 3, false);
            this.input = this.connection.openDataInputStream();
            this.output = this.connection.openDataOutputStream();
            ByteStream handshake;
            (handshake = new ByteStream()).writeInt(connectParams[0]);
            handshake.writeInt(connectParams[1]);

            for(int i = 0; i < 20; ++i) {
               handshake.writeInt(0);
            }

            this.output.write(handshake.toByteArray());
            this.output.flush();
            // The receiver object is created only after the handshake has been flushed.
            this.receiver = new UpdateThread(this);
            GameCanvas.traceEnabled = true;
            return true;
         } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            this.disconnect();
            GameCanvas.hideWaiting();
            return false;
         }
      }
   }

   /**
    * Stops the receiver before closing the socket and streams, nulling each reference; any
    * exception is swallowed.
    */
   public final void disconnect() {
      try {
         if(this.receiver != null) {
            this.receiver.stop();
            this.receiver = null;
         }

         if(this.connection != null) {
            this.connection.close();
            this.connection = null;
         }

         this.receiver = null;
         this.connection = null;
         if(this.output != null) {
            this.output.close();
            this.output = null;
         }

         if(this.input != null) {
            this.input.close();
            this.input = null;
         }

         this.output = null;
         this.input = null;
         GameCanvas.traceEnabled = false;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads frames until a length word that is zero or negative; each int length is followed by
    * that many bytes, queued as one packet. A failure reading a later length ends quietly with
    * true; a failure on the first length or inside a body disconnects, clears SceneManager, sets
    * canvas state 4, queues a popup and returns false.
    */
   public final boolean readLoop() {
      try {
         int length = this.input.readInt();

         while(length > 0) {
            byte[] packet = this.readPacket(length);
            this.receiveQueue.addLast(packet);

            try {
               length = this.input.readInt();
            } catch (Exception e) {
               return true;
            }
         }

         return true;
      } catch (Exception e) {
         this.disconnect();
         SceneManager.getInstance().clear();
         GameCanvas.setState(4);
         GameCanvas.hideWaiting();
         e.printStackTrace();
         PopupDialog dialog = new PopupDialog("您已断开连接，请检查您的网络。");
         dialog.setTopCommand("确定", -1, (ByteStream)null);
         PopupDialog.enqueue(dialog);
         return false;
      }
   }

   private byte[] readPacket(int length) throws IOException {
      // Reads in chunks of at most 4096 bytes; 10000 bytes arrive as 4096, 4096 and 1808, each
      // through readFully.
      byte[] chunk = new byte[Math.min(length, 4096)];
      ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
      int remaining = length;

      while(remaining > 0) {
         int count = Math.min(remaining, chunk.length);
         this.input.readFully(chunk, 0, count);
         collected.write(chunk, 0, count);
         remaining -= count;
      }

      return collected.toByteArray();
   }

   public final boolean flushSendQueue() {
      if(this.sendQueue == null) {
         return true;
      } else {
         try {
            if(this.sendQueue.getSize() != 0) {
               // Connects on demand; if that fails, a popup is shown but the loop below still
               // runs, the write on a null stream throws, and false is returned with the queue
               // left as it was.
               if(this.connection == null) {
                  synchronized(this) {
                     if(!this.connect()) {
                        PopupDialog.show(0, "连接网络失败", "确定", null, 167837706, 0);
                     }

                     GameCanvas.hideWaiting();
                  }
               }

               while(this.sendQueue.getSize() != 0) {
                  byte[] packet;
                  // A packet is removed only after it is written, so a failed write leaves it at
                  // the head for the next call; null entries are dropped.
                  if((packet = (byte[])this.sendQueue.peekFirst()) != null) {
                     this.output.write(packet);
                  }

                  this.sendQueue.pollFirst();
               }

               this.output.flush();
            }

            return true;
         } catch (Exception e) {
            GameCanvas.hideWaiting();
            return false;
         }
      }
   }

   /**
    * Packets are removed after dispatch, so one whose dispatch throws stays at the head.
    */
   public final void dispatchReceived() {
      while(this.receiveQueue.getSize() != 0) {
         ByteStream stream = new ByteStream((byte[])this.receiveQueue.peekFirst());
         PacketDispatcher2.getInstance().dispatch(stream);
         this.receiveQueue.pollFirst();
      }

   }

   private boolean enqueuePacket(ByteStream packet) {
      byte[] body;
      if((body = packet.toByteArray()) == null) {
         return false;
      } else {
         // length-prefixed frame
         ByteStream framed;
         (framed = new ByteStream()).writeInt(body.length);
         framed.writeBytes(body);
         this.sendQueue.addLast(framed.toByteArray());
         return true;
      }
   }

   /**
    * The body is just the command code.
    */
   public final void sendCommand(int command) {
      ByteStream stream;
      (stream = new ByteStream()).writeInt(command);
      this.enqueuePacket(stream);
      if(command != 65539) {
         SceneManager.getInstance();
      }

   }

   public final void sendCommandWithBody(int command, ByteStream body) {
      ByteStream stream;
      (stream = new ByteStream()).writeInt(command);
      // The body is the command code followed by all bytes of the given stream.
      stream.writeBytes(body.toByteArray());
      this.enqueuePacket(stream);
   }
}
