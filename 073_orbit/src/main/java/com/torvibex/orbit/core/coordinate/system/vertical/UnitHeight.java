/*
 * Height model with no geoid that only converts the height between the standard unit and the given
 * linear unit: toLocalHeight uses fromStandard and toEllipsoidHeight uses toStandard, so the two
 * calls undo each other. It accepts every CRS, supports no vertical datum and names no horizontal
 * CRS.
 */
package com.torvibex.orbit.core.coordinate.system.vertical;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.coordinate.system.VerticalModel;

import java.awt.geom.Rectangle2D;

/**
 * Height model of a height in a linear unit (the vertical part of a compound code such as
 * "2252+9002"): the ellipsoid height, expressed in that unit.
 */
public final class UnitHeight implements VerticalModel {

    private final Unit unit;

    public UnitHeight(Unit unit) {
        this.unit = unit;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final int[] getVerticalCRSCodes() {
        // Reports the unit's own code as the vertical CRS code.
        return new int[] { unit.getCode() };
    }

    @Override
    public final int[] getHorizontalCRSCodes() {
        return new int[0];
    }

    @Override
    public final boolean supportsVerticalDatum(int verticalDatumCode) {
        return false;
    }

    @Override
    public final boolean isValid(CRS crs) {
        return true;
    }

    @Override
    public final Rectangle2D prepareForArea(String horizontalCRSID, Rectangle2D waitedArea) {
        return waitedArea;
    }

    @Override
    public final double toLocalHeight(CRS horizontalsourceCRS, Coordinate sourceCoordinate) {
        return unit.fromStandard(sourceCoordinate.getZ());
    }

    @Override
    public final double toEllipsoidHeight(CRS horizontalsourceCRS, Coordinate sourceCoordinate) {
        return unit.toStandard(sourceCoordinate.getZ());
    }
}
