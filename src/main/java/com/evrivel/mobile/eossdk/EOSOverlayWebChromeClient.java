/*
 * Writes each console message from one overlay's page to the internal overlay log, tagged with
 * that overlay's id. It returns true, which tells the WebView the message has been handled.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

//-----------------------------------------------------------------------------
public class EOSOverlayWebChromeClient extends WebChromeClient
{
	private final EOSOverlayId overlayId;

	public EOSOverlayWebChromeClient(@NonNull EOSOverlayId InId)
	{
		overlayId = InId;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		EOSLog.OverlayInternal.Log(overlayId + " Console: " + consoleMessage.message());
		return true;
	}
}
