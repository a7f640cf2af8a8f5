/*
 * Posted once the app list has loaded; it runs on the callbacks handler and asks the activity to
 * refresh the app list dialog.
 */
package com.renvetro.audio.jacbr2;

final class DeviceListUpdateRunnable implements Runnable {
    private DeviceListCallback callback;

    DeviceListUpdateRunnable(DeviceListCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.activity.updateAppListDialog();
    }

}
