/*
 * Wraps one photo together with a crop rectangle and a focus point for a feature position.
 * getImage decodes the photo, optionally marks the focus point, and keeps the cropped region,
 * which print then writes to a file. getImage must run before print, because print writes nothing
 * while the stored image is null. The remaining methods derive the camera and feature positions,
 * the pan angle from camera to feature, and the field of view the crop covers.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.tool.image.ImageWriteManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

public class Snapshot {

    /**
     * featurePosition is expressed in featureCRS. focusPoint is in full-photo pixel coordinates,
     * because it is drawn before the crop.
     */
    private Coord3dDouble featurePosition;
    private String featureCRS;
    private PhotoImage photo;
    private Rectangle subRegion;
    private Point2D.Double focusPoint;
    private BufferedImage image;


    public Snapshot(Coord3dDouble featurePosition, String featureCRS, PhotoImage image, Rectangle subRegion, Point2D.Double focusPoint) {
        this.featurePosition=featurePosition;
        this.featureCRS=featureCRS;
        this.photo=image;
        this.subRegion=subRegion;
        this.focusPoint=focusPoint;
    }

    protected int getSnapshotWidth(){
        return (int) subRegion.getWidth();
    }

    protected int getSnapshotHeight(){
        return (int) subRegion.getHeight();

    }

    protected Coord3dDouble getPosition(){
        return photo.getProjection().getPosition().getCoordinate();
    }

    /**
     * The cross is drawn on the whole decoded image before cropping, so it appears in the snapshot
     * only if focusPoint lies inside subRegion. If decoding fails, tempImg stays null, getSubimage
     * throws, and image is left null.
     */
    protected void getImage(boolean drawCross, Color color, float stroke){

        BufferedImage tempImg=null;
        try{
             tempImg=photo.toBuffered().asBufferedImage(0);
        }catch(Exception e){e.printStackTrace();}

        if(drawCross && tempImg!=null){

            Graphics2D gr=tempImg.createGraphics();
            gr.setColor(color);
            gr.setStroke(new BasicStroke(stroke));
            SnapshotsParameters.drawCrossPoint(gr, focusPoint.getX(), focusPoint.getY(), color, stroke);

        }

        image=null;
        try{
        // getSubimage shares pixel data with tempImg rather than copying it.
        this.image=tempImg.getSubimage(subRegion.x, subRegion.y, subRegion.width, subRegion.height);

        }catch(Exception e){e.printStackTrace();}
    }

    protected void print(String path, int quality) throws Exception{
        if(image==null)return;

        Properties prop=new Properties();
        // Quality is handed to the writer as a string property, so 90 becomes "90"; failures while
        // writing are ignored.
        prop.put("quality", ""+quality);

        try{
            ImageWriteManager.write(path, image, prop, null);

        }catch(Exception e){
        }

    }

    protected CRSCoordinate getCameraPosition(){
        return new CRSCoordinate(photo.getProjection().getPositionCRS(), photo.getProjection().getPosition().getCoordinate());
    }

    protected CRSCoordinate getFeaturePosition(){
        return new CRSCoordinate(featureCRS, featurePosition);
    }

    protected double getOrientation(String crsOut){

        // Both points are moved into crsOut first, so the direction vector is measured in a single
        // frame; the result is the pan angle of the camera-to-feature direction.
        Coord3dDouble featureProjected = CRSTransform.transformCoordinate(featurePosition, featureCRS, crsOut);
        Coord3dDouble cameraProjected = CRSTransform.transformCoordinate(photo.getProjection().getPosition().getCoordinate(),photo.getProjection().getPositionCRS(), crsOut);

        OLine3D line=OLine3D.fromCoordinates(cameraProjected, featureProjected);
        OPoint3D dir=line.getDirection();

        double deg=ViewProjection.getPanAngle(dir);

        return deg;
    }

    protected double getFOV(){
        // Scales the camera field of view by the crop's share of the photo width: an 800-pixel
        // crop of a 4000-pixel photo with an FOV of 90 gives 18.
        return getSnapshotWidth()*1.0*photo.getProjection().getCamera().getFOV()/(photo.getWidth()*1d);
    }

}
