/*
 * Session operations used by the messaging code: opening numbered channels, the sync, message and
 * session ciphers, posting and sending messages, synchronous calls, connect and disconnect, and
 * disconnect listeners. The CHANNEL_ constants are the ids passed to openChannel.
 */
package unnamed;

import ams.gelato.client.IConnection;

public interface Session {
	public static final int CHANNEL_PRIMARY = 0;
	public static final int CHANNEL_SECONDARY = 1;
	public static final int CHANNEL_CONTROL = 2;
	ByteCipher getSyncCipher();
	SocketConnection openChannel(int id);
	void postMessage(byte handler, byte type, byte[] data);
	void postMessage(byte handler, byte[] data);
	void addListener(DisconnectListener listener);
	void connect(String networkToken);
	byte[] callSync(byte[] data);
	Object[] invoke(int service, Object[] params);
	ByteCipher getMessageCipher();
	void removeListener(DisconnectListener listener);
	void sendMessage(byte[] data);
	ByteCipher getSessionCipher();
	IConnection getConnection();
	SessionHost getHost();
	String getQueueName();
	void disconnect();
}
