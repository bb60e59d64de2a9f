/*
 * Handles the error dialog's No button by dismissing it and calling print(null), which reports a
 * user cancellation to the print listener.
 */
package ams.gelato.client.pal.implementation;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable dialog;

    CancelClickListener(final ErrorDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.printer.errorDialog.dismiss();
        dialog.printer.print(null);
    }
}
