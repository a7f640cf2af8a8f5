/*
 * Lists launchable apps on a background thread and launches apps by package name. start() must
 * come before reloadApps() or release(), since both use the receiver it creates. reloadApps()
 * registers that receiver, flags any previous AppLoaderThread so its list is not delivered, and
 * starts a new thread. The new thread reads packageManager, context and listener from this object
 * and calls the listener from its own thread.
 */
package com.renvetro.audio.bluetooth.timing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AppLauncherManager
{
	///////////////////////// Data Members /////////////////////
	private ReceiverRegistry packageReceiver;
    private AppLoaderThread loaderThread = null;
    
    final PackageManager packageManager; 
    final Context context;
    
    AppListListener listener = null;

	public AppLauncherManager(Context context)
	{
        this.packageManager =  context.getPackageManager();
		this.context = context;
	}
    
    /**
     * Stop and release Loader thread
     */
    private synchronized void stopLoader() {
    	if (loaderThread != null) {
    		loaderThread.destroy();
    		loaderThread = null;
    	}
    }
    
    /**
     * Start Package Launcher
     */
    public final void start()
    {
		packageReceiver = new ReceiverRegistry();
		packageReceiver.setHandler(new ManagerHandle(this));
    }
    
    /**
     * Set AppListListener
     * @param listener
     */
    public final void setListener(AppListListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Launch application by package name
     * @param packageName		the application package name
     */
    public final boolean launchApp(String packageName) {
        // Returns true only when the package has a launch intent and the activity start was
        // issued; a null or empty name returns false without a lookup.
        if(packageName==null || packageName.equals("")) {
            return false;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null){
            Log.d("PackageInfoManager","intent null");
        }else{
            context.startActivity(intent);
            return true;
        }
        return false;
    }
    
	
    /**
     * Reload application thread
     */
    public final synchronized void reloadApps() {
    	// destroy() only sets a flag, so the old thread keeps running but skips delivery.
    	if (loaderThread != null) {
    		// stop old loader
    		loaderThread.destroy();
    	}
    	
    	packageReceiver.register(context);
    	loaderThread = new AppLoaderThread(this);
    	loaderThread.start();
    }   

    /**
     * Release Package Launcher
     */
    public final void release() {
    	stopLoader();
    	packageReceiver.unregister(context);
    }
}
