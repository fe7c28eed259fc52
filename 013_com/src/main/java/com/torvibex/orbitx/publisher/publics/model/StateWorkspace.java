/*
 * Flags describing what kinds of data a workspace holds. Each setter only turns its flag on, and
 * nothing here turns one off, so the flags accumulate. The point-cloud channel flags and the Z
 * range have no setters and are written through the public fields; the Z range stays 0.0 to 0.0
 * until then.
 */
package com.torvibex.orbitx.publisher.publics.model;

public class StateWorkspace {
    public boolean hasPointCloud = false;
    public boolean hasMesh = false;
    public boolean hasDEM = false;
    public boolean hasVectorDataPoints = false;
    public boolean hasVectorDataLines = false;
    public boolean hasVectorDataAreas = false;
    public boolean pointCloudRGB = false;
    public boolean pointCloudIntensity = false;
    public boolean pointCloudTime = false;
    public double pointCloudMinZ = 0.0;
    public double pointCloudMaxZ = 0.0;

    public void setPointCloud() {
        this.hasPointCloud = true;
    }

    public void setMesh() {
        this.hasMesh = true;
    }

    public void setDEM() {
        this.hasDEM = true;
    }

    public void setVectorDataPoints() {
        this.hasVectorDataPoints = true;
    }

    public void setVectorDataLines() {
        this.hasVectorDataLines = true;
    }

    public void setVectorDataAreas() {
        this.hasVectorDataAreas = true;
    }
}
