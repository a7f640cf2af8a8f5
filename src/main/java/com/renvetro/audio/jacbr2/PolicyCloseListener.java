/*
 * Handles the close button of the read-only policy dialog by dismissing it, with no button
 * callback.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class PolicyCloseListener implements DialogInterface.OnClickListener {
    PolicyCloseListener(PolicyDialogFragment policyDialogFragment) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
