/*
 * Opens photo resources in the GL viewer and registers photo support when loaded as an extension.
 * register adds the driver to DriverFactoryGL and records FileType's class name, which
 * PhotoProjectTypes.getAllTypes later instantiates by reflection. acceptsFile and createView pick
 * the kind of photo from the file name suffix. For each kind, createView builds a test layer and
 * configures the viewer from that layer's photo projection.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.FileType;
import com.torvibex.orbitx.photo.project.PhotoProjectTypes;
import com.torvibex.tool.extension.Extension;

import java.awt.Point;

/**
 * Photo image driver for opening resources.
 */
public final class PhotoDriver implements DriverGL,Extension
{
    @Override
    public final String getDescription()
    {
        return "Photo image driver for opening resources";
    }

    @Override
    public final void register() throws Exception
    {
        DriverFactoryGL.addDriver(this);
        // The type is stored by fully qualified class name because getAllTypes loads it with
        // Class.forName.
        PhotoProjectTypes.addType(FileType.class.getName());
    }

    @Override
    public final void unregister() throws Exception
    {
    }

    @Override
    public final boolean acceptsFile(String absoluteFileName)
    {
        // The suffix match is case-sensitive and must agree with the suffixes tested in
        // createView.
        if( absoluteFileName.endsWith("_panorama.omi") )
            return true;
        if( absoluteFileName.endsWith("_planar.omi") )
            return true;
        return false;
    }

    @Override
    public final DataSetViewGL createView(DataSetGL resource,IMapViewer view) throws Exception
    {
        if( resource.getFileName().endsWith("_panorama.omi") )
        {
            // Panorama: the view uses spherical photo rendering at a fixed position, with pan,
            // tilt and roll set to 0. The ground height is set 2.2 below the camera's Z.
            PhotoLayer layer = Test.createPanoramaTestLayer(resource.getFileName());
            PhotoProjection p = layer.getPhotoProjection();

            view.setRenderMode("photo_spherical");
            view.setProperty("photo_id",resource.getFileName());
            view.setViewPositionAndAngles(p.getPositionCRS(),p.getPosition(),0.0,0.0,0.0,90.0,false);
            view.setFixedPosition();
            view.setGroundHeight(new Double(p.getPosition().getZ()-2.2));
            
            return DataSetViewGL.wrapLayer(resource,view,layer);
        }
        
        if( resource.getFileName().endsWith("_planar.omi") )
        {
            // Planar: the view takes pan and tilt from the projection and sets a fixed projection
            // of 0.002 at point (0,0). The ground height is set 100 below the camera's Z.
            PhotoLayer layer = Test.createPlanarTestLayer(resource.getFileName());
            PhotoProjection p = layer.getPhotoProjection();

            view.setRenderMode("photo_uav");
            view.setProperty("photo_id",resource.getFileName());
            view.setViewPositionAndAngles(p.getPositionCRS(),p.getPosition(),p.getPan(),p.getTilt(),0.0,90.0,false);
            view.setFixedProjection(0.002,new Point(0,0));
            view.setGroundHeight(new Double(p.getPosition().getZ()-100.0));
            
            return DataSetViewGL.wrapLayer(resource,view,layer);
        }

        // Reached for names that match neither suffix, so callers receive null rather than a view.
        return null;
    }
}
