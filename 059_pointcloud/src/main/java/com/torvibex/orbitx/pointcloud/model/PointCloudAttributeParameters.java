package com.torvibex.orbitx.pointcloud.model;

/**
 * Defines the parameters used to define a dynamic (computed or assigned) attribute to a point cloud
 */
public final class PointCloudAttributeParameters {
    private String attributeFileName;

    /**
     * Holds only the attribute file name, stored exactly as given, null included.
     */
    public PointCloudAttributeParameters(String fileName) {
        this.attributeFileName = fileName;
    }

    public final String getAttributeFileName() { return this.attributeFileName; }

    @Override
    public final String toString() {
        return "[PointCloudAttributeParameters:attributeFile=" + this.attributeFileName + "]";
    }
}
