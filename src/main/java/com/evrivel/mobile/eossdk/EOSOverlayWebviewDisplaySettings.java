/*
 * Holds public, mutable settings for one overlay web view. By default the view is visible, with a
 * close button, a darkened background and exclusive input, and with no hit box.
 */
package com.evrivel.mobile.eossdk;

import androidx.annotation.NonNull;

//-----------------------------------------------------------------------------
public class EOSOverlayWebviewDisplaySettings
{
	public int     ZIndex                  = 0;
    public boolean bHasCloseButton         = true;
    public boolean bHasDarkenedBackground  = true;
    public boolean bIsVisible              = true;
    public boolean bEnableExclusiveInputMode = true;
    /**
     * When false, the web view takes touches anywhere. When true, it takes only touches inside the
     * box below, measured in rounded density-independent units with the edges included.
     */
    public boolean bHitBox                 = false;
    public float   HitBoxX                 = 0;
    public float   HitBoxY                 = 0;
    public float   HitBoxWidth             = 0;
    public float   HitBoxHeight            = 0;
    public boolean bUseSafeArea            = false;

	@NonNull
	@Override
	public String toString()
	{
		return "EOSOverlayWebviewDisplaySettings{" +
				"ZIndex=" + ZIndex +
				", bHasCloseButton=" + bHasCloseButton +
				", bHasDarkenedBackground=" + bHasDarkenedBackground +
				", bIsVisible=" + bIsVisible +
				", bEnableExclusiveInputMode=" + bEnableExclusiveInputMode +
				", bHitBox=" + bHitBox +
				", HitBoxX=" + HitBoxX +
				", HitBoxY=" + HitBoxY +
				", HitBoxWidth=" + HitBoxWidth +
				", HitBoxHeight=" + HitBoxHeight +
				", bUseSafeArea=" + bUseSafeArea +
				'}';
	}
}
