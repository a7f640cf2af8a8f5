/*
 * Receives the loaded app list, stores it on the activity while holding the activity's lock, then
 * posts a refresh of the app list dialog to the callbacks handler.
 */
package com.renvetro.audio.jacbr2;

import java.util.ArrayList;

import com.renvetro.audio.bluetooth.timing.AppListListener;

final class DeviceListCallback implements AppListListener {
    final BRActivity activity;

    DeviceListCallback(BRActivity b) {
        activity = b;
    }

    @Override
    public void onAppsLoaded(ArrayList list) {
        synchronized (activity) {
            activity.appList = list;
            activity.callbacks.post(new DeviceListUpdateRunnable(this));
        }
    }
}
