// Stand-in for androidx.browser's CustomTabColorSchemeParams (outside code, called here under
// shrunk names): the colours of a custom tab.
package androidx.browser.customtabs;

public final class CustomTabColorSchemeParams
{
	final Integer toolbarColor;

	CustomTabColorSchemeParams(Integer toolbarColor)
	{
		this.toolbarColor = toolbarColor;
	}

	public static final class Builder
	{
		private Integer toolbarColor;

		/** Sets the toolbar colour. */
		public Builder b(int color)
		{
			toolbarColor = color;
			return this;
		}

		public CustomTabColorSchemeParams build()
		{
			return new CustomTabColorSchemeParams(toolbarColor);
		}
	}
}
