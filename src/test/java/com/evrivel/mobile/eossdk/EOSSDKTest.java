/*
 * Checks EOSSDK's browser login, keychain and device queries on the game started by GameExample.
 * setUp clears the static login state, the Custom Tabs intent and the stored redirect data before
 * each start, so no test sees what an earlier one left. redirect builds a BROWSABLE VIEW intent,
 * asserts that it resolves to EOSAuthHandlerActivity, and creates that activity. authCalls keeps
 * only the auth( calls that native code received.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.evrivel.unreal.GameActivity;
import com.evrivel.unreal.GameExample;

import java.util.List;

import nativehost.NativeHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EOSSDKTest
{
	static final String URL = "https://login.example.org/authorize";

	ActivityController<GameActivity> game;
	Activity activity;
	ShadowPackageManager packageManager;

	@Before
	public void setUp()
	{
		EOSAuthHandlerActivity.ResetData();
		EOSSDK.loginState = LoginState.NONE;
		EOSSDK.customTabsIntent = null;
		game = GameExample.startGame();
		activity = game.get();
		packageManager = shadowOf(activity.getPackageManager());
	}

	static List<String> authCalls()
	{
		return NativeHost.calls.stream().filter(c -> c.startsWith("auth(")).toList();
	}

	Activity redirect(String uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(EOSAuthHandlerActivity.class.getName(), intent.resolveActivity(activity.getPackageManager()).getClassName());
		return Robolectric.buildActivity(EOSAuthHandlerActivity.class, intent).create().get();
	}

	@Test
	public void loginOpensCustomTabAndRedirectCompletesIt()
	{
		assertEquals(0, EOSSDK.PrewarmURL(URL));
		// Prewarming first means LaunchURL opens a Custom Tab pinned to the browser's package.
		assertEquals(0, EOSSDK.LaunchURL(URL));
		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals(URL, tab.getDataString());
		assertEquals(GameExample.BROWSER.getPackageName(), tab.getPackage());
		game.pause();

		String uri = activity.getString(R.string.eos_login_protocol_scheme) + "://auth?code=abc";
		Activity handler = redirect(uri);
		// The handler starts the game's launcher activity and finishes itself.
		assertEquals(GameActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
		assertTrue(handler.isFinishing());
		game.resume();

		assertEquals(List.of("auth(" + uri + ")"), authCalls());
		// Only after the resume does native code get the redirect URI, exactly once, and the
		// stored AuthKey then reads empty.
		assertEquals("", EOSSDK.Keychain_ReadValue(EOSSDK.AuthKey));
	}

	@Test
	public void keychainReadsBackWhatIsWritten()
	{
		// A key that was never written reads as "", not null.
		assertEquals("", EOSSDK.Keychain_ReadValue("token"));
		assertTrue(EOSSDK.Keychain_WriteValue("token", "secret"));
		assertEquals("secret", EOSSDK.Keychain_ReadValue("token"));
	}

	@Test
	public void deviceQueriesAnswerFromActivityAndBuild()
	{
		RuntimeEnvironment.setQualifiers("land");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, EOSSDK.getDeviceOrientation());
		assertEquals(Build.VERSION.RELEASE, EOSSDK.GetOSVersion());
		assertSame(activity, EOSSDK.GetActivity());
		assertSame(activity.getApplication(), EOSSDK.GetApplicationContext());
	}

	@Test
	public void launchRejectsNonHttpsAndUsesPlainBrowserWithoutPrewarm()
	{
		// A plain http URL is refused as INVALID_URL; no login is started and nothing is launched.
		assertEquals(LaunchUrlResult.INVALID_URL.Value(), EOSSDK.LaunchURL("http://login.example.org/"));
		assertEquals(LoginState.NONE, EOSSDK.loginState);
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertEquals(0, EOSSDK.LaunchURL(URL));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(URL, view.getDataString());
		// Without a prewarm, the launch is a plain VIEW intent with no package set.
		assertNull(view.getPackage());

		packageManager.removeActivity(GameExample.BROWSER);
		// With the browser removed nothing resolves, which gives RESOLVE_ACTIVITY_EXCEPTION.
		assertEquals(LaunchUrlResult.RESOLVE_ACTIVITY_EXCEPTION.Value(), EOSSDK.LaunchURL(URL));

		ComponentName forwarder = new ComponentName("android", "com.android.internal.app.ForwardIntentToParent");
		packageManager.addActivityIfNotPresent(forwarder);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		packageManager.addIntentFilterForActivity(forwarder, filter);
		assertEquals(LaunchUrlResult.ACTIVITY_NOT_FOUND_EXCEPTION.Value(), EOSSDK.LaunchURL(URL));
		// When the only match is the system's ForwardIntentToParent activity, the result is
		// ACTIVITY_NOT_FOUND_EXCEPTION and nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void freshKeyCompletesLaunchAtOnceAndStaleKeyIsCleared()
	{
		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKey, "stale");
		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKeyTime, String.valueOf(System.currentTimeMillis() - 61000));
		assertEquals(0, EOSSDK.LaunchURL(URL));
		assertTrue(authCalls().isEmpty());
		assertEquals("", EOSSDK.Keychain_ReadValue(EOSSDK.AuthKey));
		// A key written 61 s ago is stale: LaunchURL clears it, sends no auth call and opens the
		// browser, whose intent is popped here.
		shadowOf(activity).getNextStartedActivity();

		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKey, "fresh");
		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKeyTime, String.valueOf(System.currentTimeMillis() - 1000));
		assertEquals(0, EOSSDK.LaunchURL(URL));
		assertEquals(List.of("auth(fresh)"), authCalls());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A key written 1 s ago is fresh: LaunchURL sends auth(fresh) at once, opens no browser
		// and clears the stored time.
		assertEquals("", EOSSDK.Keychain_ReadValue(EOSSDK.AuthKeyTime));
	}

	@Test
	public void prewarmNeedsConnectedSession()
	{
		EOSSDK.customTabsServiceConnection.onServiceDisconnected(GameExample.TABS_SERVICE);
		// With the session disconnected, prewarming fails as CUSTOM_TAB_EXCEPTION.
		assertEquals(LaunchUrlResult.CUSTOM_TAB_EXCEPTION.Value(), EOSSDK.PrewarmURL(URL));
	}

	@Test
	public void resumeWithoutFreshKeyCancelsLoginOnce()
	{
		EOSSDK.LaunchURL(URL);
		game.pause().resume();
		game.pause().resume();
		assertEquals(List.of("auth(auth?error=cancelled)"), authCalls());
		// The first resume with no fresh key cancels the login and sends auth?error=cancelled; the
		// second resume sends nothing more.
		assertEquals(LoginState.CANCELED, EOSSDK.loginState);
	}

	@Test
	public void redirectBeforeInitIsStoredByInit()
	{
		redirect("eos.evrivel.game://auth?code=early");
		EOSSDK.init(activity);
		assertEquals("", EOSAuthHandlerActivity.LoginData);
		// A redirect that arrives before init is held in LoginData; init moves it into the
		// keychain under AuthKey and empties LoginData.
		assertEquals("eos.evrivel.game://auth?code=early", EOSSDK.Keychain_ReadValue(EOSSDK.AuthKey));
	}

	@Test
	public void handlerWithoutLaunchIntentKeepsNothing()
	{
		packageManager.removeActivity(new ComponentName(activity, GameActivity.class));
		Activity handler = redirect("eos.evrivel.game://auth?code=lost");
		assertEquals("", EOSAuthHandlerActivity.LoginData);
		// With GameActivity unregistered the package has no launch intent, so the handler keeps
		// nothing and does not finish.
		assertFalse(handler.isFinishing());
	}
}
