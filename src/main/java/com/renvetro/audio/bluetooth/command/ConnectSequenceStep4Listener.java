/*
 * Handles the last step, the current-info result: success calls the sequence's onResponse with ID
 * 0, which matches its expectedId and marks it successful; anything else cancels it.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class ConnectSequenceStep4Listener implements ResultListener {
	private ConnectSequenceStep3Listener owner;

	ConnectSequenceStep4Listener(ConnectSequenceStep3Listener owner) {
		this.owner = owner;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.warn();
		owner.owner.owner.owner.cancel();
	}

	@Override
	public final void onResponse(boolean result) {
		if (result) {
			// 接続シーケンスの完了を通知する
			owner.owner.owner.owner.onResponse(0, true);
		} else {
			DebugLog.warn();
			owner.owner.owner.owner.cancel();
		}
	}
}
