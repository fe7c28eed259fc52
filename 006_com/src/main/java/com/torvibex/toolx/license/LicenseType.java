/*
 * Describes a licence kind. LicenseManager uses its name and local bind identifiers to build and
 * parse the licence context; the other methods act per licence.
 */
package com.torvibex.toolx.license;

public interface LicenseType {
    String getName();
    boolean isOnline();
    String[] getLocalBindIdentifiers();
    String getLicenseString(final License p0);
    LicenseFailure getLicenseFailure(final License p0);
    long[] getTimerEventTimestamps(final License p0);
    void timerEvent(final License p0);
    String getProductLatestVersion(final License p0);
    Boolean getProductLatestVersionAccess(final License p0);
    void close(final License p0);
}
