package unnamed;

// A packet of the session channel: u8 code (0xA5 open, 0x5A resume), u8 close flag,
// u8 length + network token, u8 length + device id.
public final class SessionPacket {
	private final String token;
	private final boolean close;
	private final int code;
	private final String deviceId;

	public SessionPacket(String token, boolean close, int code, String deviceId) {
		this.token = token;
		this.close = close;
		this.code = code;
		this.deviceId = deviceId;
	}

	public final byte[] getBytes() {
		byte[] tokenBytes = MessageCodec.encode(token);
		byte[] deviceBytes = MessageCodec.encode(deviceId);
		byte[] data = new byte[4 + tokenBytes.length + deviceBytes.length];
		data[0] = (byte) code;
		data[1] = (byte) (close ? 1 : 0);
		data[2] = (byte) tokenBytes.length;
		System.arraycopy(tokenBytes, 0, data, 3, tokenBytes.length);
		data[3 + tokenBytes.length] = (byte) deviceBytes.length;
		System.arraycopy(deviceBytes, 0, data, 4 + tokenBytes.length, deviceBytes.length);
		return data;
	}
}
