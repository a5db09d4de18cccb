/*
 * A thin wrapper over android.util.Log that runs the message through String.format only when
 * arguments are given.
 */
package com.fennelin.locker.util;

import android.util.Log;

/**
 * 日志输出：消息按 String.format 与参数拼接后写入 android.util.Log。
 */
public class Logger {

	public static void verbose(String tag, String format, Object... args) {
		Log.v(tag, format(format, args));
	}

	public static void debug(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void info(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	public static void warn(String tag, String format, Object... args) {
		Log.w(tag, format(format, args));
	}

	public static void error(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	/**
	 * Java picks this overload over the varargs error when the third argument is a Throwable, so
	 * the message is logged unformatted with its stack trace.
	 */
	public static void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	public static void verboseWithThrowable(String tag, Throwable throwable, String format, Object... args) {
		Log.v(tag, format(format, args), throwable);
	}

	private static String format(String format, Object... args) {
		// Without arguments the text is returned as it is, so a literal percent sign in a plain
		// message cannot break formatting.
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			// A format that does not match its arguments is logged raw instead of throwing.
			return format;
		}
	}
}
