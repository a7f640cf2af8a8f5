/*
 * Runs controller requests in order on the controller's handler thread, holding the controller's
 * lock for each message so the work cannot interleave with connect(), disconnect() or close().
 * REMOCON, CURRENT_INFO and CONNECT_SEQUENCE build a request object over the current connection,
 * send it, and call waitForResponse before the next message is handled. DISCONNECT_SEQUENCE starts
 * its request asynchronously, and the other named ids each send one packet built by
 * CommandFactory. The small ids 1 to 7 relay connection events to the UI handler or pass received
 * bytes to processPacket. A failed send of any request object posts message 7 to the UI.
 */
package com.renvetro.audio.bluetooth.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvetro.audio.bluetooth.command.ConnectSequenceMessage;
import com.renvetro.audio.bluetooth.command.CurrentInfoMessage;
import com.renvetro.audio.bluetooth.command.DisconnectSequenceMessage;
import com.renvetro.audio.bluetooth.command.RemoconMessage;
import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

import java.lang.ref.WeakReference;

final class ControlHandler extends Handler {

    /**
     * Held weakly so the handler does not keep the controller alive; once the controller is gone,
     * each message is only logged.
     */
    private final WeakReference controllerRef;

    /**
     * These ids share one switch with the literal event ids 1 to 7 below, so any clash would fail
     * to compile.
     */
    static final int DISCONNECT_SEQUENCE = 40963;
    static final int CONNECT_SEQUENCE = 40962;
    static final int PROTOCOL = 4097;
    static final int READ_POLL = 4098;
    static final int SELECT_DEVICE = 4099;
    static final int CURRENT_INFO = 4101;
    static final int SELECT_PRESET = 4107;
    static final int DISCONNECT_A2DP = 4109;
    static final int REMOCON = 4100;
    static final int ACK_COMMAND = 4108;
    static final int IDENTIFY = 4106;

    public ControlHandler(Looper looper, BluetoothController controller) {
        super(looper);
        controllerRef = new WeakReference(controller);
    }

