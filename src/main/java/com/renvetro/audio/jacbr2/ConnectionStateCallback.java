/*
 * Result listener that a tapped list row passes to connectDevice. It reacts on the thread that
 * delivers the result. It then posts a ConnectionResultRunnable or a ConnectionDoneRunnable to the
 * activity's callbacks handler, so the views change on that handler's thread.
 */
package com.renvetro.audio.jacbr2;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

final class ConnectionStateCallback implements ResultListener {
    /**
     * The posted runnables read this to reach the list, the progress bar and the device manager.
     */
    final DeviceListFragment fragment;

    ConnectionStateCallback(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.trace();
        // The disconnect comes before the activity check, so the link is dropped even when the
        // fragment has no activity.
        fragment.deviceManager.disconnect();
        BRActivity brActivity = (BRActivity) fragment.getActivity();
        if (brActivity == null || brActivity.callbacks == null) {
            DebugLog.trace();
            return;
        }
        // The message and the runnable posted next go to the same handler queue, so the handler
        // sees this message before the views are reset.
        brActivity.callbacks
                .obtainMessage(1,
                        7, -1).sendToTarget();
        brActivity.callbacks.post(new ConnectionDoneRunnable(this));
    }

    @Override
    public final void onResponse(boolean connected) {
        DebugLog.trace();
        BRActivity brActivity = (BRActivity) fragment.getActivity();

        if (brActivity == null || brActivity.callbacks == null) {
            return;
        }
        if (connected) {
            // Device info is written into the preferences here, before the runnable is posted, so
            // it is saved before the remote view is shown.
            fragment.deviceManager.fillDeviceInfo(brActivity.getPreferences());
        }
        brActivity.callbacks.post(new ConnectionResultRunnable(this,
                connected));
    }
}
