package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Overlay settings kept across launches in the app's SharedPreferences.
 */
final class EOSPreferences
{
	private static final String PreferencesName = "EOS_Preferences";
	private static final String EnabledForNextLaunchKey = "EnabledForNextLaunch";

	private EOSPreferences()
	{
	}

	private static SharedPreferences getPreferences()
	{
		return EOSSDK.GetApplicationContext().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	/** The overlay is enabled until set otherwise. */
	static boolean GetEnabledForNextLaunch()
	{
		return getPreferences().getBoolean(EnabledForNextLaunchKey, true);
	}

	static void SetEnabledForNextLaunch(boolean bEnabled)
	{
		getPreferences().edit().putBoolean(EnabledForNextLaunchKey, bEnabled).apply();
	}
}
