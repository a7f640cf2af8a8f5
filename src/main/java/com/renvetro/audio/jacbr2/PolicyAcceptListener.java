/*
 * Handles the policy dialog's accept button: reports a PolicyDialog button press, which stores
 * USEPOLICY as true and shows the top view, then dismisses the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class PolicyAcceptListener implements DialogInterface.OnClickListener {
    private PolicyDialogFragment dialog;

    PolicyAcceptListener(PolicyDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onDialogButton(0, "PolicyDialog");
        }
        dialog.dismiss();
    }
}
