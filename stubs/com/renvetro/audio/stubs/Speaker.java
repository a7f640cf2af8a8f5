/*
 * STAND-IN: an SP-AP1 / SP-ABT speaker, a Bluetooth device this machine lacks.
 * Not part of the app. It is paired on Robolectric's Bluetooth adapter, hands the app a socket
 * when the app connects to it (through DeviceShadow), speaks the speaker's side of the protocol
 * and keeps real state (power, volume, mute, source, sound mode, bass, treble, link mode).
 */
package com.renvetro.audio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renvetro.audio.bluetooth.timing.AppInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Speaker {

	/** Hands each speaker's own socket to the app; other devices get Robolectric's shared one. */
	@Implements(BluetoothDevice.class)
	public static class DeviceShadow extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice device;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			Speaker speaker = PAIRED.get(device.getAddress());
			return speaker != null ? speaker.socket() : super.createRfcommSocketToServiceRecord(uuid);
		}
	}

	/** The paired speakers by address, in the order they were paired. */
	private static final Map<String, Speaker> PAIRED = Collections.synchronizedMap(new LinkedHashMap<String, Speaker>());

	/** Source codes (high nibble) that the source keys select. */
	public static final int SOURCE_BT = 0x90;
	public static final int SOURCE_AUDIO_IN = 0x70;

	public final String name;
	public final String address;

	public volatile boolean power = true;
	public volatile int volumeSteps = 32;
	public volatile int volume = 10;
	public volatile boolean mute = false;
	public volatile int source = SOURCE_BT;
	public volatile int soundMode = 1;
	public volatile int bass = 0;
	public volatile int treble = 0;
	/** Link mode reported in the status: 1 linked to this phone, 0 left, 0x11 / 0x12 busy. */
	public volatile int mode = 0;
	/** Mode reported while linked: 1, or 0x11 / 0x12 when busy with another set or device. */
	private volatile int linkedMode = 1;

	/** Switched off or out of range: connects fail with "Host is down" and a link gets no answer. */
	private volatile boolean off = false;
	private volatile boolean dropRequested = false;

	private BluetoothSocket socket = null;
	/** Connect attempts the app has made to this speaker. */
	public volatile int attempts = 0;
	/** Sockets the app has opened to this speaker. */
	public volatile int connects = 0;

	private Speaker(String name, String address) {
		this.name = name;
		this.address = address;
	}

	/** Pairs a speaker with the phone's adapter. */
	public static Speaker pair(String name, String address) {
		// The device becomes bonded at once, with no BOND_BONDING step and no
		// ACTION_BOND_STATE_CHANGED broadcast, unlike real pairing.
		shadowOf(bond(address, BluetoothDevice.BOND_BONDED)).setName(name);
		Speaker speaker = new Speaker(name, address);
		PAIRED.put(address, speaker);
		return speaker;
	}

	/** The paired speakers, in the order they were paired. */
	public static List<Speaker> paired() {
		synchronized (PAIRED) {
			return new ArrayList<Speaker>(PAIRED.values());
		}
	}

	/** Forgets all paired speakers (between runs in one JVM). */
	public static void unpairAll() {
		for (Speaker speaker : paired()) {
			speaker.drop();
		}
		PAIRED.clear();
	}

	/** The phone forgets this speaker: it leaves the adapter's bonded devices and its link drops. */
	public BluetoothDevice unpair() {
		PAIRED.remove(address);
		drop();
		return bond(address, BluetoothDevice.BOND_NONE);
	}

	/** Sets the device's bond state; a bonded device is among the adapter's bonded devices, others not. */
	private static BluetoothDevice bond(String address, int state) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setBondState(state);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		if (state == BluetoothDevice.BOND_BONDED) {
			bonded.add(device);
		} else {
			bonded.remove(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	public static Speaker named(String name) {
		for (Speaker speaker : paired()) {
			if (speaker.name.equals(name)) {
				return speaker;
			}
		}
		return null;
	}

	public void switchOff() {
		off = true;
	}

	public void switchOn() {
		off = false;
	}

	/** Drops the link as a speaker going away does. */
	public void drop() {
		dropRequested = true;
	}

	/** Reports this mode while linked (1 normal, 0x11 busy with another set, 0x12 with another device). */
	public synchronized void setLinkedMode(int linked) {
		linkedMode = linked;
		if (isLinked()) {
			mode = linked;
		}
	}

	public synchronized boolean isLinked() {
		return socket != null && socket.isConnected();
	}

	/** The speaker's state as the launcher's show prints it. */
	@Override
	public String toString() {
		return String.format("speaker %s: %s, connects %d, power %s, volume %d/%d, mute %s, source 0x%02x, sound %d, "
				+ "bass %d, treble %d, mode 0x%02x", name, isLinked() ? "linked" : "not linked", connects,
				power ? "on" : "off", volume, volumeSteps, mute ? "on" : "off", source, soundMode, bass, treble, mode);
	}

	/** The socket the app connects with: a fresh one for each attempt. */
	synchronized BluetoothSocket socket() {
		final BluetoothSocket fresh = Shadow.newInstanceOf(BluetoothSocket.class);
		attempts++;
		if (off) {
			// the speaker does not answer the page
			try {
				fresh.close();
			} catch (IOException ignore) {
				// nothing to close
			}
			shadowOf(fresh).setConnectException(new IOException("Host is down"));
			return fresh;
		}
		socket = fresh;
		dropRequested = false;
		Thread server = new Thread(new Runnable() {
			@Override
			public void run() {
				serve(fresh);
			}
		}, "Speaker " + name);
		server.setDaemon(true);
		server.start();
		return fresh;
	}

	private synchronized boolean isCurrent(BluetoothSocket served) {
		return socket == served && !dropRequested;
	}

	/** Answers the app's requests until the app closes the socket or the link drops. */
	private void serve(BluetoothSocket served) {
		ShadowBluetoothSocket far = shadowOf(served);
		InputStream requests = far.getOutputStreamSink();
		OutputStream replies = far.getInputStreamFeeder();
		try {
			// wait for the app's connect (or for the attempt to be abandoned)
			long deadline = System.currentTimeMillis() + 10000;
			while (!served.isConnected()) {
				if (System.currentTimeMillis() > deadline || !isCurrent(served)) {
					return;
				}
				Thread.sleep(5);
			}
			mode = linkedMode;
			connects++;
			byte[] buffer = new byte[1024];
			int filled = 0;
			while (served.isConnected() && isCurrent(served)) {
				int available = requests.available();
				if (available == 0) {
					Thread.sleep(5);
					continue;
				}
				filled += requests.read(buffer, filled, Math.min(available, buffer.length - filled));
				filled = answer(buffer, filled, replies);
			}
		} catch (IOException e) {
			// the app's side has gone
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// this thread was the far end's only writer: its end breaks the app's pipe
			synchronized (this) {
				if (socket == served) {
					socket = null;
					mode = 0;
				}
			}
		}
	}

	/** Answers each whole request in the buffer; returns the bytes left over. */
	private int answer(byte[] buffer, int filled, OutputStream replies) throws IOException {
		int start = 0;
		while (filled - start >= 5) {
			int n = buffer[start + 1] & 0xFF;
			if (filled - start < n + 3) {
				break;
			}
			int type = buffer[start + 2] & 0xFF;
			byte[] payload = new byte[n - 2];
			System.arraycopy(buffer, start + 4, payload, 0, payload.length);
			start += n + 3;
			if (off) {
				continue;
			}
			byte[] reply = handle(type, payload);
			if (reply != null) {
				replies.write(reply);
				replies.flush();
			}
		}
		System.arraycopy(buffer, start, buffer, 0, filled - start);
		return filled - start;
	}

	/** The reply to one request, or null when it has none. */
	private byte[] handle(int type, byte[] payload) {
		switch (type) {
		case 0x00:
			return packet(0x01, 0x00, 0x01);
		case 0x24:
			press(((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF));
			return packet(0x25);
		case 0x26:
			return packet(0x27, mode, power ? 1 : 0, source, volumeSteps, volume, mute ? 1 : 0,
					bass, treble, soundMode, 0);
		case 0xE8:
			// the phone asks the speaker to leave the link
			mode = 0;
			return packet(0xE9);
		case 0xE0:
		case 0xE2:
			return null;
		default:
			// identify and other requests: an empty reply of the next type
			return packet(type + 1);
		}
	}

	/** Applies a remote key as the speaker does. */
	private void press(int key) {
		switch (key) {
		case 0xA317: // POWER_TOGGLE
			power = !power;
			break;
		case 0xA31E: // VOL1_UP
			volume = Math.min(volume + 1, volumeSteps - 1);
			break;
		case 0xA31F: // VOL1_DOWN
			volume = Math.max(volume - 1, 0);
			break;
		case 0xA31C: // MUTE
			mute = !mute;
			break;
		case 0xF111: // SOUND1
		case 0xF112: // SOUND2
		case 0xF113: // SOUND3
			if (name.contains("SP-AP1")) {
				// SP-AP1: Wide (1), Center (3), Left (4) / Right (2) in turn
				soundMode = key == 0xF112 ? 3 : key == 0xF113 ? (soundMode == 4 ? 2 : 4) : 1;
			} else {
				soundMode = key - 0xF110;
			}
			break;
		case 0xA383: // VOL2_UP (bass)
			bass++;
			break;
		case 0xA393: // VOL2_DOWN
			bass--;
			break;
		case 0xA38D: // VOL3_UP (treble)
			treble++;
			break;
		case 0xA39D: // VOL3_DOWN
			treble--;
			break;
		case 0xAF37: // SOURCE1
			source = SOURCE_BT;
			break;
		case 0xA364: // SOURCE2
			source = SOURCE_AUDIO_IN;
			break;
		default:
			// DIMMER and others change nothing the status shows
			break;
		}
	}

	/** A packet as the speaker sends it: start byte, length, type, command 1, payload, CRC. */
	public static byte[] packet(int type, int... payload) {
		int n = 2 + payload.length;
		byte[] packet = new byte[n + 3];
		packet[0] = (byte) 0xAA;
		packet[1] = (byte) n;
		packet[2] = (byte) type;
		packet[3] = 1;
		for (int i = 0; i < payload.length; i++) {
			packet[4 + i] = (byte) payload[i];
		}
		packet[2 + n] = AppInfo.computeCrc(packet, 2, n);
		return packet;
	}
}
