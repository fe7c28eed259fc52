/*
 * Squares polylines and polygons using angles in gon. It measures each segment's direction, folded
 * into -100..100, and groups segments of nearly equal or opposite direction. It then makes roughly
 * perpendicular groups exactly 100 gon apart and rebuilds the vertices as intersections of the
 * corrected lines. The expected order of calls is createSQLines, sortSQLines, createPhiArray,
 * createAngleList, then calculate. The SqLine objects are shared by reference between the per-part
 * lists and the sorted array, so groups set during grouping are the ones calculate reads. The
 * nbGroups field carries the group count from createPhiArray into the later calls on the same
 * instance.
 */
package com.torvibex.orbitx.interactive.support.object.square;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentClose;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbitx.interactive.support.object.Slope;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareOsch {

    // number of angle groups found by createPhiArray
    private int nbGroups;
    private int lineCounter = 0;

    /**
     * Walks every triple of consecutive coordinates and asks Slope for the angle between the two
     * segments. A triple is accepted only if the absolute angle is within 1e-5 radians of π/2. The
     * first other angle is logged and returns false. With fewer than three coordinates the loop
     * never runs and the result is true.
     */
    public boolean isSquaredAllPoints(Coordinate[] coords, double tol) {
        for (int i = 0; i < coords.length - 2; i++) {
            //take each segment one after the other
            Coordinate c1 = coords[i];
            Coordinate c2 = coords[i + 1];
            Coordinate c3 = coords[i + 2];

            //retrieve the angle formed by the two segments
            Slope slope = new Slope();
            double angle = Math.abs(slope.calculate(c1, c2, c2, c3));
            Message.print("SquareOsch", "Squared Angle : " + angle + ", Difference : " + (angle - Math.PI/2.00000000));
            boolean isSquared = false;
            if(Math.abs(angle - Math.PI/2.00000000) <= 0.00001){
                isSquared = true;    
            }
            if(isSquared)
                continue;
            else{
                Message.print("SquareOsch", "Object is Not Squared !!!!");
                return false;
            }
        }
        Message.print("SquareOsch", "Object is Squared !!!!");
        return true;
    }

    /**
     * Empties the given list and leaves derivedAngle as its only element, so the caller's list is
     * reduced to one entry in place.
     */
    private static void resetAngles(double derivedAngle, List<Double> angles) {
        if (angles != null) {
            angles.clear();
        } else {
            angles = new ArrayList<Double>();
        }
        angles.add(Double.valueOf(derivedAngle));
    }

    /// returns refValue or refValue+/-100 (gon), whichever lies (directly or shifted by 200) in phiMin..phiMax
    private static double snapAngleToRange(double phiMin, double phiMax, double refValue) throws Exception {
        /*------------refValue itself------------*/
        if (((phiMax >= refValue) && (phiMin <= refValue))) {
            // Angles describe undirected lines, so a shift of 200 gon gives the same line. Each
            // shift below moves the value toward zero, which keeps it within -200..200.
            return refValue;
        } /*------------refValue shifted by 200------------*/
        else if ((phiMax >= ((refValue > 0.0) ? (refValue - 200.0) : (refValue + 200.0)))
                && (phiMin <= ((refValue > 0.0) ? (refValue - 200.0) : (refValue + 200.0)))) {
            return refValue;
        } /*----------------refValue shifted by 100------------------*/
        else if ((phiMax >= ((refValue > 0.0) ? (refValue - 100.0) : (refValue + 100.0)))
                && (phiMin <= ((refValue > 0.0) ? (refValue - 100.0) : (refValue + 100.0)))) {
            // Example: range 43..61 and refValue -45. Both -45 and 155 miss, but -45 + 100 = 55
            // lies inside, so 55 is returned.
            return ((refValue > 0.0) ? (refValue - 100.0) : (refValue + 100.0));
        } /*---------------------------refValue shifted by 100, then by 200------------*/
        else if (((phiMax >= ((refValue > 0.0) ? (((refValue - 100.0) > 0.0) ? ((refValue - 100.0) - 200.0) : ((refValue - 100.0) + 200.0)) : (((refValue + 100.0) > 0.0) ? ((refValue + 100.0) - 200.0) : ((refValue + 100.0) + 200.0))))
                && (phiMin <= ((refValue > 0.0) ? (((refValue - 100.0) > 0.0) ? ((refValue - 100.0) - 200.0) : ((refValue - 100.0) + 200.0)) : (((refValue + 100.0) > 0.0) ? ((refValue + 100.0) - 200.0) : ((refValue + 100.0) + 200.0)))))) {
            // The doubly shifted value is tested, but the single 100 shift is returned; it lies
            // 200 gon from the range and is the same line direction. Example: range -110..-90 with
            // refValue 0 returns 100.
            return ((refValue > 0.0) ? (refValue - 100.0) : (refValue + 100.0));
        } else {
            // No variant fits. Callers catch this to keep their previous geometry or angle.
            throw new Exception();
        }
    }

    /**
     * Rebuilds a single line from the midpoint and length of the first SqLine using a snapped
     * angle. It keeps the direction from c1 to c2 and returns copies, leaving c1 and c2 untouched.
     */
    private Coordinate[] adjustLineEndpoints(Coordinate c1, Coordinate c2, 
                                             List<SqLine> sqLines, List<Double> phiIntern) {
        SqLine sq0 = sqLines.get(0);

        Coordinate[] res = new Coordinate[2];
        try {

            // Each angle in the list is snapped into the line's tolerance window and stored as its
            // angle, so the last one wins. Any angle that fits nowhere throws, and the catch
            // returns unchanged copies of c1 and c2.
            for (int i = 0; i < phiIntern.size(); i++) {
                double phi = phiIntern.get(i).doubleValue();
                double correctAng = snapAngleToRange(sq0.getAngleMinTol(),
                        sq0.getAnglePlusTol(), phi);
                sqLines.get(0).setAngle(correctAng);
            }
            res[0] = c1.copy();
            res[1] = c2.copy();
            double phi = sq0.getAngle();
            // gon to radians, measured from the y axis
            double phi0 = Math.PI / 2 - (phi * Math.PI) / 200.0;
            phi = phi0;
            // Half the length is placed on each side of the midpoint along the rebuilt direction.
            res[0].setX(sq0.getMidX() + (sq0.getLength() * Math.cos(phi)) / 2);
            res[0].setY(sq0.getMidY() + (sq0.getLength() * Math.sin(phi)) / 2);
            res[1].setX(sq0.getMidX() - (sq0.getLength() * Math.cos(phi)) / 2);
            res[1].setY(sq0.getMidY() - (sq0.getLength() * Math.sin(phi)) / 2);

            double line1ax = c2.getX() - c1.getX();
            double line1ay = c2.getY() - c1.getY();
            double line1Length = Math.sqrt(line1ax * line1ax + line1ay * line1ay);
            double line2ax = res[1].getX() - res[0].getX();
            double line2ay = res[1].getY() - res[0].getY();
            double line2Length = Math.sqrt(line2ax * line2ax + line2ay * line2ay);

            double scalProd = line1ax * line2ax + line1ay * line2ay;
            double vectProd = line1ax * line2ay - line2ax * line1ay;

            // The normalised dot and cross products give the cosine and sine of the turn from the
            // old line to the new one. Clamping keeps acos defined when rounding pushes the cosine
            // just past ±1.
            scalProd = scalProd / line1Length / line2Length;
            vectProd = vectProd / line1Length / line2Length;
            if (scalProd > 1.0) {
                scalProd = 1.0;
            }
            if (scalProd < -1.0) {
                scalProd = -1.0;
            }
            double newPhi = 0;
            // newPhi is the signed turn in gon; the cross product decides its sign.
            if (vectProd < 0.0) {
                newPhi = (-200.0 * Math.acos(scalProd)) / Math.PI;
            } else {
                newPhi = (200.0 * Math.acos(scalProd)) / Math.PI;
            }

            // the new line points the other way: swap its direction
            if (Math.abs(newPhi) > 50.0) {
                // Example: c1=(0,0) and c2=(10,0) give angle 100 and phi0 0, so res becomes
                // (10,0),(0,0). The dot product is -1 and newPhi is 200, so the points are swapped
                // back to (0,0),(10,0).
                res[0].setX(res[1].getX());
                res[0].setY(res[1].getY());
                // res[0] now holds the old res[1], so subtracting the old vector puts res[1] on
                // the old res[0].
                res[1].setX(res[0].getX() - line2ax);
                res[1].setY(res[0].getY() - line2ay);
            }
        } catch (Exception e) {
            res[0] = c1.copy();
            res[1] = c2.copy();
        }

        return res;
    }
    
    /**
     * Walks the coordinates of the whole path, forming a line from each coordinate to the next, or
     * to the part start at a close segment. It returns true as soon as that line, or a line across
     * it, is parallel to lineRef according to OLine2D.isParallel.
     */
    public boolean findParalleltoLine(SPath path, OLine2D lineRef){
        SegmentIterator iterator = path.getSegmentIterator();
        SPart part = null;
            
        Coordinate cStart = null, cTemp = null;
        // The first segment only supplies the starting coordinate of the first line.
        Segment segment = iterator.next();
        cStart = segment.getCoordinate(0);
        
        while (iterator.hasNext()) {
            cTemp = cStart;
            segment = iterator.next();
            // a type 7 segment leads back to the start of its part
            if (segment.getType() != 7) {
                cStart = segment.getCoordinate(0);
            } else {
                part = iterator.getPart();
                cStart = part.getStartCoordinate();
            }
            
            //try parallel case
            try {
                OLine2D line = new OLine2D(new OPoint2D(cTemp.getX(), cTemp.getY(), false), 
                                   new OPoint2D(cStart.getX(), cStart.getY(), false), false);
                if(line.isParallel(lineRef))
                    return true;

                //try perpendicular case
                OPoint2D engineVect = line.getDifference();
                double[] coordinate = new double[2];
                // The difference vector turned a quarter turn, (x, y) to (y, -x), is added to the
                // line's first point, so nxtLine runs across line instead of along it.
                coordinate[0] = line.getPoint0().getX() + engineVect.getY();
                coordinate[1] = line.getPoint0().getY() - engineVect.getX();

                try {
                    OLine2D nxtLine = new OLine2D(new OPoint2D(cTemp.getX(),cTemp.getY(), false), 
                                       new OPoint2D(coordinate[0], coordinate[1], false), false);
                    
                    if(nxtLine.isParallel(lineRef)){
                        return true;
                    }
                }
                catch(Exception e){
                    // A failure building either line is only logged, and the walk moves on to the
                    // next segment.
                    Message.print("SquareOsch", "Can't make line 2 !!!!");
                }
            }            
            catch (Exception e) {
                Message.print("SquareOsch", "Can't make line 1 !!!!");
            }
        }
        return false;
    }

    /**
     * Returns the path of a SpatialPath and null for any other object.
     */
    public SPath getSPath(SpatialObject obj){
        SPath SPath = null;
        if (obj instanceof SpatialPath) {
            SpatialPath LSObj = (SpatialPath) obj;
            SPath = LSObj.getPath();
        }

        return SPath;
    }

    /**
     * Drops the segment at the highest index. calculate uses it to undo the closing lineTo added
     * to open polygons.
     */
    private static void removeLastSegment(SPart mPart) {
        int k = mPart.getSegmentCount();
        mPart.remove(k-1);
    }

    /**
     * Builds one SqLine per segment, with one list per part of a SpatialPath; any other object
     * gives an empty outer list. Indices count up from indEnd, so the first line gets indEnd + 1.
     */
    public List<List<SqLine>> createSQLines(SpatialObject obj, int indEnd) {
        List<List<SqLine>> temp = new ArrayList<List<SqLine>>();
        int final_index = indEnd;

        if (obj instanceof SpatialPath) {
            SpatialPath objLS = (SpatialPath) obj;
            SPath SPath = objLS.getPath();

            for (int nP = 0; nP < SPath.getPartCount(); nP++) {
                List<SqLine> sqLines = new ArrayList<SqLine>();

                SPart SPpart = null;

                SPpart = SPath.getPart(nP);
                SegmentIterator iterator = SPpart.getSegmentIterator();

                // This first segment only supplies the start coordinate of the first line.
                Segment segment = iterator.next();

                double startPntAngle = 0.0;
                while (iterator.hasNext()) {
                    Coordinate cStart = segment.getCoordinate(0);
                    Segment nextSegment = iterator.next();
                    Coordinate cEnd = null;
                    // a type 7 segment leads back to the start of its part
                    if (nextSegment.getType() != 7) {
                        cEnd = nextSegment.getCoordinate(0);
                    } else {
                        SPpart = iterator.getPart();
                        cEnd = SPpart.getStartCoordinate();
                    }

                    final_index++;
                    double tx = (cEnd.getX() - cStart.getX());
                    double ty = (cEnd.getY() - cStart.getY());
                    // A zero x-step is a vertical segment and gets azimuth 0 directly; so does a
                    // zero-length segment.
                    if (tx == 0.0) {
                        startPntAngle = 0.0;
                    } else {
                        // atan2 is converted to gon and turned into an azimuth from the y axis.
                        // Example: step (1,1) gives 100 - 50 = 50, and step (-1,1) gives 100 - 150
                        // = -50.
                        startPntAngle = 100.0 - (200.0 * Math.atan2(ty, tx)) / Math.PI;
                    }
                    // Folding by 200 makes opposite directions equal. Example: step (1,-1) gives
                    // 150, folded to -50, which is the same as step (-1,1).
                    if (startPntAngle > 100.0) {
                        startPntAngle -= 200.0;
                    }
                    double lineMidX = (cStart.getX() + cEnd.getX()) / 2.0;
                    double lineMidY = (cStart.getY() + cEnd.getY()) / 2.0;
                    
                    //calculate the length of the line
                    double lineLen = Math.sqrt(tx * tx + ty * ty);

                    //calculate phiTol: short lines get a wider tolerance
                    double fac = 100.0 / ((lineLen + 1) * (lineLen + 1));
                    // Example: length 9 gives fac 1 and phiTol 21, a window of ±10.5 gon. Length 0
                    // gives phiTol 120.
                    double phiTol = 20.0 + fac ;
                    double LineAngleMin = startPntAngle - phiTol/2;
                    double LineAngleMax = startPntAngle + phiTol/2;
                    // Group 0 marks a line not yet grouped, which createPhiArray relies on.
                    int group = 0;

                    sqLines.add(new SqLine(final_index, startPntAngle, lineMidX, lineMidY, 
                            lineLen, LineAngleMin, LineAngleMax, group));

                    // The next line starts where this one ended.
                    segment = nextSegment;
                }
                temp.add(sqLines);
            }
        }

        return temp;
    }

    /**
     * Flattens the per-part lists into one array of the same SqLine objects. It sorts them with
     * the first line of the first part acting as the Comparator, so the order is whatever SqLine's
     * compare defines. Null input returns null.
     */
    public SqLine[] sortSQLines(List<List<SqLine>>sqLinesTemp ) {
        if(sqLinesTemp == null)
            return null;
        
        List<SqLine> sqLinesList1 = new ArrayList<SqLine>();

        for(int p = 0; p < sqLinesTemp.size(); p++){
            List<SqLine> tmpLine = sqLinesTemp.get(p);
            sqLinesList1.addAll(tmpLine);
        }
        
        SqLine sqLineTemp = sqLinesTemp.get(0).get(0);
        SqLine[] sortedSQLine = new SqLine[0];
        sortedSQLine = sqLinesList1.toArray(sortedSQLine);
        Arrays.sort(sortedSQLine, sqLineTemp);
        
        printSortedSQLines(sortedSQLine);
        
        return sortedSQLine;
    }

    /**
     * Logs each sorted line with its index.
     */
    public void printSortedSQLines(SqLine[] sortedSQLine) {

        for (int p = 0; p < sortedSQLine.length; p++) {
            Message.print("SquareOsch", "sortedSQLine[" + p + "]: " + sortedSQLine[p]);
        }
    }

    /*
     * Groups the sorted lines by direction (within tolerance, also shifted by 200 gon),
     * derives a length^2 weighted angle for each group and corrects pairs of groups
     * that are roughly 100 gon apart to be exactly perpendicular.
     */
    public SqPhi[] createPhiArray(List listListSQLines, SqLine[] sortedSQline, 
                                 boolean bIsOpenPol) {
        int nI, nJ, group;    // running indices

        // listListSQLines is only used for the log line below.
        int nLines = sortedSQline.length;
        Message.print("SquareOsch", "Number of line-groups to be grouped: " + listListSQLines.size());
        // Groups are numbered from 1 on each call; phiIntern index = group - 1. The count is also
        // read later by createAngleList and calculate.
        nbGroups = 0;
           
        SqLine SQLheadLine = null;
        /* start checking for group affectation */
        for (nI = 0; nI < nLines; nI++) {
            // Skips lines already grouped. Each free line reached here opens a new group and
            // becomes its head.
            while((nI < nLines) && (sortedSQline[nI].getGroup() != 0))
                nI++;

            /* the first free line opens a new group and becomes its head */
            if (nI < nLines) {
                nbGroups++;
                SQLheadLine = sortedSQline[nI];
                SQLheadLine.setGroup(nbGroups);
            }

            /* step through list of lines */
            for (nJ = nI; nJ < nLines; nJ++) {
                SqLine sortedLine = sortedSQline[nJ];
                //get grp affectation
                if (sortedLine.getGroup() == 0) // free lines only
                {
                    // A free line joins the group if its own tolerance window holds the head's
                    // angle.
                    if ((sortedLine.getAngleMinTol() <= SQLheadLine.getAngle())
                            && (sortedLine.getAnglePlusTol() >= SQLheadLine.getAngle())) // same direction as the head line
                    {
                        sortedLine.setGroup(nbGroups);
                    } else {

                        /* now try the +/-200 variety */
                        double headphi = SQLheadLine.getAngle();
                        // Example: head 99 and a line at -99 with window -109.5..-88.5. 99 - 200 =
                        // -101 lies inside, so both end up in one group.
                        double phi_temp = (headphi > 0.0) ? headphi - 200.0 : headphi + 200.0;
                        if ((sortedLine.getAngleMinTol() <= phi_temp)
                                && (sortedLine.getAnglePlusTol() >= phi_temp)) {
                            sortedLine.setGroup(nbGroups);
                        }
                    }
                }
            }
        }

        /* Calculate resulting derivedAngle value for each group:
         - form sum of the angles weighted with the squares of the lengths
           (for an open polygon the first group keeps the angle of its line)
         - form sum of the squares of the lengths too and divide.
       */
        double sum1, sum2, total_sum;
        double angle = 0.0;
        int head_group;
        // An entry stays null when all lines of its group have zero length, because sum2 is then
        // 0.
        SqPhi[] phiIntern = new SqPhi[nbGroups];

        for (nI = 0; nI < nbGroups; nI++) {
            group = nI + 1;
            sum1 = sum2 = 0;
            head_group = 0;
            boolean key0 = true;

            // True for every group except the first group of an open polygon.
            if ((bIsOpenPol && (nI > 0)) || !bIsOpenPol) {
                for (nJ = 0; nJ < nLines; nJ++) {
                    SqLine sortTempLine = sortedSQline[nJ];

                    if (sortTempLine.getGroup() == group) {
                        if (key0) {
                            head_group = nJ;
                            angle = sortTempLine.getAngle();
                            key0 = false;
                        } else {  // find the correct angle of this group by +/-200
                            // A member whose window holds only the head's shifted angle is shifted
                            // itself, so the average is not torn apart. Example: head 99 and an
                            // equally long member at -99 become 99 and 101, which average to 100.
                            SqLine SQLheadLine1 = sortedSQline[head_group];
                            if ((sortTempLine.getAngleMinTol() <= SQLheadLine1.getAngle())
                                    && (sortTempLine.getAnglePlusTol() >= SQLheadLine1.getAngle())) {
                                angle = sortTempLine.getAngle();
                            } else // try the correction case
                            {
                                double angle0 = SQLheadLine1.getAngle();
                                angle0 = (angle0 > 0.0) ? angle0 - 200.0
                                        : angle0 + 200.0;
                                if ((sortTempLine.getAngleMinTol() <= angle0)
                                        && (sortTempLine.getAnglePlusTol() >= angle0)) {
                                    angle = sortTempLine.getAngle();
                                    angle = (angle > 0.0) ? (angle - 200.0) : (angle + 200.0);
                                }
                            }
                        }
                        // Weighting by length squared lets long segments dominate the group's
                        // angle.
                        sum1 += (angle * sortTempLine.getLength()
                                * sortTempLine.getLength()); //total_angle
                        sum2 += (sortTempLine.getLength() * sortTempLine.getLength()); //total_length
                    }
                }

                if (sum2 != 0) {
                    // length^2 weighted mean angle of the group
                    total_sum = sum1 / sum2;

                    for (nJ = 0; nJ < nLines; nJ++) {

                        if (sortedSQline[nJ].getGroup() == group) {
                            Message.print("SquareOsch", "Set derived angle for group " + sortedSQline[nJ].getGroup());
                            sortedSQline[nJ].setDerivedAngle(total_sum);
                        }
                    }
                    phiIntern[nI] = new SqPhi(total_sum);
                    Message.print("SquareOsch", "phiIntern[" + nI + "] : " + phiIntern[nI]);
                }
            } else {
                // first group of an open polygon: take the angle of its first line
                for (nJ = 0; nJ < nLines; nJ++) {
                    // The first group-1 line in sorted order decides the angle; setting nJ to
                    // nLines ends the loop.
                    if (sortedSQline[nJ].getGroup() == 1) {
                        phiIntern[nI] = new SqPhi(sortedSQline[nJ].getAngle());
                        sortedSQline[nJ].setDerivedAngle(sortedSQline[nJ].getAngle());
                        nJ = nLines;
                    }
                }
            }
        }

        /* pair groups that are roughly perpendicular and make them exactly so */
        int first;
        if (bIsOpenPol) {
            // For an open polygon the first group is fixed and flagged so that pairing never moves
            // it, and pairing starts at group index 1.
            phiIntern[0].setCorrAngle(phiIntern[0].getDerivedAngle());
            phiIntern[0].setFlag(true);
            first = 1;
        } else {
            first = 0;
        }
        for (nI = first; nI < nbGroups; nI++) {
            SqPhi phi = phiIntern[nI];
            if (phi != null) {
                // A group pairs with at most one later unflagged group; the loop stops once phi is
                // flagged.
                for (nJ = nI + 1; nJ < nbGroups && !phi.getFlag(); nJ++) {
                    SqPhi phiOther = phiIntern[nJ];
                    if (phiOther != null && !phiOther.getFlag()) {
                        double diff;
                        if (phi.getDerivedAngle() > phiOther.getDerivedAngle()) {
                            diff = phi.getDerivedAngle() - phiOther.getDerivedAngle();
                        } else {
                            diff = phiOther.getDerivedAngle() - phi.getDerivedAngle();
                        }
                        // A difference between 80 and 120 gon counts as roughly perpendicular.
                        if (diff > 80.0 && diff < 120.0) {
                            double derivedAngle = phi.getDerivedAngle();
                            double derivedAngleOther = phiOther.getDerivedAngle();
                            double shiftedAngle;
                            double sign;
                            if (derivedAngle > derivedAngleOther) {
                                // shiftedAngle turns the other direction by 100 toward this group,
                                // and sign turns it back afterwards.
                                shiftedAngle = derivedAngleOther + 100.0;
                                sign = -1.0;
                            } else {
                                shiftedAngle = derivedAngleOther - 100.0;
                                sign = 1.0;
                            }
                            double length = 0.0;
                            double lengthOther = 0.0;
                            for (int nK = 0; nK < nLines; nK++) {
                                if (sortedSQline[nK].getGroup() == nI + 1) {
                                    length += sortedSQline[nK].getLength();
                                }
                                if (sortedSQline[nK].getGroup() == nJ + 1) {
                                    lengthOther += sortedSQline[nK].getLength();
                                }
                            }
                            // length weighted mean of both directions
                            double corrAng = (derivedAngle * length + shiftedAngle * lengthOther) / (length + lengthOther);
                            // Example: derived 30 with total length 10, and other 128 with length
                            // 30. shiftedAngle is 28 and corrAng is (300 + 840) / 40 = 28.5, so
                            // the groups get 28.5 and 128.5. Plain length sums are used here, not
                            // squares.
                            phiIntern[nI].setCorrAngle(corrAng);
                            phiIntern[nJ].setCorrAngle(corrAng + sign * 100.0);
                            phiIntern[nI].setFlag(true);
                            phiIntern[nJ].setFlag(true);
                        }
                    }
                }
                // An unpaired group keeps its derived angle.
                if (!phiIntern[nI].getFlag()) {
                    phiIntern[nI].setCorrAngle(phiIntern[nI].getDerivedAngle());
                    phiIntern[nI].setFlag(true);
                }
            }
        }
        // Flags are cleared so that mode 1 of calculate can reuse them to mark snapped groups.
        for (nI = 0; nI < nbGroups; nI++) {
            if (phiIntern[nI] != null) {
                phiIntern[nI].setFlag(false);
            }
        }

        return phiIntern;
    }

    /**
     * Method : createAngleList
     * Collects the corrected angles of the groups, starting with the first group
     * (the second one for open polygons).
     */
    public List<Double> createAngleList(boolean bIsOpenPol, SqPhi[] phiIntern) {
        int head_line_index;

        head_line_index = 0;
        if (bIsOpenPol) {
            head_line_index = 1;
        }
        Message.print("SquareOsch", "nbGroups = " + nbGroups);

        Message.print("SquareOsch", "phiIntern length : " + phiIntern.length + ", " + head_line_index + " : " + phiIntern[head_line_index]);
        
        List<Double> angles = new ArrayList<Double>();
        // The new list starts with the head group's corrected angle. The remaining non-null groups
        // follow in index order.
        resetAngles(phiIntern[head_line_index].getCorrAngle(), angles);
        head_line_index++;
        // The loop is bounded by nbGroups from the last createPhiArray call, so phiIntern must
        // come from that call.
        for (int nI = head_line_index; nI < nbGroups; nI++) {
            if(phiIntern[nI] != null)
                angles.add(new Double(phiIntern[nI].getCorrAngle()));
        }
        
        return angles;
    }

    /**
     * Method : calculate
     * This method tries to calculate the new coordinates for the squared part
     * @param modPart - SPart - part to calculate
     * @param mode - int, 1 snaps the group angles onto the given angles and accepts an unsquared result
     * @param sqLines - List of SqLine
     * @param phiIntern - array of correction phi
     * @param angles - List of correction angles
     * @param squareTol - tolerance passed to the squared check
     * @return SPart - the squared part, or null
     */
    
    public SPart calculate(SPart modPart, int mode,
                                    List<SqLine> sqLines,
                                    SqPhi[] phiIntern, List<Double> angles, double squareTol) throws Exception {

        sqLines.get(0); // fails early on an empty line list
        // One SqLine per line of this part, in segment order, with groups already set by
        // createPhiArray.
        int vertice_count = sqLines.size();

        Coordinate[] vertices = modPart.listCoordinates();
        // Rejects the part if any corner turns by less than π/10 radians (20 gon), since such
        // corners would give nearly parallel lines to intersect.
        for (int nVert = 0; nVert < vertices.length - 2; nVert++) {
            //take each segment one after the other
            Coordinate first = vertices[nVert];
            Coordinate insec = vertices[nVert + 1];
            Coordinate sec = vertices[nVert + 2];

            //retrieve the angle formed by the two segments
            Slope slope = new Slope();
            double angle = slope.calculate(first, insec, insec, sec);
            if (Math.abs(angle) < Math.PI/10) {
                Message.printWarning("SquareOsch", "Part is colinear!");
                return null;
            }
        }

        // prepare the polygon (dealing with single lines, open and closed polygons)
        int segmentCount = modPart.getSegmentCount();
        boolean bIsSingleLine;
        boolean bIsOpenPol;
        // A part of two segments is treated as a single line, never as an open polygon.
        if (segmentCount == 2) {
            bIsSingleLine = true;
            bIsOpenPol = false;
        } else {
            bIsOpenPol = !modPart.isClosed();
            bIsSingleLine = false;
        }
        // an open polygon is closed here; the added segment is removed again before returning
        if (bIsOpenPol && (segmentCount > 2)) {
            // After closing, vertices[0] is also the last coordinate of the part.
            modPart.lineTo(vertices[0]);
            vertices = modPart.listCoordinates();
        }

        SPart mSPart;
        if (bIsSingleLine) {
            mSPart = new SPart(modPart.getCoordinateModel());
            // With mode 0 a single line keeps its geometry, and angles is reduced to its own
            // angle.
            if (mode == 0) {
                resetAngles(sqLines.get(0).getAngle(), angles);
                mSPart = modPart.copy(true);
            } else {
                // Other modes rebuild the line from the angles, falling back to the old endpoints
                // when an angle does not fit.
                Coordinate[] res = adjustLineEndpoints(vertices[0], vertices[1], sqLines, angles);
                mSPart.moveTo(res[0]);
                mSPart.lineTo(res[1]);
            }
        } else {
            if (mode == 1) {
                // Each target angle is tried on each unsnapped group within ±9 gon of its
                // corrected angle. A success sets and flags the group so later angles leave it; a
                // failure only clears the flag. Example: corrAngle 52 and target -45; -45 and 155
                // miss the window 43..61, 55 fits, so corrAngle becomes 55.
                for (int phi_index = 0; phi_index < angles.size(); phi_index++) {
                    double phi = angles.get(phi_index).doubleValue();
                    for (int group = ((bIsOpenPol) ? 1 : 0); group < nbGroups; group++) {
                        if (phiIntern[group] == null) {
                            continue;
                        }
                        if (phiIntern[group].getFlag()) {
                            continue;
                        }
                        try {
                            phiIntern[group].setCorrAngle(snapAngleToRange(phiIntern[group].getCorrAngle() - 9.0,
                                    phiIntern[group].getCorrAngle() + 9.0, phi));
                            phiIntern[group].setFlag(true);
                        } catch (Exception e) {
                            phiIntern[group].setFlag(false);
                        }
                    }
                }
            }
            // A closed part rebuilds one vertex per line, the last being the corner between the
            // last and first lines. An open part rebuilds two fewer, and its ends are projected
            // afterwards.
            int vertices_to_rebuild = (bIsOpenPol) ? (vertice_count - 2) : (vertice_count);
            mSPart = modPart.copy(true);
            SegmentIterator it = mSPart.getSegmentIterator();
            // firstCoord is the start point. vertex is the coordinate of the second segment, the
            // first one rebuilt.
            Coordinate firstCoord = it.next().getCoordinate(0);
            Segment seg = it.next();
            Coordinate vertex = seg.getCoordinate(0);
            if (bIsOpenPol) {
                // Removes the closing segment from the copy only; modPart keeps it until it is
                // removed below.
                removeLastSegment(mSPart);
            }

            for (int vn = 1; vn <= vertices_to_rebuild; vn++) {
                SqLine sqLine0 = sqLines.get(vn - 1);
                SqLine sqLine1 = sqLines.get((vn == vertice_count) ? 0 : vn);

                // A group whose angle is null leaves the vertex where it was.
                if (phiIntern[sqLine0.getGroup() - 1] != null && phiIntern[sqLine1.getGroup() - 1] != null) {
                    // newly compute the coordinates for point <vn> as intersection of lines vn-1 and vn
                    double phi1 = phiIntern[sqLine0.getGroup() - 1].getCorrAngle();
                    double phi2 = phiIntern[sqLine1.getGroup() - 1].getCorrAngle();
                    // gon to radians, measured from the y axis
                    phi1 = Math.PI / 2 - (phi1 * Math.PI) / 200.0;
                    phi2 = Math.PI / 2 - (phi2 * Math.PI) / 200.0;
                    double aK = Math.cos(phi1);
                    double bK = Math.sin(phi1);
                    double aL = Math.cos(phi2);
                    double bL = Math.sin(phi2);
                    // Each line is written as a*y - b*x = c through its midpoint with direction
                    // (a, b). Solving the pair by Cramer's rule gives the corner, with den equal
                    // to sin(phi2 - phi1).
                    double cK = (aK * sqLine0.getMidY() - bK * sqLine0.getMidX());
                    double cL = (aL * sqLine1.getMidY() - bL * sqLine1.getMidX());
                    double den = (bL * aK - bK * aL);
                    // parallel lines have no intersection
                    if (Math.abs(den) < 1e-06) {
                        // Undoes the temporary closing segment before giving up.
                        if (bIsOpenPol) {
                            removeLastSegment(modPart);
                        }
                        return null;
                    }
                    double PX = (aK * cL - aL * cK);
                    double PY = (bK * cL - bL * cK);
                    // Example: angle 100 through (5,0) gives a=1, b=0, c=0, and angle 0 through
                    // (10,5) gives a=0, b=1, c=-10. That yields den 1, PX -10, PY 0 and the corner
                    // (10, 0).
                    vertex.setX(PX * -1.0 / den);
                    vertex.setY(PY * -1.0 / den);
                }
                if (it.hasNext()) {
                    // Moves to the next vertex; at a close segment this is the part's start
                    // coordinate.
                    Segment nextSeg = it.next();
                    // a type 7 segment leads back to the start of its part
                    if (nextSeg.getType() == SegmentClose.TYPE) {
                        vertex = it.getPart().getStartCoordinate();
                    } else {
                        vertex = nextSeg.getCoordinate(0);
                    }
                }
            }

            if (bIsOpenPol) {
                // project the first point onto the corrected first line
                SqLine firstLine = sqLines.get(0);
                double PHI = Math.PI / 2 - (phiIntern[firstLine.getGroup() - 1].getCorrAngle() * Math.PI) / 200.0;
                double bStart = Math.sin(PHI);
                double aStart = Math.cos(PHI);
                double cStart = aStart * firstLine.getMidY() - bStart * firstLine.getMidX();
                // tGrund is the old first point's position along the line direction. The two
                // formulas below give the foot of the perpendicular from vertices[0] onto the
                // corrected line, and den, a² + b², is 1 up to rounding.
                double tGrund = bStart * vertices[0].getY() + aStart * vertices[0].getX();
                double den = bStart * bStart + aStart * aStart;
                if (Math.abs(den) < 1e-06) {
                    return null;
                }
                firstCoord.setX((aStart * tGrund - bStart * cStart) / den);
                firstCoord.setY((bStart * tGrund + aStart * cStart) / den);

                // project the last point onto the corrected last line
                SqLine lastLine = sqLines.get(vertice_count - 1);
                if (phiIntern[lastLine.getGroup() - 1] != null) {
                    double PHIEnd = Math.PI / 2 - (phiIntern[lastLine.getGroup() - 1].getCorrAngle() * Math.PI) / 200.0;
                    double bEnd = Math.sin(PHIEnd);
                    double aEnd = Math.cos(PHIEnd);
                    double cEnd = aEnd * lastLine.getMidY() - bEnd * lastLine.getMidX();
                    double tGrundEnd = bEnd * vertices[vertice_count - 1].getY() + aEnd * vertices[vertice_count - 1].getX();
                    double denEnd = bEnd * bEnd + aEnd * aEnd;
                    if (Math.abs(denEnd) < 1e-06) {
                        return null;
                    }
                    // The same projection is applied to the coordinate the loop left in vertex,
                    // using vertices[vertice_count - 1] as the point to project.
                    vertex.setX((aEnd * tGrundEnd - bEnd * cEnd) / denEnd);
                    vertex.setY((bEnd * tGrundEnd + aEnd * cEnd) / denEnd);
                }
            } else {
                // closed polygon: the start point equals the last computed point
                firstCoord.setX(vertex.getX());
                firstCoord.setY(vertex.getY());
            }
            if (bIsOpenPol) {
                // Restores the caller's part to its open form.
                removeLastSegment(modPart);
            }
        }
        // With mode 1 the result is returned even when it is not squared.
        if (!isSquaredAllPoints(mSPart.listCoordinates(), squareTol) && mode != 1) {
            return null;
        }
        return mSPart;
    }
}
