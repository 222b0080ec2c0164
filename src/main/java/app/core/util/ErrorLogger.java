/*
 * Writes caught exceptions and errors, with their stack traces, to the error log under one tag.
 */
package app.core.util;

import android.util.Log;

/**
 * Logs what the screens catch.
 */
public class ErrorLogger {
	private static final String TAG = "TechNews";

	public static void logException(Exception ex) {
		Log.e(TAG, "Exception", ex);
	}

	public static void logError(Error e) {
		Log.e(TAG, "Error", e);
	}
}
