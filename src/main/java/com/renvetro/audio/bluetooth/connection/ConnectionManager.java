/*
 * Keeps one serial-port link to a paired speaker. initialize takes the default adapter, asks for
 * the A2DP proxy and listens for adapter and bond changes. connectPairedDevice starts a
 * ConnectThread for an entry of the sorted paired list, and startConnected hands the socket to a
 * CommandThread through which every packet is written. The connected and closing flags, shared
 * with those threads, decide whether a lost link is reported to the handler; a drop the app
 * started itself is not reported. release undoes initialize, cancels the connect attempt and
 * closes the link.
 */
package com.renvetro.audio.bluetooth.connection;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.renvetro.audio.bluetooth.command.AsyncMessage;
import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth SPP 接続管理
 *
 * ペアリング済み機器への接続、パケット送信、切断と、アダプタの状態変化の通知を行う。
 */
public final class ConnectionManager {
    /** Serial Port Profile */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    /** 状態通知先 (ControlHandler) */
    private final Handler handler;
    /** 受信パケットの処理先 */
    final BluetoothController controller;

    BluetoothAdapter adapter = null;
    /** 最後の接続失敗の理由 */
    volatile String lastError = "";
    /** 接続中または最後に接続した機器 */
    volatile BluetoothDevice device = null;
    volatile BluetoothA2dp a2dpProfile = null;

    private ConnectThread connectThread = null;
    private CommandThread commandThread = null;
    private volatile boolean connected = false;
    /** アプリ自身による切断中 */
    private volatile boolean closing = false;
    private boolean listening = false;

