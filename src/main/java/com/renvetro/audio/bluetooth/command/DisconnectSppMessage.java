/*
 * Request that asks the connection to close the SPP link, waiting up to 8000 ms for response ID 0
 * and allowing one resend after 3000 ms. Since the wait is longer than the 4000 ms retry window, a
 * resend happens only when the wait ends early.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class DisconnectSppMessage extends AsyncMessage {
	public DisconnectSppMessage(ResultListener callback,
			ConnectionManager connection) {
		super(8000, callback,
				0x0000, 0, true, 3000);
		this.connection = connection;
		name = "DisConnectSppMessage";
	}

	@Override
	public final boolean send() {
		return connection == null ? false : connection
				.disconnect(this);
	}
}
