/*
 * Runs one message's wait on its own thread, as started by AsyncMessage.startAsync. It waits on
 * the message's monitor until onResponse or cancel notifies it or the timeout passes. It then
 * reports onResponse with the stored success, resends while retries remain within 4000 ms, or
 * reports onNoResponse with the done flag. It reads and writes the message's fields directly,
 * sharing them with the thread that sends.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;

final class MessageWaitTask implements Runnable {
	private AsyncMessage message;

	MessageWaitTask(AsyncMessage message) {
		this.message = message;
	}

	@Override
	public final void run() {
		// タイムアウト待ち開始時刻を記録
		long timerStart = System.currentTimeMillis();
		// A null callback ends the task without any report.
		while (message.callback != null) {

			// キャンセルされた場合
			if (message.done) {
				DebugLog.warn();
				if (message.callback != null) {
					message.callback.onNoResponse(message.done);
				}
				break;
			}
			synchronized (message) {
				DebugLog.warn();

				// Skips the wait when the response or cancel already arrived, so a notify that
				// came first is not lost.
				if (!message.finished && !message.done) {
					try {
						// タイムアウトが-1の場合は無限に待つ
						if (message.timeout == -1) {
							message.wait();
						} else {
							message.wait(message.timeout);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}

			} // synchronized

			DebugLog.warn();
			// タイムアウトでない場合はfinishedがtrueになっている
			if (message.finished) {
				message.callback.onResponse(message.success);
				break;
			}
			if (message.name != null && message.name.equals("ConnectSppMessage")) {
				// 時間内かつリトライ回数が残っていれば再送する
				if (!AsyncMessage.isTimedOut(timerStart)
						&& message.retries > 0) {
					message.retries--;
					DebugLog.warn();
					// sleep リトライ間隔を操作できる
					AppInfo.sleepQuietly(message.retryDelay);
					// リトライする。結果に関わらず
					message.retryPending = true;
					if (message.send()) {
						// Clears a cancel that came during the attempt, so the next pass waits
						// instead of reporting.
						message.done = false;
						continue;
					}
				}

				if (message.callback != null) {
					message.callback.onNoResponse(message.done);
				}
				return;
			} else {
				// 時間内かつリトライ回数が残っていれば再送する
				if (!AsyncMessage.isTimedOut(timerStart)
						&& message.retries > 0) {
					message.retries--;
					DebugLog.warn();
					// リトライする。結果に関わらず
					message.retryPending = true;
					if (message.send()) {
						message.done = false;
						continue;
					}
					DebugLog.warn();
				}

				if (message.callback != null) {
					message.callback.onNoResponse(message.done);
				}
				return;
			}
		}
	}
}
