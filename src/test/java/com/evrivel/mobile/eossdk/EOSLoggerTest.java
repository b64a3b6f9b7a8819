/*
 * Checks which logger calls reach logcat under the tag EOSSDK. The public categories appear with
 * the prefixes LogEos and LogEosOverlay, while both internal categories are left out. Warning maps
 * to WARN, Verbose to DEBUG and Fatal to ERROR.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EOSLoggerTest
{
	@Test
	public void declinedMessagesReachLogcatForPublicCategoriesOnly()
	{
		EOSLog.Eos.Warning("eos");
		EOSLog.Overlay.Verbose("overlay");
		EOSLog.Eos.Fatal("fatal");
		EOSLog.EosInternal.Error("eos internal");
		EOSLog.OverlayInternal.Log("overlay internal");

		// Only the three public-category calls are expected, in call order, so an extra internal
		// line would fail both assertions.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EOSSDK");
		assertEquals(List.of("LogEos: eos", "LogEosOverlay: overlay", "LogEos: fatal"), logs.stream().map(l -> l.msg).toList());
		assertEquals(List.of(Log.WARN, Log.DEBUG, Log.ERROR), logs.stream().map(l -> l.type).toList());
	}
}
