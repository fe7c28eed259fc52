/*
 * Grows a planar surface outward from a selected point over a grid of cells laid on a fitted
 * plane. The constructor reads tuning values from the detector's parameter map and runs the whole
 * detection at once. Points are loaded for a window ten times the cell size, a seed surface is
 * fitted on a cell-sized cube around the selection, and cells are then processed one by one. Each
 * accepted cell adds its points to the Surface and queues its eight neighbours on the Grid. Cells
 * deferred for lack of a supporting neighbour are retried in a second pass that reloads points
 * when none of them fit inside the window.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class Detector {


    private SurfaceDetector surfaceDetector;
    /**
     * Edge length of one grid cell and of the seed selection cube; the loaded point window is ten
     * times this.
     */
    private double window = 0.3;
    /**
     * Maximum distance from a cell's plane for a point to count as lying on it.
     */
    private double margin = 0.03;
    /**
     * Maximum angle in degrees between a cell's normal and the surface normal, converted to
     * radians before comparison.
     */
    private double diffAngle = 10;
    /**
     * Fraction of a cell's points that must lie within margin of its plane for the cell to be
     * accepted.
     */
    private double percentage = 0.8;
    private boolean allPoints = true;
    /**
     * Centres of accepted cells in acceptance order; stays null until a cell is accepted.
     */
    private List<Coord3dDouble> intermediatePoints;

   public Detector(SurfaceDetector surfaceDetector, Coord3dDouble coord3dDouble) {
        this.surfaceDetector = surfaceDetector;
        TreeMap<String, Object> map = this.surfaceDetector.getDetectionaParameters();
        if (map!=null){
            // Each parameter is read in its own try, so a missing key, whose null fails to unbox,
            // or a wrongly typed entry keeps that field's default without affecting the others.
            try {
                this.window = (double)map.get(ParamsDefinition.WINDOW);
            }catch (Exception e){}
            try {
                this.margin = (double)map.get(ParamsDefinition.MARGIN);
            }catch (Exception e){}
            try {
                this.diffAngle = (double)map.get(ParamsDefinition.DIFFANGLE);
            }catch (Exception e){}
            try {
                this.percentage = (double )map.get(ParamsDefinition.PERCENTAGE);
            }catch (Exception e){}
            try {
                this.allPoints = (boolean )map.get(ParamsDefinition.ALLPOINTS);
            }catch (Exception e){}
        }
        // Detection runs inside the constructor, so getIntermediatePoints has its result as soon
        // as the object exists.
        detectSurface(coord3dDouble);
    }

    private void detectSurface(Coord3dDouble selectedPoint) {
        List<CloudPoint> sp = null;
        // The large window is loaded once up front; each cell is later tested against it so that
        // point queries stay local.
        SpatialBounds spb = getCubicWindow(selectedPoint, this.window*10);
        try {
            sp = surfaceDetector.getPoints(spb);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        SpatialBounds spb2 = getCubicWindow(selectedPoint, this.window);
        List<CloudPoint> selectionPoints = getPointsBounds(sp, spb2);
        Message.print(SurfaceDetector.MODULE, "Starting detection of surface.");
        // The seed surface is fitted only on points inside a single cell-sized cube around the
        // selection.
        Surface surface = new Surface(selectionPoints);
        if (surface.getPlane() == null){
            Message.print(SurfaceDetector.MODULE, "Unable to identify a surface on the selection.");
            return;
        }
        Grid grid =  new Grid(selectedPoint,surface.getPlane(),this.window);
        // Cell 0_0 is centred on the selection, so growth starts where the seed surface was
        // fitted.
        GridCell seed = grid.get(0,0);
        while (seed != null){
            if (seed.getIndex().equals("-7_8")){
                System.out.println("ENCONTREI ENCONTREI ");
            }
            // A cell's cube must sit inside the loaded window before it is processed; otherwise
            // points are reloaded around the cell centre, and because refreshWindow refills sp in
            // place, the list used afterwards stays current.
            if (!isContainedIn(seed.getSpatialBounds(),spb)){
                spb = refreshWindow(seed.getCenter(), sp);
            }
            processCell(grid,seed,surface,sp, false);
            // Grid prefers unchecked cells inside the current window and otherwise returns one
            // outside it, which the check above then reloads for; null means no queued cell is
            // left unchecked.
            seed = grid.getNextCell(spb);
            if (seed != null)
                System.out.println( " next cell = " + seed.getIndex() );
        }
        List<CloudPoint> spFinal = sp;
        SpatialBounds spbFinal = spb;
        Surface surfaceFinal = surface;
        Grid gridFinal = grid;
        //process cells deferred because no neighbouring cell had enough points
        //iterate over the list checking for point cloud window size
        if (grid.getCellsToCheckEnd() == null) return;
        List<String> cellsToTest =  new ArrayList<>(grid.getCellsToCheckEnd());
        if (cellsToTest.size()== 0) return;
        boolean finish = false;
        //if no cell in the current window could be processed, refresh window and continue
        boolean refreshWindowPediend = false;
        // One flag per deferred cell; the loop ends only once every flag is set.
        boolean[] areTested = new boolean[cellsToTest.size()];
        Arrays.fill(areTested,false);
        do {
            int testedCounter = 0;
            for (int i = 0; i< cellsToTest.size(); i++) {
                if (areTested[i]) continue;
                GridCell seedAux = gridFinal.get(cellsToTest.get(i));


                // Indexes with no built cell are marked tested without processing.
                if (seedAux==null){
                    areTested[i] = true;
                } else {
                    if (!isContainedIn(seedAux.getSpatialBounds(), spbFinal)) {
                        // Cells outside the current window are skipped while other cells can still
                        // be processed; a reload happens only after a full sweep processed
                        // nothing. With cells A and B both outside, one empty sweep passes, then
                        // the window moves to A, A is processed, and B follows if it now fits.
                        if (!refreshWindowPediend){
                            continue;
                        }else {
                            spbFinal = refreshWindow(seedAux.getSpatialBounds().getCenter3D(), spFinal);
                            refreshWindowPediend = false;
                        }
                    }
                    testedCounter++;
                    areTested[i] = true;
                    // Deferred cells are processed with console output; any re-deferral adds to
                    // the grid's list, not to the copy iterated here.
                    processCell(gridFinal, seedAux, surfaceFinal, spFinal, true);
                }
            }
            // A sweep that processed no cell means every remaining cell lies outside the window,
            // so the next sweep reloads around the first such cell it meets.
            if (testedCounter == 0){
                refreshWindowPediend = true;
            }
            finish = true;
            for (boolean b: areTested) if (!b) finish = false;
        }while(!finish);
    }

    /**
     * Requires whole-box containment: a cell that only overlaps the window counts as outside.
     */
    private static boolean isContainedIn(SpatialBounds sub, SpatialBounds parent){
        if (parent.containsBox3D(sub))
            return true;
        return false;

    }

    /**
     * Accepts a cell when it has points, a plane can be fitted to them, its normal is within
     * diffAngle of the surface normal and more than percentage of its points lie within margin of
     * its plane. Accepted cells add their near-plane points to the surface and queue their
     * neighbours. A cell with points that fails any test goes to the neighbour check, and every
     * cell is marked checked at the end so getNextCell does not return it again.
     */
    private void processCell(Grid grid, GridCell cell, Surface surface, List<CloudPoint> sp, boolean printConsole){
        boolean addedNeighbour = false;
        List<CloudPoint> seedSp = getPointsBounds(sp, cell.getSpatialBounds());
        if (printConsole) System.out.println("   - cell points size = " + seedSp.size());
        if (seedSp.size()>0 ){
            if (cell.findPlane(seedSp)){
                if (printConsole) System.out.println("   - found plane");
                if (surface.normalIsSimilar(cell.getNormal(),Math.toRadians(this.diffAngle))){
                    if (printConsole) System.out.println("   - plane normal is similar to surface normal");
                    // getPoints also records the cell's inlier fraction, so getPercentage must be
                    // read after this call.
                    List<CloudPoint> originalListCells = cell.getPoints(margin, seedSp);
                    if (printConsole) System.out.println("   - plane points size = " + originalListCells.size() + "  - percentage " + cell.getPercentage());

                    // Strictly greater: with percentage 0.8, 8 of 10 points near the plane gives
                    // 0.8 and is rejected, while 9 of 10 is accepted.
                    if (cell.getPercentage()>percentage){
                        surface.addPoints(originalListCells);
                        grid.addNeighbourhoodToCheck(cell);
                        if (printConsole) System.out.println("  - added neighbourhood cellss");
                        addedNeighbour = true;
                        addIntermediatePoint(cell.getCenter());
                    }
                }else{
                    if (printConsole) System.out.println("   - plane normal is NOT similar to surface normal");
                }
            } else {
                if (printConsole) System.out.println("   - didnt find plane");
            }
            if (!addedNeighbour) {
                if (printConsole) System.out.println("  - check horizontals");

                // Fallback for a rejected cell: if an already-checked direct neighbour has at
                // least half its points near its own plane, this cell's points near the best
                // checked neighbour's plane are added; otherwise the cell is deferred to the
                // second pass.
                boolean horizontal = grid.horizontalsWithPoints(cell, 0.5);
                if (horizontal){
                    surface.addPoints(grid.getPointsByNeighbourhood(cell, margin, seedSp));
                    if (printConsole) System.out.println("  - horizontals have points, add points");
                } else {
                    if (printConsole) System.out.println("  - horizontals do not have points, do not add points");
                    grid.addToCheckLater(cell.getIndex());
                }
            }
        }
        grid.addCheckedIndex(cell.getIndex());
    }

    /**
     * Linear filter over the whole list; returns a new list, which is empty when nothing falls
     * inside the bounds.
     */
    public static List<CloudPoint> getPointsBounds(List<CloudPoint> cp, SpatialBounds sb){
        List<CloudPoint> aux =  new ArrayList<>();
        for (CloudPoint p:cp)
            if (sb.contains3D(p.getCoordinate())) aux.add(p);
        return aux;
    }

    /**
     * Axis-aligned cube with edge window centred on the coordinate: centre (1,2,3) with window 0.3
     * spans 0.85..1.15, 1.85..2.15 and 2.85..3.15.
     */
    protected static SpatialBounds getCubicWindow(Coord3dDouble coord3dDouble, double window){
        double d = 0.5*window;
        double x1 = coord3dDouble.getX() - d;
        double y1 = coord3dDouble.getY() - d;
        double z1 = coord3dDouble.getZ() - d;
        double x2 = coord3dDouble.getX() + d;
        double y2 = coord3dDouble.getY() + d;
        double z2 = coord3dDouble.getZ() + d;
        SpatialBounds spatialBounds = SpatialBounds.fromCoordinateList(new Coord3dDouble[]{new Coord3dDouble(x1, y1, z1), new Coord3dDouble(x2, y2, z2)});
        return spatialBounds;
    }

    /**
     * Reloads the large window around a new centre and refills the given list in place, so every
     * holder of the list sees the new points; if loading throws, the list is left empty.
     */
    private  SpatialBounds refreshWindow(Coord3dDouble coord3dDouble, List<CloudPoint> cloudPointList){
        SpatialBounds spb = getCubicWindow(coord3dDouble,this.window*10);
        cloudPointList.clear();
        try {
            cloudPointList.addAll(this.surfaceDetector.getPoints(spb));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return spb;
    }

    private void addIntermediatePoint(Coord3dDouble center) {
        if (intermediatePoints == null)
            intermediatePoints = new ArrayList<>();
        intermediatePoints.add(center);
    }

    protected List<Coord3dDouble> getIntermediatePoints(){
        return intermediatePoints;
    }
}
