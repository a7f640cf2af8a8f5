/*
 * Handles a message dialog's negative button: reports a cancellation named MsgDialog to the
 * callbacks, if any, then dismisses the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class MessageNegativeListener implements DialogInterface.OnClickListener {
    private MessageDialogFragment dialog;

    MessageNegativeListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onPolicyCancelled("MsgDialog");
        }
        dialog.dismiss();
    }
}
