package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class DisconnectSppMessage extends AsyncMessage {
	private final ConnectionManager connection4;

	public DisconnectSppMessage(ResultListener callback,
			ConnectionManager connection4) {
		super(8000, callback,
				0x0000, 0, true, 3000);
		this.connection4 = connection4;
		name = "DisConnectSppMessage";
	}

	@Override
	public final boolean send() {
		return connection4 == null ? false : connection4
				.disconnect(this);
	}
}
