/*
 * Finds which straight segment of a set of trajectory lines a 3D point lies alongside. Each line
 * is split into consecutive coordinate pairs, and the first segment onto which the point projects
 * between its ends is returned, or null if no segment qualifies.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

import java.util.List;

public class Trajectory {

    private List<SpatialLine> lines;

    public Trajectory(List<SpatialLine> lines){
        this.lines=lines;
    }

    /**
     * Lines are searched in list order and segments in order along each line, and the first hit
     * wins even if a later segment is nearer. For segment (0,0,0)-(10,0,0) and point (4,3,0) the
     * projection is 0.4, so that segment matches. Segments that fail to build are skipped, and
     * lines with fewer than two coordinates add none.
     */
    protected OLine3D getTrajectoryLine(Coord3dDouble cd3){

        if(this.lines==null)return null;
        OPoint3D position=OPoint3D.fromCoordinate(cd3, true);

        for(SpatialLine line : lines){
            SpatialLine sline=line;
            if(sline!=null){

                Coordinate[] coords = sline.listCoordinates();
                if(cd3==null)return null;

                for(int i=0;i<coords.length-1;i++){

                    OLine3D test=null;
                    try{
                        test = OLine3D.fromCoordinates(coords[i], coords[i + 1]);
                    }catch(Exception e){}

                    if(test!=null){

                        double projection = test.getProjection(position);

                        // the position projects onto this segment
                        if(projection>=0 && projection<=1 ){
                            return test;
                        }
                    }

                }

            }
        }

        return null;
    }

}
