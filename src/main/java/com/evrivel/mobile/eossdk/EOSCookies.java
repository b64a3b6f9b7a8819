/*
 * Wraps the WebView cookie store in callback-based helpers. One clears all cookies, and the other
 * sets a list of cookies for one URL one at a time, reporting a single overall result.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

import java.util.List;

public class EOSCookies {

	public static void RemoveAllCookies(@NonNull ValueCallback<Boolean> onComplete) {
		// When there are no cookies, the clear is skipped but the callback still gets true.
		if( CookieManager.getInstance().hasCookies() ) {
			CookieManager.getInstance().removeAllCookies(onComplete);
		} else {
			onComplete.onReceiveValue(true);
		}
	}

	/**
	 * Sets the first cookie, and onCookieSet then recurses on the remaining sublist. An empty list
	 * reports true at once, so three cookies make three setCookie calls and then one true
	 * callback.
	 */
	public static void SetCookies(String url, @NonNull List<String> cookies, @NonNull ValueCallback<Boolean> onComplete) {
		if (!cookies.isEmpty()) {
			String cookie = cookies.get(0);
			CookieManager.getInstance().setCookie(url, cookie, success ->
				onCookieSet(url, cookies, onComplete, success));
		} else {
			onComplete.onReceiveValue(true);
		}
	}

	private static void onCookieSet(String url, List<String> cookies,
									ValueCallback<Boolean> onComplete, Boolean success) {
		// Stops at the first failure and reports false, so no later cookies are set.
		if (success) {
			SetCookies(url, cookies.subList(1, cookies.size()), onComplete);
		} else {
			onComplete.onReceiveValue(false);
		}
	}
}
