/*
 * Starts Google sign-in from the given activity and relays the outcome to native code. signIn
 * requests an ID token and email under request code 10000, and signInForGameServices requests a
 * server auth code under 10001; both use the server client id from AuthStrings. The hosting
 * activity must forward its onActivityResult calls here, where the request code decides which
 * token is read and which native callback receives it. signOut2 signs out through a client built
 * with the same options and calls native code once the task completes.
 */
package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import resources.AuthStrings;

/**
 * Handles Google Sign In.
 * Handles Google Id Token retrieval.
 *
 */

class FirebaseGoogleLogin
{
    /**
     * Used to build the sign-in clients, read string resources and receive the sign-in results.
     */
    private Activity activity;

    /**
     * Constructor.
     * @param activity the current activity.
     */
    public FirebaseGoogleLogin(Activity activity)
    {
        this.activity = activity;
    }

    /** Sign in (Game) with starting Activity */
    public void signInForGameServices() {
        // Uses the games sign-in defaults plus a server auth code; the result arrives in
        // onActivityResult under code 10001.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(activity.getString(AuthStrings.serverClientId))
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        activity.startActivityForResult( googleSignInClient.getSignInIntent(), 10001);
    }

    /** Google Sign In with starting Activity */
    public void signIn()
    {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(AuthStrings.serverClientId))
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);        
        // Code 10000 routes the result to nativeGoogleSignInResult with the ID token.
        activity.startActivityForResult( googleSignInClient.getSignInIntent(), 10000);
    }
    
    /**  Google Sign Out, reporting the result to native code */
    public void signOut2()
    {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(AuthStrings.serverClientId))
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The native callback runs whether sign-out succeeded or failed, since the task result is
        // not examined.
        googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task task) {
                nativeGoogleSignOutResult();
            }
        });
    }

    /**
     * Other request codes are ignored, so both sign-in methods must keep using the codes matched
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 10000)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try
            {
                // getResult throws ApiException when sign-in failed or was cancelled, and native
                // code then gets false with an empty string.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                nativeGoogleSignInResult(true, account.getIdToken());
            } catch (ApiException e)
            {
                nativeGoogleSignInResult(false, "");
                Log.d("FirebaseGoogle", "GoogleSignIn Fail:" + e.getStatusCode());
            }
        }
        else if (requestCode == 10001)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try
            {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Same pattern as above, but the server auth code is passed on instead of the ID
                // token.
                nativeGoogleGameSignInResult(true, account.getServerAuthCode());
            } catch (ApiException e)
            {
                nativeGoogleGameSignInResult(false, "");
                Log.d("FirebaseGoogle", "GoogleSignIn Fail:" + e.getStatusCode());
            }
        }
    }

    /**
     * Implemented in native code, which receives every outcome of the flows above.
     */
    public native void nativeGoogleSignOutResult();
    public native void nativeGoogleSignInResult(boolean bWasSuccessful, String idToken);
    public native void nativeGoogleGameSignInResult(boolean bWasSuccessful, String serverAuthCode);
}
