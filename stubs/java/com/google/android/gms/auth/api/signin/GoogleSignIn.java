// Stand-in for Google sign-in's GoogleSignIn (a sign-in service, not rebuilt): makes clients and
// reads the account from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_GAMES = "games";
	public static final String EXTRA_ID_TOKEN_CLIENT_ID = "idTokenClientId";
	public static final String EXTRA_SERVER_AUTH_CODE_CLIENT_ID = "serverAuthCodeClientId";
	public static final String EXTRA_EMAIL = "email";
	/** What the sign-in screen's result intent carries. */
	public static final String EXTRA_ID_TOKEN = "idToken";
	public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
	public static final String EXTRA_STATUS_CODE = "statusCode";
	/** The status of a result that holds no account: the user left the screen. */
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignIn()
	{
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data == null || !(data.hasExtra(EXTRA_ID_TOKEN) || data.hasExtra(EXTRA_SERVER_AUTH_CODE)))
		{
			int status = (data == null) ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
			return Task.failed(new ApiException(status));
		}
		return Task.succeeded(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
	}
}
