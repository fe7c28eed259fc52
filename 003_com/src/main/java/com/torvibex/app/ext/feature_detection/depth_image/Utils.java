/*
 * Static helpers for the depth-image code. One collects photos near a point from a project data
 * set, optionally for one camera. The other averages a list of coordinates into a centroid, which
 * is used as a cluster's position.
 */
package com.torvibex.app.ext.feature_detection.depth_image;

import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public class Utils{
    
    /**
     * Returns list of images from selected camera. If name of camera is null all 
     * cameras are used.
     * 
     * @param project
     * @param dataSet
     * @param cameraName
     * @param center
     * @param crs
     * @param radius
     * @throws Exception 
     */
    protected static List<PhotoImage> getImages(Project project, I_DataSet dataSet, 
            String cameraName, OPoint3D center, String crs, double radius) 
            throws Exception{
        
        // Photos found within radius of center, given in crs. The project type turns each wrapper
        // into a PhotoImage, and wrappers that give null are skipped.
        ObjectWrapper[] ow = MobileMapping.findPhotos(dataSet, crs, center, radius);
        
        List<PhotoImage> res = new ArrayList<>();
        
        for (int i = 0; i < ow.length; i++) {                    
            ObjectWrapper o = ow[i];
            
            PhotoImage photoImage;
            if ((photoImage = project.getType().getPhotoImage(null, o, null, null, null, null)) != null) {
                PhotoCamera camera = photoImage.getCamera();
                
                // Camera names are compared ignoring case; with a null cameraName, every photo
                // found is kept.
                if(cameraName != null)
                    if(!camera.getName().equalsIgnoreCase(cameraName))
                        continue;
                
                res.add(photoImage);
            }
        }
        
        return res;
    }
    
    /**
     * Returns the arithmetic mean of the coordinates, or null for a null or empty list; for
     * example, (0,0,0) and (2,4,6) give (1,2,3).
     */
    protected static OPoint3D getCenterPoint(List<Coord3dDouble> cluster){
        if(cluster == null || cluster.isEmpty())
            return null;
        
        double x=0, y=0, z=0;
        
        for(Coord3dDouble coord : cluster){
            x+=coord.getX();
            y+=coord.getY();
            z+=coord.getZ();
        }
        
        x/=(1.*cluster.size());
        y/=(1.*cluster.size());
        z/=(1.*cluster.size());
        
        return new OPoint3D(x, y, z, true);
    }
}
