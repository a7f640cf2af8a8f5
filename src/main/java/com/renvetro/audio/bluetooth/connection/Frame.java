/*
 * Checks a received frame against its start byte, length byte and CRC, then keeps its type,
 * command byte and a copy of the payload for the getters. clone gives an independent copy whose
 * payload array is not shared.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.common.ErrorCode;
import com.renvetro.audio.bluetooth.timing.AppInfo;

import java.util.Arrays;

/**
 * 受信パケットの解析結果
 *
 * パケット: 開始バイト, 長さ n (= 2 + ペイロード長), 種別, コマンド, ペイロード, CRC
 */
final class Frame {
    /** 開始バイト */
    static final byte START = (byte) 0xAA;

    /** 既知のパケット種別 (要求は偶数、その応答は次の奇数) */
    private static final byte[] KNOWN_TYPES = {
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x24, 0x25, 0x26, 0x27, 0x34, 0x35,
            (byte) 0xE0, (byte) 0xE2, (byte) 0xE8, (byte) 0xE9 };

    private byte type = 0;
    private byte command = 0;
    private byte[] payload = null;

    final ErrorCode parse(byte[] packet, int len) {
        // Five bytes is the shortest frame: start, length, type, command and CRC with an empty
        // payload.
        if (packet == null || len < 5 || len > packet.length) {
            return ErrorCode.OX_ERR_NO_ENOUGH_PARAMS;
        }
        if (packet[0] != START) {
            return ErrorCode.OX_ERR_NOT_SUPPORTED;
        }
        // The length byte is read unsigned, so n runs 0 to 255 and must equal len minus 3; for len
        // 6, n must be 3.
        int n = packet[1] & 0xFF;
        if (n < 2 || n + 3 != len) {
            return ErrorCode.OX_ERR_NOT_MATCH_SIZE;
        }
        if (AppInfo.computeCrc(packet, 2, n) != packet[2 + n]) {
            return ErrorCode.OX_FAILED;
        }
        // Fields change only once size and CRC pass, so earlier failures leave the previous
        // frame's values in place. An unknown type still sets them before INVALID_VALUE is
        // returned.
        type = packet[2];
        command = packet[3];
        payload = Arrays.copyOfRange(packet, 4, 2 + n);
        for (byte known : KNOWN_TYPES) {
            if (known == type) {
                return ErrorCode.OX_OK;
            }
        }
        return ErrorCode.OX_ERR_INVALID_VALUE;
    }

    final byte getType() {
        return type;
    }

    final byte getCommand() {
        return command;
    }

    final byte[] getPayload() {
        return payload;
    }

    final int getLength() {
        return payload != null ? payload.length : 0;
    }

    final void clear() {
        type = 0;
        command = 0;
        payload = null;
    }

    @Override
    public final Frame clone() {
        Frame frame = new Frame();
        frame.type = type;
        frame.command = command;
        frame.payload = payload != null ? payload.clone() : null;
        return frame;
    }
}
