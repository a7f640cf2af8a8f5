/*
 * Negative-button handler for AppListDialog that just dismisses the dialog; the constructor
 * ignores its argument.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

/**
 * User defined button for AppListDialog
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(AppListDialog appListDialog) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
