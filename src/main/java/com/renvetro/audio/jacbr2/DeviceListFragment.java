/*
 * Fragment that lists the paired speakers and starts connections to them. onCreateView binds the
 * views, onActivityCreated takes the BluetoothController from the activity, and
 * DeviceListLayoutListener fills the list and computes the scale after the first layout. Row taps
 * go through DeviceItemClickListener to connectDeviceAt, whose callbacks post runnables that reset
 * the list. Saved-device reconnection uses connectSavedDevice with DeviceConnectCallback.
 * setConnecting toggles the row's progress bar and whether the list is enabled.
 */
package com.renvetro.audio.jacbr2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.connection.BluetoothController;

import java.util.ArrayList;

/**
 * デバイス一覧を表示するFragment。
 */
public final class DeviceListFragment extends Fragment {
	View rootView = null;
	View rootLayout = null;
	View logoView = null;
	View deviceListBase = null;
	/**
	 * The list is disabled while a connection attempt runs, so no second row can be tapped until a
	 * result runnable re-enables it.
	 */
	ListView deviceList = null;
	DeviceListAdapter deviceAdapter = null;
	TextView noDeviceText = null;
	TextView tipsText = null;
	/**
	 * Progress bar of the row being connected. It is set by a tap or by setConnecting and stays
	 * null until then.
	 */
	ProgressBar connectProgress = null;
	/**
	 * Taken from the activity in onActivityCreated, so it is null before that callback.
	 */
	BluetoothController deviceManager;
	/**
	 * When true, the layout listener calls connectSavedDevice after it fills the list.
	 */
	boolean reconnectPending = false;
	/**
	 * Size factor computed by DeviceListLayoutListener. It stays 1.0 until the first layout.
	 */
	float scale = 1.0f;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DeviceListFragment() {
		DebugLog.trace();
	}

