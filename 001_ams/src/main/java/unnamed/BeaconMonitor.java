/*
 * Watchdog thread that counts sleep periods passed without a reset() call, and shuts the owning
 * ClientTracker down as a broken connection once that count goes above two.
 */
package unnamed;

import ams.gelato.client.ILogger;

import java.util.concurrent.atomic.AtomicInteger;

final class BeaconMonitor extends Thread {
	private ILogger logger = LoggerFactory.getLogger("ams.gelato.session.galvani.BeaconMonitor");
	private ClientTracker tracker;
	private int intervalMillis;
	private boolean stopped;
	private AtomicInteger missedBeats;
	
	public BeaconMonitor(ClientTracker tracker) {
		this.tracker = tracker;
		// Half the configured beacon interval, so 30 seconds gives 15000 ms per check.
		intervalMillis = SocketFlags.getBeaconIntervalSeconds() * 1000 / 2;
		stopped = false;
		missedBeats = new AtomicInteger(0);
	}
	
	private void setInterval(int interval) {
		intervalMillis = interval / 2;
	}
	
	public final void reset() {
		missedBeats.set(0);
	}
	
	public final synchronized void halt() {
		stopped = true;
		interrupt();
	}
	
	public final void run() {
		try {
			logger.info("Beacon monitor started.");
			// Starting at -1 makes the first pass count 0, so three sleeps pass without reset()
			// before shutdown.
			missedBeats.decrementAndGet();
			while (!stopped) {
				int missed = missedBeats.incrementAndGet();
				if (missed > 2) {
					tracker.shutdown(true);
					break;
				} else {
					 try {
						 Thread.sleep(intervalMillis);
					 } catch (InterruptedException ex) {
						 // do nothing
					 }
				}
			}
		logger.info("Beacon monitor stopped.");
		} catch (Exception ex) {
			logger.error("Beacon monitor aborted.", ex);
		}
	}
}
