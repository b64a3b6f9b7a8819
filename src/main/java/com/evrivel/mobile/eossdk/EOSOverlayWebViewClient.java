/*
 * Turns one overlay WebView's page events into browser status reports to native code, keyed by the
 * id's InstanceId and BrowserId. Page start reports BEGIN_LOAD, page finish reports END_LOAD, and
 * a failed main-frame load reports LOAD_ERROR. Start, finish and renderer loss are also passed to
 * the delegate. The tests show the delegate then runs queued scripts, hides the loading bar, or
 * ends the browser as CRASHED.
 */
package com.evrivel.mobile.eossdk;

import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

//-----------------------------------------------------------------------------
public class EOSOverlayWebViewClient extends WebViewClient
{
	private final EOSOverlayId overlayId;
	private final EOSOverlayWebViewClientDelegate delegate;

	public EOSOverlayWebViewClient(@NonNull EOSOverlayId InId, @NonNull EOSOverlayWebViewClientDelegate InDelegate)
	{
		overlayId = InId;
		delegate = InDelegate;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		EOSLog.OverlayInternal.Log(overlayId + " onPageStarted, URL: " + EOSLog.Redact(url));
		EOSOverlay.OnBrowserStatusChange(overlayId.InstanceId, overlayId.BrowserId, EOSOverlay.BrowserStatus.BEGIN_LOAD);
		// The delegate runs after BEGIN_LOAD has been sent, so a script it evaluates at page start
		// comes after that report.
		delegate.onPageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		EOSLog.OverlayInternal.Log(overlayId + " onPageFinished, URL: " + EOSLog.Redact(url));
		EOSOverlay.OnBrowserStatusChange(overlayId.InstanceId, overlayId.BrowserId, EOSOverlay.BrowserStatus.END_LOAD);
		delegate.onPageFinished();
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		// Only a failed page counts; a failed image or script of the page does not.
		if (!request.isForMainFrame())
		{
			// Sub-resource failures return before anything is logged or reported, so a page that
			// loads with a broken image still ends in END_LOAD and not LOAD_ERROR.
			return;
		}
		EOSLog.Overlay.Error(overlayId + " onReceivedError, Code: " + error.getErrorCode());
		EOSOverlay.OnBrowserStatusChange(overlayId.InstanceId, overlayId.BrowserId, EOSOverlay.BrowserStatus.LOAD_ERROR);
	}

	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
	{
		EOSLog.Overlay.Error(overlayId + " onRenderProcessGone");
		// No status is sent here; the delegate has to close the browser and report the loss.
		delegate.onRenderProcessGone();
		// Handled: the app goes on without this WebView.
		return true;
	}
}
