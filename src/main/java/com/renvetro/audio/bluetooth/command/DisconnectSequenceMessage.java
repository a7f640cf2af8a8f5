package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

/**
 * SPP切断シーケンス
 *
 *
 */
public final class DisconnectSequenceMessage extends AsyncMessage {
	final ConnectionManager connection6;

	final BluetoothController state;

	public DisconnectSequenceMessage(int failureCode, ResultListener callback,
			ConnectionManager connection, BluetoothController state) {
		super(10000, callback, 0, 0, true, 0);
		this.connection6 = connection;
		this.state = state;
		name = "DisconnectSequenceMessage";
	}

	@Override
	public final boolean send() {
		if (connection6 != null && state != null) {
			state.stopKeepAlive();
			state.stopKeyRepeat();
			DisconnectA2dpMessage m2 =
					new DisconnectA2dpMessage(new ConnectStep(this),
							connection6);
			m2.startAsync();
			if (!m2.send()) {
				m2.cancel();
			}
			return true;
		}
		return false;
	}
}
