/*
 * Drives the connect sequence: send opens the SPP link, and the chained step listeners then run
 * identify, protocol and current-info requests. The last step completes this message through
 * onResponse(0, true). It waits with no timeout and is not retryable.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

/**
 * 接続シーケンス
 *
 *
 */
public final class ConnectSequenceMessage extends AsyncMessage {
	private final int id;

	public ConnectSequenceMessage(int id, int failureCode,
			ResultListener callback, ConnectionManager connection) {
		// Response ID 0 matches the onResponse(0, true) call made by the final step.
		super(-1, callback, 0, 0, false, 0);
		name = "ConnectSequenceMessage";
		this.id = id;
		this.connection = connection;
	}

	@Override
	public final boolean send() {
		if (connection != null) {
			ConnectSppMessage sppMessage =
					new ConnectSppMessage(this.id, new ConnectSequenceStep1Listener(this),
							connection);

			sppMessage.startAsync();
			// 待ち受けスレッドの開始を待つ
			AppInfo.sleepQuietly(100L);
			if (!sppMessage.send()) {
				DebugLog.warn();
				sppMessage.cancel();
			}
			return true;
		}
		return false;
	}
}
