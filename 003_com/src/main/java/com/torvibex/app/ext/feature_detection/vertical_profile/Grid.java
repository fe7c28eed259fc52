package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a binary occupancy image of 2D points on a regular grid, used to find the offset that best
 * aligns the grid with another point set. cells[i] and binaryPixels[i] describe the same pixel, so
 * both arrays must keep the same length and order.
 */
public class Grid {

    // Orthogonal rectangle on the plane, projection of the 3D window
    private Rectangle2D window;
    // 2D transformation of the 3D pixel in the plane
    private Rectangle2D[] cells;
    // Binary representation of the image
    private int[] binaryPixels;


    public Grid(Rectangle2D window, Rectangle2D[] cells, int[] binaryPixels) {
        this.window = window;
        this.cells = cells;
        this.binaryPixels = binaryPixels;
    }

    /**
     * stepSize is converted to plane units per axis, and both converted steps must be positive or
     * the covering loops never end. If all points share one X or one Y the grid has no cells, and
     * findBestMovementForWindow then fails on cells[0].
     */
    public static Grid create(OPlane3D plane, Rectangle2D window, List<Coord2dDouble> points,
                                double stepSize) {
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(points.toArray(new Coord2dDouble[points.size()]));

        // transform stepSize from the 3D space to the plane
        double stepSizePlaneX = MovementDetector.convert2PlaneWidth(plane, stepSize);
        double stepSizePlaneY = MovementDetector.convert2PlaneHeight(plane, stepSize);

        // Cells are added with X in the outer loop and Y in the inner one, so index = column *
        // rows + row. Example: X 0..10 and Y 0..4 with steps 2.5 and 2 give 4 columns, 2 rows and
        // 8 cells, and the cell at (x=5, y=2) sits at index 2*2+1 = 5.
        List<Rectangle2D> cells = new ArrayList<>();
        List<Integer> binaryPixels = new ArrayList<>();

        // cover the extent of the points
        for (double x = bounds.getMinX(); x < bounds.getMaxX(); x += stepSizePlaneX) {
            // The last column or row may reach past the bounds. A point lying exactly on maxX or
            // maxY falls in no cell when the extent is a whole number of steps, because contains
            // excludes the right and top edges.
            for (double y = bounds.getMinY(); y < bounds.getMaxY(); y += stepSizePlaneY) {
                int val = 0;
                Rectangle2D cell = new Rectangle2D.Double(x, y, stepSizePlaneX, stepSizePlaneY);
                cells.add(cell);
                for (Coord2dDouble p : points) {
                    if (cell.contains(p.getX(), p.getY())) {
                        // One point is enough to mark the pixel, so the remaining points are not
                        // checked.
                        val = 1;
                        break;
                    }
                }
                binaryPixels.add(val);
            }
        }

        int[] binaryArray = new int[binaryPixels.size()];
        for (int i = 0; i < binaryArray.length; i++) {
            binaryArray[i] = binaryPixels.get(i);
        }
        return new Grid(window, cells.toArray(new Rectangle2D[cells.size()]),
                binaryArray);
    }

    /**
     * @return Binary representation of the pixel defined on the numerical grid.
     */
    protected int[] getBinaryPixels() {
        // Returns the internal array, so changes made by the caller affect this grid.
        return binaryPixels;
    }

    /**
     * @return 2D transformation of the 3D pixel in the plane.
     */
    protected Rectangle2D[] getCells() {
        return cells;
    }

