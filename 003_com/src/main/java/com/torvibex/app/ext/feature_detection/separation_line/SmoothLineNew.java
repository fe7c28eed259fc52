/*
 * Smooths a list of 3D points in stages. First, overlapping short windows are fitted with
 * catenaries, heights are flattened onto 3D lines fitted over longer windows, and clusters found
 * by a 0.03 neighbour search are averaged. Then sharp 2D corners are rounded by adding a point on
 * each side of the corner vertex, points near the chord of their neighbours are dropped or
 * replaced, and corners are rounded again with a larger angle limit. Most steps build new lists,
 * but the height flattening and linearSmoothingOld change coordinate objects in place.
 * linearSmoothingOld is not part of this chain.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.ridges.CurveFitting;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

public class SmoothLineNew {

    /**
     * distanceOfCurve is both the catenary fit distance and the chord length above which
     * filterByLineDistance adds a point, while maxDistance is the off-chord distance above which a
     * point is kept. The filter runs on the rounded line, so it also thins the points added by the
     * first rounding, and the second rounding then works on the corners the filter leaves.
     */
    protected static List<Coord3dDouble> smooth(List<Coord3dDouble> coordinates, double distanceOfCurve, double maxDistance) throws Exception{
        //copy of the coordinates of the curve
        List<Coord3dDouble> list = new ArrayList<>(coordinates);

        //3d method to smooth the line
        List<Coord3dDouble> curLine = simplifyCurve(list, distanceOfCurve);

        //round the corners and filter the points close to the line of their neighbours
        List<Coord3dDouble> outliersLine = roundCorners(curLine, Math.toRadians(170));
        List<Coord3dDouble> outliersLine2 = filterByLineDistance(outliersLine, distanceOfCurve, maxDistance);

        //round the remaining corners
        List<Coord3dDouble> outliersLine3 = roundCorners(outliersLine2, Math.toRadians(175));

        return outliersLine3;
    }

    /**
     * @param list
     * @param distance distance of the curve
     * @return
     */
    private static List<Coord3dDouble> simplifyCurve(List<Coord3dDouble> list, double distance) {
        // Lists shorter than five points are returned as the same list object, unchanged, since
        // they hold less than one full five-point window.
        if(list.size()<5){
            return list;
        }

        //first adjust to fit mse alg
        List<Coord3dDouble> mseLine = new ArrayList<>();

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(list));

        // Windows of up to five consecutive points start at every second index, so neighbouring
        // windows share three points; for seven points the windows start at 0, 2, 4 and 6, and the
        // last one holds only index 6.
        int i = 0;
        int step = 2;
        while(i < list.size()){
            List<Coord3dDouble> aux = new ArrayList<>();
            for(int j = i; j < i + 5; j++){
                if(j < list.size()){
                    aux.add(list.get(j));
                }
            }

            //catch the final of the line
            if((i + 2) >= list.size()){
                for(int j = i+5; j < list.size(); j++) {
                    aux.add(list.get(j));
                }
            }

            //mse: it needs a nearly flat list in order to works
            List<Coord3dDouble> resultset = CurveFitting.adaptativeFitCatenary(aux, distance);

            // Results of overlapping windows are appended as they come, so mseLine can hold
            // several fitted versions of the same stretch; the merge step at the end collapses
            // them.
            mseLine.addAll(resultset);

            //catch the final of the line
            if((i + step) >= list.size()){
                break;
            }

            i=i+step;
        }

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(mseLine));

        //Now interpolate with catenaries
        List<Coord3dDouble> mseLine_interpol = new ArrayList<>();

        //first adjust the current line to its best fitted line
        i=0;
        // Windows of up to ten points of the fitted list start at every fourth index. Windows with
        // fewer than three points are skipped.
        step = 4;
        while(i < mseLine.size()){
            List<Coord3dDouble> aux = new ArrayList<>();
            for(int j = i; j < i + 10; j++){
                if(j < mseLine.size()){
                    aux.add(mseLine.get(j));
                }
            }

            //catch the final of the line
            if((i + step) >= mseLine.size()){
                for(int j = i+10; j < mseLine.size(); j++) {
                    aux.add(mseLine.get(j));
                }
            }

            if(aux.size() >= 3) {
                Equation3D equ = new Equation3D(aux);

                // aux holds the same objects as mseLine, so each height is replaced in place by
                // that of the closest point on the fitted 3D line, and a later overlapping window
                // fits the already adjusted heights; x and y are left as they are.
                for (int z = 0; z < aux.size(); z++) {
                    Coord3dDouble c = equ.getClosestOnLine(aux.get(z));
                    aux.get(z).setZ(c.getZ());

                }

                //ad it to the list
                mseLine_interpol.addAll(aux);

            }

            i=i+step;
        }

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(mseLine_interpol));

        //also delete duplicates
        List<Coord3dDouble> aux2 = new ArrayList<>();
        // Each pass takes the head's neighbours as Points2D.getClosest reports them, stores their
        // average and removes them with removeAll, which drops every equal element, including
        // repeats added by overlapping windows; a head without neighbours is moved over unchanged.
        while(mseLine_interpol.size() >0){
            List<Coord3dDouble> aux3 = Points2D.getClosest(mseLine_interpol.get(0), mseLine_interpol, 0.03);
            if(aux3.size() == 0){
                aux2.add(mseLine_interpol.get(0));
                mseLine_interpol.remove(0);
            }else{
                aux2.add(Points3D.getAverageCoordinate(aux3));
                mseLine_interpol.removeAll(aux3);
            }
        }

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(aux2));

        //create the final set of coordinates
        return aux2;
    }
    /**
     * The first and last points are always copied; an empty list makes get(0) throw, and a single
     * point comes out twice. Each interior vertex is emitted once, with up to two added points
     * around it.
     */
    private static List<Coord3dDouble> roundCorners(List<Coord3dDouble> curLine , double limiAngle) {
        List<Coord3dDouble> outLine = new ArrayList<Coord3dDouble>();

        outLine.add(  curLine.get(0));

        for(int i = 0 ; i < curLine.size()-2 ; i++) {
            OPoint3D p0 = OPoint3D.fromCoordinate( curLine.get(i) , true);
            OPoint3D p1 = OPoint3D.fromCoordinate( curLine.get(i+1) , true);
            OPoint3D p2 = OPoint3D.fromCoordinate(curLine.get(i+2) , true );

            // straight line
            OLine2D l2d = OLine2D.fromPoints(p0.to2D(), p2.to2D());
            double d2dPoint = l2d.getDistance(p1.to2D());
            // Only a vertex exactly on the 2D chord skips the angle test; nearly collinear
            // vertices still go through it.
            if( d2dPoint == 0) {
                outLine.add(p1.getCoordinate());
                continue;
            }
            double angle = Points2D.calculateAngle( p0.to2D(), p1.to2D(), p2.to2D());
            // Angles at or above limiAngle count as straight, so the larger 175 degree limit in
            // the second pass rounds more vertices.
            if(angle >= limiAngle){
                outLine.add(p1.getCoordinate());
                continue;
            }

            // dist treshold
            final double treshold      = 0.2          ;

            double maxSpreadAngleRad = limiAngle*0.5;

            // With limiAngle at 170 degrees, cos(85 degrees) is about 0.087, so a 3D distance of
            // 10 from p0 to p1 gives d of about 10 * 0.087 * 0.2 = 0.17; at 175 degrees the same
            // distance gives about 0.087.
            double d = p0.getDistance(p1) * Math.cos(maxSpreadAngleRad) * treshold;

            Coord2dDouble mp0_2d = p0.to2D().getCoordinate();
            Coord2dDouble mp1_2d = p1.to2D().getCoordinate();
            Coord2dDouble mp2_2d = p2.to2D().getCoordinate();

            Coord2dDouble[] aux = generateSeparationPoints(mp0_2d, mp1_2d, d);
            Coord2dDouble[] av1 = new Coord2dDouble[2];

            // p is the midpoint of the 2D chord from p0 to p2. Of the two candidates beside each
            // segment, the one farther from p is taken, which puts the added point on the side
            // away from the chord.
            Coord2dDouble p = new Coord2dDouble(0.5*(mp0_2d.getX()+mp2_2d.getX()), 0.5*(mp0_2d.getY()+mp2_2d.getY())) ;

            if(Points2D.distance(aux[0], p)  >  Points2D.distance(aux[1], p) ) { av1[0] = aux[0] ; } else { av1[0] = aux[1]; }

            Coord2dDouble[] aux2 = generateSeparationPoints(mp2_2d, mp1_2d, d);
            if(Points2D.distance(aux2[0], p)  >  Points2D.distance(aux2[1], p) ) { av1[1] = aux2[0] ; } else { av1[1] = aux2[1]; }

            // Each added point takes the mean height of the two ends of the segment it sits
            // beside.
            Coord3dDouble av1_3d = new Coord3dDouble( av1[0].getX() ,  av1[0].getY() , 0.5*(p0.getZ()+ p1.getZ()));
            Coord3dDouble av2_3d  = new Coord3dDouble( av1[1].getX() ,  av1[1].getY() , 0.5*(p1.getZ()+ p2.getZ()));

            // Candidates with any NaN coordinate are left out, while p1 is emitted either way.
            if ( isValidCoordinate(av1_3d)) outLine.add( av1_3d);
            outLine.add( p1.getCoordinate());
            if ( isValidCoordinate(av2_3d)) outLine.add( av2_3d);
        }

        outLine.add(curLine.get(curLine.size()-1));

        return outLine;
    }

    private static boolean isValidCoordinate(Coord3dDouble c) {
        return !Double.isNaN(c.getX()) && !Double.isNaN(c.getY()) && !Double.isNaN(c.getZ());
    }

    /**
     * Rotates both ends by the segment's angle to the y axis, takes their midpoint in that frame,
     * steps sepsize to either side along x, then rotates the two results back.
     */
    private static Coord2dDouble[] generateSeparationPoints(Coord2dDouble p0, Coord2dDouble p1, double sepsize) {
        // rotate p0 , p1 around mean
        double angle = new Equation2D(p0,p1).getAngleToY();
        Coord2dDouble prot0 = Rotations.rotateCoordinates2D( p0 , angle);
        Coord2dDouble prot1 = Rotations.rotateCoordinates2D( p1 , angle);
        // generate on a common y sepratation point around mid p in prot
        double xmid = 0.5*(prot0.getX()+prot1.getX());
        double ymid = 0.5*(prot0.getY()+prot1.getY());
        Coord2dDouble c1 = new Coord2dDouble( xmid - sepsize , ymid);
        Coord2dDouble c2 = new Coord2dDouble( xmid + sepsize , ymid);

        // rotate back c1 and c2
        Coord2dDouble ret1 = Rotations.rotateBackCoordinates2D(c1, angle );
        Coord2dDouble ret2 = Rotations.rotateBackCoordinates2D(c2, angle );

        Coord2dDouble[] ret = { ret1 , ret2 };
        return ret;
    }

    /**
     * First and baseline filter to control the current curve
     */
    protected static List<Coord3dDouble>  linearSmoothingOld(List<Coord3dDouble> coordinates, double maxDistance) {
        // Works in place on the given list and returns it. iter rises by one, up to 3, for each
        // vertex within maxDistance of its chord, and falls by one, down to 0, for each vertex
        // that is not.
        int iter = 0;
        int step = 2;

        // Only triples that start below half the list are visited: for 10 points init runs from 0
        // to 2, so only vertices 1 to 3 can move. A moved vertex is the start of the next triple's
        // chord.
        for(int init = 0; init + step < 0.5 * coordinates.size(); init++){
            Coord2dDouble a = new Coord2dDouble(coordinates.get(init).getX(),coordinates.get(init).getY());
            Coord2dDouble b = new Coord2dDouble(coordinates.get(init+1).getX(),coordinates.get(init+1).getY());
            Coord2dDouble c = new Coord2dDouble(coordinates.get(init+step).getX(),coordinates.get(init+step).getY());

            Equation2D aux = new Equation2D(a, c);
            Coord2dDouble projection = (Coord2dDouble) aux.getCloserOnLine(b);
            double d = Points2D.distance(b, projection);

            // Only x and y take the projection; z is kept.
            if(d < maxDistance){
                //we modify the position of the vertex with the corresponding new location
                coordinates.get(init+1).setX(projection.getX());
                coordinates.get(init+1).setY(projection.getY());

                if(iter < 3){
                    iter++;
                }

            }else{
                // After three hits in a row, a vertex up to twice maxDistance away is still
                // snapped, but the counter falls to 2, so the next such vertex is snapped only
                // after another hit.
                if(iter == 3 && d < 2*maxDistance){
                    //we modify the position of the vertex with the corresponding new location
                    coordinates.get(init+1).setX(projection.getX());
                    coordinates.get(init+1).setY(projection.getY());
                }

                if(iter >0){
                    iter--;
                }
            }
        }

        return coordinates;
    }

    /**
     * Each candidate is measured against the 3D line from the last point already output to the
     * candidate's successor, so a dropped point makes the next check start from an earlier point.
     */
    private static List<Coord3dDouble> filterByLineDistance(List<Coord3dDouble> curLine , double maxDistance, double maxDist2dLine){
        List<Coord3dDouble>  outLine = new ArrayList<Coord3dDouble>();

        int i = 0;
        outLine.add( curLine.get(i));

        // Candidates are indices 1 to size-3. The point at size-2 is not examined, and the last
        // point is appended after the loop; a single-point list comes out twice.
        for(i = 1 ; i < curLine.size()-2; i++) {
            Coord3dDouble q1 = outLine.get(outLine.size()-1);
            Coord3dDouble q2 =  curLine.get(i);
            Coord3dDouble q3 =  curLine.get(i+1);

            OLine3D l = OLine3D.fromCoordinates(q1,q3);
            double d2d = l.getDistance(OPoint3D.fromCoordinate(q2, true));
            // A point farther than maxDist2dLine from that line is kept as it is.
            if(d2d > maxDist2dLine){
                outLine.add( q2);
            }else if(l.getLength() > maxDistance) {
                double position = LineUtils.convertToLineDistance(l,maxDistance);
                OPoint3D pr = l.getPoint(position);
                outLine.add( pr.getCoordinate());
            }
        }

        outLine.add( curLine.get(curLine.size()-1));

        return outLine;
    }

}
