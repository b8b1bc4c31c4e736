/*
 * writes debug messages, with or without an exception's stack trace, to the Android log under one
 * fixed tag
 */
package valmeMex.valmeMex.helpers;

import android.util.Log;

public class Logger {
	private static final String TAG = "valmeMex";

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logDebugException(String message, Exception e) {
		Log.d(TAG, message, e);
	}
}
