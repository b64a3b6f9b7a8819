// Stand-in for androidx.browser's CustomTabsServiceConnection (outside code, called here under
// shrunk names that the served package lacks): hands the bound browser service to its subclass.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

public abstract class CustomTabsServiceConnection implements ServiceConnection
{
	public abstract void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client);

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		onCustomTabsServiceConnected(name, new CustomTabsClient(name, service));
	}
}
