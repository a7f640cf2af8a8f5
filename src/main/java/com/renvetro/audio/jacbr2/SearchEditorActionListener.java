/*
 * Handles editor actions from the app list search box. Search, done or an Enter key-down hides the
 * soft keyboard and consumes the action; anything else is logged and returned unhandled.
 */
package com.renvetro.audio.jacbr2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private AppListDialog appListDialog;

    SearchEditorActionListener(AppListDialog a) {
        super();
        appListDialog = a;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the text view apply its default handling to unmatched actions.
        boolean result = false;
        // On search, done or enter key down, close the soft keyboard
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // event is null for IME actions, hence the null check. For Enter only ACTION_DOWN
            // matches, so the matching key-up falls to the else branch.
            DebugLog.debug();
            InputMethodManager imm = (InputMethodManager) appListDialog.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            result = true;
        } else {
            DebugLog.debug();
            if (event != null) {
                DebugLog.debug();
            }
        }
        return result;
    }

}
