/*
 * Searches a point cloud for placements of a voxel template and collects the accepted matches as
 * projections. startDetection builds the template, scans each given area with overlapping square
 * windows and, when a trajectory path is set, sweeps windows along each trajectory segment. Both
 * routes read points into the detection CRS and pass them to searchProjections. searchProjections
 * slides the template over a grid and runs a chain of match, overlap and spacing tests before
 * adding to the shared projections list, which later candidates are checked against. At the end
 * the centres of occupied voxels are written to the debug target.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Detector {
    /**
     * Owner that supplies the parameters, the point cloud, the CRS names and the progress monitor;
     * every read and test goes through it.
     */
    protected ObjectDetector detector;
    /**
     * Accepted matches, recreated at each startDetection call; area and trajectory scans both add
     * to it, so trajectory candidates must also clear projections already found in areas.
     */
    protected List<Projection> projections;
    private Coord3dDouble center = null;

    public Detector(ObjectDetector detector){
        this.detector = detector;
    }

    /**
     * areas may be a SpatialArea[] or a single SpatialArea, and null skips area scanning entirely;
     * areasCRS is the CRS the areas arrive in.
     */
    protected void startDetection(Object areas, String areasCRS) throws Exception {
        //read parameters
        String ovfPath = detector.params._templatePath;
        // Template, areas and every point read are handled in this CRS.
        String initialCRS = detector.DETECTOR_CRS;

        //create template
        Template template = Template.createTemplate(ovfPath, initialCRS);
        //set simplification threshold: in linear units, e.g., meters
        template.createLevels(0.5);

        //scan areas
        projections = new ArrayList<>();
        if(areas != null){
            SpatialArea[] areasArr = null;
            // A SpatialArea[] passes the first cast and fails the second, so it is kept as is; a
            // single SpatialArea fails the first cast and is wrapped in a one-element array by the
            // second.
            try{
                areasArr = (SpatialArea[]) areas;
            }catch(Exception ex){}
            try{
                areasArr = new SpatialArea[]{(SpatialArea) areas};
            }catch (Exception ex){}

            Message.print(ObjectDetector.MODULE, "Number of areas of interest received: " + areasArr.length);
            //transform areas from their crs to the detection crs
            for(int i=0; i<areasArr.length; i++)
                areasArr[i] = (SpatialArea) areasArr[i].transformCRS(areasCRS, initialCRS);

            //scan each area
            for(SpatialArea area : areasArr)
                scanArea(area, template);
        }

        //find trajectory, if any
        Trajectory trajectory;
        // Runs only after all areas are scanned, and only when a trajectory path is configured and
        // Trajectory.getTrajectory returns one.
        if(detector.params._trajectoryPath != null)
            if( (trajectory = Trajectory.getTrajectory(detector)) != null)
                scanTrajectory(trajectory, template, null);

        Utils.print(true, " ********* FINAL NUMBER of projectiosn =  "+projections.size());

        //debug: write results
        List<Coord3dDouble> coords = new ArrayList<>();
        for(Projection p : projections){
            Utils.print(true, "***** FINAL PROJECTION positives "+p.positives+"  negatives "+p.negatives);
            // Prefers the voxels set by fine-tuning and falls back to the unadjusted voxels when
            // adjustedVoxels was never set.
            List<Template.Voxel> voxList = p.adjustedVoxels;
            if(voxList == null)
                voxList = p.voxels;
            for(Template.Voxel vox : voxList)
                if(vox.hasPoints()){
                    Coord3dDouble coord = vox.getCenter();
                    coords.add(coord);
                }
        }
        // Coordinates are written in DETECTOR_CRS to the path held in ObjectDetector.DEBUG_target.
        FileUtils.printCoordinates(coords, ObjectDetector.DEBUG_target, detector.DETECTOR_CRS, null);
    }

    /**
     * Reads points in bounds and returns them in localCRS
     * @param bounds bounds in localCRS
     * @return list of points in localCRS
     * @throws Exception if the point cloud cannot be read
     */
    private List<Coord3dDouble> readPointsInBounds(SpatialBounds bounds) throws Exception{
        // Every point of each tile that intersects the bounds is returned; points are not clipped
        // to the bounds themselves.
        List coords = new ArrayList<>();
        ReadRequest readRequest = ReadRequest.create(false,true, false,0);
        CloudPointList cPList = new CloudPointList(new ArrayList<>());
        TileIndex[] tiles = detector.pointCloud.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                bounds, 0);
        for(TileIndex index : tiles){
            detector.pointCloud.readTilePoints(index, readRequest, cPList);
            for(CloudPoint pt : (ArrayList<CloudPoint>) (ArrayList) cPList.getList()){
                coords.add(CRSTransform.transformCoordinate(pt.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS));
            }
            // The one list is reused for every tile, so clearing it here keeps points of one tile
            // from being transformed again with the next.
            cPList.clear();
        }
        return coords;
    }

    /**
     * Reads the points of the point cloud that lie inside the area
     * @param area area in localCRS
     * @param bounds bounds to read in localCRS; the bounding box of the area if null
     * @return list of points in localCRS
     * @throws Exception if the point cloud cannot be read
     */
    private List<Coord3dDouble> readPointsInArea(SpatialArea area, SpatialBounds bounds) throws Exception{
        SPath path = area.getPath();
        ReadRequest readRequest = ReadRequest.create(false,true, false,0);
        TileIndex[] tiles;
        // Tiles are chosen by the given window when there is one, otherwise by the area's bounding
        // box.
        if(bounds != null)
            tiles = detector.pointCloud.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                    bounds, 0);
        else
            tiles = detector.pointCloud.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                    area.getBoundingBox(), 0);
        CloudPointList cPList = new CloudPointList(new ArrayList<>());
        List coords = new ArrayList<>();
        for(TileIndex index : tiles){
            detector.pointCloud.readTilePoints(index, readRequest, cPList);
            for(CloudPoint pt : (ArrayList<CloudPoint>) (ArrayList) cPList.getList()){
                Coordinate c = CRSTransform.transformCoordinate(pt.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
                // Only the XY position is tested against the area outline, so Z never filters; a
                // point from a selected tile that lies inside the area but outside the given
                // bounds is still kept.
                if(path.contains(c.getX(), c.getY()))
                    coords.add(c);
            }
            cPList.clear();
        }
        return coords;
    }

    private boolean overlapsProjection(SpatialBounds bounds){
        // With nothing stored yet no overlap is possible; otherwise it is true as soon as one
        // projection reports an overlap when tested with _overlapMax.
        if(projections == null || projections.isEmpty())
            return false;
        double maxOverlap = detector.params._overlapMax;
        for(Projection p : projections)
            if(p.overlaps(bounds, maxOverlap, false))
                return true;
        return false;
    }

    /**
     * Compares XY centres only: with a minimum of 2 and an existing centre 1.5 away, the candidate
     * is rejected; at exactly 2 it passes, since the test is strictly less than.
     */
    private boolean isSpacedFromProjections(Projection p){
        double minSpace = detector.params._distanceBetweenDetectionsMin;
        if(projections == null || projections.isEmpty())
            return true;
        Coord2dDouble coord = p.getBounds().getCenter2D();
        for(Projection pr : projections)
            if(CoordinateUtils.distance2D(pr.getBounds().getCenter2D(), coord) < minSpace)
                return false;
        return true;
    }

    private boolean scanTrajectory(Trajectory trajectory, Template template, Coord3dDouble lastCenter) throws Exception {
        Utils.print(true, " HIIIII");
        //step = 0.8 * _trajectorySection
        double step = 0.8;

        double searchWindowSize = detector.params._trajectorySection;
        Coordinate[] coordinates;
        OLine3D line;
        Utils.print(true, "[scan trajectory] lines count = "+trajectory.getLinesCount());
        // Progress is shared evenly: 4 lines give 0.25 each, and a line with 5 coordinates gives
        // 0.05 per coordinate within that share.
        double percentByLine = 1./(1.*trajectory.getLinesCount());
        for(int i=0; i<trajectory.getLinesCount(); i++) {
            detector.updateMonitorTo(i * percentByLine);
            coordinates  = trajectory.getLine(i).listCoordinates();
            double percentByCoord = percentByLine / (1.*coordinates.length);
            // Walks consecutive coordinate pairs, so a line of n coordinates yields n-1 segments.
            for (int j = 0; j < coordinates.length - 1; j++) {
                // A stop or cancel request leaves the segment loop of the current line; the while
                // loop below checks the same flag between windows.
                if(detector.monitorStopOrCancel())
                    break;
                detector.updateMonitorTo(i * percentByLine + j * percentByCoord);
                // Identical consecutive coordinates would give a zero-length segment, so they are
                // skipped.
                if(coordinates[j].isEqual3D(coordinates[j+1]))
                    continue;

                //scan between coordinates j and j+1
                line = OLine3D.fromCoordinates(coordinates[j], coordinates[j + 1]);
                // initialT is the window size converted by LineUtils into the segment's own
                // distance measure, and t runs from 0 while it is below 1.
                double initialT = LineUtils.convertToLineDistance(line, searchWindowSize);
                double t = 0;
                while (t < 1 && !detector.monitorStopOrCancel()) {
                    detector.updateMonitorTo(i * percentByLine + j * percentByCoord + t * percentByCoord);
                    //scan area around point til t + initialT
                    SpatialArea[] areas = trajectory.getAreas(line, t, t + initialT);
                    // Null areas returned for a window are skipped.
                    for(SpatialArea area : areas)
                        if(area != null){
                            List<Coord3dDouble> coords = readPointsInArea(area, null);
                            Utils.print(false, " ***** coordinates size  = "+coords.size());
                            searchProjections(coords, template);
                        }

                    // Windows overlap by 20%: with initialT 0.25, t advances by 0.2, so windows
                    // start at 0, 0.2, 0.4, 0.6 and 0.8.
                    t += initialT*step;
                }
            }
        }
        return true;
    }

    /**
     * Tiles the area's bounding box with square windows of _trajectorySection, stepping by 0.8 of
     * it. For a box from 0 to 20 and a window of 10, starts are 0, 8 and 16, giving windows
     * [0,10], [8,18] and [16,26]; neighbours share 2 units and the last one runs past the box.
     */
    private boolean scanArea(SpatialArea area, Template template) throws Exception {
        //step = 0.8 * _trajectorySection
        double step = 0.8;

        double searchWindowSize = detector.params._trajectorySection;

        double x, y;
        SpatialBounds searchBounds;
        SpatialBounds bounds = area.getBoundingBox();
        for(x=bounds.getMinX(); x < bounds.getMaxX(); x+=searchWindowSize*step){
            for(y=bounds.getMinY(); y < bounds.getMaxY(); y+=searchWindowSize*step){
                searchBounds = SpatialBounds.fromXY(x, y, x+searchWindowSize, y+searchWindowSize);
                List<Coord3dDouble> coords = readPointsInArea(area, searchBounds);
                // Windows with no area points are not searched.
                if(!coords.isEmpty())
                    searchProjections(coords, template);
            }
        }
        return true;
    }

    /**
     * @param coordinates points to search in
     * @param template template to match
     */
    private void searchProjections(List<Coord3dDouble> coordinates, Template template) {
        // Reads the thresholds once: voxelPtsMin feeds the match tests, groundOffset limits how
        // high above the lowest point a placement may sit, and the tuning flag chooses the accept
        // path.
        int voxelPtsMin = detector.params._voxelPtsMin;
        double groundOffset = detector.params._groundOffsetMax;
        boolean isTuneProjections = detector.params._fineTuneProjetions;

        // The grid of candidate positions spans the bounding box of the input points.
        SpatialBounds searchBounds = new SpatialBounds();
        for(Coord3dDouble c : coordinates)
            searchBounds.addCoordinate(c);

        List<SpatialBounds> templateBounds = template.columnBounds;
        // Union of the template's column bounds; its size gives the footprint and its centre is
        // the reference point for moving the template.
        SpatialBounds templateTotalBounds = new SpatialBounds();
        for(SpatialBounds b : templateBounds)
            templateTotalBounds.add(b);
        Coord3dDouble templateCenter = templateTotalBounds.getCenter3D();

        List<Coord3dDouble> searchPoints = new ArrayList<>();

        // Grid spacing is half the last level's voxel size, so a voxel of 0.4 gives steps of 0.2,
        // and each candidate sits at the middle of its cell.
        double size = template.getLastLevelVoxelSize() * 0.5;

        for(double x = searchBounds.getMinX(); x<searchBounds.getMaxX(); x+=size)
            for(double y = searchBounds.getMinY(); y<searchBounds.getMaxY(); y+=size){
                Coord2dDouble center = new Coord2dDouble(x+size*0.5, y+size*0.5);
                // Bounds around the grid point built from half the template's X and Y sizes with
                // no Z extent; points inside them in XY form the column tested at every height.
                SpatialBounds columnBounds = SpatialBounds.fromCoordinate(center,
                        templateTotalBounds.getSizeX() * 0.5,
                        templateTotalBounds.getSizeY() * 0.5, 0);

                List<Coord3dDouble> columnPoints = new ArrayList<>();
                for(Coord3dDouble c : coordinates)
                    if(columnBounds.contains2D(c))
                        columnPoints.add(c);
                // When no point falls in the column these bounds stay empty, isInvalid reports it
                // and the grid position is skipped.
                SpatialBounds colBounds = new SpatialBounds();
                for(Coord3dDouble c : columnPoints)
                    colBounds.addCoordinate(c);
                //skip columns without points
                if(colBounds.isInvalid())
                    continue;
                // The lowest point of the column serves as the ground reference for the height
                // test below.
                double colBoxMinZ = colBounds.getMinZ();

                // Placements are tried from the column bottom upward in the same step used for X
                // and Y.
                for (double z = colBounds.getMinZ(); z < colBounds.getMaxZ(); z += size) {
                    Coord3dDouble center3d = new Coord3dDouble(x + size*0.5, y + size*0.5, z + size*0.5);
                    //move bounds to location
                    SpatialBounds actualBounds = Utils.moveSpatialBounds(templateTotalBounds, center3d);
                    // Keeps the template near the ground: with a column minimum of 100 and an
                    // offset of 0.5, a placement whose bottom is at 100.7 is skipped and one at
                    // 100.4 is tested.
                    if (actualBounds.getMinZ() > colBoxMinZ + groundOffset)
                        continue;
                    // Placements overlapping an accepted projection are never tested further.
                    if(!overlapsProjection(actualBounds)){
                        //get points on same level as detection
                        List<Coord3dDouble> levelPoints = new ArrayList<>();
                        for(Coord3dDouble c : columnPoints)
                            if(actualBounds.contains3D(c))
                                levelPoints.add(c);
                        if(levelPoints.isEmpty())
                            continue;

                        // Shifts each template column by the move from the template centre to the
                        // candidate centre.
                        List<SpatialBounds> actualColumns = Utils.moveSpatialBounds(templateBounds, templateTotalBounds.getCenter3D(), center3d);
                        double percent = Utils.getMatchPercentage(levelPoints, actualColumns, voxelPtsMin);
                        // Only a full match passes this first, coarse test.
                        if(percent < 1.)
                            continue;
                        Utils.print(true, "**** percent == 1.0");

                        // Radius match must reach at least 0.5.
                        double percentR = Utils.getRadiusMatchPercentage2(levelPoints, actualColumns,
                                template.columnRadii, 0.5);
                        Utils.print(true, "**** percent radius == "+percentR);
                        if(percentR < 0.5)
                            continue;

                        // The offset is the move that takes the template centre onto the candidate
                        // centre.
                        Projection projection = Projection.projectTemplateLastLevel(columnPoints, actualBounds, template,
                                new OPoint3D(center3d.getX() - templateCenter.getX(),
                                        center3d.getY() - templateCenter.getY(),
                                        center3d.getZ() - templateCenter.getZ(), false), detector);

                        double finalPercent = projection.getMatchPercentageLastLevel();
                        Utils.print(true, " **** final percent 0 = "+finalPercent);
                        // The last-level match on all column points must reach 0.7.
                        if(finalPercent < 0.7)
                            continue;

                        // Spacing is checked last, against centres of projections already
                        // accepted.
                        if(!isSpacedFromProjections(projection))
                            continue;

                        //correct projection with more refined data
                        if(!isTuneProjections)
                            projections.add(projection);
                        else{
                            //re-read the points inside the projection bounds
                            List<Coord3dDouble> tunePoints = columnPoints;
                            try {
                                // If re-reading fails, the stack trace is printed and tunePoints
                                // keeps the column points, so tuning still runs on them.
                                tunePoints = readPointsInBounds(projection.getBounds());
                            }catch (Exception ex){ex.printStackTrace();}

                            // Tuning runs on points re-read from the whole projection bounds,
                            // which can reach beyond the current column; a projection that fails
                            // tuning is dropped.
                            boolean tuned = projection.adjustProjectionWithDetail2(tunePoints, template,
                                    voxelPtsMin, 0.5, 0.9);
                            if (tuned) {
                                projections.add(projection);
                                double dist = template.getSizeXY();
                                dist = template.getSizeXY();
                                dist = template.getSizeZ();
                                // After the first tuned projection is added, the rest of the grid
                                // for this point set is not tried.
                                return;
                            }
                        }
                    }
                }
            }
    }
}
