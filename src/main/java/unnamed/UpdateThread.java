/*
 * Calls readLoop on the given client on its own thread, pausing about 100 ms per pass, until stop
 * is called or readLoop returns false. It then disconnects the NetworkClient.getInstance() client.
 */
package unnamed;

final class UpdateThread implements Runnable {
   private final NetworkClient client;
   private Thread thread;

   /**
    * The thread starts from the constructor, so the loop may run before the caller continues.
    */
   public UpdateThread(NetworkClient client) {
      this.client = client;
      this.thread = null;
      if (this.thread == null) {
         this.thread = new Thread(this);
      }

      this.thread.start();
   }

   public final void stop() {
      this.thread = null;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      // stop clears thread, so the loop exits after the current pass. Exceptions are printed and
      // the loop goes on.
      while(this.thread == current) {
         try {
            if (!this.client.readLoop()) {
               this.thread = null;
            }

            synchronized(this) {
               this.wait(100L);
            }

            Thread.yield();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      NetworkClient.getInstance().disconnect();
   }
}
