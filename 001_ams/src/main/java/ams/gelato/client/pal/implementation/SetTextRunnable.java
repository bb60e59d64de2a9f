/*
 * Sets a status TextView's text once showStatus posts it to the UI thread; any exception is
 * swallowed, so status display cannot disturb printing.
 */
package ams.gelato.client.pal.implementation;

import android.widget.TextView;

final class SetTextRunnable implements Runnable {

    private final TextView view;

    private final String text;

    final BluetoothPrinter printer;

    SetTextRunnable(final BluetoothPrinter printer, final TextView tv, final String text) {
        this.printer = printer;
        this.view = tv;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            view.setText(text);
        } catch (final Exception e) { }
    }

}
