/*
 * Click listener for rows of the device list. It records the tapped row's progress bar on the
 * fragment and asks the fragment to connect to the device at that position.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * An on-click listener for items in device list
 *
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    private DeviceListFragment fragment;
    DeviceItemClickListener(DeviceListFragment deviceListFragment) {
        this.fragment = deviceListFragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        DebugLog.trace();
        // This is stored before connectDeviceAt runs, so that method and the later result
        // runnables show and hide this row's progress bar.
        fragment.connectProgress = (ProgressBar)view.findViewById(R.id.row_device_list_progress);
        fragment.connectDeviceAt(position);
    }
}
