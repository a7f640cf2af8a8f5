package com.renvetro.audio.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.renvetro.audio.bluetooth.command.AsyncMessage;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CommandThread extends Thread {
    private boolean closed;
    private final InputStream inputStream;
    private ConnectionManager manager;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;
    private long t;
    private volatile AsyncMessage writeCallback;
    private volatile AsyncMessage closeCallback;

    public CommandThread(ConnectionManager connectionmanager, BluetoothSocket bluetoothsocket,
            String s) {
        super();
        manager = connectionmanager;
        closed = false;
        DebugLog.logDebug();
        socket = bluetoothsocket;
        t = System.currentTimeMillis();
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try {
            inputstream = bluetoothsocket.getInputStream();
            outputstream = bluetoothsocket.getOutputStream();
        } catch (IOException ioexception) {
            DebugLog.logError();
            ConnectionManager.onStreamError(connectionmanager);
        }
        inputStream = inputstream;
        outputStream = outputstream;
        closed = false;
        
    }

    public final void close2(AsyncMessage asyncmessage) {
        if (socket == null || closed) {
            DebugLog.logDebug();
            if (asyncmessage != null) {
                asyncmessage.onResponse(0, true);
            } else {
                DebugLog.logDebug();
            }
            return;
        }
        try {
            DebugLog.logDebug();
            closeCallback = asyncmessage;
            socket.close();
            closed = true;
            DebugLog.logDebug();
        } catch (IOException ioexception) {
            DebugLog.logWarn("CommandManager",
                    "close() of command socket failed, %s", ioexception);
        }
        
    }

    public final boolean write(byte[] abyte0, AsyncMessage asyncmessage) {
        boolean flag = false;
        long l = System.currentTimeMillis();
        writeCallback = asyncmessage;
        // keep at least 50 ms between two writes
        if (l - t < 50L) {
            DebugLog.logInfo();
            AppInfo.sleepQuietly(50L - (l - t));
        }
        if (l - t > 3000L) {
            DebugLog.logError();
        }
        if (abyte0 != null) {
            try {
                outputStream.write(abyte0);
                flag = true;
            } catch (IOException ioexception) {
                DebugLog.logError();
                if (closeCallback != null) {
                    closeCallback.onResponse(0, true);
                }
                ConnectionManager.onConnectionLost(manager);
            }
        }
        t = l;
        return flag;
    }

    @Override
	public final void run() {
        DebugLog.logInfo();
        byte abyte0[] = new byte[1024];
        do {
            int bytes;
            try {
                bytes = inputStream.read(abyte0);
                // a completely filled buffer is treated as a broken link
                if (bytes > 1023) {
                    manager.adapter.disable();
                    throw new IOException();
                }
                DebugLog.logVerbose();
                manager.controller.processPacket(abyte0, bytes, writeCallback);
            } catch (IOException ioexception) {
                DebugLog.logError();
                if (closeCallback != null) {
                    closeCallback.onResponse(0, true);
                }
                else if (writeCallback != null) {
                	writeCallback.cancel();
                } else {
                    DebugLog.logError();
                }
                ConnectionManager.onConnectionLost(manager);
                DebugLog.logInfo();
                return;
            }
            AppInfo.sleepQuietly(100L);
        } while (true);
    }
}
