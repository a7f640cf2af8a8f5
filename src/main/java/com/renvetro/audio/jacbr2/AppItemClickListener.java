/*
 * Handles a tap on a row of the app list dialog by reading the AppInfo at that position. It either
 * selects that app in the activity or saves it as a preference, depending on the dialog's
 * fromPreference flag, then closes the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;
import android.widget.AdapterView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

/**
 * Listener for the user's touch down event.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {

    private AppListDialog appListDialog;

    AppItemClickListener(AppListDialog a) {
        super();
        appListDialog = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BRActivity activity = (BRActivity) appListDialog.getActivity();
        // Rejects a detached dialog, a missing list or adapter, or a position at or past the
        // adapter count; in any of these cases it logs and returns without dismissing. Example:
        // with 3 rows, position 3 is rejected.
        if (activity == null || appListDialog.appList == null
                || appListDialog.appList.getAdapter() == null
                || appListDialog.appList.getAdapter().getCount() <= position) {
            DebugLog.error();
            return;
        }

        // fromPreference comes from the dialog's "preference" argument. False routes the package
        // name and label to selectApp, and true routes them to savePackage.
        if (appListDialog.fromPreference == false) {
            DebugLog.debug();
            activity.selectApp(
                    ((AppInfo) appListDialog.appList.getItemAtPosition(position)).packageName,
                    ((AppInfo) appListDialog.appList.getItemAtPosition(position)).label);
        } else {
            activity.savePackage(
                    ((AppInfo) appListDialog.appList.getItemAtPosition(position)).packageName,
                    ((AppInfo) appListDialog.appList.getItemAtPosition(position)).label);
        }
        // dismissDialog is used so that the activity's dialog callbacks hear of the dismissal.
        appListDialog.dismissDialog();
    }

}
