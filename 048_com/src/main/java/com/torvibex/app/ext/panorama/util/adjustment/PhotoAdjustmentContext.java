/*
 * Connects a PanoramaViewer to the photo adjustment panel by answering its questions from the
 * viewer's currently loaded project. Every method except getDesktop returns null when the viewer
 * has no project data type. Camera type and photo list both check the "Panorama" dataset first and
 * fall back to "Planar", so the list always matches the reported type.
 */
package com.torvibex.app.ext.panorama.util.adjustment;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.tool_photo.adjustments.PhotoAdjustmentPanel;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;

import java.io.File;

/**
 * The photo adjustment context for the photo adjustment panel.
 */
public final class PhotoAdjustmentContext
        implements PhotoAdjustmentPanel.Context {

    /**
     * Supplied once at construction and read on every call, so each answer reflects whatever
     * project the viewer has loaded at that moment.
     */
    private PanoramaViewer viewer;
    
    public PhotoAdjustmentContext(PanoramaViewer v) {
        viewer = v;
    }

    public final UIFDesktop getDesktop() {
        return viewer.getDesktop();
    }

    public final File getProjectDirectory() {
        MoMaDataType mdt = viewer.getProjectDataType();
        if(mdt == null)
            return null;
        return mdt.getProject().getProjectDirectory();
    }
    
    public final String getCameraType() throws Exception {
        // Get MoMaDataType
        MoMaDataType mdt = viewer.getProjectDataType();
        if(mdt == null)
            return null;
        // Check for panoramic cameras
        I_DataSet lds = mdt.getProject().getDataSet("Panorama");
        // When both datasets exist, "Panorama" wins; when neither exists, the result is null.
        if(lds != null){
            return "Panorama";
        } else {
            lds = mdt.getProject().getDataSet("Planar");
            if(lds != null){
                return "Planar";
            }
            return null;
        }
    }
    
    public final ObjectWrapper[] getPhotoList() throws Exception {
        // Get MoMaDataType
        MoMaDataType mdt = viewer.getProjectDataType();
        if(mdt == null)
            return null;
        // Check for panoramic cameras
        I_DataSet lds = mdt.getProject().getDataSet("Panorama");
        if(lds != null){
            // The two null arguments are passed to Project.getPhotosFromDataSet as they stand.
            return Project.getPhotosFromDataSet(lds, null, null);
        } else {
            lds = mdt.getProject().getDataSet("Planar");
            if(lds != null){
                return Project.getPhotosFromDataSet(lds, null, null);
            }
            return null;
        }
    }
    
    public final String getPhotoFileName(ObjectWrapper photo) throws Exception {
        // Get the MoMaDataType
        MoMaDataType mdt = viewer.getProjectDataType();
        if(mdt == null)
            return null;
        // Get the full size file name of the photo
        String[] fileNames = mdt.getProject().getType().getPhotoImageFileNames(photo);
        // A null or empty list of file names yields null; otherwise only the first name is
        // returned.
        if(fileNames == null)
            return null;
        if(fileNames.length == 0)
            return null;
        return fileNames[0];
    }
    
}
