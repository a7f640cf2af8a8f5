/*
 * Runnable posted after a connection attempt gets no response. On the handler's thread it
 * re-enables the device list and hides the tapped row's progress bar.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;

final class ConnectionDoneRunnable implements Runnable {
    private ConnectionStateCallback callback;

    ConnectionDoneRunnable(ConnectionStateCallback connectionStateCallback) {
        this.callback = connectionStateCallback;
    }

    @Override
    public final void run() {
        callback.fragment.deviceList.setEnabled(true);
        // connectProgress is set only when a row was tapped or found on screen, so it can still be
        // null here.
        if (callback.fragment.connectProgress != null) {
            callback.fragment.connectProgress.setVisibility(View.INVISIBLE);
        }
    }
}