    /**
     * Searches for the translation that makes the most 1-cells contain at least one of the given
     * points. A coarse pass steps full-size cells left, right, down and up, and a fine pass
     * repeats this with half-size cells and half steps. Each direction starts from the best X or Y
     * found so far. Needs at least one cell.
     */
    protected Point2D findBestMovementForWindow(List<Coord2dDouble> points) {
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(points.toArray(new Coord2dDouble[points.size()]));

        Rectangle2D[] cells = this.cells;
        int[] binaryPixels = this.binaryPixels;
        double stepSizex = cells[0].getWidth();
        double stepSizey = cells[0].getHeight();
        Point2D bestMovement = new Point2D.Double(0,0);
        double score = score(scale(cells, 1), binaryPixels, points);
        // Baseline count of points in 1-cells before any shift. A coarse direction stops once a
        // shifted grid keeps fewer than half of them. When the count is 0 that test never fires
        // and only the window edge ends the loop.
        int numNonEmptyPoints = pointsInside(scale(cells, 1), binaryPixels, points).size();
        Rectangle2D movedWindow = move(window, bestMovement);
        double counterX = bestMovement.getY();
        double counterY = bestMovement.getY();
        //Test the grid position step by step to the left
        while (movedWindow.getMaxX() - counterX > bounds.getMinX()) {
            Rectangle2D[] grid = move(scale(cells, 1), new Point2D.Double(-counterX, counterY));
            int npoints = pointsInside(grid, binaryPixels, points).size();
            // Execute no further treatment if it doesn't matter anyway
            if (npoints < 0.5*numNonEmptyPoints) {
                break;
            }
            double newScore = score(grid, binaryPixels, points);
            if (newScore > score) {
                score = newScore;
                bestMovement = new Point2D.Double(-counterX, counterY);
            }
            //quit when the grid matches above 80%
            if (score > .8) {
                // The score must exceed 0.8 strictly: 4 of 5 matched 1-cells gives exactly 0.8,
                // and the search continues.
                break;
            }
            //move the grid to the left
            counterX += stepSizex;
        }
        counterX = bestMovement.getX();
        System.out.println(" while 2");
        while (movedWindow.getMinX() + counterX < bounds.getMaxX()) {
            Rectangle2D[] grid = move(scale(cells, 1), new Point2D.Double(counterX, counterY));
            int npoints = pointsInside(grid, binaryPixels, points).size();
            // Execute no further treatment if it doesn't matter anyway
            if (npoints < 0.5*numNonEmptyPoints) {
                break;
            }
            double newScore = score(grid, binaryPixels, points);
            if (newScore > score) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, counterY);
            }
            //quit when the grid matches above 80%
            if (score > .8) {
                break;
            }
            //move the grid to the right
            counterX += stepSizex;
        }
        counterX = bestMovement.getX();
        while (movedWindow.getMaxY() - counterY > bounds.getMinY()) {
            Rectangle2D[] grid = move(scale(cells, 1), new Point2D.Double(counterX, -counterY));
            int npoints = pointsInside(grid, binaryPixels, points).size();
            // Execute no further treatment if it doesn't matter anyway
            if (npoints < 0.5*numNonEmptyPoints) {
                break;
            }
            double newScore = score(grid, binaryPixels, points);
            if (newScore > score) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, -counterY);
            }
            //quit when the grid matches above 80%
            if (score > .8) {
                break;
            }
            //move the grid to the bottom
            counterY += stepSizey;
        }
        counterY = bestMovement.getY();
        while (movedWindow.getMinY() + counterY < bounds.getMaxY()) {
            Rectangle2D[] grid = move(scale(cells, 1), new Point2D.Double(counterX, counterY));
            int npoints = pointsInside(grid, binaryPixels, points).size();
            // Execute no further treatment if it doesn't matter anyway
            if (npoints < 0.5*numNonEmptyPoints) {
                break;
            }
            double newScore = score(grid, binaryPixels, points);
            if (newScore > score) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, counterY);
            }
            //quit when the grid matches above 80%
            if (score > .8) {
                break;
            }
            //move the grid to the top
            counterY += stepSizey;
        }

        //scale down the grid and search again
        double scale = 0.5;
        // The score is reset to the half-size grid at the best coarse offset. Each half-size cell
        // lies inside its full-size cell, so this score can only be equal to or lower than the
        // coarse one.
        double newScore = score(move(scale(cells,scale), bestMovement), binaryPixels, points);;
        score = newScore;
        numNonEmptyPoints = pointsInside(move(scale(cells,scale), bestMovement), binaryPixels, points).size();
        stepSizex = scale(cells,scale)[0].getWidth();
        stepSizey = scale(cells,scale)[0].getHeight();
        counterX = -bestMovement.getX();
        counterY = bestMovement.getY();
        movedWindow = move(window, bestMovement);
        // stop searching in a direction after 10 steps without improvement
        int counter = 0;
        // Each fine direction runs at least 10 steps and ends only after 10 steps in a row without
        // a better score. These loops have no bound check against the window.
        while (counter<10) {

            Rectangle2D[] grid = move(scale(cells,scale), new Point2D.Double(-counterX, counterY));
            newScore = score(grid, binaryPixels, points);
            if (newScore > score ) {
                score = newScore;
                bestMovement = new Point2D.Double(-counterX, counterY);
                counter=0;
            }
            else {
                counter++;
            }
            //move the grid to the left
            counterX += stepSizex;
        }
        counter=0;
        counterX = bestMovement.getX();
        while (counter<10) {
            Rectangle2D[] grid = move(scale(cells,scale), new Point2D.Double(counterX, counterY));
            newScore = score(grid, binaryPixels, points);
            if (newScore > score ) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, counterY);
                counter=0;
            }
            else {
                counter++;
            }
            //move the grid to the right
            counterX += stepSizex;
        }
        counterX = bestMovement.getX();
        counter=0;
        counterY = -bestMovement.getY();

        while (counter<10) {
            Rectangle2D[] grid = move(scale(cells,scale), new Point2D.Double(counterX, -counterY));
            newScore = score(grid, binaryPixels, points);
            if (newScore > score ) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, -counterY);
                counter=0;
            } else {
                counter++;
            }
            //move the grid to the bottom
            counterY += stepSizey;
        }
        counter=0;
        counterY = bestMovement.getY();
        while (counter<10) {
            Rectangle2D[] grid = move(scale(cells,scale), new Point2D.Double(counterX, counterY));
            newScore = score(grid, binaryPixels, points);
            if (newScore > score ) {
                score = newScore;
                bestMovement = new Point2D.Double(counterX, counterY);
                counter=0;
            }
            else {
                counter++;
            }
            //move the grid to the top
            counterY += stepSizey;
        }
        // The reported percentage uses the full-size cells at the final offset, so it can differ
        // from the half-size score that chose that offset.
        Rectangle2D[] gridmatching = move(cells,bestMovement);
        newScore = score(gridmatching, binaryPixels, points);
        Message.print(MovementDetector.MODULE, "Matching success percentage: "+(int)(newScore*100)+" %.");
        return bestMovement;
    }

    /**
     * Scale each cell of the grid around its center
     *
     * @param cells grid representing the sensor
     * @param factor scale factor applied to each cell
     * @return The grid scaled
     */
    private static Rectangle2D[] scale(Rectangle2D[] cells, double factor) {
        Rectangle2D[] scaledCells = new Rectangle2D[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Scales around the cell centre. Example: cell (0,0,2,2) with factor 0.5 becomes
            // (0.5,0.5,1,1), keeping the centre at (1,1).
            double x = factor * (cells[i].getX() - cells[i].getCenterX());
            double y = factor * (cells[i].getY() - cells[i].getCenterY());
            scaledCells[i] = new Rectangle2D.Double(cells[i].getCenterX() + x, cells[i].getCenterY() + y,
                    cells[i].getWidth() * factor, cells[i].getHeight() * factor);
        }
        return scaledCells;
    }

    /**
     * Move the grid to match with sensor
     * @param cells grid representing the sensor
     * @param bestMovement Movement to do
     * @return Grid's cells moved
     */
    protected static Rectangle2D[] move(Rectangle2D[] cells, Point2D bestMovement) {
        // Returns new rectangles, leaving the input array and its cells unchanged.
        Rectangle2D[] movedCells = new Rectangle2D[cells.length];
        for (int i = 0; i < cells.length; i++) {
            movedCells[i] = new Rectangle2D.Double((cells[i].getX() + bestMovement.getX()), cells[i].getY() + bestMovement.getY(),
                    cells[i].getWidth(), cells[i].getHeight());
        }
        return movedCells;
    }

    /**
     * Find the matching ratio of the grid.
     * Get the ratio between the cells with 1 that contain a point
     * and all the cells with 1
     * @param cells Grid
     * @param binaryPixels Binary representation of pixels
     * @param points Coordinate
     * @return matching ratio
     */
    private static double score(Rectangle2D[] cells, int[] binaryPixels, List<Coord2dDouble> points) {
        // Sized by binaryPixels, so cells must not be longer than binaryPixels.
        boolean[] pointsInCell = new boolean[binaryPixels.length];
        for (int i = 0; i < cells.length; i++) {
            for (Coord2dDouble p : points) {
                if (cells[i].contains(p.getX(), p.getY())) {
                    pointsInCell[i] = true;
                    break;
                }
            }
        }
        int num = 0;
        for (int i = 0; i < binaryPixels.length; i++) {
            if (binaryPixels[i] == 1 && pointsInCell[i]) {
                num++;
            }
        }
        int den = 0;
        for (int pix : binaryPixels) {
            if (pix == 1) {
                den++;
            }
        }
        // Fraction of 1-cells that contain a point, in 0..1. With no 1-cells this is 0/0 in double
        // arithmetic and yields NaN, which never compares greater than another score.
        double score = 1. * num / (1. * den);
        return score;
    }

    /**
     * Translate a rectangle by the given movement
     * @param planeWindow rectangle to move
     * @param movement movement to apply
     * @return The moved rectangle
     */
    protected static Rectangle2D move(Rectangle2D planeWindow, Point2D movement) {
        Rectangle2D rect = new Rectangle2D.Double(planeWindow.getX() + movement.getX(), planeWindow.getY() + movement.getY(),
                planeWindow.getWidth(), planeWindow.getHeight());
        return rect;
    }

    /**
     * Find points inside the grid's cells with 1
     * @param cells Grid
     * @param binaryPixels Binary representation of pixels
     * @param points Coordinate
     * @return points inside the grid
     */
    private static List<Coord2dDouble> pointsInside(Rectangle2D[] cells, int[] binaryPixels, List<Coord2dDouble> points) {
        // A point is added once for each 1-cell that contains it, so overlapping cells can count
        // it more than once.
        List<Coord2dDouble> selectPoints = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            if (binaryPixels[i] == 1) {
                for (Coord2dDouble p : points) {
                    if (cells[i].contains(p.getX(), p.getY())) {
                        selectPoints.add(p);
                    }
                }
            }
        }
        return selectPoints;
    }

}
