// Stand-in for AndroidX security's MasterKeys (outside code, not served here): the master key
// lives in the device's keystore, which is not here, so only its alias is handed on.
package androidx.security.crypto;

public final class MasterKeys
{
	/** The spec of the AES-256 GCM master key, named by its key alias. */
	public static final String AES256_GCM_SPEC = "master_key_aes256_gcm";

	private MasterKeys()
	{
	}

	/** Returns the alias of the master key for the spec. */
	public static String getOrCreate(String keySpec)
	{
		return keySpec;
	}
}
