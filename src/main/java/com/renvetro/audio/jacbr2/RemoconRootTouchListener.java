/*
 * Detects an upward swipe on the remote's root layout and closes the open panel. ACTION_DOWN
 * stores the Y position and the view id in the fragment, and ACTION_UP compares against them. The
 * panel closes only if the audio, option or source panel is toggled and the finger rose more than
 * one twelfth of the root height. In that case switchPanel is called with no view.
 */
package com.renvetro.audio.jacbr2;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * リモコンのトップレイアウトのタッチ処理を制御するタッチリスナークラスです
 * 
 */
final class RemoconRootTouchListener implements OnTouchListener {

    /**
     * タッチ処理を制御する親フラグメント
     */
    private RemoconFragment owner;

    /**
     * コンストラクタ。
     * 
     * @param parent タッチ処理を制御する親フラグメント
     */
    RemoconRootTouchListener(RemoconFragment parent) {
        owner = parent;
    }

    /**
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        DebugLog.trace();
        if (view != null && view.getId() == R.id.remocon_root) {
            DebugLog.trace();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                owner.touchDownY = event.getY();
                owner.touchDownViewId = view.getId();
                // Returning true on down keeps the following events of this gesture, including the
                // up, coming to this listener.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                DebugLog.trace(owner.touchDownY - event.getY());
                DebugLog.trace(owner.rootView.getHeight() / 12);
                if ((view.getId() == R.id.remocon_root) && (owner.touchDownViewId == view.getId())) {
                    if (owner.audioPanelButton.isToggled() || owner.optionPanelButton.isToggled()
                            || owner.sourcePanelButton.isToggled()) {
                        // Y grows downward, so a positive difference is an upward move. For
                        // example, a root height of 1200 gives a threshold of 100; down at 900 and
                        // up at 750 gives 150, which closes the panel.
                        if (owner.touchDownY - event.getY() > (owner.rootView.getHeight() / 12)) {
                            owner.switchPanel(null, true, false, true);
                            return true;
                        }
                    }
                }
            }
        }
        // Unhandled events, including short swipes and moves, return false so they are not
        // consumed.
        return false;
    }
}
