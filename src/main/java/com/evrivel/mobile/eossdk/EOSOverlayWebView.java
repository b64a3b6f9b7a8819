package com.evrivel.mobile.eossdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

//-----------------------------------------------------------------------------
@SuppressLint("ViewConstructor")
public class EOSOverlayWebView extends WebView
{
	/**
	 * Used only as the log prefix.
	 */
	final EOSOverlayId overlayId;

	private final float density;

	private EOSOverlayWebviewDisplaySettings displaySettings;

	/**
	 * Create a new EOSOverlayWebView with the provided EOSOverlayId used for logging.
	 *
	 * @param context context to create the EOSOverlayWebView
	 * @param InId    EOSOverlayId this EOSOverlayWebView belongs to
	 */
	public EOSOverlayWebView(@NonNull Context context, EOSOverlayId InId)
	{
		super(context);

		this.overlayId = InId;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Check if (x,y) is within the hitbox
	 */
	private boolean isWithinHitBox(float x, float y)
	{
		// Without display settings, no touch is accepted.
		if (displaySettings == null)
		{
			return false;
		}

		// When the hit box is disabled, the whole view accepts touches.
		if (!displaySettings.bHitBox)
		{
			return true;
		}

		// The bounds are inclusive and in dp, matching the rounded dp coordinates computed in
		// onTouchEvent.
		return x >= displaySettings.HitBoxX 
			&& x <= (displaySettings.HitBoxX + displaySettings.HitBoxWidth)
			&& y >= displaySettings.HitBoxY 
			&& y <= (displaySettings.HitBoxY + displaySettings.HitBoxHeight);
	}

	/** 
	 * Apply new display settings to this browser.
	 */
	public boolean SetDisplaySettings(EOSOverlayWebviewDisplaySettings NewDisplaySettings)
	{
		displaySettings = NewDisplaySettings;
		return true;
	}

	@Override
	public void destroy()
	{
		// The WebView is detached from its parent, if it has one, before it is destroyed, as the
		// platform requires.
		if (this.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) this.getParent();
			parent.removeView(this);
		}

		super.destroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Convert to density-independent coordinates, rounded to whole units.
		final float x = (int) (event.getX() / this.density + 0.5f);
		final float y = (int) (event.getY() / this.density + 0.5f);

		// Example: x = 301 px at density 2.0 gives (int)(150.5 + 0.5) = 151 dp.
		boolean bIsWithinHit = isWithinHitBox(x, y);

		EOSLog.OverlayInternal.VeryVerbose(overlayId + " onTouchEvent, isWithinHitBox: " + bIsWithinHit
										   + ", isEnabled: " + isEnabled() + ", isClickable: " + isClickable()
										   + ", X: " + x + ", Y: " + y + ", Density: " + this.density);

		// Returning false leaves the touch unconsumed, so touches outside the hit box or on a
		// disabled view reach the views below.
		if (!bIsWithinHit || !isEnabled() || !isClickable())
		{
			return false;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick()
	{
		EOSLog.OverlayInternal.VeryVerbose(
				overlayId + " performClick, isEnabled: " + isEnabled() + ", isClickable: " + isClickable()
		);

		if (!isEnabled() || !isClickable())
		{
			return false;
		}

		return super.performClick();
	}
}
