/*
 * Keeps a connected device polled. Each pass queues a current-info request on the controller and
 * waits until signal() reports an answer or setPaused or halt() wakes it, with passes at least 200
 * ms apart. setPaused(false) parks the loop at the start of its next pass until it is resumed. The
 * loop ends on halt() or when the controller reports no connection. While retries are pending and
 * Bluetooth has been turned off, it disconnects the controller and posts message 1 with code 6.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

public final class KeepAliveThread extends Thread {

    /* コントローラ */
    BluetoothController controller;
    /* 終了要求 */
    volatile boolean stopped = false;

    /* 休眠要求 */
    private volatile boolean resumeRequested = false;
    /* 休眠中フラグ */
    private volatile boolean waiting = false;

    /* クイックレスポンス用 */
    private volatile boolean wakeupPending = false;

    public KeepAliveThread(final BluetoothController controller) {
        super();
        this.controller = controller;
    }

    /**
     * 応答があったことを伝達する。
     */
    public final void signal() {
        synchronized (this) {
            wakeupPending = true;
            notify();
        }
    }

    /**
     * 休眠指令
     * 
     * @param active
     *            falseでKeepAlive休止
     */
    public final void setPaused(boolean active) {

        // Pausing is requested only while the loop is not already parked; any other call clears
        // the request and notifies the thread, which also ends a reply wait early.
        if ((waiting == false) && (active == false)) {
            resumeRequested = true; // 次のループの最初に休眠する
        } else {
            resumeRequested = false;
            synchronized (this) {
                notify(); // 再開要求
            }
        }
    }

    /**
     * 停止
     */
    public final void halt() {
        stopped = true;
        synchronized (this) {
            notify();
        }
        waiting = false;
        resumeRequested = false;
    }

    /**
     * 終了
     */
    public final void destroy() {
        halt();
    }

    @Override
    public final void run() {
        DebugLog.trace();

        RetryCallback callback = new RetryCallback(this);
        while (!stopped) {
            if (resumeRequested) {
                synchronized (this) {
                    waiting = true;
                    try {
                        DebugLog.trace();
                        // Rechecked under the lock so that a resume or halt arriving just before
                        // this point does not leave the thread waiting.
                        if (resumeRequested && !stopped) {
                            wait();
                        }
                        DebugLog.trace();
                    } catch (InterruptedException ignore) {
                        ignore.printStackTrace();
                    }
                    waiting = false;
                    resumeRequested = false;
                }
            }

            if (stopped) {
                break;
            }

            DebugLog.trace();
            controller.queueCurrentInfo(callback);
            DebugLog.trace();

            long ts, te;
            ts = System.currentTimeMillis();
            synchronized (this) {
                if (!wakeupPending && !stopped) {
                    try {
                        DebugLog.trace();
                        wait();
                        DebugLog.trace();
                    } catch (InterruptedException ignore) {
                        ignore.printStackTrace();
                    }
                } else {
                    DebugLog.trace();
                }
            }
            // Cleared only after the wait, so an answer that arrives before the thread starts
            // waiting skips that wait once.
            wakeupPending = false;
            te = System.currentTimeMillis();
            // Enforces the 200 ms minimum; for example, an answer after 50 ms adds a 150 ms sleep.
            if ((te - ts) < 200) {
                AppInfo.sleepQuietly(200 - (te - ts));
            }


            // コネクションが切れていたら終わる
            if (!controller.isConnected()) {
                DebugLog.info();
                break;
            }

            if (controller.retryCount > 0 && controller.connection != null
                    && !controller.connection.isBluetoothEnabled()) {
                DebugLog.info();
                controller.disconnect();
                controller.callbackHandler.obtainMessage(1, 6, 0, null)
                        .sendToTarget();
            }

        } // while

        DebugLog.trace();
    }
}
