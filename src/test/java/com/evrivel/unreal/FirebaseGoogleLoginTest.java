/*
 * Checks, under Robolectric, that a started game's Google login starts the sign-in screen with the
 * expected request code and server client ID, and passes each result to native code. NativeHost
 * shadows the native methods and records each call as a string, so each test compares the recorded
 * Google calls, in order, with an expected list.
 */
package com.evrivel.unreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.List;

import nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import resources.AuthStrings;

@RunWith(RobolectricTestRunner.class)
public class FirebaseGoogleLoginTest
{
	/**
	 * Keeps only calls starting with nativeGoogle, so logging or other native calls in the shared
	 * list don't break the comparisons.
	 */
	static List<String> googleCalls()
	{
		return NativeHost.calls.stream().filter(c -> c.startsWith("nativeGoogle")).toList();
	}

	@Test
	public void signInResultsAndSignOutReachNative()
	{
		GameActivity game = GameExample.startGame().get();
		ShadowActivity shadow = shadowOf(game);
		String clientId = game.getString(AuthStrings.serverClientId);

		game.googleLogin.signIn();
		ShadowActivity.IntentForResult idToken = shadow.getNextStartedActivityForResult();
		// 10000 is the ID-token sign-in and 10001 the games sign-in; the second test reuses these
		// codes.
		assertEquals(10000, idToken.requestCode);
		assertEquals(clientId, idToken.intent.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT_ID));
		shadow.receiveResult(idToken.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));

		game.googleLogin.signInForGameServices();
		ShadowActivity.IntentForResult authCode = shadow.getNextStartedActivityForResult();
		assertEquals(10001, authCode.requestCode);
		assertEquals(clientId, authCode.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_CLIENT_ID));
		shadow.receiveResult(authCode.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "auth-code"));

		// Sign-out comes last, so its call must follow both sign-in results.
		game.googleLogin.signOut2();
		assertEquals(List.of("nativeGoogleSignInResult(true, id-token)", "nativeGoogleGameSignInResult(true, auth-code)",
				"nativeGoogleSignOutResult()"), googleCalls());
	}

	@Test
	public void failedResultsReportFalseAndOtherRequestsAreIgnored()
	{
		GameActivity game = GameExample.startGame().get();
		// A null intent holds no token, so the sign-in fails and native gets false with an empty
		// string, which shows as nothing after the comma.
		game.googleLogin.onActivityResult(10000, Activity.RESULT_CANCELED, null);
		game.googleLogin.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		// 10002 matches neither request, so even a token here adds no call.
		game.googleLogin.onActivityResult(10002, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
		assertEquals(List.of("nativeGoogleSignInResult(false, )", "nativeGoogleGameSignInResult(false, )"), googleCalls());
	}
}
