package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

//-----------------------------------------------------------------------------
public class EOSOverlayBackground extends View
{
	public EOSOverlayBackground(Activity activity, ViewGroup parent)
	{
		super(activity);

		// Half-transparent black darkens the game behind the overlay.
		this.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));

		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Hidden until showBackground is called.
		this.setVisibility(GONE);
	}

	/**
	 * Destroy the background view.
	 */
	public void destroy()
	{
		if (this.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) this.getParent();
			parent.removeView(this);
		}
	}

	/**
	 * Show the background view.
	 */
	public void showBackground()
	{
		this.setVisibility(VISIBLE);
	}
}
