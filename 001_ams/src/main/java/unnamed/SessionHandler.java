package unnamed;

import ams.gelato.ByteConversion;
import ams.gelato.client.ILogger;

import java.io.IOException;
import java.net.SocketTimeoutException;

// Opens or resumes the session through the tracker, then reads the session channel: each frame is
// u32 LE length + LNX(Message) for the dispatcher; a zero length is the server's beacon.
// On failure it shuts the session down and tries again after the retry delay.
final class SessionHandler implements Lifecycle, Runnable {
	private final ILogger logger = LoggerFactory.getLogger("ams.gelato.session.galvani.SessionHandler");
	private final MessagingConnection connection;
	private final String token;
	private final ClientTracker tracker;
	private final MessageQueue dispatcher;
	private final Thread thread = new Thread(this, "SessionHandler");
	private volatile boolean stopped;
	private volatile boolean suspended;

	public SessionHandler(MessagingConnection connection, String token, ClientTracker tracker, MessageQueue dispatcher) {
		this.connection = connection;
		this.token = token;
		this.tracker = tracker;
		this.dispatcher = dispatcher;
	}

	public final void start() {
		thread.start();
	}

	public final void stop() {
		stopped = true;
		thread.interrupt();
	}

	public final void suspend() {
		suspended = true;
	}

	public final void resume() {
		suspended = false;
		thread.interrupt();
	}

	// wakes the handler to try again at once
	public final void interrupt() {
		thread.interrupt();
	}

	static byte[] readFully(SocketConnection channel, int length) throws IOException {
		byte[] data = new byte[length];
		for (int done = 0; done < length;) {
			int n = channel.read(data, done, length - done);
			if (n <= 0) {
				throw new IOException("Channel closed");
			}
			done += n;
		}
		return data;
	}

	public final void run() {
		while (!stopped) {
			if (!suspended && connection.isConnected()) {
				try {
					SocketConnection channel = tracker.startSession(token);
					while (!stopped) {
						byte[] head;
						try {
							head = readFully(channel, 4);
						} catch (SocketTimeoutException ex) {
							continue;
						}
						int length = ByteConversion.toUInt24LE(head, 0) | (head[3] & 0xFF) << 24;
						byte[] frame = readFully(channel, length);
						tracker.stopBeacon();
						if (length > 0) {
							dispatcher.receive(frame);
						}
					}
				} catch (Exception ex) {
					if (!stopped) {
						logger.error("Session failed: " + ex.getMessage());
						tracker.shutdown(true);
					}
				}
			}
			if (!stopped) {
				try {
					Thread.sleep(SocketFlags.getRetryDelayMs());
				} catch (InterruptedException ex) {
					// woken to try again
				}
			}
		}
	}
}
