/*
 * Builds and shows, on the UI thread, the modal dialog that follows a failed connection, worded by
 * lastPrinterMissing. Yes goes to RetryClickListener and No to CancelClickListener. A Search
 * button is added only when a chosen printer failed, since for a missing saved printer Yes already
 * searches. The dialog is stored on the printer so the listeners can dismiss it.
 */
package ams.gelato.client.pal.implementation;

import android.app.Activity;
import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {

    final BluetoothPrinter printer;

    final private Activity activity;

    ErrorDialogRunnable(final BluetoothPrinter printer, final Activity a) {
        this.printer = printer;
        activity = a;
    }

    @Override
    public final void run() {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        if (printer.lastPrinterMissing) {
            b.setTitle("Missing printer");
            b.setMessage("The last used printer was not found. Do you want to try searching for another printer?");
        } else {
            b.setTitle("Printer error");
            b.setMessage("The printer could not be connected to. Please try power-cycling printer. Do you want to try again?");
        }
        b.setCancelable(false); // We don't want the user to try to click "outside" or press Back
        b.setPositiveButton(android.R.string.yes, new RetryClickListener(this));
        b.setNegativeButton(android.R.string.no, new CancelClickListener(this));
        if (!printer.lastPrinterMissing)
            b.setNeutralButton(android.R.string.search_go, new SearchClickListener(this));
        printer.errorDialog = b.create();
        printer.errorDialog.show();
    }
}
