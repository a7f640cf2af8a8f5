package com.renvetro.audio.bluetooth.connection;

public final class StatusPacket {
    private byte balance = 0;
    private byte bass = 0;
	private boolean changed = true;
    private short channel = 0;
    private byte fader = 0;
    private short frequency = 0;
    private byte mode = 0;
    private byte mute = 0;
    private byte source = 0;
    private byte treble = 0;
    private byte volume = 0;

    public final boolean isChanged() {
        return changed;
    }

	public final boolean update(byte[] data) {
        changed = false;
        if (data == null || data.length != 10)
        {
            return false;
        }
        if (mode != data[0]) changed = true;
        mode = data[0];
        if (volume != data[1]) changed = true;
        volume = data[1];
        if (source != data[2]) changed = true;
        source = data[2];
        if (frequency != (data[3] & 0xFF)) changed = true;
        frequency = (short) (data[3] & 0xFF);
        if (channel != (data[4] & 0xFF)) changed = true;
        channel = (short) (data[4] & 0xFF);
        if (mute != data[5]) changed = true;
        mute = data[5];
        if (bass != data[6]) changed = true;
        bass = data[6];
        if (treble != data[7]) changed = true;
        treble = data[7];
        if (balance != data[8]) changed = true;
        balance = data[8];
        if (fader != data[9]) changed = true;
        fader = data[9];
        return true;
    }

    public final void reset() {
        mode = 0;
        volume = 0;
        source = 0;
        frequency = 0;
        channel = 0;
        mute = 0;
        bass = 0;
        treble = 0;
        balance = 0;
        fader = 0;
        changed = true;
    }

    public final byte getSource() {
        return source;
    }

    @Override
	public final Object clone() {
        StatusPacket statuspacket = new StatusPacket();
        statuspacket.mode = mode;
        statuspacket.volume = volume;
        statuspacket.source = source;
        statuspacket.frequency = frequency;
        statuspacket.channel = channel;
        statuspacket.mute = mute;
        statuspacket.bass = bass;
        statuspacket.treble = treble;
        statuspacket.balance = balance;
        statuspacket.fader = fader;
        statuspacket.changed = changed;
        return statuspacket;
    }

    public final short getFrequency() {
        return frequency;
    }

    public final short getChannel() {
        return channel;
    }

    public final boolean isMute() {
        return mute == 1;
    }

    public final byte getVolume() {
        return volume;
    }

    public final byte getBalance() {
        return balance;
    }

    public final byte getMode() {
        return mode;
    }
}
