/*
 * Builds outgoing frames in the layout Frame parses: start byte, length n, type, a command byte
 * fixed at 1, payload and CRC. Each public method only picks the type and payload.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.timing.AppInfo;

/**
 * 送信パケットの生成
 */
public final class CommandFactory {

    private CommandFactory() {
    }

    private static byte[] build(int type, byte... payload) {
        // n counts type, command and payload, and the CRC covers those n bytes from index 2; a
        // select packet has n = 3, six bytes in all, with the CRC at index 5.
        int n = 2 + payload.length;
        byte[] packet = new byte[n + 3];
        packet[0] = Frame.START;
        packet[1] = (byte) n;
        packet[2] = (byte) type;
        packet[3] = 1;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        packet[2 + n] = AppInfo.computeCrc(packet, 2, n);
        return packet;
    }

    public static byte[] buildProtocolPacket() {
        return build(0x00);
    }

    public static byte[] buildInfoRequest() {
        return build(0x02);
    }

    public static byte[] buildSelectPacket(byte select) {
        return build(0x04, select);
    }

    public static byte[] buildRemoconPacket(int key, byte modifier) {
        // The key goes high byte first, then low byte, then the modifier.
        return build(0x24, (byte) (key >> 8), (byte) key, modifier);
    }

    public static byte[] buildCurrentInfoPacket() {
        return build(0x26);
    }

    public static byte[] buildIdentifyPacket() {
        return build(0x34);
    }

    public static byte[] buildDisconnectA2dpPacket() {
        return build(0xE8);
    }

    public static byte[] buildAckPacket() {
        return build(0xE0);
    }

    public static byte[] buildEnablePacket() {
        return build(0xE2);
    }
}
