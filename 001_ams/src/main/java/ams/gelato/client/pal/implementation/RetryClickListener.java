/*
 * Handles the error dialog's Yes button by dismissing it. When the saved printer was missing it
 * starts a new device search; otherwise it reschedules the print to the chosen address.
 */
package ams.gelato.client.pal.implementation;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable dialog;

    RetryClickListener(final ErrorDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.printer.errorDialog.dismiss();
        if (dialog.printer.lastPrinterMissing) {
            dialog.printer.showStatus("Searching");
            new DeviceSearch(dialog.printer.adapter, dialog.printer).start();
        } else {
            dialog.printer.schedulePrint();
        }
    }
}
