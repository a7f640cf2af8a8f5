/*
 * Request that sends the current-info packet and waits up to 3000 ms for response ID 0x2005,
 * without retries. This message is handed to the connection as the packet's callback target.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class CurrentInfoMessage extends AsyncMessage {
	public CurrentInfoMessage(int timeout, ResultListener callback,
			ConnectionManager connection) {
		super(3000, callback,
				0x1005, 0x2005, false, 0);
		this.connection = connection;
		name = "CurrentInfoMessage";
	}

	@Override
	public final boolean send() {
		return connection == null ? false : connection
				.sendPacketWithCallback(CommandFactory.buildCurrentInfoPacket(), true, this);
	}
}
