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
			CurrentInfoMessage m3 =
					new CurrentInfoMessage(3000,
							new ConnectSequenceStep4Listener(this),
							owner.owner.owner.connection2);
			m3.startAsync();
			if (!m3.send()) {
				m3.cancel();
			}
		} else {
			DebugLog.warn();
			owner.owner.owner.cancel();
		}
	}
}
