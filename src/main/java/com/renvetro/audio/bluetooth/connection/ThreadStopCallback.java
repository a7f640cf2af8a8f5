/*
 * Listener for each poll request: a response wakes the polling thread for its next cycle, while no
 * response, whether cancelled or timed out, stops the thread and reports onResponse(false) to its
 * callback.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * ポーリング要求の結果コールバック
 */
final class ThreadStopCallback implements ResultListener {
	private PollingThread owner;

	ThreadStopCallback(PollingThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.info();
		if (!canceled) {
			// スレッドを停止して失敗を通知する
			owner.destroy();
			DebugLog.warn();
			owner.callback.onResponse(false);
		} else {
			// スレッドを停止して失敗を通知する
			owner.destroy();
			DebugLog.error();
			owner.callback.onResponse(false);
		}
	}

	@Override
	public final void onResponse(boolean result) {
		owner.wakeUp();
	}
}
