package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.connection.CommandFactory;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;

public final class IdentifyMessage extends AsyncMessage {
    private final ConnectionManager listener;

    public IdentifyMessage(ResultListener callback, ConnectionManager listener) {
        super(3000, callback, 4106, 8198, true, 0);
        this.listener = listener;
        name = "IdentifyMessage";
    }

    @Override
    public final boolean send() {
        return listener != null && listener.sendPacketWithCallback(CommandFactory.buildIdentifyPacket(), true, this);
    }
}
