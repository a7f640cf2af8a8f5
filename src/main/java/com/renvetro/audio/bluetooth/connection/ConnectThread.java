/*
 * Opens an outgoing RFCOMM link to one device on the manager's serial-port UUID and reports the
 * outcome through the manager and an optional callback. The constructor builds a secure or
 * insecure socket. run then blocks in connect and, after a first failure, may build one new socket
 * and try again, so there are at most two attempts. On success the manager's connect-thread slot
 * is cleared under the manager's lock, the socket goes to startConnected, and the callback gets
 * onResponse(1, true). Each failure path calls onConnectFailed and cancels the callback. cancel
 * can be called from another thread to abort a pending connect.
 */
package com.renvetro.audio.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.renvetro.audio.bluetooth.command.AsyncMessage;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.params.LogTimer;
import com.renvetro.audio.bluetooth.timing.AppInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ConnectThread extends Thread {
    private final AsyncMessage callback;
    private final BluetoothDevice device;
    private ConnectionManager manager;
    private String securityName;
    /**
     * Volatile because cancel reads it from another thread while run may replace it with the retry
     * socket.
     */
    private volatile BluetoothSocket socket;
    private final boolean retryDisabled;

    public ConnectThread(ConnectionManager manager, BluetoothDevice device, boolean secure, AsyncMessage callback, boolean retryDisabled){
        super();
        this.manager = manager;
        // Cleared so that lastError only reflects failures of this connection attempt.
        manager.lastError = "";
        this.callback = callback;
        this.device = device;
        securityName = secure ? "Secure" : "Insecure";
        this.retryDisabled = retryDisabled;
        BluetoothSocket bluetoothsocket = null;
        // Discovery is cancelled here and again in run, because an ongoing device scan slows down
        // connect.
        manager.adapter.cancelDiscovery();
        try {
        	if (secure) {
        		bluetoothsocket = device.createRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
        	}
        	else {
        		bluetoothsocket = device.createInsecureRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
        	}
        } catch (IOException e) {
            // A failed creation leaves socket null, and run then reports failure without trying to
            // connect.
            DebugLog.logError();
        }
        socket = bluetoothsocket;
    }

    /**
     * Closing the socket makes a connect blocked in run fail with an IOException, which run then
     * handles like any other failed attempt.
     */
    public final void cancel() {
        DebugLog.logDebug();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ioexception) {
                DebugLog.logError();
            }
        }
    }

    @Override
	public final void run() {
        new LogTimer("BT Connect");
        DebugLog.logInfo();
        setName("ConnectThread" + securityName);
        DebugLog.logError();
        manager.adapter.cancelDiscovery();
        if (socket != null) {
            BluetoothSocket bluetoothsocket = socket;
            int i = 0;
            // i counts attempts: 0 for the first and 1 for the retry. A successful connect leaves
            // the loop through the break below.
            while (i < 2) {
                try {
                    DebugLog.logDebug();
                    bluetoothsocket.connect();
                }
                catch (IOException e) {
                    DebugLog.logError();
                    Throwable throwable = e.getCause();
                    if (throwable != null) {
                        DebugLog.logError();
                        DebugLog.logError();
                        DebugLog.logError();
                        DebugLog.logError();
                    }
                    else {
                        DebugLog.logError();
                        DebugLog.logError();
                    }
                    try {
                        // The failed socket is closed whether or not a retry follows.
                        bluetoothsocket.close();
                    } catch (IOException ioexception) {
                        DebugLog.logError();
                    }
                    // only the first failure is retried, with a freshly created socket
                    retry: if (!retryDisabled && i != 1) {
                        // Even when a retry is allowed, these two messages end the attempt at
                        // once, without the 400 ms wait. Only the second one records the device in
                        // the manager, and only it sets lastError when there is no callback.
                        if (e.getMessage() != null && e.getMessage().equals("Host is down")) {
                            ConnectionManager.onConnectFailed(manager);
                            if (callback != null) {
                                manager.lastError = e.getMessage();
                                DebugLog.logError();
                                callback.cancel();
                            }
                            return;
                        }
                        if (e.getMessage() != null && e.getMessage().contains("Connection is not created")) {
                            manager.lastError = e.getMessage();
                            manager.device = device;
                            ConnectionManager.onConnectFailed(manager);
                            if (callback != null) {
                                DebugLog.logError();
                                callback.cancel();
                            }                            
                            return;
                        }
                        AppInfo.sleepQuietly(400L);
                        // On one specific device model the retry socket comes from the public
                        // insecure service-record call. On other models the
                        // createInsecureRfcommSocket(int) method is looked up by reflection and
                        // invoked with channel 1.
                        if( "L-01D".equals(Build.MODEL) )
                        {
                            try {
                                bluetoothsocket = device.createInsecureRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
                            } catch (IOException ioexception1) {
                                DebugLog.logError();
                                DebugLog.logWarn("CommandManager", "IOException e2 %s", ioexception1);
                                // Breaking out of the labelled block skips the retry and falls
                                // through to the shared failure report below.
                                break retry;
                            }
                        }
                        else
                        {
                            Method method = null;
                            try {
                                method = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { Integer.TYPE });
                            }
                            catch (NoSuchMethodException nosuchmethodexception) {
                                nosuchmethodexception.printStackTrace();
                                break retry;
                            }
                            try {
                                bluetoothsocket = (BluetoothSocket) method.invoke(device, new Object[] { Integer.valueOf(1) });
                            }
                            catch (IllegalArgumentException e2) {
                                e2.printStackTrace();
                                break retry;
                            }
                            catch (IllegalAccessException e2) {
                                e2.printStackTrace();
                                break retry;
                            }
                            catch (InvocationTargetException e2) {
                                e2.printStackTrace();
                                break retry;
                            }
                        }
                        // Publishing the new socket lets cancel close it during the second
                        // attempt.
                        socket = bluetoothsocket;
                        AppInfo.sleepQuietly(100L);
                        i++;
                        continue;
                    }
                    // Reached when retries are disabled, when the second attempt fails, or when
                    // the retry socket could not be built.
                    ConnectionManager.onConnectFailed(manager);
                    if (callback != null) {
                        // lastError is recorded only for these two message kinds; any other
                        // failure leaves it as it was.
                        if ("Host is down".equals(e.getMessage())) {
                            manager.lastError = e.getMessage();
                            DebugLog.logError();
                        } else if (e.getMessage() != null && e.getMessage().contains("read failed, socket might closed or timeout, read ret")) {
                            manager.lastError = e.getMessage();
                            DebugLog.logError();
                        }
                        callback.cancel();
                    }

                    return;
                }
                break;
            }

            // The manager's slot for this thread is cleared while holding the manager's monitor,
            // before the socket is passed on.
            synchronized (manager) {
                ConnectionManager.setConnectThread(manager, null);
            }
            DebugLog.logDebug();
            // The callback is answered only after startConnected returns.
            manager.startConnected(bluetoothsocket, device, securityName, false);
            if (callback != null) {
                callback.onResponse(1, true);
            }
        } else {
            DebugLog.logVerbose();
            ConnectionManager.onConnectFailed(manager);
            if (callback != null) {
                callback.cancel();
            }
        }
    }
}
