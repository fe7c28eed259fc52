package com.torvibex.orbitx.interactive.support.object.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

/**
 * Calculates parallels of objects.<br>
 * The distance of the parallel can be taken from a clicked point or be
 * given directly.<br>
 * In general it's using an I_ParallelCalculator to do the calculation.
 */
public class ParallelCalculator implements MouseListener {
    /**
     * Sentinel for "no distance found". Non-path objects return it, and calculate(int, int) stops
     * only on an exact == match, so it must be passed through unchanged.
     */
    public static final double INITIAL_DISTANCE = 9.999999E06;
    public static final int PARALLEL_POINT = 0;
    public static final int PARALLEL_DISTANCE = 1;

    private I_ParallelCalculator calculator;
    private ViewportFunction vp_func;
    private int i_calc_mode;
    private int i_corner;
    private boolean mustOriginalReplaced;

    /**
     * Creates an object to calculate parallel of devent objects <br>
     *
     * @param iplc_calculator   The calculator to use
     * @param vp_func          Viewport function to use
     * @param i_calc_mode      Mode of calculation (clicked point, distance)
     * @param cornerStyle_0_1_2 Style of corners
     * @param mustOrgReplaced   mustOriginalReplaced
     */
    public ParallelCalculator(I_ParallelCalculator iplc_calculator,
                              ViewportFunction vp_func, int i_calc_mode,
                              int cornerStyle_0_1_2, boolean mustOrgReplaced) {
        this.calculator = iplc_calculator;
        this.vp_func = vp_func;
        this.i_calc_mode = i_calc_mode;
        // 1 means mitered and 2 means round. Any other value is neither, and it is passed to
        // Parallel.create as given.
        this.i_corner = cornerStyle_0_1_2;
        this.mustOriginalReplaced = mustOrgReplaced;
    }

    /**
     * Should be true, if the bounds should be calculated
     * by a clicked point
     */
    public boolean isCalculatedByPoint() {
        if (i_calc_mode == PARALLEL_POINT) {
            return true;
        }

        return false;
    }

    /**
     * Should be true, if the bounds should be calculated
     * by a distance
     */
    public boolean isCalculatedByDistance() {
        if (i_calc_mode == PARALLEL_DISTANCE) {
            return true;
        }

        return false;
    }

    /**
     * should draw the corner mitered
     */
    public boolean isCornerMiter() {
        if (i_corner == 1) {
            return true;
        }

        return false;
    }

