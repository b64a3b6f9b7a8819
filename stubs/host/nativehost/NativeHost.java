// Stand-in for the native host (the game and its native SDK library, which are not here): under
// Robolectric, these shadows implement every native method of the library's classes. Each call is
// recorded, as "Name(arg, arg)", where a run can read it, and printed on a line of its own.
// EOSLogger.Log declines every message, so the library mirrors it to logcat as it would.
package nativehost;

import com.evrivel.mobile.eossdk.EOSLog;
import com.evrivel.mobile.eossdk.EOSLogger;
import com.evrivel.mobile.eossdk.EOSOverlay;
import com.evrivel.mobile.eossdk.EOSSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class NativeHost
{
	/** What native code received, oldest first. Static, so a reader clears it first. */
	public static final List<String> calls = new ArrayList<>();

	private NativeHost()
	{
	}

	static void record(String name, Object... args)
	{
		String line = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
		calls.add(line);
		System.out.println("native " + line);
	}

	@Implements(EOSLogger.class)
	public static class ShadowEOSLogger
	{
		@Implementation
		protected static boolean Log(EOSLog.Category category, EOSLog.Level level, String message)
		{
			record("Log", category, level, message);
			return false;
		}
	}

	@Implements(EOSSDK.class)
	public static class ShadowEOSSDK
	{
		@Implementation
		protected static void auth(String url)
		{
			record("auth", url);
		}
	}

	@Implements(EOSOverlay.class)
	public static class ShadowEOSOverlay
	{
		@Implementation
		protected static void OnLoadURL(long InstanceId, long BrowserId, boolean Result)
		{
			record("OnLoadURL", InstanceId, BrowserId, Result);
		}

		@Implementation
		protected static void OnBrowserStatusChange(long InstanceId, long BrowserId, EOSOverlay.BrowserStatus BrowserStatus)
		{
			record("OnBrowserStatusChange", InstanceId, BrowserId, BrowserStatus);
		}

		@Implementation
		protected static void OnExecuteJavascriptFunction(long InstanceId, long RequestId, String FunctionArgsJson)
		{
			record("OnExecuteJavascriptFunction", InstanceId, RequestId, FunctionArgsJson);
		}

		@Implementation
		protected static void OnEvaluateJavascriptResult(long InstanceId, long BrowserId, long RequestId, String JavascriptResult)
		{
			record("OnEvaluateJavascriptResult", InstanceId, BrowserId, RequestId, JavascriptResult);
		}
	}

	@Implements(className = "com.evrivel.unreal.FirebaseGoogleLogin")
	public static class ShadowFirebaseGoogleLogin
	{
		@Implementation
		protected void nativeGoogleSignOutResult()
		{
			record("nativeGoogleSignOutResult");
		}

		@Implementation
		protected void nativeGoogleSignInResult(boolean bWasSuccessful, String idToken)
		{
			record("nativeGoogleSignInResult", bWasSuccessful, idToken);
		}

		@Implementation
		protected void nativeGoogleGameSignInResult(boolean bWasSuccessful, String serverAuthCode)
		{
			record("nativeGoogleGameSignInResult", bWasSuccessful, serverAuthCode);
		}
	}
}
