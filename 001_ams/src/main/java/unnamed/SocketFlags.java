package unnamed;

// Settings of the session's sockets: the defaults, and the values the server's session info sets.
public final class SocketFlags {
	private static final int READ_TIMEOUT_MS = 2000;
	private static final int SYNC_READ_TIMEOUT_MS = 10000;
	private static final int RETRY_DELAY_MS = 3000;
	// written after each uploaded message
	private static final byte[] TERMINATOR = { 0 };

	private static int tick = 2;
	private static int beaconIntervalSeconds = 120;

	// null restores the defaults
	public static void configure(SessionInfo info) {
		if (info == null) {
			tick = 2;
			beaconIntervalSeconds = 120;
		} else {
			applySessionInfo(info);
		}
	}

	public static void applySessionInfo(SessionInfo info) {
		tick = info.getTick();
		beaconIntervalSeconds = info.getBeaconIntervalSeconds();
	}

	// read timeout of the session and upload channels
	public static int getDefault() {
		return READ_TIMEOUT_MS;
	}

	// read timeout of the synchronous call channel
	public static int getAlternate() {
		return SYNC_READ_TIMEOUT_MS;
	}

	// cipher mode: 2 = 3DES on
	public static int getTick() {
		return tick;
	}

	public static int getBeaconIntervalSeconds() {
		return beaconIntervalSeconds;
	}

	public static byte[] getTerminator() {
		return TERMINATOR;
	}

	public static int getRetryDelayMs() {
		return RETRY_DELAY_MS;
	}
}
