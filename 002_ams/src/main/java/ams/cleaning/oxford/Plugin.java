/*
 * Framework plugin whose initialize call fetches a logger, connection, printer manager and scanner
 * from the framework and stores them in static fields. Other classes then reach these services
 * through the static getters. Until initialize runs, every getter returns null, and the remaining
 * plugin methods return null or do nothing.
 */
package ams.cleaning.oxford;

import ams.gelato.IFramework;
import ams.gelato.Version;
import ams.gelato.client.IConnection;
import ams.gelato.client.ILogger;
import ams.gelato.client.IScanner;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.plugin.IPlugin;

import android.view.ViewGroup;

public class Plugin implements IPlugin {

    private static IFramework _framework;
    private static ILogger _logger;
    private static IConnection _connection;
    private static IPrinterManager _pm;
    private static IScanner _scanner;

    public Object getInstance(Class<?> iFace) {
        // Returns null for any interface, with or without constructor arguments.
        return null;
    }

    public Object getInstance(Class<?> iFace, Object... ctorParms) {
        return null;
    }

    public String getName() {
        return "Oxford";
    }

    public Version getVersion() {
        return new Version();
    }

    public void initialize(IFramework framework) throws Exception {
        _framework = framework;
        // The logger is requested with a fixed name string as an extra argument; the other
        // services are requested by interface alone.
        _logger = (ILogger) _framework.getInstance(ILogger.class,
                "com.ams.example.oxford");
        _connection = (IConnection) _framework
                .getInstance(IConnection.class);
        _pm = (IPrinterManager) _framework
                .getInstance(IPrinterManager.class);
        _scanner = (IScanner) _framework
                .getInstance(IScanner.class);
    }

    public void restoreState(byte[] state) {

    }

    /**
     * No state is kept, so restoreState ignores its input and this returns null.
     */
    public byte[] saveState() {
        return null;
    }

    public void initializeUi(ViewGroup root) {

    }

    public static ILogger getLogger() {
        return _logger;
    }

    public static IConnection getConnection() {
        return _connection;
    }

    public static IPrinterManager getPrintManager() {
        return _pm;
    }

    public static IScanner getScanner() {
        return _scanner;
    }

    public static IFramework getFramework() {
        return _framework;
    }

}
