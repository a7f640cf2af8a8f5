/*
 * Listener for keep-alive results that counts consecutive failures in the controller's retryCount.
 * A response resets the count and the reconnect flag, while each failure increments it. On the
 * third consecutive failure, it pauses the keep-alive, flags a reconnect, disconnects, and posts a
 * message with what 1 and arg1 6 to the callback handler. Both paths signal the keep-alive thread.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * KeepAlive結果のコールバック
 */
final class RetryCallback implements ResultListener {
	private KeepAliveThread keepAlive;

	RetryCallback(KeepAliveThread keepAlive) {
		this.keepAlive = keepAlive;
	}

	@Override
	public final void onNoResponse(boolean canceled) {
		DebugLog.error();
		keepAlive.signal();

		// KeepAliveの失敗が3回に達した場合、接続状態不正と判断して切断する。
		keepAlive.controller.retryCount++;
		// Example: failures one and two only increment the count; the third makes it 3, which is
		// above 2.
		if (keepAlive.controller.retryCount > 2) {
			// リトライを停止する。
			keepAlive.setPaused(true);

			// 再接続を要求する
			keepAlive.controller.reconnectRequested = true;

			DebugLog.error();
			if (keepAlive.controller.status != null && keepAlive.controller.status.getMode() == 1) {
				if (!keepAlive.controller.connection.isProfileReady()) {
				} else {
					DebugLog.error();
				}
			}

			keepAlive.controller.disconnect();
			keepAlive.controller.callbackHandler.obtainMessage(1, 6, 0, null)
					.sendToTarget();
		}
	}

	@Override
	public final void onResponse(boolean result) {
		DebugLog.info();
		keepAlive.controller.retryCount = 0;
		keepAlive.controller.reconnectRequested = false;
		keepAlive.signal();
	}
}
