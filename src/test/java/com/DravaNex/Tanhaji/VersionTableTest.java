/*
 * Checks that the first VersionTable entry reads back as enabled, with version "120" and its fixed
 * timestamp.
 */
package com.DravaNex.Tanhaji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTableTest
{
	@Test
	public void versionsAreReadable()
	{
		VersionTable.VersionEntry entry = VersionTable.versions[0];
		assertTrue(entry.enabled);
		assertEquals("120", entry.version);
		assertEquals(1271135433L, entry.timestamp);
	}
}
