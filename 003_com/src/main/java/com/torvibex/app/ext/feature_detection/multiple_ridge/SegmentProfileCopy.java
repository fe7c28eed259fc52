/*
 * Computes an averaged point for one profile slot by transferring slot-to-line offset vectors onto
 * the lines passed in as lines1. lines and points are indexed alike: a non-null line makes the
 * slot a line slot, otherwise its point is used. When nearestOnly is set, the constructor fills
 * nearest before either calculate method runs, and calculatePoint then restricts point slots to
 * that one line.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

public class SegmentProfileCopy {
    private OPoint3D[] points;
    private OLine3D[] lines;
    private boolean nearestOnly;
    private int[] nearest;

    public SegmentProfileCopy(OLine3D[] lines, OPoint3D[] points, boolean nearestOnly) {
        this.lines = lines;
        this.points = points;
        this.nearestOnly=nearestOnly;
        computeNearest();
    }

    /**
     * Fills nearest only when nearestOnly is true; otherwise nearest stays null and calculatePoint
     * never reads it. A slot with no point, or with no non-null line at another index, gets -1.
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
                        // The null test accepts the first valid line, and < keeps the earliest
                        // index when two lines are equally close.
                        if(found==null||d<min){
                            min=d;
                            found=j;
                        }
                    }
                }
                nearest[i]=found==null?-1:found;
            }else{
                nearest[i]=-1;
            }
        }
    }

    protected OPoint3D calculatePoint(int pointNr,OLine3D[] lines1){
        List<OPoint3D> newPoints=new ArrayList<>();
        OPoint3D base=null;
        // Line slots take their offsets from the point at parameter 0.5 of their own line; the
        // nearest filter below applies only to point slots.
        boolean isLine=lines[pointNr]!=null;
        for(int i=0;i<lines1.length;i++){
            if(lines1[i]==null) continue;
            OPoint3D vector;
            if(isLine){
                OPoint3D RM=lines[pointNr].getPoint(0.5);
                OPoint3D RMp=lines[i].getProjectionPoint(RM);
                vector=Utils.getVector(RMp,RM);
            }else{
                // Skips every index except the slot's nearest line, so at most one candidate is
                // collected. A -1 in nearest leaves the list empty and yields null.
                if(nearestOnly&&nearest[pointNr]!=i) continue;
                OPoint3D Rp=points[pointNr];
                OPoint3D Rpp=lines[i].getProjectionPoint(Rp);
                vector=Utils.getVector(Rpp,Rp);
            }
            // Set once from the first usable lines1 entry; each later entry projects this same
            // base rather than its own point at 0.5.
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
        // Component-wise mean: three candidates with x = 0, 3 and 6 give x = 3.
        return new OPoint3D(x/(1.0*newPoints.size()),y/(1.0*newPoints.size()),z/(1.0*newPoints.size()),true);
    }

    /**
     * Always uses every non-null lines1 entry, whatever nearestOnly says. With no such entry the
     * divisor is 0, so the returned coordinates are NaN.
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
