package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.GelatoException;
import ams.gelato.IFramework;
import ams.gelato.client.IGpsDevice;
import ams.gelato.client.printing.IPrintable;
import ams.gelato.client.printing.IPrinterDriver;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.client.printing.Printout;
import ams.gelato.client.ui.IHardwareControlsManager;
import ams.gelato.client.ui.IToolbar;
import ams.gelato.client.ui.IToolbarManager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.honeywell.decodemanager") // a sandbox of its own: the settings read here stay with it
public class DevicesTest {
    private static final IPrintable DOC = out -> {
        out.Add("Oxford Cleaning", 14, true);
        out.Add("Lobby: patrol done");
        out.Add("Stairs: repair needed");
        out.AddBarcode(BarcodeType.Code_128, "C100", 10);
    };
    private final List<Exception> finished = new ArrayList<Exception>();
    private final IPrinterManager.PrintJobFinishHandler handler = e -> finished.add(e);

    private static byte[] render(IPrinterDriver driver) throws Exception {
        Printout p = new Printout();
        DOC.Print(p);
        return driver.ProcessPrintout(p);
    }

    /** Two paired devices. */
    private static void pairedPrinters(BluetoothAdapter adapter) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothDevice zebra = adapter.getRemoteDevice("00:03:7A:12:34:56"), other = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(zebra).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(zebra, other)));
    }

    /** What is written to the device's socket (Robolectric has one for all devices until reset). */
    private static PipedInputStream sink(BluetoothDevice device) throws IOException {
        PipedInputStream sink = new PipedInputStream(1 << 16);
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(sink));
        return sink;
    }

    @Test
    public void printsWithTheZebraLineDriverToTheAllowedPairedPrinter() throws Exception {
        IFramework fw = Framework.start("<Printing><add key=\"Driver\" value=\"zebra\" /></Printing>");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false); // the printer turns Bluetooth on
        pairedPrinters(adapter); // only 00:03:7A is a Zebra address
        PipedInputStream sink = sink(adapter.getRemoteDevice("00:03:7A:12:34:56"));

        ((IPrinterManager) fw.getInstance(IPrinterManager.class)).Print(DOC, "job", handler);
        Framework.idleUntil(() -> !finished.isEmpty());
        assertEquals(Arrays.asList((Exception) null), finished);
        assertArrayEquals(render(new LinePrinterDriver()), sink.readAllBytes());
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void unreachablePrinterOffersRetryAndCancel() throws Exception {
        IFramework fw = Framework.start("<Printing><add key=\"AdapterAddressRegexp\" value=\"1122xx\" /></Printing>");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        pairedPrinters(adapter);
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // out of reach: connect fails
        IPrinterManager printer = (IPrinterManager) fw.getInstance(IPrinterManager.class);

        printer.Print(DOC, "job", handler);
        Framework.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(finished), finished.isEmpty());
        ShadowBluetoothDevice.reset(); // back in reach
        PipedInputStream sink = sink(device);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Framework.idleUntil(() -> !finished.isEmpty());
        assertEquals(Arrays.asList((Exception) null), finished);
        assertArrayEquals(render(new PclPrinterDriver()), sink.readAllBytes());

        printer.Print(DOC, "job2", handler); // the socket is closed now: cannot connect
        Framework.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != retry);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Framework.idleUntil(() -> finished.size() > 1);
        assertTrue(finished.get(1) instanceof GelatoException);
    }

    @Test
    public void gpsFixesReachPluginListenersFromTheFirst() throws Exception {
        IFramework fw = Framework.start("");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IGpsDevice gps = (IGpsDevice) fw.getInstance(IGpsDevice.class);
        List<double[]> fixes = new ArrayList<double[]>();
        gps.addFixUpdateListener(sender -> fixes.add(new double[] { sender.getLastFix().getLatitude(), sender.getLastFix().getLongitude() }));

        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(51.752);
        loc.setLongitude(-1.2577);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        Framework.idleUntil(() -> !fixes.isEmpty());
        assertEquals(1, fixes.size());
        assertArrayEquals(new double[] { 51.752, -1.2577 }, fixes.get(0), 1e-9);
        assertEquals(51.752, gps.getLastFix().getLatitude(), 1e-9);
    }

    @Test
    public void toolbarClicksAndHardwareKeysReachThePlugin() throws Exception {
        IFramework fw = Framework.start("");
        List<String> events = new ArrayList<String>();
        IToolbarManager tm = (IToolbarManager) fw.getInstance(IToolbarManager.class);
        IToolbar bar = tm.addToolbar("main");
        bar.addButton("send", "send_icon", 0, id -> events.add("click " + id));
        bar.addButton("end", "end_icon", 1, id -> events.add("click " + id));
        tm.applyToolbar("main");
        Framework.activity.findViewById(android.R.id.content).findViewWithTag("end").performClick();

        IHardwareControlsManager keys = (IHardwareControlsManager) fw.getInstance(IHardwareControlsManager.class);
        keys.captureControlInput(IHardwareControlsManager.CTL_VOLUME_UP, (control, action) -> events.add("key " + control) || true);
        keys.captureControlInput(IHardwareControlsManager.CTL_BACK, (control, action) -> events.add("key " + control) || true);
        Framework.factory.onKeyPressed(KeyEvent.KEYCODE_A, 1); // no control: no Back press
        Framework.factory.onKeyPressed(KeyEvent.KEYCODE_VOLUME_UP, 1);
        assertEquals(Arrays.asList("click end", "key 200"), events);
        assertNull(tm.getToolbar("other"));
    }

    /** A Bluetooth adapter that, as on a device, turns on a moment after it is asked to. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                setState(BluetoothAdapter.STATE_ON);
            }).start();
            return true;
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void printsOnceBluetoothHasTurnedOn() throws Exception {
        IFramework fw = Framework.start("<Printing><add key=\"Driver\" value=\"zebra\" /></Printing>");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        pairedPrinters(adapter);
        PipedInputStream sink = sink(adapter.getRemoteDevice("00:03:7A:12:34:56"));

        ((IPrinterManager) fw.getInstance(IPrinterManager.class)).Print(DOC, "job", handler);
        Framework.idleUntil(() -> !finished.isEmpty());
        assertEquals(Arrays.asList((Exception) null), finished);
        assertArrayEquals(render(new LinePrinterDriver()), sink.readAllBytes());
    }

    @Test
    public void printoutThatCannotBeRenderedFailsTheJob() throws Exception {
        IFramework fw = Framework.start("");
        IPrintable noPicture = out -> {
            out.Add("Lobby: patrol done");
            ((Printout) out).Add((Bitmap) null);
        };
        ((IPrinterManager) fw.getInstance(IPrinterManager.class)).Print(new PclPrinterDriver(), noPicture, "job", handler);
        Framework.idleUntil(() -> !finished.isEmpty());
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).getCause() instanceof NullPointerException);
    }

    @Test
    public void gpsFixWithSpeedButNoAltitudeKeepsItsPosition() throws Exception {
        IFramework fw = Framework.start("");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        IGpsDevice gps = (IGpsDevice) fw.getInstance(IGpsDevice.class);
        gps.addFixUpdateListener(sender -> {});
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(51.752);
        loc.setLongitude(-1.2577);
        loc.setSpeed(1.5f);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        Framework.idleUntil(() -> gps.getLastFix() != null);
        assertEquals(51.752, gps.getLastFix().getLatitude(), 1e-9);
    }
}
