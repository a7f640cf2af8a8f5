package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class CurrentInfoMessage extends AsyncMessage {
	private final ConnectionManager connection3;

	public CurrentInfoMessage(int timeout, ResultListener callback,
			ConnectionManager connection3) {
		super(3000, callback,
				0x1005, 0x2005, false, 0);
		this.connection3 = connection3;
		name = "CurrentInfoMessage";
	}

	@Override
	public final boolean send() {
		return connection3 == null ? false : connection3
				.sendPacketWithCallback(CommandFactory.buildCurrentInfoPacket(), true, this);
	}
}
