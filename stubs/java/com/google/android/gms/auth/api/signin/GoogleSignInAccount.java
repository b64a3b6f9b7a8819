// Stand-in for Google sign-in's GoogleSignInAccount (a sign-in service, not rebuilt): the
// signed-in account as the sign-in screen returned it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount
{
	private final String idToken;
	private final String serverAuthCode;

	GoogleSignInAccount(String idToken, String serverAuthCode)
	{
		this.idToken = idToken;
		this.serverAuthCode = serverAuthCode;
	}

	public String getIdToken()
	{
		return idToken;
	}

	public String getServerAuthCode()
	{
		return serverAuthCode;
	}
}
