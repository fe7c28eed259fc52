/*
 * Estimates a point for one slot of a profile by carrying offsets over to a second set of lines.
 * The constructor stores parallel arrays of lines and points. A slot uses its line when that entry
 * is non-null, otherwise its point. With nearestOnly it also records, for each point slot, its
 * closest other line. The two calculate methods measure an offset vector from the slot to each
 * line, apply it at one shared base projected onto the entry of lines1 with the same index, and
 * average the results.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

public class SegmentProfile {
    private OPoint3D[] points;
    private OLine3D[] lines;
    private boolean nearestOnly;
    private int[] nearest;

    public SegmentProfile(OLine3D[] lines, OPoint3D[] points,boolean nearestOnly) {
        this.lines = lines;
        this.points = points;
        this.nearestOnly=nearestOnly;
        computeNearest();
    }

    /**
     * For each point slot, stores the index of the closest non-null line other than the slot's own
     * index. Slots without a point, or without such a line, get -1. This is only filled when
     * nearestOnly is set.
     */
    private void computeNearest(){
        if(!nearestOnly) return;
        nearest=new int[points.length];
        for(int i=0;i<points.length;i++){
            if(points[i]!=null){
                double min=0;
                Integer found=null;
                for(int j=0;j<lines.length;j++){
                    if(j!=i&&lines[j]!=null){
                        double d= lines[j].getDistance(points[i]);
                        // found starts as null, so the first candidate is taken whatever its
                        // distance. The strict < then keeps the lowest index on ties: distances
                        // 2.0 at j=0 and at j=2 give 0.
                        if(found==null||d<min){
                            min=d;
                            found=j;
                        }
                    }
                }
                nearest[i]=found!=null?found:-1;
            }else{
                nearest[i]=-1;
            }
        }
    }

    protected OPoint3D calculatePoint(int pointNr,OLine3D[] lines1){
        List<OPoint3D> newPoints=new ArrayList<>();
        OPoint3D base=null;
        // A slot with a line measures its offsets from that line's point at parameter 0.5. Only
        // slots without a line read points[pointNr], and only those are filtered by nearestOnly.
        boolean isLine=lines[pointNr]!=null;
        for(int i=0;i<lines1.length;i++){
            if(lines1[i]==null) continue;
            OPoint3D vector;
            if(isLine){
                OPoint3D RM=lines[pointNr].getPoint(0.5);
                OPoint3D RMp=lines[i].getProjectionPoint(RM);
                vector=Utils.getVector(RMp,RM);
            }else{
                // With nearestOnly, a point slot contributes through one index at most. If nearest
                // holds -1, nothing matches and the method returns null.
                if(nearestOnly&&nearest[pointNr]!=i) continue;
                OPoint3D Rp=points[pointNr];
                OPoint3D Rpp=lines[i].getProjectionPoint(Rp);
                vector=Utils.getVector(Rpp,Rp);
            }
            // base comes from the first non-null lines1 entry, so every candidate starts by
            // projecting this same point onto its own line.
            if(base==null){
                base=lines1[i].getPoint(0.5);
            }
            OPoint3D Rp=lines1[i].getProjectionPoint(base);
            OPoint3D vcR=Rp.add(vector);
            newPoints.add(vcR);
        }
        if(newPoints.isEmpty()) return null;
        double x=0,y=0,z=0;
        for(OPoint3D vcR:newPoints){
            x+=vcR.getX();
            y+=vcR.getY();
            z+=vcR.getZ();
        }
        // Each coordinate is the mean of the candidates, e.g. (1,0,0) and (3,2,0) give (2,1,0).
        return new OPoint3D(x/(1.0*newPoints.size()),y/(1.0*newPoints.size()),z/(1.0*newPoints.size()),true);
    }

    /**
     * Unlike calculatePoint, this ignores nearestOnly, so a point slot uses every non-null lines1
     * entry. If there is no such entry the size is 0, and each coordinate comes out as 0.0/0.0,
     * which is NaN.
     */
    protected OPoint3D calculateFinalPoint(int pointNr,OLine3D[] lines1){
        List<OPoint3D> newPoints=new ArrayList<>();
        OPoint3D base=null;
        boolean isLine=lines[pointNr]!=null;
        for(int i=0;i<lines1.length;i++){
            if(lines1[i]==null) continue;
            OPoint3D vector;
            if(!isLine){
                OPoint3D Rp=points[pointNr];
                OPoint3D Rpp=lines[i].getProjectionPoint(Rp);
                vector=Utils.getVector(Rpp,Rp);
            }else{
                OPoint3D RM=lines[pointNr].getPoint(0.5);
                OPoint3D RMp=lines[i].getProjectionPoint(RM);
                vector=Utils.getVector(RMp,RM);
            }
            if(base==null){
                base=lines1[i].getPoint(0.5);
            }
            OPoint3D Rp=lines1[i].getProjectionPoint(base);
            OPoint3D vcR=Rp.add(vector);
            newPoints.add(vcR);
        }
        double x=0,y=0,z=0;
        for(OPoint3D vcR:newPoints){
            x+=vcR.getX();
            y+=vcR.getY();
            z+=vcR.getZ();
        }
        return new OPoint3D(x/(1.0*newPoints.size()),y/(1.0*newPoints.size()),z/(1.0*newPoints.size()),true);
    }
}
