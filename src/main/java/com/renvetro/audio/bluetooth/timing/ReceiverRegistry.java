/*
 * Listens for packages being added or removed and, on each broadcast, asks the manager behind the
 * handle to reload its app list. register and unregister pair up through the registered flag, so
 * repeated calls do nothing.
 */
package com.renvetro.audio.bluetooth.timing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Receiver for installed and removed packages: the app list is reloaded on each.
 */
final class ReceiverRegistry extends BroadcastReceiver {
    private ManagerHandle handle = null;
    private boolean registered = false;

    public final void setHandler(ManagerHandle managerHandle) {
        handle = managerHandle;
    }

    public final synchronized void register(Context ctx) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, and a filter with no data scheme would
            // not match them.
            filter.addDataScheme("package");
            ctx.registerReceiver(this, filter);
            registered = true;
        }
    }

    public final synchronized void unregister(Context ctx) {
        if (registered) {
            ctx.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DebugLog.info();
        // Broadcasts that arrive before setHandler are logged and dropped.
        if (handle != null) {
            handle.manager.reloadApps();
        }
    }
}
