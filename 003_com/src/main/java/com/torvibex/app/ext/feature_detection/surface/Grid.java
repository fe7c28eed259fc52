/*
 * Lays a square grid of cells over a fitted plane and tracks which cells remain to be visited. For
 * planes classed as horizontal, cells are indexed by col_row strings and centred at multiples of
 * cellSize in x and y from the selection, with z taken from the plane. The initial 3x3 block is
 * built at construction and further cells are created as getNextCell reaches them. cellsToCheck
 * maps each queued index to whether it has been checked: addNeighbourhoodToCheck queues,
 * getNextCell picks, addCheckedIndex marks done, and the neighbour queries read it to find checked
 * cells.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Grid {
    private Coord3dDouble center;
    private OPlane3D plane;
    private double cellSize;
    private HashMap<String, GridCell> cells;
    /**
     * Null until the first addNeighbourhoodToCheck call; a false value means queued but not yet
     * checked.
     */
    private HashMap<String, Boolean> cellsToCheck;
    private boolean horizontal;
    private boolean vertical;
    /**
     * Indexes deferred by the detector, kept in call order with duplicates allowed.
     */
    private List<String> cellsToCheckLater;

    public Grid(Coord3dDouble center, OPlane3D plane, double grindSize) {
        this.center = center;
        this.cellSize = grindSize;
        this.plane = plane;
        this.horizontal = isHorizontal();
        this.vertical = isVertical();
        if (horizontal){
            System.out.println( " > plane is horizontal");
        } else {
            if (vertical){
                System.out.println( " > plane is vertical");
            } else {
                System.out.println( " > plane is neither horizontal or vertical");
            }
        }
        buildCells();
    }

    /**
     * Classifies by the sum of the plane's two direction vectors: horizontal when its x and y
     * components are each at least as large in magnitude as z, so directions (1,0,0) and (0,1,0.2)
     * summing to (1,1,0.2) count as horizontal.
     */
    private boolean isHorizontal(){
        OPoint3D dirs = sumPoints(this.plane.getDirection1(),this.plane.getDirection2());
        if (Math.abs(dirs.getX()) >= Math.abs(dirs.getZ()) && Math.abs(dirs.getY()) >= Math.abs(dirs.getZ()))
            return true;
        return false;
    }

    /**
     * Vertical when the summed z magnitude is at least both x and y; a sum like (1,1,1) passes
     * both tests, and the constructor then reports horizontal because that test comes first.
     */
    private boolean isVertical(){
        OPoint3D dirs = sumPoints(this.plane.getDirection1(),this.plane.getDirection2());
        if (Math.abs(dirs.getZ()) >= Math.abs(dirs.getX()) && Math.abs(dirs.getZ()) >= Math.abs(dirs.getY()))
            return true;
        return false;
    }

    private void buildCells(){
        GridCell[] aux = new GridCell[0];
        // Only the horizontal case builds cells; otherwise the map stays empty and get(0,0)
        // returns null.
        if (isHorizontal()){
            Coord3dDouble[] cds = new Coord3dDouble[9];
            int[][] indexes = new int[9][2];
            double[] grindx = new double[3];
            grindx[0] = center.getX()-cellSize;
            grindx[1] = center.getX();
            grindx[2] = center.getX()+cellSize;
            double[] grindy = new double[3];
            grindy[0] = center.getY()-cellSize;
            grindy[1] = center.getY();
            grindy[2] = center.getY()+cellSize;

            //start middle
            Double x = null, y = null;
            Integer col = null, row = null;
            // Fills the 3x3 block starting at the centre and then walking the ring -1_-1, 0_-1,
            // 1_-1, 1_0, 1_1, 0_1, -1_1, -1_0; col follows x and row follows y, one cellSize per
            // step.
            for (int i = 0; i < 9 ; i ++){
                switch (i){
                    case 0:
                        x = grindx[1];
                        y = grindy[1];
                        col = 0;
                        row = 0;
                        break;
                    case 1:
                        x = grindx[0];
                        y = grindy[0];
                        col = -1;
                        row = -1;
                        break;
                    case 2:
                        x = grindx[1];
                        y = grindy[0];
                        col = 0;
                        row = -1;
                        break;
                    case 3:
                        x = grindx[2];
                        y = grindy[0];
                        col = 1;
                        row = -1;
                        break;
                    case 4:
                        x = grindx[2];
                        y = grindy[1];
                        col = 1;
                        row = 0;
                        break;
                    case 5:
                        x = grindx[2];
                        y = grindy[2];
                        col = 1;
                        row = 1;
                        break;
                    case 6:
                        x = grindx[1];
                        y = grindy[2];
                        col = 0;
                        row = 1;
                        break;
                    case 7:
                        x = grindx[0];
                        y = grindy[2];
                        col = -1;
                        row = 1;
                        break;
                    case 8:
                        x = grindx[0];
                        y = grindy[1];
                        col = -1;
                        row = 0;
                        break;

                }
                if (x != null && y != null){
                    // z comes from the plane at this x and y, so cell centres lie on the plane
                    // rather than at the selection's height.
                    Double z = this.plane.getZ(x,y);
                    cds[i] = new Coord3dDouble(x,y,z);
                    indexes[i] = new int[]{col, row};
                }
            }
            aux = new GridCell[9];
            for (int i = 0; i < 9; i++){
                aux[i] = new GridCell(indexes[i][0], indexes[i][1], cds[i], this.cellSize);
            }
        } else {
            if (isVertical()){

            }
        }
        GridCell[] cells = aux;
        this.cells = new HashMap<>();
        // Cells are keyed by their col_row index, the same string form every lookup and queue in
        // this class uses.
        for (int i = 0; i< cells.length; i++)
            this.cells.put(cells[i].getIndex(), cells[i]);
    }

    public GridCell get(int col, int row){
        return get(col+"_"+row);
    }

    public GridCell get(String index){
        return cells.get(index);
    }

    /**
     * Order is row below, column right, row above, column left: for cell 2_3 this gives 2_2, 3_3,
     * 2_4, 1_3.
     */
    private static String[] getDirectNeighbourIndexes(GridCell gridCell){
        return  new String[]{gridCell.col + "_" + (gridCell.row -1),
                gridCell.col + 1 + "_" + (gridCell.row),
                gridCell.col + "_" + (gridCell.row+1),
                gridCell.col -1 + "_" + (gridCell.row)};
    }

    /**
     * The four direct neighbours followed by the four diagonals, eight indexes in all.
     */
    private static String[] getNeighbourIndexes(GridCell gridCell){
        List<String> aux = new ArrayList<>();
        String[] direct = getDirectNeighbourIndexes(gridCell);
        String[] diagonal =  new String[]{gridCell.col + 1 + "_" + (gridCell.row -1),
                gridCell.col + 1 + "_" + (gridCell.row+1),
                gridCell.col -1 + "_" + (gridCell.row+1),
                gridCell.col - 1 + "_" + (gridCell.row-1)};
        aux.addAll(Arrays.asList(direct));
        aux.addAll(Arrays.asList(diagonal));
        return aux.toArray(new String[8]);
    }

    /**
     * The first call also marks the given cell itself as checked; later calls add only indexes not
     * already in the map, so a checked neighbour is never reset to unchecked.
     */
    public void addNeighbourhoodToCheck(GridCell gridCell) {
        String[] indexes = getNeighbourIndexes(gridCell);
        if (cellsToCheck == null){
            cellsToCheck = new HashMap<>();
            for (String index : indexes)
                cellsToCheck.put(index, Boolean.FALSE);
            cellsToCheck.put(gridCell.getIndex(),Boolean.TRUE);
        } else {
            for (String index : indexes)
                if (!cellsToCheck.containsKey(index))
                    cellsToCheck.put(index, Boolean.FALSE);
        }
    }

    public void addCheckedIndex(String index){
        cellsToCheck.put(index, Boolean.TRUE);
    }

    /**
     * Returns null when no queued index is unchecked. Otherwise it walks the map in hash order,
     * builds any missing cell of a horizontal grid from its index, and returns the first unchecked
     * cell whose cube fits inside spb. If none fits, it returns the first unchecked cell found
     * outside, so the caller can reload points around it.
     */
    public GridCell getNextCell(SpatialBounds spb) {
        boolean hasMore = false;
        if (cellsToCheck != null && cellsToCheck.size()!=0) {
            for (String key: cellsToCheck.keySet())
                if (!cellsToCheck.get(key)) {
                    hasMore = true;
                    break;
                }
        }
        if (!hasMore)
            return null;

        List<String> cellsToCheckLater = new ArrayList<>();
        for (String key: cellsToCheck.keySet()) {
            if (!cellsToCheck.get(key)) {
                GridCell aux = cells.get(key);
                if (aux == null) {
                    if (this.horizontal) {
                        String[] codes = key.split("_");
                        int col = Integer.parseInt(codes[0]);
                        int row = Integer.parseInt(codes[1]);
                        // Cell centre from its index: with centre x 10, cellSize 0.3 and col -2, x
                        // = 10 - 0.6 = 9.4; row and y work the same way.
                        double x = center.getX() + (col * cellSize);
                        double y = center.getY() + (row * cellSize);
                        double z = plane.getZ(x, y);
                        Coord3dDouble coord3dDouble = new Coord3dDouble(x, y, z);
                        aux = new GridCell(col, row, coord3dDouble, cellSize);
                        cells.put(aux.getIndex(),aux);
                        // Puts a value under a key already in the map, which leaves the map's
                        // structure unchanged, so the keySet iteration continues undisturbed.
                        cellsToCheck.put(aux.getIndex(),Boolean.FALSE);
                    }
                }
                if (spb.containsBox3D(aux.getSpatialBounds()))
                    return aux;
                else cellsToCheckLater.add(key);
            }
        }
        if (cellsToCheckLater.size() > 0){
            return cells.get(cellsToCheckLater.get(0));
        } else {
            return null;
        }
    }

    /**
     * Considers only the four direct neighbours already checked and returns true as soon as one
     * has an inlier fraction of at least the given value; with fewer than four checked neighbours
     * it marks gc unchecked again before returning false.
     */
    public boolean horizontalsWithPoints(GridCell gc, double percentage){
        int counter = 0;
        String[] neig = getDirectNeighbourIndexes(gc);
        for (String index : neig){
            if (cellsToCheck.containsKey(index) && cellsToCheck.get(index)){
                counter++;
                if (cells.get(index).added(percentage))
                    return true;
            }
        }
        if (counter<4) cellsToCheck.put(gc.getIndex(), Boolean.FALSE);
        return false;
    }

    /**
     * Picks, among the eight neighbours already checked, the plane of the one with the highest
     * inlier fraction, the first seen winning ties, and returns the points of cp within margin of
     * it; with no checked neighbour it returns null.
     */
    public List<CloudPoint> getPointsByNeighbourhood(GridCell gridCell, double margin, List<CloudPoint> cp) {
        String[] indexes = getNeighbourIndexes(gridCell);
        OPlane3D plane3D = null;
        double highestPercentage = 0;
        for (String index: indexes){
            if (cellsToCheck.containsKey(index) && cellsToCheck.get(index)) {
                GridCell neigh = cells.get(index);
                if (plane3D==null){
                    plane3D = neigh.plane;
                    highestPercentage = neigh.getPercentage();
                } else if ((neigh.getPercentage() > highestPercentage)) {
                    plane3D = neigh.plane;
                    highestPercentage = neigh.getPercentage();
                }
            }
        }
        if (plane3D == null) return null;
        List<CloudPoint> aux = new ArrayList<>();
        for (CloudPoint p: cp){
            if (plane3D.getDistance(p.getOPoint3D()) <= margin ){
                aux.add(p);
            }
        }
        return aux;
    }

    public void addToCheckLater(String index) {
        if (cellsToCheckLater == null)
            cellsToCheckLater =  new ArrayList<>();
        cellsToCheckLater.add(index);
    }

    /**
     * Returns the live list, or null if nothing was deferred; the detector copies it before its
     * second pass.
     */
    public List<String> getCellsToCheckEnd() {
        return cellsToCheckLater;
    }

    private static OPoint3D sumPoints(OPoint3D p1, OPoint3D p2){
        return new OPoint3D(p1.getX()+p2.getX(), p1.getY()+p2.getY(), p1.getZ()+p2.getZ(), false);
    }
}
