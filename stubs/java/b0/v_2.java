// Stand-in for AndroidX core's WindowInsetsCompat (outside code, called here under its shrunk
// name b0.v_2): wraps the framework's WindowInsets.
package b0;

import android.graphics.Insets;
import android.view.WindowInsets;

import t.b_2;

public final class v_2
{
	final WindowInsets insets;

	v_2(WindowInsets insets)
	{
		this.insets = insets;
	}

	/** The system bars' insets. */
	public b_2 l()
	{
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		return new b_2(bars.left, bars.top, bars.right, bars.bottom);
	}
}
