package com.torvibex.app.ext.consolidation.consolidation;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.trajectory.publics.ITrajectoryExtension;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * This class checks different consolidation operations possible
 * on the current acquisition session : geographic transformation,
 * adjusted trajectory lines, deleted images, point cloud deleting.
 */
public final class ConsolidationCheck {
    
    private ITrajectoryExtension trajectoryExtension;
    private ProjectDeclaration declaration;
    private boolean georeferenceFile;
    private boolean trajectoryAdjustments;
    private boolean imagesDeleted;
    private boolean pointCloudDeleting;

    
    /**
     * All flags start false. If any step throws, the flags already set keep their values and the
     * remaining ones stay false. A null declaration throws at once and leaves every flag false.
     */
    public ConsolidationCheck(ITrajectoryExtension trajectoryExtension, ProjectDeclaration declaration) {
        
        this.trajectoryExtension = trajectoryExtension;
        this.declaration = declaration;
        
        try {

            File filesession = new File(this.declaration.getProjectFile());

            // Check if there is a geographic transformation file
            this.georeferenceFile = CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(filesession);

            // Check if there is an adjusted trajectory file
            this.trajectoryAdjustments = false;
            // With a georeference file present, hasTrajectoryAdjustments always returns false,
            // whatever adjustments exist.
            if(!this.georeferenceFile) {
                 // Only checked when there is no georeference file
                 if(this.trajectoryExtension != null) {
                    // A null trajectory extension means adjustments are never reported.
                    TAdjustments adj = this.trajectoryExtension.getAdjustments(this.declaration);
                    this.trajectoryAdjustments = (adj != null);
                 }
            }
            
            // Check if there are deleted images to consolidate
            this.imagesDeleted = ManageImagesAtConsolidation.canBeConsolidated(filesession);
            
            // Check if there is point cloud deleting file
            this.pointCloudDeleting = Project.hasPointCloudDeletingFile(filesession);
        }
        catch(Exception e) {
            Message.printError("ConsolidationCheck", e, "Error while checking 'can-be-consolidated'");
        }
    }
    
    
    /**
     * Returns true if there is a georeference transformation to do
     * on the point cloud.
     * 
     * @return True if there is a georeference transformation to be done.
     */
    public boolean hasGeoreferenceFile() {
        return this.georeferenceFile;
    }
    
    
    /**
     * Returns true if there is trajectory adjustments to be done.
     * 
     * @return True if there is trajectory adjustments to be done.
     */
    public boolean hasTrajectoryAdjustments() {
        return this.trajectoryAdjustments;
    }
    

    /**
     * Returns true if there are deleted dalle(s) or images.
     * 
     * @return True if there are deleted dalle(s) or images.
     */
    public boolean hasDeletedImages() {
        return this.imagesDeleted;
    }
    

    /**
     * Returns true if there are "point cloud deleting" from
     * the point cloud.
     * 
     * @return True if there are "point cloud deleting" (opd).
     */
    public boolean hasPointCloudDeletingFile() {
        return this.pointCloudDeleting;
    }
    

    /**
     * Returns true if there is entities to consolidate.
     * 
     * @return True if there is entities to consolidate.
     */
    public boolean canBeConsolidated() {
        // This is the exact negation of nothingToBeConsolidated, so both must test the same four
        // flags.
        if(this.georeferenceFile || this.pointCloudDeleting
                || this.trajectoryAdjustments || this.imagesDeleted)
            return true;
        else
            return false;
    }

    
    
    /**
     * Returns true if there is nothing to consolidate.
     * 
     * @return True if there is nothing to consolidate.
     */
    public boolean nothingToBeConsolidated() {
        if(this.georeferenceFile || this.pointCloudDeleting
                || this.trajectoryAdjustments || this.imagesDeleted)
            return false;
        else
            return true;
    }

    
    /**
     * Return the message with all 'can-be-consolidated' type detected.
     * 
     * @return All possible consolidation work to do in a message.
     */
    public String getMessage() {

        // Parts are appended in a fixed order: georeference, point cloud deleting, deleted images,
        // adjustments, joined by ", ". With the georeference and deleted-images flags set and
        // default labels, the result is "Coordinate transformation available, Deleted images
        // available". The result stays empty when nothing is to be consolidated.
        String mes = "";
        
        if(this.georeferenceFile) {
            mes = Settings.getLanguage("consolidation.label.geo_file", 
                                       "Coordinate transformation available");
        }
        if(this.pointCloudDeleting) {
            if(mes.length() == 0)
                mes = Settings.getLanguage("consolidation.label.opd_file", 
                                           "Point Cloud deleting available");
            else
                mes += ", "+Settings.getLanguage("consolidation.label.opd_file", 
                                                 "Point Cloud deleting available");
        }
        if(this.imagesDeleted) {
            if(mes.length() == 0)
                mes = Settings.getLanguage("consolidation.label.deleted_images", 
                                           "Deleted images available");
            else
                mes += ", "+Settings.getLanguage("consolidation.label.deleted_images", 
                                                 "Deleted images available");
        }
        if(this.trajectoryAdjustments) {
            if(mes.length() == 0)
                mes = Settings.getLanguage("consolidation.label.ok", 
                                           "Adjustments to be consolidated");
            else
                mes += ", "+Settings.getLanguage("consolidation.label.ok", 
                                                 "Adjustments to be consolidated");
        }

        return mes;
    }
    
}
