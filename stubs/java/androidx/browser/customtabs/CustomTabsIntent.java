// Stand-in for androidx.browser's CustomTabsIntent (outside code, called here under shrunk
// names): the ACTION_VIEW intent that opens a URL in the session's browser as a custom tab.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public final class CustomTabsIntent
{
	private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
	private static final String EXTRA_SHOW_TITLE = "android.support.customtabs.extra.TITLE_VISIBILITY";

	@NonNull
	public final Intent intent;

	CustomTabsIntent(Intent intent)
	{
		this.intent = intent;
	}

	public void launchUrl(Context context, Uri url)
	{
		intent.setData(url);
		context.startActivity(intent);
	}

	public static final class Builder
	{
		private final Intent intent = new Intent(Intent.ACTION_VIEW);

		public Builder(CustomTabsSession session)
		{
			if (session != null)
			{
				intent.setPackage(session.client.componentName.getPackageName());
			}
		}

		public Builder setDefaultColorSchemeParams(CustomTabColorSchemeParams params)
		{
			if (params.toolbarColor != null)
			{
				intent.putExtra(EXTRA_TOOLBAR_COLOR, params.toolbarColor.intValue());
			}
			return this;
		}

		/** Asks the browser to show the page's title in the tab's toolbar. */
		public Builder j(boolean showTitle)
		{
			intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
			return this;
		}

		public CustomTabsIntent build()
		{
			return new CustomTabsIntent(intent);
		}
	}
}
