/*
 * Runs BluetoothController and ConnectionManager under Robolectric, with a main-looper Handler
 * that keeps a copy of every message sent to the UI. Packet tests feed a frame to processPacket
 * together with a Probe, a request waiting on one reply id. They then idle the looper and compare
 * the message whats and the Probe's state. The remaining tests drive connecting, a failed connect,
 * disconnect and release, and the stopping of the polling, keep-alive and key-repeat threads, each
 * bounded by a join or a deadline.
 */
package com.renvetro.audio.bluetooth.connection;

import static android.os.Looper.getMainLooper;
import static com.renvetro.audio.stubs.Speaker.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.renvetro.audio.bluetooth.command.AsyncMessage;
import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.RemoteKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {

    // Pending request waiting for the reply id given to the constructor
    static final class Probe extends AsyncMessage {
        Probe(int replyId) {
            // A one-second time-out, no listener and no retries.
            super(1000, null, 0, replyId, false, 0);
        }

        @Override
        public boolean send() {
            return true;
        }

        boolean answered() {
            return finished;
        }

        boolean result() {
            return success;
        }

        boolean rejected() {
            return done;
        }
    }

    private final List<Message> messages = new ArrayList<Message>();
    private Handler ui;
    private BluetoothController controller;

    @Before
    public void setUp() {
        // Grants the Bluetooth permissions before any adapter or socket call is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ui = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles each message once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        };
        controller = new BluetoothController(RuntimeEnvironment.getApplication(), ui);
        // A fresh StatusPacket is the baseline each status reply is compared with.
        controller.status = new StatusPacket();
    }

    // Feeds one packet and returns the "what" of every message the UI received
    private List<Integer> process(byte[] p, AsyncMessage callback) {
        messages.clear();
        // processPacket runs on the test thread; idle then delivers what it posted to the main
        // looper before the whats are collected.
        controller.processPacket(p, p.length, callback);
        shadowOf(getMainLooper()).idle();
        List<Integer> whats = new ArrayList<Integer>();
        for (Message m : messages) {
            whats.add(m.what);
        }
        return whats;
    }

    private static int[] status(int mode, int power) {
        // A ten-value status payload in which only mode and power vary in these tests.
        return new int[] { mode, power, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    @Test
    public void repliesAreForwardedAndMatchedByReplyId() {
        // Each reply type is paired with the reply id its Probe must wait on to be answered; every
        // reply is forwarded as what 253 with its Frame.
        int[][] replies = { { 0x01, 8193 }, { 0x25, 8196 }, { 0x35, 8198 }, { 0xE9, 8205 } };
        for (int[] reply : replies) {
            Probe probe = new Probe(reply[1]);
            assertEquals(Arrays.asList(253), process(packet(reply[0], 0, 1), probe));
            assertEquals((byte) reply[0], ((Frame) messages.get(0).obj).getType());
            assertTrue("type " + reply[0], probe.answered() && probe.result());
        }

        // Requests echoed back and unknown types are forwarded but answer nothing
        for (int type : new int[] { 0x00, 0x24, 0x99 }) {
            Probe probe = new Probe(8193);
            assertEquals(Arrays.asList(253), process(packet(type), probe));
            assertTrue("type " + type, probe.rejected() && !probe.answered());
        }

        // Types 0x26 and 0x27 are not forwarded as raw frames
        assertEquals(Arrays.asList(), process(packet(0x26), new Probe(8193)));
        assertEquals(Arrays.asList(), process(packet(0x27, status(1, 0)), new Probe(8193)));
    }

    @Test
    public void malformedPacketIsForwardedRaw() {
        byte[] bad = packet(0x01, 0, 1);
        // Flipping the low bit of the last byte breaks the CRC, so parsing fails and the raw bytes
        // go out as what 254 with their length in arg1.
        bad[bad.length - 1] ^= 0x01;
        Probe probe = new Probe(8193);

        assertEquals(Arrays.asList(254), process(bad, probe));
        assertEquals(bad.length, messages.get(0).arg1);
        assertArrayEquals(bad, (byte[]) messages.get(0).obj);
        assertTrue(probe.rejected() && !probe.answered());
    }

    @Test
    public void statusReplyUpdatesStatusAndReportsChanges() {
        Probe probe = new Probe(8197);
        // The first status differs from the empty baseline, so it is reported as what 3 with a
        // copy, not the controller's own StatusPacket.
        assertEquals(Arrays.asList(3), process(packet(0x27, status(1, 12)), probe));
        StatusPacket reported = (StatusPacket) messages.get(0).obj;
        assertEquals(12, reported.getPower());
        assertNotSame(controller.status, reported);
        assertTrue(probe.answered() && probe.result());

        // Unchanged status: nothing reported
        assertEquals(Arrays.asList(), process(packet(0x27, status(1, 12)), new Probe(8197)));

        // A mode other than 0 or 1 is reported as well; modes 0x11/0x12 fail the request
        int[][] modes = { { 0x05, 1 }, { 0x11, 0 }, { 0x12, 0 } };
        for (int[] mode : modes) {
            probe = new Probe(8197);
            // Each case yields what 3 and then what 19 carrying the status, and the Probe is
            // answered every time, with a false result for the two failing modes.
            assertEquals(Arrays.asList(3, 19), process(packet(0x27, status(mode[0], 12)), probe));
            assertEquals((byte) mode[0], ((StatusPacket) messages.get(1).obj).getMode());
            assertTrue(probe.answered());
            assertEquals("mode " + mode[0], mode[1] == 1, probe.result());
        }

        // A status reply nobody waits for leaves the status alone
        probe = new Probe(8193);
        // The Probe waiting on another reply id is turned away.
        assertEquals(Arrays.asList(), process(packet(0x27, status(1, 30)), probe));
        assertEquals(12, controller.status.getPower());
        assertTrue(probe.rejected());

        // ... and so does one that arrives before any request was written
        assertEquals(Arrays.asList(), process(packet(0x27, status(1, 30)), null));
        assertEquals(12, controller.status.getPower());
    }

    @Test
    public void modeZeroReportsDisconnectUnlessOwnDisconnectRunning() {
        controller.connection = new ConnectionManager(RuntimeEnvironment.getApplication(), ui, controller);

        // While the app runs its own disconnect sequence, mode 0 is not reported
        controller.busy = true;
        assertEquals(Arrays.asList(3), process(packet(0x27, status(1, 5)), new Probe(8197)));
        // Mode 0 here still changes the status from mode 1, so only the what 3 report appears and
        // no what 19.
        assertEquals(Arrays.asList(3), process(packet(0x27, status(0, 5)), new Probe(8197)));

        // Otherwise the speaker went off, reported even with an unchanged status
        controller.busy = false;
        Probe probe = new Probe(8197);
        // The status is the same as before, so there is no what 3; mode 0 alone yields what 19,
        // and the Probe is answered with success.
        assertEquals(Arrays.asList(19), process(packet(0x27, status(0, 5)), probe));
        assertTrue(probe.answered() && probe.result());
    }

    @Test
    public void connectingAgainReleasesTheOldLink() {
        // Two connects in a row must leave a single ACTION_STATE_CHANGED receiver, so the second
        // releases the first link's registration; close at the end undoes the rest.
        assertTrue(controller.connect());
        assertTrue(controller.connect());
        int listening = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                listening++;
            }
        }
        assertEquals(1, listening);
        controller.close();
    }

    @Test
    public void connectFailsWhenTheRetrySocketCannotBeMade() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:55");
        // One bonded speaker makes index 0 valid for connectPairedDevice.
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        ConnectionManager manager = new ConnectionManager(RuntimeEnvironment.getApplication(), ui, controller);
        assertTrue(manager.initialize());
        // the first attempt fails, and Bluetooth is off by the time the app makes a fresh socket
        BluetoothSocket socket = speaker.createRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
        socket.close();
        // The connect error's text is one that hasSocketError matches, so the final check shows it
        // was kept in lastError.
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        shadowOf(adapter).setEnabled(false);

        Probe probe = new Probe(1);
        // connectPairedDevice only starts the attempt; the loop waits up to five seconds for the
        // Probe to be settled on the connect thread.
        assertTrue(manager.connectPairedDevice(0, probe, false));
        long deadline = System.currentTimeMillis() + 5000;
        while (!probe.answered() && !probe.rejected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("failure reported", probe.rejected() && !probe.answered());
        assertFalse(manager.isConnected());
        assertTrue(manager.hasSocketError());
    }

    @Test
    public void disconnectIsAnsweredWhenReleasedBeforeTheLinkCloses() throws Exception {
        BluetoothDevice speaker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // The shadow socket is connected by hand and passed to startConnected, bypassing
        // ConnectThread.
        socket.connect();
        ConnectionManager manager = new ConnectionManager(RuntimeEnvironment.getApplication(), ui, controller);
        manager.startConnected(socket, speaker, "Secure", false);
        // the speaker's side writes once and goes away: the app's read then fails, as when the link closes
        Thread far = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        far.start();
        // Joining makes sure the byte is written before disconnect is called.
        far.join();

        // disconnect, then the app closes before the link has closed
        Probe bye = new Probe(0);
        assertTrue(manager.disconnect(bye));
        // release calls close again with no message after disconnect passed bye; the test expects
        // bye to be answered anyway, within six seconds.
        manager.release(false);
        long deadline = System.currentTimeMillis() + 6000;
        while (!bye.answered() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("the disconnect is answered when the link closes", bye.answered());
    }

    @Test
    public void waitingThreadsWakeForEarlyRepliesAndStops() throws Exception {
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        ResultListener listener = new ResultListener() {
            @Override
            public void onNoResponse(boolean canceled) {
                told.add("no response " + canceled);
            }

            @Override
            public void onResponse(boolean result) {
                told.add("response " + result);
            }
        };

        // the status reply reaches the polling thread before it waits for it
        PollingThread polling = new PollingThread(controller, listener);
        // Holding the thread's monitor across start, a 200 ms pause and wakeUp keeps any of its
        // code that synchronizes on itself waiting until wakeUp has run, so the wake-up comes
        // first.
        synchronized (polling) {
            polling.start();
            Thread.sleep(200);
            polling.wakeUp();
        }
        polling.join(3000);
        assertFalse("polling goes on after an early reply", polling.isAlive());
        // The early reply is reported once as a response, and the thread ends.
        assertEquals(Arrays.asList("response true"), told);

        // keep-alive asked to pause, then halted before it sleeps
        KeepAliveThread keepAlive = new KeepAliveThread(controller);
        // The same lock makes halt land before the keep-alive thread can enter code synchronized
        // on itself.
        synchronized (keepAlive) {
            keepAlive.setPaused(false);
            keepAlive.start();
            Thread.sleep(200);
            keepAlive.halt();
        }
        keepAlive.join(3000);
        assertFalse("keep-alive halted", keepAlive.isAlive());

        // a held key released while its repeat waits for an answer that does not come (a disconnect runs)
        assertTrue(controller.connect());
        // With busy set, the repeat's request goes unanswered, so destroy after 800 ms must end
        // the thread while it waits.
        controller.busy = true;
        RequestThread repeat = new RequestThread(controller, RemoteKey.VOL1_UP);
        repeat.start();
        Thread.sleep(800);
        repeat.destroy();
        repeat.join(3000);
        assertFalse("key repeat stopped", repeat.isAlive());
        controller.close();
    }
}
