/*
 * Detects a fence as a line feature: starting from three profiles, it grows one list of profiles
 * in each direction until the point cloud stops supporting it, trims both ends, and joins
 * everything into one smoothed polyline. Each growth step fits a line to the most recent profile
 * centers and builds a plane perpendicular to it one segment further on. It then takes the
 * point-cloud points in a thin slab around that plane, clusters them, and asks the current end
 * profile to extend into the plane. Both lists and the seed profile are shared by every step,
 * since the centers used for prediction can cross from one side to the other. getFeature clones
 * finalCoordinates, so buildFinalCoordinates must run before it.
 */
package com.torvibex.app.ext.feature_detection.fences;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * A fence line feature, grown from an initial 2D profile in two directions
 * by extrapolating the centers of the most recent profiles.
 */
public class Fence implements DetectionFeature.I_DetectionFeature {
    
    private boolean initialized = false;
    /**
     * Seed profile between the two directions; it is the fallback previous profile in trimEnds and
     * a source of centers when a side holds fewer than n profiles.
     */
    private Profile2D initialProfile;
    /**
     * Ordered from the seed outward: index 0 is the constructor's first profile and the last
     * element is the current end of the fence on this side.
     */
    private List<Profile2D> firstDirProfiles;
    private List<Profile2D> secondDirProfiles;
    /**
     * Set through setFeatureID and used as the id of the SpatialInformationObject built in
     * getFeature.
     */
    private int featureID;
    /**
     * Null until buildFinalCoordinates runs; isWellFormed may replace it with a copy that has no
     * null entries.
     */
    private Coord3dDouble[] finalCoordinates;
    //reference coordinates of the profiles, reported as intermediate results
    private List<Coord3dDouble> intermediateCoordinates;
    
    /**
     * Each direction starts with one profile. Reference coordinates are recorded in the order
     * second, initial, first, so that later front insertions from the second direction and appends
     * from the first keep the list running along the fence. A profile whose reference coordinate
     * throws is silently left out of the intermediate points.
     */
    public Fence(Profile2D first, Profile2D initial, Profile2D second){
        this.initialProfile = initial;
        this.firstDirProfiles = new ArrayList<Profile2D>();
        this.secondDirProfiles = new ArrayList<Profile2D>();
        this.firstDirProfiles.add(first);
        this.secondDirProfiles.add(second);
        this.intermediateCoordinates = new ArrayList<>();
        try{
            Coord3dDouble feature = second.getRefCoordinate();
            if (feature!=null)
                intermediateCoordinates.add(feature);
        }catch(Exception e){
            
        }
        try{
            Coord3dDouble feature = initial.getRefCoordinate();
            if (feature!=null)
                intermediateCoordinates.add(feature);
        }catch(Exception e){
            
        }
        try{
            Coord3dDouble feature = first.getRefCoordinate();
            if (feature!=null)
                intermediateCoordinates.add(feature);
        }catch(Exception e){
            
        }
    }
    
    /**
     * When exactly two ends are given, a direction is skipped if its starting profile is nearer
     * ends[0] than ends[1]. If only one starting reference coordinate is known and that side is
     * nearer ends[1], the unknown side is skipped instead. Any other ends array extends both
     * directions.
     */
    protected void extend(FenceDetector detector, Coord3dDouble[] ends) {
        boolean extFirst=true, extSecond=true;
        if (ends.length==2){
            Coord3dDouble fc = null, sc = null;
            try{
                fc = firstDirProfiles.get(0).getRefCoordinate();
            }catch(Exception e){}
            try{
                sc = secondDirProfiles.get(0).getRefCoordinate();
            }catch(Exception e){}
            // Example: fc lies 1 from ends[0] and 6 from ends[1], so extFirst becomes false. If sc
            // is also known and lies 5 from ends[0] and 2 from ends[1], the second direction is
            // still extended.
            if (fc!=null&&(CoordinateUtils.distance2D(fc, ends[0])<CoordinateUtils.distance2D(fc,ends[1])))
                extFirst = false;
            else if (fc!=null&&sc==null)
                extSecond = false;
            if (sc!=null&&(CoordinateUtils.distance2D(sc, ends[0])<CoordinateUtils.distance2D(sc,ends[1])))
                extSecond = false;
            else if (sc!=null&&fc==null)
                extFirst = false;
        }
        if (extFirst)
            extendDir1(detector,-1);
        if (extSecond)
            extendDir2(detector,-1);
        // Trimming is skipped when a stop or cancel was requested during extension, so a cancelled
        // fence keeps untrimmed ends.
        if (detector.monitorStopOrCancel())
            return;
        trimEnds(detector);
    }