    /**
     * should draw the corner round
     */
    public boolean isCornerRound() {
        if (i_corner == 2) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the original object must be replaced.
     */
    public boolean mustOriginalReplaced() {
        return mustOriginalReplaced;
    }

    /**
     * Reacts on a click of the left mouse button and then calculates
     * the parallel.<br>
     * Calculates the distance of the click and calls then
     * the calculate-method, to set the parallel in the
     * original objects.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // If the current selected editor is not the editor that
        // sent the away, than ignore the action.
        if (!vp_func.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(vp_func)) {
            // Clicks are ignored unless this viewport function is the UI manager's active
            // modifier.
            return;
        }

        // Only react on the left mouse button
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        // Test if the target ModelDefinition is available or not
        ItemHolder ih_model = ((EditFunctionContext) vp_func.getGroup()).getSelectedNewObjectProps();

	        // A missing selection only prints a warning. The user gets no dialog and nothing is
	        // calculated.
	        if (ih_model == null) {
	            Message.printWarning("ParallelCalculator",
	                    "There is no item selected in the new object properties");

	            return;
	        }

        // Exceptions from snapping, the calculator or the repaint are shown to the user here and
        // never leave the AWT listener.
        try {
            // Calculate the parallel with the click-position of this mouse
            calculate(e.getX(), e.getY());
        } catch (Exception ex) {
            MessageDialog.showWarningDialog(null, "Can't calculate parallel by clicking point", "Warning");
            Message.printError("ParallelCalculator", ex, "Can't calculate parallel by clicking point");
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    /**
     * This Method calculates the foot points of the clicked point on the
     * segments of the object and compares the distance of the clicked point
     * to this segments.<br>
     * It returns the result, if the distance is lower then the
     * actual distance, else it returns actual distance.
     *
     * @param sobj             spatial object to proof
     * @param opnt             clicked point
     * @param dActualDistance the actual distance
     */
    public double getDistPointToPath(SpatialObject sobj, OPoint2D opnt, double dActualDistance) {
        // A non-path returns INITIAL_DISTANCE regardless of dActualDistance, so a smaller distance
        // passed in is not returned.
        if (sobj instanceof SpatialPath) {
            return getDistPointToPath(sobj.getPath(), opnt, dActualDistance);
        } else {
            return INITIAL_DISTANCE;
        }
    }

    /**
     * Keeps the smallest absolute distance from opnt to any segment between consecutive
     * coordinates. Start with INITIAL_DISTANCE. Inside a closed path the result is negative and
     * outside it is positive. For an open path it is negative on the negative side of the segment
     * line. With fewer than 2 coordinates dActualDistance is returned unchanged.
     */
    public double getDistPointToPath(SPath spath, OPoint2D opnt, double dActualDistance) {
        Coordinate[] coords = spath.listCoordinates();

        // The segments
        for (int i = 0; i < coords.length - 1; i++) {
            Coordinate coord1 = coords[i];
            Coordinate coord2 = coords[i + 1];

            // Calulate the distance between PNT and the actual edge of the layer
            Object[] ret = UtilSpatialPath.getFootPoint(coord1.getX(), coord1.getY(), coord2.getX(), coord2.getY(), opnt);

            // A null foot point happens when both segment ends coincide, and the segment is
            // skipped.
            if (ret != null) {
                OPoint2D opnt_fp = (OPoint2D) ret[0];
                boolean bl_end_pnt_nearest = ((Boolean) ret[1]).booleanValue();

                double dDistance = opnt.getDistance(opnt_fp);

                Message.print("ParallelCalculator", "distance : " + dDistance);

                // Absolute values are compared because dActualDistance may already carry a sign
                // from an earlier segment.
                if (Math.abs(dDistance) < Math.abs(dActualDistance)) {
                    // If the parseing path is a closed area then calculate if the PNT is inside
                    boolean bl_inside = false;
                    if (spath.isClosed()) {
                        bl_inside = Areas.pointInside(opnt, spath, true);

                        if (bl_inside) {
                            // The PNT is inside, so set the distance to negative
                            dDistance = -Math.abs(dDistance);
                        } else {
                            // The PNT is outside, so set the distance to positive
                            dDistance = Math.abs(dDistance);
                        }
                    } else {
                        // The path is not closed,s o we have to find out on which side
                        // of the path the point is and set the sign of the distance
                        OLine2D oline = new OLine2D(new OPoint2D(coord1.getX(), coord1.getY(), false), new OPoint2D(coord2.getX(), coord2.getY(), false), false);
                        // The side depends on segment direction, so reversing an open path flips
                        // the sign of the result.
                        double d_side = oline.getValue(opnt);
                        bl_inside = (d_side < 0);

                        if (bl_inside) {
                            // The PNT is on the negative side, so negate the distance
                            dDistance = -dDistance;
                        }
                    }

                    // Set the actual distance to the new distance
                    dActualDistance = dDistance;
                }
            } else {
                Message.print("ParallelCalculator", "Warning : Can't calculate footpoint, because points of line are the same");
            }
        }

        return dActualDistance;
    }

    /**
     * Creates the SpatialInformation-Object with a calculated parallel
     * of the given SpatialInformation-Object.
     *
     * @param sio_spath The SpatialInformation-Object to calculate
     * @return A Clone of the sio_spath-Object with the new spatialObject
     *         as parallel of the old one, or null.
     */
    public SpatialInformationObject calculate(SpatialInformationObject sio_spath, ModelDefinition targetModel, double dist) {
        // Returns null for anything that is not a SpatialPath.
        SpatialObject sobj = sio_spath.getSpatialObject();
        SpatialInformationObject sio_calc = sio_spath;

        if (sobj instanceof SpatialPath) {
            SPath spath = sobj.getPath();
            sio_calc = calculate(sio_spath, targetModel, spath, dist);
        } else {
            sio_calc = null;
        }

        return sio_calc;
    }

    /**
     * Builds the parallel at dist with the configured corner style. Returns sio_spath.copy(true)
     * with its path replaced, or null if Parallel.create fails or the result has too few segments.
     * The path of sio_spath itself is not set here.
     */
    public SpatialInformationObject calculate(SpatialInformationObject sio_spath, ModelDefinition targetModel, SPath spath, double dist) {
        SpatialInformationObject sio_calc;

        boolean bl_close_after_calc = false;
        // Areas have the spatial geometry 2
        boolean bl_area = (targetModel.getSpatialGeometry() == 2);

        SPath spath_calc = Parallel.create(spath, bl_area, dist, i_corner);
        if (spath_calc == null) {
            Message.print("ParallelCalculator", "By calculating a parallel ther has occured an error");

            // Exit because of no calculated parallel
            return null;
        } else {
            // Use the coordinate model of the original shape for the parallel
            spath_calc.changeCoordinateModel(spath.getCoordinateModel());
        }

        // Test if the parallel can be set by testing the number of points
        if (((bl_area) && (spath_calc.getSegmentCount() < 3))
                ||
                ((!bl_area) && (spath_calc.getSegmentCount() < 2))) {
            // Reached when an area parallel has fewer than 3 segments or a line parallel fewer
            // than 2.
            Message.print("ParallelCalculator", "Parallel has too less points : (" + sio_spath.getObjectId() + ")");

            // Exit because of too less points
            return null;
        }

        // Test if the shape must be closed after setting (this is needed
        // for areas wich must be closed)
        if (bl_area) {
            // Test if the ORIGINAL shape is closed (end type 7)
            SPath spath_orig = spath;
            boolean _bl_closed = false;

            if (spath_orig.getPartCount() > 0) {
                SPart sregion_orig = spath_orig.getPart(0);
                // Only the first part's end type is checked. If it is 7, every part of the
                // parallel is closed below.
                _bl_closed = (sregion_orig.getEndType() == 7);
            }

            // bl_close_after_calc is still false here, so the result equals _bl_closed.
            bl_close_after_calc = (_bl_closed || bl_close_after_calc);
        }

        // Close the polygon after calculation if necessary
        if (bl_close_after_calc) {
            for (int j = 0; j < spath_calc.getPartCount(); j++) {
                SPart sregion_calc = spath_calc.getPart(j);

                // Parts that already have end type 7 are not closed again.
                if (sregion_calc.getEndType() != 7) {
                    sregion_calc.close();
                }
            }
        }

        // Build the spatialinformationobject out of the spath
        sio_calc = sio_spath.copy(true);
        ((SpatialPath) sio_calc.getSpatialObject()).setPath(spath_calc);

        return sio_calc;
    }

    /**
     * User clicked 1 Point, search snap and calls then the
     * calculate-method.
     *
     * @throws Exception if the calculation fails.
     */
    public void calculate(int x, int y) throws Exception {
        // Screen pixels are converted to system coordinates, and the snapped point is used instead
        // of the raw click.
        Coord2dDouble coord2d = vp_func.getGroup().getDataSetEditor().getTransformManager().
                toSystem2D(new Point2D.Double(x, y));
        Coordinate coord_snap = vp_func.getGroup().getDataSetEditor().getSnapManager().findSnap(coord2d, null);

        // Use the snapped point
        OPoint2D opnt = new OPoint2D(coord_snap.getX(), coord_snap.getY(), false);

        // Compare the distances of the clicked point to all lines of etch geometry
        double dMinimumDistance = calculator.getDistanceParallel(opnt);
        Message.print("ParallelCalculator", "distanceParallel : " + dMinimumDistance);

        // If there is no object to calculate the parallel, cancel
        if (dMinimumDistance == ParallelCalculator.INITIAL_DISTANCE) {
            return;
        }

        // Calculate the parallel
        calculator.calculateParallelLocal(dMinimumDistance);

        // Repaint the entire viewport
        vp_func.getGroup().getHandleBoxManager().resetHandleBoxes();
        // Handle boxes are reset before the repaint so they are redrawn for the changed geometry.
        vp_func.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Calculates the parallel directly without clicking the path
     * (in mode PARALLEL_DISTANCE).
     *
     * @throws Exception if the calculation fails.
     */
    public void calculateByDistance() throws Exception {
        // In distance mode the screen point (0,0) goes through the click path, so it is still
        // transformed and snapped before getDistanceParallel. In point mode nothing happens.
        if (i_calc_mode == PARALLEL_DISTANCE) {
            calculate(0, 0);
        }
    }
}
