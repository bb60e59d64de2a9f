/*
 * Handles the error dialog's Search button by dismissing it, showing Searching and starting a
 * DeviceSearch with the printer's adapter to pick another printer.
 */
package ams.gelato.client.pal.implementation;

import android.content.DialogInterface;

final class SearchClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable dialog;

    SearchClickListener(final ErrorDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.printer.errorDialog.dismiss();
        dialog.printer.showStatus("Searching");
        new DeviceSearch(dialog.printer.adapter, dialog.printer).start();
    }
}
