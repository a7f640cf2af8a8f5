/*
 * Request that opens the SPP link to the paired device with the given id. It waits with no timeout
 * and expects response ID 1. As retryable command 0, it gets one resend after a 100 ms delay.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.ConnectionManager;

// SPP接続メッセージ
public final class ConnectSppMessage extends AsyncMessage {
	private final int id;

	public ConnectSppMessage(int id, ResultListener callback,
			ConnectionManager connection) {
		super(-1, callback, 0, 1, true, 100);
		this.id = id;
		this.connection = connection;
		name = "ConnectSppMessage";
	}

	@Override
	public final boolean send() {
		// retryPending tells the connection whether this call is a resend.
		return connection == null ? false : connection.connectPairedDevice(
				id, this, retryPending);
	}
}
