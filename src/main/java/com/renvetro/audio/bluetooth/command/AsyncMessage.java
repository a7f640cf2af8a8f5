/*
 * Base for requests that send a packet and then wait until a matching response, a cancel or a
 * timeout, then report the outcome to a ResultListener. A subclass implements send(). The
 * connection side calls onResponse with the received packet ID, which wakes a waiter through this
 * object's monitor. Waiting runs either on the caller thread through waitForResponse, or on a new
 * thread through startAsync and MessageWaitTask. The started flag lets only one of these run until
 * setCallback resets it. After a wait ends without a match, the request is resent while retries
 * remain and no more than 4000 ms have passed since waiting began.
 */
package com.renvetro.audio.bluetooth.command;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.connection.ConnectionManager;
import com.renvetro.audio.bluetooth.timing.AppInfo;

/**
 * 送信メッセージに共通する継承元クラス
 */
public abstract class AsyncMessage {
	// パケット受信待ちを停止する条件になりCallbackに通知するフラグ
	protected volatile boolean finished = false;

	/**
	 * Set by cancel or by a response whose ID does not match expectedId, and passed to
	 * onNoResponse as the canceled flag.
	 */
	protected volatile boolean done = false;

	/**
	 * Keeps a second wait from starting; only the constructor and setCallback clear it.
	 */
	private volatile boolean started;

	/**
	 * 応答として待つコマンドID
	 */
	public int expectedId = 0;

	/**
	 * Wait per attempt in milliseconds; -1 waits with no limit.
	 */
	protected int timeout;

	protected volatile boolean success = false;

	protected String name = "";

	protected ConnectionManager connection;

	protected ResultListener callback;
	/**
	 * Resends still allowed; each resend decrements it.
	 */
	protected byte retries;

	protected int retryDelay = 0;

	/**
	 * Set before each resend so send() can pass the retry state on; ConnectSppMessage hands it to
	 * the connection.
	 */
	protected boolean retryPending = false;

	/**
	 * コンストラクタ
	 *
	 * @param timeout
	 *            応答待ちのタイムアウト(ms) -1で無限に待つ
	 * @param callback
	 *            結果の通知先
	 * @param commandId
	 *            送信するコマンドのID リトライ回数の決定に使う
	 * @param responseId
	 *            このコマンドが何のパケットで応答するのかを設定する
	 * @param retryable
	 *            コマンドをリトライするかどうか
	 * @param delayMills
	 *            リトライ前の待ち時間(ms)
	 */
	public AsyncMessage(int timeout, ResultListener callback, int commandId, int responseId,
			boolean retryable, int delayMills) {
		this.timeout = timeout;
		this.callback = callback;
		this.expectedId = responseId;

		// Retryable command IDs 0, 0x100A and 0x1001 get one resend and any other ID gets two, so
		// a retryable 0x100D request can go out up to three times in all.
		if (retryable) {
			switch (commandId) {
				case 0:
					this.retries = 1;
					break;
				case 0x100A:
					this.retries = 1;
					break;
				case 0x1001:
					this.retries = 1;
					break;
				default:
					this.retries = 2;
					break;
			}
		} else {
			this.retries = 0;
		}


		started = false;
		finished = false;
		done = false;
		this.retryDelay = delayMills;
	}

	/**
	 * Callers pass the time waiting began, not the time of the last send, so resends stop once
	 * 4000 ms have passed overall even if retries remain.
	 */
	static boolean isTimedOut(long timerStart) {
		long elapsed =
				System.currentTimeMillis() - timerStart;
		if (elapsed > 4000L) {
			DebugLog.error();
			return true;
		}
		return false;
	}

	public abstract boolean send();

	/**
	 * A matching ID stores result and sets finished; any other ID sets done. Notifying inside the
	 * lock wakes a thread already in wait().
	 */
	public final void onResponse(int packetId, boolean result) {
		DebugLog.debug();
		synchronized (this) {
			if (packetId == this.expectedId) {
				finished = true;
				success = result;
			} else {
				done = true; // 失敗
				DebugLog.warn();
			}
			this.notify();
		}
	}

	/**
	 * Clears the flags so the same message can be waited on again with the new listener.
	 */
	public final void setCallback(ResultListener callback) {
		this.callback = callback;
		this.started = false;
		this.finished = false;
		this.done = false;
	}

	/**
	 * 同期的に応答を待つ
	 *
	 */
	public final void waitForResponse() {
		// タイムアウト待ち開始時刻を記録
		long timerStart = System.currentTimeMillis();
		if (!started) { // 未実行時に起動
			started = true;

			while (!done) { // キャンセルされるまで繰り返す
				// タイムアウト待ち
				synchronized (this) {
					try {
						// 応答済みでなければ待つ。タイムアウトが-1の場合は無限に待つ
						if (!finished && !done) {
							if (timeout == -1) {
								wait();
							} else {
								wait(timeout);
							}
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				// タイムアウトでない場合はfinishedがtrueになっている
				if (finished) {
					if (callback != null) {
						// 応答受信
						callback.onResponse(success);
					}
					return;
				}

				// Both branches resend after sleeping retryDelay while retries remain within the
				// time window; they differ only in what they log. A failed send or no retries left
				// ends in onNoResponse.
				if (name != null
						&& name.equals("ConnectSppMessage")) {
					// 時間内かつリトライ回数が残っていれば再送する
					if (!isTimedOut(timerStart) && retries > 0) {
						retries--;
						DebugLog.warn(name);
						// sleep
						AppInfo.sleepQuietly(retryDelay);
						// リトライする。結果に関わらず
						retryPending = true;
						if (send()) {
							// A successful resend clears done so the loop waits for the new
							// response.
							done = false;
							continue;
						}
					}

					if (callback != null) {
						callback.onNoResponse(done);
					}
					return;
				} else {
					// 時間内かつリトライ回数が残っていれば再送する
					if (!isTimedOut(timerStart) && retries > 0) {
						retries--;
						DebugLog.warn();
						// sleep
						AppInfo.sleepQuietly(retryDelay);
						// リトライする。結果に関わらず
						retryPending = true;
						if (send()) {
							done = false;
							continue;
						}
					}

					if (callback != null) {
						callback.onNoResponse(done);
					}
					return;
				}
			}
			// Reached only when done was set at the loop check.
			DebugLog.warn();
			if (callback != null) {
				callback.onNoResponse(done);
			}
		}
	}


	/**
	 * startAsync clears finished, so it has to run before send(), or a fast response would be
	 * wiped out.
	 */
	public final void startAsync() {
		if (!started) {
			finished = false;
			started = true;
			MessageWaitTask task =
					new MessageWaitTask(this);

			new Thread(task).start();
		}
	}

	/**
	 * 待ち受けをキャンセルする
	 */
	public final void cancel() {
		DebugLog.debug();
		synchronized (this) {
			done = true;
			notify();
		}
	}
}
