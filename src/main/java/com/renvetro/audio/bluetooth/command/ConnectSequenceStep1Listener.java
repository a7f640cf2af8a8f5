/*
 * Handles the SPP connect result: if the link is up it sends an identify request with step 2 as
 * listener, otherwise, or on no response, it cancels the whole sequence message.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

// 接続シーケンス: SPP接続の結果
final class ConnectSequenceStep1Listener implements ResultListener {
	final ConnectSequenceMessage owner;

	ConnectSequenceStep1Listener(ConnectSequenceMessage owner) {
		this.owner = owner;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.warn();
		owner.cancel();
	}

	@Override
	public final void onResponse(boolean result) {
		// The result flag is ignored; only the connection state decides.
		if (owner.connection.isConnected()) {
			DebugLog.info();
			AppInfo.sleepQuietly(0L);
			IdentifyMessage m = new IdentifyMessage(
					new ConnectSequenceStep2Listener(this),
					this.owner.connection);
			m.startAsync();
			if (!m.send()) {
				DebugLog.warn();
				m.cancel();
			}
		} else {
			DebugLog.warn();
			owner.cancel();
		}
	}
}
