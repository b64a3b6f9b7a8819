package com.evrivel.mobile.eossdk;

/**
 * Page events that EOSOverlayWebViewClient passes to its browser.
 */
public interface EOSOverlayWebViewClientDelegate
{
	void onPageStarted();

	void onPageFinished();

	void onRenderProcessGone();
}
