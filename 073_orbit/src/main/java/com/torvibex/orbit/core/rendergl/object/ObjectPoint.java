package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Definition of an object point.
 *
 */
public final class ObjectPoint {

    /**
     * Object index.
     */
    private int objectIndex;

    /**
     * Shape point.
     */
    private OPoint3D point;

    /**
     * Symbol index used to draw the point.
     */
    private int symbolIndex;

    /**
     * Keeps the given references as they are; the point is not copied here, so later changes to
     * that OPoint3D show through getPoint.
     */
    public ObjectPoint(int objectIndex, OPoint3D point, int symbolIndex) {
        this.objectIndex = objectIndex;
        this.point = point;
        this.symbolIndex = symbolIndex;
    }

    public final int getObjectIndex() {
        return objectIndex;
    }

    public final OPoint3D getPoint() {
        return point;
    }

    public final int getSymbolIndex() {
        return symbolIndex;
    }
}
