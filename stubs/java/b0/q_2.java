// Stand-in for AndroidX core's ViewCompat (outside code, called here under its shrunk name
// b0.q_2): hands on to the framework's View.
package b0;

import android.view.View;

public final class q_2
{
	/** Listens for the window insets that reach a view. */
	public interface OnApplyWindowInsetsListener
	{
		v_2 onApplyWindowInsets(View view, v_2 insets);
	}

	private q_2()
	{
	}

	/** Sets the view's window-insets listener. */
	public static void R(View view, OnApplyWindowInsetsListener listener)
	{
		view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new v_2(insets)).insets);
	}

	/** Sets the view's Z. */
	public static void O(View view, float z)
	{
		view.setZ(z);
	}
}
