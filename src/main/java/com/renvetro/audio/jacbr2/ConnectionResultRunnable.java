/*
 * Runnable that ConnectionStateCallback.onResponse posts to apply a connection result on the
 * handler's thread. On success it shows the remote-control view for the speaker model and starts
 * keep-alive. On failure it returns to the top view. In both cases it re-enables the device list
 * and hides the row's progress bar.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;

final class ConnectionResultRunnable implements Runnable {
    private final boolean connected;
    private ConnectionStateCallback callback;

    ConnectionResultRunnable(
            ConnectionStateCallback connectionStateCallback,
            boolean connected) {
        this.callback = connectionStateCallback;
        this.connected = connected;
    }

    @Override
    public final void run() {
        // getActivity returns null if the fragment was detached before this ran. The screen switch
        // is then skipped, but the list and progress bar are still reset.
        BRActivity brActivity = (BRActivity) callback.fragment
                .getActivity();
        if (connected) {
            if (brActivity != null && brActivity.callbacks != null) {
                brActivity
                        .showRemocon(callback.fragment.deviceManager
                                .getSpModel());
            }
            // Keep-alive starts on success even when there is no activity or handler, because only
            // the screen switch depends on them.
            callback.fragment.deviceManager.startKeepAlive();
            callback.fragment.deviceList.setEnabled(true);
            if (callback.fragment.connectProgress != null) {
                callback.fragment.connectProgress
                        .setVisibility(View.INVISIBLE);
            }
        } else {
            if (brActivity != null && brActivity.callbacks != null) {
                brActivity
                        .showTopView(false);
            }
            callback.fragment.deviceList.setEnabled(true);
            if (callback.fragment.connectProgress != null) {
                callback.fragment.connectProgress
                        .setVisibility(View.INVISIBLE);
            }
        }
    }

}
