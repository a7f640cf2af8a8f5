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
		owner.owner.retries = 0;
		owner.owner.cancel();
	}

	@Override
	public final void onResponse(boolean result) {
		if (result) {
			ProtocolMessage m2 =
					new ProtocolMessage(
							new ConnectSequenceStep3Listener(this), this.owner.owner.connection2);
			m2.startAsync();
			if (!m2.send()) {
				DebugLog.warn();
				m2.cancel();
			}
		} else {
			DebugLog.warn();
			owner.owner.cancel();
		}
	}
}
