/*
 * Holds a fixed table of version entries, each pairing an enabled flag and a version string with a
 * numeric timestamp; the table currently has a single enabled entry.
 */
package com.DravaNex.Tanhaji;

public abstract class VersionTable {
    public static class VersionEntry {
        VersionEntry(boolean enabled, String version, long timestamp) {
            this.enabled = enabled;
            this.version = version;
            this.timestamp = timestamp;
        }

        public final boolean enabled;
        public final String version;
        public final long timestamp;
    }

    public static final VersionEntry[] versions = new VersionEntry[] {
        new VersionEntry(
            true,
            "120",
            1271135433L
        ),
    };
}
