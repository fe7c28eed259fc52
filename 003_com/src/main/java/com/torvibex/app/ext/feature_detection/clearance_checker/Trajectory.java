/*
 * Keeps one or more trajectory polylines and uses them to give pixels a ground Z. The static
 * getTrajectory(fileName, detector) loads the lines and reprojects them into the detector's CRS.
 * The other two static loaders each pick a single line from a dataset, either by overlap or by
 * distance to the area's centre. Ground estimation first projects the pixel centre onto a line
 * with getClosestPointOnTrajectory. It then either scans the pixel's points downward in horizontal
 * slices starting at that height, or adds a fixed offset to that height.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Trajectory {

    /**
     * Supplies the parameters read by getZFloorFromTrajectoryOnly. The progress and cancel calls
     * in the array methods use the detector argument instead.
     */
    private RoadClearancesDetector detector;

    // trajectory lines
    private List<SpatialLine> lines;


    /**
     * Wraps the single line in a new list so that every method can treat the lines uniformly.
     */
    public Trajectory(SpatialLine trajectory, RoadClearancesDetector detector) {
        this.detector = detector;

        lines = new ArrayList<>();
        this.lines.add(trajectory);
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here.
     */
    public Trajectory(List<SpatialLine> lines, RoadClearancesDetector detector) {
        this.detector = detector;
        this.lines = lines;
    }

    /**
     * Computes Z ground value of the input pixels supposing the ground in near points of a trajectory.
     *
     * @param pixels Array of input pixels.
     * @param subProgress The progression offset or updateValue of partial progression of current PixelSearcher phase.
     */
    protected void getZGroundFromTrajectoryAndPointcloud(SpatialArea area, Pixel[] pixels, double subProgress, RoadClearancesDetector detector) {
        // All pixels are handled against the first line that overlaps the area. Each pixel ends
        // with either a median slice Z or noData.
        final double noData = detector.params._missingSample;
        final double slThickness = detector.params._sliceThickness;
        final int slPTsMin = detector.params._slicePtsMinPixel;
        final double groundMargin = detector.params._groundMargin;

        if(this.lines == null || this.lines.isEmpty()) {
            return;
        }
        // Assumes we have only one line
        List<SpatialLine> overlapLines = new ArrayList<>();
        // Only the first overlapping line, in list order, is used; any other overlapping lines are
        // ignored.
        for(SpatialLine line : this.lines) {
            if(line.hasObjectOverlap(area)) {
                overlapLines.add(line);
            }
        }
        if(overlapLines.isEmpty()) {
            return;
        }
        SpatialLine lineUsed = overlapLines.get(0);

        for(int i=0;i < pixels.length;i++) {

            // Cancellation is checked every 100 pixels. Each later check adds 100·subProgress/n,
            // so the total approaches subProgress. For example, with subProgress 10 and 1000
            // pixels, checks at i=100 through i=900 add 1.0 each, 9.0 in all.
            if(i % 100 == 0) {
                if(detector.monitorStopOrCancel()) {
                    break;
                } else if(i != 0) {
                    detector.updateMonitorBy(100 * (subProgress / (double)pixels.length));
                }
            }

            if(pixels[i] == null)
                continue;
            // The trajectory point nearest the pixel centre; its Z is the starting height for the
            // ground search.
            Coord3dDouble z1 = getClosestPointOnTrajectory(pixels[i].getCoordinateBounds().getCenter2D(), lineUsed);

            List<Coord3dDouble> coordinateList = pixels[i].getCoordinates();
            SpatialBounds bounds = PointsUtils.getBounds(coordinateList);
            if (bounds.isInvalid())
                pixels[i].setGroundZ(noData);

            // If the trajectory lies below the pixel's lowest point, the start is raised by
            // groundMargin. If it is still not above that minimum, the loop never runs and the
            // pixel gets noData.
            double zSliceMax = z1.getZ();
            if(zSliceMax < bounds.getMinZ())
                zSliceMax += groundMargin;

            boolean isGroundFound = false;

            // Slices of slThickness step downward, and the first one holding at least slPTsMin
            // points wins. For example, with a start of 2.0, a minimum Z of 0.3 and a thickness of
            // 0.5, the slices tried are 1.5–2.0, 1.0–1.5, 0.5–1.0 and 0.0–0.5. The scan then stops
            // because the top, 0.0, is no longer above 0.3.
            while(zSliceMax > bounds.getMinZ()){
                List<Coord3dDouble> sliceCoordinates = Utils.getHorizontalSlice(coordinateList, zSliceMax - slThickness, zSliceMax);
                double zGround;
                if(sliceCoordinates.size() >= slPTsMin){
                    pixels[i].setGroundCoordinates(sliceCoordinates);
                    // The median of the winning slice becomes the ground Z, and its points are
                    // kept as the pixel's ground coordinates.
                    zGround = Utils.getMedianZ(sliceCoordinates);
                    pixels[i].setGroundZ(zGround);
                    isGroundFound = true;
                    break;
                }
                else {
                    zSliceMax -= slThickness;
                }
            }

            if(!isGroundFound)
                pixels[i].setGroundZ(noData);
        }
    }

    /**
     * Same slice scan for one pixel, but the line is chosen with findClosestLine instead of by
     * area overlap, and there is no progress reporting.
     */
    protected void getZGroundFromTrajectoryAndPointcloud(Pixel pixel, RoadClearancesDetector detector) {
        if(pixel == null)
            return;

        final double noData = detector.params._missingSample;
        final double slThickness = detector.params._sliceThickness;
        final int slPTsMin = detector.params._slicePtsMinPixel;
        final double groundMargin = detector.params._groundMargin;

        SpatialLine lineUsed = findClosestLine(pixel);
        // No usable line leaves the pixel's ground Z untouched, rather than setting noData.
        if(lineUsed == null)
            return;
        Coord3dDouble z1 = getClosestPointOnTrajectory(pixel.getCoordinateBounds().getCenter2D(), lineUsed);

        List<Coord3dDouble> coordinateList = pixel.getCoordinates();
        SpatialBounds bounds = PointsUtils.getBounds(coordinateList);
        if (bounds.isInvalid())
            pixel.setGroundZ(noData);

        double zSliceMax = z1.getZ();
        if(zSliceMax < bounds.getMinZ())
            zSliceMax += groundMargin;

        boolean isGroundFound = false;

        while(zSliceMax > bounds.getMinZ()){
            List<Coord3dDouble> sliceCoordinates = Utils.getHorizontalSlice(coordinateList, zSliceMax - slThickness, zSliceMax);
            double zGround;
            if(sliceCoordinates.size() >= slPTsMin){
                pixel.setGroundCoordinates(sliceCoordinates);
                zGround = Utils.getMedianZ(sliceCoordinates);
                pixel.setGroundZ(zGround);
                isGroundFound = true;
                break;
            }
            else {
                zSliceMax -= slThickness;
            }
        }

        if(!isGroundFound)
            pixel.setGroundZ(noData);
    }

    /**
     * Ground Z is simply the trajectory height below the pixel centre plus _offsetFromTrajectory.
     * For example, a height of 105.2 with an offset of -1.8 gives 103.4. The point cloud is not
     * consulted.
     */
    protected void getZFloorFromTrajectoryOnly(SpatialArea area, Pixel[] pixels, double subProgress, RoadClearancesDetector detector) {
        final double offsetFromTrajectory = this.detector.params._offsetFromTrajectory;

        if(this.lines == null || this.lines.isEmpty()) {
            return;
        }

        // Assume we have only one linestring for all the pixels
        List<Coord3dDouble> resultPoints = new ArrayList<>();
        List<SpatialLine> potenialLines = new ArrayList<>();
        SpatialLine lineUsed= null;
        for(SpatialLine line : this.lines) {
            if(line.hasObjectOverlap(area)) {
                potenialLines.add(line);
            }
        }
        if(potenialLines.isEmpty()) {
            return;
        }
        lineUsed = potenialLines.get(0);


        for(int i=0;i < pixels.length;i++) {
            if(i % 100 == 0) {
                if(detector.monitorStopOrCancel()) {
                    break;
                } else if(i != 0) {
                    detector.updateMonitorBy(100 * (subProgress / (double)pixels.length));
                }
            }

            if(pixels[i] == null)
                continue;
            Coord3dDouble empty = getClosestPointOnTrajectory(pixels[i].getCoordinateBounds().getCenter2D(), lineUsed);
            resultPoints.add(empty);
            pixels[i].setGroundZ(empty.getZ() + offsetFromTrajectory);
        }
    }

    /**
     * Single-pixel form of the offset method. The line comes from findClosestLine, and a null line
     * leaves the pixel unchanged.
     */
    protected void getZFloorFromTrajectoryOnly(Pixel pixel, RoadClearancesDetector detector) {
        if(pixel == null)
            return;

        final double offsetFromTrajectory = this.detector.params._offsetFromTrajectory;

        if(this.lines == null || this.lines.isEmpty()) {
            return;
        }

        // Assume we have only one linestring for all the pixels
        List<Coord3dDouble> resultPoints = new ArrayList<>();
        SpatialLine lineUsed = findClosestLine(pixel);
        if(lineUsed == null)
            return;

        Coord3dDouble empty = getClosestPointOnTrajectory(pixel.getCoordinateBounds().getCenter2D(), lineUsed);
        resultPoints.add(empty);
        pixel.setGroundZ(empty.getZ() + offsetFromTrajectory);
    }

    /**
     * Find the closest line to a given pixel.
     * 
     * <p>
     * - If we have only one line, return it directly.<br>
     * - Find the minimal distance between a pixel and one of the lines
     * </p>
     *
     * @param pixel - The pixel to search
     * @return The closest line
     */
    private SpatialLine findClosestLine(Pixel pixel) {
        // With several lines, only segments whose perpendicular foot falls within the segment,
        // with a projection between 0 and 1, are compared. If the pixel centre lies beyond the
        // ends of every segment, the result is null.
        if (this.lines.size() == 1) {
            return this.lines.get(0); // return the first line
        }

        OPoint2D pixelPoint = OPoint2D.fromCoordinate(pixel.getCenter(), true);
        Double minDistance = Double.MAX_VALUE;
        SpatialLine closestLine = null;

        for (SpatialLine line : this.lines) {
            final Coordinate[] lineCoords = line.listCoordinates();
            // Check each segment
            for (int i = 1; i < lineCoords.length; i++) {
                OLine2D segment = OLine2D.fromCoordinates(lineCoords[i - 1], lineCoords[i]);
                // Check if the perpendicular point is on the segment
                double proj = segment.getProjection(pixelPoint);
                if (proj < 0.0 || proj > 1.0) {
                    // Line proj is outside the range [0,1]
                    continue;
                }
                // The perpendicular falls on the segment.
                double dist = segment.getDistance(pixelPoint);
                if (closestLine == null || dist < minDistance) {
                    closestLine = line;
                    minDistance = dist;
                }
            }
        }
        return closestLine;
    }

    /**
     * Search among line trajectories the one which overlaps the given area. Returns the first matching line found.
     *
     * @param inputFile Path to the current MemoryDataset file.
     * @return Line trajectory if it overlaps the input area.
     * @throws Exception IO error while trying to open the current MemoryDataset file.
     */
    protected static SpatialLine getTrajectory(String inputFile, SpatialArea area, String areaCRS) throws Exception {
        // A null path returns null silently; a path that does not exist prints an error first.
        if (inputFile == null || !new File(inputFile).exists()) {
            if (inputFile != null)
                Message.print(RoadClearancesDetector.MODULE, "Error: area file path does not refer to an existant file.");
            return null;
        }
        MemoryDataSet dataSet = MemoryDataSet.loadFile(inputFile);

        Model[] models = dataSet.getModels();
        if(models == null || models.length == 0) {
            return null;
        }

        List<SpatialLine> lines = new ArrayList<>();
        for(Model model : models) {
            for(SpatialInformationObject siObject : (List<SpatialInformationObject>) (List) model.listObjects()) {
                SpatialObject object = siObject.getSpatialObject();
                // keep line objects only
                if(object.getType() == 5) {
                    lines.add(new SpatialLine(object.getPath()));
                }
            }
        }

        String fileCRS = DataSetCRS.getResourceCRS(inputFile);
        // The area is reprojected into the file's CRS for the overlap test. The returned line
        // stays in the file's CRS.
        SpatialArea areaInFileCRS = (SpatialArea) area.transformCRS(areaCRS, fileCRS);
        // The first overlapping line in model and object order is returned.
        for(SpatialLine line : lines) {
            if(line.hasObjectOverlap(areaInFileCRS)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Search among line trajectories the one which is the closest to the center of the given area.
     *
     * @param inputFile Path to the current MemoryDataset file.
     * @return Closest line trajectory, or null if none was found.
     * @throws Exception IO error while trying to open the current MemoryDataset file.
     */
    protected static SpatialLine getClosestTrajectory(String inputFile, SpatialArea area, String areaCRS) throws Exception {
        if (inputFile == null || !new File(inputFile).exists()) {
            if (inputFile != null)
                Message.print(RoadClearancesDetector.MODULE, "Error: area file path does not refer to an existant file.");
            return null;
        }
        MemoryDataSet dataSet = MemoryDataSet.loadFile(inputFile);

        Model[] models = dataSet.getModels();
        if(models == null || models.length == 0) {
            return null;
        }

        List<SpatialLine> lines = new ArrayList<>();
        for(Model model : models) {
            for(SpatialInformationObject siObject : (List<SpatialInformationObject>) (List) model.listObjects()) {
                SpatialObject object = siObject.getSpatialObject();
                // keep line objects only
                if(object.getType() == 5) {
                    lines.add(new SpatialLine(object.getPath()));
                }
            }
        }

        String fileCRS = DataSetCRS.getResourceCRS(inputFile);
        SpatialArea areaInFileCRS = (SpatialArea) area.transformCRS(areaCRS, fileCRS);

        SpatialLine closestLine = null;
        // Starting at 0.0 is harmless, because the closestLine == null test accepts the first
        // qualifying segment whatever its distance.
        double minDistance = 0.0;
        // Distances are measured from the area's centroid. Segments whose perpendicular foot
        // misses them are skipped, so the result can be null even when lines exist.
        OPoint2D areaCenter = OPoint2D.fromCoordinate(areaInFileCRS.getCentroid(), true);
        for(SpatialLine line : lines) {
            final Coordinate [] lineCoords = line.listCoordinates();
            for(int i=0;i < lineCoords.length-1;i++) {
                OLine2D segment = OLine2D.fromCoordinates(lineCoords[i], lineCoords[i+1]);
                double proj = segment.getProjection(areaCenter);

                if(proj < 0.0 || proj > 1.0) {
                    // Line proj is outside the range [0,1]
                    continue;
                }
                // The perpendicular falls on the segment.
                double dist = segment.getDistance(areaCenter);
                if(closestLine == null || dist < minDistance) {
                    closestLine = line;
                    minDistance = dist;
                }
            }
        }
        return closestLine;
    }

    /**
     * Every overlapping line is tested without stopping, so the last overlapping line in the list
     * is used.
     */
    protected OLine2D getPerpendicularLine(SpatialArea pixelBound, Coord2dDouble pixelPosition) {
        SpatialLine currLine = null;
        for(SpatialLine line : this.lines) {
            if(line.hasObjectOverlap(pixelBound))
                currLine = line;
        }
        if(currLine == null)
            return null;

        SpatialArea pixel = pixelBound;

        SpatialLine pixelLine = currLine;

        List<Coord3dDouble> selectedPoints = new ArrayList<>();
        Coordinate [] lineCoords = pixelLine.listCoordinates();
        SPath path = pixel.getPath();
        // Collects the vertices of segments whose bounding rectangle meets the pixel outline. A
        // shared vertex is not repeated when consecutive segments both qualify.
        for(int i=0;i < lineCoords.length-1;i++) {
            SpatialBounds bounds = SpatialBounds.fromCoordinates(lineCoords[i], lineCoords[i+1]);
            if(path.intersects(bounds.getRectangle())) {
                if(selectedPoints.isEmpty() || !selectedPoints.get(selectedPoints.size() - 1).isEqual2D(lineCoords[i])) {
                    selectedPoints.add((Coord3dDouble) lineCoords[i]);
                }
                selectedPoints.add((Coord3dDouble) lineCoords[i+1]);
            }
        }

        Coord3dDouble [] coordArray = null;
        if(!selectedPoints.isEmpty()) {
            coordArray = selectedPoints.toArray(new Coord3dDouble[selectedPoints.size()]);
        }
        // The direction comes from the first two collected vertices, which requires at least one
        // qualifying segment. The perpendicular passes through the pixel position.
        OLine2D direction = OLine2D.fromCoordinates(coordArray[0], coordArray[1]);
        return direction.getPerpendicular(OPoint2D.fromCoordinate(pixelPosition, false));
    }

    /**
     * The pixel is placed at the first vertex's Z for the 3D projection. The first segment in line
     * order whose projection parameter lies in [0,1] wins, even if a later segment is nearer. The
     * line needs at least two vertices.
     */
    protected static Coord3dDouble getClosestPointOnTrajectory(Coord2dDouble pixelPosition, SpatialLine trajectory) {
        OPoint3D nearestPoint = null;

        final Coordinate [] lineCoords = trajectory.listCoordinates();
        OPoint3D pixelPoint = OPoint3D.fromCoordinate(new Coord3dDouble(pixelPosition.getX(),
                pixelPosition.getY(), lineCoords[0].getZ()), true);

        OLine3D closestLine = null;
        double minDistance = 0.0;

        // Find the closest segment
        for(int i=0;i < lineCoords.length-1;i++) {
            OLine3D segment = OLine3D.fromCoordinates(lineCoords[i], lineCoords[i+1]);
            double proj = segment.getProjection(pixelPoint);

            if(proj >= 0.0 && proj <= 1.0) {
                // We found it
                nearestPoint = segment.getPoint(proj);
                break;
            }
            // Line proj is outside the range [0,1]. Calculate the distance  to the bound.
            double dist = ((proj < 0.0) ? Math.abs(proj) : (proj - 1.0));
            if(closestLine == null || dist < minDistance) {
                closestLine = segment;
                minDistance = dist;
            }
        }
        if(nearestPoint == null) {
            // When no segment contains the foot, the point comes from the segment with the
            // smallest overshoot.
            nearestPoint = closestLine.getProjectionPoint(pixelPoint);
        }
        return nearestPoint.getCoordinate();
    }

    protected static Trajectory getTrajectory(String fileName, RoadClearancesDetector detector) throws Exception {
        Message.print(RoadClearancesDetector.MODULE, "Getting trajectory from " + fileName);

        // Lines and CRS come from the same file. If either is missing the result is null;
        // otherwise each line is reprojected into DETECTOR_CRS.
        List<SpatialLine> lines = FileUtils.getLines(RoadClearancesDetector.MODULE, fileName);
        String fileCRS = DataSetCRS.getResourceCRS(fileName);

        if (lines==null || fileCRS==null)
            return null;

        List<SpatialLine> transformedLines = new ArrayList<>();
        for (SpatialLine l : lines)
            transformedLines.add((SpatialLine)l.transformCRS(fileCRS, detector.DETECTOR_CRS));

        Trajectory trajectory = new Trajectory(transformedLines, detector);
        return trajectory;
    }
}
