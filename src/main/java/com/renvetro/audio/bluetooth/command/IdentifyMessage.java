/*
 * Builds an identify packet and sends it over the connection, registering itself for the reply;
 * send returns false when there is no connection, so the caller can cancel.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class IdentifyMessage extends AsyncMessage {

    public IdentifyMessage(ResultListener callback, ConnectionManager connection) {
        super(3000, callback, 4106, 8198, true, 0);
        this.connection = connection;
        name = "IdentifyMessage";
    }

    @Override
    public final boolean send() {
        return connection != null && connection.sendPacketWithCallback(CommandFactory.buildIdentifyPacket(), true, this);
    }
}
