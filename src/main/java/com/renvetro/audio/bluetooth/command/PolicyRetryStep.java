/*
 * Handles the reply to the disconnect sent by PolicyStep, reaching the session through
 * PolicyStep's ConnectStep: no reply cancels it, a reply goes to it as response 0.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class PolicyRetryStep implements ResultListener {
    private PolicyStep step;

    PolicyRetryStep(PolicyStep step) {
        this.step = step;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.debug();
        step.step.session.cancel();
    }

    @Override
    public final void onResponse(boolean success) {
        DebugLog.debug();
        step.step.session.onResponse(0, success);
    }
}
