/*
 * Reacts to the result of a step in a connection sequence held by the given session. A positive
 * response swaps the controller's polling thread for a fresh one whose results go to a PolicyStep.
 * A negative response sends a DisconnectSppMessage whose outcome goes to a FallbackStep, and no
 * response sends one whose outcome goes to a RetryStep. Those follow-up steps reach the session
 * only through this object's session field.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.PollingThread;

final class ConnectStep implements ResultListener {
    final DisconnectSequenceMessage session;

    ConnectStep(DisconnectSequenceMessage session) {
        this.session = session;
    }

    @Override
    public final void onNoResponse(boolean canceled) {
        DebugLog.debug();
        final DisconnectSppMessage message = new DisconnectSppMessage(new RetryStep(this), session.connection);
        message.startAsync();
        if (!message.send()) {
            message.cancel();
        }
    }

    @Override
    public final void onResponse(boolean result) {
        DebugLog.debug();
        if (result) {
            BluetoothController controller = session.controller;
            PolicyStep policyStep = new PolicyStep(this);
            // replace any running polling thread with a fresh one
            if (controller.pollingThread != null) {
                controller.pollingThread.destroy();
            }
            controller.pollingThread = new PollingThread(controller, policyStep);
            controller.pollingThread.start();
            return;
        }
        final DisconnectSppMessage message = new DisconnectSppMessage(new FallbackStep(this), session.connection);
        message.startAsync();
        if (!message.send()) {
            message.cancel();
        }
    }
}
