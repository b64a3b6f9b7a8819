package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

//-----------------------------------------------------------------------------
public class EOSOverlayClosedButton extends View implements View.OnTouchListener
{
	/**
	 * smallDimension and largeDimension are dp values converted through pixelsFromDp; baseMargin
	 * and strokeInset are used directly as pixels.
	 */
	final float baseWidth      = 25.f;
	final float baseMargin     = 15.f;
	final float strokeInset    = 2.f;
	final float smallDimension = 27.f;
	final float largeDimension = 48.f;

	private final Paint fillPaint;
	private final Paint whitePaint;
	private final Paint blackPaint;

	private final RectF bounds = new RectF();

	private EOSOverlayBrowser browser;

	public EOSOverlayClosedButton(Context context, ViewGroup parent, EOSOverlayBrowser inBrowser)
	{
		super(context);

		browser    = inBrowser;

		this.fillPaint = new Paint();
		this.fillPaint.setColor(Color.argb(20, 20, 20, 20));

		this.whitePaint = new Paint();
		this.whitePaint.setColor(Color.WHITE);
		this.whitePaint.setStrokeWidth(5.f);

		this.blackPaint = new Paint();
		this.blackPaint.setColor(Color.BLACK);
		this.blackPaint.setStrokeWidth(10.f);

		// The view covers the whole parent, but onTouch claims a down only when it lands in the
		// button area, so other touches go to the views underneath.
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setOnTouchListener(this);
		// The button starts GONE and stays hidden until showCloseButton is called.
		this.hideCloseButton();

		this.setOutlineProvider(null);
		this.invalidate();
	}

	/**
	 * Get the X of the button's position in this view.
	 * 
	 * @return position in this view
	 */
	public float GetOriginX()
	{
		// The button is anchored from the right edge and then shifted by the drag offset. Example:
		// width 1080, portrait at density 2.0 (anchorWidth 54) gives 1080 - 54 - 15 + 0 = 1011.
		return viewWidth - anchorWidth - baseMargin + offsetX;
	}

	/**
	 * Get the Y of the button's position in this view.
	 * 
	 * @return position in this view
	 */
	public float GetOriginY()
	{
		// Example: portrait at density 2.0 gives anchorHeight 96, so with no drag the origin is 96
		// - 15 = 81.
		return anchorHeight - baseMargin + offsetY;
	}

	/**
	 * Check whether or not a given X and Y in this view's coordinates is within the button's area.
	 * 
	 * @param x X coordinate in this view
	 * @param y Y coordinate in this view
	 * @return true if X and Y are in the button area, otherwise false
	 */
	public boolean IsTouchInside(float x, float y)
	{
		float originX = GetOriginX();
		float originY = GetOriginY();

		// The 30 px glyph is padded by half a margin (7.5 px) on each side, which makes a 45 x 45
		// px hit square.
		RectF area = new RectF(originX - baseMargin / 2, originY - baseMargin / 2,
							   originX + (30.f + baseMargin / 2),
							   originY + (30.f + baseMargin / 2));
		
		//Do collision check with some margin for a larger hit box
		return area.contains(x, y);
	}

	public void destroy()
	{
		this.setOnTouchListener(null);
		if (this.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) this.getParent();
			parent.removeView(this);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		float originX = GetOriginX();
		float originY = GetOriginY();

		// The wider black strokes, extended by strokeInset, are drawn first so the 5 px white
		// cross drawn next sits on a dark outline. Swapping the order would hide the white lines.
		canvas.drawLine(originX - strokeInset, (originY - strokeInset), originX + strokeInset + 30.f,
						(originY + strokeInset + 30.f), this.blackPaint);
		canvas.drawLine(originX - strokeInset, (originY + strokeInset + 30.f), originX + strokeInset + 30.f,
						(originY - strokeInset), this.blackPaint);

		canvas.drawLine(originX, originY, originX + 30.f, originY + 30.f, this.whitePaint);
		canvas.drawLine(originX, originY + 30.f, originX + 30.f, originY, this.whitePaint);

		// Invalidating from inside draw schedules another frame, so the view redraws continuously
		// while it is visible.
		this.invalidate();
	}

