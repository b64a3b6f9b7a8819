// Stand-in for AndroidX security's EncryptedSharedPreferences (outside code, not served here). Its
// encryption needs the device's keystore, which is not here: the values are kept for real,
// unencrypted, in the app's private SharedPreferences file of that name.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedSharedPreferences
{
	public enum PrefKeyEncryptionScheme
	{
		AES256_SIV,
	}

	public enum PrefValueEncryptionScheme
	{
		AES256_GCM,
	}

	private EncryptedSharedPreferences()
	{
	}

	public static SharedPreferences create(String fileName,
										   String masterKeyAlias,
										   Context context,
										   PrefKeyEncryptionScheme keyScheme,
										   PrefValueEncryptionScheme valueScheme)
	{
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
