/*
 * Treats a path as a closed polygon with an inside and overrides the SpatialPath behavior for
 * centroid, overlap, well-formedness, equality, copying and clipping. hasOverlap and clip reject
 * invalid bounds first. Degenerate bounds are tested as a single point and all other bounds as a
 * rectangle. clip returns null when nothing of the area remains.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.clip.ClipPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.PointInside;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;

/**
 * This class represents a spatial area, that is to say a spatial path that
 * defines a polygon with an inside.
 *
 */
public final class SpatialArea extends SpatialPath {

    public static final int TYPE = 6;

    public SpatialArea(SPath path) {
        super(path);
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        // The null path is only a placeholder for the initializer to fill.
        SpatialArea area = new SpatialArea(null);
        return initializer.setPropertyValues(area);
    }

    @Override
    public final int getType() {
        return TYPE;
    }

    @Override
    public final String getTypeDescription() {
        return "AREA";
    }

    @Override
    public final Coord2dDouble getCentroid() {
        // A null result falls back to the SpatialPath centroid.
        OPoint2D centroid = PointInside.getPointInside(getPath());
        if (centroid != null) {
            return new Coord2dDouble(centroid.getX(), centroid.getY());
        } else {
            return super.getCentroid();
        }
    }

    @Override
    public final boolean hasOverlap(SpatialBounds bounds) {
        if (bounds.isInvalid()) {
            return false;
        } else if (bounds.hasZeroSizeX() && bounds.hasZeroSizeY()) {
            return Areas.pointInside(new OPoint2D(bounds.getMinX(), bounds.getMinY(), false), getPath(), true);
        } else {
            return Areas.overlap(getPath(), OBounds2D.fromBounds(bounds), true);
        }
    }

    @Override
    public final boolean isWellFormed() {
        return getPath().isWellFormed(true);
    }

    @Override
    public final boolean same(SpatialObject object) {
        // instanceof is false for null, so comparing with null returns false.
        if (!(object instanceof SpatialArea)) {
            return false;
        } else {
            SpatialPath spath = (SpatialArea) object;
            // Two null paths count as the same; a null path and a non-null path never do.
            if (getPath() == null) {
                if (spath.getPath() == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (spath.getPath() == null) {
                    return false;
                } else {
                    return getPath().same(spath.getPath());
                }
            }
        }
    }

    @Override
    public final SpatialObject copy() {
        SPath s = getPath().copy(true);
        return new SpatialArea(s);
    }

    @Override
    public final SpatialObject clip(SpatialBounds bounds) {
        if (bounds.isInvalid()) {
            return null;
        } else {
            SPath path = getPath();
            // The area's own bounds rectangle is passed with the clip rectangle, and a null result
            // means nothing remains.
            SPath spath = ClipPath.clipArea(path, getBounds().getRectangle(), bounds.getRectangle());
            if (spath == null) {
                return null;
            } else {
                return new SpatialArea(spath);
            }
        }
    }

    @Override
    public final String toString() {
        return "[SpatialArea:" + getPath() + "]";
    }

}