	/**
	 * Hide the close button in the webview.
	 */
	public void hideCloseButton()
	{
		this.setVisibility(GONE);
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		// Any size change drops the drag offset, so the button snaps back to its anchor.
		this.offsetX = 0.f;
		this.offsetY = 0.f;
		this.bounds.set(0, 0, width, height);
		this.viewWidth = this.bounds.width();

		// The first layout picks an anchor from the aspect ratio. Later on, a narrower and taller
		// view switches to portrait, and a swapped width and height switches to landscape. Any
		// other change keeps the current anchor.
		if (oldWidth == 0 && oldHeight == 0)
		{
			if (width > height)
			{
				applyLandscapeLayout();
			} 
			else
			{
				applyPortraitLayout();
			}
		} 
		else if (width < oldWidth && height > oldHeight)
		{
			applyPortraitLayout();
		} 
		else if (width == oldHeight && height == oldWidth)
		{
			applyLandscapeLayout();
		}
	}

	float viewWidth     = 0.f;
	float anchorWidth   = 0.f;
	float anchorHeight  = 0.f;

	//If the phone is in landscape, anchor the button in the top right
	private void applyLandscapeLayout()
	{
		this.anchorWidth = pixelsFromDp(largeDimension);
		this.anchorHeight = pixelsFromDp(smallDimension);
	}

	//If the phone is in portrait, anchor the button in the top right with a larger top offset
	private void applyPortraitLayout()
	{
		this.anchorWidth = pixelsFromDp(smallDimension);
		this.anchorHeight = pixelsFromDp(largeDimension);
	}

	private float		offsetX;			// X Offset to account for dragging the button
	private float		offsetY;			// Y Offset to account for dragging the button
	private float		touchDownX;			// X position of the last touch down
	private float		touchDownY;			// Y position of the last touch down
	private float		dragOffsetX;		// X drag offset for the button
	private float		dragOffsetY;		// Y drag offset for the button
	private boolean		isDragging = false;	// Whether the button is currently being dragged

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The hit test takes the view's own coordinates, the ones the cross is drawn in; the drag
		// below needs only differences, so raw screen coordinates serve it.
		boolean isTouchinside = IsTouchInside(event.getX(), event.getY());

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				this.touchDownX = event.getRawX();
				this.touchDownY = event.getRawY();
				// This records the touch position minus the existing offset, so later raw -
				// dragOffset gives the new total offset. Example: offset 20 and down at 500 give
				// 480; a move to 530 then sets the offset to 50.
				this.dragOffsetX = this.touchDownX - this.offsetX;
				this.dragOffsetY = this.touchDownY - this.offsetY;

				if (isTouchinside)
				{
					this.isDragging = true;
					return true;
				}
				return false;
			}

			case MotionEvent.ACTION_MOVE:
			{
				// The cast holds because the constructor attached this view with
				// FrameLayout.LayoutParams.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				final float x = GetOriginX() - this.offsetX;
				final float y = GetOriginY() - this.offsetY;
				final float dx = event.getRawX() - this.dragOffsetX;
				final float dy = event.getRawY() - this.dragOffsetY;
				final float newX = x + dx;
				final float newY = y + dy;
				final int width = v.getWidth();
				final int height = v.getHeight();
				// A move that would bring the origin within 2 margins of the left or top, or 3
				// margins of the right or bottom, is ignored. The event is still consumed and the
				// old offset is kept.
				if (newX <= params.leftMargin + (baseMargin * 2) ||
					newX >= width - params.rightMargin - (baseMargin * 3) ||
					newY <= params.topMargin + (baseMargin * 2) ||
					newY >= height - params.bottomMargin - (baseMargin * 3))
				{
					return true;
				}
				this.offsetX = dx;
				this.offsetY = dy;
				return true;
			}

			case MotionEvent.ACTION_UP:
			{
				final float x = event.getRawX();
				final float y = event.getRawY();
				final float dx = x - this.touchDownX;
				final float dy = y - this.touchDownY;
				this.isDragging = false;
				// Movement under 10 px on both axes counts as a tap, and a tap closes the browser.
				if (Math.abs(dx) < 10 && Math.abs(dy) < 10)
				{
					return this.performClick();
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean performClick()
	{
		// The browser is ended before the standard click handling runs.
		this.browser.EndWebview(false);
		return super.performClick();
	}

	public float pixelsFromDp(float dp)
	{
		// Example: 27 dp at density 3.0 is 81 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return dp * scale;
	}

	/**
	 * Show the close button in the webview.
	 */
	public void showCloseButton()
	{
		this.setVisibility(VISIBLE);
	}
}
