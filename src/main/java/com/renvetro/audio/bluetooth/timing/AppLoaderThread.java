/*
 * Queries every activity that handles the launcher's main intent, sorts the entries by display
 * name and builds an AppInfo list, leaving out this app's own package. The list is delivered to
 * manager.listener on this worker thread, and only if destroy() has not been called by the time
 * loading ends.
 */
package com.renvetro.audio.bluetooth.timing;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Separate thread to load application information
 *
 */
final class AppLoaderThread extends Thread {
	/**
	 * volatile, so a destroy() call made on another thread is seen here.
	 */
	private volatile boolean running = true;
	
	private AppLauncherManager manager;

	public AppLoaderThread(AppLauncherManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Suppress delivery of the loaded list
	 */
	public final void destroy() {
		running = false;
	}
	
	@Override
	public final void run() {
    	final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> infoList = manager.packageManager.queryIntentActivities(mainIntent, 0);
        DebugLog.debug();
        final ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(manager.packageManager));

        for (int i = 0; i < infoList.size(); i++) {
        	final ResolveInfo packageInfo = infoList.get(i);
        	final Drawable icon = packageInfo.loadIcon(manager.packageManager);
        	final String title = packageInfo.loadLabel(manager.packageManager).toString();
            final String packageName = packageInfo.activityInfo.packageName;
            
            // Entries with a null package name are kept.
            if(packageName != null) {
            	if (packageName.equals(manager.context.getPackageName())) {
        			continue;
            	}
            }
            
            final AppInfo appInfo =  new AppInfo(title, packageName, icon);
            result.add(appInfo);
		}
        
        // send data to receiver
        if (running) {
        	if (manager.listener != null) {
        		DebugLog.verbose();
        		manager.listener.onAppsLoaded(result);
        	}
        }
	}
}
