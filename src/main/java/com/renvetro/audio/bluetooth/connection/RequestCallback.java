/*
 * Listener for RequestThread's repeated key commands. Every answer or miss calls signal() so the
 * thread can send the next command. A response clears the shared retryCount and
 * reconnectRequested, while a fourth miss in a row sets the flag, disconnects, and posts message 1
 * with code 6.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

final class RequestCallback implements ResultListener {

    private RequestThread requestThread;

    RequestCallback(RequestThread thread) {
        super();
        requestThread = thread;
    }

    @Override
    public void onNoResponse(boolean canceled) {
        requestThread.controller.retryCount++;
        DebugLog.info();

        requestThread.signal();

        // The threshold is more than 3, one higher than ReconnectCallback's, on the same shared
        // counter.
        if (requestThread.controller.retryCount > 3) {
            DebugLog.info();
            requestThread.controller.reconnectRequested = true;

            if (requestThread.controller.status != null && requestThread.controller.status.getMode() == 1) {
                if (requestThread.controller.connection.isProfileReady()) {
                    DebugLog.info();
                }
            }

            requestThread.controller.disconnect();
            requestThread.controller.callbackHandler.obtainMessage(1, 6, 0, null)
                    .sendToTarget();
        }
    }

    @Override
    public void onResponse(boolean success) {
        DebugLog.debug();
        requestThread.controller.retryCount = 0;
        requestThread.controller.reconnectRequested = false;

        requestThread.signal();
    }
}
