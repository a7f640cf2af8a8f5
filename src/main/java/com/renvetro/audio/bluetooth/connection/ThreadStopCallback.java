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
	public final void onSuccess(boolean isUserOrigin) {
		DebugLog.info();
		if (!isUserOrigin) {
			// スレッドを停止して失敗を通知する
			owner.destroy();
			DebugLog.warn();
			owner.callback.onFailure(false);
		} else {
			// スレッドを停止して失敗を通知する
			owner.destroy();
			DebugLog.error();
			owner.callback.onFailure(false);
		}
	}

	@Override
	public final void onFailure(boolean isUserOrigin) {
		owner.wakeUp();
	}
}
