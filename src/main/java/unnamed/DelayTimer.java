package unnamed;

final class DelayTimer extends Thread implements Runnable {
	private int durationMs;
	private volatile boolean finished;

	public DelayTimer(ConnectTask task, int durationMs) { this.durationMs = durationMs; }

	/**
	 * Waits in 500 ms steps until the duration has passed, then marks the timer finished.
	 */
	public void run() {
		long deadline = System.currentTimeMillis() + (long)this.durationMs;
		// Interrupts are caught and the wait goes on, so the timer cannot be stopped early. The
		// finish can come up to 500 ms late.
		while (deadline > System.currentTimeMillis()) {
			try {
				Thread.sleep(500L);
			}
			catch (InterruptedException e) { e.printStackTrace(); }
		}
		this.finished = true;
	}

	public boolean isFinished() { return this.finished; }
}
