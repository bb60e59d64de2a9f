package unnamed;

import java.io.IOException;

// The server's reply to an open session packet, plain on the session channel:
// u8 length (3), u8 cipher tick, u16 LE beacon interval in seconds.
public final class SessionInfo {
	private final int tick;
	private final int beaconIntervalSeconds;

	public SessionInfo(SocketConnection channel) throws IOException {
		byte[] size = SessionHandler.readFully(channel, 1);
		byte[] data = SessionHandler.readFully(channel, size[0] & 0xFF);
		tick = data[0] & 0xFF;
		beaconIntervalSeconds = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
	}

	public final int getTick() {
		return tick;
	}

	public final int getBeaconIntervalSeconds() {
		return beaconIntervalSeconds;
	}
}
