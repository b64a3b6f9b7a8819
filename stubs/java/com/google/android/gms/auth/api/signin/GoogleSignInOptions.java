// Stand-in for Google sign-in's GoogleSignInOptions (a sign-in service, not rebuilt): what a
// sign-in asks the service for.
package com.google.android.gms.auth.api.signin;

/**
 * Builder methods here only store values; the real class also carries scopes and rejects an empty
 * or conflicting server client ID.
 */
public final class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, false);
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, null, false);

	final boolean games;
	final String idTokenClientId;
	final String serverAuthCodeClientId;
	final boolean email;

	private GoogleSignInOptions(boolean games, String idTokenClientId, String serverAuthCodeClientId, boolean email)
	{
		this.games = games;
		this.idTokenClientId = idTokenClientId;
		this.serverAuthCodeClientId = serverAuthCodeClientId;
		this.email = email;
	}

	public static final class Builder
	{
		private final boolean games;
		private String idTokenClientId;
		private String serverAuthCodeClientId;
		private boolean email;

		public Builder(GoogleSignInOptions base)
		{
			games = base.games;
			idTokenClientId = base.idTokenClientId;
			serverAuthCodeClientId = base.serverAuthCodeClientId;
			email = base.email;
		}

		public Builder requestIdToken(String serverClientId)
		{
			idTokenClientId = serverClientId;
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId)
		{
			serverAuthCodeClientId = serverClientId;
			return this;
		}

		public Builder requestEmail()
		{
			email = true;
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(games, idTokenClientId, serverAuthCodeClientId, email);
		}
	}
}
