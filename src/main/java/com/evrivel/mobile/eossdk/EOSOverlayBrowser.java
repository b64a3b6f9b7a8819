/*
 * Builds and drives one overlay WebView placed over the activity's root view, together with a
 * background, a loading bar and a close button. Loading runs as a chain of callbacks: clear all
 * cookies, set the given cookies, store and apply the display settings, report success to native
 * code, then load the URL. JavaScript submitted before the page starts loading is queued,
 * beginning with the constructor's script, and is run in order on the first onPageStarted.
 * EndWebview tears the views down and reports CLOSED or CRASHED; after that, calls that need the
 * WebView return false.
 */
package com.evrivel.mobile.eossdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class EOSOverlayBrowser implements EOSOverlayWebViewClientDelegate {
	/**
	 * EOS Overlay Id used to communicate with native side.
	 */
	@NonNull
	public final EOSOverlayId OverlayId;

	/**
	 * Scripts held until the first page start; the constructor's script is first, with request id
	 * 0 and no result wanted.
	 */
	private final ArrayList<EOSOverlayQueuedEvaluateJavascript> queuedJavascript = new ArrayList<>();
	private EOSOverlayBackground background;
	private EOSOverlayWebView webView;
	private EOSOverlayLoadingBar loadingBar;
	private EOSOverlayClosedButton closeButton;

	/**
	 * Holds the latest settings set from any thread, so GetDisplaySettings returns the last value
	 * set even before the UI thread has applied it.
	 */
	private final AtomicReference<EOSOverlayWebviewDisplaySettings> displaySettings;

	/**
	 * Becomes true on the first onPageStarted and is never reset, so scripts sent during later
	 * page loads are evaluated at once.
	 */
	private boolean readyToEvaluate;
	/**
	 * Set from the settings when a load succeeds, and decides whether the loading bar is shown.
	 */
	private boolean visible = false;


	/** Constructor */
	@SuppressLint("SetJavaScriptEnabled")
	public EOSOverlayBrowser(@NonNull final Activity activity,
							 @NonNull final EOSOverlayId InOverlayId,
							 @NonNull final String JavaScript,
							 @Nullable final EOSOverlayWebviewDisplaySettings InDisplaySettings)
	{

		displaySettings = new AtomicReference<>(new EOSOverlayWebviewDisplaySettings());
		EOSLog.OverlayInternal.VeryVerbose(InOverlayId + " EOSOverlayBrowser() (Data), JavaScript: " + EOSLog.Redact(JavaScript));
		OverlayId = InOverlayId;
		// Queued rather than run, because the WebView has no page yet; it runs when onPageStarted
		// empties the queue.
		queuedJavascript.add(new EOSOverlayQueuedEvaluateJavascript(0, false, JavaScript));


		// The overlay views are added to the window's root view, so they sit above the activity's
		// content.
		final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
		this.background = new EOSOverlayBackground(activity, rootView);

		WebView.setWebContentsDebuggingEnabled(false);

		this.webView = new EOSOverlayWebView(activity, InOverlayId);

		{
			// Pages reach the bridge object under the name eosBridgeJs.
			webView.addJavascriptInterface(new EOSOverlayJavascriptInterface(InOverlayId), "eosBridgeJs");

			WebSettings settings = webView.getSettings();
			// Appends a space and EOSSDK.EOSUserAgent to the platform's default agent string.
			settings.setUserAgentString(WebSettings.getDefaultUserAgent(activity) + String.format(" %s", EOSSDK.EOSUserAgent));
			settings.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new EOSOverlayWebChromeClient(InOverlayId));
			webView.setWebViewClient(new EOSOverlayWebViewClient(InOverlayId, this));
			// A transparent background lets views behind the WebView show through.
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setDomStorageEnabled(true);

			webView.setOutlineProvider(null);

			// Starts hidden and non-interactive until display settings make it visible.
			SetVisibility(webView, false);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.addView(webView, flp);
		}

		// The inset listener is installed only when the settings given at construction ask for the
		// safe area; later settings neither add nor remove it.
		if (InDisplaySettings != null && InDisplaySettings.bUseSafeArea) {
			ViewCompat.setOnApplyWindowInsetsListener(this.webView, (v, windowInsets) -> applySafeAreaInsets(activity, v, windowInsets));
		}

		this.webView.invalidate();

		loadingBar = new EOSOverlayLoadingBar(activity, rootView);
		// Raises the loading bar above the WebView that was just added.
		loadingBar.bringToFront();

		// A failure here leaves closeButton null, and the later code that uses it checks for null
		// first.
		try
		{
			closeButton = new EOSOverlayClosedButton(activity, rootView, this);
		}
		catch (Exception e)
		{
			EOSLog.Overlay.Error(InOverlayId + " EOSOverlayBrowser close button error " + e);
		}
	}

	/**
	 * Looks up the system navigation bar height by resource name for the given orientation, and
	 * returns 0 when the platform defines no such resource.
	 */
	private int getNavigationBarHeight(Context context, int orientation)
	{
		Resources resources = context.getResources();

		String navBarResourceName = orientation == Configuration.ORIENTATION_PORTRAIT
			? "navigation_bar_height"
			: "navigation_bar_height_landscape";

		int navBarResource = resources.getIdentifier(navBarResourceName, "dimen", "android");

		if (navBarResource > 0) {
			return resources.getDimensionPixelSize(navBarResource);
		}

		return 0;
	}

	/**
	 * Results go to native code only when the caller asked for them; queued scripts such as the
	 * constructor's are run only for their effect.
	 */
	private void onJavascriptResult(long RequestId, boolean bWantsResult, String EvalOutput) {
		EOSLog.OverlayInternal.VeryVerbose(OverlayId
			+ " EOSOverlayBrowser.EvaluateJS (Completed)"
			+ ", RequestId: " + RequestId
			+ ", bWantsResult: " + bWantsResult
			+ ", EvalOutput: " + EOSLog.Redact(EvalOutput));
		if (bWantsResult)
		{
			EOSOverlay.OnEvaluateJavascriptResult(OverlayId.InstanceId, OverlayId.BrowserId, RequestId, EvalOutput);
		}
	}

	/**
	 * Last step of LoadURL. It reports failure if setting cookies failed or the WebView was ended
	 * in the meantime; otherwise it applies the settings, reports success and starts the load.
	 */
	private void onCookiesSet(EOSOverlayWebviewDisplaySettings InDisplaySettings, String URL, Boolean success) {
		if( !success )
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayBrowser.LoadURL, SetCookies failed");
			EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
			return;
		}

		if( null == webView )
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayBrowser.LoadURL, WebView no longer exists");
			EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
			return;
		}


		// The settings are stored before the URL loads, so the GetDisplaySettings calls below
		// already return them.
		SetDisplaySettings(InDisplaySettings);

		visible = InDisplaySettings.bIsVisible;
		EOSLog.OverlayInternal.Log(OverlayId + " EOSOverlayBrowser.LoadURL, OnLoadURL");
		// Success is reported when the load is started, before any page event arrives.
		EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, true);
		webView.loadUrl(URL);


		if (loadingBar != null) {
			if (visible)
				loadingBar.showLoadingBar();
		}

		if (closeButton != null && GetDisplaySettings().bHasCloseButton)
		{
			closeButton.showCloseButton();
		}

		if (background != null && GetDisplaySettings().bHasDarkenedBackground) {
			background.showBackground();
		}

	}

	/**
	 * Middle step of LoadURL. It goes on to SetCookies only if the clear succeeded, and reports a
	 * failed clear to native code as a failed load.
	 */
	private void onAllCookiesRemoved(String URL, String[] Cookies, EOSOverlayWebviewDisplaySettings InDisplaySettings, Boolean success) {
		if( !success )
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayBrowser.LoadURL, RemoveAllCookies failed");
			EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
			return;
		}

		// The cookie array is passed as a list view, and SetCookies walks it through sublists
		// without changing it.
		EOSCookies.SetCookies(URL, Arrays.asList(Cookies), success2 ->
			onCookiesSet(InDisplaySettings, URL, success2));
	}

	/**
	 * Runs on the UI thread through SetDisplaySettings. It returns false once the WebView has been
	 * ended, and otherwise returns the WebView's own result.
	 */
	private Boolean applyDisplaySettings(EOSOverlayWebviewDisplaySettings InDisplaySettings) {
		if (webView == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayBrowser.SetDisplaySettings (No WebView)");
			return false;
		}

		SetVisibility(webView, InDisplaySettings.bIsVisible);
		if (InDisplaySettings.bIsVisible) {
			webView.bringToFront();
			if (closeButton != null)
				closeButton.bringToFront();
		}
		// The close button sits a tenth above the WebView's Z, for example 5.1 over 5, so it stays
		// on top at any Z index.
		ViewCompat.setZ(webView, InDisplaySettings.ZIndex);
		if (closeButton != null) {
			ViewCompat.setZ(closeButton, InDisplaySettings.ZIndex + 0.1f);
		}
		return webView.SetDisplaySettings(InDisplaySettings);
	}

	/**
	 * Turns system-bar insets into margins on the WebView. In portrait the bottom margin is at
	 * least the navigation bar height, so a 0 inset with a 48-pixel bar gives a 48-pixel margin.
	 */
	private WindowInsetsCompat applySafeAreaInsets(Activity activity, View v, WindowInsetsCompat windowInsets) {
		Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

		// Get the current layout parameters
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

		params.topMargin = insets.top;
		params.bottomMargin = insets.bottom;
		params.leftMargin = insets.left;
		params.rightMargin = insets.right;

		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			int navigationBarHeight = getNavigationBarHeight(activity, orientation);
			params.bottomMargin = Math.max(params.bottomMargin, navigationBarHeight);
		}

		// Apply the layout parameters
		v.setLayoutParams(params);

		// The insets are returned as received rather than consumed.
		return windowInsets;
	}

	/**
	 * Ends the current webview
	 */
	public boolean EndWebview(boolean InCrashed)
	{
		// A second call finds the field null and returns false, so status is reported only once
		// per browser.
		if (webView == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayBrowser.EndWebview, WebView already removed");
			return false;
		}

		loadingBar.destroy();
		loadingBar = null;

		if (closeButton != null)
		{
			closeButton.destroy();
			closeButton = null;
		}

		background.destroy();
		background = null;

		webView.destroy();
		webView = null;

		EOSLog.Overlay.Log(OverlayId + " EOSOverlayBrowser.EndWebview, bCrashed:" + InCrashed);
		EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, InCrashed ? EOSOverlay.BrowserStatus.CRASHED : EOSOverlay.BrowserStatus.CLOSED);
		return true;
	}


	/**
	 * Evaluate the javascript given.
	 * if bReadyToEvaluateJavascript isn't true yet, the javascript is enqueued.
	 */
	public boolean EvaluateJS(long RequestId, boolean bWantsResult, String JavaScript)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId
			+ " EOSOverlayBrowser.EvaluateJS"
			+ ", RequestId: " + RequestId
			+ ", bWantsResult: " + bWantsResult
			+ ", bReadyToEvaluateJavascript: " + readyToEvaluate
			+ ", Javascript: " + EOSLog.Redact(JavaScript));

		// Once EndWebview has run, every script request is refused.
		if (webView == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayBrowser.EvaluateJS, No Browser, RequestId: " + RequestId + ", bWantsResult: " + bWantsResult);
			return false;
		}

		// if the page was not loaded, queue the javascript.
		if( !readyToEvaluate )
		{
			queuedJavascript.add(new EOSOverlayQueuedEvaluateJavascript(RequestId, bWantsResult, JavaScript));
		}
		// the page already loaded, evaluate it.
		else
		{
			// post the JavaScript and get an asynchronous result
			webView.evaluateJavascript(JavaScript, Result -> onJavascriptResult(RequestId, bWantsResult, Result));
		}

		return true;
	}

	@NonNull
	public EOSOverlayWebviewDisplaySettings GetDisplaySettings() {
		return displaySettings.get();
	}

	/**
	 * Resolves the JavaScript bridge promise with the given callback id, success flag and arguments.
	 */
	public boolean InvokeJavascriptCallback(String ArgumentsString, long CallbackId, boolean bIsSuccess)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId
			+ " EOSOverlayBrowser.InvokeJavascriptCallback"
			+ ", CallbackId: " + CallbackId
			+ ", IsSuccess: " + bIsSuccess
			+ ", ArgumentsString: " + EOSLog.Redact(ArgumentsString));
		if (webView == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayBrowser.InvokeJavascriptCallback (No WebView), CallbackId: " + CallbackId);
			return false;
		}

		// Builds a call such as resolveBridgePromise(
		// {"callbackId":7,"isSuccess":true,"arguments":ARGS}) by dropping the closing brace of the
		// JSON text and appending the raw argument string. That string is inserted as it is, so it
		// must already be valid JSON.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("callbackId", CallbackId);
			jsonObject.put("isSuccess", bIsSuccess);
			StringBuilder resolveCallback = new StringBuilder();
			resolveCallback.append("window.__eos_detail__.resolveBridgePromise( ");
			resolveCallback.append(jsonObject);
			resolveCallback.deleteCharAt( resolveCallback.length() - 1 );
			resolveCallback.append(",\"arguments\":");
			resolveCallback.append(ArgumentsString);
			resolveCallback.append("}");
			resolveCallback.append(")");

			// Request id -1 with no result wanted, so nothing is reported back; before the page
			// starts, this call is queued like any other script.
			return EvaluateJS( -1, false, resolveCallback.toString() );

		}
		catch (JSONException e)
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayBrowser.InvokeJavascriptCallback, JSONObject error: " + EOSLog.Redact(e.toString()));
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Starts the async chain of RemoveAllCookies, then onAllCookiesRemoved, then onCookiesSet; the
	 * outcome reaches native code only through OnLoadURL.
	 */
	public void LoadURL(@NonNull final String url,
						@NonNull final String[] cookies,
						@NonNull EOSOverlayWebviewDisplaySettings InDisplaySettings)
	{
		EOSLog.Overlay.Log(OverlayId + " EOSOverlayBrowser.LoadURL");
		EOSLog.OverlayInternal.VeryVerbose(OverlayId
			+ " EOSOverlayBrowser.LoadURL (Data)"
			+ ", URL: " + EOSLog.Redact(url)
			+ ", Cookies: " + EOSLog.Redact(Arrays.toString(cookies)));

		// First, clear out any existing cookies.
		EOSCookies.RemoveAllCookies(success -> onAllCookiesRemoved(url, cookies, InDisplaySettings, success));

	}

	public void SetDisplaySettings(@NonNull EOSOverlayWebviewDisplaySettings InDisplaySettings)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSOverlayBrowser.SetDisplaySettings: " + InDisplaySettings);

		// Stored at once so that readers see the new settings; the update to the views is posted
		// to the UI thread, and its result is not waited for here.
		displaySettings.set(InDisplaySettings);

		FutureTask<Boolean> futureTask = new FutureTask<>( () -> applyDisplaySettings(InDisplaySettings) );
		EOSSDK.GetActivity().runOnUiThread( futureTask );
	}

	/**
	 * Hiding a view also turns off clicks, focus and enabled state, and showing it turns them back
	 * on.
	 */
	public void SetVisibility(View view, boolean visible) {
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSOverlayBrowser.SetVisibility:"+ visible);
		if (visible) {
			view.setVisibility(View.VISIBLE);
			view.setClickable(true);
			view.setFocusable(true);
			view.setEnabled(true);
			view.setFocusableInTouchMode(true);
		} else {
			view.setVisibility(View.INVISIBLE);
			view.setClickable(false);
			view.setFocusable(false);
			view.setEnabled(false);
			view.setFocusableInTouchMode(false);
		}
	}

	/* EOSOverlayWebViewClientDelegate */

	@Override
	public void onPageFinished() {
		if (loadingBar != null)
		{
			loadingBar.hideLoadingBar();
		}
	}

	/**
	 * Called when the webpage has begun loading.
	 */
	@Override
	public void onPageStarted() {
		// Runs only once. The flag is set before the loop, so each EvaluateJS call evaluates
		// directly instead of adding to the list being iterated; the queue is then cleared.
		if( readyToEvaluate )
		{
			return;
		}

		readyToEvaluate = true;
		for( EOSOverlayQueuedEvaluateJavascript eval : queuedJavascript )
		{
			EvaluateJS( eval.RequestId, eval.bWantsResult, eval.JavaScript );
		}
		queuedJavascript.clear();
	}

	/**
	 * Called when the WebViewClient renderer process is gone.
	 */
	@Override
	public void onRenderProcessGone() {
		// A renderer crash ends the browser and reports CRASHED to native code.
		EndWebview(true);
	}
}
