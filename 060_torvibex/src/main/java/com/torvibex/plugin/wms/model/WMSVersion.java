/*
 * WMS protocol versions as a WSCVersion subclass, with constants for 1.2.0 and 1.3.0 and a parser
 * for version strings.
 */
package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.model.WSCVersion;

/**
 * Versions of the OGC Web Map Service. Before 1.2.0 the CRS of a request and of a bounding box is
 * named SRS and geographic bounds are attributes; from 1.3.0 on, axis orders follow the CRS.
 */
public final class WMSVersion extends WSCVersion {

    /** Designate WMS "1.2.0" version. */
    public static final WMSVersion V120 = new WMSVersion(1, 2, 0);

    /** Designate WMS "1.3.0" version. */
    public static final WMSVersion V130 = new WMSVersion(1, 3, 0);

    public WMSVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    /**
     * Parses "major[.minor[.patch]]", missing parts being 0: "1.3" gives 1.3.0.
     */
    public static WMSVersion parse(String version) {
        // Padding with ".0.0" guarantees three parts even for "1", which becomes "1.0.0"; "1.3.0"
        // becomes "1.3.0.0.0", whose extra parts are never read. An empty or non-numeric part
        // makes Integer.parseInt throw.
        String[] parts = (version.trim() + ".0.0").split("\\.");
        return new WMSVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
    }
}
