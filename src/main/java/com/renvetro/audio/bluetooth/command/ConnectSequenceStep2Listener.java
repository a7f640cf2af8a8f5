/*
 * Handles the identify result: success sends a protocol request with step 3 as listener, while
 * failure or no response cancels the sequence message reached through step 1.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class ConnectSequenceStep2Listener implements ResultListener {
	final ConnectSequenceStep1Listener owner;

	ConnectSequenceStep2Listener(ConnectSequenceStep1Listener owner) {
		this.owner = owner;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.warn();
		// Zeroes the sequence message's retries before cancelling it, so its wait loop cannot
		// resend.
		owner.owner.retries = 0;
		owner.owner.cancel();
	}

	@Override
	public final void onResponse(boolean result) {
		if (result) {
			ProtocolMessage protocolMessage =
					new ProtocolMessage(
							new ConnectSequenceStep3Listener(this), this.owner.owner.connection);
			protocolMessage.startAsync();
			if (!protocolMessage.send()) {
				DebugLog.warn();
				protocolMessage.cancel();
			}
		} else {
			DebugLog.warn();
			owner.owner.cancel();
		}
	}
}
