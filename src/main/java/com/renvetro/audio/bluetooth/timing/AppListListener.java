package com.renvetro.audio.bluetooth.timing;

import java.util.ArrayList;

/**
 * Application list listener on load
 *
 */
public interface AppListListener
{
	/**
	 * Called on the loader thread. The list is sorted by display name and excludes the calling
	 * app.
	 */
	public void onAppsLoaded(ArrayList<AppInfo> infoList);
}
