/*
 * One-shot global layout listener for the device list fragment. Once the root view has a size, it
 * builds the adapter from the paired speakers and derives a scale that fits the base design size
 * into the view. It sizes the views and fonts with that scale, sets the adapter, starts a pending
 * saved-device reconnect, and then unregisters itself.
 */
package com.renvetro.audio.jacbr2;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.view.util.ViewSizes;

import java.util.ArrayList;

final class DeviceListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	@SuppressWarnings("deprecation")
	private DeviceListFragment fragment;

	DeviceListLayoutListener(DeviceListFragment deviceListFragment) {
		this.fragment = deviceListFragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		ArrayList list = fragment.deviceManager.getPairedSpeakers();
		// A null or empty list becomes an empty adapter, and the no-device text is shown.
		if (list == null || list.size() == 0) {
			list = new ArrayList();
			fragment.noDeviceText.setVisibility(View.VISIBLE);
		} else {
			fragment.noDeviceText.setVisibility(View.INVISIBLE);
		}

		fragment.deviceAdapter = new DeviceListAdapter(fragment
				.getActivity(), R.layout.row_device_list, list);
		if(fragment.rootView!=null){
			// The aspect ratios decide which side limits the scale. For example, with a base of
			// 720x1280 (ratio 1.78) and a view of 1080x2160 (ratio 2.0), the view is taller, so
			// width limits it: 1080/720 = 1.5. Otherwise height limits it.
			float screenRatio = (float) ViewSizes.Base.height/ViewSizes.Base.width;
			float viewRatio = (float) fragment.rootView.getHeight()/fragment.rootView.getWidth();
			if(viewRatio > screenRatio){
				fragment.scale = (float) fragment.rootView.getWidth()/ViewSizes.Base.width;
			}else{
				fragment.scale = (float) fragment.rootView.getHeight()/ViewSizes.Base.height;
			}
			DebugLog.trace();
			DebugLog.trace();
			((BRActivity)fragment.getActivity()).setFontScale(fragment.scale);
			DebugLog.trace();

			ViewSizes.Base.apply(fragment.rootLayout, fragment.scale);
			ViewSizes.TopLogo.apply(fragment.logoView, fragment.scale);
			ViewSizes.DeviceListBase.apply(fragment.deviceListBase, fragment.scale);
			ViewSizes.DeviceList.apply(fragment.deviceList, fragment.scale);
			ViewSizes.DeviceText.apply(fragment.noDeviceText, fragment.scale);
			ViewSizes.TipsText.apply(fragment.tipsText, fragment.scale);
			
			// The adapter is given the scale through setAlpha before it is attached to the list.
			fragment.deviceAdapter.setAlpha(fragment.scale);
		}
		// deviceListの縮尺を調整(scale取得済)
        fragment.deviceList.setAdapter(fragment.deviceAdapter);
        // The reconnect runs after the adapter is set, so setConnecting can find the device's row.
        if (fragment.reconnectPending) {
            fragment.connectSavedDevice();
        }
		// Removing the listener here makes this body run once. Later layout passes do not rebuild
		// the adapter or rescale.
		final ViewTreeObserver viewTreeObserver = fragment.rootView
				.getViewTreeObserver();
		// SDK 16 higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			DeviceListFragment.removeLayoutListener(viewTreeObserver, this);
		} else {
			// SDK 16 lower
			DeviceListFragment.removeLegacyLayoutListener(viewTreeObserver, this);
		}
	}

}
