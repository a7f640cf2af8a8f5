/*
 * Request that sends the A2DP disconnect packet and waits up to 3000 ms for response ID 0x200D. As
 * a retryable command outside 0, 0x100A and 0x1001, it gets two resends with no delay.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class DisconnectA2dpMessage extends AsyncMessage {
	public DisconnectA2dpMessage(ResultListener callback,
			ConnectionManager connection) {
		super(3000, callback,
				0x100D, 0x200D, true, 0);
		this.connection = connection;
		name = "DisconnectA2DPMessage";
	}

	@Override
	public final boolean send() {
		return connection == null ? false : connection.sendPacketWithCallback(
				CommandFactory.buildDisconnectA2dpPacket(), true, this);
	}
}
