package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.system.Axis;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;

/**
 * This class manages the calculation of the best scale bar size depending on
 * the unit and dimensions required to show the scale bar with the details.
 */
public class ScaleBarSize {
    
    //the width of the scale bar in the specified system units
    public double widthSystem;
    //the width of the scale bar in pixels
    public int widthPixel;

    
    public ScaleBarSize(int widthPixel, double widthSystem) {
        this.widthSystem = widthSystem;
        this.widthPixel = widthPixel;
    }

    /**
     * Calculate the distance in system coordinates between two points located
     * in the horizontal axe of the screen, centered on the middle of the view
     * and separated by the given distance in pixels.
     * @param view The view which manages the transformation from pixels to
     * system coordinates.
     * @param distance The distance that the scale bar should have in pixels
     * @return the distance in units from the system that should have the
     * scale bar into the given view.
     */
    public static double pixelToWorld(ViewDefinition view, double distance){
        //calculate the distance in the system coordinate.
        OLine3D line1, line2;
        line1 = OLine3D.create();
        line2 = OLine3D.create();
        // Both points sit on the vertical middle of the view, spaced symmetrically around the
        // horizontal centre. Only the first point of each line is used for the distance.
        view.getProjection().pixelToWorld(view.getViewWidth() / 2 - distance / 2, view.getViewHeight() / 2, line1);
        view.getProjection().pixelToWorld(view.getViewWidth() / 2 + distance / 2, view.getViewHeight() / 2, line2);
        return line1.getPoint1().to2D().getDistance(line2.getPoint1().to2D());
    }

    /**
     * Calculate the distance in pixels between two points in the world located
     * in the horizontal axe of the screen (over the view) at the center and
     * separated by the given distance between them.
     * @param view The view that manages the transformation from system
     * coordinates to pixels.
     * @param distance The distance between the two points in a unit from the
     * system coordinate.
     * @return the distance in pixels that the given distance between two
     * world points should have.
     */
    public static double worldToPixel(ViewDefinition view, double distance) {
        // The world points are placed symmetrically along X around the view origin, not around the
        // screen centre that pixelToWorld uses.
        OPoint3D point1 = new OPoint3D(view.getOriginX() - distance / 2,
                view.getOriginY(), view.getOriginZ(), true);
        OPoint3D point2 = new OPoint3D(view.getOriginX() + distance / 2,
                view.getOriginY(), view.getOriginZ(), true);
        view.getProjection().worldToPixel(point1, point1);
        view.getProjection().worldToPixel(point2, point2);
        return point1.to2D().getDistance(point2.to2D());
    }
    
    /**
     * This static method calculates the width of the scalebar in the specified
     * unit so that its size will not be larger than a given size using the best
     * accurate value.
     * @param targetUnitCode The unit code in which to calculate the width of the
     * scale bar.
     * @param view The definition of the view on the system where to calculate the
     * width of the scalebar in parallel to the horizontal axe.
     * @param maxWidthPixel The maximum width in pixels that the bar can have.
     * @return the object containing the best size of the scale bar using the given
     * parameters, or null if the view is missing, not 2D, has no system area
     * or no CRS.
     */
    public static ScaleBarSize calculateScaleBarSize(int targetUnitCode, ViewDefinition view,
            int maxWidthPixel) {
        CRS crs;
        Unit unit, targetUnit;
        Axis[] axes;
        double distance;
        if (view == null) {
            return null;
        }
        if (!view.is2D()) {
            // the scale bar is shown only in 2D views
            return null;
        }
        
        if (!view.hasSystemArea()) {
            //in this case we cannot show the scale bar.
            return null;
        }
        if (view.getCRS() == null) {
            return null;
        }
        // Fallback unit, kept when the CRS declares no axes or an empty axis array.
        unit = CRSFactory.getUnit(9001);
        targetUnit = CRSFactory.getUnit(targetUnitCode);
        //find the first axe code to get the system unit.
        crs = CRSFactory.getCRS(view.getCRS());
        if ((axes = crs.getAxes()) != null) { //get the unit from the first
            //axe definition.
            if (axes.length > 0) {
                unit = CRSFactory.getUnit(axes[0].getUnitCode());
            }
        }

        //now calculate the distance in system units
        distance = pixelToWorld(view, maxWidthPixel);
        //convert for obtain the distance in the specified target units
        distance = targetUnit.fromStandard(unit.toStandard(distance));

        // Bars of one unit or less are not rounded and keep the full requested pixel width.
        if (distance <= 1) {
            //the distance is too small to be rounded, use it as it is.
            return new ScaleBarSize(maxWidthPixel, distance);
        }

        //get the best distance and scale for this distance
        double tempDistance = distance;
        // Finds the power of ten below the distance, e.g. 3725 gives tempDistance 3.725 and
        // decimalPart 1000, which truncates to 3000.
        int decimalPart = 1;
        while (tempDistance >= 10) {
            tempDistance = tempDistance / 10;
            decimalPart = (decimalPart * 10);
        }
        //truncation of the distance.
        distance = (int) tempDistance * decimalPart;

        double screenDistance;
        screenDistance = worldToPixel(view, unit.fromStandard(targetUnit.toStandard(distance)));

        // If the rounded bar fills under 70% of the allowed width, one more digit is kept, e.g.
        // 3725 becomes 37.25 * 100 = 3700. This is skipped for distances under 10, where
        // decimalPart is 1.
        if (screenDistance < maxWidthPixel * 0.70 && decimalPart > 1) {
            //we improve the accuracy of the scale bar returning an intermediate
            //scale bar value
            tempDistance = tempDistance * 10;
            decimalPart = (decimalPart / 10);
            distance = (int) tempDistance * decimalPart;
            screenDistance = worldToPixel(view, unit.fromStandard(targetUnit.toStandard(distance)));
        }
        
        //return the object with the calculated information.
        return new ScaleBarSize((int) screenDistance, distance);
    }
}
