/*
 * Polling loop that queues a current-info request on the controller, then waits until
 * ThreadStopCallback wakes it on a response or destroy stops it. Each cycle takes at least 200 ms.
 * The loop ends with callback.onResponse(true) once the controller mode is not 1, or with
 * onNoResponse(true) after 8000 ms in total or when the controller reports no connection. A poll
 * with no response stops the loop and reaches the callback as onResponse(false) through
 * ThreadStopCallback.
 */
package com.renvetro.audio.bluetooth.connection;

import com.renvetro.audio.bluetooth.command.ResultListener;
import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

/**
 * ポーリングスレッド
 */
public final class PollingThread extends Thread {
	/**
	 * 通信コントローラ
	 */
	private BluetoothController controller;

	/**
	 * 結果通知リスナ
	 */
	final ResultListener callback;

	/**
	 * True only while run is inside its wait block, so destroy notifies only when there may be a
	 * waiter.
	 */
	private volatile boolean waiting = false;

	/**
	 * Records a wakeUp that came before run began waiting, so run skips the wait instead of
	 * missing it.
	 */
	private volatile boolean pending = false;

	/**
	 * スレッド停止が要求されているかどうか
	 */
	private volatile boolean stopped = false;

	public PollingThread(BluetoothController controller, ResultListener result) {
		this.controller = controller;
		callback = result;
	}

	/**
	 * Notifying inside the lock pairs with the wait in run.
	 */
	public final void wakeUp() {
		DebugLog.info();
		synchronized (this) {
			pending = true;
			notify();
		}
	}

	/**
	 * スレッド停止要求
	 */
	public final void destroy() { // 停止
		DebugLog.info();

		stopped = true;
		if (waiting) {
			synchronized (this) {
				DebugLog.info();
				notify();
			}
		}
		waiting = false;
		pending = false;
	}

	@Override
	public final void run() {
		boolean isActive;

		long startTime = System.currentTimeMillis(); // KeepAliveの累計時間計測

		DebugLog.info();

		ResultListener threadResult = new ThreadStopCallback(this);

		// 停止要求があるまで繰り返す
		while (!stopped) {
			// send request
			DebugLog.info();
			// One request per cycle; threadResult wakes this thread when the response arrives.
			controller.queueCurrentInfo(threadResult);

			// 最低200msの間隔を空ける
			long start = System.currentTimeMillis();
			DebugLog.info();
			synchronized (this) {
				waiting = true;
				try {
					// 停止されておらず、応答もまだなければ
					if (!stopped && !pending) {
						DebugLog.info();
						wait();
					} else {
						DebugLog.info();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting = false;
				pending = false;
			}
			long end = System.currentTimeMillis();

			// Example: a response after 50 ms adds a 150 ms sleep, so polls are at least 200 ms
			// apart.
			if ((end - start) < 200L) {
				AppInfo.sleepQuietly(200L - (end - start));
			}

			// 接続状態をチェック
			isActive = controller.status.getMode() == 1;

			if (!isActive) {
				// 接続状態でない場合
				DebugLog.debug();
				DebugLog.info();
				callback.onResponse(true);
				break;
			}

			// 8秒経過したら強制切断
			if (System.currentTimeMillis() - startTime > 8000L) {
				DebugLog.info();

				// コールバックに切断通知
				callback.onNoResponse(true);
				break;
			}

			if (!controller.isConnected()) {
				// デバイスがない場合
				DebugLog.error();
				callback.onNoResponse(true);
				break;
			}
		}
		DebugLog.info();
	}
}
