/*
 * Routes incoming packets to handler singletons by the group byte in the header. dispatch ignores
 * null streams, released streams and streams under 4 bytes, reads the 32-bit header, and switches
 * on bits 16 to 23. It passes the header and the stream, now positioned after the header, to the
 * matching handler, and counts every packet that gets past the checks, including unknown groups.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class PacketDispatcher2 {
   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static PacketDispatcher2 instance;
   private int packetHeader = 0;
   private static int packetCount;

   public static PacketDispatcher2 getInstance() {
      if (instance == null) {
         instance = new PacketDispatcher2();
      }

      return instance;
   }

   public final void dispatch(ByteStream in) {
      if (in != null) {
         if (in.isReleased()) {
            return;
         }

         if (in.length() < 4) {
            return;
         }

         this.packetHeader = in.readInt();
         int header = this.packetHeader;
         byte[] headerBytes;
         (headerBytes = new byte[4])[0] = (byte)(255 & header);
         headerBytes[1] = (byte)((65280 & header) >> 8);
         headerBytes[2] = (byte)((16711680 & header) >> 16);
         headerBytes[3] = (byte)((header & -16777216) >> 24);
         // bits 16-23 of the header select the handler group
         switch((byte)(this.packetHeader >> 16)) {
         case 1:
            LoginManager.getInstance().handleResponse(this.packetHeader, in);
            break;
         case 2:
            NetMessageRouter.getInstance().handleMessage(this.packetHeader, in);
            break;
         case 3:
            PacketHandler.getInstance().handleMessage(this.packetHeader, in);
            break;
         case 4:
            PacketHandler2.getInstance().handleMessage(this.packetHeader, in);
            // Group 4 is the only group that also hides the waiting indicator after handling.
            GameCanvas.hideWaiting();
            break;
         case 5:
            PacketHandler5.getInstance().handlePacket(this.packetHeader, in);
            break;
         case 6:
            PacketHandler4.getInstance().handlePacket(this.packetHeader, in);
            break;
         case 7:
            // Group 7 only makes sure the holder instance exists; the stream is not read.
            SharedInstanceHolder.getInstance();
            break;
         case 8:
            ChatPacketHandler.getInstance().onChatPacket(this.packetHeader, in);
            break;
         case 9:
            BuffState.getInstance().onEvent(this.packetHeader, in);
            break;
         case 10:
            PacketHandler3.getInstance().handle(this.packetHeader, in);
            break;
         case 11:
            PacketHandler6.getInstance().dispatch(this.packetHeader, in);
            break;
         case 15:
            ProtocolHandler.getInstance().handleMessage(this.packetHeader, in);
            break;
         // Groups 16 and 17 share one handler, which receives the full header.
         case 16:
         case 17:
            MessageHandler.getInstance().handleMessage(this.packetHeader, in);
            break;
         case 19:
            PacketDispatcher.getInstance().dispatch(this.packetHeader, in);
            break;
         // Groups without a case, such as 12 to 14 and 18, get no handler, and the stream is left
         // just after the header.
         default:
            (new StringBuffer()).append("收到数据不符合要求").append((byte)(this.packetHeader >> 16)).append("命令号").append(Integer.toHexString(this.packetHeader)).toString();
         }

         ++packetCount;
      }
   }
}
