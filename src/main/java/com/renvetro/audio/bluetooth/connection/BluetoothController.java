/*
 * Manages one Bluetooth speaker session. connect() starts a dedicated HandlerThread and a
 * ControlHandler on its looper, then builds the ConnectionManager that talks to the device. The
 * public request methods only post messages to that handler, which runs them one at a time.
 * processPacket parses each received packet into a reused Frame, forwards copies to the UI
 * handler, and reports a reply id to the callback of the request in progress. The fields status,
 * retryCount, reconnectRequested, busy and connection are read and written directly by
 * ControlHandler, KeepAliveThread and the callback classes. connect() must succeed before requests
 * can be posted; close() removes the handler and connection again.
 */
package com.renvetro.audio.bluetooth.connection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.renvetro.audio.bluetooth.command.AsyncMessage;
import com.renvetro.audio.bluetooth.command.CurrentInfoMessage;
import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.common.ErrorCode;
import com.renvetro.audio.bluetooth.params.PreferenceStore;

import java.util.ArrayList;

public final class BluetoothController {
    private boolean initialized = false;
    private volatile boolean closed = false;
    /** 接続状態を表すフラグ trueの時は切断中の状態。 */
    volatile boolean busy = false;

    /**
     * Kept only to pass to each new ConnectionManager built in connect().
     */
    private Context context;
    /** message handling thread */
    private HandlerThread handlerThread;
    /** message handler (ui->bt) */
    private ControlHandler controlHandler;
    /**
     * Replaced on every connect() and released and nulled by close(); the accessors below return a
     * default value while it is null.
     */
    ConnectionManager connection;
    /** packet read buffer */
    private Frame packetBuffer = null;

    /** ステータス情報保持 */
    StatusPacket status;
    /** retry count */
    public int retryCount = 0;
    /** reconnect flag */
    boolean reconnectRequested = false;
    /** 定期ポーリング */
    CurrentInfoMessage currentInfoMessage = null;

    /** ボタン押ようスレッド */
    public RequestThread repeatThread = null;

    /** キープアライブ用スレッド */
    private KeepAliveThread keepAliveThread = null;

    public PollingThread pollingThread = null;

    /** message handler (bt->ui) */
    final Handler callbackHandler;

    /**
     * Only stores the context and the UI handler; requests cannot be posted until connect() has
     * built the handler thread and the connection.
     */
    public BluetoothController(Context appContext, Handler eventHandler) {
        context = appContext;
        callbackHandler = eventHandler;
    }

    /**
     * device search
     */
    public final int findDeviceIndex(String address) {
        // Returns -1 before connect() or after close(); connectDeviceByAddress treats any negative
        // index as an unknown device.
        if (connection != null) {
            return connection.findDeviceIndex(address);
        }
        return -1;
    }

    /**
     * プリファレンスにデバイス情報を書き込む
     *
     * @param preferences プリファレンス
     */
    public final void fillDeviceInfo(PreferenceStore preferences) {
        // Writes nothing unless both the store and the connection exist.
        if (preferences != null && connection != null) {
            preferences.putString("DEVICEID", connection.getConnectedAddress());
            preferences.putString("DEVICENAME", connection.getConnectedDeviceName());
        }
    }

    public final void setKeepAliveEnabled(boolean enabled) {
        if (keepAliveThread != null) {
            // Passing false while the keep-alive loop is awake parks it at the start of its next
            // pass; passing true wakes it. This has no effect when keep-alive was never started.
            keepAliveThread.setPaused(enabled);
        }
    }

