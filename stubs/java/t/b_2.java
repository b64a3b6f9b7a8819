// Stand-in for AndroidX core's Insets (outside code, called here under its shrunk name t.b_2):
// the four edges of an inset, in pixels.
package t;

public final class b_2
{
	public final int a; // left
	public final int b; // top
	public final int c; // right
	public final int d; // bottom

	public b_2(int left, int top, int right, int bottom)
	{
		a = left;
		b = top;
		c = right;
		d = bottom;
	}
}
