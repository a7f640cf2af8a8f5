/*
 * Handles the policy dialog's decline button: reports a PolicyDialog cancellation, which may
 * finish the activity, then dismisses the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class PolicyDeclineListener implements DialogInterface.OnClickListener {
    private PolicyDialogFragment dialog;

    PolicyDeclineListener(PolicyDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onPolicyCancelled("PolicyDialog");
        }
        dialog.dismiss();
    }
}
