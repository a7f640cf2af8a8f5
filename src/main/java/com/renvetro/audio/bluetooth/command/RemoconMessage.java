/*
 * Sends a remote-control packet built from a key code and a modifier byte, both fixed at
 * construction, and reports the reply through the callback; send returns false when there is no
 * connection.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class RemoconMessage extends AsyncMessage {
    private final int keyCode;
    private final byte modifier;

    public RemoconMessage(int keyCode, byte modifier, ResultListener callback, ConnectionManager connection) {
        // Unlike the identify and protocol messages, passes false as the fifth constructor
        // argument.
        super(3000, callback, 4100, 8196, false, 0);
        this.keyCode = keyCode;
        this.modifier = modifier;
        this.connection = connection;
        name = "RemoconMessage";
    }

    @Override
    public final boolean send() {
        return connection != null && connection.sendPacketWithCallback(CommandFactory.buildRemoconPacket(keyCode, modifier), true, this);
    }
}
