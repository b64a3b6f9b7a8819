package com.evrivel.mobile.eossdk;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

/**
 * The bridge object that page scripts reach as "eosBridgeJs".
 */
public class EOSOverlayJavascriptInterface
{
	private final EOSOverlayId overlayId;

	public EOSOverlayJavascriptInterface(@NonNull EOSOverlayId InId)
	{
		overlayId = InId;
	}

	/**
	 * Hands a function call from the page to native code. The returned callback id comes back to
	 * the page in window.__eos_detail__.resolveBridgePromise once native code answers.
	 */
	@JavascriptInterface
	public long executeFunction(String FunctionArgsJson)
	{
		final long callbackId = EOSOverlay.WidgetManager.GetNextJavascriptCallbackId();
		EOSLog.OverlayInternal.VeryVerbose(overlayId + " EOSOverlayJavascriptInterface.executeFunction, CallbackId: " + callbackId
										   + ", FunctionArgsJson: " + EOSLog.Redact(FunctionArgsJson));
		EOSOverlay.WidgetManager.OnExecuteJavascriptFunction(overlayId, callbackId, FunctionArgsJson);
		return callbackId;
	}
}
