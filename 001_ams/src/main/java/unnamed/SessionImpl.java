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

    public SessionImpl(MessagingConnection connection)
    {
        listeners = new ArrayList();
        log = LoggerFactory.getLogger("ams.gelato.session.galvani.Session");
        ServiceLocator.instance.getStorage().init();
        socketFactory = ServiceLocator.instance.getSocketFactory();
        context = connection;
        dispatcher = new MessageQueue(this);
        syncCaller = new SyncCaller(this);
        sessionInfo = new ClientTracker(this);
        dispatcher.setEnabled(ConnectionParameters.isQueuePersistent());
        networkToken = null;
        handler = null;
        lastTick = -1;
        lnxCipher = null;
        ggCipher = null;
        awdCipher = null;
        context.getAdapter().addListener(this);
    }

    private void logQuery(byte abyte0[], byte abyte1[])
    {
        java.lang.StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("QUERY: NID='").append(sessionInfo.getSessionToken()).append("'; REQ:\r\n");
        for(int j = 0; j < abyte0.length; j++)
            if(j % 16 == 0)
            {
                stringbuilder.append(hexDumpRow(abyte0, j));
                stringbuilder.append("\r\n");
            }

        stringbuilder.append("RESP:\r\n");
        if(abyte1 != null)
        {
            int k = 0;
            do
            {
                if(k >= abyte1.length)
                    break;
                if(k % 16 == 0)
                {
                    stringbuilder.append(hexDumpRow(abyte1, k));
                    stringbuilder.append("\r\n");
                }
                k++;
            } while(true);
        }
        log.debug(stringbuilder.toString());
    }

    private void logPost(byte abyte0[])
    {
        java.lang.StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("POST MSG: NID='").append(networkToken).append("'; BODY:\r\n");
        for(int j = 0; j < abyte0.length; j++)
            if(j % 16 == 0)
            {
                stringbuilder.append(hexDumpRow(abyte0, j));
                stringbuilder.append("\r\n");
            }

        log.debug(stringbuilder.toString());
    }

    // Formats up to 16 bytes from the given offset as one row: offset, hex bytes, printable characters.
    private static String hexDumpRow(byte abyte0[], int i)
    {
        int k = 58;
        char ac[] = new char[74];
        ac[0] = hexDigit(i >> 28 & 0xf);
        ac[1] = hexDigit(i >> 24 & 0xf);
        ac[2] = hexDigit(i >> 20 & 0xf);
        ac[3] = hexDigit(i >> 16 & 0xf);
        ac[4] = hexDigit(i >> 12 & 0xf);
        ac[5] = hexDigit(i >> 8 & 0xf);
        ac[6] = hexDigit(i >> 4 & 0xf);
        ac[7] = hexDigit(i & 0xf);
        ac[8] = ':';
        ac[9] = ' ';
        int j = 10;
        do
        {
            ac[j++] = hexDigit(abyte0[i] >> 4 & 0xf);
            ac[j++] = hexDigit(abyte0[i] & 0xf);
            ac[j++] = ' ';
            ac[k++] = abyte0[i] < 32 || abyte0[i] >= 128 ? '.' : (char)abyte0[i];
            i++;
        } while(i < abyte0.length && k < ac.length);

        for(; k < ac.length; k++)
        {
            ac[j++] = ' ';
            ac[j++] = ' ';
            ac[j++] = ' ';
            ac[k] = ' ';
        }

        return new String(ac);
    }

    private static char hexDigit(int i)
    {
        return i < 10 ? (char)(i + 48) : (char)((i - 10) + 65);
    }

    private void resetSession(boolean flag)
    {
        synchronized(this)
        {
            if(handler != null)
            {
                handler.stop();
                handler = null;
            }
            sessionInfo.shutdown(flag);
            if(!flag)
                networkToken = null;
        }
    }

    private static String lnxNetworkId()
    {
        String s = (new StringBuilder(String.valueOf(""))).append('L').toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append('N').toString();
        return (new StringBuilder(String.valueOf(s1))).append('X').toString();
    }

    private static String ggNetworkId()
    {
        String s = (new StringBuilder(String.valueOf(""))).append('G').toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append('G').toString();
        return (new StringBuilder(String.valueOf(s1))).append('L').toString();
    }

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
                    handler = new SessionHandler(context, networkToken, sessionInfo, dispatcher);
                    handler.start();
                }
            } else
            {
                handler.interrupt();
            }
        }
    }

    @Override
    public final ByteCipher getInboundQueue()
    {
        if(ggCipher == null)
            initCiphers();
        return ggCipher;
    }

    @Override
    public final SocketConnection openChannel(int i)
    {
        int j;
        int flags;
        switch(i)
        {
        case 0: // '\0'
            j = ConnectionParameters.getTertiaryPort();
            flags = SocketFlags.getDefault();
            break;

        case 2: // '\002'
            j = ConnectionParameters.getBasePort();
            flags = SocketFlags.getDefault();
            break;

        case 1: // '\001'
            j = ConnectionParameters.getSecondaryPort();
            flags = SocketFlags.getAlternate();
            break;

        default:
            throw new GelatoException("Unknown socket type requested.");
        }
        InetAddress ref[] = context.getAdapter().getAddresses();
        if(ref == null)
            throw new GelatoException("Network is disconnected.");
        if(ref.length == 0)
            throw new GelatoException("Network is disconnected.");
        else
            return socketFactory.create(ref, ConnectionParameters.resolveServerAddress(), j, ConnectionParameters.getConnectTimeoutMs(), flags, ConnectionParameters.getShutdownDelayMs());
    }

    @Override
    public final void postMessage(byte byte0, byte byte1, byte abyte0[])
    {
        if(byte0 > 255 || byte0 < 0)
            throw new GelatoException("Handler Type provided is out of range (must be 0... 255)");
        if(ConnectionParameters.isDebugMode())
            logPost(abyte0);
        dispatcher.send(networkToken, sessionInfo.getDeviceId(), byte0, byte1, abyte0);
    }

    @Override
    public final void postMessage(byte byte0, byte abyte0[])
    {
        postMessage(byte0, (byte)100, abyte0);
    }

    @Override
    public final void addListener(DisconnectListener disconnectlistener)
    {
        synchronized(listeners)
        {
            if(!listeners.contains(disconnectlistener))
                listeners.add(disconnectlistener);
        }
    }

    @Override
    public final void onResult(StatusEvent statusevent)
    {
        if(statusevent.getStatus() != 0)
            resetSession(true);
        else
            synchronized(this)
            {
                if(handler == null)
                {
                    if(networkToken != null)
                    {
                        handler = new SessionHandler(context, networkToken, sessionInfo, dispatcher);
                        handler.start();
                    }
                } else
                {
                    handler.interrupt();
                }
            }
    }

    @Override
    public final void connect(String s)
    {
        try
        {
            if(ConnectionParameters.isDebugMode())
                log.debug((new StringBuilder()).append("Opening session as ").append(s).toString());
            if(s != null && s.length() > 0)
            {
                synchronized(this)
                {
                    if(handler != null && !s.equals(networkToken))
                        resetSession(false);
                    if(handler == null)
                    {
                        networkToken = s;
                        handler = new SessionHandler(context, s, sessionInfo, dispatcher);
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

    public final void setOnline(boolean flag)
    {
        context.setSessionOpen(flag);
    }

    @Override
    public final byte[] callSync(byte abyte0[])
    {
        byte abyte1[] = null;
        try
        {
            Object aobj[] = syncCaller.call(sessionInfo.getSessionToken(), sessionInfo.getDeviceId(), 100, new Object[] {
                abyte0
            });
            if(aobj != null)
            {
                if(1 == aobj.length && (aobj[0] instanceof byte[]))
                {
                    abyte1 = (byte[])aobj[0];
                } else
                {
                    log.error("Sync DTO call returned invalid result set.");
                    abyte1 = null;
                }
            } else
            {
                log.warn("Sync DTO returned no data.");
                abyte1 = null;
            }
        }
        catch(IOException ioexception)
        {
            log.error((new StringBuilder()).append("Sync DTO failed: ").append(ioexception.getMessage()).toString());
            abyte1 = null;
        }
        catch(Exception exception)
        {
            log.error("Sync DTO failed", exception);
            abyte1 = null;
        }
        if(ConnectionParameters.isDebugMode())
            logQuery(abyte0, abyte1);
        return abyte1;
    }

    @Override
    public final Object[] invoke(int i, Object aobj[])
    {
        Object aobj1[] = null;
        try
        {
            aobj1 = syncCaller.call(sessionInfo.getSessionToken(), sessionInfo.getDeviceId(), i, aobj);
            if(aobj1 == null)
                log.warn("Sync call returned no data.");
        }
        catch(IOException ioexception)
        {
            log.error((new StringBuilder()).append("Sync call failed: ").append(ioexception.getMessage()).toString());
            aobj1 = null;
        }
        catch(Exception exception)
        {
            log.error("Sync call failed", exception);
            aobj1 = null;
        }
        return aobj1;
    }

    @Override
    public final ByteCipher getCodec()
    {
        if(lnxCipher == null)
            initCiphers();
        return lnxCipher;
    }

    @Override
    public final void removeListener(DisconnectListener disconnectlistener)
    {
        synchronized(listeners)
        {
            listeners.remove(disconnectlistener);
        }
    }

    @Override
    public final void sendMessage(byte abyte0[])
    {
        dispatcher.transmit(abyte0);
    }

    @Override
    public final ByteCipher getOutboundQueue()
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
        return sessionInfo.getSessionToken();
    }

    @Override
    protected final void finalize()
    {
        resetSession(true);
    }

    @Override
    public final void disconnect()
    {
        resetSession(false);
    }

    protected final void notifyListenersClosed()
    {
        synchronized(listeners)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
            {
                DisconnectListener disconnectlistener = (DisconnectListener)iterator.next();
                try
                {
                    disconnectlistener.markDisconnected();
                }
                catch(Exception exception)
                {
                    // a failing listener must not keep the others from being notified
                }
            }

        }
    }

    public final void initCiphers()
    {
        synchronized(this)
        {
            int i = SocketFlags.getTick();
            if(lastTick != i)
            {
                lastTick = i;
                lnxCipher = new TripleDesCipher(lnxNetworkId(), i);
                ggCipher = new TripleDesCipher(ggNetworkId(), i);
                awdCipher = new TripleDesCipher(awdNetworkId(), i);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    static final int BLOCK_SIZE = 16;
    private List listeners;
    private ILogger log;
    private SocketConnectionFactoryApi socketFactory;
    private MessagingConnection context;
    private MessageQueue dispatcher;
    private SyncCaller syncCaller;
    private ClientTracker sessionInfo;
    private String networkToken;
    private SessionHandler handler;
    private int lastTick;
    private ByteCipher lnxCipher;
    private ByteCipher ggCipher;
    private ByteCipher awdCipher;
}
