/*
 * Runs on the UI thread to fetch the default Bluetooth adapter into the printer, whose
 * waitForAdapter loop polls until it is non-null.
 */
package ams.gelato.client.pal.implementation;

import android.bluetooth.BluetoothAdapter;

final class AdapterInitRunnable implements Runnable {

    final BluetoothPrinter printer;

    AdapterInitRunnable(final BluetoothPrinter p) {
        printer = p;
    }

    @Override
    public final void run() {
        printer.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
