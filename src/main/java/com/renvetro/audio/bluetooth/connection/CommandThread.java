/*
 * Owns one connected RFCOMM socket. The thread's run loop reads replies and hands them to the
 * manager's controller, while other threads send commands through write and end the link through
 * close. Both callbacks are volatile because callers on other threads set them and the loop reads
 * them. write stores its callback first so the loop can pass it to processPacket with the reply.
 * Closing the socket makes the blocked read throw, and the loop then answers closeCallback or
 * cancels writeCallback before telling the manager the connection is lost.
 */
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
    private long lastWrite;
    private volatile AsyncMessage writeCallback;
    private volatile AsyncMessage closeCallback;

    public CommandThread(ConnectionManager manager, BluetoothSocket socket,
            String securityName) {
        super();
        this.manager = manager;
        closed = false;
        DebugLog.logDebug();
        this.socket = socket;
        lastWrite = System.currentTimeMillis();
        InputStream inputstream = null;
        OutputStream outputstream = null;
        // If a stream cannot be obtained, any stream not yet fetched stays null and the manager is
        // told of the stream error. The final fields are filled through the locals so they are
        // assigned exactly once on both paths.
        try {
            inputstream = socket.getInputStream();
            outputstream = socket.getOutputStream();
        } catch (IOException ioexception) {
            DebugLog.logError();
            ConnectionManager.onStreamError(manager);
        }
        inputStream = inputstream;
        outputStream = outputstream;
        closed = false;
        
    }

    /**
     * With no socket, or after an earlier successful close, the callback is answered at once with
     * (0, true). Otherwise it is kept for the read loop, which calls it once the closed socket
     * makes read fail. If socket.close throws, closed stays false, so a later call tries again.
     */
    public final void close(AsyncMessage callback) {
        if (socket == null || closed) {
            DebugLog.logDebug();
            if (callback != null) {
                callback.onResponse(0, true);
            } else {
                DebugLog.logDebug();
            }
            return;
        }
        try {
            DebugLog.logDebug();
            closeCallback = callback;
            socket.close();
            closed = true;
            DebugLog.logDebug();
        } catch (IOException ioexception) {
            DebugLog.logWarn("CommandManager",
                    "close() of command socket failed, %s", ioexception);
        }
        
    }

    public final boolean write(byte[] packet, AsyncMessage callback) {
        boolean written = false;
        long now = System.currentTimeMillis();
        writeCallback = callback;
        // keep at least 50 ms between two writes
        if (now - lastWrite < 50L) {
            DebugLog.logInfo();
            // Sleeps only the remainder of the gap: a write 20 ms after the previous one waits 30
            // ms.
            AppInfo.sleepQuietly(50L - (now - lastWrite));
        }
        // A gap over three seconds is only logged; the write still goes ahead.
        if (now - lastWrite > 3000L) {
            DebugLog.logError();
        }
        if (packet != null) {
            try {
                outputStream.write(packet);
                written = true;
            } catch (IOException ioexception) {
                DebugLog.logError();
                if (closeCallback != null) {
                    closeCallback.onResponse(0, true);
                }
                ConnectionManager.onConnectionLost(manager);
            }
        }
        // A null packet writes nothing and returns false, but still updates lastWrite.
        lastWrite = now;
        return written;
    }

    @Override
	public final void run() {
        DebugLog.logInfo();
        // Each read delivers at most 1024 bytes, and processPacket gets the count actually read.
        // The loop pauses 100 ms between reads.
        byte[] buffer = new byte[1024];
        do {
            int bytes;
            try {
                bytes = inputStream.read(buffer);
                // a completely filled buffer is treated as a broken link
                if (bytes > 1023) {
                    manager.adapter.disable();
                    throw new IOException();
                }
                DebugLog.logVerbose();
                manager.controller.processPacket(buffer, bytes, writeCallback);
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
