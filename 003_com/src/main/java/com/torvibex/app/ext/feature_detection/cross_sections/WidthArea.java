package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the necessary methods to create the patch between two cross sections inside of a boundary area.
 *
 */
public class WidthArea {

    /**
     * This is the boundary after CRS transformation. boundaryCoords caches its coordinates, so the
     * indexes returned by snapToBoundary refer to that array.
     */
    private SPath path;
    private Coordinate[] boundaryCoords;

    public WidthArea(SpatialArea boundaryArea, String sourceCRS, String promotedTargetCRS){
        // Transform into the same CRS.
        SpatialArea transformed = (SpatialArea) boundaryArea.transformCRS(sourceCRS, promotedTargetCRS);
        this.path = transformed.getPath();
        this.boundaryCoords = path.listCoordinates();
    }

    /**
     * Checks whether the specified point is inside of the boundary area.
     *
     * @param point Point to check.
     * @return Whether the point is inside of the boundary area.
     */
    protected boolean contains(OPoint3D point){
        // Containment is tested in 2D only, and Z is ignored.
        return path.contains(point.getX(), point.getY());
    }

    /**
     * Creates the surface patch between two cross sections, using the interior parts of the block.
     *
     * @param cross1 First cross section (using only the 2d).
     * @param cross2 Second cross section.
     * @param point Point that belongs to the block, in 3D and from which the Z is taken.
     * @param interiorAreaOnly If true, the created shp will be representing the area between the two cross-sections.
     * @return SPath of the created cross section, or null if it couldn't be created.
     */
    protected SPath createPathFrom(OLine2D cross1, OLine2D cross2, OPoint3D point, boolean interiorAreaOnly){

        // Walked points take this Z until snapToBoundary replaces it with the boundary's Z.
        double z = point.getZ();
        SPath widthAreaPath;

        // Get the line step to measure overflows.
        double step = LineUtils.convertToLineDistance(cross1, 0.5);

        // Find first boundary intersection with first cross-section.
        double t1 = 0;
        // Starting at parameter 0 of cross1, this steps backwards by step until the point
        // is outside the area. buildBoundaryCoordinates steps forwards, so the two chains come
        // from opposite directions along the cross sections.
        OPoint3D startPoint = cross1.getPoint(t1).to3D(z);
        boolean inside = path.contains(startPoint.getX(), startPoint.getY());
        while (inside) {
            t1 -= step;
            startPoint = cross1.getPoint(t1).to3D(z);
            inside = path.contains(startPoint.getX(), startPoint.getY());
        }
        Coord3dDouble[] area;
        // startPoint is passed twice, so it is moved onto the nearest boundary point in place. The
        // return value is that segment's index, or -1.
        int start = snapToBoundary(startPoint, startPoint);
        if (start == -1) {
            area = null;
        } else {

            // Find second boundary intersection with second cross-section.
            double t2 = 0;
            OPoint3D endPoint = cross2.getPoint(t2).to3D(z);
            inside = path.contains(endPoint.getX(), endPoint.getY());
            while (inside) {
                t2 -= step;
                endPoint = cross2.getPoint(t2).to3D(z);
                inside = path.contains(endPoint.getX(), endPoint.getY());
            }
            int end = snapToBoundary(endPoint, endPoint);
            if (end == -1) {
                area = null;
            } else {

                // Create the 2D lines between the ends of the lines.
                List<Coord3dDouble> lineCoords = new ArrayList<>();
                // When both ends are on one segment, no boundary vertices lie between them.
                if(start==end){
                    // Case in which the two extremes are subsets of the same segment.
                    lineCoords.add(startPoint.getCoordinate());
                    lineCoords.add(endPoint.getCoordinate());
                }else if(interiorAreaOnly){
                    // Case of using only the minimal segment.
                    if(start < end) {
                        // One direction.
                        lineCoords.add(startPoint.getCoordinate());
                        // Going forwards, vertices start+1 through end are the ones between the
                        // two snapped points.
                        for(int i = start+1; i <= end; i++){
                            // The cast requires the boundary coordinates to be Coord3dDouble
                            // instances.
                            lineCoords.add((Coord3dDouble) boundaryCoords[i]);
                        }
                        lineCoords.add(endPoint.getCoordinate());
                    }else{
                        // The other direction.
                        lineCoords.add(startPoint.getCoordinate());
                        // Going backwards, vertices start down to end+1 lie between the two
                        // snapped points.
                        for(int i = start; i > end; i--){
                            lineCoords.add((Coord3dDouble) boundaryCoords[i]);
                        }
                        lineCoords.add(endPoint.getCoordinate());
                    }
                }else{
                    // Case of taking it as a direct line.
                    lineCoords.add(startPoint.getCoordinate());
                    lineCoords.add(endPoint.getCoordinate());
                }
                area = lineCoords.toArray(new Coord3dDouble[lineCoords.size()]);
            }
        }

        // Create the path between the cross-sections.
        Coord3dDouble[] crossSectionCoords = buildBoundaryCoordinates(cross1, cross2, point.getZ(),
                interiorAreaOnly);

        // Build the path.
        if(area != null && crossSectionCoords!=null){
            // The ring runs area[0], then the forward chain, then the rest of area reversed. For
            // example, area [A0, A1, A2] and chain [B0, B1] give A0, B0, B1, A2, A1.
            List<Coord3dDouble> pathCoords = new ArrayList<>();
            pathCoords.add(area[0]);
            for(Coord3dDouble coord : crossSectionCoords){
                pathCoords.add(coord);
            }
            for(int i = area.length-1; i > 0; i--){
                pathCoords.add(area[i]);
            }
            widthAreaPath = SPath.fromPart(SPart.fromCoordinates(pathCoords.toArray(
                    new Coord3dDouble[pathCoords.size()]), true));
        }else{
            widthAreaPath = null;
        }

        return widthAreaPath;
    }

