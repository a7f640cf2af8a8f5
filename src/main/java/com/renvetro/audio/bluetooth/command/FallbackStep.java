/*
 * Handles the reply to the disconnect sent after a negative connect response: no reply cancels the
 * session, and a reply goes to it as response 0.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class FallbackStep implements ResultListener {
    private ConnectStep step;

    FallbackStep(ConnectStep step) {
        this.step = step;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.error();
        step.session.cancel();
    }

    @Override
    public final void onResponse(boolean success) {
        DebugLog.debug();
        step.session.onResponse(0, success);
    }
}
