/*
 * Holds a 3D line together with the name of its coordinate reference system and two optional time
 * strings, with getters only and no setters.
 */
package com.torvibex.orbitx.interactive.path3D.model;

import com.torvibex.orbit.core.geom.OLine3D;

public final class DataSetPathLine {
    private OLine3D line;
    private String crs;
    private String gpsTime1;
    private String gpsTime2;

    public DataSetPathLine(OLine3D line, String crs, String gpsTime1, String gpsTime2) {
        this.line = line;
        this.crs = crs;
        this.gpsTime1 = gpsTime1;
        this.gpsTime2 = gpsTime2;
    }

    /**
     * This form leaves both time strings null, so code calling getGPSTime1 or getGPSTime2 must
     * allow for null.
     */
    public DataSetPathLine(OLine3D line, String crs) {
        this(line, crs, null, null);
    }

    public final OLine3D getLine() {
        return this.line;
    }

    public final String getCRS() {
        return this.crs;
    }

    public final String getGPSTime1() {
        return this.gpsTime1;
    }

    public final String getGPSTime2() {
        return this.gpsTime2;
    }
}
