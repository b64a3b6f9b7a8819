package com.evrivel.mobile.eossdk;

/**
 * A script waiting for the page to start before it is evaluated.
 */
final class EOSOverlayQueuedEvaluateJavascript
{
	final long RequestId;
	final boolean bWantsResult;
	final String JavaScript;

	EOSOverlayQueuedEvaluateJavascript(long InRequestId, boolean InWantsResult, String InJavaScript)
	{
		RequestId = InRequestId;
		bWantsResult = InWantsResult;
		JavaScript = InJavaScript;
	}
}
