/*
 * Starts the disconnect sequence: send stops keep-alive and key repeat on the controller, then
 * issues an A2DP disconnect whose result goes to a ConnectStep listener built from this message.
 * It waits up to 10000 ms and, as retryable command 0, may resend once.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

/**
 * SPP切断シーケンス
 *
 *
 */
public final class DisconnectSequenceMessage extends AsyncMessage {
	final BluetoothController controller;

	public DisconnectSequenceMessage(int failureCode, ResultListener callback,
			ConnectionManager connection, BluetoothController controller) {
		super(10000, callback, 0, 0, true, 0);
		this.connection = connection;
		this.controller = controller;
		name = "DisconnectSequenceMessage";
	}

	@Override
	public final boolean send() {
		// Returns true once the A2DP request is started, even if that request's own send fails;
		// returns false only when the connection or controller is null.
		if (connection != null && controller != null) {
			controller.stopKeepAlive();
			controller.stopKeyRepeat();
			DisconnectA2dpMessage a2dpMessage =
					new DisconnectA2dpMessage(new ConnectStep(this),
							connection);
			a2dpMessage.startAsync();
			if (!a2dpMessage.send()) {
				a2dpMessage.cancel();
			}
			return true;
		}
		return false;
	}
}
