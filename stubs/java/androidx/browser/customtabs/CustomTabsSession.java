// Stand-in for androidx.browser's CustomTabsSession (outside code, called here under shrunk
// names): a session with one browser's Custom Tabs service.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public final class CustomTabsSession
{
	private final CustomTabsClient client;
	final ComponentName componentName;

	CustomTabsSession(CustomTabsClient client, ComponentName componentName)
	{
		this.client = client;
		this.componentName = componentName;
	}

	/** Tells the browser that the URL may be launched soon; true when the browser could be told. */
	public boolean f(Uri url, Bundle extras, List<Bundle> otherLikelyBundles)
	{
		return url != null && client.isBound();
	}
}
