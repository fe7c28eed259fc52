/*
 * Cuts a list of cloud points into square cells over their 2D bounds, averages each cell's RGB,
 * and uses those averages to place the first separation segment from one or two seed points. The
 * constructor sets the bounds, builds the cells and then hands every point to each cell that
 * contains it. analyzeColor runs setColors before any search, because every side test and color
 * comparison reads the cached cell averages. With one seed, a trial line is rotated about the seed
 * and the direction with the largest color gap between its sides is kept. With two seeds, cells
 * are split by the seed line, cells near it are moved by color, and
 * SeparationLineSegment.findBreaklineNEW fits the final line.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Grid2D {
  
    
    /**
     * Bounds of all input points from Utils.getBounds; when null or invalid, initCells leaves
     * cells null.
     */
    private SpatialBounds bounds;
    /**
     * Indexed as [x column][y row]. It stays null when the bounds are unusable; the one-seed
     * findSegment, setColors and computeColorDifference check for that case.
     */
    private Cell[][] cells;
    private double cellSize;
    
    /**
     * Lower-left corner of each cell before any margin is added, indexed like cells.
     */
    private double[][] cellMinY, cellMinX;



    /**
     * The order matters: initCells sizes the grid from bounds, and setCloudPoints needs the cells
     * to exist.
     */
    public Grid2D(List<CloudPoint> list, double cellSize) {
        bounds = Utils.getBounds(list);
        this.cellSize = cellSize;
        initCells();
        setCloudPoints(list);
    }
    
      /**
     * Initialize cells: create one cell (with margin) for each grid position
     * covering the bounds.
     *
     */
    private void initCells() {

        if (bounds == null || bounds.isInvalid()) {
            return;
        }
        //Side for the grid
        SpatialBounds b;
        // Rounds up so the last column reaches the max edge, e.g. sizeX 2.3 with cellSize 0.5
        // gives ceil(4.6) = 5 columns spanning 2.5.
        int sizeCellCol = (int) Math.ceil(bounds.getSizeX() / cellSize);
        int sizeCellRow = (int) Math.ceil(bounds.getSizeY() / cellSize);
      cells = new Cell [sizeCellCol][sizeCellRow];
        cellMinX = new double[sizeCellCol][sizeCellRow];
        cellMinY = new double[sizeCellCol][sizeCellRow];

        //SpatialBounds array
        for (int i = 0; i < sizeCellCol; i++) { //x index
            for (int j = 0; j < sizeCellRow; j++) { //y index
              // Cell (i, j) covers [minX + i*cellSize, minX + (i+1)*cellSize] on x, and the same
              // pattern on y.
              b = SpatialBounds.fromXY(bounds.getMinX() + i * cellSize, bounds.getMinY() + j * cellSize, bounds.getMinX() + (i + 1) * cellSize, bounds.getMinY() + (j + 1) * cellSize);
                // The cell bounds are widened with extendMargin using cellSize, so neighbouring
                // cells may overlap and share points.
                b.extendMargin(cellSize, false);

                    cellMinX[i][j] = bounds.getMinX() + (i * cellSize);
                    cellMinY[i][j] = bounds.getMinY() + (j * cellSize);

                    cells[i][j] = new Cell(b);
            }
        }



    }
    
    /**
     * Flattens the grid column by column and includes empty cells; callers skip them through
     * isNull or hasColor.
     */
    protected List<Cell> getCells() {
        List<Cell> list = new ArrayList<Cell>();
        for (int i = 0; i < cells.length; i++) {
            list.addAll(Arrays.asList(cells[i]));
        }
        return list;
    }
    
    /**
     * Brute-force search over every cell for every point, so the cost is points times cells. A
     * point goes to every cell whose bounds contain it, not only the first one.
     */
    protected void setCloudPoints(List<CloudPoint> listCps) {
        for (CloudPoint cp : listCps) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j].contains(cp.getCoordinate())) {
                        cells[i][j].add(cp);
                    }
                }
            }
        }
    }

    /**
     * Finds the first segment of a separation line from one or two seed points.
     *
     * @param seedPoints one or two seed points
     * @param detector the facade
     * @return the separation line, or null
     */
    protected SeparationLine analyzeColor(Coord3dDouble[] seedPoints, SeparationLineDetector detector) {
        
        // Must run before findSegment, which reads the cached cell colors.
        setColors();
        
        SeparationLineSegment segment = null;
            // Any seed count other than one or two leaves segment null, so the method returns
            // null.
            if (seedPoints.length == 2) {
                segment = findSegment(seedPoints[0], seedPoints[1], detector);
            } else if (seedPoints.length == 1) {
                segment = findSegment(seedPoints[0], detector);
            }

            if (segment == null) {
                return null;
            }
            
        //  When monitor stop/cancel return null
        if (detector.monitorStopOrCancel()) {
            // A cancel during the search may leave a partial result, so it is dropped here.
            return null;
        }
        
        return new SeparationLine(segment);
    }
    
    private SeparationLineSegment findSegment(Coord3dDouble position, SeparationLineDetector detector) {
        if (cells == null) {
            return null;
        }
        double segSize = detector.params._segmentSize;
        // Trial segment of length segSize, horizontal and centred on the seed, e.g. seed (10, 5)
        // with segSize 2 gives (9, 5) to (11, 5).
        OPoint3D p0 = new OPoint3D(position.getX() - 0.5* segSize, position.getY(), position.getZ(), false);
        OPoint3D p1 = new OPoint3D(position.getX() + 0.5 * segSize, position.getY(), position.getZ(), false);
        OLine3D line = new OLine3D(p0, p1, false);
        // Angles 0, 20, up to 160 give nine directions. Going on to 180 would only give the same
        // line again with its sides swapped.
        int step = 20;
        double diff = 0, maxDiff = 0;
        OLine3D lineAuxFinal = null, lineAux;
        //rotate the line and keep the direction with the largest color difference
        for (int i = 0; i < 180; i += step) {
            if (detector.monitorStopOrCancel()) {
                break;
            }
            lineAux = Utils.rotateLine(line, position, i);
            diff = computeColorDifference(lineAux);
            // The first angle is always taken as the start, and later angles replace it only when
            // strictly larger, so ties keep the earlier angle.
            if (lineAuxFinal == null) {
                maxDiff = diff;
                lineAuxFinal = lineAux;
            } else if (diff > maxDiff) {
                maxDiff = diff;
                lineAuxFinal = lineAux;
            }
        }

        // Also covers a cancel before the first rotation, when lineAuxFinal is still null.
        if (detector.monitorStopOrCancel()) {
            return null;
        }

        List<Cell> rightCells = new ArrayList<Cell>();
        List<Cell> leftCells = new ArrayList<Cell>();

        for (int i = 0; i < cells.length; i++) {
            if (detector.monitorStopOrCancel()) {
                break;
            }
            for (int j = 0; j < cells[i].length; j++) {
                // Only cells holding points are split by the chosen line, using the side of each
                // cell centre.
                if (!cells[i][j].isNull()) {
                    if (Utils.isToRight(lineAuxFinal, cells[i][j].getCenter2D())) {
                        rightCells.add(cells[i][j]);
                    } else {
                        leftCells.add(cells[i][j]);
                    }
                } 

            }
        }

        // In this path the best rotated trial line becomes the segment directly, with no call to
        // findBreaklineNEW.
        return new SeparationLineSegment(lineAuxFinal, rightCells, leftCells);
    }

    
   
    private SeparationLineSegment findSegment(Coord3dDouble cp0, Coord3dDouble cp1, SeparationLineDetector detector) {
        
        //Creates line from two points
        OLine3D line = new OLine3D(OPoint3D.fromCoordinate(cp0, false), OPoint3D.fromCoordinate(cp1, false), false);
        // Every non-empty cell goes to exactly one side of the seed line before any color
        // correction.
        List<Cell> rightCells = new ArrayList<>();
        List<Cell> leftCells = new ArrayList<>();

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell c = cells[i][j];
                if (c.isNull()) {
                    continue;
                }
               //-- for each grid cell. Determine if the cell must be associated with
                // cells on the right or on the left.
               
                if (Utils.isToRight(line, c.getCenter2D())) {
                    rightCells.add(c);
                } else {
                    leftCells.add(c);
                }
                
            }
        }
        // A side with no cells gives a null average.
        Color rightColor = averageColor(rightCells);
        Color leftColor = averageColor(leftCells);
        double d1, d2;
        List<Cell> mainCells2RightSide = new ArrayList<Cell>();
        List<Cell> mainCells2LeftSide = new ArrayList<Cell>();
        Color color;
        //cells near the line whose color fits the other side better are moved there
        for (Cell cell : rightCells) {
            // Only cells whose centre lies within one cellSize of the seed line are checked again;
            // cells farther away keep their side.
            if (Utils.getDistance2D(line, cell.getCenter2D()) > cellSize) {
                continue;
            }
            color = cell.getColor();
            d1 = Utils.getDiffColors(color, rightColor);
            // A right cell whose color is off from the right average by more than _maxDiffColor
            // moves left if it matches the left average within the limit. Otherwise it is listed
            // to be dropped from both sides.
            if (d1 > detector.params._maxDiffColor) {
                d2 = Utils.getDiffColors(color, leftColor);
                if (d2 <= detector.params._maxDiffColor) {
                    mainCells2LeftSide.add(cell);
                } else {
                    mainCells2RightSide.add(cell);
                }
            }
        }
        
        // Both lists are removed from the right side here; cells that match neither side are never
        // added back.
        rightCells.removeAll(mainCells2RightSide);
        rightCells.removeAll(mainCells2LeftSide);
        
        List<Cell> tmpLeftcps2addRightSide = new ArrayList<>();
        // This loop reads the left side before any cell moves over from the right, so moved cells
        // are not tested twice.
        for (Cell cell : leftCells) {
            if (Utils.getDistance2D(line, cell.getCenter2D()) > cellSize) {
                continue;
            }
            color = cell.getColor();
            d1 = Utils.getDiffColors(color, leftColor);
            if (d1 > detector.params._maxDiffColor) {
                d2 = Utils.getDiffColors(color, rightColor);
                if (d2 <= detector.params._maxDiffColor) {
                    tmpLeftcps2addRightSide.add(cell);
                } else {
                    mainCells2RightSide.add(cell);
                }
            }
        }
        // Left cells that match neither side are removed, like the right-side ones.
        leftCells.removeAll(mainCells2RightSide);
        leftCells.removeAll(tmpLeftcps2addRightSide);

        // Moves are applied only after both passes. Left cells that fit the right color join the
        // right side, and the reverse.
        rightCells.addAll(tmpLeftcps2addRightSide);
        leftCells.addAll(mainCells2LeftSide);
        
        List<Coord3dDouble> tmpRightCells2ClusterAnalysis = new ArrayList<>();
        List<Coord3dDouble> tmpLeftCells2ClusterAnalysis = new ArrayList<>();
        for (Cell cell : rightCells) {
            tmpRightCells2ClusterAnalysis.add(cell.getCenter3D());
        }
        
        for (Cell cell : leftCells) {
            tmpLeftCells2ClusterAnalysis.add(cell.getCenter3D());
        }
        
        // === Find line ===
        OLine3D separationLine = SeparationLineSegment.findBreaklineNEW(line, tmpRightCells2ClusterAnalysis, tmpLeftCells2ClusterAnalysis, detector, cellSize, true);
        // If no line can be fitted between the two clusters, no segment is found for these seeds.
        if (separationLine == null) {
            return null;
        }
        //set line position to main line end
        try {
            // Moves the fitted line's start to the projection of the first seed onto it. If that
            // throws, a new line is built from the projection to the old end point.
            separationLine.getPoint0().set(separationLine.getProjectionPoint(OPoint3D.fromCoordinate(cp0, true)));
        } catch (Exception e) {
            separationLine = new OLine3D(separationLine.getProjectionPoint(OPoint3D.fromCoordinate(cp0, true)), separationLine.getPoint1(), true);
        }

        return new SeparationLineSegment(separationLine, rightCells, leftCells);
    }
  
    
   /**
    * Averages only cells that have a color; channels are truncated to int, e.g. reds of 100 and
    * 101 give 100.5, stored as 100.
    */
   private static Color averageColor(List<Cell> cellList) {
        Color averageColor;
        if (cellList.isEmpty()) {
            return null;
        }

        double aggrRed = 0.0, aggrBlue = 0.0, aggrGreen = 0.0;
        int count = 0;
        for (Cell cell : cellList) {
            if (cell.hasColor()) {
                count++;
                aggrRed += cell.getColor(0);
                aggrGreen += cell.getColor(1);
                aggrBlue += cell.getColor(2);
            }
        }

        averageColor = new Color((int) (aggrRed / (1.0 * count)), (int) (aggrGreen / (1.0 * count)), (int) (aggrBlue / (1.0 * count)));

        return averageColor;
    }

    /**
     * Inner (non-static) class that holds the points falling inside one widened cell and their
     * cached average color.
     */
    public class Cell {

        private SpatialBounds bounds;
        private List<CloudPoint> points;
        private double red, green, blue;
        private boolean colorSet = false;

        protected Coord2dDouble getCenter2D() {
            return bounds.getCenter2D();
        }

        /**
         * X and Y come from the bounds centre, Z is the mean point height, and an empty cell gets
         * Z = 0.
         */
        protected Coord3dDouble getCenter3D() {
            double h = 0.0;
            if (points != null && !points.isEmpty()) {
                double aux = 0.0;
                for (CloudPoint cp : points) {
                    aux += cp.getZ();
                }
                aux = aux / (1.0 * points.size());
                h = aux;
            }
              return new Coord3dDouble(bounds.getCenterX(), bounds.getCenterY(), h);
        }

        public Cell(SpatialBounds bounds) {
            this.bounds = bounds;
        }

        /**
         * Empty and never-filled cells both count as null.
         */
        protected boolean isNull() {
            if (points == null || points.isEmpty()) {
                return true;
            }
            return false;
        }

        protected boolean contains(Coordinate c) {
            return bounds.contains2D(c);
        }
        
        protected void add(CloudPoint c) {
            if (points == null) {
                points = new ArrayList<CloudPoint>();
            }
            points.add(c);
        }

        /**
         * Each point's packed int color is unpacked through java.awt.Color. The sums are reset
         * first, so calling this again gives the same averages. An empty cell returns before
         * colorSet is set.
         */
        protected void setColor() {
            if (points == null || points.isEmpty()) {
                return;
            }
            Color aux;
            red = 0d;
            green = 0d;
            blue = 0d;
            for (CloudPoint cp : points) {
                aux = new Color(cp.getColor());
                red += aux.getRed();
                green += aux.getGreen();
                blue += aux.getBlue();
            }
            red = red / (1.0 * points.size());
            green = green / (1.0 * points.size());
            blue = blue / (1.0 * points.size());
            colorSet = true;
        }

        /**
         * Grayscale - the mean of the average RGB levels.
         *
         * @return the grayscale value, or -1 if the color is not set
         */
        protected double getGrayscaleColor() {
            if (colorSet) {
                // E.g. averages of 90, 120 and 150 give 120.
                return (red + green + blue) / 3.0;
            }
            return -1.0;
        }

        /**
         * Get RGB color. Should be 0, 1 or 2
         *
         * @param id channel index
         * @return the channel value, or -1 on error
         */
        protected double getColor(int id) {
            if (!colorSet) {
                return -1.0;
            } //error
            if (id == 0) {
                return red;
            }
            if (id == 1) {
                return green;
            }
            if (id == 2) {
                return blue;
            }
            return -1.0;
        }

        protected boolean hasColor() {
            return colorSet;
        }

        /**
         * Channels are truncated, so averages of 200.9 become 200.
         */
        protected Color getColor() {
            if (!colorSet) {
                return null;
            }
            return new Color((int)red, (int)green, (int)blue);
        }

        /**
         * Zero for a cell that never received a point.
         */
        protected int getNumPts() { //caution with null
            if (points == null) {
                return 0;
            }
            return points.size();
        }
    }
    
    /**
     * Every cell is averaged; empty cells keep hasColor false.
     */
    protected void setColors() {
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j].setColor();
            }
        }
    }
    
    /**
     *  Compute differences between colors for a given separation line.
     * @param line the separation line
     * @return the color difference between both sides
     */
 private double computeColorDifference(OLine3D line) {
        
        // Splits non-empty cells by the side of their centres in the same way as findSegment and
        // scores the gap between the two side averages.
        List<Cell> leftCells = new ArrayList<>();
        List<Cell> rightCells = new ArrayList<>();
        if (cells == null) {
            return 0.0;
        }

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell c = cells[i][j];
                if (c.isNull()) {
                    continue;
                }
                if (Utils.isToRight(line, c.getCenter2D())) {
                    rightCells.add(c);
                } else {
                    leftCells.add(c);
                }
            }
        }

        Color leftColor = averageColor(leftCells);
        Color rightColor = averageColor(rightCells);

        // A side with no cells passes a null average to Utils.getDiffColors.
        return Utils.getDiffColors(leftColor, rightColor);
    }

}
