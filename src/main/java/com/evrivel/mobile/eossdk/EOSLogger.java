package com.evrivel.mobile.eossdk;

import android.util.Log;

/**
 * EOSLogger
 *
 * Routes log messages to the native log handler and, for some categories,
 * to Android's `logcat`.
 */
public final class EOSLogger {

	/** Logging category associated with this logger instance. */
	final EOSLog.Category category;

	/** Whether this category should explicitly mirror into Android's logcat. */
	private final boolean logToAndroid;

	/** EOSLogger constructor. Categories EOS and OVERLAY also mirror to logcat. */
	public EOSLogger(EOSLog.Category category) {
		this.category = category;
		this.logToAndroid = (category == EOSLog.Category.EOS)
							|| (category == EOSLog.Category.OVERLAY);
	}

	/**
	 * Passes a message to the native log handler.
	 *
	 * @return true if the native log handler handled the output.
	 */
	public static native boolean Log(EOSLog.Category category, EOSLog.Level level, String message);

	private static String categoryTag(EOSLog.Category category) {
		switch (category) {
			case OVERLAY:           return "LogEosOverlay";
			case OVERLAY_INTERNAL:  return "LogOverlayInternal";
			case EOS:               return "LogEos";
			case EOS_INTERNAL:      return "LogEosInternal";
			default:                return "LogEosUnknown";
		}
	}

	/**
	 * Native handling wins. Logcat gets a message only if native code declined it and the category
	 * is EOS or OVERLAY.
	 */
	private void emit(EOSLog.Level level, String message) {
		// Prefer native-side handler if it consumed the message.
		if (Log(category, level, message)) {
			return;
		}
		// Otherwise, optionally mirror to Android logcat for curated categories.
		if (!logToAndroid) {
			return;
		}
		// All categories share one tag and the category goes in as a prefix, e.g. "LogEos:
		// message".
		String tag = "EOSSDK";
		String text = categoryTag(category) + ": " + message;
		switch (level) {
			// VERBOSE maps to debug and VERY_VERBOSE to verbose, one logcat step down each.
			case VERBOSE:       Log.d(tag, text); break;
			case VERY_VERBOSE:  Log.v(tag, text); break;
			case ERROR:         Log.e(tag, text); break;
			case WARNING:       Log.w(tag, text); break;
			case LOG:
			case DISPLAY:       Log.i(tag, text); break;
			// FATAL has no case of its own and is logged here as an error.
			default:            Log.e(tag, text); break;
		}
	}

	public void Log(String message) {
		emit(EOSLog.Level.LOG, message);
	}

	public void Display(String message) {
		emit(EOSLog.Level.DISPLAY, message);
	}

	public void Error(String message) {
		emit(EOSLog.Level.ERROR, message);
	}

	public void Fatal(String message) {
		emit(EOSLog.Level.FATAL, message);
	}

	public void Verbose(String message) {
		emit(EOSLog.Level.VERBOSE, message);
	}

	public void VeryVerbose(String message) {
		emit(EOSLog.Level.VERY_VERBOSE, message);
	}

	public void Warning(String message) {
		emit(EOSLog.Level.WARNING, message);
	}
}
