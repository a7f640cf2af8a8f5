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
	final ConnectionManager connection2;
	private final int id;

	public ConnectSequenceMessage(int id, int failureCode,
			ResultListener callback, ConnectionManager connection2) {
		super(-1, callback, 0, 0, false, 0);
		name = "ConnectSequenceMessage";
		this.id = id;
		this.connection2 = connection2;
	}

	@Override
	public final boolean send() {
		if (connection2 != null) {
			ConnectSppMessage m1 =
					new ConnectSppMessage(this.id, new ConnectSequenceStep1Listener(this),
							connection2);

			m1.startAsync();
			// 待ち受けスレッドの開始を待つ
			AppInfo.sleepQuietly(100L);
			if (!m1.send()) {
				DebugLog.warn();
				m1.cancel();
			}
			return true;
		}
		return false;
	}
}
