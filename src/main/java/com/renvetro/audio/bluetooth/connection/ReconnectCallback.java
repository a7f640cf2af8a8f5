/*
 * Default listener for commands sent without one. Each missed response raises the controller's
 * shared retryCount, and the third miss in a row sets reconnectRequested, disconnects, and posts
 * message 1 with code 6 to the UI. Any response resets both.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

final class ReconnectCallback implements ResultListener {
    private BluetoothController controller;

    ReconnectCallback(BluetoothController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onNoResponse(boolean canceled) {
        controller.retryCount++;

        // Counts 1 and 2 only log; count 3 triggers the disconnect.
        if (controller.retryCount > 2) {
            controller.reconnectRequested = true;

            DebugLog.info();

            if (controller.status != null && controller.status.getMode() == 1) {
                if (controller.connection.isProfileReady()) {
                    DebugLog.info();
                }
            }

            controller.disconnect();
            controller.callbackHandler.obtainMessage(1, 6, 0, null)
                    .sendToTarget();
        }
        DebugLog.info();
    }

    @Override
    public void onResponse(boolean result) {
        controller.retryCount = 0;
        controller.reconnectRequested = false;
    }
}
