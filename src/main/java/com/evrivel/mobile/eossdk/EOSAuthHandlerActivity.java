/*
 * Receives an intent that carries a data URI and stores that URI as a string in a static field
 * that other code can read. It then relaunches the app's own launch activity and removes its own
 * task.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Date;

public class EOSAuthHandlerActivity extends Activity {

	public static String LoginData = "";

	public static long LoginDataTimestamp;

	public EOSAuthHandlerActivity() {
		// The timestamp is set each time an instance is constructed, not when the data arrives,
		// and ResetData sets it back to zero.
		LoginDataTimestamp = new Date().getTime();
	}

	public static void ResetData() {
		LoginData = "";
		LoginDataTimestamp = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		
		if (launchIntent == null) {
			EOSLog.Eos.Error("Failed to get application intent");
			return;
		}
		
		Uri data = getIntent().getData();
		// A missing data URI stores an empty string, the same value ResetData uses.
		LoginData = (data != null) ? data.toString() : "";
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT 
							| Intent.FLAG_ACTIVITY_SINGLE_TOP 
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		finishAndRemoveTask();
	}
}
