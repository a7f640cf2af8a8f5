/*
 * Routes button, cancel and dismiss events from the message, policy and skin dialogs to the owning
 * BRActivity, telling dialogs apart by the fragment name string each one passes. Message dialogs
 * are further told apart by the string resource id of their text. Policy events update the
 * USEPOLICY preference and the activity's screenState. Skin events either start image picking or
 * reset the visible remote-control fragment's skin.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

import com.renvetro.audio.bluetooth.common.DebugLog;

public class DialogCallbacks {
    final BRActivity activity;

    DialogCallbacks(BRActivity activity) {
        this.activity = activity;
    }

    public void onDialogButton(int dialogId, String fragmentName) {
        // fragmentName is dereferenced directly, so every caller must pass a non-null name.
        if (fragmentName.equals("MsgDialog")) {
            switch (dialogId) {
                case R.string.msg_finish_app:
                    this.activity.finish();
                    break;
                case R.string.msg_disconnect_device:
                    this.activity.disconnect();
                    break;
                case R.string.msg_finish_app_with_disconnection:
                    this.activity.finish();
                    break;
                case R.string.msg_err_disconnected:
                    this.activity.finish();
                    break;
            }
        } else if (fragmentName.equals("PolicyDialog")) {
            this.activity.preferences.putBoolean("USEPOLICY", true);
            this.activity.showTopView(false);
        }
    }

    public void onPolicyCancelled(String fragmentName) {
        if (fragmentName.equals("PolicyDialog")) {
            DebugLog.info();
            PreferenceFragment pf = (PreferenceFragment) this.activity.getSupportFragmentManager().findFragmentByTag("preference");
            // The app is finished only when the preference screen is not showing, so declining
            // while the policy is viewed from preferences keeps the app open.
            if (pf == null || !pf.isVisible()) {
                this.activity.screenState = ScreenState.OPENING_END;
                this.activity.finish();
            }
        }
    }

    public void onMessageNeutral(int dialogId, String fragmentName) {
        if (fragmentName.equals("MsgDialog")) {
            switch (dialogId) {
                case R.string.msg_finish_app_with_disconnection:
                    this.activity.disconnectDevice();
                    return;
                default:
                    return;
            }
        }
    }

    public void onDialogDismissed(int dialogId, String fragmentName) {
        if (fragmentName.equals("MsgDialog")) {
            switch (dialogId) {
                // These three dialogs lead to finishing or disconnecting, so their dismissal does
                // not request Bluetooth; any other message dialog's dismissal does.
                case R.string.msg_finish_app:
                case R.string.msg_disconnect_device:
                case R.string.msg_finish_app_with_disconnection:
                    return;
                default:
                    DebugLog.debug();
                    this.activity.requestBluetoothEnable(true);
                    return;
            }
        } else if (fragmentName.equals("PolicyDialog") && this.activity.screenState == ScreenState.POLICY_START) {
            DebugLog.info();
            DebugLog.info();
            this.activity.screenState = ScreenState.POLICY_READY;
        }
    }

    public void onSkinSelected(int skinId, String fragmentName) {
        RemoconFragment remocon;
        if (!fragmentName.equals("SkinListDialog")) {
            return;
        }
        // Id 0 starts image picking; any other id applies a null bitmap to the remote control if
        // it is visible.
        if (skinId == 0) {
            this.activity.pickImage();
            return;
        }
        remocon = (RemoconFragment) this.activity.getSupportFragmentManager().findFragmentByTag("remocon");
        if (remocon != null && remocon.isVisible()) {
            remocon.applySkin((Bitmap) null);
        }
    }
}
