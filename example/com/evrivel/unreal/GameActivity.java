// The start example's game: its launcher activity, which starts the library as a game does.
package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrivel.mobile.eossdk.EOSSDK;

public class GameActivity extends Activity
{
	FirebaseGoogleLogin googleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		googleLogin = new FirebaseGoogleLogin(this);
		EOSSDK.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		googleLogin.onActivityResult(requestCode, resultCode, data);
	}
}
