// Stand-in for androidx.browser's CustomTabsSession (outside code, called here under shrunk
// names): a session with one browser's Custom Tabs service.
package androidx.browser.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public final class CustomTabsSession
{
	final CustomTabsClient client;

	CustomTabsSession(CustomTabsClient client)
	{
		this.client = client;
	}

	/** Tells the browser that the URL may be launched soon; true when the browser could be told. */
	public boolean f(Uri url, Bundle extras, List<Bundle> otherLikelyBundles)
	{
		return url != null && client.isBound();
	}
}
