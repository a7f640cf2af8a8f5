/*
 * Runnable that DeviceConnectCallback posts to the activity's handler. It ends the connecting
 * display for the device ID saved in preferences by calling setConnecting with false.
 */
package com.renvetro.audio.jacbr2;

final class ConnectRefreshTask implements Runnable {
    private DeviceConnectCallback callback;

    ConnectRefreshTask(DeviceConnectCallback deviceConnectCallback) {
        this.callback = deviceConnectCallback;
    }

    @Override
    public final void run() {
        // The fragment may be detached by the time the handler runs this. Without an activity
        // there are no preferences to read the device ID from, so the task does nothing.
        if (callback.fragment.getActivity() == null) {
            return;
        }
        callback.fragment
                .setConnecting(
                        ((BRActivity) callback.fragment
                                .getActivity()).getPreferences()
                                .getString("DEVICEID"),
                        false);
    }
}
