package unnamed;

import ams.gelato.client.pal.implementation.CameraScanner;

/**
 * Stops a camera scan nobody uses: when no barcode has been read for five minutes the scanner gets
 * INACTIVITY_TIMEOUT, which ends the scan (the scanner drops a pending INACTIVITY_TIMEOUT when it stops by itself).
 */
public final class InactivityTimer
{
	private static final long INACTIVITY_MS = 5 * 60 * 1000L;

	private final CameraScanner scanner;

	public InactivityTimer(CameraScanner scanner)
	{
		this.scanner = scanner;
		onActivity();
	}

	public void onActivity()
	{
		scanner.removeMessages(CameraScanner.INACTIVITY_TIMEOUT);
		scanner.sendEmptyMessageDelayed(CameraScanner.INACTIVITY_TIMEOUT, INACTIVITY_MS);
	}
}
