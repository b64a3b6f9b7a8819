package com.evrivel.mobile.eossdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

//-----------------------------------------------------------------------------
public final class EOSOverlayWidgetManager
{
	/**
	 * Both maps are touched by callers and by tasks posted to the UI thread, so they are
	 * concurrent maps.
	 */
	private final ConcurrentHashMap<EOSOverlayId, EOSOverlayBrowser>  browsersById        = new ConcurrentHashMap<>();
	/**
	 * The counter starts at 0, and getAndIncrement gives each caller a distinct id.
	 */
	private final AtomicLong                                          callbackIdCounter   = new AtomicLong();
	private final ConcurrentHashMap<Long, EOSOverlayId>               overlayIdsByCallback = new ConcurrentHashMap<>();

	private EOSOverlayBrowser createBrowser(EOSOverlayId InOverlayId, String url, String javaScript, EOSOverlayWebviewDisplaySettings displaySettings)
	{
		// Only one browser is kept per id. An existing one is ended and unregistered first;
		// otherwise RegisterBrowser's putIfAbsent would fail.
		EOSOverlayBrowser browser = FindBrowser(InOverlayId);
		if (browser != null)
		{
			EOSLog.Overlay.Warning(InOverlayId + " EOSOverlayWidgetManager.NewBrowser, Received LoadURL request with browser already open. Closing existing browser, URL: " + EOSLog.Redact(url));
			browser.EndWebview(false);
			UnregisterBrowser(browser);
		}

		browser = new EOSOverlayBrowser(EOSSDK.GetActivity(), InOverlayId, javaScript, displaySettings);
		// The new browser is returned and loaded even when registration fails, but FindBrowser
		// will not return it.
		if (!RegisterBrowser(browser, InOverlayId))
		{
			EOSLog.Overlay.Error(InOverlayId + " EOSOverlayWidgetManager.NewBrowser, Failed to create new Browser");
		}

		return browser;
	}

	/**
	 * This returns Void, and the other run methods return Boolean, so they can be wrapped as
	 * Callables in a FutureTask.
	 */
	private Void closeBrowser(EOSOverlayId InId)
	{
		final EOSOverlayBrowser browser = FindBrowser(InId);
		if (browser == null)
		{
			EOSLog.Overlay.Warning(InId + " EOSOverlayWidgetManager.EndWebview, No such browser can be found");
			return null;
		}

		browser.EndWebview(false);

		this.UnregisterBrowser(browser);

		return null;
	}

	private Boolean runEvaluateJs(EOSOverlayId inId, long requestId, String jsFunction)
	{
		final EOSOverlayBrowser browser = FindBrowser(inId);
		if (browser == null)
		{
			EOSLog.Overlay.Warning(inId + " EOSOverlayWidgetManager.EvaluateJS, Eval JS Failed because no such browser can be found, RequestId: " + requestId);
			return false;
		}

		return browser.EvaluateJS(requestId, true, jsFunction);
	}

	private Boolean runInvokeCallback(long inCallbackId, long inInstanceId, String jsonReturnValue,
									  boolean inIsSuccess)
	{
		// The mapping is removed on lookup, so each callback id can be invoked at most once. A
		// mismatched InstanceId below still uses it up.
		final EOSOverlayId overlayId = RetrieveOverlayIdForCallback(inCallbackId);
		if (overlayId == null)
		{
			EOSLog.Overlay.Warning(EOSOverlayId.UnknownBrowserIdString(inInstanceId)
								   + "EOSOverlayWidgetManager.InvokeJavascriptCallback, No such callback can be found, CallbackId: "
								   + inCallbackId
			);
			return false;
		}

		if (overlayId.InstanceId != inInstanceId)
		{
			EOSLog.Overlay.Warning(
					EOSOverlayId.UnknownBrowserIdString(inInstanceId)
					+ "EOSOverlayWidgetManager.InvokeJavascriptCallback, Mismatch between stored InstanceId and calling InstanceId, Stored OverlayId: "
					+ overlayId + ", CallbackId: " + inCallbackId
			);
			return false;
		}

		final EOSOverlayBrowser browser = FindBrowser(overlayId);
		if (browser == null)
		{
			EOSLog.Overlay.Warning(overlayId + " EOSOverlayWidgetManager.InvokeJavascriptCallback, No such browser can be found");
			return false;
		}

		return browser.InvokeJavascriptCallback(jsonReturnValue, inCallbackId, inIsSuccess);
	}