    /**
     * Extends the fence in both directions without a limit on the number of
     * profiles, and then trims its ends.
     *
     * @param detector detector with the fence candidate
     */
    protected void extend(FenceDetector detector) {
        extendDir1(detector,-1);
        extendDir2(detector,-1);
        // Unlike the overload with ends, this one trims even if a stop was requested during
        // extension.
        trimEnds(detector);
    }
    
    
    /**
     * Grows firstDirProfiles one profile per iteration. Each failed iteration raises nulls1, which
     * pushes the next plane one more segment ahead, so short gaps in the cloud can be jumped.
     * After a gap, the new profile is accepted only if it lies near the line through the recent
     * centers. A negative maxNElem means no limit on the number of profiles.
     */
    protected void extendDir1(FenceDetector detector, int maxNElem) {
        Message.print(FenceDetector.MODULE, "Extending fence to its first direction.");
        int it1 = 0;
        int nulls1 = 0; //the number of "null" iterations that are allowed before stopping this direction
        // Example: with _maxNulls = 2, nulls1 can reach 0, 1 and 2 and still loop, so the third
        // consecutive failure ends the extension.
        while (nulls1<=detector.params._maxNulls&&(maxNElem<0||firstDirProfiles.size()<maxNElem)&&!detector.monitorStopOrCancel()) {
            Utils.print(false,"[extend1] while w " + it1);
            it1++;
            OPlane3D nxtPl = nextPlaneFirstDir(detector.params._segmentsLength, nulls1, detector);
            if (nxtPl==null) {
                Utils.print(false,"[extend1] breal, next plane == null");
                break;
            }
            //ok, so from this plane we may create the next profile.
            SpatialBounds b = boundsOfPlane(nxtPl, 0.5*detector.params._segmentsLength);
            List<Coord3dDouble> pointCloudCoordinates = Utils.getPointCloudCoordinates(detector,b);
            List<Coord3dDouble> nxt = Utils.getNextCoordinates(nxtPl, detector.params._segmentsLength, pointCloudCoordinates);
            // Clustering is done against the current end profile, so only points that belong with
            // that profile go on to the extension.
            nxt = Utils.cluster(nxt, nxtPl, firstDirProfiles.get(firstDirProfiles.size()-1), detector);
            List<Coord3dDouble> ppts = PlaneUtils.convertToPlaneCoordinates(nxtPl,nxt);
            if (ppts.isEmpty()) {
                //not enough points were found to create a profile
                nulls1++;
                continue;
            }
            Profile2D profile = firstDirProfiles.get(firstDirProfiles.size()-1).extendTo(nxtPl, ppts, detector, false);
            if (profile==null){
                nulls1++;
                Utils.print(false,"[extend1] new profile == null, point cloud coordinates size = " + nxt.size());
                continue;
            }
            else if (nulls1>0){
                //we can resume the extension only if the new profile is aligned with the previous ones
                Coord3dDouble[] recentCenters = recentCentersFirstDir(detector.params._n);
                if (!isAlignedWithLine(profile, recentCenters, detector.params._maxStep)){
                    Utils.print(false,"[extend1] break, check profile after null is not ok");
                    break; //don't resume the extension if the new profile doesn't fit very well with the recent ones
                }
                // A good profile after a gap resets the counter, so later gaps get the full
                // _maxNulls allowance again.
                nulls1 = 0;
            }
            //we must check if the profile is not in a position that superimposes with a previous profile!
            if (overlapsExistingProfile(profile,detector.params._segmentsLength)){
                //the profile obtained is a strong candidate for being the closing extreme of
                //the fence candidate that is being detected!
                Message.print(FenceDetector.MODULE, "Detection stopped: line feature is closed.");
                break;
            }
            firstDirProfiles.add(profile);
            Coord3dDouble feature = profile.getRefCoordinate();
            if (feature!=null)
                intermediateCoordinates.add(feature);
        }
        Utils.print(false,"[extend1] end of extension");
    }
	
