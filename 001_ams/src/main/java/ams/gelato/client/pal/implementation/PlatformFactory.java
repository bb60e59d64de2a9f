/*
 * Supplies the Android implementations of the PlatformApi services through one shared instance,
 * which register() installs in ServiceLocator. setContext and setActivity must come first:
 * devices, storage, network adapters, GPS and printers read the context, and the printer posts UI
 * work to the activity. The toolbar manager, message queue, scanner, GPS device and hardware
 * controls manager are created once under a single lock and then shared. Every other factory
 * method returns a new object on each call. The scanner and printer driver are chosen from
 * ConnectionParameters.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IDeviceManager;
import ams.gelato.client.IGpsDevice;
import ams.gelato.client.ILogger;
import ams.gelato.client.IScanner;
import ams.gelato.client.printing.IPrinterDriver;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.client.ui.IHardwareControlsManager;
import ams.gelato.client.ui.IToolbarManager;
import ams.gelato.plugin.IPluginBase;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import unnamed.ConnectionProvider;
import unnamed.LeveledLogger;
import unnamed.MessageQueueManager;
import unnamed.NetworkAdapter;
import unnamed.PlatformApi;
import unnamed.ServiceLocator;
import unnamed.SocketConnectionFactoryApi;
import unnamed.StorageLocator;

public final class PlatformFactory implements PlatformApi {

    /*
     *  Class
     */
    private static final IScanner createScanner() {
        IScanner s;
        if (Build.BRAND.toLowerCase().equals("honeywell"))
            s = HoneywellScanner.getInstance();
        else
            s = CameraScanner.getInstance();
        return s;
    }

    /**
     * The single instance used across the package, for example by BluetoothPrinter for its context
     * and activity; it exists from class load, before register is called.
     */
    public final static PlatformFactory instance = new PlatformFactory();

    public final static void register() {
        ServiceLocator.instance = instance;
    }

    /**
     * Guards the lazily created shared objects below; context and activity are set and read
     * without it.
     */
    private final Object lock;
    private Context context;
    private Activity activity;
    private MessageQueueSQLiteManager messageQueueManager;
    private ToolbarManager toolbarManager;
    private HardwareControlsManager hardwareControlsManager;
    private IScanner scanner;
    private IGpsDevice gpsDevice;

    public PlatformFactory() {
        lock = new Object();
        context = null;
        activity = null;
        messageQueueManager = null;
        toolbarManager = null;
        hardwareControlsManager = null;
        scanner = null;
        gpsDevice = null;
    }

    @Override
    public final IDeviceManager createDeviceManager() {
        return new DeviceIdProvider(context);
    }

    @Override
    public final ILogger createLogger(final String name) {
        return new LogcatLogger(name, LeveledLogger.VERBOSE);
    }

    @Override
    public final ILogger createLogger(final String name, final int level) {
        return new LogcatLogger(name, level);
    }

    @Override
    public final IToolbarManager createToolbarManager(final IPluginBase plugin) {

        IToolbarManager tm;
        // One ToolbarManager is created on first use; each call returns its forPlugin result for
        // the given plugin.
        synchronized (lock) {
            if (toolbarManager == null)
                toolbarManager = new ToolbarManager();
            tm = toolbarManager.forPlugin(plugin);
        }

        return tm;
    }

    @Override
    public final NetworkAdapter createNetworkAdapter(final int type) {
        NetworkAdapterBase a;
        // Type 4 gives a WifiAdapter and 5 a WwanAdapter, both built on the current context; any
        // other value returns null, so callers must check.
        switch (type) {
            case 4:
                a = new WifiAdapter(context);
                break;

            case 5:
                a = new WwanAdapter(context);
                break;

            default:
                a = null;
                break;
        }
        return a;
    }

    @Override
    public final void initializeServices() {
        // PlatformBootstrap runs first, then the message queue manager is created and initialized
        // ahead of first use.
        PlatformBootstrap.init();
        createMessageQueueManager();
    }

    public final void setActivity(final Activity a) {
        activity = a;
    }

    public final void setContext(final Context c) {
        context = c;
    }

    @Override
    public final SocketConnectionFactoryApi createSocketConnectionFactory() {
        return new SocketConnectionFactory();
    }

    @Override
    public final MessageQueueManager createMessageQueueManager() {
        MessageQueueManager m;
        synchronized (lock) {
            // Created and initialize()d inside the lock, so concurrent first callers share one
            // manager that is already initialized.
            if (messageQueueManager == null) {
                messageQueueManager = new MessageQueueSQLiteManager();
                messageQueueManager.initialize();
            }
            m = messageQueueManager;
        }
        return m;
    }

    @Override
    public final ConnectionProvider createConnectionProvider() {
        return new ConnectionProviderImpl();
    }

    @Override
    public final StorageLocator createStorageLocator() {
        return new AndroidStorage(context);
    }

    @Override
    public final IPrinterManager createPrinterManager() {
        // A new BluetoothPrinter on each call; its constructor reads this factory's context, which
        // must be set by then.
        return new BluetoothPrinter();
    }

    @Override
    public final IHardwareControlsManager createHardwareControlsManager() {
        return getHardwareControlsManager();
    }

    @Override
    public final IScanner getScanner() {
        IScanner scanner;
        synchronized (lock) {
            if (this.scanner == null) {
                // The engine setting, lowercased, decides on the first call: zxing, honeywell or
                // camera pick that scanner, and anything else falls back to createScanner. The
                // result is cached, so later setting changes don't affect this instance.
                String engine = ConnectionParameters.getScannerEngine().toLowerCase();
                if (engine.equals("zxing"))
                    this.scanner = new ZxingScanner();
                else if (engine.equals("honeywell"))
                    this.scanner = HoneywellScanner.getInstance();
                else if (engine.equals("camera"))
                    this.scanner = CameraScanner.getInstance();
                else this.scanner = createScanner();
            }
            scanner = this.scanner;
        }
        return scanner;
    }

    @Override
    public final IGpsDevice getGpsDevice() {
        IGpsDevice g;
        synchronized(lock) {
            if (gpsDevice == null) {
                try {
                    // Any failure, including a null context, is wrapped in a GelatoException;
                    // gpsDevice stays null, so a later call tries again.
                    gpsDevice = new AndroidGpsDevice((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
                } catch (Exception e) {
                    throw new GelatoException("Cannot obtain a handle for a location manager (GPS)", e);
                }
            }

            g = gpsDevice;
        }
        return g;
    }

    @Override
    public final IPrinterDriver createPrinterDriver() {
        // Chosen fresh on each call: zebra, in any letter case, selects the line printer driver
        // and any other value the PCL driver.
        String engine = ConnectionParameters.getPrinterDriver().toLowerCase();
        IPrinterDriver driver;
        if (engine.equals("zebra"))
            driver = new LinePrinterDriver();
        else driver = new PclPrinterDriver();
        return driver;
    }

    public final Context getContext() {
        return context;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final HardwareControlsManager getHardwareControlsManager() {
        HardwareControlsManager h;
        // Created once under the lock and shared; createHardwareControlsManager returns this same
        // object.
        synchronized (lock) {
            if (hardwareControlsManager == null)
                hardwareControlsManager = new HardwareControlsManager();
            h = hardwareControlsManager;
        }
        return h;
    }
}
