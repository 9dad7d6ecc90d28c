package com.tordaren.uitoolkit2;

import android.util.Log;

/**
 * The toolkit's log, written to the Android log.
 */
public class Logger {
	private static final String TAG = "uitoolkit2";

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logError(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
