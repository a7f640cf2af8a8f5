/*
 * Handles the reply to the disconnect sent when ConnectStep got no response: no reply cancels the
 * session, a reply goes to it as response 0.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class RetryStep implements ResultListener {
    private ConnectStep step;

    RetryStep(ConnectStep step) {
        this.step = step;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.debug();
        step.session.cancel();
    }

    @Override
    public final void onResponse(boolean success) {
        DebugLog.error();
        step.session.onResponse(0, success);
    }
}
