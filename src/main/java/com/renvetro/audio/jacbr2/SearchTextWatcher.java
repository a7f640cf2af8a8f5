/*
 * Filters the app list as the user types: each text change passes the whole current text to the
 * filter of the dialog's adapter, while the before and after callbacks only log.
 */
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
        DebugLog.verbose();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        DebugLog.verbose();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        DebugLog.verbose();
        // appAdapter is read on every change, so filtering follows an adapter swapped in by
        // updateAppList.
        appListDialog.appAdapter.getFilter().filter(s);
    }

}
