/*
 * Static helpers for the snapshot detector: a debug printer, a pass-through to the local
 * geographic plane CRS lookup, a projection of a point-cloud point into photo pixel coordinates,
 * and an image writer. getPixelPosition first moves the point from the cloud's CRS into the CRS of
 * the photo projection's positions. It then asks that projection for a world-to-pixel position and
 * turns the filled buffer into a 2D point.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class Utils {
    /**
     * Class-wide switch checked before the per-call flag; when it is false, debugprint prints
     * nothing whatever callers pass.
     */
    private static boolean debugEnabled = true;
    
    protected static void debugprint(boolean print, String txt) {
        if (!debugEnabled || !print) return;
        Message.print(SnapshotDetector.MODULE, txt);
    }    

    protected static String getLocalCRS(String crsCode, Coord3dDouble center) {
        return LocalGeoGraphicPlane.getLocalCRS(crsCode, center);
    }

    public static Point2D.Double getPixelPosition(PhotoImage photoImage, String pointCloudCrsCode, OPoint3D point) {
        // Reprojects from the cloud's CRS into the CRS the photo projection expects its world
        // positions in, so the pixel lookup below receives coordinates in the right system.
        OPoint3D outPoint = CRSTransform.transformPoint(OPoint3D.fromCoordinate(point.getCoordinate(), false), pointCloudCrsCode, photoImage.getProjection().getPositionCRS());
        boolean result;
        BufferPixelPosition buff = BufferPixelPosition.create();
        // Returns null both when the projection reports failure and when it succeeds but leaves
        // the buffer invalid, so callers see one null case for points that do not map into the
        // image.
        if ((result = photoImage.getProjection().getPixelPositionWorld(outPoint.copy(true),
                buff, true)) == false) return null;
        if (!buff.isValid()) return null;
        return new Point2D.Double(buff.fx, buff.fy);
    }
    
    protected static void printImage(BufferedImage image, String filename) throws Exception {
        ImageWriteManager.write(filename, image);
    }
        
}
