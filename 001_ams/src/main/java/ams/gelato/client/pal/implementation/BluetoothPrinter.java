/*
 * Runs one Bluetooth SPP print job. It picks the printer address (the caller's choice or the one
 * last saved in shared preferences), gets the adapter and switches it on, opens an RFCOMM socket,
 * writes the prepared data and disconnects. Blocking waits run on the calling thread. Adapter
 * lookup, socket connect, status text and error dialogs are posted to the UI thread as small
 * Runnables. The volatile fields adapter, connected and connectException carry results back to the
 * 200 ms polling loops. Results reach listener.onPrintFinished, where null means success.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.ILogger;
import ams.gelato.client.printing.IPrintout;
import ams.gelato.client.printing.Printout;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

import unnamed.LoggerFactory;
import unnamed.PrintJobBase;

final class BluetoothPrinter extends PrintJobBase implements PrintJobHandler {

    /**
     * Shared-preferences key for the address of the last printer that printed successfully;
     * connectPrinter reads it when no address has been set.
     */
    private final static String lastUsedAddressKey = "gelato_last_used_btprn_addr";
    private final static String loggerName = "ams.gelato.client.printing";
    /*
     *  Instance
     */
    private String address;
    private String addressPattern;
    /**
     * Written by ConnectRunnable on the UI thread and polled by awaitConnection on the calling
     * thread, hence volatile; disconnect and every connect failure reset it to false.
     */
    volatile boolean connected;
    /**
     * Set on the UI thread by AdapterInitRunnable. Once set it is reused by later jobs and by the
     * dialog listeners' device searches.
     */
    volatile BluetoothAdapter adapter;
    BluetoothDevice device;
    BluetoothSocket socket;
    private SharedPreferences preferences;
    /**
     * True when the address came from preferences rather than from print; it picks the error
     * dialog's wording and turns its Yes button into a search.
     */
    boolean lastPrinterMissing;
    private ILogger logger;
    /**
     * Holds the IOException from ConnectRunnable; a non-null value ends awaitConnection's wait as
     * a failure.
     */
    volatile IOException connectException;
    /**
     * The connection-failure dialog being shown, kept so the click listeners can dismiss it.
     */
    AlertDialog errorDialog;

    /*
     * Constructor
     */
    public BluetoothPrinter() {

        address = null;
        addressPattern = null;
        connected = false;
        adapter = null;
        device = null;
        socket = null;
        // Reads PlatformFactory.instance's context, so setContext must have been called before a
        // printer is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(PlatformFactory.instance.getContext());
        logger = LoggerFactory.getLogger(loggerName);

        // Each 'x' becomes the regex wildcard '.', so 0011xx matches 0011 followed by any two
        // characters anywhere in the colon-free address. An empty setting leaves addressPattern
        // null, and isAddressAllowed then uses the config prefix.
        String pf = ConnectionParameters.getPrinterAdapterAddressRegexp();
        if (pf.length() > 0)
            addressPattern = pf.replace('x', '.');

    }

    private String getLastUsedAddress() {
        return preferences.getString(lastUsedAddressKey, null);
    }

    /**
     * apply() writes asynchronously and exists from API 9 on, so older systems fall back to the
     * synchronous commit().
     */
    private void saveLastUsedAddress(final String address) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(lastUsedAddressKey, address);
        if (Build.VERSION.SDK_INT > 8)
            e.apply();
        else
            e.commit();
    }

    /**
     * Does nothing while data is null. Otherwise it writes the whole buffer over the open socket,
     * then closes the stream and disconnects whether or not the write worked. Any failure, checked
     * or not, is rethrown unchecked: from connectPrinter it reaches that method's catch and the
     * listener, and from connectAndPrint it goes to the caller.
     */
    private void sendData() {
        try {
            if (data != null) {

                showStatus("Printing");
                DataOutputStream d = null;
                try {
                    d = new DataOutputStream(socket.getOutputStream());
                    d.write(data);
                    d.flush();
                    // Clearing data before notifying means a repeated call cannot print the same
                    // job twice.
                    data = null;

                    // The address is saved only after a successful write, so a printer that failed
                    // is never remembered as the last used one.
                    saveLastUsedAddress(address);

                    if (listener != null)
                        listener.onPrintFinished(null);
                } finally {
                    if (d != null)
                        try { d.close(); } catch (final IOException ex) {}
                    // Runs even when the write throws, so each job ends with connected false and
                    // the next one must connect again.
                    disconnect();
                }

                showStatus("Done");
            }
        } catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Blocks the calling thread while it polls for the adapter, for Bluetooth to switch on and for
     * the connect. It then starts a DeviceSearch, sends, or shows the failure dialog. Any
     * exception, including the Bluetooth-off GelatoException, is logged, shown as status and
     * passed to the listener.
     */
    private void connectPrinter() {

        try {
            // Obtain the adapter on the UI thread
            waitForAdapter();

            connected = false;

            if (adapter != null) {

                // Turn the adapter on if it is off; it turns on in the background, so wait for it
                if (!adapter.isEnabled() && adapter.enable())
                    for (int i = 0; i < getPrintJobTimeoutSec() * 5 && !adapter.isEnabled(); i++)
                        Thread.sleep(200);

                // Switching on happens in the background, so the loop above polls every 200 ms for
                // up to getPrintJobTimeoutSec() * 5 rounds; 10 s gives 50 polls. If Bluetooth is
                // still off here, the exception goes to the catch.
                if (adapter.isEnabled()) {

                    // With no address set, fall back to the saved one and flag it, so a failure
                    // dialog offers a search; the address stays null if nothing was saved.
                    if (address == null) {
                        address = preferences.getString(lastUsedAddressKey, null);
                        lastPrinterMissing = true;
                    }

                    // Only a well-formed address is looked up, and only while device is null; a
                    // null or malformed address leaves device null and leads to a search.
                    if (address != null && BluetoothAdapter.checkBluetoothAddress(address) && device == null) {
                        logger.debug("Using device address: " + address);
                        device = adapter.getRemoteDevice(address);
                    }

                    if (device == null) {
                        logger.debug("No last used device address or device not paired; searching...");
                        showStatus("Searching");
                        new DeviceSearch(adapter, this).start();
                    } else {
                        showStatus("Connecting");
                        logger.debug("Connecting to " + address + "...");

                        // A bonded device gets a secure SPP socket
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            socket = device.createRfcommSocketToServiceRecord(sppUuid);
                        } else {

                            logger.debug("Device " + address + " appears to be unbound");
                            // Insecure RFCOMM sockets exist from API 10; on older systems no
                            // socket is made here.
                            if (Build.VERSION.SDK_INT >= 10) {
                                // Unbound device on API 10+: use an insecure socket
                                socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
                            } else {
                                logger.warn("Old OS: user needs to do pairing");
                            }
                        }

                        // A failure shows the dialog instead of telling the listener; the listener
                        // hears about it only when the user cancels.
                        connected = awaitConnection();

                        if (connected)
                            sendData();
                        else {
                            showConnectionFailure();
                        }
                    }
                } else
                    throw new GelatoException("Bluetooth is off");
            }
        } catch (final Exception ex) {
            connected = false;

            logger.error("Failed to connect", ex);
            showStatus("Connection failed");
            if (listener != null)
                listener.onPrintFinished(ex);
        }
    }

    /**
     * Hands socket.connect() to the UI thread and polls every 200 ms until connected or
     * connectException is set, with no timeout and interrupts ignored. With a null socket it just
     * returns connected.
     */
    private boolean awaitConnection() {

        if (socket != null) {
            // An ongoing discovery scan slows RFCOMM connects, so it is cancelled first.
            synchronized (adapter) {
                if (adapter.isDiscovering())
                    adapter.cancelDiscovery();
            }
            // Both results are reset before posting, so a value left from an earlier attempt
            // cannot end this wait early.
            connected = false;
            connectException = null;

            Activity a = PlatformFactory.instance.getActivity();
            a.runOnUiThread(new ConnectRunnable(this));

            while (connectException == null && !connected) {
                try {
                    // Poll every 200 ms until the UI thread reports the result
                    Thread.sleep(200);
                } catch (final InterruptedException ex) {
                    // Ignore
                }
            }

            // connectException is non-null whenever connected is false here, since only those two
            // end the loop.
            if (connected)
                logger.debug("Connected");
            else
                logger.error("Failed to connect to BT SPP: " + connectException.getMessage());
        }
        return connected;
    }

    private void showConnectionFailure() {

            showStatus("Connection failed");

            Activity a = PlatformFactory.instance.getActivity();
            a.runOnUiThread(new ErrorDialogRunnable(this, a));
    }

    /**
     * connected is cleared first so it holds even if close throws. Returns true, with socket set
     * to null, only when close raised no IOException.
     */
    private boolean disconnect() {
        boolean r = false;
        try {
            connected = false;
            socket.close();
            socket = null;
            logger.debug("Disconnected");
            r = true;
        } catch (final IOException ex) { /* Ignore, assume socket closed fine */ }
        return r;
    }

    static {
        // The well-known Serial Port Profile service UUID. Assigning it in a static block above
        // the field's declaration is legal because the field is only written there.
        sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    private static final UUID sppUuid;

    /**
     * Once set, the adapter is never fetched again; interrupts during the wait are ignored.
     */
    private void waitForAdapter() {
        if (adapter == null) {
            PlatformFactory.instance.getActivity().runOnUiThread(new AdapterInitRunnable(this));

            while (adapter == null) {
                try {
                    // Poll every 200 ms until the UI thread has set the adapter
                    Thread.sleep(200);
                } catch (final InterruptedException ex) {
                    // Ignore
                }
            }
        }
    }

    @Override
    protected final void connectAndPrint() {
        if (!connected) {
            logger.debug("Not connected; trying to connect...");
            connectPrinter();
        } else {
            logger.debug("Connected; printing...");
            sendData();
        }
    }

    @Override
    public final boolean isAddressAllowed(final String address) {
        // The configured pattern wins, then the config prefix; with neither, every address is
        // allowed. The pattern may match anywhere, and 00:11:22:33:44:55 is tested as
        // 001122334455.
        String p = addressPattern;
        if (p == null)
            p = config.getPrinterAddressPrefix();
        return p == null || Pattern.compile(p).matcher(address.replace(":", "")).find();
    }

    @Override
    protected final IPrintout createPrintout() {
        return new Printout();
    }

    @Override
    public final void print(final String address) {
        // A null address means the user cancelled: the listener gets a GelatoException and nothing
        // is scheduled. CancelClickListener takes this path too.
        if (address == null) {
            showStatus("Cancelled");
            if (listener != null)
                listener.onPrintFinished(new GelatoException("Cancelled by user"));
        } else {
            this.address = address;
            // A printer chosen here is not a missing saved one, so a failure dialog will offer
            // retry and search.
            lastPrinterMissing = false;
            schedulePrint();
        }
    }

    /**
     * Throws any Throwable without wrapping: the cast to type parameter T is erased, so checked
     * exceptions pass through unchanged. The return type only lets callers write throw
     * rethrowUnchecked(t).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable e) throws T {
        throw (T)e;
    }

    @Override
    protected final void showStatus(final String status) {
        try {
            // Only TextView status views are updated, and only on the UI thread; other view types
            // are ignored.
            if (status != null && statusView != null && TextView.class.isAssignableFrom(statusView.getClass())) {
                TextView tv = (TextView) statusView;

                Activity a = PlatformFactory.instance.getActivity();
                a.runOnUiThread(new SetTextRunnable(this, tv, status));
            }
        } catch (final Exception e) {
            // Swallow GUI problems; printouts cannot fail due to GUI problems
        }

    }
}
