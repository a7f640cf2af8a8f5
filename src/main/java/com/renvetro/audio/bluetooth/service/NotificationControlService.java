/*
 * Runs as an IntentService whose only visible effect is clearing the app notification with a fixed
 * id when it is unbound or destroyed; incoming intents are not processed.
 */
package com.renvetro.audio.bluetooth.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvetro.audio.bluetooth.common.DebugLog;

public class NotificationControlService extends IntentService {
    public NotificationControlService() {
        super("NotificationControlService");
    }

    public NotificationControlService(String name) {
        super("NotificationControlService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.info();
    }

    @Override
    public void onDestroy() {
        DebugLog.verbose();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1246446130);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.verbose();
        DebugLog.warn();
        DebugLog.warn();
        DebugLog.warn();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1246446130);
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again later.
        return true;
    }
}
