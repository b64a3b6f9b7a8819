// The start: plays the game's part (GameActivity) and the device's (a browser with a Custom Tabs
// service, the launcher entry) around the library, under Robolectric as the Android host, and
// prints each step with what the native host's stand-in received.
// Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
package com.evrivel.unreal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.evrivel.mobile.eossdk.EOSAuthHandlerActivity;
import com.evrivel.mobile.eossdk.EOSOverlay;
import com.evrivel.mobile.eossdk.EOSSDK;
import com.evrivel.mobile.eossdk.R;

import nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * Runs under Robolectric, so Android framework classes work in a plain JVM test; work posted to
 * the main looper runs only where the test calls idle().
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	/**
	 * Both components share one package, so the activity and the Custom Tabs service count as one
	 * installed browser; the activity only has to resolve and is never started.
	 */
	public static final ComponentName BROWSER = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
	public static final ComponentName TABS_SERVICE = new ComponentName("org.example.browser", "org.example.browser.CustomTabsService");

	/** What the device has: the game as the launcher activity, and a browser with a Custom Tabs service. */
	static void installGameAndBrowser()
	{
		Application app = RuntimeEnvironment.getApplication();
		// ShadowPackageManager lets the test register components and intent filters that no
		// manifest declares.
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

		ComponentName game = new ComponentName(app, GameActivity.class);
		packageManager.addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN and LAUNCHER filter makes GameActivity resolve as the app's launcher entry.
		packageManager.addIntentFilterForActivity(game, launcher);

		packageManager.addActivityIfNotPresent(BROWSER);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addDataScheme("http");
		web.addDataScheme("https");
		// Matching ACTION_VIEW with DEFAULT and BROWSABLE for http and https makes any web URL
		// intent resolve to BROWSER.
		packageManager.addIntentFilterForActivity(BROWSER, web);

		packageManager.addServiceIfNotPresent(TABS_SERVICE);
		packageManager.addIntentFilterForService(TABS_SERVICE, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
		// Registering the connection action makes the service discoverable, and this line makes a
		// bindService to TABS_SERVICE hand back the binder of a fresh BrowserTabsService.
		shadowOf(app).setComponentNameAndServiceForBindService(TABS_SERVICE, new BrowserTabsService().onBind(null));
	}

	/** The browser's Custom Tabs service: it takes warmups, sessions and prewarmed URLs. */
	static final class BrowserTabsService extends CustomTabsService
	{
		/**
		 * warmup and newSession accept, mayLaunchUrl accepts any non-null URL, and every other
		 * callback refuses.
		 */
		@Override protected boolean warmup(long flags) { return true; }
		@Override protected boolean newSession(CustomTabsSessionToken session) { return true; }
		@Override protected boolean mayLaunchUrl(CustomTabsSessionToken session, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) { return url != null; }
		@Override protected Bundle extraCommand(String commandName, Bundle args) { return null; }
		@Override protected boolean updateVisuals(CustomTabsSessionToken session, Bundle bundle) { return false; }
		@Override protected boolean requestPostMessageChannel(CustomTabsSessionToken session, Uri postMessageOrigin) { return false; }
		@Override protected int postMessage(CustomTabsSessionToken session, String message, Bundle extras) { return RESULT_FAILURE_DISALLOWED; }
		@Override protected boolean validateRelationship(CustomTabsSessionToken session, int relation, Uri origin, Bundle extras) { return false; }
		@Override protected boolean receiveFile(CustomTabsSessionToken session, Uri uri, int purpose, Bundle extras) { return false; }
	}

	/** Installs the game and the browser, clears what native code received, and starts the game. */
	public static ActivityController<GameActivity> startGame()
	{
		installGameAndBrowser();
		// calls is static and keeps entries from earlier runs in the same JVM, so it is cleared
		// before the game starts and the printout shows only this run.
		NativeHost.calls.clear();
		// setup() drives create, start and resume, so onCreate has already called EOSSDK.init when
		// it returns.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// Runs whatever was queued on the main looper while the game started.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	static void step(String text)
	{
		System.out.println();
		System.out.println("== " + text);
	}

	@Test
	public void run() throws Exception
	{
		step("The game starts: EOSSDK.init binds the browser's Custom Tabs service");
		ActivityController<GameActivity> game = startGame();

		String loginUrl = "https://login.example.org/authorize?client=game";
		step("PrewarmURL gives " + EOSSDK.PrewarmURL(loginUrl));
		step("LaunchURL gives " + EOSSDK.LaunchURL(loginUrl));
		// getNextStartedActivity removes and returns the intent the game started; if LaunchURL
		// started nothing it is null and the next line throws.
		Intent tab = shadowOf(game.get()).getNextStartedActivity();
		System.out.println("started: " + tab.getData() + " in " + tab.getPackage());
		// Pausing the game mirrors the browser tab coming to the front during the login.
		game.pause();

		step("The browser redirects back to the app");
		// The redirect uses the scheme from the library's string resource, so it resolves to the
		// activity that declares that scheme, which the next line prints.
		String scheme = game.get().getString(R.string.eos_login_protocol_scheme);
		Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://auth?code=example-code"));
		redirect.addCategory(Intent.CATEGORY_BROWSABLE);
		System.out.println("resolves to: " + redirect.resolveActivity(game.get().getPackageManager()).getClassName());
		// create() alone hands the redirect intent to EOSAuthHandlerActivity's onCreate without
		// resuming it.
		Robolectric.buildActivity(EOSAuthHandlerActivity.class, redirect).create();
		// Resuming brings the game back to the front, as after the tab closes.
		game.resume();

		step("The game opens an overlay");
		EOSOverlay.LoadURL(1, 1, "https://overlay.example.org/", new String[] {"session=example"}, "window.ready = true;", null);
		// Runs whatever the overlay call queued on the main looper before the native calls are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		step("Native code received:");
		for (String call : NativeHost.calls)
		{
			// Log entries are skipped, so only the other native callbacks print.
			if (!call.startsWith("Log("))
			{
				System.out.println(call);
			}
		}
	}
}
