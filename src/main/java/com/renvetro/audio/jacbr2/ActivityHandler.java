/*
 * Dispatches messages on the looper of the thread that built this handler. Codes in msg.what and
 * msg.arg1 become updates of BRActivity's shared spState and btState fields and changes to
 * dialogs, alerts and the top view. Status packets in msg.obj for codes 3 and 19 set btState, and
 * the code-7 failure branch later reads btState to choose its error text. A status message must
 * therefore be handled before a failure for the more specific text to appear.
 */
package com.renvetro.audio.jacbr2;

import android.os.Handler;
import android.os.Message;

import com.renvetro.audio.bluetooth.connection.SpModel;
import com.renvetro.audio.bluetooth.connection.StatusPacket;
import com.renvetro.audio.bluetooth.common.DebugLog;

import java.lang.ref.WeakReference;

final class ActivityHandler extends Handler {
    /**
     * Weak so that a queued message does not keep a finished activity in memory; get() may return
     * null when a message arrives.
     */
    final private WeakReference activityRef;

    public ActivityHandler(BRActivity activity) {
        super();
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        BRActivity activity = (BRActivity) activityRef.get();
        // Every message is dropped without effect once the activity has been collected or is
        // finishing, so no UI call is made on it.
        if (activity != null && activity.isFinishing() == false) {
            switch (msg.what) {
            case 1: {
                DebugLog.info();
                // arg1 picks the transition; a value with no case leaves spState and the screen
                // unchanged.
                switch (msg.arg1) {
                case 0:
                    activity.spState = 0;
                    break;
                case 2:
                    activity.spState = 0;
                    break;
                case 3:
                    activity.spState = 4;
                    DebugLog.debug();
                    activity.refreshDialogs();
                    break;
                case 5:
                    DebugLog.debug();
                    activity.refreshDialogs();
                    activity.spState = 1;
                    break;
                case 6: {
                    DebugLog.debug();
                    // consumeReconnectFlag runs whenever connection is non-null and before the
                    // device check, so it is called even when the connected device differs from
                    // the saved DEVICEID. When all three hold, the top view is shown with true and
                    // the disconnect dialog is skipped.
                    if (activity.connection != null && activity.connection.consumeReconnectFlag()
                            && activity.connection.isConnectedTo(activity.getPreferences().getString(
                                    "DEVICEID"))) {
                        DebugLog.error();
                        activity.refreshDialogs();
                        activity.showTopView(true);
                        activity.spState = 1;
                        break;
                    }
                    // The disconnect dialog appears only when spState was neither 0 nor 1; from
                    // either of those the top view is just reset. Both paths leave spState at 1.
                    if (activity.spState != 0 && activity.spState != 1) {
                        activity.refreshDialogs();
                        StatusPacket packet = activity.connection.getDeviceStatus();
                        if (packet != null) {
                            DebugLog.debug();
                        }
                        activity.showDisconnectDialog(R.string.msg_err_disconnected,
                                R.string.button_finish_app_ok,
                                R.string.button_finish_app_with_disconnection_cancel, 0);
                        activity.showTopView(false);
                    } else {
                        DebugLog.debug();
                        activity.showTopView(false);
                    }
                    activity.spState = 1;
                    break;
                }
                case 7: {
                    DebugLog.error();
                    activity.spState = 0;
                    // This is the default text, and btState as last set from a status packet
                    // overrides it: 18 gives the device-connection text and 17 gives the
                    // set-connection text.
                    int msgId = R.string.msg_err_authentication_failed;
                    if (activity.btState == 18) {
                        msgId = R.string.msg_err_cur_info_device_connection;
                    } else if (activity.btState == 17) {
                        msgId = R.string.msg_err_cur_info_set_connection;
                    }
                    // A socket error shows only the power-range alert, and the error text and
                    // reset below are skipped.
                    if (activity.connection != null && activity.connection.hasSocketError()) {
                        activity.showAlert(R.string.msg_err_connection_failed_powerrange);
                        break;
                    }
                    // When clearRecoverableError returns true the failure is only logged, with no
                    // message and no connection reset.
                    if (activity.connection != null && activity.connection.clearRecoverableError()) {
                        DebugLog.error();
                        break;
                    }
                    // Reached only when neither check above matched: the chosen text is shown,
                    // then the connection is reset.
                    activity.showError(msgId);
                    BRActivity.resetConnection(activity);
                    break;
                }
                case 8:
                    DebugLog.debug();
                    activity.refreshDialogs();
                    activity.spState = 0;
                    break;
                case 16:
                    DebugLog.debug();
                    activity.spState = 1;
                    DebugLog.info();
                    activity.requestBluetoothEnable(false);
                    activity.refreshTopView();
                    break;
                case 17:
                    DebugLog.debug();
                    activity.refreshDialogs();
                    activity.refreshTopView();
                    break;
                default:
                    break;

                }
                break;
            }

            case 2: {
                DebugLog.debug();
                activity.refreshTopView();
                break;
            }

            case 3: {
                // A null packet leaves btState at its last value, yet a visible fragment still
                // receives the null.
                final StatusPacket packet = (StatusPacket) msg.obj;
                if (packet != null) {
                    activity.btState = packet.getMode();
                }
                RemoconFragment fragment = (RemoconFragment) activity
                        .getSupportFragmentManager().findFragmentByTag("remocon");
                if (fragment != null && fragment.isVisible()) {
                    fragment.updateDeviceStatus(packet);
                }
                break;
            }

            case 4: {
                DebugLog.info();
                break;
            }

            case 5: {
                BRActivity.prepareConnection(activity);

                break;
            }

            case 19: {
                DebugLog.error();
                final StatusPacket packet = (StatusPacket) msg.obj;
                if (packet != null) {
                    activity.btState = packet.getMode();
                }
                // Disconnect and alert only when a packet arrived and the connection reports a
                // model other than SP_NOTHING; otherwise the code is only logged.
                if (packet != null && activity.connection.getSpModel() != SpModel.SP_NOTHING) {
                    DebugLog.error();
                    activity.connection.disconnect();
                    activity.refreshDialogs();

                    // Modes 17 and 18 each have their own text and mode 0 reuses the 18 text. Any
                    // other mode shows no alert and leaves spState, though the connection is still
                    // dropped and the top view reset.
                    if (packet.getMode() == 17) {
                        activity.showAlert(R.string.msg_err_cur_info_set_connection);
                        activity.spState = 1;
                    } else if (packet.getMode() == 18) {
                        activity.showAlert(R.string.msg_err_cur_info_device_connection);
                        activity.spState = 1;
                    } else if (packet.getMode() == 0) {
                        activity.showAlert(R.string.msg_err_cur_info_device_connection);
                        activity.spState = 1;
                    }
                    activity.showTopView(false);
                    break;
                }
                DebugLog.error();
                break;
            }
            default:
                break;
            }
        }

    }
}