    /**
     * Same procedure as extendDir1, applied to secondDirProfiles and predicting from the second
     * direction's recent centers.
     */
    protected void extendDir2(FenceDetector detector, int maxNElem) {
        Message.print(FenceDetector.MODULE, "Extending fence to its second direction.");
        double l = detector.params._segmentsLength;
        //we try to progress in the other of both directions from the very initial profile
        int it2 = 0;
        int nulls2 = 0; //the number of "null" iterations that are allowed before stopping this direction
        while (nulls2<=detector.params._maxNulls&&(maxNElem<0||secondDirProfiles.size()<maxNElem)&&!detector.monitorStopOrCancel()) {
            Utils.print(false,"[extend2] while w " + it2);
            it2++;
            OPlane3D nextPlane = nextPlaneSecondDir(l,nulls2,detector);
            Utils.print(false,"[extend2]   aqui 0");
            if (nextPlane==null){
                Utils.print(false,"[extend2] break, next plane == null");
                break;
            }
            Utils.print(false,"[extend2]   aqui 1");
            SpatialBounds spb = boundsOfPlane(nextPlane, l*0.5);
            Utils.print(false,"[extend2]   aqui 2");
            List<Coord3dDouble> pointCloudCoordinates = Utils.getPointCloudCoordinates(detector,spb);
            Utils.print(false,"[extend2]   aqui 3, point cloud coordinates size = " + pointCloudCoordinates.size());
            List<Coord3dDouble> nxt = Utils.getNextCoordinates(nextPlane, l, pointCloudCoordinates);
            Utils.print(false,"[extend2]   aqui 4");
            nxt = Utils.cluster(nxt, nextPlane, secondDirProfiles.get(secondDirProfiles.size()-1), detector);
            Utils.print(false,"[extend2]   aqui 5");
            List<Coord3dDouble> ppts = PlaneUtils.convertToPlaneCoordinates(nextPlane,nxt);
            Utils.print(false,"[extend2]   aqui 6");
            if (ppts.isEmpty()){
                nulls2++;
                continue;
            }
            Utils.print(false,"[extend2]   aqui 7");
            Profile2D prf = secondDirProfiles.get(secondDirProfiles.size()-1).extendTo(nextPlane, ppts, detector, false);
            Utils.print(false,"[extend2]   aqui 8");
            if (prf == null) {
                Utils.print(false,"[extend2]   new profile is null");
                nulls2++;
                continue;
            }
            else if (nulls2>0){
                //we can resume the extension only if the new profile is aligned with the previous ones
                Coord3dDouble[] recentCenters = recentCentersSecondDir(detector.params._n);
                if (!isAlignedWithLine(prf, recentCenters, detector.params._maxStep)){
                    Utils.print(false,"[extend2] break, check profile after null is not ok");
                    break; //don't resume the extension if the new profile doesn't fit very well with the recent ones
                }
                nulls2 = 0;
            }
            //we must check if the profile is not in a position that superimposes with a previous profile!
            if (overlapsExistingProfile(prf,detector.params._segmentsLength)){
                //the profile obtained is a strong candidate for being the closing extreme of
                //the fence candidate that is being detected!
                Message.print(FenceDetector.MODULE, "Detection stopped: line feature is closed.");
                break;
            }
            secondDirProfiles.add(prf);
            Coord3dDouble feature = prf.getRefCoordinate();
            if (feature!=null)
                intermediateCoordinates.add(0, feature);
        }
        Utils.print(false,"[extend2] saiu do while, nulls = " + nulls2);
    }
        
    /**
     * A box of extent 0.4·l on each axis is built around the new reference coordinate, for example
     * 0.8 when l = 2. The result is true if the reference coordinate of any profile in either list
     * falls inside it. The seed profile is not checked.
     */
    private boolean overlapsExistingProfile(Profile2D prf, double l){
        SpatialBounds sb = SpatialBounds.fromCoordinate(prf.getRefCoordinate(), l*0.4, l*0.4, l*0.4);
        if (this.firstDirProfiles!=null){
            for (int i=0; i<firstDirProfiles.size(); i++)
                if (sb.contains3D(firstDirProfiles.get(i).getRefCoordinate()))
                    return true;
        }
        if (this.secondDirProfiles!=null){
            for (int i=0; i<secondDirProfiles.size(); i++)
                if (sb.contains3D(secondDirProfiles.get(i).getRefCoordinate()))
                    return true;
        }
        return false;
    }
        
