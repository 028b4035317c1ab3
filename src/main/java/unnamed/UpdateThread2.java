/*
 * Runs a background loop on its own thread that calls receive2 on the given SocketClient and
 * pauses 100 ms between calls.
 */
package unnamed;

final class UpdateThread2 implements Runnable
{
    private Thread           thread;
    private final SocketClient host;

    public UpdateThread2(SocketClient host)
    {
        this.host = host;
        this.thread = null;
        if (this.thread == null)
        {
            this.thread = new Thread(this);
        }
        this.thread.start();
    }

    public final void stop()
    {
        // Clearing thread makes the identity check in run fail, so the loop ends after its current
        // pass.
        this.thread = null;
    }

    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        // polls the connection until it fails or stop() is called, then disconnects
        while (this.thread == currentThread)
        {
            try
            {
                if (!this.host.receive2())
                {
                    this.stop();
                }

                synchronized (this)
                {
                    wait(100L);
                }
                Thread.yield();
            }
            catch (Exception ex)
            {
                // An exception is only printed; the loop keeps polling.
                ex.printStackTrace();
            }
        }
        // Disconnects the instance from SocketClient.getInstance(), not through the host field.
        SocketClient.getInstance().disconnect();
    }
}