    /**
     * Creates the coordinates that connect two cross sections that separate two neighbor blocks. The points only take
     * X, Y coordinates from the cross sections, and take the Z dimension from the specified point.
     *
     * @param cross1 First cross section to extract first point.
     * @param cross2 Second cross section to extract second point.
     * @param z Z coordinate to give to the points of the cross sections.
     * @param interiorAreaOnly If true, the boundary vertices between both ends are included.
     * @return Coordinates between the cross-sections that separate two blocks. Null if no cross section could be
     * created between polygon boundary and the boundary line.
     */
    private Coord3dDouble[] buildBoundaryCoordinates(OLine2D cross1, OLine2D cross2, double z,
                                                     boolean interiorAreaOnly) {

        // Get the segment step to measure overflows.
        double step = LineUtils.convertToLineDistance(cross1, 0.5);

        // Find first boundary intersection with first cross-section.
        double t1 = 0;
        // This mirrors the walk in createPathFrom but steps forwards along each cross section. The
        // resulting chain fills the middle of that method's ring.
        OPoint3D startPoint = cross1.getPoint(t1).to3D(z);
        boolean inside = path.contains(startPoint.getX(), startPoint.getY());
        while (inside) {
            t1 += step;
            startPoint = cross1.getPoint(t1).to3D(z);
            inside = path.contains(startPoint.getX(), startPoint.getY());
        }
        int start = snapToBoundary(startPoint, startPoint);
        if (start == -1) {
            return null;
        }

        // Find second boundary intersection with second cross-section.
        double t2 = 0;
        OPoint3D endPoint = cross2.getPoint(t2).to3D(z);
        inside = path.contains(endPoint.getX(), endPoint.getY());
        while (inside) {
            t2 += step;
            endPoint = cross2.getPoint(t2).to3D(z);
            inside = path.contains(endPoint.getX(), endPoint.getY());
        }
        int end = snapToBoundary(endPoint, endPoint);
        if (end == -1) {
            return null;
        }

        // Create the 2D lines between the ends of the lines.
        List<Coord3dDouble> lineCoords = new ArrayList<>();
        if(start==end){
            // Case in which the two extremes are subsets of the same segment.
            lineCoords.add(startPoint.getCoordinate());
            lineCoords.add(endPoint.getCoordinate());
        }else if(interiorAreaOnly){
            // Case of using only the minimal segment.
            if(start < end) {
                // One direction.
                lineCoords.add(startPoint.getCoordinate());
                for(int i = start+1; i <= end; i++){
                    lineCoords.add((Coord3dDouble) boundaryCoords[i]);
                }
                lineCoords.add(endPoint.getCoordinate());
            }else{
                // The other direction.
                lineCoords.add(startPoint.getCoordinate());
                for(int i = start; i > end; i--){
                    lineCoords.add((Coord3dDouble) boundaryCoords[i]);
                }
                lineCoords.add(endPoint.getCoordinate());
            }
        }else{
            // Case of taking it as a direct line.
            lineCoords.add(startPoint.getCoordinate());
            lineCoords.add(endPoint.getCoordinate());
        }

        return lineCoords.toArray(new Coord3dDouble[lineCoords.size()]);
    }

    /**
     * Obtains the point in the boundary that is closest to the given point.
     *
     * @param point Point to which the closest point in the boundary is wanted.
     * @param boundaryPoint Calculated closest point in boundary is returned by mutating this point object (X, Y and
     *                      Z are taken from the closest point).
     * @return Index of the boundary segment that contains the closest point, or -1 if none was found.
     */
    private int snapToBoundary(OPoint3D point, OPoint3D boundaryPoint){

        // Calculate the closest point.
        double minDist = Double.MAX_VALUE;
        OPoint3D closest = null;
        int minIndexSegment = 0;
        // Only segments between consecutive listed coordinates are tested. No segment from the
        // last coordinate back to the first is added here.
        for(int i = 0; i < boundaryCoords.length-1; i++){

            OLine3D boundarySegment;
            try {
                boundarySegment = OLine3D.fromCoordinates(boundaryCoords[i], boundaryCoords[i + 1]);
            }catch(Exception e){
                // Segments that cannot be built are skipped.
                continue;
            }

            double proj = boundarySegment.getProjection(point);
            double dist = boundarySegment.getDistance(point);

            // Calculate if the projection doesn't fall inside of the segment.
            if(proj < 0){
                // When the projection falls before or after the segment, distance is measured to
                // the nearer endpoint.
                dist = point.getDistance(boundarySegment.getPoint0());
                proj = 0;
            }else if(proj > 1){
                dist = point.getDistance(boundarySegment.getPoint1());
                proj = 1;
            }
            // The strict comparison keeps the earliest segment among equal distances.
            if(dist < minDist){
                minDist = dist;
                closest = boundarySegment.getPoint(proj);
                minIndexSegment = i;
            }
        }
        // closest stays null only when no segment could be built, for example with fewer than two
        // coordinates.
        if(closest==null){
            return -1;
        }

        // The result is written into boundaryPoint, so a caller passing the query point sees it
        // moved.
        boundaryPoint.setX(closest.getX());
        boundaryPoint.setY(closest.getY());
        boundaryPoint.setZ(closest.getZ());
        return minIndexSegment;
    }

}
