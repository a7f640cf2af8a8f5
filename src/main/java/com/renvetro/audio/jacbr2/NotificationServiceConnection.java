package com.renvetro.audio.jacbr2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Keeps NotificationControlService bound while the activity lives; the service clears the ongoing
 * notification when it goes.
 */
final class NotificationServiceConnection implements ServiceConnection {

	/**
	 * These callbacks only log. The binding itself is what keeps the service running.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		DebugLog.debug();
	}

	/**
	 * This runs when the service's process dies, not on unbind.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		DebugLog.debug();
	}
}
