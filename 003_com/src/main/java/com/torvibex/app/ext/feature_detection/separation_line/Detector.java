package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.separation_line.Grid2D.Cell;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Static steps of separation-line detection. The first segment is built from seed points, and the
 * line then grows one segment at a time. Grid cells are sorted by how close their color is to the
 * two side colors of the previous segment.
 */
public class Detector {

    /**
     * Analyze the point cloud colors to detect a (if any) line that
     * separate the painted sections of the road
     * @param cloudPoints The points to analyze.
     * @param seedPoints One or two seed points of the line.
     * @param detector The facade.
     * @return the detected line, or null
     */
    protected static SeparationLine startDetectionOfBreakline(List<CloudPoint> cloudPoints, Coord3dDouble[] seedPoints, SeparationLineDetector detector) {
        
       //create grid
        Grid2D grid2d = new Grid2D(cloudPoints, detector.params._cellSize);

        // Returns null when no first segment is found or when the monitor asks to stop.
        return grid2d.analyzeColor(seedPoints, detector);
    }

    /**
     * Search for line extension.
     * @param segments the line to extend
     * @param oneDirectionOnly flag indicating if the search will extend in the opossite direction or not ...
     * @param detector The facade.
     */
    protected static void extendBreakLine(SeparationLine segments, boolean oneDirectionOnly, SeparationLineDetector detector) {

        // A null line is left alone, so the result of startDetectionOfBreakline can be passed in
        // directly.
        if (segments == null) {
            return;
        }

        OLine3D newLine;
        SeparationLineSegment prevLine = null;
        int errors;
        double threshold = detector.params._maxDiffColor;
        boolean firstDirection = true; //true (to the right), false (to the left)
        List leftCluster, rightCluster = null;
        List<Coord3dDouble> prevRightCenters = null, prevLeftCenters = null;
        List<Cell> rightCells, leftCells;
        //max number of errors
        final int ERROR_THRESHOLD = detector.params._maxBreaks + 1;

        //try to extend in both directions...
        for (int k = 0; k < 2; k++) {
           
            //After first loop, swap direction...
            if (k > 0) {
                //Toggle the direction
                firstDirection = false;
                // Pass 0 extends from the last segment forward and pass 1 extends from the first
                // segment backward. With oneDirectionOnly, only pass 0 runs.
                if (oneDirectionOnly) {
                    break;
                }
            }
            // A closed line cannot grow, so no further pass runs once it closes.
            if (segments.isClosed()) {
                Utils.print(true, ">>> [extend] break, line is closed");
                break;
            }

            //Initialize error counter
            errors = 0;

            // w counts the attempts in this pass, failed ones included. Only attempt w == 1 uses
            // the reverse start flag and the direction swap below.
            int w = 0;
            boolean segmentAdded = false;
            while (true) {

                // Stopping here leaves w unchanged. The stop check after the loop then ends both
                // passes.
                if (detector.monitorStopOrCancel()) {
                    break;
                }
                w++;
                Utils.print(true, "[exted] __ w " + w);

                Coord3dDouble segment0;
                if (!firstDirection) {
                    Utils.print(true, "[extend] FIRST DIRECTION = true");
                } else {
                    Utils.print(true, "[extend] FIRST DIRECTION = false");
                }
                //Taking the segment's last point (up to half buffer) OR first point (up to half buffer)
                if (!firstDirection) {
                    if (w == 1)  {segment0 = segments.getNextSearchPointReverse(detector.params._segmentsOverlap, true);}
                    else {
                        segment0 = segments.getNextSearchPointReverse(detector.params._segmentsOverlap, false, errors);
                    }
                } else {
                    segment0 = segments.getNextSearchPoint(detector.params._segmentsOverlap, errors);
                }

                if (firstDirection) {
                   Utils.print(true, "[extend] prev segment = last segment ");
                    // prevLine is re-read on every attempt, so a segment just added becomes the
                    // reference for colors, redundancy and angle.
                    prevLine = segments.getLastSegment();
                } else {
                    Utils.print(true, "[extend] prev segment = first segment ");
                    prevLine = segments.getFirstSegment();
                }

                //Check if it is redundant
                double margin = 0.5 * detector.params._segmentSize;

                // If both ends of the previous segment lie within half a segment size of the new
                // search point, the search has not moved on and the pass ends.
                if (!checkRedundancy(segment0, prevLine, margin)) {
                    Utils.print(true, "[extend] break, nao passou check redundancy");
                    Message.print(SeparationLineDetector.MODULE  , "End line detection reason: found redundancy.");
                    break;
                }

                //Getting and adjusting cps
                // - filter
                List<CloudPoint> cloudPoints = Utils.getPointcloudPoints(detector, segment0, detector.params._segmentSize);
                // - filter of ground
                cloudPoints = Utils.filterGround(cloudPoints, segment0, detector.params._groundMargin);

                //Generating grid
                Grid2D grid2d = new Grid2D(cloudPoints, detector.params._cellSize);

                    rightCells = new ArrayList<Cell>();
                    leftCells = new ArrayList<Cell>();

                    Color rightColor = prevLine.getColorRight();
                    Color leftColor = prevLine.getColorLeft();

                    Utils.print(true, "[extend] avg color right = " + rightColor);
                    Utils.print(true, "[extend] avg color  left = " + leftColor);
                    Color mainColor;
                    double aggrLeft, aggrRight;
                    for (Cell cell : grid2d.getCells()) {
                        // Grid2D does not compute colors when built, so each cell's average must
                        // be set here before hasColor can be true.
                        cell.setColor();
                        if (cell.hasColor()) {
                            mainColor = cell.getColor();
                            //filter colors...
                             if (cell.hasColor()) {

                                aggrRight = Utils.getDiffColors(mainColor, rightColor);
                                aggrLeft = Utils.getDiffColors(mainColor, leftColor);
                                // Cells with fewer than _cellMinPts points are ignored. A cell
                                // goes right only if it is nearer the right color than the left
                                // and within threshold. Otherwise it goes left if within
                                // threshold, so ties go left. Cells far from both colors are
                                // dropped.
                                if (cell.getNumPts() >= detector.params._cellMinPts) {
                                    if (aggrRight < aggrLeft && aggrRight < threshold) {
                                        rightCells.add(cell);
                                    } else if (aggrLeft < threshold) {
                                        leftCells.add(cell);
                                    }
                                }

                            }
                        }
                    }

                    List<Coord3dDouble> listTmpRightCells2ClusterAnalysis = new ArrayList<Coord3dDouble>();
                    List<Coord3dDouble> listTmpLeftCells2ClusterAnalysis = new ArrayList<Coord3dDouble>();
                    for (Cell cell : rightCells) {
                        listTmpRightCells2ClusterAnalysis.add(cell.getCenter3D());
                    }

                    for (Cell cell : leftCells) {
                        listTmpLeftCells2ClusterAnalysis.add(cell.getCenter3D());
                    }

                    Utils.print(true, "[extend] bf cells right = " + rightCells.size());
                    Utils.print(true, "[extend] bf cells left = " + leftCells.size());

                    // === run cluster analysis for each side ===
                    leftCluster = Utils.getCluster(listTmpLeftCells2ClusterAnalysis, detector.params._cellSize);
                    rightCluster = Utils.getCluster(listTmpRightCells2ClusterAnalysis, detector.params._cellSize);
                    // A null cluster on either side ends the pass at once and is not counted as a
                    // failure.
                    if (leftCluster == null || rightCluster == null) {
                        Message.print(SeparationLineDetector.MODULE, "End line detection reason: one color is discontinued.");
                        break;
                    }
                    

                    Utils.print(true, "[extend] cells right = " + rightCells.size());
                    Utils.print(true, "[extend] cells left = " + leftCells.size());

                    double diffCells = Utils.getDiffPercentNumCells(rightCluster.size(), leftCluster.size());

                    Utils.print(true, "[extended] num cells right = " + rightCluster.size() + "  left = " + leftCluster.size());
                    Utils.print(true, "[extended] diff num cells = " + diffCells);

                    // A large imbalance between the two cluster sizes counts as a failure. Nothing
                    // is added, prevLine stays the same, and the next attempt runs with the raised
                    // error count.
                    if (diffCells > detector.params._diffNumCells) {
                        Utils.print(true, "[extended] break, diff num cells > " + detector.params._diffNumCells);
                       //There are different number of cells, something is wrong; stop after too many errors
                        errors++;
                        // errors counts consecutive failures and is reset after each accepted
                        // segment. With _maxBreaks = 2 the threshold is 3, so two failures are
                        // retried and the third ends this direction.
                        if (errors < ERROR_THRESHOLD) {
                            continue;
                        } else {
                            Message.print(SeparationLineDetector.MODULE  , "Stop detection due to different number of cells of each color.");
                            break;
                        }
                     } else {
                        //check if the neighboor points is contained in the cluster
                        double diff;
                        boolean clusterFound;
                        int s = 0;
                        int r, l;
                        List<Cell> rightCells2Remove = new ArrayList<Cell>(), leftCells2Remove = new ArrayList<Cell>();
                        // Only cells whose center exactly equals a cluster coordinate (distance 0)
                        // are kept. This relies on the cluster returning the very center
                        // coordinates it was given.
                        for (Cell cell : rightCells) {
                            clusterFound = false;
                            //check if this cps is contained in the right cluster
                            l = rightCluster.size();
                            for (r = 0; r < l; r++) {
                                // The raw cluster lists must hold Coord3dDouble elements for this
                                // cast.
                                Coord3dDouble coord = (Coord3dDouble) rightCluster.get(r);
                                diff = CoordinateUtils.distance2D(coord, cell.getCenter2D());
                                if (diff == 0) {
                                    clusterFound = true;
                                    break;
                                }
                            }
                            if (!clusterFound) {
                                rightCells2Remove.add(cell);
                            }
                        }
                        if (!rightCells2Remove.isEmpty()) {
                            rightCells.removeAll(rightCells2Remove);
                            rightCells2Remove = new ArrayList<Cell>();
                        }

                        //check if the neighboor points is contained in the cluster
                        for (Cell cell : leftCells) {
                            clusterFound = false;
                            //check if this cps is contained in the left cluster
                            l = leftCluster.size();
                            for (s = 0; s < l; s++) {
                                Coord3dDouble coord = (Coord3dDouble) leftCluster.get(s);
                                diff = CoordinateUtils.distance2D(coord, cell.getCenter2D());
                                if (diff == 0) {
                                    clusterFound = true;
                                    break;
                                }
                            }
                            if (!clusterFound) {
                                leftCells2Remove.add(cell);
                            }
                        }
                        if (!leftCells2Remove.isEmpty()) {
                            leftCells.removeAll(leftCells2Remove);
                        }

                        //Check color difference
                        Color colorr = Utils.getColor(rightCells);
                        Color colorl = Utils.getColor(leftCells);
                        double d = Utils.getDiffColors(colorr, colorl);
                       // The filtered sides must still differ by at least _minDiffColor. A smaller
                       // difference ends the pass with no retry.
                       if (d < detector.params._minDiffColor) {
                            Utils.print(true, "[extend] break, diff color < min diff color, w = " + w);
                            Utils.print(true, "[extend] break, diff color = " + d + "   min diff = " + detector.params._minDiffColor);
                            Message.print(SeparationLineDetector.MODULE  , "End line detection reason: difference between colors if less than the minimum allowed.");
                            break;
                        }
                    }
                //Find line
   
                newLine = SeparationLineSegment.findBreaklineNEW(prevLine.getLine(), rightCluster, leftCluster, detector, detector.params._cellSize, false);
                // A null line is a failure counted like the cell-count check and is retried until
                // ERROR_THRESHOLD.
                if (newLine == null) {
                    Utils.print(true, "[extend] break, line == null, return  w " + w);
                    errors++;
                    if (errors < ERROR_THRESHOLD) {
                        continue;
                    } else {
                        Message.print(SeparationLineDetector.MODULE, "Stop detection because new segment line is null.");
                        break;
                    }
                } 

                //swap segment direction - new segment direction must be always the same
                if (!firstDirection && w == 1) {
                    newLine = newLine.swapDirection();
                }

                //Check angle between new segment and last segment
                if (!segments.checkAngle(newLine, detector.params._minAngle, firstDirection, w)) {
                    Utils.print(true, "[extend] break, nao passou no check angle");
                    Message.print(SeparationLineDetector.MODULE  , "End line detection reason: angle with previous segment is too small.");
                    break;
                }

                //Check line intersection
                if (!segments.checkClosed(newLine, firstDirection, detector.params._segmentSize)) {
                    Utils.print(true, "[extend] break, nao passou no check closed");
                    Message.print(SeparationLineDetector.MODULE  , "End line detection reason: line intersected itself.");
                    break;
                }

                //create new segment
                SeparationLineSegment segment = new SeparationLineSegment(newLine, rightCells, leftCells);
                // The flag appends the segment at the end in pass 0 and puts it at the start in
                // pass 1.
                segments.addSegment(segment, firstDirection);
                segmentAdded = true;

                //Centers kept for the adjust ends step
                prevRightCenters = new ArrayList<Coord3dDouble>(rightCluster);
                prevLeftCenters = new ArrayList<Coord3dDouble>(leftCluster);

                // Resetting here makes ERROR_THRESHOLD a limit on consecutive failures rather than
                // total ones.
                errors = 0;
            } //END WHILE


            // A stop request skips both the direction restore and the end adjustment.
            if (detector.monitorStopOrCancel()) {
                break;
            }
           
            //No segment was added in the reverse direction: restore the first segment's direction
            if (!oneDirectionOnly && !firstDirection && w >= 1 && !segmentAdded) {
                newLine = segments.getFirstSegment().getLine();

                newLine = newLine.swapDirection();
                segments.getFirstSegment().updateLine(newLine);
            }

            //adjust ends...
            if (w > 1) {
                adjustLineEnds(prevRightCenters, prevLeftCenters, prevLine, detector);
            }

            Utils.print(true, "[extend] saiu do while");
        }

     }

