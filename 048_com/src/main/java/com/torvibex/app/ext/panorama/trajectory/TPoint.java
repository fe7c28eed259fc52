/*
 * Mutable trajectory point with public fields: a position x, y, z, a value e, an optional GPS time
 * string, three ta_ values and an attribute set. copy and copyTo transfer every field, and the
 * AttributeSet reference is shared rather than duplicated.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.orbit.core.object.attribute.AttributeSet;

public final class TPoint {
    public double x;
    public double y;
    public double z;
    public double e;
    public String gpsTime;
    public double ta_dx;
    public double ta_dy;
    public double ta_dz;

    public AttributeSet attributes;
    
    public TPoint() {
    }

    public TPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public TPoint(double x, double y, double z, double e, String gpsTime, double ta_dx, double ta_dy, double ta_dz, AttributeSet attributes) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.e = e;
        this.gpsTime = gpsTime;
        this.ta_dx = ta_dx;
        this.ta_dy = ta_dy;
        this.ta_dz = ta_dz;
        this.attributes = attributes;
    }

    /**
     * True only when a GPS time string was set; an empty string still counts as a timestamp.
     */
    public final boolean hasTimestamp() {
        return (gpsTime != null);
    }

    /**
     * Never returns null: a missing time becomes "".
     */
    public final String getGPSTime() {
        String time = "";
        if(gpsTime != null) {
            time = gpsTime;
        }
        return time;
    }

    public final double getTaDx(){
        return ta_dx;
    }

    public final double getTaDy(){
        return ta_dy;
    }

    public final double getTaDz(){
        return ta_dz;
    }

    /**
     * Squared 3D distance with no square root: (0,0,0) to (3,4,0) gives 25.
     */
    public final double distanceSq(TPoint tp) {
        double dx = tp.x - x;
        double dy = tp.y - y;
        double dz = tp.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public final AttributeSet getAttributes() {
        return attributes;
    }

    public final TPoint copy() {
        return new TPoint(x, y, z, e, gpsTime, ta_dx, ta_dy, ta_dz, attributes);
    }

    /**
     * Overwrites every field of tp, and tp ends up sharing this point's attributes object.
     */
    public final void copyTo(TPoint tp) {
        tp.x = x;
        tp.y = y;
        tp.z = z;
        tp.e = e;
        tp.gpsTime = gpsTime;
        tp.ta_dx = ta_dx;
        tp.ta_dy = ta_dy;
        tp.ta_dz = ta_dz;
        tp.attributes = attributes;
    }
}
