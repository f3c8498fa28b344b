/*
 * Forwards each call to android.util.Log at the same level and with the same tag, but first passes
 * the message through text; the private constructor leaves only the static methods.
 */
package com.calteren.wamiAPP.log;

/**
 * Wrapper of android.util.Log that also takes a null message, as callers often pass
 * exception.getMessage().
 */
public final class Log {

	private Log() {
	}

	/**
	 * android.util.Log throws on a null message, so null becomes the string "null".
	 */
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, text(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, text(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, text(msg));
	}

	public static void wtf(String tag, String msg) {
		android.util.Log.wtf(tag, text(msg));
	}
}
