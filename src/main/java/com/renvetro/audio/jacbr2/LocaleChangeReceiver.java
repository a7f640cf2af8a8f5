/*
 * Forwards system locale-change broadcasts to an optional listener, passing only the action
 * string; with no listener set, each broadcast is only logged.
 */
package com.renvetro.audio.jacbr2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvetro.audio.bluetooth.common.DebugLog;

public final class LocaleChangeReceiver extends BroadcastReceiver {
    private LocaleChangeListener listener = null;

    public final void register(Context ctx) {
        DebugLog.info();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registers with the given context; unregister must be called on that same context to stop
        // delivery.
        ctx.registerReceiver(this, filter);
    }

    public final void setListener(LocaleChangeListener localeListener) {
        this.listener = localeListener;
    }

    public final void unregister(Context ctx) {
        DebugLog.info();
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; it is
            // caught, so repeated or unmatched unregister calls only log.
            ctx.unregisterReceiver(this);
        } catch (Exception e) {
            DebugLog.debug();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DebugLog.info();
        if (this.listener != null) {
            this.listener.onBroadcastReceived(intent.getAction());
        }
    }
}
