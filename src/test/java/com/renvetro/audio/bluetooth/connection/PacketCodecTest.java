/*
 * Checks the byte framing used to talk to the speaker. CommandFactory builds request frames,
 * Frame.parse checks a received buffer and splits it into type, command and payload, and
 * StatusPacket decodes a ten-byte status payload. The expected arrays show the frame layout: a
 * 0xAA start byte, then a length byte counting the type, command and payload bytes, then those
 * bytes, then a final check byte. Frame.parse reports each kind of defect with its own ErrorCode.
 * StatusPacket keeps the last values it decoded and reports whether an update differed from the
 * one before.
 */
package com.renvetro.audio.bluetooth.connection;

import static com.renvetro.audio.stubs.Speaker.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvetro.audio.bluetooth.common.ErrorCode;

import org.junit.Test;

import java.util.Arrays;

public class PacketCodecTest {

    /**
     * Each int is cast to a byte, so values of 0x80 and above such as 0xAA become negative bytes
     * with the same bit pattern, and -2 becomes 0xFE.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void requestsMatchWireFormat() {
        // Expected CRCs computed independently (CRC-8, polynomial 0x85, initial 0)
        assertArrayEquals(bytes(0xAA, 0x02, 0x00, 0x01, 0x85), CommandFactory.buildProtocolPacket());
        // The length 0x03 counts type 0x04, command 0x01 and the one payload byte 7.
        assertArrayEquals(bytes(0xAA, 0x03, 0x04, 0x01, 0x07, 0xE0), CommandFactory.buildSelectPacket((byte) 7));
        // The 16-bit code 0x1234 is written high byte first as 0x12, 0x34, followed by the key 5,
        // so the length is 5: type, command and three payload bytes.
        assertArrayEquals(bytes(0xAA, 0x05, 0x24, 0x01, 0x12, 0x34, 0x05, 0x82),
                CommandFactory.buildRemoconPacket(0x1234, (byte) 5));

        // Every request carries its type and is accepted by the reply parser
        byte[][] requests = {
                CommandFactory.buildProtocolPacket(), CommandFactory.buildInfoRequest(),
                CommandFactory.buildSelectPacket((byte) 7), CommandFactory.buildRemoconPacket(0x0102, (byte) 3),
                CommandFactory.buildCurrentInfoPacket(), CommandFactory.buildIdentifyPacket(),
                CommandFactory.buildDisconnectA2dpPacket(), CommandFactory.buildAckPacket(),
                CommandFactory.buildEnablePacket() };
        // The expected types pair with the requests above by index, so the two arrays must be kept
        // in the same order.
        int[] types = { 0x00, 0x02, 0x04, 0x24, 0x26, 0x34, 0xE8, 0xE0, 0xE2 };
        for (int i = 0; i < requests.length; i++) {
            Frame frame = new Frame();
            // Parsing each request with OX_OK shows that its length byte and check byte agree with
            // its contents.
            assertEquals(ErrorCode.OX_OK, frame.parse(requests[i], requests[i].length));
            assertEquals((byte) types[i], frame.getType());
        }
    }

    @Test
    public void parseSplitsWellFormedPacketInLargerBuffer() {
        // The buffer is much larger than the frame, and parse is given p.length, so the length
        // argument bounds the frame and the trailing zeros are ignored.
        byte[] buffer = new byte[1024];
        byte[] p = packet(0x27, 1, 2, 3);
        System.arraycopy(p, 0, buffer, 0, p.length);

        Frame frame = new Frame();
        assertEquals(ErrorCode.OX_OK, frame.parse(buffer, p.length));
        assertEquals(0x27, frame.getType());
        assertEquals(1, frame.getCommand());
        assertArrayEquals(bytes(1, 2, 3), frame.getPayload());
    }

    @Test
    public void parseRejectsMalformedPackets() {
        byte[] good = packet(0x01, 0, 1);
        Frame frame = new Frame();

        // A null buffer, fewer than 5 bytes, or a length larger than the array all give
        // OX_ERR_NO_ENOUGH_PARAMS. The five-byte protocol request above is a frame with no
        // payload.
        assertEquals(ErrorCode.OX_ERR_NO_ENOUGH_PARAMS, frame.parse(null, 5));
        assertEquals(ErrorCode.OX_ERR_NO_ENOUGH_PARAMS, frame.parse(good, 4));
        assertEquals(ErrorCode.OX_ERR_NO_ENOUGH_PARAMS, frame.parse(good, good.length + 1));

        byte[] wrongStart = good.clone();
        wrongStart[0] = 0x55;
        // Only the start byte differs here, so this failure comes from the start byte alone.
        assertEquals(ErrorCode.OX_ERR_NOT_SUPPORTED, frame.parse(wrongStart, wrongStart.length));

        // Length byte disagrees with the number of bytes read
        byte[] longer = Arrays.copyOf(good, good.length + 1);
        // The one extra zero byte makes the count read one larger than the length byte allows.
        assertEquals(ErrorCode.OX_ERR_NOT_MATCH_SIZE, frame.parse(longer, longer.length));
        // Reading one byte fewer drops the check byte, so the count falls short of what the length
        // byte states.
        assertEquals(ErrorCode.OX_ERR_NOT_MATCH_SIZE, frame.parse(good, good.length - 1));

        byte[] badCrc = good.clone();
        // Flipping the lowest bit of the last byte makes the check byte wrong while sizes and
        // start byte stay valid.
        badCrc[badCrc.length - 1] ^= 0x01;
        assertEquals(ErrorCode.OX_FAILED, frame.parse(badCrc, badCrc.length));
        byte[] badPayload = good.clone();
        // Changing a byte before the check byte also fails, so the check covers the frame's
        // contents and not only the stored check byte.
        badPayload[5] ^= 0x40;
        assertEquals(ErrorCode.OX_FAILED, frame.parse(badPayload, badPayload.length));
    }

    @Test
    public void onlyProtocolTypesAreKnown() {
        // Sixteen types are accepted; every other value of the type byte must be flagged.
        int[] known = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x24, 0x25, 0x26, 0x27, 0x34, 0x35,
                0xE0, 0xE2, 0xE8, 0xE9 };
        // Covers all 256 byte values. The cast at the type assertion is needed because getType
        // returns a signed byte, so for example 0xE0 compares as -32.
        for (int type = 0; type < 256; type++) {
            boolean isKnown = false;
            for (int k : known) {
                isKnown |= k == type;
            }
            Frame frame = new Frame();
            byte[] p = packet(type, 9);
            // An unknown type is still parsed, but flagged
            assertEquals("type " + type, isKnown ? ErrorCode.OX_OK : ErrorCode.OX_ERR_INVALID_VALUE,
                    frame.parse(p, p.length));
            assertEquals((byte) type, frame.getType());
        }
    }

    @Test
    public void statusUpdateDecodesTenBytesAndRejectsOtherLengths() {
        StatusPacket status = new StatusPacket();
        // Bytes 3 and 4 (0x90, 0xC8) must come back unsigned as 144 and 200, byte 5 equal to 1
        // means mute, and byte 8 is read signed, so -2 stays -2.
        assertTrue(status.update(bytes(1, 20, 3, 0x90, 0xC8, 1, 0, 0, -2, 0)));
        assertEquals(1, status.getMode());
        assertEquals(20, status.getPower());
        assertEquals(3, status.getSource());
        assertEquals(0x90, status.getVolumeSteps());
        assertEquals(0xC8, status.getVolume());
        assertTrue(status.isMute());
        assertEquals(-2, status.getSoundMode());

        // A null array, 9 bytes or 11 bytes are rejected. Power is still 20 afterwards, so a
        // rejected update keeps the earlier values, and isChanged then reads false.
        assertFalse(status.update(null));
        assertFalse(status.update(new byte[9]));
        assertFalse(status.update(new byte[11]));
        assertEquals(20, status.getPower());
        assertFalse(status.isChanged());
    }

    @Test
    public void statusIsChangedOnlyWhenAFieldChanges() {
        // A fresh StatusPacket updated with all zeros reports no change.
        byte[] base = new byte[10];
        StatusPacket status = new StatusPacket();
        status.update(base);
        assertFalse(status.isChanged());

        // Every one of the ten bytes, including those with no getter checked here, must set
        // isChanged when it changes. It must clear on an identical repeat and set again when the
        // old value returns.
        for (int i = 0; i < base.length; i++) {
            byte[] data = base.clone();
            data[i] = (byte) 0x90;
            status.update(data);
            assertTrue("field " + i, status.isChanged());
            status.update(data);
            assertFalse("field " + i + " repeated", status.isChanged());
            status.update(base);
            assertTrue("field " + i + " restored", status.isChanged());
        }
    }
}
