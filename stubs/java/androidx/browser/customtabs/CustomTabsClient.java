// Stand-in for androidx.browser's CustomTabsClient (outside code, called here under shrunk
// names): binds the browser's Custom Tabs service. The browser behind it is another program, so
// its answers come from whether the service is still bound.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class CustomTabsClient
{
	static final String ACTION_CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

	final ComponentName componentName;
	private final IBinder service;

	CustomTabsClient(ComponentName componentName, IBinder service)
	{
		this.componentName = componentName;
		this.service = service;
	}

	/** Binds the Custom Tabs service of the given browser package; false when it cannot be bound. */
	public static boolean a(Context context, String packageName, CustomTabsServiceConnection connection)
	{
		Intent intent = new Intent(ACTION_CUSTOM_TABS_SERVICE);
		intent.setPackage(packageName);
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	boolean isBound()
	{
		return service != null && service.isBinderAlive();
	}

	public boolean warmup(long flags)
	{
		return isBound();
	}

	/** Opens a session with the browser, or null when the service is gone. The callback may be null. */
	@Nullable
	public CustomTabsSession e(@Nullable Object callback)
	{
		return isBound() ? new CustomTabsSession(this) : null;
	}
}
