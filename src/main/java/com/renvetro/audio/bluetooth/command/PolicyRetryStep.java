package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class PolicyRetryStep implements ResultListener {
    private PolicyStep step;

    PolicyRetryStep(PolicyStep step) {
        this.step = step;
    }

    @Override
    public final void onSuccess(boolean disconnected) {
        DebugLog.debug();
        step.step.session.cancel();
    }

    @Override
    public final void onFailure(boolean success) {
        DebugLog.debug();
        step.step.session.onResponse(0, success);
    }
}
