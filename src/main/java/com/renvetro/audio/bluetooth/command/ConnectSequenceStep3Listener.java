/*
 * Handles the protocol result: success sends a current-info request with step 4 as listener, and
 * failure or no response cancels the sequence message, three owner links up.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

final class ConnectSequenceStep3Listener implements ResultListener {
	final ConnectSequenceStep2Listener owner;

	ConnectSequenceStep3Listener(ConnectSequenceStep2Listener owner) {
		this.owner = owner;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.warn();
		owner.owner.owner.cancel();
	}

	@Override
	public final void onResponse(boolean result) {
		if (result) {
			// シーケンスを継続してCurrentInfoを送信する
			DebugLog.info();
			AppInfo.sleepQuietly(0L);
			CurrentInfoMessage currentInfoMessage =
					new CurrentInfoMessage(3000,
							new ConnectSequenceStep4Listener(this),
							owner.owner.owner.connection);
			currentInfoMessage.startAsync();
			// After cancel, the request's wait thread finds no retries and calls onNoResponse, so
			// step 4 cancels the sequence.
			if (!currentInfoMessage.send()) {
				currentInfoMessage.cancel();
			}
		} else {
			DebugLog.warn();
			owner.owner.owner.cancel();
		}
	}
}
