package unnamed;

import java.io.IOException;

// A synchronous call: one Packet (service, token, device id, arguments) on the secondary channel,
// GGL cipher, answered by one Packet whose arguments are the result.
final class SyncCaller {
	private final SessionImpl session;

	public SyncCaller(SessionImpl session) {
		this.session = session;
	}

	public final Object[] call(String token, String deviceId, int service, Object[] args) throws IOException {
		Object[] request = new Object[args.length + 2];
		request[0] = token;
		request[1] = deviceId;
		System.arraycopy(args, 0, request, 2, args.length);
		SocketConnection channel = session.openChannel(Session.CHANNEL_SECONDARY);
		try {
			ByteCipher cipher = session.getSyncCipher();
			if (!new Packet(service, request).send(channel, cipher)) {
				throw new IOException("Sync request was not sent");
			}
			Packet reply = Packet.receive(channel, cipher);
			if (reply == null) {
				throw new IOException("Sync request got no reply");
			}
			return reply.args;
		} finally {
			channel.close();
		}
	}
}
