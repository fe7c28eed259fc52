/*
 * Holds view parameters as strings, each null until its setter is called, grouped into camera
 * position and orientation, photo settings and slice settings; no parsing or validation happens
 * here. getImageDimension is a separate static helper that opens an image file and reports its
 * pixel size.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;

import java.awt.Dimension;

public class ViewMetadata {
    public String viewMode = null;

    public String crs = null;
    public String x = null;
    public String y = null;
    public String z = null;
    public String pan = null;
    public String tilt = null;
    public String fov = null;

    public String orbitPhotoId = null;
    public String orbitCameraWidth = null;
    public String orbitCameraHeight = null;
    public String orbitTimestamp = null;

    public String sliceMode = null;
    public String sliceWidth = null;
    public String sliceHeight = null;
    public String sliceThickness = null;

    /**
     * Setters store the value as given; none of them checks its format.
     */
    public void setViewMode (String viewMode) {
        this.viewMode = viewMode;
    }

    public void setCRS (String crs) {
        this.crs = crs;
    }

    public void setX (String x) {
        this.x = x;
    }

    public void setY (String y) {
        this.y = y;
    }

    public void setZ (String z) {
        this.z = z;
    }

    public void setPan (String pan) {
        this.pan = pan;
    }

    public void setTilt (String tilt) {
        this.tilt = tilt;
    }

    public void setFov (String fov) {
        this.fov = fov;
    }

    public void setOrbitPhotoId (String orbitPhotoId) {
        this.orbitPhotoId = orbitPhotoId;
    }

    public void setOrbitCameraWidth (String orbitCameraWidth) {
        this.orbitCameraWidth = orbitCameraWidth;
    }

    public void setOrbitCameraHeight (String orbitCameraHeight) {
        this.orbitCameraHeight = orbitCameraHeight;
    }

    public void setOrbitTimestamp (String orbitTimestamp) {
        this.orbitTimestamp = orbitTimestamp;
    }

    public void setSliceMode (String sliceMode) {
        this.sliceMode = sliceMode;
    }

    public void setSliceWidth (String sliceWidth) {
        this.sliceWidth = sliceWidth;
    }

    public void setSliceHeight (String sliceHeight) {
        this.sliceHeight = sliceHeight;
    }

    public void setSliceThickness (String sliceThickness) {
        this.sliceThickness = sliceThickness;
    }

    /**
     * Returns null instead of throwing when the name is null, no reader matches the file, opening
     * yields null, or there is no first image; exceptions thrown by the reader still propagate.
     */
    public static Dimension getImageDimension(String imageFileName) throws Exception {
        if (imageFileName==null)
            return null;
        TiledImageSet reader = TiledImageFactory.getImageReader(imageFileName);
        if (reader==null)
            return null;
        // From here on the reader returned by the open is used, replacing the instance the factory
        // gave.
        reader = reader.openFileAsync(imageFileName).waitFor();
        if (reader==null)
            return null;
        // Only the first image of the set is measured; for example, a first image of 4000 by 3000
        // pixels yields Dimension(4000, 3000).
        TiledImage image = reader.getTiledImage(0);
        if (image==null)
            return null;
        int width = image.getWidth();
        int height = image.getHeight();
        Dimension result = new Dimension(width,height);
        return result;
    }
}
