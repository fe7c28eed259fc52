package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Class that represents the geometrical shape of the reference window.
 *
 * It computes a grid from a plane, a rectangle, a list of points and the size of
 * the desired cell.
 */
public class ReferenceShape {

    private OPlane3D plane;
    private List<Coord2dDouble> projectedPoints;
    private Rectangle2D window;
    private Grid grid;

    /**
     * Creates a reference shape from a plane, a rectangle, a list of points and the size of
     * the desired cell.
     * @param pln2d plane
     * @param p3Ds 3D points
     * @param window rectangle
     * @param cellSize cell size
     */
    public ReferenceShape(OPlane3D pln2d, List<OPoint3D> p3Ds,Rectangle2D window, double cellSize){
        // Keeps the caller's window rectangle itself, not a copy, so later changes to it also
        // change getGridOnPlane results.
        this.plane = pln2d;
        this.window = window;

        projectedPoints = MovementDetector.projectPointsTo(p3Ds,plane);
        this.grid = Grid.create(plane,this.window,projectedPoints,cellSize);
    }

    protected Grid getGrid(){
        return grid;
    }

    /**
     * Maps the window and every cell onto plane2, then shifts all of them by one delta so that the
     * projected window's corner lands on the given window's corner. The binary pixels are reused
     * unchanged, so cell order must match the original grid. Example: projected corner (0.2, 0.1)
     * and given corner (0.25, 0.1) give delta (0.05, 0).
     */
    protected Grid getGridOnPlane(OPlane3D plane2, Rectangle2D window, boolean verbose){
        if(verbose)
            System.out.println(" == get grid on plane2 == ");
        Rectangle2D windowProjectedOnP2 = projectRectangle(this.window, plane, plane2);

        // get delta
        if(verbose)
            System.out.println(" projected to new plane x " +windowProjectedOnP2.getX() + "  "+ windowProjectedOnP2.getY());

        Point2D.Double delta = new Point2D.Double(window.getX() - windowProjectedOnP2.getX(),
                window.getY() - windowProjectedOnP2.getY());
        if(verbose)
            System.out.println(" new window = " +window.getX() + "  "+window.getY());

        Rectangle2D p2Window = Grid.move(windowProjectedOnP2,delta);
        if(verbose)
            System.out.println(" projected window moved x = " +p2Window.getX() + "   "+p2Window.getY());

        Rectangle2D[] myCells = this.grid.getCells();
        Rectangle2D[] gridCelss = new Rectangle2D[myCells.length];
        for(int i = 0; i< myCells.length;i++){
            Rectangle2D cg2D = myCells[i];
            Rectangle2D cgNewPlane = projectRectangle(cg2D,plane,plane2);

            Rectangle2D cell = Grid.move(cgNewPlane,delta);
            gridCelss[i] = cell;
        }

        return new Grid(p2Window,gridCelss,this.grid.getBinaryPixels());
    }

    /**
     * Only the corner is projected. Width and height are rescaled through their absolute lengths,
     * so the result stays axis-aligned in plane2 units.
     */
    private static Rectangle2D projectRectangle(Rectangle2D win, OPlane3D plane1, OPlane3D plane2){
        double windowWidth_absolute = MovementDetector.convert2AbsoluteWidth(plane1, win.getWidth());
        double windowHeight_absolute = MovementDetector.convert2AbsoluteHeight(plane1, win.getHeight());

        OPoint3D p3D = OPoint3D.create();
        plane1.getPlanePointTo(win.getX(),win.getY(),0,p3D);

        OPoint3D projPoint = OPoint3D.create();
        plane2.getProjectionTo(p3D,projPoint);

        double newWidth = MovementDetector.convert2PlaneWidth(plane2, windowWidth_absolute);
        double newHeight = MovementDetector.convert2PlaneHeight(plane2, windowHeight_absolute);

        return new Rectangle2D.Double(projPoint.getX(), projPoint.getY(), newWidth, newHeight);
    }

}
