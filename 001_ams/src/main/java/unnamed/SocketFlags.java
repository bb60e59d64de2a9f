package unnamed;

import ams.gelato.client.ConnectionParameters;

// Settings of the session's sockets: the client's settings, and the values the server's session info sets.
public final class SocketFlags {
	private static final int SYNC_READ_TIMEOUT_MS = 10000;
	private static final int RETRY_DELAY_MS = 3000;
	// written after each uploaded message
	private static final byte[] TERMINATOR = { 0 };

	// null until the server sent one
	private static SessionInfo sessionInfo;

	public static void configure(SessionInfo info) {
		sessionInfo = info;
	}

	public static void applySessionInfo(SessionInfo info) {
		sessionInfo = info;
	}

	// read timeout of the session and upload channels
	public static int getReadTimeoutMs() {
		return ConnectionParameters.getReadTimeoutMs();
	}

	// read timeout of the synchronous call channel
	public static int getSyncReadTimeoutMs() {
		return SYNC_READ_TIMEOUT_MS;
	}

	// cipher mode: 2 = 3DES on
	public static int getTick() {
		return sessionInfo == null ? 2 : sessionInfo.getTick();
	}

	public static int getBeaconIntervalSeconds() {
		return sessionInfo == null ? ConnectionParameters.getBeaconPingIntervalSec() : sessionInfo.getBeaconIntervalSeconds();
	}

	public static byte[] getTerminator() {
		return TERMINATOR;
	}

	public static int getRetryDelayMs() {
		return RETRY_DELAY_MS;
	}
}
