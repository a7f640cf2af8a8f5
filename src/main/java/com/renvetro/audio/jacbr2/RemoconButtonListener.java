/*
 * Turns touches on the remote-control buttons into Bluetooth commands and fragment actions.
 * onPress records the pressed view in the fragment's buttonPressed and pressedViewId fields and
 * sends the mapped key once. For volume keys it also starts a repeating send thread. onClick and
 * onCancel then act only for that same view id: they clear the flag and stop the repeat. Buttons
 * without a remote key run fragment actions on click, but only while the fragment is not paused.
 */
package com.renvetro.audio.jacbr2;

import android.view.MotionEvent;
import android.view.View;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.common.RemoteKey;
import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.RequestThread;
import com.renvetro.audio.view.util.CustomTouchListener;

/**
 * リモコンボタンのタッチ処理を制御するタッチリスナークラスです
 * 
 */
final class RemoconButtonListener implements CustomTouchListener {

    /**
     * リモコンボタンのタッチ処理を制御する親フラグメント
     */
    private RemoconFragment owner = null;

    /**
     * コンストラクタ。
     * 
     * @param parent リモコンボタンのタッチ処理を制御する親フラグメント
     */
    RemoconButtonListener(RemoconFragment parent) {
        owner = parent;
    }

    /**
     * @see com.renvetro.audio.view.util.CustomTouchListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        DebugLog.trace();
        // Matching pressedViewId ignores a release on a view other than the one pressed, e.g. when
        // a finger slides onto a neighbouring button.
        if (v != null && v.getId() == owner.pressedViewId) {
            //　ボタンのフォーカスフラグをクリア
            owner.buttonPressed = false;

            // クリックイベントをRemoteKeyに変換して返却値が空でないとき
            if (RemoconFragment.toRemoteKey(owner, v) != null) {
                // The command was already sent on press, so releasing a key-mapped button only
                // ends any key repeat.
                owner.controller.stopKeyRepeat();
            } else {
                if (!owner.isPaused()) {
                    // リモートキー以外のボタン操作
                    switch (v.getId()) {
                    case R.id.button_change_skin:
                        owner.showSkinList();
                        break;
                    case R.id.button_setting:
                        RemoconFragment.openSetting(owner);
                        break;
                    case R.id.button_play_app:
                        RemoconFragment.launchPlayApp(owner);
                        break;
                    case R.id.button_device_disconnect:
                        RemoconFragment.showDisconnectConfirmation(owner);
                        break;
                    case R.id.button_panel_select_source:
                    // The three panel selector buttons share one call; the view passed in tells
                    // switchPanel which panel was tapped.
                    case R.id.button_panel_select_audio:
                    case R.id.button_panel_select_option:
                        DebugLog.trace();
                        owner.switchPanel(v, false, false, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * @see com.renvetro.audio.view.util.CustomTouchListener#onPress(android.view.View, android.view.MotionEvent)
     */
    @Override
    public void onPress(View view, MotionEvent event) {
        // コントローラ未生成のとき
        if (owner.controller == null) {
            DebugLog.warn();
        } else {
            // ボタンクリック時の処理
            if (view == null || owner.buttonPressed) {
                // nop
            } else {
                // ボタンのフォーカスフラグをセット
                owner.buttonPressed = true;
                owner.pressedViewId = view.getId();

                // クリックしたボタンに応じたRemoteKeyを取得
                final RemoteKey key = RemoconFragment.toRemoteKey(owner, view);
                if (key != null) {
                    // コマンド送信
                    owner.controller.sendCommand(key.getValue(), (byte) 1, null);

                    if ((key == RemoteKey.VOL1_DOWN) || (key == RemoteKey.VOL1_UP) || (key == RemoteKey.VOL2_UP)
                            || (key == RemoteKey.VOL2_DOWN) || (key == RemoteKey.VOL3_UP) || (key == RemoteKey.VOL3_DOWN)) {
                        // 音量キーは実行中のスレッドを破棄し、新しいスレッドで送信を繰り返す
                        BluetoothController controller = owner.controller;
                        // The controller keeps a single repeat thread: an earlier one is destroyed
                        // before a new thread for this key replaces it and starts.
                        if (controller.repeatThread != null) {
                            controller.repeatThread.destroy();
                        }
                        controller.repeatThread = new RequestThread(controller, key);
                        controller.repeatThread.start();
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(View v, MotionEvent event) {
        if (v != null && v.getId() == owner.pressedViewId) {
            //　ボタンのフォーカスフラグをクリア
            owner.buttonPressed = false;
            // クリックイベントをRemoteKeyに変換
            final RemoteKey key = RemoconFragment.toRemoteKey(owner, v);
            // Cancel mirrors click for key buttons only; the non-key actions never run when a
            // touch is cancelled.
            if ((key != null)) {
                owner.controller.stopKeyRepeat();
            }
        }
    }
}
