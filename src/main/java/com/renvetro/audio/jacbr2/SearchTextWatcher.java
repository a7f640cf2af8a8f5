package com.renvetro.audio.jacbr2;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Watcher implementation for search box.
 */
final class SearchTextWatcher implements TextWatcher {

    private AppListDialog appListDialog;

    SearchTextWatcher(AppListDialog a) {
        super();
        appListDialog = a;
    }

    @Override
    public void afterTextChanged(Editable s) {
        (new Object[1])[0] = s;
        DebugLog.verbose();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Object[] logArgs = {s, start, after, count};
        DebugLog.verbose();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Object[] logArgs = {s, start, before, count};
        DebugLog.verbose();
        appListDialog.appAdapter.getFilter().filter(s);
    }

}
