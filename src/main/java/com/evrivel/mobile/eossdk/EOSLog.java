package com.evrivel.mobile.eossdk;

/**
 * The log categories and levels shared with native code, and one logger per category.
 */
public final class EOSLog
{
	public enum Category
	{
		EOS,
		EOS_INTERNAL,
		OVERLAY,
		OVERLAY_INTERNAL,
	}

	public enum Level
	{
		LOG,
		DISPLAY,
		ERROR,
		FATAL,
		VERBOSE,
		VERY_VERBOSE,
		WARNING,
	}

	public static final EOSLogger Eos             = new EOSLogger(Category.EOS);
	public static final EOSLogger EosInternal     = new EOSLogger(Category.EOS_INTERNAL);
	public static final EOSLogger Overlay         = new EOSLogger(Category.OVERLAY);
	public static final EOSLogger OverlayInternal = new EOSLogger(Category.OVERLAY_INTERNAL);

	private EOSLog()
	{
	}

	/**
	 * Keeps secrets (URLs, cookies, scripts, tokens) out of the logs. Only the length is kept, so
	 * log lines can still be told apart.
	 */
	public static String Redact(String text)
	{
		if (text == null)
		{
			return "null";
		}
		return "<redacted, " + text.length() + " chars>";
	}
}
