/*
 * Drives AsyncMessage through TestMessage, whose send only counts calls, runs an optional hook and
 * returns a chosen result, and records every listener callback in a queue in arrival order. The
 * cases cover a reply ending a wait, a reply that lands before the wait starts, resends after
 * time-outs, asynchronous waits and cancelling an endless wait. Each check polls the queue with a
 * limit, so a missing callback fails the test instead of hanging it.
 */
package com.renvetro.audio.bluetooth.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncMessageTest {
    /**
     * Every TestMessage waits for this reply id, so onResponse calls in the tests must pass it to
     * be matched.
     */
    private static final int REPLY = 0x2005;

    @Rule
    public final Timeout globalTimeout = Timeout.seconds(20);

    // Records the listener calls in order
    static final class Recorder implements ResultListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        @Override
        public void onNoResponse(boolean canceled) {
            events.add("onNoResponse(" + canceled + ")");
        }

        @Override
        public void onResponse(boolean result) {
            events.add("onResponse(" + result + ")");
        }

        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    // Counts (re)sends; the test decides what a send does
    static final class TestMessage extends AsyncMessage {
        final AtomicInteger sends = new AtomicInteger();
        volatile boolean sendResult = true;
        volatile Runnable onSend;

        TestMessage(int timeout, ResultListener callback, int commandId, boolean retryable) {
            super(timeout, callback, commandId, REPLY, retryable, 0);
        }

        @Override
        public boolean send() {
            sends.incrementAndGet();
            if (onSend != null) {
                onSend.run();
            }
            return sendResult;
        }
    }

    private static Thread waitInBackground(AsyncMessage message) throws InterruptedException {
        Thread waiter = new Thread(message::waitForResponse);
        waiter.start();
        long deadline = System.currentTimeMillis() + 5000;
        // Spinning until the waiter is WAITING or TIMED_WAITING makes the reply below arrive after
        // the wait has begun, not before.
        while (waiter.getState() != Thread.State.WAITING && waiter.getState() != Thread.State.TIMED_WAITING) {
            if (System.currentTimeMillis() > deadline) {
                fail("waitForResponse never started waiting");
            }
            Thread.sleep(5);
        }
        return waiter;
    }

    @Test
    public void replyEndsSynchronousWaitWithItsResult() throws Exception {
        Recorder recorder = new Recorder();
        // Infinite wait: only the reply can end it
        TestMessage message = new TestMessage(-1, recorder, 0x1005, true);
        Thread waiter = waitInBackground(message);

        message.onResponse(REPLY, false);

        assertEquals("onResponse(false)", recorder.next());
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertEquals(0, message.sends.get());
        assertNull(recorder.events.poll(100, TimeUnit.MILLISECONDS));

        // As the handler sends and then waits: a reply that comes in before the wait starts is kept
        TestMessage fast = new TestMessage(-1, recorder, 0x1005, false);
        // The hook replies from inside send, before waitForResponse is called, and the test
        // expects that reply not to be lost.
        fast.onSend = () -> fast.onResponse(REPLY, true);
        assertTrue(fast.send());
        new Thread(fast::waitForResponse).start();
        assertEquals("onResponse(true)", recorder.next());
    }

    @Test
    public void timeoutResendsAsOftenAsTheCommandAllowsThenGivesUp() throws Exception {
        // { command id, retryable, expected resends }
        int[][] cases = { { 0x1005, 1, 2 }, { 0x1001, 1, 1 }, { 0x100A, 1, 1 }, { 0, 1, 1 }, { 0x1005, 0, 0 } };
        for (int[] c : cases) {
            Recorder recorder = new Recorder();
            TestMessage message = new TestMessage(20, recorder, c[0], c[1] == 1);
            message.waitForResponse();
            assertEquals("command " + c[0], c[2], message.sends.get());
            assertEquals("onNoResponse(false)", recorder.next());
            assertNull(recorder.events.poll());
        }

        // A failed resend ends the retries at once
        Recorder recorder = new Recorder();
        TestMessage message = new TestMessage(20, recorder, 0x1005, true);
        // The first resend fails, so the count stops at one and the failure is reported at once as
        // no response.
        message.sendResult = false;
        message.waitForResponse();
        assertEquals(1, message.sends.get());
        assertEquals("onNoResponse(false)", recorder.next());
    }

    @Test
    public void asyncWaitTimesOutAndRetries() throws Exception {
        Recorder recorder = new Recorder();
        TestMessage once = new TestMessage(20, recorder, 0x1005, false);
        once.startAsync();
        assertEquals("onNoResponse(false)", recorder.next());
        // The message is not retryable, so the time-out is reported without any resend.
        assertEquals(0, once.sends.get());

        // The resend after the first time-out is answered
        TestMessage message = new TestMessage(50, recorder, 0x1005, true);
        // The reply comes from the resend made after the first 50 ms time-out; afterwards no
        // further time-out may fire, which is checked by 200 ms of silence.
        message.onSend = () -> message.onResponse(REPLY, true);
        message.startAsync();
        assertEquals("onResponse(true)", recorder.next());
        assertEquals(1, message.sends.get());
        assertNull(recorder.events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void cancelEndsAnEndlessWait() throws Exception {
        Recorder recorder = new Recorder();
        TestMessage sync = new TestMessage(-1, recorder, 0x1005, false);
        Thread waiter = waitInBackground(sync);
        // cancel reports onNoResponse(true) and releases the blocked waiter.
        sync.cancel();
        assertEquals("onNoResponse(true)", recorder.next());
        waiter.join(5000);
        assertFalse(waiter.isAlive());

        TestMessage async = new TestMessage(-1, recorder, 0x1005, false);
        async.startAsync();
        // Cancelling straight after startAsync on an endless wait gets the same single callback
        // and no send.
        async.cancel();
        assertEquals("onNoResponse(true)", recorder.next());
        assertEquals(0, sync.sends.get() + async.sends.get());
        assertNull(recorder.events.poll(100, TimeUnit.MILLISECONDS));
    }
}
