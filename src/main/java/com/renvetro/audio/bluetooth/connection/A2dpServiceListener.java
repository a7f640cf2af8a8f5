/*
 * Receives the profile-proxy callback from the Bluetooth adapter and, when the A2DP proxy arrives,
 * hands it to the connection manager as its a2dpProfile. A null proxy or any other profile is
 * ignored. The connected-device list is read only to decide what to log.
 */
package com.renvetro.audio.bluetooth.connection;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.List;

final class A2dpServiceListener implements BluetoothProfile.ServiceListener {
    private ConnectionManager manager;

    A2dpServiceListener(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        DebugLog.logInfo();
        // A null proxy returns before the profile is checked, leaving manager.a2dpProfile as it
        // was.
        if (proxy == null)
        {
            return;
        }
        if (profile == BluetoothProfile.A2DP)
        {
            DebugLog.logInfo();
            if (proxy instanceof BluetoothA2dp)
            {
                DebugLog.logInfo();
                BluetoothA2dp a2dp = (BluetoothA2dp)proxy;
                List<BluetoothDevice> connectedDevices = a2dp.getConnectedDevices();
                if (connectedDevices != null && connectedDevices.size() > 0)
                {
                    DebugLog.logInfo();
                }
                DebugLog.logInfo();
                // The manager keeps this proxy for later use; it is stored whether or not any
                // device is currently connected.
                manager.a2dpProfile = a2dp;
            }
            else
            {
                DebugLog.logInfo();
                DebugLog.logInfo();
            }
        }
    }

    /**
     * Leaves the stored A2DP proxy in the manager unchanged.
     */
    @Override
    public final void onServiceDisconnected(int profile)
    {
    }
}
