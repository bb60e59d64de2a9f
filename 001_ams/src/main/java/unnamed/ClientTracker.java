/*
 * Manages the device's session with the server. startSession opens a new session or resumes the
 * current one on the primary channel, keeps that channel and starts a BeaconMonitor. shutdown
 * stops the monitor, may send a close packet and closes the channel. The monitor calls
 * shutdown(true) after missed beats, and stopBeacon resets its count. The channel and session
 * token are shared across threads and are mostly read and changed inside synchronized(this).
 */
package unnamed;

import ams.gelato.GelatoException;
import ams.gelato.client.IDeviceManager;
import ams.gelato.client.ILogger;

public final class ClientTracker {

	private ILogger logger = LoggerFactory.getLogger("ams.gelato.session.galvani.ClientTracker");
	private SessionImpl session;
	private BeaconMonitor beaconMonitor;
	private SocketConnection channel;
	private String deviceId;
	private String sessionToken;

	public ClientTracker(SessionImpl session) {
		this.session = session;
		IDeviceManager manager = ServiceLocator.instance.getDeviceManager();
		beaconMonitor = null;
		channel = null;
		try {
			deviceId = manager.getDeviceId();
		} catch (Exception ex) {
			logger.error("Cannot retrieve device ID", ex);
			// Falls back to an empty ID instead of null, so the null check in startSession does
			// not reject it.
			deviceId = "";
		}
		sessionToken  = null;
	}
	
	/**
	 * Frames a packet as a one-byte length followed by the session-encrypted bytes. A null channel
	 * opens the primary one, and the channel used is returned for the caller to keep.
	 */
	private SocketConnection sendPacket(SocketConnection channel, SessionPacket packet) {
		byte[] size = new byte[1];
		byte[] data = session.getSessionCipher().encrypt(packet.getBytes());
		size[0] = (byte) data.length;
		if (channel == null) {
			channel = session.openChannel(Session.CHANNEL_PRIMARY);
		}
		channel.write(size);
		channel.write(data);
		return channel;
	}
	
	private SessionInfo openSession(String networkToken) {
		boolean connected = false;
		// packet code 165 opens a session
		SocketConnection ch = sendPacket(null, new SessionPacket(networkToken, false, 165, deviceId));
		sessionToken = networkToken;
		logger.info("Sent open session packet for [" + sessionToken + "]");
		try {
			SessionInfo info = new SessionInfo(ch);
			connected = true;
			return info;
		} catch (Exception ex) {
			logger.error("Failed to process configuration packet for [" + sessionToken + "]", ex);
			connected = false;
		} finally {
			// On failure the channel is closed and the token cleared before throwing, so a later
			// startSession with this token opens a fresh session rather than resuming.
			if (!connected) {
				ch.close();
				sessionToken = null;
				throw sneakyThrow(new Exception("Server is not reachable."));
			}
			synchronized (this) {
				channel = ch;
			}
		}
		return null;
	}

	private void resumeSession() {
		// packet code 90 resumes (or, with the close flag, closes) a session
		SocketConnection ch = sendPacket(null, new SessionPacket(sessionToken, false, 90, deviceId));
		logger.info("Sent resume session packet for [" + sessionToken + "]");
		synchronized (this) {
			channel = ch;
		}
	}
	
	private void closeSession() {
		SessionPacket packet = new SessionPacket(sessionToken, true, 90, deviceId);
		try {
			SocketConnection ch;
			synchronized (this) {
				ch = channel;
			}
			if (ch != null) {
				sendPacket(ch, packet);
			}
			logger.info("Sent close session packet for [" + sessionToken + "]");		
		} finally {
			synchronized (this) {
				sessionToken = null;
				if (channel != null) {
					channel.close();
					channel = null;
				}
			}
		}
	}
	
	public final SocketConnection startSession(String networkToken) {
		if (networkToken == null || networkToken.length() == 0) {
			throw sneakyThrow(new Exception("Invalid network token."));
		}
		synchronized (this) {
			if (deviceId == null) {
				throw sneakyThrow(new Exception("No device identifier available."));
			} else if (sessionToken != null && sessionToken.equals(networkToken)) {
				resumeSession();
			} else {
				SessionInfo info = openSession(networkToken);
				SocketFlags.applySessionInfo(info);
				session.initCiphers();
			}
			session.setOnline( true );
			beaconMonitor = new BeaconMonitor(this);
			beaconMonitor.start();
			return channel;
		}
	}

	public final String getSessionToken() {
		synchronized(this) {
			return sessionToken;
		}
	}
	
	protected final void shutdown(boolean connectionBroken) {
		boolean wasOnline = false;
		session.setOnline(false);
		synchronized (this) {
			logger.debug("Closing session...");
			// Records whether a channel existed, so listeners hear of the close only if a session
			// was up.
			wasOnline = channel != null;
			if (beaconMonitor != null) {
				beaconMonitor.halt();
				beaconMonitor = null;
			}
			try {
				// A broken connection skips the close packet and leaves the token set, so a later
				// startSession with the same token resumes instead of opening.
				if (!connectionBroken && sessionToken != null) {
					closeSession();
				}
			} catch (GelatoException ex) {
				logger.error("Closing session failed: " + ex.getMessage());
			} catch (Exception ex) {
				logger.error("Closing session failed", ex);
			}
			if (channel != null) {
				channel.close();
				channel = null;
				wasOnline = true;
			}
		}
		if (wasOnline && !connectionBroken) {
			session.notifyListenersClosed();
		}
	}

	public final String getDeviceId() {
		return deviceId;
	}


	public final boolean isConnected() {
		return session.getConnection().isConnected();
	}
	
	public final void disconnect() {
		session.setOnline(false);
	}
	
	/**
	 * Resets the monitor's missed count, which delays its shutdown, and does nothing when no
	 * monitor is running.
	 */
	protected final void stopBeacon() {
		synchronized (this) {
			if (beaconMonitor != null) {
				beaconMonitor.reset();
			}
		}
	}
	
	protected final void finalize() {
		shutdown(true);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape without a throws clause, and the
		// RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
