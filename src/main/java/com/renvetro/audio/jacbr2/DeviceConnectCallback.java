/*
 * Result listener for reconnecting to the device ID saved in preferences, started by
 * connectSavedDevice. On no response it sends message 1 to the activity handler, disconnects and
 * posts a ConnectRefreshTask. On a successful response it shows the remote-control view, saves
 * device info, starts keep-alive and posts the same task, which clears the connecting display.
 */
package com.renvetro.audio.jacbr2;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

final class DeviceConnectCallback implements ResultListener {
    final DeviceListFragment fragment;

    DeviceConnectCallback(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.trace();
        // Both an attached activity and a device manager are needed; without either, nothing is
        // sent, disconnected or reset.
        if (fragment.getActivity() != null && fragment.deviceManager != null) {
            ((BRActivity) fragment.getActivity()).callbacks
                    .obtainMessage(1, 7, -1)
                    .sendToTarget();
            fragment.deviceManager.disconnect();
            ((BRActivity) fragment.getActivity()).callbacks
                    .post(new ConnectRefreshTask(this));
        }
    }

    @Override
    public final void onResponse(boolean connected) {
        DebugLog.trace();
        // A failed connection, a missing manager or a detached fragment all lead to the fallback
        // branch. The top view is shown only if an activity is still attached.
        if (!connected || fragment.deviceManager == null || fragment.getActivity() == null) {
            if (fragment.getActivity() != null) {
                ((BRActivity) fragment.getActivity())
                        .showTopView(false);
            }
        } else {
            ((BRActivity) fragment.getActivity())
                    .showRemocon(fragment.deviceManager.getSpModel());

            // Here device info is saved after the remote view is requested, and keep-alive starts
            // after that.
            fragment.deviceManager.fillDeviceInfo(((BRActivity) fragment.getActivity()).getPreferences());
            fragment.deviceManager.startKeepAlive();
            ((BRActivity) fragment.getActivity()).callbacks
                    .post(new ConnectRefreshTask(this));
        }
    }

}
