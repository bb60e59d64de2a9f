/*
 * Runs a client session. It keeps a SessionHandler thread tied to the current network token, posts
 * asynchronous messages through a MessageQueue, makes synchronous calls through SyncCaller, and
 * supplies three ByteCipher instances that are rebuilt whenever SocketFlags reports a new tick. As
 * a ResultListener on the connection's adapter, it stops the handler when the adapter reports a
 * non-zero state and restarts or interrupts it when the state returns to 0. After construction,
 * the handler, token and cipher fields change only under the object's own lock, and the disconnect
 * listener list is guarded by its own lock.
 */
package unnamed;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IConnection;
import ams.gelato.client.ILogger;
import ams.gelato.client.ResultListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SessionImpl
    implements Session, ResultListener
{

    /**
     * Initialises the queue store and all collaborators before registering with the adapter, so a
     * result callback that arrives right after addResultListener finds every field set. The
     * dispatcher is enabled only when queue persistence is configured. lastTick starts at -1, so
     * the first cipher request builds the ciphers unless the tick itself is -1.
     */
    public SessionImpl(MessagingConnection connection)
    {
        listeners = new ArrayList();
        log = LoggerFactory.getLogger("ams.gelato.session.galvani.Session");
        ServiceLocator.instance.getQueueStore().init();
        socketFactory = ServiceLocator.instance.getSocketFactory();
        context = connection;
        dispatcher = new MessageQueue(this);
        syncCaller = new SyncCaller(this);
        clientTracker = new ClientTracker(this);
        dispatcher.setEnabled(ConnectionParameters.isQueuePersistent());
        networkToken = null;
        handler = null;
        lastTick = -1;
        lnxCipher = null;
        ggCipher = null;
        awdCipher = null;
        context.getAdapter().addResultListener(this);
    }

    /**
     * Builds one debug entry with the session token and a hex dump of the request and the
     * response; a null response leaves the RESP section empty.
     */
    private void logQuery(byte[] request, byte[] response)
    {
        StringBuilder text = new StringBuilder();
        text.append("QUERY: NID='").append(clientTracker.getSessionToken()).append("'; REQ:\r\n");
        // Visits every index but emits a row only at multiples of 16, so a 40-byte request yields
        // rows at offsets 0, 16 and 32.
        for(int j = 0; j < request.length; j++)
            if(j % 16 == 0)
            {
                text.append(hexDumpRow(request, j));
                text.append("\r\n");
            }

        text.append("RESP:\r\n");
        if(response != null)
        {
            int k = 0;
            do
            {
                if(k >= response.length)
                    break;
                if(k % 16 == 0)
                {
                    text.append(hexDumpRow(response, k));
                    text.append("\r\n");
                }
                k++;
            } while(true);
        }
        log.debug(text.toString());
    }

    private void logPost(byte[] body)
    {
        StringBuilder text = new StringBuilder();
        // Logs the network token, not the tracker's session token that logQuery uses.
        text.append("POST MSG: NID='").append(networkToken).append("'; BODY:\r\n");
        for(int j = 0; j < body.length; j++)
            if(j % 16 == 0)
            {
                text.append(hexDumpRow(body, j));
                text.append("\r\n");
            }

        log.debug(text.toString());
    }

    // Formats up to 16 bytes from the given offset as one row: offset, hex bytes, printable characters.
    private static String hexDumpRow(byte[] data, int i)
    {
        // The 74-character row holds 8 offset digits and ": " in columns 0 to 9, three columns per
        // byte for 16 bytes in columns 10 to 57, and 16 printable characters in columns 58 to 73;
        // k starts at the text column.
        int k = 58;
        char[] row = new char[74];
        row[0] = hexDigit(i >> 28 & 0xf);
        row[1] = hexDigit(i >> 24 & 0xf);
        row[2] = hexDigit(i >> 20 & 0xf);
        row[3] = hexDigit(i >> 16 & 0xf);
        row[4] = hexDigit(i >> 12 & 0xf);
        row[5] = hexDigit(i >> 8 & 0xf);
        row[6] = hexDigit(i >> 4 & 0xf);
        row[7] = hexDigit(i & 0xf);
        row[8] = ':';
        row[9] = ' ';
        int j = 10;
        do
        {
            // One byte is read before the first check, so the offset must lie inside the array.
            // The loop stops after 16 bytes, when k reaches 74, or at the end of the data.
            row[j++] = hexDigit(data[i] >> 4 & 0xf);
            row[j++] = hexDigit(data[i] & 0xf);
            row[j++] = ' ';
            // Bytes are signed, so values with the high bit set are negative and print as '.',
            // like control bytes below 32.
            row[k++] = data[i] < 32 || data[i] >= 128 ? '.' : (char)data[i];
            i++;
        } while(i < data.length && k < row.length);

        // Pads a short final row so the text column stays aligned. Example: with 4 bytes left, hex
        // columns 10 to 21 and text columns 58 to 61 are filled, and this loop blanks the other 12
        // slots in each.
        for(; k < row.length; k++)
        {
            row[j++] = ' ';
            row[j++] = ' ';
            row[j++] = ' ';
            row[k] = ' ';
        }

        return new String(row);
    }

    private static char hexDigit(int i)
    {
        // Maps 0 to 9 onto '0' to '9' (from 48) and 10 to 15 onto 'A' to 'F' (from 65); callers
        // mask to four bits first.
        return i < 10 ? (char)(i + 48) : (char)((i - 10) + 65);
    }

    /**
     * Stops and drops the handler and shuts down the client tracker. A broken connection keeps
     * networkToken, so onResult can restart the handler when the adapter reports state 0 again. An
     * explicit disconnect clears the token, which blocks that restart until connect supplies a new
     * one.
     */
    private void resetSession(boolean connectionBroken)
    {
        synchronized(this)
        {
            if(handler != null)
            {
                handler.stop();
                handler = null;
            }
            clientTracker.shutdown(connectionBroken);
            if(!connectionBroken)
                networkToken = null;
        }
    }

    /**
     * Builds a three-character id one char at a time; initCiphers combines it with the tick to
     * create the message cipher.
     */
    private static String lnxNetworkId()
    {
        String s = (new StringBuilder(String.valueOf(""))).append('L').toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append('N').toString();
        return (new StringBuilder(String.valueOf(s1))).append('X').toString();
    }

    /**
     * Same construction for the id behind the sync cipher.
     */
    private static String ggNetworkId()
    {
        String s = (new StringBuilder(String.valueOf(""))).append('G').toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append('G').toString();
        return (new StringBuilder(String.valueOf(s1))).append('L').toString();
    }

    /**
     * Same construction for the id behind the session cipher.
     */
    private static String awdNetworkId()
    {
        String s = (new StringBuilder(String.valueOf(""))).append('A').toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append('W').toString();
        return (new StringBuilder(String.valueOf(s1))).append('D').toString();
    }

    private void startHandler()
    {
        synchronized(this)
        {
            if(handler == null)
            {
                if(networkToken != null)
                {
                    handler = new SessionHandler(context, networkToken, clientTracker, dispatcher);
                    handler.start();
                }
            } else
            {
                handler.interrupt();
            }
        }
    }

    /**
     * Builds the ciphers on first use only; once set, a changed tick is picked up only when
     * initCiphers is called again.
     */
    @Override
    public final ByteCipher getSyncCipher()
    {
        if(ggCipher == null)
            initCiphers();
        return ggCipher;
    }

    /**
     * Maps a channel id to a port and a read timeout: the primary channel uses the tertiary port,
     * the control channel the base port, and the secondary channel the secondary port with the
     * sync read timeout. Any other id, or an adapter with null or no addresses, raises
     * GelatoException before a socket is created.
     */
    @Override
    public final SocketConnection openChannel(int id)
    {
        int port;
        int readTimeoutMs;
        switch(id)
        {
        case CHANNEL_PRIMARY:
            port = ConnectionParameters.getTertiaryPort();
            readTimeoutMs = SocketFlags.getReadTimeoutMs();
            break;

        case CHANNEL_CONTROL:
            port = ConnectionParameters.getBasePort();
            readTimeoutMs = SocketFlags.getReadTimeoutMs();
            break;

        case CHANNEL_SECONDARY:
            port = ConnectionParameters.getSecondaryPort();
            readTimeoutMs = SocketFlags.getSyncReadTimeoutMs();
            break;

        default:
            throw new GelatoException("Unknown socket type requested.");
        }
        InetAddress[] addresses = context.getAdapter().getAddresses();
        if(addresses == null)
            throw new GelatoException("Network is disconnected.");
        if(addresses.length == 0)
            throw new GelatoException("Network is disconnected.");
        else
            return socketFactory.create(addresses, ConnectionParameters.resolveServerAddress(), port, ConnectionParameters.getConnectTimeoutMs(), readTimeoutMs, ConnectionParameters.getShutdownDelayMs());
    }

    /**
     * Rejects negative handler types, then queues the body under the current network token and
     * device id; in debug mode it first dumps the body to the log.
     */
    @Override
    public final void postMessage(byte handlerType, byte messageType, byte[] data)
    {
        if(handlerType > 255 || handlerType < 0)
            throw new GelatoException("Handler Type provided is out of range (must be 0... 255)");
        if(ConnectionParameters.isDebugMode())
            logPost(data);
        dispatcher.send(networkToken, clientTracker.getDeviceId(), handlerType, messageType, data);
    }

    /**
     * Uses message type 100 when none is given.
     */
    @Override
    public final void postMessage(byte handlerType, byte[] data)
    {
        postMessage(handlerType, (byte)100, data);
    }

    /**
     * A listener already present, as judged by contains, is not added again, so each listener
     * appears at most once.
     */
    @Override
    public final void addListener(DisconnectListener listener)
    {
        synchronized(listeners)
        {
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * A non-zero connection state counts as a broken connection: the handler stops but the token
     * is kept. State 0 starts a new handler if none runs and a token is known; otherwise it
     * interrupts the running handler.
     */
    @Override
    public final void onResult(NetworkAdapter adapter)
    {
        if(adapter.getConnectionState() != 0)
            resetSession(true);
        else
            synchronized(this)
            {
                if(handler == null)
                {
                    if(networkToken != null)
                    {
                        handler = new SessionHandler(context, networkToken, clientTracker, dispatcher);
                        handler.start();
                    }
                } else
                {
                    handler.interrupt();
                }
            }
    }

    /**
     * Starts a handler for the token, replacing a running handler that belongs to another token;
     * calling again with the same token while a handler runs changes nothing. A null or empty
     * token throws an undeclared checked Exception through sneakyThrow.
     */
    @Override
    public final void connect(String token)
    {
        try
        {
            if(ConnectionParameters.isDebugMode())
                log.debug("Opening session as " + token);
            if(token != null && token.length() > 0)
            {
                synchronized(this)
                {
                    // resetSession(false) also clears networkToken, and the nested lock on this is
                    // reentrant.
                    if(handler != null && !token.equals(networkToken))
                        resetSession(false);
                    if(handler == null)
                    {
                        networkToken = token;
                        handler = new SessionHandler(context, token, clientTracker, dispatcher);
                        if(ConnectionParameters.isDebugMode())
                            log.debug("Starting session handler");
                        handler.start();
                    }
                }
            } else
            {
                throw new Exception("Network token cannot be empty");
            }
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    public final void setOnline(boolean online)
    {
        context.setSessionOpen(online);
    }

    /**
     * Sends the request as the only argument of service 100 and accepts only a single byte[]
     * result; any other shape, no result, or any failure returns null after logging.
     */
    @Override
    public final byte[] callSync(byte[] request)
    {
        byte[] response = null;
        try
        {
            Object[] results = syncCaller.call(clientTracker.getSessionToken(), clientTracker.getDeviceId(), 100, new Object[] {
                request
            });
            if(results != null)
            {
                if(1 == results.length && (results[0] instanceof byte[]))
                {
                    response = (byte[])results[0];
                } else
                {
                    log.error("Sync DTO call returned invalid result set.");
                    response = null;
                }
            } else
            {
                log.warn("Sync DTO returned no data.");
                response = null;
            }
        }
        catch(IOException ex)
        {
            log.error("Sync DTO failed: " + ex.getMessage());
            response = null;
        }
        catch(Exception ex)
        {
            log.error("Sync DTO failed", ex);
            response = null;
        }
        // The dump runs even when the call failed, showing the request with an empty response.
        if(ConnectionParameters.isDebugMode())
            logQuery(request, response);
        return response;
    }

    /**
     * Works like callSync but for any service and argument list, and returns the raw result array,
     * or null on failure.
     */
    @Override
    public final Object[] invoke(int service, Object[] params)
    {
        Object[] results = null;
        try
        {
            results = syncCaller.call(clientTracker.getSessionToken(), clientTracker.getDeviceId(), service, params);
            if(results == null)
                log.warn("Sync call returned no data.");
        }
        catch(IOException ex)
        {
            log.error("Sync call failed: " + ex.getMessage());
            results = null;
        }
        catch(Exception ex)
        {
            log.error("Sync call failed", ex);
            results = null;
        }
        return results;
    }

    @Override
    public final ByteCipher getMessageCipher()
    {
        if(lnxCipher == null)
            initCiphers();
        return lnxCipher;
    }

    @Override
    public final void removeListener(DisconnectListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener);
        }
    }

    @Override
    public final void sendMessage(byte[] data)
    {
        dispatcher.transmit(data);
    }

    @Override
    public final ByteCipher getSessionCipher()
    {
        if(awdCipher == null)
            initCiphers();
        return awdCipher;
    }

    @Override
    public final IConnection getConnection()
    {
        return context;
    }

    @Override
    public final SessionHost getHost()
    {
        return context;
    }

    @Override
    public final String getQueueName()
    {
        return clientTracker.getSessionToken();
    }

    /**
     * Treats collection as a broken connection, so the tracker is shut down without clearing the
     * token.
     */
    @Override
    protected final void finalize()
    {
        resetSession(true);
    }

    /**
     * An explicit close also clears the token, so later adapter results do not restart the
     * handler.
     */
    @Override
    public final void disconnect()
    {
        resetSession(false);
    }

    /**
     * Holds the listener lock for the whole pass, so adds or removes from other threads wait until
     * every listener has been notified.
     */
    protected final void notifyListenersClosed()
    {
        synchronized(listeners)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
            {
                DisconnectListener listener = (DisconnectListener)iterator.next();
                try
                {
                    listener.markDisconnected();
                }
                catch(Exception exception)
                {
                    // a failing listener must not keep the others from being notified
                }
            }

        }
    }

    /**
     * Rebuilds all three ciphers together whenever the tick differs from the one used last, so the
     * three always come from the same tick; an unchanged tick leaves the existing instances in
     * place.
     */
    public final void initCiphers()
    {
        synchronized(this)
        {
            int tick = SocketFlags.getTick();
            if(lastTick != tick)
            {
                lastTick = tick;
                lnxCipher = new TripleDesCipher(lnxNetworkId(), tick);
                ggCipher = new TripleDesCipher(ggNetworkId(), tick);
                awdCipher = new TripleDesCipher(awdNetworkId(), tick);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        // The erased cast throws whatever it is given and never returns.
        throw (T)throwable;
    }

    static final int BLOCK_SIZE = 16;
    private List listeners;
    private ILogger log;
    private SocketConnectionFactoryApi socketFactory;
    private MessagingConnection context;
    private MessageQueue dispatcher;
    private SyncCaller syncCaller;
    private ClientTracker clientTracker;
    /**
     * The token the handler was started with; null until connect and again after disconnect.
     */
    private String networkToken;
    /**
     * The running SessionHandler, or null when the session is stopped.
     */
    private SessionHandler handler;
    /**
     * The tick the current ciphers were built from; -1 until the first build.
     */
    private int lastTick;
    private ByteCipher lnxCipher;
    private ByteCipher ggCipher;
    private ByteCipher awdCipher;
}
