/*
 * Runs one connection probe on its own thread, choosing the probe from the shared static mode.
 * Mode 0 tries HttpFetchThread and falls back to HttpFetcher, mode 1 uses only HttpFetcher, and
 * mode 2 uses only HttpFetchThread. Each probe starts a worker and a DelayTimer, then polls every
 * half second until the worker reports success or the timer ends.
 */
package unnamed;

public final class ConnectTask
extends Thread
implements Runnable {
    /**
     * This is shared by all instances and read once by run, so set it before start(). Any value
     * other than 0, 1 or 2 runs no probe.
     */
    private static int mode = 0;

    public final void run() {
        boolean ok = false;
        switch (mode) {
            case 0: {
                ok = this.tryHttpConnect();
                if (!ok) {
                    ok = this.tryAltConnect();
                }
                break;
            }
            case 1: {
                ok = this.tryAltConnect();
                break;
            }
            case 2: {
                ok = this.tryHttpConnect();
            }
        }
        if (ok) {
            return;
        }
    }

    private boolean tryAltConnect() {
        HttpFetcher fetcher = new HttpFetcher(this, "http://203.0.113.10:8182", null);
        fetcher.start();
        DelayTimer timer = new DelayTimer(this, 0);
        timer.start();
        // Success is sampled only between sleeps, so a result can be noticed up to 500 ms late.
        // Once the timer finishes, false is returned even if the worker succeeds later.
        while (!timer.isFinished()) {
            if (fetcher.success) {
                return true;
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean tryHttpConnect() {
        HttpFetchThread thread = new HttpFetchThread(this, "http://203.0.113.10:8182", null);
        thread.start();
        DelayTimer timer = new DelayTimer(this, 0);
        timer.start();
        while (!timer.isFinished()) {
            // finished is volatile in HttpFetchThread, so the value written on that thread is seen
            // by this polling loop.
            if (thread.finished) {
                return true;
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    public static void setMode(int m2) {
        mode = m2;
    }

    public static int getMode() {
        return mode;
    }
}
