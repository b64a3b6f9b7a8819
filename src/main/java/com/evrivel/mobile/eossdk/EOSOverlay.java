/*
 * Static entry points for native code. Each takes an instance id and a browser id, wraps them in
 * an EOSOverlayId, and forwards the call to one shared widget manager. The native methods run the
 * other way, reporting load results, browser status, JavaScript function calls and evaluation
 * results back to native code. The launch-enable flag is kept in EOSPreferences rather than in
 * this class.
 */
package com.evrivel.mobile.eossdk;

import androidx.annotation.Nullable;

public final class EOSOverlay {

	/**
	 * Values passed to OnBrowserStatusChange; EOSOverlayBrowser reports CLOSED or CRASHED when its
	 * webview is ended.
	 */
	public enum BrowserStatus {
		BEGIN_LOAD,
		END_LOAD,
		LOAD_ERROR,
		CLOSED,
		CRASHED,
	}
	/**
	 * The single manager shared by every static call here, which routes each request to an overlay
	 * by its id.
	 */
	public static final EOSOverlayWidgetManager WidgetManager = new EOSOverlayWidgetManager();

	/**
	 * Reads and writes a stored preference through EOSPreferences and keeps no state of its own.
	 */
	public static boolean GetEnabledForNextLaunch()
	{
		return EOSPreferences.GetEnabledForNextLaunch();
	}

	public static void SetEnabledForNextLaunch(boolean bEnabled)
	{
		EOSPreferences.SetEnabledForNextLaunch(bEnabled);
	}


	public static void LoadURL(final long InstanceId,
							   final long BrowserId,
							   final String URL,
							   final String[] Cookies,
							   final String JavaScript,
							   @Nullable final EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		final EOSOverlayId OverlayId = new EOSOverlayId(InstanceId, BrowserId);
		WidgetManager.LoadURL(OverlayId, URL, Cookies, JavaScript, DisplaySettings);
	}

	public static void EndWebview(final long InstanceId, final long BrowserId, long UserData)
	{
		final EOSOverlayId OverlayId = new EOSOverlayId(InstanceId, BrowserId);
		WidgetManager.EndWebview(OverlayId, UserData);
	}

	public static boolean SetDisplaySettings(final long InstanceId,
										  final long BrowserId,
										  @Nullable final EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		final EOSOverlayId OverlayId = new EOSOverlayId(InstanceId, BrowserId);
		return WidgetManager.SetDisplaySettings(OverlayId, DisplaySettings);
	}

	@Nullable
	public static EOSOverlayWebviewDisplaySettings GetDisplaySettings(long InstanceId, long BrowserId)
	{
		final EOSOverlayId OverlayId = new EOSOverlayId(InstanceId, BrowserId);
		return WidgetManager.GetDisplaySettings(OverlayId);
	}

	public static void EvaluateJS(final long InstanceId, final long BrowserId, long RequestId, String Javascript)
	{
		final EOSOverlayId OverlayId = new EOSOverlayId(InstanceId, BrowserId);
		WidgetManager.EvaluateJS(OverlayId, RequestId, Javascript);
	}

	/**
	 * Unlike the other calls, this one takes no browser id; the manager receives the instance id
	 * and request id unchanged.
	 */
	public static void InvokeJavascriptCallback(String CallbackResponseJson, long InstanceId, long RequestId, boolean IsSuccess)
	{
		WidgetManager.InvokeJavascriptCallback(CallbackResponseJson, InstanceId, RequestId, IsSuccess);
	}

	/**
	 * Reports to native code whether a LoadURL request succeeded.
	 */
	public static native void OnLoadURL(long InstanceId, long BrowserId, boolean Result);

	/**
	 * Reports a browser status change (see BrowserStatus) to native code.
	 */
	public static native void OnBrowserStatusChange(long InstanceId, long BrowserId, BrowserStatus BrowserStatus);

	/**
	 * Native callback that carries a request id and a JSON argument string, and no browser id.
	 */
	public static native void OnExecuteJavascriptFunction(long InstanceId, long RequestId, String FunctionArgsJson);

	/**
	 * Reports the result of a JavaScript evaluation to native code.
	 */
	public static native void OnEvaluateJavascriptResult(long InstanceId, long BrowserId, long RequestId, String JavascriptResult);
}
