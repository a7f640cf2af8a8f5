/*
 * Handles the positive button of a message dialog that has its own positive label: reports the
 * dialog's message id to the callbacks, if any, then dismisses the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class MessageConfirmListener implements DialogInterface.OnClickListener {
    private MessageDialogFragment dialog;

    MessageConfirmListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onDialogButton(this.dialog.messageId, "MsgDialog");
        }
        dialog.dismiss();
    }
}