    /**
     * ControlHandler calls this for message 4 with a null callback; when a callback is given, it
     * receives the reply id derived from the packet type and a success flag.
     */
    public final void processPacket(byte[] packet, int packetLen, AsyncMessage callback) {
        if(packet != null && packetLen > 0) {
            int replyId;

            // 受信したパケットを解析する。
            if (packetBuffer == null) {
                // The Frame is allocated once and then reused; anything sent to the UI is a clone,
                // so the UI does not hold this buffer that later packets overwrite.
                packetBuffer = new Frame();
            } else {
                packetBuffer.clear();
            }

            ErrorCode errorCode = packetBuffer.parse(packet, packetLen);
            // A packet with an invalid value still counts as parsed; any other error code falls
            // through to the raw-bytes branch below.
            if (errorCode == ErrorCode.OX_OK || errorCode == ErrorCode.OX_ERR_INVALID_VALUE) {
                /* 正常にパースされたコマンドをUIへ通知する。(値の不正は構わない) */
                if (callbackHandler != null
                        && packetBuffer.getType() != 39
                        && packetBuffer.getType() != 38
                        ) {
                    // Types 38 and 39 are not forwarded as message 253; type 39 reaches the UI as
                    // status messages 3 and 19 instead.
                    callbackHandler.obtainMessage(253, -1, -1, packetBuffer.clone()).sendToTarget();
                }

                // Maps the packet type to the reply id given to the callback; 0 covers types with
                // no dedicated id and any type not listed.
                switch (packetBuffer.getType()) {
                case -32:
                case -30:
                case -24:
                case 0:
                case 2:
                case 4:
                case 36:
                case 38:
                case 52:
                    replyId = 0;
                    break;

                case -23:
                    replyId = 8205;
                    break;

                case 1:
                    replyId = 8193;
                    if (packetBuffer != null) {
                        switch (packetBuffer.getCommand()) {
                        case 1:
                            DebugLog.debug();
                            if (packetBuffer != null && packetBuffer.getType() == 1) {
                                byte[] checkCodePayload = packetBuffer.getPayload();
                                // Only a payload of exactly two bytes that also matches the
                                // declared length is decoded.
                                if (checkCodePayload != null && checkCodePayload.length == packetBuffer.getLength()
                                        && packetBuffer.getLength() == 2) {
                                    // The two payload bytes are combined big-endian; for example,
                                    // bytes 0x00 and 0x01 give 0x0001, which takes the debug
                                    // branch. Masking the low byte with 0x00FF stops a negative
                                    // byte from sign-extending over the high byte.
                                    short checkCode = (short) (checkCodePayload[0] << 8 & 0xFF00 | checkCodePayload[1]
                                            & 0x00FF & 0xFFFF);
                                    if (checkCode == (short)0x0001) {
                                        DebugLog.debug();
                                    } else {
                                        DebugLog.warn();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    break;

                case 3:
                    replyId = 0;
                    break;

                case 5:
                    replyId = 0;
                    break;

                case 37:
                    replyId = 8196;
                    break;

                case 39:
                    // Status is merged only when the pending request expects reply 8197; otherwise
                    // the packet is just logged, but reply 8197 is still reported.
                    if (callback != null && callback.expectedId == 8197) {
                        if (packetBuffer != null) {
                            switch (packetBuffer.getCommand()) {
                            case 1:
                                if (status != null) {
                                    status.update(packetBuffer.getPayload());
                                    // Messages 3 and 19 carry a clone, so the UI does not share
                                    // the object that later packets update.
                                    if (status.isChanged()) {
                                        StatusPacket changed = (StatusPacket) status.clone();
                                        if (callbackHandler != null) {
                                            callbackHandler.obtainMessage(3, -1, -1, changed).sendToTarget();
                                        }
                                        // Message 19 follows message 3 for any changed mode other
                                        // than 0 or 1.
                                        if (changed.getMode() != 1 && changed.getMode() != 0 && callbackHandler != null) {
                                            callbackHandler.obtainMessage(19, -1, -1, changed).sendToTarget();
                                        }
                                    }
                                    // Mode 0 is handled here instead: it sends message 19 on every
                                    // such packet, changed or not, unless the connection reports
                                    // that it is already disconnecting.
                                    if (status.getMode() == 0 && connection != null) {
                                        if (!connection.isDisconnecting()) {
                                            if (callbackHandler != null) {
                                                DebugLog.info();
                                                StatusPacket snapshot = (StatusPacket) status.clone();
                                                callbackHandler.obtainMessage(19, -1, -1, snapshot).sendToTarget();
                                            }
                                        } else {
                                            DebugLog.debug();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    } else {
                        DebugLog.info();
                    }
                    replyId = 8197;
                    break;

                case 53:
                    replyId = 8198;
                    break;

                case 127:
                    replyId = 0;
                    break;

                default:
                    replyId = 0;
                    break;
                }
            } else {
                DebugLog.warn();
                /* コマンドのトークナイズに失敗 */
                if (callbackHandler != null) {
                    // On a parse failure the UI gets a clone of the whole raw array as message
                    // 254, with the valid length in arg1.
                    callbackHandler.obtainMessage(254, packetLen, -1, packet.clone()).sendToTarget();
                }
                replyId = 0;
            }

            // 通信毎のコールバックに通知する
            if (callback != null) {
                // A status reply counts as success only when a status exists and its mode is
                // neither 0x11 nor 0x12; for example, mode 0x12 reports false. Every other reply
                // id, including 0, reports true.
                if (replyId == 8197 && callback.expectedId == 8197) {
                    if (status != null) {
                        if (status.getMode() != 0x12 && status.getMode() != 0x11) {
                            callback.onResponse(replyId, true);
                        } else {
                            callback.onResponse(replyId, false);
                        }
                    } else {
                        callback.onResponse(replyId, false);
                    }
                } else {
                    callback.onResponse(replyId, true);
                }
            }
        }
    }

    /**
     * 初期化処理・生成
     * 
     * 失敗時にはfalseを返す。
     */
    public final synchronized boolean connect() {
        // The previous handler thread is quit first, so a repeated connect() leaves one live
        // message loop; anything still queued on the old looper is dropped with it.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("message");
        handlerThread.start();

        controlHandler = null;

        // Binding the handler to the new thread's looper means all ControlHandler work runs off
        // the caller's thread.
        controlHandler = new ControlHandler(handlerThread.getLooper(), this);
        if (connection != null) {
            // The old connection is released before the new one is built around the new handler.
            connection.release(false);
            connection = null;
        }
        connection = new ConnectionManager(context, controlHandler, this);
        // status is created only on success; after a failure it keeps its previous value, which is
        // null after close() or before the first success.
        if (connection.initialize()) {
            status = new StatusPacket();
            return true;
        }
        return false;
    }

    public final boolean isDeviceConnected(int index) {
        return connection != null ? connection.isDeviceConnected(index) : false;
    }

    /**
     * Posts at most one REMOCON message at a time. It returns false without posting when another
     * REMOCON is still queued or no handler exists yet, and RequestThread uses that result to skip
     * waiting.
     */
    public final boolean sendCommand(int cmd, byte arg, ResultListener listener) {
        boolean posted = true;

        if (controlHandler != null) {
            if (!controlHandler.hasMessages(ControlHandler.REMOCON)) {
                if (listener == null) {
                    // Without a listener, a ReconnectCallback is attached, so unanswered commands
                    // still count toward the retry limit that forces a disconnect.
                    listener = new ReconnectCallback(this);
                }
                // cmd is masked to its low 16 bits, so 0x12345 is sent as 0x2345; the byte
                // argument travels in arg2.
                controlHandler.obtainMessage(ControlHandler.REMOCON, 0x0000FFFF & cmd, arg, listener)
                        .sendToTarget();
            } else {
                posted = false;
                DebugLog.info();
            }
        } else {
            posted = false;
            DebugLog.info();
        }
        return posted;
    }

    public final boolean connectDevice(int index, ResultListener listener) {
        boolean posted = true;
        if (controlHandler != null) {
            // The sequence runs later on the handler thread, and ControlHandler ignores it if the
            // listener is null.
            controlHandler.obtainMessage(ControlHandler.CONNECT_SEQUENCE, index, -1, listener).sendToTarget();
        } else {
            posted = false;
        }
        return posted;
    }

    public final boolean queueDisconnect(ResultListener callback) {
        boolean posted = true;
        if (controlHandler != null) {
            controlHandler.obtainMessage(ControlHandler.DISCONNECT_SEQUENCE, callback).sendToTarget();
        } else {
            posted = false;
        }
        return posted;
    }

    /**
     * The address is resolved to an index first; an unknown address, or no connection, returns
     * false without posting anything.
     */
    public final boolean connectDeviceByAddress(String address, ResultListener listener) {
        boolean posted = false;
        if (connection != null) {
            int index = connection.findDeviceIndex(address);
            if (index >= 0) {
                DebugLog.debug();

                return connectDevice(index, listener);
            }
        }
        DebugLog.debug();

        return posted;
    }

    /**
     * Unlike the other request methods, this gives no result when the handler is absent;
     * KeepAliveThread calls it once per pass.
     */
    public final void queueCurrentInfo(ResultListener callback) {
        if (controlHandler != null) {
            controlHandler.obtainMessage(ControlHandler.CURRENT_INFO, callback).sendToTarget();
        }
    }

    public final synchronized boolean disconnect() {
        DebugLog.debug();

        // Keep-alive and key repeat are stopped before the status reset, so their threads stop
        // sending requests. The method always returns false.
        stopKeepAlive();
        stopKeyRepeat();

        status.reset();
        // Clearing busy lets REMOCON messages be accepted again after the disconnect.
        busy = false;
        connection.disconnect(null);
        DebugLog.debug();

        return false;
    }

    public final boolean isConnectedTo(String address) {
        boolean result = false;
        if (connection != null && address != null) {
            DebugLog.debug();
            result = connection.isConnectedTo(address);
        }
        return result;
    }

    public final boolean isBluetoothEnabled() {
        return connection != null ? connection.isBluetoothEnabled() : false;
    }

    /**
     * Unlike disconnect(), this nulls status, connection and the handler, so the request methods
     * return false or do nothing until connect() runs again.
     */
    public final synchronized void close() {
        DebugLog.debug();

        stopKeepAlive();
        stopKeyRepeat();

        if (connection != null) {
            connection.release(false);
            connection = null;
        }
        status = null;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        controlHandler = null;
        connection = null;
        handlerThread = null;
    }

    public final ArrayList getPairedSpeakers() {
        return connection != null ? connection.getPairedSpeakers() : null;
    }

    /**
     * Read-and-clear: returns true once after a callback has set the flag, then false until it is
     * set again.
     */
    public final boolean consumeReconnectFlag() {
        boolean result = false;
        if (reconnectRequested) {
            reconnectRequested = false;
            result = true;
        }
        return result;
    }

    public final void stopKeyRepeat() {
        if (repeatThread != null) {
            // Only tells the repeat thread to finish; it does not wait, and the field keeps its
            // reference.
            repeatThread.destroy();
        }
    }

    public final boolean startKeepAlive() {
        // Any running keep-alive thread is told to stop before a new one starts; the old one is
        // not joined.
        if (keepAliveThread != null) {
            keepAliveThread.destroy();
        }

        keepAliveThread = new KeepAliveThread(this);
        keepAliveThread.start();

        return true;
    }

    public final void stopKeepAlive() {
        DebugLog.trace();
        if (keepAliveThread != null) {
            keepAliveThread.halt();
            // Waits at most 3 seconds for the thread to leave its loop, then removes queued
            // keep-alive and command requests so that none run after it.
            if (keepAliveThread.isAlive()) {
                try {
                    keepAliveThread.join(3000);
                } catch (InterruptedException ignore) {
                    ignore.printStackTrace();
                }
            }

            DebugLog.warn();
            controlHandler.removeMessages(ControlHandler.CURRENT_INFO, null);
            controlHandler.removeMessages(ControlHandler.REMOCON, null);
        }

        keepAliveThread = null;
    }

    public final SpModel getSpModel() {
        // The exact name SP-AP1 gives SP_AP1, any name containing SP-ABT (such as SP-ABT2) gives
        // SP_ABT, and other names give SP_OTHER. No connection or no name gives SP_NOTHING.
        SpModel model = SpModel.SP_NOTHING;
        if (connection != null && connection.isConnected()) {
            String deviceName = connection.getConnectedDeviceName();
            if (deviceName != null) {
                if (deviceName.equals("SP-AP1")) {
                    model = SpModel.SP_AP1;
                } else if (deviceName.contains("SP-ABT")) {
                    model = SpModel.SP_ABT;
                } else {
                    model = SpModel.SP_OTHER;
                }
            }
        }
        return model;
    }

    public final String getDeviceName() {
        // Returns an empty string rather than null when there is no connection.
        return connection != null ? connection.getConnectedDeviceName() : "";
    }

    public final StatusPacket getDeviceStatus() {
        // Returns the shared live object, not a copy; it is reset by the connect sequence and by
        // disconnect() and set to null by close().
        return status;
    }

    public final boolean isConnected() {
        return connection != null ? connection.isConnected() : false;
    }

    public final boolean hasSocketError() {
        return connection != null ? connection.hasSocketError() : false;
    }

    public final boolean clearRecoverableError() {
        return connection != null ? connection.clearRecoverableError() : false;
    }

}
