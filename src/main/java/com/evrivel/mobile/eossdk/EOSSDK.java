/*
 * Opens web login pages in a browser for native code and carries the login result back to it
 * through the native auth method. init records the activity, binds a Custom Tabs service from the
 * first browser that offers one, and registers lifecycle callbacks. Once that service connects,
 * PrewarmURL builds the Custom Tab intent, and LaunchURL prefers it over a plain view intent. A
 * login result captured by EOSAuthHandlerActivity is kept in encrypted preferences with its
 * timestamp. On each activity resume, a result at most 60 seconds old completes the pending login,
 * while an absent or older one cancels it; all of this state is static and shared across these
 * calls.
 */
package com.evrivel.mobile.eossdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EOSSDK
{
	/**
	 * Set by init and dereferenced by the launch, keychain, package-query and orientation methods,
	 * so init must run before any of them.
	 */
	static Activity currentActivity;
	static Context appContext;
	/**
	 * These three are filled by the service connection below and cleared together on disconnect.
	 * customTabsIntent stays null until PrewarmURL builds it, and LaunchURL falls back to a plain
	 * browser intent while it is null.
	 */
	static CustomTabsClient customTabsClient;
	static CustomTabsSession customTabsSession;
	static CustomTabsIntent customTabsIntent;
	/**
	 * Package chosen by findCustomTabsBrowserPackage; null means no search has found one yet, so
	 * the search runs again on the next call.
	 */
	private static String cachedBrowserPackage;

	/**
	 * Passed to bindCustomTabsService; on connect it stores the client and opens a session with no
	 * navigation callback, and PrewarmURL returns an error code until that session exists.
	 */
	static final CustomTabsServiceConnection customTabsServiceConnection = new CustomTabsServiceConnection()
	{
		@Override
		public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client)
		{
			customTabsClient = client;

			if (!customTabsClient.warmup(0))
			{
				EOSLog.Eos.Warning("Custom Tab Client warmup failed");
			}

			EOSLog.EosInternal.Log("Custom Tab Client warmup successful");

			customTabsSession = customTabsClient.newSession(null);
			if (customTabsSession == null)
			{
				EOSLog.Eos.Error("Custom Tab Session failed");
			}
			else
			{
				EOSLog.EosInternal.Log("Custom Tab Session successful");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			EOSLog.EosInternal.Log("Custom Tab service disconnected");
			// Dropping all three makes PrewarmURL fail and LaunchURL use the plain intent until
			// the service is bound again.
			customTabsClient = null;
			customTabsSession = null;
			customTabsIntent = null;
		}
	};

	/**
	 * Registered by init so that a pending login is finished or cancelled whenever any activity of
	 * the app resumes, which is how control comes back after the browser closes.
	 */
	static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
	{
		@Override
		public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState)
		{
		}

		@Override
		public void onActivityStarted(@NonNull Activity activity)
		{
		}

		@Override
		public void onActivityResumed(@NonNull Activity activity)
		{
			// Login data delivered by EOSAuthHandlerActivity is persisted first so the validity
			// check below sees it.
			if (!EOSAuthHandlerActivity.LoginData.isEmpty())
			{
				storeAuthKey();
			}

			// An absent or stale key cancels the login; cancelLogin does nothing unless a login is
			// in progress, so resumes with no login pending have no effect.
			if (!isAuthKeyValid())
			{
				cancelLogin();
				return;
			}
			switch (loginState)
			{
				case NONE:
					return;
				// The stored key is handed to native code as the login URL, then cleared so a
				// later resume cannot reuse it.
				case IN_PROGRESS:
					completeLogin(getStoredAuthKey());
					clearAuthKey();
					return;
				// The states set by cancelLogin and completeLogin land in this branch.
				default:
					EOSLog.EosInternal.Error("Unhandled case: unknown login state");
					return;
			}
		}

		@Override
		public void onActivityPaused(@NonNull Activity activity)
		{
		}

		@Override
		public void onActivityStopped(@NonNull Activity activity)
		{
		}

		@Override
		public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
		{
		}

		@Override
		public void onActivityDestroyed(@NonNull Activity activity)
		{
		}
	};

	static WebView webView;
	/**
	 * Moves from NONE to IN_PROGRESS in LaunchURL and to CANCELED or COMPLETED once native auth
	 * has been called; this class never sets it back to NONE.
	 */
	static LoginState loginState = LoginState.NONE;

	public static final String AuthKey = "AuthKey";
	public static final String AuthKeyTime = "AuthKeyTime";

	public static String EOSUserAgent = "Unknown";

	public static Activity GetActivity()
	{
		return currentActivity;
	}

	public static Context GetApplicationContext()
	{
		return appContext;
	}

	public static String GetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Opens the encrypted preferences file with the key from MasterKeys on every call. A missing
	 * key returns the empty default, and any exception is logged and also yields an empty string,
	 * so callers cannot tell failure from absence.
	 */
	public static String Keychain_ReadValue(String in_Key)
	{
		try
		{
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

			SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
					"EOS_KeychainPreferences",
					masterKeyAlias,
					currentActivity,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

			return encryptedSharedPreferences.getString(in_Key, "");

		} catch (Exception io)
		{
			EOSLog.EosInternal.Error("Keychain ReadValue failed. " + io.getMessage());
			return "";
		}
	}

	/**
	 * Writes through the same encrypted file as Keychain_ReadValue; commit writes synchronously
	 * and its result is returned, while any exception returns false.
	 */
	public static boolean Keychain_WriteValue(String in_Key, String in_String)
	{
		try
		{
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

			SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
					"EOS_KeychainPreferences",
					masterKeyAlias,
					currentActivity,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

			return encryptedSharedPreferences.edit().putString(in_Key, in_String).commit();
		} catch (Exception io)
		{
			EOSLog.EosInternal.Error("Keychain WriteValue failed. " + io.getMessage());
			return false;
		}
	}

	/**
	 * Returns a LaunchUrlResult code and accepts only https URLs. The login state becomes
	 * IN_PROGRESS before any attempt, so a later resume can complete or cancel it even if
	 * launching fails.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static long LaunchURL(String url)
	{
		int result;

		if (url.startsWith("https://"))
		{
			loginState = LoginState.IN_PROGRESS;
			try
			{
				isOculusDevice();

				// A fresh key stored from an earlier redirect completes the login at once, without
				// opening a browser.
				if (isAuthKeyValid())
				{
					completeLogin(getStoredAuthKey());
					clearAuthKey();
				}
				else
				{
					// The Custom Tab intent exists only after a successful PrewarmURL call.
					if (customTabsIntent != null)
					{
						customTabsIntent.launchUrl(currentActivity, Uri.parse(url));
					}
					else
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// These flags keep the browser out of the back stack and start it in a
						// task of its own.
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

						// Resolving first lets the method return a specific code instead of
						// relying on startActivity to throw.
						ComponentName resolvedActivity = browserIntent.resolveActivity(currentActivity.getPackageManager());
						if (resolvedActivity == null)
						{
							EOSLog.Eos.Error("No browser found for intent");
							return LaunchUrlResult.RESOLVE_ACTIVITY_EXCEPTION.Value();
						}
						else if (resolvedActivity.getClassName().endsWith("ForwardIntentToParent"))
						{
							// In a work or secondary profile without a browser, the intent
							// resolves to the platform activity that forwards to the parent
							// profile. Android gives each user a range of 100000 UIDs, so the
							// division yields the profile id; for example, UID 1010123 gives 10.
							int profileId = android.os.Process.myUid() / 100000;
							EOSLog.Eos.Error("No browser found in current profile " + profileId);
							return LaunchUrlResult.ACTIVITY_NOT_FOUND_EXCEPTION.Value();
						}

						currentActivity.startActivity(browserIntent);
					}
				}

				result = LaunchUrlResult.SUCCESS.Value();
			} catch (ActivityNotFoundException anf)
			{
				EOSLog.Eos.Error("Activity not found. " + anf.getMessage());
				result = LaunchUrlResult.ACTIVITY_NOT_FOUND_EXCEPTION.Value();
			} catch (Exception e)
			{
				EOSLog.Eos.Error("Error launching URL. " + e.getMessage());
				result = LaunchUrlResult.GENERIC_EXCEPTION.Value();
			}
		}
		else
		{
			EOSLog.Eos.Error("Invalid URL format");
			result = LaunchUrlResult.INVALID_URL.Value();
		}
		return result;
	}

	/**
	 * Asks the session to preload the URL and builds the Custom Tab intent that LaunchURL will
	 * use. A failed preload is only logged; the intent is still built and SUCCESS is returned.
	 */
	public static long PrewarmURL(String url)
	{
		if (customTabsSession == null)
		{
			EOSLog.Eos.Error("No Custom Tab Session available");
			return LaunchUrlResult.CUSTOM_TAB_EXCEPTION.Value();
		}

		boolean success = customTabsSession.mayLaunchUrl(Uri.parse(url), null, null);

		if (success)
		{
			EOSLog.Eos.Log("Prewarming URL successful");
		}
		else
		{
			EOSLog.Eos.Log("Failed to prewarm URL");
		}

		currentActivity.getResources();

		CustomTabColorSchemeParams customTabsConfig = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.parseColor("#272727")).build();
		customTabsIntent = new CustomTabsIntent.Builder(customTabsSession).setDefaultColorSchemeParams(customTabsConfig).setShowTitle(true).build();

		// SINGLE_TOP with CLEAR_TOP reuses an existing tab activity instead of stacking a new one,
		// and the referrer names this app's package through the android-app scheme.
		customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + currentActivity.getPackageName()));

		return LaunchUrlResult.SUCCESS.Value();
	}

	/**
	 * Copies the handler's login data and timestamp into encrypted storage, then resets the
	 * handler so the same data is not stored again on the next resume or init.
	 */
	static void storeAuthKey()
	{
		Keychain_WriteValue(AuthKey, EOSAuthHandlerActivity.LoginData);
		Keychain_WriteValue(AuthKeyTime, String.valueOf(EOSAuthHandlerActivity.LoginDataTimestamp));
		EOSAuthHandlerActivity.ResetData();
	}

	/**
	 * This and completeLogin act only while a login is in progress and move the state out of
	 * IN_PROGRESS before calling auth, so native auth runs at most once per LaunchURL.
	 */
	static void cancelLogin()
	{
		if (loginState != LoginState.IN_PROGRESS)
			return;

		loginState = LoginState.CANCELED;
		auth("auth?error=cancelled");
	}

	static void completeLogin(String url)
	{
		if (loginState != LoginState.IN_PROGRESS)
			return;

		loginState = LoginState.COMPLETED;
		auth(url);
	}

	static String getStoredAuthKey()
	{
		return Keychain_ReadValue(AuthKey);
	}

	/**
	 * The timestamp is treated as milliseconds and compared with the current time. With a stored
	 * value of 1000, a current time of 61000 gives 60000, which is still valid; 61001 gives 60001,
	 * which clears the key and returns false. An empty value, as written by clearAuthKey, means no
	 * key.
	 */
	static boolean isAuthKeyValid()
	{
		String time = Keychain_ReadValue(AuthKeyTime);
		if (time == null || time.isEmpty())
		{
			return false; // no auth key is stored
		}

		Date currentDate = new Date();
		if (currentDate.getTime() - Long.parseLong(time) > 60000)
		{
			clearAuthKey(); // the auth key is stale
			return false;
		}
		else
		{
			return true; // the auth key is valid
		}
	}


	/**
	 * Empty strings mark the key as absent for isAuthKeyValid.
	 */
	static void clearAuthKey()
	{
		Keychain_WriteValue(AuthKey, "");
		Keychain_WriteValue(AuthKeyTime, "");
	}

	/**
	 * Finds browsers that handle a generic http view intent, trying default-category matches first
	 * and all matches if there are none. It keeps those whose package also resolves a
	 * CustomTabsService and caches the first, so the choice follows the PackageManager result
	 * order.
	 */
	static String findCustomTabsBrowserPackage()
	{
		if (cachedBrowserPackage != null)
		{
			return cachedBrowserPackage;
		}

		Intent browserIntent = new Intent()
				.setAction(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_BROWSABLE)
				.setData(Uri.fromParts("http", "", null));

		List<ResolveInfo> resolvedActivityList = queryActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolvedActivityList.isEmpty())
		{
			resolvedActivityList = queryActivities(browserIntent, 0);
		}

		List<String> packageNamesSupportingCustomTabs = new ArrayList<>();

		for (ResolveInfo info : resolvedActivityList)
		{
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (resolvesToCustomTabsService(serviceIntent))
			{
				packageNamesSupportingCustomTabs.add(info.activityInfo.packageName);
			}
		}

		if (packageNamesSupportingCustomTabs.isEmpty())
		{
			cachedBrowserPackage = null;
		}
		else
		{
			cachedBrowserPackage = packageNamesSupportingCustomTabs.get(0);
		}
		return cachedBrowserPackage;
	}

	/**
	 * Returns the Configuration orientation constant of the current activity.
	 */
	public static int getDeviceOrientation()
	{
		return currentActivity.getResources().getConfiguration().orientation;
	}

	static List<ResolveInfo> queryActivities(Intent intent, int queryType)
	{
		PackageManager packageManager = currentActivity.getPackageManager();
		// ResolveInfoFlags and its overloads exist from Android 13 (API 33) on; older devices take
		// the int flags, here and in resolvesToCustomTabsService.
		List<ResolveInfo> resolvedActivityList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(queryType))
				: packageManager.queryIntentActivities(intent, queryType);
		return resolvedActivityList;
	}

	/**
	 * Without a Custom Tabs browser nothing is bound, the session stays null and LaunchURL uses
	 * the plain intent.
	 */
	static void bindCustomTabsService()
	{
		String packageName = findCustomTabsBrowserPackage();
		if (packageName == null)
		{
			EOSLog.EosInternal.Log("No package found for binding custom tab service");
			return;
		}

		if (CustomTabsClient.bindCustomTabsService(currentActivity, packageName, customTabsServiceConnection))
		{
			EOSLog.EosInternal.Log("Custom tab bind successful");
		}
		else
		{
			EOSLog.EosInternal.Log("Custom tab bind fail");
		}
	}

	/**
	 * Must be called before the other methods that touch the activity.
	 */
	public static void init(Activity activity)
	{
		currentActivity = activity;
		appContext = currentActivity.getApplicationContext();

		bindCustomTabsService();

		Application application = currentActivity.getApplication();
		if (application != null)
		{
			// Unregistering first keeps repeated init calls from registering the same callbacks
			// twice, which would run the resume logic more than once.
			application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
			application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}

		// Picks up login data that arrived before init ran.
		if (!EOSAuthHandlerActivity.LoginData.isEmpty())
		{
			storeAuthKey();
		}
	}

	/**
	 * Reads the manufacturer system property through reflection because SystemProperties is not
	 * public API; any reflective failure prints the stack trace and returns false.
	 */
	private static boolean isOculusDevice()
	{
		try
		{
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			String manufacturer = (String) get.invoke(c, "ro.product.manufacturer");
			return (manufacturer != null) && manufacturer.equals("Oculus");

		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when some service in the intent's package answers the Custom Tabs action; it uses the
	 * same API-level split as queryActivities.
	 */
	static boolean resolvesToCustomTabsService(Intent intent)
	{
		PackageManager packageManager = currentActivity.getPackageManager();
		ResolveInfo resolveInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? packageManager.resolveService(intent, PackageManager.ResolveInfoFlags.of(0))
				: packageManager.resolveService(intent, 0);
		return resolveInfo != null;
	}

	/**
	 * Implemented in native code; it receives either a URL carrying the login result or a
	 * cancellation path.
	 */
	public static native void auth(String url);

	public static void setUserAgent(String userAgent)
	{
		EOSUserAgent = userAgent;
	}

	/**
	 * Watches navigation in a WebView. When a URL carries an auth code, it hides the view, passes
	 * the full URL to native auth and destroys the view; returning false lets the WebView load
	 * every URL itself.
	 */
	private static class LocalWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{

			String finalURL = request.getUrl().toString();
			if (finalURL.contains("epic/auth?code="))
			{
				webView.setVisibility(View.INVISIBLE);

				auth(finalURL);
				webView.removeAllViews();
				webView.destroy();
			}
			return false;
		}
	}
}
