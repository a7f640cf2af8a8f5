/*
 * Repeats one remote key command until destroy() is called. After a 500 ms start delay, it sends
 * the key with argument 1 through sendCommand, waits for RequestCallback to signal an answer or a
 * miss, and keeps sends at least 200 ms apart.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.common.RemoteKey;
import com.renvetro.audio.bluetooth.timing.AppInfo;

public final class RequestThread extends Thread {

    /** 動作管理フラグ */
    private volatile boolean stopped = false;
    /** 応答受信フラグ */
    private volatile boolean answered = false;
    /** コントローラー */
    BluetoothController controller;
    /** コマンドID */
    private final RemoteKey key;

    public RequestThread(BluetoothController controller, RemoteKey key) {
        super();
        this.controller = controller;
        this.key = key;
    }

    /**
     * 応答があったことを伝達する。
     */
    final void signal() {
        synchronized (this) {
            answered = true;
            notify();
        }
    }

    /**
     * 終了
     */
    public final void destroy() {
        stopped = true;
        synchronized (this) {
            notify();
        }
    }

    @Override
    public final void run() {
        DebugLog.trace();
        // If destroy() is called during this delay, the loop never starts and nothing is sent.
        AppInfo.sleepQuietly(500);

        RequestCallback callback = new RequestCallback(this);
        while (!stopped) {

            boolean sent = controller.sendCommand(key.getValue(), (byte) 1, callback);

            long start = System.currentTimeMillis();
            // A refused send, for example while another command is still queued, skips the wait;
            // the thread only sleeps and then retries the same key.
            if (sent) {
                synchronized (this) {
                    try {
                        if (!answered && !stopped) {
                            wait();
                        }
                    } catch (InterruptedException ignore) {
                        ignore.printStackTrace();
                    }
                    answered = false;
                }
            }

            long end = System.currentTimeMillis();
            // 送信の間隔は200以上
            if (end - start < 200) {
                DebugLog.trace();
                AppInfo.sleepQuietly(200 - (end - start));
            }

        }
        DebugLog.trace();
    }
}
