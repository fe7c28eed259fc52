/*
 * Snaps a cursor position to the nearest coordinate in a caller-supplied list, searching within a
 * square box around the cursor. With a SnapManager, the box half-width is recomputed on each call
 * from the viewport scale and pixel preference. With the radius constructor it stays fixed, and
 * findCloserPoint2D offers a standalone lookup with no prior candidate.
 */
package com.torvibex.orbitx.interactive.support.snap;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.interactive.util.Distance;
import com.torvibex.orbitx.uif.viewport.SnapManager;

import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComponent;

public class SnapToPointList implements SnapManager.Provider {
    private SnapManager snapManager;
    /**
     * Holds the list passed to setPointList by reference; while it is null, every search returns
     * the incoming coordinate.
     */
    private List<Coordinate> points;
    private double radius;
    private double diameter;

    public SnapToPointList(SnapManager snapManager) {
        this.snapManager = snapManager;
    }

    /**
     * Fixed radius mode: a radius of 2.5 gives a diameter of 5, so a cursor at (10, 10) searches x
     * and y from 7.5 to 12.5.
     */
    public SnapToPointList(double dRadius) {
        this.snapManager = null;
        this.radius = dRadius;
        this.diameter = radius * 2;
    }

    public void setPointList(List<Coordinate> points) {
        this.points = points;
    }

    public Coordinate findCloserPoint2D(Coordinate cursorCoord, Coordinate coordinateToExclude) {
        return findCloserPoint(cursorCoord, coordinateToExclude, null, false);
    }

    @Override
    public Coordinate findCloserPoint(Coordinate cursorCoord, Coordinate coordinateToExclude,
            Coordinate currentCoord, boolean abort) {
        if (abort) {
            return currentCoord;
        }
        if (this.points == null) {
            return currentCoord;
        }

        Coordinate nearestCoord = currentCoord;

        // Get the closer dist.
        double dist = 9999999.0;
        // When no candidate came in, the 9999999.0 starting value is never compared, because the
        // first in-range point replaces it.
        if (nearestCoord != null) {
            dist = CoordinateUtils.distance2D(cursorCoord, nearestCoord);
        }

        // Get the bounds for this search
        if (snapManager != null) {
            // Overwrites the radius and diameter fields on every call, so in SnapManager mode they
            // follow the current zoom rather than any earlier value.
            double rapport = snapManager.getManager().getTransformManager().toSystemSize(1.0);
            double pixelTolerance = this.snapManager.getPreferences().getMaximumPixels();
            this.radius = rapport * pixelTolerance;
            this.diameter = 2 * radius;
        }
        Rectangle2D.Double bounds = new Rectangle2D.Double(cursorCoord.getX() - radius, cursorCoord.getY() - radius,
                diameter, diameter);

        for (Coordinate coord : points) {
            double dX = coord.getX(), dY = coord.getY();
            if (coordinateToExclude != null) {
                // The exclusion test runs before the bounds test and, with a null EPSG code, is a
                // plain isEqual2D comparison.
                if (Distance.isNear2D(coord, coordinateToExclude, null)) {
                    continue;
                }
            }
            if (bounds.contains(dX, dY)) {
                if (nearestCoord == null) {
                    nearestCoord = coord;
                    dist = Math.abs(CoordinateUtils.distance2D(cursorCoord, nearestCoord));
                } else {
                    double tempDist = Math.abs(CoordinateUtils.distance2D(cursorCoord, coord));
                    // Strict comparison, so among equally distant points the earliest in the list
                    // wins.
                    if (tempDist < dist) {
                        nearestCoord = coord;
                        dist = tempDist;
                    }
                }
            }
        }

        return nearestCoord;
    }

    @Override
    public boolean isCloserPointFinal() {
        return false;
    }

    @Override
    public void addSnapLayers(LayerList layerList) {
    }

    @Override
    public JComponent getConfigurationComponent() {
        return null;
    }

    @Override
    public void initializeConfigurationComponent() {

    }

    @Override
    public void applyConfigurationComponent() {

    }
}