	private Void runLoadUrl(EOSOverlayId overlayId, String url, String javaScript,
						EOSOverlayWebviewDisplaySettings displaySettings, String[] cookies)
	{
		final EOSOverlayBrowser browser = createBrowser(overlayId, url, javaScript, displaySettings);
		browser.LoadURL(url, cookies, displaySettings);
		return null;
	}

	/**
	 * Close an embedded browser for the given EOSOverlayId.
	 *
	 * @param InId              id associated with the request
	 * @param InUserData        the caller's user data, not used
	 */
	public void EndWebview(EOSOverlayId InId, long InUserData)
	{
		// The close runs on the UI thread, and this call returns without waiting. The task's
		// result, or any exception it throws, stays in the FutureTask and is never read.
		final FutureTask<Void> future = new FutureTask<Void>(() -> closeBrowser(InId));
		EOSSDK.GetActivity().runOnUiThread(future);
	}

	/**
	 * Run string JS on an embedded browser for the given EOSOverlayId.
	 *
	 * @param inId              id associated with the request
	 * @param requestId         id for the request
	 * @param jsFunction        JS String to run
	 */
	public void EvaluateJS(EOSOverlayId inId, long requestId, String jsFunction)
	{
		final FutureTask<Boolean> future = new FutureTask<Boolean>(() -> runEvaluateJs(inId, requestId, jsFunction));
		EOSSDK.GetActivity().runOnUiThread(future);
	}

	/**
	 * Find an active browser for the given EOSOverlayId.
	 *
	 * @param InId id to find the associated browser for
	 * @return browser found for the provided id, or null if none can be found
	 */
	@Nullable
	public EOSOverlayBrowser FindBrowser(EOSOverlayId InId)
	{
		// Returns null for unknown ids and for ids whose browser has been unregistered.
		return this.browsersById.get(InId);
	}

	/**
	 * Return the current display settings for the browser associated with the given EOSOverlayId.
	 */
	@Nullable
	public EOSOverlayWebviewDisplaySettings GetDisplaySettings(EOSOverlayId InId)
	{
		final EOSOverlayBrowser browser = FindBrowser(InId);
		if (browser == null)
		{
			EOSLog.Overlay.Warning(InId + " EOSOverlayWidgetManager.GetDisplaySettings, No such browser can be found");
			return null;
		}

		return browser.GetDisplaySettings();
	}

	/**
	 * Get the next Javascript callback ID.
	 */
	public long GetNextJavascriptCallbackId()
	{
		return this.callbackIdCounter.getAndIncrement();
	}

	/**
	 * Invoke a Javascript callback on the browser registered for the given callback ID.
	 *
	 * @param inRetVal          return value passed to the callback
	 * @param inInstanceId      InstanceId of the caller, must match the stored EOSOverlayId
	 * @param inCallbackId      callback ID to run the call for
	 * @param inIsSuccess       success flag passed on to the browser
	 */
	public void InvokeJavascriptCallback(String inRetVal, long inInstanceId, long inCallbackId, boolean inIsSuccess)
	{
		// Argument order changes here: runInvokeCallback takes the callback id first and the
		// return value third.
		final FutureTask<Boolean> future = new FutureTask<Boolean>(() -> runInvokeCallback(inCallbackId, inInstanceId, inRetVal,
																				   inIsSuccess));
		EOSSDK.GetActivity().runOnUiThread(future);
	}

	/**
	 * Load a URL within an embedded browser for the given EOSOverlayId.
	 *
	 * @param overlayId             id associated with the request
	 * @param url                   URL to load
	 * @param cookies               cookies to set before the URL loads
	 * @param javaScript            JavaScript to run when the page starts
	 * @param displaySettings       display settings, defaults are used if null
	 */
	public void LoadURL(EOSOverlayId overlayId, String url, String[] cookies,
						String javaScript, @Nullable EOSOverlayWebviewDisplaySettings displaySettings)
	{
		if (displaySettings == null)
		{
			EOSLog.Overlay.Warning(overlayId + " EOSOverlayWidgetManager.LoadURL: no DisplaySettings, creating default ones instead");
		}

		// Null settings are replaced before posting, so runLoadUrl always gets settings. Non-null
		// settings are passed on as the same object, not copied.
		EOSOverlayWebviewDisplaySettings displaySettingsOrDefault = ((displaySettings != null) ? displaySettings : new EOSOverlayWebviewDisplaySettings());

		final FutureTask<Void> future = new FutureTask<Void>(() -> runLoadUrl(overlayId, url, javaScript, displaySettingsOrDefault,
																			  cookies));
		EOSSDK.GetActivity().runOnUiThread(future);
	}

