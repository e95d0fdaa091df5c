/*
 * Thin wrappers over android.util.Log, plus a log tag taken from a class's simple name.
 */
package com.obvavia.ncstatefair.util;

import android.util.Log;

public final class LogUtils {
	private LogUtils() {
	}

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}
}