    /**
     * Maps adapter events to handler messages: adapter off becomes what 1 with arg1 16, and
     * adapter on becomes what 7. Any other action, here only a bond change, becomes what 3.
     */
    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    handler.obtainMessage(1, 16, 0).sendToTarget();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    handler.obtainMessage(7).sendToTarget();
                }
            } else {
                handler.obtainMessage(3).sendToTarget();
            }
        }
    };

    public ConnectionManager(Context context, Handler handler, BluetoothController controller) {
        this.context = context;
        this.handler = handler;
        this.controller = controller;
    }

    public final boolean initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            DebugLog.error();
            return false;
        }
        // The proxy is delivered later through the listener, so isProfileReady may still be false
        // right after initialize returns.
        adapter.getProfileProxy(context, new A2dpServiceListener(this), BluetoothProfile.A2DP);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(adapterReceiver, filter);
        // listening guards release, since unregistering a receiver that is not registered throws.
        listening = true;
        return true;
    }

    /** ペアリング済み機器 (名前、アドレスの順で並べる) */
    private List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        if (adapter != null && adapter.getBondedDevices() != null) {
            list.addAll(adapter.getBondedDevices());
        }
        // Sorting by name then address gives a stable order, so the indexes from getPairedSpeakers
        // and findDeviceIndex select the same devices in connectPairedDevice and isDeviceConnected
        // while the bonded set is unchanged. String.valueOf turns a null name into the text null
        // rather than throwing.
        Collections.sort(list, new Comparator<BluetoothDevice>() {
            @Override
            public int compare(BluetoothDevice a, BluetoothDevice b) {
                int byName = String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
                return byName != 0 ? byName : a.getAddress().compareTo(b.getAddress());
            }
        });
        return list;
    }

    public final ArrayList getPairedSpeakers() {
        ArrayList<String> names = new ArrayList<String>();
        for (BluetoothDevice paired : getPairedDevices()) {
            names.add(paired.getName());
        }
        return names;
    }

    public final int findDeviceIndex(String address) {
        List<BluetoothDevice> list = getPairedDevices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isDeviceConnected(int index) {
        List<BluetoothDevice> list = getPairedDevices();
        // True only with a live link to that exact device; an out-of-range index gives false.
        return connected && index >= 0 && index < list.size() && isConnectedTo(list.get(index).getAddress());
    }

    public final synchronized boolean connectPairedDevice(int index, AsyncMessage msg, boolean retry) {
        List<BluetoothDevice> list = getPairedDevices();
        if (index < 0 || index >= list.size()) {
            DebugLog.warn();
            return false;
        }
        // Only one attempt runs at a time; a pending attempt is cancelled before the new one
        // starts.
        if (connectThread != null) {
            connectThread.cancel();
        }
        connectThread = new ConnectThread(this, list.get(index), true, msg, retry);
        connectThread.start();
        return true;
    }

    static void setConnectThread(ConnectionManager manager, ConnectThread thread) {
        manager.connectThread = thread;
    }

    final synchronized void startConnected(BluetoothSocket socket, BluetoothDevice connectedDevice,
            String securityName, boolean flag) {
        // closing is cleared for the new link so its later loss is reported again. commandThread
        // is set before the thread starts, and the whole method holds the lock that
        // onConnectionLost takes, so the new thread can never be taken for a stale one.
        device = connectedDevice;
        closing = false;
        commandThread = new CommandThread(this, socket, securityName);
        connected = true;
        commandThread.start();
    }

    public final boolean isConnected() {
        return connected;
    }

    public final boolean isConnectedTo(String address) {
        return device != null && device.getAddress().equals(address);
    }

    public final String getConnectedAddress() {
        return device != null ? device.getAddress() : null;
    }

    public final String getConnectedDeviceName() {
        return device != null ? device.getName() : null;
    }

    public final boolean sendPacket(byte[] packet, boolean flag) {
        return sendPacketWithCallback(packet, flag, null);
    }

    public final boolean sendPacketWithCallback(byte[] packet, boolean flag, AsyncMessage msg) {
        // The thread is read once into a local because onConnectionLost may null the field between
        // the check and the write.
        CommandThread thread = commandThread;
        return connected && thread != null && thread.write(packet, msg);
    }

    /** アプリ自身による切断。読み込みが終わると msg に通知する。 */
    public final synchronized boolean disconnect(AsyncMessage msg) {
        if (commandThread == null) {
            return false;
        }
        // Setting closing first means the link's end, when it comes, is not reported as a loss;
        // the method returns false when no link thread exists.
        closing = true;
        commandThread.close(msg);
        return true;
    }

    /** 接続が切れた。アプリ自身の切断でなければ通知する。 */
    static void onConnectionLost(ConnectionManager manager) {
        boolean report;
        synchronized (manager) {
            // 前の接続の読み込みスレッドの終了は無視する
            if (Thread.currentThread() instanceof CommandThread && Thread.currentThread() != manager.commandThread) {
                return;
            }
            // Only an unexpected drop is reported: the link must have been up and not closed by
            // the app. The message is sent after leaving the lock.
            report = manager.connected && !manager.closing;
            manager.connected = false;
            manager.commandThread = null;
        }
        if (report) {
            manager.handler.obtainMessage(1, 6, 0).sendToTarget();
        }
    }

    static void onStreamError(ConnectionManager manager) {
        onConnectionLost(manager);
    }

    static void onConnectFailed(ConnectionManager manager) {
        synchronized (manager) {
            manager.connectThread = null;
        }
    }

    /** 機器が応答しなかった (電源オフまたは圏外) */
    public final boolean hasSocketError() {
        // lastError is read once so a concurrent update cannot change it between the null check
        // and the matches; a null value gives false.
        String error = lastError;
        return error != null && (error.equals("Host is down")
                || error.contains("read failed, socket might closed or timeout, read ret"));
    }

    public final boolean clearRecoverableError() {
        if (lastError != null && lastError.contains("Connection is not created")) {
            lastError = "";
            return true;
        }
        return false;
    }

    public final boolean isProfileReady() {
        return a2dpProfile != null;
    }

    /** 切断シーケンス実行中 */
    public final boolean isDisconnecting() {
        return controller.busy;
    }

    public final boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public final synchronized void release(boolean flag) {
        // The receiver is removed only when initialize registered it, and listening is reset so a
        // repeated release skips this step.
        if (listening) {
            context.unregisterReceiver(adapterReceiver);
            listening = false;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (commandThread != null) {
            // closing is set first so the end of the link is not reported to the handler.
            closing = true;
            commandThread.close(null);
        }
        if (adapter != null && a2dpProfile != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            a2dpProfile = null;
        }
    }
}
