/*
 * Process-wide singleton that sets up the messaging stack. It picks a network adapter by the
 * configured network type, configures compression, creates the session, registers itself for
 * disconnect events and starts the outbound thread. It keeps one InboundMessageThread per handler
 * byte, guarded by synchronizing on the handlers map. Calls and sync requests go through only
 * while the session is open and the adapter reports a usable link. setSessionOpen sets the open
 * flag and markDisconnected clears it.
 */
package unnamed;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IConnection;
import ams.gelato.client.ILogger;
import ams.gelato.client.IMessageHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MessagingConnection implements SessionHost, DisconnectListener, IConnection {

	/**
	 * Built eagerly when the class loads, so the constructor's service setup and thread start
	 * happen on first use of the class.
	 */
	private static final MessagingConnection instance =new MessagingConnection(); 

	private Map handlers = new HashMap();
	private Session session = null;
	private ILogger logger;
	private NetworkAdapter adapter;
	private Compressor compressor;
	private boolean sessionOpen;
	private String queuePrefix;
	private OutboundMessageThread outbound;

	
	private MessagingConnection() {
		ServiceLocator.instance.initializeServices();
		logger = LoggerFactory.getLogger("ams.gelato.services.Connection");

		try {
			String networkType = ConnectionParameters.getNetworkType();

			if (networkType.equals("gprs")) {
				adapter = ServiceLocator.instance.getAdapter(5);
			} else if (networkType.equals("wifi")) {
				adapter = ServiceLocator.instance.getAdapter(4);
			} else {
				logger.fatal("Network type is unknown.");
			}
		} catch (GelatoException ex) {
			logger.fatal("Cannot obtain network adapter instance", ex );
		}
		compressor = new Compressor();
		compressor.init();
		int adapterType = adapter.getType();
		// compression is only used on adapter types 6 and 5
		compressor.setCompressionEnabled(adapterType == 6
				|| adapterType == 5 );

		try {
			session = new SessionImpl(this);
		} catch( Exception ex ) {
			// do nothing
		}
		sessionOpen = false;

		session.addListener(this);
		this.queuePrefix = ConnectionParameters.getQueueNamePrefix();
		// The outbound queue name is built from queuePrefix, so the prefix is read just before the
		// thread is created.
		outbound = new OutboundMessageThread(this, this, getOutQueueName() );
		outbound.start();
	}
	
	public static MessagingConnection getInstance() {
		return instance;
	}
	
	private void clearHandlers() {
		synchronized (handlers) {
			for (InboundMessageThread handler : (Collection<InboundMessageThread>) handlers.values()) {
				handler.halt();
			}
			handlers.clear();
		}
	}

	@Override
	public final void stopHandler(byte handler) {
		synchronized (handlers) {
			// The byte key is boxed to Byte, matching the keys stored by registerMessageHandler.
			InboundMessageThread thread = (InboundMessageThread) handlers.get(handler);
			if (thread != null) {
				// Only interrupts the thread, waking it to check its mailbox; the thread keeps
				// running.
				thread.interrupt();
			}
		}
	}
	
	public final void setSessionOpen(boolean open) {
		sessionOpen = open;
		if (open) {
			// wake the outbound thread that sleeps while offline
			interruptOutbound();
		}
	}

	
	public final NetworkAdapter getAdapter() {
		return adapter;
	}

	@Override
	public final String getQueueName(byte handler) {
		// Masking gives the unsigned value, so handler byte -1 maps to the prefix plus "255", not
		// "-1".
		return queuePrefix + Integer.toString((handler & 0xFF));
	}
	
	@Override
	public final Compressor getCompressor() {
		return compressor;
	}
		
	public final Object[] call(int id, Object[] data) {
		Object[] result = null;
		// Returns null without calling when the session is closed or the link is down.
		if (canCommunicate()) {
			result = session.invoke(id, data);
		}
		return result;
	}

	public final boolean canCommunicate() {
		boolean Ret = false;
		if (!sessionOpen) {
			if (ConnectionParameters.isDebugMode()) {
				logger.debug("CC: Session is not connected");
			}			
		} else {
			Ret = isConnected();
		}
		return( Ret );
	}


	public final synchronized boolean connect(String networkToken) {
		session.connect(networkToken);
		return( true );
	}
	
	@Override
	public final Session getSession() {
		return session;
	}
	
	public final synchronized void disconnect() {
		session.disconnect();
	}
	
	@Override
	public final void interruptOutbound() {
		outbound.interrupt();
	}
	
	@Override
	public final String getOutQueueName() {
		return queuePrefix + "out";
	}

    protected final void finalize() {
    	outbound.halt();
    }

	@Override
	public final void markDisconnected() {
		// Session listener callback; clearing the flag makes canCommunicate return false until
		// setSessionOpen(true).
		sessionOpen = false;
	}
	
	public final int getInboundMessageCount() {
		int Ret = 0;
		synchronized( handlers )
		{
			for (InboundMessageThread handler : (Collection<InboundMessageThread>)handlers.values()) {
				try
				{
					Ret += handler.getPendingCount();
				}
				catch (Exception ex) {
					// Any failing count makes the whole total -1 and stops the sum.
					Ret = -1;
					break;
				}
			}
			return (Ret);
		}
	}

	
	public final int getInboundMessageCount( byte handler ) {
		int Ret = 0;
		synchronized( handlers )
		{
			InboundMessageThread thread = (InboundMessageThread)handlers.get( handler );
			if (thread != null )
			{
				try
				{
					Ret = thread.getPendingCount();
				}
				catch (Exception ex) {
					Ret = -1;
				}
			} else {
				// An unregistered handler gives -1, the same as a failed count.
				Ret=-1;
			}
		}
		return (Ret);
	}
	
	public final int getOutboundMessageCount()
	{
		int Ret = -1;
		try
		{
			Ret =outbound.getPendingCount();
		}
		catch (Exception ex) {
			Ret = -1;
		}
		return (Ret);
	}
	
    public final boolean isConnected() {
    	int SignalStrength;
		boolean isOnline;
		// The signal level is read once, but the connection state is read again for the debug
		// message.
		SignalStrength = adapter.getSignalLevel();
		// online only with adapter status 0 and a positive signal
		if ((adapter.getConnectionState()==0) && (SignalStrength>0)) {
			isOnline=true;
		} else {
			isOnline=false;
		}
		if ( !isOnline ) {
			if ( ConnectionParameters.isDebugMode() ) {
				if (adapter.getConnectionState()==0) {
					logger.debug("IC/CC: Network is not conected");
				} else {
					logger.debug("IC/CC: Network is out of range");
				}
			}
		}    	
		return isOnline;
    }

    public final void postMessage(byte handler, byte type, byte[] body) {
    	session.postMessage(handler, type, body);
    }

	public final void postMessage(byte handler, byte[] body) {
		// This two-argument form compresses here; the three-argument form above passes the body on
		// as given.
		byte[] deflated = compressor.compress(body);
		session.postMessage(handler, deflated);
	}

    public final void registerMessageHandler(byte handler, IMessageHandler messageHandler) 
    { 
        synchronized( handlers ) { 
            // Registering the same handler byte twice throws and keeps the existing thread.
            if ( handlers.containsKey( handler ) ) {
            	throw sneakyThrow(new Exception("Handler already registered")); 
            }
            // The thread is started inside the lock, so lookups under the same lock see only
            // started threads.
            InboundMessageThread thread = new InboundMessageThread( this, getQueueName( handler ), handler, messageHandler );
            handlers.put( handler,  thread );
            thread.start(); 
        } 
    }

    public final void unRegisterMessageHandler(byte handler) {
        synchronized( handlers ) {
        	if (!handlers.containsKey( handler )) {
                throw sneakyThrow(new Exception("Handler not registered"));
            }
            ((InboundMessageThread)handlers.remove( handler )).halt();
        }
    }

	/**
	 * Compresses the request, makes a blocking call and inflates the reply. Returns null when
	 * offline, when the call returns null, or on any error, which is only logged.
	 */
	public final byte[] syncDtoCall(byte[] data) {
		byte[] result = null;
		if (canCommunicate()) {
			try {
				byte[] deflated = compressor.compress(data);
				byte[] inflated = session.callSync(deflated);
				if (inflated != null) {
					result = Compressor.decompress(inflated);
				}
			} catch (Exception ex) {
				logger.error("Error processing synchronous call", ex );
			}
		}
		return (result);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