	/**
	 * Execute a function in Javascript from native.
	 *
	 * @param InId         id associated with the request
	 * @param inCallbackId callback ID to run the call for
	 * @param InFunction   JSfunction to call
	 */
	public void OnExecuteJavascriptFunction(EOSOverlayId InId, long inCallbackId, String InFunction)
	{
		// A callback id that is already stored fails putIfAbsent, and the function is then not
		// forwarded at all.
		if (!StoreOverlayIdForCallback(InId, inCallbackId))
		{
			EOSLog.Overlay.Error(InId + " EOSOverlayWidgetManager.OnExecuteJavascriptFunction, StoreOverlayIdForCallback failed, CallbackId: "
								 + inCallbackId + ", \n" + Log.getStackTraceString(new Exception()));
			return;
		}

		EOSOverlay.OnExecuteJavascriptFunction(InId.InstanceId, inCallbackId, InFunction);
	}

	/**
	 * Register a browser for an embedded browser.
	 *
	 * @param browser browser to register
	 * @param InId    id to use when registering the browser
	 *
	 * @return true if the operation was successful, otherwise false
	 */
	public boolean RegisterBrowser(@NonNull EOSOverlayBrowser browser, EOSOverlayId InId)
	{
		// Returns false if the id is already registered; the existing browser is kept in that
		// case.
		return this.browsersById.putIfAbsent(InId, browser) == null;
	}

	/**
	 * Attempt to retrieve an associated overlay id for the provided callback id, will
	 * remove from the id map if found.
	 *
	 * @param inCallbackId callback to find an associated EOSOverlayId
	 * @return the found associated EOSOverlayId, or null
	 */
	@Nullable
	public EOSOverlayId RetrieveOverlayIdForCallback(long inCallbackId)
	{
		return this.overlayIdsByCallback.remove(inCallbackId);
	}

	/**
	 * Apply new display settings to the browser associated with the given EOSOverlayId.
	 */
	public boolean SetDisplaySettings(EOSOverlayId InId, @Nullable EOSOverlayWebviewDisplaySettings newDisplaySettings)
	{
		// Defaults replace null settings, but they are applied only if a browser is found.
		if (newDisplaySettings == null)
		{
			EOSLog.Overlay.Warning(InId + " EOSOverlayWidgetManager.SetDisplaySettings: no DisplaySettings, creating default ones instead");
			newDisplaySettings = new EOSOverlayWebviewDisplaySettings();
		}

		final EOSOverlayBrowser browser = FindBrowser(InId);
		if (browser == null)
		{
			EOSLog.Overlay.Warning(InId + " EOSOverlayWidgetManager.SetDisplaySettings, No such browser can be found");
			return false;
		}

		browser.SetDisplaySettings(newDisplaySettings);
		return true;
	}

	/**
	 * Store an overlay id for a given callback to allow callbacks for the associated browser
	 * to be executed.
	 *
	 * @param InId         id to store for later reference
	 * @param inCallbackId callback to use for the id
	 *
	 * @return true if the operation was successful, otherwise false
	 */
	public boolean StoreOverlayIdForCallback(EOSOverlayId InId, long inCallbackId)
	{
		return this.overlayIdsByCallback.putIfAbsent(inCallbackId, InId) == null;
	}

	/**
	 * Remove the browser associated with the provided browser.
	 *
	 * @param browser browser to remove
	 * @return true if the operation was successful, otherwise false
	 */
	public boolean UnregisterBrowser(@NonNull EOSOverlayBrowser browser)
	{
		// Removal uses the browser's own OverlayId, not the id passed to RegisterBrowser.
		return this.browsersById.remove(browser.OverlayId) != null;
	}
}
