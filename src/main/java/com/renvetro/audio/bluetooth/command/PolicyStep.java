/*
 * Receives results from the polling thread started by ConnectStep. No response cancels the
 * session; any response, whatever its value, sends a DisconnectSppMessage whose outcome goes to
 * PolicyRetryStep, and cancels that message if the send fails.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class PolicyStep implements ResultListener {
    final ConnectStep step;

    PolicyStep(ConnectStep step) {
        this.step = step;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.debug();
        step.session.cancel();
    }

    @Override
    public final void onResponse(boolean result) {
        DebugLog.debug();
        final DisconnectSppMessage msg = new DisconnectSppMessage(new PolicyRetryStep(this), step.session.connection);
        msg.startAsync();
        if (!msg.send()) {
            msg.cancel();
        }
    }
}
