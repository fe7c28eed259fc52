package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the necessary methods to create the patch between two cross sections and two boundary lines.
 *
 */
public class WidthLines {

    private SpatialLine[] lines;
    private Coordinate[] firstCoords;
    private Coordinate[] secondCoords;

    public WidthLines(SpatialLine[] lines, String sourceCRS, String promotedTargetCRS){
        // Transform into the same CRS.
        this.lines = new SpatialLine[lines.length];
        // All lines are transformed, but only the first two are read below, so at least two lines
        // are required.
        for(int i = 0; i < this.lines.length; i++) {
            this.lines[i] = (SpatialLine) lines[i].transformCRS(sourceCRS, promotedTargetCRS);
        }
        this.firstCoords = this.lines[0].listCoordinates();
        this.secondCoords = this.lines[1].listCoordinates();
    }

    /**
     * Creates the surface patch between two cross sections, using the interior parts of the block.
     *
     * @param cross1 First cross section (using only the 2d).
     * @param cross2 Second cross section.
     * @param interiorAreaOnly If true, the created shp will be representing the area between the two cross-sections.
     * @return SPath of the created cross section, or null if it couldn't be created.
     */
    protected SPath createPathFrom(OLine2D cross1, OLine2D cross2, boolean interiorAreaOnly){

        // Find where the first cross line intersects the first line.
        int intersectSegmentCross1 = -1;
        Coordinate interSectPointCross1 = null;
        // There is no break, so if cross1 crosses several segments, the last one in list order is
        // used.
        for(int i = 0; i < firstCoords.length-1; i++){

            OLine2D lineSegment2d = OLine2D.fromCoordinates(firstCoords[i], firstCoords[i+1]);
            Double intersect = lineSegment2d.checkIntersection(cross1);
            if(intersect == null){
                continue;
            }
            // Only intersections within the segment itself, parameter 0 to 1 inclusive, count.
            if(intersect < 0 || intersect > 1){
                continue;
            } else{
                // Add the coordinate taking the Z from the segment.
                OPoint2D pi = lineSegment2d.getPoint(intersect);
                // The 2D point is lifted to the segment start's Z and projected onto the 3D
                // segment. This gives a point on that segment, so its Z follows the segment's
                // slope.
                OPoint3D pi3d = pi.to3D(firstCoords[i].getZ());
                OLine3D lineSegment3d = OLine3D.fromCoordinates(firstCoords[i], firstCoords[i+1]);
                OPoint3D proj = lineSegment3d.getProjectionPoint(pi3d);
                interSectPointCross1 = proj.getCoordinate();
                intersectSegmentCross1 = i;
            }
        }

        // Find where the second cross line intersects the first line.
        int intersectSegmentCross2 = -1;
        Coordinate interSectPointCross2 = null;
        for(int i = 0; i < firstCoords.length-1; i++){

            OLine2D lineSegment2d = OLine2D.fromCoordinates(firstCoords[i], firstCoords[i+1]);
            Double intersect = lineSegment2d.checkIntersection(cross2);
            if(intersect == null){
                continue;
            }
            if(intersect < 0 || intersect > 1){
                continue;
            } else{
                // Add the coordinate taking the Z from the segment.
                OPoint2D pi = lineSegment2d.getPoint(intersect);
                OPoint3D pi3d = pi.to3D(firstCoords[i].getZ());
                OLine3D lineSegment3d = OLine3D.fromCoordinates(firstCoords[i], firstCoords[i+1]);
                OPoint3D proj = lineSegment3d.getProjectionPoint(pi3d);
                interSectPointCross2 = proj.getCoordinate();
                intersectSegmentCross2 = i;
            }
        }

        // Check if no intersection was found.
        if(intersectSegmentCross1 == -1 || intersectSegmentCross2 == -1){
            // Both cross sections must cross the first line, otherwise no patch is built.
            return null;
        }

        // Form a line in between segments.
        List<Coordinate> area = new ArrayList<>();
        // When the crossings are on different segments, the first line's vertices between them are
        // kept. Otherwise this side is a straight two-point edge.
        if(interiorAreaOnly && intersectSegmentCross1 != intersectSegmentCross2) {
            if (intersectSegmentCross1 < intersectSegmentCross2) {
                area.add(interSectPointCross1);
                // Add segments.
                for(int i = intersectSegmentCross1+1; i <= intersectSegmentCross2; i++){
                    // These are the vertices after the first crossing segment's start, up to and
                    // including the second crossing segment's start.
                    area.add(firstCoords[i]);
                }
                area.add(interSectPointCross2);
            } else if (intersectSegmentCross1 > intersectSegmentCross2) {
                area.add(interSectPointCross1);
                // Add segments.
                for(int i = intersectSegmentCross1; i > intersectSegmentCross2; i--){
                    // In reverse order, these are the vertices from the first crossing segment's
                    // start down to just after the second's.
                    area.add(firstCoords[i]);
                }
                area.add(interSectPointCross2);
            }
        }else{
            area.add(interSectPointCross1);
            area.add(interSectPointCross2);
        }

        // Find where the first cross line intersects the second line.
        int intersectSegmentCross3 = -1;
        // This is the same search on the second line, and again the last crossing segment wins.
        Coordinate interSectPointCross3 = null;
        for(int i = 0; i < secondCoords.length-1; i++){

            OLine2D lineSegment2d = OLine2D.fromCoordinates(secondCoords[i], secondCoords[i+1]);
            Double intersect = lineSegment2d.checkIntersection(cross1);
            if(intersect == null) {
                continue;
            }else if(intersect < 0 || intersect > 1){
                continue;
            } else{
                // Add the coordinate taking the Z from the segment.
                OPoint2D pi = lineSegment2d.getPoint(intersect);
                OPoint3D pi3d = pi.to3D(secondCoords[i].getZ());
                OLine3D lineSegment3d = OLine3D.fromCoordinates(secondCoords[i], secondCoords[i+1]);
                OPoint3D proj = lineSegment3d.getProjectionPoint(pi3d);
                interSectPointCross3 = proj.getCoordinate();
                intersectSegmentCross3 = i;
            }
        }

        // Find where the second cross line intersects the second line.
        int intersectSegmentCross4 = -1;
        Coordinate interSectPointCross4 = null;
        for(int i = 0; i < secondCoords.length-1; i++){

            OLine2D lineSegment2d = OLine2D.fromCoordinates(secondCoords[i], secondCoords[i+1]);
            Double intersect = lineSegment2d.checkIntersection(cross2);
            if(intersect == null) {
                continue;
            }else if(intersect < 0 || intersect > 1){
                continue;
            } else{
                // Add the coordinate taking the Z from the segment.
                OPoint2D pi = lineSegment2d.getPoint(intersect);
                OPoint3D pi3d = pi.to3D(secondCoords[i].getZ());
                OLine3D lineSegment3d = OLine3D.fromCoordinates(secondCoords[i], secondCoords[i+1]);
                OPoint3D proj = lineSegment3d.getProjectionPoint(pi3d);
                interSectPointCross4 = proj.getCoordinate();
                intersectSegmentCross4 = i;
            }
        }

        // Check if no intersection was found.
        if(intersectSegmentCross3 == -1 || intersectSegmentCross4 == -1){
            // Both cross sections must also cross the second line.
            return null;
        }

        // Form a line in between segments.
        List<Coordinate> area2 = new ArrayList<>();
        if(interiorAreaOnly && intersectSegmentCross3 != intersectSegmentCross4) {
            if (intersectSegmentCross3 < intersectSegmentCross4) {
                area2.add(interSectPointCross3);
                // Add segments.
                for (int i = intersectSegmentCross3 + 1; i <= intersectSegmentCross4; i++) {
                    area2.add(secondCoords[i]);
                }
                area2.add(interSectPointCross4);
            } else if (intersectSegmentCross3 > intersectSegmentCross4) {
                area2.add(interSectPointCross3);
                // Add segments.
                for (int i = intersectSegmentCross3; i > intersectSegmentCross4; i--) {
                    area2.add(secondCoords[i]);
                }
                area2.add(interSectPointCross4);
            }
        }else{
            area2.add(interSectPointCross3);
            area2.add(interSectPointCross4);
        }

        // Merge the areas.
        Coordinate[] pathCoords = new Coordinate[area.size()+area2.size()];
        int m = 0;
        // The ring runs from the first line at cross1, through the whole second-line side, then
        // the first-line side reversed without its first point. For example, area [P1, P2] and
        // area2 [P3, P4] give P1, P3, P4, P2.
        pathCoords[m] = area.get(0);
        m++;
        for(int i = 0; i < area2.size(); i++){
            pathCoords[m] = area2.get(i);
            m++;
        }
        for(int i = area.size()-1; i > 0; i--){
            pathCoords[m] = area.get(i);
            m++;
        }

        return SPath.fromPart(SPart.fromCoordinates(pathCoords, true));
    }

}
