// Stand-in for Google sign-in's GoogleSignInClient (a sign-in service, not rebuilt). The sign-in
// screen is the service's part: the intent only carries the requested options to it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient
{
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options)
	{
		this.options = options;
	}

	public Intent getSignInIntent()
	{
		return new Intent(GoogleSignIn.ACTION_SIGN_IN)
				.putExtra(GoogleSignIn.EXTRA_GAMES, options.games)
				.putExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId)
				.putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_CLIENT_ID, options.serverAuthCodeClientId)
				.putExtra(GoogleSignIn.EXTRA_EMAIL, options.email);
	}

	public Task<Void> signOut()
	{
		return Task.succeeded(null);
	}
}
