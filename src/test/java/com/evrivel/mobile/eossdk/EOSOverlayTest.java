/*
 * Drives EOSOverlay against the game that GameExample starts, then reads the outcome from three
 * places: the decor view's children, the WebView's Robolectric shadow, and the "On" calls recorded
 * in NativeHost.calls. Each test opens instance 1, browser 1 through open, which posts its work
 * and idles the main looper until the views exist. Page events are fired by hand through the
 * installed WebViewClient, and touches go through touch so that view coordinates come out exact.
 * tearDown ends browser 1 after every test; a second end reports nothing, so tests that already
 * closed it are not disturbed.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.evrivel.unreal.GameExample;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import nativehost.NativeHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EOSOverlayTest
{
	/**
	 * The token in the query lets loadUrlShowsWebViewWithCookiesAndSettings check that the URL
	 * never reaches a recorded native call.
	 */
	static final String URL = "https://overlay.example.org/page?token=secret";

	Activity activity;

	@Before
	public void setUp()
	{
		activity = GameExample.startGame().get();
	}

	@After
	public void tearDown()
	{
		// Ends browser 1 even when a test has already closed it;
		// endWebviewRemovesViewsAndReportsOnce shows that a repeat end adds no CLOSED report.
		EOSOverlay.EndWebview(1, 1, 0);
	}

	<T extends View> T find(Class<T> type)
	{
		// Only the decor view's direct children are searched, which is where the overlay adds its
		// views; the first match wins and null means none is attached.
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			if (type.isInstance(root.getChildAt(i)))
			{
				return type.cast(root.getChildAt(i));
			}
		}
		return null;
	}

	EOSOverlayWebView open(EOSOverlayWebviewDisplaySettings settings)
	{
		// Passes two cookies and an init script, then idles the main looper so the posted view
		// creation has run before find looks for the WebView.
		EOSOverlay.LoadURL(1, 1, URL, new String[] {"a=1", "b=2"}, "init();", settings);
		shadowOf(Looper.getMainLooper()).idle();
		return find(EOSOverlayWebView.class);
	}

	static List<String> overlayCalls()
	{
		// Keeps only the overlay callbacks, which start with "On", so Log( and auth( entries never
		// affect the comparisons.
		return NativeHost.calls.stream().filter(c -> c.startsWith("On")).toList();
	}

	static WebViewClient client(EOSOverlayWebView web)
	{
		// The shadow exposes the client that the overlay installed, so tests can call its page
		// events directly.
		return shadowOf(web).getWebViewClient();
	}

	static MotionEvent touch(int action, float x, float y)
	{
		// The views sit below a 50 px status bar, so a touch's screen Y is 50 px below its view Y.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y + 50, 0);
		// For example, touch(ACTION_DOWN, 110, 70) has a raw Y of 120, and the offset brings getY
		// back to 70.
		event.offsetLocation(0, -50);
		return event;
	}

	@Test
	public void loadUrlShowsWebViewWithCookiesAndSettings()
	{
		// The old cookie is set first; afterwards only "a=1; b=2" is left, so LoadURL replaces the
		// cookies for the URL instead of adding to them.
		CookieManager.getInstance().setCookie(URL, "old=0");
		EOSSDK.setUserAgent("GameAgent/1");
		EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		settings.bHasCloseButton = false;
		EOSOverlayWebView web = open(settings);

		assertEquals("a=1; b=2", CookieManager.getInstance().getCookie(URL));
		assertEquals(List.of("OnLoadURL(1, 1, true)"), overlayCalls());
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// The configured agent is appended after the WebView's own agent string, separated by one
		// space.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" GameAgent/1"));
		assertTrue(shadowOf(web).getJavascriptInterface("eosBridgeJs") instanceof EOSOverlayJavascriptInterface);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, find(EOSOverlayBackground.class).getVisibility());
		assertEquals(View.VISIBLE, find(EOSOverlayLoadingBar.class).getVisibility());
		// bHasCloseButton = false keeps the close button GONE while the background and loading bar
		// are shown.
		assertEquals(View.GONE, find(EOSOverlayClosedButton.class).getVisibility());
		// The check covers every recorded call, Log( entries included, so the URL token and cookie
		// values must be redacted in logs as well.
		assertFalse(NativeHost.calls.stream().anyMatch(c -> c.contains("secret") || c.contains("a=1")));
	}

	@Test
	public void secondLoadForSameIdEndsTheFirst()
	{
		EOSOverlayWebView first = open(null);
		NativeHost.calls.clear();
		EOSOverlayWebView second = open(null);
		assertTrue(shadowOf(first).wasDestroyCalled());
		// Opening the same ids again destroys the first WebView and reports it CLOSED before the
		// new OnLoadURL arrives.
		assertEquals(List.of("OnBrowserStatusChange(1, 1, CLOSED)", "OnLoadURL(1, 1, true)"), overlayCalls());
		assertSame(second, find(EOSOverlayWebView.class));
	}

	@Test
	public void pageEventsReachNative()
	{
		EOSOverlayWebView web = open(null);
		NativeHost.calls.clear();
		WebViewClient client = client(web);
		client.onPageStarted(web, URL, null);
		client.onPageFinished(web, URL);
		// Page finish hides the loading bar through the delegate.
		assertEquals(View.GONE, find(EOSOverlayLoadingBar.class).getVisibility());

		WebResourceError error = new WebResourceError()
		{
			public int getErrorCode()
			{
				return WebViewClient.ERROR_HOST_LOOKUP;
			}

			public CharSequence getDescription()
			{
				return "host lookup";
			}
		};
		// The proxy answers every WebResourceRequest method with mainFrame, isForMainFrame
		// included. The sub-frame error is ignored, so exactly one LOAD_ERROR follows END_LOAD.
		for (boolean mainFrame : new boolean[] {false, true})
		{
			client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame), error);
		}
		assertEquals(List.of("OnBrowserStatusChange(1, 1, BEGIN_LOAD)", "OnBrowserStatusChange(1, 1, END_LOAD)",
				"OnBrowserStatusChange(1, 1, LOAD_ERROR)"), overlayCalls());
	}

	@Test
	public void scriptsWaitForPageStartThenReportResults()
	{
		EOSOverlayWebView web = open(null);
		ShadowWebView shadow = shadowOf(web);
		EOSOverlay.EvaluateJS(1, 1, 7, "answer();");
		// Script 7 arrives before any page start, so it is held and the WebView has evaluated
		// nothing yet.
		assertNull(shadow.getLastEvaluatedJavascript());

		client(web).onPageStarted(web, URL, null);
		assertEquals("answer();", shadow.getLastEvaluatedJavascript());
		// Answering the held script's callback with "42" sends OnEvaluateJavascriptResult carrying
		// request id 7.
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");

		EOSOverlay.EvaluateJS(1, 1, 8, "again();");
		// Once the page has started, script 8 is evaluated at once and not queued.
		assertEquals("again();", shadow.getLastEvaluatedJavascript());
		assertTrue(overlayCalls().contains("OnEvaluateJavascriptResult(1, 1, 7, 42)"));
	}

	@Test
	public void bridgeCallIsAnsweredOnceByItsInstance()
	{
		EOSOverlayWebView web = open(null);
		client(web).onPageStarted(web, URL, null);
		EOSOverlayJavascriptInterface bridge = (EOSOverlayJavascriptInterface) shadowOf(web).getJavascriptInterface("eosBridgeJs");
		long first = bridge.executeFunction("{\"f\":\"one\"}");
		long second = bridge.executeFunction("{\"f\":\"two\"}");
		// Each bridge call gets its own callback id and is reported under instance 1 together with
		// its raw JSON.
		assertTrue(overlayCalls().containsAll(List.of("OnExecuteJavascriptFunction(1, " + first + ", {\"f\":\"one\"})",
				"OnExecuteJavascriptFunction(1, " + second + ", {\"f\":\"two\"})")));

		// The expected script wraps the callback id, the success flag and the arguments JSON into
		// one resolveBridgePromise call.
		String resolved = "window.__eos_detail__.resolveBridgePromise( {\"callbackId\":" + first + ",\"isSuccess\":true,\"arguments\":[1]})";
		EOSOverlay.InvokeJavascriptCallback("[1]", 1, first, true);
		assertEquals(resolved, shadowOf(web).getLastEvaluatedJavascript());
		EOSOverlay.InvokeJavascriptCallback("[2]", 1, first, true);
		EOSOverlay.InvokeJavascriptCallback("[3]", 2, second, true);
		// A second answer for the same id, and an answer sent to instance 2, both leave the last
		// evaluated script unchanged, so each call resolves only once and only through its own
		// instance.
		assertEquals(resolved, shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void displaySettingsAndHitBoxDecideTouches()
	{
		EOSOverlayWebView web = open(null);
		// Robolectric's WebView engine takes no touch; this one takes every touch that reaches it.
		Object provider = ReflectionHelpers.getField(web, "mProvider");
		// Wraps the WebView provider so that its view delegate accepts every onTouchEvent; any
		// false from web.onTouchEvent must then come from the overlay's own visibility and hit-box
		// checks.
		Object delegate = ((WebViewProvider) provider).getViewDelegate();
		Object touchDelegate = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewProvider.ViewDelegate.class},
				(proxy, method, args) -> method.getName().equals("onTouchEvent") ? Boolean.TRUE : method.invoke(delegate, args));
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewProvider.class},
				(proxy, method, args) -> method.getName().equals("getViewDelegate") ? touchDelegate : method.invoke(provider, args)));
		// With default settings, a touch anywhere, here (300, 400), is taken.
		assertTrue(web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400)));

		EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		settings.ZIndex = 3;
		settings.bHitBox = true;
		settings.HitBoxX = 10;
		settings.HitBoxY = 20;
		settings.HitBoxWidth = 100;
		settings.HitBoxHeight = 50;
		assertTrue(EOSOverlay.SetDisplaySettings(1, 1, settings));
		// SetDisplaySettings returns true for an open browser, and GetDisplaySettings hands back
		// the same settings object.
		assertSame(settings, EOSOverlay.GetDisplaySettings(1, 1));
		// ZIndex 3 becomes the view's Z.
		assertEquals(3f, web.getZ(), 0f);
		assertTrue(web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 110, 70)));
		assertFalse(web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 111, 70)));
		// The hit box spans x 10 to 110 and y 20 to 70. (110, 70) sits on the corner and is taken,
		// so the edges count. (111, 70) lies one pixel to the right and (50, 19) one pixel above,
		// so both are refused.
		assertFalse(web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 19)));

		settings = new EOSOverlayWebviewDisplaySettings();
		settings.bIsVisible = false;
		EOSOverlay.SetDisplaySettings(1, 1, settings);
		assertEquals(View.INVISIBLE, web.getVisibility());
		// bIsVisible = false makes the WebView INVISIBLE and refuses even a touch that needs no
		// hit box.
		assertFalse(web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50)));
		assertFalse(EOSOverlay.SetDisplaySettings(1, 9, settings));
		// An unknown browser id gives false from the setter and null from the getter.
		assertNull(EOSOverlay.GetDisplaySettings(1, 9));
	}

	@Test
	public void endWebviewRemovesViewsAndReportsOnce()
	{
		open(null);
		NativeHost.calls.clear();
		EOSOverlay.EndWebview(1, 1, 0);
		EOSOverlay.EndWebview(1, 1, 0);
		// Two ends produce one CLOSED report; all four overlay views are removed from the decor
		// view.
		assertEquals(List.of("OnBrowserStatusChange(1, 1, CLOSED)"), overlayCalls());
		for (Class<? extends View> type : List.of(EOSOverlayWebView.class, EOSOverlayBackground.class, EOSOverlayLoadingBar.class, EOSOverlayClosedButton.class))
		{
			assertNull(find(type));
		}
	}

	@Test
	public void closeButtonDragsAndTapCloses()
	{
		open(null);
		EOSOverlayClosedButton button = find(EOSOverlayClosedButton.class);
		float x = button.GetOriginX() + 10;
		float y = button.GetOriginY() + 10;
		// (x, y) lies 10 px inside the button's origin; a press at (100, 300) misses the button,
		// and onTouch returns false.
		assertFalse(button.onTouch(button, touch(MotionEvent.ACTION_DOWN, 100, 300)));

		assertTrue(button.onTouch(button, touch(MotionEvent.ACTION_DOWN, x, y)));
		button.onTouch(button, touch(MotionEvent.ACTION_MOVE, x - 100, y + 100));
		button.onTouch(button, touch(MotionEvent.ACTION_UP, x - 100, y + 100));
		assertEquals(x - 110, button.GetOriginX(), 0f);
		// Dragging by (-100, +100) keeps the finger's 10 px offset: the origin goes from x - 10 to
		// x - 110, and from y - 10 to y + 90.
		assertEquals(y + 90, button.GetOriginY(), 0f);

		button.onTouch(button, touch(MotionEvent.ACTION_DOWN, x - 100, y + 100));
		button.onTouch(button, touch(MotionEvent.ACTION_MOVE, x - 100, 0));
		// A move to view Y 0 leaves the origin Y at y + 90.
		assertEquals(y + 90, button.GetOriginY(), 0f);
		button.onTouch(button, touch(MotionEvent.ACTION_UP, x - 95, y + 95));

		// Releasing 5 px from where this press began counts as a tap and closes the overlay, while
		// the earlier 100 px drag did not; CLOSED follows OnLoadURL.
		assertEquals(List.of("OnLoadURL(1, 1, true)", "OnBrowserStatusChange(1, 1, CLOSED)"), overlayCalls());
		assertNull(find(EOSOverlayWebView.class));
	}

	@Test
	public void loadingBarGrowsWithTimeWhileLoading()
	{
		open(null);
		EOSOverlayLoadingBar bar = find(EOSOverlayLoadingBar.class);
		Canvas canvas = new Canvas();
		float right = 0;
		for (int frame = 0; frame < 2; frame++)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			bar.draw(canvas);
			assertTrue(shadowOf(canvas).getLastDrawnRect().right > right);
			// Each frame is drawn 100 ms of clock later than the last, and the bar's right edge
			// must grow from frame to frame.
			right = shadowOf(canvas).getLastDrawnRect().right;
		}
	}

	@Test
	public void lostRendererEndsAsCrashed()
	{
		EOSOverlayWebView web = open(null);
		NativeHost.calls.clear();
		// The client returns true for a lost renderer; the overlay reports CRASHED and removes the
		// WebView.
		assertTrue(client(web).onRenderProcessGone(web, null));
		assertEquals(List.of("OnBrowserStatusChange(1, 1, CRASHED)"), overlayCalls());
		assertNull(find(EOSOverlayWebView.class));
	}

	@Test
	public void enabledForNextLaunchIsKept()
	{
		assertTrue(EOSOverlay.GetEnabledForNextLaunch());
		EOSOverlay.SetEnabledForNextLaunch(false);
		// The setting is written to the EOS_Preferences file under EnabledForNextLaunch, and reads
		// as true until it is set.
		assertFalse(activity.getSharedPreferences("EOS_Preferences", 0).getBoolean("EnabledForNextLaunch", true));
		assertFalse(EOSOverlay.GetEnabledForNextLaunch());
	}
}