    @Override
    public final void handleMessage(Message message) {
        BluetoothController controller = (BluetoothController) controllerRef.get();

        if (controller != null && message != null) {
            DebugLog.trace();

            // Because the lock is held for the whole message, a long wait here also blocks the
            // controller's synchronized methods on other threads.
            synchronized (controller) {
                switch (message.what) {

                case 1:
                case 2:
                    // Only event codes 6, 16 and 17 are relayed, as UI message 1 with the same
                    // arguments; code 6 also clears busy, which ends the disconnecting state.
                    switch (message.arg1) {
                    case 6:
                        controller.busy = false;
                        if (controller.callbackHandler != null) {
                            controller.callbackHandler.obtainMessage(1, message.arg1, message.arg2, message.obj)
                                    .sendToTarget();
                        }
                        break;
                    case 16:
                        if (controller.callbackHandler != null) {
                            controller.callbackHandler.obtainMessage(1, message.arg1, message.arg2, message.obj)
                                    .sendToTarget();
                        }
                        break;
                    case 17:
                        if (controller.callbackHandler != null) {
                            controller.callbackHandler.obtainMessage(1, message.arg1, message.arg2, message.obj)
                                    .sendToTarget();
                        }
                        break;
                    default:
                        break;
                    }
                    break;

                case 3:
                    if (controller.callbackHandler != null) {
                        DebugLog.debug();
                        controller.callbackHandler.obtainMessage(2).sendToTarget();
                    }
                    break;

                case 4:
                    // Message 4 carries received bytes in obj and their length in arg1; it has no
                    // per-request callback.
                    controller.processPacket((byte[]) message.obj, message.arg1, null);
                    break;

                case 7:
                    if (controller.callbackHandler != null) {
                        controller.callbackHandler.obtainMessage(5, message.arg1, message.arg2, message.obj)
                                .sendToTarget();
                    }
                    break;

                case REMOCON: {
                    // A command is dropped, not retried, while another REMOCON is queued or a
                    // disconnect is in progress.
                    if (!this.hasMessages(REMOCON) && !controller.busy) {
                        ResultListener callback = (ResultListener) message.obj;
                        RemoconMessage async = new RemoconMessage(message.arg1, (byte) message.arg2, callback,
                                controller.connection);
                        // If the send fails, the listener hears there was no response, the UI gets
                        // message 7, the controller disconnects, and the UI then gets message 1
                        // with code 6, the same pair the retry callbacks post.
                        if (async.send()) {
                            async.waitForResponse();
                        } else {

                            // 切断処理
                            DebugLog.debug();
                            if (callback != null) {
                                callback.onNoResponse(true);
                            }
                            controller.callbackHandler.obtainMessage(7, null)
                                    .sendToTarget();
                            controller.disconnect();
                            controller.callbackHandler.obtainMessage(1, 6, 0,
                                    null).sendToTarget();
                        }
                    } else {
                        DebugLog.warn();
                        if (controller.busy) {
                            DebugLog.warn();
                        }
                    }

                    break;

                }

                case CURRENT_INFO: {

                    DebugLog.warn();
                    // This check only logs; the request is still sent while a disconnect is queued
                    // or busy is set.
                    if (this.hasMessages(DISCONNECT_SEQUENCE) || controller.busy) {
                        DebugLog.warn();
                    }

                    ResultListener callback = (ResultListener) message.obj;
                    if (callback != null && controller.connection != null) {

                        // 再利用
                        if (controller.currentInfoMessage == null) {
                            controller.currentInfoMessage = new CurrentInfoMessage(3000,
                                    callback, controller.connection);
                        } else {
                            controller.currentInfoMessage.setCallback(callback);
                        }

                        // 要求を送信
                        if (controller.currentInfoMessage.send()) {
                            controller.currentInfoMessage.waitForResponse();
                        } else {
                            DebugLog.info();

                            // If the send fails, the UI gets message 7 and the callback is told
                            // there was no response.
                            controller.callbackHandler.obtainMessage(7, null)
                                    .sendToTarget();
                            if (callback != null) {
                                DebugLog.info();
                                callback.onNoResponse(true);
                            } else {
                                DebugLog.info();
                            }

                        }

                    } else {
                        DebugLog.info();
                        DebugLog.info();
                    }

                    break;
                }

                case DISCONNECT_SEQUENCE: {
                    // busy is set before the sequence starts so that REMOCON messages are dropped
                    // in the meantime. It is cleared here only if the send fails; otherwise an
                    // event with code 6 or disconnect() clears it.
                    controller.busy = true;
                    ResultListener callback = (ResultListener) message.obj;

                    DisconnectSequenceMessage async = new DisconnectSequenceMessage(
                            10000, callback, controller.connection, controller);
                    async.startAsync();
                    if (!async.send()) {
                        // 切断シーケンスの送出失敗
                        controller.callbackHandler.obtainMessage(7, null).sendToTarget();

                        controller.busy = false;
                    }

                    break;
                }

                case CONNECT_SEQUENCE: {

                    ResultListener callback;
                    callback = (ResultListener) message.obj;

                    // A connect request without a listener is ignored entirely.
                    if (callback != null) {

                        if (controller.status != null) {
                            // Reset first, so status from an earlier device does not carry over
                            // into the new connection.
                            controller.status.reset();
                        }

                        // arg1 is the device index passed to connectDevice.
                        ConnectSequenceMessage async = new ConnectSequenceMessage(message.arg1,
                                -1,
                                callback, controller.connection);

                        if (async.send()) {
                            async.waitForResponse();
                        } else {
                            // 接続シーケンス処理失敗
                            DebugLog.debug();
                            controller.callbackHandler.obtainMessage(7, null)
                                    .sendToTarget();
                        }
                    }

                    break;
                }

                case ControlHandler.PROTOCOL:
                    // The remaining ids each send one packet only if a connection exists, and
                    // nothing waits for a reply.
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildProtocolPacket(), true);
                    }
                    break;

                case ControlHandler.READ_POLL:
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildInfoRequest(), true);
                    }
                    break;

                case ControlHandler.IDENTIFY:
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildIdentifyPacket(), true);
                    }
                    break;

                case ControlHandler.SELECT_DEVICE:
                    if (controller.connection != null) {
                        // Only the low byte of arg1 is sent; for example, 0x1FF becomes 0xFF.
                        controller.connection.sendPacket(CommandFactory.buildSelectPacket((byte) (message.arg1 & 0x000000FF)), true);
                    }
                    break;

                case ControlHandler.DISCONNECT_A2DP:
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildDisconnectA2dpPacket(), true);
                    }
                    break;

                case ControlHandler.ACK_COMMAND:
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildAckPacket(), true);
                    }
                    break;

                case ControlHandler.SELECT_PRESET:
                    if (controller.connection != null) {
                        controller.connection.sendPacket(CommandFactory.buildEnablePacket(), true);
                    }
                    break;

                default:
                    break;
                } // switch

            } // synchronized lock

            DebugLog.trace();
        } else {
            DebugLog.info();
        }
    } // handleMessage
}
