/*
 * Draws an indeterminate progress strip: a coloured segment grows rightward from the left edge,
 * then slides to the right with its tail moving faster than its head until it shrinks away and
 * restarts. Each draw measures the milliseconds since the previous frame, advances the segment by
 * that much time, paints it and invalidates itself, so drawing repeats while the bar is visible.
 * onSizeChanged and showLoadingBar both reset the clock and edges, so the first frame after a
 * resize or a show does not jump forward by the time spent hidden.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

//-----------------------------------------------------------------------------
public class EOSOverlayLoadingBar extends View
{
	/** Pixels per second speed of the progress bar. */
	private static float barSpeed = 612;

	private long lastFrameTime = 0;

	private final RectF bounds = new RectF();

	private float leftEdge = 0;
	private float rightEdge = 0;

	private final Paint paint = new Paint();

	public EOSOverlayLoadingBar(Context context, ViewGroup parent)
	{
		super(context);

		this.paint.setARGB(0xFF, 0x00, 0x8C, 0xFF);

		final float scale = context.getResources().getDisplayMetrics().density;

		// Spans the parent's width and is four density-independent pixels tall, rounded up to
		// whole pixels.
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.ceil(4 * scale)));
		this.hideLoadingBar();

		this.invalidate();
	}

	private void reset()
	{
		this.lastFrameTime = SystemClock.uptimeMillis();
		this.leftEdge = 0;
		this.rightEdge = 0;
	}

	/**
	 * Advance the loading bar simulation deltaSeconds into the future.
	 * 
	 * @param deltaSeconds the seconds to advance into the future
	 */
	private void advance(float deltaSeconds)
	{
		final float velocity = barSpeed;

		if (this.rightEdge < this.bounds.width() / 2)
		{
			this.rightEdge += velocity * deltaSeconds;
			if (this.rightEdge > this.bounds.width() / 2)
			{
				// The overshoot past the midpoint starts the tail at 1.5 times its length: with a
				// width of 1000 and rightEdge at 490, a 0.05 s step gives rightEdge 520.6 and
				// leftEdge 30.9.
				this.leftEdge += (this.rightEdge - this.bounds.width() / 2) * 1.5f;
			}
			
		} 
		else
		{
			this.rightEdge = Float.min(this.bounds.width(), this.rightEdge + (velocity * deltaSeconds));
			this.leftEdge = Float.min(this.bounds.width(), this.leftEdge + (velocity * deltaSeconds) * 1.5f);
			
			// Within half a pixel of the end, the segment has collapsed, so both edges restart at
			// zero.
			if (this.leftEdge >= this.bounds.width() - 0.5)
			{
				this.leftEdge = 0;
				this.rightEdge = 0;
			}
		}
	}

	/**
	 * Destroy the loading bar view.
	 */
	public void destroy()
	{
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

		final long time = SystemClock.uptimeMillis();
		final long deltaTime = time - this.lastFrameTime;
		this.lastFrameTime = time;

		advance(deltaTime / 1000.f);

		canvas.drawRect(this.leftEdge, 0, this.rightEdge, this.bounds.height(), this.paint);
		this.invalidate();
	}

	/**
	 * Hide the loading bar view.
	 */
	public void hideLoadingBar()
	{
		this.setVisibility(GONE);
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		this.bounds.set(0, 0, width, height);
		this.reset();
	}

	/**
	 * Show the loading bar view.
	 */
	public void showLoadingBar()
	{
		this.reset();
		this.setVisibility(VISIBLE);
	}
}
