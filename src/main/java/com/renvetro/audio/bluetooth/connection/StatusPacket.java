/*
 * Keeps the last decoded ten-byte status frame of the audio unit and tells whether the latest
 * frame differed from the one before it. update compares and stores each byte in a fixed order:
 * mode, power, source, volume steps, volume, mute, bass, treble, sound mode and fader. reset
 * zeroes every field, and clone builds a separate copy holding the same values.
 */
package com.renvetro.audio.bluetooth.connection;

public final class StatusPacket {
    private byte soundMode = 0;
    private byte bass = 0;
	/**
	 * Starts true, so before the first update, and again after reset, isChanged reports a change.
	 */
	private boolean changed = true;
    private short volume = 0;
    private byte fader = 0;
    private short volumeSteps = 0;
    private byte mode = 0;
    private byte mute = 0;
    private byte source = 0;
    private byte treble = 0;
    private byte power = 0;

    public final boolean isChanged() {
        return changed;
    }

	public final boolean update(byte[] data) {
        // Cleared first, so a rejected frame reports no change and keeps the old values. Any field
        // that differs sets it again.
        changed = false;
        if (data == null || data.length != 10)
        {
            return false;
        }
        if (mode != data[0]) changed = true;
        mode = data[0];
        if (power != data[1]) changed = true;
        power = data[1];
        if (source != data[2]) changed = true;
        source = data[2];
        // Volume steps and volume are read unsigned: byte 0xC8 becomes 200, not -56, so both range
        // from 0 to 255. The other fields keep signed byte values.
        if (volumeSteps != (data[3] & 0xFF)) changed = true;
        volumeSteps = (short) (data[3] & 0xFF);
        if (volume != (data[4] & 0xFF)) changed = true;
        volume = (short) (data[4] & 0xFF);
        if (mute != data[5]) changed = true;
        mute = data[5];
        if (bass != data[6]) changed = true;
        bass = data[6];
        if (treble != data[7]) changed = true;
        treble = data[7];
        if (soundMode != data[8]) changed = true;
        soundMode = data[8];
        if (fader != data[9]) changed = true;
        fader = data[9];
        return true;
    }

    public final void reset() {
        mode = 0;
        power = 0;
        source = 0;
        volumeSteps = 0;
        volume = 0;
        mute = 0;
        bass = 0;
        treble = 0;
        soundMode = 0;
        fader = 0;
        changed = true;
    }

    public final byte getSource() {
        return source;
    }

    @Override
	public final Object clone() {
        StatusPacket copy = new StatusPacket();
        copy.mode = mode;
        copy.power = power;
        copy.source = source;
        copy.volumeSteps = volumeSteps;
        copy.volume = volume;
        copy.mute = mute;
        copy.bass = bass;
        copy.treble = treble;
        copy.soundMode = soundMode;
        copy.fader = fader;
        // The changed flag is copied too, so the copy reports the same state as the original.
        copy.changed = changed;
        return copy;
    }

    public final short getVolumeSteps() {
        return volumeSteps;
    }

    public final short getVolume() {
        return volume;
    }

    public final boolean isMute() {
        // Only the value 1 counts as muted; any other byte, including 2, reads as not muted.
        return mute == 1;
    }

    public final byte getPower() {
        return power;
    }

    public final byte getSoundMode() {
        return soundMode;
    }

    public final byte getMode() {
        return mode;
    }
}
