package com.renvetro.audio.bluetooth.connection;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.List;

final class A2dpServiceListener implements BluetoothProfile.ServiceListener {
    private ConnectionManager manager;

    A2dpServiceListener(ConnectionManager connectionmanager) {
        manager = connectionmanager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        DebugLog.logInfo();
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
                BluetoothA2dp bluetootha2dp = (BluetoothA2dp)proxy;
                List<BluetoothDevice> listconnected = bluetootha2dp.getConnectedDevices();
                if (listconnected != null && listconnected.size() > 0)
                {
                    DebugLog.logInfo();
                }
                DebugLog.logInfo();
                manager.a2dpProfile = bluetootha2dp;
            }
            else
            {
                DebugLog.logInfo();
                DebugLog.logInfo();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int i)
    {
    }
}
