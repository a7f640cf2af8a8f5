package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class ProtocolMessage extends AsyncMessage {
    private final ConnectionManager listener;

    public ProtocolMessage(ResultListener callback, ConnectionManager listener) {
        super(3000, callback, 0x1001, 8193, true, 0);
        this.listener = listener;
        name = "ProtocolMessage";
    }

    @Override
    public final boolean send() {
        return listener != null && listener.sendPacketWithCallback(CommandFactory.buildProtocolPacket(), true, this);
    }
}
