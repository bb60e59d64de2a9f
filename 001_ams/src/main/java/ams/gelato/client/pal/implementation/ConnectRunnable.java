/*
 * Runs the blocking socket connect on the UI thread. Success sets connected and an IOException is
 * stored in connectException; either one ends awaitConnection's 200 ms polling.
 */
package ams.gelato.client.pal.implementation;

import java.io.IOException;

final class ConnectRunnable implements Runnable {

    final BluetoothPrinter printer;

    ConnectRunnable(final BluetoothPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void run() {
        try {
            // Tell device to establish connection
            printer.socket.connect();
            printer.connected = true;
        }
        catch (final IOException ex) {
            printer.connectException = ex;
        }
    }
}