    /**
     * Removal call used on API levels below 16.
     */
    public static void removeLegacyLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeGlobalOnLayoutListener(listener);
    }

    /**
     * The lint suppression is needed because removeOnGlobalLayoutListener exists only from API 16.
     * The caller checks the SDK version before choosing this method.
     */
    @SuppressLint("NewApi")
	public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    public final void connectSavedDevice() {
        // The flag is cleared first, so a later layout pass does not start the same reconnect
        // again.
        reconnectPending = false;
        DebugLog.trace();
        if (deviceManager != null) {
            ResultListener callback = new DeviceConnectCallback(this);
            // A false result means the controller did not start the attempt. The list then stays
            // enabled with no progress shown, and only an error is logged.
            if (deviceManager.connectDeviceByAddress(((BRActivity)getActivity()).getPreferences().getString("DEVICEID"), callback)){
                setConnecting(((BRActivity)getActivity()).getPreferences().getString("DEVICEID"), true);
            } else {
                DebugLog.error();
            }
        }
    }

    /**
     * 選択中デバイスの接続中表示を切り替えます。
     */
    public final void setConnecting(String device, boolean isConnecting){
        // When connecting, it finds the device's row, disables the list and shows that row's
        // progress bar. When not connecting, it clears the selection, re-enables the list and
        // hides the progress bar.
        if (isConnecting) {
            ArrayList list = deviceManager.getPairedSpeakers();
            // With no paired speakers or an empty device ID there is nothing to mark, and the list
            // is left unchanged.
            if (list == null || list.size() == 0 || device == null || device.equals("")) {
                return;
            }
            deviceList.setEnabled(false);
            int newPos = deviceManager.findDeviceIndex(device);
            if (newPos >= 0) {
                // always update selected position
                this.deviceList.setSelection(newPos);
                DebugLog.trace();
                // getChildAt takes an index counted from the first visible row. For example,
                // device 7 with first visible row 5 is child 2. It returns null when the row is
                // scrolled off screen.
                View convertView = this.deviceList.getChildAt(newPos - this.deviceList.getFirstVisiblePosition());
                if (convertView != null){
			        this.connectProgress = ((ProgressBar)convertView.findViewById(R.id.row_device_list_progress));
	                this.connectProgress.setVisibility(View.VISIBLE);
			    } else {
			        // The row is off screen, so no view can show the progress bar. The position
			        // goes to the adapter instead.
			        if (this.deviceAdapter != null) {
			            DebugLog.trace();
			            this.deviceAdapter.setSelectedPosition(newPos);
			        }
			    }
            } else {
                // The device is not among the paired speakers, so nothing is connecting and the
                // list is re-enabled.
                deviceList.setEnabled(true);
            }
        } else {
            // A position of -1 clears the adapter's selection, and notifyDataSetChanged rebinds
            // the rows.
            deviceAdapter.setSelectedPosition(-1);
            deviceList.setEnabled(true);
            deviceAdapter.notifyDataSetChanged();
            // If the recorded progress bar is still visible, hiding it is enough. Otherwise the
            // device's row is looked up and its progress bar is hidden.
            if (connectProgress != null && connectProgress.getVisibility() == View.VISIBLE) {
                connectProgress.setVisibility(View.INVISIBLE);
            } else {
                int newPos = deviceManager.findDeviceIndex(device);
                if (newPos >= 0) {
                    View convertView = this.deviceList.getChildAt(newPos - this.deviceList.getFirstVisiblePosition());
                    if (convertView != null) {
                        DebugLog.trace();
                        connectProgress = ((ProgressBar)convertView.findViewById(R.id.row_device_list_progress));
                        connectProgress.setVisibility(View.INVISIBLE);
                    } else {
                        // The row is off screen, so only the adapter's selection is cleared.
                        DebugLog.error();
                        if (deviceAdapter != null) {
                            deviceAdapter.setSelectedPosition(-1);
                        }
                    }
                }
            }
        }
    }

    public final void setReconnectPending(boolean isReconnect){
		reconnectPending = isReconnect;
	}

    /**
     * Returns true only when the controller already holds a connection and it is to the device at
     * newPos; then nothing new starts. If it is connected to another device, it only logs and
     * returns false. If it is not connected, it shows the progress bar, disables the list and
     * starts connectDevice with ConnectionStateCallback. With no device manager it returns false.
     */
    public final boolean connectDeviceAt(int newPos) {
        boolean selfConnected = false;
        BRActivity brActivity = (BRActivity) this.getActivity();

        if (deviceManager != null) {
            DebugLog.trace();
            DebugLog.trace();
            if (deviceManager.isConnected()) {
                if (deviceManager.isDeviceConnected(newPos)) {
                    selfConnected = true;
                } else {
                    DebugLog.info();
                }
            } else {
                DebugLog.trace();
                if (connectProgress != null) {
                    connectProgress.setVisibility(View.VISIBLE);
                }
                deviceList.setEnabled(false);
                ResultListener callback = new ConnectionStateCallback(this);
                deviceManager.connectDevice(newPos, callback);
            }
        }
        return selfConnected;
    }

    /**
     * Rebuilds the adapter from the current paired speakers. A null list is treated as empty and
     * shows the no-device text. The stored scale is passed to the new adapter.
     */
    public final void refreshDeviceList(){
        ArrayList list = deviceManager.getPairedSpeakers();
        if (list == null) {
            list = new ArrayList();
            noDeviceText.setVisibility(View.VISIBLE);
        } else {
            if (list.size() == 0) {
                noDeviceText.setVisibility(View.VISIBLE);
            } else {
                noDeviceText.setVisibility(View.INVISIBLE);
            }
        }
        DebugLog.info();
        deviceAdapter = new DeviceListAdapter(this.getActivity(), R.layout.row_device_list, list);
        deviceAdapter.setAlpha(scale);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onActivityCreated(savedInstanceState);
        // The host must be a BRActivity. The controller is fetched here because deviceList already
        // exists from onCreateView.
        deviceManager = ((BRActivity) getActivity()).getConnection();
        deviceList.setScrollingCacheEnabled(false);
        deviceList.setFadingEdgeLength(0);
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onCreate(savedInstanceState);
        // deviceManager is only set in onActivityCreated, which runs after onCreate, so on a new
        // instance this check sees null.
        if (deviceManager != null) {
            DebugLog.enter();
        }
    }

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		DebugLog.trace();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, and every view field is bound from this root. The layout
		// listener and the other methods depend on these fields.
		rootView = inflater.inflate(R.layout.top_view, null);
		rootLayout = rootView.findViewById(R.id.top_view_root);
		logoView = rootView.findViewById(R.id.top_view_logo);
		deviceListBase = rootView.findViewById(R.id.top_view_base_device_list);
		deviceList = (ListView) rootView
				.findViewById(R.id.top_view_device_list);
		deviceList.setDividerHeight(0);
		noDeviceText = (TextView) rootView.findViewById(R.id.top_view_no_device);
		tipsText = (TextView) rootView.findViewById(R.id.top_view_tips_message);
		// The listener needs the measured root size to compute the scale. It removes itself after
		// its first call.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new DeviceListLayoutListener(this));
		return rootView;
	}

	@Override
	public final void onDestroy() {
		DebugLog.trace();
		super.onDestroy();
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		DebugLog.trace();
	}

	@Override
	public final void onPause() {
		DebugLog.trace();
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		DebugLog.trace();
	}
}