    /**
     * Checks if the new point does not correspond the last line
     *
     * @param newPoint the next search point
     * @param prevSegmmet the previous segment
     * @param margin half size of the box around the new point
     * @return false if both ends of the previous segment lie in the box around the new point
     */
    protected static boolean checkRedundancy(Coord3dDouble newPoint, SeparationLineSegment prevSegmmet, double margin) {

        // Without a previous segment there is nothing to repeat.
        if (prevSegmmet == null) {
            return true;
        }
        SpatialBounds bounds = SpatialBounds.fromCoordinate(newPoint, margin, margin, 0);

        //Check if the new segment hasn't found boundary,
        if (bounds.contains2D(prevSegmmet.getLine().getPoint1().getCoordinate()) && bounds.contains2D(prevSegmmet.getLine().getPoint0().getCoordinate())) {
            return false;
        }
        return true;
    }

    /**
     * Trims prevSegmmet so it ends where the cells along it end; point0 is kept. Only centers
     * within two cell sizes of the line count (cellSize 0.5 gives 1.0). Both loops keep the
     * largest projection, because min is also updated on larger values. The end moves to the
     * smaller of the two: right 3.2 and left 2.7 put it at getPoint(2.7). If either side has no
     * near center, nothing changes.
     */
    private static void adjustLineEnds(List<Coord3dDouble> rightCenters, List<Coord3dDouble> leftCenters, SeparationLineSegment prevSegmmet,  SeparationLineDetector detector) {
        OLine3D line = prevSegmmet.getLine();
        double maxDistance = 2.0 * detector.params._cellSize;
        Double max = null, aux;

        if (rightCenters != null) {
            for (Coord3dDouble coord : rightCenters) {
                if (line.getDistance(OPoint3D.fromCoordinate(coord, false)) > maxDistance) {//remove coords to far from line
                    continue;
                }
                aux = line.getProjection(OPoint3D.fromCoordinate(coord, true));
                if (max == null || aux > max) {
                    max = aux;
                }
            }
        }

        Double min = null;
        if (leftCenters != null) {
            for (Coord3dDouble coord : leftCenters) {
                if (line.getDistance(OPoint3D.fromCoordinate(coord, false)) > maxDistance) {//remove coords to far from line
                    continue;
                }
                aux = line.getProjection(OPoint3D.fromCoordinate(coord, true));
                if (min == null || aux > min) {
                    min = aux;
                }
            }
        }
        if (min != null && max != null) {
            if (max < min) {
                prevSegmmet.updateLine(new OLine3D(line.getPoint0(), line.getPoint(max), true));
            } else {
                prevSegmmet.updateLine(new OLine3D(line.getPoint0(), line.getPoint(min), true));
            }
        }
    }
}
