package com.renvetro.audio.bluetooth.command;

/**
 * Methods run on whichever thread waits for the message, usually the one startAsync creates.
 */
public interface ResultListener {
	/** 応答を受け取れなかった。canceled はキャンセル時 true、タイムアウト時 false */
	void onNoResponse(boolean canceled);

	/** 応答を受け取った。result は応答の結果 */
	void onResponse(boolean result);
}
