package com.evrivel.mobile.eossdk;

import androidx.annotation.NonNull;

import java.util.Objects;

//-----------------------------------------------------------------------------
public final class EOSOverlayId
{
	/** Value to represent the InstanceId. */
	public final long InstanceId;

	/** Value to represent the BrowserId. */
	public final long BrowserId;

	/**
	 * Create a new EOSOverlayId with the given InstanceId and BrowserId.
	 *
	 * @param InInstanceId InstanceId
	 * @param InBrowserId  BrowserId
	 */
	public EOSOverlayId(long InInstanceId, long InBrowserId)
	{
		InstanceId = InInstanceId;
		BrowserId  = InBrowserId;
	}

	/**
	 * Create an id string with an unknown BrowserId for use when no EOSOverlayId is available.
	 * @param InInstanceId  InstanceId
	 */
	public static String UnknownBrowserIdString(long InInstanceId)
	{
		// The "B:?" marker keeps the log format of toString when only the instance is known.
		return "[I:" + Long.toUnsignedString(InInstanceId) + " B:?]";
	}

	@Override
	public boolean equals(Object InObject)
	{
		if (this == InObject)
		{
			return true;
		}

		// Exact class comparison, so equality holds only between two EOSOverlayId values with both
		// fields equal.
		if (InObject == null || getClass() != InObject.getClass())
			return false;

		EOSOverlayId OverlayId = (EOSOverlayId) InObject;

		return InstanceId == OverlayId.InstanceId && BrowserId == OverlayId.BrowserId;
	}

	@Override
	public int hashCode()
	{
		// The hash agrees with equals, which this class needs because it is used as a
		// ConcurrentHashMap key.
		return Objects.hash(InstanceId, BrowserId);
	}

	@NonNull
	@Override
	public String toString()
	{
		// The ids are printed unsigned, so -1 appears as 18446744073709551615.
		return "[I:" + Long.toUnsignedString(InstanceId) + " B:" + Long.toUnsignedString(BrowserId) + "]";
	}
}
