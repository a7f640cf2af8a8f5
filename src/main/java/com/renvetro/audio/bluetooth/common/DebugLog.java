/*
 * Writes one android.util.Log line per call, and only while the static enabled flag is set. The
 * line holds the class and method that called the public logging method, followed by any values
 * given. Each public method hands straight to print with a level and the fixed tag, unless the
 * caller passes a tag.
 */
package com.renvetro.audio.bluetooth.common;

import android.util.Log;

/**
 * デバッグログ出力
 *
 * enabled の間だけ、呼び出し元のメソッド名と渡された値を android.util.Log へ 1 行出力する。
 */
public final class DebugLog {
	/** ログ出力の有無 */
	public static boolean enabled = false;

	private static final String TAG = "JACBR2";

	private DebugLog() {
	}

	/**
	 * Frame [2] is right only because each public method calls print directly; a public method
	 * that went through another one would log itself as the caller.
	 */
	private static void print(int level, String tag, Object... values) {
		if (enabled) {
			// [0] print, [1] 公開メソッド, [2] 呼び出し元
			StackTraceElement caller = new Throwable().getStackTrace()[2];
			StringBuilder line = new StringBuilder(caller.getClassName()).append('.').append(caller.getMethodName());
			for (Object value : values) {
				line.append(' ').append(value);
			}
			Log.println(level, tag, line.toString());
		}
	}

	public static void trace() {
		print(Log.VERBOSE, TAG);
	}

	public static void trace(Object value) {
		print(Log.VERBOSE, TAG, value);
	}

	public static void traceState() {
		print(Log.VERBOSE, TAG);
	}

	public static void enter() {
		print(Log.VERBOSE, TAG);
	}

	public static void verbose() {
		print(Log.VERBOSE, TAG);
	}

	public static void debug() {
		print(Log.DEBUG, TAG);
	}

	public static void info() {
		print(Log.INFO, TAG);
	}

	public static void warn() {
		print(Log.WARN, TAG);
	}

	public static void warn(String message) {
		print(Log.WARN, TAG, message);
	}

	public static void error() {
		print(Log.ERROR, TAG);
	}

	/**
	 * The throwable is appended by its toString, so the line carries its class and message but no
	 * stack trace.
	 */
	public static void error(String tag, String message, Throwable e) {
		print(Log.ERROR, tag, message, e);
	}

	public static void logVerbose() {
		print(Log.VERBOSE, TAG);
	}

	public static void logDebug() {
		print(Log.DEBUG, TAG);
	}

	public static void logInfo() {
		print(Log.INFO, TAG);
	}

	public static void logWarn(String tag, String format, Object... args) {
		// String.format runs before enabled is checked, so format and args must match even with
		// logging off.
		print(Log.WARN, tag, String.format(format, args));
	}

	public static void logError() {
		print(Log.ERROR, TAG);
	}
}
