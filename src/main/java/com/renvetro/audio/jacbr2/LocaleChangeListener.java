/*
 * Handles a locale-change broadcast by tearing down the activity's state. It hides progress,
 * cancels the activity's notification with the fixed ID, unregisters the locale receiver, closes
 * and drops the connection, releases the app selector and resets the views. Any other action, or
 * null, is ignored.
 */
package com.renvetro.audio.jacbr2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

class LocaleChangeListener {
    final BRActivity activity;

    LocaleChangeListener(BRActivity activity) {
        this.activity = activity;
    }

    public void onBroadcastReceived(String action) {
    	if(action!=null){
			if(action.equals(Intent.ACTION_LOCALE_CHANGED)){
				activity.showProgress(false, 0);
				// The notification manager is fetched lazily when the activity has not obtained it
				// yet.
				if(activity.notificationManager == null){
					activity.notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				activity.notificationManager.cancel(1246446130);
				if(activity.localeReceiver != null){
			        activity.localeReceiver.unregister(activity.getApplicationContext());
				}
		        if (activity.connection != null) {
	                activity.connection.close();
	            }
		        // The field is cleared even if it was already null, so later code sees no
		        // connection.
		        activity.connection = null;
		        activity.appSelector.release();
		        activity.resetViews();
			}
    	}
	}

}