    /**
     * Moves the reference coordinate of the last profile of each direction
     * back to the position along the fence line where the points around it
     * start falling outside the profile.
     * @param detector 
     */
    protected void trimEnds(FenceDetector detector){
        Message.print(FenceDetector.MODULE, "Trimming ends of fence.");
        double segmentsLength = detector.params._segmentsLength;
        double proxDist = detector.params._proxDist;
        for (int i=0; i<=1; i++){
            Profile2D x, x0;
            if (i==0){
                if (firstDirProfiles.isEmpty())
                    continue;
                x = firstDirProfiles.get(firstDirProfiles.size()-1);
                if (firstDirProfiles.size()==1)
                    x0 = initialProfile;
                else
                    x0 = firstDirProfiles.get(firstDirProfiles.size()-2);
            }
            else{
                if (secondDirProfiles.isEmpty())
                    continue;
                x = secondDirProfiles.get(secondDirProfiles.size()-1);
                if (secondDirProfiles.size()==1)
                    x0 = initialProfile;
                else
                    x0 = secondDirProfiles.get(secondDirProfiles.size()-2);
            }
            if (x!=null&&x0!=null){
                SpatialBounds b = PointsUtils.getBounds(x.getInnerCoordinates());
                // Grows the box of x's inner coordinates by a full segment, so the scan also
                // covers the space just beyond the current end.
                b.extendMargin(segmentsLength, true);
                List<Coord3dDouble> pointCloudCoordinates = Utils.getPointCloudCoordinates(detector,b);

                // Only points that lie inside the grown box in 3D are scanned.
                List<Coord3dDouble> boundsPoints = new ArrayList<>();
                for (Coord3dDouble t : pointCloudCoordinates){
                    if (b.contains3D(t))
                        boundsPoints.add(t);
                }
                OLine3D ol = OLine3D.fromCoordinates(x0.getRefCoordinate(), x.getRefCoordinate());
                Double proj0 = null;
                Double proj1 = null;
                for (Coord3dDouble t : boundsPoints){
                    double pr = ol.getProjection(OPoint3D.fromCoordinate(t,true));
                    if (proj0 == null||pr<proj0)
                        proj0 = pr;
                    if (proj1 == null||pr>proj1)
                        proj1 = pr;
                }
                // Converts the proximity distance into the line's own parameter units, so the scan
                // steps match the projections computed above.
                double d = LineUtils.convertToLineDistance(ol, proxDist);
                // With no points in the box, the method returns, which also skips the second side
                // when this happens on the first.
                if (proj0==null||proj1==null)
                    return;
                int twinDistances = 0;
                double sizeExpected = 0.;
                // Steps that hold no points are skipped and do not count toward the three
                // reference steps.
                for (double dl = proj0; dl<proj1; dl+=d){
                    List<Coord3dDouble> interior = Utils.getPointsLine(ol, dl, dl+d, boundsPoints);
                    if (interior.isEmpty())
                        continue;
                    int[] res = x.countInNOut(interior);
                    // Example: inside counts 10, 12 and 8 sum to 30, and at the fourth non-empty
                    // step this is averaged to 10. From then on, an outside count above 5 moves
                    // the end.
                    if (twinDistances<3){
                        twinDistances++;
                        sizeExpected += res[0];
                    }
                    else {
                        // The average is computed once, on entering the fourth non-empty step, and
                        // that step is tested right away.
                        if (twinDistances==3){
                            sizeExpected = sizeExpected/3.;
                            twinDistances++;
                        }
                        if (res[1]>sizeExpected*0.5){
                            //ok set this coordinate as the ref coordinate
                            x.setRefCoordinate(ol.getPoint(dl).getCoordinate());
                            break;  //and then finish this neighborhood analysis
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the plane in which the next profile of the first direction is
     * searched, by extrapolating a line fitted to the most recent profile
     * centers.
     *
     * @param segmentsLength the length of the segments between profiles
     * @param nulls the number of consecutive iterations without a profile
     * @param detector the detector
     * @return the next plane, or null if no line could be fitted or it is too steep
     */
    private OPlane3D nextPlaneFirstDir(double segmentsLength, int nulls, FenceDetector detector) {
        // e[0] is the newest center and e[e.length-1] the oldest, because recentCentersFirstDir
        // fills from the current end backward.
        Coord3dDouble[] e = recentCentersFirstDir(detector.params._n);
        OLine3D l = null;
        try{
            l = LineFinder.getLine(Utils.toPointsList(e));
        }
        catch(Exception ex){
            // If no line can be fitted, there is no plane, and extendDir1 stops on the null.
            return null;
        }
        l = Utils.snapTo(l, e[e.length-1], e[0]);
        //only fairly flat fences are predicted: lines that are too steep are rejected
        OPoint3D pt0 = l.getPoint0(), pt1 = l.getPoint1();
        // Compares the line with a horizontal copy of itself set at the lower end's height, which
        // gives the fence's slope angle. Lines steeper than _maxAngle degrees are rejected.
        double zz = pt0.getZ();
        if (pt1.getZ()<zz)
            zz = pt1.getZ();
        Double ang = l.getAngle(new OLine3D(new OPoint3D(pt0.getX(),pt0.getY(),zz,false), new OPoint3D(pt1.getX(),pt1.getY(),zz,false), false));
        if (ang!=null){
            ang = Math.toDegrees(ang);
            if (ang>detector.params._maxAngle)
                return null;
        }
        //get the new plane from the extrapolation of the line, the last center, and the distance between our last calculated points
        double d = Utils.convertToLineDist(l, segmentsLength);
        // Example: with segmentsOverlap 0.25 and no gaps, the next plane is 0.75 segment beyond
        // parameter 1. After two failed iterations it is 2.75 segments beyond, skipping the
        // stretch where no profile was found.
        double dst = (nulls+(1.-detector.params.segmentsOverlap))*d;
        OPoint3D oPoint = l.getPoint(1+dst);
        Coord3dDouble pt = oPoint.getCoordinate();
        // Three corners of a unit square centered on pt, in the perpendicular plane's own
        // coordinates, are mapped back to world coordinates. This gives a plane through pt
        // perpendicular to the fitted line.
        OPlane3D p = Detector.getPerpendicularPlane(l, pt);
        double xStep = Utils.convertToPlaneX(p, 1);
        double yStep = Utils.convertToPlaneY(p, 1);
        Coord3dDouble plCoord = PlaneUtils.convertToPlaneCoordinate(p, pt);
            
        OPoint3D p1 = new OPoint3D(plCoord.getX()-xStep*0.5, plCoord.getY()-yStep*0.5, 0, true);
        OPoint3D p2 = new OPoint3D(plCoord.getX()+xStep*0.5, plCoord.getY()-yStep*0.5, 0, true);
        OPoint3D p3 = new OPoint3D(plCoord.getX()-xStep*0.5, plCoord.getY()+yStep*0.5, 0, true);
        
        OPoint3D wp1 = PlaneUtils.convertFromPlanePoint(p, p1);
        OPoint3D wp2 = PlaneUtils.convertFromPlanePoint(p, p2);
        OPoint3D wp3 = PlaneUtils.convertFromPlanePoint(p, p3);
        
        OPlane3D plane = new OPlane3D(wp1,wp2,wp3);
        
        return plane;
    }
    
    /**
     * Mirror of nextPlaneFirstDir for the second direction. A fitting failure leaves l null, which
     * returns null in the same way.
     */
    private OPlane3D nextPlaneSecondDir(double segmentsLength, int nulls, FenceDetector detector) {
        Coord3dDouble[] e = recentCentersSecondDir(detector.params._n);
        OLine3D l = null;
        try{
            l = LineFinder.getLine(Utils.toPointsList(e));
        }
        catch(Exception ex){
        }
        if (l==null)
            return null;
        l = Utils.snapTo(l, e[e.length-1], e[0]);
        //only fairly flat fences are predicted: lines that are too steep are rejected
        OPoint3D pt0 = l.getPoint0(), pt1 = l.getPoint1();
        double zz = pt0.getZ();
        if (pt1.getZ()<zz)
            zz = pt1.getZ();
        Double ang = l.getAngle(new OLine3D(new OPoint3D(pt0.getX(),pt0.getY(),zz,false), new OPoint3D(pt1.getX(),pt1.getY(),zz,false), false));
        if (ang!=null){
            ang = Math.toDegrees(ang);
            if (ang>detector.params._maxAngle)
                return null;
        }
        //get the new plane from the extrapolation of the line, the last center, and the distance between our last calculated points
        double d = Utils.convertToLineDist(l, segmentsLength);
        double dst = (nulls+(1.-detector.params.segmentsOverlap))*d;
        OPoint3D oPoint = l.getPoint(1+dst);
        Coord3dDouble pt = oPoint.getCoordinate();
        OPlane3D p = Detector.getPerpendicularPlane(l, pt);
        double xStep = Utils.convertToPlaneX(p, 1);
        double yStep = Utils.convertToPlaneY(p, 1);
        Coord3dDouble plCoord = PlaneUtils.convertToPlaneCoordinate(p, pt);
            
        OPoint3D p1 = new OPoint3D(plCoord.getX()-xStep*0.5, plCoord.getY()-yStep*0.5, 0, true);
        OPoint3D p2 = new OPoint3D(plCoord.getX()+xStep*0.5, plCoord.getY()-yStep*0.5, 0, true);
        OPoint3D p3 = new OPoint3D(plCoord.getX()-xStep*0.5, plCoord.getY()+yStep*0.5, 0, true);
        
        OPoint3D wp1 = PlaneUtils.convertFromPlanePoint(p, p1);
        OPoint3D wp2 = PlaneUtils.convertFromPlanePoint(p, p2);
        OPoint3D wp3 = PlaneUtils.convertFromPlanePoint(p, p3);
        
        OPlane3D plane = new OPlane3D(wp1,wp2,wp3);
        
        return plane;
    }
    
    /**
     * Bounding box of the eight corners of the unit square from plane (0,0) to (1,1), each placed
     * at ±thickness/2 along the plane normal and converted to world coordinates.
     */
    private static SpatialBounds boundsOfPlane(
            OPlane3D p, double thickness) {
        return SpatialBounds.fromCoordinateList(
                PlaneUtils.convertFromPlaneCoordinates(p, new Coord3dDouble[]{
                    new Coord3dDouble(0, 0, thickness * -0.5),
                    new Coord3dDouble(0, 1, thickness * -0.5),
                    new Coord3dDouble(1, 0, thickness * -0.5),
                    new Coord3dDouble(1, 1, thickness * -0.5),
                    new Coord3dDouble(0, 0, thickness * 0.5),
                    new Coord3dDouble(0, 1, thickness * 0.5),
                    new Coord3dDouble(1, 0, thickness * 0.5),
                    new Coord3dDouble(1, 1, thickness * 0.5)
                }));
    }
    
    /**
     * Returns up to n centers, newest first: this side's profiles from the end back, then the
     * seed, then the other side's profiles from the seed outward. Example: n = 4 with two
     * first-direction profiles gives [f1, f0, seed, s0]. Fewer than n are returned when all lists
     * together are shorter.
     */
    private Coord3dDouble[] recentCentersFirstDir(int n){
        List<Coord3dDouble> lst = new ArrayList<>();
        for (int i=firstDirProfiles.size()-1; i>=0; i--){
            lst.add(firstDirProfiles.get(i).getCenterCoordinate());
            if (lst.size()==n)
                break;
        }
        if (lst.size()<n)
            lst.add(initialProfile.getCenterCoordinate());
        if (lst.size()<n){
            for (int i=0; i<secondDirProfiles.size(); i++){
                lst.add(secondDirProfiles.get(i).getCenterCoordinate());
                if (lst.size()==n)
                    break;
            }
        }
        Coord3dDouble[] array = lst.toArray(new Coord3dDouble[lst.size()]);
        return array;
    }
    
    /**
     * Same gathering as recentCentersFirstDir with the two directions swapped.
     */
    private Coord3dDouble[] recentCentersSecondDir(int n){
        List<Coord3dDouble> lst = new ArrayList<>();
        for (int i=secondDirProfiles.size()-1; i>=0; i--){
            lst.add(secondDirProfiles.get(i).getCenterCoordinate());
            if (lst.size()==n)
                break;
        }
        if (lst.size()<n)
            lst.add(initialProfile.getCenterCoordinate());
        if (lst.size()<n){
            for (int i=0; i<firstDirProfiles.size(); i++){
                lst.add(firstDirProfiles.get(i).getCenterCoordinate());
                if (lst.size()==n)
                    break;
            }
        }
        Coord3dDouble[] array = lst.toArray(new Coord3dDouble[lst.size()]);
        return array;
    }
    
    /**
     * Fits a line through the coordinates and accepts the profile when its center lies within
     * maxStep of that line. A fitting exception propagates to the caller.
     */
    private static boolean isAlignedWithLine(Profile2D profile, Coord3dDouble[] coordinates, double maxStep){
        //get the line
        ArrayList<OPoint3D> pts = new ArrayList<>();
        for (Coord3dDouble c : coordinates)
            pts.add(OPoint3D.fromCoordinate(c, true));
        OLine3D l = LineFinder.getLine(pts);
        //get the proximity of the profile center to the line
        OPoint3D p = OPoint3D.fromCoordinate(profile.getCenterCoordinate(), true);
        OPoint3D pa = l.getProjectionPoint(p);
        if (pa.getDistance(p)>maxStep)
            return false;
        return true;
    }
    
    /**
     * Removes null entries from finalCoordinates as a side effect. It is false when no coordinates
     * exist or fewer than two remain.
     */
    protected boolean isWellFormed(){
        if (finalCoordinates==null||finalCoordinates.length==0)
            return false;
        Fence f = this;
        if (f.finalCoordinates!=null&&f.finalCoordinates.length!=0){
            List<Coord3dDouble> lst = new ArrayList<>();
            for (Coord3dDouble c : f.finalCoordinates){
                if (c!=null)
                    lst.add(c);
            }
            f.finalCoordinates = lst.toArray(new Coord3dDouble[lst.size()]);
            if (f.finalCoordinates.length<2)
                return false;
        }
        return true;
    }
	
	/**
     * Builds the final coordinates from the reference coordinates of all
     * profiles, ordered from the end of the first direction to the end of the
     * second one, snapped to the given ends, resampled and smoothed.
     * @param ends the ends of the fence, if known
     * @param detector the detector with the parameters
     */
    protected void buildFinalCoordinates(Coord3dDouble[] ends, FenceDetector detector){
        List<Coord3dDouble> lst1 = new ArrayList<>();
        for (Profile2D p : firstDirProfiles){
            if (p==null)
                continue;
            Coord3dDouble c = p.getRefCoordinate();
            if (c!=null)
                lst1.add(c);
        }
        List<Coord3dDouble> lst2 = new ArrayList<>();
        for (Profile2D p : secondDirProfiles){
            if (p==null)
                continue;
            Coord3dDouble c = p.getRefCoordinate();
            if (c!=null)
                lst2.add(c);
        }
        Coord3dDouble firstC = initialProfile.getRefCoordinate();
        // Reversed so the first-direction coordinates run from their far end toward the seed,
        // which makes the joined list one continuous path.
        Collections.reverse(lst1);
        List<Coord3dDouble> fcoords = new ArrayList<>();
        fcoords.addAll(lst1);
        fcoords.add(firstC);
        fcoords.addAll(lst2);
        // When two ends are given, ends[0] is attached to the nearer end of the path before
        // resampling.
        fcoords = snapToStart(fcoords,ends);
        // Resamples the path at _distLinePoints spacing, then smooths it with _smoothMargin. The
        // smoothed result becomes finalCoordinates.
        fcoords = LineUtils.generatePointsLine(fcoords,detector.params._distLinePoints);
        fcoords = LineUtils.linearSmoothing(fcoords, detector.params._distLinePoints, detector.params._smoothMargin);
        
        this.finalCoordinates = fcoords.toArray(new Coord3dDouble[fcoords.size()]);
    }
	
	/**
	 * With exactly two points, interPoints[0] is attached to whichever end of the list is nearer
	 * to it in 3D, and interPoints[1] only sets the direction of the projection line. The list
	 * passed in is changed in place and returned. It must not be empty, since get(0) is read.
	 */
	protected List<Coord3dDouble> snapToStart(List<Coord3dDouble> coordinates, Coord3dDouble[] interPoints){
        if (interPoints==null||interPoints.length!=2)
            return coordinates;
        OLine3D l = OLine3D.fromCoordinates(interPoints[0], interPoints[1]);
        
		//the collected coordinates are not removed; the first end point is added to the nearest side
		List<Coord3dDouble> toRemove = new ArrayList<>();
        Coord3dDouble replacement = null;
        // Example: interPoints[0] 1 away from the first coordinate and 9 from the last is inserted
        // at index 0. Otherwise it is appended.
        if (CoordinateUtils.distance3D(interPoints[0], coordinates.get(0))<CoordinateUtils.distance3D(interPoints[0], coordinates.get(coordinates.size()-1))){
            for (int i=0; i<coordinates.size(); i++){
                Coord3dDouble pt = coordinates.get(i);
                double dst = l.getProjection(OPoint3D.fromCoordinate(pt,false));
                if (dst<0.5)
                    toRemove.add(pt);
                else
                    break;
            }
            replacement = interPoints[0];
            coordinates.add(0, replacement);
        }
        else{
            for (int i=coordinates.size()-1; i>0; i--){
                Coord3dDouble pt = coordinates.get(i);
                double dst = l.getProjection(OPoint3D.fromCoordinate(pt,false));
                if (dst<0.5)
                    toRemove.add(pt);
                else
                    break;
            }
            replacement = interPoints[0];
            coordinates.add(replacement);
        }
        
        return coordinates;
    }
	
	/**
	 * Adds one 3D point per intermediate coordinate to pointList and leaves the other lists
	 * untouched. An exception stops the loop, but points already added stay.
	 */
	@Override
    public void getIntermediateResults(ArrayList<DetectedFeature> dfList, ArrayList<SpatialInformationObject> pointSOList, ArrayList<SpatialPoint> pointList, ArrayList<SpatialLine> lineList, ArrayList<SpatialArea> areaList) {
        try{
            for (Coord3dDouble c : intermediateCoordinates){
                SpatialPoint p = SpatialPoint.create(CoordinateModel.CM_3D, c.copy());
                pointList.add(p);
            }
        }
        catch(Exception e){};
    }

    @Override
    public void setFeatureID(int id) {
        this.featureID = id;
    }
    
    @Override
    public int getFeatureID() {
        return featureID;
    }
    
    /**
     * Fences carry no attributes of their own, so the definition list is empty.
     */
    public static AttributeDefinition[] getAttributeDefinitionList(){
        return(new AttributeDefinition[0]);
    }
    
    /**
     * For detector model types, the legend holds one feature legend built with null arguments;
     * other types get an empty legend.
     */
    @Override
    public Object[] getModelLegend(String modelType){
        Object[] finalObjects;
        if (DetectionFeature.modelTypeDetector(modelType))
            finalObjects = new Object[]{DetectionFeature.createFeatureLegend(null,null)};
        else
            finalObjects = new Object[0];
        return finalObjects;
    }
    
    @Override
    public Object[] getModelLegend(String modelType, int index){
        return null;
    }
    
    /**
     * Builds a one-attribute-set 3D model. Detector model types use the detection attribute set,
     * and other types use an empty default set named "Attributes".
     */
    protected static Model getModel(String modelType){
        DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition asd;
        if (DetectionFeature.modelTypeDetector(modelType))
            asd = DetectionAttributes.getAttributeSetDefinition();
        else
            asd = new AttributeSetDefinition(
                    AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                    "Attributes");
        ModelDefinition def = ModelDefinition.create(
                1L,
                "Model",
                CoordinateModel.CM_3D, 5, 1,
                new AttributeSetDefinition[]{asd});
        return Model.create(def);
    }
    
    @Override
    public DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType){
        Model model = getModel(modelType);
        AttributeSet as = AttributeSet.create(
                model.getDefinition().getAttributeSet(0),
                0L,
                this.getModelLegend(modelType),
                true);
        
        TreeMap<String,Object> am = new TreeMap<String,Object>();
        SpatialObject sp = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(this.finalCoordinates.clone(), false)));
        
        //Transform the spatial object to the input GIS coordinate system.
        sp = sp.transformCRS(sourceCRS, targetCRS);
        SpatialInformationObject so = SpatialInformationObject.create(this.featureID, sp, as);
        DetectedFeature df = new DetectedFeature(
                model.getDefinition(),
                targetCRS,
                so, am, 100d);
        return df;
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
        return null;
    }

    
    
    
}
