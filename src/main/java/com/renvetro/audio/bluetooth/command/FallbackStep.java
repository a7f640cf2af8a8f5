package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class FallbackStep implements ResultListener {
    private ConnectStep step;

    FallbackStep(ConnectStep step) {
        this.step = step;
    }

    @Override
    public final void onSuccess(boolean success) {
        String tag = step.session.name;
        DebugLog.error();
        step.session.cancel();
    }

    @Override
    public final void onFailure(boolean success) {
        String tag = step.session.name;
        Object[] args = new Object[1];
        args[0] = success;
        DebugLog.debug();
        step.session.onResponse(0, success);
    }
}
